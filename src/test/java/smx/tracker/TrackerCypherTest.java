/*
 * Drives the TrackerCypher network driver through the Tracker API against one DeviceStandIn, which
 * is started once for the whole class on loopback. The tests check identification and connecting,
 * one-time tag reads and writes, the exact command lines the driver sends, how failure replies are
 * mapped, and aborting a held command. They also check the three measurement streams and custom
 * tags, file transfer, and async alarms with history parsing. All tests share the one device, so
 * each test seeds the tags, files or replies it needs before connecting. The device's command log
 * and reply map persist between tests.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import smx.tracker.event.CommandCompleteEvent;
import stubs.DeviceStandIn;

/**
 * The network driver TrackerCypher against the device stand-in on 127.0.0.1.
 */
@Timeout(60)
class TrackerCypherTest {
	/**
	 * Shared by every test in the class; stop closes the sessions and waits for the listening
	 * threads, so port 21 and UDP 54000 are free again for the next test class.
	 */
	private static DeviceStandIn device;

	@BeforeAll
	static void startDevice() throws Exception {
		device = DeviceStandIn.start();
	}

	@AfterAll
	static void stopDevice() throws Exception {
		device.stop();
	}

	@Test
	void identifiesTheDeviceAndConnects() throws Exception {
		// A Tracker built from the device address, not from a driver name, must still come out as
		// the TrackerCypher type.
		Tracker byAddress = new Tracker(Simulators.ADDRESS);
		assertEquals("TrackerCypher", byAddress.getTrackerType());
		byAddress.setBlocking(true);
		byAddress.connect();
		assertTrue(byAddress.connected());
		byAddress.disconnect();
		Tracker tracker = Simulators.connected("TrackerCypher");
		// The serial number ends in 12345, the system.serial_num.value in the device's default tag
		// table.
		assertEquals("V20000012345", tracker.getSerialNumber());
		tracker.disconnect();
		assertFalse(tracker.connected());
	}

	@Test
	void writesAndReadsOneTimeDataOfEachTagType() throws Exception {
		DataTag[] tags = {new DataTagUnsigned8("user.u8"), new DataTagUnsigned16("user.u16"),
				new DataTagUnsigned32("user.u32"), new DataTagDouble("user.double")};
		// Each value fits its type: 200 fits U8 (max 255), 60000 fits U16 (max 65535), and
		// 4000000000 fits U32 but not int, hence long. assertArrayEquals compares the boxed
		// objects, so the read must return Short, Integer, Long and Double exactly.
		Object[] values = {(short) 200, 60000, 4000000000L, -1.25};
		// Type codes 1 to 4 are the device's U8, U16, U32 and double, in the same order as tags,
		// so tags[type - 1] registers each tag with its own type. An unregistered tag makes the
		// values-file transfer fail with 452.
		for (int type = 1; type <= 4; type++) {
			device.set(tags[type - 1].getName(), type, 0);
		}
		Tracker tracker = Simulators.connected("TrackerCypher");
		tracker.writeOneTimeData(tags, values);
		assertArrayEquals(values, tracker.readOneTimeData(tags));
		// no.such.tag is absent from the device's tag table, so the values file is refused with
		// 452 unknown tag, and the driver must raise InternalTrackerException.
		assertThrows(InternalTrackerException.class,
				() -> tracker.readOneTimeData(new DataTag[] {new DataTagDouble("no.such.tag")}));
		tracker.disconnect();
	}

	@Test
	void sendsMotionCommandsMapsFailureRepliesAndAborts() throws Exception {
		Tracker tracker = Simulators.connected("TrackerCypher");
		// The log keeps every command since the device started, so it is cleared right before the
		// sequence compared below.
		device.commands.clear();
		tracker.initialize();
		tracker.home(false);
		tracker.move(0.5, 1.5, 2.0, false);
		tracker.search(0.01);
		tracker.command("savecfg", 15000);
		// The expected lines fix the wire form: move's false becomes the trailing a, search
		// becomes fr with its radius, and command passes its text through unchanged.
		assertEquals(List.of("init", "home", "move 0.5 1.5 2.0 a", "fr 0.01", "savecfg"), device.commands);
		// The device removes a set reply on first use, so only this next home gets 556 0D, and
		// later commands get 200 again.
		device.replies.put("home", "556 0D");
		assertThrows(NoTargetException.class, () -> tracker.home(false));
		// Unanswered until the driver sends abor.
		device.replies.put("fr", "");
		device.commands.clear();
		BlockingQueue<CommandCompleteEvent> done = new LinkedBlockingQueue<>();
		tracker.addCommandCompleteListener(done::add);
		tracker.setBlocking(false);
		tracker.search(0.01);
		// Waiting until the fr line has arrived ensures the abort goes out while the search is
		// held on the device, not before the search reached it.
		while (device.commands.isEmpty()) {
			Thread.sleep(50);
		}
		tracker.abort();
		// In non-blocking mode the held search's failure arrives through the CommandComplete
		// event, as AbortedException.
		assertInstanceOf(AbortedException.class, done.poll(10, TimeUnit.SECONDS).getException());
		tracker.setBlocking(true);
		tracker.disconnect();
	}

