package smx.tracker;

/**
 * Compensation parameters for a probe, given by position: x, y, z, the error, the breakaway
 * zenith, the trigger threshold, the case temperature, the calibration time in epoch seconds and
 * the device's result code. The driver fills the first four from the device's nominal A, nominal
 * B, contact force and breakaway azimuth.
 */
public class ProbeCompensationData {
	private final double x;
	private final double y;
	private final double z;
	private final double errorStd;
	private final double breakawayZenith;
	private final double triggerThreshold;
	private final double temperature;
	private final double time;
	private final int result;

	public ProbeCompensationData(double x, double y, double z, double errorStd,
			double breakawayZenith, double triggerThreshold, double temperature, double time,
			int result) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.errorStd = errorStd;
		this.breakawayZenith = breakawayZenith;
		this.triggerThreshold = triggerThreshold;
		this.temperature = temperature;
		this.time = time;
		this.result = result;
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	public double z() {
		return z;
	}

	public double errorStd() {
		return errorStd;
	}

	public double temperature() {
		return temperature;
	}

	public double time() {
		return time;
	}

	public double breakawayZenith() {
		return breakawayZenith;
	}

	public double triggerThreshold() {
		return triggerThreshold;
	}

	public int result() {
		return result;
	}
}
