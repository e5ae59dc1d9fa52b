/*
 * Declares the operations for managing log-query projects and the log types associated with them:
 * creating, listing and deleting projects, and adding, changing, removing and listing a project's
 * log-type associations, each with searchable and storage-retention day counts and a description.
 */
package com.zoho.appcreator.admintools.bean.logsquery;

import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.LQConstants;

import java.util.Set;

import org.json.JSONObject;

public interface LogsQueryBean {

	public void createProject(String projectName, LQConstants.ProjectUploadType type) throws LQException;

	public JSONObject getAllProjects() throws ZCLSQLException;

	void deleteProject(String projectName) throws LQException;

	public void associateLogType(String projectName, String logTypeName, Integer searchableDays, Integer storageRetentionDays, String logTypeDescription) throws LQException;

	public void updateAssociation(String projectName, String logTypeName, Integer searchableDays, Integer storageRetentionDays, String logTypeDescription) throws LQException;

	public void deleteAssociation(String projectName, String logTypeName) throws LQException;

	/**
	 * Returns the names of the log types associated with the named project.
	 */
	public Set<String> getAssociatedLogTypes(String projectName) throws ZCLSQLException;
}
