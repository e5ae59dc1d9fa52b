// Stand-in for the log-query service's project creator: adds a project of the current dataspace to LQ_Project.
package com.zoho.commons.logquery;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQProjectException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.commons.util.ZCLDataSpaceIDSupplier;

public class ProjectCreator {

	private String name;
	private LQConstants.ProjectUploadType defaultUploadType;

	public ProjectCreator withName(String name) {
		this.name = name;
		return this;
	}

	public ProjectCreator withDefaultUploadType(LQConstants.ProjectUploadType defaultUploadType) {
		this.defaultUploadType = defaultUploadType;
		return this;
	}

	public LQProject create() throws LQException {
		if (name == null || name.isBlank() || defaultUploadType == null) {
			throw new LQProjectException("A project needs a name and a default upload type");
		}
		if (LQAccessAPI.getProjectManager().getProject(name) != null) {
			throw new LQProjectException("Project already exists");
		}
		Row row = new Row("LQ_Project");
		row.set("NAME", name);
		row.set("DEFAULT_UPLOAD_TYPE", defaultUploadType.name());
		row.set("ZCL_DATASPACE_ID", ZCLDataSpaceIDSupplier.getInstance().getZCLDataspaceID());
		DataObject dataObject = DataAccess.constructDataObject();
		try {
			dataObject.addRow(row);
		} catch (DataAccessException e) {
			throw new LQException(e.getMessage(), e);
		}
		LQStore.write(dataObject);
		return new LQProject((Long) row.get("PROJECT_ID"), name);
	}
}
