/*
 * Wraps a SOAP client for the SIM server. The constructor loads SIM and STAT credentials from XML
 * files under the root dir, initialize creates the SOAP stub for the SIM server host, and logon
 * obtains a token that every later call hands to SIM. The calls must come in that order: each data
 * operation checks both the initialized and logged flags and refuses to run if either is false.
 * Failures in the remote calls, whether thrown by the stub or reported through a returned message,
 * surface as an MxTmSIMSOAPWrapperException whose text starts with the class name. logoff returns
 * the token and clears the logged flag so logon can run again.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.portal.lm.lmBean;
import com.hp.mx.soap.v5_0_2.client.MxpiCredential;
import com.hp.mx.soap.v5_0_2.client.MxpiMain;
import com.hp.mx.soap.v5_0_2.client.MxpiMain5_0_2SoapBindingStub;
import com.hp.mx.soap.v5_0_2.client.MxpiMainFactory;

import java.util.Arrays;
import java.util.List;

/**
 * The <code>MxTmSIMSOAPWrapper</code> class provides access to the calls defined in the SIM SOAP API.
 * All those calls represent access to SIM functionality nneded by the VPM plugin.
 */

public class MxTmSIMSOAPWrapper {
    
    /**
     * All the SIM API calls are implemented by the MxpiMain class or its subclasses
     */
    private MxpiMain soapMain = null;
    
    /**
     * Token resulting from the SIM login (it is used in all the calls o SIM API)
     */
    private String logonToken = null;
    
    private String simHome = null;
    /**
     * Object of the <code>MxTmCredentials</code> type used to store site data needed to establish the connection with SIM
     */
    private MxTmCredentials simCredentials = null;
    
    /**
     * Object of the <code>MxTmCredentials</code> type used to provide the access to STAT
     */
    private MxTmCredentials statCredentials = null;
    
    /**
     * Specifies if the <code>MxpiMain</code> object has been created.
     */
    private boolean initialized = false;
    
    /**
     * Specifies if a successful logon into SIM has already been made.
     */
    private boolean logged = false;

    
    /**
     * Socket used for the SIM API calls.
     */
    private static final int SIM_SOAP_PORT = 50001;
    
    /**
     * Object of the <code>MxTmLog</code> type used to log all important events -> errors, service messages, debug info.
     */
    private MxTmLog log = null;
    
    /**
     * <code>MxTmSIMSOAPWrapper</code> class constructor. The SIM and STAT credentials are read from xml files
     * located in the VPM config folder below the SIM root dir.
     * @param rootDir Represents SIM root dir. It is needed to get the access to the folders and files that keep the values for some configuration parameters e.g
     * SIM login credentials.
     */
    public MxTmSIMSOAPWrapper( String rootDir ){
        this.log = MxTmLog.getDefaultLog(rootDir);
        // Initialize credentials for SIM logon to perform SOAP calls, it is done through a specialized class's method that reads a xml config file
        String cfgFileSIM = rootDir + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" + "\\" + "simcredentials.xml";
        this.simCredentials = MxTmCredentials.loadCredentialsFromXml( cfgFileSIM, rootDir );

        // Initialize credentials for SIM logon to access STAT, it is done through a specialized class's method that reads a xml config file
        String cfgFileStat = rootDir + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" + "\\" + "statcredentials.xml";
        this.statCredentials = MxTmCredentials.loadCredentialsFromXml( cfgFileStat, rootDir );
    }

    /**
     * Creates a <code>MxpiMain</code> or its subclass through the <code>MxpiMainFactory</code>
     * @exception MxTmSIMSOAPWrapperException Thrown if there was an error by the <code>MxpiMain</code> creation
     */
    public void initialize() throws MxTmSIMSOAPWrapperException {
        // Repeated calls after a successful creation do nothing.
        if( !this.initialized ){
            try {
                // The stub targets the server named in the SIM credentials on the fixed port
                // 50001. Only the 5.0.2 binding stub gets the 180000 ms (three minute) call
                // timeout; other MxpiMain implementations keep their own.
                this.soapMain = MxpiMainFactory.create(0, this.simCredentials.getServer(), SIM_SOAP_PORT, true );

                // Raise the call timeout for the 5.0.2 SOAP stub
                if( this.soapMain instanceof MxpiMain5_0_2SoapBindingStub ){
                    ((MxpiMain5_0_2SoapBindingStub)this.soapMain).setTimeout(180000);
                }
            }
            catch( Exception ex ){
                // Only the cause's message is kept. Because the flag is set after the try block,
                // initialized stays false and a later initialize call tries again.
                throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.initialize: " + ex.getMessage() );
            }
            this.initialized = true;
        }
    }

