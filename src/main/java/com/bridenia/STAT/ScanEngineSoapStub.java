/*
 * Apache Axis client stub for the ScanEngineSoap port: each operation is one RPC/encoded SOAP call
 * to the endpoint the locator gives, in the service's namespace, taking strings and string arrays
 * and answering a string or a string array.
 */
package com.bridenia.STAT;

/**
 * Every public operation below forwards to invoke with three things: its wire name, the Java class
 * it expects back, and a names list whose order matches its argument array. The service,
 * cachedEndpoint and cachedPortName fields come from the Axis Stub base class.
 */
public class ScanEngineSoapStub extends org.apache.axis.client.Stub implements ScanEngineSoap {

    /**
     * Qualifies the operation element of every request. The SOAPAction header is built separately
     * in invoke as "#" plus the bare operation name, without this namespace.
     */
    private static final java.lang.String NAMESPACE = "STATScanner/Soapbox.dll/ScanEngine";

    /**
     * When service is null, a new Axis Service is created. The endpoint URL is stored in
     * cachedEndpoint, and invoke reads it again on each call, so every operation goes to this one
     * address.
     */
    public ScanEngineSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Calls the operation with its named arguments; the reply is of the given class.
     */
    private java.lang.Object invoke(java.lang.String operation, java.lang.Class returnClass, java.lang.String[] names, java.lang.Object[] args) throws java.rmi.RemoteException {
        try {
            // A fresh Call is built on each invocation, so parameters added for one operation
            // never carry over to the next. A ServiceException thrown here is wrapped by the catch
            // below.
            org.apache.axis.client.Call _call = super._createCall();
            _call.setTargetEndpointAddress(super.cachedEndpoint);
            // The port name is applied only when the base class has one set. The constructor above
            // never sets it.
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            _call.setOperationName(new javax.xml.namespace.QName(NAMESPACE, operation));
            _call.setUseSOAPAction(true);
            // For example, getScanStatus is sent with the SOAPAction "#getScanStatus".
            _call.setSOAPActionURI("#" + operation);
            _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
            // Names and arguments are paired by index, so names must not be longer than args. The
            // wire type is chosen from each argument's runtime class: a String[] is declared as a
            // SOAP array, and anything else, including a null array argument, is declared as
            // xsd:string.
            for (int i = 0; i < names.length; i++) {
                _call.addParameter(names[i], args[i] instanceof java.lang.String[] ? org.apache.axis.Constants.SOAP_ARRAY : org.apache.axis.Constants.XSD_STRING,
                        args[i] instanceof java.lang.String[] ? java.lang.String[].class : java.lang.String.class, javax.xml.rpc.ParameterMode.IN);
            }
            // Only String[].class maps to a SOAP array return type; any other class is declared as
            // xsd:string. The cast in each calling method must agree with the class it passes
            // here.
            _call.setReturnType(returnClass == java.lang.String[].class ? org.apache.axis.Constants.SOAP_ARRAY : org.apache.axis.Constants.XSD_STRING, returnClass);
            // Faults raised by Axis during the call propagate unchanged as RemoteException.
            return _call.invoke(args);
        } catch (javax.xml.rpc.ServiceException e) {
            // AxisFault is a RemoteException, so callers only ever see RemoteException, whether
            // the failure is in building the Call or in the call itself.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
    }

    /**
     * Splits on commas with no trimming, so a name list must contain no spaces. For example,
     * "sessionID,webAccessName,webAccessPassword" gives three names. Trailing empty entries are
     * dropped by split.
     */
    private static java.lang.String[] names(java.lang.String names) {
        return names.split(",");
    }

    /**
     * Sends twelve values, six of them string arrays. The names string sets the element names on
     * the wire, including licensedCategroyIDs exactly as spelled, so a name may only change
     * together with its position in the argument array.
     */
    public java.lang.String scanAndReport(java.lang.String authorizationCode, java.lang.String webAccessName, java.lang.String webAccessPassword, java.lang.String exportMethod, java.lang.String[] hostIDs, java.lang.String[] IPRanges, java.lang.String[] categoryIDs, java.lang.String[] licensedCategoryIDs, java.lang.String[] licensedCategroyIDs, java.lang.String[] scanProfileSettings, java.lang.String sessionName, java.lang.String dateTime) throws java.rmi.RemoteException {
        return (java.lang.String) invoke("scanAndReport", java.lang.String.class,
                names("authorizationCode,webAccessName,webAccessPassword,exportMethod,hostIDs,IPRanges,categoryIDs,licensedCategoryIDs,licensedCategroyIDs,scanProfileSettings,sessionName,dateTime"),
                new java.lang.Object[] {authorizationCode, webAccessName, webAccessPassword, exportMethod, hostIDs, IPRanges, categoryIDs, licensedCategoryIDs, licensedCategroyIDs, scanProfileSettings, sessionName, dateTime});
    }

    /**
     * Unlike the other operations, the session ID comes first here, ahead of the two credential
     * values.
     */
    public java.lang.String getScanStatus(java.lang.String sessionID, java.lang.String webAccessName, java.lang.String webAccessPassword) throws java.rmi.RemoteException {
        return (java.lang.String) invoke("getScanStatus", java.lang.String.class, names("sessionID,webAccessName,webAccessPassword"),
                new java.lang.Object[] {sessionID, webAccessName, webAccessPassword});
    }

    /**
     * On the wire the password element is named webAccessPwd. The last five values are sent as
     * arrays.
     */
    public java.lang.String fix(java.lang.String authorizationCode, java.lang.String webAccessName, java.lang.String webAccessPwd, java.lang.String[] hosts, java.lang.String[] WinFixIDsList, java.lang.String[] secondaryLocalPassword, java.lang.String[] unixCredsList, java.lang.String[] preferredNicsList) throws java.rmi.RemoteException {
        return (java.lang.String) invoke("fix", java.lang.String.class,
                names("authorizationCode,webAccessName,webAccessPwd,hosts,WinFixIDsList,secondaryLocalPassword,unixCredsList,preferredNicsList"),
                new java.lang.Object[] {authorizationCode, webAccessName, webAccessPwd, hosts, WinFixIDsList, secondaryLocalPassword, unixCredsList, preferredNicsList});
    }

    /**
     * The five getVulnDetailBy operations send identical parameter names, including vulnID, and
     * differ only in the operation name the request is sent under.
     */
    public java.lang.String getVulnDetailByID(java.lang.String authorizationCode, java.lang.String webAccessName, java.lang.String vulnID) throws java.rmi.RemoteException {
        return (java.lang.String) invoke("getVulnDetailByID", java.lang.String.class, names("authorizationCode,webAccessName,vulnID"),
                new java.lang.Object[] {authorizationCode, webAccessName, vulnID});
    }

    public java.lang.String getVulnDetailByCVE(java.lang.String authorizationCode, java.lang.String webAccessName, java.lang.String vulnID) throws java.rmi.RemoteException {
        return (java.lang.String) invoke("getVulnDetailByCVE", java.lang.String.class, names("authorizationCode,webAccessName,vulnID"),
                new java.lang.Object[] {authorizationCode, webAccessName, vulnID});
    }

    public java.lang.String getVulnDetailByAdvisoryMS(java.lang.String authorizationCode, java.lang.String webAccessName, java.lang.String vulnID) throws java.rmi.RemoteException {
        return (java.lang.String) invoke("getVulnDetailByAdvisoryMS", java.lang.String.class, names("authorizationCode,webAccessName,vulnID"),
                new java.lang.Object[] {authorizationCode, webAccessName, vulnID});
    }

    public java.lang.String getVulnDetailByAdvisoryRH(java.lang.String authorizationCode, java.lang.String webAccessName, java.lang.String vulnID) throws java.rmi.RemoteException {
        return (java.lang.String) invoke("getVulnDetailByAdvisoryRH", java.lang.String.class, names("authorizationCode,webAccessName,vulnID"),
                new java.lang.Object[] {authorizationCode, webAccessName, vulnID});
    }

    public java.lang.String getVulnDetailByMSKB(java.lang.String authorizationCode, java.lang.String webAccessName, java.lang.String vulnID) throws java.rmi.RemoteException {
        return (java.lang.String) invoke("getVulnDetailByMSKB", java.lang.String.class, names("authorizationCode,webAccessName,vulnID"),
                new java.lang.Object[] {authorizationCode, webAccessName, vulnID});
    }

    /**
     * Passing String[].class makes invoke declare an array reply, which this cast relies on.
     */
    public java.lang.String[] enumerateNodesBySession(java.lang.String authorizationCode, java.lang.String webAccessName, java.lang.String sessionID) throws java.rmi.RemoteException {
        return (java.lang.String[]) invoke("enumerateNodesBySession", java.lang.String[].class, names("authorizationCode,webAccessName,sessionID"),
                new java.lang.Object[] {authorizationCode, webAccessName, sessionID});
    }

    /**
     * Only the two credential values are sent; the reply is an array.
     */
    public java.lang.String[] enumerateConfigFiles(java.lang.String authorizationCode, java.lang.String webAccessName) throws java.rmi.RemoteException {
        return (java.lang.String[]) invoke("enumerateConfigFiles", java.lang.String[].class, names("authorizationCode,webAccessName"),
                new java.lang.Object[] {authorizationCode, webAccessName});
    }

    /**
     * Although it is named like the enumerate operations, this one asks for a single string reply,
     * not an array.
     */
    public java.lang.String enumerateVulnSummaries(java.lang.String authorizationCode, java.lang.String webAccessName, java.lang.String sessionID) throws java.rmi.RemoteException {
        return (java.lang.String) invoke("enumerateVulnSummaries", java.lang.String.class, names("authorizationCode,webAccessName,sessionID"),
                new java.lang.Object[] {authorizationCode, webAccessName, sessionID});
    }

    /**
     * The node's IP is sent last, after the session ID.
     */
    public java.lang.String[] enumerateFixesByNode(java.lang.String authorizationCode, java.lang.String webAccessName, java.lang.String sessionID, java.lang.String IP) throws java.rmi.RemoteException {
        return (java.lang.String[]) invoke("enumerateFixesByNode", java.lang.String[].class, names("authorizationCode,webAccessName,sessionID,IP"),
                new java.lang.Object[] {authorizationCode, webAccessName, sessionID, IP});
    }

    /**
     * This differs from enumerateFixesByNode only in its operation name and in leaving out the IP.
     */
    public java.lang.String[] enumerateFixesBySession(java.lang.String authorizationCode, java.lang.String webAccessName, java.lang.String sessionID) throws java.rmi.RemoteException {
        return (java.lang.String[]) invoke("enumerateFixesBySession", java.lang.String[].class, names("authorizationCode,webAccessName,sessionID"),
                new java.lang.Object[] {authorizationCode, webAccessName, sessionID});
    }
}
