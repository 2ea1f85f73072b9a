package smx.ftp;

/**
 * The server gave no reply in time.
 */
public class FtpNoResponseException extends FtpException {
}
