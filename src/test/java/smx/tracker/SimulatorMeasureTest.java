/*
 * Checks that each simulator, once moved onto a nest from temp.dat, reports points at the nest's
 * azimuth, zenith and distance. It also checks that connecting to an address absent from the setup
 * fails and leaves the tracker unconnected.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SimulatorMeasureTest {

	@ParameterizedTest
	@ValueSource(strings = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"})
	void movedOntoANestThenMeasuresPointsAtItsPose(String simulator) throws Exception {
		Tracker tracker = Simulators.connected(simulator);
		Simulators.initialize(tracker);
		// Nest1 of temp.dat stands at x = 2 m: azimuth 0, zenith PI/2, distance 2 m.
		tracker.move(0.0, Math.PI / 2, 2.0, false);
		assertTrue(tracker.targetPresent());
		tracker.startMeasurePoint(new MeasureCfg(1, new AverageFilter(), new NullStartTrigger(),
				new IntervalTrigger(0.01)));
		// Asks for three points at once; each must carry status 0 and match the nest pose within
		// 1e-3.
		MeasurePointData[] points = tracker.readMeasurePointData(3);
		tracker.stopMeasurePoint();
		assertEquals(3, points.length);
		for (MeasurePointData p : points) {
			assertEquals(0, p.status());
			assertEquals(0.0, p.azimuth(), 1e-3);
			assertEquals(Math.PI / 2, p.zenith(), 1e-3);
			assertEquals(2.0, p.distance(), 1e-3);
		}
		tracker.disconnect();
	}

	@ParameterizedTest
	@ValueSource(strings = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"})
	void connectToAnAddressNotInTheSetupFails(String simulator) throws Exception {
		Tracker tracker = new Tracker(simulator);
		tracker.setBlocking(true);
		assertThrows(ConnectFailedException.class, () -> tracker.connect("192.0.2.7", "user", ""));
		assertFalse(tracker.connected());
	}
}
