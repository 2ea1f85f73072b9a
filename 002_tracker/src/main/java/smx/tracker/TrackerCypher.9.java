package smx.tracker;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpOutOfPortsException;

public class TrackerCypher implements TrackerInterface {
    
    //some device components
    private Ftp          ftpClient         = null;
    private int          accessLevel       = 0;
    private boolean      factoryConnect    = false;
    private boolean      factoryDisconnect = false;

    /**
     * The upper bound for external temperature sensor indexes, which run from 1.
     */
    private int NUM_EXT_TEMP_SENSORS       = 4;

    private boolean isCatEyeTargetCapable = false;
    
    //file transfer services
    ////////////////////////
    
    public void readFile(String localFilePath, String remoteFile)
                                throws TrackerException {
        
    	TrackerException ex = null;

        readyForCommand();

        FileOutputStream outstream = null;
        
        byte[] bufInt = new byte[1200];
        int res;
        
        int retries = 0;        
        
    	//retry the transfer up to three times
    	while( retries < 3 ) {

    		ex = null;
    		
    		try {
    			// Reopened with append=false on every attempt, so a retry truncates whatever a
    			// failed attempt wrote. A failure to open the local file is thrown at once and
    			// never retried.
    			outstream = 
    				new FileOutputStream( localFilePath, false );
    		}
    		catch( FileNotFoundException fnfe ) {
    			throw new FileAccessException( fnfe.toString() );
    		}
    		catch( SecurityException se ) {
    			throw new FileAccessException( se.toString() );
    		}

	        try {
	            int ftpRes;
	            
	            logLine( "in readFile receiveFTPStart : " + (new Date()).toString());
                ftpRes = receiveFTPStart( ftpClient, remoteFile );
                logLine( "out readFile receiveFTPStart : " + ftpRes + ":" + (new Date()).toString());
	            
	            // 150 is the FTP reply that a data transfer is opening; any other reply aborts
	            // this attempt.
	            if( 150 != ftpRes ) {
	                logLine( " readFile exceptionFromResponse : " + (new Date()).toString());
	                throw exceptionFromResponse( ftpClient, ftpRes );
	            }
	
                //read until the transfer ends
	            logLine( "in readFile receiveBuffer : " + (new Date()).toString());
	            // Chunks of up to 1200 bytes are written until receiveBuffer returns zero or less.
	            do {
	                res = ftpClient.receiveBuffer( bufInt );
	                if (res > 0) {
	                	outstream.write( bufInt, 0, res );
	                }
	            } while (res > 0);
	            logLine( "out readFile receiveBuffer : " + (new Date()).toString());
	        }
	        catch( FtpIOException fioe ) {
	            ex = convertFtpExc( fioe );
	        }
	        catch( FtpException fe ) {
	            ex = convertFtpExc( fe );
	        }
	        catch( IOException ioe ) {
	            ex = new FileAccessException( ioe.toString() );
	        }
	        finally {
	            if (null != outstream) {
	                try { outstream.close(); } catch( IOException ioe_ ) {}
	            }
	            
	        	// receiveEnd runs even after an error in the transfer, so the data channel is
	        	// always closed out. A reply other than 226 replaces any earlier error, while an
	        	// FtpException here is kept only when nothing failed before it.
	        	try {
	                int ftpRes;
	                
	                logLine( "in readFile receiveEnd : " + (new Date()).toString());
	                ftpRes = ftpClient.receiveEnd();
                    logLine( "out readFile receiveEnd : " + ftpRes + ":" + (new Date()).toString());
	                
	                if( 226 != ftpRes ) {
	                    logLine( "readFile exceptionFromResponse : " + (new Date()).toString());
	                	ex = exceptionFromResponse( ftpClient, ftpRes );
	                }
	        	} catch( FtpException fe ) {
	                if( null == ex ) {
	                    ex = convertFtpExc( fe );
	                }
	            }
	        }

	        if( ex != null ) {
	        	// try again if did not work
	        	retries++;
	        }
	        else {
        		break;	// worked so get out of here
	        }
    	}

    	// The loop ends only by break on success or when retries reaches 3, so this holds exactly
    	// when every attempt failed; the last attempt's error is thrown.
    	if ((retries == 3) && (null != ex)) {
            logLine( "readFile max tries throw ex : " + (new Date()).toString());
    		throw ex;
    	}
    }
    
