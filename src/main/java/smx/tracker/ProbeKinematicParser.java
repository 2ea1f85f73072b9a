/*
 * Sends text commands about kinematic probe tips and turns the replies into Probe and
 * ProbeCompHistoryData objects. Normally each command is written to a command file and the reply
 * is read from a response file over an Ftp connection through TrackerCypher; when debug is set,
 * processDebugTestCmd answers instead from a local JSON file. Every command goes through
 * processCmd, which hands the reply to processResponse: a reply that parses as an integer other
 * than 200 becomes a TrackerException, and any non-numeric reply is kept as a JSON payload. The
 * parse helpers return null on malformed JSON, and the public methods turn that null into an
 * exception. In debug mode the state lives in the tips file, which is read fresh and rewritten
 * whole on each command, plus the dummyProbe field.
 */
package smx.tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smx.ftp.Ftp;

public class ProbeKinematicParser {
	private String readFileName = "";
	private String writeFileName = "";
	Ftp ftp;

	/**
	 * Local JSON store used only in debug mode: readFileLocal reads it on every debug command and
	 * updateFile overwrites it whole.
	 */
	String filePath = "C:\\temp\\tips.dat";

	/**
	 * JSON field names shared by the parse helpers, the debug responder and both
	 * createProbeJsonObj builders, so renaming one changes the format on every path at once.
	 */
	private String probeSrNumKey = "ProbeSerialNumber";
	private String tipSrNumKey = "TipSerialNumber";
	private String tipNameKey = "TipName";
	private String tipDiameterKey = "TipDiameter";
	private String tipXKey = "TipX";
	private String tipYKey = "TipY";
	private String tipZKey = "TipZ";
	private String tipCompDateKey = "TipCompTime";
	private String tipCompTempKey = "TipCompTemp";
	private String tipActiveKey = "TipActive";
	private String tipCompensatedKey = "TipCompensated";
	private String tipTypeKey = "TipType";

	/**
	 * Keys of a compensation history entry; the ukt value is stored and read under TipError, both
	 * here and on the tip itself.
	 */
	private String compHistoryArrayKey = "CompHistory";
	private String tipCompInUseKey = "TipInUse";
	private String tipCompErrorKey = "TipError";
	private String tipFactoryKey = "TipFactory";

	/**
	 * Top-level array key of the all_tips reply and of the debug file.
	 */
	private String kinematicTipArrayName = "kinematicTipsData";

	/**
	 * When true, processCmd answers from filePath instead of the Ftp connection; main sets it
	 * directly before issuing any command.
	 */
	boolean debug = false;

	/**
	 * Remote paths: processCmd writes the command to commandFile and then reads the reply from
	 * responseFile.
	 */
	private String commandFile = "\\data\\kinematic_tip.dat";
	private String responseFile = "\\data\\response.dat";

	private String tipMountSrNum = "";
	private String tipName = "";
	private String tipDiameter = "";

	private Probe tipProbe;
	/**
	 * Used by the debug add_tip_comp branch to build a new tip entry when no stored tip takes the
	 * new comp.
	 */
	Probe probe;

	MessageFormat form = new MessageFormat("");

	/**
	 * Set by createDummyProbe; the debug active_tip branch serializes it when no stored tip has
	 * TipActive equal to 1.
	 */
	private Probe dummyProbe;
	
	// prefix of the probe adapter name
	String probeAdapterNamePrefix = "6PRB";

	/**
	 * Numeric reply codes. processResponse maps each one except COMMAND_OK to a localized
	 * TrackerException, and the debug responder returns these same codes as decimal strings.
	 */
	private final int COMMAND_OK = 200;
	private final int INVALID_PARAMETERS = 201;
	private final int PROBE_NOT_FOUND = 202;
	private final int INVALID_NAME = 203;
	private final int INVALID_DIAMETER = 204;
	private final int NO_COMP_FOR_SPECIFIED_TIME = 205;
	private final int UNKNOWN_COMMAND = 206;
	private final int CANNOT_DELETE_COMP_IN_USE = 207;
	private final int NO_KINEMATIC_ADAPTER_CONNECTED = 208;
	private final int CANNOT_ADD_COMP_REACHED_MAX_LIMIT = 209;
	private final int NO_PROBES_FOUND = 210;
	private final int CANNOT_ADD_TIP_COMP_ALREADY_EXISTS = 211;
	private final int NOT_CONNECTED_TO_PROBE = 212;
	private final int KINEMATIC_PROBE_NOT_READY = 213;
	private final int FAILED_TO_UPDATE_COMP_TO_PROBE = 214;

	private PrintWriter debugWriter = null;


	/**
	 * The Ftp may be null as long as debug is set before the first command, because processCmd
	 * then never passes it on.
	 */
	public ProbeKinematicParser(Ftp ftp) {
		this.ftp = ftp;
	}


	
	/**
	 * Sends all_tips and parses the kinematicTipsData array. A reply without that array makes
	 * createProbeList return null, which is thrown here as No_Probes. An empty array gives a
	 * zero-length result instead, and entries that fail createProbe remain as null elements.
	 */
	protected Probe[] availableProbes() throws TrackerException {
		// create kinematic_tip command to be executed to check if probes are
		// available
		Probe[] probes;
		
		String str = processCmd("all_tips");

		probes = createProbeList(str);

		if (probes == null)
			throw new TrackerException(Tracker.res.getString("No_Probes_6Probe_2_0"));

		return probes;
	}



