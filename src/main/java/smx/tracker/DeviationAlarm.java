package smx.tracker;

/**
 * An alarm raised when the watched value deviates from the set point by more than the deviation.
 */
public class DeviationAlarm implements AlarmType {
	private final double setPoint;
	private final double deviation;

	public DeviationAlarm(double setPoint, double deviation) {
		this.setPoint = setPoint;
		this.deviation = deviation;
	}

	public double getSetPoint() {
		return setPoint;
	}

	public double getDeviation() {
		return deviation;
	}
}
