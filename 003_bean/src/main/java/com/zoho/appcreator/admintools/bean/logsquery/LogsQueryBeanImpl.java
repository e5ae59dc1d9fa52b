/*
 * Administers log query projects by resolving names through the LQAccessAPI managers and driving
 * builder-style objects. Each association method first looks up the project and then the log type,
 * throws a project or log type exception when either comes back null, and then sets values with
 * with* calls before one terminal call. getAllProjects instead reads the project and association
 * tables for the current dataspace and folds the rows into one JSON object keyed by project name.
 */
package com.zoho.appcreator.admintools.bean.logsquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class LogsQueryBeanImpl implements LogsQueryBean{

  @Override
  public void createProject(String projectName,LQConstants.ProjectUploadType uploadType) throws LQException {
    // Settings go on the creator first and create() is the final step, so any new setting must be
    // added before that call.
    ProjectCreator projectCreator = LQAccessAPI.getProjectManager().getProjectCreator();
    projectCreator.withName(projectName);
    projectCreator.withDefaultUploadType(uploadType);
    projectCreator.create();
  }

  @Override
  public JSONObject getAllProjects() throws ZCLSQLException {
    SelectQuery selectQuery = new SelectQueryImpl(new Table("LQ_Project"));
    selectQuery.addSelectColumn(new Column("LQ_Project", "DEFAULT_UPLOAD_TYPE"));
    selectQuery.addSelectColumn(new Column("LQ_Project", "NAME"));

    selectQuery.addSelectColumn(new Column("LQ_Log_Type_Association", "LOGTYPE_NAME"));
    selectQuery.addSelectColumn(new Column("LQ_Log_Type_Association", "SEARCHABLE_DAYS"));
    selectQuery.addSelectColumn(new Column("LQ_Log_Type_Association", "STORAGE_RETENTION_DAYS"));
    selectQuery.addSelectColumn(new Column("LQ_Log_Type_Association", "DESCRIPTION"));
    // Joins the association columns to each project on PROJECT_ID, so a project linked to several
    // log types appears on several rows.
    selectQuery.addJoin(new Join("LQ_Project", "LQ_Log_Type_Association", new String[]
    {
      "PROJECT_ID"
    }, new String[]
    {
      "PROJECT_ID"
    }, 1));

    // Restricts the listing to projects whose ZCL_DATASPACE_ID matches the ID the supplier
    // returns.
    selectQuery.setCriteria(ZCCriteria.get(new Column("LQ_Project", "ZCL_DATASPACE_ID"), ZCLDataSpaceIDSupplier.getInstance().getZCLDataspaceID(), 0));

    JSONObject allProjects = new JSONObject();
    // The data set is opened in try-with-resources, so it is closed even if reading a row throws.
    try (ZCDataSet ds = CreatorDataAccess.getDBAccess().getDataSet(selectQuery))
    {
      while (ds.next())
      {
        String name = (String) ds.getValue("NAME");
        JSONObject project;
        // Rows are grouped by NAME. The first row for a project creates its entry with the default
        // upload type and an empty array, and later rows reuse it. For example, rows (p1, a) and
        // (p1, b) give {"p1": {defaultUploadType, associatedLogTypes: [a, b]}}.
        if(allProjects.has(name))
        {
          project = (JSONObject) allProjects.get(name);
        }
        else
        {
          project = new JSONObject();
          project.put("defaultUploadType", ds.getValue("DEFAULT_UPLOAD_TYPE"));
          project.put("associatedLogTypes", new JSONArray());
          allProjects.put(name, project);
        }
        // Every row, including the first for a project, appends one entry, so the array length
        // equals that project's row count.
        JSONArray associatedLogTypes = project.getJSONArray("associatedLogTypes");
        JSONObject associatedLogType = new JSONObject();
        associatedLogType.put("name", ds.getValue("LOGTYPE_NAME"));
        associatedLogType.put("searchableDays", ds.getValue("SEARCHABLE_DAYS"));
        associatedLogType.put("retentionDays", ds.getValue("STORAGE_RETENTION_DAYS"));
        associatedLogType.put("description", ds.getValue("DESCRIPTION"));
        associatedLogTypes.put(associatedLogType);
      }
    }
    // Empty when no rows match.
    return allProjects;
  }

  @Override
  public void deleteProject(String projectName) throws LQException {
    // Resolves the project by name and hands that object to the manager's delete.
    LQProject project = LQAccessAPI.getProjectManager().getProject(projectName);
    LQAccessAPI.getProjectManager().deleteProject(project);
  }

  @Override
  public void associateLogType(String projectName, String logTypeName, Integer searchableDays, Integer retentionDays, String description) throws LQException {
    // The project is checked before the log type, so an unknown project reports LQProjectException
    // even when the log type is also unknown.
    LQProject project = LQAccessAPI.getProjectManager().getProject(projectName);
    if(project == null)
    {
      throw new LQProjectException("Project does not exists");
    }
    LogType logType = LQAccessAPI.getLogTypeManager().getLogType(logTypeName);
    if(logType == null)
    {
      throw new LQLogTypeException("Logtype does not exists");
    }
    // The manager is taken from the project, so only the log type and its three settings need
    // setting before associate().
    AssociationManager associationManager = project.getLogTypeAssociationManager();
    associationManager.withLogType(logType);
    associationManager.withStorageRetentionDays(retentionDays);
    associationManager.withSearchableDays(searchableDays);
    associationManager.withDescription(description);
    associationManager.associate();
  }

  @Override
  public void updateAssociation(String projectName, String logTypeName, Integer searchableDays, Integer retentionDays, String description) throws LQException {
    LQProject project = LQAccessAPI.getProjectManager().getProject(projectName);
    if(project == null)
    {
      throw new LQProjectException("Project does not exists");
    }
    LogType logType = LQAccessAPI.getLogTypeManager().getLogType(logTypeName);
    if(logType == null)
    {
      throw new LQLogTypeException("Logtype does not exists");
    }
    AssociationManager associationManager = project.getLogTypeAssociationManager();
    associationManager.withLogType(logType);
    associationManager.withStorageRetentionDays(retentionDays);
    associationManager.withSearchableDays(searchableDays);
    associationManager.withDescription(description);
    // Same lookups and settings as associateLogType, ending with updateAssociation() instead.
    associationManager.updateAssociation();
  }

  @Override
  public void deleteAssociation(String projectName, String logTypeName) throws LQException {
    LQProject project = LQAccessAPI.getProjectManager().getProject(projectName);
    if(project == null)
    {
      throw new LQProjectException("Project does not exists");
    }
    LogType logType = LQAccessAPI.getLogTypeManager().getLogType(logTypeName);
    if(logType == null)
    {
      throw new LQLogTypeException("Logtype does not exists");
    }
    AssociationManager associationManager = project.getLogTypeAssociationManager();
    associationManager.withLogType(logType);
    // Only the log type is set before removeAssociation(); the project comes from the manager's
    // owner.
    associationManager.removeAssociation();
  }

}
