/*
 * Declares one service contract, AdminTools, for administrative operations over applications,
 * forms, users, workflows, connections, environments, portals and custom domains. It holds no
 * fields and no method bodies, so every behaviour comes from whichever class implements it.
 * Callers hold an AdminTools reference and call members one at a time; the interface itself
 * declares no call order and no state shared between members. Results come back as strings,
 * booleans, numbers, collections or org.json objects, and most members declare a broad checked
 * exception. A group of members takes servlet request and response objects, which ties their
 * implementations to a running web request.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.creator.cpa.queryhint.FormQueryHint;
import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.dto.connection.AuthInfo;
import com.zoho.creator.iengine.query.ServiceModuleQuery;
import com.zoho.creator.migration.blueprint.runner.BlueprintFieldMigration;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface members are implicitly public and abstract, so the explicit public on most methods,
 * and its absence on toggleSectionComponentHidden and toggleSectionHiddenValue, change nothing; an
 * implementing class must still declare every implementation public.
 */
public interface AdminTools {
	/**
	 * Declared with throws Exception, the widest checked type, so the signature does not say which
	 * failures to expect and a caller must handle or rethrow Exception as a whole.
	 */
	public String enableApp(String appName, String linkName, String displayName) throws Exception;

	/**
	 * Both ids are boxed Long, so a caller may pass null and the signature sets no rule for it;
	 * restoreLinkName is a primitive and can only be true or false.
	 */
	public String renameApp(Long appId, Long orgId, String newAppName,
			boolean restoreLinkName) throws Exception;

	/**
	 * Boolean isProduction is boxed, so it admits null as a third value besides true and false,
	 * and unboxing a null value into a boolean would throw NullPointerException.
	 */
	public Map<String, String> externalAdminChange(Map<String,String> detailsMap, Boolean isProduction) throws Exception;

	/**
	 * The outer key is an Integer and each value is a map from String to Object, so callers must
	 * cast inner values themselves.
	 */
	public Map<Integer, Map<String, Object>> getRecordCount() throws Exception;

	/**
	 * Hashtable rejects null keys and null values, so an implementation filling this result cannot
	 * store a null count; an entry without a count has to be left out.
	 */
	public Hashtable<String,Long> getFileCount(String appName) throws Exception;
	
	/**
	 * The enable argument is an int rather than a boolean, so any integer passes the type check,
	 * and the meaningful values are set only by the implementation.
	 */
	public boolean updateUserProperty(String email, int propertyId, int enable) throws Exception;

	public boolean deleteUserProperty(String email,int propertyId) throws Exception;

	public Map<String, Object> recordCountForApp(String appName) throws Exception;
	
	/**
	 * startValue and maxNumberOfApps are primitive ints, so neither can be null. The return type
	 * is written fully qualified even though JSONObject is already imported, and both forms name
	 * the same class.
	 */
	public org.json.JSONObject fetchRecordCountForAllApps (int startValue, int maxNumberOfApps,boolean includeDelApps) throws Exception;
	
	/**
	 * Returns a raw List with no element type, so elements come back as Object and the compiler
	 * does not check the casts callers make.
	 */
	public List getCorruptedCompList(String appName,Long formId) throws Exception;
	
	public boolean generateJavaSrc(String appName, String formName) throws Exception;
	
	public java.io.InputStream getFileAsStream(String appName, String formName, String fileId) throws Exception;
	
	public String addfile(String startScript, java.io.InputStream in, String appName) throws Exception;
	public void getReportSchemaDetails(String appName,String linkName) throws Exception;
	/**
	 * Narrows its checked exception to DataAccessException and takes primitive long and int, so a
	 * null id is ruled out at compile time.
	 */
	public String setRecLnkIdAsUniqueKey(long formId, int performanceValue) throws DataAccessException;
	/**
	 * Declares no checked exception, as do the next four members, so any failure inside an
	 * implementation can reach the caller only as an unchecked exception.
	 */
	public void addOrUpdateOrgAppOwner(Long orgId, String email);
	public Long getFormLinkId(String appName,String formName,String compName) throws Exception;
	/**
	 * Returns a raw Map, so keys and values arrive as Object and need casts.
	 */
	public Map getScript(String appName, String linkName,Long funId);
	public Map<String, String> getTaskUsageList(String appName, String fileName);
	public String getVersionFilePath(Long appId, Long versNumber);

