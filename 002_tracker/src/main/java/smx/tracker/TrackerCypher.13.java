package smx.tracker;
import java.util.ArrayList;
import smx.ftp.Ftp;

public class TrackerCypher implements TrackerInterface
{
	private Ftp ftpClient = null;
	private long MCUVersionNumber = 0;
	private Probe changeProbe = null;

	/**
	 * The initial six entries match the layout without 6DoF. createMeasurePointTags replaces the
	 * array.
	 */
	private DataTag[] pointMeasurementTags = new DataTag[6];
	/**
	 * When this is false, probeAdapterConnected returns false without querying, and every
	 * adapter-dependent call fails.
	 */
	boolean sixDofCapableTrk = false;
	private ProbeManager probeManager = null;
	
	/*
	** Points the tracker at the given angles with a force gesture and checks that
	** the target is locked on and, when limits are given, within those limits.
	** Throws: TrackerException
	*/
    private void comboSearchInternal_New( double azimuthAngle, double zenithAngle, double initialSearchRadius,
                                                            double azimuthAngleLimit, double zenithAngleLimit, 
                                                            boolean spiralEnabled, boolean useForceGesture, 
                                                            double azimuthAngleTarget, double zenithAngleTarget) 
    	throws TrackerException
    {
    	// Force gesture needs a recent enough firmware
    	if( !checkFirmwareValidForForceGesture())
    	{
    		throw new TrackerException(Tracker.res.getString("Upgrade_Firmware_Combo_Search"));
    	}
    	// This captures the encoder position before the gesture moves the tracker. It is the
    	// reference for the limit check and the target of the move-back when both requested angles
    	// are negative.
    	Object[] readValues = readOneTimeData( new DataTag[]{ new DataTagDouble( "position_device.azimuth_encoder.reading.value"),
																			  							 new DataTagDouble( "position_device.zenith_encoder.reading.value")});
		double[] curEncoderPos = new double[2];
		curEncoderPos[0] = (Double)readValues[0];
		curEncoderPos[1] = (Double)readValues[1];

		// A true useForceGesture selects "force_gesture"; false selects "force_gesture2". The
		// trailing space separates the verb from the angles.
		String forceGestureCommand = useForceGesture ? "force_gesture " : "force_gesture2 ";
		String azimuthAngleString = Double.toString(azimuthAngle);
		String zenithAngleString = Double.toString(zenithAngle);
		String searchRadiusString = null;
		String azimuthAngleLimitString = null;
		String zenithAngleLimitString = null;
		String azimuthAngleTargetString = null;
		String zenithAngleTargetString = null;
		
		// The command is "<gesture> <az> <zen>" plus options in a fixed order. Example: angles 1.5
		// and 1.2, radius 0.05, no limits, spiral off, firmware below 2.6 gives "force_gesture 1.5
		// 1.2 --distance 0.05 --no_spiral --use_tracking_center".
		String commandString = forceGestureCommand + azimuthAngleString + " " + zenithAngleString;
		// A radius of zero or less leaves out --distance. The follow-up spiral search then uses
		// 15.0 instead.
		if( initialSearchRadius > 0)
		{
			searchRadiusString = Double.toString(initialSearchRadius);
			commandString += ( " --distance " + searchRadiusString);
		}
		if( checkFirmwareValidForAzimuthZenithLimitInForceGesture())
		{
			if( azimuthAngleLimit > 0 && zenithAngleLimit > 0)
			{
				azimuthAngleLimitString = Double.toString(azimuthAngleLimit);
				commandString += ( " --azimuth_limit " + azimuthAngleLimitString);
				zenithAngleLimitString = Double.toString(zenithAngleLimit);
				commandString += ( " --zenith_limit " + zenithAngleLimitString);
			}
		}
		// The target options are sent whenever the firmware allows, even when both target values
		// are zero.
		if( checkFirmwareValidForAzimuthZenithTargetInForceGesture())
		{
			azimuthAngleTargetString = Double.toString(azimuthAngleTarget);
			commandString += ( " --azimuth_target " + azimuthAngleTargetString);
			zenithAngleTargetString = Double.toString(zenithAngleTarget);
			commandString += ( " --zenith_target " + zenithAngleTargetString);
		}
		// --no_spiral must come before --use_tracking_center, which is always appended last.
		String finalCommand = ( !spiralEnabled ? commandString + " --no_spiral" : commandString );
		finalCommand = finalCommand + " --use_tracking_center";
		trackerCommand( finalCommand, 75000);

		// With spiral enabled, run a search if the ADM is not locked on
		if( spiralEnabled)
		{
			DataTag[] tags = new DataTag[1];
			tags[0] = new DataTagUnsigned32( "position_device.adm.state");
			long admState = (Long)readOneTimeData( tags)[0];
			if ( admState != 10)
			{
				if( initialSearchRadius > 0)
				{
					try
					{
						// Search failures are swallowed. Only the ADM state and target checks
						// below decide whether the call succeeds.
						search( 0.025, initialSearchRadius, 5000);
					}
					catch (Exception e)
					{
						// Search failures are ignored; the checks below decide
					}
				}
				else 
				{
					try
					{
						search( 0.025, 15.0, 5000);
					}
					catch (Exception e)
					{
						// Search failures are ignored; the checks below decide
					}
				}
			}
		}

		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagUnsigned32( "position_device.adm.state");
		long admState = (Long)readOneTimeData( tags)[0];
		// A missing target fails at once. A present target whose ADM state is not 10 gets one more
		// reading after 500 ms before failing.
		if ( !targetPresent() || admState != 10)
		{
			// No target at all: fail; target present but ADM not locked: wait and check again
			if ( !targetPresent())
			{	
				throw new TrackerException( Tracker.res.getString("Cameras_Failed_To_Find_Target"));
			}
			// Catch throws due to the thread.sleep, but neglect them
			try
			{
				// Catching the interrupt here leaves the thread's interrupted status cleared, so
				// callers do not see it.
				Thread.sleep( 500);
			} 
			catch ( InterruptedException e)
			{
			}
			tags[0] = new DataTagUnsigned32( "position_device.adm.state");
			admState = (Long)readOneTimeData( tags)[0];
			if ( !targetPresent() || admState != 10)
			{
				throw new TrackerException( Tracker.res.getString("Cameras_Failed_To_Find_Target"));
			}
		}

		// Check azimuthangle and zenithangle after alignment to make sure target is in position
		if( azimuthAngleLimit > 0 && zenithAngleLimit > 0)
		{
			double finalAzimuthAngle;
			double finalZenithAngle;
			
			// When both requested angles are negative, the reference stays the encoder position
			// read before the move. The check then measures how far the tracker moved from where
			// it started.
			if( azimuthAngle < 0 && zenithAngle < 0)
			{
				readValues = readOneTimeData( new DataTag[]{ new DataTagDouble( "position_device.azimuth_encoder.reading.value"),
			            												   			  new DataTagDouble( "position_device.zenith_encoder.reading.value")});
				finalAzimuthAngle = (Double)readValues[0];
				finalZenithAngle = (Double)readValues[1];
			}
			// If azimuthAngle and zenithAngle are set, compare against them
			else
			{
				// From here on the reference is the requested angles rather than the starting
				// encoder position. The move-back at line 205 therefore goes to the requested
				// angles.
				curEncoderPos[0] = azimuthAngle;
				curEncoderPos[1] = zenithAngle;
				
				tags[0] = new DataTagUnsigned32( "position_device.adm.state");
				admState = (Long)readOneTimeData( tags)[0];
				if( admState == 10)
				{
					readValues = readOneTimeData( new DataTag[]{ new DataTagDouble( "target.corrected.azimuth.value"),
				    															   new DataTagDouble( "target.corrected.zenith.value")});
				}
				else
				{
					// ADM not locked on: use the current encoder position
					readValues = readOneTimeData( new DataTag[]{ new DataTagDouble( "position_device.azimuth_encoder.reading.value"),
			            												   			  new DataTagDouble( "position_device.zenith_encoder.reading.value")});
				}
				finalAzimuthAngle = (Double)readValues[0];
				finalZenithAngle = (Double)readValues[1];
			}
			// IEEEremainder wraps each angle into [-π, π]. The difference is wrapped again, so
			// crossing the 0/2π seam still gives a small delta. Example: a final angle of 6.2
			// wraps to about -0.083, and a reference of 0.1 gives |−0.183| = 0.183 rad rather than
			// 6.1.
			finalAzimuthAngle = Math.IEEEremainder( finalAzimuthAngle, 2.0 * Math.PI);
			finalZenithAngle = Math.IEEEremainder( finalZenithAngle, 2.0 * Math.PI);
			double refAzimuth = Math.IEEEremainder( curEncoderPos[0], 2.0 * Math.PI);
			double refZenith = Math.IEEEremainder( curEncoderPos[1], 2.0 * Math.PI);

			double isoAzDelta = Math.IEEEremainder( finalAzimuthAngle - refAzimuth, 2.0 * Math.PI);
			isoAzDelta = Math.abs( isoAzDelta);
			double isoZenDelta = Math.IEEEremainder( finalZenithAngle - refZenith, 2.0 * Math.PI);
			isoZenDelta = Math.abs( isoZenDelta);

			// Out of limits: check again against the current encoder position
			if( ( isoAzDelta > azimuthAngleLimit
					|| isoZenDelta > zenithAngleLimit))
			{
				readValues = readOneTimeData( new DataTag[]{ new DataTagDouble( "position_device.azimuth_encoder.reading.value"),
			            												   			  new DataTagDouble( "position_device.zenith_encoder.reading.value")});
				finalAzimuthAngle = (Double)readValues[0];
				finalZenithAngle = (Double)readValues[1];
				
				finalAzimuthAngle = Math.IEEEremainder( finalAzimuthAngle, 2.0 * Math.PI);
				finalZenithAngle = Math.IEEEremainder( finalZenithAngle, 2.0 * Math.PI);
	
				isoAzDelta = Math.IEEEremainder( finalAzimuthAngle - refAzimuth, 2.0 * Math.PI);
				isoAzDelta = Math.abs( isoAzDelta);
				isoZenDelta = Math.IEEEremainder( finalZenithAngle - refZenith, 2.0 * Math.PI);
				isoZenDelta = Math.abs( isoZenDelta);
	
				if( isoAzDelta > azimuthAngleLimit
						|| isoZenDelta > zenithAngleLimit)
				{
					// Move back to the reference position before failing
					if( azimuthAngle < 0 && zenithAngle < 0)
					{
						// moveaxis is used when the reference is the raw starting encoder
						// position; move() is used for requested angles. Either way, the exception
						// follows the move.
						trackerCommand( "moveaxis " + curEncoderPos[0] + " " + curEncoderPos[1] + " a", 15000);
					}
					else
					{
						move( curEncoderPos[0], curEncoderPos[1], initialSearchRadius, false);
					}
					throw new TrackerException( Tracker.res.getString("Cameras_Failed_To_Find_Target_OOT"));
				}
			}
		}
    }

