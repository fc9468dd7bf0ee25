/*
 * Gives the settings pages access to named parameters in a settings XML file, to proxy credentials
 * held by a remote service reached through MxTmSIMSOAPWrapper, and to checks of a patch repository
 * path. initBean must run first: it sets the settings file path, the static base path, the server
 * name used as node name, and the shared static log that the static path checks also write to.
 * Parameter reads and writes go through MxTmXMLHelper, and each proxy call opens a new wrapper,
 * logs on, makes one call and logs off. validateLocalPath maps shares with the net use command
 * through mapNetworkShare, looks for a token file and may copy it into this host's config folder;
 * results come back as resource key strings.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.MxGetHostName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is an useful interface to the MxTmXMLHelper class.
 * Retrieves the settings parameters from the settings.xml file
 */

public class MxTmSettings extends MxBean
{
	/**
	 * Resource bundle name passed to the base bean in initBean.
	 */
	public static final String RES_FILE                = "com.hp.mx.portal.VPM.res.tm_settings";

	// VPM parameters
	public static final String HTTP_PROXY_URL          = "http_proxy_url";
	public static final String HTTP_PROXY_USER         = "http_proxy_user";
	public static final String HTTP_PROXY_PASS         = "http_proxy_pass";
	/**
	 * Values expected for acquire_type; getParameter writes INTERNET when the key is missing.
	 */
	public static final String ACQUIRE_TYPE            = "acquire_type";
	public static final String ACQUIRE_TYPE_INTERNET   = "INTERNET";
	public static final String ACQUIRE_TYPE_PATH       = "PATH";
	public static final String ACQUIRE_PATH            = "acquire_path";
	public static final String USERNAME                = "username";
	public static final String PASSWORD                = "password";

	public static final String ACQUIRE_TYPE_DEFAULT    = ACQUIRE_TYPE_INTERNET;
	/**
	 * getParameter writes this empty path when acquire_path is missing.
	 */
	public static final String ACQUIRE_PATH_DEFAULT    = "";

	// PE node parameters
	public static final String PE_PROXY_URL            = "PEProxyURL";
	/**
	 * Credential names under which setProxyCredentials stores host, protocol, port and user with
	 * password, one per table row.
	 */
	public static final String PE_PROXY_URL_PROTOCOL   = "PEProxyURLProtocol";
	public static final String PE_PROXY_PORT           = "PEProxyPort";
	public static final String PE_PROXY_CREDENTIALS    = "PEProxyCredentials";

	/**
	 * Set in initBean to the settings.xml path under the root directory; empty until then.
	 */
	private String vpmSettingsFile = "";
	/**
	 * Static and reassigned by every initBean call, so the static validateLocalPath sees the root
	 * of the most recently initialised bean.
	 */
	private static String basePath = "";
	private String simServer = "";
	private MxTmSIMSOAPWrapper soapWrapper = null;
	/**
	 * Rebuilt on each setProxyCredentials call.
	 */
	private String[][] proxyCredentials = null;

	/**
	 * Shared by all instances and static methods; created once by initStaticLog.
	 */
	private static MxTmLog log=null;

	public static void initStaticLog(String sSIMROOT)
	{
		// Only the first call creates the log; later calls with another root keep the first one.
		if ( log==null )
		{
			log = MxTmLog.getDefaultLog(sSIMROOT);
		}
	}

	public void initBean( HttpServletRequest request,
			              HttpServletResponse response,
						  MxLoginBean loginBean,
						  MxTmBase base )
	{
		// The base bean is set up with the login bean and resource file before anything else.
		super.initialize( loginBean, RES_FILE );

		initStaticLog( base.getSIMRootDir() );

		// Joined with backslash separators, so the root directory from base must end in a
		// separator for the path to be well formed.
		vpmSettingsFile = base.getSIMRootDir()
						  + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config"
						  + "\\"
						  + "settings.xml";

		basePath = base.getSIMRootDir();

		simServer = base.getSIMServer();

		log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings,initBean", "VPM settings file: " + vpmSettingsFile );
	}



