package com.hp.mx.portal.VPM;

import com.hp.mx.core.taskmanager.CommandToolParameters;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.utilities.xmlserialize.XeXmlException;
import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Node;

/**
 * A discipline specific TaskManager Parameters class. It passes the xml filename, the base
 * directory and the locale as command line arguments and contains its own cloning method.
 */
public class MxTmToolParameters extends CommandToolParameters {
	private static final int ARG_XML_FILENAME = 1;

	private String argXmlFilename = null;
	
	private Locale locale = null;

	private static String baseXmlDir = null;
	
	private String baseSIMDir = MxPathProperty.getExpandedPath("MX_BASE_DIR").toString();
	
	private static final String PARAMETERS_DIR = "\\hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\tasks";

	static {
		baseXmlDir = MxPathProperty.getExpandedPath("MX_BASE_DIR").toString() + PARAMETERS_DIR;
	}

	public MxTmToolParameters(Locale locale) {
		this.locale = locale;
	}
	
	public MxTmToolParameters() {
		this(Locale.getDefault());
	}

	/**
	 * create a unique filename suffix from the current time
	 */
	public static String createUniqueFilename() {
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("_yyyyMMddHHmmss");
		return df.format(now);
	}
	
	public static String getParametersDir() {
		return baseXmlDir;
	}

	public String getXmlFilename() {
		return argXmlFilename;
	}

	public void setXmlFilename(String argXmlFilename) {
		this.argXmlFilename = argXmlFilename;
	}
	
	private boolean deleteXmlFile(String filename) {
		// delete the XML file if it is present
		File xml = new File(filename);
		if (xml.exists()) {
			xml.delete();
		}
		return true;
	}
	
	public void cleanupForDeleteTask(TaskObject taskObject) {
		if (taskObject == null || taskObject.getToolParameters() == null ) {
			// just in case, though there shouldn't ever be null parameters
			return;
		}
		// cast to the discipline specific parameters in order to take action
		TaskUserParameters taskUserParameters = taskObject.getToolParameters();
		if (taskUserParameters instanceof MxTmToolParameters)	{
			MxTmToolParameters myParameters = (MxTmToolParameters) taskUserParameters;
			String xmlFileName = myParameters.getXmlFilename();

			// delete XML file
			this.deleteXmlFile(getParametersDir() + "\\"  + xmlFileName);

			return;
		}	
	}

	public synchronized String writeXeXmlDataString() {
		try {
			// set args
			List values = getArgumentValues();
			values.clear();
			values.add(argXmlFilename);
			values.add(baseSIMDir);
			values.add(this.locale.getLanguage());
			values.add(this.locale.getCountry());
			setArgumentValues(values);
			return super.writeXeXmlDataString();
		} catch ( Exception e ) {
			return null;
		}
	}
	
	public synchronized void readXeXmlData(Node node) throws XeXmlException {
		try {
			super.readXeXmlData(node);
			argXmlFilename = getArgumentValue(ARG_XML_FILENAME);
			baseSIMDir = this.getArgumentValue(2);
			String lang = this.getArgumentValue(3);
			String country = this.getArgumentValue(4);
			this.locale = new Locale(lang, country);
		} catch ( Exception e ) {
			return;
		}
	}

	/**
	 * clone:
	 * 
	 * Copies this instance; the copy refers to the same xml file.
	 * 
	 * @return the new clone of these parameters.
	 */
	public synchronized Object clone() {
		MxTmToolParameters newParams = new MxTmToolParameters(locale);

		// ensure writeXeXmlDataString has been called to populate argument list
		if (this.getArgumentValues() == null || this.getArgumentValues().size() == 0 ) {
			this.writeXeXmlDataString();
		}

		// copy args
		if (getArgumentValues() != null) {
			List clonedValues = new ArrayList(getArgumentValues());
			newParams.setArgumentValues(clonedValues);
		}
		
		// copy pointer to same XML
		newParams.setXmlFilename(this.getXmlFilename());
		return newParams;
	}

}
