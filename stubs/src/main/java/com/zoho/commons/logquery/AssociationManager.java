// Stand-in for the log-query service's association manager: a project's log types, kept in LQ_Log_Type_Association.
package com.zoho.commons.logquery;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQLogTypeException;

public class AssociationManager {

	private static final String TABLE = "LQ_Log_Type_Association";

	private final LQProject project;
	private LogType logType;
	private Integer storageRetentionDays;
	private Integer searchableDays;
	private String description;

	AssociationManager(LQProject project) {
		this.project = project;
	}

	public AssociationManager withLogType(LogType logType) {
		this.logType = logType;
		return this;
	}

	public AssociationManager withStorageRetentionDays(Integer storageRetentionDays) {
		this.storageRetentionDays = storageRetentionDays;
		return this;
	}

	public AssociationManager withSearchableDays(Integer searchableDays) {
		this.searchableDays = searchableDays;
		return this;
	}

	public AssociationManager withDescription(String description) {
		this.description = description;
		return this;
	}

	private Criteria association() throws LQException {
		if (logType == null) {
			throw new LQLogTypeException("No log type given");
		}
		return LQStore.is(TABLE, "PROJECT_ID", project.getProjectId()).and(LQStore.is(TABLE, "LOGTYPE_NAME", logType.getName()));
	}

	private void set(Row row) {
		row.set("SEARCHABLE_DAYS", searchableDays);
		row.set("STORAGE_RETENTION_DAYS", storageRetentionDays);
		row.set("DESCRIPTION", description);
	}

	public void associate() throws LQException {
		DataObject dataObject = LQStore.get(TABLE, association());
		try {
			if (!dataObject.isEmpty()) {
				throw new LQLogTypeException("Logtype is already associated");
			}
			Row row = new Row(TABLE);
			row.set("PROJECT_ID", project.getProjectId());
			row.set("LOGTYPE_NAME", logType.getName());
			set(row);
			dataObject.addRow(row);
		} catch (DataAccessException e) {
			throw new LQException(e.getMessage(), e);
		}
		LQStore.write(dataObject);
	}

	public void updateAssociation() throws LQException {
		DataObject dataObject = LQStore.get(TABLE, association());
		try {
			Row row = dataObject.getRow(TABLE);
			if (row == null) {
				throw new LQLogTypeException("Logtype is not associated");
			}
			set(row);
			dataObject.updateRow(row);
		} catch (DataAccessException e) {
			throw new LQException(e.getMessage(), e);
		}
		LQStore.write(dataObject);
	}

	public void removeAssociation() throws LQException {
		if (LQStore.delete(association()) == 0) {
			throw new LQLogTypeException("Logtype is not associated");
		}
	}
}
