/*
 * Declares one interface of operations as signatures only, with no bodies, so all behavior, state
 * and call order live in implementing classes. The signatures combine org.json types, servlet
 * request and response objects, persistence types such as Row, SelectQuery and
 * DataAccessException, and streams and writers for moving content. The interface holds no fields,
 * so its methods share no state here and no call order is enforced. Many methods declare throws
 * Exception, while some narrow to specific checked exceptions and some declare none, which limits
 * what implementations may throw.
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
 * Interface members are implicitly public and abstract, so the mix of declarations below with and
 * without the public modifier has no effect on visibility.
 */
public interface AdminTools {

	/**
	 * All three arguments are Strings, including enabled, so turning enabled into a flag is left
	 * to the implementation rather than checked by the compiler.
	 */
	public String enableApp(String userName, String linkName, String enabled) throws Exception;

	/**
	 * spaceId and appId are boxed and may be null, while isLinkName is a primitive boolean and
	 * always carries a value.
	 */
	public String renameApp(Long spaceId, Long appId, String newName, boolean isLinkName) throws Exception;

	/**
	 * isUpdate is a boxed Boolean, unlike the primitive booleans elsewhere, so it may arrive as
	 * null, and an implementation that unboxes it without a check throws NullPointerException.
	 */
	public Map<String, String> externalAdminChange(Map<String, String> details, Boolean isUpdate) throws Exception;

	public Map<Integer, Map<String, Object>> getRecordCount() throws Exception;

	/**
	 * Hashtable rejects null keys and null values, so an implementation that puts a null count
	 * into the result throws NullPointerException instead of storing it.
	 */
	public Hashtable<String, Long> getFileCount(String scopeid) throws Exception;

	public boolean updateUserProperty(String username, int styleID, int selectedvalue) throws Exception;

	public boolean deleteUserProperty(String userName, int featureId) throws Exception;

	public Map<String, Object> recordCountForApp(String callbackUrl) throws Exception;

	/**
	 * startIndex and offset are primitive ints, so a caller can't pass null. The paging logic and
	 * any range checks belong to the implementation.
	 */
	public JSONObject fetchRecordCountForAllApps(int startIndex, int offset, boolean appCountRequired) throws Exception;

	/**
	 * The raw List type means elements come back as Object, and callers must cast them, which the
	 * compiler does not check.
	 */
	public List getCorruptedCompList(String userName, Long appId) throws Exception;

	public boolean generateJavaSrc(String userName, String appLinkName) throws Exception;

	public InputStream getFileAsStream(String appOwnerZuid, String appOwnerDisp, String filePath) throws Exception;

	public String addfile(String appOwner, InputStream inputStream, String filePath) throws Exception;

	public void getReportSchemaDetails(String appLinkName, String reportLinkName) throws Exception;

	/**
	 * Only DataAccessException is declared, so an implementation can't let any other checked
	 * exception escape. formid is a primitive long and operation a primitive int.
	 */
	public String setRecLnkIdAsUniqueKey(long formid, int operation) throws DataAccessException;

	/**
	 * With no throws clause, implementations may throw only unchecked exceptions and must handle
	 * any checked ones internally.
	 */
	public void addOrUpdateOrgAppOwner(Long newAppId, String ownerZuidStr);

	public Long getFormLinkId(String userName, String appLinkName, String formLinkName) throws Exception;

	/**
	 * The raw Map return type gives callers Object keys and values that need casts. The method
	 * declares no checked exceptions.
	 */
	public Map getScript(String scopeid, String appLinkName, Long fileID, boolean isNewPopulation);

	/**
	 * No throws clause here, so checked failures have to be handled inside the implementation.
	 */
	public Map<String, String> getTaskUsageList(String servicename, String appName);

	public String getVersionFilePath(Long packageId, Long versionId);

	public boolean migrateDBScriptstoFile(Long sharedBy, Long ownerZuid, String screenName, boolean isDescendingInOrder) throws Exception;

