package smx.tracker;
import java.util.Date;
import java.util.StringTokenizer;
import smx.ftp.Ftp;
import smx.ftp.FtpException;

/**
    * Implements the {@link TrackerInterface} interface using a generic 'cypher'
    * protocol over FTP. 
    */
public class TrackerCypher implements TrackerInterface {

    /** The FTP connection to the server. */
    private Ftp ftpClient = null;

    /**
     * Selects the binary layout used in writeDataElement; 0 is the padded 8-byte layout.
     */
    private static int protocolType = 0;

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
     * An empty history gives an empty array.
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
                if (150 != response) {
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
                    if (226 != response) {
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
            case 1:
                ftpData.sendByte((byte) (((Short) elt).shortValue() & 0xFF));
                ftpData.sendByte((byte) 0);
                ftpData.sendUnsignedShort(0);
                ftpData.sendUnsignedInt(0L);
                break;
            case 2:
                ftpData.sendUnsignedShort(((Integer) elt).intValue());
                ftpData.sendUnsignedShort(0);
                ftpData.sendUnsignedInt(0L);
                break;
            case 3:
                ftpData.sendUnsignedInt(((Long) elt).longValue());
                ftpData.sendUnsignedInt(0L);
                break;
            case 4:
                ftpData.sendDouble(((Double) elt).doubleValue());
                break;
            default:
            }
        }
        // With protocolType 1 each value goes out at its own width with no padding, so a type-1
        // value takes one byte instead of eight.
        if (protocolType == 1) {
            switch (type) {
            case 1:
                ftpData.sendByte((byte) (((Short) elt).shortValue() & 0xFF));
                break;
            case 2:
                ftpData.sendUnsignedShort(((Integer) elt).intValue());
                break;
            case 3:
                ftpData.sendUnsignedInt(((Long) elt).longValue());
                break;
            case 4:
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
                if (150 != response) {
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
                    if (226 != response) {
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
                int ok = sendFTPStart(client, "\\data\\single.arg");
                logLine("out writeOneTimePoints sendFTPStart: " + ok + " : "
                        + new Date().toString());

                if (ok != 150) {
                    logLine("writeOneTimePoints sendFTPStart exceptionFromResponse: "
                            + new Date().toString());
                    throw exceptionFromResponse(client, ok);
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
                    int ok = client.sendEnd(10000);
                    logLine("out writeOneTimePoints sendEnd : " + ok + " : "
                            + new Date().toString());
                    // Here a reply other than 226 is recorded only when no send error came first.
                    if (ok != 226 && null == p_ex) {

                        logLine("writeOneTimePoints sendEnd exceptionFromResponse: "
                                + new Date().toString());
                        p_ex = exceptionFromResponse(client, ok);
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
        case 1:
            short rval = (short) ftpData.receiveByte();
            rval = (short) (rval & 0xFF);
            datum = new Short(rval);
            ftpData.receiveSkip(7);
            break;
        case 2:
            datum = ftpData.receiveUnsignedShort();
            ftpData.receiveSkip(6);
            break;
        case 3:
            datum = ftpData.receiveUnsignedInt();
            ftpData.receiveSkip(4);
            break;
        case 4:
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

        DataTag tags[] = { (DataTag) new DataTagUnsigned32("target.state") };

        Object[] rval = readOneTimeData(tags);

        // Unsigned 32-bit tags come back as Long and unsigned 16-bit tags as Integer. The target
        // counts as present only when target.state is 2.
        boolean present = ((int) ((Long) rval[0]).intValue()) == 2;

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
        boolean res = ((int) ((Integer) data[0]).intValue()) == 0
                && ((int) ((Integer) data[1]).intValue()) == 0
                && ((int) ((Integer) data[2]).intValue()) == 0;

        return res;
    }

    public boolean motorsOn() throws TrackerException {

        DataTag tags[] = { (DataTag) new DataTagUnsigned32("servo.motor_state.current") };

        Object[] rval = readOneTimeData(tags);

        boolean on = ((int) ((Long) rval[0]).intValue()) == 1;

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

        int psdStatus = ((int) ((Integer) rval[1]).intValue());

        // Bit 0x20 of the PSD status, or bit 0x01 or 0x20 of either encoder status, means not
        // initialized.
        if ((0x20 & psdStatus) != 0)
            return false;

        int azEncStatus = ((int) ((Integer) rval[2]).intValue());
        int zenEncStatus = ((int) ((Integer) rval[3]).intValue());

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

            int zeroStatus = ((int) ((Integer) rval[0]).intValue());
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
        case 0:
            return new UserSpecifiedDistance();
        case 1:
            return new InterferometerOnly();
        case 2:
            return new InterferometerSetByADM();
        case 3:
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
}
