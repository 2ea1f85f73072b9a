/*
 * Runs one daemon worker thread that carries out tracker commands one at a time for callers, using
 * two ThreadComm queues as the hand-off. A caller posts an Object[] whose element 0 is a command
 * code through SendCommand; run() takes it, dispatches on the code to trackerIntf, and posts a
 * one-element Object[] holding the result or an exception, which callers collect with
 * ReceiveResponse or ReceiveSpecificResponse. Busy and command-complete events are fired around
 * each command, and abort() works with the loop through abortInProgress and wait/notify on this
 * object's monitor. A successful connect makes fireConnect create the measure, async and video
 * helper threads that share the two listener lists, and a ping monitor thread that reports
 * reachability changes and logs outages. Listener add/remove methods freeze the matching helper,
 * change the shared list, hand it back, then unfreeze.
 */
package smx.tracker;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import smx.tracker.event.AlarmListener;
import smx.tracker.event.ApplicationEvent;
import smx.tracker.event.ApplicationListener;
import smx.tracker.event.AvailableEvent;
import smx.tracker.event.AvailableListener;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.BusyEvent;
import smx.tracker.event.BusyListener;
import smx.tracker.event.ChangeListener;
import smx.tracker.event.CommandCompleteEvent;
import smx.tracker.event.CommandCompleteListener;
import smx.tracker.event.ConnectEvent;
import smx.tracker.event.ConnectListener;
import smx.tracker.event.DiagnosticListener;
import smx.tracker.event.EventListenerList;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataListener;
import smx.tracker.event.ProbeButtonListener;
import smx.tracker.event.StatusListener;
import smx.tracker.event.VideoDataListener;
import smx.utility.ThreadComm;

/**
 * Owns the command queue, the response queue and the helper threads for one TrackerInterface;
 * every synchronized method here and the two synchronized blocks in run() share this object's
 * monitor.
 */
class CommandThread implements Runnable
{
   // TODO: replace these enum constants with a Command enum?
   public static final int ABORTABLE_FLAG = 0x10000000;
   /**
    * Code that run() puts in place of an abortable command arriving while an abort is running; the
    * NULL_COMMAND case then answers with AbortedException, and outside an abort it answers with an
    * unexpected-command TrackerException.
    */
   public static final int NULL_COMMAND = 0;
   public static final int CONNECT =  1;
   public static final int DISCONNECT =  2;
   /**
    * Codes carrying ABORTABLE_FLAG, such as this one (3 | 0x10000000 = 0x10000003), are the only
    * ones for which abort() calls trackerIntf.abort(); run() detects them with a bitwise AND, so
    * the full flagged value is what callers must send and what lastCommandExecuted records.
    */
   public static final int INITIALIZE = 3 | ABORTABLE_FLAG;
   public static final int TOGGLE_SIGHT_ORIENTATION = 4 | ABORTABLE_FLAG;
   public static final int MOVE = 5 | ABORTABLE_FLAG;
   public static final int HOME = 6 | ABORTABLE_FLAG;
   public static final int WRITE_ONE_TIME_DATA =  7;
   public static final int READ_ONE_TIME_DATA =  8;
   public static final int GENERAL_COMMAND = 9 | ABORTABLE_FLAG;
   public static final int START_MEASURE =  10;
   public static final int STOP_MEASURE =  11;
   public static final int SEARCH = 12 | ABORTABLE_FLAG;
   public static final int START_BKND_MEASURE =  13;
   public static final int STOP_BKND_MEASURE =  14;
   public static final int START_ASYNC =  15;
   public static final int STOP_ASYNC =  16;
   public static final int MEASURE_LEVEL = 17 | ABORTABLE_FLAG;
   public static final int MEASURE_MATERIAL_TEMPERATURE =  18;
   public static final int CHANGE_MOTOR_STATE =  19;
   public static final int CHANGE_TRACKING_STATE =  20;
   public static final int CHANGE_DISTANCE_MEASURE_MODE =  21;
   public static final int CHANGE_TARGET_TYPE =  22;
   public static final int START_APPLICATION =  23;
   public static final int CHECK_CONNECTED = 24;
   public static final int CHECK_TARGET_PRESENT =  25;
   public static final int CHECK_TARGET_VALID =  26;
   public static final int CHECK_MOTORS_ON =  27;
   public static final int CHECK_TRACKING_ON =  28;
   public static final int CHECK_ADM_CAPABLE =  29;
   public static final int CHECK_INTERFEROMETER_CAPABLE =  30;
   public static final int WRITE_FILE = 31 | ABORTABLE_FLAG;
   public static final int READ_FILE = 32 | ABORTABLE_FLAG;
   public static final int SET_ALARM_CFG =  33;
   public static final int GET_ALARM_CFG =  34;
   public static final int DIAGNOSTIC_HISTORY =  35;
   public static final int ALARM_HISTORY =  36;
   public static final int STATUS_HISTORY =  37;
   public static final int SET_EXCLUSIVE_ACCESS =  38;
   public static final int GET_DISTANCE_MODE =  39;
   public static final int GET_TARGET_TYPE =  40;
   /**
    * No codes are defined from 41 to 49, so a command with such a code reaches the default branch
    * of run()'s switch and is answered with an unexpected-command exception.
    */
   public static final int CHECK_BACKSIGHT_ORIENTATION =  50;
   public static final int CHECK_LEVEL_CAPABLE =  51;
   public static final int CHECK_INITIALIZED =  52;
   public static final int GET_EXT_TEMP_TYPE =  53;
   public static final int SET_EXT_TEMP_TYPE =  54;
   public static final int CHECK_TEMP_CFG =  55;
   public static final int SAMPLE_RATE =  56;
   public static final int CHECK_STANDARD_PRIVILEGE =  57;
   public static final int CHECK_ADMIN_PRIVILEGE =  58;
   public static final int CHECK_FACTORY_PRIVILEGE =  59;
   public static final int MEASURE_EXT_TEMPERATURE_SENSOR =  60;
   public static final int GET_NUM_EXT_TEMP_SENSORS =  61;
   public static final int START_FACTORY_BKND_MEASURE =  62;
   public static final int STOP_FACTORY_BKND_MEASURE =  63;
   public static final int INITIALIZE_SMART = 64 | ABORTABLE_FLAG;
   public static final int FACTORY_CONNECT =  65;
   public static final int FACTORY_DISCONNECT =  66;
   public static final int CHANGE_AIR_TEMP_HARDWARE =  67;
   public static final int CHANGE_AIR_PRES_HARDWARE =  68;
   public static final int CHANGE_HUMIDITY_HARDWARE =  69;
   public static final int CHANGE_AIR_TEMP_MANUAL =  70;
   public static final int CHANGE_AIR_PRES_MANUAL =  71;
   public static final int CHANGE_HUMIDITY_MANUAL =  72;
   public static final int START_VIDEO =  73;
   public static final int STOP_VIDEO =  74;
   public static final int CHANGE_GESTURE_STATE =  75;
   public static final int CHECK_GESTURE_STATE_ON =  76;
   public static final int CHECK_WIRELESS_CAPABLE =  77;
   public static final int CHECK_VIDEO_CAPABLE =  78;
   public static final int CHECK_GESTURES_CAPABLE =  79;
   public static final int SEARCH_USING_CAMERA = 80;
   public static final int CHECK_ANGULAR_ACCURACY_ERROR = 81;
   public static final int GET_APPLICATION_RESULTS =  82;
   public static final int CHECK_ADM_AGAINST_IFM =  83;
   public static final int GET_SERIAL_NUMBER =  84;
   public static final int GET_WEATHER_INFO =  85;
   public static final int CHANGE_LED_STATE =  86;
   public static final int READY_TO_INITIALIZE = 87;
   public static final int RELEASE_LOCK = 88;
   public static final int START_SLEW = 89;
   public static final int STOP_SLEW = 90;
   public static final int GET_STABILITY_WAIT_STATE = 91;
   public static final int HOME_IF_TARGET_PRESENT = 92;
   public static final int RESET_CAMERAS = 93;
   public static final int COMBO_SEARCH = 94;
   public static final int COMBO_SEARCH_INTERNAL = 95;
   public static final int DID_LAST_AAC_SINCE_INIT_PASS = 96;
   public static final int GET_BATTERY_CHARGE_REMAINING = 97;
   public static final int CHANGE_BATTERY_ALARM_CFG = 98;
   public static final int GET_BATTERY_ALARM_CFG = 99;
   public static final int GET_BATTERY_STATE = 100;
   public static final int CHANGE_POWER_BUTTON_STATE = 101;
   public static final int GET_POWER_BUTTON_STATE = 102;
   public static final int REBOOT_TRACKER = 103;
   public static final int GET_FOLLOW_ME_MODE = 104;
   public static final int CHANGE_FOLLOW_ME_MODE = 105;
   public static final int GET_FOLLOW_ME_SEARCH_RADIUS = 106;
   public static final int CHANGE_FOLLOW_ME_SEARCH_RADIUS = 107;
   public static final int CHECK_FOLLOW_ME_CAPABLE = 108;
   public static final int CHECK_SIX_DOF_CAPABLE = 109;
   public static final int GET_AVAILABLE_PROBES = 110;
   public static final int ADD_NEW_PROBE = 111;
   public static final int MODIFY_PROBE = 112;
   public static final int REMOVE_PROBE = 113;
   public static final int GET_ACTIVE_PROBE = 114;
   public static final int CHANGE_ACTIVE_PROBE = 115;
   public static final int GET_ACTIVE_PROBE_ADAPTER = 116;
   public static final int CHECK_PROBE_ADAPTER_CONNECTED = 117;
   public static final int CHECK_SMART_PROBE_CONNECTED = 118;
   public static final int CALC_PROBE_CALIBRATION_PARAMS = 119;
   public static final int UPDATE_PROBE_CALIBRATION = 120;
   public static final int CALC_PROBE_COMPENSATION_PARAMS = 121;
   public static final int CALC_ISO_PROBE_CALIBRATION_PARAMS = 122;
   public static final int CHECK_SIXDOF_ENABLED = 123;
   public static final int CHANGE_SIXDOF_ENABLE_STATE = 124;
   public static final int PROBE_BATTERY_CHARGE_REMAINING = 125;
   public static final int ENABLE_PROBE_BUTTON_EVENTS = 126;
   public static final int REMOVE_ALL_PROBES = 127;
   public static final int REMOVE_ALL_FACTORY_PROBES = 128;
   public static final int UPDATE_PROBE_COMPENSATION = 129;
   public static final int GET_FOLLOW_ME_PASSIVE_TO_ACTIVE_DELAY = 130;
   public static final int SET_FOLLOW_ME_PASSIVE_TO_ACTIVE_DELAY = 131;
   public static final int GET_IP_ADDRESS =  132;
   public static final int PROBE_BATTERY_STATE = 133;
   public static final int PROBE_BATTERY_STATE_CHANGE_EVENT_SUPPORTED = 134;
   public static final int WIRLESS_STATE_CHANGE_SUPPORTED = 135;
   public static final int CHANGE_WIRELESS_STATE = 136;
   public static final int CHECK_WIRELESS_ON = 137;
   public static final int CHANGE_LASER_STATE = 138;
   public static final int CHECK_LASER_ON = 139;
   public static final int RUN_AUTOMATED_COMP = 140;
   public static final int HOME_REQUIRED = 141;
   public static final int AUTOMATED_COMP_REQUIRED = 142;
   public static final int TRK_BATTERY_EVENT_CAPABLE = 143;
   public static final int AUTO_COMP_CAPABLE = 144;
   public static final int GET_PROBE_MODEL_TYPE = 145;
   public static final int USE_PROBE_COMP = 146;
   public static final int REMOVE_PROBE_COMP = 147;
   public static final int PROBE_COMP_HISTORY_AVAILABLE = 148;
   public static final int GET_PROBE_COMP_HISTORY = 149;
   

   
   
