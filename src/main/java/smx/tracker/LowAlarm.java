package smx.tracker;

/**
 * An alarm raised when the watched value goes below the set point.
 */
public class LowAlarm implements AlarmType {
	private final double setPoint;

	public LowAlarm(double setPoint) {
		this.setPoint = setPoint;
	}

	public double getSetPoint() {
		return setPoint;
	}
}
