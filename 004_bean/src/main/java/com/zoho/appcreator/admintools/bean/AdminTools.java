/*
 * Declares an administrative service contract as an interface with no fields, no state and no
 * method bodies, so every behaviour comes from whatever class implements it. Results come back in
 * several forms: plain strings and booleans, maps, org.json objects and arrays, streams and byte
 * arrays, or nothing at all for methods that instead receive servlet request and response objects.
 * Many methods declare the broad checked Exception, some narrow this to persistence or SQL
 * exceptions, and some declare none. The interface itself imposes no order of calls between its
 * methods.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.creator.cpa.queryhint.FormQueryHint;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.pricing.Limit;
import com.zoho.creator.pricing.meta.Feature;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Interface methods are implicitly public and abstract, so the explicit public modifiers change
 * nothing, and an implementing class must provide a body for every declaration because none is a
 * default method.
 */
public interface AdminTools {

    public String enableApp(String appName, String ownerName, String loggedInUser) throws Exception;

    /**
     * isNotified is a boxed Boolean, so callers can pass null, and the implementation decides what
     * null means.
     */
    public Map<String, String> externalAdminChange(Map<String, String> profileMap, Boolean isNotified) throws Exception;

    public Map<Integer, Map<String, Object>> getRecordCount() throws Exception;

    /**
     * Returns a Hashtable rather than a Map, and Hashtable rejects null keys and values, so an
     * implementation cannot store a null count under any key.
     */
    public Hashtable<String, Long> getFileCount(String orgId) throws Exception;

    /**
     * Takes seven adjacent Integer limits followed by two Strings. Because the Integers share one
     * type, swapping two of them still compiles, so callers must match the positions exactly. As
     * boxed values, any of them may be null.
     */
    public boolean setLimits(String orgDomain, Integer maxDSCount, Integer maxComposite, Integer maxFormulaField, Integer maxFormulaCharacter, Integer maxVolume, Integer maxSubformField, Integer maxLookupField, String maxStorageField, String reason) throws Exception;

    /**
     * sno and value are primitive ints, so unlike the boxed limits above they can never be null
     * and must always be supplied.
     */
    public boolean updateUserProperty(String orgId, int sno, int value) throws Exception;

    public boolean deleteUserProperty(String orgId, int sno) throws Exception;

    public Map<String, Object> recordCountForApp(String appName) throws Exception;

    /**
     * Returns a raw List, so the element type is not checked at compile time, and callers must
     * cast each element themselves.
     */
    public List getCorruptedCompList(String appName, Long appViewId) throws Exception;

    /**
     * Also returns a raw List with unchecked element types, matching the previous declaration.
     */
    public List correctForAllUsers(String appName) throws Exception;

    public boolean generateJavaSrc(String domainName, String hiddenFormName) throws Exception;

    public InputStream getFileAsStream(String filePath, String downloadId, String userName) throws Exception;

    public String addfile(String workspaceName, InputStream is, String name) throws Exception;
    
    public void getReportSchemaDetails(String filePath, String dateID) throws Exception;

    /**
     * Declares only the persistence DataAccessException, which is written fully qualified even
     * though the same class is imported, so callers need not handle a general Exception.
     */
    public String setRecLnkIdAsUniqueKey(long tableId, int columnId) throws com.adventnet.persistence.DataAccessException;
    
    /**
     * Declares no checked exceptions, so an implementation must handle or wrap any checked failure
     * inside the method.
     */
    public void addOrUpdateOrgAppOwner(Long orgId, String ownerZuid);
    
    public Long getFormLinkId(String loggedInUser, String appName, String formName) throws Exception;
    
    /**
     * Returns a raw Map and declares no checked exceptions. includeDeleted is a primitive boolean,
     * so the caller must always choose a value.
     */
    public Map getScript(String workspaceName, String name, Long appVersionid, boolean includeDeleted);

    public Map<String, String> getTaskUsageList(String zone, String orgId);

    public String getVersionFilePath(Long appId, Long versionID);
        
