/*
 * A caller builds the holders once with getFieldDetailsHolder, resolves the table from the app and
 * form link names, then passes that table name and those holders to executeAlterQuery and
 * populateCreatorMeta, or to rollBackAlterQuery to undo the ALTER.
 */
package com.zoho.appcreator.admintools.bean;

import com.zoho.creator.edit.form.bean.FormDetailsBean;
import com.zoho.creator.packages.v2.form.FormFieldDetailsHolder;

import java.util.List;

/**
 * Adds fields to an existing form in steps: alter the form's table, then record the fields in the form's meta,
 * with a rollback for the table step.
 */
public interface AddFieldsAdminTool {

	public List<FormFieldDetailsHolder> getFieldDetailsHolder(FormDetailsBean formDetailsBean) throws Exception;

	public String getTableName(String appLinkName, String formLinkName) throws Exception;

	public void executeAlterQuery(String tableName, List<FormFieldDetailsHolder> fieldDetailsHolders) throws Exception;

	public void populateCreatorMeta(String appLinkName, String formLinkName, List<FormFieldDetailsHolder> fieldDetailsHolders) throws Exception;

	public void rollBackAlterQuery(String tableName, List<FormFieldDetailsHolder> fieldDetailsHolders) throws Exception;
}
