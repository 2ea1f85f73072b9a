/*
 * Integer codes for the probe model; ProbeManager branches only on SIX_PROBE_2_0.
 */
package smx.tracker;

public class ProbeModelType {
    public static final int NONE = 0;
    public static final int SIX_PROBE_1_0 = 1;
    public static final int SIX_PROBE_2_0 = 2;
}
