package smx.tracker;

/**
 * Starts the measurement at once (sent as start_type=nopause).
 */
public class NullStartTrigger extends StartTrigger {
}
