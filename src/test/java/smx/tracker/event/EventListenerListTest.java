package smx.tracker.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventListenerListTest {
	private final EventListenerList list = new EventListenerList();
	private final List<String> heard = new ArrayList<>();

	/** The loop of CommandThread.fireBusy. */
	private void fireBusy() {
		BusyEvent b = new BusyEvent(this, true, false, false);
		Object[] listeners = list.getListenerList();
		for (int i = 0, n = listeners.length; i < n; i += 2) {
			if (listeners[i] == BusyListener.class)
				((BusyListener) listeners[i + 1]).stateChanged(b);
		}
	}

	@Test
	void firesOnlyItsOwnClassAndALaterListenerStillHearsWhenAnEarlierOneRemovesItself() {
		list.add(BusyListener.class, new BusyListener() {
			public void stateChanged(BusyEvent e) {
				heard.add("once");
				list.remove(BusyListener.class, this);
			}
		});
		list.add(BusyListener.class, e -> heard.add("always"));
		list.add(ConnectListener.class, e -> heard.add("connect"));

		fireBusy();
		assertEquals(List.of("once", "always"), heard);
		heard.clear();
		fireBusy();
		assertEquals(List.of("always"), heard);
	}
}
