/*
 * Immutable holder of one weather reading. Both constructors set all six final fields, and the
 * accessors only return them, so a value never changes once it is built.
 */
package smx.tracker;

/**
 * Air temperature, air pressure and humidity, with the source of each value (1 hardware,
 * 2 manual). The simulators give no sources, which then read 0.
 */
public class WeatherInformation {
	private final double airTemperature;
	private final double airPressure;
	private final double humidity;
	/**
	 * Sources are plain longs, and nothing here checks that they are 1 or 2, so any value passed
	 * in is kept as given.
	 */
	private final long airTemperatureSource;
	private final long airPressureSource;
	private final long humiditySource;

	/**
	 * Chains to the six-argument constructor so that every field is assigned in one place, with
	 * all three sources passed as 0.
	 */
	public WeatherInformation(double airTemperature, double airPressure, double humidity) {
		this(airTemperature, airPressure, humidity, 0, 0, 0);
	}

	public WeatherInformation(double airTemperature, double airPressure, double humidity,
			long airTemperatureSource, long airPressureSource, long humiditySource) {
		this.airTemperature = airTemperature;
		this.airPressure = airPressure;
		this.humidity = humidity;
		this.airTemperatureSource = airTemperatureSource;
		this.airPressureSource = airPressureSource;
		this.humiditySource = humiditySource;
	}

	public double airTemperature() {
		return airTemperature;
	}

	public double airPressure() {
		return airPressure;
	}

	public double humidity() {
		return humidity;
	}

	public long airTemperatureSource() {
		return airTemperatureSource;
	}

	public long airPressureSource() {
		return airPressureSource;
	}

	public long humiditySource() {
		return humiditySource;
	}
}