   // measure types
   public static final int GENERAL_MEASUREMENT =  0;
   /**
    * Measurement type selectors carried in params[1] of the start and stop measure commands;
    * convertToMeasureType accepts only these two values.
    */
   public static final int POINT_MEASUREMENT =  1;
    
   /**
    * Inserts a started application into its parent component and then fires the "started"
    * application event; the constructor schedules its own run, so creating the object is all a
    * caller does.
    */
   private class AddApp implements Runnable
   {
      private TrackerApp app;
      private JComponent c;
      private int index;
      
      private String appName;
      private String appParameters;
      
      private Thread noUIThread;
      
      AddApp(TrackerApp app, JComponent c, int index, String appName, String appParameters)
      {
         this.app = app;
	      this.c = c;
	      this.index = index;
	      
	      this.appName = appName;
	      this.appParameters = appParameters;
	      
	      
	      // indexOf returns -1 when "no_ui" is absent, so only then is the work sent to the Swing
	      // event thread; for parameters such as "mode=NO_UI" the lowercased text matches and a
	      // daemon worker thread runs it instead. Locale.ENGLISH keeps the lowercase mapping
	      // independent of the default locale. A null appParameters throws NullPointerException
	      // here.
	      if(-1 == appParameters.toLowerCase(Locale.ENGLISH).indexOf("no_ui"))
	      {
	         // Component changes go through invokeLater because this constructor runs on the
	         // command thread; the constructor returns at once and the insertion happens later.
	         SwingUtilities.invokeLater(this);
	      }
	      else
	      {
	         noUIThread = new Thread(this, "No UI Worker Thread");
	         noUIThread.setDaemon(true);
	         noUIThread.start();
	      }
      }
      /**
       * The started event is fired only after waitUntilStable returns, so application listeners
       * hear of the app after it has been added, repainted and reports stable; in the Swing path
       * that wait happens on the event dispatch thread.
       */
      public void run()
      {
         c.add(app, index);
	      c.repaint();
	      app.waitUntilStable();
	      
	      fireApplication(appName, true);
      }
   }
   
   /**
    * Removes an application's component from whatever parent it has when run() executes; the
    * constructor schedules that run on the Swing event thread.
    */
   private class RemoveApp implements Runnable
   {
      private TrackerApp app;
      RemoveApp(TrackerApp app)
      {
         this.app = app;
         
         SwingUtilities.invokeLater(this);
      }
      public void run()
      {
         // The parent is read at run time and cast to JComponent; if the app has no parent,
         // getParent returns null and the remove call throws NullPointerException.
         JComponent c = (JComponent)app.getParent();
         c.remove(app);
         c.repaint();
      }
   }
   
   /**
    * Carries command arrays from callers to the worker; because isBusy also checks isFull, a
    * command that is queued but not yet taken already counts as busy.
    */
   private ThreadComm command = new ThreadComm();
   /**
    * Carries Object[1] results from the worker back to callers; SendCommand flushes it before each
    * new command so an unread answer to an earlier command cannot be taken as the answer to the
    * new one.
    */
   private ThreadComm response = new ThreadComm();
   private Thread thread;
   /**
    * Tested once per loop pass in run(), so after shutdown() sets it the loop ends when the
    * current command finishes.
    */
   private boolean shutdown = false;
   /**
    * Set under the monitor when run() takes a command and cleared under the monitor just before
    * the response is posted; abort() and shutdown() read it to decide whether to wait.
    */
   private boolean commandInProgress = false;
   /**
    * True from the moment abort() starts until run() finishes the current command or abort() gives
    * up after its cycle limit; while set, SendCommand and ReceiveSpecificResponse refuse and
    * arriving abortable commands become NULL_COMMAND.
    */
   private boolean abortInProgress = false;
   /**
    * Whether the command now running has ABORTABLE_FLAG; abort() calls trackerIntf.abort() only
    * when this and commandInProgress are both true.
    */
   private boolean commandInProgressIsAbortable = false;

   /**
    * The device interface every command is dispatched to; helper threads, the IP lookup and the
    * direct pass-through methods also call it.
    */
   public TrackerInterface trackerIntf = null;

   /**
    * Holds command-complete, busy, application, connect, async-event and availability listeners;
    * the same list object is handed to AsyncThread and read by the connection monitor thread.
    */
   private EventListenerList listenerList = new EventListenerList();
   /**
    * Holds measurement and video data listeners; all three MeasureThreads and the VideoThread
    * receive this same list at connect time.
    */
   private EventListenerList dataListenerList = new EventListenerList();
   /**
    * Code of the last finished command as run() saw it after any NULL_COMMAND substitution;
    * ReceiveSpecificResponse compares it with the caller's expected code.
    */
   private int lastCommandExecuted = 0;
   /**
    * The helper fields stay null until the first fireConnect(true), so the read methods below
    * throw NullPointerException before a connect, while the in-progress checks return false.
    */
   private VideoThread videoMgr = null;
   private MeasureThread measureMgr = null;
   private MeasureThread bkndMeasureMgr = null;
   private MeasureThread factoryBkndMeasureMgr = null;
   private AsyncThread asyncMgr = null;
   /**
    * While true, run() fires no busy events for ordinary commands; cleanup() resets it on
    * disconnect.
    */
   private boolean exclusiveAccessState = false;
   /**
    * Snapshot of the probe button listeners taken by addFactoryProbeButtonListener and put back by
    * removeFactoryProbeButtonListener.
    */
   private Object[] probeButtonListeners = null;
   
 
   
   /**
    * The worker thread is started from the constructor; field initializers such as the two queues
    * run before the constructor body, so the thread already sees them.
    */
   CommandThread(TrackerInterface trackerIntf)
   {
      // initialize
      this.trackerIntf=trackerIntf;

      // start command thread
      thread = new Thread(this, "Command Thread");
      // A daemon thread does not keep the JVM alive, so an application can exit without calling
      // shutdown().
      thread.setDaemon(true);
      thread.start();
   }

   /**
    * Foreground measurement reads all delegate to measureMgr, which exists only after a successful
    * connect.
    */
   public int measureRecordsAvailable()
   {
      return measureMgr.recordsAvailable();
   }

   /**
    * maxRecords is passed straight to the manager, which decides how many records it returns.
    */
   public MeasureData[] readMeasureData(int maxRecords) throws IOException
   {
      return measureMgr.readData(maxRecords);
   }

   public int videoRecordsAvailable()
   {
      return videoMgr.recordsAvailable();
   }

   public VideoData[] readVideoData() throws IOException
   {
      return videoMgr.readVideoData();
   }

   public MeasurePointData[] readMeasurePointData(int maxRecords) throws IOException
   {
      return measureMgr.readPointData(maxRecords);
   }

   /**
    * The background and factory background reads below follow the same delegation to their own
    * managers.
    */
   public int bkndMeasureRecordsAvailable()
   {
      return bkndMeasureMgr.recordsAvailable();
   }

   public MeasureData[] readBkndMeasureData(int maxRecords) throws IOException
   {
      return bkndMeasureMgr.readData(maxRecords);
   }

   public MeasurePointData[] readBkndMeasurePointData(int maxRecords) throws IOException
   {
      return bkndMeasureMgr.readPointData(maxRecords);
   }

   public int factoryBkndMeasureRecordsAvailable()
   {
      return factoryBkndMeasureMgr.recordsAvailable();
   }

   public MeasureData[] readFactoryBkndMeasureData(int maxRecords) throws IOException
   {
      return factoryBkndMeasureMgr.readData(maxRecords);
   }

   public MeasurePointData[] readFactoryBkndMeasurePointData(int maxRecords) throws IOException
   {
      return factoryBkndMeasureMgr.readPointData(maxRecords);
   }

   /**
    * The add and remove methods for these non-data listeners share the monitor with the fire
    * methods, so the list cannot change while a fire method walks it from another thread.
    */
   public synchronized void addCommandCompleteListener(CommandCompleteListener x)
   {
      listenerList.add(CommandCompleteListener.class, x);
   }
   public synchronized void removeCommandCompleteListener(CommandCompleteListener x)
   {
      listenerList.remove(CommandCompleteListener.class, x);
   }
   /**
    * Fired on the command thread while it holds the monitor; the event carries the exception of
    * the finished command, or null when it succeeded.
    */
   private synchronized void fireCommandComplete(TrackerException e)
   {
      CommandCompleteEvent p = new CommandCompleteEvent(this, e);
      Object[] listeners = listenerList.getListenerList();
      // EventListenerList keeps a flat array of (class, listener) pairs, so the loop steps by two
      // and compares the class slot by identity before casting the next slot.
      for (int i = 0, n = listeners.length; i < n; i+=2)
      {
         if (listeners[i] == CommandCompleteListener.class)
         {
            ((CommandCompleteListener)listeners[i+1]).commandComplete(p);
         }
      }
   }

   public synchronized void addBusyListener(BusyListener x)
   {
      listenerList.add(BusyListener.class, x);
   }
   public synchronized void removeBusyListener(BusyListener x)
   {
      listenerList.remove(BusyListener.class, x);
   }
   /**
    * Reports the foreground and background measurement states at the moment of the change; the
    * factory background state is not part of the event.
    */
   private synchronized void fireBusy(boolean isBusy, boolean measureInProgress, boolean bkndMeasureInProgress)
   {
      BusyEvent b = new BusyEvent(this, isBusy, measureInProgress, bkndMeasureInProgress);
      Object[] listeners = listenerList.getListenerList();
      for (int i = 0, n = listeners.length; i < n; i+=2)
      {
         if (listeners[i] == BusyListener.class)
         {
            ((BusyListener)listeners[i+1]).stateChanged(b);
         }
      }
   }

