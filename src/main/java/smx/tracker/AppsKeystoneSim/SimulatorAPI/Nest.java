/*
 * Data holder for a nest: a name, a classmate name, a tracking-status string and a three-value
 * position. getPosition returns a fresh copy of the first three coordinates, while the
 * four-argument constructor and both position setters store the caller's array directly.
 * getInfoForNestList builds a fixed-width row from the text fields using addString's
 * pad-or-truncate rule.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

public class Nest implements Cloneable {

	private String   nest_name;
	private String   classmate;
	private String   nest_status;
	private double[] position;	//Nest's absolute position or relative position

	//Returns a shallow copy of this Nest
	public Object clone(){
	    try{
	    	// A clone shares the position array with the original until either calls a position
	    	// setter, which replaces the array rather than editing it.
	    	return super.clone();
	    }
	    catch(CloneNotSupportedException e) {
	    	return null;
	    }//End of catch
	}//End of clone

	public Nest(){
		nest_name   	= 	"";
		classmate   	= 	"";
		nest_status 	= 	"";
		position    	= 	new double[3];		
	}

	public Nest(String nName, 
				String Classmate, 
				String trkStatus,
				double[] pos) {
				
		this.nest_name   = nName;
		this.classmate   = Classmate;
		this.nest_status = trkStatus;
		this.position    = pos;
	}

	/**
	 * Pads str with spaces or cuts it to exactly fixLength characters: addString("ab", 4) gives
	 * "ab  ", addString("abcdef", 4) gives "abcd".
	 */
	public String addString(String str,int fixLength){
		String fixStr = "";

		if(fixStr!= null){
			if(fixLength > str.length()){
			 	fixStr += str;
			 	for(int i=0;i<fixLength - str.length();i++){
					fixStr += " ";
			 	}
			}
			else{
			 	fixStr += str.substring(0,fixLength);
			}
		}
		
		return fixStr;
	}

	/**
	 * Every row is 115 characters long: 5 leading spaces, then columns of 45, 45 and 20.
	 */
	public String getInfoForNestList(){
		String info = "";
		info += addString("",5);
		info += addString(nest_name ,45);
		info += addString(classmate ,45);
		info += addString(nest_status,20);
		return info;
	}

	public String getNestName()		{return nest_name;}

	public String getClassmateName(){return classmate;}

	public String getTrackingStatus(){return nest_status;}

	public double[] getPosition(){	
		double[] temp = new double[3];
		// Throws ArrayIndexOutOfBoundsException if the stored array has fewer than three elements.
		System.arraycopy(position, 0, temp, 0, 3);
		return temp;	
	}	

	public void setNestName(String nName)	{nest_name 	 = nName;}

	public void setClassmateName(String Classmate){classmate = Classmate;}

	public void setTrackingStatus(String trkStatus){nest_status = trkStatus;}

	public void setAbsPosition(double[] pos){position  = pos;}
	
	/**
	 * Writes the same field as setAbsPosition; nothing records which kind of position is held.
	 */
	public void setRelPosition(double[] pos){position  = pos;}	

}//End of class Nest
