package smx.tracker;

import javax.swing.JFrame;

import smx.utility.PortUtility;

/**
 * Operations a client runs against one tracker connection. Nearly every call reports failure by
 * throwing TrackerException. The calls that declare nothing (abort, admOnlyCapable, readFileAbort,
 * writeFileAbort, connectionType, setPort, sixProbe2Capable, protocolType) give callers no checked
 * failure to handle.
 */
public interface TrackerInterface
{

	/**
	 * Connects the Client to a network-enabled tracking device/server.
	 * The host to connect to is specified, with the user name and
	 * password to log in with.
	 * 
	 * @param 	host
	 * 			The host to connect to
	 * @param 	login
	 * 			The user name to log in with
	 * @param 	password
	 * 			The user's password
	 * 
	 * @exception	TrackerException 
	 * 				Thrown when another client is connected to the server, or
	 * 				that client has not been properly disconnected. 
	 * 				Or thrown when invalid host or port is selected
	 */
	public void connect( 
								String host, 
								String login, 
								String password) 
	throws TrackerException;

	/**
	 * Disconnects the Client from a network-enabled tracking device/server.
	 * Every call to connect should have a corresponding call to disconnect.
	 * @throws TrackerException 
	 * Thrown when disconnect API being used to disconnect from an Encoder.
	 */
	public void disconnect() throws TrackerException ;

	/**
	 * Executes a string command on the tracking server.
	 * This method provides the ability to send commands to the server that
	 * don't necessarily fit the discipline of an alarm (asynchronous) 
	 * or measurement (synchronous) data paradigm.
	 * 
	 * @param	command
	 * 			Instruction to be passed to the tracking server.
	 * @param 	milliSeconds 
	 * 			the time in milliseconds one needs to wait for a response for this command.
	 * 
	 * @exception TrackerException
	 * 			
	 */
	public void trackerCommand( 
									String command,
									int milliSeconds) 
	throws TrackerException;

	/**
	 * Initializes a tracker with calibration data from the left face
	 * by default. This is a blocking function that does not return
	 * until initialization is complete.
	 * 
	 * @exception	TrackerException
	 * 				If <code>Tracker</code> fails to initialize or if there is
	 * 				no calibration data in the ROM.
	 */
	public void initialize() 
	throws TrackerException;

	/**
	 * Initializes a tracker with specified calibration data
	 * specified by the parameter. This is a blocking function
	 * that does not return until initialization is complete
	 * 
	 * @param 	loadRightCalibration
	 * 			calibration to be loaded right to left
	 * @exception 	TrackerException
	 * 				If <code>Tracker</code> fails to initialize or if there is
	 * 				no specified calibration data in the ROM.
	 */
	public void initialize( 
									boolean loadRightCalibration) 
	throws TrackerException;	

	/**
	 * Initializes the 3D tracking instrument with calibration data from the left face
	 * by default. This is a blocking function that does not return
	 * until initialization is complete.
	 * 
	 * Also, for instance where smart approach is not supported, an exception will be thrown.
	 * 
	 * @exception	TrackerException
	 * 				If <code>Tracker</code> fails to initialize or if there is
	 * 				no calibration data in the ROM.
	 */
	public void initializeSmart() 
	throws TrackerException;

	
	/**
	 * Initializes the 3D tracking instrument with specified calibration data
	 * specified by the parameter. This is a blocking function
	 * that does not return until initialization is complete
	 * 
	 * Also, for instance where smart approach is not supported, an exception will be thrown.
	 * 
	 * @param 	loadRightCalibration
	 * 			calibration to be loaded right to left
	 * @exception 	TrackerException
	 * 				If <code>Tracker</code> fails to initialize or if there is
	 * 				no specified calibration data in the ROM.
	 */
	public void initializeSmart( 
									boolean loadRightCalibration) 
	throws TrackerException;

	
	/**
	 * Moves the tracker to the specified angular coordinates in
	 * the specified time intervals at the instrument's preset usual
	 * speed
	 * 
	 * @param 	horizontalAngle
	 * 			the target horizontal angle in degrees
	 * @param 	verticalAngle
	 * 			the target vertical angle in degrees
	 * @param 	distance
	 * 			the target distance
	 * @param 	waitTillTrackerIdle
	 * 			boolean indicator to specify whether this call can return 
	 * 			immediately after execution or wait till the tracker avails 
	 * 			went thru
	 * 
	 * @exception TrackerException 
	 * 			the client argument is out of range 
	 */
	public void move( 
									double horizontalAngle,
									double verticalAngle,
									double distance,
									boolean waitTillTrackerIdle) 
	throws TrackerException;


	/**
	 * Moves the tracker to the specified angular coordinates in
	 * the specified time ticks at the specified speed with non blocking API
	 * 
	 * @param 	horizontalAngle
	 * 			the target horizontal angle in degrees
	 * @param 	verticalAngle
	 * 			the target vertical angle in degrees
	 * @param 	timeTicks
	 * 			the time ticks in which the tracker is to reach the target
	 * 
	 * @param	waitTillTrackerIdle
	 * 			waitTillTrackerIdle = true-wait till tracker avails and then go to target location.
	 * 			waitTillTrackerIdle = false-use trackerCommand and send goto command, if tracker is busy, 
	 * 			return with error code.
	 * @exception TrackerException 
	 * 			the client argument is out of range 
	 */
	public void move(double horizontalAngle, double verticalAngle, double timeTicks,
			         boolean waitTillTrackerIdle, boolean nonBlockingAPI) 
	throws TrackerException;

	
	/**
	 * Commands the tracking device to move to its Home Position.
	 * The Home Position is an angle-position that probably is
	 * found in the default initialization file.  This method sets
	 * the instrument to a known angle state. 
	 * 
	 * @param 	waitTillTrackerIdle
	 * 			the client in the line of action to specify whether this
	 * 			call should return immediately or wait till the tracker stops
	 * 
	 * @exception	TrackerException this
	 * 				exception also is thrown when a client has not been 
	 * 				initialized
	 */
	public void home( 
							boolean waitTillTrackerIdle) 
	throws TrackerException;

	
	
