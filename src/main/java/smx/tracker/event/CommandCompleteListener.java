package smx.tracker.event;

import java.util.EventListener;

/**
 * Is told when a command that reports its completion has finished, well or not.
 */
public interface CommandCompleteListener extends EventListener {
	void commandComplete(CommandCompleteEvent e);
}
