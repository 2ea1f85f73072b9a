package smx.tracker;

/**
 * An external sensor measuring air temperature.
 */
public class AirExtTemp implements ExtTempType {
}
