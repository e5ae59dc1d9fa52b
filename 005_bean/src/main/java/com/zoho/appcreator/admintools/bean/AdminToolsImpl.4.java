/*
 * Serves admin requests around deployment packages: it streams package app-version files to the
 * client as one zip, lists packages split into deployed and not-deployed, and clears environment
 * locks. The zip download takes its input either from a JSON request body or from a pkgID
 * parameter. It opens the archive through initZIPStream, which must run before anything is written
 * because it sets the response headers, and then adds one entry per app version through
 * writeToZIPStream. The package listing runs one joined query, optionally narrowed first by a
 * query on an application ID, then walks the loaded rows in memory to build JSON arrays returned
 * as request attributes. Lock removal reads scope and environment IDs from parameters and unlocks
 * one environment or all non-development ones.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.entitymodel.appcreator.Deployment_App_Version;
import com.zoho.creator.environment.metaobject.DeploymentAppVersion;
import com.zoho.creator.environment.metaobject.DeploymentPackageMeta;
import com.zoho.creator.environment.metaobject.DeploymentPackageMetaImpl;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.file.CreatorFileAPI;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.packages.v2.util.ADLMFileStorageUtil;
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance fields; every method works only on its request, response and arguments, so
 * nothing carries over between calls.
 */
public class AdminToolsImpl implements AdminTools
{
  /**
   * Static so that the static helper writeToZIPStream can also log stream-close failures.
   */
  private static final Logger LOGGER = AdminToolsImpl.out;

