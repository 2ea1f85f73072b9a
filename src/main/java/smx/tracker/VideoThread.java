package smx.tracker;

import java.io.IOException;

import smx.tracker.event.EventListenerList;
import smx.tracker.event.VideoDataListener;
import smx.utility.ThreadComm;

/**
 * Reads video records on its own daemon thread while video is started, queues each batch for
 * readVideoData and tells the video data listeners how many records arrived. It is never shut
 * down.
 */
class VideoThread implements Runnable {
	/**
	 * The most batches the queue holds; when it is full the video thread waits for a reader.
	 */
	private static final int QUEUE_SIZE = 50;

	private TrackerInterface trackerIntf;
	private Thread thread;
	private ThreadComm data = new ThreadComm(QUEUE_SIZE);
	/**
	 * Holds the start condition while video is started; its fill state is isBusy().
	 */
	private ThreadComm startStop = new ThreadComm();
	private int waitingRecords = 0;
	private EventListenerList dataListenerList;
	private boolean eventsFrozen = false;
	private volatile boolean stopVideo = false;
	/**
	 * A monitor and a flag, as in MeasureThread: 1 once the thread has acknowledged a stop.
	 */
	private int[] threadSuspendLock = new int[1];

	VideoThread(TrackerInterface trackerIntf, EventListenerList dataListenerList) {
		this.trackerIntf = trackerIntf;
		this.dataListenerList = dataListenerList;
		thread = new Thread(this, "Video Thread");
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

	public synchronized void updateListeners(EventListenerList dataList) {
		dataListenerList = dataList;
	}

	private synchronized void fireVideoData(int count) {
		while (eventsFrozen) {
			try {
				wait();
			} catch (InterruptedException ire) {
			}
		}

		// The listener array holds class/listener pairs.
		Object[] listeners = dataListenerList.getListenerList();
		for (int i = 0, n = listeners.length; i < n; i += 2) {
			if (listeners[i] == VideoDataListener.class)
				((VideoDataListener) listeners[i + 1]).dataAvailable(count);
		}
	}

	public void run() {
		try {
			while (true) {
				if (stopVideo)
					suspendVideo();

				// blocks until video is started
				startStop.browse();

				VideoData[] records;
				try {
					records = trackerIntf.readVideoData();
				} catch (TrackerException e) {
					// A failed read is dropped, and the loop reads again.
					continue;
				}
				if (null == records)
					continue;

				data.send(records);
				synchronized (this) {
					waitingRecords += records.length;
				}

				// Exceptions from listeners are printed and do not end the loop.
				try {
					fireVideoData(records.length);
				} catch (Exception e) {
					PrintException.print(e);
				}
			}
		} catch (Exception e) {
			PrintException.print(e);
		} finally {
			// releases a caller waiting in stopVideo()
			synchronized (threadSuspendLock) {
				threadSuspendLock[0] = 1;
				threadSuspendLock.notify();
			}
		}
	}

	public boolean isBusy() {
		return startStop.isFull();
	}

	public void startVideo(Object[] params) {
		try {
			startStop.send(params);
		} catch (IOException e) {
			PrintException.print(e);
		}
	}

	/**
	 * Blocks until the video thread acknowledges. If the queue is full, one batch is removed first
	 * so a thread blocked on send can move on and see stopVideo.
	 */
	public void stopVideo() {
		stopVideo = true;

		if (data.isFull()) {
			try {
				readVideoData();
			} catch (IOException e) {
				PrintException.print(e);
			}
		}

		synchronized (threadSuspendLock) {
			try {
				if (threadSuspendLock[0] == 0)
					threadSuspendLock.wait();
			} catch (InterruptedException ire) {
			}
			threadSuspendLock[0] = 0;
		}
	}

	/**
	 * Ends the started state and drops the queued records, then wakes the caller of stopVideo().
	 */
	private void suspendVideo() {
		try {
			startStop.receive();
		} catch (IOException e) {
			PrintException.print(e);
		}
		data.flush();
		synchronized (this) {
			waitingRecords = 0;
		}
		stopVideo = false;

		synchronized (threadSuspendLock) {
			threadSuspendLock[0] = 1;
			threadSuspendLock.notify();
		}
	}

	/**
	 * Read without the lock, so the value may lag behind the video thread.
	 */
	public int recordsAvailable() {
		return waitingRecords;
	}

	/**
	 * Returns the oldest queued batch, blocking until one is there.
	 */
	public VideoData[] readVideoData() throws IOException {
		VideoData[] records = (VideoData[]) data.receive();
		synchronized (this) {
			waitingRecords -= records.length;
		}
		return records;
	}
}
