package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.appcreator.util.SpaceUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.edit.form.FieldMigration;
import com.zoho.creator.edit.form.FormConstants;
import com.zoho.creator.edit.form.FormEnums;
import com.zoho.creator.edit.form.FormPopulation;
import com.zoho.creator.edit.form.util.FieldCRUDOperationsUtil;
import com.zoho.creator.edit.form.util.FormCRUDOperationsUtil;
import com.zoho.creator.edit.references.ReferenceConstants;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.edit.util.FieldPopulationUtil;
import com.zoho.creator.edit.util.FieldPosition;
import com.zoho.creator.edit.util.SandboxUtil;
import com.zoho.creator.edit.util.WorkflowUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.fileviewer.FileViewerEvents;
import com.zoho.creator.form.metawrapper.ZCFormFieldWrapper;
import com.zoho.creator.form.query.FormDBQueryUtil;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.scheduler.system.SystemScheduler;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Admin operations that act directly on applications, forms, fields and metadata tables. Most
 * methods return a status string or JSON rather than throwing for expected rejections.
 */
public class AdminToolsImpl implements AdminTools {

	private static final Logger LOGGER = AdminToolsImpl.out;

	@Override
	public JSONObject migrateAllHiddenWorkflows(Long appId) throws Exception {
		JSONObject resultObject = new JSONObject();
		// Failures are reported through STATUS and MESSAGE in the returned JSON instead of being
		// thrown.
		try {
			WorkflowUtil.migrateHiddenLinkName(appId);
			resultObject.put("STATUS", "SUCCESS");
			resultObject.put("MESSAGE", "Migration Successfully");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			resultObject.put("STATUS", "ERROR");
			resultObject.put("MESSAGE", e.getMessage());
		}
		return resultObject;
	}

