/*
 * Shows five panels as tabs and opens on the fifth. On each tab change, the first panel with its
 * modified flag set exports its SimuData, and every other panel loads it. The fifth panel is then
 * flagged, and the source panel's flag is cleared.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class mainTabbedPane extends JTabbedPane {
	private SimuData simuData;
	private mainPanel[] p;
	
	public mainTabbedPane(JFrame frame, TrackerSimInterface tsi) {
		int i;
		simuData = new SimuData();
		p = new mainPanel[5];
		p[0] = new TrackerPanel(frame, tsi);
		p[1] = new NestPanel(frame, tsi);
		p[2] = new TargetPanel(frame, tsi);
		p[3] = new MaterialTempPanel(frame, tsi);
		p[4] = new GeneralPanel(frame, tsi);
		for (i = 0; i < 5; i++) {
			this.addTab(Constants.PANEL_TITLE[i], null, p[i], Constants.PANEL_TAB_TIP[i]);
		}
		this.setSelectedIndex(4);
		this.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					for (int i = 0; i < 5; i++) {
						if ((p[i]).getModifiedFlag()) {
							simuData = (p[i]).getSimuData();
							for (int j = 0; j < 5; j++) {
								// Unless the fifth panel was the source, it stays flagged, so the
								// next tab change spreads its data to the others.
								if (j == 4) (p[j]).setModifiedFlag(true);
								if (j != i) (p[j]).setSimuData(simuData);
							}
							(p[i]).setModifiedFlag(false);
							break;
						}
					}
				}
			}
		);
	}
}