    ////////////////////
    //alarm operations
    ////////////////////

    public void changeAlarmCfg(int index, AlarmType type)
                        throws TrackerException {

        String params = "";
    	String alarmName = "";

    	if ( ( null != type ) && (type instanceof DeviationAlarm) ) {
            throw new UnsupportedFeatureException( Tracker.res.getString( "DeviationAlarm_Not_Supported" ) );
    	}
        
        // Valid range is 1..24, but 21-24 are rejected here too, so only 1..20 reach the device.
        if ( index < 1 || index > 24 ) {
        	Tracker.formmater.applyPattern( Tracker.res.getString( "Unknown_Alarm_Index_Number" ) );
            throw new UnsupportedFeatureException( Tracker.formmater.format( new Object[] {Integer.valueOf(index)} ) );
        }
        else if( index >= 21 && index <= 24 ) {
        	Tracker.formmater.applyPattern( Tracker.res.getString( "Internal_Alarm_Index_Number" ) );
            throw new UnsupportedFeatureException( Tracker.formmater.format( new Object[] {Integer.valueOf(index)} ) );
        }
        else if( type instanceof DeviationAlarm ) {
            throw new UnsupportedFeatureException( Tracker.res.getString( "Alarm_Not_Supported" ) );
        }
    
        // Indexes 1-4 send a setpoint and need their source present. Indexes 5-20 send only
        // "configure_alarm n" with no setpoint.
        if( 1 == index ) {
        	alarmName = "configure_alarm " + index;
            if( batteryPresent( 1 ) ) {
                String tagName =
                    "system.power.battery1.percent_remaining.value";
                params = alarmName + getAlarmSetPoint( type, tagName, true );
            }
            else {
                throw new InternalDeviceFailureException( Tracker.res.getString( "Battery_Not_Present" ) );
            }
        }
        else if( 2 == index ) {
        	alarmName = "configure_alarm " + index;
            if( batteryPresent( 2 ) ) {
            	String tagName =
                    "system.power.battery2.percent_remaining.value";
                params = alarmName + getAlarmSetPoint( type, tagName, true );
            }
            else {
                throw new InternalDeviceFailureException( Tracker.res.getString( "Battery_Not_Present" ) );
            }
        }
        else if( 3 == index ) {
        	alarmName = "configure_alarm " + index;
            // The ext1 reading status must be exactly 0; any set bit counts as no sensor.
            if (((Integer)(this.readOneTimeData(new DataTag[] { new DataTagUnsigned16( "weather.device.temperature.ext1.reading.status" )})[0])).intValue() == 0) {
            	String tagName = "weather.device.temperature.ext1"+".reading.value";
            	params = alarmName + getAlarmSetPoint( type, tagName, false );
            }
            else {
                throw new InternalDeviceFailureException( Tracker.res.getString( "Sensor_Not_Present" ) );
            }
        }
        else if( 4 == index ) {
        	alarmName = "configure_alarm " + index;
        	checkIfSixDofCapable();
        	checkIfProbeAdapterConnected();
            String tagName = "sixdof.probe_adapter.battery.percent_remaining.value";
        	params = alarmName + getAlarmSetPoint( type, tagName, true );
    		// The probe adapter alarm always carries an extra trailing " 5".
    		params = params + " 5";
        }
        else {
        	params = "configure_alarm " + index;
        }
        
        executeTrackerCommand( params, 18000 );
    }
    
