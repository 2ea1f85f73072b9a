package smx.tracker.event;

import java.util.EventListener;

/**
 * Is told each time a batch of factory background measurement records is ready to read.
 */
public interface FactoryBkndMeasureDataListener extends EventListener {
	void dataAvailable(FactoryBkndMeasureDataEvent e);
}
