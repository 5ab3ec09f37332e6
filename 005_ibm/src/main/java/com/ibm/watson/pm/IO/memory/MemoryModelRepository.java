/*
 * Keeps models in two maps guarded by the repository's monitor: idsBySeries lists each series'
 * keys in insertion order, and models maps each key to its model. putModel issues a key from the
 * counter and writes both maps. getModels reads the first map; getModel and updateModel read and
 * write the second. connect and disconnect do nothing, so the repository works without them.
 */
package com.ibm.watson.pm.IO.memory;

import com.ibm.watson.pm.IO.IModelRepository;
import com.ibm.watson.pm.IO.IRepositoryEntryID;
import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.timeseries.ITSDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Models held in this JVM; a fetched model is the stored object itself.
 */
public class MemoryModelRepository implements IModelRepository {

	/**
	 * Keyed by descriptor toString(), so descriptors with the same text share one list.
	 */
	private final Map<String, List<IRepositoryEntryID>> idsBySeries = new HashMap<>();
	private final Map<IRepositoryEntryID, IForecastingModel> models = new LinkedHashMap<>();
	/**
	 * Not reset by clear(), so keys issued after a clear never equal earlier ones.
	 */
	private long nextID = 1;

	static class EntryID implements IRepositoryEntryID {
		private static final long serialVersionUID = 7530367453082302493L;
		final long id;

		EntryID(long id) {
			this.id = id;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof EntryID && ((EntryID) o).id == id;
		}

		@Override
		public int hashCode() {
			return Long.hashCode(id);
		}

		@Override
		public String toString() {
			return "model " + id;
		}
	}

	@Override
	public void connect() {
	}

	@Override
	public void disconnect() {
	}

	@Override
	public synchronized void clear() {
		idsBySeries.clear();
		models.clear();
	}

	@Override
	public synchronized IRepositoryEntryID[] getModels(ITSDescriptor tsd) {
		List<IRepositoryEntryID> ids = idsBySeries.get(tsd.toString());
		// Null for a series with no models; the returned array is a fresh copy of the list.
		return ids == null ? null : ids.toArray(new IRepositoryEntryID[0]);
	}

	@Override
	public synchronized IForecastingModel getModel(IRepositoryEntryID id) throws PMException {
		IForecastingModel m = models.get(id);
		if (m == null)
			throw new PMException("No model " + id);
		return m;
	}

	@Override
	public synchronized IRepositoryEntryID putModel(ITSDescriptor tsd, IForecastingModel model) {
		IRepositoryEntryID id = new EntryID(nextID++);
		idsBySeries.computeIfAbsent(tsd.toString(), k -> new ArrayList<>()).add(id);
		models.put(id, model);
		return id;
	}

	@Override
	public synchronized void updateModel(IRepositoryEntryID id, IForecastingModel model) throws PMException {
		// Replaces only existing entries; an unknown key is never added.
		if (!models.containsKey(id))
			throw new PMException("No model " + id);
		models.put(id, model);
	}
}
