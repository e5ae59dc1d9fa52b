/*
 * Serves admin-tool operations, mostly by passing arguments straight to AppDao, QueryHintManager
 * or the payment and service-action integrators and returning their result unchanged. The longest
 * path is deleteSolution: it resolves a platform solution's production app and its '-stage' and
 * '-ide' siblings, clears their branding subdomains and matching custom domain URLs, and deletes
 * the IDE app. It then deletes the stage app, every client copy collected from the stage and
 * production service accounts, and finally the production app. After that it removes the collected
 * Account rows and flags each client space. Three cache helpers share one form-validity pool,
 * where dropFormCache writes a 'ScopeId_' timestamp that getFormValidityCacheModifiedTime can read
 * back.
 */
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
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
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
import com.zoho.creator.iengine.dto.payment.PaymentPageInfo;
import com.zoho.creator.iengine.dto.payment.PaymentSettingInfo;
import com.zoho.creator.iengine.handler.ResponseHandler;
import com.zoho.creator.iengine.integrator.zohocheckout.PaymentPageIntegrator;
import com.zoho.creator.iengine.integrator.zohocheckout.PaymentSettingIntegrator;
import com.zoho.creator.iengine.integrator.zohoflow.ServiceActionIntegrator;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.PublicUserMetaManagerBean;
import com.zoho.creator.metaobject.PublicUserMetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServiceClients;
import com.zoho.creator.pricing.Limit;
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

public class AdminToolsImpl implements AdminTools {

