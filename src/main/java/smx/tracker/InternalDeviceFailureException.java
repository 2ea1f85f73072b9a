package smx.tracker;

/**
 * A device of the tracker failed.
 */
public class InternalDeviceFailureException extends TrackerException {
	public InternalDeviceFailureException(String message) {
		super(message);
	}
}
