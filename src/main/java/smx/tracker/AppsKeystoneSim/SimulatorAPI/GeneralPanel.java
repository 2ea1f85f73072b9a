package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Panel for opening and saving the .dat model file, showing and editing noise levels, and
 * switching the nest coordinate system.
 */
public class GeneralPanel
    extends mainPanel
    implements ActionListener
{// class GeneralPanel

    private SimuData     simuData;        // simulation information
    private LinkedList   trackerList,     // tracker information
                         nestList,        // nest information
                         targetList;      // target information
    private MaterialTemp materialTemp;    // material temperature
    private Noise        noise;           // noise information
    private int          coordinate;      // coordinate System
                                          // 0 -- Cartesian
                                          // 1 -- Spherical


    private JFrame       parent;          // the parent frame
    private JButton      save,            // the relative button
                         saveAs,
                         open,
                         modify;
    private JRadioButton cartesian,       // radio button for coordinate system
                         spherical;
    private JLabel       fileName,        // the current file name and status
                         fileStatus,
                         ANLabel,         // noise information Label
                         RNLabel,
                         TrNLabel,
                         TeNLabel;


    private JFileChooser chooser;         // the FileDialog for Open and Save File
    private String       dataFile;        // current TrackerSimulator Data file
    private TrackerSimInterface trkKeystoneSim;  //parent


  /*************************************************************************
                                 Constructor
   *************************************************************************/

/** Constructor
 */
    public GeneralPanel(JFrame o_parent, TrackerSimInterface o_trkKeystoneSim) {

        this.setLayout(new BorderLayout());
        parent = o_parent;
        trkKeystoneSim = o_trkKeystoneSim;

        // initialize each variables
        chooser = createFileChooser();
        dataFile = "";
        simuData = new SimuData();
        trackerList = new LinkedList();
        nestList = new LinkedList();
        targetList = new LinkedList();
        noise = new Noise();
        materialTemp = new MaterialTemp();
        // This value is replaced when buildGeneralPanel loads temp.dat.
        coordinate = simuData.getCoord();

        // build and show the interface of GeneralPanel
        buildGeneralPanel();

    }// GeneralPanel()


  /*************************************************************************
                              Accessor option
   *************************************************************************/

/** Set current simuData to be this simuData
 */
    public void setSimuData(SimuData o_simuData) {

        // Labels and radio buttons are not refreshed here.
        simuData = o_simuData;
        trackerList = simuData.getTrackerList();
        nestList = simuData.getNestList();
        targetList = simuData.getTargetList();
        materialTemp = simuData.getMaterialTemp();
        noise = simuData.getNoise();
        coordinate = simuData.getCoord();

        if (getModifiedFlag())
            fileStatus.setText("Modified");

    }// setSimuData()


/** Get current simuData
 */
    public SimuData getSimuData() {

        // The panel's fields are pushed back first, so callers see edits made since setSimuData.
        simuData.setTrackerList(trackerList);
        simuData.setNestList(nestList);
        simuData.setTargetList(targetList);
        simuData.setMaterialTemp(materialTemp);
        simuData.setNoise(noise);
        simuData.setCoord(coordinate);
        // With an empty tracker list, simuData keeps whatever tracker it already had.
        if (trackerList.size() != 0)
            simuData.setTracker((Trackers) trackerList.getFirst());  //choose the first
        return simuData;

    }// getSimuData()


  /*************************************************************************
                                Utility
   ************************************************************************/

/* Format the FileChooser
 */
    private JFileChooser createFileChooser() {

        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File("."));    // set the directory
        fc.setFileFilter( new FileFilter() {      // format the chooser
            public boolean accept(File f) {
                // Directories are accepted so the user can navigate. The extension check ignores
                // case.
                return f.getName().toLowerCase().endsWith(".dat") || f.isDirectory();
            }
            public String getDescription() { return "Tracker Simulation Data (.dat)"; }
        });
        fc.setMultiSelectionEnabled(false);   // can not open multiple files
        return fc;

    }// createFileChooser()


