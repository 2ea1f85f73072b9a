package smx.tracker;

/**
 * Distance from the interferometer only.
 */
public class InterferometerOnly implements DistanceMode {
}
