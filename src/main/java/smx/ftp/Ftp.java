package smx.ftp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

import smx.utility.LittleEndianInputStream;
import smx.utility.LittleEndianOutputStream;
import smx.utility.PortUtility;
import smx.utility.TrkServerSocket;
import smx.utility.UtilityOutOfPortsException;

/**
 * Support functions for FTP. There are three major categories of FTP
 * operation supported by this class:
 *
 * <ul>
 * <li>connect, disconnect, get status, command
 * <li>data transfer to target
 * <li>data transfer from target
 * </ul>
 */
public class Ftp {
	private static final int COMMAND_PORT = 21;	// well-known

	// Define the FTP result (response) codes that this class might
	// generate:
	public static final int OPENING_DATA_CONNECTION = 150;
	public static final int COMMAND_OK = 200;
	public static final int CONNECT_OK = 210;
	public static final int GOODBYE = 221;
	public static final int DATA_PORT_CLOSED = 226;
	public static final int USER_LOGGED_IN = 230;
	public static final int NEED_PASSWORD = 331;
	public static final int DATA_PORT_CLOSED_ABNORMALLY = 426;
	public static final int USER_NOT_LOGGED_IN = 530;
	public static final int COMMAND_FAILED = 556;
	public static final int OUT_OF_SESSIONS = 421;

	// States of a single-session FTP connection:
	protected static final int READY_FOR_COMMAND = 0;
	protected static final int WAITING_FOR_COMMAND_RESPONSE = 1;
	protected static final int WAITING_FOR_OTHER_THREAD_TO_ABORT = 2;
	protected static final int THREAD_ABORT_COMPLETE = 3;
	private static final int WAITING_FOR_ABORT_RESPONSE = 4;
	protected static final int ABORT_COMPLETE = 5;

	// Define the timeout to use while waiting for responses to
	// commands with an automatic abort mechanism:
	protected static final int COMMAND_POLL_TIMEOUT = 500;
	
	// Member data (state information) and utility objects:
	protected BufferedReader commandInput;
	protected BufferedWriter commandOutput;
	protected Socket commandSocket;
	protected Socket dataSocket;
	private InputStream dataRawInput;
	private OutputStream dataRawOutput;
	private BufferedReader dataTextReader;
	private PrintWriter dataTextWriter;
	private DataInput dataInput;
	private DataOutput dataOutput;

	protected int commandState = READY_FOR_COMMAND;
	protected boolean responseIsInterrupted = false;
	protected boolean dataTransferInProgress = false;
	protected boolean isLittleEndianData = false;
	
	// Most recent line received on the command connection:
	protected String lastCommandResponse = null;

	// Optional FTP debug trace:
	protected PrintWriter debugWriter = null;
	
	private boolean useCustomPort = false;
	private TrkServerSocket trkServerSocket; 
	
	protected PortUtility portUtility;
	protected int cmdPort;
	
	protected FtpLogger ftpLogger = null;

	public Ftp (boolean littleEndianData)
	{
		ftpLogger = new FtpLogger();
		setDataOrientation (littleEndianData);
		trkServerSocket = new TrkServerSocket(null);
	}

	public Ftp () {
		this(false);
	}
	
	/**
	 * The server socket is replaced so that data ports also come from portUtility.
	 */
	public Ftp(PortUtility portUtility) {
		this(false);
		this.portUtility = portUtility;
		trkServerSocket = new TrkServerSocket(portUtility);
	}
	
	public Ftp (PrintWriter debugWriter, PortUtility portUtility) {
		this (portUtility);
		this.debugWriter = debugWriter;
	}

	private int getResponseNum (String response)
		throws FtpException
	{
		StringTokenizer strtok = new StringTokenizer (response);
		// Only the first whitespace-delimited token is parsed. For example, "226 Transfer
		// complete" yields 226, while a token such as "230-Welcome" raises FtpProtocolException.
		String responseNum = strtok.nextToken();
		try{
			return Integer.parseInt (responseNum);
		}catch (NumberFormatException e){
			throw new FtpProtocolException();
		}
	}

	protected int getResponse (int timeout)
		throws IOException, FtpException
	{
		// The timeout must be set before each read, because callers use different limits on the
		// same socket. An expired read surfaces as an InterruptedIOException.
		commandSocket.setSoTimeout (timeout);
		lastCommandResponse = commandInput.readLine();
		logLine("FTP resp: " + lastCommandResponse + ": " + new java.util.Date().toString());
		ftpLogLine("");
		// A null line means the server closed the command connection.
		if (lastCommandResponse == null){
			throw new FtpDataSocketException();
		}
		return getResponseNum (lastCommandResponse);
	}

