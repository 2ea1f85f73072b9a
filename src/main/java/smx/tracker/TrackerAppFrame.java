package smx.tracker;

import java.awt.BorderLayout;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The window of an application started stand-alone, titled with the application's name. It shows
 * itself when the application is placed into its panel and closes when the application is taken
 * out again. Closing the window stops the application through the Tracker.
 */
public class TrackerAppFrame extends JFrame {
	private final JPanel appPanel = new JPanel(new BorderLayout());

	public TrackerAppFrame(final String title, final Tracker tracker, boolean alwaysOnTop) {
		super(title);
		setAlwaysOnTop(alwaysOnTop);
		setContentPane(appPanel);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		appPanel.addContainerListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) {
				pack();
				setVisible(true);
			}

			public void componentRemoved(ContainerEvent e) {
				dispose();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// The window closes even when the stop fails, for example after a disconnect.
				try {
					tracker.stopApplication(title);
				} catch(TrackerException te) {
					PrintException.print(te);
				}
				dispose();
			}
		});
	}

	/**
	 * The container the application is placed into.
	 */
	public JPanel getAppPanel() {
		return appPanel;
	}
}
