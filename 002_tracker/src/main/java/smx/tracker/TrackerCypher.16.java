package smx.tracker;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import smx.ftp.CypherFtp;
import smx.ftp.CypherSftp;
import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.utility.PortUtility;
import smx.utility.TrkDatagramSocket;
import smx.utility.TrkServerSocket;

public class TrackerCypher implements TrackerInterface {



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

	/**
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

	private String ipAddressToUse = null;
	boolean sessionIdFound = false;
	private boolean printOutput = false;

	private boolean localFactoryAccess = false;

	/**
	 * private String used to signify the generate event tag for
	 * a probe change.
	 */
	private String genProbeChangeEventTagName = "sixdof.probe_software.change.value";

	/**
	 * private Probe object.  Represented the probe data that is placed in
	 * the event when a new probe is recognized
	 * after a generate event of probe change tag.
	 */
	private Probe changeProbe = null;

	/**
	 * private boolean that tells us whether the current generate event tag that
	 * change the probe structure is supported.
	 */
	private boolean genProbeChangeTagSupported = false;

	/**
	 * private String used to signify the prefix of the probe name that is given
	 * to us from the tracker.
	 */
	private String probeAdapterNamePrefix = "6PRB";

	/**
	 * Used to signify the mcu software version number.  This
	 * is an arrayed integer representation.
	 */
	private int[] mcuVNum;

	/**
	 * Used to signify the power software version number.  This
	 * is a long representation.
	 */
	private long powerVersionNumber = -1;

	private boolean isCatEyeTargetCapable =  false;

	private int connectionType = 0;

	/**
	 * These statics are shared by every instance, so the session and reconnect credentials belong
	 * to the class, not to one tracker.
	 */
	private static String  sessionId = "";

	private static final int MAX_COMMUNICATION_DROP_TRIES = 3;


	private static String 		reconnectIp = null;
	private static String 		userName = null;
	private static String  		password = null;
	private static PrintWriter	debugWriter = null;
	private static boolean	  	disconnectCalled = false;
	// Whether the tracker supports recovery from communication drops.
	private static boolean		communicationDropSupported = false;

	/**
	 * These constants name the kind of operation passed when a command is sent; sendCommand passes
	 * CMD.
	 */
	private static int 		NONE 			= 1,
	CMD 			= 2,
	SEND_FILE 		= 3,
	RECEIVE_FILE 	= 4,
	DISCONNECT 		= 5,
	DOWNLOAD_JAR	= 6;
	private boolean			debugLog = false;

	private Ftp ftpClient = null;
	private long MCUVersionNumber = 0L;

	boolean sixDofCapableTrk = false;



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
			if (!(exception instanceof FtpIOException) && !((Object) exception instanceof FtpNoResponseException)) {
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
				if (!(secondException instanceof FtpIOException) && !((Object) secondException instanceof FtpNoResponseException)) {
					logLine("Throw FTP Exception WAIT For cmd resp DROP 2 : " + (new Date()).toString());
					throw secondException;
				}
				logLine("GET RESP Drop 2: " + (new Date()).toString());
				if ((Object) exception instanceof FtpNoResponseException) {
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
				int response = checkCommunicationAndDoGetResponseOnly(ftp, cmdString, 15000, System.currentTimeMillis());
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

	private boolean			shortWarmupSupported = false;
	private boolean 		needHomeSupported = false;
	private ProbeManager 	probeManager = null;



	private boolean			sixProbeRev2Supported = false;
	private String probe_connect_tag = "sixdof.probe_adapter.active";
	private String probe_kin_adapter_connect_tag = "sixdof.kinematic_tip.active";
	private String probe_kin_adapter_change_tag = "sixdof.tip.tip_change.value";
	private String probe_model_type_tag = "sixdof.probe_adapter.model_type.value";
	/* timeout for the file transfer */
	private static final int 	MAX_TIME_OUT_FOR_FILE_TRANSFER = 120000;


	/**
	 * Port utility handed to the FTP clients.
	 */
	private PortUtility 		portUtility;

	private TrkServerSocket trkVideoServerSocket 		= null;
	private TrkDatagramSocket trkAsyncDgSocket 		= null;
	private TrkDatagramSocket trkForeGndDgSocket   	= null;
	private TrkDatagramSocket trkBackGndDgSocket   	= null;
	private TrkDatagramSocket trkFactoryBackGndDgSocket 	= null;
	private static int protocolType = 0;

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
