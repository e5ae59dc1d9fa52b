// Stand-in for the platform's IAM ServiceOrg: a service org (one account's org in the sign-in service), from an IAM_Service_Org row.
package com.adventnet.iam;

import com.adventnet.persistence.Row;

public class ServiceOrg {

	private final Row row;

	public ServiceOrg(Row row) {
		this.row = row;
	}
}
