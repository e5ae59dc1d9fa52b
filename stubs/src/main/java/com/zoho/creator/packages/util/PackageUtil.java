// Stand-in for the platform's v1 PackageUtil: names a package component and removes a developer's application.
package com.zoho.creator.packages.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.ZCApplication;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PackageUtil {

	private static final Logger LOGGER = Logger.getLogger(PackageUtil.class.getName());

	/**
	 * The link name of the component of that type and id, read from the table its type is named by; an app-wide
	 * setting is named by its type. A missing component is an error.
	 */
	public static String getComponentName(Integer componentType, Long componentId, ZCApplication zcApp) throws DataAccessException {
		PackageConstants.PackageComponentType type = PackageConstants.PackageComponentType.fromValue(componentType);
		if (type.getTableName() == null) {
			return type.getStringValue();
		}
		Row row = DataAccess.get(type.getTableName(), new Criteria(new Column(type.getTableName(), type.getIdColumn()), componentId, 0)).getFirstRow(type.getTableName());
		return row.getString(type.getNameColumn());
	}

	/** Deletes the developer's application: its WebApplication row and its App_Environment row. */
	public static void deleteDeveloperApplication(Long appId, String appLinkName, String spaceId, String zuid) throws DataAccessException {
		int deleted = DataAccess.delete(new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0)
				.and(new Criteria(new Column("WebApplication", "LINK_NAME"), appLinkName, 0)));
		if (deleted == 0) {
			throw new DataAccessException("No application " + appLinkName + " with id " + appId);
		}
		DataAccess.delete(new Criteria(new Column("App_Environment", "APPLICATION_ID"), appId, 0));
		LOGGER.log(Level.INFO, "Developer application {0} ({1}) of space {2} deleted by {3}", new Object[] { appLinkName, appId, spaceId, zuid });
	}
}
