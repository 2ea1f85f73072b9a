package smx.tracker.event;

import java.util.EventListener;

import smx.tracker.Change;

/**
 * Is told of each change of tracker state while async is started.
 */
public interface ChangeListener extends EventListener {
	void stateChanged(Change change);
}
