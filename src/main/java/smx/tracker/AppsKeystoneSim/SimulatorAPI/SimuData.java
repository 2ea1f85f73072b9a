/*
 * Holds one simulation setup: tracker, nest and target lists, material temperature, noise, a
 * coordinate mode and a single tracker. Every getter for an object returns a clone, and the list
 * getters clone each element into a new list. The setters instead store the caller's reference, so
 * later changes the caller makes are seen here. The class also provides geometry helpers that
 * convert between spherical (azimuth from the x axis in the xy-plane, zenith from +z, distance)
 * and Cartesian coordinates, rotate and translate points, and remap zenith signs.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.util.LinkedList;

public class SimuData 
{
    private LinkedList trackerList;
    private LinkedList nestList;
    private LinkedList targetList;
    private MaterialTemp materialTemp;
    private Noise noise;
    private int coordinate;       //coordinate = 0 for cartesian; coordinate = 1 for spherical
    private Trackers tracker;

    public SimuData()
    {
        trackerList = new LinkedList();
        nestList = new LinkedList();
        targetList = new LinkedList();
        materialTemp = new MaterialTemp();
        noise = new Noise();
        coordinate = 0;
        tracker = new Trackers();
    }

    /**
     * Returns a new list of cloned trackers, so callers can change it freely without affecting the
     * stored list.
     */
    public LinkedList getTrackerList()
    {
        LinkedList clonedList = new LinkedList();
        Trackers newTracker = new Trackers();
        for (int i = 0; i < trackerList.size(); i++)
        {
            newTracker = (Trackers)((Trackers)trackerList.get(i)).clone();
            clonedList.add(i, newTracker);
        }
        return clonedList;
    }

    public LinkedList getNestList()
    {
        LinkedList clonedList = new LinkedList();
        Nest newNest = new Nest();
        for(int i = 0; i < nestList.size(); i++)
        {
            newNest = (Nest)((Nest)nestList.get(i)).clone();
            clonedList.add(i, newNest);
        }
        return clonedList;
    }

    public LinkedList getTargetList()
    {
        LinkedList  clonedList = new LinkedList();
        Target newTarget = new Target();

        for (int i = 0; i < targetList.size(); i++)
        {
            newTarget = (Target)((Target)targetList.get(i)).clone();
            clonedList.add(i, newTarget);
        }
        return clonedList;
    }

    public MaterialTemp getMaterialTemp()
    {
        return (MaterialTemp)materialTemp.clone();
    }

    public Noise getNoise()
    {
        return (Noise)noise.clone();
    }

    public int getCoord()
    {
        return coordinate;
    }

    public Trackers getTracker()
    {
        return (Trackers)tracker.clone();
    }

    /**
     * The list is stored without copying. This is how NestPanel.getSimuData commits its edited
     * lists.
     */
    public void setTrackerList(LinkedList value)
    {
        trackerList = value;
    }

    public void setNestList(LinkedList value)
    {
        nestList = value;
    }

    public void setTargetList(LinkedList value)
    {
        targetList = value;
    }

    public void setMaterialTemp(MaterialTemp value)
    {
        materialTemp = value;
    }

    public void setNoise(Noise value)
    {
        noise = value;
    }

    public void setCoord(int value)
    {
        coordinate = value;
    }

    public void setTracker(Trackers value)
    {
        tracker = value;
    }

    /**
     * Converts a spherical position to Cartesian, rotates it about Z by orientation[2], then Y by
     * orientation[1], then X by orientation[0], adds delta and converts back. For example,
     * position (0, π/2, 1) is (1, 0, 0), and with zero orientation and delta (0, 1, 0) the result
     * is (π/4, π/2, √2).
     */
    public double[] coordTransfer(double[] position, double[] delta, double[] orientation)
    {
        double[] vector_NP_RS = new double[3];
        double[] vector_NP_TS = new double[3];
        double[][] rotateX_phi = new double[3][3];
        double[][] rotateY_theta = new double[3][3];
        double[][] rotateZ_phi = new double[3][3];

        vector_NP_TS[0] = position[2] * Math.sin(position[1]) * Math.cos(position[0]);
        vector_NP_TS[1] = position[2] * Math.sin(position[1]) * Math.sin(position[0]);
        vector_NP_TS[2] = position[2] * Math.cos(position[1]);

        // New double arrays are zero-filled, so setting the diagonal to 1 makes each matrix the
        // identity before its rotation entries are written.
        for(int i=0; i<3; i++)
        {
            vector_NP_RS[i] = vector_NP_TS[i];
            for(int j=0; j<3; j++)
            {
                if(i == j)
                    rotateX_phi[i][j] = rotateY_theta[i][j] = rotateZ_phi[i][j] = 1;
            }
        }

        rotateX_phi[1][1] = Math.cos(orientation[0]);
        rotateX_phi[2][2] = Math.cos(orientation[0]);
        rotateX_phi[1][2] = -Math.sin(orientation[0]);
        rotateX_phi[2][1] = Math.sin(orientation[0]);

        rotateY_theta[0][0] = Math.cos(orientation[1]);
        rotateY_theta[0][2] = Math.sin(orientation[1]);
        rotateY_theta[2][0] = -Math.sin(orientation[1]);
        rotateY_theta[2][2] = Math.cos(orientation[1]);

        rotateZ_phi[0][0] = Math.cos(orientation[2]);
        rotateZ_phi[0][1] = -Math.sin(orientation[2]);
        rotateZ_phi[1][0] = Math.sin(orientation[2]);
        rotateZ_phi[1][1] = Math.cos(orientation[2]);

        double[] vector1 = MatrixTimesVector(rotateZ_phi, vector_NP_RS);
        double[] vector2 = MatrixTimesVector(rotateY_theta, vector1);
        double[] vector3 = MatrixTimesVector(rotateX_phi, vector2);
        double[] result_TD = new double[3];

        for(int i=0; i<3; i++)
            result_TD[i] = vector3[i] + delta[i];

        return cart_to_sphere(result_TD[0], result_TD[1], result_TD[2]);
    }

    /**
     * Assumes a 3x3 matrix and a 3-element vector, and accumulates into a zero-filled result.
     */
    public double[] MatrixTimesVector(double[][] matrix_La, double[] vector_Lb)
    {
        double[] vector_product = new double[3];
        for(int i=0; i<3; i++)
        {
            for(int j=0; j<3; j++)
            {
                vector_product[i] += matrix_La[i][j] * vector_Lb[j];
            }
        }
        return vector_product;
    }


    /**
     * For example, (π/2, π/2, 2) gives approximately (0, 2, 0).
     */
    public double[] sphere_to_cart(double azimuth, double zenith, double distance)
    {
        double coordinate[] = new double[3];

        coordinate[0] = distance * Math.sin(zenith) * Math.cos(azimuth);
        coordinate[1] = distance * Math.sin(zenith) * Math.sin(azimuth);
        coordinate[2] = distance * Math.cos(zenith);

        return coordinate;
    }

    /**
     * Returns null for the origin, where no direction exists. The azimuth is built from atan and
     * quarter-turn corrections and then wrapped into [-π, π]. For example, (1, -1, 0) gives atan =
     * -π/4, adds π twice to reach 7π/4, and wraps to -π/4, with zenith π/2 and distance √2.
     */
    public double[] cart_to_sphere(double x, double y, double z)
    {
        double position[] = new double[3];

        if (x != 0)
        {
            position[0] = Math.atan(y / x);

            if((x < 0.0 && y >= 0.0) || (x > 0.0 && y < 0.0))
                position[0] = position[0] + Math.PI;
        }
        else if (y == 0)
        {
            if (z == 0)
                return null;
            position[0] = 0.0;
        }
        else
            position[0] = Math.PI / 2.0;

        if (y < 0)
            position[0] = position[0] + Math.PI;

        position[2] = Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0) + Math.pow(z, 2.0));
        position [1] = Math.acos(z / position[2]);

        position[0] = Math.IEEEremainder(position[0], 2.0*Math.PI);
        position[1] = Math.IEEEremainder(position[1], 2.0*Math.PI);

        return position;
    }

    /**
     * Adds π to the azimuth and negates the zenith, wrapping both into [-π, π]. sphere_to_cart
     * maps the input and the output to the same point. For example, (0.5, -1, 3) becomes (0.5-π,
     * 1, 3).
     */
    public double[] back_to_front(double azimuth, double zenith, double distance)
    {
        double[] temp_old = new double[3];
        double[] temp_new = new double[3];

        temp_old[0] = azimuth;
        temp_old[1] = zenith;

        temp_new[0] = Math.IEEEremainder(temp_old[0]+Math.PI, 2.0*Math.PI);
        temp_new[1] = Math.IEEEremainder(-temp_old[1], 2.0*Math.PI);
        temp_new[2] = distance;

        return temp_new;
    }

}
