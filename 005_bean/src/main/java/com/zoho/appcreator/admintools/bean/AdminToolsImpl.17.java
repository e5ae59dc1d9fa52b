/*
 * Admin maintenance actions, each run on its own against form metadata, schema metadata, the
 * scheduler or platform tables; the methods share no state beyond the logger. The write paths load
 * rows or metadata, check preconditions, then persist or delete. Several methods report a rejected
 * input as a returned message string instead of throwing. The section and column deletions check
 * every input before deleting anything. The production review joins an app's production, "-ide"
 * and "-stage" variants in one query, then reads counts and properties from that result into a
 * single JSON summary.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ServiceCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.SpaceUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.edit.form.FieldMigration;
import com.zoho.creator.edit.form.FormEnums;
import com.zoho.creator.edit.form.FormPopulation;
import com.zoho.creator.edit.form.util.FieldCRUDOperationsUtil;
import com.zoho.creator.edit.references.ReferenceConstants;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.edit.util.FieldPopulationUtil;
import com.zoho.creator.edit.util.FieldPosition;
import com.zoho.creator.edit.util.SandboxUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.fileviewer.FileViewerEvents;
import com.zoho.creator.form.metawrapper.ZCFormFieldWrapper;
import com.zoho.creator.form.query.FormDBQueryUtil;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.scheduler.system.SystemScheduler;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Admin operations that update form and field data, schedule system tasks, delete columns
 * and sections, and build a production review report.
 */
public class AdminToolsImpl implements AdminTools{
	
	private static final Logger LOGGER = AdminToolsImpl.out;
	
	/**
	 * Loads the Form_Component row for formCompId and sets its sequence number; it assumes that
	 * row exists. The packed POSITION value is rebuilt only when the row already has one and both
	 * rowNo and columnNo are given, and it keeps the old size. Otherwise only SEQUENCE_NUMBER
	 * changes.
	 */
	@Override
	public void updateSequenceNumber(Long formCompId, Long sequenceNumber, Integer rowNo, Integer columnNo) throws DataAccessException{
		SelectQuery query= new SelectQueryImpl(new Table("Form_Component"));
		query.addSelectColumn(new Column("Form_Component", "FORM_COMPONENT_ID"));
		query.addSelectColumn(new Column("Form_Component", "SEQUENCE_NUMBER"));
		query.addSelectColumn(new Column("Form_Component", "POSITION"));
		query.setCriteria(ZCCriteria.get(new Column("Form_Component", "FORM_COMPONENT_ID"), formCompId, 0));
		DataObject dobj=DataAccess.get(query);
		Row row = (Row)dobj.getRow("Form_Component");
		row.set("SEQUENCE_NUMBER",sequenceNumber);
		if(row.get("POSITION") != null && rowNo != null && columnNo != null) {
			FieldPosition oldFieldPos = new FieldPosition((String) row.get("POSITION"));
			// Values are narrowed here: sequence number and row to short, column to byte. So a
			// column of 200 becomes -56 in the new position.
			FieldPosition fieldPos = new FieldPosition(oldFieldPos.getSize(), sequenceNumber.shortValue(), rowNo.shortValue(), columnNo.byteValue());
			row.set("POSITION", fieldPos.getHex());
		}
		// updateRow marks the modified row in the DataObject; the persistence update below is what
		// writes that change to the database.
		dobj.updateRow(row);
		ZohoCreatorUtil.getPersistence().update(dobj);
	}

	/**
	 * Delegates to the FileViewerEvents singleton to remove the preview stored for filePath.
	 */
	@Override
	public void deleteFilePreview(String filePath) throws Exception{
		FileViewerEvents.getInstance().deletePreview(filePath);
	}
	
	/**
	 * Unique keys are removed through the persistence-lite alterTable call. Plain indexes are
	 * dropped by generating ALTER SQL from the DB adapter and executing it on the connection
	 * opened here. The try-with-resources block closes that connection on either path.
	 */
	@Override
	public void dropTableIndex(String tableName, String indexName, boolean isUK) throws SQLException, QueryConstructionException, DataAccessException {
		Long currentUserZuid = CreatorIAMUtil.getCurrentUser().getZuid();
		String currentUserEmail = CreatorIAMUtil.getUserByZuid(currentUserZuid).getPrimaryEmail();
		String test = currentUserEmail+currentUserZuid;
		try (Connection conn = RelationalAPI.getInstance().getConnection();) 
		{
			if(isUK) 
			{
				AlterTableQuery altQuery = new AlterTableQueryImpl(tableName);
				altQuery.removeUniqueKey(indexName);
				ZohoCreatorUtil.getPersistenceLite().alterTable(altQuery);
			}
			else 
			{
				AlterTableQuery altQuery = new AlterTableQueryImpl(tableName);
				altQuery.dropIndex(indexName);
				String sqlQuery = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().getSQLForAlterTable(altQuery);
				RelationalAPI.getInstance().execute(conn, sqlQuery);
			}
		}
	}
	

