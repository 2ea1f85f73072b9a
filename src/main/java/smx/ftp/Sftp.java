/*
 * Adapts the Ftp command-and-reply interface to an SftpClient that carries FTP-style text commands
 * and numeric reply codes over an SSH connection on port 22. Callers connect and authenticate
 * first; each command then goes through commandOnly, which requires commandState
 * READY_FOR_COMMAND, and responseOnly, which polls for the reply and sets the state back to ready.
 * Transfers open with sendStart or receiveStart (a port command, then stor or retr), move data
 * with "data" and "getdata" commands, and close with sendEnd or receiveEnd. Received content is
 * fetched whole on the first read and cached, with ctr and startPos as read cursors. Aborts
 * coordinate with a thread blocked in responseOnly through commandState, responseIsInterrupted and
 * wait/notify on this object.
 */
package smx.ftp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.StringTokenizer;

import net.schmizz.sshj.sftp.SFTPException;

import smx.utility.PortUtility;

public class Sftp extends Ftp {
	/**
	 * Port passed to SftpClient.connect; it is the standard SSH port.
	 */
	private static final int COMMAND_PORT = 22;

	protected SftpClient sftp = null;
	/**
	 * Index of the next line in dataSplits that receiveLine returns.
	 */
	private int ctr = 0;
	/**
	 * Lines of the received text, filled once by receiveAllData. It stays null until something
	 * non-empty arrives.
	 */
	private String[] dataSplits = null;
	/**
	 * Every byte of the received file, fetched once by receiveAllBytes. All binary receive methods
	 * read from it at startPos.
	 */
	private byte[] byteBuffer = null;
	private int startPos = 0;
	/**
	 * Picks the closing command in endTransfer: true after sendStart, false after receiveStart.
	 */
	protected boolean sendStart = false;
	

	/**
	 * Cached at connect so getResponse can ping the server after a read timeout.
	 */
	protected InetAddress remoteIPAddress;

	public Sftp(boolean littleEndianData) {
		super(littleEndianData);
	}

	public Sftp() {
		this(false);
	}
	
	public Sftp(PortUtility zPortUtility) {
		// A null debug writer makes logLine drop every line.
		this((PrintWriter)null, zPortUtility);
	}

	public Sftp(PrintWriter debugWriter, PortUtility zPortUtility) {
		super(debugWriter, zPortUtility);
	}
	
	/**
	 * Reads the reply code from the first whitespace-separated token, so "226 Transfer complete"
	 * gives 226. A non-numeric token such as "OK" raises FtpProtocolException, which getResponse
	 * turns into a plain IOException.
	 */
	private int getResponseNum(String responseStr) throws FtpException {
		StringTokenizer strtok = new StringTokenizer(responseStr);
		String respStr = strtok.nextToken();
		int respCode;

		try {
			respCode = Integer.parseInt(respStr);
		} catch (java.lang.NumberFormatException e) {
			throw new FtpProtocolException();
		}

		return respCode;
	}

	/**
	 * Picks the Response constructor from zResponseType, and only the integer path records
	 * lastCommandResponse. Any failure is logged and becomes an IOException. A "Timeout expired"
	 * SFTPException is the one exception that leads to a ping: if the host answers,
	 * InterruptedIOException signals "no reply yet" so the caller can poll again; if not, a plain
	 * IOException ends the wait.
	 */
	protected Response getResponse(int zTimeout, int zResponseType) throws IOException {
		Response resp = null;
		long start = System.currentTimeMillis();
		try {
			if (zResponseType == Response.RESP_TYPE_INT) {
				lastCommandResponse = sftp.responseOnly(zTimeout);
				int respInt = getResponseNum(lastCommandResponse);
				resp = new Response(respInt);
			}
			else if (zResponseType == Response.RESP_TYPE_STRING) {
				String respStr = sftp.responseOnly(zTimeout);
				resp = new Response(respStr);
			}
			else if (zResponseType == Response.RESP_TYPE_BYTES) {
				byte[] respBytes = sftp.responseBytesOnly(zTimeout);
				resp = new Response(respBytes);
			}
		} catch (Throwable ex) {
			ftpLogLine("resp timeout: " + (System.currentTimeMillis() - start));
			if (ex instanceof SFTPException) {
				if (ex.getMessage().startsWith("Software caused connection abort"))
					ftpLogLine("--get resp: Software caused connection abort " + new Date().toString());
				if (ex.getMessage().startsWith("Timeout expired")) {
					boolean ans = sendPingRequest(remoteIPAddress);
					ftpLogLine("--get resp  timeout ping: " + ans);
					if (!ans) {
						ftpLogLine("throw IOException");
						throw new IOException();
					} else {
						//Response timeout
						throw new InterruptedIOException();
					}
				}
			}
			throw new IOException();
		}
		// An unknown zResponseType leaves resp null, which is reported as an IOException.
		if (resp == null)
			throw new IOException();
		
		ftpLogLine("resp time: " + (System.currentTimeMillis() - start));
		return resp;
	}

