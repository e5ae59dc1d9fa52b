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
import com.zoho.creator.iengine.dto.connection.AuthInfo;
import com.zoho.creator.iengine.query.ServiceModuleQuery;
import com.zoho.creator.metaobject.MetaException;
import com.zoho.creator.migration.blueprint.runner.BlueprintFieldMigration;

import java.io.IOException;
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
 * Interface methods are implicitly public and abstract, so the "public" keyword that some methods
 * below carry and others omit changes nothing. Every implementing method must itself be declared
 * public.
 */
public interface AdminTools {

	public String enableApp(String appLinkName, String appName, String plan) throws Exception;

	public String renameApp(Long newCreatorUserId, Long appId, String newAppName, boolean isEnablePricing) throws Exception;

	/**
	 * The Boolean parameter is boxed, so callers can pass null. Unboxing it in an implementation
	 * without a check throws NullPointerException.
	 */
	public Map<String, String> externalAdminChange(Map<String, String> map, Boolean enablePartialComment) throws Exception;

	public Map<Integer, Map<String, Object>> getRecordCount() throws Exception;

	/**
	 * The return type is Hashtable, which rejects null keys and null values. Implementations
	 * cannot put a missing count in as null, so callers never see a null value for a key that is
	 * present.
	 */
	public Hashtable<String, Long> getFileCount(String appLinkName) throws Exception;

	public boolean updateUserProperty(String toAddUser, int applicationId, int propertyValue) throws Exception;

	public boolean deleteUserProperty(String toAddUser, int applicationId) throws Exception;

	public Map<String, Object> recordCountForApp(String appLinkName) throws Exception;

	public JSONObject fetchRecordCountForAllApps(int start, int end, boolean isUnderLimit) throws Exception;

	/**
	 * The list is a raw List, so elements come out as Object. Callers have to cast them, and
	 * mismatches only fail at runtime.
	 */
	public List getCorruptedCompList(String appLinkName, Long appID) throws Exception;

	public boolean generateJavaSrc(String appLinkName, String className) throws Exception;

	public InputStream getFileAsStream(String fileId, String appLinkName, String auth) throws Exception;

	public String addfile(String filePath, InputStream fileStream, String filePathTOAdd) throws Exception;

	public void getReportSchemaDetails(String appLinkName, String reportName) throws Exception;

	/**
	 * This method, and the others declaring only DataAccessException or a short fixed list, limit
	 * implementations to those checked exceptions. Adding another checked exception changes the
	 * contract for every caller.
	 */
	public String setRecLnkIdAsUniqueKey(long formLinkId, int formId) throws DataAccessException;

	/**
	 * Methods without a throws clause, such as this one, cannot let checked exceptions escape.
	 * Implementations must handle them or wrap them in unchecked exceptions, and callers get no
	 * compile-time warning of failure.
	 */
	public void addOrUpdateOrgAppOwner(Long orgId, String ownerId);

	public Long getFormLinkId(String formLinkName, String appLinkName, String appOwner) throws Exception;

	/**
	 * The map is a raw Map, so key and value types are unchecked. Callers must cast, and a wrong
	 * assumption fails only at runtime.
	 */
	public Map getScript(String appOwner, String appOwnerList, Long checkFlag, boolean isAlsoInItem);

	public Map<String, String> getTaskUsageList(String appQuery, String appOwner);

	public String getVersionFilePath(Long versionId, Long appId);

	public boolean migrateDBScriptstoFile(Long appId, Long orgId, String path, boolean onlyMoveMax) throws Exception;

	public boolean revertMigrationDBScriptstoFile(Long appId) throws Exception;

	public JSONObject fetchPricingDetails(String plan) throws Exception;

	public JSONObject getFunctionFromWorkFlowID(String workflowID) throws Exception;

	public List<JSONObject> getC5Dependencies();

	public String enableNewLiveAndCreator5(String appLink) throws Exception;

	public String getAppWorkflowDetails(String appLinkName, String workkflowName, String eventType, String status, int start, int end) throws Exception;

	public String dsImportFromAdminTool(Long appId, String fileName, InputStream importFileStream, String scriptName, String dataFormat) throws Exception;

	public String scheduleCustomerRequestedDataExpiry(Long appId, Long orgId, String loginID) throws Exception;