	/**
	 * This method sets a parametr in the settings.xml file.
	 * @param String  sKey Name of the parameter
	 * @param String  sValue Value of the parameter
	 * @param boolean bNew false if the value already exist and is overwritten by the new one
	 * 			     true if the value not exist, must create it and add to the settings.xml file
	 * @return true :  the setting is successfully
	 * 	       false : failed
	 */
	public boolean setParameter( String sKey, String sValue, boolean bNew )
	{
		try
		{
			// The current value decides between create and overwrite; bNew is passed unchanged to
			// each helper call.
			String sOld = MxTmXMLHelper.getParameter( vpmSettingsFile, "parameter", bNew, "name", sKey, "value" );

			if ( sOld == null  ) // node doesn't exist, create new one
			{
				MxTmXMLHelper.createParameter( vpmSettingsFile, "parameter", bNew, "name", sKey, "value", sValue );
				log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings,setParameter", "createParameter " + sKey + "=" + sValue );
			}
			else  // node already exist, overwrite it
			{
				MxTmXMLHelper.setParameter( vpmSettingsFile, "parameter", bNew, "name", sKey, "value", sValue );
			}

			// True once neither helper call threw; any MxTmXMLHelperException gives false.
			return true;
		}
		catch ( MxTmXMLHelperException mtxhe )
		{
			return false;
		}
	}



	/**
	 * This method set the proxy credentials in the PEManager.
	 * @param String sProxyUrl proxy url in the form protocol://host:port
	 * @param String sProxyUser proxy user
	 * @param String sProxyPass proxy password
	 *
	 * @return true on success, false on failure
	 */
	public boolean setProxyCredentials( String sProxyUrl, String sProxyUser, String sProxyPass )
	{
		try
		{
			// proxyCredentials[][] contains 4 entries ([x][0], [x][1], [x][2], [x][3])
			proxyCredentials = new String[4][4];

			// Find the SoapService by name (NodeName=[x][0]) and store proxy-credentials
			// to specified credentials name (CredName=[x][1], CredValue=[x][2], CredBackup=[x][3])
			for ( int i=0; i<4; i++ )
			{
				// Each row names this server as the node; column 1 holds the row's credential
				// name: URL, protocol, port, then user with password.
				proxyCredentials[i][0] = simServer;
				if ( i == 0 ) // http proxy URL
				{
					proxyCredentials[i][1] = PE_PROXY_URL;
				}
				else if ( i == 1 ) // http proxy protocol
				{
					proxyCredentials[i][1] = PE_PROXY_URL_PROTOCOL;
				}
				else if ( i== 2 ) // http proxy port
				{
					proxyCredentials[i][1] = PE_PROXY_PORT;
				}
				else if ( i == 3 ) // http proxy username/password
				{
					proxyCredentials[i][1] = PE_PROXY_CREDENTIALS;
				}
			}

			// get the http protocol, host, port number from proxy-url
			int iPos = sProxyUrl.indexOf( "://" );
			int iPosPort = sProxyUrl.lastIndexOf(":");

			String sHTTPProtocol = sProxyUrl.substring( 0, iPos );
			String sHost = sProxyUrl.substring( iPos+3, iPosPort );
			String sHTTPPort = sProxyUrl.substring( iPosPort+1 );

			// Column 2 holds the value; column 3 is filled only in the credentials row, where it
			// carries the password.
			proxyCredentials[0][2] = sHost; // host url
			proxyCredentials[0][3] = "";
			proxyCredentials[1][2] = sHTTPProtocol; // http protocol
			proxyCredentials[1][3] = "";
			proxyCredentials[2][2] = sHTTPPort; // http port
			proxyCredentials[2][3] = "";
			proxyCredentials[3][2] = sProxyUser; // proxy user/password
			proxyCredentials[3][3] = sProxyPass;

			// A new wrapper is made per call and must be initialised and logged on before the
			// credentials are sent; logoff follows.
			soapWrapper = new MxTmSIMSOAPWrapper( basePath );

			soapWrapper.initialize();

			soapWrapper.logon();

			soapWrapper.setProxyCredentials( proxyCredentials );

			soapWrapper.logoff();

			return true;
		}
		catch ( Exception exc )
		{
			// Any failure, whether parsing or remote, is logged and reported as false.
			log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings, setNodeCredentials", exc.toString() );
			if ( soapWrapper != null ) MxTmBase.closeQuietly( soapWrapper::logoff );
			return false;
		}
	}



