package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.security.AppCreatorAuthUtil;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.appcreator.util.SendMailUtil;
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
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.opencsv.CSVWriter;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.commons.file.ex.FileAccessException;
import com.zoho.creator.authz.iam.IAMClientPortal;
import com.zoho.creator.authz.integrator.IAMIntegrator;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.edit.util.ClientPortalUtil;
import com.zoho.creator.edit.util.ShareUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Customer_Portals;
import com.zoho.creator.filestorage.PortalCustomJSStorage;
import com.zoho.creator.filestorage.impl.PortalCustomJSStorageImpl;
import com.zoho.creator.framework.handlers.orgs.MetricsTrackingPreferenceResource;
import com.zoho.creator.framework.util.monitoring.MonitoringResourceUtil;
import com.zoho.creator.metaobject.MetaException;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import com.zoho.creator.pricing.MailTemplate;
import com.zoho.creator.pricing.util.FeatureUtil;
import com.zoho.creator.recordsummary.util.ContentGenerationUtil;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {

	private static final Logger LOGGER = AdminToolsImpl.out;
	
	@Override
	public void exportIdleUsersData(String scopeId, String applicationId, String dateRange, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject requestStatus = new JSONObject();
		requestStatus.put("status","failure");
		response.setContentType("application/json");
		// Status starts as failure and becomes success only after the mail is sent, so any
		// exception inside this block still ends with a failure JSON written below the catch.
		try(ByteArrayOutputStream byteStream = new ByteArrayOutputStream(); OutputStreamWriter writer = new OutputStreamWriter(byteStream); CSVWriter csvWriter = new CSVWriter(writer)){
			// A null or empty applicationId selects account users; otherwise the id must parse as
			// a Long, and a non-numeric id throws inside the try and reports failure.
			Boolean isIAMUserFilter = applicationId == null || StringUtils.isEmpty(applicationId) ? true : false;
			String fileName = (isIAMUserFilter ? "idle users" : "portal idle users") + ".csv";
			List<Long> registryIds = new ArrayList<>();
			List<JSONObject> idleUsersObjList = MonitoringResourceUtil.getMonitoredUsersList(isIAMUserFilter, applicationId != null && StringUtils.isNotEmpty(applicationId) ? Long.valueOf(applicationId) : null, registryIds, null, dateRange, null, false, true);
			
			csvWriter.writeNext(new String[] {"Name", "Email"});
			for(JSONObject idleUsersObj : idleUsersObjList) {
				// getString throws if either key is missing from a row, which fails the whole
				// export rather than skipping that user.
				csvWriter.writeNext(new String[] {idleUsersObj.getString("user_name"), idleUsersObj.getString("email_id") });
			}
			
			// The CSV and stream writers buffer, so they must be flushed before
			// byteStream.toByteArray() or the attachment can come out empty or cut short.
			csvWriter.flush();
			String mailSubject = "Details of inactive users in your account";
			String mailtempType = "MONITORING_INACTIVE_USER_EXPORT";
			String mailTemplate = MailTemplate.getMailTempContent(mailtempType);
			ZCApplication app;
			Properties properties = new Properties();
			// Portal exports use their own template and subject and also fill the application
			// display name, which the account-user template does not take.
			if(!isIAMUserFilter) {
				mailtempType = "MONITORING_INACTIVE_APP_USER_EXPORT";
				mailTemplate = MailTemplate.getMailTempContent(mailtempType);
				mailSubject = "Details of inactive portal users in your account";
				app = MetaManagerBeanImpl.getInstance().getApplication(Long.valueOf(applicationId));
				properties.setProperty("\\{application_display_name}", app.getApplicationDisplayName());
			}
			        
			properties.setProperty("\\{creator_logo_url}","https://cdn.example/images/productlogos/creator.png");
			// Properties rejects null values, so a missing support parameter here throws and the
			// request reports failure.
			properties.setProperty("\\{support_ticket_id}", request.getParameter("af_support_ticket_id"));            
			properties.setProperty("\\{support_initiator_mail}", request.getParameter("supportInitiatorMail"));
			// supportInitiatedDate must be in yyyy-MM-dd form; any other shape, or a missing
			// parameter, throws and reports failure.
			LocalDate supportInitiatedDate = LocalDate.parse(request.getParameter("supportInitiatedDate"), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
			properties.setProperty("\\{support_initiated_date}", MonitoringResourceUtil.formatDateForDaily(supportInitiatedDate, Boolean.TRUE));
			properties.setProperty("\\{attachment_file_name}", fileName);
			properties.setProperty("\\{support_mail_id}", DataModelConstants.SUPPORT_EMAILID);
			properties.setProperty("\\{requested_range_timeline}", MonitoringResourceUtil.formatDateRangeForQuickFilter(dateRange));
			
			String replacedMailTemplate = BusinessUtil.replacePropsInHtml(mailTemplate, properties);

			Vector attachmentList = new Vector();
			Hashtable fileMap = new Hashtable();
			fileMap.put("filecontent", byteStream.toByteArray());
			fileMap.put("filename", fileName);
			fileMap.put("filetype", AppCreatorUtil.getMimeContenType(fileName));
			attachmentList.add(fileMap);

			// The CSV goes only to the account super admin, sent from the support address.
			SendMailUtil.sendUserNotificationMails(DataModelConstants.SUPPORT_EMAILID, Arrays.asList(new String[] { ZCAccountUsers.getInstance().getSuperAdminEmail() }),
					mailSubject, replacedMailTemplate, null, null, "HTML", "Notification", null, "", null, Boolean.FALSE.booleanValue(), attachmentList);
			requestStatus.put("status","success");
		} catch (Exception ex){
			LOGGER.log(Level.SEVERE, "Error while exporting idle users list", ex);
		}
		response.getWriter().write(requestStatus.toString());
		
	}
	
	@Override
	public void toggleMetricsTrackingPreference(String scopeId, boolean preference, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject requestStatus = new JSONObject();
		response.setContentType("application/json");
		
		// Exceptions are not caught here, so a failed update propagates to the caller instead of
		// writing a status.
		requestStatus.put("status", MetricsTrackingPreferenceResource.setMetricsTrackingPreference(preference).toString());
		response.getWriter().write(requestStatus.toString());
		
	}
	
	@Override
	public JSONObject getCustomJSForPortal(String appLinkName) throws MetaException  {
    	JSONObject result = new JSONObject();
    	ZCApplication zcApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
    	PortalCustomJSStorage customJSStorage = PortalCustomJSStorageImpl.newInstance(zcApp.getApplicationId()); 
    	// Every action is tried; one that cannot be read is logged and left out, so the result
    	// holds only readable scripts and is an empty object when none are stored.
    	for(ClientPortalUtil.LIVE_PAGE_ACTION action : ClientPortalUtil.LIVE_PAGE_ACTION.values()) {
    		try(InputStream inputStream = customJSStorage.getPortalCustomJS(action)){
    			String customJs = IOUtils.toString(inputStream,StandardCharsets.UTF_8);
    			result.put(action.getValue(), customJs);
    		} catch (FileAccessException | IOException e) {
				LOGGER.log(Level.SEVERE,"Custom JS not available. Action {0} ", new Object[] {action.getValue()});
			}  		
    	}
    	return result;
    }
    
    @Override
	public void updateCustomJSForPortal(String appLinkName,ClientPortalUtil.LIVE_PAGE_ACTION type, String customJS) throws MetaException, FileAccessException, IOException  {
		ZCApplication zcApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
    	PortalCustomJSStorage customJSStorage = PortalCustomJSStorageImpl.newInstance(zcApp.getApplicationId()); 
		// Closing the stream through try-with-resources is what completes the write; storage and
		// IO errors reach the caller.
		try(OutputStream outputStream = customJSStorage.storePortalCustomJS(type)){
			IOUtils.write(customJS, outputStream, StandardCharsets.UTF_8);
		}
	}
    
    @Override
    public void deleteCustomJSForPortal(String appLinkName,ClientPortalUtil.LIVE_PAGE_ACTION type) throws MetaException, FileAccessException  {
    	ZCApplication zcApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
    	PortalCustomJSStorage customJSStorage = PortalCustomJSStorageImpl.newInstance(zcApp.getApplicationId());
		customJSStorage.deletePortalCustomJS(type);
    }
    
    @Override
	public String changePortalUserEmail(Long applicationId, String oldEmail, String newEmail) throws Exception {
		Long zuid = null;
		String userName = "", name = "";
		SelectQuery userQuery = new SelectQueryImpl(new Table("MyUsers"));
		userQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
		userQuery.addSelectColumn(new Column("MyUsers", "USER_NAME"));
		userQuery.addSelectColumn(new Column("MyUsers", "FIRST_NAME"));
		userQuery.addJoin(new Join("MyUsers", "MyAppUsers", new String[] { "USER_ID" }, new String[] { "USER_ID" },2));
		
		userQuery.setCriteria(ZCCriteria.get(new Column("MyUsers", "EMAIL_ID"), oldEmail, 0)
				.and(ZCCriteria.get(new Column("MyUsers", "ROLE"), Integer.valueOf(6), 0))
				.and(ZCCriteria.get(new Column("MyAppUsers", "APPLICATION_ID"),applicationId,0)));

		try (ZCDataSet zcDataSet = CreatorDataAccess.getDBAccess().getDataSet(userQuery);) {
			// If several rows match, the last one read wins.
			while (zcDataSet.next()) {
				zuid = (Long) zcDataSet.getValue("ZUID");
				userName = (String) zcDataSet.getValue("USER_NAME");
			}
		}
		if (zuid == null) {
			return "User does not exist with the old email!";
		}
		// With this feature on, the new email's domain is refused when some user already owns it,
		// unless it is a public mail domain.
		if(FeatureUtil.isFeatureEnabled(521)){
			String domain = ShareUtil.getDomainName(newEmail);
			if (!ClientPortalUtil.publicDomains.contains(domain) && ClientPortalUtil.isUserDomainExists(domain)) {
				return "Restricted Domain Error!";
			}
		}
		ZCApplication zcApplication = MetaManagerBeanImpl.getInstance().getApplication(applicationId);
		Customer_Portals portalObj = zcApplication.getCustomerPortalEntity();
		Long iamPortalId = portalObj.getIamPortalId();
		IAMClientPortal clientPortalAPI = IAMIntegrator.getInstance().getClientPortal(iamPortalId, AppCreatorUtil.getZohoSpaceId());
		Long newUserZuid = ClientPortalUtil.getPortalUserZuid(zcApplication.getApplicationId(), newEmail);
		if (newUserZuid != null) {
			return "User already exists with the new email!";
		}
		Long adminUserId = portalObj.getAdministrator();
		String administrator = AppCreatorAuthUtil.getUserName(adminUserId);
		String appLinkName = zcApplication.getApplicationLinkName();
		String subDomain = ClientPortalUtil.getPortalSubdomain(appLinkName, AppCreatorUtil.getZohoSpaceId().toString());
		TemplateMessageProto.TemplateMessage templateMessage = ClientPortalUtil.getEmailTemplate(subDomain,appLinkName,zcApplication.getApplicationName(),administrator,iamPortalId,newEmail,name, ClientPortalUtil.TEMPLATE_CHANGEEMAIL_INVITE, SecurityUtil.getCurrentRequest());
		// name is still empty here, so the invite and the new IAM user carry no display name.
		newUserZuid = clientPortalAPI.addPortalUserByEmailId(name,newEmail,templateMessage,true);
		
		// The new IAM user is created before the old one is deleted, so a failed add leaves the
		// old user and its MyUsers row untouched.
		if (newUserZuid == null) {
			return "Error occurred while adding a portal user with the new email in IAM!";
		}
		clientPortalAPI.deletePortalUser(zuid);
		UpdateQuery updateQuery = new UpdateQueryImpl("MyUsers");
		
		// The MyUsers row is found by the old ZUID and moved to the new one; the status returns to
		// INVITED because the new account has only been invited.
		updateQuery.setCriteria(new Criteria(new Column("MyUsers", "ZUID"), zuid, 0));
		updateQuery.setUpdateColumn("ZUID", newUserZuid);
		updateQuery.setUpdateColumn("EMAIL_ID", newEmail);
		updateQuery.setUpdateColumn("CONFIRMATION_STATUS", "INVITED");
		ZohoCreatorUtil.getPersistence().update(updateQuery);
		
		String adminEmailId = AppCreatorAuthUtil.getUserEmailId(adminUserId);
		// The portal's own sender address is used when set, otherwise the administrator's email;
		// replies go to the same address.
		String sender = portalObj.getFromEmail() != null ? portalObj.getFromEmail() : adminEmailId;
		String replyto = sender;
		Map<String, Object> valuesMap = ClientPortalUtil.getFieldValueMap(iamPortalId,subDomain,appLinkName,zcApplication.getApplicationName(),administrator,oldEmail,userName);
		valuesMap.put("Portal.ADMIN_EMAIL_ID", adminEmailId);
		valuesMap.put("User.OLD_EMAIL", oldEmail);
		valuesMap.put("User.NEW_EMAIL", newEmail);
		// The timestamp in the notice follows the application's date format and time zone, not the
		// server's.
		SimpleDateFormat DateFormat = new SimpleDateFormat(zcApplication.getDateFormat());
		DateFormat.setTimeZone(TimeZone.getTimeZone(zcApplication.getTimeZone()));
		String dateTime = DateFormat.format(new Date());
		valuesMap.put("DATETIME", dateTime);
		JSONObject contentJson = ClientPortalUtil.getDefaultEmailTemplateJson(ClientPortalUtil.TEMPLATE_CHANGEEMAIL_NOTIF,SecurityUtil.getCurrentRequest());
		String templatemessage = contentJson.getString("message");
		String subject = contentJson.getString("subject");
		
		templatemessage = ContentGenerationUtil.getInstance().getValueString(valuesMap, templatemessage);
		subject = ContentGenerationUtil.getInstance().getValueString(valuesMap, subject);
		
		// The change notice goes to the old address, so its owner learns of the move.
		SendMailUtil.sendUserNotificationMails(sender, oldEmail, subject, templatemessage, null, replyto, "HTML", "Notification", SecurityUtil.getCurrentRequest(), zuid.toString(), null, false);
		return "Email has been changed successfully!";
	}
    
	/**
	 * Returns "level|count". The query loads the parent role together with its direct children, so
	 * count is children plus one: a parent at level "2" with three children gives "2|4". When the
	 * parent does not exist the result is "1|0".
	 */
	public String getLevel(Long parentRoleId) throws DataAccessException {
		String parentLevel = "1";
		int siblingsCount = 0;
		SelectQuery query = new SelectQueryImpl(new Table("Roles"));
		query.addSelectColumn(new Column("Roles", "ROLE_ID"));
		query.addSelectColumn(new Column("Roles", "LEVEL"));
		query.addSelectColumn(new Column("Roles", "PARENT_ROLE_ID"));
		Criteria criteria = new Criteria(new Column("Roles", "PARENT_ROLE_ID"), parentRoleId, 0);
		criteria = criteria.or(new Criteria(new Column("Roles", "ROLE_ID"), parentRoleId, 0));
		query.setCriteria(criteria);
		DataObject dob = AppCreatorUtil.getPersistence().get(query);
		Row row = dob.getRow("Roles", new Criteria(new Column("Roles", "ROLE_ID"), parentRoleId, 0));
		if (row != null) {
			parentLevel = (String) row.get("LEVEL");
			// Taken only once the parent row is found, so a lookup that matched children alone
			// still reports zero.
			siblingsCount = dob.size("Roles");
		}
		return parentLevel + "|" + siblingsCount;
	}
	
	@Override
	public String deleteRole(Long roleId) throws DataAccessException {
		Persistence persistence = AppCreatorUtil.getPersistence();
		Criteria myAppUsersCriteria = ZCCriteria.get(new Column("MyAppUsers", "ROLE_ID"), roleId, 0);
		DataObject dataObject = persistence.get("MyAppUsers", myAppUsersCriteria);
		// A role held by any app user cannot be deleted.
		if (dataObject != null && !dataObject.isEmpty()) {
			return "Unable to proceed: This role is currently assigned to other users. Check the associated MyAppUsers entries.";
		}
		Table baseTable = new Table("Sharing_Rules");
		// Unique_Resources is joined twice under separate aliases so the criteria can test the
		// role on both the sharing side and the receiving side of the same rule.
		Table urFromTable = new Table("Unique_Resources", "share_from");
		Table urToTable = new Table("Unique_Resources", "share_to");

		SelectQuery selectQuery = new SelectQueryImpl(baseTable);
		selectQuery.addSelectColumn(new Column("Sharing_Rules", "SHARING_RULE_ID"));
		selectQuery.addSelectColumn(new Column(urFromTable.getTableAlias(), "RESOURCE_ID"));
		selectQuery.addSelectColumn(new Column(urToTable.getTableAlias(), "RESOURCE_ID"));
		selectQuery.addJoin(new Join(baseTable, urFromTable, new String[] { "SHARE_FROM_ID" }, new String[] { "RESOURCE_ID" }, 2));
		selectQuery.addJoin(new Join(baseTable, urToTable, new String[] { "SHARE_TO_ID" }, new String[] { "RESOURCE_ID" }, 2));
		selectQuery
				.setCriteria(ZCCriteria.get(new Column(urFromTable.getTableAlias(), "ROLE_ID"), roleId, 0)
				.or(ZCCriteria.get(new Column(urToTable.getTableAlias(), "ROLE_ID"), roleId, 0)));
		DataObject sharingRuleDO = persistence.get(selectQuery);
		// A role named on either side of any sharing rule blocks the delete.
		if (sharingRuleDO != null && !sharingRuleDO.isEmpty()) {
			return "Unable to proceed: This role is currently involved in data sharing!";
		}
		// Only the Roles row itself is removed once both checks pass.
		DeleteQuery deleteQuery = new DeleteQueryImpl("Roles");
		deleteQuery.setCriteria(ZCCriteria.get(new Column("Roles", "ROLE_ID"), roleId, 0));
		persistence.delete(deleteQuery);

		return "Role has been deleted successfully!";
	}

	
}
