package smx.tracker;

/**
 * The standard deviations of one point observation: azimuth and zenith in radians, distance in
 * metres, and, from a six-DOF capable tracker, those of the three six-DOF values.
 */
public class MeasurePointStdDev {
	private final double azimuth;
	private final double zenith;
	private final double distance;
	private final double sixDofA;
	private final double sixDofB;
	private final double sixDofC;
	private final boolean sixDofCapable;

	public MeasurePointStdDev(double azimuth, double zenith, double distance) {
		this(azimuth, zenith, distance, 0, 0, 0, false);
	}

	public MeasurePointStdDev(double azimuth, double zenith, double distance, double sixDofA,
			double sixDofB, double sixDofC, boolean sixDofCapable) {
		this.azimuth = azimuth;
		this.zenith = zenith;
		this.distance = distance;
		this.sixDofA = sixDofA;
		this.sixDofB = sixDofB;
		this.sixDofC = sixDofC;
		this.sixDofCapable = sixDofCapable;
	}

	public double azimuth() {
		return azimuth;
	}

	public double zenith() {
		return zenith;
	}

	public double distance() {
		return distance;
	}

	public double sixDofA() {
		return sixDofA;
	}

	public double sixDofB() {
		return sixDofB;
	}

	public double sixDofC() {
		return sixDofC;
	}

	public boolean sixDofCapable() {
		return sixDofCapable;
	}
}