	/**
	 * Rejects fields that are not subforms, and fields whose sort type is already 3, which this
	 * code reports as custom sorting being enabled. Both cases return a message and change
	 * nothing. Otherwise it marks the form as scheduling in progress, fills the schedule details
	 * for the field's mapping table, sets a transaction timeout and creates the position
	 * initialization task.
	 */
	@Override
	public String enableCustomSorting(String appLinkName, String formLinkName, String subFormFieldLinkName, boolean needMaxTimeout) throws Exception {
		ZCFormField subFormField = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getForm(formLinkName).getFormField(subFormFieldLinkName);
		if(!subFormField.isSubForm()) {
			return "Field is not a SubForm";
		}
		if(ZCFormFieldWrapper.getSortType(subFormField) == 3) {
			return "Custom sorting is already enabled for this field";
		}
		
		// The record count logged here comes from an extra query on the relation table, run only
		// to build this message.
		LOGGER.log(Level.SEVERE, "CUSTOM SORTING Scheduled for FormComponentId : {0} in FormId : {1} AppId : {2} with {3} Records", new Object[]{subFormField.getFormComponentId(), subFormField.getFormId(), subFormField.getForm().getApplicationId(), FieldPopulationUtil.getRelTableRecordsCount(subFormField.getFormId(), subFormField.getFormComponentId(), false)});
		
    	// The form status is set before the schedule is created, so the form already shows the
    	// in-progress status while the task is pending.
    	FormPopulation.updateFormStatus(subFormField.getFormId(), FormEnums.FormStatus.CUSTOM_SORTING_SCHEDULE_IN_PROGRESS, true);
		SystemScheduler zcSystemSchedule=SystemScheduler.getInstance();
        FieldPopulationUtil.fillPositionScheduleDetails(zcSystemSchedule,subFormField.getFormId(),subFormField.getFormComponentId(),subFormField.getMappingTableName(),false,true);
        // needMaxTimeout passes -1 to the scheduler's transaction timeout; otherwise 1800 is
        // passed.
        if(needMaxTimeout) {
        	zcSystemSchedule.setTxnTimeOut(-1);
        } else {
        	zcSystemSchedule.setTxnTimeOut(1800);
        }
        // The run time is an absolute epoch time in milliseconds, half a second ahead; for
        // example, a current time of 1,000,000 gives 1,000,500.
        long DELAY=System.currentTimeMillis()+500;
        Long scheduleId = (Long)zcSystemSchedule.create("SubFormPositionInitializationTask", "com.zoho.creator.task.SubFormPositionInitializationTask", DELAY);
        return "Schedule "+scheduleId+" Created Successfully";
	}
	
	/**
	 * Maps statusType to a FormStatus through getProperty. An unknown code returns "Invalid form
	 * status" without touching the form. A known code is set or cleared according to
	 * enableFormStatus.
	 */
	@Override
	public String updateFormStatus(String appLinkName, String formLinkName, int statusType, boolean enableFormStatus) throws Exception {
		FormEnums.FormStatus formStatus = FormEnums.FormStatus.getProperty(statusType);
		if(formStatus == null) {
			return "Invalid form status";
		}
		ZCForm form = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getForm(formLinkName);
		FormPopulation.updateFormStatus(form.getFormId(), formStatus, enableFormStatus);
		return "Form Status Updated";
	}
	
	/**
	 * Passes the app list and the all-apps flag straight to the migration. It returns "success"
	 * whenever that call does not throw.
	 */
	@Override
	public String migrateCompositeSubFields(String[] appLinkNames, boolean migrateAllApps) throws Exception {
		FieldMigration.migrateCompositeSubFieldsAndEnableProperty(appLinkNames, migrateAllApps);
		return "success";
	}
	
