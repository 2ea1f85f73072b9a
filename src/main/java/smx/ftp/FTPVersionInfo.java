package smx.ftp;

/**
 * This class provides the details of the current version.
 *
 */
public class FTPVersionInfo {
  /**
   * Parts of this library's version: 2.2.0, build 1, with suffix "V".
   */
  public static final int MAJOR_VERSION_NUMBER = 2;
  public static final int MINOR_VERSION_NUMBER = 2;
  public static final int MINOR_MINOR_VERSION_NUMBER = 0;
  public static final int BUILD_VERSION_NUMBER = 1;
  public static final String SPECIAL_VERSION_STRING = "V";
}
