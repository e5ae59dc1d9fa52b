// Stand-in for the platform's MyUsersProcessor: reads and writes the org's own users, the MyUsers rows.
package com.zoho.creator.authz.processor;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyUsersProcessor {

	/** MyUsers.ROLE of a portal user, who is no user of the org itself. */
	static final int PORTAL_USER_ROLE = 6;

	/** The org's users (portal users and deleted users left out), by USER_ID, from the 1-based start index. */
	public List<UserBean> getCoreUsers(int startIndex, int count) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("MyUsers"));
		query.addSelectColumn(new Column("MyUsers", "*"));
		Criteria notDeleted = new Criteria(new Column("MyUsers", "STATUS"), null, Criteria.EQUAL)
				.or(new Criteria(new Column("MyUsers", "STATUS"), "Deleted", Criteria.NOT_EQUAL));
		query.setCriteria(new Criteria(new Column("MyUsers", "ROLE"), PORTAL_USER_ROLE, Criteria.NOT_EQUAL).and(notDeleted));
		query.addSortColumn(new SortColumn("MyUsers", "USER_ID", true));
		query.setRange(new Range(startIndex, count));
		DataObject dataObject = DataAccess.get(query);
		List<UserBean> users = new ArrayList<>();
		Iterator<Row> rows = dataObject.getRows("MyUsers");
		while (rows.hasNext()) {
			Row row = rows.next();
			users.add(new UserBean((String) row.get("EMAIL_ID"), (String) row.get("FIRST_NAME"), (String) row.get("LAST_NAME"), (String) row.get("STATUS")));
		}
		return users;
	}

	/** A user of the org, from its MyUsers row. */
	public static class UserBean {

		private final String emailId;
		private final String firstName;
		private final String lastName;
		private final String status;

		public UserBean(String emailId, String firstName, String lastName, String status) {
			this.emailId = emailId;
			this.firstName = firstName;
			this.lastName = lastName;
			this.status = status;
		}

		public String getEmailId() {
			return emailId;
		}

		public String getFirstName() {
			return firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public String getStatus() {
			return status;
		}
	}
}
