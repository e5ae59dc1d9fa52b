/*
 * Declares the contract for a large set of administrative operations and holds no behaviour of its
 * own, so each method's result type, argument types and checked exceptions are fixed here and
 * nowhere else. Results come back in several forms: plain values, collections, org.json objects,
 * persistence rows, or output written through a servlet response passed in by the caller. Most
 * methods declare the broad Exception, so callers must catch or propagate it. A few declare only
 * persistence or SQL exceptions, and some declare none.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.creator.cpa.queryhint.FormQueryHint;
import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.query.ServiceModuleQuery;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface methods are implicitly public and abstract, so an implementing class must supply a
 * public body for every declaration, including both getQueryIndexHints overloads.
 */
public interface AdminTools 
{
		/**
		 * Because throws Exception is declared, every caller must either catch Exception or
		 * declare it. The String result carries no typed structure, so the caller must interpret
		 * its content.
		 */
		public String enableApp(String appLinkName, String acOrgId, String appUsers) throws Exception ; 
		/**
		 * checkOnlyPermission is a boxed Boolean, so null can be passed. Using it directly in a
		 * condition would unbox it and throw NullPointerException when it is null.
		 */
		public Map<String, String> externalAdminChange(Map<String,String> paramMap, Boolean checkOnlyPermission) throws Exception;
		
	//Admin Tool for Creator Application.			
		public Map<Integer,Map<String, Object>> getRecordCount() throws Exception;
	
	
	//Admin tools for File limit check and update
		public Hashtable<String, Long> getFileCount(String zuid) throws Exception;
		/**
		 * Every count is a boxed Integer, so any of them may arrive as null. The boolean result
		 * and the declared Exception are the only signals the caller gets.
		 */
		public boolean setLimits(String fileType, Integer file, Integer image, Integer audio, Integer video, Integer appscount, Integer usercount, Integer rolecount, String zuid, String action )
		throws Exception;
	
	//app creator dashboard modification tools for admin
		public boolean updateUserProperty(String appId, int prop, int val) throws Exception;
		/**
		 * prop is a primitive int, so unlike the boxed Long and Integer parameters elsewhere it
		 * can never be null.
		 */
		public boolean deleteUserProperty(String appId, int prop) throws Exception;
	
	//fetch No of tables and fields used in an app
		public Map<String, Object> recordCountForApp(String appId) throws Exception;
		/**
		 * The raw List return type gives elements back as Object. Callers must cast them, and a
		 * wrong cast fails at the caller's cast, not at this call.
		 */
		public List getCorruptedCompList(String appId,Long ownerId) throws Exception;
		/**
		 * Same raw List as above, so no element type is checked at compile time.
		 */
		public List correctForAllUsers(String appLinkName) throws Exception;
		public boolean generateJavaSrc(String userTableName, String reportTableName) throws Exception;
		
		/**
		 * The caller receives an open InputStream and should close it after reading. Closing is
		 * harmless even if the stream is backed by memory.
		 */
		public InputStream getFileAsStream(String path, String fileName, String owner )throws Exception;
		
		/**
		 * The signature does not say who closes str, so a caller should not assume it is closed on
		 * return.
		 */
		public String addfile(String filename,InputStream str,String path) throws Exception;

		/**
		 * The void return with no response parameter leaves side effects and the thrown exception
		 * as the only outcomes.
		 */
		public void getReportSchemaDetails(String userTableName, String reportTableName)throws Exception;
		/**
		 * formId is a primitive long, so passing a null Long here throws NullPointerException
		 * during unboxing at the call site, before the method runs. Only DataAccessException must
		 * be handled.
		 */
		public String setRecLnkIdAsUniqueKey(long formId,int publishStatus) throws DataAccessException;

		/**
		 * No throws clause: an implementation cannot throw checked exceptions from it, so such
		 * failures must be handled inside or rethrown unchecked.
		 */
		public void addOrUpdateOrgAppOwner(Long orgId,String orgAppOwner) ;

		public Long getFormLinkId(String appLinkName, String userName, String formLinkName) throws Exception;
	
		/**
		 * The raw Map return has no throws clause, so callers handle no checked exception but must
		 * cast keys and values themselves.
		 */
		public Map getScript(String fieldName,String ArgValue, Long formId, boolean isBeforeExec );
	
