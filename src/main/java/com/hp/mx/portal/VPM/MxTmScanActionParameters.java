/*
 * Holds the parameters of one scan run and moves them to and from a scanParameters XML document.
 * These are an encoded scan name, the base and actual config file names, a user-defined flag, the
 * target systems, excluded check ids and a destination page URL. The full constructor derives them
 * from a config name, gathering details for each system through the supplied base and keeping only
 * systems that end up with an IP address. createXml writes the fields as child elements and
 * attributes, and readXml fills the same fields back, so both depend on the element and attribute
 * names held in the constants. The name stays encoded in the field and in the XML; only
 * getScanName decodes it.
 */
package com.hp.mx.portal.VPM;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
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
 * This MxTmActionParameters-derivate handles all the parameter
 * information required for the run-scan-action: scan-name, list of targets ...
 */

public class MxTmScanActionParameters extends MxTmActionParameters
{
	/**
	 * Root element name; readXml ignores any document whose root has a different name and changes
	 * nothing.
	 */
	private static final String EL_SCAN_PARAMS          = "scanParameters";

	private static final String EL_SCAN_NAME            = "scanName";

	/**
	 * Text elements for the base DAT file name (with .dat), the actual DAT file name (without it)
	 * and the user-defined flag, written as true or false.
	 */
	private static final String EL_CONFIG_BASEFILE      = "scanBaseDatFileName";
	private static final String EL_CONFIG_FILE          = "scanDatFileName";
	private static final String EL_CONFIG_USER          = "scanDatUserdefined";

	/**
	 * The target list element holds one target element per system, each carrying the five
	 * attributes declared below.
	 */
	private static final String EL_TARGET_LIST          = "targetList";
	private static final String EL_TARGET_OBJECT        = "target";

	private static final String AT_NAME                 = "name";
	private static final String AT_IP                   = "ip";
	private static final String AT_OS                   = "os";
	private static final String AT_USERNAME             = "user";
	private static final String AT_PASSWORD             = "password";

	/**
	 * The exclusion list holds exclusion elements whose id attribute names one check to skip.
	 */
	private static final String EL_EXCLUSION_LIST       = "exclusionList";
	private static final String EL_EXCLUSION_OBJECT     = "exclusion";

	private static final String AT_ID                   = "id";

	private static final String EL_DEST_URL             = "destUrl"; // URL of the STATScanner page

	/**
	 * Kept in encoded form as produced by setScanName, and written to and read from the XML in
	 * that form.
	 */
	private String scanName                             = null;
	/**
	 * Ends in .dat after the full constructor; readXml stores whatever text the document holds.
	 */
	private String scanBaseDatFilename                  = null;
	private String scanDatFilename                      = null;
	private boolean scanDatUserdefined                  = false;
	/**
	 * Stays null when no system had an IP address; readXml keeps only the list children that were
	 * named targets.
	 */
	private MxTmTargetSystem[] targetList               = null;
	/**
	 * Null means all checks run; filled only from configfiles for a user-defined config, or from
	 * XML.
	 */
	private String[] scanCheckExclusionList             = null;
	private String destUrl                              = null;


    /** Constructor for the MxTmScanActionParamaters. */
    public MxTmScanActionParameters()
    {
    }



    /**
     * Constructor for the MxTmScanActionParamaters.
     * Sufficient to perform a scan for simple cases.
     * All additional parameters are derived from the
     * main settings as well as the selected config
     * (which implied any necessary infos about
     * excluded checks and similar)
     * @param   sName              Unique name of the scan
     * @param   sConfig            Name of the config file used
     * @param   bIsUserDefined      true if the config file is user-defined
     * @param   systems            The array of target systems
     */
    public MxTmScanActionParameters( String sName, String sConfig, boolean bIsUserDefined,
    	                             MxTmTargetSystem[] systems, MxTmConfigFiles configfiles,
    	                             MxTmBase base )
    {
        // Basic settings
    	// ----------------------------------------------------
        this.setScanName( sName );

        // Configuration info
        scanBaseDatFilename = sConfig;
        // Both names start as the config name; only the base name may be replaced below, and only
        // the base name gets the .dat extension.
        scanDatFilename = sConfig;
        scanDatUserdefined = bIsUserDefined;
		// Reset so that a config that is not user-defined has no exclusions and a run without
		// usable targets leaves the list null.
		targetList = null;
		scanCheckExclusionList = null;

		// configfiles is used only in this branch, so it may be null when the config is not
		// user-defined.
		if ( scanDatUserdefined )
		{
		    scanCheckExclusionList = configfiles.getDatExclusionList( sConfig );
		    scanBaseDatFilename = configfiles.getBaseDatFilename( sConfig );
		}
		// Example: config myscan, not user-defined, gives base myscan.dat while scanDatFilename
		// stays myscan.
		scanBaseDatFilename = scanBaseDatFilename + ".dat";

        // Now gather additional infos on the checked systems:
        // ----------------------------------------------------
		List targets = new ArrayList();

		// A null systems array throws here; gatherTargetInfo fills each system in place, so it
		// must run before the IP test.
		for ( int i=0; i<systems.length; i++ )
		{
			// only systems with a known IP address are scanned
			base.gatherTargetInfo( systems[i], sConfig );
			if ( systems[i].getIPAddress() != null )
			{
				targets.add( systems[i] );
			}
		}

		// With no system left, targetList stays null and createXml writes no targetList element.
		if ( targets.size() != 0 )
		{
			targetList = (MxTmTargetSystem[]) targets.toArray( new MxTmTargetSystem[0] );
		}

		// Remember the URL of the STATScanner page
		destUrl = base.getSIMRootUrl()
				  +base.getSIMHomeUrl()
				  +"STATScanner"
				  +"/";
    }



