// Stand-in for the platform's GenerateForm: builds the Deluge definition of a form from its meta rows; fails on broken meta.
package com.adventnet.appcreator.gensrc;

import com.adventnet.appcreator.gensrc.util.GenerationUtil;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;

import java.util.Iterator;
import java.util.Vector;

public class GenerateForm {

	private final ZCForm form;

	/** Loads the form's meta; throws when the form does not exist. */
	public GenerateForm(Long formId) {
		this.form = ZCForm.getForm(formId);
	}

	/** The form as Deluge text; throws when a field's meta is broken (unknown type, missing referred form ...). */
	public String getFormString() {
		Vector<Object> lines = new Vector<>();
		lines.add("form " + form.getLinkName());
		lines.add("{");
		Vector<Object> body = new Vector<>();
		body.add("displayname = \"" + form.getDisplayName() + "\"");
		Iterator<ZCFormField> fields = form.getFormFields();
		while (fields.hasNext()) {
			ZCFormField field = fields.next();
			Vector<Object> fieldLines = new Vector<>();
			fieldLines.add("type = " + field.getComponentType().name().toLowerCase());
			fieldLines.add("displayname = \"" + field.getDisplayName() + "\"");
			if (field.isSubForm()) {
				fieldLines.add("values = " + field.getRefForm().getLinkName());
			}
			body.add(field.getLabelName());
			body.add("(");
			body.add(fieldLines);
			body.add(")");
		}
		lines.add(body);
		lines.add("}");
		StringBuffer text = new StringBuffer();
		GenerationUtil.generateBufferFromVector(text, lines, 0);
		return text.toString();
	}
}
