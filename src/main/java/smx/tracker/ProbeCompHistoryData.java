/*
 * Immutable record of one probe compensation entry, returned in arrays by
 * ProbeManager.probeCompHistory.
 */
package smx.tracker;

public class ProbeCompHistoryData {
    double x, y, z, temp, time, error, diameter;
    boolean inUse;

    /**
     * The argument order differs from the field list: diameter comes first, and error comes before
     * temp and time.
     */
    ProbeCompHistoryData(double diameter, double x, double y, double z,
                         double error, double temp, double time,
                         boolean inUse) {
        this.diameter = diameter;
        this.x = x;
        this.y = y;
        this.z = z;
        this.error = error;
        this.temp = temp;
        this.time = time;
        this.inUse = inUse;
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

    public double getTime() {
        return time;
    }

    public boolean inUse(){
        return inUse;
    }

    public double getError() {
        return error;
    }

    public double getDiameter() {
        return diameter;
    }
}
