package smx.utility;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the usage of ServerSocket and ports. 
 */
public class TrkServerSocket {
    ServerSocket serverSocket = null;
    int port ;
    PortUtility portUtilty = null;

    public TrkServerSocket(PortUtility portUtilty)
    {
        this.portUtilty = portUtilty;
    }
    /**
     * Create server socket and return socket.
     * @throws java.io.IOException
     */
    public ServerSocket createSocket() throws IOException
    {
        // Without a PortUtility, or with custom ports off, port 0 lets the system choose, and the
        // backlog of pending connections is 1.
        if((portUtilty == null) || (portUtilty.useCustomPort() == false))
        {
            // Create server socket on any free port
            serverSocket = new ServerSocket(0,1);
            // get port number
            port = serverSocket.getLocalPort();
        }
        else
        {
            List<Integer> bindPortExceptionList = new ArrayList<Integer>(10);
            try
            {
                while(true)
                {
                    // A port that threw BindException stays marked as in use during the loop, so
                    // it is not offered again. The loop ends with a bound socket or
                    // UtilityOutOfPortsException.
                    try {
                        // Get available port
                        port = portUtilty.getAvailablePort();

                        // Bind port to server socket
                        serverSocket = new ServerSocket(port,1);
                        break;
                    }
                    catch(BindException bindExcep)
                    {
                        // Add to exception list
                        bindPortExceptionList.add(port);
                    }
                }
            }
            finally
            {
                // Free all binding excepted ports
                for(int i = 0; i < bindPortExceptionList.size(); i++)
                {
                    int portNo = bindPortExceptionList.get(i);
                    portUtilty.closePort(portNo);
                }

            }
        }
        return serverSocket;
    }
    /**
     * Close server socket and free port
     */
    public void closeSocket()
    {
        try
        {
            if(serverSocket != null)
            {
                serverSocket.close();
                serverSocket = null;

                // The port is freed only in custom-port mode, the only mode that took it from the
                // map. Nulling serverSocket makes repeated calls do nothing.
                if((portUtilty != null) && (portUtilty.useCustomPort() == true))
                {
                    portUtilty.closePort(port);
                }
            }
        }
        catch(IOException e)
        {

        }
    }
}
