// Stand-in for the platform's DashboardApiUtil: what the home dashboard shows before an app is deleted (the apps that use it, Dependent_Apps).
package com.zoho.creator.home.util;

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

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardApiUtil {

	/**
	 * The apps that use the app and so are affected by its deletion, as {"appId", "references": [{"appId",
	 * "linkName", "appName"}], "referencesCount", "canDelete"}.
	 */
	public static JSONObject getAppReferencesForDeletion(Long appId) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Dependent_Apps"));
		query.addSelectColumn(new Column("Dependent_Apps", "SOURCE_APPLICATION_ID"));
		query.addSelectColumn(new Column("Dependent_Apps", "CONSUMER_APPLICATION_ID"));
		query.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
		query.addSelectColumn(new Column("WebApplication", "LINK_NAME"));
		query.addSelectColumn(new Column("WebApplication", "APPLICATION_NAME"));
		query.addJoin(new Join("Dependent_Apps", "WebApplication", new String[] { "CONSUMER_APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(new Column("Dependent_Apps", "SOURCE_APPLICATION_ID"), appId, 0));
		query.addSortColumn(new SortColumn(new Column("Dependent_Apps", "CONSUMER_APPLICATION_ID"), true));
		DataObject dataObject = DataAccess.get(query);
		JSONArray references = new JSONArray();
		Iterator<Row> rows = dataObject.getRows("Dependent_Apps");
		while (rows.hasNext()) {
			Row dependency = rows.next();
			Row consumer = dataObject.getRow("WebApplication", dependency);
			JSONObject reference = new JSONObject();
			reference.put("appId", dependency.get("CONSUMER_APPLICATION_ID"));
			reference.put("linkName", consumer == null ? JSONObject.NULL : consumer.get("LINK_NAME"));
			reference.put("appName", consumer == null ? JSONObject.NULL : consumer.get("APPLICATION_NAME"));
			references.put(reference);
		}
		return new JSONObject().put("appId", appId).put("references", references).put("referencesCount", references.length()).put("canDelete", references.isEmpty());
	}
}
