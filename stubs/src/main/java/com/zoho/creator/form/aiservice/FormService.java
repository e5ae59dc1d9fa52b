// Stand-in for the platform's form service of the AI agent: a form's properties as the agent describes them.
package com.zoho.creator.form.aiservice;

import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.metaobject.instance.ZCForm;

import org.json.JSONObject;

public class FormService {

	/** The scope's account; the stand-ins hold one account, so it picks nothing more. */
	public FormService(Long scopeId) {
	}

	/** The form's id, link name and form properties; MissingMetaObjectException for an unknown app or form. */
	public JSONObject getAllProperties(String appLinkName, String formLinkName) throws Exception {
		ZCForm form = CPAImplUtil.MMB.getApplication(appLinkName).getForm(formLinkName);
		JSONObject properties = new JSONObject();
		properties.put("form_id", form.getFormId());
		properties.put("link_name", form.getLinkName());
		properties.put("display_name", form.getDisplayName());
		properties.put("success_message", form.getSuccessMessage());
		properties.put("is_captcha_enabled", form.getCaptchaOption());
		return properties;
	}
}
