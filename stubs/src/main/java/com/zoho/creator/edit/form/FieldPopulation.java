// Stand-in for the platform's FieldPopulation: records a new field of a form in its meta (a Form_Component row).
package com.zoho.creator.edit.form;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.edit.form.bean.FormComponentBean;
import com.zoho.creator.edit.form.bean.NumberComponentBean;
import com.zoho.creator.edit.form.bean.SingleLineComponentBean;

public class FieldPopulation {

	/** Adds the field's Form_Component row and sets the id it got on the bean; a label name the form has is refused. */
	public static void addField(FormComponentBean field) throws DataAccessException {
		Criteria sameLabel = new Criteria(new Column("Form_Component", "FORM_ID"), field.getFormId(), 0)
				.and(new Criteria(new Column("Form_Component", "LABEL_NAME"), field.getLabelName(), 0));
		if (!DataAccess.get("Form_Component", sameLabel).isEmpty()) {
			throw new DataAccessException("Form " + field.getFormId() + " already has a field " + field.getLabelName());
		}
		Row row = new Row("Form_Component");
		row.set("FORM_ID", field.getFormId());
		row.set("LABEL_NAME", field.getLabelName());
		row.set("DISPLAY_NAME", field.getDisplayName());
		row.set("COMPONENT_TYPE", field.getComponentType());
		row.set("COLUMN_NAME", field.getColumnName());
		row.set("COLUMN_DATA_TYPE", field.getColumnDataType());
		row.set("SEQUENCE_NUMBER", field.getSequenceNumber());
		row.set("IS_MANDATORY", field.getIsMandatory());
		row.set("IS_UNIQUE", field.getIsUnique());
		row.set("IS_PII", field.getIsPii());
		row.set("IS_QRCODE", field.getIsQrcode());
		row.set("IS_BARCODE", field.getIsBarcode());
		row.set("IS_ENCRYPTED", field.getIsEncrypted());
		row.set("IS_EPHI", field.getIsEphi());
		row.set("IS_INDEXED", field.getIsIndexed());
		row.set("DESCRIPTION_TYPE", field.getDescriptionType());
		row.set("DESCRIPTION", field.getDescription());
		row.set("FIELD_SIZE", field.getFieldSize());
		if (field instanceof SingleLineComponentBean) {
			SingleLineComponentBean singleLine = (SingleLineComponentBean) field;
			row.set("INITIAL_VALUE", singleLine.getInitialValue());
			row.set("DEFAULT_VALUE", singleLine.getDefaultValue());
			row.set("MAX_LENGTH", singleLine.getMaxLength());
		} else if (field instanceof NumberComponentBean) {
			NumberComponentBean number = (NumberComponentBean) field;
			row.set("INITIAL_VALUE", number.getInitialValue());
			row.set("DEFAULT_VALUE", number.getDefaultValue());
			row.set("MAX_LENGTH", number.getMaxLength());
			row.set("DECIMAL_LENGTH", number.getDecimalLength());
			row.set("FORMAT", number.getFormat());
			row.set("DISPLAY_TYPE", number.getDisplayType());
		}
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(row);
		DataAccess.update(dataObject);
		field.setFormComponentId((Long) row.get("FORM_COMPONENT_ID"));
	}
}
