package smx.tracker.event;

import java.util.EventListener;

/**
 * Is told when an application has started or stopped.
 */
public interface ApplicationListener extends EventListener {
	void stateChanged(ApplicationEvent e);
}
