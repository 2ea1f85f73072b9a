package smx.tracker;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.SocketException;
import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.utility.TrkDatagramSocket;
import smx.utility.UtilityOutOfPortsException;

/**
 A concrete implementation of the {@link smx.tracker.TrackerInterface Tracker}
 interface for the Cypher Distomat.  The communication between the Distomat and
 the Tracker application is the FTP over TCP/IP protocol.  This class should
 handle all the details of communication between these two programs.
 A Java exception is thrown when the Distomat returns an error code.  In fact,
 in order to maintain a centralized exception class structure, an error code
 returned by the Distomat is converted to an instance of a subclass of
 {@link TrackerException TrackerException}.  The conversion is done by a
 private method <code>exceptionFromResponse</code>.

 @see         TrackerInterface
*/

public class TrackerCypher implements TrackerInterface {
	private Ftp    	ftpClient       = null;
	private int[]	bkndMeasureTypeList = null;
    private boolean bkndReadInProgress = false;
    private boolean bkndGeneralMeasureFlag = false;
	private Filter  bkndMeasureFilter = null;	// filter we used in setting background
											// reading stuff -- we need this
											// to parse results correctly
	private int[]	factoryBkndMeasureTypeList = null;
    private boolean factoryBkndReadInProgress = false;
    private boolean factoryBkndGeneralMeasureFlag = false;
	private Filter  factoryBkndMeasureFilter = null;
    private DatagramSocket dgSocket = null;
	private DatagramSocket bkndDgSocket = null;
	private DatagramSocket factoryBkndDgSocket = null;
    private DatagramPacket packet = null;
	private DatagramPacket bkndPacket = null;
	private DatagramPacket factoryBkndPacket = null;
	private ServerSocket asyncTcpSocket = null;
	private byte[] buf = null;
	private byte[] bkndBuf = null;
	private byte[] factoryBkndBuf = null;
	private boolean asyncReadInProgress = false;
	private boolean asyncReadInterrupted = false;
	private boolean isAsyncTcp = false;				// use TCP protocol for async reading?
	private int numTriesTcpServerLeft = 100;		// number of times we can try to start
											// a server, before giving up
	private DataTag[] pointMeasurementTags = new DataTag[6];
	private boolean bkndMeasureInProgress = false;	// is background measurement in progress?
	private boolean factoryBkndMeasureInProgress = false;	// is factory background measurement in progress?

	boolean sixDofCapableTrk = false;
	private TrkDatagramSocket trkBackGndDgSocket = null;
	private TrkDatagramSocket trkFactoryBackGndDgSocket = null;