	/**
	 * This method returns a parametr from the settings.xml file.
	 * @param String  sKey Name of the parameter
	 * @param boolean bNew false if the value already exist and is overwritten by the new one
	 * 			     true if the value not exist, must create it and add to the settings.xml file
	 * @return  null in case of unsuccessfulyy read
	 *           otherwise the value of the parameter
	 */
	public String getParameter( String sKey, boolean bNew )
	{
		try
		{
			// The stored value, or null if the key is absent.
			String sValue = MxTmXMLHelper.getParameter( vpmSettingsFile, "parameter", bNew, "name", sKey, "value" );

			if (sValue == null)
			{
				log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings,getParameter", "null attribute, name : " + sKey );

				// Only acquire_type and acquire_path get a default, which is written to the file
				// and returned; any other missing key returns null.
				if ( sKey.equals( ACQUIRE_TYPE ) )
				{
					sValue = ACQUIRE_TYPE_DEFAULT;
					MxTmXMLHelper.createParameter( vpmSettingsFile, "parameter", bNew, "name", sKey, "value", sValue );
					log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings,getParameter", "createParameter " + sKey + "=" + sValue );
				}

				if ( sKey.equals( ACQUIRE_PATH ) )
				{
					sValue = ACQUIRE_PATH_DEFAULT;
					MxTmXMLHelper.createParameter( vpmSettingsFile, "parameter", bNew, "name", sKey, "value", sValue );
					log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings,getParameter", "createParameter " + sKey + "=" + sValue );
				}
			}

			return sValue;
		}
		catch ( MxTmXMLHelperException mtxhe )
		{
			return null;
		}
	}


	/**
	 * This method returns the PEManager proxy credentials
	 */
	public String[] getProxyCredentials()
	{
		String[] sProxyCredentials = null;
		// Each call replaces the soapWrapper field and runs initialize, logon, read and logoff in
		// that order; any exception returns null.
		soapWrapper = new MxTmSIMSOAPWrapper( basePath );
		try
		{
			soapWrapper.initialize();
			soapWrapper.logon();
			sProxyCredentials = soapWrapper.getProxyCredentials();
			soapWrapper.logoff();
			return sProxyCredentials;
		}
		catch ( Exception exc )
		{
			log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings, getProxyCredentials", exc.toString() );
			MxTmBase.closeQuietly( soapWrapper::logoff );
			return null;
        }
	}




