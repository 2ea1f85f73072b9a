package smx.tracker;

/**
 * The state of a tracker battery: 0 OK, 1 discharged, 2 replace, 3 remove, 4 no alarm bits set.
 */
public class BatteryState {
	private final int state;

	public BatteryState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
