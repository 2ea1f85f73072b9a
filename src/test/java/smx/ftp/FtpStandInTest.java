/*
 * Exercises the FTP and SFTP clients end to end. Each test starts its own server on the loopback
 * ports, drives a connect, a transfer and a disconnect, and checks the numeric replies the client
 * returns: 230 for login, 150 for transfer start and 226 for transfer done. Servers are stopped in
 * finally blocks so that a failing assertion does not leave the port bound for the next test.
 */
package smx.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.Test;

import stubs.DeviceStandIn;
import stubs.SshStandIn;

/**
 * The FTP and SFTP clients alone against the device stand-in on 127.0.0.1:21 and 22.
 */
class FtpStandInTest {

	@Test
	void uploadsAndReadsBackAFile() throws Exception {
		DeviceStandIn device = DeviceStandIn.start();
		try {
			Ftp ftp = new Ftp();
			assertEquals(230, ftp.connect("127.0.0.1", "user", ""));
			// The device uses backslash paths, and the 150 reply is expected before any line is
			// written.
			assertEquals(150, ftp.sendStart("\\data\\note.txt"));
			ftp.sendLine("first");
			ftp.sendLine("second");
			assertEquals(226, ftp.sendEnd());
			assertEquals(150, ftp.receiveStart("\\data\\note.txt"));
			assertEquals("first", ftp.receiveLine());
			assertEquals("second", ftp.receiveLine());
			// null marks the end of the file data, after the last line that was written.
			assertNull(ftp.receiveLine());
			// The 226 is expected only after the end of the data has been read.
			assertEquals(226, ftp.receiveEnd());
			ftp.disconnect();
		} finally {
			device.stop();
		}
	}

	@Test
	void aTransferTheServerRefusesReturnsItsReplyAtOnce() throws Exception {
		// Backlog 1 on the loopback address is enough, because only the one client under test
		// connects.
		try (ServerSocket server = new ServerSocket(21, 1, InetAddress.getLoopbackAddress())) {
			// A device that refuses retr and never connects back.
			Thread device = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					OutputStream out = s.getOutputStream();
					out.write("210 ready\r\n".getBytes());
					// One scripted reply for each command the client sends, in order: login, port,
					// the refused retr, the later noop, and the disconnect.
					for (String reply : new String[] {"230 logged in", "200 port", "550 no file", "200 ok", "221 bye"}) {
						in.readLine();
						out.write((reply + "\r\n").getBytes());
					}
				} catch (IOException e) {
					// the client closed
				}
			});
			device.start();
			Ftp ftp = new Ftp();
			assertEquals(230, ftp.connect("127.0.0.1", "user", ""));
			// The preemptive timeout fails the test, instead of letting it hang, if receiveStart
			// waits for a data connection that this server never opens.
			assertEquals(550, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ftp.receiveStart("\\no\\file")));
			// The refusal was this command's reply, so the next command reads its own.
			assertEquals(200, ftp.command("noop", 1000));
			ftp.disconnect();
		}
	}

	@Test
	void sftpValuesGoInTheByteOrderSetForTheData() throws Exception {
		DeviceStandIn device = DeviceStandIn.start();
		SshServer ssh = SshStandIn.start(device);
		try {
			// true selects little-endian data, as the expected buffer below shows.
			Sftp sftp = new Sftp(true);
			assertEquals(230, sftp.connect("127.0.0.1", "user", ""));
			assertEquals(150, sftp.sendStart("\\data\\values.dat"));
			sftp.sendUnsignedShort(0x1234);
			sftp.sendUnsignedInt(0x89ABCDEFL);
			sftp.sendDouble(1.5);
			assertEquals(226, sftp.sendEnd());
			// Each value in its 8-byte slot, little-endian.
			ByteBuffer expected = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
			// Offsets 0, 8 and 16 put each value in its own 8-byte slot. 0x89ABCDEF has its high
			// bit set, so it is negative as a Java int, yet it must read back as the unsigned long
			// 0x89ABCDEFL.
			expected.putShort(0, (short) 0x1234).putInt(8, 0x89ABCDEF).putDouble(16, 1.5);
			assertArrayEquals(expected.array(), device.files.get("\\data\\values.dat"));
			assertEquals(150, sftp.receiveStart("\\data\\values.dat"));
			assertEquals(0x1234, sftp.receiveUnsignedShort());
			assertEquals(0x89ABCDEFL, sftp.receiveUnsignedInt());
			assertEquals(1.5, sftp.receiveDouble());
			sftp.disconnect();
		} finally {
			ssh.stop(true);
			device.stop();
		}
	}

	@Test
	void anSshDeviceWhoseHostKeyChangedIsRefused() throws Exception {
		DeviceStandIn device = DeviceStandIn.start();
		SshServer ssh = SshStandIn.start(device);
		Path key = Path.of("target", "standin-hostkey");
		byte[] deviceKey = null;
		try {
			// The first connect records the device's key.
			Sftp sftp = new Sftp(false);
			assertEquals(230, sftp.connect("127.0.0.1", "user", ""));
			sftp.disconnect();
			ssh.stop(true);
			deviceKey = Files.readAllBytes(key);
			Files.delete(key);
			ssh = SshStandIn.start(device);
			// A brand-new Sftp is still refused, so the recorded key outlives the client object
			// that recorded it.
			assertThrows(FtpIOException.class, () -> new Sftp(false).connect("127.0.0.1", "user", ""));
		} finally {
			ssh.stop(true);
			device.stop();
			// The key is restored only if it was read; if the test failed before that point, the
			// file was never touched.
			if (null != deviceKey)
				Files.write(key, deviceKey);
		}
	}
}
