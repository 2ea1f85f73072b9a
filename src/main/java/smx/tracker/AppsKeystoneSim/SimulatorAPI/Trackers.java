package smx.tracker.AppsKeystoneSim.SimulatorAPI;

/**
	tracker_name: 
	
		a Java string.  The tracker's name.
		
	ip_address:
	
		a Java string.  The tracker's IP address
	
	position:
	
		a double number of 3 elements. The tracker's position
		in X, Y, Z.
		
	rotation:
	
		a double number of 3 elements. The tracker's rotation
		in RX, RY, RZ
*/

public class Trackers implements Cloneable {
	private String tracker_name;
	private String ip_address;
	private String classmate; // = Target name
	private double[] position;
	private double[] rotation;
	
	public Trackers() {
		super();
		tracker_name = "";
		ip_address = "";
		classmate = "";
		position = new double[3];
		rotation = new double[3];
	}
	
	/**
	 * Shallow copy: the clone shares the position and rotation arrays.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * Leaves classmate null and keeps the caller's arrays, not copies.
	 */
	public Trackers(String n, String i, double[] p, double[] r) {
		tracker_name = n;
		ip_address = i;
		position = p;
		rotation = r;
	}
	
	/**
	 * Pads s with spaces to len characters or cuts it to len; null gives "". Example: ("ab", 4)
	 * gives "ab  ", ("abcdef", 3) gives "abc".
	 */
	public String addString(String s, int len) {
		String _s = "";
		if (s != null) {
			if (len > s.length()) {
				_s += s;
				for (int i = 0; i < (len-s.length()); i++) {
					_s += " ";
				}
			} else {
				_s += s.substring(0, len);
			}
		}
		return _s;
	}
	
	public String getInfoForTrackerList() {
		String s = "";
		// s is still empty here, so this adds 5 spaces; a row is 5 + 45 + 30 = 80 characters.
		s += addString(s, 5);
		s += addString(tracker_name, 45);
		s += addString(ip_address, 30);
		return s;
	}
	
	public void setName(String nm) {
		tracker_name = nm;
	}
	
	public void setIPAddress(String str) {
		ip_address = str;
	}
	
	public void setClassmate(String s) {
		classmate = s;
	}
	
	public void setAbsPosition(double[] p, double[] r) {
		position = p;
		rotation = r;
	}
	
	public void setRelPosition(double[] p, double[] r) {
		position = p;
		rotation = r;
	}
	
	public String getName() {
		return tracker_name;
	}
	
	public String getIPAddress() {
		return ip_address;
	}
	
	public String getClassmate() {
		return classmate;
	}
	
	/**
	 * Returns a copy so callers cannot change the stored position.
	 */
	public double[] getPosition() {
		double[] temp = new double[3];
		System.arraycopy(position, 0, temp, 0, 3);
		return temp;
	}
	
	public double[] getRotation() {
		double[] temp = new double[3];
		System.arraycopy(rotation, 0, temp, 0, 3);
		return temp;
	}
}