	public boolean migrateDBScriptstoFile(Long appId, Long orgId, String linkName, boolean toTempDirectory) throws Exception;
	public boolean revertMigrationDBScriptstoFile(Long appId) throws Exception;
	
	public JSONObject fetchPricingDetails(String planName) throws Exception;
	public JSONObject getFunctionFromWorkFlowID(String appName) throws Exception;
	public List<JSONObject> getC5Dependencies() ;
	
	public String enableNewLiveAndCreator5(String appName) throws Exception;
	
	public String getAppWorkflowDetails(String appName,String scopeOwner,String formLinkName,String workflowType,int pageIndex,int perPage) throws Exception ;
	public String dsImportFromAdminTool(Long appId,String filePati,InputStream is,String format,String fileName) throws Exception;
	public String scheduleCustomerRequestedDataExpiry(Long cutoffDate,Long currentDate,String fileName) throws Exception;
	
	public JSONObject addDKIMRecord(String domainName) throws Exception;
	public JSONArray getDKIMDetails() ;
	/**
	 * appIds is an Object array, so any element type compiles; the signature does not fix which
	 * element type the implementation accepts.
	 */
	public JSONArray workflowStatusMigration(Object[] appIds,String serverName) throws Exception;
	public String dltWFWithoutEventEntry() throws Exception;

	public JSONObject getLookupFieldReferenceComponents(String orgID, String orgDomain) throws DataAccessException, JSONException;
	public String updateLookupFieldReferenceComponents(JSONObject data) throws DataAccessException;
	
	/**
	 * Takes an array of ids. An empty array is valid for the type, and the result is reported as a
	 * String.
	 */
	public String deleteVerifiedEmail(String[] emailIds) throws DataAccessException;
	public String addVerifiedEmail(String data) throws DataAccessException;
	
	public String getCustomDomainUsedCount();
	public String deleteDKIMDomain(String[] recordIds) throws DataAccessException;
	public String validateDKIMRecord(long recordId) throws DataAccessException;
	
	/**
	 * Like workflowStatusMigration, it takes an untyped Object array and returns a JSONArray.
	 */
	public JSONArray mapWorkflowID(Object[] appowners) throws Exception;
	public JSONObject switchScheduleWFTimeZone(Object[] workflowIds,String timeZone) throws Exception;
	public String dltWFWithoutViewFunctionEntry() throws Exception;
    public String dltAction(Long actionId) throws Exception;
    
    public JSONObject eventTypeMigration(Long startId) throws Exception;

    /**
     * Takes a single Long, not a collection, together with an int status, and returns a JSONArray.
     */
    public JSONArray enableOrDisableScheduleWf(Long workflowIds,int status) throws Exception;

   /**
    * linkPath is a String array and deleteFile a primitive flag, so only the array arguments and
    * the two leading strings can be null.
    */
   public JSONObject restoreZFSFile(String orgFolderPath,String tempFileName,String[] linkPath,boolean deleteFile) throws Exception;

   public boolean updateRecordLimit(Long orgId, Long recordLimit) throws Exception;

   /**
    * fetchJobDetails and deleteScheduleJob both take a List of job ids and a linkName.
    * deleteScheduleJob returns nothing, so its failures can reach the caller only as exceptions.
    */
   public JSONObject fetchJobDetails(List<Long> jobId, String linkName) throws Exception;
   
   public void deleteScheduleJob(List<Long> jobId, String linkName) throws Exception;
   
   public JSONObject getBlueprintDetails(Long appId, Long formId) throws Exception;

   public JSONObject getBlueprintJobDetails(Long appId, Long formId, Long blueprintId) throws Exception;

