package smx.tracker;

/**
 * One observation of a tag measurement: its time in seconds and one value per tag, in tag order
 * and boxed by tag type (Short, Integer, Long or Double). The standard deviations are present
 * only with a StdDevFilter, and are null otherwise.
 */
public class MeasureData {
	private final double time;
	private final Object[] dataElements;
	private final MeasureStdDev stdDev;

	public MeasureData(double time, Object[] dataElements, MeasureStdDev stdDev) {
		this.time = time;
		this.dataElements = dataElements;
		this.stdDev = stdDev;
	}

	public double time() {
		return time;
	}

	public int getNumDataElements() {
		return dataElements.length;
	}

	public Object getDataElement(int index) {
		return dataElements[index];
	}

	public MeasureStdDev stdDev() {
		return stdDev;
	}
}
