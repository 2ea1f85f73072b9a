package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.BorderLayout;

import javax.swing.JFrame;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

/**
 * The application that sets up a running simulator. Its five tabs hand every change to the
 * simulator through the TrackerSimInterface the simulator started it with. Stopping, parameters
 * and reports are TrackerApp's.
 */
public class SimulatorAPI extends TrackerApp {
	public SimulatorAPI(String params, Tracker tracker, JFrame frame, TrackerSimInterface tsi) {
		super(params, tracker, frame);
		setLayout(new BorderLayout());
		add(new mainTabbedPane(frame, tsi), BorderLayout.CENTER);
	}
}
