package smx.tracker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import smx.tracker.AppsKeystoneSim.SimulatorAPI.MaterialTemp;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Nest;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Noise;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Target;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.TrackerSimInterface;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Trackers;
import smx.utility.PortUtility;

/**
 * The TrackerCypherSim class, which is associated with the Simulator application,
 * is an implementation of the TrackerInterface. Hence simulated tracker
 * functionality is supplied by this class. It does not connect to a real Tracker;
 * trackers, nests, targets, noise and material temperature are loaded from a data file
 * and can be changed through the TrackerSimInterface.
 *
 * @see smx.tracker.TrackerInterface
 * @see smx.tracker.Tracker
 */
public class TrackerCypherSim implements TrackerInterface {
	private String ipAddress;
	private String userName;
	private String userPassword;
	private String fileName;

	private boolean isConnected = false;
	private boolean isTrackingOn = false;
	private boolean isMotorOn = false;
	private boolean targetPresent = false;
	private boolean targetValid = false;
	private boolean isBacksight = false;
	private boolean isInitialized = false;
	private TargetType targetType = new SMRTargetType(0.0381);
	private DistanceMode distanceMode;
	private Filter filterType;
	private ContinueTrigger conTrigger;
	private LinkedList trackerList;
	private LinkedList nestList;
	private LinkedList targetList;
	private MaterialTemp materialTemp;
	private Noise noise;
	private Trackers tracker;
	private Target target;
	/**
	 * 1 means nest positions in the file are spherical; anything else is treated as Cartesian.
	 */
	private int coordinate;
	private int sampleNum;
	private int trackerIndex = 0;
	private int useADM = ADM_ONLY;
	private int accessLevel;
	private double azimuth;
	private double zenith;
	/**
	 * Offset of the locked nest from ADMDistance, set when a nest moves under a lock.
	 */
	private double distanceDelta;
	/**
	 * Distance used for relative moves, searches without a distance, and measure points.
	 */
	private double workingDistance;
	private double baseDistance;
	private double ADMDistance;
	/**
	 * Queue of spherical points shared by sendPoints and receivePoints; it is guarded by this
	 * object's monitor.
	 */
	private ArrayList al = new ArrayList();
	/**
	 * Set by stopMeasurePoint and stopBkndMeasurePoint, cleared by their starts, so a stop releases
	 * only its own reader waiting in receivePoints. pointsReader is the foreground reader.
	 */
	private boolean pointsStopped = false;
	private boolean bkndPointsStopped = false;
	private Thread pointsReader;
	private HashMap database = new HashMap();
	/**
	 * The thread currently in executionDelay, or null. It is read and written only under this
	 * object's monitor.
	 */
	private Thread workingThread = null;
	private TrkSimInterfaceImplementer simInterface; // interface for setting private simulation data
	private AppRec[] appInfo; // record of each apps access information
	private DataTag[] tagList; // store data tags
	
	private static final int ADM_ONLY = 1;
	/**
	 * Spherical azimuth, zenith and distance of the TMR_ nests in tracker coordinates. The zenith
	 * is 3π/4, the same angle home() uses.
	 */
	public static final double[] TMR_LOCATION = {0.0, 2.356194490192345, 0.14};
	private static final int ACCESS_STANDARD = 0;
	private static final int ACCESS_ADMIN = 1;
	private static final int ACCESS_FACTORY = 2;
	/**
	 * Also sets the filter delay in readBkndMeasurePointData, at 4 samples per millisecond.
	 */
	private static final int TRACKER_SAMPLES_PER_SECOND = 4000; // sample rate of the simulated tracker in Hz
	
	// number of external temperature sensors connected to system
	private int NUM_EXT_TEMP_SENSORS = 4;

	private PortUtility portUtility;
	
	public TrackerCypherSim () {
		fileName = "temp.dat";
		simInterface = new TrkSimInterfaceImplementer();
		trackerList = new LinkedList();
		nestList = new LinkedList();
		targetList = new LinkedList();
		materialTemp = new MaterialTemp();
		noise = new Noise();
		tracker = new Trackers();
		target = new Target();
		
		// loadData must run before relocateNestList, which turns the loaded positions into tracker
		// coordinates. The fields above must already exist, because loadData writes into
		// materialTemp, noise and the lists. relocateNestList also reads the tracker pose.
		loadData(fileName);
		relocateNestList(nestList);
		initDatabase();
	}
	
	/**
	 * Establishes a connection to a simulated Tracker identified by the IP address.
	 * Tracker cannot be already connected, otherwise AlreadyConnectedException will be thrown.
	 * If no Tracker with the given IP address is known a ConnectFailedException is thrown.
	 *
	 * @param ipAddr Tracker's Internet Protocol (IP) address.
	 * @param name Name of user connecting to Tracker.
	 * @param password User's password.
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
    public void connect(String ipAddr, String name, String password) throws TrackerException 
    {
        if(isConnected){
        	throw new AlreadyConnectedException();
        }
        else{
        	boolean isTrkPresent = false;
        	int index;
        	// The loop does not stop at the first hit; with duplicate IP addresses the last
        	// matching tracker is used.
        	for (index = 0; index < trackerList.size(); index++){
        		if(ipAddr.equals(((Trackers)trackerList.get(index)).getIPAddress())){
        			isTrkPresent = true;
        			trackerIndex = index;
        		}
        	}
        	
        	if (isTrkPresent){
        		ipAddress = ipAddr;
        		userName = name;
        		userPassword = password;
        		// Nest positions were relocated with the pose that was current at construction.
        		// Choosing a tracker here does not recompute them.
        		tracker = (Trackers)trackerList.get(trackerIndex);
        		target = new Target();
        		azimuth = 0.0;
        		zenith = 0.0;
        		ADMDistance = 0.0;
        		baseDistance = 0.0;
        		distanceDelta = 0.0;
        		// Every connect builds fresh records, all marked as not running.
        		setAppInfo();
        		isConnected = true;
        	}
        	else{
        		throw new ConnectFailedException(Tracker.res.getString("IpAddress_Not_Found"));
        	}
        }        
    }
    
	/**
	 * Disconnects from a previously connected Tracker.
	 *
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
    public void disconnect() throws TrackerException 
    {
        if(!isConnected){
        	throw new NotConnectedException();
        }
        else{
        	tracker = new Trackers();
    		target = new Target();
    		azimuth = 0.0;
    		zenith = 0.0;
    		ADMDistance = 0.0;
    		baseDistance = 0.0;
    		distanceDelta = 0.0;
    		targetPresent = false;
    		targetValid = false;
    		// clearAppInfo throws while any application runs. The pose and target fields above are
    		// already reset by then, and isConnected stays true.
    		clearAppInfo();
    		isConnected = false;
        }
    }
    
	/**
	 * Tracker commands are ignored by the simulator.
	 *
	 * @param command Tracker command.
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
    public void trackerCommand(String command, int timeout) throws TrackerException {}
    
	/**
	 * Initializes the simulated Tracker.  Waits 30 seconds, resets the
	 * position and target state and turns the motors on.
	 *
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public void initialize() throws TrackerException 
	{	
		initialize(true);
	}
	
	/**
	 * Initializes the simulated Tracker.  Waits 30 seconds, resets the
	 * position and target state and turns the motors on.
	 *
	 * @param force Passed to readyToInitialize().
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public void initialize(boolean force) throws TrackerException 
	{
		if (!readyToInitialize(force)) {
			throw new TrackerException (Tracker.res.getString("Tracker_Is_Not_Ready"));
		}
		
		// An abort during this 30 s delay ends it early, and the tracker is still marked
		// initialized.
		executionDelay(30000);	
		azimuth = 0.0;
		zenith = 0.0;
		ADMDistance = 0.0;
		baseDistance = 0.0;
		distanceDelta = 0.0;
		targetPresent = false;
		targetValid = false;
		// Initialization also turns the motors on, which move(), search() and measureLevel()
		// require.
		isInitialized = true;
		isMotorOn = true;
	}
	
	/**
	 * Initializes the simulated Tracker.  Waits 30 seconds, resets the
	 * position and target state and turns the motors on.
	 *
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public void initializeSmart() throws TrackerException 
	{	
		initializeSmart(true);
	}
	
	/**
	 * Initializes the simulated Tracker.  Waits 30 seconds, resets the
	 * position and target state and turns the motors on.
	 *
	 * @param force Passed to readyToInitialize().
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public void initializeSmart(boolean force) throws TrackerException 
	{
		if (!readyToInitialize(force)) {
			throw new TrackerException (Tracker.res.getString("Tracker_Is_Not_Ready"));
		}
		
		executionDelay(30000);
		azimuth = 0.0;
		zenith = 0.0;
		ADMDistance = 0.0;
		baseDistance = 0.0;
		distanceDelta = 0.0;
		targetPresent = false;
		targetValid = false;
		isInitialized = true;
		isMotorOn = true;
	}
	
	/**
	 * Move the Tracker to a position specified by the new spherical
	 * coordinates.  The move takes 2 seconds.  If <b>relative</b> is true the
	 * angles are added to the current ones and the working distance is added
	 * to the base distance.  A zenith between -pi and 0 is turned into a
	 * backsight orientation.  If an unblocked target sits in a nest at the new
	 * direction, the Tracker locks onto it.
	 *
	 * @param	azimuth	Horizontal angle in radians.
	 * @param	zenith	Vertical angle in radians.
	 * @param   baseDistance Distance (in meters) to the anticipated target.
	 * @param	relative True if relative move.
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public void move(double azimuth, double zenith, double baseDistance, boolean relative) throws TrackerException 
	{
		if(!isInitialized || !isMotorOn){
			throw new MotorStateException (Tracker.res.getString("Tracker_Is_Not_Initialized"));
		}
		else{
			executionDelay(2000);
			
			// In a relative move the angles add to the current ones. The distance argument adds to
			// workingDistance, which then becomes the new base.
			if(relative){
				this.azimuth += azimuth;
				this.zenith += zenith;
				
				// add the working distance to the base distance
				baseDistance += workingDistance;	
				
			}
			else{
				this.azimuth = azimuth;
				this.zenith = zenith;
			}
			// The lock is cleared before the new direction is tested. A move that finds nothing
			// therefore leaves no stale target.
			distanceDelta = 0.0;
			this.baseDistance = baseDistance;
			ADMDistance = baseDistance;
			this.workingDistance = baseDistance;
			targetPresent = false;
			targetValid = false;
			target = new Target();
			
			// A zenith from -π through 0 inclusive is treated as a backsight request: the azimuth
			// turns by π and the zenith changes sign, and both are folded into [-π, π] by
			// IEEEremainder. For example, (π, -3π/4) becomes azimuth 2π → 0 and zenith 3π/4. The
			// direction matches the frontsight one, but isBacksight is set.
			if(this.zenith >= -Math.PI && this.zenith <= 0){
				this.azimuth = this.azimuth + Math.PI;
				this.azimuth = Math.IEEEremainder(this.azimuth,2.0*Math.PI);
				this.zenith = -this.zenith;
				this.zenith = Math.IEEEremainder(this.zenith,2.0*Math.PI);
				isBacksight = true;
			}
			else{
				isBacksight = false;
			}
			
			// The target is looked up with the frontsight angles produced above.
			target = findCurrentTarget(this.azimuth,this.zenith);
			if(!target.getTargetName().equals("")){
				setCurrentTargetPosition(baseDistance);
				targetPresent = true;
				targetValid = true;
			}
			else{
				targetPresent = false;
				targetValid = false;
			}
		}
	}
	
	/**
	 * Sets current target position.
	 * @param distance base distance for this current target.
	 */
	private void setCurrentTargetPosition (double distance){
		// The angles and ADM distance snap to the nest holding the target. If several nests name
		// the same classmate, the last one in nestList wins.
		for(int index = 0; index < nestList.size();index++){
			Nest tempNest = (Nest)nestList.get(index);
			if(tempNest.getClassmateName().equals(target.getTargetName())){
				azimuth = tempNest.getPosition()[0];
				zenith = tempNest.getPosition()[1];
				ADMDistance = tempNest.getPosition()[2];
				distanceDelta = 0.0;
				// The base distance follows the nest only in ADM-only mode, the only mode this
				// class sets.
				if(useADM == ADM_ONLY){
					baseDistance = tempNest.getPosition()[2];
				}
			}
		}
	}

	
	/**
	 * Finds the target the Tracker should be currently locked on.  Method
	 * returns an empty Target if no target exists or it is blocked.
	 *
	 * @param	azimuth	Horizontal angle.
	 * @param	zenith	Vertical angle.
	 * @return Target.
	 */
	private Target findCurrentTarget(double azimuth, double zenith)
	{
		double azimuth1;
		double zenith1;
		double X;
		double distance1;
		double tempDistance = 0;
		boolean isFirst = true;
		boolean isFound = false;
		Nest tempNest;
		Target currentTarget = new Target();
		Target targetTest;
		
		for (int index = 0; index < nestList.size(); index++){
			tempNest = (Nest)nestList.get(index);
			azimuth1 = tempNest.getPosition()[0];
			zenith1 = tempNest.getPosition()[1];
			distance1 = tempNest.getPosition()[2];
			
			// Azimuth and zenith differences are combined as if they were flat coordinates; no
			// wrap-around is applied, so angles on either side of ±π count as far apart.
			X = Math.sqrt(Math.pow(azimuth - azimuth1,2)+
					                    Math.pow(zenith - zenith1,2));
			
			X = X * distance1;
			
			// X is the angular offset times the nest distance, roughly the sideways miss in the
			// distance unit of the nest positions. The 0.002 limit makes the angular tolerance
			// shrink with range: a nest at 10 is hit only within 0.0002 rad, one at 1 within 0.002
			// rad.
			if (X <= 0.002){				
				if (tempNest.getClassmateName().equals("")){
					if(!isFound){
						isFound = false;
					}
				}
				else{
					for(int index1 = 0; index1 < targetList.size(); index1++){
						targetTest = (Target)targetList.get(index1);
						if(targetTest.getClassmate().equals(tempNest.getNestName())){
							// When several nests fall inside the limit, the target of the nearest
							// nest wins. A later nest at equal or greater distance leaves the
							// earlier choice in place.
							if(isFirst){
								tempDistance = distance1;
								isFirst = false;
							}
							else{
								if(distance1 < tempDistance){
									tempDistance = distance1;
								}
								else{
									break;
								}
							}
							currentTarget = targetTest;
							isFound = true;
						}
					}
				}
			}
		}				
		
		// The blocked check runs only on the chosen target. A blocked target in the nearest nest
		// gives an empty Target, even if an unblocked one in a farther nest was also within the
		// limit.
		if(isFound){
			if (currentTarget.getTargetStatus().equals("Blocked")){
				return new Target();
			}
			else{
				return currentTarget;
			}
		}
		else{
			return new Target();
		}
	}
	
