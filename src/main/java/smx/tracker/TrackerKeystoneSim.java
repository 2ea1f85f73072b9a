/*
 * Simulates a laser tracker behind TrackerInterface. Instead of talking to hardware, it keeps a
 * pointing pose (azimuth, zenith and several distances), target flags and session flags in fields.
 * The constructor loads trackers, nests, targets, noise and temperature from a text file and turns
 * nest positions into spherical values in the tracker frame. move, search and home then aim the
 * pose, pick a target from the nests near the beam and snap the pose onto that nest. Point reads
 * report the pose with random noise or, under a distance trigger, points queued by the inner
 * control object that startApplication hands to the SimulatorAPI application. Timed steps sleep in
 * executionDelay, which abort and the stop calls interrupt and wait on through this object's
 * monitor; connect must precede application calls and initialize must precede motion and level
 * calls.
 */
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
 * <b><CODE>TrackerKeystoneSim</CODE></b> defines functionality of tracker
 * simulator.
 * <hr>
 */
public class TrackerKeystoneSim implements TrackerInterface {
	/**
	 * Builds the simulator from "temp.dat" in the working directory. The order matters: loadData
	 * fills the lists, relocateNestList then reads nestList and the tracker pose, and initDatabase
	 * seeds the one-time data keys. At this point the tracker field is the Trackers created just
	 * above, not one from the file. So nests are placed relative to that pose until setSimNestList
	 * relocates them again.
	 */
	public TrackerKeystoneSim() {
		fileName = "temp.dat";
		simInterface = new TrkSimInterfaceImplementer();
		trackerList = new LinkedList();
		nestList = new LinkedList();
		targetList = new LinkedList();
		// materialTemp and noise must exist before loadData, because MATERIAL_TEMP and NOISE
		// records write into these objects rather than replacing them.
		materialTemp = new MaterialTemp();
		noise = new Noise();
		tracker = new Trackers();
		target = new Target();
		// On a successful read loadData swaps in freshly parsed lists. On an IOException it
		// appends a default tracker and nest to the empty lists created above. On a
		// NoSuchElementException those empty lists stay in place.
		loadData(fileName);
		relocateNestList(nestList);
		// Seeds the HashMap that readOneTimeData and writeOneTimeData work on. Only keys put there
		// can be read or written later.
		initDatabase();
	}

	/**
	 * communicates with the trackers
	 */
	public void connect(String address, String userName, String passwd)
			throws TrackerException {
		// Only the address is matched against the loaded trackers. userName and passwd are stored
		// without being compared to anything.
		if (isConnected)
			throw new AlreadyConnectedException();

		 boolean done = false;
		 // The loop does not stop at a match, so when two trackers share an address the last one
		 // in the list is chosen. With no match trackerIndex keeps its old value and done stays
		 // false.
		 for (int i = 0; i < trackerList.size(); i++)
		 if (address.equals(((Trackers) trackerList.get(i)).getIPAddress())) {
		done = true;
		trackerIndex = i;
		 }

		// A match resets pointing and distances to zero. targetPresent and targetValid are left as
		// they were.
		if (done) {
			this.ipAddress = address;
			this.userName = userName;
			this.userPassword = passwd;
			// The chosen tracker's pose is used from here on by measureLevel. Nests are not
			// relocated here: relocateNestList last ran against the tracker pose in force at
			// construction or at the latest setSimNestList.
			tracker = (Trackers) trackerList.get(trackerIndex);
			target = new Target();
			azimuth = 0;
			zenith = 0;
			ADMDistance = 0;
			baseDistance = 0;
			distanceDelta = 0;
			// A fresh application table with no running apps. startApplication,
			// availableApplications and findAppInfo all need it, because appInfo is null before
			// the first connect.
			setAppInfo();
			isConnected = true;
			return;
		}

		// Reached when no loaded tracker has this address, which includes an empty trackerList.
		throw new ConnectFailedException(Tracker.res.getString("IpAddress_Not_Found"));
	}

	/**
	 * Disconnect from the tracker.
	 */
	public void disconnect() throws TrackerException {
		// Disconnect resets the pose and replaces the tracker and target with default objects
		// before clearing the application table.
		if (!isConnected)
			throw new NotConnectedException();
		tracker = new Trackers();
		target = new Target();
		azimuth = 0;
		zenith = 0;
		ADMDistance = 0;
		baseDistance = 0;
		distanceDelta = 0;
		targetPresent = false;
		targetValid = false;
		// clearAppInfo throws InterfaceBusyException while any application is still running. The
		// reset above has already happened by then, but isConnected stays true, so applications
		// must be stopped before disconnecting.
		clearAppInfo();
		isConnected = false;
	}

	/**
	 * Perform the operation specified in method parameter
	 */
	public void trackerCommand(String cmd, int timeout) throws TrackerException {
	}

	/**
	 * Initialize the tracker
	 */
	public void initialize() throws TrackerException {
		// Delegates with justCheckStatus true. The flag only reaches readyToInitialize, which
		// returns true here for any value.
		initialize(true);
	}

	/**
	 * Initialize the tracker
	 */
	public void initialize(boolean justCheckStatus) throws TrackerException {
		// readyToInitialize returns true in this class, so this check throws only if that method
		// is overridden.
		if (!readyToInitialize(justCheckStatus))
			throw new TrackerException(Tracker.res.getString("Tracker_Is_Not_Ready"));
		// A simulated 30 second initialization. abort() interrupts the sleep, and executionDelay
		// swallows the interrupt, so the method still goes on and marks the tracker initialized.
		executionDelay(30000);

		azimuth = 0;
		zenith = 0;
		ADMDistance = 0;
		baseDistance = 0;
		distanceDelta = 0;
		targetPresent = false;
		targetValid = false;

		// isInitialized and isMotorOn together gate move, search, toggleSightOrientation and
		// measureLevel. changeMotorState can later clear isMotorOn without touching isInitialized.
		isInitialized = true;
		isMotorOn = true;
	}

	/**
	 * Initialize the tracker intelligently - that is, the axis will be re-zero'd
	 * only when necessary
	 */
	public void initializeSmart() throws TrackerException {
		initializeSmart(true);
	}

	/**
	 * Initialize the tracker intelligently - that is, the axis will be re-zero'd
	 * only when necessary
	 */
	public void initializeSmart(boolean justCheckStatus) throws TrackerException {
		// No re-zero decision is simulated, so this behaves the same as initialize(boolean): the
		// same check, the same 30 second delay and the same reset.
		if (!readyToInitialize(justCheckStatus))
			throw new TrackerException(Tracker.res.getString("Tracker_Is_Not_Ready"));

		executionDelay(30000);

		azimuth = 0;
		zenith = 0;
		ADMDistance = 0;
		baseDistance = 0;
		distanceDelta = 0;
		targetPresent = false;
		targetValid = false;
		isInitialized = true;
		isMotorOn = true;
	}

	/**
	 * moves the tracker to an absolute or relative position.
	 */
	public void move(double horizontalAngle, double verticalAngle,
			double distance, boolean relative) throws TrackerException {
		// Motion needs both a prior initialize and motors on. changeMotorState(false) makes every
		// later move throw until the motors are turned back on.
		if (!isInitialized || !isMotorOn)
			throw new MotorStateException(Tracker.res.getString("Tracker_Is_Not_Initialized"));
		// A 2 second simulated slew. An abort cuts it short, but the move still completes below.
		executionDelay(2000);

		// In relative mode the angles are added to the current pose, while distance is added to
		// workingDistance, the distance of the last move or point read. For example,
		// workingDistance 2.0 and distance 0.5 give 2.5. Both modes then store the result as base,
		// ADM and working distance.
		if (relative) { // moves to the relative position
			azimuth += horizontalAngle;
			zenith += verticalAngle;
			distance += workingDistance;
		} else { // moves to the absolute position
			azimuth = horizontalAngle;
			zenith = verticalAngle;
		}
		// A move starts a fresh distance measurement, so the offset that setSimPosition and
		// updateSimPosition accumulate is dropped.
		distanceDelta = 0;
		baseDistance = distance;
		ADMDistance = distance;
		workingDistance = distance;

		targetPresent = false;
		targetValid = false;
		target = new Target();
		// A zenith in [-PI, 0] is taken as backsight. The pose is mirrored to azimuth+PI and
		// -zenith, and each is wrapped into [-PI, PI]. For example, home(true) passes azimuth PI
		// and zenith -3PI/4: the azimuth becomes 2PI, which wraps to 0, and the zenith becomes
		// 3PI/4. That is the same pose home(false) gives, with only isBacksight differing.
		if (zenith >= -Math.PI && zenith <= 0) {
			azimuth += Math.PI;
			azimuth = Math.IEEEremainder(azimuth, 2 * Math.PI);
			zenith = -zenith;
			zenith = Math.IEEEremainder(zenith, 2 * Math.PI);
			isBacksight = true;
		} else {
			isBacksight = false;
		}

		// find the corresponding target on tracker:
		target = findCurrentTarget(azimuth, zenith);
		// The lookup runs on the pose after the backsight mirror, so a backsight move looks for
		// nests at the mirrored angles. An empty target name is how findCurrentTarget reports
		// nothing in view or a blocked hit.
		if (!target.getTargetName().equals("")) {
			// This snaps azimuth, zenith and ADMDistance onto the nest holding the target,
			// replacing the commanded angles. The distance passed in matters only in
			// interferometer mode, where it stays the base.
			setCurrentTargetPosition(distance);
			targetPresent = true;
			targetValid = true;
		} else {
			targetPresent = false;
			targetValid = false;
		}
		return;
	}

	/**
	 * Copies the spherical position of every nest whose classmate name equals the current target's
	 * name into the pose. The loop never breaks, so with several such nests the last one wins.
	 * With none, the pose and distances are left unchanged.
	 */
	private void setCurrentTargetPosition(double distance) {
		for (int i = 0; i < nestList.size(); i++) {
			Nest nest = (Nest) nestList.get(i);
			if (nest.getClassmateName().equals(target.getTargetName())) {
				azimuth = nest.getPosition()[0];
				zenith = nest.getPosition()[1];
				ADMDistance = nest.getPosition()[2];
				distanceDelta = 0;
				// Modes 1 and 3 take the base distance from the nest and mode 2 keeps the caller's
				// distance. Any other useADM value leaves baseDistance alone.
				if (useADM == 1 || useADM == 3) {
					baseDistance = nest.getPosition()[2];
				} else if (useADM == 2) {
					baseDistance = distance;
				}
			}
		}
		return;
	}

	/**
	 * Picks the target seen from a given pose. A nest counts as in view when its angular offset
	 * from the pose, in radians, times its distance is at most 0.002. Among those nests, the
	 * nearest one that some target names as classmate supplies the result. The result is an empty
	 * Target when nothing qualifies or when the chosen target is blocked.
	 */
	private Target findCurrentTarget(double azimuth, double zenith) {
		// find the best target:
		double nestDistance = 0;
		boolean isFirst = true;
		boolean found = false;
		Target rTarget = new Target();

		// Positions in nestList are spherical (azimuth, zenith, distance) in the tracker frame, as
		// relocateNestList leaves them.
		for (int i = 0; i < nestList.size(); i++) {
			Nest nest = (Nest) nestList.get(i);
			double nestAzi = nest.getPosition()[0];
			double nestZen = nest.getPosition()[1];
			// In the test below, offset times distance approximates the sideways miss. For
			// example, a nest at distance 5 with an offset of 0.0003 rad gives 0.0015 and is in
			// view, while an offset of 0.0005 gives 0.0025 and is out.
			double nestDis = nest.getPosition()[2];
			// find the nest within the field of view
			if (Math.sqrt(Math.pow(azimuth - nestAzi, 2)
					+ Math.pow(zenith - nestZen, 2)) * nestDis <= 0.002) {
				// A nest with no classmate holds nothing and cannot yield a target.
				if (nest.getClassmateName().equals("")) {
					if (found == false)
						found = false;
				} else {
					// Each target whose classmate equals this nest's name is tried. The first hit
					// overall sets the reference distance. A later hit replaces rTarget only when
					// its nest is strictly nearer; otherwise the inner loop breaks, so a second
					// target in the same nest, at an equal distance, is never chosen.
					for (int j = 0; j < targetList.size(); j++) {
						Target t = (Target) targetList.get(j);
						if (t.getClassmate().equals(nest.getNestName())) {
							// find the closest target, then end
							if (isFirst) {
								// nestDistance tracks the distance of the nest that holds the
								// target chosen so far.
								nestDistance = nestDis;
								isFirst = false;
							} else if (nestDis < nestDistance) {
								nestDistance = nestDis;
							} else
								break;
							rTarget = t;
							found = true;
						}
					}
				}
			}
		}

		// Only the chosen target's status is checked. When it is "Blocked" the result is empty,
		// even if a farther target in view is not blocked.
		if (found == true) {
			if (rTarget.getTargetStatus().equals("Blocked"))
				return new Target();
			else
				return rTarget;
		} else
			return new Target();
	}

	/**
	 * moves the tracker to an absolute or relative position with cartesian
	 * coordinate values.
	 */
	public void move(double x, double y, double z, boolean isBacksight,
			boolean relative) throws TrackerException {
		// All of x, y and z at zero make cartToSphere return null, and indexing that null result
		// throws NullPointerException before any motion happens.
		double[] pos = cartToSphere(x, y, z);
		if (isBacksight)
			this.isBacksight = isBacksight;

		// The cartesian point is handed on as a spherical pose. In relative mode its converted
		// angles and length are added to the current pose, so a relative call is not an xyz
		// offset. move also recomputes isBacksight from the resulting zenith.
		move(pos[0], pos[1], pos[2], relative);
	}

	/**
	 * homes the tracker
	 */

	public void home(boolean toBacksight) throws TrackerException {
		// homes to the specified orientation. These are absolute positions.
		if (toBacksight)
			move(Math.PI, -3 * Math.PI / 4, 0.14, false);
		else
			move(0.0, 3 * Math.PI / 4, 0.14, false);
	}

	/**
	 * Toggle the sight orientation to backsight or frontsight.
	 */

	public void toggleSightOrientation() throws TrackerException {
		// Toggling needs the same initialize and motor state as move and costs a 2 second delay.
		if (!isInitialized || !isMotorOn)
			throw new MotorStateException(Tracker.res.getString("Tracker_Is_Not_Initialized"));
		executionDelay(2000);
		// Only the flag flips and azimuth and zenith stay as they are. While the flag is set,
		// readBkndMeasurePointData mirrors the angles it reports.
		isBacksight = !isBacksight;
	}

	/**
	 * returns true if sight is on backsight, false otherwise.
	 */

	public boolean backsightOrientation() throws TrackerException {
		// returns true if sight is on backsight, false otherwise.
		return isBacksight;
	}

	/**
	 * Searches for a target within the specified distance.
	 */

