package smx.tracker;

/**
 * Two points for an accuracy check, each a spherical triple {theta (azimuth), phi (zenith, from
 * the z axis), radius}. The getters return copies, because the checks convert them in place.
 */
public class SimplePointPairData {
	private final double[] firstPoint;
	private final double[] secondPoint;

	public SimplePointPairData(double[] firstPoint, double[] secondPoint) {
		this.firstPoint = firstPoint;
		this.secondPoint = secondPoint;
	}

	public double[] getFirstPoint() {
		return firstPoint.clone();
	}

	public double[] getSecondPoint() {
		return secondPoint.clone();
	}
}
