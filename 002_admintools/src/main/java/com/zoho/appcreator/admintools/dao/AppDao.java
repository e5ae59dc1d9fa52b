/*
 * Static data-access helpers for an admin tool that read and change one account's apps, users,
 * usage limits, plan features, server properties, connection authorizations, integration forms and
 * form sections, through the platform's persistence, query and plan APIs. The methods share no
 * mutable state beyond the database and caches they touch, and each builds and runs its own
 * select, update or delete query. A few call each other: fetchRecordCountForAllApps runs
 * recordCountForApp once per app, setLimits drives the two limit writers,
 * fetchServiceModuleReferences maps forms to apps through getApplicationInfoForFormIds, and both
 * section toggles first read the current state through getIntegrationFormSectionInfo. Error
 * handling differs by method: some log the exception and return false or an empty string, while
 * others let it reach the caller.
 */
package com.zoho.appcreator.admintools.dao;

import com.adventnet.appcreator.gensrc.GenerateForm;
import com.adventnet.appcreator.gensrc.GenerateHtmlContent;
import com.adventnet.appcreator.gensrc.GenerateView;
import com.adventnet.appcreator.gensrc.GenerateWorkFlow;
import com.adventnet.appcreator.sharing.SharedWorkspacesApi;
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
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.executionlimit.ExecutionLimit;
import com.adventnet.workengine.executionlimit.TaskDetails;
import com.zoho.accounts.AccountsConstants;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.applicationdetails.ApplicationDetailsApi;
import com.zoho.creator.authorization.util.ShareSettingsUtil;
import com.zoho.creator.deluge.execute.CreatorUserExecutionDetailsImpl;
import com.zoho.creator.deluge.util.DBToFileConversion;
import com.zoho.creator.edit.util.PopulationUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Form;
import com.zoho.creator.entitymodel.appcreator.Section_Components;
import com.zoho.creator.entitymodel.appcreator.WebApplication;
import com.zoho.creator.iengine.dao.datasource.ZCDataSource;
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
 * Every field and method is static, so the class is used only through its name and holds no
 * per-call state.
 */
public class AppDao {

	private static final Logger LOGGER = Logger.getLogger(AppDao.class.getName());
    /**
     * Has the same name as LOGGER, and Logger.getLogger returns one logger per name, so both
     * fields write to the same logger.
     */
    private static Logger out = Logger.getLogger(AppDao.class.getName());

    /**
     * Holds five task type ids in insertion order. The anonymous LinkedList subclass fills itself
     * in an instance initializer, and the unmodifiable wrapper makes any write through the list
     * throw UnsupportedOperationException. Ids 1, 7, 12 and 14 are also task types that setLimits
     * writes.
     */
    private static final List TASKLIST = Collections.unmodifiableList(new LinkedList<Integer>() {{
			   add(1); add(12); add(7); add(14); add(15); }});

   
    /**
     * Returns the shared constant itself, not a copy, and it cannot be changed through this
     * reference.
     */
    public static List getLimitationTaskList() {
        return TASKLIST;
    }

    /**
     * Sets plan feature 555 for the account of userName and returns the names that
     * AppCreatorUtil.isAbuseContent flagged. When enabled is anything but "true", no scan runs,
     * the feature is set to 0 and the returned list is empty. When it is "true", app names, page
     * component display names and a subset of form component display names are checked. The
     * feature becomes 1 only if nothing was flagged or isProceedWithAbuseContent is set, so a
     * caller can show the list and then retry with the flag.
     */
    public static List enablePublicAccess(String userName, String enabled,boolean isProceedWithAbuseContent) throws Exception{
        Boolean isAbuseComp = false;
        List abuseComponentsList = new ArrayList();
        Persistence pers = AppCreatorUtil.getPersistence(userName);
        // Obtained before the branch, so the feature is written through this bean whatever value
        // enabled holds.
        UpdatePlanBean updatePlan = UpdatePlanImpl.getInstance(userName);
        // Stays 0 unless the scan below allows access, so a disabled request and a blocked request
        // both write 0.
        int enablePublicAccess = 0;
        if("true".equals(enabled)) {
            SelectQueryImpl webAppselectQuery = new SelectQueryImpl(new Table("WebApplication"));
            webAppselectQuery.addSelectColumn(new Column(null, "*"));
            DataObject webAppdobj = pers.get(webAppselectQuery);
            Iterator webAppIterator = webAppdobj.getRows("WebApplication");
            // Checks every WebApplication row of the account; each flagged app name is appended,
            // duplicates included.
            while(webAppIterator.hasNext()) {
            	Row webAppRow = (Row)webAppIterator.next();
                String appName = (String)webAppRow.get("APPLICATION_NAME");
                isAbuseComp = AppCreatorUtil.isAbuseContent(appName);
                if(isAbuseComp) {
                	abuseComponentsList.add(appName);
                }
            }
            SelectQueryImpl pageCompSelectQuery = new SelectQueryImpl(new Table("Page_Component"));
            pageCompSelectQuery.addSelectColumn(new Column(null, "*"));
            DataObject pageCompDobj = pers.get(pageCompSelectQuery);
            Iterator pageCompIterator = pageCompDobj.getRows("Page_Component");
            while(pageCompIterator.hasNext()) {
            	Row pageCompRow = (Row)pageCompIterator.next();
            	String compDispName = (String)pageCompRow.get("DISPLAY_NAME");
            	isAbuseComp = AppCreatorUtil.isAbuseContent(compDispName);
            	if(isAbuseComp) {
	                abuseComponentsList.add(compDispName);
	            }
            }
            SelectQueryImpl formCompSelectQuery = new SelectQueryImpl(new Table("Form_Component"));
            formCompSelectQuery.addSelectColumn(new Column(null, "*"));
            // Only form components whose SEQUENCE_NUMBER compares to 0 under comparator 5 are
            // scanned, unlike the two unfiltered scans above.
            Criteria formCompcrit= new Criteria(new Column("Form_Component", "SEQUENCE_NUMBER"), 0, 5);
            formCompSelectQuery.setCriteria(formCompcrit);
            DataObject formCompDobj = pers.get(formCompSelectQuery);
            Iterator formCompIterator = formCompDobj.getRows("Form_Component");
            while(formCompIterator.hasNext()) {
            	Row formCompRow = (Row)formCompIterator.next();
                String compDispName = (String)formCompRow.get("DISPLAY_NAME");
                isAbuseComp = AppCreatorUtil.isAbuseContent(compDispName);
                if(isAbuseComp) {
	                abuseComponentsList.add(compDispName);
	            }
            }
            // Example: two flagged names with the flag false leave enablePublicAccess at 0 and
            // return both names. The same scan with the flag true writes 1 and still returns them.
            if(abuseComponentsList.size() == 0 || isProceedWithAbuseContent) {
            	enablePublicAccess = 1;
            }
        }
        Map<Integer,Integer> featureMap = new HashMap<Integer,Integer>();
        featureMap.put(555,enablePublicAccess);
        // Runs for both enable and disable requests, and updateFeature receives a one-entry map.
        updatePlan.updateFeature(featureMap);
        return abuseComponentsList;
    }

