/*
 * Writes a tips JSON file where the parser reads it, runs main, then reads the file back. The
 * checks confirm that the first CompHistory entry became the tip's current compensation and is the
 * only one marked in use. The file is deleted after each test.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProbeKinematicParserTest {
	/** main reads the file at its filePath, which on this system is a file of that name here. */
	private final Path tips = Path.of(new ProbeKinematicParser(null).filePath);

	@AfterEach
	void removeTipsFile() throws Exception {
		Files.deleteIfExists(tips);
	}

	/**
	 * Builds one compensation record. Only TipX, TipCompTime and TipInUse vary, so the checks can
	 * tell which record was copied onto the tip.
	 */
	private static JSONObject comp(double x, double time, int inUse) {
		return new JSONObject().put("TipDiameter", 6.0).put("TipX", x).put("TipY", 0.5).put("TipZ", 0.25)
				.put("TipCompTime", time).put("TipCompTemp", 20.0).put("TipError", 0.01).put("TipInUse", inUse);
	}

	@Test
	void mainListsTheTipsThenPutsTheFirstCompOfTheHistoryInUse() throws Exception {
		// The tip's own values match the second history entry, which is marked in use. After main
		// they must match the first entry instead, with TipX 1.0 and time 200.
		JSONObject tip = comp(2.0, 100, 0).put("ProbeSerialNumber", 123).put("TipSerialNumber", 42)
				.put("TipName", "Tip1").put("TipType", 2).put("TipActive", 1).put("TipCompensated", 1)
				.put("TipFactory", 0).put("CompHistory", new JSONArray().put(comp(1.0, 200, 0)).put(comp(2.0, 100, 1)));
		Files.writeString(tips, new JSONObject().put("kinematicTipsData", new JSONArray().put(tip)).toString());

		ProbeKinematicParser.main(new String[0]);

		JSONObject after = new JSONObject(Files.readString(tips)).getJSONArray("kinematicTipsData").getJSONObject(0);
		assertEquals(1.0, after.getDouble("TipX"));
		assertEquals(200, after.getDouble("TipCompTime"));
		assertEquals(1, after.getJSONArray("CompHistory").getJSONObject(0).getInt("TipInUse"));
		assertEquals(0, after.getJSONArray("CompHistory").getJSONObject(1).getInt("TipInUse"));
	}
}
