package smx.tracker.AppsKeystoneSim.SimulatorAPI;

/**
 * The simulated material temperature and its status bits: 1 hardware error, 2 inaccurate,
 * 64 manual, 512 supporting data inaccurate, 1024 supporting data error. Both start at 0.
 */
public class MaterialTemp implements Cloneable
{
    private double temperature;
    private int status;

    public MaterialTemp()
    {
        temperature = 0.0;
        status = 0;
    }

    /**
     * All fields are primitives, so the shallow copy is complete.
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

    public double getTemperature()
    {
        return temperature;
    }

    public void setTemperature(double value)
    {
        temperature = value;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int value)
    {
        status = value;
    }
}
