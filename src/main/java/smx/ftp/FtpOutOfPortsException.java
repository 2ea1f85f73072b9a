/*
 * Empty FtpException subtype with no fields or methods of its own.
 */
package smx.ftp;

public class FtpOutOfPortsException extends FtpException {
}
