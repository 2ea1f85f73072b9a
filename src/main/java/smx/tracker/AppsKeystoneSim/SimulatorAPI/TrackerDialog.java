package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * A class that extends JDialog to create a modal dialog for
 * adding, modifying and calibrating trackers' parameters.
 * <p>
 */
public class TrackerDialog extends JDialog implements ActionListener
{
  private LinkedList trackerList; // list of trackers
  private LinkedList nestList; // list of nests
  private Trackers tracker; // the cloned copy of the tracker to be modified
  private double position[];
  private double rotation[];
  private JTextField nameIn, IPaddressIn, posIn[], rotIn[];
  private JButton ok, cancel;
  private boolean okClick;
  private int flag; // if flag = 0 --> add new tracker; flag = 1 --> modify tracker; flag = 2 --> calibrate; flag = 3 --> modify IP address
  private int index; // index of the selected tracker
  private int coordinate; // 0: cartesian; 1: spherical
  private SimuData simuData; // cartesian systemData

  /**
   * Constructs a TrackerDialog.
   *
   * @param f Reference to frame used in creating the dialog.
   * @param t Reference to tracker list to be used.
   * @param n Reference to nest list to be used.
   * @param i Index of the tracker to be modified from tracker table.
   * @param s Title of the dialog.
   * @param g Type of modification (see flags above).
   * @param c Index of tracker coordinate is either cartesian or spherical.
   * @param sd Reference to SimuData.
   */
  public TrackerDialog(JFrame f, LinkedList t, LinkedList n, int i, String s, int g, int c, SimuData sd)
  {
    // Modal, so setVisible in showDialog blocks until dispose.
    super(f, s, true);

    //Place the dialog's corner at the middle of the screen.
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // This puts the dialog's top-left corner at screen centre; the dialog itself is not centred.
    int centerX = d.width / 2;
    int centerY = d.height / 2;
    setLocation(centerX, centerY);

    setSize(300,220);
    setResizable(false);
    posIn = new JTextField[3];
    rotIn = new JTextField[3];
    // Edits go to cloned entries in new lists. The caller sees them only through showDialog and
    // getNestList.
    Trackers iterTracker = new Trackers(), trackersTemp = new Trackers();
    trackerList = new LinkedList();
    for (int index= 0; index < t.size(); index++)
    {
      iterTracker = (Trackers)t.get(index);
      trackersTemp = (Trackers)iterTracker.clone();
      trackerList.add(index, trackersTemp);
    }  // end for-loop
    Nest nestTemp = new Nest(), iterNest = new Nest();
    nestList = new LinkedList();
    for (int index= 0; index < n.size(); index++)
    {
      iterNest = (Nest)n.get(index);
      nestTemp = (Nest)iterNest.clone();
      nestList.add(index, nestTemp);
    }  //end for-loop

    flag = g;
    index = i;
    coordinate = c;
    okClick = false;
    simuData = sd;

    // Adding starts a fresh tracker with a default address in the field. Other modes clone the
    // entry at index, and it is written back only by trackerList.set on OK.
    if (flag == 0) // add new tracker
    {
      tracker = new Trackers();
      tracker.setIPAddress("203.0.113.100");
    }
    else
      tracker = (Trackers)((Trackers)trackerList.get(index)).clone();

    // The current pose fills the fields, and in calibrate mode it is the base that offsets are
    // added to.
    position = tracker.getPosition();
    rotation = tracker.getRotation();
    buildTrackerDialog();
  } // end of constructor


  /**
   * Returns whether ok button was clicked.
   */
  public boolean isOKClicked() { return okClick; }


  /**
   * Shows the tracker dialog.
   */
  public LinkedList showDialog()
  {
    // Returns the list even after Cancel, so callers must check isOKClicked.
    setVisible(true);
    return trackerList;
  } // end of showDialog()


  /**
   * Returns an updated nest list.
   */
  public LinkedList getNestList()
  {
    return nestList;
  } // end of getNestList()


