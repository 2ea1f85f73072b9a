package smx.tracker;

/**
 * The motors are not in the state the command needs.
 */
public class MotorStateException extends TrackerException {
	public MotorStateException(String message) {
		super(message);
	}
}
