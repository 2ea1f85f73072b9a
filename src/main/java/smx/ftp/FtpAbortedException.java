package smx.ftp;

/**
 * The transfer was aborted.
 */
public class FtpAbortedException extends FtpException {
}
