// Stand-in for the platform's RecordCountUtil: finds an application's forms and counts the records in their tables on MariaDB.
package com.zoho.creator.pricing.usagelimit;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

public class RecordCountUtil {

	/** Which forms fetchForms reads, and which of their rows it brings along. */
	public static class FormFetchConfig {

		private final Long appId;
		private Boolean filterStateLessForms = Boolean.TRUE;
		private Boolean fetchPageComponentDetails = Boolean.FALSE;
		private Boolean fetchThirdPartyFormsEntries = Boolean.FALSE;

		/** The forms of one application; null for the forms of every application. */
		public FormFetchConfig(Long appId) {
			this.appId = appId;
		}

		public void setFilterStateLessForms(Boolean filterStateLessForms) {
			this.filterStateLessForms = filterStateLessForms;
		}

		public void setFetchPageComponentDetails(Boolean fetchPageComponentDetails) {
			this.fetchPageComponentDetails = fetchPageComponentDetails;
		}

		public void setFetchThirdPartyFormsEntries(Boolean fetchThirdPartyFormsEntries) {
			this.fetchThirdPartyFormsEntries = fetchThirdPartyFormsEntries;
		}
	}

	/**
	 * The Form rows of the application (its Page_Component rows joined to Form by FORM_ID), with
	 * their Page_Component and Third_Party_Form rows when the config asks for them. Stateless forms (FORM_TYPE 2) are
	 * left out unless the config keeps them.
	 */
	public static DataObject fetchForms(FormFetchConfig config) throws DataAccessException {
		return DataAccess.get(formQuery(config));
	}

	private static SelectQuery formQuery(FormFetchConfig config) {
		SelectQuery query = new SelectQueryImpl(new Table("Form"));
		query.addSelectColumn(new Column("Form", "*"));
		query.addJoin(new Join("Form", "Page_Component", new String[] { "FORM_ID" }, new String[] { "PAGE_COMPONENT_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("Page_Component", "WebApplication", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("Form", "Third_Party_Form", new String[] { "FORM_ID" }, new String[] { "THIRD_PARTY_FORM_ID" }, Join.LEFT_JOIN));
		if (Boolean.TRUE.equals(config.fetchPageComponentDetails)) {
			query.addSelectColumn(new Column("Page_Component", "*"));
		}
		if (Boolean.TRUE.equals(config.fetchThirdPartyFormsEntries)) {
			query.addSelectColumn(new Column("Third_Party_Form", "*"));
		}
		Criteria criteria = null;
		if (config.appId != null) {
			criteria = new Criteria(new Column("WebApplication", "APPLICATION_ID"), config.appId, 0);
		}
		if (!Boolean.FALSE.equals(config.filterStateLessForms)) {
			Criteria stateful = new Criteria(new Column("Form", "FORM_TYPE"), 2, 1);
			criteria = criteria == null ? stateful : criteria.and(stateful);
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn("Form", "FORM_ID", true));
		return query;
	}

	/** The number of rows in the form's data table, counted on the given connection. */
	public static int getRecordCountForTable(String tableName, RelationalAPI relAPI, Connection connection) throws SQLException {
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM `" + tableName.replace("`", "``") + "`")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** Whether the form's data table exists: a form whose table was never made holds no records. */
	private static boolean hasTable(Connection connection, String tableName) throws SQLException {
		if (tableName == null) {
			return false;
		}
		try (ResultSet rs = connection.getMetaData().getTables(connection.getCatalog(), null, tableName.replace("_", connection.getMetaData().getSearchStringEscape() + "_"), new String[] { "TABLE" })) {
			return rs.next();
		}
	}

	/**
	 * The records of every native form (neither stateless nor third-party) of the applications in the usage bucket:
	 * bucket 2 (stage) holds the applications whose link name ends in "-stage", bucket 1 (production) all others.
	 */
	public static int getTotalRecordCount(int usageBucket) throws DataAccessException, SQLException {
		FormFetchConfig config = new FormFetchConfig(null);
		config.setFetchThirdPartyFormsEntries(Boolean.TRUE);
		SelectQuery query = formQuery(config);
		query.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
		query.addSelectColumn(new Column("WebApplication", "LINK_NAME"));
		DataObject forms = DataAccess.get(query);
		RelationalAPI relAPI = RelationalAPI.getInstance();
		int total = 0;
		try (Connection connection = relAPI.getConnection()) {
			Iterator<Row> rows = forms.getRows("Form");
			while (rows.hasNext()) {
				Row form = rows.next();
				Row app = forms.getRow("WebApplication", form);
				boolean stageApp = app != null && String.valueOf(app.get("LINK_NAME")).endsWith("-stage");
				if ((usageBucket == 2) != stageApp || forms.getRow("Third_Party_Form", form) != null || !hasTable(connection, (String) form.get("TABLE_NAME"))) {
					continue;
				}
				total += getRecordCountForTable((String) form.get("TABLE_NAME"), relAPI, connection);
			}
		}
		return total;
	}
}