	/**
	 * Expects one tip object as the reply. A JSON object that lacks required fields gives null
	 * from createProbe and so a TrackerException, while non-JSON text makes the JSONObject
	 * constructor throw an unchecked JSONException that is not wrapped here.
	 */
	protected Probe getActiveProbe() throws TrackerException {
		// Execute command: active_tip
		String str = processCmd("active_tip");

		JSONObject jsonObj = new JSONObject(str);
		Probe probe = createProbe(jsonObj);

		if (probe == null)
			throw new TrackerException(Tracker.res.getString("No_Active_Probe_6Probe_2_0"));

		return probe;
	}



	/**
	 * Sends the name wrapped in double quotes and the diameter as Java's default double text. The
	 * debug responder splits on single spaces and does not strip these quotes, so names stored in
	 * the debug file keep them.
	 */
	protected void modifyProbe(Probe probe) throws TrackerException {
		// modify_tip <mount_serial> <name> <diameter>
		processCmd("modify_tip " + probe.getSerialNumber() + " \"" + probe.getName() + "\" " + probe.getDiameter());
	}



	protected void updateProbeComp(Probe probe, double xCoord, double yCoord,
			double zCoord, double ukt, double temperature, double compTime)
			throws TrackerException {
		// Truncates toward zero before sending, e.g. 1500.9 becomes 1500, so a later remove or use
		// by time must pass a value with the same whole part.
		long date = Double.valueOf(compTime).longValue();
		
		// add_tip_comp <x> <y> <z> <ukt> <time> <tip_name> 
		//<tip_diameter>
		processCmd("add_tip_comp " + xCoord + " " + yCoord + " " + zCoord + " " + ukt + " " + date
					+ " \"" + probe.getName() + "\" " + probe.getDiameter());
	}



	/**
	 * The comp is found by serial and by its whole-number time. In debug mode that time must equal
	 * the stored TipCompTime exactly: the token 1500 matches 1500.0 but not 1500.5.
	 */
	protected void removeProbeComp(Probe probe, double compTime)
			throws TrackerException {
		long ct = Double.valueOf(compTime).longValue();
		processCmd("remove_tip_comp " + probe.getSerialNumber() + " " + ct);
	}



	/**
	 * Selects the comp recorded at that truncated time for the tip. In debug mode the history
	 * entry's position, diameter, time and temperature are copied onto the tip, and every entry
	 * with another time is marked not in use.
	 */
	protected void useProbeComp(Probe probe, double compTime)
			throws TrackerException {
		long ct = Double.valueOf(compTime).longValue();
		// use_tip_comp <mount_serial> <time>
		processCmd("use_tip_comp " + probe.getSerialNumber() + " " + ct);
	}




	/**
	 * Works like probeCompHistory, but sends all_tips, so it succeeds only if that reply has a
	 * readable CompHistory array at its top level; a null result is thrown as
	 * No_Probe_Comp_History_Found.
	 */
	protected ProbeCompHistoryData[] probeCompHistory_1(Probe probe)
			throws TrackerException {
		ProbeCompHistoryData[] history;
		
		// need to get compensation history of a tip
		String str = processCmd("all_tips");

		history = getCompHistory(str, probe.getSerialNumber());

		if (history == null)
			throw new TrackerException(Tracker.res.getString("No_Probe_Comp_History_Found"));

		return history;
	}



	/**
	 * Sends comp_by_serial. The debug responder replies with an object whose only key is
	 * CompHistory, the shape getCompHistory reads, or with 210. Because 210 is numeric,
	 * processResponse throws on it before any parsing happens here.
	 */
	protected ProbeCompHistoryData[] probeCompHistory(Probe probe)
			throws TrackerException {
		ProbeCompHistoryData[] history;
		
		String str = processCmd("comp_by_serial " + probe.getSerialNumber());

		history = getCompHistory(str, probe.getSerialNumber());

		if (history == null)
			throw new TrackerException(Tracker.res.getString("No_Probe_Comp_History_Found"));

		return history;
	}



	/**
	 * Returns false rather than throwing when the all_tips reply has no readable top-level
	 * CompHistory array. Numeric error replies still raise a TrackerException inside processCmd
	 * before this method sees them.
	 */
	protected boolean probeCompHistoryAvailable(Probe probe)
			throws TrackerException {
		// need to get compensation history of a tip
		String str = processCmd("all_tips");

		if (str.equals(String.valueOf(PROBE_NOT_FOUND)))
			return false;

		if (getCompHistory(str, probe.getSerialNumber()) == null)
			return false;

		return true;
	}



	/**
	 * In debug mode this drops the first stored tip whose TipSerialNumber equals the serial and
	 * rewrites the file; when nothing matches, the file is rewritten unchanged and the reply is
	 * still 200.
	 */
	protected void removeProbe(Probe probe) throws TrackerException {
		processCmd("remove_by_serial " + probe.getSerialNumber());
	}




	/**
	 * The debug responder has no branch for this command and answers 200 without touching the
	 * file.
	 */
	protected void removeAllFactoryProbes() throws TrackerException {
		processCmd("remove_factory_tips");
	}



	/**
	 * As with remove_factory_tips, debug mode answers 200 and leaves the file unchanged.
	 */
	protected void removeAllProbes() throws TrackerException {
		processCmd("remove_all_tips");
	}
	/**
	 * Joins the file's lines with no separator between them. A missing or unreadable file gives an
	 * empty string instead of an exception, and the debug branches treat that as a store with no
	 * tips.
	 */
	private String readFileLocal(String filePath) throws TrackerException {
		String contents = "";

		BufferedReader in = null;
		try {
			File file = new File(filePath);
			in = new BufferedReader(new FileReader(file));

			String line;
			StringBuffer buffer = new StringBuffer();
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}

			contents = buffer.toString();

		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		} finally {
			// Closes the reader on every path; failures on close are ignored.
			try {
				if (in != null)
					in.close();
			} catch (IOException ex) {
			}
		}

