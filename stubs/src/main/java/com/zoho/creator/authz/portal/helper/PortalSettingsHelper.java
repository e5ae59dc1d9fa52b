// Stand-in for the platform's PortalSettingsHelper: a portal's SAML sign-in (Portal_SAML_Settings), told to the sign-in service.
package com.zoho.creator.authz.portal.helper;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;

public class PortalSettingsHelper {

	private static final PortalSettingsHelper INSTANCE = new PortalSettingsHelper();

	public static PortalSettingsHelper getInstance() {
		return INSTANCE;
	}

	/** Turns SAML sign-in on for the portal, or changes its settings. */
	public void enablePortalSAML(long portalId, long applicationId, String iamPortalId, String loginUrl, String logoutUrl, String publicKey, String algorithm) throws DataAccessException {
		CallRecorder.record("IAM", "enablePortalSAML", iamPortalId, loginUrl, logoutUrl, algorithm);
		DataObject dataObject = DataAccess.get("Portal_SAML_Settings", portal(portalId, applicationId));
		Row row = dataObject.getRow("Portal_SAML_Settings");
		boolean isNew = row == null;
		if (isNew) {
			row = new Row("Portal_SAML_Settings");
			row.set("PORTAL_ID", portalId);
			row.set("APPLICATION_ID", applicationId);
		}
		row.set("IAM_PORTAL_ID", iamPortalId);
		row.set("LOGIN_URL", loginUrl);
		row.set("LOGOUT_URL", logoutUrl);
		row.set("PUBLIC_KEY", publicKey);
		row.set("ALGORITHM", algorithm);
		row.set("MODIFIED_TIME", System.currentTimeMillis());
		if (isNew) {
			dataObject.addRow(row);
		} else {
			dataObject.updateRow(row);
		}
		DataAccess.update(dataObject);
	}

	/** Turns SAML sign-in off for the portal. */
	public void deletePortalSAML(long portalId, long applicationId, String iamPortalId) throws DataAccessException {
		CallRecorder.record("IAM", "deletePortalSAML", iamPortalId);
		DataAccess.delete(portal(portalId, applicationId));
	}

	private static Criteria portal(long portalId, long applicationId) {
		return new Criteria(new Column("Portal_SAML_Settings", "PORTAL_ID"), portalId, Criteria.EQUAL)
				.and(new Criteria(new Column("Portal_SAML_Settings", "APPLICATION_ID"), applicationId, Criteria.EQUAL));
	}
}
