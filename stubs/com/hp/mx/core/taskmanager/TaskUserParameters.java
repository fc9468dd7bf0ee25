/*
 * Stand-in for the portal host's task parameters type, the parameters a task carries to its tool.
 */
package com.hp.mx.core.taskmanager;

public interface TaskUserParameters extends Cloneable
{
}
