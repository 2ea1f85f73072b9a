/*
 * Exercises probe handling on TrackerCypher against DeviceStandIn: listing, adding, changing and
 * removing probes, compensation and calibration through device files, the compensation history of
 * kinematic probes, and button events. The device is started once for the class, and its tags,
 * answers and files persist between tests, so connected sets the active adapter type before each
 * connect. Each answer maps one exact command line to its reply. The final isEmpty checks expect
 * every answer to have been taken.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import smx.tracker.event.ProbeButtonEvent;
import stubs.DeviceStandIn;

/**
 * Probes on the network driver TrackerCypher against the device stand-in: the driver writes its
 * command files and reads the response files each test places for them.
 */
@Timeout(60)
class TrackerCypherProbeTest {
	/**
	 * The adapter name is 6PRB followed by the adapter serial padded to seven digits, so 1234
	 * gives 6PRB0001234.
	 */
	private static final String ADAPTER = "6PRB0001234";
	private static DeviceStandIn device;

	/** A 6DOF tracker (serial type 0x20) with probe adapter 1234 at case temperature 22. */
	@BeforeAll
	static void startDevice() throws Exception {
		device = DeviceStandIn.start();
		// Type code 3 is the one the settings test uses for U32 tags, 4 for doubles and 2 for
		// statuses.
		device.set("system.serial_type.value", 3, 0x22);
		device.set("sixdof.probe_adapter.serial_number.1.value", 3, 1234);
		device.set("sixdof.probe_adapter.case_temperature.value", 4, 22.0);
		for (String c : List.of("x", "y", "z", "timestamp")) {
			device.set("sixdof.calibration.tip_vector." + c + ".status", 2, 0);
		}
	}

	@AfterAll
	static void stopDevice() throws Exception {
		device.stop();
	}

	/** Connects with an adapter of the given probe model type: 1 standard, 2 kinematic. */
	private static Tracker connected(int modelType) throws TrackerException {
		device.set("sixdof.probe_adapter.active", 3, modelType);
		return Simulators.connected("TrackerCypher");
	}

	@Test
	void listsAddsModifiesAndRemovesStandardProbes() throws Exception {
		device.answers.put("all_probes 0", "[{\"Name\":\"P1\",\"Adapter\":\"" + ADAPTER + "\",\"Diameter\":0.006,"
				+ "\"X\":1,\"Y\":2,\"Z\":3,\"CompTime\":1000,\"CompTemp\":20,\"Type\":1,\"Active\":1,\"Length\":0.1,"
				+ "\"Compensated\":1,\"Factory\":0}]");
		device.answers.put("add_probe \"P2\" \"" + ADAPTER + "\" 0.008 -1.0 0", "200");
		device.answers.put("modify_probe \"P2\" \"" + ADAPTER + "\" \"P3\" \"" + ADAPTER + "\" 0.008 -1.0", "200");
		// Reply 201 makes removeProbe throw, whereas 200 lets add and modify succeed.
		device.answers.put("remove_probe \"P3\" \"" + ADAPTER + "\"", "201");
		Tracker tracker = connected(1);
		Probe listed = tracker.availableProbes()[0];
		assertEquals("P1", listed.getName());
		assertEquals(3.0, listed.getZ());
		assertTrue(listed.active());
		Probe probe = new Probe("P2", ADAPTER, 0.008);
		tracker.addProbe(probe);
		probe.setName("P3");
		tracker.modifyProbe(probe);
		// A successful modify moves the new name into the original name, so the remove below sends
		// P3.
		assertEquals("P3", probe.getOriginalName());
		assertThrows(TrackerException.class, () -> tracker.removeProbe(probe));
		assertTrue(device.answers.isEmpty());
		tracker.disconnect();
	}