	public boolean revertMigrationDBScriptstoFile(Long sharedBy) throws Exception;

	public JSONObject fetchPricingDetails(String scopeid) throws Exception;

	public JSONObject getFunctionFromWorkFlowID(String sharedBy) throws Exception;

	/**
	 * Declares no checked exceptions and returns a list typed to JSONObject elements.
	 */
	public List<JSONObject> getC5Dependencies();

	public String enableNewLiveAndCreator5(String scopeId) throws Exception;

	public String getAppWorkflowDetails(String applicationLinkName, String appId, String formId, String workflowId, int workflowType, int tableType) throws Exception;

	public String dsImportFromAdminTool(Long zuid, String scopeId, InputStream appDs, String appDistributionType, String increaseTimeOut) throws Exception;

	public String scheduleCustomerRequestedDataExpiry(Long scopeId, Long zfsFileId, String authEmailId) throws Exception;

	public JSONObject addDKIMRecord(String emailId) throws Exception;

	/**
	 * No throws clause, so an implementation can't propagate checked exceptions from this call.
	 */
	public JSONArray getDKIMDetails();

	/**
	 * workflowIds is an Object array, so the element type is not fixed by the signature, and any
	 * conversion to ids happens in the implementation at runtime.
	 */
	public JSONArray workflowStatusMigration(Object[] workflowIds, String status) throws Exception;


	public String dltWFWithoutEventEntry() throws Exception;

	/**
	 * Two checked exceptions are declared, DataAccessException and JSONException, instead of the
	 * broad Exception most neighbours use.
	 */
	public JSONObject getLookupFieldReferenceComponents(String scopeId, String formComponentId) throws DataAccessException, JSONException;

	public String updateLookupFieldReferenceComponents(JSONObject values) throws DataAccessException;

    /**
     * Takes several email ids as a String array, and only DataAccessException may escape as a
     * checked exception.
     */
    public String deleteVerifiedEmail(String[] emailIds) throws DataAccessException;

    public String addVerifiedEmail(String emailId) throws DataAccessException;

	public String deleteDKIMDomain(String[] domainIds) throws DataAccessException;
	/**
	 * domainId is a primitive long, so unlike the boxed ids in nearby methods it can't be null.
	 */
	public String validateDKIMRecord(long domainId) throws DataAccessException;
	public JSONArray mapWorkflowID(Object[] applicationIds) throws Exception;
	/**
	 * Like workflowStatusMigration, the ids arrive as an untyped Object array beside a String
	 * value.
	 */
	public  JSONObject switchScheduleWFTimeZone(Object[] workflowIds, String timeZone) throws Exception;
	public String dltWFWithoutViewFunctionEntry() throws Exception;
	public  String dltAction(Long actionId) throws Exception;
	public JSONObject eventTypeMigration(Long appId) throws Exception;
	public JSONArray enableOrDisableScheduleWf(Long appId, int scheduleStatus) throws Exception;
	/**
	 * fileIDs is a String array next to the primitive flag isAllFunction, which always has a
	 * value.
	 */
	public JSONObject restoreZFSFile(String scopeID, String appLinkName, String[] fileIDs, boolean isAllFunction) throws Exception;
	public boolean updateRecordLimit(Long productionRecords, Long stageRecords) throws Exception;
	/**
	 * Takes the same List of Long ids and jobType string as deleteScheduleJob, so a caller can
	 * pass one list to both methods.
	 */
	public JSONObject fetchJobDetails(List<Long> jobIds, String jobType) throws Exception;
	public void deleteScheduleJob(List<Long> jobIds, String jobType) throws Exception;
	public  JSONObject getBlueprintJobs(Long scopeId, Long formId, Long recordId) throws Exception;
	public JSONObject getBlueprintJobDetails(Long scopeId,Long formId, Long jobId) throws Exception;

