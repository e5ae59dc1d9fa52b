// Stand-in for the platform's DeploymentPackageMetaImpl: reads a Deployment_Package row and its Deployment_App_Version rows.
package com.zoho.creator.environment.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class DeploymentPackageMetaImpl implements DeploymentPackageMeta {

	private final Row packageRow;
	private final LinkedHashMap<Long, DeploymentAppVersion> versions = new LinkedHashMap<>();

	private DeploymentPackageMetaImpl(Long deploymentPackageId) throws DataAccessException {
		packageRow = DataAccess.get("Deployment_Package", new Criteria(new Column("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"), deploymentPackageId, 0)).getFirstRow("Deployment_Package");
		SelectQuery query = new SelectQueryImpl(new Table("Deployment_App_Version"));
		query.addSelectColumn(new Column("Deployment_App_Version", "*"));
		query.setCriteria(new Criteria(new Column("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"), deploymentPackageId, 0));
		query.addSortColumn(new SortColumn(new Column("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"), true));
		Iterator<Row> rows = DataAccess.get(query).getRows("Deployment_App_Version");
		while (rows.hasNext()) {
			DeploymentAppVersion version = new DeploymentAppVersion(rows.next());
			versions.put(version.getApplicationId(), version);
		}
	}

	/** The package with that DEPLOYMENT_PACKAGE_ID; a missing package is an error. */
	public static DeploymentPackageMeta getInstance(Long deploymentPackageId) throws DataAccessException {
		return new DeploymentPackageMetaImpl(deploymentPackageId);
	}

	@Override
	public String getName() {
		return packageRow.getString("NAME");
	}

	@Override
	public LinkedHashMap<Long, DeploymentAppVersion> getVersionsMap() {
		return new LinkedHashMap<>(versions);
	}
}
