// Stand-in for the platform's DeleteAppParams: what an app deletion is asked to delete, and for whom.
package com.zoho.creator.dmo.delete;

public class DeleteAppParams {

	private Long appId;
	private String linkName;
	private String appOwnerZuid;
	private String loginZuid;
	private Boolean updateRecordCount = Boolean.FALSE;

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getAppOwnerZuid() {
		return appOwnerZuid;
	}

	public void setAppOwnerZuid(String appOwnerZuid) {
		this.appOwnerZuid = appOwnerZuid;
	}

	public String getLoginZuid() {
		return loginZuid;
	}

	public void setLoginZuid(String loginZuid) {
		this.loginZuid = loginZuid;
	}

	public void setUpdateRecordCount(Boolean updateRecordCount) {
		this.updateRecordCount = updateRecordCount;
	}
}
