package smx.tracker.AppsKeystoneSim.SimulatorAPI;

/**
 * Labels of the SimulatorAPI tabs, buttons and dialogs, and the place of the TMR nests.
 */
public class Constants {
	/** Tab titles: Tracker, Nest, Target, Material temperature, General. */
	public static final String[] PANEL_TITLE = {
		"Tracker", "Nest", "Target", "Material Temperature", "General"
	};

	public static final String[] PANEL_TAB_TIP = {
		"Add, modify, calibrate or delete trackers",
		"Add, modify, move or delete nests",
		"Add, move, delete or block targets",
		"Set the material temperature and its status",
		"Open or save the data file, set the noise and the coordinate system"
	};

	/** 0 add, 1 modify, 2 calibrate, 3 modify IP address, 4 delete. */
	public static final String[] TRACKERBUTTON = {
		"Add", "Modify", "Calibrate", "Modify IP", "Delete"
	};

	/** TrackerDialog modes 0 to 3, as TRACKERBUTTON. */
	public static final String[] TRACKER_DIALOG_TITLE = {
		"Add Tracker", "Modify Tracker", "Calibrate Tracker", "Modify IP Address"
	};

	/** 0 add, 1 modify, 2 move by a delta, 3 delete. */
	public static final String[] NESTBUTTON = {
		"Add", "Modify", "Move", "Delete"
	};

	/** NestNMADialog 0 add and 1 modify, NestMRDialog 2 move. */
	public static final String[] NEST_DIALOG_TITLE = {
		"Add Nest", "Modify Nest", "Move Nest"
	};

	/** 0 add, 1 modify (move), 2 delete, 3 toggle blocked. */
	public static final String[] TARGETBUTTON = {
		"Add", "Modify", "Delete", "Toggle"
	};

	/** TargetDialog 0 new, 1 update. */
	public static final String[] TARGET_DIALOG_TITLE = {
		"Add Target", "Modify Target"
	};

	/**
	 * Spherical azimuth, zenith (rad) and distance (m) of a tracker's TMR nest relative to the
	 * tracker, the same as the simulators' TMR_LOCATION. Shared, so callers must not change it.
	 */
	public static final double[] TMR_LOCATION = { 0, 3 * Math.PI / 4, 0.14 };
}
