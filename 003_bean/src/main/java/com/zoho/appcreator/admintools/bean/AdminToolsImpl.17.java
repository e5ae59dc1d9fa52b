package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ServiceCreatorBean;
import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.taskusage.DailyDateCriteria;
import com.adventnet.appcreator.taskusage.DailyTaskUsageApi;
import com.adventnet.appcreator.taskusage.MonthlyDateCriteria;
import com.adventnet.appcreator.taskusage.MonthlyTaskUsageApi;
import com.adventnet.appcreator.taskusage.TaskUsageEnums;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.admintools.dao.AppDao;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.developer.util.DeveloperUtil;
import com.zoho.creator.edit.util.WorkflowUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Account;
import com.zoho.creator.entitymodel.appcreator.Installed_Packages;
import com.zoho.creator.entitymodel.appcreator.Integration_Service_Module;
import com.zoho.creator.functionbean.util.FnBeanEnums;
import com.zoho.creator.iengine.dao.action.ZCIntegServiceAction;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dao.connector.ZCConnector;
import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.executor.TaskExecutor;
import com.zoho.creator.iengine.query.ServiceModuleQuery;
import com.zoho.creator.ipaas.creatorutil.DSUtil;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCPackage;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.newmigration.util.MigrationUtil;
import com.zoho.creator.packages.action.PackageAction;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServiceClients;
import com.zoho.creator.scheduler.system.SystemScheduler;
import com.zoho.creator.service.util.ServiceCreatorUtils;
import com.zoho.creator.service.util.ServiceSpaceUtils;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Template;
import java.io.StringWriter;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {
	
	private static final Logger LOGGER = AdminToolsImpl.out;

	/**
	 * Collects the service module ids tied to this connection and renders them through
	 * connectorDs.ftl. "tab" gives the template a literal tab character, and "statics" lets it
	 * call static members.
	 */
	public StringWriter getAppDS(String connLn) throws Exception {
		ZCConnection connection = ZCConnection.getInstance(connLn);
		HashMap values = new HashMap();
		Integration_Service_Module module;
		Iterator<Integration_Service_Module> datasourceItr = MetaManagerBeanImpl.getInstance().getAccount().getDatasourceMeta().getServiceModuleIterator(Integration_Service_Module.connectionIdEqual(connection.getConnectionId()));
		ZCConnector connector = connection.getConnector();
		List<Long> datasourceIds = new ArrayList<Long>();
		while (datasourceItr.hasNext()) {
			module = datasourceItr.next();
			datasourceIds.add(module.getServiceModuleId());
		}
		values.put("datasourceIds", datasourceIds);
		values.put("connection", connection);
		values.put("connector", connector);
		values.put("tab", "\t");
		values.put("statics", BeansWrapper.getDefaultInstance().getStaticModels());
		Template template = DSUtil.templateConfig.getTemplate("connectorDs.ftl");
		StringWriter sw = new StringWriter();
		template.process(values, sw);
		return sw;
	}

	public IntegResponseInfo executeAction(ServiceModuleQuery moduleQuery, String connLn, String actionName) throws
			Exception {
		ZCConnection connection = ZCConnection.getInstance(connLn);
		ZCIntegServiceAction actionInstance = connection.getConnector().getActionInstance(actionName);
		// The module link name is taken from the action's resource, replacing any value the caller
		// put on moduleQuery.
		moduleQuery.setModuleApiLinkName(actionInstance.getResourceInstance().getApiLinkName());
		IntegResponseInfo intRsp = TaskExecutor.execute(connection, actionInstance, moduleQuery);
		return intRsp;
	}

	/**
	 * The result holds either "response" with the section info, or "cause" saying why no info was
	 * returned.
	 */
	public JSONObject getIntegrationFormSectionInfo(Long formID) throws Exception {
		JSONObject response = new JSONObject();
		ZCForm form = (ZCForm) (Object) CPAImplUtil.MMB.getForm(formID);
		if (form.isThirdpartyForm()) {
			JSONObject infoResponse = AppDao.getIntegrationFormSectionInfo(formID);
			if (infoResponse != null) {
				infoResponse.put("isUserAddedForm", Boolean.valueOf(form.isUserAddedIntegrationForm()));
				response.put("response", infoResponse);
			} else {
				response.put("cause", "NO_SECTION_ENTRY");
			}
		} else {
			response.put("cause", "NOT_AN_INTEGRATION_FORM");
		}
		return response;
	}

	public boolean toggleSectionComponentHidden(Long formID) throws Exception {
		ZCForm form = (ZCForm) (Object) CPAImplUtil.MMB.getForm(formID);
		// Forms that are not third-party forms return false and are left unchanged.
		if (form.isThirdpartyForm()) {
			return AppDao.toggleSectionCompHiddenValue(formID);
		}
		return false;
	}

	public boolean toggleSectionHiddenValue(Long appId) throws Exception {
		ZCForm form = (ZCForm) (Object) CPAImplUtil.MMB.getForm(appId);
		// Same rule as toggleSectionComponentHidden: a form that is not a third-party form returns
		// false and nothing is toggled.
		if (form.isThirdpartyForm()) {
			return AppDao.toggleSectionHiddenValue(appId);
		}
		return false;
	}

	/**
	 * The scope is marked active first, then the client of the given service.
	 */
	public void markBookingsUserAsActive(String scopeId, Long bookingsServiceId) throws Exception {
		ServiceCreatorUtils.markActiveinCassandra(scopeId);
		ServiceCreatorUtils.markServiceClientAsActive(scopeId, bookingsServiceId);
	}

	/**
	 * Each key holds the result of one separate MigrationUtil check. All checks always run,
	 * whatever the earlier results.
	 */
	public JSONObject checkMigrationLimitations() throws Exception {
		JSONObject limtationsJSON = new JSONObject();
		limtationsJSON.put("USERPERMISSIONS", MigrationUtil.hasUsersWithAccountSetupPermissions());
		limtationsJSON.put("GROUPSHARING", MigrationUtil.hasGroupSharedApplications());
		limtationsJSON.put("BACKUPSCHEDULES", MigrationUtil.hasYearlyBackupSchedules());
		limtationsJSON.put("INACTIVEAPPUSERS", MigrationUtil.hasInactiveUsersInApplication());
		limtationsJSON.put("DOMAINSHAREDAPPS", MigrationUtil.hasDomainSharedApplications());
		limtationsJSON.put("C4SHAREAPPS", MigrationUtil.hasApplicationInC4Share());
		limtationsJSON.put("SANDBOXAPPS", MigrationUtil.hasSandboxEnabledApplications());
		limtationsJSON.put("DIRECTORYINTEGRATION", MigrationUtil.hasZohoDirectoryIntegrationAdminTool());
		limtationsJSON.put("INCOMPATIBLEPRICING", MigrationUtil.isInIncompatiblePricingVersion());
		limtationsJSON.put("APPOWNERS", MigrationUtil.hasOtherApplicationOwners());
		return limtationsJSON;
	}

	public boolean hasZohoDirectoryIntegration() throws Exception {
		return MigrationUtil.hasZohoDirectoryIntegrationAdminTool();
	}

	public List<JSONObject> fetchResettingLimitUsageDetail(String bucketPattern, String rowKeyStr, String bucketIndex) throws Exception {
		List<JSONObject> results = null;
		// rowKeyStr must match bucketPattern, or parsing throws DateTimeParseException. A
		// non-numeric bucketIndex throws NumberFormatException.
		DateTimeFormatter FOMATTER = DateTimeFormatter.ofPattern(bucketPattern);
		FnBeanEnums.UsageBucket usageBucket = FnBeanEnums.UsageBucket.fromBucketId(Integer.parseInt(bucketIndex));
		// Only the "yyyyMMdd" and "yyyyMM" patterns are read. Any other pattern returns null, not
		// an empty list.
		if ("yyyyMMdd".equals(bucketPattern)) {
			LocalDate localDateObj = LocalDate.parse(rowKeyStr, FOMATTER);
			DailyTaskUsageApi dailyTaskUsageApi = DailyTaskUsageApi.getInstance();
			// Usage is read for every daily task type. LinkedHashSet keeps the enum's declaration
			// order.
			Set<TaskUsageEnums.DailyTaskType> dailyTaskTypes = new LinkedHashSet<TaskUsageEnums.DailyTaskType>();
			for (TaskUsageEnums.DailyTaskType taskType : TaskUsageEnums.DailyTaskType.values()) {
				dailyTaskTypes.add(taskType);
			}
			DailyDateCriteria dailyCri = new DailyDateCriteria(DailyDateCriteria.Operator.EQUALS, localDateObj);
			results = dailyTaskUsageApi.readTaskUsage(usageBucket, dailyTaskTypes, dailyCri);
		}
		else if("yyyyMM".equals(bucketPattern)){
			YearMonth yearMonthObj = YearMonth.parse(rowKeyStr, FOMATTER);
			MonthlyTaskUsageApi monthlyTaskUsageApi = MonthlyTaskUsageApi.getInstance();
			// Usage is read for every monthly task type, in the enum's declaration order.
			Set<TaskUsageEnums.MonthlyTaskType> monthlyTaskTypes = new LinkedHashSet<TaskUsageEnums.MonthlyTaskType>();
			for (TaskUsageEnums.MonthlyTaskType taskType : TaskUsageEnums.MonthlyTaskType.values()) {
				monthlyTaskTypes.add(taskType);
			}
			MonthlyDateCriteria monthlyUsageCri = new MonthlyDateCriteria(MonthlyDateCriteria.Operator.EQUALS, yearMonthObj);
			results = monthlyTaskUsageApi.readTaskUsage(usageBucket, monthlyTaskTypes, monthlyUsageCri);
		}
		return results;
	}

	public JSONObject getCurrentClientVersionDetails(String serviceTypeStr, String clientEmailId) throws Exception {
		JSONObject responseJSON = new JSONObject();
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		// Only the exact string "100" selects the stage app. Null or any other value selects
		// "bookings".
		String appLinkName = (serviceTypeStr != null && serviceTypeStr.equals("100")) ? "bookings-stage" : "bookings";
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		Long serviceId = CPAImplUtil.MMB.getService(applicationId).getServiceId();
		ServiceCreatorBean devSCBean = (ServiceCreatorBean) BeanUtil.lookup("ServiceCreatorBean");
		ZohoCreatorBean devZCBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST");
		Account account = devSCBean.getZCServiceClients(serviceId).getAccountEntityByAdminEmail(clientEmailId);
		// For an email that matches no client account, an empty JSON object is returned.
		if (account != null) {
			String clientScopeId = account.getScopeZaid().toString();
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", clientScopeId);
			// Only the first installed package is read. If the client has none, next() throws
			// NoSuchElementException.
			Installed_Packages installedPackages = (Installed_Packages) zohoCreatorBean.getInstalledPackages().values().iterator().next();
			Long installedPackageId = installedPackages.getPackageId();
			Long installedPackageVersionId = installedPackages.getPackageVersionId();
			// The version label comes from the developer-side package, using the ids recorded in
			// the client's installation.
			String version = devZCBean.getPackage(installedPackageId).getPackageVersionEntity(installedPackageVersionId).getVersion();
			responseJSON.put("scopeId", clientScopeId);
			responseJSON.put("version", version);
		}
		return responseJSON;
	}

	public void individualClientPublish(String serviceTypeStr, String clientEmailId) throws Exception {
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		// Same app choice as getCurrentClientVersionDetails: "100" selects "bookings-stage", and
		// anything else selects "bookings".
		String appLinkName = (serviceTypeStr != null && serviceTypeStr.equals("100")) ? "bookings-stage" : "bookings";
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		ServiceCreatorBean devSCBean = (ServiceCreatorBean) BeanUtil.lookup("ServiceCreatorBean", developerScopeId);
		ZCServiceClients zcserviceClients = devSCBean.getZCServiceClients(CPAImplUtil.MMB.getService(applicationId).getServiceId());
		Account account = zcserviceClients.getAccountEntityByAdminEmail(clientEmailId);
		PackageAction packageAction = new PackageAction();
		packageAction.clientPublish(account.getScopeZaid(), Long.parseLong(developerScopeId), applicationId, null, null);
	}

	public void stopMajorUpdate(String serviceTypeStr) throws Exception {
		CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		String appLinkName = "bookings";
		Long applicationId = CPAImplUtil.MMB.getApplication(appLinkName).getApplicationId();
		DeleteQuery del = new DeleteQueryImpl(Table.getTable("Scheduler_Task_Input"));
		// Removes the scheduler inputs for tasks named by the "PatchMigration" pattern, which
		// lines up with the "PatchMigration_" + client id names that resumeMajorUpdate creates.
		// The APPID variable condition limits the removal to tasks for this account's bookings
		// app.
		del.setCriteria(ZCCriteria.get(new Column("Scheduler_Task_Input", "TASK_NAME"), "PatchMigration*", 2).and(new Column("Scheduler_Def_Task_Input", "VARIABLE_VALUE"), applicationId, 0).and(new Column("Scheduler_Def_Task_Input", "VARIABLE_NAME"), "APPID", 0));
		del.addJoin(new Join("Scheduler_Task_Input", "Scheduler_Def_Task_Input", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 2));
		DataAccess.delete(del);
	}

	public void resumeMajorUpdate(String serviceTypeStr) throws Exception {
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		String appLinkName = "bookings";
		ServiceCreatorUtils.ServiceType serviceType = ServiceCreatorUtils.ServiceType.PRODUCTION;
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		ZCService zcService = CPAImplUtil.MMB.getService(applicationId);
		String ideAppLinkName = "bookings-ide";
		ZCPackage zcPakcage = CPAImplUtil.MMB.getPackage(DeveloperUtil.getApplicationPackageId(CPAImplUtil.MMB.getApplication(ideAppLinkName).getApplicationId()));
		Long packageId = zcPakcage.getPackageEntity().getPackageId();
		Long latestPublishedVersionId = ServiceCreatorUtils.getLatestPublishedMajorVersion(zcPakcage.getPackageEntity().getPackageId(), ServiceCreatorUtils.getAppId(serviceType, zcPakcage.getApplicationId()));
		// Nothing is scheduled unless a published major version id greater than zero is found.
		if (latestPublishedVersionId.longValue() > 0L) {
			// The first batch starts 30 seconds after this call.
			long execTime = System.currentTimeMillis() + 30000L;
			int count = 0;
			// Clients are scheduled in batches of 60 on the "us" setup and 15 elsewhere. With 15
			// per batch, clients 1 to 15 run at now + 30000 ms, clients 16 to 30 at now + 150000
			// ms, and so on.
			int bulkScheduleCount = DataModelConstants.ZC_SETUPNAME.equals("us") ? 60 : 15;
			int scheduleDelay = 120000;
			// Goes through the account scopes of the production bookings service, one row per
			// client.
			Iterator accountIterator = ServiceSpaceUtils.getAccountScope(zcService.getServiceId(), AppCreatorUtil.getZohoSpaceId().toString());
			while (accountIterator.hasNext()) {
				Row accountRow = (Row) accountIterator.next();
				Long scopeZaid = (Long) accountRow.get("SCOPE_ZAID");
				SelectQuery installedPackagesSelect = new SelectQueryImpl(new Table("Installed_Packages"));
				installedPackagesSelect.addSelectColumn(new Column("Installed_Packages", "INSTALLED_PACKAGE_ID"));
				installedPackagesSelect.setCriteria(ZCCriteria.get(new Column("Installed_Packages", "PACKAGE_ID"), packageId, 0).and(new Column("Installed_Packages", "PACKAGE_VERSION_ID"), latestPublishedVersionId, 0));
				// Each client's Installed_Packages table is read through that client's own scope
				// persistence, not the developer's.
				DataObject installedPackagesDobj = ZohoCreatorUtil.getPersistence(scopeZaid.toString()).get(installedPackagesSelect);
				// schedule an update only for clients without the latest published version installed
				if (installedPackagesDobj.size("Installed_Packages") < 0) {
					count++;
					SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
					String[] varName = { "SHAREDBY", "APPID", "PACKAGEID", "VERSIONID", "IPADDRESS", "CLIENTZAID", "ISSPECIFIC", "APPLINKNAME" };
					String[] varType = { "STRING", "LONG", "LONG", "LONG", "STRING", "LONG", "BOOLEAN", "STRING" };
					// The three arrays pair up by index, so varName, varType and varValue must
					// keep the same length and order. Every value is passed to addScheduleInput as
					// a String, and IPADDRESS is sent as an empty string.
					Object[] varValue = { developerScopeId, applicationId, packageId, latestPublishedVersionId, "", scopeZaid.toString(), Boolean.valueOf(true), appLinkName };
					for (int i = 0; i < varName.length; i++) {
						zcSystemSchedule.addScheduleInput(varName[i], varType[i], String.valueOf(varValue[i]));
					}
					zcSystemSchedule.createBookingsClientUpdate("PatchMigration_" + scopeZaid.toString(), "com.zoho.creator.task.PatchMigrationTask", execTime);
					// stagger schedules: each batch of bulkScheduleCount clients starts scheduleDelay later
					if (count % bulkScheduleCount == 0) {
						execTime += scheduleDelay;
					}
				}
			}
		}
	}
	
	public void initiateActiveUsersMajorUpdate(int noOfDays, String ipAddress) throws Exception {
		ZCApplication zcProductionApp = MetaManagerBeanImpl.getInstance().getApplication("bookings");
		ZCService zcProductionService = MetaManagerBeanImpl.getInstance().getService(zcProductionApp.getApplicationId());
		Long packageId = DeveloperUtil.getApplicationPackageId(MetaManagerBeanImpl.getInstance().getApplication("bookings-ide").getApplicationId());
		List<Integer> serviceApprovalStatuses = new ArrayList<Integer>();
		serviceApprovalStatuses.add(ServiceCreatorUtils.ServiceStatus.PRODUCTION_UPGRADE.getIntValue());
		// Only versions whose service approval status is PRODUCTION_UPGRADE are considered when
		// choosing the version to push.
		Long versionToBeInitiated = ServiceCreatorUtils.getLatestMajorVersionByServiceApprovalStatus(packageId, zcProductionApp.getApplicationId(), serviceApprovalStatuses);
		long execTime = System.currentTimeMillis();
		SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
		String[] varName = { "SHAREDBY", "APPID", "PACKAGEID", "VERSIONID", "IPADDRESS", "ISACTIVEUSERSUPDATE", "NOOFDAYSFORACTIVEUSERSUPDATE" };
		String[] varType = { "STRING", "LONG", "LONG", "LONG", "STRING", "BOOLEAN", "INTEGER" };
		// Values pair up by index with varName and varType. noOfDays and the flag are turned into
		// strings for the scheduler.
		Object[] varValue = { AppCreatorUtil.getZohoSpaceId(), zcProductionApp.getApplicationId(), packageId, versionToBeInitiated, ipAddress, true, noOfDays };
		for (int i = 0; i < varName.length; i++) {
			zcSystemSchedule.addScheduleInput(varName[i], varType[i], String.valueOf(varValue[i]));
		}
		// The transaction timeout is changed only when the production service is a Zoho service.
		if (zcProductionService.isZohoService()) {
			zcSystemSchedule.setTxnTimeOut(-1);
		}
		// The publish task is set to run 30 seconds after this call.
		execTime += 30000L;
		zcSystemSchedule.create("PublishToClients_" + AppCreatorUtil.getZohoSpaceId(), "com.zoho.creator.task.PublishToClientsTask", execTime);
	}

	/**
	 * A failed rename is logged and returned as STATUS ERROR with the exception message, so it
	 * does not reach the caller as an exception.
	 */
	public JSONObject workflowLinkNameMigration(Long appId, Long workflowID, String newWorkflowLinkName) throws Exception {
		JSONObject resultObject = new JSONObject();
		try {
			WorkflowUtil.workflowLinNameUpdate(appId, workflowID, newWorkflowLinkName);
			resultObject.put("STATUS", "SUCCESS");
			resultObject.put("MESSAGE", "Migration Successfully");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			resultObject.put("STATUS", "ERROR");
			resultObject.put("MESSAGE", e.getMessage());
		}
		return resultObject;
	}
}