	public void search(double distance, double interUnits, int dM)
			throws TrackerException {
		// dM is ignored. distance is used as the search radius and interUnits as the working
		// distance.
		search(distance, interUnits);
	}

	/**
	 * Searches for a target within the specified distance
	 */

	public void search(double radius, int interUnits) throws TrackerException {
		// The int argument is ignored. Because workingDistance is a double, this call resolves to
		// search(double, double) with the last working distance.
		search(radius, workingDistance);
	}

	/**
	 * Searches for a target within the specified distance
	 */

	public void search(double radius, double distance)
			throws TrackerException {
		// Searches for a target within the specified radius.
		// distance is the recommended working distance to search the
		// target; it is also used as the distance in interferometer mode.
		if (!isInitialized || !isMotorOn)
			throw new MotorStateException(Tracker.res.getString("Tracker_Is_Not_Initialized"));
		// A target that is already present ends the search at once, leaving pose and distances
		// untouched and throwing nothing.
		if (targetPresent)
			return;

		// These are set before the scan, so a failed search that throws NoTargetException still
		// leaves all three distances at the given value.
		baseDistance = distance;
		distanceDelta = 0;
		ADMDistance = distance;

		// az1, zen1 and len1 hold the pose of the best nest so far, and dis holds its angular
		// offset from the current pose.
		double az1 = 0, zen1 = 0, len1 = 0;
		double dis = 0;
		double azi2 = 0;
		boolean isFirst = true;
		boolean found = false;
		Target rTarget = new Target();

		// Half-width of the square search window, the same in azimuth and zenith. Radius 0.05 at
		// distance 5 gives atan(0.01), about 0.0099997 rad each side. distance 0 with a
		// positive radius gives PI/2. Both 0 give NaN, so no nest passes and the search throws.
		double azimuthMax = azimuth + Math.atan(radius / distance);
		double azimuthMin = azimuth - Math.atan(radius / distance);
		double zenithMax = zenith + Math.atan(radius / distance);
		double zenithMin = zenith - Math.atan(radius / distance);

		// Unlike findCurrentTarget, this scan does not check whether a target is blocked. A nest
		// qualifies by lying inside the window and having a classmate name.
		for (int i = 0, n = nestList.size(); i < n; i++) {
			Nest nest = (Nest) nestList.get(i);
			if (nest.getClassmateName().equals("")) {
				if (found == false)
					found = false;
			} else {
				double nestAzi = nest.getPosition()[0];
				double nestZen = nest.getPosition()[1];
				double nestDis = nest.getPosition()[2];
				// find the nest within the range
				if (nestAzi <= azimuthMax && nestAzi >= azimuthMin
						&& nestZen <= zenithMax && nestZen >= zenithMin) {
					// The angular offset from the current pose ranks nests. For example, offsets
					// of 0.003 and 0.004 rad give 0.005. A strictly smaller offset wins, so on a
					// tie the earlier nest in the list stays.
					azi2 = Math.sqrt(Math.pow(nestAzi - azimuth, 2)
							+ Math.pow(nestZen - zenith, 2));
					if (isFirst) {
						dis = azi2;
						az1 = nestAzi;
						zen1 = nestZen;
						len1 = nestDis;

						for (int j = 0; j < targetList.size(); j++) {
							Target t = (Target) targetList.get(j);
							if (t.getClassmate().equals(nest.getNestName())) {
								rTarget = t;
							}
						}
						isFirst = false;
					} else if (azi2 < dis) {
						dis = azi2;
						az1 = nestAzi;
						zen1 = nestZen;
						len1 = nestDis;

						for (int j = 0; j < targetList.size(); j++) {
							Target t = (Target) targetList.get(j);
							if (t.getClassmate().equals(nest.getNestName())) {
								rTarget = t;
							}
						}
					}

					// found is set for any qualifying nest, even when no target names it. In that
					// case rTarget keeps whatever was last assigned, possibly the empty Target it
					// started as.
					found = true;
				}
			}
		}
		// On success the pose jumps to the best nest. The distances follow the mode rules below,
		// and useADM values other than 1 to 3 keep the distances set before the scan.
		if (found == true) {
			azimuth = az1;
			zenith = zen1;
			// Modes 1 and 3 take both distances from the nest. Mode 2 keeps distance as the base
			// and takes only ADMDistance from the nest.
			if (useADM == 1 || useADM == 3) {
				ADMDistance = len1;
				baseDistance = len1;
			} else if (useADM == 2) {
				ADMDistance = len1;
				baseDistance = distance;
			}
			target = rTarget;
			targetPresent = true;
			targetValid = true;
			return;
		}
		else {
			targetPresent = false;
			targetValid = false;
			target = new Target();
			// A failed search also drops the current target, so targetPresent, targetValid and
			// target all read as no target afterwards.
			throw new NoTargetException(Tracker.res.getString("Target_Is_Not_Found"));
		}

	}

	/**
	 * Searches for a target within the specified distance
	 */

	public void search(double radius) throws TrackerException {
		// Before any move or point read workingDistance is 0, which gives the PI/2 window
		// described in search.
		search(radius, workingDistance);
	}

	/**
	 * Turns the motors on and off.
	 * 
	 * @param isMotorOn
	 *          new motor state requested
	 * @exception MotorStateException
	 *              motors are not initialized
	 */
	public void changeMotorState(boolean isMotorOn) throws TrackerException {
		// Motors can only be switched once initialized. Switching them off makes move, search,
		// toggleSightOrientation and measureLevel throw MotorStateException.
		if (!isInitialized)
			throw new MotorStateException(Tracker.res.getString("Tracker_Is_Not_Initialized"));
		this.isMotorOn = isMotorOn;
		return;
	}

	/**
	 * Turns the tracking on and off.
	 * 
	 * @param isTrackingOn
	 *          new tracking state
	 */
	public void changeTrackingState(boolean isTrackingOn) throws TrackerException {
		// The tracking flag is stored and reported by trackingOn, and nothing else in this class
		// reads it.
		this.isTrackingOn = isTrackingOn;
		return;
	}

	/**
	 * change distance measuring mode between ADM and interferometer or lock the
	 * ADM mode
	 */

	public void changeDistanceMeasureMode(DistanceMode mode)
			throws TrackerException {
		// Interferometer only: readBkndMeasurePointData will report baseDistance plus
		// distanceDelta. A blocked current target invalidates the location. Otherwise targetValid
		// keeps its previous value.
		if (mode instanceof InterferometerOnly) {
			useADM = 2; // 1: ADM; 2: interferometer
			if (target.getTargetStatus().equals("Blocked"))
				targetValid = false;
			distanceMode = mode;
			return;
		}

		// In set-by-ADM mode, the distance is re-based on the nest holding the current target,
		// which zeroes distanceDelta and marks the location valid.
		if (mode instanceof InterferometerSetByADM) {
			useADM = 3; // 1: ADM; 2: interferometer
			// The loop breaks on the nest whose classmate is the current target. Without a match,
			// nest ends as the last listed nest; with an empty list, it stays this new Nest.
			Nest nest = new Nest();
			for (int i = 0; i < nestList.size(); i++) {
				nest = (Nest) nestList.get(i);
				if (nest.getClassmateName().equals(target.getTargetName())) {
          break;
        }
			}
			// For example, a target in a nest at distance 3.2 sets both baseDistance and
			// ADMDistance to 3.2, so the next reading starts at 3.2.
			baseDistance = nest.getPosition()[2];
			ADMDistance = nest.getPosition()[2];
			distanceDelta = 0;
			targetValid = true;
			distanceMode = mode;
			return;
		}

		// ADM only: readBkndMeasurePointData reports ADMDistance directly, and the location is
		// valid at once.
		if (mode instanceof ADMOnly) {
			useADM = 1; // 1: ADM; 2: interferometer
			targetValid = true;
			distanceMode = mode;
			return;
		}

		// Any other mode leaves useADM and distanceMode unchanged. distanceMeasureMode returns
		// null until one of the three modes has been set, even though useADM starts at 3.
		throw new UnsupportedFeatureException(Tracker.res.getString("Mode_Not_Supported"));
	}

	/**
	 * changes the current type of target used.
	 */

	public void changeTargetType(TargetType targetType) throws TrackerException {
		// Only SMR and mirror targets are accepted. Any other type throws and keeps the current
		// type.
		if (targetType instanceof SMRTargetType
				|| targetType instanceof MirrorTargetType) {
			this.targetType = targetType;
			return;
		} else
			throw new UnsupportedFeatureException(Tracker.res.getString("Mode_Not_Supported"));
	}

	/**
	 * returns a TargetType interface object defining the current type of target
	 * in use.
	 */
	public TargetType targetType() {
		return targetType;
	}

	/**
	 * returns the current distance measuring mode.
	 */
	public DistanceMode distanceMeasureMode() {
		return distanceMode;
	}

	/**
	 * alarm history is not simulated; returns null.
	 */

	public Alarm[] alarmHistory() {
	  return null;
	}

	/**
	 * status history is not simulated; returns null.
	 */

	public Status[] statusHistory() {
	  return null;
	}

	/**
	 * diagnostic history is not simulated; returns null.
	 */

	public Diagnostic[] diagnosticHistory() {
	  return null;
	}