    /**
     * flag truncates the setpoint to a whole number, but it stays a double. A LowAlarm of 20.7
     * gives " enable <tag> low 20.0" with flag and "low 20.7" without. NullAlarm gives " disable",
     * and any other type, or null, gives "", leaving the bare command.
     */
    private String getAlarmSetPoint( AlarmType type, String tagName, boolean flag ) {
        String ret = "";

    	if ( type instanceof LowAlarm ) {

    		double setPoint = ( (LowAlarm) type ).getSetPoint();
    		if( flag ) setPoint = (int) setPoint;

    		ret = " enable " + tagName + " low " + setPoint;
    	}
    	
    	if ( type instanceof HighAlarm ) {

    		double setPoint = ( (HighAlarm) type ).getSetPoint();
    		if( flag ) setPoint = (int) setPoint;

    		ret = " enable " + tagName + " high " + setPoint;
    	}
    	else if ( type instanceof NullAlarm ) {
    		ret = " disable";
    	}
    	
    	return ret;
    }

    //extract alarm data from alarm object
    private void fillAlarmData( AlarmType type, Object[] alarmData )
                                throws TrackerException {

        if ( type instanceof DeviationAlarm ) {

            alarmData[0] = Long.valueOf( 1L );
            alarmData[1] = Double.valueOf( ( (DeviationAlarm) type ).getSetPoint() );
            alarmData[2] = Double.valueOf( ( (DeviationAlarm) type ).getDeviation() );
        }
        else if ( type instanceof NullAlarm ) {

            alarmData[0] = Long.valueOf( 0L );
            alarmData[1] = Double.valueOf( 20.0 );
            alarmData[2] = Double.valueOf( 5.0 );

        }
        else if ( type instanceof HighAlarm ) {

            alarmData[0] = Long.valueOf( 2L );
            alarmData[1] = Double.valueOf( ( (HighAlarm) type ).getSetPoint() );
            alarmData[2] = Double.valueOf( 5.0 );
        }
        else if ( type instanceof LowAlarm ) {

            alarmData[0] = Long.valueOf( 3L );
            alarmData[1] = Double.valueOf( ( (LowAlarm) type ).getSetPoint() );
            alarmData[2] = Double.valueOf( 5.0 );
        }
        else {
            throw new UnsupportedFeatureException( Tracker.res.getString( "Unknown_Alarm_Type" ) );
        }
    }
    
    //alarms, the device side
    public AlarmType alarmCfg(int index) throws TrackerException {
    	AlarmType ret = null;
    	
        if (index < 1 || index > 24) {
        	Tracker.formmater.applyPattern( Tracker.res.getString( "Unknown_Alarm_Number" ) );
            throw new UnsupportedFeatureException( Tracker.formmater.format( new Object[] {Integer.valueOf(index)} ) );
        }

        // Unsigned32 tags come back as Long, Unsigned16 as Integer, and Double as Double; the
        // casts below rely on this.
        DataTag tags[] = new DataTag[] {
                new DataTagUnsigned32("alarm.config."+(index)+".enabled"),
                new DataTagUnsigned32("alarm.config."+(index)+".dbindex"),
                new DataTagUnsigned32("alarm.config."+(index)+".type"),
                new DataTagDouble("alarm.config."+(index)+".setpoint"),
        };
        Object alarmTrackerData[];

        alarmTrackerData = readOneTimeData(tags);

        // The device type field uses 1 for high and 2 for low, unlike the codes in fillAlarmData
        // and getAlarmType (2 high, 3 low). The setpoint is cut to an int, so a stored 20.7 comes
        // back as 20.
        long alt = ((Long) alarmTrackerData[2]).longValue();

        if( 1 == alt ) {
        	ret = new HighAlarm( ( (Double) alarmTrackerData[3] ).intValue() );
        }
        else if ( 2 == alt ) {
            ret = new LowAlarm( ( (Double) alarmTrackerData[3] ).intValue() );
        }

        else {
            ret = new NullAlarm();
        }
        
        return ret;
    }