    public boolean migrateDBScriptstoFile(Long appId, Long versionId, String loggedInUser, boolean isDropOldScripts) throws Exception;
    
    public boolean revertMigrationDBScriptstoFile(Long appId) throws Exception;
        
    public JSONObject fetchPricingDetails(String orgId) throws Exception;

    public JSONObject getFunctionFromWorkFlowID(String workFlowId) throws Exception;

    public List<JSONObject> getC5Dependencies();

    public String enableNewLiveAndCreator5(String darkMode) throws Exception;
        
    /**
     * start and limit are primitive ints, so both must be passed on every call, and zero is a
     * valid argument at the type level.
     */
    public String getAppWorkflowDetails(String orgId, String appName, String loginUser, String getProperty, int start, int limit) throws Exception;
        
    public String dsImportFromAdminTool(Long appId, String loginUser, InputStream importDataStream) throws Exception;

    public String scheduleCustomerRequestedDataExpiry(Long orgId, Long loginUserZUID, String fileName) throws Exception;
    
    public JSONObject addDKIMRecord(String domain) throws Exception;
    
    public JSONArray getDKIMDetails();
    
    /**
     * Takes an Object array, so the compiler accepts elements of any type, and the implementation
     * must check or convert each one.
     */
    public JSONArray workflowStatusMigration(Object[] workflowId, String loggedInUser) throws Exception;
    
    public String dltWFWithoutEventEntry() throws Exception;
    
    public String initiateMigration(String migrationType);

    public String revokeMigrationInitiation(String migrationType);

    public String revokeMigration(String loggedInUser);

    public String completeMigration(String loggedInUser);

    /**
     * Receives both the servlet request and response and also returns a String, so a caller gets a
     * value back as well as passing in the response.
     */
    public String generatePdf(HttpServletRequest request, HttpServletResponse response, String fileUID);
    
    public JSONObject getLookupFieldReferenceComponents(String filterType, String filterName) throws com.adventnet.persistence.DataAccessException, org.json.JSONException;

    public String updateLookupFieldReferenceComponents(JSONObject jSONObject) throws com.adventnet.persistence.DataAccessException;
    
    public String deleteVerifiedEmail(String[] emailIdList) throws com.adventnet.persistence.DataAccessException;
    
    public String addVerifiedEmail(String emailId) throws com.adventnet.persistence.DataAccessException;
    
    public String deleteDKIMDomain(String[] domainNameList) throws com.adventnet.persistence.DataAccessException;

    public JSONArray mapWorkflowID(Object[] workflowId) throws Exception;

    public JSONObject switchScheduleWFTimeZone(Object[] scheduleIdSet, String timeZone) throws Exception;

    public String dltWFWithoutViewFunctionEntry() throws Exception;
    
    public String dltAction(Long actionId) throws Exception;
    
    public JSONObject eventTypeMigration(Long actionId) throws Exception;
    
    /**
     * toBeState is a primitive int. The signature does not restrict its range, so which values are
     * accepted depends on the implementation.
     */
    public JSONArray enableOrDisableScheduleWf(Long wfId, int toBeState) throws Exception;
        
    public JSONObject restoreZFSFile(String path, String versionId, String[] allowedUserId, boolean isPathSpecified) throws Exception;
        
    public boolean updateRecordLimit(Long orgId, Long newRecordCount) throws Exception;

    public JSONObject fetchJobDetails(List<Long> jobIdList, String fetchAllVersions) throws Exception;  
    
    /**
     * The three Long parameters here are ordered appId, AppHideTableId, appLevelId, while the next
     * declaration uses the reverse order, AppLevelId, AppHideTableId, appId. All three share the
     * type Long, so passing them in the wrong order still compiles.
     */
    public JSONObject getBlueprintJobs(Long appId, Long AppHideTableId, Long appLevelId) throws Exception;  

    public JSONObject getBlueprintJobDetails(Long AppLevelId, Long AppHideTableId, Long appId) throws Exception; 

    /**
     * Takes only the level and hidden-table identifiers, in the same order as the previous
     * declaration but without appId.
     */
    public JSONObject getBlueprintDetails(Long appLevelId, Long AppHideTableId) throws Exception; 
    
