package smx.tracker;

/**
 * Takes the observations back to back (sent as nth_type=noseq).
 */
public class NullContinueTrigger extends ContinueTrigger {
}