    /**
     * Reads the same layout fillAlarmData writes: code in slot 0, setpoint in 1, deviation in 2.
     * An unknown code yields NullAlarm rather than an error.
     */
    private AlarmType getAlarmType(int index, Object[] tagValues)
                                        throws TrackerException {
        long alarmType = ((Long) tagValues[0]).longValue();

        if ( 0L == alarmType ) {
            return new NullAlarm();
        }
        else if ( 2L == alarmType ) {
            double setpoint = ( (Double) tagValues[1] ).doubleValue();
            return new HighAlarm( setpoint );
        }
        else if ( 3L == alarmType ) {
            double setpoint = ( (Double) tagValues[1] ).doubleValue();
            return new LowAlarm( setpoint );
        }
        else if ( 1L == alarmType ) {
            double setpoint = ( (Double) tagValues[1] ).doubleValue();
            double deviation = ( (Double) tagValues[2] ).doubleValue();
            return new DeviationAlarm( setpoint, deviation );
        }
        else {
            return new NullAlarm(); //unknown type, just disable the alarm
        }
    }
    
    ////////////////////////////
    // Temperature extensions
    ///////////////////////////

    public ExtTempType externalTempType(int index)
            throws TrackerException {
        DataTag tags[] = new DataTag[1];
        ExtTempType ret = null;
        
        // Sensor indexes run from 1 to NUM_EXT_TEMP_SENSORS. A device type other than 1 or 2
        // yields NullExtTemp.
        if ( index < 1 || index > NUM_EXT_TEMP_SENSORS ) {
            throw new UnsupportedFeatureException( Tracker.res.getString( "Unknown_Sensor_Number" ) );
        }
        else {
            tags[0] = new DataTagUnsigned32( "weather.device.temperature.ext"+index+".type" );
            Object[] tagValues = readOneTimeData( tags );
            // 1 = air sensor, 2 = material sensor
            if( 1L == ((Long) tagValues[0]).longValue() ) {
            	ret = new AirExtTemp();
            }
            else if ( 2L == ((Long) tagValues[0]).longValue() ) {
                ret = new MaterialExtTemp();
            }
            else {
            	ret = new NullExtTemp();
            }
    	}
        return ret;
    }

    //not supported
    public void changeExternalTempType(int index, ExtTempType type)
            throws TrackerException {
        throw new UnsupportedFeatureException( Tracker.res.getString( "Cannot_Change_External_Temp_Type" ) );
    }

    //check, if changes are possible
    public boolean externalTempTypeChangeable()
            throws TrackerException {

        return false;
    }

    //check the hardware support
    public int numExternalTempSensors()
            throws TrackerException {
        return NUM_EXT_TEMP_SENSORS;
    }

    //just measure
    public double measureExternalTempSensor(int index)
            throws TrackerException {
        DataTag tags[] = new DataTag[2];
        
        if( index < 1 || index > NUM_EXT_TEMP_SENSORS ) {
            throw new UnsupportedFeatureException( Tracker.res.getString( "Unknown_Sensor_Number" ) );
        }
        else {
        	tags[0] = new DataTagDouble( "weather.device.temperature.ext" + index + ".reading.value" );
        	tags[1] = new DataTagUnsigned16( "weather.device.temperature.ext" + index + ".reading.status" );
        	Object tagValues[] = readOneTimeData( tags );
            int status = ((Integer) tagValues[1]).intValue();
            // The error bit is tested before the inaccurate bit, so when both are set the error is
            // reported. Other status bits are ignored.
            if( (status & 0x01) != 0 ) {
                throw new UnsupportedFeatureException( Tracker.res.getString( "Sensor_Error" ) );
            }
            if( (status & 0x02) != 0 ) {
                throw new UnsupportedFeatureException( Tracker.res.getString( "Sensor_Inaccurate" ) );
            }
   
            return ( (Double) (tagValues[0]) ).doubleValue();
        }
    }
   
    ////////////////////////////////////////////////////////////
    //access levels state
    //////////////////////////////////////////////////////////
    
    public boolean standardPrivilege() throws TrackerException {
        if( !isConnected() ) {
            throw new NotConnectedException();
        }
		
        // Levels are cumulative: 0 standard, 1 admin, 2 factory. Any non-negative level counts as
        // standard.
        return accessLevel >= 0;
    }
    
    public boolean adminPrivilege() throws TrackerException {
        if (!isConnected()) {
            throw new NotConnectedException();
        }

        return accessLevel >= 1;
    }

    public boolean factoryPrivilege() throws TrackerException {
        if (!isConnected()) {
            throw new NotConnectedException();
        }

        return accessLevel >= 2;
    }
    