    /**
     * Check whether firmware is valid for force gesture (1.1.24 or later)
     * 
     * @return true if the firmware supports force gesture, false otherwise
     * @throws TrackerException
     *             when an error occurs
     */
    private boolean checkFirmwareValidForForceGesture() throws TrackerException {

    	// Check firmware version
    	int[] versionNumber = getFirmwareVersionNumber();
		// The version is compared as major, minor, patch, and 1.1.24 or later passes. Examples:
		// 1.0.99 and 1.1.23 fail, while 1.2.0 and 2.0.0 pass.
		if( versionNumber[ 0] < 1)
    	{
    		return false;
    	}
    	else if( versionNumber[ 0] == 1 && versionNumber[ 1] < 1)
    	{
    		return false;
    	}
    	else if( versionNumber[ 0] == 1 && versionNumber[ 1] == 1 && versionNumber[ 2] < 24)
    	{
    		return false;
    	}
    	return true;
	}

	private boolean checkFirmwareValidForFollowMe( ) throws TrackerException
	{
		// Check firmware version
		int[] versionNumber = getFirmwareVersionNumber();
		// Follow Me needs 1.2 or later, and any major version of 2 or above passes without looking
		// at the minor.
		if( versionNumber[ 0] < 1)
		{
			return false;
		}
		else if( versionNumber[ 0] == 1 && versionNumber[ 1] < 2)
		{
			return false;
		}
		return true;
	}