	/**
	 * Returns any IOException, including a poll timeout, as FtpIOException. It ignores
	 * responseIsInterrupted, so the abort paths use it to drain replies up to DATA_PORT_CLOSED.
	 */
	private int getNonAbortableResponse(int maxWaitMillis) throws FtpException {
		int respCode = 0;

		try {
			Response response = getResponse(maxWaitMillis, Response.RESP_TYPE_INT);
			respCode = response.getRespIntVal();
		} catch (java.io.IOException e) {
			throw new FtpIOException();
		}

		return respCode;
	}

	/**
	 * Waits in slices of at most COMMAND_POLL_TIMEOUT so that responseIsInterrupted is checked
	 * between slices. A zero wait polls without limit, because timeLeft is only reduced for a
	 * positive maxWaitMillis. If the slice were 1000 ms, a 2500 ms budget would wait 1000, 1000,
	 * then 500, reach exactly zero, and throw FtpNoResponseException.
	 */
	private Response getAbortableResponse(int maxWaitMillis, int zRespType) throws FtpException {
		int timeLeft;

		if (0 != maxWaitMillis)
			timeLeft = maxWaitMillis;
		else
			timeLeft = COMMAND_POLL_TIMEOUT;

		while (true) {
			Response resp = null;
			int timeToWait = Math.min(timeLeft, COMMAND_POLL_TIMEOUT);
			try {
				resp = getResponse(timeToWait, zRespType);
				return resp;
			} catch (InterruptedIOException e) {
				//Interrupted so that we can send the abor command
				if (responseIsInterrupted) {
					throw new FtpAbortedException();
				}

				if (maxWaitMillis > 0) {
					timeLeft -= timeToWait;
					if (0 == timeLeft) {
						throw new FtpNoResponseException();
					}
				}
			} catch (IOException e) {
				throw new FtpIOException();
			}
		}
	}

	@Override
	protected void sendCommand(String cmd) throws FtpException {
		try {
			sftp.sendCommandOnly(cmd);
		} catch (Throwable e) {
			ftpLogLine("--- send exp: " + e.getMessage() + " " + new Date().toString());

			throw new FtpIOException();
		}
	}

	@Override
	protected void flushOldResponses() throws FtpException {
		// Clearing this makes getLastResponse throw until the next integer reply arrives.
		lastCommandResponse = null;
		sftp.flushOldResponses();

	}

	@Override
	public synchronized void setDataOrientation(boolean isLittleEndianData) {
		this.isLittleEndianData = isLittleEndianData;
	}

	/** The byte order of numeric values, as setDataOrientation chose. */
	private ByteOrder dataOrder() {
		return isLittleEndianData ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
	}

	@Override
	public String getLastResponse() throws FtpException {
		if (null == lastCommandResponse) {
			throw new FtpNoResponseException();
		}

		return lastCommandResponse;
	}

	@Override
	public void commandOnly(String command) throws FtpException {
		synchronized (this) {
			if (sftp == null) {
				throw new FtpNotConnectedException();
			}

			// Only one command may be outstanding. responseOnly sets the state back to READY_FOR_COMMAND when the
			// response arrives or the command is aborted.
			if (READY_FOR_COMMAND != commandState) {
				throw new FtpBusyException();
			}

			// Discards stale replies so the response read next belongs to this command.
			flushOldResponses();

			sendCommand(command);

			commandState = WAITING_FOR_COMMAND_RESPONSE;
		}
	}