	public JSONObject addDKIMRecord(String domain) throws Exception;

	public JSONArray getDKIMDetails();

	public JSONArray workflowStatusMigration(Object[] workflowIDs, String status) throws Exception;


	public String dltWFWithoutEventEntry() throws Exception;

	public JSONObject getLookupFieldReferenceComponents(String linkName, String formName) throws DataAccessException, JSONException;

	public String updateLookupFieldReferenceComponents(JSONObject updateJson) throws DataAccessException;

    public String deleteVerifiedEmail(String[] emailIDs) throws DataAccessException;

    public String addVerifiedEmail(String emailID) throws DataAccessException;

	public String deleteDKIMDomain(String[] domainIds) throws DataAccessException;
	public String validateDKIMRecord(long domainId) throws DataAccessException;
	public JSONArray mapWorkflowID(Object[] workflowIDMapToDelete) throws Exception;
	public  JSONObject switchScheduleWFTimeZone(Object[] schedWFIdWithTimeZone, String reason) throws Exception;
	public String dltWFWithoutViewFunctionEntry() throws Exception;
	public  String dltAction(Long actionID) throws Exception;
	public JSONObject eventTypeMigration(Long appId) throws Exception;
	public JSONArray enableOrDisableScheduleWf(Long appId, int status) throws Exception;
	public JSONObject restoreZFSFile(String uiHandlerFolderPath, String fileName, String[] versionList, boolean recursive) throws Exception;
	public boolean updateRecordLimit(Long orgId, Long limit) throws Exception;
	/**
	 * Job ids are passed as List<Long>, whose elements may be null. Implementations that unbox
	 * them must check first.
	 */
	public JSONObject fetchJobDetails(List<Long> jobId, String appOwner) throws Exception;
	/**
	 * Job ids are passed as List<Long>, whose elements may be null. Implementations that unbox
	 * them must check first.
	 */
	public void deleteScheduleJob(List<Long> jobIds, String appOwner) throws Exception;
	public  JSONObject getBlueprintJobs(Long formId, Long appId, Long userId) throws Exception;
	public JSONObject getBlueprintJobDetails(Long blueprintId,Long jobId, Long formId) throws Exception;

	public JSONObject getBlueprintDetails(Long appId, Long formId) throws Exception;
	public void migrateBlueprintV2(Long appId, BlueprintFieldMigration.MigrationContext context, Long formId) throws Exception;
	/**
	 * The context type is nested inside BlueprintFieldMigration, so this method and
	 * migrateBlueprintV2 share that class's MigrationContext.
	 */
	public void postHandlerBlueprintV2Migration(Long jobID,
			BlueprintFieldMigration.MigrationContext context) throws Exception;
	public JSONObject getCloudFunctionCode(String functionName, String appLinkName, String type) throws Exception;
	public JSONObject updateDeployConfig(String newConfig, String linkName) throws Exception;
	public JSONObject showDeployConfig(String linkName, String type) throws Exception;
	public boolean changeZeptoMailSyncStatus(int flag, boolean b) throws Exception;

	public JSONObject getPersonalAppNamesAndId() throws Exception;

	/**
	 * userId2 is a boxed Long and may be null. Implementations that unbox it must check first.
	 */
	public boolean removeAuthorization(Long userId2) throws Exception;
	public JSONArray fetchUserAuthorization(Long authId) throws Exception;
	public boolean dissociateUserAuthorization(Long userId, Long authId) throws Exception;
	public JSONObject getIntegrationFormNameWithId(String integrationFormName) throws Exception;
	public Long updateIntegrationFormLinkId(String formLinkName) throws Exception;

