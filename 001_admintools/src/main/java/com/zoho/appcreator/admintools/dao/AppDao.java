/*
 * Carries out admin operations on a tenant's app-builder data: installing, publishing, enabling
 * and restoring applications, switching plan features and public access, changing execution
 * limits, repairing the MyUsers table, and reading or changing integration forms and their
 * sections. Every method is static and independent, and none of them shares mutable state. Most of
 * them load rows into a DataObject, change them in memory and save them with one persistence
 * update; others send an UpdateQuery directly. A few methods call others here: setLimits uses the
 * two limit helpers, the two section toggles read through getIntegrationFormSectionInfo, and
 * fetchServiceModuleReferences uses getApplicationInfoForFormIds to attach application details.
 */
package com.zoho.appcreator.admintools.dao;

import com.adventnet.appcreator.gensrc.GenerateForm;
import com.adventnet.appcreator.gensrc.GenerateHtmlContent;
import com.adventnet.appcreator.gensrc.GenerateView;
import com.adventnet.appcreator.gensrc.GenerateWorkFlow;
import com.adventnet.appcreator.user.CreatorUser;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.AppScriptUtil;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.appcreator.util.CachedPersistenceWrapper;
import com.adventnet.appcreator.util.CreatorIAMUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.appcreator.util.ReportsUtil;
import com.adventnet.appcreator.util.ServerSettings;
import com.adventnet.appcreator.util.SpaceUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.platform.bean.ApplicationBean;
import com.adventnet.zoho.platform.dao.ApplicationDao;
import com.adventnet.zoho.platform.dao.ApplicationInfo;
import com.zoho.accounts.AccountsConstants;
import com.zoho.creator.applicationdetails.ApplicationDetailsApi;
import com.zoho.creator.cassandra.cql.DeveloperWorkspaces;
import com.zoho.creator.cassandra.metadata.UserOf;
import com.zoho.creator.cda.access.db.CDACriteria;
import com.zoho.creator.deluge.services.config.ServicesConfig;
import com.zoho.creator.deluge.services.connection.ConnectionInterface;
import com.zoho.creator.deluge.util.DBToFileConversion;
import com.zoho.creator.edit.util.PopulationUtil;
import com.zoho.creator.edit.util.ServiceUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Form;
import com.zoho.creator.entitymodel.appcreator.Section_Components;
import com.zoho.creator.entitymodel.appcreator.WebApplication;
import com.zoho.creator.executionlimit.ExecutionLimit;
import com.zoho.creator.executionlimit.TaskDetails;
import com.zoho.creator.iengine.dao.datasource.ZCDataSource;
import com.zoho.creator.integration.ConnectionInterfaceImpl;
import com.zoho.creator.ipaas.dao.datasource.ZCDataSources;
import com.zoho.creator.live.util.LiveUtil;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.PublicUserMetaManagerBean;
import com.zoho.creator.metaobject.PublicUserMetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCAccount;
import com.zoho.creator.metaobject.publicmeta.ZIDDetails;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import com.zoho.creator.pricing.Limit;
import com.zoho.creator.pricing.UpdatePlanBean;
import com.zoho.creator.pricing.UpdatePlanImpl;
import com.zoho.creator.pricing.meta.Feature;
import com.zoho.creator.pricing.usagelimit.RecordCountOperation;
import com.zoho.creator.pricing.usagelimit.RecordCountUtil;
import com.zoho.creator.pricing.wrapper.ZCPlanMeta;
import com.zoho.creator.scheduler.system.SystemScheduler;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state, so callers use the static methods directly; the only static data are
 * the two loggers and the fixed task-type list.
 */
public class AppDao {

    private static final Logger LOGGER = Logger.getLogger(AppDao.class.getName());
    /**
     * Logger.getLogger returns the same instance for the same name, so this and LOGGER write to
     * one logger; methods use either one.
     */
    private static Logger out = Logger.getLogger(AppDao.class.getName());
    
	/**
	 * The double-brace initializer fills an anonymous LinkedList subclass once, and the
	 * unmodifiable wrapper makes add or remove on the shared list throw, so no caller can change
	 * it for the others.
	 */
	private static final List TASKLIST = Collections.unmodifiableList( new LinkedList() {{
		add(new Integer(1));
		add(new Integer(12));
		add(new Integer(7));
		add(new Integer(14));
	}});
	
	/**
	 * Returns the shared list itself, not a copy; its four task types (1, 12, 7, 14) are among the
	 * ids that setLimits writes in both of its branches.
	 */
	public static List getLimitationTaskList() {
		return TASKLIST;
	}
		
	/**
	 * Installs a copy of an owner's application for userzuid, either through a scheduled
	 * background task or by cloning inside this call; the result is true whenever no exception is
	 * thrown.
	 */
	public static boolean installApp(Long ownerzuid, String callbackUrl, Long userzuid, boolean withData, boolean isSchedule, String ticket) throws Exception {
		Boolean result = false;
		// Scheduled path: builds a fresh ApplicationInfo from the arguments instead of reading the
		// database, and hands it to the ApplicationBean looked up under the user's ZUID as a
		// string.
		if(isSchedule){
			ApplicationInfo info = new com.adventnet.zoho.platform.dao.ApplicationInfo();
			info.setOwnerzuid(ownerzuid);
			info.setCallbackUrl(callbackUrl);
			info.setWithData(withData);
			String userzuidStr = userzuid+"";
			ApplicationBean appBean = (ApplicationBean) BeanUtil.lookup("ApplicationBean", userzuidStr);
			appBean.scheduleInstallAppTask(info,info.isWithData(), userzuid, ticket);
		}else{
			// Immediate path: the app info is read from the database by owner and link name, and
			// the withData choice is set on it before cloning.
			ApplicationDao dao = ApplicationDao.getInstance();
			ApplicationInfo info = dao.getAppInfoFromDB(ownerzuid, callbackUrl, true);
			info.setWithData(withData);
			// cloneAndCreateApp can throw any Throwable, including Errors. It is wrapped in a
			// checked Exception so that callers see a single declared failure type.
			try {
				info = dao.cloneAndCreateApp(info, userzuid+"", ticket, false);
			} catch (Throwable e) {
				throw new Exception(e);
			}
		}
		result = true;
		return result;
	}
	
	/**
	 * Sets plan feature 555 to 1 or 0 and returns every name that the content check flagged, so
	 * the caller can show them whether or not access was granted.
	 */
	public static List enablePublicAccess(String userName, String enabled,boolean isProceedWithAbuseContent) throws Exception {
		Boolean isAbuseComp = false;
		List abuseComponentsList = new ArrayList();
		Persistence pers = AppCreatorUtil.getPersistence(userName);
		UpdatePlanBean updatePlan = UpdatePlanImpl.getInstance(userName);
		int enablePublicAccess = 0;
		// Only the exact lowercase string "true" starts the scan. Any other value, including null,
		// skips it and writes 0 to the feature.
		if ("true".equals(enabled)) {
			// Every application name in the tenant is checked. A name is added once per matching
			// row, so the list can hold duplicates.
			SelectQueryImpl webAppselectQuery = new SelectQueryImpl(new Table("WebApplication"));
			webAppselectQuery.addSelectColumn(new Column(null, "*"));
			DataObject webAppdobj = pers.get(webAppselectQuery);
			Iterator webAppIterator = webAppdobj.getRows("WebApplication");
			while (webAppIterator.hasNext()) {
				Row webAppRow = (Row) webAppIterator.next();
				String appName  = (String)webAppRow.get("APPLICATION_NAME");
				isAbuseComp =  AppCreatorUtil.isAbuseContent(appName);
				if(isAbuseComp){
					abuseComponentsList.add(appName);
				}
			}
			SelectQueryImpl pageCompSelectQuery = new SelectQueryImpl(new Table("Page_Component"));
			pageCompSelectQuery.addSelectColumn(new Column(null, "*"));
			DataObject pageCompDobj = pers.get(pageCompSelectQuery);
			Iterator pageCompIterator = pageCompDobj.getRows("Page_Component");
			while (pageCompIterator.hasNext()) {
				Row pageCompRow = (Row) pageCompIterator.next();
				String compDispName = (String)pageCompRow.get("DISPLAY_NAME");
				isAbuseComp = AppCreatorUtil.isAbuseContent(compDispName);
				if(isAbuseComp){
					abuseComponentsList.add(compDispName);
				}
			}
			SelectQueryImpl formCompSelectQuery = new SelectQueryImpl(new Table("Form_Component"));
			formCompSelectQuery.addSelectColumn(new Column(null, "*"));
			// Form components go through a criterion on SEQUENCE_NUMBER, so only the rows it
			// matches are checked, unlike the unfiltered page and application scans above.
			Criteria formCompcrit = new Criteria(new Column("Form_Component", "SEQUENCE_NUMBER"), 0, 5);
			formCompSelectQuery.setCriteria(formCompcrit);
			DataObject formCompDobj = pers.get(formCompSelectQuery);
			Iterator formCompIterator = formCompDobj.getRows("Form_Component");
			while (formCompIterator.hasNext()) {
				Row formCompRow = (Row) formCompIterator.next();
				String compDispName = (String)formCompRow.get("DISPLAY_NAME");
				isAbuseComp = AppCreatorUtil.isAbuseContent(compDispName);
				if(isAbuseComp){
					abuseComponentsList.add(compDispName);
				}
			}
			// Access is granted when nothing was flagged or when the caller chose to proceed
			// anyway. For example, two flagged names with proceed false write 0 and return both
			// names.
			if(abuseComponentsList.size() == 0 || isProceedWithAbuseContent){
				enablePublicAccess = 1;
			}
		}
		Map<Integer,Integer> featureMap = new HashMap<Integer,Integer>(); 
		// The feature is written on every call. A disable request (enabled not "true") therefore
		// always stores 0 and returns an empty list.
		featureMap.put(555,enablePublicAccess);
		updatePlan.updateFeature(featureMap);
		return abuseComponentsList;
	}
	
