package smx.ftp;

import static org.junit.jupiter.api.Assertions.*;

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
}
