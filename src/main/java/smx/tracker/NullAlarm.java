package smx.tracker;

/**
 * A disabled alarm.
 */
public class NullAlarm implements AlarmType {
}
