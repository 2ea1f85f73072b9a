package smx.tracker;

/**
 * Interpolates linearly between samples (sent as filter=linearinterpolation).
 */
public class InterpolationFilter extends Filter {
}
