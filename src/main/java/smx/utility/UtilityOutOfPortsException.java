package smx.utility;

import java.net.SocketException;

/**
 * Exception is used when all ports in the port map are occupied.
 **/
public class UtilityOutOfPortsException extends SocketException
{
}
