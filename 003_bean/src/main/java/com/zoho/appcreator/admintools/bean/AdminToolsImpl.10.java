package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.customerrequesteddata.CustomerRequestedDataFileDetailsApi;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.google.common.collect.Lists;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.file.CreatorFileAPI;
import com.zoho.creator.integration.internal.ZohoTransmailDKIM;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.pricing.util.FeatureStatusUtil;
import com.zoho.creator.pricing.util.FeatureUtil;
import com.zoho.creator.scheduler.system.SystemScheduler;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools{
	private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());
	
	/**
	 * This is the same logger as out, under a second name.
	 */
	private static final Logger LOGGER = out;

	@Override
	public List<JSONObject> getC5Dependencies() 
	{
		try 
		{
			List<JSONObject> dependencies = Lists.newArrayList();
			JSONObject onePropertyObj = new JSONObject();
						
			/**
			* C5 also requires newpop as a dependency.
			*/
			boolean isNewPopEnabled = BusinessUtil.isNewPopulation();
			onePropertyObj.put("property", "New Population");
			onePropertyObj.put("status", isNewPopEnabled);
			onePropertyObj.put("message", isNewPopEnabled ? "New Population is enabled." : "New Population is not enabled. You can't use New Fields in Deluge Script.") ;
			dependencies.add(onePropertyObj);
			
			onePropertyObj= new JSONObject();
			Function<String,Boolean> checkNewLive = (String scopeId) -> {
				try{
					// When an entry for 505 exists, it alone decides. Otherwise feature 501 is
					// checked. Any exception counts as not enabled.
					if(FeatureUtil.isEntryAvailable(505))
					{
						return FeatureStatusUtil.isNewLiveEnabledForNewSignupAccount();
					}
					return FeatureUtil.isFeatureEnabled(501);
				}
				catch(Exception e){
					LOGGER.log(Level.SEVERE, "Exception while checking new live :: " + e.getMessage(), e);
					return false;
				}
			};
			
			boolean isNewLiveEnabled = checkNewLive.apply(String.valueOf(MetaManagerBeanImpl.getInstance().getZohoSpaceId()));
			// The same rule applies here: 505 wins when its entry exists, otherwise 504 is used.
			boolean isEnabledForSharedUsers = FeatureUtil.isEntryAvailable(505) ? FeatureUtil.isFeatureEnabled(505) : FeatureUtil.isFeatureEnabled(504);
			out.severe("isNewLiveEnabled is "+isNewLiveEnabled);
			out.severe("isEnabledForSharedUsers is "+isEnabledForSharedUsers);
			onePropertyObj.put("property", "New Live Mode");
			// The status is true only when both checks pass. The message tells which one is
			// missing.
			onePropertyObj.put("status", (isNewLiveEnabled && isEnabledForSharedUsers));
			onePropertyObj.put("message", isNewLiveEnabled ? (isEnabledForSharedUsers ? "New Live is enabled for admin and shared users." : "New live is enabled for admin but not for the shared users. Admin has to enable New live for shared users before moving to Creator 5.") : "The user is still using old live. First, enable new live for the account, ensure that there are no problems, and then switch to Creator 5.");
			dependencies.add(onePropertyObj);
			
			return dependencies;
		} 
		catch (Exception e) 
		{
			out.log(Level.SEVERE, "Exception while checking C5 dependency for an account ::" + e.getMessage(), e);
		}
		// Null is returned only when an exception was caught and logged.
		return null;

	}
	
	/**
	 * Enable new live and C5 tool
	 */
	@Override
	public String enableNewLiveAndCreator5(String scopeId) throws Exception {
		String message = "";

		// Nothing is written unless New Population is on. The caller gets the reason as the
		// returned message.
		if(!BusinessUtil.isNewPopulation()) {
			message = "New Population isn't enabled for the account " + scopeId + " . So, Creator 5 isn't enabled.";
			return message;
		}

		SelectQuery sq = new SelectQueryImpl(Table.getTable("ZC_Feature_UsageMode"));
		sq.addSelectColumn(new Column(null, "*"));
		// Both feature rows, 505 and 500, are fetched in one query and then picked out of the
		// DataObject one by one below.
		sq.setCriteria(new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), new int[]{505, 500}, 8));
		DataObject dao = ZohoCreatorUtil.getCachedPer().get(sq);

		Row newLiveNewSignup = dao.getRow("ZC_Feature_UsageMode",new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), Integer.valueOf(505), 0));
		Row creator5Row = dao.getRow("ZC_Feature_UsageMode",new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), Integer.valueOf(500), 0));

		if(creator5Row != null){
			Integer usageMode = (Integer)creator5Row.get("USAGE_MODE");
			// The Integer is unboxed for the switch, so a null USAGE_MODE throws
			// NullPointerException. If a row for 500 exists, the method always returns here and
			// the 505/501/504 steps below never run.
			switch(usageMode) {
			case 0: {
				updateUserProperty(scopeId, 500, 1);
				return "\"Try New Builder\" option for Creator 5 has been enabled for the user :: "+scopeId;
			}
			case 1:
			case 2:
				return "\"Try New Builder\" option for Creator 5 is already available for the user :: "+scopeId;
			case 3:
			case 4:
				return "Creator 5 is already enabled for the user :: "+scopeId;
			// An unknown usage mode changes nothing and returns an empty message.
			default: {
				LOGGER.severe("Default case :: ");
				return "";
			}
			}
		}

		// With an entry for 505, it is set to 1 unless it already holds 1 or 3, and the 501 and
		// 504 properties are removed either way. Without that entry, 501 is set to 3 and 504 to 1
		// instead.
		if(newLiveNewSignup != null){
			Integer usageMode = (Integer)newLiveNewSignup.get("USAGE_MODE");
			if(!usageMode.equals(1) && !usageMode.equals(3)){
				updateUserProperty(scopeId, 505, 1);
			}
			deleteUserProperty(scopeId, 501);
			deleteUserProperty(scopeId, 504);
		}else{
			updateUserProperty(scopeId, 501, 3);
			updateUserProperty(scopeId, 504, 1);
		}

		updateUserProperty(scopeId, 500, 1);

		return "New Live (for admin and shared users) and Creator 5 has been enabled for the user "+scopeId+". \"Try New Builder\" option for Creator 5 will be available";
	}
	
	/**
	 * Deluge script import from admin tool
	 */
	@Override
	public String dsImportFromAdminTool(Long zuid, String scopeId, InputStream appDs, String appDistributionType, String increaseTimeOut) throws Exception {
		StringBuffer resultBuffer = new StringBuffer();
		
	    long execTime = System.currentTimeMillis() + 120000;	// 120 sec ahead
	    SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();

		String appString =IOUtils.toString(appDs);
		
		InputStream inputStream = new ByteArrayInputStream(appString.getBytes());
		// appName is taken from the first double quote up to 3 characters before the first '{', so
		// the closing quote must be followed by exactly two characters before that brace. For
		// example, `application "Sales" \n{` gives "Sales". With no '{', endIndex is negative and
		// substring throws StringIndexOutOfBoundsException.
		int startIndex = appString.indexOf("\"") + 1;
		int endIndex = appString.indexOf("{") - 3 ;
		String appName = appString.substring(startIndex, endIndex);

		String filePath = "/" + scopeId + "/" + System.currentTimeMillis() + ".ds";
		// The script is stored before scheduling, and the task reads it from ZIPFILEPATH.
		CreatorFileAPI.getInstance().addFile(filePath, inputStream);
		zcSystemSchedule.addScheduleInput("SCOPEID", "LONG", scopeId);
		zcSystemSchedule.addScheduleInput("ZUID", "STRING", String.valueOf(zuid));
		zcSystemSchedule.addScheduleInput("APPNAME", "STRING", appName);
		zcSystemSchedule.addScheduleInput("ZIPFILEPATH", "STRING", filePath);
		zcSystemSchedule.addScheduleInput("APPDISTRIBUTIONTYPE", "STRING", appDistributionType);
	    zcSystemSchedule.addScheduleInput("ISDEVELOPERTOCLIENT", "STRING", "false");
	    // Only the exact, case-sensitive value "Yes" gives the longer timeout.
	    if(increaseTimeOut != null && increaseTimeOut.equals("Yes")) {
		    zcSystemSchedule.setTxnTimeOut(60*60);	// 1 hour
	    } else {
		    zcSystemSchedule.setTxnTimeOut(30*60);	// 0.5 hour
	    }
		Long scheduleId = zcSystemSchedule.create("DelugeScriptImportTask","com.zoho.creator.task.DelugeScriptImport",execTime);
		
		resultBuffer.append("Schedule Id :: " + scheduleId +".<br> Please check <b>teschedule</b> logs for the corresponsing scheduleId to know the status of the import.");
		return resultBuffer.toString();
	}
	
	/**
	 * Adding expiry time to the zfs file
	 */
	@Override
	public String scheduleCustomerRequestedDataExpiry(Long scopeId,Long zfsFileId,String authEmailId) throws Exception {
		try {
			long currentTimeMillis = System.currentTimeMillis();
			// 15 * 24 * 60 * 60 * 1000 = 1,296,000,000 ms, which still fits in an int.
			long noOfDaysInMillis = 15*24*60*60*1000L;
			// execTime should be 15 days ahead
			long execTime = currentTimeMillis + noOfDaysInMillis; 
			String hashKey = UUID.randomUUID().toString();
			SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
		    zcSystemSchedule.addScheduleInput("SCOPEID", "LONG", String.valueOf(scopeId));
		    zcSystemSchedule.addScheduleInput("HASHKEY", "STRING", hashKey);
		    // The schedule is created before the file details are stored, and the shared hashKey
		    // links the two. If insertFileDetails fails, the schedule already exists when the
		    // exception is rethrown.
		    zcSystemSchedule.create("CustomerRequestedDataTask","com.zoho.creator.task.CustomerRequestedDataTask", execTime);
		    
		    CustomerRequestedDataFileDetailsApi customerRequestedDataFileDetailsApi = CustomerRequestedDataFileDetailsApi.getInstance(scopeId, hashKey);
		    customerRequestedDataFileDetailsApi.insertFileDetails(zfsFileId ,authEmailId);
		    
		    String fileKey = customerRequestedDataFileDetailsApi.getFileKey();

		    return fileKey;
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "CustomerRequestedDataAssist :: Error while inserting scheduledetails",e);
			throw e;
		}
		
	}

	@Override
	public JSONObject addDKIMRecord(String emailId) throws Exception 
	{
		// Add the email as a verified address before fetching the DKIM record
		addVerifiedEmail(emailId);
		
		// The address is already stored as verified before this split. Without an '@' this throws
		// ArrayIndexOutOfBoundsException. With several '@', only the text between the first and
		// second one is used.
		String domain_name = emailId.split("@")[1];
		return ZohoTransmailDKIM.getInstance().fetchDKIMRecord(domain_name);
	}
	
	@Override
	public JSONArray getDKIMDetails() {
		return ZohoTransmailDKIM.getInstance().getDKIMDetails();
	}

	@Override
	public String addVerifiedEmail(String emailId) throws DataAccessException {
		String resultStr = "";
		// A null or empty address returns an empty string and touches nothing.
		if (emailId != null && !"".equals(emailId)) {
			Persistence persistence = ZohoCreatorUtil.getPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Verified_Email_Address"));
			selectQuery.addSelectColumn(new Column("Verified_Email_Address", "VERIFIED_EMAIL_ADDRESS_ID"));
			selectQuery.setCriteria(
					ZCCriteria.get(new Column("Verified_Email_Address", "EMAIL_ADDRESS"), emailId, 0));
			DataObject dobj = persistence.get(selectQuery);
			Row row = dobj.getRow("Verified_Email_Address");
			// An existing row is left as it is, so its key, status and expiry are not renewed.
			if (row == null) {
				SecureRandom random = new SecureRandom();
				// 100000 + [0, 899999] always gives a six-digit key, 100000 to 999999.
				int encKey = 100000 + random.nextInt(900000);
				row = new Row("Verified_Email_Address");
				row.set("EMAIL_ADDRESS", emailId);
				row.set("CONFIRMATION_KEY", encKey);
				row.set("STATUS", 1);
				row.set("ATTEMPT_COUNT", 1);
				// The expiry is 7 days ahead, which is 604,800,000 ms.
				row.set("EXPIRY_TIME", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7L));
				dobj.addRow(row);
				persistence.update(dobj);
				resultStr = "Verified Email Added";
				LOGGER.log(Level.SEVERE,"ADMIN TOOL ADD VERIFIED EMAIL :: SUCCESS");
			}else {
				resultStr = "Verified Email Already Exist";
				LOGGER.log(Level.SEVERE,"ADMIN TOOL ADD VERIFIED EMAIL ::  ROW ALREADY EXIST");
			}
		}
		return resultStr;
	}

	@Override
	public JSONObject getLookupFieldReferenceComponents(String scopeId, String formComponentId) throws DataAccessException, JSONException {
		JSONObject jsonObj = new JSONObject();
		JSONArray valueArray = new JSONArray();
		DataObject dObj = getSelectOptionDObj(formComponentId, null);
		Row selectOptionRow = dObj.getRow("Form_Select_Option");
		// With no option row, an empty object is returned, with no "optionId" or "values" keys.
		if(selectOptionRow != null){
			String optionId = selectOptionRow.get("OPTION_ID").toString();
			DataObject fielDataObj = getSelectFieldRows(optionId);
			Iterator<Row> rowIter = fielDataObj.getRows("Form_Select_Fields");
			jsonObj.put("optionId", optionId);
			while(rowIter.hasNext()) {
				Row selectFieldRow = rowIter.next();
				String order = selectFieldRow.get("DISPLAY_ORDER").toString();
				String refFormCompId = selectFieldRow.get("FORM_COMPONENT_ID").toString();
				JSONObject value = new JSONObject();
				value.put("order", order);
				value.put("refFormCompId", refFormCompId);
				valueArray.put(value);
			}
			jsonObj.put("values", valueArray);
		}
		return jsonObj;
	}

	@Override
	public String updateLookupFieldReferenceComponents(JSONObject values) throws DataAccessException {
		String optionId = values.optString("optionId");
		JSONArray formCompArray = values.optJSONArray("values");
		String refFormCompId = values.optString("refFormCompId");
		try{
			// An empty refFormCompId skips the option update. A non-numeric one throws
			// NumberFormatException, which is not caught here.
			if(!"".equals(refFormCompId)) {
				DataObject optDObj = getSelectOptionDObj(null, optionId);
				Row optionRow = optDObj.getRow("Form_Select_Option");
				if(optionRow != null) {
					String actualRefFormCompId = optionRow.get("REF_FORM_COMPONENT_ID").toString();
					if(!actualRefFormCompId.equals(refFormCompId)) {
						optionRow.set("REF_FORM_COMPONENT_ID", Long.parseLong(refFormCompId));
						optDObj.updateRow(optionRow);
						ZohoCreatorUtil.getPersistenceLite().update(optDObj);
					}
				}
			}
			int arrayLength = formCompArray.length();
			DataObject dObj = getSelectFieldRows(optionId);
			for(int i = 0; i < arrayLength; i ++) {
				JSONObject component = formCompArray.optJSONObject(i);
				String order =  component.optString("order");
				String formComponentId = component.optString("formComponentId");
				// An entry is skipped only when both "order" and "formComponentId" are empty.
				// Entries are matched to rows by DISPLAY_ORDER, and an order with no matching row
				// is ignored.
				if(!order.isEmpty() || !formComponentId.isEmpty()) {
					Row row = dObj.getRow("Form_Select_Fields", new Criteria(new Column("Form_Select_Fields","DISPLAY_ORDER"), order, 0));
					if(row != null) {
						row.set("FORM_COMPONENT_ID", formComponentId);
						dObj.updateRow(row);
						// Each matched row is persisted right away, so a failure partway leaves
						// the earlier rows updated.
						ZohoCreatorUtil.getPersistenceLite().update(dObj);
					}
				}
			}
			return "SUCCESS";
		} catch(DataAccessException ex) {
			LOGGER.log(Level.SEVERE, "UPDATING LOOKUP REFERENCE COMPONENT FAILED OPTION ID : "+ optionId ,ex);
			return "FAILED";
		}
	}
	
	private DataObject getSelectFieldRows(String optionId) throws DataAccessException {
		SelectQuery selectOptionsQuery = new SelectQueryImpl(new Table("Form_Select_Fields"));
		selectOptionsQuery.addSelectColumn(new Column(null, "*"));
		Criteria selectOptionsCriteria  = new Criteria(new Column("Form_Select_Fields", "OPTION_ID"), optionId, 0);
		selectOptionsQuery.setCriteria(selectOptionsCriteria);
		// The rows come back in ascending DISPLAY_ORDER, so "values" follows that order.
		selectOptionsQuery.addSortColumn(new SortColumn("Form_Select_Fields", "DISPLAY_ORDER", Boolean.TRUE));
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selectOptionsQuery);
		return dObj;
	}
	
	private DataObject getSelectOptionDObj(String formComponentId, String optionId) throws DataAccessException {
		SelectQuery selectFieldsQuery = new SelectQueryImpl(new Table("Form_Select_Option"));
		selectFieldsQuery.addSelectColumn(new Column(null, "*"));
		// If both ids are passed, the OPTION_ID criteria is set last. If neither is passed, no
		// criteria is set.
		if(formComponentId != null){
			Criteria selectFieldCriteria = new Criteria(new Column("Form_Select_Option", "FORM_COMPONENT_ID"), formComponentId, 0);
			selectFieldsQuery.setCriteria(selectFieldCriteria);
		}
		if(optionId != null){
			Criteria selectFieldCriteria = new Criteria(new Column("Form_Select_Option", "OPTION_ID"), optionId, 0);
			selectFieldsQuery.setCriteria(selectFieldCriteria);
		}
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selectFieldsQuery);
		return dObj;
	}

	@Override
	public String deleteVerifiedEmail(String[] emailIds) throws DataAccessException {
		String resultContent = "";
		SelectQuery emailQuery = new SelectQueryImpl(new Table("Verified_Email_Address"));
		emailQuery.addSelectColumn(new Column(null, "*"));
		Criteria crit = ZCCriteria.get(
				new Column("Verified_Email_Address", "EMAIL_ADDRESS"),
				emailIds, 8);
		emailQuery.setCriteria(crit);
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(emailQuery);
		Iterator<Row> emailRows = dObj.getRows("Verified_Email_Address");
		while (emailRows.hasNext()) {
			Row emailRow = emailRows.next();
			resultContent += (String) emailRow.get("EMAIL_ADDRESS") + ", ";
		}
		// Delete runs only when the read found rows, and uses the same criteria as the read. Each
		// listed address carries a trailing ", ".
		if(!"".equals(resultContent)) {
			ZohoCreatorUtil.getPersistence().delete(crit);
			resultContent = "Verified Email Rows Deleted :: " + resultContent;
		}else {
			resultContent = "No rows found";
		}
		return resultContent;
	}

	@Override
	public String deleteDKIMDomain(String[] domainIds) throws DataAccessException {
		String resultContent = "";
		SelectQuery dkimQuery = new SelectQueryImpl(new Table("DKIM_Configuration"));
		dkimQuery.addSelectColumn(new Column(null, "*"));
		Criteria crit = ZCCriteria.get(
				new Column("DKIM_Configuration", "DOMAIN_ID"),
				domainIds, 8);
		dkimQuery.setCriteria(crit);
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(dkimQuery);
		Iterator<Row> dkimRows = dObj.getRows("DKIM_Configuration");
		while (dkimRows.hasNext()) {
			Row dkimRow = dkimRows.next();
			resultContent += dkimRow.get("DOMAIN_ID")+" :: "+(String) dkimRow.get("DOMAIN_NAME")+",\n ";
		}
		// As with verified emails, nothing is deleted when no domain id matches.
		if(!"".equals(resultContent)) {
			ZohoCreatorUtil.getPersistence().delete(crit);
			resultContent = "DKIM domain Rows Deleted :: " + resultContent;
		}else {
			resultContent = "No rows found";
		}
		return resultContent;
	}

	@Override
	public String validateDKIMRecord(long domainId) throws DataAccessException{
		boolean isValidated = ZohoTransmailDKIM.getInstance().updateDKIMConfig(domainId);
		String resultContent;
		if(isValidated) {
			resultContent = "DKIM Record Validated Successfully :: "+domainId;
		} else {
			resultContent = "DKIM Validation Failed :: "+domainId;
		}
		return resultContent;
	}

}