	@Override
	public int responseOnly(int maxWaitMillis) throws FtpException {
		Response response = responseOnly(maxWaitMillis, Response.RESP_TYPE_INT);
		if (response == null)
			throw new FtpIOException();
		
		return response.getRespIntVal();
	}
	
	/**
	 * Any failure other than an abort sends abor and drains replies until DATA_PORT_CLOSED,
	 * ignoring errors, then resets the state and rethrows. A swallowed FtpAbortedException leaves
	 * resp null, so callers see null and throw FtpIOException unless cmdAbort is waiting; in that
	 * case the handshake below runs and FtpAbortedException is raised.
	 */
	protected Response responseOnly(int maxWaitMillis, int zRespType) throws FtpException {
		Response resp = null;
		
		try {
			resp = getAbortableResponse(maxWaitMillis, zRespType);
		} catch (FtpAbortedException e1) {
		} catch (FtpException e) {
			try {
				sendCommand("abor");
				while (DATA_PORT_CLOSED != getNonAbortableResponse(10000)) {
				}
			} catch (Exception e2) {
			}
			commandState = READY_FOR_COMMAND;
			throw e;
		}

		synchronized (this) {
			// WAITING_FOR_OTHER_THREAD_TO_ABORT means cmdAbort asked to abort this command. Setting
			// THREAD_ABORT_COMPLETE and notifying releases cmdAbort to send abor. This thread then
			// waits until cmdAbort finishes the abor exchange, sets ABORT_COMPLETE and notifies back.
			if (WAITING_FOR_OTHER_THREAD_TO_ABORT == commandState) {
				synchronized (this) {
					//Abort requested.
					commandState = THREAD_ABORT_COMPLETE;
					notify();
					try {
						wait();
					} catch (InterruptedException e1) {
					}
				}
				throw new FtpAbortedException();
			}

			commandState = READY_FOR_COMMAND;
		}
		
		return resp;
	}

	@Override
	public int command(String command, int maxWaitMillis) throws FtpException {
		// The blank line separates commands in the debug output.
		logLine("");
		logLine("SFTP sending command: " + loggedCommand(command) + " " + new Date().toString());
		commandOnly(command);
		logLine("SFTP in wait response ");
		Response response = responseOnly(maxWaitMillis, Response.RESP_TYPE_INT);
		if (response == null)
			throw new FtpIOException();
		
		int respCode = response.getRespIntVal();
		logLine("SFTP out wait response " + respCode);
		return respCode;
	}

	/**
	 * Refuses a second connect while a client exists, and sets sftp back to null on any failure so
	 * that connect can be retried.
	 */
	public void connect(String ftpAddr) throws FtpException {
		if (sftp != null) {
			throw new FtpAlreadyConnectedException();
		}

		try {
			logLine("connect sftp");
			sftp = new SftpClient(ftpLogger, portUtility);
			logLine("Connect: " + ftpAddr);
			sftp.connect(ftpAddr, COMMAND_PORT);
			remoteIPAddress = getRemoteIPAddress();
		} catch (Exception ex) {
			sftp = null;
			if (ftpLogger != null) {
				ftpLogger.printStackTrace(ex);
			}

			throw new FtpIOException();
		}
	}

	@Override
	public synchronized int connect(String addr, String userName, String password) throws FtpException {

		if (ftpLogger == null) {
			ftpLogger = new FtpLogger();
		}
		logLine("connect");
		connect(addr);

		// command needs READY_FOR_COMMAND, so the state is set before authentication starts.
		commandState = READY_FOR_COMMAND;

		logLine("authenticate: " + userName);
		int respCode = authenticateUser(userName, password);
		logLine("authenticate: " + respCode);
		return respCode;
	}

	/**
	 * Sends the "connect" handshake, which must answer CONNECT_OK, then user. pass is sent only
	 * when the server answers NEED_PASSWORD. The code returned is the last reply, which the caller
	 * must check.
	 */
	private int authenticateUser(String userName, String password) throws FtpException, FtpIOException {
		int ans = command("connect", 10000);
		if (CONNECT_OK != ans) {
			throw new FtpIOException(ans);
		}

		ans = command("user " + userName, 10000);
		if (NEED_PASSWORD == ans) {
			ans = command("pass " + password, 10000);
		}

		return ans;
	}
	