    /**
     * Retrieves the initialization token issued by SIM
     * @exception MxTmSIMSOAPWrapperException Thrown if there was a null Password or Username value or if no logon to SIM was performed 
     */
    public void logon() throws MxTmSIMSOAPWrapperException {
        // Skips the remote logon when a token is already held. logged is set only after
        // soapMain.logon returns, so a failed attempt can be retried.
        if( !this.logged ){
            try {
                // Log On to the SIM server
                String domain = this.simCredentials.getDomain();
                String username = this.simCredentials.getUser();
                String password = this.simCredentials.getPassword();
                // soapMain stays null until initialize succeeds, so calling logon first lands in
                // the exception branch below rather than in a NullPointerException.
                if( (username != null) && (password != null) && (this.soapMain!= null) ){
                	if( domain != null && !domain.equals("")){
                		// A non-empty domain is joined to the user with a backslash, e.g. domain
                		// DOM and user admin log on as DOM\admin. A null or empty domain sends the
                		// bare user name.
                		username = domain + "\\" + username;
                	}
                    this.logonToken = this.soapMain.logon( username, password );
                }
                else{
                    // The password appears only as asterisks or null, never as its value. This
                    // exception is itself caught just below and rewrapped.
                    throw new MxTmSIMSOAPWrapperException( " SIM Username: " + username + " SIM Password: " + (password == null ? null : "********") + " SIM SOAP Main: " + this.soapMain );
                }
            }
            catch( Exception ex ){
                
                // The stack trace of whatever failed is logged at level 1 first. ex.toString keeps
                // the cause's class name in the new message.
                List stackTrace = java.util.Arrays.asList(ex.getStackTrace());
                log.addMessage(MxTmLog.LOG_LEVEL_ERROR,"MxTmSIMSOAPWrapper,logon",stackTrace.toString());
                throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.logon: " + ex.toString() );
            }
            this.logged = true;
        }
    }

    /**
     * Disconnects the User from the SIM servies
     * @exception MxTmSIMSOAPWrapperException Thrown if there was an error during logoff procedure
     */
    public void logoff() throws MxTmSIMSOAPWrapperException {
        // Only a logged-in wrapper contacts the server. logged becomes false only after logoff
        // succeeds, so on failure the token is kept and logoff may be retried.
        if( this.logged ){
            try {
                // Log off from the SIM server
                this.soapMain.logoff( this.logonToken );
            }
            catch( Exception ex ){
                throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.logoff: " + ex.getMessage() );
            }
            this.logged = false;
        }
    }

    /**
     * Makes the patch selection within a SIM entitlement
     * @param nodeName Specifies the name of the node in the SIM tree
     * @param patchId Specifies the advisory ID of the patch
     * @param operation Specifies the operation on the patch, e.g. Install
     * @param status Specifies the status of the operation, e.g. Requested
     * @param date Specifies the date of the operation
     * @param rollback Specifies whether a rollback is available
     * @exception MxTmSIMSOAPWrapperException Thrown if incorrect arguments are defined or there was an error during patch selection. 
     */
    public void buildPatchEntitlementList( String nodeName, String patchId, String operation, String status, String date, String rollback ) throws MxTmSIMSOAPWrapperException {
        // Both flags must be set, meaning initialize and then logon have succeeded; otherwise the
        // call is refused without contacting SIM.
        if( this.initialized && this.logged ){
            try{
                // ('PE' function) Build List Of Patches For An Entitlement
                String msg = this.soapMain.buildPatchEntitlementList(this.logonToken, nodeName, patchId, operation, status, date, rollback );
                // SIM signals success with a null return and any non-null text is an error
                // message. The exception thrown here passes through the catch below and is wrapped
                // again.
                if( msg != null ){
                    throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.buildPatchEntitlementList: " + msg );
                }
            }
            catch( Exception ex ){
                throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.buildPatchEntitlementList: " + ex.getMessage() );
            }
        }
        else{
            throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.buildPatchEntitlementList: the MxpiMain instance was not created or no logon to SIM was made" );
        }
    }

