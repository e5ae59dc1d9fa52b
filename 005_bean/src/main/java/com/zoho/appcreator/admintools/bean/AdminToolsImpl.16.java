/*
 * Administrative operations on a developer's published app, its client accounts and their package
 * versions, plus a few user and reference queries. Several methods resolve an app from the current
 * account's space id and a link name, find the service behind that app, and look up client
 * accounts by admin email. Others queue scheduler tasks, or delete queued ones, passing task
 * parameters as three parallel name/type/value arrays. The rest wrap workflow link-name migration
 * in status JSON, read user rows into lists or maps, and collect deletion references for a form or
 * field. The methods share no state but the logger and need no call order.
 */
package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.bean.ServiceCreatorBean;
import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.developer.util.DeveloperUtil;
import com.zoho.creator.edit.form.util.FieldCRUDOperationsUtil;
import com.zoho.creator.edit.form.util.FormCRUDOperationsUtil;
import com.zoho.creator.edit.references.ReferenceConstants;
import com.zoho.creator.edit.util.WorkflowUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Account;
import com.zoho.creator.entitymodel.appcreator.Installed_Packages;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCPackage;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.packages.action.PackageAction;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServiceClients;
import com.zoho.creator.scheduler.system.SystemScheduler;
import com.zoho.creator.service.util.ServiceCreatorUtils;
import com.zoho.creator.service.util.ServiceSpaceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools
{
	private static final Logger LOGGER = out;

	@Override
	public JSONObject getCurrentClientVersionDetails(String serviceTypeStr, String clientAdminEmailID) throws Exception {

		// Stays empty when no client account matches the email, so callers must check for the keys
		// "scopeId" and "version" rather than expect them.
		JSONObject responseJSON = new JSONObject();
		
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		// Only the exact string "100" selects "bookings-stage"; null, "" or "200" all fall back to
		// "bookings". The link name and the developer space id together pick the developer app.
		String appLinkName = serviceTypeStr != null && serviceTypeStr.equals("100") ? "bookings-stage" : "bookings";
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		
		Long serviceId = CPAImplUtil.MMB.getService(applicationId).getServiceId();
		
		ServiceCreatorBean devSCBean = (ServiceCreatorBean)BeanUtil.lookup(ServiceCreatorBean.class.getSimpleName());
		ZohoCreatorBean devZCBean = (ZohoCreatorBean)BeanUtil.lookup("ZohoCreatorBeanST");
		
		// Clients are looked up through the developer-side service bean, using the service id that
		// belongs to the resolved app.
		Account account = devSCBean.getZCServiceClients(serviceId).getAccountEntityByAdminEmail(clientAdminEmailID);
		
		if(account != null)
		{
			String clientScopeId = account.getScopeZaid().toString();
			// A second bean lookup is bound to the client's own scope id, so the installed-package
			// query below runs against that client's data.
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean)BeanUtil.lookup("ZohoCreatorBeanST",clientScopeId);
			
			Map idVsInstalledPackages = zohoCreatorBean.getInstalledPackages();
			// Takes whichever entry the map's iteration yields first, so the result is meaningful
			// only when the client has one installed package; an empty map makes next() throw
			// NoSuchElementException.
			Installed_Packages installedPackages = (Installed_Packages)idVsInstalledPackages.values().iterator().next();
			
			Long installedPackageId = installedPackages.getPackageId();
			Long installedPackageVersionId = installedPackages.getPackageVersionId();
			
			// The package and version ids come from the client side, but the version string is
			// read from the developer bean's package metadata.
			String version = devZCBean.getPackage(installedPackageId).getPackageVersionEntity(installedPackageVersionId).getVersion();
			
			responseJSON.put("scopeId", clientScopeId);
			responseJSON.put("version", version);
		}
		
		return responseJSON;
	}
	
	@Override
	public void individualClientPublish(String serviceTypeStr, String clientEmailId) throws Exception 
	{
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		
		// Same "100" rule as in getCurrentClientVersionDetails for choosing the stage or
		// production link name.
		String appLinkName = serviceTypeStr != null && serviceTypeStr.equals("100") ? "bookings-stage" : "bookings";
		
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		// Unlike getCurrentClientVersionDetails, this lookup is bound to the developer's scope id.
		ServiceCreatorBean devSCBean = (ServiceCreatorBean)BeanUtil.lookup(ServiceCreatorBean.class.getSimpleName(), developerScopeId);
		ZCServiceClients zcserviceClients =devSCBean.getZCServiceClients(CPAImplUtil.MMB.getService(applicationId).getServiceId());
		Account account = zcserviceClients.getAccountEntityByAdminEmail(clientEmailId);
		
		PackageAction packageAction = new PackageAction();
		// Publishes to one client: its scope zaid, the developer space id parsed back to a long,
		// and the developer app id; the last two arguments are passed as null.
		packageAction.clientPublish(account.getScopeZaid(),Long.parseLong(developerScopeId), applicationId, null, null);
	}
	
	@Override
	public void stopMajorUpdate(String serviceTypeStr) throws Exception 
	{
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		
		// The link name is fixed, so serviceTypeStr has no effect on which app's tasks are
		// removed.
		String appLinkName = "bookings";
		
		Long applicationId = CPAImplUtil.MMB.getApplication(appLinkName).getApplicationId();
		
		DeleteQuery del = new DeleteQueryImpl(Table.getTable("Scheduler_Task_Input"));
        // Targets queued task inputs whose task name matches the "PatchMigration*" pattern and
        // whose joined definition row has VARIABLE_NAME "APPID" and VARIABLE_VALUE equal to this
        // app id, so migration tasks queued for other apps are left alone. This matches the task
        // names and APPID input that resumeMajorUpdate creates.
        del.setCriteria(ZCCriteria.get(new Column("Scheduler_Task_Input", "TASK_NAME"), "PatchMigration*", 2)
                .and(new Column("Scheduler_Def_Task_Input", "VARIABLE_VALUE"), applicationId, 0)
                .and(new Column("Scheduler_Def_Task_Input", "VARIABLE_NAME"), "APPID", 0));
        // The criteria above refer to Scheduler_Def_Task_Input columns, so this join on
        // SCHEDULE_ID must be added before the delete runs.
        final Join joinCondition = new Join("Scheduler_Task_Input", "Scheduler_Def_Task_Input", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 2);
        del.addJoin(joinCondition);
        DataAccess.delete(del);
	}
	
	@Override
	public void resumeMajorUpdate(String serviceTypeStr) throws Exception 
	{
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		String appLinkName = "bookings";
		// The package is resolved through the IDE app, while client accounts and the APPID task
		// input come from the production app.
		String ideAppLinkName="bookings-ide";
		
		ServiceCreatorUtils.ServiceType serviceType = ServiceCreatorUtils.ServiceType.PRODUCTION;
		
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		
		ZCService zcService = CPAImplUtil.MMB.getService(applicationId);
		ZCPackage zcPakcage = CPAImplUtil.MMB.getPackage(DeveloperUtil.getApplicationPackageId(CPAImplUtil.MMB.getApplication(ideAppLinkName).getApplicationId()));
		Long packageId= zcPakcage.getPackageEntity().getPackageId();
		// The version lookup uses the production variant of the IDE app's package application id;
		// a result of 0 or below means nothing is scheduled.
		Long latestPublishedVersionId = ServiceCreatorUtils.getLatestPublishedMajorVersion(zcPakcage.getPackageEntity().getPackageId(), ServiceCreatorUtils.getAppId(serviceType, zcPakcage.getApplicationId()));
		
		if(latestPublishedVersionId > 0L) 
		{
			// The first batch of tasks runs 30 seconds from now. Later batches are pushed back by
			// scheduleDelay.
			long execTime = System.currentTimeMillis() + 30000L;
			int count = 0;
			// Batch size depends on the setup name: 60 tasks per batch when it is "us", 15
			// otherwise.
			int bulkScheduleCount = DataModelConstants.ZC_SETUPNAME.equals("us") ? 60 : 15;
			int scheduleDelay = 2 * 60 * 1000;
			
			// Walks the client account rows of the production service; each row supplies a
			// SCOPE_ZAID used to query that client's own persistence.
			Iterator accountIterator = ServiceSpaceUtils.getAccountScope(zcService.getServiceId(), AppCreatorUtil.getZohoSpaceId().toString());
			while(accountIterator.hasNext()) 
			{
				Row accountRow = (Row)accountIterator.next();
				Long scopeZaid = (Long)accountRow.get("SCOPE_ZAID");
				
				SelectQuery installedPackagesSelect = new SelectQueryImpl(new Table("Installed_Packages"));
				installedPackagesSelect.addSelectColumn(new Column("Installed_Packages", "INSTALLED_PACKAGE_ID"));
				// Looks for an installed-package row in the client scope that already has this
				// package at the latest published version.
				installedPackagesSelect.setCriteria(ZCCriteria.get(new Column("Installed_Packages", "PACKAGE_ID"), packageId, 0)
						.and(new Column("Installed_Packages", "PACKAGE_VERSION_ID"), latestPublishedVersionId, 0));
				final DataObject installedPackagesDobj = ZohoCreatorUtil.getPersistence(scopeZaid.toString()).get(installedPackagesSelect);
				
				if(installedPackagesDobj.size("Installed_Packages") < 0) 
				{
					++count;
					final SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();

					// The three arrays are parallel: index i of each gives one task input's name,
					// declared type and value, so all three must keep the same length and order.
					final String[] varName = {"SHAREDBY", "APPID", "PACKAGEID", "VERSIONID", "IPADDRESS", "CLIENTZAID", "ISSPECIFIC", "APPLINKNAME"};
					final String[] varType = {"STRING", "LONG", "LONG", "LONG", "STRING", "LONG", "BOOLEAN", "STRING"};
					// IPADDRESS is sent as an empty string, and ISSPECIFIC is true, so each task
					// is tied to the single CLIENTZAID given here.
					final Object[] varValue = {developerScopeId, applicationId, packageId, latestPublishedVersionId, "", scopeZaid.toString(), true, appLinkName};

					for(int i = 0; i < varName.length; ++i) 
					{
						// Values are stringified with String.valueOf, so the Long ids and the
						// boolean travel as text along with their declared types.
						zcSystemSchedule.addScheduleInput(varName[i], varType[i], String.valueOf(varValue[i]));
					}

					// Each task name is "PatchMigration_" plus the client scope id, which is the
					// pattern stopMajorUpdate deletes by.
					zcSystemSchedule.createBookingsClientUpdate("PatchMigration_" + scopeZaid.toString(), "com.zoho.creator.task.PatchMigrationTask", execTime);
					// The batch time moves after every bulkScheduleCount tasks. With 15 per batch,
					// tasks 1 to 15 run at now+30s, the 15th adds 2 minutes, and tasks 16 to 30
					// run at now+150s.
					if(count % bulkScheduleCount == 0) 
					{
						execTime += (long)scheduleDelay;
					}
				}
			}
		}
	}

	@Override
	public void initiateActiveUsersMajorUpdate(int noOfDays, String ipAddress) throws Exception 
	{
		ZCApplication zcProductionApp = MetaManagerBeanImpl.getInstance().getApplication("bookings");
		ZCService zcProductionService = MetaManagerBeanImpl.getInstance().getService(zcProductionApp.getApplicationId());
		
		// As in resumeMajorUpdate, the package id comes from the IDE app while the app id comes
		// from the production app.
		Long packageId = DeveloperUtil.getApplicationPackageId(MetaManagerBeanImpl.getInstance().getApplication("bookings-ide").getApplicationId());
		List<Integer> serviceApprovalStatuses = new ArrayList<>();
		serviceApprovalStatuses.add(ServiceCreatorUtils.ServiceStatus.PRODUCTION_UPGRADE.getIntValue());
		// Picks the latest major version whose service approval status is PRODUCTION_UPGRADE, the
		// only status in the list.
		Long versionToBeInitiated = ServiceCreatorUtils.getLatestMajorVersionByServiceApprovalStatus(packageId, zcProductionApp.getApplicationId(), serviceApprovalStatuses);
		
		long execTime = System.currentTimeMillis();
        final SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
        final String[] varName = { "SHAREDBY", "APPID", "PACKAGEID", "VERSIONID", "IPADDRESS", "ISACTIVEUSERSUPDATE", "NOOFDAYSFORACTIVEUSERSUPDATE" };
        final String[] varType = { "STRING", "LONG", "LONG", "LONG", "STRING", "BOOLEAN", "INTEGER" };
        // Parallel to varName and varType. noOfDays is carried as an INTEGER input next to the
        // ISACTIVEUSERSUPDATE flag.
        final Object[] varValue = { AppCreatorUtil.getZohoSpaceId(), zcProductionApp.getApplicationId(), packageId, versionToBeInitiated, ipAddress, true, noOfDays };
        for (int i = 0; i < varName.length; ++i) 
        {
            zcSystemSchedule.addScheduleInput(varName[i], varType[i], String.valueOf(varValue[i]));
        }
        
        // The transaction timeout is set to -1 only when the production service reports itself as
        // a company-internal service; otherwise the scheduler default is kept.
        if(zcProductionService.isZohoService())
        {
            zcSystemSchedule.setTxnTimeOut(-1);
        }
        
        execTime += (30 * 1000);
        // One task per developer space, named "PublishToClients_" plus the space id and set to run
        // 30 seconds after this call.
        zcSystemSchedule.create("PublishToClients_" + AppCreatorUtil.getZohoSpaceId(), "com.zoho.creator.task.PublishToClientsTask", execTime);
		
	}
	
	@Override
	public JSONObject workflowLinkNameMigration(Long appId, Long workflowID, String newWorkflowLinkName) throws Exception 
	{
		JSONObject resultObject = new JSONObject();
		// Failures are turned into a STATUS "ERROR" result carrying the exception message instead
		// of being rethrown, so callers must inspect STATUS.
		try 
		{
			WorkflowUtil.workflowLinNameUpdate(appId, workflowID, newWorkflowLinkName);
			resultObject.put("STATUS", "SUCCESS");
			resultObject.put("MESSAGE", "Migration Successfully");
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			resultObject.put("STATUS", "ERROR");
			resultObject.put("MESSAGE", e.getMessage());
		}
		return resultObject;
	}
	
	@Override
	public JSONObject migrateAllHiddenWorkflows(Long appId) throws Exception 
	{
		JSONObject resultObject = new JSONObject();
		// Same success or error JSON convention as workflowLinkNameMigration, applied to every
		// hidden workflow in the app.
		try 
		{
			WorkflowUtil.migrateHiddenLinkName(appId);
			resultObject.put("STATUS", "SUCCESS");
			resultObject.put("MESSAGE", "Migration Successfully");
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			resultObject.put("STATUS", "ERROR");
			resultObject.put("MESSAGE", e.getMessage());
		}
		return resultObject;
	}
		
	@Override
	public List<Long> fetchZuids() 
	{
		List<Long> zuids = new ArrayList<>();
		try 
		{
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
			// ZUID is compared against 0 with comparison code 5, while fetchNotAcceptedUsers uses
			// code 0 on the same value. Beyond the selected columns, that code is the only
			// difference between the two queries.
			Criteria criteriaZuid = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 5);
			Criteria criteriaRole = ZCCriteria.get(new Column("MyUsers", "ROLE"), DataModelConstants.ELIGIBLE_USER_ROLES, 8);
			Criteria criteriaStatus = ZCCriteria.get(new Column("MyUsers", "STATUS"), "Active", 0);
			Criteria myUsersCriteria = criteriaZuid.and(criteriaRole).and(criteriaStatus);
			myUsersQuery.setCriteria(myUsersCriteria);
			
			DataObject myUserDobj = DataAccess.get(myUsersQuery);
			// Only the ZUID of each row is kept. Order follows the data object's row iteration.
			Iterator<Row> userRowsItr = myUserDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()) 
			{
				Row myUsersRow = userRowsItr.next();
				zuids.add((Long) myUsersRow.get("ZUID"));
			}
		}
		catch (Exception e) 
		{
			// Any exception is logged and the list built so far, possibly empty, is returned, so
			// callers cannot tell a failure from no matches.
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);
		}
		return zuids;
	}
	
	@Override
	public List<String> fetchNotAcceptedUsers() 
	{
		List<String> emailId = new ArrayList<>();
		try 
		{
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "EMAIL_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "STATUS"));
			// Same role and "Active" status filters as fetchZuids, but with ZUID compared to 0 by
			// code 0. EMAIL_ID values are collected, including any that are null.
			Criteria criteriaZuid = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 0);
			Criteria criteriaRole = ZCCriteria.get(new Column("MyUsers", "ROLE"), DataModelConstants.ELIGIBLE_USER_ROLES, 8);
			Criteria criteriaStatus = ZCCriteria.get(new Column("MyUsers", "STATUS"), "Active", 0);
			Criteria myUsersCriteria = criteriaZuid.and(criteriaRole).and(criteriaStatus);
			myUsersQuery.setCriteria(myUsersCriteria);
			
			DataObject myUsersDobj = DataAccess.get(myUsersQuery);
			Iterator<Row> userRowsItr = myUsersDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()) 
			{
				Row myUsersRow = userRowsItr.next();
				emailId.add((String) myUsersRow.get("EMAIL_ID"));
			}
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);
		}
		return emailId;
	}
	
	@Override
	public Map<Long, String> getPortalZuidsMap(String appLinkName) 
	{
		Map<Long, String> zuidsVsAppNamesMap = new HashMap<>();
		// Caches application names by app id so that each WebApplication row is looked up once,
		// however many users share an app.
		Map<Long, String> appNamesMap = new HashMap<>();
		try 
		{
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyAppUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "APPLICATION_ID"));
			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "MYAPPUSER_ID"));
			myUsersQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
			myUsersQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_NAME"));
			myUsersQuery.addSelectColumn(new Column("WebApplication", "LINK_NAME"));
			
			// Both joins hang off MyAppUsers, so only users with an app membership and an existing
			// application row come back.
			Join myAppUsersJoin = new Join("MyAppUsers", "MyUsers", new String[] { "USER_ID" }, new String[] { "USER_ID" }, 2);
			Join webAppJoin = new Join("MyAppUsers", "WebApplication", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, 2);
			myUsersQuery.addJoin(myAppUsersJoin);
			myUsersQuery.addJoin(webAppJoin);
			
			Criteria myUsersCriteria = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 5);
			myUsersCriteria = myUsersCriteria.and(new Column("MyUsers" , "ROLE"), "6", 0);
			myUsersCriteria = myUsersCriteria.and(new Column("MyUsers", "STATUS"), "Active", 0);
			// A null appLinkName drops the link-name filter and returns portal users across all
			// apps.
			if(appLinkName != null) 
			{
				myUsersCriteria = myUsersCriteria.and(new Column("WebApplication", "LINK_NAME"), appLinkName, 0);
			}
			myUsersQuery.setCriteria(myUsersCriteria);
			DataObject myUsersDobj = DataAccess.get(myUsersQuery);
			
			Iterator<Row> userRowsItr = myUsersDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()) 
			{
				Row myUsersRow = userRowsItr.next();
				Long userId = (Long)myUsersRow.get("USER_ID");
				// The matching membership row is found in memory among the rows already fetched.
				// If a user belongs to several apps, one matching row is used.
				Row myAppUsersRow = myUsersDobj.getRow("MyAppUsers", ZCCriteria.get(new Column("MyAppUsers", "USER_ID"), userId, 0));
				if(myAppUsersRow != null) 
				{
					Long appId = (Long) myAppUsersRow.get("APPLICATION_ID");
					if(!appNamesMap.containsKey(appId)) 
					{
						Row webAppRow = myUsersDobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "APPLICATION_ID"), appId, 0));
						appNamesMap.put(appId, (String)webAppRow.get("APPLICATION_NAME"));
					}
					
					// Keys are ZUIDs, so a repeated ZUID keeps only the last app name written. For
					// example, two user rows with ZUID 42 in apps A and B leave 42 mapped to B's
					// name.
					zuidsVsAppNamesMap.put((Long)myUsersRow.get("ZUID"), appNamesMap.get(appId));
				}
			}
		}
		catch (Exception e) 
		{
			// As in the other queries, errors are logged and the partial map is returned.
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);
		}
		return zuidsVsAppNamesMap;
	}

	@Override
	public List<HashMap<String, Object>> getFormRelatedReferences(String statusType, String appLinkName, String formLinkName, String subFormLinkName, String fieldLinkName) throws Exception  
	{
		ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
		ZCForm form = app.getForm(formLinkName);
		// statusType must not be null. Only the exact value "Form" returns form-deletion
		// references; any other value is treated as a field request.
		if(statusType.equals("Form")) {
			return FormCRUDOperationsUtil.getCommonFormReferences(form, ReferenceConstants.References_Category.FORMDELETION, null);
		}
		else {
			ZCFormField formField;
			// A blank subform link name means the field sits directly on the form. Otherwise the
			// field is looked up on the form that the subform field refers to.
			if(StringUtils.isBlank(subFormLinkName)) {
				formField = form.getFormField(fieldLinkName);
			}
			else {
				ZCFormField subformMainField = form.getFormField(subFormLinkName);
				ZCForm refForm = subformMainField.getRefForm();
				formField = refForm.getFormField(fieldLinkName);
			}
			return FieldCRUDOperationsUtil.getCommonFieldReferences(formField, ReferenceConstants.References_Category.FIELDDELETION, null);
		}
	}
	
}
