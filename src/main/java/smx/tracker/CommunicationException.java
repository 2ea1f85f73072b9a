package smx.tracker;

/**
 * The communication with the tracker failed.
 */
public class CommunicationException extends TrackerException {
	public CommunicationException(String message) {
		super(message);
	}
}
