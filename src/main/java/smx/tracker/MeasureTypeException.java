package smx.tracker;

/**
 * The measurement in progress is of another type.
 */
public class MeasureTypeException extends TrackerException {
}
