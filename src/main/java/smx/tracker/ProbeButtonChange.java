package smx.tracker;

/**
 * A probe adapter user button pressed (on) or released: alarm numbers 21 to 24 are buttons 1 to
 * 4.
 */
public class ProbeButtonChange extends Alarm {
	public ProbeButtonChange(int alarmNumber, boolean pressed, double time, int taskId, String text) {
		super(alarmNumber, pressed, time, taskId, text);
	}
}
