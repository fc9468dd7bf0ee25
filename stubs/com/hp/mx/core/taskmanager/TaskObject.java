/*
 * Stand-in for the portal host's task record, holding the parameters its tool is run with.
 */
package com.hp.mx.core.taskmanager;

public class TaskObject
{
	private final TaskUserParameters toolParameters;

	public TaskObject(TaskUserParameters toolParameters) { this.toolParameters = toolParameters; }

	public TaskUserParameters getToolParameters() { return toolParameters; }
}