   public JSONObject getBlueprintJobs(Long appId, Long pageNumber, Long pageSize) throws Exception;

   /**
    * Takes the same BlueprintFieldMigration.MigrationContext type as
    * postHandlerBlueprintV2Migration, so one context object can be passed to both. The interface
    * does not enforce any order between the two calls.
    */
   public void migrateBlueprintV2(Long appId, BlueprintFieldMigration.MigrationContext context, Long formId)throws Exception;

   	public void postHandlerBlueprintV2Migration(Long appId, BlueprintFieldMigration.MigrationContext context)throws Exception;

   public JSONObject getCloudFunctionCode(String arg1, String arg2,String arg3)throws Exception;

   public JSONObject updateDeployConfig(String orgName,String orgDomain)throws Exception;
   public JSONObject showDeployConfig(String orgName,String orgDomain) throws Exception;

   /**
    * zgsOrgId is a primitive int, unlike the Long org ids used elsewhere, so values must fit in 32
    * bits and cannot be null.
    */
   public boolean changeZeptoMailSyncStatus(int zgsOrgId, boolean toSync) throws Exception;
   public JSONObject getPersonalAppNamesAndId()throws Exception;

   public boolean removeAuthorization(Long authId)throws Exception;
   public JSONArray fetchUserAuthorization(Long userId) throws Exception ;
   public boolean dissociateUserAuthorization(Long userId, Long authId) throws Exception;
   public JSONObject getIntegrationFormNameWithId(String dbName)throws Exception;
   public Long updateIntegrationFormLinkId(String integId)throws Exception;
   public String deleteSolution(String solution) throws Exception;
   
   /**
    * Returns a primitive long, so there is no null result, and an implementation must produce a
    * number on every path that does not throw.
    */
   public long deleteFormCacheRedisKey(String appLinkName, String componentLinkName) throws Exception;

    public void dropFormCache(String formLinkName) throws Exception;

    public long getFormValidityCacheModifiedTime(String fileName)throws Exception;

    /**
     * Takes the live HttpServletRequest alongside a primitive appId, so it can be called only
     * where a request object is available.
     */
    public Map<String, String> getDetailsOfUserAndAppPerf(HttpServletRequest request, long appId) throws Exception;

	/**
	 * insertQueryHints takes a FormQueryHint. The same type comes back as a list from
	 * getFormQueryHints and singly from both getQueryIndexHints overloads, and deleteFormQueryHint
	 * takes a hint id.
	 */
	public void insertQueryHints(FormQueryHint queryHintInstance) throws Exception;
	public List<FormQueryHint> getFormQueryHints(Long formId) throws Exception;
	public FormQueryHint getQueryIndexHints(Long formId) throws Exception;
	/**
	 * Overloads getQueryIndexHints with an extra indexName. Java chooses between the two forms by
	 * argument count, so a call with only formId always binds to the one-argument form.
	 */
	public FormQueryHint getQueryIndexHints(Long formId, String indexName) throws Exception;
	public void deleteFormQueryHint(Long hintId) throws Exception;
	public JSONObject getActionConfig(String appLinkName, String actionName, String actionType) throws Exception;
	public boolean updateActionConfigRefId(Long actionId, Long actionRefId) throws Exception;
	
	public JSONObject getDatasources() throws Exception;
	public JSONObject fetchServiceModuleReferences(Long pageIndex) throws Exception;

    public void updateCurrentFileLimit(long orgId) throws Exception;

    public String configureBotUser() throws Exception;
    
