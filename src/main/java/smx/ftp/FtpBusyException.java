package smx.ftp;

/**
 * Another transfer is in progress.
 */
public class FtpBusyException extends FtpException {
}