	/**
	 * Sets the instrument to measure in a direction opposite to that of its present direction
	 */
	public void toggleSightOrientation() 
	throws TrackerException;
	
	
	
	/**
	 * Searches for a SMR (at 1.5" pitch).within the client-specified zone
	 * This call takes a finite amount of time to complete.
	 * 
	 * @param 	radiusOfSearchZone
	 * 			radius of the search zone
	 * @param 	timeInMilliSeconds
	 * 			millisecond tick after which the search should timeout
	 * 
	 * @exception TrackerException
	 * 			the client arguments are out of range or the tracker is not  
	 * 			initialized with the coordinate system in which the angular 
	 *          values are interpreted. 
	 */
	public void search( 
							double radiusOfSearchZone,
							int timeInMilliSeconds) 
	throws TrackerException;


	/**
	 * Searches for any target within a client-specified zone
	 * specified by a horizontal angle, vertical angle and a time in milliseconds
	 * This call takes a finite amount of time to complete (specified by timeInMilliSeconds).
	 * 
	 * @param 	horizontalAngleOfSearchZone
	 * 			the horizontal angle of the client-specified zone (which is a cone)
	 * @param 	verticalAngleOfSearchZone
	 * 			the vertical angle of the client-specified zone (which is a cone)
	 * @param 	timeInMilliSeconds
	 * 			millisecond tick after which the search should timeout
	 * 
	 * @exception TrackerException
	 * 			the client argument is out of range 
	 */
	public void search( 
							double horizontalAngleOfSearchZone,
							double verticalAngleOfSearchZone,
							int timeInMilliSeconds)
	throws TrackerException;

	/**
	 * Searches for a target with a radius of 0.5 inches within a client-specified zone
	 * specified by two angles. The first angle is the horizontal angle, or 
	 * the change in the angle measured horizontally from an imaginary vertical plane. 
	 * Similarly, the vertical angle is measured vertically from an imaginary horizontal plane.
	 * This call takes a finite amount of time to complete.
	 * This search is not interruptible 
	 * 
	 * @param 	horizontalAngleOfSearchZone
	 * 			the horizontal angle of the client-specified zone (which is a cone)
	 * @param 	verticalAngleOfSearchZone
	 * 			the vertical angle of the client-specified zone (which is a cone)
	 * 
	 * @exception TrackerException
	 * 			the client argument is out of range 
	 */
	public void search( 
						double horizontalAngleOfSearchZone,
						double verticalAngleOfSearchZone)
	throws TrackerException;

	/**
	 * Searches for a target with a radius of 0.5 inches within the client-specified zone.
	 * This exported call is not interruptible 
	 * 
	 * @param 	radiusOfSearchZone
	 * 			radius of the search zone
	 * 
	 * @exception TrackerException
	 * 			the client argument is out of range 
	 */
	public void search( 
						double radiusOfSearchZone) 
	throws TrackerException;

	
	/**
	 * This API can be used to switch the motors ON or OFF
	 * 
	 * @param 	on
	 * 			boolean to switch the motors on (true) or off (false)
	 * 
	 * @exception TrackerException
	 * 			thrown when motors switching is not permitted.
	 */
	public void changeMotorState( 
				boolean on) 
	throws TrackerException;

	
	
	
	/**
	 * This API can be used to switch the tracking state ON or OFF
	 * 
	 * @param 	on
	 * 			boolean to switch the tracking on (true) or off (false)
	 * 
	 * @exception TrackerException
	 * 			the client is not initialized <br>
	 * 			Tracking state can not be altered. 						
	 * 
	 */
	public void changeTrackingState( 
				boolean on) 
	throws TrackerException;

	/**
	 * Switches between different modes (Absolute/ADM/Interferometer/Internal) supported by the hardware
	 * 
	 * @param 	mode
	 * 			enum to switch to the required distance mode
	 * 
	 * @exception TrackerException
	 * 		thrown when distance changeover not allowed
	 */
	public void changeDistanceMeasureMode( DistanceMode mode )
	throws TrackerException;
	
	/**
	 * Switches between different target types like CatsEye/Farr/Reflect/Invisible/Non reflect etc supported by the hardware
	 * 
	 * @param 	targetType
	 * 			enum to switch to the required target type
	 * 
	 * @exception TrackerException
	 * 		thrown when changing to non-supported target type
	 */
	public void changeTargetType(TargetType targetType)
	throws TrackerException;

