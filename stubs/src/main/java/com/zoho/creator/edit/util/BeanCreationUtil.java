// Stand-in for the platform's BeanCreationUtil: builds the builder's app and form beans from WebApplication, Page_Component and Form_Component rows.
package com.zoho.creator.edit.util;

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
import com.zoho.creator.edit.application.bean.ApplicationBean;
import com.zoho.creator.edit.form.bean.FormBean;
import com.zoho.creator.edit.form.bean.FormComponentBean;
import com.zoho.creator.edit.form.bean.NumberComponentBean;
import com.zoho.creator.edit.form.bean.SingleLineComponentBean;
import com.zoho.creator.metaobject.MissingMetaObjectException;

import java.util.HashMap;
import java.util.Iterator;

public class BeanCreationUtil {

	/** WebApplication.STATUS of a deleted app. */
	static final int DELETED_APP_STATUS = 3;
	/** COMPONENT_TYPE of a single-line text field. */
	private static final int SINGLE_LINE = 1;

	/** The app with that link name. */
	public static ApplicationBean getAppBean(String scopeId, String appLinkName) throws DataAccessException, MissingMetaObjectException {
		Row app = appRow(appLinkName);
		return new ApplicationBean((Long) app.get("APPLICATION_ID"));
	}

	/**
	 * The form (by its id when given, else by the app's and its link names) with its fields by label name; the
	 * system fields only with allComponents.
	 */
	public static FormBean getFormBean(String scopeId, String appLinkName, String formLinkName, Long formId, boolean allComponents)
			throws DataAccessException, MissingMetaObjectException {
		SelectQuery formQuery = new SelectQueryImpl(new Table("Page_Component"));
		formQuery.addSelectColumn(new Column("Page_Component", "PAGE_COMPONENT_ID"));
		formQuery.addSelectColumn(new Column("Page_Component", "COMPONENT_NAME"));
		formQuery.addSelectColumn(new Column("Form", "FORM_ID"));
		formQuery.addJoin(new Join("Page_Component", "Form", new String[] { "PAGE_COMPONENT_ID" }, new String[] { "FORM_ID" }, Join.INNER_JOIN));
		if (formId != null) {
			formQuery.setCriteria(new Criteria(new Column("Form", "FORM_ID"), formId, 0));
		} else {
			formQuery.setCriteria(new Criteria(new Column("Page_Component", "APPLICATION_ID"), appRow(appLinkName).get("APPLICATION_ID"), 0)
					.and(new Criteria(new Column("Page_Component", "COMPONENT_NAME"), formLinkName, 0)));
		}
		Row form = DataAccess.get(formQuery).getRow("Page_Component");
		if (form == null) {
			throw new MissingMetaObjectException("Form " + (formId != null ? formId : formLinkName) + " does not exist in the application " + appLinkName);
		}
		Long id = (Long) form.get("PAGE_COMPONENT_ID");
		Criteria fieldsCriteria = new Criteria(new Column("Form_Component", "FORM_ID"), id, 0);
		if (!allComponents) {
			fieldsCriteria = fieldsCriteria.and(new Criteria(new Column("Form_Component", "IS_SYSTEM_FIELD"), Boolean.FALSE, 0));
		}
		DataObject fields = DataAccess.get("Form_Component", fieldsCriteria);
		fields.sortRows("Form_Component", new SortColumn[] { new SortColumn(new Column("Form_Component", "SEQUENCE_NUMBER"), true) });
		HashMap<String, FormComponentBean> components = new HashMap<>();
		Iterator<Row> rows = fields.getRows("Form_Component");
		while (rows.hasNext()) {
			FormComponentBean component = getFormComponentBean(rows.next());
			components.put(component.getLabelName(), component);
		}
		return new FormBean(id, components);
	}

	/** The bean of one Form_Component row: a number or single-line bean for those field types. */
	static FormComponentBean getFormComponentBean(Row row) {
		int componentType = row.get("COMPONENT_TYPE") == null ? 0 : ((Number) row.get("COMPONENT_TYPE")).intValue();
		FormComponentBean bean;
		if (componentType == SINGLE_LINE) {
			SingleLineComponentBean singleLine = new SingleLineComponentBean();
			singleLine.setInitialValue(text(row, "INITIAL_VALUE"));
			singleLine.setDefaultValue(text(row, "DEFAULT_VALUE"));
			singleLine.setMaxLength(integer(row, "MAX_LENGTH"));
			bean = singleLine;
		} else if (FieldPopulationUtil.isNumberType(componentType)) {
			NumberComponentBean number = new NumberComponentBean();
			number.setInitialValue(text(row, "INITIAL_VALUE"));
			number.setDefaultValue(text(row, "DEFAULT_VALUE"));
			number.setMaxLength(integer(row, "MAX_LENGTH"));
			number.setDecimalLength(integer(row, "DECIMAL_LENGTH"));
			number.setFormat(text(row, "FORMAT"));
			number.setDisplayType(integer(row, "DISPLAY_TYPE"));
			bean = number;
		} else {
			bean = new FormComponentBean();
		}
		bean.setFormComponentId((Long) row.get("FORM_COMPONENT_ID"));
		bean.setFormId((Long) row.get("FORM_ID"));
		bean.setLabelName((String) row.get("LABEL_NAME"));
		bean.setDisplayName((String) row.get("DISPLAY_NAME"));
		bean.setComponentType(componentType);
		bean.setColumnName((String) row.get("COLUMN_NAME"));
		bean.setColumnDataType((String) row.get("COLUMN_DATA_TYPE"));
		bean.setIsMandatory(flag(row, "IS_MANDATORY"));
		bean.setIsUnique(flag(row, "IS_UNIQUE"));
		bean.setIsPii(flag(row, "IS_PII"));
		bean.setIsQrcode(flag(row, "IS_QRCODE"));
		bean.setIsBarcode(flag(row, "IS_BARCODE"));
		bean.setIsEncrypted(flag(row, "IS_ENCRYPTED"));
		bean.setIsEphi(flag(row, "IS_EPHI"));
		bean.setIsIndexed(flag(row, "IS_INDEXED"));
		bean.setDescriptionType(integer(row, "DESCRIPTION_TYPE"));
		bean.setDescription(text(row, "DESCRIPTION"));
		bean.setFieldSize(integer(row, "FIELD_SIZE"));
		bean.setSequenceNumber(row.get("SEQUENCE_NUMBER") == null ? null : ((Number) row.get("SEQUENCE_NUMBER")).longValue());
		return bean;
	}

	private static Row appRow(String appLinkName) throws DataAccessException, MissingMetaObjectException {
		Criteria notDeleted = new Criteria(new Column("WebApplication", "STATUS"), DELETED_APP_STATUS, 1);
		Row app = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "LINK_NAME"), appLinkName, 0).and(notDeleted))
				.getRow("WebApplication");
		if (app == null) {
			throw new MissingMetaObjectException("Application " + appLinkName + " does not exist");
		}
		return app;
	}

	private static String text(Row row, String column) {
		return row.get(column) == null ? null : row.get(column).toString();
	}

	private static Integer integer(Row row, String column) {
		return row.get(column) == null ? null : ((Number) row.get(column)).intValue();
	}

	private static Boolean flag(Row row, String column) {
		Object value = row.get(column);
		return value instanceof Boolean ? (Boolean) value : value != null && ((Number) value).intValue() != 0;
	}
}