	/**
	 * generates an abort command. If a service request is currently in progress,
	 * it shall be cancelled. If there is no service request in progress, the
	 * command is ignored.
	 */
	public synchronized void abort() {
		// Interrupts the thread sleeping in executionDelay and waits on this monitor, which wait()
		// releases so executionDelay's finally block can enter and call notifyAll. With no delay
		// in progress abort returns at once. The wait ends on the first notifyAll on this object
		// from any source.
		if (null != workingThread) {
			workingThread.interrupt();
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		return;
	}

	public int sampleRate() throws TrackerException {
		// A fixed rate of 4000, independent of any measurement configuration.
		return TRACKER_SAMPLES_PER_SECOND;
	}

	/* ------ Measure Data ------ */

	public void startMeasure(MeasureCfg measureCfg, DataTag[] dataTag)
			throws TrackerException {
		// Only the tags are kept. measureCfg is not read on this path.
		startBkndMeasure(measureCfg, dataTag);
	}

	public MeasureData[] readMeasureData(int samplesRequested)
			throws TrackerException {
		return readBkndMeasureData(samplesRequested);
	}

	public synchronized void stopMeasure() throws TrackerException {
	}

	/* ------ Measure Point Data ------ */

	public void startMeasurePoint(MeasureCfg measureCfg) throws TrackerException {
		// startBkndMeasurePoint clears bkndPointsStopped as well, so a foreground start re-arms
		// both stop flags. pointsStopped is cleared only after the configuration has been
		// accepted, so a rejected configuration leaves it unchanged.
		startBkndMeasurePoint(measureCfg);
		pointsStopped = false;
	}

	public MeasurePointData[] readMeasurePointData(int samplesRequested)
			throws TrackerException {
		MeasurePointData[] pdl = new MeasurePointData[samplesRequested];
		// Records the caller so that receivePoints can tell this foreground reader from a
		// background one and check the matching stop flag. The array allocated above is replaced
		// by the result.
		pointsReader = Thread.currentThread();
		pdl = readBkndMeasurePointData(samplesRequested);
		return pdl;
	}

	/**
	 * The stop first interrupts any running delay and waits for it to end, then clears the queue
	 * and sets the flag. The final notifyAll wakes readers blocked in receivePoints so that they
	 * see the flag and throw AbortedException.
	 */
	public synchronized void stopMeasurePoint() throws TrackerException {
		if (null != workingThread) {
			workingThread.interrupt();
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		// Drops queued points, so the next distance-triggered read waits for fresh ones or a stop.
		if (al.size() != 0) {
			al.clear();
		}
		pointsStopped = true;
		notifyAll();
	}

	/* ------ Backgroud Measure Continuous ------ */

	public synchronized void startBkndMeasure(MeasureCfg measureCfg,
			DataTag[] t) throws TrackerException {
		// Only the tag list is stored, and the configuration is ignored. readBkndMeasureData reads
		// these tags, so it fails until this has been called with a non-null array.
		tagList = t;
	}

	public MeasureData[] readBkndMeasureData(int samplesRequested)
			throws TrackerException {
		// The tag values are read once, and the same value array is placed in every sample. Each
		// sample is timestamped in seconds with millisecond resolution. An unknown tag or a null
		// tagList throws NoDataAvailableException before any delay.
		MeasureData[] md = new MeasureData[samplesRequested];
		Object[] valueList = readOneTimeData(tagList);
		// A single 2 second delay per call, not per sample.
		executionDelay(2000);

		for (int i = 0; i < samplesRequested; i++) {
			md[i] = new MeasureData(System.currentTimeMillis() / 1000., valueList, null);
		}
		return md;
	}

	public void stopBkndMeasure() throws TrackerException {
	}

	/* ------ Background Measure Point Continuous ------ */
	public synchronized void startBkndMeasurePoint(MeasureCfg measureCfg)
			throws TrackerException {
		// The configuration is only accepted, never applied to hardware. sampleNum later sets the
		// per-sample delay in null-trigger mode: sampleNum / 4 milliseconds, for example 1000
		// samples give 250 ms per point.
		ContinueTrigger ct = measureCfg.getContinueTrigger();
		Filter filter = measureCfg.getFilter();
		// sampleNum and bkndPointsStopped are updated even if the trigger or filter check below
		// throws.
		sampleNum = measureCfg.getSamplesPerObservation();
		bkndPointsStopped = false;

		// An unsupported trigger throws before the filter is checked, and conTrigger keeps its old
		// value.
		if (!(ct instanceof IntervalTrigger) &&
        !(ct instanceof DistanceTrigger) &&
				!(ct instanceof NullContinueTrigger) &&
        !(ct instanceof ExternalContinueTrigger)) {
			throw new UnsupportedFeatureException(Tracker.res.getString("Unknown_Continue_Trigger"));
		} else {
			conTrigger = ct;
		}

		// The filter is only stored. readBkndMeasurePointData applies no filtering of any kind.
		if (filter instanceof AverageFilter ||
        filter instanceof NullFilter ||
        filter instanceof StdDevFilter ||
        filter instanceof AdaptiveFilter) {
			filterType = filter;
		} else {
			throw new UnsupportedFeatureException(Tracker.res.getString("Filter_Is_Not_Supported"));
		}
	}

	/**
	 * Builds one reading from the current pose and flags. Angles and distance get uniform random
	 * noise, first in spherical and then in cartesian form. The samples are paced by the stored
	 * trigger: a per-sample delay, a per-sample interval, or one queued point each under a
	 * distance trigger. Noise is drawn once per call, so non-distance samples in one call carry
	 * identical values.
	 */
	public MeasurePointData[] readBkndMeasurePointData(int samplesRequested)
			throws TrackerException {
		double dtheta = 0, dphi = 0, dDistance = 0;
		Random r = new Random();

		// ADM-only mode reports ADMDistance. Other modes report baseDistance plus distanceDelta,
		// for example base 2.0 and delta 0.3 give 2.3. The result is stored in workingDistance,
		// which relative moves and searches use next.
		if (useADM == 1) {
			workingDistance = ADMDistance;
		} else {
			workingDistance = baseDistance + distanceDelta;
		}

		// if target is present, get noised values
		double az = azimuth, zn = zenith, ln = workingDistance;

		// Noise is added only while a target is present. Without one, the pose reported is all
		// zeros.
		if (targetPresent) {

			// get the azimuth at random noise:
			dtheta = r.nextDouble();
			// Each draw maps nextDouble in [0, 1) to a factor in [-1, 1), scaled by noise element
			// 0 for both angles. For example, element 0 at 0.0001 and a draw of 0.75 add 0.00005
			// rad.
			az += noise.getNoise()[0] * (dtheta * 2 - 1);

			dphi = r.nextDouble();
			zn += noise.getNoise()[0] * (dphi * 2 - 1);

			dDistance = r.nextDouble();
			// Noise element 1 scales the distance noise. Element 3 is not read on this path.
			ln += noise.getNoise()[1] * (dDistance * 2 - 1);

			// tansfer to cartisian coordinate:
			double[] xyz = sphereToCart(az, zn, ln);

			// add the noise for X,Y,Z position
			double xr = r.nextDouble();
			// Noise element 2 scales an independent offset on each cartesian axis, added after the
			// spherical noise.
			xyz[0] += noise.getNoise()[2] * (xr * 2 - 1);

			double yr = r.nextDouble();
			xyz[1] += noise.getNoise()[2] * (yr * 2 - 1);

			double zr = r.nextDouble();
			xyz[2] += noise.getNoise()[2] * (zr * 2 - 1);

			// transfer back to sphere coordinate:
			double[] sphere = cartToSphere(xyz[0], xyz[1], xyz[2]);
			// Converting back re-normalizes the angles. Azimuth lands in [-PI, PI] and zenith in
			// [0, PI].
			az = sphere[0];
			zn = sphere[1];
			ln = sphere[2];

			// Backsight readings are mirrored with the same transform move applies: azimuth+PI and
			// negated zenith, both wrapped.
			if (isBacksight) {
				az = Math.IEEEremainder(az + Math.PI, 2 * Math.PI);
				zn = Math.IEEEremainder(-zn, 2 * Math.PI);
			}
		} else {
			// No target means a zero pose. The status code below reports the absence.
			az = 0;
			zn = 0;
			ln = 0;
		}

		// Status codes: 0 for present and valid, 1 for present but invalid (for example after an
		// interferometer target change), 2 for absent.
		int ts = 0;
		if (targetPresent && targetValid) {
			ts = 0;
		} else if (targetPresent && !targetValid) {
			ts = 1;
		} else if (!targetPresent) {
			ts = 2;
		}

		// ExternalContinueTrigger is read like NullContinueTrigger. With no trigger set, the array
		// is returned holding nulls.
		MeasurePointData[] mpd = new MeasurePointData[samplesRequested];
		// Each sample waits sampleNum / 4 milliseconds with integer division, so fewer than 4
		// samples per observation gives no delay.
		if (conTrigger instanceof NullContinueTrigger || conTrigger instanceof ExternalContinueTrigger) {
			for (int i = 0; i < samplesRequested; i++) {
				executionDelay(sampleNum / 4);
				mpd[i] = new MeasurePointData(System.currentTimeMillis() / 1000., az,
						zn, ln, ts, null);
			}
		} else if (conTrigger instanceof IntervalTrigger) {
			// The observation rate is taken as seconds between samples and converted to whole
			// milliseconds. For example, 0.25 gives 250 ms, and anything below 0.001 truncates to
			// 0.
			double tt = ((IntervalTrigger) conTrigger).getObservationRate();
			for (int i = 0; i < samplesRequested; i++) {
				// The conversion is recomputed for each sample but does not change within a call.
				int ii = (int) (1000 * tt);
				executionDelay(ii);
				mpd[i] = new MeasurePointData(System.currentTimeMillis() / 1000., az,
						zn, ln, ts, null);
		  }
		} else if (conTrigger instanceof DistanceTrigger) {
			// Noise and the pose computed above are not used here. ts still comes from the flags
			// read before the loop. If receivePoints throws AbortedException, the samples filled
			// so far are not returned.
			for (int i = 0; i < samplesRequested; i++) {
				// Each sample blocks until setSimPosition has queued points through sendPoints or
				// the measurement is stopped.
				// These are the queued spherical points, without noise.
				double[] worldCoordinate = receivePoints();
				mpd[i] = new MeasurePointData(System.currentTimeMillis() / 1000.,
						worldCoordinate[0], worldCoordinate[1], worldCoordinate[2], ts, null);
			}
		}

		return mpd;
	}

	/**
	 * Unlike stopMeasurePoint, this stop leaves queued points in place. A background reader keeps
	 * draining them and throws only once the queue is empty.
	 */
	public synchronized void stopBkndMeasurePoint() throws TrackerException {
		if (null != workingThread) {
			workingThread.interrupt();
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		// The flag is set after the running delay, if any, has finished. notifyAll then wakes
		// background readers waiting in receivePoints.
		bkndPointsStopped = true;
		notifyAll();
	}

	/* ------ Asynchronous Messaging ------ */

	public synchronized void startAsync() throws TrackerException {
	}

	public synchronized void stopAsync() throws TrackerException {
	}

	public AsyncMsg readAsyncMsg() throws TrackerException {
		// No asynchronous messages are simulated, so every read reports that no data is available.
		throw new NoDataAvailableException();
	}

	/* ------ One Time Data ------ */

	public synchronized void writeOneTimeData(DataTag[] dataTag, Object[] value)
			throws TrackerException {
		// Tags are checked and written one at a time, so an unknown tag throws after the earlier
		// tags have been stored. Only keys created by initDatabase are accepted, and value must
		// have at least as many elements as dataTag.
		if (null == dataTag) {
      throw new NoDataAvailableException();
    }
		int valueListCount = dataTag.length;
		for (int i = 0; i < valueListCount; i++) {
			String tag = dataTag[i].getName();

			// A write can only replace an existing key and never adds one, so the set of keys
			// stays the one initDatabase made.
			if (!database.containsKey(tag)) {
        throw new NoDataAvailableException();
      }
			database.put(tag, value[i]);
		}
		return;
	}

	public synchronized Object[] readOneTimeData(DataTag[] dataTag)
			throws TrackerException {
		// A null array throws. An empty array returns an empty result. One unknown tag fails the
		// whole read with no partial result.
		if (null == dataTag) {
      throw new NoDataAvailableException();
    }
		int valueCount = dataTag.length;
		Object[] valueList = new Object[valueCount];
		for (int i = 0; i < valueCount; i++) {
			String tag = dataTag[i].getName();
			if (!database.containsKey(tag)) {
        throw new NoDataAvailableException();
      }
			// The map's stored object is returned as is, a Double or a Long depending on how
			// initDatabase put it.
			valueList[i] = database.get(tag);
		}
		return valueList;
	}

	/* ------ Current Tracker State ------ */

	/**
	 * returns a boolean indicating if the client is currently connected to the
	 * device.
	 */

	public boolean connected() throws TrackerException {
		return this.isConnected;
	}

	/**
	 * returns a boolean indicating if a target is present.
	 */

	public boolean targetPresent() throws TrackerException {
		return this.targetPresent;
	}

	/**
	 * returns a boolean indicating if the position of the target is valid.
	 */

	public boolean targetLocationValid() throws TrackerException {
		return this.targetValid;
	}

	/**
	 * returns a boolean indicating if the motors are on.
	 */

	public boolean motorsOn() throws TrackerException {
		return this.isMotorOn;
	}

	/**
	 * returns a boolean indicating if the device has been initialized.
	 */

	public boolean initialized() throws TrackerException {
		return initialized(true);
	}

	/**
	 * returns a boolean indicating if the device has been initialized.
	 */

	public boolean initialized(boolean justCheckStatus) throws TrackerException {
		// justCheckStatus is ignored, and both overloads report the same flag.
		return this.isInitialized;
	}

	/**
	 * returns a boolean indicating if tracking is on.
	 */

	public boolean trackingOn() throws TrackerException {
		return this.isTrackingOn;
	}

	/**
	 * returns a boolean indicating if the device is capable of using ADM.
	 */

	public boolean admCapable() throws TrackerException {
		return true;
	}

	/**
	 * returns a boolean indicating if the device is only capable of using ADM.
	 */
	public boolean admOnlyCapable() {
		return true;
	}

	/**
	 * returns a boolean indicating if the device is capable of using an
	 * interferometer.
	 */

	public boolean interferometerCapable() throws TrackerException {
		return true;
	}

	/**
	 * returns a boolean indicating if the device is capable of measuring the
	 * level.
	 */

	public boolean levelCapable() throws TrackerException {
		return true;
	}

	/* ----- Measure Level *------ */

	public LevelData measureLevel() throws TrackerException {
		double yaw, pitch;
		// 2 degrees in radians, about 0.0349. Yaw or pitch outside plus or minus this fails. Roll
		// is neither read, checked nor returned; 0.0 is passed in its place.
		double horAngle = 2 * Math.PI / 180;

		// Level measurement needs initialization and motors on, like motion.
		if (!isInitialized || !isMotorOn)
			throw new MotorStateException(Tracker.res.getString("Tracker_Is_Not_Initialized"));

		// A 30 second simulated level measurement.
		executionDelay(30000);

		// The tilt comes from the rotation of the tracker chosen by connect. Before connecting,
		// the default Trackers object supplies it.
		yaw = tracker.getRotation()[0];
		pitch = tracker.getRotation()[1];

		// Yaw and pitch must both lie within plus or minus 2 degrees inclusive. For example, a
		// pitch of 0.03 rad passes and 0.04 rad fails.
		if (!(yaw <= horAngle && yaw >= -horAngle && pitch <= horAngle &&
        pitch >= -horAngle)) {
			throw new InternalDeviceFailureException(Tracker.res
					.getString("Level_Fall_Out_Of_Range"));
    }

		return new LevelData(yaw, pitch, 0.0);
	}

	/* ----- Measure Material Temperature * ----- */
	public MaterialTemperatureData measureMaterialTemperature()
			throws TrackerException {
		// The temperature comes from loadData's MATERIAL_TEMP record or from
		// setSimMaterialTempData. The reading is returned together with a fixed second argument of
		// 1.
		int status = materialTemp.getStatus();
		double temp;
		// Only a status of 0 or 2^6 = 64 yields a reading. Any other status throws
		// InternalDeviceFailureException.
		if (status == 0 || status == Math.pow(2.0, 6.0)) {
			temp = materialTemp.getTemperature();
			return new MaterialTemperatureData(temp, 1);
		} else {
			throw new InternalDeviceFailureException(Tracker.res.getString("Sensor_Error"));
    }
	}

	/* ------ Start Application ------ */

	public TrackerApp startApplication(String appName, String param,
			Tracker tracker, JFrame frame) throws TrackerException {
		// Requires a connection and a name from the application table. Only one instance per name
		// may run at a time. The class is loaded and built by reflection from the fully qualified
		// name recorded in setAppInfo.
		if (!isConnected)
			throw new NotConnectedException();
		AppRec appRec = findAppInfo(appName);
		if (appRec.isSet())
			throw new ApplicationFailedException(Tracker.res.getString("Application_Already_Running"));
		try {
			TrackerApp trkApp;
			// SimulatorAPI gets a four-argument constructor with a new control object. That object
			// is separate from the simInterface field but changes the same simulator fields. Every
			// other application gets the three-argument constructor.
			if (appRec.appName.equals("SimulatorAPI")) {
				Constructor ctor = Class.forName(appRec.fullyQualifiedName)
				.getConstructor(
						new Class[] { String.class, Tracker.class, JFrame.class,
						TrackerSimInterface.class });
				trkApp = (TrackerApp) ctor.newInstance(new Object[] { param,
						tracker, frame, new TrkSimInterfaceImplementer() });
			} else {
				Constructor ctor = Class.forName(appRec.fullyQualifiedName)
				.getConstructor(
						new Class[] { String.class, Tracker.class, JFrame.class });
				trkApp = (TrackerApp) ctor.newInstance(new Object[] { param,
						tracker, frame });
			}
			// The record marks the name as running, so a second start of the same name is refused.
			// stopApplication, modifyApplication and startedApplications find the instance through
			// it.
			appRec.set(trkApp);
			return trkApp;
		} catch (ClassNotFoundException e) {
			// Each reflection failure maps to ApplicationFailedException with its own message. An
			// exception thrown by the application's constructor arrives as
			// InvocationTargetException.
			throw new ApplicationFailedException(Tracker.res.getString("Class_Not_Found"));
		} catch (IllegalAccessException e) {
			throw new ApplicationFailedException(Tracker.res.getString("Illegal_Access"));
		} catch (InstantiationException e) {
			throw new ApplicationFailedException(Tracker.res.getString("Instantiation_Failed"));
		} catch (NoSuchMethodException e) {
			throw new ApplicationFailedException(Tracker.res.getString("Could_No_Get_Constructor"));
		} catch (InvocationTargetException e) {
			throw new ApplicationFailedException(Tracker.res.getString("Could_Not_Invoke_Application"));
		}

	}

	/* ------ Modify Application ------ */

	public void modifyApplication(String appName, String param)
			throws TrackerException {
		// The lookup and the parameter change run under this object's monitor. An unknown name
		// throws, and a name that is not running is ignored.
		synchronized (this) {
			AppRec appRec = findAppInfo(appName);

			if (appRec.isSet()) {
        appRec.app.modifyParameters(param);
      }
		}
	}

	/* ------ Stop Application ------ */
	public TrackerApp stopApplication(String appName) throws TrackerException {
		// The one-argument form passes isLocal true, so it throws NotConnectedException when not
		// connected.
		return stopApplication(appName, true);
	}

	/**
	 * A linear search by exact, case-sensitive name. Before connect, appInfo is null and reading
	 * its length throws NullPointerException.
	 */
	private AppRec findAppInfo(String appName) throws TrackerException {
		int i = 0;
		while (i < appInfo.length && !(appName.equals(appInfo[i].appName))) {
      i++;
    }
		// An index equal to the length means no entry matched.
		if (appInfo.length == i) {
      throw new ApplicationFailedException(Tracker.res.getString("Unknown_Application_Name"));
    }
		return appInfo[i];
	}

	/**
	 * The application is stopped before its record is cleared, so the name is marked free only
	 * after stop() returns.
	 */
	private void localStopApplication(AppRec appRec) {
		// appRec is a valid AppRec that has a set application
		appRec.app.stop();
		appRec.clear();
	}

	private void setAppInfo() throws TrackerException {
		// Nine names map to class names. A class is only loaded when its name is started, so a
		// missing class shows up as Class_Not_Found at that point.
		appInfo = new AppRec[] {
			 new AppRec("SimulatorAPI",
					 "smx.tracker.AppsKeystoneSim.SimulatorAPI.SimulatorAPI"),
			 new AppRec("TrackerPad", "smx.tracker.apps4xxx.trackerpad.TrackerPad"),
			 new AppRec("CompIT", "smx.tracker.appskeystone.compit.CompIT"),
			 new AppRec("HealthChecks4xxx",
					 "smx.tracker.apps4xxx.healthchecks.HealthChecks"),
					 new AppRec("MeasurePad", "smx.tracker.apps4xxx.measurepad.MeasurePad"),
					 new AppRec("Diagnostics4xxx",
							 "smx.tracker.apps4xxx.diagnostics.Diagnostics"),
							 new AppRec("Closure", "smx.tracker.appskeystone.closure.Closure"),
							 new AppRec("HealthChecksKeystone",
									 "smx.tracker.appskeystone.healthchecks.HealthChecks"),
									 new AppRec("DiagnosticsKeystone",
											 "smx.tracker.appskeystone.diagnostics.Diagnostics") };
	}

	/**
	 * Clearing is refused while any application runs, and the table stays intact in that case.
	 * With no table yet, nothing happens.
	 */
	private void clearAppInfo() throws TrackerException {
		if (null != appInfo) {
			for (int i = 0; i < appInfo.length; i++) {
				if (appInfo[i].isSet()) {
          throw new InterfaceBusyException(Tracker.res.getString("Application_Running"));
        }

			}
			appInfo = null;
		}
	}

	/* ------ Return Available Applications ------ */

	public String[] availableApplications() throws TrackerException {
		if (!isConnected) {
      throw new NotConnectedException();
    }
		// Returns every registered name in table order, running or not.
		String[] psa = new String[appInfo.length];
		for (int i = 0; i < appInfo.length; i++) {
      psa[i] = appInfo[i].appName;
    }
		return psa;
	}

	/* ------ Access Privileges ------ */

	public boolean standardPrivilege() throws TrackerException {
		// Nothing in this class assigns accessLevel, so it keeps 0. Only standardPrivilege returns
		// true, and admin and factory return false.
		if (!isConnected) {
      throw new NotConnectedException();
    }
		return accessLevel >= ACCESS_STANDARD;
	}

	public boolean adminPrivilege() throws TrackerException {
		if (!isConnected) {
      throw new NotConnectedException();
    }
		return accessLevel >= ACCESS_ADMIN;
	}

	public boolean factoryPrivilege() throws TrackerException {
		if (!isConnected) {
      throw new NotConnectedException();
    }
		return accessLevel >= ACCESS_FACTORY;
	}

	/* ------ Started Applications ------ */

	public String[] startedApplications() throws TrackerException {
		// Returns null rather than an empty array both before connect and when nothing runs.
		// Otherwise the running names are collected in table order: first counted, then copied.
		int cnt = 0;
		if (null == appInfo) {
      return null;
    }

		for (int i = 0; i < appInfo.length; i++) {
      if (appInfo[i].isSet()) {
        cnt++;
      }
    }

		if (0 == cnt) {
      return null;
    }

		String[] psa = new String[cnt];
		cnt = 0;
		for (int i = 0; i < appInfo.length; i++) {
			if (appInfo[i].isSet()) {
				psa[cnt] = appInfo[i].appName;
				cnt++;
			}
		}
		return psa;
	}

	/* ------ Write File ------ */
	public synchronized void writeFile(String fileTag, String fileName)
			throws TrackerException {
	}

	/* ------ Read File ------ */
	public synchronized void readFile(String fileTag, String fileName)
			throws TrackerException {
	}

	/* ------ Alarm Management ------ */
	public void changeAlarmCfg(int alarmId, AlarmType alarmCfg)
			throws TrackerException {
	}

	/**
	 * Alarm configuration is not simulated. A null result is returned for every id.
	 */
	public AlarmType alarmCfg(int alarmId) throws TrackerException {
		return null;
	}

	/* ------ External Sensor ------ */
	public int numExternalTempSensors() throws TrackerException {
		// Eight sensors are reported. externalTempType accepts numbers 1 to 8.
		return 8;
	}

	public ExtTempType externalTempType(int sensorNumber)
			throws TrackerException {
		// The range is inclusive, so 0 and 9 throw while 1 and 8 pass.
		if (sensorNumber < 1 || sensorNumber > 8) {
			throw new UnsupportedFeatureException(Tracker.res.getString("Unknown_Sensor_Number"));
		} else {
			// Every valid sensor reports a material sensor type, and changing the type is refused.
			return new MaterialExtTemp();
		}
	}

	public void changeExternalTempType(int sensorNumber, ExtTempType sensorType)
			throws TrackerException {
		throw new UnsupportedFeatureException();
	}

	public double measureExternalTempSensor(int sensorNumber)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean externalTempTypeChangeable() throws TrackerException {
		return false;
	}

	/**
	 * Blocks until sendPoints has queued at least one point, then hands out the oldest one.
	 * Interrupts are swallowed and the loop waits again. After the stop of the caller's
	 * measurement it throws AbortedException instead of waiting, until the next start.
	 */
	public synchronized double[] receivePoints() throws TrackerException {
		while (al.size() == 0) {
			// The thread recorded by readMeasurePointData checks pointsStopped, and any other
			// thread checks bkndPointsStopped. The flag is only consulted while the queue is
			// empty, so queued points are still handed out after a background stop.
			if (Thread.currentThread() == pointsReader ? pointsStopped : bkndPointsStopped)
				throw new AbortedException();
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		// Wakes other waiters, such as a stop call in wait() or another reader, after a point has
		// been taken.
		notifyAll();
		return (double[]) al.remove(0);
	}

	/**
	 * Rebuilds nestList as spherical positions in the current tracker's frame. Tracker-mounted
	 * TMR_ nests get the fixed TMR_LOCATION as is. Other nests are read as spherical when
	 * coordinate is 1 and as cartesian otherwise, then moved from world coordinates into the
	 * tracker frame with coordTransferBack.
	 */
	public void relocateNestList(LinkedList list) {
		// The field is replaced before the loop. This works even when list is the field itself,
		// because the parameter still refers to the old list.
		nestList = new LinkedList();
		Nest nest = new Nest();
		Nest relocatedNest = new Nest();

		// Each entry is a clone of the input nest, so setAbsPosition below changes only the copy
		// held in the new list.
		for (int i = 0; i < list.size(); i++) {
			double[] wc = new double[3];
			double[] wc1 = new double[3];
			nest = (Nest) list.get(i);
			relocatedNest = (Nest) nest.clone();

			// TMR_ nests ignore their stored position and always sit at TMR_LOCATION relative to
			// the tracker.
			if (nest.getNestName().startsWith("TMR_"))	{
        wc = TMR_LOCATION;
      } else {
				wc = relocatedNest.getPosition();
			}

			// coordinate 1: positions are already spherical
			if (coordinate != 1)
				if (nest.getNestName().startsWith("TMR_"))
					wc1 = wc;
				else
					wc1 = cartToSphere(wc[0], wc[1], wc[2]);
			else
				wc1 = wc;

			// Only world nests are transformed. TMR_LOCATION is already in the tracker frame.
			if (!nest.getNestName().startsWith("TMR_"))
				wc1 = coordTransferBack(wc1, tracker.getPosition(), tracker.getRotation());

			// Adding at index i keeps the input order in the rebuilt list.
			relocatedNest.setAbsPosition(wc1);
			nestList.add(i, relocatedNest);
		}
	}

	/**
	 * The control surface handed to the SimulatorAPI application. Its methods read and write the
	 * outer simulator's fields directly, without taking the monitor except through sendPoints.
	 * Nest and target changes take effect on the next motion or read.
	 */
	private class TrkSimInterfaceImplementer implements TrackerSimInterface {

		public TrkSimInterfaceImplementer() {
		}

		/**
		 * Only the names of the passed nest are read. Its position comes from the listed nest with
		 * the same name. If that nest holds the current target, the pose follows it. Otherwise a
		 * target is looked up at the current pose. Under a distance trigger, points are queued
		 * from the old pose to the nest.
		 */
		public void setSimPosition(int aziTMPointer, Nest nest) {
			Target foundTarget = new Target();
			Nest currentNest;
			double[] startPosition = new double[3];
			double[] nestPosition = new double[3];

			// The pose before any update is the start of the queued path.
			startPosition[0] = azimuth;
			startPosition[1] = zenith;
			startPosition[2] = workingDistance;
			currentNest = new Nest();

			// Found by nest name. With no match currentNest ends as the last nest in the list.
			for (int i = 0; i < nestList.size(); i++) {
				currentNest = (Nest) nestList.get(i);
				if (currentNest.getNestName().equals(nest.getNestName()))
					break;
			}

			// This is the listed, relocated position, which is spherical in the tracker frame.
			nestPosition = currentNest.getPosition();

			// The current target sits in the moved nest, so the angles follow it. Only
			// distanceDelta carries the distance change.
			if (target.getTargetName().equals(nest.getClassmateName())) {
				// the current target is still in the view field
				azimuth = nestPosition[0];
				zenith = nestPosition[1];
				// For example, with ADMDistance 2.0 and the nest now at 2.4, the delta is 0.4.
				// Modes 2 and 3 then report base 2.0 plus 0.4, while mode 1 still reports
				// ADMDistance 2.0.
				distanceDelta = nestPosition[2] - ADMDistance;
			} else {
				// find the corresponding target on tracker:
				foundTarget = findCurrentTarget(azimuth, zenith);
				// A new lookup at the unchanged pose. A target found here replaces the current one
				// and snaps the pose to its nest.
				if (!foundTarget.getTargetName().equals("")) {
					// find a new target that is within the view field
					if (useADM == 2) {
						// In interferometer-only mode, a change to a different target makes the
						// location invalid. Finding the same target keeps its previous validity.
						if (!foundTarget.getTargetName().equals(target.getTargetName())) {
              targetValid = false;
            }
					} else {
            targetValid = true;
          }

					target = foundTarget;
					// setCurrentTargetPosition takes ADMDistance from the target's nest. The loop
					// below then gives a delta of 0 when a single nest holds the target.
					setCurrentTargetPosition(workingDistance);
					targetPresent = true;

					for (int it = 0; it < nestList.size(); it++) {
						Nest targetNest = (Nest) nestList.get(it);
						if (targetNest.getClassmateName().equals(target.getTargetName())) {
							distanceDelta = targetNest.getPosition()[2] - ADMDistance;
						}
					}
				} else {
					targetPresent = false;
					targetValid = false;
					target = new Target();
				}
			}

			// Points are queued only under a distance trigger, spaced by its distance.
			// readBkndMeasurePointData consumes them one per sample.
			if (conTrigger instanceof DistanceTrigger) {
				double distance = ((DistanceTrigger) conTrigger).getDistance();
				sendPoints(startPosition, nestPosition, distance);
			}

			return;
		}

		/**
		 * Updates the current tracker's pose only. Nest positions keep the frame they were
		 * relocated into until setSimNestList runs again.
		 */
		public void setSimTrkPosition(double[] position, double[] rotation) {
			tracker.setAbsPosition(position, rotation);
		}

		/**
		 * If no target is current, one is looked up at the current pose. If a target is held, the
		 * angles follow its nest and distanceDelta tracks the nest's distance against ADMDistance.
		 */
		public void updateSimPosition() {

			// The lookup runs only when no target is held. With one held, its nest is followed
			// even if the pose has drifted away.
			if (target.getTargetName().equals("")) {
				target = findCurrentTarget(azimuth, zenith);
				if (!target.getTargetName().equals("")) {
					setCurrentTargetPosition(workingDistance);
					targetPresent = true;
					targetValid = true;
				} else {
					targetPresent = false;
					targetValid = false;
				}
			}
			Nest ng = new Nest();
			if (!target.getTargetName().equals("")) {
				for (int itg = 0; itg < nestList.size(); itg++) {
					ng = (Nest) nestList.get(itg);
					if (ng.getClassmateName().equals(target.getTargetName())) {
            break;
          }
				}
				// TMR nests are fixed to the tracker, so the pose is not moved to them, nor when no
				// nest holds the target.
				if (ng.getNestName().startsWith("TMR_") || !ng.getClassmateName().equals(target.getTargetName())) {
          return;
        }
				// The pose follows the listed, relocated nest position, so positions changed
				// through setSimNestList appear here.
				double[] position = ng.getPosition();
				azimuth = position[0];
				zenith = position[1];
				// The same delta rule as setSimPosition, for example ADMDistance 2.0 and nest
				// distance 1.7 give -0.3.
				distanceDelta = position[2] - ADMDistance;
			}

		}

		/**
		 * Stores a clone, so later changes by the caller to its own object do not reach the
		 * simulator.
		 */
		public void setSimMaterialTempData(MaterialTemp mt) {
			materialTemp = (MaterialTemp) mt.clone();
		}

		public void setSimNoiseData(Noise nd) {
			noise = (Noise) nd.clone();
		}

		/**
		 * The nests are given in file coordinates: spherical when coordinate is 1, cartesian
		 * otherwise. They are cloned into a new list and then relocated into the current tracker
		 * frame. The current target and flags stay until the next lookup.
		 */
		public void setSimNestList(LinkedList newNestList) {
			nestList = new LinkedList();
			Nest nt = new Nest();
			Nest nn = new Nest();
			for (int itemp = 0; itemp < newNestList.size(); itemp++) {
				nt = (Nest) newNestList.get(itemp);
				nn = (Nest) nt.clone();
				nestList.add(itemp, nn);
			}
			// relocateNestList replaces nestList again, this time with relocated clones.
			relocateNestList(nestList);
		}

		/**
		 * Replaces the targets with clones. The current target field still refers to the old
		 * object until a lookup returns a member of this list.
		 */
		public void setSimTargetList(LinkedList newTargetList) {
			targetList = new LinkedList();
			Target tt = new Target();
			Target t = new Target();
			for (int itemp = 0; itemp < newTargetList.size(); itemp++) {
				tt = (Target) newTargetList.get(itemp);
				t = (Target) tt.clone();
				targetList.add(itemp, t);
			}
		}

		public void setSimTrackerList(LinkedList newTrackerList) {
			trackerList = new LinkedList();
			Trackers qt = new Trackers();
			Trackers ct = new Trackers();
			for (int itemp = 0; itemp < newTrackerList.size(); itemp++) {
				qt = (Trackers) newTrackerList.get(itemp);
				ct = (Trackers) qt.clone();
				trackerList.add(itemp, ct);
			}
		}

		/**
		 * Selects by list index without checking range. An out-of-range index throws
		 * IndexOutOfBoundsException. Presence and validity flags are not changed.
		 */
		public void setSimCurrentTarget(int ea) {
			target = (Target) targetList.get(ea);
		}

		/**
		 * Sets or clears "Blocked" on every listed target with the given name. Blocking the
		 * current target drops it. Unblocking anything repeats the lookup at the current pose,
		 * which may replace the current target.
		 */
		public void setSimTargetBlocked(boolean blocked, Target t) {
			Target tn;
			for (int i = 0; i < targetList.size(); i++) {
				tn = (Target) targetList.get(i);
				// Matching is by name. The status is stored on the listed target, which is the one
				// findCurrentTarget and search return.
				if (t.getTargetName().equals(tn.getTargetName())) {
					if (blocked) {
            tn.setTargetStatus("Blocked");
          } else {
            tn.setTargetStatus("");
          }
				}
			}

			// repeat the calculation:
			if (blocked && !target.getTargetName().equals("") &&
          t.getTargetName().equals(target.getTargetName())) {
				// blocked the current target
				targetPresent = false;
				// Blocking the current target loses it entirely. Blocking a different target
				// leaves the current state untouched.
				targetValid = false;
				target = new Target();
			} else if (!blocked) {
				// target unblocked: look for a target in view again
				Target nn = findCurrentTarget(azimuth, zenith);
				// Nothing in view after unblocking clears the current target as well.
				if (nn.getTargetName().equals("")) {
					targetPresent = false;
					targetValid = false;
					target = new Target();
				} else {
					target = nn;
					targetPresent = true;
					setCurrentTargetPosition(workingDistance);
					// Modes 1 and 3 mark the location valid, and interferometer-only mode marks it
					// invalid after the target is reacquired.
					if (useADM == 1 || useADM == 3) {
            targetValid = true;
          } else if (useADM == 2) {
            targetValid = false;
          }
				}
			}

		}

		/**
		 * The target stays in targetList. It is only dropped as the current target when its name
		 * matches.
		 */
		public void deleteSimTarget(Target t) {
			if (t.getTargetName().equals(target.getTargetName())) {
				targetPresent = false;
				targetValid = false;
				target = new Target();
			}
		}

		/**
		 * No range check is done here, unlike loadData. Only the value 1 is read as spherical by
		 * relocateNestList, so any other value means cartesian.
		 */
		public void setSimCoordinate(int c) {
			coordinate = c;
		}

	}

	/**
	 * Parses a text file of records, one per line. A ';' starts a comment. Up to two quoted
	 * strings are taken as name and classmate and removed before tokenizing. The first token is
	 * the record keyword: TRACKER, NEST, TARGET, MATERIAL_TEMP, NOISE or COORDINATE_SYSTEM_TYPE,
	 * and unknown keywords are skipped. The parsed lists replace the fields only after the whole
	 * file has been read, and then every tracker gets a TMR_ nest.
	 */
	public void loadData(String filename) {
		LinkedList t_trackerList = new LinkedList();
		LinkedList t_nestList = new LinkedList();
		LinkedList t_targetList = new LinkedList();
		BufferedReader inputStream = null;

		try {
			inputStream = new BufferedReader(new FileReader(
					filename));
			String line;
			while ((line = inputStream.readLine()) != null) {
				// name and classmate reset to "" on each line, so a record without quotes gets
				// empty names.
				String s = "", curLine = "";
				String name = "", classmate = "";
				int commentEnd;

				// get rid of comments
				if ((commentEnd = line.indexOf(';')) != -1) {
          // Everything from the first ';' on is dropped, including any ';' inside quotes.
          curLine = line.substring(0, commentEnd);
        } else {
          curLine = line;
        }

				// Blank and comment-only lines are skipped before any token is read.
				if (curLine.trim().equals("")) {
          continue;
        }

				// strip quotes and store token inside if one exists
				int ind1, ind2;
				// The first quoted string is the name. It is cut out of the line so that spaces
				// inside it do not split tokens.
				if ((ind1 = curLine.indexOf('"', 0)) != -1 &&
            (ind2 = curLine.indexOf('"', ind1 + 1)) != -1) {
					name = curLine.substring(ind1 + 1, ind2);
					curLine = curLine.substring(0, ind1) + curLine.substring(ind2 + 1);
				}

				// strip quotes and store token inside if one exists
				if ((ind1 = curLine.indexOf('"', 0)) != -1 &&
            (ind2 = curLine.indexOf('"', ind1 + 1)) != -1) {
					// The second quoted string is the classmate, such as the target a nest holds.
					classmate = curLine.substring(ind1 + 1, ind2);
					curLine = curLine.substring(0, ind1) + curLine.substring(ind2 + 1);
				}

				// tokenize remaining string
				StringTokenizer st = new StringTokenizer(curLine, " \t\n\r");
				// Too few tokens on any record throw NoSuchElementException, which abandons the
				// whole load and leaves the fields as they were. A malformed number throws
				// NumberFormatException, which none of the catches here handle.
				s = st.nextToken();
				if (s.equals("TRACKER")) { // encountered data input
					Trackers t = new Trackers();
					t.setName(name);
					t.setIPAddress(st.nextToken());
					// classmate is at least "" here, so every tracker gets a classmate value,
					// empty when the line had only one quoted string.
					if (classmate != null) {
            t.setClassmate(classmate);
          }

					double[] a = new double[3];
					double[] b = new double[3];

					// After the address, the first three numbers are the position and the next
					// three the rotation, both in the order setAbsPosition takes them.
					for (int i = 0; i < 3; i++) {
						a[i] = (new Double(st.nextToken())).doubleValue();
					}
					for (int i = 0; i < 3; i++) {
						b[i] = (new Double(st.nextToken())).doubleValue();
					}
					// The tracker's own pose is later used by relocateNestList, measureLevel and
					// coordTransferBack.
					t.setAbsPosition(a, b);

					t_trackerList.add(t);
				} else if (s.equals("NEST")) {
					Nest nest = new Nest();
					nest.setNestName(name);
					if (classmate != null) {
            nest.setClassmateName(classmate);
          }
					double[] a = new double[3];
					for (int i = 0; i < 3; i++) {
						a[i] = (new Double(st.nextToken())).doubleValue();
					}

					nest.setAbsPosition(a);
					t_nestList.add(nest);
				} else if (s.equals("TARGET")) {
						 Target q = new Target();
						 q.setTargetName(name);
						 q.setClassmate(classmate);
						 // Only the exact token YES blocks the target. Any other token, such as
						 // NO, leaves it unblocked.
						 s = st.nextToken();
						 if (s.equals("YES")) {
							 q.setTargetStatus("Blocked");
						 } else {
							 q.setTargetStatus("");
						 }
						 t_targetList.add(q);
					 } else if (s.equals("MATERIAL_TEMP")) {
						// The temperature is read before the status, and both are written into the
						// existing materialTemp object.
						materialTemp.setTemperature((new Double(st.nextToken())).doubleValue());
						materialTemp.setStatus((new Integer(st.nextToken())).intValue());
					} else if (s.equals("NOISE")) {
						double[] d = new double[4];
						// Numbers are read four at a time until none remain, so only the last
						// group of four is kept. A count that is not a multiple of four runs out
						// of tokens and abandons the load.
						while (st.countTokens() != 0) {
							for (int i = 0; i < 4; i++) {
                d[i] = (new Double(st.nextToken())).doubleValue();
              }
						}
						noise.setNoise(d);

					} else if (s.equals("COORDINATE_SYSTEM_TYPE")) {
						// The type is optional. Values outside 0 and 1 fall back to 0, which is
						// cartesian.
						if (st.countTokens() != 0) {
							coordinate = (new Integer(st.nextToken())).intValue();
							// For example, 2 becomes 0, so the file's positions are then read as
							// cartesian.
							if (coordinate < 0 || coordinate > 1) {
                coordinate = 0;
              }
						}
					}
			}
			// The reader is closed here on success. The finally block closes it again, which has
			// no effect on a closed BufferedReader.
			inputStream.close();
			// The parsed lists replace the fields only here, so a load abandoned earlier leaves
			// the constructor's empty lists.
			trackerList = t_trackerList;
			nestList = t_nestList;
			targetList = t_targetList;

			// No tracker in the file: add a default tracker with its TMR nest.
			if (trackerList.size() == 0) {
				// The default tracker has no classmate, so the loop below adds its TMR_ nest again
				// but no target.
				Trackers t = new Trackers();
				t.setIPAddress("203.0.113.100");
				t.setName("DefaultTracker");

				trackerList.add(t);

				Nest nest = new Nest();
				nest.setNestName("TMR_DefaultTracker");
				double[] da = TMR_LOCATION;
				// TMR_LOCATION is spherical. It is stored in the file's form, spherical when
				// coordinate is not 0 and cartesian otherwise, although relocateNestList later
				// uses TMR_LOCATION for TMR_ nests regardless.
				if (coordinate != 0) {
          nest.setAbsPosition(da);
        } else {
					double[] cart = sphereToCart(da[0], da[1], da[2]);
					nest.setAbsPosition(cart);
				}
				nestList.add(nest);
			}

			// Add TMR nest for each tracker
			for (int i = 0; i < trackerList.size(); i++) {
				// Each tracker gets a TMR_<name> nest. If the tracker names a classmate, a target
				// of that name is added whose classmate is that nest, so the target rests on the
				// tracker.
				Trackers t = (Trackers) trackerList.get(i);
				Nest nest = new Nest();
				// An empty classmate leaves the nest with no classmate, so findCurrentTarget and
				// search treat it as empty.
				if (!(t.getClassmate()).equals("")) {
          nest.setClassmateName(t.getClassmate());
        }
				nest.setNestName("TMR_" + t.getName());
				double[] da = TMR_LOCATION;
				if (coordinate != 0) {
          nest.setAbsPosition(da);
        } else {
					double[] cart = sphereToCart(da[0], da[1], da[2]);
					nest.setAbsPosition(cart);
				}
				nestList.add(nest);
				// The generated target is not blocked, and it joins the file's targets at the end
				// of the list.
				Target q = new Target();
				if (!(t.getClassmate()).equals("")) {
					q.setTargetName(t.getClassmate());
					q.setClassmate("TMR_" + t.getName());
					targetList.add(q);
				}
			}
		} catch (IOException e) {
			// When the file cannot be opened or read, a default tracker and its TMR_ nest, always
			// cartesian here, are appended to the constructor's empty lists, and no target is
			// added.
			Trackers t = new Trackers();
			t.setIPAddress("203.0.113.100");
			t.setName("DefaultTracker");

			trackerList.add(t);

			Nest nest = new Nest();
			nest.setNestName("TMR_DefaultTracker");
			double[] da = TMR_LOCATION;
			double[] cart = sphereToCart(da[0], da[1], da[2]);
			nest.setAbsPosition(cart);
			nestList.add(nest);
		} catch (NoSuchElementException e1) {
		} finally {
			// Runs on every path and ignores a failing close.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
				}
			}

		}
	}

	// *****************************************************************************************
	private double[] sphereToCart(double azimuth, double zenith, double len) {
		// Converts with zenith measured from +z and azimuth from +x in the xy plane. For example,
		// (0, PI/2, 2) gives about (2, 0, 0), and TMR_LOCATION (0, 3PI/4, 0.14) gives about
		// (0.099, 0, -0.099).
		double[] xyzCart = new double[3];
		xyzCart[0] = len * Math.sin(zenith) * Math.cos(azimuth);
		xyzCart[1] = len * Math.sin(zenith) * Math.sin(azimuth);
		xyzCart[2] = len * Math.cos(zenith);
		return xyzCart;
	}

	// *******************************************************************************************
	private double[] cartToSphere(double x, double y, double z) {
		// Returns {azimuth, zenith, length} with azimuth wrapped into [-PI, PI] and zenith in [0,
		// PI]. For example, (-1, -1, 0): atan(1) = PI/4, plus PI for y < 0 gives 5PI/4, which
		// wraps to -3PI/4, and the length is sqrt(2) at zenith PI/2.
		double[] sphereTo = new double[3];
		// atan only covers one half-plane. The PI added here and the one added for y < 0 below
		// together place every quadrant. For x > 0 and y < 0 the two additions sum to 2PI, which
		// the final wrap removes.
		if (x != 0) {
			sphereTo[0] = Math.atan(y / x);
			if (x < 0 && y >= 0 || x > 0 && y < 0) {
        sphereTo[0] += Math.PI;
      }
		} else {
			// On the z axis the azimuth is undefined and set to 0. At the origin nothing is
			// defined and null is returned, which callers must handle.
			if (y == 0) {
				if (z == 0) {
          return null;
        } else {
          sphereTo[0] = 0;
        }
			} else {
        sphereTo[0] = Math.PI / 2;
      }
		}

		// This addition also covers x = 0 with y < 0: PI/2 plus PI is 3PI/2, which wraps to -PI/2.
		if (y < 0) {
      sphereTo[0] += Math.PI;
    }
		sphereTo[2] = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
		// z / length lies in [-1, 1], so acos yields a zenith in [0, PI]. The wrap on the next
		// lines leaves such a zenith unchanged.
		sphereTo[1] = Math.acos(z / sphereTo[2]);
		sphereTo[0] = Math.IEEEremainder(sphereTo[0], 2 * Math.PI);
		sphereTo[1] = Math.IEEEremainder(sphereTo[1], 2 * Math.PI);

		return sphereTo;
	}

	// ************************************************************************************************************
	public double[] coordTransfer(double[] sphere, double[] pos, double[] rot) {
		// Maps a spherical point from the tracker frame into world coordinates. It converts to
		// cartesian, rotates by Rx(rot[0])·Ry(rot[1])·Rz(rot[2]), adds the tracker position, and
		// converts back to spherical. coordTransferBack undoes exactly this.
		double[][] tX = new double[3][3];
		double[][] tY = new double[3][3];
		double[][] tZ = new double[3][3];
		double[] vector2 = new double[3];
		double[] vector1 = new double[3];
		vector1[0] = sphere[2] * Math.sin(sphere[1]) * Math.cos(sphere[0]);
		vector1[1] = sphere[2] * Math.sin(sphere[1]) * Math.sin(sphere[0]);
		vector1[2] = sphere[2] * Math.cos(sphere[1]);

		// The rotation entries are assigned again on every pass, after the identity step, so any
		// diagonal element the identity step set to 1 is replaced by its cosine. Only tX[0][0],
		// tY[1][1] and tZ[2][2] stay 1, which gives three proper axis rotations.
		for (int i = 0; i < 3; i++) {
			vector2[i] = vector1[i];
			for (int j = 0; j < 3; j++) {
				if (i == j) {
					tX[i][j] = 1;
					tY[i][j] = 1;
					tZ[i][j] = 1;
				}
				tX[1][1] = Math.cos(rot[0]);
				tX[2][2] = Math.cos(rot[0]);
				tX[1][2] = -Math.sin(rot[0]);
				tX[2][1] = Math.sin(rot[0]);

				tY[0][0] = Math.cos(rot[1]);
				tY[0][2] = Math.sin(rot[1]);
				tY[2][0] = -Math.sin(rot[1]);
				tY[2][2] = Math.cos(rot[1]);

				tZ[0][0] = Math.cos(rot[2]);
				tZ[0][1] = -Math.sin(rot[2]);
				tZ[1][0] = Math.sin(rot[2]);
				tZ[1][1] = Math.cos(rot[2]);
			}
		}

		// Applied right to left: z rotation first, then y, then x.
		vector2 = MatrixTimesVector(
				tX,
				MatrixTimesVector(tY, MatrixTimesVector(tZ, vector1)));

		// The translation comes after the rotation, so pos is a world-frame offset.
		for (int i = 0; i < 3; i++) {
      vector2[i] += pos[i];
    }

		vector2 = cartToSphere(vector2[0], vector2[1], vector2[2]);

		return vector2;
	}

	// ************************************************************************************************************
	private double[] coordTransferBack(double[] vector, double[] pos,
			double[] rot) {
		// The inverse of coordTransfer. It subtracts the tracker position, then applies the
		// transposed rotations in reverse order (x, then y, then z). The result is that
		// coordTransferBack(coordTransfer(s, p, r), p, r) returns s up to rounding and angle
		// wrapping.
		double[][] tX = new double[3][3];
		double[][] tY = new double[3][3];
		double[][] tZ = new double[3][3];
		double[] vector2 = new double[3];
		double[] vector1 = new double[3];

		vector1[0] = vector[2] * Math.sin(vector[1]) * Math.cos(vector[0]);
		vector1[1] = vector[2] * Math.sin(vector[1]) * Math.sin(vector[0]);
		vector1[2] = vector[2] * Math.cos(vector[1]);

		for (int i = 0; i < 3; i++) {
			// The translation is removed before the rotation, the reverse of coordTransfer's
			// order.
			vector2[i] = vector1[i] - pos[i];
			for (int j = 0; j < 3; j++) {
				if (i == j) {
					tX[i][j] = 1;
					tY[i][j] = 1;
					tZ[i][j] = 1;
				}
				tX[1][1] = Math.cos(rot[0]);
				tX[2][2] = Math.cos(rot[0]);
				tX[1][2] = Math.sin(rot[0]);
				tX[2][1] = -Math.sin(rot[0]);

				tY[0][0] = Math.cos(rot[1]);
				tY[0][2] = -Math.sin(rot[1]);
				tY[2][2] = Math.cos(rot[1]);
				tY[2][0] = Math.sin(rot[1]);

				tZ[0][0] = Math.cos(rot[2]);
				tZ[0][1] = Math.sin(rot[2]);
				tZ[1][0] = -Math.sin(rot[2]);
				tZ[1][1] = Math.cos(rot[2]);
			}
		}

		// The same product as coordTransfer with each matrix transposed and the order reversed,
		// which is the inverse rotation.
		vector2 = MatrixTimesVector(
				tZ,
				MatrixTimesVector(tY, MatrixTimesVector(tX, vector2)));

		// A point that lands exactly on the tracker origin returns null.
		vector2 = cartToSphere(vector2[0], vector2[1], vector2[2]);
		return vector2;
	}

	// *************************************************************************************
	private double[] MatrixTimesVector(double[][] matrix, double[] vector) {
		// Plain 3x3 product. The new array starts at zero, so each v[i] accumulates row i times
		// the vector.
		double[] v = new double[3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
        v[i] += matrix[i][j] * (vector[j]);
      }
		}
		return v;
	}

	/**
	 * Trackers from the file, matched by address in connect and replaced through
	 * setSimTrackerList.
	 */
	private LinkedList trackerList;
	/**
	 * Nests as spherical positions in the current tracker frame, rebuilt by relocateNestList.
	 */
	private LinkedList nestList;
	/**
	 * Targets with their classmate nest names and blocked status.
	 */
	private LinkedList targetList;
	private MaterialTemp materialTemp;
	private Noise noise;
	/**
	 * The connected tracker, or a default object before connect and after disconnect. Its pose
	 * drives relocation and measureLevel.
	 */
	private Trackers tracker;
	/**
	 * The current target. An empty name means none, and the presence and validity flags are kept
	 * in step with it by the motion and control methods.
	 */
	private Target target;
	/**
	 * File coordinate form: 1 means spherical, any other value cartesian, as relocateNestList
	 * reads it.
	 */
	private int coordinate;
	private int sampleNum;
	/**
	 * The thread currently sleeping in executionDelay, guarded by this monitor. abort and the stop
	 * calls interrupt it.
	 */
	private Thread workingThread = null;
	private String fileName;
	private TrkSimInterfaceImplementer simInterface;
	private boolean isConnected = false;
	private boolean isTrackingOn = false;
	private boolean isMotorOn = false;
	private boolean targetPresent = false;
	private boolean targetValid = false;
	private boolean isBacksight = false;
	private boolean isInitialized = false;

	private String ipAddress;
	private String userName;
	private String userPassword;
	/**
	 * Starts as an SMR target and is changed only through changeTargetType.
	 */
	private TargetType targetType = new SMRTargetType(0.0381);
	private DistanceMode distanceMode;
	private Filter filterType;
	private ContinueTrigger conTrigger;
	private int trackerIndex = 0;
	/**
	 * Only the three values 1, 2 and 3 are given meaning by the code. setCurrentTargetPosition,
	 * search and setSimTargetBlocked leave values outside them unhandled.
	 */
	private int useADM = 3; // 1: useADM; 2: not use ADM; 3: set by ADM
	/**
	 * Pointing angles in radians. After a backsight move the azimuth is wrapped into [-PI, PI].
	 */
	private double azimuth;
	private double zenith;
	/**
	 * Offset added to baseDistance when reporting in modes other than 1. It is zeroed by moves and
	 * searches and set by setSimPosition and updateSimPosition.
	 */
	private double distanceDelta;
	/**
	 * The last commanded or reported distance, the base for relative moves and argument-less
	 * searches.
	 */
	private double workingDistance;
	private double baseDistance;
	private double ADMDistance;
	private int accessLevel;

	/**
	 * Queue of spherical points appended by sendPoints and taken oldest-first by receivePoints. It
	 * is guarded by this monitor, which also carries the wake-ups between them.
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
	 * Spherical (azimuth 0, zenith 3PI/4, distance 0.14) in the tracker frame, the same pose
	 * home(false) moves to. The array is public and is shared with every TMR_ nest position that
	 * loadData and relocateNestList assign from it.
	 */
	public static final double[] TMR_LOCATION = { 0, 3 * Math.PI / 4, 0.14 };

	/**
	 * Ordered levels, compared with >= so that each higher level includes the lower ones.
	 */
	private static final int ACCESS_STANDARD = 0;
	private static final int ACCESS_ADMIN = 1;
	private static final int ACCESS_FACTORY = 2;
	private static final int TRACKER_SAMPLES_PER_SECOND = 4000;

	private AppRec[] appInfo;
	private DataTag[] tagList;
	/**
	 * Tag name to value. The keys are fixed by initDatabase, and one-time writes may only replace
	 * their values.
	 */
	private HashMap database = new HashMap();

	public void startFactoryBkndMeasure(MeasureCfg mc, DataTag[] dl)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public MeasureData[] readFactoryBkndMeasureData(int pointNum)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public void stopFactoryBkndMeasure() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public void startFactoryBkndMeasurePoint(MeasureCfg mc)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public MeasurePointData[] readFactoryBkndMeasurePointData(int pointNum)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public void stopFactoryBkndMeasurePoint() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public void readFileAbort() {

	}

	public void writeFileAbort() {

	}

	public boolean admScanCapable() throws TrackerException {
		return true;
	}

	public TargetType[] availableTargetType() throws TrackerException {
		// Five target types are offered: four SMR sizes and a mirror. changeTargetType accepts any
		// SMR or mirror type, including ones not in this list.
		TargetType[] targetTypeArray = new TargetType[5];
		targetTypeArray[0] = new SMRTargetType(0.0381);
		targetTypeArray[1] = new MirrorTargetType();
		targetTypeArray[2] = new SMRTargetType(0.0127);
		targetTypeArray[3] = new SMRTargetType(0.022225);
		targetTypeArray[4] = new SMRTargetType(0.0);
		return targetTypeArray;
	}

	public WeatherInformation getWeatherInfo() throws TrackerException {
		// Fixed weather values. No hardware or file is consulted.
		return new WeatherInformation(20.0, 760.0, 0.50);
	}

	public String getSerialNumber() throws TrackerException {
		// Both the serial number and getIPAddress report the same fixed text, not the address
		// passed to connect.
		return new String("Simulator");
	}

	public String getIPAddress() throws TrackerException {
		return new String("Simulator");
	}

	/********************/

	// registration record of a tracker application
	private class AppRec {
		/**
		 * appName is the lookup key and must match exactly.
		 */
		String appName; // as specified from start Application
		String fullyQualifiedName; // fully qualified class name

		TrackerApp app;

		AppRec(String appName, String fullyQualifiedName) {
			this.appName = appName;
			this.fullyQualifiedName = fullyQualifiedName;
			app = null;
		}

		/**
		 * A non-null app marks the name as running.
		 */
		void set(TrackerApp app) {
			this.app = app;
		}

		void clear() {
			app = null;
		}

		/**
		 * The only running test used by startApplication, stopApplication, clearAppInfo and
		 * startedApplications.
		 */
		boolean isSet() {
			return app != null;
		}

	}

	// write the simulator state to result.dat
	private void saveData() {
		// Writes the simulator state to result.dat in the record format loadData parses. Positions
		// are written as currently held, so nests are in the relocated spherical tracker frame. IO
		// errors are ignored.
		double[] position;
		double[] rotation;
		try {
			// The second argument enables autoflush on println.
			PrintWriter outputStream = new PrintWriter(new FileWriter("result.dat"), true);

			outputStream.println(";" + "tracker information");

			for (int i = 0; i < trackerList.size(); i++) {
				Trackers t = (Trackers) trackerList.get(i);
				// Name and classmate are quoted so that loadData can pick them out. The address
				// and six pose numbers follow as plain tokens.
				outputStream.print("TRACKER" + " \"" + t.getName() + "\" " + t.getIPAddress() + " ");
				position = t.getPosition();

				for (int it = 0; it < 3; it++) {
          outputStream.print(new Double(position[it]).toString() + " ");
        }
				rotation = t.getRotation();
				for (int it = 0; it < 3; it++) {
          outputStream.print(new Double(rotation[it]).toString() + " ");
        }

				if (!t.getClassmate().equals("")) {
          outputStream.print("\"" + t.getClassmate() + "\"");
        }

				outputStream.println("");
			}

			outputStream.println(";" + "nest information");

			// The first nest is removed from nestList itself, not just left out of the file, so
			// the in-memory list changes.
			if (nestList.size() != 0) {
        nestList.removeFirst();
      }

			for (int i = 0; i < nestList.size(); i++) {
				Nest nest = (Nest) nestList.get(i);
				outputStream.print("NEST" + " " + "\"" + nest.getNestName() + "\"" + " ");

				position = nest.getPosition();
				for (int it = 0; it < 3; it++) {
          outputStream.print(new Double(position[it]).toString() + " ");
        }

				if (nest.getClassmateName() != "") {
          outputStream.print("\"" + nest.getClassmateName() + "\"");
        }

				outputStream.println("");
			}

			outputStream.println(";" + "target information");

			// Targets whose classmate is exactly "TMR" are removed from targetList itself before
			// writing.
			for (int i = 0; i < targetList.size(); i++) {
				if (((Target) targetList.get(i)).getClassmate().equals("TMR")) {
          targetList.remove(i);
        }
			}

			for (int i = 0; i < targetList.size(); i++) {
				Target n = (Target) targetList.get(i);
				outputStream.print("TARGET" + " " + "\"" + n.getTargetName() + "\"" + " ");
				outputStream.print("\"" + n.getClassmate() + "\"" + " ");
				// A target is written as YES when it has any non-empty status, which loadData
				// reads back as blocked.
				if (n.getTargetStatus().equals("")) {
          outputStream.print("NO");
        } else {
          outputStream.print("YES");
        }
				outputStream.println("");
			}

			outputStream.println(";" + "material temperature");

			// Written as temperature then status, the order loadData's MATERIAL_TEMP branch reads.
			outputStream.print("MATERIAL_TEMP" + " " + materialTemp.getTemperature() + " " + materialTemp.getStatus());
			outputStream.println("");

			outputStream.println(";" + "noise");

			outputStream.print("NOISE" + " ");
			// All four noise elements are written, matching the four-number groups loadData reads.
			double[] n = noise.getNoise();
			for (int i = 0; i < 4; i++) {
        outputStream.print(new Double(n[i]).toString() + " ");
      }
			outputStream.println("");

			outputStream.println(";" + "coordinate system");
			// The coordinate type is written last. loadData maps any value other than 0 or 1 to 0
			// on reading.
			outputStream.print("COORDINATE_SYSTEM_TYPE" + " " + coordinate);
			outputStream.println("");
			outputStream.close();
		} catch (IOException e) {

		}
	}

	/**
	 * Fills the one-time data map with fixed values, as Double or Long objects. These keys are the
	 * only ones readOneTimeData and writeOneTimeData accept. A key put twice keeps its later
	 * value.
	 */
	private void initDatabase() {
		double value1 = 0.23546875;
		double value2 = 500.0;
		double value3 = 100.0;
		double value4 = 0.865;
		double value5 = 32.352;
		double value6 = 1.5;
		double value7 = 0.5;
		double value8 = 0.875;
		double value9 = 1.0;
		double value10 = 2.0;
		double value11 = 0.25;
		double value12 = 0.25;
		double value13 = 0.25;
		double value14 = 0.25;
		double value15 = 0.25;
		double value16 = 0.8;
		double value17 = 0.00;
		double value19 = 25.0;
		long value18 = 0;
		long value20 = 1;
		long value21 = 2;
		double value22 = 90.0;

 		// The keys are plain strings with spaces and dots, matched exactly against DataTag names.
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.T0", new Double (value1));
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.a20", new Double (-0.0512315));
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.a11", new Double (0.0208004));
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.k", new Double (2.0));
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.a30", new Double (0.00358119));
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.a21", new Double (-0.00591751));
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.a00", new Double (-0.0529813));
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.a01", new Double (0.0226044));
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.a31", new Double (0.00405172));
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.a10", new Double (0.672379));
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.a02", new Double (-0.0269995));
 		database.put ("Weather.Device.Air Pressure.Compensation.Data Sheet.a12", new Double (0.0024508));
 		database.put ("Weather.Device.Air Pressure.Reading", new Double (value2));
 		database.put ("Weather.Device.Air Pressure.Compensation.Offset", new Double (value3));
 		database.put ("Weather.Device.Humidity.Compensation.Data Sheet.Offset", new Double (value4));
 		database.put ("Weather.Device.Humidity.Compensation.Data Sheet.Scale", new Double (value5));
 		database.put ("System.Stored Location.1 1/2 TMR.Azimuth", new Double (value6));
 		database.put ("System.Stored Location.1 1/2 TMR.Zenith", new Double (value6));
 		database.put ("System.Stored Location.1 1/2 TMR.Distance", new Double (value6));
 		// Backsight entries are derived from the front-sight value: azimuth plus 180 and a negated
 		// zenith. For example, 1.5 gives 181.5 and -1.5.
 		database.put ("System.Stored Location.1 1/2 TMR.Azimuth Backsight", new Double (value6 + 180));
 		database.put ("System.Stored Location.1 1/2 TMR.Zenith Backsight", new Double (-value6));
 		database.put ("System.Stored Location.1 1/2 TMR.Distance Backsight", new Double (value6));
 		database.put ("System.Stored Location.1/2 TMR.Azimuth", new Double (value7));
 		database.put ("System.Stored Location.1/2 TMR.Zenith", new Double (value7));
 		database.put ("System.Stored Location.1/2 TMR.Distance", new Double (value7));
 		database.put ("System.Stored Location.1/2 TMR.Azimuth Backsight", new Double (value7 + 180));
 		database.put ("System.Stored Location.1/2 TMR.Zenith Backsight", new Double (-value7));
 		database.put ("System.Stored Location.1/2 TMR.Distance Backsight", new Double (value7));
 		database.put ("System.Stored Location.7/8 TMR.Azimuth", new Double (value8));
 		database.put ("System.Stored Location.7/8 TMR.Zenith", new Double (value8));
 		database.put ("System.Stored Location.7/8 TMR.Distance", new Double (value8));
 		database.put ("System.Stored Location.7/8 TMR.Azimuth Backsight", new Double (value8 + 180));
 		database.put ("System.Stored Location.7/8 TMR.Zenith Backsight", new Double (-value8));
 		database.put ("System.Stored Location.7/8 TMR.Distance Backsight", new Double (value8));
 		database.put ("System.Stored Location.Cube.Azimuth", new Double (value9));
 		database.put ("System.Stored Location.Cube.Zenith", new Double (value9));
 		database.put ("System.Stored Location.Cube.Distance", new Double (value9));
 		// The Cube and Mirror backsight azimuths are fixed numbers, not derived from the
 		// front-sight value.
 		database.put ("System.Stored Location.Cube.Azimuth Backsight", new Double (4.14));
 		database.put ("System.Stored Location.Cube.Zenith Backsight", new Double (-value9));
 		database.put ("System.Stored Location.Cube.Distance Backsight", new Double (value9));
 		database.put ("System.Stored Location.Mirror.Azimuth", new Double (value10));
 		database.put ("System.Stored Location.Mirror.Zenith", new Double (value10));
 		database.put ("System.Stored Location.Mirror.Distance", new Double (value10));
 		database.put ("System.Stored Location.Mirror.Azimuth Backsight", new Double (5.14));
 		database.put ("System.Stored Location.Mirror.Zenith Backsight", new Double (-value10));
 		database.put ("System.Stored Location.Mirror.Distance Backsight", new Double (value10));
 		database.put ("Position Device.PSD.Raw.A", new Double (value11));
 		database.put ("Position Device.PSD.Raw.B", new Double (value12));
 		database.put ("Position Device.PSD.Raw.C", new Double (value13));
 		database.put ("Position Device.PSD.Raw.D", new Double (value14));
 		database.put ("Position Device.PSD.Scale", new Double (value15));
 		database.put ("Position Device.Azimuth Encoder.Raw", new Double (value16));
 		database.put ("Position Device.Zenith Encoder.Raw", new Double (value16));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map1", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map2", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map3", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map4", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map5", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map6", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map7", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map8", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map9", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map10", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map11", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map12", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map13", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map14", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map15", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map16", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map17", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map18", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map19", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map20", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map21", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map22", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map23", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map24", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map25", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map26", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map27", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map28", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map29", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map30", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map31", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map32", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map33", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map34", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map35", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map36", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map37", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map38", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map39", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map40", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map41", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map42", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map43", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map44", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map45", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map46", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map47", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map48", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map49", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map50", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map51", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map52", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map53", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map54", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map55", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map56", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map57", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map58", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map59", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map60", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map61", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map62", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map63", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map64", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map65", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map66", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map67", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map68", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map69", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map70", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map71", new Double (value17));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Map72", new Double (value17));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map1", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map2", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map3", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map4", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map5", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map6", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map7", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map8", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map9", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map10", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map11", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map12", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map13", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map14", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map15", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map16", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map17", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map18", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map19", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map20", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map21", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map22", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map23", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map24", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map25", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map26", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map27", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map28", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map29", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map30", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map31", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map32", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map33", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map34", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map35", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map36", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map37", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map38", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map39", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map40", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map41", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map42", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map43", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map44", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map45", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map46", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map47", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map48", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map49", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map50", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map51", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map52", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map53", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map54", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map55", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map56", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map57", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map58", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map59", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map60", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map61", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map62", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map63", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map64", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map65", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map66", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map67", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map68", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map69", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map70", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map71", new Double (value22));
 		database.put ("Position Device.Zenith Encoder.Compensation.Map72", new Double (value22));
 		// value18 is a long but is stored here as a Double, 0.0. Readers must cast by the stored
 		// type, not by the local variable's type.
 		database.put ("Standard.Encoder.Raw", new Double (value18));
 		database.put ("Weather.Device.Temperature.Ext1.Raw", new Double (value19));
 		database.put ("Weather.Device.Temperature.Ext2.Raw", new Double (value19));
 		database.put ("Weather.Device.Temperature.Ext3.Raw", new Double (value19));
 		database.put ("Weather.Device.Temperature.Ext4.Raw", new Double (value19));
 		database.put ("Weather.Device.Temperature.Ext5.Raw", new Double (value19));
 		database.put ("Weather.Device.Temperature.Ext6.Raw", new Double (value19));
 		database.put ("Weather.Device.Temperature.Ext7.Raw", new Double (value19));
 		database.put ("Weather.Device.Temperature.Ext8.Raw", new Double (value19));
 		database.put ("Weather.Device.Temperature.Ext1.Compensation.A", new Double (0.1));
 		database.put ("Weather.Device.Temperature.Ext1.Compensation.B", new Double (0.1));
 		database.put ("Weather.Device.Temperature.Ext1.Compensation.C", new Double (0.1));
 		database.put ("Weather.Device.Temperature.Ext2.Compensation.A", new Double (0.2));
 		database.put ("Weather.Device.Temperature.Ext2.Compensation.B", new Double (0.2));
 		database.put ("Weather.Device.Temperature.Ext2.Compensation.C", new Double (0.2));
 		database.put ("Weather.Device.Temperature.Ext3.Compensation.A", new Double (0.3));
 		database.put ("Weather.Device.Temperature.Ext3.Compensation.B", new Double (0.3));
 		database.put ("Weather.Device.Temperature.Ext3.Compensation.C", new Double (0.3));
 		database.put ("Weather.Device.Temperature.Ext4.Compensation.A", new Double (0.4));
 		database.put ("Weather.Device.Temperature.Ext4.Compensation.B", new Double (0.4));
 		database.put ("Weather.Device.Temperature.Ext4.Compensation.C", new Double (0.4));
 		database.put ("Weather.Device.Temperature.Ext5.Compensation.A", new Double (0.5));
 		database.put ("Weather.Device.Temperature.Ext5.Compensation.B", new Double (0.5));
 		database.put ("Weather.Device.Temperature.Ext5.Compensation.C", new Double (0.5));
 		database.put ("Weather.Device.Temperature.Ext6.Compensation.A", new Double (0.6));
 		database.put ("Weather.Device.Temperature.Ext6.Compensation.B", new Double (0.6));
 		database.put ("Weather.Device.Temperature.Ext6.Compensation.C", new Double (0.6));
 		database.put ("Weather.Device.Temperature.Ext7.Compensation.A", new Double (0.7));
 		database.put ("Weather.Device.Temperature.Ext7.Compensation.B", new Double (0.7));
 		database.put ("Weather.Device.Temperature.Ext7.Compensation.C", new Double (0.7));
 		database.put ("Weather.Device.Temperature.Ext8.Compensation.A", new Double (0.8));
 		database.put ("Weather.Device.Temperature.Ext8.Compensation.B", new Double (0.8));
 		database.put ("Weather.Device.Temperature.Ext8.Compensation.C", new Double (0.8));
 		database.put ("Weather.Device.Temperature.Installed.Raw.Value", new Double (value19));
 		// Stored as a Long, unlike the Double entries around it.
 		database.put ("Weather.Device.Temperature.Installed.Raw.Status", new Long (value18));
 		database.put ("Weather.Device.Temperature.Installed.Compensation.A", new Double (0.1));
 		database.put ("Weather.Device.Temperature.Installed.Compensation.B", new Double (0.1));
 		database.put ("Weather.Device.Temperature.Installed.Compensation.C", new Double (0.1));
 		database.put ("System.Device.Temperature.Int1.Raw", new Double (value19));
 		database.put ("System.Device.Temperature.Int2.Raw", new Double (value19));
 		database.put ("System.Device.Temperature.Int3.Raw", new Double (value19));
 		database.put ("System.Device.Temperature.Int4.Raw", new Double (value19));
 		database.put ("System.Device.Temperature.Int5.Raw", new Double (value19));
 		database.put ("System.Device.Temperature.Int6.Raw", new Double (value19));
 		database.put ("System.Device.Temperature.Int7.Raw", new Double (value19));
 		database.put ("System.Device.Temperature.Isolator.Raw", new Double (value19));
 		database.put ("FanCtrl.1.Temperature.Raw", new Double (value19));
 		database.put ("FanCtrl.2.Temperature.Raw", new Double (value19));
 		database.put ("FanCtrl.3.Temperature.Raw", new Double (value19));
 		database.put ("FanCtrl.4.Temperature.Raw", new Double (value19));
 		database.put ("System.Device.Temperature.Int1.Compensation.A", new Double (0.1));
 		database.put ("System.Device.Temperature.Int1.Compensation.B", new Double (0.1));
 		database.put ("System.Device.Temperature.Int1.Compensation.C", new Double (0.1));
 		database.put ("System.Device.Temperature.Int2.Compensation.A", new Double (0.2));
 		database.put ("System.Device.Temperature.Int2.Compensation.B", new Double (0.2));
 		database.put ("System.Device.Temperature.Int2.Compensation.C", new Double (0.2));
 		database.put ("System.Device.Temperature.Int3.Compensation.A", new Double (0.3));
 		database.put ("System.Device.Temperature.Int3.Compensation.B", new Double (0.3));
 		database.put ("System.Device.Temperature.Int3.Compensation.C", new Double (0.3));
 		database.put ("System.Device.Temperature.Int4.Compensation.A", new Double (0.4));
 		database.put ("System.Device.Temperature.Int4.Compensation.B", new Double (0.4));
 		database.put ("System.Device.Temperature.Int4.Compensation.C", new Double (0.4));
 		database.put ("System.Device.Temperature.Int5.Compensation.A", new Double (0.5));
 		database.put ("System.Device.Temperature.Int5.Compensation.B", new Double (0.5));
 		database.put ("System.Device.Temperature.Int5.Compensation.C", new Double (0.5));
 		database.put ("System.Device.Temperature.Int6.Compensation.A", new Double (0.6));
 		database.put ("System.Device.Temperature.Int6.Compensation.B", new Double (0.6));
 		database.put ("System.Device.Temperature.Int6.Compensation.C", new Double (0.6));
 		database.put ("System.Device.Temperature.Int7.Compensation.A", new Double (0.7));
 		database.put ("System.Device.Temperature.Int7.Compensation.B", new Double (0.7));
 		database.put ("System.Device.Temperature.Int7.Compensation.C", new Double (0.7));
 		database.put ("System.Device.Temperature.Isolator.Compensation.A", new Double (0.8));
 		database.put ("System.Device.Temperature.Isolator.Compensation.B", new Double (0.8));
 		database.put ("System.Device.Temperature.Isolator.Compensation.C", new Double (0.8));
 		database.put ("FanCtrl.1.Temperature.Compensation.A", new Double (0.9));
 		database.put ("FanCtrl.1.Temperature.Compensation.B", new Double (0.9));
 		database.put ("FanCtrl.1.Temperature.Compensation.C", new Double (0.9));
 		database.put ("FanCtrl.2.Temperature.Compensation.A", new Double (10.0));
 		database.put ("FanCtrl.2.Temperature.Compensation.B", new Double (10.0));
 		database.put ("FanCtrl.2.Temperature.Compensation.C", new Double (10.0));
 		database.put ("FanCtrl.3.Temperature.Compensation.A", new Double (11.0));
 		database.put ("FanCtrl.3.Temperature.Compensation.B", new Double (11.0));
 		database.put ("FanCtrl.3.Temperature.Compensation.C", new Double (11.0));
 		database.put ("FanCtrl.4.Temperature.Compensation.A", new Double (12.0));
 		database.put ("FanCtrl.4.Temperature.Compensation.B", new Double (12.0));
 		database.put ("FanCtrl.4.Temperature.Compensation.C", new Double (12.0));
 		database.put ("FanCtrl.1.Command Output", new Double (0.1));
 		// Each FanCtrl raw temperature was put earlier as 25.0. This later put replaces it, so
 		// FanCtrl.1 reads 25.1.
 		database.put ("FanCtrl.1.Temperature.Raw", new Double (25.1));
 		database.put ("FanCtrl.1.Set Point", new Double (1.0));
 		database.put ("FanCtrl.1.P", new Double (1.0));
 		database.put ("FanCtrl.1.I", new Double (1.0));
 		database.put ("FanCtrl.1.D", new Double (1.0));
 		database.put ("FanCtrl.2.Command Output", new Double (0.2));
 		database.put ("FanCtrl.2.Temperature.Raw", new Double (25.2));
 		database.put ("FanCtrl.2.Set Point", new Double (2.0));
 		database.put ("FanCtrl.2.P", new Double (2.0));
 		database.put ("FanCtrl.2.I", new Double (2.0));
 		database.put ("FanCtrl.2.D", new Double (2.0));
 		database.put ("FanCtrl.3.Command Output", new Double (0.3));
 		database.put ("FanCtrl.3.Temperature.Raw", new Double (25.3));
 		database.put ("FanCtrl.3.Set Point", new Double (3.0));
 		database.put ("FanCtrl.3.P", new Double (3.0));
 		database.put ("FanCtrl.3.I", new Double (3.0));
 		database.put ("FanCtrl.3.D", new Double (3.0));
 		database.put ("FanCtrl.4.Command Output", new Double (0.4));
 		database.put ("FanCtrl.4.Temperature.Raw", new Double (25.4));
 		database.put ("FanCtrl.4.Set Point", new Double (4.0));
 		database.put ("FanCtrl.4.P", new Double (4.0));
 		database.put ("FanCtrl.4.I", new Double (4.0));
 		database.put ("FanCtrl.4.D", new Double (4.0));
 		database.put ("FanCtrl.Isolator.Command Output", new Double (0.5));
 		database.put ("FanCtrl.Isolator.Temperature.Raw", new Double (25.5));
 		database.put ("FanCtrl.Isolator.Set Point", new Double (5.0));
 		database.put ("FanCtrl.Isolator.P", new Double (5.0));
 		database.put ("FanCtrl.Isolator.I", new Double (5.0));
 		database.put ("FanCtrl.Isolator.D", new Double (5.0));
 		database.put ("Servo.Data.Azimuth.Command Torque", new Double (0.1));
 		database.put ("Servo.Data.Azimuth.Command Pos", new Double (0.1));
 		database.put ("Position Device.Azimuth Encoder.Reading", new Double (0.1));
 		database.put ("Servo.Tuning.Azimuth.P", new Double (0.1));
 		database.put ("Servo.Tuning.Azimuth.I", new Double (0.1));
 		database.put ("Servo.Tuning.Azimuth.D", new Double (0.1));
 		database.put ("Servo.Tuning.Azimuth.VFF", new Double (0.1));
 		database.put ("Servo.Data.Zenith.Command Torque", new Double (0.2));
 		database.put ("Servo.Data.Zenith.Command Pos", new Double (0.2));
 		database.put ("Position Device.Zenith Encoder.Reading", new Double (0.2));
 		database.put ("Servo.Tuning.Zenith.P", new Double (0.2));
 		database.put ("Servo.Tuning.Zenith.I", new Double (0.2));
 		database.put ("Servo.Tuning.Zenith.D", new Double (0.2));
 		database.put ("Servo.Tuning.Zenith.VFF", new Double (0.2));
 		database.put ("Target.Uncorrected.Azimuth", new Double (value17));
 		database.put ("Target.Uncorrected.Zenith", new Double (value22));
 		database.put ("Position Device.Azimuth Encoder.Compensation.Index Offset", new Double (0.9));
 		database.put ("Position Device.Zenith Encoder.Compensation.Index Offset", new Double (0.9));
 		database.put ("Level.Compensation.Data Sheet.Pos Scale", new Double (0.5));
 		database.put ("Level.Compensation.Data Sheet.Actual Temp", new Double (value19));
 		database.put ("Level.Compensation.Data Sheet.Scale Temp", new Double (value19 + 0.5));
 		database.put ("Level.Compensation.Data Sheet.Temp Scale", new Double (0.5));
 		database.put ("Level.Compensation.Data Sheet.Temp Raw", new Double (0.5));
 		database.put ("Level.Compensation.Data Sheet.1st Order Scale", new Double (0.5));
 		database.put ("Level.Compensation.Temperature.Scale", new Double (0.5));
 		database.put ("Level.Compensation.Temperature.Offset", new Double (0.5));
 		database.put ("Level.Compensation.Scale", new Double (0.5));
 		database.put ("Level.Compensation.Scale Temperature", new Double (value19 + 0.5));
 		database.put ("Level.Compensation.Horizontal Yaw", new Double (0.5));
 		database.put ("Level.Compensation.Vertical Yaw", new Double (0.5));
 		database.put ("Coarse Level.Raw.RX", new Double (0.2));
 		database.put ("Coarse Level.Raw.RY", new Double (0.2));
 		database.put ("Coarse Level.Compensation.Scale", new Double (0.5));
 		database.put ("Coarse Level.Compensation.OffsetRX", new Double (0.6));
 		database.put ("Coarse Level.Compensation.OffsetRY", new Double (0.6));
 		// These state entries are Long values: 1, 0, 1, 1 and 2 from value20, value18 and value21.
 		database.put ("motor_state.int_output", new Long (value20));
 		database.put ("control_mode.int_output", new Long (value18));
 		database.put ("adm_state.int_output", new Long (value20));
 		database.put ("shutter_state.int_output", new Long (value20));
 		database.put ("laser.int_output", new Long (value21));
	}