    private MeasurePointData[] localReadPointData(Ftp ftpClient, int numToRead, Filter filter,boolean backndRead,boolean yes16) throws IOException,FtpException
	{
		int i;
		double tsec,x,y,z, sensitivity, implausibleValueMax;
		double x6A = 0.0, y6B = 0.0, z6C = 0.0;
		int  a,b,stat=0,statX=-1,statY=-1,statZ=-1,bFlag,faultFlag=-1;
        boolean invalidPacket;	// as we read, we check for bad data
		DataInputStream is;
        MeasurePointData mpData[] = new MeasurePointData[numToRead];
        // array for storing the point data (array because of multiples)
		byte[] aByte;
        int receiveBufSz = 256;		// how big the receive buffer is

        long sixDofStatFlag = 0;
        boolean is8PointMeas = false;

        if (sixDofCapableTrk)
        {
            // 6DOF packets carry three more values, their flags and standard deviations, so a
            // larger buffer is used.
            receiveBufSz = 512;
        }
        
		for (i = 0; i < numToRead; i++)
		{
            // receive packet is different for background or non-background read:
            //   packet with data from the active port
            if (!backndRead)
            {
				buf = new byte[receiveBufSz];
				packet = new DatagramPacket (buf, buf.length);
				receiveDgPacket(dgSocket, packet);
				if (null == packet)
					throw new IOException();

				aByte = packet.getData();
				is = new DataInputStream(new ByteArrayInputStream(aByte));			
            }
            else
            {
				if (yes16)
				{
					// packet with data from the port used for factory background reading
					factoryBkndBuf = new byte[receiveBufSz];
					factoryBkndPacket = new DatagramPacket(factoryBkndBuf, factoryBkndBuf.length);
					receiveDgPacket(factoryBkndDgSocket, factoryBkndPacket);
					if (null == factoryBkndPacket)
						throw new IOException();

					aByte = factoryBkndPacket.getData();
					is = new DataInputStream(new ByteArrayInputStream(aByte));						
				}
				else
				{
					// packet with data from the background port
					bkndBuf = new byte[receiveBufSz];
					bkndPacket = new DatagramPacket(bkndBuf, bkndBuf.length);
					receiveDgPacket(bkndDgSocket, bkndPacket);
					if (null == bkndPacket)
						throw new IOException();

					aByte = bkndPacket.getData();
					is = new DataInputStream(new ByteArrayInputStream(aByte));						
				}
            }
                
            invalidPacket = false;
			// Seconds plus microseconds. For example, 12 and 500000 give 12.5.
			tsec = is.readInt()+is.readInt()/1e6;	// elapsed time when point was taken
			// IEEEremainder by 2π maps the angle into [-π, π]. For example, 3π/2 becomes -π/2.
			x = Math.IEEEremainder((Double)readDataElement(is,4),2*Math.PI); // horizontal angle in radians
			b = ((Integer )readDataElement(is,2)).intValue();		// horizontal flag
			y = Math.IEEEremainder((Double)readDataElement(is,4),2*Math.PI); // vertical angle in radians
			a = ((Integer )readDataElement(is,2)).intValue();		// vertical flag
			z = ((Double )readDataElement(is,4)).doubleValue();		// slope distance in meters
			bFlag = ((Integer )readDataElement(is,2)).intValue();	// distance flag
			// A non-zero flag on any of the three values marks the whole point as faulty.
			faultFlag = (b | a | bFlag);							// make up a fault flag from the three flags
			// The 6DOF fields follow the distance flag. They are present only for a 6DOF tracker,
			// and reading them on other trackers would consume the standard deviation fields.
			if (sixDofCapableTrk)
			{
				// read the status of the 6DOF values
				sixDofStatFlag = ((Long )readDataElement(is,3)).longValue();

				// read the three 6DOF values, each followed by its flag
				x6A = ((Double )readDataElement(is,4)).doubleValue();
				statX = ((Integer )readDataElement(is,2)).intValue();
				
				y6B = ((Double )readDataElement(is,4)).doubleValue();
				statY = ((Integer )readDataElement(is,2)).intValue();
				
				z6C = ((Double )readDataElement(is,4)).doubleValue();
				statZ = ((Integer )readDataElement(is,2)).intValue();
				
				// for 8 point measurements, the flags of the three 6DOF values
				//   are ORed to the three flags above
				if (sixDofStatFlag == 8)
				{
					// Once set, this stays true for every later point returned by the same call,
					// because it is declared outside the loop.
					is8PointMeas = true;
					faultFlag = (b | a | bFlag | statX | statY | statZ);
				}
			}
			
			
			// stat is 0 when all flags are clear, 2 when bit 0 of any flag is set, and 1 for any
			// other non-zero flag.
			if (faultFlag == 0)
				stat = 0;	// normal --> data is good
			else if ((faultFlag & 1)!= 0)
				stat = 2;	// fault bit set
			else
				stat = 1;	// DNF 

			MeasurePointStdDev mpStdDev = null;

			if (filter instanceof StdDevFilter)
			{
				double xStdDev = -1;
				double yStdDev = -1;
				double zStdDev = -1;
				double xStdDev6 = -1;
				double yStdDev6 = -1;
				double zStdDev6 = -1;

				// Reducing by π keeps the standard deviation within [-π/2, π/2].
				xStdDev = 
					Math.IEEEremainder(((Double )readDataElement(is,4)).doubleValue(),Math.PI); // horizontal angle std. dev.
				// The point packet has 8 bytes between the standard deviation values that are not
				// used here. Every skip must stay in step with the reads, or all later values are
				// taken from the wrong offsets.
				is.skip(8);
				yStdDev = 
					Math.IEEEremainder(((Double )readDataElement(is,4)).doubleValue(),Math.PI); // vertical angle std. dev.
				is.skip(8);
				zStdDev = ((Double )readDataElement(is,4)).doubleValue();			 // distance std. dev.
				
				if (sixDofCapableTrk)
				{
					// std. devs. of the three 6DOF values
					is.skip(8);
					is.skip(8);
					xStdDev6 = ((Double )readDataElement(is,4)).doubleValue();
					
					is.skip(8);
					yStdDev6 = ((Double )readDataElement(is,4)).doubleValue();
					
					is.skip(8);
					zStdDev6 = ((Double )readDataElement(is,4)).doubleValue();
				}
				
				// make the object
				mpStdDev = new MeasurePointStdDev(xStdDev,yStdDev,zStdDev,
													xStdDev6,yStdDev6,zStdDev6,
													sixDofCapableTrk);
			}

            // Check for implausibly small or large values
            sensitivity = 1e-25;
            implausibleValueMax = 1E10;
			
			if (sixDofCapableTrk)
			{
				// A value whose own flag is clear must lie between 1e-25 and 1e10 in magnitude,
				// the distance not being compared as an absolute value. A flagged value is exempt,
				// since its fault is already reported through stat.
				if ((Math.abs(x) < sensitivity  && b == 0) ||
					(Math.abs(y) < sensitivity  && a == 0) ||
					(z < sensitivity  && bFlag == 0) ||
					(Math.abs(x) > implausibleValueMax  && b == 0) ||
					(Math.abs(y) > implausibleValueMax  && a == 0) ||
					(z > implausibleValueMax  && bFlag == 0) ||
					(Math.abs(x6A) < sensitivity  && statX == 0) ||
					(Math.abs(y6B) < sensitivity  && statY == 0) ||
					(Math.abs(z6C) < sensitivity  && statZ == 0))
					invalidPacket = true;
			}
			else
			{
				if ((Math.abs(x) < sensitivity  && b == 0) ||
					(Math.abs(y) < sensitivity  && a == 0) ||
					(z < sensitivity  && bFlag == 0) ||
					(Math.abs(x) > implausibleValueMax  && b == 0) ||
					(Math.abs(y) > implausibleValueMax  && a == 0) ||
					(z > implausibleValueMax  && bFlag == 0))
					invalidPacket = true;
			}
            // A packet that fails the plausibility check is thrown away and the same slot is read
            // again, so the loop ends only after numToRead packets pass. There is no retry limit:
            // a steady stream of bad packets keeps this loop reading for as long as the socket
            // delivers.
            if (invalidPacket)
            {
                // try to get everything correct by reading again
                i--;
                continue;
            } 
			mpData[i] = new MeasurePointData(tsec,x,y,z,stat,mpStdDev,
												x6A, y6B, z6C, sixDofCapableTrk,
												is8PointMeas);
		}

        return mpData;
    }
	
