package smx.tracker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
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
 * Simulated tracker that loads trackers, nests and targets from a data file
 * and answers TrackerInterface calls from that data.
 */

public class TrackerVectorSim implements TrackerInterface

{
	private String ipAddress;
	private String userName;
	private String userPassword;
	private String fileName;	//filename for the data file
	private boolean isConnected = false;
	private boolean isTrackingOn = false;
	private boolean isMotorOn = false;
	private boolean targetPresent = false; //True when a target is interfeometer locked
	private boolean targetValid = false;	//True when the target location is valid
	private boolean isBacksight = false;
	private boolean isInitialized = false;
	private TargetType targetType = new SMRTargetType(0.0381);
	private Noise noise;
private int coordinate; //0 if nest data are cartesian, 1 if spherical
	private MaterialTemp materialTemp;
	private DistanceMode distanceMode;
	private Filter filterType;
	private ContinueTrigger conTrigger;
	private int sampleNum;
	private Target target;
	private double azimuth;
	private double zenith;
	/**
	 * The last commanded range. Relative moves and the search overloads without a distance start
	 * from it.
	 */
	private double workingDistance;
	private double baseDistance; //distance returned by either ADM or IFM
	private double distanceDelta; //distance difference returned by IFM
/** Simulated distance returned by ADM*/
	private double ADMDistance;
	private TrkSimInterfaceImplementer simInterface;
/** Number of samples per second simulated by the tracker */
	private static final int TRACKER_SAMPLES_PER_SECOND=4000;
	/** Tool master location relative to the tracker in spherical coordinates
	 * (radians, radians, meters).
	 */
	public static final double TMR_LOCATION[] = {0.0, Math.PI * 3.0 / 4.0, .14};
	private AppRec [] appInfo;
	/**
	 * A queue of {az, zen, dist} points from sendPoints to receivePoints, guarded by this
	 * instance's monitor.
	 */
	private ArrayList al = new ArrayList();
	/**
	 * Set by stopMeasurePoint and stopBkndMeasurePoint, cleared by their starts, so a stop releases
	 * only its own reader waiting in receivePoints. pointsReader is the foreground reader.
	 */
	private boolean pointsStopped = false;
	private boolean bkndPointsStopped = false;
	private Thread pointsReader;
	/**
	 * Maps tag name to value. Only keys seeded by initDatabase are accepted by the one-time data
	 * calls.
	 */
	private HashMap database = new HashMap();
	/**
	 * The thread currently sleeping in executionDelay, or null. It is read and written under this
	 * instance's monitor.
	 */
	private Thread workingThread = null;
	private PortUtility portUtility;
	private Trackers tracker;
	private LinkedList trackerList;
	/**
	 * After relocateNestList, positions are front-sight spherical {az, zen, dist} relative to the
	 * tracker.
	 */
	private LinkedList nestList;
	private LinkedList targetList; //List of Targets (uses classmates)
	private DataTag[] tagList;
	private int useADM = ADM_ONLY;
	private static final int ADM_ONLY = 1;
	/**
	 * Index into trackerList of the tracker chosen by connect.
	 */
	private int trackerIndex = 0;
	private static final int ACCESS_STANDARD = 0;
	private static final int ACCESS_ADMIN = 1;
	private static final int ACCESS_FACTORY = 2;
	private int accessLevel;
	private int NUM_EXT_TEMP_SENSORS = 4;
/* ***************Construction**************** */
/**
 * Constructor.  Initializes simfile to "temp.dat".
 */
	public TrackerVectorSim()
	{
		// The name is relative to the working directory. If the file cannot be read, loadData
		// falls back to a single default tracker.
		this.fileName = "temp.dat";
		this.simInterface = new TrkSimInterfaceImplementer();
		this.trackerList = new LinkedList();
		this.nestList = new LinkedList();
		this.targetList = new LinkedList();
		// The order of these steps matters. materialTemp and noise must exist before loadData
		// writes into them, and relocateNestList reads this.tracker, which here is the default
		// Trackers rather than one chosen by connect().
		this.materialTemp = new MaterialTemp();
		this.noise = new Noise();
		this.tracker = new Trackers();
		this.target = new Target();
		this.loadData(this.fileName);
		this.relocateNestList(this.nestList);
		initDatabase();
	}
/* ****************TrackerInterface member functions**************** */
/**
 * Attempt to connect to the simulated tracker with the given IP address.
 * Note that userName and userPassword are only stored.
 * @param ipAddress The IP address to which this instance to connect.
 * @param userName stored, not checked.
 * @param userPassword stored, not checked.
 * @exception TrackerException if the connection fails.
 */
	public void connect(String ipAddress, String userName, String userPassword)
																	throws TrackerException
	{
		if(this.isConnected)
			throw new AlreadyConnectedException();
		boolean trackerFound = false;
		// There is no early exit, so when several trackers share the address the last one wins.
		for(int i = 0; i < this.trackerList.size(); i++)
		{
			if(ipAddress.equals(((Trackers)this.trackerList.get(i)).getIPAddress()))
			{
				trackerFound = true;
				this.trackerIndex = i;
			}
		}
		if(trackerFound)
		{
			this.ipAddress = ipAddress;
			this.userName = userName;
			this.userPassword = userPassword;
			this.tracker = (Trackers)this.trackerList.get(this.trackerIndex);
			this.target = new Target();
			this.azimuth = 0.0;
			this.zenith = 0.0;
			this.ADMDistance = 0.0;
			this.baseDistance = 0.0;
			this.distanceDelta = 0.0;
			this.setAppInfo();
			this.isConnected = true;
		}
		else
			throw new ConnectFailedException(Tracker.res.getString("IpAddress_Not_Found"));
	}
/**
 * {@inheritDoc}
 * Disconnects from the current tracker by resetting all current data variables.
 * @exception TrackerException if an exception occurs in the implementation.
 */
	public void disconnect()
		throws TrackerException
	{
		if(!this.isConnected)
			throw new NotConnectedException();
		this.tracker = new Trackers();
		this.target = new Target();
		this.azimuth = 0.0;
		this.zenith = 0.0;
		this.ADMDistance = 0.0;
		this.baseDistance = 0.0;
		this.distanceDelta = 0.0;
		this.targetPresent = false;
		this.targetValid = false;
		// clearAppInfo throws InterfaceBusyException while any application is running. By then the
		// fields above are already reset, but isConnected stays true.
		this.clearAppInfo();
		this.isConnected = false;
	}
/**
 * {@inheritDoc}
 * <b>Note:</b>This function is not implemented for TrackerVectorSim.
 *
 */
	public void trackerCommand(java.lang.String command, int timeout)
		throws TrackerException
	{
		//this function is not used for a simulator
	}
/**
 * {@inheritDoc}
 */
	public void initialize()
		throws TrackerException
	{
		this.initialize(true);
	}
/**
 * {@inheritDoc}
 * <b>Note:</b>This method is actually not implemented. Simply identifies
 * the motors as isInitialized and turns the motors on.
 * @param force passed to {@link #readyToInitialize(boolean)}; if
 * <code>readyToInitialize(force)</code> returns false, a TrackerException will be thrown.
 * @exception TrackerException if <code>readyToInitialize(force)</code> returns false.
 */
	public void initialize(boolean force)
		throws TrackerException
	{
		if(!this.readyToInitialize(force))
			throw new TrackerException(Tracker.res.getString("Tracker_Is_Not_Ready"));
		// The 30 s wait can be cut short by abort(), and the state below is set either way.
		this.executionDelay(30000);
		this.azimuth = 0.0;
		this.zenith = 0.0;
		this.ADMDistance = 0.0;
		this.baseDistance = 0.0;
		this.distanceDelta = 0.0;
		this.targetPresent = false;
		this.targetValid = false;
		this.isInitialized = true;		//only for simulator
		this.isMotorOn = true; 		//only for simulator
	}
/**
 * {@inheritDoc}
 */
	public void initializeSmart()
		throws TrackerException
	{
		this.initializeSmart(true);
	}
/**
 * {@inheritDoc}
 * <b>Note:</b>This method is actually not implemented. Simply identifies
 * the motors as isInitialized and turns the motors on.
 * @param force passed to {@link #readyToInitialize(boolean)}; if
 * <code>readyToInitialize(force)</code> returns false, a TrackerException will be thrown.
 * @exception TrackerException if <code>readyToInitialize(force)</code> returns false.
 */
	public void initializeSmart(boolean force)
		throws TrackerException
	{
		if(!this.readyToInitialize(force))
			throw new TrackerException(Tracker.res.getString("Tracker_Is_Not_Ready"));
		this.executionDelay(30000);
		this.azimuth = 0.0;
		this.zenith = 0.0;
		this.ADMDistance = 0.0;
		this.baseDistance = 0.0;
		this.distanceDelta = 0.0;
		this.targetPresent = false;
		this.targetValid = false;
		this.isInitialized = true;		//only for simulator
		this.isMotorOn = true; 		//only for simulator
	}
/**
 * {@inheritDoc}
 * <b>Note:</b>This method is actually not implemented.
 * Sets the azimuth and zenith to the values specified by the input.
 * The distance is set to the value specified. If the target is found or
 * fairly close to the given coordinates, targetPresent and targetValid are set
 * to true.
 * @param az azimuth in radians
 * @param zen zenith in radians
 * @param distance distance in meters
 * @param isRelative true if the move should be relative to the tracker's current position, false otherwise
 * @exception TrackerException if <code>isInitialized</code> is false or the <code>isMotorOn</code> is false.
 */
	public void move(double az, double zen, double distance, boolean isRelative)
		throws TrackerException
	{
		if(!this.isInitialized || !this.isMotorOn)
			throw new MotorStateException(Tracker.res.getString("Tracker_Is_Not_Initialized"));
		// Every move blocks for 2 s unless aborted, and the state below changes in either case.
		this.executionDelay(2000);
		if(isRelative)
		{
			this.azimuth += az;
			this.zenith += zen;
			// A relative move adds to the last commanded distance, not to the ADM distance, so a
			// distance of 0 keeps the range unchanged.
			distance += this.workingDistance;
		}
		else
		{
			this.azimuth = az;
			this.zenith = zen;
		}
		this.distanceDelta = 0.0;
		this.baseDistance = distance;
		this.ADMDistance = distance;
		this.workingDistance = distance;
		this.targetPresent = false;
		this.targetValid = false;
		this.target = new Target(); //no target is found
		// A zenith in [-pi, 0] is reached by flipping the head: the azimuth turns by pi, the
		// zenith changes sign and backsight is flagged. A zenith of exactly 0 also counts.
		// Example: home(true) sends az pi, zen -3*pi/4, which becomes az 0 (2*pi reduced) and zen
		// 3*pi/4.
		if(this.zenith >= -Math.PI && this.zenith <= 0.0)
		{//invert tracker angles
			this.azimuth += Math.PI;
			this.azimuth = Math.IEEEremainder(this.azimuth, 2*Math.PI);
			this.zenith = -this.zenith;
			this.zenith = Math.IEEEremainder(this.zenith, 2*Math.PI);
			this.isBacksight = true;
		}
		else
			this.isBacksight = false;
		// The lookup uses the flipped, front-sight angles, which is the form in which nest
		// positions are held.
		this.target = this.findCurrentTarget(this.azimuth, this.zenith);
		if(!this.target.getTargetName().equals(""))
		{//target found, look up which nest was found by looking at the target classmate
			// On a hit the angles and ADM distance snap to the nest. The commanded angles
			// therefore only need to be within findCurrentTarget's tolerance.
			this.setCurrentTargetPosition(distance);
			this.targetPresent = true;
			this.targetValid = true;
		}
		else
		{
			this.targetPresent = false;
			this.targetValid = false;
		}

	}
	
	/**
	 * Snaps the angles and ADM distance to the nest whose classmate name is the current target's
	 * name, and resets distanceDelta. If several nests match the last one wins, and if none match
	 * nothing changes.
	 */
	private void setCurrentTargetPosition(double distance)
	{
		Nest currentNest;
		for(int j = 0; j < this.nestList.size(); j++)
		{
			currentNest = (Nest)this.nestList.get(j);
			if(currentNest.getClassmateName().equals(this.target.getTargetName()))
			{
				this.azimuth = currentNest.getPosition()[0];
				this.zenith = currentNest.getPosition()[1];
				this.ADMDistance = currentNest.getPosition()[2];
				this.distanceDelta = 0.0;
				if(this.useADM == ADM_ONLY) //use actual distance to nest
					this.baseDistance =  currentNest.getPosition()[2];
			}					
		}		
	}

	/**
	 * Returns the target seated in a nest that lies along the given direction, or an empty Target.
	 * A nest counts when its angular offset times its distance, roughly the sideways miss in
	 * meters, is at most 0.002. For example, a nest 2 m away matches within 0.001 rad. When
	 * several nests match, the nearest one wins, like a nearer target standing in the beam. If
	 * that target is Blocked nothing is returned, even when a farther match is free.
	 */
	private Target findCurrentTarget(double az, double zen)
	{
		Nest currentNest;
		Target currentTarget;
		double closestNestDistance = 0.0;
		boolean isFirst = true;
		boolean targetFound = false;
		Target newTarget = new Target();
		for(int i = 0; i < this.nestList.size(); i++)
		{//look for the nest at the current position
			currentNest = (Nest)this.nestList.get(i);
			double nestAz = currentNest.getPosition()[0];
			double nestZen = currentNest.getPosition()[1];
			double nestDist = currentNest.getPosition()[2];
			// The offset treats the azimuth and zenith differences alike and does not wrap, so
			// azimuths of -pi and pi count as 2*pi apart.
			double returnDist = Math.sqrt(Math.pow((nestAz - az),2) + Math.pow((nestZen - zen),2)); //close enough to assume same azimuth/zenith
			returnDist *= nestDist; //pseudo-distance from the target

			if(returnDist <= 0.002)
			{
			// A nest with no classmate holds no target and is never chosen.
			if(currentNest.getClassmateName().equals(""))
			{
			if(targetFound == false)
				targetFound = false;
			}
			else
			{
				for(int k = 0; k < this.targetList.size(); k++)
				{
					currentTarget = (Target)this.targetList.get(k);
					// Nest and target are linked both ways. Here the target's classmate must equal
					// the nest name, while setCurrentTargetPosition finds the nest by its
					// classmate name being the target name.
					if(currentTarget.getClassmate().equals(currentNest.getNestName()))
					{
						if(isFirst)//isFirst ensures a target is tentatively chosen
						{
							newTarget = currentTarget;
							closestNestDistance = nestDist;
							isFirst = false;
							targetFound = true; //a target is tentatively found, but
												//physical interference may occur
						}
						else if(nestDist < closestNestDistance)
							{
								newTarget = currentTarget;
								closestNestDistance = nestDist;
								targetFound = true;
							}
					}
				}
			}
				
		}
		}
		if(targetFound) 
		{
		// Only the single nearest match is tested for Blocked.
		if(newTarget.getTargetStatus().equals("Blocked")) //the chosen target is blocked
			return new Target();
		else
			return newTarget;
		}
		else
			return new Target(); //no target is found, so return an empty target
	}