	/**
	 * Sleeps for delayTime milliseconds while registered as the interruptible working thread. An
	 * interrupt from abort or a stop call ends the sleep early, and the caller then carries on
	 * normally.
	 */
	private void executionDelay(int delayTime) throws TrackerException {
		try {
			synchronized (this) {
				// Registered under the monitor so that abort sees either no thread or this one,
				// never a stale value mid-update.
				workingThread = Thread.currentThread();
			}
			// Only one working thread is tracked. A second concurrent delay replaces the first in
			// the field, and whichever finishes first clears it.
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			// interrupted by abort(): return normally
		} catch (Exception ex) {
			// Any other failure of the sleep, such as IllegalArgumentException for a negative
			// delay, is reported as AbortedException.
			throw new AbortedException();
		} finally {
			synchronized (this) {
				workingThread = null;
				// Wakes abort, stopMeasurePoint and stopBkndMeasurePoint, which wait for the delay
				// to finish after interrupting it.
				notifyAll();
			}
		}
	}

	// **************************************************************************************************************

	public synchronized void sendPoints(double[] startPoint, double[] endPoint, double step) {
		// Both ends arrive as (azimuth, zenith, length) and are turned into cartesian values here.
		double[] startCart = new double[3];
		// Both end points are converted with the same formula as sphereToCart.
		double[] endCart = new double[3];

		startCart[0] = startPoint[2] * Math.sin(startPoint[1]) * Math.cos(startPoint[0]);
		startCart[1] = startPoint[2] * Math.sin(startPoint[1]) * Math.sin(startPoint[0]);
		startCart[2] = startPoint[2] * Math.cos(startPoint[1]);

		endCart[0] = endPoint[2] * Math.sin(endPoint[1]) * Math.cos(endPoint[0]);
		endCart[1] = endPoint[2] * Math.sin(endPoint[1]) * Math.sin(endPoint[0]);
		endCart[2] = endPoint[2] * Math.cos(endPoint[1]);

		// Straight-line distance between the two end points in cartesian space.
		double distance = Math.sqrt(Math.pow(startCart[0] - endCart[0], 2) + Math.pow(startCart[1] - endCart[1], 2) + Math.pow(startCart[2] - endCart[2], 2));

		// For example, a distance of 1.0 with step 0.3 gives 3 points, at 0, 0.3 and 0.6 along the
		// line. The start point is queued and the end point never is. Identical ends give a
		// distance of 0 and no points.
		int number = (int) Math.floor(distance / step);

		for (int i = 0; i < number; i++) {
			double[] cartesianPoint = new double[3];

			for (int j = 0; j < 3; j++) {
				// Each axis moves by its share of step * i toward its end coordinate, so the
				// points lie on the straight line between the ends.
				cartesianPoint[j] = startCart[j] + step * i * (endCart[j] - startCart[j]) / distance;
			}
			// Points are queued as spherical values, which readBkndMeasurePointData reports
			// directly as angles and distance.
			double[] sphericalPoint = cartToSphere(cartesianPoint[0], cartesianPoint[1], cartesianPoint[2]);
			if (sphericalPoint != null)
				al.add(sphericalPoint);
		}
		// Wakes readers blocked in receivePoints once the whole batch is queued.
		notifyAll();
		return;
	}

