/*
 * Administrative maintenance operations on application metadata: deleting and re-linking page
 * sections and their components, raising an app's HTML security level, changing a plan usage
 * limit, moving a customer portal to a new subdomain, and registering externally signed Android
 * builds. Comma-separated id lists from the caller are turned into arrays by the two convert
 * helpers. Those arrays then become IN criteria for bulk deletes, updates or inserts through the
 * persistence layer. Most operations catch their own exceptions and return a human-readable status
 * string, with the stack trace appended on failure, so callers read the result instead of handling
 * errors. The methods share no instance state, and each fetches its persistence handle per call.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.cache.CacheUtil;
import com.zoho.creator.edit.util.ClientPortalUtil;
import com.zoho.creator.edit.util.MobileAppsUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.file.CreatorFileAPI;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.pricing.UpdatePlanBean;
import com.zoho.creator.pricing.UpdatePlanImpl;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AdminToolsImpl implements AdminTools{
    
    private static final Logger LOGGER = AdminToolsImpl.out;
    
   /**
    * Splits on commas, trims each token and parses it, e.g. "12, 34 ,56" gives {12, 34, 56}.
    * StringTokenizer skips empty tokens, so "1,,2" gives {1, 2} and an empty string gives an empty
    * array. A blank token such as " " trims to "" and makes parseLong throw NumberFormatException;
    * the callers catch that and report it in their status text.
    */
   public Long[] convertToLongList(String idsList){
         StringTokenizer st = new StringTokenizer(idsList, ",");
         List<Long> idList = new ArrayList<Long>();
	 while (st.hasMoreTokens()) {
             idList.add(Long.parseLong(st.nextToken().trim()));
         }
         return idList.toArray(new Long[idList.size()]);
    }   
    
   /**
    * Same tokenizing as convertToLongList but into Integer values, so a token outside the int
    * range, such as "3000000000", throws NumberFormatException.
    */
   public Integer[] convertToIntList(String idsList){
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
        try {
            Persistence pers = ZohoCreatorUtil.getPersistence();
            Criteria criteria = new Criteria(new Column("Application_Section", "APP_DEVICE_CONFIG_ID"), appDeviceConfigId, QueryConstants.EQUAL);
            pers.delete(criteria);
            resultContent = "Sections for AppDeviceConfig (" + appDeviceConfigId + ") has been removed successfully...";
        } catch (Exception e) {
            resultContent = "Sections for AppDeviceConfig (" + appDeviceConfigId + ") removal is not successful...";
            resultContent = resultContent + AppCreatorUtil.getPrintStackTrace(e);
            out.log(Level.SEVERE, e.getMessage(), e);
        }
         return resultContent;
    }
    
    
    @Override
    public String deleteSections(String sectionIds) throws Exception {
        String resultContent = "";
        try {
            Long[] sectionIdArr = convertToLongList(sectionIds);
            Persistence pers = ZohoCreatorUtil.getPersistence();
            Criteria criteria = new Criteria(new Column("Application_Section", "SECTION_ID"), sectionIdArr, QueryConstants.IN);
            pers.delete(criteria);
            resultContent = "Sections ("+ sectionIds + ") has been removed successfully...";
        } catch (Exception e) {
            resultContent = "Sections ("+ sectionIds + ") removal is not successful...";
            resultContent = resultContent + AppCreatorUtil.getPrintStackTrace(e);
            out.log(Level.SEVERE, e.getMessage(), e);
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
            Criteria criteria = new Criteria(new Column("Section_Components", "SECTION_ID"), sectionIdArr, QueryConstants.IN);
            criteria = criteria.and(new Criteria(new Column("Section_Components", "PAGE_COMPONENT_ID"), pageComponentIdArr, QueryConstants.IN));            
            pers.delete(criteria);
            resultContent = "Section Component(s) " + "("+ pageComponentIds + ") " 
					+ " from Section(s) " + "("+ sectionIds + ") "
                                        +"has been removed successfully...";
        } catch (Exception e) {
            resultContent = "Section Components " + "("+ pageComponentIds + ") " 
					+ " from Section(s) " + "("+ sectionIds + ") "
                                        + "removal is not successful...";
            resultContent = resultContent + AppCreatorUtil.getPrintStackTrace(e);
            out.log(Level.SEVERE, e.getMessage(), e);
            
        }
        return resultContent;
    }    
    
    
    @Override
    public String pageIdUpdate(String pageComponentIds, String pageId) throws Exception {
        String resultContent = "";
        try {
            Long[] pageComponentIdArr = convertToLongList(pageComponentIds);
            Persistence pers = ZohoCreatorUtil.getPersistence();
            Criteria criteria = new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), pageComponentIdArr, QueryConstants.IN);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Page_Component"));
            selectQuery.addSelectColumn(new Column(null, "*"));
            selectQuery.setCriteria(criteria);
            DataObject dObj = pers.get(selectQuery);
            Iterator<Row> pageCompIter = dObj.getRows("Page_Component");
            while (pageCompIter.hasNext()) {
                Row pageCompRow = pageCompIter.next();
                pageCompRow.set("PAGE_ID",pageId);
                dObj.updateRow(pageCompRow);
            }
            pers.update(dObj);
            resultContent = "Page ID update for Page Components " +  "("+ pageComponentIds + ") " 
					+ "is successful...";
        } catch (Exception e) {
            resultContent = "Page ID update for Page Components " + "("+ pageComponentIds + ") " 
					+ "is not successful...";
            resultContent = resultContent + AppCreatorUtil.getPrintStackTrace(e);
            out.log(Level.SEVERE, e.getMessage(), e);
            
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
            for (int i=0; i< pageComponentIdArr.length; i++) {
                Row sectionCompRow = new Row("Section_Components");
                sectionCompRow.set("SECTION_ID", sectionId);
                sectionCompRow.set("SEQUENCE_NUMBER", seqNumArr[i]);
                sectionCompRow.set("PAGE_COMPONENT_ID", pageComponentIdArr[i]);
                sectionCompRow.set("IS_HIDDEN",true);
                dObj.addRow(sectionCompRow);
            }
            pers.update(dObj);
            resultContent = "Add Section Component Entry for Section ID ("+ sectionId + ")" 
                            + " and for Page Components " + "("+ pageComponentIds + ") " 
                            + "is successful...";
        } catch (Exception e) {
            resultContent = "Add Section Component Entry for Section ID ("+ sectionId + ")" 
                            + " and for Page Components " + "("+ pageComponentIds + ") " 
                            + "is not successful...";
            resultContent = resultContent + AppCreatorUtil.getPrintStackTrace(e);
            out.log(Level.SEVERE, e.getMessage(), e);
        }
        return resultContent;
    }

    
    
    @Override
    public String setSecurityLevelForHTMLTags(Long appId) throws Exception{
                SelectQuery query =  new SelectQueryImpl(new Table("WebApplication"));
                        Criteria cri= new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId,QueryConstants.EQUAL);
                        query.setCriteria(cri);
                        query.addSelectColumn(new Column("WebApplication", "APPLICATION_NAME"));
                        query.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
                        query.addSelectColumn(new Column("WebApplication", "SECURITY_LEVEL"));
                        query.addSelectColumn(new Column("WebApplication", "CREATION_DATE"));
                      DataObject dobj=DataAccess.get(query);
                        Row row=dobj.getRow("WebApplication");
                        row.set("SECURITY_LEVEL",3l);
                        dobj.updateRow(row);
                        DataAccess.update(dobj);
              return "Updated Successfully";
    }
    
    @Override
    public void updateUsageLimitForComplementaryUser(long noOfPortalUser) throws Exception
    {
        UpdatePlanBean updatePlan = UpdatePlanImpl.getInstance();
        updatePlan.updateZCUsageProMaxlimit("COMPLEMENTARY_CUSTOMER", noOfPortalUser);
        CacheUtil.invalidateCGCache("CreatorMetaData");
    }
    
    
    @Override
    public Map<String,Object> changePortalSubDomain(String sharedBy, String appLinkName, String newSubdomain, HttpServletRequest request)throws Exception{
        Map<String,Object> context = new HashMap<String, Object>();
        ReadOnlyPersistence userPers             = AppCreatorUtil.getReadPersistence();
        SelectQuery  selectQuery            = new SelectQueryImpl(Table.getTable("ZC_Feature_UsageMode"));
        selectQuery.addSelectColumn(new  Column(null, "*"));
        // feature 228: unique subdomain per portal
        Criteria cri = new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"),
            228, QueryConstants.EQUAL);
        selectQuery.setCriteria(cri);
        DataObject dobj = userPers.get(selectQuery);
        Row r = dobj.getRow("ZC_Feature_UsageMode");
        // A missing feature row or any USAGE_MODE other than 1 selects the account-level branch. A
        // non-numeric USAGE_MODE throws here, and this method does not catch it.
        boolean isPortalUniqueSubdomainEnabled = r != null ? Integer.parseInt(String.valueOf(r.get("USAGE_MODE"))) == 1 ? true : false : false;
        if(isPortalUniqueSubdomainEnabled)
        {
            DataObject portalDobj = ClientPortalUtil.getCustomerPortalDobj(appLinkName, sharedBy);
            Row portalRow = portalDobj.getRow("Customer_Portals");
            Long domain=(Long)portalRow.get("CUSTOM_DOMAIN");
            // Rewriting needs a portal that already has a custom domain id and a non-empty new
            // subdomain; otherwise only errorMsg is returned and no mapping changes.
            if(domain!=null && !"".equals(newSubdomain)){
            portalRow.get("CUSTOM_DOMAIN").toString();
            DataObject dataObject = userPers.get("My_Domains",new Criteria(new Column("My_Domains","MY_DOMAIN_ID"),domain,QueryConstants.EQUAL));
            Row domainRow = dataObject.getRow("My_Domains");
            String permissions=portalRow.get("PERMISSIONS").toString();
            String customDomainName=(String)domainRow.get("DOMAIN_NAME");
            String newDefaultCustomDomainName = newSubdomain+BusinessUtil.getRebrandValForKey("portaldomainpattern");            
            // The current custom domain mapping is removed first, then the new default name, the
            // subdomain followed by the configured portal domain suffix, is mapped for the portal.
            ClientPortalUtil.removePortalCustomDomain(appLinkName);
            ClientPortalUtil.doPortalDomainMapping(appLinkName, newDefaultCustomDomainName, sharedBy,true,false);
            // A previous name outside the default suffix pattern is mapped again after the removal
            // above, so it keeps working alongside the new default name; a previous
            // default-pattern name is simply dropped.
            if(!customDomainName.endsWith(BusinessUtil.getRebrandValForKey("portaldomainpattern")))
            {
                // permissions is a hex bit mask; bit 8 binds the domain to the whole portal
                ClientPortalUtil.doPortalDomainMapping(appLinkName, customDomainName, sharedBy, (Integer.parseInt(permissions, 16) & 8) == 8,false);
            }
            // The old URL is built from the domain name read before the remapping.
            context.put("oldPortalUrl","https://"+customDomainName);
            context.put("newPortalUrl","https://"+newDefaultCustomDomainName);
            }else {
               context.put("errorMsg","Customer Portal not yet configured for this application."); 
            }
        }
        else
        {
           String subdomain = MetaManagerBeanImpl.getInstance().getAccount().getClientSubDomain();
           String portalUrl = "https://"+subdomain+BusinessUtil.getRebrandValForKey("customerportaldomainpattern")+"/portal/"+appLinkName;
           String newPortalUrl = "https://"+newSubdomain+BusinessUtil.getRebrandValForKey("customerportaldomainpattern")+"/portal/"+appLinkName;
           // The new settings come from the request itself, since newSubdomain is not passed here.
           // Only the exact string "success" counts as success, and any other returned text is
           // passed back as errorMsg.
           String result = ClientPortalUtil.updateClientSettings(request);
           if(result.equals("success")){
            context.put("oldPortalUrl",portalUrl);
            context.put("newPortalUrl",newPortalUrl);
           }else{
              context.put("errorMsg",result);  
           }
        }
         return  context;
    }
    
    
    @Override
    public String uploadCodeSignFiles(HashMap<String,String> detailsMap ,List<UploadedFileItem> filesList) throws Exception {
        String resultContent = "";
        try {
            ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication(detailsMap.get("appLinkName"));
            Persistence pers = ZohoCreatorUtil.getPersistence();
            DataObject signedAppsDObj = DataAccess.constructDataObject();
            boolean isAabFileAdded = false;
            boolean isApkFileAdded = false;
            String appDispName = app.getApplicationName();
            String appFilePath = null;
            int oldVersionCode = 1;
            String prevPackageName=null;
            
            /*
             * Tables written here:
             *   Signed_Apps
             *   Code_Sign_Files          (FILE_TYPE: keystore -> 6 and 4, Firebase config -> 5)
             *   Keystore_Files           (FILE_ID, KEYSTORE_ALIAS)
             *   Signed_App_File_Mapping  (SIGNEDAPP_ID, FILE_ID)
             */
            SelectQueryImpl selectQuery=new SelectQueryImpl(new Table("Signed_Apps"));
            selectQuery.addSelectColumn(new Column("Signed_Apps","*"));
            Criteria criteria = ZCCriteria.get(new Column("Signed_Apps", "SIGNEDAPP_TYPE"), Integer.parseInt(detailsMap.get("csAppType")), QueryConstants.EQUAL);
            criteria = criteria.and(ZCCriteria.get(new Column("Signed_Apps", "APPLICATION_ID"), (app.getApplicationId()), QueryConstants.EQUAL));
            // platform 2: Android
            criteria = criteria.and(ZCCriteria.get(new Column("Signed_Apps", "SIGNEDAPP_PLATFORM"), Integer.valueOf(2), QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.addSortColumn(new SortColumn(new Column("Signed_Apps", "CREATION_DATE"), false));
            DataObject resultDDobj = AppCreatorUtil.getPersistence().get(selectQuery);
            
            // The query sorts by CREATION_DATE descending, so the first row is the newest build
            // for this app, type and platform. Its version code and package name drive the checks
            // below. With no earlier build, oldVersionCode stays 1 and prevPackageName stays null.
            if (resultDDobj.containsTable("Signed_Apps")) {
                Row row = resultDDobj.getFirstRow("Signed_Apps");
                if (row != null) {
                     oldVersionCode = (Integer) row.get("APP_VERSION_ID");
                     prevPackageName = (String) row.get("PACKAGE_NAME");
                }
            }
            
            // The new version code must be strictly greater than the newest stored one: a stored 5
            // rejects 5 and accepts 6. With no earlier build the smallest accepted value is 2.
            if(Integer.parseInt(detailsMap.get("versionCode")) > oldVersionCode)  {
                
            
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // createdDate holds a day only, in yyyy-MM-dd form. It is parsed to epoch
                // milliseconds at midnight in the server's default time zone and stored as
                // CREATION_DATE.
                Date date = sdf.parse((String)detailsMap.get("createdDate"));
                long millis=date.getTime();
            
                HashMap fileMap = new HashMap();
                // With a null file list nothing is uploaded and SIGNEDAPP_FILEPATH is stored as
                // null. An empty list instead stops below with an error and writes no rows.
                if (filesList != null) {
                    // The bracket expression is one character class. Each listed character in the
                    // display name, including comma and space, is replaced with an underscore
                    // before the name is used in the storage path.
                    String pattern = "[*, ,&,%,+,),(^,$,#,@,!,<,>,?,:,;,/,\\\\,\\],\\[,\",']";
                    appDispName=appDispName.replaceAll(pattern,"_");
                    // The current time in milliseconds is used as a prefix, giving each upload its
                    // own folder such as <millis>_My_App. The files are stored as
                    // /<folder>/<name>.aab and /<folder>/<name>.apk.
                    appFilePath = System.currentTimeMillis()+"_"+appDispName;
                    if(filesList.size()==0) {
                        resultContent="Check the uploaded APK and AAB file";
                        return resultContent;
                    }
                    Iterator fileListItr = filesList.iterator();
                    // Files are keyed by their form field name, so only fields named aabFile and
                    // apkFile are stored, and a repeated field name keeps the last file.
                    while (fileListItr.hasNext()) {
                         UploadedFileItem fileItem = (UploadedFileItem) fileListItr.next();
                         String labelName = fileItem.getFieldName();
                         fileMap.put(labelName, fileItem);
                    }
                    if(fileMap.containsKey("aabFile")){
                       File aabFile = ((UploadedFileItem) fileMap.get("aabFile")).getUploadedFile();
                       isAabFileAdded = CreatorFileAPI.getInstance().addFile("/"+appFilePath+"/" + appDispName + ".aab", new FileInputStream(aabFile));
                       // A failed store returns right away, before any database row is built or
                       // written.
                       if (!isAabFileAdded) {
                           resultContent="Error while updating...";
                           return resultContent;
                       }
                    }
                    if (fileMap.containsKey("apkFile")) {
                         File apkFile = ((UploadedFileItem) fileMap.get("apkFile")).getUploadedFile();
                         isApkFileAdded = CreatorFileAPI.getInstance().addFile("/" + appFilePath+"/" + appDispName + ".apk", new FileInputStream(apkFile));
                         if (!isApkFileAdded) {
                             resultContent="Error while updating...";
                             return resultContent;
                         }
                    }
                }
                
                // A new build starts with SIGNEDAPP_STATUS 0 and CODESIGN_STATUS 8, on platform 2
                // as in the query above.
                Row row= new Row("Signed_Apps");
                row.set("APPLICATION_ID", app.getApplicationId());
                row.set("SIGNEDAPP_TYPE",Integer.parseInt(detailsMap.get("csAppType")));
                row.set("SIGNEDAPP_PLATFORM",2);
                row.set("SIGNEDAPP_STATUS",0);
                row.set("SIGNEDAPP_NAME",app.getApplicationName()); 
                row.set("ICON_TYPE",2);
                row.set("ICON_NAME", ""); 
                row.set("ICON_THEME",""); 
                row.set("CREATOR_VERSION_ID",Integer.parseInt(detailsMap.get("creatorVersionId"))); 
                row.set("APP_VERSION_NAME",detailsMap.get("versionName"));
                row.set("APP_VERSION_ID",Integer.parseInt(detailsMap.get("versionCode")));
                
                row.set("CODESIGN_STATUS",8);
                row.set("PACKAGE_NAME",detailsMap.get("packageName"));
                row.set("CREATION_DATE",millis);
                row.set("SIGNEDAPP_FILEPATH",appFilePath);
                signedAppsDObj.addRow(row);
                
                // The keystore is recorded twice, as FILE_TYPE 6 and FILE_TYPE 4. Each record gets
                // its own Keystore_Files alias row and a mapping to the new Signed_Apps row. The
                // child rows copy SIGNEDAPP_ID and FILE_ID from the parent rows already added to
                // the same DataObject.
                Row fileRow = new Row("Code_Sign_Files");
                fileRow.set("FILE_NAME",detailsMap.get("keystoreName"));
                fileRow.set("FILE_TYPE", 6);
                fileRow.set("FILEPATH","");
                signedAppsDObj.addRow(fileRow);
                
                Row ksRow = new Row("Keystore_Files");
                ksRow.set("FILE_ID",fileRow.get("FILE_ID"));
                ksRow.set("KEYSTORE_ALIAS",detailsMap.get("aliasName"));
                signedAppsDObj.addRow(ksRow);
                
                Row mapRow = new Row("Signed_App_File_Mapping");
                mapRow.set("SIGNEDAPP_ID",row.get("SIGNEDAPP_ID"));
                mapRow.set("FILE_ID",fileRow.get("FILE_ID"));
                signedAppsDObj.addRow(mapRow);
                
                fileRow = new Row("Code_Sign_Files");
                fileRow.set("FILE_NAME",detailsMap.get("keystoreName"));
                fileRow.set("FILE_TYPE", 4);
                fileRow.set("FILEPATH","");
                signedAppsDObj.addRow(fileRow);
                
                ksRow = new Row("Keystore_Files");
                ksRow.set("FILE_ID",fileRow.get("FILE_ID"));
                ksRow.set("KEYSTORE_ALIAS",detailsMap.get("aliasName"));
                signedAppsDObj.addRow(ksRow);
                
                mapRow = new Row("Signed_App_File_Mapping");
                mapRow.set("SIGNEDAPP_ID",row.get("SIGNEDAPP_ID"));
                mapRow.set("FILE_ID",fileRow.get("FILE_ID"));
                signedAppsDObj.addRow(mapRow);
                
                // A Firebase config file is recorded only when a name was given and the package
                // name equals the newest stored build's package. For a first build prevPackageName
                // is null, so this step is skipped.
                if( detailsMap.get("firebaseConfigName") != null && detailsMap.get("packageName").equals(prevPackageName) )   {
                    fileRow = new Row("Code_Sign_Files");
                    fileRow.set("FILE_NAME", detailsMap.get("firebaseConfigName"));
                    fileRow.set("FILE_TYPE", 5);
                    fileRow.set("FILEPATH", "");
                    signedAppsDObj.addRow(fileRow);

                    mapRow = new Row("Signed_App_File_Mapping");
                    mapRow.set("SIGNEDAPP_ID",row.get("SIGNEDAPP_ID"));
                    mapRow.set("FILE_ID",fileRow.get("FILE_ID"));
                    signedAppsDObj.addRow(mapRow);
                }
                
                // the previously active signed app is marked with status 2
                Long olderSignedAppId = MobileAppsUtil.getActiveSignedAppId(app.getApplicationId(), Integer.parseInt(detailsMap.get("csAppType")), 2);
                // The older build's status change is merged into the same DataObject. The single
                // update below then writes it together with all the new rows.
                if (olderSignedAppId != null) {
                    Criteria delCriteria = ZCCriteria.get(new Column("Signed_Apps", "SIGNEDAPP_ID"), olderSignedAppId, QueryConstants.EQUAL);
                    DataObject activeSignedAppDObj = AppCreatorUtil.getPersistence().get("Signed_Apps", delCriteria);
                    Iterator<Row> itr = activeSignedAppDObj.getRows("Signed_Apps");
                    if (itr.hasNext()) {
                        Row signedAppRow = itr.next();
                        if (signedAppRow != null) {
                           signedAppRow.set("SIGNEDAPP_STATUS", 2);
                          activeSignedAppDObj.updateRow(signedAppRow);
                          signedAppsDObj.merge(activeSignedAppDObj);
                       }
                     }
                }
                pers.update(signedAppsDObj);
                resultContent="APK and AAB updated sucessfully...";
            }
            else {
            // Reached when the requested version code is not greater than the newest stored one,
            // or not greater than 1 when no build exists.
            resultContent = "No previous code sign found (OR) Version Code in table is greater or equal";
            }
        } catch (Exception e) {
            resultContent="Error while updating...";
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            
        }
        return resultContent;
    }
    
}
