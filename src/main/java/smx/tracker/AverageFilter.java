package smx.tracker;

/**
 * An averaging filter (sent as filter=firstorder).
 */
public class AverageFilter extends Filter {
}
