package smx.tracker;

/**
 * No connection to a tracker is open.
 */
public class NotConnectedException extends TrackerException {
}
