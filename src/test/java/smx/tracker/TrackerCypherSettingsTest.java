/*
 * Checks TrackerCypher's tag-driven reads, setting changes and range checks against DeviceStandIn.
 * The areas covered are weather, external temperature and level, camera and combo search,
 * follow-me, batteries and power, wireless, laser and LEDs, 6DOF, accuracy checks and slewing. The
 * device starts once for the class, so tags set by one test stay for later ones. connected clears
 * the recorded commands after connect, leaving each list with only what the test's own calls sent,
 * and many assertions compare those lines exactly, spaces included.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.DeviceStandIn;

/**
 * Tag-driven queries and settings of the network driver TrackerCypher against the device
 * stand-in: each test sets the tags a job reads and checks what the driver returns or sends.
 */
@Timeout(60)
class TrackerCypherSettingsTest {
	/**
	 * Shared by every test; device.set takes a tag, a type code and a value.
	 */
	private static DeviceStandIn device;

	/**
	 * Firmware 2.6.4.0 with the battery alarm tags it reads at connect; serial type with
	 * wireless (0x1), versioned serial (0x2), video (0x4) and 6DOF (0x20).
	 */
	@BeforeAll
	static void startDevice() throws Exception {
		device = DeviceStandIn.start();
		device.set("system.version.mcu_firmware.num.value", 3, 0x02060400);
		device.set("system.serial_type.value", 3, 0x27);
		for (String alarm : List.of("1.alarm1", "1.alarm2", "2.alarm1", "2.alarm2")) {
			device.set("system.power.battery" + alarm + ".value", 3, 0);
			device.set("system.power.battery" + alarm + ".status", 2, 0);
		}
		device.set("sixdof.probe_software.change.value", 3, 0);
	}

	@AfterAll
	static void stopDevice() throws Exception {
		device.stop();
	}

	/** Sets a U32 tag. */
	private static void u32(String tag, long value) {
		device.set(tag, 3, value);
	}

	/** Sets a double tag. */
	private static void real(String tag, double value) {
		device.set(tag, 4, value);
	}

	/** Connects a Tracker on TrackerCypher and clears the recorded command lines. */
	private static Tracker connected() throws TrackerException {
		Tracker tracker = Simulators.connected("TrackerCypher");
		device.commands.clear();
		return tracker;
	}

	@Test
	void readsWeatherAndSetsHardwareAndManualSourcesWithinRange() throws Exception {
		String[] names = {"air_temperature", "air_pressure", "humidity"};
		DataTag[] config = new DataTag[6];
		for (int i = 0; i < 3; i++) {
			real("weather.current." + names[i] + ".value", 20 + i);
			// Status 0x40 still lets getWeatherInfo succeed, whereas status 1 further down makes
			// it fail.
			device.set("weather.current." + names[i] + ".status", 2, 0x40);
			u32("weather.config." + names[i] + ".source", 1);
			real("weather.config." + names[i] + ".manual", 0);
			// config interleaves each quantity's source tag at index 2i with its manual tag at 2i
			// + 1.
			config[2 * i] = new DataTagUnsigned32("weather.config." + names[i] + ".source");
			config[2 * i + 1] = new DataTagDouble("weather.config." + names[i] + ".manual");
		}
		Tracker tracker = connected();
		WeatherInformation weather = tracker.getWeatherInfo();
		assertEquals(20.0, weather.airTemperature());
		assertEquals(21.0, weather.airPressure());
		assertEquals(22.0, weather.humidity());
		tracker.changeAirTemperatureToManual(25);
		tracker.changeAirPressureToManual(700);
		tracker.changeHumidityToManual(45);
		// Switching to manual sets source 2 and stores the value, with humidity 45 stored as 0.45;
		// U32 tags come back as Long.
		assertArrayEquals(new Object[] {2L, 25.0, 2L, 700.0, 2L, 0.45}, tracker.readOneTimeData(config));
		tracker.changeAirTemperatureToHardware();
		tracker.changeAirPressureToHardware();
		tracker.changeHumidityToHardware();
		// Going back to hardware sets source 1 and leaves the manual values untouched.
		assertArrayEquals(new Object[] {1L, 25.0, 1L, 700.0, 1L, 0.45}, tracker.readOneTimeData(config));
		// Each of these values falls outside the range its setter accepts, so each call throws.
		assertThrows(TrackerException.class, () -> tracker.changeAirTemperatureToManual(60.5));
		assertThrows(TrackerException.class, () -> tracker.changeAirPressureToManual(224));
		assertThrows(TrackerException.class, () -> tracker.changeHumidityToManual(-1));
		device.set("weather.current.humidity.status", 2, 1);
		// A bad status on one of the three readings fails the whole weather read.
		assertThrows(InternalDeviceFailureException.class, tracker::getWeatherInfo);
		tracker.disconnect();
	}

