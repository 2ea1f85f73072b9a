package smx.tracker;

import smx.tracker.event.ProbeButtonEvent;
import smx.tracker.event.ProbeButtonListener;

/**
 * Keeps probe button listeners and hands each ProbeButtonEvent to them.
 */
interface ProbeButtonInterface {
	void addListener(ProbeButtonListener listener);

	void removeListener(ProbeButtonListener listener);

	void invokeListener(ProbeButtonEvent event);
}
