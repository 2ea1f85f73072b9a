/*
 * Modal dialog that collects a nest name and three position values, read as X/Y/Z when coordinate
 * is 0 or as azimuth/zenith/distance when it is 1. On OK it requires a non-empty, unused name and
 * three numeric values. It also turns the position into Cartesian form and refuses it if it lies
 * within 0.1 of any tracker or existing nest. Only after all of these pass is a new Nest appended
 * to the dialog's copied nest list. showDialog blocks until dispose and returns that list;
 * isOkClicked reports whether a nest was added, in which case it is the last element.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

//constructor,get set functions are here

public class TargetNewNestDialog extends JDialog implements ActionListener

{
	private JTextField nameIn;
	//for position
	private JTextField[] posIn;
	
	private JButton ok, cancel, current;
	
	private boolean okClick;
	
	
	private SimuData simuData;
	
	private Nest nest;
	private LinkedList nestList;
	
	private LinkedList trackerList;

	
	//coordinate is from trg dialog, no necessary to be changed by user
	private int coordinate;
	
	public TargetNewNestDialog(JFrame frame, LinkedList n, LinkedList r, int co, SimuData s)
	{
		super(frame,"New Nest", true);
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Left edge at a sixth of the screen width, vertically centred.
		setLocation(dim.width/6, dim.height/2);
		
		setSize(300,220);
		setResizable(false);
		
		simuData = s;
	
		// Filled by buildNewNestDialog; indices 0 to 2 hold the three coordinate values in row
		// order.
		posIn = new JTextField[3];
		
		// Built from each tracker's clone(); it is only read, for the distance check.
		trackerList = new LinkedList();
		Trackers trackerItem = new Trackers();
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
	
		coordinate = co;
		okClick = false;
	
		// The single Nest that is named, positioned and appended on a valid OK.
		this.nest = new Nest();
		
		buildNewNestDialog();
	}
	
	
	public boolean isOkClicked()
	{
		return okClick;
	}
	
	/**
	 * On Cancel the returned list holds only the cloned nests.
	 */
	public LinkedList showDialog()
	{
		setVisible(true);
		return nestList;
	}	
	@Override
	public void actionPerformed(ActionEvent e)
	{					
		double[] update_position;
		double[] pos = new double[3];
		
		
		if (e.getSource()==ok)
		{		
			//judge if textfield all filled
			if (nameIn.getText().equals(""))
			{
				JOptionPane.showConfirmDialog(this,
			                   "Please provide a nest name",
			                   "Error", 
			                   JOptionPane.OK_CANCEL_OPTION,
			                   JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			for (int i = 0;i<nestList.size();i++)
			{
				if (nameIn.getText().equals(((Nest)nestList.get(i)).getNestName()))
				{
					JOptionPane.showConfirmDialog(this,
			                   "This nest name already exsit, please enter another name.",
			                   "Error", 
			                   JOptionPane.OK_CANCEL_OPTION,
			                   JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			
			
			// Each field must be non-empty and parse as a double after trim; the first failure
			// shows a message and returns, so the dialog stays open. The empty check runs on
			// untrimmed text, so "  " passes it and then fails parsing with the numeric message.
			for (int i = 0;i<3;i++)
			{
				if (posIn[i].getText().equals(""))
				{
					JOptionPane.showConfirmDialog(this,
			                   	   "Please provide nest's complete position",
			                   	   "Error", 
			                   	   JOptionPane.OK_CANCEL_OPTION,
			                   	   JOptionPane.ERROR_MESSAGE);
					return;
				}
				try
				{
					pos[i] = Double.valueOf(posIn[i].getText().trim()).doubleValue();
				}
				catch (NumberFormatException ex)
				{
					JOptionPane.showConfirmDialog(this,
			                   	   "Please provide a numeric position",
			                   	   "Error", 
			                   	   JOptionPane.OK_CANCEL_OPTION,
			                   	   JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
				
			
			
			//for position
				//change to abs coordinate
			if (coordinate==1)
			{
				// In spherical mode, a second value (zenith) in [-π, 0] first sends the triple
				// through back_to_front and replaces pos. The result is then converted to
				// Cartesian for the distance checks.
				if (pos[1]>=-Math.PI&&pos[1]<=0)
				{
							pos = simuData.back_to_front(pos[0],pos[1],pos[2]);
				}
					
				update_position = simuData.sphere_to_cart(pos[0],pos[1],pos[2]);
			}
			else 
			{
				// Cartesian mode: update_position and pos are the same array.
				update_position = pos;
			}
				
				
				//check to see if this nest is too close to a tracker
				for (int i = 0;i<trackerList.size();i++)
				{
					Trackers tracker = (Trackers)trackerList.get(i);

					double[] t_position = tracker.getPosition();
					
					// A Euclidean distance of 0.1 or less rejects the nest; a tracker at (0,0,0)
					// and a nest at (0.06,0.08,0) are exactly 0.1 apart and are rejected. Tracker
					// positions are used exactly as getPosition returns them.
					if ((Math.sqrt(Math.pow(t_position[0]-update_position[0],2)+
							Math.pow(t_position[1]-update_position[1],2)+
							Math.pow(t_position[2]-update_position[2],2)))<=0.1)
					{
						JOptionPane.showConfirmDialog(this,
					                   "This nest is too close to a tracker, please enter another position.",
					                   "Error", 
					                   JOptionPane.OK_CANCEL_OPTION,
					                   JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				
				
				for (int i = 0;i<nestList.size();i++)
				{
					Nest nest = (Nest)nestList.get(i);
					double[] n_position = nest.getPosition();
					double[] test_position = new double[3];
					
					//check to see if this nest is too close to already created 
					//nest, if it is this new nest won't be created
					if (coordinate==1)
					{
						// In spherical mode each stored nest position goes through sphere_to_cart
						// only, with no back_to_front step; in Cartesian mode it is used as is.
						test_position = simuData.sphere_to_cart(n_position[0],
								n_position[1],
								n_position[2]);
					}
					
					else 
					{	
						test_position = n_position;
					}

					if ((Math.sqrt(Math.pow(test_position[0]-update_position[0],2)+
							Math.pow(test_position[1]-update_position[1],2)+
							Math.pow(test_position[2]-update_position[2],2)))<=0.1)
					{
						JOptionPane.showConfirmDialog(this,
					                   "This nest is too close to another nest, please enter another position.",
					                   "Error", 
					                   JOptionPane.OK_CANCEL_OPTION,
					                   JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				
				//add evrything to nest now
				nest.setNestName(nameIn.getText());
				nest.setAbsPosition(pos);
				nestList.add(nest);
				
				okClick = true;
			}

		// Reached on Cancel and after a successful OK; every failed check returns earlier and
		// leaves the dialog open.
		dispose();
	}


	private void buildNewNestDialog()
	{
		JPanel center1Panel = new JPanel();
		center1Panel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		JLabel nameL = new JLabel("Name");
		
		//for coordinate choice
		//0, add xx, 1, add ss
		JLabel absx = new JLabel("X");
		JLabel absy = new JLabel("Y");
		JLabel absz = new JLabel("Z");
		
		JLabel sph1 = new JLabel("Azimuth");
		JLabel sph2 = new JLabel("Zenith");
		JLabel sph3 = new JLabel("Distance");
		
		// to make the panel adjust the component when resize
		// weightx...even if resize width, component width won't change
		gbc.weightx = 100.0;
		// The non-zero weights spread spare space among the grid cells; the insets apply to every
		// later add until they are changed again.
		gbc.weighty = 100.0;
		// up,left,bottom,right
		gbc.insets.top = 10;
		gbc.insets.left = 30;
		gbc.insets.right = 10;

		// gridx,gridy, gridwidth,gridheight
		// name
		add(nameL,gbc,center1Panel,0,0,1,1);
		
		nameIn = new JTextField(nest.getNestName(), 10);
		add(nameIn,gbc,center1Panel,1,0,2,1);

		// Only the labels depend on coordinate; the three input fields sit in rows 1 to 3 in both
		// modes.
		if (coordinate==0){
		add(absx,gbc,center1Panel,0,1,1,1);
		add(absy,gbc,center1Panel,0,2,1,1);
		add(absz,gbc,center1Panel,0,3,1,1);
		}
		
		else {
		add(sph1,gbc,center1Panel,0,1,1,1);
		add(sph2,gbc,center1Panel,0,2,1,1);
		add(sph3,gbc,center1Panel,0,3,1,1);
		}
		
		
	    //position
		
		
		for (int i = 0;i<3;i++)
		{
			posIn[i] = new JTextField("",10);
			add(posIn[i],gbc,center1Panel,1,i+1,2,1);
		}
		
		
		
        ok = new JButton("OK");
        cancel = new JButton("Cancel");

		ok.addActionListener(this);	
		cancel.addActionListener(this);
	
		// gbc is shared, so the button row at grid row 4 takes these new insets while the weights
		// set earlier still apply.
		gbc.insets.top = 15;
		gbc.insets.bottom = 5;
		gbc.insets.right = 10;
		gbc.insets.left = 10;
		add(ok,gbc,center1Panel,0,4,1,1);
		add(cancel,gbc,center1Panel,1,4,1,1);
		getContentPane().add(center1Panel);
	}
	

    /**
     * Writes the cell and span into the shared gbc before each add, overwriting the previous
     * call's values; weights and insets carry over unchanged.
     */
    private void add(Component c,GridBagConstraints gbc, JPanel panel, int x, int y, int w, int h)
	{
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		panel.add(c,gbc);
	}
}