	private int getNonAbortableResponse (int timeout)
		throws FtpException
	{
		try{
			return getResponse (timeout);
		}catch (IOException e){
			throw new FtpIOException();
		}
	}

	private int getAbortableResponse (int timeout)
		throws FtpException
	{
		int pollTimeout, actualPollTimeout;
		if (0 != timeout){
			pollTimeout = timeout;
		}else{
			pollTimeout = COMMAND_POLL_TIMEOUT;
		}
		logLine("FTP get resp: " + new java.util.Date().toString());
		while (true){
			// The socket timeout is capped at COMMAND_POLL_TIMEOUT so that a waiting thread wakes
			// at least every 500 ms to see whether another thread set responseIsInterrupted. With
			// a timeout of 1200 the reads wait 500, 500, then 200 ms, after which pollTimeout
			// reaches 0 and FtpNoResponseException is thrown. With a timeout of 0, pollTimeout
			// stays at 500 and is never reduced, so the loop only ends on a reply, an abort or an
			// I/O error.
			actualPollTimeout = Math.min (pollTimeout, COMMAND_POLL_TIMEOUT);
			try{
				return getResponse (actualPollTimeout);
			}catch (InterruptedIOException e){
				// A poll timeout only turns into an abort when another thread has raised the flag,
				// either in cmdAbort or in abortTransfer.
				if (responseIsInterrupted){
					throw new FtpAbortedException();
				}else if (timeout > 0){
					pollTimeout -= actualPollTimeout;
					actualPollTimeout = Math.min (pollTimeout, COMMAND_POLL_TIMEOUT);
				}
				if (0 == pollTimeout){
					throw new FtpNoResponseException();

				}
			}catch (IOException e){
				throw new FtpIOException();
			}
		}
	}
	
	protected void sendCommand (String command)
		throws FtpException
	{
		try{
			ftpLogLine("");
			logLine("FTP send command: " + loggedCommand(command) + " " + new java.util.Date().toString());
			commandOutput.write (command);
			commandOutput.write ("\r\n");
			commandOutput.flush();
			logLine("FTP done send command: " + loggedCommand(command) + " " + new java.util.Date().toString());
			ftpLogLine("");
		}catch (InterruptedIOException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}
	}

	protected void flushOldResponses()
		throws FtpException
	{
		// Replies that arrived late, for instance after an earlier timeout, are discarded so that
		// the next read matches the command about to be sent. Clearing lastCommandResponse makes
		// getLastResponse fail until the new reply arrives.
		lastCommandResponse = null;
		try{
			int skipCount = commandSocket.getInputStream().available();
			if (skipCount > 0){
				commandInput.skip (skipCount);
			}
		}catch (IOException e){
			throw new FtpIOException();
		}
	}

	// Public utility functions: ////////////////////////////////////////

	public synchronized void setDataOrientation (boolean isLittleEndianData)
	{
		this.isLittleEndianData = isLittleEndianData;
	}

	/**
	 * Return the previous command response, for debugging purposes.
	 * @return the most recent command response
	 * @exception FtpNoResponseException no responses have been received
	 *   since the FTP connection
	 */
	public String getLastResponse ()
		throws FtpException
	{
		if (null == lastCommandResponse){
			throw new FtpNoResponseException();
		}
		return lastCommandResponse;
	}

	// Command methods: /////////////////////////////////////////////////

	/**
	 * Send a command, without waiting for a response. This can be
	 * used for doing nested commands.
	 * @param command The command to send.
	 * @exception FtpException command failed
	 */
	public void commandOnly (String command)
		throws FtpException
	{
		synchronized (this){
			if (null == commandSocket){
				throw new FtpNotConnectedException();
			}else if (null != dataSocket || READY_FOR_COMMAND != commandState){
				throw new FtpBusyException();
			}
			flushOldResponses();
			sendCommand (command);
			// The state is set only after the command is actually sent. cmdAbort relies on it to
			// know that a reply is outstanding.
			commandState = WAITING_FOR_COMMAND_RESPONSE;
		}
	}

