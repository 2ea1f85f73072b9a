/*
 * Modal dialog that creates a target, or moves an existing one, onto a nest that has no classmate
 * yet. The constructor builds new lists from clones of the trackers, nests and targets passed in,
 * so all edits land in those lists. The caller opens it with showDialog, which blocks until
 * dispose and returns the target list, and then reads getNewNest, getTrackerList, isOkClicked and
 * isNewClicked. On OK a pairing is written in up to three places: the target's classmate becomes
 * the nest name, the nest's classmate becomes the target name, and for a nest named
 * "TMR_<tracker>" that tracker's classmate becomes the target name. "New Nest..." opens
 * TargetNewNestDialog and adds the nest it creates to the selectable list.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//constructor,get and set functions are here

public class TargetDialog extends JDialog implements 
                                  ListSelectionListener,
					              ActionListener
{
	
	/**
	 * The target being edited: a fresh Target when flag is 0, otherwise a clone of entry
	 * targetIndex, which is written back only on a valid OK.
	 */
	private Target target;
	
	private JButton ok, cancel, newnest;
	
	private JTextField nameIn;
	
	/**
	 * okClick is set only after OK passes every check; newClick is set whenever the new-nest
	 * dialog was opened, even if it was cancelled there.
	 */
	private boolean okClick;
	private boolean newClick;
	
	private SimuData simuData;
	
	//this classmate's index in nestList
	private int nestIndex, targetIndex;
	
	/**
	 * tempNestList holds the nests shown in nameList, in the same order as model, so a list index
	 * maps straight to a Nest; nestList holds every nest.
	 */
	private LinkedList nestList, targetList, trackerList, tempNestList;
	
	//flag:1 update, 0 new
	private int flag;
	//coordinate,0 abs,1sph
	private int coordinate;
	
	private JFrame parent;
	private Nest nest;
	
	//list of the names
	private DefaultListModel model;
	private JList nameList;
	
	//only nests without a classmate are shown in the list
	public TargetDialog(JFrame frame, LinkedList t, 
			             LinkedList n,	LinkedList r, 
			             int i,	String str, 
			             int fi,int co,
			             SimuData s)
	{
		// Modal, so setVisible(true) in showDialog does not return until dispose() is called.
		super(frame, str, true);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(dim.width/2,dim.height/2);
		
		setSize(300,220);
		setResizable(false);
		
		model = new DefaultListModel();
		
		targetIndex = i;
		// Starts at 0 so buildTargetDialog preselects the first listed nest; with an empty list
		// nothing gets selected and OK is refused by the range check.
		nestIndex = 0;
		simuData = s;
		
		trackerList = new LinkedList();
		Trackers trackerItem = new Trackers();
		// New lists are filled with each element's clone(), so adding or replacing entries here
		// never changes the lists that were passed in.
		for (int j = 0;j<r.size();j++)
		{
			trackerItem = (Trackers)((Trackers)r.get(j)).clone();
			trackerList.add(j,trackerItem);
		}
		
		nestList = new LinkedList();
		Nest nestItem = new Nest();
		for (int j = 0;j<n.size();j++)
		{
			nestItem = (Nest)((Nest)n.get(j)).clone();
			nestList.add(j,nestItem);
		}

		targetList = new LinkedList();
		Target targetItem = new Target();
		for (int j = 0;j<t.size();j++)
		{
			targetItem = (Target)((Target)t.get(j)).clone();
			targetList.add(j,targetItem);
		}
		
		tempNestList = new LinkedList();
		
		flag = fi;
		coordinate = co;
		
		okClick = false;
		newClick = false;
		
		// When flag is not 0, targetIndex must be a valid index into the target list, or get
		// throws.
		if (flag==0)
		{
			this.target = new Target();
		}
		else
		{
			this.target = (Target)((Target)targetList.get(targetIndex)).clone();
		}
			buildTargetDialog();
		
	}
	
	public boolean isOkClicked()
	{
		return okClick;
	}
	
	public boolean isNewClicked()
	{
		return newClick;
	}
	
	/**
	 * Returns the target list whether the user pressed OK or Cancel, so callers must check
	 * isOkClicked before using it.
	 */
	public LinkedList showDialog()
	{
		setVisible(true);
		return targetList;
	}
	
	public LinkedList getNewNest()
	{
		return nestList;
	}
	
	
	public LinkedList getTrackerList()
	{
		return trackerList;
	}

	//for nameList
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// The index is into tempNestList; it is -1 when the selection is cleared.
		nestIndex = ((JList)e.getSource()).getSelectedIndex();
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource()==ok)
		{
			
			
            // Catches both -1 (no selection) and the initial index 0 when no nest is listed.
            if (nestIndex < 0 || nestIndex >= tempNestList.size())
            {
                JOptionPane.showConfirmDialog(this,
                                   "Please select a nest.",
                                   "Error", 
                                   JOptionPane.OK_CANCEL_OPTION,
                                   JOptionPane.ERROR_MESSAGE);
                return;
            }
            nest = (Nest)tempNestList.get(nestIndex);
            
			if (flag == 0)
			{
				// Create mode: the name must be non-empty and must differ, by exact case-sensitive
				// equals, from every existing target name.
				if (nameIn.getText().equals(""))
				{
					JOptionPane.showConfirmDialog(this,
			                   "Please provide a target name.",
			                   "Error", 
			                   JOptionPane.OK_CANCEL_OPTION,
			                   JOptionPane.ERROR_MESSAGE);
					return;
				}
				for (int i = 0;i<targetList.size();i++)
				{
					if (nameIn.getText().equals(((Target)targetList.get(i)).getTargetName()))
					{
						JOptionPane.showConfirmDialog(this,
				                   "This target name already exsit, please enter another name",
				                   "Error", 
				                   JOptionPane.OK_CANCEL_OPTION,
				                   JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				
				
				//change classmate information in target list
				target.setTargetName(nameIn.getText());
				target.setClassmate(nest.getNestName());
				
				//add to target list
				targetList.add(target); 
				// Links the chosen nest back to the new target. For a "TMR_" nest the text after
				// the 4-character prefix names a tracker, so "TMR_T1" links tracker "T1".
				for (int i = 0;i < nestList.size();i++)
				{
					Nest nest = (Nest)nestList.get(i);
					if (nest.getNestName().equals(target.getClassmate()))
					{
						nest.setClassmateName(target.getTargetName());
						
						//get trackers name
						if (nest.getNestName().startsWith("TMR_"))
						{
							String trackerName = nest.getNestName().substring(4,nest.getNestName().length());
							for (int j = 0;j<trackerList.size();j++)
							{
								Trackers tracker = (Trackers)trackerList.get(j);
								if (tracker.getName().equals(trackerName))
								{
									tracker.setClassmate(target.getTargetName());
								}
							}
						}
					}
				}
			}

			
			
			else
			{
				//update, clear pre-classmate information, remove target name from nest classmate
				for (int i = 0;i<nestList.size();i++)
				{
					Nest nest = (Nest)nestList.get(i);
					if (nest.getNestName().equals(target.getClassmate()))
					{
						nest.setClassmateName("");
						
						if (nest.getNestName().startsWith("TMR_"))
						{
							String trackerName = nest.getNestName().substring(4,nest.getNestName().length());
							for (int j = 0;j<trackerList.size();j++)
							{
								Trackers tracker = (Trackers)trackerList.get(j);
								if (tracker.getName().equals(trackerName))
								{
									tracker.setClassmate("");
								}
							}
						}
					}
					
				
				}
				
				// This must run after the clearing loop, which needed the old classmate name to
				// find the nest to release. The loop's local nest shadows the field, so here nest
				// is the selected nest again.
				target.setClassmate(nest.getNestName());
				// Replaces entry targetIndex with the edited clone.
				targetList.set(targetIndex, target);
				
				// Matches by name, so whichever entry of nestList carries the selected name is the
				// one given this target as classmate.
				for (int i = 0;i<nestList.size();i++)
				{
					if (((Nest)nestList.get(i)).getNestName().equals(nest.getNestName()))
					{
						((Nest)nestList.get(i)).setClassmateName(target.getTargetName());
					}
				}
				
				//get tracker name, update trackers
				if (nest.getNestName().startsWith("TMR_"))
				{
					String trackerName = nest.getNestName().substring(4,nest.getNestName().length());
					for (int j = 0;j<trackerList.size();j++)
					{
						Trackers tracker = (Trackers)trackerList.get(j);
						if (tracker.getName().equals(trackerName))
						{
							tracker.setClassmate(target.getTargetName());
						}
					}
				}
					
			}
			
			okClick = true;
			// Closing the dialog ends the blocking showDialog call.
			dispose();
		}
		
		//this one even if no nest, still need to add for target
		else if (e.getSource()==newnest)
		{
			// The new-nest dialog returns its own list, made of clones plus the new nest when OK
			// was pressed, and that list replaces nestList. Its new nest is then the last element,
			// and adding it to both model and tempNestList keeps their indices aligned.
			TargetNewNestDialog newNestDialog = new TargetNewNestDialog(parent,nestList, trackerList, coordinate, simuData);	
			nestList = newNestDialog.showDialog();
			
			if (newNestDialog.isOkClicked())
			{
				model.addElement(((Nest)nestList.getLast()).getNestName());
			    tempNestList.add(nestList.getLast());
			}
			newClick = true;
			

		}
		else
			dispose();
	}
	
	private void buildTargetDialog()
	{
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		
		Box northBox = Box.createHorizontalBox();
		Target tgt = new Target();
		// get runs whenever the list is non-empty, so targetIndex must be in range even in create
		// mode; tgt only supplies the name label for update mode.
		if (targetList.size()!=0) tgt = (Target)targetList.get(targetIndex);
		
		JLabel name = new JLabel("Name");
		JLabel nameS = new JLabel(tgt.getTargetName());
		
		
		northBox.add(Box.createHorizontalStrut(20));
		northBox.add(name);
		northBox.add(Box.createHorizontalStrut(25));
		// Create mode gets an editable name field and update mode a fixed label, so nameIn stays
		// null in update mode and is read only when flag is 0.
		if (flag == 0) {
		nameIn = new JTextField("",8);
		northBox.add(nameIn);
		}
		else {
		northBox.add(nameS);
		}
		northBox.add(Box.createHorizontalStrut(45));
		
		
		
		//not include the nests that already have a classmate;
		for (int i=0;i<nestList.size();i++)
		{
			Nest nest = (Nest)nestList.get(i);
			
			// Only nests whose classmate name is empty are offered. model and tempNestList are
			// filled in the same step so their indices line up.
			if (nest.getClassmateName().equals(""))
			{
				model.addElement(nest.getNestName());
				tempNestList.add(nest);
			}
		}
		
		
		nameList = new JList(model);
		nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// The selection is set before the listener is added, so valueChanged does not fire for it;
		// nestIndex is already 0.
		nameList.setSelectedIndex(nestIndex);
		
		nameList.addListSelectionListener(this);
		centerPanel.add(new JScrollPane(nameList));
		
		Box southBox = Box.createHorizontalBox();
		ok = new JButton("OK");
		cancel = new JButton("Cancel");
		newnest = new JButton("New Nest...");
		
		ok.addActionListener(this);
		cancel.addActionListener(this);
		newnest.addActionListener(this);
		
		southBox.add(Box.createHorizontalStrut(20));
		southBox.add(ok);
		southBox.add(Box.createHorizontalStrut(15));
		southBox.add(cancel);
		southBox.add(Box.createHorizontalStrut(15));
		southBox.add(newnest);
		
		getContentPane().add(northBox, BorderLayout.NORTH);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(southBox, BorderLayout.SOUTH);
	}
}
