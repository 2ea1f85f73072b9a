/*
 * Empty FtpException subtype that callers can catch apart from others.
 */
package smx.ftp;

public class FtpConnectTimeoutException extends FtpException {
}
