/*
 * Implements those operations in two ways: changes go through the LQAccessAPI project and log-type
 * managers, while the two listing methods build SelectQuery joins of LQ_Project with
 * LQ_Log_Type_Association, restrict them to the dataspace ID from ZCLDataSpaceIDSupplier and read
 * them through CreatorDataAccess. The association methods share one pattern: they look up the
 * project and the log type by name, fail with an LQ exception if either is missing, then configure
 * the project's AssociationManager with its with* calls before the final associate, update or
 * remove call. The class keeps no state of its own.
 */
package com.zoho.appcreator.admintools.bean.logsquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.google.common.base.Preconditions;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.commons.logquery.AssociationManager;
import com.zoho.commons.logquery.LQAccessAPI;
import com.zoho.commons.logquery.LQProject;
import com.zoho.commons.logquery.LogType;
import com.zoho.commons.logquery.ProjectCreator;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQLogTypeException;
import com.zoho.commons.logquery.exception.LQProjectException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.commons.util.ZCLDataSpaceIDSupplier;
import com.zoho.creator.cda.CreatorDataAccess;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LogsQueryBeanImpl implements LogsQueryBean{

	@Override
	public void createProject(String projectName, LQConstants.ProjectUploadType type) throws LQException {
		// The creator is configured with the name and default upload type, and only create() acts
		// on them, so the with* calls must come first.
		ProjectCreator projectCreator = LQAccessAPI.getProjectManager().getProjectCreator();
		projectCreator.withName(projectName);
		projectCreator.withDefaultUploadType(type);
		projectCreator.create();
	}

	@Override
	public JSONObject getAllProjects() throws ZCLSQLException {
		SelectQuery query = new SelectQueryImpl(new Table("LQ_Project"));
		query.addSelectColumn(new Column("LQ_Project", "DEFAULT_UPLOAD_TYPE"));
		query.addSelectColumn(new Column("LQ_Project", "NAME"));
		query.addSelectColumn(new Column("LQ_Log_Type_Association", "LOGTYPE_NAME"));
		query.addSelectColumn(new Column("LQ_Log_Type_Association", "SEARCHABLE_DAYS"));
		query.addSelectColumn(new Column("LQ_Log_Type_Association", "STORAGE_RETENTION_DAYS"));
		query.addSelectColumn(new Column("LQ_Log_Type_Association", "DESCRIPTION"));
		query.addJoin(new Join("LQ_Project", "LQ_Log_Type_Association", new String[] { "PROJECT_ID" }, new String[] { "PROJECT_ID" }, 1));
		// Restricts rows to projects in the current dataspace, as ZCLDataSpaceIDSupplier reports
		// it at call time.
		query.setCriteria(ZCCriteria.get(new Column("LQ_Project", "ZCL_DATASPACE_ID"), ZCLDataSpaceIDSupplier.getInstance().getZCLDataspaceID(), 0));

		JSONObject allProjects = new JSONObject();
		// Try-with-resources closes the data set even if reading a row throws.
		try (ZCDataSet ds = CreatorDataAccess.getDBAccess().getDataSet(query)) {
			while (ds.next()) {
				String name = (String) ds.getValue("NAME");
				JSONObject project;
				// Rows come one per project and associated log type, so the first row for a name
				// creates the project entry with its default upload type and an empty array, and
				// every row, that first one included, appends a log type; a project with rows for
				// log types X and Y yields one key whose array holds two entries.
				if(allProjects.has(name)) {
					project = (JSONObject) allProjects.get(name);
				} else {
					project = new JSONObject();
					project.put("defaultUploadType", ds.getValue("DEFAULT_UPLOAD_TYPE"));
					project.put("associatedLogTypes", new JSONArray());
					allProjects.put(name, project);
				}
				JSONArray associatedLogTypes = project.getJSONArray("associatedLogTypes");
				JSONObject associatedLogType = new JSONObject();
				associatedLogType.put("name", ds.getValue("LOGTYPE_NAME"));
				associatedLogType.put("searchableDays", ds.getValue("SEARCHABLE_DAYS"));
				associatedLogType.put("retentionDays", ds.getValue("STORAGE_RETENTION_DAYS"));
				associatedLogType.put("description", ds.getValue("DESCRIPTION"));
				associatedLogTypes.put(associatedLogType);
			}
		}
		return allProjects;
	}

	@Override
	public void deleteProject(String projectName) throws LQException {
		// Looks the project up by name and hands the result straight to the manager's
		// deleteProject.
		LQProject project = LQAccessAPI.getProjectManager().getProject(projectName);
		LQAccessAPI.getProjectManager().deleteProject(project);
	}

	@Override
	public void associateLogType(String projectName, String logTypeName, Integer searchableDays,
			Integer storageRetentionDays, String logTypeDescription) throws LQException {
		LQProject project = LQAccessAPI.getProjectManager().getProject(projectName);
		// Both lookups happen before the AssociationManager is touched, so a missing project or
		// log type fails with its own exception type and nothing is associated.
		if(project == null) {
			throw new LQProjectException("Project does not exists");
		}

		LogType logType = LQAccessAPI.getLogTypeManager().getLogType(logTypeName);
		if(logType == null) {
			throw new LQLogTypeException("Logtype does not exists");
		}

		AssociationManager associationManager = project.getLogTypeAssociationManager();
		associationManager.withLogType(logType);
		associationManager.withStorageRetentionDays(storageRetentionDays);
		associationManager.withSearchableDays(searchableDays);
		associationManager.withDescription(logTypeDescription);
		associationManager.associate();
	}

	@Override
	public void updateAssociation(String projectName, String logTypeName, Integer searchableDays, Integer storageRetentionDays,
			String logTypeDescription) throws LQException {
		LQProject project = LQAccessAPI.getProjectManager().getProject(projectName);
		if(project == null) {
			throw new LQProjectException("Project does not exists");
		}

		LogType logType = LQAccessAPI.getLogTypeManager().getLogType(logTypeName);
		if(logType == null) {
			throw new LQLogTypeException("Logtype does not exists");
		}

		// Same setup as associateLogType; only the final call differs, updating the existing
		// association with the new day counts and description.
		AssociationManager associationManager = project.getLogTypeAssociationManager();
		associationManager.withLogType(logType);
		associationManager.withStorageRetentionDays(storageRetentionDays);
		associationManager.withSearchableDays(searchableDays);
		associationManager.withDescription(logTypeDescription);
		associationManager.updateAssociation();
	}

	@Override
	public void deleteAssociation(String projectName, String logTypeName) throws LQException {
		LQProject project = LQAccessAPI.getProjectManager().getProject(projectName);
		if(project == null) {
			throw new LQProjectException("Project does not exists");
		}

		LogType logType = LQAccessAPI.getLogTypeManager().getLogType(logTypeName);
		if(logType == null) {
			throw new LQLogTypeException("Logtype does not exists");
		}

		// Only the log type is set here, since removal takes no day counts or description.
		AssociationManager associationManager = project.getLogTypeAssociationManager();
		associationManager.withLogType(logType);
		associationManager.removeAssociation();
	}

	@Override
	public Set<String> getAssociatedLogTypes(String projectName) throws ZCLSQLException {
		// A null, empty or whitespace-only name throws IllegalArgumentException before any query
		// is built.
		Preconditions.checkArgument(StringUtils.isNotBlank(projectName), "Project Name should not be null");
		SelectQuery query = new SelectQueryImpl(new Table("LQ_Project"));
		query.addSelectColumn(new Column("LQ_Project", "NAME"));
		query.addSelectColumn(new Column("LQ_Log_Type_Association", "LOGTYPE_NAME"));
		query.addSelectColumn(new Column("LQ_Log_Type_Association", "DESCRIPTION"));
		query.addSelectColumn(new Column("LQ_Log_Type_Association", "SEARCHABLE_DAYS"));
		query.addSelectColumn(new Column("LQ_Log_Type_Association", "STORAGE_RETENTION_DAYS"));
		query.addJoin(new Join("LQ_Project", "LQ_Log_Type_Association", new String[] { "PROJECT_ID" }, new String[] { "PROJECT_ID" }, 2));
		query.setCriteria(ZCCriteria.get(new Column("LQ_Project", "ZCL_DATASPACE_ID"), ZCLDataSpaceIDSupplier.getInstance().getZCLDataspaceID(), 0).and(
				ZCCriteria.get(new Column("LQ_Project", "NAME"), projectName, 0)));

		try (ZCDataSet ds = CreatorDataAccess.getDBAccess().getDataSet(query)) {
			// Only LOGTYPE_NAME is read, and the set collapses repeated names, so rows A, B, A
			// give {A, B}. A query with no rows returns the immutable empty Set.of(), while any
			// match returns a mutable HashSet.
			if (ds.next()) {
				Set<String> logTypes = new HashSet<>();
				logTypes.add((String) ds.getValue("LOGTYPE_NAME"));
				while(ds.next()) {
					logTypes.add((String) ds.getValue("LOGTYPE_NAME"));
				}
				return logTypes;
			}
		}
		return Set.of();
	}

}
