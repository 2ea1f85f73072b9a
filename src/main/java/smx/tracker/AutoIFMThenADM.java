package smx.tracker;

/**
 * Distance from the interferometer first, then from the absolute distance meter.
 */
public class AutoIFMThenADM implements DistanceMode {
}
