package smx.tracker.event;

import java.util.EventObject;

/**
 * A batch of factory background measurement records is ready to read.
 */
public class FactoryBkndMeasureDataEvent extends EventObject {
	private final int count;

	public FactoryBkndMeasureDataEvent(Object source, int count) {
		super(source);
		this.count = count;
	}

	/** The number of records in the batch. */
	public int getCount() {
		return count;
	}
}
