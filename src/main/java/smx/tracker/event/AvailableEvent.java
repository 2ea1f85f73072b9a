package smx.tracker.event;

import java.util.EventObject;

/**
 * A connected tracker has stopped or started answering on the network.
 */
public class AvailableEvent extends EventObject {
	private final boolean available;

	public AvailableEvent(Object source, boolean available) {
		super(source);
		this.available = available;
	}

	public boolean available() {
		return available;
	}
}