	//Saves the MCUVersion number and finds firmware version
	private int[] getFirmwareVersionNumber() throws TrackerException
	{
		// Every firmware check reads the MCU number from the tracker again and overwrites
		// MCUVersionNumber. A single combo search performs up to three such reads. The indexing
		// into the result needs convertToVersionNumber to return at least three entries.
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagUnsigned32( "system.version.mcu_firmware.num.value");
		MCUVersionNumber = (Long)readOneTimeData( tags)[0];
		return convertToVersionNumber(MCUVersionNumber);			
	}
	
	/*
	** Postcondition: returns boolean whether Follow Me is possible on the tracker based
	**		its MCU firmware version
	** Throws TrackerException
	*/
	@Override
	public boolean isFollowMeCapable() throws TrackerException
	{
		return checkFirmwareValidForFollowMe();
	}
	/*
	 ** Returns whether Follow Me is switched on; false if the firmware does not support it
	 * @throws TrackerException 
	 */
	@Override
	public boolean isFollowMeOn() throws TrackerException
	{
		if (! checkFirmwareValidForFollowMe())
		{
			return false;
		}
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagUnsigned32( "target_camera.use_smartlock_on_beam_break");
		// Only the value 1 counts as on; any other value reads as off.
		boolean followMeState = ((Long)readOneTimeData(tags)[0]).intValue() == 1;
		return followMeState;
	}
	/*
	** Switches Follow Me on or off and saves the configuration
	** Throws TrackerException
	*/
	@Override
	public void changeFollowMeState(boolean isFollowMeOn) throws TrackerException
	{
		if( ! checkFirmwareValidForFollowMe())
		{
			throw new TrackerException(Tracker.res.getString("Upgrade_Firmware_Follow_Me"));
		}
		
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagUnsigned32( "target_camera.use_smartlock_on_beam_break");
		if(isFollowMeOn)
		{
			// The value is written first and savecfg runs after it, so the change persists only
			// once both steps succeed.
			writeOneTimeData(tags, new Object[]{new Long(1)});
		}
		else
		{
			writeOneTimeData(tags, new Object[]{new Long(0)});
		}
		
		trackerCommand("savecfg",15000);
		
	}
	/*
	** Postcondition: returns the value of the current Follow Me search radius
	** Throws TrackerException
	*/
	@Override
	public double getFollowMeSearchRadius() throws TrackerException
	{
		if(! checkFirmwareValidForFollowMe())
		{
			throw new TrackerException(Tracker.res.getString("Upgrade_Firmware_Follow_Me"));
		}
		
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagDouble( "target_camera.smartlock_search_radius_from_center_distance");
		double radius = (Double)readOneTimeData(tags)[0];
		
		return radius;
	}
	/*
	** Sets the Follow Me search radius (0 to 20) and saves the configuration
	** Throws TrackerException
	*/
	@Override
	public void changeFollowMeSearchRadius(double searchRadius) throws TrackerException
	{
		if( ! checkFirmwareValidForFollowMe())
		{
			throw new TrackerException(Tracker.res.getString("Upgrade_Firmware_Follow_Me"));
		}
		// The range 0 to 20 is inclusive. NaN fails both comparisons and is rejected too.
		if (!(searchRadius >= 0 && searchRadius <= 20))
			throw new TrackerException(Tracker.res.getString("Search_Radius_Out_Of_Range_Follow_Me"));
			
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagDouble( "target_camera.smartlock_search_radius_from_center_distance");
		writeOneTimeData(tags, new Object[]{new Double(searchRadius)});
		
		trackerCommand("savecfg",15000);
	}
	/*
	** Azimuth/zenith target options of force gesture need firmware 2.6 or later
	** Throws: TrackerException
	*/
	private boolean checkFirmwareValidForAzimuthZenithTargetInForceGesture() throws TrackerException {
    	int[] versionNumber = getFirmwareVersionNumber();
		// Azimuth/zenith targets need 2.6 or later. Examples: 2.5.x fails, while 2.6.0 and 3.0.0
		// pass.
		if( versionNumber[ 0] < 2)
    	{
    		return false;
    	}
    	else if( versionNumber[ 0] == 2 && versionNumber[ 1] < 6)
    	{
    		return false;
    	}
    	return true;
	}

