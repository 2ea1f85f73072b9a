package smx.utility;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class facilitate clients to use and release ports , used for communication in TCP or UDP socket.
 */
public class PortUtility {
    // Data.
    private int startRange = 0;
    private int endRange = 0;
    private boolean useCustomPort = false;
    /**
     * Maps each port in the range to true while handed out and false while free.
     */
    Map<Integer,Boolean> portMap = new HashMap<Integer,Boolean>();
    PrintWriter debugWriter = null;
    /**
     * This constructor doesn't support range but change port option.
     * @param useCustomPort
     */
    public PortUtility( boolean useCustomPort)
    {
        // With a range of 0 to 0, the map holds the single entry 0.
        this(0, 0, useCustomPort, null);
    }
    /**
     *
     * @param startRange
     * @param endRange
     * @param useCustomPort
     * @param debugWriter
     */
    public PortUtility(int startRange , int endRange, boolean useCustomPort, PrintWriter debugWriter)
    {
        this.startRange = startRange;
        this.endRange = endRange;
        this.useCustomPort = useCustomPort;
        this.debugWriter = debugWriter;

        // The bounds may be given in either order. Both ends are included, so 5000 and 5002 give
        // ports 5000, 5001 and 5002.
        int maxPort = Math.max(this.endRange,this.startRange);
        int minPort = Math.min(this.endRange, this.startRange);


        for(int i= minPort; i <= maxPort;i++)
        {
            portMap.put(i, false);
        }
    }
    /**
     * Check if any port is available between start range and end range
     */
    public boolean checkIfAnyPortAvailable()
    {
        boolean availablePort = false;
        Iterator<Map.Entry<Integer,Boolean>> portIter = portMap.entrySet().iterator();
        Map.Entry<Integer,Boolean> pair;
        while(portIter.hasNext())
        {
            pair = portIter.next();
            if(pair.getValue().booleanValue() == false)
            {
                availablePort = true;
                break;
            }
        }
        return availablePort;
    }
    /**
     * get unused port
     * @throws UtilityOutOfPortsException - All port are occupied
     */
    public int getAvailablePort() throws UtilityOutOfPortsException{
        Iterator<Map.Entry<Integer,Boolean>> portIter = portMap.entrySet().iterator();
        Map.Entry<Integer,Boolean> pair;
        while(portIter.hasNext())
        {
            pair = portIter.next();
            if(pair.getValue().booleanValue() == false)
            {
                int freePort = pair.getKey().intValue();
                if(debugWriter != null)
                    debugWriter.println("OPEN PORT: " + freePort + " " + new Date().toString());
                // replace on an existing key is not a structural change, so it is made while the
                // iterator is still open but is not used again.
                portMap.replace(freePort, true);
                return freePort;
            }
        }
        throw new UtilityOutOfPortsException();
    }
    /**
     * Close port and mark port as unused
     * @param port
     */
    public void closePort(int port)
    {
        if(debugWriter != null)
            debugWriter.println("CLOSE PORT: " + port + " " + new Date().toString());
        // Ports outside the range are logged but otherwise ignored, so they never enter the map.
        if(portMap.containsKey(port))
        {
            portMap.replace(port, false);
        }
    }
    public boolean useCustomPort() {
        return this.useCustomPort;
    }
    public int startRange() {
        return this.startRange;
    }
    public int endRange() {
        return this.endRange;
    }
}