	/**
	 * Aborts the current process by stopping the tracker. 
	 * It also removes any user-specified parameters which were  
	 * used to initialize the tracker. 
	 * Aborting interrupts all users connected to the client.
	 */
	public void abort();

	
	/**
	 * Gets the measurement rate of the unit during a 
	 * synchronous data acquisition operation.
	 * 
	 * @return 	sampleRate
	 * 			sample rate during which the last data points are measured
	 * 
	 * @exception TrackerException
	 * 			Thrown when rate inquiry fails
	 */
	public int sampleRate() 
	throws TrackerException;

	
	/**
	 * In the absence of measure data, this call initiates a measure
	 *  operation which is dependent on the measure configuration provided
	 *  and the data tags which the client is interested in.
	 * This is an expensive call which may affect the 
	 * response time of the tracker.
	 * 
	 * @param 	config
	 * 			configuration for taking the measurement. A valid value must be 
	 * 			provided for this argument
	 * @param 	tags
	 * 			the data tags are mentioned for the data values expected to be 
	 * 			derived from this measure operation. A valid value must be provided
	 *         for this argument  
	 * 
	 * @exception	TrackerException
	 * 				If the client or null arguments are passed or 
	 * 				if the client is already in a measuring state
	 */
	public void startMeasure( 
										MeasureCfg config,
										DataTag[] tags) 
	throws TrackerException;

	
	/**
	 * It reads the data mentioned in startMeasure API for this amount
	 * 
	 * @param 	points
	 * 			the number of data points in the required buffer
	 * 
	 * @exception	TrackerException
	 * 				the client is not measuring
	 */
	public MeasureData[] readMeasureData( 
								int points) 
	throws TrackerException;

	
	
	/**
	 * Stops any measurement operation in progress
	 * 
	 * @exception	TrackerException
	 * 				exception for improper syntax          
	 */
	public void stopMeasure() 
	throws TrackerException;

	
	
	/**
	 * Initiates a measure including a survey operation which
	 * enables the capture of tracker standard data from the measure
	 * including azimuth and elevation.
	 * 
	 * @param 	config
	 * 			measure configurations
	 * 
	 * @exception	TrackerException
	 * 				If the client or null arguments are passed or
	 * 				if the client is already in a measuring state
	 */
	public void startMeasurePoint( 
									MeasureCfg config) 
	throws TrackerException;

	
	/**
	 * It reads the measure point data
	 * 
	 * @param	numPoints
	 * 
	 * @exception	TrackerException
	 * 				the client is not measuring point
	 */
	public MeasurePointData[] readMeasurePointData(
								int numPoints) 
	throws TrackerException;


	/**
	 * Stops any measurement point operation in progress
	 * 
	 * @exception	TrackerException
	 * 				exception for improper syntax          
	 */
	public void stopMeasurePoint() 
	throws TrackerException;


	/**
	 * In the absence of measure data, this call initiates a measure
	 * operation which is dependent on the measure configuration provided
	 * and the data tags which the client is interested in.
	 * This is an exported call which may affect the 
	 * response time of the tracker.
	 * 
	 * @param 	config
	 * 			configuration for taking the measurement. A valid value must 
	 * 			be provided for this argument
	 * @param tags
	 * 			the data tags are mentioned for the data values expected to be 
	 * 			derived from this measure operation. A valid value must be provided 
	 * 			for this argument  
	 * 
	 * @exception	TrackerException
	 * 				If the client or null arguments are passed or
	 * 				if the client is already in a measuring state
	 */
	public void startBkndMeasure( 
										MeasureCfg config,
										DataTag[] tags) 
	throws TrackerException;


	/**
	 * It reads the background measure data mentioned in startBkndMeasure 
	 * API for this amount
	 * 
	 * @param points
	 * 			the number of data points in the required buffer
	 * 
	 * @exception	TrackerException
	 * 				the client is not doing background measure
	 * 
	 */
	public MeasureData[] readBkndMeasureData( 
								int points) 
	throws TrackerException;

	
	/**
	 * Stops any background measurement operation in progress
	 * 
	 * @exception	TrackerException
	 * 				exception for improper syntax          
	 */
	public void stopBkndMeasure() 
	throws TrackerException;


	/**
	 * Initiates a background measure point operation which
	 * enables the capture of tracker standard data from the measure
	 * including azimuth and elevation.
	 * 
	 * @param 	config
	 * 			measure configuration
	 *          
	 * @exception	TrackerException
	 * 				If the client or null arguments are passed or
	 * 				if the client is already in a measuring state
	 */
	public void startBkndMeasurePoint( 
									MeasureCfg config) 
	throws TrackerException;

	
	/**
	 * It reads the background measure point data
	 * 
	 * @param	numPoints
	 * 			the number of measure point data to read
	 * 
	 * @exception	TrackerException
	 * 				the client is not measuring point
	 */
	public MeasurePointData[] readBkndMeasurePointData(
								int numPoints) 
	throws TrackerException;

	
	/**
	 * Stops any background measurement point operation in progress
	 * 
	 * @exception	TrackerException
	 * 				exception for improper syntax          
	 */
	public void stopBkndMeasurePoint() 
	throws TrackerException;	

	
	/**
	 * In the absence of measure data, this call initiates a measure
	 * operation which is dependent on the measure configuration provided
	 * and the data tags which the client is interested in.
	 * This is an expensive call which may affect the 
	 * response time of the tracker.
	 * 
	 * @param 	config
	 * 			configuration for taking the measurement. A valid value must be 
	 * 			provided for this argument
	 * @param 	tags
	 * 			the data tags are mentioned for the data values expected to be  
	 * 			derived from this measure operation. A valid value must be provided 
	 * 			for this argument  
	 * 
	 * @exception	TrackerException
	 * 				If the client or null arguments are passed or 
	 * 				if the client is already in a measuring state
	 */
	public void startFactoryBkndMeasure( 
										MeasureCfg config,
										DataTag[] tags) 
	throws TrackerException;

	
	/**
	 * It reads the factory background measure data mentioned in 
	 * startFactoryBkndMeasure API for this amount
	 * 
	 * @param points
	 * 			the number of data points in the required buffer
	 * 
	 * @exception	TrackerException
	 * 				the client is not doing background measure
	 */
	public MeasureData[] readFactoryBkndMeasureData(
								int points) 
	throws TrackerException;


