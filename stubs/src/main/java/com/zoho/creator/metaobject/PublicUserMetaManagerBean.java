// Stand-in for the platform's PublicUserMetaManagerBean: the public (cross-account) meta of spaces and their users.
package com.zoho.creator.metaobject;

import com.zoho.creator.metaobject.publicmeta.ZIDDetails;

public interface PublicUserMetaManagerBean {

	Long getCreatorUserIdByZid(long zid);

	Long getZCAccountID();

	ZIDDetails getZIDDetailsByCreatorUserID(Long creatorUserId);

	void invalidate_ScreenNameId_attr_ScreenName_Cache(String screenName);

	void invalidate_ZCUser_attr_CreatorUserId_Cache(Long creatorUserId);

	void invalidate_ZidDetails_attr_CreatorUserId_Cache(Long creatorUserId);
}
