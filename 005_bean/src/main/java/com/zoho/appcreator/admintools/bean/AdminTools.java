/*
 * Declares the administrative operations an implementing bean must supply, with no state, fields
 * or code of its own, so every behaviour and side effect lives in the implementations. Callers
 * pass application or form link names, numeric ids, flags, streams, and sometimes the servlet
 * request and response. They get back JSON, maps, lists, strings, booleans or nothing. Many
 * methods declare a bare checked Exception, so callers must handle broad failures, while some
 * narrow this to persistence or JSON exceptions or declare none. The contract fixes no order in
 * which the methods must be called.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.commons.file.ex.FileAccessException;
import com.zoho.creator.cpa.queryhint.FormQueryHint;
import com.zoho.creator.edit.util.ClientPortalUtil;
import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.query.ServiceModuleQuery;
import com.zoho.creator.metaobject.MetaException;
import com.zoho.creator.migration.blueprint.runner.BlueprintFieldMigration;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface AdminTools {
	String enableApp(String appName, String requestedFrom, String orgId) throws Exception;
	/**
	 * The rollBack flag is a boxed Boolean, so a caller may pass null; what null means is left to
	 * the implementation.
	 */
	Map<String, String> externalAdminChange(Map<String, String> appFormCompDetails, Boolean rollBack) throws Exception;
	/**
	 * Results come back nested: an Integer-keyed outer map holds string-keyed inner maps whose
	 * values are plain Objects, so callers must cast each value they read.
	 */
	Map<Integer, Map<String, Object>> getRecordCount() throws Exception;
	/**
	 * A Hashtable rejects null keys and values with a NullPointerException, so an implementation
	 * cannot report an absent count as null in this map.
	 */
	Hashtable<String, Long> getFileCount(String requestedFrom) throws Exception;
	boolean updateUserProperty(String appName, int userPropertyId, int userPropertyValue) throws Exception;
	boolean deleteUserProperty(String appName, int userPropertyId) throws Exception;
	
	Map<String, Object> recordCountForApp(String appName)throws Exception;
	JSONObject fetchRecordCountForAllApps(int limit, int startingOffset,boolean fetchByDeploy) throws Exception;
	/**
	 * The raw List return leaves the element type unfixed by the contract, so callers must cast
	 * each element; the same holds for correctForAllUsers below.
	 */
	List getCorruptedCompList(String appLinkName, Long fromTypeLinkId) throws Exception;
	List correctForAllUsers(String appLinkName) throws Exception;

	boolean generateJavaSrc(String requestFrom, String pkgName) throws Exception;

	/**
	 * The returned InputStream passes to the caller, which must close it to release whatever it
	 * reads from.
	 */
	InputStream getFileAsStream(String appLinkName, String formLinkName, String moduleName) throws Exception;

	/**
	 * The contract does not say whether the implementation or the caller closes the passed
	 * InputStream, so callers should check the implementing class before relying on either.
	 */
	String addfile(String path, InputStream inputStream, String moduleName) throws Exception;

	void getReportSchemaDetails(String appLinkName, String reportName) throws Exception;
	
	/**
	 * Only DataAccessException is declared here, so any other failure reaching the caller must be
	 * unchecked.
	 */
	String setRecLnkIdAsUniqueKey(long formLinkId, int columnNumberToWhichRecLnkIdHasToBeSet) throws DataAccessException;

	/**
	 * No checked exception is declared and nothing is returned, so a caller cannot learn of
	 * failure except through an unchecked exception.
	 */
	void addOrUpdateOrgAppOwner(Long orgId, String email);
	
	Long getFormLinkId(String appLinkName, String formDisplayName, String componentType) throws Exception;
	/**
	 * The raw Map return and the lack of declared exceptions push both type checking and failure
	 * handling onto the caller.
	 */
	Map getScript(String scriptOwnerName, String scriptAppName, Long scriptOwnerId, boolean isAutoFixScriptOn);
	Map<String, String> getTaskUsageList(String taskType, String requestFrom);
	String getVersionFilePath(Long appLinkId, Long versionId);
	boolean migrateDBScriptstoFile(Long appLinkId, Long versionId, String serverDetails, boolean isHatForFileUpload) throws Exception;
	boolean revertMigrationDBScriptstoFile(Long appLinkId) throws Exception;
	JSONObject fetchPricingDetails(String pricingType) throws Exception;
	JSONObject getFunctionFromWorkFlowID(String isUpdatePricingCandidate) throws Exception;

	List<JSONObject> getC5Dependencies();

	String enableNewLiveAndCreator5(String appLinkName) throws Exception;

	String getAppWorkflowDetails(String appLinkName, String arrayOfWorkflowIds, String getWorkflowRef, String getPricindingCandWOV1Wf, int offset, int numberOfEntries) throws Exception;

    String dsImportFromAdminTool(Long appLinkId,String dataFileLinkName,InputStream fileContent) throws Exception;

    String scheduleCustomerRequestedDataExpiry(Long orgId, Long deletionIn, String requestId) throws Exception;

    JSONObject addDKIMRecord(String domain) throws Exception;

    JSONArray getDKIMDetails();

    JSONArray workflowStatusMigration(Object[] aryobject,String status) throws Exception;
    
    String dltWFWithoutEventEntry() throws Exception;

	/**
	 * JSONException from org.json is declared alongside DataAccessException, so callers must
	 * handle both checked types.
	 */
	JSONObject getLookupFieldReferenceComponents(String appLinkName, String fieldLinkName) throws DataAccessException, JSONException;

    String updateLookupFieldReferenceComponents(JSONObject refComps) throws DataAccessException;

    String deleteVerifiedEmail(String[] emailID) throws DataAccessException;

    String addVerifiedEmail(String emailID) throws DataAccessException;

    String deleteDKIMDomain(String[] domainIds) throws DataAccessException;

    String validateDKIMRecord(long domainId) throws DataAccessException;
    
    JSONArray mapWorkflowID(Object[] data) throws Exception;
    
    JSONObject switchScheduleWFTimeZone(Object[] workflowIDs,String newTimeZone) throws Exception;

    String dltWFWithoutViewFunctionEntry() throws Exception;
    
    String dltAction(Long workflowId) throws Exception;

    JSONObject eventTypeMigration(Long apiWorkflowId) throws Exception;

    JSONArray enableOrDisableScheduleWf(Long appLinkId,int status) throws Exception;
	JSONObject  restoreZFSFile(String fieldLinkName,String fileName, String[] recordLinkNames, boolean replace)throws Exception;

    boolean updateRecordLimit(Long recordLimit, Long appLinkId) throws Exception;

    /**
     * fetchJobDetails and deleteScheduleJob take the same List<Long> of job ids plus a
     * requestedFrom string, so one list can be passed to both.
     */
    JSONObject fetchJobDetails(List<Long> jobIdList,String requestedFrom) throws Exception;

    void deleteScheduleJob(List<Long> jobIdList,String requestedFrom) throws Exception;

    JSONObject getBlueprintJobs(Long appLinkId, Long appOwnerId, Long formId) throws Exception;

    JSONObject getBlueprintJobDetails(Long appLinkId, Long appOwnerId, Long jobId) throws Exception;

	JSONObject getBlueprintDetails(Long appLinkId, Long appOwnerId) throws Exception;

	/**
	 * migrateBlueprintV2 and postHandlerBlueprintV2Migration both take a
	 * BlueprintFieldMigration.MigrationContext, so one context object can be shared between the
	 * two calls.
	 */
	void migrateBlueprintV2(Long appId, BlueprintFieldMigration.MigrationContext migrationContext, Long blueprintId) throws Exception;

	void postHandlerBlueprintV2Migration(Long appId, BlueprintFieldMigration.MigrationContext mc) throws Exception;

	JSONObject getCloudFunctionCode(String appLinkName, String googleNameSpace, String functionLinkName) throws Exception;

	JSONObject updateDeployConfig(String appLinkName, String deployConfigCSV) throws Exception;

    JSONObject showDeployConfig(String appLinkName, String paramName) throws Exception;

    boolean changeZeptoMailSyncStatus(int orgId, boolean syncToZoho) throws Exception;

    JSONObject getPersonalAppNamesAndId()throws Exception;

    boolean removeAuthorization(Long authLinkId) throws Exception;

    JSONArray fetchUserAuthorization(Long expiredUserZuid) throws Exception;

    boolean dissociateUserAuthorization(Long expiredUserZuid, Long authLinkId) throws Exception;

	JSONObject getIntegrationFormNameWithId(String appName) throws Exception;

	Long updateIntegrationFormLinkId(String keyId) throws Exception;

	String deleteSolution(String deleteSolutions) throws Exception;

	/**
	 * The primitive long return cannot be null, so the implementation must pick a number for every
	 * outcome.
	 */
	long deleteFormCacheRedisKey(String appName, String formName) throws Exception;

	void dropFormCache(String fromatCache) throws Exception;

	long getFormValidityCacheModifiedTime(String fromatCache) throws Exception;

	Map<String, String> getDetailsOfUserAndAppPerf(HttpServletRequest request, long appLinkId) throws Exception;

	void insertQueryHints(FormQueryHint formQueryHint) throws Exception;

	List<FormQueryHint> getFormQueryHints(Long formLinkId) throws Exception;

	/**
	 * Two overloads share this name, one taking only the form link id and one also taking an index
	 * name; Java picks between them by argument count at compile time.
	 */
	FormQueryHint getQueryIndexHints(Long formLinkId) throws Exception;

	FormQueryHint getQueryIndexHints(Long formLinkId, String indexName) throws Exception;

	void deleteFormQueryHint(Long formLinkId) throws Exception;

	JSONObject getActionConfig(String actionLinkName, String actionType, String workflowType) throws Exception;

	boolean updateActionConfigRefId(Long appId, Long actionId) throws Exception;

	JSONObject getDatasources() throws Exception;

    JSONObject fetchServiceModuleReferences(Long serviceModuleId) throws Exception;

	void updateCurrentFileLimit(long orgId) throws Exception;

    String configureBotUser() throws Exception;

	String changeCheckoutPageDetails(String zuid, String appinfo) throws Exception;;

	String getCheckoutWebhookDetails() throws Exception;

	String configureCheckoutWebhook(String webhookLinkName, String webhookEvents) throws Exception;

	String editCheckoutWebhook(String webhookId, String webhookLinkName) throws Exception;

	String changeCheckoutOrgDetails(String orgId, String orgName, String liveEmail, boolean trialExtn) throws Exception;

	String checkHostedPageStatus(String orgLinkId, String pageId, Long eventTime, boolean overrideCheck) throws Exception;

	JSONObject getCheckoutOrgReferences() throws Exception;
	
	JSONObject getCheckoutTransactionDetails(String requestId)throws Exception;

	String getC4PaymentHiddenAppDetails() throws Exception;

	String getC4PaymentConfiguredForms(String payFormLn) throws Exception;

	int deleteC4Payments(String[] decodedPayFormLns) throws Exception;

	String deleteZCPaymentField(String payFieldLn,Long compType) throws Exception;
	
	String renameC4PaymentHiddenForm(String paymentFormDispName, Long paymentFormLinkId, Long paymentFormCompId, String currentTable, String zoneLogTable) throws Exception;

	/**
	 * The whole file comes back as a byte array, so unlike getFileAsStream the full content is
	 * held in memory at once.
	 */
	byte[] getVersionFile(String versionPath) throws Exception;

    void toggleEnvironments() throws Exception;

	String checkEnvironments();
		
	JSONObject getIntegrationFormDatasourceInfo(Long formLinkId) throws Exception;

	JSONObject getConnectionReferencesInfo(String connectionName) throws Exception;

	JSONObject getConnections(String serviceName) throws Exception;

	JSONObject getIntegrationFormSectionInfo(Long fieldLinkId) throws Exception;

	boolean toggleSectionComponentHidden(Long formLinkId) throws Exception;

	boolean toggleSectionHiddenValue(Long formLinkId) throws Exception;    

	void markBookingsUserAsActive(String bookingsId, Long appId)throws Exception;

  	JSONObject checkMigrationLimitations() throws Exception;
    
    boolean hasZohoDirectoryIntegration() throws Exception;

	List<JSONObject> fetchResettingLimitUsageDetail(String limitType, String orgId, String appUsers)
			throws Exception;
	JSONObject executeApi(Long apiId, Long appLinkId, JSONObject params, JSONObject options, int format)
			throws Exception;

	/**
	 * The result is a StringWriter, so callers read the built text through toString.
	 */
	StringWriter getAppDS(String appName) throws Exception;

	IntegResponseInfo executeAction(ServiceModuleQuery serviceModuleQuery, String systemConnectionID, String actionID)
			throws Exception;

    JSONObject getCurrentClientVersionDetails(String appLinkName,String os) throws Exception;
    

	void individualClientPublish(String appLinkName, String os) throws Exception;

    void stopMajorUpdate(String appLinkName) throws Exception;

    void resumeMajorUpdate(String appLinkName) throws Exception;
    
    void initiateActiveUsersMajorUpdate(int rowsLimit, String appLinkName) throws Exception;

	JSONObject workflowLinkNameMigration(Long workflowId, Long appLinkId, String showWarning) throws Exception;

	JSONObject migrateAllHiddenWorkflows(Long appLinkId) throws Exception;

	List<Long> fetchZuids();

	List<String> fetchNotAcceptedUsers();
	
	Map<Long,String> getPortalZuidsMap(String portalLinkName);

	List<HashMap<String, Object>> getFormRelatedReferences(String appLinkName, String formLinkName, String compLinkName, String compName, String selectLinkPref) throws Exception;

	/**
	 * The two sequence arguments are boxed Integers, so either may be null.
	 */
	void updateSequenceNumber(Long fieldId, Long linkId, Integer minSequenceNumber, Integer minSubsequenceNumber) throws DataAccessException;

	
	void deleteFilePreview(String relativePath) throws Exception;
	/**
	 * Three specific checked exception types are declared instead of a bare Exception.
	 */
	void dropTableIndex(String dropTblIndexName, String dropTblName, boolean dropTblIndexesSet) throws SQLException, QueryConstructionException, DataAccessException;

	String enableCustomSorting(String appLinkName, String formLinkName, String userName, boolean includeDeleted) throws Exception;

	String migrateCompositeSubFields(String[] iterator, boolean migrateForFunction) throws Exception;

	String deleteAutoCreatedSections(String formDisplayName, String[] compDisplayNames)throws Exception;

	String deleteColumnDetailsEntries(String appLinkName, String[] formListItem) throws Exception;

	String updateFormStatus(String actionType, String optionValue, int formSuccessCount, boolean forceStatusUpdate) throws Exception;

	List<JSONObject> getplatformProductionReview(String appLinkName, String appVersion) throws Exception;

	void updateReviewStatus(Long versionId, String aryList, String requestType) throws Exception;

	List<JSONObject> getInstalledPackages(Long orgId, String limit)throws Exception;
	
	List<JSONObject> getServiceAccountDetails(String newEmail, String requestTest) throws Exception;
	
	void changeOwnerBookings(Long serviceId, Long staffId) throws Exception;

	/**
	 * Most helpers from here on receive the servlet request or response; a method that returns
	 * void can only deliver output through those arguments or through side effects.
	 */
	String getPublishedCompList(HttpServletRequest request, String appLinkName, String orgName, String getList, String lazy);

 	String getPackagesDetailsHelper(HttpServletRequest request, HttpServletResponse response, String packageName);

	void delEnvLock(HttpServletRequest request, HttpServletResponse response);

	void getEnvAppDiff(HttpServletRequest request, HttpServletResponse response) throws Exception;

	void updateEnvAppStatus(String appLinkName, long envId, int channelType);

	void updateWebAppStatusHelper(String appLinkName, long webAppId, int appType);

	void fetchChangesHelper(String oldEnv, String newEnv, String appLinkName, HttpServletResponse response) throws Exception;
	void doMockPublish(String appLinkName, HttpServletRequest request, HttpServletResponse response) throws Exception;

	void doPublish(String appLinkName, String user, HttpServletRequest request, HttpServletResponse response) throws Exception;

	void getModifiedAppsHelper(String userName, HttpServletResponse response) throws Exception;

	void getPubPackages(String packageName, HttpServletResponse response) throws Exception;

	void pkgValidation(List<Long> newList, HttpServletResponse response) throws Exception;

	void installPrevalHelper(List<Long> packageIds, HttpServletResponse response) throws Exception;

	void handleDefaultWorkspaceForDeletedUser(Long requestingAppLinkId, Long requestingOrgId) throws Exception;

	/**
	 * Three checked exception types are declared, and the int return lets the implementation
	 * report a number for the given user id array.
	 */
	int deleteSharedUsers(String appName, Long[] userIds) throws DataAccessException, ZCLSQLException, SQLException;

	JSONObject getEnvDetailsHelper(String envName, HttpServletRequest request) throws Exception;

	JSONObject getDependentApps(HttpServletRequest request) throws Exception;

	JSONObject getAppReferences(String appName, HttpServletRequest request) throws Exception;

	void getVersionHist(String appName, String optionName, String canvasEdit, String pkgId, String pkgVersion, List<String> ownerName, HttpServletResponse response) throws Exception;

	void changesetVal(String appName, JSONArray changesetMap, JSONArray recipientSet, HttpServletResponse response) throws Exception;

	/**
	 * Declaring Throwable forces callers to catch or rethrow Throwable itself, which also covers
	 * Errors, not only Exceptions.
	 */
	void adlmCompHist(Long envId, String compName, Long mockOwnerId, Integer creationVersion, int cdcVersion, Long userId, HttpServletResponse response) throws Throwable;

	void getPublishStatusHelper(String appName, String sourceEnv, HttpServletResponse response) throws Exception;

	void getPkgAppVersions(String appName, String fromVersion, HttpServletResponse response) throws Exception;

	void adlmCompStatusHelper(String portalName, String pageName, String clientPageName, HttpServletResponse response) throws Exception;

	void triggerADLMScheduleHelper(Long appId, HttpServletResponse response) throws Exception;

	/**
	 * The SelectQuery is built by the caller, and rows come back as a list of string-keyed maps.
	 */
	List<Map<String, Object>> installAppProgressHelper(SelectQuery selectQuery) throws Exception;

	void downloadPkgVersZipHelper(HttpServletRequest request, HttpServletResponse response) throws Exception;

	void delAppEditModeLock(String appLinkName, String userName, String[] fileName, boolean restoreLock, boolean setEditLock, HttpServletResponse response) throws Exception;

	void compQueryPageHelper(String userDisplayName, Long envIdFromForm, HttpServletRequest request);

	void appQueryPageHelper(HttpServletRequest request, String key, String value);
    
	boolean addBetaFeature(int orgId,int featureId, long timeZoneMappingEntryTime,long featureEndTime) throws DataAccessException;

	/**
	 * Returns a persistence Row instead of a JSON or map type, so callers read columns through the
	 * Row API.
	 */
	Row getFirstTransactionRow() throws DataAccessException;

	JSONObject getUserDetails(Long userID,String identityProviderName,Long zuid,JSONObject optionalInfo)throws Exception;
	/**
	 * No checked exception is declared, so the implementation must deal with lookup failures
	 * itself or throw unchecked ones.
	 */
	boolean isFeatureEnabled(int orgId);

	String getCompRelationshipsHelper(String appLinkName, HttpServletRequest request, String componentDisplayName, String memberName, String reportQuery) throws Exception;

	void updateUsageLimitForComplementaryUser(long orgId) throws Exception;

	String setSecurityLevelForHTMLTags(Long orgId) throws Exception;
	Map<String, Object> changePortalSubDomain(String portalName, String appName, String portalPassword,  HttpServletRequest request) throws Exception;

	String deleteAllSections(long formId) throws Exception;

	String deleteSections(String formDisplayName) throws Exception;

	String deleteSectionComp(String fieldLinkName, String componentLinkName) throws Exception;

	String pageIdUpdate(String appLinkName, String pageId)throws Exception; 
    
    String addSectionCompEntry(String sectionDisplayName,String inlineFormDispName,String inlineFormLinkName)throws Exception;

	String uploadCodeSignFiles(HashMap<String, String> requestMoments,List<UploadedFileItem> uploadedFileList) throws Exception;

	String updateDeepLinkSHA(Long appLinkId, int deviceType, String sha256);

	JSONObject validateAppExport(Long appid ,String appLinkName) throws Exception;

	JSONObject fetchSystemConnectionDetails(String connectionId) throws Exception;

	void doSystemIntegrationAction(String sysId, String connectionId, JSONObject actionParameter, boolean hasCallback) throws Exception;

    void addSMSTemplate(String smsTemplateLinkName)throws Exception;

	Map<String, Object> getPortalSMSTemplates(String siteLinkName) throws Exception;

	void linkSMSTemplateswithPortal(String smsTemplateLinkName, String siteLinkName) throws Exception;

	void populateDemoUsers(Integer clientId) throws Exception;

	void updateDefaultPortalDomain(Long appId) throws Exception;

	/**
	 * updateProfile takes an int order number while updateRole below takes a boolean in the
	 * matching slot; both declare only DataAccessException.
	 */
	String updateProfile(Long portalId, Long appId, String pageLinkName, String profileDes,
                                String isDefault, String isAllPages, int profileOrderNo)throws DataAccessException;

    String updateRole(Long portalId, Long appId, String roleName, Long customProfileId,
                                String argumentArr, boolean roleOrderNo)throws DataAccessException;

    String deleteProfile(Long profileId)throws DataAccessException;

	JSONObject getCustomJSForPortal(String portalName) throws MetaException;

	/**
	 * The action type is the nested ClientPortalUtil.LIVE_PAGE_ACTION type, and
	 * deleteCustomJSForPortal takes the same type, so both choose their page action in the same
	 * way.
	 */
	void updateCustomJSForPortal(String portalName, ClientPortalUtil.LIVE_PAGE_ACTION actionType, String customInfo) throws MetaException, FileAccessException, IOException;

	void deleteCustomJSForPortal(String portalName, ClientPortalUtil.LIVE_PAGE_ACTION actionType) throws MetaException, FileAccessException;

	String changePortalUserEmail(Long portalID,String portalUserName,String newEmailId)throws Exception;

	String deleteRole(Long roleId)throws DataAccessException;

	/**
	 * This takes twelve arguments, declares no checked exception and reports its outcome as a
	 * String.
	 */
	String updateBookingsUserStatus(String serviceAccountLinkName,String userName,String firstName,String lastName,String emailAddress,String phoneNumber,String role,String status,Long appId,String timeZone,String locale,boolean redirectAfterUpdate);

	/**
	 * The LinkedHashMap return type, for both the outer and inner maps, means iteration follows
	 * insertion order.
	 */
	LinkedHashMap<String, LinkedHashMap<String, String>> getBookingsUserData(String serviceAccountLinkName);


}
