// Stand-in for the platform's IndexIdFieldUtil: adds or drops the unique key on a form table's record link id column, on MariaDB.
package com.adventnet.appcreator.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccessException;
import com.zoho.creator.cpa.util.CPAEnums;
import com.zoho.creator.metaobject.MissingMetaObjectException;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class IndexIdFieldUtil {

	/** Operations: add the unique key, drop it. */
	public static final int ADD_UNIQUE_KEY = 1;
	public static final int DROP_UNIQUE_KEY = 2;

	/**
	 * Adds (1) or drops (2) the unique key on the form table's RECORD_LINK_ID column;
	 * the key is named column_fieldId_UK. Returns what was done.
	 */
	public static String setUniqueKey(long formId, int operation) throws DataAccessException {
		ZCForm form = ZCForm.getForm(formId);
		ZCFormField recordLinkId;
		try {
			recordLinkId = form.getFormFieldBasedOnColumnName(CPAEnums.SystemField.RECORD_LINK_ID.getColumnName());
		} catch (MissingMetaObjectException e) {
			throw new DataAccessException("Form " + formId + " has no record link id field", e);
		}
		String keyName = recordLinkId.getColumnName() + "_" + recordLinkId.getFormComponentId() + "_UK";
		String sql;
		if (operation == ADD_UNIQUE_KEY) {
			sql = "ALTER TABLE " + quote(form.getTableName()) + " ADD UNIQUE KEY " + quote(keyName) + " (" + quote(recordLinkId.getColumnName()) + ")";
		} else if (operation == DROP_UNIQUE_KEY) {
			sql = "ALTER TABLE " + quote(form.getTableName()) + " DROP INDEX " + quote(keyName);
		} else {
			throw new DataAccessException("Unknown operation " + operation + " (1 add, 2 drop)");
		}
		try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
			statement.execute(sql);
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
		return (operation == ADD_UNIQUE_KEY ? "Unique key added: " : "Unique key dropped: ") + keyName + " on " + form.getTableName();
	}

	private static String quote(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
}
