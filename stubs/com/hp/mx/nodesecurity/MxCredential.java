/*
 * Stand-in for the portal host's node credential: a user name and password.
 */
package com.hp.mx.nodesecurity;

public class MxCredential
{
	private final String username;
	private final String password;

	public MxCredential(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	public String getUsername() { return username; }

	public String getPassword() { return password; }
}
