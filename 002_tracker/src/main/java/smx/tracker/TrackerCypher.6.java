package smx.tracker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.utility.TrkDatagramSocket;
import smx.utility.UtilityOutOfPortsException;

/**
 * TrackerInterface implementation that talks to the tracker controller over
 * an FTP connection and receives asynchronous messages over UDP or TCP.
 */
public class TrackerCypher implements TrackerInterface
{
  private Ftp ftpClient = null;
  private DatagramSocket asyncSocket = null;
  private DatagramPacket asyncPacket = null;
  private ServerSocket asyncTcpSocket = null;
  private Socket asyncTcpClientSocket = null;
  private byte [] asyncBuf = null;
  private BufferedReader asyncInput = null;
  private boolean asyncReadInProgress = false;
  private boolean asyncReadInterrupted = false;
  // controller diagnostic code -> Diagnostic type
  private static final int diagMap[] =
      { 0, 8, 8, 8, 8, 8, 1, 4, 5, 8, 8, 3, 6, 8 };
  // controller event code -> Change type
  private static final int changeMap[] =
      { 0, 2, 1, 4, 3 };
  // controller status code -> Status type
  private static final int statusMap[] =
      { 0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 19, 20, 0, 22,
        23, 24 };
  /**
   * This is the last battery state reported, with -1 before any report. It is used to suppress
   * repeats.
   */
  private int bat1State = -1;
  private int bat2State = -1;
  private Probe changeProbe = null;
  private TrkDatagramSocket trkAsyncDgSocket = null;
  private synchronized void
      startAsyncUdp()
          throws TrackerException
  {
    int [] ipOctets = new int [ 4 ];
    readyForCommand(); // throws exceptions if there is a problem
    if (asyncUdpRunning()) {
      throw new InterfaceBusyException(Tracker.res.getString("Async_Already_Running"));
    }
    try {
      asyncSocket = trkAsyncDgSocket.createSocket();
      // The timeout lets readAsyncMsgUdp wake every 5 s to check for an interrupt request.
      asyncSocket.setSoTimeout(5000);
      int localPort = asyncSocket.getLocalPort();
      logLine("Async UDP port: " + localPort);
      byte [] address = ftpClient.getIPAddress().getAddress();
      // Java bytes are signed, so an octet of 192 arrives as -64 and needs 256 added.
      for (int i = 0; i < 4; i++) {
        ipOctets[ i ] = (int) address[ i ];
        if (ipOctets[ i ] < 0)
          ipOctets[ i ] += 256;
      }
      // tell the controller where to send async messages: IP octets, port high byte, port low byte
      String command = "asyncmsg " + ipOctets[ 0 ] + "," + ipOctets[ 1 ] + "," + ipOctets[ 2 ] + "," + ipOctets[ 3 ] + "," + (( localPort / 256 ))
          + "," + (localPort % 256);
      int response = executeMeasureCommand(ftpClient, command, 10000);
      asyncReadInterrupted = false;
      asyncReadInProgress = false;
      // responses other than 556 are ignored
      if (response != 228)
        if (response == 556) {
          throw exceptionFromResponse(ftpClient, response);
        }

    } catch (FtpException e) {
      trkAsyncDgSocket.closeSocket();
      throw convertFtpExc(e);
    } catch (IOException e) {
      trkAsyncDgSocket.closeSocket();
      // UtilityOutOfPortsException is an IOException, so it has to be singled out here to get its
      // own error.
      if (e instanceof UtilityOutOfPortsException)
        throw new CustomPortsException(Tracker.res.getString("Out_Of_Ports"));
      else
        throw new CommunicationException(Tracker.res.getString("IO_Exception"));
    }
  }
  /**
   * Async messages are always set up over UDP.
   */
  @Override
    public synchronized void
    startAsync()
    throws TrackerException
  {
    startAsyncUdp();
  }
  private boolean
  asyncTcpRunning()
  {
    return null != asyncTcpSocket ? true : false;
  }
  private boolean
  asyncUdpRunning()
  {
    return null != asyncSocket ? true : false;
  }
  @Override
  public Status []
      statusHistory()
          throws TrackerException
  {
    // getHistory returns Object[], so each element is cast to the requested type.
    Object [] hist = getHistory("\\message\\stathst.dat", Status.class);
    int length = hist.length;
    Status [] stats = new Status [ length ];
    for (int i = 0; i < length; ++i) {
      stats[ i ] = (Status) hist[ i ];
    }
    return stats;
  }

