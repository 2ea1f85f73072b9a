package smx.tracker;

import java.util.Objects;

/**
 * The configuration of a measurement: the samples averaged per observation, the filter, and the
 * triggers that start the measurement and take each further observation. It is immutable and
 * compares by value, so the driver sends it again only when it has changed.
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

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MeasureCfg)) {
			return false;
		}
		MeasureCfg c = (MeasureCfg) o;
		return samplesPerObservation == c.samplesPerObservation && Objects.equals(filter, c.filter)
				&& Objects.equals(startTrigger, c.startTrigger)
				&& Objects.equals(continueTrigger, c.continueTrigger);
	}

	@Override
	public int hashCode() {
		return Objects.hash(samplesPerObservation, filter, startTrigger, continueTrigger);
	}
}
