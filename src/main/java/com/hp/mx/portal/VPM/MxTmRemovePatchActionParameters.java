/*
 * Carries the patch ids and target systems of a remove-patch action and converts them to and from
 * XML. The XML has a removePatchParameters root, a patchidlist of patch elements with id
 * attributes, and a targetList of target elements with name, ip, os, user and password attributes.
 * The three-argument constructor fills in target details through the base bean before the lists
 * are kept. createXml writes whichever lists are non-null, and readXml fills the same two fields
 * from a parsed stream.
 */
package com.hp.mx.portal.VPM;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
    Parameter class for remove patch action.
    Bean is serialized/deserialized to/from XML:<br/>
    <pre>
    &lt;removePatchParameters&gt;
      &lt;patchidlist&gt;
          &lt;patch id="patch name"/&gt;
      &lt;/patchidlist&gt;
      &lt;targetList&gt;
          &lt;target name="name" ip="" os="" user="" password=""/&gt;
      &lt;/targetList&gt;
    &lt;/removePatchParameters&gt;
    </pre>
    @see MxTmBase
*/
public class MxTmRemovePatchActionParameters extends MxTmActionParameters
{
	/**
	 * Element and attribute names shared by createXml and readXml; changing one changes both the
	 * written and the accepted format.
	 */
	private static final String EL_RPATCH_PARAMS = "removePatchParameters" ;
	private static final String EL_PATCH_LIST = "patchidlist" ;
	private static final String EL_PATCH_ID = "patch" ;
	private static final String AT_ID = "id" ;
	private static final String EL_TARGET_LIST = "targetList" ;
	private static final String EL_TARGET_OBJECT = "target" ;
	private static final String AT_NAME = "name" ;
	private static final String AT_IP = "ip" ;
	private static final String AT_OS = "os" ;
	private static final String AT_USERNAME = "user" ;
	private static final String AT_PASSWORD = "password" ;              

	/**
	 * List of patches for removal
	 */
	private String[] patchIdList;
    
    /**
     * List of target systems
     */
    private MxTmTargetSystem[] targetList ;

    /**
        Default constructor.  Used as input parameter for xml deserialization.
     */
    public MxTmRemovePatchActionParameters()
    {
        super();
    }
    
    /**
        Constructor for specifying parameters.
        @param patchIdList Array of patch ids for removal
        @param targetList Array of target systems to remove patch
        @param base Base bean to gather target details
     */
    public MxTmRemovePatchActionParameters( String[] patchIdList, MxTmTargetSystem[] targetList, MxTmBase base )
    {
        super();
        // The arrays are kept by reference, so gatherTargetInfo updates the same target objects
        // the caller passed in; targetList must be non-null because its length is read.
        this.targetList = targetList;
        this.patchIdList = patchIdList;
        for ( int idx = 0; idx < targetList.length; ++idx )
            base.gatherTargetInfo(targetList[idx]);
    }
    
    /**
        Get list of patch ids
        @return Array of patch ids to remove
     */
    public String[] getPatchIdList()
    {
        return patchIdList;
    }

    /**
        Get list of target systems
        @return Array of target systems to remove patch
     */
    public MxTmTargetSystem[] getTargetList()
    {
        return targetList;
    }

    /**
     * Write Javabean to string 
     * @return String containing XML
     * @exception ParserConfigurationException,TransformerConfigurationException, TransformerException
     */
	protected String createXml()
		throws
            ParserConfigurationException,
            TransformerConfigurationException,
            TransformerException
    {
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = dbf.newDocumentBuilder().newDocument();

		Element paramRoot = doc.createElement( EL_RPATCH_PARAMS );
		Element paramInner;
                
        // A null list writes no patchidlist element at all, whereas an empty array writes an empty
        // one; readXml leaves the field null in both cases, since it only allocates the array when
        // the element has children.
        if ( patchIdList != null )
        {
            Element list = doc.createElement(EL_PATCH_LIST) ;
            
            for ( int idx = 0; idx < patchIdList.length; ++idx )
            {
                paramInner = doc.createElement(EL_PATCH_ID);
                
                paramInner.setAttribute(AT_ID, patchIdList[idx]);

                list.appendChild(paramInner);
                
                paramInner = null ;                
            }
            
            paramRoot.appendChild(list);
            
            list = null ;
		}
		
		// Each target becomes one element with five attributes; product name and system type are
		// not written, so they do not survive a write and read round trip.
		if ( targetList != null )
		{
            Element list = doc.createElement(EL_TARGET_LIST);
            
            for ( int idx = 0; idx < targetList.length; ++idx )
            {
                paramInner = doc.createElement(EL_TARGET_OBJECT);
                    
                paramInner.setAttribute(AT_NAME, targetList[idx].getName());
                    
                paramInner.setAttribute(AT_IP, targetList[idx].getIPAddress());
                    
                paramInner.setAttribute(AT_OS, targetList[idx].getOsType());
                    
                paramInner.setAttribute(AT_USERNAME, targetList[idx].getUser());
                    
                paramInner.setAttribute(AT_PASSWORD, targetList[idx].getPassword());

                list.appendChild(paramInner);

                paramInner = null ;
			}
            
            paramRoot.appendChild(list);
            
            list = null ;
            
        }
        
        doc.appendChild(paramRoot);
        
        paramRoot = null ;
    	
		//transform xml
		DOMSource source = new DOMSource(doc);
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		// A transformer created without a stylesheet copies the DOM as is, serializing it into the
		// StringWriter with default output settings.
		TransformerFactory.newInstance().newTransformer().transform( source, result );     	
    	
    	return writer.getBuffer().toString();
    }
    
