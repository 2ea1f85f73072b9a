package smx.tracker.event;

import java.util.EventObject;

import smx.tracker.TrackerException;

/**
 * A command has finished. It carries the failure that ended it, or null when it succeeded.
 */
public class CommandCompleteEvent extends EventObject {
	private final TrackerException exception;

	public CommandCompleteEvent(Object source, TrackerException exception) {
		super(source);
		this.exception = exception;
	}

	/** The failure of the command, or null when it succeeded. */
	public TrackerException getException() {
		return exception;
	}
}
