package smx.tracker.event;

import java.util.EventListener;

/**
 * Is told when a user button of the probe adapter is pressed or released.
 */
public interface ProbeButtonListener extends EventListener {
	void buttonStatusChanged(ProbeButtonEvent e);
}
