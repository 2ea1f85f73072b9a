package smx.tracker;

/**
 * Takes an observation each time the target has moved the given distance in metres (sent as
 * nth_type=distance and distance=).
 */
public class DistanceTrigger extends ContinueTrigger {
	private final double distance;

	public DistanceTrigger(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Double.compare(((DistanceTrigger) o).distance, distance) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(distance);
	}
}
