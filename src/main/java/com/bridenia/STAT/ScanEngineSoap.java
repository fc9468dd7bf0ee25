/*
 * Declares the remote operations of the scan engine SOAP port: starting a scan, polling its
 * status, applying fixes, looking up vulnerability details by several kinds of identifier, and
 * listing nodes, config files, vulnerability summaries and fixes per session or node.
 */
package com.bridenia.STAT;

public interface ScanEngineSoap extends java.rmi.Remote {
    /**
     * Besides the credentials, takes the host, IP-range and category selections as string arrays;
     * licensedCategoryIDs and licensedCategroyIDs are two separate parameters.
     */
    public String scanAndReport(String authorizationCode, String webAccessName, String webAccessPassword, String exportMethod, String[] hostIDs, String[] IPRanges, String[] categoryIDs, String[] licensedCategoryIDs, String[] licensedCategroyIDs, String[] scanProfileSettings, String sessionName, String dateTime) throws java.rmi.RemoteException;
    /**
     * Takes a session id and the web-access credentials, but no authorization code, unlike the
     * other calls.
     */
    public String getScanStatus(String sessionID, String webAccessName, String webAccessPassword) throws java.rmi.RemoteException;
    public String fix(String authorizationCode, String webAccessName, String webAccessPwd, String[] hosts, String[] WinFixIDsList, String[] secondaryLocalPassword, String[] unixCredsList, String[] preferredNicsList) throws java.rmi.RemoteException;
    public String getVulnDetailByID(String authorizationCode, String webAccessName, String vulnID) throws java.rmi.RemoteException;
    public String getVulnDetailByCVE(String authorizationCode, String webAccessName, String vulnID) throws java.rmi.RemoteException;
    public java.lang.String getVulnDetailByAdvisoryMS(String authorizationCode, String webAccessName, String vulnID) throws java.rmi.RemoteException;
    public java.lang.String getVulnDetailByAdvisoryRH(String authorizationCode, String webAccessName, String vulnID) throws java.rmi.RemoteException;
    public java.lang.String getVulnDetailByMSKB(String authorizationCode, String webAccessName, String vulnID) throws java.rmi.RemoteException;
    public java.lang.String[] enumerateNodesBySession(String authorizationCode, String webAccessName, String sessionID) throws java.rmi.RemoteException;
    public java.lang.String[] enumerateConfigFiles(String authorizationCode, String webAccessName) throws java.rmi.RemoteException;
    /**
     * Unlike the other session listings, returns one string rather than an array.
     */
    public java.lang.String enumerateVulnSummaries(String authorizationCode, String webAccessName, String sessionID) throws java.rmi.RemoteException;
    public java.lang.String[] enumerateFixesByNode(String authorizationCode, String webAccessName, String sessionID, String IP) throws java.rmi.RemoteException;
    public java.lang.String[] enumerateFixesBySession(String authorizationCode, String webAccessName, String sessionID) throws java.rmi.RemoteException;
}