	/**
	 * Move the Tracker to a position specified by Cartesian coordinates.
	 * The coordinates are converted to spherical ones and passed to the
	 * spherical move.
	 *
	 * @param	x	X axis coordinate.
	 * @param	y	Y axis coordinate.
	 * @param	z	Z axis coordinate.
	 * @param   isBacksight True to set the backsight orientation before moving.
	 * @param	relative True if relative move.
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public void move(double x, double y, double z, boolean isBacksight, boolean relative) throws TrackerException
	{
		// The point must not be the origin: cartToSphere returns null there, and sphere[0] would
		// throw.
		double[] sphere = cartToSphere(x, y, z);
		
		// The spherical move sets isBacksight again from the zenith, so this assignment lasts only
		// if that move throws first.
		if(isBacksight){
			this.isBacksight = isBacksight;
		}
		
		move(sphere[0],sphere[1],sphere[2],relative);
	}
	
	/**
	 * Move the Tracker to the "home" position.
	 *
	 * @param	backSight  If true tracker will move to the backsight home position.
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public void home(boolean backSight) throws TrackerException
	{
		if (backSight){
			// -3π/4 falls in the backsight range of move(). It ends at azimuth 0 and zenith 3π/4,
			// the frontsight home angles, with isBacksight true.
			move(Math.PI,-2.356194490192345,0.14,false);
		}
		else{
			move(0.0,2.356194490192345,0.14,false);
		}
	}

	/**
	 * Toggles the sight orientation between frontsight and backsight.
	 *
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public void toggleSightOrientation() throws TrackerException
	{
		if(!isInitialized || !isMotorOn){
			throw new MotorStateException (Tracker.res.getString("Tracker_Is_Not_Initialized"));
		}
		else{
			executionDelay(2000);
			// Only the flag flips; the stored angles and the lock stay as they were.
			isBacksight = !isBacksight;
		}
	}

	/**
	 * Returns the current sight orientation.
	 * @return true if Tracker is backsight.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean backsightOrientation() throws TrackerException
	{
		return isBacksight;
	}

	/**
	 * Searches for a target around the current direction.  The distance
	 * window arguments are treated as the base distance.
	 *
	 * @param angularWindow Search window size.
     * @param distanceWindow Base distance used for the search.
     * @param distanceWindowNegative Ignored.
	 * @exception NoTargetException Thrown if no target was found.
	 * @exception TrackerException Thrown in all other cases of failure.
	 */
	public void search(double angularWindow, double distanceWindow, int distanceWindowNegative) throws TrackerException
	{
		// distanceWindow is a double here, so this call resolves to search(double, double) and the
		// window is used as the base distance.
		search(angularWindow, distanceWindow);
	}
	
	/**
	 * Searches for a target around the current direction using the
	 * working distance.
	 *
	 * @param	angularWindow Search window size.
     * @param distanceWindow Ignored.
	 * @exception NoTargetException Thrown if no target was found.
	 * @exception TrackerException Thrown in all other cases of failure.
	 *
	 */
	public void search(double angularWindow, int distanceWindow) throws TrackerException
	{
		// An int second argument selects this overload, so a call like search(w, 5) uses the
		// working distance, not 5.
		search(angularWindow, workingDistance);
	}
	
	/**
	 * Searches for a target around the current direction.  Nests with a
	 * target whose angles lie within atan(angularWindow/baseDistance) of the
	 * current azimuth and zenith are candidates; the Tracker locks onto the
	 * one closest in angle.  Returns at once if a target is already present.
	 *
	 * @param	angularWindow Search window size.
     * @param baseDistance Anticipated distance to the target.
	 * @exception NoTargetException Thrown if no target was found.
	 * @exception TrackerException Thrown in all other cases of failure.
	 *
	 */
	public void search(double angularWindow, double baseDistance) throws TrackerException
	{
		if(!isInitialized || !isMotorOn){
			throw new MotorStateException (Tracker.res.getString("Tracker_Is_Not_Initialized"));
		}
		else{
			// If a target is already locked, the search returns without touching the distances or
			// the current direction.
			if(targetPresent){
				return;
			}
			else{
				this.baseDistance = baseDistance;
				distanceDelta = 0.0;
				ADMDistance = baseDistance;
				
				double azimuth1;
				double zenith1;
				double distance1;
				double bestAzimuth = 0.0;
				double bestZenith = 0.0;
				double bestDistance = 0.0;
				double X;
				double tempDistance = 0.0;
				boolean isFirst = true;
				boolean isFound = false;
				Nest tempNest;
				Target currentTarget = new Target();
				Target targetTest;
				
				// The half-width of the search square is atan(angularWindow / baseDistance). For
				// example, a window of 0.05 at 5 gives atan(0.01) ≈ 0.01 rad on each side. A
				// baseDistance of 0 with a positive window gives atan(+∞) = π/2. 0/0 gives NaN, so
				// every comparison below fails and NoTargetException follows.
				double topLimitAz = azimuth+Math.atan(angularWindow/baseDistance);
	            double bottomLimitAz = azimuth-Math.atan(angularWindow/baseDistance);
	            double topLimitZe = zenith+Math.atan(angularWindow/baseDistance);
	            double bottomLimitZe = zenith-Math.atan(angularWindow/baseDistance);

				
				for (int index = 0; index < nestList.size(); index++){
					tempNest = (Nest)nestList.get(index);
					
					// Nests with no classmate name hold no target and are never candidates. Unlike
					// findCurrentTarget, this selection does not look at the target status.
					if(tempNest.getClassmateName().equals("")){
						continue;
					}
					
					azimuth1 = tempNest.getPosition()[0];
					zenith1 = tempNest.getPosition()[1];
					distance1 = tempNest.getPosition()[2];
					// The square window only decides which nests qualify. The nearest one in angle
					// is then picked by Euclidean angular distance. On a tie the strict < keeps
					// the nest that came first in nestList.
					if((azimuth1 <= topLimitAz) && (azimuth1 >= bottomLimitAz) &&
                               (zenith1 <= topLimitZe) && (zenith1 >= bottomLimitZe)) {
						// angular offset from the current direction
		    	        X = Math.sqrt(Math.pow(azimuth1 - azimuth,2) + Math.pow(zenith1 - zenith,2));
					    if(isFirst){
					    	tempDistance = X;
					    	bestAzimuth = azimuth1;
					    	bestZenith = zenith1;
					    	bestDistance = distance1;
					    	for(int index1 = 0; index1 < targetList.size(); index1++){
								targetTest = (Target)targetList.get(index1);
								if(targetTest.getClassmate().equals(tempNest.getNestName())){
									currentTarget = targetTest;
								}
					    	}
							isFirst = false;
						}
						else{
							if(X < tempDistance){
								tempDistance = X;
								bestAzimuth = azimuth1;
								bestZenith = zenith1;
								bestDistance = distance1;
							    for(int index1 = 0; index1 < targetList.size(); index1++){
									targetTest = (Target)targetList.get(index1);
									if(targetTest.getClassmate().equals(tempNest.getNestName())){
										currentTarget = targetTest;
									}
						    	}
							}
						}
					    isFound = true;
					}
				}			
								
				if(isFound){
					azimuth = bestAzimuth;
					zenith = bestZenith;
					// The locked nest's own distance replaces the search distance, as in
					// setCurrentTargetPosition.
					if(useADM == ADM_ONLY){
						ADMDistance = bestDistance;
						this.baseDistance = bestDistance;
					}
					this.target = currentTarget;
					targetPresent = true;
					targetValid = true;
				}
				else{
					targetPresent = false;
					targetValid = false;
					target = new Target();
					throw new NoTargetException (Tracker.res.getString("Target_Is_Not_Found"));
				}
			}
		}
	}
	
	/**
	 * Searches for a target around the current direction using the
	 * working distance.
	 *
	 * @param	angularWindow Search window size.
	 * @exception NoTargetException Thrown if no target was found.
	 * @exception TrackerException Thrown in all other cases of failure.
	 */
	public void search (double angularWindow) throws TrackerException
	{
		search(angularWindow, workingDistance);
	}

	
	/**
	 * Sets the state of the Tracker's motors to ON or OFF.
	 *
	 * @param	isMotorOn Determines state of Tracker's motors, <b>true</b> 
	 * means turn ON Tracker's motors, <b>false</b> means turn them OFF. 
	 * @exception TrackerException Thrown if the Tracker is not initialized.
	 *
	 */
	public void changeMotorState(boolean isMotorOn) throws TrackerException
	{
		// Only initialization is required, so the motors can be switched while disconnected.
		if(!isInitialized){
			throw new MotorStateException (Tracker.res.getString("Tracker_Is_Not_Initialized"));
		}
		else{
			this.isMotorOn = isMotorOn;
		}
	}
	
	/**
	 * Turns Tracker tracking on or off.
	 *
	 * @param	isTrackingOn Determines trackingOn state, <b>true</b> means turn
	 * on the trackingOn state, <b>false</b> means turn off the trackingOn state.
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */	
	public void changeTrackingState(boolean isTrackingOn) throws TrackerException
	{
		// Tracking state is only recorded; nothing else in this class reads it.
		this.isTrackingOn = isTrackingOn;
	}
	
	/**
	 * Sets the DistanceMeasureMode for the Tracker.  Only ADMOnly is supported.
	 *
	 * @param	distanceMode Determines DistanceMode.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public void changeDistanceMeasureMode(DistanceMode distanceMode) throws TrackerException
	{
		if(distanceMode instanceof ADMOnly){
			useADM = ADM_ONLY;
			// targetValid becomes true even without a target. The measure status still reports 2
			// until targetPresent is also true.
			targetValid = true;
			this.distanceMode = distanceMode;
		}
		else{
			throw new UnsupportedFeatureException (Tracker.res.getString("Mode_Not_Supported"));
		}
	}

	/**
	 * Sets the TargetType for the Tracker.  Only SMR and mirror
	 * targets are supported.
	 *
	 * @param	targetType Determines the TargetType.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public void changeTargetType(TargetType targetType) throws TrackerException
	{
		// Windowed SMR types appear in availableTargetType but are rejected here.
		if ((targetType instanceof SMRTargetType) || (targetType instanceof MirrorTargetType)){
			this.targetType = targetType;
		}
		else{
			throw new UnsupportedFeatureException (Tracker.res.getString("Mode_Not_Supported"));
		}
	}

	/**
	 * Retrieves the current TargetType for the Tracker.
	 *
	 * @return TargetType.
	 */
	public TargetType targetType()
	{
		return targetType;
	}

	/**
	 * Retrieves the current DistanceMode for the Tracker.
	 *
	 * @return DistanceMode.
	 */
	public DistanceMode distanceMeasureMode()
	{
		return distanceMode;
	}
	
	/**
	 * Alarm history is not simulated.
	 *
	 * @return null.
	 */
	public Alarm[] alarmHistory()
	{
		return null;
	}
	
	/**
	 * Status history is not simulated.
	 *
	 * @return null.
	 */
	public Status[] statusHistory()
	{
		return null;
	}

	/**
	 * Diagnostic history is not simulated.
	 *
	 * @return null.
	 */
	public Diagnostic[] diagnosticHistory()
	{
		return null;
	}
	
	/**
	 * Interrupts a thread currently waiting in a simulated delay and
	 * waits until it has finished.
	 *
	 */
	public synchronized void abort()
	{
		// workingThread is read under the same monitor that executionDelay must take before
		// clearing it. Its notifyAll therefore cannot run before this wait() has released the
		// lock. Only the most recent delaying thread is known.
		if(null != workingThread){
			workingThread.interrupt();
			try{
				wait();
			}
			catch(InterruptedException ie){}
		}
	}
	
	/**
	 * Retrieves the sample rate.
	 *
	 * @return Sample rate.
     * @exception TrackerException Thrown in all cases of failure.
	 */
	
    public int sampleRate()  throws TrackerException {
		return TRACKER_SAMPLES_PER_SECOND;
	}
    
    /**
     * Stores the data tags to be read by readMeasureData().
     *
     * @param cfg MeasureCfg.
     * @param tagArray Indicates what data is desired.
     * @exception TrackerException Thrown in all cases of failure.
     */
    public void startMeasure(MeasureCfg cfg, DataTag[] tagArray) throws TrackerException
    {
    	startBkndMeasure(cfg, tagArray);
    }

	/**
	 * Returns time stamped values for the data tags given to startMeasure().
	 *
	 * @param numRecords Number of records needed.
	 * @return MeasureData array.
     * @exception TrackerException Thrown in all cases of failure.
	 */
    public MeasureData[] readMeasureData(int numRecords) throws TrackerException
    {
    	return readBkndMeasureData(numRecords);
    }
    
    /**
     * Does nothing in the simulator.
     */
	public synchronized void stopMeasure() throws TrackerException
	{
	}

	/**
	 * Checks and stores the continue trigger, filter and samples per
	 * observation of the configuration.
	 *
	 * @param cfg MeasureCfg.
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public void startMeasurePoint(MeasureCfg cfg) throws TrackerException
	{
		startBkndMeasurePoint(cfg);
		pointsStopped = false;
	}

	/**
	 * Returns simulated measure point data.
	 *
	 * @param numRecords Number of data points needed.
     * @return MeasurePointData[].
     * @exception TrackerException Thrown in all cases of failure.
	 */
	public MeasurePointData[] readMeasurePointData(int numRecords) throws TrackerException
	{
		MeasurePointData[] measurePointData = new MeasurePointData[numRecords];
		pointsReader = Thread.currentThread();
		return readBkndMeasurePointData(numRecords);
	}
	
	/**
	 * Interrupts a pending simulated delay and clears the queued points.
	 *
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public synchronized void stopMeasurePoint() throws TrackerException
	{
		// Same handshake as abort(): wait() releases the monitor so the interrupted delay can
		// finish and notify.
		if(null != workingThread){
			workingThread.interrupt();
			try{
				wait();
			}
			catch(InterruptedException ie){}
		}
		
		// Points queued by sendPoints are dropped, so the next DistanceTrigger read waits for
		// fresh ones.
		if(al.size() != 0){
			al.clear();
		}
		pointsStopped = true;
		notifyAll();
	}
	
	/**
	 * Stores the data tags to be read by readBkndMeasureData().
	 *
	 * @param cfg MeasureCfg.
     * @param tagArray Indicates what data is desired.
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public synchronized void startBkndMeasure(MeasureCfg cfg, DataTag[] tagArray) throws TrackerException
	{
		tagList = tagArray;
	}

	/**
	 * Reads the stored data tags once from the simulated database, waits
	 * 2 seconds and returns <i>numRecords</i> time stamped records of them.
	 *
	 * @param numRecords Number of records needed.
	 * @return MeasureData[].
     * @exception NoDataAvailableException Thrown if no data is available
     * @exception TrackerException Thrown in all cases of failure.
	 */
	public MeasureData[] readBkndMeasureData(int numRecords) throws TrackerException
	{
		MeasureData[] measureData = new MeasureData[numRecords];
		// Before startBkndMeasure the tag list is null, and readOneTimeData throws
		// NoDataAvailableException.
		Object[] varDataArray = readOneTimeData(tagList);						
		executionDelay(2000);

		for(int index = 0; index < numRecords; index++){
			// All records share one value array, read once before the delay. Their timestamps are
			// taken after it and differ only by the loop time, in seconds with a millisecond
			// fraction.
			measureData[index] = new MeasureData (System.currentTimeMillis()/1000.0, varDataArray, null);
		}
									
		return measureData;
	}

	/**
	 * Does nothing in the simulator.
	 *
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public void stopBkndMeasure()  throws TrackerException {}

	/**
	 * Checks and stores the continue trigger, filter and samples per
	 * observation of the configuration.
	 * 
	 * @param cfg MeasureCfg containing ContinueTrigger and Filter types.
	 * @exception TrackerException Thrown in all cases of failure.
     */
	public synchronized void startBkndMeasurePoint(MeasureCfg cfg) throws TrackerException 
	{
		ContinueTrigger conTrigger = cfg.getContinueTrigger();
		Filter filterType = cfg.getFilter();
		sampleNum = cfg.getSamplesPerObservation();
		bkndPointsStopped = false;
		
		// Only the trigger classes listed here are accepted. readBkndMeasurePointData handles
		// ExternalContinueTrigger like NullContinueTrigger.
		if(!(conTrigger instanceof IntervalTrigger) &&
		   !(conTrigger instanceof DistanceTrigger) &&
		   !(conTrigger instanceof NullContinueTrigger) &&
		   !(conTrigger instanceof ExternalContinueTrigger)){
			throw new UnsupportedFeatureException (Tracker.res.getString("Unknown_Continue_Trigger"));
		}
		else{
			// The trigger and sampleNum are stored before the filter is checked. An unsupported
			// filter throws but leaves them in place.
			this.conTrigger = conTrigger;
			if (!(filterType instanceof AverageFilter) &&
			    !(filterType instanceof NullFilter) &&
			    !(filterType instanceof StdDevFilter) &&
			    !(filterType instanceof AdaptiveFilter)){
				throw new UnsupportedFeatureException (Tracker.res.getString("Filter_Is_Not_Supported"));				
			}
			else{
				this.filterType = filterType;
			}
		}
	}