		/**
		 * The result is typed Map<String, String>, so unlike getScript no casts are needed.
		 */
		public Map<String, String> getTaskUsageList(String scriptName, String Arg);
	
		/**
		 * No checked exception is declared, and both parameters are boxed Long values that may be
		 * null.
		 */
		public String getVersionFilePath(Long timeStamp, Long id);
		public boolean migrateDBScriptstoFile(Long folderId, Long formId, String fileType, boolean delete_script) throws Exception;
		public boolean revertMigrationDBScriptstoFile(Long folderId) throws Exception;
		public JSONObject fetchPricingDetails(String planCode) throws Exception;
		public JSONObject getFunctionFromWorkFlowID(String workflowId) throws Exception;
		public List<JSONObject> getC5Dependencies() ;
		public String enableNewLiveAndCreator5(String appLinkName) throws Exception;
		/**
		 * start_index and range are primitive ints, and the signature places no bounds on them, so
		 * negative values compile.
		 */
		public String getAppWorkflowDetails(String owner,String status,String appname,String sortAndType, int start_index, int range)
				throws Exception;
		public String dsImportFromAdminTool(Long formLinkId, String formLinkName, InputStream moduleInputStream) throws Exception;
		public String scheduleCustomerRequestedDataExpiry(Long orgId, Long userId, String appLinkName) throws Exception;
		public JSONObject addDKIMRecord(String fileAsString) throws Exception;
		/**
		 * Unlike addDKIMRecord, this declares no checked exception.
		 */
		public JSONArray getDKIMDetails();	
		/**
		 * Object[] carries no element type, so whatever the array holds is only discovered at run
		 * time.
		 */
		public JSONArray workflowStatusMigration(Object[] scheduleIdList, String behaviour) throws Exception;
		public String dltWFWithoutEventEntry() throws Exception;
		public String initiateMigration(String appownermailidvalue)throws Exception;
		public String revokeMigrationInitiation(String appownermailidvalue)throws Exception;
		public String revokeMigration(String appownermailidvalue)throws Exception;
		public String completeMigration(String appownermailidvalue)throws Exception;
		/**
		 * The method takes both the request and the response yet also returns a String, so output
		 * may reach the caller through either path.
		 */
		public String generatePdf(HttpServletRequest request,HttpServletResponse response,String adminTools)throws Exception;
		public JSONObject getLookupFieldReferenceComponents(String datasource_value, String formLinkName)throws DataAccessException,JSONException;
		public String updateLookupFieldReferenceComponents(JSONObject exportedObject)throws DataAccessException;
		/**
		 * The deletions take an array of values, while addVerifiedEmail below takes a single
		 * String.
		 */
		public String deleteVerifiedEmail(String[] emailArray)throws DataAccessException; 
		public String addVerifiedEmail(String emailList)throws DataAccessException;
		public String deleteDKIMDomain(String[] domainidArray)throws DataAccessException;

		public JSONArray mapWorkflowID(Object[] scheduleIdList) throws Exception;
		/**
		 * ids is again an untyped Object[], paired with a String selector.
		 */
		public JSONObject switchScheduleWFTimeZone(Object[] ids, String refTypeStr) throws Exception;
		public String dltWFWithoutViewFunctionEntry() throws Exception;
		public String dltAction(Long actionId) throws Exception;
		
