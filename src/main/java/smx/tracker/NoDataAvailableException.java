package smx.tracker;

/**
 * No data is available for the request.
 */
public class NoDataAvailableException extends TrackerException {
}