	//c5chekout 
    public String changeCheckoutPageDetails(String newPageId,String newPageName) throws Exception;
    /**
     * Most of the checkout members return String. getCheckoutOrgReferences and
     * getCheckoutTransactionDetails return JSONObject instead.
     */
    public String getCheckoutWebhookDetails() throws Exception;
    public String configureCheckoutWebhook(String url,String eventTypes) throws Exception;
    public String editCheckoutWebhook(String eventTypes, String status) throws Exception;
    public String changeCheckoutOrgDetails(String newOrgName,String newOrgId,String newMailId,boolean isDefaultPage) throws Exception;
    /**
     * isAuto is typed String while sendMail is a primitive boolean, and exceptOrgId is a boxed
     * Long that may be null.
     */
    public String checkHostedPageStatus(String pageNames,String isAuto,Long exceptOrgId,boolean sendMail) throws Exception;
    public JSONObject getCheckoutOrgReferences(Long orgId) throws Exception;
    public JSONObject getCheckoutTransactionDetails(String filterCondition) throws Exception;
    
    public String getC4PaymentHiddenAppDetails() throws Exception;
    public String getC4PaymentConfiguredForms(String appName) throws Exception;
    /**
     * Returns an int and takes a String array of payment ids; every other member of this group
     * returns a String or JSONObject.
     */
    public int deleteC4Payments(String[] paymentIds) throws Exception;
    public String deleteZCPaymentField(String appName,Long formID) throws Exception;
    public String renameC4PaymentHiddenForm(String appName,Long appID,Long compID,String componentName,String checkoutPageName) throws Exception;

    /**
     * Returns the whole file as a byte array, so the entire content sits in memory at once rather
     * than being streamed.
     */
    public byte[] getVersionFile(String filePath)  throws Exception;
    public void toggleEnvironments() throws Exception;
    /**
     * Declares no checked exception, unlike toggleEnvironments just above it.
     */
    public String checkEnvironments() ;
    public JSONObject getIntegrationFormDatasourceInfo(Long componentId) throws Exception;
    public JSONObject getConnectionReferencesInfo(String data) throws Exception;
    public JSONObject deleteConnection(Long connId) throws Exception; 
    public JSONObject getConnections(String connId) throws Exception;	
    public JSONObject getAllConnections() throws Exception;	
    public JSONObject fetchDevZoneConnectionReferences(String data)throws Exception;	
    public JSONObject migrateToInstalledConnection(Long oldConnId,Long newConnId,String linkName) throws Exception;
    public JSONObject getIntegrationFormSectionInfo(Long compID)  throws Exception;
	/**
	 * Appears package-private but is implicitly public, as every interface method is.
	 */
	boolean toggleSectionComponentHidden(Long compId) throws Exception;
	boolean toggleSectionHiddenValue(Long compId) throws Exception;
	
	public void markBookingsUserAsActive(String tableName, Long orgId) throws Exception;

	public JSONObject checkMigrationLimitations()throws Exception;
	public boolean hasZohoDirectoryIntegration() throws Exception;
	
	public List<JSONObject> fetchResettingLimitUsageDetail(String functionType,String date,String time)  throws Exception;
	/**
	 * hitCount is a primitive int and tempUploadFiles a typed List of UploadedFileItem. The result
	 * is an IntegResponseInfo rather than JSON, as it is for executeAction.
	 */
	public IntegResponseInfo executeApi(Long connId, Long appId, JSONObject apiDetails,
            JSONObject additionalParams, int hitCount, List<UploadedFileItem> tempUploadFiles)
            throws Exception;
	/**
	 * Returns a StringWriter, so the caller reads the accumulated text with toString().
	 */
	public StringWriter getAppDS(String tempAppLinkName) throws Exception;
	public IntegResponseInfo executeAction(ServiceModuleQuery query,String tableMeta,String link) throws Exception;
	
	public JSONObject getCurrentClientVersionDetails(String packageDetails,String clientId) throws Exception;
	public void individualClientPublish(String projectName,String linkName) throws Exception;
	public void stopMajorUpdate(String packageDetails) throws Exception;
	public void resumeMajorUpdate(String packageDetails) throws Exception;
	public void initiateActiveUsersMajorUpdate(int clientName,String packageDetails) throws Exception;
	
