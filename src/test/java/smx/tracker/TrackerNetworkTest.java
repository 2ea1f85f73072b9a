/*
 * Covers three parts of the network driver. The first is connecting with protocol 1 through an
 * Apache SSHD server built around the same DeviceStandIn. The second is finding the device by UDP
 * discovery. The third is loading an application class from a jar the device serves. The
 * application test compiles a TrackerApp subclass at run time with the system Java compiler, so it
 * needs a JDK, not just a JRE. It runs once per protocol and stores the jar under both file names
 * used by the two transfer paths.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import stubs.DeviceStandIn;
import stubs.SshStandIn;

/**
 * The network driver's SSH path, network discovery and applications from the device, against the
 * device stand-in on 127.0.0.1. Run under a display (xvfb-run -a).
 */
@Timeout(60)
class TrackerNetworkTest {
	private static DeviceStandIn device;
	private static SshServer ssh;

	@BeforeAll
	static void startDevice() throws Exception {
		device = DeviceStandIn.start();
		// SshStandIn is given the device, so it can only start once the device exists.
		ssh = SshStandIn.start(device);
	}

	@AfterAll
	static void stopDevice() throws Exception {
		ssh.stop(true);
		device.stop();
	}

	@Test
	void connectsOverSshAndWritesAndReadsATag() throws Exception {
		DataTag[] tags = {new DataTagDouble("user.double")};
		Object[] values = {-1.25};
		device.set("user.double", 4, 0);
		// The active-session check below is what shows that protocol 1 went through the SSH
		// server.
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
		// The property is set for the whole JVM, so it is cleared in finally and later tests do
		// not inherit it.
		System.setProperty(FindTrackers.ADDRESS_PROPERTY, Simulators.ADDRESS);
		try {
			AvailableTracker[] found = Tracker.availableTrackers();
			assertEquals(1, found.length);
			// The discovery reply carries the device's system.serial_num.value and its listening
			// address, 127.0.0.1.
			assertEquals("12345", found[0].getSerialNum());
			assertEquals(Simulators.ADDRESS, found[0].getIpAddress());
		} finally {
			System.clearProperty(FindTrackers.ADDRESS_PROPERTY);
		}
	}

	/** The jar comes by FTP (protocol 0) or by an SFTP read (protocol 1), and its class only from it. */
	@ParameterizedTest
	@ValueSource(ints = {0, 1})
	void startsAndStopsAnApplicationFromAJarOnTheDevice(int protocol, @TempDir Path dir) throws Exception {
		Path source = Files.writeString(dir.resolve("JarApp.java"), "package jarapp; public class JarApp extends"
				+ " smx.tracker.TrackerApp { public JarApp(String p, smx.tracker.Tracker t, javax.swing.JFrame f)"
				+ " { super(p, t, f); } }");
		// The main classes' location is taken from TrackerApp's code source, so the generated
		// source compiles against the classes under test.
		String classes = Path.of(TrackerApp.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		// run returns 0 on success; the nulls use the standard input, output and error streams.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", dir.toString(),
				source.toString()));
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		// The jar has only the class entry and no manifest. Closing the JarOutputStream writes the
		// central directory, so it must be closed before toByteArray.
		try (JarOutputStream out = new JarOutputStream(jar)) {
			out.putNextEntry(new JarEntry("jarapp/JarApp.class"));
			out.write(Files.readAllBytes(dir.resolve("jarapp/JarApp.class")));
		}
		// Stored under both names so that either transfer path finds it: the bare name for FTP,
		// the absolute path for the SFTP read.
		device.files.put("JarApp.jar", jar.toByteArray());
		device.files.put("/data/cypher/bin/java_apps/JarApp.jar", jar.toByteArray());
		device.files.put("\\signatur\\capability.dat", "[APPS]\r\nJarApp, jarapp.JarApp, \"JarApp.jar\"\r\n".getBytes());
		// From firmware 2.9.0.0 on the driver downloads jars over SSH; from 2.0 on it reads the
		// battery alarm tags when it connects.
		device.set("system.version.mcu_firmware.num.value", 3, 0 == protocol ? 16909056 : 34144256);
		// Registered at 0 so the connect-time battery reads find them; an unknown tag would make
		// the device refuse the values file.
		for (String alarm : new String[] {"1.alarm1", "1.alarm2", "2.alarm1", "2.alarm2"}) {
			device.set("system.power.battery" + alarm + ".value", 3, 0);
		}
		Tracker tracker = new Tracker(Simulators.ADDRESS, protocol);
		tracker.setBlocking(true);
		tracker.connect();
		tracker.startApplicationFrame("JarApp", "");
		// The list holds JarApp while it runs and goes back to null once it is stopped.
		assertArrayEquals(new String[] {"JarApp"}, tracker.startedApplications());
		tracker.stopApplication("JarApp");
		assertNull(tracker.startedApplications());
		tracker.disconnect();
	}
}
