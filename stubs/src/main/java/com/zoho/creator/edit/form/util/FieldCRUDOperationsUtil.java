// Stand-in for the platform's FieldCRUDOperationsUtil: what refers to a field (the form's keys), and deleting a field that nothing refers to.
package com.zoho.creator.edit.form.util;

import com.adventnet.db.api.RelationalAPI;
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
import com.zoho.creator.edit.references.ReferencesCheckUtil;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FieldCRUDOperationsUtil {

	private static final Logger LOGGER = Logger.getLogger(FieldCRUDOperationsUtil.class.getName());

	/**
	 * The references that stop the field from being deleted: each key of its form the field is part of, as
	 * {"type": "Key", "id", "linkName", "formId", "formLinkName"}.
	 */
	public static List<HashMap<String, Object>> getCommonFieldReferences(ZCFormField formField, ReferenceConstants.References_Category category, List<String> skipTypes)
			throws DataAccessException {
		return getFieldReferences(formField.getFormComponentId(), skipTypes);
	}

	/**
	 * Deletes the form's field with that label name (its Form_Component row and its column in the form's table) and
	 * returns null; when something refers to the field, nothing is deleted and the references are returned as text.
	 */
	public static Object deleteField(Long scopeId, ZCForm form, String labelName, String subFormLabelName, ZCForm mainForm, Map<String, Object> params,
			ReferenceConstants.REFERENCES_OUTPUT output) throws Exception {
		Criteria ofField = new Criteria(new Column("Form_Component", "FORM_ID"), form.getFormId(), 0)
				.and(new Criteria(new Column("Form_Component", "LABEL_NAME"), labelName, 0));
		Row field = DataAccess.get("Form_Component", ofField).getRow("Form_Component");
		if (field == null) {
			throw new DataAccessException("Form " + form.getFormId() + " has no field " + labelName);
		}
		Long formComponentId = (Long) field.get("FORM_COMPONENT_ID");
		List<HashMap<String, Object>> references = getFieldReferences(formComponentId, null);
		if (!references.isEmpty()) {
			return ReferencesCheckUtil.toText(references);
		}
		DataAccess.delete(new Criteria(new Column("Form_Component", "FORM_COMPONENT_ID"), formComponentId, 0));
		String columnName = (String) field.get("COLUMN_NAME");
		String tableName = form.getTableName();
		if (columnName != null && tableName != null) {
			try (Connection connection = RelationalAPI.getInstance().getConnection()) {
				boolean hasColumn;
				try (ResultSet columns = connection.getMetaData().getColumns(connection.getCatalog(), null, tableName, columnName)) {
					hasColumn = columns.next();
				}
				if (hasColumn) {
					try (Statement statement = connection.createStatement()) {
						statement.execute("ALTER TABLE `" + tableName.replace("`", "``") + "` DROP COLUMN `" + columnName.replace("`", "``") + "`");
					}
				}
			} catch (SQLException e) {
				throw new DataAccessException(e.getMessage(), e);
			}
		}
		LOGGER.log(Level.INFO, "Field {0} of form {1} deleted in scope {2}", new Object[] { labelName, form.getFormId(), scopeId });
		return null;
	}

	private static List<HashMap<String, Object>> getFieldReferences(Long formComponentId, List<String> skipTypes) throws DataAccessException {
		List<HashMap<String, Object>> references = new ArrayList<>();
		if (skipTypes != null && skipTypes.contains("Key")) {
			return references;
		}
		SelectQuery query = new SelectQueryImpl(new Table("Form_Key_Field"));
		query.addSelectColumn(new Column("Form_Key_Field", "KEY_ID"));
		query.addSelectColumn(new Column("Form_Key_Field", "SEQUENCE_NO"));
		query.addSelectColumn(new Column("Form_Key", "KEY_ID"));
		query.addSelectColumn(new Column("Form_Key", "NAME"));
		query.addSelectColumn(new Column("Form_Key", "FORM_ID"));
		query.addSelectColumn(new Column("Page_Component", "PAGE_COMPONENT_ID"));
		query.addSelectColumn(new Column("Page_Component", "COMPONENT_NAME"));
		query.addJoin(new Join("Form_Key_Field", "Form_Key", new String[] { "KEY_ID" }, new String[] { "KEY_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("Form_Key", "Page_Component", new String[] { "FORM_ID" }, new String[] { "PAGE_COMPONENT_ID" }, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(new Column("Form_Key_Field", "FORM_COMPONENT_ID"), formComponentId, 0));
		query.addSortColumn(new SortColumn(new Column("Form_Key", "KEY_ID"), true));
		DataObject dataObject = DataAccess.get(query);
		Iterator<Row> keys = dataObject.getRows("Form_Key");
		while (keys.hasNext()) {
			Row key = keys.next();
			Row form = dataObject.getRow("Page_Component", key);
			HashMap<String, Object> reference = new HashMap<>();
			reference.put("type", "Key");
			reference.put("id", key.get("KEY_ID"));
			reference.put("linkName", key.get("NAME"));
			reference.put("formId", key.get("FORM_ID"));
			reference.put("formLinkName", form == null ? null : form.get("COMPONENT_NAME"));
			references.add(reference);
		}
		return references;
	}
}