	@Test
	void measuresPointsInEachStreamAndCustomTags() throws Exception {
		Tracker tracker = Simulators.connected("TrackerCypher");
		tracker.setBkndMeasureBlocking(true);
		tracker.setFactoryBkndMeasureBlocking(true);
		MeasureCfg cfg = new MeasureCfg(1, new AverageFilter(), new NullStartTrigger(), new NullContinueTrigger());
		tracker.startMeasurePoint(cfg);
		MeasurePointData[] foreground = tracker.readMeasurePointData(2);
		tracker.stopMeasurePoint();
		tracker.startBkndMeasurePoint(cfg);
		MeasurePointData[] background = tracker.readBkndMeasurePointData(2);
		tracker.stopBkndMeasurePoint();
		tracker.startFactoryBkndMeasurePoint(cfg);
		MeasurePointData[] factory = tracker.readFactoryBkndMeasurePointData(2);
		tracker.stopFactoryBkndMeasurePoint();
		// The device fills every stream's record from the current tag values, and the default
		// table holds azimuth 0.5, zenith 1.5 and distance 2.0, each with status 0.
		for (MeasurePointData[] points : List.of(foreground, background, factory)) {
			assertEquals(2, points.length);
			for (MeasurePointData p : points) {
				assertEquals(0, p.status());
				assertEquals(0.5, p.azimuth());
				assertEquals(1.5, p.zenith());
				assertEquals(2.0, p.distance());
			}
		}
		// With AverageFilter no deviation is expected; the device appends a zeroed deviation block
		// only when the stored configuration contains filter=stddev.
		assertNull(foreground[0].stdDev());
		tracker.startMeasurePoint(new MeasureCfg(1, new StdDevFilter(), new NullStartTrigger(), new NullContinueTrigger()));
		MeasurePointStdDev spread = tracker.readMeasurePointData(1)[0].stdDev();
		tracker.stopMeasurePoint();
		// One sample per observation has no spread; the six-DOF ones are not read on this tracker.
		assertEquals(List.of(0.0, 0.0, 0.0, -1.0), List.of(spread.azimuth(), spread.zenith(), spread.distance(), spread.sixDofA()));
		// Custom tags come back in request order: 21.5 is the default case temperature, a double,
		// and 12345 is the U32 serial number, read as a Long.
		tracker.startMeasure(cfg, new DataTag[] {new DataTagDouble("case_temperature.16.reading.value"),
				new DataTagUnsigned32("system.serial_num.value")});
		MeasureData data = tracker.readMeasureData(1)[0];
		tracker.stopMeasure();
		assertEquals(21.5, data.getDataElement(0));
		assertEquals(12345L, data.getDataElement(1));
		tracker.disconnect();
	}

	@Test
	void writesAndReadsAFile(@TempDir Path dir) throws Exception {
		// Two lines with a trailing newline check that the content round-trips byte for byte
		// through the device's in-memory files.
		Path local = Files.writeString(dir.resolve("out.txt"), "line 1\nline 2\n");
		Tracker tracker = Simulators.connected("TrackerCypher");
		// The device keys its files by this exact backslashed name, so the read below must use the
		// same string.
		tracker.writeFile(local.toString(), "\\data\\job.txt");
		tracker.readFile(dir.resolve("in.txt").toString(), "\\data\\job.txt");
		tracker.disconnect();
		assertEquals("line 1\nline 2\n", Files.readString(dir.resolve("in.txt")));
	}

	@Test
	void reportsAsyncAlarmsAndParsesHistories() throws Exception {
		String sensor = "weather.device.temperature.ext1.reading.";
		// The status is a U16 and the value a double, starting at 20.0, below the limit of 25
		// configured later.
		device.set(sensor + "status", 2, 0);
		device.set(sensor + "value", 4, 20.0);
		// History files hold CRLF-terminated records; only the type parsed from each first record
		// is checked.
		device.files.put("\\message\\alarmhst.dat", "A 3 ON 26.0 0\r\n".getBytes());
		device.files.put("\\message\\stathst.dat", "S 3 on 12.5 1\r\n".getBytes());
		device.files.put("\\message\\diaghst.dat", "D 0B 1 2 main 12.5 1\r\n".getBytes());
		Tracker tracker = Simulators.connected("TrackerCypher");
		BlockingQueue<Alarm> alarms = new LinkedBlockingQueue<>();
		tracker.addAlarmListener(alarms::add);
		// The device sends an alarm record only for a tag enabled with configure_alarm while
		// asyncmsg is started, so the alarm config and startAsync must come before the value
		// change.
		tracker.changeAlarmCfg(3, new HighAlarm(25));
		tracker.startAsync();
		// 26.0 is above the HighAlarm limit of 25; the device's record carries the double and a
		// nonzero on-flag, which the listener should see as alarm 3, on, with text 26.0.
		device.set(sensor + "value", 4, 26.0);
		Alarm alarm = alarms.poll(10, TimeUnit.SECONDS);
		tracker.stopAsync();
		assertEquals(3, alarm.getType());
		assertTrue(alarm.isOn());
		assertEquals("26.0", alarm.getText());
		assertEquals(3, tracker.alarmHistory()[0].getType());
		assertEquals(21, tracker.statusHistory()[0].getType());
		assertEquals(3, tracker.diagnosticHistory()[0].getType());
		// An empty alarm history file must raise NoDataAvailableException rather than return an
		// empty array.
		device.files.put("\\message\\alarmhst.dat", new byte[0]);
		assertThrows(NoDataAvailableException.class, tracker::alarmHistory);
		tracker.disconnect();
	}
}
