package smx.tracker;

/**
 * Distance from the interferometer, set by the absolute distance meter.
 */
public class InterferometerSetByADM implements DistanceMode {
}
