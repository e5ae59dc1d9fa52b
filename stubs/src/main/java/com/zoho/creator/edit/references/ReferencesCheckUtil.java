// Stand-in for the platform's ReferencesCheckUtil: the references that stop a form or field deletion, as text.
package com.zoho.creator.edit.references;

import com.zoho.creator.edit.form.util.FieldCRUDOperationsUtil;
import com.zoho.creator.edit.form.util.FormCRUDOperationsUtil;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferencesCheckUtil {

	/**
	 * The references for the data map's "reference_category": the "form" for FORMDELETION, the "formField" for
	 * FIELDDELETION. "" when nothing refers to it.
	 */
	public static Object getReferences(Map<String, Object> dataMap) throws Exception {
		ReferenceConstants.References_Category category = (ReferenceConstants.References_Category) dataMap.get("reference_category");
		List<HashMap<String, Object>> references;
		if (category == ReferenceConstants.References_Category.FORMDELETION) {
			references = FormCRUDOperationsUtil.getCommonFormReferences((ZCForm) dataMap.get("form"), category, null);
		} else if (category == ReferenceConstants.References_Category.FIELDDELETION) {
			references = FieldCRUDOperationsUtil.getCommonFieldReferences((ZCFormField) dataMap.get("formField"), category, null);
		} else {
			throw new IllegalArgumentException("Unknown reference category " + category);
		}
		return toText(references);
	}

	/** The references as "<type> <link name> of form <form link name>", separated by ", "; "" for none. */
	public static String toText(List<HashMap<String, Object>> references) {
		StringBuilder text = new StringBuilder();
		for (Map<String, Object> reference : references) {
			text.append(text.length() == 0 ? "" : ", ").append(reference.get("type")).append(' ').append(reference.get("linkName"))
					.append(" of form ").append(reference.get("formLinkName"));
		}
		return text.toString();
	}
}
