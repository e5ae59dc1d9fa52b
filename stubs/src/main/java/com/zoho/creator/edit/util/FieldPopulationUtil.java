// Stand-in for the platform's FieldPopulationUtil: column details of fields being added, subform relation counts and position schedules.
package com.zoho.creator.edit.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.edit.form.bean.FormComponentBean;
import com.zoho.creator.edit.form.bean.FormDetailsBean;
import com.zoho.creator.edit.form.bean.NumberComponentBean;
import com.zoho.creator.edit.form.bean.SingleLineComponentBean;
import com.zoho.creator.metaobject.MissingMetaObjectException;
import com.zoho.creator.packages.v2.form.FormFieldDetailsHolder;
import com.zoho.creator.scheduler.system.SystemScheduler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builds column details for fields being added to a form, counts the rows of a subform's relation
 * table, and fills a scheduler's inputs. getFormFieldDetailsHolders first reads the form's
 * Form_Component rows to collect the used column names, the lower-cased labels and the highest
 * sequence number. For each new field it rejects a null or repeated label and derives an
 * upper-case column name, with every character outside A-Z, 0-9 and underscore turned into an
 * underscore. On a clash it adds a numeric suffix: label "Due Date" gives DUE_DATE, or DUE_DATE_1
 * if that is taken. It then continues the sequence and maps the component type to a nullable
 * column definition.
 */
public class FieldPopulationUtil {

	/**
	 * For each field of the bean to be added to its form: the field with its form id, column name (its label name in
	 * upper case, made unique in the form) and sequence number set, and the definition of its new column. A field
	 * marked indexed gets an index on its column.
	 */
	public static List<FormFieldDetailsHolder> getFormFieldDetailsHolders(FormDetailsBean formDetailsBean) throws DataAccessException, MissingMetaObjectException {
		Long formId = BeanCreationUtil.getFormBean(null, formDetailsBean.getAppLinkName(), formDetailsBean.getFormLinkName(), null, true).getFormId();
		DataObject existing = DataAccess.get("Form_Component", new Criteria(new Column("Form_Component", "FORM_ID"), formId, 0));
		Set<String> usedColumns = new HashSet<>();
		Set<String> usedLabels = new HashSet<>();
		long sequenceNumber = 0;
		Iterator<Row> rows = existing.getRows("Form_Component");
		while (rows.hasNext()) {
			Row row = rows.next();
			if (row.get("COLUMN_NAME") != null) {
				usedColumns.add(row.get("COLUMN_NAME").toString().toUpperCase());
			}
			usedLabels.add(row.get("LABEL_NAME").toString().toLowerCase());
			if (row.get("SEQUENCE_NUMBER") != null) {
				sequenceNumber = Math.max(sequenceNumber, ((Number) row.get("SEQUENCE_NUMBER")).longValue());
			}
		}
		List<FormFieldDetailsHolder> holders = new ArrayList<>();
		for (FormComponentBean field : formDetailsBean.getFormComponents()) {
			if (field.getLabelName() == null || !usedLabels.add(field.getLabelName().toLowerCase())) {
				throw new IllegalArgumentException("The form already has a field " + field.getLabelName());
			}
			field.setFormId(formId);
			if (field.getDisplayName() == null) {
				field.setDisplayName(field.getLabelName());
			}
			String base = field.getLabelName().toUpperCase().replaceAll("[^A-Z0-9_]", "_");
			String columnName = base;
			for (int i = 1; usedColumns.contains(columnName); i++) {
				columnName = base + "_" + i;
			}
			usedColumns.add(columnName);
			field.setColumnName(columnName);
			field.setSequenceNumber(++sequenceNumber);
			ColumnDefinition column = getColumnDefinition(field);
			field.setColumnDataType(column.getDataType());
			holders.add(new FormFieldDetailsHolder(column, field, Boolean.TRUE.equals(field.getIsIndexed())));
		}
		return holders;
	}

	/** Whether the field type holds a number (number, currency, percentage). */
	public static boolean isNumberType(int componentType) {
		return componentType == 5 || componentType == 6 || componentType == 7;
	}

	/** The rows of the subform field's relation table (Form_Component.MAPPING_TABLE_NAME). */
	public static long getRelTableRecordsCount(Long formId, Long formCompId, boolean useCache) throws DataAccessException {
		Row field = DataAccess.get("Form_Component", new Criteria(new Column("Form_Component", "FORM_COMPONENT_ID"), formCompId, 0)
				.and(new Criteria(new Column("Form_Component", "FORM_ID"), formId, 0))).getRow("Form_Component");
		if (field == null || field.get("MAPPING_TABLE_NAME") == null) {
			throw new DataAccessException("Field " + formCompId + " of form " + formId + " has no relation table");
		}
		String tableName = field.get("MAPPING_TABLE_NAME").toString();
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM `" + tableName.replace("`", "``") + "`");
				ResultSet resultSet = statement.executeQuery()) {
			resultSet.next();
			return resultSet.getLong(1);
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** Gives the schedule that sets the positions of a subform's rows what it works on. */
	public static void fillPositionScheduleDetails(SystemScheduler scheduler, Long formId, Long formCompId, String mappingTableName, boolean isMigration,
			boolean enableCustomSorting) {
		scheduler.addScheduleInput("FORMID", "LONG", String.valueOf(formId));
		scheduler.addScheduleInput("FORMCOMPID", "LONG", String.valueOf(formCompId));
		scheduler.addScheduleInput("MAPPINGTABLENAME", "STRING", mappingTableName);
		scheduler.addScheduleInput("ISMIGRATION", "BOOLEAN", String.valueOf(isMigration));
		scheduler.addScheduleInput("ENABLECUSTOMSORTING", "BOOLEAN", String.valueOf(enableCustomSorting));
	}

	/** The (nullable) column a field of that type is stored in. */
	private static ColumnDefinition getColumnDefinition(FormComponentBean field) {
		Integer maxLength = field instanceof SingleLineComponentBean ? ((SingleLineComponentBean) field).getMaxLength()
				: field instanceof NumberComponentBean ? ((NumberComponentBean) field).getMaxLength() : null;
		String dataType;
		int length = 0;
		switch (field.getComponentType()) {
		case 1:
		case 4:
		case 8:
		case 12:
			dataType = "CHAR";
			length = maxLength != null && maxLength > 0 ? maxLength : 255;
			break;
		case 3:
		case 13:
		case 21:
		case 24:
			dataType = "TEXT";
			break;
		case 5:
		case 31:
			dataType = "BIGINT";
			break;
		case 6:
		case 7:
			dataType = "DECIMAL";
			length = maxLength != null && maxLength > 0 ? maxLength : 19;
			break;
		case 9:
			dataType = "BOOLEAN";
			break;
		case 10:
			dataType = "DATE";
			break;
		case 11:
			dataType = "TIME";
			break;
		case 22:
			dataType = "DATETIME";
			break;
		default:
			dataType = "CHAR";
			length = 255;
			break;
		}
		return new ColumnDefinition(field.getColumnName(), dataType, length, true);
	}
}
