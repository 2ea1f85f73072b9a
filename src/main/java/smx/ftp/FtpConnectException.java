/*
 * Empty FtpException subtype, so callers can catch it on its own.
 */
package smx.ftp;

public class FtpConnectException extends FtpException {
}
