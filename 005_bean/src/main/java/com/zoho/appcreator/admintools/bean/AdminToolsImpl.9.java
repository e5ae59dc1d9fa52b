/*
 * Backs admin-tool operations for an account: it reports and switches the feature usage modes that
 * gate Creator 5 and new live mode, queues Deluge script imports and customer-data expiry on the
 * system scheduler, manages verified sender emails and DKIM domains, and reads or rewrites the
 * reference components of lookup fields. Each public method stands alone and returns a readable
 * status string or JSON built from persistence rows. The lookup-field getter and updater both go
 * through two private helpers that query Form_Select_Option and Form_Select_Fields. The only
 * shared state is a static logger.
 */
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

/**
 * Has no instance fields; every method works through static utilities and singleton instances
 * obtained per call.
 */
public class AdminToolsImpl implements AdminTools {

	/**
	 * Both names refer to the same logger, and out and LOGGER are used interchangeably below.
	 */
	private static java.util.logging.Logger out = java.util.logging.Logger.getLogger(AdminToolsImpl.class.getName());
	private static final java.util.logging.Logger LOGGER = out;

	/**
	 * Returns a list of exactly two JSON objects, each with property, status and message keys: New
	 * Population first, then New Live Mode. Any exception escaping the checks is logged and turns
	 * the whole result into null, so callers must handle a null list rather than an empty one.
	 */
	public List<JSONObject> getC5Dependencies() {
		try
		{
			List<JSONObject> dependencies = Lists.newArrayList();
			JSONObject onePropertyObj = new JSONObject();
	
			boolean isNewPopEnabled = BusinessUtil.isNewPopulation();
			onePropertyObj.put("property", "New Population");
			onePropertyObj.put("status", isNewPopEnabled);
			onePropertyObj.put("message", isNewPopEnabled ? "New Population is enabled." : "New Population is not enabled. You can't use New Fields in Deluge Script.");
			dependencies.add(onePropertyObj);
	
			onePropertyObj = new JSONObject();
	
			// When feature entry 505 is available, the new-signup check decides; otherwise feature
			// 501's enabled flag does. An exception inside either check is logged and counted as
			// false instead of aborting the report.
			Function<String, Boolean> checkNewLive = (scopeId) -> {
				try{
					if(FeatureUtil.isEntryAvailable(505)){
						return FeatureStatusUtil.isNewLiveEnabledForNewSignupAccount();
					}
					else{
						return FeatureUtil.isFeatureEnabled(501);
					}
				}
				catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while checking new live :: " + e.getMessage(), e);
					return false;
				}
			};
			boolean isNewLiveEnabled = checkNewLive.apply(String.valueOf(MetaManagerBeanImpl.getInstance().getZohoSpaceId()));
			// Shared-user support follows the same switch: feature 505 when its entry exists,
			// otherwise feature 504.
			boolean isEnabledForSharedUsers = FeatureUtil.isEntryAvailable(505) ? FeatureUtil.isFeatureEnabled(505) : FeatureUtil.isFeatureEnabled(504);
			out.severe("isNewLiveEnabled is " + isNewLiveEnabled);
			out.severe("isEnabledForSharedUsers is " + isEnabledForSharedUsers);
			onePropertyObj.put("property", "New Live Mode");
			// Status is true only when both flags are true. The message separates three cases; for
			// example, live enabled with shared users off gives the admin-only message with status
			// false.
			onePropertyObj.put("status", isNewLiveEnabled && isEnabledForSharedUsers);
			onePropertyObj.put("message", isNewLiveEnabled ?( isEnabledForSharedUsers ? "New Live is enabled for admin and shared users." : "New live is enabled for admin but not for the shared users. Admin has to enable New live for shared users before moving to Creator 5.") : "The user is still using old live. First, enable new live for the account, ensure that there are no problems, and then switch to Creator 5.");
			dependencies.add(onePropertyObj);
	
			return dependencies;
		}
		catch(Exception e)
		{
			out.log(Level.SEVERE, "Exception while checking C5 dependency for an account ::"+e.getMessage(),e);
			return null;
		}
	}

	/**
	 * Returns the not-enabled message when New Population is off; otherwise every path returns
	 * from inside the else branch, describing what was written or what was already in place.
	 */
	public String enableNewLiveAndCreator5(String scopeId) throws Exception {
		String message = "";
		// New Population has to be enabled for the account.
		if (!BusinessUtil.isNewPopulation()) {
			message = "New Population isn't enabled for the account " + scopeId + " . So, Creator 5 isn't enabled.";
		} 
		else {
			// Loads the account's usage-mode rows for features 505 and 500 in one query from the
			// cached persistence, then picks each row out of the result by feature ID; either row
			// may be absent.
			SelectQuery sq = new SelectQueryImpl(Table.getTable("ZC_Feature_UsageMode"));
			sq.addSelectColumn(new Column(null, "*"));
			sq.setCriteria(new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), new int[]{505, 500}, 8));
			DataObject dao = ZohoCreatorUtil.getCachedPer().get(sq);
			Row newLiveNewSignup = ((DataObject) dao).getRow("ZC_Feature_UsageMode",
					new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), Integer.valueOf(505), 0));
			Row creator5Row = ((DataObject) dao).getRow("ZC_Feature_UsageMode",
					new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), Integer.valueOf(500), 0));

			if (creator5Row != null) {
				Integer usageMode = (Integer) creator5Row.get("USAGE_MODE");
				// The switch unboxes USAGE_MODE, so a null value in an existing row throws
				// NullPointerException. Only mode 0 triggers a write, which sets the mode to 1.
				// Modes 1 to 4 report the current state, and any other value logs and returns an
				// empty string.
				switch (usageMode) {
				case 0: {
					updateUserProperty(scopeId, 500, 1);
					return "\"Try New Builder\" option for Creator 5 has been enabled for the user :: " + scopeId;
				}
				case 1:
				case 2: {
					return "\"Try New Builder\" option for Creator 5 is already available for the user :: " + scopeId;
				}
				case 3:
				case 4: {
					return "Creator 5 is already enabled for the user :: " + scopeId;
				}
				default: {
					LOGGER.severe("Default case :: ");
					return "";
				}
				}
			} 
			else {
				// Without a feature 500 row, new live is set up first. If a 505 row exists, it is
				// set to mode 1 unless it is already 1 or 3, and properties 501 and 504 are
				// removed; otherwise 501 is set to 3 and 504 to 1.
				if (newLiveNewSignup != null) {
					Integer usageMode = (Integer) newLiveNewSignup.get("USAGE_MODE");
					if (!(usageMode.equals(1) || usageMode.equals(3))) {
						updateUserProperty(scopeId, 505, 1);
					}
					deleteUserProperty(scopeId, 501);
					deleteUserProperty(scopeId, 504);
				} 
				else {
					updateUserProperty(scopeId, 501,3);
					updateUserProperty(scopeId, 504, 1);
				}
				// Both branches then record feature 500 at mode 1, which the returned message
				// reports as the Try New Builder option.
				updateUserProperty(scopeId, 500, 1);
				return "New Live (for admin and shared users) and Creator 5 has been enabled for the user "+ scopeId + ". \"Try New Builder\" option for Creator 5 will be available";
			}
		}
		return message;
	}
		
	/**
	 * Stores the uploaded script under a timestamped path and schedules DelugeScriptImportTask to
	 * run two minutes (120000 ms) later. The import runs in that task, so the returned text
	 * carries only the schedule ID.
	 */
	public String dsImportFromAdminTool(Long zuid, String scopeId, InputStream appDs) throws Exception {
		StringBuffer resultBuffer = new StringBuffer();
		long execTime = System.currentTimeMillis() + (1000*60*2);
		SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
		// The stream is read fully into a string so the app name can be parsed from it and the
		// same bytes wrapped again for storage.
		String appString = IOUtils.toString(appDs);
		InputStream inputStream = new ByteArrayInputStream(appString.getBytes());
		// The app name lies between the first double quote and three characters before the first
		// brace. For text starting application "Sales" followed by CR, LF and {, the quote is at
		// 12 and the brace at 21, so substring(13, 18) yields Sales. Without a brace the end index
		// is negative and substring throws.
		int startIndex = appString.indexOf("\"") + 1;
		int endIndex = appString.indexOf("{") - 3;
		String appName = appString.substring(startIndex, endIndex);
		String filePath = "/"+scopeId+"/"+System.currentTimeMillis()+".ds";
		CreatorFileAPI.getInstance().addFile(filePath, inputStream);
		zcSystemSchedule.addScheduleInput("SCOPEID", "LONG", scopeId);
		zcSystemSchedule.addScheduleInput("ZUID", "STRING", String.valueOf(zuid));
		zcSystemSchedule.addScheduleInput("APPNAME", "STRING", appName);
		zcSystemSchedule.addScheduleInput("ZIPFILEPATH", "STRING", filePath);
		// All inputs and the timeout are set on the scheduler before create is called.
		zcSystemSchedule.setTxnTimeOut(1800);
		Long scheduleId = zcSystemSchedule.create("DelugeScriptImportTask", "com.zoho.creator.task.DelugeScriptImport", execTime);
		resultBuffer.append("Schedule Id :: " + scheduleId + ".<br> Please check <b>teschedule</b> logs for the corresponsing scheduleId to know the status of the import.");
		return resultBuffer.toString();
	}
	
	/**
	 * Schedules CustomerRequestedDataTask to run 15 days from now and records the file details
	 * under a fresh random UUID, which is also passed to the task as HASHKEY; it returns the file
	 * key from the details API. Failures are logged and rethrown, so a schedule may already exist
	 * when the insert fails.
	 */
	public String scheduleCustomerRequestedDataExpiry(Long scopeId, Long zfsFileId, String authEmailId) throws Exception {
		try {
			long currentTimeMillis = System.currentTimeMillis();
			// 15 * 24 * 60 * 60 * 1000 = 1,296,000,000 ms, which still fits in the int arithmetic
			// used here.
			long noOfDaysInMillis = 15 * 24 * 60 * 60 * 1000;
			long execTime = currentTimeMillis + noOfDaysInMillis;
			String hashKey = UUID.randomUUID().toString();
			SystemScheduler zcSystemSchedule = com.zoho.creator.scheduler.system.SystemScheduler.getInstance();
			zcSystemSchedule.addScheduleInput("SCOPEID", "LONG", String.valueOf(scopeId));
			zcSystemSchedule.addScheduleInput("HASHKEY", "STRING", hashKey);
	
			zcSystemSchedule.create("CustomerRequestedDataTask", "com.zoho.creator.task.CustomerRequestedDataTask", execTime);
			CustomerRequestedDataFileDetailsApi customerRequestedDataFileDetailsApi = CustomerRequestedDataFileDetailsApi.getInstance(scopeId, hashKey);
			customerRequestedDataFileDetailsApi.insertFileDetails(zfsFileId, authEmailId);
			String fileKey = customerRequestedDataFileDetailsApi.getFileKey();
			return fileKey;
		} 
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "CustomerRequestedDataAssist :: Error while inserting scheduledetails", e);
			throw e;
		}
	}
	
	/**
	 * Adds the address as a verified email first, then fetches the DKIM record for the second
	 * element of splitting on @. An address without @ makes that index access throw
	 * ArrayIndexOutOfBoundsException, and a null address throws NullPointerException at split.
	 */
	public JSONObject addDKIMRecord(String emailId) throws Exception{
		addVerifiedEmail(emailId);
		String domain_name = emailId.split("@")[1];
		return ZohoTransmailDKIM.getInstance().fetchDKIMRecord(domain_name);
	}

	public JSONArray getDKIMDetails() {
		return ZohoTransmailDKIM.getInstance().getDKIMDetails();
	}

	/**
	 * Inserts a Verified_Email_Address row only when none exists for the address and returns which
	 * case occurred. Null or empty input returns an empty string without touching persistence.
	 */
	public String addVerifiedEmail(String emailId) throws DataAccessException {
		String resultStr = "";
		if(emailId != null && !"".equals(emailId)){
			Persistence persistence = ZohoCreatorUtil.getPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Verified_Email_Address"));
			selectQuery.addSelectColumn(new Column("Verified_Email_Address", "VERIFIED_EMAIL_ADDRESS_ID"));
			selectQuery.setCriteria(ZCCriteria.get(new Column("Verified_Email_Address", "EMAIL_ADDRESS"), emailId, 0));
			DataObject dobj = persistence.get(selectQuery);
			Row row = dobj.getRow("Verified_Email_Address");
			if(row == null){
				SecureRandom random = new SecureRandom();
				// nextInt(900000) gives 0 to 899999, so the confirmation key is always a six-digit
				// number from 100000 to 999999.
				int encKey = 100000 + random.nextInt(900000);
				row = new Row("Verified_Email_Address");
				row.set("EMAIL_ADDRESS", emailId);
				row.set("CONFIRMATION_KEY", encKey);
				row.set("STATUS", 1);
				row.set("ATTEMPT_COUNT", 1);
				// The new entry expires seven days (604,800,000 ms) after creation and starts with
				// an attempt count of one.
				row.set("EXPIRY_TIME", System.currentTimeMillis()+TimeUnit.DAYS.toMillis(7l));
				dobj.addRow(row);
				persistence.update(dobj);
				resultStr = "Verified Email Added";
				LOGGER.log(Level.SEVERE, "ADMIN TOOL ADD VERIFIED EMAIL :: SUCCESS");
			}
			else {
				resultStr = "Verified Email Already Exist";
				LOGGER.log(Level.SEVERE,"ADMIN TOOL ADD VERIFIED EMAIL ::  ROW ALREADY EXIST");
			}
		}
		return resultStr;
	}

	/**
	 * Reads the first Form_Select_Option row for the form component and lists its
	 * Form_Select_Fields rows in DISPLAY_ORDER sequence as order/refFormCompId pairs, alongside
	 * optionId. If no option row exists, the result is an empty object with no optionId or values
	 * keys.
	 */
	public JSONObject getLookupFieldReferenceComponents(String scopeId, String formComponentId) throws DataAccessException, JSONException {
		JSONObject jsonObj =new JSONObject();
		JSONArray valueArray = new JSONArray();
		DataObject dObj =getSelectOptionDObj(formComponentId,null);
		Row selectOptionRow = dObj.getRow("Form_Select_Option");
		if(selectOptionRow != null) {
			String optionId = selectOptionRow.get("OPTION_ID").toString();
			//Get row from the Select_fields table
			DataObject fielDataObj = getSelectFieldRows(optionId);
			Iterator<Row> rowIter =fielDataObj.getRows("Form_Select_Fields");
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

	/**
	 * Takes an optionId, an optional refFormCompId for the option row, and a values array of
	 * entries with order and formComponentId. Missing keys read as empty strings through
	 * optString, but a missing values array makes length() throw. Only DataAccessException yields
	 * FAILED; a non-numeric refFormCompId throws NumberFormatException out of the method.
	 */
	public String updateLookupFieldReferenceComponents(JSONObject values) throws DataAccessException {
		String optionId = values.optString("optionId");
		JSONArray formCompArray = values.optJSONArray("values");
		String refFormCompId = values.optString("refFormCompId");
		try {
			if(!"".equals(refFormCompId)) {
				DataObject optDObj=getSelectOptionDObj(null,optionId);
				Row optionRow = optDObj.getRow("Form_Select_Option");
				if(optionRow!=null) {
					// The option row is written back only when the stored reference differs; a
					// stored 100 with a requested 100 skips the update.
					String actualRefFormCompId = optionRow.get("REF_FORM_COMPONENT_ID").toString();
					if(!(actualRefFormCompId.equals(refFormCompId))) {
						optionRow.set("REF_FORM_COMPONENT_ID", Long.parseLong(refFormCompId));
						optDObj.updateRow(optionRow);
						ZohoCreatorUtil.getPersistenceLite().update(optDObj);
					}
				}
			}
			int arrayLength = formCompArray.length();
			// Field rows are loaded once and edited in this single DataObject, so later entries
			// see earlier changes.
			DataObject dObj = getSelectFieldRows(optionId);
			for(int i=0;i<arrayLength;i++) {
				JSONObject component = formCompArray.optJSONObject(i);
				String order = component.optString("order");
				String formComponentId = component.optString("formComponentId");
				// An entry is skipped when either order or formComponentId is empty. Rows are
				// matched by DISPLAY_ORDER, and the whole DataObject is written back after each
				// change.
				if(!(order.isEmpty() || formComponentId.isEmpty())) {
					Row row = dObj.getRow("Form_Select_Fields",new Criteria(new Column("Form_Select_Fields", "DISPLAY_ORDER"), order, 0));
					if(row!=null){
						row.set("FORM_COMPONENT_ID", formComponentId);
						dObj.updateRow(row);
						ZohoCreatorUtil.getPersistenceLite().update(dObj);
					}
				}
			}
			return "SUCCESS";
		}
		catch(DataAccessException ex) {
			LOGGER.log(Level.SEVERE,"UPDATING LOOKUP REFERENCE COMPONENT FAILED OPTION ID : "+optionId, ex);
		}
		return "FAILED";
	}

	/**
	 * Fetches all Form_Select_Fields rows for one option, sorted by DISPLAY_ORDER. The getter
	 * emits values in this row order.
	 */
	private DataObject getSelectFieldRows(String optionId) throws DataAccessException{
		SelectQuery selectOptionsQuery = new SelectQueryImpl(new Table("Form_Select_Fields"));
		selectOptionsQuery.addSelectColumn(new Column(null, "*"));
		Criteria selectOptionsCriteria = new Criteria(new Column("Form_Select_Fields", "OPTION_ID"),
	            optionId, 0);
		selectOptionsQuery.setCriteria(selectOptionsCriteria);
		selectOptionsQuery.addSortColumn(new SortColumn("Form_Select_Fields", "DISPLAY_ORDER", Boolean.TRUE.booleanValue()));
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selectOptionsQuery);
		return dObj;
	}
	
	/**
	 * Queries Form_Select_Option by form component ID or by option ID; the callers in this class
	 * pass exactly one non-null argument.
	 */
	private DataObject getSelectOptionDObj(String formComponentId, String optionId) throws DataAccessException{
		SelectQuery selectFieldsQuery = new SelectQueryImpl(new Table("Form_Select_Option"));
		selectFieldsQuery.addSelectColumn(new Column(null, "*"));
		if(formComponentId !=null) {
			Criteria selectFieldCriteria = new Criteria(new Column("Form_Select_Option", "FORM_COMPONENT_ID"),
		            formComponentId, 0);
			selectFieldsQuery.setCriteria(selectFieldCriteria);
		}
		if(optionId !=null) {
			Criteria selectFieldCriteria = new Criteria(new Column("Form_Select_Option", "OPTION_ID"),
		            optionId, 0);
			selectFieldsQuery.setCriteria(selectFieldCriteria);
		}
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selectFieldsQuery);
		return dObj;
	}

	/**
	 * Collects the matching addresses into a list first, then deletes with the same criteria only
	 * when something matched. Two matches give both addresses after the prefix, each followed by a
	 * comma and space; no match returns No rows found and deletes nothing.
	 */
	public String deleteVerifiedEmail(String[] emailIds) throws DataAccessException {
		String resultContent = "";
		SelectQuery emailQuery = new SelectQueryImpl(new Table("Verified_Email_Address"));
		emailQuery.addSelectColumn(new Column(null,"*"));
		Criteria crit = ZCCriteria.get(new Column("Verified_Email_Address", "EMAIL_ADDRESS"), emailIds, 8);
		emailQuery.setCriteria(crit);
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(emailQuery);
		Iterator<Row> emailRows = dObj.getRows("Verified_Email_Address");
		while(emailRows.hasNext()) {
			Row emailRow = emailRows.next();
			resultContent = resultContent + (String) emailRow.get("EMAIL_ADDRESS") + ", ";
		}
		if(!"".equals(resultContent)) {
			// Deletion reuses the criteria rather than the fetched rows, so it removes whatever
			// matches at delete time.
			ZohoCreatorUtil.getPersistence().delete(crit);
			resultContent = "Verified Email Rows Deleted :: " + resultContent;
		}
		else {
			resultContent = "No rows found";
		}
		return resultContent;
	}

	/**
	 * Mirrors deleteVerifiedEmail for DKIM_Configuration rows keyed by DOMAIN_ID, listing each as
	 * ID :: name followed by a comma, newline and space.
	 */
	public String deleteDKIMDomain(String[] domainIds) throws DataAccessException {
		String resultContent = "";
		SelectQuery dkimQuery = new SelectQueryImpl(new Table("DKIM_Configuration"));
		dkimQuery.addSelectColumn(new Column(null,"*"));
		Criteria crit = ZCCriteria.get(new Column("DKIM_Configuration", "DOMAIN_ID"), domainIds, 8);
		dkimQuery.setCriteria(crit);
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(dkimQuery);
		Iterator<Row> dkimRows = dObj.getRows("DKIM_Configuration");
		while(dkimRows.hasNext()) {
			Row dkimRow = dkimRows.next();
			resultContent = resultContent + dkimRow.get("DOMAIN_ID") + " :: " + (String) dkimRow.get("DOMAIN_NAME") + ",\n ";
		}
		if(!"".equals(resultContent)) {
			ZohoCreatorUtil.getPersistence().delete(crit);
			resultContent = "DKIM domain Rows Deleted :: " + resultContent;
		}
		else {
			resultContent = "No rows found";
		}
		return resultContent;
	}
	
	/**
	 * Delegates to updateDKIMConfig and turns its boolean into a success or failure message that
	 * includes the domain ID.
	 */
	public String validateDKIMRecord(long domainId) throws DataAccessException {
		String resultContent = "";
		boolean isValidated = ZohoTransmailDKIM.getInstance().updateDKIMConfig(domainId);
		if(isValidated) {
			resultContent = "DKIM Record Validated Successfully :: " + domainId;
		}
		else {
			resultContent = "DKIM Validation Failed :: " + domainId;
		}
		return resultContent;
	}
	
}