	/**
	 * Returns simulated measure point data.  The current position gets
	 * random noise added; the timing depends on the continue trigger.
	 *
	 * @param numRecords Number of points needed.
     * @return MeasurePointData[].
     * @exception TrackerException Thrown in all cases of failure.
	 */
	public MeasurePointData[] readBkndMeasurePointData(int numRecords) throws TrackerException
	{
		double[] data = new double[3];
		
		MeasurePointData[] measureData = new MeasurePointData[numRecords];
		Random random = new Random();
		
		// useADM only ever holds ADM_ONLY in this class, so the working distance follows
		// ADMDistance. distanceDelta is not added on this path.
		if (useADM == ADM_ONLY){
			workingDistance = ADMDistance;
		}
		else{
			workingDistance = baseDistance + distanceDelta;
		}
		
		double azimuth1 = azimuth;
		double zenith1 = zenith;
		double distance1 = workingDistance;
		double azimuth2 = 0.0;
		double zenith2 = 0.0;
		double distance2 = 0.0;
		double X = 0.0;
		double Y = 0.0;
		
		// Noise is drawn once per call, so every record in the returned array carries the same
		// perturbed point. Each term 2·r − 1 lies in [-1, 1): noise[0] scales both angles,
		// noise[1] the distance and noise[2] each Cartesian axis.
		if (targetPresent){
			azimuth2 = azimuth + (noise.getNoise()[0])*(2 * random.nextDouble() - 1);
			zenith2 = zenith + (noise.getNoise()[0])*(2 * random.nextDouble() - 1);
			distance2 = distance1 + (noise.getNoise()[1])*(2 * random.nextDouble() - 1);
			data = sphereToCart(azimuth2, zenith2, distance2);
			X = data[0] + (noise.getNoise()[2])*(2 * random.nextDouble() - 1);
			Y = data[1] + (noise.getNoise()[2])*(2 * random.nextDouble() - 1);
			distance2 = data[2] + (noise.getNoise()[2])*(2 * random.nextDouble() - 1);
			// The point goes through Cartesian space and back, so the Cartesian noise spreads into
			// all three spherical values. The result is again folded into [-π, π].
			data = cartToSphere(X,Y,distance2);
			azimuth2 = data[0];
			zenith2 = data[1];
			distance2 = data[2];
			
			// The stored angles are frontsight angles, see move(). In backsight they are turned
			// back to the backsight form before being reported.
			if(isBacksight){
				azimuth2 = Math.IEEEremainder(azimuth2 + Math.PI, 2.0*Math.PI);
				zenith2 = Math.IEEEremainder(-zenith2, 2.0*Math.PI);
			}
		}
		else{
			azimuth2 = 0.0;
			zenith2 = 0.0;
			distance2 = 0.0;
		}
		
		// Status 0 means present and valid, 1 present but not valid, 2 no target. Without a target
		// the status is 2 whatever targetValid holds.
		int status = 0;
		if(targetPresent && targetValid){
			status = 0;
		}
		else if(targetPresent && !targetValid){
			status = 1;
		}
		else{
			status = 2;
		}
		
		// If no supported trigger was stored, none of these branches runs and every element of the
		// array stays null.
		if(conTrigger instanceof NullContinueTrigger || conTrigger instanceof ExternalContinueTrigger){
			// The filter time is modelled as sampleNum / 4 ms, because 4000 / 1000 is integer 4.
			// For example, 1000 samples give 250 ms. Fewer than 4 samples give 0 ms.
			for(int index = 0; index < numRecords; index++){
				// use delay to represent the time for the filtering process (milliseconds)
				executionDelay(sampleNum / (TRACKER_SAMPLES_PER_SECOND / 1000));
				measureData[index] = new MeasurePointData (System.currentTimeMillis()/1000.0, azimuth2, zenith2, distance2, status, null);
			}
		}
		else if(conTrigger instanceof IntervalTrigger){
			double time = ((IntervalTrigger)conTrigger).getObservationRate();
			// The observation rate is taken in seconds and truncated to whole milliseconds: 0.5
			// gives 500 ms, 0.0004 gives 0.
			for(int index = 0; index < numRecords; index++){
				executionDelay((int)(1000*time));
				measureData[index] = new MeasurePointData (System.currentTimeMillis()/1000.0, azimuth2, zenith2, distance2, status, null);
			}
		}
		else if(conTrigger instanceof DistanceTrigger){
			// Each record blocks in receivePoints until sendPoints has queued a point or the
			// measurement is stopped. These
			// points carry no noise and ignore the locked position. The status was computed once,
			// before the loop.
			for(int index = 0; index < numRecords; index++){
				double[] data1 = receivePoints();
				measureData[index] = new MeasurePointData (System.currentTimeMillis()/1000.0, data1[0], data1[1], data1[2], status, null);
			}
		}		
		
		return measureData;
	}

	/**
     * Interrupts a pending simulated delay.
     *
     * @exception TrackerException Thrown in all cases of failure.
	 */
	public synchronized void stopBkndMeasurePoint() throws TrackerException 
	{
		if(null != workingThread){
			workingThread.interrupt();
			try{
				wait();
			}
			catch(InterruptedException ie){}
		}
		bkndPointsStopped = true;
		notifyAll();
	}

	/**
	 * Does nothing in the simulator.
	 *
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public synchronized void startAsync() throws TrackerException 
	{
	}

	/**
	 * Does nothing in the simulator.
	 *
	 * @exception TrackerException Thrown in all cases of failure.
	 */
    public synchronized void stopAsync() throws TrackerException 
    {
    }

	/**
	 * No asynchronous messages are simulated.
	 *
	 * @return never returns.
	 * @exception NoDataAvailableException Always thrown.
	 */
    public AsyncMsg readAsyncMsg() throws TrackerException {
    	throw new NoDataAvailableException ();
    }

	/**
	 * Writes values into the simulated Tracker database.  Failure to
	 * write any element returns an exception.
	 *
	 * @param tagArray Indicates the items to be updated.
	 * @param data_ptr Values; one for each item to be updated.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public synchronized void writeOneTimeData(DataTag[] tagArray, Object[] data_ptr) throws TrackerException 
	{	
		if(null == tagArray){
			throw new NoDataAvailableException ();
		}
		
		int length = tagArray.length;
		// Tags are checked and written one at a time. A missing name at index k throws after the
		// earlier tags are already stored. data_ptr needs at least tagArray.length entries.
		for(int index = 0;index < length;index++){
			String str = tagArray[index].getName();
			
			// Only names created by initDatabase are accepted; this method never adds keys.
			if(!database.containsKey(str)){
				throw new NoDataAvailableException ();
			}
			
			// The value is stored without a type check, so a read may return a different type than
			// the one initDatabase put there.
			database.put(str, data_ptr[index]);
		}		
	}
	
	/**
	 * Reads values from the simulated Tracker database.  Failure to
	 * read any element returns an exception.
	 *
	 * @param tagArray Indicates the desired items.
	 * @return Values for each item requested.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public synchronized Object[] readOneTimeData(DataTag[] tagArray) throws TrackerException 
	{
		if(null == tagArray){
			throw new NoDataAvailableException ();
		}
		
		// An empty tag array gives an empty result; a null one throws.
		int length = tagArray.length;
		Object[] objectArray = new Object[length];
		for(int index = 0;index < length;index++){
			String str = tagArray[index].getName();
			
			if(!database.containsKey(str)){
				throw new NoDataAvailableException ();
			}
			
			objectArray[index] = database.get(str);
		}	
		
		return objectArray;
	}

	/**
	 * Determines whether a Tracker is connected.
	 *
	 * @return True if Tracker is Connected.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean connected() throws TrackerException {
		return isConnected;
	}

	/**
	 * Determines whether a Tracker has acquired a target ball.
	 *
	 * @return True if Target is being held.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean targetPresent() throws TrackerException {
		return targetPresent;
	}

	/**
	 * Asks the Tracker if the current target location is valid.
	 *
	 * @return True if target location is valid.
	 */
	public boolean targetLocationValid() throws TrackerException {
		return targetValid;
	}
	