    ////////////////////////
    //applications
    ///////////////////////
    
    boolean sixDofCapableTrk = false;
    private class AppRec {
        public String       appName, fullQualifiedName;
        public Object[]     jarFileName;
        public boolean      readFromLocal = false;
        public TrackerApp   app;
        /**
         * 3 is the exit code before any app was set, and set() changes it to 2. appPercentComplete
         * goes from -1 to 1 the same way.
         */
        public int          appExitCode = 3;
        public ApplicationResults appResults;
        public int          appPercentComplete = -1;

        public AppRec( String appName, String fullQualifiedName,
                       Object[] jarFileName, boolean readFromLocal ) {
            this.appName = appName;
            this.fullQualifiedName = fullQualifiedName;
            this.jarFileName = jarFileName;
            this.readFromLocal = readFromLocal;
            app = null;
            appResults = new ApplicationResults( "Unknown result", 0L );
        }
        public void set( TrackerApp app ) {
            this.app = app;
            appExitCode = 2;
            appPercentComplete = 1;
        }
        /**
         * The final exit code, results and percent are copied before the app reference is dropped.
         * If reading them throws, the app is still cleared and the previous values stay.
         */
        public void clear() {
        	try {
        		if( app != null ) {
        			appExitCode = app.applicationExitCode();
        			appResults = app.applicationResults();
        			appPercentComplete = app.applicationPercentComplete();
        		}
        	}
        	catch( TrackerException te ) {}
            app = null;
        }
        public boolean isSet() {
            return app != null;
        }

		void setAppName( String appName ) {
			this.appName = appName;
		}
    }

    /**
     * An FTP error while aborting is dropped, so the abort never throws.
     */
    public void readFileAbort() {
        try {
            ftpClient.sendAbort();
        }
        catch( FtpException fe ) {}
    }
    
     ////////////////
     //write file
     ////////////////

     public void writeFileAbort() {
        try {
            ftpClient.sendAbort();
        }
        catch( FtpException fe ) {}
    }
     
     //////////////
     //ADM service
     /////////////
     
     public boolean admScanCapable() throws TrackerException {
    	 return true;
     }
     
