package smx.tracker.event;

import java.util.EventObject;

/**
 * A batch of background measurement records is ready to read.
 */
public class BkndMeasureDataEvent extends EventObject {
	private final int count;

	public BkndMeasureDataEvent(Object source, int count) {
		super(source);
		this.count = count;
	}

	/** The number of records in the batch. */
	public int getCount() {
		return count;
	}
}