    /**
     * Sets the name of the scan configured
     * @param   sName              Name of the scan
     */
    public void setScanName( String sName )
    {
    	// Encodes the bytes of the name in the platform default charset; a null name throws.
    	// getScanName reverses this step.
    	scanName = MxTmEncoding.encodeBytes( sName.getBytes() );
    }


    /**
     * Gets the name of the scan configured
     * return Name of the scan
     */
    public String getScanName()
    {
    	// Decodes the form stored by setScanName; readXml stores the document text directly, so a
    	// document must carry the encoded name for this to give back the original.
    	return new String( MxTmEncoding.decodeString(scanName) );
    }


    /**
     * Gets the filename of the base config-description DAT file,
     * including the ".dat" extension
     * return Name of the base config-DAT file
     */
    public String getBaseScanDatFilename()
    {
    	return scanBaseDatFilename;
    }

    /**
     * Gets the ACTUAL filename of the config-description DAT file
     * This filename is exactly the same name as returned by the filesystem funcions
     * (so if you subsequently want to load the file, append the ".dat")
     * return Name of the config-DAT file
     */
    public String getScanDatFilename()
    {
    	return scanDatFilename;
    }


    /**
     * Returns true/false depending on whether the scan uses a user-defined
     * .dat configuration file (default is false)
     * @return True if the scan uses a user-defined DAT file, false if not
     */
    public boolean isDatUserdefined()
    {
    	return scanDatUserdefined;
    }


    /**
     * Gets the list of target systems configured
     * return Array of target systems
     */
    public MxTmTargetSystem[] getTargetList()
    {
    	// Returns the stored array itself, so changes made by a caller show up in later XML
    	// output.
    	return targetList;
    }


    /**
     * Gets the list of checks to exclude in the scan or null if all checks should be performed
     * return The list of checks to be excluded
     */
    public String[] getScanCheckExclusionList()
    {
    	return scanCheckExclusionList;
    }


    /**
     * Returns the URL of the STATScanner page
     * @return The destination url
     */
    public String getDestUrl()
    {
    	return destUrl;
    }


