/*
 * Serves admin tooling by reading and writing application metadata tables through the persistence
 * query API, plus one schema change run as raw SQL. Most methods build a SelectQuery with joins
 * and criteria, fetch one DataObject, and then pick related rows out of that in-memory result by
 * criteria instead of issuing further queries. The production review path joins three applications
 * that share one link name prefix (production, -ide and -stage) with service-bean account counts
 * into a single JSON summary, turning stored status codes into labels through the private helper.
 * Calls share no state other than the static logger, so they need no particular order.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ServiceCreatorBean;
import com.adventnet.appcreator.user.CreatorUser;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.CreatorIAMUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.fileviewer.FileViewerEvents;
import com.zoho.creator.platform.metaobject.ZCService;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Holds no instance fields; every method works only on its arguments and the database.
 */
public class AdminToolsImpl implements AdminTools{

	/**
	 * Static logger used by the catch blocks of getPortalZuidsMap and getplatformProductionReview.
	 */
	private static final Logger LOGGER = AdminToolsImpl.out;

	/**
	 * 
	 * This method used to get the ZUIDs of the active portal users (role 6) and the name of the application each belongs to.
	 * @param appLinkName link name of the application to restrict to, or null for all applications
	 * @return Map containing ZUID as key and application name as value.
	 */
	@Override
	public Map<Long, String> getPortalZuidsMap(String appLinkName) {
		// Result map keyed by ZUID; a ZUID met twice keeps the application name of the last row
		// processed, since put overwrites.
		Map<Long, String> zuidsVsAppNamesMap = new HashMap();
		// Per-call cache of application id to name, so each WebApplication row is searched for
		// once however many users share the application; five users of application 10 cause one
		// lookup.
		Map<Long, String> appNamesMap = new HashMap();
		try {
			
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyAppUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "APPLICATION_ID"));
			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "MYAPPUSER_ID"));
			myUsersQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
			myUsersQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_NAME"));
			myUsersQuery.addSelectColumn(new Column("WebApplication", "LINK_NAME"));
			
			// Both joins start from MyAppUsers, linking each membership to its user by USER_ID and
			// to its application by APPLICATION_ID.
			Join myAppUsersJoin = new Join("MyAppUsers", "MyUsers", new String[] {"USER_ID"}, new String[] {"USER_ID"}, 2);
			Join webAppJoin = new Join("MyAppUsers", "WebApplication", new String[] {"APPLICATION_ID"}, new String[] {"APPLICATION_ID"}, 2);
			myUsersQuery.addJoin(myAppUsersJoin);
			myUsersQuery.addJoin(webAppJoin);
			
			Criteria myUsersCriteria = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 5);
			myUsersCriteria = myUsersCriteria.and(new Column("MyUsers", "ROLE"), "6", 0);
			myUsersCriteria = myUsersCriteria.and(new Column("MyUsers", "STATUS"), "Active", 0);
			if(appLinkName != null) {
				myUsersCriteria = myUsersCriteria.and(new Column("WebApplication", "LINK_NAME"), appLinkName, 0);
			}
			
			myUsersQuery.setCriteria(myUsersCriteria);

			DataObject myUsersDobj = DataAccess.get(myUsersQuery);
			// Walks the fetched users and resolves their membership and application rows from the
			// same DataObject rather than querying again.
			Iterator<Row> userRowsItr = myUsersDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()) {
				Row myUsersRow = userRowsItr.next();
				Long userId = (Long) myUsersRow.get("USER_ID");
				// getRow yields a single membership row for the user, so a user belonging to
				// several matching applications is mapped to only one of them.
				Row myAppUsersRow = myUsersDobj.getRow("MyAppUsers",ZCCriteria.get(new Column("MyAppUsers", "USER_ID"), userId, 0));
				// A user with no membership row in the result is skipped and never appears in the
				// map.
				if(myAppUsersRow != null) {
					Long appId = (Long) myAppUsersRow.get("APPLICATION_ID");
					if(!appNamesMap.containsKey(appId)) {
						Row webAppRow = myUsersDobj.getRow("WebApplication",ZCCriteria.get(new Column("WebApplication", "APPLICATION_ID"), appId, 0));
						appNamesMap.put(appId, (String) webAppRow.get("APPLICATION_NAME"));
					}
					zuidsVsAppNamesMap.put((Long) myUsersRow.get("ZUID"), appNamesMap.get(appId));
				}
			}
		}
		catch(Exception e) {
			// Any failure is logged and swallowed; the caller receives whatever entries were added
			// before the failure, possibly an empty map.
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);		
		}
		return zuidsVsAppNamesMap;
	}

	/**
	 * This method updates the sequence number of a form component and, when row and column are given, its position.
	 * @param formCompId of the form component
	 * @param sequenceNumber of the form component
	 * @param rowNo of the form component
	 * @param columnNo of the form component
	 * @throws DataAccessException
	 */
	@Override
	public void updateSequenceNumber(Long formCompId , Long sequenceNumber, Integer rowNo, Integer columnNo) throws DataAccessException {
		// Loads only the component's id, sequence number and encoded position; formCompId must
		// name an existing component, because the fetched row is used directly.
		SelectQuery query = new SelectQueryImpl(new Table("Form_Component"));
		query.addSelectColumn(new Column("Form_Component", "FORM_COMPONENT_ID"));
		query.addSelectColumn(new Column("Form_Component", "SEQUENCE_NUMBER"));
		query.addSelectColumn(new Column("Form_Component", "POSITION"));
		query.setCriteria(ZCCriteria.get(new Column("Form_Component", "FORM_COMPONENT_ID"), formCompId, 0));
		DataObject dobj = DataAccess.get(query);
		Row row = dobj.getRow("Form_Component");
		row.set("SEQUENCE_NUMBER", sequenceNumber);
		
		// The position is rewritten only when one is already stored and both rowNo and columnNo
		// are given; otherwise only the sequence number changes.
		if((row.get("POSITION") != null) && (rowNo != null) && (columnNo != null)) {
			com.zoho.creator.edit.util.FieldPosition oldFieldPos = new com.zoho.creator.edit.util.FieldPosition((String) row.get("POSITION"));
			// Keeps the size decoded from the old position and replaces sequence, row and column,
			// narrowed to short, short and byte, so a columnNo of 300 is stored as 44.
			com.zoho.creator.edit.util.FieldPosition fieldPos = new com.zoho.creator.edit.util.FieldPosition(oldFieldPos.getSize(), sequenceNumber.shortValue(), rowNo.shortValue(), columnNo.byteValue());
			row.set("POSITION", fieldPos.getHex());
		}
		
		// The change is first marked on the DataObject, then the whole object is written through
		// the shared persistence.
		dobj.updateRow(row);
		ZohoCreatorUtil.getPersistence().update(dobj);
	}
	
	/**
	 * This method deletes the preview of a file from the file viewer
	 * @param filePath of the file whose preview gets deleted
	 * @throws Exception
	 */
	@Override
	public void deleteFilePreview(String filePath) throws Exception {
		// Delegates to the file viewer singleton; any exception it raises reaches the caller.
		FileViewerEvents.getInstance().deletePreview(filePath);
	}


	/**
	 * This method is used to drop index or unique key in a database table, through the persistence API for a unique key and through a generated SQL statement for an index
	 * @param tableName
	 * @param indexName
	 * @param isUK
	 * @throws SQLException 
	 * @throws QueryConstructionException 
	 * @throws DataAccessException 
	 */
	@Override
	public void dropTableIndex(String tableName, String indexName, boolean isUK) throws SQLException, QueryConstructionException, DataAccessException{
		Long currentUserZuid = CreatorIAMUtil.getCurrentUser().getZUID();
		String currentUserEmail = CreatorUser.getUserByZuid(currentUserZuid).getPrimaryEmail();
		String test = currentUserEmail+currentUserZuid;
		// The connection is opened for both branches but used only when dropping an index;
		// try-with-resources closes it even when the alter or execute throws.
		try (Connection conn = RelationalAPI.getInstance().getConnection()){
			AlterTableQuery altQuery = new AlterTableQueryImpl(tableName);
        	if(isUK){
        		altQuery.removeUniqueKey(indexName);
        		ZohoCreatorUtil.getPersistenceLite().alterTable(altQuery);
        	}else{
        		// The database adapter's SQL generator turns the alter query into a statement,
        		// which runs on the connection opened above.
        		altQuery.dropIndex(indexName);
        		String sqlQuery = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().getSQLForAlterTable(altQuery);
        		RelationalAPI.getInstance().execute(conn, sqlQuery);
        	}
		}
	}
	
	/**
	 * This method used to get the details of an application to approve production for that  application.
	 * @param appLinkName link name of the production application
	 * @param scopeId scope used to look up the service creator bean
	 * @return List containing a JSONObject with the details for an application approval.
	 */
	@Override
	public List<JSONObject> getplatformProductionReview(String appLinkName, String scopeId) throws Exception {	
		try {
			// The service creator bean for the given scope supplies service ids and account counts
			// for the stage and production applications.
			ServiceCreatorBean devSCBean = (ServiceCreatorBean) BeanUtil.lookup("ServiceCreatorBeanST",scopeId);
			List<JSONObject> reviewDetails = new ArrayList<>();
			List<Column> limitColumns = Arrays.asList(new Column("Plan_Limit", "SERVICE_LIMIT_ID"),new Column("Plan_Limit", "SERVICE_PLAN_ID"),new Column("Plan_Limit", "MIN_COUNT"));
			List<Column> columnList = Arrays.asList(new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication", "APPLICATION_NAME"), new Column("WebApplication", "STATUS"), new Column("WebApplication", "APP_TYPE"), new Column("Platform_Service", "SERVICE_ID"), new Column("Platform_Service", "APPLICATION_ID"), new Column("Service_Plan", "SERVICE_PLAN_ID"), new Column("Service_Plan", "NAME"), new Column("Service_Plan", "SERVICE_ID"), new Column("WebApplication", "CREATION_DATE"), new Column("WebApplication", "LINK_NAME"), new Column("Service_Branding", "SERVICE_ID"), new Column("Service_Branding", "SUBDOMAIN"), new Column("Service_Branding", "CUSTOM_DOMAIN"), new Column("Application_Properties", "APPLICATION_ID"), new Column("Application_Properties", "PROPERTY"), new Column("Application_Properties", "VALUE"));
			SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
			query.addSelectColumns(columnList);
			// These joins attach service, plan, account, branding and property rows to each
			// application, so one fetch holds everything later picked out of dobj.
			Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, 1);
			Join serviceJoin2 = new Join("Platform_Service", "Service_Plan", new String[] { "SERVICE_ID" }, new String[] { "SERVICE_ID" }, 1);
			Join serviceJoin4 = new Join("Platform_Service", "Service_Account", new String[] { "SERVICE_ID" }, new String[] { "SERVICE_ID" }, 1);
			Join serviceJoin5 = new Join("Platform_Service", "Service_Branding", new String[] { "SERVICE_ID" }, new String[] { "SERVICE_ID" }, 1);
			Join serviceJoin6 = new Join("WebApplication", "Application_Properties", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, 1);
			// production, ide and stage applications share the link name prefix
			query.setCriteria(ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), new String[] { appLinkName, appLinkName+"-ide", appLinkName+"-stage" }, 8));
			query.addJoin(serviceJoin1);
			query.addJoin(serviceJoin2);
			query.addJoin(serviceJoin4);
			query.addJoin(serviceJoin5);
			query.addJoin(serviceJoin6);

			Persistence userPersistence = AppCreatorUtil.getPersistence();
			DataObject dobj = userPersistence.get(query);
			SelectQuery limitQuery = new SelectQueryImpl(new Table("Plan_Limit"));
			limitQuery.addSelectColumns(limitColumns);
			userPersistence.get(limitQuery);
			dobj.sortRows("WebApplication",new SortColumn[] { new SortColumn(new Column("WebApplication", "CREATION_DATE"), false) });

			// The stage application's row must be in the result: its id drives the service, plan
			// and property lookups, and a missing row ends the method with an exception that the
			// catch logs and rethrows.
			Row stageWebApplicationRow = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName+"-stage", 0));
			Object stageAppId = stageWebApplicationRow.get("APPLICATION_ID");
			JSONObject json = new JSONObject();

			Iterator<Row> servicePlanRows = null;
			Row platformServiceRows = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), stageAppId, 0));
			servicePlanRows = dobj.getRows("Service_Plan", ZCCriteria.get(new Column("Service_Plan", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0));
			// Used accounts of the stage service, reported below as the stage figure in Spaces.
			Long stageServiceId = devSCBean.getService((Long)stageAppId).getServiceId();
			int usedSpace = devSCBean.getUsedServiceAccountCount(stageServiceId);

			devSCBean.getFreeServiceAccountCount(stageServiceId);

			// The application name is HTML-encoded before it goes into the JSON.
			json.put("App_Name",IAMEncoder.encodeHTML(stageWebApplicationRow.get("APPLICATION_NAME").toString()));
			// Component counts come from the -ide application, each counting its Unique_Components
			// rows restricted to one TYPE value or a set of TYPE values.
			Row platformIdeApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName+"-ide", 0));
			Long pageComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), new int[]{201,4},8)), null, null);
			Long formComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), 2,0)), null, null);
			Long fieldComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), new int[]{5,7,6,33,46,48},8)), null, null);
			Long reportComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), 3,0)), null, null);
			Long workflowsCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), new int[]{204,202},8)), null, null);
			Long functionsCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), 27,0)), null, null);
			Long profilesCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), 31,0)), null, null);
			json.put("pageComponentCount",pageComponentCount);
			json.put("formComponentCount",formComponentCount);
			json.put("fieldComponentCount",fieldComponentCount);
			json.put("reportComponentCount",reportComponentCount);
			json.put("workflowsCount", workflowsCount);
			json.put("functionsCount", functionsCount);
			json.put("profilesCount", profilesCount);
			// Production figures come from the row whose link name is exactly appLinkName, which
			// must also be present.
			Row proWebApplicationRow = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName, 0));

			dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), proWebApplicationRow.get("APPLICATION_ID"), 0));
			ZCService proZCService = devSCBean.getService((Long)proWebApplicationRow.get("APPLICATION_ID"));
			int proUsedSpace = devSCBean.getUsedServiceAccountCount(proZCService.getServiceId());
			

			// Joins production and stage counts into one string; 3 production and 5 stage accounts
			// read "3(prod), 5(stage)".
			json.put("Spaces",String.valueOf(proUsedSpace)+"(prod)"+", "+String.valueOf(usedSpace)+"(stage)");

			
			// Both property rows belong to the stage application: PROPERTY 1607 holds the review
			// status code and 1611 a JSON value whose Review_Sent entry is the version sent for
			// review.
			Row appProRow = dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties", "APPLICATION_ID"), stageAppId, 0).and(ZCCriteria.get(new Column("Application_Properties", "PROPERTY"), 1607,0)));
			Row appJsonRow = dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties", "APPLICATION_ID"), stageAppId, 0).and(ZCCriteria.get(new Column("Application_Properties", "PROPERTY"), 1611,0)));
			// Stays "0.0" when the stage application has no 1611 property row.
			String reviewSentVersion = "0.0";
			if(appJsonRow != null){
				JSONObject jsonObject = new JSONObject(String.valueOf(appJsonRow.get("VALUE")));
				reviewSentVersion = IAMEncoder.encodeHTML(jsonObject.get("Review_Sent").toString());
			}
			json.put("reviewSentVersion",reviewSentVersion);
			// A missing status row gives "Review Not Sent"; otherwise VALUE must parse as an int,
			// so 103 gives "Require Changes", while a non-numeric value throws
			// NumberFormatException into the catch below.
			String status = (appProRow == null)?"Review Not Sent":getStatus(Integer.parseInt(String.valueOf(appProRow.get("VALUE"))));
			json.put("Review_Status",status);
			// On success the list holds exactly this one JSON object.
			reviewDetails.add(json);
			return reviewDetails;
		}
		catch(Exception e) {
			// Errors are logged and rethrown unchanged, so the caller still sees the failure.
			LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] getReviewDetails error {0}", e);
			throw e;
		}
	}

	/**
	 * Maps a stored review status code to its label: codes 101 to 105 each have one, and any other
	 * code yields an empty string, which then appears as Review_Status.
	 */
	private String getStatus(int status) {
		String reviewStatus = "";
		switch(status) {
		case 101:
			reviewStatus = "Success";
			break;
		case 102:
			reviewStatus = "Blocked";
			break;
		case 103:
			reviewStatus = "Require Changes";
			break;
		case 104:
			reviewStatus = "Sent";
			break;
		case 105:
			reviewStatus = "Error";
			break;
		default:
			break;
		}
		return reviewStatus;
	}
}