	public JSONObject workflowLinkNameMigration(Long orgId,Long appId,String details)throws Exception;
	public JSONObject migrateAllHiddenWorkflows(Long appId)throws Exception;
	/**
	 * fetchZuids, fetchNotAcceptedUsers and getPortalZuidsMap declare no checked exception, so
	 * their failures surface only as unchecked exceptions.
	 */
	public List<Long> fetchZuids() ;
	public List<String> fetchNotAcceptedUsers();
	public Map<Long, String> getPortalZuidsMap(String portalId) ;
	/**
	 * The element type is the concrete HashMap, not Map, so implementations must build HashMap
	 * instances and cannot return other Map types.
	 */
	public List<HashMap<String, Object>> getFormRelatedReferences(String appName,String formName,String compId,String linkName,String formType) throws Exception;
	/**
	 * The sequence numbers are boxed Integer and may be null. The method declares only
	 * DataAccessException.
	 */
	public void updateSequenceNumber(Long compId,Long componentID, Integer newSequenceNumber, Integer oldSequenceNumber) throws DataAccessException;
	
	public void deleteFilePreview(String data) throws Exception;
	/**
	 * Declares three specific checked exceptions instead of Exception, and takes formID as a
	 * String even though most form ids in this interface are Long.
	 */
	public void dropTableIndex(String indexName,String formID, boolean isDeleteRequest) throws SQLException, QueryConstructionException, DataAccessException;
	public String enableCustomSorting(String formName,String appName,String labelName,boolean isRemoval)  throws Exception;
	public String migrateCompositeSubFields(String[] appNames,boolean toMigrate)  throws Exception;
	public String deleteAutoCreatedSections(String componentIds,String[] formNames)  throws Exception;
	public String deleteColumnDetailsEntries(String formName,String[] appNames) throws Exception;
	public String updateFormStatus(String defaultfunctionid,String formLinkName,int status,boolean toNotify)  throws Exception;
	public List<JSONObject> getplatformProductionReview(String formName,String appName) throws Exception;
	public void updateReviewStatus(Long appId,String id,String permissionName)  throws Exception;
	public List<JSONObject> getInstalledPackages(Long orgId,String appName) throws Exception;
	
	public List<JSONObject> getServiceAccountDetails(String emailId,String linkName) throws Exception;
	public void changeOwnerBookings(Long appId,Long packageId,Long status,boolean isProduction) throws Exception;
	
    /**
     * Takes a live request but declares no checked exception, so implementations must handle
     * checked failures internally or wrap them in unchecked ones.
     */
    public String getPublishedCompList(HttpServletRequest request,String type,String email,String v,String style);
    
    public String getPackagesDetailsHelper(HttpServletRequest request,HttpServletResponse response,String appName);
    public void delEnvLock(HttpServletRequest request,HttpServletResponse response);
    
    public void getEnvAppDiff(HttpServletRequest request,HttpServletResponse response) throws Exception;
    public void updateEnvAppStatus(String appName, long packageId, int status);
    
    public void updateWebAppStatusHelper(String packageLinkName, long version, int status);
    public JSONObject fetchChangesHelper(String selectedPackages,String folderPath, String functionString) throws Exception;

