// Stand-in for the platform's EnvironmentUtil: environments (Environment) and their apps (App_Environment) read from and written to MariaDB.
package com.zoho.creator.edit.util;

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
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.metaobject.ZCApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class EnvironmentUtil {

	/** The kinds of environment, by the TYPE stored in Environment. */
	public enum EnvironmentType {
		DEVELOPMENT(1, "development", "Development"), STAGE(2, "stage", "Stage"), PRODUCTION(3, "production", "Production");

		private final int value;
		private final String envLinkName;
		private final String displayName;

		EnvironmentType(int value, String envLinkName, String displayName) {
			this.value = value;
			this.envLinkName = envLinkName;
			this.displayName = displayName;
		}

		public int getValue() {
			return value;
		}

		public String getEnvLinkName() {
			return envLinkName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public static EnvironmentType getEnvironmentType(Integer value) {
			for (EnvironmentType type : values()) {
				if (value != null && type.value == value) {
					return type;
				}
			}
			throw new IllegalArgumentException("Unknown environment type " + value);
		}
	}

	/** STATUS of an App_Environment row: SETUP_REQUIRED until the app's version in that environment is set up. */
	public enum AppEnvStatus {
		ACTIVE(1), SETUP_REQUIRED(2);

		private final int intValue;

		AppEnvStatus(int intValue) {
			this.intValue = intValue;
		}

		public int getIntValue() {
			return intValue;
		}
	}

	/** STATUS of an Installation_App_Progress row while a development app is created. */
	public enum DevAppStatus {
		SCHEDULED(0), IN_PROGRESS(1), COMPLETED(2), ERROR(-1);

		private final int value;

		DevAppStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static DevAppStatus getDevAppStatus(Integer value) {
			for (DevAppStatus status : values()) {
				if (value != null && status.value == value) {
					return status;
				}
			}
			throw new IllegalArgumentException("Unknown development app status " + value);
		}
	}

	/** STATUS of an Installation_App_Progress row while a stage or production app is installed. */
	public enum ProgressInfo {
		SCHEDULED(0), INSTALLING(1), INSTALLED(2), WAITING_FOR_DEPENDENT_APP(3), ERROR(-1);

		private final int value;

		ProgressInfo(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static ProgressInfo getProgressInfo(Integer value) {
			for (ProgressInfo info : values()) {
				if (value != null && info.value == value) {
					return info;
				}
			}
			throw new IllegalArgumentException("Unknown installation progress " + value);
		}
	}

	/** Facts about one environment that putInfo adds to its JSON. */
	public enum EnvironmentInfoKeys {
		APP_COUNT("appCount"), SETUP_REQUIRED_APP_COUNT("setupRequiredAppCount");

		private final String key;

		EnvironmentInfoKeys(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public static List<EnvironmentInfoKeys> getAllKeys() {
			return new ArrayList<>(List.of(values()));
		}
	}

	/** Facts about one environment-enabled app that getEnvironmentApps puts in its JSON. */
	public enum EnvironmentKeys {
		APPLICATION_ID("appId"), LINK_NAME("linkname"), APPLICATION_NAME("name"), STATUS("status"), ENVIRONMENT_APPS("environmentApps");

		private final String key;

		EnvironmentKeys(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	private static final String APP_ENV = "App_Environment";
	private static final String ENV = "Environment";
	private static final String WEB_APP = "WebApplication";

	// ---- environments ----

	/** Whether the account has environments: any Environment row. */
	public static boolean isEnvironmentsEnabled() {
		try {
			return !DataAccess.get(ENV, null).isEmpty();
		} catch (DataAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Adds the development, stage and production environments (sequence 1, 2, 3) that are missing, created by that user. */
	public static void enableEnvironments(Long zuid) throws DataAccessException {
		DataObject existing = DataAccess.get(ENV, null);
		DataObject dataObject = DataAccess.constructDataObject();
		int sequence = 1;
		for (EnvironmentType type : EnvironmentType.values()) {
			if (existing.getRow(ENV, new Criteria(new Column(ENV, "TYPE"), type.getValue(), 0)) == null) {
				Row row = new Row(ENV);
				row.set("DISPLAY_NAME", type.getDisplayName());
				row.set("LINK_NAME", type.getEnvLinkName());
				row.set("TYPE", type.getValue());
				row.set("SEQUENCE_NUMBER", sequence);
				row.set("CREATED_BY", zuid);
				row.set("CREATED_TIME", System.currentTimeMillis());
				dataObject.addRow(row);
			}
			sequence++;
		}
		DataAccess.update(dataObject);
	}

	/** Adds the requested facts about the environment to its JSON. */
	public static void putInfo(JSONObject envJson, Environment environment, List<EnvironmentInfoKeys> keys) throws DataAccessException {
		DataObject rows = DataAccess.get(APP_ENV, new Criteria(new Column(APP_ENV, "ENVIRONMENT_ID"), environment.getEnvironmnetID(), 0));
		int appCount = 0;
		int setupRequired = 0;
		Iterator<Row> iterator = rows.getRows(APP_ENV);
		while (iterator.hasNext()) {
			Row row = iterator.next();
			appCount++;
			if (((Number) row.get("STATUS")).intValue() == AppEnvStatus.SETUP_REQUIRED.getIntValue()) {
				setupRequired++;
			}
		}
		for (EnvironmentInfoKeys key : keys) {
			envJson.put(key.getKey(), key == EnvironmentInfoKeys.APP_COUNT ? appCount : setupRequired);
		}
	}

	/**
	 * One JSON per production app in the environments, with the requested keys; ENVIRONMENT_APPS maps each
	 * environment's link name to the app's link name there. With onlyActiveApps, apps whose production version
	 * still needs set-up are left out.
	 */
	public static List<JSONObject> getEnvironmentApps(List<EnvironmentKeys> keys, boolean onlyActiveApps) throws DataAccessException {
		DataObject dataObject = DataAccess.get(appEnvironmentQuery(null));
		List<JSONObject> result = new ArrayList<>();
		Iterator<Row> iterator = dataObject.getRows(APP_ENV);
		Map<Long, JSONObject> byProdApp = new LinkedHashMap<>();
		List<Row> rows = new ArrayList<>();
		while (iterator.hasNext()) {
			rows.add(iterator.next());
		}
		for (Row row : rows) {
			Row env = dataObject.getRow(ENV, row);
			if (env != null && ((Number) env.get("TYPE")).intValue() == EnvironmentType.PRODUCTION.getValue()) {
				if (onlyActiveApps && ((Number) row.get("STATUS")).intValue() != AppEnvStatus.ACTIVE.getIntValue()) {
					continue;
				}
				Row app = dataObject.getRow(WEB_APP, row);
				JSONObject json = new JSONObject();
				for (EnvironmentKeys key : keys) {
					switch (key) {
					case APPLICATION_ID:
						json.put(key.getKey(), row.get("APPLICATION_ID"));
						break;
					case LINK_NAME:
						json.put(key.getKey(), app == null ? JSONObject.NULL : app.get("LINK_NAME"));
						break;
					case APPLICATION_NAME:
						json.put(key.getKey(), app == null ? JSONObject.NULL : app.get("APPLICATION_NAME"));
						break;
					case STATUS:
						json.put(key.getKey(), row.get("STATUS"));
						break;
					default:
						json.put(key.getKey(), new JSONObject());
						break;
					}
				}
				byProdApp.put((Long) row.get("BASE_APPLICATION_ID"), json);
				result.add(json);
			}
		}
		if (keys.contains(EnvironmentKeys.ENVIRONMENT_APPS)) {
			for (Row row : rows) {
				JSONObject json = byProdApp.get((Long) row.get("BASE_APPLICATION_ID"));
				Row env = dataObject.getRow(ENV, row);
				Row app = dataObject.getRow(WEB_APP, row);
				if (json != null && env != null) {
					json.getJSONObject(EnvironmentKeys.ENVIRONMENT_APPS.getKey()).put((String) env.get("LINK_NAME"), app == null ? JSONObject.NULL : app.get("LINK_NAME"));
				}
			}
		}
		return result;
	}

	// ---- App_Environment rows ----

	/** The App_Environment rows of those apps. */
	public static DataObject getAppEnvironmentDataObject(Collection<Long> appIds) throws DataAccessException {
		return DataAccess.get(APP_ENV, new Criteria(new Column(APP_ENV, "APPLICATION_ID"), new ArrayList<>(appIds), 8));
	}

	/** The Installation_App_Progress rows of those apps. */
	public static DataObject getInstallationAppProgressDataObject(Collection<Long> appIds) throws DataAccessException {
		return DataAccess.get("Installation_App_Progress", new Criteria(new Column("Installation_App_Progress", "APPLICATION_ID"), new ArrayList<>(appIds), 8));
	}

	/** Whether the app is in an environment (has an App_Environment row). */
	public static boolean isEnvironmentEnabledForApp(Long appId) throws DataAccessException {
		return !getAppEnvironmentDataObject(List.of(appId)).isEmpty();
	}

	/** The production (base) app of an environment app. */
	public static Long getBaseAppID(Long appId) throws DataAccessException {
		return (Long) appEnvironmentRow(appId).get("BASE_APPLICATION_ID");
	}

	public static boolean isProductionApp(ZCApplication app) throws DataAccessException {
		return environmentTypeOf(app.getApplicationId()) == EnvironmentType.PRODUCTION;
	}

	public static boolean isStageApp(ZCApplication app) throws DataAccessException {
		return environmentTypeOf(app.getApplicationId()) == EnvironmentType.STAGE;
	}

	/** The apps of those production apps in the environment, in the order of the production apps. */
	public static List<Long> getEnvironmentAppIDsForEnvironment(List<Long> prodAppIds, Environment environment) throws DataAccessException {
		Map<Long, Long> byProdApp = envAppIdsByProdAppId(prodAppIds, new Criteria(new Column(APP_ENV, "ENVIRONMENT_ID"), environment.getEnvironmnetID(), 0));
		List<Long> envAppIds = new ArrayList<>();
		for (Long prodAppId : prodAppIds) {
			if (byProdApp.containsKey(prodAppId)) {
				envAppIds.add(byProdApp.get(prodAppId));
			}
		}
		return envAppIds;
	}

	/** Development app id to production app id, for those production apps. */
	public static BidiMap<Long, Long> getDevAppId_Vs_BaseAppId(List<Long> prodAppIds) throws DataAccessException {
		Map<Long, Long> byProdApp = envAppIdsByProdAppId(prodAppIds, new Criteria(new Column(ENV, "TYPE"), EnvironmentType.DEVELOPMENT.getValue(), 0));
		BidiMap<Long, Long> devVsProd = new DualHashBidiMap<>();
		byProdApp.forEach((prodAppId, devAppId) -> devVsProd.put(devAppId, prodAppId));
		return devVsProd;
	}

	/** The apps of those production apps in the (development) environment, by id, with their link names. */
	public static Map<Long, String> getDevAppIDs_Vs_EnvAppLinkNames(Long envId, List<Long> prodAppIds) throws DataAccessException {
		SelectQuery query = appEnvironmentQuery(new Criteria(new Column(APP_ENV, "ENVIRONMENT_ID"), envId, 0)
				.and(new Criteria(new Column(APP_ENV, "BASE_APPLICATION_ID"), new ArrayList<>(prodAppIds), 8)));
		DataObject dataObject = DataAccess.get(query);
		Map<Long, String> result = new LinkedHashMap<>();
		Iterator<Row> iterator = dataObject.getRows(APP_ENV);
		while (iterator.hasNext()) {
			Row row = iterator.next();
			Row app = dataObject.getRow(WEB_APP, row);
			result.put((Long) row.get("APPLICATION_ID"), app == null ? null : (String) app.get("LINK_NAME"));
		}
		return result;
	}

	/** Every app of the development environment. */
	public static Set<Long> getAllDevelopmentAppIds() throws DataAccessException {
		DataObject dataObject = DataAccess.get(appEnvironmentQuery(new Criteria(new Column(ENV, "TYPE"), EnvironmentType.DEVELOPMENT.getValue(), 0)));
		Set<Long> appIds = new LinkedHashSet<>();
		Iterator<Row> iterator = dataObject.getRows(APP_ENV);
		while (iterator.hasNext()) {
			appIds.add((Long) iterator.next().get("APPLICATION_ID"));
		}
		return appIds;
	}

	/** The app of the same production app in the environment one sequence number before the app's own. */
	public static Long getPreviousEnvironmentApp(Long appId) throws DataAccessException {
		Row appEnv = appEnvironmentRow(appId);
		DataObject dataObject = DataAccess.get(appEnvironmentQuery(new Criteria(new Column(APP_ENV, "BASE_APPLICATION_ID"), appEnv.get("BASE_APPLICATION_ID"), 0)));
		Row ownEnv = DataAccess.get(ENV, new Criteria(new Column(ENV, "ENVIRONMENT_ID"), appEnv.get("ENVIRONMENT_ID"), 0)).getRow(ENV);
		int previousSequence = ((Number) ownEnv.get("SEQUENCE_NUMBER")).intValue() - 1;
		Iterator<Row> iterator = dataObject.getRows(APP_ENV);
		while (iterator.hasNext()) {
			Row row = iterator.next();
			Row env = dataObject.getRow(ENV, row);
			if (env != null && ((Number) env.get("SEQUENCE_NUMBER")).intValue() == previousSequence) {
				return (Long) row.get("APPLICATION_ID");
			}
		}
		throw new DataAccessException("No app before application " + appId + " in the environments");
	}

	/** The development app of the production app with that link name. */
	public static Long getDevAppIdFromProdAppLinkName(String prodAppLinkName) throws DataAccessException {
		Set<Long> devAppIds = getDevAppIdsFromProdAppLinkNames(List.of(prodAppLinkName));
		if (devAppIds.isEmpty()) {
			throw new DataAccessException("No development app for " + prodAppLinkName);
		}
		return devAppIds.iterator().next();
	}

	/** The development apps of the production apps with those link names. */
	public static Set<Long> getDevAppIdsFromProdAppLinkNames(Collection<String> prodAppLinkNames) throws DataAccessException {
		DataObject apps = DataAccess.get(WEB_APP, new Criteria(new Column(WEB_APP, "LINK_NAME"), new ArrayList<>(prodAppLinkNames), 8)
				.and(new Criteria(new Column(WEB_APP, "STATUS"), BeanCreationUtil.DELETED_APP_STATUS, 1)));
		List<Long> prodAppIds = new ArrayList<>();
		Iterator<Row> iterator = apps.getRows(WEB_APP);
		while (iterator.hasNext()) {
			prodAppIds.add((Long) iterator.next().get("APPLICATION_ID"));
		}
		return new LinkedHashSet<>(getDevAppId_Vs_BaseAppId(prodAppIds).keySet());
	}

	/**
	 * The link name of the production app's app in the environment with that link name: read from its App_Environment
	 * and WebApplication rows; for an app not (yet) in that environment, the name it gets there (the production link
	 * name, with "-" and the environment's link name outside production).
	 */
	public static String getEnvironmentAppLinkName(String prodAppLinkName, String envLinkName) throws DataAccessException {
		SelectQuery query = appEnvironmentQuery(new Criteria(new Column(ENV, "LINK_NAME"), envLinkName, 0)
				.and(new Criteria(new Column("BaseApp", "LINK_NAME"), prodAppLinkName, 0))
				.and(new Criteria(new Column("BaseApp", "STATUS"), BeanCreationUtil.DELETED_APP_STATUS, 1)));
		query.addJoin(new Join(new Table(APP_ENV), new Table(WEB_APP, "BaseApp"), new String[] { "BASE_APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, Join.INNER_JOIN));
		Row app = DataAccess.get(query).getRow(WEB_APP);
		if (app != null) {
			return (String) app.get("LINK_NAME");
		}
		return EnvironmentType.PRODUCTION.getEnvLinkName().equals(envLinkName) ? prodAppLinkName : prodAppLinkName + "-" + envLinkName;
	}

	/**
	 * The production apps whose development app can be deployed (set up, App_Environment STATUS ACTIVE), as
	 * {"deployableslist": [link names], "count": n}.
	 */
	public static JSONObject getAppsForDeployment() throws DataAccessException {
		DataObject devApps = DataAccess.get(appEnvironmentQuery(new Criteria(new Column(ENV, "TYPE"), EnvironmentType.DEVELOPMENT.getValue(), 0)
				.and(new Criteria(new Column(APP_ENV, "STATUS"), AppEnvStatus.ACTIVE.getIntValue(), 0))));
		List<Long> prodAppIds = new ArrayList<>();
		Iterator<Row> iterator = devApps.getRows(APP_ENV);
		while (iterator.hasNext()) {
			prodAppIds.add((Long) iterator.next().get("BASE_APPLICATION_ID"));
		}
		SelectQuery query = new SelectQueryImpl(new Table(WEB_APP));
		query.addSelectColumn(new Column(WEB_APP, "APPLICATION_ID"));
		query.addSelectColumn(new Column(WEB_APP, "LINK_NAME"));
		query.setCriteria(new Criteria(new Column(WEB_APP, "APPLICATION_ID"), prodAppIds, 8));
		query.addSortColumn(new SortColumn(new Column(WEB_APP, "LINK_NAME"), true));
		JSONArray deployables = new JSONArray();
		iterator = DataAccess.get(query).getRows(WEB_APP);
		while (iterator.hasNext()) {
			deployables.put(iterator.next().get("LINK_NAME"));
		}
		return new JSONObject().put("deployableslist", deployables).put("count", deployables.length());
	}

	// ---- helpers ----

	/** App_Environment joined with its Environment and its app's WebApplication row, all their columns. */
	private static SelectQuery appEnvironmentQuery(Criteria criteria) {
		SelectQuery query = new SelectQueryImpl(new Table(APP_ENV));
		query.addSelectColumn(new Column(APP_ENV, "*"));
		query.addSelectColumn(new Column(ENV, "*"));
		query.addSelectColumn(new Column(WEB_APP, "*"));
		query.addJoin(new Join(APP_ENV, ENV, new String[] { "ENVIRONMENT_ID" }, new String[] { "ENVIRONMENT_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join(APP_ENV, WEB_APP, new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, Join.LEFT_JOIN));
		query.setCriteria(criteria);
		return query;
	}

	private static Map<Long, Long> envAppIdsByProdAppId(List<Long> prodAppIds, Criteria environmentCriteria) throws DataAccessException {
		DataObject dataObject = DataAccess.get(appEnvironmentQuery(new Criteria(new Column(APP_ENV, "BASE_APPLICATION_ID"), new ArrayList<>(prodAppIds), 8).and(environmentCriteria)));
		Map<Long, Long> byProdApp = new LinkedHashMap<>();
		Iterator<Row> iterator = dataObject.getRows(APP_ENV);
		while (iterator.hasNext()) {
			Row row = iterator.next();
			byProdApp.put((Long) row.get("BASE_APPLICATION_ID"), (Long) row.get("APPLICATION_ID"));
		}
		return byProdApp;
	}

	private static Row appEnvironmentRow(Long appId) throws DataAccessException {
		Row row = getAppEnvironmentDataObject(List.of(appId)).getRow(APP_ENV);
		if (row == null) {
			throw new DataAccessException("Application " + appId + " is not in an environment");
		}
		return row;
	}

	private static EnvironmentType environmentTypeOf(Long appId) throws DataAccessException {
		DataObject dataObject = DataAccess.get(appEnvironmentQuery(new Criteria(new Column(APP_ENV, "APPLICATION_ID"), appId, 0)));
		Row env = dataObject.getRow(ENV);
		return env == null ? null : EnvironmentType.getEnvironmentType(((Number) env.get("TYPE")).intValue());
	}
}
