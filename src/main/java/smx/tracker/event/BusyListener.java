package smx.tracker.event;

import java.util.EventListener;

/**
 * Is told when the tracker becomes busy with a command or free again.
 */
public interface BusyListener extends EventListener {
	void stateChanged(BusyEvent e);
}
