package smx.tracker.event;

import java.util.EventListener;

import smx.tracker.Status;

/**
 * Is told of each status condition turning on or off while async is started.
 */
public interface StatusListener extends EventListener {
	void statusChanged(Status status);
}
