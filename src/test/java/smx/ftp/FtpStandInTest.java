package smx.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import stubs.DeviceStandIn;

/**
 * The FTP client alone against the device stand-in on 127.0.0.1:21.
 */
class FtpStandInTest {

	@Test
	void uploadsAndReadsBackAFile() throws Exception {
		DeviceStandIn device = DeviceStandIn.start();
		try {
			Ftp ftp = new Ftp();
			assertEquals(230, ftp.connect("127.0.0.1", "user", ""));
			assertEquals(150, ftp.sendStart("\\data\\note.txt"));
			ftp.sendLine("first");
			ftp.sendLine("second");
			assertEquals(226, ftp.sendEnd());
			assertEquals(150, ftp.receiveStart("\\data\\note.txt"));
			assertEquals("first", ftp.receiveLine());
			assertEquals("second", ftp.receiveLine());
			assertNull(ftp.receiveLine());
			assertEquals(226, ftp.receiveEnd());
			ftp.disconnect();
		} finally {
			device.stop();
		}
	}

	@Test
	void aTransferTheServerRefusesReturnsItsReplyAtOnce() throws Exception {
		try (ServerSocket server = new ServerSocket(21, 1, InetAddress.getLoopbackAddress())) {
			// A device that refuses retr and never connects back.
			Thread device = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					OutputStream out = s.getOutputStream();
					out.write("210 ready\r\n".getBytes());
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
			assertEquals(550, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ftp.receiveStart("\\no\\file")));
			// The refusal was this command's reply, so the next command reads its own.
			assertEquals(200, ftp.command("noop", 1000));
			ftp.disconnect();
		}
	}
}
