/*
 * Adds to the Ftp client a reply wait that polls in rounds, checks for abort requests between
 * rounds and pings the remote host when a read timeout ends at an unexpected time. responseOnly,
 * endTransfer and commandIgnoreDataSocket read replies through that loop and reset commandState
 * afterwards; if an aborting thread is waiting, they hand off to it first.
 * disconnectBeforeReconnect closes both sockets and returns the command port to the PortUtility.
 * beginTransfer closes the data socket when starting a transfer fails.
 */
package smx.ftp;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.util.Date;

import smx.utility.PortUtility;

public class CypherFtp extends Ftp {
	public static final int COMMAND_NOT_FOUND = 563;
	public static final int SESSION_NOT_FOUND = 564;
	/**
	 * beginTransfer turns this reply code from the superclass into an FtpDataSocketException.
	 */
	public static final int CANNOT_OPEN_DATA_CONNECTION = 425;

	public CypherFtp(boolean littleEndianData) {
		super(littleEndianData);
	}

	public CypherFtp() {
		super(false);
	}
	
	// This utility is used to help in port management when a custom port range is
	// configured.
	/**
	 * This constructor is used to initialize class with custom port range.
	 * @param portUtility An instance of utility class outside (FTP4Client for example) the class
	 */
	public CypherFtp(PortUtility portUtility) {
		// Delegates with no debug writer, leaving debugWriter null while ports come from the given
		// PortUtility.
		this((PrintWriter) null, portUtility);
	}
	
