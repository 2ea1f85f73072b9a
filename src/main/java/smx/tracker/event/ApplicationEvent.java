package smx.tracker.event;

import java.util.EventObject;

/**
 * An application has started, or has been stopped.
 */
public class ApplicationEvent extends EventObject {
	private final String appName;
	private final boolean started;

	public ApplicationEvent(Object source, String appName, boolean started) {
		super(source);
		this.appName = appName;
		this.started = started;
	}

	public String getAppName() {
		return appName;
	}

	/** True when the application started, false when it was stopped. */
	public boolean started() {
		return started;
	}
}
