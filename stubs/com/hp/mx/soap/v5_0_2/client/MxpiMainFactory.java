/*
 * Stand-in for the portal SOAP API's client factory: hands out the in-process portal stand-in.
 */
package com.hp.mx.soap.v5_0_2.client;

public class MxpiMainFactory
{
	public static MxpiMain create(int version, String server, int port, boolean secure)
	{
		return new MxpiMain5_0_2SoapBindingStub(server, port);
	}
}