	/**
         Reads measurement point data from the instrument.

         @param  numToRead   the number of data points to read
         @param  filter      an instance of a class implementing the
                                 {@link Filter Filter} interface, specifying the type of
                                 filter on the data to be returned
         @return             an array of the measurement point data
     */
    private MeasurePointData[] readPointData(Ftp ftpClient, int numToRead, Filter filter) throws IOException,FtpException
	{
		// Ordinary point reads use the active port, not either background port.
		return localReadPointData(ftpClient, numToRead, filter, false, false);
	}
    
    /**
         Stops the point measurements.
     */
	@Override
	public synchronized void stopMeasurePoint() throws TrackerException
	{
		localStopMeasure(false);
	}
    

    /**
     Start background measurements with the given configuration and data tags.
     	
     	The filter of the configuration is saved to decipher the received data.
    */
	@Override
    public synchronized void startBkndMeasure(MeasureCfg cfg, DataTag[] tag) throws TrackerException
    {
    	localStartBkndMeasure(cfg, tag, true, false);
    }
    

    /**
     Start background measurements on the "factory" port.  Works the same way
     	as {@link #startBkndMeasure startBkndMeasure}.
    */
	@Override
    public synchronized void startFactoryBkndMeasure(MeasureCfg cfg, DataTag[] tag) throws TrackerException
    {
    	localStartBkndMeasure(cfg, tag, true, true);
    }
    