    /**
     * doMockPublish and doPublish return nothing and take the request and response, so any output
     * for the client cannot come back as a return value.
     */
    public void doMockPublish(String packageId,HttpServletRequest request, HttpServletResponse response) throws Exception;
    public void doPublish(String linkName,String packageId,HttpServletRequest request, HttpServletResponse response) throws Exception;
    /**
     * Returns void but takes a mutable org.json resultJson, so an implementation can report back
     * only by changing that object or by throwing.
     */
    public void validateAndLockPTS(String ownerId,Long version, JSONObject resultJson) throws Exception ;
    public void getModifiedAppsHelper(String scopesInfo,HttpServletResponse response) throws Exception;	
    public void getPubPackages(String packageDetails,HttpServletResponse response) throws Exception;
    public void pkgValidation(List<Long> packageId, HttpServletResponse response) throws Exception;
    public void installPrevalHelper(List<Long> packageId, HttpServletResponse response) throws Exception;
    public void handleDefaultWorkspaceForDeletedUser(Long userId,Long newworkspaceId) throws Exception;
    /**
     * Takes a Long array of stamp ids, returns an int, and declares three specific checked
     * exceptions rather than Exception.
     */
    public int deleteSharedUsers(String tempFolderName,Long[] stampIds) throws DataAccessException,ZCLSQLException,SQLException;
    public JSONObject getEnvDetailsHelper(String packageDetails,HttpServletRequest request)  throws Exception;
    public JSONObject getDependentApps(HttpServletRequest request) throws Exception;
    public JSONObject getAppReferences(String appType,HttpServletRequest request)  throws Exception;
    /**
     * The parameter type is LinkedHashSet, which keeps insertion order, so the implementation sees
     * apps in the order the caller added them. A caller holding a plain Set must copy it into a
     * LinkedHashSet first.
     */
    public void addAcyclicDepAppsToEnvironment(LinkedHashSet<String> allDependentApps,boolean processWithDeps,boolean isApp,PrintWriter writer)  throws Exception;
    public void addCyclicDepAppsToEnvironment(List<String> packageDetails,boolean processWithDeps,PrintWriter out)   throws Exception;
    /**
     * Takes a plain Set, so unlike the two methods above it, no particular iteration order is
     * promised to the implementation.
     */
    public void removeAppsFromEnvironment(Set<String> removing,int packStatus,boolean isApp,PrintWriter writer)   throws Exception;
    /**
     * Takes the same ordered LinkedHashSet as addAcyclicDepAppsToEnvironment, plus primitive ints
     * for type and org id.
     */
    public void scheduleEnvironmentCreation(LinkedHashSet<String> allDependentApps,int type,int zgsOrgId,PrintWriter writer)  throws Exception;																				

    public void getVersionHist(String appLinkName,String updateInfo,String modifiedApps,String versionsList,String status,String userEvent,List<String> versions,HttpServletResponse response)   throws Exception;
    public void changesetVal(String formLinkName, JSONArray updateValues ,JSONArray oldValues, HttpServletResponse response)   throws Exception;
    /**
     * Declares Throwable, broader than Exception, so a caller must catch Throwable and with it
     * every Error, or else declare it too.
     */
    public void adlmCompHist(Long dateFrom,String dateTo,Long batchId,Integer batchSize,int fromWhere, Long environmentId,HttpServletResponse response)    throws Throwable;
    public void getPublishStatusHelper(String packageLinkName,String adminType,HttpServletResponse response)   throws Exception;
    public void getPkgAppVersions(String packageId,String componentList,HttpServletResponse response)    throws Exception;
    public void adlmCompStatusHelper(String comId,String linkName,String updateList,HttpServletResponse response)   throws Exception;
    public void triggerADLMScheduleHelper(Long scheduleId,HttpServletResponse response)   throws Exception;
    public void deleteDataMigrationSchedules(HttpServletResponse response,List<Long> jobIds,List<Long> scheduleIds,boolean isAdminLogin) throws Exception;
    /**
     * Takes a SelectQuery already built by the caller and returns one map per result entry, keyed
     * by String.
     */
    public List<Map<String, Object>> installAppProgressHelper(SelectQuery jobDetsQuery) throws Exception;
    public void downloadPkgVersZipHelper(HttpServletRequest request, HttpServletResponse response)   throws Exception;
    /**
     * functionTypes is a String array, and the two flags are primitives that cannot be null.
     */
    public void delAppEditModeLock(String appLinkName,String ownerId,String[] functionTypes,boolean fromAdminTool,boolean deleteAll, HttpServletResponse response)   throws Exception; 

    public void compQueryPageHelper(String compLinkName,Long formId,HttpServletRequest req);
    public void appQueryPageHelper(HttpServletRequest req,String appLinkName,String userId);
    /**
     * Returns a persistence Row and declares only DataAccessException.
     */
    public Row getFirstTransactionRow() throws DataAccessException;															 
    public JSONObject getUserDetails(Long userId, String linkName, Long dateFrom,JSONObject tempJson) throws Exception;
    /**
     * Takes a primitive int and declares no exception, so it has no checked failure path.
     */
    public boolean isFeatureEnabled(int temp);
    public String getCompRelationshipsHelper(String packageLinkName,HttpServletRequest request,String compLinkName,String v,String style)   throws Exception;
    public void getDataMigrationSchedules(String data1,HttpServletRequest request, List<Long> jobIdList)  throws Exception;

