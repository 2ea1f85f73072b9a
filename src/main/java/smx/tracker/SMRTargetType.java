package smx.tracker;

/**
 * A spherically mounted retroreflector of the given diameter in metres, such as 0.0381 for
 * 1 1/2 inch, 0.0127 for 1/2 inch or 0.022225 for 7/8 inch.
 */
public class SMRTargetType implements TargetType {
	private final double diameter;

	public SMRTargetType(double diameter) {
		this.diameter = diameter;
	}

	public double getDiameter() {
		return diameter;
	}
}
