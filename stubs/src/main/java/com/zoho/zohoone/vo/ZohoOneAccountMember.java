// Stand-in for the Zoho One AccountMember value object: a member of a Zoho One account, built from JSON.
package com.zoho.zohoone.vo;

import org.json.JSONObject;

public class ZohoOneAccountMember {

	private final JSONObject member;

	public ZohoOneAccountMember(JSONObject member) {
		this.member = member;
	}

	public void setZuid(Long zuid) {
		member.put("zuid", zuid);
	}

	/** The member's zuid, or null when it has none. */
	public Long getZuid() {
		return member.has("zuid") ? member.getLong("zuid") : null;
	}

	@Override
	public String toString() {
		return member.toString();
	}
}
