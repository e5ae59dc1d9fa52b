// Stand-in for the platform's CreateEnvAppUtil: adds production apps to the environments and takes them out again.
package com.zoho.creator.packages.v2.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CreateEnvAppUtil {

	private static final Logger LOGGER = Logger.getLogger(CreateEnvAppUtil.class.getName());

	/**
	 * Puts each production app in the environments: its App_Environment row in production (ACTIVE, or SETUP_REQUIRED
	 * for a new production app that has no production version yet) and, in every other environment, a blank app
	 * (WebApplication row named as EnvironmentUtil names environment apps) whose App_Environment row is SETUP_REQUIRED.
	 */
	public static void createEnvAppForExistingProductionApp(LinkedHashSet<String> prodAppLinkNames, Long ownerZuid, boolean isNewProductionApp) throws DataAccessException {
		EnvironmentsMeta environments = new EnvironmentsMeta();
		for (String prodAppLinkName : prodAppLinkNames) {
			Row prodApp = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "LINK_NAME"), prodAppLinkName, 0)).getFirstRow("WebApplication");
			Long prodAppId = prodApp.getLong("APPLICATION_ID");
			Iterator<Environment> iterator = environments.getEnvironments();
			while (iterator.hasNext()) {
				Environment environment = iterator.next();
				Long appId = prodAppId;
				int status = isNewProductionApp ? EnvironmentUtil.AppEnvStatus.SETUP_REQUIRED.getIntValue() : EnvironmentUtil.AppEnvStatus.ACTIVE.getIntValue();
				if (!environment.isProductiontEnvironment()) {
					Row envApp = new Row("WebApplication");
					envApp.set("LINK_NAME", EnvironmentUtil.getEnvironmentAppLinkName(prodAppLinkName, environment.getLinkName()));
					envApp.set("APPLICATION_NAME", prodApp.get("APPLICATION_NAME"));
					envApp.set("APP_TYPE", prodApp.get("APP_TYPE"));
					DataObject appObject = DataAccess.constructDataObject();
					appObject.addRow(envApp);
					DataAccess.update(appObject);
					appId = envApp.getLong("APPLICATION_ID");
					status = EnvironmentUtil.AppEnvStatus.SETUP_REQUIRED.getIntValue();
				}
				Row appEnvironment = new Row("App_Environment");
				appEnvironment.set("APPLICATION_ID", appId);
				appEnvironment.set("ENVIRONMENT_ID", environment.getEnvironmnetID());
				appEnvironment.set("BASE_APPLICATION_ID", prodAppId);
				appEnvironment.set("STATUS", status);
				DataObject dataObject = DataAccess.constructDataObject();
				dataObject.addRow(appEnvironment);
				DataAccess.update(dataObject);
			}
			LOGGER.log(Level.INFO, "Application {0} added to the environments for owner {1}", new Object[] { prodAppLinkName, ownerZuid });
		}
	}

	/**
	 * Takes the production app out of the environments, keeping its app in the retained environment: the apps of the
	 * other environments are deleted and no app keeps an App_Environment row.
	 */
	public static void removeAppFromEnvironment(String prodAppLinkName, Environment envToBeRetained) throws DataAccessException {
		Row prodApp = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "LINK_NAME"), prodAppLinkName, 0)).getFirstRow("WebApplication");
		Criteria ofApp = new Criteria(new Column("App_Environment", "BASE_APPLICATION_ID"), prodApp.getLong("APPLICATION_ID"), 0);
		List<Long> otherAppIds = new ArrayList<>();
		Iterator<Row> rows = DataAccess.get("App_Environment", ofApp).getRows("App_Environment");
		while (rows.hasNext()) {
			Row row = rows.next();
			if (!envToBeRetained.getEnvironmnetID().equals(row.getLong("ENVIRONMENT_ID"))) {
				otherAppIds.add(row.getLong("APPLICATION_ID"));
			}
		}
		DataAccess.delete(ofApp);
		if (!otherAppIds.isEmpty()) {
			DataAccess.delete(new Criteria(new Column("WebApplication", "APPLICATION_ID"), otherAppIds, 8));
		}
		LOGGER.log(Level.INFO, "Application {0} removed from the environments, keeping its {1} app", new Object[] { prodAppLinkName, envToBeRetained.getLinkName() });
	}

	/** The job that creates the development app of the production app (its development app is SCHEDULED meanwhile). */
	public static ScheduleData getDevelopmentCreationScheduleData(Long prodAppId, int txnTimeoutSecs) throws DataAccessException {
		Environment development = new EnvironmentsMeta().getDevelopmentEnvironment();
		List<Long> devAppIds = EnvironmentUtil.getEnvironmentAppIDsForEnvironment(List.of(prodAppId), development);
		if (devAppIds.isEmpty()) {
			throw new DataAccessException("Application " + prodAppId + " has no development app");
		}
		return new ScheduleData("DevelopmentCreation_" + prodAppId, ADLMPublishUtil.ADLM_TASK_CLASS, devAppIds.get(0), txnTimeoutSecs, EnvironmentUtil.DevAppStatus.SCHEDULED.getValue())
				.addInput("SOURCE_APPID", prodAppId).addInput("ENVIRONMENT", development.getLinkName());
	}
}
