/*
 * Shows the simulation's nests in a single-selection list with four buttons. Buttons 0 and 1 open
 * NestNMADialog to add or edit, button 2 opens NestMRDialog, and button 3 deletes. setSimuData
 * loads copies of the tracker, nest and target lists, and index follows the selected row. Each
 * dialog returns a replacement nest list that the panel adopts, and accepted changes set the
 * modified flag and are pushed to trkKeystoneSim. The list model keeps one row per nest in the
 * same order, so row i always describes nestList element i. getSimuData writes the nest and target
 * lists back into the SimuData object.
 */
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

public class NestPanel extends mainPanel
                       implements ListSelectionListener, ActionListener
{
    private LinkedList trackerList, nestList, targetList;
    private SimuData simuData;
    private Nest nest;
    private JButton[] button;
    private JFrame parent;

    private JList nameList;
    private DefaultListModel model;
    private int index, coordinate;
    private TrackerSimInterface trkKeystoneSim;
    private NumberFormat form;

    /**
     * Until setSimuData is called, all lists are empty and the list model has no rows.
     */
    public NestPanel(JFrame parent_in, TrackerSimInterface kss_in)
    {
        form = NumberFormat.getNumberInstance();
        setLayout(new BorderLayout());
        parent = parent_in;
        trkKeystoneSim = kss_in;

        index = 0;
        simuData = new SimuData();
        trackerList = new LinkedList();
        nestList = new LinkedList();
        targetList = new LinkedList();

        button = new JButton[4];
        model = new DefaultListModel();      // used for nest list
        addList();
        addButton();
        form.setMaximumFractionDigits(8);
    }

    /**
     * The lists obtained here are the clones that SimuData's getters build, so edits stay local
     * until getSimuData writes them back. The tooltip describes the first nest, matching the reset
     * index.
     */
    public void setSimuData(SimuData simuData_in)
    {
        simuData = simuData_in;
        trackerList = simuData.getTrackerList();
        nestList = simuData.getNestList();
        targetList = simuData.getTargetList();
        coordinate = simuData.getCoord();

        // The rows are rebuilt before the tooltip is set, so they match the new lists. Rebuilding
        // clears the selection, so index goes back to the first row of the new list.
        index = 0;
        prepareList();   // prepare nest list of model

        if(nestList.size() !=0)
        {
            Nest firstNest = (Nest)nestList.getFirst();
            String toolTip1, toolTip2, toolTip3, toolTipText="";
            toolTip1 = form.format(firstNest.getPosition()[0]);
            toolTip2 = form.format(firstNest.getPosition()[1]);
            toolTip3 = form.format(firstNest.getPosition()[2]);

            if (coordinate == 0)
            {
                toolTipText = "X = " + toolTip1 + " Y = " + toolTip2 + " Z = " + toolTip3;
            }
            else
            {
                toolTipText = "Az = " + toolTip1 + "  Ze = " + toolTip2 + "  D = " + toolTip3;
            }
            nameList.setToolTipText(toolTipText);
        }
    }

    /**
     * Only the nest and target lists are written back. The tracker list is read-only in this
     * panel.
     */
    public SimuData getSimuData()
    {
        simuData.setTargetList(targetList);
        simuData.setNestList(nestList);

        return simuData;
    }

    /**
     * index changes only once the selection settles on a real row. A cleared selection (-1) keeps
     * the previous index, which must still be valid for the get below.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        String toolTip1, toolTip2, toolTip3, toolTipText = "";
        Nest tempNest;
        if (!e.getValueIsAdjusting() && ((JList)e.getSource()).getSelectedIndex() >= 0)
            index = ((JList)e.getSource()).getSelectedIndex();

        if (nestList.size() == 0)
        {
            toolTipText = "There is no nest in the list";
            nameList.setToolTipText(toolTipText);
            return;
        }
        tempNest = (Nest)nestList.get(index);

        // Nests whose names start with "TMR_" disable buttons 1 to 3, leaving only add available
        // for them.
        if (!tempNest.getNestName().startsWith("TMR_"))
        {
            for (int i = 1; i < 4; i++)
                button[i].setEnabled(true);
        }
        else
        {
            for (int i = 1; i < 4; i++)
                button[i].setEnabled(false);
        }

        toolTip1 = form.format(tempNest.getPosition()[0]);
        toolTip2 = form.format(tempNest.getPosition()[1]);
        toolTip3 = form.format(tempNest.getPosition()[2]);

        if (coordinate == 0)
        {
            toolTipText = "X = " + toolTip1 + "  Y = " + toolTip2 + "  Z = " + toolTip3;
        }
        else
        {
            toolTipText = "Az = " + toolTip1 + "  Ze = " + toolTip2 + "  D = " + toolTip3;
        }
        nameList.setToolTipText(toolTipText);
    }

    public void actionPerformed(ActionEvent e)
    {
        String toolTip1, toolTip2, toolTip3, toolTipText = "";
        Nest tempNest;
        JButton source = (JButton)e.getSource();

        if (source == button[3])                     // delete
        {
            if (nestList.size() == 0)
            {
                JOptionPane.showConfirmDialog(this, "There is no nest to delete.",
                "Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                return;

            }
            // OnDelete returns false when the user cancels, so the modified flag is set only after
            // a real deletion.
            if (OnDelete())
            {
                setModifiedFlag(true);
            }

            if (nestList.size() == 0)
            {
                toolTipText = "There is no nest in the list";
                nameList.setToolTipText(toolTipText);
            }
        }
        else if (source == button[2])
        {
            // NestMRDialog receives the same lists and index, with flag 2.
            NestMRDialog dia = new NestMRDialog(parent, nestList, trackerList, index,
                                                2, coordinate, simuData, trkKeystoneSim);
            // The returned list replaces nestList even on Cancel. The dialog's own flow decides
            // whether its contents differ.
            nestList = dia.showDialog();

            if (dia.isOkClicked())
            {
                model.set(index, ((Nest)nestList.get(index)).getInfoForNestList());
                setModifiedFlag(true);
                trkKeystoneSim.setSimNestList(nestList);
                tempNest = (Nest)nestList.get(index);
                trkKeystoneSim.setSimPosition(coordinate, tempNest);
            }

            tempNest = (Nest)nestList.get(index);
            toolTip1 = form.format(tempNest.getPosition()[0]);
            toolTip2 = form.format(tempNest.getPosition()[1]);
            toolTip3 = form.format(tempNest.getPosition()[2]);

            if (coordinate == 0)
            {
                toolTipText = "X = " + toolTip1 + "  Y = " + toolTip2 + "  Z = " + toolTip3;
            }
            else
            {
                toolTipText = "Az = " + toolTip1 + "  Ze = " + toolTip2 + "  D = " + toolTip3;
            }
            nameList.setToolTipText(toolTipText);
        }
        else
        {
            // The button index doubles as the dialog title index and its flag: 0 adds a nest and 1
            // edits the nest at index.
            for (int i = 0; i < 2; i++)
            {
                if (source == button[i])
                {
                    NestNMADialog dia = new NestNMADialog(parent, nestList, trackerList, index,
                                                          Constants.NEST_DIALOG_TITLE[i], i,
                                                          coordinate, simuData);
                    nestList = dia.showDialog();

                    if (dia.isOkClicked())
                    {
                        if (source == button[0])
                        {
                            model.addElement( ((Nest)nestList.getLast()).getInfoForNestList() );
                            // index is -1 only after OnDelete removed the last remaining nest.
                            // Adding a nest then selects the new one, for example index 0 in a
                            // one-element list.
                            if (index < 0)
                            {
                                index = nestList.size()-1;
                                nameList.setSelectedIndex(index);
                            }
                        }
                        else
                            model.set(index, ((Nest)nestList.get(index)).getInfoForNestList());

                        setModifiedFlag(true);
                        trkKeystoneSim.setSimNestList(nestList);
                        tempNest = (Nest)nestList.get(index);
                        trkKeystoneSim.setSimPosition(coordinate, tempNest);
                    }
                }
            }
            // This guard covers an empty list or a -1 index left by deletion, when there is no
            // nest to describe.
            if (index < 0 || index >= nestList.size())
                return;
            tempNest = (Nest)nestList.get(index);
            toolTip1 = form.format(tempNest.getPosition()[0]);
            toolTip2 = form.format(tempNest.getPosition()[1]);
            toolTip3 = form.format(tempNest.getPosition()[2]);

            if (coordinate == 0)
            {
                toolTipText = "X = " + toolTip1 + "  Y = " + toolTip2 + "  Z = " + toolTip3;
            }
            else
            {
                toolTipText = "Az = " + toolTip1 + "  Ze = " + toolTip2 + "  D = " + toolTip3;
            }
            nameList.setToolTipText(toolTipText);
        }
    }

    /**
     * Deletes the nest at index after confirmation, also removing any target whose name equals the
     * nest's classmate name. The model row and the list element are removed together so that they
     * stay aligned. If the last row was deleted, index steps back by one. For example, deleting
     * index 2 of 3 leaves index 1, and deleting the only nest leaves -1, which clears the
     * selection.
     */
    public boolean OnDelete()
    {
        Nest tempNest = (Nest)nestList.get(index);
        int ans;

        if(!tempNest.getClassmateName().equals(""))
            ans = JOptionPane.showConfirmDialog(this, "The target in this nest will also be deleted, are you sure you want to delete this nest?",
                  "Delete confirmation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        else
            ans = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this nest?",
                  "Delete confirmation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

        if (ans == JOptionPane.OK_OPTION)
        {
            for (int i = 0; i < targetList.size(); i++)
            {
                Target tempTarget = (Target)targetList.get(i);
                if (tempNest.getClassmateName().equals(tempTarget.getTargetName()))
                    targetList.remove(i);
            }
            model.remove(index);
            nestList.remove(index);
            trkKeystoneSim.setSimNestList(nestList);
            trkKeystoneSim.setSimTargetList(targetList);
            if (index > nestList.size()-1)
                index = index-1;
            nameList.setSelectedIndex(index);
            return true;
        }
        else
            return false;
    }

    /**
     * Rebuilding in list order re-establishes the invariant that model row i describes nestList
     * element i, which model.set(index, ...) relies on.
     */
    private void prepareList()
    {
        model.clear();
        Nest tempNest;

        for (int i = 0; i < nestList.size(); i++)
        {
            tempNest = (Nest)nestList.get(i);
            model.addElement(tempNest.getInfoForNestList());
        }
    }

    private void addList()
    {
        prepareList();
        nameList = new JList(model);
        nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // During construction the model is empty, so selecting index 0 here has no effect.
        nameList.setSelectedIndex(index);
        nameList.addListSelectionListener(this);
        add(new JScrollPane(nameList), BorderLayout.NORTH);
    }

    /**
     * Labels come from Constants.NESTBUTTON in array order, and that order fixes which button
     * performs which action in actionPerformed.
     */
    private void addButton()
    {
        JPanel btnPanel = new JPanel();
        for (int i = 0; i < 4; i++)
        {
            button[i] = new JButton(Constants.NESTBUTTON[i]);
            button[i].addActionListener(this);
            btnPanel.add(button[i]);
        }
        add(btnPanel, BorderLayout.SOUTH);
    }
}
