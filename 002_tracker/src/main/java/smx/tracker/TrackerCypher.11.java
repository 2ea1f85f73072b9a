package smx.tracker;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import javax.swing.JOptionPane;

public class TrackerCypher
implements TrackerInterface
{
  // maintain a list of running apps. each entry in this list will be of type AppRec
  private LinkedList maintainApp = null;
  private JarClassLoader jarClassLoader = null;
  private Map jarCache = Collections.synchronizedMap(new HashMap(500));

  private static int EXTENDED_THERMAL_TIME = 2700;
  private static int LONG_THERMAL_TIME = 20 * 60;
  private static int QUICK_THERMAL_TIME = 300;
  private static int DONE_THERMAL_TIME = 0;

  //****************************************************************************

  /**
   * Returns the cached jar whose key ends with the given name (case-insensitive),
   * or <code>null</code> if there is none.
   */
  JarFile getJarFile(String appName) {
      if (null == jarCache || jarCache.isEmpty()) {
          return null;
      }
      // toArray on the synchronized key set takes a snapshot. A key removed in the meantime makes
      // get return null.
      Object[] keys = jarCache.keySet().toArray();
      // The first key ending with the name wins. HashMap order is not defined, so with several
      // matches the choice is arbitrary. Locale.ENGLISH keeps case folding independent of the
      // default locale.
      for (int i = 0; i < keys.length; i++) {
          if (((String)keys[i]).toLowerCase(Locale.ENGLISH).
              endsWith(appName.toLowerCase(Locale.ENGLISH))) {
              return (JarFile)jarCache.get(keys[i]);
          }
      }
      return null;
  }

  /**
   * Switches the gesture state on the tracker and saves the configuration.
   * @param update_flash <code>true</code> to switch gestures on,
   * <code>false</code> to switch them off.
   * @throws TrackerException if an error occurs in communication with the tracker.
   */
  @Override
  public void changeGestureState(boolean update_flash) throws TrackerException
  {
      String cmd = "gesture_ctrl " + (update_flash ? "on" : "off");
      DataTag[] data_tag = new DataTag[1];
      data_tag[0] = new DataTagUnsigned32("target_camera.gesture_mode");
      // The command switches the mode, the stored flag is written to match (1 or 0), then savecfg
      // persists it with a longer 15 s timeout.
      trackerCommand(cmd, 6000);
      if(update_flash == true)
          writeOneTimeData(data_tag, new Object[]{new Long (1)});
      else
          writeOneTimeData(data_tag, new Object[]{new Long (0)});
      trackerCommand("savecfg", 15000);
  }

  /**
   * Provides constants that indicate whether gesture recognition on the tracker
   * is ON or OFF.
   */
  static public class GestureRecognitionMode
  {
    /**
     * Indicates that gesture recognition is ON.
     */
    static public final int ON = 1;

    /**
     * Indicates that gesture recognition is OFF.
     */
    static public final int OFF = 0;
  }

  static public class FollowMeMode
  {
    static public final int ON = 1;
    static public final int OFF = 0;
  }

  @Override
  public boolean gestureRecognitionOn() throws TrackerException
  {
      DataTag[] data_tag = new DataTag[1];
      data_tag[0] = new DataTagUnsigned32("target_camera.gesture_mode");
      // Only the value 1 means on; any other value reads as off.
      if(((Long)(readOneTimeData(data_tag))[0]).intValue() == GestureRecognitionMode.ON) {
          return true;
      }
      return false;
  }

  @Override
  public boolean wirelessCapable() throws TrackerException
  {
    DataTag[] data_tag = new DataTag[1];
    data_tag[0] = new DataTagUnsigned32("system.serial_type.value");
    // Masks 1, 4 and 8 test bits 0, 2 and 3. For example, serial_type 13 (binary 1101) has all
    // three, while 5 has no gestures.
    int serial_type = ((Long) (readOneTimeData(data_tag))[0]).intValue();
    // check if the 0 bit is set - this signifies wireless is available
    if ((serial_type & 1) == 0) {
        return false;
    } else {
        return true;
    }
  }

  @Override
  public boolean videoCapable() throws TrackerException
  {
    DataTag[] data_tag = new DataTag[1];
    data_tag[0] = new DataTagUnsigned32("system.serial_type.value");
    int serial_type = ((Long) (readOneTimeData(data_tag))[0]).intValue();
    // check if the 2 bit is set - this signifies video is available
    if ((serial_type & 4) == 0) {
        return false;
    } else {
        return true;
    }
  }

  @Override
  public boolean gesturesCapable() throws TrackerException
  {
    DataTag[] data_tag = new DataTag[1];
    data_tag[0] = new DataTagUnsigned32("system.serial_type.value");
    int serial_type = ((Long) (readOneTimeData(data_tag))[0]).intValue();
    // check if the 3 bit is set - this signifies gestures are available
    if ((serial_type & 8) == 0) {
        return false;
    } else {
        return true;
    }
  }

  /**
   * Search using the tracker's cameras. Falls back to {@link #searchUsingCamera()}
   * when the firmware does not support the forced gesture.
   * @throws TrackerException if no target is in the field of view, the target
   * is not found, or an error occurs in communication with the tracker.
   */
  public void searchUsingCamera_version_2() throws TrackerException
  {
    if (!videoCapable()) {
        throw new TrackerException(Tracker.res.getString("Video_Disabled_Camera_Search_Not_Supported"));
    }

    // Both paths need video. On older firmware searchUsingCamera is used, and it repeats the video
    // check.
    if (!checkFirmwareValidForForceGesture()) {
        //use old flow ...
        searchUsingCamera();
        return;
    }

    if (checkFirmwareValidForAutomationModeAllTargetTypes()) {
        DataTag[] data_tag = new DataTag[3];
        data_tag[0] = new DataTagDouble("target_camera.diag.center_smr.x.value");
        data_tag[1] = new DataTagDouble("target_camera.diag.center_smr.y.value");
        data_tag[2] = new DataTagDouble("target_camera.diag.center_smr.estimated_distance.value");

        Object[] valuesRead = (readOneTimeData(data_tag));
        double x_angle = (Double)valuesRead[0]; //in Az axis of tracker
        double y_angle = (Double)valuesRead[1]; //in Ze axis of tracker
        double dist = (Double)valuesRead[2];

        // Any negative pixel coordinate or non-positive distance is treated as no target in view.
        if (!(x_angle >= 0 && y_angle >= 0 && dist > 0)) {
            throw new TrackerException(Tracker.res.getString("No_Target_In_Field_Of_View"));
        }
        else {
            data_tag = new DataTag[5];
            data_tag[0] = new DataTagDouble("servo.data.azimuth.command_pos");
            data_tag[1] = new DataTagDouble("servo.data.zenith.command_pos");
            data_tag[2] = new DataTagDouble("target_camera.compensation.tracking_center_x.value");
            data_tag[3] = new DataTagDouble("target_camera.compensation.tracking_center_y.value");
            data_tag[4] = new DataTagDouble("target_camera.compensation.scale_factor.value");
            valuesRead = (readOneTimeData(data_tag));
            double currentAzAngle = (Double)valuesRead[0];
            double currentZeAngle = (Double)valuesRead[1];
            double trackingX = (Double)valuesRead[2];
            double trackingY = (Double)valuesRead[3];
            double scaleFactor = (Double)valuesRead[4];

            // convert the camera pixel position into tracker angles
            x_angle = convertXPixelToAzAngle(x_angle,currentAzAngle,currentZeAngle,trackingX,scaleFactor);
            y_angle = convertYPixelToZeAngle(y_angle,currentZeAngle,trackingY,scaleFactor);

            comboSearchInternal_New(x_angle, y_angle, dist, -1, -1, false, false, currentAzAngle, currentZeAngle);
        }

    } else {
        // Reached when forced gestures are supported but automation mode for all target types is
        // not. The tracker runs the search itself within a 75 s timeout, and targetPresent decides
        // the result.
        trackerCommand("force_gesture -1 -1 --no_spiral --use_tracking_center", 75000);

        if (!targetPresent()) {
            throw new TrackerException(Tracker.res.getString("Cameras_Failed_To_Find_Target"));
        }
    }
  }

  @Override
  public void searchUsingCamera() throws TrackerException
  {

    if (!videoCapable()) {
        throw new TrackerException(Tracker.res.getString("Video_Disabled_Camera_Search_Not_Supported"));
    }

    // First get the last field of video to know where to search.

    DataTag[] dataTag = new DataTag[3];
    dataTag[0] = new DataTagDouble("target_camera.diag.center_smr.x.value");
    dataTag[1] = new DataTagDouble("target_camera.diag.center_smr.y.value");
    dataTag[2] = new DataTagUnsigned32("target_camera.diag.tgt_count.registered");

    int maxTry = 3;
    double curX = 0;
    double curY = 0;
    int tryId = 0;
    for (; tryId < maxTry; tryId++) {
        Object[]valuesRead = (readOneTimeData(dataTag));
        curX = (Double)valuesRead[0];
        curY = (Double)valuesRead[1];
        long regCnt = (Long)valuesRead[2];
        // A NaN or exactly zero coordinate, or no registered target, counts as a miss. Up to 3
        // reads are made 1 s apart, and the sleep also follows the last miss.
        if (Double.isNaN(curX) || Double.isNaN(curY) || curX == 0 || curY == 0 || regCnt < 1) {
            // try again
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            continue;
        }
        break;
    }

    //Since this is a camera based search, if there are no targets in the field of vision,
    //then throw an exception.
    if (maxTry == tryId) {
        // tryId equals maxTry only when all three reads missed; a break leaves it lower.
        throw new TrackerException(Tracker.res.getString("No_Target_In_Field_Of_View"));
    }

    //set the search to the current field of view.
    int timeOutInMsec = 10 * 1000;
    log("finding targets @(" + curX + ", " + curY +")");
    trackerCommand("force_gesture " + " " + curX + " " + curY, timeOutInMsec);
    try {
        Thread.sleep(2000);
    } catch (InterruptedException e) {
    }

    // wait up to the command's timeout for the target
    int totalWait = 10;
    // After the 2 s pause this polls 10 times, 1 s apart (10000 / 10), so the target is looked for
    // for about 12 s in all. The check after the loop gives one last read.
    for (int waitId = 0; waitId < totalWait; waitId++) {
        if (targetPresent()) {
            return;
        }
        try {
            Thread.sleep(timeOutInMsec / totalWait);
        } catch (InterruptedException e) {
        }
    }

    if (!targetPresent()) {
        throw new TrackerException(Tracker.res.getString("Cameras_Failed_To_Find_Target"));
    }
  }

  //****************************************************************************

  /**
   * Is tracker in a customized state ready for service.
   * One example is stepper drive must be enabled.
   **/
  private boolean customInitialized() throws TrackerException
  {
      DataTag[] dataTag = new DataTag[4];
      dataTag[0] = new DataTagUnsigned32("servo.motor_state.current"); // state of stepper drive
      dataTag[1] = new DataTagUnsigned16("position_device.psd.raw.a.status"); // PSD
      dataTag[2] = new DataTagUnsigned16("position_device.azimuth_encoder.reading.status");
      dataTag[3] = new DataTagUnsigned16("position_device.zenith_encoder.reading.status");
      Object[]valuesRead = (readOneTimeData(dataTag));
      // The motor state must be exactly 1, and PSD status bit 0x0020 must be clear.
      if ((Long)valuesRead[0] != 1) {
          return false;
      }
      if (0 != ((Integer)(valuesRead[1]) & (0x0020))) {
          return false;
      }
      int missingReferenceError = 0x000001;
      int arcEncoder1Fail = 0x000020;
      // Both encoder statuses must have bits 0x01 and 0x20 clear; any one of them set means not
      // ready.
      if ((0 == (missingReferenceError & (Integer)(valuesRead[2]))) &&
        (0 == (arcEncoder1Fail & (Integer)(valuesRead[2]))) &&
        (0 == (missingReferenceError & (Integer)(valuesRead[3]))) &&
        (0 == (arcEncoder1Fail & (Integer)(valuesRead[3])))) {
          return true;
      }
      return false;
  }

  private boolean performanceParametersSetForTracker = false;
  private double admMPEOffset = 0.0;
  private double admMPEScale = 0.0;
  private double transverseMPEOffset = 0.0;
  private double transverseMPEScale = 0.0;

  private void readTrackerPerformanceParameters() throws TrackerException
  {
      // Parameters are read only while both ADM values are 0.0. Once either is nonzero the read is
      // skipped and the flag alone decides, so values stored with a nonzero status make every
      // later call throw.
      if (0.0 == admMPEOffset && 0.0 == admMPEScale) {
          DataTag[] dataTag = new DataTag[8];
          dataTag[0] = new DataTagDouble("system.spec.adm.offset.value");
          dataTag[1] = new DataTagUnsigned16("system.spec.adm.offset.status");
          dataTag[2] = new DataTagDouble("system.spec.adm.scale.value");
          dataTag[3] = new DataTagUnsigned16("system.spec.adm.scale.status");
          dataTag[4] = new DataTagDouble("system.spec.transverse.offset.value");
          dataTag[5] = new DataTagUnsigned16("system.spec.transverse.offset.status");
          dataTag[6] = new DataTagDouble("system.spec.transverse.scale.value");
          dataTag[7] = new DataTagUnsigned16("system.spec.transverse.scale.status");
          Object[]valuesRead = (readOneTimeData(dataTag));
          if (null != valuesRead) {
              int count = 0;
              admMPEOffset = (Double)valuesRead[count++];
              int admOffsetStatus = (Integer)valuesRead[count++];
              admMPEScale = (Double)valuesRead[count++];
              int admScaleStatus = (Integer)valuesRead[count++];
              transverseMPEOffset = (Double)valuesRead[count++];
              int transverseOffsetStatus = (Integer)valuesRead[count++];
              transverseMPEScale = (Double)valuesRead[count++];
              int transverseScaleStatus = (Integer)valuesRead[count++];
              // The flag is set only when all four status words are 0; the values above are stored
              // regardless.
              if ((0 == admOffsetStatus) &&
                  (0 == admScaleStatus) &&
                  (0 == transverseOffsetStatus) &&
                  (0 == transverseScaleStatus)) {
                  performanceParametersSetForTracker = true;
              }
          }
      }
      if (false == performanceParametersSetForTracker) {
          throw new InternalTrackerException();
      }
  }

  private double calculateADMMPE(double distance) throws TrackerException
  {
      readTrackerPerformanceParameters();
      // Linear in distance. Offset 0.01, scale 0.002 and distance 5 give 0.01 + 0.01 = 0.02.
      return admMPEOffset + distance*admMPEScale;
  }

  private double calculateTransverseMPE(double distance) throws TrackerException
  {
      double transverse = 0.0;
      readTrackerPerformanceParameters();
      transverse = transverseMPEOffset + distance*transverseMPEScale;
      // The result is twice the linear term. Offset 0.01, scale 0.002 and distance 5 give 2 * 0.02
      // = 0.04.
      return 2*transverse;
  }

  //****************************************************************************
  private Class getCompITSuperClass() throws TrackerException {
      String AppName = "CompIT";
      AppRec app = findAppInfo(AppName);
      Class comp = null;
      try {
          jarClassLoader.setAppName(AppName);
          // Any failure, including a missing app record or loader, becomes
          // InternalTrackerException.
          comp = jarClassLoader.loadClass(app.fullQualifiedName);
          Class sup = comp.getSuperclass();
      } catch (Exception e) {
          throw new InternalTrackerException();
      }

      return comp;

  }

  @Override
  public boolean isQuickCompensationNoUICapable() throws TrackerException {
      boolean result = false;
      try {
          // A null parameter array looks up a public no-argument method. Any exception, including
          // one from loading the class, reports the capability as missing.
          getCompITSuperClass().getMethod("isQuickCompNoUICapable", null);
          result = true;
      } catch (Exception e) {
          result = false;
      }

      return result;
  }

  @Override
  public boolean isAACNoUICapable() throws TrackerException {
      boolean result = false;
      try {
          getCompITSuperClass().getMethod("isAACNoUICapable", null);
          result = true;
      } catch (Exception e) {
          result = false;
      }

      return result;
  }

  //****************************************************************************
  private long stabilityTime() throws TrackerException {
      readyForCommand();

      DataTag[] thermoTag = new DataTag[2];
      thermoTag[0] = new DataTagUnsigned32("system.thermal_init.time.value");
      thermoTag[1] = new DataTagUnsigned32("system.smart_warmup.state");
      // Polls up to 20 times, 1 s apart, while the thermal time is 0 and smart warmup state is 1.
      // After about 20 s it goes on with whatever the tracker reports.
      int numTries = 20;
      for (int i = 0; i < numTries; i++) {
          Object[]valuesRead = (readOneTimeData(thermoTag));
          long so_thermo_init_time = (Long)valuesRead[0];
          long so_smart_warmup = (Long)valuesRead[1];
          if (0 != so_thermo_init_time || 1 != so_smart_warmup) { //if time registered or not smart warmup, break
              break;
          }
          try {
              Thread.sleep(1000);
          } catch (InterruptedException e) {
          }
      }

      DataTag[] times = new DataTag[2];
      times[0] = new DataTagUnsigned32("system.thermal_init.time.value");
      times[1] = new DataTagUnsigned32("system.os_init.time.value");
      Object[]valuesRead = (readOneTimeData(times));
      long subtraction = (Long)valuesRead[0] - (Long)valuesRead[1];
      // A zero or negative difference, for example while the thermal time is still unregistered,
      // yields 0.
      if (subtraction > 0) {
          double dividend = 1024.0;

          // The tick difference is scaled by 1024/1000 and rounded, so 2000 gives 2048.
          // smartWarmupWaitState compares the result with the thermal thresholds.
          long test = Math.round((double)(subtraction) * (dividend/1000));
          return test;
      }
      return 0;
  }

  @Override
  public boolean home(boolean backAzimuthFirst, boolean checkTargetAfterHoming) throws TrackerException {
      boolean modernHome = true;

      // pre-1.1.25 firmware just doesn't have an option to have a blocking home command ... so do it the old way ...
      int[] version = getFirmwareVersionNumber();
      // The old home flow is chosen only when major <= 1, minor <= 1 and patch < 25, each part
      // checked on its own. For example, 1.1.24 and 1.0.3 go the old way, while 1.1.25 and 2.0.0
      // go the modern way.
      if ((version[0] <= 1) && (version[1] <= 1) && (version[2] < 25)) {
    	  modernHome = false;
      }
      if (!modernHome) {
    	  home(backAzimuthFirst);
          if (checkTargetAfterHoming) {
        	  return targetLocationValid();
          }
          return true;
      }

      // going the modern 1.1.25 firmware way
      try {
          // This builds for example "home b target_required". A missing target arrives as
          // NoTargetException and maps to false; any other failure still propagates.
          trackerCommand("home" + (backAzimuthFirst ? " b" : "") + (checkTargetAfterHoming ? " target_required" : ""), 120000);
          return true;  // all is as expected on the target front
      } catch (NoTargetException nte) {
          return false;
      }
  }

  @Override
  public int smartWarmupWaitState() throws TrackerException {
      if (readyToInitialize(false)) {
          return 0;
      }

      long stabilityTime = stabilityTime();
      // LONG_THERMAL_TIME is 1200. Above 2700 gives 1, 1201..2700 gives 2, 301..1200 gives 3,
      // 1..300 gives 4, and 0 gives 0. For example, 2048 gives 2.
      if (stabilityTime > EXTENDED_THERMAL_TIME) {
          return 1;
      } else if (stabilityTime > LONG_THERMAL_TIME && stabilityTime <= EXTENDED_THERMAL_TIME) {
          return 2;
      } else if (stabilityTime > QUICK_THERMAL_TIME && stabilityTime <= LONG_THERMAL_TIME) {
          return 3;
      } else if (stabilityTime > DONE_THERMAL_TIME && stabilityTime <= QUICK_THERMAL_TIME) {
          return 4;
      }
      return 0;
  }

  boolean printed_once = false;
  @Override
  public int applicationPercentComplete(String appName) throws TrackerException {
    AppRec app = findAppInfo(appName);
    // A missing record and a record without a running app both raise App_Not_Running.
    if ((null == app) || (app.app == null)) {
        Tracker.formmater.applyPattern("App_Not_Running");
        throw new TrackerException(Tracker.formmater.format(new Object[]{appName}));
    }
    if (false == printed_once) {
        printed_once = true;
        Object o = null;
        for (int i = 0; i < maintainApp.size(); i++) {
            AppRec r = (AppRec)maintainApp.get(i);
        }
    }
    return app.app.applicationPercentComplete();
  }

  //****************************************************************************
  /** Will reset all lite tracker cameras
   * (context and target) to a known state.
   * @throws TrackerException if an error occurs in communication with the
   * tracker or the cameras do not come back ready.
   */
  @Override
  public void resetCameras() throws TrackerException {
      if (!videoCapable()) {
          throw new TrackerException(Tracker.res.getString("Video_Disabled_Reset_Camera_Not_Supported"));
      }

     executeTrackerCommand("set_camera_mode reset",18000);

     // wait for the cameras to report ready
     DataTag[] data_tag = new DataTag[1];
     data_tag[0] =  new DataTagUnsigned32("target_camera.diag.system_ready");
     Object[] tagValues = new Object[1];
     int i = 0;
     // The sleep comes before each read, so there are up to 21 reads about 1 s apart.
     for (i = 0; i < 21; i++) {
         try {
             Thread.sleep(1000);
         } catch (InterruptedException ie) { /* ignore */ }
         tagValues = readOneTimeData(data_tag);
         if (1 == (Long)tagValues[0]) {
             break;
         }
     }

     // Only a final value of exactly 0 raises; any other value passes.
     if (0 == (Long)tagValues[0]) {
         throw new TrackerException(Tracker.res.getString("Failed_To_Reset_Cameras"));
     }
  }

  //****************************************************************************
  /* Runs a spiral search, with the ADM distance when one is given.
   * Failures of the search are ignored.
   */
  private void runSpiralSearch(double amount, double newMaxADM, int timeOut) throws TrackerException {
      try {
          // A positive newMaxADM selects the ranged search; 0 or -1 selects the plain one.
          if (newMaxADM > 0) {
              log("\t SPIRAL with ADM");
              search(amount, newMaxADM, timeOut);
          } else {
              log("\t SPIRAL");
              search(amount, timeOut);
          }
      } catch (TrackerException te) {
      }
  }

  MeasureData extractFactoryBkndDataFromTracker(int tryNumber) {
      Object o = null;
      MeasureData[] theData = null;
      try {
          theData = readFactoryBkndMeasureData(tryNumber);
      } catch (TrackerException e) {
          return null;
      }
      if (null== theData) {
          return null;
      }
      return theData[0];
  }

  final double MINIMUM_PSD_REQUIRED_TO_SAY_WE_ARE_ON_THE_TARGET = 0.1;

  final double COMBO_SPIRAL_RADIUS_WHEN_DISTANCE_IS_NOT_KNOWN = 0.007;
  final double COMBO_SPIRAL_RADIUS_WITH_KNOWN_DISTANCE = 0.007;

  /**
   * Runs a spiral search if the PSD reading or the ADM distance allows it.
   * Returns -1 if no search was run, 0 if the search found the target, 1 otherwise.
   */
  int checkAndRunSpiralSearch(Object[] valuesRead, DataTag[] dataTag, int spiralTimeOut, double ADM) throws TrackerException {
      // A caller-supplied array must follow the layout of dataTag: doubles at 0, 1, 3, 5, 9 and
      // 10, an Integer at 4, and a Long at 8. Any other layout makes the casts below throw.
      if (null == valuesRead) {
          valuesRead = readOneTimeData(dataTag);
      }

      logComboSearch("carss");
      logComboSearch(valuesRead);

      // Index 5 is a fraction scaled to percent, so the 0.1 threshold needs a raw reading above
      // 0.001. A raw 0.0005 (0.05%) fails.
      double psdPerc = ((Double)valuesRead[5]) * 100.0;
      double curXa = (Double)valuesRead[0];
      double curYa = (Double)valuesRead[1];
      double curX = (Double)valuesRead[9];
      double curY = (Double)valuesRead[10];
      double adm = (Double)valuesRead[3];
      int admIsSet = (Integer)valuesRead[4];

      // A range search runs when bit 0 of admIsSet is clear, using the tracker's adm. With bit 0
      // set it runs only if the caller's ADM is positive, and that ADM replaces the reading.
      boolean doRangeSearch = (1 != (admIsSet & 0x1));
      if (!doRangeSearch && ADM > 0) {
          adm = ADM;
          doRangeSearch = true;
      }

      log("adm = (" + adm + ", " + admIsSet + "), psd% = " + psdPerc + ", while camera coords are (" + curXa + ", " + curYa + ") - @ (" + curX + ", " + curY +")");

      boolean psdChecksOut = (psdPerc > MINIMUM_PSD_REQUIRED_TO_SAY_WE_ARE_ON_THE_TARGET);
      if (!psdChecksOut && !doRangeSearch) {
          return -1;
      }
      log("INITIATE SPIRAL SEARCH");
      if (doRangeSearch) {
          runSpiralSearch(COMBO_SPIRAL_RADIUS_WITH_KNOWN_DISTANCE, adm, spiralTimeOut);
      } else {
          runSpiralSearch(COMBO_SPIRAL_RADIUS_WHEN_DISTANCE_IS_NOT_KNOWN, -1, spiralTimeOut);
      }

      // runSpiralSearch hides search failures, so the outcome is decided from a fresh read. Only
      // target state 2 counts as found.
      valuesRead = readOneTimeData(dataTag);
      psdPerc = ((Double)valuesRead[5]) * 100.0;
      int tgt_state = ((Long)valuesRead[8]).intValue();
      curX = (Double)valuesRead[9];
      curY = (Double)valuesRead[10];
      log("\t AFTER SPIRAL, psd% = " + psdPerc + ", and target state = " + tgt_state + " @ (" + curX + ", " + curY +")");
      logComboSearch("as-");
      logComboSearch(valuesRead);

      if (2 == tgt_state) {
          //success ... we found the target!!!
          log("\t\t SPIRAL Search FOUND IT!!!");
          return 0;
      }
      return 1;
  }

  private final int COMBO_SPIRAL_SEARCH_TIME_OUT = 10*1000;

  final double TIGHT_TOLERANCE = 0.005;
  final double WIDE_TOLERANCE = TIGHT_TOLERANCE*4.0;
  final int FAR_FROM_CENTER_X_PIXEL = 400;
  final int FAR_FROM_CENTER_Y_PIXEL = 250;

  final double TOO_FAR_FROM_SEARCH_LOCATION_FOR_SPIRAL = 0.003;
  PrintWriter combo_search_log_writer = null;
  int combo_writer_step = 1;
  static boolean showed_once = false;
  private void createComboDebugWriter() {
      try {
          String name = getLogFileEnvPath(new StringBuilder().append("ComboSearch")
                  .append("Log.txt").toString());
          // showed_once is static, so the path dialog appears once per JVM across all instances.
          // An open failure is shown in a dialog and leaves the writer null.
          if (false == showed_once) {
              JOptionPane.showMessageDialog(null, name, "Debug File Location", JOptionPane.ERROR_MESSAGE);
              showed_once = true;
          }
          //open the log file in append mode and make the combo search writer point to it
          FileWriter fwriter = new FileWriter(name, true);
          // Autoflush is off, so lines stay buffered until closeComboDebugWriter flushes them.
          combo_search_log_writer = new PrintWriter(fwriter, false);
          log(combo_search_log_writer, "");
          log(combo_search_log_writer, "Combo Search debug info:");
      } catch (Exception e) {
          JOptionPane.showMessageDialog(null, e, "Error", JOptionPane.ERROR_MESSAGE);
      }
  }
  private void closeComboDebugWriter() {
      if (null != combo_search_log_writer) {
          combo_search_log_writer.flush();
          combo_search_log_writer.close();
          combo_search_log_writer = null;
      }
  }
  private void logComboSearch(String message) {
      log(combo_search_log_writer, message);
  }

  /**
   * Expects at least 16 entries: an Integer at 4, Longs at 2, 8 and 11 to 15, and doubles
   * elsewhere. A shorter array or other types throw. The logged line ends with a comma.
   */
  private void logComboSearch(Object[] valuesRead) {
      StringBuffer sb = new StringBuffer(256);
        sb.append(((Double)valuesRead[0]).doubleValue());
        sb.append(',');
        sb.append(((Double)valuesRead[1]).doubleValue());
        sb.append(',');
        sb.append(((Long)valuesRead[2]).intValue());
        sb.append(',');
        sb.append(((Double)valuesRead[3]).doubleValue());
        sb.append(',');
        sb.append(((Integer)valuesRead[4]).intValue());
        sb.append(',');
        sb.append(((Double)valuesRead[5]).doubleValue());
        sb.append(',');
        sb.append(((Double)valuesRead[6]).doubleValue());
        sb.append(',');
        sb.append(((Double)valuesRead[7]).doubleValue());
        sb.append(',');
        sb.append(((Long)valuesRead[8]).intValue());
        sb.append(',');
        sb.append(((Double)valuesRead[9]).doubleValue());
        sb.append(',');
        sb.append(((Double)valuesRead[10]).doubleValue());
        sb.append(',');
        sb.append(((Long)valuesRead[11]).intValue());
        sb.append(',');
        sb.append(((Long)valuesRead[12]).intValue());
        sb.append(',');
        sb.append(((Long)valuesRead[13]).intValue());
        sb.append(',');
        sb.append(((Long)valuesRead[14]).intValue());
        sb.append(',');
        sb.append(((Long)valuesRead[15]).intValue());
        sb.append(',');
        log(combo_search_log_writer, sb.toString());
  }

  private final int CAMERA_GESTURE_STATE_START_LOOKING_FOR_TARGET = 4;
  private int waitTillCamerasAreDoneSearching() throws TrackerException {
      DataTag[] data_tag = new DataTag[2];
      data_tag[0] = new DataTagUnsigned32("target_camera.diag.camera_state");
      data_tag[1] = new DataTagUnsigned32("target.state");
      boolean started = false;
      long startTime = System.currentTimeMillis();
      long totalTime = System.currentTimeMillis() - startTime;
      int tgt_state = -1;
      // The whole wait is limited to 10 s. Before the camera state reaches 4, each read is
      // followed by a 100 ms sleep, and the wait gives up after 2 s. Once started, it returns as
      // soon as the state drops below 4. The result is the last target.state read.
      while (totalTime < COMBO_SPIRAL_SEARCH_TIME_OUT) {
          totalTime = System.currentTimeMillis() - startTime;
          Object[] valuesRead = readOneTimeData(data_tag);
          tgt_state = ((Long)valuesRead[1]).intValue();
          int camera_state = ((Long)valuesRead[0]).intValue();
          log("CAM state: " + camera_state);
          if (!started && camera_state < CAMERA_GESTURE_STATE_START_LOOKING_FOR_TARGET) {
              // camera hunt has not started yet - wait, but only up to a minimum time
              try {
                  Thread.sleep(100);
              } catch (InterruptedException ie) { }
              if (totalTime < COMBO_SPIRAL_SEARCH_TIME_OUT/5) {
                  continue;
              }
              log("Camera Search state didn't change till min time out");
              break;
          }
          started = true;
          if (camera_state < CAMERA_GESTURE_STATE_START_LOOKING_FOR_TARGET) {
              break;
          }
      }
      log("\n\t\t\t\t\ttotal time waiting for camera hunt: " + totalTime + ", and the target state value = " + tgt_state);
      return tgt_state;
  }

  private double convertXPixelToAzAngle(double pixel, double curAz,double curZe,double trackerX,double scale) throws TrackerException
  {
      // Math.sin takes radians, so curZe is in radians. With trackerX 320, pixel 300, scale 0.0001
      // and curZe pi/2, the increment is 20 * 0.0001 / 1 = 0.002. Near zenith 0 or pi the
      // increment grows without bound, and at exactly 0 it is infinite or NaN.
      double azIncrement = ((trackerX - pixel)*scale)/(Math.sin(curZe));
      return (curAz + azIncrement);
  }

  private double convertYPixelToZeAngle(double pixel, double curZe,double trackerY,double scale) throws TrackerException
  {
      // The Y offset is applied with opposite sign. With trackerY 240, pixel 250 and scale 0.0001,
      // the result is curZe + 0.001.
      return (curZe + ((trackerY-pixel)*-scale));
  }
}
