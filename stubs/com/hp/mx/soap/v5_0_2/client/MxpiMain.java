/*
 * Stand-in for the portal's SOAP API, with the calls the page beans make.
 */
package com.hp.mx.soap.v5_0_2.client;

public interface MxpiMain
{
	String logon(String username, String password) throws Exception;

	void logoff(String token) throws Exception;

	String buildPatchEntitlementList(String token, String node, String patchId, String operation, String status, String date, String rollback) throws Exception;

	String[] setldStatusColumnState(String token, String[] names, String[] a2, String[] a3, String[] a4, String[] a5, String[] a6,
			String[] a7, String[] a8, String[] a9, String[] a10, String[] a11, String[] a12, String[] a13, String[] a14, String[] a15,
			String[] a16, String[] a17, String[] status, String[] a19, String[] a20) throws Exception;

	String addEvent(String token, String node, String type, String severity, String state, String[] eventData) throws Exception;

	String[] lmIsLicensed(String token, String product, String node, String pNameCode, String pVerCode, String pName, String pVersion,
			String a7, String a8, String a9, String a10) throws Exception;

	void setNodeCredentials(String token, MxpiCredential[] credentials) throws Exception;

	MxpiCredential[] getNodeCredentials(String token, String node, String protocol) throws Exception;
}
