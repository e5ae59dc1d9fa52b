package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.cache.CacheUtil;
import com.zoho.creator.edit.util.ClientPortalUtil;
import com.zoho.creator.edit.util.MobileAppsUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.ipaas.processor.zeptomail.ZeptoMailProcessor;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.pricing.UpdatePlanBean;
import com.zoho.creator.pricing.UpdatePlanImpl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AdminToolsImpl implements AdminTools {

	private static final Logger LOGGER = AdminToolsImpl.out;

	// Parses a comma-separated list of ids into Long values
	public Long[] convertToLongList(String idsList) {
		// StringTokenizer skips empty tokens, so "1,,2" gives [1, 2] and "" gives an empty array.
		// A blank token such as "1, ,2" trims to "" and fails parseLong. A null list throws.
		StringTokenizer st = new StringTokenizer(idsList, ",");
		List<Long> idList = new ArrayList<Long>();
		while (st.hasMoreTokens()) {
			idList.add(Long.parseLong(st.nextToken().trim()));
		}
		return idList.toArray(new Long[idList.size()]);
	}

	// Parses a comma-separated list of numbers into Integer values
	public Integer[] convertToIntList(String idsList) {
		StringTokenizer st = new StringTokenizer(idsList, ",");
		List<Integer> numsList = new ArrayList<Integer>();
		while (st.hasMoreTokens()) {
			numsList.add(Integer.parseInt(st.nextToken().trim()));
		}
		return numsList.toArray(new Integer[numsList.size()]);
	}

	@Override
	public String deleteAllSections(long appDeviceConfigId) throws Exception {
		String resultContent = "";
		// Every failure, including a bad id in the list, is caught and returned as text with the
		// stack trace, so callers must read the string rather than expect an exception.
		try {
			Persistence pers = ZohoCreatorUtil.getPersistence();
			Criteria criteria = new Criteria(new Column("Application_Section", "APP_DEVICE_CONFIG_ID"), appDeviceConfigId, 0);
			pers.delete(criteria);
			resultContent = "Sections for AppDeviceConfig (" + appDeviceConfigId + ") has been removed successfully...";
		} catch (Exception e) {
			resultContent = "Sections for AppDeviceConfig (" + appDeviceConfigId + ") removal is not successful...";
			resultContent += AppCreatorUtil.getPrintStackTrace(e);
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		return resultContent;
	}

	@Override
	public String deleteSections(String sectionIds) throws Exception {
		String resultContent = "";
		try {
			Long[] sectionIdArr = convertToLongList(sectionIds);
			Persistence pers = ZohoCreatorUtil.getPersistence();
			Criteria criteria = new Criteria(new Column("Application_Section", "SECTION_ID"), sectionIdArr, 8);
			pers.delete(criteria);
			resultContent = "Sections (" + sectionIds + ") has been removed successfully...";
		} catch (Exception e) {
			resultContent = "Sections (" + sectionIds + ") removal is not successful...";
			resultContent += AppCreatorUtil.getPrintStackTrace(e);
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		return resultContent;
	}

	@Override
	public String deleteSectionComp(String sectionIds, String pageComponentIds) throws Exception {
		String resultContent = "";
		try {
			Long[] sectionIdArr = convertToLongList(sectionIds);
			Long[] pageComponentIdArr = convertToLongList(pageComponentIds);
			Persistence pers = ZohoCreatorUtil.getPersistence();
			Criteria criteria = new Criteria(new Column("Section_Components", "SECTION_ID"), sectionIdArr, 8);
			// A row is deleted only when both its section id and its page component id are in the
			// given lists.
			criteria = criteria.and(new Criteria(new Column("Section_Components", "PAGE_COMPONENT_ID"), pageComponentIdArr, 8));
			pers.delete(criteria);
			resultContent = "Section Component(s) (" + pageComponentIds + ")  from Section(s) (" + sectionIds + ") has been removed successfully...";
		} catch (Exception e) {
			resultContent = "Section Components (" + pageComponentIds + ")  from Section(s) (" + sectionIds + ") removal is not successful...";
			resultContent += AppCreatorUtil.getPrintStackTrace(e);
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		return resultContent;
	}

	@Override
	public String pageIdUpdate(String pageComponentIds, String pageId) throws Exception {
		String resultContent = "";
		try {
			Long[] pageComponentIdArr = convertToLongList(pageComponentIds);
			Persistence pers = ZohoCreatorUtil.getPersistence();
			Criteria criteria = new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), pageComponentIdArr, 8);
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Page_Component"));
			selectQuery.addSelectColumn(new Column(null, "*"));
			selectQuery.setCriteria(criteria);
			// All matching rows are loaded, changed in memory, and written back in a single
			// update.
			DataObject dObj = pers.get(selectQuery);
			Iterator<Row> pageCompIter = dObj.getRows("Page_Component");
			while (pageCompIter.hasNext()) {
				Row pageCompRow = pageCompIter.next();
				pageCompRow.set("PAGE_ID", pageId);
				dObj.updateRow(pageCompRow);
			}
			pers.update(dObj);
			resultContent = "Page ID update for Page Components (" + pageComponentIds + ") is successful...";
		} catch (Exception e) {
			resultContent = "Page ID update for Page Components (" + pageComponentIds + ") is not successful...";
			resultContent += AppCreatorUtil.getPrintStackTrace(e);
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		return resultContent;
	}

	@Override
	public String addSectionCompEntry(String sectionId, String pageComponentIds, String seqNums) throws Exception {
		String resultContent = "";
		try {
			StringTokenizer st = new StringTokenizer(pageComponentIds, ",");
			List<Long> pageComponentIdList = new ArrayList<Long>();
			while (st.hasMoreTokens()) {
				pageComponentIdList.add(Long.parseLong(st.nextToken().trim()));
			}
			Long[] pageComponentIdArr = convertToLongList(pageComponentIds);
			Integer[] seqNumArr = convertToIntList(seqNums);
			Persistence pers = ZohoCreatorUtil.getPersistence();
			DataObject dObj = DataAccess.constructDataObject();
			// Entries are paired by position, so seqNums "5,6" with pageComponentIds "11,12" gives
			// 11 at 5 and 12 at 6. Extra sequence numbers are ignored. Too few raise an index
			// error that lands in the failure message, and nothing is written because the update
			// comes after the loop.
			for (int i = 0; i < pageComponentIdArr.length; i++) {
				Row sectionCompRow = new Row("Section_Components");
				sectionCompRow.set("SECTION_ID", sectionId);
				sectionCompRow.set("SEQUENCE_NUMBER", seqNumArr[i]);
				sectionCompRow.set("PAGE_COMPONENT_ID", pageComponentIdArr[i]);
				// New section entries always start hidden.
				sectionCompRow.set("IS_HIDDEN", true);
				dObj.addRow(sectionCompRow);
			}
			// All new rows go out in one update call after the loop.
			pers.update(dObj);
			resultContent = "Add Section Component Entry for Section ID (" + sectionId + ") and for Page Components (" + pageComponentIds + ") is successful...";
		} catch (Exception e) {
			resultContent = "Add Section Component Entry for Section ID (" + sectionId + ") and for Page Components (" + pageComponentIds + ") is not successful...";
			resultContent += AppCreatorUtil.getPrintStackTrace(e);
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		return resultContent;
	}

	@Override
	public String setSecurityLevelForHTMLTags(Long appId) throws Exception {
		SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
		Criteria cri = new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0);
		query.setCriteria(cri);
		query.addSelectColumn(new Column("WebApplication", "APPLICATION_NAME"));
		query.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
		query.addSelectColumn(new Column("WebApplication", "SECURITY_LEVEL"));
		query.addSelectColumn(new Column("WebApplication", "CREATION_DATE"));
		DataObject dobj = DataAccess.get(query);
		// When no application matches, row is null and the set call throws. Unlike the section
		// methods, errors here reach the caller.
		Row row = dobj.getRow("WebApplication");
		row.set("SECURITY_LEVEL", 3L);
		dobj.updateRow(row);
		DataAccess.update(dobj);
		return "Updated Successfully";
	}

	@Override
	public String addDefaultUserComponentEntries(Long viewId) throws Exception {
		SelectQuery query = new SelectQueryImpl(new Table("MyUsers"));
		// Both special users are fetched in one query and then picked apart in memory by ZUID.
		Criteria cri = new Criteria(new Column("MyUsers", "ZUID"), new String[] {"-102","-103"}, 8);
		query.setCriteria(cri);
		query.addSelectColumn(new Column("MyUsers", "USER_ID"));
		query.addSelectColumn(new Column("MyUsers", "ZUID"));
		DataObject dobj = DataAccess.get(query);
		DataObject dob = new WritableDataObject();
		Long appUserId = 0L;
		Long appCustomerId = 0L;
		if(dobj != null) {
			Row appUserRow = dobj.getRow("MyUsers", new Criteria(new Column("MyUsers", "ZUID"), "-102", 0));
			Row appCustomerRow = dobj.getRow("MyUsers", new Criteria(new Column("MyUsers", "ZUID"), "-103", 0));
			if(appUserRow != null) {
				appUserId = appUserRow.getLong("USER_ID");
				Criteria userCompCri = ZCCriteria.get(new Column("User_Components", "PAGE_COMPONENT_ID"), viewId, 0).
						and(new Column("User_Components", "USER_ID"), appUserId, 0);
				DataObject userCompDobj = DataAccess.get("User_Components", userCompCri);
				// The existence check keeps repeated calls from adding duplicate rows, so only
				// missing entries are queued.
				if(userCompDobj.isEmpty()) {
					Row userRow = new Row("User_Components");
					userRow.set("PAGE_COMPONENT_ID", viewId);
					userRow.set("USER_ID", appUserId);
					dob.addRow(userRow);
				}
			}
			if(appCustomerRow != null) {
				appCustomerId = appCustomerRow.getLong("USER_ID");
				Criteria userCompCri = ZCCriteria.get(new Column("User_Components", "PAGE_COMPONENT_ID"), viewId, 0).
						and(new Column("User_Components", "USER_ID"), appCustomerId, 0);
				DataObject userCompDobj = DataAccess.get("User_Components", userCompCri);
				if(userCompDobj.isEmpty()) {
					Row userRow = new Row("User_Components");
					userRow.set("PAGE_COMPONENT_ID", viewId);
					userRow.set("USER_ID", appCustomerId);
					dob.addRow(userRow);
				}
			}
		}
		// The write is skipped when both entries already exist. The same message is returned
		// either way.
		if(!dob.isEmpty()) {
			DataAccess.update(dob);
		}
		// This message does not show whether any row was added.
		return "Updated Successfully";
	}

	@Override
	public void updateUsageLimitForComplementaryUser(long noOfPortalUser) throws Exception {
		UpdatePlanBean updatePlan = UpdatePlanImpl.getInstance();
		updatePlan.updateZCUsageProMaxlimit("COMPLEMENTARY_CUSTOMER", noOfPortalUser);
		// The cached metadata is invalidated so the new limit is read on the next lookup.
		CacheUtil.invalidateCGCache("CreatorMetaData");
	}

	@Override
	public Map<String, Object> changePortalSubDomain(String sharedBy, String appLinkName, String newSubdomain, HttpServletRequest request) throws Exception {
		Map<String, Object> context = new HashMap<String, Object>();
		String subdomain = MetaManagerBeanImpl.getInstance().getAccount().getClientSubDomain();
		String portalUrl = "https://" + subdomain + BusinessUtil.getRebrandValForKey("customerportaldomainpattern") + "/portal/" + appLinkName;
		String newPortalUrl = "https://" + newSubdomain + BusinessUtil.getRebrandValForKey("customerportaldomainpattern") + "/portal/" + appLinkName;
		String result = ClientPortalUtil.updateClientSettings(request);
		// URLs are returned only when the update reports "success". Any other result is passed
		// back as the error message.
		if(result.equals("success")) {
			context.put("oldPortalUrl", portalUrl);
			context.put("newPortalUrl", newPortalUrl);
		}
		else {
			context.put("errorMsg", result);
		}
		return context;
	}

	@Override
	public boolean changeZeptoMailSyncStatus(int statusToBeUpdated, boolean triggerAPIDelink) throws Exception {
		// A status of -1 returns false without touching the processor. A status of 0 delinks
		// instead of updating.
		if(statusToBeUpdated != -1) {
			if(statusToBeUpdated == 0) {
				return ZeptoMailProcessor.getInstance().deLinkZemIntegration(triggerAPIDelink);
			}
			int rowCount = ZeptoMailProcessor.getInstance().updateZemIntegrationStatus(-1, statusToBeUpdated);
			// True only when exactly one row was changed. Zero rows or several rows both give
			// false.
			if(rowCount == 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String updateDeepLinkSHA(Long appId, int mobileAppType, String sha) {
		boolean isUpdated = MobileAppsUtil.updateDeepLinkSHA(appId, mobileAppType, sha);
		// A false result is reported as no active signed app for the application.
		return isUpdated ? "SHA updated for this application :: " + appId + " & Mobile apptype :: " + mobileAppType : "Active signed app not present for this application :: " + appId;
	}

}