	/**
	 * {@inheritDoc}
	 * <b>Note:</b>Converts the cartesian position to spherical and moves there.
	 */
	public void move( double x, double y, double z, boolean isBacksight, boolean isRelative)
		throws TrackerException
	{
		// The point must not be the origin, because cartToSphere returns null there.
		double sphcrd[] = this.cartToSphere(x, y, z);
		if(isBacksight)
			this.isBacksight = isBacksight;
		this.move(sphcrd[0], sphcrd[1], sphcrd[2], isRelative);

	}
/**
 * {@inheritDoc}
 * Invokes move.<br><br>
 *
 * Note: The simulator doesn't actually invoke home; it invokes move with the proper arguments.
 * @param b A value of true sends the tracker to the backsight home point.
 * A value of false sends the tracker to the front sight home point.
 */
	public void home(boolean b)
		throws TrackerException
	{
		double azHome, zHome;
		// Both branches end at the same front-sight direction, az 0 and zen 3*pi/4 at 0.14 m,
		// which is TMR_LOCATION. This is because move() flips the backsight request of pi, -3*pi/4
		// into 0, 3*pi/4.
		if(b)
		{
			azHome = Math.PI;
			zHome = -3.0 * Math.PI/4.0;
			move(azHome, zHome, .14, false);
		}
		else
		{
			azHome = 0.0;
			zHome = 3 * Math.PI/4.0;
			move(azHome, zHome, .14, false);
		}
	}
/**
 * {@inheritDoc}
 * Toggles back sight to front sight or <i>vice versa</i>.
@exception TrackerException if the motors are not on.
 */
	public void toggleSightOrientation()
		throws TrackerException
	{
		if(!this.isInitialized || !this.isMotorOn)
			throw new MotorStateException(Tracker.res.getString("Tracker_Is_Not_Initialized"));
		executionDelay(2000);
		this.isBacksight = (this.isBacksight) ? false:true;
	}
/**
 * {@inheritDoc}
 */
	public boolean backsightOrientation()
		throws TrackerException
	{
		return this.isBacksight;
	}
/**
 * {@inheritDoc}
 * <br><br><b>Note:</b>This method throws NoTargetException if a target is not found after the
 * search is complete, and a TrackerException if the motors are not on.
 * @param searchRadius the radius of the search from the tracker's current position (meters)
 * @param distance the distance used for the search (meters)
 * @param searchSpeed the speed of the search (not implemented)
 * @exception TrackerException if motors are off or no target is found
 */
	public void search(double searchRadius, double distance, int searchSpeed)
		throws TrackerException
	{
		search(searchRadius, distance);
	}

/**
 * {@inheritDoc}
 * <br><br><b>Note:</b>This method throws NoTargetException if a target is not found after the
 * search is complete, and a TrackerException if the motors are not on.
 * @param searchRadius the radius of the search from the tracker's current position (meters)
 * @param searchSpeed the speed of the search (not implemented)
 * @exception TrackerException if motors are off or no target is found
 */
	public void search(double searchRadius, int searchSpeed)
		throws TrackerException
	{
		search(searchRadius, this.workingDistance);
	}

/**
 * {@inheritDoc}
 * <br><br><b>Note:</b>Picks the nest with a target that is angularly closest to the
 * current position within the search radius.
 * @exception TrackerException if motors are off or no target is found
 */
public void search(double searchRadius, double distance)
	throws TrackerException
{
		if(!this.isInitialized ||!this.isMotorOn)
			throw new MotorStateException(Tracker.res.getString("Tracker_Is_Not_Initialized"));
		// An already locked target ends the search at once and leaves angles, distances and target
		// as they are.
		if(this.targetPresent)
			return;
		// The distances are set first because the search window below is derived from
		// baseDistance.
		this.baseDistance = distance;	//sets moment buffer
		this.distanceDelta = 0.0;
		this.ADMDistance = distance;
		double foundAz = 0.0, foundZen = 0.0, foundDistance = 0.0, closestOffset = 0.0;
		boolean isFirst = true;
		boolean nestFound = false;
		Target newTarget = new Target();
		// The window is a box, not a circle, with a half-width of atan(radius/distance) in both
		// angles. For example, a 0.05 m radius at 2 m gives about 0.025 rad. A distance of 0 with
		// a positive radius makes the quotient infinite and the half-width pi/2.
		double azRadius = Math.atan(searchRadius/this.baseDistance);
		double zenRadius = Math.atan(searchRadius/this.baseDistance);
		double azUpper = this.azimuth + azRadius;
		double azLower = this.azimuth - azRadius;
		double zenUpper = this.zenith + zenRadius;
		double zenLower = this.zenith - zenRadius;
		Nest currentNest = new Nest();
		double angularOffset = 0.0, currentAz = 0.0, currentZen = 0.0, currentDistance = 0.0;
		// Nests without a classmate are skipped. Among the rest inside the box, the smallest
		// angular offset from the current direction wins. The box does not wrap at +/-pi.
		for(int i = 0; i < this.nestList.size(); i++)
		{
			currentNest = (Nest)this.nestList.get(i);
			if(!(currentNest.getClassmateName().equals("")))
			{
			currentAz = currentNest.getPosition()[0];
			currentZen = currentNest.getPosition()[1];
			currentDistance = currentNest.getPosition()[2];
			if(currentAz <= azUpper && currentAz >= azLower && 
			   currentZen <= zenUpper && currentZen >= zenLower)
			{
				angularOffset = Math.sqrt(Math.pow((currentAz - this.azimuth),2)
												+ Math.pow((currentZen - this.zenith),2));
				if(isFirst) //select this as the first target from the original location
				{
					closestOffset = angularOffset;
					foundAz = currentAz;
					foundZen = currentZen;
					foundDistance = currentDistance;
					for(int j = 0; j < targetList.size(); j++)
					{
						if(((Target)targetList.get(j)).getClassmate().equals(currentNest.getNestName()))
							newTarget = ((Target)targetList.get(j));
					}
					isFirst = false;
				}
				else if(angularOffset < closestOffset)
				{
					closestOffset = angularOffset;
					foundAz = currentAz;
					foundZen = currentZen;
					foundDistance = currentDistance;
					for(int j = 0; j < targetList.size(); j++)
					{
						if(((Target)targetList.get(j)).getClassmate().equals(currentNest.getNestName()))
							newTarget = ((Target)targetList.get(j));
					}
				}
					nestFound = true;
				}
			}
		}
		if(nestFound)
		{
		this.azimuth = foundAz;
		this.zenith = foundZen;
		// In ADM-only mode the range snaps to the nest's stored distance. Otherwise the search
		// distance stays in place.
		if(useADM == ADM_ONLY)
		{
			this.ADMDistance = foundDistance;
			this.baseDistance = foundDistance;
		}

		this.target = newTarget;
		this.targetPresent = true;
		this.targetValid = true;
		}
		else
		{
			this.targetPresent = false;
			this.targetValid = false;
			this.target = new Target();
			// Target state is cleared before throwing, so a failed search leaves no target
			// selected.
			throw new NoTargetException(Tracker.res.getString("Target_Is_Not_Found"));
		}
}

