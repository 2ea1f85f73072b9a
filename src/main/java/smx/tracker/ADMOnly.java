package smx.tracker;

/**
 * Distance from the absolute distance meter only.
 */
public class ADMOnly implements DistanceMode {
}