		public JSONObject eventTypeMigration(Long id) throws Exception;
		/**
		 * behaviour is a primitive int here, where workflowStatusMigration takes it as a String.
		 */
		public JSONArray enableOrDisableScheduleWf(Long id,int behaviour) throws Exception;
		public JSONObject restoreZFSFile(String appLinkName, String zfsFilePath, String[] fileIdArray, boolean fromDummy) throws Exception;
		public boolean updateRecordLimit(Long orgId, Long permittedRecordLimit) throws Exception;
		public JSONObject fetchJobDetails(List<Long> appIds,String type) throws Exception;
		public JSONObject getBlueprintJobs(Long blueprintId, Long userId, Long orgId)throws Exception;
		public JSONObject getBlueprintJobDetails(Long blueprintId,Long fieldId,Long recordId)throws Exception;
		public JSONObject getBlueprintDetails(Long blueprintId,Long stageId)throws Exception;
		public JSONObject getCloudFunctionCode(String appLinkName, String funName,String funCode) throws Exception;
		public JSONObject getPersonalAppNamesAndId() throws Exception;
		public boolean removeAuthorization(Long appId) throws Exception;
		public JSONObject getIntegrationFormNameWithId(String formLinkName) throws Exception;
		public Long updateIntegrationFormLinkId(String appLinkName) throws Exception;
		public String deleteSolution(String solutionName) throws Exception;
		/**
		 * Returns a primitive long, so no null result is possible.
		 */
		public long deleteFormCacheRedisKey(String appLinkName,String publishStatus)throws Exception;
		public void dropFormCache(String formLinkName) throws Exception;
		public long getFormValidityCacheModifiedTime(String appLinkName)throws Exception;
		/**
		 * ownerId is a primitive long, while request is an object reference that may be null.
		 */
		public Map<String, String> getDetailsOfUserAndAppPerf(HttpServletRequest request,long ownerId)throws Exception;
		/********************************Tables And Index Migrations API*****************************/
		public void insertQueryHints(FormQueryHint formQueryObject)throws Exception;
		/**
		 * Returns a typed List<FormQueryHint>, so elements need no cast.
		 */
		public List<FormQueryHint> getFormQueryHints(Long appId)throws Exception;
		public FormQueryHint getQueryIndexHints(Long formId)throws Exception;
		/**
		 * This overload is chosen when a second String argument is supplied. With only formId, the
		 * one-argument overload above is selected at compile time.
		 */
		public FormQueryHint getQueryIndexHints(Long formId, String searchKey)throws Exception;
		/**
		 * The void return with Exception means failure is reported only by throwing.
		 */
		public void deleteFormQueryHint(Long id)throws Exception;
		/********************************Tables And Index Migrations API endes here*****************************/
		//Action Config API
		public JSONObject getActionConfig(String appLinkName, String actionType, String datasource)throws Exception;
		public boolean updateActionConfigRefId(Long id, Long moduleId)throws Exception;
		/* Data source & Integration Analytics API Begins Here */
		public JSONObject getDatasources()throws Exception;
		public JSONObject fetchServiceModuleReferences(Long fileId)throws Exception;
		
		/**
		 * currentSize is a primitive long with no range enforced by the signature.
		 */
		public void updateCurrentFileLimit(long currentSize)throws Exception;
		public  String configureBotUser()throws Exception;
		
		//CheckOut
		public String changeCheckoutPageDetails(String page, String appName) throws Exception;
		public String getCheckoutWebhookDetails() throws Exception;
		public String configureCheckoutWebhook(String currentWebhookUrl,String newWebhookUrl) throws Exception;
		public String editCheckoutWebhook(String oldWebhookUrl, String newWebhookUrl) throws Exception;
		/**
		 * The boolean removeDetail is primitive, so it always carries a value.
		 */
		public String changeCheckoutOrgDetails(String newOrgId, String newOrgName,
				String oldOrgId, boolean removeDetail) throws Exception;
		public String checkHostedPageStatus(String appName, String userName, Long productId, boolean updateCurrentHostedPage) throws Exception;
		public JSONObject getCheckoutOrgReferences()throws Exception;
		public String getC4PaymentHiddenAppDetails()throws Exception;
		public String getC4PaymentConfiguredForms(String appLinkName)throws Exception;
		/**
		 * The int result is the only count the caller receives for the given order ids.
		 */
		public int deleteC4Payments(String[] orderIdArray)throws Exception;
		public String deleteZCPaymentField(String appName, Long appId)throws Exception;
		public String renameC4PaymentHiddenForm(String appName, Long appId,Long formLinkId, String oldHiddenFormName, String newHiddenFormName)throws Exception;
		/**
		 * Unlike getFileAsStream, the whole content is returned as one byte array held in memory.
		 */
		public byte[] getVersionFile(String filePath)throws Exception;
		public void toggleEnvironments() throws Exception;
		/**
		 * No throws clause, unlike toggleEnvironments, so callers handle no checked exception.
		 */
		public String checkEnvironments();
		
