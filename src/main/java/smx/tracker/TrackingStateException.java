package smx.tracker;

/**
 * The tracking state does not allow the command.
 */
public class TrackingStateException extends TrackerException {
	public TrackingStateException(String message) {
		super(message);
	}
}
