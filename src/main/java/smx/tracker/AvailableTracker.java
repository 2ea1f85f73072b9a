package smx.tracker;

/**
 * A tracker found on the network: its serial number, the address to reach it at, its connection
 * type (0 wired, 1 wifi) and its model type (0, 1 or 2).
 */
public class AvailableTracker {
	private final String serialNum;
	private final String ipAddress;
	private final int connectionType;
	private final int modelType;

	public AvailableTracker(String serialNum, String ipAddress, int connectionType, int modelType) {
		this.serialNum = serialNum;
		this.ipAddress = ipAddress;
		this.connectionType = connectionType;
		this.modelType = modelType;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public int getModelType() {
		return modelType;
	}
}
