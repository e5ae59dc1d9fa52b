package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.appcreator.util.SpaceUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.accounts.AccountsConstants;
import com.zoho.appcreator.admintools.util.UserDetails;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.creator.authorization.util.AuthIntegUtil;
import com.zoho.creator.authz.functionbean.SharedWorkspacesFnBean;
import com.zoho.creator.authz.user.User;
import com.zoho.creator.cassandra.registryaccess.RegistryAccessApiImpl;
import com.zoho.creator.cassandra.registryaccess.RegistryUser;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.edit.util.MobileAppsUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.file.CreatorFileAPI;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.PublicUserMetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.pricing.util.FeatureUtil;
import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools
{
	private static final Logger LOGGER = AdminToolsImpl.out;

	@Override
	public int deleteSharedUsers(String spaceId, Long[] zuidsToDelete) throws DataAccessException, ZCLSQLException, SQLException
	{
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MyUsers"));
		selectQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
		selectQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
		selectQuery.addSelectColumn(new Column("MyUsers", "ROLE"));
		selectQuery.addSelectColumn(new Column("MyUsers", "STATUS"));
		selectQuery.addSelectColumn(new Column("MyUsers", "REGISTRY_ID"));

		Criteria criteria = ZCCriteria.get(new Column("MyUsers", "ZUID"), zuidsToDelete, 8);
		criteria = criteria.and(ZCCriteria.get(new Column("MyUsers", "ROLE"), DataModelConstants.ELIGIBLE_USER_ROLES, 8));

		selectQuery.setCriteria(criteria);
		
		Persistence pers = AppCreatorUtil.getPersistence();
		
		// Long.valueOf throws on a non-numeric spaceId before any row is read or changed.
		boolean isServiceOrgExists =SpaceUtil.isServiceOrgExists(Long.valueOf(spaceId));
		
		// A failed lookup only logs and leaves creatorUserId null, and the deletions still go
		// ahead.
		Long creatorUserId = null;
		try
		{
			creatorUserId = PublicUserMetaManagerBeanImpl.getInstance().getCreatorUserIdByZid(Long.valueOf(spaceId));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in Getting in Creator User Id");
		}
		
		int count = 0;
		try(ZCDataSet zcDataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery);)
		{
			while (zcDataSet.next())
			{	
				Long userId = null;
				Long zuid = null;
				Long registryId = null;
				
				try
				{
					userId = (Long)zcDataSet.getValue("USER_ID");
					registryId = (Long)zcDataSet.getValue("REGISTRY_ID");
	
					// Each row has its own try, so one failing user is logged and the loop goes
					// on. The status update runs first, so a failure in the service-org or
					// permission steps can leave a row marked Deleted without being counted.
					UpdateQuery updateQuery = new UpdateQueryImpl("MyUsers");
					updateQuery.setUpdateColumn("STATUS", "Deleted");
					updateQuery.setUpdateColumn("USER_STATUS", User.ActivityStatus.DELETED.getIntStatus());
					updateQuery.setUpdateColumn("CONFIRMATION_STATUS", "INVITED");
					updateQuery.setUpdateColumn("USER_CONFIRMATION_STATUS", User.InvitationStatus.INVITED.getIntStatus());
                    updateQuery.setUpdateColumn("MODIFIED_DATETIME", System.currentTimeMillis());
					// Matches by USER_ID alone, so only the row being read is changed.
					updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("MyUsers", "USER_ID"), userId, 0));
					pers.update(updateQuery);
					
					// Read after the update, so if the update throws, the log line still shows a
					// null zuid.
					zuid = (Long) zcDataSet.getValue("ZUID");
	
					if(isServiceOrgExists) 
					{
						LOGGER.log(Level.SEVERE, "deleteSharedUsers :: Deleting ServiceOrgMember from zsoid --> {0} . ZUID --> {1}", new Object[]{spaceId, zuid});
						IAMProxy.getInstance().getServiceOrgAPI().deleteMember(AccountsConstants.ServiceOrgType.CREATOR.getType(), Long.parseLong(spaceId), zuid);
						AuthIntegUtil.removeZohoCloudMember(Collections.singletonList(zuid));
					}
					
					Criteria cri = ZCCriteria.get(new Column("User_Permissions", "USER_ID"), userId, 0);
					pers.delete(cri);

					cri = ZCCriteria.get(new Column("MyAppUsers", "USER_ID"), userId, 0);
					pers.delete(cri);
					
					count++;

					// This runs after count++, so a failed registry delete is logged but the user
					// still counts as deleted. With creatorUserId null, every row skips this step.
					if (zuid != null && zuid > 0L && registryId != null && creatorUserId != null)
					{
						RegistryAccessApiImpl.getInstance().deleteRegistryUser(new RegistryUser(creatorUserId, registryId, zuid));
					}
				}
				catch (Exception exception)
				{
					LOGGER.log(Level.SEVERE, "Issue occurred in user db operation for userid " + userId + ", zuid " + zuid + " and spaceId " + spaceId + " : " + exception.getMessage() + "<br>: ", exception.toString());
				}
			}
		}

		// Counts rows whose permission and app-user rows were removed. Zero when no ZUID matches
		// or zuidsToDelete is empty.
		return count;
	}
	
	private Long spaceIdToMapAsDefault(long zuid) throws Exception
	{
		SharedWorkspacesFnBean sharedWorkspacesBean = SharedWorkspacesFnBean.getInstance();
		Set<Long> spaces = sharedWorkspacesBean.getWorkspacesForUser(zuid);
		
		// Workspaces are tried in the Set's iteration order, and the first one whose creator row
		// passes all criteria wins. Returns null when the user has no workspaces or none match.
		for(Long spaceId : spaces)
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Spaceids"));
			selectQuery.addSelectColumn(new Column("Spaceids", "CREATOR_USER_ID"));
			selectQuery.addSelectColumn(new Column("Spaceids", "ACCESS_STATUS"));
			selectQuery.addSelectColumn(new Column("Spaceids", "STATUS"));
			selectQuery.addSelectColumn(new Column("Creator_Zids", "ZID"));
			selectQuery.addSelectColumn(new Column("Spaceids", "TYPE"));
			selectQuery.addJoin(new Join("Spaceids", "Creator_Zids", new String[] { "CREATOR_USER_ID"}, new String[] {"CREATOR_USER_ID"}, 2));

			Criteria criteria = ZCCriteria.get(new Column("Spaceids", "ACCESS_STATUS"), SpaceUtil.SPACE_ACTIVE, 0);
			criteria = criteria.and(ZCCriteria.get(new Column("Spaceids", "STATUS"), SpaceUtil.WORKSPACE_CREATED, 0));
			criteria = criteria.and(ZCCriteria.get(new Column("Creator_Zids", "ZID"), spaceId, 0));	
			criteria = criteria.and(ZCCriteria.get(new Column("Spaceids", "TYPE"), 1, 0));	
			selectQuery.setCriteria(criteria);
			try(ZCDataSet ds = CreatorDataAccess.getDBAccess().getDataSet(selectQuery))
			{
				if (ds.next())
				{
					Long spaceId_CreatorUserId = (Long) ds.getValue("CREATOR_USER_ID");
					return spaceId_CreatorUserId;
				}
			}
		}
		return null;
	}
	private void addDefaultWorkspace(Long zuid_CreatorUserId, Long spaceId_CreatorUserId, Persistence pers) throws DataAccessException
	{
		// A null id means no workspace qualified, so nothing is written.
		if (spaceId_CreatorUserId == null)
		{
			return;
		}
		
		Row r = new Row("Default_Workspace");
		r.set("ZUID_CREATOR_USER_ID", zuid_CreatorUserId);
		r.set("SPACE_ID_CREATOR_USER_ID", spaceId_CreatorUserId);
	
		DataObject dobj = DataAccess.constructDataObject();
		dobj.addRow(r);
		pers.update(dobj);
	}
	
	@Override
	public boolean addBetaFeature(int featureID, int usageMode, long startTimeInMillis, long endTimeInMillis) throws DataAccessException 
	{
		DataObject featureDO = DataAccess.get("ZC_Feature_UsageMode", ZCCriteria.get(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), featureID, 0));
		Row featureUsageRow = featureDO.getRow("ZC_Feature_UsageMode");

		// Only a missing row is inserted. An existing row for the feature is left untouched and
		// false is returned, even if the mode or dates differ.
		if (featureUsageRow == null)
		{
			SelectQuery zcAccConfigQuery = new SelectQueryImpl(new Table("ZC_Account"));
			zcAccConfigQuery.addSelectColumn(new Column("ZC_Account", "ZC_ACCOUNT_ID"));
			zcAccConfigQuery.addSelectColumn(new Column("ZC_Account", "ZOHO_ACCOUNT_ID"));

			DataObject zcAccountConfigDO = DataAccess.get(zcAccConfigQuery);
			// Takes the first ZC_Account row, so at least one account row must exist before a new
			// feature row can be built.
			Row zcAccountRow = zcAccountConfigDO.getRow("ZC_Account");

			featureUsageRow = new Row("ZC_Feature_UsageMode");
			featureUsageRow.set("ZC_ACCOUNT_ID", zcAccountRow.get("ZC_ACCOUNT_ID"));
			featureUsageRow.set("FEATURE_ID", featureID);
			featureUsageRow.set("USAGE_MODE", usageMode);
			featureUsageRow.set("VERSION", 1);
			featureUsageRow.set("START_DATE", new Timestamp(startTimeInMillis));
			featureUsageRow.set("END_DATE", new Timestamp(endTimeInMillis));

			DataObject wDO = new WritableDataObject();
			wDO.addRow(featureUsageRow);

			DataAccess.update(wDO);

			return true;
		}

		return false;
	}
	
	@Override
	public Row getFirstTransactionRow() throws DataAccessException
	{
		SelectQuery selectQuery = new SelectQueryImpl(new Table("ZCTransactionDetails"));
		selectQuery.addSelectColumn(new Column("ZCTransactionDetails", "ZCTRANS_ID"));
		selectQuery.addSelectColumn(new Column("ZCTransactionDetails", "LAST_PAYMENT_DATE"));
		// An ascending sort limited to one row yields the earliest transaction. getRow returns
		// null when the table is empty.
		selectQuery.addSortColumn(new SortColumn(new Column("ZCTransactionDetails", "TRANSACTION_TIME"), true));
		selectQuery.setRange(new Range(0, 1));

		DataObject dobj = DataAccess.get(selectQuery);
		return dobj.getRow("ZCTransactionDetails");
	}
	
	@Override
	public JSONObject getUserDetails(Long spaceId, String emailId, Long zuid, JSONObject requiredDetails) throws Exception
	{
		UserDetails userDetails = UserDetails.getInstance(spaceId, emailId, zuid, requiredDetails, false);
		return userDetails.getDetails();
	}
	
	@Override
	public boolean isFeatureEnabled(int featureId)
	{
		return FeatureUtil.isFeatureEnabled(featureId);
	}
	
	@Override
	public String uploadCodeSignFiles(HashMap<String, String> detailsMap, List<UploadedFileItem> filesList) throws Exception
	{
		String resultContent = "";
		try
		{
			ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication(detailsMap.get("appLinkName"));
			Persistence pers = ZohoCreatorUtil.getPersistence();
			DataObject signedAppsDObj = DataAccess.constructDataObject();
			boolean isAabFileAdded = false;
			boolean isApkFileAdded = false;
			String appDispName = app.getApplicationName();
			String appFilePath = null;
			int oldVersionCode = 1;
			String prevPackageName = null;
			
			// latest signed app of this type on platform 2, newest first
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("Signed_Apps"));
			selectQuery.addSelectColumn(new Column("Signed_Apps","*"));
			Criteria criteria = ZCCriteria.get(new Column("Signed_Apps","SIGNEDAPP_TYPE"), Integer.parseInt(detailsMap.get("csAppType")), 0);
			criteria = criteria.and(ZCCriteria.get(new Column("Signed_Apps","APPLICATION_ID"), app.getApplicationId(), 0));
			criteria = criteria.and(ZCCriteria.get(new Column("Signed_Apps","SIGNEDAPP_PLATFORM"), 2, 0));
			selectQuery.setCriteria(criteria);
			selectQuery.addSortColumn(new SortColumn(new Column("Signed_Apps","CREATION_DATE"),false));
			DataObject resultDDobj = AppCreatorUtil.getPersistence().get(selectQuery);
			if(resultDDobj.containsTable("Signed_Apps"))
			{
				Row row = resultDDobj.getFirstRow("Signed_Apps");
				if(row != null)
				{
					// The cast unboxes the stored value, so APP_VERSION_ID must come back as an
					// Integer.
					oldVersionCode = (int) row.get("APP_VERSION_ID");	
					prevPackageName = (String) row.get("PACKAGE_NAME");	
				}
			}
			
			// oldVersionCode stays 1 when no earlier signed app exists, so even a first upload
			// needs a version code above 1. With a stored APP_VERSION_ID of 5, "6" proceeds and
			// "5" falls through to the "greater or equal" message at the end.
			if(Integer.parseInt(detailsMap.get("versionCode")) > oldVersionCode)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Parsed at midnight in the JVM's default time zone. A value not in yyyy-MM-dd
				// form throws and ends in the catch below.
				Date date = sdf.parse(detailsMap.get("createdDate"));
				long millis = date.getTime();
				HashMap fileMap = new HashMap();
				if(filesList != null)
				{
					// The class swaps each listed character for "_", so "My App" becomes "My_App".
					// The comma in the class means commas are replaced too.
					String pattern = "[*, ,&,%,+,),(^,$,#,@,!,<,>,?,:,;,/,\\\\,\\],\\[,\",']";
					appDispName = appDispName.replaceAll(pattern, "_");
					// The millisecond prefix gives every upload its own folder, so a second upload
					// of the same app does not reuse the earlier path.
					appFilePath = System.currentTimeMillis()+"_"+appDispName;

					// An empty list returns before any row is built. A null list skips the upload
					// block, and the Signed_Apps row is then stored with a null file path.
					if(filesList.size() == 0)
					{
						resultContent = "Check the uploaded APK and AAB file";
						return resultContent;
					}
					Iterator fileListItr = filesList.iterator();
					while (fileListItr.hasNext())
					{
						UploadedFileItem fileItem = (UploadedFileItem) fileListItr.next();
						String labelName = fileItem.getFieldName();
						// Files are keyed by form field name, so a repeated field keeps only the
						// last item. Only "aabFile" and "apkFile" are read below.
						fileMap.put(labelName, fileItem);
					}

					if (fileMap.containsKey("aabFile"))
					{
						File aabFile = ((UploadedFileItem) fileMap.get("aabFile")).getUploadedFile();
						isAabFileAdded = CreatorFileAPI.getInstance().addFile("/"+appFilePath+"/"+appDispName+".aab",new FileInputStream(aabFile));
					}

					if (fileMap.containsKey("apkFile"))
					{
						File apkFile = ((UploadedFileItem) fileMap.get("apkFile")).getUploadedFile();
						isApkFileAdded = CreatorFileAPI.getInstance().addFile("/"+appFilePath+"/"+appDispName+".apk",new FileInputStream(apkFile));
					}
				}
								
				Row row = new Row("Signed_Apps");
				row.set("APPLICATION_ID",app.getApplicationId());
				row.set("SIGNEDAPP_TYPE",Integer.parseInt(detailsMap.get("csAppType")));
				row.set("SIGNEDAPP_PLATFORM",2);
				row.set("SIGNEDAPP_STATUS",0);
				row.set("SIGNEDAPP_NAME",app.getApplicationName());
				row.set("ICON_TYPE",2);
				row.set("ICON_NAME","");
				row.set("ICON_THEME","");
				row.set("CREATOR_VERSION_ID",Integer.parseInt(detailsMap.get("creatorVersionId")));
				row.set("APP_VERSION_NAME", detailsMap.get("versionName"));
				row.set("APP_VERSION_ID",Integer.parseInt(detailsMap.get("versionCode")));
				row.set("CODESIGN_STATUS",8);
				row.set("PACKAGE_NAME",detailsMap.get("packageName"));
				row.set("CREATION_DATE",millis);
				row.set("SIGNEDAPP_FILEPATH",appFilePath);
				signedAppsDObj.addRow(row);

				Row fileRow = new Row("Code_Sign_Files");
				fileRow.set("FILE_NAME",detailsMap.get("keystoreName"));
				fileRow.set("FILE_TYPE",6);
				fileRow.set("FILEPATH","");
				signedAppsDObj.addRow(fileRow);

				Row keystoreRow = new Row("Keystore_Files");
				keystoreRow.set("FILE_ID",fileRow.get("FILE_ID"));
				keystoreRow.set("KEYSTORE_ALIAS", detailsMap.get("aliasName"));
				signedAppsDObj.addRow(keystoreRow);

				Row mappingRow = new Row("Signed_App_File_Mapping");
				mappingRow.set("SIGNEDAPP_ID",row.get("SIGNEDAPP_ID"));
				mappingRow.set("FILE_ID",fileRow.get("FILE_ID"));
				signedAppsDObj.addRow(mappingRow);

				fileRow = new Row("Code_Sign_Files");
				fileRow.set("FILE_NAME",detailsMap.get("keystoreName"));
				fileRow.set("FILE_TYPE",4);
				fileRow.set("FILEPATH","");
				signedAppsDObj.addRow(fileRow);

				keystoreRow = new Row("Keystore_Files");
				keystoreRow.set("FILE_ID",fileRow.get("FILE_ID"));
				keystoreRow.set("KEYSTORE_ALIAS", detailsMap.get("aliasName"));
				signedAppsDObj.addRow(keystoreRow);

				mappingRow = new Row("Signed_App_File_Mapping");
				mappingRow.set("SIGNEDAPP_ID",row.get("SIGNEDAPP_ID"));
				mappingRow.set("FILE_ID",fileRow.get("FILE_ID"));
				signedAppsDObj.addRow(mappingRow);

				// The Firebase config row is added only when the package name equals the one on
				// the newest earlier signed app, so no row is added on a first upload.
				if (detailsMap.get("firebaseConfigName") != null && detailsMap.get("packageName").equals(prevPackageName))
				{
					fileRow = new Row("Code_Sign_Files");
					fileRow.set("FILE_NAME",detailsMap.get("firebaseConfigName"));
					fileRow.set("FILE_TYPE",5);
					fileRow.set("FILEPATH","");
					signedAppsDObj.addRow(fileRow);

					mappingRow = new Row("Signed_App_File_Mapping");
					mappingRow.set("SIGNEDAPP_ID",row.get("SIGNEDAPP_ID"));
					mappingRow.set("FILE_ID",fileRow.get("FILE_ID"));
					signedAppsDObj.addRow(mappingRow);
				}
				
				// the currently active signed app gets status 2 in the same update
				Long olderSignedAppId = MobileAppsUtil.getActiveSignedAppId(app.getApplicationId(), Integer.parseInt(detailsMap.get("csAppType")), 2);
				if(olderSignedAppId != null)
				{
					Criteria delCriteria = ZCCriteria.get(new Column("Signed_Apps", "SIGNEDAPP_ID"), olderSignedAppId, 0);
					DataObject activeSignedAppDObj = AppCreatorUtil.getPersistence().get("Signed_Apps", delCriteria);
					Iterator<Row> itr = activeSignedAppDObj.getRows("Signed_Apps");
					if (itr.hasNext())
					{
						Row signedAppRow = itr.next();
						if (signedAppRow != null)
						{
							signedAppRow.set("SIGNEDAPP_STATUS", 2);
							activeSignedAppDObj.updateRow(signedAppRow);
							// Merging puts the status change and the new rows into the single
							// pers.update below.
							signedAppsDObj.merge(activeSignedAppDObj);
						}
					}
				}
				
				pers.update(signedAppsDObj);
				resultContent = "APK and AAB updated sucessfully...";
				return resultContent;
			}			
		}
		catch (Exception e)
		{
			resultContent = "Error while updating...";
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return resultContent;
		}
		resultContent = "No previous code sign found (OR) Version Code in table is greater or equal";
		return resultContent;


	}
}