	@Override
	protected void port(int portNum) throws FtpException {
		byte ipAddr[] = sftp.getRemoteAddress().getAddress();
		
		int ip[] = new int[4];
		for (int idx = 0; idx < 4; idx++) {
			ip[idx] = ipAddr[idx];
			
			// Java bytes are signed, so a byte of -64 becomes 192 here.
			if (ip[idx] < 0)
				ip[idx] += 256;
		}

		logLine("SFTP port num " + portNum);
		logLine("SFTP Create port " + "port " + ip[0] + "," + ip[1] + "," + ip[2] + "," + ip[3] + "," + portNum/256 + "," + portNum%256 + " " + new Date().toString());
		int ans = command("port " + ip[0] + "," + ip[1] + "," + ip[2] + "," + ip[3] + "," + portNum / 256 + ","
				+ portNum % 256, 10000);
		logLine("SFTP Create port resp: " + ans + " " + new Date().toString());
	}

	@Override
	protected int beginTransfer(String cmd) throws FtpException {
		// Checked before port because port itself runs a command and would otherwise fail with the
		// same exception partway through.
		if (READY_FOR_COMMAND != commandState) {
			logLine("FtpBusyException beginTransfer " + new Date().toString());
			throw new FtpBusyException();
		}

		// Fixed port number sent in every transfer's port command.
		int portNum = 25702;
		port(portNum);

		logLine("SFTP in commandOnly " + cmd + " using port: " + portNum + " " + new Date().toString());
		commandOnly(cmd);
		logLine("SFTP out commandOnly " + cmd + " " + new Date().toString());

		Response response = responseOnly(10000, Response.RESP_TYPE_INT);
		if (response == null)
			throw new FtpIOException();
		
		int ans = response.getRespIntVal();
		logLine("SFTP commandOnly response " + ans + " " + new Date().toString());

		return ans;
	}

	@Override
	protected void cleanDataSocket() {
		return;
	}

	private int endTransfer() throws FtpException {
		return endTransfer(10000);
	}

	@Override
	protected int endTransfer(int zWaitTime) throws FtpException {
		int ans;

		// Closes the client-side transfer before the closing command is sent. Uploads close with
		// "data", downloads with "getdata".
		sftp.endDataTransfer();
		/*
		 * Wait for server response
		 */
		ans = command(sendStart ? "data" : "getdata", zWaitTime);
		return ans;
	}

	/**
	 * Sets responseIsInterrupted for the duration of the abor exchange, so another thread polling
	 * in getAbortableResponse gives up with FtpAbortedException at its next slice. commandState is
	 * not changed here.
	 */
	private int abortTransfer() throws FtpException {
		int respCode;

		synchronized (this) {
			responseIsInterrupted = true;
		}

		try {
			sendCommand("abor");

			do {
				respCode = getNonAbortableResponse(10000);
			} while (DATA_PORT_CLOSED != respCode);
		} finally {
			synchronized (this) {
				responseIsInterrupted = false;
				cleanDataSocket();
			}
		}

		return respCode;
	}

	private void transferPrologue() throws FtpException {
		// dataTransferInProgress allows only one data call at a time. Callers run this and
		// transferEpilogue inside synchronized blocks and keep the transfer itself outside them.
		if (true == dataTransferInProgress) {
			throw new FtpBusyException();
		}

		dataTransferInProgress = true;
	}

	private void transferEpilogue() {
		dataTransferInProgress = false;
	}

	/**
	 * send file
	 * @param filename
	 * @return response code
	 * @throws FtpException
	 */
	@Override
	public synchronized int sendStart(String filename) throws FtpException {
		int respCode;
		ftpLogLine("Send Start: " + new Date().toString());
		// Makes endTransfer close with "data" instead of "getdata".
		sendStart = true;
		logLine("SFTP in sendStart beginTransfer: " + new Date().toString());
		respCode = beginTransfer("stor " + filename);
		logLine("SFTP out sendStart beginTransfer: " + respCode + " " + new Date().toString());
		return respCode;
	}