	public JSONObject getBlueprintDetails(Long scopeId, Long blueprintId) throws Exception;
	/**
	 * MigrationContext is a type nested in BlueprintFieldMigration, and
	 * postHandlerBlueprintV2Migration takes the same type, so one context object can be handed to
	 * both calls.
	 */
	public void migrateBlueprintV2(Long scopeId, BlueprintFieldMigration.MigrationContext accountContext, Long appId) throws Exception;
	public void postHandlerBlueprintV2Migration(Long scopeId,
			BlueprintFieldMigration.MigrationContext context) throws Exception;
	public JSONObject getCloudFunctionCode(String appLinkName, String functionName, String fileName) throws Exception;
	public JSONObject updateDeployConfig(String appLinkName, String fnCode) throws Exception;
	public JSONObject showDeployConfig(String appLinkName, String fnCode) throws Exception;
	/**
	 * statusToBeUpdated is a primitive int and triggerAPIDelink a primitive boolean, so neither
	 * can be null.
	 */
	public boolean changeZeptoMailSyncStatus(int statusToBeUpdated, boolean triggerAPIDelink) throws Exception;

	public JSONObject getPersonalAppNamesAndId() throws Exception;

	/**
	 * authConnId is a boxed Long and may be null. Implementations that unbox it must check first.
	 */
	public boolean removeAuthorization(Long authConnId) throws Exception;
	/**
	 * Takes the same boxed authConnId type as removeAuthorization, so the same null consideration
	 * applies to this parameter.
	 */
	public JSONArray fetchUserAuthorization(Long authConnId) throws Exception;
	/**
	 * Both ids are boxed Longs, so either may be null at the call.
	 */
	public boolean dissociateUserAuthorization(Long authConnId, Long userId) throws Exception;
	public JSONObject getIntegrationFormNameWithId(String integFormLinkId) throws Exception;
	/**
	 * Returns a boxed Long, so the result may be null, and a caller that unboxes it without a
	 * check risks NullPointerException.
	 */
	public Long updateIntegrationFormLinkId(String integFormLinkId) throws Exception;

	public String deleteSolution(String appLinkName) throws Exception;
	/**
	 * Returns a primitive long, so an implementation can't signal absence with null and must use a
	 * value or an exception.
	 */
	public long deleteFormCacheRedisKey(String cachePool, String keyToBeDeleted) throws Exception;
	public void dropFormCache(String appOwnerId) throws Exception;
	/**
	 * Returns a primitive long, so a missing value can't be null.
	 */
	public long getFormValidityCacheModifiedTime(String appOwnerId) throws Exception;
	/**
	 * genId is a primitive long passed with the live request object.
	 */
	public Map<String, String> getDetailsOfUserAndAppPerf(HttpServletRequest request, long genId) throws Exception;
	public void insertQueryHints(FormQueryHint formQueryHint) throws Exception;
	public List<FormQueryHint> getFormQueryHints(Long appid) throws Exception;
	/**
	 * Overloaded with the next method. Java picks between them by argument count, so a single
	 * argument always selects this one, even a null Long.
	 */
	public FormQueryHint getQueryIndexHints(Long queryHintId) throws Exception;
	/**
	 * The two-argument overload takes a Long and a String, so a call with one argument never
	 * reaches it.
	 */
	public FormQueryHint getQueryIndexHints(Long formid, String queryHintHash) throws Exception;
	public void deleteFormQueryHint(Long formQueryHintId) throws Exception;
	public JSONObject getActionConfig(String integType, String moduleApiName, String configId) throws Exception;
	public boolean updateActionConfigRefId(Long moduleId, Long configId) throws Exception;
	public JSONObject getDatasources() throws Exception;
	public JSONObject fetchServiceModuleReferences(Long moduleId) throws Exception;
	/**
	 * num is a primitive long here, while most methods take a boxed Long. A caller holding a
	 * null Long gets a NullPointerException at the call site during unboxing, before the method
	 * runs.
	 */
	public void updateCurrentFileLimit(long num) throws Exception;
	public String configureBotUser() throws Exception;

