package smx.tracker;

/**
 * A tracker application could not be started, run or stopped.
 */
public class ApplicationFailedException extends TrackerException {
	public ApplicationFailedException(String message) {
		super(message);
	}
}
