/*
 * Holds what is known about one tracker: its serial number, the tracker's address and mask, the
 * local network card's address, mask and interface, the broadcast name, the received packet and
 * integer codes for packet, model and connection type. Only the four address and mask fields can
 * change after construction. toString maps the type codes to labels and joins everything with
 * commas. The hostName constructor argument is not kept; only the hostNameSupported flag is
 * stored.
 */
package smx.tracker;

import java.net.NetworkInterface;

public class TrkInfo 
{
	private String srNum;
	private String ipAdd;
	private String ipMask;
	private String nwCardIpAdd;
	private String nwCardIpMask;
	private NetworkInterface networkInterface;
	private String broadCastName;
	private String recvPacket;
	private int packetType;
	private int modelType;
	private int connectionType;
	private boolean hostNameSupported = false; 
	
	/**
	 * Packet-type codes, matched against packetType in toString.
	 */
	public static int NONE = 0;
	public static int LEGACY_PACKET = 1;
	public static int CYPHER_WIRED_PACKET = 2;
	public static int CYPHER_WIFI_PACKET = 3;
	
	/**
	 * Reachability codes; VantageIonInfo's reachability fields start at 0, which matches
	 * REACHABLE_NONE.
	 */
	public static int REACHABLE_NONE= 0;
	public static int REACHABLE_YES= 1;
	public static int REACHABLE_NO= 2;
	
	public TrkInfo(String srNum, String ipAdd, String ipMask, String nwCardIpAdd, String nwCardIpMask, 
			NetworkInterface networkInterface, String broadCastName, String recvPacket, int packetType, 
			int modelType, int connectionType, boolean hostNameSupported, String hostName)
	{
		super();
		this.srNum = srNum;
		this.ipAdd = ipAdd;
		this.ipMask = ipMask;
		this.nwCardIpAdd = nwCardIpAdd;
		this.nwCardIpMask = nwCardIpMask;
		this.broadCastName = broadCastName;
		this.recvPacket = recvPacket;
		this.packetType = packetType;
		this.modelType = modelType;
		this.connectionType = connectionType;
		this.networkInterface = networkInterface;
		this.hostNameSupported = hostNameSupported; 
	}
	
	public void setIpAdd(String ipAdd) {
		this.ipAdd = ipAdd;
	}
	
	public void setIpMask(String ipMask) {
		this.ipMask = ipMask;
	}
	
	public void setNetworkCardIpAdd(String nwCardIpAdd) {
		this.nwCardIpAdd = nwCardIpAdd;
	}
	
	public void setNetworkCardIpMask(String nwCardIpMask) {
		this.nwCardIpMask = nwCardIpMask;
	}
	
	public String getSrNum() {
		return srNum;
	}
	
	public String getIpAdd() {
		return ipAdd;
	}
	
	public String getIpMask() {
		return ipMask;
	}
	
	public String getNetworkCardIpAdd() {
		return nwCardIpAdd;
	}
	
	public String getNetworkCardIpMask() {
		return nwCardIpMask;
	}
	
	public NetworkInterface getNetworkInterface() {
		return networkInterface;
	}
	
	public String getBroadCastName() {
		return broadCastName;
	}
	
	public String getPacket() {
		return recvPacket;
	}
	
	public int getPacketType() {
		return packetType;
	}
	
	
	public int getModelType() {
		return modelType;
	}
	
	public int getConnectionType() {
		return connectionType;
	}
	
	/**
	 * Returns the hostNameSupported constructor flag; VantageIonInfo always passes false, so
	 * instances of it report false.
	 */
	public boolean sftpSupported(){
		return hostNameSupported;
	}
	
	public String toString(){
		
		// Any packet type other than 1, 2 or 3, including NONE, keeps the label "None".
		String pckType = "None";		
		
		//Packet Type
		if(getPacketType() == TrkInfo.LEGACY_PACKET)
			pckType="Legacy";
		else if(getPacketType() == TrkInfo.CYPHER_WIRED_PACKET)
			pckType="Cypher Wired";
		else if(getPacketType() == TrkInfo.CYPHER_WIFI_PACKET)
			pckType="Cypher Wifi"; 

		//Model Type
		String mdlType = "None";
		// Model codes 0, 1 and 2 get labels; any other value keeps "None".
		if(getModelType() == 0)
			mdlType = "FARO";
		else if(getModelType() == 1)
			mdlType = "Vantage"; 
		else if(getModelType() == 2)
			mdlType = "Vantage S";
 
		//Connection Type
		String cnnType = "Wired";
		// Only code 1 is treated as Wi-Fi, so 0 and any other unknown value print as "Wired".
		if(getConnectionType() == 1)
			cnnType = "Wifi";
		 
		// Null fields print as "null". For example, with packet type 2, model 1, connection 1 and
		// the flag false, the string ends with ",Cypher Wired,Vantage,Wifi,false" after the five
		// address fields.
		return getSrNum()+ ","+getIpAdd()+ ","+getIpMask()+ ","+getNetworkCardIpAdd()+ "," +
		getNetworkCardIpMask()+ ","+ pckType+ ","+mdlType+ ","+cnnType+ ","+hostNameSupported;
	}
	
}
