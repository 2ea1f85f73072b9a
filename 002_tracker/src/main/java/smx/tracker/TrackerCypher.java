package smx.tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Paths;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import smx.ftp.Ftp;
import smx.ftp.FtpException;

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

    private static int DOWNLOAD_JAR = 6;


    private static final int[] diagMap =
    {0, 8, 8, 8, 8, 8, 1, 4, 5, 8, 8, 3, 6, 8};
    private static final int[] changeMap =
    {0, 2, 1, 4, 3};
    private static final int[] statusMap =
    {0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 19, 20, 0, 22, 23, 24};

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////// CONSTANTS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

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

    private Ftp ftpClient = null;
    private LinkedList maintainApp = null;
    private String fileDirectory = "";

    // data members for measuring
    private int[] measureTypeList = null;
    private boolean generalMeasureFlag = false;
    private boolean readInProgress = false;
    private Filter measureFilter = null;

    // data members for background measuring
    private int[] bkndMeasureTypeList = null;
    private boolean bkndReadInProgress = false;
    private boolean bkndGeneralMeasureFlag = false;
    private Filter bkndMeasureFilter = null;

    // data members for the factory flavors of background measuring
    private int[] factoryBkndMeasureTypeList = null;
    private boolean factoryBkndReadInProgress = false;
    private boolean factoryBkndGeneralMeasureFlag = false;
    private Filter factoryBkndMeasureFilter = null;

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
    private int accessLevel = 0;
    private boolean isAsyncTcp = false;

    private static final int NUM_TRIES_TCP_SERVER = 100;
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

    private DataTag[] pointMeasurementTags = new DataTag[6];

    private boolean measureInProgress = false;

    private boolean bkndMeasureInProgress = false;
    private boolean factoryBkndMeasureInProgress = false;

    private MeasureCfg oldmeasureCfg = null;

    private DataTag[] oldmeasureTags = null;

    private int[] oldmeasureTypeList = null;

    private MeasureCfg oldbkndMeasureCfg = null;

    private DataTag[] oldbkndMeasureTags = null;

    private int[] oldbkndMeasureTypeList = null;

    private MeasureCfg oldfactoryBkndMeasureCfg = null;

    private DataTag[] oldfactoryBkndMeasureTags = null;

    private int[] oldfactoryBkndMeasureTypeList = null;

    private long MCUVersionNumber = 0;

    private JarClassLoader jarClassLoader = null;

    private Map jarCache = Collections.synchronizedMap(new HashMap(500));

    private boolean factoryConnect = false;

    private boolean factoryDisconnect = false;

    private int NUM_EXT_TEMP_SENSORS = 4;

    ArrayList tmpDownloadedJarsPath = new ArrayList(10);
    Random generator = new Random();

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
                tmpJarFileToUse = (JarFile) jarCache.get((Object) tmpJarNamesToUse[i]);

                if (tmpJarFileToUse == null)
                {
                    URL tmpJarURL = null;

                    JarURLConnection tmpJarConn = null;

                    try
                    {
                        if (parReadFromLocal)
                        {
                            String tmpURL = (String) "jar:file:/";

                            if (fileDirectory.startsWith("//"))
                            {
                                tmpURL = tmpURL + "/";
                            }

                            tmpURL = tmpURL + fileDirectory + tmpJarNamesToUse[i] + "!/";
                            tmpJarURL = new URL(tmpURL);
                            logLine("Download jar: " + tmpURL);
                        }
                        else
                        {
                            String tmpJarFileName = System.getProperty("java.io.tmpdir");
                            tmpJarFileName = tmpJarFileName + "\\" + generateJarName();
                            logLine("Download jar: " + tmpJarFileName);

                            if (protocolType == 0)
                                readFile(tmpJarFileName, tmpJarNamesToUse[i]);
                            else if (protocolType == 1)
                                sftpDownloadJarFile(tmpJarNamesToUse[i], tmpJarFileName);
                            tmpJarURL = new URL("jar", "", -1, "file:/" + tmpJarFileName + "!/");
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
                            String jarPath = (String) tmpJarFile.getName();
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
}
