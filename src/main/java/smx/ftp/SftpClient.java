/*
 * Opens an SSH session to a device with a password login and starts an SFTP subsystem on it
 * through a subclassed engine. That engine serves ordinary file downloads and also sends custom
 * extended-request commands whose packet bytes are built by hand. connect must run first: it sets
 * sshClient, sftpEng and sftpClient, which the other methods use, and disconnect clears them
 * again. A command is sent by a sendCommandOnly overload, which stores a pending promise, and its
 * reply is then read by responseOnly or responseBytesOnly. When the port utility asks for custom
 * ports, the socket's local port is drawn from it and handed back on disconnect.
 */
package smx.ftp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import net.schmizz.concurrent.Promise;
import net.schmizz.keepalive.KeepAliveProvider;
import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.common.SSHException;
import net.schmizz.sshj.connection.channel.direct.SessionFactory;
import net.schmizz.sshj.sftp.Request;
import net.schmizz.sshj.sftp.Response;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.sftp.SFTPEngine;
import net.schmizz.sshj.sftp.SFTPPacket;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;
import net.schmizz.sshj.xfer.InMemoryDestFile;

import smx.utility.PortUtility;

public class SftpClient {
	private SFTPClient sftpClient ;
	private TrkSFTPEngine sftpEng;
	private SSHClient sshClient;
	
	/**
	 * Promise of the most recently sent command; each send replaces it, so only the latest reply
	 * can be read.
	 */
	private Promise promise;	
	/**
	 * Last reply read, kept so that flushOldResponses can discard its unread bytes.
	 */
	private Response resp = null;	
	
	private FtpLogger ftpLogger = null;
	private PortUtility portUtility = null;
	
	 protected SftpClient(FtpLogger ftpLogger, PortUtility portUtility) {
		this.ftpLogger = ftpLogger;
		this.portUtility = portUtility;
	}