	/**
	* Wait for a response to a previous command. This can be
	* used for doing nested commands.
	*
	* @param timeout Maximum time period is milliseconds. If set to
	* zero, then FTP polls for responses at short intervals, and
	* allows automatic aborts from other threads.
	* @return response number
	* @exception FtpException exception, e.g, response timeout
	*/
	public int responseOnly (int timeout)
		throws FtpException
	{		
		int response = -1;
		try{
			response = getAbortableResponse (timeout);
		}catch (FtpAbortedException e){
			// handled below through the command state
		}catch (FtpException e){
			// Abort and ensure some response so we remain in synch.
			try{
				// After a timeout or protocol error, "abor" is sent and replies are drained up to
				// 226. This keeps the next command from reading this command's late reply. Errors
				// here are ignored, because the original exception is the one rethrown.
				sendCommand ("abor");
				while (DATA_PORT_CLOSED != getNonAbortableResponse (10*1000)){
					// do nothing
				}
			}catch (Exception ee){
			}
			
			synchronized (this){
				if (WAITING_FOR_OTHER_THREAD_TO_ABORT == commandState){
					// Let the aborting thread go on with its "abor" exchange:
					commandState = THREAD_ABORT_COMPLETE;
					notify();
				}else{
					commandState = READY_FOR_COMMAND;
				}
			}
			throw e;
		}
		// Only if no exception is thrown, return to regular state:
		synchronized (this){
			// The reply may have arrived normally, yet cmdAbort has since claimed the connection.
			// Hand control over to it, wait until its "abor" exchange is finished, and then report
			// the command as aborted.
			if (WAITING_FOR_OTHER_THREAD_TO_ABORT == commandState){
				// Complete abort protocol by entering THREAD_ABORT_COMPLETE:
				synchronized (this){
					commandState = THREAD_ABORT_COMPLETE;
					notify();
					try{
						// wait for ABORT_COMPLETE
						wait();
					}catch (InterruptedException e){
						// give up waiting
					}
				}
				throw new FtpAbortedException();
			}else{
				commandState = READY_FOR_COMMAND;
			}
		}
		return response;
	}

	/**
	 * Send a command to the target and wait for a response.
	 * @param command The command to send.
	 * @param timeout Maximum time period is milliseconds. If set to
	 * zero, then FTP polls for responses at short intervals, and
	 * allows automatic aborts from other threads.
	 * @return response number
	 * @exception FtpException exception, e.g, timeout
	 */
	public int command (String command, int timeout)
		throws FtpException
	{
		commandOnly (command);
		logLine("FTP in wait response ");
		int ans = responseOnly (timeout);
		logLine("FTP out wait response " + ans);
		return ans;
	}
	
	// Methods for connect to and disconnect from target: ///////////////

	public synchronized int connect (String hostName, String userName,
									String password)
		throws FtpException
	{
		if(ftpLogger == null)
			ftpLogger = new FtpLogger();
		
		if (null != commandSocket){
			throw new FtpAlreadyConnectedException();
		}
		// Open connection:
		try{
			if(portUtility != null && portUtility.useCustomPort()) {
				ArrayList ports = new ArrayList(10);
				try {
					// Ports that fail to bind are retried with the next candidate and collected
					// for release in finally. The port that does bind is kept in cmdPort and is
					// released only on a connect failure or in disconnect.
					while(true) {
						try {
							cmdPort = portUtility.getAvailablePort();
							logLine("******************port: " + cmdPort);
							commandSocket = new Socket();
							commandSocket.setReuseAddress(true);
							commandSocket.bind(new InetSocketAddress(cmdPort));
							commandSocket.connect(new InetSocketAddress(hostName, COMMAND_PORT));
							break;
						} 
						catch(BindException bindexc) {
							try{
								commandSocket.close();
							}catch (IOException ex){
							}
							ports.add(Integer.valueOf(cmdPort));
						}
					}
				} finally {
					// Release the ports that could not be bound
					for(int i=0; i<ports.size(); i++) {
						int portnum = ((Integer)ports.get(i)).intValue();
						portUtility.closePort(portnum);
					}
				}
			} else {
				commandSocket = new Socket (hostName, COMMAND_PORT);
			}
			InetAddress localAddress = commandSocket.getLocalAddress();
			logLine("******************localaddr: " + localAddress.getHostAddress());
			
			int localPort = commandSocket.getLocalPort();
			logLine("******************localPort: " + localPort);
			
			int hport = commandSocket.getPort();
			logLine("******************hport: " + hport);
			
			InputStream tempInput = commandSocket.getInputStream();
			OutputStream tempOutput = commandSocket.getOutputStream();
			commandInput = new BufferedReader(new InputStreamReader (tempInput));
			commandOutput= new BufferedWriter(new OutputStreamWriter (tempOutput));

			// The server greeting must be CONNECT_OK within 10 s. Any other code closes the socket
			// and is reported with that code.
			int response = getResponse (10*1000);
			if (CONNECT_OK != response){
				throw new FtpIOException(response);
			}
			// connect resets the state, which disconnect leaves at ABORT_COMPLETE.
			commandState = READY_FOR_COMMAND;
		}catch (FtpException e){
			releaseCommandSocket();
			throw e;
		}catch (IOException e){
			logLine("Exception in FTP connect ");
			if (debugWriter != null){
				e.printStackTrace(debugWriter);
			}
			releaseCommandSocket();
			if( e instanceof UtilityOutOfPortsException )
				throw new FtpOutOfPortsException();
			
			throw new FtpIOException();
		}

		// Login to target:
		int response = command ("user " + userName, 10*1000);
		// The password is sent only when the server asks for it with 331. The caller receives the
		// last reply and must check it for USER_LOGGED_IN itself.
		if (NEED_PASSWORD == response){
			response = command ("pass " + password, 10*1000);
		}
		return response;
	}

