package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.util.LinkedList;

/**
 * What the SimulatorAPI panels change in the running simulator. Each simulator hands an
 * implementation of it to the SimulatorAPI it starts.
 */
public interface TrackerSimInterface {
	/**
	 * A nest was added, edited or moved; coordinate is 0 cartesian, 1 spherical.
	 */
	public void setSimPosition(int coordinate, Nest nest);

	public void setSimTrkPosition(double[] position, double[] rotation);

	public void updateSimPosition();

	public void setSimMaterialTempData(MaterialTemp materialTemp);

	public void setSimNoiseData(Noise noise);

	public void setSimNestList(LinkedList nestList);

	public void setSimTargetList(LinkedList targetList);

	public void setSimTrackerList(LinkedList trackerList);

	public void setSimCurrentTarget(int index);

	public void setSimTargetBlocked(boolean blocked, Target target);

	public void deleteSimTarget(Target target);

	/**
	 * 0 cartesian, 1 spherical.
	 */
	public void setSimCoordinate(int coordinate);
}
