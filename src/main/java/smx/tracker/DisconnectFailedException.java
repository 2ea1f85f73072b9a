package smx.tracker;

/**
 * The connection could not be closed cleanly.
 */
public class DisconnectFailedException extends TrackerException {
}
