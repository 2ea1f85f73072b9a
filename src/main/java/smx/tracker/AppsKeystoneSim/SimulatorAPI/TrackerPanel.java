/*
 * Shows the trackers of a SimuData as a single-selection list with five buttons below it, and
 * keeps the list model row for row in step with trackerList. Picking a row stores that tracker in
 * SimuData and shows its pose in the list tooltip. Buttons 0 to 3 open a TrackerDialog in the
 * matching mode, and button 4 deletes the selected tracker. After a confirmed edit or delete, the
 * changed trackers, nests and targets are pushed to the TrackerSimInterface. setSimuData loads the
 * lists, and getSimuData writes the panel's lists back.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TrackerPanel extends mainPanel implements ListSelectionListener, ActionListener {
	/**
	 * setSimuData replaces these with SimuData's lists, and the dialog can replace trackerList, so
	 * getSimuData copies them back.
	 */
	private LinkedList trackerList, nestList, targetList;
	private Trackers tracker;
	private SimuData simuData;
	private JButton[] button;
	private JFrame parent;
	
	private DefaultListModel model;
	private JList nameList;
	/**
	 * index is the selected row that the dialog, delete and tooltip code all use. When coordinate
	 * is 0, TMR nest positions are converted with sphere_to_cart.
	 */
	private int index, coordinate;
	private TrackerSimInterface trkKeystoneSim;
	private NumberFormat form = NumberFormat.getNumberInstance();
	
	public TrackerPanel(JFrame frame, TrackerSimInterface tsi) {
		setLayout(new BorderLayout());
		parent = frame;
		trkKeystoneSim = tsi;
		// addList selects this index, so it must be set before addList runs.
		index = 0;
		simuData = new SimuData();
		trackerList = new LinkedList();
		nestList = new LinkedList();
		targetList = new LinkedList();
		button = new JButton[5];
		model = new DefaultListModel();
		addList();
		addButton();
		form.setMaximumFractionDigits(8);
	}
	
	/**
	 * The tooltip shows the first tracker, not the one at index, and index is left as it was.
	 */
	public void setSimuData(SimuData sd) {
		simuData = sd;
		trackerList = simuData.getTrackerList();
		nestList = simuData.getNestList();
		targetList = simuData.getTargetList();
		tracker = simuData.getTracker();
		coordinate = simuData.getCoord();
		prepareList();
		if (trackerList.size() != 0) {
			Trackers tr = (Trackers)trackerList.getFirst();
			String x, y, z, rx, ry, rz, str;
			x = form.format(tr.getPosition()[0]);
			y = form.format(tr.getPosition()[1]);
			z = form.format(tr.getPosition()[2]);
			rx = form.format(tr.getRotation()[0]);
			ry = form.format(tr.getRotation()[1]);
			rz = form.format(tr.getRotation()[2]);
			str = "X = " + x + "  Y = " + y + "  Z = " + z + "  RX = " + rx + "  RY = " + ry + "  RZ = " + rz;
			nameList.setToolTipText(str);
		}
	}
	
	public SimuData getSimuData() {
		simuData.setTrackerList(trackerList);
		simuData.setTargetList(targetList);
		simuData.setNestList(nestList);
		return simuData;
	}
	
	/**
	 * Besides the tooltip, the tracker at index becomes SimuData's current tracker.
	 */
	public void valueChanged(ListSelectionEvent e) {
		String x, y, z, rx, ry, rz;
		String str = null;
		// The index is read from the event once the selection has stopped adjusting; otherwise
		// the last stored index is used.
		if (!e.getValueIsAdjusting()) {
			JList l = (JList)e.getSource();
			if (l.getSelectedIndex() >= 0) index = l.getSelectedIndex();
		}
		if (trackerList.size() == 0) {
			nameList.setToolTipText("There is no tracker in the list");
		} else if (index >= 0 && index < trackerList.size()) {
			Trackers tr = (Trackers)trackerList.get(index);
			simuData.setTracker(tr);
			x = form.format(tr.getPosition()[0]);
			y = form.format(tr.getPosition()[1]);
			z = form.format(tr.getPosition()[2]);
			rx = form.format(tr.getRotation()[0]);
			ry = form.format(tr.getRotation()[1]);
			rz = form.format(tr.getRotation()[2]);
			str = "X = " + x + "  Y = " + y + "  Z = " + z + "  RX = " + rx + "  RY = " + ry + "  RZ = " + rz;
			nameList.setToolTipText(str);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		JButton b = (JButton)e.getSource();
		if (b == button[4]) {
			if (trackerList.size() == 0) {
				JOptionPane.showConfirmDialog(this, "There is no more tracker to delete.", "Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The panel is flagged as modified only when the user confirms the delete.
			if (OnDelete()) setModifiedFlag(true);
			if (trackerList.size() == 0) nameList.setToolTipText("There is no tracker in the list");
		} else {
			for (int i = 0; i < 4; i++) {
				if (b == button[i]) {
					// The button number i is the dialog mode. The list the dialog returns replaces
					// trackerList even when the dialog is cancelled.
					TrackerDialog dlg = new TrackerDialog(parent, trackerList, nestList, index, Constants.TRACKER_DIALOG_TITLE[i], i, coordinate, simuData);
					trackerList = dlg.showDialog();
					nestList = dlg.getNestList();
					if (dlg.isOKClicked()) {
						// Button 0 appends a tracker, so its row goes at the end. The other
						// buttons edit the tracker at index, so that row is replaced in place and
						// the model stays aligned.
						if (b == button[0]) {
							model.addElement(((Trackers)trackerList.getLast()).getInfoForTrackerList());
						} else {
							model.set(index, ((Trackers)trackerList.get(index)).getInfoForTrackerList());
						}
						setModifiedFlag(true);
						Trackers tr = (Trackers)trackerList.get(b == button[0] ? trackerList.size() - 1 : index);
						for (int j = 0; j < nestList.size(); j++) {
							Nest n = (Nest)nestList.get(j);
							// Each nest prefixed "TMR_" is placed at Constants.TMR_LOCATION,
							// transformed by this tracker's position and rotation.
							if (n.getNestName().startsWith("TMR_")) {
								double[] tempRel = Constants.TMR_LOCATION;
								double[] tempAbs = simuData.coordTransfer(tempRel, tr.getPosition(), tr.getRotation());
								if (coordinate == 0) tempAbs = simuData.sphere_to_cart(tempAbs[0], tempAbs[1], tempAbs[2]);
								n.setAbsPosition(tempAbs);
							}
						}
						// Trackers, pose and nests are handed to the simulator before it is told to
						// update.
						trkKeystoneSim.setSimTrackerList(trackerList);
						trkKeystoneSim.setSimTrkPosition(tr.getPosition(), tr.getRotation());
						trkKeystoneSim.setSimNestList(nestList);
						trkKeystoneSim.updateSimPosition();
					}
				}
			}
			String x, y, z, rx, ry, rz;
			String str = null;
			// Also runs after a cancelled dialog; skipped when trackerList holds no entry at index.
			if (index < 0 || index >= trackerList.size()) return;
			Trackers tr = (Trackers)trackerList.get(index);
			x = form.format(tr.getPosition()[0]);
			y = form.format(tr.getPosition()[1]);
			z = form.format(tr.getPosition()[2]);
			rx = form.format(tr.getRotation()[0]);
			ry = form.format(tr.getRotation()[1]);
			rz = form.format(tr.getRotation()[2]);
			str = "X = " + x + "  Y = " + y + "  Z = " + z + "  RX = " + rx + "  RY = " + ry + "  RZ = " + rz;
			nameList.setToolTipText(str);
		}
	}
	
	/**
	 * Asks for confirmation, then removes the classmate targets and the "TMR_" nests named after
	 * the tracker. It then removes the row from both the model and trackerList at the same index,
	 * and returns true only if something was deleted.
	 */
	public boolean OnDelete() {
		int option = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this tracker?", "Delete confirmation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		// Any answer other than OK keeps the tracker.
		if (option != JOptionPane.OK_OPTION) return false;
		Trackers tr = (Trackers)trackerList.get(index);
		if (tr.getClassmate() != null) {
			for (int i = 0; i < targetList.size(); i++) {
				if (((Target)targetList.get(i)).getTargetName().equals(tr.getClassmate())) {
					targetList.remove(i);
					// Stepping back re-checks the element that shifted into position i, so
					// adjacent matches are not skipped.
					i--;
				}
			}
			for (int i = 0; i < nestList.size(); i++) {
				Nest n = (Nest)nestList.get(i);
				// substring(4) strips the "TMR_" prefix, so a nest named "TMR_T1" matches a
				// tracker named "T1".
				if (n.getNestName().startsWith("TMR_") && n.getNestName().substring(4, n.getNestName().length()).equals(tr.getName())) {
					nestList.remove(i);
					i--;
				}
			}
			trkKeystoneSim.setSimTargetList(targetList);
			trkKeystoneSim.setSimNestList(nestList);
		}
		model.remove(index);
		trackerList.remove(index);
		trkKeystoneSim.setSimTrackerList(trackerList);
		// Example: deleting index 2 of 3 trackers leaves size 2, so index becomes 1. Deleting the
		// only tracker makes index -1.
		if (index > (trackerList.size() - 1)) index--;
		nameList.setSelectedIndex(index);
		return true;
	}
	
	/**
	 * Rebuilds the model with one row per tracker, in list order, which keeps model positions
	 * equal to trackerList positions.
	 */
	public void prepareList() {
		model.clear();
		for (int i = 0; i < trackerList.size(); i++) {
			Trackers r = (Trackers)trackerList.get(i);
			model.addElement(r.getInfoForTrackerList());
		}
	}		

	private void addList() {
		prepareList();
		nameList = new JList(model);
		nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		nameList.setSelectedIndex(index);
		nameList.addListSelectionListener(this);
		add(new JScrollPane(nameList), BorderLayout.NORTH);
	}

	private void addButton() {
		Box buttonBox = Box.createHorizontalBox();	
		// The button order matters, because actionPerformed identifies each action by its array
		// position.
		for (int i = 0; i < 5; i++) {
			button[i] = new JButton(Constants.TRACKERBUTTON[i]);
			button[i].addActionListener(this);
			buttonBox.add(Box.createHorizontalStrut(4));
			buttonBox.add(button[i]);
			buttonBox.add(Box.createHorizontalStrut(2));
		}
		add(buttonBox, BorderLayout.SOUTH);
	}
}