	/**
	 * Closes the command socket of a failed connect and returns its local port to the port
	 * utility, so connect can be called again.
	 */
	private void releaseCommandSocket(){
		if(commandSocket != null){
			try{
				commandSocket.close();
			}catch (IOException ex){
			}
			if(portUtility != null && portUtility.useCustomPort()) {
				logLine("closePort " + cmdPort);
				portUtility.closePort(cmdPort);
			}
		}
		commandSocket = null;
		commandInput = null;
		commandOutput = null;
	}

	/**
	 * The command as the log shows it: a password is left out.
	 */
	protected static String loggedCommand(String command){
		return command.startsWith("pass ") ? "pass" : command;
	}

	protected void port (int dport) throws FtpException {
		byte[] ap = commandSocket.getLocalAddress().getAddress();		
		int[] dp = new int[4];
		for (int i=0; i<4; i++){
			dp[i] = ap[i];
			if (dp[i] < 0){
				dp[i] += 256;
			}
		}
		
		logLine("FTP port num " + dport);
		logLine("FTP Create port " +
							"port " + 
							dp[0] + "," + dp[1] + "," + dp[2] + "," + dp[3] + "," +
		dport/256 + "," + dport % 256 + " " + new java.util.Date().toString());
		int resp = command ("port " + dp[0] + "," + dp[1] + "," + dp[2] + "," + dp[3] + "," +
							dport/256 + "," + dport % 256, 10*1000);
		logLine("FTP Create port resp: " + resp + " " + new java.util.Date().toString());
	}
	
	protected int beginTransfer (String command)
	throws FtpException
	{
		// A transfer can start only when no data socket is open and no command reply is pending.
		if (null == dataSocket && READY_FOR_COMMAND == commandState){
			try{
				// The order is required. The listening socket must exist before PORT names its
				// port, and PORT must precede the stor/retr command, so the server can connect
				// back when the command arrives.
				ServerSocket serverSocket = trkServerSocket.createSocket();
				
				port(serverSocket.getLocalPort());
				logLine("FTP in commandOnly " + command + " using port: " + serverSocket.getLocalPort() + " " + new java.util.Date().toString());
				commandOnly (command);
				logLine("FTP out commandOnly " + command + " " + new java.util.Date().toString());
				int response;
				// The preliminary reply is read first so that a rejection is returned at once and
				// the command channel stays paired with the command just sent. The data connection
				// is accepted only after a positive preliminary reply.
				response = responseOnly (10*1000);
				if (response >= 100 && response < 200){
					serverSocket.setSoTimeout (10*1000);
					dataSocket = serverSocket.accept();
					dataSocket.setReceiveBufferSize(65536);
				}
				logLine("FTP commandOnly response " + response + " " + new java.util.Date().toString());
				return response;
			}catch (IOException e){
				if( e instanceof UtilityOutOfPortsException )
					throw new FtpOutOfPortsException();
				
				throw new FtpDataSocketException();
			} finally {
				// Only the listening socket is closed here. The accepted dataSocket stays open for
				// the transfer.
				if(null != trkServerSocket)
					trkServerSocket.closeSocket();
			}
		}
		
		logLine("FtpBusyException beginTransfer " + new java.util.Date().toString());
		
		throw new FtpBusyException();
	}
	
	protected void cleanDataSocket()
	{
		dataSocket = null;
		dataTextReader = null;
		dataTextWriter = null;
		dataInput = null;
		dataOutput = null;
		dataRawInput = null;
		dataRawOutput = null;
	}

