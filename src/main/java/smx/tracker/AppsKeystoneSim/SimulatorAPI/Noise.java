/*
 * Holds four noise values in a fixed order: angular, radial, transverse and temperature, with all
 * four starting at zero. getNoise returns them in a new array, and setNoise reads the first four
 * entries of its argument in the same order.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

public class Noise implements Cloneable
{
    private double angularN;
    private double radialN;
    private double transverseN;
    private double temperatureN;

    public Noise()
    {
        angularN = 0.0;
        radialN = 0.0;
        transverseN = 0.0;
        temperatureN = 0.0;
    }

    /**
     * All fields are primitives, so the shallow copy from super.clone is fully independent of the
     * original.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    public double[] getNoise()
    {
        double noiseList[] = new double [4];
        noiseList[0] = angularN;
        noiseList[1] = radialN;
        noiseList[2] = transverseN;
        noiseList[3] = temperatureN;

        return noiseList;
    }

    public void setNoise(double[] value)
    {
        angularN = value[0];
        radialN = value[1];
        transverseN = value[2];
        temperatureN = value[3];
    }
}
