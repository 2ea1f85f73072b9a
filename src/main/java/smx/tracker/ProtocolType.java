/*
 * Integer codes that select FTP or SFTP as the file transfer protocol.
 */
package smx.tracker;

public class ProtocolType {
    public static final int PROTOCOL_FTP = 0;
    public static final int PROTOCOL_SFTP = 1;
}
