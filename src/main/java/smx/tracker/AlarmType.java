package smx.tracker;

/**
 * The configuration of an alarm: NullAlarm (disabled), LowAlarm, HighAlarm or DeviationAlarm.
 */
public interface AlarmType {
}
