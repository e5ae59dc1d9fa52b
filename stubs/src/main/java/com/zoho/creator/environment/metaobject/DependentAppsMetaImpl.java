// Stand-in for the platform's DependentAppsMetaImpl: app dependencies read from the Dependent_Apps table.
package com.zoho.creator.environment.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DependentAppsMetaImpl implements DependentAppsMeta {

	public static DependentAppsMeta getInstance() {
		return new DependentAppsMetaImpl();
	}

	@Override
	public Map<String, Set<String>> getSourceApp_Vs_ConsumerAppLinkNamesMap() throws DataAccessException {
		Map<Long, Set<Long>> consumersBySource = getSourceApp_Vs_ConsumerAppIdsMap();
		Set<Long> appIds = new LinkedHashSet<>(consumersBySource.keySet());
		consumersBySource.values().forEach(appIds::addAll);
		Map<Long, String> linkNames = new HashMap<>();
		Iterator<Row> apps = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "APPLICATION_ID"), new ArrayList<>(appIds), 8)).getRows("WebApplication");
		while (apps.hasNext()) {
			Row app = apps.next();
			linkNames.put(app.getLong("APPLICATION_ID"), app.getString("LINK_NAME"));
		}
		Map<String, Set<String>> result = new LinkedHashMap<>();
		for (Map.Entry<Long, Set<Long>> entry : consumersBySource.entrySet()) {
			Set<String> consumerLinkNames = new LinkedHashSet<>();
			for (Long consumer : entry.getValue()) {
				consumerLinkNames.add(linkNames.getOrDefault(consumer, String.valueOf(consumer)));
			}
			result.put(linkNames.getOrDefault(entry.getKey(), String.valueOf(entry.getKey())), consumerLinkNames);
		}
		return result;
	}

	@Override
	public Map<Long, Set<Long>> getSourceApp_Vs_ConsumerAppIdsMap() throws DataAccessException {
		Map<Long, Set<Long>> result = new LinkedHashMap<>();
		List<Row> rows = new ArrayList<>();
		DataAccess.get("Dependent_Apps", null).getRows("Dependent_Apps").forEachRemaining(rows::add);
		rows.sort((a, b) -> a.getLong("SOURCE_APPLICATION_ID").equals(b.getLong("SOURCE_APPLICATION_ID"))
				? a.getLong("CONSUMER_APPLICATION_ID").compareTo(b.getLong("CONSUMER_APPLICATION_ID"))
				: a.getLong("SOURCE_APPLICATION_ID").compareTo(b.getLong("SOURCE_APPLICATION_ID")));
		for (Row row : rows) {
			result.computeIfAbsent(row.getLong("SOURCE_APPLICATION_ID"), id -> new LinkedHashSet<>()).add(row.getLong("CONSUMER_APPLICATION_ID"));
		}
		return result;
	}
}