     public TargetType[] availableTargetType()
             throws TrackerException {

         TargetType[] targets;
     	int index = 0;

     	// First check variable to see if CatEye reflectors are capable on the given tracker.	
     	int size = 8;
     	if (isCatEyeTargetCapable) {
     		size++;
     	}
    	
    	// The size must match the number of assignments below: 8 fixed entries plus the cat eye
    	// one. Adding a target without raising size overflows the array.
    	targets = new TargetType[size];


         targets[index++] = new SMRTargetType(0.0381);
     	
    	targets[index++] = new MirrorTargetType();

    	targets[index++] = new SMRTargetType(0.0127);
         targets[index++] = new SMRTargetType(0.022225);
         targets[index++] = new SMRTargetType(0.0);

         targets[index++] = new WindowedSMRTargetType(0.0381);
         targets[index++] = new WindowedSMRTargetType(0.022225);
         targets[index++] = new SixDofTargetType();
         
         if (isCatEyeTargetCapable) {
        	 double oc[] = getCatEyeTargetOffset();
        	 targets[index++] = new CatEyeTargetType(oc[0], oc[1]);
         }

         return targets;
     }

 	
 	 public WeatherInformation getWeatherInfo() throws TrackerException {
 		 
 		 DataTag[] tags = new DataTag[9];
 		 int weatherStatus = 0;
 		 tags[0] = new DataTagDouble("weather.current.air_temperature.value");
 		 tags[1] = new DataTagUnsigned16("weather.current.air_temperature.status");
 		 tags[2] = new DataTagDouble("weather.current.air_pressure.value");
 		 tags[3] = new DataTagUnsigned16("weather.current.air_pressure.status");
 		 tags[4] = new DataTagDouble("weather.current.humidity.value");
 		 tags[5] = new DataTagUnsigned16("weather.current.humidity.status");
 		 tags[6] = new DataTagUnsigned32("weather.config.air_temperature.source");
 		 tags[7] = new DataTagUnsigned32("weather.config.air_pressure.source");
 		 tags[8] = new DataTagUnsigned32("weather.config.humidity.source");
 		 
 		 Object[] tagValues = readOneTimeData(tags);
 		 double airTemperatureValue = ((Double) tagValues[0]).doubleValue();
 		 double airPressureValue = ((Double) tagValues[2]).doubleValue();
 		 double humidityValue = ((Double) tagValues[4]).doubleValue();
 		 long airTemperatureS = ((Long) tagValues[6]).longValue();
 		 long airPressureS = ((Long) tagValues[7]).longValue();
 		 long humidityS = ((Long) tagValues[8]).longValue();
 		 weatherStatus |= ((Integer) tagValues[1]).intValue();
 		 weatherStatus |= ((Integer) tagValues[3]).intValue();
 		 weatherStatus |= ((Integer) tagValues[5]).intValue();
 		 
 		 // status bits: 0x01 error, 0x02 inaccurate, 0x40 manual, 0x80 disabled
 		 if (0 == (weatherStatus & ~0x40))
 			 return new WeatherInformation(airTemperatureValue, airPressureValue,
 					 							humidityValue, airTemperatureS,
 					 							airPressureS, humidityS);
 		 else if (0 != (weatherStatus & 0x01))  
 		 	 throw new InternalDeviceFailureException(Tracker.res.getString( "Sensor_Error"));
 		 else if (0 != (weatherStatus & 0x80))  
 		 	 throw new InternalDeviceFailureException(Tracker.res.getString( "Sensor_Disabled")); 		
 		 else if (0 != (weatherStatus & 0x02))  
 		 	 throw new InternalDeviceFailureException(Tracker.res.getString( "Sensor_Inaccurate")); 		
 		 else
  		 	 throw new InternalDeviceFailureException(Tracker.res.getString( "Sensor_Unknown_Error")); 		
 	 }

 	 
 	public String getSerialNumber( ) throws TrackerException {
 	
 		    String sn = "VantageS";
 		 
 		    if (sixDofCapableTrk) sn = sn + "6";
 		 
 			DataTag serTag  =  new DataTagUnsigned32("system.serial_num.value");
 			DataTag typeTag =  new DataTagUnsigned32("system.serial_type.value");
 			DataTag serTagS  =  new DataTagUnsigned16("system.serial_num.status");
 			DataTag typeTagS =  new DataTagUnsigned16("system.serial_type.status");
 			DataTag[] tags = new DataTag[4];
 			tags[0] = serTag;
 			tags[1] = typeTag;
 			tags[2] = serTagS;
 			tags[3] = typeTagS;
 		
 			Object[] tagValues = readOneTimeData(tags);
			 long serialNum = ((Long) tagValues[0]).longValue();
			 long serialType = ((Long) tagValues[1]).longValue();
 			int serNumStatus = ((Integer) tagValues[2]).intValue();
			int serTypeStatus = ((Integer) tagValues[3]).intValue();
			 String version = "";
 		
 			// A versioned serial needs both status words to be 0 and bit 0x2 set in the serial
 			// type. Otherwise only the fixed prefix is returned.
 			if ((0 == serNumStatus) && (0 == serTypeStatus) &&
 					(0 != (2L & serialType))) {
                version = ( sixDofCapableTrk ? "V30" : "V20" );
 			}

 	        // version only ever holds string literals, so this identity test is true only when no
 	        // version was assigned.
 	        if( "" == version ) {
 	            return new String( sn );
 	        }
 	        else {
	            // The serial is left-padded to 7 digits. Example: V20 with serial 1234 gives
	            // "V2000" + "000" + "1234" = "V20000001234". Serials of 7 or more digits get no
	            // padding.
	            sn = version + "00";
	            String numStr = "" + serialNum;
	            for( int i = 0, end = 7 - numStr.length(); i < end; ++i ) {
	                sn += "0";
	            }
	
	            return sn+serialNum;
 	        }
 	}
 	
