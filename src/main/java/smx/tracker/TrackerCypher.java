package smx.tracker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.security.SecureClassLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import smx.ftp.CypherFtp;
import smx.ftp.CypherSftp;
import smx.ftp.Ftp;
import smx.ftp.FtpAbortedException;
import smx.ftp.FtpAlreadyConnectedException;
import smx.ftp.FtpBusyException;
import smx.ftp.FtpDataSocketException;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.ftp.FtpNotConnectedException;
import smx.ftp.FtpOutOfPortsException;
import smx.utility.PortUtility;
import smx.utility.TrkDatagramSocket;
import smx.utility.TrkServerSocket;
import smx.utility.UtilityOutOfPortsException;

/**
 A concrete implementation of the {@link smx.tracker.TrackerInterface Tracker}
 interface for the Cypher Distomat.  The communication between the Distomat and
 the Tracker application is the FTP over TCP/IP protocol.  This class should
 handle all the details of communication between these two programs.
 A Java exception is thrown when the Distomat returns an error code.  In fact,
 in order to maintain a centralized exception class structure, an error code
 returned by the Distomat is converted to an instance of a subclass of
 {@link TrackerException TrackerException}.  The conversion is done by a
 private method <code>exceptionFromResponse</code>.

 @see         TrackerInterface
*/
public class TrackerCypher implements TrackerInterface
{
    public static class ADMState
    {
        public static final int FINE = 0;
        public static final int COARSE = 1;
        public static final int FORCED_FINE = 2;
        public static final int FORCED_COARSE = 3;
        public static final int ERROR = 4;
    }

    public static class TrackingMode
    {
        public static final int ON = 0;
        public static final int OFF = 1;
    }

    public static class ProbePairingState
    {
        public static final int ON = 1;
        public static final int OFF = 0;
    }

    public static class WirelessState
    {
        public static final int ON = 1;
        public static final int OFF = 0;
    }

    public static class LaserState
    {
        public static final int ON = 1;
        public static final int OFF = 0;
    }

    public static class ProbeType
    {
        public static final int PROBE_TYPE_NONE = 0;
        public static final int SIX_PROBE_1_0 = 1;
        public static final int SIX_PROBE_2_0 = 2;
    }

    public static class FBSightMode
    {
        public static final int FRONTSIGHT = 0;
        public static final int BACKSIGHT = 1;

    }

    public static class TypeOfTarget
    {
        public static final int SMR_3_2 = 0;
        public static final int MIRROR = 1;
        public static final int SMR_1_2 = 2;
        public static final int SMR_7_8 = 3;
        public static final int SMR_USER = 4;
        public static final int SMR_3_2_WINDOWED = 5;
        public static final int SMR_7_8_WINDOWED = 6;
    }

    public static class DistanceMeasureMode
    {
        public static final int USER_SPECIFIED = 0;
        public static final int IFM_ONLY = 1;
        public static final int IFM_SET_BY_ADM = 2;
        public static final int ADM_ONLY = 3;
    }

    public static class TargetState
    {
        public static final int NO_TARGET = 0;
        public static final int MARGINAL_TARGET = 1;
        public static final int TARGET_PRESENT = 2;
    }


    // controller diagnostic code -> Diagnostic type
    private static final int[] diagMap =
    {0, 8, 8, 8, 8, 8, 1, 4, 5, 8, 8, 3, 6, 8};
    // controller event code -> Change type
    private static final int[] changeMap =
    {0, 2, 1, 4, 3};
    // controller status code -> Status type
    private static final int[] statusMap =
    {0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 19, 20, 0, 22, 23, 24};

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////// CONSTANTS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Selects the binary layout used in writeDataElement; 0 is the padded 8-byte layout.
     */
    private static int protocolType = 0;

    private static final int FILE_XFER_BUFFER_SIZE = 1200;
    private static final int TRACKER_SAMPLES_PER_SECOND = 1024;
    private static final int TRACKER_COMMAND_MIN_TIME_OUT = 15000;
    private static final double MAX_AIR_PRESSURE_VALUE = 900.0;
    private static final double MIN_AIR_PRESSURE_VALUE = 225.0;
    private static final double MAX_AIR_TEMP_VALUE = 60.0;
    private static final double MIN_AIR_TEMP_VALUE = -20.0;
    private static final double MAX_HUMIDITY_VALUE = 100.0;
    private static final double MIN_HUMIDITY_VALUE = 0.0;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////// VARIABLE DEFINITIONS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // FTP client for this Cypher.
    //some device components
    /** The FTP connection to the server. */
    private Ftp ftpClient = null;
    // maintain a list of running apps. each entry in this list will be of type AppRec
    /**
     * Records for every known application and CompIT sub-application, in the order read.
     */
    private LinkedList maintainApp = null;
    private String fileDirectory = "";

    // data members for measuring
    // General measure
    // These fields store the information needed during measurements.
    private int[] measureTypeList = null;
    private boolean generalMeasureFlag = false;
    private boolean readInProgress = false;
    private Filter measureFilter = null;

    // data members for background measuring
    // Background measure
    private int[] bkndMeasureTypeList = null;
    private boolean bkndReadInProgress = false;
    private boolean bkndGeneralMeasureFlag = false;
    // filter we used in setting background
    // reading stuff -- we need this
    // to parse results correctly
    private Filter bkndMeasureFilter = null;

    // data members for the factory flavors of background measuring
    // Factory background (snoop level) measure
    private int[] factoryBkndMeasureTypeList = null;
    private boolean factoryBkndReadInProgress = false;
    private boolean factoryBkndGeneralMeasureFlag = false;
    private Filter factoryBkndMeasureFilter = null;

    /**
     * Read by abort() to decide whether there is an FTP transfer to cancel.
     */
    private boolean cmdInProgress = false;

    private DatagramSocket dgSocket = null;
    private DatagramSocket bkndDgSocket = null;
    private DatagramSocket asyncSocket = null;
    private DatagramSocket factoryBkndDgSocket = null;

    private DatagramPacket packet = null;
    private DatagramPacket bkndPacket = null;
    private DatagramPacket asyncPacket = null;
    private DatagramPacket factoryBkndPacket = null;

    private ServerSocket asyncTcpSocket = null;
    private Socket asyncTcpClientSocket = null;

    private final int DATAGRAM_SOCKET_TIMEOUT = 5000;
    private byte[] buf = null;
    private byte[] bkndBuf = null;
    private byte[] asyncBuf = null;
    private byte[] factoryBkndBuf = null;
    private BufferedReader asyncInput = null;

    private boolean asyncReadInProgress = false;
    private boolean asyncReadInterrupted = false;
    private int accessLevel = ACCESS_STANDARD;
    // use TCP protocol for async reading?
    private boolean isAsyncTcp = false;

    private static final int NUM_TRIES_TCP_SERVER = 100;
    // number of times we can try to start
    // a server, before giving up
    private int numTriesTcpServerLeft = NUM_TRIES_TCP_SERVER;
    private static final int TCP_SERVER_PORT = 55555;
    private static final int UNSIGNED8 = 1;
    private static final int UNSIGNED16 = 2;
    private static final int UNSIGNED32 = 3;
    private static final int DOUBLE = 4;

    private static final int ACCESS_STANDARD = 0;
    private static final int ACCESS_ADMIN = 1;
    private static final int ACCESS_FACTORY = 2;

    private static final int JAR_FROM_TRACKER = 0;
    private static final int JAR_FROM_LOCAL = 1;

    /**
     * The initial six entries match the layout without 6DoF. createMeasurePointTags replaces the
     * array.
     */
    private DataTag[] pointMeasurementTags = new DataTag[6];

    private boolean measureInProgress = false;

    // is background measurement in progress?
    private boolean bkndMeasureInProgress = false;
    // is factory background measurement in progress?
    private boolean factoryBkndMeasureInProgress = false;

    // The following fields are used to cache old measure configurations
    private MeasureCfg oldmeasureCfg = null;

    private DataTag[] oldmeasureTags = null;

    private int[] oldmeasureTypeList = null;

    private MeasureCfg oldbkndMeasureCfg = null;

    private DataTag[] oldbkndMeasureTags = null;

    private int[] oldbkndMeasureTypeList = null;

    private MeasureCfg oldfactoryBkndMeasureCfg = null;

    private DataTag[] oldfactoryBkndMeasureTags = null;

    private int[] oldfactoryBkndMeasureTypeList = null;

    /**
     * Four bytes packed into the low 32 bits, decoded by convertToVersionNumber.
     */
    private long MCUVersionNumber = 0;

    private JarClassLoader jarClassLoader = null;

    private Map jarCache = Collections.synchronizedMap(new HashMap(500));

    private boolean factoryConnect = false;

    private boolean factoryDisconnect = false;

    /**
     * The upper bound for external temperature sensor indexes, which run from 1.
     */
    private int NUM_EXT_TEMP_SENSORS = 4;

    ArrayList tmpDownloadedJarsPath = new ArrayList(10);
    Random generator = new Random();

    /**
     * Name of the CompIT sub-application last chosen by startApplication; empty until then.
     */
    private String subCompApp = "";

    private static int EXTENDED_THERMAL_TIME = 2700;
    private static int LONG_THERMAL_TIME = 1200;
    private static int QUICK_THERMAL_TIME = 300;
    private static int DONE_THERMAL_TIME = 0;

    public static class StatusBits
    {
        public static final int DATA_ERROR = 0x01;
        public static final int DATA_INACCURATE = 0x02;
        public static final int DATA_HARDWARE_ERROR = 0x04;
        public static final int DATA_HARDWARE_INACCURATE = 0x08;
        public static final int DATA_NOT_COMPENSATED = 0x10;
        public static final int DATA_NOT_INITIALIZED = 0x20;
        public static final int DATA_MANUAL = 0x40;
        public static final int DATA_DISABLED = 0x80;
        public static final int DATA_DEFAULT = 0x100;
        public static final int DATA_SUPPORTING_DATA_INACCURATE = 0x200;
        public static final int DATA_SUPPORTING_DATA_ERROR = 0x400;
        public static final int DATA_SIXDOF_NOT_CONNECTED = 0x800;
        public static final int DATA_SIXDOF_ERROR = 0x8000;
    }

    public static class InputSelect
    {
        public static final int NO_SELECTION = 0;
        public static final int HARDWARE_INPUT = 1;
        public static final int MANUAL_INPUT = 2;
    }

    public static class AlarmSelect
    {
        public static final int NONE = 0;
        public static final int DEVIATION = 1;
        public static final int HIGH = 2;
        public static final int LOW = 3;
    }

    public static class PointBeamState
    {
        public static final int OFF = 0;
        public static final int ON = 2;
        public static final int ERROR = 4;
    }

    public static class ControlState
    {
        public static final int OFF = 0;
        public static final int ON_UNLOCKED = 1;
        public static final int ON_LOCKED = 2;
        public static final int MANUAL = 3;
        public static final int ERROR = 4;
    }

    public static class InternalTemperatureStability
    {
        public static final int NOT_STABLE = 0;
        public static final int STABLE = 1;
        public static final int CANNOT_DETERMINE_STABILITY = 2;
    }

    public static class MotorState
    {
        public static final int OFF = 0;
        public static final int ON = 1;
        public static final int FULL_MANUAL_CONTROL = 2;
        public static final int TORQUE_MANUAL_CONTROL = 3;
        public static final int FAILED = 4;
        public static final int NEVER_INITIALIZED = 5;
        public static final int FULL_MANUAL_FAILED = 6;
        public static final int FULL_MANUAL_NEVER_INITIALIZED = 7;
        public static final int INITIALIZING = 8;
    }

    public static class TempSensorType
    {
        public static final int NONE = 0;
        public static final int AIR = 1;
        public static final int MATERIAL = 2;
    }

    public static class TrackerOrientation
    {
        public static final int Z_UP = 0;
        public static final int Z_DOWN = 1;
        public static final int Y_UP = 2;
        public static final int Y_DOWN = 3;
        public static final int X_DOWN = 4;
        public static final int X_UP = 5;
    }

    public static class ADM_ALIGNMENT
    {
        public static final int PEAK = 0;
        public static final int COLINEAR = 1;
    }

    public static class TRACKER_TYPE
    {
        public static final int VANTAGES = 2;
    }

    public static class SMART_WARMUP_STATE
    {
        public static final int DEFAULT = 0;
        public static final int IN_PROGRESS = 1;
        public static final int DONE = 2;
        public static final int TERMINATE = 3;
        public static final int ERROR = 4;
    }

    public static class AlarmOutput
    {
        public static final int OFF = 0;
        public static final int ON = 1;

    }

    public static class AzPostThermalCompState
    {
        public static final int OFF = 0;
        public static final int ON = 1;

    }

    public static class AutoGainAdjustState
    {
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;

    }

    public static class PayloadThermalCompState
    {
        public static final int OFF = 0;
        public static final int ON = 1;

    }

    public static class SmartWarmUpState
    {
        public static final int OFF = 0;
        public static final int ON = 1;

    }

    public static class OnTrackerTargetThermalCompState
    {
        public static final int OFF = 0;
        public static final int ON = 1;

    }

    public static class ADMAutoAdjustState
    {
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }

    public static class ADMVelocityCompState
    {
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }

    public static class EncoderImproveState
    {
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }

    public static class ApplicationExitCode
    {
        public static final int CLOSED = 0;
        public static final int CANCELLED = 1;
        public static final int RUNNING = 2;
        public static final int NEVER_RUN = 3;
        public static final int UNSUPPORTED = 4;
    }

    public static class ApplicationResultCode
    {
        public static final int PASS = 0;
        public static final int FAIL = 1;
        public static final int RECOMMANDATION = 2;
    }

    public static class TrackerCapabilities
    {
        public static final int WIRELESS = 0x01;
        public static final int VIDEO = 0x04;
        public static final int GESTURES = 0x08;
        public static final int SIX_DOF = 0x20;
        public static final int SHORT_WARMUP = 0x100;
    }

    public static class BatteryStateInformation
    {
        public static final int OVER_CHARGED_ALARM = 0x8000;
        public static final int TERMINATE_CHARGE_ALARM = 0x4000;
        public static final int OVER_TEMP_ALARM = 0x1000;
        public static final int TERMINATE_DISCHARGE_ALARM = 0x800;
        public static final int REMAINING_CAPACITY_ALARM = 0x200;
        public static final int REMAINING_TIME_ALARM = 0x100;
        public static final int INITIALIZED = 0x80;
        public static final int DISCHARGING = 0x40;
        public static final int FULLY_CHARGED = 0x20;
        public static final int FULLY_DISCHARGED = 0x10;
    }

    public static class PowerButtonState
    {
        public static final int ON = 2;
        public static final int OFF = 1;
    }

    public static class SixDofProbeAdapterState
    {
        public static final int CONNECTED = 1;
        public static final int NOT_CONNECTED = 0;
    }

    public static class SmartProbeState
    {
        public static final int CONNECTED = 1;
        public static final int NOT_CONNECTED = 0;
    }

    //whether the tracker supports SixDOF
    /**
     * When this is false, probeAdapterConnected returns false without querying, and every
     * adapter-dependent call fails.
     */
    boolean sixDofCapableTrk = false;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////// CONSTRUCTORS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public TrackerCypher()
    {
        this(0);
    }

    protected TrackerCypher(int protocol)
    {
        protocolType = protocol;
        pointMeasurementTags[0] = new DataTagDouble("target.corrected.azimuth.value");
        pointMeasurementTags[1] = new DataTagUnsigned16("target.corrected.azimuth.status");
        pointMeasurementTags[2] = new DataTagDouble("target.corrected.zenith.value");
        pointMeasurementTags[3] = new DataTagUnsigned16("target.corrected.zenith.status");
        pointMeasurementTags[4] = new DataTagDouble("target.corrected.distance.value");
        pointMeasurementTags[5] = new DataTagUnsigned16("target.corrected.distance.status");
    }

    // Loads application classes and resources from jar files fetched from the tracker or a local directory
    private class JarClassLoader extends SecureClassLoader
    {
        public JarClassLoader()
        {
            super();
        }

        private void downLoadJarFiles(AppRec tmpAppRec, boolean parReadFromLocal) throws ClassNotFoundException, TrackerException,

        FtpException
        {
            JarFile tmpJarFileToUse = null;
            String[] tmpJarNamesToUse = null;

            if (parReadFromLocal)
            {
                tmpJarNamesToUse = (String[]) tmpAppRec.jarFileName[JAR_FROM_LOCAL];
            }
            else
            {
                tmpJarNamesToUse = (String[]) tmpAppRec.jarFileName[JAR_FROM_TRACKER];
                setIpAddress();
            }

            if (tmpJarNamesToUse == null)
            {
                System.err.println("tmpjarnames == null");
                throw new ClassNotFoundException(Tracker.res.getString("Cannot_Find_App_In_Firmware_Or_Local"));
            }

            int length = tmpJarNamesToUse.length;
            ArrayList tmpJarFileObjects = new ArrayList(10);
            ArrayList tmpJarFilesLoaded = new ArrayList(10);

            // Downloading all the jar files needed
            for (int i = 0; i < length; i++)
            {
                tmpJarFileToUse = (JarFile) jarCache.get(tmpJarNamesToUse[i]);

                if (tmpJarFileToUse == null)
                {
                    URL tmpJarURL = null;

                    JarURLConnection tmpJarConn = null;

                    try
                    {
                        if (parReadFromLocal)
                        {
                            String tmpURL = "jar:" + new File(fileDirectory + tmpJarNamesToUse[i]).toURI() + "!/";
                            tmpJarURL = new URL(tmpURL);
                            logLine("Download jar: " + tmpURL);
                        }
                        else
                        {
                            String tmpJarFileName = System.getProperty("java.io.tmpdir");
                            tmpJarFileName = tmpJarFileName + File.separator + generateJarName();
                            logLine("Download jar: " + tmpJarFileName);

                            if (protocolType == 0)
                                readFile(tmpJarFileName, tmpJarNamesToUse[i]);
                            else if (protocolType == 1)
                                sftpDownloadJarFile(tmpJarNamesToUse[i], tmpJarFileName);
                            tmpJarURL = new URL("jar", "", -1, new File(tmpJarFileName).toURI() + "!/");
                            tmpDownloadedJarsPath.add(tmpJarFileName);
                        }

                        tmpJarConn = (JarURLConnection) tmpJarURL.openConnection();
                        tmpJarConn.setUseCaches(false);
                        tmpJarConn.connect();
                        tmpJarFileToUse = tmpJarConn.getJarFile();
                        tmpJarFilesLoaded.add(tmpJarNamesToUse[i]);
                        tmpJarFileObjects.add(tmpJarFileToUse);
                    }
                    catch (Exception e)
                    {
                        System.err.println("jar downloading error for jar name : " + tmpJarNamesToUse[i] +
                                           " exception = " + e.toString() + " msg = " + e.getMessage());
                        Tracker.formmater.applyPattern(Tracker.res.getString("Error_Downloading_Jar"));
                        throw new ClassNotFoundException(Tracker.formmater.format(new Object[]
                        {
                            tmpJarNamesToUse[i]
                        }));
                    }
                }
            }

            jarNamesToUse = tmpJarNamesToUse;

            /// commit the jar files successfully loaded to the cache
            for (int i = 0; i < tmpJarFilesLoaded.size(); i++)
            {
                jarCache.put(tmpJarFilesLoaded.get(i), tmpJarFileObjects.get(i));
            }

            int y = 0;
            for (Iterator iter = jarCache.values().iterator(); iter.hasNext(); iter.next())
            {
                y++;
            }

        }

        private void sftpDownloadJarFile(String appName, String destPath) throws TrackerException, FtpException
        {
            readyForCommand();
            String fileName = appName.substring(appName.lastIndexOf("/") + 1);
            String cypherBinFileArea = "/data/cypher/bin/java_apps/";
            String source = cypherBinFileArea + fileName;
            String sourceDest = source + ("," + destPath);
            checkCommunicationAndDoSendCommandOnly(ftpClient, sourceDest, DOWNLOAD_JAR);
        }

        public void setAppName(String parAppName) throws ClassNotFoundException, TrackerException, FtpException
        {
            AppRec tmpAppRec = findAppInfo(parAppName);

            if (tmpAppRec == null)
            {
                throw new ClassNotFoundException(parAppName);
            }

            boolean tmpFirstTryLocal = tmpAppRec.readFromLocal;

            try
            {
                downLoadJarFiles(tmpAppRec, tmpFirstTryLocal);
            }
            catch (ClassNotFoundException cexml)
            {
                downLoadJarFiles(tmpAppRec, !tmpFirstTryLocal);
            }
        } //end of setappname

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /////// FIND AND LOAD THE CLASS / RESOURCE
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        public URL getResource(String parResourceName)
        {
            try
            {
                JarFile tmpJarFile = null;
                String[] tmpJarNames = jarNamesToUse;

                int i = 0;
                int length = tmpJarNames.length;

                for (i = 0; i < length; i++)
                {
                    tmpJarFile = (JarFile) jarCache.get(tmpJarNames[i]);

                    if (tmpJarFile != null)
                    {
                        InputStream tmpInputStream = tmpJarFile.getInputStream(new ZipEntry(parResourceName));

                        if (tmpInputStream != null)
                        {
                            String jarPath = tmpJarFile.getName();
                            //create an uri appropriate for the jar file name
                            String jarUri = Paths.get(jarPath).toUri().toString();

                            String URLTxt = "jar:" + jarUri + "!/" + parResourceName;

                            URL result = new URI(URLTxt).toURL();

                            return (result);
                        }
                    }
                } /// for

                return (null);
            }
            catch (Exception e)
            {
                System.err.println("ex = " + e.getMessage() + "\ntostr = " + e.toString());
            }

            return (null);

        }

        public InputStream getResourceAsStream(String parResourceName)
        {
            try
            {
                JarFile tmpJarFile = null;
                InputStream tmpIS = null;

                for (Iterator iter = jarCache.values().iterator(); iter.hasNext(); )
                {
                    tmpJarFile = (JarFile) iter.next();

                    tmpIS = tmpJarFile.getInputStream(new ZipEntry(parResourceName));

                    if (tmpIS != null)
                    {
                        return (tmpIS);
                    }
                }
            }
            catch (IOException ioe)
            {
                System.err.println("ex = " + ioe.getMessage() + "\nnew getResource failed bcoz of Exception : " +
                                   ioe.toString());
            }

            return (null);
        }

        public Class findClass(String parClassName) throws ClassNotFoundException
        {
            //perform generic searching to find out whether the class can be found in one of the jar files
            JarFile tmpJarFileToUse = null;
            byte[] tmpClassData; //the bytes of the class
            Class rtnClass = null;

            try
            {
                //convert class name to full class path property
                String tmpClsName = parClassName.replace('.', '/') + ".class";

                //find out the class bytes in one of the jars
                InputStream classInputStream = null;

                for (Iterator iter = jarCache.values().iterator(); iter.hasNext(); )
                {
                    tmpJarFileToUse = (JarFile) iter.next();
                    classInputStream = tmpJarFileToUse.getInputStream(new ZipEntry(tmpClsName));

                    if (classInputStream != null)
                    {
                        break;
                    }
                }

                // the class is in none of the jars
                if (classInputStream == null)
                {
                    Tracker.formmater.applyPattern(Tracker.res.getString("No_Class_Found"));
                    throw new ClassNotFoundException(Tracker.formmater.format(new Object[]
                    {
                        parClassName
                    }));
                }

                tmpClassData = loadClassData(classInputStream);

                rtnClass = defineClass(parClassName, tmpClassData, 0, tmpClassData.length);

                if (rtnClass == null)
                {
                    Tracker.formmater.applyPattern(Tracker.res.getString("Error_Defining_Class"));
                    throw new ClassNotFoundException(Tracker.formmater.format(new Object[]
                    {
                        parClassName
                    }));
                }

                return (rtnClass);
            }
            catch (Exception e)
            {
                Tracker.formmater.applyPattern(Tracker.res.getString("Error_Accessing_Jar"));
                throw new ClassNotFoundException(Tracker.formmater.format(new Object[]
                {
                    parClassName
                }));
            }

        } //end of findclass

        //It is necessary to load the class data into a byte array
        private byte[] loadClassData(InputStream parInputStream) throws IOException
        {
            int classLength = parInputStream.available();
            byte[] classData = new byte[classLength];

            int tmpOffset = parInputStream.read(classData, 0, classLength);

            while (tmpOffset < classLength)
            {
                tmpOffset += parInputStream.read(classData, tmpOffset, (classLength - tmpOffset));
            }

            parInputStream.close(); //close the stream

            return (classData);
        }

        private void setIpAddress() throws FtpException
        {
            if (ipAddress != null)
            {
                return;
            }

            byte[] tmpBytes = ftpClient.getRemoteIPAddress().getAddress();
            int[] tmpIpAddr = new int[4];

            int k;

            for (k = 0; k < 4; k++)
            {
                tmpIpAddr[k] = (tmpBytes[k]);

                if (tmpIpAddr[k] < 0)
                //bytes are signed, convert to the unsigned value
                {
                    tmpIpAddr[k] += 256;
                }
            }

            ipAddress = tmpIpAddr[0] + "." + tmpIpAddr[1] + "." + tmpIpAddr[2] + "." + tmpIpAddr[3];
        }

        private String generateJarName()
        {
            String jarName = "jar_cachefv";

            int tmpInt;
            for (int k = 0; k < 20; k++)
            {
                tmpInt = generator.nextInt(9);
                tmpInt++;
                jarName += tmpInt;

            }

            jarName += ".tmp";

            return jarName;

        }

        private String[] jarNamesToUse = null;

        private String ipAddress = null;
    }

    final static int USER_ACCESS_LEVEL = 0;
    final static int FACTORY_ACCESS_LEVEL = 2;
    //info on IP
    private String ipAddressToUse = null;
    /**
     * private String used to signify the generate event tag for
     * a probe change.
     */
    private String genProbeChangeEventTagName = "sixdof.probe_software.change.value";
    /**
     * private boolean that tells us whether the current generate event tag that
     * change the probe structure is supported.
     */
    private boolean genProbeChangeTagSupported = false;
    /**
     * Used to signify the mcu software version number.  This
     * is an arrayed integer representation.
     */
    private int[] mcuVNum;
    //if connected tool supports Cat_Eye product capability
    private boolean isCatEyeTargetCapable = false;
    private static String reconnectIp = null;
    private static String userName = null;
    private static String password = null;
    // print-writer for debug statements
    private static PrintWriter debugWriter = null;
    /**
     * The connection state below is static, so it is shared by every instance: the disconnect
     * flag, drop support, session id and reconnect address.
     */
    private static boolean disconnectCalled = false;
    // Whether the tracker supports recovery from communication drops.
    private static boolean communicationDropSupported = false;
    private boolean shortWarmupSupported = false;
    private boolean needHomeSupported = false;
    private ProbeManager probeManager = null;
    private boolean sixProbeRev2Supported = false;
    private String probe_kin_adapter_connect_tag = "sixdof.kinematic_tip.active";
    private String probe_kin_adapter_change_tag = "sixdof.tip.tip_change.value";
    /**
     * Port utility handed to the FTP clients.
     */
    private PortUtility portUtility;
    private TrkServerSocket trkVideoServerSocket = null;
    private TrkDatagramSocket trkAsyncDgSocket = null;
    // Supplies the UDP socket on which measurement data is received.
    private TrkDatagramSocket trkForeGndDgSocket = null;
    private TrkDatagramSocket trkBackGndDgSocket = null;
    private TrkDatagramSocket trkFactoryBackGndDgSocket = null;

    //Description: The connect method is used to connect to the tracker.
    //             This method must be called prior to any other methods.
    //param :-     hostName: IP address of tracker to which this interface instance shall connect
    @Override
    public synchronized void connect(String hostName,
            String usrName,
            String passWord)
            throws TrackerException {
        ConnectFailedException connectEx = null;
        // A second connect on a live instance is refused, so disconnect must run before
        // reconnecting.
        if (!(ftpClient == null)) {
            throw new AlreadyConnectedException();
        }
        // This flag is static, so clearing it here affects every instance in the process.
        disconnectCalled = false;
        trkVideoServerSocket = new TrkServerSocket(portUtility);
        trkAsyncDgSocket = new TrkDatagramSocket(portUtility);
        trkForeGndDgSocket = new TrkDatagramSocket(portUtility);
        trkBackGndDgSocket = new TrkDatagramSocket(portUtility);
        trkFactoryBackGndDgSocket = new TrkDatagramSocket(portUtility);
        /* Only try loading host name from parameter if it does not look like
         * an IP address
         */
        if ((-1 == hostName.indexOf('.')) || (false == Tracker.isUserParameterValidIPAddress(hostName))) {
            hostName = Tracker.checkAndGetIPAddress(hostName, "TrackerCypher", protocolType);
        }
        // The type is only replaced while it is still 0, so a type chosen earlier is kept.
        if ((Tracker.getTrkConnectionType()) == (0)) {
            Tracker.setTrkConnectionType(3);
        }

        try {
            connectClient(hostName, usrName, passWord);
            // The address and credentials are recorded only after connectClient succeeds, so a
            // failed login leaves the previous reconnect values in place.
            this.ipAddressToUse = hostName;
            reconnectIp = this.ipAddressToUse;
            this.userName = usrName;
            this.password = passWord;
            logLine("------------------------------------------ ");
            logLine("Connect: " + hostName);
            jarClassLoader = new JarClassLoader();
        } catch (FtpException ftpEx) {
            // Resetting ftpClient keeps a failed attempt from making the next connect throw
            // AlreadyConnectedException.
            ftpClient = null;
            if (ftpEx instanceof FtpOutOfPortsException) {
                throw new ConnectFailedException(Tracker.res.getString("Out_Of_Ports"));
            } else {
                throw new ConnectFailedException(ftpEx.toString());
            }
        }
        // Failures after login are collected, not thrown, so the FTP session is closed and the
        // state cleared before the error reaches the caller.
        try {
            checkIfConnectingToTrackerTypeSpecified();
            // Set the access level from the user name
            setAccessLevel(usrName);
            mcuVNum = getFirmwareVersionNumber();
            // Each capability flag is switched on only when MCUVersionNumber reaches its
            // threshold. None of these flags is cleared here, and communicationDropSupported is
            // static.
            if (MCUVersionNumber >= 34144256)
            {
                communicationDropSupported = true;
            }
            shortWarmupSupported = checkIfTrkShortWarmupCapable();
            if (MCUVersionNumber >= 34144273)
            {
                needHomeSupported = true;
            }
            if (MCUVersionNumber >= 34275328)
            {
                sixProbeRev2Supported = true;
            }
            getSessionId();
            setAppInfo();
            isCatEyeTargetCapable = false;
            if (MCUVersionNumber >= 33948672) {
                isCatEyeTargetCapable = true;
            }
            // sixDofCapableTrk must be set before initSixDof, and needHomeSupported and
            // shortWarmupSupported before registerTrackerEvents, because those methods test the
            // flags.
            sixDofCapableTrk = sixDofCapable();
            createMeasurePointTags();
            initSixDof();
            registerTrackerEvents();

        } catch (ConnectFailedException ex) {
            connectEx = ex;
        } catch (TrackerException ex) {
            if (ex instanceof CustomPortsException) {
                connectEx = new ConnectFailedException(Tracker.res.getString("Out_Of_Ports"));
            } else {
                connectEx = new ConnectFailedException(Tracker.res.getString("Could_Not_Obtain_Needed_Info"));
            }
        }
        if (connectEx != null) {
            // Disconnect
            try {
                // A failure while closing is ignored so that the original connect error is the one
                // thrown.
                ftpClient.disconnect();
            } catch (FtpException ignore) {
            }
            cleanupInterface();
            throw connectEx;
        }
    }

    private void registerTrackerEvents() throws TrackerException {
        if (trackerBatteryEventCapable())
        {
            // read the alarms values
            readBatteryAlarmValues();
            registerEvents(15, "system.power.battery1.alarm1.value");
            registerEvents(16, "system.power.battery1.alarm2.value");
            registerEvents(17, "system.power.battery2.alarm1.value");
            registerEvents(18, "system.power.battery2.alarm2.value");

        }
        if (needHomeSupported) {
            registerEvents(20, "laser.control.need_home.value");
        }
        if (shortWarmupSupported) {
            registerEvents(19, "short.warmup.need_comp.value");
        }
    }

    private void initSixDof() throws TrackerException {
        if (sixDofCapableTrk) {
            registerEvents(); 
            probeManager = new ProbeManager(ftpClient, factoryPrivilege());
        }

    }
    // Register with Tracker to get event changes for target and probe changes.

    private void registerEvents() throws TrackerException {
        //for target            
        registerEvents(11, "target.type");
        //for probe.
        registerEvents(12, "sixdof.probe_adapter.active");
        // the probe change tag is only registered if the tracker can read it
        try {
            // A one-time read probes whether the tracker knows the probe-change tag. If the read
            // fails, genProbeChangeTagSupported stays false and alarm 13 is not registered.
            readOneTimeData(new DataTag[]{
                        new DataTagUnsigned32(genProbeChangeEventTagName)
                    });
            genProbeChangeTagSupported = true;
            registerEvents(13, genProbeChangeEventTagName);
        } catch (TrackerException e) {
            // tag not supported by this tracker
        }
        if (checkFirmware261AndLater()) {
            registerEvents(14, "sixdof.probe_adapter.battery.percent_remaining.status");

        }
        if (sixProbeRev2Supported) {
            registerEvents(25, probe_kin_adapter_connect_tag);
            registerEvents(26, probe_kin_adapter_change_tag);
        }
    }

    private void registerEvents(int alarmNumber, String eventName) throws TrackerException {
        String strTargetEvent = "configure_alarm " + alarmNumber;
        // For example, alarm 11 with "target.type" sends "configure_alarm 11 enable target.type
        // change" with a 10000 ms timeout. This goes through executeTrackerCommand, so the 15000
        // minimum in trackerCommand does not apply.
        executeTrackerCommand(strTargetEvent + " enable " + eventName + " change", 10000);
    }

    private boolean checkTags(DataTag[] newTags, DataTag[] oldTags) {
        // A null on either side counts as a change, so the first call for a slot always resends.
        if ((newTags == null) || (oldTags == null)) {
            return false;
        }
        if (newTags.length != oldTags.length) {
            return false;
        }
        for (int i = 0; i < oldTags.length; i++) {
            // Only names are compared, in order. The same tags in a different order count as a
            // change.
            if (!newTags[i].getName().equals(oldTags[i].getName())) {
                return false;
            }
        }
        return true;
    }

    private boolean checkTypeList(int[] newMeasureTypeList, int[] oldMeasureTypeList) {
        if ((newMeasureTypeList == null) || (oldMeasureTypeList == null)) {
            return false;
        }

        if (newMeasureTypeList.length != oldMeasureTypeList.length) {
            return false;
        }

        for (int i = 0; i < oldMeasureTypeList.length; i++) {
            if (newMeasureTypeList[i] != oldMeasureTypeList[i]) {
                return false;
            }
        }
        return true;
    }
    // Returns a measureTypeList if a CFG is sent to the tracker
    private int[] checkAndSendCFGData(MeasureCfg cfg, DataTag[] tags,
            boolean isContinuous, boolean isEncSnoop, Ftp ftpClient, String cfgFile)
            throws TrackerException {
        int[] retVal = null;
        MeasureCfg oldMeasureCfg;
        DataTag[] oldMeasureTags;
        int[] oldMeasureTypeList;
        // This picks the cache slot: foreground when not continuous, otherwise factory background
        // when isEncSnoop, otherwise background.
        if (isContinuous) {
            if (isEncSnoop) {
                oldMeasureCfg = oldfactoryBkndMeasureCfg;
                oldMeasureTags = oldfactoryBkndMeasureTags;
                oldMeasureTypeList = oldfactoryBkndMeasureTypeList;
            } else {
                oldMeasureCfg = oldbkndMeasureCfg;
                oldMeasureTags = oldbkndMeasureTags;
                oldMeasureTypeList = oldbkndMeasureTypeList;
            }
        } else {
            oldMeasureCfg = oldmeasureCfg;
            oldMeasureTags = oldmeasureTags;
            oldMeasureTypeList = oldmeasureTypeList;
        }
        int[] newMeasureTypeList = createTypeList(tags);
        // The null check on the cached config comes first so the getters after it are never called
        // on null. cfg.getFilter() must be non-null, and so must the triggers of the cached
        // config.
        if ((oldMeasureCfg == null)
                || !checkTags(oldMeasureTags, tags)
                || !checkTypeList(oldMeasureTypeList, newMeasureTypeList)
                || !oldMeasureCfg.getContinueTrigger().equals(cfg.getContinueTrigger())
                || !cfg.getFilter().equals(oldMeasureCfg.getFilter())
                || !oldMeasureCfg.getStartTrigger().equals(cfg.getStartTrigger())
                || oldMeasureCfg.getSamplesPerObservation() != cfg.getSamplesPerObservation()) {
            // A null return means the cached configuration matched and nothing was sent. The
            // caller then keeps its current type list.
            sendMeasureCfg(ftpClient, cfg, tags, cfgFile);
            retVal = newMeasureTypeList;
            MeasureCfg newCfg = new MeasureCfg(cfg.getSamplesPerObservation(),
                    cfg.getFilter(),
                    cfg.getStartTrigger(),
                    cfg.getContinueTrigger());
            // The cache holds fresh tags built from name and type only, so later use of the
            // caller's tags cannot change it.
            DataTag[] newTags = new DataTag[tags.length];
            for (int i = 0; i < tags.length; i++) {
                if (tags[i] instanceof DataTagDouble) {
                    newTags[i] = new DataTagDouble(tags[i].getName());
                } else if (tags[i] instanceof DataTagUnsigned16) {
                    newTags[i] = new DataTagUnsigned16(tags[i].getName());
                } else if (tags[i] instanceof DataTagUnsigned32) {
                    newTags[i] = new DataTagUnsigned32(tags[i].getName());
                } else if (tags[i] instanceof DataTagUnsigned8) {
                    newTags[i] = new DataTagUnsigned8(tags[i].getName());
                } else {
                    // The configuration has already been sent at this point, but the exception
                    // skips the cache update below. The slot keeps its old values, so the next
                    // call sends again.
                    throw new TrackerException(Tracker.res.getString("Unknown_DataTag_Type_Passed"));
                }
            }
            oldMeasureCfg = newCfg;
            oldMeasureTags = newTags;
            oldMeasureTypeList = newMeasureTypeList;
        }
        if (isContinuous) {
            if (isEncSnoop) {
                oldfactoryBkndMeasureCfg = oldMeasureCfg;
                oldfactoryBkndMeasureTags = oldMeasureTags;
                oldfactoryBkndMeasureTypeList = oldMeasureTypeList;
            } else {
                oldbkndMeasureCfg = oldMeasureCfg;
                oldbkndMeasureTags = oldMeasureTags;
                oldbkndMeasureTypeList = oldMeasureTypeList;
            }
        } else {
            oldmeasureCfg = oldMeasureCfg;
            oldmeasureTags = oldMeasureTags;
            oldmeasureTypeList = oldMeasureTypeList;
        }
        return retVal;
    }

    private void setAccessLevel(String usrName) throws TrackerException {
        // Names are matched case-insensitively. admin gets level 1, between user (0) and factory
        // (2).
        if (usrName.equalsIgnoreCase("user")) {
            accessLevel = USER_ACCESS_LEVEL;
        } else if (usrName.equalsIgnoreCase("admin")) {
            accessLevel = ACCESS_ADMIN;
        }
        else if (usrName.equalsIgnoreCase("factory") || usrName.equalsIgnoreCase("supervis")) {
            accessLevel = FACTORY_ACCESS_LEVEL;
        } else {
            // Any other user name fails the connect.
            throw new ConnectFailedException(Tracker.res.getString("Invalid_User_Name"));
        }
    }

    @Override
    public int sampleRate() throws TrackerException {

        //The sample rate is fixed at 1024
        return 1024;
    }

    private void closeCachedJars() {
        Iterator jarEnum = jarCache.values().iterator();
        for (; jarEnum.hasNext();) {
            JarFile jf = (JarFile) jarEnum.next();
            try {
                // A close failure is only printed, so the remaining jars are still closed and the
                // cache still cleared.
                jf.close();
            } catch (Exception ex) {
                PrintException.print(ex);
            }
        }
        jarCache.clear();
        if (tmpDownloadedJarsPath.size() > 0) {
            for (int i = 0; i < tmpDownloadedJarsPath.size(); i++) {
                File f = new File((String) tmpDownloadedJarsPath.get(i));
                if (f.exists()) {
                    // A failed delete is ignored, and the list is cleared anyway.
                    f.delete();
                }
            }
            tmpDownloadedJarsPath.clear();
        }
    }

    private void cleanupInterface() throws TrackerException {
        // Nulling ftpClient is what makes isConnected report false.
        ftpClient = null;
        closeCachedJars();
        jarClassLoader = null;
        measureTypeList = null;
        generalMeasureFlag = false;
        readInProgress = false;
        measureFilter = null;
        bkndMeasureTypeList = null;
        bkndReadInProgress = false;
        bkndGeneralMeasureFlag = false;
        bkndMeasureFilter = null;
        factoryBkndMeasureTypeList = null;
        factoryBkndReadInProgress = false;
        factoryBkndGeneralMeasureFlag = false;
        factoryBkndMeasureFilter = null;
        cmdInProgress = false;
        dgSocket = null;
        bkndDgSocket = null;
        asyncSocket = null;
        factoryBkndDgSocket = null;
        packet = null;
        bkndPacket = null;
        asyncPacket = null;
        factoryBkndPacket = null;
        buf = null;
        bkndBuf = null;
        asyncBuf = null;
        factoryBkndBuf = null;
        asyncInput = null;
        asyncReadInProgress = false;
        asyncReadInterrupted = false;
        accessLevel = USER_ACCESS_LEVEL;
        measureInProgress = false;
        bkndMeasureInProgress = false;
        factoryBkndMeasureInProgress = false;
        // release the cached measure configurations
        oldmeasureCfg = null;
        oldmeasureTags = null;
        oldbkndMeasureCfg = null;
        oldbkndMeasureTags = null;
        oldfactoryBkndMeasureCfg = null;
        oldfactoryBkndMeasureTags = null;
    }

    @Override
    public void disconnect()
            throws TrackerException {
        // Calling disconnect when not connected does nothing, so repeated calls are harmless.
        if (!isConnected()) {
            return;
        }


        logLine("IN Disconnect");
        disconnectCalled = true;

        try {
            // clear the AppInfo set during the connect
            clearAppInfo();
            ftpClient.disconnect();
            cleanupInterface();

        } catch (FtpIOException ftpEx) {
            // I/O and no-response failures still clean up, so the interface no longer counts as
            // connected.
            cleanupInterface();

            logLine("IN Disconnect FtpIOException");
            if (debugWriter != null) {
                ftpEx.printStackTrace(debugWriter);
            }
        } catch (FtpNoResponseException noResponseException) {
            /* In case we cannot talk to the server we will just cleanup
             * ourselves so we are no longer seen as connected.
             */
            cleanupInterface();
            logLine("IN Disconnect FtpNoResponseException");
            if (debugWriter != null) {
                noResponseException.printStackTrace(debugWriter);
            }
        } catch (FtpException ftpEx) {
            // Any other FTP failure leaves the interface connected and the debug log open, and
            // reports DisconnectFailedException.
            logLine("IN Disconnect FtpException");
            if (debugWriter != null) {
                ftpEx.printStackTrace(debugWriter);
            }
            throw new DisconnectFailedException();
        }
        closeDebugLog();

    }

    private boolean isConnected() {
        return (ftpClient != null);
    }

    private boolean isMeasuring() {
        return measureInProgress;
    }

    /**
     * Runs a tracker command; the timeout is raised to at least 15000.
     */
    @Override
    public void trackerCommand(String cmd, int timeout)
            throws TrackerException {
        // For example, a timeout of 5000 becomes 15000, while 20000 is kept.
        if (timeout < TRACKER_COMMAND_MIN_TIME_OUT) {
            timeout = TRACKER_COMMAND_MIN_TIME_OUT;
        }
        executeTrackerCommand(cmd, timeout);
    }

    /**
     * Runs a tracker command with the given timeout.
     */
    private void executeTrackerCommand(String cmd, int timeout)
            throws TrackerException {
        try {
            // The readiness check and setting cmdInProgress share one lock, so no other
            // synchronized caller can start a command in between. The command itself runs outside
            // the lock.
            synchronized (this) {
                readyForCommand();
                cmdInProgress = true;
            }
            int responseCode = executeTrackerCommand(ftpClient, cmd, timeout);
            // Any response other than 200 is turned into a TrackerException.
            if (responseCode != Ftp.COMMAND_OK) {
                throw exceptionFromResponse(ftpClient, responseCode);
            }
        } catch (FtpException ftpEx) {
            throw convertFtpExc(ftpEx);
        } finally {
            synchronized (this) {
                // The flag is cleared in finally, so a failed or timed-out command does not block
                // later commands.
                cmdInProgress = false;
            }
        }
    }

    @Override
    public void initialize() throws TrackerException {
        initialize(true);
    }

    @Override
    public void initialize(boolean initAug) throws TrackerException {
        if (!readyToInitialize(initAug)) {
            throw new TrackerException(Tracker.res.getString("Tracker_Is_Not_Ready"));
        }

        // The encoder status is read before the init command, and that reading alone decides
        // whether the correction runs afterwards.
        boolean doLineJumpCorrection = shouldRunLineJumpCorrection();
        executeInit("init");
// Custom initializations 
        if (doLineJumpCorrection) {
            customInitialize();
        }
    }

    private void customInitialize() throws TrackerException {
        try {
            // Errors from the correction are only printed. Whether initialization succeeded is
            // decided by customInitialized.
            runEncoderLineJumpCorrection();

        } catch (Exception ccEx) {
            PrintException.print(ccEx);
        }
        if (!customInitialized()) {
            throw new TrackerException(Tracker.res.getString("Failed_To_Initialize_Tracker"));
        }
    }

    private boolean shouldRunLineJumpCorrection() throws TrackerException {
        DataTag[] tagList = new DataTag[2];
        tagList[0] = new DataTagUnsigned16("position_device.azimuth_encoder.reading.status");
        tagList[1] = new DataTagUnsigned16("position_device.zenith_encoder.reading.status");
        Object[] obsData = readOneTimeData(tagList);
        int statusData1 = ((Integer) obsData[0]).intValue();
        int statusData2 = ((Integer) obsData[1]).intValue();
        // Bit 0x20 must be set in both status words. For example, 0x24 and 0x20 gives true, while
        // 0x24 and 0x04 gives false.
        statusData1 &= 0x20;
        statusData2 &= 0x20;
        if ((statusData1 == 0) || (statusData2 == 0)) {
            return false;
        }
        return true;

    }

   private boolean printOutput = false;
  
   
   /**
    * Re-derives the encoder index offsets for both axes. It moves back, slews slowly while
    * sampling until each index latch has risen and fallen, passes the samples to
    * EncoderInitializationKernel, and writes the results. It returns silently when the
    * compensation values cannot be read.
    */
   private void runEncoderLineJumpCorrection() throws TrackerException
   {
   	final int NUM_OF_REV	 			 				  = 2;  // number of encoder periods to move back
   	final int ENCODER_RESOLUTION 				= 8192;
   	final int SAMPLES_PER_REVOLUTION    = 25000;
   	final int NUM_OF_EMPTY_ITERATIONS   = 25;   // number of times to try to read data again, if no data returned 
  	
   	// Skip the correction if the compensation values cannot be read
   	try {
   		// Probe read only. A failure here skips the whole correction, and nothing is moved.
   		readOneTimeData(new DataTag[] {new DataTagDouble("servo.compensation.azimuth.ref.value")});
   	}
   	catch (TrackerException e) {
   		return;
   	}
   	
   	
   	PrintWriter pw = null;
   	
   	
   	// Capacity matches the sample cap checked in the loop.
   	ArrayList measureDatas = new ArrayList(SAMPLES_PER_REVOLUTION);
   	
   	try
   	{   		
   		try {
   			String processName = "StartupChecks";
   			String fileName = processName + "\\" + processName + "Log.txt";
   			getLogFileEnvPath(fileName);
   		log(pw, "");
   		log(pw, "Initialize Driver " + new Date().toString());
   		}
   		catch (Exception e) {
   			pw = null;
   		}
   	
   		int[] versionNumber = convertToVersionNumber(MCUVersionNumber);
   		log(pw, "MCU " + versionNumber[0] + "." + versionNumber[1]+ "." + versionNumber[2]+ "." + versionNumber[3] + " Driver " + "Driver_b4.3.0.18");
   		
		
			Object[] results = readOneTimeData(
				new DataTag[] {
						             new DataTagUnsigned32("servo.compensation.azimuth.ip.value"),
		                     new DataTagDouble    ("servo.compensation.azimuth.iv.value"),
		                     new DataTagDouble    ("servo.compensation.azimuth.ref.value"),
		                     new DataTagUnsigned32("servo.compensation.zenith.ip.value"),
		                     new DataTagDouble    ("servo.compensation.zenith.iv.value"),
		                     new DataTagDouble    ("servo.compensation.zenith.ref.value")}
			);
			
			// Compensation counts as not run only when the six values add up to exactly zero.
			if ((Long)results[0] + (Double)results[1] + (Double)results[2] + (Long)results[3] + (Double)results[4] + (Double)results[5] == 0)
			{
				log(pw, "Encoder Line jump compensation has not been run on this tracker. Cannot execute line jump in driver");
				return;
			}
				
	
			// Turned off again after sampling and once more in the finally block.
			trackerCommand("debug on enc", 180000);
		
	
			Object[] intialLineJumpCompensationData = readOneTimeData(
				new DataTag[] {
					new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
					new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value")
			});
			if(pw != null)
			{
				double azOld = (Double) intialLineJumpCompensationData[0];
				double zeOld = (Double) intialLineJumpCompensationData[1];
				
				log(pw, "Az Offset: " + azOld + " Ze Offset: " + zeOld);
	    }
						
			Object[] initialPosition = readOneTimeData(
				new DataTag[] {
					new DataTagDouble("servo.compensation.azimuth.ref.value"),
					new DataTagDouble("servo.compensation.zenith.ref.value")
			});
	
			double azimuthRef = (Double)initialPosition[0];
			// Moves back two encoder periods. For example, 2 * 2π / 8192 ≈ 0.001534, so each axis
			// ends about 0.0015 below its reference value.
			double azimuthFinal = azimuthRef - (NUM_OF_REV * 2.0 * Math.PI) / ENCODER_RESOLUTION;
			double zenithRef = (Double)initialPosition[1];
			double zenithFinal = zenithRef - (NUM_OF_REV * 2.0 * Math.PI) / ENCODER_RESOLUTION;
						
			log(pw, "Az ref: " + azimuthRef + " Ze ref: " + zenithRef);
						
			String cmd = "moveaxis " + azimuthFinal + " " + zenithFinal + " a";
			log(pw, cmd);

			trackerCommand(cmd, 180000);
						
			MeasureData[] mds;
						
			DataTag[] tags = new DataTag[] {
					new DataTagUnsigned32("servo.index_latched.azimuth.value"),
					new DataTagDouble("position_device.azimuth_encoder.reading.value"),
					new DataTagDouble("position_device.azimuth_encoder.head1.input.sin.value"),
					new DataTagDouble("position_device.azimuth_encoder.head1.input.cos.value"),
					new DataTagDouble("position_device.azimuth_encoder.head2.input.sin.value"),
					new DataTagDouble("position_device.azimuth_encoder.head2.input.cos.value"),
					new DataTagDouble("position_device.azimuth_encoder.head3.input.sin.value"),
					new DataTagDouble("position_device.azimuth_encoder.head3.input.cos.value"),
					
						
					new DataTagUnsigned32("servo.index_latched.zenith.value"),
					new DataTagDouble("position_device.zenith_encoder.reading.value"),
					new DataTagDouble("position_device.zenith_encoder.head1.input.sin.value"),
					new DataTagDouble("position_device.zenith_encoder.head1.input.cos.value"),
					new DataTagDouble("position_device.zenith_encoder.head2.input.sin.value"),
					new DataTagDouble("position_device.zenith_encoder.head2.input.cos.value"),
					new DataTagDouble("position_device.zenith_encoder.head3.input.sin.value"),
					new DataTagDouble("position_device.zenith_encoder.head3.input.cos.value"),
					
					new DataTagDouble("servo.data.azimuth.command_pos"),
					new DataTagDouble("servo.data.zenith.command_pos"),
					
			};
						

			MeasureCfg cfg = new MeasureCfg(
        1,
        new NullFilter(),
        new NullStartTrigger(),
        new IntervalTrigger(0.004)
      );
						
      startFactoryBkndMeasure(cfg, tags);
						
			// Starts the slow traverse that is sampled below. "slew 0 0 0" stops it.
			trackerCommand("slew 0.00005 0.00005 100", 180000);
			log(pw, "Executed slew");
						
			
			boolean azLeadingEdgeFound             = false;
			boolean azTrailingEdgeFound            = false;
			boolean zeLeadingEdgeFound             = false;
			boolean zeTrailingEdgeFound            = false;
			int numberOfEmptyReadIterations 	   = 0;
			
	    		
			// Indexes 0 and 8 are the positions of the two index_latched tags in the tags array
			// below, so they must move if that array is reordered.
			int azIndex = 0;
			int zeIndex = 8;
									
			int count = 0;
						
		
				
			while(true)
			{
				// Gives up after 26 empty reads in a row and returns without writing offsets. The
				// finally block still stops the measurement and the slew.
				if(numberOfEmptyReadIterations > NUM_OF_EMPTY_ITERATIONS)
				{
					log(pw, "Initialize failed. Could not obtain background data");
					return;
				}
					
				try {
					 mds = readFactoryBkndMeasureData(1);
	                    
				}
				catch(NoDataAvailableException e) {
					mds = null;    
					numberOfEmptyReadIterations++;
              
					continue;
				}
					
				// Only consecutive empty reads count toward the limit.
				numberOfEmptyReadIterations = 0;	
							
			  measureDatas.add(mds[0]);
					
				long azIndexLatch = (Long)mds[0].getDataElement(azIndex);
				long zeIndexLatch = (Long)mds[0].getDataElement(zeIndex);
								
				// A leading edge is the first sample with the latch at 1. The trailing edge is the
				// first 0 after it. Each is recorded only once.
				if(azIndexLatch == 1 && !azLeadingEdgeFound)
				{
					azLeadingEdgeFound = true;
							
					log(pw, "azLeadingEdgeFound");
				}
							
				if(azIndexLatch == 0 && azLeadingEdgeFound && !azTrailingEdgeFound)
				{
					azTrailingEdgeFound = true;
							
					log(pw, "azTrailingEdgeFound");
				}
							
				if(zeIndexLatch == 1 && !zeLeadingEdgeFound)
				{
					zeLeadingEdgeFound = true;
					
					log(pw, "zeLeadingEdgeFound");
				}
							
				if(zeIndexLatch == 0 && zeLeadingEdgeFound && !zeTrailingEdgeFound)
				{
					zeTrailingEdgeFound = true;
							
					log(pw, "zeTrailingEdgeFound");
				}
							
				if(azLeadingEdgeFound && azTrailingEdgeFound && zeLeadingEdgeFound && zeTrailingEdgeFound)
				{
					// Once all four edges are seen, both latches must read 0 for more than 1000
					// samples in a row (1001 samples) before sampling stops. Any latch of 1
					// restarts the count.
					if(azIndexLatch == 0 && zeIndexLatch == 0)
						count++;			
					else
						count = 0;
								
					if(count > 1000)
						break;
				}
	   	  
   	    // Hard cap on sampling. At 25001 samples the loop ends even if an edge was never found,
   	    // and the latch check below then throws.
   	    if(measureDatas.size() > SAMPLES_PER_REVOLUTION)
   	    	break;
							
			 }
						
			stopFactoryBkndMeasure();
			log(pw, "stopMeasure");
	    	
		 	trackerCommand("debug off enc", 180000);
			
			trackerCommand("slew 0 0 0", 180000);
			log(pw, "stop slew");
	    
			try {
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
			}

			log(pw, "save data");
					
			// Fails only after motion and debug output have been stopped.
			if (!azLeadingEdgeFound || !azTrailingEdgeFound || !zeLeadingEdgeFound || !zeTrailingEdgeFound)
			{
				log(pw, "Initialize failed, Failed to find latch");
		    
				throw new TrackerException(Tracker.res.getString("Failed_to_Find_Latch"));
			}
	    
			long azimuthLatch[]            = new long[measureDatas.size()];
			double azimuthReading[]        = new double[measureDatas.size()];
			double azimuthHead1Sin[]       = new double[measureDatas.size()];
			double azimuthHead1Cos[]       = new double[measureDatas.size()];
			double azimuthHead2Sin[]       = new double[measureDatas.size()];
			double azimuthHead2Cos[]       = new double[measureDatas.size()];
			double azimuthHead3Sin[]       = new double[measureDatas.size()];
			double azimuthHead3Cos[]       = new double[measureDatas.size()];
		
			long zenithLatch[]             = new long[measureDatas.size()];
			double zenithReading[]         = new double[measureDatas.size()];
			double zenithHead1Sin[]        = new double[measureDatas.size()];
			double zenithHead1Cos[]        = new double[measureDatas.size()];
			double zenithHead2Sin[]        = new double[measureDatas.size()];
			double zenithHead2Cos[]        = new double[measureDatas.size()];
			double zenithHead3Sin[]        = new double[measureDatas.size()];
			double zenithHead3Cos[]        = new double[measureDatas.size()];
			
			double azimuthCommandAngle[]   = new double[measureDatas.size()];
			double zenithCommandAngle[]    = new double[measureDatas.size()];
			
			int dataIndex = 0;
						
			// Each sample is unpacked in the same order as the tags array: 8 azimuth values, 8
			// zenith values, then the two command angles, 18 in all. The casts fail if that order
			// or the tag types change.
			for(int i = 0; i < measureDatas.size(); ++i)
			{
				MeasureData md = (MeasureData)measureDatas.get(i);
						
				dataIndex = 0;
		    		
				azimuthLatch[i]           = (Long)md.getDataElement(dataIndex++);
				azimuthReading[i]         = (Double)md.getDataElement(dataIndex++);
				azimuthHead1Sin[i]        = (Double)md.getDataElement(dataIndex++);
				azimuthHead1Cos[i]        = (Double)md.getDataElement(dataIndex++);
				azimuthHead2Sin[i]        = (Double)md.getDataElement(dataIndex++);
				azimuthHead2Cos[i]        = (Double)md.getDataElement(dataIndex++);
				azimuthHead3Sin[i]        = (Double)md.getDataElement(dataIndex++);
				azimuthHead3Cos[i]        = (Double)md.getDataElement(dataIndex++);
						
						
				zenithLatch[i]            = (Long)md.getDataElement(dataIndex++);
				zenithReading[i]          = (Double)md.getDataElement(dataIndex++);
				zenithHead1Sin[i]         = (Double)md.getDataElement(dataIndex++);
				zenithHead1Cos[i]         = (Double)md.getDataElement(dataIndex++);
				zenithHead2Sin[i]         = (Double)md.getDataElement(dataIndex++);
				zenithHead2Cos[i]         = (Double)md.getDataElement(dataIndex++);
				zenithHead3Sin[i]         = (Double)md.getDataElement(dataIndex++);
				zenithHead3Cos[i]         = (Double)md.getDataElement(dataIndex++);
			
				azimuthCommandAngle[i]    = (Double)md.getDataElement(dataIndex++);
				zenithCommandAngle[i]     = (Double)md.getDataElement(dataIndex++);
			}
	
				
			// The compensation values are read again so the kernel gets the values current after
			// the move.
			Object[] InitialLineJumpCompensationAz;
		  InitialLineJumpCompensationAz = readOneTimeData(
		  	new DataTag[] {
		  		new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
		  		new DataTagDouble("servo.compensation.azimuth.ref.value"),
		  		new DataTagDouble("servo.compensation.azimuth.iv.value"),
		  		new DataTagUnsigned32("servo.compensation.azimuth.ip.value")
			});
									
			log(pw, "Values being sent to math Az");
			log(pw, "Index Offset " + InitialLineJumpCompensationAz[0] + " Az ref " + InitialLineJumpCompensationAz[1] + " Az iv " + InitialLineJumpCompensationAz[2] + " Az ip " + InitialLineJumpCompensationAz[3]);
							
						
			double mathedAzimuthOffset = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse(
				"azimuth",
				pw,
				(Double) InitialLineJumpCompensationAz[0],
				(Double) InitialLineJumpCompensationAz[1],
				(Double) InitialLineJumpCompensationAz[2],
				(int) ((Long) InitialLineJumpCompensationAz[3]).longValue(),
				azimuthReading,
				azimuthLatch,
				azimuthHead1Sin,
				azimuthHead1Cos,
				azimuthHead2Sin,
				azimuthHead2Cos,
				azimuthHead3Sin,
				azimuthHead3Cos,
				azimuthCommandAngle
			);
	
	    
	    
			Object[] InitialLineJumpCompensationZe;
			InitialLineJumpCompensationZe = readOneTimeData(
				new DataTag[] {
					new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
					new DataTagDouble("servo.compensation.zenith.ref.value"),
					new DataTagDouble("servo.compensation.zenith.iv.value"),
					new DataTagUnsigned32("servo.compensation.zenith.ip.value")
			});
							
			log(pw, "Values being sent to math Ze");
			log(pw, "Index Offset " + InitialLineJumpCompensationZe[0] + " Ze ref " + InitialLineJumpCompensationZe[1] + " Ze iv " + InitialLineJumpCompensationZe[2] + " Ze ip " + InitialLineJumpCompensationZe[3]);
							

			double mathedZenithOffset = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse(
				"zenith",
				pw,
				(Double) InitialLineJumpCompensationZe[0],
				(Double) InitialLineJumpCompensationZe[1],
				(Double) InitialLineJumpCompensationZe[2],
				(int) ((Long) InitialLineJumpCompensationZe[3]).longValue(),
				zenithReading,
				zenithLatch,
				zenithHead1Sin,
				zenithHead1Cos,
				zenithHead2Sin,
				zenithHead2Cos,
				zenithHead3Sin,
				zenithHead3Cos,
				zenithCommandAngle
			);
						
			
			DataTag[] dataTags = new DataTag[] {
	    	new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
	    	new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
	    	new DataTagUnsigned32("position_device.azimuth_encoder.compensation.index_offset.time.value"),
	    	new DataTagUnsigned32("position_device.zenith_encoder.compensation.index_offset.time.value")
			};
						
			// The offsets are written only with the motors off. The motors are switched back on
			// whether the write succeeds or fails.
			log(pw, "Turn motors off before writing values");
	    	changeMotorState(false);
	    	
	    	log(pw, "Update new Values");
	    	
	    	// Seconds since the epoch. The same stamp is stored for both axes.
	    	long	seconds = System.currentTimeMillis() / 1000L;
	    	
	    	log(pw, "New Az Offset: " + mathedAzimuthOffset + " New Ze Offset: " + mathedZenithOffset + " timestamp: " + seconds);
	    			
	    	try
	    	{
		    	writeOneTimeData(dataTags,
		    			new Object[] {mathedAzimuthOffset,
		    										mathedZenithOffset,
		    										seconds,
		    										seconds}
		    	);
		    	
		    	log(pw, "Updated new Values");
	    	}
	    	catch(TrackerException efailed)
	    	{
	    		log(pw, "Failed to update new Values");
	    		
	    		changeMotorState(true);
	    		throw new TrackerException(Tracker.res.getString("Failed_To_Update_Line_Jump_Correction_Values"));
	    	}
	    	
	    	log(pw, "Turning motors on");
	    	changeMotorState(true);
   	}
		finally
		{
			// This block runs on every exit after the compensation probe, including the early
			// returns. It sends stop, debug off and slew 0 even if they were already sent or
			// sampling never started.
			log(pw, "in finally");
			
			stopFactoryBkndMeasure();
			
			trackerCommand("debug off enc", 180000);
			trackerCommand("slew 0 0 0", 180000);
						
			measureDatas.clear();
			measureDatas = null;
				
			if(pw != null)
			{
				pw.flush();
				pw.close();
			}
		}
  }
  
  
  private void log(String message)
  {
  	if(printOutput)
  	{
  	}
  }
  
   
  /**
   * Writes to the file only when one is open, and always forwards to log(String).
   */
  private void log(PrintWriter pw, String message)
  {
  	if(pw != null)
  	{
  		pw.println(message);
  	}
  	log(message);
  }
  
  
  /**
   * If linejump.csv already exists in the working directory, it is renamed to the same name with
   * the current milliseconds and ".csv" appended. Each row is the time followed by the elements,
   * each ending in a comma. Elements that are not Double, Integer or Long are left out, which
   * shifts later columns. I/O errors are ignored.
   */
  private void saveRawData(DataTag[] dataTags, ArrayList measureDatas)
  {
  	String delimitter = ",";

  	String userDir = System.getProperty("user.dir");
  	
  	String fileName = "\\linejump.csv";
    
    try {
	    File csvFile = new File(userDir + fileName);
    	
	    String s;
	    String path;
	    File backupFile;
	   	
	    if(csvFile.exists()) {
    	    	
      	s = Long.toString(System.currentTimeMillis());
   	    path = userDir + fileName + s + ".csv";
   	    
   	    backupFile = new File(path);
							
   	    if(csvFile.exists())
   	    	csvFile.renameTo(backupFile);
				    	
	    }
	    
    	PrintWriter pw = new PrintWriter(new FileWriter(userDir + fileName, true), false);
    	
    	String data = "TimeStamp" + delimitter;
    	
    	if(pw != null)
    	{
	    	for(int i = 0; i < dataTags.length; ++i)
	    	{
	    		data += dataTags[i].getName() + delimitter;
	    	}

	      pw.println(data);
	      
	    	for(int i = 0; i < measureDatas.size(); ++i)
	    	{
	    		MeasureData md = (MeasureData)measureDatas.get(i);
	    		
	    		data = md.time() + delimitter;
	    	
		    	for(int j = 0; j < md.getNumDataElements(); ++j)
		    	{
		    		if(md.getDataElement(j) instanceof Double)
		    		{
		    			double dataElement = ((Double)md.getDataElement(j)).doubleValue();
		    			data += dataElement + delimitter;
		    		}
		    		else if(md.getDataElement(j) instanceof Integer)
		    		{
		    			int dataElement = ((Integer)md.getDataElement(j)).intValue();
		    			data += dataElement + delimitter;
		    		}
		    		else if(md.getDataElement(j) instanceof Long)
		    		{
		    			long dataElement = ((Long)md.getDataElement(j)).longValue();
		    			data += dataElement + delimitter;
		    		}
		    	}
		    	
		    	pw.println(data);
	    	}
	    	
	    	pw.println();
	    	
		   	pw.flush();
		    pw.close();
    	}
    } catch(IOException e) {}
  }
  
  
  
  /**
   * Splits the low 32 bits into four bytes, most significant first. For example, 0x01020304 gives
   * {1, 2, 3, 4}. Bits above 32 are ignored.
   */
  protected int[] convertToVersionNumber(long code)
  {
  	int[] sub = new int[4];

  	sub[0] = Integer.parseInt(Long.toString((code&(0xFFL<<24))>>24));
  	sub[1] = Integer.parseInt(Long.toString((code&(0xFFL<<16))>>16));
  	sub[2] = Integer.parseInt(Long.toString((code&(0xFFL<<8))>>8));
  	sub[3] =  Integer.parseInt(Long.toString(code&(0xFFL)));

  	return sub;
  }
  
  
  /**
   * The path is built under %ALLUSERSPROFILE%. On Windows XP the last segment of %APPDATA%,
   * with its leading backslash, is appended to it first. A missing variable becomes the text
   * "null" in the path, or throws on XP.
   */
  private static String getLogFileEnvPath(String fileName)
  {
  	String fullPath = "";
  	String appDataLastSegment;
  	
  	
  	String appData = System.getenv("APPDATA");
   	String allUsersProfile = System.getenv("ALLUSERSPROFILE");
	              
   if(System.getProperty("os.name").equals("Windows XP"))
   	{
   	int index = appData.lastIndexOf("\\");
   	appDataLastSegment  = appData.substring(index,appData.length());
   	allUsersProfile = allUsersProfile + appDataLastSegment;
   }
   
		fullPath = allUsersProfile + "\\Example Vendor\\" + fileName;
		
		return fullPath;
  }
	
	
	
	public void initializeSmart() throws TrackerException
	{
		initializeSmart(true);
	}
	
	
	public void initializeSmart(boolean forceInit) throws TrackerException
	{
		// Readiness is checked first. The line-jump decision is taken before "init smart" runs, so
		// it reflects the state before initialisation.
		if(! readyToInitialize(forceInit))
   			throw new TrackerException(Tracker.res.getString("Tracker_Is_Not_Ready"));

		boolean runLineJump = shouldRunLineJumpCorrection();
   	
		executeInit("init smart");
		if (runLineJump)
		{
			customInitialize();
		}
	}
	

	public void move(double azimuth, double zenith, double distance, boolean relative) throws TrackerException
	{
		String cmdStr = "move " + azimuth + " " + zenith + " " + distance + 
		               (relative ? " r" : " a");
		// A missing target does not fail the move.
		try {
			trackerCommand(cmdStr, 15000);
		} catch(NoTargetException e) {
			// nothing to do
		}
	}

	
	public void move(double azimuth, double zenith, double distance, boolean usePsd, boolean relative) throws TrackerException
	{
		// "b" or "f" selects PSD use, and "r" or "a" selects relative or absolute.
		String cmdStr = "move " + azimuth + " " + zenith + " " + distance + 
		               (relative ? " r" : " a") + (usePsd ? " b" : " f");
		try {
			trackerCommand(cmdStr, 15000);
		} catch(NoTargetException e) {
			// nothing to do
		}
	}

	
	public void home(boolean reverse) throws TrackerException
	{
		trackerCommand("home" + (reverse ? " b" : ""), 120000);
	}
	
	
	public void toggleSightOrientation() throws TrackerException
	{
		trackerCommand("backsight", 600000);
	}
		
	
   public void search(double radius, int timeout) throws TrackerException
   {
   	// Timeouts below 1000 are rejected. The overloads without a timeout use 600000 instead.
   	if(timeout < 1000)
   		throw new TrackerException(Tracker.res.getString("Timeout_Out_Of_Bounds"));
   	
   	String command = "fr " + radius;
   	
   	executeTrackerCommand(command, timeout);
   }
   
   
   public void search(double width, double height, int timeout) throws TrackerException
   {
   	if(timeout < 1000)
   		throw new TrackerException(Tracker.res.getString("Timeout_Out_Of_Bounds"));
   	
   	executeTrackerCommand("fr " + width + " " + height, timeout);
   }
   
   
   public void search(double width, double height) throws TrackerException
	{
   	trackerCommand("fr " + width + " " + height, 600000);
	}
	
   
	public void search(double radius) throws TrackerException
	{
   	trackerCommand("fr " + radius, 600000);
	}
	
	
	public void changeMotorState(boolean on) throws TrackerException
	{
		// Turning the motors on always adds auto_adjust.
		trackerCommand("motors " + (on ? "on auto_adjust" : "off"), 6000);
	}
	

	public void changeTrackingState(boolean on) throws TrackerException
	{
		trackerCommand("tracking " + (on ? "on" : "off"), 6000);
	}
	
	
	/**
	 * Change the ADM distance mode of the TrackerCypher.
	 *
	 * @param distMode
	 *    One of ADMOnly or UserSpecifiedDistance
	 */
	public void changeDistanceMeasureMode(DistanceMode distMode)
			throws TrackerException
	{
		if(distMode instanceof ADMOnly)
			trackerCommand("dist_mode adm auto_adjust", 6000);
		else if(distMode instanceof UserSpecifiedDistance)
			trackerCommand("dist_mode user", 6000);
	
		else
			throw new UnsupportedFeatureException(
					Tracker.res.getString("Mode_Not_Supported"));
	}
	
	
	/**
	 * Change the tracker target type and save it with the savecfg command.
	 * Supports SMR, windowed SMR, Mirror, cateye, and 6DoF target types.
	 * Unsupported target types will result in an UnsupportedFeatureException.
	 */
	public void changeTargetType(TargetType targetType)  throws TrackerException
	{
		String cmd = "";
	
		if(targetType instanceof SMRTargetType)
		{
			double diameter = ((SMRTargetType)targetType).getDiameter();
			
			// Diameters are matched in bands around the nominal size. Any other plain SMR falls
			// back to smr_user.
			if (diameter >= 0.038 && diameter <= 0.0382)  // 1 1/2 Target
	   	  cmd = "smr_1_1/2";
	   	else if (diameter >= 0.0126 && diameter <= 0.0128) // 1/2 Target
	   		cmd = "smr_1/2";
	   	else if (diameter >= 0.0221 && diameter <= 0.0223)  // 7/8 Target
				cmd = "smr_7/8";
	   	else
				cmd = "smr_user";
		}
		else if(targetType instanceof WindowedSMRTargetType)
		{
			double diameter = ((WindowedSMRTargetType)targetType).getDiameter();
			
			if (diameter >= 0.038 && diameter <= 0.0382)
			{
   		   cmd = "smr_1_1/2_windowed";
			}
			else if (diameter >= 0.022224 && diameter <= 0.022226)
			{
				cmd = "smr_7/8_windowed"; 
			}
			else
			{
   		   throw new UnsupportedFeatureException(
  					Tracker.res.getString("Target_Type_Not_Supported"));
			}
		}
		else if(targetType instanceof MirrorTargetType)
		{
			cmd = "mirror";
		}
		else if(targetType instanceof CatEyeTargetType)
		{
			if (!isCatEyeTargetCapable)
			{
				throw new UnsupportedFeatureException(Tracker.res.getString("Target_Type_Not_Supported"));
			}
			else
			{
				CatEyeTargetType catEyeTarget = (CatEyeTargetType)targetType;
				double offset = catEyeTarget.getOffset();
				double diameter = catEyeTarget.getDiameter();
				cmd = "cateye " + offset + " " + diameter;
			}
		}
		else if(targetType instanceof SixDofTargetType)
		{
			cmd = "sixdof";
		}
		else
		{
			throw new UnsupportedFeatureException(
					Tracker.res.getString("Target_Type_Not_Supported"));
		}
			
		// The target is saved with savecfg only if setting it succeeded.
		trackerCommand("target " + cmd, 1000);
		trackerCommand("savecfg", 15000);
	}


	/**
	 * Synchronized so the in-progress check and the abort are not interleaved with another abort.
	 * Aborting is a no-op when no command is running, and FTP errors are ignored.
	 */
	public synchronized void abort()
	{
		try
		{
			if(cmdInProgress)
				ftpClient.abort();
		}
		catch(FtpException e)
		{
		}
	}
   

	public void startMeasure(MeasureCfg cfg, DataTag[] tags) throws TrackerException
	{
		localStartMeasure(cfg, tags, true);
		return;
	}

  private synchronized void localStartMeasure(MeasureCfg mcfg, DataTag[] tags,
					      boolean generalMeasureFlag)
       throws TrackerException {
    int newMeasureType[] = null;
    int response;
    
    logLine("~Start Measure: "+ new Date().toString());

    // Fails if not connected, or if a measurement or command is already in progress.
    readyForCommand();
	  	  
    logLine("Send Measure Cfg: "+ new Date().toString());

    newMeasureType = checkAndSendCFGData(mcfg, tags, false, false, ftpClient,
						 "\\data\\measure.arg");
    logLine("in receiveMeasurementData: "+ new Date().toString());
    response = receiveMeasurementData(ftpClient);
    logLine("out receiveMeasurementData: " + response + " " + 
	    new Date().toString());
    // The measure command must answer 200; otherwise measureInProgress stays false and earlier
    // read settings are kept.
    if (response != Ftp.COMMAND_OK)
	throw exceptionFromResponse(ftpClient, response);
    
    logLine("after in and out receiveMeasurementData: " + response + " " + 
	    new Date().toString());
    // Update data so if measurement is terminated ReadData can still work.
    if (newMeasureType != null) {
      measureTypeList = newMeasureType;
      measureFilter = mcfg.getFilter();
      
    }
    this.generalMeasureFlag = generalMeasureFlag;
    // This is set last, so a failure in any earlier step leaves the tracker not measuring.
    measureInProgress = true;

    logLine("~out localStartMeasure: " + response + " " + 
	    new Date().toString());

  }
	  	  
  private void readyForCommand()
        throws InterfaceBusyException, NotConnectedException {

    if (! isConnected())
	throw new NotConnectedException();
    if (isMeasuring()|| cmdInProgress)  {
      throw new InterfaceBusyException(Tracker.res.getString("Measure_Or_Cmd_In_Progress"));
    }

  }

  private void sendMeasureCfg(Ftp ftp, MeasureCfg mcfg, DataTag[] tags, String file)
       throws TrackerException {

    int i;
    int response;
    TrackerException te=null;
    boolean retry;

    // Up to three attempts are made to send the configuration.
    for (i=0; i<3; i++) {
      retry = false;
      te = null;

      try {
	logLine("in sendMeasureCfg sendFTPStart : "+ new Date().toString());
	response = sendFTPStart(ftp, file);
	logLine("in sendMeasureCfg sendFTPStart : "+ response +": "+ new Date().toString());
	// 150 is the FTP reply that the data transfer is about to begin.
	if (response != Ftp.OPENING_DATA_CONNECTION){
	  logLine("sendMeasureCfg sendFTPStart exceptionFromResponse : "+ response +": "+ new Date().toString());
	  throw exceptionFromResponse(ftp, response);
	}
      } catch (FtpException exc) {
	// A failed start is thrown at once and is not retried; only failures while sending the lines
	// or ending the transfer lead to another attempt.
	throw convertFtpExc(exc);
      }


      logLine("in sendMeasureCfg sendLine : "+ new Date().toString());
      try {
	// The send order is maxobs, nsamps, start trigger, continue trigger, filter, then one tag line
	// per tag.
	ftp.sendLine("maxobs=0");
	ftp.sendLine("nsamps=" + mcfg.getSamplesPerObservation());
	sendStartTrigger(ftp, mcfg);
	sendContinueTrigger(ftp, mcfg);
	sendFilter(ftp, mcfg);
	for (int tagIdx=0; tagIdx<tags.length; tagIdx++)
	  ftp.sendLine("tag=" + tags[tagIdx].getName());
	logLine("out sendMeasureCfg sendLine : "+ new Date().toString());
      } catch (FtpException exc) {
	te = convertFtpExc(exc);
      } catch (TrackerException exc) {
	te = exc;
      } finally {
	try {
	  
	  logLine("in sendMeasureCfg sendEnd : "+ new Date().toString());
	  // sendEnd runs in finally so each transfer is closed even when a line fails, and the next
	  // attempt starts from a closed transfer.
	  response = ftpClient.sendEnd(10000);
	  logLine("out sendMeasureCfg sendEnd : "+ new Date().toString());
	  // An error from sending the lines takes precedence over the end response; the end response
	  // is only reported when the lines went through.
	  if (response != Ftp.DATA_PORT_CLOSED && te==null) {
	    logLine("sendMeasureCfg sendEnd exceptionFromResponse : "+ response +": "+ new Date().toString());
	    te = exceptionFromResponse(ftp, response);
	  }
	} catch (FtpException exc) {
	  if (te==null)
	    te = convertFtpExc(exc);
	}
      }

      if (te != null)
	  retry = true;
	
      if (!retry) {
	break;
      }
    }

    // i reaches 3 only when all three attempts failed, so the last error is thrown.
    if ((i == 3) && (te != null)){
      logLine("sendMeasureCfg max tries throw ex: "+ new Date().toString());
      throw te;
    }

  }

  private int receiveMeasurementData(Ftp ftp)
        throws TrackerException {

    int rc;
    int i;
    byte address[];
    int ipAddress[] = new int[4];
    int port;

    try {

      dgSocket = trkForeGndDgSocket.createSocket();

      // Set a timeout of 5 seconds to ensure we do not block indefinitly.
      // throws SocketException if unable to set timeout.

      dgSocket.setSoTimeout(DATAGRAM_SOCKET_TIMEOUT);
    
      address = ftp.getIPAddress().getAddress();

      port = dgSocket.getLocalPort();

      logLine("Measure port: " + port);
      
      //we do not want any negative values in our array.
      for (i = 0; i < 4; i++) {

	// Java bytes are signed, so an octet of 192 arrives as -64 and adding 256 restores it. Only
	// the first four address bytes are read.
	ipAddress[i] = address[i];

	if (ipAddress[i] < 0) {
	  ipAddress[i] = ipAddress[i] + 256; 
	}
      }

      // The port is sent as a high and a low byte; for example 5001 is sent as 19,137 (19*256 +
      // 137).
      rc = executeMeasureCommand(ftp, 
		    "measure " + 
		    ipAddress[0] +
		    "," +
		    ipAddress[1] +
		    "," +
		    ipAddress[2] +
		    "," + ipAddress[3] + 
		    "," +
		    (port / 256) +
		    "," +
		    (port % 256),
		    10000);
      // Note: The socket is closed again when the measurement is stopped.

    } catch (SocketException exc) {

      // The socket was created above, so every failure path closes it before throwing.
      trkForeGndDgSocket.closeSocket();

      if (exc instanceof UtilityOutOfPortsException)
	throw new CustomPortsException(Tracker.res.getString("Out_Of_Ports"));

      throw new CommunicationException(Tracker.res.getString("Measurement_Data_Exception"));

    } catch (FtpException exc) {
      
      trkForeGndDgSocket.closeSocket();

      throw convertFtpExc(exc);

    }

    return rc;

  }

  private void sendStartTrigger(Ftp ftp, MeasureCfg mcfg)
        throws FtpException, TrackerException {

    StartTrigger strig;

    strig = mcfg.getStartTrigger();
    if (strig instanceof ExternalStartTrigger)
      ftp.sendLine("start_type=digio");
    else if (strig instanceof NullStartTrigger)
      ftp.sendLine("start_type=nopause");
    else
      throw new UnsupportedFeatureException(Tracker.res.getString("Unknown_Start_Trigger"));
  }

  private void sendContinueTrigger(Ftp ftp, MeasureCfg mcfg)
        throws FtpException, TrackerException {

    ContinueTrigger ctrig;

    ctrig = mcfg.getContinueTrigger();
    if (ctrig instanceof NullContinueTrigger)
      ftp.sendLine("nth_type=noseq");
    else if (ctrig instanceof ExternalContinueTrigger)
      ftp.sendLine("nth_type=digio");
    else if (ctrig instanceof IntervalTrigger) {
      // Time and distance triggers need a second line carrying their parameter after the type
      // line.
      ftp.sendLine("nth_type=time");
      ftp.sendLine("obsrate=" + 
              ((IntervalTrigger)ctrig).getObservationRate());
    } else if (ctrig instanceof DistanceTrigger) {
      ftp.sendLine("nth_type=distance");
      ftp.sendLine("distance=" +
              ((DistanceTrigger)ctrig).getDistance());
    } else
      throw new UnsupportedFeatureException(Tracker.res.getString("Unknown_Continue_Trigger"));
  }

  private void sendFilter(Ftp ftp, MeasureCfg mcfg)
        throws FtpException, TrackerException {

    int sm;

    Filter f = mcfg.getFilter();
    if (f instanceof NullFilter)
      ftp.sendLine("filter=none");
    else if (f instanceof AverageFilter)
      ftp.sendLine("filter=firstorder");
    else if (f instanceof StdDevFilter)
      ftp.sendLine("filter=stddev");
    else if (f instanceof AdaptiveFilter) {
      ftp.sendLine("filter=adaptive");
      ftp.sendLine("sdm=" + ((AdaptiveFilter)f).getSdm());
      // The status mask defaults to 0xFFFF, sent in decimal as 65535, unless the filter supplies
      // its own.
      sm = 0xFFFF;
      if (f instanceof AdaptiveFilterInternal)
        sm = ((AdaptiveFilterInternal)f).getStatusMask();
      ftp.sendLine("statusmask=" + sm);
    } else if (f instanceof InterpolationFilter)
      ftp.sendLine("filter=linearinterpolation");
    else
      throw new UnsupportedFeatureException(Tracker.res.getString("Unknown_Filter"));
  }

  private static TrackerException exceptionFromResponse(Ftp ftp, int response) {
    String lastResponse;

    logLine("in getLastResponse exceptionFromResponse: "+ response + " : "+ new Date().toString());
    // If the last response cannot be read, a generic communication error is returned whatever the
    // response code was.
    try  {
      lastResponse = ftp.getLastResponse();
      logLine("getLastResponse exceptionFromResponse: "+ lastResponse+ " : "+ new Date().toString());
    } catch (FtpException ex)  {
      logLine("Exception getLastResponse exceptionFromResponse");
      if (debugWriter != null)
	ex.printStackTrace(debugWriter);
      
      return new CommunicationException(Tracker.res.getString("Unexpected_FTP_Exception_Last_Response"));
      
    }

    
    switch (response) {
      case 340:
	return new RequestException(lastResponse);

      case 421:
      case 425:
      case 428:
      case 429:
      case 520:
      case 530:
	return new CommunicationException(lastResponse);

      case 450:
      case 452:
      case 454:
      case 455:
      case 456:
      case 555:
	return new InternalTrackerException(lastResponse);

      case 453:
	return new InternalDeviceFailureException(lastResponse);

      case 500:
      case 501:
      case 503:
	return new BadCommandException(lastResponse);

      case 550:
	return new PermissionException(lastResponse);

      case 552:
      case 557:
	return new FileAccessException(lastResponse);

      case 556:
      case 558:
	// For 556 and 558 the error is derived from the reason code carried in the response text.
	return exceptionFromReason(lastResponse);

      default:
	return new TrackerException(lastResponse);
    }
  }

  private static TrackerException convertFtpExc(FtpException exc) {

    try {
      // Rethrowing lets the catch clauses select the matching type. The specific subclasses come
      // first, and the final FtpException clause catches everything else.
      throw exc;
    } catch (FtpAbortedException ex) {
      return new AbortedException();
    } catch (FtpAlreadyConnectedException ex) {
      return new AlreadyConnectedException();
    } catch (FtpBusyException ex) {
      return new InterfaceBusyException(Tracker.res.getString("FTP_Busy"));
      
    } catch (FtpNoResponseException ex) {
      return new NoResponseException();
    } catch (FtpNotConnectedException ex) {
      return new NotConnectedException();
    } catch (FtpOutOfPortsException ex) {
      return new CustomPortsException(Tracker.res.getString("Out_Of_Ports"));
    } catch (FtpException ex) {

      // This exception was not anticipated.  Return what the exception
      // says, or a generic message stating that an unanticipated
      // exception occurred if it carries no text.
      // By catching FtpException here we also capture exceptions of the
      // ftp package that are not known to this package.
      
      if (ex.getText().equals(""))
	return new CommunicationException(Tracker.res.getString("Unexpected_FTP_Exception"));
      else
	return new CommunicationException(ex.getText());
    }
  }

  private static TrackerException exceptionFromReason(String lastResponseStr) {
    // The text must hold at least two tokens: the reply code, then a hexadecimal reason code.
    StringTokenizer tkns = new StringTokenizer(lastResponseStr);
    String codeStr;
    int code;

    tkns.nextToken();  // Code (ie 558:)
    codeStr = tkns.nextToken();
    try {
      // The reason is parsed as hexadecimal; for example "1E" gives 30, which maps to
      // TrackingStateException. The message shows the decimal value, as "Code: 30".
      code = Integer.parseInt(codeStr, 16);
    } catch (NumberFormatException ex) {
      return new CommunicationException(Tracker.res.getString("FTP_Response_String_Not_In_Expected_Format"));
    }

    String str = Tracker.res.getString("Code") + ": " + code;
    
    switch (code) {
      case 0x01:
	return new DeviceLockedException(str);

      case 0x02:
      case 0x03:
      case 0x04:
      case 0x08:
      case 0x09:
      case 0x0A:
      case 0x0B:
      case 0x0C:
      case 0x0E:
      case 0x10:
      case 0x11:
      case 0x19:
      case 0x30:
        return new InternalTrackerException(str);

      case 0x05:
      case 0x0F:
      case 0x17:
      case 0x44:
        return new MotorStateException(str);

      case 0x06:
      case 0x13:
        return new LaserStateException(str);

      case 0x0D:
        return new NoTargetException(str);

      case 0x12:
        return new DoubleFaultException(str);

      case 0x1B:
      case 0x31:
        return new DistanceSetException(str);

      case 0x1E:
        return new TrackingStateException(str);

      case 0x45:
        return new InternalDeviceFailureException(str);

      case 0x46:
        return new HardwareNotInstalledException(str);

      default:
        // 0x5A and 0x5D get their own messages instead of the bare code.
        if (code == 0x5A)
	    return new TrackerException(Tracker.res.getString("ADM_Darklev_Execeded_Threshold"));
        if (code == 0x5D)
	    return new TrackerException(Tracker.res.getString("ADM_Failed_To_Stabilize"));

        return new TrackerException(str);
    }
  }

  private static int[] createTypeList(DataTag[] tags)
        throws TrackerException {

    int size = tags.length;
    int[] retval = new int[size];
    int i;

    for (i=0; i<size; i++) {
      if (tags[i] instanceof DataTagUnsigned8)
        retval[i] = UNSIGNED8;
      else if (tags[i] instanceof DataTagUnsigned16)
        retval[i] = UNSIGNED16;
      else if (tags[i] instanceof DataTagUnsigned32)
        retval[i] = UNSIGNED32;
      else if (tags[i] instanceof DataTagDouble)
        retval[i] = DOUBLE;
      else
        throw new UnsupportedFeatureException(Tracker.res.getString("Unknown_Data_Tag"));
    }
    return retval;
  }

  @Override
  public MeasureData[] readMeasureData(int numberOfSets)
       throws TrackerException {

    testAndSetReadData(true);
    try {
      // The read runs outside the lock and can block on the socket, so other synchronized methods
      // can run meanwhile.
      return readData(ftpClient, numberOfSets, measureTypeList, measureFilter);
    } catch (IOException exc) {
      throw new CommunicationException(Tracker.res.getString("Measurement_Data_Exception"));
    } catch (FtpException exc) {
      throw convertFtpExc(exc);
    } finally {
      // The read flag is cleared even when the read fails, so later reads are not locked out.
      releaseReadData();
    }
  }

  private void testAndSetReadData(boolean generalMeasure)
       throws TrackerException {
    // The check and the setting of readInProgress happen under one lock, so only one read can
    // claim the data stream at a time.
    synchronized (this) {
      if (! isConnected())
	throw new NotConnectedException();
      // A read must match the kind of measurement that was started; point reads work only after
      // startMeasurePoint, and general reads only after a general start.
      if (! isMeasuring() || generalMeasure!=generalMeasureFlag)
        throw new NoDataAvailableException();
      if (readInProgress)
        throw new InterfaceBusyException(Tracker.res.getString("Read_In_Progress"));
      readInProgress = true;
    }
  }

  private MeasureData[] readData(Ftp ftp, int numberOfSets, int[] measureTypeList, Filter filter)
        throws IOException, FtpException {

    MeasureData[] list = new MeasureData[numberOfSets];
    long seconds;
    int microSeconds;

    DataInputStream is = null;
    ByteArrayInputStream bs = null;

    Object[] datapoint;
    Object[] variance;

    int setIdx, typeIdx;

    // Loop reading data points.
    for (setIdx = 0; setIdx < numberOfSets; setIdx++) {
      // Each element takes 8 bytes after the 8 byte time stamp;
      // standard deviations double the packet.
      if (filter instanceof StdDevFilter)
        buf = new byte[((8 * measureTypeList.length) + 8) * 2];
      else
        buf = new byte[(8 * measureTypeList.length) + 8];

      packet = new DatagramPacket(buf, buf.length);

      receiveDgPacket(dgSocket, packet);

      bs = new ByteArrayInputStream(packet.getData());
      is = new DataInputStream(bs);

      datapoint = new Object[measureTypeList.length];

      seconds = is.readInt();
      microSeconds = is.readInt();

      for (typeIdx = 0; typeIdx < measureTypeList.length; typeIdx++) {
        datapoint[typeIdx] = readDataElement(is, measureTypeList[typeIdx]);
      }
      variance = null;
      if (filter instanceof StdDevFilter) {
	variance = new Object[measureTypeList.length];
	for (typeIdx = 0; typeIdx < measureTypeList.length; typeIdx++) {
	  variance[typeIdx] = readDataElement(is, measureTypeList[typeIdx]);
	}
      }

      MeasureData md = new MeasureData(((double)seconds)+microSeconds/1.e6, datapoint,
	                variance==null ? null : new MeasureStdDev(variance));
      list[setIdx] = md;

    }

    return list;
  }

  private void releaseReadData()
       {
    readInProgress = false;
  }

  private Object readDataElement(DataInputStream is, int typeElement)
            throws FtpException, IOException {
    
    Object dataObj = null;

    // The cases match the codes produced by createTypeList. Any other code gives null and skips no
    // bytes.
    switch (typeElement) {
      case UNSIGNED8:
	// Masking with 0xFF reads the byte as unsigned, so 0xFF gives 255, not -1. The seven skipped
	// bytes pad the element to its 8-byte slot.
	dataObj = new Short((short) ((short)is.readByte()&(short)0xFF));
	is.skip(7);
	break;
      case UNSIGNED16:
	dataObj = new Integer(is.readUnsignedShort());
	is.skip(6);
	break;
      case UNSIGNED32:
	// Masking into a long keeps the value unsigned, so 0xFFFFFFFF gives 4294967295, not -1.
	dataObj = new Long(is.readInt()&0xFFFFFFFFL);
	is.skip(4);
	break;
      case DOUBLE:
	dataObj = new Double(is.readDouble());
	break;
    }

    return dataObj;
  }


  @Override
  public synchronized void stopMeasure()
       throws TrackerException {
    logLine("~In stopMeasure: "+ new Date().toString());
    localStopMeasure(true);
    logLine("~Out stopMeasure: "+ new Date().toString());
  }

  /** Stops the running measurement if it is of the requested kind.
   *  An I/O failure or a missing response still counts as stopped;
   *  any other ftp failure is reported after the socket is closed.
   */
  private synchronized void localStopMeasure(boolean general)
       throws TrackerException {

    if (! isConnected())
	throw new NotConnectedException();

    try {
      // A stop of the other kind, or a stop when not measuring, does nothing.
      if (isMeasuring() && general==generalMeasureFlag)  {
	executeMeasureCommand(ftpClient, "measure", 10000);
	trkForeGndDgSocket.closeSocket();
	packet = null;
        measureInProgress = false;
      }
    }catch (FtpIOException exc) {
      trkForeGndDgSocket.closeSocket();
      packet = null;
      measureInProgress = false;

    } catch (FtpNoResponseException exc) {
      trkForeGndDgSocket.closeSocket();
      packet = null;
      measureInProgress = false;
      
    } catch (FtpException exc) {    
      // On other failures the measurement is still treated as in progress, and the socket is
      // closed anyway.
      trkForeGndDgSocket.closeSocket();
      throw convertFtpExc(exc);
    }

  }

  @Override
  public void startMeasurePoint(MeasureCfg mcfg)
       throws TrackerException {

    // false marks this as a point measurement, so only readMeasurePointData can read its data.
    localStartMeasure(mcfg, pointMeasurementTags, false);
  }

  @Override
  public MeasurePointData[] readMeasurePointData(int numberOfPoints)
       throws TrackerException {

    testAndSetReadData(false);
    try {
      return readPointData(ftpClient, numberOfPoints, measureFilter);
    } catch (IOException exc) {
      throw new CommunicationException(Tracker.res.getString("Measurement_Data_Exception"));
    } catch (FtpException exc) {
      throw convertFtpExc(exc);
    } finally {
      releaseReadData();
    }
  }

    private MeasurePointData[] localReadPointData(Ftp ftpClient, int numToRead, Filter filter,boolean backndRead,boolean factoryPort) throws IOException,FtpException
	{
		int i;
		double tsec,x,y,z, sensitivity, implausibleValueMax;
		double sixDofA = 0.0, sixDofB = 0.0, sixDofC = 0.0;
		int  zenithFlag,azimuthFlag,stat=0,statX=-1,statY=-1,statZ=-1,distanceFlag,faultFlag=-1;
        boolean invalidPacket;	// as we read, we check for bad data
		DataInputStream is;
        MeasurePointData mpData[] = new MeasurePointData[numToRead];
        // array for storing the point data (array because of multiples)
		byte[] aByte;
        int receiveBufSz = 256;		// how big the receive buffer is

        long sixDofStatFlag = 0;
        boolean is8PointMeas = false;

        if (sixDofCapableTrk)
        {
            // 6DOF packets carry three more values, their flags and standard deviations, so a
            // larger buffer is used.
            receiveBufSz = 512;
        }
        
		for (i = 0; i < numToRead; i++)
		{
            // receive packet is different for background or non-background read:
            //   packet with data from the active port
            if (!backndRead)
            {
				buf = new byte[receiveBufSz];
				packet = new DatagramPacket (buf, buf.length);
				receiveDgPacket(dgSocket, packet);
				if (null == packet)
					throw new IOException();

				aByte = packet.getData();
				is = new DataInputStream(new ByteArrayInputStream(aByte));			
            }
            else
            {
				if (factoryPort)
				{
					// packet with data from the port used for factory background reading
					factoryBkndBuf = new byte[receiveBufSz];
					factoryBkndPacket = new DatagramPacket(factoryBkndBuf, factoryBkndBuf.length);
					receiveDgPacket(factoryBkndDgSocket, factoryBkndPacket);
					if (null == factoryBkndPacket)
						throw new IOException();

					aByte = factoryBkndPacket.getData();
					is = new DataInputStream(new ByteArrayInputStream(aByte));						
				}
				else
				{
					// packet with data from the background port
					bkndBuf = new byte[receiveBufSz];
					bkndPacket = new DatagramPacket(bkndBuf, bkndBuf.length);
					receiveDgPacket(bkndDgSocket, bkndPacket);
					if (null == bkndPacket)
						throw new IOException();

					aByte = bkndPacket.getData();
					is = new DataInputStream(new ByteArrayInputStream(aByte));						
				}
            }
                
            invalidPacket = false;
			// Seconds plus microseconds. For example, 12 and 500000 give 12.5.
			tsec = is.readInt()+is.readInt()/1e6;	// elapsed time when point was taken
			// IEEEremainder by 2π maps the angle into [-π, π]. For example, 3π/2 becomes -π/2.
			x = Math.IEEEremainder((Double)readDataElement(is,DOUBLE),2*Math.PI); // horizontal angle in radians
			azimuthFlag = ((Integer )readDataElement(is,UNSIGNED16)).intValue();		// horizontal flag
			y = Math.IEEEremainder((Double)readDataElement(is,DOUBLE),2*Math.PI); // vertical angle in radians
			zenithFlag = ((Integer )readDataElement(is,UNSIGNED16)).intValue();		// vertical flag
			z = ((Double )readDataElement(is,DOUBLE)).doubleValue();		// slope distance in meters
			distanceFlag = ((Integer )readDataElement(is,UNSIGNED16)).intValue();	// distance flag
			// A non-zero flag on any of the three values marks the whole point as faulty.
			faultFlag = (azimuthFlag | zenithFlag | distanceFlag);							// make up a fault flag from the three flags
			// The 6DOF fields follow the distance flag. They are present only for a 6DOF tracker,
			// and reading them on other trackers would consume the standard deviation fields.
			if (sixDofCapableTrk)
			{
				// read the status of the 6DOF values
				sixDofStatFlag = ((Long )readDataElement(is,UNSIGNED32)).longValue();

				// read the three 6DOF values, each followed by its flag
				sixDofA = ((Double )readDataElement(is,DOUBLE)).doubleValue();
				statX = ((Integer )readDataElement(is,UNSIGNED16)).intValue();
				
				sixDofB = ((Double )readDataElement(is,DOUBLE)).doubleValue();
				statY = ((Integer )readDataElement(is,UNSIGNED16)).intValue();
				
				sixDofC = ((Double )readDataElement(is,DOUBLE)).doubleValue();
				statZ = ((Integer )readDataElement(is,UNSIGNED16)).intValue();
				
				// for 8 point measurements, the flags of the three 6DOF values
				//   are ORed to the three flags above
				if (sixDofStatFlag == 8)
				{
					// Once set, this stays true for every later point returned by the same call,
					// because it is declared outside the loop.
					is8PointMeas = true;
					faultFlag = (azimuthFlag | zenithFlag | distanceFlag | statX | statY | statZ);
				}
			}
			
			
			// stat is 0 when all flags are clear, 2 when bit 0 of any flag is set, and 1 for any
			// other non-zero flag.
			if (faultFlag == 0)
				stat = 0;	// normal --> data is good
			else if ((faultFlag & 1)!= 0)
				stat = 2;	// fault bit set
			else
				stat = 1;	// DNF 

			MeasurePointStdDev mpStdDev = null;

			if (filter instanceof StdDevFilter)
			{
				double xStdDev = -1;
				double yStdDev = -1;
				double zStdDev = -1;
				double xStdDev6 = -1;
				double yStdDev6 = -1;
				double zStdDev6 = -1;

				// Reducing by π keeps the standard deviation within [-π/2, π/2].
				xStdDev = 
					Math.IEEEremainder(((Double )readDataElement(is,DOUBLE)).doubleValue(),Math.PI); // horizontal angle std. dev.
				// The point packet has 8 bytes between the standard deviation values that are not
				// used here. Every skip must stay in step with the reads, or all later values are
				// taken from the wrong offsets.
				is.skip(8);
				yStdDev = 
					Math.IEEEremainder(((Double )readDataElement(is,DOUBLE)).doubleValue(),Math.PI); // vertical angle std. dev.
				is.skip(8);
				zStdDev = ((Double )readDataElement(is,DOUBLE)).doubleValue();			 // distance std. dev.
				
				if (sixDofCapableTrk)
				{
					// std. devs. of the three 6DOF values
					is.skip(8);
					is.skip(8);
					xStdDev6 = ((Double )readDataElement(is,DOUBLE)).doubleValue();
					
					is.skip(8);
					yStdDev6 = ((Double )readDataElement(is,DOUBLE)).doubleValue();
					
					is.skip(8);
					zStdDev6 = ((Double )readDataElement(is,DOUBLE)).doubleValue();
				}
				
				// make the object
				mpStdDev = new MeasurePointStdDev(xStdDev,yStdDev,zStdDev,
													xStdDev6,yStdDev6,zStdDev6,
													sixDofCapableTrk);
			}

            // Check for implausibly small or large values
            sensitivity = 1e-25;
            implausibleValueMax = 1E10;
			
			if (sixDofCapableTrk)
			{
				// A value whose own flag is clear must lie between 1e-25 and 1e10 in magnitude,
				// the distance not being compared as an absolute value. A flagged value is exempt,
				// since its fault is already reported through stat.
				if ((Math.abs(x) < sensitivity  && azimuthFlag == 0) ||
					(Math.abs(y) < sensitivity  && zenithFlag == 0) ||
					(z < sensitivity  && distanceFlag == 0) ||
					(Math.abs(x) > implausibleValueMax  && azimuthFlag == 0) ||
					(Math.abs(y) > implausibleValueMax  && zenithFlag == 0) ||
					(z > implausibleValueMax  && distanceFlag == 0) ||
					(Math.abs(sixDofA) < sensitivity  && statX == 0) ||
					(Math.abs(sixDofB) < sensitivity  && statY == 0) ||
					(Math.abs(sixDofC) < sensitivity  && statZ == 0))
					invalidPacket = true;
			}
			else
			{
				if ((Math.abs(x) < sensitivity  && azimuthFlag == 0) ||
					(Math.abs(y) < sensitivity  && zenithFlag == 0) ||
					(z < sensitivity  && distanceFlag == 0) ||
					(Math.abs(x) > implausibleValueMax  && azimuthFlag == 0) ||
					(Math.abs(y) > implausibleValueMax  && zenithFlag == 0) ||
					(z > implausibleValueMax  && distanceFlag == 0))
					invalidPacket = true;
			}
            // A packet that fails the plausibility check is thrown away and the same slot is read
            // again, so the loop ends only after numToRead packets pass. There is no retry limit:
            // a steady stream of bad packets keeps this loop reading for as long as the socket
            // delivers.
            if (invalidPacket)
            {
                // try to get everything correct by reading again
                i--;
                continue;
            } 
			mpData[i] = new MeasurePointData(tsec,x,y,z,stat,mpStdDev,
												sixDofA, sixDofB, sixDofC, sixDofCapableTrk,
												is8PointMeas);
		}

        return mpData;
    }
	
	/**
         Reads measurement point data from the instrument.

         @param  numToRead   the number of data points to read
         @param  filter      an instance of a class implementing the
                                 {@link Filter Filter} interface, specifying the type of
                                 filter on the data to be returned
         @return             an array of the measurement point data
     */
    private MeasurePointData[] readPointData(Ftp ftpClient, int numToRead, Filter filter) throws IOException,FtpException
	{
		// Ordinary point reads use the active port, not either background port.
		return localReadPointData(ftpClient, numToRead, filter, false, false);
	}
    
    /**
         Stops the point measurements.
     */
	@Override
	public synchronized void stopMeasurePoint() throws TrackerException
	{
		localStopMeasure(false);
	}
    

    /**
     Start background measurements with the given configuration and data tags.
     	
     	The filter of the configuration is saved to decipher the received data.
    */
	@Override
    public synchronized void startBkndMeasure(MeasureCfg cfg, DataTag[] tag) throws TrackerException
    {
    	localStartBkndMeasure(cfg, tag, true, false);
    }
    

    /**
     Start background measurements on the "factory" port.  Works the same way
     	as {@link #startBkndMeasure startBkndMeasure}.
    */
	@Override
    public synchronized void startFactoryBkndMeasure(MeasureCfg cfg, DataTag[] tag) throws TrackerException
    {
    	localStartBkndMeasure(cfg, tag, true, true);
    }
    
	private synchronized void localStartBkndMeasure(MeasureCfg cfg, DataTag[] tag, boolean givesReceipt, boolean factoryPort) throws TrackerException
	{
        int result;
		int[] cfgOk;
		// Port 1 and port 2 each have their own configuration file, matching the "bkndmeasure 1"
		// and "bkndmeasure 2" commands.
		String cfgFile = "\\data\\bkndmeas1.arg";

		readyForCommand();

		// make sure we aren't doing a factory bkndread already
		if (factoryPort)
		{
			// Each port can run only one background measurement at a time; the other port is not
			// affected.
			if (isFactoryBkndMeasuring())
				throw new InterfaceBusyException(Tracker.res.getString("Factory_Bkgnd_Measurement_In_Progress"));
			cfgFile = "\\data\\bkndmeas2.arg";
		}
		else		// if not a factory bknd measure, we're still in the non-factory state
			if (isBkndMeasuring())
				throw new InterfaceBusyException(Tracker.res.getString("Bkgnd_Measurements_In_Progress"));

		// The configuration is sent before the bkndmeasure command. The in-progress flags are set
		// only after a 200 reply, so a failed start leaves the port marked idle. When cfgOk is
		// null, the type list and filter from the previous run stay in place.
		cfgOk = checkAndSendCFGData(cfg,tag,true,factoryPort,ftpClient,cfgFile);
		result = receiveBkndMeasurementData(ftpClient, factoryPort);
		if (result != Ftp.COMMAND_OK)
			throw exceptionFromResponse(ftpClient, result);
		
		if (factoryPort)
		{
			if (cfgOk != null)
			{
    			factoryBkndMeasureTypeList = cfgOk;
				factoryBkndMeasureFilter = cfg.getFilter();	// save the filter as well
			}
			// true for a general background measurement, false for a point measurement. Reads and
			// stops compare against this to tell the two apart on the same port.
			factoryBkndGeneralMeasureFlag = givesReceipt;
			factoryBkndMeasureInProgress = true;
		}
		else
		{
			if (null != cfgOk)
			{
				bkndMeasureTypeList = cfgOk;
				bkndMeasureFilter = cfg.getFilter();	// save the filter as well
			}
			bkndGeneralMeasureFlag = givesReceipt;
			bkndMeasureInProgress = true;
		}
	}
	

	/** @return true if background measurements in progress */
	private boolean isBkndMeasuring()
	{
		return bkndMeasureInProgress;
	}

	/** @return true if factory background measurements in progress */
	private boolean isFactoryBkndMeasuring()
	{
		return factoryBkndMeasureInProgress;
	}
	
	/**
	 * Start background measurement and get the result from an ftp server.  This
	 *   sends the "bkndmeasure" ftp command to the distomat.
	 */
	private int receiveBkndMeasurementData(Ftp ftp, boolean factoryPort) throws TrackerException
	{
		int iIP[] = new int[4];		// ip address (turn from signed bytes to unsigned ints)
		byte ip[];					// tester's ip address
		int port;					// background port
		int result = -1;
		DatagramSocket dgSocket;

		try
		{
			// Each port keeps its own socket, so factory and standard background streams can run
			// side by side.
			if (factoryPort)
                dgSocket = trkFactoryBackGndDgSocket.createSocket();
			else
                dgSocket = trkBackGndDgSocket.createSocket();

			// receiveDgPacket treats a timeout as "check the connection, then wait again". This 5
			// second limit is therefore how often a blocked background read notices a disconnect.
			dgSocket.setSoTimeout(DATAGRAM_SOCKET_TIMEOUT);	/* 5 seconds in milliseconds */
			
			// Address coordinates
			ip = ftp.getIPAddress().getAddress();	// tester's ip address
			port = dgSocket.getLocalPort();		// tester's running udp port

			logLine("Bknd Measure port: "+port);
	
			// turn the signed bytes of the IP address into unsigned values
			for (int i = 0; i < 4; i++)
			{
				// Java bytes are signed, so an octet of 192 arrives as -64. Adding 256 restores
				// the unsigned 0..255 value the command text needs.
				iIP[i] = ip[i];
				if (iIP[i] < 0)
					iIP[i] += 256;
				
			}
			
			result = executeMeasureCommand(
							ftp,
							"bkndmeasure " + (factoryPort ? "2 " : "1 ")
								+ iIP[0] + ","
								+ iIP[1] + ","
								+ iIP[2] + ","
								+ iIP[3] + ","
								+ (port/256) + "," + (port%256),
							10000
			);

			// and store a reference if we succeeded
			if (factoryPort)
				factoryBkndDgSocket = dgSocket;
			else
				bkndDgSocket = dgSocket;	
		}
		catch (SocketException e)
		{
            // The socket is closed on failure so its port is handed back before the exception
            // propagates. Running out of ports is reported separately from other socket errors.
            if (factoryPort)
                trkFactoryBackGndDgSocket.closeSocket();
            else            
                trkBackGndDgSocket.closeSocket();
			
			if (e instanceof UtilityOutOfPortsException)
				throw new CustomPortsException(Tracker.res.getString("Out_Of_Ports"));
			else throw new CommunicationException(Tracker.res.getString("Measurement_Data_Exception"));
		}
		catch (FtpException ftpe)
		{
            if (factoryPort)
                trkFactoryBackGndDgSocket.closeSocket();
			else
                trkBackGndDgSocket.closeSocket();

            throw convertFtpExc(ftpe);
		}
		return result;
	}
	
	/**
     Reads background measurement data from the instrument.

		@param numReads	the number of data points to read
         @exception TrackerException if a tracker error occurs
     */
	@Override
	public MeasureData[] readBkndMeasureData(int numReads) throws TrackerException
	{
		return localReadBkndMeasureData(numReads, false);
	}

	@Override
	public MeasureData[] readFactoryBkndMeasureData(int numReads) throws TrackerException
	{
		return localReadBkndMeasureData(numReads, true);
	}
    
	private MeasureData[] localReadBkndMeasureData(int numReads, boolean factoryPort) throws TrackerException
	{
		MeasureData[] c = null;
		int retry = 0;

		// Each pass claims and releases the read flag. A retry after an FtpException therefore
		// re-checks that the measurement is still running, and can end in NoDataAvailableException
		// if it was stopped meanwhile. An IOException ends the loop at once.
		do
		{
			testAndSetBkndReadData(true, factoryPort);

			try
			{
				if (factoryPort)
                {
					c = readBkndData(true, numReads,factoryBkndMeasureTypeList, factoryBkndMeasureFilter);
                }
                else
                {
					c = readBkndData(false, numReads,bkndMeasureTypeList, bkndMeasureFilter);
                }
				retry = 0;
			}
			catch (IOException e)
			{
				throw new CommunicationException(Tracker.res.getString("Measurement_Data_Exception"));
			}
			catch (FtpException ftpe)
			{
				// try receiving again
				retry = 1;
			}
			finally
			{
				releaseBkndReadData(factoryPort);
			}
		} while (retry != 0);

		return c;
	}
	
	/**
	 * The check and the set happen under one lock, so only one reader per port can pass. The
	 * blocking receive runs outside the lock, so a stop call is not held up by a waiting read.
	 * isReading must equal the flag saved at start, so a general read cannot consume a point
	 * stream and the reverse.
	 */
	private void testAndSetBkndReadData(boolean isReading, boolean factoryPort) throws TrackerException
	{
		synchronized(this)
		{
			if (!isConnected())
				throw new NotConnectedException();

			if (factoryPort)
			{
				if (!isFactoryBkndMeasuring() || isReading != factoryBkndGeneralMeasureFlag)
					throw new NoDataAvailableException();
				if (factoryBkndReadInProgress)
					throw new InterfaceBusyException(Tracker.res.getString("Factory_Background_Read_In_Progress"));
				factoryBkndReadInProgress = true;
			}
			else {	// if not a factory bkgndMeasure --> in non-factory reading operation
				if (!isBkndMeasuring() || isReading != bkndGeneralMeasureFlag)
					throw new NoDataAvailableException();
				if (bkndReadInProgress)
					throw new InterfaceBusyException(Tracker.res.getString("Background_Read_In_Progress"));
				bkndReadInProgress = true;
			}
		}
	}
	
	/**
	 * Blocks until a datagram arrives. A receive timeout (an InterruptedIOException) only ends the
	 * wait with an IOException once isConnected() is false. While connected, it retries
	 * indefinitely.
	 */
	private void receiveDgPacket(DatagramSocket dgSocket, DatagramPacket packet)
			throws IOException
	{
		do
		{
			try
			{
				dgSocket.receive(packet);
				break;	// these lines executed if receive() doesn't hang up
			}
			catch (InterruptedIOException e)
			{
				if (!isConnected())		// check if we disconnected
					throw new IOException();
					// no it wasn't -- try receiving again
			} 
		} while (true);
	}
	
    /**
     Read background measurement data of the given types from the datagram socket.
    */
    private MeasureData[] readBkndData(boolean factoryPort, int readCount, int typeList[], Filter filter)
                           throws IOException,FtpException
    {
        DataInputStream is;

        int i, j;

        double time;

		byte[] aByte;
        MeasureData md[] = new MeasureData[readCount];

		for (i=0; i < readCount; i++)
        {
			if (factoryPort)
			{
				// The buffer holds 8 bytes for the timestamp (two ints) plus 8 per requested type.
				// It is doubled when a StdDevFilter adds a second value per type. For example, 3
				// types give 32 bytes, or 64 with standard deviations.
				if (filter instanceof StdDevFilter)				
					factoryBkndBuf = new byte[((typeList.length * 8) + 8) * 2];
				else factoryBkndBuf = new byte[(typeList.length * 8) + 8];
				factoryBkndPacket = new DatagramPacket(factoryBkndBuf, factoryBkndBuf.length);
				receiveDgPacket(factoryBkndDgSocket, factoryBkndPacket);
				if (null == factoryBkndPacket)
					throw new IOException();

				aByte = factoryBkndPacket.getData();
				is = new DataInputStream(new ByteArrayInputStream(aByte));
			}
			else		// a standard bkgnd measurement
			{
				if (filter instanceof StdDevFilter)				
					bkndBuf = new byte[((typeList.length * 8) + 8) * 2];
				else bkndBuf = new byte[(typeList.length * 8) + 8];
				bkndPacket = new DatagramPacket(bkndBuf, bkndBuf.length);
				receiveDgPacket(bkndDgSocket, bkndPacket);

				if (null == bkndPacket)
					throw new IOException();

				aByte = bkndPacket.getData();
				is = new DataInputStream(new ByteArrayInputStream(aByte));
			}

            // One element is read per type, in the order of typeList, which must match the order
            // given in the configuration sent at start.
            Object[] values = new Object[typeList.length];

			// read time stamp for this data point
            time = is.readInt()+is.readInt()/1e6;
            
			for (j=0;j<typeList.length;j++)
                values[j]=readDataElement(is,typeList[j]);
            
			MeasureStdDev mStdDev = null;

			if (filter instanceof StdDevFilter)
			{
				// Standard deviations repeat the type list, in the same order, after all the
				// values.
				Object[] standardDeviation = new Object[typeList.length];
				for (j=0;j<typeList.length;j++)
					standardDeviation[j]=readDataElement(is,typeList[j]);

				mStdDev = new MeasureStdDev(standardDeviation);
			}

			md[i] = new MeasureData(time,values,mStdDev);
        }

      return md;
    }
	
	private void releaseBkndReadData(boolean factoryPort)
	{
		synchronized (this)
		{
			if (factoryPort)
				factoryBkndReadInProgress = false;
			else bkndReadInProgress = false;
		}
	}
    
    /**
         Cancel measurements started by the {@link #startBkndMeasure startBkndMeasure}
                 method.

         <p>This sends the "bkndmeasure 1" command to the instrument.

         <p>Returns without throwing an exception if no measurement is in progress.
     */
	@Override
    public void stopBkndMeasure() throws TrackerException
    {
    	localStopBkndMeasure(true, false);
    }
    
	@Override
    public void stopFactoryBkndMeasure() throws TrackerException
    {
    	localStopBkndMeasure(true, true);
    }
    
    /** Stop measure for a datagram background measure on either the
     	background or "factory" port. */
    private synchronized void localStopBkndMeasure(boolean givesReceipt, boolean factoryPort) throws TrackerException
    {
		if (!isConnected())
			throw new NotConnectedException();

		// need to check what the type of background measurement this is -- if factory,
		//   then we kill a factory background measurement.  If "non-factory", then we
		//   kill the standard background measurement
		if (factoryPort) {
			if (isFactoryBkndMeasuring()) {			// check if we're doing a factory background measurement
			    if (givesReceipt == factoryBkndGeneralMeasureFlag)
                {	// check the general measurement background flag
                    try
                    {

                        executeMeasureCommand(ftpClient, "bkndmeasure 2",
                                                       10000);
                        trkFactoryBackGndDgSocket.closeSocket();
                        factoryBkndPacket = null;
                        factoryBkndMeasureInProgress = false;
                    }
                    catch (FtpIOException ftpioe)
                    {
                        trkFactoryBackGndDgSocket.closeSocket();
                        factoryBkndPacket = null;
                        factoryBkndMeasureInProgress = false;
                    }
                    catch (FtpNoResponseException ftpnre)
                    {
                        trkFactoryBackGndDgSocket.closeSocket();
                        factoryBkndPacket = null;
                        factoryBkndMeasureInProgress = false;
                    }
                    catch (FtpException ftpe)
                    {
                        trkFactoryBackGndDgSocket.closeSocket();
                        throw convertFtpExc(ftpe);
                    }
                }
            }
        }
        else 		// a standard background measurement
			if (isBkndMeasuring())
			    if (givesReceipt == bkndGeneralMeasureFlag)
                { 	// check the general measurement background flag
                    try
                    {
                        executeMeasureCommand(ftpClient, "bkndmeasure 1",
                                                       10000);
                        trkBackGndDgSocket.closeSocket();
                        bkndPacket = null;
                        bkndMeasureInProgress = false;
                    }
                    catch (FtpIOException ftpioe)
                    {
                        trkBackGndDgSocket.closeSocket();
                        bkndPacket = null;
                        bkndMeasureInProgress = false;
                    }
                    catch (FtpNoResponseException ftpnre)
                    {
                        trkBackGndDgSocket.closeSocket();
                        bkndPacket = null;
                        bkndMeasureInProgress = false;
                    }
                    catch (FtpException ftpe)
                    {
                        trkBackGndDgSocket.closeSocket();
                        throw convertFtpExc(ftpe);
                    }
                }
    }

	/**
         Starts background measurements for a point.

	 The only difference between this method and the {@link
	 #startBkndMeasure startBkndMeasure} method is that the
	 {@link #startBkndMeasure startBkndMeasure} method expects
	 the data tags and this method uses the
	 point measurement tags.

         @param  cfg     a measurement configuration that specifies the type of
                         measurement and the associated filter
         @exception TrackerException if a tracker error occurs
     */
	@Override
    public synchronized void startBkndMeasurePoint(MeasureCfg cfg) throws TrackerException
    {
    	localStartBkndMeasurePoint(cfg, false);
    }
    

    /**
		Start measurement point measurements on the "factory" line via datagram
            connection.
		
	 	The only difference between this method and the {@link
         	#startFactoryBkndMeasure startFactoryBkndMeasure} method is that the
         	{@link #startFactoryBkndMeasure startFactoryBkndMeasure} method expects
         	the data tags and this method uses the
         	point measurement tags.

         @param  cfg     a measurement configuration that specifies the type of
                         measurement and the associated filter
         @exception TrackerException if a tracker error occurs
     */
	@Override
    public synchronized void startFactoryBkndMeasurePoint(MeasureCfg cfg) throws TrackerException
    {
    	localStartBkndMeasurePoint(cfg, true);
    }
    
	private synchronized void localStartBkndMeasurePoint(MeasureCfg cfg, boolean factoryPort) throws TrackerException
    {
		// Point measurements reuse the general start with the fixed point tags and givesReceipt
		// false.
		localStartBkndMeasure(cfg, pointMeasurementTags, false, factoryPort);
    }
    
    /**
		Reads background measurement point data from the Distomat.

         @param block    the number of data points to read
     */
	@Override
	public MeasurePointData[] readBkndMeasurePointData(int block) throws TrackerException
    {
		MeasurePointData[] c = null;
		
		testAndSetBkndReadData(false, false);
        
        try {
            c = readBkndPointData(ftpClient, false, block, bkndMeasureFilter);
        }
        catch (IOException e)
        {
            throw new CommunicationException(Tracker.res.getString("Measurement_Data_Exception"));
        }
        catch (FtpException e)
		{
			throw convertFtpExc(e);	
        } finally {
			releaseBkndReadData(false);
        }
        
        return c;
    }
    
	/** Read point data from the factory background port */
	@Override
	public MeasurePointData[] readFactoryBkndMeasurePointData(int block) throws TrackerException
    {
		MeasurePointData[] c = null;
		
		testAndSetBkndReadData(false, true);
        
        try {
            c = readBkndPointData(ftpClient, true, block, factoryBkndMeasureFilter);
        }
        catch (IOException e)
        {
            throw new CommunicationException(Tracker.res.getString("Measurement_Data_Exception"));
        }
        catch (FtpException e)
		{
			throw convertFtpExc(e);	
        } finally {
			releaseBkndReadData(true);
        }
        
        return c;

    }
    
	/**
         Cancels measurement point measurements that were started by
                 the
                 {@link TrackerInterface#startBkndMeasurePoint startBkndMeasurePoint} method.

         <p>This sends the "bkndmeasure 1" command to the instrument.
                 Returns without throwing an exception if no measurement is in progress.
     */
	@Override
    public void stopBkndMeasurePoint() throws TrackerException
    {
	    localStopBkndMeasure(false, false);
	}
    
	/** Stop the factory point measurement via datagram connection */
	@Override
    public void stopFactoryBkndMeasurePoint() throws TrackerException
    {
	    localStopBkndMeasure(false, true);
	}

	private MeasurePointData[] readBkndPointData(Ftp ftpClient, boolean factoryPort, int numToRead, Filter filter)
		throws IOException, FtpException
	{
		return localReadPointData(ftpClient, numToRead, filter, true, factoryPort);
	}
	
	/**
	 * On failure, the next port up is tried recursively. For example, if 55555 and 55556 are busy,
	 * the result is 55557. The try counter is shared across calls and is reset to 100 only after
	 * it runs out, so failures add up over successive calls.
	 */
	private ServerSocket createServerSocket(int port) throws TrackerException
	{
		try {
			return new ServerSocket(port);
	    } catch (IOException e) {
			 numTriesTcpServerLeft--;
	    	 if (numTriesTcpServerLeft == 0)
	    	 {
				// after 100 times, time to give up
				numTriesTcpServerLeft = NUM_TRIES_TCP_SERVER;
                throw new CommunicationException(Tracker.res.getString("Tracker_Alarm_Error_No_Port_Available"));
			 }
			 else return createServerSocket(port+1);
	     }
	}
	
	private synchronized void startAsyncTcp() throws TrackerException
	{
        int result = -1;
        int[] iIP = new int[4];		// ip address (turn from signed bytes to unsigned ints)
        byte[] ip;					// tester's ip address
        int port;					// async port

		readyForCommand();
        
        // make sure we aren't doing a tcp asynchronous reading already
		if (asyncTcpRunning())
            throw new InterfaceBusyException(Tracker.res.getString("Async_Already_Running"));

		// now do the actual work
		try
		{
			// start looking for a free port at 55555
			asyncTcpSocket = createServerSocket(TCP_SERVER_PORT);
			  
			port = asyncTcpSocket.getLocalPort();	// tester's running tcp port
			logLine("Async TCP port: "+port);
	
			// send the "send me data" command
			ip = ftpClient.getIPAddress().getAddress();		// tester's ip address
				
			// turn the signed bytes of the IP address into unsigned values
			for (int i = 0; i < 4; i++)
			{
				iIP[i] = ip[i];
				if (iIP[i] < 0)
					iIP[i] += 256;
			}
	
			String asyncCommand = "asyncmsg tcp "
							  + iIP[0] + ","
							  + iIP[1] + ","
							  + iIP[2] + ","
							  + iIP[3] + ","
							  + (port/256) + "," + (port%256);
			result = executeMeasureCommand(ftpClient, asyncCommand, 10000);
			// Both flags are cleared only after the command is sent, so a failed command leaves
			// them as they were.
			asyncReadInterrupted = false;	// ftp command didn't fail
			asyncReadInProgress = false;	// no read has been started yet
            // 556 is turned into a tracker exception, and 501 falls back to datagram delivery. Any
            // other reply is accepted as a started TCP link.
            switch(result)
            {
				case Ftp.COMMAND_FAILED:
					throw exceptionFromResponse(ftpClient, result);
				// isAsyncTcp is cleared before the UDP start so later reads use the datagram path.
				case 501:	// TCP not accepted -- try a datagram connection instead
					isAsyncTcp = false;
					startAsyncUdp();
					break;
            }
		}
		catch (FtpException ftpe)
		{
			// kill the tcp server -- we didn't manage to start it for some reason
			if (asyncTcpSocket != null)
				try {
					asyncTcpSocket.close();
					asyncTcpSocket = null;
				} catch (IOException ioe) {
					// ignore, the ftp error is reported below
				}				
					
			throw convertFtpExc(ftpe);
		}
	}

  /**
   * This is the last battery state reported, with -1 before any report. It is used to suppress
   * repeats.
   *
   * Holds the battery1 state.  The values possible are:
   *
   * 0 is OK
   * 1 is discharged
   * 2 is replace
   * 3 is remove
   * 4 when no alarm bit is set
   */
  private int bat1State = -1;
  /**
   * Holds the battery2 state.  The value possible are:
   *
   * 0 is OK
   * 1 is discharged
   * 2 is replace
   * 3 is remove
   * 4 when no alarm bit is set
   */
  private int bat2State = -1;
  /**
   * private Probe object.  Represented the probe data that is placed in
   * the event when a new probe is recognized
   * after a generate event of probe change tag.
   */
  private Probe changeProbe = null;
  private synchronized void
      startAsyncUdp()
          throws TrackerException
  {
    int [] ipOctets = new int [ 4 ];
    readyForCommand(); // throws exceptions if there is a problem
    if (asyncUdpRunning()) {
      throw new InterfaceBusyException(Tracker.res.getString("Async_Already_Running"));
    }
    try {
      asyncSocket = trkAsyncDgSocket.createSocket();
      // The timeout lets readAsyncMsgUdp wake every 5 s to check for an interrupt request.
      asyncSocket.setSoTimeout(DATAGRAM_SOCKET_TIMEOUT);
      int localPort = asyncSocket.getLocalPort();
      logLine("Async UDP port: " + localPort);
      byte [] address = ftpClient.getIPAddress().getAddress();
      // Java bytes are signed, so an octet of 192 arrives as -64 and needs 256 added.
      for (int i = 0; i < 4; i++) {
        ipOctets[ i ] = (int) address[ i ];
        if (ipOctets[ i ] < 0)
          ipOctets[ i ] += 256;
      }
      // tell the controller where to send async messages: IP octets, port high byte, port low byte
      String command = "asyncmsg " + ipOctets[ 0 ] + "," + ipOctets[ 1 ] + "," + ipOctets[ 2 ] + "," + ipOctets[ 3 ] + "," + (( localPort / 256 ))
          + "," + (localPort % 256);
      int response = executeMeasureCommand(ftpClient, command, 10000);
      asyncReadInterrupted = false;
      asyncReadInProgress = false;
      // responses other than 556 are ignored
      if (response != 228)
        if (response == Ftp.COMMAND_FAILED) {
          throw exceptionFromResponse(ftpClient, response);
        }

    } catch (FtpException e) {
      trkAsyncDgSocket.closeSocket();
      throw convertFtpExc(e);
    } catch (IOException e) {
      trkAsyncDgSocket.closeSocket();
      // UtilityOutOfPortsException is an IOException, so it has to be singled out here to get its
      // own error.
      if (e instanceof UtilityOutOfPortsException)
        throw new CustomPortsException(Tracker.res.getString("Out_Of_Ports"));
      else
        throw new CommunicationException(Tracker.res.getString("IO_Exception"));
    }
  }
  /**
   * Async messages are always set up over UDP.
   */
  @Override
    public synchronized void
    startAsync()
    throws TrackerException
  {
    startAsyncUdp();
  }
  private boolean
  asyncTcpRunning()
  {
    return null != asyncTcpSocket ? true : false;
  }
  private boolean
  asyncUdpRunning()
  {
    return null != asyncSocket ? true : false;
  }
  @Override
  public Status []
      statusHistory()
          throws TrackerException
  {
    // getHistory returns Object[], so each element is cast to the requested type.
    Object [] hist = getHistory("\\message\\stathst.dat", Status.class);
    int length = hist.length;
    Status [] stats = new Status [ length ];
    for (int i = 0; i < length; ++i) {
      stats[ i ] = (Status) hist[ i ];
    }
    return stats;
  }

  private Change []
      changeHistory()
          throws TrackerException
  {
    Object [] hist = getHistory("\\message\\eventhst.dat", Change.class);
    int length = hist.length;
    Change [] changes = new Change [ length ];
    for (int i = 0; i < length; ++i) {
      changes[ i ] = (Change) hist[ i ];
    }
    return changes;
  }

  private synchronized void
      stopAsyncUdp()
          throws TrackerException
  {
    readyForCommand(); // throws exceptions if there is a problem
    if (!asyncUdpRunning()) {
      return;
    }
    try {
      executeMeasureCommand(ftpClient, "asyncmsg", 10000);
      trkAsyncDgSocket.closeSocket();
      asyncSocket = null;
      asyncPacket = null;
    } catch (FtpIOException e) {
    } catch (FtpNoResponseException e) {
      // If there is no controller reply, the local socket is torn down anyway.
      trkAsyncDgSocket.closeSocket();
      asyncSocket = null;
      asyncPacket = null;
    } catch (FtpException e) {
      trkAsyncDgSocket.closeSocket();
      throw convertFtpExc(e);
    }
  }
  private synchronized void
  stopAsyncTcp()
      throws TrackerException
  {
    readyForCommand(); // throws exceptions if there is a problem
    if (!asyncTcpRunning()) {
      return;
    }
    try {
      executeMeasureCommand(ftpClient, "asyncmsg", 10000);
    } catch (FtpIOException e) {
    } catch (FtpNoResponseException e) {
    } catch (FtpException e) {
      throw convertFtpExc(e);
    } finally {
      try {
        asyncTcpClientSocket.close();
        asyncTcpSocket.close();
        asyncTcpClientSocket = null;
        asyncTcpSocket = null;
      } catch (IOException e) {
      }
    }
  }
  @Override
  public synchronized void
    stopAsync() throws TrackerException
  {
      stopAsyncUdp();

  }
  /**
   * Only the state check and the in-progress flag are set under the monitor, so the blocking
   * receive does not hold the lock that startAsync, stopAsync and the history calls need.
   */
  private AsyncMsg
      readAsyncMsgUdp()
          throws TrackerException
  {
    AsyncMsg asyncMsg = null;
    synchronized (this) {
      if (!asyncUdpRunning()) {
        throw new NoDataAvailableException();
      }
      asyncReadInProgress = true;
    }
    try {
      // Receive timeouts of 5 s repeat the loop, so asyncReadInterrupted is checked at least that
      // often. A packet with an unrecognised code, or one that is filtered out, leaves asyncMsg
      // null and the next packet is read.
      for (; null == asyncMsg && !asyncReadInterrupted;) {
        try {
          asyncBuf = new byte [ 256 ];
          asyncPacket = new DatagramPacket(asyncBuf, asyncBuf.length);
          receiveDgPacket(asyncSocket, asyncPacket);
          byte [] dgramData = asyncPacket.getData();
          ByteArrayInputStream bais = new ByteArrayInputStream(dgramData);
          asyncInput = new BufferedReader(new InputStreamReader(bais));
          DataInputStream dais = new DataInputStream(bais);
          // Packet layout is a 2-byte unsigned code, a 1-byte type and a 1-byte flag, then 8 value
          // bytes. Type 1 holds an int followed by 4 unused bytes, and any other type holds a
          // double. The probe data for codes 25 and 26 follows these 12 bytes.
          int code = dais.readUnsignedShort();
          // Masking with 0xFF gives 0..255 rather than a negative value for bytes at or above
          // 0x80.
          int type = (short) ((short) dais.readByte() & 0xFF);
          int varLen = (short) ((short) dais.readByte() & 0xFF);
          double dataD = 0;
          int dataI = 0;
          if (type == 1) {
            dataI = dais.readInt();
            dais.readInt();
            dataD = dataI;
          } else
            dataD = dais.readDouble();
          boolean b = varLen == 1;
          // The integer division truncates to whole seconds before widening, so 1234567 ms gives
          // 1234.0.
          double ts = System.currentTimeMillis() / 1000;
          if (code == 1 || code == 2) {
            int channel = code == 1 ? 1 : 2;
            if (batteryPresent(channel))
              asyncMsg = new Alarm(channel, b, ts, -1, Double.toString(dataD));
          } else if (code == 3) {
            // This makes an extra controller round trip while the read is in progress. The alarm
            // is raised only if the tag reads 0.
            Object v = readOneTimeData(new DataTag [] { new DataTagUnsigned16("weather.device.temperature.ext1.reading.status") })[ 0 ];
            if (((Integer) v).intValue() == 0)
              asyncMsg = new Alarm(code, b, ts, -1, Double.toString(dataD));
          }
          else if (code >= 21 && code <= 24)
            asyncMsg = new ProbeButtonChange(code, (dataI != 0), ts, -1, Double.toString(dataD));
          else if (code == 11) {
            TargetType tt = constructTargetType(dataI);
            asyncMsg = new Change(4, ts, -1, "TARGET_TYPE change", tt);
          } else if (code == 12) {
            asyncMsg = new Change(5, ts, -1, "PROBE_CONNECTED change",
                (dataI != 0));
          }
          else if (code == 4) {
            asyncMsg = new Alarm(code, b, ts, -1, Double.toString(dataD));
          }
          else if (code == 13 && dataI == 1) {
            Probe currentTool = new Probe(changeProbe);
            asyncMsg = new Change(6, ts, -1, "PROBE_CHANGE change", currentTool);
          }
          else if (code == 14) {
            int batState = probeBatteryState((int) dataD);
            ProbeBatteryState pbs = new ProbeBatteryState(batState);
            asyncMsg = new Change(7, ts, -1,
                "PROBE_BATTERY_STATE_CHANGE change", pbs);
          }
          else if (code == 15 || code == 16) {
            int bat1State2 = getTrkBattery1State(code, dataI);
            // An unchanged battery state returns null at once instead of reading on, so callers of
            // readAsyncMsg must accept null. Both states start at -1, so the first report normally
            // passes.
            if (bat1State == bat1State2)
              return null;
            bat1State = bat1State2;
            BatteryState bs1 = new BatteryState(bat1State2);
            asyncMsg = new Change(9, ts, -1,
                "TRACKER_BATTERY_1_STATE_CHANGE change", bs1);
          }
          else if (code == 17 || code == 18) {
            int bat2State2 = getTrkBattery2State(code, dataI);
            if (bat2State == bat2State2)
              return null;
            bat2State = bat2State2;
            BatteryState bs2 = new BatteryState(bat2State2);
            asyncMsg = new Change(10, ts, -1,
                "TRACKER_BATTERY_2_STATE_CHANGE change", bs2);
          }
          else if (code == 19)
            asyncMsg = new Change(11, ts, -1,
                "RUN_AUTO_COMP change", (dataI == 1));
          else if (code == 20)
            asyncMsg = new Change(12, ts, -1,
                "NEED_HOME change", (dataI != 0));
          else if (code == 25) // adapter plugged in or removed; probe data follows
          {
            int temp = dataI;
            boolean pluggedIn = (temp != 0);
            // The probe data must be read from the stream before the Change is built, because the
            // Change carries changeProbe.
            extractProbeFromAsyncPkt(dais, pluggedIn);
            if (pluggedIn) {
              asyncMsg = new Change(6, ts, -1,
                  "PROBE_CHANGE change", changeProbe);
            }
            else {
              asyncMsg = new Change(13, ts, -1,
                  "kinematic adapter disconnect", changeProbe);
            }
          }
          else if (code == 26) // probe change; probe data follows
          {
            extractProbeFromAsyncPkt(dais, true);
            asyncMsg = new Change(6, ts, -1,
                "PROBE_CHANGE change", changeProbe);
          }
        } catch (InterruptedIOException e) {
          // receive timed out; try again
        } catch (IOException e1) {
          throw new NoDataAvailableException();
        }
      }
      return asyncMsg;
    } finally {
      synchronized (this) {
        asyncReadInProgress = false;
        // Any code that sets asyncReadInterrupted must clear it and call notify on this object, or
        // the reading thread stays parked here and never returns.
        while (asyncReadInterrupted) {
          try {
            this.wait();
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }
  private AsyncMsg
  readAsyncMsgTcp()
      throws TrackerException
  {
    AsyncMsg asyncMsg = null;
    synchronized (this) {
      if (!asyncTcpRunning()) {
        throw new NoDataAvailableException();
      }
      asyncReadInProgress = true;
    }
    try {
      for (; null == asyncMsg && !asyncReadInterrupted;) {
        try {
          if (null == asyncTcpClientSocket && null != asyncTcpSocket) {
            // accept blocks until the controller connects. The one accepted connection is then
            // reused for every later message.
            asyncTcpClientSocket = asyncTcpSocket.accept(); // blocks!
          }
          if (null == asyncTcpClientSocket) {
            return null;
          }

          // Unlike the UDP reader, I/O errors here are swallowed and the loop retries. Codes above
          // 18 are not decoded.
          DataInputStream ds = new DataInputStream(asyncTcpClientSocket
                  .getInputStream());
          int code = ds.readUnsignedShort();
          int type = (short) ((short) ds.readByte() & 0xFF);
          int varLen = (short) ((short) ds.readByte() & 0xFF);
          double dataD = 0;
          int dataI = 0;
          if (type == 1) {
            dataI = ds.readInt();
            ds.readInt();
            dataD = dataI;
          } else
            dataD = ds.readDouble();
          boolean b = varLen == 1;
          double ts = System.currentTimeMillis() / 1000;
          if (code == 1 || code == 2) {
            int channel = code == 1 ? 1 : 2;
            if (batteryPresent(channel))
              asyncMsg = new Alarm(channel, b, ts, -1, Double.toString(dataD));
          } else if (code == 3) {
            Object v = readOneTimeData(new DataTag [] { new DataTagUnsigned16("weather.device.temperature.ext1.reading.status") })[ 0 ];
            if (((Integer) v).intValue() == 0)
              asyncMsg = new Alarm(code, b, ts, -1, Double.toString(dataD));
          }
          else if (code >= 21 && code <= 24)
            asyncMsg = new ProbeButtonChange(code, (dataI != 0), ts, -1, Double.toString(dataD));
          else if (code == 11) {
            TargetType tt = constructTargetType(dataI);
            asyncMsg = new Change(4, ts, -1, "TARGET_TYPE change", tt);
          } else if (code == 12) {
            asyncMsg = new Change(5, ts, -1, "PROBE_CONNECTED change",
                (dataI != 0));
          }
          else if (code == 4) {
            asyncMsg = new Alarm(code, b, ts, -1, Double.toString(dataD));
          }
          else if (code == 13 && dataI == 1) {
            Probe currentTool = new Probe(changeProbe);
            asyncMsg = new Change(6, ts, -1, "PROBE_CHANGE change", currentTool);
          }
          else if (code == 14) {
            int batState = probeBatteryState((int) dataD);
            ProbeBatteryState pbs = new ProbeBatteryState(batState);
            asyncMsg = new Change(7, ts, -1,
                "PROBE_BATTERY_STATE_CHANGE change", pbs);
          }
          else if (code == 15 || code == 16) {
            int bat1State2 = getTrkBattery1State(code, dataI);
            if (bat1State == bat1State2)
              return null;
            bat1State = bat1State2;
            BatteryState bs1 = new BatteryState(bat1State2);
            asyncMsg = new Change(9, ts, -1,
                "TRACKER_BATTERY_1_STATE_CHANGE change", bs1);
          }
          else if (code == 17 || code == 18) {
            int bat2State2 = getTrkBattery2State(code, dataI);
            if (bat2State == bat2State2)
              return null;
            bat2State = bat2State2;
            BatteryState bs2 = new BatteryState(bat2State2);
            asyncMsg = new Change(10, ts, -1,
                "TRACKER_BATTERY_2_STATE_CHANGE change", bs2);
          }

        } catch (SocketException ex) { // most likely cause: asyncTcpClientSocket closed by stopAsyncTcp()
        } catch (IOException e1) {
        }
      }
      return asyncMsg;
    } finally {
      synchronized (this) {
        asyncReadInProgress = false;
        while (asyncReadInterrupted) {
          try {
            this.wait();
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }
  @Override
  public AsyncMsg
      readAsyncMsg()
          throws TrackerException
  {
    // Reads always go through UDP, to match startAsync.
    return readAsyncMsgUdp();

  }
  @Override
  public Diagnostic []
      diagnosticHistory()
          throws TrackerException
  {
    Object [] hist = getHistory("\\message\\diaghst.dat", Diagnostic.class);
    int length = hist.length;
    Diagnostic [] diags = new Diagnostic [ length ];
    for (int i = 0; i < length; ++i) {
      diags[ i ] = (Diagnostic) hist[ i ];
    }
    return diags;
  }
  private Object []
      getHistory(String filename, Class type)
          throws TrackerException
  {
    ArrayList hist = null;
    TrackerException te = null;
    int rxCode;
    readyForCommand(); // throws exceptions if there is a problem
    int i = 0;
    // Up to three attempts are made. A failed transfer, or one that yields no matching entries, is
    // retried. After three failures the exception from the last attempt is thrown, or
    // NoDataAvailableException when the attempts read no entries.
    while (i < 3) {
      te = null;
      try {
        hist = new ArrayList();
        rxCode = receiveFTPStart(ftpClient, filename);
        // FTP code 150 opens the data transfer and 226 completes it.
        if (Ftp.OPENING_DATA_CONNECTION != rxCode)
          throw exceptionFromResponse(ftpClient, rxCode);
        try {
          for (String line; null != (line = ftpClient.receiveLine());) {
            try {
              AsyncMsg aMsg = convertLineToAsync(line);
              // The class must match exactly, so subclasses are not collected. Lines that do not
              // parse are dropped.
              if (type == aMsg.getClass())
                hist.add(aMsg);
            } catch (DataFormatException dfe) {
            }
          }
        } catch (FtpNoResponseException fnre) {
        }
      } catch (FtpException e) {
        te = convertFtpExc(e);
      } finally {
        try {
          // receiveEnd always runs so the transfer is closed even after a failure. An FTP error
          // here does not replace an earlier one.
          rxCode = ftpClient.receiveEnd();
          if (Ftp.DATA_PORT_CLOSED != rxCode)
            te = exceptionFromResponse(ftpClient, rxCode);
        } catch (FtpException fe) {
          if (null == te) {
            te = convertFtpExc(fe);
          }
        }
      }

      if (null != te && i < 3) {
        ++i;
        continue;
      }
      if ((null != hist && 0 != hist.size()) || i >= 3) {
        if (null != hist && 0 != hist.size())
          return hist.toArray();
        ++i;
        throw new NoDataAvailableException();
      }
      ++i;
    }
    if ((3 == i) && (null != te)) {
      throw te;
    }
    throw new NoDataAvailableException();
  }
  private AsyncMsg
      convertLineToAsync(String line)
          throws TrackerException
  {
    AsyncMsg aMsg = null;
    StringTokenizer st = new StringTokenizer(line);
    try {
      // The first letter of the first token selects the record kind. An unknown letter is treated
      // like a missing token and reported as DataFormatException.
      switch (st.nextToken().charAt(0)) {
      case 'A':
        aMsg = convertToAlarm(line, st);
        break;
      case 'D':
        aMsg = convertToDiag(line, st);
        break;
      case 'E':
        aMsg = convertToChange(line, st);
        break;
      case 'S':
        aMsg = convertToStatus(line, st);
        break;
      default:
        throw new NoSuchElementException();
      }
    } catch (NoSuchElementException nsee) {
      throw new DataFormatException();
    }
    return aMsg;
  }
  private Diagnostic
  convertToDiag(String line, StringTokenizer st)
  {
    // Token order is hex code, param1, param2, task, timestamp, then hex task id. Codes outside
    // the table give type 0. For example, hex 0B is 11, which maps to diagMap[11] = 3.
    int aCode = Integer.parseInt(st.nextToken(), 16);
    int aType;
    if (aCode >= 0 && aCode < diagMap.length)
      aType = diagMap[ aCode ];
    else
      aType = 0;
    String aValue = "Code=" + aCode + " ";
    aValue += "Param1=" + st.nextToken() + " ";
    aValue += "Param2=" + st.nextToken() + " ";
    aValue += "Task=" + st.nextToken();
    double ts = Double.parseDouble(st.nextToken());
    int task_id = Integer.parseInt(st.nextToken(), 16);
    Diagnostic d = new Diagnostic(aType, ts, task_id, aValue);
    return d;
  }
  private Change
  convertToChange(String line, StringTokenizer st)
  {
    int code = Integer.parseInt(st.nextToken(), 16);
    // Only the low byte indexes the table. For example, hex 102 becomes 2, which maps to
    // changeMap[2] = 1.
    int aCode = code & 0xFF;
    int aType;
    if (aCode >= 0 && aCode < changeMap.length)
      aType = changeMap[ aCode ];
    else
      aType = 0;
    int param = Integer.parseInt(st.nextToken());
    Object info = null;
    switch (aType) {
    // Type 1 is true when param is 1, and type 2 is true when param is 0.
    case 1:
      info = (1 == param);
      break;
    case 2:
      info = (0 == param);
      break;
    case 3:
      info = constructDistanceMode(param);
      break;
    case 4:
      try {
        // An unconvertible target type leaves info null but still yields a Change.
        info = constructTargetType(param);
      } catch (TrackerException te) {
      }
      break;
    }
    double ts = Double.parseDouble(st.nextToken());
    int task_id = Integer.parseInt(st.nextToken(), 16);
    Change c = new Change(aType, ts, task_id, line, info);
    return c;
  }
  private Status
  convertToStatus(String line, StringTokenizer st)
  {
    int code = Integer.parseInt(st.nextToken(), 16);
    int aCode = code & 0xFF;
    String aOn_Off = st.nextToken();
    double ts = Double.parseDouble(st.nextToken());
    int aTask_id = Integer.parseInt(st.nextToken(), 16);
    // Any case of "on" gives true, and every other token gives false.
    boolean aState = (0 == aOn_Off.compareToIgnoreCase("on")) ? true : false;
    int aType;
    // For example, hex 103 becomes low byte 3, which maps to statusMap[3] = 21.
    if (aCode >= 0 && aCode < statusMap.length)
      aType = statusMap[ aCode ];
    else
      aType = 0;
    Status s = new Status(aType, aState, ts, aTask_id, line);
    return s;
  }

    /**
     * Expects four tokens in order: alarm number, on/off, condition, and hex status bits. For
     * example, "3 ON 1.5 1A" gives alarm 3, state true, condition 1.5 and bits 26. Only "on", in
     * any case, sets the state. Missing or malformed tokens throw NoSuchElementException or
     * NumberFormatException.
     */
    private Alarm convertToAlarm(String description, StringTokenizer tok) {
        int whichAlarm = Integer.parseInt(tok.nextToken());
        String onoff = tok.nextToken();
        double condition = Double.parseDouble(tok.nextToken());
        int statusbits = Integer.parseInt(tok.nextToken(), 16);
        boolean alarmState = (onoff.compareToIgnoreCase("on") == 0);
        return new Alarm(whichAlarm, alarmState, condition, statusbits,
                description);

    }

    /**
     * An empty history throws NoDataAvailableException.
     */
    public Alarm[] alarmHistory() throws TrackerException {
        Object[] alms = getHistory("\\message\\alarmhst.dat", Alarm.class);
        int n = alms.length;
        Alarm[] rval = new Alarm[n];
        for (int i = 0; i < n; i++) {
            rval[i] = (Alarm) alms[i];
        }
        return rval;
    }

    /**
     * The tag names are sent once, before any attempt, and then the values. data[j] is written for
     * tags[j], so data needs at least tags.length entries of the matching boxed types.
     */
    private void storeOneTimeData(Ftp client, DataTag[] tags, Object[] data)
            throws TrackerException {
        TrackerException p_ex = null;
        writeOneTimePoints(client, tags);
        // Retry the transfer up to three times.
        int i;
        for (i = 0; i < 3; ++i) {
            p_ex = null;
            try {
                logLine("in storeOneTimeData sendFTPStart : "
                        + new Date().toString());
                // A failed or refused transfer start is thrown at once and is not retried. Only
                // errors while writing values or ending the transfer lead to another attempt.
                int response = sendFTPStart(client, "\\data\\singlbin.dat");
                logLine("out storeOneTimeData sendFTPStart : " + response + ":"
                        + new Date().toString());
                // 150 is the FTP reply saying the data connection is about to open.
                if (Ftp.OPENING_DATA_CONNECTION != response) {
                    logLine("storeOneTimeData sendFTPStart exceptionFromResponse : "
                            + new Date().toString());
                    throw exceptionFromResponse(client, response);
                }
            } catch (FtpException e) {
                throw convertFtpExc(e);
            }
            int[] types = createTypeList(tags);
            logLine("in storeOneTimeData writeDataElement : "
                    + new Date().toString());
            try {
                for (int j = 0; j < tags.length; j++) {
                    writeDataElement(client, data[j], types[j]);
                }
                logLine("out storeOneTimeData writeDataElement : "
                        + new Date().toString());
            } catch (FtpException e) {
                p_ex = convertFtpExc(e);
            } finally {
                try {
                    logLine("in storeOneTimeData sendEnd : "
                            + new Date().toString());
                    // This runs in finally so the transfer is always closed, even after a write
                    // error.
                    int response = client.sendEnd(10000);
                    logLine("out storeOneTimeData sendEnd : "
                            + new Date().toString());
                    // 226 is the FTP reply for a completed transfer. A bad reply here replaces any
                    // earlier write error, while an exception here keeps the earlier one.
                    if (Ftp.DATA_PORT_CLOSED != response) {
                        logLine("storeOneTimeData sendEnd exceptionFromResponse: "
                                + new Date().toString());
                        p_ex = exceptionFromResponse(client, response);
                    }
                } catch (FtpException e) {
                    if (null == p_ex)
                        p_ex = convertFtpExc(e);
                }
            }

            if (null == p_ex) {
                break;
            }
        }
        // p_ex can only be non-null here after all three attempts, because a clean attempt breaks
        // out of the loop.
        if (p_ex != null && 3 == i) {
            logLine("storeOneTimeData maxtries throw ex: "
                    + new Date().toString());
            throw p_ex;
        }
    }

    /**
     * Synchronized, so two callers on this instance cannot interleave their name upload and value
     * transfer on the shared connection.
     */
    public synchronized void writeOneTimeData(DataTag[] tags, Object[] data)
            throws TrackerException {
        readyForCommand();
        Ftp c = ftpClient;
        storeOneTimeData(c, tags, data);
    }

    /**
     * The type code must match the boxed class of elt: 1 is a Short with only its low byte sent, 2
     * an Integer sent as unsigned 16 bits, 3 a Long sent as unsigned 32 bits, 4 a Double. Any
     * other class throws ClassCastException, and an unknown code sends nothing.
     */
    private static void writeDataElement(Ftp ftpData, Object elt, int type)
            throws FtpException {
        // With protocolType 0 every value fills an 8-byte slot: 1+1+2+4, 2+2+4, 4+4, or one 8-byte
        // double.
        if (protocolType == 0) {
            switch (type) {
            case UNSIGNED8:
                ftpData.sendByte((byte) (((Short) elt).shortValue() & 0xFF));
                ftpData.sendByte((byte) 0);
                ftpData.sendUnsignedShort(0);
                ftpData.sendUnsignedInt(0L);
                break;
            case UNSIGNED16:
                ftpData.sendUnsignedShort(((Integer) elt).intValue());
                ftpData.sendUnsignedShort(0);
                ftpData.sendUnsignedInt(0L);
                break;
            case UNSIGNED32:
                ftpData.sendUnsignedInt(((Long) elt).longValue());
                ftpData.sendUnsignedInt(0L);
                break;
            case DOUBLE:
                ftpData.sendDouble(((Double) elt).doubleValue());
                break;
            default:
            }
        }
        // With protocolType 1 each value goes out at its own width with no padding, so a type-1
        // value takes one byte instead of eight.
        if (protocolType == 1) {
            switch (type) {
            case UNSIGNED8:
                ftpData.sendByte((byte) (((Short) elt).shortValue() & 0xFF));
                break;
            case UNSIGNED16:
                ftpData.sendUnsignedShort(((Integer) elt).intValue());
                break;
            case UNSIGNED32:
                ftpData.sendUnsignedInt(((Long) elt).longValue());
                break;
            case DOUBLE:
                ftpData.sendDouble(((Double) elt).doubleValue());
                break;
            default:
            }
        }
    }

    /**
     * The names are sent once and the loop makes a single read attempt; the retries happen inside
     * readOneTimePoints. Results come back in tag order.
     */
    static Object[] getTagData(Ftp c, DataTag[] tags) throws TrackerException {
        Object[] rval = null;
        TrackerException p_ex = null;

        writeOneTimePoints(c, tags);

        for (int i = 0; i < 1; ++i) {
            p_ex = null;
            try {
                // Attempt to read from the connection.
                rval = readOneTimePoints(c, tags);
            }
            catch (TrackerException e) {
                p_ex = e;
            }
            if (null == p_ex) {
                break;
            }
        }

        if (null != p_ex)
            throw p_ex;

        return rval;
    }

    public synchronized Object[] readOneTimeData(DataTag[] tags)
            throws TrackerException {
        readyForCommand();
        return getTagData(ftpClient, tags);
    }

    private static Object[] readOneTimePoints(Ftp client, DataTag[] tags)
            throws TrackerException {
        TrackerException p_ex = null;
        // This array is reused across attempts. Each attempt overwrites every entry, so no value
        // from a failed attempt survives a successful one.
        Object[] data = new Object[tags.length];
        int[] types = createTypeList(tags);
        int i;
        for (i = 0; i < 3; ++i) {
            p_ex = null;
            // aquire data
            try {
                logLine("in readOneTimePoints receiveFTPStart: "
                        + new Date().toString());
                int response = receiveFTPStart(client, "\\data\\singlbin.dat");
                logLine("out readOneTimePoints receiveFTPStart: "
                        + new Date().toString());
                if (Ftp.OPENING_DATA_CONNECTION != response) {
                    logLine("readOneTimePoints receiveFTPStart exceptionFromResponse: "
                            + new Date().toString());
                    throw exceptionFromResponse(client, response);
                }
            } catch (FtpException e) {
                throw convertFtpExc(e);
            }

            logLine("in readOneTimePoints readDataElement: "
                    + new Date().toString());
            try {
                for (int j = 0; j < tags.length; j++) {
                    data[j] = readDataElement(client, types[j]);
                }
                logLine("out readOneTimePoints readDataElement: "
                        + new Date().toString());
            } catch (FtpException e) {
                p_ex = convertFtpExc(e);
            } finally {
                try {
                    logLine("in readOneTimePoints receiveEnd: "
                            + new Date().toString());
                    int response = client.receiveEnd();
                    logLine("out readOneTimePoints receiveEnd: "
                            + new Date().toString());
                    if (Ftp.DATA_PORT_CLOSED != response) {
                        logLine("readOneTimePoints receiveEnd exceptionFromResponse: "
                                + new Date().toString());
                        p_ex = exceptionFromResponse(client, response);
                    }
                } catch (FtpException e) {
                    if (null == p_ex)
                        p_ex = convertFtpExc(e);
                }
            }
            if (null == p_ex) {
                break;
            }
        }
        if (null != p_ex && 3 == i) {
            logLine("readOneTimePoints rmax tries throw trkex: "
                    + new Date().toString());
            throw p_ex;
        }

        return data;
    }

    private static void writeOneTimePoints(Ftp client, DataTag[] tags)
            throws TrackerException {
        // write the datatags
        TrackerException p_ex = null;
        int i;
        for (i = 0; i < 3; ++i) {
            p_ex = null;
            try {
                logLine("in writeOneTimePoints sendFTPStart: "
                        + new Date().toString());
                int reply = sendFTPStart(client, "\\data\\single.arg");
                logLine("out writeOneTimePoints sendFTPStart: " + reply + " : "
                        + new Date().toString());

                if (reply != Ftp.OPENING_DATA_CONNECTION) {
                    logLine("writeOneTimePoints sendFTPStart exceptionFromResponse: "
                            + new Date().toString());
                    throw exceptionFromResponse(client, reply);
                }
            } catch (FtpException e) {
                throw convertFtpExc(e);
            }
            try {

                logLine("in writeOneTimePoints sendLine : "
                        + new Date().toString());
                for (int j = 0; j < tags.length; j++) {
                    client.sendLine(tags[j].getName());
                }
                logLine("out writeOneTimePoints sendLine : "
                        + new Date().toString());
            } catch (FtpException e) {
                p_ex = convertFtpExc(e);
            } finally
            // Close the send.
            {
                try {
                    logLine("in writeOneTimePoints sendEnd : "
                            + new Date().toString());
                    int reply = client.sendEnd(10000);
                    logLine("out writeOneTimePoints sendEnd : " + reply + " : "
                            + new Date().toString());
                    // Here a reply other than 226 is recorded only when no send error came first.
                    if (reply != Ftp.DATA_PORT_CLOSED && null == p_ex) {

                        logLine("writeOneTimePoints sendEnd exceptionFromResponse: "
                                + new Date().toString());
                        p_ex = exceptionFromResponse(client, reply);
                    }
                } catch (FtpException e) {
                    if (null == p_ex)
                        p_ex = convertFtpExc(e);
                }
            }
            if (null == p_ex) {
                break;
            }
        }
        if (3 == i && null != p_ex) {
            logLine("writeOneTimePoints maxtries throw ex: "
                    + new Date().toString());
            throw p_ex;
        }
    }

    /**
     * Always reads 8-byte slots and skips the padding after the value: a byte plus 7, a short plus
     * 6, an int plus 4. An unknown type reads nothing and returns null.
     */
    private static Object readDataElement(Ftp ftpData, int type)
            throws FtpException {
        Number datum = null;
        switch (type) {
        case UNSIGNED8:
            short rval = (short) ftpData.receiveByte();
            rval = (short) (rval & 0xFF);
            datum = new Short(rval);
            ftpData.receiveSkip(7);
            break;
        case UNSIGNED16:
            datum = ftpData.receiveUnsignedShort();
            ftpData.receiveSkip(6);
            break;
        case UNSIGNED32:
            datum = ftpData.receiveUnsignedInt();
            ftpData.receiveSkip(4);
            break;
        case DOUBLE:
            datum = ftpData.receiveDouble();
            break;
        }
        return datum;
    }

    /**
     * Returns true if communication with the device is established, false
     * otherwise.
     * 
     * @return <tt>boolean</tt> - true if communicating, false otherwise
     */
    public boolean connected() throws TrackerException {
        return isConnected();
    }

    /**
     * Indicates if the target is in the field of view of the tracker.
     * 
     * @return <tt>boolean</tt> true if the target is in the field of view of
     *         the tracker
     */

    public boolean targetPresent() throws TrackerException {

        DataTag tags[] = { new DataTagUnsigned32("target.state") };

        Object[] rval = readOneTimeData(tags);

        // Unsigned 32-bit tags come back as Long and unsigned 16-bit tags as Integer. The target
        // counts as present only when target.state is 2.
        boolean present = ((Long) rval[0]).intValue() == 2;

        return present;
    }

    /**
     * Indicates if the tracker is in a position to make a complete observation
     * of the target. That is, the azimuth, zenith and distance statuses of the
     * corrected target position all reported 'ok'.
     * 
     * @return <tt>boolean</tt> true if the tracker is in a position to make a
     *         complete observation of the target
     */
    public boolean targetLocationValid() throws TrackerException {
        DataTag[] tags = {
                new DataTagUnsigned16("target.corrected.azimuth.status"),
                new DataTagUnsigned16("target.corrected.zenith.status"),
                new DataTagUnsigned16("target.corrected.distance.status") };

        Object[] data = readOneTimeData(tags);

        // The location is valid only when all three statuses are 0.
        boolean res = ((Integer) data[0]).intValue() == 0
                && ((Integer) data[1]).intValue() == 0
                && ((Integer) data[2]).intValue() == 0;

        return res;
    }

    public boolean motorsOn() throws TrackerException {

        DataTag tags[] = { new DataTagUnsigned32("servo.motor_state.current") };

        Object[] rval = readOneTimeData(tags);

        boolean on = ((Long) rval[0]).intValue() == 1;

        return on;
    }

    public boolean initialized() throws TrackerException {
        return initialized(true);
    }

    public boolean initialized(boolean checkZeroCorrect)
            throws TrackerException {

        DataTag[] tags = new DataTag[4];
        tags[0] = new DataTagUnsigned32("servo.motor_state.current");
        tags[1] = new DataTagUnsigned16("position_device.psd.raw.a.status");
        tags[2] = new DataTagUnsigned16(
                "position_device.azimuth_encoder.reading.status");
        tags[3] = new DataTagUnsigned16(
                "position_device.zenith_encoder.reading.status");

        Object[] rval = readOneTimeData(tags);

        int mstate = ((int) ((Long) rval[0]).longValue());

        // Only motor states 0 and 1 count as initialized.
        if (!(mstate == 0 || mstate == 1))
            return false;

        int psdStatus = ((Integer) rval[1]).intValue();

        // Bit 0x20 of the PSD status, or bit 0x01 or 0x20 of either encoder status, means not
        // initialized.
        if ((0x20 & psdStatus) != 0)
            return false;

        int azEncStatus = ((Integer) rval[2]).intValue();
        int zenEncStatus = ((Integer) rval[3]).intValue();

        if ((0x01 & azEncStatus) != 0 || (0x20 & azEncStatus) != 0 ||
                (0x01 & zenEncStatus) != 0 || (0x20 & zenEncStatus) != 0)
        {
            return false;
        }

        // The zero-correct status is read only when checkZeroCorrect is false. initialized()
        // passes true, so it never reads it.
        if (!checkZeroCorrect) {
            tags = new DataTag[1];
            tags[0] = new DataTagUnsigned16("system.zero_correct.time.status");

            rval = readOneTimeData(tags);

            int zeroStatus = ((Integer) rval[0]).intValue();
            if (zeroStatus != 0)
                return false;
        }

        return true;
    }

    public boolean trackingOn() throws TrackerException {
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagUnsigned32("servo.tracking_mode");

        Object[] rval = readOneTimeData(tags);
        // Tracking is on only when the mode is 0.
        return (long) 0 == ((long) ((Long) rval[0]).longValue());
    }

    public boolean admCapable() throws TrackerException {
        return true;
    }

    public boolean admOnlyCapable() {
        return true;
    }

    public boolean interferometerCapable() throws TrackerException {
        return false;
    }

    public boolean levelCapable() throws TrackerException {
        return true;
    }

    public DistanceMode distanceMeasureMode() throws TrackerException {
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagUnsigned32("system.distance_mode");

        Object[] rval = readOneTimeData(tags);
        int rv = (int) ((Long) rval[0]).longValue();
        return constructDistanceMode(rv);
    }

    private DistanceMode constructDistanceMode(int rv) {
        switch (rv) {
        case DistanceMeasureMode.USER_SPECIFIED:
            return new UserSpecifiedDistance();
        case DistanceMeasureMode.IFM_ONLY:
            return new InterferometerOnly();
        case DistanceMeasureMode.IFM_SET_BY_ADM:
            return new InterferometerSetByADM();
        case DistanceMeasureMode.ADM_ONLY:
            return new ADMOnly();
        }
        // Any unlisted mode falls back to InterferometerOnly instead of throwing.
        return new InterferometerOnly();
    }

    public TargetType targetType() throws TrackerException {
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagUnsigned32("target.type");

        Object[] rval = readOneTimeData(tags);
        int rv = (int) ((Long) rval[0]).longValue();

        return constructTargetType(rv);
    }

    private TargetType constructTargetType(int rv) throws TrackerException {
        switch (rv) {
        case 0:
            return new SMRTargetType(0.0381);
        case 1:
            return new MirrorTargetType();
        case 2:
            return new SMRTargetType(0.0127);
        case 3:
            return new SMRTargetType(0.022225);
        case 4:
            return new SMRTargetType(0.0);
        case 5:
            return new WindowedSMRTargetType(0.0381);
        case 6:
            return new WindowedSMRTargetType(0.022225);
        case 7:
            // Only the cat-eye type needs a second query, for its two offsets.
            double[] offsets = getCatEyeTargetOffset();
            return new CatEyeTargetType(offsets[0], offsets[1]);
        case 8:
            return new SixDofTargetType();
        // Unlisted codes throw here, unlike constructDistanceMode, which falls back.
        default:
            throw new UnsupportedFeatureException(
                    Tracker.res.getString("Target_Type_Not_Supported"));
        }
    }

    public boolean backsightOrientation() throws TrackerException {
        DataTag[] tags = new DataTag[1];
        tags[0] = new DataTagUnsigned32("system.orientation");

        Object[] rval = readOneTimeData(tags);
        long rv = ((Long) rval[0]).longValue();

        // True only when the orientation value is 1.
        return (rv == 1);
    }

    public LevelData measureLevel() throws TrackerException {
        try {
            trackerCommand("level run", 180000);
        } catch (TrackerException trkExc) {
            // The return code is the text after the first colon, e.g. "...: 88" gives 88 and
            // Invalid_Level. Text that doesn't parse leaves -1, which rethrows the original
            // exception.
            String msg = trkExc.getMessage();
            // An empty message, or one without a colon, is not rethrown, and the level values are
            // then read as usual.
            if (!msg.equals("")) {
                String[] arg = msg.split(":");
                if (arg.length > 1) {
                    int rc = -1;
                    try {
                        rc = Integer.parseInt(arg[1].trim());
                    } catch (Exception e) {
                        // doesn't look like a return code.
                    }
                    switch (rc) {
                    case 36:
                    case 92:
                    case 83:
                        throw new InternalDeviceFailureException(
                                Tracker.res.getString("Level_Error"));
                    case 88:
                        throw new InternalDeviceFailureException(
                                Tracker.res.getString("Invalid_Level"));
                    case 91:
                        throw new InternalDeviceFailureException(
                                Tracker.res.getString("Tracker_Tilted_More_Than_2_Degrees"));
                    case 51:
                        throw new InternalDeviceFailureException(
                                Tracker.res.getString("Failed_To_Measure_Level"));
                    default:
                        throw trkExc;
                    }
                }
            }
        }
        // Each axis has a value followed by its status, so the statuses sit at indices 1, 3 and 5.
        DataTag[] tags = new DataTag[6];
        tags[0] = new DataTagDouble("fine_level.tilt.rx.value");
        tags[1] = new DataTagUnsigned16("fine_level.tilt.rx.status");
        tags[2] = new DataTagDouble("fine_level.tilt.ry.value");
        tags[3] = new DataTagUnsigned16("fine_level.tilt.ry.status");
        tags[4] = new DataTagDouble("fine_level.tilt.rz.value");
        tags[5] = new DataTagUnsigned16("fine_level.tilt.rz.status");

        Object[] rval = readOneTimeData(tags);

        int stat1 = ((Integer) rval[1]).intValue();

        int stat3 = ((Integer) rval[3]).intValue();

        int stat5 = ((Integer) rval[5]).intValue();

        // Bit 0x01 on any axis is checked before bit 0x02, so an error takes precedence over an
        // inaccuracy flag.
        if ((stat1 & 0x01) != 0 || (stat3 & 0x01) != 0
                || (stat5 & 0x01) != 0) {
            throw new InternalDeviceFailureException(
                    Tracker.res.getString("Level_Error"));
        } else if ((stat1 & 0x02) != 0 || (stat3 & 0x02) != 0
                || (stat5 & 0x02) != 0) {
            throw new InternalDeviceFailureException(
                    Tracker.res.getString("Level_Inaccurate"));
        }
        // rx, ry and rz map to pitch, roll and yaw.
        double pitch, roll, yaw;
        pitch = ((Double) rval[0]).doubleValue();
        roll = ((Double) rval[2]).doubleValue();
        yaw = ((Double) rval[4]).doubleValue();
        return new LevelData(pitch, roll, yaw);
    }

 /* The returned MaterialTemperatureData has, in addition to a single
  * temperature value, a sensor count.  If no material sensor is found,
  * or the sensor is disabled, inaccurate or reports an error, this
  * routine throws InternalDeviceFailureException.  */

  @Override
  public MaterialTemperatureData measureMaterialTemperature()
          throws TrackerException {
    DataTag[] tags;
    int weatherstatus;

    tags = new DataTag[3];
    weatherstatus = 0;
    tags[0] = new DataTagDouble("weather.current.ext_material.value");
    tags[1] = new DataTagUnsigned16("weather.current.ext_material.status");
    tags[2] = new DataTagUnsigned32("weather.current.ext_material.count");
    Object[] objs = readOneTimeData(tags);
    double temperature = ((Double)objs[0]).doubleValue();
    weatherstatus = ((Integer)objs[1]).intValue();
    long rawCount = ((Long)objs[2]).longValue();
    // The unsigned 32-bit count arrives as a Long and is narrowed to int; only a zero count is
    // treated as a missing sensor.
    int count = (int)rawCount;
    // A zero count wins over any status bit; of the bits, disabled (0x80) is reported before
    // inaccurate (0x2), and inaccurate before error (0x1).
    if (count == 0)
      throw new InternalDeviceFailureException(Tracker.res.getString("Sensor_Not_Found"));
    else if ((weatherstatus & 0x80) != 0) 
      throw new InternalDeviceFailureException(Tracker.res.getString("Sensor_Disabled"));
    else if ((weatherstatus & 0x2) != 0) 
      throw new InternalDeviceFailureException(Tracker.res.getString("Sensor_Inaccurate"));
    else if ((weatherstatus & 0x1) != 0) 
      throw new InternalDeviceFailureException(Tracker.res.getString("Sensor_Error"));
    else
      return new MaterialTemperatureData(temperature,count);
  }

	private boolean initialLocalAppValueSet = false;
		private boolean loadingLocalApp     = false;

	@Override
	public 
    TrackerApp
    startApplication(
      String           appName,
      String           parameters,
      Tracker          tracker,
      javax.swing.JFrame topFrame
      )
      throws TrackerException
    {
    logLine("Launch application: " + appName);

		Class[] parameterTypes = new Class[3];
		Object[] attrAppSet = new Object[3];


    this.readyForCommand();


		AppRec theApp = findAppInfo( appName );

		// The first launch fixes which source, local or remote, the class loader is serving.
		if ( false == this.initialLocalAppValueSet ) {
			this.loadingLocalApp = theApp.readFromLocal;
			this.initialLocalAppValueSet = true;
		}

		// Switching between local and remote jars needs a fresh loader, so classes already loaded
		// from the other source are not reused; the cached jars are closed first.
		if ( this.loadingLocalApp != theApp.readFromLocal ) {
			this.closeCachedJars ();
			this.jarClassLoader = null;
			this.jarClassLoader = new JarClassLoader ();

			this.loadingLocalApp = theApp.readFromLocal;
		}

    // A record that already holds an app is running; only one instance per name is allowed.
    if (theApp.isSet()) {
      throw new ApplicationFailedException(Tracker.res.getString("Application_Already_Running"));
		}

    TrackerApp appSet;
    try {

      jarClassLoader.setAppName( appName );

			Class appClass = this.jarClassLoader.loadClass(theApp.fullQualifiedName);
			parameterTypes[0] = String.class;
			parameterTypes[1]= Tracker.class;
			parameterTypes[2] = javax.swing.JFrame.class;

			// Applications must offer a public constructor taking the parameters String, the
			// Tracker and the JFrame, in that order.
			Constructor constructor = appClass.getConstructor( parameterTypes );

			attrAppSet[0] = parameters;
			attrAppSet[1] = tracker;
			attrAppSet[2] = topFrame;
			appSet = (TrackerApp)constructor.newInstance( attrAppSet );
			// For CompIT the parameters choose which sub-application record is marked as running
			// too; QUICK_COMP is tested before AAC or QBC, ignoring case. With neither, subCompApp
			// keeps its previous value.
			if ("CompIT".equalsIgnoreCase(appName)) {
                if (null != parameters) {
                    if (-1 != parameters.toUpperCase(Locale.ENGLISH).indexOf("QUICK_COMP")) {
                        subCompApp = "QuickComp";
                    } else if (-1 != parameters.toUpperCase(Locale.ENGLISH).indexOf("AAC")
                               || -1 != parameters.toUpperCase(Locale.ENGLISH).indexOf("QBC")) {
                    	subCompApp = "AngularAccuracy";
                    }
                }
			}
    }
    catch (FtpException ftpEx ) {
			PrintException.print(ftpEx);
			logLine("Launch application FtpException: " + appName);
			throw new ApplicationFailedException(Tracker.res.getString("Could_Not_Invoke_Application"));
    }
    catch ( ClassNotFoundException classEx) {
      PrintException.print(classEx);
			throw new ApplicationFailedException(classEx.getMessage());
    }
    catch ( IllegalAccessException accessEx ) {
      PrintException.print(accessEx);
      throw new ApplicationFailedException(Tracker.res.getString("Illegal_Access"));
    }
		catch ( InstantiationException instEx ) {
      PrintException.print(instEx);
      throw new ApplicationFailedException(Tracker.res.getString("Instantiation_Failed"));
    }
		catch ( NoSuchMethodException noSuch ) {
			PrintException.print( noSuch );
			throw new ApplicationFailedException( Tracker.res.getString("Could_Not_Get_Constructor"));
		}
		catch ( InvocationTargetException	invokeEx ) {
			PrintException.print( invokeEx );
			throw new ApplicationFailedException(Tracker.res.getString("Could_Not_Invoke_Application"));

		}

    // The instance is stored in the first record with this name, the one findAppInfo returns.
    for( int index = 0 ; index < maintainApp.size() ; index++ ) {
      AppRec anApp = (AppRec)maintainApp.get( index );

      if ( anApp.appName.equals( appName )) {
				anApp.set( appSet );
				maintainApp.set( index, anApp );

				if (this.subCompApp.length() > 0)
					setSubAppStateForCompIT( appSet );

				return appSet;
      }
    }
    return appSet;
  }

  /**
   * Marks the record named by subCompApp as running with appSet, or clears it when appSet is null.
   * Does nothing if no record has that name.
   */
  private void setSubAppStateForCompIT( TrackerApp appSet ) {
    AppRec theApp = null;

		boolean found = false;
		int index = 0;
		for( ; index < maintainApp.size() ; index++ ) {
			theApp = (AppRec)maintainApp.get( index );

			if ( theApp.appName.equals( subCompApp )) {
				found = true;
				break;
			}
		}

		if ( found ) {
			if ( null != appSet ) {
				theApp.set( appSet );
		    maintainApp.set( index, theApp );
			}
			else {
				theApp.clear();
			}

			return;
		}
  }

	/**
	 * Builds the application list from capability.dat on the device, then merges local entries
	 * from Apps.txt. Each APPS line holds a name, a description and space-separated quoted jar
	 * names; other sections are skipped up to a blank line or the next header.
	 */
	private void
	setAppInfo( )
			throws TrackerException
		{
		maintainApp = new LinkedList( );
		int status = 0;
		String line = "";
		String name = "";

		try {
			status = receiveFTPStart( ftpClient, "\\signatur\\capability.dat" );
			// 150 is the FTP reply that the data transfer is about to start.
			if( Ftp.OPENING_DATA_CONNECTION != status )
				throw exceptionFromResponse( ftpClient, status );
			}
		catch( FtpException ftpExc )
			{ throw convertFtpExc( ftpExc ); }
  		try
      {
    	while( line != null )
    	  {
      	line = ftpClient.receiveLine();
      	if( line.indexOf( '[' ) != -1 )
	  			{
	  			name = line.substring( 1, line.indexOf( ']' ) );
	  			if( name.toUpperCase( Locale.ENGLISH ).equals( "APPS" ) )
					{
					name = "";
	  			String appName = "";
	  			String className = "";
	  			String jarListText = "";
		  		StringTokenizer token_APPS = null;
	  			StringTokenizer token_ADD_DIR = null;
	  			line = ftpClient.receiveLine();
          while ( null != line && !line.equals( "" ) && line.indexOf('[') == -1 )
      	  	{
      	  	token_APPS = new StringTokenizer( line, "," );
      	  	appName = token_APPS.nextToken().trim();
						className = token_APPS.nextToken().trim();
        		jarListText = token_APPS.nextToken().trim();
						token_ADD_DIR = new StringTokenizer( jarListText, " " );
						int  size = token_ADD_DIR.countTokens();

						String[] token = null;
						Object[] jarFileName = new Object[ 2 ];
						token = new String[ size ];
						for( int token_dir = 0 ; token_dir < size ; token_dir++ )
							{
          		// take the text between the surrounding quotes
          		String temp = token_ADD_DIR.nextToken().trim();
      	  		// Keeps the text between the first character and the next double quote, e.g.
      	  		// "a.jar" gives a.jar.
      	  		token[ token_dir ] = temp.substring(1,temp.indexOf('\"',1));
	  				}
						// Slot 0 holds the remote jar names; slot 1 is filled by loadLocalApp with
						// local module paths.
						jarFileName[JAR_FROM_TRACKER] = token;

						AppRec app = new AppRec( appName, className, jarFileName, false );
	  				maintainApp.add( app );

	  				// CompIT also gets four sub-application records sharing its description and
	  				// jar array, so they load from the same jars.
	  				if ( "CompIT".equalsIgnoreCase( appName ) ) {
							AppRec appSub = null;
	  					appSub = new AppRec( "Pointing", className, jarFileName, false );
	  					maintainApp.add( appSub );

	  					appSub = new AppRec( "AngularAccuracy", className, jarFileName, false );
	  					maintainApp.add( appSub );

	  					appSub = new AppRec( "QuickComp", className, jarFileName, false );
	  					maintainApp.add( appSub );

							appSub = new AppRec( "ADM", className, jarFileName, false );
	  					maintainApp.add( appSub );

	  				}

        		appName = "";
						className = "";
						jarListText = "";
	  			line = ftpClient.receiveLine();
          	}
					}
	  			else if( name.toUpperCase( Locale.ENGLISH ).equals( "OPTIONAL HARDWARE" ) )
      	    {
      	    String info_OH_1 = "";
      	    String info_OH_2 = "";
					int	HardwareStatus = 0;
      	    StringTokenizer token_OH = null;
	  				line = ftpClient.receiveLine();
      		  while ( null != line && !line.equals( "" ) && line.indexOf('[') == -1 )
    			    {
          		token_OH = new StringTokenizer( line, " " );
          		info_OH_1 = token_OH.nextToken().trim().toUpperCase(Locale.ENGLISH);
          		info_OH_2 = token_OH.nextToken();
          		info_OH_2 = token_OH.nextToken().trim();
          		if( info_OH_2.equals( "0" ) )
							HardwareStatus = 0;
		  			else if( info_OH_2.equals( "1" ) )
						HardwareStatus = 1;
          		token_OH = null;
          		info_OH_1 = "";
          		info_OH_2 = "";
	  		   	line = ftpClient.receiveLine();
	      			}
      	    }
	  			else
					{
					line = ftpClient.receiveLine();
	    			while( null != line && !line.equals( "" ) && line.indexOf('[')==-1 )
        			line = ftpClient.receiveLine();
					}
	  			}
      	}
			}
    catch (FtpException ftpExc)
    	{
    	// A transfer error ends reading; the records gathered so far are kept.
    	PrintException.print(ftpExc);
			}
    finally
			{
			// receiveEnd is always attempted so the transfer is closed even after an error.
			try
      	{ ftpClient.receiveEnd(); }
    	catch(FtpException ftpExc)
      	{  }
			}

		this.loadLocalApp();
	}

	/**
	 * Reads the apps/Cypher/Apps.txt file under the class path root, one line per application:
	 * name, description, quoted modules, LOADFIRST=TRUE or FALSE. A known name gets its
	 * readFromLocal flag and local module list; an unknown name is added as a record with local
	 * modules only. A missing or unreadable file leaves the list as the device gave it.
	 */
	private void loadLocalApp() {
		String nextLine  = "", localName  = "";
		String apllicationName	= "", description = "";
		String attribute = "";
		Object[] jarFileName = null;
		boolean loadFirst = false;

		String appsDir = "/apps/Cypher/";

        this.fileDirectory = this.findClassPath( );

        try {
			BufferedReader reader
					= new BufferedReader(new FileReader( this.fileDirectory + appsDir + "Apps.txt" ));

			while ( ( nextLine = reader.readLine() ) != null ) {
				StringTokenizer strToken = new StringTokenizer(
                                                   nextLine,
                                                   "," );
				apllicationName	= strToken.nextToken().trim( );
				description  	= strToken.nextToken().trim( );
				localName      	= strToken.nextToken().trim( );
				attribute      	= strToken.nextToken().trim( );

				StringTokenizer moduleName = new StringTokenizer( localName, " " );
				int nmodules = moduleName.countTokens();

				String[] token = null;
				token = new String[ nmodules ];

				for ( int moduleIndex = 0; moduleIndex < nmodules; moduleIndex++ ) {
                    String temp = moduleName.nextToken().trim();
                    // Module paths are relative to the apps directory, e.g. "x.jar" becomes
                    // /apps/Cypher/x.jar.
                    token[ moduleIndex ] = appsDir + temp.substring( 1, temp.indexOf('\"',1) );
                }

				strToken = new StringTokenizer( attribute, "=" );
				String loadFirstString   = strToken.nextToken().trim().toUpperCase(Locale.ENGLISH);
				// Any attribute other than LOADFIRST=TRUE means the remote jars are used.
				if ( loadFirstString.equals( "LOADFIRST" )) {
					loadFirstString   = strToken.nextToken().trim().toUpperCase(Locale.ENGLISH);
					if ( loadFirstString.equals( "TRUE" ))
						loadFirst = true;
					else
						loadFirst = false;
				}
				else
					loadFirst = false;

				boolean found = false;
				int index = 0;
				for( ; index < maintainApp.size() ; index++ ) {
					AppRec appTemp = (AppRec)maintainApp.get( index );

					if ( apllicationName.equals( appTemp.appName )) {
						appTemp.readFromLocal = loadFirst;
						appTemp.jarFileName[JAR_FROM_LOCAL] = token;
						break;
					}
				}
				// index reaches the size only when the loop ended without a match.
				if ( index == maintainApp.size()) {
					jarFileName = new Object[ 2 ];
					jarFileName[JAR_FROM_LOCAL] = token;

					AppRec appRecord = new AppRec( apllicationName, description, jarFileName, loadFirst );
					maintainApp.add( appRecord );
				}
			}

			reader.close();
		}
		catch ( FileNotFoundException fnf ) {}
		catch ( IOException ex ) {}
	}


	/**
	 * Returns the directory holding Tracker.jar from the class path, split with the platform's
	 * separators and rewritten with '/' and no trailing slash. For example C:\prog\Tracker.jar
	 * gives C:/prog, \\host\share\Tracker.jar gives //host/share and /opt/prog/Tracker.jar gives
	 * /opt/prog. Returns null when no entry is named Tracker.jar in any case.
	 */
	private String findClassPath( ) {
		String mainPath = "";
		String rootPath = "";
		String pathString = "";
		StringTokenizer mainPathTok = null;
		int pathToken = 0;

		mainPath = System.getProperty("java.class.path");
		mainPathTok = new StringTokenizer( mainPath, File.pathSeparator );
		pathToken = mainPathTok.countTokens();

		for ( int i = 0; i< pathToken; i++ ) {
			pathString = mainPathTok.nextToken().trim();
			StringTokenizer tok = new StringTokenizer( pathString, File.separator );
			int count = tok.countTokens();

			String jar = "";
			String  temp = "";

			if ( pathString.startsWith( "\\\\"  ) )
				temp += "//";
			else if ( pathString.startsWith( "/" ) )
				temp += "/";

			for ( int j = 0; j< count; j++) {
				jar = tok.nextToken().trim();

				if ( jar.toUpperCase(Locale.ENGLISH).equals("TRACKER.JAR")) {
					rootPath = temp.substring( 0, temp.length() - 1 );
					return rootPath;
				}

				temp += ( jar + "/");
			}
		}
		return null;
  	}


	/**
	 * Refuses to drop the list while any application runs; an empty list is left alone.
	 */
	private void clearAppInfo()
  		throws TrackerException {
		if ( this.maintainApp.size() == 0 )
			return;

		for( int index = 0 ; index < this.maintainApp.size() ; index++ ) {

			AppRec theApp = (AppRec)this.maintainApp.get( index );
			if ( theApp.isSet()) {
          throw new InterfaceBusyException(Tracker.res.getString("Application_Running"));
			}
		}

		this.maintainApp.clear();
  	}



	/**
	 * Returns the first record with this name. When a later record of the same name is set to load
	 * locally, that flag is copied to the first one, so local loading takes precedence.
	 */
	private AppRec findAppInfo( String name )
			throws TrackerException {
		AppRec rec = null, newRec = null;

		for( int index = 0 ; index < maintainApp.size() ; index++ ) {
			rec = (AppRec)maintainApp.get( index );
			if( name.equals( rec.appName ) ) {
				for ( int nextIndex = index+1; nextIndex < maintainApp.size(); nextIndex++ ) {
					newRec = (AppRec)maintainApp.get( nextIndex );
					if ( name.equals( newRec.appName )) {
						if ( newRec.readFromLocal )
							rec.readFromLocal = newRec.readFromLocal;
			   			return rec;
					}
				}
				return rec;
			}
		}

		throw new ApplicationFailedException( Tracker.res.getString("Unknown_Application_Name") );
		}



  @Override
  public void
	modifyApplication(
		java.lang.String appName,
		java.lang.String parameters
		)
  		throws TrackerException
    {
  	synchronized(this) {
			AppRec rec = findAppInfo( appName );

			// Parameters for an application that is not running are ignored.
			if ( rec.isSet()) {
				rec.app.modifyParameters( parameters );
			}
  		}
	}

  @Override
  public
  TrackerApp
  stopApplication( String appName )
  	throws TrackerException
  {
    return this.stopApplication(appName, true);
  }

  private void
  localStopApplication( AppRec app )
  {
      // The instance is stopped before its record is cleared; the CompIT sub-application record is
      // cleared with it.
      app.app.stop();  // stop it
      app.clear();
      setSubAppStateForCompIT( null );
  }


  @Override
  public String[]
  startedApplications()
  	throws TrackerException
	{
  	int count = 0;

  	// Returns null, not an empty array, when nothing is running.
  	if (this.maintainApp.size() == 0 )
			return null;

		for( int index = 0 ; index < this.maintainApp.size() ; index++ ) {
			AppRec theApp = (AppRec)this.maintainApp.get( index );

			if( theApp.isSet() )
				count++;
			}

		if ( count == 0 )
			return null;

		// The second pass fills an array sized by the first count.
		String[] nameSet = new String[ count ];
		count = 0;

		for( int index = 0 ; index < maintainApp.size() ; index++ ) {
			AppRec theApp = (AppRec)maintainApp.get( index );
			if( theApp.isSet()) {
			    nameSet[ count ] = theApp.appName;
			    count++;
		  	}
  		}
		return nameSet;
	}

  @Override
  public synchronized String[] availableApplications()
    throws TrackerException
  {
    ArrayList<String> appNameList = new ArrayList<String>();
    AppRec theApp = null;

    for (int i = 0 ; i < maintainApp.size(); i++) {
			theApp = (AppRec)maintainApp.get( i );

			// The CompIT sub-applications are not listed.
			if ( !theApp.appName.equals( "QuickComp" ) && !theApp.appName.equals( "AngularAccuracy" )
							&& !theApp.appName.equals( "Pointing" ) && !theApp.appName.equals( "ADM" ))
	    	appNameList.add( theApp.appName );
    }

    String[] a = new String[appNameList.size()];
    for (int i = 0; i < appNameList.size(); i++) {
      a[i] = (String)appNameList.get(i);
    }

		appNameList = null;
		return a;

  }



  @Override
  public void
  writeFile( String localName, String remoteName )
  	throws TrackerException
    {
  	FileInputStream fileIn;
  	IOException ioExc = null;
  	FileNotFoundException fnfExc = null;
  	FtpException ftpExc = null;
  	TrackerException tracExc = null;
  	// Only a failing sendEnd is retried, up to maxtries times; failing to open the file, start the
  	// transfer or send data throws at once.
  	int status = 0, maxtries = 3, tries;

		this.readyForCommand();


  // Repeat the transfer when ending it reports a failure.

    for( tries = 0 ; tries < maxtries ; tries++  )
      {
      ioExc = null;
      fnfExc = null;
      ftpExc = null;
      tracExc = null;

    	try
      	{ fileIn = new FileInputStream(localName); }
    	catch(FileNotFoundException fnfException)
      	{
      	fnfExc = fnfException;
      	throw new FileAccessException(fnfExc.toString());
      	}
    	catch(SecurityException secExc)
      	{
      	fileIn = null;
        throw new FileAccessException(secExc.toString());
      	}

      try
      	{
      	logLine("in writeFile sendFTPStart : " + (new java.util.Date()).toString());
        status = sendFTPStart(ftpClient,remoteName);
	      logLine("out writeFile sendFTPStart : " + status + ":" + (new java.util.Date()).toString());

    	  // Reply 150: the transfer is starting.
    	  if( status != Ftp.OPENING_DATA_CONNECTION )
          {
          logLine("writeFile sendFTPStart exceptionFromResponse: " + status + ":" + (new java.util.Date()).toString());
          throw exceptionFromResponse(ftpClient,status);
          }
				}
     	catch(FtpException ftpException)
      	{
      	ftpExc = ftpException;
      	throw convertFtpExc(ftpExc);
      	}

      try
      	{
        logLine("in writeFile send : " + (new java.util.Date()).toString());
      	byte[] temp;
      	int available = fileIn.available();
      	// Data goes in 1200-byte blocks plus one shorter remainder; e.g. 3000 bytes available
      	// gives two full blocks and 600 left over.
      	int fullBlocks = available/FILE_XFER_BUFFER_SIZE, leftover = available%FILE_XFER_BUFFER_SIZE;

      	if( fullBlocks > 0 )
        	{
        	temp = new byte[FILE_XFER_BUFFER_SIZE];
        	for( int k = 0 ; k < fullBlocks ; k++ )
            {
	          fileIn.read( temp );
	          ftpClient.sendBuffer( temp );
	          }
        	}

      	if( leftover > 0 )
        	{
        	temp = new byte[leftover];
        	fileIn.read(temp);
        	ftpClient.sendBuffer(temp);
        	}
        logLine("out writeFile send : " + (new java.util.Date()).toString());
      	}
    	catch(FtpException ftpException)
      	{
      	// The transfer is aborted before the failure is reported; a failing abort is ignored.
      	try
        	{
          logLine("in writeFile sendAbort 1 : " + (new java.util.Date()).toString());
        	ftpClient.sendAbort();
        logLine("out writeFile sendAbort 1: " + (new java.util.Date()).toString());
        	}
      	catch(FtpException ignored)
        	{}

      	ftpExc = ftpException;
      	throw convertFtpExc(ftpExc);
      	}
			catch(IOException ioException)
      	{
      	ioExc = ioException;

      	try
        	{
          logLine("in writeFile sendAbort 2: " + (new java.util.Date()).toString());
        	ftpClient.sendAbort();
        logLine("out writeFile sendAbort 2: " + (new java.util.Date()).toString());
        	}
      	catch(FtpException ignored)
        	{}

      	throw new FileAccessException(ioExc.toString());
      	}
      finally
        {
        // The file is closed before the transfer is ended, and reopened on the next try.
        try
          { fileIn.close(); }
        catch(IOException ignored)
          {}
        }

      try
        {
        int response;
        logLine("in writeFile sendEnd : " + (new java.util.Date()).toString());
        response = ftpClient.sendEnd();
        logLine("out writeFile sendEnd : " + response + ":" + (new java.util.Date()).toString());
        // Reply 226: transfer complete.
        if( response != Ftp.DATA_PORT_CLOSED )
          {
          logLine("writeFile sendEnd exceptionFromResponse: " + response + ":" + (new java.util.Date()).toString());
          tracExc = exceptionFromResponse(ftpClient,response);
          }
        }
      catch(FtpException ftpException)
        {
        tracExc = convertFtpExc(ftpException);
        }

    	if( tracExc == null )  //no exceptions thrown
      	break;

    	}
    // The loop exits early only on success, so reaching maxtries means every try's sendEnd failed;
    // the last failure is thrown.
    if ((tries == maxtries) && (null != tracExc)) {
        logLine("writeFile max tries throwex : " + (new java.util.Date()).toString());
    	throw tracExc; // re-throw the pending TrackerException
    }
  }

    //file transfer services
    ////////////////////////
    
    public void readFile(String localFilePath, String remoteFile)
                                throws TrackerException {
        
    	TrackerException ex = null;

        readyForCommand();

        FileOutputStream outstream = null;
        
        byte[] buffer = new byte[FILE_XFER_BUFFER_SIZE];
        int res;
        
        int retries = 0;        
        
    	//retry the transfer up to three times
    	while( retries < 3 ) {

    		ex = null;
    		
    		try {
    			// Reopened with append=false on every attempt, so a retry truncates whatever a
    			// failed attempt wrote. A failure to open the local file is thrown at once and
    			// never retried.
    			outstream = 
    				new FileOutputStream( localFilePath, false );
    		}
    		catch( FileNotFoundException fnfe ) {
    			throw new FileAccessException( fnfe.toString() );
    		}
    		catch( SecurityException se ) {
    			throw new FileAccessException( se.toString() );
    		}

	        try {
	            int ftpRes;
	            
	            logLine( "in readFile receiveFTPStart : " + (new Date()).toString());
                ftpRes = receiveFTPStart( ftpClient, remoteFile );
                logLine( "out readFile receiveFTPStart : " + ftpRes + ":" + (new Date()).toString());
	            
	            // 150 is the FTP reply that a data transfer is opening; any other reply aborts
	            // this attempt.
	            if( Ftp.OPENING_DATA_CONNECTION != ftpRes ) {
	                logLine( " readFile exceptionFromResponse : " + (new Date()).toString());
	                throw exceptionFromResponse( ftpClient, ftpRes );
	            }
	
                //read until the transfer ends
	            logLine( "in readFile receiveBuffer : " + (new Date()).toString());
	            // Chunks of up to 1200 bytes are written until receiveBuffer returns zero or less.
	            do {
	                res = ftpClient.receiveBuffer( buffer );
	                if (res > 0) {
	                	outstream.write( buffer, 0, res );
	                }
	            } while (res > 0);
	            logLine( "out readFile receiveBuffer : " + (new Date()).toString());
	        }
	        catch( FtpIOException fioe ) {
	            ex = convertFtpExc( fioe );
	        }
	        catch( FtpException fe ) {
	            ex = convertFtpExc( fe );
	        }
	        catch( IOException ioe ) {
	            ex = new FileAccessException( ioe.toString() );
	        }
	        finally {
	            if (null != outstream) {
	                try { outstream.close(); } catch( IOException ioe_ ) {}
	            }
	            
	        	// receiveEnd runs even after an error in the transfer, so the data channel is
	        	// always closed out. A reply other than 226 replaces any earlier error, while an
	        	// FtpException here is kept only when nothing failed before it.
	        	try {
	                int ftpRes;
	                
	                logLine( "in readFile receiveEnd : " + (new Date()).toString());
	                ftpRes = ftpClient.receiveEnd();
                    logLine( "out readFile receiveEnd : " + ftpRes + ":" + (new Date()).toString());
	                
	                if( Ftp.DATA_PORT_CLOSED != ftpRes ) {
	                    logLine( "readFile exceptionFromResponse : " + (new Date()).toString());
	                	ex = exceptionFromResponse( ftpClient, ftpRes );
	                }
	        	} catch( FtpException fe ) {
	                if( null == ex ) {
	                    ex = convertFtpExc( fe );
	                }
	            }
	        }

	        if( ex != null ) {
	        	// try again if did not work
	        	retries++;
	        }
	        else {
        		break;	// worked so get out of here
	        }
    	}

    	// The loop ends only by break on success or when retries reaches 3, so this holds exactly
    	// when every attempt failed; the last attempt's error is thrown.
    	if ((retries == 3) && (null != ex)) {
            logLine( "readFile max tries throw ex : " + (new Date()).toString());
    		throw ex;
    	}
    }
    
    ////////////////////
    //alarm operations
    ////////////////////

    public void changeAlarmCfg(int index, AlarmType type)
                        throws TrackerException {

        String params = "";
    	String alarmName = "";

    	if ( ( null != type ) && (type instanceof DeviationAlarm) ) {
            throw new UnsupportedFeatureException( Tracker.res.getString( "DeviationAlarm_Not_Supported" ) );
    	}
        
        // Valid range is 1..24, but 21-24 are rejected here too, so only 1..20 reach the device.
        if ( index < 1 || index > 24 ) {
        	Tracker.formmater.applyPattern( Tracker.res.getString( "Unknown_Alarm_Index_Number" ) );
            throw new UnsupportedFeatureException( Tracker.formmater.format( new Object[] {Integer.valueOf(index)} ) );
        }
        else if( index >= 21 && index <= 24 ) {
        	Tracker.formmater.applyPattern( Tracker.res.getString( "Internal_Alarm_Index_Number" ) );
            throw new UnsupportedFeatureException( Tracker.formmater.format( new Object[] {Integer.valueOf(index)} ) );
        }
        else if( type instanceof DeviationAlarm ) {
            throw new UnsupportedFeatureException( Tracker.res.getString( "Alarm_Not_Supported" ) );
        }
    
        // Indexes 1-4 send a setpoint and need their source present. Indexes 5-20 send only
        // "configure_alarm n" with no setpoint.
        if( 1 == index ) {
        	alarmName = "configure_alarm " + index;
            if( batteryPresent( 1 ) ) {
                String tagName =
                    "system.power.battery1.percent_remaining.value";
                params = alarmName + getAlarmSetPoint( type, tagName, true );
            }
            else {
                throw new InternalDeviceFailureException( Tracker.res.getString( "Battery_Not_Present" ) );
            }
        }
        else if( 2 == index ) {
        	alarmName = "configure_alarm " + index;
            if( batteryPresent( 2 ) ) {
            	String tagName =
                    "system.power.battery2.percent_remaining.value";
                params = alarmName + getAlarmSetPoint( type, tagName, true );
            }
            else {
                throw new InternalDeviceFailureException( Tracker.res.getString( "Battery_Not_Present" ) );
            }
        }
        else if( 3 == index ) {
        	alarmName = "configure_alarm " + index;
            // The ext1 reading status must be exactly 0; any set bit counts as no sensor.
            if (((Integer)(this.readOneTimeData(new DataTag[] { new DataTagUnsigned16( "weather.device.temperature.ext1.reading.status" )})[0])).intValue() == 0) {
            	String tagName = "weather.device.temperature.ext1"+".reading.value";
            	params = alarmName + getAlarmSetPoint( type, tagName, false );
            }
            else {
                throw new InternalDeviceFailureException( Tracker.res.getString( "Sensor_Not_Present" ) );
            }
        }
        else if( 4 == index ) {
        	alarmName = "configure_alarm " + index;
        	checkIfSixDofCapable();
        	checkIfProbeAdapterConnected();
            String tagName = "sixdof.probe_adapter.battery.percent_remaining.value";
        	params = alarmName + getAlarmSetPoint( type, tagName, true );
    		// The probe adapter alarm always carries an extra trailing " 5".
    		params = params + " 5";
        }
        else {
        	params = "configure_alarm " + index;
        }
        
        executeTrackerCommand( params, 18000 );
    }
    
    /**
     * flag truncates the setpoint to a whole number, but it stays a double. A LowAlarm of 20.7
     * gives " enable <tag> low 20.0" with flag and "low 20.7" without. NullAlarm gives " disable",
     * and any other type, or null, gives "", leaving the bare command.
     */
    private String getAlarmSetPoint( AlarmType type, String tagName, boolean flag ) {
        String ret = "";

    	if ( type instanceof LowAlarm ) {

    		double setPoint = ( (LowAlarm) type ).getSetPoint();
    		if( flag ) setPoint = (int) setPoint;

    		ret = " enable " + tagName + " low " + setPoint;
    	}
    	
    	if ( type instanceof HighAlarm ) {

    		double setPoint = ( (HighAlarm) type ).getSetPoint();
    		if( flag ) setPoint = (int) setPoint;

    		ret = " enable " + tagName + " high " + setPoint;
    	}
    	else if ( type instanceof NullAlarm ) {
    		ret = " disable";
    	}
    	
    	return ret;
    }

    //extract alarm data from alarm object
    private void fillAlarmData( AlarmType type, Object[] alarmData )
                                throws TrackerException {

        if ( type instanceof DeviationAlarm ) {

            alarmData[0] = Long.valueOf( 1L );
            alarmData[1] = Double.valueOf( ( (DeviationAlarm) type ).getSetPoint() );
            alarmData[2] = Double.valueOf( ( (DeviationAlarm) type ).getDeviation() );
        }
        else if ( type instanceof NullAlarm ) {

            alarmData[0] = Long.valueOf( 0L );
            alarmData[1] = Double.valueOf( 20.0 );
            alarmData[2] = Double.valueOf( 5.0 );

        }
        else if ( type instanceof HighAlarm ) {

            alarmData[0] = Long.valueOf( 2L );
            alarmData[1] = Double.valueOf( ( (HighAlarm) type ).getSetPoint() );
            alarmData[2] = Double.valueOf( 5.0 );
        }
        else if ( type instanceof LowAlarm ) {

            alarmData[0] = Long.valueOf( 3L );
            alarmData[1] = Double.valueOf( ( (LowAlarm) type ).getSetPoint() );
            alarmData[2] = Double.valueOf( 5.0 );
        }
        else {
            throw new UnsupportedFeatureException( Tracker.res.getString( "Unknown_Alarm_Type" ) );
        }
    }
    
    //alarms, the device side
    public AlarmType alarmCfg(int index) throws TrackerException {
    	AlarmType ret = null;
    	
        if (index < 1 || index > 24) {
        	Tracker.formmater.applyPattern( Tracker.res.getString( "Unknown_Alarm_Number" ) );
            throw new UnsupportedFeatureException( Tracker.formmater.format( new Object[] {Integer.valueOf(index)} ) );
        }

        // Unsigned32 tags come back as Long, Unsigned16 as Integer, and Double as Double; the
        // casts below rely on this.
        DataTag tags[] = new DataTag[] {
                new DataTagUnsigned32("alarm.config."+(index)+".enabled"),
                new DataTagUnsigned32("alarm.config."+(index)+".dbindex"),
                new DataTagUnsigned32("alarm.config."+(index)+".type"),
                new DataTagDouble("alarm.config."+(index)+".setpoint"),
        };
        Object alarmTrackerData[];

        alarmTrackerData = readOneTimeData(tags);

        // The device type field uses 1 for high and 2 for low, unlike the codes in fillAlarmData
        // and getAlarmType (2 high, 3 low). The setpoint is cut to an int, so a stored 20.7 comes
        // back as 20.
        long alt = ((Long) alarmTrackerData[2]).longValue();

        if( 1 == alt ) {
        	ret = new HighAlarm( ( (Double) alarmTrackerData[3] ).intValue() );
        }
        else if ( 2 == alt ) {
            ret = new LowAlarm( ( (Double) alarmTrackerData[3] ).intValue() );
        }

        else {
            ret = new NullAlarm();
        }
        
        return ret;
    }

    /**
     * Reads the same layout fillAlarmData writes: code in slot 0, setpoint in 1, deviation in 2.
     * An unknown code yields NullAlarm rather than an error.
     */
    private AlarmType getAlarmType(int index, Object[] tagValues)
                                        throws TrackerException {
        long alarmType = ((Long) tagValues[0]).longValue();

        if ( 0L == alarmType ) {
            return new NullAlarm();
        }
        else if ( 2L == alarmType ) {
            double setpoint = ( (Double) tagValues[1] ).doubleValue();
            return new HighAlarm( setpoint );
        }
        else if ( 3L == alarmType ) {
            double setpoint = ( (Double) tagValues[1] ).doubleValue();
            return new LowAlarm( setpoint );
        }
        else if ( 1L == alarmType ) {
            double setpoint = ( (Double) tagValues[1] ).doubleValue();
            double deviation = ( (Double) tagValues[2] ).doubleValue();
            return new DeviationAlarm( setpoint, deviation );
        }
        else {
            return new NullAlarm(); //unknown type, just disable the alarm
        }
    }
    
    ////////////////////////////
    // Temperature extensions
    ///////////////////////////

    public ExtTempType externalTempType(int index)
            throws TrackerException {
        DataTag tags[] = new DataTag[1];
        ExtTempType ret = null;
        
        // Sensor indexes run from 1 to NUM_EXT_TEMP_SENSORS. A device type other than 1 or 2
        // yields NullExtTemp.
        if ( index < 1 || index > NUM_EXT_TEMP_SENSORS ) {
            throw new UnsupportedFeatureException( Tracker.res.getString( "Unknown_Sensor_Number" ) );
        }
        else {
            tags[0] = new DataTagUnsigned32( "weather.device.temperature.ext"+index+".type" );
            Object[] tagValues = readOneTimeData( tags );
            // 1 = air sensor, 2 = material sensor
            if( 1L == ((Long) tagValues[0]).longValue() ) {
            	ret = new AirExtTemp();
            }
            else if ( 2L == ((Long) tagValues[0]).longValue() ) {
                ret = new MaterialExtTemp();
            }
            else {
            	ret = new NullExtTemp();
            }
    	}
        return ret;
    }

    //not supported
    public void changeExternalTempType(int index, ExtTempType type)
            throws TrackerException {
        throw new UnsupportedFeatureException( Tracker.res.getString( "Cannot_Change_External_Temp_Type" ) );
    }

    //check, if changes are possible
    public boolean externalTempTypeChangeable()
            throws TrackerException {

        return false;
    }

    //check the hardware support
    public int numExternalTempSensors()
            throws TrackerException {
        return NUM_EXT_TEMP_SENSORS;
    }

    //just measure
    public double measureExternalTempSensor(int index)
            throws TrackerException {
        DataTag tags[] = new DataTag[2];
        
        if( index < 1 || index > NUM_EXT_TEMP_SENSORS ) {
            throw new UnsupportedFeatureException( Tracker.res.getString( "Unknown_Sensor_Number" ) );
        }
        else {
        	tags[0] = new DataTagDouble( "weather.device.temperature.ext" + index + ".reading.value" );
        	tags[1] = new DataTagUnsigned16( "weather.device.temperature.ext" + index + ".reading.status" );
        	Object tagValues[] = readOneTimeData( tags );
            int status = ((Integer) tagValues[1]).intValue();
            // The error bit is tested before the inaccurate bit, so when both are set the error is
            // reported. Other status bits are ignored.
            if( (status & 0x01) != 0 ) {
                throw new UnsupportedFeatureException( Tracker.res.getString( "Sensor_Error" ) );
            }
            if( (status & 0x02) != 0 ) {
                throw new UnsupportedFeatureException( Tracker.res.getString( "Sensor_Inaccurate" ) );
            }
   
            return ( (Double) (tagValues[0]) ).doubleValue();
        }
    }
   
    ////////////////////////////////////////////////////////////
    //access levels state
    //////////////////////////////////////////////////////////
    
    public boolean standardPrivilege() throws TrackerException {
        if( !isConnected() ) {
            throw new NotConnectedException();
        }
		
        // Levels are cumulative: 0 standard, 1 admin, 2 factory. Any non-negative level counts as
        // standard.
        return accessLevel >= ACCESS_STANDARD;
    }
    
    public boolean adminPrivilege() throws TrackerException {
        if (!isConnected()) {
            throw new NotConnectedException();
        }

        return accessLevel >= ACCESS_ADMIN;
    }

    public boolean factoryPrivilege() throws TrackerException {
        if (!isConnected()) {
            throw new NotConnectedException();
        }

        return accessLevel >= ACCESS_FACTORY;
    }
    
    ////////////////////////
    //applications
    ///////////////////////
    
    private class AppRec {
        public String       appName, fullQualifiedName;
        public Object[]     jarFileName;
        public boolean      readFromLocal = false;
        public TrackerApp   app;
        /**
         * 3 is the exit code before any app was set, and set() changes it to 2. appPercentComplete
         * goes from -1 to 1 the same way.
         */
        public int          appExitCode = 3;
        public ApplicationResults appResults;
        public int          appPercentComplete = -1;

        public AppRec( String appName, String fullQualifiedName,
                       Object[] jarFileName, boolean readFromLocal ) {
            this.appName = appName;
            this.fullQualifiedName = fullQualifiedName;
            this.jarFileName = jarFileName;
            this.readFromLocal = readFromLocal;
            app = null;
            appResults = new ApplicationResults( "Unknown result", 0L );
        }
        public void set( TrackerApp app ) {
            this.app = app;
            appExitCode = 2;
            appPercentComplete = 1;
        }
        /**
         * The final exit code, results and percent are copied before the app reference is dropped.
         * If reading them throws, the app is still cleared and the previous values stay.
         */
        public void clear() {
        	try {
        		if( app != null ) {
        			appExitCode = app.applicationExitCode();
        			appResults = app.applicationResults();
        			appPercentComplete = app.applicationPercentComplete();
        		}
        	}
        	catch( TrackerException te ) {}
            app = null;
        }
        public boolean isSet() {
            return app != null;
        }

		void setAppName( String appName ) {
			this.appName = appName;
		}
    }

    /**
     * An FTP error while aborting is dropped, so the abort never throws.
     */
    public void readFileAbort() {
        try {
            ftpClient.sendAbort();
        }
        catch( FtpException fe ) {}
    }
    
     ////////////////
     //write file
     ////////////////

     public void writeFileAbort() {
        try {
            ftpClient.sendAbort();
        }
        catch( FtpException fe ) {}
    }
     
     //////////////
     //ADM service
     /////////////
     
     public boolean admScanCapable() throws TrackerException {
    	 return true;
     }
     
     public TargetType[] availableTargetType()
             throws TrackerException {

         TargetType[] targets;
     	int index = 0;

     	// First check variable to see if CatEye reflectors are capable on the given tracker.	
     	int size = 8;
     	if (isCatEyeTargetCapable) {
     		size++;
     	}
    	
    	// The size must match the number of assignments below: 8 fixed entries plus the cat eye
    	// one. Adding a target without raising size overflows the array.
    	targets = new TargetType[size];


         targets[index++] = new SMRTargetType(0.0381);
     	
    	targets[index++] = new MirrorTargetType();

    	targets[index++] = new SMRTargetType(0.0127);
         targets[index++] = new SMRTargetType(0.022225);
         targets[index++] = new SMRTargetType(0.0);

         targets[index++] = new WindowedSMRTargetType(0.0381);
         targets[index++] = new WindowedSMRTargetType(0.022225);
         targets[index++] = new SixDofTargetType();
         
         if (isCatEyeTargetCapable) {
        	 double oc[] = getCatEyeTargetOffset();
        	 targets[index++] = new CatEyeTargetType(oc[0], oc[1]);
         }

         return targets;
     }

 	
 	 public WeatherInformation getWeatherInfo() throws TrackerException {
 		 
 		 DataTag[] tags = new DataTag[9];
 		 int weatherStatus = 0;
 		 tags[0] = new DataTagDouble("weather.current.air_temperature.value");
 		 tags[1] = new DataTagUnsigned16("weather.current.air_temperature.status");
 		 tags[2] = new DataTagDouble("weather.current.air_pressure.value");
 		 tags[3] = new DataTagUnsigned16("weather.current.air_pressure.status");
 		 tags[4] = new DataTagDouble("weather.current.humidity.value");
 		 tags[5] = new DataTagUnsigned16("weather.current.humidity.status");
 		 tags[6] = new DataTagUnsigned32("weather.config.air_temperature.source");
 		 tags[7] = new DataTagUnsigned32("weather.config.air_pressure.source");
 		 tags[8] = new DataTagUnsigned32("weather.config.humidity.source");
 		 
 		 Object[] tagValues = readOneTimeData(tags);
 		 double airTemperatureValue = ((Double) tagValues[0]).doubleValue();
 		 double airPressureValue = ((Double) tagValues[2]).doubleValue();
 		 double humidityValue = ((Double) tagValues[4]).doubleValue();
 		 long airTemperatureS = ((Long) tagValues[6]).longValue();
 		 long airPressureS = ((Long) tagValues[7]).longValue();
 		 long humidityS = ((Long) tagValues[8]).longValue();
 		 weatherStatus |= ((Integer) tagValues[1]).intValue();
 		 weatherStatus |= ((Integer) tagValues[3]).intValue();
 		 weatherStatus |= ((Integer) tagValues[5]).intValue();
 		 
 		 // status bits: 0x01 error, 0x02 inaccurate, 0x40 manual, 0x80 disabled
 		 if (0 == (weatherStatus & ~0x40))
 			 return new WeatherInformation(airTemperatureValue, airPressureValue,
 					 							humidityValue, airTemperatureS,
 					 							airPressureS, humidityS);
 		 else if (0 != (weatherStatus & 0x01))  
 		 	 throw new InternalDeviceFailureException(Tracker.res.getString( "Sensor_Error"));
 		 else if (0 != (weatherStatus & 0x80))  
 		 	 throw new InternalDeviceFailureException(Tracker.res.getString( "Sensor_Disabled")); 		
 		 else if (0 != (weatherStatus & 0x02))  
 		 	 throw new InternalDeviceFailureException(Tracker.res.getString( "Sensor_Inaccurate")); 		
 		 else
  		 	 throw new InternalDeviceFailureException(Tracker.res.getString( "Sensor_Unknown_Error")); 		
 	 }

 	 
 	public String getSerialNumber( ) throws TrackerException {
 	
 		    String sn = "VantageS";
 		 
 		    if (sixDofCapableTrk) sn = sn + "6";
 		 
 			DataTag serTag  =  new DataTagUnsigned32("system.serial_num.value");
 			DataTag typeTag =  new DataTagUnsigned32("system.serial_type.value");
 			DataTag serTagS  =  new DataTagUnsigned16("system.serial_num.status");
 			DataTag typeTagS =  new DataTagUnsigned16("system.serial_type.status");
 			DataTag[] tags = new DataTag[4];
 			tags[0] = serTag;
 			tags[1] = typeTag;
 			tags[2] = serTagS;
 			tags[3] = typeTagS;
 		
 			Object[] tagValues = readOneTimeData(tags);
			 long serialNum = ((Long) tagValues[0]).longValue();
			 long serialType = ((Long) tagValues[1]).longValue();
 			int serNumStatus = ((Integer) tagValues[2]).intValue();
			int serTypeStatus = ((Integer) tagValues[3]).intValue();
			 String version = "";
 		
 			// A versioned serial needs both status words to be 0 and bit 0x2 set in the serial
 			// type. Otherwise only the fixed prefix is returned.
 			if ((0 == serNumStatus) && (0 == serTypeStatus) &&
 					(0 != (2L & serialType))) {
                version = ( sixDofCapableTrk ? "V30" : "V20" );
 			}

 	        // version only ever holds string literals, so this identity test is true only when no
 	        // version was assigned.
 	        if( "" == version ) {
 	            return new String( sn );
 	        }
 	        else {
	            // The serial is left-padded to 7 digits. Example: V20 with serial 1234 gives
	            // "V2000" + "000" + "1234" = "V20000001234". Serials of 7 or more digits get no
	            // padding.
	            sn = version + "00";
	            String numStr = "" + serialNum;
	            for( int i = 0, end = 7 - numStr.length(); i < end; ++i ) {
	                sn += "0";
	            }
	
	            return sn+serialNum;
 	        }
 	}
 	public String getIPAddress() throws TrackerException {
 		// null when no address was stored. A resolvable name becomes its numeric form, and on
 		// lookup failure the stored text is returned unchanged.
 		String ipAddress = ipAddressToUse;

 		if( null != ipAddress ) {
 			try {
 				ipAddress = (InetAddress.getByName( ipAddress )).getHostAddress();
 			}
            catch( UnknownHostException uhe ) {}
 		}

 		return ipAddress;
 	}
 	
 	///////////////////////////////
 	//heating state
 	///////////////////////////////
 	
	//see the tracker if ready for initialization
	public boolean readyToInitialize( boolean repeat ) throws TrackerException {
        final DataTag[] tags = { new DataTagUnsigned32( "system.smart_warmup.state" ) };
		
		// When repeat is set, the device is not read at all.
		if( repeat ) {
			return true;
		}
		try {
			// Only warm-up state 1 means not ready, and a failed read is treated as ready.
			return 1 != ((Long) readOneTimeData( tags )[0]).longValue();
		}
		catch( TrackerException te ) {
			//when it fails, just warm it up
			return true;
		}
	}
	
    /////////////
    //state-full
    ////////////
    
    private boolean localFactoryAccess = false;

    //we connect as factory
public synchronized void factoryConnect( String ipAddress, String username, String password )
				throws TrackerException {
    	
        // Allowed for factory level (2) or local factory access. Requires no current connection
        // and the factoryDisconnect flag.
        if( 
                (accessLevel >= ACCESS_FACTORY) ||
                (localFactoryAccess)
        ) {
            if( isConnected() ) {
                throw new TrackerException( Tracker.res.getString( "Disconnect_As_Factory_To_Use_The_Method" ) );
            }
            if( !factoryDisconnect ) {
                throw new TrackerException( Tracker.res.getString( "Connect_Disconnect_With_Right_Methods" ) );
            }
			
            try {
                connectFtp( ipAddress, username, password );
            }
                //handle ftp exceptions
			catch( FtpException fe ) {
                // Running out of ports gets its own message; every other FTP error passes its text
                // through.
                if( fe instanceof FtpOutOfPortsException ) {
	                throw new ConnectFailedException( Tracker.res.getString( "Out_Of_Ports" ) );
                }
                else {
	                throw new ConnectFailedException( fe.toString() );
                }
			}
        }
        else {
            throw new PermissionException( Tracker.res.getString( "Connect_As_Factory_To_Use_The_Method" ) );
        }
    }

	public void factoryDisconnect() throws TrackerException {
        if( 
                (accessLevel >= ACCESS_FACTORY) ||
                (localFactoryAccess)
        ) {
            // Disconnecting needs a live connection, under the same permission rule as
            // factoryConnect.
            if( !isConnected() ) {
                throw new TrackerException( Tracker.res.getString( "Connect_As_Factory_To_Call_FactoryDisconnect_Method" ) );
            }
			
            disconnectFtp();
        }
        else
            throw new PermissionException( Tracker.res.getString( "Connect_As_Factory_To_Use_The_Method" ) );
    }
    
    public TrackerApp stopApplication( String appName, boolean requireConnection )
    				throws TrackerException {
    	
    	if( requireConnection && !isConnected() ) {
            throw new NotConnectedException();
        }
    	
        AppRec appRec = findAppInfo( appName );
    	
    	// No running app is not an error; the caller gets null.
    	if( !appRec.isSet() ) {
    		return null;
    	}

        // Kept in a local so the caller gets the instance that was running when the stop was
        // requested.
        TrackerApp app = appRec.app;
    	
    	localStopApplication( appRec );
    	
    	return app;
    }
    
    public int applicationExitCode( String appName )
			throws TrackerException {
    	
    	// A running app reports its live code. Otherwise the code saved by clear() is used, or the
    	// initial 3 if none was ever run.
    	int returnVal = 3;
    	
        AppRec appRec = findAppInfo( appName );

        if( appRec.app != null ) {
        	returnVal = appRec.app.applicationExitCode();
        }
        else {
        	returnVal = appRec.appExitCode;
        }
    	
    	return returnVal;
    }

    /* (non-Javadoc)
     * @see smx.tracker.TrackerInterface#releaseLock()
     */
    @Override
    public void releaseLock() throws TrackerException {
        this.trackerCommand("release_lock", 10 * 1000);
    }

    /* (non-Javadoc)
     * @see smx.tracker.TrackerInterface#startSlew(double, double, double)
     */
    @Override
    public void startSlew(double hpVel, double vpVel, double minVel) throws TrackerException {
        int timeout = 10 * 1000;
        double maxVel = 2.0;

        // Each velocity must lie within -2.0 to 2.0 inclusive.
        if (Math.abs(hpVel) > maxVel || Math.abs(vpVel) > maxVel) {
            throw new TrackerException(Tracker.res.getString("Invalid_Velocity_Value"));
        }

        if (minVel < 0.0) {
            throw new TrackerException(Tracker.res.getString("Invalid_Min_Value_Slew"));
        }

        // A zero minimum omits the third argument. Values are formatted by Double.toString, so
        // 1e-4 is sent as "1.0E-4".
        if (minVel > 0.0) {
            trackerCommand("slew " + hpVel + " " + vpVel + " " + minVel, timeout);
        } else {
            trackerCommand("slew " + hpVel + " " + vpVel, timeout);
        }
    }

    /* (non-Javadoc)
     * @see smx.tracker.TrackerInterface#startSlew(double, double)
     */
    @Override
    public void startSlew(double hpVel, double vpVel) throws TrackerException {
        startSlew(hpVel, vpVel, 0.0);
    }    

    /* (non-Javadoc)
     * @see smx.tracker.TrackerInterface#stopSlew()
     */
    @Override
    public void stopSlew() throws TrackerException {
        // Stopping sends "slew 0.0 0.0".
        startSlew(0.0, 0.0);
    }
    
    @Override
    public boolean isResultReportingCapable() throws TrackerException {
        return true;
    }

    @Override
    public boolean isAdaptiveFilterCapable() throws TrackerException {
        return true;
    }

    @Override
    public ApplicationResults applicationResults(String application) throws TrackerException {
        ApplicationResults appResults       = null;
        DataTag[] tags                      = new DataTag[2];
        Long result                         = null;
        Long time                           = null;
        Object[] outputData                 = null;
        AppRec appRec                       = null;
        String appResultsString             = "";
        String resultDetails                = "";
        String rawMeasurements              = null;

        appRec = findAppInfo(application);

        if (application.equalsIgnoreCase("Pointing")) {
            tags[0] = new DataTagUnsigned32("system.aim_it.result.value");
            tags[1] = new DataTagUnsigned32("system.aim_it.time.value");
        } else if (application.equalsIgnoreCase("AngularAccuracy")) {
            tags[0] = new DataTagUnsigned32("system.aa_check.result.value");
            tags[1] = new DataTagUnsigned32("system.aa_check.time.value");
        }else if (application.equalsIgnoreCase("ADM")) {
            tags[0] = new DataTagUnsigned32("system.adm_check.result.value");
            tags[1] = new DataTagUnsigned32("system.adm_check.time.value");
        }else if (application.equalsIgnoreCase("QuickComp")) {
            tags[0] = new DataTagUnsigned32("system.quick_comp.result.value");
            tags[1] = new DataTagUnsigned32("system.quick_comp.time.value");
        } else if (application.equalsIgnoreCase("HealthChecks") ||
                   application.equalsIgnoreCase("StartupChecks") ||
                   application.equalsIgnoreCase("FirmwareLoader")) {
            // The running application's exit code overrides the stored one. Codes other than 0 and
            // 1 give "Unknown result".
            int exitCode = appRec.appExitCode;
            if (appRec.app != null) {
                exitCode = appRec.app.applicationExitCode();
            }

            if ((exitCode != 0) && (exitCode != 1)) {
                return new ApplicationResults("Unknown result", 0L);
            }

            if (appRec.app != null) {
                return appRec.app.applicationResults();
            } else {
                return appRec.appResults;
            }
        } else {
            throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
        }
        
        outputData = readOneTimeData(tags);
        
        result = (Long)outputData[0];
        time = (Long)outputData[1];
        
        // use the result string to provide extra detail to user
        if ((null != appRec) && (null != appRec.appResults)) {
            appResultsString = appRec.appResults.getResult();
        }
        // application is used as the split pattern, and the split is case sensitive. A string
        // without the exact prefix leaves resultDetails empty. For example, "Pointing-1:0.02@In
        // spec" yields resultDetails "1:In spec" and rawMeasurements "1:0.02".
        String[] resultStringSplit1 = appResultsString.split(application + "-");
           
        if (2 == resultStringSplit1.length) {
            resultDetails = resultStringSplit1[1].trim();

            if (-1 != resultDetails.indexOf('@')) {
                // Each split must give exactly two parts; otherwise the details from the previous
                // step are kept.
                String[] resultStringSplit2 = resultDetails.split("@");
                        
                if (2 == resultStringSplit2.length) {
                    // first element will contain the raw measurements of the test
                    resultDetails = resultStringSplit2[1].trim();
                    try {
                        String[] resultStringSplit3 = resultStringSplit2[0].trim().split(":");

                        if (2 == resultStringSplit3.length) {
                            // The prefix is added before parsing, so a non-numeric prefix stays in
                            // resultDetails while rawMeasurements remains null.
                            resultDetails = resultStringSplit3[0] + ":" + resultDetails;
                            boolean adaptiveFilterCompleted = (1 == Integer.parseInt(resultStringSplit3[0].trim()));
                            rawMeasurements = resultStringSplit2[0].trim();
                        }
                    } catch (NumberFormatException e) {
                        // not a numeric prefix - ignore this exception
                    }
                }
            }
            
        } else {
            resultDetails = "";
        }

        // 0, 1 and 2 carry the parsed details; any other code gives "Unknown" without details.
        switch ((int)result.longValue()) {
            case 0 : {
                appResults = new ApplicationResults("Pass", resultDetails, time);

                break;
            }
            case 1 : {
                appResults = new ApplicationResults("Fail", resultDetails, time);

                break;
            }

            case 2 : {
                appResults = new ApplicationResults("Recommendation", resultDetails, time);

                break;
            }

            default : {
                appResults = new ApplicationResults("Unknown", time);

                break;
            }
        }

        appResults.setRawMeasurements(rawMeasurements);
        
        return appResults;
    } 
  

    @Override
    public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException {
        return true;
    }
    
    @Override
    public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException {
        return true;
    }
    
    private MPEResultsData getADMError(double firstPt, double secondPt) throws TrackerException {
        double distToActual = Math.abs(firstPt - secondPt);
        double MPEActual = calculateADMMPE(firstPt);
        
        // Passes when the error equals the MPE; a ratio above 1 means out of tolerance.
        return new MPEResultsData(distToActual, MPEActual, distToActual / MPEActual, 
                distToActual <= MPEActual);
    }
    
    private MPEResultsData getAACError(double[] firstPt, double[] secondPt) throws TrackerException {        
        double[] diffVec = {firstPt[0] - secondPt[0], firstPt[1] - secondPt[1], firstPt[2] - secondPt[2]};      
        double distToActual = distanceInSpace(diffVec);
        // The MPE is taken at the first point's distance from the origin, which equals its radius.
        double MPEActual = calculateTransverseMPE(distanceInSpace(firstPt));

        return new MPEResultsData(distToActual, MPEActual, distToActual / MPEActual, 
                distToActual <= MPEActual);
    }
    
    @Override
    public MPEResultsData checkADMAgainstIFM(SimplePointPairData input) throws TrackerException {
        double[] secondPt = input.getSecondPoint();
        // Only the third component, the radius, is compared.
        return getADMError(input.getFirstPoint()[2], secondPt[2]);
    }
    
    /**
     * Overwrites the array in place. Index 0 is theta in the xy plane, 1 is phi from the z axis, 2
     * is the radius. For example, theta 0, phi pi/2, r 5 gives (5, 0, 0).
     */
    private void pointSphereToCart(double[] pointPtr) {
        double theta = pointPtr[0];
        double phi = pointPtr[1];
        double radius = pointPtr[2];
        double sinphi;

        sinphi = Math.sin(phi);
        pointPtr[0] = radius * Math.cos(theta) * sinphi;
        pointPtr[1] = radius * Math.sin(theta) * sinphi;
        pointPtr[2] = radius * Math.cos(phi);
    }
    
    private double distanceInSpace(double[] point) {            
            return Math.sqrt(point[0] * point[0] + point[1] * point[1] + point[2] * point[2]);
    }

    @Override
    public MPEResultsData checkAngularAccuracyError(SimplePointPairData input) throws TrackerException {        
        double[] secondPt = input.getSecondPoint();
        double[] firstPt = input.getFirstPoint();
        
        pointSphereToCart(secondPt);
        pointSphereToCart(firstPt);
        
        return getAACError(firstPt, secondPt);
    }
    
    @Override
    public boolean isSelfCompensationNoUICapable() throws TrackerException {
        String app = "CompIT";
        AppRec appInfo = findAppInfo(app);
        Class aimitClass = null;
        
        try {
            jarClassLoader.setAppName(app);
            aimitClass = jarClassLoader.loadClass(appInfo.fullQualifiedName);
            
        } catch (FtpException e) {
        } catch (TrackerException | ClassNotFoundException e) {
        }

        // Any failure to load the class counts as not capable.
        return (null != aimitClass) ? isSelfCompNoUISupported(aimitClass) : false;
    }

    private boolean isSelfCompNoUISupported(Class aimit) {
        try {
            // getMethod finds only public methods, including inherited ones. Errors are caught
            // too, so a class that fails to link also reports false.
            aimit.getSuperclass().getMethod("isSelfCompNoUICapable");
        } catch (Exception e) {
            PrintException.print(e);
            return false;
        } catch (Error e) {
            PrintException.print(e);
            return false;
        }
        
        return true;
    }    
    
    @Override
    public void changeAirTemperatureToHardware() throws TrackerException {
        DataTag[] tags = new DataTag[1];
        
        tags[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
        
        // 1 == hardware
        writeOneTimeData(tags, new Object[] {(Long) 1L});
    }
    
    @Override
    public void changeAirPressureToHardware() throws TrackerException {
        DataTag[] tags = new DataTag[1];
        
        tags[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
        
        // 1 == hardware
        writeOneTimeData(tags, new Object[] {(Long) 1L});
    }
    
    @Override
    public void changeHumidityToHardware() throws TrackerException {
        DataTag[] tags = new DataTag[1];
        
        tags[0] = new DataTagUnsigned32("weather.config.humidity.source");
        
        // 1 == hardware
        writeOneTimeData(tags, new Object[] { (Long) 1L });
    }
    
    @Override
    public void changeAirTemperatureToManual(double temperature) throws TrackerException {
        DataTag[] tags = new DataTag[2];
        
        // Inclusive range -20 to 60. The source and the manual value are written in one call.
        if ((temperature > 60.0) || (temperature < -20.0)) {
            throw new TrackerException(Tracker.res.getString("Air_Temperature_Value_Out_Of_Bounds"));
        }
        
        tags[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
        tags[1] = new DataTagDouble("weather.config.air_temperature.manual");
        
        // 2 == manual
        writeOneTimeData(tags, new Object[] { (Long) 2L, (Double) temperature });
    }
    
    @Override
    public void changeAirPressureToManual(double pressure) throws TrackerException {
        DataTag[] tags = new DataTag[2];
        
        // Inclusive range 225 to 900.
        if ((pressure > 900) || (pressure < 225)) {
            throw new TrackerException(Tracker.res.getString("Air_Pressure_Value_Out_Of_Bounds"));
        }
        
        tags[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
        tags[1] = new DataTagDouble("weather.config.air_pressure.manual");
        
        // 2 == manual
        writeOneTimeData(tags, new Object[] { (Long) 2L, (Double) pressure });
    }
    
    @Override
    public void changeHumidityToManual(double humidity) throws TrackerException {
        DataTag[] tags = new DataTag[2];
        
        // Inclusive range 0 to 100; 45 is written as 0.45.
        if ((humidity > 100) || (humidity < 0)) {
            throw new TrackerException(Tracker.res.getString("Humidity_Value_Out_Of_Bounds"));
        }
        
        tags[0] = new DataTagUnsigned32("weather.config.humidity.source");
        tags[1] = new DataTagDouble("weather.config.humidity.manual");
        
        // relative humidity percent divided by 100 gives a fraction
        // 2 == manual
        writeOneTimeData(tags, new Object[] { (Long) 2L, (Double)(humidity / 100)});
    }  
    
    @Override
    public void changeLedState(int ledId, int blinkValue) throws TrackerException {
        String id = "triad";
        String color = "";
        String blinkRate = "";
        
        // An unknown ledId or blinkValue leaves its field empty, and the command is still sent.
        // For example, led 1 with blink 3 sends "led triad blue 5".
        switch(ledId) {
            case 0: {
                color = "yellow";
                break;
            }
                
            case 1: {
                color = "blue";
                break;
            }
                
            case 2: {
                color = "blue yellow";
                break;
            }
                
            default: {
                break;
            }
        }
        
        // The blink rate value is an index into a fixed set of blink rates.
        switch(blinkValue) {
            case 0 : {
                //Fixed
                blinkRate = "0";
                break;
            }
            case 1 : {
                //1bps
                blinkRate = "1";
                break;
            }
            case 2 : {
                //2bps
                blinkRate = "2";
                break;
            }
                
            case 3 : {
                //5bps
                blinkRate = "5";
                break;
            }
                
            case 4 : {
                //15bps
                blinkRate = "15";
                break;
            }
           
            default : {
                break;
            }
        }
        
        trackerCommand("led " + id + " " + color + " " + blinkRate, 180 * 1000);
    }
    
    private void checkIfConnectingToTrackerTypeSpecified() throws TrackerException {
        DataTag[] tags = {new DataTagDouble("case_temperature.16.reading.value")};
        
        try {
            // The read serves only as a probe. Any failure other than out of ports is reported as
            // a tracker type mismatch.
            readOneTimeData(tags);
        } catch (TrackerException e) {
            if (e instanceof CustomPortsException) {
                //Out of ports.
                throw new ConnectFailedException(Tracker.res.getString("Out_Of_Ports"));
            }
            
            //Tracker type specified does not match tracker type present.
            throw new ConnectFailedException(Tracker.res.getString("Tracker_Type_And_Tracker_Connected_Not_Same"));
        }
    }

    @Override
    public void startVideo(VideoCfg vidCfg) throws TrackerException {
        localStartVideo(vidCfg, true);
    }

    boolean generalVideoFlag = false;
    boolean videoInProgress = false;

    private synchronized void localStartVideo(VideoCfg vidCfg, boolean generalVideo) throws TrackerException {
        int data_code;
        
        readyForCommand();
        data_code = beginVideoTransfer(ftpClient);

        // Only reply 222 marks video as running. Any other reply throws and leaves both flags
        // unchanged.
        if (data_code == 222) {
            generalVideoFlag = generalVideo;
            videoInProgress = true;
        } else
            throw exceptionFromResponse(ftpClient, data_code);
    }

    /**
     * Checks connection first, then a running command, then running video.
     */
    private void readyForVideoCommand() throws InterfaceBusyException, NotConnectedException {
        if (!isConnected())
            throw new NotConnectedException();

        if (cmdInProgress)
            throw new InterfaceBusyException(Tracker.res.getString("Command_In_Progress"));

        if (videoInProgress)
            throw new InterfaceBusyException(Tracker.res.getString("Video_In_Progress"));
    }

    private void sendVideoCfg(Ftp ftp, VideoCfg vidCfg, String commandName) throws TrackerException {
        TrackerException failure = null;
        int data_code;
        int retry = 0;
        
        // Makes up to three attempts. A failed start (reply other than 150, or FtpException)
        // throws at once without retrying. Only failures while sending the lines or ending the
        // transfer are retried.
        for (; retry < 3; retry++) {
            failure = null;

            try {
                data_code = sendFTPStart(ftp, commandName);
                if (data_code != Ftp.OPENING_DATA_CONNECTION) {
                    throw exceptionFromResponse(ftp, data_code);
                }
            } catch (FtpException e) {
                throw convertFtpExc(e);
            }
  
            try {
                ftpClient.sendLine("frmrate=" + vidCfg.getFrameRate());
                ftpClient.sendLine("imgwdth=" + vidCfg.getImageWidth());
                ftpClient.sendLine("imght=" + vidCfg.getImageHeight());
                ftpClient.sendLine("camera=" + vidCfg.getCameraInUse());
            } catch (FtpException e) {
                failure = convertFtpExc(e);
            } finally {
                // sendEnd always runs, so the transfer is closed even when a line failed. The
                // first failure recorded is the one kept.
                try {
                    data_code = ftpClient.sendEnd(10 * 1000);

                    if ((data_code != Ftp.DATA_PORT_CLOSED) && (failure == null)) {
                        failure = exceptionFromResponse(ftp, data_code);
                    }
                } catch (FtpException e) {
                    if (failure == null) {
                        failure = convertFtpExc(e);
                    }
                }                    
            }

            // stop retrying once the configuration was sent without failure
            if (failure == null) {
                break;
            }
        }

        // retry reaches 3 only when every attempt failed.
        if (retry == 3 && failure != null) {
            throw failure;
        }
    }

    private int receiveVideoData2(Ftp ftp) throws TrackerException {
        // Holds an IP address as unsigned bytes.
        int[] IPbytes = new int[4];

        try {
            dgSocket = new DatagramSocket();

            // A receive on this socket gives up after 5 seconds. The socket stays open after a
            // successful command.
            dgSocket.setSoTimeout(DATAGRAM_SOCKET_TIMEOUT);

            byte[] addr = ftp.getIPAddress().getAddress();
            int port = dgSocket.getLocalPort();

            // IPbytes will list the four bytes comprising the Internet Address of the
            // return socket for the data link, filling the IPbytes array with unsigned
            // bytes
            for (int i=0; i < 4; i++) {
                // Java bytes are signed, so negative values get 256 added; for example, -64
                // becomes 192. Only the first four address bytes are sent.
                IPbytes[i] = addr[i];
                if (IPbytes[i] < 0) {
                    IPbytes[i] += 256;
                }
            }

            return executeMeasureCommand(ftp, "click_to_drive " +
                            IPbytes[0] + "," + IPbytes[1] + "," + IPbytes[2] + "," +
                            IPbytes[3] + "," + (port / 256) + "," + (port % 256), 10 * 1000);
        } catch (SocketException e) {
            // Close the datagram socket before reporting the failure.
            if (dgSocket != null)
                dgSocket.close();

            throw new CommunicationException(Tracker.res.getString("Video_Data_Exception"));
        } catch (FtpException e) {
            throw convertFtpExc(e);
        }
    }
    
    private VideoCfg oldVideoCfg = null;
    private Socket videoSocket = null;
    private ServerSocket videoServerSocket = null;
    private InputStream videoRawInput = null;
    private DataInputStream videoInputStream = null;

    private void checkAndSendVideoCFG(VideoCfg currVidCfg, Ftp ftp, String commandName) throws TrackerException {
        if (!oldVideoCfg.equals(currVidCfg)) {
            sendVideoCfg(ftp, currVidCfg, commandName);
        }
        // Stores a fresh copy so later changes to the caller's object do not affect the next
        // comparison.
        oldVideoCfg = new VideoCfg(currVidCfg.getFrameRate(), currVidCfg.getImageWidth(),
                currVidCfg.getImageHeight(), currVidCfg.getCameraInUse());
    }

    @Override
    public synchronized void stopVideo() throws TrackerException {
        localStopVideo(true);
    }
    
    private void cleanupVideoSockets() throws TrackerException {
        try {
            videoSocket.close();
            // The server socket is closed through its wrapper. If any close throws, the fields are
            // left as they were.
            trkVideoServerSocket.closeSocket();
            videoRawInput.close();
            videoInputStream.close();
            
            videoSocket = null;
            videoServerSocket = null;
            videoRawInput = null;
            videoInputStream = null;
        } catch (IOException e) {
            throw new TrackerException(Tracker.res.getString("Failed_To_Close_Video_Sockets"));
        }
    }
    
    private synchronized void localStopVideo(boolean async) throws TrackerException {
        if (!isConnected())
            throw new NotConnectedException();

        if (videoInProgress) {
            try {
                // The sockets are closed whether the stop command succeeds or throws FtpException.
                // The flags are cleared only on success.
                executeMeasureCommand(ftpClient, "target_data", 10 * 1000);
                videoInProgress = false;
                generalVideoFlag = false;
                
                cleanupVideoSockets();                
            } catch (FtpException e) {
                cleanupVideoSockets();
                throw convertFtpExc(e);
            }
        }
    }

    private int beginVideoTransfer(Ftp ftp) throws TrackerException {
        // A new transfer starts only when no video socket exists and no video is running;
        // otherwise the interface is reported busy.
        if (null == videoSocket && !videoInProgress) {
            try {
                videoServerSocket = trkVideoServerSocket.createSocket();
                
                byte[] addr = ftp.getIPAddress().getAddress();

                // IPbytes will list the four bytes comprising the Internet Address of the
                // return socket for the data link, filling the IPbytes array with unsigned
                // bytes
                int[] IPbytes = new int[4];
                for (int i=0; i < 4; i++) {
                    IPbytes[i] = addr[i];
                    if (IPbytes[i] < 0)
                        IPbytes[i] += 256;
                }

                int port = videoServerSocket.getLocalPort();
                
                // The server socket is already bound by createSocket, so the tracker's connection
                // queues until accept() below.
                int data_code = executeMeasureCommand(ftp, "target_data " +
                                IPbytes[0] + "," + IPbytes[1] + "," + IPbytes[2] + "," +
                                IPbytes[3] + "," + (port / 256) + "," + (port % 256), 10 * 1000);

                try {    
                    videoServerSocket.setSoTimeout(10 * 1000);
                    // Waits at most 10 seconds for the tracker to connect back. If it does not,
                    // the server socket is closed and Target_Data_Problem is thrown.
                    videoSocket = videoServerSocket.accept();
                    videoSocket.setReceiveBufferSize(64 * 1024);
                    
                } catch (IOException e) {
                    trkVideoServerSocket.closeSocket();
                    throw new TrackerException(Tracker.res.getString("Target_Data_Problem"));
                }
                
                return data_code;
            } catch (Exception e) {
                PrintException.print(e);
                trkVideoServerSocket.closeSocket();
                
                // Out of ports is reported as CustomPortsException. Any other failure becomes a
                // plain TrackerException carrying the original message. The server socket is
                // closed in both cases.
                if (e instanceof UtilityOutOfPortsException) {
                    throw new CustomPortsException(Tracker.res.getString("Out_Of_Ports"));
                }
                
                throw new TrackerException(e.getMessage());
            }
        } else {
            throw new InterfaceBusyException(Tracker.res.getString("Video_Transmission_In_Progress"));
        }
    }

    @Override
    public VideoData[] readVideoData() throws TrackerException {
        VideoData nextPacket = null;

        // Returns null, not an empty array, when no video is running.
        if (false == videoInProgress) {
            return null;
        }        
        
        try {
            // The streams are created on the first read after a start. cleanupVideoSockets sets
            // them back to null.
            if (null == videoRawInput && null == videoInputStream) {
                videoRawInput = videoSocket.getInputStream();
                videoInputStream = new DataInputStream(videoRawInput);
            }
            
            int attempts = 0;
            int size = 0;

            // Polls up to 100 times, 100 ms apart, which is about 10 seconds, before giving up
            // with NoDataAvailableException. An interrupt is swallowed and does not end the wait
            // early.
            do {
                size = videoInputStream.available();
                
                if (size > 0) {
                    break;
                }

                // Wait up to 100 attempts for data, then throw exception
                try {
                    Thread.currentThread().sleep(100);
                } catch (InterruptedException e) {}
            } while (++attempts < 100);

            if (size <= 0) {
                throw new NoDataAvailableException();
            }

            Long lenLP;
            int typeCode;
            Long timestamp;

            int lengthInt;
            int helperCount;
            
            ByteBuffer temp = null;
            byte[] tpb = null;
            String magic;

            Runtime runtime = Runtime.getRuntime();
            long maxMemory = runtime.maxMemory();
            long allocatedMemory = runtime.totalMemory();
            long freeMemory = runtime.freeMemory();

            do {
                // The word is masked to an unsigned 32-bit value before formatting in hex. Words
                // that match no known magic are discarded, so the reader skips forward until the
                // next packet header. End of stream surfaces as an IOException.
                magic = Long.toHexString(videoInputStream.readInt() & 0xffffffffL);

                if (magic.equalsIgnoreCase("12345678")) {
                    typeCode = VideoData.VIDEO_TYPE;
                    break;
                } else {
                    if (magic.equalsIgnoreCase("12345679") ||
                       magic.equalsIgnoreCase("1234567A")) {
                        //Target data arrives with either of two magic values.
                        typeCode = VideoData.TARGET_TYPE;
                        break;
                    }
                }
                
            } while (true);

            lenLP = videoInputStream.readInt() & 0xffffffffL;

            if (typeCode == VideoData.VIDEO_TYPE) {
            }

            timestamp = videoInputStream.readInt() & 0xffffffffL;
            helperCount = 0;

            long availableMemory = maxMemory - allocatedMemory + freeMemory;
            // Checks the length before the narrowing intValue() and the allocation. The limit is
            // max minus allocated plus free heap; for example, 512 MB max, 256 MB allocated and 64
            // MB free gives 320 MB.
            if (lenLP > Integer.MAX_VALUE || lenLP > availableMemory) {
                throw new IOException("Video packet length " + lenLP + " exceeds available memory");
            }

            lengthInt = lenLP.intValue();
            temp = ByteBuffer.allocate(lengthInt);

            int sz = lengthInt - helperCount;
            tpb = temp.array();

            // Copies the packet body in reads of at most 1200 bytes until lenLP bytes have
            // arrived. A read may return fewer bytes than asked, so sz is recomputed from the
            // running total each time. For example, 3000 bytes with full reads arrive as 1200,
            // 1200 and 600.
            while (helperCount < lenLP) {
                int readCount;
                if (sz > 1200) {
                    readCount = videoInputStream.read(tpb, helperCount, 1200);
                } else {
                    readCount = videoInputStream.read(tpb, helperCount, sz);
                }

                if (readCount < 0) {
                    throw new IOException("End of video stream before packet was complete");
                }

                helperCount += readCount;

                sz = lengthInt - helperCount;

            }

            Charset set1;
            CharBuffer cr;
            set1 = Charset.forName("ISO-8859-1");
            // ISO-8859-1 maps every byte to exactly one char, so the char data has one entry per
            // received byte.
            cr = set1.decode(temp);

            String temp3 = "";

            if (VideoData.TARGET_TYPE == typeCode) {
                temp3 = new String(cr.array());
            }
            nextPacket = new VideoData(0.00, tpb, cr.array(), typeCode, lenLP, timestamp);        

            temp.clear();

            if (0 == helperCount - lenLP.intValue() && 0 != sz) {
            }
        } catch (IOException e) {
            throw new TrackerException(Tracker.res.getString("Video_IO_Exception"));
        } catch (NullPointerException e) {
            if (videoInProgress) {
                throw new TrackerException(Tracker.res.getString("Video_Socket_Null_Exception"));
            } else {
                PrintException.print(e);
                throw new TrackerException(Tracker.res.getString("Video_Stopped_No_Video_To_Show"));
            }
        }

        return new VideoData[] {nextPacket};
    }

  //****************************************************************************

  /**
   * Returns the cached jar whose key ends with the given name (case-insensitive),
   * or <code>null</code> if there is none.
   */
  JarFile getJarFile(String appName) {
      if (null == jarCache || jarCache.isEmpty()) {
          return null;
      }
      // toArray on the synchronized key set takes a snapshot. A key removed in the meantime makes
      // get return null.
      Object[] keys = jarCache.keySet().toArray();
      // The first key ending with the name wins. HashMap order is not defined, so with several
      // matches the choice is arbitrary. Locale.ENGLISH keeps case folding independent of the
      // default locale.
      for (int i = 0; i < keys.length; i++) {
          if (((String)keys[i]).toLowerCase(Locale.ENGLISH).
              endsWith(appName.toLowerCase(Locale.ENGLISH))) {
              return (JarFile)jarCache.get(keys[i]);
          }
      }
      return null;
  }

  /**
   * Switches the gesture state on the tracker and saves the configuration.
   * @param update_flash <code>true</code> to switch gestures on,
   * <code>false</code> to switch them off.
   * @throws TrackerException if an error occurs in communication with the tracker.
   */
  @Override
  public void changeGestureState(boolean update_flash) throws TrackerException
  {
      String cmd = "gesture_ctrl " + (update_flash ? "on" : "off");
      DataTag[] data_tag = new DataTag[1];
      data_tag[0] = new DataTagUnsigned32("target_camera.gesture_mode");
      // The command switches the mode, the stored flag is written to match (1 or 0), then savecfg
      // persists it with a longer 15 s timeout.
      trackerCommand(cmd, 6000);
      if(update_flash == true)
          writeOneTimeData(data_tag, new Object[]{new Long (GestureRecognitionMode.ON)});
      else
          writeOneTimeData(data_tag, new Object[]{new Long (GestureRecognitionMode.OFF)});
      trackerCommand("savecfg", 15000);
  }

  /**
   * Provides constants that indicate whether gesture recognition on the tracker
   * is ON or OFF.
   */
  static public class GestureRecognitionMode
  {
    /**
     * Indicates that gesture recognition is ON.
     */
    static public final int ON = 1;

    /**
     * Indicates that gesture recognition is OFF.
     */
    static public final int OFF = 0;
  }

  static public class FollowMeMode
  {
    static public final int ON = 1;
    static public final int OFF = 0;
  }

  @Override
  public boolean gestureRecognitionOn() throws TrackerException
  {
      DataTag[] data_tag = new DataTag[1];
      data_tag[0] = new DataTagUnsigned32("target_camera.gesture_mode");
      // Only the value 1 means on; any other value reads as off.
      if(((Long)(readOneTimeData(data_tag))[0]).intValue() == GestureRecognitionMode.ON) {
          return true;
      }
      return false;
  }

  @Override
  public boolean wirelessCapable() throws TrackerException
  {
    DataTag[] data_tag = new DataTag[1];
    data_tag[0] = new DataTagUnsigned32("system.serial_type.value");
    // Masks 1, 4 and 8 test bits 0, 2 and 3. For example, serial_type 13 (binary 1101) has all
    // three, while 5 has no gestures.
    int serial_type = ((Long) (readOneTimeData(data_tag))[0]).intValue();
    // check if the 0 bit is set - this signifies wireless is available
    if ((serial_type & 1) == 0) {
        return false;
    } else {
        return true;
    }
  }

  @Override
  public boolean videoCapable() throws TrackerException
  {
    DataTag[] data_tag = new DataTag[1];
    data_tag[0] = new DataTagUnsigned32("system.serial_type.value");
    int serial_type = ((Long) (readOneTimeData(data_tag))[0]).intValue();
    // check if the 2 bit is set - this signifies video is available
    if ((serial_type & 4) == 0) {
        return false;
    } else {
        return true;
    }
  }

  @Override
  public boolean gesturesCapable() throws TrackerException
  {
    DataTag[] data_tag = new DataTag[1];
    data_tag[0] = new DataTagUnsigned32("system.serial_type.value");
    int serial_type = ((Long) (readOneTimeData(data_tag))[0]).intValue();
    // check if the 3 bit is set - this signifies gestures are available
    if ((serial_type & 8) == 0) {
        return false;
    } else {
        return true;
    }
  }

  /**
   * Search using the tracker's cameras. Falls back to {@link #searchUsingCamera()}
   * when the firmware does not support the forced gesture.
   * @throws TrackerException if no target is in the field of view, the target
   * is not found, or an error occurs in communication with the tracker.
   */
  public void searchUsingCamera_version_2() throws TrackerException
  {
    if (!videoCapable()) {
        throw new TrackerException(Tracker.res.getString("Video_Disabled_Camera_Search_Not_Supported"));
    }

    // Both paths need video. On older firmware searchUsingCamera is used, and it repeats the video
    // check.
    if (!checkFirmwareValidForForceGesture()) {
        //use old flow ...
        searchUsingCamera();
        return;
    }

    if (checkFirmwareValidForAutomationModeAllTargetTypes()) {
        DataTag[] data_tag = new DataTag[3];
        data_tag[0] = new DataTagDouble("target_camera.diag.center_smr.x.value");
        data_tag[1] = new DataTagDouble("target_camera.diag.center_smr.y.value");
        data_tag[2] = new DataTagDouble("target_camera.diag.center_smr.estimated_distance.value");

        Object[] valuesRead = (readOneTimeData(data_tag));
        double x_angle = (Double)valuesRead[0]; //in Az axis of tracker
        double y_angle = (Double)valuesRead[1]; //in Ze axis of tracker
        double dist = (Double)valuesRead[2];

        // Any negative pixel coordinate or non-positive distance is treated as no target in view.
        if (!(x_angle >= 0 && y_angle >= 0 && dist > 0)) {
            throw new TrackerException(Tracker.res.getString("No_Target_In_Field_Of_View"));
        }
        else {
            data_tag = new DataTag[5];
            data_tag[0] = new DataTagDouble("servo.data.azimuth.command_pos");
            data_tag[1] = new DataTagDouble("servo.data.zenith.command_pos");
            data_tag[2] = new DataTagDouble("target_camera.compensation.tracking_center_x.value");
            data_tag[3] = new DataTagDouble("target_camera.compensation.tracking_center_y.value");
            data_tag[4] = new DataTagDouble("target_camera.compensation.scale_factor.value");
            valuesRead = (readOneTimeData(data_tag));
            double currentAzAngle = (Double)valuesRead[0];
            double currentZeAngle = (Double)valuesRead[1];
            double trackingX = (Double)valuesRead[2];
            double trackingY = (Double)valuesRead[3];
            double scaleFactor = (Double)valuesRead[4];

            // convert the camera pixel position into tracker angles
            x_angle = convertXPixelToAzAngle(x_angle,currentAzAngle,currentZeAngle,trackingX,scaleFactor);
            y_angle = convertYPixelToZeAngle(y_angle,currentZeAngle,trackingY,scaleFactor);

            comboSearchInternal_New(x_angle, y_angle, dist, -1, -1, false, false, currentAzAngle, currentZeAngle);
        }

    } else {
        // Reached when forced gestures are supported but automation mode for all target types is
        // not. The tracker runs the search itself within a 75 s timeout, and targetPresent decides
        // the result.
        trackerCommand("force_gesture -1 -1 --no_spiral --use_tracking_center", 75000);

        if (!targetPresent()) {
            throw new TrackerException(Tracker.res.getString("Cameras_Failed_To_Find_Target"));
        }
    }
  }

  @Override
  public void searchUsingCamera() throws TrackerException
  {

    if (!videoCapable()) {
        throw new TrackerException(Tracker.res.getString("Video_Disabled_Camera_Search_Not_Supported"));
    }

    // First get the last field of video to know where to search.

    DataTag[] dataTag = new DataTag[3];
    dataTag[0] = new DataTagDouble("target_camera.diag.center_smr.x.value");
    dataTag[1] = new DataTagDouble("target_camera.diag.center_smr.y.value");
    dataTag[2] = new DataTagUnsigned32("target_camera.diag.tgt_count.registered");

    int maxTry = 3;
    double curX = 0;
    double curY = 0;
    int tryId = 0;
    for (; tryId < maxTry; tryId++) {
        Object[]valuesRead = (readOneTimeData(dataTag));
        curX = (Double)valuesRead[0];
        curY = (Double)valuesRead[1];
        long regCnt = (Long)valuesRead[2];
        // A NaN or exactly zero coordinate, or no registered target, counts as a miss. Up to 3
        // reads are made 1 s apart, and the sleep also follows the last miss.
        if (Double.isNaN(curX) || Double.isNaN(curY) || curX == 0 || curY == 0 || regCnt < 1) {
            // try again
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            continue;
        }
        break;
    }

    //Since this is a camera based search, if there are no targets in the field of vision,
    //then throw an exception.
    if (maxTry == tryId) {
        // tryId equals maxTry only when all three reads missed; a break leaves it lower.
        throw new TrackerException(Tracker.res.getString("No_Target_In_Field_Of_View"));
    }

    //set the search to the current field of view.
    int timeOutInMsec = 10 * 1000;
    log("finding targets @(" + curX + ", " + curY +")");
    trackerCommand("force_gesture " + " " + curX + " " + curY, timeOutInMsec);
    try {
        Thread.sleep(2000);
    } catch (InterruptedException e) {
    }

    // wait up to the command's timeout for the target
    int totalWait = 10;
    // After the 2 s pause this polls 10 times, 1 s apart (10000 / 10), so the target is looked for
    // for about 12 s in all. The check after the loop gives one last read.
    for (int waitId = 0; waitId < totalWait; waitId++) {
        if (targetPresent()) {
            return;
        }
        try {
            Thread.sleep(timeOutInMsec / totalWait);
        } catch (InterruptedException e) {
        }
    }

    if (!targetPresent()) {
        throw new TrackerException(Tracker.res.getString("Cameras_Failed_To_Find_Target"));
    }
  }

  //****************************************************************************

  /**
   * Is tracker in a customized state ready for service.
   * One example is stepper drive must be enabled.
   **/
  private boolean customInitialized() throws TrackerException
  {
      DataTag[] dataTag = new DataTag[4];
      dataTag[0] = new DataTagUnsigned32("servo.motor_state.current"); // state of stepper drive
      dataTag[1] = new DataTagUnsigned16("position_device.psd.raw.a.status"); // PSD
      dataTag[2] = new DataTagUnsigned16("position_device.azimuth_encoder.reading.status");
      dataTag[3] = new DataTagUnsigned16("position_device.zenith_encoder.reading.status");
      Object[]valuesRead = (readOneTimeData(dataTag));
      // The motor state must be exactly 1, and PSD status bit 0x0020 must be clear.
      if ((Long)valuesRead[0] != 1) {
          return false;
      }
      if (0 != ((Integer)(valuesRead[1]) & (0x0020))) {
          return false;
      }
      int missingReferenceError = 0x000001;
      int arcEncoder1Fail = 0x000020;
      // Both encoder statuses must have bits 0x01 and 0x20 clear; any one of them set means not
      // ready.
      if ((0 == (missingReferenceError & (Integer)(valuesRead[2]))) &&
        (0 == (arcEncoder1Fail & (Integer)(valuesRead[2]))) &&
        (0 == (missingReferenceError & (Integer)(valuesRead[3]))) &&
        (0 == (arcEncoder1Fail & (Integer)(valuesRead[3])))) {
          return true;
      }
      return false;
  }

  private boolean performanceParametersSetForTracker = false;
  private double admMPEOffset = 0.0;
  private double admMPEScale = 0.0;
  private double transverseMPEOffset = 0.0;
  private double transverseMPEScale = 0.0;

  private void readTrackerPerformanceParameters() throws TrackerException
  {
      // Parameters are read only while both ADM values are 0.0. Once either is nonzero the read is
      // skipped and the flag alone decides, so values stored with a nonzero status make every
      // later call throw.
      if (0.0 == admMPEOffset && 0.0 == admMPEScale) {
          DataTag[] dataTag = new DataTag[8];
          dataTag[0] = new DataTagDouble("system.spec.adm.offset.value");
          dataTag[1] = new DataTagUnsigned16("system.spec.adm.offset.status");
          dataTag[2] = new DataTagDouble("system.spec.adm.scale.value");
          dataTag[3] = new DataTagUnsigned16("system.spec.adm.scale.status");
          dataTag[4] = new DataTagDouble("system.spec.transverse.offset.value");
          dataTag[5] = new DataTagUnsigned16("system.spec.transverse.offset.status");
          dataTag[6] = new DataTagDouble("system.spec.transverse.scale.value");
          dataTag[7] = new DataTagUnsigned16("system.spec.transverse.scale.status");
          Object[]valuesRead = (readOneTimeData(dataTag));
          if (null != valuesRead) {
              int count = 0;
              admMPEOffset = (Double)valuesRead[count++];
              int admOffsetStatus = (Integer)valuesRead[count++];
              admMPEScale = (Double)valuesRead[count++];
              int admScaleStatus = (Integer)valuesRead[count++];
              transverseMPEOffset = (Double)valuesRead[count++];
              int transverseOffsetStatus = (Integer)valuesRead[count++];
              transverseMPEScale = (Double)valuesRead[count++];
              int transverseScaleStatus = (Integer)valuesRead[count++];
              // The flag is set only when all four status words are 0; the values above are stored
              // regardless.
              if ((0 == admOffsetStatus) &&
                  (0 == admScaleStatus) &&
                  (0 == transverseOffsetStatus) &&
                  (0 == transverseScaleStatus)) {
                  performanceParametersSetForTracker = true;
              }
          }
      }
      if (false == performanceParametersSetForTracker) {
          throw new InternalTrackerException();
      }
  }

  private double calculateADMMPE(double distance) throws TrackerException
  {
      readTrackerPerformanceParameters();
      // Linear in distance. Offset 0.01, scale 0.002 and distance 5 give 0.01 + 0.01 = 0.02.
      return admMPEOffset + distance*admMPEScale;
  }

  private double calculateTransverseMPE(double distance) throws TrackerException
  {
      double transverse = 0.0;
      readTrackerPerformanceParameters();
      transverse = transverseMPEOffset + distance*transverseMPEScale;
      // The result is twice the linear term. Offset 0.01, scale 0.002 and distance 5 give 2 * 0.02
      // = 0.04.
      return 2*transverse;
  }

  //****************************************************************************
  private Class getCompITSuperClass() throws TrackerException {
      String AppName = "CompIT";
      AppRec app = findAppInfo(AppName);
      Class comp = null;
      try {
          jarClassLoader.setAppName(AppName);
          // Any failure, including a missing app record or loader, becomes
          // InternalTrackerException.
          comp = jarClassLoader.loadClass(app.fullQualifiedName);
      } catch (Exception e) {
          throw new InternalTrackerException();
      }

      return comp;

  }

  @Override
  public boolean isQuickCompensationNoUICapable() throws TrackerException {
      boolean result = false;
      try {
          // A null parameter array looks up a public no-argument method. Any exception, including
          // one from loading the class, reports the capability as missing.
          getCompITSuperClass().getMethod("isQuickCompNoUICapable", null);
          result = true;
      } catch (Exception e) {
          result = false;
      }

      return result;
  }

  @Override
  public boolean isAACNoUICapable() throws TrackerException {
      boolean result = false;
      try {
          getCompITSuperClass().getMethod("isAACNoUICapable", null);
          result = true;
      } catch (Exception e) {
          result = false;
      }

      return result;
  }

  //****************************************************************************
  private long stabilityTime() throws TrackerException {
      readyForCommand();

      DataTag[] thermoTag = new DataTag[2];
      thermoTag[0] = new DataTagUnsigned32("system.thermal_init.time.value");
      thermoTag[1] = new DataTagUnsigned32("system.smart_warmup.state");
      // Polls up to 20 times, 1 s apart, while the thermal time is 0 and smart warmup state is 1.
      // After about 20 s it goes on with whatever the tracker reports.
      int numTries = 20;
      for (int i = 0; i < numTries; i++) {
          Object[]valuesRead = (readOneTimeData(thermoTag));
          long so_thermo_init_time = (Long)valuesRead[0];
          long so_smart_warmup = (Long)valuesRead[1];
          if (0 != so_thermo_init_time || 1 != so_smart_warmup) { //if time registered or not smart warmup, break
              break;
          }
          try {
              Thread.sleep(1000);
          } catch (InterruptedException e) {
          }
      }

      DataTag[] times = new DataTag[2];
      times[0] = new DataTagUnsigned32("system.thermal_init.time.value");
      times[1] = new DataTagUnsigned32("system.os_init.time.value");
      Object[]valuesRead = (readOneTimeData(times));
      long subtraction = (Long)valuesRead[0] - (Long)valuesRead[1];
      // A zero or negative difference, for example while the thermal time is still unregistered,
      // yields 0.
      if (subtraction > 0) {
          double dividend = 1024.0;

          // The tick difference is scaled by 1024/1000 and rounded, so 2000 gives 2048.
          // smartWarmupWaitState compares the result with the thermal thresholds.
          long test = Math.round((double)(subtraction) * (dividend/1000));
          return test;
      }
      return 0;
  }

  @Override
  public boolean home(boolean backAzimuthFirst, boolean checkTargetAfterHoming) throws TrackerException {
      boolean modernHome = true;

      // pre-1.1.25 firmware just doesn't have an option to have a blocking home command ... so do it the old way ...
      int[] version = getFirmwareVersionNumber();
      // The old home flow is chosen only when major <= 1, minor <= 1 and patch < 25, each part
      // checked on its own. For example, 1.1.24 and 1.0.3 go the old way, while 1.1.25 and 2.0.0
      // go the modern way.
      if ((version[0] <= 1) && (version[1] <= 1) && (version[2] < 25)) {
    	  modernHome = false;
      }
      if (!modernHome) {
    	  home(backAzimuthFirst);
          if (checkTargetAfterHoming) {
        	  return targetLocationValid();
          }
          return true;
      }

      // going the modern 1.1.25 firmware way
      try {
          // This builds for example "home b target_required". A missing target arrives as
          // NoTargetException and maps to false; any other failure still propagates.
          trackerCommand("home" + (backAzimuthFirst ? " b" : "") + (checkTargetAfterHoming ? " target_required" : ""), 120000);
          return true;  // all is as expected on the target front
      } catch (NoTargetException nte) {
          return false;
      }
  }

  @Override
  public int smartWarmupWaitState() throws TrackerException {
      if (readyToInitialize(false)) {
          return 0;
      }

      long stabilityTime = stabilityTime();
      // LONG_THERMAL_TIME is 1200. Above 2700 gives 1, 1201..2700 gives 2, 301..1200 gives 3,
      // 1..300 gives 4, and 0 gives 0. For example, 2048 gives 2.
      if (stabilityTime > EXTENDED_THERMAL_TIME) {
          return 1;
      } else if (stabilityTime > LONG_THERMAL_TIME && stabilityTime <= EXTENDED_THERMAL_TIME) {
          return 2;
      } else if (stabilityTime > QUICK_THERMAL_TIME && stabilityTime <= LONG_THERMAL_TIME) {
          return 3;
      } else if (stabilityTime > DONE_THERMAL_TIME && stabilityTime <= QUICK_THERMAL_TIME) {
          return 4;
      }
      return 0;
  }

  boolean printed_once = false;
  @Override
  public int applicationPercentComplete(String appName) throws TrackerException {
    AppRec app = findAppInfo(appName);
    // A missing record and a record without a running app both raise App_Not_Running.
    if ((null == app) || (app.app == null)) {
        Tracker.formmater.applyPattern(Tracker.res.getString("App_Not_Running"));
        throw new TrackerException(Tracker.formmater.format(new Object[]{appName}));
    }
    if (false == printed_once) {
        printed_once = true;
        for (int i = 0; i < maintainApp.size(); i++) {
            AppRec r = (AppRec)maintainApp.get(i);
        }
    }
    return app.app.applicationPercentComplete();
  }

  //****************************************************************************
  /** Will reset all lite tracker cameras
   * (context and target) to a known state.
   * @throws TrackerException if an error occurs in communication with the
   * tracker or the cameras do not come back ready.
   */
  @Override
  public void resetCameras() throws TrackerException {
      if (!videoCapable()) {
          throw new TrackerException(Tracker.res.getString("Video_Disabled_Reset_Camera_Not_Supported"));
      }

     executeTrackerCommand("set_camera_mode reset",18000);

     // wait for the cameras to report ready
     DataTag[] data_tag = new DataTag[1];
     data_tag[0] =  new DataTagUnsigned32("target_camera.diag.system_ready");
     Object[] tagValues = new Object[1];
     int i = 0;
     // The sleep comes before each read, so there are up to 21 reads about 1 s apart.
     for (i = 0; i < 21; i++) {
         try {
             Thread.sleep(1000);
         } catch (InterruptedException ie) { /* ignore */ }
         tagValues = readOneTimeData(data_tag);
         if (1 == (Long)tagValues[0]) {
             break;
         }
     }

     // Only a final value of exactly 0 raises; any other value passes.
     if (0 == (Long)tagValues[0]) {
         throw new TrackerException(Tracker.res.getString("Failed_To_Reset_Cameras"));
     }
  }

  //****************************************************************************
  /* Runs a spiral search, with the ADM distance when one is given.
   * Failures of the search are ignored.
   */
  private void runSpiralSearch(double amount, double newMaxADM, int timeOut) throws TrackerException {
      try {
          // A positive newMaxADM selects the ranged search; 0 or -1 selects the plain one.
          if (newMaxADM > 0) {
              log("\t SPIRAL with ADM");
              search(amount, newMaxADM, timeOut);
          } else {
              log("\t SPIRAL");
              search(amount, timeOut);
          }
      } catch (TrackerException te) {
      }
  }

  MeasureData extractFactoryBkndDataFromTracker(int tryNumber) {
      MeasureData[] theData = null;
      try {
          theData = readFactoryBkndMeasureData(tryNumber);
      } catch (TrackerException e) {
          return null;
      }
      if (null== theData) {
          return null;
      }
      return theData[0];
  }

  final double MINIMUM_PSD_REQUIRED_TO_SAY_WE_ARE_ON_THE_TARGET = 0.1;

  final double COMBO_SPIRAL_RADIUS_WHEN_DISTANCE_IS_NOT_KNOWN = 0.007;
  final double COMBO_SPIRAL_RADIUS_WITH_KNOWN_DISTANCE = 0.007;

  /**
   * Runs a spiral search if the PSD reading or the ADM distance allows it.
   * Returns -1 if no search was run, 0 if the search found the target, 1 otherwise.
   */
  int checkAndRunSpiralSearch(Object[] valuesRead, DataTag[] dataTag, int spiralTimeOut, double ADM) throws TrackerException {
      // A caller-supplied array must follow the layout of dataTag: doubles at 0, 1, 3, 5, 9 and
      // 10, an Integer at 4, and a Long at 8. Any other layout makes the casts below throw.
      if (null == valuesRead) {
          valuesRead = readOneTimeData(dataTag);
      }

      logComboSearch("carss");
      logComboSearch(valuesRead);

      // Index 5 is a fraction scaled to percent, so the 0.1 threshold needs a raw reading above
      // 0.001. A raw 0.0005 (0.05%) fails.
      double psdPerc = ((Double)valuesRead[5]) * 100.0;
      double curXa = (Double)valuesRead[0];
      double curYa = (Double)valuesRead[1];
      double curX = (Double)valuesRead[9];
      double curY = (Double)valuesRead[10];
      double adm = (Double)valuesRead[3];
      int admIsSet = (Integer)valuesRead[4];

      // A range search runs when bit 0 of admIsSet is clear, using the tracker's adm. With bit 0
      // set it runs only if the caller's ADM is positive, and that ADM replaces the reading.
      boolean doRangeSearch = (1 != (admIsSet & 0x1));
      if (!doRangeSearch && ADM > 0) {
          adm = ADM;
          doRangeSearch = true;
      }

      log("adm = (" + adm + ", " + admIsSet + "), psd% = " + psdPerc + ", while camera coords are (" + curXa + ", " + curYa + ") - @ (" + curX + ", " + curY +")");

      boolean psdChecksOut = (psdPerc > MINIMUM_PSD_REQUIRED_TO_SAY_WE_ARE_ON_THE_TARGET);
      if (!psdChecksOut && !doRangeSearch) {
          return -1;
      }
      log("INITIATE SPIRAL SEARCH");
      if (doRangeSearch) {
          runSpiralSearch(COMBO_SPIRAL_RADIUS_WITH_KNOWN_DISTANCE, adm, spiralTimeOut);
      } else {
          runSpiralSearch(COMBO_SPIRAL_RADIUS_WHEN_DISTANCE_IS_NOT_KNOWN, -1, spiralTimeOut);
      }

      // runSpiralSearch hides search failures, so the outcome is decided from a fresh read. Only
      // target state 2 counts as found.
      valuesRead = readOneTimeData(dataTag);
      psdPerc = ((Double)valuesRead[5]) * 100.0;
      int tgt_state = ((Long)valuesRead[8]).intValue();
      curX = (Double)valuesRead[9];
      curY = (Double)valuesRead[10];
      log("\t AFTER SPIRAL, psd% = " + psdPerc + ", and target state = " + tgt_state + " @ (" + curX + ", " + curY +")");
      logComboSearch("as-");
      logComboSearch(valuesRead);

      if (2 == tgt_state) {
          //success ... we found the target!!!
          log("\t\t SPIRAL Search FOUND IT!!!");
          return 0;
      }
      return 1;
  }

  private final int COMBO_SPIRAL_SEARCH_TIME_OUT = 10*1000;

  final double TIGHT_TOLERANCE = 0.005;
  final double WIDE_TOLERANCE = TIGHT_TOLERANCE*4.0;
  final int FAR_FROM_CENTER_X_PIXEL = 400;
  final int FAR_FROM_CENTER_Y_PIXEL = 250;

  final double TOO_FAR_FROM_SEARCH_LOCATION_FOR_SPIRAL = 0.003;
  PrintWriter combo_search_log_writer = null;
  int combo_writer_step = 1;
  static boolean showed_once = false;
  private void createComboDebugWriter() {
      try {
          String name = getLogFileEnvPath(new StringBuilder().append("ComboSearch")
                  .append("Log.txt").toString());
          // showed_once is static, so the path dialog appears once per JVM across all instances.
          // An open failure is shown in a dialog and leaves the writer null.
          if (false == showed_once) {
              JOptionPane.showMessageDialog(null, name, "Debug File Location", JOptionPane.ERROR_MESSAGE);
              showed_once = true;
          }
          //open the log file in append mode and make the combo search writer point to it
          FileWriter fwriter = new FileWriter(name, true);
          // Autoflush is off, so lines stay buffered until closeComboDebugWriter flushes them.
          combo_search_log_writer = new PrintWriter(fwriter, false);
          log(combo_search_log_writer, "");
          log(combo_search_log_writer, "Combo Search debug info:");
      } catch (Exception e) {
          JOptionPane.showMessageDialog(null, e, "Error", JOptionPane.ERROR_MESSAGE);
      }
  }
  private void closeComboDebugWriter() {
      if (null != combo_search_log_writer) {
          combo_search_log_writer.flush();
          combo_search_log_writer.close();
          combo_search_log_writer = null;
      }
  }
  private void logComboSearch(String message) {
      log(combo_search_log_writer, message);
  }

  /**
   * Expects at least 16 entries: an Integer at 4, Longs at 2, 8 and 11 to 15, and doubles
   * elsewhere. A shorter array or other types throw. The logged line ends with a comma.
   */
  private void logComboSearch(Object[] valuesRead) {
      StringBuffer sb = new StringBuffer(256);
        sb.append(((Double)valuesRead[0]).doubleValue());
        sb.append(',');
        sb.append(((Double)valuesRead[1]).doubleValue());
        sb.append(',');
        sb.append(((Long)valuesRead[2]).intValue());
        sb.append(',');
        sb.append(((Double)valuesRead[3]).doubleValue());
        sb.append(',');
        sb.append(((Integer)valuesRead[4]).intValue());
        sb.append(',');
        sb.append(((Double)valuesRead[5]).doubleValue());
        sb.append(',');
        sb.append(((Double)valuesRead[6]).doubleValue());
        sb.append(',');
        sb.append(((Double)valuesRead[7]).doubleValue());
        sb.append(',');
        sb.append(((Long)valuesRead[8]).intValue());
        sb.append(',');
        sb.append(((Double)valuesRead[9]).doubleValue());
        sb.append(',');
        sb.append(((Double)valuesRead[10]).doubleValue());
        sb.append(',');
        sb.append(((Long)valuesRead[11]).intValue());
        sb.append(',');
        sb.append(((Long)valuesRead[12]).intValue());
        sb.append(',');
        sb.append(((Long)valuesRead[13]).intValue());
        sb.append(',');
        sb.append(((Long)valuesRead[14]).intValue());
        sb.append(',');
        sb.append(((Long)valuesRead[15]).intValue());
        sb.append(',');
        log(combo_search_log_writer, sb.toString());
  }

  private final int CAMERA_GESTURE_STATE_START_LOOKING_FOR_TARGET = 4;
  private int waitTillCamerasAreDoneSearching() throws TrackerException {
      DataTag[] data_tag = new DataTag[2];
      data_tag[0] = new DataTagUnsigned32("target_camera.diag.camera_state");
      data_tag[1] = new DataTagUnsigned32("target.state");
      boolean started = false;
      long startTime = System.currentTimeMillis();
      long totalTime = System.currentTimeMillis() - startTime;
      int tgt_state = -1;
      // The whole wait is limited to 10 s. Before the camera state reaches 4, each read is
      // followed by a 100 ms sleep, and the wait gives up after 2 s. Once started, it returns as
      // soon as the state drops below 4. The result is the last target.state read.
      while (totalTime < COMBO_SPIRAL_SEARCH_TIME_OUT) {
          totalTime = System.currentTimeMillis() - startTime;
          Object[] valuesRead = readOneTimeData(data_tag);
          tgt_state = ((Long)valuesRead[1]).intValue();
          int camera_state = ((Long)valuesRead[0]).intValue();
          log("CAM state: " + camera_state);
          if (!started && camera_state < CAMERA_GESTURE_STATE_START_LOOKING_FOR_TARGET) {
              // camera hunt has not started yet - wait, but only up to a minimum time
              try {
                  Thread.sleep(100);
              } catch (InterruptedException ie) { }
              if (totalTime < COMBO_SPIRAL_SEARCH_TIME_OUT/5) {
                  continue;
              }
              log("Camera Search state didn't change till min time out");
              break;
          }
          started = true;
          if (camera_state < CAMERA_GESTURE_STATE_START_LOOKING_FOR_TARGET) {
              break;
          }
      }
      log("\n\t\t\t\t\ttotal time waiting for camera hunt: " + totalTime + ", and the target state value = " + tgt_state);
      return tgt_state;
  }

  private double convertXPixelToAzAngle(double pixel, double curAz,double curZe,double trackerX,double scale) throws TrackerException
  {
      // Math.sin takes radians, so curZe is in radians. With trackerX 320, pixel 300, scale 0.0001
      // and curZe pi/2, the increment is 20 * 0.0001 / 1 = 0.002. Near zenith 0 or pi the
      // increment grows without bound, and at exactly 0 it is infinite or NaN.
      double azIncrement = ((trackerX - pixel)*scale)/(Math.sin(curZe));
      return (curAz + azIncrement);
  }

  private double convertYPixelToZeAngle(double pixel, double curZe,double trackerY,double scale) throws TrackerException
  {
      // The Y offset is applied with opposite sign. With trackerY 240, pixel 250 and scale 0.0001,
      // the result is curZe + 0.001.
      return (curZe + ((trackerY-pixel)*-scale));
  }

    private boolean checkIfCameraSearchFoundTargetCloseToNominal(DataTag[] p_dataTags, double p_nominalX, double p_nominalY,
            double p_absTolX, double p_absTolY) throws TrackerException {
        boolean tgtWithinCloseToNominal = true;
        log("Checking...with tols (" + p_absTolX + ", " + p_absTolY + ")");
        Object[] camData = readOneTimeData(p_dataTags);
        // The caller's tags must put Double x and y at indexes 9 and 10.
        double actualX = ((Double) camData[9]).doubleValue();
        double actualY = ((Double) camData[10]).doubleValue();
        log("Delta from Nominal : (" + java.lang.Math.abs(actualX - p_nominalX) + ", " + java.lang.Math.abs(actualY - p_nominalY)
                + ")");
        // Each axis is checked on its own; a miss on either one sends the tracker back to nominal
        // and returns false.
        if (java.lang.Math.abs(actualX - p_nominalX) > p_absTolX || java.lang.Math.abs(actualY - p_nominalY) > p_absTolY) {
            tgtWithinCloseToNominal = false;
            log("Moving back to NOMINAL location");
            // The moveaxis command is given 15000 ms.
            executeTrackerCommand("moveaxis " + p_nominalX + " " + p_nominalY + " a", 15000);
        }
        return tgtWithinCloseToNominal;
    }

    final double TIGHT_TOLERANCE_2_AZ = 0.006;
    final double WIDE_TOLERANCE_2_AZ = 0.01;
    final double TIGHT_TOLERANCE_2 = 0.0035;
    final double WIDE_TOLERANCE_2 = 0.007;
    final int FAR_FROM_CENTER_X_PIXEL_2 = 300;
    final int FAR_FROM_CENTER_Y_PIXEL_2 = 100;

    @Override
    public void comboSearch(double desiredAz, double desiredZe, double distance, double desiredPixelX, double desiredPixelY,
            boolean certainTarget) throws TrackerException {
        if (!videoCapable()) {
            throw new TrackerException(Tracker.res.getString("Video_Disabled_Combo_Search_Not_Supported"));
        }
        double commandedAz = desiredAz;
        double commandedZe = desiredZe;

        boolean displayMessageOnSendConnect;
        if (!checkFirmwareValidForAutomationModeAllTargetTypes()) {
            // Firmware not valid for all target types: the message flag is set only when no
            // distance was given.
            displayMessageOnSendConnect = (distance < 0.0) ? true : false;
        }
        else {
            displayMessageOnSendConnect = false;
            double camX, camY;
            DataTag[] diagTags = new DataTag[] { new DataTagDouble("target_camera.diag.center_smr.x.value"),
                    new DataTagDouble("target_camera.diag.center_smr.y.value"),
                    new DataTagDouble("target_camera.diag.center_smr.estimated_distance.value") };
            Object[] diagData = readOneTimeData(diagTags);
            // az, ze and distance all -1: take them from the camera and the servo position
            if (desiredAz < -0.99 && desiredAz > -1.01 && desiredZe < -0.99 && desiredZe > -1.01 && distance < -0.99
                    && distance > -1.01) {
                // Use servo data to set az, ze
                DataTag[] tags = new DataTag[] { new DataTagDouble("servo.data.azimuth.command_pos"),
                        new DataTagDouble("servo.data.zenith.command_pos") };
                Object[] servoData = readOneTimeData(tags);

                camX = ((Double) diagData[0]).doubleValue();
                camY = ((Double) diagData[1]).doubleValue();
                distance = ((Double) diagData[2]).doubleValue();
                // With a camera fix and no desired pixel given (negative), the target angles come
                // from the camera pixel position, while the commanded angles stay at the current
                // servo position.
                if (camX >= 0.0 && camY > 0.0 && distance > 0.0 && desiredPixelX < 0.0 && desiredPixelY < 0.0) {
                    DataTag[] compTags = new DataTag[] { new DataTagDouble("servo.data.azimuth.command_pos"),
                            new DataTagDouble("servo.data.zenith.command_pos"),
                            new DataTagDouble("target_camera.compensation.tracking_center_x.value"),
                            new DataTagDouble("target_camera.compensation.tracking_center_y.value"),
                            new DataTagDouble("target_camera.compensation.scale_factor.value") };
                    Object[] compData = readOneTimeData(compTags);
                    desiredAz = convertXPixelToAzAngle(camX, ((Double) compData[0]).doubleValue(), ((Double) compData[1])
                            .doubleValue(), ((Double) compData[2]).doubleValue(), ((Double) compData[4]).doubleValue());
                    desiredZe = convertYPixelToZeAngle(camY, ((Double) compData[1]).doubleValue(), ((Double) compData[3])
                            .doubleValue(), ((Double) compData[4]).doubleValue());
                    commandedAz = ((Double) servoData[0]).doubleValue();
                    commandedZe = ((Double) servoData[1]).doubleValue();
                }
                else {
                    desiredAz = ((Double) servoData[0]).doubleValue();
                    desiredZe = ((Double) servoData[1]).doubleValue();
                    commandedAz = ((Double) servoData[0]).doubleValue();
                    commandedZe = ((Double) servoData[1]).doubleValue();
                }
            }

            // Runs after the sentinel branch as well, so a nonpositive camera distance read there
            // is replaced by the camera estimate again or by 15.0.
            if (distance <= 0.0) {
                // Get distance
                camX = ((Double) diagData[0]).doubleValue();
                camY = ((Double) diagData[1]).doubleValue();
                distance = ((Double) diagData[2]).doubleValue();
                if (camX >= 0.0 && camY >= 0.0 && distance > 0.0) {
                    distance = ((Double) diagData[2]).doubleValue();
                }
                else {
                    distance = 15.0; // Max Distance
                }
            }
        }
        comboSearchInternal_New(desiredAz, desiredZe, distance, desiredPixelX, desiredPixelY, certainTarget,
                displayMessageOnSendConnect, commandedAz, commandedZe);
    }

    @Override
    public void comboSearchInternal(double capturedAz, double capturedZe, double distance) throws TrackerException {
        double commandedAz = capturedAz;
        double commandedZe = capturedZe;
        double desiredAz = capturedAz;
        double desiredZe = capturedZe;

        if (!videoCapable()) {
            throw new TrackerException(Tracker.res.getString("Video_Disabled_Combo_Search_Not_Supported"));
        }
        if (checkFirmwareValidForAutomationModeAllTargetTypes()) {
            double camX, camY;
            DataTag[] diagTags = new DataTag[] { new DataTagDouble("target_camera.diag.center_smr.x.value"),
                    new DataTagDouble("target_camera.diag.center_smr.y.value"),
                    new DataTagDouble("target_camera.diag.center_smr.estimated_distance.value") };

            Object[] diagData = readOneTimeData(diagTags);

            // az, ze and distance all -1: take them from the camera and the servo position
            if (desiredAz < -0.99 && desiredAz > -1.01 && desiredZe < -0.99 && desiredZe > -1.01 && distance < -0.99
                    && distance > -1.01) {
                DataTag[] tags = new DataTag[] { new DataTagDouble("servo.data.azimuth.command_pos"),
                        new DataTagDouble("servo.data.zenith.command_pos"),
                        new DataTagDouble("target_camera.compensation.tracking_center_x.value"),
                        new DataTagDouble("target_camera.compensation.tracking_center_y.value"),
                        new DataTagDouble("target_camera.compensation.scale_factor.value") };

                Object[] newData = readOneTimeData(tags);
                camX = ((Double) diagData[0]).doubleValue();
                camY = ((Double) diagData[1]).doubleValue();
                distance = ((Double) diagData[2]).doubleValue();

                desiredAz = convertXPixelToAzAngle(camX, ((Double) newData[0]).doubleValue(), ((Double) newData[1]).doubleValue(),
                        ((Double) newData[2]).doubleValue(), ((Double) newData[4]).doubleValue());
                desiredZe = convertYPixelToZeAngle(camY, ((Double) newData[1]).doubleValue(), ((Double) newData[3]).doubleValue(),
                        ((Double) newData[4]).doubleValue());

                commandedAz = ((Double) newData[0]).doubleValue();
                commandedZe = ((Double) newData[1]).doubleValue();

            }
            else if (distance <= 0.0) {
                // Get distance
                camX = ((Double) diagData[0]).doubleValue();
                camY = ((Double) diagData[1]).doubleValue();
                distance = ((Double) diagData[2]).doubleValue();
                if (camX >= 0.0 && camY >= 0.0 && distance > 0.0) {
                    distance = ((Double) diagData[2]).doubleValue();
                }
                else {
                    distance = 15.0; // Max Distance
                }
            }
            // Distance can still be nonpositive only after the sentinel branch, when the camera
            // estimate was not positive; then no target is reported.
            if (distance > 0) {
                comboSearchInternal_New(desiredAz, desiredZe, distance, -1.0, -1.0, true, false, commandedAz,
                        commandedZe);
            }
            else {
                throw new TrackerException(Tracker.res.getString("No_Target_In_Field_Of_View"));
            }
        }
        else {
            // Firmware not valid for all target types: the arguments pass through unchanged and
            // the message flag is set.
            comboSearchInternal_New(desiredAz, desiredZe, distance, -1.0, -1.0, true, true, commandedAz,
                    commandedZe);
        }

    }

    private final int MAX_TIME_TO_WAIT_FOR_CAMERA_DATA_AFTER_A_MOVE = 3500; // millis

    private Object[] getCameraSearchData(DataTag[] dataTags) throws TrackerException {
        return getCameraSearchData(dataTags, false);
    }

    private Object[] getCameraSearchData(DataTag[] dataTags, boolean anAbortedMoveOK) throws TrackerException {
        boolean noData;
        long smrSampleCount = 0;
        int smrStateField;
        int smrStateStatusField;
        double azimuth, zenith;
        long distance;
        long start = System.currentTimeMillis();
        azimuth = 0.0;
        zenith = 0.0;
        Object[] camData = null;
        distance = 0;
        double quality = 0.0;
        smrStateField = smrStateStatusField = 0;
        noData = false;
        // give the camera time to settle before polling
        try {
            Thread.sleep(500);
        }
        catch (InterruptedException e) {
        }
        // Polling runs for at most 3500 ms after the 500 ms settle, so a search waits about 4 s
        // plus read time before giving up.
        while ((System.currentTimeMillis() - start) <= MAX_TIME_TO_WAIT_FOR_CAMERA_DATA_AFTER_A_MOVE) {
            noData = false;
            smrSampleCount = 0;
            azimuth = zenith = 0.0;

            camData = readOneTimeData(dataTags);

            // Fixed layout of dataTags: Double x at 0, Double y at 1, Long count at 2, Integer
            // status at 4, Double quality at 5, Long state at 8.
            double x = ((Double) camData[0]).doubleValue();
            double y = ((Double) camData[1]).doubleValue();
            smrSampleCount = ((Long) camData[2]).longValue();
            quality = ((Double) camData[5]).doubleValue();
            quality *= 100.00;
            smrStateField = ((Long) camData[8]).intValue();
            smrStateStatusField = ((Integer) camData[4]).intValue();

            if (!anAbortedMoveOK) {
                // state 2: the move was aborted
                if (2 == smrStateField && 0 == smrStateStatusField) {
                    // Null here means the move was aborted, distinct from the exception thrown
                    // when no target is seen; callers must check for it.
                    return null;
                }
            }

            // A sample counts only when x and y are real and nonzero and at least one SMR sample
            // backs them; anything else keeps polling.
            if (!Double.isNaN(x) && !Double.isNaN(y) && x != 0 && y != 0 && smrSampleCount >= 1) {
                break;
            }
            else {
                noData = true;
            }
        }

        // A timed-out loop still returns the last sample unless no valid x/y was seen and quality,
        // already scaled by 100, is below 0.05; so data without a position can come back.
        if (null != camData && !(noData && quality < .05)) {
            log("Time to get CAM data after a move = " + (System.currentTimeMillis() - start) + " millis");
        }
        else {
            throw new TrackerException(Tracker.res.getString("No_Target_In_Field_Of_View"));
        }
        return camData;
    }

    @Override
    public boolean didAACPassSinceInitialization() throws TrackerException {
        boolean passedSinceInitTrk = false;
        ApplicationResults appResults = applicationResults("AngularAccuracy");
        long aacRunTimeInSeconds = appResults.getTime();
        // AAC time is in epoch seconds; multiplying by 1000 as a long cannot overflow for real
        // timestamps.
        Date aacRunDate = new Date(aacRunTimeInSeconds * 1000);
        log("Last AAC: " + appResults.getResult() + ", ran @ : " + appResults.getTime() + " Date: " + aacRunDate.toString()
                + " (Details:" + appResults.getDetails() + ")");
        Object[] zlData = getTrackerPowerupTime();
        // With no power-up data the method returns false without logging why.
        if (null != zlData) {
            boolean getDataPass = ((Boolean) zlData[0]).booleanValue();
            if (false == getDataPass) {
                log("Failed to get the tracker start up time. Possible communication issue.");
                throw new TrackerException(Tracker.res.getString("Failed_Communication_Issue"));
            }
            // get tracker power on time
            long trkPowerOnTimeInSeconds = ((Long) zlData[1]).longValue();
            long now = System.currentTimeMillis();
            long trkInitDoneTimeInSeconds = -1;
            int trkInitStatus = 1; // fail
            // getTrackerPowerupTime always returns four entries, so this holds whenever data came
            // back; otherwise status stays 1 and the tracker counts as not initialized.
            if (zlData.length > 2) {
                trkInitDoneTimeInSeconds = ((Long) zlData[2]).longValue();
                trkInitStatus = ((Integer) zlData[3]).intValue();
            }
            log("Tracker Powered on since @ " + trkPowerOnTimeInSeconds + " seconds, in other words @ "
                    + new Date(now - (trkPowerOnTimeInSeconds * 1000)).toString());
            if (0 != trkInitStatus) { // not initialized yet
                log("Tracker is not initialized yet!");
            }
            else {
                log("Tracker initialized @ " + trkInitDoneTimeInSeconds + " seconds since powered on, in other words @ "
                        + new Date(now - (trkPowerOnTimeInSeconds - trkInitDoneTimeInSeconds) * 1000).toString());
                // AAC must have run at or after the wall-clock moment of initialization, which is
                // now minus (uptime minus init offset). Example: uptime 3600 s and init at 600 s
                // give a cutoff 3000 s before now.
                if (aacRunTimeInSeconds * 1000 >= now - (trkPowerOnTimeInSeconds - trkInitDoneTimeInSeconds) * 1000) {
                    // The stored result must read "pass", trimmed and ignoring case; any other
                    // text counts as a failed run.
                    if (appResults.getResult().trim().equalsIgnoreCase("pass")) {
                        passedSinceInitTrk = true;
                        log("Last AAC since initializing the tracker passed, so OK to use the tracker :) .");
                    }
                    else {
                        passedSinceInitTrk = false;
                        log("Last AAC that was run after initializing the tracker failed. Re-run AAC.");
                    }
                }
                else {
                    passedSinceInitTrk = false;
                    log("Tracker accuracy is not checked since initializing the tracker. Run AAC.");
                }
            }
        }
        return passedSinceInitTrk;
    }

    private Object[] getTrackerPowerupTime() throws TrackerException {
        DataTag[] tags = { new DataTagUnsigned32("system.os_init.time.value"),
                new DataTagUnsigned32("system.zero_correct.time.value"),
                new DataTagUnsigned16("system.zero_correct.time.status") };
        int idx = 0;
        Object[] rawData = readOneTimeData(tags);
        if (null != rawData) {
            // Entry 0 is always true, entry 1 the uptime in seconds, entries 2 and 3 the init
            // offset (Long) and its status (Integer, 0 meaning initialized).
            return new Object[] { Boolean.valueOf(true), Long.valueOf(((Long) rawData[idx++]).longValue()), rawData[idx++],
                    rawData[idx++] };
        }
        return null;
    }

    @Override
    public boolean isNoUICompCalCapable() throws TrackerException {
        boolean result;

        try {
            Class compITSuperClass = getCompITSuperClass();
            // Only the existence of the method is tested; any exception, including a missing
            // superclass, reports false.
            compITSuperClass.getMethod("isNoUICompCalCapable", null);
            result = true;
        }
        catch (Exception ex) {
            // old tracker - can't do noUICompCal
            result = false;
        }
        return result;
    }

    private boolean batteryPresent(int battNumber) throws TrackerException {
        boolean isPresent = true;
        // Only batteries 1 and 2 exist; other numbers throw before any read.
        if (battNumber < 1 || battNumber > 2) {
            throw new UnsupportedFeatureException(Tracker.res.getString("Unknown_Battery_Number"));
        }
        DataTag[] dataTags = { new DataTagUnsigned16("system.power.battery" + battNumber + ".percent_remaining.status") };
        Object[] data = readOneTimeData(dataTags);
        int status = ((Integer) data[0]).intValue();
        // A nonzero status is taken as no battery in that slot.
        if (status != 0) {
            isPresent = false;
        }
        return isPresent;
    }

    /**
     * Returns the battery charge remaining as an integer. Parameter value battNumber is typically either 1 or 2.
     */
    @Override
    public int batteryChargeRemaining(int battNumber) throws TrackerException {
        DataTag[] dataTags;
        Object[] data;

        if (!batteryPresent(battNumber)) {
            throw new InternalDeviceFailureException(Tracker.res.getString("Battery_Not_Present"));
        }

        dataTags = new DataTag[] { new DataTagUnsigned32("system.power.battery" + battNumber + ".percent_remaining.value"),
                new DataTagUnsigned16("system.power.battery" + battNumber + ".percent_remaining.status") };

        data = readOneTimeData(dataTags);

        // If this is anything but OK, we have a problem
        int status = ((Integer) data[1]).intValue();
        // Presence was checked before, but the status is read again with the value so both come
        // from one read.
        if (status != 0) {
            throw new InternalDeviceFailureException(Tracker.res.getString("Battery_Error"));
        }

        // Unsigned32 arrives as a Long and is narrowed to int; a percentage fits.
        return ((Long) data[0]).intValue();
    }

    @Override
    public void factoryDisconnect(String factoryPassword) throws TrackerException {
        Ftp temp = createClient();
        try {
            // This login only checks the factory password; any FtpException becomes a
            // PermissionException before the real disconnect.
            temp.connect(ipAddressToUse, "factory", factoryPassword);
            localFactoryAccess = true;
            temp.disconnect();
            temp = null;
        }
        catch (FtpException ex) {
            throw new PermissionException(Tracker.res.getString("Connect_As_Factory_To_Use_The_Method"));
        }
        finally {
            temp = null;
        }
        factoryDisconnect();
    }

    @Override
    public int batteryState(int battNumber) throws TrackerException {
        int retVal;

        if (!batteryPresent(battNumber)) {
            // 4 is returned for an empty slot instead of throwing.
            return 4;
        }

        DataTag[] dataTags = new DataTag[] {
                new DataTagUnsigned32("system.power.battery" + battNumber + ".alarm1.value"),
                new DataTagUnsigned32("system.power.battery" + battNumber + ".alarm2.value"),
                new DataTagUnsigned16("system.power.battery" + battNumber + ".alarm1.status"),
                new DataTagUnsigned16("system.power.battery" + battNumber + ".alarm2.status") };
        Object[] data = readOneTimeData(dataTags);
        int a1status = ((Integer) data[2]).intValue();
        int a2status = ((Integer) data[3]).intValue();
        if (a1status == 0 && a2status == 0) {
            int a1Val = (int) ((Long) data[0]).longValue();
            int a2Val = (int) ((Long) data[1]).longValue();
            // The larger of the two alarm values decides the state, and only when both statuses
            // are 0.
            retVal = getExtendedTrkBatteryState(a1Val > a2Val ? a1Val : a2Val);
        }
        else
            throw new InternalDeviceFailureException(Tracker.res.getString("Battery_Error"));
        return retVal;
    }

    @Override
    public void changePowerButtonState(boolean enable) throws TrackerException {
        DataTag[] pbState = new DataTag[] { new DataTagUnsigned32("system.power.button.value") };
        // 2 means enabled and 1 disabled; powerButtonState reads back the same encoding.
        Object[] value = new Object[] { enable ? Long.valueOf(2L)
                : Long.valueOf(1L) };
        writeOneTimeData(pbState, value);
        // savecfg makes the setting survive a restart; up to 180 s is allowed.
        trackerCommand("savecfg power_psoc", 180000);
    }

    @Override
    public boolean powerButtonState() throws TrackerException {
        DataTag[] pbState = new DataTag[] { new DataTagUnsigned32("system.power.button.value") };
        return (((Long) readOneTimeData(pbState)[0]).longValue() == 2L);
    }

    private void connectFtp(String trackerAddress, String username, String password) throws FtpException {
        try {
            connectClient(trackerAddress, username, password);
            factoryConnect = true;
            factoryDisconnect = false;
            localFactoryAccess = false;
        }
        catch (FtpException ex) {
            // On failure the client is cleared so no later call sees a half-open session.
            ftpClient = null;
            throw ex;
        }
    }

    private void disconnectFtp() throws DisconnectFailedException {
        try {
            ftpClient.disconnect();
            ftpClient = null;
            factoryDisconnect = true;
            factoryConnect = false;
            // The cached measure configurations and tags belong to the closed session and are
            // reset so the next one does not reuse them.
            oldmeasureCfg = null;
            oldmeasureTags = null;
            oldbkndMeasureCfg = null;
            oldbkndMeasureTags = null;
            oldfactoryBkndMeasureCfg = null;
            oldfactoryBkndMeasureTags = null;
        }
        catch (FtpIOException ex) { // Tracker went away
        }
        catch (FtpNoResponseException ex) { // Tracker was in a bad state
        }
        catch (FtpException ex) {
            throw new DisconnectFailedException();
        }
    }

    @Override
    public void reboot() throws TrackerException {
        String username;
        String password;
        synchronized (this) {
            cmdInProgress = true;
        }
        try {
            boolean rebootSucc = true;
            username = "user";
            password = "";

            if (factoryPrivilege()) {
                username = "factory";
                password = "<factory-password>";
            }
            // A second connection is opened first so a login failure leaves the existing session
            // untouched; only after it succeeds is the main session dropped.
            Ftp temp = createClient();
            try {
                if (temp != null) {
                    temp.connect(ipAddressToUse, username, password);
                }
            }
            catch (FtpException ex) {
                temp = null;
                if (ex instanceof FtpOutOfPortsException) {
                    throw new CustomPortsException(Tracker.res.getString("Out_Of_Ports"));
                }
                else {
                    throw new TrackerException(Tracker.res.getString("Failed_To_Establish_Communications_To_Reboot_Tracker"));
                }
            }
            try {
                disconnectFtp();
            }
            catch (Exception ex) {
            }
            try {

                int response;
                try {
                    if (temp != null) {
                        response = temp.command("reboot", 10000);
                        if (response != Ftp.COMMAND_OK) {
                            throw exceptionFromResponse(ftpClient, response);
                        }
                    }
                }
                catch (Exception ex) {
                    rebootSucc = false;
                }
            }
            finally {
                try {
                    if (temp != null) {
                        try {
                            temp.disconnect();
                        }
                        catch (FtpException ex) {
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                temp = null;
                boolean success = false;
                String failureMessage = Tracker.res.getString("Failed_To_Reboot_Tracker");
                boolean portsIssue = false;
                // The reboot command failed, so the tracker should still be up: reconnect once at
                // once.
                if (rebootSucc == false) {
                    try {
                        connectFtp(ipAddressToUse, username, password);
                        success = true;
                    }
                    catch (Exception ex) {
                        if (ex instanceof FtpOutOfPortsException) {
                            failureMessage = Tracker.res.getString("Failed_To_Reboot_Tracker_Communications_Failed_Out_Of_Ports");
                            portsIssue = true;
                        }
                        else
                            failureMessage = Tracker.res.getString("Failed_To_Reboot_Tracker_Communications_Failed");
                    }
                }
                else {
                    // After a sent reboot, wait 30 s, then try up to 15 times 10 s apart: about
                    // 180 s worst case. The message reports the last failure only.
                    try {
                        Thread.sleep(30000);
                    }
                    catch (InterruptedException e) {
                    }
                    int count = 0;
                    while (!success && count < 15) {
                        try {
                            connectFtp(ipAddressToUse, username, password);
                            success = true;
                        }
                        catch (Exception e) {
                            if (e instanceof FtpOutOfPortsException) {
                                failureMessage = Tracker.res.getString("Failed_To_Connect_After_Reboot_Out_Of_Ports");
                                portsIssue = true;
                            }
                            else
                                failureMessage = Tracker.res.getString("Failed_To_Connect_After_Reboot");
                            try {
                                Thread.sleep(10000);
                            }
                            catch (InterruptedException ex) {
                            }
                        }
                        count++;
                    }
                }
                // Any failure throws here, so initSixDof and registerTrackerEvents below run only
                // after a confirmed reconnect.
                if (!rebootSucc || !success) {
                    if (portsIssue)
                        throw new CustomPortsException(failureMessage);
                    else
                        throw new TrackerException(failureMessage);
                }
            }

        }
        finally {
            // Cleared in finally so an exception never leaves a command marked in progress.
            synchronized (this) {
                cmdInProgress = false;
            }
        }

        initSixDof();
        registerTrackerEvents();
    }

	/*
	** Points the tracker at the given angles with a force gesture and checks that
	** the target is locked on and, when limits are given, within those limits.
	** Throws: TrackerException
	*/
    private void comboSearchInternal_New( double azimuthAngle, double zenithAngle, double initialSearchRadius,
                                                            double azimuthAngleLimit, double zenithAngleLimit, 
                                                            boolean spiralEnabled, boolean useForceGesture, 
                                                            double azimuthAngleTarget, double zenithAngleTarget) 
    	throws TrackerException
    {
    	// Force gesture needs a recent enough firmware
    	if( !checkFirmwareValidForForceGesture())
    	{
    		throw new TrackerException(Tracker.res.getString("Upgrade_Firmware_Combo_Search"));
    	}
    	// This captures the encoder position before the gesture moves the tracker. It is the
    	// reference for the limit check and the target of the move-back when both requested angles
    	// are negative.
    	Object[] readValues = readOneTimeData( new DataTag[]{ new DataTagDouble( "position_device.azimuth_encoder.reading.value"),
																			  							 new DataTagDouble( "position_device.zenith_encoder.reading.value")});
		double[] curEncoderPos = new double[2];
		curEncoderPos[0] = (Double)readValues[0];
		curEncoderPos[1] = (Double)readValues[1];

		// A true useForceGesture selects "force_gesture"; false selects "force_gesture2". The
		// trailing space separates the verb from the angles.
		String forceGestureCommand = useForceGesture ? "force_gesture " : "force_gesture2 ";
		String azimuthAngleString = Double.toString(azimuthAngle);
		String zenithAngleString = Double.toString(zenithAngle);
		String searchRadiusString = null;
		String azimuthAngleLimitString = null;
		String zenithAngleLimitString = null;
		String azimuthAngleTargetString = null;
		String zenithAngleTargetString = null;
		
		// The command is "<gesture> <az> <zen>" plus options in a fixed order. Example: angles 1.5
		// and 1.2, radius 0.05, no limits, spiral off, firmware below 2.6 gives "force_gesture 1.5
		// 1.2 --distance 0.05 --no_spiral --use_tracking_center".
		String commandString = forceGestureCommand + azimuthAngleString + " " + zenithAngleString;
		// A radius of zero or less leaves out --distance. The follow-up spiral search then uses
		// 15.0 instead.
		if( initialSearchRadius > 0)
		{
			searchRadiusString = Double.toString(initialSearchRadius);
			commandString += ( " --distance " + searchRadiusString);
		}
		if( checkFirmwareValidForAzimuthZenithLimitInForceGesture())
		{
			if( azimuthAngleLimit > 0 && zenithAngleLimit > 0)
			{
				azimuthAngleLimitString = Double.toString(azimuthAngleLimit);
				commandString += ( " --azimuth_limit " + azimuthAngleLimitString);
				zenithAngleLimitString = Double.toString(zenithAngleLimit);
				commandString += ( " --zenith_limit " + zenithAngleLimitString);
			}
		}
		// The target options are sent whenever the firmware allows, even when both target values
		// are zero.
		if( checkFirmwareValidForAzimuthZenithTargetInForceGesture())
		{
			azimuthAngleTargetString = Double.toString(azimuthAngleTarget);
			commandString += ( " --azimuth_target " + azimuthAngleTargetString);
			zenithAngleTargetString = Double.toString(zenithAngleTarget);
			commandString += ( " --zenith_target " + zenithAngleTargetString);
		}
		// --no_spiral must come before --use_tracking_center, which is always appended last.
		String finalCommand = ( !spiralEnabled ? commandString + " --no_spiral" : commandString );
		finalCommand = finalCommand + " --use_tracking_center";
		trackerCommand( finalCommand, 75000);

		// With spiral enabled, run a search if the ADM is not locked on
		if( spiralEnabled)
		{
			DataTag[] tags = new DataTag[1];
			tags[0] = new DataTagUnsigned32( "position_device.adm.state");
			long admState = (Long)readOneTimeData( tags)[0];
			if ( admState != 10)
			{
				if( initialSearchRadius > 0)
				{
					try
					{
						// Search failures are swallowed. Only the ADM state and target checks
						// below decide whether the call succeeds.
						search( 0.025, initialSearchRadius, 5000);
					}
					catch (Exception e)
					{
						// Search failures are ignored; the checks below decide
					}
				}
				else 
				{
					try
					{
						search( 0.025, 15.0, 5000);
					}
					catch (Exception e)
					{
						// Search failures are ignored; the checks below decide
					}
				}
			}
		}

		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagUnsigned32( "position_device.adm.state");
		long admState = (Long)readOneTimeData( tags)[0];
		// A missing target fails at once. A present target whose ADM state is not 10 gets one more
		// reading after 500 ms before failing.
		if ( !targetPresent() || admState != 10)
		{
			// No target at all: fail; target present but ADM not locked: wait and check again
			if ( !targetPresent())
			{	
				throw new TrackerException( Tracker.res.getString("Cameras_Failed_To_Find_Target"));
			}
			// Catch throws due to the thread.sleep, but neglect them
			try
			{
				// Catching the interrupt here leaves the thread's interrupted status cleared, so
				// callers do not see it.
				Thread.sleep( 500);
			} 
			catch ( InterruptedException e)
			{
			}
			tags[0] = new DataTagUnsigned32( "position_device.adm.state");
			admState = (Long)readOneTimeData( tags)[0];
			if ( !targetPresent() || admState != 10)
			{
				throw new TrackerException( Tracker.res.getString("Cameras_Failed_To_Find_Target"));
			}
		}

		// Check azimuthangle and zenithangle after alignment to make sure target is in position
		if( azimuthAngleLimit > 0 && zenithAngleLimit > 0)
		{
			double finalAzimuthAngle;
			double finalZenithAngle;
			
			// When both requested angles are negative, the reference stays the encoder position
			// read before the move. The check then measures how far the tracker moved from where
			// it started.
			if( azimuthAngle < 0 && zenithAngle < 0)
			{
				readValues = readOneTimeData( new DataTag[]{ new DataTagDouble( "position_device.azimuth_encoder.reading.value"),
			            												   			  new DataTagDouble( "position_device.zenith_encoder.reading.value")});
				finalAzimuthAngle = (Double)readValues[0];
				finalZenithAngle = (Double)readValues[1];
			}
			// If azimuthAngle and zenithAngle are set, compare against them
			else
			{
				// From here on the reference is the requested angles rather than the starting
				// encoder position. The move-back at line 205 therefore goes to the requested
				// angles.
				curEncoderPos[0] = azimuthAngle;
				curEncoderPos[1] = zenithAngle;
				
				tags[0] = new DataTagUnsigned32( "position_device.adm.state");
				admState = (Long)readOneTimeData( tags)[0];
				if( admState == 10)
				{
					readValues = readOneTimeData( new DataTag[]{ new DataTagDouble( "target.corrected.azimuth.value"),
				    															   new DataTagDouble( "target.corrected.zenith.value")});
				}
				else
				{
					// ADM not locked on: use the current encoder position
					readValues = readOneTimeData( new DataTag[]{ new DataTagDouble( "position_device.azimuth_encoder.reading.value"),
			            												   			  new DataTagDouble( "position_device.zenith_encoder.reading.value")});
				}
				finalAzimuthAngle = (Double)readValues[0];
				finalZenithAngle = (Double)readValues[1];
			}
			// IEEEremainder wraps each angle into [-π, π]. The difference is wrapped again, so
			// crossing the 0/2π seam still gives a small delta. Example: a final angle of 6.2
			// wraps to about -0.083, and a reference of 0.1 gives |−0.183| = 0.183 rad rather than
			// 6.1.
			finalAzimuthAngle = Math.IEEEremainder( finalAzimuthAngle, 2.0 * Math.PI);
			finalZenithAngle = Math.IEEEremainder( finalZenithAngle, 2.0 * Math.PI);
			double refAzimuth = Math.IEEEremainder( curEncoderPos[0], 2.0 * Math.PI);
			double refZenith = Math.IEEEremainder( curEncoderPos[1], 2.0 * Math.PI);

			double isoAzDelta = Math.IEEEremainder( finalAzimuthAngle - refAzimuth, 2.0 * Math.PI);
			isoAzDelta = Math.abs( isoAzDelta);
			double isoZenDelta = Math.IEEEremainder( finalZenithAngle - refZenith, 2.0 * Math.PI);
			isoZenDelta = Math.abs( isoZenDelta);

			// Out of limits: check again against the current encoder position
			if( ( isoAzDelta > azimuthAngleLimit
					|| isoZenDelta > zenithAngleLimit))
			{
				readValues = readOneTimeData( new DataTag[]{ new DataTagDouble( "position_device.azimuth_encoder.reading.value"),
			            												   			  new DataTagDouble( "position_device.zenith_encoder.reading.value")});
				finalAzimuthAngle = (Double)readValues[0];
				finalZenithAngle = (Double)readValues[1];
				
				finalAzimuthAngle = Math.IEEEremainder( finalAzimuthAngle, 2.0 * Math.PI);
				finalZenithAngle = Math.IEEEremainder( finalZenithAngle, 2.0 * Math.PI);
	
				isoAzDelta = Math.IEEEremainder( finalAzimuthAngle - refAzimuth, 2.0 * Math.PI);
				isoAzDelta = Math.abs( isoAzDelta);
				isoZenDelta = Math.IEEEremainder( finalZenithAngle - refZenith, 2.0 * Math.PI);
				isoZenDelta = Math.abs( isoZenDelta);
	
				if( isoAzDelta > azimuthAngleLimit
						|| isoZenDelta > zenithAngleLimit)
				{
					// Move back to the reference position before failing
					if( azimuthAngle < 0 && zenithAngle < 0)
					{
						// moveaxis is used when the reference is the raw starting encoder
						// position; move() is used for requested angles. Either way, the exception
						// follows the move.
						trackerCommand( "moveaxis " + curEncoderPos[0] + " " + curEncoderPos[1] + " a", 15000);
					}
					else
					{
						move( curEncoderPos[0], curEncoderPos[1], initialSearchRadius, false);
					}
					throw new TrackerException( Tracker.res.getString("Cameras_Failed_To_Find_Target_OOT"));
				}
			}
		}
    }

    /**
     * Check whether firmware is valid for force gesture (1.1.24 or later)
     * 
     * @return true if the firmware supports force gesture, false otherwise
     * @throws TrackerException
     *             when an error occurs
     */
    private boolean checkFirmwareValidForForceGesture() throws TrackerException {

    	// Check firmware version
    	int[] versionNumber = getFirmwareVersionNumber();
		// The version is compared as major, minor, patch, and 1.1.24 or later passes. Examples:
		// 1.0.99 and 1.1.23 fail, while 1.2.0 and 2.0.0 pass.
		if( versionNumber[ 0] < 1)
    	{
    		return false;
    	}
    	else if( versionNumber[ 0] == 1 && versionNumber[ 1] < 1)
    	{
    		return false;
    	}
    	else if( versionNumber[ 0] == 1 && versionNumber[ 1] == 1 && versionNumber[ 2] < 24)
    	{
    		return false;
    	}
    	return true;
	}

	private boolean checkFirmwareValidForFollowMe( ) throws TrackerException
	{
		// Check firmware version
		int[] versionNumber = getFirmwareVersionNumber();
		// Follow Me needs 1.2 or later, and any major version of 2 or above passes without looking
		// at the minor.
		if( versionNumber[ 0] < 1)
		{
			return false;
		}
		else if( versionNumber[ 0] == 1 && versionNumber[ 1] < 2)
		{
			return false;
		}
		return true;
	}

	//Saves the MCUVersion number and finds firmware version
	private int[] getFirmwareVersionNumber() throws TrackerException
	{
		// Every firmware check reads the MCU number from the tracker again and overwrites
		// MCUVersionNumber. A single combo search performs up to three such reads. The indexing
		// into the result needs convertToVersionNumber to return at least three entries.
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagUnsigned32( "system.version.mcu_firmware.num.value");
		MCUVersionNumber = (Long)readOneTimeData( tags)[0];
		return convertToVersionNumber(MCUVersionNumber);			
	}
	
	/*
	** Postcondition: returns boolean whether Follow Me is possible on the tracker based
	**		its MCU firmware version
	** Throws TrackerException
	*/
	@Override
	public boolean isFollowMeCapable() throws TrackerException
	{
		return checkFirmwareValidForFollowMe();
	}
	/*
	 ** Returns whether Follow Me is switched on; false if the firmware does not support it
	 * @throws TrackerException 
	 */
	@Override
	public boolean isFollowMeOn() throws TrackerException
	{
		if (! checkFirmwareValidForFollowMe())
		{
			return false;
		}
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagUnsigned32( "target_camera.use_smartlock_on_beam_break");
		// Only the value 1 counts as on; any other value reads as off.
		boolean followMeState = ((Long)readOneTimeData(tags)[0]).intValue() == 1;
		return followMeState;
	}
	/*
	** Switches Follow Me on or off and saves the configuration
	** Throws TrackerException
	*/
	@Override
	public void changeFollowMeState(boolean isFollowMeOn) throws TrackerException
	{
		if( ! checkFirmwareValidForFollowMe())
		{
			throw new TrackerException(Tracker.res.getString("Upgrade_Firmware_Follow_Me"));
		}
		
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagUnsigned32( "target_camera.use_smartlock_on_beam_break");
		if(isFollowMeOn)
		{
			// The value is written first and savecfg runs after it, so the change persists only
			// once both steps succeed.
			writeOneTimeData(tags, new Object[]{new Long(1)});
		}
		else
		{
			writeOneTimeData(tags, new Object[]{new Long(0)});
		}
		
		trackerCommand("savecfg",15000);
		
	}
	/*
	** Postcondition: returns the value of the current Follow Me search radius
	** Throws TrackerException
	*/
	@Override
	public double getFollowMeSearchRadius() throws TrackerException
	{
		if(! checkFirmwareValidForFollowMe())
		{
			throw new TrackerException(Tracker.res.getString("Upgrade_Firmware_Follow_Me"));
		}
		
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagDouble( "target_camera.smartlock_search_radius_from_center_distance");
		double radius = (Double)readOneTimeData(tags)[0];
		
		return radius;
	}
	/*
	** Sets the Follow Me search radius (0 to 20) and saves the configuration
	** Throws TrackerException
	*/
	@Override
	public void changeFollowMeSearchRadius(double searchRadius) throws TrackerException
	{
		if( ! checkFirmwareValidForFollowMe())
		{
			throw new TrackerException(Tracker.res.getString("Upgrade_Firmware_Follow_Me"));
		}
		// The range 0 to 20 is inclusive. NaN fails both comparisons and is rejected too.
		if (!(searchRadius >= 0 && searchRadius <= 20))
			throw new TrackerException(Tracker.res.getString("Search_Radius_Out_Of_Range_Follow_Me"));
			
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagDouble( "target_camera.smartlock_search_radius_from_center_distance");
		writeOneTimeData(tags, new Object[]{new Double(searchRadius)});
		
		trackerCommand("savecfg",15000);
	}
	/*
	** Azimuth/zenith target options of force gesture need firmware 2.6 or later
	** Throws: TrackerException
	*/
	private boolean checkFirmwareValidForAzimuthZenithTargetInForceGesture() throws TrackerException {
    	int[] versionNumber = getFirmwareVersionNumber();
		// Azimuth/zenith targets need 2.6 or later. Examples: 2.5.x fails, while 2.6.0 and 3.0.0
		// pass.
		if( versionNumber[ 0] < 2)
    	{
    		return false;
    	}
    	else if( versionNumber[ 0] == 2 && versionNumber[ 1] < 6)
    	{
    		return false;
    	}
    	return true;
	}

    private boolean checkFirmwareValidForAzimuthZenithLimitInForceGesture() throws TrackerException {
    	int[] versionNumber = getFirmwareVersionNumber();
		// Azimuth/zenith limits need 1.2 or later. This is the same threshold as Follow Me and the
		// automation-mode check.
		if( versionNumber[ 0] < 1)
    	{
    		return false;
    	}
    	else if( versionNumber[ 0] == 1 && versionNumber[ 1] < 2)
    	{
    		return false;
    	}
    	return true;
	}

    private boolean checkFirmwareValidForAutomationModeAllTargetTypes() throws TrackerException
    {	
    	int[] versionNumber = getFirmwareVersionNumber();
		if( versionNumber[ 0] < 1)
    	{
    		return false;
    	}
    	else if( versionNumber[ 0] == 1 && versionNumber[ 1] < 2)
    	{
    		return false;
    	}
    	return true;	
    }

	@Override
	public boolean sixDofCapable() throws TrackerException {
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagUnsigned32( "system.serial_type.value");
		Long result = (Long)readOneTimeData(tags)[0];
		int serial_type = result.intValue();
		// Only bit 0x20 of the serial type matters. For example, 0x23 gives true and 0x13 gives
		// false. This method does not set sixDofCapableTrk.
		boolean type6Dof = (serial_type & 0x20) != 0;
		return type6Dof;
	}
	
	private void createMeasurePointTags()
	{
		// The array holds value/status pairs by position, six entries or thirteen with 6DoF.
		// sixDofCapableTrk must be set before this runs, and readers of the results depend on this
		// order.
		pointMeasurementTags = new DataTag[6];
		if( sixDofCapableTrk)
		{
			pointMeasurementTags = new DataTag[13];
		}
		
		pointMeasurementTags[ 0] = new DataTagDouble( "target.corrected.azimuth.value");
		pointMeasurementTags[ 1] = new DataTagUnsigned16( "target.corrected.azimuth.status");
		pointMeasurementTags[ 2] = new DataTagDouble( "target.corrected.zenith.value");
		pointMeasurementTags[ 3] = new DataTagUnsigned16( "target.corrected.zenith.status");
		pointMeasurementTags[ 4] = new DataTagDouble( "target.corrected.distance.value");
		pointMeasurementTags[ 5] = new DataTagUnsigned16( "target.corrected.distance.status");
		if( sixDofCapableTrk)
		{
			pointMeasurementTags[ 6] = new DataTagUnsigned32( "target.type");
			pointMeasurementTags[ 7] = new DataTagDouble( "target.sixdof.a.value");
			pointMeasurementTags[ 8] = new DataTagUnsigned16( "target.sixdof.a.status");
			pointMeasurementTags[ 9] = new DataTagDouble( "target.sixdof.b.value");
			pointMeasurementTags[ 10] = new DataTagUnsigned16( "target.sixdof.b.status");
			pointMeasurementTags[ 11] = new DataTagDouble( "target.sixdof.c.value");
			pointMeasurementTags[ 12] = new DataTagUnsigned16( "target.sixdof.c.status");
		}
	} 
	
	                    /*************************************************************
	                    *               Probe API - methods in class                 * 
	                    **************************************************************/
    
	/**
     * Returns an array of available probes for the connected probe type.
     *
     * @return an array of available probes.
	 * @throws TrackerException 
     */
	@Override
     	public Probe[] availableProbes() throws TrackerException 
     	{
		int probeType = getProbeTypeConnected();			
		// Stale probe data is reset before the manager is asked, so the returned list reflects the
		// tracker's current calibration state.
		resetAllProbes(probeType);
		return probeManager.availableProbes( "", probeType);
   	}
	
	/**
	 * Adds a probe to the list of available probes.
	 * @param probe the probe to be added.
	 * @throws TrackerException 
	 */
	@Override
     	public void addProbe(Probe probe) throws TrackerException 
     	{	
		int probeType = getProbeTypeConnected();	
		// Probe type 2 cannot add probes. The new probe's adapter name must also equal the
		// connected adapter's serial-derived name.
		if (probeType == 2)
		{	
			throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported_For_6Probe_2_0"));
		}
		resetAllProbes(probeType);
		String currentAdapterName = probe.getAdapterName();
		checkIfAdapterExists(currentAdapterName);
		probeManager.addProbe( probe, currentAdapterName, probeType);
    	}
		
	/**
	 * Remove a probe from the list of available probes.
	 *
	 * @param probe a probe which represents the probe to be removed.
	 * @throws TrackerException 
	 */ 
	@Override
     	public void removeProbe(Probe probe) throws TrackerException 
     	{              
		int probeType = getProbeTypeConnected();	
		resetAllProbes(probeType);
		probeManager.removeProbe( probe, probeType);
    	}

    /**
     * Modify a probe in the list of available probes. If the probe is the active one
     * and the probe adapter is connected, a probe change event is raised.
     *
     * @param probe the modified probe. 
     * @throws TrackerException 
     */
	@Override
     	public void modifyProbe(Probe probe) throws TrackerException 
    	{
		int probeType = getProbeTypeConnected();	
		resetAllProbes(probeType);
		probeManager.modifyProbe( probe, probeType);
		// Only probe type 1 raises a change event, and only when the modified probe is active and
		// an adapter is connected.
		if (probeType == 1)
		{
			// Active probe modified while the probe adapter is connected
			if (probe.active() && probeAdapterConnected())
			{	
				changeProbe = probe;
				generateProbeChangeEvent(1);
			}
		}
	}

     /**
     * Change the active probe.
     *
     * @param probe  probe to be mounted.
	* @param useCompensation   should compensation data for this probe should be used.
     * @throws TrackerException 
     */
	@Override
     	public void changeProbe(Probe probe, boolean useCompensation) throws TrackerException 
     	{
		int probeType = getProbeTypeConnected();
		if(probeType == 2)
		{
			throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported_For_6Probe_2_0"));
		}
		resetAllProbes(probeType);
		probe.getName();
		probe.getAdapterName();
		String currentProbeAdapter = probeAdapter();
		probeManager.changeProbe( probe, useCompensation, currentProbeAdapter, probeType);
		// Send probe tip calibration data to cypher with/without compensation data
		DataTag[] tags = new DataTag[3];
		tags[ 0] = new DataTagDouble( "sixdof.calibration.tip_vector.x.value");
		tags[ 1] = new DataTagDouble( "sixdof.calibration.tip_vector.y.value");
		tags[ 2] = new DataTagDouble( "sixdof.calibration.tip_vector.z.value");
		// getCalibrationValues must return at least four entries here: three tip components and a
		// timestamp.
		double[] values = probeManager.getCalibrationValues( probe);
		// The tip vector is written in both branches. The timestamp is written only when
		// compensation is requested and the probe is compensated.
		if( useCompensation && probe.compensated())
		{
			writeOneTimeData(tags, new Object[]{ values[0], values[1], values[2]});
			DataTag[] timeStampTag = new DataTag[1];
			timeStampTag[ 0] = new DataTagUnsigned32( "sixdof.calibration.tip_vector.timestamp.value");
			// The timestamp double is truncated toward zero when converted to long, so 12.9
			// becomes 12.
			writeOneTimeData(timeStampTag, new Object[]{(new Double(values[3])).longValue()});
		}
		else
		{
			writeOneTimeData(tags, new Object[]{ values[0], values[1], values[2]});
		}
		changeProbe = probe;
		generateProbeChangeEvent(1);
    	}
     
	/**
	 * Return the active probe.
	 *
	 * @return the active probe for the current probe adapter.
	 * @throws TrackerException 
	 */
	@Override
     	public Probe probe() throws TrackerException 
     	{
		int probeType = getProbeTypeConnected();
		// probeAdapter throws if the tracker is not 6DoF-capable or no adapter is connected. Those
		// failures happen before any probe reset.
		String currentProbeAdapter = probeAdapter();
		resetAllProbes(probeType);
		return probeManager.getActiveProbe( currentProbeAdapter, probeType);
    	}
	
    /**
     * Return an array of probe adapter names.
     * @throws TrackerException 
     */
    private String[] availableProbeAdapters() throws TrackerException 
    {
		checkIfSixDofCapable();
		checkIfProbeAdapterConnected();
		// The list always has exactly one entry, the connected adapter, so checkIfAdapterExists
		// matches only that adapter.
		String[] adapters = new String[1];
		DataTag[] tags = new DataTag[1];
		tags[ 0] = new DataTagUnsigned32( "sixdof.probe_adapter.serial_number.1.value");
		String probeAdapterSerialNumber = ((Long)readOneTimeData(tags)[0]).toString();
		probeAdapterSerialNumber = getProbeSerialNum(probeAdapterSerialNumber);
		adapters[0] = probeAdapterSerialNumber;			
		return adapters;
    }
	
	/**
	 * @return the name of the connected probe adapter, built from its serial number
	 */
	@Override
	public String probeAdapter() throws TrackerException
	{	
		checkIfSixDofCapable();
		checkIfProbeAdapterConnected();
		String probeAdapterName = null;
		DataTag[] tags = new DataTag[1];
		tags[ 0] = new DataTagUnsigned32( "sixdof.probe_adapter.serial_number.1.value");
		String probeAdapterSerialNumber = ((Long)readOneTimeData(tags)[0]).toString();
		probeAdapterName = getProbeSerialNum(probeAdapterSerialNumber);
		return probeAdapterName;
	}
	
	/**
	 * @return true if an adapter is connected, false otherwise
	 */
	@Override
	public boolean probeAdapterConnected() throws TrackerException
	{	
		boolean status = false;
		if( sixDofCapableTrk == true)
		{
			DataTag[] tags = new DataTag[1];
			tags[ 0] = new DataTagUnsigned32( "sixdof.probe_adapter.active");
			long trkType = ((Long) readOneTimeData( tags)[0]).longValue();
			// Any non-zero value counts as connected.
			status =  ( trkType != 0);
		}
		return status;
	}
	
	private void checkIfSixDofCapable() throws TrackerException
	{
		if( sixDofCapableTrk == false)
		{
			throw new TrackerException(Tracker.res.getString("Not_Six_Dof_Capable"));
		}
	}
	
	private void checkIfAdapterExists(String currentAdapterName) throws TrackerException
	{
		boolean isAdapterValid = false;
		String[] availableAdapters = availableProbeAdapters();
		for(int i=0; i<availableAdapters.length; i++)
		{
			if(availableAdapters[i].equals(currentAdapterName))
			{
				isAdapterValid = true;
				break;
			}
		}
		if(isAdapterValid == false)
		{
			throw new TrackerException(Tracker.res.getString("Probe_Adapter_Not_Supported"));
		}
	}
	
	private void checkIfProbeAdapterConnected() throws TrackerException
	{
		if(probeAdapterConnected() == false )
		{
			throw new TrackerException(Tracker.res.getString("Probe_Adapter_Not_Connected"));
		}
	}
	
	
	private void resetAllProbes(int trkType) throws TrackerException 
	{
		// Probe types other than 1 return without touching the tracker.
		if( trkType != 1)	//This function call is valid only for 6Probe 1.0
			return;		
		if( checkIfNeedToResetProbes ())
		{
			probeManager.resetAllProbes();
		}
	}
	
	private boolean checkIfNeedToResetProbes() throws TrackerException 
	{
		Object values[] = readOneTimeData( new DataTag[]
				{
				new DataTagUnsigned16( "sixdof.calibration.tip_vector.x.status"),
				new DataTagUnsigned16( "sixdof.calibration.tip_vector.y.status"),
				new DataTagUnsigned16( "sixdof.calibration.tip_vector.z.status"),
				new DataTagUnsigned16( "sixdof.calibration.tip_vector.timestamp.status")
				});
		// These status tags are read back as Integer values.
		int x = ((Integer)values[ 0]).intValue();
		int y = ((Integer)values[ 1]).intValue();
		int z = ((Integer)values[ 2]).intValue();
		int timeStamp = ((Integer)values[ 3]).intValue();
		
		// A reset happens only when all four status values have bit 0x20 set. If any one lacks it,
		// nothing is reset.
		if( ( x & 0x20) != 0 && ( y & 0x20) != 0 && ( z & 0x20) != 0 && ( timeStamp & 0x20) != 0)
		{
			return true;
		}
		return false;		
	}
	
	private Object[] getSmartProbeInfo() throws TrackerException
	{
		return null;
	}

	/**
	 * The array must hold 13 entries in this order and of these types. Entries 8, 9, 11 and 12 are
	 * Integer and the others after the names are Double; a mismatch throws ClassCastException.
	 */
	private Probe createProbe(Object[] tags)
	{		
		//name
		String tempName = (String)tags[ 0];
		String name = tempName;
		
		//adapter
		String adapterName = (String)tags[ 1];
		
		double nominalA = ((Double)tags[ 2]).doubleValue();
		double nominalB = ((Double)tags[ 3]).doubleValue();

		double nominalX = ((Double)tags[ 4]).doubleValue();
		double nominalY = ((Double)tags[ 5]).doubleValue();
		double nominalZ = ((Double)tags[ 6]).doubleValue();
		
		double activeLength = ((Double)tags[ 7]).doubleValue();	
		
		int A = ((Integer)tags[ 8]).intValue();
		int B = ((Integer)tags[ 9]).intValue();		
		double contactForce = ((Double)tags[ 10]).doubleValue();
		
		int breakawayX = ((Integer)tags[ 11]).intValue();
		int breakawayY = ((Integer)tags[ 12]).intValue();
		
		Probe probe = new Probe( name, adapterName, nominalA, nominalB,
												nominalX, nominalY, nominalZ,
												activeLength, A, B, contactForce,
												breakawayX, breakawayY);
		return probe;
	}
	
	/**
	 * Calculates Parameters for probe compensation.
	 *
	 * All six arrays must be non-empty and of the same length.
	 * @param azimuth an array of azimuth samples.
	 * @param zenith an array of zenith samples.
	 * @param distance an array of distance samples.
	 * @param undoceredX an array of samples from which to calculate the probe compensation
	 * parameters.
	 * @param undoceredY an array of samples from which to calculate the probe compensation
	 * parameters.
	 * @param undoceredZ an array of samples from which to calculate the probe compensation
	 * parameters.
	 * @throws TrackerException 
	 */
	@Override
	public ProbeCompensationData calcProbeCompensationParameters( double azimuth[], double zenith[], double distance[], 
																				  double undoceredX[], double undoceredY[], double undoceredZ[])
		throws TrackerException
	{		
		checkIfSixDofCapable();
		checkIfProbeAdapterConnected();
		// The empty-array check runs before the length check. An empty array therefore reports the
		// zero-length message even if the lengths also differ.
		if(azimuth.length == 0 || zenith.length == 0 || distance.length == 0
			|| undoceredX.length == 0 || undoceredY.length == 0 || undoceredZ.length == 0)
		{
			throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Length_Arrays_Zero"));
		}
			
		if(!(azimuth.length == zenith.length && azimuth.length == distance.length &&
			 azimuth.length == undoceredX.length && azimuth.length == undoceredY.length && azimuth.length == undoceredZ.length))
		{
			throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Incorrect_Length_Arrays"));
		}
		//send the sample to the tracker for compensation
		sendProbeCompensationData(azimuth, zenith, distance,
								  undoceredX, undoceredY, undoceredZ);

		// The result layout is result, status, A, B, contact force, breakaway azimuth, breakaway
		// zenith, trigger threshold. A status of 1 or 2 fails; any other status is accepted.
		Object tagValues[] = readProbeCompensationResult();
		int result = ((Integer)tagValues[ 0]).intValue();
		int param_status = ((Integer)tagValues[ 1]).intValue();
		double nominalA = ((Double)tagValues[ 2]).doubleValue();
		double nominalB = ((Double)tagValues[ 3]).doubleValue();
		
		double contact_force = ((Double)tagValues[ 4]).doubleValue();
		double breakaway_azimuth = ((Double)tagValues[ 5]).doubleValue();
		double breakaway_zenith = ((Double)tagValues[ 6]).doubleValue();
		double trigger_threshold = ((Double)tagValues[ 7]).doubleValue();
		
 		if(param_status == 1)
		{
			throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Insufficient_Data"));
		}
		else if(param_status == 2)
		{
			throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Invalid_Data"));
		}
		
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagDouble("sixdof.probe_adapter.case_temperature.value");
		double case_temp = ((Double)readOneTimeData(tags)[0]).doubleValue();
		
		// This is whole seconds since the epoch, and the integer division drops the milliseconds.
		// Example: 123456789 ms becomes 123456.0.
		double caltime = (double)(System.currentTimeMillis()/(long)1000);
	
		return new ProbeCompensationData(nominalA, nominalB, contact_force, breakaway_azimuth, 
												   breakaway_zenith, trigger_threshold, case_temp, caltime,result);
	}
		
	private void sendISOProbeCalibrationData( double[] x, double[] y, double[] z)
		 throws TrackerException
	{
		// Each sample becomes one "x,y,z" line, for example "1.0,2.0,3.0". The length of x drives
		// the loop, so y and z need at least as many entries.
		ArrayList data = new ArrayList( x.length);
		for(int i=0;i< x.length;i++)
			data.add(x[ i]+","+y[ i]+","+z[ i]);

		writeFileContents( ftpClient, "\\data\\raw_tip_samples.dat", data);
	}
    	
	/*
	** Writes the probe calibration samples to the tip sample file on the tracker.
	** Throws: TrackerException
	*/
	private void sendProbeCalibrationData( double[] a, double[] b, double[] c,
									   		 										 double[] u, double[] v, double[] w)
		 throws TrackerException
	{
		// Each line holds six comma-joined values. The length of a drives the loop, and the other
		// arrays need at least as many entries. This writes the same file path as
		// sendISOProbeCalibrationData.
		ArrayList data = new ArrayList( a.length);
		for(int i=0;i< a.length;i++)
			data.add(a[ i]+","+b[ i]+","+c[ i]+","+u[ i]+","+v[ i]+","+w[ i]);

		writeFileContents( ftpClient, "\\data\\raw_tip_samples.dat", data);
	}

    /**
     * Expects one record "errorCode,sequenceNumber,alpha" and returns the three values in that
     * order. Fewer fields make nextToken throw NoSuchElementException, which is not caught here.
     * Extra fields are ignored.
     */
    private Object[] readISOProbeCalibrationResult() throws TrackerException {
        Object ret[] = null;
        String data_string = readFileContents(ftpClient, "\\data\\iso_calibration.dat");
        if ((data_string == null) || (data_string.length() == 0)) {
            throw new TrackerException(Tracker.res.getString("Failed_To_Obtain_Calibration_Results"));
        }
        try {
            double alpha;
            int sequenceNumber;
            int errorCode;
            StringTokenizer st1;
            if (data_string != null) {
                st1 = new StringTokenizer(data_string, ",");
                errorCode = Integer.parseInt(st1.nextToken().trim());
                sequenceNumber = Integer.parseInt(st1.nextToken().trim());
                alpha = Double.parseDouble(st1.nextToken().trim());
                ret = new Object[3];
                ret[0] = errorCode;
                ret[1] = sequenceNumber;
                ret[2] = alpha;
            }
        } catch (NumberFormatException e) {
            throw new TrackerException(Tracker.res.getString("Failed_To_Obtain_Calibration_Results_Invalid_Format"));
        }
        return ret;
    }

    /**
     * Expects "errorCode,sequenceNumber,alpha,beta,epsilon" and returns them in that order. Only a
     * NumberFormatException is turned into a TrackerException.
     */
    private Object[] readProbeCalibrationResult() throws TrackerException {
        Object ret[] = null;
        String data_string = readFileContents(ftpClient, "\\data\\tip_calibration.dat");
        if ((data_string == null) || (data_string.length() == 0)) {
            throw new TrackerException(Tracker.res.getString("Failed_To_Obtain_Calibration_Results"));
        }
        try {
            double alpha, beta, epsilon;
            int sequenceNumber;
            int errorCode;
            StringTokenizer st1;
            if (data_string != null) {
                st1 = new StringTokenizer(data_string, ",");
                errorCode = Integer.parseInt(st1.nextToken().trim());
                sequenceNumber = Integer.parseInt(st1.nextToken().trim());
                alpha = Double.parseDouble(st1.nextToken().trim());
                beta = Double.parseDouble(st1.nextToken().trim());
                epsilon = Double.parseDouble(st1.nextToken().trim());
                ret = new Object[5];
                ret[0] = errorCode;
                ret[1] = sequenceNumber;
                ret[2] = alpha;
                ret[3] = beta;
                ret[4] = epsilon;
            }
        } catch (NumberFormatException e) {
            throw new TrackerException(Tracker.res.getString("Failed_To_Obtain_Calibration_Results_Invalid_Format"));
        }
        return ret;
    }
	
    @Override
    public ProbeCalibrationData calibrateProbeTip(double[] qx, double[] qy, double[] qz, double[] tx, double[] ty, double[] tz)
	throws TrackerException	{
        // The capability and adapter checks come first, so their errors win over bad input. The
        // arrays are validated before anything is sent, so rejected input never reaches the
        // device. A null array throws NullPointerException.
        checkIfSixDofCapable();
        checkIfProbeAdapterConnected();
        if ((qx.length == 0) || (qy.length == 0) || (qz.length == 0) || (tx.length == 0) || (ty.length == 0) || (tz.length == 0)) {
            throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Length_Arrays_Zero"));
        }
        if ((qx.length != qy.length) || (qx.length != qz.length) || (qx.length != tx.length) || (qx.length != ty.length) || (qx.length != tz.length)) {
            throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Incorrect_Length_Arrays"));
        }

        sendProbeCalibrationData(qx, qy, qz, tx, ty, tz);
        Object[] result = readProbeCalibrationResult();
        int sequenceNumber = ((Integer) result[0]).intValue();
        int errorCode = ((Integer) result[1]).intValue();
        double alpha = ((Double) result[2]).doubleValue();
        double beta = ((Double) result[3]).doubleValue();
        double epsilon = ((Double) result[4]).doubleValue();
        // Error code 1 means too few samples and 2 means invalid samples. Any other value is
        // accepted as a result.
        if (errorCode == 1) {
            throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Insufficient_Data"));
        }
        else if (errorCode == 2) {
            throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Invalid_Data"));
        }
        // The case temperature is read after calibration succeeds and is stored with the result.
        double temperature = ((Double) readOneTimeData(new DataTag[] {new DataTagDouble("sixdof.probe_adapter.case_temperature.value")})[0]).doubleValue();
        // Division of two longs truncates to whole seconds before widening to double, so 1234567
        // ms gives 1234.0.
        double timestamp = System.currentTimeMillis()/1000;
        return new ProbeCalibrationData(alpha, beta, epsilon, temperature, timestamp, sequenceNumber);		
    }

    @Override
    public ProbeCalibrationData calibrateISOProbeTip(double[] cmdpx, double[] cmdpy, double[] cmdpz) throws TrackerException {
        checkIfSixDofCapable();
        checkIfProbeAdapterConnected();
        if ((cmdpx.length == 0) || (cmdpy.length == 0) || (cmdpz.length == 0)) {
            throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Length_Arrays_Zero"));
        }
        if ((cmdpx.length != cmdpy.length) || (cmdpx.length != cmdpz.length)) {
            throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Incorrect_Length_Arrays"));
        }

        sendISOProbeCalibrationData(cmdpx, cmdpy, cmdpz);
        Object[] result = readISOProbeCalibrationResult();
        int sequenceNumber = ((Integer) result[0]).intValue();
        int errorCode = ((Integer) result[1]).intValue();
        double alpha = ((Double) result[2]).doubleValue();
        if (errorCode == 1) {
            throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Insufficient_Data"));
        }
        else if (errorCode == 2) {
            throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Invalid_Data"));
        }
        double temperature = ((Double) readOneTimeData(new DataTag[] {new DataTagDouble("sixdof.probe_adapter.case_temperature.value")})[0]).doubleValue();
        double timestamp = System.currentTimeMillis()/1000;
        // The ISO result carries only alpha, so -1.0 fills beta and epsilon.
        return new ProbeCalibrationData(alpha, -1.0, -1.0, temperature, timestamp, sequenceNumber); 
    }
	
    @Override
    public void updateProbeCompensationParameters(Probe theProbe, double alpha, double beta, double epsilon) throws TrackerException {
        int probeType = getProbeTypeConnected();
        double temperature = ((Double) readOneTimeData(new DataTag[] {new DataTagDouble("sixdof.probe_adapter.case_temperature.value")})[0]).doubleValue();
        // This overload has no psi, so -1.0 is passed in its place.
        probeManager.updateProbeCompensation(theProbe, alpha, beta, epsilon, -1.0, temperature, probeType);
    }

    @Override
    public void updateProbeCompensationParameters(Probe theProbe, double alpha, double beta, double epsilon, double psi) throws TrackerException {
        int probeType = getProbeTypeConnected();
        double temperature = ((Double) readOneTimeData(new DataTag[] {new DataTagDouble("sixdof.probe_adapter.case_temperature.value")})[0]).doubleValue();
        probeManager.updateProbeCompensation(theProbe, alpha, beta, epsilon, psi, temperature, probeType);
    }
	
    @Override
    public void updateProbeCompensationParameters(Probe theProbe, ProbeCompensationData data) throws TrackerException {
        int probeType = getProbeTypeConnected();
        probeManager.updateProbeCompensation(theProbe, data, probeType);
    }
	
    /**
     * Streams the samples line by line with the same three-attempt scheme as writeFileContents,
     * giving the end of the transfer 10000 rather than 120000.
     */
    private void sendProbeCompensationData_Old(double[] qx, double[] qy, double[] qz, double[] tx, double[] ty, double[] tz) throws TrackerException {
        TrackerException lastexc = null;
        int retries;

        for (retries = 0; retries < 3; retries++) {
            lastexc = null;
            try {
                int status = sendFTPStart(ftpClient, "\\data\\raw_tip_samples.dat");
                if (status != Ftp.OPENING_DATA_CONNECTION) {
                    throw exceptionFromResponse(ftpClient, status);
                }

                try {
                    try {
                        for (int numberOfSamples = 0; numberOfSamples < qx.length; ++numberOfSamples) {
                            String s = qx[numberOfSamples] + "," + qy[numberOfSamples] + "," + qz[numberOfSamples] + "," + tx[numberOfSamples] + "," + ty[numberOfSamples] + "," + tz[numberOfSamples];
                            ftpClient.sendLine(s);
                        }
                    } catch (FtpException fe) {
                        lastexc = convertFtpExc(fe);
                    }
                } finally {
                    try {
                        status = ftpClient.sendEnd(10000);
                        if ((status != Ftp.DATA_PORT_CLOSED) && (lastexc == null)) {
                            lastexc = exceptionFromResponse(ftpClient, status);
                        }
                    } catch (FtpException fe) {
                        if (lastexc == null) {
                            lastexc = convertFtpExc(fe);
                        }
                    }
                }
            } catch (FtpException fe) {
                throw convertFtpExc(fe);
            }
            if (lastexc != null) {
                continue;
            }
            break;
        }
        if ((retries == 3) && (lastexc != null)) {
            throw lastexc;
        }
    }

    /**
     * Parses every received line. Later valid lines overwrite earlier ones, lines that fail to
     * parse are skipped, and the result stays null if no line parses. The array order is alpha,
     * beta, epsilon, errorCode, sequenceNumber.
     */
    private Object[] readProbeCompensationResult_old() throws TrackerException {
        TrackerException lastexc = null;
        Object ret[] = null;
        int retries;

        for (retries = 0; retries < 3; retries++) {
            lastexc = null;
            try {
                int status = receiveFTPStart(ftpClient, "\\data\\tip_compensation.dat");
                if (Ftp.OPENING_DATA_CONNECTION != status)
                    throw exceptionFromResponse(ftpClient, status);

                try {
                    for (;;) {
                        String data_string = ftpClient.receiveLine();
                        
                        if (null == data_string)
                            break;
                        
                        double alpha, beta, epsilon;
                        int sequenceNumber;
                        int errorCode;
                        StringTokenizer st1;
                        
                        try {
                            if (data_string != null) {
                                st1 = new StringTokenizer(data_string,",");
                                errorCode = Integer.parseInt(st1.nextToken().trim());
                                sequenceNumber = Integer.parseInt(st1.nextToken().trim());
                                alpha = Double.parseDouble(st1.nextToken().trim());
                                beta = Double.parseDouble(st1.nextToken().trim());
                                epsilon = Double.parseDouble(st1.nextToken().trim());                           
                                ret = new Object[5];
                                ret[0] = alpha;
                                ret[1] = beta;
                                ret[2] = epsilon;
                                ret[3] = errorCode;
                                ret[4] = sequenceNumber;
                            }
                        }
                        catch (NumberFormatException e) {
                        }
                    }
                } catch (FtpNoResponseException fnre) {
                    // end of data
                } catch (FtpException fe) {
                    lastexc = convertFtpExc(fe);
                } finally {
                    try {
                        status = ftpClient.receiveEnd();
                        if (status != Ftp.DATA_PORT_CLOSED)
                            lastexc = exceptionFromResponse(ftpClient, status);
                    } catch (FtpException fe) {
                        if (null == lastexc)
                            lastexc = convertFtpExc(fe);
                    }
                }
            } catch (FtpException fe) {
                throw convertFtpExc(fe);
            }
            if (null != lastexc)
                continue;
            break;
        }
        
        if ((retries == 3) && (null != lastexc))
            throw lastexc;
        return ret;
    }

    /**
     * Writes one line per sample as "qx,qy,qz,tx,ty,tz", for example "1.0,2.0,3.0,0.5,0.5,0.5".
     * The loop is bounded by qx.length, so the other arrays must be at least that long.
     */
    private void sendProbeCompensationData(double[] qx, double[] qy, double[] qz, double[] tx, double[] ty, double[] tz) throws TrackerException {
        ArrayList<String> contents = new ArrayList<>(qx.length);
        for (int numberOfSamples = 0; numberOfSamples < qx.length; ++numberOfSamples) {
            contents.add(qx[numberOfSamples] + "," + qy[numberOfSamples] + "," + qz[numberOfSamples] + "," + tx[numberOfSamples] + "," + ty[numberOfSamples] + "," + tz[numberOfSamples]);
        }
        writeFileContents(ftpClient, "\\data\\raw_tip_samples.dat", contents);
    }

    /**
     * Expects eight comma-separated fields: error code, sequence number, then alpha, beta,
     * epsilon, lambda, mu and tau, returned in that order.
     */
    private Object[] readProbeCompensationResult() throws TrackerException {
        Object ret[] = null;
        String data_string = readFileContents(ftpClient, "\\data\\tip_compensation.dat");
        if ((data_string == null) || (data_string.length() == 0)) {
            throw new TrackerException("Failed to obtain calibration results");
        }
        
        try {
            double alpha, beta, epsilon, lambda, mu, tau;
            int sequenceNumber;
            int errorCode;
            StringTokenizer st1;
            if (data_string != null) {
                st1 = new StringTokenizer(data_string,",");
                errorCode = Integer.parseInt(st1.nextToken().trim());
                sequenceNumber = Integer.parseInt(st1.nextToken().trim());
                alpha = Double.parseDouble(st1.nextToken().trim());
                beta = Double.parseDouble(st1.nextToken().trim());
                epsilon = Double.parseDouble(st1.nextToken().trim());                           
                lambda = Double.parseDouble(st1.nextToken().trim());
                mu = Double.parseDouble(st1.nextToken().trim());
                tau = Double.parseDouble(st1.nextToken().trim());                           
                
                ret = new Object[8];
                ret[0] = errorCode;
                ret[1] = sequenceNumber;
                ret[2] = alpha;
                ret[3] = beta;
                ret[4] = epsilon;
                ret[5] = lambda;
                ret[6] = mu;
                ret[7] = tau;
            }
        }
        catch (NumberFormatException e) {
            throw new TrackerException("Failed to obtain calibration results in the right format");
        }
        return ret;
    }

    /**
     * Sends each element of contents as one line, with up to three attempts. Every element must be
     * a String, or the cast below throws ClassCastException.
     */
    static void writeFileContents(Ftp ftp, String fileName, ArrayList contents) throws TrackerException {
        TrackerException lastexc = null;
        int count;
        // up to three attempts
        for (count = 0; count < 3; ++count) {
            lastexc = null;
            try {
                logLine("in writeFileContents sendFTPStart : " + new java.util.Date().toString());
                int status = sendFTPStart(ftp, fileName);
                logLine("out writeFileContents sendFTPStart : " + status + ": " +  new java.util.Date().toString());
                
                // 150 is the FTP reply meaning the data connection is about to open. Any other
                // reply aborts this attempt.
                if (status != Ftp.OPENING_DATA_CONNECTION) {
                    logLine("writeFileContents sendFTPStart exceptionFromResponse: " + new java.util.Date().toString());
                    throw exceptionFromResponse(ftp, status);
                }
                try {
                    try {
                        logLine("in writeFileContents sendLine : " + new java.util.Date().toString());
                        
                        for (int numberOfLines = 0; numberOfLines < contents.size(); ++numberOfLines) {
                            String text = (String) contents.get(numberOfLines);
                            ftp.sendLine(text);
                        }
                        logLine("out writeFileContents sendLine : " + new java.util.Date().toString());                                       
                    } catch (FtpException fe) {
                        lastexc = convertFtpExc(fe);
                    }
                } finally {
                    // Always closes the transfer, even after a send failure. An error from sending
                    // takes precedence over a bad end status or a failure while closing.
                    try {
                        logLine("in writeFileContents sendEnd : " + new java.util.Date().toString());
                        status = ftp.sendEnd(MAX_TIME_OUT_FOR_FILE_TRANSFER);
                        logLine("out writeFileContents sendEnd : " + status + new java.util.Date().toString());                                       
                        // 226 is the FTP reply for a completed transfer.
                        if ((status != Ftp.DATA_PORT_CLOSED) && (lastexc == null))  {
                            logLine("writeFileContents sendEnd exceptionFromResponse: " + new java.util.Date().toString());
                            lastexc = exceptionFromResponse(ftp, status);
                        }                                               
                    } catch (FtpException fe) {
                        if (lastexc == null)
                            lastexc = convertFtpExc(fe);
                    }
                }
            } catch (FtpException fe) {
                // Failure to start the upload is thrown immediately rather than retried.
                throw convertFtpExc(fe);
            }
            if (null != lastexc)
                continue;
            else
                break;
        }
        // count reaches 3 only when every attempt failed, so lastexc then holds the error from the
        // last attempt.
        if ((count == 3) && (null != lastexc)) {
            logLine("writeFileContents throw ex max tries: " + new java.util.Date().toString());
            throw lastexc;
        }

    }

    /**
     * Reads the remote file with up to three attempts and returns all received lines joined with
     * no separator, so a file holding "0,7" and "1.5" on two lines comes back as "0,71.5". An
     * empty file returns "", which every caller here rejects as a failed read.
     */
    static String readFileContents(Ftp ftp, String fileName) throws TrackerException {
        String contents = "";
        TrackerException lastexc = null;
        int count;

        // up to three attempts
        for (count = 0; count < 3; ++count) {
            lastexc = null;
            // Cleared on each attempt so text from a failed attempt is never prepended to the next
            // one.
            contents = "";
            try {
                logLine("in readFileContents receiveFTPStart: " + new java.util.Date().toString());
                int status = receiveFTPStart(ftp, fileName);
                logLine("out readFileContents after receiveFTPStart: " + status + " " + new java.util.Date().toString());

                if (Ftp.OPENING_DATA_CONNECTION != status) {
                    logLine("readFileContents throw exceptionFromResponse receiveFTPStart: " + status + " " + new java.util.Date().toString());
                    throw exceptionFromResponse(ftp, status);
                }
                try {
                    logLine("in readFileContents receiveLine: " + status + " " + new java.util.Date().toString());
                    try {
                        for (;;) {
                            String data_string = ftp.receiveLine();
                            if (null == data_string) {
                                break;
                            }
                            
                            contents += data_string;
                        }
                    } catch (FtpNoResponseException fnre) {
                        // end of data
                    }
                    logLine("out readFileContents receiveLine: " + status + " " + new java.util.Date().toString());

                } catch (FtpException fe) {
                    lastexc = convertFtpExc(fe);
                } finally {
                    // Runs even when reading failed, so the transfer is always closed before the
                    // next attempt or the return.
                    try {
                        logLine("in readFileContents receiveEnd: " + new java.util.Date().toString());
                        status = ftp.receiveEnd();
                        logLine("out readFileContents receiveEnd: " + status + " " + new java.util.Date().toString());

                        if (Ftp.DATA_PORT_CLOSED != status) {
                             logLine("readFileContents throw exceptionFromResponse receiveEnd: " + status + " " + new java.util.Date().toString());

                             lastexc = exceptionFromResponse(ftp, status);
                        }
                    } catch (FtpException fe) {
                        if (null == lastexc)
                            lastexc = convertFtpExc(fe);
                    }
                }
            } catch (FtpException fe) {
                // An FtpException raised while opening the transfer is converted and thrown at
                // once, with no retry. Only failures during the transfer or at its end are stored
                // in lastexc and retried.
                throw convertFtpExc(fe);
            }
            if (null != lastexc)
                continue;
            else
                break;
        }
        if ((count == 3) && (null != lastexc)) {
            logLine("readFileContents throw ex max tries: " + new java.util.Date().toString());

            throw lastexc;
        }
        
        return contents;
    }
    
    @Override
    public boolean sixDofEnabled() throws TrackerException {
        // Only a value of exactly 1 counts as enabled.
        return ((Long) readOneTimeData(new DataTag[] {
            new DataTagUnsigned32("sixdof.probe_adapter.pairing.enable.value")}
            )[0]).intValue() == 1;
    }
    
    @Override
    public void changeSixDofEnableState(boolean enable) throws TrackerException {
        checkIfSixDofCapable();
        writeOneTimeData(new DataTag[] {
            new DataTagUnsigned32("sixdof.probe_adapter.pairing.enable.value") }, 
            new Object[] {new Long(enable ? 1 : 0)}
        );
        
        // savecfg runs only after the write returned, because a failed write throws first.
        trackerCommand("savecfg", 15000);
    }
    
    @Override
    public int probeBatteryChargeRemaining() throws TrackerException {
        checkIfSixDofCapable();
        checkIfProbeAdapterConnected();
        
        DataTag[] tags = {
            new DataTagUnsigned32("sixdof.probe_adapter.battery.percent_remaining.value"),
            new DataTagUnsigned16("sixdof.probe_adapter.battery.percent_remaining.status")
        };
        
        Object[] res = readOneTimeData(tags);
        
        // The 16-bit status tag is read back as an Integer and the 32-bit value tag as a Long,
        // which these casts depend on.
        int value = (Integer) res[1];
        
        // bit 15 of the status word signals a battery error
        if ((value != 0) && ((value & 0x8000) != 0)) {
            throw new InternalDeviceFailureException(Tracker.res.getString("Probe_Battery_Error"));
        }
        
        return ((Long) res[0]).intValue();
    }

	/**
	 * private String used to signify the prefix of the probe name that is given
	 * to us from the tracker.
	 */
	private String probeAdapterNamePrefix = "6PRB";

	/**
	 * Used to signify the power software version number.  This
	 * is a long representation.
	 */
	private long powerVersionNumber = -1;

	/**
	 * These statics are shared by every instance, so the session and reconnect credentials belong
	 * to the class, not to one tracker.
	 */
	private static String sessionId = "";
	boolean sessionIdFound = false;
	
	private void generateProbeChangeEvent(long eventValue) throws TrackerException{
		// send down a new sixdof.probe_software.change.value.
		// The value only needs to be different than the previously written value.
		if(genProbeChangeTagSupported){
			// Writing 0 first and then the real value after a pause makes the written value always
			// differ from the previous one, even when eventValue repeats the last value sent. The
			// pause is not cut short if the thread is interrupted.
			DataTag writeTag = new DataTagUnsigned32(genProbeChangeEventTagName);
			writeOneTimeData(new DataTag[] {writeTag},new Object[] {(long)0});
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}	
			writeOneTimeData(new DataTag[] {writeTag},new Object[] {eventValue});
		}
	}
	
	private String getProbeSerialNum(String OID){
		//pad the id with leading zeros to seven digits for the 6PRB SN.
		String zeros = "";
		// An OID of seven or more digits gives a negative or zero count, so it is used unpadded
		// and never truncated, e.g. "123" gives "6PRB0000123".
		int len = 7-OID.length();
		for (int i=0;i<len;i++) zeros = zeros+"0";
		return probeAdapterNamePrefix + zeros + OID;
	}
	
	public void removeAllProbes() throws TrackerException
	{
		// Only callers with factory privilege may remove probes.
		if (!factoryPrivilege()) {
			throw new PermissionException(Tracker.res.getString("Internal_API_Only"));
		}

		int probeType = getProbeTypeConnected();
		probeManager.removeAllProbes(probeType);
	}
	
	public void removeAllFactoryProbes() throws TrackerException
	{
		if (!factoryPrivilege()) {
			throw new PermissionException(Tracker.res.getString("Internal_API_Only"));
		}

		int probeType = getProbeTypeConnected();
		probeManager.removeAllFactoryProbes(probeType);
	}
	
	public double getDelayFromPassiveToActiveFollowMe() throws TrackerException {
		if (!checkFirmwareValidForFollowMe()) {
			throw new TrackerException(Tracker.res.getString("Upgrade_Firmware_Follow_Me"));
		}

		DataTag [] tags = new DataTag[1];
		tags[0] = new DataTagDouble("target_camera.smartlock_delay_before_restart");
		double delay = (Double) readOneTimeData(tags)[0];
		return delay;
	}

	public void setDelayFromPassiveToActiveFollowMe(double delay) throws TrackerException {
		if (!checkFirmwareValidForFollowMe()) {
			throw new TrackerException(Tracker.res.getString("Upgrade_Firmware_Follow_Me"));
		}
		
		// Written as a negated range so that NaN is rejected as well as values outside 0 to 5
		// inclusive.
		if (!(delay >= 0 && delay <= 5)) {
			throw new TrackerException(Tracker.res.getString("Delay_Out_Of_Range_Passive_to_Active_Follow_Me"));
		}
		
		DataTag [] tags = new DataTag[1];
		tags[0] = new DataTagDouble("target_camera.smartlock_delay_before_restart");
		writeOneTimeData(tags, new Object[] {delay});
		// Saves the configuration so the new delay is kept, allowing up to 15000 ms.
		trackerCommand("savecfg", 15000);
	}
	
	//SixDOF
	public int probeBatteryState() throws TrackerException {
		checkIfSixDofCapable();
		checkIfProbeAdapterConnected();

		int status = ((Integer)readOneTimeData(new DataTag[]
			{new DataTagUnsigned16("sixdof.probe_adapter.battery.percent_remaining.status")})[0]).intValue();

		return probeBatteryState(status);
	}

	private int probeBatteryState(int status) throws TrackerException {
		if (status == 0) {
			return 0;
		} else {
			// Bit value 2 decides the state for any nonzero status, e.g. 3 gives 1 and 4 gives 2;
			// only a status of 0 gives 0.
			boolean statusContainsFailureAndCritical = (status & 2) != 0;
			return statusContainsFailureAndCritical ? 1 : 2;
		}
	}

	public boolean probeBatteryStateChangeEventSupported() throws TrackerException {
		//check firmware version
		if (sixDofCapableTrk && checkFirmware261AndLater())
			return true;
		else
			return false;
	}

	private boolean checkFirmware261AndLater() throws TrackerException {
		// Compares major, minor and patch in turn, so 2.5.9 is rejected and 2.6.1 or 3.0.0 is
		// accepted. mcuVNum must hold at least three parts before this is called.
		if (mcuVNum[0] < 2) return false;
		else if (mcuVNum[0]==2 && mcuVNum[1]<6) return false;
		else if (mcuVNum[0]==2 && mcuVNum[1]==6 && mcuVNum[2]<1) return false;
		else return true;
	}

	//wireless
	public boolean wirelessStateChangeSupported() throws TrackerException {
		if (!wirelessCapable()) {
			return false;
		}
		
		long WIRELESS_MIN_MCU_VER = 0x2060400;
		long WIRELESS_MIN_PWR_VER = 0x1130000;

		// -1 means not read yet; once read, the value is cached, including a 0 from a failed read.
		if (powerVersionNumber == -1){
			powerVersionNumber = getPowerVersionNumber();
		}

		//check if supports Wireless enable/disable, the new capability
		if ((MCUVersionNumber >= WIRELESS_MIN_MCU_VER) && (powerVersionNumber >= WIRELESS_MIN_PWR_VER))
			return true;
		else
			return false;
	}

	public void changeWirelessState(boolean isOn) throws TrackerException {
		if (!wirelessCapable()) {
			throw new TrackerException(Tracker.res.getString("Not_Wireless_Capable"));
		}
		
		if (!wirelessStateChangeSupported()) {
			throw new UnsupportedFeatureException(Tracker.res.getString("Change_Wireless_State_not_Supported"));
		}

		int timeOut = 180000; // 180s
		this.executeTrackerCommand(isOn? "wifi on" : "wifi off", timeOut);
	}

	public boolean wirelessOn() throws TrackerException {
		if (!wirelessCapable()) {
			return false;
		} 

		if (!wirelessStateChangeSupported()) {
			return false;
		}

		int TRK_WIFI_RUNNING = 1;
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagUnsigned32("system.wifi.configuration.state.value");
		// The tag is unsigned 32-bit and arrives as a Long; only state 1 counts as running.
		int state = ((Long)readOneTimeData(tags)[0]).intValue();
		if (state == TRK_WIFI_RUNNING) {
			return true;
		} else {
			return false;
		}
	}

	private long getPowerVersionNumber() throws TrackerException{
		DataTag[] tags = new DataTag[1];
		tags[0]= new DataTagUnsigned32("system.power.psoc_version_dc.value");
		Object[] returnValue = readOneTimeData(tags);
		// A missing result reads as 0, which is below the wireless minimum, so the feature counts
		// as unsupported.
		if (returnValue != null && returnValue[0] != null) {
			return (Long)(returnValue[0]);
		}else {
			return 0;
		}
	}

	public boolean isCatEyeTargetCapable() throws TrackerException {
		return isCatEyeTargetCapable;
	}
	
	private double[] getCatEyeTargetOffset() throws TrackerException
	{
		DataTag [] tags = new DataTag[2];
		tags[0] = new DataTagDouble("target.user.radius_offset");
		tags[1] = new DataTagDouble("target.user.cateye.ball.diameter.value");
		Object [] values = readOneTimeData(tags);
		double radiusOffset = (Double) values[0];
		double ballDiameter = (Double) values[1];
		// Order is radius offset, then ball diameter.
		return new double[] { radiusOffset, ballDiameter };
	}

	// Reads the session id of the connected session and records
	// that it has been retrieved.
	private Object[] getSessionId(){
		// null here means session ids are not used at all, while {false, ""} means a session id
		// was sought but not read.
		if (!communicationDropSupported) {
			return null;
		}
		boolean callSucceeded=false;
		Object returnValue[] = {false, ""};
		if (ftpClient == null) return new Object[]{callSucceeded,""};
		String data= "";
		try{
			if (Ftp.OPENING_DATA_CONNECTION==ftpClient.receiveStart("\\data\\session.dat")) {
				data = ftpClient.receiveLine();
				logLine("SessionID: ***");
			}
		} catch(FtpException e){
		} finally {
			try {
				// receiveEnd runs even when receiveStart failed or did not return 150, so the
				// transfer is always closed. Success needs the standard FTP 226 reply.
				if (Ftp.DATA_PORT_CLOSED == ftpClient.receiveEnd()) {
					callSucceeded = true;
				}
			} catch (FtpException e3) {
			}
		}
		// Set even on failure, so sessionId may become "" and is then used by later reconnects.
		// The field is static and shared by all instances.
		sessionIdFound = true;
		sessionId = data;
		returnValue = new Object[]{callSucceeded,data};
		return returnValue;
	}
		
    // Formats the current time stamp; the result is not used.
    static void printTime(String info){
    	Date now = new Date();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    	String formatedNow = sdf.format(now);
    }
    
	private static int checkCommunicationAndDoSendCommandOnly(Ftp ftpClient, String command, int sendCommandType) 
				throws TrackerException, FtpException {
    	int response = -1;
    	if (ftpClient==null) {
    		return response;
    	}
    	// Without drop support the command goes out directly with no recovery. For CMD the result
    	// stays -1 because commandOnly returns no reply code.
    	if (!communicationDropSupported) {
    		if (sendCommandType == CMD) {
    			ftpClient.commandOnly(command);    			
    		}
    		if (sendCommandType == SEND_FILE) {
    			response = ftpClient.sendStart(command);
    		}
    		if (sendCommandType == RECEIVE_FILE) {
    			response = ftpClient.receiveStart(command);
    		}
    		return response;
    	}    	
    	boolean isDroppedCall = false;
    	try{
        	logLine("");
        	logLine("Before noop : " + new Date().toString());

    		// A short noop with a 1000 ms limit probes the link first, so a drop is usually
    		// detected before the real command is sent.
    		int noopResp = ftpClient.commandIgnoreDataSocket("noop",NOOP_TIMEOUT);
        	logLine("After noop: " + noopResp + " : " + new Date().toString());

    		if (sendCommandType == CMD) {
            	logLine("Before cmd : " + command + ":" +new Date().toString());
    			ftpClient.commandOnly(command);
            	logLine("After cmd : " + command + ":" + new Date().toString());
    		}
        	if (sendCommandType == SEND_FILE) {
            	logLine("Before sendStart : " + command + ":" + new Date().toString());
        		response = ftpClient.sendStart(command);
        		logLine("After sendStart : " + command + ":" + new Date().toString());
        	}
    		if (sendCommandType == RECEIVE_FILE) {
            	logLine("Before receiveStart : " + command + ":" + new Date().toString());
    			response = ftpClient.receiveStart(command);
                logLine("After receiveStart : " + command + ":" + new Date().toString());
    		}
    		if (sendCommandType == DOWNLOAD_JAR) {
    			String localfile = "",extractedFile = "";
    			// DOWNLOAD_JAR packs both names as "localfile,extractedFile"; only the first two
    			// comma-separated parts are used.
    			localfile = command.split(",")[0];
    			extractedFile = command.split(",")[1];
    			ftpClient.downloadFile(localfile,extractedFile);
    		}
    	} catch(FtpIOException fe) {
    		logLine("Send Command Drop for FtpIOException: " + new Date().toString() + " : " + command);
    		isDroppedCall = true;
    	} catch (FtpDataSocketException fe) {
    		logLine("Send Command Drop for  FtpDataSocketException: " + new Date().toString() + " : " + command);
    		isDroppedCall = true;
    	} catch (FtpNoResponseException fe) {
    		logLine("***********Send Command Drop FtpNoResponseException: " + new Date().toString() + " : " + command);
    		isDroppedCall = true;
    	} catch(FtpException fe) {
    		logLine("Send Command Drop for  FtpException: " + new Date().toString() + " : " + command);
    		throw fe;
    	}
    	if (isDroppedCall) {
        	FtpException holdException = null;
        	int itr =0;
    		// At most three reconnect attempts. If a disconnect is requested, the method returns
    		// whatever response it holds without rethrowing.
    		for (; itr< MAX_COMMUNICATION_DROP_TRIES; itr++) {
    			if (disconnectCalled) {
    				return response;
    			}
    			logLine("Reconnecting..."+ command+" " + (itr + 1) + " " + new Date().toString());
	    		// Keep on sending ping requests until the device responds
	    		long startTime = System.currentTimeMillis();
	    		long timeElapsed = 0;
	    		while (true) {
	    			if (disconnectCalled) {
	    				break;
	    			}
	        		boolean pingResp = sendPingRequest(reconnectIp);
	        		logLine("send command: ping reequest: " + command + " " + pingResp + " " + new Date().toString());
	            	if (pingResp) {
	            		break;
	            	} else {
	            		timeElapsed = System.currentTimeMillis() - startTime;
						// The 3000 ms ping limit restarts with each attempt. Running out throws
						// immediately instead of moving to the next attempt.
						if (timeElapsed > SEND_COMMAND_TIMEOUT) {
							logLine("timeelapsed send command:"+command+" "+timeElapsed+" limit: "+SEND_COMMAND_TIMEOUT + " " + new Date().toString());
							throw new FtpException(Tracker.res.getString("Comm_Failed_Send_Command"));
						}
	            	}
	    		}
	    		
	    		if (disconnectCalled) {
	    			break;
	    		}
	    		
	    		//Call disconnect for cleaning up the connection artifacts
	    		try {
	    			logLine("before disconnectBeforeReconnect..." + command + " " + (itr + 1) + " " + new Date().toString());
	    			ftpClient.disconnectBeforeReconnect();
	    			logLine("after disconnectBeforeReconnect..." + command + " " + (itr + 1) + " " + new Date().toString());
	    		} catch (FtpException e) {
	    			// ignoring exception,  will be cleaning up connection artifacts in the connect call.
	    		}
	    		// connects and sets the state
	    		try {
		    		logLine("before connect to(itr, ip, sessionId) " + (itr + 1) + " " + reconnectIp + "  " + "***" + " " + new Date().toString());
		    		// A reconnect needs FTP 230 from the login and then 200 from "reconnect
		    		// <sessionId>". Any other reply ends the attempt through
		    		// exceptionFromResponse.
		    		response = ftpClient.connect(reconnectIp, "reconnect", "");
		    		logLine("after connect to(itr, ip, resp) " + (itr + 1) + "," +  reconnectIp + "," + response + "," + new Date().toString());
		    		if (response != Ftp.USER_LOGGED_IN) {
			            throw TrackerCypher.exceptionFromResponse(ftpClient, response);
			        }
		    		logLine("before reconnect to(itr, ip, sessionId, resp) " + (itr + 1) + "," + reconnectIp + "," + "***" + "," + new Date().toString());
		    		response = ftpClient.command("reconnect " + sessionId,RECONNECT_TIMEOUT);
		    		logLine("after reconnect to(itr, ip, sessionId, resp) " + (itr + 1) + "," + reconnectIp + "," + "***" + "," + response + "," + new Date().toString());
		    		if (response != Ftp.COMMAND_OK) {
			            throw TrackerCypher.exceptionFromResponse(ftpClient, response);
			        }
		    		
		    		// After a successful reconnect the command is sent again from the start.
		    		if (sendCommandType == CMD)
		    		{
		    			logLine("before Tracker Command: " + (itr + 1) + " " + command + " : " + new Date().toString());
		    			ftpClient.commandOnly(command);
		    			logLine("after Tracker Command: " + (itr + 1) + " " + command + " : " + new Date().toString());
		    		}

		        	if (sendCommandType == SEND_FILE) {
		        		logLine("before Sending sendStart: " + (itr + 1) + " " + command + " : " + new Date().toString());
		        		response = ftpClient.sendStart(command);
		        		logLine("after sendStart: " + (itr + 1) + " " + command + " : " + new Date().toString());
		        	}
		    		if (sendCommandType == RECEIVE_FILE) {
		    			logLine("before receiveStart: " + (itr + 1) + " " + command + " : " + new Date().toString());
		    			response = ftpClient.receiveStart(command);
		    			logLine("after receiveStart: " + (itr + 1) + " " + command + " : " + new Date().toString());
		    		}
		    		if (sendCommandType == DOWNLOAD_JAR) {
		    			String localfile = "",extractedFile = "";
		    			localfile = command.split(",")[0];
		    			extractedFile = command.split(",")[1];
		    			ftpClient.downloadFile(localfile,extractedFile);
		    		}
		    		return response; // trying succeeded
	    		} catch(FtpIOException fe) {
	    			holdException = fe;
	                logLine("Send Command FTPIOExp Try " + (itr + 1) + " " + holdException.toString() + " " + new Date().toString());
	            	continue;
	    		}catch(FtpDataSocketException fe) {
	    			holdException = fe;
	                logLine("Send Command FTPDataSocketExp Try " + (itr + 1) + " " + holdException.toString() + " " + new Date().toString());
	            	continue;
	    		}catch(FtpNoResponseException fe) {
	    			holdException = fe;
	                logLine("*********** Send Command FtpNoResponseException Try " + (itr + 1) + " " + holdException.toString() + " " + new Date().toString());
	            	continue;
	    		}catch(FtpException fe) {
	    			holdException = fe;
	    			logLine("Send Command FTPExp Try" + (itr + 1) + " " + holdException.toString() + " " + new Date().toString());
	                throw fe;
	    		}
    		}
    		// After three failed reconnection attempts the last
    		// connection-drop exception is rethrown; any other FtpException
    		// has already been thrown immediately.
			if (itr == MAX_COMMUNICATION_DROP_TRIES) {
				// A loop left early because of a disconnect has itr below 3 and never rethrows.
				// After three drops, the last drop exception is thrown unless a disconnect was
				// requested.
				if (holdException != null && !disconnectCalled) {
					logLine("Send Command failed 3 attempts: " + holdException.toString());
					throw holdException;
				}
			}
    	}
    	return response;
	}

	private static int sendFTPStart(Ftp ftpClient, String command) throws FtpException, TrackerException {
		return checkCommunicationAndDoSendCommandOnly(ftpClient, command, SEND_FILE);		
	}
	
	private static int receiveFTPStart(Ftp ftpClient, String command) throws FtpException, TrackerException {
		return checkCommunicationAndDoSendCommandOnly(ftpClient, command, RECEIVE_FILE);
	}
	
	private int executeMeasureCommand(Ftp ftpClient, String command,int timeout) throws FtpException, TrackerException {
        int response;		
		logLine("Send Measure: " + command + " " + new Date().toString());
		response = executeTrackerCommand(ftpClient, command,timeout);
		logLine("OUT Send Measure: " + new Date().toString());
		return response;		
	}
    
    // print statements to the debug writer, if set
    private static void logLine(String line){
    	// Logging does nothing until a debug writer is set.
    	if (debugWriter != null) {
    		debugWriter.println(line);
    	}
    }
    
    
    private static boolean sendPingRequest(String ipAddress)
    {    	    	
        if (null == ipAddress) {
        	return false;
        }
        boolean ping = false;
        try {
			 InetAddress addr = InetAddress.getByName(ipAddress);
	         // Each ping waits up to 100 ms; an unknown host or other IOException counts as
	         // unreachable.
	         ping = addr.isReachable(100);
        } catch (IOException e1) {
        	 // treated as unreachable
        }         
        return ping;
    }
    
	// Reconnects after a dropped connection and gets the response to the
    // last command, as long as the device answers pings within the timeout.
    private static int checkCommunicationAndDoGetResponseOnly(Ftp ftpClient, String lastcommand, int timeoutValue, long startTimeOfGetLastResponse) throws TrackerException, FtpException {
    	int response = -1;    	
        if (ftpClient==null) {
        	return response;
        }
        logLine("");
        // Number of attempts for reconnection after drop
        FtpException holdException = null; 
        int itr = 0;
        boolean pingResp;
        long timeElapsed = 0;
        for (; itr < MAX_COMMUNICATION_DROP_TRIES; itr++) {
        	if (disconnectCalled) {
        		break;
        	}        	        	
        	// Keep on sending ping requests until the device responds        	        	
        	while (true) {
        		if (disconnectCalled) {
    				break;
    			}
	        	pingResp = sendPingRequest(reconnectIp);
	        	logLine("get response: ping request: " + pingResp + " " + new Date().toString());
	        	if (pingResp) {
	        		break;
	        	} else {
            		// Elapsed time is measured from the caller's start time, not the start of this
            		// attempt, so all attempts share one timeoutValue budget.
            		timeElapsed = System.currentTimeMillis() - startTimeOfGetLastResponse;
					if (timeElapsed > timeoutValue) {
						logLine("timeelapsed get respose:"+timeElapsed + " " + new Date().toString());
						throw new FtpException(Tracker.res.getString("Comm_Failed_Get_Response"));
					}
            	}
        	}
        	if (disconnectCalled) {
        		return response;
        	}
        	
        	//Call disconnect for cleaning up any connection artifacts
        	logLine("Before disconnectBeforeReconnect: " + lastcommand+ " " + (itr + 1) + " " + new Date().toString());
        	try {
    			ftpClient.disconnectBeforeReconnect();
    			logLine("After disconnectBeforeReconnect: " + lastcommand+ " " + (itr + 1) + " " + new Date().toString());
    		} catch (FtpException e) {
    			// ignoring this as we are going to catch most errors in connect call
    		}

        	try {        		
	    		// connects and sets the state
        		logLine("before connect to wait for resp " + (itr + 1) + " " + reconnectIp + " " + new Date().toString());
	    		response = ftpClient.connect(reconnectIp, "reconnect", "");
	    		logLine("after connect to(itr, ip, response) " 
	    				+ (itr + 1) + " "  +  reconnectIp + " " + response + " "+ new Date().toString());
	    		if (response != Ftp.USER_LOGGED_IN) {
		            throw TrackerCypher.exceptionFromResponse(ftpClient, response);
		        }
	    		// Only the response to lastcommand is requested here; the command itself is not
	    		// sent again. The session id is sent to the device but replaced by *** in the log.
	    		String cmd = "reconn_last_cmd_response" + " " + sessionId +" "+ lastcommand;
	    		String cmdForLog = "reconn_last_cmd_response" + " *** " + lastcommand;
	    		logLine("before "+cmdForLog+" " + (itr + 1) + " " + reconnectIp + new Date().toString());
	    		response = ftpClient.command(cmd,RECONNECT_TIMEOUT);	    		
	    		logLine("after "+cmdForLog+" " + (itr + 1) + " " +  reconnectIp+ " " + response + " " + new Date().toString());
	    		if (response != Ftp.COMMAND_OK) {
		            throw TrackerCypher.exceptionFromResponse(ftpClient, response);
		        }		        
	    		// Under protocolType 1 the pending response has to be asked for with getresponse
	    		// before it can be read.
	    		if (protocolType == 1){
	    			ftpClient.ftpLogLine("send getresponse: " + response);
	    			logLine("before sftp getresponse: " + (itr + 1) + " " + new Date().toString());
		    		ftpClient.commandOnly("getresponse");
		    		logLine("after sftp getresponse: " + (itr + 1) + " " + new Date().toString());
	    		}
	    		logLine("before reconnectTrkAndWaitForResp wait for getAbortableResponse(last command response): " + (itr + 1) + " " + timeoutValue + ": " + new Date().toString());
	    		// Blocks up to the full timeoutValue waiting for the reply to the command sent
	    		// before the drop.
	    		response = ftpClient.responseOnly(timeoutValue);
	    		logLine("after reconnectTrkAndWaitForResp getAbortableResponse(last command response): " + (itr + 1) + " " + response + ": " + new Date().toString());	
	    		ftpClient.ftpLogLine("after getresponse: " + response);
	    		
	    		return response;
        	} catch(FtpIOException fe) {
        		logLine("FtpIOException reconnectTrkAndWaitForResp" + (itr + 1) + "  " +  new Date().toString());
                holdException = fe;
        	} catch (FtpDataSocketException fe) {
        		logLine("FtpDataSocketException reconnectTrkAndWaitForResp" + (itr + 1) + "  " +  new Date().toString());
                holdException = fe;
        	} catch (FtpNoResponseException fe) {
        		logLine("**************FtpNoResponseException reconnectTrkAndWaitForResp" + (itr + 1) + "  " +  new Date().toString());
                holdException = fe;
        	} catch(FtpException fe) {
        		logLine("FtpException reconnectTrkAndWaitForResp" + fe.toString() + " " +  new Date().toString());
        		throw fe;
        	}
        }
        // After three failed reconnection attempts the last
        // connection-drop exception is rethrown; any other FtpException
        // has already been thrown immediately.
        if (itr == MAX_COMMUNICATION_DROP_TRIES) {
            if (holdException != null && !disconnectCalled) {
                logLine("throw exception reconnectTrkAndWaitForResp failed 3 attempts " + holdException.toString());
        		throw holdException;
            }
        }
        if (response == -1) {
        	logLine("response -1  ");
        }
        logLine("reconnectTrkAndWaitForResp return response: " + response + " : " + new Date().toString());
        return response;
    }
    
	// Executes the given command
	private int executeTrackerCommand(Ftp ftpClient, String command, int timeoutValue) throws FtpException, TrackerException {
		if (!communicationDropSupported) {
			//Don't add time stamp prints for this 
			return this.ftpClient.command(command, timeoutValue);
		}
	    int response = 0;
		final int MAX_ATTEMPTS = 2;
		int resCnt=0;
		final int MALFORMED_PKT_RESP = 563;
		
		do{
			ftpClient.ftpLogLine("");
	    	ftpClient.ftpLogLine("-start send command: " + command + " " + new Date().toString());
	    	logLine("-start send command: " + new Date().toString());
	    	sendCommand(ftpClient, command);
			logLine("-end send command: " + new Date().toString());
	    	ftpClient.ftpLogLine("-end send command: " + command + " " + new Date().toString());
			ftpClient.ftpLogLine("");
	    	ftpClient.ftpLogLine("-start get response for: " + command + " " + new Date().toString());
	    	logLine("-start get response for: " + command + " " + new Date().toString());
	    	response = getResponse(ftpClient, command, timeoutValue);
	    	ftpClient.ftpLogLine("-end getresponse: " + response + " " + new Date().toString());
	    	logLine("-end getresponse: " + response + " " + new Date().toString()); 
	    	// Only a 563 reply causes a resend, and at most two sends are made. For example, 563
	    	// then 563 returns 563, and 563 then 200 returns 200.
	    	if(response != MALFORMED_PKT_RESP)break;
	    	if (response == MALFORMED_PKT_RESP) {
	    		logLine("******************GOT " + MALFORMED_PKT_RESP + " RESPONSE: " + command + " : " + new Date().toString());
	    	}
	    	if(++resCnt >= MAX_ATTEMPTS)break;		   				    				    	
		}while (true);
		return response;   	
	} 

	/**
	 * State field that holds the battery alarm1 value for the smart
	 * battery1.
	 */
	private int bat1Alarm1Value = 0;

	/**
	 * State field that holds the battery alarm2 value for the smart
	 * battery1.
	 */
	private int bat1Alarm2Value = 0;

	/**
	 * State field that holds the battery alarm1 value for the smart
	 * battery2.
	 */
	private int bat2Alarm1Value = 0;

	/**
	 * State field that holds the battery alarm2 value for the smart
	 * battery2.
	 */
	private int bat2Alarm2Value = 0;

	private int connectionType = 0;

	private static final int MAX_COMMUNICATION_DROP_TRIES = 3;

	/**
	 * These constants name the kind of operation passed when a command is sent; sendCommand passes
	 * CMD.
	 *
	 * Command kinds for checkCommunicationAndDoSendCommandOnly; each value must stay distinct.
	 */
	private static int 		NONE 			= 1,
	CMD 			= 2,
	SEND_FILE 		= 3,
	RECEIVE_FILE 	= 4,
	DISCONNECT 		= 5,
	DOWNLOAD_JAR	= 6;
	private boolean			debugLog = false;



	@Override
	public int protocolType() {
		return protocolType;
	}

	/**
	 * Waits for the response to a command.  If the communication drops while
	 * waiting, it reconnects and waits again; on a second drop it waits out
	 * the rest of the timeout before a last reconnect.
	 */
	private int getResponse(Ftp ftp, String cmdString, int timeout) throws TrackerException, FtpException {
		// Captured before the first wait, so each retry below measures from the start of the whole
		// command.
		long startTime = System.currentTimeMillis();
		try {
			logLine("Before wait for Resp: " + cmdString + " : " + (new Date()).toString());
			int response = ftp.responseOnly(timeout);
			logLine("After wait for response: " + response + " : " + (new Date()).toString());
			return response;
		}
		catch (FtpException exception) {
			// Only FtpIOException and FtpNoResponseException count as a communication drop. Every
			// other FtpException goes straight to the caller.
			if (!(exception instanceof FtpIOException) && !(exception instanceof FtpNoResponseException)) {
				logLine("Throw Exception WAIT For cmd resp Drop1 : " + (new Date()).toString());
				throw exception;
			}
			logLine("Wifi drop when waiting for response: " + (new Date()).toString());
			try {
				logLine("Before Reconnect and wait for resp  " + (new Date()).toString());
				// The original start time is passed on, so the reconnect and the second wait stay
				// within the first timeout.
				int response = checkCommunicationAndDoGetResponseOnly(ftp, cmdString, timeout, startTime);
				logLine("After Reconnect and wait for resp  " + (new Date()).toString());
				return response;
			}
			catch (FtpException secondException) {
				if (!(secondException instanceof FtpIOException) && !(secondException instanceof FtpNoResponseException)) {
					logLine("Throw FTP Exception WAIT For cmd resp DROP 2 : " + (new Date()).toString());
					throw secondException;
				}
				logLine("GET RESP Drop 2: " + (new Date()).toString());
				if (exception instanceof FtpNoResponseException) {
					logLine("*******************NO RESP EXP WHILE WAITING FOR RESP SECOND TIME: " + (new Date()).toString());
				}
				// Time already spent in both waits counts against the caller's timeout. With a
				// 15000 ms timeout and 9000 ms gone, it sleeps 6000 ms. A negative remainder makes
				// Thread.sleep throw IllegalArgumentException, which the catch below swallows, so
				// the last reconnect starts at once.
				long remaining = timeout - (System.currentTimeMillis() - startTime);
				try {
					logLine("Waiting for timeout: " + remaining);
					Thread.sleep(remaining);
				} catch (Exception ie) {}
				long elapsed = System.currentTimeMillis() - startTime;
				logLine("cmd total time taken: " + elapsed);
				logLine("before Reconnect and wait for resp after timeout done " + (new Date()).toString());
				// The last attempt gets a fresh 15000 ms window and a new start time. Any
				// exception it throws goes to the caller.
				int response = checkCommunicationAndDoGetResponseOnly(ftp, cmdString, RESP_WAIT_TIMEOUT, System.currentTimeMillis());
				logLine("after Reconnect and wait for resp after timeout done: " + (new Date()).toString());
				return response;
			}
		}
	}

	private void  sendCommand(Ftp ftp, String cmdString) throws TrackerException, FtpException  {
		try {
			logLine("");
			logLine("Execute Tracker Command: " + cmdString + " : " + (new Date()).toString());

			logLine("Before send command: " + cmdString + " : " + (new Date()).toString());

			// Sending goes through the communication check, so a drop before the send is handled
			// there. Exceptions are logged here and rethrown.
			checkCommunicationAndDoSendCommandOnly(ftp, cmdString, CMD);

			logLine("After send command: " + cmdString + " : " + (new Date()).toString());

		}
		catch (FtpException exception) {
			logLine("Exception send Tracker Command: " + exception.toString() + " : " + (new Date()).toString());
			throw exception;
		}
	}
	/**
	 * Flushes and closes the debug log.
	 */
	private void closeDebugLog() {
		// The writer is static and shared by all instances. Setting it to null makes a second call
		// do nothing.
		if (debugLog && debugWriter != null){
			debugWriter.flush();
			debugWriter.close();
			debugWriter = null;
		}
	}

	/**
	 * Reports whether the laser of the API tracker is on.
	 *
	 * @return boolean True of the laser is on.
	 */
	@Override
	public boolean laserOn() throws TrackerException{
		Object [] dataAry = readOneTimeData(new DataTag [] { new DataTagUnsigned32("position_device.pointer_beam.state")});
		// Unsigned 32-bit tags arrive as Long, so the cast must be to Long before narrowing.
		int value = ((Long)dataAry[0]).intValue();
		// The state 1 means on
		return value == 1;
	}

	/**
	 * Turns the laser off or on on the API tracker.
	 *
	 * @param onOff true turns the laser on, false turns it off.
	 */
	@Override
	public void changeLaserState(boolean onOff) throws TrackerException{
		trackerCommand("pointer_beam_mode  "+ (onOff ? "on" : "off"),1000);
	}

	/**
	 * Returns how the tracker is connected, or 0 when it is not connected.
	 *
	 * @return int
	 */
	@Override
	public int connectionType() {
		int retVal = 0;
		// Reports 0 when not connected, whatever the last connection type was.
		if (isConnected()) retVal = Tracker.getTrkConnectionType();
		return retVal;
	}



	/**
	 * Tag 15 updates alarm1 and tag 16 updates alarm2. Any other tag leaves both stored values as
	 * they were, but the state is still recomputed.
	 */
	private int getTrkBattery1State(int tagId, int value) {
		if (tagId == 15) {
			bat1Alarm1Value = value;
		}
		if (tagId == 16) {
			bat1Alarm2Value = value;
		}

		return getTrkBattery1State();
	}

	private int getTrkBattery1State() {
		// The larger of the two alarm values decides the state. Any remove bit sets the value to
		// at least 0x1000, so it outweighs a value holding only lower bits.
		int value = (bat1Alarm1Value > bat1Alarm2Value) ?
				bat1Alarm1Value : bat1Alarm2Value;

		return getTrkBatteryState(value);
	}

	private int getTrkBattery2State(int tagId, int value) {
		if (tagId == 17) {
			bat2Alarm1Value = value;
		}
		if (tagId == 18) {
			bat2Alarm2Value = value;
		}

		return getTrkBattery2State();
	}

	private int getTrkBattery2State() {
		int value = (bat2Alarm1Value > bat2Alarm2Value) ?
				bat2Alarm1Value : bat2Alarm2Value;

		return getTrkBatteryState(value);
	}

	private int getTrkBatteryState(int value) {
		int retVal;

		// Zero means no alarm bit is set, which maps to state 4 and not to 0 (OK).
		if (value == 0) return 4;

		retVal = getExtendedTrkBatteryState(value);

		return retVal;
	}

	private int getExtendedTrkBatteryState(int value) {
		int retVal = 0;

		// The bits are tested in priority order: 0x8000, 0x4000 or 0x1000 give 3 (remove), 0x0010
		// gives 2 (replace), and a clear 0x0080 gives 1 (discharged); otherwise 0 (OK). For
		// example, 0x0090 gives 2, 0x0080 gives 0 and 0x0001 gives 1.
		if ((value & 0x8000) != 0) {
			retVal = 3;
		}
		else if ((value & 0x4000) != 0) {
			retVal = 3;
		}
		else if ((value & 0x1000) != 0) {
			retVal = 3;
		}
		else if ((value & 0x0010) != 0) {
			retVal = 2;
		}
		else if ((value & 0x0080) == 0) {
			retVal = 1;
		}

		return retVal;
	}

	private void readBatteryAlarmValues() throws TrackerException {
		DataTag [] cfgTags = new DataTag[] {
				new DataTagUnsigned32("system.power.battery1.alarm1.value"),
				new DataTagUnsigned32("system.power.battery1.alarm2.value"),
				new DataTagUnsigned32("system.power.battery2.alarm1.value"),
				new DataTagUnsigned32("system.power.battery2.alarm2.value")
		};
		Object [] cfgData = readOneTimeData(cfgTags);
		// When nothing is read, the previous alarm values are kept and the states below are
		// recomputed from them.
		if (cfgData != null) {
			// Unsigned 32-bit tags arrive as Long and are narrowed to int. Values above
			// Integer.MAX_VALUE turn negative.
			bat1Alarm1Value = ((Long) cfgData[0]).intValue();
			bat1Alarm2Value = ((Long) cfgData[1]).intValue();
			bat2Alarm1Value = ((Long) cfgData[2]).intValue();
			bat2Alarm2Value = ((Long) cfgData[3]).intValue();
		}
		bat1State = getTrkBattery1State();
		bat2State = getTrkBattery2State();
	}


	@Override
	public void setPort(PortUtility port) {
		this.portUtility = port;
	}

	@Override
	public int runAutomatedComp() throws TrackerException {
		// Fails before any command is sent when short warmup is not supported.
		if(!shortWarmupSupported)
			throw new UnsupportedFeatureException(Tracker.res.getString("Tracker_Is_Not_Auto_Comp_Capable"));

		int retCode = 0;
		try {
			// Automated comp may run for up to 180000 ms, which is three minutes.
			trackerCommand("autocomp",180000);
			retCode  = 1 ;
		} catch (TrackerException e) {
			String emsg  = e.getMessage();
			retCode = -1;
			// The tracker error code is taken from the text after the first colon, so "Error: 97"
			// yields 97 and maps to 4. A message with no parsable code leaves -1.
			if(!emsg.equals(""))
			{
				String [] splitInfo = emsg.split(":");
				if(splitInfo.length > 1)
				{
					try {
						retCode  = Integer.parseInt(splitInfo[1].trim());
					}catch (Exception ee) {
						retCode  = -1;
					}
				}
			}
			// Codes are mapped to results 2 to 6. Any other code, including -1, rethrows the
			// original exception. Success returns 1.
			switch(retCode)
			{
			case 94:
			case 96:
			case 98:
				retCode  = 3 ;
				break;
			case 95:
			case 97:
			case 99:
				retCode  = 4 ;
				break;
			case 100:
			case 101:
				retCode  = 2 ;
				break;
			case 102:
				retCode  = 5 ;
				break;
			case 103:
				retCode  = 6 ;
				break;
			default:
				throw e ;
			}
		}
		return retCode;
	}



	@Override
	public boolean homeRequired() throws TrackerException {
		// On trackers without this feature, no read is made and false is returned.
		if(!needHomeSupported)
			return false;
		Object [] data = readOneTimeData(new DataTag[] {new DataTagUnsigned32("laser.control.need_home.value")});

		int value  =  ((Long)data[0]).intValue();
		return (value == 1 ? true : false);
	}

	@Override
	public boolean autoCompRequired() throws TrackerException {
		// On trackers without short warmup, no read is made and false is returned.
		if(!shortWarmupSupported)
			return false;
		Object [] data = readOneTimeData(new DataTag[] {new DataTagUnsigned32("short.warmup.need_comp.value")});

		int value  =  ((Long)data[0]).intValue();
		return (value == 1 ? true : false);
	}

	@Override
	public boolean autoReconnectCapable() throws TrackerException {
		return communicationDropSupported;
	}

	@Override
	public boolean trackerBatteryEventCapable() throws TrackerException {
		if (MCUVersionNumber < 0x2000000L)
			return false;
		else
			return true;
	}

	@Override
	public boolean autoCompCapable() throws TrackerException {
		return shortWarmupSupported;
	}

	/**
	 * Is sixprobe rev2 supported
	 * @return true or false
	 */
	@Override
	public boolean sixProbe2Capable(){
		return sixProbeRev2Supported;
	}

	/**
	 * Get Probe model type currently connected
	 * @return 0 when no six DOF probe is found, otherwise the model type 1 or 2
	 * @throws TrackerException
	 */
	@Override
	public int probeModelType() throws TrackerException {

		if (!sixDofCapableTrk)
			return 0;

		DataTag[] dataTagList = new DataTag[] {new DataTagUnsigned32(probe_connect_tag) };

		// Rev2 trackers report the model type directly. Older ones only report whether an adapter
		// is active, where 1 is treated as model 1.
		if(sixProbeRev2Supported)
			dataTagList= new DataTag[] {new DataTagUnsigned32(probe_model_type_tag) };

		Object [] data = readOneTimeData(dataTagList);

		int intData = ((Long)(data[0])).intValue();
		int retVal;
		// Any value other than 0, 1 or 2 is reported as 0, meaning no six DOF probe.
		if(intData == 0) {
			retVal = 0;
		}else if(intData == 1) {
			retVal = 1;
		}else if(intData == 2) {
			retVal = 2;
		}
		else {
			retVal = 0;

		}

		return retVal;
	}



	/**
	 * If kinematic adapter is attached to six Probe2
	 * @return true or false
	 * @throws TrackerException
	 */
	public boolean kinematicAdapterConnectedToSixProbe2() throws TrackerException
	{
		if (!sixDofCapableTrk)
			return false;

		if(!sixProbeRev2Supported)
			return false;

		Object [] data = readOneTimeData(new DataTag[] {new DataTagUnsigned32(probe_kin_adapter_connect_tag) });
		if( ((Long)data[0]).intValue()==1)
			return true;
		else
			return false;

	}
	/**
	 * remove the comp info from the probe comp history file.
	 * Deletes the comp info, no longer available for use.
	 * So can not call useCompFromProbeCompHistory after calling removeCompFromProbeCompHistory
	 * @param probe : The probe name and serial number
	 * @param temperature : The temperature value as nominal or in actual
	 * @throws TrackerException
	 */
	@Override
	public void removeCompFromProbeCompHistory(Probe probe, double temperature) throws TrackerException
	{	int probeModelType = getProbeTypeConnected();
		// Comp history works only with model 2. Model 1 is rejected before the probe manager is
		// called.
		if(probeModelType == 1)
			throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported_For_6Probe_1_0"));
		probeManager.removeCompFromProbeCompHistory(probe, temperature,probeModelType);
	}

	/**
	 *	use the  comp info  from probe comp history file and the use its buffer
	 *  to bring the  comp errors down.
	 * @param probe : The probe name and serial number
	 * @param temperature : The temperature value as nominal or in actual
	 * @throws TrackerException
	 */
	@Override
	public void useCompFromProbeCompHistory(Probe probe, double temperature) throws TrackerException
	{	int probeModelType = getProbeTypeConnected();
	if(probeModelType == 1)
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported_For_6Probe_1_0"));
	probeManager.useCompFromProbeCompHistory(probe, temperature,probeModelType);
	}
	/**
	 * get probe comp history info in list of ProbeCompHistoryData
	 * @param probe : The probe name and serial number
	 * @return    ProbeCompHistoryData[] : The list of  comp info for a probe.
	 * @throws TrackerException
	 */
	@Override
	public ProbeCompHistoryData[] probeCompHistory(Probe probe) throws TrackerException
	{	int probeModelType = getProbeTypeConnected();
	if(probeModelType == 1)
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported_For_6Probe_1_0"));
	return probeManager.probeCompHistory(probe,probeModelType);
	}

	/**
	 * Is probe  comp history  feature supported.
	 * @return true or false
	 * @throws TrackerException
	 */
	@Override
	public boolean probeCompHistoryCapable() throws TrackerException
	{
		if(!sixDofCapableTrk)
			return false;

		if(!sixProbeRev2Supported)
			return false;
		// This reads the tracker on every call, so it can throw even though the flag checks above
		// do not.
		if(probeModelType()!= 2)
			return false;

		return true;
	}

	private int getProbeTypeConnected() throws TrackerException
	{
		if (!sixDofCapableTrk)
			throw new TrackerException(Tracker.res.getString("Not_Six_Dof_Capable"));

		DataTag[] dataTagList = new DataTag[] {new DataTagUnsigned32(probe_connect_tag) };
		if (sixProbeRev2Supported)
			dataTagList = new DataTag[] { new DataTagUnsigned32(probe_model_type_tag) };

		Object[] tagVals = readOneTimeData(dataTagList);
		long probeConnected = ((Long) tagVals[0]).longValue();
		// Unlike probeModelType, an unknown nonzero value is returned unchanged. Zero throws
		// instead of returning.
		if (probeConnected == 0)
			throw new TrackerException(Tracker.res.getString("Probe_Adapter_Not_Connected"));
		return ((int) probeConnected);
	}


	private void extractProbeFromAsyncPkt(DataInputStream inpStream,
			boolean testProbe) throws IOException, UnsupportedEncodingException {
		short skipNoBytes;
		String proberead;
		Long probetype_rpt,probe_flags_rpt,mrs_val_rpt;
		short v3byte = 0;
		// The first byte is read unsigned and three bytes are skipped. The doubles then start at
		// offset 4. The packet holds 4 bytes, six big-endian doubles (48), six unsigned 32-bit
		// ints (24) and a 16-byte name, 92 bytes in all.
		v3byte = (short) inpStream.readByte();
		v3byte = (short) (v3byte & 0xff);
		// skip 3 bytes
		skipNoBytes = (short) inpStream.skipBytes(3);
		double base_temp = inpStream.readDouble();
		double center_serror =inpStream.readDouble();
		double tip_tip_distcomp = inpStream.readDouble();
		double z_value=inpStream.readDouble();
		double y_value=inpStream.readDouble();
		double x_value=inpStream.readDouble();
		// Masking with 0xFFFFFFFFL reads the int as unsigned, so 0xFFFFFFFF becomes 4294967295
		// rather than -1.
		long probe_sn = (long) (inpStream.readInt() & 0xFFFFFFFFL);
		long prg_ver = (long)( inpStream.readInt() & 0xFFFFFFFFL);
		double relp_max_values= (double)(inpStream.readInt() & 0xFFFFFFFFL);

		probetype_rpt = (Long) (inpStream.readInt() & 0xFFFFFFFFL);
		probe_flags_rpt  = (Long) (inpStream.readInt() & 0xFFFFFFFFL);
		mrs_val_rpt  = (Long) (inpStream.readInt() & 0xFFFFFFFFL);

		byte[] probeName =new byte[16];
		for (int i = 0; i < probeName.length; i++)
		{ probeName[i] =(byte)(inpStream.readByte());}
		// The name is a fixed 16-byte UTF-8 field. trim() drops trailing NUL padding as well as
		// spaces.
		proberead = new String(probeName, "UTF-8");
		String pName = proberead.trim();

		int probetype_val = probetype_rpt.intValue();
		int probe_flags_val = probe_flags_rpt.intValue();
		int sig_bits_val = mrs_val_rpt.intValue();
		String serialNumberString = String.valueOf(probe_sn);
		serialNumberString=  getProbeSerialNum(serialNumberString);
		String sVer = String.valueOf(prg_ver);
		// The coordinates come off the stream as z, y, x, and they are passed in the positions
		// this constructor expects.
		changeProbe = new Probe(pName, serialNumberString, z_value,
				base_temp, center_serror, tip_tip_distcomp, relp_max_values, y_value, 2,
				probetype_val, -1.0, probe_flags_val,0, sVer,x_value,true);
	}


	/**
	 * Generates a probe change from the debug info in C:\temp\autoProbe.txt,
	 * for testing.
	 *
	 * @param testProbe
	 */
	private void generateDebugProbeEvent(boolean testProbe) throws TrackerException {

		String dummySerialNumber = "6PRB0199998";
		String defaultLegacyProbe = "";

		try{
			File mf = new File("C:\\temp\\autoProbe.txt");
			if (mf.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(mf));
				defaultLegacyProbe = br.readLine();
				br.close();
			}
		}catch (IOException ex) {
		}

		// The file's first line must hold at least two comma-separated fields, the first an
		// integer. Otherwise split or parseInt throws.
		String [] s = defaultLegacyProbe.split(",");
		Integer probeConnect =Integer.parseInt(s[0]);

		String probeSerialNum = s[1];

		// A test probe is looked up among active probes only. If the lookup throws, a dummy probe
		// is created with type 1 instead of 0.
		if (testProbe)
		{
			try {
				probeManager.setAllProbesToInactive();
				changeProbe =probeManager.getProbeBySerialAndActive(probeSerialNum);
			} catch (Exception e) {
				Probe probe = new Probe("Default", dummySerialNumber, -1.0, -1.0,-1.0, -1.0, -1.0, -1.0, 2,
						1, -1.0,0, 0,
						probeSerialNum, -1.0, true);
				changeProbe = probeManager.createDummyProbe(probe);
			}
		}
		else
			{
			try {
				probeManager.setAllProbesToInactive();
				changeProbe =probeManager.getProbeBySerial(probeSerialNum);
			} catch (Exception e) {
				Probe probe = new Probe("Default", dummySerialNumber, -1.0, -1.0,-1.0, -1.0, -1.0, -1.0, 2,
						0, -1.0,0, 0,
						probeSerialNum, -1.0, true);
				changeProbe = probeManager.createDummyProbe(probe);
			}
			}
	}

	private boolean checkIfTrkShortWarmupCapable() throws TrackerException {
		Object [] data = readOneTimeData(new DataTag[] {new DataTagUnsigned32("system.serial_type.value")});
		int value = ((Long)data[0]).intValue();
		// bit 0x100 of the serial type marks short warmup capability
		if ((value & 0x100) == 0)
			return false;
		return true;
	}

	/**
	 * Executes an init command, with the timeout the tracker reports
	 * if it can be read.
	 */
	private void executeInit(String initCommand) throws TrackerException {
		Object [] data = null;
		try {
			data = readOneTimeData(new DataTag[] {new DataTagUnsigned32("system.init.command.timeout.value")});
		} catch (TrackerException e) {}
		if (data != null && data[0] != null) {
			// The tracker reports the timeout in seconds, so 120 becomes 120000 ms. The command
			// then gets the " timeout" suffix.
			int timeout = ((Long)data[0]).intValue() * 1000;
			trackerCommand(initCommand + " timeout", timeout);
		}
		else {
			// If the timeout tag cannot be read, the plain command runs with a fixed 180000 ms.
			trackerCommand(initCommand, 180000);
		}
	}

	private static final int 		NOOP_TIMEOUT 			= 1000;
	private static final int 		SEND_COMMAND_TIMEOUT 	= 3000;
	private static final int 		RECONNECT_TIMEOUT 		= 20000;
	private static final int 		RESP_WAIT_TIMEOUT 		= 15000;
	private String probe_connect_tag = "sixdof.probe_adapter.active";
	private String probe_model_type_tag = "sixdof.probe_adapter.model_type.value";
	/* timeout for the file transfer */
	private static final int 	MAX_TIME_OUT_FOR_FILE_TRANSFER = 120000;

	private void connectClient(String host, String user, String pass) throws FtpException {
		// An existing client is reused. On a failed connect the field is reset to null, so the
		// next call builds a new client.
		if (ftpClient == null) {
			ftpClient = createClient();
			try {
				ftpClient.connect(host, user, pass);
			} catch (FtpException exception) {
				// Without this reset, later calls would reuse a client that never connected.
				ftpClient = null;
				throw exception;
			}
		}
	}

	// protocol type 1 selects SFTP, anything else FTP
	private Ftp createClient() {
		Ftp client = new CypherFtp(debugWriter, portUtility);
		if (protocolType == 1)
			client = new CypherSftp(debugWriter, portUtility);
		return client;
	}

	private void downloadFile(String source, String destination) throws Exception {
		// The tracker must be ready before the client downloads.
		readyForCommand();
		ftpClient.downloadFile(source, destination);
	}
}
