package smx.tracker;

/**
 * Distance from the absolute distance meter first, then from the interferometer.
 */
public class AutoADMThenIFM implements DistanceMode {
}