	/**
	 * Determines whether a Tracker's motors are turned ON.
	 *
	 * @return True if Motors are ON.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean motorsOn() throws TrackerException {
		return isMotorOn;
	}
	
	/**
	 * Determines whether a Tracker is initialized.
	 *
	 * @return True if system is initialized.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean initialized() throws TrackerException {
		return initialized(true);
	}

	/**
	 * Determines whether a Tracker is initialized.
	 *
	 * @param checkHardware Ignored by the simulator.
	 * @return True if system is initialized.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean initialized(boolean checkHardware) throws TrackerException {
		return isInitialized;
	}
	
	/**
	 * Determines whether a Tracker's tracking is turned ON.
	 *
	 * @return True if Tracker tracking is ON.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean trackingOn()  throws TrackerException {
		return isTrackingOn;
	}
	
	/**
	 * Returns whether a Tracker is able to determine the distance to a target via its
	 * Absolute Distance Measurement system.
	 *
	 * @return True if Tracker is ADM capable.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean admCapable() throws TrackerException {
		return true;
	}
	
	/**
	 * Returns whether a Tracker measures distance only via its
	 * Absolute Distance Measurement system.
	 *
	 * @return True if Tracker is ADM only capable.
	 */
	public boolean admOnlyCapable() {
		return true;
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public boolean interferometerCapable() throws TrackerException {
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Returns whether a Tracker is able to measure level data.
	 *
	 * @return True if Tracker is level capable
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean levelCapable() throws TrackerException {
		return true;
	}

	/**
	 * Waits 30 seconds and returns the X and Y rotation of the simulated
	 * Tracker as level data.  Rotations beyond 2 degrees are out of range.
	 *
	 * @return LevelData object.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public LevelData measureLevel() throws TrackerException
	{
		// Requires both initialization and motors on, like move() and search().
		if(!isInitialized || !isMotorOn){
			throw new MotorStateException (Tracker.res.getString("Tracker_Is_Not_Initialized"));
		}
		else{
			// The 30 s wait happens before the range check, so an out-of-range level also takes
			// the full delay.
			executionDelay(30000);

			double RX = tracker.getRotation()[0];
			double RY = tracker.getRotation()[1];
			
			// 0.03490658503988659 rad is 2° (2π / 180), and both limits are inclusive. Only X and
			// Y rotation are checked; the Z rotation is not reported.
			if ((RX <= 0.03490658503988659) && (RX >= -0.03490658503988659) && (RY <= 0.03490658503988659) && (RY >= -0.03490658503988659)){
			
				return new LevelData(RX, RY, 0.0);
			}
			else{
				throw new InternalDeviceFailureException(Tracker.res.getString("Level_Fall_Out_Of_Range"));
			}
		}
	}

	/**
	 * Returns the simulated material temperature with a quality of 1.
	 * A sensor status other than 0 or 64 is an error.
	 *
	 * @return MaterialTemperatureData
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public MaterialTemperatureData measureMaterialTemperature() throws TrackerException 
	{
		// Math.pow returns 64.0, and the int status compares exactly against it. Statuses 0 and 64
		// are the only ones accepted.
		if(materialTemp.getStatus() == 0 || materialTemp.getStatus() == Math.pow(2,6)){
			double temp = materialTemp.getTemperature();
			return new MaterialTemperatureData(temp,1);
		}
		else{
			throw new InternalDeviceFailureException (Tracker.res.getString("Sensor_Error"));
		}
	}

	/**
	 * startApplication causes the start of a Tracker based application.  An
	 * application that is already running cannot be started again.
	 *
	 * @param name The name of the application.
     * @param params The parameters passed to the application.
     * @param tracker The Tracker to which the application is to be associated. 
     * @param initWidget Parent of calling program.
	 * @exception ApplicationFailedException Thrown if an application is already running.
	 * @exception TrackerException Thrown in all other cases of failure.
	 *
	 */
	public TrackerApp startApplication(String name, String params, Tracker tracker, JFrame initWidget) throws TrackerException 
	{
		if(!isConnected){
			throw new NotConnectedException ();
		}
		else{					
			AppRec appMatch = findAppInfo(name);
			
			if (appMatch.isSet()){
				throw new ApplicationFailedException (Tracker.res.getString("Application_Already_Running"));
			}
			
			try{
				Class cls;
				Class[] formalParams;
				Constructor ctor;
				Object[] actualParams;
				TrackerApp ti = null;
						
				// Only SimulatorAPI gets a TrackerSimInterface. It is an inner-class instance
				// bound to this simulator, so the application can change this object's nests,
				// targets and noise.
				if(appMatch.appName.equals("SimulatorAPI")){
					formalParams = new Class[4];
					formalParams[0] = String.class;
					formalParams[1] = Tracker.class;
					formalParams[2] = JFrame.class;
					formalParams[3] = TrackerSimInterface.class;

					cls = Class.forName(appMatch.fullyQualifiedName);
					// getConstructor finds only a public constructor with exactly these parameter
					// types.
					ctor = cls.getConstructor(formalParams);
					
					actualParams = new Object[4];
					actualParams[0] = params;
					actualParams[1] = tracker;
					actualParams[2] = initWidget;
					// A new implementer is built for the application; it reaches the same
					// enclosing simulator as simInterface.
					actualParams[3] = new TrkSimInterfaceImplementer();
					ti = (TrackerApp) ctor.newInstance(actualParams);
				}
				else{
					formalParams = new Class[3];
					formalParams[0] = String.class;
					formalParams[1] = Tracker.class;
					formalParams[2] = JFrame.class;

					cls = Class.forName(appMatch.fullyQualifiedName);
					ctor = cls.getConstructor(formalParams);
					
					actualParams = new Object[3];
					actualParams[0] = params;
					actualParams[1] = tracker;
					actualParams[2] = initWidget;
					ti = (TrackerApp) ctor.newInstance(actualParams);
				}
				
				// The record is marked running only after construction succeeded. A failed start
				// leaves the name free to start again.
				appMatch.set(ti);
				return ti;
			}
			catch(java.lang.ClassNotFoundException cnfe){
				throw new ApplicationFailedException(Tracker.res.getString("Class_Not_Found"));
			}
			catch(IllegalAccessException iae){
				throw new ApplicationFailedException(Tracker.res.getString("Illegal_Access"));
			}
			catch(InstantiationException ie){
				throw new ApplicationFailedException(Tracker.res.getString("Instantiation_Failed"));
			}
			catch(NoSuchMethodException nsme){
				throw new ApplicationFailedException(Tracker.res.getString("Could_No_Get_Constructor"));
			}
			catch(InvocationTargetException ite){
				// An exception thrown inside the application's constructor arrives wrapped in
				// InvocationTargetException.
				throw new ApplicationFailedException(Tracker.res.getString("Could_Not_Invoke_Application"));
			}
		}
	}
	
	/**
	 * Passes updated runtime parameters to a running application.
	 *
	 * @param name Name of application to be changed.
     * @param buf Buffer of updated values.
     * @exception TrackerException Thrown in all cases of failure.
	 */
	public void modifyApplication(String name, String buf) throws TrackerException 
	{ 
		synchronized(this){
			AppRec appMatch = findAppInfo(name);
			// A name that is known but not running is ignored without error.
			if(appMatch.isSet()){
				appMatch.app.modifyParameters(buf);
			}
		}
	}
	
	
	/**
	 * Close the Tracker based application of the specified name. 
	 *
	 * @param name Name of application to be stopped.
     * @return TrackerApp
     * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public TrackerApp stopApplication(String name) throws TrackerException 
	{
		return stopApplication(name, true);
	}
	
	/**
	 * Finds the application whose name is the same as the input.
	 *
	 * @param name Name of application to be searched.
     * @return AppRec
     * @exception TrackerException Thrown if no application was found.
	 *
	 */
	private AppRec findAppInfo(String name) throws TrackerException
	{
		int i = 0;
		
		for(i = 0; i < appInfo.length; i++){
			if (name.equals(appInfo[i].appName)){
				break;
			}
		}
		
		// Only names registered in setAppInfo exist. appInfo is null before connect() and after
		// disconnect(), so callers must be connected.
		if (appInfo.length == i){
			throw new ApplicationFailedException (Tracker.res.getString("Unknown_Application_Name"));
		}
		else{
			return appInfo[i];			
		}
	}
	
	/**
	 * This method will cause a shut down of the local application.
	 *
	 */
	private void localStopApplication(AppRec appMatch)
	{
		// If stop() throws, clear() is skipped and the application still counts as running.
		appMatch.app.stop();
		appMatch.clear();
	}
	
	/**
	 * This method will fill in appInfo array.
	 *
	 * @exception TrackerException Thrown in all case of failure.
	 *
	 */
	private void setAppInfo() throws TrackerException
	{
		appInfo = new AppRec[9];
		int index = 0;
		
		appInfo[index++] = new AppRec("SimulatorAPI", "smx.tracker.AppsKeystoneSim.SimulatorAPI.SimulatorAPI");
		appInfo[index++] = new AppRec("TrackerPad", "smx.tracker.apps4xxx.trackerpad.TrackerPad");
		appInfo[index++] = new AppRec("CompIT", "smx.tracker.appskeystone.compit.CompIT");
		appInfo[index++] = new AppRec("HealthChecks4xxx", "smx.tracker.apps4xxx.healthchecks.HealthChecks");
		appInfo[index++] = new AppRec("MeasurePad", "smx.tracker.apps4xxx.measurepad.MeasurePad");
		appInfo[index++] = new AppRec("Diagnostics4xxx", "smx.tracker.apps4xxx.diagnostics.Diagnostics");
		appInfo[index++] = new AppRec("Closure", "smx.tracker.appskeystone.closure.Closure");
		appInfo[index++] = new AppRec("HealthChecksKeystone", "smx.tracker.appskeystone.healthchecks.HealthChecks");
		appInfo[index++] = new AppRec("DiagnosticsKeystone", "smx.tracker.appskeystone.diagnostics.Diagnostics");
	}
	
	/**
	 * This method will clear appInfo array.
	 *
	 * @exception TrackerException Thrown if an application is still running.
	 *
	 */
	private void clearAppInfo() throws TrackerException
	{
		if(null == appInfo){
			return; // already released
		}

		for(int index = 0; index < appInfo.length; index++){
			if(appInfo[index].isSet()){
				throw new InterfaceBusyException (Tracker.res.getString("Application_Running"));
			}
		}

		appInfo = null;				
	}
	
	/**
	 * Lists applications which have been registered with the Tracker.
	 *
     * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public String[] availableApplications() throws TrackerException 
	{
		// Needs a prior connect(), because appInfo is built there.
		if(null == appInfo){
			throw new NotConnectedException();
		}
		String[] list = new String[appInfo.length];
		for(int i = 0; i < appInfo.length; i++){
			list[i] = appInfo[i].appName;
		}
		return list;
	}

	/**
	 * This call determines whether a user has standard access privileges.
	 *
	 * @return True if user has STANDARD access.
     * @exception NotConnectedException Thrown if method called prior to connect().
     * @exception TrackerException Thrown in all other cases of failure.
	 */
	public boolean standardPrivilege() throws TrackerException 
	{
		if(!isConnected){
			throw new NotConnectedException ();
		}
		else{
			// The levels are ordered, so each check with >= includes the levels below it. At
			// accessLevel 0 only standardPrivilege is true.
			return (accessLevel >= ACCESS_STANDARD);
		}
	}

	/**
	 * This call determines whether a user has administrative access privileges.
	 *
	 * @return True if user has ADMIN access.
     * @exception NotConnectedException Thrown if method called prior to connect().
     * @exception TrackerException Thrown in all other cases of failure.
	 */
	public boolean adminPrivilege() throws TrackerException 
	{
		if(!isConnected){
			throw new NotConnectedException ();
		}
		else{
			return (accessLevel >= ACCESS_ADMIN);
		}
	}

	/**
	 * This call determines whether a user has factory access privileges.
	 *  
	 * @return True if user has FACTORY access.
     * @exception NotConnectedException Thrown if method called prior to connect().
	 */
	public boolean factoryPrivilege() throws TrackerException
	{
		if(!isConnected){
			throw new NotConnectedException ();
		}
		else{
			return (accessLevel >= ACCESS_FACTORY);
		}
	}

	/**
	 * Method will return an array of strings which identify the currently 
	 * running applications, or null if none is running.
	 * 
     * @return String[]
     * @exception TrackerException Thrown in all cases of failure.
	 */
	public String[] startedApplications() throws TrackerException 
	{
		// Both the disconnected state and the no-application case return null, not an empty array.
		if(null == appInfo){
			return null;
		}

		int startedCnt = 0;
		for(int i = 0; i < appInfo.length; i++){
			if(appInfo[i].isSet()){
				startedCnt++;
			}
		}

		if(0 == startedCnt){
			return null;
		}

		String[] s = new String[startedCnt];
		int idxS = 0;

		for(int idxA = 0; idxA < appInfo.length; idxA++){
			if(appInfo[idxA].isSet()){
				s[idxS++] = appInfo[idxA].appName;
			}
		}

		return s;
	}

	/**
	 * Does nothing in the simulator.
	 *
	 * @param fileData File contents.
	 * @param fileName File name.
	 */
	public synchronized void writeFile(String fileData, String fileName) throws TrackerException
	{ 
	}

	/**
	 * Does nothing in the simulator.
	 *
	 * @param fileData File contents.
	 * @param fileName File name.
	 */
	public synchronized void readFile(String fileData, String fileName) throws TrackerException
	{
	}
	
	/**
	 * Does nothing in the simulator.
	 * 
	 * @param alarmNum Number of affected alarm.
	 * @param alarmCfg Specified alarm.
     * @exception TrackerException Thrown in all cases of failure.
	 */
	public void changeAlarmCfg(int alarmNum, AlarmType alarmCfg) throws TrackerException 
	{
	}

	/**
	 * Alarm configuration is not simulated.
	 *
	 * @param alarmNum Number of affected alarm.
     * @return null
     * @exception TrackerException  Thrown in all other cases of failure.
	 */
	public AlarmType alarmCfg(int alarmNum) throws TrackerException 
	{	
		return null;
	}

	/**
	 * Method returns the number of external temperature sensors attached to
	 * unit.
	 *
	 * @return int
     * @exception TrackerException  Thrown in all other cases of failure.
	 */
	public int numExternalTempSensors() throws TrackerException 
	{
		return NUM_EXT_TEMP_SENSORS;
	}
	
	/**
	 * Method returns the type of the specified external temperature sensor,
	 * which is always MaterialExtTemp in the simulator.
	 *
	 * @param sensorNum The number of the sensor, starting at 1.
	 * @return ExtTempType
     * @exception TrackerException  Thrown if the sensor number is unknown.
	 */
	public ExtTempType externalTempType(int sensorNum) throws TrackerException 
	{
		if(sensorNum < 1 || sensorNum > NUM_EXT_TEMP_SENSORS){
			throw new UnsupportedFeatureException (Tracker.res.getString("Unknown_Sensor_Number"));
		}
		return new MaterialExtTemp();
	}
	

	/**
	 * Sensor types cannot be changed in the simulator.
	 *
	 * @param sensorNum The number of the sensor to be configured.
	 * @param sensorType The sensor type to be configured.
     * @exception UnsupportedFeatureException  Always thrown.
	 */
	public void changeExternalTempType(int sensorNum, ExtTempType sensorType) throws TrackerException 
	{
		throw new UnsupportedFeatureException();
	}
	
	/**
	 * Not supported by the simulator.
	 *
	 * @param sensorNum The number of the sensor.
     * @exception TrackerException  Always thrown.
	 */
	public double measureExternalTempSensor(int sensorNum) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * External temperature sensor types cannot be changed in the simulator.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean externalTempTypeChangeable() throws TrackerException 
	{
		return false;
	}
	
	/**
	 * Sleeps until the time has passed or the thread is interrupted.
	 *
	 * @param time delay duration (in millisecond)
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	private void executionDelay(int time)throws TrackerException
	{
		try{				
			// workingThread is published under the monitor so abort() and the stop methods can
			// find and interrupt the sleeping thread.
			synchronized (this){
				workingThread = Thread.currentThread();
			}
			// An interrupt ends the sleep early, and the empty catch lets the caller carry on as
			// if the full delay had passed. An abort therefore never makes a move or initialize
			// fail.
			Thread.sleep(time);
		}
		catch(InterruptedException ie){}
	  	catch(Exception e){throw new AbortedException ();}
		finally{
			// The notifyAll here releases a thread waiting in abort() or a stop method. It also
			// wakes receivePoints waiters, which re-check the queue and wait again.
			synchronized (this){
				workingThread = null;
				notifyAll();
			}
		}
	}
	
	/**
	 * This method will receive the start and end positions as
	 * azimuth, zenith, and distance and divide the distance between
	 * them into points based on the sectant distance size.
	 * @param fromPositin start position.
     * @param toPosition end position.
     * @param sectantDistance sectant distance.
	 */
	public synchronized void sendPoints(double[] fromPositin, double[] toPosition, double sectantDistance)
	{
		double[] posComp1 = new double[3];
		double[] posComp2 = new double[3];
		
		posComp1[0] = fromPositin[2]*Math.sin(fromPositin[1])*Math.cos(fromPositin[0]);
		posComp1[1] = fromPositin[2]*Math.sin(fromPositin[1])*Math.sin(fromPositin[0]);
		posComp1[2] = fromPositin[2]*Math.cos(fromPositin[1]);
		
		posComp2[0] = toPosition[2]*Math.sin(toPosition[1])*Math.cos(toPosition[0]);
		posComp2[1] = toPosition[2]*Math.sin(toPosition[1])*Math.sin(toPosition[0]);
		posComp2[2] = toPosition[2]*Math.cos(toPosition[1]);
		
		double delta = Math.sqrt(Math.pow(posComp1[0]-posComp2[0],2) + Math.pow(posComp1[1]-posComp2[1],2) + Math.pow(posComp1[2]-posComp2[2],2));
		
		// Make sure no sending out points when delta is less than section distance
		int num = (int)Math.floor(delta/sectantDistance);
		
		// The queue gets floor(delta / sectantDistance) points. For example, a path of 0.25 with
		// steps of 0.1 gives 2 points. A path shorter than one step gives none.
		for (int index = 0; index < num; index++){
			double[] position = new double[3];
			for(int index1 = 0; index1 < 3; index1++){
				// Each point lies sectantDistance·index along the straight line from the start
				// toward the end. Index 0 is the start position itself.
				position[index1] = posComp1[index1] + (posComp2[index1] - posComp1[index1])*sectantDistance*index/delta;
			}

			// Points are queued in spherical form because readBkndMeasurePointData passes them
			// straight on as azimuth, zenith and distance.
			position = cartToSphere(position[0], position[1], position[2]);
			if(position != null){
				al.add(position);
			}
		}
		
		// Wakes a reader blocked in receivePoints.
		this.notifyAll();
	}
	
	/**
	 * This method will wait for and return the next point on the list of points to be sent.
	 * @return A point on the list of points to be sent.
	 */
	public synchronized double[] receivePoints() throws TrackerException
	{
		// An interrupt does not end this wait. After the stop of the caller's measurement it
		// throws AbortedException instead of waiting, until the next start.
		while(al.size() == 0){
			if(Thread.currentThread() == pointsReader ? pointsStopped : bkndPointsStopped)
				throw new AbortedException();
			try{
				wait();
			}
			catch(InterruptedException ie){}
		}
		
		this.notifyAll();
		
		// remove(0) takes points in the order sendPoints queued them.
		return (double[])al.remove(0);
	}
	
	/**
	 * This method will copy the nest list and change the nest positions
	 * into tracker coordinates.
	 * @param nestList nests to relocate.
	 */
	public void relocateNestList(LinkedList nestList)
	{
		// The argument may be the old this.nestList itself, as in setSimNestList. The field is
		// replaced by a new list first, and the loop reads only the argument, so the input is not
		// emptied while it is walked.
		this.nestList = new LinkedList();
		Nest nestTemp = new Nest();
		Nest tempClone = new Nest();
		
		
		for(int index = 0; index < nestList.size(); index++){
			double[] position = new double[3];
			double[] comp = new double[3];
			nestTemp = (Nest)nestList.get(index);
			tempClone = (Nest)nestTemp.clone();
			
			// TMR_ nests always sit at the fixed TMR_LOCATION in tracker coordinates. Whatever
			// position was loaded for them is ignored, and they are not moved by the tracker pose.
			if(nestTemp.getNestName().startsWith("TMR_")){
				position = TMR_LOCATION;
			}
			else{
				position = tempClone.getPosition();
			}
			
			// coordinate 1 means the loaded positions are already spherical. Any other value means
			// Cartesian, which is converted first.
			if(coordinate == 1){
				comp = position;
			}
			else{
				if(nestTemp.getNestName().startsWith("TMR_")){
					comp = position;
				}
				else{
					comp = cartToSphere(position[0], position[1], position[2]);
				}
				
			}
			
			if(!nestTemp.getNestName().startsWith("TMR_")){
				// The pose comes from the current tracker field. During construction that is a
				// freshly created Trackers, because connect() picks the real one later and does
				// not relocate the nests.
				comp = coordTransferBack(comp,tracker.getPosition(),tracker.getRotation());
			}
			
			tempClone.setAbsPosition(comp);
			this.nestList.add(index, tempClone);
		}
	}
	
	/**
	 * This method will obtain azimuth, zenith, and distance in one sight
	 * orientation and return azimuth, zenith, and distance in the other.
	 * 
	 * @param azimuth azimuth.
	 * @param zenith zenith.
	 * @param distance0 distance.
	 * @return azimuth, zenith, and distance.
	 */
	private double[] backToFront(double azimuth, double zenith, double distance0)
	{
		double[] position = new double[3];
		
		azimuth = Math.IEEEremainder(azimuth + Math.PI, 2.0*Math.PI);
		zenith = Math.IEEEremainder(-zenith, 2.0*Math.PI);
		
		position[0] = azimuth;
		position[1] = zenith;
		position[2] = distance0;
		
		return position;
	}
		
	/**
	 * This method will obtain azimuth, zenith, and distance and return
	 * the corresponding x,y, and z in cartesian coordinate system.
	 * @param azimuth1 azimuth.
     * @param zenith1 zenith.
     * @param distance1 distance.
	 * @return x, y, and z.
	 */
	private double[] sphereToCart(double azimuth1, double zenith1, double distance1)
	{
		double[] comp = new double[3];
		
		// This uses the same convention as cartToSphere: zenith from +z, azimuth in the x-y plane
		// from +x. For example, (0, π/2, 1) gives (1, 0, 0).
		comp[0] = distance1*Math.sin(zenith1)*Math.cos(azimuth1);
		comp[1] = distance1*Math.sin(zenith1)*Math.sin(azimuth1);
		comp[2] = distance1*Math.cos(zenith1);
		
		return comp;
	}
	
	/**
	 * This method will obtain x, y, and z in cartesian coordinate and return
	 * the corresponding azimuth, zenith, and distance in spherical coordinate system.
	 * @param cartX x.
     * @param cartY y.
     * @param cartZ z.
	 * @return azimuth, zenith, and distance, or null for the origin.
	 */
	private double[] cartToSphere(double cartX, double cartY, double cartZ)
	{
		double[] position = new double[3];
		
		// atan(y/x) alone covers only (-π/2, π/2); the steps below move the result into the right
		// quadrant. For example, (1, -1, 0) gives -π/4, then +π here and +π below for y < 0, i.e.
		// 7π/4, which is folded back to -π/4.
		if(cartX != 0){
			position[0] = Math.atan(cartY/cartX);
			// For x < 0, y ≥ 0 this single +π is the whole correction: (-1, 1) gives -π/4 + π =
			// 3π/4. For x > 0, y < 0 the extra +π from the y < 0 step makes a full turn, which the
			// final fold removes.
			if(((cartX < 0) && (cartY >= 0)) || ((cartX > 0) && (cartY < 0))){
				position[0] = position[0] + Math.PI;
			}
		}
		else{
			if(cartY == 0){
				if(cartZ == 0){
					// The origin has no direction; callers get null and must not pass (0, 0, 0).
					return null;
				}
				else{
					// On the z axis the azimuth is undefined and is set to 0.
					position[0] = 0.0;
				}
			}
			else{
				position[0] = Math.PI/2.0;
			}
		}
		
		if(cartY < 0){
			position[0] = position[0] + Math.PI;
		}
			
		position[2] = Math.sqrt(Math.pow(cartX,2) + Math.pow(cartY,2) + Math.pow(cartZ,2));
		// Zenith is measured from +z, so acos keeps it in [0, π]. The fold below leaves such
		// values unchanged.
		position[1] = Math.acos(cartZ/position[2]);										 
			
		// The azimuth ends in [-π, π], the same range move() uses after its backsight turn.
		position[0] = Math.IEEEremainder(position[0], 2.0*Math.PI);
		position[1] = Math.IEEEremainder(position[1], 2.0*Math.PI);											 
			
		return position;
	}
	
	/**
	 * Rotates and translates a spherical position by the tracker
	 * orientation and position.
	 * @param pos spherical coordinate of nest before coordinate transfer
	 * @param trkPos position of tracker
	 * @param trkOri rotation of tracker
	 * @return spherical coordinate of nest after coordinate transfer
	 */
	public double[] coordTransfer(double[] pos, double[] trkPos, double[] trkOri)
	{
		double[][] TX = new double[3][3];
		double[][] TY = new double[3][3];
		double[][] TZ = new double[3][3];
		double[] posV = new double[3];
		double[] cart = new double[3];
		
		cart[0] = pos[2]*Math.sin(pos[1])*Math.cos(pos[0]);
		cart[1] = pos[2]*Math.sin(pos[1])*Math.sin(pos[0]);
		cart[2] = pos[2]*Math.cos(pos[1]);
		
		for(int i = 0;i <3;i++){
			posV[i] = cart[i];
			for(int j = 0;j <3;j++){
				if(i == j){
					TX[i][j] = 1.0;
					TY[i][j] = 1.0;
					TZ[i][j] = 1.0;
				}
			}
		}
		
		TX[1][1] = Math.cos(trkOri[0]);
		TX[2][2] = Math.cos(trkOri[0]);
		TX[1][2] = -Math.sin(trkOri[0]);
		TX[2][1] = Math.sin(trkOri[0]);
		TY[0][0] = Math.cos(trkOri[1]);
		TY[0][2] = Math.sin(trkOri[1]);
		TY[2][0] = -Math.sin(trkOri[1]);
		TY[2][2] = Math.cos(trkOri[1]);
		TZ[0][0] = Math.cos(trkOri[2]);
		TZ[0][1] = -Math.sin(trkOri[2]);
		TZ[1][0] = Math.sin(trkOri[2]);
		TZ[1][1] = Math.cos(trkOri[2]);
		
		// Rotations are applied Z first, then Y, then X, and the tracker position is added after
		// rotating.
		posV = MatrixTimesVector(TX, MatrixTimesVector(TY, MatrixTimesVector(TZ, posV)));
		
		for(int i = 0;i <3;i++){
			posV[i] = posV[i] + trkPos[i];
		}

		posV = cartToSphere(posV[0], posV[1], posV[2]);
		
		return posV;
	}
	
	/**
	 * Moves a spherical position into the frame of the tracker by
	 * removing the tracker position and rotation.
	 * 
	 * @param pos spherical coordinate of nest before coordinate transfer
	 * @param trkPos position of tracker
	 * @param trkOri rotation of tracker
	 * @return spherical coordinate of nest after coordinate transfer
	 */
	private double[] coordTransferBack(double[] pos, double[] trkPos, double[] trkOri)
	{
		double[][] TX = new double[3][3];
		double[][] TY = new double[3][3];
		double[][] TZ = new double[3][3];
		double[] posV = new double[3];
		double[] cart = new double[3];
		
		cart[0] = pos[2]*Math.sin(pos[1])*Math.cos(pos[0]);
		cart[1] = pos[2]*Math.sin(pos[1])*Math.sin(pos[0]);
		cart[2] = pos[2]*Math.cos(pos[1]);
		
		for(int i = 0;i <3;i++){
			// The tracker position is subtracted before any rotation, and the rotations then run
			// X, Y, Z.
			posV[i] = cart[i] - trkPos[i];
			for(int j = 0;j <3;j++){
				if(i == j){
					TX[i][j] = 1.0;
					TY[i][j] = 1.0;
					TZ[i][j] = 1.0;
				}
			}
		}
		
		TX[1][1] = Math.cos(trkOri[0]);
		TX[2][2] = Math.cos(trkOri[0]);
		TX[1][2] = Math.sin(trkOri[0]);
		TX[2][1] = -Math.sin(trkOri[0]);
		TY[0][0] = Math.cos(trkOri[1]);
		TY[0][2] = -Math.sin(trkOri[1]);
		TY[2][2] = Math.cos(trkOri[1]);
		TY[2][0] = Math.sin(trkOri[1]);
		TZ[0][0] = Math.cos(trkOri[2]);
		TZ[0][1] = Math.sin(trkOri[2]);
		TZ[1][0] = -Math.sin(trkOri[2]);
		TZ[1][1] = Math.cos(trkOri[2]);

	
		// Order matters here: rotations do not commute, so swapping these calls moves the nests.
		posV = MatrixTimesVector(TZ, MatrixTimesVector(TY, MatrixTimesVector(TX, posV)));

		posV = cartToSphere(posV[0], posV[1], posV[2]);
		
		return posV;
	}
	
	/**
	 * This method will multiply 3x3 matrix with 3x1 vector.
	 * @param matrix 3x3 matrix
	 * @param vector 3x1 vector
	 * @return product vector
	 */
	private double[] MatrixTimesVector(double[][] matrix, double[] vector)
	{
		double[] result = new double[3];
		
		for (int i = 0; i < 3; i++){
			for (int j = 0; j < 3; j++){
				// Java zero-fills the new result array, which is why += can accumulate the row
				// sums.
				result[i] += matrix[i][j]*vector[j];
			}
		}
		
		return result;
	}
	
	/**
	 * TrkSimInterfaceImplementer class is nested inside the TrackerCypherSim class
	 * and implement methods in the TrackerSimInterface.
	 *
	 */
	private class TrkSimInterfaceImplementer implements TrackerSimInterface
	{
		/**
		 * Every method below reads and writes the enclosing simulator's fields directly; nothing
		 * here keeps its own state.
		 */
		public TrkSimInterfaceImplementer(){}
		
		/**
		 * Moves the given nest and updates the locked target.
		 * @param blockedIndex unused.
		 * @param blockedNest nest that was moved
		 */
		public void setSimPosition(int blockedIndex, Nest blockedNest)
		{
			double[] initPosition = new double[3];
			double[] position = new double[3];
			Target tempTarget = new Target();
			Nest tempNest = new Nest();
			
			// The pose before the change is saved as the start of the path that DistanceTrigger
			// points are cut from.
			initPosition[0] = azimuth;
			initPosition[1] = zenith;
			initPosition[2] = workingDistance;
			
			// The nest is found by name. If no name matches, tempNest ends as the last nest
			// examined, or a new Nest when the list is empty.
			for(int index = 0; index < nestList.size(); index++){
				tempNest = (Nest)nestList.get(index);
				if(tempNest.getNestName().equals(blockedNest.getNestName())){
					break; /*target of interest have been found*/
				}
			}
			
			position = tempNest.getPosition();
			
			// The lock follows the nest only if this nest holds the locked target. Otherwise the
			// current direction is tested again for a target.
			if(target.getTargetName().equals(blockedNest.getClassmateName())){
				azimuth = position[0];
				zenith = position[1];
				// distanceDelta is the nest distance minus the ADM distance. For example, a nest
				// at 5.0 with ADMDistance 4.8 gives 0.2.
				distanceDelta = position[2] - ADMDistance;
			}
			else{				
				tempTarget = findCurrentTarget(azimuth,zenith);
				if(!tempTarget.getTargetName().equals("")){
					targetValid = true;
					target = tempTarget;
					setCurrentTargetPosition(workingDistance);
					targetPresent = true;
					
					// After a new lock the offset is taken from the nest holding that target; with
					// several such nests, the last one wins.
					for(int index = 0; index < nestList.size(); index++){
						tempNest = (Nest)nestList.get(index);
						if(tempNest.getClassmateName().equals(target.getTargetName())){
							double[] temp1 = tempNest.getPosition();
							distanceDelta = temp1[2]-ADMDistance;						
						}
					}
				}
				else{
					targetPresent = false;
					targetValid = false;
					target = new Target();
				}
			}
			
			// Points are queued only while a DistanceTrigger is active. They run from the saved
			// pose to the moved nest, whether or not a target is locked.
			if(conTrigger instanceof DistanceTrigger){
				double distanceWin = ((DistanceTrigger)conTrigger).getDistance();
				sendPoints(initPosition, position, distanceWin);
			}
		}
		
		/**
		 * Sets the position of tracker in cartesian coordinate system.
		 * @param initTrkPos tracker current position.
		 * @param initTrkOri tracker current orientation.
		 */
		public void setSimTrkPosition(double[] initTrkPos, double[] initTrkOri)
		{
			// The nests keep the coordinates computed with the old pose; only the next
			// setSimNestList relocates them.
			tracker.setAbsPosition(initTrkPos, initTrkOri);
		}
		
		/**
		 * Updates location of target and nests.
		 */
		public void updateSimPosition()
		{
			Nest tempNest = new Nest();
			double[] position = new double[3];
			
			// A lock is attempted only when none exists; an existing lock is kept without checking
			// its blocked state.
			if(target.getTargetName().equals("")){
				
				target = findCurrentTarget(azimuth,zenith);
				if(!target.getTargetName().equals("")){
					setCurrentTargetPosition(workingDistance);
					targetPresent = true;
					targetValid = true;
				}
				else{
					targetPresent = false;
					targetValid = false;
				}
			}
			
			tempNest = new Nest();
			
			if(!target.getTargetName().equals("")){
				for(int index = 0; index < nestList.size(); index++){
					tempNest = (Nest)nestList.get(index);
					if(tempNest.getClassmateName().equals(target.getTargetName())){
						break;
					}
				}
				
				// TMR_ nests never move, so the direction is left alone when the target sits in
				// one, or in no nest.
				if(tempNest.getClassmateName().equals(target.getTargetName()) && !tempNest.getNestName().startsWith("TMR_")){
					position = tempNest.getPosition();
					azimuth = position[0];
					zenith = position[1];
					distanceDelta = position[2] - ADMDistance;			
				}
			}			
		}	

		/**
		 * Sets data for MaterialTemp object.
		 * @param materialTempArg material temperature.
		 */
		public void setSimMaterialTempData (MaterialTemp materialTempArg)
		{
			// The clone is stored, so later changes to the caller's object are not seen here.
			materialTemp = (MaterialTemp)materialTempArg.clone();
		}
		
		/**
		 * Sets data for the Noise object.
		 * @param noiseArg the Noise argument.
		 */
		public void setSimNoiseData (Noise noiseArg)
		{
			noise = (Noise)noiseArg.clone();
		}
		
		/**
		 * Sets data for the Nest object by the Nest list provided.
		 * @param nestListArg a linked list of Nests.
		 */
		public void setSimNestList (LinkedList nestListArg)
		{
			nestList = new LinkedList();
			Nest nest1 = new Nest();
			Nest nestTemp = new Nest();
			
			for(int index = 0; index < nestListArg.size(); index++){
				nest1 = (Nest)nestListArg.get(index);
				nestTemp = (Nest)nest1.clone();
				nestList.add(index, nestTemp);				
			}
			// The stored nests were just replaced by clones, and relocateNestList now replaces
			// them again with relocated clones.
			relocateNestList(nestList);
		}
		
		/**
		 * Sets data for the Target object by the Target list provided.
		 * @param targetListArg a linked list of targets.
		 */
		public void setSimTargetList (LinkedList targetListArg)
		{
			targetList = new LinkedList();
			Target target1 = new Target();
			Target target0 = new Target();
			
			for(int index = 0; index < targetListArg.size(); index++){
				target1 = (Target)targetListArg.get(index);
				target0 = (Target)target1.clone();
				targetList.add(index, target0);				
			}
		}
		
		/**
		 * Sets data for the Tracker object by the Tracker list provided.
		 * @param trackerListArg a linked list of tracker.
		 */
		public void setSimTrackerList (LinkedList trackerListArg)
		{
			trackerList = new LinkedList();
			Trackers tracker1 = new Trackers();
			Trackers tracker0 = new Trackers();
			
			for(int index = 0; index < trackerListArg.size(); index++){
				tracker1 = (Trackers)trackerListArg.get(index);
				tracker0 = (Trackers)tracker1.clone();
				trackerList.add(index, tracker0);				
			}
		}
		
		public void setSimCurrentTarget(int targetNum)
		{
			// The index must be valid for targetList. targetPresent and targetValid are left
			// unchanged.
			target = (Target)targetList.get(targetNum);
		}
		
		public void setSimTargetBlocked(boolean isBlocked, Target blockedTarget)
		{
			// Targets are matched by name; every entry with that name gets the new status.
			for(int index1 = 0; index1 < targetList.size(); index1++){
				Target tempTarget = (Target)targetList.get(index1);
				if(blockedTarget.getTargetName().equals(tempTarget.getTargetName())){
					if(isBlocked){
						tempTarget.setTargetStatus("Blocked");
					}
					else {
						tempTarget.setTargetStatus("");
					}
				}
			}
			
			// Blocking drops the lock only when the blocked target is the locked one.
			if(isBlocked){
				if(!target.getTargetName().equals(""))
				{
					if(blockedTarget.getTargetName().equals(target.getTargetName())){
						targetPresent = false;
						targetValid = false;
						target = new Target();
					}
				}
			}
			
			else {
				// Unblocking looks again at the current direction, so a different target there may
				// be locked instead.
				Target locateTarget = findCurrentTarget(azimuth, zenith);
				if(locateTarget.getTargetName().equals("")){
					targetPresent = false;
					targetValid = false;
					target = new Target();
				}
				else{
					target = locateTarget;
					targetPresent = true;
					setCurrentTargetPosition(workingDistance);
					if(useADM == ADM_ONLY){
						targetValid = true;
					}
				}
			}
		}
		
		/**
		 * Drops the lock if the deleted target is the current one.
		 * @param deletingTarget target being deleted.
		 */
		public void deleteSimTarget(Target deletingTarget)
		{
			// The target stays in targetList; only the lock is dropped.
			if(deletingTarget.getTargetName().equals(target.getTargetName())){
				targetPresent = false;
				targetValid = false;
				target = new Target();
			}
		}
		
		/**
		 * Sets the coordinate system type of the nest positions.
		 * @param coordinateNum 1 for spherical, otherwise cartesian.
		 */
		public void setSimCoordinate(int coordinateNum)
		{
			// Takes effect only the next time nests are relocated, i.e. on setSimNestList.
			coordinate = coordinateNum;
		}
	}
	
	/**
	 * Reads the simulation file line by line. Anything after ';' is a comment. Up to two
	 * double-quoted strings are taken out first, and the rest is split on whitespace. Records are
	 * TRACKER "name" ip x y z rx ry rz ["classmate"], NEST "name" a b c ["classmate"], TARGET
	 * "name" "nest" YES|other, MATERIAL_TEMP value status, NOISE four values, and
	 * COORDINATE_SYSTEM_TYPE 0|1.
	 */
	public void loadData(String fileStr){
		LinkedList trackerListTemp = new LinkedList(); // temporary container for trackerList
		LinkedList nestListTemp = new LinkedList(); // temporary container for nestList
		LinkedList targetListTemp = new LinkedList(); // temporary container for targetList
		
		// A line with too few tokens throws NoSuchElementException, which is caught at the end.
		// The lists below are then never assigned, and no TMR_ nests or defaults are added. A
		// token that is not a number throws NumberFormatException, which is not caught here.
		BufferedReader dataFile = null;
		try{
			dataFile = new BufferedReader(new FileReader(fileStr));
			String recStr; // temporary container for each line from dataFile

			while((recStr = dataFile.readLine())!= null) {
				String quotedStr1 = ""; // temporary quoted string 1 container
				String quotedStr2 = ""; // temporary quoted string 2 container
				
				int commentStrPos; // temporary container for searching comment
				// A ';' inside a quoted name also starts a comment, so names cannot contain it.
				if((commentStrPos = recStr.indexOf(';')) != -1) {
					recStr= recStr.substring(0, commentStrPos);
				}
				if(recStr.trim().equals("")) {
					continue;
				}

				// The quotes are removed from recStr, so a quoted string may stand anywhere on the
				// line. A name cannot contain '"'.
				int quoteStrPos1;  // temporary container for 1st " position
				int quoteStrPos2;  // temporary container for 2nd " position
				// search for the first double quoted string
				if(((quoteStrPos1 = recStr.indexOf('"',0)) != -1) && ((quoteStrPos2 = recStr.indexOf('"',quoteStrPos1 + 1)) != -1)) {
					quotedStr1 = recStr.substring(quoteStrPos1 + 1, quoteStrPos2);
					recStr = recStr.substring(0, quoteStrPos1) + recStr.substring(quoteStrPos2 + 1);
				}
				// search for the second double quoted string
				if(((quoteStrPos1 = recStr.indexOf('"', 0)) != -1) && ((quoteStrPos2 = recStr.indexOf('"', quoteStrPos1 + 1)) != -1)) {
					quotedStr2 = recStr.substring(quoteStrPos1 + 1, quoteStrPos2);
					recStr = recStr.substring(0, quoteStrPos1) + recStr.substring(quoteStrPos2 + 1);
				}
				
				StringTokenizer tokenTemp = new StringTokenizer(recStr," \t\n\r");
				// A line whose first token is not a known keyword is skipped.
				String strToken = tokenTemp.nextToken();
				//tracker info
				if(strToken.equals("TRACKER")){					
					Trackers trackerTemp = new Trackers();
					
					trackerTemp.setName(quotedStr1);
					trackerTemp.setIPAddress(tokenTemp.nextToken());
					// quotedStr2 starts as "" and is never null, so the classmate is always set,
					// to "" when no second quoted string exists.
					if(quotedStr2 != null){
						trackerTemp.setClassmate(quotedStr2);
					}
					
					double[] value = new double[3];
					double[] value1 = new double[3];
					for(int index = 0; index < 3; index++){
						value[index] = (new Double(tokenTemp.nextToken())).doubleValue();
					}
					
					for(int index = 0; index < 3; index++){
						value1[index] = (new Double(tokenTemp.nextToken())).doubleValue();
					}
					
					trackerTemp.setAbsPosition(value,value1);
					trackerListTemp.add(trackerTemp);
				}
				//nest info
				else if(strToken.equals("NEST")){
					Nest nestTemp = new Nest();					
					nestTemp.setNestName(quotedStr1);
					if(quotedStr2 != null){
						nestTemp.setClassmateName(quotedStr2);
					}
					double[] value = new double[3];
					for(int index = 0; index < 3; index++){
						value[index] = (new Double(tokenTemp.nextToken())).doubleValue();
					}
					nestTemp.setAbsPosition(value);
					nestListTemp.add(nestTemp);
				}
				//target info
				else if(strToken.equals("TARGET")){
					Target targetTemp = new Target();					
					targetTemp.setTargetName(quotedStr1);
					targetTemp.setClassmate(quotedStr2);
					
					strToken = tokenTemp.nextToken();
					// Only the exact token YES marks a target as blocked; any other token leaves
					// it unblocked.
					if(strToken.equals("YES")){
						targetTemp.setTargetStatus("Blocked");
					}
					else{
						targetTemp.setTargetStatus("");
					}					
					targetListTemp.add(targetTemp);
				}
				//material temperature
				else if(strToken.equals("MATERIAL_TEMP")){					
					// materialTemp, noise and coordinate are written directly into the fields.
					// They keep their new values even if a later line aborts the load.
					materialTemp.setTemperature((new Double(tokenTemp.nextToken())).doubleValue());
					strToken = tokenTemp.nextToken();
					materialTemp.setStatus((Integer.valueOf(strToken)).intValue());					
				}
				//noise
				else if(strToken.equals("NOISE")){
					double[] value = new double[4];
					
					// Values are read in groups of four and only the last group is kept. A count
					// that is not a multiple of four runs out of tokens and ends the load.
					while(tokenTemp.countTokens() != 0){
						for(int index = 0; index < 4; index++){
							value[index] = (new Double(tokenTemp.nextToken())).doubleValue();
						}
					}
					
					noise.setNoise(value);
				}
				//coordinate system
				else if(strToken.equals("COORDINATE_SYSTEM_TYPE") && tokenTemp.countTokens() != 0){
					coordinate = (Integer.valueOf(tokenTemp.nextToken())).intValue();
					// Values outside 0..1 fall back to 0, the Cartesian type.
					if(coordinate < 0 || coordinate > 1){
						coordinate = 0; // cartesian type
					}
				}
			}
			
			dataFile.close();
			// The new lists replace the fields only after the whole file has been read.
			trackerList = trackerListTemp;
			nestList = nestListTemp;
			targetList = targetListTemp;

			if(trackerList.size() == 0){
				Trackers tracker1 = new Trackers();
				tracker1.setIPAddress("203.0.113.100");
				tracker1.setName("DefaultTracker");
				trackerList.add(tracker1);
				
				Nest nest2 = new Nest();
				nest2.setNestName("TMR_DefaultTracker");
				double[] nestPosition = TMR_LOCATION;
				if(coordinate == 0){
					nestPosition = sphereToCart(nestPosition[0],nestPosition[1],nestPosition[2]);
				}				
				nest2.setAbsPosition(nestPosition);
				nestList.add(nest2);
			}
			
			// Every tracker gets its own TMR_<name> nest. A tracker with a classmate also gets a
			// target of that name sitting in that nest.
			for(int index = 0; index < trackerList.size(); index++){
				Trackers tempTrackers = (Trackers)trackerList.get(index);
				Nest nestTemp1 = new Nest();
				if(!tempTrackers.getClassmate().equals("")){
					nestTemp1.setClassmateName(tempTrackers.getClassmate());
				}
				nestTemp1.setNestName("TMR_" + tempTrackers.getName());
				// With Cartesian input, TMR_LOCATION is converted so the stored form matches the
				// other nests. relocateNestList replaces TMR_ positions with TMR_LOCATION in any
				// case.
				double[] position = TMR_LOCATION;
				if(coordinate == 0){
					position = sphereToCart(position[0],position[1],position[2]);
				}
				nestTemp1.setAbsPosition(position);
				nestList.add(nestTemp1);
				
				Target tempTarget1 = new Target();
				if(!tempTrackers.getClassmate().equals("")){
					tempTarget1.setTargetName(tempTrackers.getClassmate());
					tempTarget1.setClassmate(("TMR_" + tempTrackers.getName()));
					targetList.add(tempTarget1);
				}
			}
		}
		catch(IOException ioe){
			// Reached when the file is missing or unreadable. These entries are added to the lists
			// created in the constructor.
			Trackers tracker1 = new Trackers();
			tracker1.setIPAddress("203.0.113.100");
			tracker1.setName("DefaultTracker");
			trackerList.add(tracker1);
			
			Nest nest2 = new Nest();
			nest2.setNestName("TMR_DefaultTracker");
			double[] nestPosition = TMR_LOCATION;
			nestPosition = sphereToCart(nestPosition[0],nestPosition[1],nestPosition[2]);
			nest2.setAbsPosition(nestPosition);
			nestList.add(nest2);
		}
		catch(NoSuchElementException nsee){}
		finally{
			if(dataFile != null){
				try{
					dataFile.close();
				}
				catch(IOException ioe){}
			}
		}
	}
	
	/**
	 * Holds one registered application name, its class name, and the running instance. A non-null
	 * app marks it as running.
	 */
	private class AppRec {
		String appName;
		String fullyQualifiedName;
		TrackerApp app;
		
		AppRec(String appName, String fullyQualifiedName) {
			this.appName = appName;
			this.fullyQualifiedName = fullyQualifiedName;
			this.app = null;
		}
		
		void set(TrackerApp app) {
			this.app = app;
		}
		
		void clear() {
			this.app = null;
		}
		
		boolean isSet() {
			return(null != app);
		}
	}
	
	private void saveData(){
		try{
			// Writes the same record keywords that loadData reads, but to result.dat rather than
			// temp.dat. The tracker classmate may follow the numbers because loadData extracts
			// quoted strings first.
			PrintWriter save = new PrintWriter(new FileWriter("result.dat"), true);
			save.println(";tracker information");
			for(int index = 0; index < trackerList.size(); index++){
				Trackers tracker1 = (Trackers)trackerList.get(index);
				save.print("TRACKER \"" + tracker1.getName() + "\" " + tracker1.getIPAddress() + " ");
				double[] position = tracker1.getPosition();
				
				for(int index1 = 0; index1 < 3; index1++){
					save.print((new Double(position[index1])).toString() + " ");
				}
				
				position = tracker1.getRotation();
				for(int index1 = 0; index1 < 3; index1++){
					save.print((new Double(position[index1])).toString() + " ");
				}
				
				if(!tracker1.getClassmate().equals("")){
					save.print("\"" + tracker1.getClassmate() + "\"");
				}
				save.println("");
			}
			
			save.println(";nest information");
			if(nestList.size() != 0){
				nestList.removeFirst();
			}
			
			for(int index = 0; index < nestList.size(); index++){
				Nest nest1 = (Nest)nestList.get(index);
				save.print("NEST \"" + nest1.getNestName() + "\" ");
				double[] position = nest1.getPosition();
								
				for(int index1 = 0; index1 < 3; index1++){
					save.print((new Double(position[index1])).toString() + " ");
				}
				
				if(nest1.getClassmateName() != ""){
					save.print("\"" + nest1.getClassmateName() + "\"");
				}
				
				save.println("");
			}
			
			save.println(";target information");
			for(int index = 0; index < targetList.size(); index++){
				Target target1 = (Target)targetList.get(index);
				if(target1.getClassmate().equals("TMR")){
					targetList.remove(index);
				}
			}
			
			for(int index = 0; index < targetList.size(); index++){
				Target target1 = (Target)targetList.get(index);
				save.print("TARGET \"" + target1.getTargetName() + "\" \"" + target1.getClassmate() + "\" ");
				if (target1.getTargetStatus().equals("")){
					save.print("NO");
				}
				else{
					save.print("YES");
				}
				save.println("");
			}															
			
			save.println(";material temperature");
			save.print("MATERIAL_TEMP " + materialTemp.getTemperature() + " " + materialTemp.getStatus());
			save.println("");
			
			save.println(";noise");
			save.print("NOISE ");
			double[] position = noise.getNoise();
			for(int index1 = 0; index1 < 4; index1++){
				save.print((new Double(position[index1])).toString() + " ");
			}
			save.println("");
			
			save.println(";coordinate system");
			save.print("COORDINATE_SYSTEM_TYPE " + coordinate);
			save.println("");
			
			save.close();
		}
		catch(IOException ioe){}
	}
	
	/**
	 * Fills the simulated tracker database with default values.
	 */
	private void initDatabase()
	{
		
		// Only keys put here can be read or written through the one-time data methods. Most values
		// are Double, and a few state entries are Long.
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.T0",new Double(0.23546875));
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a20",new Double(-5.123150E-002));
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a11",new Double(0.0208004));
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.k",new Double(2.0));
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a30",new Double(3.581190E-003));
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a21",new Double(-5.917510E-003));
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a00",new Double(-5.298130E-002));
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a01",new Double(2.260440E-002));
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a31",new Double(4.051720E-003));
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a10",new Double(0.672379));
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a02",new Double(-2.699950E-002));
		database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a12",new Double(2.450800E-003));
		database.put("Weather.Device.Air Pressure.Reading",new Double(500.0));
		database.put("Weather.Device.Air Pressure.Compensation.Offset",new Double(100.0));
		database.put("Weather.Device.Humidity.Compensation.Data Sheet.Offset",new Double(0.865));
		database.put("Weather.Device.Humidity.Compensation.Data Sheet.Scale",new Double(32.352));
		database.put("System.Stored Location.1 1/2 TMR.Azimuth",new Double(1.5));
		database.put("System.Stored Location.1 1/2 TMR.Zenith",new Double(1.5));
		database.put("System.Stored Location.1 1/2 TMR.Distance",new Double(1.5));
		database.put("System.Stored Location.1 1/2 TMR.Azimuth Backsight",new Double(181.5));
		database.put("System.Stored Location.1 1/2 TMR.Zenith Backsight",new Double(-1.5));
		database.put("System.Stored Location.1 1/2 TMR.Distance Backsight",new Double(1.5));	
		database.put("System.Stored Location.1/2 TMR.Azimuth",new Double(0.5));
		database.put("System.Stored Location.1/2 TMR.Zenith",new Double(0.5));
		database.put("System.Stored Location.1/2 TMR.Distance",new Double(0.5));
		database.put("System.Stored Location.1/2 TMR.Azimuth Backsight",new Double(180.5));
		database.put("System.Stored Location.1/2 TMR.Zenith Backsight",new Double(-0.5));
		database.put("System.Stored Location.1/2 TMR.Distance Backsight",new Double(0.5));
		database.put("System.Stored Location.7/8 TMR.Azimuth",new Double(0.875));
		database.put("System.Stored Location.7/8 TMR.Zenith",new Double(0.875));
		database.put("System.Stored Location.7/8 TMR.Distance",new Double(0.875));
		database.put("System.Stored Location.7/8 TMR.Azimuth Backsight",new Double(180.875));
		database.put("System.Stored Location.7/8 TMR.Zenith Backsight",new Double(-0.875));
		database.put("System.Stored Location.7/8 TMR.Distance Backsight",new Double(0.875));
		database.put("System.Stored Location.Cube.Azimuth",new Double(1.0));
		database.put("System.Stored Location.Cube.Zenith",new Double(1.0));
		database.put("System.Stored Location.Cube.Distance",new Double(1.0));
		database.put("System.Stored Location.Cube.Azimuth Backsight",new Double(4.14));
		database.put("System.Stored Location.Cube.Zenith Backsight",new Double(-1.0));
		database.put("System.Stored Location.Cube.Distance Backsight",new Double(1.0));
		database.put("System.Stored Location.Mirror.Azimuth",new Double(2.0));
		database.put("System.Stored Location.Mirror.Zenith",new Double(2.0));
		database.put("System.Stored Location.Mirror.Distance",new Double(2.0));
		database.put("System.Stored Location.Mirror.Azimuth Backsight",new Double(5.14));
		database.put("System.Stored Location.Mirror.Zenith Backsight",new Double(-2.0));
		database.put("System.Stored Location.Mirror.Distance Backsight",new Double(2.0));
		database.put("Position Device.PSD.Raw.A",new Double(0.25));
		database.put("Position Device.PSD.Raw.B",new Double(0.25));
		database.put("Position Device.PSD.Raw.C",new Double(0.25));
		database.put("Position Device.PSD.Raw.D",new Double(0.25));
		database.put("Position Device.PSD.Scale",new Double(0.25));
		database.put("Position Device.Azimuth Encoder.Raw",new Double(0.8));
		database.put("Position Device.Zenith Encoder.Raw",new Double(0.8));
		database.put("Position Device.Azimuth Encoder.Compensation.Map1",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map2",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map3",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map4",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map5",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map6",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map7",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map8",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map9",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map10",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map11",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map12",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map13",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map14",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map15",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map16",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map17",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map18",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map19",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map20",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map21",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map22",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map23",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map24",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map25",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map26",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map27",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map28",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map29",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map30",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map31",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map32",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map33",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map34",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map35",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map36",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map37",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map38",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map39",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map40",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map41",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map42",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map43",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map44",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map45",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map46",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map47",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map48",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map49",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map50",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map51",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map52",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map53",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map54",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map55",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map56",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map57",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map58",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map59",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map60",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map61",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map62",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map63",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map64",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map65",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map66",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map67",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map68",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map69",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map70",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map71",new Double(0.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Map72",new Double(0.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map1",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map2",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map3",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map4",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map5",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map6",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map7",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map8",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map9",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map10",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map11",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map12",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map13",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map14",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map15",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map16",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map17",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map18",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map19",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map20",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map21",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map22",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map23",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map24",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map25",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map26",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map27",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map28",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map29",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map30",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map31",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map32",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map33",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map34",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map35",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map36",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map37",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map38",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map39",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map40",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map41",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map42",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map43",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map44",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map45",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map46",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map47",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map48",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map49",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map50",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map51",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map52",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map53",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map54",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map55",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map56",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map57",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map58",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map59",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map60",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map61",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map62",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map63",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map64",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map65",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map66",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map67",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map68",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map69",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map70",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map71",new Double(90.0));
		database.put("Position Device.Zenith Encoder.Compensation.Map72",new Double(90.0));
		database.put("Standard.Encoder.Raw",new Double(0.0));
		database.put("Weather.Device.Temperature.Ext1.Raw",new Double(25.0));
		database.put("Weather.Device.Temperature.Ext2.Raw",new Double(25.0));
		database.put("Weather.Device.Temperature.Ext3.Raw",new Double(25.0));
		database.put("Weather.Device.Temperature.Ext4.Raw",new Double(25.0));
		database.put("Weather.Device.Temperature.Ext5.Raw",new Double(25.0));
		database.put("Weather.Device.Temperature.Ext6.Raw",new Double(25.0));
		database.put("Weather.Device.Temperature.Ext7.Raw",new Double(25.0));
		database.put("Weather.Device.Temperature.Ext8.Raw",new Double(25.0));
		database.put("Weather.Device.Temperature.Ext1.Compensation.A",new Double(0.1));
		database.put("Weather.Device.Temperature.Ext1.Compensation.B",new Double(0.1));
		database.put("Weather.Device.Temperature.Ext1.Compensation.C",new Double(0.1));
		database.put("Weather.Device.Temperature.Ext2.Compensation.A",new Double(0.2));
		database.put("Weather.Device.Temperature.Ext2.Compensation.B",new Double(0.2));
		database.put("Weather.Device.Temperature.Ext2.Compensation.C",new Double(0.2));
		database.put("Weather.Device.Temperature.Ext3.Compensation.A",new Double(0.3));
		database.put("Weather.Device.Temperature.Ext3.Compensation.B",new Double(0.3));
		database.put("Weather.Device.Temperature.Ext3.Compensation.C",new Double(0.3));
		database.put("Weather.Device.Temperature.Ext4.Compensation.A",new Double(0.4));
		database.put("Weather.Device.Temperature.Ext4.Compensation.B",new Double(0.4));
		database.put("Weather.Device.Temperature.Ext4.Compensation.C",new Double(0.4));
		database.put("Weather.Device.Temperature.Ext5.Compensation.A",new Double(0.5));
		database.put("Weather.Device.Temperature.Ext5.Compensation.B",new Double(0.5));
		database.put("Weather.Device.Temperature.Ext5.Compensation.C",new Double(0.5));
		database.put("Weather.Device.Temperature.Ext6.Compensation.A",new Double(0.6));
		database.put("Weather.Device.Temperature.Ext6.Compensation.B",new Double(0.6));
		database.put("Weather.Device.Temperature.Ext6.Compensation.C",new Double(0.6));
		database.put("Weather.Device.Temperature.Ext7.Compensation.A",new Double(0.7));
		database.put("Weather.Device.Temperature.Ext7.Compensation.B",new Double(0.7));
		database.put("Weather.Device.Temperature.Ext7.Compensation.C",new Double(0.7));
		database.put("Weather.Device.Temperature.Ext8.Compensation.A",new Double(0.8));
		database.put("Weather.Device.Temperature.Ext8.Compensation.B",new Double(0.8));
		database.put("Weather.Device.Temperature.Ext8.Compensation.C",new Double(0.8));
		database.put("Weather.Device.Temperature.Installed.Raw.Value",new Double(25.0));
		database.put("Weather.Device.Temperature.Installed.Raw.Status",new Long(0));
		database.put("Weather.Device.Temperature.Installed.Compensation.A",new Double(0.1));
		database.put("Weather.Device.Temperature.Installed.Compensation.B",new Double(0.1));
		database.put("Weather.Device.Temperature.Installed.Compensation.C",new Double(0.1));
		database.put("System.Device.Temperature.Int1.Raw",new Double(25.0));
		database.put("System.Device.Temperature.Int2.Raw",new Double(25.0));
		database.put("System.Device.Temperature.Int3.Raw",new Double(25.0));
		database.put("System.Device.Temperature.Int4.Raw",new Double(25.0));
		database.put("System.Device.Temperature.Int5.Raw",new Double(25.0));
		database.put("System.Device.Temperature.Int6.Raw",new Double(25.0));
		database.put("System.Device.Temperature.Int7.Raw",new Double(25.0));
		database.put("System.Device.Temperature.Isolator.Raw",new Double(25.0));
		database.put("FanCtrl.1.Temperature.Raw",new Double(25.0));
		database.put("FanCtrl.2.Temperature.Raw",new Double(25.0));
		database.put("FanCtrl.3.Temperature.Raw",new Double(25.0));
		database.put("FanCtrl.4.Temperature.Raw",new Double(25.0));
		database.put("System.Device.Temperature.Int1.Compensation.A",new Double(0.1));
		database.put("System.Device.Temperature.Int1.Compensation.B",new Double(0.1));
		database.put("System.Device.Temperature.Int1.Compensation.C",new Double(0.1));
		database.put("System.Device.Temperature.Int2.Compensation.A",new Double(0.2));
		database.put("System.Device.Temperature.Int2.Compensation.B",new Double(0.2));
		database.put("System.Device.Temperature.Int2.Compensation.C",new Double(0.2));
		database.put("System.Device.Temperature.Int3.Compensation.A",new Double(0.3));
		database.put("System.Device.Temperature.Int3.Compensation.B",new Double(0.3));
		database.put("System.Device.Temperature.Int3.Compensation.C",new Double(0.3));
		database.put("System.Device.Temperature.Int4.Compensation.A",new Double(0.4));
		database.put("System.Device.Temperature.Int4.Compensation.B",new Double(0.4));
		database.put("System.Device.Temperature.Int4.Compensation.C",new Double(0.4));
		database.put("System.Device.Temperature.Int5.Compensation.A",new Double(0.5));
		database.put("System.Device.Temperature.Int5.Compensation.B",new Double(0.5));
		database.put("System.Device.Temperature.Int5.Compensation.C",new Double(0.5));
		database.put("System.Device.Temperature.Int6.Compensation.A",new Double(0.6));
		database.put("System.Device.Temperature.Int6.Compensation.B",new Double(0.6));
		database.put("System.Device.Temperature.Int6.Compensation.C",new Double(0.6));
		database.put("System.Device.Temperature.Int7.Compensation.A",new Double(0.7));
		database.put("System.Device.Temperature.Int7.Compensation.B",new Double(0.7));
		database.put("System.Device.Temperature.Int7.Compensation.C",new Double(0.7));
		database.put("System.Device.Temperature.Isolator.Compensation.A",new Double(0.8));
		database.put("System.Device.Temperature.Isolator.Compensation.B",new Double(0.8));
		database.put("System.Device.Temperature.Isolator.Compensation.C",new Double(0.8));
		database.put("FanCtrl.1.Temperature.Compensation.A",new Double(0.9));
		database.put("FanCtrl.1.Temperature.Compensation.B",new Double(0.9));
		database.put("FanCtrl.1.Temperature.Compensation.C",new Double(0.9));
		database.put("FanCtrl.2.Temperature.Compensation.A",new Double(10.0));
		database.put("FanCtrl.2.Temperature.Compensation.B",new Double(10.0));
		database.put("FanCtrl.2.Temperature.Compensation.C",new Double(10.0));
		database.put("FanCtrl.3.Temperature.Compensation.A",new Double(11.0));
		database.put("FanCtrl.3.Temperature.Compensation.B",new Double(11.0));
		database.put("FanCtrl.3.Temperature.Compensation.C",new Double(11.0));
		database.put("FanCtrl.4.Temperature.Compensation.A",new Double(12.0));
		database.put("FanCtrl.4.Temperature.Compensation.B",new Double(12.0));
		database.put("FanCtrl.4.Temperature.Compensation.C",new Double(12.0));
		database.put("FanCtrl.1.Command Output",new Double(0.1));
		// This key was already put above; HashMap.put replaces the value, so reads return 25.1.
		// The same holds for the other FanCtrl Temperature.Raw keys below.
		database.put("FanCtrl.1.Temperature.Raw",new Double(25.1));
		database.put("FanCtrl.1.Set Point",new Double(1.0));
		database.put("FanCtrl.1.P",new Double(1.0));
		database.put("FanCtrl.1.I",new Double(1.0));
		database.put("FanCtrl.1.D",new Double(1.0));
		database.put("FanCtrl.2.Command Output",new Double(0.2));
		database.put("FanCtrl.2.Temperature.Raw",new Double(25.2));
		database.put("FanCtrl.2.Set Point",new Double(2.0));
		database.put("FanCtrl.2.P",new Double(2.0));
		database.put("FanCtrl.2.I",new Double(2.0));
		database.put("FanCtrl.2.D",new Double(2.0));
		database.put("FanCtrl.3.Command Output",new Double(0.3));
		database.put("FanCtrl.3.Temperature.Raw",new Double(25.3));
		database.put("FanCtrl.3.Set Point",new Double(3.0));
		database.put("FanCtrl.3.P",new Double(3.0));
		database.put("FanCtrl.3.I",new Double(3.0));
		database.put("FanCtrl.3.D",new Double(3.0));
		database.put("FanCtrl.4.Command Output",new Double(0.4));
		database.put("FanCtrl.4.Temperature.Raw",new Double(25.4));
		database.put("FanCtrl.4.Set Point",new Double(4.0));
		database.put("FanCtrl.4.P",new Double(4.0));
		database.put("FanCtrl.4.I",new Double(4.0));
		database.put("FanCtrl.4.D",new Double(4.0));
		database.put("FanCtrl.Isolator.Command Output",new Double(0.5));
		database.put("FanCtrl.Isolator.Temperature.Raw",new Double(25.5));
		database.put("FanCtrl.Isolator.Set Point",new Double(5.0));
		database.put("FanCtrl.Isolator.P",new Double(5.0));
		database.put("FanCtrl.Isolator.I",new Double(5.0));
		database.put("FanCtrl.Isolator.D",new Double(5.0));
		database.put("Servo.Data.Azimuth.Command Torque",new Double(0.1));
		database.put("Servo.Data.Azimuth.Command Pos",new Double(0.1));
		database.put("Position Device.Azimuth Encoder.Reading",new Double(0.1));
		database.put("Servo.Tuning.Azimuth.P",new Double(0.1));
		database.put("Servo.Tuning.Azimuth.I",new Double(0.1));
		database.put("Servo.Tuning.Azimuth.D",new Double(0.1));
		database.put("Servo.Tuning.Azimuth.VFF",new Double(0.1));
		database.put("Servo.Data.Zenith.Command Torque",new Double(0.2));
		database.put("Servo.Data.Zenith.Command Pos",new Double(0.2));
		database.put("Position Device.Zenith Encoder.Reading",new Double(0.2));
		database.put("Servo.Tuning.Zenith.P",new Double(0.2));
		database.put("Servo.Tuning.Zenith.I",new Double(0.2));
		database.put("Servo.Tuning.Zenith.D",new Double(0.2));
		database.put("Servo.Tuning.Zenith.VFF",new Double(0.2));
		database.put("Target.Uncorrected.Azimuth",new Double(0.0));
		database.put("Target.Uncorrected.Zenith",new Double(90.0));
		database.put("Position Device.Azimuth Encoder.Compensation.Index Offset",new Double(0.9));
		database.put("Position Device.Zenith Encoder.Compensation.Index Offset",new Double(0.9));
		database.put("Level.Compensation.Data Sheet.Pos Scale",new Double(0.5));
		database.put("Level.Compensation.Data Sheet.Actual Temp",new Double(25.0));
		database.put("Level.Compensation.Data Sheet.Scale Temp",new Double(25.5));
		database.put("Level.Compensation.Data Sheet.Temp Scale",new Double(0.5));
		database.put("Level.Compensation.Data Sheet.Temp Raw",new Double(0.5));
		database.put("Level.Compensation.Data Sheet.1st Order Scale",new Double(0.5));
		database.put("Level.Compensation.Temperature.Scale",new Double(0.5));
		database.put("Level.Compensation.Temperature.Offset",new Double(0.5));
		database.put("Level.Compensation.Scale",new Double(0.5));
		database.put("Level.Compensation.Scale Temperature",new Double(25.5));
		database.put("Level.Compensation.Horizontal Yaw",new Double(0.5));
		database.put("Level.Compensation.Vertical Yaw",new Double(0.5));
		database.put("Coarse Level.Raw.RX",new Double(0.2));
		database.put("Coarse Level.Raw.RY",new Double(0.2));
		database.put("Coarse Level.Compensation.Scale",new Double(0.5));
		database.put("Coarse Level.Compensation.OffsetRX",new Double(0.6));
		database.put("Coarse Level.Compensation.OffsetRY",new Double(0.6));
		database.put("motor_state.int_output",new Long(1));
		database.put("control_mode.int_output",new Long(0));
		database.put("adm_state.int_output",new Long(1));
		database.put("shutter_state.int_output",new Long(1));
		database.put("laser.int_output",new Long(2));
	}
	
	public void startFactoryBkndMeasure(MeasureCfg cfg, DataTag[] tagArray) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Method_Not_Supported"));
	}
	
	public MeasureData[] readFactoryBkndMeasureData(int numRecords) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Method_Not_Supported"));
	}
	
	public void stopFactoryBkndMeasure() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Method_Not_Supported"));
	}
	