	public boolean readyToInitialize(boolean isQuick) throws TrackerException {
		// Always ready, so both initialize variants pass their check.
		return true;
	}

	public void factoryConnect(String user, String password, String ipAddress)
			throws TrackerException {
	}

	public void factoryDisconnect() throws TrackerException {
	}

	public TrackerApp stopApplication(String appName, boolean isLocal)
			throws TrackerException {
		// With isLocal false the connection check is skipped, but the application table must still
		// exist, since findAppInfo reads it.
		if (isLocal && !isConnected) {
      throw new NotConnectedException();
    }

		// An unknown name throws ApplicationFailedException even when nothing is running.
		AppRec appRec = findAppInfo(appName);
		TrackerApp p;

		// Stopping a name that is not running is not an error and returns null.
		if (!appRec.isSet()) {
      return null;
    }

		p = appRec.app;
		localStopApplication(appRec);
		return p;
	}

	public int applicationExitCode(String applicationName)
			throws TrackerException {
		// A fixed exit code of 4 is returned for any name.
		return 4;
	}

	public void releaseLock() throws TrackerException {
	}

	public void startSlew(double hAngle, double vAngle, double distance)
			throws TrackerException {
		// Slewing is not simulated. Both startSlew forms and stopSlew throw.
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public void startSlew(double hAngle, double vAngle)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public void stopSlew() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Method_Not_Supported"));
	}