	private synchronized void localStartBkndMeasure(MeasureCfg cfg, DataTag[] tag, boolean givesReceipt, boolean yes16) throws TrackerException
	{
        int result;
		int[] cfgOk;
		// Port 1 and port 2 each have their own configuration file, matching the "bkndmeasure 1"
		// and "bkndmeasure 2" commands.
		String cfgFile = "\\data\\bkndmeas1.arg";

		readyForCommand();

		// make sure we aren't doing a factory bkndread already
		if (yes16)
		{
			// Each port can run only one background measurement at a time; the other port is not
			// affected.
			if (isFactoryBkndMeasuring())
				throw new InterfaceBusyException(Tracker.res.getString("Factory_Bkgnd_Measurement_In_Progress"));
			cfgFile = "\\data\\bkndmeas2.arg";
		}
		else		// if not a factory bknd measure, we're still in the non-factory state
			if (isBkndMeasuring())
				throw new InterfaceBusyException(Tracker.res.getString("Bkgnd_Measurements_In_Progress"));

		// The configuration is sent before the bkndmeasure command. The in-progress flags are set
		// only after a 200 reply, so a failed start leaves the port marked idle. When cfgOk is
		// null, the type list and filter from the previous run stay in place.
		cfgOk = (int[])checkAndSendCFGData(cfg,tag,true,yes16,ftpClient,cfgFile);
		result = receiveBkndMeasurementData(ftpClient, yes16);
		if (result != 200)
			throw exceptionFromResponse(ftpClient, result);
		
		if (yes16)
		{
			if (cfgOk != null)
			{
    			factoryBkndMeasureTypeList = cfgOk;
				factoryBkndMeasureFilter = cfg.getFilter();	// save the filter as well
			}
			// true for a general background measurement, false for a point measurement. Reads and
			// stops compare against this to tell the two apart on the same port.
			factoryBkndGeneralMeasureFlag = givesReceipt;
			factoryBkndMeasureInProgress = true;
		}
		else
		{
			if (null != cfgOk)
			{
				bkndMeasureTypeList = cfgOk;
				bkndMeasureFilter = cfg.getFilter();	// save the filter as well
			}
			bkndGeneralMeasureFlag = givesReceipt;
			bkndMeasureInProgress = true;
		}
	}
	

	/** @return true if background measurements in progress */
	private boolean isBkndMeasuring()
	{
		return bkndMeasureInProgress;
	}

	/** @return true if factory background measurements in progress */
	private boolean isFactoryBkndMeasuring()
	{
		return factoryBkndMeasureInProgress;
	}
	
	/**
	 * Start background measurement and get the result from an ftp server.  This
	 *   sends the "bkndmeasure" ftp command to the distomat.
	 */
	private int receiveBkndMeasurementData(Ftp ftp, boolean yes16) throws TrackerException
	{
		int iIP[] = new int[4];		// ip address (turn from signed bytes to unsigned ints)
		byte ip[];					// tester's ip address
		int port;					// background port
		int result = -1;
		DatagramSocket dgSocket;

		try
		{
			// Each port keeps its own socket, so factory and standard background streams can run
			// side by side.
			if (yes16)
                dgSocket = trkFactoryBackGndDgSocket.createSocket();
			else
                dgSocket = trkBackGndDgSocket.createSocket();

			// receiveDgPacket treats a timeout as "check the connection, then wait again". This 5
			// second limit is therefore how often a blocked background read notices a disconnect.
			dgSocket.setSoTimeout(5000);	/* 5 seconds in milliseconds */
			
			// Address coordinates
			ip = ftp.getIPAddress().getAddress();	// tester's ip address
			port = dgSocket.getLocalPort();		// tester's running udp port

			logLine("Bknd Measure port: "+port);
	
			// turn the signed bytes of the IP address into unsigned values
			for (int i = 0; i < 4; i++)
			{
				// Java bytes are signed, so an octet of 192 arrives as -64. Adding 256 restores
				// the unsigned 0..255 value the command text needs.
				iIP[i] = ip[i];
				if (iIP[i] < 0)
					iIP[i] += 256;
				
			}
			
			result = executeMeasureCommand(
							ftp,
							"bkndmeasure " + (yes16 ? "2 " : "1 ")
								+ iIP[0] + ","
								+ iIP[1] + ","
								+ iIP[2] + ","
								+ iIP[3] + ","
								+ (port/256) + "," + (port%256),
							10000
			);

			// and store a reference if we succeeded
			if (yes16)
				factoryBkndDgSocket = dgSocket;
			else
				bkndDgSocket = dgSocket;	
		}
		catch (SocketException e)
		{
            // The socket is closed on failure so its port is handed back before the exception
            // propagates. Running out of ports is reported separately from other socket errors.
            if (yes16)
                trkFactoryBackGndDgSocket.closeSocket();
            else            
                trkBackGndDgSocket.closeSocket();
			
			if ((Object) e instanceof UtilityOutOfPortsException)
				throw new CustomPortsException(Tracker.res.getString("Out_Of_Ports"));
			else throw new CommunicationException(Tracker.res.getString("Measurement_Data_Exception"));
		}
		catch (FtpException ftpe)
		{
            if (yes16)
                trkFactoryBackGndDgSocket.closeSocket();
			else
                trkBackGndDgSocket.closeSocket();

            throw convertFtpExc(ftpe);
		}
		return result;
	}
	