    /**
     * Read XML string to Javabean
     * @param source stream containing XML
     * @exception IOException, ParserConfigurationException, SAXException
     */
	protected void readXml( InputStream source )
		throws
            IOException,
            ParserConfigurationException,
            SAXException
	{
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setIgnoringComments(true);
		dbf.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Entity references stay as reference nodes in the tree rather than being replaced by
		// their text.
		dbf.setExpandEntityReferences(false);
		Document doc = dbf.newDocumentBuilder().parse(source);
		
		Node rPatchParams = doc.getDocumentElement();
		
		// A document with any other root leaves both fields unchanged and raises no error.
		if ( !rPatchParams.getNodeName().equals(EL_RPATCH_PARAMS) )
			return;
		
		NodeList rPatchParamList = rPatchParams.getChildNodes();
		for ( int idx = 0; idx < rPatchParamList.getLength(); ++idx )
		{
			Node child = rPatchParamList.item(idx);
			
			if ( child.getNodeName().equals(EL_PATCH_LIST) )
			{
				NodeList idList = child.getChildNodes();
				// The array is sized by every child node, including whitespace text nodes, which
				// remain because the parser does not validate. Each id is stored at its child's
				// position, and the slots whose child is not a patch element, or has no id, are
				// dropped after the loop: indented XML holding one patch gives length 1.
				if ( idList.getLength() > 0 )
					patchIdList = new String[idList.getLength()];
				for ( int idx2 = 0; idx2 < idList.getLength(); ++idx2 )
				{
					Node patchChild = idList.item(idx2) ;
					if ( patchChild.getNodeName().equals(EL_PATCH_ID) )
					{
						NamedNodeMap attrList = patchChild.getAttributes();
						// A DOMException while reading the attribute leaves that slot null, and
						// parsing continues with the next child.
						try
						{
							Node node = attrList.getNamedItem(AT_ID); 
							if ( node != null )
								patchIdList[idx2] = node.getNodeValue();
						}
						catch( DOMException e ) {}						
					}
				}
				if ( patchIdList != null )
					patchIdList = Arrays.stream(patchIdList).filter(Objects::nonNull).toArray(String[]::new);
			}

			if ( child.getNodeName().equals(EL_TARGET_LIST) )
			{
				NodeList tList = child.getChildNodes();
				// Sized, indexed and compacted the same way as the patch list.
				if ( tList.getLength() > 0 )
					targetList = new MxTmTargetSystem[tList.getLength()];
				for ( int idx2 = 0; idx2 < tList.getLength(); ++idx2 )
				{
					Node targetChild = tList.item(idx2) ;
					if ( targetChild.getNodeName().equals(EL_TARGET_OBJECT) )
					{
						NamedNodeMap attrList = targetChild.getAttributes();
						try
						{
							// A target without a name attribute is not created at all; the other
							// four attributes are optional, and each is set only when present.
							Node attr = attrList.getNamedItem(AT_NAME);
							if ( attr != null )
							{
								targetList[idx2] = new MxTmTargetSystem(attr.getNodeValue());
								
								attr = attrList.getNamedItem(AT_IP);
								if ( attr != null )
									targetList[idx2].setIPAddress(attr.getNodeValue());
								attr = attrList.getNamedItem(AT_OS);
								if ( attr != null )
									targetList[idx2].setOsType(attr.getNodeValue());
								attr = attrList.getNamedItem(AT_USERNAME);
								if ( attr != null )
									targetList[idx2].setUser(attr.getNodeValue());
								attr = attrList.getNamedItem(AT_PASSWORD);
								if ( attr != null )
									targetList[idx2].setPassword(attr.getNodeValue());							
							}
						}
						catch( DOMException e ) {}
					}
				}
				if ( targetList != null )
					targetList = Arrays.stream(targetList).filter(Objects::nonNull).toArray(MxTmTargetSystem[]::new);
			}
		}		
	}

}