	/**
	 * Builds the client with keep-alive, a 10 s connect timeout and a host key check, then
	 * connects, logs in and starts SFTP. An IOException at any step after the socket attempt
	 * closes the SSH client and is rethrown. The numbered log lines show how far a connect got.
	 */
	protected void connect(String ip, int port) throws IOException {
			ftpLogger.logLine("1");	
		 	DefaultConfig config = new DefaultConfig();
		 	config.setKeepAliveProvider(KeepAliveProvider.KEEP_ALIVE);
	        sshClient = new SSHClient(config);                      
	        sshClient.setConnectTimeout(10000);
	        ftpLogger.logLine("2");
	        // A device's host key is recorded in the user's known_hosts the first time it is
	        // reached, and a different key for it later is refused.
	        sshClient.addHostKeyVerifier(new OpenSSHKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts")) {
	        	@Override
	        	protected boolean hostKeyUnverifiableAction(String hostname, PublicKey key) {
	        		try {
	        			KnownHostEntry entry = new HostEntry(null, hostname, KeyType.fromKey(key), key);
	        			// Creates the folder first so the write can succeed when it does not exist
	        			// yet.
	        			getFile().getParentFile().mkdirs();
	        			write(entry);
	        		} catch (IOException e) {
	        			// not recorded, so the next connect takes the device as new again
	        		}
	        		return true;
	        	}
	        });
	        ftpLogger.logLine("3");
	        try {
	        	connectSocket(ip,port);
		    // connectSocket may return without an exception yet leave the client unconnected, so
		    // that case is turned into a failure here.
		    if(!sshClient.isConnected())
		    {
		    	throw new IOException();
		    }
                    sshClient.getConnection().setTimeoutMs(4000);
			ftpLogger.logLine("4");	
	        sshClient.authPassword("root","<password>");
			ftpLogger.logLine("5");	

			ftpLogger.logLine("locl: " + sshClient.getLocalAddress().getHostAddress());
			ftpLogger.logLine("remote: " + sshClient.getRemoteAddress().getHostAddress());
			ftpLogger.logLine(sshClient.getRemoteHostname());
			ftpLogger.logLine("Remote Port: " + sshClient.getRemotePort());
			ftpLogger.logLine("Local Port: " + sshClient.getLocalPort());
			
			ftpLogger.logLine("6");	
	       
	        sftpEng = new TrkSFTPEngine(sshClient);
	        ftpLogger.logLine("7");	
	        // init runs the SFTP version handshake, which must finish before the engine is wrapped
	        // and used.
	        sftpEng.init();
	        ftpLogger.logLine("8");	
	        sftpClient = new SFTPClient(sftpEng);
	        } catch (IOException e) {
	        	// Releases the half-open session; a failure to close is dropped so the original
	        	// cause reaches the caller.
	        	try { sshClient.close(); } catch (IOException e2) {}
	        	throw e;
	        }
	        ftpLogger.logLine("9");	
	}
	 
	 protected InetAddress getRemoteAddress()
	 {
		 return sshClient.getRemoteAddress();
	 }
	 
	 protected InetAddress getLocalAddress()
	 {
		 return sshClient.getLocalAddress();
	 }

         protected int getLocalPort() { return sshClient.getLocalPort(); }
	 
	 /**
	  * The custom local port is read from the live client before it is closed and nulled. Closing
	  * runs SFTP client, engine, then SSH, and each close failure is ignored so the later steps
	  * still run.
	  */
	 protected void disconnect() {
		if(portUtility != null && portUtility.useCustomPort() ) {
			int port = sshClient.getLocalPort();
			ftpLogger.logLine("**********closePort " + port);
			portUtility.closePort(port);
		}
		
		if (sftpClient != null) try { sftpClient.close();} catch(IOException e) {};
		if (sftpEng != null) try { sftpEng.close();} catch(IOException e){};
		try { sshClient.close(); } catch(IOException e) {};
		sftpClient = null;
		sftpEng = null;
		sshClient = null;
		ftpLogger.logLine("disconnect " + (new Date()).toString());		
	}
	
	/**
	 * The command text is split at its first space into a name and a parameter.
	 */
	protected void sendCommandOnly(String cmd) throws IOException
	{
		sendCommandOnly(cmd, TrkSFTPEngine.EXTENDED_CMD_REQUEST);
	}
	
	protected void sendCommandOnly(String cmd,byte[] cmdBytes) throws IOException
	{
		sendCommandOnly(cmd,cmdBytes, TrkSFTPEngine.EXTENDED_CMD_REQUEST);
	}
	
	/**
	 * sendCommand stores the hand-built payload, and request() then transmits it in place of the
	 * library request and returns the promise for the reply.
	 */
	private void sendCommandOnly(String cmd, int type) throws IOException
	{
		Request req = sftpEng.sendCommand(cmd, type);
		promise = sftpEng.request(req);			
	}
	
	private void sendCommandOnly(String cmd,byte[] cmdBytes, int type) throws IOException
	{
		Request req = sftpEng.sendCommand(cmd, cmdBytes, type);
		promise = sftpEng.request(req);				
	}
	
	/**
	 * Waits up to timeoutMs for the reply and reads one length-prefixed string from it. Any bytes
	 * beyond that string are only logged and stay in resp for flushOldResponses.
	 */
	protected String responseOnly(int timeoutMs) throws Throwable
	{
		resp = (Response)promise.retrieve(timeoutMs, TimeUnit.MILLISECONDS);
		
		String strResp = resp.readString();

		ftpLogger.logLine("resp: " + strResp.trim() + " " + resp.getRequestID());
		
		if(resp.available() > 0) {
			ftpLogger.logLine("any extra: " + strResp.trim() + " " + resp.getRequestID());
		}

		return strResp;		
	}
	
	/**
	 * Reads length-prefixed blocks until the reply is used up and joins their contents. For a
	 * reply with blocks of 3 and 5 bytes, 8 bytes are returned.
	 */
	protected byte[] responseBytesOnly(int timeoutMs) throws Throwable
	{

		resp = (Response)promise.retrieve(timeoutMs, TimeUnit.MILLISECONDS);
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		int cnt = resp.available();
		while(cnt > 0) {
				os.write(resp.readBytes());
				cnt = resp.available();
				ftpLogger.logLine("extra bytes:  " + cnt);
		}
				
		return os.toByteArray();
	}
	
	protected void flushOldResponses()
	{
		// Nothing has been received yet, so there is nothing to flush.
		if( resp == null) return;
		
		if( resp.available() > 0) {
			resp.clear();
		}
	}
	
	/**
	 * Collects a downloaded file in memory. The same stream is returned whatever the resume flag,
	 * so getLength reports the bytes received so far.
	 */
	protected static class ByteArrayInMemoryDestFile extends InMemoryDestFile {
		private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		@Override
		public ByteArrayOutputStream getOutputStream() {
			return outputStream;
		}
		
		public long getLength() {
			return outputStream.size();
		}
		
		public OutputStream getOutputStream(boolean resumeRequested) throws IOException {
			return this.outputStream;
		}
	}
	
	/**
	 * The whole remote file is held in memory before it is returned.
	 */
	protected byte[] downloadFileBytes(String remotePath) throws Exception {
		ftpLogger.logLine("");
		ByteArrayInMemoryDestFile destFile = new ByteArrayInMemoryDestFile();
		sftpClient.get(remotePath, destFile);
		ftpLogger.logLine(String.format("[downloadFileBytes][%d] Is success to download file : %s", System.currentTimeMillis(), remotePath));
		return destFile.getOutputStream().toByteArray();
	}

	protected void downloadFile(String remotePath, String localPath) throws Exception {
		ftpLogger.logLine("");
		sftpClient.get(remotePath, localPath);
		ftpLogger.logLine(String.format("[downloadFile][%d] Is success to download file : %s", System.currentTimeMillis(), remotePath));
	}

	
	/**
	 * When sendCommand has prepared a payload, transmit writes those bytes instead of the request
	 * the library built. trkCmdPayload is one-shot state passed from sendCommand to transmit.
	 */
	private class TrkSFTPEngine extends SFTPEngine
	{
	    private byte[] trkCmdPayload = null;
	    /**
	     * Selects the hand-built payload; any other type sends the plain extended request.
	     */
	    public static final int EXTENDED_CMD_REQUEST = 1;
		/**
		 * When set, the next command that has no parameter is sent with an empty one, so a zero
		 * length field is present; the flag resets after that one use.
		 */
		private boolean endDataTransfer = false;

	    public TrkSFTPEngine(SessionFactory ssh) throws SSHException {
	        super(ssh);
	    }
	    
	    /**
	     * "SET mode 1" gives name "SET" and parameter "mode 1\r\n"; a command with no space, or
	     * whose first space is at index 0, is sent whole with no parameter.
	     */
	    private byte[] getCmdInBytes(String cmd) {
	    	ftpLogger.logLine("");
	    	ftpLogger.logLine("cmd: " + cmd);
	    	String param = null;
	    	String justCmd = cmd;
	    	
	    	int ix = cmd.indexOf(" ");
	    	if(ix > 0) {
		    	justCmd = cmd.substring(0,ix);
		    	param = cmd.substring(ix+1,cmd.length());
                        param = param + "\r\n";
	    	}
	    	return getCmdInBytes(justCmd, param, null);
	    }
	    
	    /**
	     * Layout: type byte 0xC8, request ID, name length and name, then, when there is a
	     * parameter, its length and bytes, with all lengths big-endian uint32. The outer packet
	     * length is added by transmit.
	     */
	    private byte[] getCmdInBytes(String cmd, String param, byte[] paramBytes){
		    Charset charset = Charset.forName("UTF-8");
	    	cmd +="@faro.com";
	    	
	    	// SSH_FXP_EXTENDED packet type
	    	int packetType = 0xC8;
	    	
	        ByteBuffer bbuf = ByteBuffer.allocate(4);
	        // The ID is taken before newExtendedRequest assigns one, so reqID+1 matches the ID
	        // that call takes and lets the reply be found by its ID.
	        bbuf.putInt((int)(reqID+1));
	    	byte[] dWord1 = bbuf.array();

	        bbuf = ByteBuffer.allocate(4);
	        bbuf.putInt(cmd.length());	        
	        byte[] dWord2 = bbuf.array();

	        byte[] cmdBytesOrg = cmd.getBytes(charset);
	        byte[] dWord3 = null;
	        
	        if(param == null && endDataTransfer) {
	        	param = "";
		    	endDataTransfer = false;
	        }
	        
        	ftpLogger.logLine("cmd: " + cmd + " param: " + (param != null ? param.trim() : "") + " " + (paramBytes != null ? paramBytes.length : 0)  );
        	 
        	 // A string parameter, the empty one included, replaces any raw parameter bytes.
        	 if( param != null ) {
	        	paramBytes = param.getBytes(charset);
        	 }
		        
	        if( paramBytes != null ) {
	        	int len = paramBytes.length;
	 	        bbuf = ByteBuffer.allocate(4);
		        bbuf.putInt(len);	        
		        dWord3 = bbuf.array();
	        }
	        
	        int ix = 0;
	        // Example: a 12-byte name and parameter "a\r\n" need 1+4+4+12+4+3 = 28 bytes.
	        byte[] temp1 = new byte[1+dWord1.length+dWord2.length+cmdBytesOrg.length];
	        if(paramBytes != null)
	        {
	        	temp1 = new byte[1+dWord1.length+dWord2.length+cmdBytesOrg.length+dWord3.length+paramBytes.length];
	        }
	        
	        temp1[ix++] = (byte)packetType;
	        
	        for(int i=0; i<dWord1.length; i++)
	        {
	        	temp1[ix++] = dWord1[i];
	        }
	        for(int i=0; i<dWord2.length; i++)
	        {
	        	temp1[ix++] = dWord2[i];
	        }
	        for(int i=0; i<cmdBytesOrg.length; i++)
	        {
	        	temp1[ix++] = cmdBytesOrg[i];
	        }
        	if(paramBytes != null) {
		        for(int i=0; i<dWord3.length; i++)
		        {
		        	temp1[ix++] = dWord3[i];
		        }
		        System.arraycopy(paramBytes, 0, temp1, ix,  paramBytes.length);	        	
        	}
	        
	        return temp1;
	    }
	    
	    
	    /**
	     * newExtendedRequest creates the request whose ID the reply is matched against; with the
	     * custom type, its own bytes are never written. Null cmdBytes with the end flag clear
	     * sends no parameter.
	     */
	    public Request sendCommand(String cmd, byte[] cmdBytes, int type) {
	    	
	    	if(type == EXTENDED_CMD_REQUEST) {
	    		trkCmdPayload = getCmdInBytes(cmd,null, cmdBytes);
	    	}
	        
	        return newExtendedRequest(cmd);
	    }
	    
	    private Request sendCommand(String cmd, int type) {
	    	
	    	if(type == EXTENDED_CMD_REQUEST) {
	    		trkCmdPayload = getCmdInBytes(cmd);
	    	}
	        
	        return newExtendedRequest(cmd);
	    }
	    
	    // A pending custom payload is written in place of the packet
	    @Override
	    protected synchronized void transmit(SFTPPacket<Request> payload)
	            throws IOException {
	        // SFTP packets are framed by a 4-byte big-endian length; a 28-byte payload goes out as
	        // 00 00 00 1C and then the payload.
	        if (null == trkCmdPayload) {
	            super.transmit(payload);
	        } else {
	            final int len = trkCmdPayload.length;
	            out.write(len >>> 24 & 0xff);
	            out.write(len >>> 16 & 0xff);
	            out.write(len >>> 8 & 0xff);
	            out.write(len & 0xff);
	            
	            out.write(trkCmdPayload, 0, trkCmdPayload.length);
	            out.flush();

	            // Cleared so the next library request is transmitted normally.
	            trkCmdPayload = null;
	        }
	    }

		public void endDataTransfer() {
			endDataTransfer = true;
		}
	}
	
	/**
	 * Needs a prior connect, since sftpEng is set only there.
	 */
	protected void endDataTransfer() {
		sftpEng.endDataTransfer();
	}

	/**
	 * Writes each byte as hex to standard output, with -1 printed as "ff", and also hands it to
	 * the logger.
	 */
	private void printBytes(byte[] cmdBytes) {
		for (byte b : cmdBytes) {
			System.out.format("%x ", b);
			if(ftpLogger != null)
				ftpLogger.logByte(b);
		}
		ftpLogger.logLine("");			
	}
	
	/**
	 * Binds an unconnected socket to a port from the utility, retrying with a new port after each
	 * BindException. Ports that failed are handed back in the finally block, and null is returned
	 * when custom ports are off.
	 */
	private Socket createSocket(String ip, int port) throws IOException  {
		Socket socket = null;
		if(portUtility != null && portUtility.useCustomPort() ) {
			int localPort = 0;
			
			ArrayList portsInUse = new ArrayList(10);
			try {
				while(true)
				{
					try {		
						 localPort = portUtility.getAvailablePort();
						 ftpLogger.logLine("******************port: " + localPort);
						socket = new Socket();
						socket.setReuseAddress(true);
						socket.bind(new InetSocketAddress(localPort));
						break;
					}
					catch(BindException e)
					{
						portsInUse.add(new Integer(localPort));
					}
				}
			} finally {
				for(int i=0; i<portsInUse.size(); i++) {
					int port0 = ((Integer)portsInUse.get(i)).intValue();
					portUtility.closePort(port0);
				}
			}	
			
		}
		
		return socket;
	}
	
	/**
	 * Each port that fails to bind is recorded, and the client is disconnected before the next
	 * attempt. Recorded ports are returned to the utility whether or not the loop succeeds; the
	 * port that worked is kept until disconnect.
	 */
	private void connectSocket(String ip, int port) throws IOException {
		if(portUtility != null && portUtility.useCustomPort() ) {
			int localPort = 0;
			
			ArrayList portsInUse = new ArrayList(10);
			try {
				while(true)
				{
					try {		
						 localPort = portUtility.getAvailablePort();
						 ftpLogger.logLine("******************port: " + localPort);
						
						sshClient.setSocketFactory(new CommandSocketFactory());
						// A null local address lets the system pick the interface while the chosen
						// port is fixed.
						sshClient.connect(ip, port,null,localPort);
						
						break;
					}
					catch(BindException e)
					{
						portsInUse.add(new Integer(localPort));
						sshClient.disconnect();
					}
				}
			} finally {
				for(int i=0; i<portsInUse.size(); i++) {
					int port0 = ((Integer)portsInUse.get(i)).intValue();
					portUtility.closePort(port0);
				}
			}			
		}
		else {
			sshClient.connect(ip, port);
		}
	}
	
	/**
	 * The no-argument createSocket is the overload the connect path uses; its socket is set for
	 * address reuse so a recently used local port can be bound again.
	 */
	class CommandSocketFactory extends SocketFactory {

		@Override
		public Socket createSocket() throws IOException, UnknownHostException {
			Socket s = new Socket();
			
			s.setReuseAddress(true);

			return s;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException,
				UnknownHostException {
			return null;
		}

		@Override
		public Socket createSocket(InetAddress address, int port)
				throws IOException {
			return null;
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localAddress,
				int localPort) throws IOException, UnknownHostException {
			return null;
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
				int localPort) throws IOException {
			return null;
		}
		
	}
	
}
