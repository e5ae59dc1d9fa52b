// Stand-in for the platform's ZCFormField meta object: one field of a form (a Form_Component row).
package com.zoho.creator.metaobject.instance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.MetaException;
import com.zoho.creator.metaobject.MissingMetaObjectException;
import com.zoho.creator.metaobject.keyconstraint.KeyConstraintDetails;
import com.zoho.creator.metaobject.keyconstraint.KeyMeta;

import java.util.Iterator;

public class ZCFormField {

	/** The field types, by the platform's component type number (Form_Component.COMPONENT_TYPE). */
	public enum ComponentType {
		TEXT(1), TEXTAREA(3), EMAIL(4), NUMBER(5), CURRENCY(6), PERCENTAGE(7), PHONE(8), CHECKBOX(9), DATE(10), TIME(11),
		PICKLIST(12), MULTI_SELECT(13), FILE_UPLOAD(18), IMAGE(20), URL(21), DATE_TIME(22), RICH_TEXT_AREA(24),
		AUTO_NUMBER(31), NAME(33), ADDRESS(34), SIGNATURE(36), BARCODE(42), AUDIO(137), VIDEO(138);

		private final int intValue;

		ComponentType(int intValue) {
			this.intValue = intValue;
		}

		public int getIntValue() {
			return intValue;
		}

		public static ComponentType fromIntValue(int intValue) {
			for (ComponentType type : values()) {
				if (type.intValue == intValue) {
					return type;
				}
			}
			throw new MetaException("Unknown component type " + intValue);
		}
	}

	private final Row row;

	public ZCFormField(Row formComponentRow) {
		this.row = formComponentRow;
	}

	/** The field with that id, or null when there is none. */
	public static ZCFormField getFormField(Long formComponentId) {
		try {
			Row row = DataAccess.get("Form_Component", new Criteria(new Column("Form_Component", "FORM_COMPONENT_ID"), formComponentId, 0)).getRow("Form_Component");
			return row == null ? null : new ZCFormField(row);
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	public Long getFormComponentId() {
		return (Long) row.get("FORM_COMPONENT_ID");
	}

	public Long getFormId() {
		return (Long) row.get("FORM_ID");
	}

	public String getLabelName() {
		return (String) row.get("LABEL_NAME");
	}

	public String getDisplayName() {
		return (String) row.get("DISPLAY_NAME");
	}

	public String getColumnName() {
		return (String) row.get("COLUMN_NAME");
	}

	public String getColumnDataType() {
		return (String) row.get("COLUMN_DATA_TYPE");
	}

	/** The table relating a subform's or multi-select's records to the form's records. */
	public String getMappingTableName() {
		return (String) row.get("MAPPING_TABLE_NAME");
	}

	/** The module field this field stands for on an integration form, null for other fields. */
	public Long getIntegModuleFieldId() {
		return (Long) row.get("INTEG_MODULE_FIELD_ID");
	}

	public ComponentType getComponentType() {
		return ComponentType.fromIntValue(((Number) row.get("COMPONENT_TYPE")).intValue());
	}

	public ZCForm getForm() {
		return ZCForm.getForm(getFormId());
	}

	/** The form a lookup or subform field refers to; MissingMetaObjectException for other fields. */
	public ZCForm getRefForm() {
		Long refFormId = (Long) row.get("REF_FORM_ID");
		if (refFormId == null) {
			throw new MissingMetaObjectException("Field " + getLabelName() + " refers to no form");
		}
		return ZCForm.getForm(refFormId);
	}

	public boolean isSubForm() {
		return Boolean.TRUE.equals(row.get("IS_SUBFORM"));
	}

	/** Whether the field is a section (a heading that groups the fields after it). */
	public boolean isSectionField() {
		return Boolean.TRUE.equals(row.get("IS_SECTION"));
	}

	/** Whether the section's header is shown. */
	public boolean isSectionFieldEnabled() {
		return Boolean.TRUE.equals(row.get("IS_SECTION_FIELD_ENABLED"));
	}

	/** The form's keys led by this field (key-constraint meta). */
	public Iterator<KeyMeta> getDrivingIndexes() {
		try {
			return new KeyConstraintDetails(getFormId()).getDrivingIndexes(getFormComponentId());
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	@Override
	public String toString() {
		return "ZCFormField" + row;
	}
}