	public boolean isResultReportingCapable() throws TrackerException {
		return false;
	}

	public boolean isAdaptiveFilterCapable() throws TrackerException {
		return false;
	}

	public ApplicationResults applicationResults(
			String appName) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException {
		return false;
	}

	public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException {
		return false;
	}

	public MPEResultsData checkADMAgainstIFM(
			SimplePointPairData simplePointPairData) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public MPEResultsData checkAngularAccuracyError(
			SimplePointPairData simplePointPairData) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isSelfCompensationNoUICapable() throws TrackerException {
		return false;
	}

	public void changeAirTemperatureToHardware() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeAirPressureToHardware() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeHumidityToHardware() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeAirTemperatureToManual(double airTemperature)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeAirPressureToManual(double airPressure)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeHumidityToManual(double humidity)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeLedState(int ledID, int ledStatus)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public VideoData[] readVideoData() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void startVideo(VideoCfg videoCfg) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void stopVideo() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeGestureState(boolean state) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean gestureRecognitionOn() throws TrackerException {
		return false;
	}

	public boolean wirelessCapable() throws TrackerException {
		return false;
	}

	public boolean videoCapable() throws TrackerException {
		return false;
	}

	public boolean gesturesCapable() throws TrackerException {
		return false;
	}

