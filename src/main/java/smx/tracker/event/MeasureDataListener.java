package smx.tracker.event;

import java.util.EventListener;

/**
 * Is told each time a batch of foreground measurement records is ready to read.
 */
public interface MeasureDataListener extends EventListener {
	void dataAvailable(MeasureDataEvent e);
}