		public JSONObject getIntegrationFormDatasourceInfo(Long formId) throws Exception;
		public JSONObject getConnectionReferencesInfo(String connectionName)throws Exception;
		public JSONObject getConnections(String appLinkName)throws Exception;
		public JSONObject getIntegrationFormSectionInfo(Long formId) throws Exception;
		public boolean toggleSectionComponentHidden(Long componentId)throws Exception;
		public boolean toggleSectionHiddenValue(Long formId)throws Exception;
		/**
		 * Both parameters are boxed Long or String references and may be null.
		 */
		public void markBookingsUserAsActive(String appOwner, Long appLinkName)throws Exception;
		public JSONObject checkMigrationLimitations() throws Exception;
		public boolean hasZohoDirectoryIntegration() throws Exception;
		public List<JSONObject> fetchResettingLimitUsageDetail(String limitType, String orgName, String orgZuid) throws Exception;
		
		/**
		 * apiId is a primitive int, and both JSONObject arguments may be null references.
		 */
		public JSONObject executeApi(Long userId, Long orgId, JSONObject requestHeaders,JSONObject requestParams,int apiId) throws Exception;
		/**
		 * Returns an IntegResponseInfo rather than a JSON value.
		 */
		public IntegResponseInfo executeAction(ServiceModuleQuery query, String appLinkName,String packageName)throws Exception;
		public JSONObject getCurrentClientVersionDetails(String compName,String compType) throws Exception;
		public void individualClientPublish(String compName,String compType) throws Exception;
		public void stopMajorUpdate(String appLinkName) throws Exception;
		public void resumeMajorUpdate(String appLinkName) throws Exception;
		public void installGaleryApp(Long galleryZuid,Long publishedAppId) throws Exception;
		public JSONObject workflowLinkNameMigration(Long formLinkId,Long appId,String behaviour)throws Exception;
		public JSONObject migrateAllHiddenWorkflows(Long appId)throws Exception;		
		/**
		 * These three methods declare no checked exceptions.
		 */
		public List<Long> fetchZuids();	
		public List<String> fetchNotAcceptedUsers();	
		public Map<Long,String> getPortalZuidsMap(String behaviour);
		/**
		 * sequenceNumber and sequenceNumberLength are boxed Integer values, so null is possible.
		 * Only DataAccessException must be handled.
		 */
		public void updateSequenceNumber(Long formId, Long fieldId, Integer sequenceNumber, Integer sequenceNumberLength)throws DataAccessException;
		
		public void deleteFilePreview(String application)throws Exception;
		/**
		 * Declares three specific checked exceptions, so callers can treat SQLException separately
		 * from query construction and persistence failures.
		 */
		public void dropTableIndex(String tableName,String indexName,boolean isPartitionTable) throws SQLException, QueryConstructionException, DataAccessException;
		public List<JSONObject> getplatformProductionReview(String appLinkname,String usage)throws Exception;
		public void updateReviewStatus(Long SCHEDULE_REF_ID,String behaviour,String designer_comments)throws Exception;
		public List<JSONObject> getInstalledPackages(Long userId,String usage)throws Exception;
		public List<JSONObject> getServiceAccountDetails(String appOwner,String behaviour)throws Exception;
		public void changeOwnerBookings(Long oldAppID,Long newAppID)throws Exception;
		/**
		 * No throws clause even though a request is passed, so any checked exception must be
		 * handled inside.
		 */
		public String getPublishedCompList(HttpServletRequest request,String comp_version,String app_version,String toVersion,String fromVersion);
		public String getPackagesDetailsHelper(HttpServletRequest request, HttpServletResponse response,String appLinkName);
		/**
		 * Takes a request and a response but returns nothing and declares nothing, so any response
		 * writing must handle its own IOException.
		 */
		public void delEnvLock(HttpServletRequest request, HttpServletResponse response);
		/**
		 * With a void return, output can leave only through the response or as a side effect.
		 */
		public void getEnvAppDiff(HttpServletRequest request, HttpServletResponse response)throws Exception;
		public void updateEnvAppStatus(String app,long appId,int currentStatus);
		public void updateWebAppStatusHelper(String appLinkName,long env_id,int currentStatus);
		public void fetchChangesHelper(String appLinkName, String env_to_publish,String env_to_compare,HttpServletResponse response)throws Exception;
		public void doMockPublish(String key,HttpServletRequest request, HttpServletResponse response)throws Exception;
		/**
		 * Carries the same key and servlet objects as doMockPublish, plus an extra String of
		 * components.
		 */
		public void doPublish(String key, String enabledCompLst,HttpServletRequest request, HttpServletResponse response)throws Exception;
		public void getModifiedAppsHelper(String key, HttpServletResponse response)throws Exception;
		public void getPubPackages(String appLinkName, HttpServletResponse response)throws Exception;
		public void pkgValidation(List<Long> appIds, HttpServletResponse response)throws Exception;
		public void installPrevalHelper(List<Long> appIds, HttpServletResponse response)throws Exception;

