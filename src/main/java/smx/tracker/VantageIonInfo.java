/*
 * Extends TrkInfo with Wi-Fi details: a Wi-Fi mode code, the Wi-Fi address and the SSID, all given
 * to the constructor. It also holds separate wired and Wi-Fi reachability results, each made of a
 * code, a details text and a recommendation text. These results are filled in only through setters
 * after construction. Because the constructor passes false for hostNameSupported, sftpSupported on
 * these objects returns false.
 */
package smx.tracker;

import java.net.NetworkInterface;

public class VantageIonInfo extends TrkInfo
{
	/**
	 * Mode codes for wifiMode; the field's NO_WIFI default is replaced by the constructor
	 * argument.
	 */
	public static final int NO_WIFI = 0;
	public static final int WIFI_ON = 1;
	public static final int WIFI_OFF = 2;
	private int wifiMode=NO_WIFI;
	private String wifiIp="";
	private String ssidName="";
	private String wiredDetails;
	private String wiredRecommendation;
	/**
	 * Until the setters run, the reachability codes are 0 and the details and recommendation
	 * fields are null.
	 */
	private int wiredReachable;
	private String wifiDetails;
	private String wifiRecommendation;
	private int wifiReachable;

	public VantageIonInfo(String srNum, String ipAdd, String ipMask, int wifiMode,  String wifiIp, String ssidName, String nwCardIpAdd, 
			String nwCardIpMask, NetworkInterface networkInterface, String broadCastName, String recvPacket, 
			int packetType, int modelType, int connectionType)
	{
		// The hostName argument is passed as an empty string, and TrkInfo does not store it.
		super(srNum, ipAdd, ipMask, nwCardIpAdd, nwCardIpMask, networkInterface, broadCastName, recvPacket, packetType, modelType, connectionType, false, "");
		this.wifiMode= wifiMode;
		this.wifiIp= wifiIp;
		this.ssidName= ssidName;
	}

	public void setWifiMode(int mode) {
		this.wifiMode = mode;
	}
	
	public int getWifiMode(){
		return wifiMode;
	}
	
	/**
	 * Returns the wifiIp constructor argument.
	 */
	public String getWifiIp()
	{
		return wifiIp;
	}
	
	public String getSSIDName()
	{
		return ssidName;
	}
	
	public void setWiredReachable(int wiredReachable) {
		this.wiredReachable= wiredReachable;
	}

	public void setWiredReachableDetails(String details) {
		this.wiredDetails= details;
	}
	
	public void setWiredReachableRecommendation(String recommendation) {
		this.wiredRecommendation= recommendation;
	}
	
	/**
	 * Returns the integer code, not a boolean; it is 0 until setWiredReachable is called.
	 */
	public int isWiredReachable()
	{
		return wiredReachable;
	}
	
	public String getWiredReachableDetails()
	{
		return this.wiredDetails;
	}
	
	public String getWiredReachableRecommendation()
	{
		return this.wiredRecommendation;
	}
	
	public void setWifiReachable(int wifiReachable) {
		this.wifiReachable= wifiReachable;
	}

	public void setWifiReachableDetails(String details) {
		this.wifiDetails= details;
	}
	
	public void setWifiReachableRecommendation(String recommendation) {
		this.wifiRecommendation= recommendation;
	}
	
	
	/**
	 * Same as the wired case: the int code stored by setWifiReachable, or 0 if it was never set.
	 */
	public int isWifiReachable()
	{
		return wifiReachable;
	}
	
	public String getWifiReachableDetails()
	{
		return this.wifiDetails;
	}
	
	public String getWifiReachableRecommendation()
	{
		return this.wifiRecommendation;
	}
	
}
