package smx.ftp;

/**
 * The data connection could not be opened or failed.
 */
public class FtpDataSocketException extends FtpException {
}