/* Act depending on the button pressed
 */
    public void actionPerformed(ActionEvent evt) {

        Object source = evt.getSource();

        if (source == open) {  // open button pressed
            // pop up the file dialog
            chooser.setDialogTitle("Open");
            chooser.rescanCurrentDirectory();            // get the new dir.
            if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                File selected = chooser.getSelectedFile();
                if (!selected.canRead()) {
                    JOptionPane.showMessageDialog(parent, selected.getPath() + " " + "cannot be read", "ERROR", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                LinkedList oldTrackers = trackerList;
                // The file is loaded first because setRadioButton and setLabel read the coordinate
                // and noise that loadData sets.
                loadData(selected.getPath());
                if (trackerList != oldTrackers) {  // new Model File
                    dataFile = selected.getPath();
                    fileName.setText(selected.getName());
                    fileStatus.setText("Original");
                }
                setRadioButton();    // set Cartes./Spheric. button
                setLabel();          // set values on labels
                setModifiedFlag(true);
            }// if

        } else if (source == saveAs) {  // saveAs button pressed
            // popup the file dialog
            chooser.setDialogTitle("Save as");  // set title
            chooser.rescanCurrentDirectory();
            if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                dataFile = (chooser.getSelectedFile()).getPath();
                fileName.setText((chooser.getSelectedFile()).getName());
                fileStatus.setText("Original");
                // saveData takes noise and coordinate from simuData but the lists and material
                // temperature from this panel's fields, so the first two are synced here.
                simuData.setNoise(noise);
                simuData.setCoord(coordinate);
                saveData();
            }// if

        } else if (source == save) {  // if Save button pressed.
            simuData.setNoise(noise);
            simuData.setCoord(coordinate);
            saveData();

        } else if (source == modify) {
            GeneralDialog gd = new GeneralDialog(parent, "Modify Noise Level", noise);
            // This blocks until the modal dialog closes. The simulator receives the returned noise
            // whether OK or Cancel was pressed.
            noise = gd.showDialog();
            // if cancel, return false
            trkKeystoneSim.setSimNoiseData(noise);
            if (gd.isOKClicked()) {
                setLabel();
                fileStatus.setText("Modified");
                setModifiedFlag(true);
            } else {
                // Cancel clears the modified flag.
                setModifiedFlag(false);
            }

        } else if (source == cartesian) {  //Cartesian coordinate system

            // Nest positions are rewritten in place through SimuData's conversion. Trackers are
            // not converted.
            boolean convert = (coordinate != 0);
            if (coordinate == 1)   // the current coordinate system is spherical
                fileStatus.setText("Modified");
            coordinate = 0;
            // change nestList from Spherical to Cartesian coordnate.
            for (int i = 0; convert && i<nestList.size(); i++) {

                Nest nest = (Nest) nestList.get(i);
                double[] sphe_location = nest.getPosition();
                nest.setAbsPosition(simuData.sphere_to_cart(sphe_location[0], sphe_location[1], sphe_location[2]));

            }// for
            setModifiedFlag(true);
            trkKeystoneSim.setSimCoordinate(0);  //tell simulator

        } else {  //spherical coordinate system

            boolean convert = (coordinate != 1);
            if (coordinate == 0)    // the current coordinate system is cartesian
                fileStatus.setText("Modified");
            coordinate = 1;
            // change nestList from Cartesian to Spherical coordinate.
            for (int i = 0; convert && i<nestList.size(); i++) {

                Nest nest = (Nest) nestList.get(i);
                double[] cart_location = nest.getPosition();
                nest.setAbsPosition(simuData.cart_to_sphere(cart_location[0], cart_location[1], cart_location[2]));

            }// for
            setModifiedFlag(true);
            trkKeystoneSim.setSimCoordinate(1);  //tell simulator

        }// if

    }// actionPerformed()


