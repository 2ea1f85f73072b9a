package smx.tracker;

/**
 * The distance could not be set.
 */
public class DistanceSetException extends TrackerException {
	public DistanceSetException(String message) {
		super(message);
	}
}
