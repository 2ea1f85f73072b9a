package smx.tracker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import smx.ftp.Ftp;
import smx.ftp.FtpException;

/**
 * Wrapper for handling the specifics of communicating with an
 * auto-tracking assembly.
 */
public class TrackerCypher implements TrackerInterface
{
   private Ftp ftpClient = null;
   
   /**
    * Read by abort() to decide whether there is an FTP transfer to cancel.
    */
   private boolean cmdInProgress = false;
   
   /**
    * Four bytes packed into the low 32 bits, decoded by convertToVersionNumber.
    */
   private long MCUVersionNumber = 0L;
   
   private boolean printOutput = false;
  
   private boolean isCatEyeTargetCapable = false;
  
   
   /**
    * Re-derives the encoder index offsets for both axes. It moves back, slews slowly while
    * sampling until each index latch has risen and fallen, passes the samples to
    * EncoderInitializationKernel, and writes the results. It returns silently when the
    * compensation values cannot be read.
    */
   private void runEncoderLineJumpCorrection() throws TrackerException
   {
   	final int NUM_OF_REV	 			 				  = 2;  // number of encoder periods to move back
   	final int ENCODER_RESOLUTION 				= 8192;
   	final int SAMPLES_PER_REVOLUTION    = 25000;
   	final int NUM_OF_EMPTY_ITERATIONS   = 25;   // number of times to try to read data again, if no data returned 
  	
   	// Skip the correction if the compensation values cannot be read
   	try {
   		// Probe read only. A failure here skips the whole correction, and nothing is moved.
   		readOneTimeData(new DataTag[] {new DataTagDouble("servo.compensation.azimuth.ref.value")});
   	}
   	catch (TrackerException e) {
   		return;
   	}
   	
   	
   	PrintWriter pw = null;
   	
   	
   	// Capacity matches the sample cap checked in the loop.
   	ArrayList measureDatas = new ArrayList(SAMPLES_PER_REVOLUTION);
   	
   	try
   	{   		
   		try {
   			String processName = "StartupChecks";
   			String fileName = processName + "\\" + processName + "Log.txt";
   			getLogFileEnvPath(fileName);
   		log(pw, "");
   		log(pw, "Initialize Driver " + new Date().toString());
   		}
   		catch (Exception e) {
   			pw = null;
   		}
   	
   		int[] versionNumber = convertToVersionNumber(MCUVersionNumber);
   		log(pw, "MCU " + versionNumber[0] + "." + versionNumber[1]+ "." + versionNumber[2]+ "." + versionNumber[3] + " Driver " + "Driver_b4.3.0.18");
   		
		
			Object[] results = readOneTimeData(
				new DataTag[] {
						             new DataTagUnsigned32("servo.compensation.azimuth.ip.value"),
		                     new DataTagDouble    ("servo.compensation.azimuth.iv.value"),
		                     new DataTagDouble    ("servo.compensation.azimuth.ref.value"),
		                     new DataTagUnsigned32("servo.compensation.zenith.ip.value"),
		                     new DataTagDouble    ("servo.compensation.zenith.iv.value"),
		                     new DataTagDouble    ("servo.compensation.zenith.ref.value")}
			);
			
			// Compensation counts as not run only when the six values add up to exactly zero.
			if ((Long)results[0] + (Double)results[1] + (Double)results[2] + (Long)results[3] + (Double)results[4] + (Double)results[5] == 0)
			{
				log(pw, "Encoder Line jump compensation has not been run on this tracker. Cannot execute line jump in driver");
				return;
			}
				
	
			// Turned off again after sampling and once more in the finally block.
			trackerCommand("debug on enc", 180000);
		
	
			Object[] intialLineJumpCompensationData = readOneTimeData(
				new DataTag[] {
					new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
					new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value")
			});
			if(pw != null)
			{
				double azOld = (Double) intialLineJumpCompensationData[0];
				double zeOld = (Double) intialLineJumpCompensationData[1];
				
				log(pw, "Az Offset: " + azOld + " Ze Offset: " + zeOld);
	    }
						
			Object[] initialPosition = readOneTimeData(
				new DataTag[] {
					new DataTagDouble("servo.compensation.azimuth.ref.value"),
					new DataTagDouble("servo.compensation.zenith.ref.value")
			});
	
			double azimuthRef = (Double)initialPosition[0];
			// Moves back two encoder periods. For example, 2 * 2π / 8192 ≈ 0.001534, so each axis
			// ends about 0.0015 below its reference value.
			double azimuthFinal = azimuthRef - (NUM_OF_REV * 2.0 * Math.PI) / ENCODER_RESOLUTION;
			double zenithRef = (Double)initialPosition[1];
			double zenithFinal = zenithRef - (NUM_OF_REV * 2.0 * Math.PI) / ENCODER_RESOLUTION;
						
			log(pw, "Az ref: " + azimuthRef + " Ze ref: " + zenithRef);
						
			String cmd = "moveaxis " + azimuthFinal + " " + zenithFinal + " a";
			log(pw, cmd);

			trackerCommand(cmd, 180000);
						
			MeasureData[] mds;
						
			DataTag[] tags = new DataTag[] {
					new DataTagUnsigned32("servo.index_latched.azimuth.value"),
					new DataTagDouble("position_device.azimuth_encoder.reading.value"),
					new DataTagDouble("position_device.azimuth_encoder.head1.input.sin.value"),
					new DataTagDouble("position_device.azimuth_encoder.head1.input.cos.value"),
					new DataTagDouble("position_device.azimuth_encoder.head2.input.sin.value"),
					new DataTagDouble("position_device.azimuth_encoder.head2.input.cos.value"),
					new DataTagDouble("position_device.azimuth_encoder.head3.input.sin.value"),
					new DataTagDouble("position_device.azimuth_encoder.head3.input.cos.value"),
					
						
					new DataTagUnsigned32("servo.index_latched.zenith.value"),
					new DataTagDouble("position_device.zenith_encoder.reading.value"),
					new DataTagDouble("position_device.zenith_encoder.head1.input.sin.value"),
					new DataTagDouble("position_device.zenith_encoder.head1.input.cos.value"),
					new DataTagDouble("position_device.zenith_encoder.head2.input.sin.value"),
					new DataTagDouble("position_device.zenith_encoder.head2.input.cos.value"),
					new DataTagDouble("position_device.zenith_encoder.head3.input.sin.value"),
					new DataTagDouble("position_device.zenith_encoder.head3.input.cos.value"),
					
					new DataTagDouble("servo.data.azimuth.command_pos"),
					new DataTagDouble("servo.data.zenith.command_pos"),
					
			};
						

			MeasureCfg cfg = new MeasureCfg(
        1,
        new NullFilter(),
        new NullStartTrigger(),
        new IntervalTrigger(0.004)
      );
						
      startFactoryBkndMeasure(cfg, tags);
						
			// Starts the slow traverse that is sampled below. "slew 0 0 0" stops it.
			trackerCommand("slew 0.00005 0.00005 100", 180000);
			log(pw, "Executed slew");
						
			
			boolean azLeadingEdgeFound             = false;
			boolean azTrailingEdgeFound            = false;
			boolean zeLeadingEdgeFound             = false;
			boolean zeTrailingEdgeFound            = false;
			int numberOfEmptyReadIterations 	   = 0;
			
	    		
			// Indexes 0 and 8 are the positions of the two index_latched tags in the tags array
			// below, so they must move if that array is reordered.
			int azIndex = 0;
			int zeIndex = 8;
									
			int count = 0;
						
		
				
			while(true)
			{
				// Gives up after 26 empty reads in a row and returns without writing offsets. The
				// finally block still stops the measurement and the slew.
				if(numberOfEmptyReadIterations > NUM_OF_EMPTY_ITERATIONS)
				{
					log(pw, "Initialize failed. Could not obtain background data");
					return;
				}
					
				try {
					 mds = readFactoryBkndMeasureData(1);
	                    
				}
				catch(NoDataAvailableException e) {
					mds = null;    
					numberOfEmptyReadIterations++;
              
					continue;
				}
					
				// Only consecutive empty reads count toward the limit.
				numberOfEmptyReadIterations = 0;	
							
			  measureDatas.add(mds[0]);
					
				long azIndexLatch = (Long)mds[0].getDataElement(azIndex);
				long zeIndexLatch = (Long)mds[0].getDataElement(zeIndex);
								
				// A leading edge is the first sample with the latch at 1. The trailing edge is the
				// first 0 after it. Each is recorded only once.
				if(azIndexLatch == 1 && !azLeadingEdgeFound)
				{
					azLeadingEdgeFound = true;
							
					log(pw, "azLeadingEdgeFound");
				}
							
				if(azIndexLatch == 0 && azLeadingEdgeFound && !azTrailingEdgeFound)
				{
					azTrailingEdgeFound = true;
							
					log(pw, "azTrailingEdgeFound");
				}
							
				if(zeIndexLatch == 1 && !zeLeadingEdgeFound)
				{
					zeLeadingEdgeFound = true;
					
					log(pw, "zeLeadingEdgeFound");
				}
							
				if(zeIndexLatch == 0 && zeLeadingEdgeFound && !zeTrailingEdgeFound)
				{
					zeTrailingEdgeFound = true;
							
					log(pw, "zeTrailingEdgeFound");
				}
							
				if(azLeadingEdgeFound && azTrailingEdgeFound && zeLeadingEdgeFound && zeTrailingEdgeFound)
				{
					// Once all four edges are seen, both latches must read 0 for more than 1000
					// samples in a row (1001 samples) before sampling stops. Any latch of 1
					// restarts the count.
					if(azIndexLatch == 0 && zeIndexLatch == 0)
						count++;			
					else
						count = 0;
								
					if(count > 1000)
						break;
				}
	   	  
   	    // Hard cap on sampling. At 25001 samples the loop ends even if an edge was never found,
   	    // and the latch check below then throws.
   	    if(measureDatas.size() > SAMPLES_PER_REVOLUTION)
   	    	break;
							
			 }
						
			stopFactoryBkndMeasure();
			log(pw, "stopMeasure");
	    	
		 	trackerCommand("debug off enc", 180000);
			
			trackerCommand("slew 0 0 0", 180000);
			log(pw, "stop slew");
	    
			try {
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
			}

			log(pw, "save data");
					
			// Fails only after motion and debug output have been stopped.
			if (!azLeadingEdgeFound || !azTrailingEdgeFound || !zeLeadingEdgeFound || !zeTrailingEdgeFound)
			{
				log(pw, "Initialize failed, Failed to find latch");
		    
				throw new TrackerException(Tracker.res.getString("Failed_to_Find_Latch"));
			}
	    
			long azimuthLatch[]            = new long[measureDatas.size()];
			double azimuthReading[]        = new double[measureDatas.size()];
			double azimuthHead1Sin[]       = new double[measureDatas.size()];
			double azimuthHead1Cos[]       = new double[measureDatas.size()];
			double azimuthHead2Sin[]       = new double[measureDatas.size()];
			double azimuthHead2Cos[]       = new double[measureDatas.size()];
			double azimuthHead3Sin[]       = new double[measureDatas.size()];
			double azimuthHead3Cos[]       = new double[measureDatas.size()];
		
			long zenithLatch[]             = new long[measureDatas.size()];
			double zenithReading[]         = new double[measureDatas.size()];
			double zenithHead1Sin[]        = new double[measureDatas.size()];
			double zenithHead1Cos[]        = new double[measureDatas.size()];
			double zenithHead2Sin[]        = new double[measureDatas.size()];
			double zenithHead2Cos[]        = new double[measureDatas.size()];
			double zenithHead3Sin[]        = new double[measureDatas.size()];
			double zenithHead3Cos[]        = new double[measureDatas.size()];
			
			double azimuthCommandAngle[]   = new double[measureDatas.size()];
			double zenithCommandAngle[]    = new double[measureDatas.size()];
			
			int dataIndex = 0;
						
			// Each sample is unpacked in the same order as the tags array: 8 azimuth values, 8
			// zenith values, then the two command angles, 18 in all. The casts fail if that order
			// or the tag types change.
			for(int i = 0; i < measureDatas.size(); ++i)
			{
				MeasureData md = (MeasureData)measureDatas.get(i);
						
				dataIndex = 0;
		    		
				azimuthLatch[i]           = (Long)md.getDataElement(dataIndex++);
				azimuthReading[i]         = (Double)md.getDataElement(dataIndex++);
				azimuthHead1Sin[i]        = (Double)md.getDataElement(dataIndex++);
				azimuthHead1Cos[i]        = (Double)md.getDataElement(dataIndex++);
				azimuthHead2Sin[i]        = (Double)md.getDataElement(dataIndex++);
				azimuthHead2Cos[i]        = (Double)md.getDataElement(dataIndex++);
				azimuthHead3Sin[i]        = (Double)md.getDataElement(dataIndex++);
				azimuthHead3Cos[i]        = (Double)md.getDataElement(dataIndex++);
						
						
				zenithLatch[i]            = (Long)md.getDataElement(dataIndex++);
				zenithReading[i]          = (Double)md.getDataElement(dataIndex++);
				zenithHead1Sin[i]         = (Double)md.getDataElement(dataIndex++);
				zenithHead1Cos[i]         = (Double)md.getDataElement(dataIndex++);
				zenithHead2Sin[i]         = (Double)md.getDataElement(dataIndex++);
				zenithHead2Cos[i]         = (Double)md.getDataElement(dataIndex++);
				zenithHead3Sin[i]         = (Double)md.getDataElement(dataIndex++);
				zenithHead3Cos[i]         = (Double)md.getDataElement(dataIndex++);
			
				azimuthCommandAngle[i]    = (Double)md.getDataElement(dataIndex++);
				zenithCommandAngle[i]     = (Double)md.getDataElement(dataIndex++);
			}
	
				
			// The compensation values are read again so the kernel gets the values current after
			// the move.
			Object[] InitialLineJumpCompensationAz;
		  InitialLineJumpCompensationAz = readOneTimeData(
		  	new DataTag[] {
		  		new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
		  		new DataTagDouble("servo.compensation.azimuth.ref.value"),
		  		new DataTagDouble("servo.compensation.azimuth.iv.value"),
		  		new DataTagUnsigned32("servo.compensation.azimuth.ip.value")
			});
									
			log(pw, "Values being sent to math Az");
			log(pw, "Index Offset " + InitialLineJumpCompensationAz[0] + " Az ref " + InitialLineJumpCompensationAz[1] + " Az iv " + InitialLineJumpCompensationAz[2] + " Az ip " + InitialLineJumpCompensationAz[3]);
							
						
			double mathedAzimuthOffset = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse(
				"azimuth",
				pw,
				(Double) InitialLineJumpCompensationAz[0],
				(Double) InitialLineJumpCompensationAz[1],
				(Double) InitialLineJumpCompensationAz[2],
				(int) ((Long) InitialLineJumpCompensationAz[3]).longValue(),
				azimuthReading,
				azimuthLatch,
				azimuthHead1Sin,
				azimuthHead1Cos,
				azimuthHead2Sin,
				azimuthHead2Cos,
				azimuthHead3Sin,
				azimuthHead3Cos,
				azimuthCommandAngle
			);
	
	    
	    
			Object[] InitialLineJumpCompensationZe;
			InitialLineJumpCompensationZe = readOneTimeData(
				new DataTag[] {
					new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
					new DataTagDouble("servo.compensation.zenith.ref.value"),
					new DataTagDouble("servo.compensation.zenith.iv.value"),
					new DataTagUnsigned32("servo.compensation.zenith.ip.value")
			});
							
			log(pw, "Values being sent to math Ze");
			log(pw, "Index Offset " + InitialLineJumpCompensationZe[0] + " Ze ref " + InitialLineJumpCompensationZe[1] + " Ze iv " + InitialLineJumpCompensationZe[2] + " Ze ip " + InitialLineJumpCompensationZe[3]);
							

			double mathedZenithOffset = EncoderInitializationKernel.EncoderOffsetFromVibratingTraverse(
				"zenith",
				pw,
				(Double) InitialLineJumpCompensationZe[0],
				(Double) InitialLineJumpCompensationZe[1],
				(Double) InitialLineJumpCompensationZe[2],
				(int) ((Long) InitialLineJumpCompensationZe[3]).longValue(),
				zenithReading,
				zenithLatch,
				zenithHead1Sin,
				zenithHead1Cos,
				zenithHead2Sin,
				zenithHead2Cos,
				zenithHead3Sin,
				zenithHead3Cos,
				zenithCommandAngle
			);
						
			
			DataTag[] dataTags = new DataTag[] {
	    	new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
	    	new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
	    	new DataTagUnsigned32("position_device.azimuth_encoder.compensation.index_offset.time.value"),
	    	new DataTagUnsigned32("position_device.zenith_encoder.compensation.index_offset.time.value")
			};
						
			// The offsets are written only with the motors off. The motors are switched back on
			// whether the write succeeds or fails.
			log(pw, "Turn motors off before writing values");
	    	changeMotorState(false);
	    	
	    	log(pw, "Update new Values");
	    	
	    	// Seconds since the epoch. The same stamp is stored for both axes.
	    	long	seconds = System.currentTimeMillis() / 1000L;
	    	
	    	log(pw, "New Az Offset: " + mathedAzimuthOffset + " New Ze Offset: " + mathedZenithOffset + " timestamp: " + seconds);
	    			
	    	try
	    	{
		    	writeOneTimeData(dataTags,
		    			new Object[] {mathedAzimuthOffset,
		    										mathedZenithOffset,
		    										seconds,
		    										seconds}
		    	);
		    	
		    	log(pw, "Updated new Values");
	    	}
	    	catch(TrackerException efailed)
	    	{
	    		log(pw, "Failed to update new Values");
	    		
	    		changeMotorState(true);
	    		throw new TrackerException(Tracker.res.getString("Failed_To_Update_Line_Jump_Correction_Values"));
	    	}
	    	
	    	log(pw, "Turning motors on");
	    	changeMotorState(true);
   	}
		finally
		{
			// This block runs on every exit after the compensation probe, including the early
			// returns. It sends stop, debug off and slew 0 even if they were already sent or
			// sampling never started.
			log(pw, "in finally");
			
			stopFactoryBkndMeasure();
			
			trackerCommand("debug off enc", 180000);
			trackerCommand("slew 0 0 0", 180000);
						
			measureDatas.clear();
			measureDatas = null;
				
			if(pw != null)
			{
				pw.flush();
				pw.close();
			}
		}
  }
  
  
  private void log(String message)
  {
  	if(printOutput)
  	{
  	}
  }
  
   
  /**
   * Writes to the file only when one is open, and always forwards to log(String).
   */
  private void log(PrintWriter pw, String message)
  {
  	if(pw != null)
  	{
  		pw.println(message);
  	}
  	log(message);
  }
  
  
  /**
   * If linejump.csv already exists in the working directory, it is renamed to the same name with
   * the current milliseconds and ".csv" appended. Each row is the time followed by the elements,
   * each ending in a comma. Elements that are not Double, Integer or Long are left out, which
   * shifts later columns. I/O errors are ignored.
   */
  private void saveRawData(DataTag[] dataTags, ArrayList measureDatas)
  {
  	String delimitter = ",";

  	String userDir = System.getProperty("user.dir");
  	
  	String fileName = "\\linejump.csv";
    
    try {
	    File Ftarget = new File(userDir + fileName);
    	
	    String s;
	    String path;
	    File Fils;
	   	
	    if(Ftarget.exists()) {
    	    	
      	s = Long.toString(System.currentTimeMillis());
   	    path = userDir + fileName + s + ".csv";
   	    
   	    Fils = new File(path);
							
   	    if(Ftarget.exists())
   	    	Ftarget.renameTo(Fils);
				    	
	    }
	    
    	PrintWriter pw = new PrintWriter(new FileWriter(userDir + fileName, true), false);
    	
    	String data = "TimeStamp" + delimitter;
    	
    	if(pw != null)
    	{
	    	for(int i = 0; i < dataTags.length; ++i)
	    	{
	    		data += dataTags[i].getName() + delimitter;
	    	}

	      pw.println(data);
	      
	    	for(int i = 0; i < measureDatas.size(); ++i)
	    	{
	    		MeasureData md = (MeasureData)measureDatas.get(i);
	    		
	    		data = md.time() + delimitter;
	    	
		    	for(int j = 0; j < md.getNumDataElements(); ++j)
		    	{
		    		if(md.getDataElement(j) instanceof Double)
		    		{
		    			double dataElement = ((Double)md.getDataElement(j)).doubleValue();
		    			data += dataElement + delimitter;
		    		}
		    		else if(md.getDataElement(j) instanceof Integer)
		    		{
		    			int dataElement = ((Integer)md.getDataElement(j)).intValue();
		    			data += dataElement + delimitter;
		    		}
		    		else if(md.getDataElement(j) instanceof Long)
		    		{
		    			long dataElement = ((Long)md.getDataElement(j)).longValue();
		    			data += dataElement + delimitter;
		    		}
		    	}
		    	
		    	pw.println(data);
	    	}
	    	
	    	pw.println();
	    	
		   	pw.flush();
		    pw.close();
    	}
    } catch(IOException e) {}
  }
  
  
  
