package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Run under a display (xvfb-run -a).
 */
class SimulatorApplicationTest {

	@ParameterizedTest
	@ValueSource(strings = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"})
	void simulatorAPIOpensSetsTheMaterialTemperatureAndCloses(String simulator) throws Exception {
		Tracker tracker = Simulators.connected(simulator);
		tracker.startApplicationFrame("SimulatorAPI", "");
		SwingUtilities.invokeAndWait(() -> {});
		TrackerAppFrame frame = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof TrackerAppFrame && f.isVisible())
				frame = (TrackerAppFrame) f;
		JTabbedPane tabs = find(frame, JTabbedPane.class, t -> true);
		assertEquals(5, tabs.getTabCount());
		assertEquals("Material Temperature", tabs.getTitleAt(3));
		assertArrayEquals(new String[] {"SimulatorAPI"}, tracker.startedApplications());

		// Modify on the material temperature tab opens its modal dialog; OK sends the value on.
		FutureTask<Void> modify = new FutureTask<>(
				find((Container) tabs.getComponentAt(3), JButton.class, b -> true)::doClick, null);
		SwingUtilities.invokeLater(modify);
		JDialog dialog = null;
		for (int i = 0; dialog == null && i < 100; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible())
					dialog = (JDialog) w;
		JDialog d = dialog;
		SwingUtilities.invokeAndWait(() -> {
			find(d, JTextField.class, t -> true).setText("23.5");
			find(d, JButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		modify.get(5, TimeUnit.SECONDS);
		assertEquals(23.5, tracker.measureMaterialTemperature().temperature());

		ApplicationFailedException twice = assertThrows(ApplicationFailedException.class,
				() -> tracker.startApplicationFrame("SimulatorAPI", ""));
		assertEquals(Tracker.res.getString("Application_Already_Running"), twice.getMessage());

		tracker.stopApplication("SimulatorAPI");
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(frame.isDisplayable());
		assertNull(tracker.startedApplications());
		tracker.disconnect();
	}

	@ParameterizedTest
	@ValueSource(strings = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"})
	void listsItsApplicationsAndOnlySimulatorAPIHasItsClassHere(String simulator) throws Exception {
		Tracker tracker = Simulators.connected(simulator);
		String[] names = tracker.availableApplications();
		assertEquals(List.of("SimulatorAPI", "TrackerPad", "CompIT", "HealthChecks4xxx", "MeasurePad",
				"Diagnostics4xxx", "Closure", "HealthChecksKeystone", "DiagnosticsKeystone"),
				List.of(names));
		for (int i = 1; i < names.length; i++) {
			String name = names[i];
			ApplicationFailedException e = assertThrows(ApplicationFailedException.class,
					() -> tracker.startApplicationFrame(name, ""));
			assertEquals(Tracker.res.getString("Class_Not_Found"), e.getMessage());
		}
		assertNull(tracker.startedApplications());
		tracker.disconnect();
	}

	/** The first component of the given type under c that matches. */
	private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> match) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && match.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, match);
				if (null != found)
					return found;
			}
		}
		return null;
	}
}
