package com.zoho.appcreator.admintools.bean;

import com.adventnet.persistence.DataAccessException;
import com.zoho.creator.cpa.queryhint.FormQueryHint;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdminTools interface
 * 
 * It has methods to handle multiple admin tool operation on Bean level
 */

public interface AdminTools {
	/**
	 * It uncancel App and update necessary details in DB
	 * 
	 * @param appName    name of the app
	 * @param adminName  admin name of the app
	 * @param githubCode code
	 * @return result
	 * @throws Exception
	 */
	public String enableApp(String appName, String adminName, String githubCode) throws Exception;

	/**
	 * It do corresponding actions to external admin changes
	 * 
	 * @param inputMap  input data to modify
	 * @param doApply   true if apply or rollback without apply
	 * @return result map
	 * @throws Exception
	 */
	public Map<String, String> externalAdminChange(Map<String, String> inputMap, Boolean doApply) throws Exception;

	/**
	 * It returns total record count of an org with type
	 * 
	 * @return org wise record count
	 * @exception Exception
	 */
	public Map<Integer, Map<String, Object>> getRecordCount() throws Exception;

	/**
	 * It returns total number of files owned by App
	 * 
	 * @param appId id of the app
	 * @return map with result
	 * @throws Exception
	 */
	public Hashtable<String, Long> getFileCount(String appId) throws Exception;

	/**
	 * It host services to support team limit update in user properties
	 * 
	 * @param appId       id of the team
	 * @param userLimit   level 1 value
	 * @param fileLimit   level 2 value
	 * @param actionLimit level 3 value
	 * @param importLimit level 4 value
	 * @param level5Limit Level 5 value
	 * @param level6Limit Level 6 value
	 * @param level7Limit Level 7 value
	 * @param userLevel   level 1 value
	 * @param teamLevel   level 2 value
	 * @return signifies the operation is success (or) not
	 * @throws Exception
	 */
	public boolean setLimits(String appId, Integer userLimit, Integer fileLimit, Integer actionLimit, Integer importLimit,
			Integer level5Limit, Integer level6Limit, Integer level7Limit, String userLevel, String teamLevel)
			throws Exception;

	/**
	 * It distributes API limit to other app if an org has multiple apps
	 * 
	 * @param orgId       id of the org
	 * @param apiCount    number of API calls available in a day
	 * @param actionCount number of actions
	 * @return operation is success (or) not
	 * @throws Exception
	 */
	public boolean updateUserProperty(String orgId, int apiCount, int actionCount) throws Exception;

	/**
	 * It is use to delete multiple apps of an org
	 * 
	 * @param orgId    id of the user
	 * @param teamSize number of apps need to delete
	 * @return success (or) not
	 * @throws Exception
	 */
	public boolean deleteUserProperty(String orgId, int teamSize) throws Exception;

	/**
	 * It provides count of forms, records, reports information of an App using App
	 * ID
	 * 
	 * @param appId id of the app
	 * @return Map with the counts
	 * @throws Exception
	 */
	public Map<String, Object> recordCountForApp(String appId) throws Exception;
	
	/**
	 * It returns corrupted component details
	 * 
	 * @param appId  id of the app
	 * @param compId id of the component
	 * @return corrupted components details
	 * @throws Exception 
	 */
	public List getCorruptedCompList(String appId, Long compId) throws Exception;
	
	/**
	 * It will return corrupted components for all users
	 * 
	 * @param orderBy order the data to sort apps based on component count(ASC, DESC)
	 * @return corrupted components details
	 * @throws Exception 
	 */
	public List correctForAllUsers(String orderBy) throws Exception;
	
	/**
	 * It generates java source from linkname
	 * 
	 * @param linkname link name of the form
	 * @param orgName  name of the org
	 * @return success (or) not
	 * @throws Exception
	 */
	public boolean generateJavaSrc(String linkname,String orgName) throws Exception;
	
	/**
	 * Retrieves a file from a specified folder based on the given file and folder names.
	 *
	 * @param fileName     The name of the file to retrieve.
	 * @param folderName   The name of the folder containing the file.
	 * @param appOwner     The name of the Secure-Storage Instance
	 * @return An InputStream representing the file content.
	 */
	public InputStream getFileAsStream(String fileName, String folderName, String appOwner) throws Exception;
	
