/*
 * Provides admin-tool operations: mail integration sync status, deep-link SHA updates, an
 * app-export dry run, inspection and actions on system connections, and bulk creation of demo
 * users. Most methods hand off to static utilities or singletons and turn their results into a
 * boolean, a message string or a JSONObject. validateAppExport regenerates the script definition
 * of every exportable component and collects failures instead of stopping at the first one.
 * populateDemoUsers numbers its new users after those already in the demo registry and writes them
 * all in one batched insert.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.SpaceUtil;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.zoho.commons.db.rdbms.InsertStatement;
import com.zoho.commons.db.rdbms.enums.BasicDataType;
import com.zoho.creator.authorization.util.ShareSettingsUtil;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.cpa.util.CPAUtil;
import com.zoho.creator.deluge.dszip.AppDSOperations;
import com.zoho.creator.deluge.util.DSGenerationUtil;
import com.zoho.creator.deluge.util.ErrorUtil;
import com.zoho.creator.deluge.util.GenerateScript;
import com.zoho.creator.edit.util.MobileAppsUtil;
import com.zoho.creator.entitymodel.appcreator.Application_Functions;
import com.zoho.creator.entitymodel.appcreator.ZCPages;
import com.zoho.creator.iengine.constants.AuthType;
import com.zoho.creator.iengine.constants.Connections;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dao.connector.ZCConnector;
import com.zoho.creator.iengine.dto.connection.ConnectionInfo;
import com.zoho.creator.iengine.integrator.zohocheckout.PaymentSettingIntegrator;
import com.zoho.creator.ipaas.processor.zeptomail.ZeptoMailProcessor;
import com.zoho.creator.ipaas.util.ConnectionUtil;
import com.zoho.creator.live.blueprint.metaWrapper.ZCBlueprint;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCAnalyticsReport;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCView;
import com.zoho.creator.metaobject.approval.ZCApproval;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.packages.v2.util.PackageConstants;
import com.zoho.creator.page.content.PageDelugeContent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {

	/**
	 * Three cases: a status of -1 does nothing and returns false; 0 unlinks through
	 * deLinkZemIntegration and returns its result; any other value updates the stored status. The
	 * update counts as a success only when it reports exactly one affected row, so zero rows or
	 * several rows both give false.
	 */
	@Override
	public boolean changeZeptoMailSyncStatus(int statusToBeUpdated, boolean triggerAPIDelink) throws Exception {
		if (statusToBeUpdated != -1) {
			if(statusToBeUpdated == 0)
			{
				return ZeptoMailProcessor.getInstance().deLinkZemIntegration(triggerAPIDelink);
			}
			else
			{
				// The first argument is passed as -1 and the requested status as the second.
				int rowCount = ZeptoMailProcessor.getInstance().updateZemIntegrationStatus(-1, statusToBeUpdated);
				if (rowCount == 1) {
					return true;
				}	
			}
		}
		return false;
	}

	/**
	 * Returns a readable message rather than a flag. A false result from updateDeepLinkSHA is
	 * reported as no active signed app for the application, whatever else caused it.
	 */
	@Override
	public String updateDeepLinkSHA(Long appId, int mobileAppType, String sha) {
		boolean isUpdated = MobileAppsUtil.updateDeepLinkSHA(appId, mobileAppType, sha);
		return isUpdated ? "SHA updated for this application :: " + appId + " & Mobile apptype :: " + mobileAppType : "Active signed app not present for this application :: " +  appId;
	}

	/**
	 * Regenerates definitions for forms, reports, analytics reports, pages, workflows, approvals,
	 * blueprints and functions, in that order. Each component is tried alone, so one broken
	 * component adds an entry to Error_List and the rest are still checked. A failure outside
	 * those inner try blocks, such as the application lookup or a list fetch, is caught by the
	 * outer handler. The result then holds only an Error message and no Error_List.
	 */
	@Override
	public JSONObject validateAppExport(Long scopeID, String appLinkName) throws Exception {
		JSONObject resultJSON = new JSONObject();
		try {
			ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
			String content = "";
			List<JSONObject> errorList = new ArrayList();
			// validate FORM
			List<ZCForm> forms = DSGenerationUtil.getFormList(app, com.zoho.creator.deluge.dszip.AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCForm zcform : forms) { // To generate Deluge Definition of Forms.
				try {
					// Initial values are reloaded for each component, so keys put in for one
					// component never carry over to the next.
					HashMap<String, Object> initialValues = com.zoho.creator.deluge.util.GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID), scopeID, app);
					initialValues.put("isDefinition", true);
					initialValues.put("form", zcform);
					content = com.zoho.creator.deluge.util.GenerateScript.getFormDefinitionStr(initialValues);
				} catch (Exception e) {
					// Each error entry records the component's link name, an id, its component
					// type, the exception text and its stack trace.
					errorList.add(ErrorUtil.errorHandler(zcform.getFormLinkName(), zcform.getPageId(), PackageConstants.CreatorComponentType.FORM.getStringValue(), e.toString(),e.getStackTrace()));
				}
			}
			
			// validate REPORT
            List<ZCView> view = DSGenerationUtil.getViewList(app, AppDSOperations.DSExportContext.APP_EXPORT,new Object());
			for (ZCView zcview : view) { // To generate Deluge definition of Reports.
				try {
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID), scopeID,app);
					initialValues.put("isDefinition", true);
					initialValues.put("view", zcview);
					content = GenerateScript.getViewDefinitionStr(initialValues);
				} catch (Exception e) {
					errorList.add(ErrorUtil.errorHandler(zcview.getComponentName(), zcview.getPageId(), PackageConstants.CreatorComponentType.REPORT.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			
			// validate ANALYTICS
			List<ZCAnalyticsReport> report = DSGenerationUtil.getReportList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCAnalyticsReport zcReport : report) { // To generate Deluge definition of Report.
				try {
					// The report is looked up again on the application by its link name, and that
					// object, not the list element, is passed to the generator.
					ZCAnalyticsReport viewName = app.getReport(zcReport.getReportLinkName());
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID), scopeID, app);
					initialValues.put("isDefinition", true);
					initialValues.put("report", viewName);

					content = GenerateScript.getReportDefinitionStr(initialValues);
				} catch (Exception e) {
					errorList.add(ErrorUtil.errorHandler(zcReport.getReportLinkName(), zcReport.getPageId(), PackageConstants.CreatorComponentType.REPORT.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			
			// validate PAGE
			List<ZCPages> pages = DSGenerationUtil.getZCPageList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCPages zcpage : pages) {
				try {
					// Pages are rendered from their id alone, with an empty string as the second
					// argument, and do not use the initial values map.
					content = PageDelugeContent.getDSString(zcpage.getZcpagesId(),"");
				} catch (Exception e) {
					String pageLinkName = zcpage.getZcpagesIdBean().getComponentName();
					errorList.add(ErrorUtil.errorHandler(pageLinkName, zcpage.getZcpagesId(), PackageConstants.CreatorComponentType.PAGE.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			
			// validate WORKFLOW
			Map<String, List<String>> workflow = DSGenerationUtil.getWorkflowList(app,AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			// Only the keys FormWf, CustomFunction, ScheduledWf and PaymentWf are handled.
			// Workflows under any other key are skipped without being checked.
			Iterator<Map.Entry<String, List<String>>> workflows = workflow.entrySet().iterator();
			while (workflows.hasNext()) {
				Map.Entry<String, List<String>> workflowEntry = workflows.next();
				String key = workflowEntry.getKey();

				if (key.equals("FormWf")) {
					List<String> formWorkflow = workflow.get("FormWf");
					for (String workflowLinkName : formWorkflow) { 	// To generate Deluge Definition of Form Workflow
						try {
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID), scopeID, app);
							initialValues.put("isDefinition", true);
							// Each workflow branch passes its own wfType: 1 here, 5 for custom
							// functions, 7 for payment and 2 for approvals. Scheduled workflows
							// take their type from the stored workflow entity.
							initialValues.put("wfType", 1);
							initialValues.put("zcworkflowname", workflowLinkName);

							if (initialValues.get("wfType").equals(1)) {
								// New-style form workflows also pass their sub-event setting, so
								// the generator can include it in the definition.
								if (app.getWorkflow(workflowLinkName).isNewFormWorkflow()) {
									initialValues.put("workflowSubAction", app.getWorkflow(workflowLinkName).getWorkflowExecuteforSubEvent());
								}
							}
							content = GenerateScript.getAppWFDefinition(initialValues);
						} catch (Exception e) {
							// The workflow id is looked up again inside the handler, so the error
							// entry carries the stored id of the failing workflow.
							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, PackageConstants.CreatorComponentType.FORMWORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
					}
				} else if (key.equals("CustomFunction")) {
					List<String> reportWorkFlow = workflow.get("CustomFunction");
					for (String workflowLinkName : reportWorkFlow) {	//To generate Deluge Definition of Custom Function Report Workflow
						try {
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID), scopeID, app);
							initialValues.put("isDefinition", true);
							initialValues.put("wfType", 5);
							initialValues.put("zcworkflowname", workflowLinkName);
							content = GenerateScript.getAppWFDefinition(initialValues);
						} catch (Exception e) {
							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, PackageConstants.CreatorComponentType.REPORT_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
					}
				} else if (key.equals("ScheduledWf")) {
					List<String> scheduleWorkFlow = workflow.get("ScheduledWf");
					for (String workflowLinkName : scheduleWorkFlow) { //To generate Deluge Definition of Scheduled Workflow
						// The type is read before the try block, so a failed entity lookup here is
						// caught by the outer handler, not by the per-workflow one.
						int workflowType = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getType();
						try {
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID), scopeID, app);
							initialValues.put("isDefinition", true);
							initialValues.put("wfType", workflowType);
							initialValues.put("zcworkflowname", workflowLinkName);
							content = GenerateScript.getAppWFDefinition(initialValues);
						} catch (Exception e) {
							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, PackageConstants.CreatorComponentType.SCHEDULE_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
					}
				} else if (key.equals("PaymentWf")) {
					List<String> payment = workflow.get("PaymentWf");
					for (String workflowLinkName : payment) { // To generate Deluge Definition of Payment Workflow
						try {
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID), scopeID, app);
							initialValues.put("isDefinition", true);
							initialValues.put("wfType", 7);
							initialValues.put("zcworkflowname", workflowLinkName);
							content = GenerateScript.getAppWFDefinition(initialValues);
						} catch (Exception e) {
							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, PackageConstants.CreatorComponentType.PAYMENT_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
					}
				} 
			}
			
			// validate APPROVAL WORKFLOW
			List<ZCApproval> approval = DSGenerationUtil.getAprrovalObjList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCApproval aprvl : approval) {	// To generate Deluge Definition of Approval Workflow
				try {
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID), scopeID, app);
					initialValues.put("isDefinition", true);
					initialValues.put("formLinkName", aprvl.getFormLinkName());
					initialValues.put("wfType", 2);
					initialValues.put("zcworkflowname", aprvl.getApprovalLinkName());
					content = GenerateScript.getAppWFDefinition(initialValues);
				} catch (Exception e) {
					errorList.add(ErrorUtil.errorHandler(aprvl.getApprovalLinkName(), aprvl.getApprovalId(), PackageConstants.CreatorComponentType.APPROVAL_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			
			// validate BLUEPRINT
			List<ZCBlueprint> zcBlueprints = DSGenerationUtil.getBlueprints(app,AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCBlueprint blueprint : zcBlueprints) { // To generate Deluge Definition of Blueprint
				ZCForm form = blueprint.getForm();
				try {
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID), scopeID, app);
					initialValues.put("isDefinition", true);
					// The blueprint's form link name and the application itself are passed in,
					// along with the blueprint name.
					initialValues.put("formLinkName", form.getFormLinkName());
					initialValues.put("app", app);
					initialValues.put("blueprintName", blueprint.getLinkName());
					content = GenerateScript.getBlueprintDefinition(initialValues);
				} catch (Exception e) {
					errorList.add(ErrorUtil.errorHandler(blueprint.getLinkName(), blueprint.getBlueprintId(), PackageConstants.CreatorComponentType.BLUEPRINT_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			
			// validate FUNCTION
			Iterator<Application_Functions> functions = app.getAppWorkflowDetails().getFunctions();
			while (functions.hasNext()) {
				Application_Functions func = functions.next();
				Long functionId = func.getFunctionId();
				// The complete name may be qualified by a namespace, and it is split on the last
				// dot below.
				String completeFunctionName = app.getCompleteFunctionName(functionId);
				try{
					String functionName = "";
					String nameSpace = "";
					// Example: "billing.tax.calc" gives function "calc" and namespace
					// "billing.tax". "Default.calc" gives "calc" with an empty namespace, because
					// Default in any letter case means no namespace. A name with no dot is used
					// whole, with an empty namespace.
					if (completeFunctionName.contains(".")) {
						functionName = completeFunctionName.substring(completeFunctionName.lastIndexOf(".") + 1);
						nameSpace = completeFunctionName.substring(0, completeFunctionName.lastIndexOf("."));
						nameSpace = nameSpace.equalsIgnoreCase("Default") ? "" : nameSpace;
					} else {
						functionName = completeFunctionName;
					}
					int language = 0;
					// The function id is resolved again from the split name and namespace before
					// generation, with language 0, an empty string and false as the remaining
					// arguments.
					content = GenerateScript.getWorkflowStringForFuncId(scopeID, app.getApplicationId(), app.getFunctionRow(functionName, nameSpace).getFunctionId(), language, "", false);
				} catch (Exception e) {
					errorList.add(ErrorUtil.errorHandler(completeFunctionName, func.getFunctionId(), PackageConstants.CreatorComponentType.FUNCTION.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			resultJSON.put("Error_List", errorList);
		} catch(Exception e) {
			resultJSON.put("Error", e.getMessage());
		}
		return resultJSON;
	}

	/**
	 * Returns an empty object when the link name is null or empty, or when no connection exists
	 * for the mapped system service. Otherwise it returns the connector names, config params,
	 * connected flag and a sanitized authDetails object. authDetails stays empty when there is no
	 * auth info.
	 */
	@Override
	public JSONObject fetchSystemConnectionDetails(String connectorLinkName) throws Exception {
		JSONObject respObj = new JSONObject();
		if(StringUtils.isNotEmpty(connectorLinkName)) {
			ZCConnection systemConnection = ZCConnection.getInstance(Connections.SystemService.fromServiceLinkName(connectorLinkName));
			if(systemConnection != null) {
				ZCConnector connector = systemConnection.getConnector();
				JSONObject configParams =systemConnection.getConfigParams();
				JSONObject authInfo = systemConnection.getAuthDetails();
				JSONObject authObj = new JSONObject();
				if(authInfo != null && !authInfo.isEmpty()) {
					// Falls back from ticket to accessToken, and to an empty string when neither
					// key is present, since optString defaults to "".
					String ticket = authInfo.optString("ticket", authInfo.optString("accessToken"));
					int ticketType = authInfo.optInt("ticketType", -1);
					String adminZuid = authInfo.optString("adminUserZUID");
					// A present type is shown as number plus type string, for example 3 becomes "3
					// - " followed by that AuthType's string. A missing type is stored as the
					// plain integer -1.
					authObj.put("ticketType", ticketType != -1 ? ticketType+" - "+AuthType.fromValue(ticketType).getTypeString() : ticketType);
					authObj.put("adminZuid", adminZuid);
					// Only the masked form of the ticket is put in the response.
					authObj.put("ticket", maskString(ticket));
				}
				respObj.put("serviceLinkName", connector.getLinkName());
				respObj.put("serviceDisplayName", connector.getDisplayName());
				respObj.put("configParams", configParams);
				respObj.put("isConnected", systemConnection.isConnected());
				respObj.put("authDetails", authObj);
			}
		}
		return respObj;
	}

	/**
	 * The link name is mapped first to a SystemIntegration and then to its SystemService to find
	 * the connection. An empty name or a missing connection makes the call do nothing. A null
	 * actionType throws NullPointerException at the string switch, and an unknown one does
	 * nothing.
	 */
	@Override
	public void doSystemIntegrationAction(String connectorLinkName, String actionType, JSONObject configParams, boolean needDowngrade) throws Exception {
		if(StringUtils.isNotEmpty(connectorLinkName)) {
			Connections.SystemIntegration systemIntegration = Connections.SystemIntegration.fromServiceLinkName(connectorLinkName);
			Connections.SystemService systemService = systemIntegration.getSystemService();
			ZCConnection systemConnection = ZCConnection.getInstance(systemService);
			if(systemConnection != null) {
				systemConnection.getConnector();
				switch(actionType) {
					case "revokeAuthorization":
						// Unlinking is skipped when the connection is not currently connected, so
						// revoking twice has no further effect.
						if(systemConnection.isConnected()) {
							ConnectionUtil.unlinkSystemIntegration(systemIntegration);
						}
						break;
					case "updateConfigParams":
						// When a downgrade is requested, the organization configuration change
						// with deactivate_integration set to true runs before the new config
						// params are saved.
						if(needDowngrade) {
							JSONObject params = new JSONObject();
							params.put("deactivate_integration", true);
							PaymentSettingIntegrator paymentSettingIntegrator = PaymentSettingIntegrator.getInstance();
							paymentSettingIntegrator.doOrgConfigurationChanges(params);
						}
						ConnectionInfo connectionInfo = new ConnectionInfo();
						connectionInfo.setConnectionId(systemConnection.getConnectionId());
						// The update always targets the production environment id, whatever
						// environment the caller is in.
						connectionInfo.setEnvironmentId(com.zoho.creator.ipaas.util.EnvironmentUtil.getProductionEnvironmentId());
						connectionInfo.setConfigParams(configParams);
						com.zoho.creator.ipaas.util.ConnectionUtil.updateConfigParam(connectionInfo, true);
						break;
				}
			}
		}
	}

	/**
	 * Appends count demo users after the ones already in the registry. Example: with 10 existing
	 * and count 5, rows demouser_11 to demouser_15 are created. A null count throws
	 * NullPointerException on unboxing in the loop bound.
	 */
	@Override
	public void populateDemoUsers(Integer count) throws Exception {
		Long registryId = getDemoUserRegistryId("Demo Users");
		int existingDemoUserCount = existingDemoUserCount(registryId);
		// A LinkedHashSet keeps insertion order, so setValue positions 1 to 11 below must follow
		// exactly this column order.
		LinkedHashSet<Column> columns = new LinkedHashSet<>();
		columns.add(new Column("MyUsers", "USER_ID"));
		columns.add(new Column("MyUsers", "USER_NAME"));
		columns.add(new Column("MyUsers", "EMAIL_ID"));
		columns.add(new Column("MyUsers", "ROLE"));
		columns.add(new Column("MyUsers", "ZUID"));
		columns.add(new Column("MyUsers", "CONFIRMATION_STATUS"));
		columns.add(new Column("MyUsers", "REGISTRY_ID"));
		columns.add(new Column("MyUsers", "ZC_ACCOUNT_ID"));
		columns.add(new Column("MyUsers", "TEMP_EMAIL_ID"));
		columns.add(new Column("MyUsers", "CREATED_DATETIME"));
		columns.add(new Column("MyUsers", "MODIFIED_DATETIME"));
		// The table definition is needed to generate unique USER_ID values for each row.
		TableDefinition td = MetaDataUtil.getTableDefinitionByName("MyUsers");
		// Try-with-resources closes the insert statement even when adding or executing the batch
		// fails.
		try (InsertStatement insertStatement = CreatorDataAccess.getDBAccess()
				.getInsertStatement("MyUsers", columns)) {
			for (int i = (existingDemoUserCount + 1); i <= (existingDemoUserCount + count); i++) {
				// The same generated address fills both EMAIL_ID and TEMP_EMAIL_ID.
				String email = "demouser_" + i + "@demousers.example";
				insertStatement.setValue(1, BasicDataType.BIGINT, CPAUtil.generateUniqueValue(td, "USER_ID"));
				insertStatement.setValue(2, BasicDataType.CHAR, "demouser_" + i);
				insertStatement.setValue(3, BasicDataType.CHAR, email);
				insertStatement.setValue(4, BasicDataType.BIGINT, "4");
				// ZUID is a negative number derived from the sequence number. For example, i = 3
				// gives -503, so later runs that continue the numbering give distinct values.
				insertStatement.setValue(5, BasicDataType.BIGINT, -(500 + i));
				insertStatement.setValue(6, BasicDataType.CHAR, "ACCEPTED");
				insertStatement.setValue(7, BasicDataType.BIGINT, registryId);
				insertStatement.setValue(8, BasicDataType.BIGINT, getAccountId());
				insertStatement.setValue(9, BasicDataType.CHAR, email);
				// Created and modified times are taken by separate calls, so they may differ by a
				// few milliseconds.
				insertStatement.setValue(10, BasicDataType.BIGINT, System.currentTimeMillis());
				insertStatement.setValue(11, BasicDataType.BIGINT, System.currentTimeMillis());
				insertStatement.addBatch();
			}
			// All rows are sent in a single batch after the loop, and nothing is written until
			// this call.
			insertStatement.executeBatch();
		}
	}

	/**
	 * Turns a missing registry into a RuntimeException, so populateDemoUsers stops before any
	 * insert is prepared.
	 */
	private Long getDemoUserRegistryId(String registryType) throws Exception {
		Long registryId = ShareSettingsUtil.getRegistryIdByName(registryType);
		if (registryId == null) {
			throw new RuntimeException("Registry ID not found");
		}
		return registryId;
	}

	/**
	 * Reads the account id from the metadata manager's current account. populateDemoUsers calls
	 * this once per row.
	 */
	private Long getAccountId() {
		return MetaManagerBeanImpl.getInstance().getAccount().getAccountId();
	}
}
