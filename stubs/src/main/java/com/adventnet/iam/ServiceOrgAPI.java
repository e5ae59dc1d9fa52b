// Stand-in for the platform's IAM ServiceOrgAPI: service orgs and their members, held in IAM_Service_Org / IAM_Service_Org_Member rows.
package com.adventnet.iam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class ServiceOrgAPI {

	private static Criteria memberCriteria(int orgType, long zsoid) {
		return new Criteria(new Column("IAM_Service_Org_Member", "ORG_TYPE"), orgType, 0)
				.and(new Criteria(new Column("IAM_Service_Org_Member", "ZSOID"), zsoid, 0));
	}

	/** The member of the org with that zuid, or null when the user is not a member. */
	public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException {
		try {
			Criteria criteria = memberCriteria(orgType, zsoid).and(new Criteria(new Column("IAM_Service_Org_Member", "ZUID"), zuid, 0));
			Row row = DataAccess.get("IAM_Service_Org_Member", criteria).getRow("IAM_Service_Org_Member");
			return row == null ? null : new ServiceOrgMember(row);
		} catch (DataAccessException e) {
			throw new IAMException(e.getMessage(), e);
		}
	}

	/** Removes the user from the org; true when a member was removed. */
	public boolean deleteMember(int orgType, long zsoid, long zuid) throws IAMException {
		DeleteQuery query = new DeleteQueryImpl("IAM_Service_Org_Member");
		query.setCriteria(memberCriteria(orgType, zsoid).and(new Criteria(new Column("IAM_Service_Org_Member", "ZUID"), zuid, 0)));
		try {
			return DataAccess.delete(query) > 0;
		} catch (DataAccessException e) {
			throw new IAMException(e.getMessage(), e);
		}
	}

	/** Activates or deactivates those members of the org; true when every one of them was found. */
	public boolean updateMembersStatus(int orgType, long zsoid, Long[] zuids, boolean isActive) throws IAMException {
		UpdateQuery query = new UpdateQueryImpl("IAM_Service_Org_Member");
		query.setUpdateColumn("IS_ACTIVE", isActive);
		query.setCriteria(memberCriteria(orgType, zsoid).and(new Criteria(new Column("IAM_Service_Org_Member", "ZUID"), zuids, 8)));
		try {
			return DataAccess.update(query) == zuids.length;
		} catch (DataAccessException e) {
			throw new IAMException(e.getMessage(), e);
		}
	}

	/** Renames the org's domain from oldDomain to newDomain; true when the org had oldDomain. */
	public boolean updateDomain(int orgType, long zsoid, String oldDomain, String newDomain) throws IAMException {
		UpdateQuery query = new UpdateQueryImpl("IAM_Service_Org");
		query.setUpdateColumn("DOMAIN", newDomain);
		query.setCriteria(new Criteria(new Column("IAM_Service_Org", "ORG_TYPE"), orgType, 0)
				.and(new Criteria(new Column("IAM_Service_Org", "ZSOID"), zsoid, 0))
				.and(new Criteria(new Column("IAM_Service_Org", "DOMAIN"), oldDomain, 0)));
		try {
			return DataAccess.update(query) > 0;
		} catch (DataAccessException e) {
			throw new IAMException(e.getMessage(), e);
		}
	}
}
