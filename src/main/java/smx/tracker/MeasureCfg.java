package smx.tracker;

/**
 * The configuration of a measurement: the samples averaged per observation, the filter, and the
 * triggers that start the measurement and take each further observation. It is immutable.
 */
public class MeasureCfg {
	private final int samplesPerObservation;
	private final Filter filter;
	private final StartTrigger startTrigger;
	private final ContinueTrigger continueTrigger;

	public MeasureCfg(int samplesPerObservation, Filter filter, StartTrigger startTrigger,
			ContinueTrigger continueTrigger) {
		this.samplesPerObservation = samplesPerObservation;
		this.filter = filter;
		this.startTrigger = startTrigger;
		this.continueTrigger = continueTrigger;
	}

	public int getSamplesPerObservation() {
		return samplesPerObservation;
	}

	public Filter getFilter() {
		return filter;
	}

	public StartTrigger getStartTrigger() {
		return startTrigger;
	}

	public ContinueTrigger getContinueTrigger() {
		return continueTrigger;
	}
}
