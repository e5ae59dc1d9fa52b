/*
 * Implements admin-tool operations that each read or write platform tables, or hand work to a
 * scheduler or another service, and return a status string or JSON. Feature enabling reads cached
 * usage-mode rows and then writes or deletes per-user properties. Script import and requested-data
 * expiry store data first and then create system-scheduler jobs that run later. The migration
 * calls each build a fresh Migration bound to an application id resolved from a link name. The
 * lookup-reference pair reads and rewrites select-option and select-field rows through two private
 * query helpers, and no state is kept between calls except the logger.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.customerrequesteddata.CustomerRequestedDataFileDetailsApi;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.migration.Migration;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.file.CreatorFileAPI;
import com.zoho.creator.integration.internal.ZohoTransmailDKIM;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.scheduler.system.SystemScheduler;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin tool operations for Creator feature toggles, migrations, verified emails,
 * DKIM records and lookup field reference components.
 */
public class AdminToolsImpl implements AdminTools
{
	/**
	 * Shared logger for the SEVERE entries below, which record both successes and failures.
	 */
	private static final Logger LOGGER = AdminToolsImpl.out;
	/**
	 * Picks which usage-mode properties to write for the scope from the ZC_Feature_UsageMode rows
	 * for features 500 and 505. A row for 500 decides alone: mode 0 sets 500 to 1, modes 1 to 4
	 * change nothing, and any other mode is logged and returns "". Without it, a 505 row leads to
	 * setting 505 to 1 (unless it is 1 or 3) and deleting 501 and 504. With neither row, 501 is
	 * set to 3 and 504 to 1.
	 */
	@Override
	public String enableNewLiveAndCreator5(String scopeId) throws Exception
	{
		String message = "";
		// Returns before any query or property write when the population check fails.
		if(!BusinessUtil.isNewPopulation())
		{
			message = "New Population isn't enabled for the account "+scopeId+" . So, Creator 5 isn't enabled.";
			return message;
		}
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ZC_Feature_UsageMode"));
		sq.addSelectColumn(new Column(null, "*"));
		
		sq.setCriteria(new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), new int[]{505,500}, QueryConstants.IN));
		// Both feature rows come from this one cached fetch; getRow yields null for a feature with
		// no row, and those nulls choose the branch below.
		DataObject dao = ZohoCreatorUtil.getCachedPer().get(sq);
		Row newLiveNewSignup = dao.getRow("ZC_Feature_UsageMode",new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), 505, QueryConstants.EQUAL));
		Row creator5Row = dao.getRow("ZC_Feature_UsageMode",new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), 500, QueryConstants.EQUAL));
		if(creator5Row != null)
		{
			Integer usageMode = (Integer)creator5Row.get("USAGE_MODE");
			// The switch unboxes USAGE_MODE, so the column must hold a value here.
			switch(usageMode)
			{
				case 0: 
					updateUserProperty(scopeId, 500, 1);
					return "\"Try New Builder\" option for Creator 5 has been enabled for the user :: "+scopeId;
				case 1:
				case 2:
					return "\"Try New Builder\" option for Creator 5 is already available for the user :: "+scopeId;
				case 3:
				case 4:
					return "Creator 5 is already enabled for the user :: "+scopeId;
				default:
					LOGGER.severe("Default case :: ");
					return "";
			}
		}
		else if(newLiveNewSignup != null)
		{
			Integer usageMode = (Integer)newLiveNewSignup.get("USAGE_MODE");
			// Example: a stored mode of 2 writes 505 = 1, while a mode of 1 or 3 leaves the
			// existing value.
			if(!usageMode.equals(1) && !usageMode.equals(3))
			{
				updateUserProperty(scopeId, 505, 1);
			}
			deleteUserProperty(scopeId, 501);
			deleteUserProperty(scopeId, 504);
		}
		else
		{
			updateUserProperty(scopeId, 501, 3);
			updateUserProperty(scopeId, 504, 1);
		}
		// Reached only from the two non-500 branches, since every switch case above returns.
		updateUserProperty(scopeId, 500, 1);
		return "New Live (for admin and shared users) and Creator 5 has been enabled for the user "+scopeId+". \"Try New Builder\" option for Creator 5 will be available";
		
	}
	/**
	 * Reads the whole upload, stores a copy under "/scopeId/millis.ds", and schedules a
	 * DelugeScriptImportTask two minutes ahead. The task receives the scope, user id, parsed app
	 * name and stored path as inputs, and the returned text carries the schedule id.
	 */
	@Override
	public String dsImportFromAdminTool(Long zuid, String scopeId, InputStream appDs) throws Exception 
	{
		StringBuffer resultBuffer = new StringBuffer();
		// 1000 * 60 * 2 = 120000 ms after the current time.
		long execTime = System.currentTimeMillis() + (1000 * 60 * 2);
		SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
        String appString = IOUtils.toString(appDs);
        // The upload stream is consumed by toString, so a new stream is built from the string for
        // the file store; both conversions use the platform default charset.
        InputStream inputStream = new ByteArrayInputStream(appString.getBytes());
        // The app name is the text after the first double quote, ending three characters before
        // the first "{". Example: for "Sales"  { (two spaces), start = 1 and end = 9 - 3 = 6,
        // giving Sales. If those markers are missing or too close, substring throws before
        // anything is stored or scheduled.
        int startIndex = appString.indexOf("\"")+1;
        int endIndex = appString.indexOf("{")-3;
        String appName = appString.substring(startIndex,endIndex);
        String filePath = "/"+scopeId+"/"+System.currentTimeMillis()+".ds";
        CreatorFileAPI.getInstance().addFile(filePath, inputStream);
        zcSystemSchedule.addScheduleInput("SCOPEID", "LONG", scopeId);
        zcSystemSchedule.addScheduleInput("ZUID", "STRING", String.valueOf(zuid));
        zcSystemSchedule.addScheduleInput("APPNAME", "STRING", appName);
        zcSystemSchedule.addScheduleInput("ZIPFILEPATH", "STRING", filePath);
        // Transaction timeout applied to the created job, in the scheduler's units.
        zcSystemSchedule.setTxnTimeOut(1800);
        Long scheduleId = zcSystemSchedule.create("DelugeScriptImportTask",
				"com.zoho.creator.task.DelugeScriptImport", execTime);
        resultBuffer.append("Schedule Id :: "+scheduleId+".<br> Please check <b>teschedule</b> logs for the corresponsing scheduleId to know the status of the import.");
		return resultBuffer.toString();
	}
	/**
	 * Schedules a CustomerRequestedDataTask 15 days ahead, then records the file details under the
	 * same random key and returns the resulting file key.
	 */
	@Override
	public String scheduleCustomerRequestedDataExpiry(Long scopeId, Long zfsFileId, String authEmailId) throws Exception {
		try {
			long currentTimeMillis = System.currentTimeMillis();
			// 15 * 24 * 60 * 60 * 1000 = 1,296,000,000 ms.
			long noOfDaysInMillis = 15 * 24 * 60 * 60 * 1000L;
			long execTime = currentTimeMillis + (noOfDaysInMillis);
			// This UUID links the scheduled task input to the file-details record, so both must
			// receive the same value.
			String hashKey = UUID.randomUUID().toString();
			SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
			zcSystemSchedule.addScheduleInput("SCOPEID", "LONG", String.valueOf(scopeId));
			zcSystemSchedule.addScheduleInput("HASHKEY", "STRING", hashKey);
			zcSystemSchedule.create("CustomerRequestedDataTask","com.zoho.creator.task.CustomerRequestedDataTask", execTime);
			CustomerRequestedDataFileDetailsApi customerRequestedDataFileDetailsApi = CustomerRequestedDataFileDetailsApi.getInstance(scopeId,hashKey);
			customerRequestedDataFileDetailsApi.insertFileDetails(zfsFileId,authEmailId);
			String fileKey = customerRequestedDataFileDetailsApi.getFileKey();
			return fileKey;
		} 
		catch (Exception e) 
		{
			// Any failure is logged with its stack and rethrown to the caller unchanged.
			LOGGER.log(Level.SEVERE, "CustomerRequestedDataAssist :: Error while inserting scheduledetails",e);
			throw e;
		}
	}
	@Override
	public JSONObject addDKIMRecord(String emailId) throws Exception 
	{
		addVerifiedEmail(emailId);
		String domain_name = emailId.split("@")[1];
		return ZohoTransmailDKIM.getInstance().addDKIMRecord(domain_name);
	}
	@Override
	public JSONArray getDKIMDetails()
	{
		return ZohoTransmailDKIM.getInstance().getDKIMDetails();
	}
	/**
	 * Builds a new Migration(true) per call and binds it to the application id looked up by link
	 * name; the lookup result is dereferenced directly, so the link name must resolve.
	 */
	private Migration getMigrationObj(String appLinkName) throws Exception{
		Migration migration = new Migration(true);
		MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
		Long appId = mmb.getApplication(appLinkName).getApplicationId();
		migration.setAppId(appId);
		return migration;
	}
	/**
	 * Each migration step below resolves the app again and uses its own Migration, so nothing
	 * carries over between these calls.
	 */
	@Override
	public String initiateMigration(String appLinkName) throws Exception 
	{
		Migration migration = getMigrationObj(appLinkName);
		return migration.initiateMigration();
	}
	@Override
	public String revokeMigrationInitiation(String appLinkName) throws Exception 
	{
		return getMigrationObj(appLinkName).revokeMigrationInitiation();
	}
	@Override
	public String revokeMigration(String appLinkName) throws Exception
	{
		return getMigrationObj(appLinkName).revokeMigration();
	}
	@Override
	public String completeMigration(String appLinkName) throws Exception 
	{
		return getMigrationObj(appLinkName).completeMigration();
	}
	@Override
	public String generatePdf(HttpServletRequest request, HttpServletResponse response, String appLinkName) throws Exception 
	{
		// The servlet request and response must be set on the Migration before scheduleEmailPdf
		// runs.
		Migration migrationObj = getMigrationObj(appLinkName);
		migrationObj.setServletRequest(request);
		migrationObj.setServletResponse(response);
		return migrationObj.scheduleEmailPdf();
	}
	/**
	 * Inserts a Verified_Email_Address row only when none exists for the exact address and reports
	 * which case occurred. Null or empty input returns "" without touching the database.
	 */
	@Override
	public String addVerifiedEmail(String emailId) throws DataAccessException
	{
		String resultStr = "";
		if(emailId != null && !"".equals(emailId))
		{
			Persistence persistence = ZohoCreatorUtil.getPersistence();
           	SelectQuery selectQuery = new SelectQueryImpl(new Table("Verified_Email_Address"));
           	selectQuery.addSelectColumn(new Column("Verified_Email_Address","VERIFIED_EMAIL_ADDRESS_ID"));
			selectQuery.setCriteria(ZCCriteria.get(new Column("Verified_Email_Address","EMAIL_ADDRESS"), emailId, QueryConstants.EQUAL));
			DataObject  dobj = persistence.get(selectQuery);
	        Row row = dobj.getRow("Verified_Email_Address");
			if(row == null) 
			{
				SecureRandom random = new SecureRandom();
            	// nextInt(900000) yields 0 to 899999, so the key always falls in 100000 to 999999,
            	// six digits.
            	int encKey = 100000 + random.nextInt(900000);
            	row = new Row("Verified_Email_Address");
	            row.set("EMAIL_ADDRESS",emailId);
	            row.set("CONFIRMATION_KEY", encKey);
	            row.set("STATUS",1);
	            row.set("ATTEMPT_COUNT",1);
	            // Expiry is seven days from now: 7 * 86,400,000 = 604,800,000 ms.
	            row.set("EXPIRY_TIME",System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7));
	            dobj.addRow(row);
            	// The new row is added to the fetched DataObject, so this update persists it as an
            	// insert.
            	persistence.update(dobj);
	            resultStr = "Verified Email Added";
	            LOGGER.log(Level.SEVERE, "ADMIN TOOL ADD VERIFIED EMAIL :: SUCCESS");
			}
			else
			{
				resultStr = "Verified Email Already Exist";
				LOGGER.log(Level.SEVERE, "ADMIN TOOL ADD VERIFIED EMAIL :: "+" ROW ALREADY EXIST");
			}
		}
		return resultStr;
	}
	/**
	 * Returns an empty object when the form component has no select-option row. Otherwise it
	 * returns the optionId and a values array of {order, refFormCompId} pairs taken from that
	 * option's select fields in ascending DISPLAY_ORDER. Only the first option row is used.
	 */
	@Override
	public JSONObject getLookupFieldReferenceComponents(String scopeId, String formComponentId) throws DataAccessException, JSONException 
	{
		JSONObject jsonObj = new JSONObject();
		JSONArray valueArray = new JSONArray();
		DataObject dObj = getSelectOptionDObj(formComponentId,null);
		Row selectOptionRow = dObj.getRow("Form_Select_Option");
		if(selectOptionRow != null)
		{
			// The ids are read with toString, so a null column here throws.
			String optionId = selectOptionRow.get("OPTION_ID").toString();
			DataObject fielDataObj = getSelectFieldRows(optionId);
			Iterator<Row> rowIter = fielDataObj.getRows("Form_Select_Fields");
			jsonObj.put("optionId", optionId);
			while(rowIter.hasNext())
			{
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
	 * Expects optionId, a values array and an optional refFormCompId. Each array entry gives order
	 * and formComponentId (not refFormCompId as in the read output). Only DataAccessException
	 * turns into "FAILED". A missing values array or a non-numeric refFormCompId throws to the
	 * caller.
	 */
	@Override
	public String updateLookupFieldReferenceComponents(JSONObject values) throws DataAccessException 
	{
		String optionId = values.optString("optionId");
		JSONArray formCompArray = values.optJSONArray("values");
		String refFormCompId = values.optString("refFormCompId");
		try
		{
			if(!"".equals(refFormCompId))
			{
				DataObject optDObj = getSelectOptionDObj(null,optionId);
				Row optionRow = optDObj.getRow("Form_Select_Option");
				if(optionRow != null)
				{
					String actualRefFormCompId = optionRow.get("REF_FORM_COMPONENT_ID").toString();
					// The option row is written only when the stored reference differs from the
					// requested one.
					if(!actualRefFormCompId.equals(refFormCompId))
					{
						optionRow.set("REF_FORM_COMPONENT_ID", Long.parseLong(refFormCompId));
						optDObj.updateRow(optionRow);
						ZohoCreatorUtil.getPersistenceLite().update(optDObj);
					}
				}
			}
			int arrayLength = formCompArray.length();
			// All select-field rows for the option are loaded once and matched in memory by
			// DISPLAY_ORDER.
			DataObject dObj = getSelectFieldRows(optionId);
			for(int i=0;i<arrayLength;i++)
			{
				JSONObject component = formCompArray.optJSONObject(i);
				String order = component.optString("order");
				String formComponentId = component.optString("formComponentId");
				// Entries with both keys empty are skipped, and entries whose order matches no row
				// change nothing.
				if(!order.isEmpty() || !formComponentId.isEmpty())
				{
					Row row = dObj.getRow("Form_Select_Fields", new Criteria(new Column("Form_Select_Fields", "DISPLAY_ORDER"), order, QueryConstants.EQUAL));
					if(row != null)
					{
						row.set("FORM_COMPONENT_ID",formComponentId);
						dObj.updateRow(row);
						// The DataObject is written again after each matched row, so earlier
						// matches are already persisted if a later write fails.
						ZohoCreatorUtil.getPersistenceLite().update(dObj);
					}
				}
			}
			return "SUCCESS";
		}
		catch (DataAccessException ex) 
		{
			LOGGER.log(Level.SEVERE, "UPDATING LOOKUP REFERENCE COMPONENT FAILED OPTION ID : "+optionId, ex);
		}
		return "FAILED";
	}
	/**
	 * Returns every Form_Select_Fields row for the option, sorted by DISPLAY_ORDER; both the read
	 * view and the update matching depend on it.
	 */
	private DataObject getSelectFieldRows(String optionId) throws DataAccessException 
	{
		SelectQuery selectOptionsQuery = new SelectQueryImpl(new Table("Form_Select_Fields"));
		selectOptionsQuery.addSelectColumn(new Column(null, "*"));
		Criteria selectOptionsCriteria = new Criteria(new Column("Form_Select_Fields","OPTION_ID"), optionId, QueryConstants.EQUAL);
		selectOptionsQuery.setCriteria(selectOptionsCriteria);
		selectOptionsQuery.addSortColumn(new SortColumn("Form_Select_Fields","DISPLAY_ORDER",true));
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selectOptionsQuery);
		return dObj;
	}
	/**
	 * Filters by whichever id is non-null; the callers pass exactly one. If both were given, the
	 * option-id criteria would replace the other because it is set last, and with neither the
	 * query has no filter.
	 */
	private DataObject getSelectOptionDObj(String formComponentId,String optionId) throws DataAccessException 
	{
		SelectQuery selectFieldsQuery = new SelectQueryImpl(new Table("Form_Select_Option"));
		selectFieldsQuery.addSelectColumn(new Column(null, "*"));
		if(formComponentId != null)
		{
			Criteria selectFieldCriteria = new Criteria(new Column("Form_Select_Option","FORM_COMPONENT_ID"), formComponentId, QueryConstants.EQUAL);
			selectFieldsQuery.setCriteria(selectFieldCriteria);
		}
		if(optionId != null)
		{
			Criteria selectFieldCriteria = new Criteria(new Column("Form_Select_Option","OPTION_ID"), optionId, QueryConstants.EQUAL);
			selectFieldsQuery.setCriteria(selectFieldCriteria);
		}
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selectFieldsQuery);
		return dObj;
	}
	@Override
	public String deleteVerifiedEmail(String[] emailIds) throws DataAccessException
	{
		String resultContent = "";
		SelectQuery emailQuery = new SelectQueryImpl(new Table("Verified_Email_Address"));
		emailQuery.addSelectColumn(new Column(null, "*"));
		Criteria crit = ZCCriteria.get(new Column("Verified_Email_Address", "EMAIL_ADDRESS"), emailIds,QueryConstants.IN);
		emailQuery.setCriteria(crit);
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(emailQuery);
		 Iterator<Row> emailRows = dObj.getRows("Verified_Email_Address");
         while(emailRows.hasNext())
         {
        	 Row emailRow = emailRows.next();
        	 resultContent += (String)emailRow.get("EMAIL_ADDRESS")+", ";
         }
       	if(!"".equals(resultContent))
       	{
         // Reuses the query criteria, so the delete targets the same address set that was just
         // listed.
         ZohoCreatorUtil.getPersistence().delete(crit);
         resultContent = "Verified Email Rows Deleted :: "+resultContent;
       	}
       	else
       	{
       		resultContent ="No rows found";
       	}
		return resultContent;
	}
	/**
	 * Same pattern as the email delete, keyed by DOMAIN_ID. Each found row adds "id :: name," plus
	 * a newline to the report, and with no matches it returns "No rows found" without deleting.
	 */
	@Override
	public String deleteDKIMDomain(String[] domainIds) throws DataAccessException 
	{
		String resultContent = "";
		SelectQuery dkimQuery = new SelectQueryImpl(new Table("DKIM_Configuration"));
		dkimQuery.addSelectColumn(new Column(null, "*"));
		Criteria crit = ZCCriteria.get(new Column("DKIM_Configuration", "DOMAIN_ID"), domainIds,QueryConstants.IN);
		dkimQuery.setCriteria(crit);
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(dkimQuery);
		 Iterator<Row> dkimRows = dObj.getRows("DKIM_Configuration");
         while(dkimRows.hasNext())
         {
        	 Row dkimRow = dkimRows.next();
        	 resultContent += dkimRow.get("DOMAIN_ID")+" :: "+(String)dkimRow.get("DOMAIN_NAME")+",\n ";
         }
       	if(!"".equals(resultContent))
       	{
            ZohoCreatorUtil.getPersistence().delete(crit);
            resultContent = "DKIM domain Rows Deleted :: "+resultContent;
       	}
       	else
       	{
       		resultContent ="No rows found";
       	}
		return resultContent;
	}
}
