// Stand-in for the platform's AuthManager: hands out the user-management function beans.
package com.zoho.creator.authz.manager;

import com.zoho.creator.authz.functionbean.OrgUserFnBean;

public class AuthManager {

	public static OrgUserFnBean getOrgUserFnBean() {
		return new OrgUserFnBean();
	}
}