	/**
	 * Stops any background measurement operation in progress
	 * 
	 * @exception	TrackerException
	 * 				exception for improper syntax          
	 */
	public void stopFactoryBkndMeasure() 
	throws TrackerException;


	/**
	 * Initiates a measure point operation which
	 * enables the capture of tracker standard data from the measure
	 * including azimuth and elevation.
	 * 
	 * @param 	config
	 * 			measure configuration
	 * 
	 * @exception	TrackerException
	 * 				If the client or null arguments are passed or
	 * 				if the client is already in a measuring state
	 */
	public void startFactoryBkndMeasurePoint( 
												MeasureCfg config) 
	throws TrackerException;


	/**
	 * It reads the factory background measure point data
	 * 
	 * @param	numPoints
	 * 			the number of measure point data to read
	 * 
	 * @exception	TrackerException
	 * 				the client is not measuring point
	 */
	public MeasurePointData[] readFactoryBkndMeasurePointData(
										int numPoints) 
	throws TrackerException;


	/**
	 * Stops any background measurement point operation in progress
	 * 
	 * @exception	TrackerException
	 * 				exception for improper syntax          
	 */
	public void stopFactoryBkndMeasurePoint() 
	throws TrackerException;

	
	
	
	/**
	 * Initiates the capture of asynchronous messages from the
	 * tracker. These consist of messages such as status & alarm messages
	 * from the instrument and tracker continuous data 
	 * such as distance, azimuth and elevation.
	 *
	 * @exception	TrackerException
	 * 				if no clients is using the instrument to test for health 
	 * 				messages
	 */
	public void startAsync() 
	throws TrackerException;

	
	/**
	 * Stops any asynchronous transmission in progress		
	 */
	public void stopAsync() 
	throws TrackerException;


	/**
	 * Reads one message from the asynchronous stream that startAsync opens and stopAsync closes.
	 */
	public AsyncMsg readAsyncMsg() 
	throws TrackerException;


	/**
	 * Returns the diagnostic history from the tracker
	 * 
	 * @return 	Returns the tracker's current diagnostic's history
	 */
	public Diagnostic[] diagnosticHistory() 
	throws TrackerException;
	
	

	/**
	 * Returns the status history from the tracker
	 * 
	 * @return	Returns the tracker's current status history
	 */
	public Status[] statusHistory() 
	throws TrackerException;
	
	

	/**
	 * Returns the alarm history from the tracker
	 * 
	 * @return 	Returns the tracker's current alarm history
	 */
	public Alarm[] alarmHistory() 
	throws TrackerException;
	
	

	/**
	 * Writes one time data to the tracker:<br>
	 * <ol>
	 * <li>atmospheric data including temperature, pressure, humidity and mode
	 * <li>station data including temperature, pressure, humidity and mode
	 * <li>station settling time 
	 * </ol>	
	 * <p>
	 * The instrument data can only be updated via this interface if it is in
	 * lm mode. Otherwise an exception is generated. If the mode data is 
	 * included with the other data and an invalid mode is specified then an 
	 * exception is generated
	 * 
	 * @param 	tags
	 * 			data tags which are to be set <br>
	 * 			Valid tags include:<br>
	 * 			
	 * 			<ul>
	 * 				<li>DataTag.ATMOSPHERIC_TEMPERATURE
	 * 				<li>DataTag.ATMOSPHERIC_PRESSURE
	 * 				<li>DataTag.ATMOSPHERIC_HUMIDITY
	 * 				<li>DataTag.ATMOSPHERIC_MODE
	 * 				<li>DataTag.STATION_TEMPERATURE
	 * 				<li>DataTag.STATION_PRESSURE
	 * 				<li>DataTag.STATION_HUMIDITY
	 * 				<li>DataTag.STATION_MODE
	 * 				<li>DataTag.STATION_SETTLING_TIME
	 * 			</ul>
	 *          
	 * @param 	values
	 *     		nulls are not accepted for this argument
	 * 
	 * @exception	TrackerException
	 * 				exception for improper syntax or improper data tags        
	 */
	public void writeOneTimeData( 
										DataTag[] tags,
										Object[] values) 
	throws TrackerException;


	/**
	 * Reads the data related to the data tags which can be either those
	 * of atmospheric, station data or the station's settling time.
	 * These include one/more/all of the following tags:<br>
	 * <ol>
	 * <li>atmospheric data including temperature, pressure, humidity and mode
	 * <li>station data including temperature, pressure, humidity and mode
	 * <li>the station settling data including the temperature, pressure, and 
	 * 	   humidity settling times
	 * </ol>
	 * 	 																  															
	 * @param 	tags
	 * 			data tags which are to be read.arguments for the data tags and the values
	 * 			nulls are rejected for these arguments
	 *         
	 * @exception	TrackerException
	 * 				exception for improper syntax
	 */
	public Object[] readOneTimeData(DataTag[] tags) 
	throws TrackerException;
	

	/**
	 * Returns whether the client is connected with the encoder
	 * @return		true : if client is connected with encoder else false
	 * 
	 * @throws TrackerException
	 */
	public boolean connected() 
	throws TrackerException;


	/**
	 * Returns whether the client has detected a target and is
	 * currently tracking
	 * 
	 * @return	Indicates if the client is tracking a retroreflector
	 */
	public boolean targetPresent() 
	throws TrackerException;


	/**
	 * Returns true if the encoder is returning valid target
	 * location data. That is, if the encoder is returning valid
	 * EN, EE, EZ data
	 * 
	 * @return	true/false indicating the validity of target
	 * 			location data 
	 * 
	 * @throws TrackerException
	 */
	public boolean targetLocationValid()
	throws TrackerException ;