  /**
   * Splits the low 32 bits into four bytes, most significant first. For example, 0x01020304 gives
   * {1, 2, 3, 4}. Bits above 32 are ignored.
   */
  protected int[] convertToVersionNumber(long code)
  {
  	int[] sub = new int[4];

  	sub[0] = Integer.parseInt(Long.toString((code&(0xFFL<<24))>>24));
  	sub[1] = Integer.parseInt(Long.toString((code&(0xFFL<<16))>>16));
  	sub[2] = Integer.parseInt(Long.toString((code&(0xFFL<<8))>>8));
  	sub[3] =  Integer.parseInt(Long.toString(code&(0xFFL)));

  	return sub;
  }
  
  
  /**
   * The local named ALLUSERSPROFILE holds %APPDATA% and APPDATA holds %ALLUSERSPROFILE%. On
   * Windows XP the last segment of the former, with its leading backslash, is appended to the
   * latter. A missing variable becomes the text "null" in the path, or throws on XP.
   */
  private static String getLogFileEnvPath(String fileName)
  {
  	String fullPath = "";
  	String OsVersionappdata;
  	
  	
  	String ALLUSERSPROFILE = System.getenv("APPDATA");
   	String APPDATA = System.getenv("ALLUSERSPROFILE");
	              
   if(System.getProperty("os.name").equals("Windows XP"))
   	{
   	int index = ALLUSERSPROFILE.lastIndexOf("\\");
   	OsVersionappdata  = ALLUSERSPROFILE.substring(index,ALLUSERSPROFILE.length());
   	APPDATA = APPDATA + OsVersionappdata;
   }
   
		fullPath = APPDATA + "\\Example Vendor\\" + fileName;
		
		return fullPath;
  }
	
	
	
