/*
 * Runs a daemon thread that keeps reading measurement records from the tracker and hands them to
 * callers in requested batch sizes. Each pass of run picks one of six TrackerInterface read calls
 * from measurementType and the two background flags. It queues the batch in the data channel, adds
 * its count to waitingRecords and fires the matching listener event. readData and readPointData
 * regroup those batches into arrays of the requested length and keep any surplus in tempHold.
 * startMeasurements, stopMeasurements and shutdown steer the loop through the startStop channel
 * and wait on threadSuspendLock or threadExitLock.
 */
package smx.tracker;

import java.io.IOException;
import java.util.ArrayList;

import smx.tracker.event.BkndMeasureDataEvent;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.EventListenerList;
import smx.tracker.event.FactoryBkndMeasureDataEvent;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataEvent;
import smx.tracker.event.MeasureDataListener;
import smx.utility.ThreadComm;

// Manages the collection of measurement data on its own thread.
class MeasureThread implements Runnable {

    /**
     * measurementType is only ever compared with POINT_MEASUREMENT, so any other value, including
     * the -5 sent by shutdown, takes the general measurement path.
     */
    public static final int GENERAL_MEASUREMENT = 0;
    public static final int POINT_MEASUREMENT = 1;
    /**
     * Queue of batches read from the tracker, each an Object[] of records; its capacity is
     * TEMP_HOLD_SIZE.
     */
    private ThreadComm data;
    private TrackerInterface trackerIntf = null;
    private Thread thread;
    private boolean shutdown;
    /**
     * Records to request per tracker read, set by startMeasurements; a negative value makes run
     * skip reading.
     */
    private int numRecords;
    /**
     * Records queued but not yet read by a caller; changes are made while holding this object's
     * monitor.
     */
    private int waitingRecords;
    /**
     * Records left over when a queued batch was larger than a read request; localReadData takes
     * from here first, oldest first.
     */
    private ArrayList tempHold;
    private boolean isBknd, isFactoryBknd;
    private int measurementType;
    private EventListenerList dataListenerList;
    private boolean eventsFrozen = false;
    /**
     * Each one-element array serves as both monitor and flag: the flag is set to 1 before notify,
     * so a thread that starts waiting after the signal sees 1 and does not block.
     */
    private int[] threadExitLock = new int[1];
    private ThreadComm startStop = new ThreadComm();
    private final int TEMP_HOLD_SIZE = 50;
    private int[] threadSuspendLock = new int[1];

    /**
     * Set by the caller's thread and checked by run at the top of each pass.
     */
    private boolean stopMeasure = false;