	public String deleteSolution(String solutionName) throws Exception;
	public long deleteFormCacheRedisKey(String datasourceId, String appPublicKey) throws Exception;
	public void dropFormCache(String integrationFormName) throws Exception;
	public long getFormValidityCacheModifiedTime(String appLinkName) throws Exception;
	public Map<String, String> getDetailsOfUserAndAppPerf(HttpServletRequest request, long zuid) throws Exception;
	public void insertQueryHints(FormQueryHint queryHint) throws Exception;
	public List<FormQueryHint> getFormQueryHints(Long formId) throws Exception;
	/**
	 * This overload and the next differ only in arity. A call with a null literal as the second
	 * argument still resolves to the two-argument form. Adding another two-argument overload that
	 * takes a reference type would make such calls ambiguous.
	 */
	public FormQueryHint getQueryIndexHints(Long appId) throws Exception;
	public FormQueryHint getQueryIndexHints(Long appId, String formLinkName) throws Exception;
	public void deleteFormQueryHint(Long formId) throws Exception;
	public JSONObject getActionConfig(String appOwner, String appLinkList, String flag) throws Exception;
	public boolean updateActionConfigRefId(Long compIdentifier, Long compType) throws Exception;
	public JSONObject getDatasources() throws Exception;
	public JSONObject fetchServiceModuleReferences(Long formId) throws Exception;
	/**
	 * appId is a primitive long here, while most methods take a boxed Long. A caller holding a
	 * null Long gets a NullPointerException at the call site during unboxing, before the method
	 * runs.
	 */
	public void updateCurrentFileLimit(long appId) throws Exception;
	public String configureBotUser() throws Exception;

	String changeCheckoutPageDetails(String appOwner, String orgId) throws Exception;

	public String getCheckoutWebhookDetails() throws Exception;

	public String configureCheckoutWebhook(String orgId, String zAction)  throws Exception;

	public String editCheckoutWebhook(String orgId, String appOwner) throws Exception;

	public String changeCheckoutOrgDetails(String appOwner,  String orgId, String subId, boolean mode) throws Exception;

	public String checkHostedPageStatus(String requestString, String requestMethod, Long formId, boolean zuid) throws Exception;
	public JSONObject getCheckoutOrgReferences(Long orgId) throws Exception;

	public JSONObject getCheckoutTransactionDetails(String appOwner) throws Exception;
	public String getC4PaymentHiddenAppDetails() throws Exception;

	public String getC4PaymentConfiguredForms(String recIds) throws Exception;


	public int deleteC4Payments(String[] params) throws Exception;

	public String deleteZCPaymentField(String appOwner, Long appId) throws Exception;

		public String renameC4PaymentHiddenForm(String documentId, Long appId, Long userId, String oldFormLink, String newFormLink) throws Exception;
	public byte[] getVersionFile(String domain) throws Exception;
	public void toggleEnvironments() throws Exception;
	public String checkEnvironments();
	public JSONObject getIntegrationFormDatasourceInfo(Long appId)  throws Exception;

	public JSONObject getConnectionReferencesInfo(String params) throws Exception;
	public JSONObject deleteConnection(Long connectionId) throws Exception;

	public JSONObject getConnections(String objectName) throws Exception;
	public JSONObject getAllConnections() throws Exception;

	public JSONObject fetchDevZoneConnectionReferences(String appOwner) throws Exception;

	public JSONObject migrateToInstalledConnection(Long sourceId, Long appId, String appOwner) throws Exception;

	public JSONObject getIntegrationFormSectionInfo(Long formId) throws Exception;

	public boolean toggleSectionComponentHidden(Long appId) throws Exception;

	public boolean toggleSectionHiddenValue(Long appId) throws Exception;

	public void markBookingsUserAsActive(String zuid, Long orgId) throws Exception;

	public JSONObject checkMigrationLimitations() throws Exception;

	public boolean hasZohoDirectoryIntegration() throws Exception;

	public List<JSONObject> fetchResettingLimitUsageDetail(String type, String startDate, String endDate) throws Exception;

	public JSONObject executeApi(Long appId, Long formID, JSONObject parameters, JSONObject otherParams, int timeoutInMilliseconds) throws Exception;
	/**
	 * StringWriter keeps all written text in memory, so the whole result is held at once rather
	 * than streamed.
	 */
	public StringWriter getAppDS(String appLinkName) throws Exception;

	public IntegResponseInfo executeAction(ServiceModuleQuery integMod, String appOwner, String zaction) throws Exception;

	public JSONObject getCurrentClientVersionDetails(String appLinkName, String appId) throws Exception;

	public void individualClientPublish(String appLinkName, String zaction) throws Exception;

	public void stopMajorUpdate(String appLinkName) throws Exception;

	public void resumeMajorUpdate(String clientOwner) throws Exception;