	private int endTransfer()
		throws FtpException
	{
		return endTransfer (10*1000);
	}

	protected int endTransfer (int timeout)
		throws FtpException
	{
		synchronized (this){
			// For a stor transfer, closing the data socket is what tells the server the file has
			// ended. Only after that will it send the final 226.
			if (null != dataSocket){
				try{
					dataSocket.close();
				}catch (IOException e){	}
					
			} 
		}
		try{
	 		return getAbortableResponse (timeout);
		}finally{
			// The data fields are cleared even when waiting for the final reply fails, so a new
			// transfer can begin.
			synchronized (this){
			if (null != dataSocket){
				// This "if" might not be needed
				cleanDataSocket();
			}
		}
		}
	}			
	
	

	private int abortTransfer()
		throws FtpException
	{
		synchronized (this){
			// Any thread polling for the end-of-transfer reply with getAbortableResponse now gives
			// up with FtpAbortedException at its next poll.
			responseIsInterrupted = true;
		}
		try{
			int response;
			sendCommand ("abor");
			// Replies are drained until 226 so the command channel is back in step. Each read
			// waits at most 10 s.
			do{
				response = getNonAbortableResponse (10*1000);
			}while (DATA_PORT_CLOSED != response);
			return response;
		}finally{
			synchronized (this){
				responseIsInterrupted = false;
				if (null != dataSocket){
					try{
						dataSocket.close();
					}catch (IOException e){	}
						cleanDataSocket();
				}
				
				
			}
				
		}
	}

	/**
	 * This flag rejects a second concurrent send or receive with FtpBusyException. The flag is
	 * tested under the monitor, but the I/O itself runs outside it, so a blocked read or write
	 * does not stop abort or sendAbort/receiveAbort from taking the lock.
	 */
	private void transferPrologue() throws FtpException
	{
		if (dataTransferInProgress){
			throw new FtpBusyException();
		}
		dataTransferInProgress = true;
	}

	private void transferEpilogue()
	{
		dataTransferInProgress = false;
	}

	// Methods for transferring blobs to target: ////////////////////////

	/**
	 * Sends a file to the target.
	 * @param targetFileName file name
	 * @return Return code indicating eventual success/failure
	 * @exception FtpException fatal error,  lost target
	 *   connection, something bad happened
	 */
	public synchronized int sendStart (String targetFileName)
		throws FtpException
	{
		logLine("FTP in sendStart beginTransfer: " + new java.util.Date().toString());
		int beginResult = beginTransfer ("stor " + targetFileName);
		logLine("FTP out sendStart beginTransfer: " + beginResult + " " + new java.util.Date().toString());
		try{
			if (null != dataSocket){
				dataRawOutput = dataSocket.getOutputStream();
				dataTextWriter = new PrintWriter (
					new OutputStreamWriter (
						dataRawOutput), true);
				if(isLittleEndianData) {
					dataOutput = new LittleEndianOutputStream (dataRawOutput);
				} else {
					dataOutput = new DataOutputStream (dataRawOutput);
				}
			}
			return beginResult;
		}catch (IOException e){
			logLine("FTP in sendStart IOException: " + new java.util.Date().toString());
			throw new FtpDataSocketException();
		}
	}

