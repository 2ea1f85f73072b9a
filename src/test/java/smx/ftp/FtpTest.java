package smx.ftp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FtpTest {

	@Test
	void connectWithNothingListeningThrowsFtpIOExceptionWithoutReplyCode() {
		FtpIOException e = assertThrows(FtpIOException.class,
				() -> new Ftp().connect("127.0.0.1", "user", ""));
		assertNotEquals(421, e.getErrorCode());
		assertEquals("", e.getText());
	}
}