	/**
	 * send line
	 * @param line String
	 * @throws FtpException
	 */
	@Override
	public void sendLine(String line) throws FtpException {
		synchronized (this) {
			transferPrologue();
		}

		try {
			// The line is sent as text inside the command itself. Any reply other than COMMAND_OK
			// becomes FtpDataSocketException.
			int ans = command("data " + line, 10000);
			if (ans != COMMAND_OK) {
				throw new FtpDataSocketException();
			}

		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}
	}

	@Override
	public void sendBuffer(byte[] source) throws FtpException {
		synchronized (this) {
			transferPrologue();
		}

		try {
			sendData(source);

		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}
	}

	@Override
	public void sendByte(byte val) throws FtpException {
		synchronized (this) {
			transferPrologue();
		}

		try {
			ByteBuffer buf = ByteBuffer.allocate(1);
			buf.put(val);

			byte bytes[] = buf.array();

			// Each value is sent in an 8-byte slot, so 0x7F goes out as 7F and seven zero bytes.
			// The receive methods rely on this when they advance startPos by 8.
			ByteBuffer buf2 = ByteBuffer.allocate(8);
			buf2.put(bytes, 0, bytes.length);

			sendData(buf2.array());

		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}
	}

	@Override
	public void sendUnsignedShort(int val) throws FtpException {
		synchronized (this) {
			transferPrologue();
		}
		try {
			ByteBuffer buf = ByteBuffer.allocate(2).order(dataOrder());
			// shortValue keeps the low 16 bits. In the big-endian default 0x1234 goes out as 12 34
			// followed by six zero bytes, and little-endian as 34 12.
			buf.putShort((short) val);

			byte bytes[] = buf.array();

			ByteBuffer buf2 = ByteBuffer.allocate(8);
			buf2.put(bytes, 0, bytes.length);

			sendData(buf2.array());
		} finally {

			synchronized (this) {
				transferEpilogue();
			}
		}
	}

	@Override
	public void sendUnsignedInt(long val) throws FtpException {
		synchronized (this) {
			transferPrologue();
		}

		try {
			ByteBuffer buf = ByteBuffer.allocate(4).order(dataOrder());
			// The cast keeps the low 32 bits. In big-endian order 0x12345678 goes out as 12 34 56
			// 78, followed by four zero bytes.
			buf.putInt((int) val);

			byte bytes[] = buf.array();

			ByteBuffer buf2 = ByteBuffer.allocate(8);
			buf2.put(bytes, 0, bytes.length);

			sendData(buf2.array());

		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}
	}

	@Override
	public void sendDouble(double val) throws FtpException {
		synchronized (this) {
			transferPrologue();
		}

		try {
			// A double fills its 8-byte slot exactly, so no padding is added.
			ByteBuffer buf = ByteBuffer.allocate(8).order(dataOrder());
			buf.putDouble(val);

			sendData(buf.array());

		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}
	}

	@Override
	public int sendEnd() throws FtpException {
		return sendEnd(1800000); // 30 minutes
	}

	@Override
	public int sendEnd(int waitMillis) throws FtpException {
		int ans;
		ans = endTransfer(waitMillis);
		ftpLogLine("Send End: " + new Date().toString());

		return ans;
	}

	@Override
	public int sendAbort() throws FtpException {
		return abortTransfer();
	}

	/**
	 * receive start 
	 * @param filename String
	 * @return response code
	 * @throws FtpException
	 */
	@Override
	public synchronized int receiveStart(String filename) throws FtpException {
		// Clears both receive caches and cursors so a new file never serves data left from the
		// previous one.
		dataSplits = null;
		ctr = 0;
		byteBuffer = null;
		startPos = 0;
		sendStart = false;

		ftpLogLine("receive start: " + new Date().toString());
		logLine("SFTP in receiveStart beginTransfer: " + new Date().toString());
		int ans = beginTransfer("retr " + filename);
		logLine("SFTP out receiveStart beginTransfer: " + ans + " " + new Date().toString());
		// Anything other than OPENING_DATA_CONNECTION means the server will not send the file.
		if (OPENING_DATA_CONNECTION != ans) {
			logLine("FTP in receiveStart IOException: " + new Date().toString());
			throw new FtpDataSocketException();
		}

		return ans;
	}

	@Override
	public synchronized int receiveBytesAvailable() throws FtpException {
		// Counts only bytes already cached; before the first binary read it returns 0.
		if (byteBuffer != null)
			return byteBuffer.length - startPos;

		return 0;
	}

