package smx.ftp;

/**
 * The server's reply could not be read.
 */
public class FtpProtocolException extends FtpException {
}
