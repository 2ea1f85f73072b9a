/*
 * Checks Tracker's session rules with the simulator drivers TrackerKeystoneSim and
 * TrackerVectorSim; no DeviceStandIn is started here. It covers the constructor's argument checks
 * and their messages, connect and disconnect events, and privilege queries. It also covers busy
 * and CommandComplete events in non-blocking mode, and exclusive access held by one thread.
 * Messages are compared with entries of Tracker.res rather than literal text.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TrackerSessionTest {

	@Test
	void constructorRefusesBadProtocolBadPortRangesAndUnknownNames() {
		// Protocol 2 is refused; the network tests use only 0 and 1.
		assertEquals(Tracker.res.getString("Invalid_Protocol_Type"),
				assertThrows(TrackerException.class, () -> new Tracker("TrackerKeystoneSim", 2)).getMessage());
		// 5000 to 5005 is six ports. The message must mention 10, and a leftover brace would show
		// an unfilled placeholder.
		String narrow = assertThrows(TrackerException.class,
				() -> new Tracker("TrackerKeystoneSim", 5000, 5005)).getMessage();
		assertTrue(narrow.contains("10") && !narrow.contains("{"), narrow);
		// 80 is below 1024, so the message must give both limits, 1024 and 65535, with no
		// placeholder left unfilled.
		String range = assertThrows(TrackerException.class,
				() -> new Tracker("TrackerKeystoneSim", 80, 2000)).getMessage();
		assertTrue(range.contains("1024") && range.contains("65535") && !range.contains("{"), range);
		// Neither a class nor a device: a short name is no serial number, and nothing answers FTP here.
		assertEquals(Tracker.res.getString("Invalid_Serial_Number"),
				assertThrows(TrackerException.class, () -> new Tracker("XYZ")).getMessage());
		// A dotted address is tried as a device; with nothing answering, the message quotes the
		// address.
		assertTrue(assertThrows(TrackerException.class, () -> new Tracker("127.0.0.1")).getMessage()
				.contains("\"127.0.0.1\""));
	}

	@Test
	void connectAndDisconnectFireConnectEvents() throws Exception {
		Tracker tracker = new Tracker("TrackerKeystoneSim");
		List<Boolean> events = new CopyOnWriteArrayList<>();
		tracker.addConnectListener(e -> events.add(e.connected()));
		assertFalse(tracker.connected());
		tracker.setBlocking(true);
		tracker.connect(Simulators.ADDRESS, "user", "");
		assertTrue(tracker.connected());
		assertEquals(1, tracker.connectionType());
		// A second connect is refused and fires no event, which the two-element list below
		// confirms.
		assertThrows(AlreadyConnectedException.class, () -> tracker.connect(Simulators.ADDRESS, "user", ""));
		tracker.disconnect();
		assertFalse(tracker.connected());
		// Exactly one true, then one false, in that order.
		assertEquals(List.of(true, false), events);
	}

	@Test
	void privilegesNeedAConnectionAndVersionIsParsed() throws Exception {
		Tracker tracker = new Tracker("TrackerVectorSim");
		VersionInfo version = tracker.version();
		assertEquals(List.of(6, 1, 0, 1, "Beta"), List.of(version.major(), version.minor(),
				version.revision(), version.build(), version.tagName()));
		assertThrows(NotConnectedException.class, tracker::standardPrivilege);
		tracker.setBlocking(true);
		tracker.connect(Simulators.ADDRESS, "user", "");
		assertTrue(tracker.standardPrivilege());
		assertFalse(tracker.adminPrivilege());
		assertFalse(tracker.factoryPrivilege());
	}

	@Test
	void blockingExclusiveAccessBusyEventsAndAbort() throws Exception {
		Tracker tracker = Simulators.connected("TrackerKeystoneSim");
		// Not initialized: blocking, move throws; not blocking, its error comes with CommandComplete.
		assertThrows(MotorStateException.class, () -> tracker.move(0, 1, 2, false));
		BlockingQueue<Object> events = new LinkedBlockingQueue<>();
		tracker.addBusyListener(e -> events.add(e.busy()));
		tracker.addCommandCompleteListener(e -> events.add(e.getException() == null ? "done" : e.getException()));
		tracker.setBlocking(false);
		tracker.move(0, 1, 2, false);
		// Order matters: busy true, then the MotorStateException through CommandComplete, then
		// busy false.
		assertEquals(true, events.poll(5, TimeUnit.SECONDS));
		assertInstanceOf(MotorStateException.class, events.poll(5, TimeUnit.SECONDS));
		assertEquals(false, events.poll(5, TimeUnit.SECONDS));

		// Exclusive access fires busy true and binds the interface to this thread. This thread is
		// not busy, while connected() on another thread fails with InterfaceBusyException, wrapped
		// by FutureTask in ExecutionException.
		tracker.setExclusiveAccess();
		assertEquals(true, events.poll(5, TimeUnit.SECONDS));
		assertFalse(tracker.busyForCurrentThread());
		FutureTask<Boolean> other = new FutureTask<>(tracker::connected);
		new Thread(other).start();
		assertInstanceOf(InterfaceBusyException.class, assertThrows(ExecutionException.class, other::get).getCause());
		tracker.clearExclusiveAccess();
		assertEquals(false, events.poll(5, TimeUnit.SECONDS));

		long start = System.currentTimeMillis();
		// After exclusive access is cleared, Simulators.initialize must return within 10 seconds.
		Simulators.initialize(tracker);
		assertTrue(System.currentTimeMillis() - start < 10000);
	}
}
