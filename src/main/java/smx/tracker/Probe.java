/*
 * Holds one probe's settings and calibration state, as built from parser data and updated by
 * ProbeManager. The public constructors chain into the package-private full constructor; the
 * shorter ones fill in the CUSTOM type and zero or -1 defaults. originalName and
 * originalAdapterName keep the names the probe was loaded under, so ProbeManager.modifyProbe can
 * still locate the stored record after setName or setAdapterName. Flags are stored as ints, where
 * 0 means false and any other value means true.
 */
package smx.tracker;

public class Probe {
    private String name, originalName;
    private String adapterName, originalAdapterName;
    private double dateOfCalibration;
    private double diameter;
    private double length;
    private double x, y, z, temp;
    private int type = 0;
    private int active = 0;
    private int compensated = 0;
    private int factory = 0;
    private String kinematicSerialNumber = "";
    /**
     * -1 is the default, and ProbeManager also sets it for non-kinematic compensation.
     */
    private double error = -1;
    private boolean errSupported = false;

    /**
     * Values for the type field; both short constructors use CUSTOM.
     */
    public static final int STANDARD = 0;
    public static final int CUSTOM = 1;
    public static final int KINEMATIC = 2;

    public Probe(String name, String adapterName, double diameter) {
        this(name, adapterName, diameter, 0, 0, 0, 0, 0, CUSTOM, 0, -1, 0, 0);
    }

    @Deprecated
    public Probe(String name, String adapterName, double diameter, double length) {
        this(name, adapterName, diameter, 0, 0, 0, 0, 0, CUSTOM, 0, length, 0, 0);
    }

    public Probe(String name, String adapterName, double diameter,
        double xCoor, double yCoor, double zCoor,
        double dateOfCalib, double tempAtCalibration, int type,
        int isactive, double len, int isCompensated, int factory) {

        this (name, adapterName, diameter,
            xCoor, yCoor, zCoor,
            dateOfCalib, tempAtCalibration, type,
            isactive, -1, isCompensated, factory,
            "", -1, false);
    }

    /**
     * The only constructor that sets the serial number, error and error-supported fields; the
     * public constructors pass an empty serial, -1 and false.
     */
    Probe(String name, String adapterName, double diameter,
        double xCoor, double yCoor, double zCoor,
        double dateOfCalib, double tempAtCalibration, int type,
        int isactive, double len, int isCompensated, int factory,
        String serialNumber, double error, boolean isErrSupported) {

        this.name = name;
        // The originals start equal to the current names and change only through setOriginalName
        // and seetOriginalAdapterName.
        this.originalName = name;
        this.adapterName = adapterName;
        this.originalAdapterName = adapterName;
        this.diameter = diameter;
        x = xCoor;
        y = yCoor;
        z = zCoor;
        dateOfCalibration = dateOfCalib;
        temp = tempAtCalibration;
        this.type = type;
        active = isactive;
        length = len;
        compensated = isCompensated;
        this.factory = factory;
        kinematicSerialNumber = serialNumber;
        this.error = error;
        errSupported = isErrSupported;
    }

    /**
     * Copies every field except originalName, originalAdapterName, kinematicSerialNumber, error
     * and errSupported, which keep their initial values: null, null, an empty string, -1 and
     * false.
     */
    Probe(Probe source) {
        this.name = source.name;
        this.adapterName = source.adapterName;
        this.diameter = source.diameter;
        x = source.x;
        y = source.y;
        z = source.z;
        dateOfCalibration = source.dateOfCalibration;
        temp = source.temp;
        type = source.type;
        active = source.active;
        length = source.length;
        compensated = source.compensated;
        factory = source.factory;
    }

    public String getName() {
        return name;
    }

    public String getAdapterName() {
        return adapterName;
    }

    public double getDateOfCalibration() {
        return dateOfCalibration;
    }

    public double getDiameter() {
        return diameter;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getTemp() {
        return temp;
    }

    @Deprecated
    public double getLength() {
        return length;
    }

    public int type() {
        return type;
    }

    String getOriginalName() {
        return originalName;
    }

    String getOriginalAdapterName() {
        return originalAdapterName;
    }

    /**
     * Any nonzero value counts as active, not just 1.
     */
    public boolean active() {
        if (active == 0) {
            return false;
        }
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    void setAdapterName(String adapName) {
        adapterName = adapName;
    }

    public void setDiameter(double d) {
        diameter = d;
    }

    @Deprecated
    public void setLength(double len) {
        length = len;
    }

    void setOriginalName(String name) {
        originalName = name;
    }

    void seetOriginalAdapterName(String adapName) {
        originalAdapterName = adapName;
    }

    void setActive(boolean isActive) {
        // Stored as 1 or 0 to match the int form used by the constructors.
        active = (isActive == true) ? 1 : 0;
    }

    void setX(double xCoor) {
        x = xCoor;
    }

    void setY(double yCoor) {
        y = yCoor;
    }

    void setZ(double zCoor) {
        z = zCoor;
    }

    void setTemp(double temperature) {
        temp = temperature;
    }

    void setDateOfCalibration(double dateOfCalib) {
        dateOfCalibration = dateOfCalib;
    }

    void setCompensated(boolean isCompensated) {
        compensated = (isCompensated == true) ? 1 : 0;
    }

    public boolean compensated() {
        if (compensated == 0) {
            return false;
        }
        return true;
    }

    public String getSerialNumber() {
        return kinematicSerialNumber;
    }

    void setError(double error) {
        this.error = error;
    }

    public double getError() {
        return error;
    }

    void setErrorSupported(boolean errorSupported) {
        errSupported = errorSupported;
    }

    public boolean isErrorSupported() {
        return errSupported;
    }
}