	/**
     Reads background measurement data from the instrument.

		@param numReads	the number of data points to read
         @exception TrackerException if a tracker error occurs
     */
	@Override
	public MeasureData[] readBkndMeasureData(int numReads) throws TrackerException
	{
		return localReadBkndMeasureData(numReads, false);
	}

	@Override
	public MeasureData[] readFactoryBkndMeasureData(int numReads) throws TrackerException
	{
		return localReadBkndMeasureData(numReads, true);
	}
    
	private MeasureData[] localReadBkndMeasureData(int numReads, boolean yes16) throws TrackerException
	{
		MeasureData[] c = null;
		int o = 0;

		// Each pass claims and releases the read flag. A retry after an FtpException therefore
		// re-checks that the measurement is still running, and can end in NoDataAvailableException
		// if it was stopped meanwhile. An IOException ends the loop at once.
		do
		{
			testAndSetBkndReadData(true, yes16);

			try
			{
				if (yes16)
                {
					c = readBkndData(true, numReads,factoryBkndMeasureTypeList, factoryBkndMeasureFilter);
                }
                else
                {
					c = readBkndData(false, numReads,bkndMeasureTypeList, bkndMeasureFilter);
                }
				o = 0;
			}
			catch (IOException e)
			{
				throw new CommunicationException(Tracker.res.getString("Measurement_Data_Exception"));
			}
			catch (FtpException ftpe)
			{
				// try receiving again
				o = 1;
			}
			finally
			{
				releaseBkndReadData(yes16);
			}
		} while (o != 0);

		return c;
	}
	
	/**
	 * The check and the set happen under one lock, so only one reader per port can pass. The
	 * blocking receive runs outside the lock, so a stop call is not held up by a waiting read.
	 * isReading must equal the flag saved at start, so a general read cannot consume a point
	 * stream and the reverse.
	 */
	private void testAndSetBkndReadData(boolean isReading, boolean yes16) throws TrackerException
	{
		synchronized(this)
		{
			if (!isConnected())
				throw new NotConnectedException();

			if (yes16)
			{
				if (!isFactoryBkndMeasuring() || isReading != factoryBkndGeneralMeasureFlag)
					throw new NoDataAvailableException();
				if (factoryBkndReadInProgress)
					throw new InterfaceBusyException(Tracker.res.getString("Factory_Background_Read_In_Progress"));
				factoryBkndReadInProgress = true;
			}
			else {	// if not a factory bkgndMeasure --> in non-factory reading operation
				if (!isBkndMeasuring() || isReading != bkndGeneralMeasureFlag)
					throw new NoDataAvailableException();
				if (bkndReadInProgress)
					throw new InterfaceBusyException(Tracker.res.getString("Background_Read_In_Progress"));
				bkndReadInProgress = true;
			}
		}
	}
	
	/**
	 * Blocks until a datagram arrives. A receive timeout (an InterruptedIOException) only ends the
	 * wait with an IOException once isConnected() is false. While connected, it retries
	 * indefinitely.
	 */
	private void receiveDgPacket(DatagramSocket dgSocket, DatagramPacket packet)
			throws IOException
	{
		do
		{
			try
			{
				dgSocket.receive(packet);
				break;	// these lines executed if receive() doesn't hang up
			}
			catch (InterruptedIOException e)
			{
				if (!isConnected())		// check if we disconnected
					throw new IOException();
					// no it wasn't -- try receiving again
			} 
		} while (true);
	}
	
