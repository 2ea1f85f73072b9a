package smx.tracker;

/**
 * One point observation: its time in seconds, azimuth and zenith in radians and distance in
 * metres. The status is 0 when the point is good, 1 when it is flagged but usable, and 2 on a
 * fault or with no target. A six-DOF capable tracker adds its three six-DOF values; an 8-point
 * measurement is one whose six-DOF status word is 8.
 */
public class MeasurePointData {
	private final double time;
	private final double azimuth;
	private final double zenith;
	private final double distance;
	private final int status;
	private final MeasurePointStdDev stdDev;
	private final double sixDofA;
	private final double sixDofB;
	private final double sixDofC;
	private final boolean sixDofCapable;
	private final boolean eightPointMeasurement;

	public MeasurePointData(double time, double azimuth, double zenith, double distance,
			int status, MeasurePointStdDev stdDev) {
		this(time, azimuth, zenith, distance, status, stdDev, 0, 0, 0, false, false);
	}

	public MeasurePointData(double time, double azimuth, double zenith, double distance,
			int status, MeasurePointStdDev stdDev, double sixDofA, double sixDofB,
			double sixDofC, boolean sixDofCapable, boolean eightPointMeasurement) {
		this.time = time;
		this.azimuth = azimuth;
		this.zenith = zenith;
		this.distance = distance;
		this.status = status;
		this.stdDev = stdDev;
		this.sixDofA = sixDofA;
		this.sixDofB = sixDofB;
		this.sixDofC = sixDofC;
		this.sixDofCapable = sixDofCapable;
		this.eightPointMeasurement = eightPointMeasurement;
	}

	public double time() {
		return time;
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

	public int status() {
		return status;
	}

	public MeasurePointStdDev stdDev() {
		return stdDev;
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

	public boolean eightPointMeasurement() {
		return eightPointMeasurement;
	}
}