  /**
   * Streams a zip of package version files to the response. With a JSON body, entries come from
   * packages.appversions and the storage path is derived per context; with a pkgID parameter, they
   * come from the stored package's version map. A status header reports success or failure, and an
   * error after the response is committed is rethrown.
   */
  @Override
  public void downloadPkgVersZipHelper(HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    //download the zip for the package versions
    String scopeIDStr = null;
    Long pkgID = null;
    String context = null;
    JSONObject packages = null;
    
    // The body is parsed as JSON when it already has bytes available or when no pkgID parameter
    // was sent; otherwise scopeID and pkgID are read as parameters, and Long.valueOf throws for a
    // pkgID that is not a number.
    if(request.getInputStream().available()>0 || request.getParameter("pkgID")==null)
    {
      byte[] ip = AppCreatorUtil.readStream(request.getInputStream());
      String inputString =new String(ip);
      JSONObject inputJson = new JSONObject(inputString);
      scopeIDStr = inputJson.optString("scopeID");
      context = inputJson.optString("context");
      packages = inputJson.optJSONObject("packages");
    }
    else
    {
      scopeIDStr = request.getParameter ("scopeID");
      pkgID = Long.valueOf(request.getParameter ("pkgID"));
    }
    
    // org.json optString returns an empty string for a missing key, so this check can only fail in
    // the parameter branch when scopeID is absent; it runs before any zip header is set.
    Objects.requireNonNull(scopeIDStr);
    
    BufferedOutputStream bufferOPStreamObj = null;
    ZipOutputStream zipOPStreamObj = null;
    
    try
    {
      // When pkgID is null and the body has no packages object, neither branch runs: no zip is
      // opened and only the success header is set.
      if(pkgID==null && packages!=null)
      {
        //no package ID: build the zip from the app versions given in the request
        String packageName = packages.getString("title");
        
        // Titles of 50 or more characters are cut to their first 50, so a 60-character title keeps
        // characters 0 to 49; the result names both the download file and the root folder.
        if(packageName.length()>=50)
        {
          packageName = packageName.substring(0, 50);
        }
        
        String file_RootFolderName = packageName;
        
        zipOPStreamObj = initZIPStream(packageName, response);
        
        // Without an appversions array, the zip holds only the root folder entry.
        if(packages.has("appversions"))
        {
          JSONArray appversionJSON = packages.getJSONArray("appversions");
          
          for(int index=0; index<appversionJSON.length(); index++)
          {
            JSONObject eachAppVersion = appversionJSON.getJSONObject(index);
            
            String appLinkName = eachAppVersion.optString("applinkname");
            String version = eachAppVersion.optString("version");
            String eachAppVersionFileName = null;
            String zfsFilePath = null;
            
            // Context decides which app ID keys the stored master file and which prefix the entry
            // gets; for title Sales, link name crm and version 3, Stage gives Sales/pts_crm_3.zip,
            // Production gives Sales/ptp_crm_3.zip and Development gives Sales/crm_3.zip.
            if("Stage".equalsIgnoreCase(context))
            {
              Long stageAppID = AppCreatorUtil.getAppId(appLinkName, scopeIDStr);
              // The master file is looked up under the app of the previous environment, not under
              // the stage app itself.
              Long devAppId = EnvironmentUtil.getPreviousEnvironmentApp(stageAppID);
              zfsFilePath = ADLMFileStorageUtil.VersionFileNames.PKG_MASTER_FILE.getFileName(new Object[]{devAppId, version});
              eachAppVersionFileName = String.format("%s/pts_%s_%s.zip", file_RootFolderName, appLinkName, version);
            }
            else if("Production".equalsIgnoreCase(context))
            {
              // Production resolves the development app straight from the link name, without using
              // scopeIDStr.
              Long devAppId = EnvironmentUtil.getDevAppIdFromProdAppLinkName(appLinkName);
              zfsFilePath = ADLMFileStorageUtil.VersionFileNames.PKG_MASTER_FILE.getFileName(new Object[]{devAppId, version});
              eachAppVersionFileName = String.format("%s/ptp_%s_%s.zip", file_RootFolderName, appLinkName, version);
            }
            else if("Development".equalsIgnoreCase(context))
            {
              Long developementAppID = AppCreatorUtil.getAppId(appLinkName, scopeIDStr);
              zfsFilePath = ADLMFileStorageUtil.VersionFileNames.PKG_MASTER_FILE.getFileName(new Object[]{developementAppID, version});
              eachAppVersionFileName = String.format("%s/%s_%s.zip", file_RootFolderName, appLinkName, version);
            }
            
            // If context matches none of the three names, the path and entry name are both still
            // null when passed here.
            writeToZIPStream(zipOPStreamObj, zfsFilePath, eachAppVersionFileName);
          }
        }
      }
      else if(pkgID!=null)
      {
        // Each key of the version map is an app ID, and each value carries its own stored file
        // path and version.
        DeploymentPackageMeta depPkgMeta = DeploymentPackageMetaImpl.getInstance(pkgID);
        
        LinkedHashMap<Long, DeploymentAppVersion> versionMap = depPkgMeta.getVersionsMap();
        
        // An empty version map opens no zip, so the response gets only the success header.
        if(!versionMap.isEmpty())
        {
          String packageName = depPkgMeta.getName();
          
          if(packageName.length()>=50)
          {
            packageName = packageName.substring(0, 50);
          }
          
          // The package ID is appended to the root folder name, so title Sales with ID 42 gives
          // Sales_42.
          String file_RootFolderName = String.format("%s_%s", packageName, pkgID);
          
          zipOPStreamObj = initZIPStream(file_RootFolderName, response);
          
          for(Map.Entry<Long, DeploymentAppVersion> each : versionMap.entrySet())
          {
            Long appID = each.getKey();
            DeploymentAppVersion depAppVersionBean = each.getValue();
            
            String zfsFilePath = depAppVersionBean.getFilePath();
            
            // Entries are named after the base app, e.g. Sales_42/crm_1001_3.zip for link name
            // crm, base app ID 1001 and version 3.
            Long prodAppID = EnvironmentUtil.getBaseAppID(appID);
            
            String prodAppLinkName = AppCreatorUtil.getAppLinkName(prodAppID);
            
            String eachAppVersionFileName = String.format("%s/%s_%s_%s.zip", file_RootFolderName, prodAppLinkName, prodAppID, depAppVersionBean.getVersion().toString());
            
            writeToZIPStream(zipOPStreamObj, zfsFilePath, eachAppVersionFileName);
          }
        }
      }

      // Reached only after every entry is written; any failure in writeToZIPStream jumps to the
      // catch below instead.
      response.setHeader("status", "success");
    }
    catch(Throwable e)
    {
      LOGGER.log(Level.SEVERE, "Error while constructing the zip:::"+e.getMessage(), e);
      response.setHeader("status", "failure");
      // If the response is not yet committed, the error is only logged, the method returns
      // normally with the failure header, and the finally block still closes the zip.
      if(response.isCommitted())
      {
        // leave the archive unfinished so a partial download is not read as complete
        zipOPStreamObj = null;
        throw new Exception(e);
      }
    }
    finally
    {
      try
      {
        // Closing the ZipOutputStream writes the archive's central directory and also closes the
        // buffered stream and the servlet output stream it wraps.
        if(zipOPStreamObj!=null)
        {
          zipOPStreamObj.flush();
          zipOPStreamObj.close();
        }
        
        if(bufferOPStreamObj!=null)
        {
          bufferOPStreamObj.flush();
          bufferOPStreamObj.close();
        }
      }
      catch(Exception e)
      {
        // Close errors are logged and not rethrown, so they never replace an exception already
        // propagating from the catch.
        LOGGER.log(Level.SEVERE, "Error while constructing the zip", e);
      }
    }
  }