		public void handleDefaultWorkspaceForDeletedUser(Long owner, Long zuid)throws Exception;
		/**
		 * Returns an int and declares exactly three checked exception types, one of them
		 * ZCLSQLException.
		 */
		public int deleteSharedUsers(String appLinkName, Long[] zuids)throws DataAccessException, ZCLSQLException, SQLException;
		public JSONObject getEnvDetailsHelper(String appLinkName, HttpServletRequest request)throws Exception;
		/**
		 * Takes a List<String> along with the response, so results may be written to either.
		 */
		public void getVersionHist(String appLinkName,String component,String env,String prsnl_comp_ver,String del_limit,List<String> lst,HttpServletResponse response)throws Exception;
		public void changesetVal(String components, JSONArray checksetValues, JSONArray oldvalues, HttpServletResponse response)throws Exception;
		/**
		 * Declares Throwable, so callers must catch or declare Throwable, which also covers Error.
		 * searchIndex is a boxed Integer and may be null, while componentType is a primitive int.
		 */
		public void adlmCompHist(Long distUserId, String scheduleName, Long compId, Integer searchIndex,  int componentType, Long swarmId, HttpServletResponse response)throws Throwable;
		public void getPublishStatusHelper(String appLinkName, String status,HttpServletResponse response)throws Exception;
		public void getPkgAppVersions(String key, String status, HttpServletResponse response)throws Exception;
	
		public void adlmCompStatusHelper(String appLinkName,String behaviour, String deletedcomp,HttpServletResponse response)throws Exception;
		public void triggerADLMScheduleHelper(Long appLinkName,HttpServletResponse response)throws Exception;
		/**
		 * Takes a prepared SelectQuery and returns rows as a list of String-keyed maps.
		 */
		public List<Map<String, Object>> installAppProgressHelper(SelectQuery query)throws Exception;
		public void downloadPkgVersZipHelper(HttpServletRequest request, HttpServletResponse response) throws Exception;
		/**
		 * appId is a String array, and refresh and isAdminTools are primitive flags.
		 */
		public void delAppEditModeLock(String appownerName, String goodAppName, String[] appId,boolean refresh,boolean isAdminTools,HttpServletResponse res) throws Exception;
		public void compQueryPageHelper(String appLinkName,Long componentId,HttpServletRequest request);
		/**
		 * No throws clause and a void return, so nothing reaches the caller except through the
		 * request or side effects.
		 */
		public void appQueryPageHelper(HttpServletRequest request, String appLinkName,String SQL); 
		/**
		 * All four parameters are primitives, so null cannot be passed. Only DataAccessException
		 * must be handled.
		 */
		public boolean addBetaFeature(int featureId, int orgType, long orgId, long userId)throws DataAccessException;
		/**
		 * Declares no checked exception, so callers need no try block.
		 */
		public boolean isFeatureEnabled(int featureId);
		
		/**
		 * Returns a persistence Row, and only DataAccessException must be handled.
		 */
		public Row getFirstTransactionRow()throws DataAccessException ;
		/**
		 * executingUser and accountsServerId are boxed Long values, and wfJson is a JSONObject
		 * reference.
		 */
		public JSONObject getUserDetails(Long accountsServerId, String processRuleInfoId, Long executingUser, JSONObject wfJson)throws Exception;
		
		
}
