package smx.tracker;

/**
 * Takes an observation at a fixed interval (sent as nth_type=time and obsrate=). Despite its
 * name, the observation rate is the interval between observations in seconds: 0.004 is 4 ms.
 */
public class IntervalTrigger extends ContinueTrigger {
	private final double observationRate;

	public IntervalTrigger(double observationRate) {
		this.observationRate = observationRate;
	}

	public double getObservationRate() {
		return observationRate;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o)
				&& Double.compare(((IntervalTrigger) o).observationRate, observationRate) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(observationRate);
	}
}
