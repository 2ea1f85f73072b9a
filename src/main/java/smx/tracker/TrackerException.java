package smx.tracker;

/**
 * The root of every failure that the tracker API reports. The message is never null: it is ""
 * when none was given, and otherwise the given text unchanged.
 */
public class TrackerException extends Exception {
	public TrackerException() {
		this("");
	}

	public TrackerException(String message) {
		super(message == null ? "" : message);
	}
}
