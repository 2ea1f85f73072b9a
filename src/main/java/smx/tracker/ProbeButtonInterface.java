package smx.tracker;

import smx.tracker.event.ProbeButtonEvent;

/**
 * Hands each ProbeButtonEvent to the probe button listeners.
 */
interface ProbeButtonInterface {
	void invokeListener(ProbeButtonEvent event);
}