  /**
   * Writes the stored file at zfsFilePath into the zip as a new entry named eachAppVersionFileName.
   */
  public static void writeToZIPStream(ZipOutputStream zipOPStreamObj, String zfsFilePath, String eachAppVersionFileName)
  {
    InputStream zfsFileIPStream = null;
    
    // Reads the whole stored file into memory before writing it as one entry; any failure,
    // including a missing file, is wrapped in a RuntimeException for the caller's catch to handle.
    try
    {
      zfsFileIPStream = CreatorFileAPI.getInstance().getFile(zfsFilePath); //fetch the package zip
      ZipEntry eachAppVersionFile = new ZipEntry(eachAppVersionFileName);
      zipOPStreamObj.putNextEntry(eachAppVersionFile);
      zipOPStreamObj.write(AppCreatorUtil.readStream(zfsFileIPStream));
      zipOPStreamObj.closeEntry();
    }
    catch(Throwable e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      // The file stream is closed whether or not the copy succeeded; a close failure is only
      // logged so it does not mask an earlier error.
      if(zfsFileIPStream!=null)
      {
        try
        {
          zfsFileIPStream.close();
        }
        catch(IOException e)
        {
          LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
      }
    }
  }

  /**
   * Must run before any zip bytes are written, because the content type and headers can only be
   * set while the response is uncommitted. Returns a stream whose first entry is already the empty
   * root directory, so callers add entries under that folder and are responsible for closing the
   * stream.
   */
  public static ZipOutputStream initZIPStream(String file_RootFoldername, HttpServletResponse response) throws Exception
  {
    String fileName = String.format("%s.zip", file_RootFoldername);
    // keep quotes and line breaks out of the response headers
    String headerFileName = fileName.replaceAll("[\"\\r\\n]", "_");
    
    response.setContentType("application/zip");
    // The quoted filename uses the sanitized name, so a name containing a double quote such as
    // a"b.zip becomes a_b.zip, while the root folder entry below still uses the unsanitized name.
    response.setHeader("Content-Disposition", "attachment;filename=\""+headerFileName+"\"");
    response.setHeader("fileName", headerFileName);
    response.setCharacterEncoding("UTF-8");
    
    OutputStream outstream = response.getOutputStream();
    ZipOutputStream zipOPStreamObj = new ZipOutputStream(new BufferedOutputStream(outstream));
    zipOPStreamObj.setMethod(ZipOutputStream.DEFLATED);
    
    // A zip entry name ending in a slash is a directory, so every later entry named with this
    // prefix lands inside one top folder.
    String rootFolderName = String.format("%s/", file_RootFoldername);
    ZipEntry rootEntry = new ZipEntry(rootFolderName);
    zipOPStreamObj.putNextEntry(rootEntry);
    zipOPStreamObj.closeEntry();
    
    return zipOPStreamObj;
  }

  /**
   * Collects packages (either one bounded slice, or only those containing the application given by
   * appId) and splits them by whether they have an installed row in the production environment.
   * Stores the two JSON arrays as request attributes and returns success; on any exception it
   * prints error to the writer and returns error.
   */
  @Override
  public String getPackagesDetailsHelper(HttpServletRequest request, HttpServletResponse response, String spaceId)
  {
    PrintWriter out = null;
    
    try
    {
      out = response.getWriter();
      spaceId = request.getParameter("sharedBy");
      
      MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
      // The production environment ID later decides whether a package counts as deployed.
      Long prodEnvId = mmb.getEnvironments().getProductionEnvironment().getEnvironmnetID();
      
      JSONArray notDeployedArr = new JSONArray();
      JSONArray deployedArr = new JSONArray();

      // get the Deployment_Package rows with their Installed_Package rows,
      // app versions and applications
      
      SelectQuery selectQuery = new SelectQueryImpl(new Table("Deployment_Package"));
      selectQuery.addSelectColumn(new Column("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"));
      selectQuery.addSelectColumn(new Column("Deployment_Package", "NAME"));
      selectQuery.addSelectColumn(new Column("Deployment_Package", "DESCRIPTION"));
      selectQuery.addSelectColumn(new Column("Deployment_Package", "CREATED_DATETIME"));

      selectQuery.addJoin(new Join("Deployment_Package", "Installed_Package", new String[]{"DEPLOYMENT_PACKAGE_ID"}, new String[]{"DEPLOYMENT_PACKAGE_ID"}, 2));
      
      selectQuery.addSelectColumn(new Column("Installed_Package", "INSTALLED_PACKAGE_ID"));
      selectQuery.addSelectColumn(new Column("Installed_Package", "DEPLOYMENT_PACKAGE_ID"));
      selectQuery.addSelectColumn(new Column("Installed_Package", "ENVIRONMENT_ID"));
      selectQuery.addSelectColumn(new Column("Installed_Package", "CREATED_DATETIME"));

      selectQuery.addJoin(new Join("Installed_Package", "Deployment_App_Version", new String[]{"DEPLOYMENT_PACKAGE_ID"}, new String[]{"DEPLOYMENT_PACKAGE_ID"}, 2));
      selectQuery.addSelectColumn(new Column("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"));
      selectQuery.addSelectColumn(new Column("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"));
      selectQuery.addSelectColumn(new Column("Deployment_App_Version", "APPLICATION_ID"));
      selectQuery.addSelectColumn(new Column("Deployment_App_Version", "VERSION_NO"));

      selectQuery.addJoin(Deployment_App_Version.getReversedApplicationIdJoin(2));
      selectQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
      selectQuery.addSelectColumn(new Column("WebApplication", "LINK_NAME"));

      selectQuery.addSortColumn(new SortColumn("Deployment_Package", "CREATED_DATETIME", false));
      
      // search for package -- start 
      String appIdStr = request.getParameter("appId");
      
      // With an appId, a first query finds the packages that contain that app, and the main query
      // is then limited to those package IDs instead of by range.
      if(appIdStr!=null && !appIdStr.isEmpty())
      {
        // Long.parseLong throws for a non-numeric appId, which lands in the error path.
        long applicationId = Long.parseLong(appIdStr);
        
        SelectQuery pkgIdsQuery = new SelectQueryImpl(new Table("Deployment_App_Version"));
        pkgIdsQuery.addSelectColumn(new Column("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"));
        pkgIdsQuery.addSelectColumn(new Column("Deployment_App_Version", "APPLICATION_ID"));
        
        pkgIdsQuery.addJoin(Deployment_App_Version.getReversedDeploymentPackageIdJoin(2));
        pkgIdsQuery.addSelectColumn(new Column("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"));
        pkgIdsQuery.addSortColumn(new SortColumn("Deployment_Package", "CREATED_DATETIME", false));
        
        pkgIdsQuery.setCriteria(ZCCriteria.get(new Column("Deployment_App_Version", "APPLICATION_ID"), applicationId, 0));
        // Bounded by Range(0, 200), so only that slice of matching package rows feeds the main
        // query's criteria.
        pkgIdsQuery.setRange(new Range(0, 200));
        DataObject appDepPkgDataObject = DataAccess.get(pkgIdsQuery);
        
        // No package contains the app, so both arrays go out empty without running the main query.
        if(appDepPkgDataObject.isEmpty())
        {
          request.setAttribute("notDeployed", notDeployedArr);
          request.setAttribute("deployed", deployedArr);
          return "success";
        }

        final Iterator<Row> rows = appDepPkgDataObject.getRows("Deployment_Package");
        List<Long> depPkgIds = new ArrayList<Long>();
        rows.forEachRemaining(r -> depPkgIds.add((Long)r.get("DEPLOYMENT_PACKAGE_ID")));
        selectQuery.setCriteria(ZCCriteria.get(new Column("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"), depPkgIds.toArray(new Long[0]), 8));
      }
      else
      {
        selectQuery.setRange(new Range(0, 200));
      }
      // search for package -- end 
      
      final DataObject dataObject = DataAccess.get(selectQuery);
      
      // Formats creation and install times on a 12-hour clock with an AM/PM marker in the server's
      // default time zone; the raw epoch milliseconds are sent alongside as cTimeEp and pTimeEp.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd hh:mm a");

      final Iterator<Row> rows = dataObject.getRows("Deployment_Package");
      
      while(rows.hasNext())
      {
        final Row dpRow = rows.next();
        final long dpId =(Long) dpRow.get("DEPLOYMENT_PACKAGE_ID");
        final JSONArray apps = new JSONArray();
        // Rows are filtered from the already loaded DataObject rather than queried again, so each
        // package sees only the version rows that came back with the main query.
        final Iterator<Row> davRows = dataObject.getRows("Deployment_App_Version", ZCCriteria.get(new Column("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"), Long.valueOf(dpId), 0));
        while(davRows.hasNext())
        {
          final Row davRow = davRows.next();
          JSONObject app = new JSONObject();
          app.put("version", davRow.get("VERSION_NO"));
          // Link names come from the joined WebApplication rows, matched by the version's
          // application ID.
          final Row waRow = dataObject.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "APPLICATION_ID"), davRow.get("APPLICATION_ID"), 0));
          app.put("linkName", waRow.get("LINK_NAME"));
          app.put("appId", davRow.get("APPLICATION_ID"));
          app.put("avId", davRow.get("DEPLOYMENT_APP_VERSION_ID"));
          
          apps.put(app);
        }
        
        JSONObject dpJson = new JSONObject();
        dpJson.put("pkgId", dpId);
        dpJson.put("title", dpRow.get("NAME"));
        dpJson.put("desc", dpRow.get("DESCRIPTION"));
        dpJson.put("cTime", sdf.format(new Date(((Long)dpRow.get("CREATED_DATETIME")).longValue())));
        dpJson.put("cTimeEp", ((Long)dpRow.get("CREATED_DATETIME")).longValue());
        dpJson.put("apps", apps);
        
        // A package counts as deployed only if it has an installed row for the production
        // environment; installs in other environments leave it in the not-deployed array.
        final Row ipRow = dataObject.getRow("Installed_Package", ZCCriteria.get(new Column("Installed_Package", "DEPLOYMENT_PACKAGE_ID"), Long.valueOf(dpId), 0).and(ZCCriteria.get(new Column("Installed_Package", "ENVIRONMENT_ID"), prodEnvId, 0)));
        
        if(ipRow != null)
        {
          //is deployed package
          dpJson.put("pTime", sdf.format(new Date(((Long)ipRow.get("CREATED_DATETIME")).longValue())));
          dpJson.put("pTimeEp", ((Long)ipRow.get("CREATED_DATETIME")).longValue());
          deployedArr.put(dpJson);
        }
        else
        {
          //not-deployed package
          notDeployedArr.put(dpJson);
        }
      }
      
