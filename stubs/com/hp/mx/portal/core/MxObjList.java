/*
 * Stand-in for the portal host's list of selected objects; each entry refers to a node.
 */
package com.hp.mx.portal.core;

import com.hp.mx.core.nodemanager.MxNode;
import java.util.ArrayList;

public class MxObjList extends ArrayList<MxObjList.MxObj>
{
	public static class MxObj
	{
		private final MxNode node;

		public MxObj(MxNode node) { this.node = node; }

		public MxNode getMxNode() { return node; }
	}
}