   public synchronized void addApplicationListener(ApplicationListener x)
   {
      listenerList.add(ApplicationListener.class, x);
   }
   public synchronized void removeApplicationListener(ApplicationListener x)
   {
      listenerList.remove(ApplicationListener.class, x);
   }
   /**
    * Called from AddApp.run on the Swing or no-UI thread and from stopApplication on the caller's
    * thread, so it can run away from the command thread and then waits for the monitor.
    */
   private synchronized void fireApplication(String appName, boolean started)
   {
      ApplicationEvent a = new ApplicationEvent(this, appName, started);
      Object[] listeners = listenerList.getListenerList();
      for (int i = 0, n = listeners.length; i < n; i+=2)
      {
         if (listeners[i] == ApplicationListener.class)
         {
            ((ApplicationListener)listeners[i+1]).stateChanged(a);
         }
      }
   }

   public synchronized void addConnectListener(ConnectListener x)
   {
      listenerList.add(ConnectListener.class, x);
   }
   public synchronized void removeConnectListener(ConnectListener x)
   {
      listenerList.remove(ConnectListener.class, x);
   }
   /**
    * Notifies connect listeners first, then builds a fresh set of helper threads on connect,
    * replacing any earlier references, or signals the monitor thread to stop on disconnect; it
    * runs on the command thread inside CONNECT and disconnect().
    */
   private synchronized void fireConnect(boolean isConnected)
   {
      ConnectEvent c = new ConnectEvent(this, isConnected);
      Object[] listeners = listenerList.getListenerList();
      for (int i = 0, n = listeners.length; i < n; i+=2)
      {
         if (listeners[i] == ConnectListener.class)
         {
            ((ConnectListener)listeners[i+1]).connectionChanged(c);
         }
      }
      
      // start and stop the various async threads
      if(isConnected) 
      {
         // the measure managers
         factoryBkndMeasureMgr = new MeasureThread(trackerIntf, true, true, dataListenerList);
         
         // The two booleans select the manager kind: (true, true) above is factory background,
         // (true, false) is background, and (false, false) below is the foreground manager.
         bkndMeasureMgr = new MeasureThread(trackerIntf, true, false, dataListenerList);
         
         measureMgr = new MeasureThread(trackerIntf, false, false, dataListenerList);      

         // the async monitor
         asyncMgr = new AsyncThread(trackerIntf, listenerList);
      
         
         //the video manager
         videoMgr = new VideoThread(trackerIntf, dataListenerList);
         
         // if IP address is available, manage the connection, otherwise don't bother
         try{
            // Asked directly on the command thread, not through the queue; a null address or a
            // TrackerException leaves no monitor running for this connection.
            String ipAddr = trackerIntf.getIPAddress();
            if(null != ipAddr)
            {
               // Cleared before the new monitor starts because a previous disconnect left it true,
               // which would make the new monitor's loop exit on its first check.
               stopMonitorThread = false;
               // The monitor's constructor clears the outage log and starts its own daemon thread,
               // so nothing further is needed here.
               monitorThread = new ConnectionMonitorThread(ipAddr);
            }
         }catch(TrackerException e){
            // no IP address available, so the connection is not monitored
         }
      }
      else // disconnected so stop the monitoring, if it exists
      {
         // The monitor loop sees this on its next check, after at most one ping timeout and one
         // 200 ms sleep.
         stopMonitorThread = true;
      }
   }

   /**
    * Data listener changes follow one pattern: freeze the manager, change the shared list, hand
    * the list back with updateListeners, then unfreeze; with no manager yet the listener is simply
    * stored and reaches the managers that fireConnect later creates with dataListenerList.
    */
   public synchronized void addMeasureDataListener(MeasureDataListener x)
   {
      if(null != measureMgr)
         measureMgr.freezeEvents();
      dataListenerList.add(MeasureDataListener.class, x);
      if(null != measureMgr)
      {
         measureMgr.updateListeners(dataListenerList);
         measureMgr.unfreezeEvents();
      }
   }

   public synchronized void removeMeasureDataListener(MeasureDataListener x)
   {
      if(null != measureMgr)
         measureMgr.freezeEvents();
      dataListenerList.remove(MeasureDataListener.class, x);
      if(null != measureMgr)
      {
         measureMgr.updateListeners(dataListenerList);
         measureMgr.unfreezeEvents();
      }
   }

   /**
    * Same freeze, update and unfreeze sequence, applied to the background manager.
    */
   public synchronized void addBkndMeasureDataListener(BkndMeasureDataListener x)
   {
      if(null != bkndMeasureMgr)
         bkndMeasureMgr.freezeEvents();
      dataListenerList.add(BkndMeasureDataListener.class, x);
      if(null != bkndMeasureMgr)
      {
         bkndMeasureMgr.updateListeners(dataListenerList);
         bkndMeasureMgr.unfreezeEvents();
      }
   }

   public synchronized void removeBkndMeasureDataListener(BkndMeasureDataListener x)
   {
      if(null != bkndMeasureMgr)
         bkndMeasureMgr.freezeEvents();
      dataListenerList.remove(BkndMeasureDataListener.class, x);
      if(null != bkndMeasureMgr)
      {
         bkndMeasureMgr.updateListeners(dataListenerList);
         bkndMeasureMgr.unfreezeEvents();
      }
   }

   /**
    * Same sequence for the factory background manager.
    */
   public synchronized void addFactoryBkndMeasureDataListener(FactoryBkndMeasureDataListener x)
   {
      if(null != factoryBkndMeasureMgr)
         factoryBkndMeasureMgr.freezeEvents();
      dataListenerList.add(FactoryBkndMeasureDataListener.class, x);
      if(null != factoryBkndMeasureMgr)
      {
         factoryBkndMeasureMgr.updateListeners(dataListenerList);
         factoryBkndMeasureMgr.unfreezeEvents();
      }
   }

   public synchronized void removeFactoryBkndMeasureDataListener(FactoryBkndMeasureDataListener x)
   {
      if(null != factoryBkndMeasureMgr)
         factoryBkndMeasureMgr.freezeEvents();
      dataListenerList.remove(FactoryBkndMeasureDataListener.class, x);
      if(null != factoryBkndMeasureMgr)
      {
         factoryBkndMeasureMgr.updateListeners(dataListenerList);
         factoryBkndMeasureMgr.unfreezeEvents();
      }
   }

   /**
    * Async listener changes use the same freeze and update sequence against asyncMgr and
    * listenerList, which is the list AsyncThread was given at connect.
    */
   public synchronized void addDiagnosticListener(DiagnosticListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      listenerList.add(DiagnosticListener.class, x);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }
   public synchronized void removeDiagnosticListener(DiagnosticListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      listenerList.remove(DiagnosticListener.class, x);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }

   public synchronized void addStatusListener(StatusListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      listenerList.add(StatusListener.class, x);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }
   public synchronized void removeStatusListener(StatusListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      listenerList.remove(StatusListener.class, x);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }

   public synchronized void addAlarmListener(AlarmListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      listenerList.add(AlarmListener.class, x);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }
   public synchronized void removeAlarmListener(AlarmListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      listenerList.remove(AlarmListener.class, x);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }

   public synchronized void addChangeListener(ChangeListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      listenerList.add(ChangeListener.class, x);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }
   public synchronized void removeChangeListener(ChangeListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      listenerList.remove(ChangeListener.class, x);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }

   /**
    * Validation only: 0 maps to 0 and 1 maps to 1, and any other value throws
    * IllegalArgumentException, which run() wraps into a TrackerException with the command code.
    */
   private int convertToMeasureType(int measureType)
   {
      switch (measureType)
      {
         case GENERAL_MEASUREMENT:
            return GENERAL_MEASUREMENT;
         case POINT_MEASUREMENT:
            return POINT_MEASUREMENT;
      }
      throw new IllegalArgumentException();
   }

   public boolean measureInProgress()
   {
      if (measureMgr == null)
         return false;
      return measureMgr.isBusy();
   }

   /**
    * The type is checked first, so an invalid type throws even when nothing is measuring; the &&
    * short-circuit keeps measureMgr.type() from being called when measureMgr is null.
    */
   public boolean measureInProgress(int measureType)
   {
      measureType = convertToMeasureType(measureType);
      // Example: a point measurement (type 1) running on measureMgr gives true for
      // measureInProgress(1) and false for measureInProgress(0).
      return measureInProgress() && measureType == measureMgr.type();
   }

   public boolean bkndMeasureInProgress()
   {
      if (bkndMeasureMgr == null)
         return false;
      return bkndMeasureMgr.isBusy();
   }

   public boolean bkndMeasureInProgress(int measureType)
   {
      measureType = convertToMeasureType(measureType);
      return bkndMeasureInProgress() && measureType == bkndMeasureMgr.type();
   }

   public boolean factoryBkndMeasureInProgress()
   {
      if (factoryBkndMeasureMgr == null)
         return false;
      return factoryBkndMeasureMgr.isBusy();
   }

   public boolean factoryBkndMeasureInProgress(int measureType)
   {
      measureType = convertToMeasureType(measureType);
      return factoryBkndMeasureInProgress() && measureType == factoryBkndMeasureMgr.type();
   }

   public boolean asyncRunning()
   {
      if (asyncMgr == null)
         return false;
      return asyncMgr.isBusy();
   }

   /**
    * Not synchronized; it is true while run() executes a command and also from the moment a
    * command is queued until run() takes it.
    */
   public boolean isBusy()
   {
      return commandInProgress || command.isFull();
   }
   
   /**
    * At most one command is queued or running at a time: the busy check and the send happen under
    * the monitor, which run() also holds while it takes a command and while it clears
    * commandInProgress.
    */
   private synchronized void SendCommand(Object[] codeAndParameters, boolean setCommandIndex, int commandIndex) throws InterfaceBusyException
   {
      // A second SendCommand while one command is queued or running, or while abort() is active,
      // gets InterfaceBusyException instead of waiting.
      if (isBusy() || abortInProgress)
         throw new InterfaceBusyException(Tracker.res.getString("Command_Thread_Busy"));
      // Drops any response the caller never collected, so the next response read belongs to this
      // command.
      response.flush();
      try 
      {
         if (setCommandIndex)
            command.send(codeAndParameters, commandIndex);
         else
            command.send(codeAndParameters);
      }
      catch (IOException x) 
      {
         // A failed send on the queue is reported as a busy condition with the queue-full message,
         // not as an IOException.
         throw new InterfaceBusyException(Tracker.res.getString("Queue_Full"));
      }
   }
   
