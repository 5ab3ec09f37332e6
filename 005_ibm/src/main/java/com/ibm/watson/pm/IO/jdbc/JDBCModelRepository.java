/*
 * Stores forecasting models as Java-serialized blobs in the PM_MODELS table, through one JDBC
 * connection that connect() opens and disconnect() closes; every other method fails with a
 * PMException until connect() has run. Each key is the table's auto-increment ID wrapped in
 * EntryID. putModel, getModel and updateModel turn models into bytes and back through
 * ObjectOutputStream and ObjectInputStream. Every public method but the constructor is
 * synchronized on the repository, so calls use the single connection one at a time.
 */
package com.ibm.watson.pm.IO.jdbc;

import com.ibm.watson.pm.IO.IModelRepository;
import com.ibm.watson.pm.IO.IRepositoryEntryID;
import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.timeseries.ITSDescriptor;
import com.ibm.watson.pm.util.PMUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Models kept Java-serialized in a relational database, one row per model keyed by the series
 * name (the descriptor's toString()). The database is named by the PM property pm.jdbc.url,
 * default an embedded H2 database in ~/.pm/models; pm.jdbc.user and pm.jdbc.password default to
 * sa and the empty password.
 */
public class JDBCModelRepository implements IModelRepository {

	static final String DEFAULT_URL = "jdbc:h2:~/.pm/models";

	/**
	 * Null while disconnected; connect() sets it, disconnect() resets it, and connection() checks
	 * it before each statement.
	 */
	private Connection connection;

	/**
	 * Key holding the row ID. Equality and hash go by that number alone, so a key rebuilt from the
	 * same ID, for example after deserialization, finds the same row. It never equals a
	 * MemoryModelRepository key, even one with the same number, because that is a different class.
	 */
	static class EntryID implements IRepositoryEntryID {
		private static final long serialVersionUID = -2779580711808087216L;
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

	/**
	 * Falls back to the default only when the property is null; an empty value is kept as set.
	 */
	private static String property(String name, String defaultValue) {
		String v = PMUtilities.getPMProperty(name);
		return v == null ? defaultValue : v;
	}

	@Override
	public synchronized void connect() throws PMException {
		try {
			// Reuses a live connection, so a second connect() opens nothing; a closed one is
			// replaced.
			if (connection != null && !connection.isClosed())
				return;
			connection = DriverManager.getConnection(property("pm.jdbc.url", DEFAULT_URL), property("pm.jdbc.user", "sa"), property("pm.jdbc.password", ""));
			try (Statement s = connection.createStatement()) {
				// IF NOT EXISTS lets every connect run this. ID is generated on insert and becomes
				// the EntryID key; TSNAME holds the descriptor's toString(), which getModels
				// matches.
				s.execute("CREATE TABLE IF NOT EXISTS PM_MODELS (ID BIGINT AUTO_INCREMENT PRIMARY KEY, TSNAME VARCHAR(1024) NOT NULL, MODEL BLOB NOT NULL)");
			}
		} catch (SQLException e) {
			throw new PMException("Could not connect to the model database", e);
		}
	}

	@Override
	public synchronized void disconnect() throws PMException {
		try {
			if (connection != null)
				connection.close();
			// Reset only after close succeeds; if close throws, the field keeps the old
			// connection.
			connection = null;
		} catch (SQLException e) {
			throw new PMException("Could not close the model database", e);
		}
	}

	/**
	 * Single gate for every statement, turning a missing connection into a PMException instead of
	 * a NullPointerException.
	 */
	private Connection connection() throws PMException {
		if (connection == null)
			throw new PMException("Model repository is not connected");
		return connection;
	}

	@Override
	public synchronized void clear() throws PMException {
		try (Statement s = connection().createStatement()) {
			// Removes the models of all series in one statement.
			s.executeUpdate("DELETE FROM PM_MODELS");
		} catch (SQLException e) {
			throw new PMException("Could not clear the models", e);
		}
	}

	@Override
	public synchronized IRepositoryEntryID[] getModels(ITSDescriptor tsd) throws PMException {
		// ORDER BY ID returns the keys oldest first, in insertion order.
		try (PreparedStatement s = connection().prepareStatement("SELECT ID FROM PM_MODELS WHERE TSNAME = ? ORDER BY ID")) {
			s.setString(1, tsd.toString());
			List<IRepositoryEntryID> ids = new ArrayList<>();
			try (ResultSet r = s.executeQuery()) {
				while (r.next())
					ids.add(new EntryID(r.getLong(1)));
			}
			// No rows gives null, not an empty array, which is also what MemoryModelRepository
			// returns for an unknown series.
			return ids.isEmpty() ? null : ids.toArray(new IRepositoryEntryID[0]);
		} catch (SQLException e) {
			throw new PMException("Could not list the models of " + tsd, e);
		}
	}

	@Override
	public synchronized IForecastingModel getModel(IRepositoryEntryID id) throws PMException {
		try (PreparedStatement s = connection().prepareStatement("SELECT MODEL FROM PM_MODELS WHERE ID = ?")) {
			// The cast needs a key issued by this class; a key from another repository throws
			// ClassCastException, not PMException.
			s.setLong(1, ((EntryID) id).id);
			try (ResultSet r = s.executeQuery()) {
				if (!r.next())
					throw new PMException("No " + id);
				// A model class that is missing or was changed incompatibly surfaces as
				// ClassNotFoundException or IOException, which is wrapped below.
				try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(r.getBytes(1)))) {
					return (IForecastingModel) in.readObject();
				}
			}
		} catch (SQLException | IOException | ClassNotFoundException e) {
			throw new PMException("Could not read " + id, e);
		}
	}

	@Override
	public synchronized IRepositoryEntryID putModel(ITSDescriptor tsd, IForecastingModel model) throws PMException {
		// RETURN_GENERATED_KEYS makes the new auto-increment ID readable after the insert.
		try (PreparedStatement s = connection().prepareStatement("INSERT INTO PM_MODELS (TSNAME, MODEL) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS)) {
			s.setString(1, tsd.toString());
			s.setBytes(2, serialize(model));
			s.executeUpdate();
			try (ResultSet keys = s.getGeneratedKeys()) {
				keys.next();
				return new EntryID(keys.getLong(1));
			}
		} catch (SQLException e) {
			throw new PMException("Could not store a model of " + tsd, e);
		}
	}

	@Override
	public synchronized void updateModel(IRepositoryEntryID id, IForecastingModel model) throws PMException {
		try (PreparedStatement s = connection().prepareStatement("UPDATE PM_MODELS SET MODEL = ? WHERE ID = ?")) {
			s.setBytes(1, serialize(model));
			s.setLong(2, ((EntryID) id).id);
			// An update count other than 1 means no row had that ID.
			if (s.executeUpdate() != 1)
				throw new PMException("No " + id);
		} catch (SQLException e) {
			throw new PMException("Could not update " + id, e);
		}
	}

	/**
	 * Writes the whole object graph; anything in it that is not Serializable raises
	 * NotSerializableException, an IOException.
	 */
	private static byte[] serialize(IForecastingModel model) throws PMException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(model);
		} catch (IOException e) {
			throw new PMException("Could not serialize the model", e);
		}
		// Read after the stream is closed, because close() flushes the bytes it still holds.
		return bytes.toByteArray();
	}
}
