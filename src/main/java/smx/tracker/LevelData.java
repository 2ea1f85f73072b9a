package smx.tracker;

/**
 * A level reading: the tilt about the x, y and z axes in radians (the driver reads
 * fine_level.tilt.rx, ry and rz; the simulators report 0 for z).
 */
public class LevelData {
	private final double rx;
	private final double ry;
	private final double rz;

	public LevelData(double rx, double ry, double rz) {
		this.rx = rx;
		this.ry = ry;
		this.rz = rz;
	}

	public double rx() {
		return rx;
	}

	public double ry() {
		return ry;
	}

	public double rz() {
		return rz;
	}
}
