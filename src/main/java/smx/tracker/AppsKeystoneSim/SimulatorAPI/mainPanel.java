/*
 * Base for the tab panels: a modified flag that mainTabbedPane reads, plus export and import of
 * the shared SimuData.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import javax.swing.JPanel;

public abstract class mainPanel extends JPanel {
	private boolean modifiedFlag = false;

	public boolean getModifiedFlag() {
		return modifiedFlag;
	}
	public void setModifiedFlag(boolean bool) {
		modifiedFlag = bool;
	}
	public abstract SimuData getSimuData();
	public abstract void setSimuData(SimuData sd);
}
