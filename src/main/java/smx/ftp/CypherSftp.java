/*
 * Gives the Sftp client the same abort-aware, ping-checked reply polling as CypherFtp. Here the
 * loop returns Response objects chosen by a message type and uses a ±250 ms timing window.
 * responseOnly resets commandState after each wait and performs the abort handshake.
 * disconnectBeforeReconnect ends the sftp session, and beginTransfer turns reply 425 into
 * FtpDataSocketException.
 */
package smx.ftp;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.util.Date;

import smx.utility.PortUtility;

public class CypherSftp extends Sftp {

	public CypherSftp(boolean littleEndianData) {
		super(littleEndianData);
	}

	public CypherSftp() {
		super(false);
	}

	public CypherSftp(PortUtility portUtility) {
		this((PrintWriter) null, portUtility);
	}

	public CypherSftp(PrintWriter debugWriter, PortUtility portUtility) {
		super(debugWriter, portUtility);
		this.debugWriter = debugWriter;
	}
  
	@Override
	protected Response responseOnly(int maxWaitTime, int responseType) throws FtpException {
		// rsp stays null when the wait is aborted and no thread waits on the abort, so callers can
		// receive null.
		Response rsp = null;
		try {
			rsp = callGetAbortableResponse(maxWaitTime, responseType);
		} catch (FtpAbortedException e) {
			// If command was cancelled, responseOnly is called by the abort
			// requester to flush the command when it completes.
		} catch (FtpException e) {
			// Every failure except an abort resets commandState to READY_FOR_COMMAND, including
			// not-connected, which is rethrown unchanged.
			commandState = READY_FOR_COMMAND;
			throw e;
		}

		synchronized (this) {
			// Same handshake as CypherFtp: mark the abort complete, wake the requester, block
			// until it notifies, then throw.
			if (WAITING_FOR_OTHER_THREAD_TO_ABORT == commandState) {
				// Abort was called; stay around until the requestor acknowledges.
				synchronized (this) {
					commandState = THREAD_ABORT_COMPLETE;
					notify();
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}				
				throw new FtpAbortedException();				
			} else {
				commandState = READY_FOR_COMMAND;
			}
		}
		return rsp;
	}

	@Override
	protected int endTransfer(int maxWaitTime) throws FtpException {		
		return super.endTransfer(maxWaitTime);		
	}	

	@Override
	public int commandIgnoreDataSocket(String command, int maxWaitTime) throws FtpException {		
		commandOnlyIgnoreDataSocket(command);
		// Uses the inherited one-argument responseOnly, which yields an int code rather than a
		// Response.
		int rc = responseOnly(maxWaitTime);
		if (rc != COMMAND_OK) {			
			logLine("Cypher SFTP NOOP response: "+rc + " " + new Date().toString());
		}
		return rc;
	}
	
	/**
	 * Only sends: unlike CypherFtp it checks neither connection nor busy state and leaves
	 * commandState unchanged.
	 */
	private void commandOnlyIgnoreDataSocket(String command) throws FtpException {		
		super.sendCommand(command);	
	}

	@Override
	public synchronized void disconnectBeforeReconnect() throws FtpException {
		logLine("In of Cypher SFTP disconnectBeforeReconnect: " + new Date().toString());
		// The null check plus reset make repeated calls harmless.
		if(sftp != null) {
			sftp.disconnect();
			sftp = null;
			logLine("-----sftp null: " + new Date().toString());
		}		
		logLine("Out of disconnectBeforeReconnect Cypher SFTP: " + new Date().toString());			
	}

	/**
	 * Same round-based wait as CypherFtp.getAbortableResponse, passing messageType to getResponse;
	 * maxWaitTime 0 waits without limit.
	 */
	public Response getAbortableResponse(int maxWaitTime, int messageType)  throws FtpException {
            int respWaitPeriodMillis = COMMAND_POLL_TIMEOUT;
		int maxWaitTimeRemaining = 0;
		int waitTimeThisRound    = 0;
		long currentTime         = 0;
		double afterSetReceiveTime = 0;

		double readTimeWindow = 250;
		boolean ping = false;
		
		if (0 != maxWaitTime)
			maxWaitTimeRemaining = maxWaitTime;
		else
			maxWaitTimeRemaining = respWaitPeriodMillis;
		
		while (true) {
			waitTimeThisRound = Math.min(maxWaitTimeRemaining, respWaitPeriodMillis);
			currentTime = System.currentTimeMillis();

			try {
				return getResponse(waitTimeThisRound, messageType);
			} catch (InterruptedIOException iioe) {	
				afterSetReceiveTime = System.currentTimeMillis() - currentTime;
				// Timeouts ending outside the poll period ±250 ms trigger a ping of
				// remoteIPAddress; a failed ping ends the wait with FtpNotConnectedException.
				if(! (afterSetReceiveTime >= (respWaitPeriodMillis-readTimeWindow) &&  afterSetReceiveTime <= (respWaitPeriodMillis + readTimeWindow))){					
					logLine("---------------------Cypher SFTP wifi drop : "
							+ afterSetReceiveTime + " " + new Date().toString());				
					
					ping = sendPingRequest(remoteIPAddress);
					logLine("ping: " + ping);
					if (! ping){						
						throw new FtpNotConnectedException();
					}
				}				
				if (responseIsInterrupted) {
					throw new FtpAbortedException();
				}
				if (maxWaitTime > 0)
					maxWaitTimeRemaining -= waitTimeThisRound;
				waitTimeThisRound = Math.min(maxWaitTimeRemaining, respWaitPeriodMillis);

				if (0 == maxWaitTimeRemaining) {
                    logLine("-----no resp");
					logLine("getAbortableResponse Cypher SFTP throw no response exp: "+ new Date().toString());
					throw new FtpNoResponseException();
				}
			} catch (IOException e) {
				logLine("#####################Cypher SFTP getAbortableResponse throw IOException: "
						+ new Date().toString());
				throw new FtpIOException();
			}
		}
	}
	
	private Response callGetAbortableResponse(
			int maxWaitTime, int messageType) throws FtpException {
		
		logLine("in Cypher SFTP getAbortableResponse: "
				+ new Date().toString());
		
		Response ans = getAbortableResponse(
				maxWaitTime, messageType);
		
		logLine("out Cypher SFTP getAbortableResponse: "
				+ new Date().toString());
		
		return ans;
	}
	


	@Override
	protected int beginTransfer(String command) throws FtpException {
		try {
			int rv=super.beginTransfer(command);
			logLine("Cypher SFTP commandOnly response " + rv + " "+ new Date().toString());
			if (rv== CypherFtp.CANNOT_OPEN_DATA_CONNECTION) {
			   logLine("-------------------------Cypher SFTP 425 425 425 425 "+new Date().toString());
			   throw new FtpDataSocketException();
			}
			else return rv;
		}
		catch(FtpException e){
			// Rethrown unchanged; unlike CypherFtp, no data socket is closed here.
			throw  e;
		}
	}

}