    private boolean checkFirmwareValidForAzimuthZenithLimitInForceGesture() throws TrackerException {
    	int[] versionNumber = getFirmwareVersionNumber();
		// Azimuth/zenith limits need 1.2 or later. This is the same threshold as Follow Me and the
		// automation-mode check.
		if( versionNumber[ 0] < 1)
    	{
    		return false;
    	}
    	else if( versionNumber[ 0] == 1 && versionNumber[ 1] < 2)
    	{
    		return false;
    	}
    	return true;
	}

    private boolean checkFirmwareValidForAutomationModeAllTargetTypes() throws TrackerException
    {	
    	int[] versionNumber = getFirmwareVersionNumber();
		if( versionNumber[ 0] < 1)
    	{
    		return false;
    	}
    	else if( versionNumber[ 0] == 1 && versionNumber[ 1] < 2)
    	{
    		return false;
    	}
    	return true;	
    }

	@Override
	public boolean sixDofCapable() throws TrackerException {
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagUnsigned32( "system.serial_type.value");
		Long result = (Long)readOneTimeData(tags)[0];
		int serial_type = result.intValue();
		// Only bit 0x20 of the serial type matters. For example, 0x23 gives true and 0x13 gives
		// false. This method does not set sixDofCapableTrk.
		boolean type6Dof = (serial_type & 0x20) != 0;
		return type6Dof;
	}
	