	/**
     * Writes out the xml information to an string.
     * @return String containing the xml information
     * @exception ParserConfigurationException
     *            Thrown if a DocumentBuilder cannot be created which satisfies
     *            the configuration requested.
     * @exception TransformerConfigurationException
     *            Thrown if a transformation configuration error occurs.
     * @exception TransformerException
     *            Thrown if an unrecoverable error occurs during the course of
     *            the transformation.
     */
    protected String createXml()
    throws ParserConfigurationException, TransformerConfigurationException, TransformerException
    {
		// Builds a fresh DOM tree; the order of appends fixes the output order, while readXml
		// matches children by name and does not depend on it.
		Document  doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		// Create all elements and then append them to the doc object
		Element elScanParameters = doc.createElement( EL_SCAN_PARAMS );

		Element elScanName = doc.createElement( EL_SCAN_NAME );
		elScanName.appendChild( doc.createTextNode( scanName ) );
		elScanParameters.appendChild( elScanName );

		Element elScanBaseDatFilename = doc.createElement( EL_CONFIG_BASEFILE );
		elScanBaseDatFilename.appendChild( doc.createTextNode( scanBaseDatFilename ) );
		elScanParameters.appendChild( elScanBaseDatFilename );

		Element elScanDatFilename = doc.createElement( EL_CONFIG_FILE );
		elScanDatFilename.appendChild( doc.createTextNode( scanDatFilename ) );
		elScanParameters.appendChild( elScanDatFilename );

		Element elScanDatUserdefined = doc.createElement( EL_CONFIG_USER );
		elScanDatUserdefined.appendChild( doc.createTextNode( Boolean.toString( scanDatUserdefined ) ) );
		elScanParameters.appendChild( elScanDatUserdefined );

		// The target and exclusion lists are written only when their arrays are non-null.
		if ( targetList != null )
		{
			Element elTargetList = doc.createElement( EL_TARGET_LIST );
			for ( int i=0; i<targetList.length; i++ )
			{
				Element elTarget = doc.createElement( EL_TARGET_OBJECT );
				// Each target becomes one element whose name, ip, os, user and password attributes
				// come from the target system's getters.
				elTarget.setAttribute( AT_NAME, targetList[i].getName() );
				elTarget.setAttribute( AT_IP, targetList[i].getIPAddress() );
				elTarget.setAttribute( AT_OS, targetList[i].getOsType() );
				elTarget.setAttribute( AT_USERNAME, targetList[i].getUser() );
				elTarget.setAttribute( AT_PASSWORD, targetList[i].getPassword() );
				elTargetList.appendChild( elTarget );
			}
			elScanParameters.appendChild( elTargetList );
		}

		if ( scanCheckExclusionList != null )
		{
			Element elExclusionList = doc.createElement( EL_EXCLUSION_LIST );
			for ( int i=0; i<scanCheckExclusionList.length; i++ )
			{
				Element elExclusion = doc.createElement( EL_EXCLUSION_OBJECT );
				// Each excluded check becomes an exclusion element with its text in the id
				// attribute.
				elExclusion.setAttribute(AT_ID, scanCheckExclusionList[i] );
				elExclusionList.appendChild( elExclusion );
			}
			elScanParameters.appendChild( elExclusionList );
		}

		Element elDestUrl = doc.createElement( EL_DEST_URL );
		elDestUrl.appendChild( doc.createTextNode( destUrl ) );
		elScanParameters.appendChild( elDestUrl );

		// The root is attached last, after all its children are in place.
		doc.appendChild( elScanParameters );

		DOMSource source = new DOMSource( doc );
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult( writer );
		// A transformer with default settings copies the tree into the string writer.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform( source, result );

		return writer.getBuffer().toString();
    }



