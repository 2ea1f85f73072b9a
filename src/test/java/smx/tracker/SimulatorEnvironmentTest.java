/*
 * Checks level, material temperature, external sensor and weather readings on each of the three
 * simulators, and that a setup with a bad level or sensor status makes those reads fail. Blocking
 * reads run through aborting, whose scheduled abort calls end the simulator's wait. Each test
 * therefore connects and initializes the tracker first, and Simulators.initialize repeats
 * initialize until initialized() is true.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SimulatorEnvironmentTest {

	/** Runs job while abort is called every 100 ms, which cuts the simulator's 30 s wait short. */
	private static <T> T aborting(Runnable abort, Callable<T> job) throws Exception {
		// One thread, so abort calls never overlap; scheduleWithFixedDelay starts each call 100 ms
		// after the previous one ends.
		ScheduledExecutorService aborter = Executors.newSingleThreadScheduledExecutor();
		aborter.scheduleWithFixedDelay(abort, 100, 100, TimeUnit.MILLISECONDS);
		try {
			return job.call();
		} finally {
			// Shutting down stops further aborts, and awaiting lets one already running finish, so
			// none reaches the next command the test sends. The finally block also runs when job
			// throws, and that exception then reaches the caller.
			aborter.shutdown();
			aborter.awaitTermination(10, TimeUnit.SECONDS);
		}
	}

	@ParameterizedTest
	@CsvSource({"TrackerKeystoneSim, 8", "TrackerVectorSim, 4", "TrackerCypherSim, 4"})
	void levelTemperaturesAndWeatherComeFromTheSetup(String simulator, int sensors) throws Exception {
		Tracker tracker = Simulators.connected(simulator);
		Simulators.initialize(tracker);
		// temp.dat turns the tracker by 0.001 rad about x and -0.002 rad about y.
		LevelData level = aborting(tracker::abort, tracker::measureLevel);
		assertEquals(0.001, level.rx(), 1e-12);
		assertEquals(-0.002, level.ry(), 1e-12);
		assertEquals(20.5, tracker.measureMaterialTemperature().temperature(), 1e-12);
		assertEquals(sensors, tracker.numExternalTempSensors());
		// Asks for the sensor whose number equals the count: 8 on the Keystone simulator and 4 on
		// the other two.
		assertTrue(tracker.externalTempType(sensors) instanceof MaterialExtTemp);
		WeatherInformation weather = tracker.getWeatherInfo();
		assertEquals(20.0, weather.airTemperature());
		assertEquals(760.0, weather.airPressure());
		assertEquals(0.5, weather.humidity());
		tracker.disconnect();
	}

	@Test
	void levelOverTwoDegreesAndABadSensorStatusAreRefused(@TempDir Path dir) throws Exception {
		// writeString returns the path of the file it makes in the JUnit temp dir. Each simulator
		// loads that same file before it is wrapped in a Tracker.
		String setup = Files.writeString(dir.resolve("tilted.dat"),
				"TRACKER \"Tilted\" 127.0.0.1 0 0 0 0.05 0 0\nMATERIAL_TEMP 20.5 3\n").toString();
		TrackerKeystoneSim keystone = new TrackerKeystoneSim();
		keystone.loadData(setup);
		TrackerVectorSim vector = new TrackerVectorSim();
		vector.loadData(setup);
		TrackerCypherSim cypher = new TrackerCypherSim();
		cypher.loadData(setup);
		for (TrackerInterface simulator : new TrackerInterface[] {keystone, vector, cypher}) {
			Tracker tracker = Simulators.connected(new Tracker(simulator));
			Simulators.initialize(tracker);
			assertThrows(InternalDeviceFailureException.class,
					() -> aborting(tracker::abort, tracker::measureLevel));
			assertThrows(InternalDeviceFailureException.class, tracker::measureMaterialTemperature);
			tracker.disconnect();
		}
	}

	@Test
	void automatedCompensationRunsOnTheCypherSimulator() throws Exception {
		TrackerCypherSim cypher = new TrackerCypherSim();
		Tracker tracker = Simulators.connected(new Tracker(cypher));
		Simulators.initialize(tracker);
		// Tracker.abort() does not cut this command; the simulator's own abort ends its 30 s wait.
		assertEquals(1, aborting(cypher::abort, tracker::runAutomatedComp));
		tracker.disconnect();
	}
}