	/**
	 * Adds a file to a specified folder and returns its file ID.
	 *
	 * @param oid        The ID of the Zoho user.
	 * @param fileStream The content of the file
	 * @param folderName The name of the folder to add the file to.
	 * @return The file ID of the added file.
	 */
	public String addfile(String oid, InputStream fileStream, String folderName) throws Exception;
	
	/**
	 * It returns response to actually outgoing stream(org_name - folders and files)
	 * 
	 * @param userName org name
	 * @param format   it can be html(or)json
	 * @throws Exception
	 */
	public void getReportSchemaDetails(String userName, String format) throws Exception;

	/**
	 * It converts index key into unique key(recLnkId) if all duplicate values
	 * converted to null In case of duplication in recLnkId, migrated recLnkId is
	 * copied as new value for subsequent duplicate records to proceed further with
	 * the updation with unique key
	 * 
	 * @param fieldId  field id of the Field for which key need to migrated
	 * @param colCount column count
	 * @return result of the operation
	 */
	public String setRecLnkIdAsUniqueKey(long fieldId, int colCount) throws DataAccessException;

	/**
	 * Adds or updates app owners information for an organization.
	 * 
	 * If the application owner changes, the previous owner is removed.
	 * 
	 * @param orgId    The ID of the organization.
	 * @param appOwner The application owner.
	 * 
	 */

	public void addOrUpdateOrgAppOwner(Long orgId, String appOwner);

	/**
	 * It returns linkid of specific formlinkname of an app
	 * 
	 * @param appId id of the app
	 * @param formLinkName name of the link name
	 * @param appLinkName name of the app link name
	 * @return link id of the link name
	 * @throws Exception
	 */
	public Long getFormLinkId(String appId, String formLinkName, String appLinkName) throws Exception;

	/**
	 * It returns scripts details of an app
	 * 
	 * @param linkName parent form link name of the app (Can be null)
	 * @param parentLinkName form rec link name (Can be null)
	 * @param appId id of the app (if linkName is null then it is given)
	 * @param isFullFetch heavy data or light data
	 * @return scripts list
	 * 
	 */
	public Map getScript(String linkName, String parentLinkName, Long appId, boolean isFullFetch);

	/**
	 * It returns task usage details of an org
	 * 
	 * @param orgId id of the org
	 * @param timeZone zone of the org
	 * @return task info
	 * 
	 */
	public Map<String, String> getTaskUsageList(String orgId, String timeZone);

	/**
	 * Retrieves the complete ZFS file path for a specified application version.
	 * 
	 * @param versionID The version ID of the application used to construct the ZFS file path.
	 * @param orgId     The organizational ID used in the ZFS file path.
	 * @return The complete ZFS file path as a String.
	 */
	public String getVersionFilePath(Long versionID, Long orgId);


	/**
	 * Migrates DBScripts to ZFS
	 * 
	 * @param orgId id of the app
	 * @param version version of the app
	 * @param compId id of the component to migrate
	 * @param isNew true if full app migration, false if single component migration
	 * @return migrated or not
	 * @throws Exception
	 */
	public boolean migrateDBScriptstoFile(Long orgId, Long version, String compId, boolean isNew) throws Exception;

	/**
	 * Used to revert migration of the migrated org and delete migrated files from ZFS
	 * 
	 * @param orgId id of the app
	 * @return result or reverted or not
	 * @throws Exception
	 */
	public boolean revertMigrationDBScriptstoFile(Long orgId) throws Exception;

	/**
	 * Retrieves and returns pricing details based on the plan(s) passed.
	 * 
	 * @param product Semicolon-separated string of plans.
	 * @return A JSONObject containing pricing details.
	 * @throws Exception 
	 */
	public JSONObject fetchPricingDetails(String product) throws Exception;

	/**
	 * This method takes workFlowID as input and returns the function ID
	 * and orgID associated with it in a JSON object.
	 * @param workFlowID
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getFunctionFromWorkFlowID(String workFlowID) throws Exception;

	/**
	 * Gets org id and linkname of app where C5 functions or C6 cloudscript functions are used in criteria / schedule workflows
	 * @return List<JSONObject>
	 */
	
	public List<JSONObject> getC5Dependencies();


	/**
	 * It enables live environment of an app
	 * 
	 * @param appId id of the app
	 * @return result
	 * @throws Exception
	 */

	public String enableNewLiveAndCreator5(String appId) throws Exception;
	

