package smx.tracker;

/**
 * A connection is already open.
 */
public class AlreadyConnectedException extends TrackerException {
}