	/**
	 * Checks if the patch repository path can be accessed
	 * @param String sServerName the VPM server name
	 * @param String sLocalHostName the name of the localhost
	 * @param String sSharePath on the net use command style "\\server\share"
	 * @param String sUser on the net use command
	 * @param String sPwd on the net use command
	 * @param boolean bStoring true stores the token xml file on the VPM server, false not
	 */
	public static String validateLocalPath( String sServerName, String sLocalHostName, String sSharePath, String sUser, String sPwd, boolean bStoring )
	{
		// Returns one of the keys TXT_ACCESS_PATH_OK, TXT_INVALID_PATCH_REPOSITORY,
		// TXT_ACCESS_PATH_READ_FAILURE, TXT_ACCESS_PATH_DENIED or TXT_ACCESS_PATH_INVALID; any
		// exception gives the last.
		try
		{
			MxTmCredentials cred = null;

			//*****************************************************************************
			// network-share
			//*****************************************************************************
			if ( sSharePath.startsWith( "\\\\" ) )
			{
				// A path starting with two backslashes is mapped first, and any result from
				// mapNetworkShare other than OK is returned as is.
				log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings,validateLocalPath", "network share" );

				String sRet = mapNetworkShare( sSharePath, sUser, sPwd );

				if ( !sRet.equals( "TXT_ACCESS_PATH_OK" ) ) return sRet;

				// network share are ok, check if the token xml exist
				String sTokenXml = sSharePath + "\\" + "rover-settings.xml";
				File file = new File( sTokenXml );
				// The token file is checked for existence before readability, so a missing file
				// reports an invalid repository rather than a read failure.
				if ( !file.exists() )
				{
					Runtime.getRuntime().exec( new String[] { "net", "use", sSharePath, "/DELETE" } );
					return "TXT_INVALID_PATCH_REPOSITORY";
				}
				else if ( file.canRead() )
				{
					if ( bStoring )
					{
						try { copyFileToVPMServer( file ); }
						catch ( Exception exc )
						{
							Runtime.getRuntime().exec( new String[] { "net", "use", sSharePath, "/DELETE" } );
							throw exc;
						}
					}

					// unmap the network share
					String sCmd = "net use \"" + sSharePath + "\"" + " /DELETE";

					Runtime rtUnmap = Runtime.getRuntime();

					// The share is unmapped with a separate argument array; sCmd only feeds the
					// log line.
					rtUnmap.exec( new String[] { "net", "use", sSharePath, "/DELETE" } );

					log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings.validateLocalPath" , "command= " + sCmd );

					return "TXT_ACCESS_PATH_OK";
				}
				else // token xml cannot be read
				{
					// unmap the network share
			        String sCmd = "net use \"" + sSharePath + "\"" + " /DELETE";

					Runtime rtUnmap = Runtime.getRuntime();

	 				rtUnmap.exec( new String[] { "net", "use", sSharePath, "/DELETE" } );

					log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings.validateLocalPath", "command= " + sCmd);

		        	return "TXT_ACCESS_PATH_READ_FAILURE";
				}
			}
			//*****************************************************************************
			// local path (normal access)
			//*****************************************************************************
			else
			{
				// A server name equal to this host's, ignoring case, means the path is local, and
				// only the token file's existence is checked.
				if ( sServerName.equalsIgnoreCase( sLocalHostName ))
				{
					log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings,validateLocalPath", "singleServer");

					// single server

					String sTokenXml = sSharePath + "\\" + "rover-settings.xml";
					File file = new File( sTokenXml );

					if ( file.exists() )
					{
						if ( bStoring ) copyFileToVPMServer( file );
						return "TXT_ACCESS_PATH_OK";
					}
					else
					{
						return "TXT_INVALID_PATCH_REPOSITORY";
					}
				}
				else
				{
					log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings,validateLocalPath", "dualServer");

					// dual server means that the PE and VPM are not installed on the same node,
					// we have to use a UNC path
					String sUNCSharePath = "\\\\" + sServerName + "\\" + sSharePath;
					// replacing the drive letter symbol
					sUNCSharePath = sUNCSharePath.replace(':', '$');

					// Example: server srv and path D:\patches give \\srv\D:\patches, then
					// \\srv\D$\patches; every colon in the path is replaced.
					String sTokenXml = sUNCSharePath + "\\" + "rover-settings.xml";
					File file = new File( sTokenXml );

					// An already readable file needs no mapping; otherwise the share is mapped
					// with the user and password stored in statcredentials.xml under basePath,
					// which initBean must have set.
					if ( file.canRead() )
					{
						if ( bStoring ) copyFileToVPMServer( file );

						return "TXT_ACCESS_PATH_OK";
					}
					else
					{
						// no access for this UNC path, try to map this with the stored netshare user/pwd combination

						// load credentials
						cred =
								MxTmCredentials.loadCredentialsFromXml(
										basePath + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" + "\\" + "statcredentials.xml",
										basePath );

						// mapping the share with the stored user/pwd
						String sRet = mapNetworkShare( sUNCSharePath, cred.getUser(), cred.getPassword() );

						// From here on this branch repeats the network-share steps: existence
						// check, read check, optional copy, then unmap.
						if ( !sRet.equals( "TXT_ACCESS_PATH_OK" ) ) return sRet;

						sTokenXml = sUNCSharePath + "\\" + "rover-settings.xml";
						file = new File( sTokenXml );
						if ( !file.exists() )
						{
							Runtime.getRuntime().exec( new String[] { "net", "use", sUNCSharePath, "/DELETE" } );
							return "TXT_INVALID_PATCH_REPOSITORY";
						}
						else if ( file.canRead() )
						{
							if ( bStoring )
							{
								try { copyFileToVPMServer( file ); }
								catch ( Exception exc )
								{
									Runtime.getRuntime().exec( new String[] { "net", "use", sUNCSharePath, "/DELETE" } );
									throw exc;
								}
							}

							// unmap the network share
					        String sCmd = "net use \"" + sUNCSharePath + "\"" + " /DELETE";

							Runtime rtUnmap = Runtime.getRuntime();

			 				rtUnmap.exec( new String[] { "net", "use", sUNCSharePath, "/DELETE" } );

							log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings.validateLocalPath", "command= " + sCmd);

							return "TXT_ACCESS_PATH_OK";
						}
						else // token xml cannot be read
						{
							// unmap the network share
					        String sCmd = "net use \"" + sUNCSharePath + "\"" + " /DELETE";

							Runtime rtUnmap = Runtime.getRuntime();

			 				rtUnmap.exec( new String[] { "net", "use", sUNCSharePath, "/DELETE" } );

							log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings.validateLocalPath", "command= " + sCmd);

		                	return "TXT_ACCESS_PATH_READ_FAILURE";
			 			}
					}
				}
			}
		}
		catch (Exception exc)
		{
			log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings, validateLocalPath","execption=" + exc.toString());
			return "TXT_ACCESS_PATH_INVALID";
		}
	}



