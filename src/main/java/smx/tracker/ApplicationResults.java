package smx.tracker;

/**
 * The result of an application run ("Pass", "Fail", "Recommendation" or "Unknown"), its details
 * ("" when none are given), the time it ran in epoch seconds, and the raw measurements the
 * result text carried, if any.
 */
public class ApplicationResults {
	private final String result;
	private final String details;
	private final long time;
	private String rawMeasurements;

	public ApplicationResults(String result, long time) {
		this(result, "", time);
	}

	public ApplicationResults(String result, String details, long time) {
		this.result = result;
		this.details = details;
		this.time = time;
	}

	public void setRawMeasurements(String rawMeasurements) {
		this.rawMeasurements = rawMeasurements;
	}

	public String getResult() {
		return result;
	}

	public String getDetails() {
		return details;
	}

	public long getTime() {
		return time;
	}

	public String getRawMeasurements() {
		return rawMeasurements;
	}
}
