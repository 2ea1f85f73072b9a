package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test helper: a Tracker on a simulator, connected to the TRACKER address in temp.dat.
 */
final class Simulators {
	static final String[] NAMES = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"};
	static final String ADDRESS = "127.0.0.1";

	private Simulators() {
	}

	static Tracker connected(String simulator) throws TrackerException {
		return connected(new Tracker(simulator));
	}

	/** Connects a Tracker made on a simulator instance that the test holds. */
	static Tracker connected(Tracker tracker) throws TrackerException {
		tracker.setBlocking(true);
		tracker.connect(ADDRESS, "user", "");
		return tracker;
	}

	/** A Tracker command, as a lambda. */
	interface Command {
		void run() throws TrackerException;
	}

	/** Runs a command with blocking off, cutting the simulator's wait short with abort(). */
	static void cut(Tracker tracker, Command command) throws Exception {
		tracker.setBlocking(false);
		command.run();
		Thread.sleep(200);
		tracker.abort();
		tracker.setBlocking(true);
	}

	/** Initializes, cutting the simulator's 30 s wait short with abort(), as its code allows. */
	static void initialize(Tracker tracker) throws Exception {
		do {
			cut(tracker, tracker::initialize);
		} while (!tracker.initialized());
		assertTrue(tracker.motorsOn());
	}
}