	/**
	 * Declared without public, yet as an interface member it is still public and abstract.
	 */
	String changeCheckoutPageDetails(String paymentPageTitle, String paymentPageId) throws Exception;

	public String getCheckoutWebhookDetails() throws Exception;

	public String configureCheckoutWebhook(String scopeId, String appLinkName)  throws Exception;

	public String editCheckoutWebhook(String scopeId, String appLinkName) throws Exception;

	public String changeCheckoutOrgDetails(String orgId,  String country, String baseCurrency, boolean downgradeOldOrg) throws Exception;

	/**
	 * referenceId is boxed and may be null, while isHostedPageId is a primitive boolean passed
	 * with it.
	 */
	public String checkHostedPageStatus(String appLinkName, String formLinkName, Long referenceId, boolean isHostedPageId) throws Exception;
	public JSONObject getCheckoutOrgReferences(Long scopeId) throws Exception;

	public JSONObject getCheckoutTransactionDetails(String hostedPageId) throws Exception;
	public String getC4PaymentHiddenAppDetails() throws Exception;

	public String getC4PaymentConfiguredForms(String appLinkName) throws Exception;


	/**
	 * Returns a primitive int and takes the ids as a String array.
	 */
	public int deleteC4Payments(String[] pmtConfigIds) throws Exception;

	public String deleteZCPaymentField(String scopeId, Long zcPaymentFieldId) throws Exception;

		public String renameC4PaymentHiddenForm(String appLinkName, Long paymentFormId, Long paymentViewId, String formLinkName, String viewLinkName) throws Exception;
	/**
	 * Takes the id as a String and returns the content as a byte array, held wholly in memory.
	 */
	public byte[] getVersionFile(String appVersionId) throws Exception;
	public void toggleEnvironments() throws Exception;
	/**
	 * Declares no checked exceptions, unlike the paired toggleEnvironments above.
	 */
	public String checkEnvironments();
	public JSONObject getIntegrationFormDatasourceInfo(Long formId)  throws Exception;

	public JSONObject getConnectionReferencesInfo(String connectionLinkName) throws Exception;
	public JSONObject deleteConnection(Long connectionId) throws Exception;

	public JSONObject getConnections(String connectorLinkName) throws Exception;
	public JSONObject getAllConnections() throws Exception;

	public JSONObject fetchDevZoneConnectionReferences(String developerScopeId) throws Exception;

	public JSONObject migrateToInstalledConnection(Long connectionId, Long installedAppId, String originalLinkName) throws Exception;

	public JSONObject getIntegrationFormSectionInfo(Long formID) throws Exception;

	public boolean toggleSectionComponentHidden(Long formID) throws Exception;

	public boolean toggleSectionHiddenValue(Long appId) throws Exception;

	public void markBookingsUserAsActive(String scopeId, Long bookingsServiceId) throws Exception;

	public JSONObject checkMigrationLimitations() throws Exception;

	/**
	 * Returns a primitive boolean, so there is no null result to handle.
	 */
	public boolean hasZohoDirectoryIntegration() throws Exception;

	public List<JSONObject> fetchResettingLimitUsageDetail(String bucketPattern, String rowKeyStr, String bucketIndex) throws Exception;

	/**
	 * context is a primitive int, while the two ids are boxed and may be null.
	 */
	public JSONObject executeApi(Long connectionId, Long apiId, JSONObject input, JSONObject runtimeinputs, int context) throws Exception;
	/**
	 * Returns a StringWriter, whose collected text a caller reads with toString.
	 */
	public StringWriter getAppDS(String connLn) throws Exception;

	public IntegResponseInfo executeAction(ServiceModuleQuery moduleQuery, String connLn, String actionName) throws Exception;

	public JSONObject getCurrentClientVersionDetails(String serviceTypeStr, String clientEmailId) throws Exception;

	public void individualClientPublish(String serviceTypeStr, String clientEmailId) throws Exception;

	public void stopMajorUpdate(String serviceTypeStr) throws Exception;

