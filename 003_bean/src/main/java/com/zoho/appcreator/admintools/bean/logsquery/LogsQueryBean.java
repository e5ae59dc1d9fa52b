/*
 * Declares the admin operations for log query projects: creating, listing and deleting projects,
 * and adding, changing or removing a log type's link to a project with its searchable days,
 * retention days and description.
 */
package com.zoho.appcreator.admintools.bean.logsquery;

import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.LQConstants;

import org.json.JSONObject;

public interface LogsQueryBean {

	void createProject(String projectName, LQConstants.ProjectUploadType uploadType) throws LQException;

	JSONObject getAllProjects() throws ZCLSQLException;

	void deleteProject(String projectName) throws LQException;

	void associateLogType(String projectName, String logTypeName, Integer searchableDays, Integer retentionDays, String description) throws LQException;

	void updateAssociation(String projectName, String logTypeName, Integer searchableDays, Integer retentionDays, String description) throws LQException;

	void deleteAssociation(String projectName, String logTypeName) throws LQException;

}
