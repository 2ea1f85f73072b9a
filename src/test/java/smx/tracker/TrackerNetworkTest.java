package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.DeviceStandIn;
import stubs.SshStandIn;

/**
 * The network driver's SSH path and network discovery against the device stand-in on 127.0.0.1.
 */
@Timeout(60)
class TrackerNetworkTest {
	private static DeviceStandIn device;
	private static SshServer ssh;

	@BeforeAll
	static void startDevice() throws Exception {
		device = DeviceStandIn.start();
		ssh = SshStandIn.start(device);
	}

	@AfterAll
	static void stopDevice() throws Exception {
		ssh.stop(true);
		device.stop();
	}

	@Test
	void connectsOverSshAndWritesAndReadsTags() throws Exception {
		DataTag[] tags = {new DataTagUnsigned16("user.u16"), new DataTagUnsigned32("user.u32"),
				new DataTagDouble("user.double")};
		Object[] values = {60000, 4000000000L, -1.25};
		for (int type = 2; type <= 4; type++) {
			device.set(tags[type - 2].getName(), type, 0);
		}
		Tracker tracker = new Tracker(Simulators.ADDRESS, 1);
		tracker.setBlocking(true);
		tracker.connect();
		assertFalse(ssh.getActiveSessions().isEmpty());
		tracker.writeOneTimeData(tags, values);
		assertArrayEquals(values, tracker.readOneTimeData(tags));
		tracker.disconnect();
	}

	@Test
	void findsTheDeviceByDiscovery() throws Exception {
		System.setProperty(FindTrackers.ADDRESS_PROPERTY, Simulators.ADDRESS);
		try {
			AvailableTracker[] found = Tracker.availableTrackers();
			assertEquals(1, found.length);
			assertEquals("12345", found[0].getSerialNum());
			assertEquals(Simulators.ADDRESS, found[0].getIpAddress());
		} finally {
			System.clearProperty(FindTrackers.ADDRESS_PROPERTY);
		}
	}
}