	public void resumeMajorUpdate(String serviceTypeStr) throws Exception;

	/**
	 * noOfDays is a primitive int, so it can't be null.
	 */
	public void initiateActiveUsersMajorUpdate(int noOfDays, String ipAddress) throws Exception;

	public JSONObject workflowLinkNameMigration(Long appId, Long workflowID, String newWorkflowLinkName) throws Exception;

	public JSONObject migrateAllHiddenWorkflows(Long appId) throws Exception;

	/**
	 * This method and the two after it declare no checked exceptions.
	 */
	public List<Long> fetchZuids();

	public List<String> fetchNotAcceptedUsers();

	public Map<Long, String> getPortalZuidsMap(String appLinkName);

	/**
	 * The element type is the concrete HashMap, so implementations must build HashMap instances or
	 * subclasses, and HashMap guarantees no key order.
	 */
	public List<HashMap<String, Object>> getFormRelatedReferences(String statusType, String appLinkName, String formLinkName, String subFormLinkName, String fieldLinkName) throws Exception;

	/**
	 * rowNo and columnNo are boxed Integers and may be null. Only DataAccessException may escape
	 * as a checked exception.
	 */
	public void updateSequenceNumber(Long formCompId, Long sequenceNumber, Integer rowNo, Integer columnNo) throws DataAccessException;
    public void deleteFilePreview(String filePath) throws Exception;
    /**
     * isUK is a primitive boolean. Three checked exceptions are declared, so callers must handle
     * each or a common supertype.
     */
    public void dropTableIndex(String tableName, String indexName, boolean isUK) throws SQLException, QueryConstructionException, DataAccessException;

    public String enableCustomSorting(String appLinkName, String formLinkName, String subFormFieldLinkName, boolean needMaxTimeout) throws Exception;

    public String migrateCompositeSubFields(String[] appLinkNames, boolean migrateAllApps) throws Exception;

    public String deleteAutoCreatedSections(String zuid, String[] formCompIdArray) throws Exception;

	public String deleteColumnDetailsEntries(String tableName, String[] columnNameArray) throws Exception;

	public String updateFormStatus(String appLinkName, String formLinkName, int statusType, boolean enableFormStatus) throws Exception;

	public List<JSONObject> getplatformProductionReview(String appLinkName, String scopeId) throws Exception;

	public void updateReviewStatus(Long spaceId, String status, String proAppLinkName) throws Exception;
	public List<JSONObject> getInstalledPackages(Long scopeId, String appLinkName) throws Exception;

	public List<JSONObject> getServiceAccountDetails(String serviceName, String scopeId) throws Exception;

	public void changeOwnerBookings(Long clientScopeId, Long newAdminZUID) throws Exception;
	/**
	 * Declares no checked exceptions while taking the live HttpServletRequest.
	 */
	public  String getPublishedCompList(HttpServletRequest request, String state_info, String scopeID, String query, String appLName);
	public String getPackagesDetailsHelper(HttpServletRequest request, HttpServletResponse response, String spaceId);
	/**
	 * Returns void and declares no checked exceptions, so any outcome goes through the response
	 * object or side effects.
	 */
	public void delEnvLock(HttpServletRequest request, HttpServletResponse response);
	public void getEnvAppDiff(HttpServletRequest request, HttpServletResponse response) throws Exception;
	/**
	 * Same parameter list as updateWebAppStatusHelper: String scopeId, primitive long appId and
	 * primitive int newStatus.
	 */
	void updateEnvAppStatus(String scopeId, long appId, int newStatus);
	void updateWebAppStatusHelper(String scopeId, long appId, int newStatus);
	void fetchChangesHelper(String scopeID, String appLinkName, String pubType, HttpServletResponse response) throws Exception;
	void doMockPublish(String sharedBy, HttpServletRequest request, HttpServletResponse response) throws Exception;
	void doPublish(String scopIdStr, String pubType, HttpServletRequest request, HttpServletResponse response) throws Exception;
	void getModifiedAppsHelper(String scopeID, HttpServletResponse response) throws Exception;
	void getPubPackages(String scopeID, HttpServletResponse response) throws Exception;
	/**
	 * Returns void, so results can reach the caller only through the response argument, side
	 * effects or an exception.
	 */
	void pkgValidation(List<Long> deploymentPackageIds, HttpServletResponse response) throws Exception;
	void installPrevalHelper(List<Long> packageIDs, HttpServletResponse response) throws Exception;

