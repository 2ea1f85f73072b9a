package smx.tracker;

/**
 * The tracker needs more information for the request.
 */
public class RequestException extends TrackerException {
	public RequestException(String message) {
		super(message);
	}
}
