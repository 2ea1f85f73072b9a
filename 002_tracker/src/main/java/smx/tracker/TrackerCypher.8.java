package smx.tracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import smx.ftp.Ftp;
import smx.ftp.FtpException;

/** Implements a tracker device connection over a cypher.
*/

public class TrackerCypher
  implements TrackerInterface
  {

  private Ftp ftpClient = null;

  /**
   * Records for every known application and CompIT sub-application, in the order read.
   */
  private LinkedList maintainApp = null;

  private String fileDirectory = "";

  private JarClassLoader jarClassLoader = null;

  /**
   * Name of the CompIT sub-application last chosen by startApplication; empty until then.
   */
  private String subCompApp = "";

 /* The returned MaterialTemperatureData has, in addition to a single
  * temperature value, a sensor count.  If no material sensor is found,
  * or the sensor is disabled, inaccurate or reports an error, this
  * routine throws InternalDeviceFailureException.  */

  @Override
  public MaterialTemperatureData measureMaterialTemperature()
          throws TrackerException {
    DataTag[] tags;
    Double d;
    long l0;
    int weatherstatus;

    tags = new DataTag[3];
    d = null;
    l0 = 0;
    weatherstatus = 0;
    tags[0] = new DataTagDouble("weather.current.ext_material.value");
    tags[1] = new DataTagUnsigned16("weather.current.ext_material.status");
    tags[2] = new DataTagUnsigned32("weather.current.ext_material.count");
    Object[] objs = readOneTimeData(tags);
    double temperature = ((Double)objs[0]).doubleValue();
    weatherstatus = ((Integer)objs[1]).intValue();
    long mask = ((Long)objs[2]).longValue();
    // The unsigned 32-bit count arrives as a Long and is narrowed to int; only a zero count is
    // treated as a missing sensor.
    int count = (int)mask;
    // A zero count wins over any status bit; of the bits, disabled (0x80) is reported before
    // inaccurate (0x2), and inaccurate before error (0x1).
    if (count == 0)
      throw new InternalDeviceFailureException(Tracker.res.getString("Sensor_Not_Found"));
    else if ((weatherstatus & 0x80) != 0) 
      throw new InternalDeviceFailureException(Tracker.res.getString("Sensor_Disabled"));
    else if ((weatherstatus & 0x2) != 0) 
      throw new InternalDeviceFailureException(Tracker.res.getString("Sensor_Inaccurate"));
    else if ((weatherstatus & 0x1) != 0) 
      throw new InternalDeviceFailureException(Tracker.res.getString("Sensor_Error"));
    else
      return new MaterialTemperatureData(temperature,count);
  }

	private boolean initialLocalAppValueSet = false;
		private boolean loadingLocalApp     = false;

	@Override
	public 
    TrackerApp
    startApplication(
      String           appName,
      String           parameters,
      Tracker          tracker,
      javax.swing.JFrame topFrame
      )
      throws TrackerException
    {
    logLine("Launch application: " + appName);

		Class[] parameterTypes = new Class[3];
		Object[] attrAppSet = new Object[3];


    this.readyForCommand();


		AppRec theApp = findAppInfo( appName );

		// The first launch fixes which source, local or remote, the class loader is serving.
		if ( false == this.initialLocalAppValueSet ) {
			this.loadingLocalApp = theApp.readFromLocal;
			this.initialLocalAppValueSet = true;
		}

		// Switching between local and remote jars needs a fresh loader, so classes already loaded
		// from the other source are not reused; the cached jars are closed first.
		if ( this.loadingLocalApp != theApp.readFromLocal ) {
			this.closeCachedJars ();
			this.jarClassLoader = null;
			this.jarClassLoader = new JarClassLoader ();

			this.loadingLocalApp = theApp.readFromLocal;
		}

    // A record that already holds an app is running; only one instance per name is allowed.
    if (theApp.isSet()) {
      throw new ApplicationFailedException(Tracker.res.getString("Application_Already_Running"));
		}

    TrackerApp appSet;
    try {

      jarClassLoader.setAppName( appName );

			Class appClass = this.jarClassLoader.loadClass(theApp.fullQualifiedName);
			parameterTypes[0] = String.class;
			parameterTypes[1]= Tracker.class;
			parameterTypes[2] = javax.swing.JFrame.class;

			// Applications must offer a public constructor taking the parameters String, the
			// Tracker and the JFrame, in that order.
			Constructor constructor = appClass.getConstructor( parameterTypes );

			attrAppSet[0] = parameters;
			attrAppSet[1] = tracker;
			attrAppSet[2] = topFrame;
			appSet = (TrackerApp)constructor.newInstance( attrAppSet );
			// For CompIT the parameters choose which sub-application record is marked as running
			// too; QUICK_COMP is tested before AAC or QBC, ignoring case. With neither, subCompApp
			// keeps its previous value.
			if ("CompIT".equalsIgnoreCase(appName)) {
                if (null != parameters) {
                    if (-1 != parameters.toUpperCase(Locale.ENGLISH).indexOf("QUICK_COMP")) {
                        subCompApp = "QuickComp";
                    } else if (-1 != parameters.toUpperCase(Locale.ENGLISH).indexOf("AAC")
                               || -1 != parameters.toUpperCase(Locale.ENGLISH).indexOf("QBC")) {
                    	subCompApp = "AngularAccuracy";
                    }
                }
			}
    }
    catch (FtpException ftpEx ) {
			PrintException.print(ftpEx);
			logLine("Launch application FtpException: " + appName);
			throw new ApplicationFailedException(Tracker.res.getString("Could_Not_Invoke_Application"));
    }
    catch ( ClassNotFoundException classEx) {
      PrintException.print(classEx);
			throw new ApplicationFailedException(classEx.getMessage());
    }
    catch ( IllegalAccessException accessEx ) {
      PrintException.print(accessEx);
      throw new ApplicationFailedException(Tracker.res.getString("Illegal_Access"));
    }
		catch ( InstantiationException instEx ) {
      PrintException.print(instEx);
      throw new ApplicationFailedException(Tracker.res.getString("Instantiation_Failed"));
    }
		catch ( NoSuchMethodException noSuch ) {
			PrintException.print( noSuch );
			throw new ApplicationFailedException( Tracker.res.getString("Could_Not_Get_Constructor"));
		}
		catch ( InvocationTargetException	invokeEx ) {
			PrintException.print( invokeEx );
			throw new ApplicationFailedException(Tracker.res.getString("Could_Not_Invoke_Application"));

		}

    // The instance is stored in the first record with this name, the one findAppInfo returns.
    for( int index = 0 ; index < maintainApp.size() ; index++ ) {
      AppRec anApp = (AppRec)maintainApp.get( index );

      if ( anApp.appName.equals( appName )) {
				anApp.set( appSet );
				maintainApp.set( index, anApp );

				if (this.subCompApp.length() > 0)
					setSubAppStateForCompIT( appSet );

				return appSet;
      }
    }
    return appSet;
  }

  /**
   * Marks the record named by subCompApp as running with appSet, or clears it when appSet is null.
   * Does nothing if no record has that name.
   */
  private void setSubAppStateForCompIT( TrackerApp appSet ) {
    AppRec theApp = null;

		boolean found = false;
		int index = 0;
		for( ; index < maintainApp.size() ; index++ ) {
			theApp = (AppRec)maintainApp.get( index );

			if ( theApp.appName.equals( subCompApp )) {
				found = true;
				break;
			}
		}

		if ( found ) {
			if ( null != appSet ) {
				theApp.set( appSet );
		    maintainApp.set( index, theApp );
			}
			else {
				theApp.clear();
			}

			return;
		}
  }

	/**
	 * Builds the application list from capability.dat on the device, then merges local entries
	 * from Apps.txt. Each APPS line holds a name, a description and space-separated quoted jar
	 * names; other sections are skipped up to a blank line or the next header.
	 */
	private void
	setAppInfo( )
			throws TrackerException
		{
		int length = 0;
		int datacnt = 0;
		String info = null;
		info = "";
		maintainApp = new LinkedList( );
		int status = 0;
		String line = "";
		String name = "";

		try {
			status = receiveFTPStart( ftpClient, "\\signatur\\capability.dat" );
			// 150 is the FTP reply that the data transfer is about to start.
			if( 150 != status )
				throw exceptionFromResponse( ftpClient, status );
			}
		catch( FtpException ftpExc )
			{ throw convertFtpExc( ftpExc ); }
  		try
      {
    	while( line != null )
    	  {
      	line = ftpClient.receiveLine();
      	if( line.indexOf( '[' ) != -1 )
	  			{
	  			name = line.substring( 1, line.indexOf( ']' ) );
	  			if( name.toUpperCase( Locale.ENGLISH ).equals( "APPS" ) )
					{
					name = "";
	  			String info_applications_1 = "";
	  			String info_applications_2 = "";
	  			String info_applications_3 = "";
	  			String info_applications_4 = "";
		  		StringTokenizer token_APPS = null;
					int token_count = 0;
	  			StringTokenizer token_ADD_DIR = null;
	  			line = ftpClient.receiveLine();
          while ( null != line && !line.equals( "" ) && line.indexOf('[') == -1 )
      	  	{
      	  	token_APPS = new StringTokenizer( line, "," );
      	  	info_applications_1 = token_APPS.nextToken().trim();
						info_applications_2 = token_APPS.nextToken().trim();
        		info_applications_3 = token_APPS.nextToken().trim();
						token_ADD_DIR = new StringTokenizer( info_applications_3, " " );
						int  size = token_ADD_DIR.countTokens();

						String[] token = null;
						Object[] jarFileName = new Object[ 2 ];
						token = new String[ size ];
						for( int token_dir = 0 ; token_dir < size ; token_dir++ )
							{
          		// take the text between the surrounding quotes
          		String temp = token_ADD_DIR.nextToken().trim();
      	  		// Keeps the text between the first character and the next double quote, e.g.
      	  		// "a.jar" gives a.jar.
      	  		token[ token_dir ] = temp.substring(1,temp.indexOf('\"',1));
	  				}
						// Slot 0 holds the remote jar names; slot 1 is filled by loadLocalApp with
						// local module paths.
						jarFileName[0] = (Object)token;

						AppRec app = new AppRec( info_applications_1, info_applications_2, jarFileName, false );
	  				maintainApp.add( app );

	  				// CompIT also gets four sub-application records sharing its description and
	  				// jar array, so they load from the same jars.
	  				if ( "CompIT".equalsIgnoreCase( info_applications_1 ) ) {
							AppRec appSub = null;
	  					appSub = new AppRec( "Pointing", info_applications_2, jarFileName, false );
	  					maintainApp.add( appSub );

	  					appSub = new AppRec( "AngularAccuracy", info_applications_2, jarFileName, false );
	  					maintainApp.add( appSub );

	  					appSub = new AppRec( "QuickComp", info_applications_2, jarFileName, false );
	  					maintainApp.add( appSub );

							appSub = new AppRec( "ADM", info_applications_2, jarFileName, false );
	  					maintainApp.add( appSub );

	  				}

        		info_applications_1 = "";
						info_applications_2 = "";
						info_applications_3 = "";
	  			line = ftpClient.receiveLine();
          	}
					}
	  			else if( name.toUpperCase( Locale.ENGLISH ).equals( "OPTIONAL HARDWARE" ) )
      	    {
      	    String info_OH_1 = "";
      	    String info_OH_2 = "";
					int	HardwareStatus = 0;
      	    StringTokenizer token_OH = null;
	  				line = ftpClient.receiveLine();
      		  while ( null != line && !line.equals( "" ) && line.indexOf('[') == -1 )
    			    {
          		token_OH = new StringTokenizer( line, " " );
          		info_OH_1 = token_OH.nextToken().trim().toUpperCase(Locale.ENGLISH);
          		info_OH_2 = token_OH.nextToken();
          		info_OH_2 = token_OH.nextToken().trim();
          		if( info_OH_2.equals( "0" ) )
							HardwareStatus = 0;
		  			else if( info_OH_2.equals( "1" ) )
						HardwareStatus = 1;
          		token_OH = null;
          		info_OH_1 = "";
          		info_OH_2 = "";
	  		   	line = ftpClient.receiveLine();
	      			}
      	    }
	  			else
					{
					line = ftpClient.receiveLine();
	    			while( null != line && !line.equals( "" ) && line.indexOf('[')==-1 )
        			line = ftpClient.receiveLine();
					}
	  			}
      	}
			}
    catch (FtpException ftpExc)
    	{
    	// A transfer error ends reading; the records gathered so far are kept.
    	PrintException.print(ftpExc);
			}
    finally
			{
			// receiveEnd is always attempted so the transfer is closed even after an error.
			try
      	{ ftpClient.receiveEnd(); }
    	catch(FtpException ftpExc)
      	{  }
			}

		this.loadLocalApp();
	}

	/**
	 * Reads the apps/Cypher/Apps.txt file under the class path root, one line per application:
	 * name, description, quoted modules, LOADFIRST=TRUE or FALSE. A known name gets its
	 * readFromLocal flag and local module list; an unknown name is added as a record with local
	 * modules only. A missing or unreadable file leaves the list as the device gave it.
	 */
	private void loadLocalApp() {
		String nextLine  = "", jarPath = "", localName  = "";
		String apllicationName	= "", description = "";
		String attribute = "";
		Object[] jarFileName = null;
		int length = 0;
		boolean loadFirst = false;

		String appsDir = "/apps/Cypher/";

        this.fileDirectory = this.findClassPath( );

        try {
			BufferedReader reader
					= new BufferedReader(new FileReader( this.fileDirectory + appsDir + "Apps.txt" ));

			while ( ( nextLine = reader.readLine() ) != null ) {
				StringTokenizer strToken = new StringTokenizer(
                                                   nextLine,
                                                   "," );
				apllicationName	= strToken.nextToken().trim( );
				description  	= strToken.nextToken().trim( );
				localName      	= strToken.nextToken().trim( );
				attribute      	= strToken.nextToken().trim( );

				StringTokenizer moduleName = new StringTokenizer( localName, " " );
				int nmodules = moduleName.countTokens();

				String[] token = null;
				token = new String[ nmodules ];

				for ( int moduleIndex = 0; moduleIndex < nmodules; moduleIndex++ ) {
                    String temp = moduleName.nextToken().trim();
                    // Module paths are relative to the apps directory, e.g. "x.jar" becomes
                    // /apps/Cypher/x.jar.
                    token[ moduleIndex ] = appsDir + temp.substring( 1, temp.indexOf('\"',1) );
                }

				strToken = new StringTokenizer( attribute, "=" );
				String loadFirstString   = strToken.nextToken().trim().toUpperCase(Locale.ENGLISH);
				// Any attribute other than LOADFIRST=TRUE means the remote jars are used.
				if ( loadFirstString.equals( "LOADFIRST" )) {
					loadFirstString   = strToken.nextToken().trim().toUpperCase(Locale.ENGLISH);
					if ( loadFirstString.equals( "TRUE" ))
						loadFirst = true;
					else
						loadFirst = false;
				}
				else
					loadFirst = false;

				boolean found = false;
				int index = 0;
				for( ; index < maintainApp.size() ; index++ ) {
					AppRec appTemp = (AppRec)maintainApp.get( index );

					if ( apllicationName.equals( appTemp.appName )) {
						appTemp.readFromLocal = loadFirst;
						appTemp.jarFileName[1] = token;
						break;
					}
				}
				// index reaches the size only when the loop ended without a match.
				if ( index == maintainApp.size()) {
					jarFileName = new Object[ 2 ];
					jarFileName[1] = token;

					AppRec appRecord = new AppRec( apllicationName, description, jarFileName, loadFirst );
					maintainApp.add( appRecord );
				}
			}

			reader.close();
		}
		catch ( FileNotFoundException fnf ) {}
		catch ( IOException ex ) {}
	}


	/**
	 * Returns the directory holding Tracker.jar from a ';'-separated class path with '\'
	 * separators, rewritten with '/' and no trailing slash. For example C:\prog\Tracker.jar gives
	 * C:/prog, and \\host\share\Tracker.jar gives //host/share. Returns null when no entry is
	 * named Tracker.jar in any case.
	 */
	private String findClassPath( ) {
		String mainPath = "";
		String rootPath = "";
		String pathString = "";
		StringTokenizer mainPathTok = null;
		int pathToken = 0;

		mainPath = System.getProperty("java.class.path");
		mainPathTok = new StringTokenizer( mainPath, ";" );
		pathToken = mainPathTok.countTokens();

		for ( int i = 0; i< pathToken; i++ ) {
			pathString = mainPathTok.nextToken().trim();
			StringTokenizer tok = new StringTokenizer( pathString, "\\" );
			int count = tok.countTokens();

			String jar = "";
			String  temp = "";

			if ( pathString.startsWith( "\\\\"  ) )
				temp += "//";

			for ( int j = 0; j< count; j++) {
				jar = tok.nextToken().trim();

				if ( jar.toUpperCase(Locale.ENGLISH).equals("TRACKER.JAR")) {
					rootPath = temp.substring( 0, temp.length() - 1 );
					return rootPath;
				}

				temp += ( jar + "/");
			}
		}
		return null;
  	}


	/**
	 * Refuses to drop the list while any application runs; an empty list is left alone.
	 */
	private void clearAppInfo()
  		throws TrackerException {
		if ( this.maintainApp.size() == 0 )
			return;

		for( int index = 0 ; index < this.maintainApp.size() ; index++ ) {

			AppRec theApp = (AppRec)this.maintainApp.get( index );
			if ( theApp.isSet()) {
          throw new InterfaceBusyException(Tracker.res.getString("Application_Running"));
			}
		}

		this.maintainApp.clear();
  	}



	/**
	 * Returns the first record with this name. When a later record of the same name is set to load
	 * locally, that flag is copied to the first one, so local loading takes precedence.
	 */
	private AppRec findAppInfo( String name )
			throws TrackerException {
		AppRec rec = null, newRec = null;

		for( int index = 0 ; index < maintainApp.size() ; index++ ) {
			rec = (AppRec)maintainApp.get( index );
			if( name.equals( rec.appName ) ) {
				for ( int nextIndex = index+1; nextIndex < maintainApp.size(); nextIndex++ ) {
					newRec = (AppRec)maintainApp.get( nextIndex );
					if ( name.equals( newRec.appName )) {
						if ( newRec.readFromLocal )
							rec.readFromLocal = newRec.readFromLocal;
			   			return rec;
					}
				}
				return rec;
			}
		}

		throw new ApplicationFailedException( Tracker.res.getString("Unknown_Application_Name") );
		}



  @Override
  public void
	modifyApplication(
		java.lang.String appName,
		java.lang.String parameters
		)
  		throws TrackerException
    {
  	synchronized(this) {
			AppRec rec = findAppInfo( appName );

			// Parameters for an application that is not running are ignored.
			if ( rec.isSet()) {
				rec.app.modifyParameters( parameters );
			}
  		}
	}

  @Override
  public
  TrackerApp
  stopApplication( String appName )
  	throws TrackerException
  {
    return this.stopApplication(appName, true);
  }

  private void
  localStopApplication( AppRec app )
  {
      // The instance is stopped before its record is cleared; the CompIT sub-application record is
      // cleared with it.
      app.app.stop();  // stop it
      app.clear();
      setSubAppStateForCompIT( null );
  }


  @Override
  public String[]
  startedApplications()
  	throws TrackerException
	{
  	int count = 0;

  	// Returns null, not an empty array, when nothing is running.
  	if (this.maintainApp.size() == 0 )
			return null;

		for( int index = 0 ; index < this.maintainApp.size() ; index++ ) {
			AppRec theApp = (AppRec)this.maintainApp.get( index );

			if( theApp.isSet() )
				count++;
			}

		if ( count == 0 )
			return null;

		// The second pass fills an array sized by the first count.
		String[] nameSet = new String[ count ];
		count = 0;

		for( int index = 0 ; index < maintainApp.size() ; index++ ) {
			AppRec theApp = (AppRec)maintainApp.get( index );
			if( theApp.isSet()) {
			    nameSet[ count ] = theApp.appName;
			    count++;
		  	}
  		}
		return nameSet;
	}

  @Override
  public synchronized String[] availableApplications()
    throws TrackerException
  {
    ArrayList<String> appNameList = new ArrayList<String>();
    AppRec theApp = null;

    for (int i = 0 ; i < maintainApp.size(); i++) {
			theApp = (AppRec)maintainApp.get( i );

			// The CompIT sub-applications are not listed.
			if ( !theApp.appName.equals( "QuickComp" ) && !theApp.appName.equals( "AngularAccuracy" )
							&& !theApp.appName.equals( "Pointing" ) && !theApp.appName.equals( "ADM" ))
	    	appNameList.add( theApp.appName );
    }

    String[] a = new String[appNameList.size()];
    for (int i = 0; i < appNameList.size(); i++) {
      a[i] = (String)appNameList.get(i);
    }

		appNameList = null;
		return a;

  }



  @Override
  public void
  writeFile( String localName, String remoteName )
  	throws TrackerException
    {
  	FileInputStream fileIn;
  	IOException ioExc = null;
  	FileNotFoundException fnfExc = null;
  	FtpException ftpExc = null;
  	TrackerException tracExc = null;
  	// Only a failing sendEnd is retried, up to maxtries times; failing to open the file, start the
  	// transfer or send data throws at once.
  	int status = 0, maxtries = 3, tries;

		this.readyForCommand();


  // Repeat the transfer when ending it reports a failure.

    for( tries = 0 ; tries < maxtries ; tries++  )
      {
      ioExc = null;
      fnfExc = null;
      ftpExc = null;
      tracExc = null;

    	try
      	{ fileIn = new FileInputStream(localName); }
    	catch(FileNotFoundException fnfException)
      	{
      	fnfExc = fnfException;
      	throw new FileAccessException(fnfExc.toString());
      	}
    	catch(SecurityException secExc)
      	{
      	fileIn = null;
        throw new FileAccessException(secExc.toString());
      	}

      try
      	{
      	logLine("in writeFile sendFTPStart : " + (new java.util.Date()).toString());
        status = sendFTPStart(ftpClient,remoteName);
	      logLine("out writeFile sendFTPStart : " + status + ":" + (new java.util.Date()).toString());

    	  // 0x96 is reply 150, the transfer is starting.
    	  if( status != 0x96 )
          {
          logLine("writeFile sendFTPStart exceptionFromResponse: " + status + ":" + (new java.util.Date()).toString());
          throw exceptionFromResponse(ftpClient,status);
          }
				}
     	catch(FtpException ftpException)
      	{
      	ftpExc = ftpException;
      	throw convertFtpExc(ftpExc);
      	}

      try
      	{
        logLine("in writeFile send : " + (new java.util.Date()).toString());
      	byte[] temp;
      	int available = fileIn.available();
      	// Data goes in 1200-byte blocks plus one shorter remainder; e.g. 3000 bytes available
      	// gives two full blocks and 600 left over.
      	int bytesRead = available/1200, leftover = available%1200;

      	if( bytesRead > 0 )
        	{
        	temp = new byte[1200];
        	for( int k = 0 ; k < bytesRead ; k++ )
            {
	          fileIn.read( temp );
	          ftpClient.sendBuffer( temp );
	          }
        	}

      	if( leftover > 0 )
        	{
        	temp = new byte[leftover];
        	fileIn.read(temp);
        	ftpClient.sendBuffer(temp);
        	}
        logLine("out writeFile send : " + (new java.util.Date()).toString());
      	}
    	catch(FtpException ftpException)
      	{
      	// The transfer is aborted before the failure is reported; a failing abort is ignored.
      	try
        	{
          logLine("in writeFile sendAbort 1 : " + (new java.util.Date()).toString());
        	ftpClient.sendAbort();
        logLine("out writeFile sendAbort 1: " + (new java.util.Date()).toString());
        	}
      	catch(FtpException ignored)
        	{}

      	ftpExc = ftpException;
      	throw convertFtpExc(ftpExc);
      	}
			catch(IOException ioException)
      	{
      	ioExc = ioException;

      	try
        	{
          logLine("in writeFile sendAbort 2: " + (new java.util.Date()).toString());
        	ftpClient.sendAbort();
        logLine("out writeFile sendAbort 2: " + (new java.util.Date()).toString());
        	}
      	catch(FtpException ignored)
        	{}

      	throw new FileAccessException(ioExc.toString());
      	}
      finally
        {
        // The file is closed before the transfer is ended, and reopened on the next try.
        try
          { fileIn.close(); }
        catch(IOException ignored)
          {}
        }

      try
        {
        int response;
        logLine("in writeFile sendEnd : " + (new java.util.Date()).toString());
        response = ftpClient.sendEnd();
        logLine("out writeFile sendEnd : " + response + ":" + (new java.util.Date()).toString());
        // 0xe2 is reply 226, transfer complete.
        if( response != 0xe2 )
          {
          logLine("writeFile sendEnd exceptionFromResponse: " + response + ":" + (new java.util.Date()).toString());
          tracExc = exceptionFromResponse(ftpClient,response);
          }
        }
      catch(FtpException ftpException)
        {
        tracExc = convertFtpExc(ftpException);
        }

    	if( tracExc == null )  //no exceptions thrown
      	break;

    	}
    // The loop exits early only on success, so reaching maxtries means every try's sendEnd failed;
    // the last failure is thrown.
    if ((tries == maxtries) && (null != tracExc)) {
        logLine("writeFile max tries throwex : " + (new java.util.Date()).toString());
    	throw tracExc; // re-throw the pending TrackerException
    }
  }



}
