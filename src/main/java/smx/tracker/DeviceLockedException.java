package smx.tracker;

/**
 * The tracker is locked by another user.
 */
public class DeviceLockedException extends TrackerException {
	public DeviceLockedException(String message) {
		super(message);
	}
}
