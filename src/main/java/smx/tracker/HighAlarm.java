package smx.tracker;

/**
 * An alarm raised when the watched value goes above the set point.
 */
public class HighAlarm implements AlarmType {
	private final double setPoint;

	public HighAlarm(double setPoint) {
		this.setPoint = setPoint;
	}

	public double getSetPoint() {
		return setPoint;
	}
}