    public void updateUsageLimitForComplementaryUser(long userId)  throws Exception;
    public String setSecurityLevelForHTMLTags(Long xssVersion)  throws Exception;
    public String addDefaultUserComponentEntries(Long orgId)  throws Exception;
    public Map<String, Object>  changePortalSubDomain(String subDomain,String appLinkName,String appTitle,HttpServletRequest req)  throws Exception;
    public String deleteAllSections(long appId)  throws Exception;
    public String deleteSections(String appName)  throws Exception;
    public String deleteSectionComp(String appName,String compName)  throws Exception;
    public String pageIdUpdate(String pageName,String newPageName)  throws Exception;
    public String addSectionCompEntry(String formName,String appName,String compName)  throws Exception;
    /**
     * The map parameter is the concrete HashMap, so callers holding another Map type must copy it
     * first.
     */
    public String uploadCodeSignFiles(HashMap<String, String> inputHashMap, List<UploadedFileItem> fileItem) throws  Exception;
    /**
     * Declares no checked exception, so failures reach the caller only as unchecked exceptions.
     */
    public String updateDeepLinkSHA(Long orgId,int platformType,String orgDomain);
    public JSONObject validateAppExport(Long appId,String manifestCompCount) throws Exception;
    public String updateCorruptedDarkModeColor(Long appId);
    public JSONObject fetchSystemConnectionDetails(String conDetails) throws Exception;
    public void doSystemIntegrationAction(String systemId,String type,JSONObject conDetails,boolean hasSystemIntegration) throws Exception;
    /**
     * Returns a boxed Long, which may be null, and unboxing null into a long throws
     * NullPointerException.
     */
    public Long createAdminConnection(String appName,String linkName,JSONObject resDetails) throws Exception ;
    public void addSMSTemplate(String data)  throws Exception;
    public Map<String, Object> getPortalSMSTemplates(String linkName) throws Exception;
    public void linkSMSTemplateswithPortal(String canvasId,String templateID)  throws Exception;
    public void populateDemoUsers(Integer value) throws Exception;
	/**
	 * updateCriteria is a primitive int, and the method declares only DataAccessException, as
	 * updateRole, deleteProfile and deleteRole also do.
	 */
	public String updateProfile(Long orgId, Long profileId, String status,
			String name, String displayName, String email, String appName, int updateCriteria) throws DataAccessException;
	public String updateRole(Long orgId, Long profileId, String status,
			String name, Long parentRoleId, String email,
			String appName, boolean update) throws DataAccessException;
	public String deleteProfile(Long profileId) throws DataAccessException;

