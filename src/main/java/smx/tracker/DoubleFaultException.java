package smx.tracker;

/**
 * The tracker reported a double fault.
 */
public class DoubleFaultException extends TrackerException {
	public DoubleFaultException(String message) {
		super(message);
	}
}
