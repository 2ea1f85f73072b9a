package smx.tracker;

/**
 * A driver class could not be loaded or created.
 */
public class ClassLoadException extends TrackerException {
}
