// Stand-in for the platform's PublicUserMetaManagerBeanImpl: spaces by zid (Creator_Zids), screen names and plans, read from rows each time.
package com.zoho.creator.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;
import com.zoho.creator.metaobject.publicmeta.ZIDDetails;

public class PublicUserMetaManagerBeanImpl implements PublicUserMetaManagerBean {

	private static final PublicUserMetaManagerBeanImpl INSTANCE = new PublicUserMetaManagerBeanImpl();

	public static PublicUserMetaManagerBean getInstance() {
		return INSTANCE;
	}

	/** The persistence of the public (cross-account) tables (the same database in the stand-in). */
	public static Persistence getPublicDBRequiresWritePersistence() {
		return new Persistence();
	}

	/** The CREATOR_USER_ID of the space or user with that zid, or null when it has none. */
	@Override
	public Long getCreatorUserIdByZid(long zid) {
		Row row = ZCApplication.first("Creator_Zids", new Criteria(new Column("Creator_Zids", "ZID"), zid, 0));
		return row == null ? null : (Long) row.get("CREATOR_USER_ID");
	}

	/** The ZC_ACCOUNT_ID of the current account. */
	@Override
	public Long getZCAccountID() {
		Row row = ZCApplication.first("ZC_Account", new Criteria(new Column("ZC_Account", "ZOHO_ACCOUNT_ID"), StubSettings.currentScopeId(), 0));
		if (row == null) {
			throw new MissingMetaObjectException("No ZC_Account row for space " + StubSettings.currentScopeId());
		}
		return (Long) row.get("ZC_ACCOUNT_ID");
	}

	/** The screen name and plan of the space, or null when it has no screen name. */
	@Override
	public ZIDDetails getZIDDetailsByCreatorUserID(Long creatorUserId) {
		Row screenName = ZCApplication.first("Creator_ScreenNames", new Criteria(new Column("Creator_ScreenNames", "CREATOR_USER_ID"), creatorUserId, 0));
		if (screenName == null) {
			return null;
		}
		Row properties = ZCApplication.first("Account_Properties", new Criteria(new Column("Account_Properties", "SPACE_ID_CREATOR_USER_ID"), creatorUserId, 0));
		return new ZIDDetails(creatorUserId, (String) screenName.get("SCREEN_NAME"), properties == null ? null : (String) properties.get("ZUID_VS_PLAN"));
	}

	/** The stand-in keeps no cache (every read goes to the rows), so there is nothing to drop. */
	@Override
	public void invalidate_ScreenNameId_attr_ScreenName_Cache(String screenName) {
	}

	@Override
	public void invalidate_ZCUser_attr_CreatorUserId_Cache(Long creatorUserId) {
	}

	@Override
	public void invalidate_ZidDetails_attr_CreatorUserId_Cache(Long creatorUserId) {
	}
}