   /**
    * Sends with the queue's plain send.
    */
   public void SendCommand(Object[] codeAndParameters) throws InterruptedException, InterfaceBusyException
   {
      SendCommand(codeAndParameters, false, 0);
   }
   
   /**
    * Passes commandIndex to the queue's indexed send; the meaning of the index is the queue's
    * concern.
    */
   public void SendCommand(Object[] codeAndParameters, int commandIndex) throws InterruptedException, InterfaceBusyException
   {
      SendCommand(codeAndParameters, true, commandIndex);
   }
   
   /**
    * Blocks on the response queue; the Object[1] holds the command result in element 0, or the
    * TrackerException the command produced.
    */
   public Object[] ReceiveResponse() throws IOException
   {
      return response.receive();
   }
   
   /**
    * Same as ReceiveResponse, with the timeout passed through to the queue.
    */
   public Object[] ReceiveResponse(int timeout) throws IOException
   {
      return response.receive(timeout);
   }
   
   /**
    * Never blocks: returns null unless the thread is idle, the last finished command has exactly
    * expectedCommand as its code and a response is waiting.
    */
   public synchronized Object[] ReceiveSpecificResponse(int expectedCommand) throws IOException, InterfaceBusyException
   {
      // make sure the most recent command is the expected command
      if (isBusy() || abortInProgress)
         throw new InterfaceBusyException(Tracker.res.getString("Receive_Specific_Response"));
      
      Object[] fromThread = null;
      // expectedCommand must include ABORTABLE_FLAG for flagged codes; after an abort turned a
      // MOVE into NULL_COMMAND, lastCommandExecuted is 0, so asking for MOVE returns null while
      // the AbortedException response stays queued.
      if (lastCommandExecuted == expectedCommand && !response.isEmpty())
         fromThread = response.receive();

      return fromThread;
   }

   /**
    * Params layout: [1] Integer measure type, [2] Integer that must be positive, [3] MeasureCfg,
    * [4] DataTag[] used only for general measurements; the device is started before the manager,
    * so a throwing trackerIntf call leaves the manager idle.
    */
   private void startMeasurement(Object[] params, boolean isBkndMeasure, boolean isFactoryBkndMeasure) throws TrackerException
   {
      // A value of 0 or less throws IllegalArgumentException before anything is sent to the
      // device; run() wraps it with the command code.
      if (((Integer)params[2]) <= 0)
      {
         throw new IllegalArgumentException();
      }

      // Throws for any type other than 0 or 1 before the device is touched.
      int measureType = convertToMeasureType((Integer) params[1]);
      
      // The manager receives only the type and the positive value from params[1] and params[2].
      Object[] mgrParams = new Object[2];
      mgrParams[0] = params[1];
      mgrParams[1] = params[2];
      switch (measureType)
      {
         case GENERAL_MEASUREMENT:
            if (isBkndMeasure)
            {
               if (isFactoryBkndMeasure)
                  trackerIntf.startFactoryBkndMeasure((MeasureCfg)params[3], (DataTag[])params[4]);
               else
                  trackerIntf.startBkndMeasure((MeasureCfg)params[3], (DataTag[])params[4]);
            }
            else
               trackerIntf.startMeasure((MeasureCfg)params[3], (DataTag[])params[4]);
            break;

         case POINT_MEASUREMENT:
            if (isBkndMeasure)
            {
               if (isFactoryBkndMeasure)
                  trackerIntf.startFactoryBkndMeasurePoint((MeasureCfg)params[3]);
               else
                  trackerIntf.startBkndMeasurePoint((MeasureCfg)params[3]);
            }
            else
               trackerIntf.startMeasurePoint((MeasureCfg)params[3]);
            break;
      }
      
      // notify the measure thread
      if (isBkndMeasure)
      {
         if (isFactoryBkndMeasure)
            factoryBkndMeasureMgr.startMeasurements(mgrParams);
         else    
            bkndMeasureMgr.startMeasurements(mgrParams);
      }
      else    
         measureMgr.startMeasurements(mgrParams);               
   }
      
   /**
    * Stops the device side first and only then checks that the selected manager is busy with the
    * same type; for example STOP_MEASURE with type 1 while a general (type 0) measurement runs
    * calls trackerIntf.stopMeasurePoint() and then throws MeasureTypeException, leaving measureMgr
    * running.
    */
   private void stopMeasurement(int measureType, boolean isBkndMeasure, boolean isFactoryBkndMeasure) throws TrackerException
   {
      switch (measureType)
      {
         case GENERAL_MEASUREMENT:
            if (isBkndMeasure)
            {
               if (isFactoryBkndMeasure)
                  trackerIntf.stopFactoryBkndMeasure();
               else
                  trackerIntf.stopBkndMeasure();
            }
            else
               trackerIntf.stopMeasure();
            break;

         case POINT_MEASUREMENT:
            if (isBkndMeasure)
            {
               if (isFactoryBkndMeasure)
                  trackerIntf.stopFactoryBkndMeasurePoint();
               else
                  trackerIntf.stopBkndMeasurePoint();
            }
            else
               trackerIntf.stopMeasurePoint();
            break;
      }
      
      // notify the measure thread
      if (isBkndMeasure)
      {
         if (isFactoryBkndMeasure)
         {
            if (!factoryBkndMeasureInProgress() || measureType != factoryBkndMeasureMgr.type())
               throw new MeasureTypeException();               
            factoryBkndMeasureMgr.stopMeasurements();
         }
         else
         {
            if (!bkndMeasureInProgress() || measureType != bkndMeasureMgr.type())
               throw new MeasureTypeException();
            bkndMeasureMgr.stopMeasurements();
         }
      }
      else
      {
         // MeasureTypeException also results when no foreground measurement is running at all,
         // because measureInProgress() returns false.
         if (!measureInProgress() || measureType != measureMgr.type())
            throw new MeasureTypeException();               
         measureMgr.stopMeasurements();
      }        
   }

   /**
    * Unpacks params[1] and validates it; an unknown type throws IllegalArgumentException before
    * any stop call reaches the device.
    */
   private void stopMeasurement(Object[] params, boolean isBkndMeasure, boolean isFactoryBkndMeasure) throws TrackerException
   {
      stopMeasurement(convertToMeasureType((Integer) params[1]), isBkndMeasure, isFactoryBkndMeasure);
   }

   /**
    * A second start while running gives AsyncAlreadyStartedException; the device is told first,
    * then the helper thread.
    */
   private void startAsync() throws TrackerException
   {
      if (asyncRunning())
         throw new AsyncAlreadyStartedException();
      
      // Before any connect asyncMgr is null, so asyncRunning() returns false, this device call is
      // made, and the next line throws NullPointerException, which run() wraps with the command
      // code.
      trackerIntf.startAsync();
      asyncMgr.startAsync();
   }   
   
   /**
    * Stopping when nothing runs is a silent no-op, which lets disconnect() call it
    * unconditionally.
    */
   private void stopAsync() throws TrackerException
   {
      if (!asyncRunning())
         return;
      
      trackerIntf.stopAsync();
      asyncMgr.stopAsync();
   }   

   /**
    * Clearing the field makes asyncRunning() report false until the next connect creates a new
    * AsyncThread.
    */
   private void killAsyncThread()
   {
      if (asyncMgr == null)
         return;
      asyncMgr.shutdown();
      asyncMgr = null; 
   }

   /**
    * Shuts down the given measure manager; a null argument is ignored.
    */
   private void killMeasureThread(MeasureThread mgr)
   {
      if (mgr == null)
         return;
      mgr.shutdown();
      mgr = null; 
   }

   /**
    * Shuts down the async manager and the three measure managers, in that order.
    */
   private void killAllThreads()
   {
      killAsyncThread();     
      killMeasureThread(factoryBkndMeasureMgr);
      killMeasureThread(bkndMeasureMgr);
      killMeasureThread(measureMgr);      
   }
   
   /**
    * Also clears exclusive access, so busy events resume for commands after the next connect.
    */
   private void cleanup() throws TrackerException
   {
      killAllThreads();
      // Without this reset, a reconnect after exclusive access was on would keep suppressing busy
      // events.
      exclusiveAccessState = false;
   }
   
   /**
    * Shuts activity down in order: async reporting, background, factory background and foreground
    * measurements, then the device link, then the helper threads; any throw along the way ends the
    * method before the disconnect event.
    */
   private void disconnect() throws TrackerException
   {
      if (trackerIntf.connected())
      {
         // Any non-null result blocks the disconnect, including an empty array.
         if (null != trackerIntf.startedApplications())
            throw new InterfaceBusyException(Tracker.res.getString("Applications_Still_Running"));

         if (asyncRunning())
            stopAsync();
         if (bkndMeasureInProgress())
            stopMeasurement(bkndMeasureMgr.type(), true, false);
         if (factoryBkndMeasureInProgress())
            stopMeasurement(factoryBkndMeasureMgr.type(), true, true);
         if (measureInProgress())
            stopMeasurement(measureMgr.type(), false, false);

         // Reached only after every running stream was stopped without an exception.
         trackerIntf.disconnect();
         cleanup();
      }
      // Fired even when the tracker was not connected, so listeners always get a disconnected
      // event and the connection monitor is always told to stop.
      fireConnect(false);
   }

   /**
    * Params layout: [1] name, [2] parameter string, [3] Tracker, then either three embedded
    * elements or one standalone flag; seven elements in total select embedding.
    */
   private TrackerApp startApplication(Object[] parameters) throws TrackerException
   {
      // peel apart the parameters
      JFrame frame = null;
      JComponent parent = null;
      int index = 0;
      
      // create parameters for the application
      String appName = (String)parameters[1];
      // This string also decides, inside AddApp, whether insertion runs on the Swing thread or a
      // no-UI worker thread.
      String appParams = (String)parameters[2];
      Tracker tracker = (Tracker)parameters[3];
      
      // control the embedded or stand-alone status of the application
      if(7 == parameters.length) // embedded (bring the UI and pass the location)
      {
         frame = (JFrame)parameters[4];
         if(null != frame)
         {
            frame.toFront();
         }
         // Embedded layout: [4] JFrame (may be null and is then not raised), [5] parent
         // JComponent, [6] Integer index at which AddApp inserts the app.
         parent = (JComponent)parameters[5];
         index = (Integer)parameters[6];
      }
      else // standalone (just bring UI if it's there)
      {
         // Standalone layout: [4] Boolean passed to a new TrackerAppFrame, whose app panel becomes
         // the parent; the insertion index stays 0.
         boolean trackerAlwaysOnTop = (Boolean)parameters[4];
         frame = new TrackerAppFrame(appName, tracker, trackerAlwaysOnTop);
         parent = ((TrackerAppFrame)frame).getAppPanel();
         
         frame.setResizable(true);
         frame.toFront();
      }

      // instruct the interface to start the application
      TrackerApp app = trackerIntf.startApplication(appName, 
                                                    appParams, 
                                                    tracker, 
                                                    frame);

      // initialize the app so it is ready to present to users
      new AddApp(app, parent, index, appName, appParams);

      // Returned before AddApp has inserted the app or seen it stable; callers that need a stable
      // app use waitUntilApplicationStable.
      return app;
   }
   
