package smx.tracker;

/**
 * The tracker or this driver does not offer the requested feature.
 */
public class UnsupportedFeatureException extends TrackerException {
	public UnsupportedFeatureException() {
	}

	public UnsupportedFeatureException(String message) {
		super(message);
	}
}