	/**
	 * Retrieves workflow details based on specified criteria. The request can
	 * return paginated results if a start or end is provided. The method returns
	 * details as a String
	 * 
	 * @param linkName    The link name of the application. (optional)
	 * @param orgId       The ID of the organization (optional).
	 * @param wfType      The type of the workflow to retrieve (optional).
	 * @param status      The status of the workflow (optional).
	 * @param startVal    The start offset for paginated results(optional).
	 * @param endVal      The end offset for paginated results. (optional).
	 * @return Workflow details as a String.
	 * @throws Exception 
	 */

	public String getAppWorkflowDetails(String linkName, String orgId, String wfType, String status, int startVal,
			int endVal) throws Exception;



	/**
	 * Imports data into the specified tracker.
	 * 
	 * @param trackerId  The ID of the tracker to import data into.
	 * @param moduleName The name of the module to import data into.
	 * @param as         The data to import.
	 */
	public String dsImportFromAdminTool(Long trackerId, String moduleName, InputStream as) throws Exception;

	/**
	 * Schedules customer requested data expiry for the specified
	 * organization and tracker.
	 * 
	 * @param orgId     The ID of the organization.
	 * @param trackerId The ID of the tracker.
	 * @param compInfo  The type of components.
	 * @return A status message indicating the success or failure of the scheduling
	 *         operation.
	 */
	public String scheduleCustomerRequestedDataExpiry(Long orgId, Long trackerId, String compInfo) throws Exception;

	/**
	 * It adds new DKIM record
	 * @param domain name of the domain
	 * 
	 * @return JSONObject Record details
	 */
	public JSONObject addDKIMRecord(String domain) throws Exception;
	
	/**
	 * This method retrieves details of all DKIM records.
	 * 
	 * @return JSONArray DKIM details
	 */
	public JSONArray getDKIMDetails();
	
	/**
	 * The method migrates the schedule and event WF status.
	 * @param wfIdList Workflow IDs for the migration.
	 * @param type may be event/schedule/""
	 * @return migration result
	 */
	public JSONArray workflowStatusMigration(Object[] wfIdList, String type) throws Exception;

	/**
	 * This method is used to delete the workflow data where the event data is not present.
	 *  
	 * @return workflow deleted list.
	 */
	public String dltWFWithoutEventEntry() throws Exception;

	/**
	 * This method initiates the migration of the app.
	 * 
	 * @param id - Organization ID
	 */
	public String initiateMigration(String id);

	/**
	 * This method is used to revoke the migration initiation.
	 * 
	 * @param id - Organization ID
	 */
	public String revokeMigrationInitiation(String id);

	/**
	 * This method is used to revoke the migration.
	 * 
	 * @param id - Organization ID
	 */
	public String revokeMigration(String id);

	/**
	 * This method indicates that the app migration is completed.
	 * 
	 * @param id - Organization ID
	 */
	public String completeMigration(String id);


	/**
	 * This method convert the HTML file to PDF
	 * 
	 * @param request HTTP Request
	 * @param response HTTP Response
	 * @param inputStr HTML as string input
	 * 
	 */
	public String generatePdf(HttpServletRequest request, HttpServletResponse response, String inputStr);

	/**
	 * This method get lookup field reference components of given form
	 * @param appLinkName appLinkName
	 * @param formLinkName formLinkName
	 * @return JSONObject Lookup field reference components
	 * @throws DataAccessException
	 * @throws JSONException
	 */
	public JSONObject getLookupFieldReferenceComponents(String appLinkName, String formLinkName) throws DataAccessException, JSONException;

    /**
	 * This method updates the reference component ids in the JSONObject by referencing it against old component id and updates the restorecompid value
	 * 
	 * @param compJson
	 * @throws DataAccessException
	 */
	public String updateLookupFieldReferenceComponents(JSONObject compJson) throws DataAccessException;

	/**
	 * This method delete the email entry
	 * 
	 * @param emailList Email for the delete
	 * @return Emails deleted
	 * @throws DataAccessException
	 */
	public String deleteVerifiedEmail(String[] emailList) throws DataAccessException;

	/**
	 * This method add the email entry.
	 * 
	 * @param emailList Email to add
	 * @return Emails added
	 * @throws DataAccessException
	 */
	public String addVerifiedEmail(String emailList) throws DataAccessException;

	/**
	 * This method deletes the domain entry from the DKim table
	 * 
	 * @param domainList Domains for the delete
	 * @return Domains deleted
	 * @throws DataAccessException
	 */
	public String deleteDKIMDomain(String[] domainList) throws DataAccessException;

