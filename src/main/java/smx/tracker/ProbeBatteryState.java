package smx.tracker;

/**
 * The state of the probe adapter battery: 0 when its status is clear, 1 when the status has bit 2
 * set, 2 otherwise.
 */
public class ProbeBatteryState {
	private final int state;

	public ProbeBatteryState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
