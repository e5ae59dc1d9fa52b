// Stand-in for the platform's IAM ServiceOrgMember: one member of a service org, from an IAM_Service_Org_Member row.
package com.adventnet.iam;

import com.adventnet.persistence.Row;

import org.json.JSONObject;

public class ServiceOrgMember {

	private final Row row;

	public ServiceOrgMember(Row row) {
		this.row = row;
	}

	private boolean isActive() {
		return Boolean.TRUE.equals(row.get("IS_ACTIVE")) || Integer.valueOf(1).equals(row.get("IS_ACTIVE"));
	}

	/** The member as JSON text, IAM's way: {"ZSOID":"..","ZUID":"..","ROLE":"..","IS_ACTIVE":"1" or "0"}. */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		json.put("ZSOID", String.valueOf(row.get("ZSOID")));
		json.put("ZUID", String.valueOf(row.get("ZUID")));
		json.put("ROLE", String.valueOf(row.get("ROLE")));
		json.put("IS_ACTIVE", isActive() ? "1" : "0");
		return json.toString();
	}
}
