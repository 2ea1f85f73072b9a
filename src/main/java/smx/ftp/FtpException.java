package smx.ftp;

/**
 * The root of every failure of the Ftp and Sftp clients. It is checked, and it is not an
 * IOException, so callers that catch IOException first still see it.
 */
public class FtpException extends Exception {
	private final String text;

	public FtpException() {
		this("");
	}

	public FtpException(String text) {
		super(text);
		this.text = (text == null) ? "" : text;
	}

	/** The text given when the exception was made, or "" when none was. */
	public String getText() {
		return text;
	}
}