    /**
     * Counts records for the app whose LINK_NAME equals callbackUrl. Returns a map with "forms"
     * (one map per form), "appName", "totalFormCount" and "appRecordCount". Stateless and
     * integration forms appear in the list but add nothing to either total.
     */
    public static Map<String,Object> recordCountForApp(String callbackUrl) throws Exception
    {
        int appRecordCount = 0;
        int totalFormCount = 0;
        Map<String,Object> resultMap = new HashMap();
        Criteria crit = new Criteria(new Column("WebApplication","LINK_NAME"),callbackUrl , 0);
        DataObject dobj = AppCreatorUtil.getPersistence().get("WebApplication",crit);
        // The link name must match an app; with no match, getRow yields null and the next line
        // throws.
        Row webAppRow = dobj.getRow("WebApplication");
        Long appId  =  (Long)webAppRow.get("APPLICATION_ID");
        String appName  =  (String)webAppRow.get("APPLICATION_NAME");

		// Configures the fetch with stateless-form filtering off and with page component details
		// and third-party form entries on. The loop below needs the Page_Component rows for
		// display names and the Third_Party_Form rows to tell integration forms apart.
		RecordCountUtil.FormFetchConfig config = new RecordCountUtil.FormFetchConfig(appId);
		config.setFilterStateLessForms(Boolean.FALSE);
		config.setFetchPageComponentDetails(Boolean.TRUE);
		config.setFetchThirdPartyFormsEntries(Boolean.TRUE);
		DataObject formDobj = RecordCountUtil.fetchForms(config);
        List<Map<String, Object>> forms = new LinkedList<>();
		Iterator<Row> itr = formDobj.getRows("Form");
        // The connection is opened only when there is at least one form. Every table is counted
        // over that one connection, and try-with-resources closes it afterwards.
        if (itr.hasNext()) {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            try (Connection conn = relAPI.getConnection()) {
	            while(itr.hasNext()) {
	                Row formRow = itr.next();
	                Map<String, Object> formDetails = new HashMap();
	                int formType = (Integer)formRow.get("FORM_TYPE");
	                // FORM_TYPE 2 gets the marker "Stateless" instead of a count, with no
	                // tableName.
	                if (formType == 2) {
	                	formDetails.put("recordCount", "Stateless");
                    } else if (formDobj.getRow("Third_Party_Form", formRow) == null) {
	                    int formRecordCount = RecordCountUtil.getRecordCountForTable((String)formRow.get("TABLE_NAME"), relAPI, conn);
	                    totalFormCount++;
	                    appRecordCount += formRecordCount;
	                    formDetails.put("recordCount", formRecordCount);
	                    formDetails.put("tableName", formRow.get("TABLE_NAME"));
	                } else {
	                	// Forms that have a Third_Party_Form row get the marker "Integration" and
	                	// stay out of the totals.
	                	formDetails.put("recordCount", "Integration");
	                }
					// Relies on the Page_Component rows requested in the config above; every form
					// kind gets its display name here.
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
     * Renames the space whose id is adminScopeID to newAdminName. This covers its stored plan
     * JSON, its screen-name row, the service org domain, its MyUsers entry and the owner name of
     * the selected apps. Returns true only when no step threw. Any exception is logged and turned
     * into false, and writes made before it stay applied.
     */
    public static boolean changeUserName(String adminScopeID, String orgAdminID, String newAdminName) throws Exception{
    	Boolean result = false;
        try{
        	boolean isOrg = false;
    		// isOrg is true when the scope id differs from orgAdminID; in that case the MyUsers
    		// row below is left unchanged.
    		if(!adminScopeID.equals(orgAdminID)) {
            	isOrg = true;
    		}
            Persistence adminPers = AppCreatorUtil.getPersistence(adminScopeID);
            Persistence pubPers = AppCreatorUtil.getPersistence("Public");

            String oldAdminName="";
            PublicUserMetaManagerBean pmmb = PublicUserMetaManagerBeanImpl.getInstance();
            Long userId = pmmb.getCreatorUserIdByZid( Long.parseLong(adminScopeID));
            // With no creator user for the scope id, the plan JSON, screen name, domain and cache
            // steps are skipped, but the workspace steps below still run.
            if (userId != null) {				
				Long zcaidSurrogateKey = pmmb.getZCAccountID();
				//Creator_ScreenNames
				ZIDDetails zidDetails = PublicUserMetaManagerBeanImpl.getInstance().getZIDDetailsByCreatorUserID(userId);
				if (zidDetails != null) {
					// The stored ZUID_VS_PLAN JSON is reparsed, its "SpaceName" key is set or
					// replaced, and the whole string is written back to this creator user's
					// Account_Properties row.
					if(zidDetails.getZuidVsPlan()!=null)
					{
						JSONObject jsonObject = new JSONObject(zidDetails.getZuidVsPlan());
						jsonObject.put("SpaceName",newAdminName);
						UpdateQuery accPropertyQuery = new UpdateQueryImpl("Account_Properties");
				    	accPropertyQuery.setCriteria(new Criteria(new Column("Account_Properties","SPACE_ID_CREATOR_USER_ID"),userId,0));
				    	accPropertyQuery.setUpdateColumn("ZUID_VS_PLAN",jsonObject.toString());
				    	pubPers.update(accPropertyQuery);
				    	out.log(Level.SEVERE,"ZuidVsPlan updated for Space ID {0} as {1,e}",new Object[]{adminScopeID,jsonObject.toString()});
					}
					
					// The old screen name is read first so that the Creator_ScreenNames row can be
					// matched by account id and old name. It is also passed to the domain change
					// and the cache invalidation below.
					oldAdminName = zidDetails.getScreenName();
					UpdateQuery query1 = new UpdateQueryImpl("Creator_ScreenNames");	
					query1.setCriteria(ZCCriteria.get(new Column("Creator_ScreenNames","ZC_ACCOUNT_ID"), zcaidSurrogateKey, 0)
											.and(ZCCriteria.get(new Column("Creator_ScreenNames","SCREEN_NAME"), oldAdminName, 0)));
					query1.setUpdateColumn("SCREEN_NAME", newAdminName);
					pubPers.update(query1);
					// Only when a service org exists for the scope id is its domain moved from the
					// old name to the new one and the current request's ticket cache cleared.
					if(SpaceUtil.isServiceOrgExists(Long.parseLong(adminScopeID))){
						ServiceOrgAPI serviceOrgApi = IAMProxy.getInstance().getServiceOrgAPI();
						Long orgLongValue = Long.valueOf(Long.parseLong(orgAdminID));
						int accountType = AccountsConstants.ServiceOrgType.CREATOR.getType();
						serviceOrgApi.updateDomain(accountType,
								Long.parseLong(adminScopeID),oldAdminName,newAdminName);
						out.log(Level.INFO,"changeUserName :: ScreenName --> "+newAdminName+" is set as Default Portal for zsoid --> "+adminScopeID);
						IAMUtil.clearTicketCache(IAMUtil.getCurrentRequest(), IAMProxy.getInstance().getCurrentServiceName());
					}
					// clear cache
					pmmb.invalidate_ScreenNameId_attr_ScreenName_Cache(oldAdminName);
					// These invalidations come after the writes, so later reads by screen name,
					// creator user id and ZID details load the new name.
					pmmb.invalidate_ZCUser_attr_CreatorUserId_Cache(userId);
					pmmb.invalidate_ZidDetails_attr_CreatorUserId_Cache(userId);
				}
			}
            // The remaining steps run only when isWorkspaceCreated for orgAdminID returns
            // non-zero.
            if(SpaceUtil.isWorkspaceCreated(Long.valueOf(Long.parseLong(orgAdminID))) != 0) {
                if (!isOrg) {
	                // Outside an org, the MyUsers row whose ZUID equals adminScopeID takes the new
	                // USER_NAME. That row must exist, because getRow's result is used directly.
	                SelectQuery mu_query = new SelectQueryImpl(new Table("MyUsers"));
	                mu_query.addSelectColumn(new Column(null, "*"));
	                Criteria mu_cri = new Criteria(new Column("MyUsers", "ZUID"), adminScopeID, 0);
	                mu_query.setCriteria(mu_cri);
	                DataObject mu_dobj = adminPers.get(mu_query);
	                Row mu_row = mu_dobj.getRow("MyUsers");
	                mu_row.set("USER_NAME", newAdminName);
	                mu_dobj.updateRow(mu_row);
	                adminPers.update(mu_dobj);
                }

                // Selects apps whose STATUS compares to 3 under comparator 1; each one gets the
                // new owner name.
                Criteria wa_cri = new Criteria(new Column("WebApplication", "STATUS"), 3, 1);
                DataObject wa_dobj = adminPers.get("WebApplication", wa_cri);
                Iterator itr = wa_dobj.getRows("WebApplication");
                while(itr.hasNext()){
                    Row wa_Row = (Row) itr.next();
                    Long appID= (Long)wa_Row.get("APPLICATION_ID");
                    // A failure for one app is logged and the loop moves on, so the remaining apps
                    // are still renamed.
                    try {
	                    ApplicationDetailsApi appDetails=new ApplicationDetailsApi(appID);
	                    appDetails.changeOwnerName(newAdminName);
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "APPLICATION_DETAILS OWNER_NAME is set NULL (from changeUserName). adminScopeID - {0} & orgAdminID - {1} & newAdminName - {2,e}", new Object[]{adminScopeID, orgAdminID, newAdminName});
                    }
                }
                
                if(!isOrg) {
                    List<String> developerZuids = new ArrayList<>();
                    Criteria de_cri = new Criteria(new Column("MyUsers", "ROLE"), "3", 1);
	                DataObject de_dobj = adminPers.get("MyUsers", de_cri);
	                Iterator de_itr = de_dobj.getRows("MyUsers");
	                while(de_itr.hasNext()){
	                    Row de_Row = (Row) de_itr.next();
	                    String de_Zuid = de_Row.get("USER_ID").toString();
	                    developerZuids.add(de_Zuid);
	                }
                }
            }
            // Reached only when nothing above threw.
            result = true;
        }catch(Exception e){
			out.log(Level.SEVERE,e.getMessage(),e);
        }
        return result;
    }
    
    /**
     * Passes num to RecordCountOperation.updateCurrentCount and returns true whenever that call
     * does not throw.
     */
    public static boolean  updateRecordLimit(Long num)throws Exception
    {
        RecordCountOperation.getInstance().updateCurrentCount(num);
        return true;
    }

    /**
     * Tries to regenerate every component on every page of the app and returns HTML fragments
     * describing each failure. A failed form, HTML component or view adds three strings (id, name,
     * error), and a failed HTML page adds four, including the workflow id. An empty list means
     * every attempt succeeded.
     */
    public static List  getCorruptedCompList(String userName,Long appId)throws Exception
    {
        List resultList = new ArrayList();
        Long compID = null;
        String compName = null;
        Long workFlowID = null;
        // The false flag is passed through unchanged to getPageIdsForApp.
        List pageIds = AppCreatorUtil.getPageIdsForApp(appId,false);
        for(int ii = 0; ii<pageIds.size(); ii++) 
        {
            Long pageid=(Long)pageIds.get(ii);
            Column pageColumn = new Column("Application_Page","PAGE_ID");
            Criteria pageCt=new Criteria(pageColumn,pageid,0);

            // Page data comes through the cached "Page_Pers" personality, keyed by page id, so
            // every component kind of the page arrives in one DataObject.
            DataObject dataObject=CachedPersistenceWrapper.getForPersonality("Page_Pers",pageCt);
            List tableList=new ArrayList();
            tableList.add("Page_Component");
            tableList.add("Form");				 
            String baseCols[]={"PAGE_COMPONENT_ID"};
            String refCols[]={"FORM_ID"};
            Join j=new Join("Page_Component","Form",baseCols,refCols,2);
            Criteria cr=null;		
            // With a null criteria and the join, this returns every Page_Component row of the
            // page, joined to Form.
            Iterator itr=dataObject.getRows("Page_Component",cr,j);
            // group the page's components by their sequence number
            SortedMap sortedMap = Collections.synchronizedSortedMap(new TreeMap());
            while(itr.hasNext())
            {
            Row row=(Row)itr.next();	    
            if(sortedMap.get(row.get("SEQUENCE_NUMBER"))==null)
            {
                ArrayList list=new ArrayList();
                list.add(row);	
                sortedMap.put(row.get("SEQUENCE_NUMBER"),list);
            }
            else
            {
                ArrayList list=(ArrayList)sortedMap.get(row.get("SEQUENCE_NUMBER"));
                list.add(row);			
            }
            }
            int index=0;
            StringBuffer sb=new StringBuffer();
            Row row=null;
            ArrayList list=null;
            int i=1;
            int size=sortedMap.size();
            // Removing firstKey on each pass drains the TreeMap in ascending SEQUENCE_NUMBER
            // order. Components are therefore checked in page order, and within one sequence
            // number in fetch order; the loop ends once the map is empty.
            while(sortedMap.size()>0)
            {
                    Object key=sortedMap.firstKey();
                    list=(ArrayList)sortedMap.remove(key);
                    for(index=0;index<list.size();index++)
                    {
                            row=(Row)list.get(index);

                            // The first related row found decides the kind, checked in the order
                            // Form, HtmlCode, AppCreator_Views, Html_Page. A component matching
                            // none of them is skipped.
                            if(dataObject.getRow("Form", row)!=null)
                            {
                                    compID = (Long)row.get("PAGE_COMPONENT_ID");
                                    compName = (String)row.get("COMPONENT_NAME");
                                    GenerateForm genForm=new GenerateForm(compID);
                                    try {
                                        // Only a thrown exception matters here; the generated form
                                        // text is discarded.
                                        String str = genForm.getFormString();
                                    }
                                    catch(Exception e) {
                                        resultList.add("<b>compID :::</b> "+compID);
                                        resultList.add("<b>compName :::</b> "+compName);
                                        resultList.add("<b>error :::</b> "+AppCreatorUtil.getErrorMsg(e)+"<br><br><hr>");
                                    }
                            }
                            else if(dataObject.getRow("HtmlCode", row)!=null)
                            {							
                                    compID = (Long)row.get("PAGE_COMPONENT_ID");
                                    compName = (String)row.get("COMPONENT_NAME");
                                    try {
                                        // Constructing the generator is the whole check; no method
                                        // is called on it.
                                        GenerateHtmlContent genHtmlContent = new GenerateHtmlContent(compID);
                                    }
                                    catch(Exception e) {
                                        resultList.add("<b>compID :::</b> "+compID);
                                        resultList.add("<b>compName :::</b> "+compName);
                                        resultList.add("<b>error :::</b> "+AppCreatorUtil.getErrorMsg(e)+"<br><br><hr>");
                                    }
                            }
                            else if(dataObject.getRow("AppCreator_Views", row)!=null) {							
                                    compID = (Long)row.get("PAGE_COMPONENT_ID");
                                    compName = (String)row.get("COMPONENT_NAME");

                                    GenerateView genView = new GenerateView(compID);
                                    try {
                                        // As with forms, the view text is discarded and only a
                                        // thrown exception is recorded.
                                        String str = genView.getViewString();
                                    }
                                    catch(Exception e) {
                                        resultList.add("<b>compID :::</b> "+compID);
                                        resultList.add("<b>compName :::</b> "+compName);
                                        resultList.add("<b>error :::</b> "+AppCreatorUtil.getErrorMsg(e)+"<br><br><hr>");
                                    }
                            }
                            else if(dataObject.getRow("Html_Page", row)!=null)
                            {
                                    try {
                                         Row htmlPageRow=dataObject.getRow("Html_Page",row);
                                         GenerateWorkFlow genWFlow=new GenerateWorkFlow();
                                              compID = (Long)row.get("PAGE_COMPONENT_ID");
                                              compName = (String)row.get("COMPONENT_NAME");

                                                 genWFlow.setHeaderShow(false);
                                                 genWFlow.setTypeShow(false);
                                         Vector allParams=new Vector();
                                         StringBuffer funcDef = new StringBuffer();
                                         // Example: compName "home" with DISPLAY_NAME "Home Page"
                                         // gives headerStr "htmlpage home" and dispNameStr
                                         // "displayname = \"Home Page\"\ncontent\n". When both are
                                         // "home", dispNameStr stays empty.
                                         String headerStr = "htmlpage "+ compName;
                                         String dispName = (String)row.get("DISPLAY_NAME");
                                         String dispNameStr = "";
                                         // A null DISPLAY_NAME throws here and is caught below, so
                                         // it is recorded like a generation failure.
                                         if(!dispName.equals(compName))
                                         {
                                             dispNameStr ="displayname = \""+dispName+"\"\ncontent\n";
                                         }
                                              workFlowID = (Long)htmlPageRow.get("WORKFLOW_ID");
                                         // Generates the page's workflow with header and type
                                         // hidden; a thrown exception adds the component to the
                                         // result.
                                         genWFlow.generateHtmlPageWorkflow(appId,workFlowID,headerStr,dispNameStr);
                                    }
                                    catch(Exception e) {
                                        resultList.add("<b>compID :::</b> "+compID);
                                        resultList.add("<b>compName :::</b> "+compName);
                                        resultList.add("<b>workFlowID :::</b> "+workFlowID);
                                        resultList.add("<b>error :::</b> "+AppCreatorUtil.getErrorMsg(e)+"<br><br><hr>");
                                    }
                            }

                            i++;
                    }
            }
        }    
        return resultList;
    }


    /**
     * Sets the app with this link name to the enable status when enabled is "true", and to the
     * disable status for any other value, null included. Returns "Enabled" or "Disabled". Any
     * exception from changeAppStatus is swallowed and "" is returned, so callers detect failure
     * only by the empty string.
     */
    public static String enableApp(String userName, String linkName,String enabled)throws Exception{

       try{
        	if("true".equals(enabled) )
        	{
                BusinessUtil.changeAppStatus( DataModelConstants.WebApplicationStatus.ENABLE.getIntValue(), linkName );
                return "Enabled";

        	}
        	else{
                BusinessUtil.changeAppStatus( DataModelConstants.WebApplicationStatus.DISABLE.getIntValue(), linkName );
                return "Disabled";
            }
        }catch(Exception e){
     		return "";
        }
    }


    /**
     * Writes usage limits for the account of userName only when newEmailLimit is non-null;
     * otherwise nothing changes and false is returned. With applyUsage "true", the standing limits
     * in Task_Usage_Limit are staged and saved in one update. Any other value writes limits for
     * the single date perDay instead, and newWorkflowVal and newAddRowVal are then not used.
     */
    public static boolean setLimits(String userName,  Integer newEmailLimit, Integer newWebhooksDataVal, Integer newWorkflowVal, Integer newAddRowVal, Integer newZohoAPIVal, Integer newScheduleVal, Integer developerAPI, String applyUsage, String perDay)throws Exception{
        Boolean result = false;
        String timeZone = AppScriptUtil.getUserTimeZoneFromIAM(userName);
        if(newEmailLimit != null){
            if ("true".equals(applyUsage)) {
                // A null criteria loads every Task_Usage_Limit row. updateSpecificLimit can then
                // find existing rows in memory, and the single update below saves all changes
                // together.
                DataObject dataObject = AppCreatorUtil.getPersistence(userName).get("Task_Usage_Limit", (Criteria) null);
                updateSpecificLimit(dataObject, 1, newEmailLimit);
	            // The webhook limit is written only when supplied. The other values are written as
	            // given, so a null one sets MAXIMUM_LIMIT to null.
	            if(newWebhooksDataVal != null)
	            {
	                updateSpecificLimit(dataObject, 12, newWebhooksDataVal);
	            }        
                updateSpecificLimit(dataObject, 0, newWorkflowVal);
                updateSpecificLimit(dataObject, 6, newAddRowVal);
                updateSpecificLimit(dataObject, 7, newZohoAPIVal);
                updateSpecificLimit(dataObject, Limit.SCHEDULES.getLimitId(), newScheduleVal);
                updateSpecificLimit(dataObject, 14, developerAPI);
                // Nothing is saved before this line, because updateSpecificLimit only changes the
                // DataObject.
                AppCreatorUtil.getPersistence(userName).update(dataObject);
            } else {
                // Each call saves its own limit at once, so an exception part way through leaves
                // the task types before it already written.
                updateSpecificLimitForOneDay(userName, 1, newEmailLimit, perDay);
                updateSpecificLimitForOneDay(userName, 7, newZohoAPIVal, perDay);
                if(newWebhooksDataVal != null) {
                    updateSpecificLimitForOneDay(userName, 12, newWebhooksDataVal, perDay);
                }
                // Webhook and schedule limits are written for the day only when supplied; the
                // email, API and developer limits are always passed on.
                if(newScheduleVal != null) {
                    updateSpecificLimitForOneDay(userName, Limit.SCHEDULES.getLimitId(), newScheduleVal, perDay);
                }
                updateSpecificLimitForOneDay(userName, 14, developerAPI, perDay);
            }
            result = Boolean.TRUE;
        }
        return result;

    }

    /**
     * Stages MAXIMUM_LIMIT = newValue on the row whose TASK_TYPE equals taskType, adding a row
     * when none exists. The caller must save the DataObject through persistence for the change to
     * last.
     */
    public static void updateSpecificLimit(DataObject dataObject, int taskType, Integer newValue) throws DataAccessException {
        Criteria cr = new Criteria(new Column("Task_Usage_Limit", "TASK_TYPE"), taskType, 0);
        Row row = dataObject.getRow("Task_Usage_Limit", cr);
        // A missing task type gets a new row holding only TASK_TYPE before the limit is set, so
        // one path serves both insert and update.
        if(row == null) {
            row = new Row("Task_Usage_Limit");
            row.set("TASK_TYPE", taskType);
            dataObject.addRow(row);
        }
        row.set("MAXIMUM_LIMIT", newValue);
        dataObject.updateRow(row);
    }
    
    /**
     * Sets the maximum count of one task type for a single day, given as "yyyy-MM-dd", and saves
     * it through ExecutionLimit. The ZUID parameter is used only to look up the user's time zone.
     */
    public static void updateSpecificLimitForOneDay(String ZUID, int taskType, Integer newValue, String day) throws DataAccessException, ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing in the user's time zone maps day to the start of that day in the user's zone
        // rather than the server's. A string in any other format throws ParseException.
        dateFormat.setTimeZone(TimeZone.getTimeZone(AppScriptUtil.getUserTimeZoneFromIAM(ZUID)));
        ExecutionLimit exec = new ExecutionLimit(dateFormat.parse(day).getTime(), 1);
        // ExecutionLimit is built from the parsed epoch millis and 1. The task details it returns
        // for taskType carry the new limit until persistTaskExecLimit writes it.
        TaskDetails taskDetails = exec.getTaskDetails(new CreatorUserExecutionDetailsImpl(), taskType);
        taskDetails.setMaxCountForTheDay(newValue);
        exec.persistTaskExecLimit();
    }
    
    /**
     * Sets plan feature styleID to selectedvalue for the current account and returns true on
     * success. Some ids carry extra steps: 300 switches live mode, 522 with value 1 is refused
     * unless MULTI_LANGUAGE is enabled in the plan, and 501 with value 0 also sets 504 to 0.
     * Exceptions are logged and give false.
     */
    public static boolean  updateUserProperty(String username, int styleID, int selectedvalue) throws Exception
    {
        Boolean result = false;
        try
        {
            UpdatePlanBean updatePlan = UpdatePlanImpl.getInstance();
            Map<Integer,Integer> featureMap = new HashMap<Integer,Integer>();
            featureMap.put(styleID,selectedvalue);

            // For 300, live mode is switched for the account's space and the super admin's screen
            // name before the feature update, so an exception in updateFeature leaves that switch
            // done. The log lines only cover values 1 and 0.
            if(styleID == 300)
            {
				ZCAccount account = MetaManagerBeanImpl.getInstance().getAccount();
				ZCAccountUsers userDetail = ZCAccountUsers.getInstance();
				LiveUtil.switchLiveModeForUsers(true, String.valueOf(account.getZohoSpaceId()), userDetail.getScreenName(userDetail.getSuperAdminEmail()));

                if(selectedvalue == 1)
                {
                    LOGGER.log(Level.SEVERE, "ENABLING NEW SHARE MODULE FOR ACCOUNT : "+account.getZohoSpaceId());
                }
                else if(selectedvalue == 0)
                {
                    LOGGER.log(Level.SEVERE, "DISABLING NEW SHARE MODULE FOR ACCOUNT : "+account.getZohoSpaceId());
                }
            }
         
            // Returns false without writing anything; this is the only path that gives false
            // without an exception.
            if(styleID == 522 && !(ZCPlanMeta.getInstance().isFeatureEnabled(Feature.MULTI_LANGUAGE)) && selectedvalue == 1){
                return false;
            }
            // Example: styleID 501 with value 0 sends {501=0, 504=0} in one updateFeature call,
            // while value 1 sends only {501=1}.
            if((styleID == 501) && (selectedvalue == 0)){
                featureMap.put(504, selectedvalue);
            }
            updatePlan.updateFeature(featureMap);
            result = true;
        }
        catch(Exception e)
        {
            out.log(Level.SEVERE,e.getMessage(),e);
        }
        return result;
    }

    /**
     * Deletes the ZC_Feature_UsageMode row for featureId in the current persistence. Returns true
     * only when a row was found and deleted. userName appears only in a log line, and an exception
     * is logged and gives false.
     */
    public static boolean deleteUserProperty(String userName,int featureId){
        Persistence per=ZohoCreatorUtil.getPersistence();
        boolean result=false;

        try{
            Criteria usageCrit=new Criteria(new Column("ZC_Feature_UsageMode","FEATURE_ID"),featureId,0);
            SelectQuery sq=new SelectQueryImpl(Table.getTable("ZC_Feature_UsageMode"));
            sq.addSelectColumn(new Column(null, "*"));
            sq.setCriteria(usageCrit);
            DataObject dobj=per.get(sq);
            // getRow returns the first matching row, so when several rows share a feature id, only
            // that one is deleted per call.
            Row zcUsageRow= dobj.getRow("ZC_Feature_UsageMode");
            if(zcUsageRow!=null){
                LOGGER.severe("Feature Row with feature ID "+featureId+" is present..");
                dobj.deleteRow(zcUsageRow);
                per.update(dobj);
                LOGGER.severe("Feature Row with feature ID "+featureId+" is deleted..");
                LOGGER.severe("Feature property "+featureId+" has been deleted for the user "+userName);
                result=true;
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception in deleteUserProperty :: " + System.lineSeparator() + System.lineSeparator() + e.getMessage(), e);

        }
        return result;
    }

    /**
     * Stores a server property routed by propertyType. Types 1, 2 and 3 go to the creator,
     * integration and marketing setters, each scoped by serviceName and encode. Any other type
     * goes to the plain setProperty, which takes neither. A null or empty property or value
     * changes nothing and returns false.
     */
    public static boolean  setServerProperty(String property, String value,int propertyType,String serviceName,Boolean encode) throws Exception{
       Boolean result = false;
       if(property != null && !"".equals(property) && value != null && !"".equals(value)){
            if(propertyType == 1){
                ServerSettings.setCreatorProperty(serviceName,property, value,encode);
            }else if(propertyType == 2){
                ServerSettings.setIntegrationProperty(serviceName,property, value,encode);
            }else if(propertyType == 3){
                ServerSettings.setMarketingProperty(serviceName,property, value,encode);
            }else{
                ServerSettings.setProperty(property, value);  // No I18N
            }
          result = true;
        }
        return result;
    }

    /**
     * Returns whatever ServerSettings.removeProperty reports; note that its argument order is
     * serviceName, property, propertyType.
     */
    public static boolean  removeServerProperty(String property,int propertyType, String serviceName) throws Exception{
        return ServerSettings.removeProperty(serviceName,property,propertyType);
    }

    /**
     * Repairs the current account's MyUsers rows against user identity data and sets up the owner
     * given by ownerZuidStr with ROLE "1". Other ROLE-1 rows move to "4", the support admin row is
     * reactivated, and other rows get ZUID, name and email refreshed from user lookups, or are
     * deleted when a name or email cannot be resolved. Every change is staged in one DataObject
     * and saved once at the end. The result lists six values per corrected row, then six for the
     * owner: previous values first, then new ones.
     */
    public static List correctForAllUsers(String ownerZuidStr) throws Exception{
	        long ownerZuid = Long.parseLong( ownerZuidStr );
	        // The owner's email and screen name are resolved first. A row counts as the owner's
	        // only when its name, email and ZUID all match these.
	        String ownerEmailId = IAMProxy.getInstance().getUserAPI().getPrimaryEmail( ownerZuid ).getEmailId();
	        String ownername = CreatorIAMUtil.getScreenName(CreatorUser.getUserByZuid( ownerZuid ).getZUID());
	        List resultList=new ArrayList();
	
	        boolean hasMisConf = false;
	
	        SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
		    myUsersQuery.addSelectColumn(new Column(null, "*"));
	        DataObject dataObject =  AppCreatorUtil.getPersistence().get(myUsersQuery);
			boolean addOwnerEntry = true;
	
			Iterator iter = dataObject.getRows("MyUsers");
	        while(iter.hasNext()) {
	                Row myUsersRow = (Row) iter.next();
	
	                // Integer.equals matches only when ROLE is held as an Integer equal to 1.
	                if((new Integer("1")).equals(myUsersRow.get("ROLE"))) {
	                    String adminUserName = (String) myUsersRow.get("USER_NAME");
	                    String adminEmailId = (String) myUsersRow.get("EMAIL_ID");
	                    Long adminZuid = (Long) myUsersRow.get("ZUID");
	
	                    // The last ROLE-1 row seen decides addOwnerEntry: a matching owner row
	                    // sets it false, and a mismatching one sets it true.
	                    if( adminUserName.equals( ownername ) && adminEmailId.equals( ownerEmailId ) && adminZuid.equals( ownerZuid ) ) {
	                        addOwnerEntry = false;
	                    }
	                    else {
	                        // Any other ROLE-1 row moves to ROLE "4". When there is a current
	                        // service org, its member gets the new role right away, before the
	                        // DataObject is saved.
	                        myUsersRow.set("ROLE", "4");
	                        dataObject.updateRow(myUsersRow);
							if(SpaceUtil.getCurrentServiceOrg() != null)
                            {
								SpaceUtil.addOrUpdateServiceOrgMember(Long.valueOf(Long.parseLong(String.valueOf(myUsersRow.get("ZUID")))),Integer.parseInt(String.valueOf(myUsersRow.get("ROLE"))),null);
                            }
	    					hasMisConf = true;
							addOwnerEntry = true;
	                    }
	                }
	
	                Long zuid = (Long) myUsersRow.get("ZUID");
	                String userName = (String) myUsersRow.get("USER_NAME");
	                String emailId = (String) myUsersRow.get("EMAIL_ID");

					// The support admin's row, matched by the rebrand mail address, is set to
					// "Active" if it was "InActive". The comparison calls equals on EMAIL_ID and
					// STATUS, so both must be non-null.
					if(emailId.equals(BusinessUtil.getRebrandValForKey("editSupportAdminMailAddr")) && ((String) myUsersRow.get("STATUS")).equals("InActive")) {
						myUsersRow.set("STATUS", "Active");
                        dataObject.updateRow(myUsersRow);
						if(SpaceUtil.getCurrentServiceOrg() != null)
						{
							SpaceUtil.addOrUpdateServiceOrgMember(Long.valueOf(Long.parseLong(String.valueOf(myUsersRow.get("ZUID")))),0,String.valueOf(myUsersRow.get("STATUS")));
						}
	    				hasMisConf = true;
	                }
	
	                // These four user names are never corrected or deleted.
	                if(!(userName.equals("editsupport") || userName.equals("zoho1") || userName.equals("Public") || userName.equals("domain"))) {
	
	                    Long correctedUserZuid = zuid;
	                    String correctedUserName = userName;
	                    String correctedEmailId = emailId;
	
	                    // For ZUID 0 rows: an email without "@" means the address sits in
	                    // USER_NAME, so the user is looked up by that name and takes that user's
	                    // ZUID and primary email. When USER_NAME holds an address,
	                    // getZuidFromEmail decides between a lookup by email and keeping ZUID 0
	                    // with USER_NAME set to the email. A row whose email has "@" but whose
	                    // name has none keeps its values.
	                    if(zuid == 0) {
	                        if(!emailId.contains("@")) {
	                            CreatorUser user = CreatorUser.getUserByEmail(userName);
	                            correctedUserZuid = user.getZUID();
	                            correctedEmailId = user.getPrimaryEmail();
	                        }
	                        else if(userName.contains("@")) {
	                            if(!emailId.equals(AppCreatorUtil.getZuidFromEmail( emailId ))) {
	                                CreatorUser user = CreatorUser.getUserByEmail(emailId);
	                                correctedUserZuid = user.getZUID();
	                                correctedUserName =user.getLoginName();
	                            }
	                            else {
	                                correctedUserZuid = 0l;
	                                correctedUserName = emailId;
	                            }
	                        }
	                    }
	                    else {
	                        // Rows with a ZUID take the login name and primary email of the user
	                        // with that ZUID.
	                        CreatorUser user = CreatorUser.getUserByZuid( zuid );
	                        correctedUserName = user.getLoginName();
	                        correctedEmailId = user.getPrimaryEmail();
	                    } 
	                    // A row is rewritten only when both corrected values are non-null and
	                    // something changed. Example: USER_NAME "a" whose login name is "b", with
	                    // the same ZUID and email, becomes "b" and adds ZUID, "a", email, ZUID,
	                    // "b", email.
	                    if(correctedUserName != null && correctedEmailId != null && !(correctedUserZuid == zuid && correctedUserName.equals( userName ) && correctedEmailId.equals( emailId ))) {
	                        myUsersRow.set("ZUID", correctedUserZuid);
	                        myUsersRow.set("USER_NAME",correctedUserName);
	                        myUsersRow.set("EMAIL_ID",correctedEmailId);
	                        dataObject.updateRow(myUsersRow);
							if(SpaceUtil.getCurrentServiceOrg() != null)
	                        {
							SpaceUtil.addOrUpdateServiceOrgMember(Long.valueOf(Long.parseLong(String.valueOf(myUsersRow.get("ZUID")))),Integer.parseInt(String.valueOf(myUsersRow.get("ROLE"))),null);
	                        }
	                        SharedWorkspacesApi sharedWorkSpaceApi = SharedWorkspacesApi.getInstance();
	                        // When the ZUID itself changed, each id that getWorkspacesForZohoUser
	                        // returns for the old ZUID is inserted for the new ZUID and then
	                        // removed from the old one.
	                        if (!zuid.equals(correctedUserZuid)) {
	                        for (Long userId : sharedWorkSpaceApi.getWorkspacesForZohoUser(zuid)) {
	                            sharedWorkSpaceApi.insertWorkspaceForZohoUser(correctedUserZuid, userId);
	                            sharedWorkSpaceApi.removeWorkspaceForZohoUser(zuid, userId);
	                        }
	                        }
	
	    					hasMisConf = true;
	                        resultList.add(zuid);
	                        resultList.add(userName);
	                        resultList.add(emailId);
	                        resultList.add(correctedUserZuid);
	                        resultList.add(correctedUserName);
	                        resultList.add(correctedEmailId);
	                    }
	    				else if(correctedUserName == null || correctedEmailId == null){
	    					hasMisConf = true;
							dataObject.deleteRows("MyUsers",new Criteria(new Column("MyUsers","ZUID"), zuid, 0));
							if(SpaceUtil.getCurrentServiceOrg() != null)
							{
								SpaceUtil.addOrUpdateServiceOrgMember(zuid,0,"Deleted");
							}
	    				}
	                }
	        }
	
	        // Any path into this block counts as a change. The owner's row is found by email, ZUID
	        // or screen name, whichever matches.
	        if(addOwnerEntry) {
	            hasMisConf = true;
	            Criteria criteria = new Criteria(new Column("MyUsers","EMAIL_ID"), ownerEmailId, 0);
	            criteria = criteria.or(new Criteria(new Column("MyUsers","ZUID"), ownerZuid, 0));
	            criteria = criteria.or(new Criteria(new Column("MyUsers","USER_NAME"), ownername, 0));
	            Row myUserOwnerRow = dataObject.getRow("MyUsers", criteria);
	            // When no such row exists, a new active, accepted ROLE "1" row is built from the
	            // owner's data, taking first and last names from the user lookup when it returns a
	            // user. Three "null" strings then stand in for the missing previous values.
	            if(myUserOwnerRow == null) {
	                myUserOwnerRow = new Row("MyUsers");
	                myUserOwnerRow.set("USER_NAME", ownername);
	                myUserOwnerRow.set("ZUID", ownerZuid);
	                CreatorUser user = CreatorUser.getUserByZuid(ownerZuid);
	                if (user != null) {
	                    myUserOwnerRow.set("FIRST_NAME", user.getFirstName());
	                    myUserOwnerRow.set("LAST_NAME", user.getLastName());
	                }
	                myUserOwnerRow.set("EMAIL_ID", ownerEmailId);
	                myUserOwnerRow.set("STATUS","Active");
	                myUserOwnerRow.set("ROLE", "1");
	                myUserOwnerRow.set("CONFIRMATION_STATUS", "ACCEPTED");
	                Long registryId = ShareSettingsUtil.getUserRegistryId();
	                myUserOwnerRow.set("REGISTRY_ID", registryId);
	                dataObject.addRow(myUserOwnerRow);
	                if(SpaceUtil.getCurrentServiceOrg() != null)
                    {
                        SpaceUtil.addOrUpdateServiceOrgMember(Long.valueOf(Long.parseLong(String.valueOf(myUserOwnerRow.get("ZUID")))),Integer.parseInt(String.valueOf(myUserOwnerRow.get("ROLE"))),String.valueOf(myUserOwnerRow.get("STATUS")));
                    }
	                resultList.add("null");
	                resultList.add("null");
	                resultList.add("null");
	            }
	            else {
	                // The previous ZUID, name and email are recorded before the row is overwritten
	                // with the owner's identity, so the result shows before and after values.
	                resultList.add(myUserOwnerRow.get("ZUID"));
	                resultList.add(myUserOwnerRow.get("USER_NAME"));
	                resultList.add(myUserOwnerRow.get("EMAIL_ID"));
	                myUserOwnerRow.set("USER_NAME", ownername);
	                myUserOwnerRow.set("ZUID", ownerZuid);
	                myUserOwnerRow.set("EMAIL_ID", ownerEmailId);
	                myUserOwnerRow.set("STATUS","Active");
	                myUserOwnerRow.set("ROLE", "1");
	                myUserOwnerRow.set("CONFIRMATION_STATUS", "ACCEPTED");
	                dataObject.updateRow(myUserOwnerRow);
	            }
	            // Every path through this block ends with the owner's ZUID, name and email, giving
	            // six entries.
	            resultList.add(ownerZuid);
	            resultList.add(ownername);
	            resultList.add(ownerEmailId);
	            DataObject zcAccConfigDO = BusinessUtil.getZCAccountConfigDO(true);
				// When the account config DataObject has no ZC_Account table, addZCAccountConfigDO
				// is called with the owner's ZUID.
				if(!zcAccConfigDO.containsTable("ZC_Account"))
				{	
					BusinessUtil.addZCAccountConfigDO(ownerZuid);
				}
	        }
	
	        // The MyUsers changes are saved in one update only when something changed; by this
	        // point the service org calls above have already been made.
	        if(hasMisConf) {
	            AppCreatorUtil.getPersistence().update(dataObject);
	        }
				return  resultList;
    }
    
    
	public static boolean generateJavaSrc(String userName,String appLinkName) throws Exception{
	    Boolean result = false;
	    return result;
	}
    
	
	/**
	 * Raises the "File Size Per Field" limit of userName's plan to fileSize and returns true. Zero
	 * or negative sizes change nothing and return false. fileSize must be non-null, because the
	 * comparison unboxes it.
	 */
	public static boolean increaseFileSize(String userName, Long fileSize) throws Exception{
	    Boolean result = false;
	    if(fileSize > 0 ){
	        Map<String,Long> addOnMap = new HashMap<String,Long>();
	        addOnMap.put("File Size Per Field",fileSize );
	        UpdatePlanBean updatePlan = UpdatePlanImpl.getInstance(userName);
	        updatePlan.updateZCUsageProMaxlimit("File Size Per Field", fileSize);
	        result = true;
	    }
	    return result;
	}

	
	/**
	 * Restores the app with id appid for the account zuid. STATUS becomes 0 and is saved at once;
	 * then the app's system schedule is removed and its analytics report disabled. When
	 * BusinessUtil.isNewPopulation() is true, the app's scripts are also migrated to files.
	 * Returns true as well when no app has that id. Any exception is logged and gives false, with
	 * STATUS already saved.
	 */
	public static boolean restoreDeletedApplication(String zuid, String appid) throws Exception {
		Boolean result = true;
		Long appId = Long.parseLong(appid);
		String varName = "APP_ID";
		try{
			Table table = new Table("WebApplication");
			SelectQueryImpl selectQuery = new SelectQueryImpl(table);
			selectQuery.addSelectColumn(new Column("WebApplication", "*"));
			Criteria c = new Criteria(new Column("WebApplication","APPLICATION_ID"),appId,0);
			selectQuery.setCriteria(c);
			DataObject dobj = AppCreatorUtil.getPersistence(zuid).get(selectQuery);
			Row delAppRow = dobj.getRow("WebApplication");
				if(delAppRow!=null){
				delAppRow.set("STATUS",0);
				dobj.updateRow(delAppRow);
				AppCreatorUtil.getPersistence(zuid).update(dobj);
				Table table1 = new Table("Scheduler_Def_Task_Input");
				SelectQueryImpl query = new SelectQueryImpl(table1);
				query.addSelectColumn(new Column("Scheduler_Def_Task_Input", "*"));
				// The schedule is found through its input row whose VARIABLE_NAME is "APP_ID" and
				// whose VARIABLE_VALUE is the app id. That row must exist, because getRow's result
				// is used directly.
				Criteria cr = new Criteria(new Column("Scheduler_Def_Task_Input","VARIABLE_NAME"),varName,0);
				cr = cr.and(new Criteria(new Column("Scheduler_Def_Task_Input","VARIABLE_VALUE"),appId,0));
				query.setCriteria(cr);
				DataObject instanceIdDobj = AppCreatorUtil.getPersistence(zuid).get(query);
				Row instanceIdRow = instanceIdDobj.getRow("Scheduler_Def_Task_Input");
				Long scheduleId = (Long) instanceIdRow.get("SCHEDULE_ID");
				Criteria taskCrit = new Criteria(new Column("Scheduler_Task_Input", "SCHEDULE_ID"), scheduleId, 0);
				// Task input rows are deleted through getPersistence() without the zuid, unlike
				// the reads above, and before the schedule itself is deleted.
				AppCreatorUtil.getPersistence().delete(taskCrit);
				LOGGER.log(Level.SEVERE, "[DELETED_APP_RESTORE] - Delete application system schedule deletion. SCHEDULE_ID :: {0}", scheduleId);
				SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
				zcSystemSchedule.delete(scheduleId);
				ReportsUtil.disableAnalyticsReport(appId);
				if(BusinessUtil.isNewPopulation()){
					DBToFileConversion db = new DBToFileConversion(Long.parseLong(zuid), null);
					db.migrateDBScriptstoFileForApp(appId,Long.parseLong(zuid));
				}					
			}
    	}	catch(Exception e){
    		out.log(Level.SEVERE,e.getMessage(),e);		
			result = false;
    	}
		return result;
	}

    /**
     * Returns FORM_LINK_ID for the form whose component name is formLinkName, in the app whose
     * link name is appLinkName. It is found by joining WebApplication through Layout, Tab_Layout,
     * Application_Page and Page_Component to Form. Only the first Form row's value is read, and
     * userName is not used.
     */
    public static  Long getFormLinkId(String userName, String appLinkName, String formLinkName) throws Exception {
         Persistence per = AppCreatorUtil.getPersistence();
        Table table = new Table("WebApplication");
        SelectQueryImpl selectQuery = new SelectQueryImpl(table);
        selectQuery.addSelectColumn(new Column(null,"*"));
        String baseTableColumns[]={"LAYOUT_ID"};
        String referencedTableColumns[]={"LAYOUT_ID"};
        Join join=new Join("WebApplication","Layout",baseTableColumns,referencedTableColumns,2);
        selectQuery.addJoin(join);
        baseTableColumns=new String[]{"LAYOUT_ID"};
        referencedTableColumns=new String[]{"LAYOUT_ID"};
        join=new Join("Layout","Tab_Layout",baseTableColumns,referencedTableColumns,2);
        selectQuery.addJoin(join);
        baseTableColumns=new String[]{"PAGE_ID"};
        referencedTableColumns=new String[]{"PAGE_ID"};
        join=new Join("Tab_Layout","Application_Page",baseTableColumns,referencedTableColumns,2);
        selectQuery.addJoin(join);
        baseTableColumns=new String[]{"PAGE_ID"};
        referencedTableColumns=new String[]{"PAGE_ID"};
        join=new Join("Application_Page","Page_Component",baseTableColumns,referencedTableColumns,2);
        selectQuery.addJoin(join);
        baseTableColumns=new String[]{"PAGE_COMPONENT_ID"};
        referencedTableColumns=new String[]{"FORM_ID"};
        join=new Join("Page_Component","Form",baseTableColumns,referencedTableColumns,2);
        selectQuery.addJoin(join);
        Criteria formNameCr  = new Criteria(new Column("Page_Component", "COMPONENT_NAME"), formLinkName,  0);
        Criteria appNameCr = new Criteria(new Column("WebApplication", "LINK_NAME"), appLinkName , 0) ;
        selectQuery.setCriteria(formNameCr.and(appNameCr));
        DataObject formDetails = per.get(selectQuery);
        Long formLinkID =(Long)formDetails.getFirstValue("Form","FORM_LINK_ID");
        return formLinkID;
    }

    /**
     * Maps each production app's id, as a string, to its link name; an account with no production
     * apps gives an empty object.
     */
    public static JSONObject getPersonalAppNamesAndId() throws Exception
    {
        JSONObject response = new JSONObject();

        ZCAccount account = MetaManagerBeanImpl.getInstance().getAccount();
        List<WebApplication> webApplicationEntities = account.getProductionApps();
        if(!webApplicationEntities.isEmpty())
        {
            for(WebApplication webApplicationEntity: webApplicationEntities)
            {
                String appId = webApplicationEntity.getApplicationId().toString();
                String appName = webApplicationEntity.getLinkName();
                response.put(appId, appName);
            }
        }
        return response;
    }

    /**
     * Deletes a connection authorization only when its AUTH_INFO is null or an empty JSON object,
     * and returns true in that case. A non-empty object keeps the row and gives false. AUTH_INFO
     * that is not a JSON object makes the JSONObject constructor throw.
     */
    public static boolean removeAuthorization(Long authorizationId) throws Exception
	{
		Persistence persistence = ZohoCreatorUtil.getPersistence();
		boolean authRemoved = false;

		SelectQuery selQuery = new SelectQueryImpl(new Table("Creator_Connection_Authorization"));
		selQuery.addSelectColumn(new Column("Creator_Connection_Authorization", "AUTH_INFO"));
		selQuery.addSelectColumn(new Column("Creator_Connection_Authorization", "AUTHORIZATION_ID"));
		selQuery.setCriteria(ZCCriteria.get(new Column("Creator_Connection_Authorization", "AUTHORIZATION_ID"), authorizationId, 0));
		DataObject dObj = persistence.get(selQuery);

		if(dObj.containsTable("Creator_Connection_Authorization"))
		{
			Row authRow = dObj.getRow("Creator_Connection_Authorization");
			String authInfo = (String) authRow.get("AUTH_INFO");
			// Example: AUTH_INFO "{}" has length 0, so the row is deleted.
			if(authInfo == null || new JSONObject(authInfo).length() <= 0)
			{
				DeleteQuery connectionAuthDelQry = new DeleteQueryImpl("Creator_Connection_Authorization");
            	connectionAuthDelQry.setCriteria(ZCCriteria.get(new Column("Creator_Connection_Authorization", "AUTHORIZATION_ID"), authorizationId, 0));
				persistence.delete(connectionAuthDelQry);
				authRemoved = true;
			}
		}
		return authRemoved;
	}

	/**
	 * The record counts of recordCountForApp for the apps from startIndex on (offset apps at most, in
	 * APPLICATION_ID order), keyed by app link name. With appCountRequired, "appCount" holds the number of all apps.
	 */
	public static JSONObject fetchRecordCountForAllApps(int startIndex, int offset, boolean appCountRequired) throws Exception
	{
		Persistence persistence = ZohoCreatorUtil.getPersistence();
		JSONObject response = new JSONObject();
		SelectQuery selQuery = new SelectQueryImpl(new Table("WebApplication"));
		selQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
		selQuery.addSelectColumn(new Column("WebApplication", "LINK_NAME"));
		// Sorting by APPLICATION_ID keeps the order the same across calls with successive start
		// indexes.
		selQuery.addSortColumn(new SortColumn(new Column("WebApplication", "APPLICATION_ID"), true));
		if(appCountRequired)
		{
			// Counted before setRange, so appCount covers every app while the loop below sees only
			// one page; Math.max keeps the value at 0 or above.
			response.put("appCount", Math.max(persistence.get(selQuery).size("WebApplication"), 0));
		}
		selQuery.setRange(new Range(startIndex, offset));
		Iterator<Row> appRows = persistence.get(selQuery).getRows("WebApplication");
		while(appRows.hasNext())
		{
			String linkName = (String) appRows.next().get("LINK_NAME");
			// Each app costs one recordCountForApp call, which looks the app up again by this link
			// name and counts every table-backed form.
			response.put(linkName, new JSONObject(recordCountForApp(linkName)));
		}
		return response;
	}

	/**
	 * The users' authorizations of a connection: one entry a Creator_Connection_Authorization row.
	 */
	public static JSONArray fetchUserAuthorization(Long authConnId) throws Exception
	{
		SelectQuery selQuery = new SelectQueryImpl(new Table("Creator_Connection_Authorization"));
		selQuery.addSelectColumn(new Column("Creator_Connection_Authorization", "AUTHORIZATION_ID"));
		selQuery.addSelectColumn(new Column("Creator_Connection_Authorization", "USER_ID"));
		selQuery.addSelectColumn(new Column("Creator_Connection_Authorization", "AUTH_INFO"));
		selQuery.setCriteria(ZCCriteria.get(new Column("Creator_Connection_Authorization", "CONNECTION_ID"), authConnId, 0));
		Iterator<Row> authRows = ZohoCreatorUtil.getPersistence().get(selQuery).getRows("Creator_Connection_Authorization");
		JSONArray authorizations = new JSONArray();
		while(authRows.hasNext())
		{
			Row authRow = authRows.next();
			String authInfo = (String) authRow.get("AUTH_INFO");
			// "authorized" uses removeAuthorization's test inverted: it is true only for a
			// non-null, non-empty JSON object.
			authorizations.put(new JSONObject().put("authorizationId", authRow.get("AUTHORIZATION_ID")).put("userId", authRow.get("USER_ID"))
					.put("authorized", authInfo != null && new JSONObject(authInfo).length() > 0));
		}
		return authorizations;
	}

	/**
	 * Removes the user's authorization of the connection; false when the user had none.
	 */
	public static boolean dissociateUserAuthorization(Long authConnId, Long userId) throws Exception
	{
		DeleteQuery authDelQry = new DeleteQueryImpl("Creator_Connection_Authorization");
		authDelQry.setCriteria(ZCCriteria.get(new Column("Creator_Connection_Authorization", "CONNECTION_ID"), authConnId, 0)
				.and(ZCCriteria.get(new Column("Creator_Connection_Authorization", "USER_ID"), userId, 0)));
		// Deletes every row for this connection and user; returns true when at least one row was
		// removed.
		return ZohoCreatorUtil.getPersistence().delete(authDelQry) > 0;
	}

	/**
	 * Maps each data source's module id, as a string, to its display and link names; a repeated
	 * module id keeps the last entry.
	 */
	public static JSONObject getDatasources() throws Exception
	{
		JSONObject response = new JSONObject();
		List<ZCDataSource> datasources = ZCDataSources.getInstance().fetchAll();
		for(ZCDataSource datasource: datasources)
		{
			response.put(datasource.getModuleId().toString(), new JSONObject().put("displayName",datasource.getDisplayName()).put("linkName",datasource.getLinkName()));
		}
		return response;
	}

	/**
	 * Lists the components that the joins below return for the app with id applicationId, under
	 * "result". Each entry holds the component id, name and display name, plus FORM_LINK_ID when a
	 * Form row relates to the component. With no Page_Component rows, the response has no "result"
	 * key.
	 */
	public static JSONObject getIntegrationFormNameWithId(String applicationId) throws Exception
	{
		JSONObject response = new JSONObject();
		SelectQuery selQuery = new SelectQueryImpl(new Table("WebApplication"));

		selQuery.addSelectColumn(new Column("Page_Component", "PAGE_COMPONENT_ID"));
		selQuery.addSelectColumn(new Column("Page_Component", "COMPONENT_NAME"));
		selQuery.addSelectColumn(new Column("Page_Component", "DISPLAY_NAME"));
		selQuery.addSelectColumn(new Column("Form", "FORM_ID"));
		selQuery.addSelectColumn(new Column("Form", "FORM_LINK_ID"));

		selQuery.addJoin(new Join("WebApplication", "Tab_Layout", new String[]{"LAYOUT_ID"}, new String[]{"LAYOUT_ID"}, 1));
		selQuery.addJoin(new Join("Tab_Layout", "Page_Component", new String[]{"PAGE_ID"}, new String[]{"PAGE_ID"}, 1));
		selQuery.addJoin(new Join("Page_Component", "Third_Party_Form", new String[]{"PAGE_COMPONENT_ID"}, new String[]{"THIRD_PARTY_FORM_ID"}, 2));
		selQuery.addJoin(Form.getFormIdJoin(1));

		selQuery.setCriteria(ZCCriteria.get(new Column("WebApplication", "APPLICATION_ID"), applicationId, 0));

		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selQuery);
		if(dObj.containsTable("Page_Component"))
		{
			Iterator<Row> rowIter = dObj.getRows("Page_Component");
			JSONArray array = new JSONArray();
			while(rowIter.hasNext())
			{
				Row row = rowIter.next();
				JSONObject json = new JSONObject();
				String compId = row.get("PAGE_COMPONENT_ID").toString();
				String compName = (String) row.get("COMPONENT_NAME");
				String compDisplayName = (String) row.get("DISPLAY_NAME");
				json.put("componentId", compId);
				json.put("componentName", compName);
				json.put("componentDisplayName", compDisplayName);
				Row formRow = dObj.getRow("Form", row);
				if(formRow != null)
				{
					String formLinkId = formRow.get("FORM_LINK_ID").toString();
					json.put("formLinkId", formLinkId);
				}
				array.put(json);
			}
			response.put("result", array);
		}
		return response;
	}

	public static Long updateIntegrationFormLinkId(String formId) throws Exception
	{
		// The next link id is computed as the last one plus one, before any check.
		Long updatedLinkValue = PopulationUtil.getLastFormLinkId() + 1L;
		SelectQuery selQuery = new SelectQueryImpl(new Table("Third_Party_Form"));

		selQuery.addSelectColumn(new Column("Third_Party_Form", "THIRD_PARTY_FORM_ID"));
		selQuery.setCriteria(ZCCriteria.get(new Column("Third_Party_Form", "THIRD_PARTY_FORM_ID"), formId, 0));

		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selQuery);
		// When a Third_Party_Form row has this id, the Form row with FORM_ID formId takes the new
		// link id, and a fresh read of getLastFormLinkId is returned. Otherwise nothing changes
		// and -1 is returned.
		if(dObj.containsTable("Third_Party_Form"))
		{
			UpdateQuery updateQuery = new UpdateQueryImpl("Form");
			updateQuery.setUpdateColumn("FORM_LINK_ID", updatedLinkValue);
			updateQuery.setCriteria(ZCCriteria.get(new Column("Form", "FORM_ID"), formId, 0));
			ZohoCreatorUtil.getPersistence().update(updateQuery);
			return PopulationUtil.getLastFormLinkId();
		}
		return -1L;
	}
	
	/**
	 * Sets ACTION_CONFIG_REF_ID on the module operation row with this id. Returns true when that
	 * row exists, which is checked first with the same criteria; otherwise returns false without
	 * writing.
	 */
	public static boolean updateActionConfigRefId(Long moduleOperationId, Long actionConfigRefId) throws Exception{
		SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Integration_Service_Module_Operation"));
		selQuery.addSelectColumn(Column.getColumn(null, "*"));
		Criteria criteria = ZCCriteria.get(Column.getColumn("Integration_Service_Module_Operation", "MODULE_OPERATION_ID"), moduleOperationId, 0);
		selQuery.setCriteria(criteria);
		DataObject dObj =  ZohoCreatorUtil.getPersistence().get(selQuery);
		if(dObj.containsTable("Integration_Service_Module_Operation")){
			UpdateQuery updateQuery = new UpdateQueryImpl("Integration_Service_Module_Operation");
			updateQuery.setUpdateColumn("ACTION_CONFIG_REF_ID", actionConfigRefId);
			updateQuery.setCriteria(criteria);
			ZohoCreatorUtil.getPersistence().update(updateQuery);
			return true;
		}
		return false;
	}

	/**
	 * Collects where a service module is used: "integFields" for integration fields with their
	 * forms, "integForms" for the module's third-party forms with IS_USER_ADDED true, and
	 * "formAppMapping" from form id to app. Returns null when no data source has that id. Each key
	 * is present only when its rows exist.
	 */
	public static JSONObject fetchServiceModuleReferences(Long serviceModuleId) throws Exception{
		ZCDataSource datasource = ZCDataSource.getInstance(serviceModuleId);
		JSONObject response = null;
		if(datasource != null){
			response = new JSONObject();
			SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Form_Integration_Field"));
			selQuery.addSelectColumn(Column.getColumn("Form_Integration_Field", "FORM_COMPONENT_ID"));
			selQuery.addSelectColumn(Column.getColumn("Form_Component", "FORM_COMPONENT_ID"));
			selQuery.addSelectColumn(Column.getColumn("Form_Component", "DISPLAY_NAME"));
			selQuery.addSelectColumn(Column.getColumn("Form_Component", "LABEL_NAME"));
			selQuery.addSelectColumn(Column.getColumn("Form_Component", "FORM_ID"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "PAGE_COMPONENT_ID"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "DISPLAY_NAME"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "COMPONENT_NAME"));

			Join join = new Join("Form_Integration_Field", "Form_Component", new String[]{"FORM_COMPONENT_ID"}, new String[]{"FORM_COMPONENT_ID"}, 2);
			selQuery.addJoin(join);
			// The second join links each field's FORM_ID to the Page_Component row of its form.
			join = new Join("Form_Component", "Page_Component", new String[]{"FORM_ID"}, new String[]{"PAGE_COMPONENT_ID"}, 1);
			selQuery.addJoin(join);

			Criteria criteria = ZCCriteria.get(Column.getColumn("Form_Integration_Field", "SERVICE_MODULE_ID"), serviceModuleId, 0);
			selQuery.setCriteria(criteria);
			// These reads go through DataAccess.get directly rather than through the
			// ZohoCreatorUtil persistence.
			DataObject dObj =  DataAccess.get(selQuery);
			// One set serves both queries, so a form that both holds fields and is listed as a
			// third-party form is looked up only once.
			Set<Long> formIds = new HashSet<>();
			if(dObj.containsTable("Form_Component")){
				Iterator<Row> rowIter = dObj.getRows("Form_Component");
				JSONArray fields = new JSONArray();
				while(rowIter.hasNext()){
					Row row = rowIter.next();
					JSONObject fieldJson = new JSONObject();
					String displayName = (String) row.get("DISPLAY_NAME");
					String labelName = (String) row.get("LABEL_NAME");
					Long formCompId = (Long) row.get("FORM_COMPONENT_ID");
					Long formId = (Long) row.get("FORM_ID");
					// The row variable switches to the field's Page_Component row, the form
					// holding the field, to read the form names.
					row = dObj.getRow("Page_Component", row);
					String formDisplayName = (String) row.get("DISPLAY_NAME");
					String formLinkName = (String) row.get("COMPONENT_NAME");
					formIds.add(formId);
					fieldJson.put("fieldDisplayName", displayName);
					fieldJson.put("fieldLinkName", labelName);
					fieldJson.put("formCompId",formCompId.toString());
					fieldJson.put("formId",formId.toString());
					fieldJson.put("formDisplayName",formDisplayName);
					fieldJson.put("formLinkName",formLinkName);
					fields.put(fieldJson);
				}
				response.put("integFields",fields);
			}

			selQuery = new SelectQueryImpl(Table.getTable("Third_Party_Form"));
			selQuery.addSelectColumn(Column.getColumn("Third_Party_Form", "THIRD_PARTY_FORM_ID"));
			selQuery.addSelectColumn(Column.getColumn("Third_Party_Form", "SERVICE_MODULE_ID"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "PAGE_COMPONENT_ID"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "COMPONENT_NAME"));
			selQuery.addSelectColumn(Column.getColumn("Page_Component", "DISPLAY_NAME"));
			join = new Join("Third_Party_Form", "Page_Component", new String[]{"THIRD_PARTY_FORM_ID"}, new String[]{"PAGE_COMPONENT_ID"}, 2);
			selQuery.addJoin(join);
			criteria = ZCCriteria.get(Column.getColumn("Third_Party_Form", "SERVICE_MODULE_ID"), serviceModuleId, 0);
			criteria = criteria.and(ZCCriteria.get(Column.getColumn("Third_Party_Form", "IS_USER_ADDED"), true, 0));
			selQuery.setCriteria(criteria);
			dObj =  DataAccess.get(selQuery);
			if(dObj.containsTable("Page_Component")){
				Iterator<Row> rowIter = dObj.getRows("Page_Component");
				JSONArray integForms = new JSONArray();
				while(rowIter.hasNext()){
					Row row = rowIter.next();
					JSONObject formJson = new JSONObject();
					Long formId = (Long) row.get("PAGE_COMPONENT_ID");
					String formDisplayName = (String) row.get("DISPLAY_NAME");
					String formLinkName = (String) row.get("COMPONENT_NAME");
					formIds.add(formId);
					formJson.put("formDisplayName", formDisplayName);
					formJson.put("formLinkName", formLinkName);
					formJson.put("formId", formId.toString());
					integForms.put(formJson);
				}
				response.put("integForms", integForms);
			}
			// When the helper finds no rows it returns null, and org.json's put removes a key
			// given null, so "formAppMapping" is then absent.
			if(formIds.size() > 0){
				response.put("formAppMapping", getApplicationInfoForFormIds(new ArrayList<>(formIds)));
			}
		}

		return response;
	}
	
	/**
	 * Maps each form id, as a string, to its app's display name, link name and id. It walks from
	 * Page_Component through Application_Page, Tab_Layout and Layout to WebApplication in the
	 * fetched DataObject, and returns null when none of the ids match.
	 */
	private static JSONObject getApplicationInfoForFormIds(List<Long> formIds) throws Exception{
		SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Page_Component"));
		selQuery.addSelectColumn(Column.getColumn("WebApplication", "APPLICATION_ID"));
		selQuery.addSelectColumn(Column.getColumn("WebApplication", "APPLICATION_NAME"));
		selQuery.addSelectColumn(Column.getColumn("WebApplication", "LINK_NAME"));
		selQuery.addSelectColumn(Column.getColumn("WebApplication", "LAYOUT_ID"));
		selQuery.addSelectColumn(Column.getColumn("Layout", "LAYOUT_ID"));
		selQuery.addSelectColumn(Column.getColumn("Tab_Layout", "LAYOUT_ID"));
		selQuery.addSelectColumn(Column.getColumn("Tab_Layout", "PAGE_ID"));
		selQuery.addSelectColumn(Column.getColumn("Application_Page", "PAGE_ID"));
		selQuery.addSelectColumn(Column.getColumn("Page_Component", "PAGE_COMPONENT_ID"));
		selQuery.addSelectColumn(Column.getColumn("Page_Component", "PAGE_ID"));
		String baseTableCols[]={"PAGE_ID"};
		String refTableCols[]={"PAGE_ID"};
		Join join = new Join("Page_Component", "Application_Page", baseTableCols, refTableCols, 2);
		selQuery.addJoin(join);
		baseTableCols =  new String[]{"PAGE_ID"};
		refTableCols = new String[]{"PAGE_ID"};
		join = new Join("Application_Page", "Tab_Layout", baseTableCols, refTableCols, 1);
		selQuery.addJoin(join);
		baseTableCols = new String[]{"LAYOUT_ID"};
		refTableCols = new String[]{"LAYOUT_ID"};
		join = new Join("Tab_Layout", "Layout", baseTableCols, refTableCols, 1);
		selQuery.addJoin(join);
		baseTableCols = new String[]{"LAYOUT_ID"};
		refTableCols = new String[]{"LAYOUT_ID"};
		join = new Join("Layout", "WebApplication", baseTableCols, refTableCols, 1);
		selQuery.addJoin(join);
		// Comparator 8 is applied with the whole id array, so one criteria covers every id.
		Criteria criteria = ZCCriteria.get(Column.getColumn("Page_Component", "PAGE_COMPONENT_ID"), formIds.toArray(), 8);
		selQuery.setCriteria(criteria);
		DataObject dObj =  DataAccess.get(selQuery);
		if(dObj.containsTable("Page_Component")){
			Iterator<Row> rowIter = dObj.getRows("Page_Component");
			JSONObject formVsApp = new JSONObject();
			while(rowIter.hasNext()){
				Row row = rowIter.next();
				Long formId = (Long) row.get("PAGE_COMPONENT_ID");
				// Each getRow call follows one join to the related row of the next table, ending
				// at the app row.
				row = dObj.getRow("Application_Page",row);
				row = dObj.getRow("Tab_Layout",row);
				row = dObj.getRow("Layout",row);
				row = dObj.getRow("WebApplication",row);
				String appDispName = (String) row.get("APPLICATION_NAME"); 
				String appLinkName = (String) row.get("LINK_NAME");
				Long appId = (Long) row.get("APPLICATION_ID");
				JSONObject app = new JSONObject();
				app.put("appDisplayName", appDispName);
                app.put("appLinkName", appLinkName);
                app.put("appId", appId.toString());
				formVsApp.put(formId.toString(), app);
			}
			return formVsApp;
		}
		return null;
	}
	
	/**
	 * Returns the section of form formId: its id as a string, its name, link name and hidden flag,
	 * plus the form's own hidden flag within that section. Returns null when the form has no
	 * Section_Components row, and reads only the first such row.
	 */
	public static JSONObject getIntegrationFormSectionInfo(Long formId) throws Exception{
		SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Section_Components"));
		selQuery.addSelectColumn(Column.getColumn("Section_Components", "SECTION_ID"));
		selQuery.addSelectColumn(Column.getColumn("Section_Components", "PAGE_COMPONENT_ID"));
		selQuery.addSelectColumn(Column.getColumn("Section_Components", "IS_HIDDEN"));
		selQuery.addSelectColumn(Column.getColumn("Application_Section", "SECTION_ID"));
		selQuery.addSelectColumn(Column.getColumn("Application_Section", "SECTION_NAME"));
		selQuery.addSelectColumn(Column.getColumn("Application_Section", "SECTION_LINK_NAME"));
		selQuery.addSelectColumn(Column.getColumn("Application_Section", "IS_HIDDEN"));
		selQuery.setCriteria(ZCCriteria.get(Column.getColumn("Section_Components", "PAGE_COMPONENT_ID"), formId, 0));
		selQuery.addJoin(Section_Components.getReversedSectionIdJoin(2));
		DataObject dObj = DataAccess.get(selQuery);
		if(dObj.containsTable("Section_Components")){
			Row sectionCompRow = dObj.getRow("Section_Components");
			Row appSectionRow = dObj.getRow("Application_Section",sectionCompRow);
			JSONObject response = new JSONObject();
			response.put("sectionId", appSectionRow.get("SECTION_ID").toString());
			response.put("sectionName", appSectionRow.get("SECTION_NAME"));
			response.put("sectionLinkName", appSectionRow.get("SECTION_LINK_NAME"));
			response.put("isHiddenSection", appSectionRow.get("IS_HIDDEN"));
			response.put("isHiddenComponent", sectionCompRow.get("IS_HIDDEN"));
			return response;
		}
		return null;
	}
	
	public static boolean toggleSectionCompHiddenValue(Long formId) throws Exception{
		JSONObject sectionInfo = getIntegrationFormSectionInfo(formId);
		if(sectionInfo != null){
			UpdateQuery updateQuery = new UpdateQueryImpl("Section_Components");
			updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("Section_Components", "PAGE_COMPONENT_ID"), formId, 0));
			// The new value is the negation of the flag read just before. org.json's getBoolean
			// throws when the key is absent, which happens when IS_HIDDEN was null, because put
			// drops null values.
			updateQuery.setUpdateColumn("IS_HIDDEN", !sectionInfo.getBoolean("isHiddenComponent"));
			// Returns true when at least one Section_Components row of the form was updated.
			return ZohoCreatorUtil.getPersistence().update(updateQuery) != 0;
		}
		return false;
	}

	public static boolean toggleSectionHiddenValue(Long formId) throws Exception{
		JSONObject sectionInfo = getIntegrationFormSectionInfo(formId);
		if(sectionInfo != null){
			String sectionId = sectionInfo.getString("sectionId");
			UpdateQuery updateQuery = new UpdateQueryImpl("Application_Section");
			updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("Application_Section", "SECTION_ID"), sectionId, 0));
			// Negates the flag on every Application_Section row with that id, using the section id
			// string that getIntegrationFormSectionInfo put.
			updateQuery.setUpdateColumn("IS_HIDDEN", !sectionInfo.getBoolean("isHiddenSection"));
			return ZohoCreatorUtil.getPersistence().update(updateQuery) != 0;
		}
		return false;
	}
}
