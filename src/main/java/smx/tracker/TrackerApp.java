package smx.tracker;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The base of every application a tracker interface starts. The interface builds the subclass
 * reflectively through a public (String params, Tracker, JFrame) constructor, and CommandThread
 * places the panel into its container. The base members do the least an application must:
 * subclasses override what they offer.
 */
public abstract class TrackerApp extends JPanel {
	/**
	 * [0] stays 0 until the application exits; the exit sets it and notifies on the array.
	 * Tracker waits on it for the no-UI compensation runs.
	 */
	protected final int[] appExitLock = {0};

	/**
	 * The base keeps none of the arguments; frame may be null when the application is embedded.
	 */
	public TrackerApp(String params, Tracker tracker, JFrame frame) {
	}

	/**
	 * Returns once the application is ready for use. The base is ready when constructed.
	 */
	public void waitUntilStable() {
	}

	/**
	 * Ends the application and releases anyone waiting on appExitLock.
	 */
	public void stop() {
		synchronized(appExitLock) {
			appExitLock[0] = 1;
			appExitLock.notifyAll();
		}
	}

	/**
	 * Passes new parameters to the running application. The base ignores them.
	 */
	public void modifyParameters(String params) throws TrackerException {
	}

	/**
	 * Aborts a no-UI run. The base stops the application.
	 */
	public void abortApp() throws TrackerException {
		stop();
	}

	/**
	 * The base reports unsupported.
	 */
	public int applicationExitCode() throws TrackerException {
		return TrackerCypher.ApplicationExitCode.UNSUPPORTED;
	}

	/**
	 * The base has no results.
	 */
	public ApplicationResults applicationResults() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}

	/**
	 * The base does not report progress.
	 */
	public int applicationPercentComplete() throws TrackerException {
		throw new UnsupportedFeatureException(Tracker.res.getString("Feature_Not_Supported"));
	}
}