	/**
	 * This method fetch the solution name and id of the matched records.
	 * 
	 * @param idList Workflow ids.
	 * @return data for the respective workflows
	 * @throws Exception
	 */
	public JSONArray mapWorkflowID(Object[] idList) throws Exception;

	/**
	 * This method is for switching the schedule workflows to selected time zone.
	 * 
	 * @param idList Workflow ids.
	 * @param timeZone Time zone id which we have to switch.
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject switchScheduleWFTimeZone(Object[] idList, String timeZone) throws Exception;


	/**
	 * This method is used to delete the workflow data where the VW function is not present.
	 * @return String
	 * @throws Exception
	 */
	public String dltWFWithoutViewFunctionEntry() throws Exception;


	/**
	 * This method is to delete the works using the action ID.
	 * 
	 * @param actionId Action ID 
	 * @return String
	 * @throws Exception
	 */
	public String dltAction(Long actionId) throws Exception;


	/**
     * Migrates the event types of an organization.
     *
     * @param orgId id of the organization.
     * @return JSONObject
     * @throws Exception 
     */
    public JSONObject eventTypeMigration(Long orgId) throws Exception;

	/**
     * This method is meant to enable or disable a schedule workflow based on the status.
     * 
     * @param workflowId Workflow ID.
	 * @param status Status ID.
     * @return JSONArray
     * @throws Exception 
     */
    public JSONArray enableOrDisableScheduleWf(Long workflowId, int status) throws Exception;

	/**
	 * Restores ZFS file by preserving the stub history
	 * @param linkname - org linkname
	 * @param repoName - repository name
	 * @param filePaths - paths of the files
	 * @param migrateClass - migrate class to ZFS (false)- Resources or true - BizLogics
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject restoreZFSFile(String linkname, String repoName, String[] filePaths, boolean migrateClass) throws Exception;

	/**
	 * This method is to migrate the app to Pool limits / Releases the pool limit
	 * 
	 * @param orgId orgId.
	 * @param count Record Limit.
	 * @return boolean
	 * @throws Exception
	 */	 
	public boolean updateRecordLimit(Long orgId, Long count) throws Exception;

	/**
	 * This method is to fetch the asynchronous job details
	 * 
	 * @param jobId list of jobId.
	 * @param isPurge purge flag
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject fetchJobDetails(List<Long> jobId, String isPurge) throws Exception;


	/**
	 * This method is to fetch the blueprint jobs of the respective workflow
	 * 
	 * @param workflowId id of the workflow
	 * @param orgId id of the org
	 * @param appId id of the app
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getBlueprintJobs(Long workflowId , Long orgId , Long appId) throws Exception;

	/**
	 * This method is to fetch the blueprint job details of the respective job
	 * 
	 * @param workflowId id of the workflow
	 * @param orgId id of the org
	 * @param jobId id of the job
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getBlueprintJobDetails(Long workflowId , Long orgId , Long jobId) throws Exception;

	/**
	 * Takes only the workflow and org ids, unlike getBlueprintJobs, which also needs the app id,
	 * and getBlueprintJobDetails, which also needs a job id.
	 */
	public JSONObject getBlueprintDetails(Long workflowId ,  Long orgId) throws Exception;

	/**
	 * This method is to fetch the cloud function code
	 * 
	 * @param compInfo appOwner.
     * @param appName, name of the app or solution name
     * @param compName, name of the function
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getCloudFunctionCode(String compInfo, String appName, String compName) throws Exception;

	/**
	 * Takes no arguments, so the caller does not choose which apps are covered. Names and ids come
	 * back together in one JSONObject.
	 */
	public JSONObject getPersonalAppNamesAndId() throws Exception;


	/**
	 * This method is to fetch integrationFormName and Id based on integrationFormName.
	 *
	 * @param integrationFormName
	 * @return integrationForm details as JSONObject
	 * @throws Exception
	 */
	public JSONObject getIntegrationFormNameWithId(String integrationFormName) throws Exception;

	/**
	 * Keyed by the same integration form name as getIntegrationFormNameWithId. The Long return is
	 * boxed, so the type allows a null result, and a caller that unboxes it straight to a long
	 * would throw NullPointerException.
	 */
	public Long updateIntegrationFormLinkId(String integrationFormName) throws Exception;

