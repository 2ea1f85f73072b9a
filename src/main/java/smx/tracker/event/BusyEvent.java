package smx.tracker.event;

import java.util.EventObject;

/**
 * The tracker has become busy or free. It also carries whether a foreground and a background
 * measurement were in progress at that moment.
 */
public class BusyEvent extends EventObject {
	private final boolean busy;
	private final boolean measureInProgress;
	private final boolean bkndMeasureInProgress;

	public BusyEvent(Object source, boolean busy, boolean measureInProgress,
			boolean bkndMeasureInProgress) {
		super(source);
		this.busy = busy;
		this.measureInProgress = measureInProgress;
		this.bkndMeasureInProgress = bkndMeasureInProgress;
	}

	public boolean busy() {
		return busy;
	}

	public boolean measureInProgress() {
		return measureInProgress;
	}

	public boolean bkndMeasureInProgress() {
		return bkndMeasureInProgress;
	}
}
