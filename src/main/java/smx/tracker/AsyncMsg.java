package smx.tracker;

/**
 * A message from the tracker's asynchronous stream or from one of its history files: its type
 * code, its time in seconds, the id of the task that raised it (-1 from the stream) and its text.
 */
public abstract class AsyncMsg {
	private final int type;
	private final double time;
	private final int taskId;
	private final String text;

	protected AsyncMsg(int type, double time, int taskId, String text) {
		this.type = type;
		this.time = time;
		this.taskId = taskId;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public double getTime() {
		return time;
	}

	public int getTaskId() {
		return taskId;
	}

	public String getText() {
		return text;
	}
}
