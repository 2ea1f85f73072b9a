/*
 * Runs the Tracker's measurement paths against the three simulators. It covers foreground and
 * background point measurement with null, interval, distance and external triggers, as well as tag
 * measurement and one-time data. Data events go into a BlockingQueue, so the test thread can wait
 * for one with a timeout instead of sleeping. Tests stop each measurement they start, then
 * disconnect.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.management.OperatingSystemMXBean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SimulatorDataTest {
	/**
	 * Two double tags, one weather reading and one encoder reading, used both for tag measurement
	 * and for one-time data.
	 */
	private static final DataTag[] TAGS = {new DataTagDouble("Weather.Device.Air Pressure.Reading"),
			new DataTagDouble("Position Device.Azimuth Encoder.Reading")};

	@ParameterizedTest
	@ValueSource(strings = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"})
	void nullTriggeredPointsComeInEventsOfTheSetRate(String simulator) throws Exception {
		Tracker tracker = Simulators.connected(simulator);
		BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
		tracker.addMeasureDataListener(e -> events.add(e.getCount()));
		// The first event is expected to report 4 records, the same number as the rate set here.
		tracker.setMeasureEventRate(4);
		tracker.startMeasurePoint(new MeasureCfg(10, new AverageFilter(), new NullStartTrigger(),
				new NullContinueTrigger()));
		assertTrue(tracker.measureInProgress());
		assertEquals(4, events.poll(5, TimeUnit.SECONDS));
		// At least 4, because points keep arriving after the event.
		assertTrue(tracker.availableMeasurements() >= 4);
		assertEquals(4, tracker.readMeasurePointData(4).length);
		tracker.stopMeasurePoint();
		assertFalse(tracker.measureInProgress());
		tracker.disconnect();
	}

	@Test
	void distanceTriggeredPointsComeAsANestMovesAndStopReturns() throws Exception {
		// The path SimulatorAPI queues when a nest moves from 2 m to 2.35 m along x.
		double[] from = {0.0, Math.PI / 2, 2.0};
		double[] to = {0.0, Math.PI / 2, 2.35};
		TrackerKeystoneSim keystone = new TrackerKeystoneSim();
		TrackerVectorSim vector = new TrackerVectorSim();
		TrackerCypherSim cypher = new TrackerCypherSim();
		// Each Tracker is built on the very simulator instance that moves the nest, so the points
		// measured come from that move.
		measureMovingNest(keystone, () -> keystone.sendPoints(from, to, 0.1));
		measureMovingNest(vector, () -> vector.sendPoints(from, to, 0.1));
		measureMovingNest(cypher, () -> cypher.sendPoints(from, to, 0.1));
	}

	private static void measureMovingNest(TrackerInterface simulator, Runnable moveNest) throws Exception {
		Tracker tracker = Simulators.connected(new Tracker(simulator));
		BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
		tracker.addMeasureDataListener(e -> events.add(e.getCount()));
		// Rate 3 matches the three points the path gives, so a single event carries them all.
		tracker.setMeasureEventRate(3);
		tracker.startMeasurePoint(new MeasureCfg(1, new NullFilter(), new NullStartTrigger(),
				new DistanceTrigger(0.1)));
		moveNest.run();
		// 0.35 m in steps of 0.1 m gives three points, the first at the start of the path. The
		// event comes once the measure thread has counted them, so the count below is settled.
		assertEquals(3, events.poll(5, TimeUnit.SECONDS));
		MeasurePointData[] points = tracker.readMeasurePointData(3);
		// 2.0 is the start of the path, and 2.2 is two 0.1 m steps along it.
		assertEquals(2.0, points[0].distance(), 1e-9);
		// The points lie on the straight path.
		assertEquals(2.2, points[2].distance(), 1e-9);
		// Reading all three points leaves nothing buffered.
		assertEquals(0, tracker.availableMeasurements());
		// No point is left to come: stop must still return.
		assertTimeoutPreemptively(Duration.ofSeconds(5), tracker::stopMeasurePoint);
		assertFalse(tracker.measureInProgress());
		tracker.disconnect();
	}

	@ParameterizedTest
	@ValueSource(strings = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"})
	void stoppingTheBackgroundMeasurementLeavesTheForegroundReaderWaiting(String simulator) throws Exception {
		Tracker tracker = Simulators.connected(simulator);
		MeasureCfg cfg = new MeasureCfg(1, new NullFilter(), new NullStartTrigger(), new DistanceTrigger(0.1));
		tracker.startMeasurePoint(cfg);
		// The same cfg runs in the foreground and the background at once.
		tracker.startBkndMeasurePoint(cfg);
		tracker.stopBkndMeasurePoint();
		// A foreground reader released by that stop would retry its read without a pause.
		OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long cpu = os.getProcessCpuTime();
		Thread.sleep(1000);
		// A reader spinning on its read would use close to a full core over 1 s; a waiting reader
		// stays far below the 500 ms bound.
		assertTrue(os.getProcessCpuTime() - cpu < 500_000_000L);
		// The foreground measurement must still be running after the background stop.
		assertTrue(tracker.measureInProgress());
		tracker.stopMeasurePoint();
		tracker.disconnect();
	}

	@ParameterizedTest
	@ValueSource(strings = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"})
	void backgroundPointsAreCountedAndReadWithoutBlocking(String simulator) throws Exception {
		Tracker tracker = Simulators.connected(simulator);
		BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
		tracker.addBkndMeasureDataListener(e -> events.add(e.getCount()));
		tracker.setBkndMeasureEventRate(3);
		tracker.setBkndMeasureBlocking(false);
		tracker.startBkndMeasurePoint(new MeasureCfg(10, new AverageFilter(), new NullStartTrigger(),
				new NullContinueTrigger()));
		assertTrue(tracker.bkndMeasureInProgress());
		// Without blocking, asking for more records than are buffered fails at once.
		assertThrows(NoDataAvailableException.class, () -> tracker.readBkndMeasurePointData(10000));
		assertEquals(3, events.poll(5, TimeUnit.SECONDS));
		// Reads exactly what is buffered, which is at least the 3 the event reported, so the
		// non-blocking read does not fail.
		int available = tracker.availableBkndMeasurements();
		assertTrue(available >= 3);
		assertEquals(available, tracker.readBkndMeasurePointData(available).length);
		tracker.stopBkndMeasurePoint();
		assertFalse(tracker.bkndMeasureInProgress());
		tracker.disconnect();
	}

	@ParameterizedTest
	@ValueSource(strings = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"})
	void externallyTriggeredBackgroundPointsAreRead(String simulator) throws Exception {
		Tracker tracker = Simulators.connected(simulator);
		// Blocking mode makes the read below wait for the external trigger instead of failing at
		// once.
		tracker.setBkndMeasureBlocking(true);
		tracker.startBkndMeasurePoint(new MeasureCfg(1, new NullFilter(), new NullStartTrigger(),
				new ExternalContinueTrigger()));
		// The timeout turns a trigger that never fires into a test failure rather than a hang.
		MeasurePointData[] points = assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> tracker.readBkndMeasurePointData(1));
		assertNotNull(points[0]);
		tracker.stopBkndMeasurePoint();
		tracker.disconnect();
	}

	@ParameterizedTest
	@ValueSource(strings = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"})
	void tagMeasurementsRepeatTheTagValuesInForegroundAndBackground(String simulator) throws Exception {
		Tracker tracker = Simulators.connected(simulator);
		// The tag values are read before measuring, and every record is expected to repeat them.
		Object[] values = tracker.readOneTimeData(TAGS);
		MeasureCfg cfg = new MeasureCfg(1, new NullFilter(), new NullStartTrigger(), new IntervalTrigger(0.01));
		tracker.setBkndMeasureBlocking(true);
		// Foreground and background tag measurements run at the same time from one cfg and one tag
		// list.
		tracker.startMeasure(cfg, TAGS);
		tracker.startBkndMeasure(cfg, TAGS);
		MeasureData foreground = tracker.readMeasureData(1)[0];
		MeasureData background = tracker.readBkndMeasureData(1)[0];
		assertEquals(TAGS.length, foreground.getNumDataElements());
		for (int i = 0; i < TAGS.length; i++) {
			// assertEquals compares the boxed values with equals, so each element must be the same
			// kind of object that readOneTimeData returns.
			assertEquals(values[i], foreground.getDataElement(i));
			assertEquals(values[i], background.getDataElement(i));
		}
		tracker.stopMeasure();
		tracker.stopBkndMeasure();
		assertFalse(tracker.measureInProgress() || tracker.bkndMeasureInProgress());
		tracker.disconnect();
	}

	@ParameterizedTest
	@ValueSource(strings = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"})
	void oneTimeDataReadsBackWhatWasWrittenAndRefusesUnknownTags(String simulator) throws Exception {
		Tracker tracker = Simulators.connected(simulator);
		// Boxed Doubles, to match the two DataTagDouble tags.
		tracker.writeOneTimeData(TAGS, new Object[] {612.5, 0.25});
		assertArrayEquals(new Object[] {612.5, 0.25}, tracker.readOneTimeData(TAGS));
		DataTag[] unknown = {new DataTagDouble("No.Such.Tag")};
		// One unknown tag fails the whole read with NoDataAvailableException.
		assertThrows(NoDataAvailableException.class, () -> tracker.readOneTimeData(unknown));
		tracker.disconnect();
	}
}
