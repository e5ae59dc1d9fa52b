// Stand-in for the platform's ZCAccountUsers: the current account's users (MyUsers rows); the super admin is the account's ROLE 1 user.
package com.zoho.creator.metaobject.zcaccount;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.MetaException;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.MissingMetaObjectException;

public class ZCAccountUsers {

	private static final ZCAccountUsers INSTANCE = new ZCAccountUsers();

	public static ZCAccountUsers getInstance() {
		return INSTANCE;
	}

	private static Row user(Criteria criteria, String description) {
		try {
			Row row = DataAccess.get("MyUsers", criteria).getRow("MyUsers");
			if (row == null) {
				throw new MissingMetaObjectException("No user " + description);
			}
			return row;
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	private static Row superAdmin() {
		Long accountId = MetaManagerBeanImpl.getInstance().getAccount().getAccountId();
		return user(new Criteria(new Column("MyUsers", "ROLE"), 1, 0).and(new Criteria(new Column("MyUsers", "ZC_ACCOUNT_ID"), accountId, 0)),
				"of ROLE 1 (super admin) in account " + accountId);
	}

	public String getSuperAdminEmail() {
		return (String) superAdmin().get("EMAIL_ID");
	}

	public Long getSuperAdminUserId() {
		return (Long) superAdmin().get("USER_ID");
	}

	public Long getSuperAdminZuid() {
		return (Long) superAdmin().get("ZUID");
	}

	/** The USER_ID of the account's user with that e-mail address. */
	public Long getUserIdFromEmailid(String emailId) {
		return (Long) user(new Criteria(new Column("MyUsers", "EMAIL_ID"), emailId, 0), emailId).get("USER_ID");
	}

	/** The screen (user) name of the account's user with that e-mail address. */
	public String getScreenName(String emailId) {
		return (String) user(new Criteria(new Column("MyUsers", "EMAIL_ID"), emailId, 0), emailId).get("USER_NAME");
	}
}
