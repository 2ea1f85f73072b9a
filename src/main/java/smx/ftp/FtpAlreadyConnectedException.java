package smx.ftp;

/**
 * A connection is already open.
 */
public class FtpAlreadyConnectedException extends FtpException {
}
