package smx.tracker;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.Vector;

/**
 * Finds trackers on the network with the discovery exchange of
 * Tracker.getTrackerIPAddressFromSerialNumber. The queries "TrackerV2 network command all get
 * wlan0" and "... eth1" go to 239.0.0.40:54000, and "Tracker IP Address Identification" goes to
 * 224.0.0.40:4000. The replies to each query are collected for LISTEN_TIME ms.
 * <p>
 * The system property smx.tracker.discoveryAddress, when set, replaces both group addresses, so
 * a run can send the queries to a unicast address such as 127.0.0.1. Replies then come back to
 * the sending socket.
 */
public class FindTrackers
{
	public static final String ADDRESS_PROPERTY = "smx.tracker.discoveryAddress";

	private static final String NEW_GROUP = "239.0.0.40";
	private static final int NEW_PORT = 54000;
	private static final String NEW_QUERY = "TrackerV2 network command all get ";
	private static final String NEW_RESP = "TrackerV2 network response";
	private static final String OLD_GROUP = "224.0.0.40";
	private static final int OLD_PORT = 4000;
	private static final String OLD_QUERY = "Tracker IP Address Identification";
	private static final String OLD_RESP = "Tracker IP Resp";
	/**
	 * The old reply is made of fields of this many characters.
	 */
	private static final int OLD_FIELD = 16;
	private static final int PACKET_LENGTH = 112;
	private static final int LISTEN_TIME = 1000;
	private static final int PING_TIME = 1000;

	private PrintWriter debugWriter;
	private String serialFilter;

	/**
	 * @param debugWriter receives each reply, or null.
	 * @param serialFilter keeps only the trackers whose serial number ends in it (or whose serial
	 * number it ends in), so "" keeps all.
	 * @param unused every caller passes false; it changes nothing.
	 */
	public FindTrackers(PrintWriter debugWriter, String serialFilter, boolean unused)
	{
		this.debugWriter = debugWriter;
		this.serialFilter = serialFilter.trim();
	}

	/**
	 * Element 0 is a Vector of TrkInfo: a CypherInfo for each TrackerV2 reply (packet type
	 * CYPHER_WIFI_PACKET for the wlan0 query, CYPHER_WIRED_PACKET for the eth1 query), and a
	 * VantageIonInfo of packet type LEGACY_PACKET for each old reply. Each reported address is
	 * pinged for PING_TIME ms to fill in whether it is reachable.
	 *
	 * @throws IOException if a query cannot be sent.
	 */
	public Vector[] findTrackers() throws IOException
	{
		Vector<TrkInfo> found = new Vector<TrkInfo>();
		String target = System.getProperty(ADDRESS_PROPERTY);
		for (String reply : query(target != null ? target : NEW_GROUP, NEW_PORT, NEW_QUERY + "wlan0"))
			addReply(found, reply, TrkInfo.CYPHER_WIFI_PACKET);
		for (String reply : query(target != null ? target : NEW_GROUP, NEW_PORT, NEW_QUERY + "eth1"))
			addReply(found, reply, TrkInfo.CYPHER_WIRED_PACKET);
		for (String reply : query(target != null ? target : OLD_GROUP, OLD_PORT, OLD_QUERY))
			addReply(found, reply, TrkInfo.LEGACY_PACKET);
		return new Vector[] {found};
	}

	/**
	 * A multicast query is sent from the query's port after joining the group, as
	 * getTrackerIPAddressFromSerialNumber does; a unicast query from any free port.
	 */
	private Vector<String> query(String address, int port, String message) throws IOException
	{
		Vector<String> replies = new Vector<String>();
		InetAddress addr = InetAddress.getByName(address);
		DatagramSocket socket;
		if (addr.isMulticastAddress()) {
			MulticastSocket multicastSocket = new MulticastSocket(port);
			try {
				multicastSocket.joinGroup(addr);
			} catch (IOException ie) {
				multicastSocket.close();
				throw ie;
			}
			socket = multicastSocket;
		} else {
			socket = new DatagramSocket();
		}
		try {
			byte[] buf = message.getBytes();
			socket.send(new DatagramPacket(buf, buf.length, addr, port));
			long end = System.currentTimeMillis() + LISTEN_TIME;
			for (long left = LISTEN_TIME; left > 0; left = end - System.currentTimeMillis()) {
				socket.setSoTimeout((int) left);
				DatagramPacket recv = new DatagramPacket(new byte[PACKET_LENGTH], PACKET_LENGTH);
				try {
					socket.receive(recv);
				} catch (SocketTimeoutException ste) {
					break;
				}
				replies.add(new String(recv.getData(), 0, recv.getLength()).trim());
			}
		} finally {
			socket.close();
		}
		return replies;
	}

