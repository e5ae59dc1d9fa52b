// Stand-in for the platform's OrgUserFnBean: adds, lists and deletes the org's users (MyUsers rows).
package com.zoho.creator.authz.functionbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.creator.authorization.user.CreatorUser;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.authorization.util.ShareSettingsUtil;
import com.zoho.creator.authz.functionbean.config.Configuration;
import com.zoho.creator.authz.processor.MyUsersProcessor;
import com.zoho.creator.authz.user.OrgUser;
import com.zoho.creator.authz.user.User;

public class OrgUserFnBean {

	/**
	 * Adds the user to the org as invited: ZUID and user name from the sign-in service when it knows the e-mail
	 * address, else ZUID 0 and the address as user name. An address the org already has throws.
	 */
	public void addUserWithPrivileges(OrgUser user, Configuration configuration) throws DataAccessException {
		Criteria sameEmail = new Criteria(new Column("MyUsers", "EMAIL_ID"), user.getEmail(), Criteria.EQUAL);
		Criteria notDeleted = new Criteria(new Column("MyUsers", "STATUS"), null, Criteria.EQUAL)
				.or(new Criteria(new Column("MyUsers", "STATUS"), "Deleted", Criteria.NOT_EQUAL));
		if (DataAccess.get("MyUsers", sameEmail.and(notDeleted)).getRow("MyUsers") != null) {
			throw new IllegalArgumentException("The org already has a user with the e-mail address " + user.getEmail());
		}
		CreatorUser iamUser = CreatorIAMUtil.getUserByEmailId(user.getEmail());
		long now = System.currentTimeMillis();
		Row row = new Row("MyUsers");
		row.set("USER_NAME", iamUser != null && iamUser.getLoginName() != null ? iamUser.getLoginName() : user.getEmail());
		row.set("EMAIL_ID", user.getEmail());
		row.set("FIRST_NAME", user.getFirstName());
		row.set("LAST_NAME", user.getLastName());
		row.set("ROLE", user.getRole().getValue());
		row.set("ZUID", iamUser != null ? iamUser.getZuid() : 0L);
		row.set("STATUS", "Active");
		row.set("CONFIRMATION_STATUS", "INVITED");
		row.set("USER_CONFIRMATION_STATUS", User.InvitationStatus.INVITED.getIntStatus());
		row.set("REGISTRY_ID", ShareSettingsUtil.getUserRegistryId());
		row.set("CREATED_DATETIME", now);
		row.set("MODIFIED_DATETIME", now);
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(row);
		DataAccess.update(dataObject);
		if (configuration != null && configuration.getNotificationConfig() != null && configuration.getNotificationConfig().isNotificationEnabled()) {
			CallRecorder.record("Mail", "sendOrgUserInvitation", user.getEmail());
		}
	}

	/** The page of org users the query asks for, as MyUsersProcessor.UserBean objects. */
	public OrgUser.UserResultSet getUsers(OrgUser.Query query) throws DataAccessException {
		return new OrgUser.UserResultSet(new MyUsersProcessor().getCoreUsers(query.getStartIndex(), query.getCount()));
	}

	/** Removes the user's MyUsers row. */
	public void deleteUser(Long userId) throws DataAccessException {
		DataAccess.delete(new Criteria(new Column("MyUsers", "USER_ID"), userId, Criteria.EQUAL));
	}
}
