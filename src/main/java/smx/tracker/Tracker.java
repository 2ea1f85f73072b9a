/*
 * Drives a measuring tracker for client code. Each public operation packs a command code and its
 * parameters into an Object array and passes it to a CommandThread, which works through the
 * TrackerInterface chosen at construction. Most commands go through doThreadTransaction, which
 * refuses a second concurrent transaction and any caller other than the thread holding exclusive
 * access. It then either waits for the reply or returns null, so the reply can be collected later
 * with a readBuffered method. Construction either loads a TrackerInterface class named directly,
 * or finds the tracker on the network by serial number, hostname or IP address and identifies its
 * type over one FTP or sFTP session. Static state is shared by every instance: the port settings,
 * the message formatter, the connection type and the debug writer.
 */
package smx.tracker;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JComponent;
import javax.swing.JFrame;

import smx.ftp.Ftp;
import smx.ftp.FtpConnectException;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpOutOfPortsException;
import smx.ftp.Sftp;
import smx.tracker.event.AlarmListener;
import smx.tracker.event.ApplicationListener;
import smx.tracker.event.AvailableListener;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.BusyListener;
import smx.tracker.event.ChangeListener;
import smx.tracker.event.CommandCompleteListener;
import smx.tracker.event.ConnectListener;
import smx.tracker.event.DiagnosticListener;
import smx.tracker.event.EventListenerList;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataListener;
import smx.tracker.event.ProbeButtonListener;
import smx.tracker.event.StatusListener;
import smx.tracker.event.VideoDataListener;
import smx.utility.PortUtility;

/**
 * Holds one CommandThread and its TrackerInterface for the life of the object. The instance flags
 * for blocking, event rates and exclusive access are read by the command methods below. The
 * discovery and identification helpers are static and use only static state.
 */
public class Tracker {
    
    /**
     * Created once in init and never replaced here. Every queued command, listener registration
     * and buffered-record query goes through it, and finalize shuts it down.
     */
    private CommandThread trackerMgr;
    /**
     * The same interface object the command thread was built with. Capability queries such as
     * admOnlyCapable call it directly, without the busy and exclusive-access checks that
     * doThreadTransaction applies.
     */
    private TrackerInterface trackerIntf;
    private EventListenerList exclusiveListenerList = new EventListenerList();
    
    /**
     * Set by startApplicationFrame only after a blocking start of one of the no-UI compensation
     * parameter strings, and reset to null after any other blocking start. abortNoUIComp and
     * waitForNoUIAppToClose read it, so both depend on the last blocking start having been a
     * compensation run.
     */
    private TrackerApp trackerApp;
    /**
     * Self-compensation is recognised by exact, case-insensitive equality with this string. The
     * quick and AAC strings are matched by prefix instead, because runNoUICompCal appends the user
     * points to the AAC string.
     */
    private final String NO_UI_SELF_COMP_COMPIT_PARAMS = "-a SELF_COMP_NO_UI -fselfcomp= , continue_on";
    /**
     * Whole seconds since the epoch at the last blocking no-UI start. abortNoUIComp subtracts it
     * from the current time to enforce a ten-second minimum run before aborting.
     */
    private long startingTimeForNoUIComp = 0;
    private final String NO_UI_QUICK_COMP_COMPIT_PARAMS = "-a QUICK_COMP_NO_UI -fquickcomp= , continue_on";
    private final String NO_UI_AAC_COMPIT_PARAMS = "-a AAC_NO_UI -faac= , continue_on";
    /**
     * Default for column 5 of each user point row in runNoUICompCal. It is used when the caller's
     * row has fewer than six comma-separated fields.
     */
    private final int MAX_NUMBER_OF_REPEATABILITY_CHECKS_FOR_AAC = 10;
    /**
     * Default for column 6 of each user point row, used when the caller's row has fewer than seven
     * fields.
     */
    private final double MAX_REPEATABILITY_TOLERANCE_FOR_AAC = 0.000005;
    /**
     * Parameter string of the most recent no-UI run started through this object. The three abort
     * methods test its prefix to decide which kind of run they may abort.
     */
    private String noUIAppParams = null;
    
    /**
     * Prefix of the older discovery reply format. That format is laid out in 16-character fields
     * after the first 16 characters.
     */
    private static final String OLD_RESP = "Tracker IP Resp";
    /**
     * Prefix of the newer discovery reply format. That format carries space-separated fields after
     * the prefix and one space.
     */
    private static final String NEW_RESP = "TrackerV2 network response";
    /**
     * Receive timeouts in milliseconds. The serial-number lookup first listens 300 ms per
     * interface, and repeats the whole probe sequence with 3000 ms only if nothing matched.
     */
    private static final int SHORT_TIME_OUT = 300;
    private static final int LONG_TIME_OUT = 3000;
    
    /**
     * True from the start to the end of each doThreadTransaction call. It is read and written
     * under this object's monitor, and setExclusiveAccess waits for it to return to false.
     */
    private boolean threadTransactionInProgress = false;
    /**
     * Owner of exclusive access, or null. While it is set, doThreadTransaction rejects every other
     * thread, and busy() reports true even to the owner.
     */
    private Thread exclusiveThread = null;
    
    /**
     * Minimum width of a user-supplied port range. Together with the two limits below, it bounds
     * the pair checked by the private constructor.
     */
    private static final int MIN_PORTS = 10;
    private static final int MIN_ALLOWED_PORT_NUM = 1024;
    private static final int MAX_ALLOWED_PORT_NUM = 65535;
    
    /**
     * Input kinds recognised by getTrackerIPAndType_New. A dotted four-part number is an IP
     * address, text containing a hyphen is a hostname, and anything else is treated as a serial
     * number.
     */
    private static int CONNECT_IPADDRESS = 0;
    private static int CONNECT_HOSTNAME = 1;
    private static int CONNECT_SERIAL_NUMBER = 2;
    
    /**
     * Both kinds of constructor end by calling this, so each instance gets exactly one
     * CommandThread. That thread is bound to the given interface for the object's lifetime.
     */
    private void init(TrackerInterface trIntf) {
        // Create a Tracker Manager using the specified Tracker Interface.
        // trackerMgr will use this interface to interact with the tracker
        // driver.
        trackerIntf = trIntf;
        trackerMgr = new CommandThread(trackerIntf);
    }
    
    /**
     * Creates a <code>Tracker</code> with a preconfigured 
     * <code>TrackerInterface</code> instance.
     *
     * @param trIntf The <code>TrackerInterface</code> implementation to use to communicate with the tracker hardware.
     * @exception TrackerException If an error occurs while creating the
     * tracker controller object.
     */
    public Tracker(TrackerInterface trIntf) throws TrackerException {
        // The caller's interface is used as given. No port range is applied, discovery is skipped,
        // and ipAddressToUse stays null, so the no-argument connect() throws for objects built
        // this way.
        init(trIntf);
    }
    
    /**
     * Creates a <code>Tracker</code> object that will communicate with
     * the specified tracker.
     *
     * @param name A tracker class name, hostname, IP address, or serial number.
     * @exception TrackerException If an error occurs while creating the
     * tracker controller object.
     */
    public Tracker(String name) throws TrackerException {
        // Passes 0 for both ports with useUserPorts false, so the port range checks are skipped.
        // FTP is the protocol, and the name may be a class name, serial number, hostname or IP
        // address.
        this(name,0,0,false,ProtocolType.PROTOCOL_FTP);
    }
    
    /**
     * Same as the single-name constructor, but with the caller's protocol type. That value is
     * validated first in the private constructor.
     */
    public Tracker(String name, int protocolType) throws TrackerException {
        this(name,0,0,false,protocolType);
    }
    
    /**
     * A single MessageFormat shared by all instances and all static helpers. Each use calls
     * applyPattern immediately before format, so a pattern never carries over from one message to
     * the next.
     */
    static MessageFormat formmater = new MessageFormat("");
    /**
     * Static, so each new Tracker replaces the value that every existing instance returns from
     * getPortUtility. The static discovery and connect helpers also read this value.
     */
    static PortUtility portUtility;
    /**
     * Serial number or name together with a user port range. useUserPorts is true, so the pair is
     * checked against 1024 to 65535 and the minimum width before any network work.
     */
    public Tracker(String serialNum, int port1, int port2) throws TrackerException {
        this(serialNum, port1, port2, true,ProtocolType.PROTOCOL_FTP);
    }
    
    public Tracker(String serialNum, int port1, int port2, int protocolType) throws TrackerException {
        this(serialNum, port1, port2, true,protocolType);
    }
    
    /**
     * All public constructors end up here. protocolType 0 (ProtocolType.PROTOCOL_FTP) selects FTP
     * and 1 (ProtocolType.PROTOCOL_SFTP) selects sFTP; any other value is rejected before any port
     * or network work. With user ports, the pair may be given in either order. Ports 5000 and 5005 span only 5, fewer than MIN_PORTS,
     * and are rejected; 5000 and 5010 pass.
     */
    private Tracker(String serialNum, int port1, int port2, boolean useUserPorts, int protocolType) throws TrackerException {
        // A timestamp goes to the debug log first. logLine does nothing while the static
        // debugWriter is null.
        logLine(new Date().toString());
        if((protocolType != ProtocolType.PROTOCOL_FTP) && (protocolType != ProtocolType.PROTOCOL_SFTP)){
            throw new TrackerException(res.getString("Invalid_Protocol_Type"));
        }
        if(useUserPorts){            
            // Taking max and min lets the range checks treat the two ports in either order. For
            // example, 6000 and 5000 are checked as the range 5000 to 6000.
            int max = Math.max(port2, port1);
            int min = Math.min(port2, port1);
            if(min < MIN_ALLOWED_PORT_NUM || max > MAX_ALLOWED_PORT_NUM){
                formmater.applyPattern(res.getString("Invalid_Port_Range"));
                throw new TrackerException(formmater.format(new Object[] {String.valueOf(MIN_ALLOWED_PORT_NUM), String.valueOf(MAX_ALLOWED_PORT_NUM)}));
            }
            if((max - min) < MIN_PORTS){
                formmater.applyPattern(res.getString("Insufficient_Port_Range_Specified"));
                throw new TrackerException(formmater.format(new Object[] {String.valueOf(MIN_PORTS)}));
            }
        }
        // Built even when useUserPorts is false. The static discovery helpers and the interface
        // created below both read the static portUtility, and the helpers run before the interface
        // exists.
        portUtility = new PortUtility(port1, port2, useUserPorts, debugWriter);
        TrackerInterface trIntf = null;
        if(null != serialNum)
        {
            serialNum = serialNum.trim();
            // The trimmed name becomes trackerType, so getTrackerType returns the caller's text
            // when it names a class directly. The discovery branch overwrites it with the
            // identified class name.
            trackerType = serialNum;
        }
        Class trackerClass = null;
        
        try {
            // If serialNum is the name of one of the
            // TrackerInterface implementations.
            trackerClass = Class.forName("smx.tracker." + serialNum);
        } catch (ClassNotFoundException cnfe) {
            // Otherwise, we need to figure out which tracker this is.
            String[] trackerInfo = getTrackerIPAndType_New(serialNum, true, protocolType);
            
            // trackerInfo is expected to hold the class simple name in slot 0 and the address that
            // answered in slot 1. A null result is reported with the original name in the message.
            if(null == trackerInfo){
                formmater.applyPattern(res.getString("Failed_To_Identify_Tracker_Type"));
              
                throw new TrackerException(formmater.format(new Object[] {serialNum}));
            }
            
            String trackerTypeString = trackerInfo[0];
            trackerType = trackerInfo[0].trim();
            // Kept so that the no-argument connect() can reach the same address later with the
            // default login.
            ipAddressToUse = trackerInfo[1];
            try {
                // The identified name is loaded from the same package. A name with no matching
                // class becomes ClassLoadException.
                trackerClass = Class.forName("smx.tracker." + trackerTypeString);
            } catch (ClassNotFoundException cnfe2) {
                throw new ClassLoadException();
            }
        }    
        
        // Now that the class has been found, create the interface object.        
        try {
            try {
                // The int constructor receives the protocol type. If the class lacks that
                // constructor, or it throws, the swallowed exceptions leave trIntf null and the
                // no-argument constructor below is used instead.
                trIntf = (TrackerInterface)trackerClass.getDeclaredConstructor(int.class).newInstance(protocolType);
            } catch (NoSuchMethodException nme) {
                // fall back to the no-argument constructor below
            } catch (SecurityException se) {

            } catch (IllegalArgumentException ie) {

            } catch (InvocationTargetException ex) {
            }            
            if(trIntf == null){
                trIntf = (TrackerInterface)trackerClass.newInstance();
            }
            // The interface gets the same PortUtility that was stored statically above, so it
            // works within the range validated at the top of the constructor.
            trIntf.setPort(portUtility);
            // Call the helper method, save the interface, and initialize the
            // CommandThread objects.
            this.init(trIntf);
        } catch (IllegalAccessException it) {
            // Reflection access and instantiation failures both surface as ClassLoadException,
            // without the underlying exception.
            throw new ClassLoadException();
        } catch (InstantiationException ie) {
            throw new ClassLoadException();
        }
    }
    
    /**
     * Cleans up this tracker driver
     * in the event that is is not explicitly disconnected.
     */
    @Override
    protected void finalize() {
        // Runs on the collector's finalizer thread, so shutdown can happen long after the last
        // use. Any command thread still running at that point is stopped here.
        trackerMgr.shutdown();
    }
    
    /**
     * Indicates if this tracker is busy for the
     * specified thread.
     *
     * @param thread The thread used to check if the tracker is busy or not. 
     */
    private boolean localBusy(Thread thread) {
        // Busy means a transaction in flight, a busy command thread, or exclusive access held by a
        // thread other than the one passed in. Passing null, as busy() does, makes any holder
        // count as busy, including the caller itself.
        return threadTransactionInProgress || trackerMgr.isBusy()
        || (null != exclusiveThread && thread != exclusiveThread);
    }
    
    /**
     * Only affects calls that pass blockingFlag to doThreadTransaction. Queries and state changes
     * that pass true always wait for their reply.
     */
    private boolean blockingFlag = false;
    /**
     * Read by the background read methods. When it is false, a read must not ask for more records
     * than are buffered.
     */
    private boolean bkndMeasureBlockingFlag = false;
    private boolean factoryBkndMeasureBlockingFlag = false;
    /**
     * Sets the blocking flag for the tracker. When the blocking is set
     * to <code>true</code> then synchronous commands wait for the response
     * from the tracker before returning.
     * Default value is <code>false</code>.
     *
     * @param blockFlag if <code>true</code> then synchronous commands will return only after receiving a response from tracker else will return after just sending the command over communication interface.
     */
    public synchronized void setBlocking(boolean blockFlag)
    throws TrackerException {
        // Refused while a transaction is pending, while another thread holds exclusive access, or
        // while a foreground measurement runs. The foreground read methods consult this flag on
        // every call, so it cannot change under a running measurement.
        if (!localBusy(Thread.currentThread())
        && !trackerMgr.measureInProgress()) {
            blockingFlag = blockFlag;
        } else {
            throw new InterfaceBusyException(res.getString("Transaction_Or_Measurement_In_Progress"));
            
        }
    }
    
    /**
     * Returns the status of the blocking flag.
     */
    public boolean getBlocking() {
        return blockingFlag;
    }
    
    public void setBkndMeasureBlocking(boolean bkndBlocking)
    throws TrackerException {
        // Only the busy check is synchronized. It looks at background measurement state, not at
        // the foreground measurement that setBlocking checks.
        synchronized(this) {
            if (localBusy(Thread.currentThread())
            || trackerMgr.bkndMeasureInProgress()) {
                throw new InterfaceBusyException(res.getString("Bkgnd_Measurements_In_Progress"));
            }
        }
        // Decides whether readBkndMeasurePointData and readBkndMeasureData require enough buffered
        // records before reading.
        bkndMeasureBlockingFlag = bkndBlocking;
    }
    
    public boolean getBkndMeasureBlocking() {
        return bkndMeasureBlockingFlag;
    }
    
    
    public void setFactoryBkndMeasureBlocking(boolean factoryBkndBlocking)
    throws TrackerException {
        synchronized(this) {
            // Same check as the background setter, but against the factory background measurement.
            if (localBusy(Thread.currentThread())
            || trackerMgr.factoryBkndMeasureInProgress()) {
                throw new InterfaceBusyException(res.getString("Factory_Bkgnd_Measurement_In_Progress"));
            }
        }
        // Decides whether the factory background read methods require enough buffered records
        // before reading.
        factoryBkndMeasureBlockingFlag = factoryBkndBlocking;
    }
    
    public boolean getFactoryBkndMeasureBlocking() {
        return factoryBkndMeasureBlockingFlag;
    }
    
    /**
     * Records per event for foreground measurements. Each rate starts at 1 and goes out as args[2]
     * of its start command.
     */
    private int measureEventRate = 1;
    private int bkndMeasureEventRate = 1;
    private int factoryBkndMeasureEventRate = 1;
    public void setMeasureEventRate(int eventRate)
    throws TrackerException {
        // Zero or a negative rate throws before any state changes. The stored rate is sent with
        // the next startMeasurePoint or startMeasure, so a change affects only measurements
        // started afterwards.
        if (eventRate <= 0) {
            throw new IllegalArgumentException();
        }
        synchronized(this) {
            if (localBusy(Thread.currentThread())
            || trackerMgr.measureInProgress()) {
                throw new InterfaceBusyException(res.getString("Measurements_In_Progress"));
            }
        }
        measureEventRate = eventRate;
    }
    
    public int getMeasureEventRate() {
        return measureEventRate;
    }
    
    public void setBkndMeasureEventRate(int eventRate)
    throws TrackerException {
        // Same rule as the foreground rate. A value of 0 throws IllegalArgumentException, and the
        // value is sent with the next background start.
        if (eventRate <= 0) {
            throw new IllegalArgumentException();
        }
        synchronized(this) {
            if (localBusy(Thread.currentThread())
            || trackerMgr.bkndMeasureInProgress()) {
                throw new InterfaceBusyException(res.getString("Bkgnd_Measurements_In_Progress"));
            }
        }
        bkndMeasureEventRate = eventRate;
    }
    
    public int getBkndMeasureEventRate() {
        return bkndMeasureEventRate;
    }
    
    public void setFactoryBkndMeasureEventRate(int eventRate)
    throws TrackerException {
        // Same rule again for the factory background start commands.
        if (eventRate <= 0) {
            throw new IllegalArgumentException();
        }
        synchronized(this) {
            if (localBusy(Thread.currentThread())
            || trackerMgr.factoryBkndMeasureInProgress()) {
                throw new InterfaceBusyException(res.getString("Factory_Bkgnd_Measurement_In_Progress"));
            }
        }
        factoryBkndMeasureEventRate = eventRate;
    }
    
    public int getFactoryBkndMeasureEventRate() {
        return factoryBkndMeasureEventRate;
    }
    
    /**
     * Returns the version of the Tracker Driver currently being used.
     */
    public VersionInfo version() {
        // createVersionInformation turns this tag into Beta 6.1.0.1.
        String versionTag = "Driver_b6.1.0.1";
        return createVersionInformation(versionTag);
    }
    
    private VersionInfo createVersionInformation(String versionTag) {
        int major = 0, minor = 0, revision = 0, build = 0;
        String tagName = "";
        try {
            // Keep only the text after the last underscore.
            if(versionTag.indexOf('_') != -1){
                // Only the text after the last underscore is kept. A tag without an underscore is
                // used whole.
                versionTag = versionTag.substring(versionTag.lastIndexOf('_') + 1);
            }
            // Lower-casing lets an upper-case letter select the same name. Any first character
            // other than a, b or x, digits included, gives vRelease.
            versionTag = versionTag.toLowerCase(Locale.ENGLISH);
            
            // The first character selects the release tag.
            switch (versionTag.charAt(0)) {
                case 'b':
                    tagName = "Beta";
                    break;
                case 'a':
                    tagName = "Alpha";
                    break;
                case 'x':
                    tagName = "xDevelopment";
                    break;
                default:
                    tagName = "vRelease";
                    break;
            }
            
            try {
                Integer.parseInt(versionTag.substring(0, 1));
            } catch (NumberFormatException n) { // remove ignorable 1st char
                versionTag = versionTag.substring(1);
            }
            // Dot-separated parts fill major, minor and revision in order, and missing parts stay
            // 0. For example, 6.1 gives 6.1.0.0.
            StringTokenizer st = new StringTokenizer(versionTag, ".");
            if (st.hasMoreTokens()) {
                major = Integer.parseInt(st.nextToken());
            }
            if (st.hasMoreTokens()) {
                minor = Integer.parseInt(st.nextToken());
            }
            if (st.hasMoreTokens()) {
                revision = Integer.parseInt(st.nextToken());
            }
            
            if (st.hasMoreTokens()) {
                // A non-numeric fourth part becomes build 9999 instead of failing. A non-numeric
                // earlier part jumps to the outer catch, leaving that field and all later ones at
                // 0 but keeping the name already chosen. An empty tag fails at charAt and yields
                // all zeros with an empty name.
                try {
                    build = Integer.parseInt(st.nextToken());
                } catch (Exception e) {
                    build = 9999;
                }
            }
        } catch (Exception e) {
            // Do nothing.
        }
        
        return new VersionInfo(major, minor, revision, build, tagName);
    }
    
    /**
     * Sends a command to the command thread. args[0] holds the command code,
     * the remaining entries its parameters.
     *
     * @param waitForResponse If true wait for and return the response.
     */
    private Object[] doThreadTransaction(Object[] args, boolean waitForResponse) throws TrackerException {
        // The busy test and the setting of the flag happen under one lock, so two threads cannot
        // both pass. The command itself runs outside the lock, so other threads can still call
        // busy() or register listeners meanwhile.
        Object[] retArgs = null;
        synchronized(this) {
            if (threadTransactionInProgress
            || (null != exclusiveThread && Thread.currentThread() != exclusiveThread)) {
                throw new InterfaceBusyException(res.getString("Transaction_In_Progress_Or_Exclusive_Access"));
            }
            threadTransactionInProgress = true;
        }
        try {
            // With waitForResponse false, the method returns null as soon as the command is
            // queued. That is why the non-blocking variants return null and their replies are
            // picked up later with ReceiveSpecificResponse.
            trackerMgr.SendCommand(args);
            if (waitForResponse) {
                retArgs = trackerMgr.ReceiveResponse();
                // The command thread reports a failure by placing a TrackerException in slot 0 of
                // the reply. It is rethrown here, so callers see it as if the command had thrown
                // directly.
                if (retArgs[0] instanceof TrackerException) {
                    throw (TrackerException)retArgs[0];
                }
            }
        } catch (IOException ioe) {
            // IOException and InterruptedException from the queue are converted to
            // TrackerException with a fixed message. The original exception is not attached.
            throw new TrackerException(res.getString("IO_Exception_Doing_Thread_Transaction"));
        } catch (InterruptedException ie) {
            throw new TrackerException(res.getString("Interrupted_Exception_Doing_Thread_Transaction"));
        } finally {
            synchronized(this) {
                // Clearing the flag in finally keeps the object usable after any failure.
                // notifyAll wakes a thread blocked in setExclusiveAccess.
                threadTransactionInProgress = false;
                notifyAll();
            }
        }
        return retArgs;
    }
    
    public synchronized void setExclusiveAccess() throws TrackerException {
        // wait releases the monitor so the running transaction can finish and clear its flag. An
        // interrupt is swallowed and the condition is checked again.
        while (threadTransactionInProgress) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
        // Granted only when nobody holds access and the command thread is idle. A second call from
        // the owning thread also throws, because exclusiveThread is already set.
        if (null == exclusiveThread && !trackerMgr.isBusy()) {
            // exclusiveThread is set before SET_EXCLUSIVE_ACCESS is sent, so doThreadTransaction
            // already treats this thread as the owner and lets it through.
            exclusiveThread = Thread.currentThread();
            Object[] args = new Object[2];
            args[0] = CommandThread.SET_EXCLUSIVE_ACCESS;
            args[1] = true;
            doThreadTransaction(args, true);
        } else {
            throw new InterfaceBusyException(res.getString("Other_Thread_Has_Exclusive_Access_Or_Command_Thread_Busy"));
        }
    }
    
    public synchronized void clearExclusiveAccess() throws TrackerException {
        // Any thread may clear access when no owner is set; only an owner other than the caller
        // blocks it. Because exclusiveThread is nulled before the command goes out, the
        // SET_EXCLUSIVE_ACCESS false transaction passes the ownership check.
        if (null != exclusiveThread && Thread.currentThread() != exclusiveThread) {
            throw new InterfaceBusyException(res.getString("Another_Thread_Has_Exclusive_Access"));
        }
        exclusiveThread = null;
        Object[] args = new Object[2];
        args[0] = CommandThread.SET_EXCLUSIVE_ACCESS;
        args[1] = false;
        doThreadTransaction(args, true);
    }
    
    public synchronized boolean exclusiveAccessSet() {
        return null != exclusiveThread;
    }
    
    public synchronized boolean exclusiveAccessForCurrentThread() {
        return Thread.currentThread() == exclusiveThread;
    }
    
    /**
     * Passes null as the thread, so any holder of exclusive access makes this return true, even
     * when the caller is that holder.
     */
    public synchronized boolean busy() {
        return localBusy(null);
    }
    
    /**
     * Uses the caller's thread, so the owner of exclusive access sees false unless a transaction
     * or the command thread is busy.
     */
    public synchronized boolean busyForCurrentThread() {
        return localBusy(Thread.currentThread());
    }
    
    /**
     * Logically opens a connection with the tracker with the specified
     * hostname or IP address.
     *
     * @param hostname The hostname or IP address of the tracker hardware to communicate with.
     * @param login The account name to use on the tracker hardware that is connecting.
     * @param password The password to use on the tracker hardware that is connecting.
     */
    public void connect(String hostname, String login, String password)
    throws TrackerException {
        // Trimming drops stray whitespace from user input, and null values pass through unchanged.
        // With blocking off, the call returns once CONNECT is queued, so a failed connection is
        // not reported by this call.
        if (null != hostname) {
            hostname = hostname.trim();
        }
        if (null != login) {
            login = login.trim();
        }
        if (null != password) {
            password = password.trim();
        }
        Object args[] = new Object[4];
        args[0] = CommandThread.CONNECT;
        args[1] = hostname;
        args[2] = login;
        args[3] = password;
        doThreadTransaction(args, blockingFlag);
    }
    
    
    /**
     * Logically closes this tracker connection and stops the
     * tracker interface device.
     */
    public void disconnect() throws TrackerException {
        // Like connect, this waits for the reply only when blockingFlag is true.
        Object[] args = new Object[1];
        args[0] = CommandThread.DISCONNECT;
        doThreadTransaction(args, blockingFlag);
    }
    
