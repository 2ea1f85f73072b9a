package smx.tracker;

/**
 * The standard deviations of one tag observation taken with a StdDevFilter: one per tag, boxed
 * as the values are.
 */
public class MeasureStdDev {
	private final Object[] stdDevs;

	public MeasureStdDev(Object[] stdDevs) {
		this.stdDevs = stdDevs;
	}

	public Object getStdDev(int index) {
		return stdDevs[index];
	}
}
