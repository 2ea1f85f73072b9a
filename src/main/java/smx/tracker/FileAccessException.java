package smx.tracker;

/**
 * A file on the tracker could not be read or written.
 */
public class FileAccessException extends TrackerException {
	public FileAccessException(String message) {
		super(message);
	}
}
