/*
 * Provides admin operations over a service's client accounts: reading daily or monthly task usage
 * for one date key, looking up or republishing a client's installed package version, pausing and
 * resuming bulk patch migration across client scopes, installing a gallery package into a client
 * scope, migrating workflow link names, and listing users from the MyUsers table. Several methods
 * first take the developer scope from the current account's space id and resolve an application
 * and service by link name, then act inside each client's own scope through per-scope beans or
 * persistence. resumeMajorUpdate creates scheduler tasks whose names start with PatchMigration_,
 * and stopMajorUpdate deletes scheduler task inputs whose names match a PatchMigration pattern.
 * The workflow and user-listing methods catch their exceptions and return a status object or the
 * list built so far, while the other methods let exceptions propagate.
 */
package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.bean.ServiceCreatorBean;
import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.taskusage.DailyDateCriteria;
import com.adventnet.appcreator.taskusage.DailyTaskUsageApi;
import com.adventnet.appcreator.taskusage.MonthlyDateCriteria;
import com.adventnet.appcreator.taskusage.MonthlyTaskUsageApi;
import com.adventnet.appcreator.taskusage.TaskUsageEnums;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.AppScriptUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.developer.util.DeveloperUtil;
import com.zoho.creator.edit.util.WorkflowUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Installed_Packages;
import com.zoho.creator.functionbean.util.FnBeanEnums;
import com.zoho.creator.metaobject.ZCPackage;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServiceClients;
import com.zoho.creator.pricing.Limit;
import com.zoho.creator.pricing.UpdatePlanImpl;
import com.zoho.creator.scheduler.system.SystemScheduler;
import com.zoho.creator.service.util.ServiceCreatorUtils;
import com.zoho.creator.service.util.ServiceSpaceUtils;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {
	private static final Logger LOGGER = AdminToolsImpl.out;

	@Override
	public List<JSONObject> fetchResettingLimitUsageDetail(String rowKeyPattern, String rowKey, String environment) throws Exception {
		// Stays null when rowKeyPattern is neither the day pattern nor the month pattern, so any
		// other pattern yields null rather than an empty list.
		List<JSONObject> results = null;
		DateTimeFormatter FOMATTER = DateTimeFormatter.ofPattern(rowKeyPattern);
		// environment must be a numeric bucket id; a non-numeric value throws
		// NumberFormatException before any usage is read.
		FnBeanEnums.UsageBucket usageBucket = FnBeanEnums.UsageBucket.fromBucketId(Integer.parseInt(environment));
		// The pattern string picks the granularity: the eight-digit day pattern reads daily usage
		// and the six-digit month pattern reads monthly usage; rowKey must be written in that same
		// pattern or parse throws.
		if ("yyyyMMdd".equals(rowKeyPattern)) {
			LocalDate localDateObj = LocalDate.parse(rowKey, FOMATTER);
			DailyTaskUsageApi dailyTaskUsageApi = DailyTaskUsageApi.getInstance();
			// Every daily task type is requested, and the LinkedHashSet keeps the enum's
			// declaration order.
			Set<TaskUsageEnums.DailyTaskType> dailyTaskTypes = new LinkedHashSet<>();
			for (TaskUsageEnums.DailyTaskType taskType : TaskUsageEnums.DailyTaskType.values()) {
				dailyTaskTypes.add(taskType);
			}
			// Restricts the read to usage recorded on the one parsed day in the chosen bucket.
			DailyDateCriteria dailyCri = new DailyDateCriteria(DailyDateCriteria.Operator.EQUALS, localDateObj);
			results = dailyTaskUsageApi.readTaskUsage(usageBucket, dailyTaskTypes, dailyCri);
		}else if ("yyyyMM".equals(rowKeyPattern)) {
			YearMonth yearMonthObj = YearMonth.parse(rowKey, FOMATTER);
			MonthlyTaskUsageApi monthlyTaskUsageApi = MonthlyTaskUsageApi.getInstance();
			// Mirrors the daily branch: all monthly task types, in declaration order, for the one
			// parsed month.
			Set<TaskUsageEnums.MonthlyTaskType> monthlyTaskTypes = new LinkedHashSet<>();
			for (TaskUsageEnums.MonthlyTaskType taskType : TaskUsageEnums.MonthlyTaskType.values()) {
				monthlyTaskTypes.add(taskType);
			}
			MonthlyDateCriteria monthlyUsageCri = new MonthlyDateCriteria(MonthlyDateCriteria.Operator.EQUALS, yearMonthObj);
			results = monthlyTaskUsageApi.readTaskUsage(usageBucket, monthlyTaskTypes, monthlyUsageCri);
		}
		return results;
	}

	@Override
	public JSONObject getCurrentClientVersionDetails(String serviceTypeStr, String clientEmailId) throws Exception {
		JSONObject responseJSON = new JSONObject();
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		// A serviceTypeStr of "100" selects the stage link name; null or any other value selects
		// the default link name.
		String appLinkName = serviceTypeStr!=null && serviceTypeStr.equals("100")?"bookings-stage":"bookings";
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		Long serviceId = CPAImplUtil.MMB.getService(applicationId).getServiceId();
		ServiceCreatorBean devSCBean = (ServiceCreatorBean) BeanUtil.lookup("ServiceCreatorBean");
		ZohoCreatorBean devZCBean = (ZohoCreatorBean)BeanUtil.lookup("ZohoCreatorBeanST");
		// The client is found by admin email among the service's clients; with no match the method
		// returns an empty JSON object.
		com.zoho.creator.entitymodel.appcreator.Account account = devSCBean.getZCServiceClients(serviceId).getAccountEntityByAdminEmail(clientEmailId);
		if(account!=null){
			String clientScopeId = account.getScopeZaid().toString();
			// This bean is looked up for the client's own scope, so installed packages are read
			// from the client, while package versions are read through devZCBean on the developer
			// side.
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean)com.adventnet.mfw.bean.BeanUtil.lookup("ZohoCreatorBeanST",clientScopeId);
			// Only the first entry of the client's installed-package map is used, so the reported
			// version comes from whichever package that map yields first.
			Installed_Packages installedPackages = (Installed_Packages) zohoCreatorBean.getInstalledPackages().values().iterator().next();
			Long installedPackageId = installedPackages.getPackageId();
			Long installedPackageVersionId = installedPackages.getPackageVersionId();
			// The version string is resolved from the developer's package record, using the
			// package and version ids the client has installed.
			String version = devZCBean.getPackage(installedPackageId).getPackageVersionEntity(installedPackageVersionId).getVersion();
			responseJSON.put("scopeId", clientScopeId);
			responseJSON.put("version", version);
		}

		return responseJSON;
	}

	@Override
	public void individualClientPublish(String serviceTypeStr, String clientEmailId) throws Exception {
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		String appLinkName = serviceTypeStr!=null && serviceTypeStr.equals("100")?"bookings-stage":"bookings";
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		// Unlike getCurrentClientVersionDetails, this bean is looked up with the developer scope
		// id as its scope.
		ServiceCreatorBean devSCBean = (ServiceCreatorBean) BeanUtil.lookup("ServiceCreatorBean",developerScopeId);
		ZCServiceClients zcserviceClients = devSCBean.getZCServiceClients(CPAImplUtil.MMB.getService(applicationId).getServiceId());
		com.zoho.creator.entitymodel.appcreator.Account account = zcserviceClients.getAccountEntityByAdminEmail(clientEmailId);
		com.zoho.creator.packages.action.PackageAction packageAction = new com.zoho.creator.packages.action.PackageAction();
		// Publishes to the one client scope found by admin email, passing the developer scope and
		// application id, with null for the last two arguments.
		packageAction.clientPublish(account.getScopeZaid(),Long.parseLong(developerScopeId),applicationId,null,null);
	}

	@Override
	public void stopMajorUpdate(String serviceTypeStr) throws Exception{
		CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		String appLinkName = "bookings";
		Long applicationId = CPAImplUtil.MMB.getApplication(appLinkName).getApplicationId();
		// The join to the definition table lets the filter match the application id, which is
		// stored there as a variable value, while the task name is matched on the input table.
		DeleteQuery del = new DeleteQueryImpl(Table.getTable("Scheduler_Task_Input"));
		del.setCriteria(ZCCriteria.get(new Column("Scheduler_Task_Input","TASK_NAME"),"PatchMigration*",2).
				and(new Column("Scheduler_Def_Task_Input","VARIABLE_VALUE"),applicationId,2));
		del.addJoin(new Join("Scheduler_Task_Input","Scheduler_Def_Task_Input",new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},2));
		DataAccess.delete(del);
	}

	@Override
	public void resumeMajorUpdate(String serviceTypeStr) throws Exception{
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		String appLinkName = "bookings";
		// The production service type is used when resolving the app id for the latest published
		// major version.
		ServiceCreatorUtils.ServiceType serviceType = ServiceCreatorUtils.ServiceType.PRODUCTION;
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		ZCService zcService = CPAImplUtil.MMB.getService(applicationId);
		String ideAppLinkName = "bookings-ide";
		// The package comes from the IDE application, while the service and application id come
		// from the main link name; ids from both go into each scheduled task.
		ZCPackage zcPakcage = CPAImplUtil.MMB.getPackage(DeveloperUtil.getApplicationPackageId(CPAImplUtil.MMB.getApplication(ideAppLinkName).getApplicationId()));
		Long packageId = zcPakcage.getPackageEntity().getPackageId();
		Long latestPublishedVersionId= ServiceCreatorUtils.getLatestPublishedMajorVersion(zcPakcage.getPackageEntity().getPackageId(),ServiceCreatorUtils.getAppId(serviceType, zcPakcage.getApplicationId()));
		// Tasks are scheduled only when a published major version id above zero is found.
		if(latestPublishedVersionId>0)
		{
			// The first batch runs 30 seconds after the call, and each later batch is pushed back
			// by scheduleDelay.
			long execTime=System.currentTimeMillis()+30000;
			int count = 0;
			// The batch size depends on the setup name: 60 clients per batch for "us", 15 for any
			// other setup.
			int bulkScheduleCount = DataModelConstants.ZC_SETUPNAME.equals("us")?60:15;
			// Two minutes in milliseconds: 1000 * 60 * 2 = 120000.
			int scheduleDelay = ((1000*60)*2);
			// Walks the account scopes of the service under the current space, and each row
			// supplies the client's SCOPE_ZAID.
			Iterator accountIterator = ServiceSpaceUtils.getAccountScope(zcService.getServiceId(),AppCreatorUtil.getZohoSpaceId().toString());
			while (accountIterator.hasNext())
			{
				Row accountRow = (Row) accountIterator .next();
				Long scopeZaid = (Long) accountRow.get("SCOPE_ZAID");
				// Queries the client's own persistence for installed-package rows with this
				// package id and the latest published version id.
				SelectQuery installedPackagesSelect = new SelectQueryImpl(new Table("Installed_Packages"));
				installedPackagesSelect.addSelectColumn(new Column("Installed_Packages", "INSTALLED_PACKAGE_ID"));
				installedPackagesSelect.setCriteria(ZCCriteria.get(new Column("Installed_Packages","PACKAGE_ID"),packageId,0).
						and(new Column("Installed_Packages","PACKAGE_VERSION_ID"),latestPublishedVersionId,0));
				DataObject installedPackagesDobj = ZohoCreatorUtil.getPersistence(scopeZaid.toString()).get(installedPackagesSelect);
				if(installedPackagesDobj.size("Installed_Packages")<0)
				{
					// count grows only for clients that get a task, so batching follows scheduled
					// tasks, not every visited account.
					count++;
					SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
					// The three arrays are read by the same index, so they must keep the same
					// length and order; each value is passed as a string alongside its declared
					// type.
					String[] varName= {"SHAREDBY","APPID","PACKAGEID","VERSIONID","IPADDRESS","CLIENTZAID","ISSPECIFIC","APPLINKNAME"};
					String[] varType= {"STRING","LONG","LONG","LONG","STRING","LONG","BOOLEAN","STRING"};
					Object[] varValue= {developerScopeId,applicationId,packageId,latestPublishedVersionId,"",scopeZaid.toString(),true,appLinkName};
					for (int i = 0; i < varName.length; i++)
					{
						zcSystemSchedule.addScheduleInput(varName[i], varType[i], String.valueOf(varValue[i]));
					}
					// The task name embeds the client scope id after the PatchMigration_ prefix,
					// which is the kind of name stopMajorUpdate matches when deleting inputs.
					zcSystemSchedule.createBookingsClientUpdate("PatchMigration_"+scopeZaid.toString(), "com.zoho.creator.task.PatchMigrationTask", execTime);
					// Stagger the schedules: each batch of bulkScheduleCount clients runs scheduleDelay later
					if (count%bulkScheduleCount == 0)
					{
						// Example with a batch size of 15: clients 1 to 15 run at now plus 30 s,
						// the 15th then advances execTime, so clients 16 to 30 run at now plus 150
						// s.
						execTime+=scheduleDelay;
					}
				}
			}
		}
	}

	@Override
	public void installGaleryApp(Long clientScopeId,Long packageId) throws Exception {
		// One bean serves the developer scope that owns the package, and the other serves the
		// target client scope.
		ZohoCreatorBean devZCBean = (ZohoCreatorBean)BeanUtil.lookup("ZohoCreatorBean",CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString());
		ZohoCreatorBean clientZCBean = (ZohoCreatorBean)BeanUtil.lookup("ZohoCreatorBean",clientScopeId.toString());
		AppScriptUtil.isPackagePublish.set(true);
		// Installs the latest published version: a patch is created for that version, with its
		// description and the client scope, and its id is passed to the install.
		Long versionId = devZCBean.getLatestPublishedVersionId(packageId);
		Long patchId = devZCBean.createPatch(devZCBean.getUserIdFromZuid(devZCBean.getSuperAdminZuid()),0l,"",versionId,devZCBean.getPackage(packageId).getPackageVersionEntity(versionId).getDescription(),clientScopeId);
		Long clientApplicationId = com.zoho.creator.packages.util.PackageUtil.platformInstall(clientScopeId,packageId,versionId,devZCBean.getSuperAdminZuid(),"","",clientZCBean.getSuperAdminZuid(),patchId);
		LOGGER.log(Level.INFO ,"devbeanZuid :: {0}  ClientZCBeanZuid :: {1} " ,new Object[] {devZCBean.getSuperAdminZuid(),clientZCBean.getSuperAdminZuid()});
		int noOfApplications = AppCreatorUtil.getNoOfUnPublishedAppsCount(clientScopeId.toString());
		long maxNOofApps = UpdatePlanImpl.getInstance(clientScopeId.toString()).getMaxLimit(Limit.APPS);
		// A limit of -1 skips this step; otherwise the new app is disabled once the client's count
		// is at least the limit minus one, e.g. with a limit of 5 and a count of 4, 4 >= 4
		// disables it.
		if(maxNOofApps != -1 && noOfApplications >= (maxNOofApps-1)){
			UpdateQuery updateQuery2 = new UpdateQueryImpl("WebApplication");
			updateQuery2.setCriteria(new Criteria(new Column("WebApplication", "APPLICATION_ID"), clientApplicationId, 0));
			updateQuery2.setUpdateColumn("STATUS", DataModelConstants.WebApplicationStatus.DISABLE.getIntValue());
			ZohoCreatorUtil.getPersistence(clientScopeId.toString()).update(updateQuery2);
		}
		UpdateQuery updateQuery = new UpdateQueryImpl("Installed_Packages");
		// The criteria match every client installed-package row with this package id, not only the
		// row just created, and set SOURCE to 0 on each.
		updateQuery.setCriteria(new Criteria(new Column("Installed_Packages", "PACKAGE_ID"), packageId, 0));
		updateQuery.setUpdateColumn("SOURCE", 0);
		ZohoCreatorUtil.getPersistence(clientScopeId.toString()).update(updateQuery);
	}

	@Override
	public JSONObject workflowLinkNameMigration(Long appId,Long workflowID,String newWorkflowLinkName) throws Exception {
		JSONObject resultObject = new JSONObject();
		// Failures are logged and returned as STATUS ERROR with the exception message instead of
		// being thrown to the caller.
		try {
			WorkflowUtil.workflowLinNameUpdate(appId,workflowID,newWorkflowLinkName);
			resultObject.put("STATUS", "SUCCESS");
			resultObject.put("MESSAGE", "Migration Successfully");
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(),e);
			resultObject.put("STATUS", "ERROR");
			resultObject.put("MESSAGE", e.getMessage());
		}
		return resultObject;
	}

	@Override
	public JSONObject migrateAllHiddenWorkflows(Long appId) throws Exception {
		JSONObject resultObject = new JSONObject();
		// Uses the same success and error reporting as workflowLinkNameMigration, here for the
		// hidden workflows of the whole application.
		try {
			WorkflowUtil.migrateHiddenLinkName(appId);
			resultObject.put("STATUS", "SUCCESS");
			resultObject.put("MESSAGE", "Migration Successfully");
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(),e);
			resultObject.put("STATUS", "ERROR");
			resultObject.put("MESSAGE", e.getMessage());
		}
		return resultObject;
	}

	@Override
	public List<Long> fetchZuids(){
		List<Long> zuids = new ArrayList<>();
		// Any exception is logged and the list gathered so far is returned, so a caller cannot
		// tell a failed query from an empty result.
		try {
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
			// The three filters are joined with AND: ZUID compared with 0, ROLE matched against
			// ELIGIBLE_USER_ROLES, and STATUS compared with Active.
			Criteria criteriaZuid = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 5);
			Criteria criteriaRole = ZCCriteria.get(new Column("MyUsers", "ROLE"), DataModelConstants.ELIGIBLE_USER_ROLES, 8);
			Criteria criteriaStatus = ZCCriteria.get(new Column("MyUsers", "STATUS"), "Active", 0);
			Criteria myUsersCriteria = criteriaZuid.and(criteriaRole).and(criteriaStatus);
			myUsersQuery.setCriteria(myUsersCriteria);
			DataObject myUserDobj = DataAccess.get(myUsersQuery);
			Iterator<Row> userRowsItr = myUserDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()){
				Row myUsersRow = userRowsItr.next();
				zuids.add((Long) myUsersRow.get("ZUID"));
			}
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);
		}
		return zuids;

	}

	@Override
	public List<String> fetchNotAcceptedUsers(){
		List<String> emailId = new ArrayList<>();
		try {
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "EMAIL_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "STATUS"));
			// Uses the same role and status filters as fetchZuids, but compares ZUID with 0 using
			// a different comparator code, so the two methods select different users.
			Criteria criteriaZuid = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 0);
			Criteria criteriaRole = ZCCriteria.get(new Column("MyUsers", "ROLE"), DataModelConstants.ELIGIBLE_USER_ROLES, 8);
			Criteria criteriaStatus = ZCCriteria.get(new Column("MyUsers", "STATUS"), "Active", 0);
			Criteria myUsersCriteria = criteriaZuid.and(criteriaRole).and(criteriaStatus);
			myUsersQuery.setCriteria(myUsersCriteria);
			DataObject myUsersDobj = DataAccess.get(myUsersQuery);
			Iterator<Row> userRowsItr = myUsersDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()){
				Row myUsersRow = userRowsItr.next();
				// Only EMAIL_ID is collected from each row, and failures return the partial list
				// just as in fetchZuids.
				emailId.add((String) myUsersRow.get("EMAIL_ID"));
			}
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);
		}
		return emailId;
	}
}
