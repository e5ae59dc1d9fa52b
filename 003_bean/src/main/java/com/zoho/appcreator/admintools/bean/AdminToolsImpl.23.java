package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.SpaceUtil;
import com.zoho.creator.deluge.dszip.AppDSOperations;
import com.zoho.creator.deluge.util.DSGenerationUtil;
import com.zoho.creator.deluge.util.ErrorUtil;
import com.zoho.creator.deluge.util.GenerateScript;
import com.zoho.creator.entitymodel.appcreator.Application_Functions;
import com.zoho.creator.entitymodel.appcreator.ZCPages;
import com.zoho.creator.iengine.constants.AuthType;
import com.zoho.creator.iengine.constants.Connections;
import com.zoho.creator.iengine.constants.Connections.SystemIntegration;
import com.zoho.creator.iengine.constants.Connections.SystemService;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dao.connection.ZCConnection.ConnectionType;
import com.zoho.creator.iengine.dao.connector.ZCConnector;
import com.zoho.creator.iengine.dao.service.ZCIntegService;
import com.zoho.creator.iengine.dto.connection.ConnectionAuthInfo;
import com.zoho.creator.iengine.dto.connection.ConnectionInfo;
import com.zoho.creator.iengine.integrator.zohocheckout.PaymentSettingIntegrator;
import com.zoho.creator.ipaas.util.ConnectionUtil;
import com.zoho.creator.ipaas.util.EnvironmentUtil;
import com.zoho.creator.live.blueprint.metaWrapper.ZCBlueprint;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCAnalyticsReport;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCView;
import com.zoho.creator.metaobject.approval.ZCApproval;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import com.zoho.creator.packages.v2.util.PackageConstants.CreatorComponentType;
import com.zoho.creator.page.content.PageDelugeContent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools
{
	// Generates the script of every exported component only to collect the ones that fail; the generated text is not used.
	@Override
	public JSONObject validateAppExport(Long scopeID,String appLinkName) throws Exception
	{
		JSONObject resultJSON = new JSONObject();
		try
		{
			ZCApplication app=MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
			String content ="";
			List<JSONObject> errorList = new ArrayList<>();
			List<ZCForm> forms = DSGenerationUtil.getFormList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCForm zcform : forms)
			{
				try
				{
					// A fresh map is loaded for each component, so keys set for one component
					// never carry over to the next.
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
					initialValues.put("isDefinition", true);
					initialValues.put("form",zcform );
					content=GenerateScript.getFormDefinitionStr(initialValues);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(zcform.getFormLinkName(), zcform.getPageId(), CreatorComponentType.FORM.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			List<ZCView> view = DSGenerationUtil.getViewList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCView zcview : view)
			{
				try
				{
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
					initialValues.put("isDefinition", true);
					initialValues.put("view",zcview);
					content=GenerateScript.getViewDefinitionStr(initialValues);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(zcview.getComponentName(), zcview.getPageId(), CreatorComponentType.REPORT.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			List<ZCAnalyticsReport> report = DSGenerationUtil.getReportList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCAnalyticsReport zcReport : report)
			{
				try
				{
					// The report is fetched again from the application by link name, and that
					// instance is what the generator receives.
					ZCAnalyticsReport viewName = app.getReport(zcReport.getReportLinkName());
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
					initialValues.put("isDefinition", true);
					initialValues.put("report",viewName);
					content=GenerateScript.getReportDefinitionStr(initialValues);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(zcReport.getReportLinkName(), zcReport.getPageId(), CreatorComponentType.REPORT.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			List<ZCPages> pages = DSGenerationUtil.getZCPageList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for(ZCPages zcpage:pages)
			{
				try
				{
					content =PageDelugeContent.getDSString(zcpage.getZcpagesId(), "");
				}
				catch(Exception e)
				{
					String pageLinkName =zcpage.getZcpagesIdBean().getComponentName();
					errorList.add(ErrorUtil.errorHandler(pageLinkName, zcpage.getZcpagesId(), CreatorComponentType.PAGE.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			Map<String, List<String>> workflow = DSGenerationUtil.getWorkflowList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			// Only the four keys below are checked; entries under any other key are skipped
			// without being validated.
			for (Map.Entry<String, java.util.List<String>>  workflows : workflow.entrySet()) 
			{
				String key=workflows.getKey();
				if(key.equals("FormWf"))
				{
					List<String> formWorkflow =  workflow.get("FormWf");
					for(String workflowLinkName:formWorkflow)
					{
						try
						{
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
							initialValues.put("isDefinition", true);
							initialValues.put("wfType",1);
							initialValues.put("zcworkflowname",workflowLinkName);
							// The sub-event action is added only for workflows that report
							// themselves as new form workflows.
							if(initialValues.get("wfType").equals(1) && app.getWorkflow(workflowLinkName).isNewFormWorkflow())
							{
								initialValues.put("workflowSubAction",app.getWorkflow(workflowLinkName).getWorkflowExecuteforSubEvent());
							}
							content = GenerateScript.getAppWFDefinition(initialValues);	
						}
						catch(Exception e)
						{
							// The id lookup runs inside the catch, so if it also throws, the
							// exception reaches the outer catch and stops the remaining
							// components.
							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, CreatorComponentType.FORMWORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
					}
				}
				else if(key.equals("CustomFunction"))
				{
					List<String> reportWorkFlow =  workflow.get("CustomFunction");
					for(String workflowLinkName:reportWorkFlow)
					{
						try
						{
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
							initialValues.put("isDefinition", true);
							initialValues.put("wfType",5);
							initialValues.put("zcworkflowname",workflowLinkName);
							content= GenerateScript.getAppWFDefinition(initialValues);
						}
						catch(Exception e)
						{
							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, CreatorComponentType.REPORT_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
					}
				}
				else if(key.equals("ScheduledWf"))
				{
					List<String> scheduleWorkFlow =  workflow.get("ScheduledWf");
					for(String workflowLinkName:scheduleWorkFlow)
					{
						// The workflow type is read outside the try, so a failure to find the
						// entity skips the per-item error list and ends the whole validation in
						// the outer catch, leaving only "Error" in the result.
						int workflowType = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getType();
						try
						{
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
							initialValues.put("isDefinition", true);
							initialValues.put("wfType",workflowType);
							initialValues.put("zcworkflowname",workflowLinkName);
							content= GenerateScript.getAppWFDefinition(initialValues);
						}
						catch(Exception e)
						{
							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, CreatorComponentType.SCHEDULE_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
	 				}
				}
				else if(key.equals("PaymentWf"))
				{
					List<String> payment =  workflow.get("PaymentWf");
					for(String workflowLinkName:payment)
					{
						try
						{
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
							initialValues.put("isDefinition", true);
							initialValues.put("wfType",7);
							initialValues.put("zcworkflowname",workflowLinkName);
							content= GenerateScript.getAppWFDefinition(initialValues);
						}
						catch(Exception e)
						{

							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();			
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, CreatorComponentType.PAYMENT_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
					}
				}
			}
			List<ZCApproval> approval = DSGenerationUtil.getAprrovalObjList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCApproval aprvl : approval) 
			{
				try
				{
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
					initialValues.put("isDefinition", true);
					initialValues.put("formLinkName", aprvl.getFormLinkName());
					// Approvals are generated as workflow type 2 and also need the form link name
					// in addition to the approval link name.
					initialValues.put("wfType", 2);
					initialValues.put("zcworkflowname", aprvl.getApprovalLinkName());
					content= GenerateScript.getAppWFDefinition(initialValues);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(aprvl.getApprovalLinkName(), aprvl.getApprovalId(), CreatorComponentType.APPROVAL_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			List<ZCBlueprint> zcBlueprints= DSGenerationUtil.getBlueprints(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for(ZCBlueprint blueprint : zcBlueprints)
			{
				ZCForm form = blueprint.getForm();
				try
				{
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
					initialValues.put("isDefinition", true);
					initialValues.put("formLinkName", form.getFormLinkName());
					initialValues.put("app", app);
					initialValues.put("blueprintName", blueprint.getLinkName());
					content= GenerateScript.getBlueprintDefinition(initialValues);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(blueprint.getLinkName(), blueprint.getBlueprintId(), CreatorComponentType.BLUEPRINT_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}	
			Iterator<Application_Functions> functions = app.getAppWorkflowDetails().getFunctions();
			while (functions.hasNext()) 
			{
				Application_Functions func = functions.next();
				Long functionId = func.getFunctionId();
				String completeFunctionName = app.getCompleteFunctionName(functionId);
				try
				{
					String functionName = "";
					String nameSpace = "";
					// Splits at the last dot, so "ns.sub.fn" gives namespace "ns.sub" and function
					// "fn"; a name without a dot keeps an empty namespace.
					if(completeFunctionName.contains("."))
					{
						functionName = completeFunctionName.substring(completeFunctionName.lastIndexOf(".")+1);
						nameSpace = completeFunctionName.substring(0,completeFunctionName.lastIndexOf("."));
						// The "Default" namespace, in any letter case, is looked up as the empty
						// namespace, so "default.fn" resolves like "fn".
						nameSpace = nameSpace.equalsIgnoreCase("Default")?"":nameSpace;
					}
					else
					{
						functionName = completeFunctionName;
					}
					
					int language=0;
					// The function is looked up again by its split name and namespace, so the id
					// passed here comes from that lookup rather than from func.
					content = GenerateScript.getWorkflowStringForFuncId(scopeID, app.getApplicationId(), app.getFunctionRow(functionName, nameSpace).getFunctionId(), language, "", false);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(completeFunctionName, func.getFunctionId(), CreatorComponentType.FUNCTION.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			// On success the result holds only "Error_List", which may be empty; on an unexpected
			// failure it holds only "Error" with the exception message.
			resultJSON.put("Error_List", errorList);
		}
		catch(Exception e)
		{
			resultJSON.put("Error", e.getMessage());
		}
		return resultJSON;
	}

	@Override
	public JSONObject fetchSystemConnectionDetails(String connectorLinkName) throws Exception
	{
		JSONObject respObj = new JSONObject();
		// An empty link name, or no system connection for it, returns an empty object.
		if(StringUtils.isNotEmpty(connectorLinkName))
		{
			ZCConnection systemConnection = ZCConnection.getInstance(Connections.SystemService.fromServiceLinkName(connectorLinkName));
			if(systemConnection != null)
			{
				ZCConnector connector = systemConnection.getConnector();
				JSONObject configParams = systemConnection.getConfigParams();
				JSONObject authInfo = systemConnection.getAuthDetails();
				JSONObject authObj = new JSONObject();
				// authDetails stays an empty object when the connection has no auth details.
				if(authInfo != null && !authInfo.isEmpty())
				{
					// Falls back to "accessToken" when there is no "ticket" key; if neither is
					// present the masked value is built from an empty string.
					String ticket = authInfo.optString("ticket",authInfo.optString("accessToken"));
					int ticketType = authInfo.optInt("ticketType",-1);
					String adminZuid = authInfo.optString("adminUserZUID");
					// A missing ticketType stays as the raw -1; otherwise it is shown as "<number>
					// - <type string>", e.g. 2 becomes "2 - " followed by the AuthType string for
					// 2.
					authObj.put("ticketType",ticketType != -1 ?ticketType+" - "+AuthType.fromValue(ticketType).getTypeString() : ticketType);
					authObj.put("adminZuid", adminZuid);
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

	@Override
	public void doSystemIntegrationAction(String connectorLinkName,String actionType, JSONObject configParams, boolean needDowngrade) throws Exception
	{
		if(StringUtils.isNotEmpty(connectorLinkName))
		{
			SystemIntegration systemIntegration = Connections.SystemIntegration.fromServiceLinkName(connectorLinkName);
			SystemService systemService = systemIntegration.getSystemService();
			ZCConnection systemConnection = ZCConnection.getInstance(systemService);
			if(systemConnection != null)
			{
				systemConnection.getConnector();
				switch (actionType) 
				{
					case "revokeAuthorization":
					{
						// Unlinking only happens for a connected integration, so revoking an
						// unconnected one does nothing.
						if(systemConnection.isConnected())
						{
							ConnectionUtil.unlinkSystemIntegration(systemIntegration);
						}
						break;
					}
					case "updateConfigParams":
					{
						// When needDowngrade is set, the organisation payment configuration is
						// deactivated before the connection's config params are replaced.
						if(needDowngrade)
						{
							JSONObject params = new JSONObject();
							params.put("deactivate_integration",true);
							PaymentSettingIntegrator paymentSettingIntegrator = PaymentSettingIntegrator.getInstance();
							paymentSettingIntegrator.doOrgConfigurationChanges(params);
						}
						ConnectionInfo connectionInfo = new ConnectionInfo();
						connectionInfo.setConnectionId(systemConnection.getConnectionId());
						// The update always targets the production environment.
						connectionInfo.setEnvironmentId(EnvironmentUtil.getProductionEnvironmentId());
						connectionInfo.setConfigParams(configParams);
						ConnectionUtil.updateConfigParam(connectionInfo, true);
						break;
					}
					// Any other action type is ignored without error.
					default:
						break;
				}
			}
		}
	}
	
	@Override
	public Long createAdminConnection(String scopeId,String connectorLinkName,JSONObject configParams) throws Exception 
	{
		Long connectionId = null;
		// Creates nothing and returns null unless a link name and at least one config param are
		// given.
		if(StringUtils.isNotEmpty(connectorLinkName) && configParams.length() > 0)
		{
			// The super admin is recorded as creator, owner and modifier of both the connection
			// and its auth info; the caller's scope is stored only as sharedBy.
			Long createdBy = ZCAccountUsers.getInstance().getSuperAdminUserId();
			SystemService systemService = Connections.SystemService.fromServiceLinkName(connectorLinkName);
			ZCIntegService integService = ZCIntegService.getInstance(ZCIntegService.ProvisionType.PUBLIC,systemService.getServiceLinkName());
			ConnectionInfo connInfo = new ConnectionInfo(ConnectionType.SYSTEM);
			connInfo.setIntegService(integService);
			connInfo.setDisplayName(integService.getDisplayName());
			connInfo.setLinkName(systemService.getConnectionLinkName());
			connInfo.setConfigParams(configParams);
			connInfo.setCreatedBy(createdBy);
			connInfo.setOwner(createdBy);
			connInfo.setModifiedBy(createdBy);
			connInfo.setSharedBy(scopeId);
			ConnectionAuthInfo connectionAuthInfo = new ConnectionAuthInfo();
			connectionAuthInfo.setCreatedBy(createdBy);
			connInfo.setConnectionAuthInfo(connectionAuthInfo);
			connectionId = ConnectionUtil.createIfNotExist(connInfo, false);
		}
		return connectionId;
	}
	
}
