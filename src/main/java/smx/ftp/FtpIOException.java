package smx.ftp;

/**
 * The connection failed or the server refused a request. The server's reply code is kept
 * when it is known, or -1 when it is not.
 */
public class FtpIOException extends FtpException {
	private final int errorCode;

	public FtpIOException() {
		this(-1);
	}

	public FtpIOException(int replyCode) {
		errorCode = replyCode;
	}

	/** The server's reply code (421 means it has no more sessions), or -1. */
	public int getErrorCode() {
		return errorCode;
	}
}
