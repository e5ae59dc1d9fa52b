package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.appcreator.util.SpaceUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.sas.security.filter.SASFilter;
import com.google.common.base.Preconditions;
import com.zoho.appcreator.admintools.dao.AppDao;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.cache.util.AbstractCacheFactory;
import com.zoho.creator.cache.util.CacheClient;
import com.zoho.creator.cache.util.CacheConstants;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.cpa.queryhint.FormQueryHint;
import com.zoho.creator.cpaimpl.tmodel.queryhint.QueryHintManager;
import com.zoho.creator.dmo.delete.DeleteAppParams;
import com.zoho.creator.dmo.manager.CleanupManager;
import com.zoho.creator.edit.util.ServiceUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Service_Account;
import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.integrator.zohoflow.ServiceActionIntegrator;
import com.zoho.creator.ipaas.processor.zohocloud.ZohoCloudProcessor;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.PublicUserMetaManagerBean;
import com.zoho.creator.metaobject.PublicUserMetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServiceClients;
import com.zoho.creator.service.util.ServiceCreatorUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Admin operations. Most methods hand straight off to AppDao, QueryHintManager or the cache
 * client; deleteSolution is the only one with its own multi-step logic.
 */
public class AdminToolsImpl implements AdminTools {
    private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());
    /**
     * Same logger as out under a second name; both are used below.
     */
    private static final Logger LOGGER = AdminToolsImpl.out;

    @Override
    public JSONObject updateDeployConfig(String appLinkName, String fnCode) throws Exception {
        // Deploy config is keyed by function id, so the function code is first resolved inside the
        // named application.
        MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
        ZCApplication zcApp = mmb.getApplication(appLinkName);
        Long funcId = zcApp.getFunctionRow(fnCode, null).getFunctionId();
        return ZohoCloudProcessor.getInstance().updateDeployConfig(funcId);
    }

    @Override
    public JSONObject showDeployConfig(String appLinkName, String fnCode) throws Exception {
        MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
        ZCApplication zcApp = mmb.getApplication(appLinkName);
        Long funcId = zcApp.getFunctionRow(fnCode, null).getFunctionId();
        return ZohoCloudProcessor.getInstance().showDeployConfig(funcId);
    }

    @Override
    public JSONObject getPersonalAppNamesAndId() throws Exception {
        return AppDao.getPersonalAppNamesAndId();
    }

    @Override
    public boolean removeAuthorization(Long authConnId) throws Exception {
        return AppDao.removeAuthorization(authConnId);
    }

    @Override
    public JSONArray fetchUserAuthorization(Long authConnId) throws Exception {
        return AppDao.fetchUserAuthorization(authConnId);
    }

    @Override
    public boolean dissociateUserAuthorization(Long authConnId, Long userId) throws Exception {
        return AppDao.dissociateUserAuthorization(authConnId, userId);
    }

    @Override
    public JSONObject getIntegrationFormNameWithId(String integFormLinkId) throws Exception {
        return AppDao.getIntegrationFormNameWithId(integFormLinkId);
    }

    @Override
    public Long updateIntegrationFormLinkId(String integFormLinkId) throws Exception {
        return AppDao.updateIntegrationFormLinkId(integFormLinkId);
    }

    @Override
    public boolean updateActionConfigRefId(Long moduleId, Long configId) throws Exception {
        return AppDao.updateActionConfigRefId(moduleId, configId);
    }

    @Override
    public JSONObject getActionConfig(String integType, String moduleApiName, String configId) throws Exception {
        // Only configId drives the lookup, and the action fields are fetched in the admin user's
        // context.
        IntegResponseInfo resp = ServiceActionIntegrator.getInstance(null).fetchActionFieldsBasedOnAdminUser(configId);
        return new JSONObject(resp.getData());
    }

    @Override
    public JSONObject getDatasources() throws Exception {
        return AppDao.getDatasources();
    }

    @Override
    public JSONObject fetchServiceModuleReferences(Long moduleId) throws Exception {
        return AppDao.fetchServiceModuleReferences(moduleId);
    }

    @Override
    public String deleteSolution(String appLinkName) throws Exception {
        // Both maps are keyed by client scope zaid and hold that client's installed app id. If a
        // scope has several service accounts, the last one read wins in the map, while every
        // account id still goes into accountIds.
        Map<Long, Long> stageClients = new HashMap<Long, Long>(),
                prodClients = new HashMap<Long, Long>();
        List<Long> accountIds = new ArrayList<Long>(), clientScopeIds = new ArrayList<Long>();
        try {
            ZCApplication prodApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
            // Only platform-type apps, which are solutions, go on. Anything else returns this
            // message before any data is touched.
            if(!prodApp.getWebApplicationEntity().getService().equals(ServiceUtil.SERVICE_TYPE_PLATFORM)) {
                return "Only solutions can be deleted";
            }
            // A solution is three apps found by link-name suffix: the name alone is production,
            // "-stage" is staging and "-ide" is development.
            ZCApplication stageApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName+"-stage");
            ZCApplication devApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName+"-ide");
            ZCService prodService = MetaManagerBeanImpl.getInstance().getService(prodApp.getApplicationId());
            ZCService stageService = MetaManagerBeanImpl.getInstance().getService(stageApp.getApplicationId());
            ZCService devService = MetaManagerBeanImpl.getInstance().getService(devApp.getApplicationId());
            UpdateQuery updateQuery = new UpdateQueryImpl("Service_Branding");
            // Clears the branding subdomain of all three services in a single update, before any
            // app is deleted.
            updateQuery.setCriteria(ZCCriteria.get(new Column("Service_Branding", "SERVICE_ID"), new Long[] {devService.getServiceId(), stageService.getServiceId(), prodService.getServiceId()}, 8));
            updateQuery.setUpdateColumn("SUBDOMAIN", null);
            ZohoCreatorUtil.getPersistence().update(updateQuery);
			String customDomain = "";
			// The custom domain is read only when the latest published production version is not
			// "0.0". Otherwise customDomain keeps its initial value in the criteria below.
			if (!ServiceCreatorUtils.getLatestVersionStr(prodService.getZCServiceApproval().getServiceApprovalEntities(ServiceCreatorUtils.ServiceStatus.PUBLISHED)).equals("0.0")) {
				LOGGER.log(Level.SEVERE, "Solution has been published to production");
				customDomain = prodService.getZCServiceSettings().getServiceBrandingEntity().getCustomDomain();
			}
			// Each service's public domain is its branding subdomain plus the rebranded platform
			// live-url suffix.
			String prodServiceDomain = prodService.getZCServiceSettings().getServiceBrandingEntity().getSubdomain()+BusinessUtil.getRebrandValForKey("platformliveurl");
			String stageServiceDomain = stageService.getZCServiceSettings().getServiceBrandingEntity().getSubdomain()+BusinessUtil.getRebrandValForKey("platformliveurl");
			String devServiceDomain = devService.getZCServiceSettings().getServiceBrandingEntity().getSubdomain()+BusinessUtil.getRebrandValForKey("platformliveurl");
			Long zcaidSurrogateKey = PublicUserMetaManagerBeanImpl.getInstance().getZCAccountID();
			// Custom-domain URL rows are removed only for the current ZC account and only for
			// these four domain strings.
			Criteria critCustom = ZCCriteria.get(new Column("ZCCustomDomain_Urls", "ZC_ACCOUNT_ID"), zcaidSurrogateKey, 0).and(ZCCriteria.get(new Column("ZCCustomDomain_Urls", "CUSTOMDOMAIN_URL"), new String[] {customDomain,prodServiceDomain,stageServiceDomain,devServiceDomain}, 8));
			PublicUserMetaManagerBeanImpl.getPublicDBRequiresWritePersistence().delete(critCustom);
            ZohoCreatorBean devBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean");
            LOGGER.log(Level.INFO, "dev Zuid :: {0} ", new Object[]{devBean.getSuperAdminZuid()});
            // The "-ide" app is removed through the package utility, not CleanupManager, using the
            // developer's space id as owner.
            com.zoho.creator.packages.util.PackageUtil.deleteDeveloperApplication(devApp.getApplicationId(), devApp.getApplicationLinkName(), devBean.getAccount().getZohoSpaceId().toString(), devBean.getSuperAdminZuid().toString());
            // Client accounts for staging and production are all collected before any app is
            // deleted. The Account rows are removed only after every app deletion below has run.
            ZCServiceClients zcServiceStageClients = MetaManagerBeanImpl.getInstance().getZCServiceClients(stageService.getServiceId());
            Iterator<Service_Account> serviceAccountsIterator = zcServiceStageClients.getAllServiceAccountEntities(null);
            while(serviceAccountsIterator.hasNext()) {
                Service_Account servAcc = serviceAccountsIterator.next();
                out.log(Level.SEVERE, "SERVICE_ACCOUNT deletion for client scope :: {0}", new Object[]{servAcc.getAccountIdBean().getScopeZaid()});
                accountIds.add(servAcc.getAccountId());
                stageClients.put(servAcc.getAccountIdBean().getScopeZaid(), servAcc.getClientApplicationId());
            }
            ZCServiceClients zcServicePlatformClients = MetaManagerBeanImpl.getInstance().getZCServiceClients(prodService.getServiceId());
            Iterator<Service_Account> serviceAccountsIterator1 = zcServicePlatformClients.getAllServiceAccountEntities(null);
            while(serviceAccountsIterator1.hasNext()) {
                Service_Account servAcc = serviceAccountsIterator1.next();
                out.log(Level.SEVERE, "SERVICE_ACCOUNT deletion for client scope :: {0}", new Object[]{servAcc.getAccountIdBean().getScopeZaid()});
                accountIds.add(servAcc.getAccountId());
                prodClients.put(servAcc.getAccountIdBean().getScopeZaid(), servAcc.getClientApplicationId());
            }
            ZohoCreatorBean zohoBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean");
            DeleteAppParams stageDeleteParams = new DeleteAppParams();
            stageDeleteParams.setAppId(new Long(stageApp.getApplicationId().longValue()));
            stageDeleteParams.setLinkName(stageApp.getApplicationLinkName());
            stageDeleteParams.setAppOwnerZuid(devBean.getAccount().getZohoSpaceId().toString());
            stageDeleteParams.setLoginZuid(devBean.getSuperAdminZuid().toString());
            stageDeleteParams.setUpdateRecordCount(Boolean.TRUE);
            // Order: staging app, then each client's staging copy, then each client's production
            // copy, then the production app itself.
            CleanupManager.doAppDeletion(stageDeleteParams);
            for(Map.Entry<Long, Long> m:stageClients.entrySet()){
                // Each client copy is deleted under that client's scope. The scope zaid is used
                // both to look up its bean and as the app owner.
                ZohoCreatorBean clientBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean", m.getKey().toString());
                DeleteAppParams clientStageDeleteParams = new DeleteAppParams();
                clientStageDeleteParams.setAppId(m.getValue());
                // Client copies are addressed by the solution's link names, not by the names
                // recorded for the clients' apps.
                clientStageDeleteParams.setLinkName(appLinkName+"-stage");
                clientStageDeleteParams.setAppOwnerZuid(m.getKey().toString());
                clientStageDeleteParams.setLoginZuid(clientBean.getSuperAdminZuid().toString());
                LOGGER.log(Level.INFO, "client Bean Zuid :: {0} ", new Object[]{clientBean.getSuperAdminZuid().toString()});
                clientStageDeleteParams.setUpdateRecordCount(Boolean.TRUE);
                CleanupManager.doAppDeletion(clientStageDeleteParams);
            }
            for(Map.Entry<Long, Long> m:prodClients.entrySet()){
                ZohoCreatorBean clientBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean", m.getKey().toString());
                DeleteAppParams clientProdDeleteParams = new DeleteAppParams();
                clientProdDeleteParams.setAppId(m.getValue());
                clientProdDeleteParams.setLinkName(appLinkName);
                clientProdDeleteParams.setAppOwnerZuid(m.getKey().toString());
                clientProdDeleteParams.setLoginZuid(clientBean.getSuperAdminZuid().toString());
                LOGGER.log(Level.INFO, "client Bean Zuid :: {0} ", new Object[]{clientBean.getSuperAdminZuid().toString()});
                clientProdDeleteParams.setUpdateRecordCount(Boolean.TRUE);
                CleanupManager.doAppDeletion(clientProdDeleteParams);
            }
            // Despite the variable name, this deletes the production app (appLinkName) owned by
            // the developer's space.
            DeleteAppParams devDeleteParams = new DeleteAppParams();
            devDeleteParams.setAppId(new Long(prodApp.getApplicationId().longValue()));
            devDeleteParams.setLinkName(prodApp.getApplicationLinkName());
            devDeleteParams.setAppOwnerZuid(devBean.getAccount().getZohoSpaceId().toString());
            devDeleteParams.setLoginZuid(devBean.getSuperAdminZuid().toString());
            LOGGER.log(Level.INFO, "dev Bean Zuid :: {0} ", new Object[]{devBean.getSuperAdminZuid().toString()});
            devDeleteParams.setUpdateRecordCount(Boolean.TRUE);
            CleanupManager.doAppDeletion(devDeleteParams);
            Object[] accountIdsObjectArray = accountIds.toArray();
            ZohoCreatorUtil.getPersistence().delete(ZCCriteria.get(new Column("Account", "ACCOUNT_ID"),  accountIdsObjectArray, 8));
            clientScopeIds.addAll(stageClients.keySet());
            clientScopeIds.addAll(prodClients.keySet());
            // A scope found among both staging and production clients is listed twice, so its
            // Spaceids row is updated twice with the same flags.
            for (Long clientScopeId : clientScopeIds) {
                PublicUserMetaManagerBean publicUserMetaManagerBean = PublicUserMetaManagerBeanImpl.getInstance();
                Long spaceIdCreatorUserId = publicUserMetaManagerBean.getCreatorUserIdByZid(clientScopeId);
                UpdateQuery updateQuerySpaceId = new UpdateQueryImpl("Spaceids");
                // Marks each client's space for deletion and stamps the time the access status
                // changed.
                Criteria crit = ZCCriteria.get(new Column("Spaceids", "CREATOR_USER_ID"), spaceIdCreatorUserId, 0);
                updateQuerySpaceId.setCriteria(crit);
                updateQuerySpaceId.setUpdateColumn("IS_MARKED_FOR_DELETED", Boolean.TRUE);
                updateQuerySpaceId.setUpdateColumn("ACCESS_STATUS", 5);
                updateQuerySpaceId.setUpdateColumn("ACCESS_STATUS_MODIFIED_TIME",System.currentTimeMillis());
                PublicUserMetaManagerBeanImpl.getPublicDBRequiresWritePersistence().update(updateQuerySpaceId);
            }
            return ("Schedule invocation successful for the applinkname :: " + appLinkName);
        }
        catch(Exception ex) {
            out.log(Level.SEVERE, "Error while deleting application with the link name :: {0}", new String[]{appLinkName});
            out.log(Level.SEVERE, "Error while deleting developer application", ex);
            return ("Schedule invocation unsuccessful for the applinkname :: " + appLinkName);
        }
    }

    @Override
    public long deleteFormCacheRedisKey(String cachePool, String keyToBeDeleted) throws Exception {
        // Null, empty or whitespace-only pool or key fails with IllegalArgumentException before
        // any cache client is obtained.
        Preconditions.checkArgument(StringUtils.isNotBlank(cachePool));
        Preconditions.checkArgument(StringUtils.isNotBlank(keyToBeDeleted));
        CacheClient cacheClient = AbstractCacheFactory.getInstance().getCacheClientInstance(cachePool);
        return cacheClient.delete(keyToBeDeleted);
    }

    @Override
    public void dropFormCache(String appOwnerId) throws Exception {
        Preconditions.checkArgument(StringUtils.isNotBlank(appOwnerId));
        CacheClient cacheClient = AbstractCacheFactory.getInstance()
                .getCacheClientInstance(CacheConstants.CachePool.FORM_VALIDITY_CACHE.getPoolName());
        // Stores the drop time under "ScopeId_" plus the owner id in the form validity pool.
        // Repeated calls just move the timestamp forward.
        cacheClient.setLong("ScopeId_" + appOwnerId, System.currentTimeMillis());
    }

    @Override
    public long getFormValidityCacheModifiedTime(String appOwnerId) throws Exception {
        Preconditions.checkArgument(StringUtils.isNotBlank(appOwnerId));
        CacheClient cacheClient = AbstractCacheFactory.getInstance()
                .getCacheClientInstance(CacheConstants.CachePool.FORM_VALIDITY_CACHE.getPoolName());
        // The key is read exactly as passed. To read what dropFormCache writes, the caller must
        // supply the "ScopeId_"-prefixed key.
        return cacheClient.getLong(appOwnerId);
    }
    
    @Override
    public Map<String, String> getDetailsOfUserAndAppPerf(HttpServletRequest request, long genId) throws Exception {
        Map<String, String> perfDetailsMap = new HashMap<String, String>(); 
        // The scope comes from the current request context, not from genId. A missing scope throws
        // NullPointerException with genId in the message.
        Long spaceId = AppCreatorUtil.getZohoSpaceId();

        perfDetailsMap.put("scopeId", String.valueOf(Objects.requireNonNull(spaceId,"Invalid gen id "+genId)));
        perfDetailsMap.put("screenName", SpaceUtil.getScreenNameFromZid(spaceId));
        perfDetailsMap.put("adminEmail", ZCAccountUsers.getInstance().getSuperAdminEmail());

        SelectQuery selectQuery = new SelectQueryImpl(new Table("WebApplication"));
        selectQuery.addSelectColumn(new Column("WebApplication" , "LINK_NAME"));
        selectQuery.addSelectColumn(new Column("Page_Component", "COMPONENT_NAME"));
        selectQuery.addJoin(new Join("WebApplication", "Page_Component", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, 2));
        // genId must be a non-system page component. If there is no match, appLinkName and
        // componentLinkName are simply left out of the map.
        selectQuery.setCriteria(ZCCriteria.get(new Column("Page_Component", "PAGE_COMPONENT_ID"), genId, 0).and(ZCCriteria.get(new Column("Page_Component", "IS_SYSTEM_COMPONENT"), Boolean.valueOf(false), 0)));
		try(ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)) {
			// Only the first matching row is used.
			if (dataSet.next()) {
                perfDetailsMap.put("appLinkName", (String) dataSet.getValue("LINK_NAME"));
                perfDetailsMap.put("componentLinkName", (String) dataSet.getValue("COMPONENT_NAME"));
			}
        }

        // Must run before the attribute is read, because it is what puts "clusterIp" on the
        // request.
        SASFilter.setClusterIp(request);
        perfDetailsMap.put("clusterIp", (String) request.getAttribute("clusterIp"));

        return perfDetailsMap;

    }

    @Override
    public void insertQueryHints(FormQueryHint formQueryHint) throws Exception {
        QueryHintManager.insertQueryHints(formQueryHint);
    }

    @Override
    public List<FormQueryHint> getFormQueryHints(Long appid) throws Exception {
        return QueryHintManager.getFormQueryHints(appid);
    }

    @Override
    public FormQueryHint getQueryIndexHints(Long queryHintId) throws Exception {
        return QueryHintManager.getQueryIndexHints(queryHintId);
    }

    @Override
    public FormQueryHint getQueryIndexHints(Long formid, String queryHintHash) throws Exception {
        return QueryHintManager.getQueryIndexHints(formid, queryHintHash);
    }

    @Override
    public void deleteFormQueryHint(Long formQueryHintId) throws Exception {
        QueryHintManager.deleteHintsForQueryHint(formQueryHintId);
    }

}
