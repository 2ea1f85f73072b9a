/*
 * Modal dialog that moves one nest by typed deltas, in Cartesian or spherical coordinates. The
 * constructor clones every tracker and nest into private lists and clones the chosen nest again
 * for editing. OK and Apply add the three deltas to the current base position, reject a result
 * within 0.1 of any tracker or other nest, then store the nest back into the private list and push
 * it to the simulator. Apply keeps the dialog open and makes the result the new base; OK closes
 * it. showDialog returns the private nest list, and isOkClicked tells whether any store happened.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NestMRDialog extends JDialog implements ActionListener {
	
	// a LinkedList holds all the existing nests
	private LinkedList nestList;	
	/**
	 * Cloned trackers, used only for the distance check.
	 */
	private LinkedList trackerList;

	private Nest nest;
	private SimuData simuData;
	private JButton ok, cancel, apply;
	private JLabel [] coordLabel;
	private JTextField [] posDeltaIn;
	private boolean okClick;
	private int flag;
	/**
	 * Slot of the edited nest in nestList; the nest-distance check skips this entry and the result
	 * is written back here.
	 */
	private int index;
	/**
	 * The distance check treats 1 as spherical (azimuth, zenith, distance) and anything else as
	 * Cartesian; the labels use Cartesian names only for 0.
	 */
	private int coordinate;
	/**
	 * Base the deltas are added to; starts as the nest's position and is replaced on each Apply.
	 */
	private double [] position;
	private double [] temp;
	private NumberFormat form = NumberFormat.getNumberInstance();
	private TrackerSimInterface trkKeystoneSim;

	/**
	 * Any insertion or removal in a delta field re-enables OK, which Apply disables;
	 * attribute-only changes are ignored.
	 */
	class MyDocumentListener implements DocumentListener {
	    public void insertUpdate(DocumentEvent e) {ok.setEnabled(true);}
	    public void removeUpdate(DocumentEvent e) {ok.setEnabled(true);}
	    public void changedUpdate(DocumentEvent e) {}
	}//End of class MyDocumentListener

	public NestMRDialog(JFrame f,
						LinkedList nestsIn,
						LinkedList trackersIn,
						int Index,
						int Flag,
						int coordChoice,
						SimuData sd,
						TrackerSimInterface kSim) {
						
		super(f, Constants.NEST_DIALOG_TITLE[2], true);

		//********* Set the position of the dialog box ********
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension d = kit.getScreenSize();
		// Top-left corner at the screen center.
		setLocation(d.width/2,d.height/2);
		//*****************************************************

		this.setSize(300,280);
		this.setResizable(false);
		simuData = sd;
		trkKeystoneSim  = kSim;
		posDeltaIn = new JTextField[3];
		coordLabel = new JLabel[3];
		trackerList = new LinkedList();
		Trackers eleT  = new Trackers();

		// Each element is cloned into a new list; the caller's list objects themselves are not
		// modified here.
		for(int i = 0; i < trackersIn.size(); i++){
			eleT = (Trackers)((Trackers)trackersIn.get(i)).clone() ;
			trackerList.add(i, eleT);
		}//End of for
		
		nestList = new LinkedList();
		Nest eleL  = new Nest();
		for(int i = 0; i < nestsIn.size(); i++){
			eleL = (Nest)((Nest)nestsIn.get(i)).clone() ;
			nestList.add(i, eleL);
		}//End of for
		//***** End with nestList and trackerList *****

		index  = Index;
		flag   = Flag;
		coordinate = coordChoice;
		okClick    = false;
		temp       = new double[3];
		// index must be valid in nestsIn. This further clone is edited and written back into
		// nestList on OK or Apply.
		nest = (Nest)((Nest)nestList.get(index)).clone();
		position = nest.getPosition();
		// Positions shown in the Current panel use up to 8 fraction digits.
		form.setMaximumFractionDigits(8);
		
		buildMRDialog();
	}//End of constructor

	public boolean isOkClicked(){return okClick;}

	/**
	 * Blocks until the modal dialog is disposed or closed, then returns the private list, which
	 * already holds any applied position even if the user finished with Cancel.
	 */
	public LinkedList showDialog() {	
		setVisible(true);
	
		return nestList;
	}//End of showDialog

	public void actionPerformed(ActionEvent evt) {

	// A fresh array on each call, so a position stored by an earlier Apply is never overwritten in
	// place.
	double [] newPosition = new double[3];

	if (evt.getSource() == ok || evt.getSource() == apply) {

	String tmpString;
	double delta;
	// Each field must be non-empty and numeric; the first failure shows a message and stores
	// nothing. Example: base (1, 2, 3) with deltas 0.5, 0, -1 gives (1.5, 2, 2).
	for(int i = 0;i < 3; i++){
		if(posDeltaIn[i].getText().equals("")){
			JOptionPane.showMessageDialog(this,"Please provide nest's complete position",
									  	  "Error",
									  	   JOptionPane.ERROR_MESSAGE);
			return;
		}//End of if
		try {
			delta = Double.valueOf(posDeltaIn[i].getText().trim()).doubleValue();
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this,"Please provide numeric delta values",
									  	  "Error",
									  	   JOptionPane.ERROR_MESSAGE);
			return;
		}//End of try
		newPosition[i] = position[i] + delta;
	}//End of for
	
	//*** Distance check with trackers and other nests ***
	double [] cart;
	// In spherical mode the candidate is converted to Cartesian before measuring distance; in
	// Cartesian mode it is used as typed.
	if(coordinate == 1){
		// zenith in [-PI, 0] is mapped to the front side
		if (newPosition[1] >= -Math.PI && newPosition[1] <= 0)
			newPosition = simuData.back_to_front(newPosition[0],newPosition[1],newPosition[2]);
		cart = simuData.sphere_to_cart(newPosition[0],newPosition[1],newPosition[2]);
	}
	else
		cart = newPosition;
	
	// Tracker positions are compared as getPosition returns them, without conversion. A distance
	// of exactly 0.1, such as from (0, 0, 0) to (0.06, 0.08, 0), is already rejected.
	for(int i = 0; i < trackerList.size(); i++){
		double [] tPos = ((Trackers)trackerList.get(i)).getPosition();
		if(Math.sqrt(Math.pow(cart[0]-tPos[0], 2) + Math.pow(cart[1]-tPos[1], 2) + Math.pow(cart[2]-tPos[2], 2)) <= 0.1){
			JOptionPane.showMessageDialog(this, "This nest is too close to a tracker, please enter another position.",
	 	                      				"Error",
	 	      								JOptionPane.ERROR_MESSAGE);
			return;
		}//End of if		
	}//End of for

	// In spherical mode other nests are converted with sphere_to_cart alone, with no back_to_front
	// step.
	for (int i = 0; i < nestList.size(); i++){
		if(i != index){
			double [] aps = ((Nest)nestList.get(i)).getPosition();
			double [] car;
					
			if(coordinate == 1)
				car = simuData.sphere_to_cart(aps[0], aps[1],aps[2]);
			else
				car = aps;
					
			if(Math.sqrt(Math.pow(cart[0]-car[0], 2) + Math.pow(cart[1]-car[1], 2) + Math.pow(cart[2]-car[2], 2)) <= 0.1){
				JOptionPane.showMessageDialog( this, "This nest is too close to another nest, please enter another position.",
											   "Error",
											   JOptionPane.ERROR_MESSAGE);
				return;
			}//End of if
		}//End of if
	}//End of for
	
	
	// Apply makes newPosition the new base and shows it in the Current panel. OK stays disabled
	// until a delta field is edited, and the delta fields keep their text, so pressing Apply again
	// adds the same deltas once more.
	if(evt.getSource() == apply){
	    ok.setEnabled(false);	    
		for(int i = 0;i < 3;i++){
			tmpString   = form.format(newPosition[i]);
			coordLabel[i].setText(tmpString);			
			position = newPosition;			
		}//End of for
	}//End of if

		// In spherical mode newPosition may already hold back_to_front's result, so the stored value
		// can differ from what was typed.
		nest.setAbsPosition(newPosition);		
		// Replaces only the edited slot in the private list.
		nestList.set(index,nest);
		// Sent to the simulator on Apply as well as on OK.
		trkKeystoneSim.setSimPosition(coordinate, nest);
		
		// Also set by Apply, so a later Cancel still leaves isOkClicked true.
		okClick = true;
		if (evt.getSource() == ok)
			dispose();
	}//End of if

	else {
		// Reached by Cancel; anything stored by earlier Apply presses stays in nestList and in the
		// simulator.
		dispose();
	}//End of else

}//End of actionPerformed


