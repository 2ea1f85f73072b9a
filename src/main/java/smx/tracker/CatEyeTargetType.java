package smx.tracker;

/**
 * A cat-eye target, given by its radius offset and ball diameter.
 */
public class CatEyeTargetType implements TargetType {
	private final double offset;
	private final double diameter;

	public CatEyeTargetType(double offset, double diameter) {
		this.offset = offset;
		this.diameter = diameter;
	}

	public double getOffset() {
		return offset;
	}

	public double getDiameter() {
		return diameter;
	}
}