	/**
	 * LOGGER is assigned from out, so messages sent through either name go to the same logger,
	 * named after this class.
	 */
	private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());
	private static final Logger LOGGER            = out;
	@Override
	public JSONObject getPersonalAppNamesAndId() throws Exception
	{
		return AppDao.getPersonalAppNamesAndId();
	}

	@Override
	public boolean removeAuthorization(Long authorizationId) throws Exception {
		return AppDao.removeAuthorization(authorizationId);
	}


	@Override
	public JSONArray fetchUserAuthorization(Long connectionId) throws Exception {
		return AppDao.fetchUserAuthorization(connectionId);
	}


	@Override
	public boolean dissociateUserAuthorization(Long connectionEnvId,Long userId) throws Exception {
		return AppDao.dissociateUserAuthorization(connectionEnvId, userId);
	}


	@Override
	public JSONObject getIntegrationFormNameWithId(String applicationId) throws Exception {
		return AppDao.getIntegrationFormNameWithId(applicationId);
	}


	@Override
	public Long updateIntegrationFormLinkId(String formId) throws Exception {
		return AppDao.updateIntegrationFormLinkId(formId);
	}


	@Override
	public boolean updateActionConfigRefId(Long moduleOperationId, Long actionConfigRefId) throws Exception 
	{
		return AppDao.updateActionConfigRefId(moduleOperationId, actionConfigRefId);
	}


	@Override
	public JSONObject getActionConfig(String serviceIdentifier, String moduleApiLinkName, String actionConfigId) throws Exception
	{
		// The integrator instance is obtained with a null argument and queried by actionConfigId
		// alone. The response's data is then parsed by the JSONObject constructor, which throws if
		// that text is not a JSON object.
		IntegResponseInfo responseInfo =  ServiceActionIntegrator.getInstance(null).fetchActionFieldsBasedOnAdminUser(actionConfigId);
		return new JSONObject(responseInfo.getData());
	}
	
	@Override
	public JSONObject getDatasources() throws Exception {
		return AppDao.getDatasources();
	}

	@Override
	public JSONObject fetchServiceModuleReferences(Long serviceModuleId) throws Exception
	{
		return AppDao.fetchServiceModuleReferences(serviceModuleId);
	}


	/**
	 * Reports the outcome as a returned message rather than by throwing from inside the try. A
	 * non-platform app gets a refusal text, and success or any caught exception each produce a
	 * 'Schedule invocation' message naming appLinkName. The solution is addressed by three link
	 * names; for example 'crm' resolves 'crm' for production plus 'crm-stage' and 'crm-ide'.
	 */
	@Override
	public String deleteSolution(String appLinkName) throws Exception {
		// Maps each client scope id to that client's application id. Because these are maps, two
		// service accounts with the same scope id keep only the later application id, so only one
		// copy per scope is deleted.
		Map<Long,Long> mpStageClientScope = new HashMap<>();
		Map<Long,Long> mpProClientScope = new HashMap<Long, Long>();
		// Account ids from both stage and production service accounts, deleted from Account in a
		// single call once all apps are gone.
		List<Long> lstAccountIds = new ArrayList<>();
		// Filled from the keys of both maps, so a scope id that appears in both is listed twice
		// and its Spaceids row is updated twice.
		List<Long> lstClientScope = new ArrayList<Long>();
		try {
			ZCApplication zcAppPro = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
			// This check runs before anything is written, so a refused app leaves all data
			// unchanged.
			if(!zcAppPro.getWebApplicationEntity().getService().equals(ServiceUtil.SERVICE_TYPE_PLATFORM)) {
				return "Only solutions can be deleted";
			}
			// All three apps and their services are resolved before the first write, so a missing
			// sibling raises an exception here, before any data is changed.
			ZCApplication zcAppStage = MetaManagerBeanImpl.getInstance().getApplication(appLinkName+"-stage");
			ZCApplication zcAppIDE = MetaManagerBeanImpl.getInstance().getApplication(appLinkName+"-ide");
			
			ZCService proService = MetaManagerBeanImpl.getInstance().getService(zcAppPro.getApplicationId());
			ZCService stageService = MetaManagerBeanImpl.getInstance().getService(zcAppStage.getApplicationId());
			ZCService devService = MetaManagerBeanImpl.getInstance().getService(zcAppIDE.getApplicationId());
			// Clear the subdomains of the IDE, stage and production services
			UpdateQuery upQuery = new UpdateQueryImpl("Service_Branding");
			// The criterion carries all three service ids, so one update nulls SUBDOMAIN on every
			// matching Service_Branding row.
			upQuery.setCriteria(ZCCriteria.get(new Column("Service_Branding","SERVICE_ID"), new Long[] {devService.getServiceId(),stageService.getServiceId(),proService.getServiceId()}, 8));
			upQuery.setUpdateColumn("SUBDOMAIN", null);
			ZohoCreatorUtil.getPersistence().update(upQuery);

			String customDomain = "";
			// The custom domain is read only when the latest published version string of the
			// production service is not '0.0', the case the log line reports as published.
			// Otherwise customDomain keeps its initial value.
			if(!ServiceCreatorUtils.getLatestVersionStr(proService.getZCServiceApproval().getServiceApprovalEntities(ServiceCreatorUtils.ServiceStatus.PUBLISHED)).equals("0.0")) {
				LOGGER.log(Level.SEVERE, "Solution has been published to production");
				customDomain = proService.getZCServiceSettings().getServiceBrandingEntity().getCustomDomain();
			}
			// Each host name is the service's stored subdomain followed by the rebranded
			// 'platformliveurl' suffix; a subdomain 'acme' gives 'acme' plus that suffix.
			String proDomain = proService.getZCServiceSettings().getServiceBrandingEntity().getSubdomain()+BusinessUtil.getRebrandValForKey("platformliveurl");
			String stageDomain = stageService.getZCServiceSettings().getServiceBrandingEntity().getSubdomain()+BusinessUtil.getRebrandValForKey("platformliveurl");
			String devDomain = devService.getZCServiceSettings().getServiceBrandingEntity().getSubdomain()+BusinessUtil.getRebrandValForKey("platformliveurl");

			// Delete the custom domain URLs of this account that belong to the solution
			Long zcaidSurrogateKey  = PublicUserMetaManagerBeanImpl.getInstance().getZCAccountID();
			Criteria domainCriteria =  ZCCriteria.get(new Column("ZCCustomDomain_Urls","ZC_ACCOUNT_ID"),zcaidSurrogateKey, 0);
			// A row must match both the current account id and one of the four URL strings, so
			// URLs of other accounts are left alone.
			domainCriteria = domainCriteria.and(ZCCriteria.get(new Column("ZCCustomDomain_Urls","CUSTOMDOMAIN_URL"),new String[]{customDomain,proDomain,stageDomain,devDomain}, 8));
			ZohoCreatorUtil.getPersistence("public").delete(domainCriteria);

			// Looked up without a scope argument, unlike the per-client lookups below. Its space
			// id and super admin id serve as owner and login for the IDE, stage and production
			// deletions.
			ZohoCreatorBean devBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean");
			LOGGER.log(Level.INFO,"dev Zuid :: {0} ", new Object[]{devBean.getSuperAdminZuid()});
			// The IDE app is removed through PackageUtil rather than CleanupManager.
			com.zoho.creator.packages.util.PackageUtil.deleteDeveloperApplication(zcAppIDE.getApplicationId(), zcAppIDE.getApplicationLinkName(), devBean.getAccount().getZohoSpaceId().toString(), devBean.getSuperAdminZuid().toString());
			// Each stage service account contributes its account id for the later Account delete
			// and a scope-to-application entry for the per-client stage deletions.
			ZCServiceClients zcserviceClients = MetaManagerBeanImpl.getInstance().getZCServiceClients(stageService.getServiceId());
			Iterator<Service_Account> allServiceAccountEntities = zcserviceClients.getAllServiceAccountEntities(null);
			while(allServiceAccountEntities.hasNext()){
				Service_Account serviceAccountEntity = allServiceAccountEntities.next();
				out.log(Level.SEVERE,"SERVICE_ACCOUNT deletion for client scope :: {0}", new Object[]{serviceAccountEntity.getAccountIdBean().getScopeZaid()});
				lstAccountIds.add(serviceAccountEntity.getAccountId());
				mpStageClientScope.put(serviceAccountEntity.getAccountIdBean().getScopeZaid(), serviceAccountEntity.getClientApplicationId());
			}

			// The same collection for production service accounts, reusing the iterator variable
			// and filling the production map instead.
			ZCServiceClients zcserviceClientsPro= MetaManagerBeanImpl.getInstance().getZCServiceClients(proService.getServiceId());
			allServiceAccountEntities = zcserviceClientsPro.getAllServiceAccountEntities(null);
			while(allServiceAccountEntities.hasNext()){
				Service_Account serviceAccountEntity = allServiceAccountEntities.next();
				out.log(Level.SEVERE,"SERVICE_ACCOUNT deletion for client scope :: {0}", new Object[]{serviceAccountEntity.getAccountIdBean().getScopeZaid()});
				lstAccountIds.add(serviceAccountEntity.getAccountId());
				mpProClientScope.put(serviceAccountEntity.getAccountIdBean().getScopeZaid(), serviceAccountEntity.getClientApplicationId());
			}

			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean");
			// The stage app itself is deleted before its client copies, with the developer's space
			// id as owner and the record count update flag set.
			DeleteAppParams params = new DeleteAppParams();
			params.setAppId(new Long(zcAppStage.getApplicationId()));
			params.setLinkName(zcAppStage.getApplicationLinkName());
			params.setAppOwnerZuid(devBean.getAccount().getZohoSpaceId().toString());
			params.setLoginZuid(devBean.getSuperAdminZuid().toString());
			params.setUpdateRecordCount(Boolean.TRUE);
			CleanupManager.doAppDeletion(params);

			// Each client stage copy is deleted under a bean looked up with that client's scope
			// id. The scope id is the owner, that bean's super admin id is the login, the link
			// name is the '-stage' name, and the app id is the client's own application id.
			for(Map.Entry<Long, Long> entry :  mpStageClientScope.entrySet()){
				zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean",entry.getKey().toString());
				DeleteAppParams paramsStage = new DeleteAppParams();
				paramsStage.setAppId(entry.getValue());
				paramsStage.setLinkName(appLinkName+"-stage");
				paramsStage.setAppOwnerZuid(entry.getKey().toString());
				paramsStage.setLoginZuid(zohoCreatorBean.getSuperAdminZuid().toString());
				LOGGER.log(Level.INFO,"client Bean Zuid :: {0} ", new Object[]{zohoCreatorBean.getSuperAdminZuid().toString()});
				paramsStage.setUpdateRecordCount(Boolean.TRUE);
				CleanupManager.doAppDeletion(paramsStage);
			}

			// Mirrors the stage loop, except that production copies are deleted under the bare
			// appLinkName.
			for(Map.Entry<Long, Long> entry :  mpProClientScope.entrySet()){
				zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean",entry.getKey().toString());
				DeleteAppParams paramsClient = new DeleteAppParams();
				paramsClient.setAppId(entry.getValue());
				paramsClient.setLinkName(appLinkName);
				paramsClient.setAppOwnerZuid(entry.getKey().toString());
				paramsClient.setLoginZuid(zohoCreatorBean.getSuperAdminZuid().toString());
				LOGGER.log(Level.INFO,"client Bean Zuid :: {0} ", new Object[]{zohoCreatorBean.getSuperAdminZuid().toString()});
				paramsClient.setUpdateRecordCount(Boolean.TRUE);
				CleanupManager.doAppDeletion(paramsClient);
			}
			
			// The production app is deleted last among the apps, after all client copies, using
			// the same developer owner and login ids.
			DeleteAppParams paramsPro = new DeleteAppParams();
			paramsPro.setAppId(new Long(zcAppPro.getApplicationId()));
			paramsPro.setLinkName(zcAppPro.getApplicationLinkName());
			paramsPro.setAppOwnerZuid(devBean.getAccount().getZohoSpaceId().toString());
			paramsPro.setLoginZuid(devBean.getSuperAdminZuid().toString());
			LOGGER.log(Level.INFO,"dev Bean Zuid :: {0} ", new Object[]{devBean.getSuperAdminZuid().toString()});
			paramsPro.setUpdateRecordCount(Boolean.TRUE);
			CleanupManager.doAppDeletion(paramsPro);
			
			Object[] accountIds = lstAccountIds.toArray();
			// All collected service-account ids are removed from Account in one persistence
			// delete.
			ZohoCreatorUtil.getPersistence().delete(ZCCriteria.get(new Column("Account","ACCOUNT_ID"),accountIds,8));
			lstClientScope.addAll(mpStageClientScope.keySet());
			lstClientScope.addAll(mpProClientScope.keySet());
			// For each client scope, the Spaceids rows of that scope's creator user are marked
			// deleted and given a new access status, stamped with the current time. Each update
			// goes through the 'Public' persistence.
			for (Long clientScope : lstClientScope) {
				PublicUserMetaManagerBean publicMeta = PublicUserMetaManagerBeanImpl.getInstance();
				Long spaceidCreatorUserID = publicMeta.getCreatorUserIdByZid(clientScope);
				UpdateQuery updQuery = new UpdateQueryImpl("Spaceids");
				Criteria cr = ZCCriteria.get(new Column("Spaceids", "CREATOR_USER_ID"),spaceidCreatorUserID, 0);
				updQuery.setCriteria(cr);
				updQuery.setUpdateColumn("IS_MARKED_FOR_DELETED", Boolean.TRUE);
				updQuery.setUpdateColumn("ACCESS_STATUS", 5);
				updQuery.setUpdateColumn("ACCESS_STATUS_MODIFIED_TIME", System.currentTimeMillis());
				AppCreatorUtil.getPersistence("Public").update(updQuery);
			}
			// Reached only when every step above completes. An exception at any step skips the
			// remaining steps, and deletions already done are not reversed by this method.
			return "Schedule invocation successful for the applinkname :: "+appLinkName;
		}catch(Exception e){
			// The first call logs the link name as the {0} parameter; the second logs the
			// exception with its stack trace.
			out.log(Level.SEVERE,"Error while deleting application with the link name :: {0}",new String[]{appLinkName});
			out.log(Level.SEVERE,"Error while deleting developer application",e);
			return "Schedule invocation unsuccessful for the applinkname :: "+appLinkName;
		} 
	}

	
	/**
	 * Both arguments must be non-blank, or Preconditions throws IllegalArgumentException before
	 * any cache client is obtained. The returned count is whatever the pool's delete reports for
	 * that key.
	 */
	@Override
	public long deleteFormCacheRedisKey(String poolName, String key) throws Exception {
		Preconditions.checkArgument(StringUtils.isNotBlank(poolName));
		Preconditions.checkArgument(StringUtils.isNotBlank(key));
		CacheClient extCache	= AbstractCacheFactory.getInstance().getCacheClientInstance(poolName);
		return extCache.delete(key);
	}

	
	/**
	 * Records the drop time by writing the current milliseconds under 'ScopeId_' plus scopeId in
	 * the form-validity pool; for scopeId '42' the key is 'ScopeId_42'.
	 */
	@Override
	public void dropFormCache(String scopeId) throws Exception {
		Preconditions.checkArgument(StringUtils.isNotBlank(scopeId));
		CacheClient extCache	= AbstractCacheFactory.getInstance().getCacheClientInstance(CacheConstants.CachePool.FORM_VALIDITY_CACHE.getPoolName());
		extCache.setLong("ScopeId_"+scopeId, System.currentTimeMillis());
	}
	
	/**
	 * Reads the exact key given from the same pool, so a caller passes the full key, such as
	 * 'ScopeId_42', to read back what dropFormCache wrote.
	 */
	@Override
	public long getFormValidityCacheModifiedTime(String key) throws Exception {
		Preconditions.checkArgument(StringUtils.isNotBlank(key));
		CacheClient extCache	= AbstractCacheFactory.getInstance().getCacheClientInstance(CacheConstants.CachePool.FORM_VALIDITY_CACHE.getPoolName());
		return extCache.getLong(key);
	}

	/**
	 * Builds a string map for the current space and the component genId. A null space id from
	 * AppCreatorUtil makes requireNonNull throw a NullPointerException whose message names genId.
	 */
	@Override
	public Map<String, String> getDetailsOfUserAndAppPerf(HttpServletRequest req, long genId) throws Exception {
		Map<String, String> perfDetailsMap = new HashMap<>();
		Long spaceId = AppCreatorUtil.getZohoSpaceId();
		perfDetailsMap.put("scopeId", String.valueOf(Objects.requireNonNull(spaceId, "Invalid gen id " + genId)));
		perfDetailsMap.put("screenName", SpaceUtil.getScreenNameFromZid(spaceId));
		perfDetailsMap.put("adminEmail", ZCAccountUsers.getInstance().getSuperAdminEmail());
		SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
		query.addSelectColumn(new Column("WebApplication", "LINK_NAME"));
		query.addSelectColumn(new Column("Page_Component","COMPONENT_NAME"));
		// Joins WebApplication to Page_Component on APPLICATION_ID and keeps only the non-system
		// component whose PAGE_COMPONENT_ID is genId.
		query.addJoin(new Join("WebApplication", "Page_Component", new String[] {"APPLICATION_ID"}, new String[] {"APPLICATION_ID"}, 2));
		query.setCriteria(ZCCriteria.get(new Column("Page_Component", "PAGE_COMPONENT_ID"), genId, 0)
				.and(ZCCriteria.get(new Column("Page_Component", "IS_SYSTEM_COMPONENT"), false, 0)));
		// Only the first row is read. When nothing matches, the appLinkName and componentLinkName
		// keys are simply absent from the map, and try-with-resources closes the data set either
		// way.
		try(ZCDataSet dsAppComp = CreatorDataAccess.getDBAccess().getDataSet(query)) {
			if(dsAppComp.next()) {
				perfDetailsMap.put("appLinkName", (String)dsAppComp.getValue("LINK_NAME"));
				perfDetailsMap.put("componentLinkName", (String)dsAppComp.getValue("COMPONENT_NAME"));
			}
		}
		// setClusterIp runs first because the value is then read back from the request attribute.
		// If the attribute is absent, getAttribute returns null and the map stores null.
		SASFilter.setClusterIp(req);
		perfDetailsMap.put("clusterIp", (String) req.getAttribute("clusterIp"));
		return perfDetailsMap;
	}

	/**
	 * These query-hint methods hand their arguments to QueryHintManager. getQueryIndexHints is
	 * overloaded to find a hint either by its own id or by form id plus source SQL hash.
	 */
	@Override
	public void insertQueryHints(FormQueryHint formQueryHint) throws Exception 
	{
			QueryHintManager.insertQueryHints(formQueryHint);
	}

	@Override
	public List<FormQueryHint> getFormQueryHints(Long formId) throws Exception {
	return QueryHintManager.getFormQueryHints(formId);
	}

	@Override
	public FormQueryHint getQueryIndexHints(Long queryHintId) throws Exception 
	{
		return QueryHintManager.getQueryIndexHints(queryHintId);
	}

	@Override
	public FormQueryHint getQueryIndexHints(Long formId, String sourceSqlHash) throws Exception {
		return QueryHintManager.getQueryIndexHints(formId, sourceSqlHash);
	}

	@Override
	public void deleteFormQueryHint(Long queryHintId) throws Exception 
	{
		QueryHintManager.deleteHintsForQueryHint(queryHintId);
	}

	/**
	 * Overwrites CURRENT_USAGE with num rather than adding to it, on the usage row tied to the
	 * file-attachment limit in USAGE_BUCKET 1.
	 */
	@Override
	public void updateCurrentFileLimit(long num) throws Exception 
	{
		Persistence pst = ZohoCreatorUtil.getPersistence();
        SelectQuery usageQuery = new SelectQueryImpl(new Table("ZCUsage_Limit"));
        usageQuery.addSelectColumn(new Column("ZCUsage_Limit","USAGE_ID"));
        usageQuery.addSelectColumn(new Column("ZCUsage_Limit","USAGE_BUCKET"));
        usageQuery.addSelectColumn(new Column("ZCCurrent_Usage","USAGE_ID"));
        // The join loads the matching ZCCurrent_Usage row into the same DataObject, so it can be
        // found through its ZCUsage_Limit row.
        usageQuery.addJoin(new Join("ZCUsage_Limit","ZCCurrent_Usage", new String[]{"USAGE_ID"} , new String[]{"USAGE_ID"},2));
        Criteria fileUsageCri = ZCCriteria.get(new Column("ZCUsage_Limit","LIMIT_KEY"),Limit.FILE_ATTACHMENTS.getLimitId(),0);
        fileUsageCri = fileUsageCri.and(ZCCriteria.get(new Column("ZCUsage_Limit","USAGE_BUCKET"),1, 0));
        usageQuery.setCriteria(fileUsageCri);
        DataObject usageObj = pst.get(usageQuery);
        // Takes the first ZCUsage_Limit row in the result and then looks up the current-usage row
        // linked to it.
        Row productionZCUsageRow = usageObj.getRow("ZCUsage_Limit");
        Row productionCurrRow = usageObj.getRow("ZCCurrent_Usage",productionZCUsageRow);
        // When no current-usage row is linked, nothing is written and no row is created.
        if (productionCurrRow != null) {
			productionCurrRow.set("CURRENT_USAGE", num);
			// The DataObject is updated first and then saved through the same persistence that
			// read it.
			usageObj.updateRow(productionCurrRow);
			pst.update(usageObj);
		}

       
	}

	/**
	 * Returns the integrator's message only when its status is SUCCESS; any other status yields an
	 * empty string.
	 */
	@Override
	public String configureBotUser() throws Exception 
	{
		String resultContent = "";
		PaymentSettingInfo paymentSettingInfo = PaymentSettingIntegrator.getInstance().configureBotUser();
		if (paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) 
			resultContent = paymentSettingInfo.getMessage();
		return resultContent;
	}

	/**
	 * Creates or updates the payment page paymentPageId with the given title and a blank
	 * description. The result is reassigned to the integrator's response, whose message is
	 * returned only on SUCCESS; otherwise the method returns an empty string.
	 */
	@Override
	public String changeCheckoutPageDetails(String PaymentPageTitle,String paymentPageId) throws Exception 
	{
		String resultContent = "";
		PaymentPageInfo paymentPageInfo=new PaymentPageInfo();
		paymentPageInfo.setPaymentPageTitle(PaymentPageTitle);
		paymentPageInfo.setDescription("");
		paymentPageInfo= PaymentPageIntegrator.getInstance().createUpdatePaymentPage(paymentPageInfo,paymentPageId);
		if (paymentPageInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) 
			resultContent = paymentPageInfo.getMessage();
		return resultContent;
	}
}
