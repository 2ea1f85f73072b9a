package smx.tracker;

/**
 * Starts the measurement on the external digital input (sent as start_type=digio).
 */
public class ExternalStartTrigger extends StartTrigger {
}