    /**
     * Reads the xml information from an InputStream
     * It is possible that the input stream misses some information or some
     * information is corrupted. DOM errors on single values are ignored and
	 * the affected parameters keep their previous values.
     * @param inStream InputStream which gives the scan parameter information.
     * @exception ParserConfigurationException If a
     *  DocumentBuilder cannot be created which satisfies
     *  the configuration requested
     * @exception IOException If any IO errors occur.
     * @exception SAXException If any parse errors occur.
     */
    protected void readXml( InputStream inStream )
    throws IOException, ParserConfigurationException,  SAXException
    {
    	NodeList nlChilds = null;

        // Get document from input stream
        org.w3c.dom.Document doc = null;

        // Non-validating parser that drops comment nodes from the tree.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating (false);
        factory.setIgnoringComments (true);
        factory.setIgnoringElementContentWhitespace (true);
        // Reject DOCTYPE declarations so that no external entities are resolved
        try
        {
            // If the parser does not support this feature, the exception is swallowed and parsing
            // goes ahead without it.
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        }
        catch ( ParserConfigurationException e ) {}
        doc = factory.newDocumentBuilder().parse( inStream );

		Element elScanParameters = doc.getDocumentElement ();
        // Verify the root tag
        if (!elScanParameters.getNodeName().equals( EL_SCAN_PARAMS ) )
        {
            // A document with any other root leaves every field at its previous value.
            return;
        }

        // Get the children of the root tag
        nlChilds = elScanParameters.getChildNodes();

        // Children are matched by node name only, in document order; a repeated element overwrites
        // the value set by an earlier one, and unknown children are skipped.
        for ( int i = 0; i < nlChilds.getLength(); i++ )
        {
            Node nChild = null;
            nChild = nlChilds.item ( i );

            // get the scan name (optional)
            if (nChild.getNodeName().equals ( EL_SCAN_NAME ) )
            {
                try
                {
                    // Only the first child node's value is taken; an empty element or a
                    // DOMException keeps the previous value.
                    if ( nChild.getFirstChild() != null )
                    {
                        // Stored as is, so the text is expected in the encoded form that createXml
                        // writes.
                        scanName = nChild.getFirstChild().getNodeValue();
                    }
                }
                catch ( DOMException e ) {}
            }

            // get the .dat base filename (optional)
            if ( nChild.getNodeName().equals( EL_CONFIG_BASEFILE ) )
            {
                try
                {
                    if ( nChild.getFirstChild() != null )
                    {
                        scanBaseDatFilename = nChild.getFirstChild().getNodeValue();
                    }
                }
                catch ( DOMException e ) {}
            }

            // get the .dat filename (optional)
            if ( nChild.getNodeName().equals( EL_CONFIG_FILE ) )
            {
                try
                {
                    if ( nChild.getFirstChild() != null )
                    {
                        scanDatFilename = nChild.getFirstChild().getNodeValue();
                    }
                }
                catch ( DOMException e ) {}
            }

            // get the user-defined flag
            if ( nChild.getNodeName().equals( EL_CONFIG_USER ) )
            {
                try
                {
                    if ( nChild.getFirstChild() != null )
                    {
                        // Boolean.valueOf gives true only for the text true in any letter case;
                        // any other text gives false.
                        scanDatUserdefined = Boolean.valueOf( nChild.getFirstChild().getNodeValue() ).booleanValue();
                    }
                }
                catch ( DOMException e ) {}
            }

            // get the destination url
            if ( nChild.getNodeName().equals( EL_DEST_URL ) )
            {
                try
                {
                    if ( nChild.getFirstChild() != null )
                    {
                        destUrl = nChild.getFirstChild().getNodeValue();
                    }
                }
                catch ( DOMException e ) {}
            }

            // get the target list (optional & translated into MxTmTargetSystem object)
            if ( nChild.getNodeName().equals( EL_TARGET_LIST ) )
            {
                NodeList nlTargets = nChild.getChildNodes();

                if ( nlTargets.getLength() > 0 )
                {
					// Sized to all child nodes of the list, not just targets, and each target goes
					// to its own child index j; the empty slots are dropped after the loop. Example:
					// children text, target, text give length 1. A list with no children keeps the
					// previous array.
					targetList = new MxTmTargetSystem[nlTargets.getLength()];
				}

                for ( int j=0; j<nlTargets.getLength(); j++ )
                {
                    Node nTarget = null;
                    nTarget = nlTargets.item( j );

                    if ( nTarget.getNodeName().equals( EL_TARGET_OBJECT ) )
                    {
                        NamedNodeMap nnMap = nTarget.getAttributes();

						try
						{
							Node nAttribute=null;
							nAttribute = nnMap.getNamedItem( AT_NAME );
							if ( nAttribute != null )
							{
								// A target is created only when it has a name attribute; a missing
								// ip, os, user or password attribute just skips that setter.
								targetList[j] = new MxTmTargetSystem( nAttribute.getNodeValue() );
								nAttribute = null;
								nAttribute = nnMap.getNamedItem( AT_IP );
								if ( nAttribute != null )	targetList[j].setIPAddress( nAttribute.getNodeValue() );
								nAttribute = null;
								nAttribute = nnMap.getNamedItem( AT_OS );
								if ( nAttribute != null )	targetList[j].setOsType( nAttribute.getNodeValue() );
								nAttribute = null;
								nAttribute = nnMap.getNamedItem( AT_USERNAME );
								if ( nAttribute != null )	targetList[j].setUser( nAttribute.getNodeValue() );
								nAttribute = null;
								nAttribute = nnMap.getNamedItem( AT_PASSWORD );
								if ( nAttribute != null )	targetList[j].setPassword( nAttribute.getNodeValue() );
							}
						}
						catch ( DOMException e ) {}

					}
                }
                if ( targetList != null )
                    targetList = Arrays.stream( targetList ).filter( Objects::nonNull ).toArray( MxTmTargetSystem[]::new );
            }

            // get the list of excluded checks (optional)
            if ( nChild.getNodeName().equals( EL_EXCLUSION_LIST ) )
            {
                NodeList nlExclusions = nChild.getChildNodes();

				// Indexed like the targets: one slot per child node, filled only for exclusion
				// elements with an id, and the empty slots are dropped after the loop.
				if ( nlExclusions.getLength() > 0 ) scanCheckExclusionList = new String[nlExclusions.getLength()];

                for ( int j=0; j<nlExclusions.getLength(); j++ )
                {
                    Node nExclusion = null;
                    nExclusion = nlExclusions.item( j );

                    if ( nExclusion.getNodeName().equals( EL_EXCLUSION_OBJECT ) )
                    {
						NamedNodeMap nnMap = nExclusion.getAttributes();
						try
						{
							Node nAttribute=null;
							nAttribute = nnMap.getNamedItem( AT_ID );
							if ( nAttribute != null ) scanCheckExclusionList[j] = nAttribute.getNodeValue();
						}
						catch ( DOMException e ) {}
                    }
                }
                if ( scanCheckExclusionList != null )
                    scanCheckExclusionList = Arrays.stream( scanCheckExclusionList ).filter( Objects::nonNull ).toArray( String[]::new );
            }
        }
    } // readXml
}
