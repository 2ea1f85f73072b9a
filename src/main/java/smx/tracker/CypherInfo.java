package smx.tracker;

import java.net.NetworkInterface;

/**
 * Adds one reachability result to the base tracker description, for a tracker that answered the
 * TrackerV2 discovery query on its wired (CYPHER_WIRED_PACKET) or Wi-Fi (CYPHER_WIFI_PACKET)
 * interface.
 */
public class CypherInfo extends TrkInfo
{
	/**
	 * Holds TrkInfo.REACHABLE_NONE until setReachable runs, and the recommendation stays null
	 * until its setter runs.
	 */
	private int reachable;
	private String reachableRecommendation;

	public CypherInfo(String srNum, String ipAdd, String ipMask, String nwCardIpAdd, String nwCardIpMask,
			NetworkInterface networkInterface, String broadCastName, String recvPacket,
			int packetType, int modelType, int connectionType)
	{
		super(srNum, ipAdd, ipMask, nwCardIpAdd, nwCardIpMask, networkInterface, broadCastName, recvPacket, packetType, modelType, connectionType, false, "");
	}

	public void setReachable(int reachable) {
		this.reachable= reachable;
	}

	public void setReachableRecommendation(String recommendation) {
		this.reachableRecommendation= recommendation;
	}

	public int isReachable()
	{
		return reachable;
	}

	public String getReachableRecommendation()
	{
		return reachableRecommendation;
	}

}