  private Change []
      changeHistory()
          throws TrackerException
  {
    Object [] hist = getHistory("\\message\\eventhst.dat", Change.class);
    int length = hist.length;
    Change [] changes = new Change [ length ];
    for (int i = 0; i < length; ++i) {
      changes[ i ] = (Change) hist[ i ];
    }
    return changes;
  }

  private synchronized void
      stopAsyncUdp()
          throws TrackerException
  {
    readyForCommand(); // throws exceptions if there is a problem
    if (!asyncUdpRunning()) {
      return;
    }
    try {
      executeMeasureCommand(ftpClient, "asyncmsg", 10000);
      trkAsyncDgSocket.closeSocket();
      asyncSocket = null;
      asyncPacket = null;
    } catch (FtpIOException e) {
    } catch (FtpNoResponseException e) {
      // If there is no controller reply, the local socket is torn down anyway.
      trkAsyncDgSocket.closeSocket();
      asyncSocket = null;
      asyncPacket = null;
    } catch (FtpException e) {
      trkAsyncDgSocket.closeSocket();
      throw convertFtpExc(e);
    }
  }
  private synchronized void
  stopAsyncTcp()
      throws TrackerException
  {
    readyForCommand(); // throws exceptions if there is a problem
    if (!asyncTcpRunning()) {
      return;
    }
    try {
      executeMeasureCommand(ftpClient, "asyncmsg", 10000);
    } catch (FtpIOException e) {
    } catch (FtpNoResponseException e) {
    } catch (FtpException e) {
      throw convertFtpExc(e);
    } finally {
      try {
        asyncTcpClientSocket.close();
        asyncTcpSocket.close();
        asyncTcpClientSocket = null;
        asyncTcpSocket = null;
      } catch (IOException e) {
      }
    }
  }
  @Override
  public synchronized void
    stopAsync() throws TrackerException
  {
      stopAsyncUdp();

  }
  /**
   * Only the state check and the in-progress flag are set under the monitor, so the blocking
   * receive does not hold the lock that startAsync, stopAsync and the history calls need.
   */
  private AsyncMsg
      readAsyncMsgUdp()
          throws TrackerException
  {
    AsyncMsg asyncMsg = null;
    synchronized (this) {
      if (!asyncUdpRunning()) {
        throw new NoDataAvailableException();
      }
      asyncReadInProgress = true;
    }
    try {
      // Receive timeouts of 5 s repeat the loop, so asyncReadInterrupted is checked at least that
      // often. A packet with an unrecognised code, or one that is filtered out, leaves asyncMsg
      // null and the next packet is read.
      for (; null == asyncMsg && !asyncReadInterrupted;) {
        try {
          asyncBuf = new byte [ 256 ];
          asyncPacket = new DatagramPacket(asyncBuf, asyncBuf.length);
          receiveDgPacket(asyncSocket, asyncPacket);
          byte [] dgramData = asyncPacket.getData();
          ByteArrayInputStream bais = new ByteArrayInputStream(dgramData);
          asyncInput = new BufferedReader(new InputStreamReader(bais));
          DataInputStream dais = new DataInputStream(bais);
          // Packet layout is a 2-byte unsigned code, a 1-byte type and a 1-byte flag, then 8 value
          // bytes. Type 1 holds an int followed by 4 unused bytes, and any other type holds a
          // double. The probe data for codes 25 and 26 follows these 12 bytes.
          int code = dais.readUnsignedShort();
          // Masking with 0xFF gives 0..255 rather than a negative value for bytes at or above
          // 0x80.
          int type = (short) ((short) dais.readByte() & 0xFF);
          int varLen = (short) ((short) dais.readByte() & 0xFF);
          double dataD = 0;
          int dataI = 0;
          if (type == 1) {
            dataI = dais.readInt();
            dais.readInt();
            dataD = dataI;
          } else
            dataD = dais.readDouble();
          boolean b = varLen == 1;
          // The integer division truncates to whole seconds before widening, so 1234567 ms gives
          // 1234.0.
          double ts = System.currentTimeMillis() / 1000;
          if (code == 1 || code == 2) {
            int channel = code == 1 ? 1 : 2;
            if (batteryPresent(channel))
              asyncMsg = new Alarm(channel, b, ts, -1, Double.toString(dataD));
          } else if (code == 3) {
            // This makes an extra controller round trip while the read is in progress. The alarm
            // is raised only if the tag reads 0.
            Object v = readOneTimeData(new DataTag [] { new DataTagUnsigned16("weather.device.temperature.ext1.reading.status") })[ 0 ];
            if (((Integer) v).intValue() == 0)
              asyncMsg = new Alarm(code, b, ts, -1, Double.toString(dataD));
          }
          else if (code >= 21 && code <= 24)
            asyncMsg = new ProbeButtonChange(code, (dataI != 0), ts, -1, Double.toString(dataD));
          else if (code == 11) {
            TargetType tt = constructTargetType(dataI);
            asyncMsg = new Change(4, ts, -1, "TARGET_TYPE change", tt);
          } else if (code == 12) {
            asyncMsg = new Change(5, ts, -1, "PROBE_CONNECTED change",
                (dataI != 0));
          }
          else if (code == 4) {
            asyncMsg = new Alarm(code, b, ts, -1, Double.toString(dataD));
          }
          else if (code == 13 && dataI == 1) {
            Probe currentTool = new Probe(changeProbe);
            asyncMsg = new Change(6, ts, -1, "PROBE_CHANGE change", currentTool);
          }
          else if (code == 14) {
            int batState = probeBatteryState((int) dataD);
            ProbeBatteryState pbs = new ProbeBatteryState(batState);
            asyncMsg = new Change(7, ts, -1,
                "PROBE_BATTERY_STATE_CHANGE change", pbs);
          }
          else if (code == 15 || code == 16) {
            int bat1State2 = getTrkBattery1State(code, dataI);
            // An unchanged battery state returns null at once instead of reading on, so callers of
            // readAsyncMsg must accept null. Both states start at -1, so the first report normally
            // passes.
            if (bat1State == bat1State2)
              return null;
            bat1State = bat1State2;
            BatteryState bs1 = new BatteryState(bat1State2);
            asyncMsg = new Change(9, ts, -1,
                "TRACKER_BATTERY_1_STATE_CHANGE change", bs1);
          }
          else if (code == 17 || code == 18) {
            int bat2State2 = getTrkBattery2State(code, dataI);
            if (bat2State == bat2State2)
              return null;
            bat2State = bat2State2;
            BatteryState bs2 = new BatteryState(bat2State2);
            asyncMsg = new Change(10, ts, -1,
                "TRACKER_BATTERY_2_STATE_CHANGE change", bs2);
          }
          else if (code == 19)
            asyncMsg = new Change(11, ts, -1,
                "RUN_AUTO_COMP change", (dataI == 1));
          else if (code == 20)
            asyncMsg = new Change(12, ts, -1,
                "NEED_HOME change", (dataI != 0));
          else if (code == 25) // adapter plugged in or removed; probe data follows
          {
            int temp = dataI;
            boolean pluggedIn = (temp != 0);
            // The probe data must be read from the stream before the Change is built, because the
            // Change carries changeProbe.
            extractProbeFromAsyncPkt(dais, pluggedIn);
            if (pluggedIn) {
              asyncMsg = new Change(6, ts, -1,
                  "PROBE_CHANGE change", changeProbe);
            }
            else {
              asyncMsg = new Change(13, ts, -1,
                  "kinematic adapter disconnect", changeProbe);
            }
          }
          else if (code == 26) // probe change; probe data follows
          {
            extractProbeFromAsyncPkt(dais, true);
            asyncMsg = new Change(6, ts, -1,
                "PROBE_CHANGE change", changeProbe);
          }
        } catch (InterruptedIOException e) {
          // receive timed out; try again
        } catch (IOException e1) {
          throw new NoDataAvailableException();
        }
      }
      return asyncMsg;
    } finally {
      synchronized (this) {
        asyncReadInProgress = false;
        // Any code that sets asyncReadInterrupted must clear it and call notify on this object, or
        // the reading thread stays parked here and never returns.
        while (asyncReadInterrupted) {
          try {
            this.wait();
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }
  private AsyncMsg
  readAsyncMsgTcp()
      throws TrackerException
  {
    AsyncMsg asyncMsg = null;
    synchronized (this) {
      if (!asyncTcpRunning()) {
        throw new NoDataAvailableException();
      }
      asyncReadInProgress = true;
    }
    try {
      for (; null == asyncMsg && !asyncReadInterrupted;) {
        try {
          if (null == asyncTcpClientSocket && null != asyncTcpSocket) {
            // accept blocks until the controller connects. The one accepted connection is then
            // reused for every later message.
            asyncTcpClientSocket = asyncTcpSocket.accept(); // blocks!
          }
          if (null == asyncTcpClientSocket) {
            return null;
          }

          // Unlike the UDP reader, I/O errors here are swallowed and the loop retries. Codes above
          // 18 are not decoded.
          DataInputStream ds = new DataInputStream(asyncTcpClientSocket
                  .getInputStream());
          int code = ds.readUnsignedShort();
          int type = (short) ((short) ds.readByte() & 0xFF);
          int varLen = (short) ((short) ds.readByte() & 0xFF);
          double dataD = 0;
          int dataI = 0;
          if (type == 1) {
            dataI = ds.readInt();
            ds.readInt();
            dataD = dataI;
          } else
            dataD = ds.readDouble();
          boolean b = varLen == 1;
          double ts = System.currentTimeMillis() / 1000;
          if (code == 1 || code == 2) {
            int channel = code == 1 ? 1 : 2;
            if (batteryPresent(channel))
              asyncMsg = new Alarm(channel, b, ts, -1, Double.toString(dataD));
          } else if (code == 3) {
            Object v = readOneTimeData(new DataTag [] { new DataTagUnsigned16("weather.device.temperature.ext1.reading.status") })[ 0 ];
            if (((Integer) v).intValue() == 0)
              asyncMsg = new Alarm(code, b, ts, -1, Double.toString(dataD));
          }
          else if (code >= 21 && code <= 24)
            asyncMsg = new ProbeButtonChange(code, (dataI != 0), ts, -1, Double.toString(dataD));
          else if (code == 11) {
            TargetType tt = constructTargetType(dataI);
            asyncMsg = new Change(4, ts, -1, "TARGET_TYPE change", tt);
          } else if (code == 12) {
            asyncMsg = new Change(5, ts, -1, "PROBE_CONNECTED change",
                (dataI != 0));
          }
          else if (code == 4) {
            asyncMsg = new Alarm(code, b, ts, -1, Double.toString(dataD));
          }
          else if (code == 13 && dataI == 1) {
            Probe currentTool = new Probe(changeProbe);
            asyncMsg = new Change(6, ts, -1, "PROBE_CHANGE change", currentTool);
          }
          else if (code == 14) {
            int batState = probeBatteryState((int) dataD);
            ProbeBatteryState pbs = new ProbeBatteryState(batState);
            asyncMsg = new Change(7, ts, -1,
                "PROBE_BATTERY_STATE_CHANGE change", pbs);
          }
          else if (code == 15 || code == 16) {
            int bat1State2 = getTrkBattery1State(code, dataI);
            if (bat1State == bat1State2)
              return null;
            bat1State = bat1State2;
            BatteryState bs1 = new BatteryState(bat1State2);
            asyncMsg = new Change(9, ts, -1,
                "TRACKER_BATTERY_1_STATE_CHANGE change", bs1);
          }
          else if (code == 17 || code == 18) {
            int bat2State2 = getTrkBattery2State(code, dataI);
            if (bat2State == bat2State2)
              return null;
            bat2State = bat2State2;
            BatteryState bs2 = new BatteryState(bat2State2);
            asyncMsg = new Change(10, ts, -1,
                "TRACKER_BATTERY_2_STATE_CHANGE change", bs2);
          }

        } catch (SocketException ex) { // most likely cause: asyncTcpClientSocket closed by stopAsyncTcp()
        } catch (IOException e1) {
        }
      }
      return asyncMsg;
    } finally {
      synchronized (this) {
        asyncReadInProgress = false;
        while (asyncReadInterrupted) {
          try {
            this.wait();
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }
  @Override
  public AsyncMsg
      readAsyncMsg()
          throws TrackerException
  {
    // Reads always go through UDP, to match startAsync.
    return readAsyncMsgUdp();

  }
  @Override
  public Diagnostic []
      diagnosticHistory()
          throws TrackerException
  {
    Object [] hist = getHistory("\\message\\diaghst.dat", Diagnostic.class);
    int length = hist.length;
    Diagnostic [] diags = new Diagnostic [ length ];
    for (int i = 0; i < length; ++i) {
      diags[ i ] = (Diagnostic) hist[ i ];
    }
    return diags;
  }
  private Object []
      getHistory(String filename, Class type)
          throws TrackerException
  {
    ArrayList hist = null;
    TrackerException te = null;
    int rxCode;
    readyForCommand(); // throws exceptions if there is a problem
    int i = 0;
    // Up to three attempts are made. A failed transfer, or one that yields no matching entries, is
    // retried. After three failures the exception from the last attempt is thrown.
    while (i < 3) {
      te = null;
      try {
        hist = new ArrayList();
        rxCode = receiveFTPStart(ftpClient, filename);
        // FTP code 150 opens the data transfer and 226 completes it.
        if (150 != rxCode)
          throw exceptionFromResponse(ftpClient, rxCode);
        try {
          for (String line; null != (line = ftpClient.receiveLine());) {
            try {
              AsyncMsg aMsg = convertLineToAsync(line);
              // The class must match exactly, so subclasses are not collected. Lines that do not
              // parse are dropped.
              if (type == aMsg.getClass())
                hist.add(aMsg);
            } catch (DataFormatException dfe) {
            }
          }
        } catch (FtpNoResponseException fnre) {
        }
      } catch (FtpException e) {
        te = convertFtpExc(e);
      } finally {
        try {
          // receiveEnd always runs so the transfer is closed even after a failure. An FTP error
          // here does not replace an earlier one.
          rxCode = ftpClient.receiveEnd();
          if (226 != rxCode)
            te = exceptionFromResponse(ftpClient, rxCode);
        } catch (FtpException fe) {
          if (null == te) {
            te = convertFtpExc(fe);
          }
        }
      }

      if (null != te && i < 3) {
        ++i;
        continue;
      }
      if ((null != hist && 0 != hist.size()) || i >= 3) {
        if (null != hist && 0 != hist.size())
          return hist.toArray();
        ++i;
        throw new NoDataAvailableException();
      }
      ++i;
    }
    if ((3 == i) && (null != te)) {
      throw te;
    }
    return null;
  }
  private AsyncMsg
      convertLineToAsync(String line)
          throws TrackerException
  {
    AsyncMsg aMsg = null;
    StringTokenizer st = new StringTokenizer(line);
    try {
      // The first letter of the first token selects the record kind. An unknown letter is treated
      // like a missing token and reported as DataFormatException.
      switch (st.nextToken().charAt(0)) {
      case 'A':
        aMsg = convertToAlarm(line, st);
        break;
      case 'D':
        aMsg = convertToDiag(line, st);
        break;
      case 'E':
        aMsg = convertToChange(line, st);
        break;
      case 'S':
        aMsg = convertToStatus(line, st);
        break;
      default:
        throw new NoSuchElementException();
      }
    } catch (NoSuchElementException nsee) {
      throw new DataFormatException();
    }
    return aMsg;
  }
  private Diagnostic
  convertToDiag(String line, StringTokenizer st)
  {
    // Token order is hex code, param1, param2, task, timestamp, then hex task id. Codes outside
    // the table give type 0. For example, hex 0B is 11, which maps to diagMap[11] = 3.
    int aCode = Integer.parseInt(st.nextToken(), 16);
    int aType;
    if (aCode >= 0 && aCode < diagMap.length)
      aType = diagMap[ aCode ];
    else
      aType = 0;
    String aValue = "Code=" + aCode + " ";
    aValue += "Param1=" + st.nextToken() + " ";
    aValue += "Param2=" + st.nextToken() + " ";
    aValue += "Task=" + st.nextToken();
    double ts = Double.parseDouble(st.nextToken());
    int task_id = Integer.parseInt(st.nextToken(), 16);
    Diagnostic d = new Diagnostic(aType, ts, task_id, aValue);
    return d;
  }
  private Change
  convertToChange(String line, StringTokenizer st)
  {
    int code = Integer.parseInt(st.nextToken(), 16);
    // Only the low byte indexes the table. For example, hex 102 becomes 2, which maps to
    // changeMap[2] = 1.
    int aCode = code & 0xFF;
    int aType;
    if (aCode >= 0 && aCode < changeMap.length)
      aType = changeMap[ aCode ];
    else
      aType = 0;
    int param = Integer.parseInt(st.nextToken());
    Object info = null;
    switch (aType) {
    // Type 1 is true when param is 1, and type 2 is true when param is 0.
    case 1:
      info = (1 == param);
      break;
    case 2:
      info = (0 == param);
      break;
    case 3:
      info = constructDistanceMode(param);
      break;
    case 4:
      try {
        // An unconvertible target type leaves info null but still yields a Change.
        info = constructTargetType(param);
      } catch (TrackerException te) {
      }
      break;
    }
    double ts = Double.parseDouble(st.nextToken());
    int task_id = Integer.parseInt(st.nextToken(), 16);
    Change c = new Change(aType, ts, task_id, line, info);
    return c;
  }
  private Status
  convertToStatus(String line, StringTokenizer st)
  {
    int code = Integer.parseInt(st.nextToken(), 16);
    int aCode = code & 0xFF;
    String aOn_Off = st.nextToken();
    double ts = Double.parseDouble(st.nextToken());
    int aTask_id = Integer.parseInt(st.nextToken(), 16);
    // Any case of "on" gives true, and every other token gives false.
    boolean aState = (0 == aOn_Off.compareToIgnoreCase("on")) ? true : false;
    int aType;
    // For example, hex 103 becomes low byte 3, which maps to statusMap[3] = 21.
    if (aCode >= 0 && aCode < statusMap.length)
      aType = statusMap[ aCode ];
    else
      aType = 0;
    Status s = new Status(aType, aState, ts, aTask_id, line);
    return s;
  }

}
