// Stand-in for the platform's ServiceConstants: the platform team's mail address (setting admintools.zcp.team.email).
package com.zoho.creator.service.util;

import com.zoho.appcreator.stubs.StubSettings;

public class ServiceConstants {

	public static final String ZCP_TEAM_EMAILID = StubSettings.get("admintools.zcp.team.email", "zcp-team@localhost");
}