	public void initiateActiveUsersMajorUpdate(int orgId, String appLinkName) throws Exception;

	public JSONObject workflowLinkNameMigration(Long appId, Long formID, String appLinkName) throws Exception;

	public JSONObject migrateAllHiddenWorkflows(Long dummyAppId) throws Exception;

	public List<Long> fetchZuids();

	public List<String> fetchNotAcceptedUsers();

	public Map<Long, String> getPortalZuidsMap(String status);

	public List<HashMap<String, Object>> getFormRelatedReferences(String type, String recordCount, String referenceType, String appLinkName, String formLinkName) throws Exception;

	public void updateSequenceNumber(Long appId, Long formId, Integer sequenceNumber, Integer parentSequence) throws DataAccessException;
    public void deleteFilePreview(String filePath) throws Exception;
    /**
     * Three checked exceptions are declared, so every caller must handle or declare each one
     * separately.
     */
    public void dropTableIndex(String tableName, String columnName, boolean isMultiColumnKey) throws SQLException, QueryConstructionException, DataAccessException;

    public String enableCustomSorting(String appLinkName, String formLinkName, String fileName, boolean isEnabled) throws Exception;

    public String migrateCompositeSubFields(String[] fileName, boolean encode) throws Exception;

    public String deleteAutoCreatedSections(String formName, String[] sectionNames) throws Exception;

	public String deleteColumnDetailsEntries(String encryptionType, String[] encryptionCriteria) throws Exception;

	public String updateFormStatus(String appOwner, String rowID, int rowCount, boolean b) throws Exception;

	public List<JSONObject> getplatformProductionReview(String appOwner, String type) throws Exception;

	public void updateReviewStatus(Long appId, String status, String approvalDescription) throws Exception;
	public List<JSONObject> getInstalledPackages(Long appId, String appOwner) throws Exception;

	public List<JSONObject> getServiceAccountDetails(String type, String accountLinkName) throws Exception;

	public void changeOwnerBookings(Long oldOwnerId, Long newOwnerId) throws Exception;
	public  String getPublishedCompList(HttpServletRequest request, String compType, String interval, String envName, String packageName);
	public String getPackagesDetailsHelper(HttpServletRequest request, HttpServletResponse response, String packageName);
	public void delEnvLock(HttpServletRequest request, HttpServletResponse response);
	/**
	 * This method and the other void methods that take an HttpServletResponse return nothing. Any
	 * output meant for the caller has to be written to the response, apart from side effects or a
	 * thrown exception.
	 */
	public void getEnvAppDiff(HttpServletRequest request, HttpServletResponse response) throws Exception;
	void updateEnvAppStatus(String appLinkName, long appId, int status);
	void updateWebAppStatusHelper(String appLinkName, long appId, int status);
	/**
	 * Lines without "public" are still public, since every interface member is public. Dropping or
	 * adding the keyword here has no effect.
	 */
	void fetchChangesHelper(String envName, String status, String pkgName, HttpServletResponse response) throws Exception;
	void doMockPublish(String envName, HttpServletRequest request, HttpServletResponse response) throws Exception;
	void doPublish(String envName, String status, HttpServletRequest request, HttpServletResponse response) throws Exception;
	void getModifiedAppsHelper(String status, HttpServletResponse response) throws Exception;
	void getPubPackages(String webApp, HttpServletResponse response) throws Exception;
	void pkgValidation(List<Long> scheduleIds, HttpServletResponse response) throws Exception;
	void installPrevalHelper(List<Long> scheduleIds, HttpServletResponse response) throws Exception;

	void handleDefaultWorkspaceForDeletedUser(Long defaultWorkspaceId, Long defaultWorkspaceOrgId) throws Exception;
	/**
	 * Three checked exceptions are declared, so every caller must handle or declare each one
	 * separately.
	 */
	public int deleteSharedUsers(String compLinkName, Long[] ids) throws DataAccessException, ZCLSQLException, SQLException;

	JSONObject getEnvDetailsHelper(String envType, HttpServletRequest request) throws Exception;
	JSONObject getDependentApps(HttpServletRequest request) throws Exception;

	JSONObject getAppReferences(String payload, HttpServletRequest request) throws Exception;