    /**
     Read background measurement data of the given types from the datagram socket.
    */
    private MeasureData[] readBkndData(boolean yes16, int readCount, int typeList[], Filter filter)
                           throws IOException,FtpException
    {
        DataInputStream is;

        int i, j;

        double time;

		byte[] aByte;
        MeasureData md[] = new MeasureData[readCount];

		for (i=0; i < readCount; i++)
        {
			if (yes16)
			{
				// The buffer holds 8 bytes for the timestamp (two ints) plus 8 per requested type.
				// It is doubled when a StdDevFilter adds a second value per type. For example, 3
				// types give 32 bytes, or 64 with standard deviations.
				if (filter instanceof StdDevFilter)				
					factoryBkndBuf = new byte[((typeList.length * 8) + 8) * 2];
				else factoryBkndBuf = new byte[(typeList.length * 8) + 8];
				factoryBkndPacket = new DatagramPacket(factoryBkndBuf, factoryBkndBuf.length);
				receiveDgPacket(factoryBkndDgSocket, factoryBkndPacket);
				if (null == factoryBkndPacket)
					throw new IOException();

				aByte = factoryBkndPacket.getData();
				is = new DataInputStream(new ByteArrayInputStream(aByte));
			}
			else		// a standard bkgnd measurement
			{
				if (filter instanceof StdDevFilter)				
					bkndBuf = new byte[((typeList.length * 8) + 8) * 2];
				else bkndBuf = new byte[(typeList.length * 8) + 8];
				bkndPacket = new DatagramPacket(bkndBuf, bkndBuf.length);
				receiveDgPacket(bkndDgSocket, bkndPacket);

				if (null == bkndPacket)
					throw new IOException();

				aByte = bkndPacket.getData();
				is = new DataInputStream(new ByteArrayInputStream(aByte));
			}

            // One element is read per type, in the order of typeList, which must match the order
            // given in the configuration sent at start.
            Object[] operand = new Object[typeList.length];

			// read time stamp for this data point
            time = is.readInt()+is.readInt()/1e6;
            
			for (j=0;j<typeList.length;j++)
                operand[j]=readDataElement(is,typeList[j]);
            
			MeasureStdDev mStdDev = null;

			if (filter instanceof StdDevFilter)
			{
				// Standard deviations repeat the type list, in the same order, after all the
				// values.
				Object[] standardDeviation = new Object[typeList.length];
				for (j=0;j<typeList.length;j++)
					standardDeviation[j]=readDataElement(is,typeList[j]);

				mStdDev = new MeasureStdDev(standardDeviation);
			}

			md[i] = new MeasureData(time,operand,mStdDev);
        }

      return md;
    }
	
	private void releaseBkndReadData(boolean yes16)
	{
		synchronized (this)
		{
			if (yes16)
				factoryBkndReadInProgress = false;
			else bkndReadInProgress = false;
		}
	}
    
    /**
         Cancel measurements started by the {@link #startBkndMeasure startBkndMeasure}
                 method.

         <p>This sends the "bkndmeasure 1" command to the instrument.

         <p>Returns without throwing an exception if no measurement is in progress.
     */
	@Override
    public void stopBkndMeasure() throws TrackerException
    {
    	localStopBkndMeasure(true, false);
    }
    
	@Override
    public void stopFactoryBkndMeasure() throws TrackerException
    {
    	localStopBkndMeasure(true, true);
    }
    
