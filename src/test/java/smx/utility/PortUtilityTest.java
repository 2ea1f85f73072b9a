/*
 * Checks that PortUtility hands out each port of its range once, throws UtilityOutOfPortsException
 * when none is left, and takes a port back on closePort. It also checks that TrkServerSocket binds
 * inside such a range and frees its port when closed.
 */
package smx.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PortUtilityTest {

	@Test
	void handsOutEachPortOfTheRangeOnceThenRunsOut() throws Exception {
		// Bounds given as 40102 and 40100, the reverse of the next test's order, still yield the
		// three ports 40100 to 40102.
		PortUtility ports = new PortUtility(40102, 40100, true, null);
		Set<Integer> given = new HashSet<>();
		for (int i = 0; i < 3; i++)
			given.add(ports.getAvailablePort());
		assertEquals(Set.of(40100, 40101, 40102), given);
		assertFalse(ports.checkIfAnyPortAvailable());
		assertThrows(UtilityOutOfPortsException.class, ports::getAvailablePort);

		ports.closePort(40101);
		// Only the closed port is free, so it is the one returned.
		assertEquals(40101, ports.getAvailablePort());
	}

	@Test
	void serverSocketBindsInsideTheCustomRangeAndFreesItsPort() throws Exception {
		PortUtility ports = new PortUtility(40110, 40111, true, null);
		TrkServerSocket trkSocket = new TrkServerSocket(ports);
		ServerSocket socket = trkSocket.createSocket();
		int port = socket.getLocalPort();
		assertTrue(port == 40110 || port == 40111);
		trkSocket.closeSocket();
		assertTrue(socket.isClosed());
		// Both ports are free after closeSocket, so two requests return the pair in either order.
		assertEquals(Set.of(40110, 40111), Set.of(ports.getAvailablePort(), ports.getAvailablePort()));
	}
}
