/*
 * Parses an XML file into a DOM, checks it against an XML schema when one is given, and keeps its
 * root element. Any failure of reading, parsing or validating surfaces as one
 * SaxDomParserException that names the file.
 */
package com.ibm.research.testing.whitch.io;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses an XML file into a DOM, validated against an XML schema when one is given.
 */
public class DomParser {

	private Element rootElement;

	public DomParser(File xml, File xsd) throws SaxDomParserException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness lets the schema validator match elements by their namespace.
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(xml);
			if (xsd != null) {
				SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd).newValidator()
						.validate(new DOMSource(document));
			}
			rootElement = document.getDocumentElement();
		} catch (Exception e) {
			throw new SaxDomParserException("The file '" + xml.getName() + "' cannot be parsed", e);
		}
	}

	public Element getRootElement() {
		return rootElement;
	}
}