		return contents;
	}

	/**
	 * Any exception, such as non-JSON text or a missing or non-array kinematicTipsData, makes the
	 * whole list null. A single malformed entry only leaves a null element, because createProbe
	 * catches its own errors.
	 */
	private Probe[] createProbeList(String str) {
		Probe[] probeList = null;
		try {
			JSONObject jsonObj = new JSONObject(str);

			JSONArray list = (JSONArray) jsonObj.get(kinematicTipArrayName);
			int size = list.length();

			probeList = new Probe[size];
			for (int i = 0; i < size; ++i) {
				JSONObject json = list.getJSONObject(i);
				probeList[i] = createProbe(json);
			}
		} catch (Exception ex) {
			return null;
		}

		return probeList;
	}

	/**
	 * Reads the history array from the top level of the reply; the serial argument plays no part
	 * in the parse. Only JSONException is caught, so a CompHistory value that is not an array
	 * escapes as a ClassCastException from the cast. An empty array gives a zero-length result
	 * rather than null.
	 */
	private ProbeCompHistoryData[] getCompHistory(String str, String probeSrNum) {
		ProbeCompHistoryData[] history = null;
		try {
			JSONObject jsonObj = new JSONObject(str);

			JSONArray list = (JSONArray) jsonObj.get(compHistoryArrayKey);
			int size = list.length();

			history = new ProbeCompHistoryData[size];
			for (int i = 0; i < size; ++i) {
				JSONObject json = list.getJSONObject(i);

				double diameter = json.getDouble(tipDiameterKey);
				double x = json.getDouble(tipXKey);
				double y = json.getDouble(tipYKey);
				double z = json.getDouble(tipZKey);
				double compTime = json.getDouble(tipCompDateKey);
				double temp = json.getDouble(tipCompTempKey);
				double ukt = json.getDouble(tipCompErrorKey);

				int t = json.getInt(tipCompInUseKey);
				// Any non-zero TipInUse, e.g. 2, counts as in use.
				boolean inUse = (t == 0) ? false : true;
				
				history[i] = new ProbeCompHistoryData(diameter, x, y, z, ukt, temp, compTime, inUse);

			}
		} catch (JSONException ex) {
			return null;
		}

		return history;
	}


	/**
	 * Reads every required field before building; a missing key or wrong type throws inside the
	 * try and makes the method return null. The adapter serial is read as a long and padded by
	 * getProbeSerialNum into an adapter name, e.g. 1234 becomes 6PRB0001234. Position, time,
	 * temperature and error come from the tip's own fields, not from its history.
	 */
	private Probe createProbe(JSONObject json) {
		try {
		
			String adapterSrNum = String.valueOf(json.getLong(probeSrNumKey));
			adapterSrNum = getProbeSerialNum(adapterSrNum);
			String serialNum = String.valueOf(json.getLong(tipSrNumKey));
			String tipName = json.getString(tipNameKey);
			double diameter = json.getDouble(tipDiameterKey);
			double x = json.getDouble(tipXKey);
			double y = json.getDouble(tipYKey);
			double z = json.getDouble(tipZKey);
			double ukt = json.getDouble(tipCompErrorKey);
			double compTime = json.getDouble(tipCompDateKey);
			double temp = json.getDouble(tipCompTempKey);

			// the stored tip type is read, but the probe is always created with type 2
			json.getInt(tipTypeKey);

			int active = json.getInt(tipActiveKey);

			double weight = 0;
			int compensated = json.getInt(tipCompensatedKey);

			int factory = json.getInt(tipFactoryKey);

			// parse the Probe tips compensation history
			if(json.has(compHistoryArrayKey)) {
				JSONArray list = json.getJSONArray(compHistoryArrayKey);
				int size = list.length();

				ProbeCompHistoryData[] history = new ProbeCompHistoryData[size];
				for (int i = 0; i < size; ++i) {
					JSONObject jsonTip = list.getJSONObject(i);

					double histDiameter = jsonTip.getDouble(tipDiameterKey);
					double histX = jsonTip.getDouble(tipXKey);
					double histY = jsonTip.getDouble(tipYKey);
					double histZ = jsonTip.getDouble(tipZKey);
					double histCompTime = jsonTip.getDouble(tipCompDateKey);
					double histTemp = jsonTip.getDouble(tipCompTempKey);
					double histUkt = jsonTip.getDouble(tipCompErrorKey);

					int t = jsonTip.getInt(tipCompInUseKey);
					boolean inUse = (t == 0) ? false : true;
					
					history[i] = new ProbeCompHistoryData(histDiameter, histX, histY, histZ, histUkt, histTemp, histCompTime, inUse);					
				}
			}

			// create default initialization Probe object
			Probe probe = new Probe(tipName,
									adapterSrNum, 
									diameter,
									x,
									y,
									z,
									compTime,
									temp,
									Probe.KINEMATIC,
									active,
									weight,
									compensated,
									factory,
									serialNum, 
									ukt,
									true);
		
			return probe;
		} catch (Exception ex) {
		}

		// Reached only when one of the field reads threw.
		return null;
	}

	/**
	 * Replaces the debug store with the serialized tree. Write failures are swallowed, so a debug
	 * command can still reply 200 while the file stays as it was.
	 */
	private void updateFile(JSONObject jsonObj) {
		File file = new File(filePath);

		FileWriter fw;
		try {

			if (!file.exists()) {
				file.createNewFile();
			}

			fw = new FileWriter(file);
			fw.write(jsonObj.toString());
			fw.close();

		} catch (IOException e) {
		}
	}

	/**
	 * Wraps the command in a one-element list for TrackerCypher.writeFileContents and then reads
	 * responseFile, or calls processDebugTestCmd in debug mode. Either way the raw reply passes
	 * through processResponse and is then returned unchanged, so callers can parse JSON from it.
	 */
	private String processCmd(String cmdStr) throws TrackerException {
		String responseStr;

		// create the file list that will be used to create the command file
		ArrayList<String> list = new ArrayList<String>();

		// add the command string into the list
		list.add(cmdStr);

		if (debug) {
			responseStr = processDebugTestCmd(cmdStr);
		} else {
			// write the list to the probe networking ftp site
			TrackerCypher.writeFileContents(ftp, commandFile, list);

			// read back the response from the probe networking ftp site
			responseStr = TrackerCypher.readFileContents(ftp, responseFile);
		}
		// Checking here makes every public operation report error codes as exceptions, so callers
		// only receive success codes or JSON payloads.
		processResponse(responseStr);

		return responseStr;
	}

	
	/**
	 * A reply that is not an integer after trimming, such as JSON text or an empty string, is
	 * accepted without error. For integer replies, " 200 " passes, 201 through 214 each throw with
	 * their own message key, and any other number, e.g. 500, throws a generic message with the
	 * code appended in parentheses.
	 */
	private void processResponse(String responseStr) throws TrackerException {
		int parsedResponse = -1;
		
		try{
			parsedResponse = Integer.parseInt(responseStr.trim());
		} catch(NumberFormatException e){
			return; // if we get here, then the response is OK
		}

		switch(parsedResponse){
			case COMMAND_OK:
				break;
			case INVALID_PARAMETERS:
				throw new TrackerException(Tracker.res.getString("Invalid_Parameters_6Probe_2_0"));
			case PROBE_NOT_FOUND:
				throw new TrackerException(Tracker.res.getString("No_Probe_Found_Serial_Num_6Probe_2_0"));
			case INVALID_NAME:
				throw new TrackerException(Tracker.res.getString("Probe_Name_Out_Of_Limit_6Probe_2_0"));
			case INVALID_DIAMETER:
				throw new TrackerException(Tracker.res.getString("Probe_Diameter_Out_Of_Range_6Probe_2_0"));
			case NO_COMP_FOR_SPECIFIED_TIME:
				throw new TrackerException(Tracker.res.getString("Connot_Find_Comp_For_Time_6Probe_2_0"));
			case UNKNOWN_COMMAND:
				throw new TrackerException(Tracker.res.getString("Command_Not_Found_6Probe_2_0"));
			case CANNOT_DELETE_COMP_IN_USE:
				throw new TrackerException(Tracker.res.getString("Cannot_Remove_Comp_In_Use_6Probe_2_0"));
			case NO_KINEMATIC_ADAPTER_CONNECTED:
				throw new TrackerException(Tracker.res.getString("No_Kinematic_Adapter_Connected_6Probe_2_0"));
			case CANNOT_ADD_COMP_REACHED_MAX_LIMIT:
				throw new TrackerException(Tracker.res.getString("Cannot_Add_Comp_Reached_Max_Limit_6Probe_2_0"));
			case NO_PROBES_FOUND:
				throw new TrackerException(Tracker.res.getString("No_Probes_6Probe_2_0"));
			case CANNOT_ADD_TIP_COMP_ALREADY_EXISTS:
				throw new TrackerException(Tracker.res.getString("Cannot_Add_Comp_Already_Exists_6Probe_2_0"));
			case NOT_CONNECTED_TO_PROBE:
				throw new TrackerException(Tracker.res.getString("Probe_Adapter_Not_Connected"));
			case KINEMATIC_PROBE_NOT_READY:
				throw new TrackerException(Tracker.res.getString("Probe_Adapter_Not_Ready"));
			case FAILED_TO_UPDATE_COMP_TO_PROBE:
				throw new TrackerException(Tracker.res.getString("Failed_To_Update_Compensation_To_Probe"));
			default:
				throw new TrackerException(Tracker.res.getString("FARO_Trk_Exp") + "(" + Tracker.res.getString("Code") + ":" + parsedResponse + ")");
		}
	}


	/**
	 * Emulates the probe side over the local store. It reads filePath on every call, picks a
	 * branch by command prefix, changes the parsed tree in place and writes it back with
	 * updateFile. Replies are either JSON text or a code string. A NumberFormatException or
	 * JSONException anywhere, such as a non-numeric serial argument, ends in 202.
	 */
	private String processDebugTestCmd(String cmdStr) throws TrackerException {
		String str = "";
		try {
			int i;
			int tipsCount = 0;
			JSONArray list = null;
			// Returns the raw file text without parsing it. An empty or missing file therefore
			// gives an empty reply, which processResponse accepts and createProbeList turns into
			// null, so availableProbes throws No_Probes.
			if (cmdStr.startsWith("all_tips")) {
				// if we get this point, then return all the tips
				str = readFileLocal(filePath);
				return str;
			}

			// reading and parsing of file
			str = readFileLocal(filePath);

			JSONObject jsonObj = null;
			// Only non-empty text other than {} is parsed; otherwise jsonObj and list stay null
			// and tipsCount stays 0, which the branches below use as their no-tips test. A
			// non-empty object without kinematicTipsData makes get throw JSONException, which is
			// handled by the final catch.
			if ((!str.isEmpty()) && (!str.equals("")) && (!str.equals("{}"))) {
				jsonObj = new JSONObject(str);
				list = (JSONArray) jsonObj.get(kinematicTipArrayName);
				tipsCount = list.length();
			}

			// Returns the first tip whose TipActive is exactly 1. If there is none, it falls back
			// to dummyProbe serialized through createProbeJsonObj, or to 210 when no dummy probe
			// has been set.
			if (cmdStr.equals("active_tip")) {
				// if we get this point, then it is an active tip command
				for (i = 0; i < tipsCount; ++i) {
					JSONObject json = list.getJSONObject(i);
					int t = json.getInt(tipActiveKey);
					if (t == 1) {
						// tip is active
						return json.toString();
					}
				}

				if (dummyProbe != null) {
					jsonObj = createProbeJsonObj(dummyProbe);
					str = jsonObj.toString();
				} else {
					str = String.valueOf(NO_PROBES_FOUND);
				}

				return str;
			}

			// Token 1 is the serial, compared as an int, so a serial outside int range fails
			// Integer.parseInt and ends in 202 through the final catch. A match returns the whole
			// tip object as JSON.
			if (cmdStr.startsWith("get_tip_by_serial")) {
				// if we get this point, then it is an get_tip_by_serial command
				String[] results = cmdStr.split(" ");

				if (tipsCount == 0) {
					// if we get this point, then the specified tip has not been found
					return String.valueOf(PROBE_NOT_FOUND);
				} else {
					for (i = 0; i < tipsCount; ++i) {
						JSONObject json = list.getJSONObject(i);

						int t = json.getInt(tipSrNumKey);

						if (Integer.parseInt(results[1]) == t) {
							return json.toString();
						}
					}
				}

				// if we get this point, then the specified tip has not been found
				return String.valueOf(PROBE_NOT_FOUND);
			}

			// Removes only the first match, then rewrites the file whether or not anything
			// matched, and falls through the else-if chain to the final 200.
			if (cmdStr.startsWith("remove_by_serial")) {
				// if we get this point, then it is an remove_by_serial
				// command
				String[] results = cmdStr.split(" ");

				if (tipsCount == 0) {
					// if we get this point, then the specified tip has not been found
					str = String.valueOf(PROBE_NOT_FOUND);
					return str;
				} else {
					for (i = 0; i < tipsCount; ++i) {
						JSONObject json = list.getJSONObject(i);
						int t = json.getInt(tipSrNumKey);

						if (Integer.parseInt(results[1]) == t) {
							// Breaking right after the removal matters, since continuing the loop
							// would skip the element shifted into position i and read past the
							// shortened array.
							list.remove(i);
							break;
						}
					}
				}

				updateFile(jsonObj);
			} else if (cmdStr.startsWith("modify_tip")) {
				// modify_tip <mount_serial> <name> <diameter>
				// if we get this point, then it is an modify_tip command
				if (tipsCount == 0) {
					// if we get this point, then the specified tip has not been found
					str = String.valueOf(PROBE_NOT_FOUND);
					return str;
				} else {
					// tip has been found set the tip name and diameter
					String[] tipDataList = cmdStr.split(" ");
					// Tokens are [1] serial, [2] name with the quotes that modifyProbe adds, and
					// [3] diameter. When nothing matches, the file is still rewritten and the
					// reply is 200.
					for (i = 0; i < tipsCount; ++i) {
						JSONObject json = list.getJSONObject(i);
						int t = json.getInt(tipSrNumKey);

						if (Integer.parseInt(tipDataList[1]) == t) {
							json.put(tipNameKey, tipDataList[2]);
							json.put(tipDiameterKey, Double.parseDouble(tipDataList[3]));
							break;
						}
					}

					updateFile(jsonObj);

					str = String.valueOf(COMMAND_OK);

					return str;
				}
			} else if (cmdStr.startsWith("add_tip_comp")) {
				// if we get this point, then it is an add_tip_comp command
				String[] tipDataList = cmdStr.split(" ");

				// flag which will be set to true if tip is found, if tip
				// is not found, then create a tip
				boolean tipFound = false;

				// For a matching tip, a name longer than 16 characters, quotes included, gives
				// 203, and a diameter of zero or less gives 204. TipCompensated is set before
				// these checks, but the early return skips updateFile, so the file keeps its old
				// contents. Valid tokens 2 through 9 overwrite name, diameter, x, y, z, error,
				// temperature and time.
				if (tipsCount > 0) {
					for (i = 0; i < tipsCount; ++i) {
						JSONObject json = list.getJSONObject(i);
						int t = json.getInt(tipSrNumKey);

						if (Integer.parseInt(tipDataList[1]) == t) {
							json.put(tipCompensatedKey, 1);
							if (tipDataList[2].length() > 16) {
								str = String.valueOf(INVALID_NAME);
								return str;
							} else if (Double.parseDouble(tipDataList[3]) <= 0) {
								str = String.valueOf(INVALID_DIAMETER);
								return str;
							} else {
								json.put(tipNameKey, tipDataList[2]);
								json.put(tipDiameterKey, Double.parseDouble(tipDataList[3]));
								json.put(tipXKey, Double.parseDouble(tipDataList[4]));
								json.put(tipYKey, Double.parseDouble(tipDataList[5]));
								json.put(tipZKey, Double.parseDouble(tipDataList[6]));
								json.put(tipCompErrorKey, Double.parseDouble(tipDataList[7]));
								json.put(tipCompTempKey, Double.parseDouble(tipDataList[8]));
								json.put(tipCompDateKey, Double.parseDouble(tipDataList[9]));

								// The tip counts as found only when it already has a CompHistory
								// array: every existing entry is cleared to not in use and a new
								// in-use entry is appended. A matching tip without that array
								// leaves tipFound false, so a new tip object is also added below.
								if (json.has(compHistoryArrayKey)) {
									JSONArray compHistoryList = json.getJSONArray(compHistoryArrayKey);
									int compHistoryListSize = compHistoryList.length();

									for (int j = 0; j < compHistoryListSize; ++j) {
										JSONObject jsonTip = compHistoryList.getJSONObject(j);
										jsonTip.put(tipCompInUseKey, 0);
									}

									JSONObject obj = new JSONObject();

									obj.put(tipDiameterKey, tipDataList[3]);
									obj.put(tipXKey, Double.parseDouble(tipDataList[4]));
									obj.put(tipYKey, Double.parseDouble(tipDataList[5]));
									obj.put(tipZKey, Double.parseDouble(tipDataList[6]));
									obj.put(tipCompErrorKey, Double.parseDouble(tipDataList[7]));
									obj.put(tipCompTempKey, Double.parseDouble(tipDataList[8]));
									obj.put(tipCompDateKey, Double.parseDouble(tipDataList[9]));
									obj.put(tipCompInUseKey, 1);
									compHistoryList.put(obj);
									tipFound = true;
									break;
								}
							}
						}
					}
				}

				// Builds the new entry from the probe field and the command's position, error,
				// temperature and time. With an empty store, a fresh root object is created so
				// that updateFile has a tree to write.
				if (!tipFound) {
					JSONObject addTip = createProbeJsonObj(probe, Double.parseDouble(tipDataList[4]), Double.parseDouble(tipDataList[5]), Double.parseDouble(tipDataList[6]),
							Double.parseDouble(tipDataList[7]), Double.parseDouble(tipDataList[8]), Double.parseDouble(tipDataList[9]));

					if (jsonObj == null) {
						jsonObj = new JSONObject();
						JSONArray jList = new JSONArray();
						jList.put(addTip);

						jsonObj.put(kinematicTipArrayName, jList);
					} else {
						list.put(addTip);
					}
				}

				updateFile(jsonObj);

				str = String.valueOf(COMMAND_OK);
				return str;
			} else if (cmdStr.startsWith("remove_tip_comp")) {
				// Matches by exact double equality between token 2 and TipCompTime. An in-use
				// entry gives 207 without rewriting the file; a removed entry and no match at all
				// both end in a rewrite and 200.
				String[] results = cmdStr.split(" ");

				if (tipsCount == 0) {
					// if we get this point, then the specified tip has not been
					// found
					str = String.valueOf(PROBE_NOT_FOUND);
					return str;
				} else {
					for (i = 0; i < tipsCount; ++i) {
						JSONObject json = list.getJSONObject(i);
						int t = json.getInt(tipSrNumKey);

						if (Integer.parseInt(results[1]) == t) {
							// check if comp history exists
							if (json.has(compHistoryArrayKey)) {
								JSONArray compHistoryList = json.getJSONArray(compHistoryArrayKey);
								int compHistoryListSize = compHistoryList.length();

								for (int j = 0; j < compHistoryListSize; ++j) {
									JSONObject jsonTip = compHistoryList.getJSONObject(j);

									double compTime = jsonTip.getDouble(tipCompDateKey);

									if (Double.parseDouble(results[2]) == compTime) {
										int inUse = jsonTip.getInt(tipCompInUseKey);
										boolean userInUse = (inUse == 0) ? false : true;
										if (userInUse) {
											str = String.valueOf(CANNOT_DELETE_COMP_IN_USE);
											return str;
										} else {
											// remove compensation
											compHistoryList.remove(j);
										}

										// Stopping after the removal keeps index j valid for the
										// shortened history array.
										break;
									}
								}
							}
						}
					}
				}

				updateFile(jsonObj);

				str = String.valueOf(COMMAND_OK);

				return str;

			} else if (cmdStr.startsWith("use_tip_comp")) {
				// use_tip_comp <mount_serial> <time>
				// if we get this point, then it is an use_tip_comp command
				String[] results = cmdStr.split(" ");

				// Uses token 1 as the serial and token 2 as the comp time; an empty store gives
				// 202, and otherwise the branch ends with a rewrite and the final 200.
				if (tipsCount == 0) {
					// if we get this point, then the specified tip has not been
					// found
					str = String.valueOf(PROBE_NOT_FOUND);
					return str;
				} else {
					for (i = 0; i < tipsCount; ++i) {
						JSONObject json = list.getJSONObject(i);
						int t = json.getInt(tipSrNumKey);

						if (Integer.parseInt(results[1]) == t) {
							// check if comp history exists
							if (json.has(compHistoryArrayKey)) {
								JSONArray compHistoryList = json.getJSONArray(compHistoryArrayKey);
								int compHistoryListSize = compHistoryList.length();

								for (int j = 0; j < compHistoryListSize; ++j) {
									JSONObject jsonTip = compHistoryList.getJSONObject(j);

									double compTime = jsonTip.getDouble(tipCompDateKey);

									if (Double.parseDouble(results[2]) == compTime) {
										// update current active tip
										double x = jsonTip.getDouble(tipXKey);
										double y = jsonTip.getDouble(tipYKey);
										double z = jsonTip.getDouble(tipZKey);
										double diameter = jsonTip.getDouble(tipDiameterKey);
										double time = jsonTip.getDouble(tipCompDateKey);
										double temp = jsonTip.getDouble(tipCompTempKey);

										json.put(tipXKey, x);
										json.put(tipYKey, y);
										json.put(tipZKey, z);
										json.put(tipDiameterKey, diameter);
										json.put(tipCompDateKey, time);
										json.put(tipCompTempKey, temp);
										jsonTip.put(tipCompInUseKey, 1);

										break;
									}
								}

								// Runs even when the first loop found no matching time, in which
								// case every entry ends up not in use.
								for (int j = 0; j < compHistoryListSize; ++j) {
									JSONObject jsonTip = compHistoryList.getJSONObject(j);

									double compTime = jsonTip.getDouble(tipCompDateKey);

									if (Double.parseDouble(results[2]) != compTime) {
										jsonTip.put(tipCompInUseKey, 0);
									}
								}
							}
						}
					}
				}

				updateFile(jsonObj);
			} else if (cmdStr.startsWith("set_all_tips_inactive")) {
				// if we get this point, then it is an set_all_tips_inactive command
				if (tipsCount == 0) {
					// if we get this point, then the specified tip has not been
					// found
					str = String.valueOf(PROBE_NOT_FOUND);
					return str;
				} else {
					// Clears TipActive only where it is exactly 1; other values are left as they
					// are.
					for (i = 0; i < tipsCount; ++i) {
						JSONObject json = list.getJSONObject(i);
						int t = json.getInt(tipActiveKey);

						if (t == 1) {
							// set the tip state to inactive
							json.put(tipActiveKey, 0);
						}
					}
				}

				updateFile(jsonObj);
			} else if (cmdStr.startsWith("set_tip_active")) {
				// Sets TipActive on the first match without clearing it on other tips. When
				// nothing matches, the reply is 202 and the file is not rewritten.
				String[] results = cmdStr.split(" ");

				if (tipsCount == 0) {
					// if we get this point, then the specified tip has not been
					// found
					str = String.valueOf(PROBE_NOT_FOUND);
					return str;
				} else {
					// set probe to active
					boolean tipFound = false;

					for (i = 0; i < tipsCount; ++i) {
						JSONObject json = list.getJSONObject(i);
						int t = json.getInt(tipSrNumKey);

						if (Integer.parseInt(results[1]) == t) {
							json.put(tipActiveKey, 1);

							tipFound = true;

							break;
						}
					}

					if (!tipFound) {
						// tip has not been found
						str = String.valueOf(PROBE_NOT_FOUND);

						return str;
					}
				}

				updateFile(jsonObj);
			} else if (cmdStr.startsWith("comp_by_serial")) {
				// if we get this point, then it is an comp_by_serial
				// command
				String[] results = cmdStr.split(" ");

				// A match with a non-empty CompHistory is wrapped in a new object under that key.
				// A matching tip without history, with an empty one, or no match at all gives 210.
				if (tipsCount == 0) {
					// if we get this point, then the specified tip has not been
					// found
					str = String.valueOf(PROBE_NOT_FOUND);
					return str;
				} else {
					for (i = 0; i < tipsCount; ++i) {
						JSONObject json = list.getJSONObject(i);
						int t = json.getInt(tipSrNumKey);

						if (Integer.parseInt(results[1]) == t) {
							// check if comp history exists
							if (json.has(compHistoryArrayKey)) {
								JSONArray compHistoryList = json.getJSONArray(compHistoryArrayKey);

								if (compHistoryList.length() > 0) {
									// return the comp history for the tip
									JSONObject objHistory = new JSONObject();
									objHistory.put(compHistoryArrayKey, compHistoryList);

									return objHistory.toString();
								}
							}
						}
					}

					return String.valueOf(NO_PROBES_FOUND);
				}
			}

			// unrecognized commands and completed updates report success
			return String.valueOf(COMMAND_OK);

		} catch (NumberFormatException ex) {
		} catch (JSONException ex) {
		}

		// Reached only through the two caught parse exceptions.
		return String.valueOf(PROBE_NOT_FOUND);

	}



	/**
	 * Keeps the reference for the debug active_tip fallback. Serializing it there needs an adapter
	 * name of 6PRB followed by digits and a numeric serial; otherwise createProbeJsonObj fails
	 * while parsing them.
	 */
	protected Probe createDummyProbe(Probe probe) {
		// set the dummy probe to the passed probe
		dummyProbe = probe;

		return dummyProbe;
	}



	/**
	 * Returns the stored dummy probe whatever the arguments, or null if createDummyProbe was never
	 * called.
	 */
	protected Probe getDummyProbe(String adapterName, String serial) {
		return dummyProbe;
	}


	protected void setAllProbesToInactive() throws TrackerException {
		processCmd("set_all_tips_inactive");
	}


	/**
	 * Expects a single tip object as the reply. An incomplete object makes createProbe return
	 * null, which is reported with the same No_Active_Probe message as a missing tip.
	 */
	protected Probe getProbeBySerial(String serialNumber) throws TrackerException {
		String str = processCmd("get_tip_by_serial " + serialNumber);

		if (str.equals(String.valueOf(PROBE_NOT_FOUND))) {
			throw new TrackerException(Tracker.res.getString("No_Active_Probe"));
		}

		JSONObject jsonObj = new JSONObject(str);
		Probe probe = createProbe(jsonObj);

		if (probe == null)
			throw new TrackerException(Tracker.res.getString("No_Active_Probe"));

		return probe;
	}
	
	
	/**
	 * Two round trips in a fixed order: set_tip_active comes first, so the tip read back by
	 * get_tip_by_serial already has TipActive set to 1 and createProbe builds it as active.
	 */
	public Probe getProbeBySerialAndActive(String serialNumber) throws TrackerException {
		String str;
		str = processCmd("set_tip_active " + serialNumber);

		if (str.equals(String.valueOf(PROBE_NOT_FOUND)))
			throw new TrackerException(Tracker.res.getString("No_Active_Probe"));
		
		str = processCmd("get_tip_by_serial " + serialNumber);

		if (str.equals(String.valueOf(PROBE_NOT_FOUND)))
			throw new TrackerException(Tracker.res.getString("No_Active_Probe"));

		JSONObject jsonObj = new JSONObject(str);
		Probe probe = createProbe(jsonObj);

		if (probe == null)
			throw new TrackerException(Tracker.res.getString("No_Active_Probe"));

		return probe;
	}


	/**
	 * Reverses createProbe. The adapter name is split on the prefix and the remainder parsed as a
	 * long, e.g. 6PRB0001234 gives 1234, since Long.parseLong drops leading zeros. The single
	 * history entry copies the current fields with TipInUse 0, and TipFactory is always 1.
	 */
	private JSONObject createProbeJsonObj(Probe probe) {
		JSONObject obj = new JSONObject();

		// get the adapter serial number portion from the adapter name
		String[] srNum = probe.getAdapterName().split(probeAdapterNamePrefix);

		obj.put(probeSrNumKey, Long.parseLong(srNum[1]));	
		obj.put(tipSrNumKey, Long.parseLong(probe.getSerialNumber()));
		obj.put(tipNameKey, probe.getName());
		obj.put(tipDiameterKey, probe.getDiameter());
		obj.put(tipXKey, probe.getX());
		obj.put(tipYKey, probe.getY());
		obj.put(tipZKey, probe.getZ());
		obj.put(tipCompErrorKey, probe.getError());
		obj.put(tipCompDateKey, probe.getDateOfCalibration());
		obj.put(tipCompTempKey, probe.getTemp());
		obj.put(tipActiveKey, (probe.active() == true) ? 1 : 0);
		obj.put(tipFactoryKey, 1);
		obj.put(tipCompensatedKey, (probe.compensated() == true) ? 1 : 0);
		obj.put(tipTypeKey, probe.type());

		// put the extra params to obj
		obj.put("TipVersion", 1);
		obj.put("TipFlags", 0x19);

		JSONObject objHistory = new JSONObject();

		objHistory.put(tipXKey, probe.getX());
		objHistory.put(tipYKey, probe.getY());
		objHistory.put(tipZKey, probe.getZ());
		objHistory.put(tipDiameterKey, probe.getDiameter());
		objHistory.put(tipCompErrorKey, probe.getError());
		objHistory.put(tipCompDateKey, probe.getDateOfCalibration());
		objHistory.put(tipCompTempKey, probe.getTemp());
		objHistory.put(tipCompInUseKey, 0);

		JSONArray objHistoryList = new JSONArray();
		objHistoryList.put(objHistory);
		obj.put(compHistoryArrayKey, objHistoryList);

		return obj;
	}


	/**
	 * Same layout, but position, error, time and temperature come from the arguments,
	 * TipCompensated is fixed at 1, and the one history entry is marked in use.
	 */
	private JSONObject createProbeJsonObj(Probe probe, double x, double y, double z, double ukt, double temp, double compTime) {
		JSONObject obj = new JSONObject();

		// get the adapter serial number portion from the adapter name
		String[] srNum = probe.getAdapterName().split(probeAdapterNamePrefix);

		obj.put(probeSrNumKey, Long.parseLong(srNum[1]));		
		obj.put(tipSrNumKey, Long.parseLong(probe.getSerialNumber()));
		obj.put(tipNameKey, probe.getName());
		obj.put(tipDiameterKey, probe.getDiameter());
		obj.put(tipXKey, x);
		obj.put(tipYKey, y);
		obj.put(tipZKey, z);
		obj.put(tipCompErrorKey, ukt);
		obj.put(tipCompDateKey, compTime);
		obj.put(tipCompTempKey, temp);
		obj.put(tipActiveKey, (probe.active() == true) ? 1 : 0);
		obj.put(tipFactoryKey, 1);
		obj.put(tipCompensatedKey, 1);
		obj.put(tipTypeKey, probe.type());

		// put the extra params to obj
		obj.put("TipVersion", 1);
		obj.put("TipFlags", 0x19);
		
		JSONObject objHistory = new JSONObject();

		objHistory.put(tipXKey, x);
		objHistory.put(tipYKey, y);
		objHistory.put(tipZKey, z);
		objHistory.put(tipDiameterKey, probe.getDiameter());
		objHistory.put(tipCompErrorKey, ukt);
		objHistory.put(tipCompDateKey, compTime);
		objHistory.put(tipCompTempKey, temp);
		objHistory.put(tipCompInUseKey, 1);

		JSONArray objHistoryList = new JSONArray();
		objHistoryList.put(objHistory);
		// This literal equals compHistoryArrayKey's value, so both must change together.
		obj.put("CompHistory", objHistoryList);

		return obj;
	}

	
	/**
	 * Left-pads to seven digits. Longer serials are neither padded nor cut, e.g. 12345678 gives
	 * 6PRB12345678.
	 */
	private String getProbeSerialNum(String srNum) {
		String str = probeAdapterNamePrefix;
		String zeros = "";

		// pad the serial number with leading zeros to seven digits
		for (int i = 0; i < (7 - srNum.length()); i++) {
			zeros = zeros + "0";
		}

		return str + zeros + srNum;
	}


	/**
	 * Runs listing, history lookup and comp selection on the first probe and its first history
	 * entry, in debug mode: the commands are answered from the local tips file at filePath, not
	 * over a connection. Any TrackerException is discarded.
	 */
	public static void main(String args[]) {
		try {
			ProbeKinematicParser parser = new ProbeKinematicParser(null);
			// Must be set before the first command; otherwise processCmd would pass the null Ftp
			// to TrackerCypher.
			parser.debug = true;
			Probe[] probeList = parser.availableProbes();
			// Indexing [0] assumes at least one probe and one history entry. An
			// ArrayIndexOutOfBoundsException here is not caught, because the catch handles only
			// TrackerException.
			ProbeCompHistoryData[] hist = parser.probeCompHistory(probeList[0]);
			parser.useProbeComp(probeList[0], hist[0].getTime());
		} catch (TrackerException Ex) {
		}
	}

}