	/**
	 * receive line
	 * @return String
	 * @throws FtpException
	 */
	@Override
	public String receiveLine() throws FtpException {
		synchronized (this) {
			transferPrologue();
		}

		try {
			return receiveLineNoPrologue();
		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}
	}

	/**
	 * The first call downloads the whole text; later calls hand out one line each and return null
	 * once the lines run out. If nothing was received, dataSplits stays null, so the next call
	 * fetches again.
	 */
	private String receiveLineNoPrologue() throws FtpException {
		String result = null;
		
		if (dataSplits == null) {
			receiveAllData();
		}
		if (dataSplits != null && ctr < dataSplits.length)
			result = dataSplits[ctr++];
		
		return result;
	}

	/**
	 * Sends "getdata" until the server returns an empty string, joining the pieces. The text is
	 * split on "\r\n", and if that gives one piece it is split on "\n" instead, so "a\nb" becomes
	 * "a" and "b". String.split drops trailing empty lines.
	 */
	private void receiveAllData() throws FtpException {
		String res = "";
		int timeout = 10000;
		do {
			commandOnly("getdata");
			Response response = responseOnly(timeout, Response.RESP_TYPE_STRING);
			if (response == null)
				throw new FtpIOException();

			String ans = response.getRespStr();
			if (ans.equals(""))
				break;
			res = res + ans;
		} while (true);

		if (!res.equals("")) {
			dataSplits = res.split("\r\n");
			if (dataSplits.length <= 1)
				dataSplits = res.split("\n");
		}
	}

	@Override
	public int receiveBuffer(byte[] target) throws FtpException {
		int length = -1;
		synchronized (this) {
			transferPrologue();
		}
		try {
			if (byteBuffer == null) {
				receiveAllBytes();
			}
			length = target.length;

			// Copies the smaller of the target size and the bytes left. With 10 cached, startPos 6
			// and an 8-byte target, 4 bytes are copied and startPos becomes 10. Later calls return
			// 0.
			int x = byteBuffer.length - startPos;

			if (x < length)
				length = x;

			System.arraycopy(byteBuffer, startPos, target, 0, length);

			startPos += length;
			return length;

		} catch (Throwable e) {
			throw new FtpIOException();
		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}
	}

	/**
	 * Expects a text line of the form name=value and returns the first byte of the value's
	 * default-charset encoding. A line with nothing after "=" raises FtpIOException.
	 */
	@Override
	public byte receiveByte() throws FtpException {
		try {
			String ans = receiveLine();
			if (ans == null)
				throw new FtpNoResponseException();
			String split[] = ans.split("=");
			if (split.length <= 1)
				throw new FtpIOException();
			return split[1].getBytes()[0];
		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}
	}

	@Override
	public int receiveUnsignedShort() throws FtpException {
		int val = -1;
		synchronized (this) {
			transferPrologue();
		}

		try {
			if (byteBuffer == null) {
				receiveAllBytes();
			}
			int length = 2;
			byte[] b = new byte[length];

			System.arraycopy(byteBuffer, startPos, b, 0, length);
			ByteBuffer buf = ByteBuffer.wrap(b).order(dataOrder());
			// The mask gives the unsigned value, so bytes FF FE in big-endian order give 65534
			// rather than -2.
			val = buf.getShort() & 0xffff;

			// each value is sent padded to 8 bytes
			startPos += length * 4;

		} catch (Throwable e) {
			throw new FtpIOException();
		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}

		return val;
	}

	@Override
	public long receiveUnsignedInt() throws FtpException {
		long val = -1;
		synchronized (this) {
			transferPrologue();
		}

		try {
			if (byteBuffer == null) {
				receiveAllBytes();
			}
			int length = 4;
			byte[] b = new byte[length];

			System.arraycopy(byteBuffer, startPos, b, 0, length);
			ByteBuffer buf = ByteBuffer.wrap(b).order(dataOrder());
			// The mask keeps the value unsigned, so FF FF FF FF gives 4294967295. Reading past the
			// end of byteBuffer makes arraycopy throw, and that is reported as FtpIOException.
			val = buf.getInt() & 0xffffffffL;

			// each value is sent padded to 8 bytes
			startPos += 8;

		} catch (Throwable e) {
			throw new FtpIOException();
		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}

		return val;
	}