    public JSONObject getCloudFunctionCode(String appName, String fileName, String versionId) throws Exception; 
    
    public JSONObject getPersonalAppNamesAndId() throws Exception;
        
    public JSONObject getIntegrationFormNameWithId(String ruleName) throws Exception;
    
    public Long updateIntegrationFormLinkId(String keyColumn) throws Exception;
    
    public String deleteSolution(String solutionId) throws Exception;

	/**
	 * Returns a primitive long, so the signature cannot express "no result" as null.
	 */
	public long deleteFormCacheRedisKey(String appOwner, String appName) throws Exception;
    
    public void dropFormCache(String baseMethodName) throws Exception;
    
    public long getFormValidityCacheModifiedTime(String orgId) throws Exception;
    
    public Map<String, String> getDetailsOfUserAndAppPerf(HttpServletRequest request, long startTime) throws Exception;
    
    /**
     * index_length is a boxed Integer and may therefore be null, while option is a primitive int
     * that must always be given.
     */
    public String createOrDropIndexForFormTable(String tableName, String colName, String index_name, Integer index_length, int option) throws Exception;

    public void insertQueryHints(FormQueryHint formQueryHint) throws Exception;

    public List<FormQueryHint> getFormQueryHints(Long formId) throws Exception;

    /**
     * Overloaded with the next declaration. A call with one Long argument binds here at compile
     * time, and a call with a Long and a String binds to the other.
     */
    public FormQueryHint getQueryIndexHints(Long formId) throws Exception;

    /**
     * The second overload adds a String key alongside the Long identifier, and returns the same
     * FormQueryHint type as the single-argument form.
     */
    public FormQueryHint getQueryIndexHints(Long viewId, String tableColumnsKey) throws Exception;

    public void deleteFormQueryHint(Long hintRowId) throws Exception;
    
    public JSONObject getActionConfig(String isName, String workFlowId, String loggedInUser) throws Exception;
    
    public boolean updateActionConfigRefId(Long actionId, Long oldrefId) throws Exception;
    
    public JSONObject getDatasources() throws Exception;

    public JSONObject fetchServiceModuleReferences(Long appId) throws Exception;

    public void updateCurrentFileLimit(long newDfsLimit) throws Exception;

    public String configureBotUser() throws Exception;

    public String changeCheckoutPageDetails(String oldUrlId, String pageDotsId) throws Exception;

    public String getCheckoutWebhookDetails() throws Exception;

    public String configureCheckoutWebhook(String webhookURL) throws Exception;

    public String changeCheckoutOrgDetails(String oldOrgId, String newOrgId, String country, boolean enableWebhook) throws Exception;

    public String checkHostedPageStatus(String deletedFormId, String newSubformId, Long workflowId, boolean enableRenewalSub) throws Exception;

    public JSONObject getCheckoutOrgReferences() throws Exception;

    public String getC4PaymentHiddenAppDetails() throws Exception;

    public String getC4PaymentConfiguredForms(String status) throws Exception;

    public int deleteC4Payments(String[] formLinkIdArray) throws Exception;

    public String deleteZCPaymentField(String appId, Long formId) throws Exception;

    public String renameC4PaymentHiddenForm(String linkName, Long formId, Long workflowId, String status, String oldNewForm) throws Exception;
    	
    /**
     * Returns the whole content as one byte array rather than a stream, so the full data is held
     * in memory at once.
     */
    public byte[] getVersionFile(String versionFilePath) throws Exception;

    public void toggleEnvironments() throws Exception;

    /**
     * Declares no exceptions, unlike toggleEnvironments above it, which declares Exception.
     */
    public String checkEnvironments();

    public JSONObject getIntegrationFormDatasourceInfo(Long wfId) throws Exception;
    
    public JSONObject getConnectionReferencesInfo(String iuid) throws Exception;

    public JSONObject getConnections(String keyColumn) throws Exception;

    public JSONObject getIntegrationFormSectionInfo(Long wfId) throws Exception;

