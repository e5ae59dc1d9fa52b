// Stand-in for the platform's form field service of the AI agent: reads a form field's meta.
package com.zoho.creator.form.aiservice;

import com.zoho.creator.cpaimpl.util.CPAImplUtil;

public class FormFieldService {

	/** The scope's account; the stand-ins hold one account, so it picks nothing more. */
	public FormFieldService(Long scopeId) {
	}

	/** The field's display name; MissingMetaObjectException for an unknown app, form or field. */
	public String getDisplayName(String appLinkName, String formLinkName, String fieldLinkName) throws Exception {
		return CPAImplUtil.MMB.getApplication(appLinkName).getForm(formLinkName).getFormField(fieldLinkName).getDisplayName();
	}
}
