package smx.utility;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class facilitate the use of the port utility class to create a DatagramSocket
 */
public class TrkDatagramSocket {
    boolean datagramSocket = false;
    DatagramSocket dgSocket = null;
    int port;
    PortUtility portUtilty = null;

    public TrkDatagramSocket(PortUtility portUtilty)
    {
        this.portUtilty = portUtilty;
    }
    /**
     * Create DatagramSocket
     * @throws java.net.SocketException
     */
    public DatagramSocket createSocket() throws SocketException
    {
        // Without a PortUtility, or with custom ports off, the system picks the port and the map
        // is never touched.
        if((portUtilty == null) || (portUtilty.useCustomPort() == false))
        {
            // Create DatagramSocket
            dgSocket = new DatagramSocket();
            // Get port used to communicate
            port = dgSocket.getLocalPort();
        }
        else
        {
            List<Integer> bindPortExceptionList = new ArrayList<Integer>(10);
            try
            {
                while(true)
                {
                    try
                    {
                        // get free port
                        port = portUtilty.getAvailablePort();

                        // bind port to datagram socket
                        dgSocket = new DatagramSocket(port);
                        break;
                    }
                    catch(BindException bindExcep)
                    {
                        // port used
                        bindPortExceptionList.add(port);
                    }
                }
            }
            finally
            {
                // if exception list is not empty,free all ports in list
                for(int i = 0; i < bindPortExceptionList.size(); i++)
                {
                    int portNo = bindPortExceptionList.get(i);
                    portUtilty.closePort(portNo);
                }

            }
        }
        return dgSocket;
    }
    /**
     * Close used datagram socket
     */
    public void closeSocket()
    {
        if(dgSocket != null)
        {
            dgSocket.close();
            dgSocket = null;
            // Only a port taken from the map is given back to it. Because dgSocket is nulled
            // first, a second close does nothing.
            if((portUtilty != null) && (portUtilty.useCustomPort() == true))
            {
                portUtilty.closePort(port);
            }
        }
    }
}
