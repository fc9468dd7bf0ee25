/*
 * Stand-in for the portal host's node manager: the managed nodes are read from the node file
 * nodes.txt in the stand-in data folder (system property mx.data, default stubs/data), one
 * node a line as MxNode describes; lines starting with # are comments.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MxNodeController
{
	private static MxNodeController defaultController = new MxNodeController();

	public static MxNodeController getDefaultController() { return defaultController; }

	public static File getDataDir() { return new File(System.getProperty("mx.data", "stubs/data")); }

	public List getNodes() throws MxObjectPersistenceException
	{
		List nodes = new ArrayList();
		try {
			List lines = Files.readAllLines(new File(getDataDir(), "nodes.txt").toPath());
			for (int i = 0; i < lines.size(); i++) {
				String line = ((String) lines.get(i)).trim();
				// Device keys are 1-based line numbers in nodes.txt, with comment and blank lines
				// counted, so inserting a line above a node changes its key.
				if (line.length() > 0 && !line.startsWith("#")) nodes.add(new MxNode(line, i + 1));
			}
		} catch (Exception e) {
			throw new MxObjectPersistenceException("node file: " + e);
		}
		return nodes;
	}

	public MxNode getNodeByHostname(String name) throws MxUndefinedNodeException, MxObjectPersistenceException
	{
		for (Object o : getNodes()) if (((MxNode) o).getHostName().equalsIgnoreCase(name)) return (MxNode) o;
		throw new MxUndefinedNodeException("no node with host name " + name);
	}

	public MxNode getNodeByNodeOrHostName(String name) throws MxInvalidNodeNameException, MxUndefinedNodeException, MxObjectPersistenceException
	{
		if (name == null || name.trim().length() == 0) throw new MxInvalidNodeNameException("empty node name");
		for (Object o : getNodes()) if (((MxNode) o).getName().equalsIgnoreCase(name)) return (MxNode) o;
		return getNodeByHostname(name);
	}

	public MxNode getNodeByIPAddress(String address) throws MxUndefinedNodeException, MxObjectPersistenceException
	{
		for (Object o : getNodes()) if (Arrays.asList(((MxNode) o).getIPAddressArray()).contains(address)) return (MxNode) o;
		throw new MxUndefinedNodeException("no node with address " + address);
	}
}
