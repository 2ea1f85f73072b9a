package smx.tracker;

/**
 * Returns with each observation the standard deviations of its samples, as MeasureStdDev or
 * MeasurePointStdDev (sent as filter=stddev).
 */
public class StdDevFilter extends Filter {
}
