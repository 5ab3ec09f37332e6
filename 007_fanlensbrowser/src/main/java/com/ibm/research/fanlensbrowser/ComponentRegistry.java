package com.ibm.research.fanlensbrowser;

import com.ibm.research.visualization.peony.service.IServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Holds the services named in the service configuration (services.xml on the classpath). Each
 * service is created on its first lookup with its public no-argument constructor and kept; a
 * Configurable gets its ConfigEntry first, then a MenuModule is run with this registry.
 */
public class ComponentRegistry implements IServiceManager {

	public static final String CONFIG_RESOURCE = "/com/ibm/research/fanlensbrowser/services.xml";

	/** Service id to ConfigEntry, as ServiceConfigReader fills it. */
	public Map services = null;
	private Map instances = new HashMap();

	public ComponentRegistry() {
		ServiceConfigReader reader = new ServiceConfigReader();
		InputStream in = ComponentRegistry.class.getResourceAsStream(CONFIG_RESOURCE);
		try {
			// the same parser setup as ServiceConfigReader.parse, on the resource stream
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setValidating(false);
			parserFactory.setNamespaceAware(false);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = parserFactory.newSAXParser();
			parser.parse(new InputSource(in), reader);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		services = reader.services;
	}

	/**
	 * The instance of the service with this id, created on the first call; null for an unknown id
	 * or a class that cannot be created.
	 */
	public Object getInstance(String id) {
		if (instances.containsKey(id)) return instances.get(id);
		ConfigEntry entry = (ConfigEntry)services.get(id);
		if (entry == null) return null;
		Object instance = null;
		try {
			instance = Class.forName(entry.className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		instances.put(id, instance);
		if (instance instanceof Configurable) ((Configurable)instance).config(entry);
		if (instance instanceof MenuModule) ((MenuModule)instance).run(this);
		return instance;
	}

	/**
	 * The instances of the services whose ex-point is category, in the order of their level.
	 */
	public Object[] getInstances(String category) {
		List entries = new ArrayList();
		for (Iterator i = services.values().iterator(); i.hasNext();) {
			ConfigEntry entry = (ConfigEntry)i.next();
			if (category != null && category.equals(entry.category)) entries.add(entry);
		}
		Collections.sort(entries, new Comparator() {
			public int compare(Object a, Object b) {
				return ((ConfigEntry)a).order - ((ConfigEntry)b).order;
			}
		});
		Object[] result = new Object[entries.size()];
		for (int i = 0; i < result.length; i++) result[i] = getInstance(((ConfigEntry)entries.get(i)).name);
		return result;
	}

	public Object lookup(String id) {
		return getInstance(id);
	}
}
