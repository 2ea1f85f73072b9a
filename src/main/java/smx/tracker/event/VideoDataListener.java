package smx.tracker.event;

import java.util.EventListener;

/**
 * Is told each time video records have been queued; they are read with readVideoData.
 */
public interface VideoDataListener extends EventListener {
	/** The number of records just queued. */
	void dataAvailable(int count);
}
