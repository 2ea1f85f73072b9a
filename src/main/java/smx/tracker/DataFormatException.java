package smx.tracker;

/**
 * Data from the tracker had an unexpected format.
 */
public class DataFormatException extends TrackerException {
}