	private void createMeasurePointTags()
	{
		// The array holds value/status pairs by position, six entries or thirteen with 6DoF.
		// sixDofCapableTrk must be set before this runs, and readers of the results depend on this
		// order.
		pointMeasurementTags = new DataTag[6];
		if( sixDofCapableTrk)
		{
			pointMeasurementTags = new DataTag[13];
		}
		
		pointMeasurementTags[ 0] = new DataTagDouble( "target.corrected.azimuth.value");
		pointMeasurementTags[ 1] = new DataTagUnsigned16( "target.corrected.azimuth.status");
		pointMeasurementTags[ 2] = new DataTagDouble( "target.corrected.zenith.value");
		pointMeasurementTags[ 3] = new DataTagUnsigned16( "target.corrected.zenith.status");
		pointMeasurementTags[ 4] = new DataTagDouble( "target.corrected.distance.value");
		pointMeasurementTags[ 5] = new DataTagUnsigned16( "target.corrected.distance.status");
		if( sixDofCapableTrk)
		{
			pointMeasurementTags[ 6] = new DataTagUnsigned32( "target.type");
			pointMeasurementTags[ 7] = new DataTagDouble( "target.sixdof.a.value");
			pointMeasurementTags[ 8] = new DataTagUnsigned16( "target.sixdof.a.status");
			pointMeasurementTags[ 9] = new DataTagDouble( "target.sixdof.b.value");
			pointMeasurementTags[ 10] = new DataTagUnsigned16( "target.sixdof.b.status");
			pointMeasurementTags[ 11] = new DataTagDouble( "target.sixdof.c.value");
			pointMeasurementTags[ 12] = new DataTagUnsigned16( "target.sixdof.c.status");
		}
	} 
	
	                    /*************************************************************
	                    *               Probe API - methods in class                 * 
	                    **************************************************************/
    
	/**
     * Returns an array of available probes for the connected probe type.
     *
     * @return an array of available probes.
	 * @throws TrackerException 
     */
	@Override
     	public Probe[] availableProbes() throws TrackerException 
     	{
		int probeType = getProbeTypeConnected();			
		// Stale probe data is reset before the manager is asked, so the returned list reflects the
		// tracker's current calibration state.
		resetAllProbes(probeType);
		return probeManager.availableProbes( "", probeType);
   	}
	
	/**
	 * Adds a probe to the list of available probes.
	 * @param probe the probe to be added.
	 * @throws TrackerException 
	 */
	@Override
     	public void addProbe(Probe probe) throws TrackerException 
     	{	
		int probeType = getProbeTypeConnected();	
		// Probe type 2 cannot add probes. The new probe's adapter name must also equal the
		// connected adapter's serial-derived name.
		if (probeType == 2)
		{	
			throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported_For_6Probe_2_0"));
		}
		resetAllProbes(probeType);
		String currentAdapterName = probe.getAdapterName();
		checkIfAdapterExists(currentAdapterName);
		probeManager.addProbe( probe, currentAdapterName, probeType);
    	}
		
	/**
	 * Remove a probe from the list of available probes.
	 *
	 * @param probe a probe which represents the probe to be removed.
	 * @throws TrackerException 
	 */ 
	@Override
     	public void removeProbe(Probe probe) throws TrackerException 
     	{              
		int probeType = getProbeTypeConnected();	
		resetAllProbes(probeType);
		probeManager.removeProbe( probe, probeType);
    	}

    /**
     * Modify a probe in the list of available probes. If the probe is the active one
     * and the probe adapter is connected, a probe change event is raised.
     *
     * @param probe the modified probe. 
     * @throws TrackerException 
     */
	@Override
     	public void modifyProbe(Probe probe) throws TrackerException 
    	{
		int probeType = getProbeTypeConnected();	
		resetAllProbes(probeType);
		probeManager.modifyProbe( probe, probeType);
		// Only probe type 1 raises a change event, and only when the modified probe is active and
		// an adapter is connected.
		if (probeType == 1)
		{
			// Active probe modified while the probe adapter is connected
			if (probe.active() && probeAdapterConnected())
			{	
				changeProbe = probe;
				generateProbeChangeEvent(1);
			}
		}
	}

