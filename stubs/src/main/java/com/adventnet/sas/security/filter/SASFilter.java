// Stand-in for the platform's SAS (sharded data store) filter: tells a request which database cluster serves it.
package com.adventnet.sas.security.filter;

import com.zoho.appcreator.stubs.StubSettings;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

public class SASFilter {

	/** Puts "clusterIp" on the request: the host of the database the data lives on (admintools.db.url). */
	public static void setClusterIp(HttpServletRequest request) {
		String url = StubSettings.get("admintools.db.url", "jdbc:mariadb://localhost:3306/admintools");
		String host = URI.create(url.startsWith("jdbc:") ? url.substring(5) : url).getHost();
		request.setAttribute("clusterIp", host);
	}
}