	/**
	 * This method copy the given file (usually the token xml file) to the VPM server
	 */
	private static boolean copyFileToVPMServer( File file )
	throws Exception
	{
		// Reads the whole file into a buffer, then closes it.
		FileInputStream fileInputStream = new FileInputStream( file );
		byte[] buf = fileInputStream.readAllBytes();
		fileInputStream.close();

		// The target is this host's own root reached as a UNC path, built from MX_BASE_DIR with
		// each colon turned into $; a missing property throws and validateLocalPath then returns
		// TXT_ACCESS_PATH_INVALID.
		String sBasePath = System.getProperty( "MX_BASE_DIR" );

		String sRemoteBasePath = "\\\\" + MxGetHostName.getHostname() + "\\" + sBasePath.replace(':', '$') + "\\";

		String sTokenXml = sRemoteBasePath + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" + "\\rover-settings.xml";

		// Overwrites any existing token file; the method either returns true or throws.
		try ( FileOutputStream fileOutputStream = new FileOutputStream( sTokenXml ) )
		{
			fileOutputStream.write( buf );
		}
		return true;
	}



	/**
	 * Checks if the network-share can be mapped or not
	 */
	private static String mapNetworkShare( String sSharePath, String sUser, String sPwd )
	{
		try
		{
			String sCmd = "net use ";
			String sLogCmd = sCmd;

			sCmd += "\"" + sSharePath + "\"";

			String[] cmdArray = new String[] { "net", "use", sSharePath };

			// User and password are added only when both are non-empty; otherwise net use runs
			// with the share path alone.
			if ( sUser!=null && sUser.length()>0 && sPwd !=null && sPwd.length()>0 )
			{
				sCmd += " /USER:\"" + sUser + "\"";
				sLogCmd += sCmd;
				sCmd += " \"" + sPwd + "\"";
				// The log text carries a masked password, while cmdArray carries the real one.
				sLogCmd += " \"********\"";
				cmdArray = new String[] { "net", "use", sSharePath, "/USER:" + sUser, sPwd };
			}

			log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings,mapNetworkShare", "command = " + sLogCmd, sPwd );

			String sOutputString = "";
			BufferedReader in = null;
			Runtime rt = Runtime.getRuntime();

			// EXECUTE the net use command (raw)
			Process pr = rt.exec( cmdArray );

			// GRAB the output
			String line;
			in = new BufferedReader( new InputStreamReader( pr.getErrorStream() ) );
			// Only the error stream is read, to its end, and its text feeds the checks below.
			while ( (line=in.readLine()) != null )
			{
				sOutputString += line + "\n";
			}

			if (sOutputString.length()>0)
			{
				log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings,mapNetworkShare", "output = " + sOutputString );
			}
			// Waits for the command to end, since its error stream may close before it exits.
			int iError = pr.waitFor();

			// main return code from system
			if  (iError == 0)
			{
				return "TXT_ACCESS_PATH_OK";
			}
			// it is important to understand the usual code and content
			else if ( sOutputString.indexOf( "1326" )>=0 )
			{
				// A nonzero exit whose error text contains 1326 gives denied; every other nonzero
				// exit gives TXT_ACCESS_PATH_INVALID.
				return "TXT_ACCESS_PATH_DENIED";
			}
			// it is important to understand the usual code and content
			else if  ( sOutputString.indexOf( "53" )<0 )
			{
				return "TXT_ACCESS_PATH_INVALID";
			}
			else
			{
				return"TXT_ACCESS_PATH_INVALID";
			}
		}
		catch (Exception exc)
		{
			log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmSettings,mapNetworkShare","exception = " + exc.toString());
			return "TXT_ACCESS_PATH_INVALID";
		}
	}
}