	/**
	 * Returns true if the encoder motors are energized (0n), false 
	 * if de-energized
	 * 
	 * @return	Indicates whether motors are on 
	 */
	public boolean motorsOn()  
	throws TrackerException;


	/**
	 * Returns true if the encoder is at home position (0, 0)
	 *
	 */
	public boolean initialized()
	throws TrackerException ;


	/**
	 * Returns true if the encoder is at home position (0, 0)
	 * using the current coordinate system settings
	 * as specified by the parameter
	 * 
	 * @param	occs
	 * 			A flag to specify use of the current coordinate system settings  
	 * 			if true and a use of the original coordinate system settings  
	 * 			if false
	 */
	public boolean initialized( 
								boolean occs) 
	throws TrackerException;


	/**
	 * Returns true if the encoder is measuring with the tracking enabled
	 */
	public boolean trackingOn() 
	throws TrackerException;


	/**
	 * Returns true if the encoder is capable of measuring in the absolute distance mode
	 * 
	 * @throws 	TrackerException
	 */	
	public boolean admCapable() 
	throws TrackerException ;


	/**
	 * Returns true if the encoder is capable of being disabled by putting 
	 * the scanner into gateway mode. Returns false if nonCapable.
	 */
	public boolean admOnlyCapable();


	/**
	 * Returns true if the encoder has an interferometer
	 * 
	 * @throws 	TrackerException
	 */	
	public boolean interferometerCapable() 
	throws TrackerException;


	/**
	 * Returns true if the encoder is capable of level measurement
	 * 
	 * @throws 	TrackerException
	 */	
	public boolean levelCapable() 
	throws TrackerException;


	/**
	 * Gets the encoder distance measurement mode
	 * 
	 * @return 	distanceMeasureMode
	 * 			distance measure mode in the encoder. <br>
	 * 			Allowed values include:<br>
	 *          
	 *			<ul>
	 *				<li>DistanceMode.INTERNAL
	 *				<li>DistanceMode.INTERFEROMETER
	 *				<li>DistanceMode.ABSOLUTE
	 *				<li>DistanceMode.ADM_ONLY
	 *				<li>DistanceMode.ADM_GATEWAY_MODE
	 *			</ul>
	 * 
	 * @exception TrackerException
	 * 			Thrown when getting the distance measure mode fails
	 */
	public DistanceMode distanceMeasureMode() 
	throws TrackerException;


	/**
	 * Returns the currently configured character type of the target
	 * in the tracker dll
	 * 
	 * @return 	the current target type kept internally in the tracker jni
	 */
	public TargetType targetType() 
	throws TrackerException;


	/**
	 * Returns true if the encoder is in backsightOrientation else false
	 * 
	 * @return	backsight mode/orientation
	 * 
	 * @throws TrackerException
	 * 			Thrown when getting the face mode or orientation fails
	 */

	public boolean backsightOrientation() 
	throws TrackerException;


	/**
	 * Returns the level data of the instrument
	 * 
	 * @throws TrackerException
	 */
	public LevelData measureLevel() 
	throws TrackerException;


	/**
	 * Measures the material temperature at the location at which the probe 
	 * tip touches the workpiece.
	 * 
	 * @return	Thermal expansion of the probe
	 * 
	 * @throws TrackerException
	 */
	public MaterialTemperatureData measureMaterialTemperature() 
	throws TrackerException;


	/**
	 * Returns a string array describing the applications 
	 * available on the tracker
	 * 
	 * @throws	TrackerException
	 * 			if the version of the server lacks a OTA update capability
	 */
	public String[] availableApplications() 
	throws TrackerException;


	/**
	 * Starts the application residing in the tracker device.
	 * Any stdout messages or stderr messages generated by this application
	 * will be sent to the stdout and stderr of the server application for 
	 * logging purposes.
	 * 
	 * @param 	applicationPathAndName
	 * 			the arguments to be provided to the application for it to execute 
	 * 			as per the wishes of the client.nulls (or) application which fails  
	 * 			to execute because of invalid command line parameters
	 * 
	 * @param 	commandLineParameters
	 * 			the command line arguments to run the method.
	 *          Allowed values include any strings that can be passed to an operating system             
	 * @param 	tracker
	 * 			the jni tracker interface in order to establish communication between 
	 * 			the remote application and the dll in which this method is exported           
	 * @param 	frame
	 *          
	 * @throws	TrackerException
	 * 			if the application to be started already exists.
	 */
	public TrackerApp startApplication( 
									String applicationPathAndName, 
									String commandLineParameters,
									Tracker tracker,
									JFrame frame) 
	throws TrackerException;


	/**
	 * Modifies the applications available on the tracker
	 * 
	 * @param 	applicationPathAndName
	 * 			the filename of the application which is to be modified
	 * 
	 * @param 	commandLineParameters
	 * 			the command line arguments to run the method
	 * 			Allowed values include any strings that can be passed to an operating system          
	 *          
	 * @throws	TrackerException
	 * 			none
	 */
	public void modifyApplication( 
									String applicationPathAndName,
									String commandLineParameters) 
	throws TrackerException;


	/**
	 * Stops an application remotely
	 * 
	 * @param 	applicationPathAndName
	 * 			the name of the application/process which is 
	 * 			currently being executed and is to be stopped 
	 * 
	 * @throws 	TrackerException
	 * 			if the application specified is not existent
	 */
	public TrackerApp stopApplication( 
										String applicationPathAndName) 
	throws TrackerException;


