package smx.tracker;

/**
 * No target was found, or the beam is not on one.
 */
public class NoTargetException extends TrackerException {
	public NoTargetException(String message) {
		super(message);
	}
}