     /**
     * Change the active probe.
     *
     * @param probe  probe to be mounted.
	* @param useCompensation   should compensation data for this probe should be used.
     * @throws TrackerException 
     */
	@Override
     	public void changeProbe(Probe probe, boolean useCompensation) throws TrackerException 
     	{
		int probeType = getProbeTypeConnected();
		if(probeType == 2)
		{
			throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported_For_6Probe_2_0"));
		}
		resetAllProbes(probeType);
		probe.getName();
		probe.getAdapterName();
		String currentProbeAdapter = probeAdapter();
		probeManager.changeProbe( probe, useCompensation, currentProbeAdapter, probeType);
		// Send probe tip calibration data to cypher with/without compensation data
		DataTag[] tags = new DataTag[3];
		tags[ 0] = new DataTagDouble( "sixdof.calibration.tip_vector.x.value");
		tags[ 1] = new DataTagDouble( "sixdof.calibration.tip_vector.y.value");
		tags[ 2] = new DataTagDouble( "sixdof.calibration.tip_vector.z.value");
		// getCalibrationValues must return at least four entries here: three tip components and a
		// timestamp.
		double[] values = probeManager.getCalibrationValues( probe);
		// The tip vector is written in both branches. The timestamp is written only when
		// compensation is requested and the probe is compensated.
		if( useCompensation && probe.compensated())
		{
			writeOneTimeData(tags, new Object[]{ values[0], values[1], values[2]});
			DataTag[] timeStampTag = new DataTag[1];
			timeStampTag[ 0] = new DataTagUnsigned32( "sixdof.calibration.tip_vector.timestamp.value");
			// The timestamp double is truncated toward zero when converted to long, so 12.9
			// becomes 12.
			writeOneTimeData(timeStampTag, new Object[]{(new Double(values[3])).longValue()});
		}
		else
		{
			writeOneTimeData(tags, new Object[]{ values[0], values[1], values[2]});
		}
		changeProbe = probe;
		generateProbeChangeEvent(1);
    	}
     
	/**
	 * Return the active probe.
	 *
	 * @return the active probe for the current probe adapter.
	 * @throws TrackerException 
	 */
	@Override
     	public Probe probe() throws TrackerException 
     	{
		int probeType = getProbeTypeConnected();
		// probeAdapter throws if the tracker is not 6DoF-capable or no adapter is connected. Those
		// failures happen before any probe reset.
		String currentProbeAdapter = probeAdapter();
		resetAllProbes(probeType);
		return probeManager.getActiveProbe( currentProbeAdapter, probeType);
    	}
	
    /**
     * Return an array of probe adapter names.
     * @throws TrackerException 
     */
    private String[] availableProbeAdapters() throws TrackerException 
    {
		checkIfSixDofCapable();
		checkIfProbeAdapterConnected();
		// The list always has exactly one entry, the connected adapter, so checkIfAdapterExists
		// matches only that adapter.
		String[] adapters = new String[1];
		DataTag[] tags = new DataTag[1];
		tags[ 0] = new DataTagUnsigned32( "sixdof.probe_adapter.serial_number.1.value");
		String probeAdapterSerialNumber = ((Long)readOneTimeData(tags)[0]).toString();
		probeAdapterSerialNumber = getProbeSerialNum(probeAdapterSerialNumber);
		adapters[0] = probeAdapterSerialNumber;			
		return adapters;
    }
	
	/**
	 * @return the name of the connected probe adapter, built from its serial number
	 */
	@Override
	public String probeAdapter() throws TrackerException
	{	
		checkIfSixDofCapable();
		checkIfProbeAdapterConnected();
		String probeAdapterName = null;
		DataTag[] tags = new DataTag[1];
		tags[ 0] = new DataTagUnsigned32( "sixdof.probe_adapter.serial_number.1.value");
		String probeAdapterSerialNumber = ((Long)readOneTimeData(tags)[0]).toString();
		probeAdapterName = getProbeSerialNum(probeAdapterSerialNumber);
		return probeAdapterName;
	}
	
