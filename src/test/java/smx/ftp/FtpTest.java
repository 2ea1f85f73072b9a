/*
 * Checks that connecting where nothing listens on the loopback throws FtpIOException.
 */
package smx.ftp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FtpTest {

	@Test
	void connectWithNothingListeningThrowsFtpIOException() {
		assertThrows(FtpIOException.class, () -> new Ftp().connect("127.0.0.1", "user", ""));
	}
}
