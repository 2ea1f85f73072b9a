package smx.tracker.event;

import java.util.EventListener;

import smx.tracker.Alarm;

/**
 * Is told of each alarm turning on or off while async is started. Probe adapter button alarms
 * (21 to 24) arrive as ProbeButtonChange, a kind of Alarm.
 */
public interface AlarmListener extends EventListener {
	void alarmChanged(Alarm alarm);
}