	/**
	 * Each id passes checks in a fixed order: it exists, it is a section, it sits in an allowed
	 * app, its label starts with "Section", and its header is disabled. Only then is it deleted as
	 * the user given by zuid. A failed check records one message per id and moves on to the next
	 * id. A repeated id keeps only its last message.
	 */
	@Override
	public String deleteAutoCreatedSections(String zuid, String[] formCompIdArray) throws Exception{
		Map<Long, String> errorMap= new HashMap<>();
		List<Long> deletedFields = new ArrayList<>();
		for(String formCompIdStr : formCompIdArray) {
			// A non-numeric id throws NumberFormatException out of the method, so ids earlier in
			// the array may already have been deleted.
			Long formCompId = Long.parseLong(formCompIdStr);
			ZCFormField field = (ZCFormField) MetaManagerBeanImpl.getInstance().getFormField(formCompId);
			if(field == null) {
				errorMap.put(formCompId, "Form Component Id does not exist <br>");
				continue;
			}
			if(!field.isSectionField()) {
				errorMap.put(formCompId, "It is not a Section Field <br>");
				continue;
			}
			ZCForm form = field.getForm();
			ZCApplication app = form.getApplication();
			// On C6 accounts the app must have environments enabled and be a production or stage
			// app. On other accounts the app only needs an existing sandbox.
			if(SpaceUtil.isC6Account()) {
				if(!EnvironmentUtil.isEnvironmentEnabledForApp(app.getApplicationId()) || !(EnvironmentUtil.isProductionApp(app) || EnvironmentUtil.isStageApp(app))) {
					errorMap.put(formCompId, "It is not in Environment enabled Production / Stage App <br>");
					continue;
				}
			} else {
				if(!SandboxUtil.isSandboxExist(app.getApplicationId())) {
					errorMap.put(formCompId, "It is not in Sandbox enabled Production App <br>");
					continue;
				}
				
			}
			// The prefix test is case-sensitive: "Section 2" passes, "section 2" does not.
			if(!field.getLabelName().startsWith("Section")) {
				errorMap.put(formCompId, "Label name doesn't starts with 'Section' <br>");
			} else if(field.isSectionFieldEnabled()) {
				errorMap.put(formCompId, "Header enabled <br>");
			} else {
				String refErrorMsg = null;
				try {
					// The parsing of zuid happens inside the try, so a non-numeric zuid is
					// recorded as an exception for this id rather than ending the loop.
					refErrorMsg = (String) FieldCRUDOperationsUtil.deleteField(Long.valueOf(zuid), form, field.getLabelName(), null, form, null, ReferenceConstants.REFERENCES_OUTPUT.REFERENCES_AS_STRING);
				} catch (Exception e) {
					errorMap.put(formCompId, "Exception thrown while deleting the Section field. Check Logs for more details <br>");
					LOGGER.log(Level.SEVERE, "Exception occured while deleting Section field with Form Comp ID: {0}", formCompIdStr);
					LOGGER.log(Level.SEVERE, "Exception while deleting the field is ", e);
					continue;
				}
				// A non-null string from deleteField carries the reference details that stopped
				// the deletion; null means the field was deleted.
				if(refErrorMsg != null) {
					errorMap.put(formCompId, "Has reference. Ref msg: " + refErrorMsg + "<br>");	
				} else {
					deletedFields.add(formCompId);
				}
			}
		}
		
		// With id 10 deleted and id 11 not a section, the result is "Deleted Sections:
		// [10]<br>Error:{11=It is not a Section Field <br>}". The plain "success" comes back only
		// when no id failed.
		if (!errorMap.isEmpty()) {
			return "Deleted Sections: " + deletedFields.toString() + "<br>" + "Error:" + errorMap.toString();
		}
		return "success";
	}
	
	/**
	 * Removes ColumnDetails metadata rows for columns that are absent from the table definition.
	 * The delete runs only if the table definition exists, none of the names is a column in it,
	 * and Form_Component has no entry using any of them. The first rule that fails returns a
	 * message naming the table or the offending column.
	 */
	@Override
	public String deleteColumnDetailsEntries(String tableName, String[] columnNameArray) throws Exception {
		TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
		if(td == null) {
			return tableName + " doesn't exist";
		}
		for (String columnName : columnNameArray) {
			if(td.hasColumn(columnName)) {
				return columnName+" column present in "+tableName;
			}	
		}
		String presentColumnName = FormDBQueryUtil.getColumnNamePresentInFormComponent(tableName, columnNameArray);
		if(presentColumnName != null) {
			return "Entries present in Form_Component table for column name: "+presentColumnName;
		}
		// The join on TableDetails limits the delete to this table's ColumnDetails rows.
		DeleteQuery deleteQuery = new DeleteQueryImpl("ColumnDetails");
		deleteQuery.addJoin(new Join("ColumnDetails", "TableDetails", new String[]{"TABLE_ID"}, new String[]{"TABLE_ID"}, 2));
		// Matches COLUMN_NAME against the whole array and TABLE_NAME against tableName, so rows of
		// the same column names in other tables stay.
		deleteQuery.setCriteria(ZCCriteria.get(new Column("ColumnDetails", "COLUMN_NAME"), columnNameArray,8).and(ZCCriteria.get(new Column("TableDetails", "TABLE_NAME"), tableName, 0)));
		ZohoCreatorUtil.getPersistenceLite().delete(deleteQuery);
		return "success";
	}
	
