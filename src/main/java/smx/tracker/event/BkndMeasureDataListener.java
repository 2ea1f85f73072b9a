package smx.tracker.event;

import java.util.EventListener;

/**
 * Is told each time a batch of background measurement records is ready to read.
 */
public interface BkndMeasureDataListener extends EventListener {
	void dataAvailable(BkndMeasureDataEvent e);
}
