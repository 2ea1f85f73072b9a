package smx.tracker;

/**
 * How the tracker measures distance, as set by changeDistanceMeasureMode and returned by
 * distanceMeasureMode. Each mode is a class of its own.
 */
public interface DistanceMode {
}