 	//info on IP
 	private String ipAddressToUse = null;
 	public String getIPAddress() throws TrackerException {
 		// null when no address was stored. A resolvable name becomes its numeric form, and on
 		// lookup failure the stored text is returned unchanged.
 		String ipAddress = ipAddressToUse;

 		if( null != ipAddress ) {
 			try {
 				ipAddress = (InetAddress.getByName( ipAddress )).getHostAddress();
 			}
            catch( UnknownHostException uhe ) {}
 		}

 		return ipAddress;
 	}
 	
 	///////////////////////////////
 	//heating state
 	///////////////////////////////
 	
	//see the tracker if ready for initialization
	public boolean readyToInitialize( boolean repeat ) throws TrackerException {
        final DataTag[] tags = { new DataTagUnsigned32( "system.smart_warmup.state" ) };
		
		// When repeat is set, the device is not read at all.
		if( repeat ) {
			return true;
		}
		try {
			// Only warm-up state 1 means not ready, and a failed read is treated as ready.
			return 1 != ((Long) readOneTimeData( tags )[0]).longValue();
		}
		catch( TrackerException te ) {
			//when it fails, just warm it up
			return true;
		}
	}
	
    /////////////
    //state-full
    ////////////
    
    private boolean localFactoryAccess = false;

    //we connect as factory
public synchronized void factoryConnect( String ipAddress, String username, String password )
				throws TrackerException {
    	
        // Allowed for factory level (2) or local factory access. Requires no current connection
        // and the factoryDisconnect flag.
        if( 
                (accessLevel >= 2) ||
                (localFactoryAccess)
        ) {
            if( isConnected() ) {
                throw new TrackerException( Tracker.res.getString( "Disconnect_As_Factory_To_Use_The_Method" ) );
            }
            if( !factoryDisconnect ) {
                throw new TrackerException( Tracker.res.getString( "Connect_Disconnect_With_Right_Methods" ) );
            }
			
            try {
                connectFtp( ipAddress, username, password );
            }
                //handle ftp exceptions
			catch( FtpException fe ) {
                // Running out of ports gets its own message; every other FTP error passes its text
                // through.
                if( ((Object) fe) instanceof FtpOutOfPortsException ) {
	                throw new ConnectFailedException( Tracker.res.getString( "Out_Of_Ports" ) );
                }
                else {
	                throw new ConnectFailedException( fe.toString() );
                }
			}
        }
        else {
            throw new PermissionException( Tracker.res.getString( "Connect_As_Factory_To_Use_The_Method" ) );
        }
    }

	public void factoryDisconnect() throws TrackerException {
        if( 
                (accessLevel >= 2) ||
                (localFactoryAccess)
        ) {
            // Disconnecting needs a live connection, under the same permission rule as
            // factoryConnect.
            if( !isConnected() ) {
                throw new TrackerException( Tracker.res.getString( "Connect_As_Factory_To_Call_FactoryDisconnect_Method" ) );
            }
			
            disconnectFtp();
        }
        else
            throw new PermissionException( Tracker.res.getString( "Connect_As_Factory_To_Use_The_Method" ) );
    }
    
    public TrackerApp stopApplication( String appName, boolean requireConnection )
    				throws TrackerException {
    	
    	if( requireConnection && !isConnected() ) {
            throw new NotConnectedException();
        }
    	
        AppRec appRec = findAppInfo( appName );
    	
    	// No running app is not an error; the caller gets null.
    	if( !appRec.isSet() ) {
    		return null;
    	}

        // Kept in a local so the caller gets the instance that was running when the stop was
        // requested.
        TrackerApp app = appRec.app;
    	
    	localStopApplication( appRec );
    	
    	return app;
    }
    
    public int applicationExitCode( String appName )
			throws TrackerException {
    	
    	// A running app reports its live code. Otherwise the code saved by clear() is used, or the
    	// initial 3 if none was ever run.
    	int returnVal = 3;
    	
        AppRec appRec = findAppInfo( appName );

        if( appRec.app != null ) {
        	returnVal = appRec.app.applicationExitCode();
        }
        else {
        	returnVal = appRec.appExitCode;
        }
    	
    	return returnVal;
    }

}
