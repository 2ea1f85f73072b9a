package smx.tracker;

/**
 * The tracker reported an internal error.
 */
public class InternalTrackerException extends TrackerException {
	public InternalTrackerException() {
	}

	public InternalTrackerException(String message) {
		super(message);
	}
}
