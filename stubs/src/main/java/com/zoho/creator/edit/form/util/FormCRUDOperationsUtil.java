// Stand-in for the platform's FormCRUDOperationsUtil: what refers to a form (lookup and subform fields of other forms).
package com.zoho.creator.edit.form.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.edit.references.ReferenceConstants;
import com.zoho.creator.metaobject.instance.ZCForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FormCRUDOperationsUtil {

	/**
	 * The references that stop the form from being deleted: each field of another form that looks it up or holds it
	 * as a subform, as {"type": "Field", "id", "linkName", "displayName", "formId", "formLinkName"}.
	 */
	public static List<HashMap<String, Object>> getCommonFormReferences(ZCForm form, ReferenceConstants.References_Category category, List<String> skipTypes)
			throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Form_Component"));
		query.addSelectColumn(new Column("Form_Component", "FORM_COMPONENT_ID"));
		query.addSelectColumn(new Column("Form_Component", "FORM_ID"));
		query.addSelectColumn(new Column("Form_Component", "LABEL_NAME"));
		query.addSelectColumn(new Column("Form_Component", "DISPLAY_NAME"));
		query.addSelectColumn(new Column("Page_Component", "PAGE_COMPONENT_ID"));
		query.addSelectColumn(new Column("Page_Component", "COMPONENT_NAME"));
		query.addJoin(new Join("Form_Component", "Page_Component", new String[] { "FORM_ID" }, new String[] { "PAGE_COMPONENT_ID" }, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(new Column("Form_Component", "REF_FORM_ID"), form.getFormId(), 0)
				.and(new Criteria(new Column("Form_Component", "FORM_ID"), form.getFormId(), 1)));
		query.addSortColumn(new SortColumn(new Column("Form_Component", "FORM_COMPONENT_ID"), true));
		DataObject dataObject = DataAccess.get(query);
		List<HashMap<String, Object>> references = new ArrayList<>();
		if (skipTypes != null && skipTypes.contains("Field")) {
			return references;
		}
		Iterator<Row> rows = dataObject.getRows("Form_Component");
		while (rows.hasNext()) {
			Row field = rows.next();
			Row owner = dataObject.getRow("Page_Component", field);
			HashMap<String, Object> reference = new HashMap<>();
			reference.put("type", "Field");
			reference.put("id", field.get("FORM_COMPONENT_ID"));
			reference.put("linkName", field.get("LABEL_NAME"));
			reference.put("displayName", field.get("DISPLAY_NAME"));
			reference.put("formId", field.get("FORM_ID"));
			reference.put("formLinkName", owner == null ? null : owner.get("COMPONENT_NAME"));
			references.add(reference);
		}
		return references;
	}
}