	/**
	 * This method is to delete solution
	 *
	 * @param solutionId
	 * @return Status of the solution's deletion
	 * @throws Exception
	 */
	public String deleteSolution(String solutionId) throws Exception;

	/**
	 * Gets the organization details and it also calculates app performance.
	 *
	 * @param userId
	 * @return application details.
	 * @throws Exception
	 */
	public Map<String, String> getDetailsOfUserAndAppPerf(long userId) throws Exception;


	/**
	 * Creating or updating formColumns and delete formColumns
	 * @param linkname
	 * @param formname
	 * @param indexName - formColumns
	 * @return operation
	 * @throws Exception
	 */
	public String createOrDropIndexForFormTable(String linkname, String formname, String indexName, Integer columnCount, int categoryId) throws Exception;


	/**
	 * This method is to check key constraints are synced or not
	 * @param formId
	 * @return boolean
	 * @throws Exception
	 */
	public boolean isKeyConstraintSynced(Long formId) throws Exception;

	/**
	 *  This method is to get key constraints fields of given form
	 * @param formId
	 * @throws Exception
	 */
	public JSONArray getKeyConstraintInfo(Long formId) throws Exception;

	/**
	 *  This method is to get key constraints info from all metas of given form
	 * @param formId
	 * @throws Exception
	 */
	public JSONObject getKeyConstraintInfoFromAllMetas(Long formId) throws Exception;

	/**
	 *  This method is to get information for key constraints fields of given form
	 * @param formId
	 * @throws Exception
	 */
	public JSONArray getKeyConstraintFormFields(Long formId) throws Exception;

	/**
	 *  This method is to create / drop key constraint based on operation #1 to create #2 to drop
	 * @param operation
	 * @param formId
	 * @param constraintName
	 * @param fields
	 * @throws Exception
	 */
	public void manageKeyConstraint(int operation, Long formId, String constraintName, JSONArray fields) throws Exception;

	/**
	 * This method is to get information from info_schema , drop table indexes and key constraints if necessary , recreate or optimize table based on operation
	 * @param operation
	 * @param formId
	 * @param manageNotNullCol
	 * @throws Exception
	 */
	public JSONObject tableMaintenance(int operation, Long formId, boolean manageNotNullCol) throws Exception;

	/**
	 *  This method is to drop index for particular form_id
	 * @param formId
	 * @param idxName
	 * @throws Exception
	 */
	public void dropIndexInDB(Long formId, String idxName) throws Exception;

	/**
	 * This method is to sync or get index information and key constraint at CPA level
	 * @param formId
	 * @param syncIndexCPA
	 * @throws Exception
	 */
	public JSONObject syncIndexConstraintsInCPA(Long formId, boolean syncIndexCPA) throws Exception;

	/**
	 * This method is to update queryhint info for particular form
	 * @param queryHintData
	 * @throws Exception
	 */
	public void insertQueryHints(FormQueryHint queryHintData) throws Exception;

	/**
	 *  This method is to get the list of queryhints for particular form
	 * @param formId
	 * @throws Exception
	 */
	public List<FormQueryHint> getFormQueryHints(Long formId) throws Exception;

	/**
	 * This method is to get the particular row of queryhint using form_id
	 * @param formId
	 * @throws Exception
	 */
	public FormQueryHint getQueryIndexHints(Long formId) throws Exception;

	/**
	 * This method is to get the particular row for queryhint using LinkName
	 * @param formId
	 * @param linkName
	 * @throws Exception
	 */
	public FormQueryHint getQueryIndexHints(Long formId, String linkName) throws Exception;

	/**
	 * This method is to delete the given form in formquery hint
	 * @param formId
	 * @throws Exception
	 */
	public void deleteFormQueryHint(Long formId) throws Exception;

	/**
	* This method is to get the row from the Action table using actionId or actionLinkName/actionType
	*@param appId
	*@param actionLinkName
	*@param actionType
	 */
	public JSONObject getActionConfig(String appId, String actionLinkName, String actionType) throws Exception;

	/**
	* This method is to update the actionRefId in action table after replication.
	*
	*/
	public boolean updateActionConfigRefId(Long actionId, Long actionRefId) throws Exception;

	/**
	 * Takes no arguments, so the caller cannot narrow the result, and any scoping is decided
	 * inside the implementation.
	 */
	public JSONObject getDatasources() throws Exception;

	/**
	 * integrationId is a boxed Long, so null can reach the implementation.
	 */
	public JSONObject fetchServiceModuleReferences(Long integrationId) throws Exception;

