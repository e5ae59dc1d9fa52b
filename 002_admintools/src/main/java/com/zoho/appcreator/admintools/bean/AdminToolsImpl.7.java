/*
 * Backs the admin tools with operations on a user's data: many methods pass their arguments
 * straight to AppDao, AppCreatorUtil or other utility classes and return the result unchanged. A
 * few do their own work. updateRecordLimit rewrites the stored record usage, getFileCount and
 * fetchPricingDetails gather usage and billing figures, and getScript and
 * getFunctionFromWorkFlowID build script text and function metadata. The only shared state is the
 * static logger. Several methods catch every exception, log it and return an empty, partial or
 * null result instead of throwing, so callers must check what they get back.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.DelugeScriptLocal;
import com.adventnet.appcreator.gensrc.GenerateWorkFlow;
import com.adventnet.appcreator.gensrc.util.GenerationUtil;
import com.adventnet.appcreator.usagelimit.CalculateLimit;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.AppScriptUtil;
import com.adventnet.appcreator.util.IndexIdFieldUtil;
import com.adventnet.appcreator.util.OrgUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.admintools.dao.AppDao;
import com.zoho.appcreator.admintools.dao.TaskMigration;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.deluge.populate.FilePopulationUtil;
import com.zoho.creator.deluge.util.DBToFileConversion;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Package_Versions;
import com.zoho.creator.entitymodel.workengine.Template_Data;
import com.zoho.creator.file.CreatorFileAPI;
import com.zoho.creator.file.FileVersionInfo;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCPackage;
import com.zoho.creator.operations.ReportOperationsBean;
import com.zoho.creator.pricing.Limit;
import com.zoho.creator.pricing.meta.AddOn;
import com.zoho.creator.pricing.operation.AddOnOperation;
import com.zoho.creator.pricing.usagelimit.UsageLimit;
import com.zoho.creator.pricing.util.PricingUtil;
import com.zoho.creator.pricing.wrapper.ZCPlanMeta;
import com.zoho.zcpi.pricing.constants.PricingConstants;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools
{
	/**
	 * Shared by every catch block below, which log here instead of rethrowing.
	 */
	private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());
	
	/**
	 * update record limit for user from admin tools
	 */
	@Override
	public boolean updateRecordLimit(Long productionRecords,Long stageRecords ) throws Exception{
		// Fetches the limit rows for the records limit together with their current-usage rows,
		// then overwrites CURRENT_USAGE for bucket 1 with productionRecords and for bucket 2 with
		// stageRecords. It returns true even when neither row exists and nothing is written.
		Persistence persistence = ZohoCreatorUtil.getPersistence();
		SelectQuery usageQuery = new SelectQueryImpl(new Table("ZCUsage_Limit"));
		usageQuery.addSelectColumn(new Column("ZCUsage_Limit", "USAGE_ID"));
		usageQuery.addSelectColumn(new Column("ZCUsage_Limit", "USAGE_BUCKET"));
		
		usageQuery.addSelectColumn(new Column("ZCCurrent_Usage", "USAGE_ID"));
		usageQuery.addSelectColumn(new Column("ZCCurrent_Usage", "CURRENT_USAGE"));
		
		// Joins on USAGE_ID so that each limit row can be matched to its current-usage row in the
		// same DataObject.
		usageQuery.addJoin(new Join("ZCUsage_Limit", "ZCCurrent_Usage", new String[] { "USAGE_ID" }, new String[] { "USAGE_ID" }, 2));
		usageQuery.setCriteria(ZCCriteria.get(new Column("ZCUsage_Limit", "LIMIT_KEY"), Limit.RECORDS.getLimitKey(), 0));
		
		DataObject usageObj = persistence.get(usageQuery);
		boolean isUpdateNeeded = false;
	
		// Bucket 1 receives the production count and bucket 2 the stage count; a bucket with no
		// limit row is skipped.
		Row productionZCUsageRow = usageObj.getRow("ZCUsage_Limit", ZCCriteria.get(new Column("ZCUsage_Limit", "USAGE_BUCKET"), Integer.valueOf(1), 0));
		if(productionZCUsageRow != null) {
			// Looks up the ZCCurrent_Usage row related to the limit row through the join; with no
			// usage row the bucket is left untouched.
			Row productionCurrRow = usageObj.getRow("ZCCurrent_Usage", productionZCUsageRow);
			if(productionCurrRow != null) {
			productionCurrRow.set("CURRENT_USAGE", productionRecords);
			usageObj.updateRow(productionCurrRow);
			isUpdateNeeded = true;
			}
		}
		Row stageZCUsageRow = usageObj.getRow("ZCUsage_Limit", ZCCriteria.get(new Column("ZCUsage_Limit", "USAGE_BUCKET"), Integer.valueOf(2), 0));
		if(stageZCUsageRow != null) {
			Row stageCurrentRow = usageObj.getRow("ZCCurrent_Usage", stageZCUsageRow);
			if(stageCurrentRow != null) {
				stageCurrentRow.set("CURRENT_USAGE", stageRecords);
				usageObj.updateRow(stageCurrentRow);
				isUpdateNeeded = true;
			}
		}
		// The DataObject goes back to the database only if at least one row was changed.
		if(isUpdateNeeded) {
			persistence.update(usageObj);
		}
		return true;
	}
	
	/**
	 * Method to get file count from admin tools.
	 */
	@Override
	public Hashtable<String,Long> getFileCount(String scopeid) throws Exception {
		// Combines the calculated per-field counts with the plan maximum and the count stored in
		// the database, so an admin can compare them side by side.
		CalculateLimit calculateLimitObj = CalculateLimit.getInstance();
		Map<String,Long> valueMap = calculateLimitObj.getFileCount(scopeid);
		Hashtable<String,Long> retVal = new Hashtable<String,Long>();
		Long maximumCount = ZCPlanMeta.getInstance().getMaxLimit(Limit.FILE_ATTACHMENTS, 1);
		Long currentCount = null;
		Long msgoption =0L;
		currentCount = UsageLimit.getCurrentCount(Limit.FILE_ATTACHMENTS, 1);
		// The misconfiguration flag is 1 only when the stored count is exactly 1; any other stored
		// count gives 0.
		if(currentCount.equals(1L)){
			msgoption=1L;
		}
		// Hashtable rejects null values, so each of these keys must be present in valueMap with a
		// non-null count, or put throws NullPointerException.
		retVal.put("Fileupload Field Count", valueMap.get("file_upload_field"));
		retVal.put("Image Field Count", valueMap.get("image_field"));
		retVal.put("Calculated Count", valueMap.get("calculated_count"));
		retVal.put("Maximum Storage Limit", maximumCount );
		retVal.put("Current Count In Db", currentCount);
		retVal.put("Misconfiguration Message", msgoption);
		return retVal;
	}
	
	/**
	 * Updates the Daily Execution DB limits
	 */
	@Override
	public boolean setLimits(String userName, Integer newEmailLimit, Integer newWebhooksDataVal, Integer newWorkflowVal, Integer newAddRowVal, Integer newZohoAPIVal, Integer newScheduleVal, Integer developerAPI, String applyUsage, String perDay) throws Exception {
		// All limits and both flags are forwarded unchanged; the result is whatever AppDao
		// reports.
		return AppDao.setLimits(userName, newEmailLimit, newWebhooksDataVal, newWorkflowVal, newAddRowVal, newZohoAPIVal, newScheduleVal, developerAPI, applyUsage, perDay);
		
	}
	
	@Override
	public boolean updateUserProperty(String username, int styleID, int selectedvalue) throws Exception {
		return AppDao.updateUserProperty(username, styleID, selectedvalue);
	}
	
	@Override
	public boolean deleteUserProperty(String userName, int featureId) throws Exception {
		return AppDao.deleteUserProperty(userName, featureId);
	}
	
	@Override
	public Map<String, Object> recordCountForApp(String callbackUrl) throws Exception {
		return AppDao.recordCountForApp(callbackUrl);
	}
	
	//Gets the list of corrupted app components of the user from AppDao.
	@Override
	public List getCorruptedCompList(String userName, Long appId) throws Exception
	{
		return AppDao.getCorruptedCompList(userName, appId);
	}
		
	@Override
	public List correctForAllUsers(String ownername) throws Exception
	{
		return AppDao.correctForAllUsers(ownername);
	}
	
	/**
	 * Generates the Java source of the user's application.
	 */
	@Override
	public boolean generateJavaSrc(String userName, String appLinkName) throws Exception{
		return AppDao.generateJavaSrc(userName, appLinkName);
	}
	
	/**
	 * Call this method to get File as stream
	 * 
	 * @param appOwnerZuid [Mandatory] Zuid of the app owner.
	 * @param appOwnerDisp Display name of the app owner.
	 * @param filePath [Mandatory] FilePath of the File which including the Name 
	 * @return InputStream of the File
	 * @throws Exception
	 */
	@Override
	public InputStream getFileAsStream(String appOwnerZuid, String appOwnerDisp, String filePath) throws Exception 
	{
		return AppCreatorUtil.getFileAsStream(appOwnerZuid, appOwnerDisp, filePath);
	}
	
	/**
	 * Call this method to add the file, encrypted, at the given path
	 * 
	 * @param appOwner [Mandatory] Zuid of the User
	 * @param inputStream [Mandatory] Input stream of the File
	 * @param filePath [Mandatory] Path of the File including the name
	 * @throws Exception 
	 */
	@Override
	public String addfile(String appOwner, InputStream inputStream, String filePath) throws Exception 
	{
		return AppCreatorUtil.addEncryptedFile(appOwner, inputStream, filePath);
	}
	
	@Override
	public void getReportSchemaDetails(String appLinkName, String reportLinkName) throws Exception
	{
		// The bean is looked up by name on every call, and its result is not returned because this
		// method is void.
		ReportOperationsBean rob = (ReportOperationsBean) BeanUtil.lookup("ReportOperationsBean");
		rob.getReportSchemaDetails(appLinkName, reportLinkName);
	}
	
	
	/**
	 * Sets the record linking id of the form as unique key.
	 * 
	 * @param formid
	 * @param operation
	 * @throws DataAccessException
	 */
	@Override
	public String setRecLnkIdAsUniqueKey(long formid,int operation) throws DataAccessException {
		return IndexIdFieldUtil.setUniqueKey(formid,operation);
	}
	
	@Override
	public void addOrUpdateOrgAppOwner(Long newAppId, String ownerZuidStr) {
		// Takes the first MyUsers row whose ROLE is "1" and records that user's USER_ID as the
		// owner of the new app. Any exception is logged at SEVERE and not rethrown, so the caller
		// cannot tell whether the owner was recorded.
		try {
			Criteria crit = new Criteria(new Column("MyUsers", "ROLE"), "1", 0);
			Row row = AppCreatorUtil.getPersistence().get("MyUsers", crit).getRow("MyUsers");
			Long userId = (Long) row.get("USER_ID");
			OrgUtil.addOrUpdateOrgAppOwner(newAppId, userId);
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception", e);
		}
	}

	@Override
	public Long getFormLinkId(String userName, String appLinkName, String formLinkName) throws Exception {
		return AppDao.getFormLinkId(userName, appLinkName, formLinkName);	
	}
	
	/**
	 * Method is used to populate the deluge script with the file_id passed. And also specify whether script population should be run in new flow or old flow.
	 * @param scopeid
	 * @param appLinkName
	 * @param fileID
	 * @param isNewPopulation - This boolean variable is used to specify whether fucntion should run in new flow or old flow.
	 */
	@Override
	public Map getScript(String scopeid,String appLinkName,Long fileID,boolean isNewPopulation) {
		// Returns an empty map when anything fails, because the catch below only logs. On success
		// "script" is always set, and "version" is set only by the file-based path.
		Map scriptDetail = new HashMap();
		try
		{
			MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
			ZCApplication app = mmb.getApplication(appLinkName);
			Long appID = app.getApplicationId();
			if(isNewPopulation)
			{
				// File-based path: the version comes from the first entry of getAllFileVersions
				// and stays 1 when that list is null. An empty list makes get(0) throw, and the
				// catch then leaves the map empty.
				CreatorFileAPI fileAPI = CreatorFileAPI.getInstance();
				List<FileVersionInfo> fileVersions = fileAPI.getAllFileVersions(fileID);
				double version = 1;
				if(fileVersions != null) {
					FileVersionInfo fileDetails = fileVersions.get(0);
					version = fileDetails.getVersion();
				}
				// The file content is generated first, and swapFields then rewrites it for this
				// application and scope; the order matters because swapFields works on the
				// generated text.
				String tempStr = FilePopulationUtil.generateFileContent(fileID, Long.valueOf(scopeid));
				String workflowStr=FilePopulationUtil.swapFields(tempStr, fileID, appID, Long.valueOf(scopeid),false);
				scriptDetail.put("script",workflowStr);
				scriptDetail.put("version", version);
			}
			else
			{
				// Workflow-based path: the workflow vector is flattened into a buffer, and
				// newlines become <br> so the script shows as separate lines when rendered as
				// HTML.
				GenerateWorkFlow gwFlow=new GenerateWorkFlow();
				Vector ve=gwFlow.generateUserWorkflow(appID, fileID);
				StringBuffer sb=new StringBuffer();
				GenerationUtil.generateBufferFromVector(sb, ve, 0);
				String result=sb.toString();
				scriptDetail.put("script",result.replace("\n", "<br>"));
			}
		}
		catch (Exception e)
		{
			out.log(Level.INFO,"Error while getting script for "+scopeid +" : file Id : "+fileID+"\n"+e.getMessage(),e);
		}
		return scriptDetail;
	}
	
	/**
	 * Returns the task usage details of the given application as "html", or the application map when no application is given.
	 * @param servicename
	 * @param appName
	 */
	@Override
	public Map<String , String> getTaskUsageList(String servicename , String appName){
		// Only one service name is recognised; any other name, or an exception, returns an empty
		// map.
		String resStr = "";
		Map<String , String> resMap = new HashMap<String , String>();
		try{
			if("zohoinvoice".equals(servicename)){
				List<Long> invoiceOprList = new ArrayList<Long>();
				invoiceOprList.add(328L);
				invoiceOprList.add(320L);
				invoiceOprList.add(318L);
				invoiceOprList.add(317L);
				invoiceOprList.add(316L);
				invoiceOprList.add(314L);
				invoiceOprList.add(313L);
				invoiceOprList.add(312L);
				invoiceOprList.add(311L);
				invoiceOprList.add(305L);
				invoiceOprList.add(304L);
				invoiceOprList.add(302L);
				invoiceOprList.add(297L);
				invoiceOprList.add(295L);
				invoiceOprList.add(293L);
				invoiceOprList.add(285L);
				
				// TaskMigration is built from the fixed list of operation ids above, so changing
				// the list changes which operations are reported.
				TaskMigration tm = new TaskMigration(invoiceOprList);
				// A non-null appName yields a single "html" entry with that app's task usage; a
				// null appName replaces the whole result with the application map.
				if(appName != null) {
					resStr = tm.getTaskUsageDetails(appName).toString();
					resMap.put("html" , resStr);
				}else {
					resMap = tm.getApplicationMap();
				}
			}
		}
		catch(Exception e){
			out.log(Level.INFO, e.getMessage(),e);
		}
		return resMap;
	}
	
	/**
	 * This method is used to get the file path of the given package version.
	 * @param packageId
	 * @param versionId
	 */
	@Override
	public String getVersionFilePath(Long packageId, Long versionId) {
		// Any exception is logged at INFO and null is returned, so callers must handle a null
		// path.
		try {
			ZCPackage zcpackage = MetaManagerBeanImpl.getInstance().getPackage(packageId);
			Package_Versions packageVersion = zcpackage.getPackageVersionEntity(versionId);
			return packageVersion.getFilePath();
		} 
		catch (Exception e) {
			out.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * This method is used to migrate the DB scripts to Files
	 * @param sharedBy
	 * @param ownerZuid
	 * @param screenName
	 * @param isDescendingInOrder
	 * @throws Exception 
	 */
	@Override
	public boolean migrateDBScriptstoFile(Long sharedBy, Long ownerZuid,String screenName, boolean isDescendingInOrder) throws Exception {
		// The converter is built with sharedBy and a null second argument, and sharedBy is passed
		// again to the migration call itself.
		DBToFileConversion db = new DBToFileConversion(sharedBy, null);
		return db.migrateDBScriptstoFile(sharedBy, ownerZuid,screenName,isDescendingInOrder);
	}
	
	/**
	 * This method is used to revert the migration of scripts from DB to File.
	 * 
	 * @param sharedBy
	 * @throws Exception 
	 */
	@Override
	public boolean revertMigrationDBScriptstoFile(Long sharedBy) throws Exception {
		return DBToFileConversion.revertMigrationDBScriptstoFile(sharedBy);
	}
	
	/**
	 * Method to get pricing details of an user
	 */
	@Override
	public JSONObject fetchPricingDetails(String scopeid) throws Exception {
		JSONObject jsonObject = new JSONObject();
		try
		{
			// Sorting TRANSACTION_TIME in descending order and limiting the range to one row
			// fetches only the most recent transaction.
			Persistence persistence = ZohoCreatorUtil.getPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(new Table("ZCTransactionDetails"));
			selectQuery.addSelectColumn(new Column("ZCTransactionDetails", "*"));
			selectQuery.addSortColumn(new SortColumn(new Column("ZCTransactionDetails", "TRANSACTION_TIME"),false)); //Sort in descending order of payment table
			selectQuery.setRange(new Range(1,1));
			DataObject transActionObj = persistence.get(selectQuery);
			Row transRow = transActionObj.getRow("ZCTransactionDetails");
			// With no transaction row the returned object stays empty and has no "licensedetails"
			// key.
			if(transRow != null) {
				String planNoStr  = (String) transRow.get("PLANNAME");
				String planPeriod = (String) transRow.get("PLANPERIOD");
				String profileid  = (String) transRow.get("PROFILEID");
				
				Timestamp nextPayment = (Timestamp) transRow.get("NEXT_PAYMENT_DATE");
				Timestamp lastPayment = (Timestamp) transRow.get("LAST_PAYMENT_DATE");
				// Both payment dates are formatted as day, abbreviated month name and four-digit
				// year. A null timestamp or a non-numeric PLANNAME throws, and the catch then
				// returns the object without licence details.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
				String lastPay = sdf.format(lastPayment);
				String nextPay = sdf.format(nextPayment);
				
				// PLANNAME holds the plan number as text; the text is returned as "planno" and the
				// parsed number is used to look up the display name.
				int planNo = Integer.parseInt(planNoStr);
				String planName =PricingUtil.getPlanName(planNo);
				
				JSONObject transObj = new JSONObject();
				transObj.put("planno",planNoStr); 
				transObj.put("planname",planName); 
				transObj.put("payperiod",planPeriod);
				transObj.put("last_payment_date",lastPay);
				transObj.put("next_payment_date",nextPay);
				transObj.put("profileid",profileid);
				
				JSONArray addonArr = new JSONArray();
				// Only STORE-type add-ons are listed. A key with no AddOn definition is skipped,
				// and the id and value are written as strings.
				Map<Integer,Long> zcAddonMap = AddOnOperation.getInstance().getAddOnMap(PricingConstants.AddOnType.STORE);
				for(Map.Entry<Integer,Long> entry : zcAddonMap.entrySet()) {
					int addonKey = entry.getKey();
					Long addOnValue =  entry.getValue();
					AddOn addon = AddOn.getAddOn(addonKey);
					if(addon != null) {
						JSONObject addOnJson = new JSONObject();
						addOnJson.put("id",""+addonKey);
						addOnJson.put("addonname",addon.getDisplayName());
						addOnJson.put("addonvalue",""+addOnValue);
						addOnJson.put("name",addon.getLinkName());
						addonArr.put(addOnJson);
					}
				}
				transObj.put("addondetails",addonArr);
				jsonObject.put("licensedetails", transObj);
			}
		}
		
		catch(Exception e) {
			out.log(java.util.logging.Level.SEVERE,e.getMessage(),e);
		}
		return jsonObject;
	}
	
	/**
	 * This method returns the deluge functions of the user, keyed by WORKFLOW_LINK_ID
	 * @param sharedBy
	 */
	@Override
	public JSONObject getFunctionFromWorkFlowID(String sharedBy) {
		
		// For every Workflow_Info row in the user's persistence, builds a JSON entry keyed by the
		// WORKFLOW_LINK_ID string. Each entry holds the function's namespace, signature,
		// arguments, description, generated script and, when a draft exists, its file id. All
		// entries go under "functionDetailJSON"; with no rows the result is an empty object.
		JSONObject completeJSON = new JSONObject();
		try {
			MetaManagerBean metaBean = MetaManagerBeanImpl.getInstance();
			ZCApplication zcApplication = metaBean.getApplication("myfunctions");
			
			zcApplication.getApplicationId();
			// Every query in this method uses the sharedBy user's persistence, so the rows read
			// belong to that user.
			Persistence per = AppCreatorUtil.getPersistence(sharedBy);
			JSONObject functionDetailJSON = new JSONObject();

	        SelectQuery qry = new SelectQueryImpl(new Table("Workflow_Info"));
	        qry.addSelectColumn(new Column("Workflow_Info", "*"));

	        DataObject dobj =per.get(qry);
	        
	        Iterator<Row> functionRow = dobj.getRows("Workflow_Info");
	        
	        while(functionRow.hasNext()) {
	        	
        		Row eachFunctionRow = functionRow.next();
        		
	        	JSONObject functionDetail = new JSONObject();
	        	
	        	Long workFlowLinkID = (Long) eachFunctionRow.get("WORKFLOW_LINK_ID");
	        	// WORKFLOW_ID is kept separately from the link id because it is the key used to
	        	// find the draft row in ScriptDraftDetail below.
	        	Long workFlowLinkFileID = (Long) eachFunctionRow.get("WORKFLOW_ID");
	        	// Function metadata is looked up by the link id, while the script is generated
	        	// from the APPLICATION_ID and WORKFLOW_ID in the returned map.
	        	Map<String, Object> zcFunctionMap = metaBean.getFunction(workFlowLinkID, true).getZCFunctionMap();
	        	JSONObject namespaceObj = new JSONObject();	
				namespaceObj.put("path", (String) zcFunctionMap.get("NAMESPACE"));
				
				JSONObject functionObj = new JSONObject();
				functionObj.put("name", (String) zcFunctionMap.get("FUNCTION_NAME"));
				functionObj.put("workflowid", (Long) zcFunctionMap.get("WORKFLOW_ID"));
				functionObj.put("returntype", (String) zcFunctionMap.get("RETURN_TYPE"));
				
				// ARGUMENT_ITER holds Template_Data items, and each becomes a name and type pair;
				// with two arguments, for example, "argumentcount" is 2.
				Iterator iter = (Iterator)zcFunctionMap.get("ARGUMENT_ITER"); 
				JSONArray argsArr = new JSONArray();
				while(iter.hasNext()) {
					JSONObject argJSON = new JSONObject();
					Template_Data arg = (Template_Data)iter.next();
					argJSON.put("name", arg.getVariableName());
					argJSON.put("type", arg.getVariableType());
					argsArr.put(argJSON);
				}
				functionObj.put("argumentcount", argsArr.length());
				functionObj.put("arguments",    argsArr);
				functionObj.put("description",  (String) zcFunctionMap.get("DESCRIPTION"));
				
				//Getting a function script
				DelugeScriptLocal ownerDSBean = AppScriptUtil.getScriptBean(sharedBy);		
				String delugeScript = ownerDSBean.generateUserDefinedScript((Long) zcFunctionMap.get("APPLICATION_ID"), (Long) zcFunctionMap.get("WORKFLOW_ID"));
				functionObj.put("script", delugeScript);
				
				namespaceObj.put("function", functionObj);
				
				functionDetail.put("namespace" , namespaceObj);
		        
				SelectQuery qryFileID = new SelectQueryImpl(new Table("ScriptDraftDetail"));
				qryFileID.addSelectColumn(new Column("ScriptDraftDetail", "*"));
				
				Criteria fileIDCriteria = new Criteria(new Column("ScriptDraftDetail", "WORKFLOW_ID"), workFlowLinkFileID, 0);
				qryFileID.setCriteria(fileIDCriteria);
				
				DataObject dobjFileID = per.get(qryFileID);
				Row fileIDRow = dobjFileID.getRow("ScriptDraftDetail");
				// "FileID" is added only when a draft row exists for this workflow.
				if(fileIDRow != null) {
					functionDetail.put("FileID", fileIDRow.get("FILE_ID"));
				}
				
				functionDetailJSON.put(workFlowLinkID.toString(), functionDetail);
				// The same functionDetailJSON object is put on every pass, so completeJSON always
				// holds the latest set of entries.
				completeJSON.put("functionDetailJSON", functionDetailJSON);
				
	        }
		} catch (Exception e) {
			// Only the message is logged. Entries built before the failure stay in the returned
			// object, so the result can be partial.
			out.log(Level.SEVERE, "Exception while getting function for individual WorkFlowID" + e.getMessage());
		}
	    
		return completeJSON;
	}
	
}
