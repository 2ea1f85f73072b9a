package smx.tracker;

/**
 * The result of an accuracy check: the measured error, the maximum permissible error (MPE), their
 * ratio error/mpe, and whether the check passed (error no larger than the MPE).
 */
public class MPEResultsData {
	private final double error;
	private final double mpe;
	private final double ratio;
	private final boolean pass;

	public MPEResultsData(double error, double mpe, double ratio, boolean pass) {
		this.error = error;
		this.mpe = mpe;
		this.ratio = ratio;
		this.pass = pass;
	}

	public double mpe() {
		return mpe;
	}

	public boolean pass() {
		return pass;
	}
}
