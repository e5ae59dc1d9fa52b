// Stand-in for the platform's IAM UserAPI: reads users of the sign-in service from IAM_User rows.
package com.adventnet.iam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class UserAPI {

	/** The user's primary e-mail address; an unknown zuid throws IAMException. */
	public UserEmail getPrimaryEmail(long zuid) throws IAMException {
		try {
			Row row = DataAccess.get("IAM_User", new Criteria(new Column("IAM_User", "ZUID"), zuid, 0)).getRow("IAM_User");
			if (row == null) {
				throw new IAMException("No IAM user with zuid " + zuid);
			}
			return new UserEmail((String) row.get("PRIMARY_EMAIL"));
		} catch (DataAccessException e) {
			throw new IAMException(e.getMessage(), e);
		}
	}
}
