// Stand-in for the platform's ApplicationBean: an app as the builder edits it (its WebApplication row).
package com.zoho.creator.edit.application.bean;

public class ApplicationBean {

	private final Long appID;

	public ApplicationBean(Long appID) {
		this.appID = appID;
	}

	public Long getAppID() {
		return appID;
	}
}
