package smx.tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smx.ftp.Ftp;

/**
 * Keeps the catalogue of standard probes on the tracker. Like ProbeKinematicParser, it writes each
 * command as a single-line command file over FTP and reads the reply from the response file. Names
 * are wrapped in double quotes and flags are sent as 0 or 1. A reply is either a bare status code,
 * where 200 means success, or JSON: an array of probe objects for all_probes and one probe object
 * for active_probe and probe. A probe object holds the keys Name, Adapter, Diameter, X, Y, Z,
 * CompTime, CompTemp, Type, Active, Length, Compensated and Factory.
 */
public class ProbeInfoParser {
	private String commandFile = "\\data\\probe_info.dat";
	private String responseFile = "\\data\\response.dat";

	private final int COMMAND_OK = 200;

	Ftp ftp;

	public ProbeInfoParser(Ftp ftp) {
		this.ftp = ftp;
	}

	/**
	 * Returns one row per probe in the layout that ProbeManager.createProbe reads.
	 */
	protected Object[][] getProbes(boolean smart) throws TrackerException {
		return readProbes("all_probes " + flag(smart));
	}

	protected Object[] getActiveProbe(boolean smart, String adapterName) throws TrackerException {
		Object[][] rows = readProbes("active_probe " + flag(smart) + " " + quote(adapterName));
		if (rows.length == 0)
			throw new TrackerException(Tracker.res.getString("No_Active_Probe"));
		return rows[0];
	}

	protected void addProbe(String name, String adapterName, double diameter, double length, boolean factory)
			throws TrackerException {
		processCmd("add_probe " + quote(name) + " " + quote(adapterName) + " " + diameter + " " + length + " " + flag(factory));
	}

	protected void removeProbe(String name, String adapterName) throws TrackerException {
		processCmd("remove_probe " + quote(name) + " " + quote(adapterName));
	}

	protected void removeAllFactoryProbes() throws TrackerException {
		processCmd("remove_factory_probes");
	}

	/**
	 * The probe is found by its original names. Returns whether the reply code is COMMAND_OK.
	 */
	protected boolean modifyProbe(String newName, String origName, String newAdapterName,
			String oldAdapterName, double diameter, double length) throws TrackerException {
		return reply("modify_probe " + quote(origName) + " " + quote(oldAdapterName) + " " + quote(newName)
				+ " " + quote(newAdapterName) + " " + diameter + " " + length).trim().equals("" + COMMAND_OK);
	}

	protected void changeActiveProbe(String name, String adapterName, boolean state) throws TrackerException {
		processCmd("change_probe " + quote(name) + " " + quote(adapterName) + " " + flag(state));
	}

	protected void resetAllProbes() throws TrackerException {
		processCmd("reset_all_probes");
	}

	protected void removeAllProbes() throws TrackerException {
		processCmd("remove_all_probes");
	}

	protected void updateProbeCalibration(String name, String adapterName, double x, double y, double z,
			double temperature, double time, boolean compensated) throws TrackerException {
		processCmd("update_probe_cal " + quote(name) + " " + quote(adapterName) + " " + x + " " + y + " " + z
				+ " " + temperature + " " + time + " " + flag(compensated));
	}

	/**
	 * Returns the tip x, y and z and the calibration time.
	 */
	protected double[] getCalibrationValues(String name, String adapterName) throws TrackerException {
		Object[] row = readProbes("probe " + quote(name) + " " + quote(adapterName))[0];
		return new double[] {(Double) row[3], (Double) row[4], (Double) row[5], (Double) row[6]};
	}

	/**
	 * A reply holding one probe object gives one row.
	 */
	private Object[][] readProbes(String cmdStr) throws TrackerException {
		String str = processCmd(cmdStr).trim();
		try {
			JSONArray list = str.startsWith("[") ? new JSONArray(str) : new JSONArray().put(new JSONObject(str));
			Object[][] rows = new Object[list.length()][];
			for (int i = 0; i < rows.length; ++i) {
				JSONObject p = list.getJSONObject(i);
				rows[i] = new Object[] {p.getString("Name"), p.getString("Adapter"), p.getDouble("Diameter"),
						p.getDouble("X"), p.getDouble("Y"), p.getDouble("Z"), p.getDouble("CompTime"),
						p.getDouble("CompTemp"), p.getInt("Type"), p.getInt("Active"), p.getDouble("Length"),
						p.getInt("Compensated"), p.getInt("Factory")};
			}
			return rows;
		} catch (JSONException e) {
			throw new TrackerException(Tracker.res.getString("FTP_Response_String_Not_In_Expected_Format"));
		}
	}

	/**
	 * Any status code other than COMMAND_OK throws.
	 */
	private String processCmd(String cmdStr) throws TrackerException {
		String responseStr = reply(cmdStr);
		try {
			int code = Integer.parseInt(responseStr.trim());
			if (code != COMMAND_OK)
				throw new TrackerException(Tracker.res.getString("Could_Not_Obtain_Needed_Info") + "("
						+ Tracker.res.getString("Code") + ":" + code + ")");
		} catch (NumberFormatException e) {
			// not a status code, so the reply is data
		}
		return responseStr;
	}

	private String reply(String cmdStr) throws TrackerException {
		ArrayList<String> list = new ArrayList<String>();
		list.add(cmdStr);
		TrackerCypher.writeFileContents(ftp, commandFile, list);
		return TrackerCypher.readFileContents(ftp, responseFile);
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static int flag(boolean value) {
		return value ? 1 : 0;
	}
}
