package smx.tracker;

/**
 * The hardware the command needs is not installed.
 */
public class HardwareNotInstalledException extends TrackerException {
	public HardwareNotInstalledException(String message) {
		super(message);
	}
}