	/**
* {@inheritDoc}
* <br><br><b>Note:</b>This method throws NoTargetException if a target is not found after the
* search is complete, and a TrackerException if the motors are not on.
* @param searchRadius the radius of the search from the tracker's current position (meters)
* @exception TrackerException if motors are off or no target is found
*/
	public void search(double searchRadius)
		throws TrackerException
	{
		search(searchRadius, this.workingDistance);
	}
/**
* {@inheritDoc}
	 * <br><br><b>Note:</b>This method returns no parameters, and throws TrackerException if the motors
	 * are not initialized.
@param b A value of true changes the motors to the "on" state, while
 * a value of false changes the motors to the "off" state.
* @exception TrackerException if the motors are not initialized.
*/
	public void changeMotorState(boolean b)
		throws TrackerException
	{
		// Motors can only be switched after initialization, and initialize already turns them on.
		if(!this.isInitialized)
			throw new MotorStateException(Tracker.res.getString("Tracker_Is_Not_Initialized"));
		if(b)
			this.isMotorOn = true;
		else
			this.isMotorOn = false;
	}
/**
 * {@inheritDoc}
 * <br><br><b>Note:</b>This method does not return parameters, and does
 * not check to see if tracking is on.
 * @param b <code>true</code> To start the laser measurement taking.
 * <code>false</code> To stop the laser measurement taking.
 */
	public void changeTrackingState(boolean b)
		throws TrackerException
	{
		this.isTrackingOn = (b) ? true : false;
	}
/**
 * {@inheritDoc}
 * <br><br><b>Note:</b>This method does not return parameters, and throws
 * UnsupportedFeatureException if <code>distanceMode</code> is not supported.  Note
that ADM is the only mode supported for the TrackerVectorSim interface.
 * @param distanceMode Distance mode to use for tracking. May be one of:<br>
<code>IFMOnly</code><br>
<code>ADMOnly</code><br>
<code>AutoIFMThenADM</code><br>
<code>AutoADMThenIFM</code>
 * @exception TrackerException if the specified distance mode is not supported.
 */
	public void changeDistanceMeasureMode(DistanceMode distanceMode)
		throws TrackerException
	{
		if (distanceMode instanceof IFMOnly)
		{
			throw new UnsupportedFeatureException(Tracker.res.getString("Mode_Not_Supported"));
		}
		else if (distanceMode instanceof ADMOnly)
		{
			this.useADM = ADM_ONLY;
			this.targetValid = true;
			this.distanceMode = distanceMode;
		}
		else if (distanceMode instanceof AutoIFMThenADM)
		{
			throw new UnsupportedFeatureException(Tracker.res.getString("Mode_Not_Supported"));
		}
		else if (distanceMode instanceof AutoADMThenIFM)
		{
			throw new UnsupportedFeatureException(Tracker.res.getString("Mode_Not_Supported"));
		}
		else {
			throw new UnsupportedFeatureException(Tracker.res.getString("Mode_Not_Supported"));
		}
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> Throws {@link UnsupportedFeatureException}
	 * if <code>targetType</code> is not an SMRTargetType or a MirrorTargetType.
	 */
	public void changeTargetType(TargetType targetType)
		throws TrackerException
	{
		if (targetType instanceof SMRTargetType || targetType instanceof MirrorTargetType)
			this.targetType = targetType;
		else
			throw new UnsupportedFeatureException(Tracker.res.getString("Mode_Not_Supported"));
	}

/**
 * {@inheritDoc}
	 * <br><br><b>Note:</b> This method returns the last target type
	 * set via the {@link #changeTargetType(TargetType) }, but no interferometer or
	 * other dimensional device interface is actually set.
 */
	public TargetType targetType()
	{
		return this.targetType;
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> This method returns the last distance mode
	 * set via the {@link #changeDistanceMeasureMode(DistanceMode) }, but no interferometer or
	 * other dimensional device interface is actually set.
	 */
	public DistanceMode distanceMeasureMode()
	{
		// This is null until changeDistanceMeasureMode has accepted ADMOnly.
		return this.distanceMode;
	}
	/* *******Application Support**********/
/**
 * {@inheritDoc}
 * <br><br><b>Note:</b>This method is not implemented
 */
	public Alarm[] alarmHistory()
	{
		return	null;
	}
/**
 * {@inheritDoc}
 * <br><br><b>Note:</b>This method is not implemented
 */
 	public Status[] statusHistory()
	{
		return	null;
	}
/**
 * {@inheritDoc}
 * <br><br><b>Note:</b>This method is not implemented
 */
 	public Diagnostic[] diagnosticHistory()
	{
		return	null;
	}
/**
 * {@inheritDoc}
 */
	synchronized public void abort()
	{
		// Interrupts the thread sleeping in executionDelay and waits until its finally block calls
		// notifyAll. With no delay running it returns at once, and wait() releases this monitor,
		// which executionDelay needs in order to finish.
		if (null != this.workingThread)
		{
			this.workingThread.interrupt();
			try {
				this.wait();
			}
			catch(InterruptedException ignored)
			{
			}
		}
	}
/**
 * {@inheritDoc}
 * <br><br><b>Note:</b>Always returns the simulated sample rate.
 */
	public int sampleRate()
		throws TrackerException
	{
		return TRACKER_SAMPLES_PER_SECOND;
	}

	/* *******Asynchronous Interface**********/

/**
 * {@inheritDoc}
 */
	public void startMeasure(MeasureCfg measureCfg,
									 DataTag[] tagList)
		throws TrackerException
	{
		this.startBkndMeasure(measureCfg, tagList);
	}
/**
 * {@inheritDoc}
 */
	public MeasureData[] readMeasureData(int maxData)
		throws TrackerException
	{
		return readBkndMeasureData(maxData);
	}
/**
 * {@inheritDoc}
 */
	synchronized public void stopMeasure()
		throws TrackerException
	{
	}
/**
 * {@inheritDoc}
 */
	public void startMeasurePoint(MeasureCfg measureCfg)
		throws TrackerException
	{
		startBkndMeasurePoint(measureCfg);
		this.pointsStopped = false;
	}
/**
 * {@inheritDoc}
 */
	public MeasurePointData[] readMeasurePointData(int maxData)
		throws TrackerException
	{
		MeasurePointData[] MeasurePointData = new MeasurePointData[maxData];
		this.pointsReader = Thread.currentThread();
		return readBkndMeasurePointData(maxData);
	}
/**
 * {@inheritDoc}
 */
	public synchronized void  stopMeasurePoint()
		throws TrackerException
	{
		if(null != this.workingThread)
		{
			this.workingThread.interrupt();
			try {
				this.wait();
			}
			catch(InterruptedException e)
			{
			}
		}
		// Points still queued by sendPoints are dropped, so the next DistanceTrigger read starts
		// from new ones.
		if(this.al.size() != 0)
			this.al.clear();
		this.pointsStopped = true;
		this.notifyAll();
	}
/**
 * {@inheritDoc}
 *
 */
	synchronized public void startBkndMeasure(MeasureCfg measureCfg,
														  DataTag[] tagList)
		throws TrackerException
	{
		this.tagList = tagList;
		//nothing needs to be done, but the tags have to be read beforehand
	}
/**
 * {@inheritDoc}
 *<br><br><b>Note:</b>This method returns <code>maxData</code> copies of the current values
 * of the tags given to {@link #startBkndMeasure}.
 * @param maxData number of samples to return.
 */
	public MeasureData[] readBkndMeasureData(int maxData)
		throws TrackerException
	{
		// tagList comes from startBkndMeasure, and without it readOneTimeData throws
		// NoDataAvailableException. The tags are read once before the 2 s wait, so every sample
		// shares the same value array.
		MeasureData[] mData = new MeasureData[maxData];
		Object[] tagArray = this.readOneTimeData(this.tagList);
		executionDelay(2000);
		for(int i = 0; i < maxData; i++)
			mData[i] = new MeasureData(System.currentTimeMillis()/1000.0, tagArray, null);
		return mData;
	}
/**
 * {@inheritDoc}
 *<br/><br/><b>Note:</b> In the simulated tracker, readBkndMeasureData does not return an array object
 * until all data is read from the tracker, and since the array is returned only when complete,
 * the simulated BkndMeasure API does not support a stopBkndMeasure method, although it is still defined.
 */
	public void stopBkndMeasure()
		throws TrackerException
	{
		//simulator does not need to stop this thread
	}
/**
 * {@inheritDoc}
 *<br><br><b>Note:</b>This method does not return parameters
 */
	synchronized public void startBkndMeasurePoint(MeasureCfg measureCfg)
		throws TrackerException
	{
		ContinueTrigger conTrigger = measureCfg.getContinueTrigger();
		Filter filterType = measureCfg.getFilter();
		this.sampleNum = measureCfg.getSamplesPerObservation();
		this.bkndPointsStopped = false;
		// The trigger is stored before the filter is checked, so a rejected filter still leaves
		// the new trigger and sample count in place. The filter has no effect on generated data.
		if(!(conTrigger instanceof IntervalTrigger) && !(conTrigger instanceof DistanceTrigger )
				&& !(conTrigger instanceof NullContinueTrigger) && !(conTrigger instanceof ExternalContinueTrigger ))
			throw new UnsupportedFeatureException(Tracker.res.getString("Unknown_Continue_Trigger"));
		this.conTrigger = conTrigger;
		if(!(filterType instanceof AverageFilter) && !(filterType instanceof NullFilter)
				&& !(filterType instanceof StdDevFilter) && !(filterType instanceof AdaptiveFilter) )
			throw new UnsupportedFeatureException(Tracker.res.getString("Filter_Is_Not_Supported"));
		this.filterType = filterType;
		//nothing else needs to be done for other simulator types
	}

/**
 * {@inheritDoc}
 *<br><br><b>Note:</b> This method returns <code>maxData</code> points of the current
 * position with simulated noise. The timing depends on the continue trigger
 * set in <code>startBkndMeasurePoint</code>; the filter does nothing.
 */
	public MeasurePointData[] readBkndMeasurePointData(int maxData)
	throws TrackerException
	{
	double getVal[] = new double[3], simVal[] = new double[3];
	Random ranNum = new Random();
	// In ADM-only mode the reported range is the ADM distance alone. A distanceDelta set through
	// the simulator interface only affects readings in the other mode.
	if(this.useADM == ADM_ONLY)
		this.workingDistance = this.ADMDistance;
	else
		this.workingDistance = this.baseDistance + this.distanceDelta;
	double ax = this.azimuth, zen = this.zenith, distance = this.workingDistance;
	// Noise is drawn once per call, so every point of one read carries the same value. Only the
	// DistanceTrigger path returns distinct points.
	if(this.targetPresent)
	{//dither by the noise value specified in the preferences file
		// getNoise()[0] is angular noise on both azimuth and zenith, [1] is range noise, and [2]
		// is added to each cartesian axis. Each term is uniform in [-n, n). For example, [0] =
		// 0.0001 moves the azimuth by at most 0.0001 rad. The fourth entry is not used here.
		ax += this.noise.getNoise()[0] * (2.0 * ranNum.nextDouble() - 1.0);
		zen += this.noise.getNoise()[0] * (2.0 * ranNum.nextDouble() - 1.0);
		distance += this.noise.getNoise()[1] * (2.0 * ranNum.nextDouble() - 1.0);
		getVal = this.sphereToCart(ax, zen, distance);
		//add noise then back to spherical
		getVal[0] += this.noise.getNoise()[2] * (2.0 * ranNum.nextDouble() - 1.0);
		getVal[1] += this.noise.getNoise()[2] * (2.0 * ranNum.nextDouble() - 1.0);
		getVal[2] += this.noise.getNoise()[2] * (2.0 * ranNum.nextDouble() - 1.0);
		// The round trip through cartesian also brings the angles back into cartToSphere's ranges.
		getVal = this.cartToSphere(getVal[0], getVal[1], getVal[2]);
		simVal[0] = getVal[0];
		simVal[1] = getVal[1];
		simVal[2] = getVal[2];
		// Angles are held in front-sight form, and backsight readings are flipped back the way
		// move() flipped them in. For example, az 0, zen 3*pi/4 reads as az pi, zen -3*pi/4.
		if(this.isBacksight)
		{
			simVal[0] = Math.IEEEremainder(simVal[0] + Math.PI, 2*Math.PI); //flipping over x-axis
			simVal[1] = Math.IEEEremainder(-simVal[1], 2*Math.PI);
		}
	}
	else
	{
		// Without a target, every point reports zero angles and zero distance.
		simVal[0] = 0.0;
		simVal[1] = 0.0;
		simVal[2] = 0.0;
	}
	// Status 0 is a valid lock, 1 is a lock without a valid location, and 2 is no target.
	int status;
	if(this.targetPresent && this.targetValid)
		status = 0;
	else if(this.targetPresent && !this.targetValid)
		status = 1;
	else
		status = 2;
	MeasurePointData[] mPtData = new MeasurePointData[maxData];
	if(this.conTrigger instanceof NullContinueTrigger || this.conTrigger instanceof ExternalContinueTrigger)
	{
		//suppose a sample is received every 1/4000 of a second
		for(int i = 0; i < maxData; i++)
		{
		// This matches TRACKER_SAMPLES_PER_SECOND: sampleNum samples at 4000 per second take
		// sampleNum/4 ms. For example, 1000 samples wait 250 ms per point, and integer division
		// makes fewer than 4 samples wait 0.
		this.executionDelay(this.sampleNum/4);
		mPtData[i] = new MeasurePointData(System.currentTimeMillis()/1000.0, simVal[0], simVal[1], simVal[2], status, null);
		}
	}
	else if(this.conTrigger instanceof IntervalTrigger)
	{
		double Rate = ((IntervalTrigger)this.conTrigger).getObservationRate();
		for(int i = 0; i < maxData; i++)
		{
		// The observation rate is used as seconds between points, so 0.5 waits 500 ms per point.
		// The cast truncates, so values below 0.001 give no wait.
		this.executionDelay((int)(1000.0 * Rate));
		mPtData[i] = new MeasurePointData(System.currentTimeMillis()/1000.0, simVal[0], simVal[1], simVal[2], status, null);
		}
	}
	else if(this.conTrigger instanceof DistanceTrigger)
	{//points are queued by sendPoints
		// Each point blocks in receivePoints until sendPoints has queued one or the measurement
		// is stopped. Interrupts do not end that wait.
		for(int i = 0; i < maxData; i++)
		{
		getVal = this.receivePoints();
		// These points carry no noise and no backsight flip. Status comes from the state at the
		// start of the read.
		mPtData[i] = new MeasurePointData(System.currentTimeMillis()/1000.0, getVal[0], getVal[1], getVal[2], status, null);
		}
	}
	return mPtData;
	}	
/**
 * {@inheritDoc}
 *
 */
	synchronized public void stopBkndMeasurePoint()
		throws TrackerException
	{
		if(null != this.workingThread)
		{
			this.workingThread.interrupt();
			try {
				this.wait();
			}
			catch(InterruptedException e)
			{
			}
		}
		this.bkndPointsStopped = true;
		this.notifyAll();
	}
/**
 * {@inheritDoc}
 *<br><br><b>Note:</b>This method is not implemented in the simulator.
 */
	synchronized public void  startAsync()
		throws TrackerException
	{

	}
/**
 * {@inheritDoc}
 *<br><br><b>Note:</b>This method is not implemented in the simulator.
 */
	synchronized public void  stopAsync()
		throws TrackerException
	{

	}
/**
 * {@inheritDoc}
 *<br><br><b>Note:</b>This method is not implemented in the simulator.
 */
	public AsyncMsg readAsyncMsg()
		throws TrackerException
	{
		throw new NoDataAvailableException();
	}
/**
 * {@inheritDoc}
 *
 */
	synchronized public void  writeOneTimeData(DataTag[] tagList,
															 Object[] objectList)
		throws TrackerException
	{
		// Only keys seeded by initDatabase can be written. Names are checked one at a time, so
		// tags before an unknown name are already written when the exception is thrown. The stored
		// object is replaced as given, without a type check, and objectList must be at least as
		// long as tagList.
		if(null == tagList)
			throw new NoDataAvailableException();
		int len = tagList.length;
		for(int i = 0; i < len; i++)
		{
			String name = tagList[i].getName();
			if(!this.database.containsKey(name))
				throw new NoDataAvailableException();
			this.database.put(name, objectList[i]);
		}
	}
/**
 * {@inheritDoc}
 * <br><br><b>Note:</b>This method does not perform complete error checking
 */
	synchronized public Object[] readOneTimeData(DataTag[] tagList)
		throws TrackerException
	{
		// Values come back in tag order, and any unknown name fails the whole read.
		if(null == tagList)
			throw new NoDataAvailableException();
		int len = tagList.length;
		Object[] oa = new Object[len];
		for(int i = 0; i < len; i++)
		{
			String name = tagList[i].getName();
			if(!this.database.containsKey(name))
				throw new NoDataAvailableException();
			oa[i] = this.database.get(name);
		}
		return oa;
	}

	public boolean connected()
		throws TrackerException
	{
		return this.isConnected;
	}

	public boolean targetPresent()
		throws TrackerException
	{
		return this.targetPresent;
	}

	public boolean targetLocationValid()
		throws TrackerException
	{
		return this.targetValid;
	}

	public boolean motorsOn()
		throws TrackerException
	{
		return this.isMotorOn;
	}

  public boolean initialized()
		throws TrackerException
	{
		return this.initialized(true);
	}

  public boolean initialized(boolean forceCheck)
		throws TrackerException
	{
		return this.isInitialized;
	}

	public boolean trackingOn()
		throws TrackerException
	{
		return this.isTrackingOn;
	}

	public boolean admCapable()
		throws TrackerException
	{
		return true;
	}
  /**
   * Return true if the tracker is capable of ADM only mode.
   */
	public boolean admOnlyCapable()
	{
		return true;
	}

	public boolean interferometerCapable()
			throws TrackerException
	{
			throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean levelCapable()
			throws TrackerException
	{
		return true;
	}

	public LevelData measureLevel()
			throws TrackerException
	{
		if(!this.isInitialized || !this.isMotorOn)
			throw new MotorStateException(Tracker.res.getString("Tracker_Is_Not_Initialized"));
		// A level reading blocks for 30 s unless aborted.
		this.executionDelay(30000);
		double trackerRotX = this.tracker.getRotation()[0];
		double trackerRotY = this.tracker.getRotation()[1];
		// Both X and Y rotations must lie within +/-pi/90 rad, about 0.0349, so 0.03 passes and
		// 0.04 fails. Rotation about Z is not checked, and the third value reported is 0.
		if(trackerRotX > Math.PI / 90.0 || trackerRotX < -Math.PI / 90.0 ||
				trackerRotY > Math.PI / 90.0 || trackerRotY < -Math.PI / 90.0)
			throw new InternalDeviceFailureException(Tracker.res.getString("Level_Fall_Out_Of_Range"));
		LevelData ldata = new LevelData(trackerRotX, trackerRotY, 0.0);
		return ldata;
	}

	public MaterialTemperatureData measureMaterialTemperature()
				throws TrackerException
	{
					// Only status 0 and 64 (2^6) are accepted. Any other status, whether from the
					// data file or from setSimMaterialTempData, raises Sensor_Error.
					if(0 != this.materialTemp.getStatus() && Math.pow(2,6) != this.materialTemp.getStatus())
						throw new InternalDeviceFailureException(Tracker.res.getString("Sensor_Error"));
					double temperature = this.materialTemp.getTemperature();
					MaterialTemperatureData materialTempData = new MaterialTemperatureData(temperature, 1);
					return materialTempData;
	}
	/**
	 * {@inheritDoc}
	 * The "SimulatorAPI" application additionally receives a
	 * {@link TrackerSimInterface} to control this simulator.
	 */
	public TrackerApp startApplication(String appName, String params,
												  Tracker referenceToTracker,
												  JFrame mainWindow)
			throws TrackerException
	{
			if(!this.isConnected)
					throw new NotConnectedException();
			TrackerApp ta;
			AppRec ar = this.findAppInfo(appName);
			// appInfo exists only after connect(). An application whose record already holds an
			// instance cannot be started twice.
			if (ar.isSet())
					throw new ApplicationFailedException(Tracker.res.getString("Application_Already_Running"));

			try {
					if(ar.appName.equals("SimulatorAPI"))
					{//need to create an instance of the trackerInterface
							// SimulatorAPI needs a (String, Tracker, JFrame, TrackerSimInterface)
							// constructor and receives a new TrkSimInterfaceImplementer bound to
							// this instance, through which it drives the simulation. Other
							// applications need a (String, Tracker, JFrame) constructor.
							ta = (TrackerApp) Class.forName(ar.fullyQualifiedName).getConstructor(new Class[] {String.class,Tracker.class,JFrame.class,TrackerSimInterface.class}).newInstance(new Object[]{params, referenceToTracker, mainWindow, this.new TrkSimInterfaceImplementer()});
					}
					else
							ta = (TrackerApp) Class.forName(ar.fullyQualifiedName).getConstructor(new Class[] {String.class,Tracker.class,JFrame.class}).newInstance(new Object[]{params, referenceToTracker, mainWindow});
					// The record is marked running only after construction succeeds, so a failed
					// start can be retried.
					ar.set(ta);
					return ta;
			}
			catch(ClassNotFoundException ex) {
					throw new ApplicationFailedException(Tracker.res.getString("Class_Not_Found"));
			} catch(IllegalAccessException ex) {
					throw new ApplicationFailedException(Tracker.res.getString("Illegal_Access"));
			} catch(InstantiationException ex) {
					throw new ApplicationFailedException(Tracker.res.getString("Instantiation_Failed"));
			} catch(NoSuchMethodException ex) {
					throw new ApplicationFailedException(Tracker.res.getString("Could_No_Get_Constructor"));
			} catch(InvocationTargetException ex) {
					// An exception thrown by the application's constructor arrives wrapped in
					// InvocationTargetException.
					throw new ApplicationFailedException(Tracker.res.getString("Could_Not_Invoke_Application"));
			}
	}

	/**
	 * Passes new parameters to a tracker application.
	 * This method will only modify the target application if it is
	 * currently being executed.
	 * @exception TrackerException if the application name is unknown.
	 */
	synchronized public void modifyApplication(String appName,
	        String parms)
	throws TrackerException
	{
		AppRec ar = findAppInfo(appName);
			  if (ar.isSet()) {
	 ar.app.modifyParameters(parms);
}
}

	/**
	 * Stop the application started under the name of
	 * <code>appName</code>.
	 */
	public TrackerApp stopApplication(String appName)
			throws TrackerException {
			return this.stopApplication(appName, true);
	}

	/**
	 * Exact-name linear lookup. An unknown name throws ApplicationFailedException, and appInfo is
	 * null before connect() and after disconnect().
	 */
	private AppRec findAppInfo(String name) throws TrackerException {
			int i = 0;
			while((i < this.appInfo.length) && (!name.equals(this.appInfo[i].appName)))
					i++;
			if(this.appInfo.length == i)
					throw new ApplicationFailedException(Tracker.res.getString("Unknown_Application_Name"));
			return this.appInfo[i];
	}
		
		private void localStopApplication(AppRec ar) {
				ar.app.stop();
				ar.clear();
		}

		/**
		 * A fresh set of records is built on every connect, so no application is marked running
		 * right after connecting.
		 */
		private void setAppInfo() throws TrackerException {
				this.appInfo = new AppRec [9];
				this.appInfo[0] = new AppRec("SimulatorAPI", "smx.tracker.AppsKeystoneSim.SimulatorAPI.SimulatorAPI");
				this.appInfo[1] = new AppRec("TrackerPad", "smx.tracker.apps4xxx.trackerpad.TrackerPad");
				this.appInfo[2] = new AppRec("CompIT", "smx.tracker.appskeystone.compit.CompIT");
				this.appInfo[3] = new AppRec("HealthChecks4xxx", "smx.tracker.apps4xxx.healthchecks.HealthChecks");
				this.appInfo[4] = new AppRec("MeasurePad", "smx.tracker.apps4xxx.measurepad.MeasurePad");
				this.appInfo[5] = new AppRec("Diagnostics4xxx", "smx.tracker.apps4xxx.diagnostics.Diagnostics");
				this.appInfo[6] = new AppRec("Closure", "smx.tracker.appskeystone.closure.Closure");
				this.appInfo[7] = new AppRec("HealthChecksKeystone", "smx.tracker.appskeystone.healthchecks.HealthChecks");
				this.appInfo[8] = new AppRec("DiagnosticsKeystone", "smx.tracker.appskeystone.diagnostics.Diagnostics");
		}

		private void clearAppInfo() throws TrackerException {
				if (null == this.appInfo) return;

				for (int i = 0; i < this.appInfo.length; i++) {
						if (this.appInfo[i].isSet())
								throw new InterfaceBusyException(Tracker.res.getString("Application_Running"));
				}

				this.appInfo = null;
		}

		private class AppRec {
				String appName;
				String fullyQualifiedName;
				TrackerApp app;

				AppRec(String appName, String fullyQualifiedName) {
						this.appName = appName;
						this.fullyQualifiedName = fullyQualifiedName;
						this.app = null;
				}

				void set(TrackerApp ta) {
						this.app = ta;
				}

				void clear() {
						this.app = null;
				}

				boolean isSet() {
						return null != this.app;
				}
		}

	/**
	 * Returns the names of all the applications that can be started.
	 * @exception TrackerException if there are applications but this
	 * method cannot determine their names.
	 */
	public String[] availableApplications()
			throws TrackerException {
		if (null == this.appInfo)
			throw new NotConnectedException();
		String [] sa = new String [this.appInfo.length];
		for (int i = 0; i < this.appInfo.length; i++)
			sa[i] = this.appInfo[i].appName;
		return sa;
	}

	/**
	 * Call this method to determine whether you are logged in
	 * with standard privilege.
	 * @return true if running at standard or higher privilege.
	 * @exception TrackerException if not connected.
	 */
	public boolean standardPrivilege()
			throws TrackerException {
		if (!this.isConnected)
			throw new NotConnectedException();
		// With accessLevel at its initial 0, standard privilege is true and admin and factory
		// privilege are false.
		return this.accessLevel >= ACCESS_STANDARD;
	}

	/**
	 * Call this method to determine whether you are logged in
	 * as an administrator.
	 * @return true if running at administrator or higher privilege.
	 * @exception TrackerException if not connected.
	 */
	public boolean adminPrivilege()
			throws TrackerException {
		if (!this.isConnected)
			throw new NotConnectedException();
		return this.accessLevel >= ACCESS_ADMIN;
	}

	/**
	 * Call this method to determine whether you are logged in
	 * with factory privilege.
	 * @return true if running at factory privilege.
	 * @exception TrackerException if not connected.
	 */
	public boolean factoryPrivilege()
			throws TrackerException {
		if (!this.isConnected)
			throw new NotConnectedException();
		return this.accessLevel >= ACCESS_FACTORY;
	}

	/**
	 * Returns the names of all the applications that have already been started.
	 * @return An array of all the applications that have been started,
	 * or null if nothing is presently running.
	 * @exception TrackerException if there are applications but this
	 * method cannot determine their names.
	 */
	public String[] startedApplications()
			throws TrackerException {
		int ar_hits = 0;
		// Returns null, not an empty array, both before connect and when nothing is running.
		if (null == this.appInfo) return null;
		// Allocate the array to be returned
		for (int i = 0; i < this.appInfo.length; i++) {
			if (this.appInfo[i].isSet())
				ar_hits++;
		}
		if (0 == ar_hits) return null;
		String [] sa = new String [ar_hits];
		for (int j = 0, k = 0; j < this.appInfo.length; j++) {
			if (this.appInfo[j].isSet())
				sa[k++] = this.appInfo[j].appName;
		}
		return sa;
	}

	/**
	 * Returns an application's optional exit code.
	 */
	public int applicationExitCode(String appName)
		throws TrackerException {
		return 4;
	}

	/* *******File support**********/

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> Does nothing in this version.
	 */
	synchronized public void readFile(String sourceFileName, String localFileName)
		throws TrackerException
	{
		//just do nothing in this version
	}

	/**
	 * {@inheritDoc}
	 *<br><br><b>Note:</b> Does nothing in this version.
	 */
	synchronized public void writeFile(String localFileName, String destFileName)
		throws TrackerException
	{

	}
	/**
	 * {@inheritDoc}
	 * <p/>Note: Does nothing in this version.
	 */
	public void readFileAbort()
	{

	}

	/**
	 * {@inheritDoc}
	 * <p/>Note: Does nothing in this version.
	 */
	public void writeFileAbort()
	{

	}

	public boolean isCatEyeTargetCapable() throws TrackerException {
		return false;
	}

	public boolean admScanCapable()
		throws TrackerException
	{
		return true;
	}

	public TargetType[] availableTargetType()
		throws TrackerException
	{
		TargetType[] tta = new TargetType [7];
		tta[0] = new SMRTargetType(0.0381);
		tta[1] = new MirrorTargetType();
		tta[2] = new SMRTargetType(0.0127);
		tta[3] = new SMRTargetType(0.022225);
		tta[4] = new SMRTargetType(0.0);
		tta[5] = new WindowedSMRTargetType(0.0381);
		tta[6] = new WindowedSMRTargetType(0.022225);
		return tta;
	}

	public WeatherInformation getWeatherInfo()
		throws TrackerException
	{
		return new WeatherInformation(20.0, 760.0, 0.5);
	}

	public String getSerialNumber()
		throws TrackerException
	{
		return new String("Simulator");
	}

	public String getIPAddress()
		throws TrackerException
	{
		return new String("Simulator");
	}

	public boolean readyToInitialize(boolean force)
		throws TrackerException
	{
		return true;
	}

	public int numExternalTempSensors()
		throws TrackerException
	{
		return this.NUM_EXT_TEMP_SENSORS;
	}

	public ExtTempType externalTempType(int sensorNum)
		throws TrackerException
	{
		// Sensor numbers are 1-based, from 1 to NUM_EXT_TEMP_SENSORS.
		if(sensorNum >= 1 && sensorNum <= this.NUM_EXT_TEMP_SENSORS)
			return new MaterialExtTemp();
		else
			throw new UnsupportedFeatureException(Tracker.res.getString("Unknown_Sensor_Number"));
	}

	public void changeExternalTempType(int sensorNum, ExtTempType sensorType)
		throws TrackerException
	{
		throw new UnsupportedFeatureException();
	}

	public double measureExternalTempSensor(int sensorNum)
		throws TrackerException
	{
			throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean externalTempTypeChangeable()
		throws TrackerException
	{
		return false;
	}

	public void changeAlarmCfg(int alarmNum, AlarmType newAlarm)
		throws TrackerException
	{
		//alarms are not supported by the simulator
	}

	public AlarmType alarmCfg(int alarmNum)
		throws TrackerException
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean wirelessCapable()
			throws TrackerException
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean videoCapable()
			throws TrackerException
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean gesturesCapable()
			throws TrackerException
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b>This method throws UnsupportedFeatureException in the simulated tracker.
	 */
	public VideoData[] readVideoData() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b>This method throws UnsupportedFeatureException in the simulated tracker.
	 */
	public void startVideo(VideoCfg videoCfg)
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b>This method throws UnsupportedFeatureException in the simulated tracker.
	 */
	public void stopVideo()
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b>This method throws UnsupportedFeatureException in the simulated tracker.
	 */
	public void changeGestureState(boolean b)
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b>This method has no functionality.
	 */
	public boolean gestureRecognitionOn()
		throws TrackerException
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b>This method throws UnsupportedFeatureException in the simulated tracker.
	 */
	public MeasureData[] readFactoryBkndMeasureData(int maxData)
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b>This method throws UnsupportedFeatureException in the simulated tracker.
	 */
	public MeasurePointData[] readFactoryBkndMeasurePointData(int maxData)
			throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b>This method throws UnsupportedFeatureException in the simulated tracker.
	 */
	public void startFactoryBkndMeasure(MeasureCfg startMeasureCfg, DataTag[] tagList)
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b>This method throws UnsupportedFeatureException in the simulated tracker.
	 */
	public void stopFactoryBkndMeasure() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br/><br/><b>Note: </b>Since this method is not implemented, it will just return.
	 */
	public void factoryConnect(String ipAddress, String username, String password)
			throws TrackerException
	{

	}

	/**
	 * {@inheritDoc}
	 * <br/><br/><b>Note: </b>Since this method is not implemented, it will just return.
	 */
	public void factoryDisconnect()
			throws TrackerException
	{

	}

	public void factoryDisconnect(String factoryPassword)
			throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b>This method throws UnsupportedFeatureException in the simulated tracker.
	 */
	public void startFactoryBkndMeasurePoint(MeasureCfg measureCfg)
			throws TrackerException
	{		
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b>This method throws UnsupportedFeatureException in the simulated tracker.
	 */
	public void stopFactoryBkndMeasurePoint()
			throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public TrackerApp stopApplication(String appName, boolean checkConnection)
			throws TrackerException
	{
		if(checkConnection && !this.isConnected)
			throw new NotConnectedException();
		AppRec ar = this.findAppInfo(appName);
		if(!ar.isSet())
			return null;
		TrackerApp ta = ar.app;
		this.localStopApplication(ar);
		return ta;
	}

	public void releaseLock()
			throws TrackerException
	{

	}

	public void startSlew(double azimuthSpeed, double zenithSpeed, double distance)
			throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public void startSlew(double azimuthSpeed, double zenithSpeed)
			throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public void stopSlew()
			throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public boolean isAdaptiveFilterCapable() throws TrackerException
	{
		return false;
	}

	public void changeLedState(int led, int state) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isQuickCompensationNoUICapable() throws TrackerException
	{
		return false;
	}

	public boolean isAACNoUICapable() throws TrackerException
	{
		return false;
	}

	public void searchUsingCamera()
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public int smartWarmupWaitState()
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean home(boolean isBacksight, boolean wait)
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public int applicationPercentComplete(String appName)
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void resetCameras()
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> this method throws UnsupportedFeatureException in the simulated tracker
	 */
	public void comboSearch(double searchRadius, double horizontalFOV, double verticalFOV, double searchSpeed, double ringMagnification, boolean flag )
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> this method throws UnsupportedFeatureException in the simulated tracker
	 */
	public void comboSearchInternal(double searchRadius, double horizontalFOV, double verticalFOV)
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> this method throws UnsupportedFeatureException in the simulated tracker
	 */
	public boolean didAACPassSinceInitialization()
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> this method throws UnsupportedFeatureException in the simulated tracker
	 */
	public boolean isNoUICompCalCapable()
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> this method throws UnsupportedFeatureException in the simulated tracker
	 */
	public int runAutomatedComp()
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> this method throws UnsupportedFeatureException in the simulated tracker
	 */
	public double getFollowMeSearchRadius()
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeFollowMeSearchRadius(double radius)
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isFollowMeCapable() throws TrackerException
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note: </b> this method throws UnsupportedFeatureException in the simulated tracker
	 */
	public int batteryChargeRemaining(int batteryNum)
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
 * {@inheritDoc}
 * <br><br><b>Note: </b> this method throws UnsupportedFeatureException in the simulated tracker 
 */
	public int batteryState(int batteryNum)
		throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public Probe[] availableProbes() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void addProbe(Probe probe) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void modifyProbe(Probe probe) throws TrackerException
	{
			throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void removeProbe(Probe probe) throws TrackerException
	{
			throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeProbe(Probe probe, boolean b) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean probeAdapterConnected() throws TrackerException
	{
		return false;
	}

	public ProbeCompensationData calcProbeCompensationParameters(double[] point1, double[] point2, double[] point3,
			double[] point4, double[] point5, double[] point6) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public ProbeCalibrationData calibrateProbeTip(double[] point1, double[] point2, double[] point3,
			double[] point4, double[] point5, double[] point6) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public ProbeCalibrationData calibrateISOProbeTip(double[] point1, double[] point2, double[] point3)
			throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void updateProbeCompensationParameters(Probe probe, ProbeCompensationData compData) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void updateProbeCompensationParameters(Probe probe, double val1, double val2, double val3)
			throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void updateProbeCompensationParameters(Probe probe, double val1, double val2, double val3, double val4)
			throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean sixDofCapable() throws TrackerException
	{
		return false;
	}

	public void changeSixDofEnableState(boolean b) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean sixDofEnabled() throws TrackerException
	{
		return false;
	}

	public double getDelayFromPassiveToActiveFollowMe() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void setDelayFromPassiveToActiveFollowMe(double delay) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeWirelessState(boolean b) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean wirelessStateChangeSupported() throws TrackerException
	{
		return false;
	}

	public void changePowerButtonState(boolean b) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean powerButtonState() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void reboot() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeLaserState(boolean b) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeFollowMeState(boolean b) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public int probeBatteryState() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean probeBatteryStateChangeEventSupported() throws TrackerException
	{
		return false;
	}

	public Probe probe() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public String probeAdapter() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public int probeBatteryChargeRemaining() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void removeAllProbes() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void removeAllFactoryProbes() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeHumidityToManual(double val) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeAirPressureToManual(double val) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeAirTemperatureToManual(double val) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeHumidityToHardware() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeAirPressureToHardware() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeAirTemperatureToHardware() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isSelfCompensationNoUICapable() throws TrackerException
	{
		return false;
	}

	public boolean autoReconnectCapable() throws TrackerException
	{
		return false;
	}

	public boolean autoCompCapable() throws TrackerException
	{
		return false;
	}

	public boolean sixProbe2Capable()
	{
		return false;
	}

	public MPEResultsData checkAngularAccuracyError(SimplePointPairData spp) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public MPEResultsData checkADMAgainstIFM(SimplePointPairData spp) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException
	{
		return true;
	}

	public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException
	{
		return true;
	}

	public ApplicationResults applicationResults(String appName) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isResultReportingCapable() throws TrackerException
	{
		return false;
	}

	public boolean homeRequired() throws TrackerException
	{
		return false;
	}

	public boolean autoCompRequired() throws TrackerException
	{
		return false;
	}

	public boolean trackerBatteryEventCapable() throws TrackerException
	{
		return false;
	}

	public boolean probeCompHistoryCapable() throws TrackerException
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> this method throws UnsupportedFeatureException in the simulated interface.
	 */
	public ProbeCompHistoryData[] probeCompHistory(Probe probe) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}
	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> this method throws UnsupportedFeatureException in the simulated interface.
	 */
	public void useCompFromProbeCompHistory(Probe probe, double compTime) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> this method throws UnsupportedFeatureException in the simulated interface.
	 */
	public void removeCompFromProbeCompHistory(Probe probe, double compTime) throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 * <br><br><b>Note:</b> this method throws UnsupportedFeatureException in the simulated interface.
	 */
	public int probeModelType() throws TrackerException
	{
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPort(PortUtility pu) {
		this.portUtility = pu;
	}

	/**
	 * {@inheritDoc}
	 */
	public int connectionType() {
		// 1 when connected, otherwise 0.
		int ct = 0;
		if (this.isConnected)
			ct = 1;
		return ct;
	}

	public boolean wirelessOn() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean laserOn() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isFollowMeOn() throws TrackerException {
		return false;
	}

	public int protocolType() {
		return ProtocolType.PROTOCOL_FTP;
	}


/* --------------Worker methods---------- */
	private void executionDelay(int waitTime)
		throws TrackerException
	{	try {
			// Sleeps for waitTime milliseconds and records the calling thread in workingThread, so
			// abort, stopMeasurePoint and stopBkndMeasurePoint can interrupt it. Those callers
			// interrupt and then wait() while holding this monitor. The finally block needs the
			// same monitor to clear workingThread and call notifyAll, so it can only run once they
			// are waiting, and the wakeup cannot be missed.
			try {
				synchronized(this)
				{
					this.workingThread = Thread.currentThread();
				}
				// An interrupt ends the sleep early and is swallowed. An aborted delay therefore
				// returns normally, and the caller still applies its state changes afterwards.
				java.lang.Thread.sleep(waitTime);
			}
			catch(InterruptedException ignored) {
			}
			catch(Exception ex)
			{
				// Thread.sleep rejects a negative waitTime with IllegalArgumentException, which
				// ends up here as AbortedException.
				throw new AbortedException();
			}
		}
		finally
		{
			synchronized(this)
			{
				// This is cleared and announced under the monitor so that a caller blocked in
				// wait() wakes up.
				this.workingThread = null;
				this.notifyAll();
			}
		}

	}

	/**
	 * Queues points between start and end, both {az, zen, dist}, for receivePoints. The count is
	 * the straight-line distance divided by step, rounded down: 0.1 m with a step of 0.02 gives 5
	 * points. The first point is start itself, and the end is not queued as a point of its own.
	 */
	public synchronized void sendPoints(double start[], double end[], double step)
	{
		double startCart[] = new double[3];
		double endCart[] = new double[3];
		double holder[] = new double[3];
		startCart[0] = start[2] * Math.sin(start[1]) * Math.cos(start[0]);
		startCart[1] = start[2] * Math.sin(start[1]) * Math.sin(start[0]);
		startCart[2] = start[2] * Math.cos(start[1]);
		endCart[0] = end[2] * Math.sin(end[1]) * Math.cos(end[0]);
		endCart[1] = end[2] * Math.sin(end[1]) * Math.sin(end[0]);
		endCart[2] = end[2] * Math.cos(end[1]);
		double totalDist = Math.sqrt(Math.pow(startCart[0] - endCart[0],2) + Math.pow(startCart[1] - endCart[1],2)
										+ Math.pow(startCart[2] - endCart[2],2));
		int stepsToTake = (int)Math.floor(totalDist / step); //number of points to queue
		for(int i = 0; i < stepsToTake ; i++)
		{
			double inputVal[] = new double[3];
			for(int j = 0; j < 3; j++)
			{
				// Each axis moves by its share of step * i along the straight line to the end.
				inputVal[j] = startCart[j] + (endCart[j] - startCart[j]) * step * i / totalDist;
			}
			holder = this.cartToSphere(inputVal[0], inputVal[1], inputVal[2]);
			if(holder != null)
				this.al.add(holder); //messages are being sent using arrayList
		}
		// Wakes a receivePoints caller that is waiting on an empty queue.
		this.notifyAll();
	}

	/**
	 * Removes and returns the oldest queued point, waiting while the queue is empty. Interrupts
	 * are ignored and the wait goes on. After the stop of the caller's measurement it throws
	 * AbortedException instead of waiting, until the next start.
	 */
	public synchronized double[] receivePoints() throws TrackerException
	{
	while(this.al.size() == 0)
	{
		if(Thread.currentThread() == this.pointsReader ? this.pointsStopped : this.bkndPointsStopped)
			throw new AbortedException();
		try {
			wait();
		}
		catch(InterruptedException ex)
		{}
	}
	this.notifyAll();
	return (double[])this.al.remove(0);
	}

	/**
	 * Rebuilds this.nestList from the given list as front-sight spherical positions relative to
	 * this.tracker. The result depends on the tracker pose and coordinate setting at call time,
	 * and connect() swaps this.tracker without rerunning this.
	 */
	public void relocateNestList(LinkedList nestList)
	{//convert nest positions to spherical coordinates relative to the current tracker
		// The field is replaced before the loop, so passing this.nestList itself works, because
		// the parameter still refers to the old list.
		this.nestList = new LinkedList();
		Nest originalNest = new Nest(), modifiedNest = new Nest();
		for(int j = 0; j < nestList.size(); j++)
		{
			double modPos[] = new double[3];
			double origPos[] = new double[3];
			originalNest = (Nest)nestList.get(j);
			modifiedNest = (Nest)originalNest.clone();
				// Names starting with TMR_ always get TMR_LOCATION, which is already
				// tracker-relative. Their stored positions and the tracker pose are ignored.
				if(originalNest.getNestName().startsWith("TMR_"))
				{//tool master uses the fixed location
					origPos = TMR_LOCATION;
				}
				else
					origPos = modifiedNest.getPosition();
				// Any value other than 1 is treated as cartesian.
				if(this.coordinate == 1)
					modPos = origPos; //no modification is necessary
				else
				{
					if(originalNest.getNestName().startsWith("TMR_")) 
						modPos = origPos;
					else //cartesian data are converted to spherical
						modPos = this.cartToSphere(origPos[0], origPos[1], origPos[2]);
				}
			//bring the data from the origin
			if(!originalNest.getNestName().startsWith("TMR_"))
				modPos = coordTransferBack(modPos, tracker.getPosition(), tracker.getRotation());
			modifiedNest.setAbsPosition(modPos);
			this.nestList.add(j, modifiedNest);
		}
	}

	private double[] backToFront(double az, double zen, double dist)
	{//flips azimuth/zenith between backsight and frontsight
		double[] frontSight = new double[3];
		az = Math.IEEEremainder(az + Math.PI, 2 * Math.PI); //flipping over x-axis
		zen = Math.IEEEremainder(-zen, 2 * Math.PI);
		frontSight[0] = az;
		frontSight[1] = zen;
		frontSight[2] = dist;
		return frontSight;
	}

	/**
	 * Converts {az, zen, dist} to x, y, z with zenith from +z. For example, TMR_LOCATION {0,
	 * 3*pi/4, 0.14} gives about {0.099, 0, -0.099}.
	 */
	private double[] sphereToCart(double az, double zen, double dist)
	{
		double[] cart = new double[3];
		cart[0] = dist * Math.sin(zen) * Math.cos(az);
		cart[1] = dist * Math.sin(zen) * Math.sin(az);
		cart[2] = dist * Math.cos(zen);
		return cart;
	}

	/**
	 * Converts x, y, z to {azimuth, zenith, distance}, with zenith measured from the +z axis as in
	 * sphereToCart. Azimuth comes out in (-pi, pi] and zenith in [0, pi]. It returns null when all
	 * three are zero, and callers index the result without a null check, so the origin must never
	 * be passed in.
	 */
	private double[] cartToSphere(double x, double y, double z)
	{
		double[] sphere = new double[3];
		if(x != 0)
		{
			sphere[0] = Math.atan(y/x);
			// atan only covers (-pi/2, pi/2), so the quadrant is fixed by adding pi here and again
			// below for y < 0. For x > 0 and y < 0 both additions fire, and the extra 2*pi is
			// removed by IEEEremainder at the end. For example x=1, y=-1 gives -pi/4 + pi + pi =
			// 7*pi/4, which reduces to -pi/4. For x=-1, y=-1 only the y < 0 step fires: pi/4 + pi
			// = 5*pi/4, which reduces to -3*pi/4.
			if( (x < 0 && y >= 0) || (x > 0 && y < 0))
				sphere[0] += Math.PI;
		}
		else
		{
			if (y == 0)
			{
				// With x and y both zero the point lies on the vertical axis, where every azimuth
				// is correct, so 0 is used. Only the origin itself has no direction at all.
				if (z == 0)
					return null; //violation
				else sphere[0] = 0.0; //straight under tracker;
			}
			else
				sphere[0] = Math.PI / 2.0; //straight in front of tracker;
		}
		// This also covers x=0 with y < 0: pi/2 + pi = 3*pi/2, which reduces to -pi/2.
		if (y < 0)
			sphere[0] += Math.PI;
		sphere[2] = Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0) + Math.pow(z, 2.0));
		sphere[1] = Math.acos(z/sphere[2]);
		// IEEEremainder by 2*pi folds the azimuth back into [-pi, pi]. The zenith from acos is
		// already in [0, pi] and passes through unchanged.
		sphere[0] = Math.IEEEremainder(sphere[0], 2*Math.PI);
		sphere[1] = Math.IEEEremainder(sphere[1], 2*Math.PI);
		return sphere;
	}
	
	
	/**
	 * Transforms a spherical coordinate (azimuth-zenith-radius) from a given coordinate
	 * system (described by an offset vector and rotation angles) to a standardized
	 * world coordinate system.
	 * 
	 * @param locfrom
	 *             Spherical coordinate to be transformed (with units of [radians, radians, meters])
	 *             {azimuth, zenith, radius}
	 * @param offsetvec
	 *             Cartesian coordinate corresponding to the origin of the local system (with
	 *             units of [meters])
	 *             {x, y, z}
	 * @param rotangs
	 *             Rotation angles about the principal axes, (follows Euler rotations about
	 *             standard {x,y,z} axes, with units of [radians])
	 * @return Spherical coordinate locto (calculated from locfrom) in the world coordinate
	 *             system according to the rotations and translations specified in this function
	 */
	public double[] coordTransfer(double[] locfrom, double[] offsetvec, double[] rotangs) 
	{
		double locto[];
		double x[] = new double[3];
		double temp[] = new double[3];
		double alpha,beta,gamma;
		alpha=rotangs[0]; beta=rotangs[1]; gamma=rotangs[2];

		//rotation matrices
		double Tx[][] = new double[3][3];
		double Ty[][] = new double[3][3];
		double Tz[][] = new double[3][3];

		// Spherical to cartesian, with zenith from +z as in sphereToCart.
		x[0] = locfrom[2]*Math.sin(locfrom[1])*Math.cos(locfrom[0]);
		x[1] = locfrom[2]*Math.sin(locfrom[1])*Math.sin(locfrom[0]);
		x[2] = locfrom[2]*Math.cos(locfrom[1]);
		for (int i=0; i<3; i++) {
			temp[i] = x[i];
			for (int j=0; j<3; j++) {
				Tx[i][j]=0.0; Ty[i][j]=0.0; Tz[i][j]=0.0;
				if (i==j){
					Tx[i][j]=1.0; Ty[i][j]=1.0; Tz[i][j]=1.0;
				}
			}
		}
		//Construct rotation matrices
		Tx[1][1] = Math.cos(alpha); Tx[2][2] = Math.cos(alpha);
		Tx[1][2] = -Math.sin(alpha); Tx[2][1] = Math.sin(alpha);
		Ty[0][0] = Math.cos(beta); Ty[0][2] = Math.sin(beta);
		Ty[2][0] = -Math.sin(beta); Ty[2][2] = Math.cos(beta);
		Tz[0][0] = Math.cos(gamma); Tz[0][1] = -Math.sin(gamma);
		Tz[1][0] = Math.sin(gamma); Tz[1][1] = Math.cos(gamma);
		//Transform cartesian location: local system to world system
		//x = Tx*(Ty*(Tz*x))+offsetvec
		temp = MatrixTimesVector(Tz,x);
		temp = MatrixTimesVector(Ty,temp);
		temp = MatrixTimesVector(Tx,temp);
		
		// The offset is added after rotating, so it is expressed in world axes.
		for (int i=0; i<3; i++) temp[i] += offsetvec[i];
		
		// The result is null when the transformed point lands on the origin.
		locto = cartToSphere(temp[0],temp[1],temp[2]);
		return locto;
	}
	
	/**
	 * Goes the other way from coordTransfer. The offset is removed before rotating, and then Tx,
	 * Ty and Tz are applied in that order. Tx, Ty and Tz carry the opposite sine signs to those in
	 * coordTransfer, and the result is null when the point coincides with the offset.
	 */
	private double[] coordTransferBack(double[] locto, double[] offsetvec, double[] rotangs) {
		double locfrom[];
		double x[] = new double[3];
		double temp[] = new double[3];
		double alpha,beta,gamma;
		alpha=rotangs[0]; beta=rotangs[1]; gamma=rotangs[2];
		//rotation matrices
		double Tx[][] = new double[3][3];
		double Ty[][] = new double[3][3];
		double Tz[][] = new double[3][3];

		x[0] = locto[2]*Math.sin(locto[1])*Math.cos(locto[0]);
		x[1] = locto[2]*Math.sin(locto[1])*Math.sin(locto[0]);
		x[2] = locto[2]*Math.cos(locto[1]);
		for (int i=0; i<3; i++) {
			temp[i] = x[i]-offsetvec[i];
			for (int j=0; j<3; j++) {
				Tx[i][j]=0.0; Ty[i][j]=0.0; Tz[i][j]=0.0;
				if (i==j){
					Tx[i][j]=1.0; Ty[i][j]=1.0; Tz[i][j]=1.0;
				}
			}
		}
		//Construct rotation matrices
		Tx[1][1] = Math.cos(alpha); Tx[2][2] = Math.cos(alpha);
		Tx[1][2] = Math.sin(alpha); Tx[2][1] = -Math.sin(alpha);
		Ty[0][0] = Math.cos(beta); Ty[0][2] = -Math.sin(beta);
		Ty[2][0] = Math.sin(beta); Ty[2][2] = Math.cos(beta);
		Tz[0][0] = Math.cos(gamma); Tz[0][1] = Math.sin(gamma);
		Tz[1][0] = -Math.sin(gamma); Tz[1][1] = Math.cos(gamma);
		//reverse transform of cartesian location
		//x = Tz*(Ty*(Tx*temp))
		temp = MatrixTimesVector(Tx,temp);
      temp = MatrixTimesVector(Ty,temp);
 		temp = MatrixTimesVector(Tz,temp);
		locfrom = cartToSphere(temp[0],temp[1],temp[2]);
		return locfrom;
	}
	
	//This function multiplies a 3x3 matrix and a 3x1 vector, returning the 3x1 vector
	private double[] MatrixTimesVector (double[][] m, double[] x) {
		double y[];
		y=new double[3];
		for (int i=0; i < 3; i++) {
			for (int j=0; j < 3; j++) {
				// This relies on a new double array starting at zero.
				y[i] += m[i][j] * x[j];
			}
		}
		return y;
	}

	/**
	 * The control surface handed to the SimulatorAPI application. Its methods write the outer
	 * simulator's fields directly.
	 */
	private class TrkSimInterfaceImplementer
		implements TrackerSimInterface
	{
		/**
		 * Implemented as specified by interface.
		 */
		public TrkSimInterfaceImplementer()
		{
		}
	/**
	* {@inheritDoc}
	*/
		public void setSimPosition(int timeInc, final Nest nest)
		{
			// currPos captures the position before any update, so a DistanceTrigger path runs from
			// where the beam was to the chosen nest.
			double currPos[] = new double[3], targetPos[] = new double[3]; 
			Target tempTarget = new Target();
			Nest printNest = new Nest();
			currPos[0] = azimuth; currPos[1] = zenith; currPos[2] = workingDistance;
				for(int i = 0; i < nestList.size(); i++)
				{
						printNest = (Nest)nestList.get(i);
						if((printNest.getNestName()).equals(nest.getNestName()))
							break;
				}
				targetPos = printNest.getPosition();
				// When the current target sits on this nest, only the angles and distanceDelta
				// follow it. ADMDistance keeps its value, so ADMDistance 2.0 and a nest at 2.3
				// give a distanceDelta of 0.3.
				if(target.getTargetName().equals(nest.getClassmateName())) //target's classmate is the current nest
				{
					azimuth = targetPos[0];
					zenith = targetPos[1];
					distanceDelta = targetPos[2] - ADMDistance;
				}
			else //target is not set to current nest
			{
				// Otherwise the target is looked up at the current angles, before anything is
				// changed.
				tempTarget = findCurrentTarget(azimuth, zenith); //check for a target at the current position
				if(!tempTarget.getTargetName().equals(""))
				{
					targetValid = true; //target found from search
					target = tempTarget; 
					setCurrentTargetPosition(workingDistance);
					targetPresent = true;
					for(int j = 0; j < nestList.size(); j++)
					{
						printNest = (Nest)nestList.get(j);
						if(printNest.getClassmateName().equals(target.getTargetName()))
							distanceDelta = printNest.getPosition()[2] - ADMDistance;
					}
				}				
				else //target is not found here
				{
					targetPresent = false;
					targetValid = false;
					target = new Target();
				}
			}
			if(conTrigger instanceof DistanceTrigger) //send points from current to destination
			{
			double distance = ((DistanceTrigger)conTrigger).getDistance();
			// sendPoints receives spherical start and end points and uses the trigger's distance
			// as the step.
			sendPoints(currPos, targetPos, distance);
			}
 		}
		
		public void setSimTrkPosition(double[]position, double[]rotation)
		{
			// Only the pose of this.tracker changes. Nests already relocated keep their positions
			// until setSimNestList runs.
			tracker.setAbsPosition(position, rotation);
		}

	/**
	* {@inheritDoc}
	*/
		public void updateSimPosition()
		{
			// With no target held, the lock is re-evaluated at the current angles. A held target
			// then follows its nest.
			if(target.getTargetName().equals(""))
			{
				target = findCurrentTarget(azimuth, zenith);
				if(!target.getTargetName().equals(""))
				{
					setCurrentTargetPosition(workingDistance);
					targetPresent = true;
					targetValid = true;
				}
				else
				{
					targetPresent = false;
					targetValid = false;
				}
			}
			Nest currentNest = new Nest();
			if(!target.getTargetName().equals(""))
			{
			for(int i = 0; i < nestList.size(); i++)
			{
				currentNest = (Nest)nestList.get(i);
				if(currentNest.getClassmateName().equals(target.getTargetName()))
					break;
			}
			// A tool master nest keeps its tracker-relative position, so the angles are not moved
			// for its target, nor when no nest holds the target.
			if(currentNest.getClassmateName().equals(target.getTargetName()) && !(currentNest.getNestName().startsWith("TMR_"))) //target is a  sim ball
			{
				double[] currentPosition = currentNest.getPosition();
				azimuth  = currentPosition[0];
				zenith = currentPosition[1];
				distanceDelta = currentPosition[2] - ADMDistance;
			}
			}
		}

	/** 
	* {@inheritDoc}
	*/
			public void setSimMaterialTempData(final MaterialTemp matTemp)
			{
				materialTemp = (MaterialTemp)matTemp.clone();
			}

	/**
	* {@inheritDoc}
	*/
			public void setSimNoiseData(final Noise noise)
			{
				TrackerVectorSim.this.noise = (Noise)noise.clone();
			}

	/**
	* {@inheritDoc}
	*/
				public void setSimNestList(LinkedList nestList)
				{
					// The nests are cloned into a fresh list and then relocated, so the coordinate
					// type and tracker pose at call time apply. Call setSimCoordinate and
					// setSimTrkPosition first for them to take effect.
					TrackerVectorSim.this.nestList = new LinkedList();
					Nest originalNest = new Nest(), modifiedNest = new Nest();
					for(int j = 0; j < nestList.size(); j++)
					{
						originalNest = (Nest)nestList.get(j);
						modifiedNest = (Nest)originalNest.clone();
						TrackerVectorSim.this.nestList.add(j, modifiedNest);
					}
					relocateNestList(TrackerVectorSim.this.nestList);
				}
/**
* {@inheritDoc}
*/
				public void setSimTargetList(LinkedList targetList)
				{
					TrackerVectorSim.this.targetList = new LinkedList();
					Target originalTarget = new Target(), modifiedTarget = new Target();
					for(int j = 0; j < targetList.size(); j++)
					{
						originalTarget = (Target)targetList.get(j);
						modifiedTarget = (Target)originalTarget.clone();
						TrackerVectorSim.this.targetList.add(j, modifiedTarget);
					}
				}

/**
* {@inheritDoc}
*/
				public void setSimTrackerList(LinkedList trackerList)
				{
				TrackerVectorSim.this.trackerList = new LinkedList();
				Trackers originalTracker = new Trackers(), modifiedTracker = new Trackers();
				for(int j = 0; j < trackerList.size(); j++)
				{
					originalTracker = (Trackers)trackerList.get(j);
					modifiedTracker = (Trackers)originalTracker.clone();
					TrackerVectorSim.this.trackerList.add(j, modifiedTracker);
				}
				}

/**
* {@inheritDoc}
*/
				public void setSimCurrentTarget(int number)
				{
					// number is a 0-based index into targetList, and an out-of-range value throws
					// IndexOutOfBoundsException. targetPresent and targetValid are left unchanged.
					target = (Target)targetList.get(number);
				}

	/**
	 * Sets the status of every target in the target list that shares a name with
	 * <code>target</code> to "Blocked" or to an empty string. Blocking the current
	 * target clears it; unblocking looks for a target at the current position.
	 */
				public void setSimTargetBlocked(boolean blocked, Target target)
				{
					Target currentTarget;
					for(int i = 0; i < targetList.size(); i++)
					{//set all flags for the targets which have this name
						currentTarget = (Target)targetList.get(i);
						// Matching is by target name, so every entry sharing the name changes
						// status, whichever nest it sits in.
						if(target.getTargetName().equals(currentTarget.getTargetName()))
						{
						if(blocked)
							currentTarget.setTargetStatus("Blocked");
						else 
							currentTarget.setTargetStatus("");
						}
					}
					if(blocked) //all objects with the same name as the new target are blocked
					{
						if(!TrackerVectorSim.this.target.getTargetName().equals("") && 
								target.getTargetName().equals(TrackerVectorSim.this.target.getTargetName()))
						{ //nothing can be read here, so the target is not present
							targetPresent = false;
							targetValid = false;
							TrackerVectorSim.this.target = new Target();
						}
					}
					else //non-blocked case
					{
						// Unblocking rechecks the current direction, which can pick up any
						// unblocked target there, not only the one passed in.
						Target blockedTarget = findCurrentTarget(azimuth, zenith);
						if(blockedTarget.getTargetName().equals(""))
						{
							targetPresent = false;
							targetValid = false;
							TrackerVectorSim.this.target = new Target();
						}
						else
						{
							TrackerVectorSim.this.target = blockedTarget;
							targetPresent = true;
							setCurrentTargetPosition(workingDistance);
							if(useADM == ADM_ONLY)
								targetValid = true;
						}
					}

				}

	/**
	* {@inheritDoc}
	*/
				public void deleteSimTarget(final Target target)
				{
					// Only the current lock is cleared. targetList keeps the entry, so a later
					// lookup at that nest can find it again.
					if(target.getTargetName().equals(TrackerVectorSim.this.target.getTargetName()))
					{//then the target is deleted
						targetPresent = false;
						targetValid = false;
						TrackerVectorSim.this.target = new Target();
					}
				}

/**
* {@inheritDoc}
*/
				public void setSimCoordinate(int coorselector)
				{
					// This takes effect at the next relocation, and relocateNestList treats any
					// value other than 1 as cartesian.
					coordinate = coorselector;
				}
	}

	/**
	 * Reads the data file line by line. Text after ';' is a comment. The first quoted string on a
	 * line is the name, the second is the classmate, and the rest is split on whitespace.
	 * Recognised lines are: TRACKER "name" ip x y z rx ry rz ["classmate"]; NEST "name" a b c
	 * ["classmate"]; TARGET "name" "classmate" YES|NO, where only YES means Blocked; MATERIAL_TEMP
	 * temperature status; NOISE n0 n1 n2 n3; and COORDINATE_SYSTEM_TYPE 0|1. Other keywords are
	 * skipped.
	 */
	public void loadData(String filename)
	{
		LinkedList tempTrackerList = new LinkedList();
		LinkedList tempNestList = new LinkedList();
		LinkedList tempTargetList = new LinkedList();
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new FileReader(filename));
			String s;
			int start, end;
			while((s = in.readLine()) != null)
			{
				String slashed = "", quoted = "", name = "", classmate = "";
				if((start = s.indexOf(';')) != -1) {
					slashed = s.substring(0, start);
				} else {
					slashed = s;
				}
				if (slashed.trim().equals("")) {
					continue;
				}
				if( (start = slashed.indexOf('"',0)) != -1 &&
					    (end = slashed.indexOf('"',start+1)) != -1) { //remove quotes
					name = slashed.substring(start+1, end);
					quoted = slashed.substring(0,start) + slashed.substring(end+1);
				} else {
					quoted = slashed;
				}
				if( (start = quoted.indexOf('"',0)) != -1 &&
					    (end = quoted.indexOf('"',start+1)) != -1) { //remove quotes
					classmate = quoted.substring(start+1, end);
					s = quoted.substring(0,start) + quoted.substring(end+1);
				} else {
					s=quoted;
					classmate = "";
				}
				StringTokenizer st = new StringTokenizer(s, " \t\n\r");
				// A line with too few tokens throws NoSuchElementException, which is caught at the
				// bottom. Loading stops there, and the tracker, nest and target lists read so far
				// do not replace the current ones, although MATERIAL_TEMP, NOISE and
				// COORDINATE_SYSTEM_TYPE values already read stay applied. A non-numeric value
				// throws NumberFormatException, which is not caught and leaves the constructor.
				String inputToken = st.nextToken();
				if(inputToken.equals("TRACKER"))
				{
					Trackers tempTracker = new Trackers();
					tempTracker.setName(name);
					tempTracker.setIPAddress(st.nextToken());
					if(!(classmate == null)) //if it's null, doesn't need to be set
						tempTracker.setClassmate(classmate);
					double [] trackerPosition = new double[3];
					double [] trackerRotation = new double[3];
					for(int i = 0; i < 3; i++)
						trackerPosition[i] = Double.valueOf(st.nextToken()).doubleValue();
					for(int i = 0; i < 3; i++)
						trackerRotation[i] = Double.valueOf(st.nextToken()).doubleValue();
					tempTracker.setAbsPosition(trackerPosition, trackerRotation);
					tempTrackerList.add(tempTracker);
				}
				else if(inputToken.equals("NEST"))
				{
					Nest tempNest = new Nest();
					tempNest.setNestName(name);
					if(!(classmate == null)) //if it's null, doesn't need to be set
						tempNest.setClassmateName(classmate);
					//create the nest, add to list
					double [] nestPosition = new double[3];
					for(int i = 0; i < 3; i++)
						nestPosition[i] = Double.valueOf(st.nextToken()).doubleValue();
					tempNest.setAbsPosition(nestPosition);
					tempNestList.add(tempNest);
				}
				else if(inputToken.equals("TARGET"))
				{
					Target tempTarget = new Target();
					tempTarget.setTargetName(name);
						tempTarget.setClassmate(classmate);
					inputToken = st.nextToken();
					if(inputToken.equals("YES"))
						tempTarget.setTargetStatus("Blocked");
					else
						tempTarget.setTargetStatus(""); //not blocked
					tempTargetList.add(tempTarget);
				}
				else if(inputToken.equals("MATERIAL_TEMP"))
				{
					materialTemp.setTemperature(Double.valueOf(st.nextToken()).doubleValue());
					materialTemp.setStatus(Integer.valueOf(st.nextToken()).intValue());
				}
				else if(inputToken.equals("NOISE"))
				{
					double [] noise = new double[4];
					// More than four values are read in groups of four and the last group wins. A
					// count that is not a multiple of four stops the load through
					// NoSuchElementException, and a NOISE line with no values sets all four to 0.
					while(st.countTokens() != 0 )
					{
					for(int i = 0; i < 4; i++)
						noise[i] = Double.valueOf(st.nextToken()).doubleValue();
					}
					this.noise.setNoise(noise);
				}
				else if(inputToken.equals("COORDINATE_SYSTEM_TYPE"))
				{
					if(st.countTokens() != 0)
					{
						this.coordinate = Integer.valueOf(st.nextToken()).intValue();
					// The setting is only used after the whole file is read, so its position in
					// the file does not matter.
					if(this.coordinate < 0 || this.coordinate > 1)
						this.coordinate = 0; //out of range falls back to 0
					}
				}
			}
			in.close();
			//transfer the new values to the object instance variables
			this.trackerList = tempTrackerList;
			this.nestList = tempNestList;
			this.targetList = tempTargetList;
			// With no TRACKER lines, a default tracker and its TMR nest are added so that
			// connect() has an address to match. The TMR position is stored as cartesian when
			// coordinate is 0, like the other nest data.
			if(this.trackerList.size() == 0) {
				Trackers defaultTracker = new Trackers();
				defaultTracker.setIPAddress("128.128.128.100");
				defaultTracker.setName("DefaultTracker");
				this.trackerList.add(defaultTracker);
				Nest defaultNest = new Nest();
				defaultNest.setNestName("TMR_DefaultTracker");
				double [] defaultTMR = TMR_LOCATION;
				if(this.coordinate == 0) //nest data are cartesian
					defaultTMR = this.sphereToCart(defaultTMR[0], defaultTMR[1], defaultTMR[2]);
				defaultNest.setAbsPosition(defaultTMR);
				this.nestList.add(defaultNest);
			}
			// Each tracker gets a nest named TMR_ plus the tracker name. A tracker classmate
			// becomes a target whose classmate is that nest, and the nest's classmate name is set
			// to it, linking them both ways for findCurrentTarget. The positions stored here are
			// replaced by TMR_LOCATION in relocateNestList.
			for(int i = 0; i < this.trackerList.size(); i++)
			{
				//first add the tool master for each tracker
				Trackers currentTracker = (Trackers)this.trackerList.get(i);
				Nest trackerNest = new Nest();
				if(!currentTracker.getClassmate().equals(""))
					trackerNest.setClassmateName(currentTracker.getClassmate());
				trackerNest.setNestName("TMR_" + currentTracker.getName());
				double [] trackerMaster = TMR_LOCATION;
				if(coordinate == 0) //nest data are cartesian
					trackerMaster = this.sphereToCart(trackerMaster[0],
							trackerMaster[1], trackerMaster[2]);
				trackerNest.setAbsPosition(trackerMaster);
				this.nestList.add(trackerNest);
				//then add the tracker's classmate as a target on its tool master
				Target t1 = new Target();
				if(!currentTracker.getClassmate().equals("")){
					t1.setTargetName(currentTracker.getClassmate());
					t1.setClassmate("TMR_" + currentTracker.getName());
					this.targetList.add(t1);
				}
			}
		}
		catch (IOException ex) {
			// If the file cannot be opened or read, the default tracker and nest are appended to
			// the current lists, and no TMR_ nests or tracker targets are added for other
			// trackers.
			Trackers defaultTracker = new Trackers();
			defaultTracker.setIPAddress("128.128.128.100");
			defaultTracker.setName("DefaultTracker");
			this.trackerList.add(defaultTracker);
			Nest defaultNest = new Nest();
			defaultNest.setNestName("TMR_DefaultTracker");
			double [] defaultTMR = TMR_LOCATION;
			defaultTMR = this.sphereToCart(defaultTMR[0], defaultTMR[1], defaultTMR[2]);
			defaultNest.setAbsPosition(defaultTMR);
			this.nestList.add(defaultNest);
		}
		catch(NoSuchElementException ex)
		{}
		finally
		{
			if(in != null)
				try { in.close(); } catch(IOException ignored) {}
		}
	}

	/**
	 * Writes trackers, nests, targets, material temperature, noise and coordinate type to
	 * result.dat in the layout loadData reads. The in-memory lists are modified along the way.
	 */
	private void saveData()
	{
		try {
			PrintWriter p = new PrintWriter(new FileWriter("result.dat"), true);
			p.println(";tracker information");
			for(int i = 0; i < this.trackerList.size(); i++)
			{
				Trackers currentTracker = (Trackers)this.trackerList.get(i);
				p.print("TRACKER " + "\"" + currentTracker.getName() + "\" " + currentTracker.getIPAddress() + " ");
				double[]position = currentTracker.getPosition();
				for(int j = 0; j < 3; j++)
					p.print(Double.valueOf(position[j]).toString() + " ");
				double[]rotation = currentTracker.getRotation();
				for(int j = 0; j < 3; j++)
					p.print(Double.valueOf(rotation[j]).toString() + " ");
				if(!currentTracker.getClassmate().equals(""))
					p.print("\"" + currentTracker.getClassmate() + "\"");
				p.println("");
			}
			p.println(";nest information");
			if (this.nestList.size() != 0)
				this.nestList.removeFirst(); //the first nest is not saved
			for(int i = 0; i < this.nestList.size(); i++)
			{
				Nest currentNest = (Nest)this.nestList.get(i);
				p.print("NEST " + "\"" + currentNest.getNestName());
				p.print("\" ");
				double[]position = currentNest.getPosition();
				for(int j = 0; j < 3; j++)
					p.print(Double.valueOf(position[j]).toString() + " ");
				if(currentNest.getClassmateName() != "")
					p.print("\"" + currentNest.getClassmateName() + "\"");
				p.println("");
			}
			p.println(";target information");
			//remove all tmr targets from the target list
				for(int i = 0; i < this.targetList.size(); i++)
				{
					if(((Target)this.targetList.get(i)).getClassmate().equals("TMR"))
						this.targetList.remove(i);
				}
			for(int i = 0; i < this.targetList.size(); i++)
			{
				Target currentTarget = (Target)this.targetList.get(i);
				p.print("TARGET \"" + currentTarget.getTargetName() + "\" " + 
								"\"" + currentTarget.getClassmate() + "\" ");
				if(currentTarget.getTargetStatus().equals(""))
					p.print("NO");
				else
					p.print("YES");
				p.println("");
			}
			p.println(";material temperature");
			p.print("MATERIAL_TEMP " + this.materialTemp.getTemperature()+ " " + this.materialTemp.getStatus());
			p.println("");
			p.println(";noise");
			p.print("NOISE ");
			double [] noise = this.noise.getNoise();
			for(int j = 0; j < 4; j++)
				p.print(Double.valueOf(noise[j]).toString() + " ");
			p.println("");
			p.println(";coordinate system");
			p.print("COORDINATE_SYSTEM_TYPE " + this.coordinate);
			p.println("");
			p.close();
		}
		catch(IOException ex)
		{}
	}

	/**
	 * Seeds the tag store for readOneTimeData and writeOneTimeData, and a tag must appear here to
	 * be readable or writable. Plain literals box to Double and L-suffixed ones box to Long, so
	 * readers must cast accordingly.
	 */
	private void initDatabase() {
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.T0", 0.23546875);
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a20", -0.0512315);
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a11", 0.0208004);
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.k", 2.0);
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a30", 0.00358119);
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a21", -0.00591751);
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a00", -0.0529813);
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a01", 0.0226044);
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a31", 0.00405172);
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a10", 0.672379);
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a02", -0.0269995);
		this.database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a12", 0.0024508);
		this.database.put("Weather.Device.Air Pressure.Reading", 500.0);
		this.database.put("Weather.Device.Air Pressure.Compensation.Offset", 100.0);
		this.database.put("Weather.Device.Humidity.Compensation.Data Sheet.Offset", 0.865);
		this.database.put("Weather.Device.Humidity.Compensation.Data Sheet.Scale", 32.352);
		this.database.put("System.Stored Location.1 1/2 TMR.Azimuth", 1.5);
		this.database.put("System.Stored Location.1 1/2 TMR.Zenith", 1.5);
		this.database.put("System.Stored Location.1 1/2 TMR.Distance", 1.5);
		this.database.put("System.Stored Location.1 1/2 TMR.Azimuth Backsight", 181.5);
		this.database.put("System.Stored Location.1 1/2 TMR.Zenith Backsight", -1.5);
		this.database.put("System.Stored Location.1 1/2 TMR.Distance Backsight", 1.5);
		this.database.put("System.Stored Location.1/2 TMR.Azimuth", 0.5);
		this.database.put("System.Stored Location.1/2 TMR.Zenith", 0.5);
		this.database.put("System.Stored Location.1/2 TMR.Distance", 0.5);
		this.database.put("System.Stored Location.1/2 TMR.Azimuth Backsight", 180.5);
		this.database.put("System.Stored Location.1/2 TMR.Zenith Backsight", -0.5);
		this.database.put("System.Stored Location.1/2 TMR.Distance Backsight", 0.5);
		this.database.put("System.Stored Location.7/8 TMR.Azimuth", 0.875);
		this.database.put("System.Stored Location.7/8 TMR.Zenith", 0.875);
		this.database.put("System.Stored Location.7/8 TMR.Distance", 0.875);
		this.database.put("System.Stored Location.7/8 TMR.Azimuth Backsight", 180.875);
		this.database.put("System.Stored Location.7/8 TMR.Zenith Backsight", -0.875);
		this.database.put("System.Stored Location.7/8 TMR.Distance Backsight", 0.875);
		this.database.put("System.Stored Location.Cube.Azimuth", 1.0);
		this.database.put("System.Stored Location.Cube.Zenith", 1.0);
		this.database.put("System.Stored Location.Cube.Distance", 1.0);
		this.database.put("System.Stored Location.Cube.Azimuth Backsight", 4.14);
		this.database.put("System.Stored Location.Cube.Zenith Backsight", -1.0);
		this.database.put("System.Stored Location.Cube.Distance Backsight", 1.0);
		this.database.put("System.Stored Location.Mirror.Azimuth", 2.0);
		this.database.put("System.Stored Location.Mirror.Zenith", 2.0);
		this.database.put("System.Stored Location.Mirror.Distance", 2.0);
		this.database.put("System.Stored Location.Mirror.Azimuth Backsight", 5.14);
		this.database.put("System.Stored Location.Mirror.Zenith Backsight", -2.0);
		this.database.put("System.Stored Location.Mirror.Distance Backsight", 2.0);
		this.database.put("Position Device.PSD.Raw.A", 0.25);
		this.database.put("Position Device.PSD.Raw.B", 0.25);
		this.database.put("Position Device.PSD.Raw.C", 0.25);
		this.database.put("Position Device.PSD.Raw.D", 0.25);
		this.database.put("Position Device.PSD.Scale", 0.25);
		this.database.put("Position Device.Azimuth Encoder.Raw", 0.8);
		this.database.put("Position Device.Zenith Encoder.Raw", 0.8);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map1", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map2", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map3", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map4", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map5", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map6", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map7", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map8", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map9", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map10", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map11", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map12", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map13", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map14", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map15", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map16", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map17", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map18", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map19", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map20", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map21", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map22", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map23", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map24", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map25", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map26", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map27", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map28", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map29", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map30", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map31", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map32", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map33", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map34", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map35", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map36", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map37", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map38", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map39", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map40", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map41", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map42", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map43", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map44", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map45", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map46", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map47", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map48", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map49", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map50", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map51", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map52", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map53", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map54", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map55", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map56", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map57", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map58", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map59", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map60", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map61", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map62", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map63", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map64", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map65", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map66", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map67", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map68", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map69", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map70", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map71", 0.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Map72", 0.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map1", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map2", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map3", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map4", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map5", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map6", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map7", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map8", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map9", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map10", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map11", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map12", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map13", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map14", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map15", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map16", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map17", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map18", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map19", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map20", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map21", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map22", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map23", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map24", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map25", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map26", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map27", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map28", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map29", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map30", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map31", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map32", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map33", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map34", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map35", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map36", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map37", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map38", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map39", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map40", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map41", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map42", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map43", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map44", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map45", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map46", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map47", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map48", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map49", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map50", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map51", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map52", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map53", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map54", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map55", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map56", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map57", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map58", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map59", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map60", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map61", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map62", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map63", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map64", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map65", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map66", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map67", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map68", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map69", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map70", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map71", 90.0);
		this.database.put("Position Device.Zenith Encoder.Compensation.Map72", 90.0);
		this.database.put("Standard.Encoder.Raw", 0.0);
		this.database.put("Weather.Device.Temperature.Ext1.Raw", 25.0);
		this.database.put("Weather.Device.Temperature.Ext2.Raw", 25.0);
		this.database.put("Weather.Device.Temperature.Ext3.Raw", 25.0);
		this.database.put("Weather.Device.Temperature.Ext4.Raw", 25.0);
		this.database.put("Weather.Device.Temperature.Ext5.Raw", 25.0);
		this.database.put("Weather.Device.Temperature.Ext6.Raw", 25.0);
		this.database.put("Weather.Device.Temperature.Ext7.Raw", 25.0);
		this.database.put("Weather.Device.Temperature.Ext8.Raw", 25.0);
		this.database.put("Weather.Device.Temperature.Ext1.Compensation.A", 0.1);
		this.database.put("Weather.Device.Temperature.Ext1.Compensation.B", 0.1);
		this.database.put("Weather.Device.Temperature.Ext1.Compensation.C", 0.1);
		this.database.put("Weather.Device.Temperature.Ext2.Compensation.A", 0.2);
		this.database.put("Weather.Device.Temperature.Ext2.Compensation.B", 0.2);
		this.database.put("Weather.Device.Temperature.Ext2.Compensation.C", 0.2);
		this.database.put("Weather.Device.Temperature.Ext3.Compensation.A", 0.3);
		this.database.put("Weather.Device.Temperature.Ext3.Compensation.B", 0.3);
		this.database.put("Weather.Device.Temperature.Ext3.Compensation.C", 0.3);
		this.database.put("Weather.Device.Temperature.Ext4.Compensation.A", 0.4);
		this.database.put("Weather.Device.Temperature.Ext4.Compensation.B", 0.4);
		this.database.put("Weather.Device.Temperature.Ext4.Compensation.C", 0.4);
		this.database.put("Weather.Device.Temperature.Ext5.Compensation.A", 0.5);
		this.database.put("Weather.Device.Temperature.Ext5.Compensation.B", 0.5);
		this.database.put("Weather.Device.Temperature.Ext5.Compensation.C", 0.5);
		this.database.put("Weather.Device.Temperature.Ext6.Compensation.A", 0.6);
		this.database.put("Weather.Device.Temperature.Ext6.Compensation.B", 0.6);
		this.database.put("Weather.Device.Temperature.Ext6.Compensation.C", 0.6);
		this.database.put("Weather.Device.Temperature.Ext7.Compensation.A", 0.7);
		this.database.put("Weather.Device.Temperature.Ext7.Compensation.B", 0.7);
		this.database.put("Weather.Device.Temperature.Ext7.Compensation.C", 0.7);
		this.database.put("Weather.Device.Temperature.Ext8.Compensation.A", 0.8);
		this.database.put("Weather.Device.Temperature.Ext8.Compensation.B", 0.8);
		this.database.put("Weather.Device.Temperature.Ext8.Compensation.C", 0.8);
		this.database.put("Weather.Device.Temperature.Installed.Raw.Value", 25.0);
		this.database.put("Weather.Device.Temperature.Installed.Raw.Status", 0L);
		this.database.put("Weather.Device.Temperature.Installed.Compensation.A", 0.1);
		this.database.put("Weather.Device.Temperature.Installed.Compensation.B", 0.1);
		this.database.put("Weather.Device.Temperature.Installed.Compensation.C", 0.1);
		this.database.put("System.Device.Temperature.Int1.Raw", 25.0);
		this.database.put("System.Device.Temperature.Int2.Raw", 25.0);
		this.database.put("System.Device.Temperature.Int3.Raw", 25.0);
		this.database.put("System.Device.Temperature.Int4.Raw", 25.0);
		this.database.put("System.Device.Temperature.Int5.Raw", 25.0);
		this.database.put("System.Device.Temperature.Int6.Raw", 25.0);
		this.database.put("System.Device.Temperature.Int7.Raw", 25.0);
		this.database.put("System.Device.Temperature.Isolator.Raw", 25.0);
		this.database.put("FanCtrl.1.Temperature.Raw", 25.0);
		this.database.put("FanCtrl.2.Temperature.Raw", 25.0);
		this.database.put("FanCtrl.3.Temperature.Raw", 25.0);
		this.database.put("FanCtrl.4.Temperature.Raw", 25.0);
		this.database.put("System.Device.Temperature.Int1.Compensation.A", 0.1);
		this.database.put("System.Device.Temperature.Int1.Compensation.B", 0.1);
		this.database.put("System.Device.Temperature.Int1.Compensation.C", 0.1);
		this.database.put("System.Device.Temperature.Int2.Compensation.A", 0.2);
		this.database.put("System.Device.Temperature.Int2.Compensation.B", 0.2);
		this.database.put("System.Device.Temperature.Int2.Compensation.C", 0.2);
		this.database.put("System.Device.Temperature.Int3.Compensation.A", 0.3);
		this.database.put("System.Device.Temperature.Int3.Compensation.B", 0.3);
		this.database.put("System.Device.Temperature.Int3.Compensation.C", 0.3);
		this.database.put("System.Device.Temperature.Int4.Compensation.A", 0.4);
		this.database.put("System.Device.Temperature.Int4.Compensation.B", 0.4);
		this.database.put("System.Device.Temperature.Int4.Compensation.C", 0.4);
		this.database.put("System.Device.Temperature.Int5.Compensation.A", 0.5);
		this.database.put("System.Device.Temperature.Int5.Compensation.B", 0.5);
		this.database.put("System.Device.Temperature.Int5.Compensation.C", 0.5);
		this.database.put("System.Device.Temperature.Int6.Compensation.A", 0.6);
		this.database.put("System.Device.Temperature.Int6.Compensation.B", 0.6);
		this.database.put("System.Device.Temperature.Int6.Compensation.C", 0.6);
		this.database.put("System.Device.Temperature.Int7.Compensation.A", 0.7);
		this.database.put("System.Device.Temperature.Int7.Compensation.B", 0.7);
		this.database.put("System.Device.Temperature.Int7.Compensation.C", 0.7);
		this.database.put("System.Device.Temperature.Isolator.Compensation.A", 0.8);
		this.database.put("System.Device.Temperature.Isolator.Compensation.B", 0.8);
		this.database.put("System.Device.Temperature.Isolator.Compensation.C", 0.8);
		this.database.put("FanCtrl.1.Temperature.Compensation.A", 0.9);
		this.database.put("FanCtrl.1.Temperature.Compensation.B", 0.9);
		this.database.put("FanCtrl.1.Temperature.Compensation.C", 0.9);
		this.database.put("FanCtrl.2.Temperature.Compensation.A", 10.0);
		this.database.put("FanCtrl.2.Temperature.Compensation.B", 10.0);
		this.database.put("FanCtrl.2.Temperature.Compensation.C", 10.0);
		this.database.put("FanCtrl.3.Temperature.Compensation.A", 11.0);
		this.database.put("FanCtrl.3.Temperature.Compensation.B", 11.0);
		this.database.put("FanCtrl.3.Temperature.Compensation.C", 11.0);
		this.database.put("FanCtrl.4.Temperature.Compensation.A", 12.0);
		this.database.put("FanCtrl.4.Temperature.Compensation.B", 12.0);
		this.database.put("FanCtrl.4.Temperature.Compensation.C", 12.0);
		this.database.put("FanCtrl.1.Command Output", 0.1);
		// This key was already put above with 25.0. The later put replaces it, so it reads 25.1,
		// and the same holds for FanCtrl.2 to FanCtrl.4.
		this.database.put("FanCtrl.1.Temperature.Raw", 25.1);
		this.database.put("FanCtrl.1.Set Point", 1.0);
		this.database.put("FanCtrl.1.P", 1.0);
		this.database.put("FanCtrl.1.I", 1.0);
		this.database.put("FanCtrl.1.D", 1.0);
		this.database.put("FanCtrl.2.Command Output", 0.2);
		this.database.put("FanCtrl.2.Temperature.Raw", 25.2);
		this.database.put("FanCtrl.2.Set Point", 2.0);
		this.database.put("FanCtrl.2.P", 2.0);
		this.database.put("FanCtrl.2.I", 2.0);
		this.database.put("FanCtrl.2.D", 2.0);
		this.database.put("FanCtrl.3.Command Output", 0.3);
		this.database.put("FanCtrl.3.Temperature.Raw", 25.3);
		this.database.put("FanCtrl.3.Set Point", 3.0);
		this.database.put("FanCtrl.3.P", 3.0);
		this.database.put("FanCtrl.3.I", 3.0);
		this.database.put("FanCtrl.3.D", 3.0);
		this.database.put("FanCtrl.4.Command Output", 0.4);
		this.database.put("FanCtrl.4.Temperature.Raw", 25.4);
		this.database.put("FanCtrl.4.Set Point", 4.0);
		this.database.put("FanCtrl.4.P", 4.0);
		this.database.put("FanCtrl.4.I", 4.0);
		this.database.put("FanCtrl.4.D", 4.0);
		this.database.put("FanCtrl.Isolator.Command Output", 0.5);
		this.database.put("FanCtrl.Isolator.Temperature.Raw", 25.5);
		this.database.put("FanCtrl.Isolator.Set Point", 5.0);
		this.database.put("FanCtrl.Isolator.P", 5.0);
		this.database.put("FanCtrl.Isolator.I", 5.0);
		this.database.put("FanCtrl.Isolator.D", 5.0);
		this.database.put("Servo.Data.Azimuth.Command Torque", 0.1);
		this.database.put("Servo.Data.Azimuth.Command Pos", 0.1);
		this.database.put("Position Device.Azimuth Encoder.Reading", 0.1);
		this.database.put("Servo.Tuning.Azimuth.P", 0.1);
		this.database.put("Servo.Tuning.Azimuth.I", 0.1);
		this.database.put("Servo.Tuning.Azimuth.D", 0.1);
		this.database.put("Servo.Tuning.Azimuth.VFF", 0.1);
		this.database.put("Servo.Data.Zenith.Command Torque", 0.2);
		this.database.put("Servo.Data.Zenith.Command Pos", 0.2);
		this.database.put("Position Device.Zenith Encoder.Reading", 0.2);
		this.database.put("Servo.Tuning.Zenith.P", 0.2);
		this.database.put("Servo.Tuning.Zenith.I", 0.2);
		this.database.put("Servo.Tuning.Zenith.D", 0.2);
		this.database.put("Servo.Tuning.Zenith.VFF", 0.2);
		this.database.put("Target.Uncorrected.Azimuth", 0.0);
		this.database.put("Target.Uncorrected.Zenith", 90.0);
		this.database.put("Position Device.Azimuth Encoder.Compensation.Index Offset", 0.9);
		this.database.put("Position Device.Zenith Encoder.Compensation.Index Offset", 0.9);
		this.database.put("Level.Compensation.Data Sheet.Pos Scale", 0.5);
		this.database.put("Level.Compensation.Data Sheet.Actual Temp", 25.0);
		this.database.put("Level.Compensation.Data Sheet.Scale Temp", 25.5);
		this.database.put("Level.Compensation.Data Sheet.Temp Scale", 0.5);
		this.database.put("Level.Compensation.Data Sheet.Temp Raw", 0.5);
		this.database.put("Level.Compensation.Data Sheet.1st Order Scale", 0.5);
		this.database.put("Level.Compensation.Temperature.Scale", 0.5);
		this.database.put("Level.Compensation.Temperature.Offset", 0.5);
		this.database.put("Level.Compensation.Scale", 0.5);
		this.database.put("Level.Compensation.Scale Temperature", 25.5);
		this.database.put("Level.Compensation.Horizontal Yaw", 0.5);
		this.database.put("Level.Compensation.Vertical Yaw", 0.5);
		this.database.put("Coarse Level.Raw.RX", 0.2);
		this.database.put("Coarse Level.Raw.RY", 0.2);
		this.database.put("Coarse Level.Compensation.Scale", 0.5);
		this.database.put("Coarse Level.Compensation.OffsetRX", 0.6);
		this.database.put("Coarse Level.Compensation.OffsetRY", 0.6);
		this.database.put("motor_state.int_output", 1L);
		this.database.put("control_mode.int_output", 0L);
		this.database.put("adm_state.int_output", 1L);
		this.database.put("shutter_state.int_output", 1L);
		this.database.put("laser.int_output", 2L);
	}
}
