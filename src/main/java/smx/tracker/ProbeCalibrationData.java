package smx.tracker;

/**
 * The result of a probe tip calibration: alpha, beta and epsilon (-1 for beta and epsilon from
 * an ISO calibration), the case temperature, the time in epoch seconds and the device's sequence
 * number.
 */
public class ProbeCalibrationData {
	private final double alpha;
	private final double beta;
	private final double epsilon;
	private final double temperature;
	private final double timestamp;
	private final int sequenceNumber;

	public ProbeCalibrationData(double alpha, double beta, double epsilon, double temperature,
			double timestamp, int sequenceNumber) {
		this.alpha = alpha;
		this.beta = beta;
		this.epsilon = epsilon;
		this.temperature = temperature;
		this.timestamp = timestamp;
		this.sequenceNumber = sequenceNumber;
	}

	public double alpha() {
		return alpha;
	}

	public double beta() {
		return beta;
	}

	public double epsilon() {
		return epsilon;
	}

	public double temperature() {
		return temperature;
	}

	public double timestamp() {
		return timestamp;
	}

	public int sequenceNumber() {
		return sequenceNumber;
	}
}
