package smx.tracker;

/**
 * A material temperature reading and the number of material sensors that gave it (never 0; the
 * simulators report 1).
 */
public class MaterialTemperatureData {
	private final double temperature;
	private final int count;

	public MaterialTemperatureData(double temperature, int count) {
		this.temperature = temperature;
		this.count = count;
	}

	public double temperature() {
		return temperature;
	}

	public int count() {
		return count;
	}
}