	void handleDefaultWorkspaceForDeletedUser(Long spaceIdCreatorUserId, Long zuidToDelete) throws Exception;
	/**
	 * Declares three checked exceptions and returns a primitive int count.
	 */
	public int deleteSharedUsers(String spaceId, Long[] zuidsToDelete) throws DataAccessException, ZCLSQLException, SQLException;

	JSONObject getEnvDetailsHelper(String scopeIDStr, HttpServletRequest request) throws Exception;
	JSONObject getDependentApps(HttpServletRequest request) throws Exception;

	JSONObject getAppReferences(String appLinkName, HttpServletRequest request) throws Exception;

	/**
	 * The parameter is typed LinkedHashSet, so a caller holding a HashSet or TreeSet must copy it
	 * into a LinkedHashSet before the call compiles.
	 */
	void addAcyclicDepAppsToEnvironment(LinkedHashSet<String> toBeAddedAppLinkNames, boolean skipDependencyValidations, boolean skipEnvironmentCreationSchedules, PrintWriter writer) throws Exception;

	/**
	 * Accepts any Set, so iteration order depends on the implementation the caller passes, unlike
	 * the LinkedHashSet parameters beside it.
	 */
	void removeAppsFromEnvironment(Set<String> prodAppLinkNamesToBeRemoved, int envSeqToBeRetained, boolean skipDependencyValidations, PrintWriter writer) throws Exception;

	/**
	 * The LinkedHashSet type fixes the iteration order of prodAppLinkNames to the caller's insertion
	 * order, as in addAcyclicDepAppsToEnvironment.
	 */
	void scheduleEnvironmentCreation(LinkedHashSet<String> prodAppLinkNames, int envSeqToBeCreated, int txnTimeoutSecs, PrintWriter writer) throws Exception;

	/**
	 * Page number and page count arrive as Strings, so any numeric parsing and its failure cases
	 * fall to the implementation.
	 */
	void getVersionHist(String scopeID, String currentPageNo, String perPageCnt, String filterType, String searchPackName, List<String> filterApps, HttpServletResponse response) throws Exception;

	void changesetVal(String modifiedAppCode, JSONArray modifiedAppName, JSONArray changeSet, HttpServletResponse response) throws Exception;

	/**
	 * The only method here declaring Throwable, so callers must catch or rethrow Throwable, which
	 * also covers Errors.
	 */
	void adlmCompHist(Long scopeID, String appLinkName, Long compID, Integer compType, int rowsPerQuery, Long lastPkgCreationTime, HttpServletResponse response) throws Throwable;

	void getPublishStatusHelper(String productionAppLinkName, String environmentLinkName, HttpServletResponse response) throws Exception;

	void getPkgAppVersions(String packageId, String applinkname, HttpServletResponse response) throws Exception;

	void adlmCompStatusHelper(String scopeId, String patchJson, String appName, HttpServletResponse response) throws Exception;
	void triggerADLMScheduleHelper(Long failureScheduleId, HttpServletResponse response) throws Exception;

	/**
	 * deleteSuccessOnly is a primitive boolean passed with two lists of ids.
	 */
	void deleteDataMigrationSchedules(HttpServletResponse response, List<Long> appIds, List<Long> scheduleIds, boolean deleteSuccessOnly) throws Exception;

	/**
	 * Takes a SelectQuery object and returns a list of string-keyed maps.
	 */
	List<Map<String, Object>> installAppProgressHelper(SelectQuery selectQuery) throws Exception;