	/**
	 * Returns a string array describing the application currently
	 * running on the server
	 * 
	 * @return	running applications
	 * 
	 * @throws	TrackerException
	 * 			thrown when the application list thread information cannot be fetched
	 */
	public String[] startedApplications() 
	throws TrackerException;


	/**
	 * Transfers a file to the tracker
	 * 
	 * @param 	remotePath
	 * 			the path that describes the remote storage of the file 
	 * 			that is to be transffered
	 * 
	 * @param 	localPath
	 * 			the path in the local host that describes where the file 
	 *     		that is to be transferred is present
	 *          
	 * @throws 	TrackerException
	 * 			none
	 */	
	public void writeFile( 
							String remotePath,
							String localPath) 
	throws TrackerException;


	/**
	 * Initiates a file transfer from the tracker server 
	 * to the client
	 * 
	 * @param 	remotePath
	 * 			the path that describes the remote storage of the file 
	 * 			that is to be transffered
	 * 
	 * @param 	localPath
	 * 			the path in the local host that describes where the file 
	 *     		that is to be transferred is present
	 *          
	 * @throws	TrackerException
	 * 			none
	 */	
	public void readFile( 
							String remotePath,
							String localPath) 
	throws TrackerException;


	/**
	 * Configures all available alarms for a specific tracking instrument
	 *          
	 * @throws 	TrackerException
	 * 			none
	 */
	public void changeAlarmCfg( 
										int alarm,
										AlarmType type) 
	throws TrackerException;


	/**
	 * Get the current configuration for a specific alarm
	 *          
	 * @throws 	TrackerException
	 * 			none
	 */
	public AlarmType alarmCfg( 
									int alarm) 
	throws TrackerException;


	/**
	 * Returns the number of 'external' temperature sensors which a client 
	 * is currently monitoring
	 *          
	 * @throws 	TrackerException
	 * 			none
	 */
	public int numExternalTempSensors() 
	throws TrackerException;


	/**
	 * Gets the type of 'external' temperature sensor the sensor 
	 * which has been specified is currently set to on the client
	 *           
	 * @throws 	TrackerException
	 * 			none
	 */
	public ExtTempType externalTempType( 
											int id) 
	throws TrackerException;


	/**
	 * Set the type of 'external' temperature sensor to be used on the client.
	 * Note: This call should only be used in conjunction with a static 
	 * environmental site calibration
	 *          
	 * @throws  TrackerException
	 * 			none
	 */
	public void changeExternalTempType( 
									int id,
									ExtTempType type) 
	throws TrackerException;


	/**
	 * Determines whether tracker engineering interface queries the hardware
	 * to read the type of external sensor it currently has attached 
	 * or allows the empty queried data to be overwritten with some valid 
	 * types of sensor types
	 * 
	 * @return	query state
	 * 
	 * @throws  TrackerException
	 * 			none
	 */
	public boolean externalTempTypeChangeable() 
	throws TrackerException;


	/**
	 * Gets the temperature of the external sensor specified
	 * 
	 * @param 	id
	 * 			index of the socket/port to which the temperature sensor is connected in the computer
	 * 
	 * @return 	temperatures measured from the external sensor
	 * 
	 * @throws	TrackerException
	 * 			if the id specified is out of range
	 */
	public double measureExternalTempSensor( 
										int id) 
	throws TrackerException;

	
	/**
	 * This method can be called to check for any community string setting based security-privileges
	 * enabled for the client
	 * 
	 * @return	the status of the community privilege
	 */
	public boolean standardPrivilege() 
	throws TrackerException;


	/**
	 * This method can be called to check for any community string setting based security-privileges
	 * enabled for the client
	 * 
	 * @return	the status of the community privilege
	 */
	public boolean adminPrivilege() 
	throws TrackerException;

	
	/**
	 * This method can be called to check for any community string setting based security-privileges
	 * enabled for the client
	 * 
	 * @return	the status of the community privilege
	 */
	public boolean factoryPrivilege() 
	throws TrackerException;


	/**
	 * Gracefully Stops any read file operation in progress
	 */
	public void readFileAbort();


	/**
	 * Gracefully Stops any writeFile operation in progress
	 */
	public void writeFileAbort();
	
	
	/**
	 * Capability queries return a boolean and throw TrackerException when the query itself fails,
	 * so a false answer and a failed query stay distinct.
	 */
	public boolean admScanCapable() 
	throws TrackerException;

	/**
	 * Returns every available TargetType, where targetType() gives only the current one. The
	 * values returned are candidates for changeTargetType.
	 */
	public TargetType[] availableTargetType() 
	throws TrackerException;
	
	public WeatherInformation getWeatherInfo() 
	throws TrackerException;
	
	public String getSerialNumber() 
	throws TrackerException;
	
	public String getIPAddress() 
	throws TrackerException;
	
	/**
	 * Takes the same occs flag as initialized(boolean): true uses the current coordinate system
	 * settings, false the original ones.
	 */
	public boolean readyToInitialize(boolean occs) 
	throws TrackerException;
	
	/**
	 * Unlike connect, this takes an address, an id and a password, and no port or protocol. Pair
	 * it with one of the factoryDisconnect overloads.
	 */
	public void factoryConnect(String ip,String id,String password) 
	throws TrackerException;
	
	
	/**
	 * Counterpart of factoryConnect. The overload taking a String names the address to disconnect
	 * from.
	 */
	public void factoryDisconnect()  
	throws TrackerException;
	
	/**
	 * Overload of stopApplication(String) with an added force flag. The single-argument form
	 * throws when the named application does not exist.
	 */
	public TrackerApp stopApplication(String appName,boolean force) 
	throws TrackerException;
	
