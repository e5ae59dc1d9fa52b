package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ServiceCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.util.ServiceUtil;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.service.handler.ZohoBookingsOneHandler;
import com.zoho.creator.service.util.ServiceCreatorUtils;
import com.zoho.zohoone.vo.ZohoOneAccountMember;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {
	
	private static final Logger LOGGER = out;
	
	/**
	 * Returns list of information related to installed packages based on scopeId and appLinkName
	 * 
	 * @param scopeId
	 *            - Platform Scope Id
	 * @param appLinkName
	 *            - Application Link Name of the Package want to view
	 * @return List of Json Object
	 * @throws Exception
	 */
	@Override
	public List<JSONObject> getInstalledPackages(Long scopeId,String appLinkName) throws Exception {

		try {
			// The service bean is looked up per scope, so services and account counts come from
			// the same scope as the query.
			ServiceCreatorBean devSCBean = (ServiceCreatorBean)BeanUtil.lookup("ServiceCreatorBeanST", scopeId.toString());
	        List<JSONObject> serviceDetails = new ArrayList<JSONObject>();
	        List<Column> list =  Arrays.asList( new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication","APPLICATION_NAME"), 
	        		new Column("Platform_Service","SERVICE_ID"), new Column("Platform_Service","APPLICATION_ID"), new Column("Platform_Service","IS_ZOHO_SERVICE"),
	        		new Column("Service_Plan","SERVICE_PLAN_ID"), new Column("Service_Plan","NAME"),new Column("Service_Plan","SERVICE_ID"), 
	        		new Column("Service_Account","SERVICE_ID"), new Column("Service_Approval","SERVICE_APPROVAL_ID"),new Column("Service_Approval","SERVICE_ID"),
	        		new Column("Service_Approval","STATUS"),new Column("Service_Approval","VERSION"), new Column("WebApplication", "CREATION_DATE"),
					new Column("Service_Branding","SERVICE_ID"),new Column("Service_Branding","SUBDOMAIN"),new Column("Service_Branding","CUSTOM_DOMAIN"));
	        
	        SelectQuery query =  new SelectQueryImpl(new Table("WebApplication"));
	        query.addSelectColumns(list);
	        
	        Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
	        Join serviceJoin2 = new Join("Platform_Service", "Service_Plan", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
	        Join serviceJoin3 = new Join("Platform_Service","Service_Approval",new String[]{"SERVICE_ID"},new String[]{"SERVICE_ID"},1);
	        Join serviceJoin4 = new Join("Platform_Service","Service_Account",new String[]{"SERVICE_ID"},new String[]{"SERVICE_ID"},1);
			Join serviceJoin5 = new Join("Platform_Service","Service_Branding",new String[]{"SERVICE_ID"},new String[]{"SERVICE_ID"},1);
	
	        Criteria cri = ZCCriteria.get(new Column("WebApplication","SERVICE"), ServiceUtil.SERVICE_TYPE_PLATFORM, 0);
	        
            if(!(appLinkName.isEmpty()))
            {
            	// A non-empty link name matches the base app and its stage and ide copies; for
            	// example "crm" gives "crm", "crm-stage" and "crm-ide". An empty name leaves only
            	// the platform-service filter. appLinkName must not be null, because isEmpty is
            	// called on it.
            	cri = cri.and(ZCCriteria.get(new Column("WebApplication","LINK_NAME"), new String[]{appLinkName,appLinkName+"-stage",appLinkName+"-ide"}, 8));
            }
            
	        query.setCriteria(cri);
	
	        query.addJoin(serviceJoin1);
	        query.addJoin(serviceJoin2);
	        query.addJoin(serviceJoin3);
	        query.addJoin(serviceJoin4);
	        query.addJoin(serviceJoin5);
	
	        Persistence userPersistence = AppCreatorUtil.getPersistence(scopeId.toString());
	        DataObject dobj = userPersistence.get(query);
			// The output list follows this CREATION_DATE sort of the WebApplication rows (flag
			// false).
			dobj.sortRows("WebApplication", new SortColumn[]{new SortColumn(new Column("WebApplication", "CREATION_DATE"), false) });
	        Iterator<Row> webApplicationRows = dobj.getRows("WebApplication");
	        while(webApplicationRows.hasNext()) {
	            List<Object> planList = new ArrayList<Object>();
	            JSONObject json = new JSONObject();
	            
	        	Row webApplicationRow = webApplicationRows.next();
	        	Long appId=(Long)webApplicationRow.get("APPLICATION_ID");
	        	ZCService zcservice = devSCBean.getService(appId);
				
				Iterator<Row> servicePlanRows = null;
				ServiceCreatorUtils.ServiceType type = ServiceCreatorUtils.getServiceType(appId, String.valueOf(scopeId));
				// A service with no recorded type is treated as DEVELOPMENT. Its three version
				// fields and Default_Domain then become "-".
				type = type==null ? ServiceCreatorUtils.ServiceType.DEVELOPMENT : type;
				Row platformServiceRows  = dobj.getRow("Platform_Service",ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), webApplicationRow.get("APPLICATION_ID"), 0));
	            // Service_Approval is re-sorted by SERVICE_APPROVAL_ID (flag false) before the
	            // single-row lookups below, so which row each getRow returns depends on this
	            // order.
	            dobj.sortRows("Service_Approval", new SortColumn[]{new SortColumn(new Column("Service_Approval", "SERVICE_APPROVAL_ID"), false) });
				if(type.equals(ServiceCreatorUtils.ServiceType.PRODUCTION))
				{
					
					Row serviceApprovalRows  = dobj.getRow("Service_Approval",ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), Integer.valueOf(ServiceCreatorUtils.ServiceStatus.PUBLISHED.getIntValue()), 0)));
	            	// When no PUBLISHED approval exists, Published_Version is "0.0".
	            	// Production_Version and Stage_Version fall back to this value, so a
	            	// never-published service reads "0.0" in all three fields.
	            	Object Published_Version = serviceApprovalRows!=null?IAMEncoder.encodeHTML(serviceApprovalRows.get("VERSION").toString()):"0.0";
					json.put("Published_Version", Published_Version);

					Row serviceApprovalRows1  = dobj.getRow("Service_Approval",ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), new Integer[]{Integer.valueOf(ServiceCreatorUtils.ServiceStatus.PRODUCTION_UPGRADE.getIntValue()),Integer.valueOf(ServiceCreatorUtils.ServiceStatus.PUBLISHED.getIntValue()),Integer.valueOf(ServiceCreatorUtils.ServiceStatus.CLIENT_UPGRADE.getIntValue())}, 8)));
					json.put("Production_Version",serviceApprovalRows1!=null?IAMEncoder.encodeHTML(serviceApprovalRows1.get("VERSION").toString()):Published_Version);

					Row serviceApprovalRows2  = dobj.getRow("Service_Approval",ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), Integer.valueOf(ServiceCreatorUtils.ServiceStatus.STAGE_UPGRADE.getIntValue()), 0)));
					json.put("Stage_Version", serviceApprovalRows2!=null?IAMEncoder.encodeHTML(serviceApprovalRows2.get("VERSION").toString()):Published_Version);
				}
				else
				{
					json.put("Published_Version", "-");
					json.put("Production_Version", "-");
					json.put("Stage_Version", "-");
				}
				servicePlanRows = dobj.getRows("Service_Plan",ZCCriteria.get(new Column("Service_Plan", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0));
	            while(servicePlanRows.hasNext()) {
	                Row plan=servicePlanRows.next();  
					// Only a plan named exactly "Free Plan" is left out. The check uses the stored
					// name, before encoding.
					if(!(plan.get("NAME").equals("Free Plan")))
					planList.add(IAMEncoder.encodeHTML(plan.get("NAME").toString()));
	            }

	            // Every text value put into the JSON is HTML-encoded first. Numeric counts are put
	            // in as they are.
	            json.put("Service_Name", IAMEncoder.encodeHTML(webApplicationRow.get("APPLICATION_NAME").toString()));
	            json.put("Pricing_Plans", planList);
				// Account counts are keyed by the service id from the scope's service bean, not by
				// SERVICE_ID from the query rows.
				int freeSpace = devSCBean.getFreeServiceAccountCount(zcservice.getServiceId());
				int usedSpace = devSCBean.getUsedServiceAccountCount(zcservice.getServiceId());
				json.put("freeSpace", freeSpace);
				json.put("usedSpace", usedSpace);
	            
				Row platformServiceBrandingRow  = dobj.getRow("Service_Branding",ZCCriteria.get(new Column("Service_Branding", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0));
				// For non-development services this needs a Service_Branding row with SUBDOMAIN
				// and a Platform_Service row with IS_ZOHO_SERVICE. The subdomain is followed by
				// one of two rebrand suffixes, picked by IS_ZOHO_SERVICE.
				json.put("Default_Domain",type.equals(ServiceCreatorUtils.ServiceType.DEVELOPMENT)?"-":IAMEncoder.encodeHTML(platformServiceBrandingRow.get("SUBDOMAIN").toString())+(((Boolean)platformServiceRows.get("IS_ZOHO_SERVICE")).booleanValue()?BusinessUtil.getRebrandValForKey("creatorsuffixdomainname"):BusinessUtil.getRebrandValForKey("platformliveurl")));
				json.put("Custom_Domain", platformServiceBrandingRow.get("CUSTOM_DOMAIN")==null?"-":IAMEncoder.encodeHTML(platformServiceBrandingRow.get("CUSTOM_DOMAIN").toString()));

	            serviceDetails.add(json);
	        }
	        return serviceDetails;
		}
		catch (Exception e) {
			// The error is logged and then rethrown, so callers still see the failure.
			LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] platformUserConsole error {0}",e);
			throw e;
		}
	}

	/**
	 * Returns list of accounts information created from Installed Packages based on serviceName
	 * 
	 * @param serviceName
	 *            - Application Name of the package
	 * @param scopeId
	 *            - Scope Id of the package
	 * @return List of Json Object
	 * @throws Exception
	 */
	@Override
	public List<JSONObject> getServiceAccountDetails(String serviceName,String scopeId) throws Exception {

		try {
	        List<JSONObject> serviceAccDetails = new ArrayList<JSONObject>();
	        List<Column> list =  Arrays.asList( new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication","APPLICATION_NAME"), 
	        		new Column("Platform_Service","SERVICE_ID"), new Column("Platform_Service","APPLICATION_ID"));
	
	        List<Column> accountlist =  Arrays.asList( new Column("Service_Account", "SERVICE_ACCOUNT_ID"), new Column("Service_Account","ACCOUNT_ID"), 
	        		new Column("Service_Account","SERVICE_ID"), new Column("Account","ACCOUNT_ID"), new Column("Account", "SUPER_ADMIN_EMAIL"),
					new Column("Subscriptions","SUBSCRIPTION_ID"), new Column("Subscriptions","SERVICE_ACCOUNT_ID"), new Column("Subscriptions", "SERVICE_PLAN_ID"), new Column("Subscriptions", "CREATION_DATE"),
					new Column("Service_Plan","SERVICE_PLAN_ID"), new Column("Service_Plan","NAME"),new Column("Service_Plan","SERVICE_ID"));
	        
	        SelectQuery query =  new SelectQueryImpl(new Table("WebApplication"));
	        query.addSelectColumns(list);
	        
	        Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
	        // Matching is on APPLICATION_NAME, not the link name, so several applications may be
	        // returned and each is handled in the loop.
	        query.setCriteria(ZCCriteria.get(new Column("WebApplication","APPLICATION_NAME"), serviceName, 0));
	        
	        query.addJoin(serviceJoin1);
	        Persistence userPersistence = AppCreatorUtil.getPersistence(scopeId);
	        DataObject dobj = userPersistence.get(query);
        
	        Iterator<Row> webApplicationRows = dobj.getRows("WebApplication");
	        SelectQuery accountQuery = new SelectQueryImpl(new Table("Service_Account"));
	        accountQuery.addSelectColumns(accountlist);
	        Join serviceAccountJoin1 = new Join("Service_Account","Subscriptions",new String[]{"SERVICE_ACCOUNT_ID"}, new String[]{"SERVICE_ACCOUNT_ID"},1);
	        Join serviceAccountJoin2 = new Join("Subscriptions","Service_Plan",new String[]{"SERVICE_PLAN_ID"}, new String[]{"SERVICE_PLAN_ID"},1);
	        Join serviceAccountJoin3 = new Join("Service_Account","Account",new String[]{"ACCOUNT_ID"},new String[]{"ACCOUNT_ID"},1);
	        
	        accountQuery.addJoin(serviceAccountJoin1);
	        accountQuery.addJoin(serviceAccountJoin2);
	        accountQuery.addJoin(serviceAccountJoin3);
	        
	        while(webApplicationRows.hasNext()) 
	        {
	            Row webApplicationRow = webApplicationRows.next();
	            Row platformServiceRows  = dobj.getRow("Platform_Service",ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), webApplicationRow.get("APPLICATION_ID"), 0));
	            
	            // The account query is built once outside the loop. Only this criteria is replaced
	            // for each service.
	            accountQuery.setCriteria(ZCCriteria.get(new Column("Service_Account", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(new Column("Account", "LINK_NAME"), new String[]{"zcp_link","zcp_link_del"}, 9)));
	            // Account data comes from the persistence with no scope argument, while the
	            // application and service rows come from the scope passed in.
	            Persistence serviceAccountPersistence = AppCreatorUtil.getPersistence();
		        DataObject serviceAccountDobj = serviceAccountPersistence.get(accountQuery);
				// Subscriptions are sorted by CREATION_DATE (flag false), and only the first
				// matching subscription per account is used below.
				serviceAccountDobj.sortRows("Subscriptions", new SortColumn[]{new SortColumn(new Column("Subscriptions", "CREATION_DATE"), false) });
		        // An empty account result returns at once, so any later application with the same
		        // name is not read.
		        if(serviceAccountDobj.isEmpty())
		        {
		        	return serviceAccDetails;
		        }
		        Iterator<Row> serviceAccountRows = serviceAccountDobj.getRows("Service_Account");
		        while(serviceAccountRows.hasNext()) {
					JSONObject json = new JSONObject();
		        	Row serviceAccountRow = serviceAccountRows.next();
					Row accountRow  = serviceAccountDobj.getRow("Account",ZCCriteria.get(new Column("Account", "ACCOUNT_ID"), serviceAccountRow.get("ACCOUNT_ID"), 0));
					json.put("Account_Email_Id",IAMEncoder.encodeHTML(accountRow.get("SUPER_ADMIN_EMAIL").toString()));
					Iterator<Row> subscriptionData =serviceAccountDobj.getRows("Subscriptions",ZCCriteria.get(new Column("Subscriptions","SERVICE_ACCOUNT_ID"), serviceAccountRow.get("SERVICE_ACCOUNT_ID") ,0));									
					// Accounts with no subscription or no matching plan still appear, but without
					// an Account_Pricing_plan key.
					if(subscriptionData.hasNext()){

						Row subscriptionDataRow = subscriptionData.next();
						Iterator<Row> servicePlanRows = serviceAccountDobj.getRows("Service_Plan",ZCCriteria.get(new Column("Service_Plan", "SERVICE_PLAN_ID"), subscriptionDataRow.get("SERVICE_PLAN_ID"), 0));							
						if(servicePlanRows.hasNext()){

							Row  servicePlanRow = servicePlanRows.next();
							json.put("Account_Pricing_plan", IAMEncoder.encodeHTML(servicePlanRow.get("NAME").toString()));										
						}										
					}
					serviceAccDetails.add(json);
		        }
	        }
	        return serviceAccDetails;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] getServiceAccountDetails error {0}",e);
			throw e;
		}
	}
	/**
	 * changes the owner of bookings to the given new admin
	 * @param clientScopeId
	 * @param newAdminZUID
	 * @throws Exception
	 */
	@Override
	public void changeOwnerBookings(Long clientScopeId, Long newAdminZUID) throws Exception {
		// The new owner is built from an empty JSON object and carries only the ZUID.
		ZohoOneAccountMember newOwner = new ZohoOneAccountMember(new JSONObject());
		newOwner.setZuid(newAdminZUID);
		// The first and last arguments are passed as null, so the handler works from the client
		// scope and the new owner alone.
		new ZohoBookingsOneHandler().changeOwner(null, clientScopeId, newOwner,null);
    }

	/**
	 * Removes the default workspace mapping of the user to be deleted and maps another space as default
	 * @param spaceIdCreatorUserId
	 * @param zuidToDelete
	 * @throws Exception
	 */
	@Override
	public void handleDefaultWorkspaceForDeletedUser(Long spaceIdCreatorUserId, Long zuidToDelete) throws Exception{
		
		SelectQuery defaultWorkspaceQuery = new SelectQueryImpl(Table.getTable("Default_Workspace"));
		// The Default_Workspace user id is joined to Creator_Zids through CREATOR_USER_ID, so the
		// user can be filtered by ZID.
		defaultWorkspaceQuery.addJoin(new Join("Default_Workspace","Creator_Zids",new String[]{"ZUID_CREATOR_USER_ID"},new String[]{"CREATOR_USER_ID"},2));
		defaultWorkspaceQuery.addSelectColumn(new Column("Default_Workspace", "SPACE_ID_CREATOR_USER_ID"));
		defaultWorkspaceQuery.addSelectColumn(new Column("Default_Workspace", "ZUID_CREATOR_USER_ID"));
		defaultWorkspaceQuery.addSelectColumn(new Column("Creator_Zids", "ZID"));

		Criteria criteria = ZCCriteria.get(new Column("Creator_Zids","ZID"), zuidToDelete, 0);
		criteria = criteria.and(ZCCriteria.get(new Column("Default_Workspace", "SPACE_ID_CREATOR_USER_ID"), spaceIdCreatorUserId, 0));
		defaultWorkspaceQuery.setCriteria(criteria);
		Persistence pers = AppCreatorUtil.getPersistence();
		DataObject defaultWorkspaceDataObject = pers.get(defaultWorkspaceQuery);
		// Only the first matching mapping is handled. If none exists, nothing is deleted or added.
		Row row = defaultWorkspaceDataObject.getRow("Default_Workspace");
		if(row != null) {
			// The creator user id is read before the row is deleted, because the replacement
			// mapping needs it.
			Long zuid_CreatorUserId = (Long) row.get("ZUID_CREATOR_USER_ID");
			pers.delete(row);
	
			// The new default space is chosen from the deleted user's ZUID. It is added only after
			// the old mapping has been removed.
			addDefaultWorkspace(zuid_CreatorUserId, spaceIdToMapAsDefault(zuidToDelete), pers);
		}
	}
}