	/**
	 * @return true if an adapter is connected, false otherwise
	 */
	@Override
	public boolean probeAdapterConnected() throws TrackerException
	{	
		boolean status = false;
		if( sixDofCapableTrk == true)
		{
			DataTag[] tags = new DataTag[1];
			tags[ 0] = new DataTagUnsigned32( "sixdof.probe_adapter.active");
			long trkType = ((Long) readOneTimeData( tags)[0]).longValue();
			// Any non-zero value counts as connected.
			status =  ( trkType != 0);
		}
		return status;
	}
	
	private void checkIfSixDofCapable() throws TrackerException
	{
		if( sixDofCapableTrk == false)
		{
			throw new TrackerException(Tracker.res.getString("Not_Six_Dof_Capable"));
		}
	}
	
	private void checkIfAdapterExists(String currentAdapterName) throws TrackerException
	{
		boolean isAdapterValid = false;
		String[] availableAdapters = availableProbeAdapters();
		for(int i=0; i<availableAdapters.length; i++)
		{
			if(availableAdapters[i].equals(currentAdapterName))
			{
				isAdapterValid = true;
				break;
			}
		}
		if(isAdapterValid == false)
		{
			throw new TrackerException(Tracker.res.getString("Probe_Adapter_Not_Supported"));
		}
	}
	
	private void checkIfProbeAdapterConnected() throws TrackerException
	{
		if(probeAdapterConnected() == false )
		{
			throw new TrackerException(Tracker.res.getString("Probe_Adapter_Not_Connected"));
		}
	}
	
	
	private void resetAllProbes(int trkType) throws TrackerException 
	{
		// Probe types other than 1 return without touching the tracker.
		if( trkType != 1)	//This function call is valid only for 6Probe 1.0
			return;		
		if( checkIfNeedToResetProbes ())
		{
			probeManager.resetAllProbes();
		}
	}
	
	private boolean checkIfNeedToResetProbes() throws TrackerException 
	{
		Object values[] = readOneTimeData( new DataTag[]
				{
				new DataTagUnsigned16( "sixdof.calibration.tip_vector.x.status"),
				new DataTagUnsigned16( "sixdof.calibration.tip_vector.y.status"),
				new DataTagUnsigned16( "sixdof.calibration.tip_vector.z.status"),
				new DataTagUnsigned16( "sixdof.calibration.tip_vector.timestamp.status")
				});
		// These status tags are read back as Integer values.
		int x = ((Integer)values[ 0]).intValue();
		int y = ((Integer)values[ 1]).intValue();
		int z = ((Integer)values[ 2]).intValue();
		int timeStamp = ((Integer)values[ 3]).intValue();
		
		// A reset happens only when all four status values have bit 0x20 set. If any one lacks it,
		// nothing is reset.
		if( ( x & 0x20) != 0 && ( y & 0x20) != 0 && ( z & 0x20) != 0 && ( timeStamp & 0x20) != 0)
		{
			return true;
		}
		return false;		
	}
	
	private Object[] getSmartProbeInfo() throws TrackerException
	{
		return null;
	}

	/**
	 * The array must hold 13 entries in this order and of these types. Entries 8, 9, 11 and 12 are
	 * Integer and the others after the names are Double; a mismatch throws ClassCastException.
	 */
	private Probe createProbe(Object[] tags)
	{		
		//name
		String tempName = (String)tags[ 0];
		String name = tempName;
		
		//adapter
		String adapterName = (String)tags[ 1];
		
		double nominalA = ((Double)tags[ 2]).doubleValue();
		double nominalB = ((Double)tags[ 3]).doubleValue();

		double nominalX = ((Double)tags[ 4]).doubleValue();
		double nominalY = ((Double)tags[ 5]).doubleValue();
		double nominalZ = ((Double)tags[ 6]).doubleValue();
		
		double activeLength = ((Double)tags[ 7]).doubleValue();	
		
		int A = ((Integer)tags[ 8]).intValue();
		int B = ((Integer)tags[ 9]).intValue();		
		double contactForce = ((Double)tags[ 10]).doubleValue();
		
		int breakawayX = ((Integer)tags[ 11]).intValue();
		int breakawayY = ((Integer)tags[ 12]).intValue();
		
		Probe probe = new Probe( name, adapterName, nominalA, nominalB,
												nominalX, nominalY, nominalZ,
												activeLength, A, B, contactForce,
												breakawayX, breakawayY);
		return probe;
	}
	
