// Stand-in for the platform's ZIDDetails: a space's public details, its screen name and plan JSON.
package com.zoho.creator.metaobject.publicmeta;

public class ZIDDetails {

	private final Long creatorUserId;
	private final String screenName;
	private final String zuidVsPlan;

	public ZIDDetails(Long creatorUserId, String screenName, String zuidVsPlan) {
		this.creatorUserId = creatorUserId;
		this.screenName = screenName;
		this.zuidVsPlan = zuidVsPlan;
	}

	public String getScreenName() {
		return screenName;
	}

	/** The space's plan JSON text (Account_Properties.ZUID_VS_PLAN), null when it has none. */
	public String getZuidVsPlan() {
		return zuidVsPlan;
	}
}