    public boolean toggleSectionComponentHidden(Long sectionId) throws Exception;    

    public boolean toggleSectionHiddenValue(Long componentId) throws Exception;

    public void markBookingsUserAsActive(String userId, Long orgId) throws Exception;
    
    public JSONObject checkMigrationLimitations() throws Exception;
    
    public boolean hasZohoDirectoryIntegration() throws Exception;
    
    public List<JSONObject> fetchResettingLimitUsageDetail(String type, String zuis,String limitType) throws Exception;
    
    public JSONObject executeApi(Long appId, Long apiLinkId,JSONObject docs,JSONObject apiInputs) throws Exception;
    
    public JSONObject getCurrentClientVersionDetails(String appName, String ownerName) throws Exception;

    public void individualClientPublish(String workspaceName, String ownerName) throws Exception;

    public void stopMajorUpdate(String majorVersion) throws Exception;

    public void resumeMajorUpdate(String majorVersion) throws Exception;
    
    public void installGaleryApp(Long appId, Long packageRowId) throws Exception;
    
    public String fetchBookingsAccountsDetails(String loggedInUser) throws Exception;

    public String deleteInactiveBookingsAccounts(String type, String zuids, String remarks);

    public JSONObject workflowLinkNameMigration(Long owner, Long workflowId, String loggedInUser) throws Exception;

    public JSONObject migrateAllHiddenWorkflows(Long formId) throws Exception;

    public List<Long> fetchZuids();

    public List<String> fetchNotAcceptedUsers();

    public Map<Long,String> getPortalZuidsMap(String primaryUserZuid);

    /**
     * Has no public modifier but is still public, because every interface method is implicitly
     * public.
     */
    void updateSequenceNumber(Long minSeqNumber, Long formLinkId, Integer seqNumber, Integer type) throws DataAccessException;

    public void deleteFilePreview(String filePath) throws Exception;
  
    /**
     * Declares three specific checked exceptions instead of Exception, so callers may handle SQL,
     * query-construction and persistence failures separately. The exists flag is a primitive
     * boolean.
     */
    public void dropTableIndex(String tableName, String indexName,boolean exists) throws SQLException, QueryConstructionException, DataAccessException;

    public List<JSONObject> getplatformProductionReview(String reviewType,String statusType) throws Exception;

    public void updateReviewStatus(Long requestRowId,String status,String rejectedReason) throws Exception;

    public List<JSONObject> getInstalledPackages(Long orgId,String pkgName) throws Exception;

    public List<JSONObject> getServiceAccountDetails(String appName,String workflowName) throws Exception;

    public void changeOwnerBookings(Long oldOwnerId, Long newOwnerId) throws Exception;

    public String getPublishedCompList(HttpServletRequest request, String compType, String keyID, String key, String packageId);

	public String getPackagesDetailsHelper(HttpServletRequest request, HttpServletResponse response,String type);

	public void delEnvLock(HttpServletRequest request, HttpServletResponse response);

	public void getEnvAppDiff(HttpServletRequest request, HttpServletResponse response) throws Exception;

	public void updateEnvAppStatus(String orgId, long envApp, int mode);

	public void updateWebAppStatusHelper(String ownerName, long versionId, int state);

	public void fetchChangesHelper(String linkName, String from, String to, HttpServletResponse response) throws Exception;

	public void doMockPublish(String ownerName, HttpServletRequest request, HttpServletResponse response) throws Exception;

	public void doPublish(String loggedInUser, String linkName, HttpServletRequest request,HttpServletResponse response) throws Exception;

	public void getModifiedAppsHelper(String ownerName, HttpServletResponse response) throws Exception;

	public void getPubPackages(String type, HttpServletResponse response) throws Exception;

	public void pkgValidation(List<Long> pkgRowList, HttpServletResponse response) throws Exception;

	public void installPrevalHelper(List<Long> pkgRowList, HttpServletResponse response) throws Exception;

    public void handleDefaultWorkspaceForDeletedUser(Long primaryOwnerZuid, Long ownerZuid) throws Exception;

