package com.ibm.watson.pm.IO;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.timeseries.ITSDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * A model repository whose models are brought up to date with their series when fetched: the
 * values after the model's last update are fed to it and the updated model is stored back.
 */
public class SynchronizedModelRepository implements IModelRepository {

	private final IModelRepository repository;
	private final ITSProvider provider;
	private final Map<IRepositoryEntryID, ITSDescriptor> seriesOf = new HashMap<>();

	public SynchronizedModelRepository(IModelRepository repository, ITSProvider provider) {
		this.repository = repository;
		this.provider = provider;
	}

	@Override
	public void connect() throws PMException {
		repository.connect();
		provider.connect();
	}

	@Override
	public void disconnect() throws PMException {
		repository.disconnect();
		provider.disconnect();
	}

	@Override
	public void clear() throws PMException {
		repository.clear();
		seriesOf.clear();
	}

	@Override
	public IRepositoryEntryID[] getModels(ITSDescriptor tsd) throws PMException {
		IRepositoryEntryID[] ids = repository.getModels(tsd);
		if (ids != null)
			for (IRepositoryEntryID id : ids)
				seriesOf.put(id, tsd);
		return ids;
	}

	/** @throws PMException when the key was not returned by getModels before */
	@Override
	public IForecastingModel getModel(IRepositoryEntryID id) throws PMException {
		ITSDescriptor tsd = seriesOf.get(id);
		if (tsd == null)
			throw new PMException("No series known for model " + id + "; call getModels first");
		IForecastingModel model = repository.getModel(id);
		long from = model.getLastTimeUpdated() == Long.MIN_VALUE ? provider.getStartTime(tsd) : model.getLastTimeUpdated() + 1;
		if (from <= provider.getEndTime(tsd)) {
			model.updateModel(provider.getTSValues(tsd, from, -1));
			repository.updateModel(id, model);
		}
		return model;
	}

	@Override
	public IRepositoryEntryID putModel(ITSDescriptor tsd, IForecastingModel model) throws PMException {
		IRepositoryEntryID id = repository.putModel(tsd, model);
		seriesOf.put(id, tsd);
		return id;
	}

	@Override
	public void updateModel(IRepositoryEntryID id, IForecastingModel model) throws PMException {
		repository.updateModel(id, model);
	}
}
