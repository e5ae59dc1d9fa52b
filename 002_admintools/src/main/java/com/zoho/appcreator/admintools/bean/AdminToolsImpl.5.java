/*
 * Serves admin-tool HTTP endpoints that compare, validate and publish applications across
 * development, stage and production environments. Each handler reads request parameters or a JSON
 * body, calls environment, sandbox and package utilities, and writes one JSON object to the
 * response with a status key. Most handlers catch their own exceptions so a failure still returns
 * a JSON body; doMockPublish instead rethrows after writing. Publishing flows validate per-app
 * patch lists, check publish status and lock state through EnvironmentLockAPI, lock before
 * deploying, and then hand the package to PackageUtil. Handlers share no instance state, so each
 * call stands alone.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.security.AppCreatorAuthUtil;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.AppScriptUtil;
import com.adventnet.appcreator.util.CreatorIAMUtil;
import com.adventnet.appcreator.util.GenerateApplicationException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import com.zoho.creator.packages.v2.action.PreValidatorAction;
import com.zoho.creator.packages.v2.action.SandboxAction;
import com.zoho.creator.packages.v2.bean.SandboxBean;
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;
import com.zoho.creator.packages.v2.util.PackageUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {

	/**
	 * Every handler logs its failures at SEVERE through this one logger.
	 */
	private static final Logger LOGGER = AdminToolsImpl.out;

	/**
	 * diff_between picks the pair to compare. "development" compares the development link name
	 * with the stage link name. "stage" compares the stage link name with prodAppName itself,
	 * because destAppName is never reassigned. "app_diff" reads appName as two comma-separated
	 * link names. Any other value compares the app with itself under the labels Development and
	 * Stage.
	 */
	@Override
	public void getEnvAppDiff(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject toRet = new JSONObject();
		try {
			String scopeId = request.getParameter("scopeId");
			String prodAppName = request.getParameter("appName");
			String diff_between = request.getParameter("diff_between");
			String sourceAppname = prodAppName;
			String destAppName = prodAppName;
			String source_ds_name = "Development";
			String dest_ds_name = "Stage";

			List<String> appLinkNamesEditAccessCheck = new ArrayList<>();
			if ("development".equals(diff_between)) {
				sourceAppname = EnvironmentUtil.getEnvironmentAppLinkName(prodAppName,
						EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName());

				destAppName = EnvironmentUtil.getEnvironmentAppLinkName(prodAppName,
						EnvironmentUtil.EnvironmentType.STAGE.getEnvLinkName());
				appLinkNamesEditAccessCheck.add(prodAppName);
			} else if ("stage".equals(diff_between)) {
				sourceAppname = EnvironmentUtil.getEnvironmentAppLinkName(prodAppName,
						EnvironmentUtil.EnvironmentType.STAGE.getEnvLinkName());
				source_ds_name = "Stage";

				dest_ds_name = "Production";
				appLinkNamesEditAccessCheck.add(prodAppName);
			} else if ("app_diff".equals(diff_between)) {
				// For example, appName "crm,crm_copy" gives source crm and destination crm_copy,
				// and those names also become the labels. A value with no comma throws
				// ArrayIndexOutOfBoundsException, which the outer catch reports as status failure.
				String[] appLinkNames = prodAppName.split(",");
				sourceAppname = source_ds_name = appLinkNames[0];
				destAppName = dest_ds_name = appLinkNames[1];
				appLinkNamesEditAccessCheck.add(sourceAppname);
				appLinkNamesEditAccessCheck.add(destAppName);
			}
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeId);
			Long souceAppID = zcBean.getApplicationId(sourceAppname);
			Long destAppID = zcBean.getApplicationId(destAppName);
			HashMap hmap = null;

			// Each script is fetched in its own try, so one failing generation still lets the
			// other side render. The failure's stack-trace text stands in for that side's script.
			// For GenerateApplicationException, its root exception is the one traced.
			try {
				hmap = zcBean.getApplicationString(souceAppID, false, scopeId, false);
				String source_ds = (String) hmap.get("genAppScript");
				toRet.put("source_ds", source_ds);
			} catch (GenerateApplicationException genExcep) {
				toRet.put("source_ds", AppScriptUtil.getDeepStackTraceString(genExcep.GetRootException()));
			} catch (Exception e) {
				toRet.put("source_ds", AppScriptUtil.getDeepStackTraceString(e));
			}

			try {
				hmap = zcBean.getApplicationString(destAppID, false, scopeId, false);
				String dest_ds = (String) hmap.get("genAppScript");
				toRet.put("dest_ds", dest_ds);
			} catch (GenerateApplicationException genExcep) {
				toRet.put("dest_ds", AppScriptUtil.getDeepStackTraceString(genExcep.GetRootException()));
			} catch (Exception e) {
				toRet.put("dest_ds", AppScriptUtil.getDeepStackTraceString(e));
			}
			toRet.put("source_ds_name", source_ds_name);
			toRet.put("dest_ds_name", dest_ds_name);

			// Status is success even when a script fetch failed, because those errors are captured
			// inline as text.
			toRet.put("status", "success");
		} catch (Exception exp) {
			LOGGER.log(Level.SEVERE, " Diff Viewer Exception :: ", exp);
			toRet.put("status", "failure");
			toRet.put("failure_msg", exp.getMessage());
		}
		// The response is written after the try, so both the success and the failure objects reach
		// the client as JSON.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(toRet.toString());
		response.getWriter().close();
	}

	/**
	 * Sets STATUS on every App_Environment row whose APPLICATION_ID matches appId. Errors are only
	 * logged, so the caller gets no signal when the update fails.
	 */
	@Override
	public void updateEnvAppStatus(String scopeId, long appId, int newStatus) {
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl("App_Environment");
			updateQuery.setCriteria(
					ZCCriteria.get(new Column("App_Environment", "APPLICATION_ID"), appId, 0));
			updateQuery.setUpdateColumn("STATUS", newStatus);
			AppCreatorUtil.getPersistence().update(updateQuery);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Does the same STATUS update against WebApplication rows keyed by APPLICATION_ID. Failures
	 * are likewise logged and swallowed.
	 */
	@Override
	public void updateWebAppStatusHelper(String scopeId, long appId, int newStatus) {
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl("WebApplication");
			updateQuery.setCriteria(
					ZCCriteria.get(new Column("WebApplication", "APPLICATION_ID"), appId, 0));
			updateQuery.setUpdateColumn("STATUS", newStatus);
			AppCreatorUtil.getPersistence().update(updateQuery);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * For "pts", builds the change set for appLinkName from the apps that have deployable changes
	 * and gathers dependencies on other apps. It runs server validation only when there are no
	 * such dependencies. For "ptp", returns the deployable package resources of the production
	 * environment. Any other pubType returns only admin_mailid.
	 */
	@Override
	public void fetchChangesHelper(String scopeID, String appLinkName, String pubType, HttpServletResponse response)
			throws Exception {
		boolean allSelected = true;
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try {
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID);
			if ("pts".equals(pubType)) {
				JSONArray modifiedApps = EnvironmentUtil.getAppsForDeployment().optJSONArray("deployableslist");
				JSONObject changeSetInputs = new JSONObject();
				changeSetInputs.put("applinkname", appLinkName);
				changeSetInputs.put("modifiedapps", modifiedApps);
				JSONObject changeSetResult = SandboxAction.tracker(changeSetInputs);
				ret.put("changeset", changeSetResult);
				JSONObject data = changeSetResult.getJSONObject("data");
				JSONArray patchList = changeSetResult.getJSONArray("patchlist");
				HashMap<String, String> dependentAppList = new HashMap<>();
				Set<String> deps_appName = new HashSet<>();
				// Any dependents key that names an app other than appLinkName is recorded. The map
				// keeps only the last such app per patch because put overwrites, while the set
				// keeps them all. Example: patch p1 with dependents appA and appB, where
				// appLinkName is appA, stores p1 -> appB.
				for (String eachPatchKey : data.keySet()) {
					JSONObject eachPatchJson = data.getJSONObject(eachPatchKey);
					JSONObject dependentsJson = eachPatchJson.optJSONObject("dependents");
					if (dependentsJson != null) {
						dependentsJson.keySet().forEach(each -> {
							if (!appLinkName.equals(each)) {
								dependentAppList.put(eachPatchKey, each);
								deps_appName.add(each);
							}
						});
					}
				}
				// Validation runs only on a self-contained change set. With dependencies, the
				// client gets dependent_apps and no preval_result.
				if (deps_appName.isEmpty()) {
					String patchListHash = changeSetResult.getString("patchlistcode");
					// The validation input is a one-element array carrying allselected true, the
					// same patch list, and its patchlistcode hash.
					JSONArray validationInput = new JSONArray().put(new JSONObject().put("allselected", allSelected)
							.put("applinkname", appLinkName).put("patchlist", patchList).put("patchlistcode", patchListHash));
					JSONObject resultJSON = SandboxAction.serverValidation(validationInput, modifiedApps,
							patchListHash);
					ret.put("preval_result", resultJSON);
				}
				ret.put("dependent_apps", dependentAppList);
			}
			else if ("ptp".equals(pubType)) {
				EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
				JSONObject responseJson = PackageUtil
						.getPackageDeployableResources(envMeta.getProductionEnvironment().getEnvironmnetID(), false);
				ret.put("changeset", responseJson);
			}
			ret.put("admin_mailid", zcBean.getSuperAdminEmail());
		} catch (Exception e) {
			req_status = "failure";
			LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", e);
		}
		// Logs the full response at SEVERE whatever the outcome. req_status is added afterwards,
		// so the logged text lacks it.
		LOGGER.log(Level.SEVERE, "Fetch Changes Response::{0}", new Object[] { ret.toString() });
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		// toString(3) pretty-prints with an indent of three spaces.
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}

	/**
	 * Reads a JSON body and records the mock flag and exeType as request attributes. It validates
	 * each app version, checks publish status, then either runs mockDeploy in the current thread
	 * ("userThread") or goes through PackageUtil.sandboxPublish ("schedule"). No lock is taken
	 * here, and errors are rethrown after the message is stored.
	 */
	@Override
	public void doMockPublish(String sharedBy, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		boolean allSelected = true;
		JSONObject ret = new JSONObject();

		try {

			// A version whose selectedpatchlistcode differs from its patchlistcode throws the
			// tampered error. A missing or empty patchlist throws "No changes available". The
			// first failing version aborts the whole request.
			Consumer<JSONObject> validateAppVersion = (eachVersion) -> {
				String patchlistcode = eachVersion.optString("patchlistcode");
				String selctedpatchlistcode = eachVersion.optString("selectedpatchlistcode");
				if (patchlistcode == null || selctedpatchlistcode == null || !patchlistcode.equals(selctedpatchlistcode)) {
					throw new RuntimeException("Patch input is tampered.Please Retry...");
				}
				JSONArray patchlist = eachVersion.optJSONArray("patchlist");
				if (patchlist == null || patchlist.length() == 0) {
					throw new RuntimeException("No changes available");
				}
			};
			byte[] ip = AppCreatorUtil.readStream(request.getInputStream());
			String publishInfoStr = new String(ip);
			JSONObject publishInfo = new JSONObject(publishInfoStr);
			String exeType = publishInfo.getString("exeType");

			// The attribute key is spelled "isMockPublsih", so any reader of this attribute must
			// use the same spelling.
			request.setAttribute("isMockPublsih", true);
			request.setAttribute("exeType", exeType);

			// Scheduled runs are allowed only on servers that PackageUtil.validateForSchedule
			// accepts, and this is checked before the packages are parsed.
			if (exeType.equals("schedule") && !PackageUtil.validateForSchedule(request.getServerName())) {
				throw new RuntimeException("Scheduled Publish cannot be performed in this server.Try in some other.");
			}

			JSONObject packageDetails = publishInfo.getJSONObject("packages");

			JSONArray appVersions = packageDetails.getJSONArray("appversions");
			List<String> appsSelectedForPublish = new ArrayList<>();
			for (int i = 0; i < appVersions.length(); i++) {
				JSONObject eachVersion = (JSONObject) appVersions.get(i);
				String prodAppLinkName = eachVersion.getString("applinkname");
				appsSelectedForPublish.add(prodAppLinkName);
				validateAppVersion.accept(eachVersion);
			}
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean();
			String zuid = zcBean.getSuperAdminZuid() + "";
			Long scopeId = Long.parseLong(sharedBy);
			MetaManagerBean MMB = MetaManagerBeanImpl.getInstance();
			EnvironmentsMeta envMeta = MMB.getEnvironments();
			Environment environment = envMeta.getDeployableEnvironment();
			// The publish-status check runs before any deployment, so if it throws, neither
			// mockDeploy nor sandboxPublish runs.
			EnvironmentLockAPI.getInstance(zuid, scopeId, environment).validatePublishStatus(false);

			// maillist must be present, or get throws. Duplicate addresses collapse in the set,
			// and unlike doPublish the super admin email is not added.
			JSONArray mailArrayList = (JSONArray) packageDetails.get("maillist");
			Set<String> mailList = new HashSet<>();
			if (mailArrayList.length() > 0) {
				for (int arrayIndex = 0; arrayIndex < mailArrayList.length(); arrayIndex++) {
					mailList.add((String) mailArrayList.get(arrayIndex));
				}
			}
			// This branch puts no keys into ret, so a successful userThread run writes an empty
			// object.
			if (exeType.equals("userThread")) {
				SandboxBean sandboxBean = (SandboxBean) BeanUtil.lookup("SandboxBean");

				sandboxBean.mockDeploy(packageDetails, sharedBy, CreatorIAMUtil.getCurrentUser().getZUID(),
						request,mailList);
			} else if (exeType.equals("schedule")) {

				PackageUtil.sandboxPublish(packageDetails, sharedBy,
						CreatorIAMUtil.getCurrentUser().getZUID(), SecurityUtil.getCurrentRequest(), mailList);

				ret.put("req_status", "success");
			}
		} catch (Exception e) {
			// The message is stored before rethrowing, so the finally block can still send it to
			// the client.
			ret.put("message", e.getMessage());
			LOGGER.log(Level.SEVERE, "Exception captured in triggerMockPublish", e);
			throw e;
		} finally {

			// Runs on both paths, so the client receives JSON even while the exception propagates
			// to the caller.
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(ret.toString(3));
			response.getWriter().close();
		}
	}

	/**
	 * "pts" publishes the selected app versions from the deployable environment, and "ptp"
	 * installs the selected packages into production. Every failure sets req_status to failure and
	 * puts its message in the body; nothing is rethrown.
	 */
	@Override
	public void doPublish(String scopIdStr, String pubType, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		boolean allSelected = true;
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try {
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopIdStr);
			String zuid = zcBean.getSuperAdminZuid() + "";
			AppCreatorAuthUtil.getUserID(zuid);
			Long scopeId = Long.parseLong(scopIdStr);
			String superAdminEmail = ZCAccountUsers.getInstance().getSuperAdminEmail();
			MetaManagerBean MMB = MetaManagerBeanImpl.getInstance();
			EnvironmentsMeta envMeta = MMB.getEnvironments();
			if ("pts".equals(pubType)) {
				// Unlike the mock path, only the patch list is checked here; the two codes are
				// read but not compared.
				Consumer<JSONObject> validateAppVersion = (eachVersion) -> {
					eachVersion.optString("patchlistcode");
					eachVersion.optString("selectedpatchlistcode");
					JSONArray patchlist = eachVersion.optJSONArray("patchlist");
					if (patchlist == null || patchlist.length() == 0) {
						throw new RuntimeException("No changes available");
					}
				};

				// The server check applies to every pts publish, not only scheduled ones.
				if (!PackageUtil.validateForSchedule(request.getServerName())) {
					throw new RuntimeException("Operation cannot be performed in this server.Try in some other.");
				}
				byte[] ip = AppCreatorUtil.readStream(request.getInputStream());
				String packageDetailsStr = new String(ip);
				JSONObject packageDetails = new JSONObject(packageDetailsStr);
				// The body must wrap its data under "packages", as in
				// {"packages":{"appversions":[...],"maillist":[...]}}.
				packageDetails = packageDetails.getJSONObject("packages");

				JSONArray appVersions = packageDetails.getJSONArray("appversions");
				List<String> appsSelectedForPublish = new ArrayList<>();
				for (int i = 0; i < appVersions.length(); i++) {
					JSONObject eachVersion = (JSONObject) appVersions.get(i);
					String prodAppLinkName = eachVersion.getString("applinkname");
					appsSelectedForPublish.add(prodAppLinkName);
					validateAppVersion.accept(eachVersion);
				}
				Environment environment = envMeta.getDeployableEnvironment();
				// Checks run in order: publish status, then an OPEN lock state, and only then is
				// the environment locked. The lock duration is 3*60*60 = 10800, the same value
				// used for the edit lock below.
				EnvironmentLockAPI.getInstance(zuid, scopeId, environment).validatePublishStatus(false)
						.validateLockStatus(EnvironmentLockAPI.LockStatus.OPEN).blindlyLockEnvironment(3 * 60 * 60);
				// Edit mode is also locked on the development apps mapped from the selected
				// production link names, with the same duration.
				EnvironmentLockAPI.lockAppEditMode(scopeId,
						EnvironmentUtil.getDevAppIdsFromProdAppLinkNames(appsSelectedForPublish), Long.valueOf(zuid),
						3 * 60 * 60, true);

				JSONArray mailArrayList = (JSONArray) packageDetails.get("maillist");
				Set<String> mailList = new HashSet<>();
				// The super admin address is always included, and the set removes it if maillist
				// repeats it.
				mailList.add(superAdminEmail);
				if (mailArrayList.length() > 0) {
					for (int arrayIndex = 0; arrayIndex < mailArrayList.length(); arrayIndex++) {
						mailList.add((String) mailArrayList.get(arrayIndex));
					}
				}

				boolean isSuccess = PackageUtil.sandboxPublish(packageDetails, scopIdStr,
						CreatorIAMUtil.getCurrentUser().getZUID(), SecurityUtil.getCurrentRequest(), mailList);
				// A false result becomes an exception whose message "failed" reaches the client.
				if (!isSuccess) {
					throw new Exception("failed");
				}
			}
			else if ("ptp".equals(pubType)) {
				// Expects {"install":{"selectedpackagelist":["123",...],"maillist":[...]}}. Each
				// id must be a String that parses as a long; any other element type throws, and
				// the catch reports it as a failure.
				byte[] ip = AppCreatorUtil.readStream(request.getInputStream());
				String installDetails = new String(ip);
				JSONObject install = new JSONObject(installDetails);
				install = install.optJSONObject("install");
				JSONArray selectedpackagelist = install.optJSONArray("selectedpackagelist");
				ArrayList<Long> deploymentPackageIds = new ArrayList<>();
				selectedpackagelist.forEach((each) -> {
					deploymentPackageIds.add((Long.valueOf((String) each)));
				});
				Environment prodEnv = envMeta.getProductionEnvironment();
				JSONObject validationJson = PackageUtil.validation(deploymentPackageIds,
						prodEnv.getEnvironmnetID());
				// A failure status stops the request before pre-validation. Otherwise
				// validationJson is narrowed to its result object.
				if ("failure".equals(validationJson.getString("status"))) {
					throw new Exception("Exception occiured in PTP - Validation");
				} else {
					validationJson = validationJson.getJSONObject("result");

					PreValidatorAction preValidatorAction = PreValidatorAction.getInstance();
					JSONObject preValJson = preValidatorAction.installPreValidationAction(deploymentPackageIds);

					// When pre-validation reports noduplicates, that value goes back to the client
					// and no install runs, while req_status stays success.
					if (preValJson.has("noduplicates")) {
						ret.put("noduplicates", preValJson.opt("noduplicates"));
					} else {
						JSONArray mailArrayList = install.getJSONArray("maillist");
						Set<String> mailList = new HashSet<>();
						mailList.add(superAdminEmail);
						if (mailArrayList.length() > 0) {
							for (int arrayIndex = 0; arrayIndex < mailArrayList.length(); arrayIndex++) {
								mailList.add((String) mailArrayList.get(arrayIndex));
							}
						}

						// Production is locked only after both validation steps pass, so an early
						// rejection leaves the environment unlocked.
						EnvironmentLockAPI.getInstance(zuid, scopeId, prodEnv).validatePublishStatus(false)
								.validateLockStatus(EnvironmentLockAPI.LockStatus.OPEN)
								.blindlyLockEnvironment(3 * 60 * 60);
						boolean isSuccess = PackageUtil.sandboxInstall(deploymentPackageIds, prodEnv, scopeId,
								Long.valueOf(zuid), SecurityUtil.getCurrentRequest(), mailList);

						if (!isSuccess) {
							throw new Exception("Install Error.Try Again...");
						}
					}
				}
			}
		} catch (Exception e) {
			req_status = "failure";
			ret.put("message", e.getMessage());
			LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}

	/**
	 * Returns the whole deployable-apps object from EnvironmentUtil under modifiedapps.
	 * fetchChangesHelper uses only its deployableslist array from the same call.
	 */
	@Override
	public void getModifiedAppsHelper(String scopeID, HttpServletResponse response) throws Exception {
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try {
			AppCreatorUtil.getZohoCreatorBean(scopeID);
			ret.put("modifiedapps", EnvironmentUtil.getAppsForDeployment());

		} catch (Exception e) {
			req_status = "failure";
			LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
}