	/**
	 * The parameter is declared as LinkedHashSet, not Set, so callers must supply an
	 * insertion-ordered set and iteration follows that order. A plain HashSet will not compile
	 * here.
	 */
	void addAcyclicDepAppsToEnvironment(LinkedHashSet<String> appLinkNames, boolean isCreateEnv, boolean isCurrentEnv, PrintWriter pw) throws Exception;

	/**
	 * Unlike the add and schedule methods, this takes a plain Set, so no iteration order over the
	 * app names is implied by the type.
	 */
	void removeAppsFromEnvironment(Set<String> removeAppsList, int orgId, boolean forceStopPublish, PrintWriter pw) throws Exception;

	/**
	 * The LinkedHashSet type fixes the iteration order of appLinkNames to the caller's insertion
	 * order, as in addAcyclicDepAppsToEnvironment.
	 */
	void scheduleEnvironmentCreation(LinkedHashSet<String> appLinkNames, int orgId, int appId, PrintWriter pw) throws Exception;

	void getVersionHist(String compType, String compType1, String fetchSize, String offset, String visibleFields, List<String> orderBy, HttpServletResponse response) throws Exception;

	void changesetVal(String compAPIName, JSONArray changeset, JSONArray apps, HttpServletResponse response) throws Exception;

	/**
	 * This is the only method here that declares Throwable rather than Exception. Callers must
	 * catch or rethrow Throwable, which also covers Errors, not just checked exceptions.
	 */
	void adlmCompHist(Long appId, String compName, Long compId, Integer offset, int fetchSize, Long visibleFields, HttpServletResponse response) throws Throwable;

	void getPublishStatusHelper(String appOwner, String appLinkList, HttpServletResponse response) throws Exception;

	void getPkgAppVersions(String pkgName, String envId, HttpServletResponse response) throws Exception;

	void adlmCompStatusHelper(String compName, String compLinkName, String formId, HttpServletResponse response) throws Exception;
	void triggerADLMScheduleHelper(Long remoteAppId, HttpServletResponse response) throws Exception;

	void deleteDataMigrationSchedules(HttpServletResponse response, List<Long> dateTimeInSecs, List<Long> connectionId, boolean ignoreLiveRowCheck) throws Exception;

	/**
	 * The SelectQuery is built by the caller and passed in as is. The result is one map per entry,
	 * keyed by String.
	 */
	List<Map<String, Object>> installAppProgressHelper(SelectQuery folderQuery) throws Exception;

	void downloadPkgVersZipHelper(HttpServletRequest request, HttpServletResponse response) throws Exception;

	void delAppEditModeLock(String appLinkName, String formLinkName, String[] integrationFormLinkName, boolean isForce, boolean isDetailForm, HttpServletResponse response) throws Exception;

	void compQueryPageHelper(String compId, Long packageId, HttpServletRequest request);

	void appQueryPageHelper(HttpServletRequest request, String reportCriteria, String appLinkName);
	public boolean addBetaFeature(int featureId, int scriptId, long exeId, long _expiryTime) throws DataAccessException;

	public Row getFirstTransactionRow() throws DataAccessException;

	public JSONObject getUserDetails(Long userId, String appOwner, Long timeoutInMilliseconds, JSONObject parameters) throws Exception;
	public boolean isFeatureEnabled(int featureId);

	String getCompRelationshipsHelper(String queryCriteria, HttpServletRequest request, String compType, String taskPublicKey, String actions) throws Exception;
	
	public void getDataMigrationSchedules(String envName, HttpServletRequest request, List<Long> dateTimeInSecs) throws Exception;

	public void updateUsageLimitForComplementaryUser(long zuid) throws Exception;
	public String setSecurityLevelForHTMLTags(Long appId) throws Exception;

	public String addDefaultUserComponentEntries(Long appId) throws Exception;
	public Map<String, Object> changePortalSubDomain(String appLinkName, String portalLinkName, String newSubDomain, HttpServletRequest request) throws Exception;
	public String deleteAllSections(long appId) throws Exception;
	public String deleteSections(String appLinkName) throws Exception;
	public String deleteSectionComp(String appLinkName, String compLinkName) throws Exception;
	public String pageIdUpdate(String linkName, String appLinkName) throws Exception;
	public String addSectionCompEntry(String appLinkName, String compOwner, String compLinkName) throws Exception;
	public String uploadCodeSignFiles(HashMap<String, String> paramsMap, List<UploadedFileItem> attachmentFiles) throws  Exception;

