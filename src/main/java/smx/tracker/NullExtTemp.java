package smx.tracker;

/**
 * No external temperature sensor, or one of unknown kind.
 */
public class NullExtTemp implements ExtTempType {
}
