package smx.tracker;

/**
 * No filtering (sent as filter=none).
 */
public class NullFilter extends Filter {
}