	@Override
	public double receiveDouble() throws FtpException {
		double val = -1;
		synchronized (this) {
			transferPrologue();
		}

		try {
			if (byteBuffer == null) {
				receiveAllBytes();
			}
			int length = 8;
			byte[] b = new byte[length];

			System.arraycopy(byteBuffer, startPos, b, 0, length);
			ByteBuffer buf = ByteBuffer.wrap(b).order(dataOrder());
			val = buf.getDouble();

			startPos += length;

		} catch (Throwable e) {
			throw new FtpIOException();
		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}

		return val;

	}

	@Override
	public void receiveSkip(int numBytesToSkip) throws FtpException {
	}

	@Override
	public int receiveEnd() throws FtpException {
		int ans;

		ans = endTransfer();
		ftpLogLine("receive end: " + new Date().toString());
		return ans;
	}

	@Override
	public int receiveAbort() throws FtpException {
		return abortTransfer();
	}

	/**
	 * With no command pending it only marks ABORT_COMPLETE and returns DATA_PORT_CLOSED without
	 * sending anything. With a command pending it asks the responding thread to stop, waits for
	 * THREAD_ABORT_COMPLETE, then sends abor and drains replies. In any other state it throws
	 * FtpBusyException.
	 */
	private int cmdAbort() throws FtpException {
		int response = DATA_PORT_CLOSED;

		synchronized (this) {
			switch (commandState) {
			case WAITING_FOR_COMMAND_RESPONSE: {
				responseIsInterrupted = true;
				commandState = WAITING_FOR_OTHER_THREAD_TO_ABORT;
				break;
			}
				
			case READY_FOR_COMMAND: {
				commandState = ABORT_COMPLETE;
				return response;
			}

			default: {
				throw new FtpBusyException();
			}
			}
		}

		try {
			// wait until the pending response acknowledges the abort request
			synchronized (this) {
				// The loop guards against spurious or unrelated wakeups.
				while (THREAD_ABORT_COMPLETE != commandState) {
					try {
						wait();
					} catch (InterruptedException ex) {
						// continue waiting
					}
				}
			}

			responseIsInterrupted = false;

			sendCommand("abor");

			while (DATA_PORT_CLOSED != (response = getNonAbortableResponse(10000))) {
			}
		} catch (Exception aEx) {
			throw new FtpIOException();
		} finally {
			synchronized (this) {
				// ABORT_COMPLETE plus notify releases the thread waiting in responseOnly, even
				// when the abor exchange failed.
				commandState = ABORT_COMPLETE;
				notify();
			}
		}
		return response;
	}

	@Override
	public int abort() throws FtpException {
		boolean busy = false;
		try {
			return cmdAbort();
		} catch (FtpBusyException e) {
			busy = true;
			throw e;
		} finally {
			// cmdAbort leaves the state at ABORT_COMPLETE, so it is reset here to let new commands through.
			if (!busy) {
				synchronized (this) {
					commandState = READY_FOR_COMMAND;
				}
			}
		}
	}

	@Override
	public synchronized void disconnect() throws FtpException {
		logLine("SFtp Disconnect " + new Date().toString());
		if (sftp == null) {
			throw new FtpNotConnectedException();
		}
		
		try {
			cmdAbort();
			sendCommand("quit");
			// Replies are read in 4000 ms slices until GOODBYE. A timeout raises FtpIOException
			// and ends the loop.
			while (GOODBYE != getNonAbortableResponse(4000)) {
			}
		} finally {
			logLine("close sftp " + new Date().toString());
			sftp.disconnect();
			sftp = null;
		}

		closeFtpLogger();
	}

	/**
	 * get local address
	 * @return InetAddress
	 * @throws FtpException
	 */
	@Override
	public synchronized InetAddress getIPAddress() throws FtpException {
		if (sftp == null)
			throw new FtpNotConnectedException();
		
		return sftp.getLocalAddress();
	}

	@Override
	public synchronized InetAddress getRemoteIPAddress() throws FtpException {
		if (sftp == null)
			throw new FtpNotConnectedException();
		return sftp.getRemoteAddress();
	}
	
