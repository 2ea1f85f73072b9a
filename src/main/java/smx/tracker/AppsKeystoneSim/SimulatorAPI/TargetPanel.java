package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.LinkedList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A class that extends JPanel to modify all targets. It will display all targets and its tooltip
 * shows the position of the selected target's nest.
 * A button panel is displayed at the bottom to invoke Target dialog box.
 * <p>
 */
public class TargetPanel extends mainPanel implements ListSelectionListener, ActionListener
{
  /**
   * Target rows in model mirror targetList by position, so index addresses the same target in
   * both.
   */
  private SimuData simuData;
  private LinkedList trackerList; // list of trackers
  private LinkedList nestList; // list of nests
  private LinkedList targetList; // list of targets
  private Trackers tracker; // the tracker taken from SimuData
  private JButton button[]; // "Add", "Modify", "Delete" and "Toggle" buttons
  private JFrame parent; // the parent of this panel.
  private DefaultListModel model; // interface for managing target list
  private JList nameList;
  private int index; // index of the selected target
  private int coordinate; // 0: cartesian 1: spherical
  /** Tracker Keystone Simulator  */
  private TrackerSimInterface trkKeystoneSim;
  /**
   * Shared by every tooltip. The constructor caps it at 8 fraction digits, so a coordinate of
   * 1.123456789 shows as 1.12345679.
   */
  private NumberFormat form = NumberFormat.getNumberInstance();

  /**
   * Constructs a TargetPanel.
   * @param f Reference to Frame.
   * @param tsi is the Tracker Keystone Simulator interface
   */
  public TargetPanel(JFrame f, TrackerSimInterface tsi)
  {
    setLayout(new BorderLayout());
    parent = f;
    index = 0;

    // Placeholder until setSimuData runs. The lists start empty, so getSimuData's loop never
    // reaches the still-null tracker.
    simuData = new SimuData();

    trackerList = new LinkedList();
    nestList = new LinkedList();
    targetList = new LinkedList();
    button = new JButton[4];
    model = new DefaultListModel();
    trkKeystoneSim = tsi;

    // The model must exist before addList. The list goes NORTH and the buttons go SOUTH.
    addList();
    addButton();
    form.setMaximumFractionDigits(8); // ouput format for position
  } // end of constructor

  /**
   * Reads the SimuData object and prepares the target list and its tooltip.
   * @param s Reference to SimuData
   */
  @Override
  public void setSimuData(SimuData s)
  {
    simuData = s;
    trackerList = simuData.getTrackerList();
    nestList = simuData.getNestList();
    targetList = simuData.getTargetList();
    coordinate = simuData.getCoord();
    tracker = simuData.getTracker();
    index = 0;
    prepareList();
    // After loading, the tooltip shows the nest of the first target.
    if (!(targetList.size() == 0)) // nothing to show for an empty list
    {
      Target t = (Target)targetList.getFirst(); // set the tooltip with the nest of the first target
      if (t.getClassmate().equals(""))
        nameList.setToolTipText("This target is not in any nest");

      for (int c = 0; c < nestList.size(); c++)
      {
        Nest n1 = (Nest)nestList.get(c);
        if (t.getClassmate().equals(n1.getNestName()))
        {
	  String s1 = form.format(n1.getPosition()[0]);
	  String s2 = form.format(n1.getPosition()[1]);
	  String s3 = form.format(n1.getPosition()[2]);
	  String s4 = "";
	  // Coordinate 0 labels the stored values X/Y/Z and any other value labels them Az/Ze/D. The
	  // numbers are shown as stored, without conversion.
	  if (coordinate == 0)
	    s4 = "X = " + s1 + "  Y = " + s2 + "  Z = " + s3;
	  else
	    s4 = "Az = " + s1 + "  Ze = " + s2 + "  D = " + s3;
	  nameList.setToolTipText(s4);
	  return;
        } // end of if
      } // end of for-loop
    } // end of if
  } // end of setSimuData()


  /**
   * Returns SimuData
   */
  @Override
  public SimuData getSimuData()
  {
    // For every auto nest named "TMR_..." whose classmate differs from the current tracker's, that
    // classmate is copied onto the list entry named like the current tracker. If several nests
    // qualify, the last one wins.
    for (int n = 0; n < nestList.size(); n++)
    {
      Nest nestsTemp = (Nest)nestList.get(n);
      if (!nestsTemp.getNestName().startsWith("TMR_")) continue;
      if (!tracker.getClassmate().equals(nestsTemp.getClassmateName()))
	for (int t = 0; t < trackerList.size(); t++)
	{
	  Trackers trackersTemp = (Trackers)trackerList.get(t);
	  if (tracker.getName().equals(trackersTemp.getName()))
	    trackersTemp.setClassmate(nestsTemp.getClassmateName());
	} // end of for-loop
    } // end of for-loop
    // The panel's lists may have been replaced by dialog results, so they are written back before
    // returning.
    simuData.setTrackerList(trackerList);
    simuData.setTargetList(targetList);
    simuData.setNestList(nestList);
    return simuData;
  }


