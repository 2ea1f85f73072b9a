/*
 * Drives the simulators through motion: initialize, motor switching, homing, sight toggling,
 * searching for the nearest nest, and which target types and distance modes each simulator
 * accepts. Commands that would block on the simulator's 30 s wait go through Simulators.cut, which
 * sends them with blocking off and aborts after 200 ms.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SimulatorMotionTest {

	@Test
	void initializeThenHomeToggleSightAndSwitchMotors() throws Throwable {
		Tracker tracker = Simulators.connected("TrackerKeystoneSim");
		assertTrue(tracker.readyToInitialize(true));
		assertFalse(tracker.initialized());
		// Motors cannot be switched before initialize; after it they can be turned off and on
		// again.
		assertThrows(MotorStateException.class, () -> tracker.changeMotorState(true));
		Simulators.initialize(tracker);
		assertFalse(tracker.homeRequired());
		tracker.changeMotorState(false);
		assertFalse(tracker.motorsOn());
		tracker.changeMotorState(true);
		// Home is the tracker's own nest, whose target temp.dat sets there.
		Simulators.cut(tracker, () -> tracker.home(false));
		assertTrue(tracker.targetPresent());
		assertFalse(tracker.backsightOrientation());
		Simulators.cut(tracker, tracker::toggleSightOrientation);
		assertTrue(tracker.backsightOrientation());
	}

	@Test
	void searchFindsTheNestNearestTheBeam() throws Throwable {
		Tracker tracker = Simulators.connected("TrackerCypherSim");
		Simulators.initialize(tracker);
		// Between Nest1 (azimuth 0) and Nest2 (azimuth PI/2), nearer Nest2; no nest locks here.
		Simulators.cut(tracker, () -> tracker.move(1.2, 1.7, 3.0, false));
		assertFalse(tracker.targetPresent());
		// The search locks onto Nest2, so the point read next lies at Nest2's pose.
		tracker.search(10.0, 1.0);
		assertTrue(tracker.targetPresent());
		tracker.startMeasurePoint(new MeasureCfg(1, new AverageFilter(), new NullStartTrigger(),
				new IntervalTrigger(0.01)));
		MeasurePointData point = tracker.readMeasurePointData();
		tracker.stopMeasurePoint();
		assertEquals(Math.PI / 2, point.azimuth(), 1e-3);
		// The expected zenith is acos(z/r) with z = -0.5 and r = sqrt(9.25) ≈ 3.041, which is
		// about 1.736 rad.
		assertEquals(Math.acos(-0.5 / Math.sqrt(9.25)), point.zenith(), 1e-3);
		tracker.changeTrackingState(false);
		assertFalse(tracker.trackingOn());

		Simulators.cut(tracker, () -> tracker.move(2.5, 0.5, 2.0, false));
		// With 0.01 as the first argument, the search from this pose finds no nest and throws
		// NoTargetException instead of returning.
		assertThrows(NoTargetException.class, () -> tracker.search(0.01, 2.0));
	}

	@Test
	void targetTypeDistanceModeAndCapabilities() throws Exception {
		Tracker keystone = Simulators.connected("TrackerKeystoneSim");
		MirrorTargetType mirror = new MirrorTargetType();
		keystone.changeTargetType(mirror);
		// assertSame shows the Tracker hands back the very object passed in; the distance modes
		// below are checked the same way.
		assertSame(mirror, keystone.targetType());
		keystone.changeTargetType(new SMRTargetType(0.0381));
		assertThrows(UnsupportedFeatureException.class,
				() -> keystone.changeTargetType(new CatEyeTargetType(0.01, 0.02)));
		// The refused cat-eye change leaves the SMR target type in place.
		assertInstanceOf(SMRTargetType.class, keystone.targetType());
		assertNull(keystone.distanceMeasureMode());
		for (DistanceMode mode : new DistanceMode[] {new ADMOnly(), new InterferometerOnly(), new InterferometerSetByADM()}) {
			keystone.changeDistanceMeasureMode(mode);
			assertSame(mode, keystone.distanceMeasureMode());
		}
		assertTrue(keystone.admCapable() && keystone.interferometerCapable());
		assertFalse(keystone.is_1_5_WindowedSMRTargetCapable() || keystone.isCatEyeTargetCapable());

		Tracker vector = Simulators.connected("TrackerVectorSim");
		assertThrows(UnsupportedFeatureException.class,
				() -> vector.changeDistanceMeasureMode(new InterferometerOnly()));
		ADMOnly admOnly = new ADMOnly();
		vector.changeDistanceMeasureMode(admOnly);
		assertSame(admOnly, vector.distanceMeasureMode());
		assertTrue(vector.admCapable() && vector.admOnlyCapable() && vector.is_1_5_WindowedSMRTargetCapable());
		// The Vector simulator throws from the interferometer query rather than returning false.
		assertThrows(UnsupportedFeatureException.class, vector::interferometerCapable);
	}
}
