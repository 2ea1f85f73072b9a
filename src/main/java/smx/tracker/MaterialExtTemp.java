package smx.tracker;

/**
 * An external sensor measuring material temperature.
 */
public class MaterialExtTemp implements ExtTempType {
}