	/**
	 * Fetches the whole remote file in one client call, outside the command state machine; only
	 * dataTransferInProgress guards it.
	 */
	public byte[] downloadFile(String remoteFile) throws Exception {
		if (sftp == null)
			throw new FtpNotConnectedException();
		synchronized (this) {
			transferPrologue();
		}

		try {
			return sftp.downloadFileBytes(remoteFile);

		} catch (Throwable e) {
			throw new FtpIOException();
		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}

	}

	@Override
	public void downloadFile(String remoteFile, String  localFile) throws FtpException {
		if (sftp == null)
			throw new FtpNotConnectedException();
		
		synchronized (this) {
			transferPrologue();
		}
		try {
			sftp.downloadFile(remoteFile, localFile);
		} catch (Throwable e) {
			throw new FtpIOException();
		} finally {
			synchronized (this) {
				transferEpilogue();
			}
		}

	}
	
	/**
	 * send data
	 * @param data
	 * @throws FtpException
	 */
	protected void sendData(byte[] data) throws FtpException {
		// The payload travels with the command, and the reply may take up to 100000 ms.
		if (command("data", data, 100000) != COMMAND_OK) {
			throw new FtpIOException();
		}
	}
	
	/**
	 * Works like command(String, int) but attaches a binary payload. The command is logged as is,
	 * without loggedCommand.
	 */
	private int command(String command, byte[] data, int maxWaitMillis) throws FtpException {
		logLine("SFTP sending command: " + command + " " + new Date().toString());
		commandOnly(command, data);
		logLine("SFTP in wait response ");
		Response response = responseOnly(maxWaitMillis, Response.RESP_TYPE_INT);
		if (response == null)
			throw new FtpIOException();
		int respCode = response.getRespIntVal();
		logLine("SFTP out wait response " + respCode);
		return respCode;
	}
	
	
	private void commandOnly(String command, byte[] data) throws FtpException {
		synchronized (this) {
			if (sftp == null) {
				throw new FtpNotConnectedException();
			}

			if (READY_FOR_COMMAND != commandState) {
				throw new FtpBusyException();
			}

			flushOldResponses();

			sendCommand(command, data);

			commandState = WAITING_FOR_COMMAND_RESPONSE;
		}
		
	}
	
	private void sendCommand(String cmd, byte[] data) throws FtpException {
		try {
			sftp.sendCommandOnly(cmd, data);
		} catch (Throwable e) {
			throw new FtpIOException();
		}
	}
	
	/**
	 * Sends "getdata" until an empty byte array comes back and joins every chunk into byteBuffer.
	 * Writing the final empty chunk adds nothing, and all failures become FtpIOException.
	 */
	private void receiveAllBytes() throws FtpException {
		try {
			if (byteBuffer == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				do {
					commandOnly("getdata");
					Response response = responseOnly(10000, Response.RESP_TYPE_BYTES);
					if (response == null)
						throw new FtpIOException();

					byte[] ans = response.getRespBytes();

					out.write(ans);

					if (ans.length <= 0)
						break;
				} while (true);
				
				byteBuffer = out.toByteArray();
			}
		} catch (Throwable e) {
			throw new FtpIOException();
		}
	}
	
	/**
	 * Holds one reply. Only the field that matches the constructor used is set; the others keep -1
	 * or null.
	 */
	class Response {
		public static final int RESP_TYPE_INT 		= 0;
		public static final int RESP_TYPE_STRING 	= 1;
		public static final int RESP_TYPE_BYTES 	= 2;
		
		private int respIntVal = -1;
		private String respStr = null;
		private byte[] respBytes = null;
		
		public Response(int respIntVal) {
			this.respIntVal = respIntVal;
		}
		
		public Response(String respStr) {
			this.respStr = respStr;
		}
		
		public Response(byte[] respBytes) {
			this.respBytes = respBytes;
		}

		public int getRespIntVal() {
			return respIntVal;
		}

		public String getRespStr() {
			return respStr;
		}

		public byte[] getRespBytes() {
			return respBytes;
		}
	}
	
	
@Override
protected void logLine(String line) {
		// Lines go only to debugWriter and are dropped when it is null.
		if (debugWriter != null)
			debugWriter.println(line);
		
	}
}
