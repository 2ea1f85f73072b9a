package smx.tracker.event;

import java.util.EventObject;

/**
 * A batch of foreground measurement records is ready to read.
 */
public class MeasureDataEvent extends EventObject {
	private final int count;

	public MeasureDataEvent(Object source, int count) {
		super(source);
		this.count = count;
	}

	/** The number of records in the batch. */
	public int getCount() {
		return count;
	}
}
