package smx.tracker;
import java.util.Date;
import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.ftp.FtpOutOfPortsException;

public class TrackerCypher implements TrackerInterface {
    private Ftp ftpClient = null;
    private boolean cmdInProgress = false;
    private MeasureCfg oldmeasureCfg = null;
    private DataTag[] oldmeasureTags = null;
    private MeasureCfg oldbkndMeasureCfg = null;
    private DataTag[] oldbkndMeasureTags = null;
    private MeasureCfg oldfactoryBkndMeasureCfg = null;
    private DataTag[] oldfactoryBkndMeasureTags = null;
    private boolean factoryConnect = false;
    private boolean factoryDisconnect = false;
    private String ipAddressToUse = null;
    private boolean localFactoryAccess = false;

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
                        if (response != 200) {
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
                String exictMsg = Tracker.res.getString("Failed_To_Reboot_Tracker");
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
                            exictMsg = Tracker.res.getString("Failed_To_Reboot_Tracker_Communications_Failed_Out_Of_Ports");
                            portsIssue = true;
                        }
                        else
                            exictMsg = Tracker.res.getString("Failed_To_Reboot_Tracker_Communications_Failed");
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
                                exictMsg = Tracker.res.getString("Failed_To_Connect_After_Reboot_Out_Of_Ports");
                                portsIssue = true;
                            }
                            else
                                exictMsg = Tracker.res.getString("Failed_To_Connect_After_Reboot");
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
                        throw new CustomPortsException(exictMsg);
                    else
                        throw new TrackerException(exictMsg);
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

}