  /**
   * Invoked when Target List selection changed
   */
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    // Only events fired once the selection has settled update index. An empty selection keeps
    // the stored index.
    if (!e.getValueIsAdjusting()) // important to know
    {
      int selected = ((JList)e.getSource()).getSelectedIndex();
      if (selected >= 0)
        index = selected;
    }
    // Guards the get(index) below.
    if (targetList.size() == 0)
    {
      nameList.setToolTipText("There is no target in the list.");
      return;
    }
    Target t1 = (Target)targetList.get(index);
    // A match returns at once, so the "not in any nest" text stays only when no nest matches. With
    // no nests the tooltip is left unchanged.
    for (int c = 0; c < nestList.size(); c++)
    {
      Nest n1 = (Nest)nestList.get(c);
      if (t1.getClassmate().equals(n1.getNestName()))
      {
        String s1 = form.format(n1.getPosition()[0]);
        String s2 = form.format(n1.getPosition()[1]);
        String s3 = form.format(n1.getPosition()[2]);
        String s8 = "";
        if (coordinate == 0)
          s8 = "X = " + s1 + "  Y = " + s2 + "  Z = " + s3;
        else
          s8 = "Az = " + s1 + "  Ze = " + s2 + "  D = " + s3;
        nameList.setToolTipText(s8);
	return;
      } // end of if
      else nameList.setToolTipText("This target is not in any nest.");
    } // end of for-loop
  } // end of valueChanged()


  /**
   * Invoked when a button is clicked.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    JButton o = (JButton)e.getSource();
    // Button order: 0 add, 1 modify, 2 delete, 3 toggle.
    if (o == button[2])
    {
      if (targetList.size() == 0)
      {
	JOptionPane.showConfirmDialog(this, "There is no target to delete.", "Error", 
                                      JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
	return;
      }
      // The modified flag is set only when the user confirms the delete.
      if (OnDelete())
	setModifiedFlag(true);
      if (targetList.size() == 0)
	nameList.setToolTipText("There is no target in the list.");
    } // end of if
    else
    {
      if (o == button[3]) // toggle target on/off
      {
        if (targetList.size() == 0) return;
        Target t = (Target)targetList.get(index);
        // Status flips between "Blocked" and empty. The simulator is told, and the row text is
        // rebuilt so it shows the new status.
        if (t.getTargetStatus().equals("Blocked"))
	{
	  t.setTargetStatus("");
	  trkKeystoneSim.setSimTargetBlocked(false, t);
	}
        else
	{
	  t.setTargetStatus("Blocked");
	  trkKeystoneSim.setSimTargetBlocked(true, t);
	}
	model.set(index, ((Target)targetList.get(index)).getInfoForTargetList());
	setModifiedFlag(true);
      }
      else
      {
        // Only buttons 0 and 1 open TargetDialog, and a doubles as the dialog mode and the title
        // index.
        for (int a = 0; a < 2; a++)
        {
 	  if (o == button[a])
 	  {
 	    if (a == 1 && targetList.size() == 0)
	    {
	      JOptionPane.showConfirmDialog(this, "There is no target to move", "Error",
                              JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
	      return;
	    }
	    TargetDialog td = new TargetDialog(parent, targetList, nestList, trackerList, index,   
                                               Constants.TARGET_DIALOG_TITLE[a], a, coordinate, simuData);
	    // The dialog's lists replace the panel's whether or not OK was clicked.
	    targetList = td.showDialog();
	    nestList = td.getNewNest();
	    trackerList = td.getTrackerList();
	    if (td.isOkClicked())
	    {
	      // An add appends, so the new target is last in targetList and its row is appended. A
	      // modify replaces the row at index.
	      if (o == button[0])
		model.addElement(((Target)targetList.getLast()).getInfoForTargetList());
	      else
		model.set(index, ((Target)targetList.get(index)).getInfoForTargetList());
	      setModifiedFlag(true);
	    } // end of if
            if (td.isNewClicked()) // add a new nest if necessay
	    {
	      nestList = td.getNewNest();
	      setModifiedFlag(true);
	    }
            // The simulator gets fresh lists if either OK or New was clicked.
            if (td.isOkClicked() || td.isNewClicked())
	    {
	      trkKeystoneSim.setSimNestList(nestList);
	      trkKeystoneSim.setSimTargetList(targetList);
	      trkKeystoneSim.setSimTrackerList(trackerList);

	      // update the target and tracker position; with no target or no nest there is none
	      if (targetList.size() == 0 || nestList.size() == 0) return;
	      Target t1 = (Target)((o == button[0] && td.isOkClicked()) ? targetList.getLast() : targetList.get(index));
	      // If no nest name matches, no position is sent.
	      Nest iterNest = (Nest)nestList.getFirst();
	      for (int c = 0; c < nestList.size(); c++)
	      {
		iterNest = (Nest)nestList.get(c);
                if (t1.getClassmate().equals(iterNest.getNestName()))
		  break;
              } // end of for-loop
	      if (t1.getClassmate().equals(iterNest.getNestName()))
	        trkKeystoneSim.setSimPosition(coordinate, iterNest);
	    }
	  } // end of if
	} // end of for loop
        // Refresh the tooltip for the selected target after the dialog closes.
        if (targetList.size() == 0) return;
        Target t2 = (Target)targetList.get(index);
        for (int c = 0; c < nestList.size(); c++)
        {
 	  Nest n2 = (Nest)nestList.get(c);
 	  if (t2.getClassmate().equals(n2.getNestName()))
	  {
	    String s1 = form.format(n2.getPosition()[0]);
	    String s2 = form.format(n2.getPosition()[1]);
	    String s3 = form.format(n2.getPosition()[2]);
	    String s9 = "";
	    if (coordinate == 0)
	      s9 = "X = " + s1 + "  Y = " + s2 + "  Z = " + s3;
	    else
	      s9 = "Az = " + s1 + "  Ze = " + s2 + "  D = " + s3;
	    nameList.setToolTipText(s9);
	    return;
	  } // end of if
        } // end of for-loop
      } // end of else
    } // end of else
  } // end of actionPerformed()


  /**
   * Deletes a selected target.
   */
  public boolean OnDelete()
  {
    int result = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this target?", 
                                               "Delete confirmation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    if (result != JOptionPane.OK_OPTION) return false;
    Target t = (Target)targetList.get(index);

    // Unlink any tracker whose auto nest "TMR_<name>" held this target.
    for (int i = 0; i < trackerList.size(); i++)
    {
      Trackers trackers = (Trackers)trackerList.get(i);
      if (t.getClassmate().equals("TMR_" + trackers.getName()))
      {
        trackers.setClassmate("");
      } // end of if
    } // end of for-loop

    // Clear every nest that named this target as its classmate.
    for (int n = 0; n < nestList.size(); n++)
    {
      Nest nestsTemp = (Nest)nestList.get(n);
      if (nestsTemp.getClassmateName().equals(t.getTargetName()))
      {
        nestsTemp.setClassmateName("");
      } // end of if
    } // end of for-loop

    trkKeystoneSim.deleteSimTarget(t);
    // The model and the list are removed at the same index so rows stay aligned with targets.
    model.remove(index);
    targetList.remove(index);
    trkKeystoneSim.setSimTargetList(targetList);
    // Step back when the last row was removed. For example, deleting index 2 of 3 targets leaves
    // index 1. An emptied list keeps index as it was.
    if (index > targetList.size() - 1 && !(targetList.size() == 0))
      index--;
    nameList.setSelectedIndex(index);
    trkKeystoneSim.setSimNestList(nestList);
    return true;
  } // end of onDelete()


  /**
   * Prepares the target list.
   */
  private void prepareList()
  {
    // Clearing first keeps repeated setSimuData calls from duplicating rows.
    model.clear();
    for (int i = 0; i < targetList.size(); i++)
    {
      Target target = (Target)targetList.get(i);
      String s = target.getInfoForTargetList();
      model.addElement(s);
    } // end of for-loop
  } // end of prepareList()


  /**
   * Adds name list to TargetTable.
   */
  private void addList()
  {
    prepareList();
    nameList = new JList(model);
    // Single selection keeps index tied to exactly one target.
    nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    nameList.setSelectedIndex(index);
    nameList.addListSelectionListener(this);
    add(new JScrollPane(nameList), BorderLayout.NORTH);
  } // end of addList()


  /**
   * Adds the TargetPanel's buttons.
   */
  private void addButton()
  {
    JPanel p = new JPanel();
    // Creation order fixes the button indices that actionPerformed dispatches on.
    for (int i = 0; i < 4; i++)
    {
      button[i] = new JButton(Constants.TARGETBUTTON[i]);
      button[i].addActionListener(this);
      p.add(button[i]);
    } // end of for-loop
    add(p, BorderLayout.SOUTH);
  } // end of addButton()

} // end of TargetPanel