    MeasureThread(TrackerInterface trackerIntf, boolean bknd, boolean factoryBknd,
                  EventListenerList dataListenerList) {
        data = new ThreadComm(TEMP_HOLD_SIZE);
        shutdown = false;
        this.trackerIntf = trackerIntf;
        isBknd = bknd;
        isFactoryBknd = factoryBknd;
        waitingRecords = 0;
        this.dataListenerList = dataListenerList;
        tempHold = new ArrayList(TEMP_HOLD_SIZE);

        // The flag is cleared before the thread starts, so waitTillShutDown blocks until run
        // reaches its finally block.
        threadExitLock[0] = 0;
        thread = new Thread(this, "Measure Thread");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * While frozen, the fire methods wait inside this monitor, which pauses the measure thread
     * after it has queued the batch but before listeners hear of it.
     */
    public synchronized void freezeEvents() {
        eventsFrozen = true;
    }

    public synchronized void unfreezeEvents() {
        eventsFrozen = false;
        // Wakes the measure thread if it is parked in one of the fire methods; only run calls
        // them, so one notify is enough.
        notify();
    }

    /**
     * Synchronized so the list cannot be swapped while a fire method is walking it.
     */
    public synchronized void updateListeners(EventListenerList dataList) {
        dataListenerList = dataList;
    }

    /**
     * The wait releases this object's monitor, so readers can still update waitingRecords while
     * events are frozen.
     */
    private synchronized void fireMeasureData(int count) {
        if (eventsFrozen) {
            do {
                try {
                    wait();
                } catch (InterruptedException ire) {
                }
            } while (eventsFrozen);
        }

        MeasureDataEvent event = new MeasureDataEvent(this, count);

        // Notify everyone that may be listening.
        Object[] listeners = dataListenerList.getListenerList();
        // The listener array holds alternating class and listener entries, so the loop steps by
        // two and tests the class entry before casting the next one.
        for (int i = 0, n = listeners.length; i < n; i += 2) {
            if (listeners[i] == MeasureDataListener.class)
                ((MeasureDataListener) listeners[i + 1]).dataAvailable(event);
        }
    }

    /**
     * Same as fireMeasureData but delivers a BkndMeasureDataEvent to background listeners only.
     */
    private synchronized void fireBkndMeasureData(int count) {
        if (eventsFrozen) {
            do {
                try {
                    wait();
                } catch (InterruptedException ire) {
                }
            } while (eventsFrozen);
        }

        BkndMeasureDataEvent event = new BkndMeasureDataEvent(this, count);

        // Notify everyone that may be listening.
        Object[] listeners = dataListenerList.getListenerList();
        for (int i = 0, n = listeners.length; i < n; i += 2) {
            if (listeners[i] == BkndMeasureDataListener.class)
                ((BkndMeasureDataListener) listeners[i + 1]).dataAvailable(event);
        }
    }

    /**
     * Same pattern again for factory background listeners.
     */
    private synchronized void fireFactoryBkndMeasureData(int count) {
        if (eventsFrozen) {
            do {
                try {
                    wait();
                } catch (InterruptedException ire) {
                }
            } while (eventsFrozen);
        }

        FactoryBkndMeasureDataEvent event = new FactoryBkndMeasureDataEvent(this,
                                            count);

        // Notify everyone that may be listening.
        Object[] listeners = dataListenerList.getListenerList();
        for (int i = 0, n = listeners.length; i < n; i += 2) {
            if (listeners[i] == FactoryBkndMeasureDataListener.class)
                ((FactoryBkndMeasureDataListener) listeners[i + 1])
                .dataAvailable(event);
        }
    }

    /**
     * A suspend request is handled before startStop is checked, so the condition it removes is the
     * one sent with the stop.
     */
    public void run() {
        Object[] intermData = null;
        try {
            while (shutdown == false) {
                if (stopMeasure) {
                    suspendMeasurements(); //grab start stop values
                }

                startStop.browse(); //see if we have a new measurment state
                // Read after browse so the count reflects the condition startMeasurements most
                // recently set.
                int count = numRecords;

                if (count < 0) {
                    // shutdown sets shutdown to true before sending a count of -10, so this
                    // continue goes straight back to the loop test and ends the loop.
                    continue;
                }

                try {
                    if (POINT_MEASUREMENT == measurementType) {
                        if (isBknd) {
                            if (isFactoryBknd) {
                                intermData = trackerIntf.readFactoryBkndMeasurePointData(count);
                            } else {
                                intermData = trackerIntf.readBkndMeasurePointData(count);
                            }
                        } else
                            intermData = trackerIntf.readMeasurePointData(count);
                    } else {
                        if (isBknd) {
                            if (isFactoryBknd) {
                                intermData = trackerIntf.readFactoryBkndMeasureData(count);
                            } else {
                                intermData = trackerIntf.readBkndMeasureData(count);
                            }
                        } else
                            intermData = trackerIntf.readMeasureData(count);
                    }
                } catch (TrackerException e) {
                    // A failed read drops that pass with no queued data and no event; the loop
                    // tries again.
                    continue;
                }

                // add the data to the list of pending measurements
                data.send(intermData);
                // waitingRecords is raised only after the batch is queued, so a reader that sees
                // the new count can receive the data.
                synchronized (this) {
                    waitingRecords += count;
                }

                try {
                    if (isBknd) {
                        if (isFactoryBknd) {
                            fireFactoryBkndMeasureData(count);
                        } else {
                            fireBkndMeasureData(count);
                        }
                    } else {
                        fireMeasureData(count);
                    }
                } catch (Exception e) {
                    // Listener failures are printed and do not end the loop; any other exception
                    // ends it, and the finally block still runs.
                    PrintException.print(e);
                }
            }
        } catch (Exception e) {
            PrintException.print(e);
        } finally {
            // Releasing both locks on every exit means a thread blocked in stopMeasurements or
            // waitTillShutDown is freed even if run ends with an exception.
            releaseAllLocks();
        }
    }

    private void releaseAllLocks() {
        // alert the thread waiting to suspend measurements that the exiting
        // is complete. This will unblock the thread holding up the close
        // process.
        synchronized (threadSuspendLock) {
            threadSuspendLock[0] = 1;
            threadSuspendLock.notify();
        }

        // frees the blocked command thread trying to shutdown this thread.
        synchronized (threadExitLock) {
            threadExitLock[0] = 1;
            threadExitLock.notifyAll();
        }
    }

    /**
     * A full startStop channel means a start or stop condition has been sent and not yet taken by
     * the measure thread.
     */
    public boolean isBusy() {
        return startStop.isFull();
    }

    /**
     * Runs on the measure thread during a suspend, so queued batches, surplus records and the
     * count from the old measurement never mix with the next one.
     */
    private void clearOldData() {
        data.flush();
        tempHold.clear();
        synchronized (this) {
            waitingRecords = 0;
        }
    }

    // send the measurement start condition
    public void startMeasurements(Object[] cond) {
        // Both entries must be Integer objects: [0] the measurement type, [1] the records per
        // read. They are stored before the send, so the values are in place when run reads them.
        measurementType = (Integer) cond[0];
        numRecords = (Integer) cond[1];
        try {
            startStop.send(cond);
        } catch (IOException e) {
            PrintException.print(e);
        }
    }

    public void stopMeasurements() {
        stopMeasure = true;

        // If the queue is full, the measure thread may be held in data.send and unable to reach
        // the stopMeasure check, so one record is read here to make room.
        if (data.isFull()) {
            try {
                localReadData(1); // removes one position making space avail
            } catch (IOException e) {
                System.err.println("Data exception while Command thread tried to remove data to free the Measure Thread");
            }
        }

        // wait for the measure thread to acknowledge the shutdown command.
        // Note that the measure thread frees the waiting thread in the finally
        // block so no matter what happens the thread will be released
        synchronized (threadSuspendLock) {
            // If the flag is already 1, the signal came before this thread got here, so it returns
            // without waiting. Clearing the flag afterwards makes the next stop wait for a fresh
            // signal.
            try {
                if (threadSuspendLock[0] == 0) {
                    threadSuspendLock.wait();
                }
            } catch (InterruptedException ire) {
            }
            threadSuspendLock[0] = 0;
        }
    }

    private void suspendMeasurements() {
        // suspend the measurements of this thread
        try {
            // Takes the pending condition out of startStop, which run only browsed, and leaves the
            // channel free for the next start.
            startStop.receive();
        } catch (IOException e) {
            PrintException.print(e);
        }
        clearOldData();
        stopMeasure = false;

        synchronized (threadSuspendLock) {
            threadSuspendLock[0] = 1;
            threadSuspendLock.notify();
        }
    }

    public int type() {
        return measurementType;
    }

    /**
     * Returns an array of exactly numRequestedRecords entries, or null when the request is zero or
     * less. Example: tempHold holds 3 records and 5 are requested; slots 0 to 2 come from
     * tempHold, a queued batch of 4 fills slots 3 and 4, and its last 2 records go back into
     * tempHold.
     */
    private Object[] localReadData(int numRequestedRecords) throws IOException {
        Object[] dataHolder = null;

        if (numRequestedRecords <= 0) {
            return null;
        }

        int actualValues = Math.min(tempHold.size(), numRequestedRecords);
        // move any temp held data into the data holder
        if (actualValues > 0) {
            // we need this type of array no matter what
            if (POINT_MEASUREMENT == measurementType) {
                // The array type follows measurementType so the cast in readData or readPointData
                // matches it.
                dataHolder = new MeasurePointData[numRequestedRecords];
            } else {
                dataHolder = new MeasureData[numRequestedRecords];
            }

            for (int nCntr = 0; nCntr < actualValues; ++nCntr) {
                dataHolder[nCntr] = tempHold.remove(0);
            }
        }

        // pull more data from queue if needed
        while (actualValues < numRequestedRecords) {
            // blocks on remove by design!!!
            Object[] newHolder = data.receive();
            int size = newHolder.length;

            // When nothing came from tempHold and the batch is exactly the requested size, the
            // batch array itself is returned without copying.
            if (size == numRequestedRecords && 0 == actualValues) {
                dataHolder = newHolder; // size and values requested are a
                // perfect match
                break;
            }

            if (null == dataHolder) {
                if (POINT_MEASUREMENT == measurementType) {
                    dataHolder = new MeasurePointData[numRequestedRecords];
                } else {
                    dataHolder = new MeasureData[numRequestedRecords];
                }
            }

            // fill the request and keep any surplus records for later reads
            int newHolderIter = 0;
            while (newHolderIter < size) {
                if (actualValues < numRequestedRecords) {
                    dataHolder[actualValues] = newHolder[newHolderIter];
                    ++actualValues;
                } else {
                    tempHold.add(newHolder[newHolderIter]);
                }
                ++newHolderIter;
            }
        }

        synchronized (this) {
            // Subtracts the full requested count, which matches what was delivered because the
            // loop only ends when the array is full.
            waitingRecords -= numRequestedRecords;
        }
        return dataHolder;
    }

    /**
     * The caller must use readData for general measurements and readPointData for point
     * measurements so that the returned array matches the cast.
     */
    public MeasureData[] readData(int numRequestedRecords) throws IOException {
        return (MeasureData[]) localReadData(numRequestedRecords);
    }

    public MeasurePointData[] readPointData(int numRequestedRecords) throws
        IOException {
        return (MeasurePointData[]) localReadData(numRequestedRecords);
    }

    public void shutdown() {
        shutdown = true;
        // Type -5 is not POINT_MEASUREMENT, and count -10 is negative, so run reads nothing before
        // it sees the shutdown flag.
        Object[] exitCond = new Object[]{
                                             new Integer(-5), new Integer( -10)
                                         };
        // Through startMeasurements, so the negative count reaches numRecords and nothing more is
        // read.
        startMeasurements(exitCond);

        // shutdown the measure thread. This will make sure the thread gets
        // closed completely.
        waitTillShutDown();
        // Any condition still waiting in startStop is discarded once the thread has exited or the
        // wait has timed out.
        startStop.flush();
    }

    private void waitTillShutDown() {
        // wait up to ten seconds for the measure thread to exit
        synchronized (threadExitLock) {
            try {
                if (threadExitLock[0] == 0) {
                    // 10 * 1000 ms is a ten second limit; the method returns after that even if
                    // the thread is still running.
                    threadExitLock.wait(10 * 1000);
                }
            } catch (InterruptedException ire) {
            }
        }
    }

    public int recordsAvailable() {
        // Read without locking, so the value may lag behind a change made on another thread.
        return waitingRecords;
    }
}