	public void searchUsingCamera() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isQuickCompensationNoUICapable() throws TrackerException {
		return false;
	}

	public boolean isAACNoUICapable() throws TrackerException {
		return false;
	}

	public int smartWarmupWaitState() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean home(boolean backsight, boolean forceHome)
			throws TrackerException {
		// Unlike home(boolean), which moves to a fixed pose, this overload throws.
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public int applicationPercentComplete(String applicationName)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void resetCameras() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void comboSearch(double azimuth, double zenith,
			double searchDistance, double visualWindowSize,
			double comboSearchTimeout, boolean backsight)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void comboSearchInternal(double azimuth,
			double zenith,
			double visualSearchRange) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean didAACPassSinceInitialization() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isNoUICompCalCapable() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public int batteryChargeRemaining(int batteryNumber)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void factoryDisconnect(String factoryPassword) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public int batteryState(int b) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changePowerButtonState(boolean state)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean powerButtonState() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void reboot() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isFollowMeCapable() throws TrackerException {
		return false;
	}

	public void changeFollowMeState(boolean state) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isFollowMeOn() throws TrackerException {
		// Reports false while changeFollowMeState throws, so the state can never become true.
		return false;
	}

	public double getFollowMeSearchRadius() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeFollowMeSearchRadius(double radius)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean sixDofCapable() throws TrackerException {
		return false;
	}

	public Probe[] availableProbes()
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void addProbe(Probe probe) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void removeProbe(Probe probe)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void modifyProbe(Probe probe)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeProbe(Probe probe, boolean state)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public Probe probe() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public String probeAdapter() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean probeAdapterConnected() throws TrackerException {
		return false;
	}

	public ProbeCompensationData calcProbeCompensationParameters(
			double[] pmn, double[] pmz, double[] pmx,
			double[] prn, double[] prz, double[] prx) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public ProbeCalibrationData calibrateProbeTip(double[] pmn,
			double[] pmz, double[] pmx, double[] pbmx,
			double[] pbn, double[] pbz)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public ProbeCalibrationData calibrateISOProbeTip(
			double[] pwmp, double[] pwn, double[] pwz)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void updateProbeCompensationParameters(
			Probe probe,
			ProbeCompensationData probeCompensationData)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void updateProbeCompensationParameters(
			Probe probe,
			double roll,
			double pitch,
			double yaw)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void updateProbeCompensationParameters(
			Probe probe,
			double baseToBullseye,
			double bullseyeToTip,
			double bullseyeToLowestPoint,
			double bullseyeToISOTip)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean sixDofEnabled() throws TrackerException {
		return false;
	}

	public void changeSixDofEnableState(boolean state)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public int probeBatteryChargeRemaining() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void removeAllProbes() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void removeAllFactoryProbes() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public double getDelayFromPassiveToActiveFollowMe()
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void setDelayFromPassiveToActiveFollowMe(double seconds)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public int probeBatteryState() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean probeBatteryStateChangeEventSupported()
			throws TrackerException {
		return false;
	}

	public boolean wirelessStateChangeSupported() throws TrackerException {
		return false;
	}

	public void changeWirelessState(boolean state) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean wirelessOn() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean isCatEyeTargetCapable() throws TrackerException {
		return false;
	}

	public boolean laserOn() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void changeLaserState(boolean state) throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * 1 while connected, 0 otherwise.
	 */
	public int connectionType() {
		int connectionType = 0;
		if (isConnected) {
      connectionType = 1;
    }
		return connectionType;
	}

	private PortUtility portUtility;

	public void setPort(PortUtility port) {
		// The port is only stored. No other method of this class reads portUtility.
		portUtility = port;
	}

	public int runAutomatedComp() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean homeRequired() throws TrackerException {
		return false;
	}

	public boolean autoCompRequired() throws TrackerException {
		return false;
	}

	public boolean autoReconnectCapable() throws TrackerException {
		return false;
	}

	public boolean trackerBatteryEventCapable() throws TrackerException {
		return false;
	}

	public boolean autoCompCapable() throws TrackerException {
		return false;
	}

	public boolean sixProbe2Capable() {
		return false;
	}

	public int probeModelType() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public int protocolType() {
		// A fixed protocol type, whatever the connection state.
		return ProtocolType.PROTOCOL_FTP;
	}

	public void removeCompFromProbeCompHistory(
			Probe probe, double timestamp)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public void useCompFromProbeCompHistory(Probe probe, double timestamp)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public ProbeCompHistoryData[] probeCompHistory(
 Probe probe)
			throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	public boolean probeCompHistoryCapable() throws TrackerException {
		return false;
	}
}