/** Load data from a file
 */
    private void loadData(String fileName){

        // Records are collected into new lists, and the fields are replaced only after the whole
        // file parses. If a line throws, the old lists stay, but material temperature, noise and
        // coordinate values read before that line remain changed.
        LinkedList o_trackerList = new LinkedList();
        LinkedList o_nestList = new LinkedList();
        LinkedList o_targetList = new LinkedList();

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(fileName));
            String line = null;
            while ( (line = br.readLine()) != null ) {
                String tname = "";
                String cname = "";
                int k, m;
                // Text after ';' is dropped. Then the first quoted string becomes the name and the
                // second the classmate, and both are cut out before tokenizing so names may
                // contain spaces. Example: TARGET "T1" "" NO gives name "T1" and classmate "".
                String newline = line;
                // remove comments
                if ((k = line.indexOf(';')) != -1)  // comment found
                    newline = line.substring(0,k);
                if ((newline.trim()).equals(""))  // nothing left
                    continue;
                if (((k = newline.indexOf('"',0)) != -1) && ((m = newline.indexOf('"',k+1)) != -1)) {  // find the tracer name
                    tname = newline.substring(k+1,m);
                    newline = newline.substring(0,k) + newline.substring(m+1);    // remove the tracer name
                }
                if (((k = newline.indexOf('"',0)) != -1) && ((m = newline.indexOf('"',k+1)) != -1)) {  // find the classmate name
                    cname = newline.substring(k+1,m);
                    newline = newline.substring(0,k) + newline.substring(m+1);    // remove the classmate name
                }
                // remove all the spaces and tracer name
                StringTokenizer st = new StringTokenizer(newline," \t\n\r");
                // A line holding only quoted names has no keyword token. That throws
                // NoSuchElementException and ends in the corruption message.
                String newStr = st.nextToken();
                if (newStr.equals("TRACKER")) {  // read in the Tracker properties

                    Trackers tracker = new Trackers();
                    tracker.setName(tname);
                    tracker.setIPAddress(st.nextToken());
                    if (cname != null)   // set the classmate
                        tracker.setClassmate(cname);
                    double[] tempPosition = new double[3];
                    double[] tempRotation = new double[3];
                    for (int i=0; i<3; i++)
                        tempPosition[i] = (Double.valueOf(st.nextToken())).doubleValue();
                    for (int i=0; i<3; i++)
                        tempRotation[i] = (Double.valueOf(st.nextToken())).doubleValue();
                    tracker.setAbsPosition(tempPosition, tempRotation);
                    // add Trackers to trackerList
                    o_trackerList.add(tracker);

                } else if (newStr.equals("NEST")) {  // read in the Nest properties

                    Nest nest = new Nest();
                    nest.setNestName(tname);
                    if (cname != null)   // set the classmate
                        nest.setClassmateName(cname);
                    double[] tempPosition = new double[3];
                    for (int i=0; i<3; i++)
                        tempPosition[i] = (Double.valueOf(st.nextToken())).doubleValue();
                    nest.setAbsPosition(tempPosition);
                    // add Nest to nestList
                    o_nestList.add(nest);

                } else if (newStr.equals("TARGET")) {  // read in data into the Target

                    Target target = new Target();
                    target.setTargetName(tname);   // name
                    target.setClassmate(cname);    // classmate
                    String status = st.nextToken();
                    // Only the exact token YES marks a target Blocked; any other token clears the
                    // status.
                    if (status.equals("YES"))  // status
                        target.setTargetStatus("Blocked");
                    else
                        target.setTargetStatus("");
                    // add in the target list.
                    o_targetList.add(target);

                } else if (newStr.equals("MATERIAL_TEMP")) {  // read in material temperature data
                    // read in the material temperature from dat file
                    materialTemp.setTemperature(Double.valueOf(st.nextToken()));
                    materialTemp.setStatus(Integer.valueOf(st.nextToken()));
                } else if (newStr.equals("NOISE")) {   // noise

                    // read in the noise information from the dat file
                    double[] m_noise = new double[4];
                    // Values are read in groups of four, so a later group overwrites an earlier
                    // one. Example: "NOISE 1 2 3 4" gives [1,2,3,4]. A count that is not a
                    // multiple of four throws, and a line with no values stores all zeros.
                    while (st.countTokens() != 0)
                        for (int i=0; i<4; i++)
                            m_noise[i] = (Double.valueOf(st.nextToken())).doubleValue();
                    noise.setNoise(m_noise);
                } else if (newStr.equals("COORDINATE_SYSTEM_TYPE")) {  //read in coordinate type
                    // read in the coordinate system type
                    if (st.countTokens() != 0) {
                        coordinate = ((Integer.valueOf(st.nextToken())).intValue()); // 0 -- Cartesian, 1 -- Spherical
                        // Any value other than 0 or 1 falls back to Cartesian.
                        if (coordinate < 0 || coordinate > 1)
                        // default is cartesian if coordinate illegal
                            coordinate = 0;
                    }// if
                }// if
            }// while
            br.close();

            trackerList = o_trackerList;
            nestList = o_nestList;
            targetList = o_targetList;
            // Each tracker gets a derived nest named "TMR_" + tracker name. When the tracker has a
            // classmate, it also gets a target named after that classmate, with "TMR_" + tracker
            // name as its classmate. saveData skips these entries, so they are rebuilt on every
            // load instead of being stored.
            for (int j = 0; j<trackerList.size(); j++) {   //adding TMR infomation
                Trackers tempTracker = (Trackers) trackerList.get(j);
                Nest nest = new Nest();
                if (!(tempTracker.getClassmate()).equals(""))
                    nest.setClassmateName(tempTracker.getClassmate());   //need classmate
                nest.setNestName("TMR_" + tempTracker.getName());
                double[] TMR_location = Constants.TMR_LOCATION;
                //compute TMR location
                double[] position = simuData.coordTransfer(TMR_location, tempTracker.getPosition(), tempTracker.getRotation());
                // coordTransfer output is treated as spherical and converted only in Cartesian
                // mode. This runs after the whole file is read, so a COORDINATE_SYSTEM_TYPE line
                // anywhere in the file is already applied.
                if (coordinate == 0) // Cartesian
                    position = simuData.sphere_to_cart(position[0], position[1], position[2]);
                nest.setAbsPosition(position);
                nestList.add(nest);
                // add TMR into TargetList
                Target tempTarget = new Target();
                if (!(tempTracker.getClassmate()).equals("")) {
                    tempTarget.setTargetName(tempTracker.getClassmate());
                    tempTarget.setClassmate("TMR_" + tempTracker.getName());
                    targetList.add(tempTarget);
                }// if
            }// for

            // When the file holds no tracker, a default tracker and its TMR nest are added. No TMR
            // target is added because the default has no classmate.
            if (trackerList.size() == 0) { // add default if no tracker available

                Trackers tempTracker = new Trackers();
                tempTracker.setIPAddress("128.128.128.100");
                tempTracker.setName("DefaultTracker");
                trackerList.add(tempTracker);

                // add TMR default to the nest list.
                Nest nest = new Nest();
                nest.setNestName("TMR_DefaultTracker");
                double[] TMR_location = Constants.TMR_LOCATION;
                //compute TMR location
                double[] position = simuData.coordTransfer(TMR_location, tempTracker.getPosition(), tempTracker.getRotation());
                if (coordinate == 0) // Cartesian
                        position = simuData.sphere_to_cart(position[0], position[1], position[2]);
                nest.setAbsPosition(position);
                nestList.add(nest);
            }// if

        } catch (IOException e) {

            // The lists are not replaced here; the default tracker and nest are appended to the
            // current ones.
            Trackers tempTracker = new Trackers();
            tempTracker.setIPAddress("128.128.128.100");
            tempTracker.setName("DefaultTracker");
            trackerList.add(tempTracker);

            Nest nest = new Nest();
            nest.setNestName("TMR_DefaultTracker");
            double[] TMR_location = Constants.TMR_LOCATION;
            //compute TMR location
            double[] position = simuData.coordTransfer(TMR_location, tempTracker.getPosition(), tempTracker.getRotation());
            // converted only in Cartesian mode, as above
            if (coordinate == 0) // Cartesian
                position = simuData.sphere_to_cart(position[0], position[1], position[2]);

            nest.setAbsPosition(position);
            nestList.add(nest);

        } catch (NoSuchElementException | NumberFormatException e) {
            // After this message the panel keeps the previous lists.
            JOptionPane.showMessageDialog(parent,fileName + " " + "File corruption", "ERROR", JOptionPane.ERROR_MESSAGE);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // nothing more can be done
                }
            }
        }

    }// loadData()


