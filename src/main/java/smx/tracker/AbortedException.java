package smx.tracker;

/**
 * The command was aborted.
 */
public class AbortedException extends TrackerException {
}
