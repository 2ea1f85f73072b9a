package smx.tracker;

/**
 * A diagnostic record from the diagnostic history; the text holds its code, parameters and task.
 */
public class Diagnostic extends AsyncMsg {
	public Diagnostic(int type, double time, int taskId, String text) {
		super(type, time, taskId, text);
	}
}
