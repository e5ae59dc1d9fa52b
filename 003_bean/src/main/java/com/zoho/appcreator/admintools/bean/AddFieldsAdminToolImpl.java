/*
 * Adds new fields to an existing form's database table and records them in the application's
 * metadata. Callers get the field holders from a form bean and resolve the table name from the
 * application and form link names. They then call executeAlterQuery, which adds the columns with
 * an index or unique key per column, and populateCreatorMeta, which registers the fields and
 * matching key constraints. rollBackAlterQuery drops the same columns again. Both steps build
 * constraint names the same way, from the column name plus "_IDX" or "_uk", so table and
 * constraint metadata stay matched.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.IndexColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.UniqueKeyDefinition;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.zoho.creator.cpa.keyconstraint.FormIndex;
import com.zoho.creator.cpa.keyconstraint.FormIndexConstraint;
import com.zoho.creator.cpa.keyconstraint.FormIndexField;
import com.zoho.creator.cpa.keyconstraint.FormUKConstraint;
import com.zoho.creator.cpa.keyconstraint.KeyConstraintManager;
import com.zoho.creator.cpa.keyconstraint.meta.KCFormFieldMeta;
import com.zoho.creator.cpa.keyconstraint.meta.KCFormMeta;
import com.zoho.creator.cpa.util.CPAUtil;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.edit.form.FieldPopulation;
import com.zoho.creator.edit.form.bean.FormDetailsBean;
import com.zoho.creator.edit.util.FieldPopulationUtil;
import com.zoho.creator.packages.v2.form.FormFieldDetailsHolder;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddFieldsAdminToolImpl implements AddFieldsAdminTool {

	private static final Logger LOGGER = Logger.getLogger(AddFieldsAdminToolImpl.class.getName());
	
	@Override
	public List<FormFieldDetailsHolder> getFieldDetailsHolder(FormDetailsBean formDetailsBean) throws Exception {
		return FieldPopulationUtil.getFormFieldDetailsHolders(formDetailsBean);
	}

	@Override
	public String getTableName(String appLinkName, String formLinkName) throws Exception {
		// Resolves the form through its application, then reads the physical table name that the
		// alter steps need.
		return CPAImplUtil.MMB.getApplication(appLinkName).getForm(formLinkName).getTableName();
	}

	@Override
	public void executeAlterQuery(String tableName, List<FormFieldDetailsHolder> fieldDetailsHolders) throws Exception
	{
		// Every new column, index and unique key goes into this one query, so the table is changed
		// by a single alterTable call.
		AlterTableQuery alterQuery = new AlterTableQueryImpl(tableName);
		
		for(FormFieldDetailsHolder formFieldDetailsHolder : fieldDetailsHolders)
		{
			alterQuery.addColumn(formFieldDetailsHolder.getColumnDefinition());
			// The index check comes first, so a field marked both index and unique gets only the
			// index: column "COL1" gets "COL1_IDX" and no "COL1_uk". populateCreatorMeta makes the
			// same choice.
			if(formFieldDetailsHolder.getIsIndexColumn())
			{
				IndexDefinition indexDefinition = new IndexDefinition();
				String columnName = formFieldDetailsHolder.getColumnDefinition().getColumnName();
				indexDefinition.setName(columnName+"_IDX");
				indexDefinition.addIndexColumnDefinition(new IndexColumnDefinition(columnName));
				alterQuery.addIndex(indexDefinition);
			}
			else if(formFieldDetailsHolder.getFormComponentBean().getIsUnique()) {
				UniqueKeyDefinition uniqueKeyDefinition = new UniqueKeyDefinition();
				String columnName = formFieldDetailsHolder.getColumnDefinition().getColumnName();
				uniqueKeyDefinition.setName(columnName+"_uk");
				uniqueKeyDefinition.addColumn(columnName);
				alterQuery.addUniqueKey(uniqueKeyDefinition);
			}
		}
		LOGGER.log(Level.SEVERE, "AddFieldsTool : Starting Alter Query");
		RelationalAPI.getInstance().alterTable(alterQuery);
		LOGGER.log(Level.SEVERE, "AddFieldsTool : Alter Query Completed");

		try
		{
			LOGGER.log(Level.SEVERE, "AddFieldsTool : Starting Mickey Meta Population");
			// The same query is passed again with execution turned off, so DataAccess takes in the
			// change without the table being altered a second time.
			alterQuery.setIsExecutable(false);
			DataAccess.alterTable(alterQuery);
			LOGGER.log(Level.SEVERE, "AddFieldsTool : Mickey Meta Population Completed");
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE, "AddFieldsTool : Exception in Mickey Meta Population {0}, {1}", new Object[] {ex, CPAUtil.getStackTraces(ex.getStackTrace())});
			LOGGER.log(Level.SEVERE, "AddFieldsTool : Starting Alter Query Revert");
			// If the second pass fails, a fresh query drops every column just added, so the table
			// does not keep columns that DataAccess never recorded. The original exception is then
			// rethrown so the caller still sees the failure.
			alterQuery = new AlterTableQueryImpl(tableName);
			for(FormFieldDetailsHolder formFieldDetailsHolder : fieldDetailsHolders)
			{
				alterQuery.removeColumn(formFieldDetailsHolder.getColumnDefinition().getColumnName());
			}
			RelationalAPI.getInstance().alterTable(alterQuery);
			LOGGER.log(Level.SEVERE, "AddFieldsTool : Alter Query Revert Completed");
			throw ex;
		}
	}
	
	@Override
	public void populateCreatorMeta(String appLinkName, String formLinkName, List<FormFieldDetailsHolder> fieldDetailsHolders) throws Exception
	{
		LOGGER.log(Level.SEVERE, "AddFieldsTool : Starting Creator Meta Population");
		
		// Stays false when no field needs an index or unique key, so the form id and form meta are
		// never loaded in that case.
		boolean hasKeyConstraint = false;
		for(FormFieldDetailsHolder formFieldDetailsHolder : fieldDetailsHolders)
		{
			// Every field is added before the form meta below is loaded, and that meta is then
			// searched by column name for each constrained field.
			FieldPopulation.addField(formFieldDetailsHolder.getFormComponentBean());
			// Once set, the flag stays true because of the short-circuit or.
			hasKeyConstraint = hasKeyConstraint || formFieldDetailsHolder.getIsIndexColumn() || formFieldDetailsHolder.getFormComponentBean().getIsUnique();
		}
		
		if(hasKeyConstraint)
		{
			Long formId = CPAImplUtil.MMB.getApplication(appLinkName).getForm(formLinkName).getFormId();
			KCFormMeta kcFormMeta = new KCFormMeta(formId);
			
			// Applies the same index-before-unique precedence as executeAlterQuery, so the
			// metadata constraints match the table.
			for(FormFieldDetailsHolder formFieldDetailsHolder : fieldDetailsHolders) {
				
				if (formFieldDetailsHolder.getIsIndexColumn()) {
					
					String columName = formFieldDetailsHolder.getColumnDefinition().getColumnName();
					
					KCFormFieldMeta kcFormFieldMeta = kcFormMeta.getFormFieldByColumnName(columName);
					
					FormIndex formIndex = new FormIndex();
					formIndex.setIndexName(columName + "_IDX");
					FormIndexField formIndexField = new FormIndexField();
					formIndexField.setFormCompId(kcFormFieldMeta.getFormComponentId());
					formIndex.setFields(new FormIndexField[] { formIndexField });
					// Each field gets its own createIndexConstraints call rather than one batched
					// call.
					KeyConstraintManager.getInstance().createIndexConstraints(formId, false, new FormIndexConstraint[] { formIndex });
					
				} else if (formFieldDetailsHolder.getFormComponentBean().getIsUnique()) {
					
					String columName = formFieldDetailsHolder.getColumnDefinition().getColumnName();
					
					KCFormFieldMeta kcFormFieldMeta = kcFormMeta.getFormFieldByColumnName(columName);
					
					FormUKConstraint formUKConstraint = new FormUKConstraint();
					formUKConstraint.setConstraintName(columName+"_uk");
					formUKConstraint.setFormCompIds( new Long[]{kcFormFieldMeta.getFormComponentId()});
					// A unique constraint goes through the same createIndexConstraints call as an
					// index, passed as a FormIndexConstraint.
					KeyConstraintManager.getInstance().createIndexConstraints(formId, false, new FormIndexConstraint[] { formUKConstraint });
					
				}
			}
		}
		
		LOGGER.log(Level.SEVERE, "AddFieldsTool : Creator Meta Population Completed");
	}

	@Override
	public void rollBackAlterQuery(String tableName, List<FormFieldDetailsHolder> fieldDetailsHolders) throws Exception {
		LOGGER.log(Level.SEVERE, "AddFieldsTool : Starting Alter Query and Mickey Meta Revert");
		
		// Removes only the columns; the column names come from the same holders used to add them.
		AlterTableQuery alterQuery = new AlterTableQueryImpl(tableName);
		for (FormFieldDetailsHolder formFieldDetailsHolder : fieldDetailsHolders) {
			alterQuery.removeColumn(formFieldDetailsHolder.getColumnDefinition().getColumnName());
		}

		// This revert goes through DataAccess with the query left executable, unlike the
		// non-executable pass in executeAlterQuery.
		DataAccess.alterTable(alterQuery);
		LOGGER.log(Level.SEVERE, "AddFieldsTool : Alter Query and Mickey Meta Revert Completed");
		
	}
}