	/**
	 * Calculates Parameters for probe compensation.
	 *
	 * All six arrays must be non-empty and of the same length.
	 * @param azimuth an array of azimuth samples.
	 * @param zenith an array of zenith samples.
	 * @param distance an array of distance samples.
	 * @param undoceredX an array of samples from which to calculate the probe compensation
	 * parameters.
	 * @param undoceredY an array of samples from which to calculate the probe compensation
	 * parameters.
	 * @param undoceredZ an array of samples from which to calculate the probe compensation
	 * parameters.
	 * @throws TrackerException 
	 */
	@Override
	public ProbeCompensationData calcProbeCompensationParameters( double azimuth[], double zenith[], double distance[], 
																				  double undoceredX[], double undoceredY[], double undoceredZ[])
		throws TrackerException
	{		
		checkIfSixDofCapable();
		checkIfProbeAdapterConnected();
		// The empty-array check runs before the length check. An empty array therefore reports the
		// zero-length message even if the lengths also differ.
		if(azimuth.length == 0 || zenith.length == 0 || distance.length == 0
			|| undoceredX.length == 0 || undoceredY.length == 0 || undoceredZ.length == 0)
		{
			throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Length_Arrays_Zero"));
		}
			
		if(!(azimuth.length == zenith.length && azimuth.length == distance.length &&
			 azimuth.length == undoceredX.length && azimuth.length == undoceredY.length && azimuth.length == undoceredZ.length))
		{
			throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Incorrect_Length_Arrays"));
		}
		//send the sample to the tracker for compensation
		sendProbeCompensationData(azimuth, zenith, distance,
								  undoceredX, undoceredY, undoceredZ);

		// The result layout is result, status, A, B, contact force, breakaway azimuth, breakaway
		// zenith, trigger threshold. A status of 1 or 2 fails; any other status is accepted.
		Object tagValues[] = readProbeCompensationResult();
		int result = ((Integer)tagValues[ 0]).intValue();
		int param_status = ((Integer)tagValues[ 1]).intValue();
		double nominalA = ((Double)tagValues[ 2]).doubleValue();
		double nominalB = ((Double)tagValues[ 3]).doubleValue();
		
		double contact_force = ((Double)tagValues[ 4]).doubleValue();
		double breakaway_azimuth = ((Double)tagValues[ 5]).doubleValue();
		double breakaway_zenith = ((Double)tagValues[ 6]).doubleValue();
		double trigger_threshold = ((Double)tagValues[ 7]).doubleValue();
		
 		if(param_status == 1)
		{
			throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Insufficient_Data"));
		}
		else if(param_status == 2)
		{
			throw new TrackerException(Tracker.res.getString("Cannot_Calculate_Calibration_Parameters_Invalid_Data"));
		}
		
		DataTag[] tags = new DataTag[1];
		tags[0] = new DataTagDouble("sixdof.probe_adapter.case_temperature.value");
		double case_temp = ((Double)readOneTimeData(tags)[0]).doubleValue();
		
		// This is whole seconds since the epoch, and the integer division drops the milliseconds.
		// Example: 123456789 ms becomes 123456.0.
		double caltime = (double)(System.currentTimeMillis()/(long)1000);
	
		return new ProbeCompensationData(nominalA, nominalB, contact_force, breakaway_azimuth, 
												   breakaway_zenith, trigger_threshold, case_temp, caltime,result);
	}
		
	private void sendISOProbeCalibrationData( double[] x, double[] y, double[] z)
		 throws TrackerException
	{
		// Each sample becomes one "x,y,z" line, for example "1.0,2.0,3.0". The length of x drives
		// the loop, so y and z need at least as many entries.
		ArrayList data = new ArrayList( x.length);
		for(int i=0;i< x.length;i++)
			data.add(x[ i]+","+y[ i]+","+z[ i]);

		writeFileContents( ftpClient, "\\data\\raw_tip_samples.dat", data);
	}
    	
	/*
	** Writes the probe calibration samples to the tip sample file on the tracker.
	** Throws: TrackerException
	*/
	private void sendProbeCalibrationData( double[] a, double[] b, double[] c,
									   		 										 double[] u, double[] v, double[] w)
		 throws TrackerException
	{
		// Each line holds six comma-joined values. The length of a drives the loop, and the other
		// arrays need at least as many entries. This writes the same file path as
		// sendISOProbeCalibrationData.
		ArrayList data = new ArrayList( a.length);
		for(int i=0;i< a.length;i++)
			data.add(a[ i]+","+b[ i]+","+c[ i]+","+u[ i]+","+v[ i]+","+w[ i]);

		writeFileContents( ftpClient, "\\data\\raw_tip_samples.dat", data);
	}

}
