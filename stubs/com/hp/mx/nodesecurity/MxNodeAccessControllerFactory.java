/*
 * Stand-in for the portal host's factory of the credential store: one store for the process.
 */
package com.hp.mx.nodesecurity;

public class MxNodeAccessControllerFactory
{
	private static final MxNodeAccessController controller = new MxNodeAccessController();

	public static MxNodeAccessController getNodeAccessController() { return controller; }
}
