package smx.tracker.event;

import java.util.EventListener;

/**
 * Is told when a connected tracker stops or starts answering on the network.
 */
public interface AvailableListener extends EventListener {
	void availabilityChanged(AvailableEvent e);
}