  /**
   * Invoked when a button is clicked.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == ok)
    {
      Trackers t1;
      double absPosition[] = new double[3];
      double absRotation[] = new double[3];
      // Names are checked only when adding. An empty name or an exact duplicate is rejected.
      if (flag == 0)
      {
        if (nameIn.getText().equals(""))
        {
	  JOptionPane.showConfirmDialog(this, "Please provide a tracker name.", "Error",                       
                                  JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
	  return;
	}
        for (int k1 = 0; k1 < trackerList.size(); k1++)
        {
   	  t1 = (Trackers)trackerList.get(k1);
	  if (nameIn.getText().equals(t1.getName()))
	  {
	    JOptionPane.showConfirmDialog(this, "This tracker name already exist, please enter another name", "Error",             
                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
	    return;
	  } // end of if
        } // end of for-loop
      } // end of if

      if (flag == 0 || flag == 3)
      {
        if (IPaddressIn.getText().equals(""))
        {
	  JOptionPane.showConfirmDialog(this, "Please provide an IP address", "Error",             
                                  JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
	  return;
	}
	// Requires four dot-separated tokens, each from 0 to 255. Consecutive, leading or trailing
	// dots yield no empty tokens, so they are rejected separately.
	StringTokenizer st = new StringTokenizer(IPaddressIn.getText(), ".");
	if (st.countTokens() != 4 || IPaddressIn.getText().startsWith(".") || IPaddressIn.getText().endsWith(".")
	    || IPaddressIn.getText().indexOf("..") >= 0) // not a valid IP address
	{
	  JOptionPane.showConfirmDialog(this, "This is an invalid IP address, please enter a valid IP address", "Error",          
                                  JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
	  return;
	} // end of if
        for (int k = 0; k < 4; k++)
        {
   	  String temp = st.nextToken();

	  int seg;
	  try { seg = Integer.parseInt(temp.trim()); }
	  catch (NumberFormatException ex) { seg = -1; }
	  if (seg > 255 || seg < 0) // invalid range
	  {
	    JOptionPane.showConfirmDialog(this, "This is an invalid IP address, please enter a valid IP address", "Error",             
                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
	    return;
	  } // end of if
        } // end of for-loop - check for valid IP address

        for (int i = 0; i < trackerList.size(); i++)
        {
	  t1 = (Trackers)trackerList.get(i);
	  if (IPaddressIn.getText().equals(t1.getIPAddress()))
	  {
	    JOptionPane.showConfirmDialog(this, "This IP address already exist, please enter another IP address", "Error",             
                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
	    return;
	  } // end of if
        } // end of for-loop
      } // end of if

      int a;
      for (a = 0; a < 3; a++)
      {
        if (posIn[a].getText().equals("") || rotIn[a].getText().equals(""))
        {
	  JOptionPane.showConfirmDialog(this, "Please provide tracker's complete position", "Error",             
                                  JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
	  return;
	}
        try
        {
          absPosition[a] = Double.valueOf(posIn[a].getText().trim()).doubleValue();
          absRotation[a] = Double.valueOf(rotIn[a].getText().trim()).doubleValue();
        }
        catch (NumberFormatException ex)
        {
	  JOptionPane.showConfirmDialog(this, "Please provide numeric values for tracker's position and rotation", "Error",
                                  JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
	  return;
        }
        // Calibrate treats the fields as offsets. A stored x of 10.0 plus an entered 0.5 gives
        // 10.5.
        if (flag == 2)
        {
          absPosition[a] += position[a];
	  absRotation[a] += rotation[a];
        }
      } // end of for-loop

      // IP-only changes skip the spacing checks because the pose cannot be edited in that mode.
      if (flag != 3)
      {
        for (int i = 0; i < trackerList.size(); i++)
        {
	  if (flag != 0)
	  {
	    // When modifying, the tracker's own old position is skipped so it cannot collide with
	    // itself.
	    if(i == index) continue; // skip modifying tracker
	    else t1 = (Trackers)trackerList.get(i);
	  }
	  else t1 = (Trackers)trackerList.get(i);

          double p[] = t1.getPosition(); // compare tracker position
          double x1 = absPosition[0] - p[0], y1 = absPosition[1] - p[1], z1 = absPosition[2] - p[2];
          double distance = Math.sqrt(Math.pow(x1, 2) + Math.pow(y1, 2) + Math.pow(z1, 2));
          // Trackers must be more than 1.0 apart. (0,0,0) against (0.6,0.8,0) is exactly 1.0 and
          // is rejected.
          if (distance <= 1.0) // number less than is too close
          {
	    JOptionPane.showConfirmDialog(this, "This tracker is too close to another tracker, please enter another position.", "Error",             
                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
	    return;
	  }
        } // end of for-loop

        for (int j = 0; j < nestList.size(); j++)
        {
   	  double p[] = ((Nest)nestList.get(j)).getPosition(); // compare nest position
          double[] temp=new double[3];
          // In spherical mode, nest positions are converted to cartesian before being compared
          // with the tracker position. The clearance must be above 0.1.
          if (coordinate == 1)
	    temp = simuData.sphere_to_cart(p[0], p[1], p[2]);
          else
            temp = p;
	  double x1 = absPosition[0] - temp[0], y1 = absPosition[1] - temp[1], z1 = absPosition[2] - temp[2];
	  double distance = Math.sqrt(Math.pow(x1, 2) + Math.pow(y1, 2) + Math.pow(z1, 2));
	  if (distance <= 0.1) // number less than is too close
	  {
	    JOptionPane.showConfirmDialog(this, "This tracker is too close to a nest, please enter another position.", "Error",             
                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
	    return;
	  } // end of if
        } // end of for-loop
      } // end of if

      switch (flag)
      {
        case 0: // add new tracker
        {
          tracker.setName(nameIn.getText());
          tracker.setIPAddress(IPaddressIn.getText());
          tracker.setAbsPosition(absPosition, absRotation);
          // The auto nest is named "TMR_" plus the tracker name, which is the prefix the TMR_
          // checks in TargetPanel match on.
          trackerList.add(tracker);

	  //auto nest
          Nest nestAuto = new Nest();
          nestAuto.setNestName("TMR_" + tracker.getName());
	  double[] tempLoc, locAuto = new double[3];
	  tempLoc = Constants.TMR_LOCATION;
	  // The code treats the coordTransfer result as spherical and converts it only in cartesian
	  // mode, so the stored nest position matches the active system.
	  locAuto = simuData.coordTransfer(tempLoc, absPosition, absRotation);
          if (coordinate == 0)
	    locAuto = simuData.sphere_to_cart(locAuto[0], locAuto[1], locAuto[2]);
          nestAuto.setAbsPosition(locAuto);
          nestList.addLast(nestAuto);
          break;
        } // end of case 0

        // Modify and calibrate both overwrite the entry at index with the edited copy.
        case 1:
        case 2: // calibrate tracker
        {
          tracker.setAbsPosition(absPosition, absRotation);
    	  trackerList.set(index,tracker);
          break;
        } // end of case 1 & case 2

        case 3: // modify IP address
        {
          tracker.setIPAddress(IPaddressIn.getText());
          trackerList.set(index,tracker);
	  break;
        } // end of case 3
      } // end of switch

      // Reached only after every check passes. Any early return above leaves the dialog open.
      okClick = true;
    } // end of if
    // Runs for Cancel and after a successful OK. Cancel leaves okClick false.
    dispose();
  } // end of actionPerformed()


  /**
   * Builds the dialog's components.
   */
  private void buildTrackerDialog()
  {
    JPanel p = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    p.setLayout(gbl);                        // This contains 1 row and 2 columns (name & Ip address)
    GridBagConstraints gbc = new GridBagConstraints(); // This panel will have 2 columns (name & Ip address) and 2 rows (tracker and tracker parameters)
    gbc.weightx = 100; gbc.weighty = 100;
    gbc.insets.left = 5;
    gbc.insets.right = 35;
    JLabel l1 = new JLabel("Name"),
           l2 = new JLabel("IP Address"),
           l3 = new JLabel(tracker.getName()),
           l4 = new JLabel(tracker.getIPAddress());
    add(l1, gbc, p, 0, 0, 1, 1);
    add(l2, gbc, p, 0, 1, 1, 1);

    switch (flag)
    {
      case 0: // add new tracker
      {
        nameIn = new JTextField(tracker.getName(), 10);
	IPaddressIn = new JTextField(tracker.getIPAddress(), 10);
	add(nameIn, gbc, p, 1, 0, 1, 1);
	add(IPaddressIn, gbc, p, 1, 1, 1, 1);
	break;
      } // end of case 0

      case 1:
      case 2: // modify a tracker's parameter and calibrate
      {
        add(l3, gbc, p, 1, 0, 1, 1);
	add(l4, gbc, p, 1, 1, 1, 1);
        break;
      } // end of case 2

      case 3: // modify IP Address
      {
        IPaddressIn = new JTextField(tracker.getIPAddress(), 10);
        add(l3, gbc, p, 1, 0, 1, 1);
	add(IPaddressIn, gbc, p, 1, 1, 1, 1);
	break;
      } // end of case 3
    } // end of switch

    gbc.insets.left = 15;
    gbc.insets.right = 5;

    int i;
    JPanel p1 = new JPanel();
    p1.setLayout(gbl);
    GridBagConstraints gbc1 = new GridBagConstraints();
    gbc1.insets.top = 2; gbc1.insets.bottom = 2;
    gbc1.insets.left = 2; gbc1.insets.right = 2;
    Border border1 = BorderFactory.createEtchedBorder();
    p1.setBorder(BorderFactory.createTitledBorder(border1, "World Location"));
    JLabel l11 = new JLabel("X"),
           l12 = new JLabel("Y"),
           l13 = new JLabel("Z");
    add(l11, gbc1, p1, 0, 0, 1, 1);
    add(l12, gbc1, p1, 0, 1, 1, 1);
    add(l13, gbc1, p1, 0, 2, 1, 1);
    for (i=0;i<3;i++)
    {
      // Calibrate fields start at 0.0 because they hold offsets.
      if (flag == 2)
        posIn[i] = new JTextField("0.0", 8);
      else
        posIn[i] = new JTextField(Double.valueOf(position[i]).toString(), 8);
      add(posIn[i], gbc1, p1, 1, i, 1, 1);
    } // end of for-loop
    add(p1, gbc1, p, 0, 3, 1, 4);

    gbc.insets.left = 15;
    gbc.insets.right = 5;

    int j;
    JPanel p2 = new JPanel();
    p2.setLayout(gbl);
    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.insets.top = 2; gbc2.insets.bottom = 2;
    gbc2.insets.left = 2; gbc2.insets.right = 2;
    p2.setBorder(BorderFactory.createTitledBorder(border1, "Rotation"));
    JLabel l21 = new JLabel("RX"),
           l22 = new JLabel("RY"),
           l23 = new JLabel("RZ");
    add(l21, gbc2, p2, 0, 0, 1, 1);
    add(l22, gbc2, p2, 0, 1, 1, 1);
    add(l23, gbc2, p2, 0, 2, 1, 1);
    for (j=0;j<3;j++)
    {
      if (flag == 2)
        rotIn[j] = new JTextField("0.0", 8);
      else
        rotIn[j] = new JTextField(Double.valueOf(rotation[j]).toString(), 8);
      add(rotIn[j], gbc2, p2, 1, j, 1, 1);
    } // end of for-loop
    add(p2, gbc, p, 1, 3, 1, 4);

    // IP-only mode shows the pose read-only. The fields are still parsed on OK and must not be
    // empty.
    if (flag == 3)
    {
      for (i=0;i<3;i++)
      {
	posIn[i].setEditable(false);
	rotIn[i].setEditable(false);
      } // end of for-loop
    } // end of if

    gbc.insets.top = 10;
    ok = new JButton("OK");
    cancel = new JButton("Cancel");
    ok.addActionListener(this);
    cancel.addActionListener(this);
    add(ok, gbc, p, 0, 8, 1, 1);
    add(cancel, gbc, p, 1, 8, 1, 1);
    getContentPane().add(p);
  } // end of buildTrackerDialog()


  /**
   * Adds a component to a panel at the given grid cell.
   * @param c Reference to component
   * @param gbc Reference to grid
   * @param p Reference to panel
   * @param gridx grid x, a column
   * @param gridy grid y, a row
   * @param gridwidth width of a grid
   * @param gridheight height of a grid
   */
   public void add(Component c, GridBagConstraints gbc, JPanel p, int gridx, int gridy, int gridwidth, int gridheight)
   {
     // GridBagLayout keeps its own copy of the constraints on add, so one constraints object can
     // be reused for every cell.
     gbc.gridx = gridx;
     gbc.gridy = gridy;
     gbc.gridwidth = gridwidth;
     gbc.gridheight = gridheight;
     p.add(c, gbc);
   } // end of add()

} // end of TrackerDialog
