package smx.tracker;

/**
 * A change of tracker state. The info is what changed to, by type: a Boolean, a DistanceMode, a
 * TargetType, a Probe, a BatteryState, a ProbeBatteryState, or null.
 */
public class Change extends AsyncMsg {
	private final Object info;

	public Change(int type, double time, int taskId, String text, Object info) {
		super(type, time, taskId, text);
		this.info = info;
	}

	public Object getInfo() {
		return info;
	}
}
