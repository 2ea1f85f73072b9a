package smx.tracker;

/**
 * A status condition turning on or off, from the status history; the text is the history line.
 */
public class Status extends AsyncMsg {
	private final boolean on;

	public Status(int type, boolean on, double time, int taskId, String text) {
		super(type, time, taskId, text);
		this.on = on;
	}

	public boolean isOn() {
		return on;
	}
}