    public String exportBookingsOrgUsersLastAccessedTime(HttpServletResponse response, String orgName);
	public void exportIdleUsersData(String appName,String expMonths,String email,HttpServletRequest request,HttpServletResponse response) throws Exception;
	public void toggleMetricsTrackingPreference(String canvasId, boolean trackUserMetrics,HttpServletRequest request,HttpServletResponse response) throws Exception;
	/**
	 * getCustomJSForPortal, updateCustomJSForPortal and deleteCustomJSForPortal name their
	 * exception types fully qualified. The last two share the nested enum
	 * ClientPortalUtil.LIVE_PAGE_ACTION.
	 */
	public JSONObject getCustomJSForPortal(String pageName) throws com.zoho.creator.metaobject.MetaException;
	public void updateCustomJSForPortal(String pageName,	com.zoho.creator.edit.util.ClientPortalUtil.LIVE_PAGE_ACTION action,String data) throws com.zoho.creator.metaobject.MetaException, com.zoho.commons.file.ex.FileAccessException, java.io.IOException;
	public void deleteCustomJSForPortal(String pageName,	com.zoho.creator.edit.util.ClientPortalUtil.LIVE_PAGE_ACTION action) throws com.zoho.creator.metaobject.MetaException, com.zoho.commons.file.ex.FileAccessException;
	/**
	 * final on parameters of an abstract method has no effect, so implementations may omit or add
	 * it freely.
	 */
	public String changePortalUserEmail(final Long compId, final String compName, final String newMailId) throws Exception;
	public String deleteRole(Long roleId) throws DataAccessException;
	/**
	 * Takes many String arguments plus a boxed Long groupId that may be null, and declares no
	 * checked exception.
	 */
	public String updateBookingsUserStatus(String orgId, String userId,
			String status, String userEmail, String userName, String mailFormat, String role,
			String userZUID, Long groupId, String status2, String locale, boolean update);
	/**
	 * Returns nested LinkedHashMaps, so both levels iterate in the order the implementation
	 * inserted entries.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, String>> getBookingsUserData(final String UID);
	
	/**
	 * Takes primitive longs, so none can be null, but returns a boxed Long that may be null.
	 */
	public Long getRecordDeletionTime(long appId, long formId, long recordId) throws Exception;
	public AuthInfo getAuthInfo(Long authId) throws Exception;

	public JSONObject migrateSkillsToDB() throws Exception;
	public JSONArray fetchAllSkills(String orgId) throws Exception;
	public String addISACuser(JSONObject userDetails) throws Exception;
	public JSONArray getISACusers() throws Exception;
	public boolean deleteISACuser(String email) throws Exception;
	public String installDevZoneApp(String appName,Long appId,Long buildNo,String filePath,String orgDomain) throws Exception;
	/**
	 * oldEmail is declared Long and newEmail String, so callers must match these types exactly;
	 * the same holds in the three methods after it.
	 */
	public String modifyContactEmail(String appName,Long oldEmail,String newEmail) throws Exception;
	public String modifyServiceAccountContactEntry(String appName,Long oldEmail,Long newEmail,int newEmailDomain) throws Exception;
	public String deleteContactEntry(String appName,Long deletedEmail) throws Exception;
	public String deleteMyAppUserEntry(String appName,Long deletedEmail) throws Exception;
	
	/**
	 * The ids are primitive longs, and the SAML details and certificatePath are passed as plain
	 * strings.
	 */
	public void enablePortalSaml(long appId, long portalId, String idpUrlInput, String ssoUrl,String idpIssuer, String idpNid, String idpIssuerUid, String certificatePath)throws Exception;
	public void deletePortalSAML(long appId, long portalId, String lookUp)throws Exception;
	/**
	 * This custom-domain group returns boxed Boolean, so a result may be null besides true or
	 * false. Assigning a null result to a boolean throws NullPointerException, so callers should
	 * test for null first.
	 */
	public Boolean addAccountCustomDomain(String orgDomain) throws Exception;
	public Boolean verifyCNAMEForAccountCustomDomain(String orgDomain, Long type) throws Exception;
	public Boolean verifySSLForAccountCustomDomain(String orgDomain, Long stampId) throws Exception;
	public Boolean updateAccountCustomDomainStatus(Long domainId, String domainName, Integer newStatus) throws Exception;
	public Boolean markCustomDomainAsTrusted(String orgDomain, Long orgId) throws Exception;
	public Boolean deleteAccountCustomDomain(String orgDomain, Long orgId) throws Exception;
	public Boolean removeTrustedCustomDomain(String orgDomain, Long orgId) throws Exception;
	/**
	 * canvasID is a primitive long and isEdit a primitive flag; as above, final on these
	 * parameters binds no implementation.
	 */
	public String changePortalSenderEmail(final String appLinkName, final long canvasID, final String canvasName, final boolean isEdit) throws Exception;
	/**
	 * appNamesList is a typed List of String, and the result is reported as a String.
	 */
	public String clearThumbnailEncryptionCorruption(String zgsId,List<String> appNamesList) throws Exception;
}