	public void startFactoryBkndMeasurePoint(MeasureCfg cfg) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Method_Not_Supported"));
	}
	
	public MeasurePointData[] readFactoryBkndMeasurePointData(int numRecords) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Method_Not_Supported"));
	}
	
	public void stopFactoryBkndMeasurePoint() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Method_Not_Supported"));
	}
	
	/**
	 * Interface for TrackerInterface implementers enabling interrupt
	 * of readFile.
	 */
	public void readFileAbort() {
	}

	/**
	 * Interface for TrackerInterface implementers enabling interrupt
	 * of writeFile.
	 */
	public void writeFileAbort() {
	}

	/**
	 * This call determines whether a tracker's absolute distance meter (ADM)
	 * can be turned off or on.
	 *
	 * @return True.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean admScanCapable() throws TrackerException 
	{
		return true;
	}

	/**
	 * Method returns an array of the supported target types.
	 *
	 * @return Target array.
	 * @exception TrackerException Thrown in all cases of failure.
	 */	
	public TargetType[] availableTargetType() throws TrackerException 
	{
		TargetType[] targetType = new TargetType[7];
		// Diameters are in meters: 0.0381 m is 1.5 in (1.5 × 0.0254), 0.0127 m is 0.5 in, and
		// 0.022225 m is 7/8 in.
		targetType[0] = new SMRTargetType(0.0381);
		targetType[1] = new MirrorTargetType();
		targetType[2] = new SMRTargetType(0.0127);
		targetType[3] = new SMRTargetType(0.022225);
		targetType[4] = new SMRTargetType(0.0);
		targetType[5] = new WindowedSMRTargetType(0.0381);
		targetType[6] = new WindowedSMRTargetType(0.022225);
		
		return targetType;
	}
	
	/**
	 * Method will retrieve the Tracker's weather information.
	 *
	 * @return WeatherInformation object.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public WeatherInformation getWeatherInfo() throws TrackerException
	{
		return new WeatherInformation(20.0, 760.0, 0.5);
	}

	/**
	 * Method will retrieve the Tracker's serial number, which is
	 * "Simulator".
	 *
	 * @return String The Tracker Serial Number
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public String getSerialNumber () throws TrackerException
	{
		return new String("Simulator");
	}

	/**
	 * Method will retrieve the Tracker's IP address, which is
	 * "Simulator".
	 *
	 * @return String The Tracker's IP address
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public String getIPAddress () throws TrackerException
	{
		return new String("Simulator");
	}

	/**
	 * The simulated Tracker is always ready to initialize.
	 *
	 * @return True.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean readyToInitialize(boolean force) throws TrackerException
	{		
		return true;
	}

	/**
	 * Does nothing in the simulator.
	 *
	 * @param ip_addr Tracker's Internet Protocol (IP) address.
	 * @param name Name of user connecting to Tracker.
	 * @param password User's password.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public void factoryConnect(String ip_addr, String name, String password) throws TrackerException
	{
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param factoryPassword The factory password.
	 * @exception TrackerException Always thrown.	
	 */
	public void factoryDisconnect(String factoryPassword) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Stops the Tracker based application associated with the specified appName.
	 *
	 * @param appName The name of the application.
     * @param saveData if true, the Tracker must be connected.
	 * @return TrackerApp that was stopped, or null if it was not running.
	 * @exception TrackerException Thrown in all cases of failure.
	 *
	 */
	public TrackerApp stopApplication(String appName, boolean saveData) throws TrackerException
	{
		// With saveData false the connection check is skipped, but findAppInfo still needs appInfo
		// to exist.
		if(!isConnected && saveData){
			throw new NotConnectedException ();
		}
		else{
			AppRec appMatch =  findAppInfo(appName);
		
			// Stopping an application that is not running is not an error; the caller gets null.
			if(!appMatch.isSet()){
				return null;
			}
		
			TrackerApp ti = appMatch.app;
			localStopApplication(appMatch);
						
			return ti;
		}		
	}
	
	/**
	 * Returns the exit code of the specified application, which is
	 * always 4 in the simulator.
	 *
	 * @param appName The name of the application.
	 * @return int.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public int applicationExitCode(String appName) throws TrackerException
	{
		return 4;
	}
	
	/**
	 * Does nothing in the simulator.
	 *
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public void releaseLock() throws TrackerException
	{
	}
	
	
	/**
	 * Not supported by the simulator.
	 *
	 * @param	azimuth	Horizontal angle in radians.
	 * @param	zenith	Vertical angle in radians.
	 * @param   baseDistance Distance in meters.
	 * @exception TrackerException Always thrown.
	 */
	public void startSlew(double azimuth, double zenith, double baseDistance) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Method_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param	azimuth	Horizontal angle in radians.
	 * @param	zenith	Vertical angle in radians.
	 * @exception TrackerException Always thrown.
	 */
	public void startSlew(double azimuth, double zenith) throws TrackerException
	{	
		throw new UnsupportedFeatureException (Tracker.res.getString("Method_Not_Supported"));
	}
	
	/**
	 * Not supported by the simulator.
     *  
	 * @exception TrackerException Always thrown.
	 */
	public void stopSlew() throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Method_Not_Supported"));
	}
	
	/**
	 * The simulator does not support the result reporting mechanism.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean isResultReportingCapable() throws TrackerException
	{
		return false;
	}
	
	/**
	 * Tells caller whether Tracker is adaptive filter capable.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean isAdaptiveFilterCapable() throws TrackerException
	{
		return false;
	}
	
	/**
	 * Not supported by the simulator.
	 *
	 * @param appName Application name to return results.
	 * @exception TrackerException Always thrown.
	 */
	public ApplicationResults applicationResults(String appName) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Tells caller whether Tracker supports the 1.5 inch windowed SMR target.
	 *
	 * @return true.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException
	{
		return true;
	}
	
	/**
	 * Tells caller whether Tracker supports the 7/8 inch windowed SMR target.
	 *
	 * @return true.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException
	{
		return true;
	}
	
	/**
	 * Not supported by the simulator.
	 *
	 * @param cal Point pair data.
	 * @exception TrackerException Always thrown.
	 */
	public MPEResultsData checkADMAgainstIFM( SimplePointPairData cal ) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}


	/**
	 * Not supported by the simulator.
	 *
	 * @param cal Point pair data.
	 * @exception TrackerException Always thrown.
	 */
	public MPEResultsData checkAngularAccuracyError( SimplePointPairData cal ) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isSelfCompensationNoUICapable() throws TrackerException 
	{
		return false;
	}
	

	/**
	 * Not supported by the simulator.
     *
     * @exception TrackerException Always thrown.
	 */
	public void changeAirTemperatureToHardware() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Not supported by the simulator.
     *
     * @exception TrackerException Always thrown.
	 */
	public void changeAirPressureToHardware() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Not supported by the simulator.
     *
     * @exception TrackerException Always thrown.
	 */
	public void changeHumidityToHardware() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Not supported by the simulator.
     *
     * @param airTemp Air temperature.
     * @exception TrackerException Always thrown.
	 */
	public void changeAirTemperatureToManual( double airTemp ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Not supported by the simulator.
	 *
     * @param airPressure Air pressure.
	 * @exception TrackerException Always thrown.
	 */
	public void changeAirPressureToManual( double airPressure ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Not supported by the simulator.
	 *
     * @param humidity Relative humidity.
	 * @exception TrackerException Always thrown.
	 */
	public void changeHumidityToManual( double humidity ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Not supported by the simulator.
     *
     * @param ledMask LED mask.
     * @param pattern LED pattern.
     * @exception TrackerException Always thrown.
	 */
	public void changeLedState(int ledMask, int pattern) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public VideoData[] readVideoData() throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void startVideo(VideoCfg cfg) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void stopVideo() throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Not supported by the simulator.
	 * 
	 * @param gestureState Gesture recognition state.
	 * @exception TrackerException Always thrown.
	 */
	public void changeGestureState( boolean gestureState ) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}
	
	/**
	 * Determines whether a Tracker's gesture recognition is turned ON.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean gestureRecognitionOn() throws TrackerException
	{
		return false;
	}
	
	/**
	 * Returns whether a Tracker can communicate via wi-fi.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean wirelessCapable() throws TrackerException
	{
		return false;
	}
	
	/**
	 * Returns whether a Tracker can send video data back to the client.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean videoCapable() throws TrackerException
	{
		return false;
	}
	
	/**
	 * Returns whether a Tracker recognizes client gestures.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean gesturesCapable() throws TrackerException
	{
		return false;
	}
	
	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void searchUsingCamera() throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Returns whether the tracker is capable of a NON-UI compensation.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean isQuickCompensationNoUICapable() throws TrackerException 
	{
		return false;
	}

	/**
	 * Returns whether the tracker is capable of Automated Angular Compensation without UI.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean isAACNoUICapable() throws TrackerException 
	{
		return false;
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public int smartWarmupWaitState() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param backSight  Backsight home position.
	 * @param homing_prepseudo Pre-pseudo setting.
	 * @exception TrackerException Always thrown.
	 */
	public boolean home (boolean backSight,boolean homing_prepseudo) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param appName Application name.
	 * @exception TrackerException Always thrown.
	 */
	public int applicationPercentComplete(String appName) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void resetCameras() throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param azimuth Horizontal angle to center of overall search.
	 * @param zenith Vertical angle to center of overall search.
	 * @param distance Anticipated distance to the target
	 * @param tanWindowAz Horizontal search window.
	 * @param tanWindowZe Vertical search window.
	 * @param targetFlag Target flag.
	 * @exception TrackerException Always thrown.
	 */
	public void comboSearch(double azimuth, double zenith, double distance, double tanWindowAz, double tanWindowZe, boolean targetFlag) 
	throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param azimuth Horizontal angle to center of overall search.
	 * @param zenith Vertical angle to center of overall search.
	 * @param distance Anticipated distance to the target
	 * @exception TrackerException Always thrown.
	 */
	public void comboSearchInternal(double azimuth, double zenith, double distance) 
	throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public boolean didAACPassSinceInitialization() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public boolean isNoUICompCalCapable() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param batteryID Battery id.
	 * @exception TrackerException Always thrown.
	 */
	public int batteryChargeRemaining( int batteryID ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Does nothing in the simulator.
	 *
	 * @exception TrackerException Thrown in all cases of failure.	
	 */
	public void factoryDisconnect() throws TrackerException
	{
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param batteryID Battery id.
	 * @exception TrackerException Always thrown.
	 */
	public int batteryState( int batteryID ) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Returns whether the Tracker is 6-DOF capable.
	 * 
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean sixDofCapable() throws TrackerException
	{
		return false;
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public boolean powerButtonState() throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param powerButtonState Power button state.
	 * @exception TrackerException Always thrown.
	 */
	public void changePowerButtonState( boolean powerButtonState ) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void reboot() throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Returns whether the Tracker is capable of the FollowMe option.
     *
	 * @return false.
	 */
	public boolean isFollowMeCapable() throws TrackerException 
	{
		return false;
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param followMeState FollowMe state.
	 * @exception TrackerException Always thrown.
	 */
	public void changeFollowMeState( boolean followMeState ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Returns whether the FollowMe option is on.
	 * 
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean isFollowMeOn() throws TrackerException 
	{
		return false;
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public double getFollowMeSearchRadius() throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param radiusValue The new follow me radius value.
	 * @exception TrackerException Always thrown.
	 */
	public void changeFollowMeSearchRadius( double radiusValue ) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public Probe[] availableProbes() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param loadProbe The probe.
	 * @exception TrackerException Always thrown.
	 */
	public void addProbe( Probe loadProbe ) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void removeProbe(Probe loadProbe) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void modifyProbe(Probe modProbe) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param sel_Probe The probe.
	 * @param on Probe state.
	 * @exception TrackerException Always thrown.
	 */
	public void changeProbe( Probe sel_Probe, boolean on ) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public Probe probe() throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public String probeAdapter() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Method determines whether a probe adapter is being used.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean probeAdapterConnected()  throws TrackerException 
	{
		return false;
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public ProbeCompensationData calcProbeCompensationParameters( double[] az,double[] ze,double[] dist,double[] target_AZ,double[] target_ZE,double[] target_DIST ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public ProbeCalibrationData calibrateProbeTip( double[] az, double[] za, double[] dis, double[] target_AZ, double[] target_ZA, double[] target_DIST ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public ProbeCalibrationData calibrateISOProbeTip( double[] az, double[] za, double[] dist ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void updateProbeCompensationParameters( Probe updateProbe, ProbeCompensationData params ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void updateProbeCompensationParameters( Probe updateProbe, double u1, double u2, double u3 ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void updateProbeCompensationParameters( Probe updateProbe, double u1, double u2, double u3, double u4 ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Returns whether the six dof feature is enabled.
	 * 
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean sixDofEnabled() throws TrackerException
	{
		return false;
	}

	/**
	 * Not supported by the simulator.
	 * 
	 * @param keyChkState Whether the feature should be enabled.
	 * @exception TrackerException Always thrown.
	 */
	public void changeSixDofEnableState( boolean keyChkState ) throws TrackerException
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public int probeBatteryChargeRemaining( ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void removeAllProbes() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void removeAllFactoryProbes() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public double getDelayFromPassiveToActiveFollowMe( ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @param delayTime Delay in seconds.
	 * @exception TrackerException Always thrown.
	 */
	public void setDelayFromPassiveToActiveFollowMe( double delayTime ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public int probeBatteryState() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/** Determines whether probe battery state change events are supported.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean probeBatteryStateChangeEventSupported() throws TrackerException 
	{
		return false;
	}

	/*
	 * This call determines whether the wireless state for the system can be toggled. 
	 *
	 * @return false. 
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean wirelessStateChangeSupported() throws TrackerException 
	{
		return false;
	}

	/** Not supported by the simulator.
	 *
	 * @param on Turn wireless communication on or off.
	 * @exception TrackerException Always thrown.
	 */
	public void changeWirelessState( boolean on ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/** Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public boolean wirelessOn() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/*
	 * This call determines whether the probe used by this tracker is CATEYE capable. 
	 *
	 * @return false. 
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean isCatEyeTargetCapable() throws TrackerException 
	{
		return false;
	}

	/* Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public boolean laserOn() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/* Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void changeLaserState( boolean laser ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/*
	 * This call determines the type of connection the API has with
    * the tracker.
	 *
	 * @return 0 when not connected, 1 when connected.
	 */
	public int connectionType() 
	{
		int type = 0;
		if(isConnected){
			type = 1;
		}
		return type;
	}

	/*
	 * Simulates an automated compensation by waiting 30 seconds.
	 * The Tracker must be initialized and its motors on.
	 */
	public int runAutomatedComp() throws TrackerException 
	{
		if(!isInitialized || !isMotorOn){
			throw new MotorStateException (Tracker.res.getString("Tracker_Is_Not_Initialized"));
		}
		else{
			// The compensation is modelled only as a 30 s wait; an abort ends it early and 1 is
			// still returned.
			executionDelay(30000);
			return 1;
		}
	}

	/*
	 * Method determines whether home is required; always false.
	 */
	public boolean homeRequired() throws TrackerException 
	{
		return false;
	}

	/*
	 * Method determines whether automated comp is required; always false.
	 */
	public boolean autoCompRequired() throws TrackerException 
	{
		return false;
	}

	/*
	 * Method determines whether auto reconnect is capable; always false.
	 */
	public boolean autoReconnectCapable() throws TrackerException 
	{
		return false;
	}

	/*
	 * Method determines whether hardware can issue a battery notification when there is any change in the battery state or charge.
	 */
	public boolean trackerBatteryEventCapable() throws TrackerException 
	{
		return false;
	}

	/*
	 * Method determines whether the Tracker is automated comp capable.
	 */
	public boolean autoCompCapable() throws TrackerException 
	{
		return false;
	}

	/*
	 * Returns whether the Tracker supports the second six dof probe; always false.
	 */
	public boolean sixProbe2Capable() 
	{
		return false;
	}

	/*
	 * Not supported by the simulator.
	 */
	public int probeModelType() throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/*
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void removeCompFromProbeCompHistory(Probe probe, double recImp ) throws TrackerException {
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/*
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public void useCompFromProbeCompHistory(Probe probe, double time ) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/*
	 * Not supported by the simulator.
	 *
	 * @exception TrackerException Always thrown.
	 */
	public ProbeCompHistoryData[] probeCompHistory(Probe probe) throws TrackerException 
	{
		throw new UnsupportedFeatureException (Tracker.res.getString("Feature_Not_Supported"));
	}

	/** Returns whether the probe compensation history can be retrieved.
	 *
	 * @return false.
	 * @exception TrackerException Thrown in all cases of failure.
	 */
	public boolean probeCompHistoryCapable() throws TrackerException 
	{
		return false;
	}

	/**
	* Sets the port to be used for external devices opened by the Tracker library.
	*
	 * @param portUtility abstracted port access for DB9 com port.
	*/
	public void setPort(PortUtility portUtility) {
		this.portUtility = portUtility;
	}
	
	/**
	 * Tells caller what tracker protocol is being used.
	 * 
	 * @return 0
	 */
	public int protocolType() {
		return ProtocolType.PROTOCOL_FTP;
	}
}
