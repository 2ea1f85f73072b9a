package smx.tracker;

import smx.tracker.event.AlarmListener;
import smx.tracker.event.ProbeButtonEvent;

/**
 * Turns the probe adapter button alarms 21 to 24 into ProbeButtonEvents for buttons 0 to 3 and
 * hands them to its manager. Other alarms are ignored.
 */
class ProbeButtonStatusListener implements AlarmListener {
	private static final int FIRST_BUTTON_ALARM = 21;
	private static final int LAST_BUTTON_ALARM = 24;

	private ProbeButtonInterface manager;

	ProbeButtonStatusListener(ProbeButtonInterface manager) {
		this.manager = manager;
	}

	public void alarmChanged(Alarm alarm) {
		ProbeButtonEvent event = buttonEvent(manager, alarm);
		if (event != null)
			manager.invokeListener(event);
	}

	/**
	 * The event from source for a button alarm, or null for any other alarm.
	 */
	static ProbeButtonEvent buttonEvent(Object source, Alarm alarm) {
		int alarmNumber = alarm.getType();
		if (alarmNumber < FIRST_BUTTON_ALARM || alarmNumber > LAST_BUTTON_ALARM)
			return null;
		return new ProbeButtonEvent(source, alarmNumber - FIRST_BUTTON_ALARM, alarm.isOn());
	}
}
