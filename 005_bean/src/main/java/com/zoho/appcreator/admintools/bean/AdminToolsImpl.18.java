/*
 * Records a decision on a platform service's stage app and pushes it into the Service_Approval
 * history, and builds JSON summaries of the platform apps in a scope. Both methods fetch
 * WebApplication rows joined to service tables into one DataObject and then pick rows out of it in
 * memory, so each later lookup can only see what the initial query loaded. A service is handled as
 * a set of apps keyed by link name: the base name, the "-ide" name and the "-stage" name.
 * updateReviewStatus writes app properties and Service_Approval rows and then sends a notification
 * mail, while getInstalledPackages only reads.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ServiceCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.ApplicationProperties;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.appcreator.util.SendMailUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.user.CreatorUser;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.config.util.PropertiesUtil;
import com.zoho.creator.edit.action.ApplicationEditSupport;
import com.zoho.creator.edit.util.ServiceUtil;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.service.util.ServiceConstants;
import com.zoho.creator.service.util.ServiceCreatorUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools
{
    private static final Logger LOGGER = AdminToolsImpl.out;

	private String getStatus(int status)
	{
		String reviewStatus = "";
		switch (status)
		{
			case 101:
				reviewStatus = "Success";
				break;
			case 102:
				reviewStatus = "Blocked";
				break;
			case 103:
				reviewStatus = "Require Changes";
				break;
			case 104:
			    reviewStatus = "Sent";
			    break;
			case 105:
			    reviewStatus = "Error";
			    break;
		}
		return reviewStatus;
	}

	/**
	 * Expects proAppLinkName to be the base link name, with its "-ide" and "-stage" apps present.
	 * status "Approve", "Changes" or "Block" selects the stored codes. Only an approval can update
	 * several versions; every other outcome updates just the version held under "Review_Sent".
	 */
	@Override
	public void updateReviewStatus(Long spaceId, String status, String proAppLinkName) throws Exception
	{
		// On "local" or "dev" setups the notification goes to the acting user instead of the team
		// address.
		String setup = PropertiesUtil.ZCProperties.get("setup");
		
		String emailId = ServiceConstants.ZCP_TEAM_EMAILID;
		CreatorUser loginUser = CreatorIAMUtil.getCurrentUser();
		// Falls back to the login email from AppCreatorUtil when CreatorIAMUtil has no current
		// user.
		String loginEmail = loginUser == null ? AppCreatorUtil.getLoginUserEmail() : loginUser.getPrimaryEmail();
		
		if("local".equals(setup) || "dev".equals(setup))
		{
            emailId = loginEmail;
		}
        
		// Selects only the columns that the row lookups and updates below read from the
		// DataObject.
		List<Column> columnList = Arrays.asList(
                new Column("WebApplication", "APPLICATION_ID"),
                new Column("WebApplication", "LINK_NAME"),
                new Column("WebApplication", "APPLICATION_NAME"),
                new Column("Platform_Service", "SERVICE_ID"),
                new Column("Platform_Service", "APPLICATION_ID"),
                new Column("Application_Properties", "APPLICATION_ID"),
                new Column("Application_Properties", "PROPERTY"),
                new Column("Application_Properties", "VALUE"),
                new Column("Service_Approval", "SERVICE_APPROVAL_ID"),
                new Column("Service_Approval", "SERVICE_ID"),
                new Column("Service_Approval", "STATUS"),
                new Column("Service_Approval", "VERSION"));

        SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
        query.addSelectColumns(columnList);

        // Each join uses join type 1. The Service_Approval rows are reached through
        // Platform_Service, and Application_Properties is joined to WebApplication directly.
        Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]
        { "APPLICATION_ID" }, new String[]
        { "APPLICATION_ID" }, 1);
        Join serviceJoin2 = new Join("Platform_Service", "Service_Approval", new String[]
        { "SERVICE_ID" }, new String[]
        { "SERVICE_ID" }, 1);
        Join serviceJoin3 = new Join("WebApplication", "Application_Properties", new String[]
        { "APPLICATION_ID" }, new String[]
        { "APPLICATION_ID" }, 1);

        // Restricts the fetch to the three related apps, so every later getRow or getRows call
        // picks from these rows only.
        query.setCriteria(ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), new String[] { proAppLinkName, proAppLinkName + "-ide", proAppLinkName + "-stage" }, 8));
        query.addJoin(serviceJoin1);
        query.addJoin(serviceJoin2);
        query.addJoin(serviceJoin3);

        Persistence userPersistence = AppCreatorUtil.getPersistence();

        DataObject dobj = userPersistence.get(query);

        //Platform Stage App
        Row platformStageWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName + "-stage", 0));
        // All three apps must exist; the APPLICATION_ID is parsed through String.valueOf, so any
        // numeric column type is accepted.
        Long stageAppId = Long.parseLong(String.valueOf((Object) platformStageWebApp.get("APPLICATION_ID")));

        //Platform Pro App
        Row platformProWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName, 0));
        Long proAppId = Long.parseLong(String.valueOf((Object) platformProWebApp.get("APPLICATION_ID")));
        
        //Platform IDE App
        Row platformIdeWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName + "-ide", 0));
        Long ideAppId = Long.parseLong(String.valueOf((Object) platformIdeWebApp.get("APPLICATION_ID")));
        
         // Maps "Approve" to 101 and "Changes" to 103; any other text, such as "Block", falls
         // through to 102. The code is stored as property 1607 on the stage app.
         int value = status.equals("Approve") ? 101 : (status.equals("Changes") ? 103 : 102);
           
         ApplicationProperties.addOrUpdateAppProperty(spaceId, stageAppId, 1607, String.valueOf(value));

         Row appProRow = dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties", "APPLICATION_ID"), stageAppId, 0).
                                               and(ZCCriteria.get(new Column("Application_Properties", "PROPERTY"), Integer.valueOf(1611), 0)));

         // Property 1611 on the stage app holds a JSON object. The row comes from the DataObject
         // loaded before the write below, so its "Review_Sent" value is the version that was
         // submitted.
         JSONObject jsonObject = new JSONObject(String.valueOf((Object)appProRow.get("VALUE")));

         String version = String.valueOf((Object)jsonObject.get("Review_Sent"));
		 
		 // Maps the same status text onto the approval table: "Block" gives REVIEWFAILED,
		 // "Approve" gives REVIEWSUCCESS, and anything else gives REQUIRE_CHANGES.
		 int versionStatus = status.equals("Block") ? ServiceCreatorUtils.ServiceStatus.REVIEWFAILED.getIntValue() : ((status.equals("Approve")) ? ServiceCreatorUtils.ServiceStatus.REVIEWSUCCESS.getIntValue() : ServiceCreatorUtils.ServiceStatus.REQUIRE_CHANGES.getIntValue());

         // Every Service_Approval update below is keyed on the service ID of the base app, not of
         // the stage or IDE app.
         Row platformProServiceRows = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), proAppId, 0));

         // Keeps the part before the first dot and appends ".0", e.g. "2.3" gives "2.0" and "2.0"
         // stays "2.0".
         String majorVersion = version.split("\\.")[0] + ".0";

         boolean commonUpdateQuery = false;
         
         List<Object> versionList =  new ArrayList<>();

			if (status.equals("Approve"))
			{
				// Approval revokes edit support on the base and IDE apps before the version is
				// recorded as successful.
				ApplicationEditSupport.appEditSupport(String.valueOf(spaceId), "revoke", proAppId);
				ApplicationEditSupport.appEditSupport(String.valueOf(spaceId), "revoke", ideAppId);
				JSONObject proJson = new JSONObject();
				proJson.put("Review_Sent", version);
				proJson.put("Review_Success", version);
				// Rewrites property 1611 so both "Review_Sent" and "Review_Success" hold the
				// approved version. No space ID is passed here, unlike the 1607 write.
				ApplicationProperties.addOrUpdateAppProperty(null, stageAppId, 1611, proJson.toString());
				// This is a substring test: "3.0" takes the single-version update, while "3.2"
				// goes on to the major-version check.
				if (version.contains(".0"))
				{
					commonUpdateQuery = true;
				}
				else
				{
					// Sorts by descending SERVICE_APPROVAL_ID so the rows iterated below run from
					// the newest entry back toward the major version.
					dobj.sortRows("Service_Approval", new SortColumn[] { new SortColumn(new Column("Service_Approval",
							"SERVICE_APPROVAL_ID"), false) });

					// The approvals that qualify are ones whose major-version row is still in a
					// stage-upgrade, failed or changes-required state.
					Criteria criteria1 = ZCCriteria.get(new Column("Service_Approval", "STATUS"), new Integer[] {
							ServiceCreatorUtils.ServiceStatus.STAGE_UPGRADE.getIntValue(),
							ServiceCreatorUtils.ServiceStatus.REVIEWFAILED.getIntValue(),
							ServiceCreatorUtils.ServiceStatus.REQUIRE_CHANGES.getIntValue() }, 8);

					// The multi-version update runs only if that major-version row exists for this
					// service and is in one of those states.
					Row serviceApprovalCriteriaRow = dobj.getRow("Service_Approval",
							ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0)
							.and(ZCCriteria.get(new Column("Service_Approval", "VERSION"), majorVersion, 0)).and(criteria1));

					if (serviceApprovalCriteriaRow != null)
					{
						Iterator<Row> serviceApprovalRows = dobj.getRows("Service_Approval",
								ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"),
										0));

						// Update the newest versions down to and including the major version
						while (serviceApprovalRows.hasNext())
						{
							Row serviceApprovalRow = serviceApprovalRows.next();
							versionList.add(serviceApprovalRow.get("VERSION"));

							// The criteria match by service and version rather than by row ID, so
							// every row sharing that version gets versionStatus.
							UpdateQuery updateQuery = new UpdateQueryImpl("Service_Approval");
							updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("Service_Approval", "SERVICE_ID"),
									platformProServiceRows.get("SERVICE_ID"), 0).and(
									ZCCriteria.get(Column.getColumn("Service_Approval", "VERSION"), serviceApprovalRow.get("VERSION"),
											0)));

							updateQuery.setUpdateColumn("STATUS", versionStatus);
							userPersistence.update(updateQuery);
							// Ends the sweep once the major version is updated. For example, with
							// rows 2.3, 2.2, 2.1, 2.0, 1.0 and version "2.3", the first four are
							// set and 1.0 is left alone.
							if (majorVersion.equals(serviceApprovalRow.get("VERSION")))
							{
								break;
							}

						}
					}
					else
					{
						// If the major version is not in a qualifying state, only the submitted
						// version is updated.
						commonUpdateQuery = true;
					}
				}
			}
			else
			{
				// Blocking or asking for changes never touches other versions.
				commonUpdateQuery = true;
			}

			// Sets STATUS on every Service_Approval row of the service whose VERSION equals the
			// submitted version. If no row matches, nothing changes.
			if (commonUpdateQuery)
			{
				UpdateQuery updateQuery = new UpdateQueryImpl("Service_Approval");
				updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"),
						0).and(ZCCriteria.get(Column.getColumn("Service_Approval", "VERSION"), version, 0)));

				updateQuery.setUpdateColumn("STATUS", versionStatus);
				userPersistence.update(updateQuery);
			}

         // The mail reports the raw status text and the acting user's email, and is sent after all
         // database writes have finished.
         SendMailUtil.sendUserNotificationMails(DataModelConstants.mailApiEmailKey, emailId, platformStageWebApp.get("APPLICATION_NAME") + " - " + version + " Review", 
        		 "Service_Name : " + platformStageWebApp.get("APPLICATION_NAME") +
                                                               "\nVersion : " + version +
                                                               "\nReview Status : " + status +
                                                               "\nUpdate for scope : " + spaceId +
                                                               "\nStatus Updated by : " + loginEmail, 
                                                               null, null, null, "SSL request", null, "", "", false);
	}

	/**
	 * Returns one JSON object per platform app in the scope, newest first by creation date. An
	 * empty appLinkName lists every platform app in the scope; otherwise only the base, "-stage"
	 * and "-ide" apps for that name are listed. Names and versions are HTML-encoded before they go
	 * into the JSON.
	 */
	@Override
	public List<JSONObject> getInstalledPackages(Long scopeId, String appLinkName) throws Exception {
		  try
		  {
			  // This bean instance for the scope supplies the ZCService and the free and used
			  // account counts for each app.
			  ServiceCreatorBean devSCBean =  (ServiceCreatorBean) BeanUtil.lookup("ServiceCreatorBeanST", scopeId.toString());
			  List<JSONObject> serviceDetails = new ArrayList<>();
			  List<Column> list = Arrays.asList(
					  new Column("WebApplication", "APPLICATION_ID"),
					  new Column("WebApplication", "APPLICATION_NAME"),
					  new Column("Platform_Service", "SERVICE_ID"),
					  new Column("Platform_Service", "APPLICATION_ID"),
					  new Column("Platform_Service", "IS_ZOHO_SERVICE"),
					  new Column("Service_Plan", "SERVICE_PLAN_ID"),
					  new Column("Service_Plan", "NAME"),
					  new Column("Service_Plan", "SERVICE_ID"),
					  new Column("Service_Account", "SERVICE_ID"),
					  new Column("Service_Approval", "SERVICE_APPROVAL_ID"),
					  new Column("Service_Approval", "SERVICE_ID"),
					  new Column("Service_Approval", "STATUS"),
					  new Column("Service_Approval", "VERSION"),
					  new Column("WebApplication", "CREATION_DATE"),
					  new Column("Service_Branding", "SERVICE_ID"),
					  new Column("Service_Branding", "SUBDOMAIN"),
					  new Column("Service_Branding", "CUSTOM_DOMAIN"));

			  SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
			  query.addSelectColumns(list);

			  Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]
					  { "APPLICATION_ID" }, new String[]
							  { "APPLICATION_ID" }, 1);
			  Join serviceJoin2 = new Join("Platform_Service", "Service_Plan", new String[]
					  { "SERVICE_ID" }, new String[]
							  { "SERVICE_ID" }, 1);
			  Join serviceJoin3 = new Join("Platform_Service", "Service_Approval", new String[]
					  { "SERVICE_ID" }, new String[]
							  { "SERVICE_ID" }, 1);
			  Join serviceJoin4 = new Join("Platform_Service", "Service_Account", new String[]
					  { "SERVICE_ID" }, new String[]
							  { "SERVICE_ID" }, 1);
			  Join serviceJoin5 = new Join("Platform_Service", "Service_Branding", new String[]
					  { "SERVICE_ID" }, new String[]
							  { "SERVICE_ID" }, 1);
			  // Limits the result to applications whose SERVICE column holds the platform service
			  // type.
			  Criteria cri = ZCCriteria.get(new Column("WebApplication", "SERVICE"), ServiceUtil.SERVICE_TYPE_PLATFORM, 0);

			  if(!appLinkName.isEmpty()) {

				  cri = cri.and(ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), new String[] { appLinkName,  appLinkName + "-stage"  ,  appLinkName + "-ide" }, 8));
			  }
			  query.setCriteria(cri);
			  query.addJoin(serviceJoin1);
			  query.addJoin(serviceJoin2);
			  query.addJoin(serviceJoin3);
			  query.addJoin(serviceJoin4);
			  query.addJoin(serviceJoin5);

			  // Unlike updateReviewStatus, this reads through the persistence for the given scope.
			  Persistence userPersistence = AppCreatorUtil.getPersistence(scopeId.toString());

			  DataObject dobj = userPersistence.get(query);

			  // Sorting by descending CREATION_DATE orders the output list, because rows are
			  // appended in iteration order.
			  dobj.sortRows("WebApplication", new SortColumn[] { new SortColumn(new Column("WebApplication", "CREATION_DATE"), false) });

			  Iterator<Row> webApplicationRows = dobj.getRows("WebApplication");

		      while (webApplicationRows.hasNext())
		        {		        	
		          List<Object> planList =  new ArrayList<>(); 
		          JSONObject json = new JSONObject();
		          Row webApplicationRow = webApplicationRows.next();
		          Long appId = (Long)webApplicationRow.get("APPLICATION_ID");
		          ZCService zcservice = devSCBean.getService(appId);                  
		          Iterator<Row> servicePlanRows = null;
		          ServiceCreatorUtils.ServiceType type = ServiceCreatorUtils.getServiceType(appId, String.valueOf(scopeId));
		          // Apps without a resolved service type are treated as development apps, so they
		          // show "-" for the versions and the default domain.
		          type = (type == null) ? ServiceCreatorUtils.ServiceType.DEVELOPMENT : type;
		          Row platformServiceRows = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), webApplicationRow.get("APPLICATION_ID"), 0));
		          // Sorting newest first lets each getRow below return the latest approval
		          // matching its status.
		          dobj.sortRows("Service_Approval", new SortColumn[] { new SortColumn(new Column("Service_Approval", "SERVICE_APPROVAL_ID"), false) });
		          if(type.equals(ServiceCreatorUtils.ServiceType.PRODUCTION)){		          
			          Row serviceApprovalRows = dobj.getRow("Service_Approval", ZCCriteria
			        		  .get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0)
			        		  .and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), Integer.valueOf(ServiceCreatorUtils.ServiceStatus.PUBLISHED.getIntValue()), 0)));
			          // Falls back to "0.0" when no published version exists, and this fallback
			          // also becomes the default for the next two fields.
			          Object Published_Version = (serviceApprovalRows != null)? IAMEncoder.encodeHTML(serviceApprovalRows.get("VERSION").toString()) : (Object) "0.0";
			          json.put("Published_Version", Published_Version);
			          // For example, with 1.0 PUBLISHED and 1.1 STAGE_UPGRADE, the published and
			          // production versions are both 1.0 and the stage version is 1.1.
			          serviceApprovalRows = dobj.getRow("Service_Approval", ZCCriteria
			        		  .get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0)
			        		  .and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), new Integer[]{ServiceCreatorUtils.ServiceStatus.PRODUCTION_UPGRADE.getIntValue(), ServiceCreatorUtils.ServiceStatus.PUBLISHED.getIntValue(), ServiceCreatorUtils.ServiceStatus.CLIENT_UPGRADE.getIntValue()}, 8)));
			          json.put("Production_Version", (serviceApprovalRows != null)? IAMEncoder.encodeHTML(serviceApprovalRows.get("VERSION").toString()) : Published_Version);
			          serviceApprovalRows = dobj.getRow("Service_Approval", ZCCriteria
			        		  .get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0)
			        		  .and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), Integer.valueOf(ServiceCreatorUtils.ServiceStatus.STAGE_UPGRADE.getIntValue()), 0)));
			          json.put("Stage_Version", (serviceApprovalRows != null)? IAMEncoder.encodeHTML(serviceApprovalRows.get("VERSION").toString()) : Published_Version);
		          }else{
		        	  // Non-production apps get "-" for all three version fields.
		        	  json.put("Published_Version", "-");
			          json.put("Production_Version", "-");
			          json.put("Stage_Version", "-");
		          }
		          servicePlanRows = dobj.getRows("Service_Plan", ZCCriteria.get(new Column("Service_Plan", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0));
		          
		          
		          while( servicePlanRows.hasNext()) {
		        	  Row plan = servicePlanRows.next();
		        	  // "Free Plan" is left out, so a service with only that plan reports an empty
		        	  // Pricing_Plans list.
		        	  if(!plan.get("NAME").equals("Free Plan")){
		        		  planList.add(IAMEncoder.encodeHTML(plan.get("NAME").toString()));
		        	  }
		          }
		          json.put("Service_Name", IAMEncoder.encodeHTML(webApplicationRow.get("APPLICATION_NAME").toString()));
		          json.put("Pricing_Plans", planList);
		          // The counts come from the bean using the ZCService's own service ID rather than
		          // the Platform_Service row.
		          int freeSpace = devSCBean.getFreeServiceAccountCount(zcservice.getServiceId());
		          int usedSpace = devSCBean.getUsedServiceAccountCount(zcservice.getServiceId());
		          json.put("freeSpace", freeSpace);
		          json.put("usedSpace", usedSpace);
		          Row platformServiceBrandingRow = dobj.getRow("Service_Branding", ZCCriteria.get(new Column("Service_Branding", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0));
		          // The default domain is the subdomain plus a rebrand suffix. The boolean flag on
		          // the Platform_Service row chooses between the "creatorsuffixdomainname" and
		          // "platformliveurl" keys.
		          json.put("Default_Domain", (type.equals(ServiceCreatorUtils.ServiceType.DEVELOPMENT))? "-" : IAMEncoder.encodeHTML(platformServiceBrandingRow.get("SUBDOMAIN").toString()) + (((Boolean)platformServiceRows.get("IS_ZOHO_SERVICE")).booleanValue() ? BusinessUtil.getRebrandValForKey("creatorsuffixdomainname") : BusinessUtil.getRebrandValForKey("platformliveurl")));
		          // A null CUSTOM_DOMAIN is shown as "-".
		          json.put("Custom_Domain", (platformServiceBrandingRow.get("CUSTOM_DOMAIN") == null) ? 
		        		  "-" : IAMEncoder.encodeHTML(platformServiceBrandingRow.get("CUSTOM_DOMAIN").toString()));
		          serviceDetails.add(json);
		        }
		      return serviceDetails;
		    }catch(Exception e){
		    	// Logs at SEVERE and rethrows, so callers still receive the original exception.
		    	LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] platformUserConsole error {0}", e);
		      throw e;
		    }
	}
}
