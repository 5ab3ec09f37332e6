/*
 * SAX handler that reads a service configuration XML file into the services map, one ConfigEntry
 * per service element keyed by its id. Each entry holds the level, class and ex-point attributes,
 * the ids of nested dependency elements and the name/value pairs of nested property elements. Four
 * flags record which enclosing element is open. startElement throws a SAXException when service,
 * dependencies, dependency, configure or property appears outside its expected parent. Parse
 * errors are printed, not thrown, so the map keeps any entries stored before the failure.
 */
package com.ibm.research.fanlensbrowser;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ServiceConfigReader extends DefaultHandler
{

	private boolean serviceOpen = false;
	private boolean entryOpen = false;
	private boolean configureOpen = false;
	private boolean dependencyOpen = false;
	/**
	 * A TreeMap keeps entries sorted by id, and a later service with an id already seen replaces
	 * the earlier entry.
	 */
	public Map services = null;
	private ConfigEntry current = null;

	public ServiceConfigReader()
	{
		services = new TreeMap();
	}

	public final void parse(String filepath)
	{
		// try-with-resources closes the file even when parsing fails.
		try (FileInputStream fis = new FileInputStream(filepath))
		{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setValidating(false);
			parserFactory.setNamespaceAware(false);
			// external entities and DTDs are never resolved
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = parserFactory.newSAXParser();
			parser.parse(new InputSource(fis), this);
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		catch(SAXException saxe)
		{
			saxe.printStackTrace();
		}
		catch(ParserConfigurationException pce)
		{
			pce.printStackTrace();
		}
	}

	@Override
	public final void startElement(String uri, String local_name, String qName, Attributes attributes)
		throws SAXException
	{
		// Element names match case-insensitively. Opening the root element empties the map, so a
		// reader reused for another file starts fresh.
		if("serivces".equalsIgnoreCase(qName))
		{
			serviceOpen = true;
			current = null;
			services.clear();
		} else
		if("service".equalsIgnoreCase(qName))
		{
			// service is accepted only while the root element is open.
			if(serviceOpen)
			{
				entryOpen = true;
				current = new ConfigEntry();
				// level must be an integer; a missing or non-numeric value throws
				// NumberFormatException, which parse does not catch.
				current.order = Integer.parseInt(attributes.getValue("", "level"));
				current.name = attributes.getValue("", "id");
				current.className = attributes.getValue("", "class");
				current.category = attributes.getValue("", "ex-point");
			} else
			{
				throw new SAXException("Invalidate config file.");
			}
		} else
		if("dependencies".equalsIgnoreCase(qName))
		{
			if(entryOpen)
			{
				dependencyOpen = true;
			} else
			{
				throw new SAXException("Invalidate config file.");
			}
		} else
		if("dependency".equalsIgnoreCase(qName))
		{
			if(dependencyOpen)
			{
				// Dependency ids accumulate on the service currently being read.
				current.addTag(attributes.getValue("", "id"));
			} else
			{
				throw new SAXException("Invalidate config file.");
			}
		} else
		if("configure".equalsIgnoreCase(qName))
		{
			if(entryOpen)
			{
				configureOpen = true;
			} else
			{
				throw new SAXException("Invalidate config file.");
			}
		} else
		if("property".equalsIgnoreCase(qName))
		{
			if(configureOpen)
			{
				current.setProperty(attributes.getValue("", "name"), attributes.getValue("", "value"));
			} else
			{
				throw new SAXException("Invalidate config file.");
			}
		}
	}

	@Override
	public final void endElement(String uri, String local_name, String qName)
	{
		// Only container elements clear flags here; dependency and property carry all their data
		// in attributes, so their ends are ignored.
		if("serivces".equalsIgnoreCase(qName))
		{
			serviceOpen = false;
		} else
		if("service".equalsIgnoreCase(qName))
		{
			entryOpen = false;
			// The entry is stored when its element closes, after its dependencies and properties
			// have been added.
			services.put(current.name, current);
		} else
		if("dependencies".equalsIgnoreCase(qName))
		{
			dependencyOpen = false;
		} else
		if("configure".equalsIgnoreCase(qName))
		{
			configureOpen = false;
		}
	}
}