   /**
    * Blocks the calling thread until the app reports stable.
    */
   void waitUntilApplicationStable(TrackerApp app)
   {
      app.waitUntilStable();
   }
   
   public String[] availableApplications() throws TrackerException
   {
      return trackerIntf.availableApplications();
   }

   public String[] startedApplications() throws TrackerException
   {
      return trackerIntf.startedApplications();
   }

   public void modifyApplication(String appName, String command) throws TrackerException
   {
      trackerIntf.modifyApplication(appName, command);
   }

   /**
    * Lets the application terminate by default by passing true.
    */
   public void stopApplication(String appName) throws TrackerException
   {
      stopApplication(appName, true);
   }

   /**
    * Each loop pass takes one command under the monitor, executes it without the monitor so
    * abort() can enter and call trackerIntf.abort(), then posts the response and fires events
    * under the monitor again.
    */
   @Override
   public void run()
   {
      // current state
      Object[] fromThread = null;
      // Declared outside the loop so the generic catch can put the failing code in its message.
      int code = 0;

      // main command thread loop
      while (!shutdown)
      {
         Object[] params;
         boolean suppressCommandCompleteNotification = false;
         boolean isNotifyOfBusyStateChanges = false;
         boolean isExclusiveAccessEvent = false;
         TrackerException exception = null;

         // wait for a command
         try
         {
            // Runs before the monitor is taken, so callers and abort() are not locked out while
            // the worker is idle.
            command.browse();
            
            // Taking the command, setting the flags and firing busy(true) happen as one step, so
            // abort() and SendCommand never see a half-started command.
            synchronized(this)
            {
               // get the command and parameters (codeAndParameters[0] is the
               // code, codeAndParameters[1]..codeAndParameters[length-1] are the
               // parameters)
                  params = command.receive();
                  // Element 0 is the full code including ABORTABLE_FLAG when set; the remaining
                  // elements are that command's parameters.
                  code = (Integer)params[0];
                  // A fresh array per command, because the previous one was already handed to the
                  // response queue.
                  fromThread = new Object[1];
                  fromThread[0] = null;
                  
                  // Is this command abortable?
                  commandInProgressIsAbortable = (0 != (ABORTABLE_FLAG & code));
                  
                  // set the in progress flag
                  commandInProgress = true;
  
                  // disallow commands if this "ok to abort" command is coming in
                  // while an abort is going on
                  if(abortInProgress && commandInProgressIsAbortable)
                  {
                     // Example: abort() is running and a queued MOVE (0x10000005) is taken; it
                     // becomes NULL_COMMAND, its parameters are ignored, and its response is an
                     // AbortedException.
                     code = NULL_COMMAND;
                  }
                  
                  // fire busy status change to clients only if it truly is a change in status;
                  //  SET_EXCLUSIVE_ACCESS may be sent when we are already busy and should not
                  //  produce a busy change
                  isExclusiveAccessEvent =
                     (code == SET_EXCLUSIVE_ACCESS) || (exclusiveAccessState);
                  // Example: with exclusive access on, CHECK_CONNECTED fires neither busy(true)
                  // here nor busy(false) at the end; with it off, an ordinary command fires both,
                  // since the end-of-command event depends on isNotifyOfBusyStateChanges.
                  if (!isExclusiveAccessEvent)
                  {
                     isNotifyOfBusyStateChanges = true;
                     // Listeners run here on the command thread while the monitor is held.
                     fireBusy(true, measureInProgress(), bkndMeasureInProgress());
                  }
            }
         
            // process the command
            switch (code)
            {
               // The exception variable is typed TrackerException, so AbortedException is one of
               // its subclasses and lands in the TrackerException catch like any device error.
               case NULL_COMMAND:
                  if(abortInProgress)
                  {
                     exception = new AbortedException();
                     throw exception;
                  }
                  // a null command outside of an abort is unexpected
                  exception = new TrackerException(Tracker.res.getString("Thread_Received_Unexpected_Command"));
                  throw exception;
                  
               // Params [1] to [3] are three strings passed straight through to the device
               // connect.
               case CONNECT:
                  trackerIntf.connect((String)params[1], (String)params[2], (String)params[3]);
                  // Reached only when connect returns normally, so a failed connect creates no
                  // helper threads and no connection monitor.
                  fireConnect(true);
                  break;
   
               case DISCONNECT:
                  disconnect();
                  break;
   
               // Unlike CONNECT, no connect event is fired, so no helper threads or connection
               // monitor are created.
               case FACTORY_CONNECT:
                  trackerIntf.factoryConnect((String)params[1], (String)params[2], (String)params[3]);
                  break;
   
               case FACTORY_DISCONNECT:
                  // When a second element is present it is passed on as the factory password.
                  if(params.length > 1)
                  {
                     factoryDisconnect((String)params[1]);
                  }
                  else
                  {
                     factoryDisconnect();
                  }
                  break;
   
               case INITIALIZE:   
                  trackerIntf.initialize((Boolean)params[1]);
                  break;
   
               case INITIALIZE_SMART:
                  trackerIntf.initializeSmart((Boolean)params[1]);
                  break;
   
               case TOGGLE_SIGHT_ORIENTATION:   
                  trackerIntf.toggleSightOrientation();
                  break;
   
               case MOVE:
                  // Six elements select the overload with a second Boolean in [5]; any other
                  // length uses the four-argument form with [1] to [4].
                  if(6 == params.length)
                  {
                     trackerIntf.move((Double)params[1], (Double)params[2], (Double)params[3], 
                        (Boolean)params[4], (Boolean)params[5]);
                  }
                  else
                  {
                     trackerIntf.move((Double)params[1], (Double)params[2], (Double)params[3], 
                        (Boolean)params[4]);
                  }
                  break;
   
               case HOME:
                  trackerIntf.home((Boolean)params[1]);            
                  break;
   
               case HOME_IF_TARGET_PRESENT:
                  // The response carries the device's result for this conditional home.
                  fromThread[0] = trackerIntf.home((Boolean)params[1], (Boolean)params[2]);
                  break;
  
               case WRITE_ONE_TIME_DATA:
                  trackerIntf.writeOneTimeData((DataTag[])params[1], (Object[])params[2]);
                  break;
   
               case READ_ONE_TIME_DATA:
                  fromThread[0] = trackerIntf.readOneTimeData((DataTag[])params[1]);
                  break;
   
               case GENERAL_COMMAND:
                  // [1] is the command text and [2] an Integer passed through as the second
                  // argument, the same form ENABLE_PROBE_BUTTON_EVENTS uses below.
                  trackerIntf.trackerCommand((String)params[1], (Integer)params[2]);
                  break;
   
               case START_MEASURE:
                  startMeasurement(params, false, false);
                  break;
               
               case START_FACTORY_BKND_MEASURE:
                  startMeasurement(params, true, true);
                  break;
               
               case START_BKND_MEASURE:
                  startMeasurement(params, true, false);
                  break;
               
               case STOP_MEASURE:
                  stopMeasurement(params, false, false);
                  break;
               
               case STOP_FACTORY_BKND_MEASURE:
                  stopMeasurement(params, true, true);
                  break;
                  
               case STOP_BKND_MEASURE:
                  stopMeasurement(params, true, false);
                  break;
               
               case START_ASYNC:
                  // Suppressed commands still post their response, exception included; only the
                  // CommandCompleteEvent is skipped, so callers of these codes must read the
                  // response queue.
                  suppressCommandCompleteNotification=true;
                  startAsync();
                  break;
               
               case STOP_ASYNC:
                  suppressCommandCompleteNotification=true;
                  stopAsync();
                  break;
   
               case START_VIDEO:
                  startVideo(params);
                  break;
   
               case STOP_VIDEO:
                  stopVideo();
                  break;
   
               case SEARCH:
                  // Four elements give start position, second Double and Integer in [3]; three
                  // elements are split by the runtime type of [2]; any other length uses [1]
                  // alone.
                  if(4 == params.length) // a request for a combined search, region and target type
                  {
                     trackerIntf.search((Double)params[1], (Double)params[2], (Integer)params[3]);
                  }
                  else if(3 == params.length) // check to see if we're specifying region number only
                                              //    or it's a starting position
                  {
                     // Example: {SEARCH, 0.5, 0.2} with a Double in [2] calls search(Double,
                     // Double), while {SEARCH, 0.5, 2} with an Integer calls search(Double,
                     // Integer); any other type fails the cast and is wrapped with the command
                     // code.
                     if(params[2] instanceof Double)
                     {
                        trackerIntf.search((Double)params[1], (Double)params[2]);
                     }
                     else // we've specified a search region
                     {
                        trackerIntf.search((Double)params[1], (Integer)params[2]);
                     }
                  }
                  else
                  {
                     trackerIntf.search((Double)params[1]);
                  }
                  break;
   
               case COMBO_SEARCH:
                  // Five Doubles in [1] to [5] and a Boolean in [6], all passed through unchanged.
                  trackerIntf.comboSearch((Double)params[1], (Double)params[2], (Double)params[3],
                        (Double)params[4], (Double)params[5], (Boolean)params[6]);                  
                  break;
   
               case COMBO_SEARCH_INTERNAL:
                     trackerIntf.comboSearchInternal((Double)params[1], (Double)params[2], (Double)params[3]);
                  break;
   
               case MEASURE_LEVEL:
                  fromThread[0] = trackerIntf.measureLevel();
                  break;

               case SEARCH_USING_CAMERA:
                  trackerIntf.searchUsingCamera();
                  break;

               case GET_STABILITY_WAIT_STATE:
                  fromThread[0] = trackerIntf.smartWarmupWaitState();
                  break;

               case MEASURE_MATERIAL_TEMPERATURE:
                  fromThread[0] = trackerIntf.measureMaterialTemperature();
                  break;
   
               case CHANGE_AIR_TEMP_HARDWARE:
                  trackerIntf.changeAirTemperatureToHardware();
                  break;
   
               case CHANGE_AIR_PRES_HARDWARE:
                  trackerIntf.changeAirPressureToHardware();
                  break;
   
               case CHANGE_HUMIDITY_HARDWARE:
                  trackerIntf.changeHumidityToHardware();
                  break;
   
               case CHANGE_AIR_TEMP_MANUAL:
                  trackerIntf.changeAirTemperatureToManual((Double)params[1]);
                  break;
   
               case CHANGE_AIR_PRES_MANUAL:
                  trackerIntf.changeAirPressureToManual((Double)params[1]);
                  break;
   
               case CHANGE_HUMIDITY_MANUAL:
                  trackerIntf.changeHumidityToManual((Double)params[1]);
                  break;
   
               case CHANGE_MOTOR_STATE:  
               {
                  // State-change commands like this one skip the complete event but still send
                  // busy events unless exclusive access is on.
                  suppressCommandCompleteNotification=true;
                  trackerIntf.changeMotorState((Boolean)params[1]);
                  break;
               }   
               
               case CHANGE_GESTURE_STATE:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.changeGestureState((Boolean)params[1]);
                  break;
               }
               
               case CHANGE_WIRELESS_STATE:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.changeWirelessState((Boolean)params[1]);
                  break;
               }

               case CHANGE_LASER_STATE:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.changeLaserState((Boolean)params[1]);
                  break;
               }
               
               case RUN_AUTOMATED_COMP:
               {
                  fromThread[0] = trackerIntf.runAutomatedComp();
                  break;
               }
               case HOME_REQUIRED:
               {
                  fromThread[0] = trackerIntf.homeRequired();
                  break;
               }
               
               case AUTOMATED_COMP_REQUIRED:
               {
                  fromThread[0] = trackerIntf.autoCompRequired();
                  break;
               }
               
               case TRK_BATTERY_EVENT_CAPABLE:
                  fromThread[0] = trackerIntf.trackerBatteryEventCapable();
                  break;
               
               case AUTO_COMP_CAPABLE:
                  fromThread[0] = trackerIntf.autoCompCapable();
                  break;
               
               
               case CHANGE_LED_STATE: 
               {
                  // Both values are unboxed from Integer, so a null element throws
                  // NullPointerException, which the generic catch wraps with the command code.
                  int ledType = (Integer)params[1];
                  int ledState = (Integer)params[2];
                  trackerIntf.changeLedState(ledType, ledState);
                  break;
               }
               
               case CHECK_WIRELESS_ON:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.wirelessOn();
                  break;
               }
               
