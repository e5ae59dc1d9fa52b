/*
 * Gives the bean tests a small database layer: adminTools fetches the bean from the platform's
 * registry, owner seeds the current scope's account and owner user on demand, and insert and sql
 * run parameterised statements. Each call takes its own connection from the relational API and
 * closes it, so calls share no state. owner calls sql and insert in a fixed order and reads every
 * id back by query rather than using insert's returned key.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.zoho.appcreator.stubs.StubSettings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Seeds and reads the tests' rows with parameterised SQL, and looks the bean up as the platform does.
 */
final class TestDb {

	private TestDb() {
	}

	static AdminTools adminTools() throws Exception {
		// The cast throws ClassCastException if the registered bean is not an AdminTools.
		return (AdminTools) BeanUtil.lookup("AdminTools");
	}

	/** The current scope's account (its ZC_Account row, added when missing) and its owner, the account's ROLE 1 user (added when missing). */
	static Map<String, Object> owner() throws Exception {
		long scope = StubSettings.currentScopeId();
		// Checking before inserting means repeated calls in one scope reuse the same account row.
		if (sql("SELECT 1 FROM ZC_Account WHERE ZOHO_ACCOUNT_ID = ?", scope).isEmpty()) {
			insert("ZC_Account", "ZOHO_ACCOUNT_ID", scope);
		}
		// Read back by query, so this works whether the account was just added or already existed.
		Object accountId = sql("SELECT ZC_ACCOUNT_ID FROM ZC_Account WHERE ZOHO_ACCOUNT_ID = ?", scope).get(0).get("ZC_ACCOUNT_ID");
		if (sql("SELECT 1 FROM MyUsers WHERE ROLE = 1 AND ZC_ACCOUNT_ID = ?", accountId).isEmpty()) {
			// unique is called twice, so the user name and the e-mail's local part get different
			// random suffixes.
			insert("MyUsers", "ZUID", uniqueId(), "USER_NAME", unique("owner"), "EMAIL_ID", unique("owner") + "@example.com", "ROLE", 1, "ZC_ACCOUNT_ID", accountId);
		}
		// With several owners, ORDER BY USER_ID LIMIT 1 always picks the lowest id, so the result
		// stays the same across calls.
		return sql("SELECT USER_ID, ZUID, EMAIL_ID, USER_NAME, ZC_ACCOUNT_ID FROM MyUsers WHERE ROLE = 1 AND ZC_ACCOUNT_ID = ? ORDER BY USER_ID LIMIT 1", accountId).get(0);
	}

	/** A name no other test run uses. */
	static String unique(String prefix) {
		// Keeps 8 hex digits of a random UUID, e.g. "owner" becomes something like
		// "owner3f2a9c1b".
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	/** An id no other test run uses. */
	static long uniqueId() {
		// The upper bound is exclusive, so the id always has ten digits.
		return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
	}

	/** Inserts one row (column, value, column, value ...) and returns its generated key, or 0. */
	static long insert(String table, Object... columnsAndValues) throws Exception {
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		// Arguments must come in pairs: with an odd count the loop reads past the end and throws
		// ArrayIndexOutOfBoundsException.
		Object[] values = new Object[columnsAndValues.length / 2];
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			// Column names are backtick-quoted and values become placeholders, e.g. ("T", "A", 1,
			// "B", 2) gives INSERT INTO `T` (`A`, `B`) VALUES (?, ?).
			columns.append(i == 0 ? "" : ", ").append('`').append(columnsAndValues[i]).append('`');
			marks.append(i == 0 ? "?" : ", ?");
			values[i / 2] = columnsAndValues[i + 1];
		}
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement statement = connection.prepareStatement("INSERT INTO `" + table + "` (" + columns + ") VALUES (" + marks + ")",
						Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				return keys.next() ? keys.getLong(1) : 0;
			}
		}
	}

	/** Runs the SQL; for a query, its rows by column label. */
	static List<Map<String, Object>> sql(String sql, Object... params) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			// execute is true only when a result set comes back, so updates return an empty list.
			if (statement.execute()) {
				try (ResultSet rs = statement.getResultSet()) {
					while (rs.next()) {
						Map<String, Object> row = new LinkedHashMap<>();
						for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
							// Labels honour AS aliases, and a repeated label overwrites the
							// earlier column in the map.
							row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
						}
						rows.add(row);
					}
				}
			}
			return rows;
		}
	}
}
