// Stand-in for the platform's OrgUser: a user to add to the org, with the builders of the org-user queries.
package com.zoho.creator.authz.user;

import java.util.List;

public class OrgUser {

	/** The user's role in the org, as stored in MyUsers.ROLE. */
	public enum Role {
		USER(4);

		private final int value;

		Role(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private final String email;
	private final String firstName;
	private final String lastName;
	private final Role role;

	private OrgUser(Builder builder) {
		this.email = builder.email;
		this.firstName = builder.firstName;
		this.lastName = builder.lastName;
		this.role = builder.role;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Role getRole() {
		return role;
	}

	public static class Builder {

		private String email;
		private String firstName;
		private String lastName;
		private Role role;

		public Builder withEmail(String email) {
			this.email = email;
			return this;
		}

		public Builder withFirstName(String firstName) {
			this.firstName = firstName;
			return this;
		}

		public Builder withLastName(String lastName) {
			this.lastName = lastName;
			return this;
		}

		public Builder withRole(Role role) {
			this.role = role;
			return this;
		}

		public OrgUser build() {
			return new OrgUser(this);
		}
	}

	/** Which org users a query reads. */
	public static class Filter {

		public enum Type {
			/** The org's own users, portal users left out. */
			CORE_FILTER
		}

		private final Type type;

		Filter(Type type) {
			this.type = type;
		}

		public static Builder newBuilder(Type type) {
			return type == Type.CORE_FILTER ? new CoreFilter.Builder() : new Builder(type);
		}

		public static class Builder {

			private final Type type;

			Builder(Type type) {
				this.type = type;
			}

			public Filter build() {
				return new Filter(type);
			}
		}
	}

	public static class CoreFilter extends Filter {

		CoreFilter() {
			super(Type.CORE_FILTER);
		}

		public static class Builder extends Filter.Builder {

			Builder() {
				super(Type.CORE_FILTER);
			}

			@Override
			public CoreFilter build() {
				return new CoreFilter();
			}
		}
	}

	/** A page of org users: from the 1-based start index, at most count of them. */
	public static class Query {

		private final int startIndex;
		private final int count;
		private final Filter filter;

		private Query(int startIndex, int count, Filter filter) {
			this.startIndex = startIndex;
			this.count = count;
			this.filter = filter;
		}

		public int getStartIndex() {
			return startIndex;
		}

		public int getCount() {
			return count;
		}

		public static Builder newBuilder(int startIndex, int count) {
			return new Builder(startIndex, count);
		}

		public static class Builder {

			private final int startIndex;
			private final int count;
			private Filter filter;

			private Builder(int startIndex, int count) {
				this.startIndex = startIndex;
				this.count = count;
			}

			public Builder withFilter(Filter filter) {
				this.filter = filter;
				return this;
			}

			public Query build() {
				return new Query(startIndex, count, filter);
			}
		}
	}

	/** The users a query read. */
	public static class UserResultSet {

		private final List<?> userBeans;

		public UserResultSet(List<?> userBeans) {
			this.userBeans = userBeans;
		}

		public List<?> getUserBeans() {
			return userBeans;
		}
	}
}
