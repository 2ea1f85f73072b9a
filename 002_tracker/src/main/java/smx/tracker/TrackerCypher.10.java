package smx.tracker;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.utility.TrkServerSocket;
import smx.utility.UtilityOutOfPortsException;

/**
 * Tracker implementation that sends text commands over the Ftp control connection and receives
 * video and target packets over a socket the tracker connects back to.
 */
public class TrackerCypher implements TrackerInterface {
    private Ftp ftpClient                 = null;
    private boolean cmdInProgress         = false;
    private DatagramSocket dgSocket       = null;
    private JarClassLoader jarClassLoader = null;
    private TrkServerSocket trkVideoServerSocket = null;

    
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
                if (data_code != 150) {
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

                    if ((data_code != 226) && (failure == null)) {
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
            dgSocket.setSoTimeout(5000);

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
            
            VideoData helper = null;
            
            ByteBuffer temp = null;
            CharBuffer t = null;
            byte[] tpb = null;
            int toGet = 0;
            int cnt = 0;
            String magic;

            int lastCall = -1;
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
}
