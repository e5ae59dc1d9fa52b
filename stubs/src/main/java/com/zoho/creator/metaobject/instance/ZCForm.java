// Stand-in for the platform's ZCForm meta object: one form (its Form and Page_Component rows) and its fields and reports.
package com.zoho.creator.metaobject.instance;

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
import com.zoho.creator.entitymodel.appcreator.AppCreator_Views;
import com.zoho.creator.entitymodel.appcreator.Form;
import com.zoho.creator.entitymodel.appcreator.Form_Component;
import com.zoho.creator.metaobject.MetaException;
import com.zoho.creator.metaobject.MissingMetaObjectException;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.keyconstraint.KeyConstraintDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZCForm {

	private final Row formRow;
	private final Row pageComponentRow;
	private final Row thirdPartyFormRow;

	private ZCForm(Row formRow, Row pageComponentRow, Row thirdPartyFormRow) {
		this.formRow = formRow;
		this.pageComponentRow = pageComponentRow;
		this.thirdPartyFormRow = thirdPartyFormRow;
	}

	/** The form with that id; MissingMetaObjectException when there is none. */
	public static ZCForm getForm(Long formId) {
		SelectQuery query = new SelectQueryImpl(new Table("Form"));
		query.addSelectColumn(new Column("Form", "*"));
		query.addSelectColumn(new Column("Page_Component", "*"));
		query.addSelectColumn(new Column("Third_Party_Form", "*"));
		query.addJoin(new Join("Form", "Page_Component", new String[] { "FORM_ID" }, new String[] { "PAGE_COMPONENT_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("Form", "Third_Party_Form", new String[] { "FORM_ID" }, new String[] { "THIRD_PARTY_FORM_ID" }, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(new Column("Form", "FORM_ID"), formId, 0));
		DataObject dataObject = get(query);
		try {
			Row formRow = dataObject.getRow("Form");
			if (formRow == null) {
				throw new MissingMetaObjectException("No form with id " + formId);
			}
			return new ZCForm(formRow, dataObject.getRow("Page_Component"), dataObject.getRow("Third_Party_Form"));
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	private static DataObject get(SelectQuery query) {
		try {
			return DataAccess.get(query);
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	private static List<Row> rows(SelectQuery query, String tableName) {
		try {
			List<Row> rows = new ArrayList<>();
			get(query).getRows(tableName).forEachRemaining(rows::add);
			return rows;
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	public Long getFormId() {
		return (Long) formRow.get("FORM_ID");
	}

	public String getLinkName() {
		return (String) pageComponentRow.get("COMPONENT_NAME");
	}

	public String getFormLinkName() {
		return (String) pageComponentRow.get("COMPONENT_NAME");
	}

	public String getDisplayName() {
		return (String) pageComponentRow.get("DISPLAY_NAME");
	}

	public Long getPageId() {
		return (Long) pageComponentRow.get("PAGE_ID");
	}

	public Long getApplicationId() {
		return (Long) pageComponentRow.get("APPLICATION_ID");
	}

	public ZCApplication getApplication() {
		return ZCApplication.getApplication(getApplicationId());
	}

	public ZCApplication getApplicationMeta() {
		return getApplication();
	}

	public Form getFormEntity() {
		return new Form(formRow);
	}

	/** The name of the database table that holds the form's records. */
	public String getTableName() {
		return (String) formRow.get("TABLE_NAME");
	}

	public String getPaymentHistoryTable() {
		return (String) formRow.get("PAYMENT_HISTORY_TABLE");
	}

	public String getSuccessMessage() {
		return (String) formRow.get("SUCCESS_MESSAGE");
	}

	public Boolean getCaptchaOption() {
		return Boolean.TRUE.equals(formRow.get("CAPTCHA_OPTION"));
	}

	public boolean isKeyConstraintSynced() {
		return Boolean.TRUE.equals(formRow.get("IS_KEY_CONSTRAINT_SYNCED"));
	}

	/** The form's keys and not-null constraints (key-constraint meta). */
	public KeyConstraintDetails getKeyConstraintDetails() {
		try {
			return new KeyConstraintDetails(getFormId());
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	/** Whether the form stands for another service's module (it has a Third_Party_Form row). */
	public boolean isThirdpartyForm() {
		return thirdPartyFormRow != null;
	}

	public boolean isUserAddedIntegrationForm() {
		return thirdPartyFormRow != null && Boolean.TRUE.equals(thirdPartyFormRow.get("IS_USER_ADDED"));
	}

	/** The data source module of an integration form, null for other forms. */
	public Long getServiceModuleId() {
		return thirdPartyFormRow == null ? null : (Long) thirdPartyFormRow.get("SERVICE_MODULE_ID");
	}

	/** The blueprint job form that goes with this form; MissingMetaObjectException when it has none. */
	public ZCForm getRefBlueprintJobForm() {
		Long jobFormId = (Long) formRow.get("REF_BLUEPRINT_JOB_FORM_ID");
		if (jobFormId == null) {
			throw new MissingMetaObjectException("Form " + getLinkName() + " has no blueprint job form");
		}
		return getForm(jobFormId);
	}

	private List<Row> components(Criteria criteria) {
		SelectQuery query = new SelectQueryImpl(new Table("Form_Component"));
		query.addSelectColumn(new Column("Form_Component", "*"));
		Criteria formCriteria = new Criteria(new Column("Form_Component", "FORM_ID"), getFormId(), 0);
		query.setCriteria(criteria == null ? formCriteria : formCriteria.and(criteria));
		query.addSortColumn(new SortColumn("Form_Component", "SEQUENCE_NUMBER", true));
		query.addSortColumn(new SortColumn("Form_Component", "FORM_COMPONENT_ID", true));
		return rows(query, "Form_Component");
	}

	/** The form's field with that label (link) name, or null when there is none. */
	public ZCFormField getFormField(String labelName) {
		List<Row> rows = components(new Criteria(new Column("Form_Component", "LABEL_NAME"), labelName, 0));
		return rows.isEmpty() ? null : new ZCFormField(rows.get(0));
	}

	/** The form's field with that id; MissingMetaObjectException when there is none. */
	public ZCFormField getFormField(Long formComponentId) {
		List<Row> rows = components(new Criteria(new Column("Form_Component", "FORM_COMPONENT_ID"), formComponentId, 0));
		if (rows.isEmpty()) {
			throw new MissingMetaObjectException("No field " + formComponentId + " in form " + getLinkName());
		}
		return new ZCFormField(rows.get(0));
	}

	/** The form's field stored in that column of the form's table; MissingMetaObjectException when there is none. */
	public ZCFormField getFormFieldBasedOnColumnName(String columnName) {
		List<Row> rows = components(new Criteria(new Column("Form_Component", "COLUMN_NAME"), columnName, 0));
		if (rows.isEmpty()) {
			throw new MissingMetaObjectException("No field on column " + columnName + " in form " + getLinkName());
		}
		return new ZCFormField(rows.get(0));
	}

	/** The form's own (not system) fields, in sequence order. */
	public Iterator<ZCFormField> getFormFields() {
		List<ZCFormField> fields = new ArrayList<>();
		for (Row row : components(new Criteria(new Column("Form_Component", "IS_SYSTEM_FIELD"), false, 0))) {
			fields.add(new ZCFormField(row));
		}
		return fields.iterator();
	}

	/** The fields the platform adds to every form (record id, link id ...), in sequence order. */
	public List<ZCFormField> getSystemFields() {
		List<ZCFormField> fields = new ArrayList<>();
		for (Row row : components(new Criteria(new Column("Form_Component", "IS_SYSTEM_FIELD"), true, 0))) {
			fields.add(new ZCFormField(row));
		}
		return fields;
	}

	/** The Form_Component row of the field with that label name, or null when there is none. */
	public Form_Component getFormComponentByLabelName(String labelName) {
		List<Row> rows = components(new Criteria(new Column("Form_Component", "LABEL_NAME"), labelName, 0));
		return rows.isEmpty() ? null : new Form_Component(rows.get(0));
	}

	/** The label name of the form's field with that id; MissingMetaObjectException when there is none. */
	public String getFormComponentLabelName(Long formComponentId) {
		return getFormField(formComponentId).getLabelName();
	}

	private List<Row> viewRows() {
		SelectQuery query = new SelectQueryImpl(new Table("AppCreator_Views"));
		query.addSelectColumn(new Column("AppCreator_Views", "*"));
		query.setCriteria(new Criteria(new Column("AppCreator_Views", "FORM_ID"), getFormId(), 0));
		query.addSortColumn(new SortColumn("AppCreator_Views", "VIEW_ID", true));
		return rows(query, "AppCreator_Views");
	}

	/** The reports of this form. */
	public List<AppCreator_Views> getViews() {
		List<AppCreator_Views> views = new ArrayList<>();
		for (Row row : viewRows()) {
			views.add(new AppCreator_Views(row));
		}
		return views;
	}

	/** The ids of the reports of this form. */
	public List<Long> getViewIdsList() {
		List<Long> viewIds = new ArrayList<>();
		for (Row row : viewRows()) {
			viewIds.add((Long) row.get("VIEW_ID"));
		}
		return viewIds;
	}

	@Override
	public String toString() {
		return "ZCForm" + formRow + pageComponentRow;
	}
}
