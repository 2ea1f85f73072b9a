package smx.tracker.event;

import java.util.EventListener;

import smx.tracker.Diagnostic;

/**
 * Is told of each diagnostic record while async is started.
 */
public interface DiagnosticListener extends EventListener {
	void diagnosticReceived(Diagnostic diagnostic);
}