	/**
	 * A TrackerV2 reply is "TrackerV2 network response" and space-separated fields, where field 0
	 * is the serial number and field 4 the address. Replies that report "Fail" or "Invalid
	 * Format", or the address "None", are dropped. An old reply is a 16-character header, then
	 * 16-character fields: address, mask, the serial number as a dotted quad, and optionally
	 * "WIFI_ON" with the Wi-Fi address and mask. Anything else, such as an old reply whose serial
	 * is not a dotted quad or the query itself coming back from the group, is dropped.
	 */
	private void addReply(Vector<TrkInfo> found, String reply, int packetType)
	{
		if (debugWriter != null)
			debugWriter.println(reply);
		if (packetType != TrkInfo.LEGACY_PACKET && reply.startsWith(NEW_RESP)) {
			String[] fields = reply.substring(NEW_RESP.length()).trim().split(" +");
			if (reply.contains("Fail") || reply.contains("Invalid Format") || fields.length < 5
					|| fields[4].equalsIgnoreCase("None") || !serialMatches(fields[0]))
				return;
			boolean wifi = packetType == TrkInfo.CYPHER_WIFI_PACKET;
			CypherInfo info = new CypherInfo(fields[0], fields[4], null, null, null, null, null, reply,
					packetType, 0, wifi ? 1 : 0);
			info.setReachable(reachable(fields[4]));
			info.setReachableRecommendation(recommendation(wifi));
			found.add(info);
		} else if (packetType == TrkInfo.LEGACY_PACKET && reply.startsWith(OLD_RESP)) {
			long serial = 0;
			try {
				for (String octet : field(reply, 3).split("\\."))
					serial = serial * 256 + Integer.parseInt(octet);
			} catch (NumberFormatException ne) {
				return;
			}
			boolean wifi = field(reply, 4).equals("WIFI_ON");
			if (!serialMatches(Long.toString(serial)))
				return;
			// Model type 1 makes Tracker consider the Wi-Fi address.
			VantageIonInfo info = new VantageIonInfo(Long.toString(serial), field(reply, 1), field(reply, 2),
					wifi ? VantageIonInfo.WIFI_ON : VantageIonInfo.NO_WIFI, wifi ? field(reply, 5) : "", "",
					null, null, null, null, reply, packetType, wifi ? 1 : 0, 0);
			info.setWiredReachable(reachable(info.getIpAdd()));
			info.setWiredReachableRecommendation(recommendation(false));
			if (wifi) {
				info.setWifiReachable(reachable(info.getWifiIp()));
				info.setWifiReachableRecommendation(recommendation(true));
			}
			found.add(info);
		}
	}

	/**
	 * Field 0 is the header.
	 */
	private static String field(String reply, int index)
	{
		if (reply.length() <= index * OLD_FIELD)
			return "";
		return reply.substring(index * OLD_FIELD, Math.min(reply.length(), (index + 1) * OLD_FIELD)).trim();
	}

	private boolean serialMatches(String serial)
	{
		return serial.endsWith(serialFilter) || serialFilter.endsWith(serial);
	}

	private static int reachable(String ip)
	{
		try {
			return InetAddress.getByName(ip).isReachable(PING_TIME) ? TrkInfo.REACHABLE_YES : TrkInfo.REACHABLE_NO;
		} catch (IOException ie) {
			return TrkInfo.REACHABLE_NO;
		}
	}

	/**
	 * Tracker shows this only when the address is not reachable.
	 */
	private static String recommendation(boolean wifi)
	{
		return Tracker.res.getString(wifi ? "Reconnect_SSID" : "Check_Tracker_PC_Network_Config_For_IP_Address");
	}
}