	public void initializeSmart() throws TrackerException
	{
		initializeSmart(true);
	}
	
	
	public void initializeSmart(boolean forceInit) throws TrackerException
	{
		// Readiness is checked first. The line-jump decision is taken before "init smart" runs, so
		// it reflects the state before initialisation.
		if(! readyToInitialize(forceInit))
   			throw new TrackerException(Tracker.res.getString("Tracker_Is_Not_Ready"));

		boolean runLineJump = shouldRunLineJumpCorrection();
   	
		executeInit("init smart");
		if (runLineJump)
		{
			customInitialize();
		}
	}
	

	public void move(double azimuth, double zenith, double distance, boolean relative) throws TrackerException
	{
		String cmdStr = "move " + azimuth + " " + zenith + " " + distance + 
		               (relative ? " r" : " a");
		// A missing target does not fail the move.
		try {
			trackerCommand(cmdStr, 15000);
		} catch(NoTargetException e) {
			// nothing to do
		}
	}

	
	public void move(double azimuth, double zenith, double distance, boolean usePsd, boolean relative) throws TrackerException
	{
		// "b" or "f" selects PSD use, and "r" or "a" selects relative or absolute.
		String cmdStr = "move " + azimuth + " " + zenith + " " + distance + 
		               (relative ? " r" : " a") + (usePsd ? " b" : " f");
		try {
			trackerCommand(cmdStr, 15000);
		} catch(NoTargetException e) {
			// nothing to do
		}
	}

	
	public void home(boolean reverse) throws TrackerException
	{
		trackerCommand("home" + (reverse ? " b" : ""), 120000);
	}
	
	
	public void toggleSightOrientation() throws TrackerException
	{
		trackerCommand("backsight", 600000);
	}
		
	
   public void search(double radius, int timeout) throws TrackerException
   {
   	// Timeouts below 1000 are rejected. The overloads without a timeout use 600000 instead.
   	if(timeout < 1000)
   		throw new TrackerException(Tracker.res.getString("Timeout_Out_Of_Bounds"));
   	
   	String command = "fr " + radius;
   	
   	executeTrackerCommand(command, timeout);
   }
   
   
   public void search(double width, double height, int timeout) throws TrackerException
   {
   	if(timeout < 1000)
   		throw new TrackerException(Tracker.res.getString("Timeout_Out_Of_Bounds"));
   	
   	executeTrackerCommand("fr " + width + " " + height, timeout);
   }
   
   
   public void search(double width, double height) throws TrackerException
	{
   	trackerCommand("fr " + width + " " + height, 600000);
	}
	
   
	public void search(double radius) throws TrackerException
	{
   	trackerCommand("fr " + radius, 600000);
	}
	
	
	public void changeMotorState(boolean on) throws TrackerException
	{
		// Turning the motors on always adds auto_adjust.
		trackerCommand("motors " + (on ? "on auto_adjust" : "off"), 6000);
	}
	

