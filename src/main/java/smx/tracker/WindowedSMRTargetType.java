package smx.tracker;

/**
 * A windowed spherically mounted retroreflector of the given diameter in metres: 0.0381 or
 * 0.022225. It is not an SMRTargetType.
 */
public class WindowedSMRTargetType implements TargetType {
	private final double diameter;

	public WindowedSMRTargetType(double diameter) {
		this.diameter = diameter;
	}

	public double getDiameter() {
		return diameter;
	}
}