	@Override
	public List<Long> fetchZuids() {
		List<Long> zuids = new ArrayList<>();
		try {
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
			Criteria criteriaZuid = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 5);
			Criteria criteriaRole = ZCCriteria.get(new Column("MyUsers", "ROLE"), DataModelConstants.ELIGIBLE_USER_ROLES, 8);
			Criteria criteriaStatus = ZCCriteria.get(new Column("MyUsers", "STATUS"), "Active", 0);
			Criteria myUsersCriteria = criteriaZuid.and(criteriaRole).and(criteriaStatus);

			myUsersQuery.setCriteria(myUsersCriteria);
			DataObject myUserDobj = DataAccess.get(myUsersQuery);
			Iterator<Row> userRowsItr = myUserDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()) {
				Row myUsersRow = userRowsItr.next();
				zuids.add(((Long) myUsersRow.get("ZUID")));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);
		}
		return zuids;
	}

	@Override
	public List<String> fetchNotAcceptedUsers() {
		List<String> emailId = new ArrayList<>();
		try {
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "EMAIL_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "STATUS"));
			Criteria criteriaZuid = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 0);
			Criteria criteriaRole = ZCCriteria.get(new Column("MyUsers", "ROLE"), DataModelConstants.ELIGIBLE_USER_ROLES, 8);
			// Active and Not Accepted
			Criteria criteriaStatus = ZCCriteria.get(new Column("MyUsers", "STATUS"), "Active", 0);
			Criteria myUsersCriteria = criteriaZuid.and(criteriaRole).and(criteriaStatus);
			myUsersQuery.setCriteria(myUsersCriteria);
			DataObject myUsersDobj = DataAccess.get(myUsersQuery);
			Iterator<Row> userRowsItr = myUsersDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()) {
				Row myUsersRow = userRowsItr.next();
				emailId.add(((String) myUsersRow.get("EMAIL_ID")));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);
		}
		return emailId;
	}

	@Override
	public Map<Long, String> getPortalZuidsMap(String appLinkName) {
		Map<Long, String> zuidsVsAppNamesMap = new HashMap<>(); 
		Map<Long, String> appNamesMap = new HashMap<>(); 
		try {
			// MyAppUsers is the base table, so only users linked to an application appear. Rows
			// are then read back from each joined table separately.
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyAppUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));

			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "APPLICATION_ID"));
			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "MYAPPUSER_ID"));

			myUsersQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
			myUsersQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_NAME"));
			myUsersQuery.addSelectColumn(new Column("WebApplication", "LINK_NAME"));

			Join myAppUsersJoin = new Join("MyAppUsers", "MyUsers", new String[] {"USER_ID"}, new String[] {"USER_ID"}, 2);
			Join webAppJoin = new Join("MyAppUsers", "WebApplication", new String[] {"APPLICATION_ID"}, new String[] {"APPLICATION_ID"}, 2);
			myUsersQuery.addJoin(myAppUsersJoin);
			myUsersQuery.addJoin(webAppJoin);

			Criteria myUsersCriteria = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 5);
			myUsersCriteria = myUsersCriteria.and(new Column("MyUsers", "ROLE"), "6", 0);
			myUsersCriteria = myUsersCriteria.and(new Column("MyUsers", "STATUS"), "Active", 0);
			// A null appLinkName leaves the app unfiltered, so users of every app are returned.
			if(appLinkName != null) {
				myUsersCriteria = myUsersCriteria.and(new Column("WebApplication", "LINK_NAME"), appLinkName, 0);
			}
			myUsersQuery.setCriteria(myUsersCriteria);
			DataObject myUsersDobj = DataAccess.get(myUsersQuery);
			Iterator<Row> userRowsItr = myUsersDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()) {
				Row myUsersRow = userRowsItr.next();
				Long userId = ((Long) myUsersRow.get("USER_ID"));
				// getRow yields one MyAppUsers row per user, and the result is keyed by ZUID. A
				// user in several apps is therefore mapped to just one app name.
				Row myAppUsersRow = myUsersDobj.getRow("MyAppUsers", ZCCriteria.get(new Column("MyAppUsers", "USER_ID"), userId, 0));
				if(myAppUsersRow != null) {
					Long appId = ((Long) myAppUsersRow.get("APPLICATION_ID"));
					// Caches names per application, so each WebApplication row is looked up once
					// however many users share the app.
					if(!appNamesMap.containsKey(appId)) {
						Row webAppRow = myUsersDobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "APPLICATION_ID"), appId, 0));
						appNamesMap.put(appId, ((String) webAppRow.get("APPLICATION_NAME")));
					}
					zuidsVsAppNamesMap.put(((Long) myUsersRow.get("ZUID")), appNamesMap.get(appId));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);
		}
		return zuidsVsAppNamesMap;
	}

	@Override
	public List<HashMap<String, Object>> getFormRelatedReferences(String statusType, String appLinkName, String formLinkName, String subFormLinkName, String fieldLinkName) throws Exception {
		ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
		ZCForm form = app.getForm(formLinkName);
		// Only the exact string "Form" selects form references. Any other value looks up field
		// references.
		if(statusType.equals("Form")) {
			return FormCRUDOperationsUtil.getCommonFormReferences(form, ReferenceConstants.References_Category.FORMDELETION, null);
		} else {
			ZCFormField formField;
			if(StringUtils.isBlank(subFormLinkName)) {
				formField = form.getFormField(fieldLinkName);
			} else {
				// For a subform, fieldLinkName is resolved in the form the subform field refers
				// to, not in the parent form.
				ZCFormField subformMainField = form.getFormField(subFormLinkName);
				ZCForm refForm = (ZCForm)subformMainField.getRefForm();
				formField = refForm.getFormField(fieldLinkName);
			}
			return FieldCRUDOperationsUtil.getCommonFieldReferences(formField, ReferenceConstants.References_Category.FIELDDELETION, null);
		}
	}

	@Override
	public void updateSequenceNumber(Long formCompId, Long sequenceNumber, Integer rowNo, Integer columnNo) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Form_Component"));
		query.addSelectColumn(new Column("Form_Component", "FORM_COMPONENT_ID"));
		query.addSelectColumn(new Column("Form_Component", "SEQUENCE_NUMBER"));
		query.addSelectColumn(new Column("Form_Component", "POSITION"));
		query.setCriteria(ZCCriteria.get(new Column("Form_Component", "FORM_COMPONENT_ID"), formCompId, 0));

		DataObject dobj = DataAccess.get(query);
		// Expects formCompId to match exactly one Form_Component row.
		Row row = dobj.getRow("Form_Component");
		row.set("SEQUENCE_NUMBER", sequenceNumber);
		// POSITION is rewritten only if it already exists and both rowNo and columnNo are given.
		// Otherwise only SEQUENCE_NUMBER changes.
		if(row.get("POSITION") != null && rowNo != null && columnNo != null) {
			FieldPosition oldFieldPos = new FieldPosition((String)row.get("POSITION"));
			// Size is carried over from the old position, while sequence and row are narrowed to
			// short and column to byte. Out-of-range values wrap: sequenceNumber 70000 becomes
			// 4464 and columnNo 300 becomes 44.
			FieldPosition fieldPos = new FieldPosition(oldFieldPos.getSize(), sequenceNumber.shortValue(), rowNo.shortValue(), columnNo.byteValue());
			row.set("POSITION", fieldPos.getHex());
		}
		dobj.updateRow(row);
		ZohoCreatorUtil.getPersistence().update(dobj);
	}

	@Override
	public void deleteFilePreview(String filePath) throws Exception{
		FileViewerEvents.getInstance().deletePreview(filePath);
	}

	@Override
	public void dropTableIndex(String tableName, String indexName, boolean isUK) throws SQLException, QueryConstructionException, DataAccessException {
		Long currentUserZuid = CreatorIAMUtil.getCurrentUser().getZuid();
		String currentUserEmail = CreatorIAMUtil.getUserByZuid(currentUserZuid).getPrimaryEmail();
		String test = currentUserEmail+currentUserZuid;
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			AlterTableQuery altQuery = new AlterTableQueryImpl(tableName);
			// A unique key goes through the persistence layer's alterTable. A plain index is
			// dropped by running the generated SQL on the opened connection.
			if(isUK){
				altQuery.removeUniqueKey(indexName);
				ZohoCreatorUtil.getPersistenceLite().alterTable(altQuery);
			}
			else {
				altQuery.dropIndex(indexName);
				String sqlQuery = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().getSQLForAlterTable(altQuery);
				RelationalAPI.getInstance().execute(conn, sqlQuery);
			}
		}
	}

	@Override
	public String enableCustomSorting(String appLinkName, String formLinkName, String subFormFieldLinkName, boolean needMaxTimeout) throws Exception {

		ZCFormField subFormField = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getForm(formLinkName).getFormField(subFormFieldLinkName);

		if(!subFormField.isSubForm()) {
			return "Field is not a SubForm";
		}

		// Calling again after sorting is enabled creates no second schedule.
		if(ZCFormFieldWrapper.getSortType(subFormField).intValue() == FormConstants.CUSTOM_SORTING) {
			return "Custom sorting is already enabled for this field";
		}

		// The relation-table record count is queried on every call just for this log line.
		LOGGER.log(Level.SEVERE,"CUSTOM SORTING Scheduled for FormComponentId : {0} in FormId : {1} AppId : {2} with {3} Records",new Object[] {subFormField.getFormComponentId(),subFormField.getFormId(),subFormField.getForm().getApplicationId(),FieldPopulationUtil.getRelTableRecordsCount(subFormField.getFormId(), subFormField.getFormComponentId(), false)});
		// The form is flagged as scheduled before the task is created. If scheduling fails
		// afterwards, the status stays set.
		FormPopulation.updateFormStatus(subFormField.getFormId(), FormEnums.FormStatus.CUSTOM_SORTING_SCHEDULE_IN_PROGRESS, true);

		SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
		FieldPopulationUtil.fillPositionScheduleDetails(zcSystemSchedule, subFormField.getFormId(), subFormField.getFormComponentId(),subFormField.getMappingTableName(), false, true);
		
		if(needMaxTimeout) {
			zcSystemSchedule.setTxnTimeOut(-1);
		} else {
			zcSystemSchedule.setTxnTimeOut(1800);
		}
		// Absolute start time in epoch milliseconds, 500 ms from now.
		long DELAY = System.currentTimeMillis() + 500L;

		Long scheduleId = zcSystemSchedule.create("SubFormPositionInitializationTask", "com.zoho.creator.task.SubFormPositionInitializationTask", DELAY);

		return "Schedule " + scheduleId + " Created Successfully";
	}

	@Override
	public String updateFormStatus(String appLinkName, String formLinkName, int statusType, boolean enableFormStatus) throws Exception {

		FormEnums.FormStatus formStatus = FormEnums.FormStatus.getProperty(statusType);
		// An unknown status code leaves the form untouched.
		if(formStatus == null) {
			return "Invalid form status";
		}
		ZCForm form = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getForm(formLinkName);

		FormPopulation.updateFormStatus(form.getFormId(), formStatus, enableFormStatus);

		return "Form Status Updated";
	}

	@Override
	public String migrateCompositeSubFields(String[] appLinkNames, boolean migrateAllApps) throws Exception {
		FieldMigration.migrateCompositeSubFieldsAndEnableProperty(appLinkNames, migrateAllApps);
		return "success";
	}

	@Override
	public String deleteAutoCreatedSections(String zuid, String[] formCompIdArray) throws Exception {
		Map<Long, String> errorMap = new HashMap<>();
		List<Long> deletedFields = new ArrayList<>();
		for(String formCompIdStr : formCompIdArray) {
			// A non-numeric id throws and aborts the loop. Sections already deleted for earlier
			// ids stay deleted.
			Long formCompId = Long.parseLong(formCompIdStr);
			ZCFormField field = MetaManagerBeanImpl.getInstance().getFormField(formCompId);
			if(field == null) {
				errorMap.put(formCompId, "Form Component Id does not exist <br>");
			}
			else if(!field.isSectionField()) {
				errorMap.put(formCompId, "It is not a Section Field <br>");
			}
			else {
				ZCForm form = field.getForm();
				ZCApplication app = form.getApplication();
				// C6 accounts need an environment-enabled production or stage app. Other accounts
				// need an app that has a sandbox.
				if(SpaceUtil.isC6Account()) {
					if(!EnvironmentUtil.isEnvironmentEnabledForApp(app.getApplicationId())
							|| (!EnvironmentUtil.isProductionApp(app) && !EnvironmentUtil.isStageApp(app))) {
						errorMap.put(formCompId, "It is not in Environment enabled Production / Stage App <br>");
						continue;
					}
				}
				else {
					if(!SandboxUtil.isSandboxExist(app.getApplicationId())) {
						errorMap.put(formCompId, "It is not in Sandbox enabled Production App <br>");
						continue;
					}
				}
				// Only sections whose label starts with "Section" and whose header is not enabled
				// are deleted.
				if(!field.getLabelName().startsWith("Section")) {
					errorMap.put(formCompId, "Label name doesn't starts with 'Section' <br>");
				}
				else if(field.isSectionFieldEnabled()) {
					errorMap.put(formCompId, "Header enabled <br>");
				}
				else {
					String refErrorMsg = null;
					try {
						refErrorMsg = (String) FieldCRUDOperationsUtil.deleteField(Long.valueOf(zuid), form, field.getLabelName(), null, form, null, ReferenceConstants.REFERENCES_OUTPUT.REFERENCES_AS_STRING);
					} catch (Exception e) {
						errorMap.put(formCompId, "Exception thrown while deleting the Section field. Check Logs for more details <br>");
						LOGGER.log(Level.SEVERE, "Exception occured while deleting Section field with Form Comp ID: {0}", formCompIdStr);
						LOGGER.log(Level.SEVERE, "Exception while deleting the field is ", e);
						continue;
					}
					// A non-null message means references blocked the deletion, so the field is
					// reported rather than counted as deleted.
					if(refErrorMsg != null) {
						errorMap.put(formCompId, "Has reference. Ref msg: " + refErrorMsg + "<br>");
					} else {
						deletedFields.add(formCompId);
					}
				}
			}
		}
		// "success" is returned only when every id was deleted. Otherwise both the deleted ids and
		// the per-id errors are listed, with <br> separators for HTML display.
		if(!errorMap.isEmpty()) {
			return "Deleted Sections: " + deletedFields.toString() + "<br>Error:" + errorMap.toString();
		}
		return "success";
	}

	@Override
	public String deleteColumnDetailsEntries(String tableName, String[] columnNameArray) throws Exception {
		TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
		if(td == null) {
			return tableName + " doesn't exist";
		}
		// Each given column must match a TableDetails row for this table, otherwise no deletion is
		// attempted.
		if(FormDBQueryUtil.getMatchingRowsCount(tableName, columnNameArray) != columnNameArray.length) {
			return "One of the given Column contains different table name in TableDetails";
		}
		DataSet ds = FormDBQueryUtil.getFirstRow(tableName);
		// A column that is still present in the data table must not lose its ColumnDetails entry
		for(String columnName : columnNameArray) {
			try {
				ds.findColumn(columnName);
				// The method stops at the first column still present, so nothing is deleted unless
				// every given column is gone from the data table.
				return columnName + " present in " + tableName;
			} catch(Exception exp) {
				// Only a "Column Not Found" message counts as the column being absent from the
				// data table. Any other failure is rethrown, so the check depends on that exact
				// message text.
				if(!exp.getMessage().contains("Column Not Found")) {
					throw exp;
				}
			}
		}
		String presentColumnName = FormDBQueryUtil.getColumnNamePresentInFormComponent(tableName, columnNameArray);
		if(presentColumnName != null) {
			return "Entries present in Form_Component table for column name: " + presentColumnName;
		}

		DeleteQuery deleteQuery = new DeleteQueryImpl("ColumnDetails");
		deleteQuery.addJoin(new Join("ColumnDetails", "TableDetails", new String[]{"TABLE_ID"}, new String[]{"TABLE_ID"}, 2));
		// The join on TableDetails limits the delete to this table's ColumnDetails rows. A column
		// with the same name in another table keeps its entry.
		deleteQuery.setCriteria(ZCCriteria.get(new Column("ColumnDetails", "COLUMN_NAME"), columnNameArray, 8).and(ZCCriteria.get(new Column("TableDetails", "TABLE_NAME"), tableName, 0)));
		ZohoCreatorUtil.getPersistenceLite().delete(deleteQuery);
		return "success";
	}
}
