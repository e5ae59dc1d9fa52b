package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.gensrc.GenerateWorkFlow;
import com.adventnet.appcreator.gensrc.util.GenerationUtil;
import com.adventnet.appcreator.usagelimit.CalculateLimit;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.IndexIdFieldUtil;
import com.adventnet.appcreator.util.OrgUtil;
import com.adventnet.appcreator.util.SpaceUtil;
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
import com.zoho.creator.authorization.user.CreatorUser;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.deluge.populate.FilePopulationUtil;
import com.zoho.creator.deluge.util.DBToFileConversion;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Package_Versions;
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
import com.zoho.creator.pricing.usagelimit.RecordCountUtil;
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
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Admin-side operations on one account's data: moving the ROLE "1" user to another identity,
 * record and file usage counts, script and pricing lookups. Most methods hand off to AppDao or
 * utility classes.
 */
public class AdminToolsImpl implements AdminTools
{
	private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());

	/**
	 * With isUpdate false, this only reads: it returns the current ROLE "1" user as from* keys and
	 * the user found for toEmail as to* keys. With isUpdate true, it writes details' to* values
	 * onto the row matching fromZUID.
	 */
	public Map<String, String> externalAdminChange(Map<String, String> details, Boolean isUpdate) throws Exception
	{
		Map<String, String> result = new HashMap<String, String>();
		String toZUID = "";

		String scopeId = details.get("scopeId");

		String toEmail = details.get("toEmail");

		// A missing serviceId becomes 0. A value that is not numeric throws NumberFormatException
		// before any query runs.
		int serviceId = details.get("serviceId") != null ? Integer.parseInt(details.get("serviceId")) : 0;


		Persistence pers = AppCreatorUtil.getPersistence(scopeId);

		SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
		myUsersQuery.addSelectColumn(new Column(null, "*"));
		Criteria cri1 = new Criteria(new Column("MyUsers", "ROLE"), "1", 0);

		if (isUpdate)
		{
			Row updatedRow;
			DataObject dObj;
			String fromZUID = details.get("fromZUID");
			toZUID = details.get("toZUID");
			// Narrowing by fromZUID as well as ROLE "1" means only that user's row can be
			// rewritten, and only if it still holds ROLE "1".
			cri1 = cri1.and(new Column("MyUsers", "ZUID"), fromZUID, 0);
			myUsersQuery.setCriteria(cri1);

			dObj = pers.get(myUsersQuery);
			updatedRow = dObj.getRow("MyUsers");

			if (updatedRow != null)
			{
				updatedRow.set("ZUID", toZUID);
				// ZUID always takes toZUID. IAM_ZUID is cleared to null when toZUID is null or
				// "0".
				updatedRow.set("IAM_ZUID", toZUID != null && !toZUID.equals("0") ? toZUID : null);
				updatedRow.set("EMAIL_ID", toEmail);
				updatedRow.set("USER_NAME", details.get("toName"));
				updatedRow.set("MODIFIED_DATETIME", System.currentTimeMillis());

				dObj.updateRow(updatedRow);

				pers.update(dObj);

				// scopeId must parse as a long here, otherwise NumberFormatException is thrown
				// after the row is already saved.
				if (SpaceUtil.isServiceOrgExists(Long.parseLong(scopeId)))
				{
					// Reads ZUID and ROLE back from the updated row, so the service org member is
					// registered under the new ZUID with the unchanged role.
					SpaceUtil.addOrUpdateServiceOrgMember(Long.parseLong(scopeId), Long.parseLong(String.valueOf(updatedRow.get("ZUID"))), Integer.parseInt(String.valueOf(updatedRow.get("ROLE"))), null);
				}
			}
			// Reported as success even when no row matched fromZUID and nothing was written.
			result.put("MoveApp", "Success");

		}
		else
		{
			myUsersQuery.setCriteria(cri1);

			Row row = pers.get(myUsersQuery).getRow("MyUsers");
			if (row != null)
			{
				// Assumes ZUID, EMAIL_ID and USER_NAME are all non-null. A null column throws
				// NullPointerException on toString().
				result.put("fromZUID", row.get("ZUID").toString());
				result.put("fromEmail", row.get("EMAIL_ID").toString());
				result.put("fromName", row.get("USER_NAME").toString());
			}

			CreatorUser user = CreatorIAMUtil.getUserByEmailId(toEmail);
			// When no user has toEmail, the to* keys are left out of the result, and the caller
			// gets only from* keys and serviceId.
			if (user != null)
			{
				toZUID = String.valueOf(user.getZuid());
				String toName = SpaceUtil.getScreenNameFromZid(toZUID);
				if (toName == null)
				{
					toName = CreatorIAMUtil.generateUserName(user);
				}
				result.put("toZUID", toZUID);
				result.put("toEmail", toEmail);
				result.put("toName", toName);
			}

			result.put("serviceId", String.valueOf(serviceId));
		}

		return result;
	}

	/**
	 * Returns, per bucket, the freshly counted total ("curUsage") next to the stored usage value
	 * ("curUsageintable"), so the two can be compared.
	 */
	public Map<Integer, Map<String, Object>> getRecordCount() throws Exception
	{
		Map<Integer, Map<String, Object>> resultMap = new HashMap<Integer, Map<String, Object>>();

		Map<String, Object> productionMap = new HashMap<>();
		Map<String, Object> stageMap = new HashMap<String, Object>();
		// bucket 1 is production, bucket 2 is stage
		int curStageUsage = RecordCountUtil.getTotalRecordCount(2);
		Long curStageUsageintable = UsageLimit.getCurrentCount(Limit.RECORDS, 2);

		int curProductionUsage = RecordCountUtil.getTotalRecordCount(1);
		Long curProductionUsageintable = UsageLimit.getCurrentCount(Limit.RECORDS, 1);

		productionMap.put("curUsage", curProductionUsage);
		productionMap.put("curUsageintable", curProductionUsageintable);

		stageMap.put("curUsage", curStageUsage);
		stageMap.put("curUsageintable", curStageUsageintable);

		resultMap.put(1, productionMap);
		resultMap.put(2, stageMap);

		return resultMap;
	}
	
	/**
	 * Overwrites CURRENT_USAGE, not the limit, for the RECORDS usage of bucket 1 with
	 * productionRecords and bucket 2 with stageRecords. A null argument stores null.
	 */
	public boolean updateRecordLimit(Long productionRecords, Long stageRecords) throws Exception {
		Persistence persistence = ZohoCreatorUtil.getPersistence();
		SelectQuery usageQuery = new SelectQueryImpl(
				new Table("ZCUsage_Limit"));
		usageQuery.addSelectColumn(new Column("ZCUsage_Limit",
				"USAGE_ID"));
		usageQuery.addSelectColumn(new Column("ZCUsage_Limit",
				"USAGE_BUCKET"));
		usageQuery.addSelectColumn(new Column("ZCCurrent_Usage",
				"USAGE_ID"));
		usageQuery.addSelectColumn(new Column(
				"ZCCurrent_Usage",
				"CURRENT_USAGE"));
		usageQuery.addJoin(new Join("ZCUsage_Limit",
				"ZCCurrent_Usage", new String[] { "USAGE_ID" },
				new String[] { "USAGE_ID" }, 2));
		usageQuery.setCriteria(ZCCriteria.get(new Column(
				"ZCUsage_Limit",
				"LIMIT_KEY"), Limit.RECORDS.getLimitId(),
				0));

		DataObject usageObj = persistence.get(usageQuery);
		boolean isUpdateNeeded = false;
		Row productionZCUsageRow = usageObj.getRow("ZCUsage_Limit",
				ZCCriteria.get(new Column("ZCUsage_Limit",
						"USAGE_BUCKET"), Integer.valueOf(1),
						0));
		// A bucket with no ZCUsage_Limit row or no joined ZCCurrent_Usage row is skipped without
		// error.
		if (productionZCUsageRow != null) {
			Row productionCurrRow = usageObj
					.getRow("ZCCurrent_Usage", productionZCUsageRow);
			if (productionCurrRow != null) {
				productionCurrRow.set("CURRENT_USAGE",
						productionRecords);
				usageObj.updateRow(productionCurrRow);
				isUpdateNeeded = true;
			}
		}
		Row stageZCUsageRow = usageObj.getRow("ZCUsage_Limit",
				ZCCriteria.get(new Column("ZCUsage_Limit",
						"USAGE_BUCKET"), Integer.valueOf(2),
						0));
		if (stageZCUsageRow != null) {
			Row stageCurrentRow = usageObj.getRow("ZCCurrent_Usage",
					stageZCUsageRow);
			if (stageCurrentRow != null) {
				stageCurrentRow.set("CURRENT_USAGE",
						stageRecords);
				usageObj.updateRow(stageCurrentRow);
				isUpdateNeeded = true;
			}
		}
		// Persists only when at least one bucket row changed. The method returns true whether or
		// not anything was written.
		if (isUpdateNeeded) {
			persistence.update(usageObj);
		}
		return true;
	}

	public Hashtable<String, Long> getFileCount(String scopeid) throws Exception
	{
		CalculateLimit calculateLimitObj = CalculateLimit.getInstance();
		Map<String, Long> valueMap = calculateLimitObj.getFileCount(scopeid);
		Hashtable<String, Long> retVal = new Hashtable<String, Long>();

		Long maximumCount = ZCPlanMeta.getInstance().getMaxLimit(Limit.FILE_ATTACHMENTS, 1);

		// Hashtable rejects null values, so a key missing from valueMap or a null maximum makes
		// put throw NullPointerException.
		Long currentCount = null;
		Long msgoption = 0L;
		currentCount = UsageLimit.getCurrentCount(Limit.FILE_ATTACHMENTS, 1);
		// The message flag is 1 only when the stored count is exactly 1. Any other value leaves it
		// at 0. A null count throws here.
		if (currentCount.equals(1L))
		{
			msgoption = 1L;
		}
		retVal.put("Fileupload Field Count", valueMap.get("file_upload_field"));
		retVal.put("Image Field Count", valueMap.get("image_field"));
		retVal.put("Calculated Count", valueMap.get("calculated_count"));
		retVal.put("Maximum Storage Limit", maximumCount);
		retVal.put("Current Count In Db", currentCount);
		retVal.put("Misconfiguration Message", msgoption);
		return retVal;
	}

	public boolean updateUserProperty(String username, int styleID, int selectedvalue) throws Exception
	{
		return AppDao.updateUserProperty(username, styleID, selectedvalue);
	}

	public boolean deleteUserProperty(String userName, int featureId) throws Exception
	{
		return AppDao.deleteUserProperty(userName, featureId);
	}

	public Map<String, Object> recordCountForApp(String callbackUrl) throws Exception
	{
		return AppDao.recordCountForApp(callbackUrl, null);
	}

	public JSONObject fetchRecordCountForAllApps(int startIndex, int offset, boolean appCountRequired) throws Exception
	{
		return AppDao.fetchRecordCountForAllApps(startIndex, offset, appCountRequired);
	}


	public List getCorruptedCompList(String userName, Long appId) throws Exception
	{
		return AppDao.getCorruptedCompList(userName, appId);
	}

	public boolean generateJavaSrc(String userName, String appLinkName) throws Exception
	{
		return AppDao.generateJavaSrc(userName, appLinkName);
	}

	public InputStream getFileAsStream(String appOwnerZuid, String appOwnerDisp, String filePath) throws Exception
	{
		return AppCreatorUtil.getFileAsStream(appOwnerZuid, appOwnerDisp, filePath);
	}

	public String addfile(String appOwner, InputStream inputStream, String filePath) throws Exception
	{
		return AppCreatorUtil.addEncryptedFile(appOwner, inputStream, filePath);
	}

	public void getReportSchemaDetails(String appLinkName, String reportLinkName) throws Exception
	{
		ReportOperationsBean rob = (ReportOperationsBean) BeanUtil.lookup("ReportOperationsBean");
		rob.getReportSchemaDetails(appLinkName, reportLinkName);

	}


	public String setRecLnkIdAsUniqueKey(long formid, int operation) throws DataAccessException
	{
		return IndexIdFieldUtil.setUniqueKey(formid, operation);
	}

	/**
	 * Errors are logged and swallowed. If no ROLE "1" user exists, the null row's
	 * NullPointerException ends up in the log and no owner is set.
	 */
	public void addOrUpdateOrgAppOwner(Long newAppId, String ownerZuidStr)
	{
		try
		{
			Criteria crit = new Criteria(new Column("MyUsers", "ROLE"), "1", 0);
			// Takes the first ROLE "1" user as owner; ownerZuidStr does not affect the choice.
			Row row = AppCreatorUtil.getPersistence().get("MyUsers", crit).getRow("MyUsers");
			Long userId = (Long) row.get("USER_ID");
			OrgUtil.addOrUpdateOrgAppOwner(newAppId, userId);
		}
		catch (Exception e)
		{
			out.log(Level.SEVERE, "Exception", e);
		}
	}	

	public Long getFormLinkId(String userName, String appLinkName, String formLinkName) throws Exception
	{
		return AppDao.getFormLinkId(userName, appLinkName, formLinkName);		
	}

	/**
	 * Failures are logged and an empty, or partly filled, map is returned instead of throwing.
	 */
	public Map getScript(String scopeid, String appLinkName, Long fileID, boolean isNewPopulation)
	{
		Map scriptDetail = new HashMap();
		try
		{
			MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
			ZCApplication app = mmb.getApplication(appLinkName);
			Long appID = app.getApplicationId();
			if(isNewPopulation)
			{
				CreatorFileAPI fileAPI = CreatorFileAPI.getInstance();		        
		        List<FileVersionInfo> fileVersions = fileAPI.getAllFileVersions(fileID);
		        double version = 1.0;
		        // Version defaults to 1.0 only when there is no version list. An empty list makes
		        // get(0) throw, and the catch below then returns without a script.
		        if(fileVersions != null)
		        {
		        	FileVersionInfo fileDetails = fileVersions.get(0);
		        	version = fileDetails.getVersion();
		        }
		        String tempStr = FilePopulationUtil.generateFileContent(fileID, Long.valueOf(scopeid));
		        String workflowStr = FilePopulationUtil.swapFields(tempStr, fileID, appID, false);
		        
		        scriptDetail.put("script", workflowStr);
		        scriptDetail.put("version", version);
			}
			else
			{
				GenerateWorkFlow gwFlow = new GenerateWorkFlow();
				Vector ve = gwFlow.generateUserWorkflow(appID, fileID);
				StringBuffer sb= new StringBuffer();
				GenerationUtil.generateBufferFromVector(sb, ve, 0);	
				String result= sb.toString();
				// Newlines become <br> for HTML display. This path puts no "version" entry.
				scriptDetail.put("script", result.replace("\n","<br>"));
			}
		}
		catch (Exception e)
		{

			out.log(Level.INFO, "Error while getting script for " + scopeid + " : file Id : " + fileID + "\n" + e.getMessage(), e);
		}
		return scriptDetail;
	}

	/**
	 * Only "zohoinvoice" is handled. Any other service name returns an empty map.
	 */
	public Map<String, String> getTaskUsageList(String servicename, String appName)
	{
		String resStr="";
		Map<String, String> resMap = new HashMap<>();
		try
		{
			if("zohoinvoice".equals(servicename))
			{
				List<Long> invoiceOprList = new ArrayList<>();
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
				TaskMigration tm  = new TaskMigration(invoiceOprList);
				// With an app name the report comes back as a single "html" entry. Without one the
				// whole application map from TaskMigration is returned.
				if(appName!=null)
				{
					resStr=tm.getTaskUsageDetails(appName).toString();
					resMap.put("html", resStr);
				}
				else
				{
					resMap=tm.getApplicationMap();
				}
			}
		}
		catch (Exception je)
		{
			out.log(Level.INFO, je.getMessage(), je);
		}
		return resMap;
	}

	/**
	 * Returns null when the package or version cannot be loaded or any step throws.
	 */
	public String getVersionFilePath(Long packageId, Long versionId)
	{
		try
		{
			ZCPackage zcpackage = MetaManagerBeanImpl.getInstance().getPackage(packageId);
			Package_Versions packageVersion = zcpackage.getPackageVersionEntity(versionId);
			return packageVersion.getFilePath();
		}
		catch (Exception e)
		{
			out.log(Level.INFO, e.getMessage(), e);
		}
		return null;
	}

	public boolean migrateDBScriptstoFile(Long sharedBy, Long ownerZuid, String screenName, boolean isDescendingInOrder) throws Exception
	{
		DBToFileConversion db = new DBToFileConversion(sharedBy, null);
		return db.migrateDBScriptstoFile(sharedBy, ownerZuid, screenName, isDescendingInOrder);

	}

    public boolean revertMigrationDBScriptstoFile(Long sharedBy) throws Exception {
        return DBToFileConversion.revertMigrationDBScriptstoFile(sharedBy);
    }
	
    /**
     * Returns an empty object when there is no transaction row or any step fails, for example when
     * PLANNAME is not numeric or a payment date is null.
     */
    public JSONObject fetchPricingDetails(String scopeid) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
        	Persistence persistence = ZohoCreatorUtil.getPersistence();
        	SelectQuery selectQuery = new SelectQueryImpl(new Table("ZCTransactionDetails"));
            selectQuery.addSelectColumn(new Column("ZCTransactionDetails","*"));
            // Sorted on TRANSACTION_TIME descending, and the range keeps one row, so only the most
            // recent transaction is reported.
            selectQuery.addSortColumn(new SortColumn(new Column("ZCTransactionDetails","TRANSACTION_TIME"),false));
            selectQuery.setRange(new Range(1,1));
            DataObject transActionObj = persistence.get(selectQuery);
            Row transRow= transActionObj.getRow("ZCTransactionDetails");
            if(transRow!=null) {
            	String planNoStr = (String) transRow.get("PLANNAME");
            	String planPeriod = (String) transRow.get("PLANPERIOD");
            	String profileid = (String) transRow.get("PROFILEID");
            	Timestamp nextPayment = (Timestamp) transRow.get("NEXT_PAYMENT_DATE");
            	Timestamp lastPayment = (Timestamp) transRow.get("LAST_PAYMENT_DATE");
            	// Dates are formatted day-month-year with a three-letter month name, in the JVM's
            	// default locale and time zone.
            	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            	String lastPay = sdf.format(lastPayment);
            	String nextPay = sdf.format(nextPayment);
            	// PLANNAME holds the plan number as text. It is returned unchanged as "planno" and
            	// resolved to a display name.
            	int planNo = Integer.parseInt(planNoStr);
        		String planName = PricingUtil.getPlanName(planNo);
            	JSONObject transObj = new JSONObject();
            	transObj.put("planno", planNoStr);
            	transObj.put("planname", planName);
            	transObj.put("payperiod", planPeriod);
            	transObj.put("last_payment_date", lastPay);
            	transObj.put("next_payment_date", nextPay);
            	transObj.put("profileid", profileid);
            	
            	JSONArray addonArr = new JSONArray();
            	Map<Integer, Long> zcAddonMap = AddOnOperation.getInstance().getAddOnMap(PricingConstants.AddOnType.STORE);
            	
            	for (Map.Entry<Integer, Long> entry : zcAddonMap.entrySet()) {
            	    int addonKey = entry.getKey();
            	    Long addOnValue = entry.getValue();
            	    AddOn addon = AddOn.getAddOn(addonKey);
            	    // Add-on keys without a matching AddOn are left out. The id and value are
            	    // written as strings, not numbers.
            	    if(addon != null) {
            	    	JSONObject addOnJson = new JSONObject();
                	    addOnJson.put("id", ""+addonKey);
                	    addOnJson.put("addonname", addon.getDisplayName());
                	    addOnJson.put("addonvalue", ""+addOnValue);
                	    addOnJson.put("name", addon.getLinkName());
                	    addonArr.put(addOnJson);
                	    
            	    }	
            	}
            	transObj.put("addondetails", addonArr);
            	jsonObject.put("licensedetails", transObj);
            }
        }
        catch(Exception e) {
        	out.log(Level.SEVERE, e.getMessage(), e);
        }
        return jsonObject;
    }
}