	/** This method updates the current file limit of the org **/
	public void updateCurrentFileLimit(long orgId) throws Exception;

	/**
	 * This method fetches the webhook URL for the Checkout Environment
	 * 
	 */
	public String getCheckoutWebhookDetails() throws Exception;

	/**
	 * This method modifies the webhook URL for the Checkout Environment
	 * 
	 */
	public String configureCheckoutWebhook(String eventRequested) throws Exception;


	/**
	 * This method changes the status and state details of the Organizations on Checkout Environment.
	 * 
	 * @param state state of the org
	 * @param availableAt available time
	 * @param triggerAt trigger time
	 * @param available whether the org is available
	 */
	public String changeCheckoutOrgDetails(String state, String availableAt, String triggerAt, boolean available) throws Exception;


	/**
	 * This method is used to get the version file
	 * @param bytecodeUrl
	 * @throws Exception
	 */
	public byte[] getVersionFile(String bytecodeUrl) throws Exception;

	/**
	 * This method is used to toggle the production and development environments.
	 * 
	 */
	public void toggleEnvironments() throws Exception;

	/**
     * This method retrieves the status of both environments.
     * 
     * @return The status of the environments.
     */
	public String checkEnvironments();

	/**
	 * Uses the same boxed Long form id as the key constraint and query hint methods above, so null
	 * can reach the implementation.
	 */
	public JSONObject getIntegrationFormDatasourceInfo(Long formId) throws Exception;

	/**
	 * refIds is a single String carrying the references, not a list or array. Any separator
	 * between several ids is therefore a format agreed with the implementation rather than one the
	 * type enforces.
	 */
	public JSONObject getConnectionReferencesInfo(String refIds) throws Exception;

	/**
	 * Keyed by the same Long form id as getIntegrationFormDatasourceInfo, so the two can be called
	 * with one id.
	 */
	public JSONObject getIntegrationFormSectionInfo(Long formId) throws Exception;

	/**
	 * Takes a section id and returns a boolean. The declaration does not say whether true means
	 * the operation succeeded or gives the resulting hidden value, so read the implementation
	 * before branching on it.
	 */
	public boolean toggleSectionComponentHidden(Long sectId) throws Exception;

	/**
	 * Same shape as toggleSectionComponentHidden, with the same section id and the same open
	 * meaning of the boolean result.
	 */
	public boolean toggleSectionHiddenValue(Long sectId) throws Exception;

	/**
	 * trackerid is a String while actionid is a Long. Elsewhere in this interface tracker ids are
	 * passed as Long, as in dsImportFromAdminTool and scheduleCustomerRequestedDataExpiry, so a
	 * caller holding a Long tracker id must turn it into text for this method.
	 */
	public void markBookingsUserAsActive(String trackerid, Long actionid) throws Exception;

	/**
	 * Takes no arguments and reports its outcome only as a String, so callers get no typed status
	 * to branch on.
	 */
	public String migrateToC6PricingModel() throws Exception;

	/**
	 * Takes no arguments. The result is a JSONObject rather than a boolean, so its content must be
	 * read to learn what it reports.
	 */
	public JSONObject checkMigrationLimitations() throws Exception;

/*
 * Checking the org having have zohodirectory integration or not
 */
	public boolean hasZohoDirectoryIntegration() throws Exception; 

	
	/**
	 * The column list, where clause and group by arrive as free strings rather than typed values.
	 * Nothing in this signature checks their content or that they agree with one another, so
	 * callers must pass them already consistent.
	 */
	public List<JSONObject> fetchResettingLimitUsageDetail(String columnNames, String whereClause, String groupBy) throws Exception;

	/**
	 * Takes no arguments and reports its outcome only as a String, like migrateToC6PricingModel.
	 */
	public String migrateTaskUsageToNewCassandraModel() throws Exception;

	/**
	 * This is to fetch the deployment mode and client details of a service instance.
	 * 
	 * @param linkname
	 * @param orgId
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getCurrentClientVersionDetails(String linkname, String orgId) throws Exception;

	/**
	 * orgId is a Long here, while getCurrentClientVersionDetails takes the same linkname and org
	 * pair with orgId as a String, so a caller moving between the two must convert it. Being
	 * boxed, the Long may also arrive as null, and the declaration leaves that case to the
	 * implementation.
	 */
	public void individualClientPublish(String linkname, Long orgId) throws Exception;


 }
