/*
 * Carries the target systems of a deploy-agent action and converts them to and from XML: a
 * deployAgentParameters root with a targetList of target elements with name, ip, os, user and
 * password attributes, as MxTmRemovePatchActionParameters writes them.
 */
package com.hp.mx.portal.VPM;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
    Parameter class for deploy agent action.
*/
public class MxTmDeployAgentActionParameters extends MxTmActionParameters
{
	private static final String EL_DAGENT_PARAMS = "deployAgentParameters" ;
	private static final String EL_TARGET_LIST = "targetList" ;
	private static final String EL_TARGET_OBJECT = "target" ;
	private static final String AT_NAME = "name" ;
	private static final String AT_IP = "ip" ;
	private static final String AT_OS = "os" ;
	private static final String AT_USERNAME = "user" ;
	private static final String AT_PASSWORD = "password" ;

    /**
     * List of target systems
     */
    private MxTmTargetSystem[] targetList = new MxTmTargetSystem[0];

    /**
        Default constructor.  Used as input parameter for xml deserialization.
     */
    public MxTmDeployAgentActionParameters()
    {
        super();
    }

    /**
        Constructor for specifying parameters.
        @param targetList Array of target systems to deploy the agent on
        @param configFiles Configuration files of the wizard
        @param base Base bean to gather target details
     */
    public MxTmDeployAgentActionParameters( MxTmTargetSystem[] targetList, MxTmConfigFiles configFiles, MxTmBase base )
    {
        super();
        this.targetList = targetList;
        for ( int idx = 0; idx < targetList.length; ++idx )
            base.gatherTargetInfo(targetList[idx]);
    }

    public MxTmTargetSystem[] getTargetList()
    {
        return targetList;
    }

    /**
        @return true when a saved target has this name
     */
    public boolean findTargetByName( String name )
    {
        return findTarget(name) != null;
    }

    /**
        Replaces the targets by the selected ones: saved targets are kept as saved, new ones get
        their details through the base bean.
        @return the new target list
     */
    public MxTmTargetSystem[] updateTargetList( MxTmTargetSystem[] selected, MxTmBase base )
    {
        for ( int idx = 0; idx < selected.length; ++idx )
        {
            MxTmTargetSystem saved = findTarget(selected[idx].getName());
            if ( saved != null )
                selected[idx] = saved;
            else
                base.gatherTargetInfo(selected[idx]);
        }
        targetList = selected;
        return targetList;
    }

    private MxTmTargetSystem findTarget( String name )
    {
        for ( int idx = 0; idx < targetList.length; ++idx )
            if ( targetList[idx].getName().equals(name) )
                return targetList[idx];
        return null;
    }

	protected String createXml()
		throws
            ParserConfigurationException,
            TransformerConfigurationException,
            TransformerException
    {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element paramRoot = doc.createElement( EL_DAGENT_PARAMS );
        Element list = doc.createElement(EL_TARGET_LIST);
        for ( int idx = 0; idx < targetList.length; ++idx )
        {
            Element target = doc.createElement(EL_TARGET_OBJECT);
            setAttribute(target, AT_NAME, targetList[idx].getName());
            setAttribute(target, AT_IP, targetList[idx].getIPAddress());
            setAttribute(target, AT_OS, targetList[idx].getOsType());
            setAttribute(target, AT_USERNAME, targetList[idx].getUser());
            setAttribute(target, AT_PASSWORD, targetList[idx].getPassword());
            list.appendChild(target);
        }
        paramRoot.appendChild(list);
        doc.appendChild(paramRoot);

		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform( new DOMSource(doc), new StreamResult(writer) );
    	return writer.toString();
    }

    private static void setAttribute( Element element, String name, String value )
    {
        if ( value != null )
            element.setAttribute(name, value);
    }

	protected void readXml( InputStream source )
		throws
            IOException,
            ParserConfigurationException,
            SAXException
	{
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = dbf.newDocumentBuilder().parse(source);

		if ( !doc.getDocumentElement().getNodeName().equals(EL_DAGENT_PARAMS) )
			return;

		NodeList tList = doc.getElementsByTagName(EL_TARGET_OBJECT);
		List targets = new ArrayList();
		for ( int idx = 0; idx < tList.getLength(); ++idx )
		{
			Element element = (Element) tList.item(idx);
			if ( !element.hasAttribute(AT_NAME) )
				continue;
			MxTmTargetSystem target = new MxTmTargetSystem(element.getAttribute(AT_NAME));
			if ( element.hasAttribute(AT_IP) )
				target.setIPAddress(element.getAttribute(AT_IP));
			if ( element.hasAttribute(AT_OS) )
				target.setOsType(element.getAttribute(AT_OS));
			if ( element.hasAttribute(AT_USERNAME) )
				target.setUser(element.getAttribute(AT_USERNAME));
			if ( element.hasAttribute(AT_PASSWORD) )
				target.setPassword(element.getAttribute(AT_PASSWORD));
			targets.add(target);
		}
		targetList = (MxTmTargetSystem[]) targets.toArray(new MxTmTargetSystem[0]);
	}
}
