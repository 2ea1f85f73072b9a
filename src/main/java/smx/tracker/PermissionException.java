package smx.tracker;

/**
 * The user has no permission for the request.
 */
public class PermissionException extends TrackerException {
	public PermissionException(String message) {
		super(message);
	}
}
