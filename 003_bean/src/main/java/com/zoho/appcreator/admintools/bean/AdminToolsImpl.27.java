package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.ai.agent.meta.AISkill;
import com.zoho.creator.ai.agent.meta.AITool;
import com.zoho.creator.ai.agent.meta.SkillCreation;
import com.zoho.creator.ai.agent.repo.AgentRepo;
import com.zoho.creator.authz.functionbean.OrgUserFnBean;
import com.zoho.creator.authz.functionbean.config.Configuration;
import com.zoho.creator.authz.functionbean.config.NotificationConfig;
import com.zoho.creator.authz.internal.functionbean.config.ConfigurationImpl;
import com.zoho.creator.authz.internal.functionbean.config.NotificationConfigImpl;
import com.zoho.creator.authz.manager.AuthManager;
import com.zoho.creator.authz.portal.helper.PortalSettingsHelper;
import com.zoho.creator.authz.processor.MyUsersProcessor;
import com.zoho.creator.authz.user.OrgUser;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.iengine.dto.directory.UserBean;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import com.zoho.creator.scheduler.system.SystemScheduler;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {

    private static final Logger LOGGER = AdminToolsImpl.out;

    @Override
    public JSONObject migrateSkillsToDB() throws Exception {
        JSONObject result = new JSONObject();
        JSONArray successSkills = new JSONArray();
        JSONArray failedSkills = new JSONArray();
        
        AgentRepo fileRepo = AgentRepo.getFileInstance();
        AgentRepo dbrepo = AgentRepo.getDBInstance();
        
        // 1. Fetch all skills from File Repo
        List<AISkill> skills = fileRepo.findAllSkills(true);
        LOGGER.log(Level.SEVERE, "skills : {0}", skills);
        
        // Each skill has its own try, so one failing skill does not stop the rest. The result
        // always has both "success" and "failed" arrays, and either may be empty.
        for (AISkill skill : skills) {
            JSONObject eachSkill = new JSONObject();
            LOGGER.log(Level.SEVERE, "Migration Started - Skill Link Name : {0}", skill.getAISkillLinkName());
            // The DB tool list is reloaded inside this try for every skill. A tool saved while
            // migrating an earlier skill is therefore matched, not created again, when a later
            // skill uses the same reference function.
            try {
                // tools
                List<AITool> dbTools = dbrepo.getAllTools();
                
                List<AITool> tools = skill.getToolsList();
                
                for (AITool tool : tools) {
                    Long referencefunctionID = tool.getAIToolId();
                    tool.getName();
                    Long newtoolID = null;
                    String linkName = "";
                    boolean isExistingTool = false;
                    
                    for (AITool dbtool : dbTools) {
                        Long dbtoolFuncID = dbtool.getReferenceFunctionId();
                        
                        LOGGER.log(Level.SEVERE, "Checking : If Existing Tool Found : {0} {1}", new Object[] {dbtoolFuncID, referencefunctionID});
                        
                        // A DB tool whose reference function id is null throws here. The catch
                        // below then puts the whole skill in the failed list.
                        if (dbtoolFuncID.equals(referencefunctionID)) {
                            // Fetching Existing Tool ID From Functions
                            newtoolID = dbtool.getAIToolId();
                            linkName = dbtool.getLinkname();
                            isExistingTool = true;
                            
                            LOGGER.log(Level.SEVERE, "Existing Tool Found - Tool Link Name : {0} {1}", new Object[] {linkName, newtoolID});
                            
                            break;
                        }
                    }
                    
                    if (!isExistingTool) {
                        // setting linkName
                        linkName = SkillCreation.generateLinkName(tool.getName(), "tool");
                        linkName = "";
                        tool.setLinkname(linkName);
                        
                        // create tool
                        newtoolID = dbrepo.saveTool(tool);
                    }
                    
                    // update toolID
                    if (newtoolID != null) {
                        // The file-repo id is replaced by the DB id in place. updatSkillTools
                        // receives these same objects, so the skill is linked to DB tool rows.
                        tool.setAIToolId(newtoolID);
                    }
                    
                    // update link name
                    if (linkName != "") {
                        tool.setLinkname(linkName);
                    }
                }
                
                // create skill and associated tools
                dbrepo.saveSkillBasicInfo(skill);
                // The order is basic info, then tool links, then status. Any step that throws
                // sends the skill to the failed list, and this method does not undo the steps that
                // already ran.
                dbrepo.updatSkillTools(skill, tools);
                dbrepo.updateSkillStatus(skill.getAISkillLinkName(), 2);
                
                // add to success list
                eachSkill.put("name", skill.getAISkillName());
                eachSkill.put("linkname", skill.getAISkillLinkName());
                eachSkill.put("instruction", skill.getInstructions());
                eachSkill.put("status", skill.getStatus());
                successSkills.put(eachSkill);
                
                LOGGER.log(Level.SEVERE, "Migration Ended - Skill Link Name : {0}", skill.getAISkillLinkName());
            } catch (Exception e) {
                // add to failed list
                eachSkill.put("name", skill.getAISkillName());
                eachSkill.put("linkname", skill.getAISkillLinkName());
                failedSkills.put(eachSkill);

                LOGGER.log(Level.SEVERE, "Migration Failed - Skill Link Name : {0}", skill.getAISkillLinkName());
                LOGGER.log(Level.SEVERE, "Migration Failed -  Exception : {0}", e);
            }
        }
        
        result.put("success", successSkills);
        result.put("failed", failedSkills);
        
        return result;
    }
    
    @Override
    public JSONArray fetchAllSkills(String type) throws Exception {
        JSONArray metaDetails = new JSONArray();
        List<AISkill> skills;
        
        // Any type other than exactly "db" reads the file repo. A null type throws before either
        // repo is read.
        if (type.equals("db")) {
            skills = AgentRepo.getDBInstance().findAllSkills(true);
        } else {
            skills = AgentRepo.getFileInstance().findAllSkills(true);
        }
        
        for (AISkill skill : skills) {
            JSONObject basic_details = new JSONObject();
            basic_details.put("name", skill.getAISkillName());
            basic_details.put("linkname", skill.getAISkillLinkName());
            basic_details.put("instruction", skill.getInstructions());
            basic_details.put("status", skill.getStatus());
            
            JSONObject tools = new JSONObject();
            List<AITool> toolList = skill.getToolsList();
            JSONArray toollist = new JSONArray();

            for (AITool tool : toolList) {
                JSONObject toolStatus = new JSONObject();
                toolStatus.put("status", tool.getStatus());
                toolStatus.put("name", tool.getName());
                toolStatus.put("description", tool.getDescription());
                // A tool with a null reference function id or a null tool id throws here or below,
                // and fails the whole listing.
                toolStatus.put("functionID", tool.getReferenceFunctionId().toString());
                toolStatus.put("functionName", tool.getReferenceFunctionName());
                
                // Tools are keyed by their id string, so two tools with the same id keep only the
                // later one.
                tools.put(tool.getAIToolId().toString(), toolStatus);
                
                List<AITool.AIToolParameter> params = tool.getParameters();
                JSONObject paramsObj = new JSONObject();

                for (AITool.AIToolParameter param : params) {
                    JSONObject paramObj = new JSONObject();
                    
                    paramObj.put("description", param.getDescription());
                    paramObj.put("name", param.getParamName());
                    
                    // Parameters are keyed by id string, and a repeated id keeps the last
                    // parameter.
                    paramsObj.put(param.getParamId().toString(), paramObj);
                }

                toolStatus.put("params", paramsObj);
                
                toollist.put(toolStatus);
            }
            
            JSONObject aiSkillsStatus = new JSONObject();
            aiSkillsStatus.put("basic_details", basic_details);
            aiSkillsStatus.put("tools", tools);
            metaDetails.put(aiSkillsStatus);
        }
        
        return metaDetails;
    }

    @Override
    public String installDevZoneApp(String developerScopeID, Long developerAppID, Long loginZUID, String clientScopeID, String increaseTimeOut) throws Exception{
        StringBuilder resultBuilder = new StringBuilder();
        // The task is scheduled to run 120 * 1000 ms, which is two minutes, after this call.
        long execTime = System.currentTimeMillis() + (120 * 1000); 
        SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
        zcSystemSchedule.addScheduleInput("DEVELOPERSCOPEID", "STRING",developerScopeID);
        zcSystemSchedule.addScheduleInput("CLIENTSCOPEID", "STRING", clientScopeID);
        // String.valueOf on a null Long passes the text "null" as the input.
        zcSystemSchedule.addScheduleInput("DEVELOPERAPPID", "LONG", String.valueOf(developerAppID));
        zcSystemSchedule.addScheduleInput("LOGINZUID", "LONG", String.valueOf(loginZUID));
        zcSystemSchedule.addScheduleInput("ISDEVELOPERTOCLIENT", "STRING", "true");
        // Only the exact, case-sensitive "Yes" selects 60*60 = 3600. Anything else, including
        // null, gives 30*60 = 1800.
        if(increaseTimeOut != null && increaseTimeOut.equals("Yes")){
            zcSystemSchedule.setTxnTimeOut(60*60);
        }
        else{
            zcSystemSchedule.setTxnTimeOut(30*60);
        }
        Long scheduleId = zcSystemSchedule.create("DelugeScriptImportTask", "com.zoho.creator.task.DelugeScriptImport", execTime);
        // The returned text holds HTML tags, so it is meant to be shown as markup.
        resultBuilder.append("Schedule Id :: ").append(scheduleId).append(".<br> Please check <b>teschedule</b> logs for the corresponsing scheduleId to know the status of Developer to Client publish."); 
        return resultBuilder.toString();
    }

    @Override
    public String  modifyContactEmail(String devScopeId, Long contactId, String email) throws Exception{
        Persistence devPers = ZohoCreatorUtil.getPersistence(devScopeId);
        SelectQuery conQuery = new SelectQueryImpl(new Table("Contact"));
        // The criteria match a single contact id, and only the row fetched by it is changed.
        conQuery.setCriteria(ZCCriteria.get(new Column("Contact","CONTACT_ID"),contactId,0));
        conQuery.addSelectColumn(new Column("Contact","CONTACT_ID"));
        DataObject conDobj = devPers.get(conQuery);
        Row conRow = conDobj.getRow("Contact");
        conRow.set("EMAIL_ID", email);
        conDobj.updateRow(conRow);
        devPers.update(conDobj);
        return "Success";
    }

    @Override
    public String  modifyServiceAccountContactEntry(String devScopeId, Long serviceContactId, Long zuid, int status) throws Exception{
        Persistence devPers = ZohoCreatorUtil.getPersistence(devScopeId);
        SelectQuery serAccConQuery = new SelectQueryImpl(new Table("Service_Account_Contact"));
        serAccConQuery.setCriteria(ZCCriteria.get(new Column("Service_Account_Contact","SERVICE_CONTACT_ID"),serviceContactId,0));
        serAccConQuery.addSelectColumn(new Column("Service_Account_Contact","SERVICE_CONTACT_ID"));
        serAccConQuery.addSelectColumn(new Column("Service_Account_Contact","SERVICE_ACCOUNT_ID"));
        DataObject serAccConDObj = devPers.get(serAccConQuery);
        Row serAccConRow = serAccConDObj.getRow("Service_Account_Contact");
        serAccConRow.set("STATUS", status);
        serAccConRow.set("ZUID", zuid);
        serAccConDObj.updateRow(serAccConRow);
        devPers.update(serAccConDObj);
        return "Success";
    }
    
    
    @Override
    public String  deleteContactEntry(String devScopeId, Long contactId) throws Exception{
        Persistence devPers = ZohoCreatorUtil.getPersistence(devScopeId);
        SelectQuery query = new SelectQueryImpl(new Table("Contact"));
        query.setCriteria(ZCCriteria.get(new Column("Contact","CONTACT_ID"),contactId,0));
        query.addSelectColumn(new Column("Contact","CONTACT_ID"));
        DataObject dobj = devPers.get(query);
        Row row = dobj.getRow("Contact");
        dobj.deleteRow(row);
        devPers.update(dobj);
        return "Success";
    }
    
	@Override
	public String deleteMyAppUserEntry(String clientScopeId, Long userId) throws Exception {
		Persistence clientPers = ZohoCreatorUtil.getPersistence(clientScopeId.toString());
		ZohoCreatorBean cliZCBeanST = AppCreatorUtil.getZohoCreatorBeanST(clientScopeId.toString());
        // The application is looked up by the link name "bookings" in the client scope. Only this
        // user's entry for that application is deleted.
        long appId = cliZCBeanST.getApplicationId("bookings");
		SelectQuery appUserQuery = new SelectQueryImpl(new Table("MyAppUsers"));
        appUserQuery.addSelectColumn(new Column("MyAppUsers", "MYAPPUSER_ID"));
        Criteria appUserCriteria = ZCCriteria.get(new Column("MyAppUsers","USER_ID"),userId,0);
        // Both conditions must match, so entries the same user has in other applications stay.
        appUserCriteria = appUserCriteria.and(ZCCriteria.get(new Column("MyAppUsers","APPLICATION_ID"), Long.valueOf(appId),0));
        appUserQuery.setCriteria(appUserCriteria);
        DataObject appUserDObj = clientPers.get(appUserQuery);
        Row appUserRow = appUserDObj.getRow("MyAppUsers");
        appUserDObj.deleteRow(appUserRow);
        clientPers.update(appUserDObj);
		return "Success";
	}

	@Override
	public String addISACuser(JSONObject userJson) throws Exception {
		try {
			// optString gives "" for a missing key, so absent fields reach the builder as empty
			// strings, not null.
			String email =userJson.optString("email");
			String firstName=userJson.optString("firstname");
			String lastName=userJson.optString("lastname");
			// Users added here always get the USER role.
			OrgUser.Role Role=OrgUser.Role.USER;
			boolean notificationEnable =false;
	        // Notifications are turned off, so the user is added without being notified by this
	        // call.
	        NotificationConfig notificationConfig = NotificationConfigImpl.newBuilder(notificationEnable).build();
	        Configuration configuration = ConfigurationImpl.newBuilder().withNotificationConfig(notificationConfig).build();
	        OrgUser.Builder builder = new OrgUser.Builder();
	        builder.withEmail(email);
	        builder.withFirstName(firstName);
	        builder.withLastName(lastName);
	        builder.withRole(Role);
	        OrgUserFnBean orgUserFnBean = AuthManager.getOrgUserFnBean();
	        orgUserFnBean.addUserWithPrivileges(builder.build(), configuration);
			return "success";
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage());
			LOGGER.log(Level.SEVERE, "User Addition Failed -  Exception : {0}", e);
			return "failure";
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public JSONArray getISACusers() throws Exception {
		OrgUser.CoreFilter.Builder builder = (OrgUser.CoreFilter.Builder) OrgUser.Filter
				.newBuilder(OrgUser.Filter.Type.CORE_FILTER);
		// Only this one query is run, and no further pages are requested.
		OrgUser.Query query = OrgUser.Query.newBuilder(1, 50).withFilter(builder.build()).build();
		OrgUserFnBean orgUserFnBean = AuthManager.getOrgUserFnBean();
		OrgUser.UserResultSet userResultSet = orgUserFnBean.getUsers(query);
		new JSONObject();
		List<?> userBeanList = userResultSet.getUserBeans();
		JSONArray userArray = new JSONArray();
		// A null or empty bean list returns an empty array.
		if (Objects.nonNull(userBeanList) && !userBeanList.isEmpty()) {
			Object userBean = userBeanList.get(0);
			// the bean type depends on the user store, so the first entry decides how the list is read
			if (userBean instanceof UserBean) {
				 ((List<UserBean>) userBeanList).forEach(bundleOrgUserBean -> {
					JSONObject userJson1 = new JSONObject();
					userJson1.put("email_id", bundleOrgUserBean.getEmailId());
					// A missing first or last name shows as "null" in the text, for example "Ann
					// null".
					userJson1.put("display_name", bundleOrgUserBean.getFirstName() + " " + bundleOrgUserBean.getLastName());
					userJson1.put("status", bundleOrgUserBean.getStatus());
					userArray.put(userJson1);
				 });
			} else if (userBean instanceof MyUsersProcessor.UserBean) {
				((List<MyUsersProcessor.UserBean>) userBeanList).forEach(coreOrgUserBean -> {
				JSONObject userJson1 = new JSONObject();
					userJson1.put("email_id", coreOrgUserBean.getEmailId());
					userJson1.put("display_name", coreOrgUserBean.getFirstName() + " " + coreOrgUserBean.getLastName());
					userJson1.put("status", coreOrgUserBean.getStatus());
					userArray.put(userJson1);
				});
			}
		}
		return userArray;
	}

	@Override
	public boolean deleteISACuser(String email) throws Exception {
		// A null email returns false without touching any user store. Otherwise true is returned
		// once deleteUser returns.
		if (email != null) {
			Long userId = ZCAccountUsers.getInstance().getUserIdFromEmailid(email);
			OrgUserFnBean orgUserFnBean = AuthManager.getOrgUserFnBean();
			orgUserFnBean.deleteUser(userId);
			return true;
		}
		return false;
	}

	@Override
	public void enablePortalSaml(long portalId, long applicationId, String iamPortalId, String loginUrl,
			String logoutUrl, String publicKey, String algorithm) throws Exception {

		PortalSettingsHelper.getInstance().enablePortalSAML(portalId, applicationId, iamPortalId, loginUrl, logoutUrl,
				publicKey, algorithm);

	}

	@Override
	public void deletePortalSAML(long portalId, long applicationId, String iamPortalId) throws Exception {

		PortalSettingsHelper.getInstance().deletePortalSAML(portalId, applicationId, iamPortalId);
	}

}