    /**
     * Initializes the tracker and starts the motors.
     */
    public void initialize() throws TrackerException {
        initialize(true);
    }
    
    /**
     * Initializes the tracker to use standard search mode.
     *
     * @param startMotor Sent to the tracker along with the initialize command.
     */
    public void initialize(boolean startMotor) throws TrackerException {
        // The startMotor flag travels as args[1]. The two initialize families differ only in the
        // command code: INITIALIZE here, INITIALIZE_SMART below.
        Object[] args = new Object [2];
        args[0] = CommandThread.INITIALIZE;
        args[1] = startMotor;
        doThreadTransaction(args, blockingFlag);
    }
    
    /**
     * Initializes the tracker to use smart search mode.
     */
    public void initializeSmart() throws TrackerException {
        initializeSmart(true);
    }
    
    /**
     * Initializes the tracker to use smart search mode.
     *
     * @param startMotor Sent to the tracker along with the initialize command.
     */
    public void initializeSmart(boolean startMotor) throws TrackerException {
        Object[] args = new Object [2];
        args[0] = CommandThread.INITIALIZE_SMART;
        args[1] = startMotor;
        doThreadTransaction(args, blockingFlag);
    }
    
    /**
     * Toggles between sight up and sight down state.
     */
    public void toggleSightOrientation() throws TrackerException {
        Object[] args = new Object[1];
        args[0] = CommandThread.TOGGLE_SIGHT_ORIENTATION;
        doThreadTransaction(args, blockingFlag);
    }
    
    
    public void move(double azimuth, double zenith, double distance,
    boolean goStraight) throws TrackerException {
        // Angles and distance are boxed into args[1] to args[3], and the straight-line flag goes
        // into args[4]. The overload below adds waitAfterMove as args[5].
        Object[] args = new Object[5];
        args[0] = CommandThread.MOVE;
        args[1] = new Double(azimuth);
        args[2] = new Double(zenith);
        args[3] = new Double(distance);
        args[4] = goStraight;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void move(double azimuth, double zenith, double distance,
    boolean goStraight, boolean waitAfterMove) 
            throws TrackerException {
        Object[] args = new Object[6];
        args[0] = CommandThread.MOVE;
        args[1] = new Double(azimuth);
        args[2] = new Double(zenith);
        args[3] = new Double(distance);
        args[4] = goStraight;
        args[5] = waitAfterMove;
        doThreadTransaction(args, blockingFlag);
    }
    /**
     * Sends the tracker to its home position.
     */
    public void home(boolean normal) throws TrackerException {
        Object[] args = new Object[2];
        args[0] = CommandThread.HOME;
        args[1] = normal;
        doThreadTransaction(args, blockingFlag);
    }
    
    /**
     * The search overloads share the SEARCH code and differ in the number and types of their
     * arguments. (dist2stop, maxSecs) and (azimuth, zenith) both send three elements, so only the
     * type of args[2], Integer or Double, tells them apart.
     */
    public void search(double dist2stop, int maxSecs) throws TrackerException {
        Object[] args = new Object[3];
        args[0] = CommandThread.SEARCH;
        args[1] = dist2stop;
        args[2] = maxSecs;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void search(double azimuth, double zenith, int maxSecs) throws TrackerException {
        Object[] args = new Object[4];
        args[0] = CommandThread.SEARCH;
        args[1] = azimuth;
        args[2] = zenith;
        args[3] = maxSecs;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void search(double azimuth, double zenith) throws TrackerException {
        Object[] args = new Object[3];
        args[0] = CommandThread.SEARCH;
        args[1] = azimuth;
        args[2] = zenith;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void search(double distance) throws TrackerException {
        Object[] args = new Object[2];
        args[0] = CommandThread.SEARCH;
        args[1] = distance;
        doThreadTransaction(args, blockingFlag);
    }
    /**
     * State changes always wait for the reply, whatever blockingFlag says, so a failure surfaces
     * here as an exception.
     */
    public void changeMotorState(boolean motorState) throws TrackerException {
        Object args[] = new Object[2];
        args[0] = CommandThread.CHANGE_MOTOR_STATE;
        args[1] = motorState;
        doThreadTransaction(args, true);
    }
    
    public void changeTrackingState(boolean trackingState) throws TrackerException {
        Object args[] = new Object[2];
        args[0] = CommandThread.CHANGE_TRACKING_STATE;
        args[1] = trackingState;
        doThreadTransaction(args, true);
    }
    
    public void changeDistanceMeasureMode(DistanceMode distanceMode)
    throws TrackerException {
        Object args[] = new Object[2];
        args[0] = CommandThread.CHANGE_DISTANCE_MEASURE_MODE;
        args[1] = distanceMode;
        doThreadTransaction(args, true);
    }
    
    public void changeTargetType(TargetType targetType)
    throws TrackerException {
        Object args[] = new Object[2];
        args[0] = CommandThread.CHANGE_TARGET_TYPE;
        args[1] = targetType;
        doThreadTransaction(args, true);
    }
    
    public void abort() {
        // Goes straight to the command thread without the busy or exclusive-access checks. It is
        // therefore not refused while another transaction is in flight or another thread holds
        // exclusive access.
        trackerMgr.abort();
    }
    
    public int sampleRate() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.SAMPLE_RATE;
        Object retArgs[] = doThreadTransaction(args, true);
        // The reply's slot 0 must be an Integer. A null reply array would fail here with a
        // NullPointerException, not with NoDataAvailableException.
        return ((Integer)retArgs[0]).intValue();
    }
    
    /**
     * Only one foreground measurement, point or tag, may run at a time. args[1] POINT_MEASUREMENT
     * marks a point measurement and must match the type expected by stopMeasurePoint and
     * readMeasurePointData.
     */
    public void startMeasurePoint(MeasureCfg config) throws TrackerException {
        if (trackerMgr.measureInProgress()) {
            throw new InterfaceBusyException(res.getString("Measurements_In_Progress"));
        }
        Object args[] = new Object[4];
        args[0] = CommandThread.START_MEASURE;
        args[1] = CommandThread.POINT_MEASUREMENT;
        // The foreground rate from setMeasureEventRate travels with the start command, and the
        // measurement configuration goes in args[3].
        args[2] = measureEventRate;
        args[3] = config;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void stopMeasurePoint() throws TrackerException {
        // Stopping with nothing running does nothing. Stopping while a tag measurement
        // (GENERAL_MEASUREMENT) runs throws MeasureTypeException instead of stopping it.
        if (!trackerMgr.measureInProgress()) {
            return;
        }
        if (!trackerMgr.measureInProgress(CommandThread.POINT_MEASUREMENT)) {
            throw new MeasureTypeException();
        }
        Object args[] = new Object[2];
        args[0] = CommandThread.STOP_MEASURE;
        args[1] = CommandThread.POINT_MEASUREMENT;
        doThreadTransaction(args, blockingFlag);
    }
    
    
    public MeasurePointData[] readMeasurePointData(int numRead)
    throws TrackerException {
        MeasurePointData[] mpd = null;
        // Without blocking, asking for more records than are buffered throws at once; for example,
        // requesting 5 with 3 buffered fails. With blocking on, the count check is skipped and the
        // read goes straight to the command thread. An IOException from the read also becomes
        // NoDataAvailableException.
        if (!trackerMgr.measureInProgress(CommandThread.POINT_MEASUREMENT)
        || (!blockingFlag && trackerMgr.measureRecordsAvailable()<numRead)) {
            throw new NoDataAvailableException();
        }
        try {
            mpd = trackerMgr.readMeasurePointData(numRead);
        } catch (IOException ioe) {
            throw new NoDataAvailableException();
        }
        return mpd;
    }
    
    public boolean measureInProgress() throws TrackerException {
        return trackerMgr.measureInProgress();
    }
    
    public MeasurePointData readMeasurePointData() throws TrackerException {
        // Reads one record and returns it. The preconditions and exceptions are those of the array
        // version.
        MeasurePointData mpd[] = readMeasurePointData(1);
        return mpd[0];
    }
    
    public void startBkndMeasurePoint(MeasureCfg config) throws TrackerException {
        // Background measurements keep their own in-progress state, so this start does not check
        // the foreground measurement. Only a second background start is refused.
        if (trackerMgr.bkndMeasureInProgress()) {
            throw new InterfaceBusyException(res.getString("Bkgnd_Measurements_In_Progress"));
        }
        Object args[] = new Object[4];
        args[0] = CommandThread.START_BKND_MEASURE;
        args[1] = CommandThread.POINT_MEASUREMENT;
        args[2] = bkndMeasureEventRate;
        args[3] = config;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void stopBkndMeasurePoint() throws TrackerException {
        // Same pattern as stopMeasurePoint. With nothing running the call returns quietly, and a
        // running background tag measurement makes it throw MeasureTypeException.
        if (!trackerMgr.bkndMeasureInProgress()) {
            return;
        }
        if (!trackerMgr.bkndMeasureInProgress(CommandThread.POINT_MEASUREMENT)) {
            throw new MeasureTypeException();
        }
        Object args[] = new Object[2];
        args[0] = CommandThread.STOP_BKND_MEASURE;
        args[1] = CommandThread.POINT_MEASUREMENT;
        doThreadTransaction(args, blockingFlag);
    }
    
    public MeasurePointData[] readBkndMeasurePointData(int numRead)
    throws TrackerException {
        MeasurePointData[] mpd = null;
        // The count check uses bkndMeasureBlockingFlag, not blockingFlag. For example, with that
        // flag false and 2 records buffered, a request for 3 throws.
        if (!trackerMgr.bkndMeasureInProgress(CommandThread.POINT_MEASUREMENT)
        || (!bkndMeasureBlockingFlag &&
                trackerMgr.bkndMeasureRecordsAvailable()<numRead)) {
            throw new NoDataAvailableException();
        }
        try {
            mpd = trackerMgr.readBkndMeasurePointData(numRead);
        } catch (IOException ioe) {
            throw new NoDataAvailableException();
        }
        return mpd;
    }
    
    public MeasurePointData readBkndMeasurePointData() throws TrackerException {
        MeasurePointData mpd[] = readBkndMeasurePointData(1);
        return mpd[0];
    }
    
    public boolean bkndMeasureInProgress() throws TrackerException {
        return trackerMgr.bkndMeasureInProgress();
    }
    
    public void startAsync() throws TrackerException {
        // A second start throws AsyncAlreadyStartedException. stopAsync returns quietly when
        // nothing runs, so repeated stops do nothing.
        if (trackerMgr.asyncRunning()) {
            throw new AsyncAlreadyStartedException();
        }
        Object args[] = new Object[1];
        args[0] = CommandThread.START_ASYNC;
        doThreadTransaction(args, true);
    }
    
    public void stopAsync() throws TrackerException {
        if (!trackerMgr.asyncRunning()) {
            return;
        }
        Object args[] = new Object[1];
        args[0] = CommandThread.STOP_ASYNC;
        doThreadTransaction(args, true);
    }
    
    public boolean asyncStarted() throws TrackerException {
        return trackerMgr.asyncRunning();
    }
    
    public Diagnostic[] diagnosticHistory() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.DIAGNOSTIC_HISTORY;
        // With blockingFlag false this returns null. The history must then be fetched with
        // readBufferedDiagnosticHistory.
        Object retArgs[] = doThreadTransaction(args, blockingFlag);
        if (null != retArgs) {
            return (Diagnostic[])retArgs[0];
        }
        return null;
    }
    
    public Diagnostic[] readBufferedDiagnosticHistory() throws TrackerException {
        Object[] retArgs = null;
        try {
            // Picks up the reply to an earlier DIAGNOSTIC_HISTORY, so the code must match the one
            // sent by diagnosticHistory. A missing reply, or an exception in slot 0, becomes
            // NoDataAvailableException without the original error.
            retArgs = trackerMgr.ReceiveSpecificResponse(CommandThread.DIAGNOSTIC_HISTORY);
            if(null == retArgs || retArgs[0] instanceof Exception){
                throw new NoDataAvailableException();
            }
        } catch(IOException ioe){
            throw new TrackerException(res.getString("IO_Exception_Diagnostic_History"));
        }
        return (Diagnostic[])retArgs[0];
    }
    
    public Status[] statusHistory() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.STATUS_HISTORY;
        // Returns null when blocking is off. The reply is then collected with
        // readBufferedStatusHistory.
        Object retArgs[] = doThreadTransaction(args, blockingFlag);
        if (null != retArgs) {
            return (Status[])retArgs[0];
        }
        return null;
    }
    
    public Status[] readBufferedStatusHistory() throws TrackerException {
        Object[] retArgs = null;
        try {
            // Collects the STATUS_HISTORY reply left by a non-blocking statusHistory call. A
            // missing reply, or an exception in slot 0, becomes NoDataAvailableException without
            // the original error.
            retArgs = trackerMgr.ReceiveSpecificResponse(CommandThread.STATUS_HISTORY);
            if(null == retArgs || retArgs[0] instanceof Exception){
                throw new NoDataAvailableException();
            }
        } catch(IOException ioe){
            throw new TrackerException(res.getString("IO_Exception_Status_History"));
        }
        return (Status[])retArgs[0];
    }
    
    public Alarm[] alarmHistory() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.ALARM_HISTORY;
        // Returns null when blocking is off. The alarms are then collected with
        // readBufferedAlarmHistory.
        Object retArgs[] = doThreadTransaction(args, blockingFlag);
        if (null != retArgs) {
            return (Alarm[])retArgs[0];
        }
        return null;
    }
    
    public Alarm[] readBufferedAlarmHistory() throws TrackerException {
        Object[] retArgs = null;
        try {
            // Collects the ALARM_HISTORY reply left by a non-blocking alarmHistory call, with the
            // same empty and error handling as the other buffered reads.
            retArgs = trackerMgr.ReceiveSpecificResponse(CommandThread.ALARM_HISTORY);
            if(null == retArgs || retArgs[0] instanceof Exception){
                throw new NoDataAvailableException();
            }
        } catch(IOException ioe){
            throw new TrackerException(res.getString("IO_Exception_Alarm_History"));
        }
        return (Alarm[])retArgs[0];
    }
    
    public boolean connected() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_CONNECTED;
        // State queries wait for the reply whatever blockingFlag says. A null reply array becomes
        // NoDataAvailableException instead of false.
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean targetPresent() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_TARGET_PRESENT;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean targetLocationValid() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_TARGET_VALID;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean motorsOn() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_MOTORS_ON;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean initialized() throws TrackerException {
        // Delegates with checkForSelfComp set to true.
        return initialized(true);
    }
    
    /**
     * Returns the state of the tracker, either initialized or uninitialized.
     *
     * @param checkForSelfComp Sent to the tracker along with the query.
     */
    public boolean initialized(boolean checkForSelfComp) throws TrackerException {
        boolean initialized = false;
        Object args[] = new Object[2];
        args[0] = CommandThread.CHECK_INITIALIZED;
        args[1] = checkForSelfComp;
        // The flag goes to the tracker as args[1], and the Boolean in the reply is returned
        // unchanged.
        Object retArgs[] = doThreadTransaction(args, true);
        if(null != retArgs){
            initialized = ((Boolean)retArgs[0]).booleanValue();
        } else {
            throw new NoDataAvailableException();
        }
        return initialized;
    }
    
    public boolean trackingOn() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_TRACKING_ON;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean admCapable() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_ADM_CAPABLE;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean admOnlyCapable() {
        // Answered by the interface object directly, so it needs no transaction and is not refused
        // while the tracker is busy.
        return trackerIntf.admOnlyCapable();
    }
    
    public boolean interferometerCapable() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_INTERFEROMETER_CAPABLE;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean levelCapable() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_LEVEL_CAPABLE;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public DistanceMode distanceMeasureMode() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.GET_DISTANCE_MODE;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return (DistanceMode)retArgs[0];
        }
        throw new NoDataAvailableException();
    }
    