               case CHECK_LASER_ON:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.laserOn();
                  break;
               }
               
               case START_SLEW:
               {
                  // Four elements pass three Doubles; any other length passes only [1] and [2].
                  if(4 == params.length)
                  {
                     trackerIntf.startSlew((Double)params[1], (Double)params[2], (Double)params[3]);
                  }
                  else
                  {
                     trackerIntf.startSlew((Double)params[1], (Double)params[2]);
                  }
                  break;
               }
                  
               case STOP_SLEW:
                  trackerIntf.stopSlew();
                  break;
                  
               case RELEASE_LOCK:
                  trackerIntf.releaseLock();
                  break;
                  
               case CHANGE_TRACKING_STATE:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.changeTrackingState((Boolean)params[1]);
                  break;
               }   
   
               case CHANGE_DISTANCE_MEASURE_MODE:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.changeDistanceMeasureMode((DistanceMode)params[1]);
                  break;
               }   
               
               case CHANGE_TARGET_TYPE:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.changeTargetType((TargetType)params[1]);
                  break;
               }   
   
               case CHECK_CONNECTED:
               {
                  suppressCommandCompleteNotification=true;
                  // Query commands place their answer in fromThread[0], which the caller reads
                  // from the response queue.
                  fromThread[0] = trackerIntf.connected();
                  break;
               }
               
               case CHECK_TARGET_PRESENT:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.targetPresent();
                  break;
               }
               
               case CHECK_TARGET_VALID:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.targetLocationValid();
                  break;
               }
   
               case CHECK_MOTORS_ON:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.motorsOn();
                  break;
               }
   
               case CHECK_TRACKING_ON:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.trackingOn();
                  break;
               }
   
               case CHECK_ADM_CAPABLE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.admCapable();
                  break;
               }
   
               case CHECK_INTERFEROMETER_CAPABLE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.interferometerCapable();
                  break;
               }
               
               case WIRLESS_STATE_CHANGE_SUPPORTED:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.wirelessStateChangeSupported();
                  break;
               }
               
   
               case CHECK_VIDEO_CAPABLE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.videoCapable();
                  break;
               }
   
               case CHECK_GESTURES_CAPABLE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.gesturesCapable();
                  break;
               }
   
               case CHECK_WIRELESS_CAPABLE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.wirelessCapable();
                  break;
               }
               
   
               case CHECK_GESTURE_STATE_ON:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.gestureRecognitionOn();
                  break;
               }
               
               case RESET_CAMERAS:
               {
                  trackerIntf.resetCameras();
                  break;
               }
               
               case GET_SERIAL_NUMBER:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.getSerialNumber();
                  break;
               }
               
               case GET_IP_ADDRESS:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.getIPAddress();
                  break;
               }
               
               case CHECK_LEVEL_CAPABLE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.levelCapable();
                  break;
               }

               case CHECK_BACKSIGHT_ORIENTATION:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.backsightOrientation();
                  break;
               }
   
               case CHECK_INITIALIZED: 
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.initialized((Boolean)params[1]);
                  break;
               }
   
               case CHECK_TEMP_CFG:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.externalTempTypeChangeable();
                  break;
               }
               
               case GET_EXT_TEMP_TYPE:
               {
                  suppressCommandCompleteNotification=true;
                  // The sensor number in [1] selects which external sensor is asked.
                  int sensor = (Integer) params[1];
                  
                  fromThread[0] = trackerIntf.externalTempType(sensor);
                  break;
               }
               
               case SET_EXT_TEMP_TYPE:
               {
                  suppressCommandCompleteNotification=true;
                  int sensor = (Integer) params[1];
                  
                  trackerIntf.changeExternalTempType(sensor, (ExtTempType) params[2]);
                  break;
               }
               
               case SAMPLE_RATE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.sampleRate();
                  break;
               }
               
               case CHECK_STANDARD_PRIVILEGE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.standardPrivilege();
                  break;
               }
               
               case CHECK_ADMIN_PRIVILEGE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.adminPrivilege();
                  break;
               }
               
               case CHECK_FACTORY_PRIVILEGE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.factoryPrivilege();
                  break;
               }
   
               case MEASURE_EXT_TEMPERATURE_SENSOR:
               {
                  // This measurement is not suppressed, so it fires a CommandCompleteEvent in
                  // addition to posting the reading.
                  int sensorNum = (Integer) params[1] ;
                  fromThread[0] = trackerIntf.measureExternalTempSensor(sensorNum);
                  break;
               }
               
               case GET_NUM_EXT_TEMP_SENSORS:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.numExternalTempSensors(); 
                  break;
               }
            
               case SET_ALARM_CFG:
               {
                  suppressCommandCompleteNotification=true;
                  // [1] is the Integer alarm number and [2] the AlarmType for it.
                  trackerIntf.changeAlarmCfg((Integer)params[1],(AlarmType)params[2]);
                  break;
               }
               
               case GET_ALARM_CFG:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.alarmCfg((Integer)params[1]);
                  break;
               }
   
               case DIAGNOSTIC_HISTORY:
               { 
                  fromThread[0] = trackerIntf.diagnosticHistory();
                  break;
               }
               
               case ALARM_HISTORY:
               { 
                  fromThread[0] = trackerIntf.alarmHistory();
                  break;
               }
               
               case STATUS_HISTORY:
               { 
                  fromThread[0] = trackerIntf.statusHistory();
                  break;
               }
               
               case GET_APPLICATION_RESULTS: 
               {
                  suppressCommandCompleteNotification=true;
                  String appName = (String) params[1];
                  fromThread[0] = trackerIntf.applicationResults(appName);
                  break;
               }
   
               case SET_EXCLUSIVE_ACCESS: 
               {
                  suppressCommandCompleteNotification=true;
                  // Busy events are fired only on a real change: setting true while off fires
                  // busy(true), and later commands fire none until a false here fires busy(false);
                  // sending the current value again fires nothing.
                  boolean flag = (Boolean)params[1];
                  // set the exclusive access state and trigger an event if it has changed
                  if(exclusiveAccessState != flag)
                  {
                     exclusiveAccessState = flag;

                     // This is the only busy event for a SET_EXCLUSIVE_ACCESS command, because
                     // isExclusiveAccessEvent kept run() from firing its own pair.
                     fireBusy(flag, measureInProgress(), bkndMeasureInProgress());
                  }
                  break;
               }
   
               case GET_DISTANCE_MODE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.distanceMeasureMode();
                  break;
               }
               
               case GET_TARGET_TYPE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.targetType();
                  break;
               }
               case READY_TO_INITIALIZE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.readyToInitialize((Boolean)params[1]);
                  break;
               }
                  
               case START_APPLICATION:
               {
                  suppressCommandCompleteNotification = true;
                  // The response holds the TrackerApp returned by startApplication, before AddApp
                  // has inserted it.
                  fromThread[0] = startApplication(params);
                  break;
               }
                  
               case GET_AVAILABLE_PROBES:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.availableProbes();
                  break;
               }
               
               case ADD_NEW_PROBE:
               {
                  suppressCommandCompleteNotification = true;
                  trackerIntf.addProbe((Probe)params[1]);
                  break;
               }
                  
               case MODIFY_PROBE:
               {
                  suppressCommandCompleteNotification = true;
                  trackerIntf.modifyProbe((Probe)params[1]);
                  break;
               }
               
               case REMOVE_PROBE:
               {
                  suppressCommandCompleteNotification = true;
                  trackerIntf.removeProbe((Probe)params[1]);
                  break;
               }
               
               case GET_ACTIVE_PROBE:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.probe();
                  break;
               }
               
               case CHANGE_ACTIVE_PROBE:
               {
                  suppressCommandCompleteNotification = true;
                  trackerIntf.changeProbe((Probe)params[1], (Boolean)params[2]);
                  break;
               }
               
               case GET_ACTIVE_PROBE_ADAPTER:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.probeAdapter();
                  break;
               }
               
               case CHECK_PROBE_ADAPTER_CONNECTED:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.probeAdapterConnected();
                  break;
               }
               case CALC_PROBE_CALIBRATION_PARAMS:
               {
                  suppressCommandCompleteNotification = true;
                  // Six double arrays in [1] to [6] are passed in order; the computed result is
                  // returned in the response.
                  fromThread[0] = trackerIntf.calibrateProbeTip((double[]) params[1], (double[]) params[2], (double[]) params[3],
                        (double[]) params[4], (double[]) params[5], (double[]) params[6]);
                  break;
               }
               case CALC_ISO_PROBE_CALIBRATION_PARAMS:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.calibrateISOProbeTip((double[]) params[1], (double[]) params[2], (double[]) params[3]);
                  break;
               }
               
               case UPDATE_PROBE_CALIBRATION:
               {
                  suppressCommandCompleteNotification = true;
                  trackerIntf.updateProbeCompensationParameters((Probe) params[1], (ProbeCompensationData) params[2]);
                  break;
               }
               case CALC_PROBE_COMPENSATION_PARAMS:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.calcProbeCompensationParameters((double[]) params[1], (double[]) params[2],
                        (double[]) params[3], (double[]) params[4], (double[]) params[5], (double[]) params[6]);
                  break;
               }
               
               case UPDATE_PROBE_COMPENSATION:
               {
                  suppressCommandCompleteNotification = true;
                  // Six elements pass four Doubles after the probe; any other length passes three.
                  if (params.length == 6 )
                     trackerIntf.updateProbeCompensationParameters((Probe)params[1], 
                           (Double)params[2], 
                           (Double)params[3], 
                           (Double)params[4], 
                           (Double)params[5]);
                  else
                    trackerIntf.updateProbeCompensationParameters((Probe)params[1], 
                         (Double)params[2], 
                         (Double)params[3], 
                         (Double)params[4]);     
                  break;
               }
               
               
               case CHECK_SIX_DOF_CAPABLE:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.sixDofCapable();
                  break;
               }
               
               case CHECK_FOLLOW_ME_CAPABLE:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.isFollowMeCapable();
                  break;
               }
               
               case GET_FOLLOW_ME_MODE:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.isFollowMeOn();
                  break;
               }
               
               case CHANGE_FOLLOW_ME_MODE:
               {
                  suppressCommandCompleteNotification = true;
                  trackerIntf.changeFollowMeState((Boolean)params[1]);
                  break;
               }
               
               case GET_FOLLOW_ME_SEARCH_RADIUS:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.getFollowMeSearchRadius();
                  break;
               }
               
               case CHANGE_FOLLOW_ME_SEARCH_RADIUS:
               {
                  suppressCommandCompleteNotification = true;
                  trackerIntf.changeFollowMeSearchRadius((Double)params[1]);
                  break;
               }
               
               case CHECK_ANGULAR_ACCURACY_ERROR:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.checkAngularAccuracyError((SimplePointPairData)params[1]);
                  break;
               }
                     
               case CHECK_ADM_AGAINST_IFM:
               {
                  suppressCommandCompleteNotification = true;
                  fromThread[0] = trackerIntf.checkADMAgainstIFM((SimplePointPairData)params[1]);
                  break;
               }
               
               case DID_LAST_AAC_SINCE_INIT_PASS:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.didAACPassSinceInitialization();
                  break;
               }
               
               case WRITE_FILE:
               {
                  trackerIntf.writeFile((String)params[1], (String)params[2]);
                  break;
               }
               case READ_FILE:
               {
                  trackerIntf.readFile((String)params[1], (String)params[2]);
                  break;
               }
                  
               case GET_WEATHER_INFO:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.getWeatherInfo();
                  break;
               }
               
            
               case GET_BATTERY_CHARGE_REMAINING:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.batteryChargeRemaining((Integer)params[1]);
                  break;
               }
               
               case GET_BATTERY_STATE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.batteryState((Integer)params[1]);
                  break;
               }
               
               case CHANGE_POWER_BUTTON_STATE:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.changePowerButtonState((Boolean)params[1]);
                  break;
               }
               
               case GET_POWER_BUTTON_STATE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.powerButtonState();
                  break;
               }
               
               case REBOOT_TRACKER:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.reboot();
                  break;
               }
               
               case CHANGE_SIXDOF_ENABLE_STATE:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.changeSixDofEnableState((Boolean)params[1]);
                  break;
               }
                  
               case CHECK_SIXDOF_ENABLED:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.sixDofEnabled();
                  break;
               }
               
               case PROBE_BATTERY_CHARGE_REMAINING:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.probeBatteryChargeRemaining();
                  break;
               }
               
               case PROBE_BATTERY_STATE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.probeBatteryState();
                  break;
               }
               
               case PROBE_COMP_HISTORY_AVAILABLE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.probeCompHistoryCapable();
                  break;
               }
              case USE_PROBE_COMP:
              {
                 suppressCommandCompleteNotification=true;
                 // The history index arrives as a Double and is truncated by intValue, so 2.9
                 // selects entry 2.
                 trackerIntf.useCompFromProbeCompHistory((Probe)params[1], ((Double)params[2]).intValue());
                 break;
               }
              case REMOVE_PROBE_COMP:
              {
                 suppressCommandCompleteNotification=true;
                 trackerIntf.removeCompFromProbeCompHistory((Probe)params[1], ((Double)params[2]).intValue());
                 break;
               }
               case GET_PROBE_COMP_HISTORY:
              {
                 suppressCommandCompleteNotification=true;
                 fromThread[0] = trackerIntf.probeCompHistory((Probe)params[1]);
                 break;
               }
               
               case PROBE_BATTERY_STATE_CHANGE_EVENT_SUPPORTED:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.probeBatteryStateChangeEventSupported();
                  break;
               }
               case ENABLE_PROBE_BUTTON_EVENTS:
               {
                  suppressCommandCompleteNotification=true;
                  // configure alarms 21..24 to report value changes of the 4 probe adapter buttons
                  for (int i = 21; i <= 24; i++) {
                     // For i = 21 the text reads "configure_alarm 21 enable
                     // sixdof.probe_adapter.user_button.1.value change", and i = 24 addresses
                     // button 4; i - 21 + 1 maps alarms 21..24 to buttons 1..4.
                     String cmd = "configure_alarm " + i + " enable sixdof.probe_adapter.user_button."
                           + (i - 21 + 1) + ".value change";
                     // Sent one at a time; the first one that throws ends the loop, so the
                     // remaining alarms are left unconfigured.
                     trackerIntf.trackerCommand(cmd, 18000);
                  }

                  break;
               }
               
               case REMOVE_ALL_PROBES:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.removeAllProbes();
                  break;
               }
               
               case REMOVE_ALL_FACTORY_PROBES:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.removeAllFactoryProbes();
                  break;
               }
               
               case GET_FOLLOW_ME_PASSIVE_TO_ACTIVE_DELAY:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.getDelayFromPassiveToActiveFollowMe();
                  break;
               }
               
               case SET_FOLLOW_ME_PASSIVE_TO_ACTIVE_DELAY:
               {
                  suppressCommandCompleteNotification=true;
                  trackerIntf.setDelayFromPassiveToActiveFollowMe((Double)params[1]);
                  break;
               }
               case GET_PROBE_MODEL_TYPE:
               {
                  suppressCommandCompleteNotification=true;
                  fromThread[0] = trackerIntf.probeModelType();
                  break;
               }
               // Reached by codes from the 41..49 gap, by codes above the last defined one, and by
               // a flagged value whose base code is defined without ABORTABLE_FLAG.
               default:
               {
                  exception = new TrackerException(Tracker.res.getString("Thread_Received_Unexpected_Command"));
                  throw exception;
               }
            }
         }
         
         // if an exception occurred, save it in fromThread
         catch (TrackerException x)
         {
            // The same exception goes both into the response and into the CommandCompleteEvent.
            fromThread[0] = x;
            exception = x;
         }
         catch (Exception x)
         {
            // Casting, unboxing and argument errors from badly built parameter arrays become a
            // TrackerException whose message ends with the code; a failed MOVE reads "...:
            // 268435461", that is 0x10000005 with the flag included.
            exception = new TrackerException(x.toString() + ": " + code);
            // fromThread is null here only when the failure came before the first command array
            // was created.
            if (fromThread == null)
               fromThread = new Object[1];
            fromThread[0] = exception;
         }
         
         // send the response and notify listeners
         try
         {
            // An IOException from posting the response skips the events that follow it and is
            // ignored, so that command produces no complete or busy(false) event.
            synchronized(this)
            {
               // Recorded under the monitor before the response is posted, so
               // ReceiveSpecificResponse always sees a code that matches the waiting response.
               lastCommandExecuted = code;
               commandInProgress = false;
               
               // This is the abort handshake: clearing the flag and calling notify wakes abort()
               // from its wait(100) early, and abort()'s loop then ends.
               if(abortInProgress)
               {
                  // toggle the state so it can't cause problems in abort
                  abortInProgress = false;
                  
                  // notify the UI thread
                  notify();
               }
               
               // send response
               response.send(fromThread);
               // Listeners are called after the response has been posted, so a listener can
               // already read it with ReceiveResponse.
               if (!suppressCommandCompleteNotification)
                  fireCommandComplete(exception);
               // busy(false) pairs with the busy(true) fired when this command started, so an
               // exclusive-access session never sees an unmatched event.
               if (isNotifyOfBusyStateChanges)
                  fireBusy(false, measureInProgress(), bkndMeasureInProgress());
            }
         }
         catch (IOException x)
         {
         }
      }

      // enough is enough!
      try 
      {
         // After the loop the link is shut down the same way as a DISCONNECT command; any
         // TrackerException from it is dropped.
         disconnect();
      }
      catch(TrackerException e){}  // don't care about this exception because we can't do anything with it
      // Closing the response queue happens last, after any final response was posted.
      response.close();
   }

   /**
    * Called from another thread; it stops the loop after the current command and, when a command
    * is still running, gives it time before interrupting the worker.
    */
   public void shutdown()
   {
      shutdown = true;
      // Closing the command queue also rejects further sends from callers.
      command.close();
      if (commandInProgress)
      {
         try
         {
            Thread.sleep(1000); // wait for up to 1 second for the thread to come back on its own
         }
         catch (InterruptedException x)
         {
         }
      }
      // Interrupting only when still busy leaves an idle worker to leave its loop on its own.
      if (commandInProgress)
         thread.interrupt(); //if the thread is still not back, interrupt it
   }
   
   /**
    * Returns at once if idle or already aborting; otherwise it holds abortInProgress and polls
    * until run() clears it or 50 cycles pass, about 5 seconds of waits plus the time of the abort
    * calls.
    */
   public void abort()
   {
      int cycleCount = 0; // limit the number of cycles to 50
      
      synchronized(this)
      {
         // if we're not busy or if an abort is in progress, leave
         if(abortInProgress || !isBusy())
            return;

         // While set, SendCommand refuses, and a queued abortable command is answered with
         // AbortedException instead of being run; a queued command without the flag still runs
         // normally.
         abortInProgress = true;
         do
         {
            // Each cycle waits up to 100 ms; wait releases the monitor, which run() needs for its
            // final block where it clears the flag and calls notify.
            cycleCount++;
            try
            {
               // if we're busy AND it's abortable, then we may issue an abort
               if(commandInProgress && commandInProgressIsAbortable)
               {
                  // send the abort to the interface
                  trackerIntf.abort();         

                  // wait until notified by the thread
                  this.wait(100);
               }
               else // the command is busy but not abortable, wait for it to finish
               {
                  // wait a 100ms so as to give the thread some time
                  this.wait(100);
               }
            }
            catch(InterruptedException e){}
         }while(abortInProgress && (cycleCount < 50));
         
         // When the cycle limit is reached, the flag is forced off so new commands are accepted
         // even though the running command has not finished.
         if(abortInProgress)
            abortInProgress = false;
      }
   }
   /**
    * Goes straight to the interface, not through the queue, so it can be called while a READ_FILE
    * command is still running on the worker.
    */
   public void readFileAbort()
   {
      trackerIntf.readFileAbort();
   }
   
   public void writeFileAbort()
   {
      trackerIntf.writeFileAbort();
   }

   private void factoryDisconnect() throws TrackerException
   {
      trackerIntf.factoryDisconnect();
   }

   /**
    * Runs on the caller's thread, not the command queue; when the interface returns an app, its
    * removal is scheduled on the Swing thread and the stopped event is fired right away.
    */
   public void stopApplication(String appName, boolean allowApplicationToTerminate) throws TrackerException
   {
      TrackerApp app = trackerIntf.stopApplication(appName, allowApplicationToTerminate);
      if(null != app)
      {
         // The constructor schedules the removal itself; the next line can fire before the
         // component is actually removed.
         new RemoveApp(app);
         
         fireApplication(appName, false);
      }
   }

   /**
    * [1] is the VideoCfg for the device and [2] an Object[] passed on to the video manager; the
    * device is started first.
    */
   private void startVideo(Object[] params) throws TrackerException
   {
      trackerIntf.startVideo((VideoCfg) params[1]);
      Object[] mgrParams = (Object[])params[2];
      videoMgr.startVideo(mgrParams);
   }

   /**
    * Stops the video manager before the device, the reverse of startVideo.
    */
   private void stopVideo() throws TrackerException
   {
      videoMgr.stopVideo();
      trackerIntf.stopVideo();
   }

   public synchronized void addVideoDataListener(VideoDataListener x)
   {
      if(null != videoMgr)
         videoMgr.freezeEvents();
      dataListenerList.add(VideoDataListener.class, x);
      if(null != videoMgr)
      {
         videoMgr.updateListeners(dataListenerList);
         videoMgr.unfreezeEvents();
      }
   }

   public synchronized void removeVideoDataListener(VideoDataListener x)
   {
      if(null != videoMgr)
         videoMgr.freezeEvents();
      dataListenerList.remove(VideoDataListener.class, x);
      if(null != videoMgr)
      {
         videoMgr.updateListeners(dataListenerList);
         videoMgr.unfreezeEvents();
      }
   }

   /**
    * Returns false before the first connect, when no video manager exists.
    */
   public boolean videoInProgress()
   {
      if (videoMgr == null)
         return false;
      return videoMgr.isBusy();
   }
  
   private void factoryDisconnect(String factoryPassword) throws TrackerException
   {
      trackerIntf.factoryDisconnect(factoryPassword);
   }

   /**
    * Uses the same freeze and update sequence with asyncMgr, which dispatches probe button events
    * from listenerList.
    */
   public synchronized void addProbeButtonListener(ProbeButtonListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      listenerList.add(ProbeButtonListener.class, x);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }
   public synchronized void removeProbeButtonListener(ProbeButtonListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      listenerList.remove(ProbeButtonListener.class, x);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }

   /**
    * Makes x the only probe button listener: all current ones are saved in probeButtonListeners
    * and removed, then x is added; removeFactoryProbeButtonListener puts the saved ones back.
    */
   public synchronized void addFactoryProbeButtonListener(ProbeButtonListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      // Each call overwrites the snapshot, so a second call before the matching remove saves only
      // the first factory listener, and the remove later restores just that one.
      probeButtonListeners = listenerList.getListeners(ProbeButtonListener.class);
      for (int i = 0; i < probeButtonListeners.length; i++)
         listenerList.remove(ProbeButtonListener.class, (ProbeButtonListener)probeButtonListeners[i]);
      listenerList.add(ProbeButtonListener.class, x);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }
   /**
    * Requires an earlier addFactoryProbeButtonListener: with none, probeButtonListeners is null
    * and the loop throws NullPointerException.
    */
   public synchronized void removeFactoryProbeButtonListener(ProbeButtonListener x)
   {
      if(null != asyncMgr)
         asyncMgr.freezeEvents();
      listenerList.remove(ProbeButtonListener.class, x);
      // The saved listeners are appended after any listeners added in the meantime, so their order
      // relative to those can differ from before.
      for (int i = 0; i < probeButtonListeners.length; i++)
         listenerList.add(ProbeButtonListener.class, (ProbeButtonListener)probeButtonListeners[i]);
      if(null != asyncMgr)
      {
         asyncMgr.updateListeners(listenerList);
         asyncMgr.unfreezeEvents();
      }
   }
   /**
    * Polls the tracker's address about every 200 ms plus ping time, fires AvailableEvent to
    * AvailableListeners on each reachable/unreachable change, and records outages as
    * "drop,recovery" millisecond pairs in availableList.
    */
   private class ConnectionMonitorThread implements Runnable
   {
      /**
       * Address pinged on each pass; set once by the constructor.
       */
      String ipAddr = "";
      /**
       * Starts false, so if the first ping succeeds that counts as a change and listeners receive
       * an available=true event; if it fails, nothing fires.
       */
      boolean lastState = false;
      /**
       * The log entry being built: the drop time after a negative transition, then "drop,recovery"
       * once the link returns.
       */
      String timestamps = "";
      /**
       * Set at the first drop and never cleared by this thread, so recording continues for this
       * monitor's life once an outage has been seen.
       */
      boolean startStore = false;
      
      public ConnectionMonitorThread(String ipAddr)
      {
         this.ipAddr = ipAddr;
         // The log is shared by the outer class, so each new monitor, one per connect with an
         // address, starts with an empty log.
         availableList.clear(); // purge the old log and start a new one
         Thread t = new Thread(this, "Monitor Thread");
         t.setDaemon(true);    // Don't keep the JVM from terminating
         t.start();
      }
      
      @Override
      public void run()
      {
         // Set by disconnect() through fireConnect(false), and reset before each new monitor is
         // created.
         while( ! stopMonitorThread)
         {
            // Blocks up to the 200 ms ping timeout, so one pass lasts up to about 400 ms.
            boolean currentState = sendPingRequest(this.ipAddr);
            
            // Only transitions are reported; repeated identical ping results produce no event and
            // no log change.
            if(lastState != currentState)
            {
               // fire the event
               AvailableEvent a = new AvailableEvent(this, currentState);     
               
               // make the log
               //  logging starts at the first negative transition, so each entry
               //  pairs a drop with the following recovery
               if((timestamps.equals("")) && (currentState == false))
               {
                  // Recording starts at the first reachable-to-unreachable change while no entry
                  // exists yet, so the first stored entry always begins with a drop.
                  startStore = true;
               }
               if(startStore)
               {
                  // The trim happens before a possible add, so the list peaks at 51 entries: at
                  // 51, the next transition removes the oldest (50) and a recovery then adds one
                  // (51).
                  if(availableList.size() > AVAILABLE_LIMIT)
                        availableList.remove(0);
   
                  if(currentState == false) // negative transition
                  {
                     // A new drop replaces the pending text; it is stored only when the matching
                     // recovery arrives, so an outage still in progress is not in the log.
                     timestamps = String.valueOf(System.currentTimeMillis());
                  }
                  else // positive transition
                  {
                     // Example: a drop at 1000 ms and recovery at 1600 ms give the entry
                     // "1000,1600".
                     timestamps = timestamps + "," + String.valueOf(System.currentTimeMillis());
                     availableList.add(timestamps);  // put the entry in the vector
                  }
               }
               // Listeners are called on the monitor thread without the outer monitor, and the
               // event source is this runnable, not the CommandThread.
               Object[] listeners = listenerList.getListenerList();
               for (int i = 0, n = listeners.length; i < n; i+=2)
               {
                  if (listeners[i] == AvailableListener.class)
                  {
                     ((AvailableListener)listeners[i+1]).availabilityChanged(a);
                  }
               }
               // Updated only after listeners are called, so the next pass compares against the
               // state just reported.
               lastState = currentState;             
            }
            try
            {
               // An interrupt only shortens this sleep; the loop ends only when stopMonitorThread
               // is set.
               Thread.sleep(200);
            }
            catch(InterruptedException e){}
         }
      }      
   }
   
   /**
    * Returns false for a null address, a name that cannot be resolved or any I/O failure, so
    * unreachable and unknown look the same to the monitor.
    */
   private boolean sendPingRequest(String ipAddr) 
   {
      if(null == ipAddr) return false;
      
      try
      {
         // May need a name lookup when the string is a host name, which adds time to the pass.
         InetAddress inet = InetAddress.getByName(ipAddr);
         
         // best-effort reachability check; the result is indicative, not conclusive
         return inet.isReachable(200);
      }
      catch(IOException e)
      {
         // UnknownHostException is an IOException, so a failed lookup also ends here.
         return false;
      }
   }
   
   /**
    * Added without the monitor or an async freeze; the connection monitor reads listenerList on
    * its next transition.
    */
   public void addAvailableListener(AvailableListener x)
   {
      listenerList.add(AvailableListener.class, x);
   }

   public void removeAvailableListener(AvailableListener x)
   {
      listenerList.remove(AvailableListener.class, x);
   }
   
   /**
    * Returns the stored entries oldest first, each "drop,recovery" in milliseconds since the
    * epoch; an outage still in progress is not included.
    */
   public String[] getAvailableLog()
   {
      return availableList.toArray(new String[availableList.size()]);
   }
   
   /**
    * Reference to the latest monitor; each connect with an address replaces it.
    */
   ConnectionMonitorThread monitorThread = null;
   /**
    * Written by fireConnect and read by the monitor loop on every pass.
    */
   boolean stopMonitorThread = false;
   /**
    * The list is trimmed only when its size exceeds this value, which lets it hold one entry more.
    */
   int AVAILABLE_LIMIT = 50;
   /**
    * Vector synchronizes each call, since the monitor thread adds entries while callers may read
    * them through getAvailableLog.
    */
   Vector<String> availableList = new Vector<String>(); 
}