	public CypherFtp(PrintWriter debugWriter, PortUtility portUtility) {
		super(debugWriter, portUtility);
		this.debugWriter = debugWriter;
	}
	
 
	@Override
	public int responseOnly(int maxWaitTime) throws FtpException {
		int rc = -1;

		// An aborted wait is swallowed and rc keeps -1, so -1 is returned unless another thread is
		// waiting on the abort.
		try {
			rc = callGetAbortableResponse(maxWaitTime);
		} catch (FtpAbortedException e) {
			// If command was cancelled, responseOnly is called by the abort
			// requester to flush the command when it completes.
		} catch (FtpNotConnectedException e) {
			// commandState is reset before rethrowing, so the next command is not rejected as
			// busy.
			commandState = READY_FOR_COMMAND;
			throw new FtpIOException();
		} catch (FtpException e) {
			commandState = READY_FOR_COMMAND;
			throw e;
		}

		synchronized (this) {
			// Handshake with the thread that requested the abort: mark it complete, wake that
			// thread, and block until it notifies back before throwing.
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
		return rc;
	}

	@Override
	protected int endTransfer(int maxWaitTime) throws FtpException {
		// The data socket is closed before the completion reply is awaited; a failed close is
		// ignored.
		synchronized (this) {
			if (null != dataSocket) {
				try {
					dataSocket.close();
				} catch (IOException e) {
				}
			}
		}

		try {
			return callGetAbortableResponse(maxWaitTime);
		} finally {
			synchronized (this) {
				if (null != dataSocket) {
					cleanDataSocket();
				}
			}
		}
	}

	@Override
	public int commandIgnoreDataSocket(String command, int maxWaitTime) throws FtpException {
		
		commandOnlyIgnoreDataSocket(command);
		int rc = responseOnly(maxWaitTime);
		if (rc != COMMAND_OK) {			
			logLine("Cypher FTP NOOP response: "+rc + " " + new Date().toString());
		}
		return rc;
	}
	
	/**
	 * Refuses when disconnected or when a reply is still outstanding, then discards stale replies
	 * and sends the command. It marks the reply as awaited; responseOnly later sets commandState
	 * back to READY_FOR_COMMAND.
	 */
	private void commandOnlyIgnoreDataSocket(String command) throws FtpException {
		synchronized (this) {
			if (null == commandSocket) {
				throw new FtpNotConnectedException();
			} else if (READY_FOR_COMMAND != commandState) {
				logLine("FtpBusyException Cypher FTP commandOnlyIgnoreDataSocket "+ new Date().toString());
				throw new FtpBusyException();
			}

			flushOldResponses();
			sendCommand(command);
			commandState = WAITING_FOR_COMMAND_RESPONSE;
		}
	}

	@Override
	public synchronized void disconnectBeforeReconnect() throws FtpException {
		logLine("In of Cypher FTP disconnectBeforeReconnect: " + new Date().toString());
		try {
			synchronized (this) {
				if (null != dataSocket) {
					try {
						logLine("datasocket close before Cypher FTP ");
						dataSocket.close();
						logLine("datasocket close after Cypher FTP");
					} catch (IOException e) {
					}
					cleanDataSocket();
				}
			}
		} finally {
			// Runs in finally so the command socket is released even if data-socket cleanup
			// throws; afterwards commands fail with FtpNotConnectedException.
			if (commandSocket != null) {
				try {
					logLine("commandSocket close before Cypher FTP");
					commandSocket.close();
					logLine("commandSocket close after Cypher FTP");
				} catch (IOException e) {
				}
				commandSocket = null;
				commandInput = null;
				commandOutput = null;
                // Release the port used by this session
				if (portUtility != null && portUtility.useCustomPort()) {				
                    logLine("closePort " + cmdPort);
					portUtility.closePort(cmdPort);
				}
			}
		}
		logLine("Out of disconnectBeforeReconnect Cypher FTP: " + new Date().toString());			
	}

	/**
	 * Waits in rounds of at most COMMAND_POLL_TIMEOUT ms. maxWaitTime 0 never counts down and
	 * waits until a reply, abort or error. A positive value counts down: 2500 with a 1000 ms poll
	 * gives rounds of 1000, 1000 and 500, then FtpNoResponseException.
	 */
	public int getAbortableResponse(int maxWaitTime)
			throws FtpException {
		int respWaitPeriodMillis = COMMAND_POLL_TIMEOUT;
		int maxWaitTimeRemaining = 0;
		int waitTimeThisRound    = 0;
		long currentTime         = 0;
		double afterSetReceiveTime = 0;
		double readTimeWindow = 100;  //tolerance period to compare lapsed time
		
		if (0 != maxWaitTime)
			maxWaitTimeRemaining = maxWaitTime;
		else
			maxWaitTimeRemaining = respWaitPeriodMillis;
		
		while (true) {
			waitTimeThisRound = Math.min(maxWaitTimeRemaining, respWaitPeriodMillis);

			currentTime = System.currentTimeMillis();

			try {
				return getResponse(waitTimeThisRound);
			} catch (InterruptedIOException iioe) {	
				afterSetReceiveTime = System.currentTimeMillis() - currentTime;
				// A timeout ending outside the poll period ±100 ms triggers a ping; no answer
				// means FtpNotConnectedException.
				if(! (afterSetReceiveTime >= (respWaitPeriodMillis-readTimeWindow) &&  afterSetReceiveTime <= (respWaitPeriodMillis + readTimeWindow))){					
					logLine("---------------------Cypher FTP wifi drop : "
							+ afterSetReceiveTime + " " + new Date().toString());					
					if (! sendPingRequest(getRemoteIPAddress())){						
						throw new FtpNotConnectedException();
					}
				}				
				// Aborts are noticed only here, after a round times out.
				if (responseIsInterrupted) {
					throw new FtpAbortedException();
				}
				if (maxWaitTime > 0)
					maxWaitTimeRemaining -= waitTimeThisRound;
				waitTimeThisRound = Math.min(maxWaitTimeRemaining, respWaitPeriodMillis);

				if (0 == maxWaitTimeRemaining) {
					logLine("getAbortableResponse Cypher FTP throw no response exp: "+ new Date().toString());
					throw new FtpNoResponseException();
				}
			} catch (IOException e) {
				logLine("#####################Cypher FTP getAbortableResponse throw IOException: "
						+ new Date().toString());				
				throw new FtpIOException();
			}
		}
	}
	
	/**
	 * The closing log line is written only when a reply arrives.
	 */
	private int callGetAbortableResponse(int maxWaitTime) throws FtpException {
		logLine("in Cypher FTP getAbortableResponse: "
				+ new Date().toString());
		int ans = getAbortableResponse(
				maxWaitTime);
		logLine("out Cypher FTP getAbortableResponse: "
				+ new Date().toString());
		return ans;
	}



	@Override
	protected int beginTransfer(String command) throws FtpException {
		try {
			int rv=super.beginTransfer(command);
			logLine("Cypher FTP commandOnly response " + rv + " "+ new Date().toString());
			if (rv== CANNOT_OPEN_DATA_CONNECTION) {
			   logLine("-------------------------Cypher FTP 425 425 425 425 "+new Date().toString());
			   throw new FtpDataSocketException();
			}
			else return rv;
		}
		catch(FtpException e){
			// Any FtpException from starting the transfer closes and nulls the data socket before
			// the same exception is rethrown.
			try{
			if (dataSocket != null) {
			    logLine("-------------------------Cypher FTP Closing data socket "+new Date().toString());
			   dataSocket.close();
			   dataSocket=null;
			}
			}
			catch (IOException e2){
			
			}
			throw  e;
		}
	}

}
