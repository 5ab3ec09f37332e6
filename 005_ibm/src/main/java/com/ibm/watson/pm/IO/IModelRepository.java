package com.ibm.watson.pm.IO;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.timeseries.ITSDescriptor;

/**
 * Keeps forecasting models by the series they model. Calls come between connect() and
 * disconnect().
 */
public interface IModelRepository {

	void connect() throws PMException;

	void disconnect() throws PMException;

	/** Deletes every model. */
	void clear() throws PMException;

	/** @return the keys of the series' models, or null when it has none */
	IRepositoryEntryID[] getModels(ITSDescriptor tsd) throws PMException;

	IForecastingModel getModel(IRepositoryEntryID id) throws PMException;

	IRepositoryEntryID putModel(ITSDescriptor tsd, IForecastingModel model) throws PMException;

	/** Stores the model under an existing key. */
	void updateModel(IRepositoryEntryID id, IForecastingModel model) throws PMException;
}
