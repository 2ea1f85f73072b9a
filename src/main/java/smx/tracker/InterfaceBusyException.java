package smx.tracker;

/**
 * Another thread holds the interface, or a command is still running.
 */
public class InterfaceBusyException extends TrackerException {
	public InterfaceBusyException(String message) {
		super(message);
	}
}
