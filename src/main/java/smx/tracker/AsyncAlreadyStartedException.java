package smx.tracker;

/**
 * Asynchronous messages are already started.
 */
public class AsyncAlreadyStartedException extends TrackerException {
}