	@Test
	void readsExternalTemperatureSensorsAndLevel() throws Exception {
		String sensor = "weather.device.temperature.ext2.";
		u32(sensor + "type", 1);
		real(sensor + "reading.value", 19.5);
		device.set(sensor + "reading.status", 2, 0);
		for (String axis : List.of("rx", "ry", "rz")) {
			real("fine_level.tilt." + axis + ".value", axis.equals("rx") ? 0.001 : -0.002);
			device.set("fine_level.tilt." + axis + ".status", 2, 0);
		}
		Tracker tracker = connected();
		// Four sensors are reported, and ext2 with type 1 reads as an air sensor.
		assertEquals(4, tracker.numExternalTempSensors());
		assertInstanceOf(AirExtTemp.class, tracker.externalTempType(2));
		assertFalse(tracker.externalTempTypeChangeable());
		assertEquals(19.5, tracker.measureExternalTempSensor(2));
		device.set(sensor + "reading.status", 2, 2);
		// Reading status 2 gives UnsupportedFeatureException, not a device failure.
		assertThrows(UnsupportedFeatureException.class, () -> tracker.measureExternalTempSensor(2));
		assertTrue(tracker.levelCapable());
		LevelData level = tracker.measureLevel();
		assertEquals(0.001, level.rx());
		assertEquals(-0.002, level.ry());
		// Reason 0x58 is an invalid level.
		device.replies.put("level", "556 58");
		assertThrows(InternalDeviceFailureException.class, tracker::measureLevel);
		// Each measureLevel sends level run; the second one gets the reply stored under level.
		assertEquals(List.of("level run", "level run"), device.commands);
		tracker.disconnect();
	}

	@Test
	void searchesWithTheCamerasAndComboSearch() throws Exception {
		String diag = "target_camera.diag.";
		real(diag + "center_smr.x.value", 318);
		real(diag + "center_smr.y.value", 244);
		real(diag + "center_smr.estimated_distance.value", 5);
		u32(diag + "tgt_count.registered", 1);
		u32(diag + "system_ready", 1);
		real("servo.data.azimuth.command_pos", 1);
		real("servo.data.zenith.command_pos", Math.PI / 2);
		real("target_camera.compensation.tracking_center_x.value", 320);
		real("target_camera.compensation.tracking_center_y.value", 240);
		real("target_camera.compensation.scale_factor.value", 0.125);
		real("position_device.azimuth_encoder.reading.value", 1);
		real("position_device.zenith_encoder.reading.value", Math.PI / 2);
		u32("position_device.adm.state", 10);
		Tracker tracker = connected();
		assertTrue(tracker.videoCapable());
		tracker.searchUsingCamera();
		tracker.resetCameras();
		// No angles: the camera's pixel offset from the tracking center, scaled, from the servo angles.
		tracker.comboSearch();
		tracker.comboSearch(1.0, 1.2, 5.0, false);
		String target = " --distance 5.0 --azimuth_target 1.0 --zenith_target ";
		// Worked numbers: the SMR sits at pixel (318, 244), the tracking center at (320, 240) and
		// the scale is 0.125. The azimuth is therefore 1 + 2 × 0.125 = 1.25 and the zenith π/2 + 4
		// × 0.125 = π/2 + 0.5. The targets keep the servo angles 1 and π/2, and the distance 5
		// comes from estimated_distance. Only the call with explicit angles adds --no_spiral.
		assertEquals(List.of("force_gesture  318.0 244.0", "set_camera_mode reset",
				"force_gesture2 1.25 " + (Math.PI / 2 + 0.5) + target + Math.PI / 2 + " --use_tracking_center",
				"force_gesture2 1.0 1.2" + target + "1.2 --no_spiral --use_tracking_center"), device.commands);
		tracker.disconnect();
	}

	@Test
	void readsAndChangesFollowMe() throws Exception {
		// Follow-me starts with smartlock 0, radius 1 and delay 1; the getters then return the
		// changed values.
		u32("target_camera.use_smartlock_on_beam_break", 0);
		real("target_camera.smartlock_search_radius_from_center_distance", 1);
		real("target_camera.smartlock_delay_before_restart", 1);
		Tracker tracker = connected();
		assertTrue(tracker.isFollowMeCapable());
		tracker.changeFollowMeState(true);
		tracker.changeFollowMeSearchRadius(2.5);
		tracker.setDelayFromPassiveToActiveFollowMe(0.5);
		assertTrue(tracker.isFollowMeOn());
		assertEquals(2.5, tracker.getFollowMeSearchRadius());
		assertEquals(0.5, tracker.getDelayFromPassiveToActiveFollowMe());
		assertThrows(TrackerException.class, () -> tracker.changeFollowMeSearchRadius(21));
		assertThrows(TrackerException.class, () -> tracker.setDelayFromPassiveToActiveFollowMe(6));
		// One savecfg is sent per accepted change; the two refused values send none.
		assertEquals(List.of("savecfg", "savecfg", "savecfg"), device.commands);
		tracker.disconnect();
	}

