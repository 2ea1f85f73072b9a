package smx.tracker;

/**
 * The kind of target the tracker follows, as set by changeTargetType and returned by targetType
 * and availableTargetType.
 */
public interface TargetType {
}