	public void sendLine (String data)
		throws FtpException
	{
		PrintWriter saveDataTextWriter;
		// The stream is copied under the lock so that a concurrent abort may null the field
		// without this call dereferencing null midway.
		synchronized (this){
			if (null == dataTextWriter){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataTextWriter = dataTextWriter;
		}
		try{
			saveDataTextWriter.println (data);
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
	}

	public void sendBuffer (byte buf[])
		throws FtpException
	{
		OutputStream saveDataRawOutput;
		synchronized (this){
			if (null == dataRawOutput){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataRawOutput = dataRawOutput;
		}
		try{
			saveDataRawOutput.write(buf);
		}catch (InterruptedIOException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
	}

	public void sendByte (byte data)
		throws FtpException
	{
		DataOutput saveDataOutput;
		synchronized (this){
			if (null == dataOutput){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataOutput = dataOutput;
		}
		try{
			saveDataOutput.write(data);
		}catch (InterruptedIOException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}
		finally{
			synchronized (this){
				transferEpilogue();
			}
		
		}
	}

	public void sendUnsignedShort (int data)
		throws FtpException
	{
		DataOutput saveDataOutput;
		synchronized (this){
			if (null == dataOutput){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataOutput = dataOutput;
		}
		try{
			// Only the low 16 bits are written. For example, 65535 goes out as 0xFFFF in the
			// chosen byte order.
			saveDataOutput.writeShort((short) data);
		}catch (InterruptedIOException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
	}

	public void sendUnsignedInt (long data)
		throws FtpException
	{
		DataOutput saveDataOutput;
		synchronized (this){
			if (null == dataOutput){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataOutput = dataOutput;
		}
		try{
			// Only the low 32 bits are written. For example, 4294967295L goes out as 0xFFFFFFFF.
			saveDataOutput.writeInt((int)data);
		}catch (InterruptedIOException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
	}

	public void sendDouble (double data)
		throws FtpException
	{
		DataOutput saveDataOutput;
		synchronized (this){
			if (null == dataOutput){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataOutput = dataOutput;
		}
		try{
			saveDataOutput.writeDouble(data);
		}catch (InterruptedIOException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
		
	}
	
	
	

	/**
	 * Complete the file transfer request, gracefully, remaining
	 * in synchronization with the target.
	 * @return The response received in the protocol
	 * @exception FtpException fatal error
	 */
	public int sendEnd()
		throws FtpException
	{
		// The default is 30 minutes (30*60*1000 = 1,800,000 ms), because the target replies only
		// after it has stored the whole file.
		return sendEnd (30*60*1000);
	}

	/**
	 * Complete the file transfer request, gracefully, remaining
	 * in synchronization with the target. (This method can take
	 * a while to return, since target must acknowledge receipt of
	 * the entire file.)
	 * @param timeout Maximum time period is milliseconds. (A time
	 * period of zero causes the method perform a polling loop
	 * forever, aloowing the method to be aborted.)
	 * @return The response received in the protocol
	 * @exception FtpException fatal error
	 */
	public int sendEnd (int timeout)
		throws FtpException
	{
		synchronized (this){
			if (null == dataRawOutput){
				throw new FtpDataSocketException();
			}
		}
		return endTransfer (timeout);
	}

	/**
	 * Cancel the file transfer request.
	 * @return The response received on the wire after the abort
	 * @exception FtpException fatal error
	 */
	public int sendAbort()
		throws FtpException
	{
		synchronized (this){
			if (null == dataRawOutput){
				throw new FtpDataSocketException();
			}
		}
		return abortTransfer();
	}

	// Methods for retrieving blobs from target: ////////////////////////

	public synchronized int receiveStart (String targetFileName)
		throws FtpException
	{
		logLine("FTP in receiveStart beginTransfer: " + new java.util.Date().toString());
		int beginResult = beginTransfer ("retr " + targetFileName);
		logLine("FTP out receiveStart beginTransfer: " + beginResult + " " + new java.util.Date().toString());
		try{
			if (null != dataSocket){
				// A timeout of 0 means reads on the data socket block with no limit. An end of
				// stream or an abort ends them.
				dataSocket.setSoTimeout(0);
				dataRawInput = dataSocket.getInputStream();
				dataTextReader = new BufferedReader(new InputStreamReader(dataRawInput));

				if(isLittleEndianData){						
					dataInput = new LittleEndianInputStream (dataRawInput);
				} else {
					dataInput = new DataInputStream (dataRawInput);
				}
				
			}
			return beginResult;
		}catch (IOException e){
			logLine("FTP in receiveStart IOException: " + new java.util.Date().toString());
			throw new FtpDataSocketException();
		}
	}

	public synchronized int receiveBytesAvailable()
		throws FtpException
	{
		try{
			return dataRawInput.available();
		}catch (IOException e){
			throw new FtpIOException();
		}catch (NullPointerException e){
			// The raw stream is null when no receive is in progress.
			throw new FtpDataSocketException();
		}
	}

	public String receiveLine()
		throws FtpException
	{
		BufferedReader saveDataTextReader;
		synchronized (this){
			if (null == dataTextReader){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataTextReader = dataTextReader;
		}
		try{
			// This returns null at end of stream rather than throwing.
			return saveDataTextReader.readLine();
		}catch (EOFException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
	}

	public int receiveBuffer (byte buf[])
		throws FtpException
	{
		InputStream saveDataRawInput;
		synchronized (this){
			if (null == dataRawInput){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataRawInput = dataRawInput;
		}
		try{
			// This may fill only part of buf, and it returns -1 at end of stream.
			return saveDataRawInput.read(buf);
		}catch (EOFException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
	}

	public byte receiveByte()
		throws FtpException
	{
		DataInput saveDataInput;
		synchronized (this){
			if (null == dataInput){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataInput = dataInput;
		}
		try{
			return saveDataInput.readByte();
		}catch (EOFException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
	}

	public int receiveUnsignedShort()
		throws FtpException
	{
		DataInput saveDataInput;
		synchronized (this){
			if (null == dataInput){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataInput = dataInput;
		}
		try{
			return saveDataInput.readUnsignedShort();
		}catch (EOFException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
	}

	/**
	 * Receive an unsigned integer word. Java has no unsigned-integer-word datatype, so
	 * receive the value as a 64-bit signed datatype, and then convert it to an unsigned
	 * value by masking off the upper 32 bits.
	 * @return unsigned int value
	 * @exception FtpException fatal error, e.g. EOF, no response
	 */
	public long receiveUnsignedInt()
		throws FtpException
	{
		DataInput saveDataInput;
		synchronized (this){
			if (null == dataInput){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataInput = dataInput;
		}
		try{
			// A raw -1 becomes 4294967295, which keeps results in 0..2^32-1.
			return saveDataInput.readInt() & 0xffffffffL;
		}catch (EOFException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
	}
	
	
	public double receiveDouble()
		throws FtpException
	{
		DataInput saveDataInput;
		synchronized (this){
			if (null == dataInput){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataInput = dataInput;
		}
		try{
			return saveDataInput.readDouble();
		}catch (EOFException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
	}

	public void receiveSkip (int size)
		throws FtpException
	{
		InputStream saveDataRawInput;
		synchronized (this){
			if (null == dataRawInput){
				throw new FtpDataSocketException();
			}
			transferPrologue();
			saveDataRawInput = dataRawInput;
		}
		try{
			saveDataRawInput.skip (size);
		}catch (EOFException e){
			throw new FtpNoResponseException();
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			synchronized (this){
				transferEpilogue();
			}
		}
	}

	/**
	 * Complete the receive request, waiting for the data socket
	 * to close, keeping in synch with the target.
	 * @return The response on the wire, usually 226.
	 * @exception FtpException exception, e.g., fatal error
	 */
	public int receiveEnd()
		throws FtpException
	{
		synchronized (this){
			if (null == dataRawInput){
				throw new FtpDataSocketException();
			}
		}
		return endTransfer();
	}

	/**
	 * Cancel the receive request.
	 * @return The response in the protocol, usually 226.
	 * @exception FtpException fatal error
	 */
	public int receiveAbort()
		throws FtpException
	{
		synchronized (this){
			if (null == dataRawInput){
				throw new FtpDataSocketException();
			}
		}
		return abortTransfer();
	}

	/**
	 * Cancel the command currently in progress. If nothing is
	 * in progress, then change FTP state to ABORT_COMPLETE and
	 * return a fake abort response. "If nothing is in progress" is
	 * detected based on the value of commandState.
	 * @return The response in the protocol, usually 226.
	 * @exception FtpException fatal error
	 */
	private int cmdAbort()
		throws FtpException
	{
		// This is the abort handshake with the thread blocked in responseOnly. If no command is
		// pending, the state moves to ABORT_COMPLETE and a fake 226 is returned with no traffic on
		// the wire. If a reply is pending, the flag makes that thread's next poll throw
		// FtpAbortedException. This thread then waits until that thread reports
		// THREAD_ABORT_COMPLETE, sends "abor" itself, and wakes it with ABORT_COMPLETE. Any other
		// state means an abort is already running, so FtpBusyException is thrown.
		synchronized (this){
			switch (commandState){
			case READY_FOR_COMMAND:
					commandState = ABORT_COMPLETE;
					// and return the fake abort response
					return DATA_PORT_CLOSED;
			case WAITING_FOR_COMMAND_RESPONSE:
					responseIsInterrupted = true;
					commandState = WAITING_FOR_OTHER_THREAD_TO_ABORT;
					break;
			default:
					throw new FtpBusyException();
			}
		}

		// We can get here only if we're in WAITING_FOR_COMMAND_RESPONSE

		try{
			// Send an abort to close pending data connection request:
			
			int response = -1;
			int repeatedAbortTimeOut = 10*1000;
			
			
		
			synchronized (this){
				// The loop repeats the wait on spurious wakeups and on interrupts. Only
				// responseOnly sets THREAD_ABORT_COMPLETE.
				while (THREAD_ABORT_COMPLETE != commandState){
					try{
						wait();
					}
					catch (InterruptedException e){
						// keep waiting for THREAD_ABORT_COMPLETE
					}
				}
			}
	
			
			
			// The flag is cleared before "abor" goes out so that later abortable reads on this
			// connection are not aborted by mistake.
			responseIsInterrupted = false;
			sendCommand ("abor"); 
			
			commandSocket.setSoTimeout(repeatedAbortTimeOut);
			do{
				response = getNonAbortableResponse (repeatedAbortTimeOut);
			}while (DATA_PORT_CLOSED != response);
			
			return response;
		}catch (IOException e){
			throw new FtpIOException();
		}finally{
			// Signal the other thread to return:
			synchronized (this){
				// This runs even when the abort exchange fails, so the thread waiting in
				// responseOnly is always released.
				commandState = ABORT_COMPLETE;
				notify();
			}
		}

	}

	public int abort()
		throws FtpException
	{
		boolean busy = false;
		try{
			return cmdAbort();
		}catch (FtpBusyException e){
			busy = true;
			throw e;
		}finally{
			// The state returns to READY_FOR_COMMAND whether the abort succeeded or failed. A busy
			// call leaves the state to the abort already running.
			if (!busy){
				synchronized (this){
					commandState = READY_FOR_COMMAND;
				}
			}
		}
	}

	/**
	 * Disconnect from the target.
	 * @exception FtpException fatal error
	 */
	public synchronized void disconnect()
		throws FtpException
	{
		logLine("FTP Disconnect");
		if (null == commandSocket){
			throw new FtpNotConnectedException();
		}
		try{
			// When no command is pending, this only flips the state and sends nothing on the wire.
			cmdAbort();
			
			synchronized (this){
			if (null != dataSocket){
				try{
					dataSocket.close();
				}catch (IOException e){	}
					cleanDataSocket();
			}
		}
			sendCommand ("quit");
			
			// Replies are read until 221, with each read limited to 4 s. A timeout ends the wait
			// through the exception and the finally block.
			while (GOODBYE != getNonAbortableResponse (4000)){
			}
			
		}finally{
			logLine("close commandSocket ");
			try{
				commandSocket.close();
			}catch (IOException e){	}
			try{
				commandInput.close();
			}catch (IOException e){	}
			try{
				commandOutput.close();
			}catch (IOException e){	}
			commandSocket = null;
			commandInput = null;
			commandOutput = null;
			// This releases the local command port that connect bound, so it can be handed out
			// again.
			if(portUtility != null && portUtility.useCustomPort()) {
				logLine("closePort " + cmdPort);
				portUtility.closePort(cmdPort);
			}
			closeFtpLogger();
		}
	}

	/**
	 * Get the host device's IP address.
	 * @return The host device's IP address
	 * @exception FtpException host not connected
	 */
	public synchronized InetAddress getIPAddress()
		throws FtpException
	{
		if (null == commandSocket){
			throw new FtpNotConnectedException();
		}
		return commandSocket.getLocalAddress();
	}

	/**
	 * Get the remote device's IP address.
	 * @return the remote device's IP address
	 * @exception FtpException host not connected
	 */
	public synchronized InetAddress getRemoteIPAddress()
		throws FtpException
	{
		if (null == commandSocket){
			throw new FtpNotConnectedException();
		}
		return commandSocket.getInetAddress();
	}

	protected void logLine( String ln ){
		if (debugWriter != null){
			debugWriter.println (ln);
		}
		ftpLogLine(ln);
	}
	
	
	public void disconnectBeforeReconnect() throws FtpException{}
 
	public int commandIgnoreDataSocket (String command, int maxWaitTime)
	throws FtpException {
	return 0;
}
	
	public void downloadFile(String targetFileName, String destServerFileName) throws FtpException {}
	
	public void uploadFile(String destServerFileName, String targetFileName) throws Exception {}
	
	protected boolean sendPingRequest(InetAddress ia) {
		
		if( null == ia )
			return false;
		// check whether the address is reachable within 100 ms
		try {
			// The reachability check allows 100 ms. A null address or an I/O error counts as
			// unreachable.
			return (ia.isReachable(100));
		}
		catch( IOException e ) {
			return false;
		}
	}
	
	
	
	public void ftpLogLine(String ln){
		if(ftpLogger != null){
			ftpLogger.logLine(ln);
		}
		
	}
	
	public void closeFtpLogger(){
		if(ftpLogger != null){
			ftpLogger.close();
			ftpLogger = null;
		}
		
	}
	
}