	/**
	 * Identifies the application by name, as applicationResults and applicationPercentComplete do,
	 * and returns its exit code as an int.
	 */
	public int applicationExitCode(String appName) 
	throws TrackerException;

	public void releaseLock() 
	throws TrackerException;
	
	/**
	 * Parameter order is vertical angle then horizontal angle, the reverse of move. Both are
	 * doubles, so swapped arguments still compile.
	 */
	public void startSlew( 
						double verticalAngle,
						double horizontalAngle,
						double speed) 
	throws TrackerException;

	/**
	 * Overload taking a radius and a single angle instead of two angles and a speed. Either form
	 * is ended by stopSlew.
	 */
	public void startSlew( 
						double radius,
						double angle) 
	throws TrackerException;

	public void stopSlew()  
	throws TrackerException;

	public boolean isResultReportingCapable() 
	throws TrackerException;

	public boolean isAdaptiveFilterCapable() 
	throws TrackerException;
	
	/**
	 * Keyed by application name, like applicationExitCode and applicationPercentComplete.
	 */
	public ApplicationResults applicationResults(String appName) 
	throws TrackerException;

	public boolean is_1_5_WindowedSMRTargetCapable() 
	throws TrackerException;

	public boolean is_7_8_WindowedSMRTargetCapable() 
	throws TrackerException;

	/**
	 * checkADMAgainstIFM and checkAngularAccuracyError both take a SimplePointPairData and return
	 * MPEResultsData. Only the check that runs differs.
	 */
	public MPEResultsData checkADMAgainstIFM(SimplePointPairData simplePointPair) 
	throws TrackerException;

	public MPEResultsData checkAngularAccuracyError(SimplePointPairData simplePointPair) 
	throws TrackerException;

	public boolean isSelfCompensationNoUICapable() 
	throws TrackerException;

	/**
	 * Temperature, pressure and humidity each have a ToHardware form with no argument and a
	 * ToManual form taking the value to use.
	 */
	public void changeAirTemperatureToHardware() 
	throws TrackerException;

	public void changeAirPressureToHardware() 
	throws TrackerException;

	public void changeHumidityToHardware() 
	throws TrackerException;

	public void changeAirTemperatureToManual(double manTemp) 
	throws TrackerException;

	public void changeAirPressureToManual(double manPressure) 
	throws TrackerException;

	public void changeHumidityToManual(double manHumidity) 
	throws TrackerException;
	
	/**
	 * Both the address and the status are plain ints, so the type does not restrict either value.
	 */
	public void changeLedState(int ledAddr, int ledStatus) throws TrackerException;
	
	/**
	 * Returns an array of VideoData. The stream is started with startVideo(VideoCfg) and ended
	 * with stopVideo.
	 */
	public VideoData[] readVideoData() throws TrackerException;
	
	public void startVideo(VideoCfg videoCfg) throws TrackerException;
	
	public void stopVideo() throws TrackerException;
	
	/**
	 * Set with changeGestureState and read back with gestureRecognitionOn.
	 */
	public void changeGestureState(boolean on) throws TrackerException;
	
	public boolean gestureRecognitionOn() throws TrackerException;
	
	public boolean wirelessCapable() throws TrackerException;
	
	public boolean videoCapable() throws TrackerException;
	
	public boolean gesturesCapable() throws TrackerException;
	
	public void searchUsingCamera() throws TrackerException;
	
	public boolean isQuickCompensationNoUICapable() throws TrackerException;

	public boolean isAACNoUICapable() throws TrackerException;
	
	/**
	 * The state comes back as an int code, and no constants for it are declared here.
	 */
	public int smartWarmupWaitState() throws TrackerException;

	/**
	 * Unlike home(boolean), this overload returns a boolean and takes a second flag for probing
	 * mode.
	 */
	public boolean home(boolean blockingAPI,boolean inProbingMode) throws TrackerException;
	
	/**
	 * Keyed by application name, and the progress is returned as an int.
	 */
	public int applicationPercentComplete(String appName) throws TrackerException;

	public void resetCameras() throws TrackerException;
	
	/**
	 * Takes a target position as tarx, tary and tarz, plus a sphere radius and a minimum stop
	 * distance. The final flag is the move switch.
	 */
	public void comboSearch(double tarx, double tary, double tarz, double sphereRadius, double minimumDistanceToStop, boolean move) throws TrackerException;

	/**
	 * Takes the same three position arguments as comboSearch, but no radius, no stop distance and
	 * no move flag.
	 */
	public void comboSearchInternal(double tarx, double tary, double tarz) throws TrackerException;
	
	public boolean didAACPassSinceInitialization() throws TrackerException;

	public boolean isNoUICompCalCapable() throws TrackerException;

	/**
	 * Indexed by an int, as batteryState(int) is. The probe battery queries take no index.
	 */
	public int batteryChargeRemaining(int idx) throws TrackerException;

	/**
	 * Overload of factoryDisconnect() that passes the factory password.
	 */
	public void factoryDisconnect(String factoryPassword) throws TrackerException;

	public int batteryState(int id) throws TrackerException;

	/**
	 * Set with changePowerButtonState and read back with powerButtonState.
	 */
	public void changePowerButtonState(boolean enable) throws TrackerException;

	public boolean powerButtonState() throws TrackerException;

	public void reboot() throws TrackerException;

	public boolean isFollowMeCapable() throws TrackerException;
	
	/**
	 * Set with changeFollowMeState and read back with isFollowMeOn. Check isFollowMeCapable before
	 * using either.
	 */
	public void changeFollowMeState(boolean enable) throws TrackerException;

	public boolean isFollowMeOn() throws TrackerException;
	
