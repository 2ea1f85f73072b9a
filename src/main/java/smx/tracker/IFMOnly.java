package smx.tracker;

/**
 * Distance from the interferometer only.
 */
public class IFMOnly implements DistanceMode {
}
