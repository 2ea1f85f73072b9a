package smx.tracker.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.EventListener;

/**
 * The listeners of one source, kept as [class, listener, class, listener, ...] pairs. A change
 * makes a new array and never alters one already handed out, so a thread that walks the array
 * from getListenerList() sees the listeners of that moment while other threads add or remove.
 */
public class EventListenerList {
	private volatile Object[] pairs = new Object[0];

	public synchronized <T extends EventListener> void add(Class<T> type, T listener) {
		Object[] grown = Arrays.copyOf(pairs, pairs.length + 2);
		grown[pairs.length] = type;
		grown[pairs.length + 1] = listener;
		pairs = grown;
	}

	/** Removes the last pair of this class and listener, if there is one. */
	public synchronized <T extends EventListener> void remove(Class<T> type, T listener) {
		for (int i = pairs.length - 2; i >= 0; i -= 2) {
			if (pairs[i] == type && pairs[i + 1] == listener) {
				Object[] shrunk = new Object[pairs.length - 2];
				System.arraycopy(pairs, 0, shrunk, 0, i);
				System.arraycopy(pairs, i + 2, shrunk, i, shrunk.length - i);
				pairs = shrunk;
				return;
			}
		}
	}

	/** The pairs as they are now; never null, and callers must not change it. */
	public Object[] getListenerList() {
		return pairs;
	}

	/** The listeners registered for this class, in the order they were added. */
	@SuppressWarnings("unchecked")
	public <T extends EventListener> T[] getListeners(Class<T> type) {
		Object[] now = pairs;
		int n = 0;
		for (int i = 0; i < now.length; i += 2) {
			if (now[i] == type)
				n++;
		}
		T[] result = (T[]) Array.newInstance(type, n);
		for (int i = 0, j = 0; i < now.length; i += 2) {
			if (now[i] == type)
				result[j++] = (T) now[i + 1];
		}
		return result;
	}
}
