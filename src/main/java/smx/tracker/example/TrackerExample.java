package smx.tracker.example;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import smx.tracker.AverageFilter;
import smx.tracker.IntervalTrigger;
import smx.tracker.MeasureCfg;
import smx.tracker.MeasurePointData;
import smx.tracker.NullStartTrigger;
import smx.tracker.Tracker;

/**
 * The library's example: creates a Tracker on the simulator named on the command line
 * (TrackerKeystoneSim, TrackerVectorSim or TrackerCypherSim, or TrackerCypher for the network
 * driver), connects to the TRACKER address in
 * temp.dat, homes the beam onto the target in the tracker's home nest and prints a few measured
 * points. With the option -app it opens the SimulatorAPI window instead of measuring, and ends
 * when that window is closed.
 */
public class TrackerExample {
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("usage: TrackerExample <simulator or driver> [-app]");
			return;
		}
		Tracker tracker = new Tracker(args[0]);
		tracker.setBlocking(true);
		String address = trackerAddress("temp.dat");
		tracker.connect(address, "user", "");
		System.out.println("Connected to " + args[0] + " at " + address);
		if (args.length > 1 && args[1].equals("-app")) {
			tracker.startApplicationFrame("SimulatorAPI", "");
			while (tracker.startedApplications() != null)
				Thread.sleep(500);
		} else {
			System.out.println("Initializing (a simulator takes 30 s)...");
			tracker.initialize();
			tracker.home(false);
			tracker.startMeasurePoint(new MeasureCfg(1, new AverageFilter(), new NullStartTrigger(),
					new IntervalTrigger(0.1)));
			for (MeasurePointData p : tracker.readMeasurePointData(5))
				System.out.printf("azimuth %.6f rad  zenith %.6f rad  distance %.6f m  status %d%n",
						p.azimuth(), p.zenith(), p.distance(), p.status());
			tracker.stopMeasurePoint();
		}
		tracker.disconnect();
	}

	/** The address of the first TRACKER line of the simulators' setup file. */
	private static String trackerAddress(String file) throws IOException {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("TRACKER"))
					return line.substring(line.indexOf('"', line.indexOf('"') + 1) + 1).trim().split("\\s+")[0];
			}
		}
		throw new IOException("no TRACKER line in " + file);
	}
}
