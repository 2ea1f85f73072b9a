/*
 * Panel that shows a material temperature and a one-line status summary and lets the user change
 * them through MaterialTempDialog. It holds a SimuData and the MaterialTemp taken from it;
 * setSimuData swaps both and refreshes the labels, while getSimuData writes the current
 * MaterialTemp back before returning. Pressing Modify opens the dialog, adopts the copy it
 * returns, forwards it to the simulator interface, and on OK refreshes the labels and raises the
 * modified flag.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MaterialTempPanel  extends 	mainPanel
                                implements 	ActionListener
{
	private SimuData simuData;
	private MaterialTemp materialTemp;
	private JFrame parent;
	private JButton modify;
	private JLabel tempLabel, staLabel;
	private TrackerSimInterface trkKeystoneSim;
	
	public MaterialTempPanel(JFrame mf, TrackerSimInterface tki)
	{
		parent = mf;	
		trkKeystoneSim = tki;	
		// A fresh SimuData gives setLabel, called inside buildMaterialPanel, a MaterialTemp to
		// read before setSimuData supplies real data.
		simuData = new SimuData();		
		materialTemp = simuData.getMaterialTemp();		
		buildMaterialPanel();
	}
	
	public void setSimuData(SimuData sd)
	{		
	 	simuData = sd;
	 	materialTemp = simuData.getMaterialTemp();		
		setLabel();
	}
	
	public SimuData getSimuData()
	{			
	 	// Needed because actionPerformed replaces materialTemp with the dialog's copy instead of
	 	// editing the object inside simuData.
	 	simuData.setMaterialTemp(materialTemp);		  	
	 	return simuData;
	}
	
	public void actionPerformed(ActionEvent e)
	{	
		if (e.getSource() == modify)
		{						
			MaterialTempDialog mtd = new MaterialTempDialog( parent,
															 "Modify Material Temperature",
															 materialTemp);
			// The dialog returns its copy even on Cancel; since it changes that copy only after a
			// valid OK, a cancelled copy holds no edits from the dialog.
			materialTemp = mtd.showDialog();					
			// Runs on Cancel as well as OK; only the label refresh and modified flag depend on
			// isOKClicked.
			trkKeystoneSim.setSimMaterialTempData(materialTemp);
			
			if (mtd.isOKClicked()){
			 	setLabel();
			 	setModifiedFlag(true);	
			}
		}			
	}
	
	private void setLabel()
	{
		tempLabel.setText(Double.valueOf(materialTemp.getTemperature()).toString());
		
		// Status 0 reads "OK"; otherwise the first matching group wins, so 1025 shows "Hardware
		// Error" and 576 (64 + 512) shows "Value Problem". A nonzero status with none of the five
		// known bits matches no branch and leaves the previous text.
		if ( materialTemp.getStatus() == 0 )   
			staLabel.setText("OK");
		
		else {
			 if ((materialTemp.getStatus() & 1)/1 == 1)
		     	staLabel.setText("Hardware Error");
		     else if (((materialTemp.getStatus() & 2)/2 == 1)
		          || ((materialTemp.getStatus() & 64)/64 == 1) )
			 staLabel.setText("Value Problem");
		     else if ((materialTemp.getStatus() & 512)/512 == 1 
			          || (materialTemp.getStatus() & 1024)/1024 == 1)
			 staLabel.setText("Supporting Data Problem");
		}//End of else	
	}
	
	private void buildMaterialPanel()
	{						
		modify = new JButton("Modify");
		modify.addActionListener(this);
		
		JPanel localPanel = new JPanel();
		localPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
	
		JLabel tempLabel1 = new JLabel("Temperature");
		JLabel staLabel1 = new JLabel("Status");		
		tempLabel = new JLabel();
		staLabel = new JLabel();		
		
		gbc.fill        = GridBagConstraints.BOTH;
		gbc.anchor      = GridBagConstraints.WEST;
		
		gbc.weightx     = 100;
		gbc.weighty     = 100;	
		
		gbc.insets.right = 50;
		gbc.insets.left = 0;
		gbc.insets.top = 50;
		
		add(tempLabel1, gbc, localPanel, 0, 0, 1, 1);				
		gbc.insets.top = 10;		
		add(staLabel1, gbc, localPanel, 0, 2, 1, 1);
		
		gbc.insets.right = 100;	
		gbc.insets.top = 50;						
		add(tempLabel, gbc, localPanel, 1, 0, 1, 1);		
		gbc.insets.top = 10;	
		add(staLabel, gbc, localPanel, 1, 2, 1, 1);		
		
		gbc.insets.right = 10;			
		// Must come after tempLabel and staLabel are created, since it writes into them.
		setLabel();
				
		add(modify, gbc, localPanel, 2, 1, 1, 1);		
		add(localPanel);	
	}
	
	/**
	 * Sets grid cell and span on the shared constraints before adding c to panel.
	 */
	private void add(Component c,
    			 	 GridBagConstraints gbc, 
    			 	 JPanel panel, 
    			 	 int x, 
    			 	 int y, 
    			 	 int w, 
    			 	 int h)
	{
	   gbc.gridx = x; gbc.gridy = y;
	   gbc.gridwidth = w; gbc.gridheight = h;
	   panel.add(c, gbc);
	}

}//End of class MaterialTempPanel
