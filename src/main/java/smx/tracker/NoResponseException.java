package smx.tracker;

/**
 * The tracker gave no response in time.
 */
public class NoResponseException extends TrackerException {
}
