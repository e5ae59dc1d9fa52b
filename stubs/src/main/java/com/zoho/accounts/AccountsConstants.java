// Stand-in for the sign-in service's AccountsConstants: the org types the service-org API takes.
package com.zoho.accounts;

public class AccountsConstants {

	/** Service-org types, by the number the service-org API takes. */
	public enum ServiceOrgType {
		CREATOR(1);

		private final int type;

		ServiceOrgType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/** Org types of the products, by the number the service-org API takes. */
	public enum OrgType {
		CREATOR(1), BOOKINGS(2);

		private final int type;

		OrgType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}
}
