/*
 * Modal dialog that either adds a new nest (flag 0) or edits the position of the nest at index
 * (any other flag), working on element-wise clones of the caller's nest and tracker lists. The
 * caller calls showDialog, which blocks until the dialog is disposed, and then calls isOkClicked
 * to decide whether to adopt the returned list. When OK is clicked, actionPerformed first parses
 * and checks the name and the three position fields. It then rejects positions within 0.1 of any
 * tracker or other nest, and only then writes the nest into the working list. Cancel, or any
 * rejected input, leaves that list as cloned.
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
import java.text.ParsePosition;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NestNMADialog extends JDialog
                        implements ActionListener
{
    private Nest nest;
    private SimuData simuData;
    private JButton ok, cancel, current;
    private LinkedList nestList, trackerList;
    private JTextField nameIn;
    private JTextField[] posIn;
    private boolean okClick;
    private int flag, index, coordinate;
    private NumberFormat form = NumberFormat.getNumberInstance();

    public NestNMADialog(JFrame parent, LinkedList nestList_in, LinkedList trackerList_in,
                         int index_in, String title, int flag_in, int coord_in, SimuData simuData_in)
    {
        // The dialog is modal, so the setVisible call in showDialog does not return until dispose
        // runs in actionPerformed.
        super(parent, title, true);
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // This puts the dialog's top-left corner, not its centre, at the centre of the screen.
        setLocation(screenSize.width / 2, screenSize.height/2);
        setSize(300, 220);
        setResizable(false);
        
        simuData = simuData_in;
        posIn = new JTextField[3];
        
        trackerList = new LinkedList();
        Trackers newTracker = new Trackers();
        for (int i = 0; i < trackerList_in.size(); i++)
        {
            newTracker = (Trackers)((Trackers)trackerList_in.get(i)).clone();
            trackerList.add(i, newTracker);
        }
        
        nestList = new LinkedList();
        Nest newNest = new Nest();
        for (int i = 0; i< nestList_in.size(); i++)
        {
            // Nests are cloned so that edits made here reach the caller only through the list that
            // showDialog returns.
            newNest = (Nest)((Nest)nestList_in.get(i)).clone();
            nestList.add(i, newNest);
        }
       
        index = index_in;
        flag = flag_in;
        coordinate = coord_in;
        okClick = false;
        
        // When editing, the working nest is a clone, so the list entry changes only through the
        // nestList.set call on a successful OK. Any non-zero flag needs index to be a valid
        // position in the list.
        if (flag == 0)
            nest = new Nest();
        else
            nest = (Nest)((Nest)nestList.get(index)).clone();
            
        // The eight-digit limit applies both to the prefilled text fields and to the fallback
        // parse of typed values.
        form.setMaximumFractionDigits(8);
        buildNMADialog();
    }
    
    public boolean isOkClicked()
    {
        return okClick;
    }
    
    /**
     * The returned list is the working copy whether or not OK was clicked, so the caller must
     * check isOkClicked before treating it as changed.
     */
    public LinkedList showDialog()
    {
        setVisible(true);
        return nestList;
    }

    public void actionPerformed(ActionEvent e)
    {
        int i;
        double[] posIn_n = new double[3];
        double[] temp = new double[3];
       
        // Any other source, which here is the Cancel button, skips straight to dispose with
        // okClick still false.
        if (e.getSource() == ok)
        {
            
            double[] nestPNm;
            /**
             * input validation
             */
            if (flag == 0)
            {
                // A name is required only when adding, because in edit mode the name is shown as a
                // label and cannot be changed.
                if (nameIn.getText().equals(""))
                {
                    JOptionPane.showConfirmDialog(this, "Please provide a nest name", 
                                "Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    return;
                }
                
                // Duplicates are found by exact, case-sensitive comparison with every nest name
                // already in the list.
                for (i = 0; i < nestList.size(); i++)
                {
                    Nest dummyNest = (Nest)nestList.get(i);
                    if (nameIn.getText().equals(dummyNest.getNestName()))
                    {
                        JOptionPane.showConfirmDialog(this, "This nest name already exsit, please enter another name.",
                        "Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
            }
            
            for (i = 0; i < 3; i++)
            {
                // The empty check runs before trimming. A field holding only spaces therefore gets
                // past this check but fails both parses below.
                if (posIn[i].getText().equals(""))
                {
                    JOptionPane.showConfirmDialog(this, "Please provide nest's complete position",
                    "Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                String posT = posIn[i].getText().trim();
                try
                {
                    posIn_n[i] = Double.valueOf(posT).doubleValue();
                }
                catch (NumberFormatException nfe)
                {
                    // Fall back to the display format, which may contain grouping separators.
                    ParsePosition pp = new ParsePosition(0);
                    Number parsed = form.parse(posT, pp);
                    // The fallback must consume the whole string. In a locale with comma grouping,
                    // "1,234.5" becomes 1234.5, but "12abc" stops at index 2 and is rejected.
                    if (parsed == null || pp.getIndex() != posT.length())
                    {
                        JOptionPane.showConfirmDialog(this, "Please enter a valid number for nest's position",
                        "Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    posIn_n[i] = parsed.doubleValue();
                }
            }
            
            // Unless back_to_front replaces it, temp is the same array as posIn_n.
            temp = posIn_n;
            if (coordinate == 1)
            {
                // A zenith between -π and 0 is remapped to an equivalent triple before conversion
                // and storage. For example, (0.5, -1, 3) becomes (0.5-π, 1, 3).
                if (posIn_n[1] >= -Math.PI && posIn_n[1] <= 0.0)
                {
                    temp = simuData.back_to_front(posIn_n[0], posIn_n[1], posIn_n[2]);
                }
                nestPNm = simuData.sphere_to_cart(temp[0], temp[1], temp[2]);
            }
            else
                nestPNm = posIn_n;
                
            // Distances are Euclidean in the same units as the positions, and a separation of
            // exactly 0.1 is still rejected.
            for (i = 0; i < trackerList.size(); i++)
            {
                Trackers dummyTracker = (Trackers)trackerList.get(i);
                double[] trackerPNm = dummyTracker.getPosition();
                
                if (Math.sqrt(Math.pow((trackerPNm[0] - nestPNm[0]), 2.0)
                  + Math.pow((trackerPNm[1] - nestPNm[1]), 2.0) 
                  + Math.pow((trackerPNm[2] - nestPNm[2]), 2.0)) <= 0.1)
                {
                    JOptionPane.showConfirmDialog(this, "This nest is too close to a tracker, please enter another position.",
                    "Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }        
            
            for (i = 0; i < nestList.size(); i++)
            {
                Nest dummyNest;
                // When editing, the nest's own old entry is skipped so that it is not compared
                // with itself.
                if (flag == 1)
                {
                    if (i == index)
                        continue;
                    else
                        dummyNest = (Nest)nestList.get(i);
                }
                else
                    dummyNest = (Nest)nestList.get(i);
                
                // calculate position if picked coordinate is spherical
                double[] tempPN = dummyNest.getPosition();
                double[] dummyPosition = new double[3];
                // In spherical mode, stored nest positions are azimuth, zenith and distance, so
                // they are converted to Cartesian before measuring the distance.
                if (coordinate == 1)
                {
                    dummyPosition = simuData.sphere_to_cart(tempPN[0], tempPN[1], tempPN[2]);
                }
                else
                    dummyPosition = tempPN;
                
                if (Math.sqrt(Math.pow((dummyPosition[0] - nestPNm[0]), 2.0) +
                    Math.pow(dummyPosition[1] - nestPNm[1], 2.0) +
                    Math.pow(dummyPosition[2] - nestPNm[2], 2.0)) <= 0.1)
                {
                    JOptionPane.showConfirmDialog(this, "This nest is too close to another nest, please enter another position.",
                    "Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            
            // The stored position is temp, in the selected coordinate system, and not the
            // Cartesian nestPNm used for the checks.
            if (flag == 0)
            {
                nest.setNestName(nameIn.getText());
                nest.setAbsPosition(temp);      // temp is nest_position in the selected coordinate system
                // A new nest is appended at the end, and NestPanel reads it back with getLast.
                nestList.add(nest);
            }
            else
            {
                nest.setAbsPosition(temp);    // temp is nest_position in the selected coordinate system
                nestList.set(index, nest);
            }
            
            okClick = true;
        }   
        // Both a successful OK and Cancel close the dialog here. Validation failures return
        // earlier, which keeps it open for correction.
        dispose();
    }
    
    /**
     * Lays out a grid with the name in row 0, the three position fields in rows 1 to 3 and the
     * buttons in row 4. The position labels are X, Y and Z when coordinate is 0 and spherical
     * names otherwise.
     */
    private void buildNMADialog()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints cs = new GridBagConstraints();
        
        JLabel nameL, aX, bY, cZ, azimuthL, zenithL, distanceL, labelL;
        
        labelL = new JLabel("Name");
        
        nameL = new JLabel(nest.getNestName());
        aX = new JLabel("X");
        bY = new JLabel("Y");
        cZ = new JLabel("Z");
        azimuthL = new JLabel("Azimuth");
        zenithL = new JLabel("Zenith");
        distanceL = new JLabel("Distance");

        
        cs.weightx = 100;
        cs.weighty = 100;
        
        cs.insets.top = 10;
        cs.insets.left = 30;
        cs.insets.right = 10;

        add(labelL, cs, panel, 0, 0, 1, 1);
        
        if (flag == 0)
        {
            nameIn = new JTextField("", 10);
            add(nameIn, cs, panel, 1, 0, 2, 1);
        }
        else
            add(nameL, cs, panel, 1, 0, 2, 1);
            
        
        if (coordinate == 0)
        {
            add(aX, cs, panel, 0, 1, 1, 1);
            add(bY, cs, panel, 0, 2, 1, 1);
            add(cZ, cs, panel, 0, 3, 1, 1);
        }
        else
        {
            add(azimuthL, cs, panel, 0, 1, 1, 1);
            add(zenithL, cs, panel, 0, 2, 1, 1);
            add(distanceL, cs, panel, 0, 3, 1, 1);
        }
        
        double[] position = nest.getPosition();
        String posS;
        for (int i = 0; i < 3; i++)
        {
            posS = form.format(position[i]);
            posIn[i] = new JTextField(posS,10);
            add(posIn[i], cs, panel, 1, i+1, 2, 1);
        }
        
        ok = new JButton("OK");
        cancel = new JButton("Cancel");

        ok.addActionListener(this);
        cancel.addActionListener(this);
        
        // The constraints object is shared, so these new insets apply only to the button row added
        // after them.
        cs.insets.top = 15;
        cs.insets.bottom = 5;
        cs.insets.right = 5;
        cs.insets.left = 25;
        
        add(ok, cs, panel, 0, 4, 1, 1);
        add(cancel, cs, panel, 1, 4, 1, 1);

        getContentPane().add(panel);
    }
    
    /**
     * Mutating the shared constraints is safe between calls because GridBagLayout stores its own
     * copy of the constraints on each add.
     */
    private void add (Component c, GridBagConstraints cs, JPanel p,
                      int x, int y, int w, int h)
    {
        cs.gridx = x;
        cs.gridy = y;
        cs.gridwidth = w;
        cs.gridheight = h;
        p.add(c, cs);
    }

}
