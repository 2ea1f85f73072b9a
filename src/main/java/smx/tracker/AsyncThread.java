package smx.tracker;

import java.io.IOException;

import smx.tracker.event.AlarmListener;
import smx.tracker.event.ChangeListener;
import smx.tracker.event.DiagnosticListener;
import smx.tracker.event.EventListenerList;
import smx.tracker.event.ProbeButtonEvent;
import smx.tracker.event.ProbeButtonListener;
import smx.tracker.event.StatusListener;
import smx.utility.ThreadComm;

/**
 * Reads the tracker's asynchronous messages on its own daemon thread while async is started and
 * hands each one to the matching listeners. A ProbeButtonChange is an Alarm, so it goes to the
 * alarm listeners and, as a ProbeButtonEvent for button 0 to 3, to the probe button listeners.
 */
class AsyncThread implements Runnable {
	/**
	 * Pause in ms before reading again after a failed read, for interfaces that have no message
	 * waiting.
	 */
	private static final int RETRY_DELAY = 100;

	private TrackerInterface trackerIntf;
	private Thread thread;
	private volatile boolean shutdown = false;
	private volatile boolean stopAsync = false;
	private EventListenerList listenerList;
	private boolean eventsFrozen = false;
	/**
	 * Holds the start condition while async is started; its fill state is isBusy().
	 */
	private ThreadComm startStop = new ThreadComm();
	/**
	 * Each one-element array is both a monitor and a flag, as in MeasureThread.
	 */
	private int[] threadExitLock = new int[1];
	private int[] threadSuspendLock = new int[1];

	AsyncThread(TrackerInterface trackerIntf, EventListenerList listenerList) {
		this.trackerIntf = trackerIntf;
		this.listenerList = listenerList;
		thread = new Thread(this, "Async Thread");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void freezeEvents() {
		eventsFrozen = true;
	}

	public synchronized void unfreezeEvents() {
		eventsFrozen = false;
		notify();
	}

	public synchronized void updateListeners(EventListenerList list) {
		listenerList = list;
	}

	/**
	 * Blocks while events are frozen, then hands the message to each listener of its kind.
	 */
	private synchronized void fireAsyncMsg(AsyncMsg msg) {
		while (eventsFrozen) {
			try {
				wait();
			} catch (InterruptedException ire) {
			}
		}

		ProbeButtonEvent buttonEvent = null;
		if (msg instanceof ProbeButtonChange)
			buttonEvent = ProbeButtonStatusListener.buttonEvent(this, (ProbeButtonChange) msg);

		// The listener array holds class/listener pairs.
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0, n = listeners.length; i < n; i += 2) {
			if (listeners[i] == AlarmListener.class && msg instanceof Alarm)
				((AlarmListener) listeners[i + 1]).alarmChanged((Alarm) msg);
			else if (listeners[i] == StatusListener.class && msg instanceof Status)
				((StatusListener) listeners[i + 1]).statusChanged((Status) msg);
			else if (listeners[i] == DiagnosticListener.class && msg instanceof Diagnostic)
				((DiagnosticListener) listeners[i + 1]).diagnosticReceived((Diagnostic) msg);
			else if (listeners[i] == ChangeListener.class && msg instanceof Change)
				((ChangeListener) listeners[i + 1]).stateChanged((Change) msg);
			else if (listeners[i] == ProbeButtonListener.class && null != buttonEvent)
				((ProbeButtonListener) listeners[i + 1]).buttonStatusChanged(buttonEvent);
		}
	}

	public void run() {
		try {
			while (!shutdown) {
				if (stopAsync)
					suspendAsync();

				// blocks until async is started or the thread is shut down
				startStop.browse();
				if (shutdown)
					break;

				AsyncMsg msg;
				try {
					msg = trackerIntf.readAsyncMsg();
				} catch (TrackerException e) {
					// The simulators never have a message; wait a little and try again.
					try {
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException ire) {
					}
					continue;
				}
				// TrackerCypher returns null for a message it filters out.
				if (null == msg)
					continue;

				// Exceptions from listeners are printed and do not end the loop.
				try {
					fireAsyncMsg(msg);
				} catch (Exception e) {
					PrintException.print(e);
				}
			}
		} catch (Exception e) {
			PrintException.print(e);
		} finally {
			releaseAllLocks();
		}
	}

	private void releaseAllLocks() {
		synchronized (threadSuspendLock) {
			threadSuspendLock[0] = 1;
			threadSuspendLock.notify();
		}
		synchronized (threadExitLock) {
			threadExitLock[0] = 1;
			threadExitLock.notifyAll();
		}
	}

	public boolean isBusy() {
		return startStop.isFull();
	}

	public void startAsync() {
		try {
			startStop.send(new Object[0]);
		} catch (IOException e) {
			PrintException.print(e);
		}
	}

	/**
	 * Blocks until the async thread has left the started state.
	 */
	public void stopAsync() {
		stopAsync = true;
		synchronized (threadSuspendLock) {
			try {
				if (threadSuspendLock[0] == 0)
					threadSuspendLock.wait();
			} catch (InterruptedException ire) {
			}
			threadSuspendLock[0] = 0;
		}
	}

	private void suspendAsync() {
		try {
			startStop.receive();
		} catch (IOException e) {
			PrintException.print(e);
		}
		stopAsync = false;

		synchronized (threadSuspendLock) {
			threadSuspendLock[0] = 1;
			threadSuspendLock.notify();
		}
	}

	/**
	 * Called with async stopped. Waits up to 10 s for the thread to end.
	 */
	public void shutdown() {
		shutdown = true;
		try {
			startStop.send(new Object[0]);
		} catch (IOException e) {
			PrintException.print(e);
		}

		synchronized (threadExitLock) {
			try {
				if (threadExitLock[0] == 0)
					threadExitLock.wait(10 * 1000);
			} catch (InterruptedException ire) {
			}
		}
		startStop.flush();
	}
}