	/**
	 * Builds a per-form record-count report for the application whose LINK_NAME equals
	 * callbackUrl, plus totals. It expects the link name to match an existing application.
	 */
	public static Map<String, Object> recordCountForApp(String callbackUrl) throws Exception {
		int appRecordCount = 0;
		int totalFormCount = 0;
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Criteria crit = new Criteria(new Column("WebApplication", "LINK_NAME"), callbackUrl, 0);
		DataObject dobj = AppCreatorUtil.getPersistence().get("WebApplication", crit);
		Row webAppRow = dobj.getRow("WebApplication");
		Long appId = (Long)webAppRow.get("APPLICATION_ID");
		String appName = (String)webAppRow.get("APPLICATION_NAME");
		// The fetch config keeps stateless forms, joins page-component details for display names,
		// and includes third-party form rows, which the loop below needs in order to label each
		// form.
		RecordCountUtil.FormFetchConfig config = new RecordCountUtil.FormFetchConfig(appId);
		config.setFilterStateLessForms(Boolean.FALSE);
		config.setFetchPageComponentDetails(Boolean.TRUE);
		config.setFetchThirdPartyFormsEntries(Boolean.TRUE);
		DataObject formDobj = RecordCountUtil.fetchForms(config);
		List<Map<String, Object>> forms = new LinkedList<Map<String,Object>>();
		Iterator<Row> itr = formDobj.getRows("Form");
		// A database connection is opened only when at least one form exists. One connection is
		// reused for every count query and is closed by try-with-resources when the loop ends.
		if (itr.hasNext()) {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			try (Connection conn = relAPI.getConnection();) {
				while (itr.hasNext()) {
					Row formRow = itr.next();
					Map<String, Object> formDetails = new HashMap<String, Object>();
					int formType = (int)formRow.get("FORM_TYPE");
					// Form type 2 gets the label "Stateless" and is neither counted nor added to
					// the totals.
					if (formType == 2) {
						formDetails.put("recordCount", "Stateless");
					} else {
						// A form with a joined Third_Party_Form row gets the label "Integration"
						// and is not counted. Only the remaining forms are counted. Example: a
						// stateless form, an integration form and two forms with 10 and 5 rows
						// give totalFormCount 2 and appRecordCount 15.
						if(formDobj.getRow("Third_Party_Form", formRow) == null) {
							int formRecordCount = RecordCountUtil.getRecordCountForTable((String) formRow.get("TABLE_NAME"),
									relAPI, conn);
							totalFormCount++;
							appRecordCount += formRecordCount;
							formDetails.put("recordCount", formRecordCount);
							formDetails.put("tableName", formRow.get("TABLE_NAME"));
						} else {
							formDetails.put("recordCount", "Integration");
						}
					}
					// Each form, whatever its type, gets the DISPLAY_NAME of its joined
					// Page_Component row. The forms list therefore has one entry for every Form
					// row.
					formDetails.put("displayName", formDobj.getRow("Page_Component", formRow).get("DISPLAY_NAME"));
					forms.add(formDetails);
				}
			}
		}
		resultMap.put("forms", forms);
		resultMap.put("appName", appName);
		resultMap.put("totalFormCount", totalFormCount);
		resultMap.put("appRecordCount", appRecordCount);
		return resultMap;
	}
	
