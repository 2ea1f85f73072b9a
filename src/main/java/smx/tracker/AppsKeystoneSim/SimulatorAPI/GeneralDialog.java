/*
 * Shows a modal editor for four noise maxima (angular, radial, transverse, temperature), working
 * on a clone of the Noise it is given. The constructor clones the input and builds a grid of
 * labels, prefilled fields and OK/Cancel buttons. Because the dialog is modal, showDialog blocks
 * until a button press disposes it and then returns the clone. Callers must check isOKClicked to
 * tell accepted edits from a cancel. On cancel the clone was never written to.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** General dialog for modify the General Panel
 */
public class GeneralDialog
    extends JDialog
    implements ActionListener
{// class GeneralDialog

    /**
     * Edits are written only to this clone, never to the object passed to the constructor.
     */
    private Noise     noise;
    private JButton   ok,
                      cancel;
    private JTextField angField, radField,
                       traField, temField;
    /**
     * Becomes true only after all four fields pass validation; it stays false on Cancel or when
     * the window is closed.
     */
    private boolean   okClick;   // return status value


/** Constructor
 */
    public GeneralDialog(JFrame parent,String title,Noise o_noise){

        // The modal flag makes setVisible in showDialog block until dispose is called.
        super(parent, title, true);
        Toolkit toolkit = Toolkit.getDefaultToolkit();  // allow to get the screen resolution
        this.setSize(350,240);

        Dimension size = toolkit.getScreenSize();
        // This places the dialog's top-left corner at the screen centre, so on a 1920x1080 screen
        // it sits at (960,540) and extends right and down.
        this.setLocation(size.width/2, size.height/2);
        this.setResizable(false);  // resizable disable
        noise = (Noise) o_noise.clone();  // copy of the original noise
        okClick = false;
        buildGDInterface();             /* build the Dialog elements */

    }// GeneralDialog()


/** Accessor
 */
    public Noise showDialog() {

        // Returns only after actionPerformed disposes the dialog or the user closes the window.
        setVisible(true);
        return noise;

    }// showDialog()

    public boolean isOKClicked() { return okClick; }


/** Listen to the button click and act
 */
    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource() == ok) {

            // Fields holding only spaces pass this check, then trim to "" and fail in the parse
            // below with the numeric-value message.
            if ((angField.getText()).equals("") || (radField.getText()).equals("")   ||
                (traField.getText()).equals("") || (temField.getText()).equals("")) {

                // Returning without dispose keeps the dialog open so the user can correct the
                // input.
                JOptionPane.showConfirmDialog(this,"Please provide complete set of noises","Error",JOptionPane.OK_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE);
                return;

            }

            // The index order 0 angular, 1 radial, 2 transverse, 3 temperature must match the
            // getNoise order used to prefill the fields.
            double[] m_noise = new double[4];
            try {
                m_noise[0] = (Double.valueOf(angField.getText().trim())).doubleValue();
                m_noise[1] = (Double.valueOf(radField.getText().trim())).doubleValue();
                m_noise[2] = (Double.valueOf(traField.getText().trim())).doubleValue();
                m_noise[3] = (Double.valueOf(temField.getText().trim())).doubleValue();
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this,"Please provide numeric noise values","Error",JOptionPane.ERROR_MESSAGE);
                return;
            }
            // This runs only after all four values parse, so a bad field leaves the noise
            // unchanged.
            noise.setNoise(m_noise);
            okClick = true;

        }// if

        // Cancel reaches this line directly, closing the dialog with okClick still false.
        dispose();


    }// actionPerformed()


/** Build the interface for dialog
 */
    private void buildGDInterface() {

        JPanel gdPanel = new JPanel();
        gdPanel.setLayout(new GridBagLayout());
        GridBagConstraints gdPanelc = new GridBagConstraints();   // used in gd Panel

        JLabel angLabel  = new JLabel("Max. Angular Noise");
        JLabel radLabel  = new JLabel("Max. Radial Noise");
        JLabel traLabel  = new JLabel("Max. Transverse Noise");
        JLabel temLabel  = new JLabel("Max. Temperature Noise");

        // Each field is prefilled with Double.toString of the current value, so 0.5 shows as
        // "0.5".
        angField = new JTextField((Double.valueOf((noise.getNoise())[0])).toString(),10);
        radField = new JTextField((Double.valueOf((noise.getNoise())[1])).toString(),10);
        traField = new JTextField((Double.valueOf((noise.getNoise())[2])).toString(),10);
        temField = new JTextField((Double.valueOf((noise.getNoise())[3])).toString(),10);

        ok = new JButton("OK");
        cancel = new JButton("Cancel");
        ok.addActionListener(this);        // add the ActionListener
        cancel.addActionListener(this);

        // set layout
        gdPanelc.fill = GridBagConstraints.BOTH;
        gdPanelc.anchor = GridBagConstraints.WEST;
        gdPanelc.weightx = 100;
        gdPanelc.weighty = 100;
        
        // One constraints object is reused for every component. Labels span grid columns 0–1 and
        // the fields sit in column 2.
        gdPanelc.insets.right = 10;
        gdPanelc.insets.left  = 20;
        gdPanelc.insets.top   = 15;
        this.add(angLabel, gdPanelc, gdPanel, 0, 0, 2, 1);
        this.add(radLabel, gdPanelc, gdPanel, 0, 1, 2, 1);
        this.add(traLabel, gdPanelc, gdPanel, 0, 2, 2, 1);
        this.add(temLabel, gdPanelc, gdPanel, 0, 3, 2, 1);
        
        
        this.add(angField, gdPanelc, gdPanel, 2, 0, 1, 1);
        this.add(radField, gdPanelc, gdPanel, 2, 1, 1, 1);
        this.add(traField, gdPanelc, gdPanel, 2, 2, 1, 1);
        this.add(temField, gdPanelc, gdPanel, 2, 3, 1, 1);

        // These inset changes come after the fields are added, so they affect only the buttons: OK
        // in column 1 and Cancel in column 2, on row 4.
        gdPanelc.insets.left = 42;
        gdPanelc.insets.right = 42;
        gdPanelc.insets.bottom = 8;
        this.add(ok, gdPanelc, gdPanel, 1, 4, 1, 1);
        this.add(cancel, gdPanelc, gdPanel, 2, 4, 1, 1);

        this.getContentPane().add(gdPanel);

    }// buildGDInterface()



  /*******************************************************************************
                                    Utility
   *****************************************************************************/

/** Put a component in position provided
 */
	private void add(Component component, GridBagConstraints gdc, JPanel panel,
                      int x, int y, int w, int h)
	{
		// Mutating the shared constraints is harmless because GridBagLayout keeps its own copy
		// when each component is added.
		gdc.gridx = x;
		gdc.gridy = y;
		gdc.gridwidth = w;
		gdc.gridheight = h;
		panel.add(component, gdc);
	}// add()

}// class GeneralDialog