	@Test
	void readsBatteriesSetsThePowerButtonAndReboots() throws Exception {
		String battery = "system.power.battery";
		device.set(battery + "1.percent_remaining.status", 2, 0);
		u32(battery + "1.percent_remaining.value", 80);
		u32(battery + "1.alarm1.value", 0x90);
		device.set(battery + "2.percent_remaining.status", 2, 1);
		u32("system.power.button.value", 1);
		Tracker tracker = connected();
		assertTrue(tracker.trackerBatteryEventCapable());
		assertEquals(80, tracker.batteryChargeRemaining(1));
		// Alarm value 0x90 on battery 1 gives state 2, and a failing percent status on battery 2
		// gives state 4.
		assertEquals(2, tracker.batteryState(1));
		assertEquals(4, tracker.batteryState(2));
		assertThrows(InternalDeviceFailureException.class, () -> tracker.batteryChargeRemaining(2));
		// The power button change is saved with savecfg power_psoc.
		tracker.changePowerButtonState(true);
		assertTrue(tracker.powerButtonState());
		// A refused reboot reconnects at once and reports the failure.
		device.replies.put("reboot", "550 denied");
		assertThrows(TrackerException.class, tracker::reboot);
		assertEquals(List.of("savecfg power_psoc", "reboot"), device.commands);
		// After the refused reboot, the tracker answers again without a new connect.
		assertEquals(80, tracker.batteryChargeRemaining(1));
		tracker.disconnect();
	}

	@Test
	void changesTheWirelessState() throws Exception {
		u32("system.power.psoc_version_dc.value", 0x1130000);
		u32("system.wifi.configuration.state.value", 1);
		Tracker tracker = connected();
		assertTrue(tracker.wirelessCapable());
		// With psoc_version_dc set as above, changing the wireless state is reported as supported.
		assertTrue(tracker.wirelessStateChangeSupported());
		assertTrue(tracker.wirelessOn());
		tracker.changeWirelessState(false);
		assertEquals(List.of("wifi off"), device.commands);
		tracker.disconnect();
	}

	@Test
	void switchesTheLaserAndLeds() throws Exception {
		u32("position_device.pointer_beam.state", 1);
		Tracker tracker = connected();
		assertTrue(tracker.laserOn());
		tracker.changeLaserState(false);
		tracker.changeLedState(1, 3);
		// The expected lines must match exactly, including the double space in the laser command.
		assertEquals(List.of("pointer_beam_mode  off", "led triad blue 5"), device.commands);
		tracker.disconnect();
	}

	@Test
	void reportsSixDofAndTheProbeAdapter() throws Exception {
		u32("sixdof.probe_adapter.pairing.enable.value", 0);
		u32("sixdof.probe_adapter.active", 1);
		u32("sixdof.probe_adapter.serial_number.1.value", 123);
		Tracker tracker = connected();
		assertTrue(tracker.sixDofCapable());
		assertFalse(tracker.sixProbe2Capable());
		tracker.changeSixDofEnableState(true);
		// sixDofEnabled reads true after the change, even though pairing.enable was set to 0
		// first.
		assertTrue(tracker.sixDofEnabled());
		assertTrue(tracker.probeAdapterConnected());
		// Adapter serial 123 is padded to seven digits after 6PRB.
		assertEquals("6PRB0000123", tracker.probeAdapter());
		assertEquals(1, tracker.probeModelType());
		// Enabling 6DOF is the only call here that sends a command: one savecfg.
		assertEquals(List.of("savecfg"), device.commands);
		tracker.disconnect();
	}

	@Test
	void checksAccuracyAgainstTheMpeFromTags() throws Exception {
		for (String spec : List.of("adm.offset", "adm.scale", "transverse.offset", "transverse.scale")) {
			real("system.spec." + spec + ".value", spec.endsWith("offset") ? 0.01 : 0.002);
			device.set("system.spec." + spec + ".status", 2, 0);
		}
		Tracker tracker = connected();
		// ADM MPE at 5 m: 0.01 + 5 * 0.002; transverse MPE: twice that.
		MPEResultsData adm = tracker.checkADMAgainstIFM(
				new SimplePointPairData(new double[] {0, 0, 5}, new double[] {0, 0, 5.015}));
		assertEquals(0.02, adm.mpe(), 1e-12);
		// The points differ by 0.015 along the beam, which is within the 0.02 MPE.
		assertTrue(adm.pass());
		MPEResultsData angular = tracker.checkAngularAccuracyError(new SimplePointPairData(
				new double[] {0, Math.PI / 2, 5}, new double[] {0.01, Math.PI / 2, 5}));
		assertEquals(0.04, angular.mpe(), 1e-12);
		// Read as azimuth, zenith and distance, the points lie about 5 × 0.01 = 0.05 m apart,
		// beyond the 0.04 MPE.
		assertFalse(angular.pass());
		tracker.disconnect();
	}

	@Test
	void slewsWithHorizontalAndVerticalVelocities() throws Exception {
		Tracker tracker = connected();
		tracker.startSlew(0.001, 0.5, -0.25);
		tracker.startSlew(0.5, -0.25);
		tracker.stopSlew();
		assertThrows(TrackerException.class, () -> tracker.startSlew(0.5, 3.0));
		// The three-argument form puts its first argument last in the command, stopSlew sends zero
		// velocities, and the refused 3.0 sends nothing.
		assertEquals(List.of("slew 0.5 -0.25 0.001", "slew 0.5 -0.25", "slew 0.0 0.0"), device.commands);
		tracker.disconnect();
	}
}
