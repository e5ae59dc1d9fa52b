// Stand-in for the platform's IAM client-portal API: the portal's users (IAM_Portal_User), each an IAM_User account.
package com.zoho.creator.authz.iam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.appcreator.stubs.CallRecorder;

public class IAMClientPortal {

	private final Long iamPortalId;
	private final Long zohoSpaceId;

	public IAMClientPortal(Long iamPortalId, Long zohoSpaceId) {
		this.iamPortalId = iamPortalId;
		this.zohoSpaceId = zohoSpaceId;
	}

	/**
	 * Adds the account of the e-mail address to the portal (creating the account when the sign-in service has none)
	 * and sends the invitation; returns its ZUID, or null when the account is in the portal already.
	 */
	public Long addPortalUserByEmailId(String name, String emailId, TemplateMessageProto.TemplateMessage templateMessage, boolean sendInvitation) throws DataAccessException {
		Row user = DataAccess.get("IAM_User", new Criteria(new Column("IAM_User", "PRIMARY_EMAIL"), emailId, Criteria.EQUAL)).getRow("IAM_User");
		DataObject dataObject = DataAccess.constructDataObject();
		Long zuid;
		if (user == null) {
			zuid = nextZuid();
			user = new Row("IAM_User");
			user.set("ZUID", zuid);
			user.set("PRIMARY_EMAIL", emailId);
			user.set("LOGIN_NAME", emailId);
			user.set("FIRST_NAME", name == null || name.isEmpty() ? null : name);
			dataObject.addRow(user);
		} else {
			zuid = ((Number) user.get("ZUID")).longValue();
			Criteria member = new Criteria(new Column("IAM_Portal_User", "IAM_PORTAL_ID"), iamPortalId, Criteria.EQUAL)
					.and(new Criteria(new Column("IAM_Portal_User", "ZUID"), zuid, Criteria.EQUAL));
			if (DataAccess.get("IAM_Portal_User", member).getRow("IAM_Portal_User") != null) {
				return null;
			}
		}
		Row member = new Row("IAM_Portal_User");
		member.set("IAM_PORTAL_ID", iamPortalId);
		member.set("ZUID", zuid);
		member.set("ZOHO_SPACE_ID", zohoSpaceId);
		dataObject.addRow(member);
		DataAccess.update(dataObject);
		if (sendInvitation) {
			CallRecorder.record("IAM", "sendPortalInvitation", iamPortalId, emailId, templateMessage == null ? null : templateMessage.getSubject());
		}
		return zuid;
	}

	/** Takes the account out of the portal. */
	public void deletePortalUser(Long zuid) throws DataAccessException {
		DataAccess.delete(new Criteria(new Column("IAM_Portal_User", "IAM_PORTAL_ID"), iamPortalId, Criteria.EQUAL)
				.and(new Criteria(new Column("IAM_Portal_User", "ZUID"), zuid, Criteria.EQUAL)));
	}

	private static long nextZuid() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("IAM_User"));
		query.addSelectColumn(new Column("IAM_User", "ZUID"));
		query.addSortColumn(new SortColumn("IAM_User", "ZUID", false));
		query.setRange(new Range(1, 1));
		Row last = DataAccess.get(query).getRow("IAM_User");
		return last == null ? 1L : ((Number) last.get("ZUID")).longValue() + 1;
	}
}
