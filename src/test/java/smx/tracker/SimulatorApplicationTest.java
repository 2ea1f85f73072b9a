/*
 * Drives the SimulatorAPI window through its Swing components, as a user would, and checks the
 * effect on the Tracker. Helpers find components by type and predicate, click buttons, and wait
 * for the modal dialogs those clicks open. A modal dialog blocks doClick until it closes, so the
 * click is queued with invokeLater. The test thread then fills in the dialog with invokeAndWait
 * and collects the click's outcome afterwards. Every test disconnects the tracker it connected.
 */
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
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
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
		TrackerAppFrame frame = open(tracker);
		JTabbedPane tabs = find(frame, JTabbedPane.class, t -> true);
		// Five tabs, with material temperature at index 3. The indices used in the other tests (0
		// General, 1 nests, 2 targets) rely on this order.
		assertEquals(5, tabs.getTabCount());
		assertEquals("Material Temperature", tabs.getTitleAt(3));
		// The running frame is listed by name. Once none runs, startedApplications returns null
		// rather than an empty array, as checked below.
		assertArrayEquals(new String[] {"SimulatorAPI"}, tracker.startedApplications());

		// Modify on the material temperature tab opens its modal dialog; OK sends the value on.
		enterInDialog(find((Container) tabs.getComponentAt(3), JButton.class, b -> true), "23.5");
		assertEquals(23.5, tracker.measureMaterialTemperature().temperature());

		// A second start of the same application is refused with the resource message.
		ApplicationFailedException twice = assertThrows(ApplicationFailedException.class,
				() -> tracker.startApplicationFrame("SimulatorAPI", ""));
		assertEquals(Tracker.res.getString("Application_Already_Running"), twice.getMessage());

		tracker.stopApplication("SimulatorAPI");
		// An empty task on the event thread waits until the queued closing of the frame has run,
		// so that isDisplayable can be checked.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(frame.isDisplayable());
		assertNull(tracker.startedApplications());
		tracker.disconnect();
	}

	@Test
	void trackerTabHandsANewAddressToTheSimulator() throws Exception {
		Tracker tracker = Simulators.connected("TrackerVectorSim");
		JTabbedPane tabs = find(open(tracker), JTabbedPane.class, t -> true);
		// The window opens on the General tab; switching tabs hands its lists to the others.
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
		// The button is found by its text because the tab holds more than one button.
		enterInDialog(find((Container) tabs.getComponentAt(0), JButton.class, b -> "Modify IP".equals(b.getText())),
				"127.0.0.5");
		tracker.stopApplication("SimulatorAPI");
		tracker.disconnect();
		tracker.connect("127.0.0.5", "user", "");
		assertTrue(tracker.connected());
		tracker.disconnect();
	}

	@Test
	void deleteOnTheNestTabRemovesTheNestSelectedFromTheKeyboard() throws Exception {
		Tracker tracker = Simulators.connected("TrackerKeystoneSim");
		JTabbedPane tabs = find(open(tracker), JTabbedPane.class, t -> true);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
		Container nests = (Container) tabs.getComponentAt(1);
		JList<?> list = find(nests, JList.class, l -> true);
		// A selection from the keyboard comes as one settled event, as setSelectedIndex gives.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(2));
		// null leaves the dialog's field as it is and only confirms with OK.
		enterInDialog(find(nests, JButton.class, b -> "Delete".equals(b.getText())), null);
		String rows = "";
		for (int i = 0; i < list.getModel().getSize(); i++)
			rows += list.getModel().getElementAt(i);
		assertFalse(rows.contains("Nest3"));
		// Nest1 must survive, so the delete removed just the selected row and not the whole list.
		assertTrue(rows.contains("Nest1"));
		tracker.stopApplication("SimulatorAPI");
		tracker.disconnect();
	}

	@Test
	void cancellingATargetAddWhenNoNestIsLeftChangesNothing() throws Exception {
		Tracker tracker = Simulators.connected("TrackerKeystoneSim");
		JTabbedPane tabs = find(open(tracker), JTabbedPane.class, t -> true);
		// Deleting the tracker deletes its TMR nest, and deleting a nest deletes its target.
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
		enterInDialog(find((Container) tabs.getComponentAt(0), JButton.class, b -> "Delete".equals(b.getText())), null);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
		Container nests = (Container) tabs.getComponentAt(1);
		JList<?> nestRows = find(nests, JList.class, l -> true);
		// Deletes until the list is empty. Each pass waits for its dialog to close before the size
		// is read again.
		while (nestRows.getModel().getSize() > 0)
			enterInDialog(find(nests, JButton.class, b -> "Delete".equals(b.getText())), null);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(2));
		Container targets = (Container) tabs.getComponentAt(2);
		// Add, New Nest..., then Cancel in the new-nest dialog and in the target dialog.
		FutureTask<Void> add = click(find(targets, JButton.class, b -> "Add".equals(b.getText())));
		// null accepts any shown dialog, since none was open before Add.
		JDialog addTarget = dialogBeside(null);
		click(find(addTarget, JButton.class, b -> "New Nest...".equals(b.getText())));
		// Passing addTarget skips the still-open target dialog, so the new-nest dialog is the one
		// found.
		JDialog newNest = dialogBeside(addTarget);
		// The inner dialog is cancelled first, while the outer one still waits modally behind it.
		SwingUtilities.invokeAndWait(() -> find(newNest, JButton.class, b -> "Cancel".equals(b.getText())).doClick());
		SwingUtilities.invokeAndWait(() -> find(addTarget, JButton.class, b -> "Cancel".equals(b.getText())).doClick());
		// Add returns only once both dialogs have closed, and the 5 s limit bounds that wait.
		add.get(5, TimeUnit.SECONDS);
		assertEquals(0, find(targets, JList.class, l -> true).getModel().getSize());
		tracker.stopApplication("SimulatorAPI");
		tracker.disconnect();
	}

	@ParameterizedTest
	@ValueSource(strings = {"TrackerKeystoneSim", "TrackerVectorSim", "TrackerCypherSim"})
	void listsItsApplicationsAndOnlySimulatorAPIHasItsClassHere(String simulator) throws Exception {
		Tracker tracker = Simulators.connected(simulator);
		String[] names = tracker.availableApplications();
		// The list and its order are checked exactly, the same for all three simulators.
		assertEquals(List.of("SimulatorAPI", "TrackerPad", "CompIT", "HealthChecks4xxx", "MeasurePad",
				"Diagnostics4xxx", "Closure", "HealthChecksKeystone", "DiagnosticsKeystone"),
				List.of(names));
		// TrackerPad is listed but has no class on this classpath. Starting it therefore fails
		// with Class_Not_Found and leaves nothing started.
		ApplicationFailedException e = assertThrows(ApplicationFailedException.class,
				() -> tracker.startApplicationFrame("TrackerPad", ""));
		assertEquals(Tracker.res.getString("Class_Not_Found"), e.getMessage());
		assertNull(tracker.startedApplications());
		tracker.disconnect();
	}

	/** Starts SimulatorAPI and returns its window. */
	private static TrackerAppFrame open(Tracker tracker) throws Exception {
		tracker.startApplicationFrame("SimulatorAPI", "");
		// Lets the event thread show the frame before the search.
		SwingUtilities.invokeAndWait(() -> {});
		TrackerAppFrame frame = null;
		// Closed frames stay in getFrames, so only a visible TrackerAppFrame counts. The last one
		// found is kept, and the result is null if none is visible.
		for (Frame f : Frame.getFrames())
			if (f instanceof TrackerAppFrame && f.isVisible())
				frame = (TrackerAppFrame) f;
		return frame;
	}

	/**
	 * Clicks a button that opens a modal dialog, types text, unless null, in its first field and
	 * clicks OK.
	 */
	private static void enterInDialog(JButton button, String text) throws Exception {
		FutureTask<Void> click = click(button);
		// null accepts any dialog, because the button's dialog is the only one shown at this
		// point.
		JDialog d = dialogBeside(null);
		SwingUtilities.invokeAndWait(() -> {
			if (null != text)
				find(d, JTextField.class, t -> true).setText(text);
			find(d, JButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		// Rethrows whatever the click threw, and fails after 5 s if the dialog never closed.
		click.get(5, TimeUnit.SECONDS);
	}

	/** Clicks a button later on the event thread, as a button that opens a modal dialog needs. */
	private static FutureTask<Void> click(JButton button) {
		// doClick runs inside the task, so get waits for the modal dialog to close and also
		// reports the click's exceptions.
		FutureTask<Void> click = new FutureTask<>(button::doClick, null);
		SwingUtilities.invokeLater(click);
		return click;
	}

	/** Waits for a shown dialog other than the one given. */
	private static JDialog dialogBeside(JDialog open) throws InterruptedException {
		// Polls up to 100 times at 50 ms intervals, about 5 s in all, and returns null if no
		// dialog appears.
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && w != open)
					return (JDialog) w;
		return null;
	}

	/** The first component of the given type under c that matches. */
	private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> match) {
		// Depth-first in component order: a match deep inside an earlier child wins over a later
		// sibling.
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