	void downloadPkgVersZipHelper(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception;

	/**
	 * Takes app ids both as a single String and as a String array, plus two primitive boolean
	 * flags.
	 */
	void delAppEditModeLock(String scopeId, String appIds, String[] appIdsArray, boolean allDevApps, boolean alsoDependentApps, HttpServletResponse response) throws Exception;

	/**
	 * Returns void and declares no checked exceptions, so a failure can surface only as an
	 * unchecked exception.
	 */
	void compQueryPageHelper(String scopeId, Long componentId, HttpServletRequest request);

	void appQueryPageHelper(HttpServletRequest request, String scopeId, String appLinkName);
	/**
	 * The two times are primitive long millisecond values, so neither can be null. Only
	 * DataAccessException may escape.
	 */
	public boolean addBetaFeature(int featureID, int usageMode, long startTimeInMillis, long endTimeInMillis) throws DataAccessException;

	/**
	 * Returns a persistence Row, and only DataAccessException may escape as a checked exception.
	 */
	public Row getFirstTransactionRow() throws DataAccessException;

	public JSONObject getUserDetails(Long spaceId, String emailId, Long zuid, JSONObject requiredDetails) throws Exception;
	/**
	 * Takes a primitive int, returns a primitive boolean and declares no checked exceptions.
	 */
	public boolean isFeatureEnabled(int featureId);

	String getCompRelationshipsHelper(String spaceId, HttpServletRequest request, String appLinkName, String componentId, String componentEnum) throws Exception;
	
	public void getDataMigrationSchedules(String spaceId, HttpServletRequest request, List<Long> appIds) throws Exception;

	/**
	 * noOfPortalUser is a primitive long and can't be null.
	 */
	public void updateUsageLimitForComplementaryUser(long noOfPortalUser) throws Exception;
	public String setSecurityLevelForHTMLTags(Long appId) throws Exception;

	public String addDefaultUserComponentEntries(Long viewId) throws Exception;
	public Map<String, Object> changePortalSubDomain(String sharedBy, String appLinkName, String newSubdomain, HttpServletRequest request) throws Exception;
	public String deleteAllSections(long appDeviceConfigId) throws Exception;
	/**
	 * Ids are passed as a single String rather than an array, so splitting them is up to the
	 * implementation.
	 */
	public String deleteSections(String sectionIds) throws Exception;
	public String deleteSectionComp(String sectionIds, String pageComponentIds) throws Exception;
	public String pageIdUpdate(String pageComponentIds, String pageId) throws Exception;
	public String addSectionCompEntry(String sectionId, String pageComponentIds, String seqNums) throws Exception;
	/**
	 * detailsMap is typed as the concrete HashMap, so a caller holding another Map must copy it
	 * first.
	 */
	public String uploadCodeSignFiles(HashMap<String, String> detailsMap, List<UploadedFileItem> filesList) throws  Exception;

	/**
	 * mobileAppType is a primitive int, and the method declares no checked exceptions.
	 */
	public String updateDeepLinkSHA(Long appId, int mobileAppType, String sha);
	JSONObject validateAppExport(Long scopeID, String appLinkName) throws Exception;
	JSONObject fetchSystemConnectionDetails(String connectorLinkName) throws Exception;
	public void doSystemIntegrationAction(String connectorLinkName, String actionType, JSONObject configParams, boolean needDowngrade) throws Exception;
	Long createAdminConnection(String scopeId, String connectorLinkName, JSONObject configParams) throws Exception;
	public void addSMSTemplate(String templatesMap) throws Exception;
	public Map<String, Object> getPortalSMSTemplates(String appLinkName) throws Exception;
	public void linkSMSTemplateswithPortal(String appLinkName, String templatesMap) throws Exception;
	/**
	 * count is a boxed Integer, so a null may reach the implementation.
	 */
	public void populateDemoUsers(Integer count) throws Exception;
	/**
	 * type is a primitive int, and only DataAccessException may escape.
	 */
	public String updateProfile(Long profileId, Long applicationId, String name, String linkName, String description, String status, String permissions, int type) throws DataAccessException;
	public String updateRole(Long roleId, Long applicationId, String name, String linkName, Long parentRoleId, String level, String description, boolean isPeersEnabled) throws DataAccessException;
	public String deleteProfile(Long profileId) throws DataAccessException;
	/**
	 * Declares no checked exceptions although it takes the response object.
	 */
	public String exportBookingsOrgUsersLastAccessedTime(HttpServletResponse response, String scope);
	public void exportIdleUsersData(String scopeId, String applicationId, String dateRange, HttpServletRequest request, HttpServletResponse response) throws Exception;
	public void toggleMetricsTrackingPreference(String scopeId, boolean preference, HttpServletRequest request, HttpServletResponse response) throws Exception;
	JSONObject getCustomJSForPortal(String appLinkName) throws MetaException;
	/**
	 * LIVE_PAGE_ACTION is a type nested in ClientPortalUtil. Three specific checked exceptions are
	 * declared instead of Exception.
	 */
	void updateCustomJSForPortal(String appLinkName, ClientPortalUtil.LIVE_PAGE_ACTION type, String customJS) throws MetaException, FileAccessException, IOException;
	/**
	 * Declares MetaException and FileAccessException only, one fewer than the update method above.
	 */
	void deleteCustomJSForPortal(String appLinkName, ClientPortalUtil.LIVE_PAGE_ACTION type) throws MetaException, FileAccessException;
	String changePortalUserEmail(Long applicationId, String oldEmail, String newEmail) throws Exception;

	public String deleteRole(Long roleId) throws DataAccessException;
	/**
	 * Most of its twelve parameters are Strings, so swapping two of them still compiles and the
	 * compiler won't catch a wrong order. isCheckRequired is primitive, and no checked exceptions
	 * are declared.
	 */
	public String updateBookingsUserStatus(String clientScopeId, String emailAddress, String iamStatus, String myUserStatus, String status, String staffTableName, String emailColumnName, String statusColumnName, Long userId, String updatingStatus, String myUserConfirmationStatus, boolean isCheckRequired);

	/**
	 * LinkedHashMap at both levels keeps insertion order, so callers iterate entries in the order
	 * the implementation added them.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, String>> getBookingsUserData(String clientScopeId);
	/**
	 * Takes three primitive longs but returns a boxed Long, so the result may be null.
	 */
	Long getRecordDeletionTime(long scopeId, long formId, long recordLinkId) throws Exception;
	public AuthInfo getAuthInfo(Long connectionId) throws Exception;
	public JSONObject migrateSkillsToDB() throws Exception;
	public JSONArray fetchAllSkills(String type) throws Exception;
	public String addISACuser(JSONObject userJson) throws Exception;
	public JSONArray getISACusers() throws Exception;
	public boolean deleteISACuser(String email) throws Exception;
	public String installDevZoneApp(String developerScopeID, Long developerAppID, Long loginZUID, String clientScopeID, String increaseTimeOut) throws Exception;
	String modifyContactEmail(String devScopeId, Long contactId, String email) throws Exception;
	public String modifyServiceAccountContactEntry(String devScopeId, Long serviceContactId, Long zuid, int status) throws Exception;
	public String deleteContactEntry(String devScopeId, Long contactId) throws Exception;
	public String deleteMyAppUserEntry(String clientScopeId, Long userId) throws Exception;
	/**
	 * portalId and applicationId are primitive longs. The five Strings sit side by side, so
	 * passing them in the wrong order still compiles.
	 */
	public void enablePortalSaml(long portalId, long applicationId, String iamPortalId, String loginUrl, String logoutUrl, String publicKey, String algorithm) throws Exception;
	/**
	 * Takes the same first three parameters as enablePortalSaml, so a caller can reuse the same
	 * portal identifiers.
	 */
	public void deletePortalSAML(long portalId, long applicationId, String iamPortalId) throws Exception;
}
