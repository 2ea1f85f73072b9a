package smx.tracker.event;

import java.util.EventObject;

/**
 * The tracker has been connected or disconnected.
 */
public class ConnectEvent extends EventObject {
	private final boolean connected;

	public ConnectEvent(Object source, boolean connected) {
		super(source);
		this.connected = connected;
	}

	public boolean connected() {
		return connected;
	}
}
