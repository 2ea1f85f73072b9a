package smx.tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarFile;
import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.ftp.FtpOutOfPortsException;
import smx.utility.PortUtility;
import smx.utility.TrkDatagramSocket;
import smx.utility.TrkServerSocket;

public class TrackerCypher implements TrackerInterface {

    private Ftp ftpClient = null;
    // General measure
    private int[] measureTypeList = null;
    private boolean generalMeasureFlag = false;
    private boolean readInProgress = false;
    private Filter measureFilter = null;
    // Background measure
    private int[] bkndMeasureTypeList = null;
    private boolean bkndReadInProgress = false;
    private boolean bkndGeneralMeasureFlag = false;
    private Filter bkndMeasureFilter = null;
    // Factory background (snoop level) measure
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
    private byte[] buf = null;
    private byte[] bkndBuf = null;
    private byte[] asyncBuf = null;
    private byte[] factoryBkndBuf = null;
    private BufferedReader asyncInput = null;
    private boolean asyncReadInProgress = false;
    private boolean asyncReadInterrupted = false;
    private int accessLevel = USER_ACCESS_LEVEL;
    private boolean measureInProgress = false;
    private boolean bkndMeasureInProgress = false;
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
    private long MCUVersionNumber = 0;
    private JarClassLoader jarClassLoader = null;
    private Map jarCache = Collections.synchronizedMap(new HashMap(500));
    ArrayList tmpDownloadedJarsPath = new ArrayList(10);
    final static int USER_ACCESS_LEVEL = 0;
    final static int FACTORY_ACCESS_LEVEL = 2;
    boolean sixDofCapableTrk = false;
    private String ipAddressToUse = null;
    private String genProbeChangeEventTagName = "sixdof.probe_software.change.value";
    private boolean genProbeChangeTagSupported = false;
    private int[] mcuVNum;
    private boolean isCatEyeTargetCapable = false;
    private static String reconnectIp = null;
    private static String userName = null;
    private static String password = null;
    private static PrintWriter debugWriter = null;
    private static boolean disconnectCalled = false;
    private static boolean communicationDropSupported = false;
    private boolean shortWarmupSupported = false;
    private boolean needHomeSupported = false;
    private ProbeManager probeManager = null;
    private boolean sixProbeRev2Supported = false;
    private String probe_kin_adapter_connect_tag = "sixdof.kinematic_tip.active";
    private String probe_kin_adapter_change_tag = "sixdof.tip.tip_change.value";
    private PortUtility portUtility;
    private TrkServerSocket trkVideoServerSocket = null;
    private TrkDatagramSocket trkAsyncDgSocket = null;
    private TrkDatagramSocket trkForeGndDgSocket = null;
    private TrkDatagramSocket trkBackGndDgSocket = null;
    private TrkDatagramSocket trkFactoryBackGndDgSocket = null;
    private static int protocolType = 0;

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
            boolean isContinuous, boolean isEncSnoop, Ftp ftpClient, String method)
            throws TrackerException {
        int[] retVal = null;
        MeasureCfg oldMeasureCfg;
        DataTag[] oldMeasureTags;
        int[] oldMeasureTypeList;
        retVal = null;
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
            sendMeasureCfg(ftpClient, cfg, tags, method);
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
            accessLevel = USER_ACCESS_LEVEL + 1;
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
        if (timeout < 15 * 1000) {
            timeout = 15 * 1000;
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
            if (responseCode != 200) {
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
}
