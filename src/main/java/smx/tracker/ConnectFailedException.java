package smx.tracker;

/**
 * The connection to the tracker could not be made.
 */
public class ConnectFailedException extends TrackerException {
	public ConnectFailedException(String message) {
		super(message);
	}
}