    /** Stop measure for a datagram background measure on either the
     	background or "factory" port. */
    private synchronized void localStopBkndMeasure(boolean givesReceipt, boolean yes16) throws TrackerException
    {
		if (!isConnected())
			throw new NotConnectedException();

		// need to check what the type of background measurement this is -- if factory,
		//   then we kill a factory background measurement.  If "non-factory", then we
		//   kill the standard background measurement
		if (yes16) {
			if (isFactoryBkndMeasuring()) {			// check if we're doing a factory background measurement
			    if (givesReceipt == factoryBkndGeneralMeasureFlag)
                {	// check the general measurement background flag
                    try
                    {

                        executeMeasureCommand(ftpClient, "bkndmeasure 2",
                                                       10000);
                        trkFactoryBackGndDgSocket.closeSocket();
                        factoryBkndPacket = null;
                        factoryBkndMeasureInProgress = false;
                    }
                    catch (FtpIOException ftpioe)
                    {
                        trkFactoryBackGndDgSocket.closeSocket();
                        factoryBkndPacket = null;
                        factoryBkndMeasureInProgress = false;
                    }
                    catch (FtpNoResponseException ftpnre)
                    {
                        trkFactoryBackGndDgSocket.closeSocket();
                        factoryBkndPacket = null;
                        factoryBkndMeasureInProgress = false;
                    }
                    catch (FtpException ftpe)
                    {
                        trkFactoryBackGndDgSocket.closeSocket();
                        throw convertFtpExc(ftpe);
                    }
                }
            }
        }
        else 		// a standard background measurement
			if (isBkndMeasuring())
			    if (givesReceipt == bkndGeneralMeasureFlag)
                { 	// check the general measurement background flag
                    try
                    {
                        executeMeasureCommand(ftpClient, "bkndmeasure 1",
                                                       10000);
                        trkBackGndDgSocket.closeSocket();
                        bkndPacket = null;
                        bkndMeasureInProgress = false;
                    }
                    catch (FtpIOException ftpioe)
                    {
                        trkBackGndDgSocket.closeSocket();
                        bkndPacket = null;
                        bkndMeasureInProgress = false;
                    }
                    catch (FtpNoResponseException ftpnre)
                    {
                        trkBackGndDgSocket.closeSocket();
                        bkndPacket = null;
                        bkndMeasureInProgress = false;
                    }
                    catch (FtpException ftpe)
                    {
                        trkBackGndDgSocket.closeSocket();
                        throw convertFtpExc(ftpe);
                    }
                }
    }

	/**
         Starts background measurements for a point.

	 The only difference between this method and the {@link
	 #startBkndMeasure startBkndMeasure} method is that the
	 {@link #startBkndMeasure startBkndMeasure} method expects
	 the data tags and this method uses the
	 point measurement tags.

         @param  cfg     a measurement configuration that specifies the type of
                         measurement and the associated filter
         @exception TrackerException if a tracker error occurs
     */
	@Override
    public synchronized void startBkndMeasurePoint(MeasureCfg cfg) throws TrackerException
    {
    	localStartBkndMeasurePoint(cfg, false);
    }
    

    /**
		Start measurement point measurements on the "factory" line via datagram
            connection.
		
	 	The only difference between this method and the {@link
         	#startFactoryBkndMeasure startFactoryBkndMeasure} method is that the
         	{@link #startFactoryBkndMeasure startFactoryBkndMeasure} method expects
         	the data tags and this method uses the
         	point measurement tags.

         @param  cfg     a measurement configuration that specifies the type of
                         measurement and the associated filter
         @exception TrackerException if a tracker error occurs
     */
	@Override
    public synchronized void startFactoryBkndMeasurePoint(MeasureCfg cfg) throws TrackerException
    {
    	localStartBkndMeasurePoint(cfg, true);
    }
    
	private synchronized void localStartBkndMeasurePoint(MeasureCfg cfg, boolean yes16) throws TrackerException
    {
		// Point measurements reuse the general start with the fixed point tags and givesReceipt
		// false.
		localStartBkndMeasure(cfg, pointMeasurementTags, false, yes16);
    }
    
    /**
		Reads background measurement point data from the Distomat.

         @param block    the number of data points to read
     */
	@Override
	public MeasurePointData[] readBkndMeasurePointData(int block) throws TrackerException
    {
		MeasurePointData[] c = null;
		
		testAndSetBkndReadData(false, false);
        
        try {
            c = readBkndPointData(ftpClient, false, block, bkndMeasureFilter);
        }
        catch (IOException e)
        {
            throw new CommunicationException(Tracker.res.getString("Measurement_Data_Exception"));
        }
        catch (FtpException e)
		{
			throw convertFtpExc(e);	
        } finally {
			releaseBkndReadData(false);
        }
        
        return c;
    }
    
	/** Read point data from the factory background port */
	@Override
	public MeasurePointData[] readFactoryBkndMeasurePointData(int block) throws TrackerException
    {
		MeasurePointData[] c = null;
		
		testAndSetBkndReadData(false, true);
        
        try {
            c = readBkndPointData(ftpClient, true, block, factoryBkndMeasureFilter);
        }
        catch (IOException e)
        {
            throw new CommunicationException(Tracker.res.getString("Measurement_Data_Exception"));
        }
        catch (FtpException e)
		{
			throw convertFtpExc(e);	
        } finally {
			releaseBkndReadData(true);
        }
        
        return c;

    }
    
