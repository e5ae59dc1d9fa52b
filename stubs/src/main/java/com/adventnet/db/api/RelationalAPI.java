// Stand-in for the platform's relational API: hands out real JDBC connections to MariaDB and runs SQL text on it.
package com.adventnet.db.api;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.appcreator.stubs.StubSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class RelationalAPI {

	private static final RelationalAPI INSTANCE = new RelationalAPI();
	private static volatile boolean schemaCreated;
	private final DBAdapter dbAdapter = new DBAdapter();

	public static RelationalAPI getInstance() {
		return INSTANCE;
	}

	/**
	 * A new connection to the database named by admintools.db.url / admintools.db.user / admintools.db.password
	 * (or ADMINTOOLS_DB_URL ...), on localhost by default. The schema is created on the first connection.
	 */
	public Connection getConnection() throws SQLException {
		Connection connection = DriverManager.getConnection(
				StubSettings.get("admintools.db.url", "jdbc:mariadb://localhost:3306/admintools"),
				StubSettings.get("admintools.db.user", "admintools"),
				StubSettings.get("admintools.db.password", "admintools"));
		if (!schemaCreated) {
			createSchema(connection);
		}
		return connection;
	}

	public DBAdapter getDBAdapter() {
		return dbAdapter;
	}

	/** Runs the SQL text on the connection; the update count, or -1 when it gave rows. */
	public int execute(Connection connection, String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			return statement.execute(sql) ? -1 : statement.getUpdateCount();
		}
	}

	/** Runs the SQL text on the connection and hands back its rows; closing the data set leaves the connection open. */
	public DataSet executeQuery(String sql, Connection connection) throws SQLException {
		return new DataSet(connection, false, sql, List.of());
	}

	/** Alters the table on MariaDB (its recorded meta is left as it is). */
	public void alterTable(AlterTableQuery query) throws SQLException, QueryConstructionException {
		String sql = dbAdapter.getSQLGenerator().getSQLForAlterTable(query);
		try (Connection connection = getConnection()) {
			execute(connection, sql);
		}
	}

	private static synchronized void createSchema(Connection connection) throws SQLException {
		if (schemaCreated) {
			return;
		}
		try (InputStream in = RelationalAPI.class.getResourceAsStream("/schema.sql"); Statement statement = connection.createStatement()) {
			String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String sql : script.split(";\\s*\n")) {
				String trimmed = sql.replaceAll("(?m)^--.*$", "").trim();
				if (!trimmed.isEmpty()) {
					statement.execute(trimmed);
				}
			}
		} catch (IOException e) {
			throw new SQLException("schema.sql could not be read", e);
		}
		schemaCreated = true;
	}
}
