package smx.tracker;

/**
 * Takes each observation on the external digital input (sent as nth_type=digio).
 */
public class ExternalContinueTrigger extends ContinueTrigger {
}