	/**
         Cancels measurement point measurements that were started by
                 the
                 {@link TrackerInterface#startBkndMeasurePoint startBkndMeasurePoint} method.

         <p>This sends the "bkndmeasure 1" command to the instrument.
                 Returns without throwing an exception if no measurement is in progress.
     */
	@Override
    public void stopBkndMeasurePoint() throws TrackerException
    {
	    localStopBkndMeasure(false, false);
	}
    
	/** Stop the factory point measurement via datagram connection */
	@Override
    public void stopFactoryBkndMeasurePoint() throws TrackerException
    {
	    localStopBkndMeasure(false, true);
	}

	private MeasurePointData[] readBkndPointData(Ftp ftpClient, boolean yes16, int numToRead, Filter filter)
		throws IOException, FtpException
	{
		return localReadPointData(ftpClient, numToRead, filter, true, yes16);
	}
	
	/**
	 * On failure, the next port up is tried recursively. For example, if 55555 and 55556 are busy,
	 * the result is 55557. The try counter is shared across calls and is reset to 100 only after
	 * it runs out, so failures add up over successive calls.
	 */
	private ServerSocket createServerSocket(int port) throws TrackerException
	{
		try {
			return new ServerSocket(port);
	    } catch (IOException e) {
			 numTriesTcpServerLeft--;
	    	 if (numTriesTcpServerLeft == 0)
	    	 {
				// after 100 times, time to give up
				numTriesTcpServerLeft = 100;
                throw new CommunicationException(Tracker.res.getString("Tracker_Alarm_Error_No_Port_Available"));
			 }
			 else return createServerSocket(port+1);
	     }
	}
	
	private synchronized void startAsyncTcp() throws TrackerException
	{
        int result = -1;
        int[] iIP = new int[4];		// ip address (turn from signed bytes to unsigned ints)
        byte[] ip;					// tester's ip address
        int port;					// async port

		readyForCommand();
        
        // make sure we aren't doing a tcp asynchronous reading already
		if (asyncTcpRunning())
            throw new InterfaceBusyException(Tracker.res.getString("Async_Already_Running"));

		// now do the actual work
		try
		{
			// start looking for a free port at 55555
			asyncTcpSocket = createServerSocket(55555);
			  
			port = asyncTcpSocket.getLocalPort();	// tester's running tcp port
			logLine("Async TCP port: "+port);
	
			// send the "send me data" command
			ip = ftpClient.getIPAddress().getAddress();		// tester's ip address
				
			// turn the signed bytes of the IP address into unsigned values
			for (int i = 0; i < 4; i++)
			{
				iIP[i] = ip[i];
				if (iIP[i] < 0)
					iIP[i] += 256;
			}
	
			String asyncCommand = "asyncmsg tcp "
							  + iIP[0] + ","
							  + iIP[1] + ","
							  + iIP[2] + ","
							  + iIP[3] + ","
							  + (port/256) + "," + (port%256);
			result = executeMeasureCommand(ftpClient, asyncCommand, 10000);
			// Both flags are cleared only after the command is sent, so a failed command leaves
			// them as they were.
			asyncReadInterrupted = false;	// ftp command didn't fail
			asyncReadInProgress = false;	// no read has been started yet
            // 556 is turned into a tracker exception, and 501 falls back to datagram delivery. Any
            // other reply is accepted as a started TCP link.
            switch(result)
            {
				case 556:
					throw exceptionFromResponse(ftpClient, result);
				// isAsyncTcp is cleared before the UDP start so later reads use the datagram path.
				case 501:	// TCP not accepted -- try a datagram connection instead
					isAsyncTcp = false;
					startAsyncUdp();
					break;
            }
		}
		catch (FtpException ftpe)
		{
			// kill the tcp server -- we didn't manage to start it for some reason
			if (asyncTcpSocket != null)
				try {
					asyncTcpSocket.close();
					asyncTcpSocket = null;
				} catch (IOException ioe) {
					// ignore, the ftp error is reported below
				}				
					
			throw convertFtpExc(ftpe);
		}
	}
}