    /**
     * Defines the state of the State column from the within Patch Selection wizard for MS products
     * @param patchesNames Table with patches names/numbers which states need to be changed
     * @param newStatus Value of the new state for the patches selected
     * @exception MxTmSIMSOAPWrapperException Thrown if incorrect arguments are defined or if there was an error during patch selection 
     */
    public void setldStatusColumnState(String[] patchesNames, int newStatus) throws MxTmSIMSOAPWrapperException {
        // Updates the status column in the "Select Patches" dialog. This method is used when importing patches since it is assumed that the patches are already present in the data source.
        if( this.initialized && this.logged ){
            try{
                // Builds one identical status string per patch, e.g. three patches with newStatus
                // 2 give {"2","2","2"}. A null patchesNames array fails here and is reported
                // through the catch.
                String[] statusValues = new String[patchesNames.length];
                for( int i = 0; i < statusValues.length; i++ ){
                    statusValues[i] = "" + newStatus;
                }
                // Every other column array is passed as null; only the patch names and the status
                // array carry data.
                String[] msg = this.soapMain.setldStatusColumnState(this.logonToken, patchesNames, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, statusValues, null, null);
                // Only the first element of the returned array is inspected. A null array or a
                // null first entry counts as success.
                if( (msg != null) && ( msg[0] != null)  ){
                    throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.setldStatusColumnState: " + msg[0] );
                }
            }
            catch( Exception ex ){
                throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.setldStatusColumnState: " + ex.getMessage() );
            }
        }
        else{
            throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.setldStatusColumnState: the MxpiMain instance was not created or no logon to SIM was made" );
            
        }
    }
    
      /**
     * Creates a event for a specific node within the SIM tree 
     * @param node event will be added for the node of this name
     * @param type event type
     * @param severity event severity
     * @param state event state
     * @param eventData pieces of the event XML
     * @exception MxTmSIMSOAPWrapperException Thrown if when event creation fails. 
     */
    public void addEvent( String node, String type, String severity, String state, String eventData[] ) throws MxTmSIMSOAPWrapperException {
        if( this.initialized && this.logged ){
            try{
                String msg = this.soapMain.addEvent( this.logonToken, node, type, severity, state, eventData);
                // Unlike the other calls, a non-null reply is not an error by itself. It fails
                // only if it contains "error" in any letter case, so a reply containing ERROR
                // throws while any other text is accepted.
                if( (msg != null) && ( msg.toLowerCase().indexOf("error")!=-1)  ){
                    throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.addEvent: " + msg );
                }
            }
            catch( Exception ex ){
                throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.addEvent: " + ex.getMessage() );
            }
        }
        else{
              throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.addEvent: the MxpiMain instance was not created or no logon to SIM was made" );
        }
    }
    
    /**
     * Queries SIM whether the given product is licensed, using the product data of the <code>lmBean</code>
     * @param productToQuery Represents the product to be checked
     * @return first value returned by SIM or null if nothing was returned
     * @exception MxTmSIMSOAPWrapperException Thrown if incorrect arguments are defined or there was an error during data retrieval 
     */
    public String isLicensed( String productToQuery ) throws MxTmSIMSOAPWrapperException {
        String ret = null;
        if( this.initialized && this.logged ){
            try{
                // Checks the Licensing made by a product from a specified vendor
                lmBean lbean = new lmBean();
                String[] retVal = this.soapMain.lmIsLicensed( this.logonToken, productToQuery, "", lbean.getPNameCode(), lbean.getPVerCode(), lbean.getPName(), lbean.getPVersion(),"0","3","0","1");
                // Only the first returned value is passed back and a null reply leaves ret null.
                // An empty array raises an index error that the catch wraps.
                if( retVal != null ){
                    ret = retVal[0];
                }                
            }
            catch( Exception ex ){
                throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.isLicensed: " + ex.getMessage() );
            }
        }
        else{
            throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.isLicensed: the MxpiMain instance was not created or no logon to SIM was made" );
            
        }
        return ret;
    }

    /**
     * Sets the the authentication credentials for the SIM registeredproxies
     * @param proxiesCred Representing list of credentials (host, protocol, user name, password) for which new credentials need to be set
     * @exception MxTmSIMSOAPWrapperException Thrown if incorrect arguments are defined, they length doe not match the predefined size of 4 or if there was an error during credentials set 
     */
    public void setProxyCredentials( String[][] proxiesCred ) throws MxTmSIMSOAPWrapperException {
        if( this.initialized && this.logged ){
            try{
                // Assign credentials information
                MxpiCredential [] credentials = new MxpiCredential[4];
                for(int i = 0; i < 4; i++){
                    credentials[i] = new MxpiCredential();
                    // Each row is read in the column order host, protocol, user name, password.
                    credentials[i].setHost( proxiesCred[i][0] );
                    credentials[i].setProtocol( proxiesCred[i][1] );
                    credentials[i].setUsername( proxiesCred[i][2] );
                    credentials[i].setPassword( proxiesCred[i][3] );
                }
                this.soapMain.setNodeCredentials(this.logonToken, credentials );
            }
            catch( Exception ex ){
                throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.setNodeCredentials: " + ex.getMessage() );
            }
        }
        else{
            throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.setNodeCredentials: the MxpiMain instance was not created or no logon to SIM was made" );
        }
    }

