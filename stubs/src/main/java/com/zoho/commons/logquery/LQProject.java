// Stand-in for the log-query service's project: a row of LQ_Project.
package com.zoho.commons.logquery;

public class LQProject {

	private final Long projectId;
	private final String name;

	LQProject(Long projectId, String name) {
		this.projectId = projectId;
		this.name = name;
	}

	public Long getProjectId() {
		return projectId;
	}

	public AssociationManager getLogTypeAssociationManager() {
		return new AssociationManager(this);
	}
}