	public String updateDeepLinkSHA(Long deepLinkingConfId, int sectionId, String configJSON);
	JSONObject validateAppExport(Long appId, String appOwner) throws Exception;
	JSONObject fetchSystemConnectionDetails(String connectionType) throws Exception;
	public void doSystemIntegrationAction(String connectionType, String accessType, JSONObject oauthConfig, boolean isRevoked) throws Exception;
	Long createAdminConnection(String appOwner, String localIntegrationPrivateKey, JSONObject connectionReferences) throws Exception;
	public void addSMSTemplate(String messageId) throws Exception;
	public Map<String, Object> getPortalSMSTemplates(String portalName) throws Exception;
	public void linkSMSTemplateswithPortal(String portalName, String templateName) throws Exception;
	public void populateDemoUsers(Integer userCount) throws Exception;
	public String updateProfile(Long groupId, Long groupOrgId, String groupDescription, String orgName, String newGroupName, String oldGroupName, String newOrgName, int groupType) throws DataAccessException;
	public String updateRole(Long roleId, Long orgId, String newRoleName, String oldRoleName, Long parentId, String roleType, String description, boolean updateLookupFieldReferences) throws DataAccessException;
	public String deleteProfile(Long profileId) throws DataAccessException;
	public String exportBookingsOrgUsersLastAccessedTime(HttpServletResponse resp, String zuid);
	public void exportIdleUsersData(String criteria, String period, String type, HttpServletRequest request, HttpServletResponse response) throws Exception;
	public void toggleMetricsTrackingPreference(String reason, boolean flag, HttpServletRequest request, HttpServletResponse response) throws Exception;
	JSONObject getCustomJSForPortal(String portalLinkName) throws MetaException;
	/**
	 * The declared exceptions are MetaException, FileAccessException and IOException, one more
	 * than deleteCustomJSForPortal declares. Callers of the update must also handle IOException.
	 */
	void updateCustomJSForPortal(String portalLinkName, ClientPortalUtil.LIVE_PAGE_ACTION livePageAction, String customJS) throws MetaException, FileAccessException, IOException;
	void deleteCustomJSForPortal(String portalLinkName, ClientPortalUtil.LIVE_PAGE_ACTION livePageAction) throws MetaException, FileAccessException;
	String changePortalUserEmail(Long userID, String orgId, String NewEmailID) throws Exception;

	public String deleteRole(Long roleId) throws DataAccessException;
	public String updateBookingsUserStatus(String zuid, String firstName, String lastName, String email, String phone, String serviceName, String roleType, String searchString, Long searchId, String orgId, String newRoleName, boolean isAdd);

	public LinkedHashMap<String, LinkedHashMap<String, String>> getBookingsUserData(String purpose);
	/**
	 * All three ids are primitive long, so a null boxed id fails during unboxing at the call site
	 * rather than inside the method.
	 */
	Long getRecordDeletionTime(long portalId, long formId, long recId) throws Exception;
	public AuthInfo getAuthInfo(Long connectionId) throws Exception;
	public JSONObject migrateSkillsToDB() throws Exception;
	public JSONArray fetchAllSkills(String type) throws Exception;
	public String addISACuser(JSONObject body) throws Exception;
	public JSONArray getISACusers() throws Exception;
	public boolean deleteISACuser(String mailID) throws Exception;
	public String installDevZoneApp(String appId, Long formField, Long appPublicKey, String appOwner, String appName) throws Exception;
	String modifyContactEmail(String portalName, Long orgId, String mailID) throws Exception;
	public String modifyServiceAccountContactEntry(String env, Long stopPublish, Long packageId, int packageName) throws Exception;
	public String deleteContactEntry(String albumName, Long albumId) throws Exception;
	public String deleteMyAppUserEntry(String userId, Long orgId) throws Exception;
	public void enablePortalSaml(long dummyPortalId, long samlJson, String samlId, String portalName, String emailID, String samlEmailId, String samlConfigType) throws Exception;
	public void deletePortalSAML(long dummyPortalId, long samlJsonnt, String samlId) throws Exception;
}
