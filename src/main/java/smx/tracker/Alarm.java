package smx.tracker;

/**
 * An alarm turning on or off; its type is the alarm number. From the stream the text is the
 * value that raised it. From the alarm history the text is the whole line, and the time and task
 * id slots hold the alarm's condition value and status bits.
 */
public class Alarm extends AsyncMsg {
	private final boolean on;

	public Alarm(int alarmNumber, boolean on, double time, int taskId, String text) {
		super(alarmNumber, time, taskId, text);
		this.on = on;
	}

	public boolean isOn() {
		return on;
	}
}
