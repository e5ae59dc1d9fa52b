// Stand-in for the platform's CleanupManager: deletes an app and its meta rows from MariaDB.
package com.zoho.creator.dmo.manager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.dmo.delete.DeleteAppParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CleanupManager {

	private static final Logger LOGGER = Logger.getLogger(CleanupManager.class.getName());

	/**
	 * Deletes the app's WebApplication row and its meta rows: its forms (Page_Component, Form, Form_Component), pages,
	 * properties, workflows and environment row. An app that does not exist is an error.
	 */
	public static void doAppDeletion(DeleteAppParams params) throws DataAccessException {
		Long appId = params.getAppId();
		if (DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0)).isEmpty()) {
			throw new DataAccessException("Application " + appId + " (" + params.getLinkName() + ") does not exist");
		}
		List<Long> componentIds = new ArrayList<>();
		Iterator<Row> components = DataAccess.get("Page_Component", new Criteria(new Column("Page_Component", "APPLICATION_ID"), appId, 0)).getRows("Page_Component");
		while (components.hasNext()) {
			componentIds.add((Long) components.next().get("PAGE_COMPONENT_ID"));
		}
		if (!componentIds.isEmpty()) {
			DataAccess.delete(new Criteria(new Column("Form_Component", "FORM_ID"), componentIds, 8));
			DataAccess.delete(new Criteria(new Column("Form", "FORM_ID"), componentIds, 8));
			DataAccess.delete(new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), componentIds, 8));
		}
		DataAccess.delete(new Criteria(new Column("Application_Page", "APPLICATION_ID"), appId, 0));
		DataAccess.delete(new Criteria(new Column("Application_Properties", "APPLICATION_ID"), appId, 0));
		DataAccess.delete(new Criteria(new Column("App_Workflows", "APPLICATION_ID"), appId, 0));
		DataAccess.delete(new Criteria(new Column("App_Environment", "APPLICATION_ID"), appId, 0));
		DataAccess.delete(new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0));
		LOGGER.log(Level.INFO, "Application {0} ({1}) of {2} deleted by {3}", new Object[] { appId, params.getLinkName(), params.getAppOwnerZuid(), params.getLoginZuid() });
	}
}
