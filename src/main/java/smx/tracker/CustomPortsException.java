package smx.tracker;

/**
 * The custom port range has no free port left.
 */
public class CustomPortsException extends TrackerException {
	public CustomPortsException(String message) {
		super(message);
	}
}