      request.setAttribute("notDeployed", notDeployedArr);
      request.setAttribute("deployed", deployedArr);
      return "success";
    }
    catch(Exception e)
    {
      // The writer was fetched first, so it is non-null here unless getWriter itself failed.
      LOGGER.log(Level.SEVERE, e.getMessage(), e);
      if(out!=null)
      {
        out.println("error");
      }
      return "error";
    }
  }

  /**
   * Force-removes environment locks for the scope in sharedBy, either for the one environment in
   * envId or, when allEnvironments is true, for every environment except development ones, then
   * prints Success.
   */
  @Override
  public void delEnvLock(HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      String scopeId = request.getParameter("sharedBy");
      // A missing envId becomes an empty string, which Long.valueOf rejects below, so the
      // single-environment path then ends in the catch without writing Success.
      String environmentId = Objects.toString(request.getParameter("envId"), "").trim();
      // Boolean.parseBoolean is true only for the text true in any letter case; a missing
      // parameter gives false.
      boolean allEnvironments = Boolean.parseBoolean(request.getParameter("allEnvironments"));
      
      if(allEnvironments)
      {
        EnvironmentsMeta zcenvironments = MetaManagerBeanImpl.getInstance().getEnvironments();
        
        Iterator<Environment> envIter = zcenvironments.getEnvironments();
        
        while(envIter.hasNext())
        {
          Environment env = envIter.next();
          
          // Development environments are never unlocked by the all-environments path.
          if(env.isDevelopmentEnvironment())
          {
            continue;
          }
          
          // A missing or non-numeric sharedBy makes Long.valueOf throw at the first
          // non-development environment, before any lock is removed.
          EnvironmentLockAPI.blindlyUnlockEnvironment(Long.valueOf(scopeId), env.getEnvironmnetID());
        }
        
        LOGGER.log(Level.SEVERE,"[DELETE_ENVIRONMENT_LOCK] SCOPEID - {0} :: All Environments", scopeId);
      }
      else
      {
        EnvironmentLockAPI.blindlyUnlockEnvironment(Long.valueOf(scopeId), Long.valueOf(environmentId));
        LOGGER.log(Level.SEVERE,"[DELETE_ENVIRONMENT_LOCK] SCOPEID - {0} :: Environment ID - {1}", new String[]{scopeId, environmentId});
      }
      // Written only after all unlocks succeed; on any exception the failure is logged and the
      // response gets no body.
      response.getWriter().print("Success");
    }
    catch(Exception exp)
    {
        LOGGER.log(Level.SEVERE,"[DELETE_ENVIRONMENT_LOCK] Exception :: ",exp);
    }
  }


}
