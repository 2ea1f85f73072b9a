package smx.tracker;
import java.util.ArrayList;
import java.util.StringTokenizer;
import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpNoResponseException;

public class TrackerCypher implements TrackerInterface {

    private Ftp ftpClient = null;
    private ProbeManager probeManager = null;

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
        Object[] stuff = readProbeCalibrationResult();
        int sequenceNumber = ((Integer) stuff[0]).intValue();
        int errorCode = ((Integer) stuff[1]).intValue();
        double alpha = ((Double) stuff[2]).doubleValue();
        double beta = ((Double) stuff[3]).doubleValue();
        double epsilon = ((Double) stuff[4]).doubleValue();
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
        Object[] stuff = readISOProbeCalibrationResult();
        int sequenceNumber = ((Integer) stuff[0]).intValue();
        int errorCode = ((Integer) stuff[1]).intValue();
        double alpha = ((Double) stuff[2]).doubleValue();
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
                if (status != 150) {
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
                        if ((status != 226) && (lastexc == null)) {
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
                if (150 != status)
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
                        if (status != 226)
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
                if (status != 150) {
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
                        status = ftp.sendEnd(120000);
                        logLine("out writeFileContents sendEnd : " + status + new java.util.Date().toString());                                       
                        // 226 is the FTP reply for a completed transfer.
                        if ((status != 226) && (lastexc == null))  {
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

                if (150 != status) {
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

                        if (226 != status) {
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
}
