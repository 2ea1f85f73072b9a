package smx.tracker;

/**
 * A six-DOF target.
 */
public class SixDofTargetType implements TargetType {
}
