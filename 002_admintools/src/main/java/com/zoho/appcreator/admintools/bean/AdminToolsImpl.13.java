/*
 * Server-side admin operations for an app-building platform: most methods hand straight through to
 * a DAO, a query-hint manager, cache clients or payment integrators, while a few build their own
 * queries. deleteSolution runs a fixed cascade for platform solutions: it clears subdomains and
 * custom-domain rows, deletes the developer app, then the stage app and its client copies, then
 * the production client copies and production app, and finally the collected account rows. The
 * form-validity methods share one cache pool: dropFormCache writes a timestamp there and
 * getFormValidityCacheModifiedTime reads it back. The class keeps no state besides its static
 * logger.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ServiceCreatorBean;
import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.appcreator.util.OrgUtil;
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
import com.zoho.creator.metaobject.PublicUserMetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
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
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools
{
	private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());
	/**
	 * Alias of out; both names point at the same logger and both are used below.
	 */
	private static final Logger LOGGER = AdminToolsImpl.out;

	/**
	 * Method is used to update integration form link id
	 * @param formId
	 * @return
	 * @throws Exception
	 */
	@Override
	public Long updateIntegrationFormLinkId(String formId) throws Exception {
		return AppDao.updateIntegrationFormLinkId(formId);
	}

	/**
	 * Method is used to update action config ref ids
	 * @param moduleOperationId
	 * @param actionConfigRefId
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean updateActionConfigRefId(Long moduleOperationId, Long actionConfigRefId) throws Exception {
		return AppDao.updateActionConfigRefId(moduleOperationId, actionConfigRefId);
	}

	@Override
	public JSONObject getActionConfig(String serviceIdentifier,String moduleApiLinkName,String actionConfigId) throws Exception {
		// The integrator instance is obtained with a null argument and looked up only by
		// actionConfigId; the serviceIdentifier and moduleApiLinkName parameters play no part in
		// the result.
		IntegResponseInfo integResp = ServiceActionIntegrator.getInstance(null).fetchActionFieldsBasedOnAdminUser(actionConfigId);
		// org.json throws JSONException if the integrator's data string is not a JSON object, and
		// that exception propagates to the caller.
		JSONObject integResponseObj = new JSONObject(integResp.getData());
		return integResponseObj;
	}

	/**
	 * Method is used to fetch the datasources
	 * @return
	 * @throws Exception
	 */
	@Override
	public JSONObject getDatasources() throws Exception{
		return AppDao.getDatasources();
	}

	@Override
	public JSONObject fetchServiceModuleReferences(Long serviceModuleId) throws Exception {
		return AppDao.fetchServiceModuleReferences(serviceModuleId);
	}

	/**
	 * Deletes a solution along with its stage, ide and client applications,
	 * clearing its subdomains, custom domain urls and client accounts.
	 */
	@Override
	public String deleteSolution(String appLinkName) throws Exception {
		// Stage client scopes map each client's scope id to its client application id. A repeated
		// scope id overwrites the earlier entry, so only one client app per scope gets deleted.
		Map<Long, Long> stageClientScopes = new HashMap<>();
		Map<Long, Long> productionClientScopes = new HashMap<>();
		// Account ids are collected from both the stage and production client loops and deleted
		// together at the very end.
		List<Long> accountIds = new ArrayList<>();
		// Any exception anywhere in this block is caught below and turned into the failure string,
		// so callers see a status message rather than an exception from this method.
		try {
			ZCApplication productionApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
			String serviceType = productionApp.getWebApplicationEntity().getService();
			// Only platform-type services go through the cascade; anything else returns a message
			// without deleting anything. A null service type throws a NullPointerException here
			// and lands in the catch.
			if (serviceType.equals(ServiceUtil.SERVICE_TYPE_PLATFORM)) {
				// Stage and ide apps are found by suffixing the production link name, e.g. "crm"
				// resolves to "crm-stage" and "crm-ide".
				ZCApplication stageApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName + "-stage");
				ZCApplication ideApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName + "-ide");
				ZCService productionService = MetaManagerBeanImpl.getInstance().getService(productionApp.getApplicationId());
				ZCService stageService = MetaManagerBeanImpl.getInstance().getService(stageApp.getApplicationId());
				ZCService ideService = MetaManagerBeanImpl.getInstance().getService(ideApp.getApplicationId());
				// Nulls the SUBDOMAIN column of the branding rows of all three services (ide,
				// stage, production) in a single update.
				UpdateQuery updateQuery = new UpdateQueryImpl("Service_Branding");
				updateQuery.setCriteria(ZCCriteria.get(new Column("Service_Branding", "SERVICE_ID"), new Long[]{ideService.getServiceId(), stageService.getServiceId(), productionService.getServiceId()}, 8));
				updateQuery.setUpdateColumn("SUBDOMAIN", null);
				ZohoCreatorUtil.getPersistence().update(updateQuery);
				String customDomain="";
				// The custom domain is read only when the latest published version string is not
				// "0.0", i.e. the production service has a published approval entry.
				if(!ServiceCreatorUtils.getLatestVersionStr(productionService.getZCServiceApproval().getServiceApprovalEntities(ServiceCreatorUtils.ServiceStatus.PUBLISHED)).equals("0.0")) {
					LOGGER.log(Level.SEVERE,"Solution has been published to production");
					customDomain=productionService.getZCServiceSettings().getServiceBrandingEntity().getCustomDomain();
				}
				// Each domain is the service's branding subdomain followed by the rebranded
				// platform live-url suffix; with subdomain "acme", the result is "acme" plus that
				// suffix.
				String productionDomain = productionService.getZCServiceSettings().getServiceBrandingEntity().getSubdomain()+BusinessUtil.getRebrandValForKey("platformliveurl");
				String stageDomain = stageService.getZCServiceSettings().getServiceBrandingEntity().getSubdomain()+BusinessUtil.getRebrandValForKey("platformliveurl");
				String ideDomain = ideService.getZCServiceSettings().getServiceBrandingEntity().getSubdomain()+BusinessUtil.getRebrandValForKey("platformliveurl");
				Long zcaidSurrogateKey = PublicUserMetaManagerBeanImpl.getInstance().getZCAccountID();
				// Custom-domain rows are removed only for the current account and only where the
				// URL is one of the four domains collected above, using the "public" persistence.
				Criteria criteria = ZCCriteria.get(new Column("ZCCustomDomain_Urls","ZC_ACCOUNT_ID"),zcaidSurrogateKey,0);
				criteria=criteria.and(ZCCriteria.get(new Column("ZCCustomDomain_Urls","CUSTOMDOMAIN_URL"),new String[]{customDomain,productionDomain, stageDomain,ideDomain},8));
				Persistence persistence = ZohoCreatorUtil.getPersistence("public");
				persistence.delete(criteria);

				ZohoCreatorBean bean=(ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean");
				LOGGER.log(Level.INFO,"dev Zuid :: {0} ",new Object[]{bean.getSuperAdminZuid()});
				// The ide app is removed through the package utility, with the space id as owner
				// and the super admin zuid as login, before any stage or production deletion.
				com.zoho.creator.packages.util.PackageUtil.deleteDeveloperApplication(ideApp.getApplicationId(), ideApp.getApplicationLinkName(), bean.getAccount().getZohoSpaceId().toString(), bean.getSuperAdminZuid().toString());
				ZCServiceClients zcserviceClients= MetaManagerBeanImpl.getInstance().getZCServiceClients(stageService.getServiceId());
				ServiceCreatorBean scBean = (ServiceCreatorBean) BeanUtil.lookup("ServiceCreatorBean");
				// The stage clients are paged using the total service-account count, while the
				// production loop below uses the used count, so the two loops can read different
				// numbers of entries.
				Iterator<Service_Account> serviceAccountEntities = zcserviceClients.getServiceAccountEntities(0, scBean.getTotalServiceAccountCount(stageService.getServiceId()), null);
				while(serviceAccountEntities.hasNext()) {
					Service_Account serviceAccount = serviceAccountEntities.next();
					out.log(Level.SEVERE, "SERVICE_ACCOUNT deletion for client scope :: {0}", new Object[]{serviceAccount.getAccountIdBean().getScopeZaid()});
					accountIds.add(serviceAccount.getAccountId());
					stageClientScopes.put(serviceAccount.getAccountIdBean().getScopeZaid(), serviceAccount.getClientApplicationId());
				}
				ZCServiceClients zcserviceClientsPro = MetaManagerBeanImpl.getInstance().getZCServiceClients(productionService.getServiceId());
				Iterator<Service_Account> serviceAccountEntitiesPro = zcserviceClientsPro.getServiceAccountEntities(0, scBean.getUsedServiceAccountCount(productionService.getServiceId()), null);
				while(serviceAccountEntitiesPro.hasNext()) {
					Service_Account serviceAccount = serviceAccountEntitiesPro.next();
					out.log(Level.SEVERE, "SERVICE_ACCOUNT deletion for client scope :: {0}", new Object[]{serviceAccount.getAccountIdBean().getScopeZaid()});
					accountIds.add(serviceAccount.getAccountId());
					productionClientScopes.put(serviceAccount.getAccountIdBean().getScopeZaid(), serviceAccount.getClientApplicationId());
				}
				ZohoCreatorBean zohoBean=(ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean");
				// The developer-side stage app is deleted before its client copies, under the same
				// owner and login as the ide app.
				DeleteAppParams deleteStageAppParams = new DeleteAppParams();
				deleteStageAppParams.setAppId(new Long(stageApp.getApplicationId()));
				deleteStageAppParams.setLinkName(stageApp.getApplicationLinkName());
				deleteStageAppParams.setAppOwnerZuid(bean.getAccount().getZohoSpaceId().toString());
				deleteStageAppParams.setLoginZuid(bean.getSuperAdminZuid().toString());
				deleteStageAppParams.setUpdateRecordCount(true);
				CleanupManager.doAppDeletion(deleteStageAppParams);

				// Each stage client copy is deleted under its own scope: the creator bean is
				// looked up by the scope id, and that scope id is also the app owner.
				for (Map.Entry<Long,Long> entry : stageClientScopes.entrySet()) {
					ZohoCreatorBean clientBean=(ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean", entry.getKey().toString());
					DeleteAppParams deleteAppParams = new DeleteAppParams();
					deleteAppParams.setAppId(entry.getValue());
					// Client copies of the stage app share the "-stage" link name, and the client
					// application id from the map identifies which copy to delete.
					deleteAppParams.setLinkName(appLinkName + "-stage");
					deleteAppParams.setAppOwnerZuid(entry.getKey().toString());
					deleteAppParams.setLoginZuid(clientBean.getSuperAdminZuid().toString());
					LOGGER.log(Level.INFO,"client Bean Zuid :: {0} ",new Object[]{clientBean.getSuperAdminZuid().toString()});
					deleteAppParams.setUpdateRecordCount(true);
					CleanupManager.doAppDeletion(deleteAppParams);
				}
				// Same per-scope deletion as the stage loop, but client copies of production carry
				// the bare link name.
				for (Map.Entry<Long,Long> entry : productionClientScopes.entrySet()) {
					ZohoCreatorBean clientBean=(ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBean", entry.getKey().toString());
					DeleteAppParams deleteAppParams = new DeleteAppParams();
					deleteAppParams.setAppId(entry.getValue());
					deleteAppParams.setLinkName(appLinkName);
					deleteAppParams.setAppOwnerZuid(entry.getKey().toString());
					deleteAppParams.setLoginZuid(clientBean.getSuperAdminZuid().toString());
					LOGGER.log(Level.INFO,"client Bean Zuid :: {0} ",new Object[]{clientBean.getSuperAdminZuid().toString()});
					deleteAppParams.setUpdateRecordCount(true);
					CleanupManager.doAppDeletion(deleteAppParams);
				}
				// The production app on the developer side is deleted last among the apps, after
				// every client copy has been handled.
				DeleteAppParams deleteAppParams = new DeleteAppParams();
				deleteAppParams.setAppId(new Long(productionApp.getApplicationId()));
				deleteAppParams.setLinkName(productionApp.getApplicationLinkName());
				deleteAppParams.setAppOwnerZuid(bean.getAccount().getZohoSpaceId().toString());
				deleteAppParams.setLoginZuid(bean.getSuperAdminZuid().toString());
				LOGGER.log(Level.INFO,"dev Bean Zuid :: {0} ",new Object[]{bean.getSuperAdminZuid().toString()});
				deleteAppParams.setUpdateRecordCount(true);
				CleanupManager.doAppDeletion(deleteAppParams);
				Object[] accountIdsArr = accountIds.toArray();
				// Removes the Account rows of every stage and production client collected in the
				// two loops.
				ZohoCreatorUtil.getPersistence().delete(ZCCriteria.get(new Column("Account", "ACCOUNT_ID"), accountIdsArr, 8));
			}
			else {
				return "Only solutions can be deleted";
			}

		} catch (Exception e) {
			out.log(Level.SEVERE, "Error while deleting application with the link name :: {0}",
					new String[] { appLinkName });
			out.log(Level.SEVERE, "Error while deleting developer application", e);
			// On failure, the log records the link name and the stack trace, and the caller gets a
			// failure message rather than the exception.
			return "Schedule invocation unsuccessful for the applinkname :: "+appLinkName;
		}

		return "Schedule invocation successful for the applinkname :: "+appLinkName;
	}

	@Override
	public long deleteFormCacheRedisKey(String poolName, String key) throws Exception {
		// A blank pool name or key makes Preconditions throw IllegalArgumentException before any
		// cache client is fetched.
		Preconditions.checkArgument(StringUtils.isNotBlank(poolName));
		Preconditions.checkArgument(StringUtils.isNotBlank(key));
		CacheClient extCache = AbstractCacheFactory.getInstance().getCacheClientInstance(poolName);
		// Returns whatever long the cache client reports for the delete of that single key.
		return extCache.delete(key);
	}

	@Override
	public void dropFormCache(String scopeId) throws Exception {
		Preconditions.checkArgument(StringUtils.isNotBlank(scopeId));
		CacheClient extCache = AbstractCacheFactory.getInstance()
				.getCacheClientInstance(CacheConstants.CachePool.FORM_VALIDITY_CACHE.getPoolName());
		// Stores the current time under "ScopeId_" plus the scope id, e.g. scope "123" writes key
		// "ScopeId_123" in the form-validity pool.
		extCache.setLong("ScopeId_" + scopeId, System.currentTimeMillis());
	}

	@Override
	public long getFormValidityCacheModifiedTime(String key) throws Exception {
		Preconditions.checkArgument(StringUtils.isNotBlank(key));
		CacheClient extCache = AbstractCacheFactory.getInstance()
				.getCacheClientInstance(CacheConstants.CachePool.FORM_VALIDITY_CACHE.getPoolName());
		// The key is used as given, so a caller reading what dropFormCache wrote must pass the
		// full "ScopeId_<scopeId>" form.
		return extCache.getLong(key);
	}

	@Override
	public Map<String, String> getDetailsOfUserAndAppPerf(HttpServletRequest request, long genId) throws Exception {
		Map<String, String> perfDetailsMap = new HashMap<>();
		Long spaceId = AppCreatorUtil.getZohoSpaceId();
		// A null space id throws NullPointerException with the message "Invalid gen id" followed
		// by genId, so no map is returned in that case.
		perfDetailsMap.put("scopeId", String.valueOf(Objects.requireNonNull(spaceId, "Invalid gen id " + genId)));
		perfDetailsMap.put("screenName", SpaceUtil.getScreenNameFromZid(spaceId));
		perfDetailsMap.put("adminEmail", OrgUtil.getOrgSuperAdminEmail());

		// Walks WebApplication to Tab_Layout to Page_Component to turn the page component id
		// (genId) into the owning app's link name and the component name.
		SelectQuery selectQuery = new SelectQueryImpl(new Table("WebApplication"));
		selectQuery.addSelectColumn(new Column("WebApplication", "LINK_NAME"));
		selectQuery.addSelectColumn(new Column("Page_Component", "COMPONENT_NAME"));

		selectQuery.addJoin(new Join("WebApplication", "Tab_Layout", new String[] { "LAYOUT_ID" },
				new String[] { "LAYOUT_ID" }, 2));
		selectQuery.addJoin(new Join("Tab_Layout", "Page_Component", new String[] { "PAGE_ID" },
				new String[] { "PAGE_ID" }, 2));
		selectQuery.setCriteria(ZCCriteria.get(new Column("Page_Component", "PAGE_COMPONENT_ID"), genId,
				0));

		// Only the first row is used, and try-with-resources closes the data set; when no row
		// matches, the appLinkName and componentLinkName keys are simply absent from the map.
		try (ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery);) {
			if (dataSet.next()) {
				perfDetailsMap.put("appLinkName", (String) dataSet.getValue("LINK_NAME"));
				perfDetailsMap.put("componentLinkName", (String) dataSet.getValue("COMPONENT_NAME"));
			}
		}
		// setClusterIp is called with the request before the "clusterIp" request attribute is
		// read, and that attribute is where the map value comes from.
		SASFilter.setClusterIp(request);
		perfDetailsMap.put("clusterIp", (String) request.getAttribute("clusterIp"));
		return perfDetailsMap;
	}

	@Override
	public void insertQueryHints(FormQueryHint formQueryHint) throws Exception {
		// The query-hint methods below all pass straight through to QueryHintManager without extra
		// checks.
		QueryHintManager.insertQueryHints(formQueryHint);
	}

	@Override
	public List<FormQueryHint> getFormQueryHints(Long formId) throws Exception {
		return QueryHintManager.getFormQueryHints(formId);
	}

	@Override
	public FormQueryHint getQueryIndexHints(Long queryHintId) throws Exception {
		return QueryHintManager.getQueryIndexHints(queryHintId);
	}

	@Override
	public FormQueryHint getQueryIndexHints(Long formId, String sourceSqlHash) throws Exception {
		// Overload that looks a hint up by form id and source SQL hash instead of by hint id.
		return QueryHintManager.getQueryIndexHints(formId, sourceSqlHash);
	}

	@Override
	public void deleteFormQueryHint(Long queryHintId) throws Exception {
		// Removes the hints tied to the given query hint id through the manager's
		// deleteHintsForQueryHint.
		QueryHintManager.deleteHintsForQueryHint(queryHintId);
	}

	@Override
	public void updateCurrentFileLimit(long num) throws Exception {
		Persistence persistence = ZohoCreatorUtil.getPersistence();
		// Selects the usage-limit row for the file-attachments limit key in usage bucket 1, joined
		// on USAGE_ID to its current-usage row.
		SelectQuery usageQuery  = new SelectQueryImpl(new Table("ZCUsage_Limit"));
		usageQuery.addSelectColumn(new Column("ZCUsage_Limit","USAGE_ID"));
		usageQuery.addSelectColumn(new Column("ZCUsage_Limit","USAGE_BUCKET"));
		usageQuery.addSelectColumn(new Column("ZCCurrent_Usage","USAGE_ID"));
		usageQuery.addJoin(new Join("ZCUsage_Limit","ZCCurrent_Usage",new String[]{"USAGE_ID"},new String[]{"USAGE_ID"},2));
		Criteria fileUsageCri = ZCCriteria.get(new Column("ZCUsage_Limit","LIMIT_KEY"),Limit.FILE_ATTACHMENTS.getLimitKey(),0);
		fileUsageCri=fileUsageCri.and(ZCCriteria.get(new Column("ZCUsage_Limit","USAGE_BUCKET"),1,0));
		usageQuery.setCriteria(fileUsageCri);
		DataObject usageObj = persistence.get(usageQuery);

		Row productionZCUsageRow = usageObj.getRow("ZCUsage_Limit");
		// The current-usage row is the one linked to the first usage-limit row; if none is linked,
		// the method returns without writing anything.
		Row productionCurrRow = usageObj.getRow("ZCCurrent_Usage", productionZCUsageRow);
		if(productionCurrRow != null) {
			// Overwrites CURRENT_USAGE with num as given, not added to the existing value, and
			// then persists the whole data object.
			productionCurrRow.set("CURRENT_USAGE", num);
			usageObj.updateRow(productionCurrRow);
			persistence.update(usageObj);
		}
	}

	@Override
	public String configureBotUser() throws Exception {
		String resultContent = "";
		PaymentSettingInfo paymentSettingInfo = PaymentSettingIntegrator.getInstance().configureBotUser();
		// Returns the integrator's message only on SUCCESS; any other status yields an empty
		// string.
		if(paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS){
			resultContent = paymentSettingInfo.getMessage();
		}
		return resultContent;
	}

	@Override
	public String changeCheckoutPageDetails(String paymentPageTitle, String paymentPageId) throws Exception {
		String resultContent = "";
		PaymentPageInfo paymentPageInfo = new PaymentPageInfo();
		paymentPageInfo.setPaymentPageTitle(paymentPageTitle);
		// The page is sent with the given title and an empty description; a SUCCESS response
		// returns its message and any other status returns an empty string.
		paymentPageInfo.setDescription("");
		paymentPageInfo = PaymentPageIntegrator.getInstance().createUpdatePaymentPage(paymentPageInfo, paymentPageId);
		if(paymentPageInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS){
			resultContent = paymentPageInfo.getMessage();
		}
		return resultContent;
	}
}
