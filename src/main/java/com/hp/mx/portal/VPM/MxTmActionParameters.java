/*
 * Base for action-parameter types: it owns file handling, and subclasses supply createXml and
 * readXml. saveXml passes the XML string through MxTmEncoding.encryptString and writes the bytes.
 * loadXml reads the bytes back, turns them into text with MxTmEncoding.decryptBytes and hands that
 * to readXml. Every checked failure surfaces as MxTmActionParametersException carrying only the
 * cause's message.
 */
package com.hp.mx.portal.VPM;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
* Technology actions parameters implementation.
*
* An abstract class which is extended by real action parameters classes.
* This class provides the common methods for all parameters.
*/
public abstract class MxTmActionParameters {

	/**
	 * Deserialize action parameters object from XML file.
	 *
	 * @param directory directory of the parameters file.
	 * @param fileName name of the parameters file.
	 */
	public final void loadXml(String directory, String fileName) throws MxTmActionParametersException {

		try {
			// The path is directory, a backslash, then fileName; a missing file is reported before
			// anything is read.
			File xmlFile = new File(directory + "\\" + fileName);
			if (!xmlFile.exists()) {
				throw new MxTmActionParametersException("XML parameters file does not exists.");
			}

			int fileLength = (int) xmlFile.length();
			byte[] inByte = new byte[fileLength];
			try (FileInputStream fis = new FileInputStream(xmlFile)) {
				fis.read(inByte);
			}
			String xmlStringIn = MxTmEncoding.decryptBytes(inByte);
			// The decoded text goes back to bytes in UTF-8, the encoding createXml declares.
			ByteArrayInputStream inStream = new ByteArrayInputStream(xmlStringIn.getBytes("UTF-8"));
			readXml(inStream);
		} catch(ParserConfigurationException e) {
			throw new MxTmActionParametersException(e.getMessage());
		} catch(org.xml.sax.SAXException e) {
			throw new MxTmActionParametersException(e.getMessage());
		} catch(IOException e) {
			throw new MxTmActionParametersException(e.getMessage());
		}

	}

	/**
	 * Serialize action parameters object into XML file.
	 *
	 * @param directory destination directory for the parameters file.
	 * @param fileName name of the parameters file.
	 */
	public final void saveXml(String directory, String fileName) throws MxTmActionParametersException {

		try {
			String xmlOut = createXml();

			// A null result from createXml writes nothing and leaves any existing file as it is.
			if (xmlOut != null) {
				byte[] encryptedByte = MxTmEncoding.encryptString(xmlOut);

				//Creates the destination directory if it is missing
				File fileDir = new File(directory);
				if (!fileDir.exists()) {
					// Missing parent directories are created too, before the file is opened; an
					// existing file is overwritten.
					fileDir.mkdirs();
				}

				File xmlFile = new File(directory + "\\" + fileName);
				try (FileOutputStream fos = new FileOutputStream(xmlFile)) {
					fos.write(encryptedByte);
				}
			}
		} catch(ParserConfigurationException e) {
			throw new MxTmActionParametersException(e.getMessage());
		} catch(javax.xml.transform.TransformerConfigurationException e) {
			throw new MxTmActionParametersException(e.getMessage());
		} catch(javax.xml.transform.TransformerException e) {
			throw new MxTmActionParametersException(e.getMessage());
		} catch(IOException e) {
			throw new MxTmActionParametersException(e.getMessage());
		}

	}

	/**
	 * Serialize action parameters object into XML.
	 */
	protected abstract String createXml() throws ParserConfigurationException, TransformerConfigurationException, TransformerException;

	/**
	 * Deserialize action parameters object of XML stream.
	 */
	protected abstract void readXml(InputStream inStream) throws IOException, ParserConfigurationException,  SAXException;

}