    /**
     * Retrieves the proxy settings stored as credentials of the SIM server node
     * @return String array: proxy URL (protocol://host:port), user name, password
     * @exception MxTmSIMSOAPWrapperException Thrown if there was an error during credentials retrieval 
     */    
    public String[] getProxyCredentials() throws MxTmSIMSOAPWrapperException {
        // Result slots are 0 proxy URL, 1 user name, 2 password; any slot not found stays null.
        String[] proxySettings = new String[3];
        String protocol = null;
        String host = null;
        String port = null;
        if( this.initialized && this.logged ){
            try {
                // Reads the credential entries of the SIM server node itself, using the host from
                // the SIM credentials and null as the third argument, where getWbemCredentials
                // passes "wbem".
                MxpiCredential[] credentials = this.soapMain.getNodeCredentials(this.logonToken,  this.simCredentials.getServer(), null );
                // No entries gives an array of three nulls rather than an error.
                if (credentials==null)
                    return proxySettings;
                for(int i = 0; i < credentials.length; i++){
                    // Each entry is classified by its protocol field, compared ignoring case; for
                    // the port, URL and protocol entries the value sits in the user name field.
                    // When several entries share a protocol the last one wins, and an entry with a
                    // null protocol drops into the catch.
                    if (credentials[i].getProtocol().equalsIgnoreCase("PEProxyCredentials")){
                        //proxy user name and password
                        proxySettings[1] = credentials[i].getUsername();
                        proxySettings[2] = credentials[i].getPassword();
                    }else if (credentials[i].getProtocol().equalsIgnoreCase("PEProxyPort")){
                        //proxy port
                        port = credentials[i].getUsername();
                    }else if (credentials[i].getProtocol().equalsIgnoreCase("PEProxyURL")){
                        //proxy host
                        host = credentials[i].getUsername();
                    }else if (credentials[i].getProtocol().equalsIgnoreCase("PEProxyURLProtocol")){
                        //proxy protocol
                        protocol = credentials[i].getUsername();
                    }
                }
                if (protocol!=null&&host!=null&&port!=null){
                    proxySettings[0] = protocol+"://"+host+":"+port;
                }
                return proxySettings;
            }
            catch( Exception ex ){
                throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.setNodeCredentials: " + ex.getMessage() );
            }
        }else{
            throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.setNodeCredentials: the MxpiMain instance was not created or no logon to SIM was made" );
        }
    }
    
    /**
     * Retrieves the wbem credentials
     * @param nodeName String identifying the name of the managed node. This string matches one or more entries in the SIM database
     * @return String array: node name, user name, password
     * @exception MxTmSIMSOAPWrapperException Thrown if incorrect arguments are defined or there was an error during credentials retrieval 
     */
    public String[] getWbemCredentials(String nodeName) throws MxTmSIMSOAPWrapperException {
        // Slots are node name, user name, password, and all stay null unless exactly one match is
        // found.
        String[] credentials = new String[3];
        if( this.initialized && this.logged ){
            try {
                // Asks SIM for the node's credentials of the wbem kind.
                MxpiCredential[] nodeCreds = this.soapMain.getNodeCredentials(this.logonToken, nodeName, "wbem" );
                // Anything other than exactly one match, whether none or several, returns three
                // nulls, so the caller cannot tell a missing credential from an ambiguous node
                // name.
                if (nodeCreds==null||nodeCreds.length!=1){
                    return credentials;
                }
                // The node name echoed back is the requested one, not a value read from SIM.
                credentials[0] = nodeName; // node name
                credentials[1] = nodeCreds[0].getUsername(); // user name
                credentials[2] = nodeCreds[0].getPassword(); // password 
                return credentials;
            }
            catch( Exception ex ){
                throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.getWbemCredentials: " + ex.getMessage() );
            }
        }else{
            throw new MxTmSIMSOAPWrapperException( "MxTmSIMSOAPWrapper.getWbemCredentials: the MxpiMain instance was not created or no logon to SIM was made" );
        }
    }
}