private void buildMRDialog() {

	//*****************************    Labels   *********************************
	JPanel labelPanel = new JPanel();
	GridBagLayout gbl = new GridBagLayout();
	labelPanel.setLayout(gbl);
	GridBagConstraints gbc = new GridBagConstraints();

	JLabel nameLabel1  	= new JLabel("Name");
	JLabel nameLabel2  	= new JLabel(nest.getNestName());
	JLabel xLable1 	   	= new JLabel("X");
	JLabel yLable1 	   	= new JLabel("Y");
	JLabel zLable1	   	= new JLabel("Z");

	JLabel azimuthLabel1 	= new JLabel("Azimuth");
	JLabel zenithLable1	   	= new JLabel("Zenith");
	JLabel distanceLable1  	= new JLabel("Distance");

	JLabel xLable2 	   	= new JLabel("X");
	JLabel yLable2 	   	= new JLabel("Y");
	JLabel zLable2	   	= new JLabel("Z");

	JLabel azimuthLabel2	= new JLabel("Azimuth");
	JLabel zenithLable2	= new JLabel("Zenith");
	JLabel distanceLable2	= new JLabel("Distance");

	//****************   Create "Current" Panel      *****************************
	gbc.weightx = 100;
	gbc.weighty = 100;
	gbc.insets.left = 5;
	gbc.insets.right = 23;
	gbc.insets.top = 5;		
	add(nameLabel1, gbc, labelPanel, 0, 0, 1, 1);
	add(nameLabel2, gbc, labelPanel, 1, 0, 1, 1);

	gbc.insets.left = 5;

	JPanel posPanel = new JPanel();
	posPanel.setLayout(gbl);
	GridBagConstraints gridbag = new GridBagConstraints();		
	Border eb = BorderFactory.createEtchedBorder();
	posPanel.setBorder(BorderFactory.createTitledBorder(eb, "Current"));

	gridbag.insets.left = 10;
	gridbag.insets.right = 25;

	// 0 selects Cartesian names; any other value gets the spherical ones.
	if(coordinate == 0 ){
	    add(xLable1, gridbag, posPanel, 0, 0, 1, 1);
	    add(yLable1, gridbag, posPanel, 0, 1, 1, 1);
	    add(zLable1, gridbag, posPanel, 0, 2, 1, 1);
	}//End of if

	else{
	    add(azimuthLabel1, gridbag, posPanel, 0, 0, 1, 1);
	    add(zenithLable1, gridbag, posPanel, 0, 1, 1, 1);
	    add(distanceLable1, gridbag, posPanel, 0, 2, 1, 1);
	}//End of else


	// These labels show the base position and are the ones Apply rewrites.
	for(int i = 0; i < 3; i++){
		String tmpString = form.format(position[i]);
		coordLabel[i] = new JLabel(tmpString);
		add(coordLabel[i], gridbag, posPanel, 1, i, 1, 1);
	}//End of for

	add(posPanel, gbc, labelPanel, 0, 1, 3, 3);

	//****************  Create "Delta" display panel ***************************
	JPanel deltaPanel = new JPanel();
	deltaPanel.setLayout(gbl);
	GridBagConstraints gbag= new GridBagConstraints();		
	deltaPanel.setBorder(BorderFactory.createTitledBorder(eb, "Delta"));

	gbag.insets.left = 10;
	gbag.insets.right = 15;

	if (coordinate == 0 ){
		add(xLable2, gbag, deltaPanel, 0, 0, 1, 1);
		add(yLable2, gbag, deltaPanel, 0, 1, 1, 1);
		add(zLable2, gbag, deltaPanel, 0, 2, 1, 1);
	}//End of if

	else {
		add(azimuthLabel2, gbag, deltaPanel, 0, 0, 1, 1);
		add(zenithLable2, gbag, deltaPanel, 0, 1, 1, 1);
		add(distanceLable2, gbag, deltaPanel, 0, 2, 1, 1);
	}//End of else

	//************************ Create three text fields ***********************
	MyDocumentListener listener = new MyDocumentListener();
	// Deltas start at "0.0", so OK without edits keeps the position but still runs the distance
	// checks. The listener is attached after the initial text is set, and it refers to ok, which
	// is created further down before any user edit can fire it.
	for (int i = 0; i < 3; i++){
	    posDeltaIn[i] = new JTextField("0.0",8);
	    posDeltaIn[i].getDocument().addDocumentListener(listener);	
	    add(posDeltaIn[i], gbag, deltaPanel, 1, i, 1, 1);
	}//End of for

	add(deltaPanel, gbag, labelPanel, 0, 5, 3, 3);		
	ok = new JButton("OK");
	cancel = new JButton("Cancel");
	apply  = new JButton("Apply");
	ok.addActionListener(this);
	cancel.addActionListener(this);
	apply.addActionListener(this);
	gbc.insets.top = 15;
	gbc.insets.bottom = 5;
	gbc.insets.right = 10;
	gbc.insets.left = 5;

	add(ok, gbc, labelPanel, 0, 8, 1, 1);
	add(cancel, gbc, labelPanel, 1, 8, 1, 1);
	add(apply, gbc, labelPanel, 2, 8, 1, 1);		
	getContentPane().add(labelPanel);
}//End of buildMRDialog


/**
 * Sets grid cell and span on the given constraints and adds c; GridBagLayout stores its own copy,
 * so reusing one constraints object does not disturb components already placed, though insets left
 * from earlier calls still apply.
 */
private void add(Component c,
			GridBagConstraints gbc, 
		    JPanel panel, 
		    int x, 
			int y, 
			int w, 
			int h) {
	    gbc.gridx = x; 
	    gbc.gridy = y;
	    gbc.gridwidth = w; 
	    gbc.gridheight = h;
	    panel.add(c, gbc);
}//End of add


}//End of class NestMRDialog
