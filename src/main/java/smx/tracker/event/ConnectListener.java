package smx.tracker.event;

import java.util.EventListener;

/**
 * Is told when the tracker is connected or disconnected.
 */
public interface ConnectListener extends EventListener {
	void connectionChanged(ConnectEvent e);
}