	/**
	 * Renames a space's screen name (adminScopeID) and moves the new name into account properties,
	 * the screen-name table, the service org domain, MyUsers, application owner names and
	 * developer workspaces. It returns false when anything throws.
	 */
	public static boolean changeUserName(String adminScopeID, String orgAdminID, String newAdminName)
			throws Exception {
		Boolean result = false;
		try {
			boolean isOrg = false;
			// The caller is treated as an org member whenever the two ids differ. In that case the
			// MyUsers and developer-workspace steps below are skipped.
			if (!adminScopeID.equals(orgAdminID)) {
				isOrg = true;
			}

			Persistence adminPers = AppCreatorUtil.getPersistence(adminScopeID);
			Persistence pubPers = AppCreatorUtil.getPersistence("Public");
			String oldAdminName = "";

			// ScreenName
			PublicUserMetaManagerBean pmmb = PublicUserMetaManagerBeanImpl.getInstance();
			Long userId = pmmb.getCreatorUserIdByZid(Long.parseLong(adminScopeID));
			// Without a creator user for this ZUID, the screen-name steps are skipped and only the
			// workspace-dependent updates further down run.
			if (userId != null) {
				Long zcaidSurrogateKey = pmmb.getZCAccountID();
				ZIDDetails zidDetails = PublicUserMetaManagerBeanImpl.getInstance().getZIDDetailsByCreatorUserID(userId);
				if (zidDetails != null) {
					//update AccounProperty ZUID_VS_PLAN for SPACE_ID if modified
					if (zidDetails.getZuidVsPlan() != null) {
						// The stored plan JSON is parsed, its SpaceName key is replaced, and the
						// whole JSON string is written back to the row keyed by the creator user
						// id.
						JSONObject jsonObject = new JSONObject(zidDetails.getZuidVsPlan());
						jsonObject.put("SpaceName", newAdminName);
						UpdateQuery accPropertyQuery = new UpdateQueryImpl("Account_Properties");							
						accPropertyQuery.setCriteria(
								new Criteria(new Column("Account_Properties", "SPACE_ID_CREATOR_USER_ID"), userId, 0));
						accPropertyQuery.setUpdateColumn("ZUID_VS_PLAN", jsonObject.toString());
						pubPers.update(accPropertyQuery);
						out.log(Level.SEVERE, "ZuidVsPlan updated for Space ID {0} as {1,e}", new Object[]{adminScopeID, jsonObject.toString()});
					}
					// The old name must be read before the screen-name update, because it serves
					// both as that update's match criterion and as the old domain for the service
					// org.
					oldAdminName = zidDetails.getScreenName();

					UpdateQuery query1 = new UpdateQueryImpl("Creator_ScreenNames");
					// The row is matched on both the account key and the old name, so only this
					// account's entry under the old name is renamed.
					query1.setCriteria(
							CDACriteria.get(new Column("Creator_ScreenNames", "ZC_ACCOUNT_ID"), zcaidSurrogateKey, 0)
									.and(CDACriteria.get(new Column("Creator_ScreenNames", "SCREEN_NAME"), oldAdminName,
											0)));
					query1.setUpdateColumn("SCREEN_NAME", newAdminName);

					pubPers.update(query1);
					
					if (SpaceUtil.isServiceOrgExists(Long.parseLong(adminScopeID))) {
						ServiceOrgAPI serviceOrgApi = IAMProxy.getInstance().getServiceOrgAPI();
						Long zsoid = Long.valueOf(Long.parseLong(orgAdminID));
						int accountType = AccountsConstants.ServiceOrgType.CREATOR.getType();
						// The service org's domain changes from the old name to the new one, and
						// then the current request's ticket cache is cleared for this service.
						serviceOrgApi.updateDomain(accountType, Long.parseLong(adminScopeID), oldAdminName, newAdminName);
						out.log(Level.INFO,
								"changeUserName :: ScreenName --> " + newAdminName + " is set as Default Portal for zsoid --> "  + adminScopeID);
						IAMUtil.clearTicketCache(IAMUtil.getCurrentRequest(), IAMProxy.getInstance().getCurrentServiceName());
					}
					// The caches are invalidated only after every write, so the next reads reload
					// the new name. The screen-name cache is keyed by the old name, because that
					// entry is the stale one.
					pmmb.invalidate_ScreenNameId_attr_ScreenName_Cache(oldAdminName);
					pmmb.invalidate_ZCUser_attr_CreatorUserId_Cache(userId);
					pmmb.invalidate_ZidDetails_attr_CreatorUserId_Cache(userId);
				}
			}

			// Once the workspace is created, update MyUsers (non Org accounts only),
			// the application owner names and the developer workspaces
			if (SpaceUtil.isWorkspaceCreated(Long.valueOf(Long.parseLong(orgAdminID))) != 0) {

				// MyUsers
				if (!isOrg) {
					SelectQuery mu_query = new SelectQueryImpl(new Table("MyUsers"));
					mu_query.addSelectColumn(new Column(null, "*"));
					Criteria mu_cri = new Criteria(new Column("MyUsers", "ZUID"), adminScopeID, 0);
					mu_query.setCriteria(mu_cri);
					DataObject mu_dobj = adminPers.get(mu_query);

					// This takes the first MyUsers row for the admin ZUID and renames it. Only
					// that row changes.
					Row mu_row = mu_dobj.getRow("MyUsers");
					mu_row.set("USER_NAME", newAdminName);
					mu_dobj.updateRow(mu_row);
					adminPers.update(mu_dobj);
				}

				// WebApplication
				java.util.Iterator itr;
				// Every application row that passes the STATUS criterion gets the new owner name.
				Criteria wa_cri = new Criteria(new Column("WebApplication", "STATUS"), 3, 1);
				DataObject wa_dobj = adminPers.get("WebApplication",  wa_cri);

				itr = wa_dobj.getRows("WebApplication");
				while (itr.hasNext()) {
					Row wa_Row = (Row) itr.next();
					Long appID = (Long) wa_Row.get("APPLICATION_ID");
				        // A failure for one application is logged and the loop goes on, so one bad
				        // application does not stop the others or change the method's result.
				        try 
				        {
				            ApplicationDetailsApi appDetails = new ApplicationDetailsApi(appID);
				            appDetails.changeOwnerName(newAdminName);
				        } 
				        catch(Exception ex)
				        {
				            LOGGER.log(Level.SEVERE, "APPLICATION_DETAILS OWNER_NAME is set NULL (from changeUserName). adminScopeID - {0} & orgAdminID - {1} & newAdminName - {2,e}", new Object[]{adminScopeID,orgAdminID,newAdminName});
				        }
				}

				// Developer Space update
				if (!isOrg) {
					List<String> developerZuids = new ArrayList<>();
					// Collects USER_ID for the MyUsers rows that pass the ROLE criterion, then
					// writes a workspace entry that pairs this space with the new name into each
					// of those users' developer workspaces.
					Criteria de_cri = new Criteria(new Column("MyUsers", "ROLE"), "3", 1);
					DataObject de_dobj = adminPers.get("MyUsers", de_cri);

					Iterator de_itr = de_dobj.getRows("MyUsers");
					while (de_itr.hasNext()) {
						Row de_Row = (Row) de_itr.next();
						String de_Zuid = de_Row.get("USER_ID").toString();
						developerZuids.add(de_Zuid);
					}

					for (String developerZuid : developerZuids) {
						DeveloperWorkspaces developerWorkspace = new DeveloperWorkspaces(Long.parseLong(developerZuid));
						developerWorkspace.insertWorkspace(adminScopeID, newAdminName);
					}
				}
			}

			result = true;
		} catch (Exception e) {
			out.log(Level.SEVERE, e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Passes the number to the record-count operation and returns true whenever it does not throw.
	 */
	public static boolean updateRecordLimit(Long num) throws Exception {
		RecordCountOperation.getInstance().updateCurrentCount(num);
		return true;
	}

	/**
	 * Tries to regenerate every component on every page of the application and collects
	 * HTML-formatted error lines for the components whose generation throws. An empty list means
	 * nothing failed.
	 */
	public static List getCorruptedCompList(String userName, Long appId) throws Exception {
		List resultList = new ArrayList();
		Long compID = null;
		String compName = null;
		Long workFlowID = null;
		// The false flag is passed through to getPageIdsForApp unchanged. Each page's rows are
		// then loaded through the cached "Page_Pers" personality.
		List pageIds = AppCreatorUtil.getPageIdsForApp(appId, false);
		for (int ii = 0; ii < pageIds.size(); ii++) {
			Long pageid = (Long) pageIds.get(ii);
			Column pageColumn = new Column("Application_Page", "PAGE_ID");
			Criteria pageCt = new Criteria(pageColumn, pageid, 0);
			DataObject dataObject = CachedPersistenceWrapper.getForPersonality("Page_Pers", pageCt);
			List tableList = new ArrayList();
			tableList.add("Page_Component");
			tableList.add("Form");
			String baseCols[] = { "PAGE_COMPONENT_ID" };
			String refCols[] = { "FORM_ID" };
			Join j = new Join("Page_Component", "Form", baseCols, refCols, 2);
			Criteria cr = null;
			// A null criteria with the Page_Component-to-Form join selects which Page_Component
			// rows the iterator returns.
			Iterator itr = dataObject.getRows("Page_Component", cr, j);
			// Using SortedMap
			SortedMap sortedMap = Collections.synchronizedSortedMap(new TreeMap());
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				if (sortedMap.get(row.get("SEQUENCE_NUMBER")) == null) {
					ArrayList list = new ArrayList();
					list.add(row);
					sortedMap.put(row.get("SEQUENCE_NUMBER"), list);
				} else {
					ArrayList list = (ArrayList) sortedMap.get(row.get("SEQUENCE_NUMBER"));
					list.add(row);
				}
			}

			StringBuffer finalString = new StringBuffer();
			int i = 1;
			int size = sortedMap.size();
			// The map is emptied from its smallest key, which hands each group over once, in
			// sorted order.
			while (sortedMap.size() > 0) {
				Object key = sortedMap.firstKey();
				ArrayList list = (ArrayList) sortedMap.remove(key);
				for (int index = 0; index < list.size(); index++) {
					Row row = (Row) list.get(index);
					// The checks run in a fixed order: Form, HtmlCode, view, then Html_Page. A row
					// matching an earlier table never reaches the later ones.
					if (dataObject.getRow("Form", row) != null) {
						compID = ((Long) row.get("PAGE_COMPONENT_ID"));
						compName = ((String) row.get("COMPONENT_NAME"));
						// Only getFormString is inside the try. An exception from the GenerateForm
						// constructor goes to the caller and ends the whole scan.
						GenerateForm genForm = new GenerateForm(compID);
						try {
							genForm.getFormString();
						} catch (Exception e) {
							// A failed form, HTML snippet or view adds three entries: id, name and
							// error message, the last ending in a separator.
							resultList.add("<b>compID :::</b> " + compID);
							resultList.add("<b>compName :::</b> " + compName);
							resultList.add("<b>error :::</b> " + AppCreatorUtil.getErrorMsg(e) + "<br><br><hr>");
						}
					} else if (dataObject.getRow("HtmlCode", row) != null) {
						compID = ((Long) row.get("PAGE_COMPONENT_ID"));
						compName = ((String) row.get("COMPONENT_NAME"));
						try {
							// Here the constructor itself does the generation check, so creating
							// the object inside the try is the whole test.
							GenerateHtmlContent genHTML = new GenerateHtmlContent(compID);
						} catch (Exception e) {
							resultList.add("<b>compID :::</b> " + compID);
							resultList.add("<b>compName :::</b> " + compName);
							resultList.add("<b>error :::</b> " + AppCreatorUtil.getErrorMsg(e) + "<br><br><hr>");
						}
					} else if (dataObject.getRow("AppCreator_Views", row) != null) {
						compID = ((Long) row.get("PAGE_COMPONENT_ID"));
						compName = ((String) row.get("COMPONENT_NAME"));
						GenerateView genView = new GenerateView(compID);
						try {
							genView.getViewString();
						} catch (Exception e) {
							resultList.add("<b>compID :::</b> " + compID);
							resultList.add("<b>compName :::</b> " + compName);
							resultList.add("<b>error :::</b> " + AppCreatorUtil.getErrorMsg(e) + "<br><br><hr>");
						}
					} else if (dataObject.getRow("Html_Page", row) != null) {
						try {
							Row htmlPageRow = dataObject.getRow("Html_Page", row);
							GenerateWorkFlow genWFlow = new GenerateWorkFlow();
							compID = ((Long) row.get("PAGE_COMPONENT_ID"));
							compName = ((String) row.get("COMPONENT_NAME"));
							genWFlow.setHeaderShow(false);
							genWFlow.setTypeShow(false);
							Vector headerV = new Vector();
							StringBuffer typeBuffer = new StringBuffer();
							String headerStr = "htmlpage " + compName;
							String dispName = (String) row.get("DISPLAY_NAME");
							String dispNameStr = "";
							// The display-name block is added only when the display name differs
							// from the link name. Example: link "contact_page" with display
							// "Contact Page" gives a header of "htmlpage contact_page" and the
							// block displayname = "Contact Page" followed by a content line. Equal
							// names give an empty string.
							if (!dispName.equals(compName)) {
								dispNameStr = "displayname = \"" + dispName + "\"\ncontent\n";
							}
							workFlowID = (Long) htmlPageRow.get("WORKFLOW_ID");
							genWFlow.generateHtmlPageWorkflow(appId, workFlowID, headerStr, dispNameStr);
						} catch (Exception e) {
							// Html-page failures add a fourth entry, the workflow id, so the list
							// gets four entries for each such component.
							resultList.add("<b>compID :::</b> " + compID);
							resultList.add("<b>compName :::</b> " + compName);
							resultList.add("<b>workFlowID :::</b> " + workFlowID);
							resultList.add("<b>error :::</b> " + AppCreatorUtil.getErrorMsg(e) + "<br><br><hr>");
						}
					}
					i++;
				}
			}
		}
		return resultList;
	}

	/**
	 * Returns "Enabled" or "Disabled" to match the status that was written. Any exception is
	 * swallowed and gives "", which is how a caller can tell a failure.
	 */
	public static String enableApp(String userName, String linkName, String enabled) throws Exception {
		try {
			// Only the exact string "true" enables the application; every other value, null
			// included, disables it.
			if ("true".equals(enabled)) {
				BusinessUtil.changeAppStatus(DataModelConstants.WebApplicationStatus.ENABLE.getIntValue(),linkName);
				return "Enabled";
			} else {
				BusinessUtil.changeAppStatus(DataModelConstants.WebApplicationStatus.DISABLE.getIntValue(),linkName);
				return "Disabled";
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Sets execution limits for a user, either as standing maximums (applyUsage "true") or as
	 * overrides for the single day given in perDay. It does nothing and returns false when
	 * newEmailLimit is null.
	 */
	public static boolean setLimits(String userName, Integer newEmailLimit, Integer newWebhooksDataVal,
			Integer newWorkflowVal, Integer newAddRowVal, Integer newZohoAPIVal, Integer newScheduleVal, Integer developerAPI,String applyUsage, String perDay) throws Exception {
		Boolean result = false;
		AppScriptUtil.getUserTimeZoneFromIAM(userName);
		if (newEmailLimit != null) {
			if("true".equals(applyUsage)) {
				// All the standing limits change the same DataObject in memory and are saved
				// together by the single update below, so a failure before that call writes none
				// of them.
				DataObject dataObject = AppCreatorUtil.getPersistence(userName).get("Task_Usage_Limit", (Criteria) null);

				updateSpecificLimit(dataObject, 1, newEmailLimit);

				// Only the webhooks value is null-checked in this branch. The others are passed as
				// given, so a null argument stores a null maximum for its task type.
				if (newWebhooksDataVal != null) {
					updateSpecificLimit(dataObject, 12, newWebhooksDataVal);
				}

				// Task types 0 and 6 (workflow and add-row values) are written only in this
				// branch; the per-day branch does not use those arguments.
				updateSpecificLimit(dataObject, 0, newWorkflowVal);
				updateSpecificLimit(dataObject, 6, newAddRowVal);
				updateSpecificLimit(dataObject, 7, newZohoAPIVal);
				updateSpecificLimit(dataObject, Limit.SCHEDULES.getLimitId(), newScheduleVal);
				updateSpecificLimit(dataObject, 14, developerAPI);
				AppCreatorUtil.getPersistence(userName).update(dataObject);
			} else {
				// Each per-day call loads, changes and saves its own execution-limit record, so
				// these writes are separate. The webhooks and schedule overrides are skipped when
				// their values are null.
				updateSpecificLimitForOneDay(userName,1, newEmailLimit,perDay);
				updateSpecificLimitForOneDay(userName,7, newZohoAPIVal,perDay);
				if (newWebhooksDataVal != null) {
					updateSpecificLimitForOneDay(userName,12, newWebhooksDataVal,perDay);
				}
				if(newScheduleVal != null) {
					updateSpecificLimitForOneDay(userName,Limit.SCHEDULES.getLimitId(), newScheduleVal, perDay);
				}
				updateSpecificLimitForOneDay(userName,14, developerAPI,perDay);
			}
			
			result = Boolean.TRUE;
		}
		return result;
	}

	/**
	 * Sets MAXIMUM_LIMIT for one task type in a DataObject that the caller already loaded. The
	 * change stays in memory until the caller saves that DataObject.
	 */
	public static void updateSpecificLimit(DataObject dataObject, int taskType, Integer newValue)
			throws DataAccessException {
		Criteria cr = new Criteria(new Column("Task_Usage_Limit", "TASK_TYPE"), taskType, 0);
		Row row = dataObject.getRow("Task_Usage_Limit", cr);

		// A missing task type gets a new row. Example: with no row for type 12, a new row
		// {TASK_TYPE 12, MAXIMUM_LIMIT value} is added, and a later call for 12 finds and changes
		// it.
		if (row == null) {
			row = new Row("Task_Usage_Limit");
			row.set("TASK_TYPE", taskType);
			dataObject.addRow(row);
		}
		row.set("MAXIMUM_LIMIT", newValue);
		dataObject.updateRow(row);
	}
	
	/**
	 * Sets one task type's maximum for one calendar day. The day must be in "yyyy-MM-dd" form, or
	 * parse throws ParseException.
	 */
	public static void updateSpecificLimitForOneDay(String ZUID,int taskType,Integer newValue,String day) throws DataAccessException, ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The day is read in the user's own time zone from the identity service, so the resulting
		// millis mark the start of that day where the user is, not in the server's zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone(AppScriptUtil.getUserTimeZoneFromIAM(ZUID)));
		ExecutionLimit exec =  new ExecutionLimit(dateFormat.parse(day).getTime(),1);
		TaskDetails taskDetails = exec.getTaskDetails(taskType);
		taskDetails.setMaxCountForTheDay(newValue);
		exec.persistTaskExecLimit();
	}
	
	/**
	 * Writes one plan feature value (styleID as feature id), with extra rules for features 300,
	 * 522 and 501. It returns false when the value is rejected or anything throws.
	 */
	public static boolean updateUserProperty(String username, int styleID, int selectedvalue) throws Exception {
		Boolean result = false;
		try {
			UpdatePlanBean updatePlan = UpdatePlanImpl.getInstance();
			Map<Integer,Integer> featureMap = new HashMap<Integer,Integer>(); 
			featureMap.put(styleID, selectedvalue);
			// For feature 300, live mode for the account's users is switched on (always with true)
			// before the feature is written; the value only decides which message is logged.
			if(styleID == 300){
				ZCAccount account = MetaManagerBeanImpl.getInstance().getAccount();
				ZCAccountUsers userDetail = ZCAccountUsers.getInstance();
				LiveUtil.switchLiveModeForUsers(true,String.valueOf(account.getZohoSpaceId()),userDetail.getScreenName(userDetail.getSuperAdminEmail()));
				if(selectedvalue == 1){
					LOGGER.log(Level.SEVERE, "ENABLING NEW SHARE MODULE FOR ACCOUNT : "+account.getZohoSpaceId());
				}else if(selectedvalue == 0){
					LOGGER.log(Level.SEVERE, "DISABLING NEW SHARE MODULE FOR ACCOUNT : "+account.getZohoSpaceId());
				}
			}
			if(styleID == 522) {
				// Turning feature 522 on is refused, and nothing is written, when the plan does
				// not have the multi-language feature. Turning it off is always allowed.
				if(!ZCPlanMeta.getInstance().isFeatureEnabled(Feature.MULTI_LANGUAGE) && selectedvalue == 1) {
					return false;
				}
			}
			// Turning 501 off also writes 504 as 0 in the same update. Example: (501, 0) writes
			// {501: 0, 504: 0}, while (501, 1) writes only 501.
			if(styleID == 501 && selectedvalue == 0) {
				featureMap.put(504,selectedvalue);
			}
			updatePlan.updateFeature(featureMap);
			result = true;
		} catch (Exception e) {
			out.log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * Deletes the usage-mode row for one feature id and returns true only when a row was found and
	 * deleted. userName appears only in the log messages.
	 */
	public static boolean deleteUserProperty(String userName, int featureId) {
		Persistence per = ZohoCreatorUtil.getPersistence();
		boolean result = false;
			try {
				Criteria usageCrit = new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), featureId,0);
				SelectQuery sq = new SelectQueryImpl(Table.getTable("ZC_Feature_UsageMode"));
				sq.addSelectColumn(new Column(null, "*"));
				sq.setCriteria(usageCrit);
				DataObject dobj = per.get(sq);
				// getRow gives a single row, so if several rows share the feature id, only that
				// one is deleted.
				Row zcUsageRow = dobj.getRow("ZC_Feature_UsageMode");
				if (zcUsageRow != null) {
					LOGGER.severe("Feature Row with feature ID "+featureId+" is present..");
					dobj.deleteRow(zcUsageRow);
					per.update(dobj);
					LOGGER.severe("Feature Row with feature ID "+featureId+" is deleted..");
					LOGGER.severe("Feature property "+featureId+" has been deleted for the user "+userName);
					result = true;
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception in deleteUserProperty :: "+System.lineSeparator()+System.lineSeparator()+e.getMessage(), e);
			}
			return result;
	  }
	
	/**
	 * Stores a server property and returns true. A null or empty property name or value writes
	 * nothing and returns false.
	 */
	public static boolean setServerProperty(String property, String value, int propertyType, String serviceName,Boolean encode)
			throws Exception {
		Boolean result = false;
		if (property != null && !"".equals(property)) {
			if (value != null && !"".equals(value)) {
				// Types 1, 2 and 3 select the creator, integration and marketing stores, each
				// scoped by serviceName and the encode flag. Any other type writes a global
				// property and ignores both.
				if (propertyType == 1) {
					ServerSettings.setCreatorProperty(serviceName, property, value, encode);
				} else if (propertyType == 2) {
					ServerSettings.setIntegrationProperty(serviceName, property, value, encode);
				} else if(propertyType == 3) {
					ServerSettings.setMarketingProperty(serviceName, property, value, encode);
				} else {
					ServerSettings.setProperty(property, value);
				}
				
				result = true;
			}
		}
		return result;
	}
	
	
	/**
	 * Passes the call on to ServerSettings with the same type and service scoping and returns its
	 * result.
	 */
	public static boolean removeServerProperty(String property, int propertyType, String serviceName)
			throws Exception {
		return ServerSettings.removeProperty(serviceName, property, propertyType);
	}

	/**
	 * Publishes an application only when its stored info marks it global: the publish record is
	 * updated, then a publish task is scheduled. Non-global applications return false and nothing
	 * changes.
	 */
	public static boolean publishApp(String userName, String linkName) throws Exception {
		boolean result = false;
		ApplicationDao dao = ApplicationDao.getInstance();
		com.adventnet.zoho.platform.dao.ApplicationInfo appInfo = dao.getAppInfoFromDB(userName, linkName, true);
		com.adventnet.zoho.platform.dao.AppPublish publish = com.adventnet.zoho.platform.dao.AppPublish.getInstance();
		if (appInfo.isGlobal()) {
			publish.update(appInfo);
			com.adventnet.zoho.platform.bean.ApplicationBean application = (com.adventnet.zoho.platform.bean.ApplicationBean) 
			BeanUtil.lookup("ApplicationBean", userName);
			// Parsing requires a numeric userName. A non-numeric one throws here, after the
			// publish record has already been updated.
			Long appId = Long.valueOf(Long.parseLong(userName));
			application.schedulePublishAppTask(appInfo, com.adventnet.zoho.platform.util.Util.getDemoAccount(), null);
			result = true;
		}
		return result;
	}

	/**
	 * Repairs the tenant's MyUsers table against the identity service and makes sure the given
	 * owner holds the single matching admin row. It returns a flat list of before and after values
	 * and saves only when something changed.
	 */
	public static List correctForAllUsers(String ownerZuidStr) throws Exception {
		 long ownerZuid = Long.parseLong(ownerZuidStr); 
         String ownerEmailId = IAMProxy.getInstance().getUserAPI().getPrimaryEmail(ownerZuid).getEmailId(); 
         String ownername = CreatorIAMUtil.getScreenName(CreatorUser.getUserByZuid(ownerZuid).getZUID());
         List resultList = new ArrayList();
         
		String userName;
		String emailId;
		boolean hasMisConf = false;
		SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
		myUsersQuery.addSelectColumn(new Column(null, "*"));
		DataObject dataObject = AppCreatorUtil.getPersistence().get(myUsersQuery);
		// The flag starts true and each role-1 row sets it again, so the last admin row read
		// decides it. A mismatching admin read after the owner's matching row turns it back on.
		Boolean addOwnerEntry = true;
		for (Iterator iter = dataObject.getRows("MyUsers"); iter.hasNext();) {
			Row myUsersRow = (Row) iter.next();
			if (new Integer("1").equals(myUsersRow.get("ROLE"))) {
				String adminUserName = (String)myUsersRow.get("USER_NAME");
                String adminEmailId = (String)myUsersRow.get("EMAIL_ID");
                Long adminZuid = (Long)myUsersRow.get("ZUID");
                // An admin row counts as the owner only when screen name, primary email and ZUID
                // all match. Any other admin is set to role "4", and that change is mirrored to
                // the service org when one exists.
                if(adminUserName.equals(ownername) && adminEmailId.equals(ownerEmailId) && adminZuid.equals(ownerZuid))
                {
                    addOwnerEntry = false;
                }
                else 
                {
                    myUsersRow.set("ROLE", "4");
                    dataObject.updateRow(myUsersRow);
                    if(SpaceUtil.getCurrentServiceOrg() != null) {
                        SpaceUtil.addOrUpdateServiceOrgMember(Long.valueOf(Long.parseLong(String.valueOf(myUsersRow.get("ZUID")))), Integer.parseInt(String.valueOf(myUsersRow.get("ROLE"))), null);
                    }
                    hasMisConf = true;
                    addOwnerEntry = true;
                }
			}
			Long zuid = (Long) myUsersRow.get("ZUID");
			String userName1 = userName = (String) myUsersRow.get("USER_NAME");
			String emailId1 = emailId = (String) myUsersRow.get("EMAIL_ID");
			//changing for editsupport entry
			if(emailId.equals(BusinessUtil.getRebrandValForKey("editSupportAdminMailAddr"))) {
				if(((String) myUsersRow.get("STATUS")).equals("InActive")) {
					myUsersRow.set("STATUS", "Active");
					myUsersRow.set("SERVICE_STATUS", Integer.toString(ServiceUtil.getCurrentServiceConstant().intValue() | Integer.parseInt((String) myUsersRow.get("SERVICE_STATUS"), 16), 16));
					dataObject.updateRow(myUsersRow);
					if(SpaceUtil.getCurrentServiceOrg() != null) {
						SpaceUtil.addOrUpdateServiceOrgMember(Long.valueOf(Long.parseLong(String.valueOf(myUsersRow.get("ZUID")))) , 0 , String.valueOf(myUsersRow.get("STATUS")));
					}
					hasMisConf = true;
				}
			}
			
			// These reserved user names are never corrected, deleted or reported. Only the admin
			// and support handling above applies to them.
			if (userName1.equals("editsupport") || userName1.equals("zoho1") || userName1.equals("Public") || userName1.equals("domain")) {
				continue;
			}
			Long correctedUserZuid = zuid;
			String correctedUserName = userName;
			String correctedEmailId = emailId;
				
			// A non-zero ZUID is trusted, and name and email are reloaded from it. Both become
			// null when the identity service has no user for that ZUID.
			if(zuid.longValue() != 0L) {
				CreatorUser user = CreatorUser.getUserByZuid(zuid);
				correctedUserName = user != null ? user.getLoginName() : null;
				correctedEmailId = user != null ? user.getPrimaryEmail() : null;
			} else if(!emailId.contains("@")) {
				CreatorUser user = CreatorUser.getUserByEmail(userName);
				correctedUserZuid = user.getZUID();
				correctedEmailId = user.getPrimaryEmail();
			} else {
				// When both fields look like emails, the ZUID and login name are taken from an
				// identity lookup by email, unless getZuidFromEmail returns the email unchanged.
				// In that case the row is kept as ZUID 0 with the email as its name.
				if(userName.contains("@")) {
					if(!emailId.equals(AppCreatorUtil.getZuidFromEmail(emailId))) {
						CreatorUser user = CreatorUser.getUserByEmail(emailId);
						correctedUserZuid = user.getZUID();
						correctedUserName = user.getLoginName();
					} else {
						correctedUserZuid = 0L;
						correctedUserName = emailId;
					}
				}
			}

			// An unresolved name or email deletes the row. The delete matches on ZUID, so every
			// MyUsers row with that ZUID is removed.
			if (correctedUserName == null || correctedEmailId == null) {
				hasMisConf = true;
				dataObject.deleteRows("MyUsers", new Criteria(new Column("MyUsers", "ZUID"), zuid, 0));
				if(SpaceUtil.getCurrentServiceOrg() != null) {
					SpaceUtil.addOrUpdateServiceOrgMember(zuid, 0 , "Deleted");
				}
			} else if (Objects.equals(correctedUserZuid, zuid) && correctedUserName.equals(userName) && correctedEmailId.equals(emailId)) {
				continue;
			} else {
				// A corrected row is rewritten in place. Its "user of" memberships are copied from
				// the old ZUID to the corrected one before the old entry is deleted, and six
				// values (old ZUID, name, email, then new ones) are added to the result.
				myUsersRow.set("ZUID", correctedUserZuid);
				myUsersRow.set("USER_NAME", correctedUserName);
				myUsersRow.set("EMAIL_ID", correctedEmailId);
				dataObject.updateRow(myUsersRow);
				if(SpaceUtil.getCurrentServiceOrg() != null) {
					SpaceUtil.addOrUpdateServiceOrgMember(Long.valueOf(Long.parseLong(String.valueOf(myUsersRow.get("ZUID")))), Integer.parseInt(String.valueOf(myUsersRow.get("ROLE"))), null);
				}
				UserOf userOf = new UserOf(zuid);
				UserOf userOf1 = new UserOf(correctedUserZuid);
				for(Long userId : userOf.getUserOfList()) {
					userOf1.insertUserOfZid(userId);
				}
                userOf.deleteUser();
				hasMisConf = true;
				resultList.add(zuid);
				resultList.add(userName);
				resultList.add(emailId);
				resultList.add(correctedUserZuid);
				resultList.add(correctedUserName);
				resultList.add(correctedEmailId);
			}
		}
			// When no matching owner admin was found, a row matched on any of email, ZUID or
			// screen name is taken over for the owner. If none exists, a new active owner row is
			// built.
			if(addOwnerEntry) {
			hasMisConf = true;
			Criteria criteria = new Criteria(new Column("MyUsers", "EMAIL_ID"), ownerEmailId, 0);
			criteria = criteria.or(new Criteria(new Column("MyUsers", "ZUID"), ownerZuid, 0));
			criteria = criteria.or(new Criteria(new Column("MyUsers", "USER_NAME"), ownername, 0));
			Row myUserOwnerRow = dataObject.getRow("MyUsers",criteria);
			if(myUserOwnerRow == null) {
				myUserOwnerRow = new Row("MyUsers");
				myUserOwnerRow.set("USER_NAME", ownername);
				myUserOwnerRow.set("ZUID", ownerZuid);
				CreatorUser user = CreatorUser.getUserByZuid(ownerZuid);
				if(user != null) {
					myUserOwnerRow.set("FIRST_NAME", user.getFirstName());
					myUserOwnerRow.set("LAST_NAME",  user.getLastName());
				}
				myUserOwnerRow.set("EMAIL_ID", ownerEmailId);
				myUserOwnerRow.set("STATUS", "Active");
				myUserOwnerRow.set("CREATE_PERM", "Active");
				myUserOwnerRow.set("ROLE", "1");
				myUserOwnerRow.set("CONFIRMATION_STATUS", "ACCEPTED");
				myUserOwnerRow.set("SERVICES", Integer.toString(ServiceUtil.getCurrentServiceConstant().intValue(), 16));
				myUserOwnerRow.set("SERVICE_STATUS", Integer.toString(ServiceUtil.getCurrentServiceConstant().intValue(), 16));
				dataObject.addRow(myUserOwnerRow);
				if(SpaceUtil.getCurrentServiceOrg() != null) {
					SpaceUtil.addOrUpdateServiceOrgMember(Long.valueOf(Long.parseLong(String.valueOf(myUserOwnerRow.get("ZUID")))), Integer.parseInt(String.valueOf(myUserOwnerRow.get("ROLE"))), String.valueOf(myUserOwnerRow.get("STATUS")));
				}
				// A new row has no earlier values, so three literal "null" strings are reported.
				// An existing row reports its previous three values. In both cases the owner's
				// ZUID, name and email follow, so this block always adds six entries.
				resultList.add("null");
				resultList.add("null");
				resultList.add("null");
			} else {
				resultList.add(myUserOwnerRow.get("ZUID"));
				resultList.add(myUserOwnerRow.get("USER_NAME"));
				resultList.add(myUserOwnerRow.get("EMAIL_ID"));
				
				myUserOwnerRow.set("USER_NAME", ownername);
				myUserOwnerRow.set("ZUID", ownerZuid);
				myUserOwnerRow.set("EMAIL_ID", ownerEmailId);
				myUserOwnerRow.set("STATUS", "Active");
				// A taken-over row gets CREATE_PERM "InActive", while a newly created owner row
				// gets "Active".
				myUserOwnerRow.set("CREATE_PERM", "InActive");
				myUserOwnerRow.set("ROLE", "1");
				myUserOwnerRow.set("CONFIRMATION_STATUS", "ACCEPTED");
				dataObject.updateRow(myUserOwnerRow);
			}
			resultList.add(ownerZuid);
			resultList.add(ownername);
			resultList.add(ownerEmailId);
			DataObject zcAccConfigDO = BusinessUtil.getZCAccountConfigDO(true);
			// The account config is created for the owner only when its ZC_Account table is
			// absent, and only on this owner-repair path.
			if(!zcAccConfigDO.containsTable("ZC_Account")) {
				BusinessUtil.addZCAccountConfigDO(ownerZuid);
			}
		} 
		// All row changes wait in the one DataObject and are saved together here, and only when
		// one of the branches above set the flag.
		if (hasMisConf) {
			AppCreatorUtil.getPersistence().update(dataObject);
		}
		return resultList;
	}

	public static boolean generateJavaSrc(String userName, String appLinkName) throws Exception {
		Boolean result = false;
		return result;
	}

	/**
	 * Only a positive size is applied. It becomes the "File Size Per Field" usage limit for the
	 * user, and the method returns true.
	 */
	public static boolean increaseFileSize(String userName, Long fileSize) throws Exception {
		Boolean result = false;
		if (fileSize > 0) {
			Map<String,Long> addOnMap = new HashMap<String, Long>();
			  addOnMap.put("File Size Per Field", fileSize);
			  UpdatePlanBean updatePlan = UpdatePlanImpl.getInstance(userName);
			  updatePlan.addOrUpdateUsageLimit(addOnMap ,userName);
			result = true;
		}
		return result;
	}

	/**
	 * Sets a deleted application's status back to 0 and removes the system schedule tied to it by
	 * its APP_ID task input. It returns false on any failure.
	 */
	public static boolean restoreDeletedApplication(String zuid, String appid) throws Exception {
		// The result starts as true, so an application id with no row returns true even though
		// nothing was changed.
		Boolean result = true;
		Long appId = Long.parseLong(appid);
		String varName = "APP_ID";
		try {
			Table table = new Table("WebApplication");
			SelectQueryImpl selectQuery = new SelectQueryImpl(table);
			selectQuery.addSelectColumn(new Column("WebApplication", "*"));
			Criteria c = new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0);
			selectQuery.setCriteria(c);
			DataObject dobj = AppCreatorUtil.getPersistence(zuid).get(selectQuery);
			Row delAppRow = dobj.getRow("WebApplication");
			if (delAppRow != null) {
				delAppRow.set("STATUS", 0);
				dobj.updateRow(delAppRow);
				// The status is saved before the schedule lookup. If a later step fails, the
				// method returns false with the application already restored.
				AppCreatorUtil.getPersistence(zuid).update(dobj);
				Table table1 = new Table("Scheduler_Def_Task_Input");
				SelectQueryImpl query = new SelectQueryImpl(table1);
				query.addSelectColumn(new Column("Scheduler_Def_Task_Input", "*"));
				Criteria cr = new Criteria(new Column("Scheduler_Def_Task_Input", "VARIABLE_NAME"), varName,0);
				cr = cr.and(new Criteria(new Column("Scheduler_Def_Task_Input", "VARIABLE_VALUE"), appId,0));
				query.setCriteria(cr);
				DataObject instanceIdDobj = AppCreatorUtil.getPersistence(zuid).get(query);
				// Looks up the scheduler input row whose APP_ID variable holds this application
				// id. Its schedule id identifies both the task-input rows and the system schedule
				// to delete.
				Row instanceIdRow = instanceIdDobj.getRow("Scheduler_Def_Task_Input");
				Long scheduleId = (Long) instanceIdRow.get("SCHEDULE_ID");
				Criteria taskCrit = new Criteria(new Column("Scheduler_Task_Input", "SCHEDULE_ID"), scheduleId,0);
				AppCreatorUtil.getPersistence().delete(taskCrit);
				LOGGER.log(Level.SEVERE,"[DELETED_APP_RESTORE] - Delete application system schedule deletion. SCHEDULE_ID :: {0}",scheduleId);
				SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
				zcSystemSchedule.delete(scheduleId);
				ReportsUtil.disableAnalyticsReport(appId);
				// Script migration from database to file runs only when the new-population setting
				// is on.
				if(BusinessUtil.isNewPopulation()) {
					DBToFileConversion db = new DBToFileConversion(Long.parseLong(zuid),null);
					db.migrateDBScriptstoFileForApp(appId,Long.parseLong(zuid));
				}
			}
		} catch (Exception e) {
			out.log(Level.SEVERE, e.getMessage(), e);
			result = false;
		}
		return result;
	}

	/**
	 * Adds every configured service name that has no Integration_Service row, with version "v1"
	 * and the category from its metadata. Services that already exist are not touched.
	 */
	public static void addOrUpdateIntegrationService() {
		try {
			SelectQuery services = new SelectQueryImpl(new Table("Integration_Service")); 
			services.addSelectColumn(new Column(null, "*"));
			Join serviceVersionJoin = new Join("Integration_Service", "Service_Version",new String[]{"SERVICE_ID"},new String[]{"SERVICE_ID"},1);
			services.addJoin(serviceVersionJoin);
			// The services are read once, joined with their versions and sorted by VERSION_ID in
			// descending order; the loop only checks whether each service row exists.
			services.addSortColumn(new SortColumn("Service_Version","VERSION_ID",false));
			DataObject serviceDobj = AppCreatorUtil.getPersistence("Public").get(services);
			ConnectionInterface interFaceObj = ConnectionInterfaceImpl.getInstance();
			Iterator<String> serviceItr = ServicesConfig.getServiceNames().iterator();
			while(serviceItr.hasNext()) {
				String serviceName = serviceItr.next();
				Criteria serCri = new Criteria(new Column("Integration_Service", "SERVICE_NAME"), serviceName,0);
				Row serviceRow = serviceDobj.getRow("Integration_Service", serCri);
				if(serviceRow == null) {
					JSONObject serviceMeta = ServicesConfig.getServiceMetaObject(serviceName);
			                String category = String.valueOf(serviceMeta.get("category"));
					interFaceObj.addNewService(serviceName,"v1","","","",category);
				}
			}
		} catch (Exception e) {
			out.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Follows the chain from application through layout, tab layout, page and page component to
	 * form, and returns the FORM_LINK_ID of the form whose component name and application link
	 * name both match.
	 */
	public static Long getFormLinkId(String userName,String appLinkName,String formLinkName) throws Exception {
		Persistence per = AppCreatorUtil.getPersistence();
		Table table = new Table("WebApplication");
		SelectQueryImpl selectQuery = new SelectQueryImpl(table);
		selectQuery.addSelectColumn(new Column(null, "*"));
		String baseTableColumns[] = {"LAYOUT_ID"};
		String  referencedTableColumns[] = {"LAYOUT_ID"};
		Join join = new Join("WebApplication", "Layout", baseTableColumns, referencedTableColumns, 2);
		selectQuery.addJoin(join);
		baseTableColumns = new String[]{"LAYOUT_ID"};
		referencedTableColumns = new String[]{"LAYOUT_ID"};
		join = new Join("Layout", "Tab_Layout", baseTableColumns, referencedTableColumns, 2);
		selectQuery.addJoin(join);
		baseTableColumns = new String[]{"PAGE_ID"};
		referencedTableColumns = new String[]{"PAGE_ID"};
		join = new Join("Tab_Layout", "Application_Page", baseTableColumns, referencedTableColumns, 2);
		selectQuery.addJoin(join);
		baseTableColumns = new String[]{"PAGE_ID"};
		referencedTableColumns = new String[]{"PAGE_ID"};
		join = new Join("Application_Page", "Page_Component", baseTableColumns, referencedTableColumns, 2);
		selectQuery.addJoin(join);
		baseTableColumns = new String[]{"PAGE_COMPONENT_ID"};
		referencedTableColumns = new String[]{"FORM_ID"};
		join = new Join("Page_Component", "Form", baseTableColumns, referencedTableColumns, 2);
		selectQuery.addJoin(join);
		
		Criteria formNameCr = new Criteria(new Column("Page_Component", "COMPONENT_NAME"), formLinkName, 0);
		Criteria appNameCr = new Criteria(new Column("WebApplication", "LINK_NAME"), appLinkName, 0);
		selectQuery.setCriteria(formNameCr.and(appNameCr));
		DataObject formDetails = per.get(selectQuery);
		Long formLinkID = (Long)formDetails.getFirstValue("Form","FORM_LINK_ID");
		return formLinkID;
	}
	
	/**
	 * Maps each production application's id (as a string) to its link name. With no applications
	 * the JSON object is empty.
	 */
	public static JSONObject getPersonalAppNamesAndId() throws Exception {
		JSONObject response = new JSONObject();
		ZCAccount account = MetaManagerBeanImpl.getInstance().getAccount();
		List<WebApplication> webApplicationEntities = account.getProductionApps();
		if(webApplicationEntities.isEmpty() == false) {
			for(WebApplication webApplicationEntity : webApplicationEntities) {
					String appId = webApplicationEntity.getApplicationId().toString();
					String appName = webApplicationEntity.getLinkName();
					response.put(appId, appName);
			}
		}
		return response;
	}
	
	/**
	 * Keys each data source by its module id. Entries that share a module id overwrite each other,
	 * and the last one wins.
	 */
	public static JSONObject getDatasources() throws Exception{
		JSONObject response = new JSONObject();
		List<ZCDataSource> datasources = ZCDataSources.getInstance().fetchAll();
		for(ZCDataSource datasource : datasources) {
			response.put(datasource.getModuleId().toString(), new JSONObject().put("displayName", datasource.getDisplayName()).put("linkName", datasource.getLinkName()));
		}
		return response;
	}
	
	/**
	 * Lists an application's integration (third-party) form components as {"result": [...]}. It
	 * returns an empty object when the query finds no page components.
	 */
	public static JSONObject getIntegrationFormNameWithId(String applicationId) throws Exception{
		JSONObject response = new JSONObject();
		
		SelectQuery selQuery = new SelectQueryImpl(new Table("WebApplication"));
		selQuery.addSelectColumn(new Column("Page_Component", "PAGE_COMPONENT_ID"));
		selQuery.addSelectColumn(new Column("Page_Component", "COMPONENT_NAME"));
		selQuery.addSelectColumn(new Column("Page_Component", "DISPLAY_NAME"));
		selQuery.addSelectColumn(new Column("Form", "FORM_ID"));
		selQuery.addSelectColumn(new Column("Form", "FORM_LINK_ID"));
		selQuery.addJoin(new Join("WebApplication", "Tab_Layout", new String[] {"LAYOUT_ID"}, new String[] {"LAYOUT_ID"}, 1));
		selQuery.addJoin(new Join("Tab_Layout", "Page_Component", new String[] {"PAGE_ID"}, new String[] {"PAGE_ID"}, 1));
		selQuery.addJoin(new Join("Page_Component", "Third_Party_Form", new String[] {"PAGE_COMPONENT_ID"}, new String[] {"THIRD_PARTY_FORM_ID"}, 2));
		selQuery.addJoin(Form.getFormIdJoin(1));
		selQuery.setCriteria(CDACriteria.get(new Column("WebApplication","APPLICATION_ID"), applicationId,0));
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selQuery);
		if(dObj.containsTable("Page_Component")) {
			Iterator<Row> rowIter = dObj.getRows("Page_Component");
			JSONArray array = new JSONArray();
			while(rowIter.hasNext()) {
				Row row = rowIter.next();
				JSONObject json = new JSONObject();
				String compId = row.get("PAGE_COMPONENT_ID").toString();
				String compName = (String) row.get("COMPONENT_NAME");
				String compDisplayName = (String) row.get("DISPLAY_NAME");
				json.put("componentId", compId);
				json.put("componentName", compName);
				json.put("componentDisplayName", compDisplayName);
				row = dObj.getRow("Form", row);
				// formLinkId is added only when the component has a joined Form row; otherwise the
				// entry has just the id and the names.
				if(row != null ) {
					String formLinkId = row.get("FORM_LINK_ID").toString();
					json.put("formLinkId", formLinkId);
				}
				array.put(json);
			}
			response.put("result", array);
		}
		return response;
	}
	
	/**
	 * Gives a third-party form the next form link id (last id plus one). It returns -1 when formId
	 * is not a third-party form.
	 */
	public static Long updateIntegrationFormLinkId(String formId) throws Exception{
		// The next id is worked out before the check, even for ids that turn out not to be
		// third-party forms. Example: a last id of 41 gives 42.
		Long updatedLinkValue = PopulationUtil.getLastFormLinkId() + 1;
		SelectQuery selQuery = new SelectQueryImpl(new Table("Third_Party_Form"));
		selQuery.addSelectColumn(new Column("Third_Party_Form","THIRD_PARTY_FORM_ID"));
		selQuery.setCriteria(CDACriteria.get(new Column("Third_Party_Form","THIRD_PARTY_FORM_ID"), formId, 0));
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selQuery);
		if(dObj.containsTable("Third_Party_Form")) {
			UpdateQuery updateQuery = new UpdateQueryImpl("Form");
			updateQuery.setUpdateColumn("FORM_LINK_ID", updatedLinkValue);
			updateQuery.setCriteria(CDACriteria.get(new Column("Form","FORM_ID"), formId, 0));
			ZohoCreatorUtil.getPersistence().update(updateQuery);
			// Returns the value getLastFormLinkId gives after the write, not the computed value.
			return PopulationUtil.getLastFormLinkId();
		}
		return -1L;
	}
	
	/**
	 * Sets ACTION_CONFIG_REF_ID on the module operation row and returns true when the row exists.
	 * When it does not, nothing is written and the result is false.
	 */
	public static boolean updateActionConfigRefId(Long moduleOperationId, Long actionConfigRefId) throws Exception{
		SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Integration_Service_Module_Operation"));
		selQuery.addSelectColumn(Column.getColumn(null, "*"));
		Criteria criteria = CDACriteria.get(Column.getColumn("Integration_Service_Module_Operation", "MODULE_OPERATION_ID"), moduleOperationId, 0);
		selQuery.setCriteria(criteria);
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selQuery);
		if(dObj.containsTable("Integration_Service_Module_Operation")) {
			UpdateQuery updateQuery = new UpdateQueryImpl("Integration_Service_Module_Operation");
			updateQuery.setUpdateColumn("ACTION_CONFIG_REF_ID", actionConfigRefId);
			updateQuery.setCriteria(criteria);
			ZohoCreatorUtil.getPersistence().update(updateQuery);
			return true;
		}
		return false;
		
	}
	
	/**
	 * Collects everything that refers to one service module: integration fields, user-added
	 * integration forms, and the application that holds each form. It returns null when there is
	 * no data source with that id.
	 */
	public static JSONObject fetchServiceModuleReferences(Long serviceModuleId) throws Exception{
		ZCDataSource datasource = ZCDataSource.getInstance(serviceModuleId);
		if(datasource != null ) {
			JSONObject response = new JSONObject();
			SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Form_Integration_Field"));
			selQuery.addSelectColumn(Column.getColumn("Form_Integration_Field", "FORM_COMPONENT_ID"));
			selQuery.addSelectColumn(Column.getColumn("Form_Component", "FORM_COMPONENT_ID"));
			selQuery.addSelectColumn(Column.getColumn("Form_Component", "DISPLAY_NAME"));
			selQuery.addSelectColumn(Column.getColumn("Form_Component", "LABEL_NAME"));
			selQuery.addSelectColumn(Column.getColumn("Form_Component", "FORM_ID"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "PAGE_COMPONENT_ID"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "DISPLAY_NAME"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "COMPONENT_NAME"));
			Join join = new Join("Form_Integration_Field", "Form_Component",new String[] {"FORM_COMPONENT_ID"},new String[] {"FORM_COMPONENT_ID"},2);
			selQuery.addJoin(join);
			// Field rows are linked to their form's page component through FORM_ID, so each field
			// entry can carry the form's display and link names.
			join = new Join("Form_Component", "Page_Component",new String[] {"FORM_ID"},new String[] {"PAGE_COMPONENT_ID"},1);
			selQuery.addJoin(join);
			Criteria criteria = CDACriteria.get(Column.getColumn("Form_Integration_Field", "SERVICE_MODULE_ID"), serviceModuleId, 0);
			selQuery.setCriteria(criteria);
			DataObject dObj = DataAccess.get(selQuery);
			// The set gathers form ids from both queries, so a form that has bound fields and is
			// also a user-added form is looked up once.
			Set<Long> formIds = new HashSet<Long>();
			if(dObj.containsTable("Form_Component")) {
				Iterator<Row> rowIter = dObj.getRows("Form_Component");
				JSONArray fields = new JSONArray();
				while(rowIter.hasNext()) {
					Row row = rowIter.next();
					JSONObject fieldJson = new JSONObject(); 
					String displayName = (String) row.get("DISPLAY_NAME");
					String labelName = (String) row.get("LABEL_NAME");
					Long formCompId = (Long) row.get("FORM_COMPONENT_ID");
					Long formId = (Long) row.get("FORM_ID");
					row = dObj.getRow("Page_Component", row);
					String formDisplayName = (String)row.get("DISPLAY_NAME");
	                String formLinkName = (String)row.get("COMPONENT_NAME");
	                formIds.add(formId);
					fieldJson.put("fieldDisplayName", displayName);
					fieldJson.put("fieldLinkName", labelName);
					fieldJson.put("formCompId", formCompId.toString());
					fieldJson.put("formId", formId.toString());
					fieldJson.put("formDisplayName", formDisplayName);
		            fieldJson.put("formLinkName", formLinkName);
					fields.put(fieldJson);
				}
				// integFields, integForms and formAppMapping are each added only when their query
				// returned rows, so callers must expect any of them to be missing.
				response.put("integFields", fields);
			}
			
			
			selQuery = new SelectQueryImpl(Table.getTable("Third_Party_Form"));
			selQuery.addSelectColumn(Column.getColumn("Third_Party_Form","THIRD_PARTY_FORM_ID"));
			selQuery.addSelectColumn(Column.getColumn("Third_Party_Form","SERVICE_MODULE_ID"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "PAGE_COMPONENT_ID"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "COMPONENT_NAME"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "DISPLAY_NAME"));
			join = new Join("Third_Party_Form", "Page_Component",new String[] {"THIRD_PARTY_FORM_ID"},new String[] {"PAGE_COMPONENT_ID"},2);
			selQuery.addJoin(join);
			criteria = CDACriteria.get(Column.getColumn("Third_Party_Form","SERVICE_MODULE_ID"), serviceModuleId, 0);
			// Only third-party forms flagged IS_USER_ADDED true for this module are listed.
			criteria = criteria.and(CDACriteria.get(Column.getColumn("Third_Party_Form","IS_USER_ADDED"), true, 0));
			selQuery.setCriteria(criteria);
			dObj = DataAccess.get(selQuery);
			if(dObj.containsTable("Page_Component")) {
				Iterator<Row> rowIter = dObj.getRows("Page_Component");
				JSONArray integForms = new JSONArray();
				while(rowIter.hasNext()) {
					Row row = rowIter.next();
					JSONObject formJson = new JSONObject();
					Long formId = (Long) row.get("PAGE_COMPONENT_ID");
					String formDisplayName = (String)row.get("DISPLAY_NAME");
	                String formLinkName = (String)row.get("COMPONENT_NAME");
					formIds.add(formId);
					formJson.put("formDisplayName", formDisplayName);
					formJson.put("formLinkName", formLinkName);
					formJson.put("formId", formId.toString());
					integForms.put(formJson);
				}
				response.put("integForms", integForms);
			}
			if(formIds.size() > 0) {
				response.put("formAppMapping", getApplicationInfoForFormIds(new ArrayList<Long>(formIds)));
			}
			
			
			return response;
		}
		return null;
		
		
	}

	/**
	 * Maps each form id to its application's display name, link name and id by walking the layout
	 * joins back to the application. It returns null when no form row matches.
	 */
	private static JSONObject getApplicationInfoForFormIds(List<Long> formIds) throws Exception{
		SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Page_Component"));
		selQuery.addSelectColumn(Column.getColumn("WebApplication","APPLICATION_ID"));
		selQuery.addSelectColumn(Column.getColumn("WebApplication","APPLICATION_NAME"));
		selQuery.addSelectColumn(Column.getColumn("WebApplication","LINK_NAME"));
		selQuery.addSelectColumn(Column.getColumn("WebApplication","LAYOUT_ID"));
		selQuery.addSelectColumn(Column.getColumn("Layout","LAYOUT_ID"));
		selQuery.addSelectColumn(Column.getColumn("Tab_Layout","LAYOUT_ID"));
		selQuery.addSelectColumn(Column.getColumn("Tab_Layout","PAGE_ID"));
		selQuery.addSelectColumn(Column.getColumn("Application_Page","PAGE_ID"));
		selQuery.addSelectColumn(Column.getColumn("Page_Component","PAGE_COMPONENT_ID"));
		selQuery.addSelectColumn(Column.getColumn("Page_Component","PAGE_ID"));
		String baseTableCols[] = {"PAGE_ID"};
		String refTableCols[] = {"PAGE_ID"};
		Join join = new Join("Page_Component", "Application_Page", baseTableCols, refTableCols, 2);
		selQuery.addJoin(join);
		baseTableCols = new String[] {"PAGE_ID"};
		refTableCols = new String[] {"PAGE_ID"};
		join = new Join("Application_Page", "Tab_Layout", baseTableCols, refTableCols, 1);
		selQuery.addJoin(join);
		baseTableCols = new String[] {"LAYOUT_ID"};
		refTableCols = new String[] {"LAYOUT_ID"};
		join = new Join("Tab_Layout", "Layout", baseTableCols, refTableCols, 1);
		selQuery.addJoin(join);
		baseTableCols = new String[] {"LAYOUT_ID"};
		refTableCols = new String[] {"LAYOUT_ID"};
		join = new Join("Layout", "WebApplication", baseTableCols, refTableCols, 1);
		selQuery.addJoin(join);
		// All the ids go into one criterion as an array, so a single query covers every form.
		Criteria criteria = CDACriteria.get(Column.getColumn("Page_Component","PAGE_COMPONENT_ID"), formIds.toArray(), 8);
		selQuery.setCriteria(criteria);
		DataObject dObj = DataAccess.get(selQuery);
		if(dObj.containsTable("Page_Component")) {
			Iterator<Row> rowIter = dObj.getRows("Page_Component");
			JSONObject formVsApp = new JSONObject();
			while(rowIter.hasNext()) {
				Row row = rowIter.next();
				Long formId = (Long) row.get("PAGE_COMPONENT_ID");
				// Each form row is followed step by step through page, tab layout and layout to
				// its application row. The result is keyed by form id, so a form reached through
				// more than one layout keeps the last application found.
				row = dObj.getRow("Application_Page", row);
				row = dObj.getRow("Tab_Layout", row);
				row = dObj.getRow("Layout", row);
				row = dObj.getRow("WebApplication", row);
				String appDispName = (String)row.get("APPLICATION_NAME");
				String appLinkName = (String)row.get("LINK_NAME");
				Long appId = (Long)row.get("APPLICATION_ID");
				JSONObject app = new JSONObject();
				app.put("appDisplayName",appDispName);
				app.put("appLinkName",appLinkName);
				app.put("appId", appId.toString());
				formVsApp.put(formId.toString(), app);
			}
			return formVsApp;
		}
		return null;
	}

	/**
	 * Returns the section that holds a form: its id (as a string), name, link name, and the hidden
	 * flags of both the section and the form's placement in it. It returns null when the form is
	 * in no section.
	 */
	public static JSONObject getIntegrationFormSectionInfo(Long formId) throws Exception {
		SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Section_Components"));
		selQuery.addSelectColumn(Column.getColumn("Section_Components","SECTION_ID"));
		selQuery.addSelectColumn(Column.getColumn("Section_Components","PAGE_COMPONENT_ID"));
		selQuery.addSelectColumn(Column.getColumn("Section_Components","IS_HIDDEN"));
		selQuery.addSelectColumn(Column.getColumn("Application_Section","SECTION_ID"));
		selQuery.addSelectColumn(Column.getColumn("Application_Section","SECTION_NAME"));
		selQuery.addSelectColumn(Column.getColumn("Application_Section","SECTION_LINK_NAME"));
		selQuery.addSelectColumn(Column.getColumn("Application_Section","IS_HIDDEN"));
		selQuery.setCriteria(CDACriteria.get(Column.getColumn("Section_Components","PAGE_COMPONENT_ID"), formId,0));
		selQuery.addJoin(Section_Components.getReversedSectionIdJoin(2));
		DataObject dObj = DataAccess.get(selQuery);
		if(dObj.containsTable("Section_Components")) {
			// Only the first section-component row is used. A form placed in several sections
			// reports just that one.
			Row sectionCompRow = dObj.getRow("Section_Components");
			Row appSectionRow = dObj.getRow("Application_Section",sectionCompRow);
			JSONObject response = new JSONObject();
			response.put("sectionId",appSectionRow.get("SECTION_ID").toString());
			response.put("sectionName",appSectionRow.get("SECTION_NAME"));
			response.put("sectionLinkName",appSectionRow.get("SECTION_LINK_NAME"));
			response.put("isHiddenSection",appSectionRow.get("IS_HIDDEN"));
			response.put("isHiddenComponent",sectionCompRow.get("IS_HIDDEN"));
			return response;
		}
		return null;
	}
	
	/**
	 * Reads the form's current hidden flag in its section and writes the opposite. It returns true
	 * when at least one row was updated, false when the form has no section or no row changed.
	 */
	public static boolean toggleSectionCompHiddenValue(Long formId) throws Exception{
		JSONObject sectionInfo = getIntegrationFormSectionInfo(formId);
		if(sectionInfo != null  ) {
			UpdateQuery updateQuery = new UpdateQueryImpl("Section_Components");
			// The update matches every Section_Components row for this form. All of them get the
			// negation of the first row's flag.
			updateQuery.setCriteria(CDACriteria.get(Column.getColumn("Section_Components","PAGE_COMPONENT_ID"), formId,0));
			updateQuery.setUpdateColumn("IS_HIDDEN", !sectionInfo.getBoolean("isHiddenComponent"));
			return ZohoCreatorUtil.getPersistence().update(updateQuery) != 0;
		}
		return false;
	}
	
	/**
	 * Flips the hidden flag of the section that holds the form, using the section id taken from
	 * the lookup. It returns false when the form has no section or the update changed no rows.
	 */
	public static boolean toggleSectionHiddenValue(Long formId) throws Exception{
		JSONObject sectionInfo = getIntegrationFormSectionInfo(formId);
		if(sectionInfo != null) {
			String sectionId = sectionInfo.getString("sectionId");
			UpdateQuery updateQuery = new UpdateQueryImpl("Application_Section");
			updateQuery.setCriteria(CDACriteria.get(Column.getColumn("Application_Section", "SECTION_ID"), sectionId,0));
			updateQuery.setUpdateColumn("IS_HIDDEN", !sectionInfo.getBoolean("isHiddenSection"));
			return ZohoCreatorUtil.getPersistence().update(updateQuery) != 0;
		}
		return false;
	}
}
