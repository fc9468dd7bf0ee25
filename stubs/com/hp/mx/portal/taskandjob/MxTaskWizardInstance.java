/*
 * Stand-in for the portal host's task wizard: the targets picked in the portal and the task
 * parameters the wizard pages produce.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.portal.core.MxObjList;

public class MxTaskWizardInstance
{
	private TaskUserParameters taskUserParameters;
	private MxObjList nodeList = new MxObjList();

	public TaskUserParameters getTaskUserParameters() { return taskUserParameters; }

	public void setTaskUserParameters(TaskUserParameters parameters) { taskUserParameters = parameters; }

	public MxObjList getMxObjNodeList() { return nodeList; }

	public void setMxObjNodeList(MxObjList nodeList) { this.nodeList = nodeList; }
}
