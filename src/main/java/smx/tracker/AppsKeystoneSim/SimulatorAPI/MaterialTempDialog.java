/*
 * Modal dialog that edits a copy of a MaterialTemp: a temperature and five status flags held as
 * bits of one int. The constructor clones the given object and fills the form from the copy's
 * values. showDialog blocks until OK or Cancel disposes the window, then returns the copy. Only a
 * successful OK writes the parsed temperature and a freshly summed status into the copy and sets
 * the flag that isOKClicked reports, so callers check that flag before trusting the returned
 * values.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MaterialTempDialog extends 	JDialog 
										implements ActionListener 
{   
	/**
	 * The dialog writes only to this copy from mt.clone(); mt itself is not used again after the
	 * constructor.
	 */
	private MaterialTemp materialTemp;
	private JTextField tempField;
	private JLabel tempLabel;	
	private JButton ok, cancel;
	private JCheckBox hwError, inaccValue, manualValue, supdataInacc, supdataError;
	/**
	 * Set only on a successful OK; stays false on Cancel, on window close, or when validation
	 * rejects the input.
	 */
	private boolean okClick;
	private int bits;
	
	public MaterialTempDialog(JFrame f, String name, MaterialTemp mt)
	{
		super(f, name, true);
		
		Toolkit kit = Toolkit.getDefaultToolkit();
		this.setSize(300,260);		
		Dimension d = kit.getScreenSize();		
		// Places the dialog's top-left corner at the screen center, so the 300x260 window sits
		// toward the lower right.
		setLocation(d.width*1/2,d.height*1/2);
		setResizable(false);
		
		okClick = false;
		bits = 0;
		materialTemp = (MaterialTemp)mt.clone();		
		buildInterface();	
	}
	
	public MaterialTemp showDialog()
	{
		// Modal, so this blocks until dispose() runs or the user closes the window; the copy is
		// returned in every case, edited or not.
		setVisible(true);
		return materialTemp;			
	}
	
	public boolean isOKClicked()
	{
		return okClick;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Checkbox clicks also reach this listener but match neither ok nor cancel, so they have
		// no effect; flags are read only when OK is pressed.
		if (e.getSource() == ok){
			// The emptiness test uses untrimmed text, so "   " passes here, trims to "" below and
			// is rejected with the numeric message instead.
			if ( tempField.getText().equals("")){
				JOptionPane.showMessageDialog(this, "Please provide a temperature.",
	 		                      				"Error", JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				double temp;
				try {
					// On a parse failure the method returns before touching the copy, leaving the
					// dialog open for another try.
					temp = Double.valueOf(tempField.getText().trim()).doubleValue();
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "Please provide a numeric temperature.",
							"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				materialTemp.setTemperature(temp);
				
				// Each checkbox adds its own bit, so the sum equals a bitwise OR; Hardware Error
				// plus Supporting Data Error gives 1 + 1024 = 1025. Bits outside these five in the
				// old status are not carried over and end up cleared.
				bits = (hwError.isSelected()? 1:0) + (inaccValue.isSelected()? 2:0) +
					   (manualValue.isSelected()? 64:0) + (supdataInacc.isSelected()? 512:0) +
					   (supdataError.isSelected()? 1024:0); 
				materialTemp.setStatus(bits);
			}
			
			okClick = true;
			dispose();
		}
		
		else if (e.getSource() == cancel)
		{	
			dispose();
		}
	}
	
	private void buildInterface()
	{		  		
		tempLabel = new JLabel("Temperature");
		tempField = new JTextField(Double.valueOf(materialTemp.getTemperature()).toString(),5);		
		hwError = new JCheckBox("Hardware Error");
		inaccValue = new JCheckBox("Value Inaccurate");
		manualValue = new JCheckBox("Manual Value");
		supdataInacc = new JCheckBox("Supporting Data Inaccurate");
		supdataError = new JCheckBox("Supporting Data Error");		
		
		hwError.addActionListener(this);
		inaccValue.addActionListener(this);
		manualValue.addActionListener(this);
		supdataInacc.addActionListener(this);
		supdataError.addActionListener(this);
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets.left = 25;			
		add(tempLabel, gbc, labelPanel,0,0,1,1);
		gbc.insets.left = 15;
		add(tempField, gbc, labelPanel,1,0,1,1);
		
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder( BorderFactory.createTitledBorder( 
				BorderFactory.createEtchedBorder(), "Status" ) );
		
		Box localVBox = Box.createVerticalBox();
		
		localVBox.add(hwError);
		localVBox.add(inaccValue);
		localVBox.add(manualValue);
		localVBox.add(supdataInacc);
		localVBox.add(supdataError);	
				
		// Each test masks one bit and divides by its value, giving 1 when set; a status of 1025
		// ticks only Hardware Error and Supporting Data Error.
		if ((materialTemp.getStatus() & 1)/1 == 1)
			hwError.setSelected(true);
		if ((materialTemp.getStatus() & 2)/2 == 1)
			inaccValue.setSelected(true);
		if ((materialTemp.getStatus() & 64)/64 == 1)
			manualValue.setSelected(true);
		if ((materialTemp.getStatus() & 512)/512 == 1)
			supdataInacc.setSelected(true);
		if ((materialTemp.getStatus() & 1024)/1024 == 1)
			supdataError.setSelected(true);
		
		contentPanel.add(localVBox);
		gbc.insets.right = 5;
		
		// The status box starts at row 3 and spans both columns and six rows, leaving the buttons
		// at row 10; gbc keeps insets from earlier calls unless overwritten.
		add(contentPanel,gbc,labelPanel,0,3,2,6);
		
		ok 		= new JButton("OK");
		cancel 	= new JButton("Cancel");
		
		gbc.insets.top = 5;
		gbc.insets.left = 5;
		add(ok, gbc, labelPanel,0,10,1,1);
		gbc.insets.left = 10;
		gbc.insets.right = 5;
		add(cancel, gbc, labelPanel,1,10,1,1);
		
		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		getContentPane().add(labelPanel);			
	}
	
	/**
	 * Sets grid cell and span on the shared constraints and adds c; GridBagLayout keeps its own
	 * copy of the constraints, so later changes to gbc do not move components already added.
	 */
	public void add(Component c,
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
	
}//End of class MaterialTempDialog
