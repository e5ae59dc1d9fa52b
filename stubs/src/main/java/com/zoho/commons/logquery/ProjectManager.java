// Stand-in for the log-query service's project manager: projects of the current dataspace, kept in LQ_Project.
package com.zoho.commons.logquery;

import com.adventnet.persistence.Row;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQProjectException;
import com.zoho.commons.util.ZCLDataSpaceIDSupplier;

public class ProjectManager {

	public ProjectCreator getProjectCreator() {
		return new ProjectCreator();
	}

	/** The project of that name in the current dataspace, or null. */
	public LQProject getProject(String projectName) throws LQException {
		Row row = LQStore.first("LQ_Project", LQStore.is("LQ_Project", "NAME", projectName)
				.and(LQStore.is("LQ_Project", "ZCL_DATASPACE_ID", ZCLDataSpaceIDSupplier.getInstance().getZCLDataspaceID())));
		return row == null ? null : new LQProject((Long) row.get("PROJECT_ID"), (String) row.get("NAME"));
	}

	/** Deletes the project and its log type associations. */
	public void deleteProject(LQProject project) throws LQException {
		if (project == null) {
			throw new LQProjectException("Project does not exist");
		}
		LQStore.delete(LQStore.is("LQ_Log_Type_Association", "PROJECT_ID", project.getProjectId()));
		LQStore.delete(LQStore.is("LQ_Project", "PROJECT_ID", project.getProjectId()));
	}
}
