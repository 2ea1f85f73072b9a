package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.util.StringTokenizer;

// This class contains functions for converting the Accurate version string
// made up from svn revision number and repository branch/tag info into a meaningful 
// version display string. Tags start with A, branches with B, and development trunk with X.
public class SimulatorAPIVersionInfo 
{
	// String containing the version info
	private static final String versionString = "%R%";//REPOSITORY VERSION
	// An arbitrary value indicating that a build could not be generated. (Used for
	// old-style branch names)
	public static final int DUMMY_BUILD_VERSION_NUMBER = 9999;
	// Application version
	private static String version = "0.0.0.0";
	
	static {
		// Initialize the version string
		version = createVersionInformation(versionString);
	}
	
	
	
	// Get the version string
	public static String getVersionInfo() {
		// Computed once in the static initializer from versionString.
		return version;
	}
	
	// Extract version information from versionString
	// Everything up to the last '_' is discarded before parsing.
	public static String createVersionInformation(String versionText)
	{
		int major = 0, minor = 0, maint = 0, build = 0;
		String suffix = "";			
		try
		{
			// First get rid of the date, username and revision
			int i = versionText.indexOf('_');
			// Only the text after the last '_' is kept. For example "x_y_b2.18.2.82837" becomes
			// "b2.18.2.82837".
			if (i!=-1) 
				versionText = versionText.substring(versionText.lastIndexOf('_')+1);
			
			// Lowercasing lets prefixes 'A', 'B' and 'X' match the lowercase cases below.
			versionText = versionText.toLowerCase();
			// The version information now looks like this, with major/minor/maint/build
			// going down:
			// b2.18.2.82837
			// OR
			// b1.4.trunk
			// OR
			// X82832 (trunk version)
			// OR
			// 1.9.1.3132
						
			// First letter can be a,b, or x
			// trunk version is labeled x.
			switch (versionText.charAt(0)) {
			case 'x': 
				suffix = "Development"; 
				break;
			case 'a': 		
				suffix = "A"; 
				break;
			case 'b': 
				suffix = "B"; 
				break;
			default: 
				suffix="";
				break;
			} 						
			
			// New-style branch names are of the form bX.Y.Z.BUILD_NUMBER
			// Old-style branch names were of the form bX.Y.BUILD_NUMBER
			// Tags are of the form AX.Y.Z or AX.Y.Z.BUILD_NUMBER
			// Trunk is of the form X#### where #### is the trunk assignment number			
			
			// Check for and either strip off the non-numeric prefix or ignore the result
			// if we have a trunk revision.
			String numericText = versionText;
			// If the first character is a digit, the whole text is parsed. Otherwise that one
			// prefix character is dropped, so "x82832" yields major 82832 and "82832.0.0.0
			// Development".
			try
			{
				Integer.parseInt(versionText.substring(0,1));
			}
			catch (NumberFormatException nfe)
			{
				numericText = versionText.substring(1);
			}			
			StringTokenizer tokenizer = new StringTokenizer(numericText,".");
			
			if (tokenizer.hasMoreTokens()) major = Integer.parseInt(tokenizer.nextToken());
			if (tokenizer.hasMoreTokens()) minor = Integer.parseInt(tokenizer.nextToken());
			if (tokenizer.hasMoreTokens()) maint = Integer.parseInt(tokenizer.nextToken());
			if (tokenizer.hasMoreTokens()) {
				// If we manage to succesfully parse this next string as an integer
				// then it is the build number. Otherwise it must be a version string
				// in the old format with no build number. Set the build number
				// to a dummy value.
				try
				{
					// A non-numeric fourth token becomes DUMMY_BUILD_VERSION_NUMBER. For example
					// "b2.18.2.z" gives "2.18.2.9999 B".
					build = Integer.parseInt(tokenizer.nextToken());					
				}
				catch (Exception e)
				{
					build = DUMMY_BUILD_VERSION_NUMBER;				
				}
			}
			
		}
		catch (Exception e)
		{
			// Malformed version text is ignored; the values parsed so far are used.
		}
		// A space always separates the number from the suffix, so an unprefixed version ends with
		// a trailing space. Example: "b2.18.2.82837" gives "2.18.2.82837 B".
		return new String(major+"."+minor+"."+maint+"."+build+" "+suffix);
	}
}