	public void changeTrackingState(boolean on) throws TrackerException
	{
		trackerCommand("tracking " + (on ? "on" : "off"), 6000);
	}
	
	
	/**
	 * Change the ADM distance mode of the TrackerCypher.
	 *
	 * @param distMode
	 *    One of ADMOnly or UserSpecifiedDistance
	 */
	public void changeDistanceMeasureMode(DistanceMode distMode)
			throws TrackerException
	{
		if(distMode instanceof ADMOnly)
			trackerCommand("dist_mode adm auto_adjust", 6000);
		else if(distMode instanceof UserSpecifiedDistance)
			trackerCommand("dist_mode user", 6000);
	
		else
			throw new UnsupportedFeatureException(
					Tracker.res.getString("Mode_Not_Supported"));
	}
	
	
	/**
	 * Change the tracker target type and save it with the savecfg command.
	 * Supports SMR, windowed SMR, Mirror, cateye, and 6DoF target types.
	 * Unsupported target types will result in an UnsupportedFeatureException.
	 */
	public void changeTargetType(TargetType targetType)  throws TrackerException
	{
		String cmd = "";
	
		if(targetType instanceof SMRTargetType)
		{
			double diameter = ((SMRTargetType)targetType).getDiameter();
			
			// Diameters are matched in bands around the nominal size. Any other plain SMR falls
			// back to smr_user.
			if (diameter >= 0.038 && diameter <= 0.0382)  // 1 1/2 Target
	   	  cmd = "smr_1_1/2";
	   	else if (diameter >= 0.0126 && diameter <= 0.0128) // 1/2 Target
	   		cmd = "smr_1/2";
	   	else if (diameter >= 0.0221 && diameter <= 0.0223)  // 7/8 Target
				cmd = "smr_7/8";
	   	else
				cmd = "smr_user";
		}
		else if(targetType instanceof WindowedSMRTargetType)
		{
			double diameter = ((WindowedSMRTargetType)targetType).getDiameter();
			
			if (diameter >= 0.038 && diameter <= 0.0382)
			{
   		   cmd = "smr_1_1/2_windowed";
			}
			else if (diameter >= 0.022224 && diameter <= 0.022226)
			{
				cmd = "smr_7/8_windowed"; 
			}
			else
			{
   		   throw new UnsupportedFeatureException(
  					Tracker.res.getString("Target_Type_Not_Supported"));
			}
		}
		else if(targetType instanceof MirrorTargetType)
		{
			cmd = "mirror";
		}
		else if(targetType instanceof CatEyeTargetType)
		{
			if (!isCatEyeTargetCapable)
			{
				throw new UnsupportedFeatureException(Tracker.res.getString("Target_Type_Not_Supported"));
			}
			else
			{
				CatEyeTargetType catEyeTarget = (CatEyeTargetType)targetType;
				double offset = catEyeTarget.getOffset();
				double diameter = catEyeTarget.getDiameter();
				cmd = "cateye " + offset + " " + diameter;
			}
		}
		else if(targetType instanceof SixDofTargetType)
		{
			cmd = "sixdof";
		}
		else
		{
			throw new UnsupportedFeatureException(
					Tracker.res.getString("Target_Type_Not_Supported"));
		}
			
		// The target is saved with savecfg only if setting it succeeded.
		trackerCommand("target " + cmd, 1000);
		trackerCommand("savecfg", 15000);
	}


	/**
	 * Synchronized so the in-progress check and the abort are not interleaved with another abort.
	 * Aborting is a no-op when no command is running, and FTP errors are ignored.
	 */
	public synchronized void abort()
	{
		try
		{
			if(cmdInProgress)
				ftpClient.abort();
		}
		catch(FtpException e)
		{
		}
	}
   

	public void startMeasure(MeasureCfg cfg, DataTag[] tags) throws TrackerException
	{
		localStartMeasure(cfg, tags, true);
		return;
	}
	
}