	/**
	 * The search radius is a double, read here and written with changeFollowMeSearchRadius.
	 */
	public double getFollowMeSearchRadius() throws TrackerException;
	
	public void changeFollowMeSearchRadius(double radius) throws TrackerException;
	
	public boolean sixDofCapable() throws TrackerException;
	
	/**
	 * Returns every known Probe. addProbe, removeProbe and modifyProbe each take one Probe, and
	 * probe() returns the current one.
	 */
	public Probe[] availableProbes() throws TrackerException;
	
	public void addProbe(Probe probe) throws TrackerException;
	
	public void removeProbe(Probe probe) throws TrackerException;
	
	public void modifyProbe(Probe probe) throws TrackerException;
	
	/**
	 * Like the other probe calls, this takes a Probe, plus a selfComp flag.
	 */
	public void changeProbe(Probe probe, boolean selfComp) throws TrackerException;
	
	public Probe probe() throws TrackerException;
	
	public String probeAdapter() throws TrackerException;
	
	public boolean probeAdapterConnected() throws TrackerException;
	
	/**
	 * Coordinates arrive as separate x, y and z arrays, first the t_up set and then the t_down
	 * set.
	 */
	public ProbeCompensationData calcProbeCompensationParameters(double[] t_up_x, double[] t_up_y, double[] t_up_z,
			double[] t_down_x, double[] t_down_y, double[] t_down_z) throws TrackerException;
	
	/**
	 * Coordinates arrive as separate x, y and z arrays, first the begin set and then the end set.
	 */
	public ProbeCalibrationData calibrateProbeTip(double[] begin_x, double[] begin_y, double[] begin_z,
			double[] end_x, double[] end_y, double[] end_z) throws TrackerException;

	/**
	 * Takes a single adm set of x, y and z arrays, where calibrateProbeTip takes a begin set and
	 * an end set.
	 */
	public ProbeCalibrationData calibrateISOProbeTip(double[] adm_x, double[] adm_y, double[] adm_z) throws TrackerException;

	/**
	 * Three overloads exist: one takes a whole ProbeCompensationData, one takes bare x, y and z,
	 * and one adds a double timestamp.
	 */
	public void updateProbeCompensationParameters(Probe probe, ProbeCompensationData probeComp) throws TrackerException;

	public void updateProbeCompensationParameters(Probe probe, double x, double y, double z) throws TrackerException;
	
	/**
	 * The timestamp is a double, the same type removeCompFromProbeCompHistory and
	 * useCompFromProbeCompHistory use to pick a history entry.
	 */
	public void updateProbeCompensationParameters(Probe probe, double x, double y, double z, double timestamp) throws TrackerException;

	/**
	 * Read here and written with changeSixDofEnableState.
	 */
	public boolean sixDofEnabled() throws TrackerException;
	
	public void changeSixDofEnableState(boolean enable) throws TrackerException;

	public int probeBatteryChargeRemaining() throws TrackerException;
	
	/**
	 * The delay is a double, read here and written with setDelayFromPassiveToActiveFollowMe.
	 */
	public double getDelayFromPassiveToActiveFollowMe() throws TrackerException;

	public void setDelayFromPassiveToActiveFollowMe(double time) throws TrackerException;
	
	/**
	 * Separate calls exist for removing all probes and for removing all factory probes.
	 */
	public void removeAllProbes() throws TrackerException;

	public void removeAllFactoryProbes() throws TrackerException;

	public int probeBatteryState() throws TrackerException;

	/**
	 * Boolean support query that throws only when the query itself fails.
	 */
	public boolean probeBatteryStateChangeEventSupported() throws TrackerException;

	public boolean wirelessStateChangeSupported() throws TrackerException;

	/**
	 * Set here and read back with wirelessOn. Check wirelessStateChangeSupported before using
	 * either.
	 */
	public void changeWirelessState(boolean enable) throws TrackerException;
	
	public boolean wirelessOn() throws TrackerException;
	
	public boolean isCatEyeTargetCapable() throws TrackerException;

	public boolean laserOn() throws TrackerException;
	
	/**
	 * Set here and read back with laserOn.
	 */
	public void changeLaserState(boolean enable) throws TrackerException;

	/**
	 * Returns an int code and declares no exception, so callers have no checked failure to handle.
	 */
	public int connectionType();
	
	/**
	 * Takes a PortUtility and declares no exception.
	 */
	public void setPort(PortUtility port);

	/**
	 * The result comes back as an int code.
	 */
	public int runAutomatedComp() throws TrackerException;

	public boolean homeRequired() throws TrackerException;

	public boolean autoCompRequired() throws TrackerException;
	
	public boolean autoReconnectCapable() throws TrackerException;
	
	public boolean trackerBatteryEventCapable() throws TrackerException;

	public boolean autoCompCapable() throws TrackerException;

	public boolean sixProbe2Capable();
	
	public int probeModelType() throws TrackerException;

	/**
	 * The entry is identified by a Probe and a double timestamp. Entries are listed by
	 * probeCompHistory(Probe).
	 */
	public void removeCompFromProbeCompHistory(Probe probe,double timestamp) throws TrackerException;

	/**
	 * Picks the history entry the same way as removeCompFromProbeCompHistory.
	 */
	public void useCompFromProbeCompHistory(Probe probe,double timestamp) throws TrackerException;

	public ProbeCompHistoryData[] probeCompHistory(Probe probe) throws TrackerException;

	public boolean probeCompHistoryCapable() throws TrackerException;

	/**
	 * Returns an int code without declaring TrackerException, like connectionType.
	 */
	public int protocolType();
}
