package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class TrkSafeResourceBundleTest {

	private final TrkSafeResourceBundle res = TrkSafeResourceBundle.getBundle("smx.tracker.TrackerBundle", Locale.getDefault());

	@Test
	void invalidPortRangeFormatsWithItsTwoPorts() {
		String message = assertThrows(TrackerException.class,
				() -> new Tracker("TrackerKeystoneSim", 80, 2000)).getMessage();
		assertTrue(message.contains("1024") && message.contains("65535") && !message.contains("{"), message);
	}

	@Test
	void absentKeyReturnsTheKey() {
		assertEquals("No_Such_Key", res.getString("No_Such_Key"));
	}

	@Test
	void everyKeyTheCodeReadsIsInTheBundle() throws IOException {
		Properties bundle = new Properties();
		try (InputStream in = getClass().getResourceAsStream("TrackerBundle.properties")) {
			bundle.load(in);
		}
		Pattern getString = Pattern.compile("res\\.getString\\s*\\(\\s*\"([^\"]+)\"\\s*\\)");
		Set<String> missing = new TreeSet<>();
		int found = 0;
		for (String part : new String[] {"001_ftp", "002_tracker", "003_SimulatorAPI", "004_utility"}) {
			try (Stream<Path> files = Files.walk(Path.of(part, "src/main/java"))) {
				for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
					Matcher m = getString.matcher(Files.readString(file, StandardCharsets.ISO_8859_1));
					while (m.find()) {
						found++;
						if (!bundle.containsKey(m.group(1))) {
							missing.add(m.group(1));
						}
					}
				}
			}
		}
		assertTrue(found > 0);
		assertEquals(Set.of(), missing);
	}
}
