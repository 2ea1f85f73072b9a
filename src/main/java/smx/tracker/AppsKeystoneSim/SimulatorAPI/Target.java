/*
 * Holds a target's name, the name of the nest it is paired with (its classmate) and a status
 * string, and formats them as one fixed-width row for a list. The dialogs edit clones made through
 * clone(), which copies the three string references into a new Target.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

//constructor,set and get functions are here.

public class Target implements Cloneable
{
	
	private String target_name, classmate, target_status;
	
	public Target()
	{
		target_name = "";
		classmate = "";
		target_status = "";
	}
	
	@Override
	public Object clone()
	{
	    try {
	        return super.clone();
	    } catch(CloneNotSupportedException e) {
	        return null;  // should never happen
	    }
	}
	
	public Target(String target_name, String classmate, String target_status)
	{
		this.target_name = target_name;
		this.classmate = classmate;
		this.target_status = target_status;
	}
	
	
	
	/**
	 * Pads str with trailing spaces up to pad_length, or cuts it to its first pad_length
	 * characters when it is not shorter; for example ("ab",5) gives "ab   " and ("abcdef",3) gives
	 * "abc". A null str throws at str.length().
	 */
	public String addString(String str, int pad_length)
	{
		
		String result_str = "";
		// padding the string with empty space at the end
		if (result_str!=null)
		{
			if (pad_length>str.length())
			{
				result_str += str;
				for (int i=0;i<pad_length-str.length();i++)
				result_str += " ";
			}
			else
				result_str += str.substring(0,pad_length);
		}
		return result_str;
	}
	
	//string format used in TargetDialog
	public String getInfoForTargetList()
	{
		String result_str;
		
		// The row is 5 blank columns, then name 45, classmate 45 and status 20, so every row is
		// 115 characters wide.
		result_str = addString("",5);
		result_str += addString(target_name,45);
		result_str += addString(classmate,45);
		result_str += addString(target_status,20);
		return result_str;
	}

	public String getTargetName()
	{
		return target_name;
	}

	public String getClassmate()
	{
		return classmate;
	}
	
	
	public String getTargetStatus()
	{
		return target_status;
	}
	
	public void setTargetName(String target_name)
	{
		this.target_name = target_name;
	}
	
	public void setClassmate(String classmate)
	{
		this.classmate = classmate;
	}
	
	public void setTargetStatus(String target_status)
	{
		this.target_status = target_status;
	}

}