/** Save data to the fileName in the linkedlist
 */
    private void saveData() {

        try {
            // The file is overwritten. Sections are written in the order loadData accepts, and
            // derived TMR_ nests and targets are left out.
            PrintWriter pw = new PrintWriter(new FileWriter(dataFile), true);
            pw.println(";tracker information");

            for (int i = 0; i < trackerList.size(); i++) {

                Trackers temp;
                temp = (Trackers) trackerList.get(i);
                pw.print(("TRACKER" + " \"" + temp.getName() + "\" " + temp.getIPAddress() + " "));
                double[] tracker_pos = temp.getPosition();
                for (int j = 0; j < 3; j++)
                    pw.print((Double.valueOf(tracker_pos[j]).toString()) + " ");  //x y z
                double[] tracker_rot = temp.getRotation();
                for (int j = 0; j < 3; j++)
                    pw.print((Double.valueOf(tracker_rot[j]).toString()) + " ");
                // The classmate comes after the six numbers. loadData extracts quoted strings
                // wherever they appear, so this position is accepted.
                if (!(temp.getClassmate()).equals(""))
                    pw.print(("\"" + temp.getClassmate() + "\"")); //only if tracker has a classmate
                pw.println("");

            }// for
            pw.println(";nest information");

            for (int i = 0; i < nestList.size(); i++) {

                Nest nestTemp;
                nestTemp = (Nest) nestList.get(i);
                if (!(nestTemp.getNestName()).startsWith("TMR_")) {

                    pw.print(("NEST" + " \"" + nestTemp.getNestName() + "\" "));
                    double[] theNest_pos = nestTemp.getPosition();
                    for (int j = 0; j < 3; j++)
                        pw.print((Double.valueOf(theNest_pos[j]).toString()) + " ");       //nest (x,y,z)
                    if (!"".equals(nestTemp.getClassmateName()))
                        pw.print(("\""+ nestTemp.getClassmateName() +"\""));
                    pw.println("");

                }// if
            }// for
            pw.println(";target information");

            for (int i = 0; i < targetList.size(); i++) {

                Target targetTemp;
                targetTemp = (Target) targetList.get(i);
                //deviced whether it is current tracer's classmate or not
                if (targetTemp.getClassmate().equals("") || !targetTemp.getClassmate().startsWith("TMR_")) {

                    // Both quoted strings are always written, even an empty classmate, so loadData
                    // still finds the classmate as "".
                    pw.print(("TARGET" + " \"" + targetTemp.getTargetName() + "\"" + " " + "\"" + targetTemp.getClassmate() + "\"" + " "));
                    if ((targetTemp.getTargetStatus()).equals(""))
                        pw.print("NO");
                    else
                        pw.print("YES");
                    pw.println("");

                }// if
            }// for
            pw.println(";material temperature");
            pw.print("MATERIAL_TEMP" + " " + (materialTemp.getTemperature() + " " + materialTemp.getStatus()));
            pw.println("");

            pw.println(";noise");
            pw.print("NOISE" + " ");
            // The values come from simuData, which callers must sync first.
            double[] noiseValues = (simuData.getNoise()).getNoise();
            for (int j = 0; j < 4; j++)
                pw.print((Double.valueOf(noiseValues[j]).toString()) + " ");
            pw.println("");
            pw.println(";coordinate system");
            pw.print("COORDINATE_SYSTEM_TYPE" + " " + (simuData.getCoord()));
            pw.println("");

            pw.close();

        } catch (IOException e) {

            JOptionPane.showMessageDialog(parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

        }// try and catch

    }// saveData()


/** Set the Label elements
 */
    private void setLabel() {

        ANLabel.setText((Double.valueOf(noise.getNoise()[0])).toString());
        RNLabel.setText((Double.valueOf(noise.getNoise()[1])).toString());
        TrNLabel.setText((Double.valueOf(noise.getNoise()[2])).toString());
        TeNLabel.setText((Double.valueOf(noise.getNoise()[3])).toString());

    }// setLabel


/** Set the radio Button Status
 */
    private void setRadioButton() {

        // Values other than 0 and 1 leave both buttons as they were.
        if (coordinate == 0) {
        // Cartesian
            cartesian.setSelected(true);
            spherical.setSelected(false);
        } else if (coordinate == 1) {
        // Spherical
            cartesian.setSelected(false);
            spherical.setSelected(true);
        }// if

    }// setRadioButton()


/** Add a radio button with label, group to panel and add a actionlistener
 */
    private JRadioButton addRadioButton(JPanel panel, ButtonGroup group,
                                        String label, boolean state)
    {
     // Utility
		JRadioButton button = new JRadioButton(label, state);
		// Both radio buttons report to this panel's actionPerformed. The ButtonGroup keeps at most
		// one of them selected.
		button.addActionListener(this);
		group.add(button);
		panel.add(button);
		return button;
	}// addRadioButton


/** Put a component in position provided
 */
	private void add(Component component, GridBagConstraints gdc, JPanel panel,
                      int x, int y, int w, int h)
	{
        // Utility
		gdc.gridx = x;
		gdc.gridy = y;
		gdc.gridwidth = w;
		gdc.gridheight = h;
		panel.add(component, gdc);
	}// add


/** To build up the GeneralPanel elements ..  the 3 partitions and etc.
 */
    private void buildGeneralPanel() {

        // Create the Buttons
        save = new JButton("Save");
        saveAs = new JButton("Save As...");
        open = new JButton("Open...");
        modify = new JButton("Modify...");
        // Make them ActionListener
        save.addActionListener(this);
        saveAs.addActionListener(this);
        open.addActionListener(this);
        modify.addActionListener(this);
        // Create the Labels
        fileName = new JLabel("None");
        fileStatus = new JLabel("Unknown");
        // South Panel (I) Cartesien/Spherical coordinate system
        JPanel choice = new JPanel();    // choose Cartesien/Spherical coordinate system
        ButtonGroup bg = new ButtonGroup();
        // Both start unselected. setRadioButton selects one once the coordinate is known.
        cartesian = addRadioButton(choice, bg, "Cartesian", false);
        spherical = addRadioButton(choice, bg, "Spherical", false);
        Border border = BorderFactory.createEtchedBorder();
        choice.setBorder(BorderFactory.createTitledBorder(border, "Coordinate System"));
        this.add(choice, BorderLayout.SOUTH);

        // Center Panel (II) noises information
        JPanel parameters = new JPanel();
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();   // used in parameter Panel

        parameters.setLayout(gb);
        TitledBorder pborder = BorderFactory.createTitledBorder(border, "Noise Parameter");
        JLabel angLabel  = new JLabel("Max. Angular Noise");
        JLabel radLabel  = new JLabel("Max. Radial Noise");
        JLabel traLabel  = new JLabel("Max. Transverse Noise");
        JLabel temLabel  = new JLabel("Max. Temperature Noise");

        ANLabel = new JLabel();
        RNLabel = new JLabel();
        TrNLabel = new JLabel();
        TeNLabel = new JLabel();

        // set layout
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 100;
        gbc.weighty = 100;
        gbc.insets.right = 45;
        gbc.insets.left = 30;
        gbc.insets.bottom = 3;
        
        this.add(angLabel, gbc, parameters, 0, 0, 1, 1);
        this.add(radLabel, gbc, parameters, 0, 1, 1, 1);
        this.add(traLabel, gbc, parameters, 0, 2, 1, 1);
        this.add(temLabel, gbc, parameters, 0, 3, 1, 1);
        
        this.add(ANLabel, gbc, parameters, 1, 0, 2, 1);
        this.add(RNLabel, gbc, parameters, 1, 1, 2, 1);
        this.add(TrNLabel, gbc, parameters, 1, 2, 2, 1);
        this.add(TeNLabel, gbc, parameters, 1, 3, 2, 1);

        // The labels must already exist here. They show the noise built in the constructor until
        // temp.dat is loaded.
        setLabel();  // set the values of the noise labels

        gbc.insets.bottom = 2;
        gbc.insets.right = 5;
        this.add(modify, gbc, parameters, 3, 4, 1, 1);  //Modify Button
        parameters.setBorder(pborder);
        this.add(parameters, BorderLayout.CENTER);

        // Top partition (III) File operation
        JPanel oper = new JPanel();
        oper.setLayout(gb);
        TitledBorder oborder = BorderFactory.createTitledBorder(border, "File operation");
        JLabel fLabel  = new JLabel("Current Model File");

        this.add(fLabel, gbc, oper, 0, 0, 1, 1);
        this.add(fileName, gbc, oper, 1, 0, 1, 1);
        this.add(fileStatus, gbc, oper, 2, 0, 1, 1);
        // The first row of this panel inherits the insets left from the noise panel: left 30,
        // right 5, top 0, bottom 2.
        gbc.insets.left = 40;
        gbc.insets.right = 45;
        gbc.insets.top = 5;
        gbc.insets.bottom = 5;
        this.add(save, gbc, oper, 0, 1, 1, 1);
        this.add(saveAs, gbc, oper, 1, 1, 1, 1);
        this.add(open, gbc, oper, 2, 1, 1, 1);
        oper.setBorder(oborder);
        this.add(oper, BorderLayout.NORTH);

        // Load the temp SimuData
        loadData("temp.dat");
        dataFile = "temp.dat";
        fileName.setText("temp.dat");
        fileStatus.setText("Original");
        setRadioButton();
        setLabel();
        setModifiedFlag(true);

    }// buildGeneralPanel


}// class GeneralPanel
