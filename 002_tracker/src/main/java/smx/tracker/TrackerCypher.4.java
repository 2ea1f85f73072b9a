package smx.tracker;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Date;
import java.util.StringTokenizer;
import smx.ftp.Ftp;
import smx.ftp.FtpAbortedException;
import smx.ftp.FtpAlreadyConnectedException;
import smx.ftp.FtpBusyException;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.ftp.FtpNotConnectedException;
import smx.ftp.FtpOutOfPortsException;
import smx.utility.TrkDatagramSocket;
import smx.utility.UtilityOutOfPortsException;

/** Implements the TrackerInterface class for Cypher Trackers.
 */
public class TrackerCypher implements TrackerInterface {

  // FTP client for this Cypher.
  private Ftp ftpClient = null;

  // These fields store the information needed during measurements.
  private int[] measureTypeList = null;
  private boolean generalMeasureFlag = false;
  private boolean readInProgress = false;
  private Filter measureFilter = null;
  private boolean cmdInProgress = false;
  private DatagramSocket dgSocket = null;
  private DatagramPacket packet = null;
  private byte[] buf = null;

  private DataTag[] pointMeasurementTags = new DataTag[6];

  private boolean measureInProgress = false;

  private static PrintWriter debugWriter = null;

  // Supplies the UDP socket on which measurement data is received.
  private TrkDatagramSocket trkForeGndDgSocket = null;

  private synchronized void localStartMeasure(MeasureCfg mcfg, DataTag[] tags,
					      boolean generalMeasureFlag)
       throws TrackerException {
    int newMeasureType[] = null;
    int response;
    
    logLine("~Start Measure: "+ new Date().toString());

    // Fails if not connected, or if a measurement or command is already in progress.
    readyForCommand();
	  	  
    logLine("Send Measure Cfg: "+ new Date().toString());

    newMeasureType = (int[]) checkAndSendCFGData(mcfg, tags, false, false, ftpClient,
						 "\\data\\measure.arg");
    logLine("in receiveMeasurementData: "+ new Date().toString());
    response = receiveMeasurementData(ftpClient);
    logLine("out receiveMeasurementData: " + response + " " + 
	    new Date().toString());
    // The measure command must answer 200; otherwise measureInProgress stays false and earlier
    // read settings are kept.
    if (response != 200)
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
	if (response != 150){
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
	  if (response != 226 && te==null) {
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

      dgSocket.setSoTimeout(5000);
    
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

      if ((Object) exc instanceof UtilityOutOfPortsException)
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
        retval[i] = 1;
      else if (tags[i] instanceof DataTagUnsigned16)
        retval[i] = 2;
      else if (tags[i] instanceof DataTagUnsigned32)
        retval[i] = 3;
      else if (tags[i] instanceof DataTagDouble)
        retval[i] = 4;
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
      case 1:
	// Masking with 0xFF reads the byte as unsigned, so 0xFF gives 255, not -1. The seven skipped
	// bytes pad the element to its 8-byte slot.
	dataObj = new Short((short) ((short)is.readByte()&(short)0xFF));
	is.skip(7);
	break;
      case 2:
	dataObj = new Integer(is.readUnsignedShort());
	is.skip(6);
	break;
      case 3:
	// Masking into a long keeps the value unsigned, so 0xFFFFFFFF gives 4294967295, not -1.
	dataObj = new Long(is.readInt()&0xFFFFFFFFL);
	is.skip(4);
	break;
      case 4:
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

}
