package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.admintools.dao.AppDao;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.application.ApplicationUtil;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.environment.metaobject.AppDependencyOrder;
import com.zoho.creator.environment.metaobject.AppEnvironmentsMeta;
import com.zoho.creator.environment.metaobject.DependentAppsMeta;
import com.zoho.creator.environment.metaobject.DependentAppsMetaImpl;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.home.util.DashboardApiUtil;
import com.zoho.creator.hybriddeployment.HDUtil;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.packages.v2.util.CreateEnvAppUtil;
import com.zoho.creator.packages.v2.util.PackageUtil;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.BidiMap;
import org.json.JSONObject;

	public class AdminToolsImpl implements AdminTools{
	
	private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());
	/**
	 * Alias for the same logger instance.
	 */
	private static final Logger LOGGER = out;
	
	public void initialize(DataObject beanDO) throws Exception {
		
	}

	public static AdminTools getInstance() throws Exception {
		return (AdminTools) BeanUtil.lookup("AdminTools");
	}

	public static AdminTools getInstance(String zuid) throws Exception {
		return (AdminTools) BeanUtil.lookup("AdminTools",zuid);
	}
	
	@Override
	public String enableApp(String userName,String linkName, String enabled) throws Exception {
		return AppDao.enableApp(userName, linkName, enabled);
	}
	
	@Override
	public String renameApp(Long spaceId, Long appId, String newName, boolean isLinkName) throws Exception {
		return ApplicationUtil.renameapplication(spaceId, appId, newName, isLinkName);
	}

	@Override
	public JSONObject getEnvDetailsHelper(String scopeIDStr, HttpServletRequest request) throws Exception
	{
		JSONObject responseObj=new JSONObject();
		List<JSONObject> envObjList = new ArrayList<JSONObject>();
		List<EnvironmentUtil.EnvironmentInfoKeys> envInfoKeysList = EnvironmentUtil.EnvironmentInfoKeys.getAllKeys();
		EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
		Iterator<Environment> envsIter = envMeta.getEnvironments();
		while (envsIter.hasNext()) 
		{
			Environment environment = envsIter.next();
			JSONObject envJson = new JSONObject();
			envJson.put("name", environment.getDisplayName());
			envJson.put("linkname", environment.getLinkName());
			envJson.put("type", environment.getType().getValue());
			// Extra info and userHasPerm are added only for non-development environments, and only
			// when there are info keys to add.
			if(!envInfoKeysList.isEmpty() && !environment.isDevelopmentEnvironment())
			{
				EnvironmentUtil.putInfo(envJson,environment,envInfoKeysList);
				envJson.put("userHasPerm", true);
			}
			envObjList.add(envJson);
		}
		responseObj.put("environments", envObjList);
		List<EnvironmentUtil.EnvironmentKeys> keys = Arrays.asList(EnvironmentUtil.EnvironmentKeys.values());
		List<JSONObject> environmentApps=EnvironmentUtil.getEnvironmentApps(keys,false);
		responseObj.put("environmentApps", environmentApps);
		String screenName=AppCreatorUtil.getScreenNameFromZuid(AppCreatorUtil.getZohoSpaceId());
		// Prefixes take the scheme of the incoming request, so they follow whether it was http or
		// https.
		String publishLiveServerPrefix=request.getScheme()+"://"+DataModelConstants.CREATOR_NEW_PUBLIC_DOMAIN;
		String liveServerPrefix=request.getScheme()+"://"+DataModelConstants.CREATOR_APP_LIVEDOMAIN;
		String creatorServerName=BusinessUtil.getRebrandValForKey("creatorservername");
		responseObj.put("screenName", screenName);
		responseObj.put("publicServerPrefix", publishLiveServerPrefix);
		responseObj.put("liveServerPrefix", liveServerPrefix);
		responseObj.put("creatorServerName", creatorServerName);
		return responseObj;
		
	
	}

	@Override
	
	public JSONObject getDependentApps(HttpServletRequest request) throws Exception {
		// we are getting Dependent Apps meta from Meta Manager
		DependentAppsMeta dependentAppsMeta = MetaManagerBeanImpl.getInstance().getDependentAppsMeta();
		// Exposes the meta's map of source app to consumer app link names as JSON.
		return new JSONObject(dependentAppsMeta.getSourceApp_Vs_ConsumerAppLinkNamesMap());
	}

	@Override
	public JSONObject getAppReferences(String appLinkName, HttpServletRequest request) throws Exception {
		ZCApplication zcApplication = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
		// When environments are enabled for the app, references are looked up against the base app
		// id rather than the id resolved from the link name.
		Long productionAppId = EnvironmentUtil.isEnvironmentsEnabled() && EnvironmentUtil.isEnvironmentEnabledForApp(zcApplication.getApplicationId())
				? EnvironmentUtil.getBaseAppID(zcApplication.getApplicationId())
				: zcApplication.getApplicationId();
		return DashboardApiUtil.getAppReferencesForDeletion(productionAppId);
	}
	
	@Override
	public void addAcyclicDepAppsToEnvironment(LinkedHashSet<String> toBeAddedAppLinkNames, boolean skipDependencyValidations,boolean skipEnvironmentCreationSchedules, PrintWriter writer) throws Exception
	{
		// Timings are logged at SEVERE so they show up under default log levels.
		long startMillis = System.currentTimeMillis();
		BidiMap<Long, String> toBeAddedAppIds_vs_AppLinkNames;
		try {
			toBeAddedAppIds_vs_AppLinkNames = AppCreatorUtil.getAppIds(toBeAddedAppLinkNames);
		} catch (Exception e) {
			// Every failure path writes an "ERROR::" message to the writer and returns normally
			// instead of throwing.
			writer.print("ERROR:: Invalid app link names provided. " + e.getMessage());
			return;
		}
		// Immutable snapshot of the resolved ids. Every check below and the dependency order work
		// on this one set.
		Set<Long> toBeAddedAppIds = Set.copyOf(toBeAddedAppIds_vs_AppLinkNames.keySet());

		DataObject appEnvironmentRowsDO = EnvironmentUtil.getAppEnvironmentDataObject(toBeAddedAppIds);

		// A single existing App_Environment row rejects the whole batch, so no app is created when
		// any of them is already in an environment.
		if (!appEnvironmentRowsDO.isEmpty()) {
			List<String> alreadyAddedToEnvApps = new ArrayList<>();
			Iterator<Row> aeRowsIterator = appEnvironmentRowsDO.getRows("App_Environment");
			while (aeRowsIterator.hasNext()) {
				Row aeRow = aeRowsIterator.next();
				// The bidirectional map turns each row's APPLICATION_ID back into the link name
				// the caller passed, so the error lists link names.
				alreadyAddedToEnvApps.add(toBeAddedAppIds_vs_AppLinkNames.get(aeRow.getLong("APPLICATION_ID")));
			}
			writer.print("ERROR:: These apps have already been added to env : " + alreadyAddedToEnvApps);
			return;
		}

		List<Long> prodAppIdsInImportOrder;
		Collection<String> appLinkNamesInImportOrder;
		if (!skipDependencyValidations) {
			AppDependencyOrder appDependencyOrder = new AppDependencyOrder(toBeAddedAppIds);
			// The set must be isolated before the cyclic check runs. Either failure returns before
			// any app is created.
			if (!appDependencyOrder.isIsolatedSet()) {
				writer.print("ERROR:: Provided apps is a non-isolated set. Missing apps : "
						+ AppCreatorUtil.getAppLinkNames(appDependencyOrder.getMissingAppIds()).values());
				return;
			} else if (appDependencyOrder.getDependencyType() == AppDependencyOrder.DependencyType.CYCLIC) {
				writer.print("ERROR:: Provided apps are cyclic. Cyclic apps : " + appDependencyOrder.getCyclicAppLinkNames(toBeAddedAppIds_vs_AppLinkNames));
				return;
			}
			// A fully serial order. The link-name list is built in the same order so the scheduled
			// order printed to the writer matches it.
			prodAppIdsInImportOrder = appDependencyOrder.getFullySerialImportOrder();
			appLinkNamesInImportOrder = new ArrayList<>();
			prodAppIdsInImportOrder.forEach(prodAppId -> appLinkNamesInImportOrder.add(toBeAddedAppIds_vs_AppLinkNames.get(prodAppId)));
			LOGGER.log(Level.SEVERE, String.format("Dependency order computed in %d ms", System.currentTimeMillis() - startMillis));
		} else {
			prodAppIdsInImportOrder = new ArrayList<>();
			toBeAddedAppLinkNames.forEach(toBeAddedProdLinkName -> prodAppIdsInImportOrder.add(toBeAddedAppIds_vs_AppLinkNames.getKey(toBeAddedProdLinkName)));
			appLinkNamesInImportOrder = toBeAddedAppLinkNames;
		}

		long preCreateAppMillis = System.currentTimeMillis();

		Long superAdminZuid = AppCreatorUtil.getOwnerZuid();
		// Blank environment apps are created for all requested link names in their given order,
		// owned by the owner zuid. The computed import order is used only for scheduling.
		CreateEnvAppUtil.createEnvAppForExistingProductionApp(toBeAddedAppLinkNames, superAdminZuid, false);

		LOGGER.log(Level.SEVERE, String.format("Blank apps created in %d ms", System.currentTimeMillis() - preCreateAppMillis));

		if (!skipEnvironmentCreationSchedules) {
			// Development and stage creation are both scheduled, using the private overload's
			// default timeout.
			scheduleEnvironmentCreation(prodAppIdsInImportOrder, Set.of(EnvironmentUtil.EnvironmentType.DEVELOPMENT, EnvironmentUtil.EnvironmentType.STAGE));
			writer.print("Dev creation and stage creation have been scheduled. Order = " + appLinkNamesInImportOrder);
		} else {
			writer.print("Apps successfully added to environment. Apps = " + toBeAddedAppLinkNames);
		}
	}

	@Override
	public void removeAppsFromEnvironment(Set<String> prodAppLinkNamesToBeRemoved, int envSeqToBeRetained, boolean skipDependencyValidations, PrintWriter writer) throws Exception {
		EnvironmentsMeta environmentsMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
		Environment envToBeRetained = environmentsMeta.getEnvironmentwithSequenceNumber(envSeqToBeRetained);

		Map<Long, String> toBeRemovedProdAppIds_vs_linkName;
		try {
			toBeRemovedProdAppIds_vs_linkName = AppCreatorUtil.getAppIds(prodAppLinkNamesToBeRemoved);
		} catch (Exception e) {
			writer.print("ERROR:: Invalid app link names provided. " + e.getMessage());
			return;
		}
		Set<Long> toBeRemovedProdAppIds = toBeRemovedProdAppIds_vs_linkName.keySet();

		DataObject appEnvironmentRowsDO = EnvironmentUtil.getAppEnvironmentDataObject(toBeRemovedProdAppIds);

		// Every requested app must have an App_Environment row. For example, 3 apps with 2 rows
		// makes the counts differ and the request is rejected.
		if (appEnvironmentRowsDO.size("App_Environment") != toBeRemovedProdAppIds.size()) {
			writer.print("ERROR:: Some of apps provided are not an environment app");
			return;
		}
		
		Set<Long> hybridDeploymentEnabledApps = HDUtil.getAppHybridDeploymentEnabledApps(toBeRemovedProdAppIds);
		if(!hybridDeploymentEnabledApps.isEmpty()) {
			writer.print("ERROR:: The following apps have Hybrid Deployment enabled : " + AppCreatorUtil.getAppLinkNames(hybridDeploymentEnabledApps).values());
			return;
		}

		// When a non-production environment is retained, any requested app whose App_Environment
		// status is SETUP_REQUIRED blocks the removal.
		if (!envToBeRetained.isProductiontEnvironment()) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("App_Environment"));
			selectQuery.addSelectColumn(Column.getColumn("App_Environment", "APPLICATION_ID"));
			selectQuery.setCriteria(ZCCriteria.get(new Column("App_Environment", "APPLICATION_ID"), toBeRemovedProdAppIds.toArray(), 8)
			.and(ZCCriteria.get(new Column("App_Environment", "STATUS"), EnvironmentUtil.AppEnvStatus.SETUP_REQUIRED.getIntValue(), 1)));
			DataObject dataObject = DataAccess.get(selectQuery);

			if (!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("App_Environment");
				Set<Long> prodAppIdsHavingProductionVersion = new HashSet<>();
				while (iterator.hasNext()) {
					Row aeRow = iterator.next();
					prodAppIdsHavingProductionVersion.add(aeRow.getLong("APPLICATION_ID"));
				}
				writer.print("ERROR:: Some of the apps have a production version. Only production env can be retained. Apps having production version : " + AppCreatorUtil.getAppLinkNames(prodAppIdsHavingProductionVersion).values());
				return;
			}
		}

		// Isolation is checked twice: first on the production app ids, then on their app ids
		// across all non-production environments.
		if (!skipDependencyValidations) {
			DependentAppsMeta dependentAppsMeta = DependentAppsMetaImpl.getInstance();
			AppDependencyOrder prodAppsDependencyOrder = new AppDependencyOrder(toBeRemovedProdAppIds, dependentAppsMeta);
			if (!prodAppsDependencyOrder.isIsolatedSet()) {
				writer.print("ERROR:: Provided prod apps is a non-isolated set. Missing apps : "
						+ AppCreatorUtil.getAppLinkNames(prodAppsDependencyOrder.getMissingAppIds()).values());
				return;
			}
			
			Set<Long> nonProdEnvAppIdsOfAppsToBeRemoved = new HashSet<>();
			for (Long prodAppId : toBeRemovedProdAppIds) {
				AppEnvironmentsMeta appEnvMeta = MetaManagerBeanImpl.getInstance().getAppEnvironmentsMeta(prodAppId);
				// The production environment is skipped so only dev/stage counterparts enter the
				// second dependency check.
				Iterator<Environment> envIterator = environmentsMeta.getEnvironments();
				while (envIterator.hasNext()) {
					Environment curEnv = envIterator.next();
					if (curEnv.isProductiontEnvironment()) {
						continue;
					}
					Long curEnvAppId = appEnvMeta.getAppIdForEnvironment(curEnv);
					nonProdEnvAppIdsOfAppsToBeRemoved.add(curEnvAppId);
				}
			}
			AppDependencyOrder appDependencyOrder = new AppDependencyOrder(nonProdEnvAppIdsOfAppsToBeRemoved, dependentAppsMeta);
			if (!appDependencyOrder.isIsolatedSet()) {
				writer.print("ERROR:: Provided apps is a non-isolated set. Missing apps : "
						+ AppCreatorUtil.getAppLinkNames(appDependencyOrder.getMissingAppIds()).values());
				return;
			}

			JSONObject stackedPackageDependencies = PackageUtil.getStackedPackageDependencies(toBeRemovedProdAppIds);
			// A non-null result means packages depend on these apps, and the removal is refused.
			if (stackedPackageDependencies != null) {
				writer.print("ERROR:: The following package IDs are dependents : " + stackedPackageDependencies.keySet());
				return;
			}
		}
		// Removal runs per link name only after every check above has passed.
		for (String prodAppLinkName : prodAppLinkNamesToBeRemoved) {
			CreateEnvAppUtil.removeAppFromEnvironment(prodAppLinkName, envToBeRetained);
		}
		writer.print("SUCCESS:: Apps removed from environment");
	}

	@Override
	public void scheduleEnvironmentCreation(LinkedHashSet<String> prodAppLinkNames, int envSeqToBeCreated, int txnTimeoutSecs, PrintWriter writer) throws Exception {
		EnvironmentsMeta environmentsMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
		Environment envToBeCreated = environmentsMeta.getEnvironmentwithSequenceNumber(envSeqToBeCreated);

		BidiMap<Long, String> prodAppIds_vs_AppLinkNames;
		try {
			prodAppIds_vs_AppLinkNames = AppCreatorUtil.getAppIds(prodAppLinkNames);
		} catch (Exception e) {
			writer.print("ERROR:: Invalid app link names provided. " + e.getMessage());
			return;
		}

		List<Long> prodAppIdsInImportOrder = new ArrayList<>();
		prodAppLinkNames.forEach(toBeAddedProdLinkName -> prodAppIdsInImportOrder.add(prodAppIds_vs_AppLinkNames.getKey(toBeAddedProdLinkName)));
		List<Long> envAppIds = EnvironmentUtil.getEnvironmentAppIDsForEnvironment(prodAppIdsInImportOrder,envToBeCreated);

		DataObject appEnvironmentRowsDO = EnvironmentUtil.getAppEnvironmentDataObject(envAppIds);

		// Any environment app row not in SETUP_REQUIRED means that environment already exists for
		// some app, so nothing is scheduled.
		if (appEnvironmentRowsDO.getRowsAsStream("App_Environment")
				.anyMatch(row -> row.getInt("STATUS") != EnvironmentUtil.AppEnvStatus.SETUP_REQUIRED.getIntValue())) {
			writer.print("ERROR:: Some of the apps already have environment created");
			return;
		}

		DataObject installationAppProgressDataObject = EnvironmentUtil.getInstallationAppProgressDataObject(envAppIds);

		// The error code depends on the environment type. A progress row blocks scheduling unless
		// it is in that error state, so failed creations can be rescheduled.
		int errorStatus = envToBeCreated.isDevelopmentEnvironment() ? EnvironmentUtil.DevAppStatus.ERROR.getValue() : EnvironmentUtil.ProgressInfo.ERROR.getValue(); 
		if (installationAppProgressDataObject.getRowsAsStream("Installation_App_Progress")
				.anyMatch(row -> row.getInt("STATUS") != errorStatus)) {
			writer.print("ERROR:: Env creation is already in progress for some of the apps");
			return;
		}

		// Apps are scheduled in the caller's insertion order. No dependency order is computed
		// here.
		scheduleEnvironmentCreation(prodAppIdsInImportOrder, Set.of(envToBeCreated.getType()), txnTimeoutSecs);
		writer.print(envToBeCreated.getDisplayName() + " creation scheduled. Order = " + prodAppLinkNames);
	}

	private static void scheduleEnvironmentCreation(List<Long> prodAppIdsInImportOrder, Set<EnvironmentUtil.EnvironmentType> envToBeCreated) throws Exception {
		// Default transaction timeout of 1800 seconds, which is 30 minutes.
		scheduleEnvironmentCreation(prodAppIdsInImportOrder, envToBeCreated, 1800);
	}
	
}