    /**
     * Returns a primitive int and declares the persistence, ZCL SQL and JDBC SQL exceptions
     * separately.
     */
    public int deleteSharedUsers(String orgID, Long[] sharedUserZuids) throws com.adventnet.persistence.DataAccessException, ZCLSQLException, SQLException;

	public JSONObject getEnvDetailsHelper(String packageId, HttpServletRequest request) throws Exception;

	public void getVersionHist(String primaryUserId, String appId, String userId, String accessorEmailId, String remark, List<String> owner, HttpServletResponse response) throws Exception;

	public void changesetVal(String primaryUserId, JSONArray row, JSONArray row1, HttpServletResponse response) throws Exception;

	/**
	 * Declares Throwable, so any caller must catch or redeclare Throwable, which also covers
	 * Errors and not only Exceptions.
	 */
	public void adlmCompHist(Long ownerZuid, String ownerName, Long appId, Integer scriptModificationRequired, int featureId, Long userZuid, HttpServletResponse response) throws Throwable;

	public void getPublishStatusHelper(String compZuid, String publisherName, HttpServletResponse response) throws Exception;

	public void getPkgAppVersions(String pubId, String currentVersion, HttpServletResponse response) throws Exception;

	public void adlmCompStatusHelper(String ownerName, String type, String primaryOwnerName, HttpServletResponse response) throws Exception;

	public void triggerADLMScheduleHelper(Long ownerZuid, HttpServletResponse response) throws Exception;

	/**
	 * Accepts a prepared SelectQuery from the persistence query library and returns one map per
	 * result entry, keyed by String.
	 */
	public List<Map<String, Object>> installAppProgressHelper(SelectQuery query) throws Exception;

	public void downloadPkgVersZipHelper(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * appZuid is a String array, while other methods in this interface take zuids as Long. The two
	 * boolean parameters sit next to each other, so swapping them still compiles.
	 */
	public void delAppEditModeLock(String linkName, String appId, String[] appZuid, boolean allAppsToSessionInactive, boolean isOwnerLock, HttpServletResponse response) throws Exception;

    public void compQueryPageHelper(String owner, Long appId, HttpServletRequest request);

    public void appQueryPageHelper(HttpServletRequest request, String appId, String keyID);

    /**
     * Every parameter is a primitive, so none can be null, and the only declared failure is
     * DataAccessException.
     */
    public boolean addBetaFeature(int sno, int type, long zuid, long callerZuid) throws DataAccessException;

    public Row getFirstTransactionRow() throws DataAccessException;

    public JSONObject getUserDetails(Long zgsId, String gcmId, Long zuId, JSONObject loggedInUserJSON) throws Exception;
    
    public Map<Integer, Map<String, Long>> getUsageLimitDetails(int serviceId) throws Exception;

	/**
	 * Returns a primitive long for the given Limit, so the signature cannot express "absent" as
	 * null.
	 */
	public long getMaxLimit(Limit limit) throws Exception;

	/**
	 * Overloaded with the Feature-based form below. Neither overload declares checked exceptions,
	 * and an int argument binds here at compile time.
	 */
	public boolean isFeatureEnabled(int featureId);

	public Integer getCurrentPlanNo() throws Exception;

	/**
	 * Takes a Feature object instead of an int identifier. A call with a null literal would be
	 * ambiguous only if an Integer overload existed, so here it resolves to this Feature overload.
	 */
	public boolean isFeatureEnabled(Feature featureByName);

	/**
	 * Declares only SQLException and returns a primitive int count.
	 */
	public int getCustomersCount() throws SQLException;

	public ZCService getService(Long serviceId) throws Exception;

	/**
	 * Returns a primitive int and declares Exception, unlike getCustomersCount, which narrows its
	 * failure to SQLException.
	 */
	public int getRestrictedCustomersCount(Long serviceId) throws Exception;

	/**
	 * Returns a boxed Long and declares no exceptions, so the type allows null, and callers that
	 * unbox the result into a long should account for that.
	 */
	public Long getComplementaryCustomersCount();

}