    public TargetType targetType() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.GET_TARGET_TYPE;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return (TargetType)retArgs[0];
        }
        throw new NoDataAvailableException();
    }
    
    public boolean backsightOrientation() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_BACKSIGHT_ORIENTATION;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    
    public LevelData measureLevel() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.MEASURE_LEVEL;
        // Returns null when blocking is off. The level is then fetched with readBufferedLevel,
        // whose MEASURE_LEVEL code must match this one.
        Object retArgs[] = doThreadTransaction(args, blockingFlag);
        if (null != retArgs) {
            return (LevelData)retArgs[0];
        }
        return null;
    }
    
    public LevelData readBufferedLevel() throws TrackerException {
        Object retArgs[] = null;
        try {
            // Picks up the buffered MEASURE_LEVEL reply. A missing reply or an error reply both
            // give NoDataAvailableException.
            retArgs = trackerMgr.ReceiveSpecificResponse(CommandThread.MEASURE_LEVEL);
            if(null == retArgs || retArgs[0] instanceof Exception){
                throw new NoDataAvailableException();
            }
        } catch(IOException ioe){
            throw new TrackerException(res.getString("IO_Exception_Buffered_Level_Data"));
        }
        return (LevelData)retArgs[0];
    }
    
    public MaterialTemperatureData measureMaterialTemperature() throws TrackerException {
        Object[] args = new Object[1];
        args[0] = CommandThread.MEASURE_MATERIAL_TEMPERATURE;
        // Returns null when blocking is off, leaving the reading for
        // readBufferedMaterialTemperature.
        Object[] retArgs = doThreadTransaction(args, blockingFlag);
        if (null != retArgs){
            return (MaterialTemperatureData)retArgs[0];
        }
        return null;
    }
    public MaterialTemperatureData readBufferedMaterialTemperature() throws TrackerException {
        Object retArgs[] = null;
        try {
            retArgs = trackerMgr.ReceiveSpecificResponse(CommandThread.MEASURE_MATERIAL_TEMPERATURE);
            if(null == retArgs || retArgs[0] instanceof Exception){
                throw new NoDataAvailableException();
            }
        } catch(IOException ioe){
            throw new TrackerException(res.getString("IO_Exp_Reading_Buffered_Material_Temperature"));
        }
        return (MaterialTemperatureData)retArgs[0];
    }
    
    public String[] availableApplications() throws TrackerException {
        // Answered by the command thread directly, without a transaction.
        return trackerMgr.availableApplications();
    }
    
    public void startApplicationFrame(String appName, String params) throws TrackerException {
        // Both public frame starts pass blockingFlag as the block argument and differ only in the
        // always-on-top flag.
        startApplicationFrame(appName, params, false, blockingFlag);
    }
    
    public void startApplicationFrameAlwaysOnTop(String appName, String params) throws TrackerException {
        startApplicationFrame(appName, params, true, blockingFlag);
    }
    
    private void startApplicationFrame(String appName, String params, boolean keepFrameAlwaysOnTop, boolean block)
    throws TrackerException {
        Object args[] = new Object[5];
        args[0] = CommandThread.START_APPLICATION;
        args[1] = appName;
        args[2] = params;
        // This Tracker goes to the command thread along with the name and parameters in args[3],
        // and the always-on-top flag goes in args[4].
        args[3] = this;
        args[4] = keepFrameAlwaysOnTop;
        
        Object retArgs[] = doThreadTransaction(args, block);
        // Recorded even for a non-blocking start. showAppAlwaysOnTop returns it.
        frameAlwaysOnTop = keepFrameAlwaysOnTop;
        // Only a blocking start that got a reply updates trackerApp. A compensation run without a
        // UI is recognised by the name CompIT in any case, plus its parameter string. Every other
        // app resets trackerApp to null, which makes a later abortNoUIComp throw.
        if (block && null != retArgs) {
            if(appName.equalsIgnoreCase("compit") && 
                    (params.equalsIgnoreCase(NO_UI_SELF_COMP_COMPIT_PARAMS) ||
                    params.startsWith(NO_UI_QUICK_COMP_COMPIT_PARAMS) ||
                    params.startsWith(NO_UI_AAC_COMPIT_PARAMS))){
                trackerApp = (TrackerApp)retArgs[0];
                // Stored in whole seconds, so the ten-second minimum in abortNoUIComp has
                // one-second granularity. A start at 100.9 s and an abort at 103.1 s count as 3
                // seconds.
                startingTimeForNoUIComp = System.currentTimeMillis() / 1000;
            } else {
                trackerApp = null;            
            }
            // Every blocking start waits here, compensation runs or not, using the app object from
            // the reply.
            trackerMgr.waitUntilApplicationStable((TrackerApp)retArgs[0]);
        } 
    }
    
    public void startApplication (String appName, String params, JFrame guiHolder, JComponent panelPassedIn, int startupState) throws TrackerException {
        // Embeds the application in containers supplied by the caller, with startupState boxed
        // into args[6]. Unlike startApplicationFrame, this keeps no TrackerApp and leaves the
        // always-on-top flag unchanged.
        Object args[] = new Object[7];
        args[0] = CommandThread.START_APPLICATION;
        args[1] = appName;
        args[2] = params;
        args[3] = this;
        args[4] = guiHolder;
        args[5] = panelPassedIn;
        args[6] = new Integer(startupState);
        
        Object retArgs[] = doThreadTransaction(args, blockingFlag);
        if (blockingFlag && null != retArgs) {
            trackerMgr.waitUntilApplicationStable((TrackerApp)retArgs[0]);
        }
    }
    
    public void modifyApplication(String appName, String params)
    throws TrackerException {
        // Passed straight to the command thread, without the transaction checks.
        trackerMgr.modifyApplication(appName, params);
    }
    
    public void stopApplicationFrame(String appName) throws TrackerException {
        // The frame and non-frame stop methods share one path. Without an explicit flag, the stop
        // blocks regardless of blockingFlag.
        stopApplication(appName);
    }
    
    public void stopApplication(String appName) throws TrackerException {
        stopApplication(appName, true);
    }
    
    public String[] startedApplications() throws TrackerException {
        return trackerMgr.startedApplications();
    }
    
    public void addCommandCompleteListener(CommandCompleteListener ccl) {
        // Listener registration goes straight to the command thread, which keeps the listener
        // lists. The measurement, status and application variants below hold this object's monitor
        // while doing so.
        trackerMgr.addCommandCompleteListener(ccl);
    }
    
    public void removeCommandCompleteListener(CommandCompleteListener ccl) {
        trackerMgr.removeCommandCompleteListener(ccl);
    }
    
    public void addConnectListener(ConnectListener cl) {
        trackerMgr.addConnectListener(cl);
    }
    
    public void removeConnectListener(ConnectListener cl) {
        trackerMgr.removeConnectListener(cl);
    }
    
    public synchronized void addMeasureDataListener(MeasureDataListener mdl) {
        trackerMgr.addMeasureDataListener(mdl);
    }
    
    public synchronized void removeMeasureDataListener(MeasureDataListener mdl) {
        trackerMgr.removeMeasureDataListener(mdl);
    }
    
    public synchronized void addBkndMeasureDataListener(
            BkndMeasureDataListener bmdl) {
        trackerMgr.addBkndMeasureDataListener(bmdl);
    }
    
    public synchronized void removeBkndMeasureDataListener(
            BkndMeasureDataListener bmdl) {
        trackerMgr.removeBkndMeasureDataListener(bmdl);
    }
    
    public synchronized void addFactoryBkndMeasureDataListener(
            FactoryBkndMeasureDataListener fbmdl) {
        trackerMgr.addFactoryBkndMeasureDataListener(fbmdl);
    }
    
    public synchronized void removeFactoryBkndMeasureDataListener(
            FactoryBkndMeasureDataListener fbmdl) {
        trackerMgr.removeFactoryBkndMeasureDataListener(fbmdl);
    }
    
    public synchronized void addDiagnosticListener(DiagnosticListener dl) {
        trackerMgr.addDiagnosticListener(dl);
    }
    
    public synchronized void removeDiagnosticListener(DiagnosticListener dl) {
        trackerMgr.removeDiagnosticListener(dl);
    }
    
    public synchronized void addStatusListener(StatusListener sl) {
        trackerMgr.addStatusListener(sl);
    }
    
    public synchronized void removeStatusListener(StatusListener sl) {
        trackerMgr.removeStatusListener(sl);
    }
    
    public synchronized void addAlarmListener(AlarmListener al) {
        trackerMgr.addAlarmListener(al);
    }
    
    public synchronized void removeAlarmListener(AlarmListener al) {
        trackerMgr.removeAlarmListener(al);
    }
    
    public synchronized void addChangeListener(ChangeListener cl) {
        trackerMgr.addChangeListener(cl);
    }
    
    public synchronized void removeChangeListener(ChangeListener cl) {
        trackerMgr.removeChangeListener(cl);
    }
    
    public synchronized void addBusyListener(BusyListener bl) {
        trackerMgr.addBusyListener(bl);
    }
    
    public synchronized void removeBusyListener(BusyListener bl) {
        trackerMgr.removeBusyListener(bl);
    }
    
    public synchronized void addApplicationListener(ApplicationListener al) {
        trackerMgr.addApplicationListener(al);
    }
    
    public synchronized void removeApplicationListener(ApplicationListener al) {
        trackerMgr.removeApplicationListener(al);
    }
    
    public void command(String commandString, int blocking) throws TrackerException {
        // The caller's blocking code goes out in args[2] as data for the command. blockingFlag
        // separately decides whether this call waits for the reply.
        Object args[] = new Object[3];
        args[0] = CommandThread.GENERAL_COMMAND;
        args[1] = commandString;
        args[2] = new Integer(blocking);
        doThreadTransaction(args, blockingFlag);
    }
    
    /**
     * Writes the data items to the tracker, one for each of the specified tags.
     *
     * @param tags Array of tags indicating the data to write.
     * @param data Array of data items - one matching each tag.
     */
    public void writeOneTimeData(DataTag[] tags, Object[] data)
    throws TrackerException {
        // Tags and data are paired by index, so the lengths must match. Two tags with three values
        // throw IllegalArgumentException before anything is sent.
        if (tags.length != data.length) {
            throw new IllegalArgumentException(res.getString("Tag_List_Data_List_Not_Same_Size"));
        }
        Object args[] = new Object[3];
        args[0] = CommandThread.WRITE_ONE_TIME_DATA;
        args[1] = tags;
        args[2] = data;
        doThreadTransaction(args, blockingFlag);
    }
    
    /**
     * Calling this method will cause the data that is represented by the
     * specified tags to be read and returned to the caller one time.
     * To get updates at regular intervals of time you will have to call
     * this method repeatedly from within your application.
     *
     * @param tags Array of tags indicating the data required.
     * @return An Object array containing the read data.
     */
    public Object[] readOneTimeData(DataTag[] tags) throws TrackerException {
        Object args[] = new Object[2];
        args[0] = CommandThread.READ_ONE_TIME_DATA;
        args[1] = tags;
        // Returns null when blocking is off, leaving the values for readBufferedOneTimeData.
        Object retArgs[] = doThreadTransaction(args, blockingFlag);
        if (null != retArgs) {
            return (Object[]) retArgs[0];
        }
        return null;
    }
    public Object[] readBufferedOneTimeData(DataTag[] tags) throws TrackerException {
        Object retArgs[] = null;
        try {
            // Returns the buffered READ_ONE_TIME_DATA reply in the same Object array form that
            // readOneTimeData returns.
            retArgs = trackerMgr.ReceiveSpecificResponse(CommandThread.READ_ONE_TIME_DATA);
            if(null == retArgs || retArgs[0] instanceof Exception){
                throw new NoDataAvailableException();
            }
        } catch(IOException ioe){
            throw new TrackerException(res.getString("IO_Exception_Buffered_Level_One_Time_Data"));
        }
        return (Object[]) retArgs[0];
    }
    
    /**
     * Causes the tracker to read the tags repeatedly.
     *
     * @param config The measurement configuration.
     * @param tags The data tags to be read.
     */
    public void startMeasure(MeasureCfg config, DataTag[] tags)
    throws TrackerException {
        // args[1] GENERAL_MEASUREMENT marks a tag measurement. stopMeasure stops only a
        // measurement started with this type.
        if (trackerMgr.measureInProgress()) {
            throw new InterfaceBusyException(res.getString("Measurements_In_Progress"));
        }
        Object args[] = new Object[5];
        args[0] = CommandThread.START_MEASURE;
        args[1] = CommandThread.GENERAL_MEASUREMENT;
        // Uses the same foreground rate and the same in-progress state as startMeasurePoint, so a
        // tag measurement and a point measurement cannot run together.
        args[2] = measureEventRate;
        args[3] = config;
        args[4] = tags;
        doThreadTransaction(args, blockingFlag);
    }
    
    /**
     * Causes the tracker to stop reading data.
     */
    public void stopMeasure() throws TrackerException {
        // With nothing running the call returns quietly. A running point measurement makes it
        // throw MeasureTypeException instead of stopping it.
        if (!trackerMgr.measureInProgress()) {
            return;
        }
        if (!trackerMgr.measureInProgress(CommandThread.GENERAL_MEASUREMENT)) {
            throw new MeasureTypeException();
        }
        Object args[] = new Object[2];
        args[0] = CommandThread.STOP_MEASURE;
        args[1] = CommandThread.GENERAL_MEASUREMENT;
        doThreadTransaction(args, blockingFlag);
    }
    
    /**
     * Reads the specified number of measure data objects.
     *
     * @param numRead The number of measure data objects to read.
     * @returns a <code>MeasureData</code> array containing the requested
     * number of <code>MeasureData</code> objects.
     */
    public MeasureData[] readMeasureData(int numRead)
    throws TrackerException {
        MeasureData[] md = null;
        // Unlike readMeasurePointData, this in-progress check accepts either measurement type. The
        // count check with blocking off works the same way.
        if (!trackerMgr.measureInProgress()
        || (!blockingFlag && trackerMgr.measureRecordsAvailable()<numRead)) {
            throw new NoDataAvailableException();
        }
        try {
            md = trackerMgr.readMeasureData(numRead);
        } catch (IOException ioe) {
            throw new NoDataAvailableException();
        }
        return md;
    }
    
    public void startBkndMeasure(MeasureCfg config, DataTag[] tags)
    throws TrackerException {
        // Background tag measurement shares the background in-progress state with
        // startBkndMeasurePoint, so only one of the two can run at a time.
        if (trackerMgr.bkndMeasureInProgress()) {
            throw new InterfaceBusyException(res.getString("Bkgnd_Measurements_In_Progress"));
        }
        Object args[] = new Object[5];
        args[0] = CommandThread.START_BKND_MEASURE;
        args[1] = CommandThread.GENERAL_MEASUREMENT;
        args[2] = bkndMeasureEventRate;
        args[3] = config;
        args[4] = tags;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void stopBkndMeasure() throws TrackerException {
        if (!trackerMgr.bkndMeasureInProgress()) {
            return;
        }
        if (!trackerMgr.bkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT)) {
            throw new MeasureTypeException();
        }
        Object args[] = new Object[2];
        args[0] = CommandThread.STOP_BKND_MEASURE;
        args[1] = CommandThread.GENERAL_MEASUREMENT;
        doThreadTransaction(args, blockingFlag);
    }
    
    public MeasureData[] readBkndMeasureData(int numRead)
    throws TrackerException {
        MeasureData[] md = null;
        // Requires a background tag measurement. The count check uses bkndMeasureBlockingFlag, as
        // the background point read does.
        if (!trackerMgr.bkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT)
        || (!bkndMeasureBlockingFlag &&
                trackerMgr.bkndMeasureRecordsAvailable()<numRead)) {
            throw new NoDataAvailableException();
        }
        try {
            md = trackerMgr.readBkndMeasureData(numRead);
        } catch (IOException ioe) {
            throw new NoDataAvailableException();
        }
        return md;
    }
    
    public void startFactoryBkndMeasurePoint(MeasureCfg config) throws TrackerException {
        // Factory background measurements keep a third, separate in-progress state and their own
        // rate and blocking flag.
        if (trackerMgr.factoryBkndMeasureInProgress()) {
            throw new InterfaceBusyException(res.getString("Factory_Bkgnd_Measurement_In_Progress"));
        }
        Object args[] = new Object[4];
        args[0] = CommandThread.START_FACTORY_BKND_MEASURE;
        args[1] = CommandThread.POINT_MEASUREMENT;
        args[2] = factoryBkndMeasureEventRate;
        args[3] = config;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void stopFactoryBkndMeasurePoint() throws TrackerException {
        if (!trackerMgr.factoryBkndMeasureInProgress()) {
            return;
        }
        if (!trackerMgr.factoryBkndMeasureInProgress(CommandThread.POINT_MEASUREMENT)) {
            throw new MeasureTypeException();
        }
        Object args[] = new Object[2];
        args[0] = CommandThread.STOP_FACTORY_BKND_MEASURE;
        args[1] = CommandThread.POINT_MEASUREMENT;
        doThreadTransaction(args, blockingFlag);
    }
    
    public MeasurePointData[] readFactoryBkndMeasurePointData(int numRead)
    throws TrackerException {
        MeasurePointData[] mpd = null;
        // Needs a factory background point measurement. With factoryBkndMeasureBlockingFlag false,
        // the request must not exceed factoryBkndMeasureRecordsAvailable.
        if (!trackerMgr.factoryBkndMeasureInProgress(CommandThread.POINT_MEASUREMENT)
        || (!factoryBkndMeasureBlockingFlag &&
        trackerMgr.factoryBkndMeasureRecordsAvailable()<numRead)) {
            throw new NoDataAvailableException();
        }
        try {
            mpd = trackerMgr.readFactoryBkndMeasurePointData(numRead);
        } catch (IOException ioe) {
            throw new NoDataAvailableException();
        }
        return mpd;
    }
    
    public MeasurePointData readFactoryBkndMeasurePointData() throws TrackerException {
        MeasurePointData mpd[] = readFactoryBkndMeasurePointData(1);
        return mpd[0];
    }
    
    public boolean factoryBkndMeasureInProgress() throws TrackerException {
        return trackerMgr.factoryBkndMeasureInProgress();
    }
    
    public void startFactoryBkndMeasure(MeasureCfg config, DataTag[] tags)
    throws TrackerException {
        if (trackerMgr.factoryBkndMeasureInProgress()) {
            throw new InterfaceBusyException(res.getString("Factory_Bkgnd_Measurement_In_Progress"));
        }
        Object args[] = new Object[5];
        args[0] = CommandThread.START_FACTORY_BKND_MEASURE;
        args[1] = CommandThread.GENERAL_MEASUREMENT;
        args[2] = factoryBkndMeasureEventRate;
        args[3] = config;
        args[4] = tags;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void stopFactoryBkndMeasure() throws TrackerException {
        if (!trackerMgr.factoryBkndMeasureInProgress()) {
            return;
        }
        if (!trackerMgr.factoryBkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT)) {
            throw new MeasureTypeException();
        }
        Object args[] = new Object[2];
        args[0] = CommandThread.STOP_FACTORY_BKND_MEASURE;
        args[1] = CommandThread.GENERAL_MEASUREMENT;
        doThreadTransaction(args, blockingFlag);
    }
    
    public MeasureData[] readFactoryBkndMeasureData(int numRead)
    throws TrackerException {
        MeasureData[] md = null;
        // Same checks as the factory point read, but for a factory tag measurement.
        if (!trackerMgr.factoryBkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT)
        || (!factoryBkndMeasureBlockingFlag &&
                trackerMgr.factoryBkndMeasureRecordsAvailable()<numRead)) {
            throw new NoDataAvailableException();
        }
        try {
            md = trackerMgr.readFactoryBkndMeasureData(numRead);
        } catch (IOException ioe) {
            throw new NoDataAvailableException();
        }
        return md;
    }
    
    public void writeFile(String dstDir, String filePath)
    throws TrackerException {
        Object args[] = new Object[3];
        args[0] = CommandThread.WRITE_FILE;
        args[1] = dstDir;
        args[2] = filePath;
        // File transfers use blockingFlag. readFileAbort and writeFileAbort call the command
        // thread directly, so the busy check does not refuse them.
        doThreadTransaction(args, blockingFlag);
    }
    
    public void readFile(String srcFile, String dstDir)
    throws TrackerException {
        Object args[] = new Object[3];
        args[0] = CommandThread.READ_FILE;
        args[1] = srcFile;
        args[2] = dstDir;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void changeAlarmCfg(int index, AlarmType alarmType)
    throws TrackerException {
        Object args[] = new Object[3];
        args[0] = CommandThread.SET_ALARM_CFG;
        args[1] = new Integer(index);
        args[2] = alarmType;
        // Configuration changes wait for the reply, and the index is boxed into args[1].
        doThreadTransaction(args, true);
    }
    
    public AlarmType alarmCfg(int index) throws TrackerException {
        Object args[] = new Object[2];
        args[0] = CommandThread.GET_ALARM_CFG;
        args[1] = new Integer(index);
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return (AlarmType)retArgs[0];
        }
        return null;
    }
    
    /**
     * Returns 0 only when the reply array is null.
     */
    public int numExternalTempSensors() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.GET_NUM_EXT_TEMP_SENSORS;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Integer)retArgs[0]).intValue();
        }
        return 0;
    }
    
    public ExtTempType externalTempType(int index) throws TrackerException {
        Object args[] = new Object[2];
        args[0] = CommandThread.GET_EXT_TEMP_TYPE;
        args[1] = new Integer(index);
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return (ExtTempType)retArgs[0];
        } 
        return null;
    }
    
    public void changeExternalTempType(int index, ExtTempType extTempType)
    throws TrackerException {
        Object args[] = new Object[3];
        args[0] = CommandThread.SET_EXT_TEMP_TYPE;
        args[1] = new Integer(index);
        args[2] = extTempType;
        doThreadTransaction(args, true);
    }
    
    public boolean externalTempTypeChangeable() throws TrackerException {
        Object args[] = new Object[3];
        args[0] = CommandThread.CHECK_TEMP_CFG;
        
        // Only the command code is sent; the other two slots stay null.
        Object retArgs[] = doThreadTransaction(args, true);
        
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public double measureExternalTempSensor(int index) throws TrackerException {
        Object args[] = new Object[2];
        args[0] = CommandThread.MEASURE_EXT_TEMPERATURE_SENSOR;
        args[1] = new Integer(index);
        
        // Returns 0.0 when blocking is off. The reading is then fetched with
        // readBufferedExternalTempSensor.
        Object retArgs[] = doThreadTransaction(args, blockingFlag);
        if (null != retArgs) {
            return ((Double)retArgs[0]).doubleValue();
        }
        return 0.0;
    }
    
    public double readBufferedExternalTempSensor() throws TrackerException {
        Object retArgs[] = null;
        try {
            // Picks up the buffered MEASURE_EXT_TEMPERATURE_SENSOR reply, which must hold a Double
            // in slot 0.
            retArgs = trackerMgr.ReceiveSpecificResponse(CommandThread.MEASURE_EXT_TEMPERATURE_SENSOR);
            if(null == retArgs || retArgs[0] instanceof Exception){
                throw new NoDataAvailableException();
            }
        } catch(IOException ioe){
            throw new TrackerException(res.getString("IO_Exp_Reading_Buffered_External_Temp_Sensor"));
        }
        return ((Double)retArgs[0]).doubleValue();
    }
    
    public boolean standardPrivilege() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_STANDARD_PRIVILEGE;
        
        // Privilege checks wait for the reply, and a null reply array becomes
        // NoDataAvailableException.
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean adminPrivilege() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_ADMIN_PRIVILEGE;
        
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean factoryPrivilege() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_FACTORY_PRIVILEGE;
        
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    
    public void readFileAbort() {
        // A direct call, so it is not refused while a transfer holds the transaction.
        trackerMgr.readFileAbort();
    }
    
    public void writeFileAbort() {
        trackerMgr.writeFileAbort();
    }
    
    public boolean admScanCapable() throws TrackerException {
        // The capability is answered by the interface object, with no transaction.
        return trackerIntf.admScanCapable();
    }
    
    public TargetType[] availableTargetType() throws TrackerException {
        return trackerIntf.availableTargetType();
    }
    public WeatherInformation getWeatherInfo() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.GET_WEATHER_INFO;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return (WeatherInformation)retArgs[0];
        }
        return null;
    }
    
    public String getSerialNumber() throws TrackerException{
        Object args[] = new Object[1];
        args[0] = CommandThread.GET_SERIAL_NUMBER;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return (String)retArgs[0];
        }
        return null;
    }
    
    public String getIPAddress() throws TrackerException{
        // Read from the interface object, not from ipAddressToUse.
        return trackerIntf.getIPAddress();
    }
    
    /**
     * Sends the ready-to-initialize flag to the tracker.
     * @param startFlag The flag value to send.
     */    
    public boolean readyToInitialize(boolean startFlag) throws TrackerException {
        Object args[] = new Object[2];
        args[0] = CommandThread.READY_TO_INITIALIZE;
        args[1] = startFlag;
        // The flag is sent as args[1], and the Boolean reply is returned.
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        } 
        throw new NoDataAvailableException();
    }
    
    /**
     * Request that we switch into factory mode.
     */
    public void factoryConnect(String login, String password, String argument ) throws TrackerException{
        Object args[] = new Object[4];
        args[0] = CommandThread.FACTORY_CONNECT;
        args[1] = login;
        args[2] = password;
        args[3] = argument;
        
        // Login, password and argument go through unchanged, with no trimming, unlike connect.
        doThreadTransaction(args, blockingFlag);
    }
    
    /**
     * Request that we leave factory mode.
     */
    public void factoryDisconnect() throws TrackerException{
        Object args[] = new Object[1];
        args[0] = CommandThread.FACTORY_DISCONNECT;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void stopApplication(String appName, boolean blocking)
    throws TrackerException {
        // Handled by the command thread directly, without a transaction. The blocking argument is
        // passed through unchanged.
        trackerMgr.stopApplication(appName, blocking);
    }
    
    public void stopApplicationFrame(String appName, boolean blocking)
    throws TrackerException {
        stopApplication(appName, blocking);
    }
    
    public int applicationExitCode(String appName) throws TrackerException {
        // Read from the interface object without a transaction.
        return trackerIntf.applicationExitCode(appName);
    }
    
    public void releaseLock() throws TrackerException{
        Object args[] = new Object[1];
        args[0] = CommandThread.RELEASE_LOCK;
        doThreadTransaction(args, true);
    }
    
    /**
     * The interface implementations take the two angles first and the speed last, so args holds
     * azimuth, zenith, speed.
     */
    public void startSlew(double speed, double azimuth, double zenith)
    throws TrackerException
    {
        Object args[] = new Object[4];
        args[0] = CommandThread.START_SLEW;
        args[1] = azimuth;
        args[2] = zenith;
        args[3] = speed;
        doThreadTransaction(args, true);
    }
    
    public void startSlew(double azimuth, double zenith) throws TrackerException {
        // The two-angle overload omits the speed, so args has three elements instead of four.
        Object args[] = new Object[3];
        args[0] = CommandThread.START_SLEW;
        args[1] = azimuth;
        args[2] = zenith;
        doThreadTransaction(args, true);
    }
    
    public void stopSlew() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.STOP_SLEW;
        doThreadTransaction(args, true);
    }
    
    public int availableMeasurements() throws TrackerException {
        // Number of foreground records already buffered. With blocking off, readMeasurePointData
        // succeeds only for counts up to this value.
        return trackerMgr.measureRecordsAvailable();
        
    }
    
    public int availableBkndMeasurements() throws TrackerException{
        return trackerMgr.bkndMeasureRecordsAvailable();
    }
    
    public boolean isResultReportingCapable() throws TrackerException{
        return trackerIntf.isResultReportingCapable();
    }
    
    public boolean isAdaptiveFilterCapable() throws TrackerException{
        return trackerIntf.isAdaptiveFilterCapable();
    }
    
    /**
     * Returns the results set of the specified application.
     *
     * @param appName Name of the application whose results are requested.
     */
    public ApplicationResults applicationResults(String appName) throws TrackerException{
        Object args[] = new Object[2];
        args[0] = CommandThread.GET_APPLICATION_RESULTS;
        // appName is passed through new String, so a null name throws NullPointerException before
        // anything is sent.
        args[1] = new String(appName);
        Object[] retArgs = doThreadTransaction(args, true);
        if(null != retArgs){
            return (ApplicationResults)retArgs[0];
        }
        return null;
    }
    
    public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException{
        return trackerIntf.is_1_5_WindowedSMRTargetCapable();
    }
    
    public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException{
        return trackerIntf.is_7_8_WindowedSMRTargetCapable();
    }
    
    public MPEResultsData checkAngularAccuracyError(SimplePointPairData pointData) throws TrackerException{
        MPEResultsData returnResultData = null;
        Object [] args = new Object[2];
        args[0] = CommandThread.CHECK_ANGULAR_ACCURACY_ERROR;
        args[1] = pointData;
        // The point pair goes out as args[1], and a null reply array gives a null result instead
        // of an exception.
        Object retArgs[] = doThreadTransaction(args, true);
        if(null != retArgs){
            returnResultData = (MPEResultsData)retArgs[0];
        }
        return returnResultData;
    }
    
    public MPEResultsData checkADMAgainstIFM(SimplePointPairData pointData) throws TrackerException{
        MPEResultsData returnResultData = null;
        Object [] args = new Object[2];
        args[0] = CommandThread.CHECK_ADM_AGAINST_IFM;
        args[1] = pointData;
        Object retArgs[] = doThreadTransaction(args, true);
        if(null != retArgs){
            returnResultData = (MPEResultsData)retArgs[0];
        }
        return returnResultData;
    }
    
    public void runNoUISelfCompensation() throws TrackerException{
        // Runs only on a TrackerKeystone interface that reports the capability. The start always
        // blocks and keeps the TrackerApp for aborting. Unlike the quick and AAC runs, this method
        // does not wait for the application to exit.
        if(trackerIntf instanceof TrackerKeystone && isSelfCompensationNoUICapable()){
            startApplicationFrame("CompIT", NO_UI_SELF_COMP_COMPIT_PARAMS, false, true);
            // Set after the start returns, so abortNoUISelfCompensation recognises the run only
            // once the start call has finished.
            noUIAppParams = NO_UI_SELF_COMP_COMPIT_PARAMS;
        } else {
            throw new UnsupportedFeatureException(res.getString("Feature_Not_Supported"));
        }
    }
    
    public boolean abortNoUISelfCompensation() throws TrackerException{
        // Lower-casing both sides makes the prefix test case-insensitive. The three no-UI strings
        // begin differently, so only a self-compensation run matches here.
        if(null != noUIAppParams && noUIAppParams.toLowerCase(Locale.ENGLISH).startsWith(NO_UI_SELF_COMP_COMPIT_PARAMS.toLowerCase(Locale.ENGLISH))){
            return abortNoUIComp();
        } else {
            return false;
        }
    }
    
    public boolean isSelfCompensationNoUICapable() throws TrackerException{
        return trackerIntf.isSelfCompensationNoUICapable();
    }
    
    public void changeAirTemperatureToHardware() throws TrackerException{
        Object args[] = new Object[1];
        args[0] = CommandThread.CHANGE_AIR_TEMP_HARDWARE;
        // Each weather value has a hardware variant that sends only the command code and a manual
        // variant that adds the value as a Double. All of them wait for the reply.
        doThreadTransaction(args, true);
    }
    
    public void changeAirPressureToHardware() throws TrackerException{
        Object args[] = new Object[1];
        args[0] = CommandThread.CHANGE_AIR_PRES_HARDWARE;
        doThreadTransaction(args, true);
    }
    
    public void changeHumidityToHardware() throws TrackerException{
        Object args[] = new Object[1];
        args[0] = CommandThread.CHANGE_HUMIDITY_HARDWARE;
        doThreadTransaction(args, true);
    }
    
    public void changeAirTemperatureToManual(double manualTemp) throws TrackerException{
        Object args[] = new Object[2];
        args[0] = CommandThread.CHANGE_AIR_TEMP_MANUAL;
        args[1] = new Double(manualTemp);
        doThreadTransaction(args, true);
    }
    
    public void changeAirPressureToManual(double manualPressure) throws TrackerException{
        Object args[] = new Object[2];
        args[0] = CommandThread.CHANGE_AIR_PRES_MANUAL;
        args[1] = new Double(manualPressure);
        doThreadTransaction(args, true);
    }
    
    public void changeHumidityToManual(double manualHumidity) throws TrackerException{
        Object args[] = new Object[2];
        args[0] = CommandThread.CHANGE_HUMIDITY_MANUAL;
        args[1] = new Double(manualHumidity);
        doThreadTransaction(args, true);
    }
    
    public void changeLedState(int led, int state) throws TrackerException{
        // The LED number and the state are boxed as Integers in args[1] and args[2].
        Object args[] = new Object[3];
        args[0] = CommandThread.CHANGE_LED_STATE;
        args[1] = new Integer(led);
        args[2] = new Integer(state);
        doThreadTransaction(args, true);
    }
    
    public VideoData[] readVideoData() throws TrackerException{
        VideoData[] vd = null;
        // Reads need a running video stream, and with blocking off at least one buffered video
        // record; otherwise NoDataAvailableException is thrown.
        if (!trackerMgr.videoInProgress()
        || (!blockingFlag && trackerMgr.videoRecordsAvailable()< 1)) {
            throw new NoDataAvailableException();
        }
        try {
            vd = trackerMgr.readVideoData();
        } catch (IOException ioe) {
            throw new NoDataAvailableException();
        }
        return vd;
    }
    
    public void startVideo(VideoCfg config) throws TrackerException{
        if (trackerMgr.videoInProgress()) {
            throw new InterfaceBusyException(res.getString("Video_Transmission_In_Progress"));
        }
        Object args[] = new Object[3];
        args[0] = CommandThread.START_VIDEO;
        args[1] = config;
        // A fixed two-element Integer array goes out as args[2] with every start, and callers have
        // no way to change it.
        Integer wirelessAndGlobalShutter[] = {0, 1};
        args[2] = wirelessAndGlobalShutter;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void stopVideo() throws TrackerException{
        if (!trackerMgr.videoInProgress()) {
            return;
        }
        Object args[] = new Object[1];
        args[0] = CommandThread.STOP_VIDEO;
        doThreadTransaction(args, blockingFlag);
    }
    
    public synchronized void addVideoDataListener(VideoDataListener vdl) {
        trackerMgr.addVideoDataListener(vdl);
    }
    
    public synchronized void removeVideoDataListener(VideoDataListener vdl) {
        trackerMgr.removeVideoDataListener(vdl);
    }
    
    public synchronized JarFile getJarFile(String sourceFile) throws TrackerException {
        
        // Only TrackerCypher and TrackerVector interfaces supply the jar; every other interface
        // type throws UnsupportedFeatureException.
        if(trackerIntf instanceof TrackerCypher){
            return ((TrackerCypher)trackerIntf).getJarFile(sourceFile);
        } else if(trackerIntf instanceof TrackerVector){
            return ((TrackerVector)trackerIntf).getJarFile(sourceFile);
        } else {
            throw new UnsupportedFeatureException(res.getString("Feature_Supported_For_Vantage_Trackers"));
        }
    }
    
    public void changeGestureState(boolean setState)throws TrackerException{
        Object args[] = new Object[2];
        args[0] = CommandThread.CHANGE_GESTURE_STATE;
        // The flag is boxed explicitly, and the call waits for the reply.
        args[1] = new Boolean(setState);
        doThreadTransaction(args, true);
        
    }
    
    public boolean gestureRecognitionOn() throws TrackerException{
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_GESTURE_STATE_ON;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean wirelessCapable() throws TrackerException{
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_WIRELESS_CAPABLE;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean videoCapable() throws TrackerException{
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_VIDEO_CAPABLE;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean gesturesCapable() throws TrackerException{
        Object args[] = new Object[1];
        args[0] = CommandThread.CHECK_GESTURES_CAPABLE;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public void searchUsingCamera() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.SEARCH_USING_CAMERA;
        // Uses blockingFlag like the other motion commands.
        doThreadTransaction(args, blockingFlag);
    }
    
    public boolean abortNoUIQuickCompensation() throws TrackerException{
        // Matches only when the last no-UI run used the quick-compensation string. Any other run
        // returns false without aborting.
        if(null != noUIAppParams && noUIAppParams.toLowerCase(Locale.ENGLISH).startsWith(NO_UI_QUICK_COMP_COMPIT_PARAMS.toLowerCase(Locale.ENGLISH))){
            return abortNoUIComp();
        } else {
            return false;
        }
    }
    
    public boolean isQuickCompensationNoUICapable() throws TrackerException{
        return trackerIntf.isQuickCompensationNoUICapable();
    }
    
    public void runNoUIQuickCompensation() throws TrackerException{
        // Runs only on TrackerVector or TrackerCypher interfaces that report the capability. It
        // blocks on the start, records the parameter string for abortNoUIQuickCompensation, and
        // then waits for the application to exit if blockingFlag is true.
        if((trackerIntf instanceof TrackerVector || trackerIntf instanceof TrackerCypher)
        && isQuickCompensationNoUICapable()){
            startApplicationFrame("CompIT", NO_UI_QUICK_COMP_COMPIT_PARAMS, false, true);
            noUIAppParams = NO_UI_QUICK_COMP_COMPIT_PARAMS;
            waitForNoUIAppToClose();
        } else {
            throw new UnsupportedFeatureException(res.getString("Feature_Not_Supported"));
        }
    }
    
    public boolean abortNoUIAAC() throws TrackerException{
        // An AAC run with user points also starts with the AAC prefix, so this aborts both kinds
        // of AAC run.
        if(null != noUIAppParams && noUIAppParams.toLowerCase(Locale.ENGLISH).startsWith(NO_UI_AAC_COMPIT_PARAMS.toLowerCase(Locale.ENGLISH))){
            return abortNoUIComp();
        } else {
            return false;
        }
    }
    
    public boolean isAACNoUICapable() throws TrackerException{
        return trackerIntf.isAACNoUICapable();
    }
    
    public boolean isNoUIAACWithCompensationOptionSupported() throws TrackerException{
        return trackerIntf.isNoUICompCalCapable();
    }
    
    private void waitForNoUIAppToClose(){
        // A zero in appExitLock[0] is taken to mean the application has not exited yet, so the
        // thread waits on that lock. If the value is already nonzero, no wait happens. After a
        // wake-up or an interrupt the value is reset to 0 for the next run, and the thread sleeps
        // five seconds while still holding the lock. trackerApp must have been set by the caller's
        // blocking startApplicationFrame.
        if(blockingFlag == true){
            // It is a blocking call from user so wait for comp.it to close
            // before returning the call.
            synchronized(trackerApp.appExitLock){
                if(trackerApp.appExitLock[0] == 0){
                    // comp.it is still to close so let us wait.
                    try {
                        trackerApp.appExitLock.wait();
                    } catch (InterruptedException ie){
                        // at least just reset the variable to 0 so next time this call
                        // is made there is no wait and we can exit immediately.
                    } finally{
                        trackerApp.appExitLock[0] = 0;
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException ie){}
                    }
                }
            }
        } else {
            // Just return, no need to wait as this is a non-blocking call.
            return;
        }
    }
    
    public void runNoUIAAC() throws TrackerException{
        // Plain AAC without user points. It has the same capability test and the same wait as the
        // quick compensation run.
        if((trackerIntf instanceof TrackerVector || trackerIntf instanceof TrackerCypher)
        && isAACNoUICapable()){
            startApplicationFrame("CompIT", NO_UI_AAC_COMPIT_PARAMS, false, true);
            noUIAppParams = NO_UI_AAC_COMPIT_PARAMS;
            waitForNoUIAppToClose();
        } else {
            throw new UnsupportedFeatureException(res.getString("Feature_Not_Supported"));
        }
    }
    
    private double makeAnglePositive(double angle){
        // Adds full turns until the angle is above zero. For example, -0.5 becomes about 5.783,
        // and an input of exactly 0 becomes 2π, because the loop demands a strictly positive
        // value.
        while(!(angle > 0)){
            angle += (2 * PI);
        }
        return angle;
    }
    
    private String parseNoUIPointsToString(double[][] pointData){
        // Rows are joined as comma-and-space-separated values, each ending with a semicolon. For
        // example, {{1,2,3},{4,5,6}} becomes "1.0, 2.0, 3.0;4.0, 5.0, 6.0;". A null array gives
        // null, and an empty one gives an empty string.
        String unformattedPoints = null;
        if(null != pointData){
            unformattedPoints = "";
            int len1 = pointData.length;
            for(int i = 0; i < len1; i++){
                int len2 = pointData[i].length;
                for(int j = 0; j < len2 - 1; j++){
                    unformattedPoints += pointData[i][j] + ", ";
                }
                unformattedPoints += pointData[i][len2 - 1] + ";";
            }
        }
        
        return unformattedPoints;
    }
    
    public void runNoUIAAC(String points) throws TrackerException{
        // Treats the points as azimuth, zenith and distance, uses the existing level and
        // compensation values, and stores nothing as nominal.
        runNoUICompCal(points, false, true, false, false);
    }
    
    public void runNoUIAACWithCompensationOption(String points, boolean isPolar, boolean useExistingLevelAndCompVals,
            boolean storeCurrentLevelAndCompDataAsNominal, boolean calculateForProbeTip)
            throws TrackerException{
        // Passes every option through. calculateForProbeTip only takes effect when
        // storeCurrentLevelAndCompDataAsNominal is true.
        runNoUICompCal(points, isPolar, useExistingLevelAndCompVals, storeCurrentLevelAndCompDataAsNominal, calculateForProbeTip);
    }
    
    private void runNoUICompCal(String points, boolean isPolar, boolean useExistingLevelAndCompVals,
            boolean storeCurrentLevelAndCompDataAsNominal, boolean calculateForProbeTip)
            throws TrackerException{
        // A null or empty string falls back to the plain AAC run without user points, and the
        // other options are ignored.
        if(null == points || 0 == points.length()){
            runNoUIAAC();
        } else {
            try {
                // Rows are separated by semicolons and fields by commas. The first three fields
                // are required; the next four are optional and otherwise keep their defaults. For
                // example, "1.0, 2.0, 3.0, 4, 5" gives the row {1, 2, 3, 4, 5, 10, 0.000005}.
                String[] pointsStringArray = points.split(";");
                String[] pointDataStringArray;
                int len = pointsStringArray.length;
                double[][] pointDataArray = new double[len][7];
                for(int i = 0; i < len; i++){
                    pointDataStringArray = pointsStringArray[i].split(",");
                    final double[] measCoordinate = new double[]{Double.parseDouble(pointDataStringArray[0].trim()),
                        Double.parseDouble(pointDataStringArray[1].trim()),
                        Double.parseDouble(pointDataStringArray[2].trim())};
                    // pointCartToSphere rewrites x, y and z in place as azimuth, zenith and
                    // distance. Its status code is not checked.
                    if(isPolar){
                        // convert measCoordinate to spherical coordinates.
                        pointCartToSphere(measCoordinate);
                    }
                    
                    pointDataArray[i][0] = measCoordinate[0];//Azimuth.
                    // Negative angles are lifted into the range (0, 2π]. For example, an azimuth
                    // of -π/2 becomes 3π/2, while positive and zero angles are left alone.
                    if(pointDataArray[i][0] < 0){
                        pointDataArray[i][0] = makeAnglePositive(pointDataArray[i][0]);
                    }
                    pointDataArray[i][1] = measCoordinate[1];//Zenith.
                    if(pointDataArray[i][1] < 0){
                        pointDataArray[i][1] = makeAnglePositive(pointDataArray[i][1]);
                    }
                    pointDataArray[i][2] = measCoordinate[2];//Distance.
                    
                    // Defaults for the optional values.
                    pointDataArray[i][3] = -1;
                    pointDataArray[i][4] = -1;
                    pointDataArray[i][5] = MAX_NUMBER_OF_REPEATABILITY_CHECKS_FOR_AAC;
                    pointDataArray[i][6] = MAX_REPEATABILITY_TOLERANCE_FOR_AAC;
                    
                    // Rows with exactly five, six or seven fields fill the optional columns. Any
                    // other count, four for example, leaves every optional column at its default.
                    if(5 == pointDataStringArray.length){
                        pointDataArray[i][3] = Double.parseDouble(pointDataStringArray[3].trim());
                        pointDataArray[i][4] = Double.parseDouble(pointDataStringArray[4].trim());
                    } else if (6 == pointDataStringArray.length){
                        pointDataArray[i][3] = Double.parseDouble(pointDataStringArray[3].trim());
                        pointDataArray[i][4] = Double.parseDouble(pointDataStringArray[4].trim());
                        pointDataArray[i][5] = Double.parseDouble(pointDataStringArray[5].trim());
                    } else if (7 == pointDataStringArray.length){
                        pointDataArray[i][3] = Double.parseDouble(pointDataStringArray[3].trim());
                        pointDataArray[i][4] = Double.parseDouble(pointDataStringArray[4].trim());
                        pointDataArray[i][5] = Double.parseDouble(pointDataStringArray[5].trim());
                        pointDataArray[i][6] = Double.parseDouble(pointDataStringArray[6].trim());
                    }
                }
                
                runNoUICompCal(pointDataArray, useExistingLevelAndCompVals, storeCurrentLevelAndCompDataAsNominal, calculateForProbeTip);
            } catch (NumberFormatException ne){
                throw new TrackerException(res.getString("Invalid_Data_Format"));
            }
        }
    }
    
    private void runNoUICompCal(double[][] pointData, boolean useExistingLevelAndCompVals,
            boolean storeCurrentLevelAndCompDataAsNominal, boolean shouldCalculateForProbeTip)
            throws TrackerException{
        // Runs only on TrackerVector or TrackerCypher interfaces with AAC capability. Storing
        // values as nominal also needs isNoUICompCalCapable; without it the call throws before
        // anything starts.
        if((trackerIntf instanceof TrackerVector || trackerIntf instanceof TrackerCypher)
        && isAACNoUICapable()){
            if(storeCurrentLevelAndCompDataAsNominal && false == isNoUIAACWithCompensationOptionSupported()){
                throw new UnsupportedFeatureException(res.getString("Feature_Not_Supported"));
            }
            String unformattedPoints = parseNoUIPointsToString(pointData);
            if(null != unformattedPoints && unformattedPoints.length() > 0){
                // Each boolean becomes 1 or 0. The probe-tip flag is forced to 0 unless values are
                // stored as nominal.
                int useExistingLevelAndCompValsToUse = useExistingLevelAndCompVals ? 1 : 0;
                int storeCurrentLevelAndCompDataAsNominalToUse = storeCurrentLevelAndCompDataAsNominal ? 1 : 0;
                int calculateForProbeTipToUse = storeCurrentLevelAndCompDataAsNominal ? (shouldCalculateForProbeTip ? 1 : 0) : 0;
                // For the row {1,2,3,-1,-1,10,5e-6} with the flags true, false, true, the appended
                // text is "-UserPoints 1.0, 2.0, 3.0, -1.0, -1.0, 10.0, 5.0E-6;@1,0,0". The
                // probe-tip flag drops to 0 because nothing is stored as nominal.
                noUIAppParams = NO_UI_AAC_COMPIT_PARAMS + "-UserPoints " + unformattedPoints + "@" +
                        useExistingLevelAndCompValsToUse + "," + storeCurrentLevelAndCompDataAsNominalToUse + "," +
                        calculateForProbeTipToUse;
            }
            // The start always blocks here, so trackerApp is kept for abortNoUIAAC. The wait
            // afterwards happens only when blockingFlag is true.
            startApplicationFrame("CompIT", noUIAppParams, false, true);
            waitForNoUIAppToClose();
        } else {
            throw new UnsupportedFeatureException(res.getString("Feature_Not_Supported"));
        }
    }
    
    private boolean abortNoUIComp() throws TrackerException{
        // Needs the TrackerApp kept by a blocking compensation start; without it the call throws
        // UnsupportedFeatureException.
        if(null != trackerApp){
            // Let the application run at least 10 seconds before aborting it.
            long timeDifferenceInSec = System.currentTimeMillis() / 1000 - startingTimeForNoUIComp;
            // Makes sure the run is at least ten seconds old before aborting. If it started 4
            // seconds ago, the thread sleeps 6 seconds, and an interrupt cuts the sleep short.
            long sleepTimeInSec = 10 - timeDifferenceInSec;
            if(sleepTimeInSec > 0){
                try {
                    Thread.sleep(sleepTimeInSec * 1000);
                } catch (InterruptedException ie) {
                    
                }
            }
            
            // Returns true once abortApp has been called. The result does not say whether the
            // application has stopped yet.
            trackerApp.abortApp();
            
            return true;
        } else {
            throw new UnsupportedFeatureException(res.getString("Feature_Not_Supported"));
        }
    }
    
    private static void checkAndAddMatchingTrackerToList(Vector<Object[]> matchingTrackers, String ipAddress, String foundSerialNumber){
        // Deduplicates by serial number, ignoring case. The first address seen for a serial wins,
        // and later replies for it are dropped.
        int max = matchingTrackers.size();
        for(int i = 0; i < max; i++){
            Object[] trackerData = matchingTrackers.get(i);
            if(null != trackerData){
                if(foundSerialNumber.equalsIgnoreCase((String)trackerData[1])){
                    // Serial number already found, so exit with
                    // out adding duplicate data to list.
                    return;
                }
            }
        }
        matchingTrackers.add(new Object [] {ipAddress, foundSerialNumber});
    }
    
    private static Object[] getTrackerIPAddressFromSerialNumber(String srNumber) throws TrackerException {
        Vector<InetAddress> interfaceList = null;
        try{
            // Only non-loopback IPv4 addresses are probed. An empty list, or a failure to list
            // them, throws InternalTrackerException before anything is sent.
            interfaceList = getNICsHostAddresses();
        } catch(SocketException se){
            throw new InternalTrackerException(res.getString("Failed_To_Obtain_NIC_Addresses"));
        }
        if(0 == interfaceList.size()){
            // No NIC cards found, so Quit with error.
            throw new InternalTrackerException(res.getString("Failed_To_Obtain_NIC_Addresses"));
        }
        // The whole probe sequence is repeated with the long timeout only when the short one finds
        // no match. A tracker that answers within 300 ms never costs 3 s per interface.
        Object[] data  = getTrackerIPAddressFromSerialNumber(srNumber, interfaceList, SHORT_TIME_OUT);
        if(null == data){
            data = getTrackerIPAddressFromSerialNumber(srNumber, interfaceList, LONG_TIME_OUT);
        }
        return data;
    }
    
    private static Object[] getTrackerIPAddressFromSerialNumber(String serialNumber, Vector<InetAddress> interfaceList, int timeOut)
    throws InternalTrackerException, TrackerException, NumberFormatException {
        Object[] mlResponse = null;
        
        //check for new format first
        int port = TrackerV2_PORT;
        // Three probes run in order, each only if the one before found no match: the newer format
        // asking for the wireless interface, the newer format asking for the wired interface, and
        // finally the older format on its own port and group.
        String trvMessage = CYPHER_NETWORK_COMMAND
        + " " + ALL_TRACKERS + " " + TrackerV2_GET + " " + TrackerV2_WIRELESS_INTF;
        String groupAddr = NEW_MULTICAST_ADDRESS;
        
        // Only the wireless probe sets rejectDifferentSubnet. Wireless replies from trackers whose
        // first two address octets differ from the interface's are therefore discarded.
        mlResponse = getTrackerIPAddressFromSerialNumber(
                serialNumber, interfaceList, port, trvMessage, groupAddr, timeOut, true);
        
        if(mlResponse == null)
        { 
            // check for wired rather than wireless
            port = TrackerV2_PORT;
            trvMessage = CYPHER_NETWORK_COMMAND
            + " " + ALL_TRACKERS + " " + TrackerV2_GET + " " + TrackerV2_WIRED_INTF;
            groupAddr = NEW_MULTICAST_ADDRESS;
            
            mlResponse = getTrackerIPAddressFromSerialNumber(
                    serialNumber, interfaceList, port, trvMessage, groupAddr, timeOut, false);
        }
        
        if(mlResponse == null)
        { 
            // check the old response format.
            port = OLD_PORT;
            trvMessage = "Tracker IP Address Identification";
            groupAddr = OLD_GROUP;
            
            mlResponse = getTrackerIPAddressFromSerialNumber(
                    serialNumber, interfaceList, port, trvMessage, groupAddr, timeOut, false);
        }
        
        return mlResponse;
    }
    
    private static Object[] getTrackerIPAddressFromSerialNumber(String serialNumber, Vector<InetAddress> interfaceList,
            int port, String trvMessage,
            String groupAddr, int timeOut, boolean rejectDifferentSubnet)
    throws InternalTrackerException, TrackerException {
        InetAddress addr = null;
        try {
            // A group name that cannot be resolved leaves addr null, and the search still goes
            // ahead with that value.
            addr = InetAddress.getByName(groupAddr);
        } catch (UnknownHostException unknownException) {
            
        }
        //inet will be null in case the error for multicast address
        return getTrackerIPAddressFromSerialNumber(
                serialNumber, port, addr, trvMessage, interfaceList, timeOut, rejectDifferentSubnet);
    }
    
    private static Object[] getTrackerIPAddressFromSerialNumber(String serialNumber, int port, InetAddress addr,
            String trvMessage, Vector<InetAddress> interfaceList, int timeOut, boolean rejectDifferentSubnet)
    throws InternalTrackerException, TrackerException {
        Object[] mlResponse = null;
        // Replies are read into buffers of this many bytes; longer datagrams are cut to that
        // length by DatagramPacket.
        int packet_length = 112;
        //send packet with wildcard through all NIC cards
        int len = interfaceList.size();
        List<String> alltrackers = new ArrayList<String>(); // call these trackers as they respond to wildcard tracker id
        for(int i = 0; i < len; i++){
            InetAddress curIntf = interfaceList.elementAt(i);
            String intfIp = curIntf.getHostAddress();
            // The interface address without its last octet, so a.b.c.d becomes a.b.c. addToList
            // strips one more octet before comparing.
            String currSubNet = intfIp.substring(0, intfIp.lastIndexOf("."));
            try {
                // A fresh socket per interface, bound to the probe port, sends through that
                // interface only. Replies are filtered by prefix in addToList, so the probe's own
                // text is never stored even if it is received.
                MulticastSocket multicastSocket = new MulticastSocket(port);
                multicastSocket.setLoopbackMode(false);
                multicastSocket.setInterface(curIntf);
                multicastSocket.joinGroup(addr);
                
                byte[] buf = trvMessage.getBytes();
                DatagramPacket packet = new DatagramPacket(buf, buf.length, addr, port);
                multicastSocket.send(packet);
                // The timeout is set after sending, and each receive starts it afresh. The loop
                // ends only after one full period passes with no datagram, so steady traffic keeps
                // it listening.
                multicastSocket.setSoTimeout(timeOut);
                boolean receiveLastTime = true;
                // collect responses until the socket times out
                while(receiveLastTime){
                    try {
                        // get a response
                        byte[] buf1 = new byte[packet_length];
                        DatagramPacket recv = new DatagramPacket(buf1, buf1.length);
                        multicastSocket.receive(recv);
                        addToList(currSubNet, recv, rejectDifferentSubnet, alltrackers);
                    } catch (SocketTimeoutException ste) {
                        receiveLastTime = false;
                    }
                }
                multicastSocket.close();
            } catch (IOException ie) {
                // A socket error on any interface abandons the remaining interfaces and ends the
                // whole search with InternalTrackerException.
                throw new InternalTrackerException(res.getString("Failed_To_Find_Tracker_Using_Broadcast_Address"));
            }
        }
        
        Vector<Object[]> matchingTrackers = new Vector<Object[]>(10);
        
        int alltrackersMax = alltrackers.size();
        
        for(int i = 0; i < alltrackersMax; i++){
            String trackerPacket = alltrackers.get(i);
            String foundIPAddress = null;
            String foundSerialNumber = null;
            if(null != trackerPacket){
                // Newer replies carry space-separated fields after the prefix and one space. Field
                // 0 is the serial number and field 4 the address, and only serials whose suffix
                // matches the wanted one are kept.
                if(trackerPacket.startsWith(NEW_RESP)){
                    int beginIndexForTrackerDetails = NEW_RESP.length() + 1; // adding 1 for space
                    String trackerDetails = trackerPacket.substring(
                            beginIndexForTrackerDetails, trackerPacket.length());
                    String[] splitting = trackerDetails.split(" ");
                    foundIPAddress = splitting[4];
                    foundSerialNumber = splitting[0];
                    String [] srCheck = checkAndGetTrkIndex(serialNumber, foundSerialNumber);
                    if(srCheck[0].equals(srCheck[1])){
                        checkAndAddMatchingTrackerToList(matchingTrackers, foundIPAddress, foundSerialNumber);
                    }
                } else if(trackerPacket.startsWith(OLD_RESP)){
                    // The old response is made of 16 character fields.
                    int packetLen = 16;
                    // Older replies start their fields after 16 characters. Fields are 16
                    // characters each, trimmed: address, subnet mask, then the serial number in
                    // dotted form.
                    String trackerDetails = trackerPacket.substring(
                            16, trackerPacket.length());
                    foundIPAddress = trackerDetails.substring(0, packetLen).trim();
                    
                    String subnetMask = trackerDetails.substring(packetLen, 2 * packetLen).trim();
                    
                    String modifiedSerialNumber = trackerDetails.substring(2 * packetLen, 3 * packetLen).trim();
                    // The dotted serial is turned into its decimal value by StringToLong before
                    // the suffix comparison.
                    foundSerialNumber = StringToLong(modifiedSerialNumber);
                    
                    String [] srCheckArray = checkAndGetTrkIndex(serialNumber, foundSerialNumber);
                    String foundSerialSuffix = srCheckArray[0];
                    String wantedSerialSuffix = srCheckArray[1];
                    // A WIFI_ON marker in the fourth field means the fifth and sixth fields hold
                    // the wireless address and mask. The wireless address then replaces the first
                    // one.
                    if(trackerDetails.length() > (3 * packetLen)
                            && trackerDetails.substring(3 * packetLen, 4 * packetLen).trim().trim().equals("WIFI_ON")){
                        foundIPAddress = trackerDetails.substring(4 * packetLen, 5 * packetLen).trim();
                        subnetMask = trackerDetails.substring(5 * packetLen, 6 * packetLen).trim();
                    }
                    if(foundSerialSuffix.equals(wantedSerialSuffix)){
                        checkAndAddMatchingTrackerToList(matchingTrackers, foundIPAddress, foundSerialNumber);                         
                    }                    
                } 
            }
        }
        
        // Exactly one match is returned as {address, serial}. Two or more distinct serials with
        // the same ending throw TrackerException. No match returns null, so the caller goes on to
        // the next probe.
        if(1 == matchingTrackers.size()){
            return matchingTrackers.firstElement();
        } else if(matchingTrackers.size() > 1){
            for(int i = 0; i < matchingTrackers.size(); i++){
                Object [] trackerData = matchingTrackers.get(i);
                if(null != trackerData){
                }
            }
            formmater.applyPattern(res.getString("Multiple_Trks_Found_With_Same_Sr_Num"));
            
            throw new TrackerException(formmater.format(new Object[] {serialNumber}));
        } else {
            return mlResponse;
        }
    }
    
    private static String[] checkAndGetTrkIndex(String serialNumber, String foundSerialNumber){
        // Trims both serials to a common suffix length before they are compared. With wanted
        // 901234 and found 1234, both become 1234. With wanted 12345 and found 9912345, found
        // becomes 12345. A found serial of three characters or fewer, or a wanted one of three or
        // fewer, is left whole.
        String[] toReturn = new String[2];
        toReturn[0] = foundSerialNumber;
        toReturn[1] = serialNumber;
        
        int srlenFound = foundSerialNumber.length();
        if(foundSerialNumber.length() > 3){
            int srNumlen = serialNumber.length();
            if(srNumlen > srlenFound){
                srNumlen = srlenFound;
                serialNumber = serialNumber.substring((serialNumber.length() - srNumlen), serialNumber.length());
            }
            if((srNumlen > 3) && srNumlen <= foundSerialNumber.length()){
                foundSerialNumber = foundSerialNumber.substring(foundSerialNumber.length() - srNumlen, foundSerialNumber.length());
            }
        }
        
        toReturn[0] = foundSerialNumber;
        toReturn[1] = serialNumber;
        return toReturn;
    }
    
    private static Vector<InetAddress> getNICsHostAddresses() throws SocketException {
        // Every non-loopback IPv4 address on every interface is collected. IPv6 addresses are
        // skipped, since the callers take subnet prefixes by splitting at dots.
        Vector<InetAddress> interfaceList = new Vector<InetAddress> (10, 1);
        Enumeration e = null;
        try {
            e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) e.nextElement();
                Enumeration e2 = ni.getInetAddresses();
                while(e2.hasMoreElements()) {
                    InetAddress ip = (InetAddress) e2.nextElement();
                    //Exclude the IPV6 addresses as they are not allowed here
                    if(ip instanceof Inet6Address){
                    } else {
                        if(!ip.isLoopbackAddress()){
                            interfaceList.addElement(ip);
                        } else{
                            //this is  loopback address so exclude it
                        }
                    }
                }
            }
        } catch(SocketException se){
            throw se;
            
        }
        return interfaceList;
    }
    
    private static String StringToLong(String dottedSerial){
        int tokenCounter = 0;
        int [] octMul = new int[4];
        {
            StringTokenizer str = new StringTokenizer(dottedSerial, ".");
            while(str.hasMoreTokens()){
                octMul[tokenCounter++] = Integer.parseInt(str.nextToken());
            }
        }
        long uLong = 0;
        for(int i = 0; i < 4; i++){
            uLong = (long)(uLong + (octMul[3 - i] * Math.pow(256, i)));
        }
        
        return Long.toString(uLong);
    }
    
    private static void addToList(String currSubNet, DatagramPacket packet, boolean rejectDifferentSubnet, List<String> trackers) {
        int sameSubnet = 0;
        // PC subnet prefix without the last two octets of the interface address.
        String currSubNetPC_inner = currSubNet.substring(0, currSubNet.lastIndexOf("."));
        // The string is built from the whole receive buffer, so it includes any unused bytes after
        // the reply. The parsing below reads fields from the front.
        String recvBufStr = new String(packet.getData());
        if(recvBufStr.startsWith(OLD_RESP) || recvBufStr.startsWith(NEW_RESP)){
            String trackerIP_inner = "";
            if(recvBufStr.startsWith(OLD_RESP)){
                trackerIP_inner = recvBufStr.substring(16, recvBufStr.length());
                trackerIP_inner = (trackerIP_inner.substring(0, 16)).trim();
            } else if(recvBufStr.startsWith(NEW_RESP)) {
                // Newer replies reporting failure, a format error, or an address of None are
                // dropped without being stored.
                if(recvBufStr.contains("Fail") || recvBufStr.contains("Invalid Format")){
                    return;
                }
                trackerIP_inner = recvBufStr.substring(
                        (NEW_RESP.length() + 1), recvBufStr.length());
                String[] splitting = trackerIP_inner.split(" ");
                trackerIP_inner = splitting[4];
                if(trackerIP_inner.equalsIgnoreCase("None")){
                    return;
                }
            }
            
            // Two octets are removed from the tracker address as well, so a.b.c.d and a.b.x.y
            // count as the same subnet because both give a.b.
            String currSubNet_inner = trackerIP_inner.substring(0, trackerIP_inner.lastIndexOf("."));
            String currSubNetTrk_inner = currSubNet_inner.substring(0, currSubNet_inner.lastIndexOf("."));
            if(currSubNetPC_inner.equals(currSubNetTrk_inner)){
                sameSubnet = 1;
            }
            
            //if rejectDifferentSubnet is set to true then return only when tracker is in same subnet as PC
            if(rejectDifferentSubnet == true && sameSubnet == 0){
                return;
            }
            // The stored text is the reply followed by 1 for the same two-octet prefix or 0
            // otherwise. With rejectDifferentSubnet set, a 0 reply is never stored.
            trackers.add(recvBufStr + sameSubnet);
        }
    }
    
    /**
     * Checks if the tracker found for the specified trackerIP is of the
     * expected type and returns its IP address.
     */
    static String checkAndGetIPAddress(String trackerIP, String expectedTrackerType)
    throws TrackerException {
        return checkAndGetIPAddress(trackerIP, expectedTrackerType, ProtocolType.PROTOCOL_FTP);
    }
    /**
     * Identification opens a connection to the tracker, so this is a full network round trip. If
     * the tracker cannot be identified, getTrackerIPAndType_New throws before the comparison runs.
     */
    static String checkAndGetIPAddress(String trackerIP, String expectedTrackerType, int protocolType)
    throws TrackerException {
        String [] trackerTypeAndIPConnected = null;
        if(null != trackerIP){
            trackerIP = trackerIP.trim();
        }
        trackerTypeAndIPConnected = getTrackerIPAndType_New(trackerIP, protocolType);
        // Compares the identified class name, ignoring case, with expectedTrackerType. On a
        // match, the identified address is returned.
        if(false == trackerTypeAndIPConnected[0].equalsIgnoreCase(expectedTrackerType)){
            formmater.applyPattern(res.getString("Illegal_Connection_Attempt_Detected"));
            
            throw new TrackerException(formmater.format(new Object [] {expectedTrackerType, expectedTrackerType}));
        }
        return trackerTypeAndIPConnected[1];
    }
    
    /**
     * Checks if the specified userParameter is IP Address or serial number.
     */
    static boolean isUserParameterValidIPAddress(String userParameter) throws TrackerException{
        boolean result = false;
        int numberOfOctets = 4;
        int [] octet = new int[4];
        String[] userParameterString;
        // Splits on literal dots. Java drops trailing empty parts, so 1.2.3. has three parts and
        // is treated as a serial number, not an address.
        userParameterString = userParameter.split("\\.");
        if(numberOfOctets != userParameterString.length){
            // user has not specified an IP Address in correct format.
            // may be he has specified serial number, which should be treated like that
            return false;
        } else {
            try {
                for(int i = 0; i < numberOfOctets; i++){
                    octet[i] = Integer.parseInt(userParameterString[i]);
                    if(octet[i] < 0 || octet[i] > 255){
                        throw new ConnectFailedException(res.getString("Illegal_IP_Address_Specified"));
                    }
                }
                result = true;
            } catch(NumberFormatException ne){
                result = false;
            }
            return result;
        }
    }
    
    /**
     * Returns the tracker type and IP address for the specified serial number or IP address.
     *
     * @param protocolType 0 (ProtocolType.PROTOCOL_FTP) to connect to the tracker with FTP, or 1
     * (ProtocolType.PROTOCOL_SFTP) to connect with sFTP.
     */
    private static String[] getTrackerIPAndType(String srNum, int protocolType) throws TrackerException {
        String[] trackerInfo = Tracker.getTrackerIPAndType(srNum, false, protocolType);
        return trackerInfo;
    }
    
    public int applicationPercentComplete(String appName) throws TrackerException{
        // Read from the interface object without a transaction.
        return trackerIntf.applicationPercentComplete(appName);
    }
    
    public int smartWarmupWaitState() throws TrackerException {
        int retval = 0;
        Object args[] = new Object[1];
        args[0] = CommandThread.GET_STABILITY_WAIT_STATE;
        // Returns 0 when blocking is off, because no reply is awaited.
        Object retArgs[] = doThreadTransaction(args, blockingFlag);
        if (null != retArgs) {
            retval = ((Integer)retArgs[0]).intValue();
        }
        return retval;
    }
    
    public boolean home(boolean strict, boolean useTrackerHoming) throws TrackerException {
        Object[] args = new Object[3];
        // Strict mode and tracker-side homing go out as args[1] and args[2]. The Boolean reply is
        // returned, and a null reply array throws.
        args[0] = CommandThread.HOME_IF_TARGET_PRESENT;
        args[1] = strict;
        args[2] = useTrackerHoming;
        
        Object[] retArgs = doThreadTransaction(args, true);
        if(null != retArgs){
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public void connect() throws TrackerException{
        // ipAddressToUse is set only by a constructor that had to discover the tracker. Objects
        // created from a class name or from a TrackerInterface throw here.
        if(null == ipAddressToUse){
            throw new TrackerException(res.getString("Cannot_Create_Tracker_Object"));
        } else {
            // connect now
            Object args[] = new Object[4];
            args[0] = CommandThread.CONNECT;
            args[1] = ipAddressToUse;
            // Uses the same fixed login and empty password that the identification step uses.
            args[2] = "user";
            args[3] = "";
            doThreadTransaction(args, blockingFlag);
        }
    }
    
    public void resetCameras() throws TrackerException{
        Object args[] = new Object[3];
        args[0] = CommandThread.RESET_CAMERAS;
        
        doThreadTransaction(args, blockingFlag);
    }
    
    public void comboSearch(double azimuth, double zenith,
            boolean usePreviousUserDefinedConeSize) throws TrackerException {
        // The angle-only overload sends -1.0 for the three trims, and the trims-only overload
        // sends -1 for both angles. The full overload sends whatever it receives, so -1 is what an
        // unspecified part arrives as.
        comboSearch(-1.0, -1.0, -1.0, azimuth, zenith, usePreviousUserDefinedConeSize);
    }
    
    public void comboSearch(double rightTrimVal, double bottomtrimVal,
            double distanceTrimVal, boolean usePreviousUserDefinedConeSize)
            throws TrackerException {
        comboSearch(rightTrimVal, bottomtrimVal, distanceTrimVal, -1, -1,
                usePreviousUserDefinedConeSize);
    }
    
    public void comboSearch(double rightTrimVal, double bottomtrimVal,
            double distanceTrimVal, double azimuth, double zenith,
            boolean usePreviousUserDefinedConeSize) throws TrackerException {
        Object args[] = new Object[7];
        args[0] = CommandThread.COMBO_SEARCH;
        args[1] = rightTrimVal;
        args[2] = bottomtrimVal;
        args[3] = distanceTrimVal;
        args[4] = azimuth;
        args[5] = zenith;
        args[6] = usePreviousUserDefinedConeSize;
        doThreadTransaction(args, blockingFlag);
        
    }
    
    public void comboSearchInternal(double startDistance, double stopDistance,
            double limitDistance) throws TrackerException{
        Object args[] = new Object[4];
        // The no-argument comboSearch sends -1 for all three distances.
        args[0] = CommandThread.COMBO_SEARCH_INTERNAL;
        args[1] = startDistance;
        args[2] = stopDistance;
        args[3] = limitDistance;
        doThreadTransaction(args, blockingFlag);
    }
    
    public void comboSearch() throws TrackerException {
        comboSearchInternal(-1, -1, -1);
    }
    
    /**
     * Empty until a constructor sets it to the trimmed name or to the identified class name.
     */
    private String trackerType = "";
    public String getTrackerType(){
        return trackerType;
    }
    
    private static final int PACKET_LENGTH = 200;
    private static final int TIMEOUT = 3000;
    private static final int OLD_PORT = 4000;
    private static final String OLD_GROUP = "224.0.0.40";
    
    private static final int NEW_PORT = 54000;
    private static final String NEW_GROUP = "239.0.0.40";
    
    public boolean didAACPassSinceInitialization () throws TrackerException{
        boolean setupResult = false;
        Object args[] = new Object[1];
        args[0] = CommandThread.DID_LAST_AAC_SINCE_INIT_PASS;
        Object[] retObjects = doThreadTransaction(args, true);
        if(null != retObjects){
            setupResult = ((Boolean)retObjects[0]).booleanValue();
        } else {
            throw new NoDataAvailableException();
        }
        return setupResult;
    }
    
    /**
     * PI comes from Math.PI. TINY is the magnitude below which pointCartToSphere treats a
     * coordinate as zero.
     */
    private final double PI = Math.PI;
    private final double TINY = 1.e-14;
    
    /**
     * Converts x, y, z in place to azimuth, zenith and distance, and returns a status. 0 is a
     * normal point, -1 the origin (all zeros), -2 a point on the positive z axis, and -3 one on
     * the negative z axis. The three axis cases bypass atan2 and acos.
     */
    private final int pointCartToSphere(final double point[]){
        double r;
        if (Math.abs(point[0]) < TINY && Math.abs(point[1]) < TINY)	{
            if (Math.abs(point[2]) < TINY) {
                point[0] = point[1] = point[2] = 0.0;
                return(-1);
            } else {	// z!=0, x=y=0
                if (point[2] > 0) {
                    point[0] = point[1] = 0.0;
                    point[2] = point[2];
                    return(-2);
                } else {
                    point[0] = point[1] = 0.0;
                    point[2] = -point[2];
                    point[1] = -(PI);
                    return(-3);
                }
            }
        }
        r = get3DPtDistance(point);
        // For example, (1, 1, 0) becomes azimuth π/4, zenith π/2 and distance √2, about 1.414.
        point[0] = Math.atan2(point[1], point[0]);
        point[1] = Math.acos(point[2]/r);
        
        point[2] = r;
        
        return (0);
    }
    private double get3DPtDistance(double[] apnt3Ds) {
        return Math.sqrt(apnt3Ds[0] * apnt3Ds[0] +
                apnt3Ds[1] * apnt3Ds[1] +
                apnt3Ds[2] * apnt3Ds[2]);
    }
    
    /**
     * Holds exclusive access and forced blocking while it streams point measurements, converts
     * them to Cartesian coordinates and fits a sphere. The fitted centre is returned as a measured
     * point. The finally block restores blocking and access even when a read fails.
     */
    private MeasurePointData hiddenPointMeasurement() throws TrackerException{
        MeasurePointData spherePointComputed = null;
        boolean blockingVal = getBlocking();
        boolean exclusiveAccessSet = exclusiveAccessForCurrentThread();
        // Exclusive access is taken only if this thread does not already own it, and it is
        // released in finally only in that case, so a caller that already owns it keeps it.
        if(false == exclusiveAccessSet){
            setExclusiveAccess();
        }
        try{
            ArrayList<double[]> sphereData = new ArrayList<double[]>();
            // Blocking is forced on so the reads below go straight to the command thread. The
            // previous value is restored in finally.
            setBlocking(true);
            MeasureCfg measureConfig = new MeasureCfg(1, new NullFilter(),
                    new NullStartTrigger(), new DistanceTrigger(.001));
            startMeasurePoint(measureConfig);
            // status of the computed point: 0 while measuring, 1 or 2 as reported by the measurements.
            int pointStatus = 0;
            double lastMeasTime = 0;
            // Collection ends when needMoreSphereData finds enough well-spread, non-planar points,
            // or when a record has status 2. The loop spins without sleeping while no records are
            // buffered.
            while(SphereFit.needMoreSphereData(sphereData) && pointStatus != 2){
                int availableMeasurements = availableMeasurements();
                if(availableMeasurements > 0){
                    // The buffered count is passed as the request, so the read never asks for more
                    // than exists. The last record's time is kept for the result.
                    MeasurePointData[] measurePointData = readMeasurePointData(availableMeasurements);
                    lastMeasTime = measurePointData[availableMeasurements - 1].time();
                    for(int i = 0; i < availableMeasurements; i++){
                        // A record with status 2 stops the batch and the whole collection. Status
                        // 1 marks the result, but collection continues.
                        if(measurePointData[i].status() == 2){
                            pointStatus = 2;
                            break;
                        }
                        // Spherical to Cartesian: x = d·sin(zenith)·cos(azimuth), y =
                        // d·sin(zenith)·sin(azimuth), z = d·cos(zenith). This is the same mapping
                        // as SphereFit.cartesian.
                        sphereData.add(new double[] {
                            measurePointData[i].distance() * Math.sin(measurePointData[i].zenith()) * Math.cos(measurePointData[i].azimuth()),
                            measurePointData[i].distance() * Math.sin(measurePointData[i].zenith()) * Math.sin(measurePointData[i].azimuth()),
                            measurePointData[i].distance() * Math.cos(measurePointData[i].zenith())});
                        if(measurePointData[i].status() == 1){
                            pointStatus = 1;
                        }
                    }
                }
            }
            // needMoreSphereData never stops with 500 points or fewer, so fewer than 50 here means
            // a status-2 record cut collection short.
            if(sphereData.size() < 50){
                throw new TrackerException(res.getString("Not_Enough_Data_To_Compute_Hidden_Point"));
            }
            double[] computedVals = SphereFit.computeSphereAndResiduals(sphereData.toArray(new double [sphereData.size()][3]), false);
            
            //Check for tolerance.
            double calculatedTolerance = 2e-5 + 5e-6 * computedVals[2];
            if(pointStatus == 0 && (computedVals[4] > 0.33 * calculatedTolerance ||
                    computedVals[5] > 0.8 * calculatedTolerance)){
                pointStatus = 1;
            }
            // The fitted centre, as azimuth, zenith and distance, becomes the point. The residual
            // standard deviation is the third deviation component.
            spherePointComputed = new MeasurePointData(lastMeasTime, computedVals[0], computedVals[1], computedVals[2],
                    pointStatus, new MeasurePointStdDev(0,0, computedVals[6]));
        } finally {
            //turn off measurements.
            stopMeasurePoint();
            
            // set blocking flag to earlier value.
            setBlocking(blockingVal);
            
            // Access is released only if this method acquired it, matching the test at the start.
            if(false == exclusiveAccessSet){
                clearExclusiveAccess();
            }
        }
        
        return spherePointComputed;
    }
    
    
    /**
     * Static numeric helpers: a linear least-squares sphere fit, a stop test for collecting
     * spread-out, non-planar points, small vector operations and an LU solver. All points are
     * three-element arrays.
     */
    private static class SphereFit{
        /**
         * needMoreSphereData considers stopping only with more than this many points, so at least
         * 501.
         */
        public static int minPts = 500;
        /**
         * The two farthest points must be more than this far apart, in the unit of the measured
         * distances, before the planarity test runs.
         */
        public static double minDist = 0.1;
        
        /**
         * Some point must lie farther than this from the plane through three spread-out points
         * before collection may stop.
         */
        public static double planeDist = 0.025;
        
        /**
         * Returns seven values: azimuth, zenith and distance of the centre, the radius, the mean
         * absolute residual, the largest residual, and the population standard deviation of the
         * points' distances from the centre. With polar true, the input is converted from
         * spherical coordinates first.
         */
        public static double[] computeSphereAndResiduals(double[][]
                pData, boolean polar) {
            int ptCount = pData.length;
            double[] spDef = new double[7];
            double maxError = 0;
            double sumError = 0;
            double[] e = new double [ptCount];
            
            double[][] cData = polar ? cartesian(pData) : pData;
            
            double[] cDef = sphereFit(cData);
            
            // Compute distances from each point to sphere center.
            for (int i=0; i<ptCount; i++) {
                double x = cData[i][0] - cDef[0];
                double y = cData[i][1] - cDef[1];
                double z = cData[i][2] - cDef[2];
                e[i] = Math.sqrt(x*x + y*y + z*z);
                // Compute max error, total error.
                double err = Math.abs(cDef[3] - e[i]);
                if (err > maxError) {
                    maxError = err;
                }
                sumError += err;
            }
            
            // Return spherical coordinates.
            double[] s = spherical(cDef);
            spDef[0] = s[0];	// azimuth.
            spDef[1] = s[1];	// zenith.
            spDef[2] = s[2];	// distance.
            spDef[3] = cDef[3];	// radius.
            spDef[4] = sumError / ptCount;	// avg error.
            spDef[5] = maxError;	// maximum error.
            // stdDev is taken over the distances e from the centre, not over the absolute
            // residuals.
            double stdError = stdDev(e);
            spDef[6] = stdError;
            
            return spDef;
        }
        
        //  Returns sphere definition (cx, cy, cz, r) giving least-squares
        //  best fit sphere to points.
        private static double[] sphereFit(double[][] pData) {
            // Solve overconstrained linear equations AX=B for least-squares
            // best fit X (in A-transpose A X = A-transpose B).
            int ptCount = pData.length;
            // ata collects the sums of x, y, z and their pairwise products. bu collects the sums
            // of |p|² times 1, x, y and z. Together they form the 4×4 normal equations for the
            // unknowns (G, D, E, F).
            double[] ata = new double[9];
            double[] bu = new double[4];
            double[] mx = new double[3];
            
            // build matrix a' * a ( == sum-of-squares matrix)
            for (int i=0; i<ptCount; i++) {
                ata[0] += pData[i][0];
                ata[1] += pData[i][1];
                ata[2] += pData[i][2];
                ata[3] += pData[i][0] * pData[i][0];
                ata[4] += pData[i][0] * pData[i][1];
                ata[5] += pData[i][0] * pData[i][2];
                ata[6] += pData[i][1] * pData[i][1];
                ata[7] += pData[i][1] * pData[i][2];
                ata[8] += pData[i][2] * pData[i][2];
                // Use magnitude^2 as b term (solve a' a x = a' b)
                double magSq = pData[i][0] * pData[i][0] +
                        pData[i][1] * pData[i][1] +
                        pData[i][2] * pData[i][2];
                bu[0] += magSq;
                bu[1] += magSq * pData[i][0];
                bu[2] += magSq * pData[i][1];
                bu[3] += magSq * pData[i][2];
            }
            double [][]a = {{ptCount, ata[0], ata[1], ata[2]},
            {ata[0], ata[3], ata[4], ata[5]},
            {ata[1], ata[4], ata[6], ata[7]},
            {ata[2], ata[5], ata[7], ata[8]}};
            // The right-hand side is negated because the sphere equation moves x²+y²+z² to the
            // other side.
            double [] b = {-bu[0], -bu[1], -bu[2], -bu[3]};
            
            // solve overwrites a, which is built fresh on each call.
            double [] y = solve(a, b);
            
            // Fill in sphere definition from solution
            mx[0] = -0.5 * y[1];
            mx[1] = -0.5 * y[2];
            mx[2] = -0.5 * y[3];
            double radius = Math.sqrt(mx[0]*mx[0] + mx[1]*mx[1] +
                    mx[2]*mx[2] - y[0]);
            
            double[] cDef = new double[4];
            cDef[0] = mx[0];	// center x.
            cDef[1] = mx[1];	// center y.
            cDef[2] = mx[2];	// center z.
            cDef[3] = radius;	// radius.
            return cDef;
        }
        
        /**
         * Returns false only when there are more than minPts points, the farthest pair is more
         * than minDist apart, and some point is more than planeDist from the plane. Every other
         * case returns true. The farthest-pair search compares every pair, 179,700 distances for
         * 600 points, and runs on each loop pass of hiddenPointMeasurement.
         */
        public static boolean needMoreSphereData(ArrayList<double []> pData){
            boolean needMoreData = true;
            if(pData.size() > minPts){
                // find the two points farthest apart.
                int max = pData.size();
                double maxDistance = 0;
                int index1 = -1;
                int index2 = -1;
                double point1[] = null;
                double point2[] = null;
                for(int i = 0; i < max - 1; i++){
                    point1 = pData.get(i);
                    for(int j = i + 1; j < max; j++){
                        point2 = pData.get(j);
                        double distance = distancePointPoint(point1, point2);
                        if(distance > maxDistance){
                            index1 = i;
                            index2 = j;
                            maxDistance = distance;
                        }
                    }
                }
                point1 = pData.get(index1);
                point2 = pData.get(index2);
                // When the spread is too small the method returns true, so collection continues.
                if(maxDistance > minDist){
                    // check for points lying on different planes.
                    // find the farthest point from line joining point1 and
                    // point2 and use the three points as a plane.
                    double pointLineDist = 0.0;
                    int index3 = -1;
                    for(int i = 0; i < max; i++){
                        if(i == index1 || i == index2){
                            continue;
                        }
                        double [] point = pData.get(i);
                        double dist = distancePointLine(point1, point2, point);
                        if(dist > pointLineDist){
                            pointLineDist = dist;
                            index3 = i;
                        }
                    }
                    
                    // The third point is the one farthest from the line through the first two. The
                    // cross product of the two edge vectors gives the plane normal.
                    double[] point3 = pData.get(index3);
                    double [] vectorFrompoint3topoint1 = minus(point1, point3);
                    double [] vectorFrompoint3topoint2 = minus(point2, point3);
                    
                    double [] planeParams = cross(vectorFrompoint3topoint1, vectorFrompoint3topoint2);
                    boolean planarCheckFailed = false;
                    // now check for distance of any other point from this plane.
                    for(int i = 0; i < max; i++){
                        // The three defining points are skipped, since they lie on the plane by
                        // construction.
                        if(i == index1 || i == index2 || i == index3){
                            continue;
                        }
                        double [] point = pData.get(i);
                        if(distancePointPlane(point3, planeParams, point) > planeDist){
                            planarCheckFailed = true;
                            break;
                        }
                    }
                    
                    if(planarCheckFailed){
                        // points are not all on one plane, enough data collected
                        return false;
                    }
                }
            }
            return needMoreData;
        }
        
        private static double [][] cartesian (double[][] spData) {
            // Converts each row of azimuth, zenith and distance to x, y, z.
            int sz = spData.length;
            double [][] cp = new double[sz][3];
            for (int i=0; i<sz; i++) {
                cp[i] = cartesian(spData[i]);
            }
            return cp;
        }
        
        private static double[] cartesian(double[] spPt) {
            double[] cp;
            cp = new double [3];
            // x = d·sin(zenith)·cos(azimuth), y = d·sin(zenith)·sin(azimuth), z = d·cos(zenith).
            // For example, azimuth 0, zenith π/2 and distance 2 give (2, 0, 0).
            cp[0] = spPt[2] * Math.sin(spPt[1]) * Math.cos(spPt[0]);
            cp[1] = spPt[2] * Math.sin(spPt[1]) * Math.sin(spPt[0]);
            cp[2] = spPt[2] * Math.cos(spPt[1]);
            return cp;
        }
        
        private static double[] spherical(double[] cPt) {
            // The inverse of cartesian. Azimuth comes from atan2(y, x) and zenith from acos(z /
            // |p|), so (0, 0, 3) gives azimuth 0, zenith 0 and distance 3.
            double mag = Math.sqrt(cPt[0]*cPt[0] + cPt[1]*cPt[1] +
                    cPt[2]*cPt[2]);
            double[] sp = new double [3];
            sp[0] = Math.atan2(cPt[1], cPt[0]);
            sp[1] = Math.acos(cPt[2] / mag);
            sp[2] = mag;
            return sp;
        }
        
        private static double avg(double[] data) {
            // Arithmetic mean. An empty array divides by zero and yields NaN.
            double avg = 0.0;
            int len = data.length;
            for (int i=0; i<len; i++) {
                avg += data[i];
            }
            avg /= len;
            return avg;
        }
        
        private static  double stdDev(double[] data) {
            // Population standard deviation, dividing by n rather than n - 1. For {1, 3} the mean
            // is 2, the variance is 1 and the result is 1.
            int i;
            double avg = avg(data);
            int datalen = data.length;
            double sqDiffSum = 0.0;
            double iDiffSq;
            double iDiff;
            for (i=0; i<datalen; i++) {
                iDiff = data[i] - avg;
                iDiffSq = iDiff * iDiff;
                sqDiffSum += iDiffSq;
            }
            double variance = sqDiffSum / datalen;
            double stdDev = Math.sqrt(variance);
            return stdDev;
        }
        
        private static double distancePointPoint(double[] point1, double[] point2){
            return magnitude(minus(point1, point2));
        }
        
        private static double distancePointLine(double[] point1, double[] point2,
                double[] point3){
            double [] vectorFromPoint3toPoint1 = minus(point3, point1);
            double [] vectorFromPoint3toPoint2 = minus(point3, point2);
            double [] crossProduct = cross(vectorFromPoint3toPoint1, vectorFromPoint3toPoint2);
            // distance of point3 from the line formed by point1 and point2 =
            // magnitude of the cross product / distance between point1 and point2
            return magnitude(crossProduct) / magnitude(minus(point2, point1));
        }
        
        private static double distancePointPlane(double[] pointOnPlane, double[] planeEqn,
                double [] point){
            // normalise plane normal
            double mag = magnitude(planeEqn);
            double [] normalisedPlaneEqn = { planeEqn[0]/mag, planeEqn[1]/mag, planeEqn[2]/mag };
            
            // get vector from given point to point on plane
            double [] vectorBetweenPointToPointOnPlane = minus(point, pointOnPlane);
            
            // distance of point from plane = dot product of above vector
            // and normalised plane eqn.
            return dot(vectorBetweenPointToPointOnPlane, normalisedPlaneEqn);
        }
        
        private static double magnitude(double [] v1){
            return Math.sqrt(v1[0]*v1[0] + v1[1]*v1[1] + v1[2]*v1[2]);
        }
        
        private static double [] minus(double [] v1, double [] v2){
            double [] result = {v1[0] - v2[0],
            v1[1] - v2[1],
            v1[2] - v2[2]};
            return result;
        }
        
        private static double [] cross(double []v1, double []v2){
            // Standard right-handed cross product. For example, (1,0,0)×(0,1,0) is (0,0,1).
            double [] result= { v1[1]*v2[2] - v1[2]*v2[1],
            v1[2]*v2[0] - v1[0]*v2[2],
            v1[0]*v2[1] - v1[1]*v2[0]};
            return result;
        }
        
        private static double dot(double []v1, double []v2){
            return (v1[0]*v2[0] + v1[1]*v2[1] + v1[2]*v2[2]);
        }
        
        /**
         * Solves A x = b by LU decomposition. The matrix a is overwritten.
         * @param a  Square matrix.
         * @param b  Right hand side, length matches square matrix.
         * @returns The solution x.
         */
        private static double [] solve(double [][] a, double []b) {
            // LU decomposition with partial pivoting, followed by forward and back substitution.
            // The matrix a is overwritten with L below the diagonal and U on and above it, and pi
            // records the row order applied to b.
            int m = a.length;
            int n = a[0].length;
            
            //	Decompose w/ Crout's algorithm, a == LU.
            int i, j, k;
            // pi starts as the identity and follows every row swap, so b can be permuted the same
            // way afterwards.
            int[] pi = new int[m];
            for (i=0; i<m; i++) {
                pi[i] = i;
            }
            double[] colj = new double[m];
            double[] rowi;
            double dot;
            for (j=0; j<n; j++) {
                // Make copy of jth column of a
                for (k=0; k<m; k++) {
                    colj[k] = a[k][j];
                }
                // Premultiply by L inverse 'cause it's missing diagonal.
                for (i=0; i<m; i++) {
                    // Each element of column j is reduced by the dot product of the
                    // already-computed L row part with the column copy, up to min(i, j) terms.
                    // This is Crout's update.
                    rowi = a[i];
                    int u = i;
                    if (u > j) {
                        u = j;
                    }
                    for (k=0, dot=0; k<u; k++) {
                        dot += rowi[k] * colj[k];
                    }
                    // Complete this element of U.
                    colj[i] -= dot;
                    rowi[j] = colj[i];
                }
                
                // Pivot, find largest element below diagonal.
                int p = j;
                for (i=j+1; i<m; i++) {
                    if (Math.abs(colj[i]) > Math.abs(colj[p])) {
                        p = i;
                    }
                }
                // Swap rows, p came from rows below j, thus >= j.
                if (p != j) {
                    double tmp = 0.0;
                    for (k=0; k<n; k++) {
                        tmp = a[p][k];
                        a[p][k] = a[j][k];
                        a[j][k] = tmp;	// the swap.
                    }
                    k   = pi[p];
                    pi[p] = pi[j];
                    pi[j] = k;
                }
                
                // Normalize colj by diagonal element of U
                if (j<m & a[j][j]!=0.0) {
                    for (i=j+1; i<m; i++) {
                        a[i][j] /= a[j][j];
                    }
                }
            }
            // Apply the row permutation to b
            double[] x = new double[pi.length];
            // b is reordered by the recorded permutation before substitution. For example, after
            // one swap of rows 0 and 2, x[0] takes b[2].
            for (i=0; i<pi.length; i++) {
                x[i] = b[pi[i]];
            }
            // Forward substitution with L
            for (i=0; i<n; i++) {
                for (j=i+1; j<n; j++) {
                    x[j] -= x[i] * a[j][i];
                }
            }
            // Back substitution with U
            for (i=n-1; i>=0; i--) {
                x[i] /= a[i][i];
                for (j=0; j<i; j++) {
                    x[j] -= x[i] * a[j][i];
                }
            }
            return x;
        }
    }
    
    /*
     Following method returns the battery charge remaining.
     */
    public int batteryChargeRemaining(int battery) throws TrackerException{
        // The battery index is boxed as an Integer, and a null reply array throws
        // NoDataAvailableException.
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.GET_BATTERY_CHARGE_REMAINING, new Integer(battery)}, true);
        if (null != objectArray) {
            return ((Integer)objectArray[0]).intValue();
        }
        throw new NoDataAvailableException();
    }
    
    /**
     * Request that we leave factory mode.
     */
    public void factoryDisconnect(String password)
    throws TrackerException {
        Object args[] = new Object[2];
        args[0] = CommandThread.FACTORY_DISCONNECT;
        // The password is passed through new String, so a null password throws
        // NullPointerException before anything is sent.
        args[1] = new String(password);
        doThreadTransaction(args, blockingFlag);
    }
    
    /*
     Following method returns the battery state.
     */
    public int batteryState(int battery) throws TrackerException{
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.GET_BATTERY_STATE, new Integer(battery)}, true);
        if (null != objectArray) {
            return ((Integer)objectArray[0]).intValue();
        }
        throw new NoDataAvailableException();
    }    
    
    /**
     * Changes the power button state.
     *
     * @param buttonState The new power button state.
     */
    public void changePowerButtonState(boolean buttonState) throws TrackerException{
        // Waits for the reply, like every other state change on this object.
        doThreadTransaction(new Object[] {CommandThread.CHANGE_POWER_BUTTON_STATE, buttonState}, true);
    }
    
    /*
     Following method returns the power button state.
     */
    public boolean powerButtonState() throws TrackerException{
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.GET_POWER_BUTTON_STATE}, true);
        if (null != objectArray) {
            return ((Boolean)objectArray[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public void reboot() throws TrackerException{
        // Waits for the reply to REBOOT_TRACKER. What happens to the connection afterwards is up
        // to the command thread.
        doThreadTransaction(new Object[] {CommandThread.REBOOT_TRACKER}, true);
    }
    
    public boolean isFollowMeCapable() throws TrackerException{
        // Capability and state queries in this group wait for their reply, and a null reply array
        // becomes NoDataAvailableException.
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.CHECK_FOLLOW_ME_CAPABLE}, true);
        if (null != objectArray) {
            return ((Boolean)objectArray[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean isFollowMeOn() throws TrackerException{
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.GET_FOLLOW_ME_MODE}, true);
        if (null != objectArray) {
            return ((Boolean)objectArray[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public void changeFollowMeState(boolean followOn) throws TrackerException{
        doThreadTransaction(new Object[] {CommandThread.CHANGE_FOLLOW_ME_MODE, followOn}, true);
    }
    
    public double getFollowMeSearchRadius() throws TrackerException{
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.GET_FOLLOW_ME_SEARCH_RADIUS}, true);
        if (null != objectArray) {
            return ((Double)objectArray[0]).doubleValue();
        }
        throw new NoDataAvailableException();
    }
    
    public void changeFollowMeSearchRadius(double searchRadius) throws TrackerException{
        // The radius is boxed as a Double, and the call waits for the reply.
        doThreadTransaction(new Object[] {CommandThread.CHANGE_FOLLOW_ME_SEARCH_RADIUS, new Double(searchRadius)}, true);
    }
    
    public boolean sixDofCapable() throws TrackerException{
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.CHECK_SIX_DOF_CAPABLE}, true);
        if (null != objectArray) {
            return ((Boolean)objectArray[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public Probe[] availableProbes() throws TrackerException{
        // The reply's slot 0 must be a Probe array.
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.GET_AVAILABLE_PROBES}, true);
        if (null != objectArray) {
            return (Probe[]) objectArray[0];
        }
        throw new NoDataAvailableException();
    }
    
    public void addProbe(Probe probe) throws TrackerException{
        // Probe add, remove and modify each send the Probe object in args[1] and wait for the
        // reply.
        doThreadTransaction(new Object[] {CommandThread.ADD_NEW_PROBE, probe}, true);
    }
    
    public void removeProbe(Probe probe) throws TrackerException{
        doThreadTransaction(new Object[] {CommandThread.REMOVE_PROBE, probe}, true);
    }
    
    public void modifyProbe(Probe probe) throws TrackerException{
        doThreadTransaction(new Object[] {CommandThread.MODIFY_PROBE, probe}, true);
    }
    
    public void changeProbe(Probe probe, boolean hidePartialScale)
    throws TrackerException {
        // hidePartialScale travels as args[2] with the probe.
        doThreadTransaction(new Object[] {CommandThread.CHANGE_ACTIVE_PROBE, probe, hidePartialScale}, true);
    }
    
    public Probe probe() throws TrackerException{
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.GET_ACTIVE_PROBE}, true);
        if (null != objectArray) {
            return (Probe)objectArray[0];
        }
        throw new NoDataAvailableException();
    }
    
    public String probeAdapter() throws TrackerException {
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.GET_ACTIVE_PROBE_ADAPTER}, true);
        if (null != objectArray) {
            return (String) objectArray[0];
        }
        throw new NoDataAvailableException();
    }
    
    public boolean probeAdapterConnected() throws TrackerException {
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.CHECK_PROBE_ADAPTER_CONNECTED}, true);
        if (null != objectArray) {
            return ((Boolean)objectArray[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    /**
     * The capability is queried first, and ENABLE_PROBE_BUTTON_EVENTS is sent before the listener
     * is registered. All of this runs while holding this object's monitor.
     */
    public synchronized void addProbeButtonListener(ProbeButtonListener pbl) throws TrackerException{
        if(sixDofCapable()){
            doThreadTransaction(new Object[] {CommandThread.ENABLE_PROBE_BUTTON_EVENTS}, true);
            trackerMgr.addProbeButtonListener(pbl);
        } else {
            throw new UnsupportedFeatureException(res.getString("Feature_Not_Supported"));
        }
    }
    
    public synchronized void removeProbeButtonListener(ProbeButtonListener pbl) throws TrackerException{
        // Removal also queries sixDofCapable first, so it runs a transaction and throws
        // InterfaceBusyException while another is in flight.
        if(sixDofCapable()){
            trackerMgr.removeProbeButtonListener(pbl);
        } else {
            throw new UnsupportedFeatureException(res.getString("Feature_Not_Supported"));
        }
    }
    
    public ProbeCompensationData calcProbeCompensationParameters(double[] deviationLevelToRed,
            double[] deviationLevelToWhite, double[] measuredProbeCalibrationBall1, double[] measuredProbeCalibrationBall2,
            double[] hardcodedProbeCalibrationBall, double[] calculateOneBallCalibration)
            throws TrackerException{
        ProbeCompensationData toReturn = null;
        // The six arrays go out in parameter order after the command code, and the reply's slot 0
        // must hold ProbeCompensationData.
        Object[] objectArray = doThreadTransaction(new Object[] {
            CommandThread.CALC_PROBE_COMPENSATION_PARAMS,
            deviationLevelToRed,
            deviationLevelToWhite,
            measuredProbeCalibrationBall1,
            measuredProbeCalibrationBall2,
            hardcodedProbeCalibrationBall,
            calculateOneBallCalibration
        }, true);
        
        if (null != objectArray) {
            toReturn = (ProbeCompensationData)objectArray[0];
        } else {
            throw new NoDataAvailableException();
        }
        
        return toReturn;
    }
    
    
    public ProbeCalibrationData calibrateProbeTip(double [] deviationLevelToRedForBall1, double [] deviationLevelToWhiteForBall1, 
            double[] deviationLevelToRedForBall2, double[] deviationLevelToWhiteForBall2, 
            double[] level1, double[] level2) throws TrackerException{
        ProbeCalibrationData toReturn = null;
        // The four deviation arrays and two levels go out in parameter order, and the reply's slot
        // 0 must hold ProbeCalibrationData.
        Object[] objectArray = doThreadTransaction(new Object[] {
            CommandThread.CALC_PROBE_CALIBRATION_PARAMS,
            deviationLevelToRedForBall1,
            deviationLevelToWhiteForBall1,
            deviationLevelToRedForBall2,
            deviationLevelToWhiteForBall2,
            level1,
            level2
            }, true);
            
        if (null != objectArray) {
            toReturn = (ProbeCalibrationData)objectArray[0];
        } else {
            throw new NoDataAvailableException();
        }
            
        return toReturn;
    }
    
    public ProbeCalibrationData calibrateISOProbeTip(double [] level1, double [] level2, double[] level3)
    throws TrackerException{
        ProbeCalibrationData toReturn = null;
        // The three level arrays go out in order, and the reply has the same ProbeCalibrationData
        // form as calibrateProbeTip.
        Object[] objectArray = doThreadTransaction(new Object[] {
        CommandThread.CALC_ISO_PROBE_CALIBRATION_PARAMS,
        level1,
        level2,
        level3
        }, true);
        
        if (null != objectArray) {
            toReturn = (ProbeCalibrationData)objectArray[0];
        } else {
            throw new NoDataAvailableException();
        }
        
        return toReturn;
    }
    
    public void updateProbeCompensationParameters(Probe probeID, ProbeCompensationData parameters) throws TrackerException {
        // The data-object overload uses UPDATE_PROBE_CALIBRATION. The two offset overloads below
        // use UPDATE_PROBE_COMPENSATION and differ only by the trailing stdDevSetupY.
        doThreadTransaction(new Object[] {CommandThread.UPDATE_PROBE_CALIBRATION, probeID, parameters}, true);
    }
    
    public void updateProbeCompensationParameters(Probe probeID, double dx, double dy, double dz) throws TrackerException {
        doThreadTransaction(new Object[] {CommandThread.UPDATE_PROBE_COMPENSATION, probeID, dx, dy, dz}, true);
    }
    
    public void updateProbeCompensationParameters(Probe probeID, double dx, double dy, double dz, double stdDevSetupY) throws TrackerException {
        doThreadTransaction(new Object[] {CommandThread.UPDATE_PROBE_COMPENSATION, probeID, dx, dy, dz, stdDevSetupY}, true);
    }
    
    public boolean sixDofEnabled() throws TrackerException{
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.CHECK_SIXDOF_ENABLED}, true);
        if (null != objectArray) {
            return ((Boolean)objectArray[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    /**
     * Enables or disables the probe functionality.
     *
     * @param enable If true it enables the probe functionality.
     */
    public void changeSixDofEnableState(boolean enable) throws TrackerException{
        // The flag goes out in args[1], and the call waits for the reply.
        Object args[] = new Object[2];
        args[0] = CommandThread.CHANGE_SIXDOF_ENABLE_STATE;
        args[1] = enable;
        doThreadTransaction(args, true);
    }    
    
    public int probeBatteryChargeRemaining() throws TrackerException{
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.PROBE_BATTERY_CHARGE_REMAINING}, true);
        if (null != objectArray) {
            return ((Integer)objectArray[0]).intValue();
        }
        throw new NoDataAvailableException();
    }    
    public void removeAllProbes() throws TrackerException{
        // Both remove-all calls send only the command code and wait for the reply.
        Object args[] = new Object[1];
        args[0] = CommandThread.REMOVE_ALL_PROBES;
        doThreadTransaction(args, true);
    }
    
    public void removeAllFactoryProbes() throws TrackerException{
        Object args[] = new Object[1];
        args[0] = CommandThread.REMOVE_ALL_FACTORY_PROBES;
        doThreadTransaction(args, true);
    }
    
    public double getDelayFromPassiveToActiveFollowMe() throws TrackerException{
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.GET_FOLLOW_ME_PASSIVE_TO_ACTIVE_DELAY}, true);
        if (null != objectArray) {
            return ((Double)objectArray[0]).doubleValue();
        }
        throw new NoDataAvailableException();
    }    
    public void setDelayFromPassiveToActiveFollowMe(double delayFromPassiveToActiveFollowMe) throws TrackerException{
        // The delay is boxed as a Double, and the call waits for the reply.
        doThreadTransaction(new Object[] {CommandThread.SET_FOLLOW_ME_PASSIVE_TO_ACTIVE_DELAY, new Double(delayFromPassiveToActiveFollowMe)}, true);
    }
    public synchronized void addFactoryProbeButtonListener(ProbeButtonListener pbl) throws TrackerException{
        // Same steps as addProbeButtonListener: check the capability, enable button events, then
        // register with the factory listener list.
        if(sixDofCapable()){
            doThreadTransaction(new Object[] {CommandThread.ENABLE_PROBE_BUTTON_EVENTS}, true);
            trackerMgr.addFactoryProbeButtonListener(pbl);
        } else {
            throw new UnsupportedFeatureException(res.getString("Feature_Not_Supported"));
        }
    }
    
    public synchronized void removeFactoryProbeButtonListener(ProbeButtonListener pbl) throws TrackerException{
        // Like the non-factory removal, this runs a capability transaction first, so it can throw
        // InterfaceBusyException.
        if(sixDofCapable()){
            trackerMgr.removeFactoryProbeButtonListener(pbl);
        } else {
            throw new UnsupportedFeatureException(res.getString("Feature_Not_Supported"));
        }
    }
    
    public int probeBatteryState() throws TrackerException{
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.PROBE_BATTERY_STATE}, true);
        if (null != objectArray) {
            return ((Integer)objectArray[0]).intValue();
        }
        throw new NoDataAvailableException();
    }    
    
    public boolean probeBatteryStateChangeEventSupported() throws TrackerException{
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.PROBE_BATTERY_STATE_CHANGE_EVENT_SUPPORTED}, true);
        if (null != objectArray) {
            return ((Boolean)objectArray[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    /**
     * Returns the list of trackers connected to the host.
     * @return A collection of <code>AvailableTracker</code> objects.
     * Each <code>AvailableTracker</code> contains data
     * on a unique serial number.
     */
    public static AvailableTracker[] availableTrackers() throws IOException {
        // Lists every tracker that answers discovery on any interface, one entry per reachable
        // connection chosen below. Any exception during the search returns null rather than
        // propagating.
        FindTrackers f =new FindTrackers(null,"",false);
        logLine("---------------------availableTrackers-----------------");
        logLine(new Date().toString());
        long startTime = System.currentTimeMillis();
        try {
            // FindTrackers returns an array of vectors, and only the first one, the trackers
            // found, is used here.
            Vector trackers[] = f.findTrackers();
            HashMap<TrkInfo,String> allTrackersFound = new HashMap<TrkInfo,String>();
            Vector<TrkInfo> allTrackersFoundVec = trackers[0];
            for(int i=0;i<allTrackersFoundVec.size();i++){
                TrkInfo curtrk = allTrackersFoundVec.elementAt(i);
                // Keying a HashMap by TrkInfo merges entries that TrkInfo's equals treats as
                // equal, before grouping by serial number.
                allTrackersFound.put(curtrk, curtrk.getSrNum());
            }
            HashMap<String,List<TrkInfo>> allTrackersFoundBySerialNumber = new HashMap<String,List<TrkInfo>>();
            for(Map.Entry<TrkInfo, String> curTrk : allTrackersFound.entrySet()){
                List<TrkInfo> trackersForSerial = new ArrayList<TrkInfo>();
                // Groups replies by serial number, so one physical tracker seen over several
                // networks ends up in one list.
                if(allTrackersFoundBySerialNumber.containsKey(curTrk.getValue())){
                    trackersForSerial = allTrackersFoundBySerialNumber.get(curTrk.getValue());
                }
                trackersForSerial.add(curTrk.getKey());
                allTrackersFoundBySerialNumber.put(curTrk.getValue(), trackersForSerial);
            }
            List<AvailableTracker> at = new ArrayList<AvailableTracker>();
            //for each serial number pick the preferred connection:
            //cypher-wifi, then cypher-wired, then TrackerV2
            for(Map.Entry<String, List<TrkInfo>> curTrk : allTrackersFoundBySerialNumber.entrySet()){
                List<TrkInfo> trkPerSerial = curTrk.getValue();
                boolean found = false;
                if(trkPerSerial.size()>0){
                    //for cypher-wifi
                    for(int i=0;i<trkPerSerial.size();i++){
                        TrkInfo trk = trkPerSerial.get(i);
                        if(trk.getPacketType() == TrkInfo.CYPHER_WIFI_PACKET){
                            CypherInfo ci = (CypherInfo)(trk);
                            if(ci.isReachable() == TrkInfo.REACHABLE_YES){
                                found = true;
                                at.add(new AvailableTracker(trk.getSrNum(),trk.getIpAdd(), trk.getConnectionType(), trk.getModelType()));
                            }
                        }
                    }
                    if(found)
                        continue;
                    //for cypher-wired
                    for(int i=0;i<trkPerSerial.size();i++){
                        TrkInfo trk = trkPerSerial.get(i);
                        if(trk.getPacketType() == TrkInfo.CYPHER_WIRED_PACKET){
                            CypherInfo ci = (CypherInfo)(trk);
                            if(ci.isReachable() == TrkInfo.REACHABLE_YES){
                                found = true;
                                at.add(new AvailableTracker(trk.getSrNum(),trk.getIpAdd(), trk.getConnectionType(), trk.getModelType()));
                            }
                        }
                    }
                    if(found)
                        continue;
                    //for TrackerV2
                    for(int i=0;i<trkPerSerial.size();i++){
                        TrkInfo trk = trkPerSerial.get(i);
                        if(trk instanceof VantageIonInfo){
                            VantageIonInfo vi = (VantageIonInfo)trk;
                            // For the older kind, wireless reachability is only checked for model
                            // type 1, and a reachable wireless address is preferred over the wired
                            // one.
                            int isReachableWired = vi.isWiredReachable();
                            int isReachableWifi = TrkInfo.REACHABLE_NO;
                            //wifi reachability is only checked for model type 1
                            if(vi.getModelType() == 1)
                                isReachableWifi = vi.isWifiReachable();
                            if(isReachableWifi == TrkInfo.REACHABLE_YES){
                                found = true;
                                at.add(new AvailableTracker(vi.getSrNum(),vi.getWifiIp(), vi.getConnectionType(), vi.getModelType()));
                            } else if(isReachableWired == TrkInfo.REACHABLE_YES){
                                found = true;
                                at.add(new AvailableTracker(vi.getSrNum(),vi.getIpAdd(), vi.getConnectionType(), vi.getModelType()));
                            }
                        }
                    }
                    if(found)
                        continue;
                }
            }
            AvailableTracker ats[] = at.toArray(new AvailableTracker[at.size()]);
            int num = ats.length;
            logLine("Num trks: " + num);
            for(int i=0;i<num;i++){
                // Model and connection codes are turned into words for the debug log only. Unknown
                // codes are logged as empty text.
                String modelType = "";
                if(ats[i].getModelType() == 0)
                    modelType = "Legacy";
                else if(ats[i].getModelType() == 1)
                    modelType = "Vantage";
                else if(ats[i].getModelType() == 2)
                    modelType = "Vantage S";
                String conntype = "";
                if(ats[i].getConnectionType() == 1)
                    conntype = "wifi";
                else if(ats[i].getConnectionType() == 0)
                    conntype = "wired";
                logLine(ats[i].getSerialNum() + "," + ats[i].getIpAddress() + "," + modelType + "," + conntype);
            }
            logLine("Time: " + (System.currentTimeMillis() - startTime)/1000);
            logLine("---------------------done availableTrackers-----------------");
            return ats;
        }
        catch(Exception exp){
            return null;
        }
    }
    
    private static String[] getTrackerIPAndType(String serial_num, boolean block, int protocolType) throws TrackerException{
        long started = System.currentTimeMillis();
        boolean validIPOrNot = isUserParameterValidIPAddress(serial_num.trim());
        String selectedIP = null;
        String trackerIPWifi = null;
        String trackerIPWired = null;
        boolean isWifiTrackerReachable = false;
        boolean isWiredTrackerReachable = false;
        String wifiReachableRecommendation = res.getString("For_WiFi_Connection") + ": ";
        String wiredReachableRecommendation = res.getString("For_Wired_Connection") + ": ";
        boolean packetArrived = false;
        if(true == validIPOrNot){
            //IP is specified
            selectedIP = serial_num;
            trkConnectionType = 3;
        } else {
            if(serial_num.trim().length() < 4){
                throw new TrackerException(res.getString("Invalid_Serial_Number"));
            }
            logLine("Searching for: " + serial_num);
            logLine("getTrackerIPAddressFromSerialNumber");
            try {
                try{
                    Vector trackers = findIPAddressesFromSerialNumber(serial_num.trim());                   
                    if(0 != trackers.size()){
                        //got some trackers for given serial number
                        for(int i = 0; i < trackers.size(); i++){
                            packetArrived = true;
                            if(TrkInfo.CYPHER_WIFI_PACKET == ((TrkInfo)trackers.get(i)).getPacketType()){
                                trackerIPWifi = ((TrkInfo)trackers.get(i)).getIpAdd();
                                isWifiTrackerReachable = (TrkInfo.REACHABLE_YES == ((CypherInfo)trackers.get(i)).isReachable()) ? true : false;
                                logLine("WIFI IP found :" + trackerIPWifi);
                                if(false == isWifiTrackerReachable){
                                    if(isTrackerReachable(trackerIPWifi)){
                                        isWifiTrackerReachable = true;
                                        logLine("WIFI IP is reachable");
                                    } else {
                                        wifiReachableRecommendation += ((CypherInfo)trackers.get(i)).getReachableRecommendation();
                                        logLine("WIFI IP not reachable because :" + wifiReachableRecommendation);
                                    }
                                } else {
                                    logLine("WIFI IP is reachable");
                                }
                            } else if(TrkInfo.CYPHER_WIRED_PACKET == ((TrkInfo)trackers.get(i)).getPacketType()) {
                                trackerIPWired= ((TrkInfo)trackers.get(i)).getIpAdd();
                                logLine("WIRED IP found :" + trackerIPWired);
                                isWiredTrackerReachable = (TrkInfo.REACHABLE_YES == ((CypherInfo)trackers.get(i)).isReachable()) ? true : false;
                                if(false == isWiredTrackerReachable){
                                    wiredReachableRecommendation += ((CypherInfo)trackers.get(i)).getReachableRecommendation();
                                    logLine("WIRED IP not reachable because :" + wiredReachableRecommendation);
                                } else {
                                    logLine("WIRED IP is reachable");
                                }
                            } else if(TrkInfo.LEGACY_PACKET == ((TrkInfo)trackers.get(i)).getPacketType()){
                                VantageIonInfo curtrk = (VantageIonInfo)trackers.get(i);
                                if(((TrkInfo)trackers.get(i)).getModelType() == 1){
                                    trackerIPWifi = curtrk.getWifiIp();
                                    isWifiTrackerReachable = (TrkInfo.REACHABLE_YES == (curtrk.isWifiReachable())) ? true : false;
                                    logLine("WIFI IP found :" + trackerIPWifi);
                                    if(false == isWifiTrackerReachable){
                                        if(isTrackerReachable(trackerIPWifi)){
                                            isWifiTrackerReachable = true;
                                            logLine("WIFI IP is reachable");
                                        } else {
                                            wifiReachableRecommendation += curtrk.getWifiReachableRecommendation();
                                            logLine("WIFI IP not reachable because :" + wifiReachableRecommendation);
                                        }
                                    } else {
                                        logLine("WIFI IP is reachable");
                                    }
                                    
                                }
                                trackerIPWired= curtrk.getIpAdd();
                                logLine("WIRED IP found :" + trackerIPWired);
                                isWiredTrackerReachable = (TrkInfo.REACHABLE_YES == (curtrk.isWiredReachable())) ? true : false;
                                if(false == isWiredTrackerReachable){
                                    wiredReachableRecommendation += curtrk.getWiredReachableRecommendation();
                                    logLine("WIRED IP not reachable because :" + wiredReachableRecommendation);
                                } else {
                                    logLine("WIRED IP is reachable");
                                }
                            }
                        }
                        if(isWifiTrackerReachable){
                            //Host IP is reachable, send its address for connection
                            selectedIP = trackerIPWifi;
                            trkConnectionType = 2;
                        } else if(isWiredTrackerReachable){
                            selectedIP = trackerIPWired;
                            trkConnectionType = 1;
                        }                    
                    }
                } catch (IOException ie) {
                    logLine("Exp: Failed to find IP Address from given serial number (" + serial_num + ")");
                    formmater.applyPattern(res.getString("Failed_To_Find_IP_Address"));
                    throw new TrackerException(formmater.format(new Object[] {serial_num}));
                }
                
            } catch (TrackerException te){
                // search failures are reported by the messages built below.
            } catch (Exception exp){
            }
        }
        
        boolean attemptedConnection = false;
        String hostIPToUse = null;
        if(null != trackerIPWifi){
            hostIPToUse = trackerIPWifi;
        }
        if(null != trackerIPWired){
            if(null == hostIPToUse){
                hostIPToUse = trackerIPWired;
            } else {
                hostIPToUse += (" & " + trackerIPWired);
            }
        }
        formmater.applyPattern(res.getString("Connection_Failed_Serial_Number"));
        
        String connectFailedUseIP = formmater.format(new Object[] {serial_num});
        
        if(null != hostIPToUse){
            formmater.applyPattern(res.getString("Connection_Failed_Serial_Number_Use_IP"));
            
            connectFailedUseIP = formmater.format(new Object[] {serial_num, hostIPToUse});
        } else {
            connectFailedUseIP += ".";
        }
        connectFailedUseIP = connectFailedUseIP + "\n" + res.getString("Recommend_Tracker_Connect") + ": ";
        String defaultRecommendation = "";
        defaultRecommendation += res.getString("Check_Tracker_Powered_On");
        formmater.applyPattern(defaultRecommendation);
        defaultRecommendation = "\n - " + formmater.format(new Object[] {serial_num});
        defaultRecommendation += "\n - " + res.getString("Checck_Connected_SSID");
        
        if(false == validIPOrNot && null == selectedIP){
            if(packetArrived){
                //Some tracker is responding to serial number given but it is not reachable by PC
                //using wifi/wired IP, so throw exception
                if(null != trackerIPWifi && false == isWifiTrackerReachable){
                    connectFailedUseIP = connectFailedUseIP + "\n - " + wifiReachableRecommendation;
                }
                if(null != trackerIPWired && false == isWiredTrackerReachable){
                    connectFailedUseIP = connectFailedUseIP + "\n - " + wiredReachableRecommendation;
                }
                throw new TrackerException(connectFailedUseIP);
            } else if(!isTrackerReachable("169.254.1.1")){
                connectFailedUseIP += defaultRecommendation;
                if(portUtility.useCustomPort()){
                    connectFailedUseIP += ("\n - " + res.getString("Using_Custom_Port_Recommend_Ip"));
                }
                logLine(connectFailedUseIP);
                throw new TrackerException(connectFailedUseIP);
            } else {
                //Use the link-local address for connecting
                selectedIP = "169.254.1.1";
                attemptedConnection = true;
                trkConnectionType = 2;
            }
        }
        boolean connected = false;
        Ftp client = new Ftp(Tracker.debugWriter, portUtility);
        if(protocolType == ProtocolType.PROTOCOL_SFTP){
            client = new Sftp(Tracker.debugWriter, portUtility);
        }
        try{
            logLine("Connecting to tracker using IP address : " + selectedIP);
            client.connect(selectedIP, "user", "");
            connected = true;
            if(false == validIPOrNot && selectedIP.startsWith("169.254.1")){
                Object[] trackerInfo = null;
                try{
                    trackerInfo = TrackerCypher.getTagData(client, new DataTag[] {new DataTagUnsigned32("system.serial_num.value")});
                } catch(TrackerException ex){
                    if(ex instanceof CustomPortsException){
                        throw ex;
                    } //else ignore exception.
                }
                if(trackerInfo == null || trackerInfo[0] == null){
                    logLine("Failed to read tag to check if connected to right tracker in wifi");
                    logLine("Firewall prevented connecting to tracker with serial number ending in \"" + serial_num + "\". Please check that the application is added to the allowed programs on the firewall for the public network.");
                    if(portUtility.useCustomPort()){
                        logLine("Firewall prevented connecting to tracker with serial number ending in \"" + serial_num + "\". Please check that the firewall is configured correctly for the user defined port range(" + portUtility.startRange() + " to " + portUtility.endRange() + ").");
                        formmater.applyPattern(res.getString("Connect_Failed_Sr_Num_Firewall_Port"));
                        throw new TrackerException(formmater.format(new Object[] {serial_num, String.valueOf(portUtility.startRange()), String.valueOf(portUtility.endRange())}));
                    } else {
                        logLine("Firewall prevented connecting to tracker with serial number ending in \"" + serial_num + "\". Please check that the application is added to the allowed programs on the firewall for the public network.");
                        formmater.applyPattern(res.getString("Connect_Failed_Sr_Num_Firewall"));
                        throw new TrackerException(formmater.format(new Object[] {serial_num}));
                    }
                } else {
                    String sn = String.valueOf(((Long)trackerInfo[0]).longValue());
                    int len1 = sn.length();
                    int len2 = serial_num.length();
                    int min = Math.min(len1, len2);
                    String trackerSerialDigits = sn.substring(len1 - min, len1);
                    String enteredSerialDigits = serial_num.substring(len2 - min, len2);
                    if(!trackerSerialDigits.endsWith(enteredSerialDigits)){
                        //wrong tracker connected
                        if(false == isWiredTrackerReachable){
                            if(attemptedConnection){
                                logLine(connectFailedUseIP + defaultRecommendation);
                                throw new TrackerException(connectFailedUseIP + defaultRecommendation);
                            }
                            logLine("PC is connected to the wrong tracker's SSID. Connect the PC to the SSID of the tracker whose serial number ends in \"" + enteredSerialDigits + "\"");
                            formmater.applyPattern(res.getString("PC_Connected_To_Wrong_SSID"));
                            throw new TrackerException(formmater.format(new Object[] {enteredSerialDigits}));
                        }
                        selectedIP = trackerIPWired;
                        client.disconnect();
                        connected = false;
                        logLine("RE-trying connecting to tracker using WIRED IP: " + selectedIP);
                        client.connect(selectedIP, "user", "");
                        connected = true;
                    }
                }
            }
        } catch(FtpException ioe){
            if(ioe instanceof FtpOutOfPortsException){
                throw new CustomPortsException(res.getString("Out_Of_Ports"));
            }
            if(true==isWifiTrackerReachable && true==isWiredTrackerReachable){
                //Try for wired
                selectedIP = trackerIPWired;
                logLine("WiFi reachable but not connectable!! RE-trying connecting to tracker using WIRED IP: " + selectedIP);
                try {
                    client.connect(selectedIP, "user", "");
                    connected = true;
                } catch(FtpException ioeForWired){
                }
            }
            if(false == connected){
                logLine("Connect failed");
                if((ioe instanceof FtpIOException) && (((FtpIOException)ioe).getErrorCode() == 421)){
                    logLine("Out of sessions");
                    if(true == validIPOrNot){
                        logLine("Failed to connect to tracker with ip address \"" + serial_num + "\". Please reboot tracker and try again. ");
                        formmater.applyPattern(res.getString("Connection_Failed_Reboot"));
                        throw new TrackerException(formmater.format(new Object[] {serial_num}));
                    } else {
                        if(attemptedConnection){
                            logLine(connectFailedUseIP + defaultRecommendation);
                            throw new TrackerException(connectFailedUseIP + defaultRecommendation);
                        } else {
                            logLine(connectFailedUseIP + "\n - Please reboot tracker and try again.");
                            throw new TrackerException(connectFailedUseIP + "\n - " + res.getString("Reboot_Tracker_And_Try"));
                        }
                    }
                } else {
                    if(attemptedConnection){
                        logLine(connectFailedUseIP + defaultRecommendation);
                        throw new TrackerException(connectFailedUseIP + defaultRecommendation);
                    } else {
                        if(true == validIPOrNot){
                            logLine("Failed to connect to tracker with ip address \"" + serial_num + "\". Please make sure tracker and PC network configurations match or try using tracker serial number instead of IP address.");
                            formmater.applyPattern(res.getString("Failed_To_Connect_IPAddress"));
                            throw new TrackerException(formmater.format(new Object[] {serial_num}));
                        } else {
                            logLine("Failed to find tracker with serial number ending in \"" + serial_num + "\" (using: " + hostIPToUse + "). \n - Please reboot tracker and try again.");
                            formmater.applyPattern(res.getString("Failed_To_Find_Trk_With_Sr_Num"));
                            throw new TrackerException(formmater.format(new Object[] {serial_num, hostIPToUse}));
                        }
                    }
                }
            }
        }
        
        logLine("Reading tag to determine tracker type");        
        try {
            try {
                TrackerCypher.getTagData(client, new DataTag[] {new DataTagUnsigned32("system.os_init.time.value")});
                return new String[]{"TrackerCypher", selectedIP};
            } catch(TrackerException trackerCypherException){
                // not a TrackerCypher
            }
            
            try {
                TrackerVector.getTagData(client, new DataTag[] {new DataTagDouble("case_temperature.16.reading.value")});
                return new String[]{"TrackerVector", selectedIP};
            } catch(TrackerException trackerVecExp){
                // not a TrackerVector
            }
            
            try {
                TrackerVector.getTagData(client, new DataTag[] {new DataTagDouble("target.corrected.distance.value")});
                return new String[]{"TrackerKeystone", selectedIP};
            } catch(TrackerException trackerKeystoneExp){
                //Try Tracker 4xxx.
            }
            
            try {
                TrackerVector.getTagData(client, new DataTag[] {new DataTagDouble("dist_corrected.output")});
                return new String[]{"Tracker4xxx", selectedIP};
            } catch(TrackerException t4xxxExp){                
                if(t4xxxExp instanceof CustomPortsException){
                    throw t4xxxExp;
                }                    
            }
            
            logLine("Failed to read tag to determine tracker type");
            if(true == validIPOrNot){
                if(portUtility.useCustomPort()){
                    logLine("Firewall prevented connecting to tracker with ip address ending in \"" + serial_num + "\". Please check that the firewall is configured correctly for the user defined port range(" + portUtility.startRange() + " to " + portUtility.endRange() + ").");
                    formmater.applyPattern(res.getString("Connect_Failed_IP_Addr_Firewall_Port"));
                    throw new TrackerException(formmater.format(new Object[] {serial_num, String.valueOf(portUtility.startRange()), String.valueOf(portUtility.endRange())}));
                } else {
                    logLine("Firewall prevented connecting to tracker with ip address \"" + serial_num + "\". Please check that the application is added to the allowed programs on the firewall for the public network.");
                    formmater.applyPattern(res.getString("Connect_Failed_IP_Addr_Firewall"));
                    throw new TrackerException(formmater.format(new Object[] {serial_num}));
                }
            } else {
                if(portUtility.useCustomPort()){
                    logLine("Firewall prevented connecting to tracker with serial number ending in \"" + serial_num + "\". Please check that the firewall is configured correctly for the user defined port range(" + portUtility.startRange() + " to " + portUtility.endRange() + ").");
                    formmater.applyPattern(res.getString("Connect_Failed_Sr_Num_Firewall_Port"));
                    throw new TrackerException(formmater.format(new Object[] {serial_num, String.valueOf(portUtility.startRange()), String.valueOf(portUtility.endRange())}));
                } else {
                    logLine("Firewall prevented connecting to tracker with serial number ending in \"" + serial_num + "\". Please check that the application is added to the allowed programs on the firewall for the public network.");
                    formmater.applyPattern(res.getString("Connect_Failed_Sr_Num_Firewall"));
                    throw new TrackerException(formmater.format(new Object[] {serial_num}));
                }
            }
        } finally {
            if(connected){
                try {
                    logLine("Disconnect tracker - Constructor");
                    client.disconnect();
                    logLine("Time Taken: " + (System.currentTimeMillis() - started) / 1000);
                } catch(FtpException fe){
                }
            }
        }
    }
    
    private static boolean isTrackerReachable(String ip2Check){
        // InetAddress.isReachable with a one-second timeout. A null address, a resolution failure
        // or an IOException all give false.
        int timeout1Sec = 1 * 1000;
        boolean reachable = false;
        if(null == ip2Check){
            return false;
        }
        try {
            InetAddress ip2 = InetAddress.getByName(ip2Check);
            reachable = ip2.isReachable(timeout1Sec);
        } catch(IOException io){
            //no action needed.
        }
        return reachable;
    }
    
    private static Vector<TrkInfo> findIPAddressesFromSerialNumber(String serialno)
    throws Exception{
        Vector<TrkInfo> trkInfoFound;
        // Discovery is filtered by serial number, and each result is logged before the list is
        // returned.
        FindTrackers f = new FindTrackers(Tracker.debugWriter, serialno, false);
        Vector trackers[] = f.findTrackers();
        trkInfoFound = trackers[0];
        int size = trkInfoFound.size();
        for(int i=0;i<size;i++){
            TrkInfo trkInfo = trkInfoFound.get(i);
            logLine(trkInfo.toString());
        }
        return trkInfoFound;
    }
    
    private static void logLine(String info){
        // Does nothing until a debugWriter is set. Every static and instance helper logs through
        // here.
        if(Tracker.debugWriter != null){
            Tracker.debugWriter.println(info);
        }
    }
    
    private static void logLine(Exception info){
        // Writes the stack trace to the same writer, and likewise does nothing when it is null.
        if(Tracker.debugWriter != null){
            info.printStackTrace(Tracker.debugWriter);
        }        
    }
    private void createDebugWriter(){
    }
    
    /**
     * Loaded once for the default locale when the class initialises. Every user-facing message is
     * built from it.
     */
    static TrkSafeResourceBundle res = TrkSafeResourceBundle.getBundle(
            "smx.tracker.TrackerBundle", Locale.getDefault());
    
    /**
     * Address found during construction, or null. Only the no-argument connect() reads it.
     */
    private String ipAddressToUse = null;
    /**
     * Updated by every startApplicationFrame call, blocking or not.
     */
    private boolean frameAlwaysOnTop;
    
    /**
     * Null unless set elsewhere, which makes all logLine calls no-ops.
     */
    private static PrintWriter debugWriter = null;
    
    /**
     * Static and shared by all instances: 3 when the user gave an address or hostname, 2 for
     * wireless or the link-local fallback, 1 for wired, and 0 before any search. The last search
     * overwrites it for everyone.
     */
    private static int trkConnectionType = 0; //will indicate if connection type through wired or wifi
    
    /* variables used to identify trackers with the new response format */
    private static final int TrackerV2_PORT = 54000;
    /**
     * Group and port for the newer discovery probes, which ask either all trackers for their
     * wireless interface or all trackers for their wired one.
     */
    private static final String NEW_MULTICAST_ADDRESS = "239.0.0.40";
    
    /**
     * The probe text is built as command, target, verb and interface name separated by spaces.
     */
    private static final String CYPHER_NETWORK_COMMAND = "TrackerV2 network command";
    private static final String ALL_TRACKERS = "all";
    private static final String TrackerV2_GET = "get";
    private static final String TrackerV2_WIRELESS_INTF = "wlan0";
    private static final String TrackerV2_WIRED_INTF = "eth1";
    
    public boolean wirelessStateChangeSupported() throws TrackerException {
        // Wireless and laser queries wait for their reply, and a null reply array becomes
        // NoDataAvailableException.
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.WIRLESS_STATE_CHANGE_SUPPORTED}, true);
        if (null != objectArray) {
            return ((Boolean)objectArray[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public void changeWirelessState(boolean wirelessOn) throws TrackerException {
        doThreadTransaction(new Object[] {CommandThread.CHANGE_WIRELESS_STATE, wirelessOn}, true);
    }
    
    public boolean wirelessOn() throws TrackerException {
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.CHECK_WIRELESS_ON}, true);
        if (null != objectArray) {
            return ((Boolean)objectArray[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public boolean isCatEyeTargetCapable() throws TrackerException {
        return trackerIntf.isCatEyeTargetCapable();
    }
    
    public boolean laserOn() throws TrackerException {
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.CHECK_LASER_ON}, true);
        if (null != objectArray) {
            return ((Boolean)objectArray[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    public void changeLaserState(boolean laserState) throws TrackerException {
        doThreadTransaction(new Object[] {CommandThread.CHANGE_LASER_STATE, laserState}, true);
    }
    
    static int getTrkConnectionType() {
        // Package-level access to the shared connection type, for use from outside this class.
        return trkConnectionType;
    }
    
    static void setTrkConnectionType(int trkConnectionType) {
        Tracker.trkConnectionType = trkConnectionType;
    }
    
    public int connectionType() {
        // Read from the interface object without a transaction.
        return trackerIntf.connectionType();
    }
    
    public void addAvailableListener(AvailableListener al) {
        trackerMgr.addAvailableListener(al);
    }
    
    public void removeAvailableListener(AvailableListener al) {
        trackerMgr.removeAvailableListener(al);
    }
    
    public PortUtility getPortUtility() {
        return portUtility;
    }
    
    public int runAutomatedComp() throws TrackerException {
        // Waits for the reply's Integer result, returning -1 only when the reply array is null.
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.RUN_AUTOMATED_COMP}, true);
        if (null != objectArray) {
            return ((Integer)objectArray[0]).intValue();
        }
        return -1;
    }
    
    public String[] getAvailableLog() {
        // Answered by the command thread directly.
        return trackerMgr.getAvailableLog();
    }
    
    /**
     * This method returns true if the tracker requires homing
     * before other moves.
     * @returns If true home before any other movement.
     */
    public boolean homeRequired() throws TrackerException {
        boolean homeRequired = false;
        Object args[] = new Object[1];
        args[0] = CommandThread.HOME_REQUIRED;
        // Home-required and auto-comp checks always wait, and a null reply array throws
        // NoDataAvailableException instead of returning false.
        Object retObjects[] = doThreadTransaction(args, true);
        if (null != retObjects) {
            homeRequired = ((Boolean)retObjects[0]).booleanValue();
        } else {
            throw new NoDataAvailableException();
        }
        return homeRequired;
    }
    
    /**
     * This method returns true if the tracker requires an auto compensation
     * before any other move.
     * @returns If true auto compensate before any move.
     */
    public boolean autoCompRequired() throws TrackerException {
        boolean autoCompRequired = false;
        Object args[] = new Object[1];
        args[0] = CommandThread.AUTOMATED_COMP_REQUIRED;
        Object retObjects[] = doThreadTransaction(args, true);
        if (null != retObjects) {
            autoCompRequired = ((Boolean)retObjects[0]).booleanValue();
        } else {
            throw new NoDataAvailableException();
        }
        return autoCompRequired;
    }
    
    /**
     * This method checks if the tracker is capable of reconnecting automatically to the drivers.
     *
     * @return It returns true if tracker can reconnect automatically, else it returns false.
     */
    public boolean autoReconnectCapable() throws TrackerException{
        // Answered by the interface object, with no transaction.
        return trackerIntf.autoReconnectCapable();
    }    
    
    /**
     * This method will check if tracker is capable of sending battery events to driver.
     *
     * @return If <code>true</code> it means tracker has ability to send events. If <code>false</code> it means tracker does not have ability to send events.
     */
    public boolean trackerBatteryEventCapable() throws TrackerException{
        boolean trkBatteryEventCapable = false;
        Object args[] = new Object[1];
        args[0] = CommandThread.TRK_BATTERY_EVENT_CAPABLE;
        Object retObjects[] = doThreadTransaction(args, true);
        if (null != retObjects) {
            trkBatteryEventCapable = ((Boolean)retObjects[0]).booleanValue();
        } else {
            throw new NoDataAvailableException();
        }
        return trkBatteryEventCapable;
    }
    /**
     * This method checks if the tracker is capable of running the automated compensation.
     *
     * @return It returns true if tracker can run automated compensation, else it returns false.
     */
    public boolean autoCompCapable() throws TrackerException{
        boolean autoComCapable = false;
        Object args[] = new Object[1];
        args[0] = CommandThread.AUTO_COMP_CAPABLE;
        Object retObjects[] = doThreadTransaction(args, true);
        if (null != retObjects) {
            autoComCapable = ((Boolean)retObjects[0]).booleanValue();
        } else {
            throw new NoDataAvailableException();
        }
        return autoComCapable;
    }
    
    /**
     * Reads the buffered response of the automated compensation.
     *
     * @return The result code of the automated compensation.
     */
    public int readBufferedAutoCompResult() throws TrackerException{
        // Only TrackerCypher interfaces keep a buffered RUN_AUTOMATED_COMP reply here; other types
        // throw UnsupportedFeatureException. A missing or error reply gives
        // NoDataAvailableException.
        if(trackerIntf instanceof TrackerCypher){
            Object retArgs[] = null;
            try {
                retArgs = trackerMgr.ReceiveSpecificResponse(CommandThread.RUN_AUTOMATED_COMP);
                if(null == retArgs || retArgs[0] instanceof Exception){
                    throw new NoDataAvailableException();
                }
            } catch(IOException ioe){
                throw new TrackerException(res.getString("IO_Exp_Reading_Buffered_Automated_Comp_Result"));
                
            }            
            return ((Integer)retArgs[0]).intValue();
        } else {
            throw new UnsupportedFeatureException(res.getString("Feature_Not_Supported"));
        }
    }
    
    /**
     * This method checks if the tracker is capable of having two probes connected at one time
     *
     * @return It returns true if tracker supports two probes, else it returns false.
     */
    public boolean sixProbe2Capable() {
        // Answered by the interface object without a transaction, so it declares no checked
        // exception.
        return trackerIntf.sixProbe2Capable();
    }
    
    /**
     * This method returns the current probe model type.
     * @returns Probe model type.
     */
    public int probeModelType() throws TrackerException{
        // The reply's slot 0 must be an Integer model code.
        Object args[] = new Object[1];
        args[0] = CommandThread.GET_PROBE_MODEL_TYPE;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Integer)retArgs[0]).intValue();
        }
        throw new NoDataAvailableException();
    }
    
    /**
     * Removes the specified compensation data from probe's compensation
     * history.
     *
     * @param probeID Probe object whose compensation should be removed.
     * @param deviationLevelToRed It is the level reading value. It is used to identify which compensation-history to remove.
     */
    public void removeCompFromProbeCompHistory(Probe probeID, double deviationLevelToRed) throws TrackerException{
        // The level reading identifies the history entry; it is sent with the probe in args[2].
        doThreadTransaction(new Object[] {CommandThread.REMOVE_PROBE_COMP, probeID, deviationLevelToRed}, true);
    }
    
    /**
     * Uses the specified compensation from the probe's compensation history.
     *
     * @param deviationLevelToRed It is the level reading value. It is used to identify which compensation to be used.
     */
    public void useCompFromProbeCompHistory(Probe probeID, double deviationLevelToRed) throws TrackerException{
        // Same identification by level reading as the removal above.
        doThreadTransaction(new Object[] {CommandThread.USE_PROBE_COMP, probeID, deviationLevelToRed}, true);
    }
    
    /**
     * Returns probe compensation history
     *
     * @param probeID The probe whose compensation history is requested.
     * @returns Probe compensation history.
     */
    public ProbeCompHistoryData[] probeCompHistory(Probe probeID) throws TrackerException{ 
        // The reply's slot 0 must be a ProbeCompHistoryData array.
        Object[] objectArray = doThreadTransaction(new Object[] {CommandThread.GET_PROBE_COMP_HISTORY, probeID}, true);        
        if (null != objectArray) {
            return (ProbeCompHistoryData[])objectArray[0];
        }
        throw new NoDataAvailableException();        
    }
    
    /**
     * Returns true if the tracker is probe compensation history capable.
     * @returns Returns true if the tracker is probe compensation history capable.
     */
    public boolean probeCompHistoryCapable() throws TrackerException {
        Object args[] = new Object[1];
        args[0] = CommandThread.PROBE_COMP_HISTORY_AVAILABLE;
        Object retArgs[] = doThreadTransaction(args, true);
        if (null != retArgs) {
            return ((Boolean)retArgs[0]).booleanValue();
        }
        throw new NoDataAvailableException();
    }
    
    private String getVersion()
    {
        // Finds the manifest next to this class. For a jar, the resource URL is cut after the '!'
        // separator and /META-INF/MANIFEST.MF is appended. Otherwise the class's package path and
        // the preceding separator are removed from the end of the URL.
        String ver = "";
        Class cls = getClass();
        
        // Get the full class name
        String className = cls.getSimpleName() + ".class";
        // Get the location of the class
        String classPath = cls.getResource(className).toString();
        
        if (!classPath.startsWith("jar"))
        {
            // Class not from JAR
            String relPath = cls.getName().replace('.', File.separatorChar) + ".class";
            String path = classPath.substring(0, classPath.length() - relPath.length() - 1);
            String manifestPath = path + "/META-INF/MANIFEST.MF";
            ver = readVersion(manifestPath);
        }
        else
        {
            // Class from JAR
            String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";
            ver = readVersion(manifestPath);
        }
        return ver;
    }
    
    private String readVersion(String path)
    {
        // A bad URL or a missing manifest gives an empty string. A manifest without a version
        // attribute gives null, because getValue returns null.
        String ver = "";
        try
        {
            // Get the version number from the manifest attributes
            ver = new Manifest(new URL(path).openStream()).getMainAttributes().getValue("version");
        }
        catch (Exception e)
        {
        }
        
        return ver;
    }   
    
    public boolean showAppAlwaysOnTop()
    {
        // Mirrors the flag from the last startApplicationFrame call.
        return frameAlwaysOnTop;
    }
    
    public int protocolType(){
        // Read from the interface object, so it reports the protocol the interface was built with.
        return trackerIntf.protocolType();
    }
    
    
    private static String[] getTrackerIPAndType_New(String serial_num, boolean block, int protocolType)
    throws TrackerException{
        long started = System.currentTimeMillis();
        int userEnteredType = CONNECT_SERIAL_NUMBER;
        boolean validIPOrNot = isUserParameterValidIPAddress(serial_num.trim());
        if(validIPOrNot){
            userEnteredType = CONNECT_IPADDRESS;
        } else if(serial_num.trim().contains("-")){
            userEnteredType = CONNECT_HOSTNAME;
        }
        
        String selectedIP = null;
        String trackerIPWifi = null;
        String trackerIPWired = null;
        boolean isWifiTrackerReachable = false;
        boolean isWiredTrackerReachable = false;
        String wifiReachableRecommendation = res.getString("For_WiFi_Connection") + ": ";
        String wiredReachableRecommendation = res.getString("For_Wired_Connection") + ": ";
        boolean packetArrived = false;
        boolean hostReachableFlagTemp = false;
        if(userEnteredType == CONNECT_IPADDRESS || userEnteredType == CONNECT_HOSTNAME){            
            //IP or hostname is specified
            selectedIP = serial_num;
            // For an address or hostname only a reachability probe runs. Its result changes only
            // the wording of a later connect-failure message.
            hostReachableFlagTemp = isTrackerReachable(selectedIP);
            trkConnectionType = 3;
        } else {
            // Serial numbers shorter than four characters after trimming are refused before any
            // network search.
            if(serial_num.trim().length() < 4){
                throw new TrackerException(res.getString("Invalid_Serial_Number"));
            }
            logLine("Searching for: " + serial_num);
            logLine("getTrackerIPAddressFromSerialNumber");
            WifiWiredIPaddress wifiWiredIPAddress = getWifiIPWiredIPAndIfReachable(serial_num);
            String multipleTrkSrNumbers = wifiWiredIPAddress.getMultipleTrkSrNumbers();
            // Replies from trackers with different serials that all match the input make the call
            // throw and list those serials. The user must then enter more digits.
            if(multipleTrkSrNumbers != null){
                formmater.applyPattern(res.getString("Multiple_Trackers_Found"));
                throw new TrackerException(formmater.format(new Object [] {multipleTrkSrNumbers, serial_num.trim()}));
            }
            selectedIP = wifiWiredIPAddress.getIpAddress();
            trackerIPWifi = wifiWiredIPAddress.getWifiIp();
            trackerIPWired = wifiWiredIPAddress.getWiredIp();
            packetArrived = wifiWiredIPAddress.isIpPacketReceived();
            isWifiTrackerReachable = wifiWiredIPAddress.isWifiIpReachable();
            isWiredTrackerReachable = wifiWiredIPAddress.isWiredIpReachable();
            wifiReachableRecommendation += wifiWiredIPAddress.getWifiErrorMessage();
            wiredReachableRecommendation += wifiWiredIPAddress.getWiredErrorMessage();
        }
        
        boolean attemptedConnection = false;
        // The failure messages name the wireless address, the wired one, or both joined with " &
        // ".
        String hostIPToUse = null;
        if(null != trackerIPWifi){
            hostIPToUse = trackerIPWifi;
        }
        if(null != trackerIPWired){
            if(null == hostIPToUse){
                hostIPToUse = trackerIPWired;
            } else {
                hostIPToUse += (" & " + trackerIPWired);
            }
        }
        formmater.applyPattern(res.getString("Connection_Failed_Serial_Number"));
        
        String connectFailedUseIP = formmater.format(new Object[] {serial_num});
        
        if(null != hostIPToUse){
            formmater.applyPattern(res.getString("Connection_Failed_Serial_Number_Use_IP"));
            
            connectFailedUseIP = formmater.format(new Object[] {serial_num, hostIPToUse});
        } else {
            connectFailedUseIP += ".";
        }
        connectFailedUseIP = connectFailedUseIP + "\n" + res.getString("Recommend_Tracker_Connect") + ": ";
        String defaultRecommendation = "";
        String separator = "\n - ";
        defaultRecommendation += res.getString("Check_Tracker_Powered_On");
        formmater.applyPattern(defaultRecommendation);
        defaultRecommendation = separator + formmater.format(new Object[] {serial_num});
        defaultRecommendation += separator + res.getString("Checck_Connected_SSID");
        defaultRecommendation += separator + res.getString("Reconnect_SSID");
        // For a serial with no selected address, there are two cases. If discovery replied but
        // neither address was reachable, the per-link recommendations are thrown. If nothing
        // replied, the link-local address is tried only if it answers a reachability probe.
        if(userEnteredType == CONNECT_SERIAL_NUMBER && null == selectedIP){
            if(packetArrived){
                //Some tracker is responding to serial number given but it is not reachable by PC
                //using wifi/wired IP, so throw exception
                if(null != trackerIPWifi && false == isWifiTrackerReachable){
                    connectFailedUseIP = connectFailedUseIP + separator + wifiReachableRecommendation;
                }
                if(null != trackerIPWired && false == isWiredTrackerReachable){
                    connectFailedUseIP = connectFailedUseIP + separator + wiredReachableRecommendation;
                }
                throw new TrackerException(connectFailedUseIP);
            } else if(!isTrackerReachable("169.254.1.1")){
                connectFailedUseIP += defaultRecommendation;
                if(portUtility.useCustomPort()){
                    connectFailedUseIP += (separator + res.getString("Using_Custom_Port_Recommend_Ip"));
                }
                logLine(connectFailedUseIP);
                throw new TrackerException(connectFailedUseIP);
            } else {
                //Use the link-local address for connecting
                selectedIP = "169.254.1.1";
                // attemptedConnection marks that the address was the fallback rather than
                // discovered. Later failures then use the generic recommendations.
                attemptedConnection = true;
                trkConnectionType = 2;
            }
        }
        boolean connected = false;
        // protocolType 1 (PROTOCOL_SFTP) swaps in Sftp; any other value uses plain Ftp. This connection serves
        // only for identification and is closed in the finally block.
        Ftp client = new Ftp(Tracker.debugWriter, portUtility);
        if(protocolType == ProtocolType.PROTOCOL_SFTP){
            client = new Sftp(Tracker.debugWriter, portUtility);
        }
        try{
            try{
                logLine("Connecting to tracker using IP address : " + selectedIP);
                // Identification uses the fixed login user with an empty password. The session is
                // closed in the outer finally once the type is known or an error is thrown.
                client.connect(selectedIP, "user", "");
                connected = true;
                logLine("Connected to tracker using IP address : " + selectedIP);
                // A link-local connection might reach a different tracker, so its serial is read
                // and compared with the input's trailing digits before the type is probed.
                if(userEnteredType == CONNECT_SERIAL_NUMBER && selectedIP.startsWith("169.254.1")){
                    Object[] trackerInfo = getTrkSrNum(serial_num, client);
                    Object[] matchInfo = checkIfTrkSrNumAndUserSrNumMatch(serial_num, trackerInfo);
                    String enteredSerialDigits = (String)matchInfo[0];
                    if(!((Boolean) matchInfo[1])){
                        //wrong tracker connected
                        if(false == isWiredTrackerReachable){
                            if(attemptedConnection){
                                logLine(connectFailedUseIP + defaultRecommendation);
                                throw new TrackerException(connectFailedUseIP + defaultRecommendation);
                            }
                            logLine("PC is connected to the wrong tracker's SSID. Connect the PC to the SSID of the tracker whose serial number ends in \"" + enteredSerialDigits + "\"");
                            formmater.applyPattern(res.getString("PC_Connected_To_Wrong_SSID"));
                            throw new TrackerException(formmater.format(new Object[] {enteredSerialDigits}));
                        }
                        selectedIP = trackerIPWired;
                        client.disconnect();
                        connected = false;
                        logLine("RE-trying connecting to tracker using WIRED IP: " + selectedIP);
                        client.connect(selectedIP, "user", "");
                        trkConnectionType = 1;
                        connected = true;
                    }
                }
            } catch(FtpException ioe){
                logLine(ioe);
                // Running out of ports in the user range is reported as CustomPortsException,
                // before any retry.
                if(ioe instanceof FtpOutOfPortsException){
                    throw new CustomPortsException(res.getString("Out_Of_Ports"));
                }
                // If both links were reachable and the wireless one refused the session, the wired
                // address is tried once. A second failure is only logged.
                if(true==isWifiTrackerReachable && true==isWiredTrackerReachable){
                    //Try for wired
                    selectedIP = trackerIPWired;
                    logLine("WiFi reachable but not connectable!! RE-trying connecting to tracker using WIRED IP: " + selectedIP);
                    try {
                        client.connect(selectedIP, "user", "");
                        trkConnectionType = 1;
                        connected = true;
                    } catch(FtpException ioeForWired){
                        logLine("Connecting to tracker using Wired IP Ftp exp: " + selectedIP);
                        logLine(ioeForWired);                    
                    }
                }
                if(false == connected){
                    client = null;
                    logLine("Connect failed");
                    // Reply code 421 is handled as out of sessions, and the message asks for a
                    // reboot, worded for address, hostname or serial input.
                    if((ioe instanceof FtpIOException) && (((FtpIOException)ioe).getErrorCode() == 421)){
                        logLine("Out of sessions");
                        if(CONNECT_IPADDRESS == userEnteredType){
                            logLine("Failed to connect to tracker with ip address \"" + serial_num + "\". Please reboot tracker and try again. ");
                            formmater.applyPattern(res.getString("Connection_Failed_Reboot_IP"));
                            throw new TrackerException(formmater.format(new Object[] {serial_num}));
                        } else if(CONNECT_HOSTNAME == userEnteredType){
                            logLine("Failed to connect to tracker with hostname \"" + serial_num + "\". Please reboot tracker and try again. ");
                            formmater.applyPattern(res.getString("Connection_Failed_Reboot_Hostname"));
                            throw new TrackerException(formmater.format(new Object[] {serial_num}));
                        } else {
                            logLine(connectFailedUseIP + "\n - Please reboot tracker and try again.");
                            throw new TrackerException(connectFailedUseIP + "\n - " + res.getString("Reboot_Tracker_And_Try"));
                        }
                    } else {
                        if(attemptedConnection){
                            logLine(connectFailedUseIP + defaultRecommendation);
                            String msg = connectFailedUseIP + defaultRecommendation;
                            // When the fallback address refused the connection outright, the
                            // message adds a hint to check the protocol choice.
                            if(ioe instanceof FtpConnectException){
                                msg += separator + res.getString("Using_Right_Protocol");
                            }
                            throw new TrackerException(msg);
                        } else {
                            throwConnectFailedException(serial_num, userEnteredType, hostReachableFlagTemp, hostIPToUse, ioe, protocolType);
                        }
                    }
                }
            }
            
            logLine("Reading tag to determine tracker type");
            // Runs on the same session. determineTrackerType either returns {class name, address}
            // or throws.
            String[] determinedTrktypeAndIPAddress = determineTrackerType(serial_num, userEnteredType, selectedIP, client);        
            return determinedTrktypeAndIPAddress;
        } finally {
            // Only a session that actually opened is closed here. Disconnect errors are ignored so
            // they cannot replace the result or the original exception.
            if(connected){
                try {
                    logLine("Disconnect tracker - Constructor");
                    client.disconnect();
                    logLine("Time Taken: " + (System.currentTimeMillis() - started) / 1000);
                } catch(FtpException fe){
                }
            }
        }
    }
    
    /**
     * Always throws. The message depends on the input kind, on whether the host answered the
     * reachability probe, and on the protocol. For a reachable host under sFTP, the sFTP wording
     * replaces the base message instead of being appended to it.
     */
    private static void throwConnectFailedException(String serial_num, int userEnteredType, boolean hostReachableFlagTemp, String hostIPToUse, FtpException ioe, int protocolType) throws TrackerException{
        if(CONNECT_IPADDRESS == userEnteredType){
            logLine("Failed to connect to tracker with ip address \"" + serial_num + "\". Please make sure tracker and PC network configurations match or try using tracker serial number instead of IP address.");
            formmater.applyPattern(res.getString("Cannot_Connect_IpAddress"));
            String message = (formmater.format(new Object[] {serial_num}));
            if(hostReachableFlagTemp == false){
                message += "\n - " + res.getString("Check_Tracker_PC_Network_Config_For_IP_Address");
            } else {
                if(protocolType == ProtocolType.PROTOCOL_SFTP){
                    formmater.applyPattern(res.getString("Failed_To_Find_Trk_With_IP_Address_Sftp"));
                    message = (formmater.format(new Object[] {serial_num}));
                } else {
                    message += "\n - " + res.getString("Reboot_Tracker_And_Try");
                }
            }
            throw new TrackerException(message);
        } else if(CONNECT_HOSTNAME == userEnteredType){
            logLine("Failed to connect to tracker with hostname \"" + serial_num + "\". Please make sure tracker and PC network configurations match or try using tracker serial number instead of hostname.");
            formmater.applyPattern(res.getString("Cannot_Connect_Hostname"));
            String message = (formmater.format(new Object[] {serial_num}));
            if(hostReachableFlagTemp == false){
                message += "\n - " + res.getString("Check_Tracker_PC_Network_Config_For_Host_Name");                
            } else {
                if(protocolType == ProtocolType.PROTOCOL_SFTP){
                    formmater.applyPattern(res.getString("Failed_To_Find_Trk_With_Hostname_Sftp"));
                    message = (formmater.format(new Object[] {serial_num}));
                } else {
                    message += "\n - " + res.getString("Reboot_Tracker_And_Try");
                }
            }
            throw new TrackerException(message);
        } else {
            logLine("Failed to find tracker with serial number ending in \"" + serial_num + "\" (using: " + hostIPToUse + "). \n - Please reboot tracker and try again.");
            formmater.applyPattern(res.getString("Failed_To_Find_Trk_With_Sr_Num"));
            if(protocolType == ProtocolType.PROTOCOL_SFTP){
                formmater.applyPattern(res.getString("Failed_To_Find_Trk_With_Sr_Num_Sftp"));
            }
            throw new TrackerException(formmater.format(new Object[] {serial_num, hostIPToUse}));
        }                
                
    }
    /**
     * Returns the tracker type and IP address for the specified serial number, hostname or IP address.
     *
     * @param protocolType 0 (ProtocolType.PROTOCOL_FTP) to connect to the tracker with FTP, or 1
     * (ProtocolType.PROTOCOL_SFTP) to connect with sFTP.
     */
    private static String[] getTrackerIPAndType_New(String hostIP, int protocolType) throws TrackerException {
        // Identification without the unused block argument; checkAndGetIPAddress calls this form.
        String[] trackerInfo = getTrackerIPAndType_New(hostIP, false, protocolType);
        return trackerInfo;
    }
    
    /**
     * Immutable result of getWifiIPWiredIPAndIfReachable. It holds the chosen address, both
     * discovered addresses, their reachability, the per-link advice text, and the list of
     * conflicting serials or null.
     */
    static class WifiWiredIPaddress{
        private String ipAddress = null;
        private String wifiIp = null;
        private String wiredIp = null;
        private boolean ipPacketReceived = false;
        private boolean wifiIpReachable = false;
        private boolean wiredIpReachable = false;
        /**
         * These defaults are always overwritten by the constructor, so the advice text holds only
         * what the search produced.
         */
        private String wifiErrorMessage = res.getString("For_WiFi_Connection") + ": ";
        private String wiredErrorMessage = res.getString("For_Wired_Connection") + ": ";
        private String multipleTrkSrNumbers;
        WifiWiredIPaddress(String ipAddress, String wifiIp, String wiredIp, boolean ipPacketReceived, boolean wifiIpReachable, boolean wiredIpReachable,
                String wifiErrorMessage, String wiredErrorMessage, String multipleTrkSrNumbers){
            this.ipAddress = ipAddress;
            this.wifiIp = wifiIp;
            this.wiredIp = wiredIp;
            this.ipPacketReceived = ipPacketReceived;
            this.wifiIpReachable = wifiIpReachable;
            this.wiredIpReachable = wiredIpReachable;
            this.wifiErrorMessage = wifiErrorMessage;
            this.wiredErrorMessage = wiredErrorMessage;
            this.multipleTrkSrNumbers = multipleTrkSrNumbers;
        }
        public String getIpAddress(){
            return ipAddress;
        }
        
        public String getWifiIp(){
            return wifiIp;                    
        }
        
        public String getWiredIp(){
            return wiredIp;
        }
        
        public boolean isIpPacketReceived(){
            return ipPacketReceived;
        }
        
        public boolean isWifiIpReachable(){
            return wifiIpReachable;
        }
        
        public boolean isWiredIpReachable(){
            return wiredIpReachable;
        }
        public String getWifiErrorMessage(){
            return wifiErrorMessage;
        }
        public String getWiredErrorMessage(){
            return wiredErrorMessage;
        }
        public String getMultipleTrkSrNumbers(){
            return multipleTrkSrNumbers;
        }        
    }
    
    private static Object[] checkIfTrkSrNumAndUserSrNumMatch(String serial_num,
            Object[] trackerInfo) {
        // Compares the last digits common to both lengths. With the tracker serial 12345678 and
        // the input 5678, both sides become 5678 and match. Slot 0 of the result is the compared
        // input digits, and slot 1 is the match flag.
        String sn = String.valueOf(((Long)trackerInfo[0]).longValue());
        int len1 = sn.length();
        int len2 = serial_num.length();
        int min = Math.min(len1, len2);
        String trackerSerialDigits = sn.substring(len1 - min, len1);
        String enteredSerialDigits = serial_num.substring(len2 - min, len2);
        boolean matched = trackerSerialDigits.endsWith(enteredSerialDigits);
        logLine("Check if sr nums match: " + sn + "," +serial_num + " "  + matched);
        Object[] toReturn = new Object [] {
            new String(enteredSerialDigits), matched
        };
        return toReturn;
    }
    
    private static Object[] getTrkSrNum(String serial_num, Ftp client)
            throws TrackerException {
        Object[] trackerInfo = null;
        try{
            // Any failure to read the tag counts as a missing serial, except out-of-ports, which
            // propagates. A missing serial is reported as a firewall problem, worded for a custom
            // port range when one is in use.
            trackerInfo = TrackerCypher.getTagData(client, new DataTag[] {new DataTagUnsigned32("system.serial_num.value")});
        } catch(TrackerException ex){
            if(ex instanceof CustomPortsException){
                throw ex;
            } //else ignore exception.
        }
        
        
        if(trackerInfo == null || trackerInfo[0] == null){
            //Failed to view tag from tracker.
            logLine("Failed to read tag to check if connected to right tracker in wifi");
            logLine("Firewall prevented connecting to tracker with serial number ending in \"" + serial_num + "\". Please check that the application is added to the allowed programs on the firewall for the public network.");
            if(portUtility.useCustomPort()){
                logLine("Firewall prevented connecting to tracker with serial number ending in \"" + serial_num + "\". Please check that the firewall is configured correctly for the user defined port range(" + portUtility.startRange() + " to " + portUtility.endRange() + ").");
                formmater.applyPattern(res.getString("Connect_Failed_Sr_Num_Firewall_Port"));
                throw new TrackerException(formmater.format(new Object[] {serial_num, String.valueOf(portUtility.startRange()), String.valueOf(portUtility.endRange())}));
            } else {
                logLine("Firewall prevented connecting to tracker with serial number ending in \"" + serial_num + "\". Please check that the application is added to the allowed programs on the firewall for the public network.");
                formmater.applyPattern(res.getString("Connect_Failed_Sr_Num_Firewall"));
                throw new TrackerException(formmater.format(new Object[] {serial_num}));
            }
        }
        return trackerInfo;
    }
    
    private static WifiWiredIPaddress getWifiIPWiredIPAndIfReachable(String serial_num) {
        // Runs discovery for the serial and summarises it. The wireless address is preferred
        // whenever it is reachable, either by the discovery verdict or by a one-second ping.
        String selectedIP = null;
        String trackerIPWifi = null;
        String trackerIPWired = null;
        boolean isWifiTrackerReachable = false;
        boolean isWiredTrackerReachable = false;
        String wifiReachableRecommendation = "";
        String wiredReachableRecommendation = "";
        boolean packetArrived = false;
        String multipleTrkSrNumbers = null;
        try{
            try{
                Vector trackers = findIPAddressesFromSerialNumber(serial_num.trim());
                
                if(0 != trackers.size()){
                    //got some trackers for given serial number
                    multipleTrkSrNumbers = checkIfMultipleTrackersFoundEndingWithSameSerialNumber(trackers);                
                    // Later replies of the same kind overwrite earlier ones, so the last wireless
                    // reply and the last wired reply decide.
                    for(int i = 0; i < trackers.size() && multipleTrkSrNumbers == null; i++){                                                            
                        packetArrived = true;
                        if(TrkInfo.CYPHER_WIFI_PACKET == ((TrkInfo)trackers.get(i)).getPacketType()){                        
                            trackerIPWifi = ((TrkInfo)trackers.get(i)).getIpAdd();
                            isWifiTrackerReachable = (TrkInfo.REACHABLE_YES == ((CypherInfo)trackers.get(i)).isReachable()) ? true : false;                                
                            logLine("WIFI IP found :" + trackerIPWifi);
                            if(false == isWifiTrackerReachable){
                                if(isTrackerReachable(trackerIPWifi)){
                                    isWifiTrackerReachable = true;
                                    logLine("WIFI IP is reachable");
                                } else {
                                    wifiReachableRecommendation += ((CypherInfo)trackers.get(i)).getReachableRecommendation();
                                    logLine("WIFI IP not reachable because :" + wifiReachableRecommendation);
                                }
                            } else {
                                logLine("WIFI IP is reachable");
                            }
                        } else if(TrkInfo.CYPHER_WIRED_PACKET == ((TrkInfo)trackers.get(i)).getPacketType()) {
                            trackerIPWired= ((TrkInfo)trackers.get(i)).getIpAdd();
                            logLine("WIRED IP found :" + trackerIPWired);
                            isWiredTrackerReachable = (TrkInfo.REACHABLE_YES == ((CypherInfo)trackers.get(i)).isReachable()) ? true : false;                                
                            if(false == isWiredTrackerReachable){
                                wiredReachableRecommendation += ((CypherInfo)trackers.get(i)).getReachableRecommendation();
                                logLine("WIRED IP not reachable because :" + wiredReachableRecommendation);
                            } else {
                                logLine("WIRED IP is reachable");
                            }
                        } else if(TrkInfo.LEGACY_PACKET == ((TrkInfo)trackers.get(i)).getPacketType()){
                            VantageIonInfo curtrk = (VantageIonInfo)trackers.get(i);
                            if(((TrkInfo)trackers.get(i)).getModelType() == 1){
                                trackerIPWifi = curtrk.getWifiIp();
                                isWifiTrackerReachable = (TrkInfo.REACHABLE_YES == (curtrk.isWifiReachable())) ? true : false;
                                logLine("WIFI IP found :" + trackerIPWifi);
                                if(false == isWifiTrackerReachable){
                                    if(isTrackerReachable(trackerIPWifi)){
                                        isWifiTrackerReachable = true;
                                        logLine("WIFI IP is reachable");
                                    } else {
                                        wifiReachableRecommendation += curtrk.getWifiReachableRecommendation();
                                        logLine("WIFI IP not reachable because :" + wifiReachableRecommendation);
                                    }
                                } else {
                                    logLine("WIFI IP is reachable");
                                }
                                
                            }
                            trackerIPWired= curtrk.getIpAdd();
                            logLine("WIRED IP found :" + trackerIPWired);
                            isWiredTrackerReachable = (TrkInfo.REACHABLE_YES == (curtrk.isWiredReachable())) ? true : false;
                            if(false == isWiredTrackerReachable){
                                wiredReachableRecommendation += curtrk.getWiredReachableRecommendation();
                                logLine("WIRED IP not reachable because :" + wiredReachableRecommendation);
                            } else {
                                logLine("WIRED IP is reachable");
                            }
                        }
                    }
                    // A reachable wireless address wins over a reachable wired one and sets the
                    // shared connection type to 2; a wired address sets it to 1.
                    if(isWifiTrackerReachable){
                        //Host IP is reachable, send its address for connection
                        selectedIP = trackerIPWifi;
                        trkConnectionType = 2;
                    } else if(isWiredTrackerReachable) {
                        selectedIP = trackerIPWired;
                        trkConnectionType = 1;
                    }
                }
            } catch (IOException ie) {
                logLine("Exp: Failed to find IP Address from given serial number (" + serial_num + ")");
                formmater.applyPattern(res.getString("Failed_To_Find_IP_Address"));
                // This exception is caught just below along with every other failure. Whatever was
                // gathered so far is returned, and the caller builds its own message from the
                // empty fields.
                throw new TrackerException(formmater.format(new Object[] {serial_num}));
            }
        } catch (TrackerException te){
            // search failures are reported by the caller.
        } catch (Exception exp){
        }
        return new WifiWiredIPaddress(selectedIP, trackerIPWifi, trackerIPWired, packetArrived,  isWifiTrackerReachable, isWiredTrackerReachable,
                                    wifiReachableRecommendation, wiredReachableRecommendation, multipleTrkSrNumbers);
    }
    
    private static String[] determineTrackerType(String serial_num, 
            int userEnteredType, 
            String selectedIP, 
            Ftp client) throws TrackerException {
        try {
            // Probes tags in a fixed order, and the first read that succeeds names the class. The
            // order matters because a tracker may answer more than one of these tags.
            TrackerCypher.getTagData(client, new DataTag[] {new DataTagUnsigned32("system.os_init.time.value")});
            return new String[]{"TrackerCypher", selectedIP};
        } catch(TrackerException trackerCypherException){
            // not a TrackerCypher
        }
        
        try {
            TrackerVector.getTagData(client, new DataTag[] {new DataTagDouble("case_temperature.16.reading.value")});
            return new String[]{"TrackerVector", selectedIP};
        } catch(TrackerException trackerVecExp){
            // not a TrackerVector
        }
        
        try {
            TrackerVector.getTagData(client, new DataTag[] {new DataTagDouble("target.corrected.distance.value")});
            return new String[]{"TrackerKeystone", selectedIP};
        } catch(TrackerException trackerKeystoneExp){
            //Try Tracker 4xxx.
        }
        
        try {
            TrackerVector.getTagData(client, new DataTag[] {new DataTagDouble("dist_corrected.output")});
            return new String[]{"Tracker4xxx", selectedIP};
        } catch(TrackerException t4xxxExp){                
            // Only the last probe lets an out-of-ports error escape. Other failures fall through
            // to the firewall message.
            if(t4xxxExp instanceof CustomPortsException){
                throw t4xxxExp;
            }                    
        }
        
        logLine("Failed to read tag to determine tracker type");
        String identifierName;
        String pattern;
        // The firewall message is worded for the input kind and for whether a custom port range is
        // in use; the custom form also shows the range.
        if(userEnteredType == CONNECT_IPADDRESS){
            identifierName = "ip address";
            pattern = portUtility.useCustomPort() ? res.getString("Connect_Failed_IP_Addr_Firewall_Port")
                    : res.getString("Connect_Failed_IP_Addr_Firewall");
        } else if(userEnteredType == CONNECT_HOSTNAME){
            identifierName = "host name";
            pattern = portUtility.useCustomPort() ? res.getString("Connect_Failed_Host_Name_Firewall_Port")
                    : res.getString("Connect_Failed_Host_Name_Firewall");
        } else {
            identifierName = "serial number";
            pattern = portUtility.useCustomPort() ? res.getString("Connect_Failed_Sr_Num_Firewall_Port")
                    : res.getString("Connect_Failed_Sr_Num_Firewall");
        }
        formmater.applyPattern(pattern);
        if(portUtility.useCustomPort()){
            logLine("Firewall prevented connecting to tracker with " + identifierName + " ending in \"" + serial_num + "\". Please check that the firewall is configured correctly for the user defined port range(" + portUtility.startRange() + " to " + portUtility.endRange() + ").");
            throw new TrackerException(formmater.format(new Object[] {serial_num, String.valueOf(portUtility.startRange()), String.valueOf(portUtility.endRange())}));
        }
        logLine("Firewall prevented connecting to tracker with " + identifierName + "\"" + serial_num + "\". Please check that the application is added to the allowed programs on the firewall for the public network.");
        throw new TrackerException(formmater.format(new Object[] {serial_num}));
    }

    private static String checkIfMultipleTrackersFoundEndingWithSameSerialNumber(
            Vector<TrkInfo> trackers) {
        // Keys by serial number, so several replies from one tracker collapse into one entry. Two
        // or more distinct serials return a comma-separated list, such as "1234, 5678"; otherwise
        // the result is null.
        HashMap<String, Integer> mapOfTrkInfo = new HashMap<String, Integer>();
        int size = trackers.size();
        for(int i=0;i<size;i++){
            TrkInfo trkInfo = trackers.get(i);
            mapOfTrkInfo.put(trkInfo.getSrNum(),i);
        }
        
        StringBuilder sb = new StringBuilder();
        for(String serialNumber : mapOfTrkInfo.keySet()){
            if(sb.length()>0)
                sb.append(", ");
            sb.append(serialNumber);
        }
        
        if(mapOfTrkInfo.size()>1){
            String retVal = sb.toString();
            return retVal;
        } else {
            return null;
        }        
    }    
    
}