	@Test
	void calibratesCompensatesAndUsesTheCompensationHistory() throws Exception {
		device.files.put("\\data\\tip_compensation.dat", "0,0,1.5,2.5,0.2,0.3,0.4,0.5\r\n".getBytes());
		device.files.put("\\data\\tip_calibration.dat", "0,0,0.1,0.2,0.3\r\n".getBytes());
		Tracker tracker = connected(1);
		double[] samples = {1, 2};
		ProbeCompensationData comp = tracker.calcProbeCompensationParameters(samples, samples, samples, samples,
				samples, samples);
		assertEquals(1.5, comp.x());
		// x is the third field of the compensation file; the temperature matches the 22.0 case
		// temperature tag rather than any field in the file.
		assertEquals(22.0, comp.temperature());
		// The driver writes one line per sample index, joining the i-th value of each of the six
		// arrays.
		assertEquals(List.of("1.0,1.0,1.0,1.0,1.0,1.0", "2.0,2.0,2.0,2.0,2.0,2.0"),
				new String(device.files.get("\\data\\raw_tip_samples.dat")).lines().toList());
		assertEquals(0.1, tracker.calibrateProbeTip(samples, samples, samples, samples, samples, samples).alpha());
		Probe probe = new Probe("P1", ADAPTER, 0.006);
		// The expected line carries 1.5, 2.5 and 0.2 from the compensation, then 22.0 and its
		// time; afterwards the probe holds the new x.
		device.answers.put("update_probe_cal \"P1\" \"" + ADAPTER + "\" 1.5 2.5 0.2 22.0 " + comp.time() + " 1", "200");
		tracker.updateProbeCompensationParameters(probe, comp);
		assertEquals(1.5, probe.getX());

		// A kinematic probe keeps a history of its compensations.
		device.set("sixdof.probe_adapter.active", 3, 2);
		String tip = "\"TipDiameter\":0.006,\"TipX\":1,\"TipY\":2,\"TipZ\":3,\"TipError\":0.01,\"TipCompTime\":1000,"
				+ "\"TipCompTemp\":20";
		device.answers.put("all_tips", "{\"kinematicTipsData\":[{\"ProbeSerialNumber\":1234,\"TipSerialNumber\":77,"
				+ "\"TipName\":\"T1\",\"TipType\":2,\"TipActive\":1,\"TipCompensated\":1,\"TipFactory\":0," + tip + "}]}");
		device.answers.put("comp_by_serial 77", "{\"CompHistory\":[{\"TipInUse\":1," + tip + "}]}");
		device.answers.put("use_tip_comp 77 1000", "200");
		device.answers.put("remove_tip_comp 77 1000", "200");
		Probe kinematic = tracker.availableProbes()[0];
		assertEquals(ADAPTER, kinematic.getAdapterName());
		ProbeCompHistoryData[] history = tracker.probeCompHistory(kinematic);
		assertEquals(1000.0, history[0].getTime());
		assertTrue(history[0].inUse());
		// Both commands send tip serial 77 and the time 1000 written without decimals.
		tracker.useCompFromProbeCompHistory(kinematic, history[0].getTime());
		tracker.removeCompFromProbeCompHistory(kinematic, history[0].getTime());
		assertTrue(device.answers.isEmpty());
		tracker.disconnect();
	}

	@Test
	void reportsProbeButtonsToItsListeners() throws Exception {
		Tracker tracker = connected(1);
		BlockingQueue<ProbeButtonEvent> events = new LinkedBlockingQueue<>();
		tracker.addProbeButtonListener(events::add);
		tracker.startAsync();
		// Tag user_button.2 set to 1 is expected to come back as button 1, pressed.
		device.set("sixdof.probe_adapter.user_button.2.value", 3, 1);
		// poll returns null if no event arrives within 10 s, and the test then fails on the reads
		// that follow.
		ProbeButtonEvent event = events.poll(10, TimeUnit.SECONDS);
		tracker.stopAsync();
		assertEquals(1, event.getButton());
		assertTrue(event.pressed());
		tracker.disconnect();
	}
}
