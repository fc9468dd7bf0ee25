/*
 * Stand-in for the portal SOAP API's credential record: host, protocol (credential name), user
 * name and password.
 */
package com.hp.mx.soap.v5_0_2.client;

public class MxpiCredential
{
	private String host;
	private String protocol;
	private String username;
	private String password;

	public String getHost() { return host; }
	public void setHost(String host) { this.host = host; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
}
