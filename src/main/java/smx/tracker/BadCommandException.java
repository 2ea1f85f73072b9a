package smx.tracker;

/**
 * The tracker did not understand the command.
 */
public class BadCommandException extends TrackerException {
	public BadCommandException(String message) {
		super(message);
	}
}