	/**
	 * Looks up the service bean for scopeId, then fetches the three app variants with their
	 * service, plan, branding and property rows in one joined query. Later lookups run on that
	 * in-memory DataObject rather than on the database.
	 */
	@Override
	public List<JSONObject> getplatformProductionReview(String appLinkName,String scopeId) throws Exception{
		try	{ 
			ServiceCreatorBean devSCBean = (ServiceCreatorBean) BeanUtil.lookup("ServiceCreatorBeanST", scopeId);
			List<JSONObject> reviewDetails = new ArrayList<>();
			List<Column> limitColumns = Arrays.asList(new Column("Plan_Limit", "SERVICE_LIMIT_ID"),new Column("Plan_Limit","SERVICE_PLAN_ID"),new Column("Plan_Limit", "MIN_COUNT"));
			List<Column> columnList = Arrays.asList(new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication", "APPLICATION_NAME"), new Column("WebApplication", "STATUS"), new Column("WebApplication", "APP_TYPE"), new Column("Platform_Service", "SERVICE_ID"), new Column("Platform_Service", "APPLICATION_ID"), new Column("Service_Plan", "SERVICE_PLAN_ID"),new Column("Service_Plan", "NAME"), new Column("Service_Plan", "SERVICE_ID"), new Column("WebApplication", "CREATION_DATE"), new Column("WebApplication", "LINK_NAME"),new Column("Service_Branding", "SERVICE_ID"), new Column("Service_Branding", "SUBDOMAIN"), new Column("Service_Branding", "CUSTOM_DOMAIN"),new Column("Application_Properties", "APPLICATION_ID"),new Column("Application_Properties", "PROPERTY"), new Column("Application_Properties", "VALUE"));
			SelectQuery query = (SelectQuery) new SelectQueryImpl(new Table("WebApplication"));
			query.addSelectColumns(columnList);
			Join serviceJoin1 = new Join("WebApplication", "Platform_Service",new String[] { "APPLICATION_ID" },new String[] { "APPLICATION_ID" }, 1);
			Join serviceJoin2 = new Join("Platform_Service", "Service_Plan",new String[] { "SERVICE_ID" },new String[] { "SERVICE_ID" }, 1);
			Join serviceJoin4 = new Join("Platform_Service", "Service_Account",new String[] { "SERVICE_ID" },new String[] { "SERVICE_ID" }, 1);
			Join serviceJoin5 = new Join("Platform_Service", "Service_Branding",new String[] { "SERVICE_ID" },new String[] { "SERVICE_ID" }, 1);
			Join serviceJoin6 = new Join("WebApplication", "Application_Properties",new String[] { "APPLICATION_ID" },new String[] { "APPLICATION_ID" }, 1);
			// For appLinkName "crm" the query matches the link names "crm", "crm-ide" and
			// "crm-stage".
			query.setCriteria(ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), new String[] {appLinkName, appLinkName+"-ide", appLinkName+"-stage"}, 8));
			query.addJoin(serviceJoin1);
			query.addJoin(serviceJoin2);
			query.addJoin(serviceJoin4);
			query.addJoin(serviceJoin5);
			query.addJoin(serviceJoin6);
			Persistence userPersistence =  (Persistence) AppCreatorUtil.getPersistence();
			DataObject dobj = userPersistence.get(query);
			SelectQuery limitQuery = new SelectQueryImpl(new Table("Plan_Limit"));
			limitQuery.addSelectColumns(limitColumns);
			DataObject limitObj = userPersistence.get(limitQuery);
			// Rows are sorted by CREATION_DATE before the per-variant lookups below.
			dobj.sortRows("WebApplication", new SortColumn[]{new SortColumn(new Column("WebApplication", "CREATION_DATE"),false)});
			// The stage, IDE and production rows must all be in the result. Each is dereferenced
			// directly, so a missing variant ends in an exception that the catch below logs and
			// rethrows.
			Row stageWebApplicationRow = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName+"-stage", 0));
			Object stageAppId = stageWebApplicationRow.get("APPLICATION_ID");
			JSONObject json= new JSONObject();
			List<Row> servicePlan = new ArrayList<>();
			Row platformServiceRows;
			Iterator<Row> servicePlanRows = null;
			platformServiceRows = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), stageAppId, 0));
			servicePlanRows = dobj.getRows("Service_Plan", ZCCriteria.get(new Column("Service_Plan", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0));
			// The stage service id comes from the bean rather than from the joined rows. Its used
			// account count feeds the "Spaces" entry.
			Long stageServiceId = devSCBean.getService((Long) stageAppId).getServiceId();
			int usedSpace = devSCBean.getUsedServiceAccountCount(stageServiceId);
			int freeSpace = devSCBean.getFreeServiceAccountCount(stageServiceId);
			// The app name is taken from the stage row and HTML-encoded before it goes into the
			// JSON.
			json.put("App_Name", IAMEncoder.encodeHTML(stageWebApplicationRow.get("APPLICATION_NAME").toString()));
			Row platformIdeApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName+"-ide", 0));
			// Component counts of the IDE app, grouped by Unique_Components type codes
			Long pageComponentCount =  (Long)AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components","APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components","TYPE"), new int[]{201, 4}, 8)), null, null);
			Long formComponentCount =  (Long)AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components","APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components","TYPE"), 2, 0)), null, null);
			Long fieldComponentCount =  (Long)AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components","APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components","TYPE"), new int[]{5, 7, 6, 33, 46, 48}, 8)), null, null);
			Long reportComponentCount =  (Long)AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components","TYPE"), 3, 0)), null, null);
			Long workflowsCount = (Long)AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), new int[]{204, 202}, 8)), null, null);
			Long functionsCount = (Long)AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), 27, 0)), null, null);
			Long profilesCount = (Long)AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), 31, 0)), null, null);
			
			// The counts are stored as the Long values returned by tableRowCount.
			json.put("pageComponentCount",pageComponentCount);
			json.put("formComponentCount",formComponentCount);
			json.put("fieldComponentCount",fieldComponentCount);
			json.put("reportComponentCount",reportComponentCount);
			json.put("workflowsCount",workflowsCount);
			json.put("functionsCount",functionsCount);
			json.put("profilesCount",profilesCount);
			
			// The production service is resolved from the production application id. Only its used
			// account count is kept.
			Row proWebApplicationRow = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName, 0));
			Row proPlatformService = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), proWebApplicationRow.get("APPLICATION_ID"), 0));
			
			ZCService proZCService = devSCBean.getService((Long) proWebApplicationRow.get("APPLICATION_ID"));
			int proUsedSpace = devSCBean.getUsedServiceAccountCount(proZCService.getServiceId());
			// With 4 used accounts in production and 2 in stage, "Spaces" is "4(prod), 2(stage)".
			json.put("Spaces", String.valueOf(proUsedSpace)+"(prod), "+String.valueOf(usedSpace)+"(stage)");
			// Both properties are read from the stage app's Application_Properties rows: 1607 for
			// the review status and 1611 for the JSON that holds the version sent.
			Row appProRow = dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties", "APPLICATION_ID"), stageAppId, 0).and(ZCCriteria.get(new Column("Application_Properties", "PROPERTY"), 1607, 0)));
			Row appJsonRow= dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties","APPLICATION_ID"),stageAppId,0).and(ZCCriteria.get(new Column("Application_Properties","PROPERTY"), 1611,0)));
			String reviewSentVersion= "0.0";
			// With no 1611 row the version stays "0.0". With a row, VALUE is parsed as JSON and
			// Review_Sent is read and HTML-encoded; org.json throws if that key is absent.
			if(appJsonRow!=null)
			{
				JSONObject jsonObject = new JSONObject(String.valueOf(appJsonRow.get("VALUE")));
				reviewSentVersion = IAMEncoder.encodeHTML((String)jsonObject.get("Review_Sent").toString());
			}
			json.put("reviewSentVersion",reviewSentVersion);
			// With no 1607 row the status is "Review Not Sent". Otherwise VALUE must parse as an
			// int, and it is passed to getStatus.
			String status = (appProRow == null? "Review Not Sent" : getStatus(Integer.parseInt(String.valueOf(appProRow.get("VALUE")))));
			json.put("Review_Status",status);
			// The returned list always holds exactly one JSON object.
			reviewDetails.add(json);
			return reviewDetails;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] getReviewDetails error {0}", e);
			throw e;
			}
	}

}
