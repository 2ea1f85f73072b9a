package smx.ftp;

/**
 * No connection is open.
 */
public class FtpNotConnectedException extends FtpException {
}
