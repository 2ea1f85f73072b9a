/*
 * Relays state changes of the probe adapter's user buttons to registered ProbeButtonListener
 * objects. The first addSixDOFButtonListener call connects lazily. It registers a
 * ProbeButtonStatusListener, built with this manager as its ProbeButtonInterface, for the command
 * thread's alarms. It then sends one configure_alarm command for each of alarms 21 to 24.
 * invokeListener passes one event to every registered listener in turn.
 */
package smx.tracker;

import java.util.EventListener;
import java.util.Hashtable;

import smx.tracker.event.EventListenerList;
import smx.tracker.event.ProbeButtonEvent;
import smx.tracker.event.ProbeButtonListener;

class SixDOFManager implements ProbeButtonInterface 
{
	private TrackerInterface m_trackerIntf;
	private CommandThread m_trackerMgr;
	private ProbeButtonStatusListener m_buttonAlarmListener;
	private EventListenerList m_buttonListeners;
	private boolean m_connected = false;
	/**
	 * Keys run 0 to 3; connect looks up alarm number minus 21, so alarm 21 gets key 0 (button 1)
	 * and alarm 24 gets key 3 (button 4).
	 */
	public static Hashtable<Integer, String> AlarmTags = new Hashtable<Integer, String>();
	
	static
	{
		AlarmTags.put(0, "sixdof.probe_adapter.user_button.1.value");
		AlarmTags.put(1, "sixdof.probe_adapter.user_button.2.value");
		AlarmTags.put(2, "sixdof.probe_adapter.user_button.3.value");
		AlarmTags.put(3, "sixdof.probe_adapter.user_button.4.value");
	}
	
	public SixDOFManager( 
				CommandThread trkMgr,
				TrackerInterface trackerIntf)
	{
		m_trackerIntf = trackerIntf;		
		m_trackerMgr = trkMgr;
		m_buttonListeners = new EventListenerList();
		m_buttonAlarmListener = new ProbeButtonStatusListener(this);
	}
	
	private void connect() throws TrackerException
	{
		m_trackerMgr.addAlarmListener(m_buttonAlarmListener);
		
		// alarms 21..24 are bound to the four probe adapter user buttons
		for(int i=21; i<=24;i++)
		{
			int high = 0;
		
			// For i = 22 this builds "configure_alarm 22 enable
			// sixdof.probe_adapter.user_button.2.value high 0", and the call waits up to 18000 ms
			// for a reply.
			String cmd = "configure_alarm "+i+" enable "+AlarmTags.get(i-21) +" high "+high;
			m_trackerIntf.trackerCommand(cmd, 18000);				
		}
			
		// This is set only after all four commands return; if one throws, the flag stays false and
		// the next addSixDOFButtonListener runs connect from the start.
		m_connected = true;
	}

	boolean isSixDOFCapable() throws TrackerException 
	{		
		return m_trackerIntf.sixDofCapable();
	}
	
	void addSixDOFButtonListener(
			ProbeButtonListener listener) throws TrackerException 
	{
		// The flag is only ever set to true here, so removing listeners leaves the alarms
		// configured.
		if(!m_connected)
		{
			connect();
		}
		addListener(listener);
	}
	
	public void addListener(
			ProbeButtonListener listener) 
	{
		m_buttonListeners.add(ProbeButtonListener.class, listener);
	}
	
	void removeSixDOFButtonListener(
			ProbeButtonListener listener) throws TrackerException 
	{
		removeListener(listener);
	}
	
	public void removeListener(
			ProbeButtonListener listener) 
	{
		m_buttonListeners.remove(ProbeButtonListener.class, listener);
	}
	
	public void invokeListener(
			ProbeButtonEvent event) 
	{
		// Listeners run in the order of the returned array; if one throws, the exception leaves
		// this loop and the later listeners are not called for this event.
		EventListener listeners[] = m_buttonListeners
				.getListeners(ProbeButtonListener.class);

		for (int i = 0; i < listeners.length; i++) 
		{
			((ProbeButtonListener) listeners[i]).buttonStatusChanged(event);
		}
	}
	
}
