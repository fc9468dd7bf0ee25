/*
 * Stand-in for the portal host's alert manager: the alert types registered in alerttypes.txt of
 * the stand-in data folder (one name a line), and the alerts added, kept in memory.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AlertController
{
	private static AlertController defaultController = new AlertController();
	private final List alerts = new ArrayList();

	public static AlertController getDefaultController() { return defaultController; }

	public AlertTypeObject getAlertType(String name) throws Exception
	{
		List names = Files.readAllLines(new File(MxNodeController.getDataDir(), "alerttypes.txt").toPath());
		int id = names.indexOf(name);
		if (id < 0) throw new IllegalArgumentException("unknown alert type " + name);
		return new AlertTypeObject(name, id + 1);
	}

	public synchronized int addAlert(AlertObject alert)
	{
		alerts.add(alert);
		return alerts.size();
	}

	public synchronized List getAlerts() { return new ArrayList(alerts); }
}
