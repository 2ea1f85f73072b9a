package smx.tracker;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import smx.ftp.Ftp;
import smx.ftp.FtpDataSocketException;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;

public class TrackerCypher implements TrackerInterface
{
	private Ftp ftpClient = null;

	private long MCUVersionNumber = 0;

	//whether the tracker supports SixDOF
	boolean sixDofCapableTrk = false;
	
	private String genProbeChangeEventTagName = "sixdof.probe_software.change.value";
	private boolean genProbeChangeTagSupported = false;
	private String probeAdapterNamePrefix = "6PRB";
	private int mcuVNum[];

	private long powerVersionNumber = -1;
	
	//if connected tool supports Cat_Eye product capability
	private boolean isCatEyeTargetCapable = false;

	private static String sessionId = "";
	boolean sessionIdFound = false;
	private static String reconnectIp = null;

	// print-writer for debug statements
	private static PrintWriter debugWriter = null;

	/**
	 * The connection state below is static, so it is shared by every instance: the disconnect
	 * flag, drop support, session id and reconnect address.
	 */
	private static boolean disconnectCalled = false;
	private static boolean communicationDropSupported = false;
	/**
	 * Command kinds for checkCommunicationAndDoSendCommandOnly; each value must stay distinct.
	 */
	private static int CMD = 2;
	private static int SEND_FILE = 3;
	private static int RECEIVE_FILE = 4;
	private static int DOWNLOAD_JAR = 6;
	private ProbeManager probeManager = null;
	
	private static int protocolType = 0;
	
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
			if (150==ftpClient.receiveStart("\\data\\session.dat")) {
				data = ftpClient.receiveLine();
				logLine("SessionID: ***");
			}
		} catch(FtpException e){
		} finally {
			try {
				// receiveEnd runs even when receiveStart failed or did not return 150, so the
				// transfer is always closed. Success needs the standard FTP 226 reply.
				if (226 == ftpClient.receiveEnd()) {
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
    		int noopResp = ftpClient.commandIgnoreDataSocket("noop",1000);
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
    		for (; itr< 3; itr++) {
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
						if (timeElapsed > 3000) {
							logLine("timeelapsed send command:"+command+" "+timeElapsed+" limit: "+3000 + " " + new Date().toString());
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
		    		if (response != 230) {
			            throw TrackerCypher.exceptionFromResponse(ftpClient, response);
			        }
		    		logLine("before reconnect to(itr, ip, sessionId, resp) " + (itr + 1) + "," + reconnectIp + "," + "***" + "," + new Date().toString());
		    		response = ftpClient.command("reconnect " + sessionId,20000);
		    		logLine("after reconnect to(itr, ip, sessionId, resp) " + (itr + 1) + "," + reconnectIp + "," + "***" + "," + response + "," + new Date().toString());
		    		if (response != 200) {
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
			if (itr == 3) {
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
        for (; itr < 3; itr++) {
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
        	// time left of the overall timeout
        	long remainingTimeout = timeoutValue - timeElapsed;
        	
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
	    		if (response != 230) {
		            throw TrackerCypher.exceptionFromResponse(ftpClient, response);
		        }
	    		// Only the response to lastcommand is requested here; the command itself is not
	    		// sent again. The session id is sent to the device but replaced by *** in the log.
	    		String cmd = "reconn_last_cmd_response" + " " + sessionId +" "+ lastcommand;
	    		String cmdForLog = "reconn_last_cmd_response" + " *** " + lastcommand;
	    		logLine("before "+cmdForLog+" " + (itr + 1) + " " + reconnectIp + new Date().toString());
	    		response = ftpClient.command(cmd,20000);	    		
	    		logLine("after "+cmdForLog+" " + (itr + 1) + " " +  reconnectIp+ " " + response + " " + new Date().toString());
	    		if (response != 200) {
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
        if (itr == 3) {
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
}
