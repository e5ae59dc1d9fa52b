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
import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.security.AppCreatorAuthUtil;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SortColumn;
import com.zoho.creator.deluge.validate.ValidateTree;
import com.zoho.creator.entitymodel.appcreator.Deployment_App_Version;
import com.zoho.creator.packages.v2.action.SandboxAction;
import com.zoho.creator.packages.v2.bean.SandboxBean;
import com.zoho.creator.packages.v2.packageOperations.HierarchicalListing;
import com.zoho.creator.packages.v2.patchObjects.Patch;
import com.zoho.creator.packages.v2.util.ADLMFileStorageUtil;
import com.zoho.creator.packages.v2.util.ADLMPublishUtil;
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;
import com.zoho.creator.packages.v2.util.PackageConstants;
import com.zoho.creator.packages.v2.util.PublishStatusResponseUtil;
import com.zoho.creator.packages.v2.util.ScheduleData;
import com.zoho.creator.packages.v2.util.ScheduleSequencerTool;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.function.Function;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import com.zoho.creator.edit.util.SandboxUtil;
import com.zoho.creator.entitymodel.appcreator.Application_Section;
import com.zoho.creator.entitymodel.appcreator.Package_Components;
import com.zoho.creator.entitymodel.appcreator.Service_Feature;
import com.zoho.creator.entitymodel.appcreator.Service_Limit;
import com.zoho.creator.entitymodel.appcreator.Service_Plan;
import com.zoho.creator.entitymodel.appcreator.Service_Template;
import com.zoho.creator.metaobject.ZCAnalyticsReport;
import com.zoho.creator.metaobject.ZCPackage;
import com.zoho.creator.metaobject.ZCView;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.packages.util.PackageConstants.PackageComponentStatus;
import com.zoho.creator.packages.util.PackageConstants.PackageComponentType;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServicePlan;
import java.sql.Timestamp;
import com.adventnet.appcreator.wel.util.CommonUtil;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.edit.util.WidgetsUtil;
import com.zoho.creator.entitymodel.appcreator.Service_Handler_Functions;
import com.zoho.creator.entitymodel.appcreator.Service_Live;
import com.zoho.creator.metaobject.ZCRecordTemplate;
import com.zoho.creator.metaobject.impl.ZCRecordTemplateImpl;
import com.zoho.creator.packages.v2.installation.postProcess.PostInstallationProcessor;
import com.zoho.creator.packages.v2.installation.schedule.ADLMScheduleTask;
import com.zoho.creator.packages.v2.util.ADLMScheduleUtil;
import com.zoho.creator.packages.v2.util.NewPackageModelConstants;
import com.zoho.creator.scheduler.AppPublishSystemSchedule;
import com.zoho.creator.service.deluge.util.ZCPScriptConstants;
import com.adventnet.ds.query.Join;
import com.zoho.creator.environment.metaobject.DeploymentAppVersion;
import com.zoho.creator.environment.metaobject.DeploymentPackageMeta;
import com.zoho.creator.environment.metaobject.DeploymentPackageMetaImpl;
import com.zoho.creator.file.CreatorFileAPI;
import com.zoho.creator.metaobject.MetaManagerBean;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import com.adventnet.appcreator.util.AppScriptUtil;
import com.adventnet.appcreator.util.GenerateApplicationException;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.SecurityUtil;
import com.opensymphony.xwork2.ActionContext;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.entitymodel.appcreator.App_Publish_System_Schedule;
import com.zoho.creator.entitymodel.appcreator.Form_System_Schedule_Sequence;
import java.util.function.Consumer;
import org.json.simple.parser.JSONParser;
import com.zoho.appcreator.admintools.dao.WorkflowAdminMigrations;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.functionbean.util.FunctionBeanConfig;
import com.zoho.creator.metaobject.ZCWorkflows;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import com.zoho.creator.packages.v2.action.PreValidatorAction;
import com.zoho.creator.scheduler.workflow.ScheduleJobProcessor;
import com.adventnet.appcreator.gensrc.GenerateWorkFlow;
import com.adventnet.appcreator.gensrc.util.GenerationUtil;
import com.adventnet.appcreator.usagelimit.CalculateLimit;
import com.adventnet.appcreator.util.IndexIdFieldUtil;
import com.adventnet.appcreator.util.OrgUtil;
import com.adventnet.appcreator.util.SpaceUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;
import com.zoho.appcreator.admintools.dao.TaskMigration;
import com.zoho.creator.authorization.user.CreatorUser;
import com.zoho.creator.deluge.populate.FilePopulationUtil;
import com.zoho.creator.deluge.util.DBToFileConversion;
import com.zoho.creator.entitymodel.appcreator.Package_Versions;
import com.zoho.creator.file.FileVersionInfo;
import com.zoho.creator.operations.ReportOperationsBean;
import com.zoho.creator.pricing.Limit;
import com.zoho.creator.pricing.meta.AddOn;
import com.zoho.creator.pricing.operation.AddOnOperation;
import com.zoho.creator.pricing.usagelimit.RecordCountUtil;
import com.zoho.creator.pricing.usagelimit.UsageLimit;
import com.zoho.creator.pricing.util.PricingUtil;
import com.zoho.creator.pricing.wrapper.ZCPlanMeta;
import com.zoho.zcpi.pricing.constants.PricingConstants;
import java.util.Hashtable;
import java.util.Vector;
import com.adventnet.appcreator.bean.DelugeScriptLocal;
import com.zoho.creator.entitymodel.workengine.Template_Data;
import com.adventnet.appcreator.customerrequesteddata.CustomerRequestedDataFileDetailsApi;
import com.google.common.collect.Lists;
import com.zoho.creator.integration.internal.ZohoTransmailDKIM;
import com.zoho.creator.pricing.util.FeatureStatusUtil;
import com.zoho.creator.pricing.util.FeatureUtil;
import com.zoho.creator.scheduler.system.SystemScheduler;
import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.creator.cpa.field.FormField;
import com.zoho.creator.cpa.field.FormFieldSet;
import com.zoho.creator.cpa.field.ModuleFieldSet;
import com.zoho.creator.cpa.field.ModuleRelation;
import com.zoho.creator.cpa.field.RelationshipPath;
import com.zoho.creator.cpa.interfaces.Record;
import com.zoho.creator.cpa.interfaces.RecordSet;
import com.zoho.creator.cpa.manager.QueryManager;
import com.zoho.creator.cpa.operator.BasicFieldOperator;
import com.zoho.creator.cpa.query.RecordQuery;
import com.zoho.creator.cpa.query.criteria.FieldCriteria;
import com.zoho.creator.cpa.util.CPAEnums;
import com.zoho.creator.cpaimpl.tmodel.impl.ModuleRecord;
import com.zoho.creator.edit.blueprint.BlueprintConstants;
import com.zoho.creator.entitymodel.appcreator.Application_Functions;
import com.zoho.creator.entitymodel.appcreator.Custom_Workflow;
import com.zoho.creator.scheduler.common.ZCScheduler;
import com.zoho.zfs.ZFileAPI;
import java.util.Optional;
import com.zoho.creator.cpa.field.FormRelation;
import com.zoho.creator.cpa.field.Relation;
import com.zoho.creator.edit.blueprint.BlueprintConstants.JOB_FIELDS;
import com.zoho.creator.edit.blueprint.BlueprintConstants.STAGE_LOGS;
import com.zoho.creator.edit.blueprint.BlueprintConstants.TRANSITION_LOGS;
import com.zoho.creator.edit.util.PopulationUtil;
import com.zoho.creator.ipaas.processor.zohocloud.ZohoCloudProcessor;
import com.zoho.creator.migration.blueprint.command.BlueprintMigChain;
import com.zoho.creator.migration.blueprint.command.FieldColumnDeletion;
import com.zoho.creator.migration.blueprint.runner.BlueprintFieldMigration;
import java.util.Calendar;
import com.adventnet.sas.security.filter.SASFilter;
import com.google.common.base.Preconditions;
import com.zoho.creator.cache.util.AbstractCacheFactory;
import com.zoho.creator.cache.util.CacheClient;
import com.zoho.creator.cache.util.CacheConstants;
import com.zoho.creator.cpa.queryhint.FormQueryHint;
import com.zoho.creator.cpaimpl.tmodel.queryhint.QueryHintManager;
import com.zoho.creator.dmo.delete.DeleteAppParams;
import com.zoho.creator.dmo.manager.CleanupManager;
import com.zoho.creator.edit.util.ServiceUtil;
import com.zoho.creator.entitymodel.appcreator.Service_Account;
import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.integrator.zohoflow.ServiceActionIntegrator;
import com.zoho.creator.metaobject.PublicUserMetaManagerBean;
import com.zoho.creator.metaobject.PublicUserMetaManagerBeanImpl;
import com.zoho.creator.platform.metaobject.ZCServiceClients;
import com.zoho.creator.service.util.ServiceCreatorUtils;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.appcreator.util.PaymentFeatureUtil;
import com.zoho.creator.edit.references.ReferenceConstants;
import com.zoho.creator.edit.references.ReferencesCheckUtil;
import com.zoho.creator.edit.util.PaymentWorkflowUtil;
import com.zoho.creator.iengine.constants.Connections;
import com.zoho.creator.iengine.constants.IntegrationContext;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dao.connection.ZCConnections;
import com.zoho.creator.iengine.dao.service.ZCIntegService;
import com.zoho.creator.iengine.dto.connection.ConnectionBasicInfo;
import com.zoho.creator.iengine.dto.payment.PaymentPageInfo;
import com.zoho.creator.iengine.dto.payment.PaymentSettingInfo;
import com.zoho.creator.iengine.dto.payment.TransactionInfo;
import com.zoho.creator.iengine.factory.IEClientFactory;
import com.zoho.creator.iengine.handler.ResponseHandler;
import com.zoho.creator.iengine.integrator.zohocheckout.PaymentPageIntegrator;
import com.zoho.creator.iengine.integrator.zohocheckout.PaymentSettingIntegrator;
import com.zoho.creator.service.util.PlatformUtil;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.edit.form.util.FieldCRUDOperationsUtil;
import com.zoho.creator.entitymodel.BeanPredicate;
import com.zoho.creator.entitymodel.appcreator.Application_Connection;
import com.zoho.creator.entitymodel.appcreator.Catered_Connected_Service;
import com.zoho.creator.iengine.constants.AppComponent;
import com.zoho.creator.iengine.constants.ConnectionConstants;
import com.zoho.creator.iengine.dao.connector.ZCConnector;
import com.zoho.creator.iengine.dao.connector.ZCConnectorApi;
import com.zoho.creator.iengine.dao.datasource.ZCDataSource;
import com.zoho.creator.iengine.dto.ModuleFieldInfo;
import com.zoho.creator.iengine.dto.connection.AuthInfo;
import com.zoho.creator.iengine.dto.connection.ConnectionAuthInfo;
import com.zoho.creator.iengine.executor.TaskExecutor;
import com.zoho.creator.iengine.query.ServiceModuleQuery;
import com.zoho.creator.ipaas.dao.connection.ZCUserConnections;
import com.zoho.creator.ipaas.reference.DevZoneConnectionUtil;
import com.zoho.creator.ipaas.util.ConnectionOperationUtil;
import com.zoho.creator.metaobject.integration.connection.ConnectionReferenceMetaImpl;
import com.zoho.creator.packages.v2.util.AppVersionUtil;
import com.adventnet.appcreator.bean.ServiceCreatorBean;
import com.adventnet.appcreator.taskusage.DailyDateCriteria;
import com.adventnet.appcreator.taskusage.DailyTaskUsageApi;
import com.adventnet.appcreator.taskusage.MonthlyDateCriteria;
import com.adventnet.appcreator.taskusage.MonthlyTaskUsageApi;
import com.adventnet.appcreator.taskusage.TaskUsageEnums;
import com.zoho.creator.developer.util.DeveloperUtil;
import com.zoho.creator.edit.util.WorkflowUtil;
import com.zoho.creator.entitymodel.appcreator.Account;
import com.zoho.creator.entitymodel.appcreator.Installed_Packages;
import com.zoho.creator.entitymodel.appcreator.Integration_Service_Module;
import com.zoho.creator.functionbean.util.FnBeanEnums;
import com.zoho.creator.iengine.dao.action.ZCIntegServiceAction;
import com.zoho.creator.ipaas.creatorutil.DSUtil;
import com.zoho.creator.newmigration.util.MigrationUtil;
import com.zoho.creator.packages.action.PackageAction;
import com.zoho.creator.service.util.ServiceSpaceUtils;
import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Template;
import java.io.StringWriter;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.creator.edit.form.FieldMigration;
import com.zoho.creator.edit.form.FormConstants;
import com.zoho.creator.edit.form.FormEnums;
import com.zoho.creator.edit.form.FormPopulation;
import com.zoho.creator.edit.form.util.FormCRUDOperationsUtil;
import com.zoho.creator.edit.util.FieldPopulationUtil;
import com.zoho.creator.edit.util.FieldPosition;
import com.zoho.creator.fileviewer.FileViewerEvents;
import com.zoho.creator.form.metawrapper.ZCFormFieldWrapper;
import com.zoho.creator.form.query.FormDBQueryUtil;
import java.sql.Connection;
import java.sql.SQLException;
import com.adventnet.appcreator.util.ApplicationProperties;
import com.adventnet.appcreator.util.SendMailUtil;
import com.zoho.creator.config.util.PropertiesUtil;
import com.zoho.creator.edit.action.ApplicationEditSupport;
import com.zoho.creator.service.util.ServiceConstants;
import com.zoho.creator.service.handler.ZohoBookingsOneHandler;
import com.zoho.zohoone.vo.ZohoOneAccountMember;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.accounts.AccountsConstants;
import com.zoho.appcreator.admintools.util.UserDetails;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.creator.authorization.util.AuthIntegUtil;
import com.zoho.creator.authz.functionbean.SharedWorkspacesFnBean;
import com.zoho.creator.authz.user.User;
import com.zoho.creator.cassandra.registryaccess.RegistryAccessApiImpl;
import com.zoho.creator.cassandra.registryaccess.RegistryUser;
import com.zoho.creator.edit.util.MobileAppsUtil;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import com.zoho.creator.cache.CacheUtil;
import com.zoho.creator.edit.util.ClientPortalUtil;
import com.zoho.creator.ipaas.processor.zeptomail.ZeptoMailProcessor;
import com.zoho.creator.pricing.UpdatePlanBean;
import com.zoho.creator.pricing.UpdatePlanImpl;
import java.util.StringTokenizer;
import com.zoho.creator.deluge.dszip.AppDSOperations;
import com.zoho.creator.deluge.util.DSGenerationUtil;
import com.zoho.creator.deluge.util.ErrorUtil;
import com.zoho.creator.deluge.util.GenerateScript;
import com.zoho.creator.entitymodel.appcreator.ZCPages;
import com.zoho.creator.iengine.constants.AuthType;
import com.zoho.creator.iengine.constants.Connections.SystemIntegration;
import com.zoho.creator.iengine.constants.Connections.SystemService;
import com.zoho.creator.iengine.dao.connection.ZCConnection.ConnectionType;
import com.zoho.creator.iengine.dto.connection.ConnectionInfo;
import com.zoho.creator.ipaas.util.ConnectionUtil;
import com.zoho.creator.live.blueprint.metaWrapper.ZCBlueprint;
import com.zoho.creator.metaobject.approval.ZCApproval;
import com.zoho.creator.packages.v2.util.PackageConstants.CreatorComponentType;
import com.zoho.creator.page.content.PageDelugeContent;
import com.adventnet.appcreator.util.ZohoCreatorException;
import com.adventnet.iam.ServiceOrgMember;
import com.zoho.commons.db.rdbms.InsertStatement;
import com.zoho.commons.db.rdbms.enums.BasicDataType;
import com.zoho.creator.authorization.util.ShareSettingsUtil;
import com.zoho.creator.cpa.util.CPAUtil;
import com.zoho.creator.edit.util.PhonebridgeHandler;
import com.zoho.creator.entitymodel.appcreator.Customer_Portals;
import com.zoho.creator.entitymodel.appcreator.MyUsers;
import com.zoho.creator.iengine.integrator.smsbridge.SMSBridgeIntegrator;
import com.adventnet.appcreator.stat.AccessStatUtil;
import com.opencsv.CSVWriter;
import com.zoho.commons.db.rdbms.DataSource;
import com.zoho.commons.db.rdbms.options.SelectQueryOptions;
import com.zoho.creator.cassandra.deletedRecords.FormDeletedRecordsApiImpl;
import com.zoho.creator.entitymodel.appcreator.Form_Component;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.commons.file.ex.FileAccessException;
import com.zoho.creator.authz.iam.IAMClientPortal;
import com.zoho.creator.authz.integrator.IAMIntegrator;
import com.zoho.creator.edit.util.ShareUtil;
import com.zoho.creator.filestorage.PortalCustomJSStorage;
import com.zoho.creator.filestorage.impl.PortalCustomJSStorageImpl;
import com.zoho.creator.framework.handlers.orgs.MetricsTrackingPreferenceResource;
import com.zoho.creator.framework.util.monitoring.MonitoringResourceUtil;
import com.zoho.creator.metaobject.MetaException;
import com.zoho.creator.pricing.MailTemplate;
import com.zoho.creator.recordsummary.util.ContentGenerationUtil;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TimeZone;
import com.zoho.creator.ai.agent.meta.AISkill;
import com.zoho.creator.ai.agent.meta.AITool;
import com.zoho.creator.ai.agent.meta.SkillCreation;
import com.zoho.creator.ai.agent.repo.AgentRepo;
import com.zoho.creator.authz.functionbean.OrgUserFnBean;
import com.zoho.creator.authz.functionbean.config.Configuration;
import com.zoho.creator.authz.functionbean.config.NotificationConfig;
import com.zoho.creator.authz.internal.functionbean.config.ConfigurationImpl;
import com.zoho.creator.authz.internal.functionbean.config.NotificationConfigImpl;
import com.zoho.creator.authz.manager.AuthManager;
import com.zoho.creator.authz.portal.helper.PortalSettingsHelper;
import com.zoho.creator.authz.processor.MyUsersProcessor;
import com.zoho.creator.authz.user.OrgUser;
import com.zoho.creator.iengine.dto.directory.UserBean;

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
	

  private static void scheduleEnvironmentCreation(
      List<Long> prodAppIdsInImportOrder, Set<EnvironmentUtil.EnvironmentType> envToBeCreated, int txnTimeout)
      throws Exception {
    // Keys are development app IDs and values are production app IDs. getKey does the reverse
    // lookup, so each production app must map to exactly one development app. The map is read
    // once, before any creation is scheduled.
    BidiMap<Long, Long> devAppIdVsProdAppId =
        EnvironmentUtil.getDevAppId_Vs_BaseAppId(prodAppIdsInImportOrder);
    // Development entries for all apps are added before any stage entry, each in import order.
    // createJobs receives them in that sequence.
    LinkedList<ScheduleData> orderedScheduleData = new LinkedList<>();
    if (envToBeCreated.contains(EnvironmentUtil.EnvironmentType.DEVELOPMENT)) {
      for (Long prodAppId : prodAppIdsInImportOrder) {
        ScheduleData devCreationScheduleData =
            CreateEnvAppUtil.getDevelopmentCreationScheduleData(prodAppId, txnTimeout);
        orderedScheduleData.add(devCreationScheduleData);
        SandboxBean sandboxBean = (SandboxBean) BeanUtil.lookup("SandboxBean");
        // Notifications are sent on behalf of the super admin, not the requesting user.
        Long loginUserZuid = MetaManagerBeanImpl.getInstance().getSuperAdminZuid();
        Long loginuserid = AppCreatorUtil.getCurrentUserId(loginUserZuid);
        sandboxBean.sendIntialNotification(prodAppId, String.valueOf(AppCreatorUtil.getZohoSpaceId()), loginuserid, loginUserZuid, devAppIdVsProdAppId.getKey(prodAppId));
      }
    }
    if (envToBeCreated.contains(EnvironmentUtil.EnvironmentType.STAGE)) {
      Long devEnvId =
          MetaManagerBeanImpl.getInstance()
              .getEnvironments()
              .getDevelopmentEnvironment()
              .getEnvironmnetID();
      Map<Long, String> devAppIDsVsDevAppLinkNames = EnvironmentUtil.getDevAppIDs_Vs_EnvAppLinkNames(devEnvId, prodAppIdsInImportOrder);
      for (Long prodAppId : prodAppIdsInImportOrder) {
        Long devAppId = devAppIdVsProdAppId.getKey(prodAppId);
        String devAppLinkName = devAppIDsVsDevAppLinkNames.get(devAppId);
        ScheduleData stageCreationScheduleData = ADLMPublishUtil.getStageCreationScheduleData(devAppLinkName, txnTimeout);
        orderedScheduleData.add(stageCreationScheduleData);
      }
    }
    ScheduleSequencerTool.createJobs(orderedScheduleData);
  }
  
  @Override
  public void getVersionHist(String scopeID, String currentPageNo, String perPageCnt, String filterType, String searchPackName, List<String> filterApps, HttpServletResponse response) throws Exception {
    JSONObject ret = new JSONObject();
    String req_status = "success";
    try {
      ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID);
      Long loginUserID = AppCreatorAuthUtil.getUserID(String.valueOf(zcBean.getSuperAdminZuid()));
      // The page arguments are parsed here. A non-numeric value is reported as req_status
      // "failure" with no "packages" key.
      ret.put("packages", PackageUtil.getVersionHistory(Integer.parseInt(currentPageNo), Integer.parseInt(perPageCnt), filterApps, filterType, searchPackName, loginUserID));
    } catch (Exception e) {
      req_status = "failure";
      LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", e);
    }
    ret.put("req_status", req_status);
    response.setContentType("application/json");
    response.setCharacterEncoding("UTF-8");
    // The JSON is indented by 3 spaces. The response is written whether or not the action failed.
    response.getWriter().write(ret.toString(3));
    response.getWriter().close();
  }
  
  @Override
  public void changesetVal(String modifiedAppCode, JSONArray modifiedAppName, JSONArray changeSet, HttpServletResponse response) throws Exception {
    String req_status = "success";
    JSONObject ret = new JSONObject();
    try {
      JSONObject resultJSON = SandboxAction.serverValidation(changeSet, modifiedAppName, modifiedAppCode);
      ret.put("changesetvalidation", resultJSON);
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

  @Override
  public void adlmCompHist(Long scopeID,String appLinkName,Long compID,Integer compType,int rowsPerQuery, Long lastPkgCreationTime,HttpServletResponse response) throws Throwable{
    JSONObject toRet = new JSONObject();
    try {
      PackageConstants.CreatorComponentType componentType = PackageConstants.CreatorComponentType.fromValue(compType);
      String devAppName = EnvironmentUtil.getEnvironmentAppLinkName(appLinkName, EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName());
      ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID+"");
      Long souceAppID = zcBean.getApplicationId(devAppName);
      // Fetches one page of the app's package versions, newest first, bounded by the given creation time
      Function<Long,DataObject> getDataObj = (Long pkgCreationTime)->{
        try{
          SelectQuery sq = new SelectQueryImpl(Table.getTable("Deployment_App_Version"));
          sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"));
          sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "VERSION_NO"));
          sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "ZFS_FILE_PATH"));
          sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"));
          sq.addSelectColumn(Column.getColumn("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"));
          sq.addSelectColumn(Column.getColumn("Deployment_Package", "CREATED_DATETIME"));
          sq.addSortColumn(new SortColumn(Column.getColumn("Deployment_Package", "CREATED_DATETIME"),false));
          Criteria cri = ZCCriteria.get(Column.getColumn("Deployment_App_Version", "APPLICATION_ID"), souceAppID, 0);
          cri = cri.and(ZCCriteria.get(Column.getColumn("Deployment_Package", "CREATED_DATETIME"), pkgCreationTime, 7));
          sq.setCriteria(cri);
          sq.addJoin(Deployment_App_Version.getReversedDeploymentPackageIdJoin(2));
          sq.setRange(new Range(0, rowsPerQuery));
          DataObject dObj1 = DataAccess.get(sq);
          return dObj1;
        }catch(Exception e){
          throw new RuntimeException(e);
        }
      };
      LinkedHashMap<String,String> fileList =new LinkedHashMap<>();
      DataObject dObj = null;
      int numOfversions = 10;
      boolean versionEntriesExists = false;
      // Pages backwards until 10 distinct file paths are collected or a page returns no version
      // rows. Because of short-circuiting, versionEntriesExists keeps its last value, true, when
      // the loop stops at 10, and becomes false only when the data runs out. So "next" means more
      // rows may exist, not that they do.
      while(fileList.size() < numOfversions && (versionEntriesExists = (dObj=getDataObj.apply(lastPkgCreationTime)).containsTable("Deployment_App_Version"))){
        Iterator rows = dObj.getRows("Deployment_App_Version");
        while ((rows.hasNext()) && (fileList.size() < numOfversions))
        {
          Row each = (Row)rows.next();
          String filepath = (String)each.get("ZFS_FILE_PATH");
          String versionNo = (String)each.get("VERSION_NO");
          Row deployPkgVersion = dObj.getRow("Deployment_Package", each);
          if(deployPkgVersion != null)
            lastPkgCreationTime = (Long)deployPkgVersion.get("CREATED_DATETIME");
          // Keyed by file path, so repeated paths collapse into one entry. LinkedHashMap keeps the
          // first insertion position, so results stay newest first.
          fileList.put(filepath, versionNo);
        }
      }
      LOGGER.log(Level.SEVERE, "adlmCompHistory vars {0} {1} {2}", new Object[]{souceAppID, dObj, fileList});
      if (!fileList.isEmpty()) {
          JSONArray versionList = new JSONArray();
          for (Map.Entry<String, String> entry : fileList.entrySet()) 
          {
            String eachFile = entry.getKey();
            String version = entry.getValue();
            // Heavy components have their own diff file per type and ID; others share one file per
            // type. For example, compType 3 and compID 42 give "Diff_File_3_42" when heavy and
            // "Diff_File_Group_3" otherwise.
            String diffFileName = componentType.isHeavy() ? String.format("Diff_File_%d_%d",compType,compID) : String.format("Diff_File_Group_%d",compType);
            HashMap<String,Object> fileDetails = ADLMFileStorageUtil.fetchVersionFileContentFromZFS(eachFile, new String[]{"Summary_File_Changeset",diffFileName});
            JSONObject summaryFileChangesetJSON = (JSONObject)fileDetails.get("Summary_File_Changeset");
            if(summaryFileChangesetJSON.has("patchData"))
            {
              summaryFileChangesetJSON = summaryFileChangesetJSON.getJSONObject("patchData");
              // Changeset entries are keyed "type#id", for example "3#42".
              if(summaryFileChangesetJSON.has(compType+"#"+compID))
              {
                JSONObject sumaryFileJSON = (JSONObject)summaryFileChangesetJSON.get(compType+"#"+compID);
                // A version whose entry has no status is left out of versionList.
                if(!sumaryFileJSON.has("status"))
                {
                  continue;
                }
                JSONObject jObj = new JSONObject();
                jObj.put("versionInfo",sumaryFileJSON);
                jObj.put("version",version);
                if(fileDetails.containsKey(diffFileName))
                {
                  JSONObject diffContent = (JSONObject)fileDetails.get(diffFileName);
                  if(!componentType.isHeavy())
                  {
                    // A shared group file holds each component's diff under its ID as a string.
                    diffContent = diffContent.getJSONObject(compID.toString());
                  }
                  jObj.put("diffContent",diffContent);
                }
                versionList.put(jObj);
              }
            }
            fileDetails=null;
            summaryFileChangesetJSON=null;
            Thread.sleep(1);
          }
          // versionList, diff_available and lastPkgCreationTime are written only when at least one
          // file path was found. "status" and "next" are always written on success.
          toRet.put("versionList",versionList);
          toRet.put("diff_available",versionList.length() > 0);
          toRet.put("lastPkgCreationTime",lastPkgCreationTime);
        }
        toRet.put("status","success");
        toRet.put("next",versionEntriesExists);
      }catch(Exception exp){
        LOGGER.log(Level.SEVERE, " Diff Viewer Exception :: ", exp);
        toRet.put("status","failure");
      }finally{
          response.setContentType("application/json");
          response.setCharacterEncoding("UTF-8");
          response.getWriter().write(toRet.toString(3));
          response.getWriter().close();
      }
  }
  
  @Override
  public void getPublishStatusHelper(String productionAppLinkName, String environmentLinkName, HttpServletResponse response)
      throws Exception {
    JSONObject ret = new JSONObject();
    String req_status = "success";
    try {
      ret.put("publishStatus", PublishStatusResponseUtil.getPublishStatusResponse(productionAppLinkName, environmentLinkName));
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
  
  
  @Override
  public void getPkgAppVersions(String packageId, String applinkname, HttpServletResponse response) throws Exception {
    JSONObject ret = new JSONObject();
    String req_status = "success";
    try {
      ret.put("appVersion", SandboxAction.patchesFromZFS(applinkname, Long.valueOf(Long.parseLong(packageId))));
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
  
    @Override
    public void adlmCompStatusHelper(String scopeId, String patchJson, String appName,HttpServletResponse response) throws Exception {
    Function<String,String[]> parseCompInfo = info->info.split("#");
      JSONObject ret = new JSONObject();
      String req_status = "success";
      try {
          ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeId+"");
          ZCApplication zcApp = zcBean.getApplication(appName);
          if(patchJson != null && !patchJson.isEmpty())
          {
            HashMap<String,Patch> patchMap = new HashMap<String,Patch>();
            // Expects a bracketed, comma-separated list such as ["3#42","5#7#1"]. Entries must not
            // contain commas. Input with no "]" makes substring throw, and the request is reported
            // as a failure.
            patchJson = patchJson.substring(patchJson.indexOf("[") + 1, patchJson.lastIndexOf("]"));
            String[] patchList = patchJson.split(",");
            ArrayList<Patch> pList = new ArrayList<Patch>();
            for(String each : patchList)
            {
              each = ValidateTree.removeQuotes(each);
              String[] compInfo = parseCompInfo.apply(each);
              Integer compType = Integer.valueOf(compInfo[0]);
              Long compId = Long.valueOf(compInfo[1]);
              // The optional third part is the status. It defaults to 0 for entries like "3#42".
              Integer status = ((compInfo.length > 2)?Integer.valueOf(compInfo[2]):0);
              Patch patch = Patch.getInstance(compType, compId);
              patch.setZCApplication(zcApp);
              patch.setStatus(PackageConstants.PatchStatus.fromValue(status));
              // A repeated entry replaces the earlier one in patchMap but is added to pList again.
              // Two copies of one patch therefore take the tree branch.
              patchMap.put(compType+"#"+compId, patch);
              pList.add(patch);
            }
            // A single patch is returned as flat fields. Several patches are returned as a tree
            // whose IDs are rewritten by transformJObjToPatchInfo.
            if(pList.size() == 1)
            {
              Patch patch = pList.get(0);
              ret.put("linkname", patch.getLinkName());
              ret.put("dispname", patch.getDisplayName());
              ret.put("status", patch.getStatus());
              ret.put("compType", patch.getCreatorComponentType());
              PackageConstants.CreatorComponentType parentType = patch.getParentType();
              if(parentType != null)
              {
                ret.put("parent_linkname", patch.getImmediateParentComponentLinkName());
                ret.put("parent_dispname", patch.getImmediateParentComponentDisplayName());
                ret.put("parent_type", parentType);
              }
            }
            else
            {
              HierarchicalListing hView = HierarchicalListing.getInstance(PackageConstants.ViewerType.HIERARCHIAL);
              // Replaces ret, so req_status is added to the tree object itself.
              ret = hView.createTree(zcApp.getApplicationId(), patchMap);
              transformJObjToPatchInfo(ret, patchMap);
            }
          }
      } catch (Throwable ex) {
          req_status = "failure";
        LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", ex);
      }
      ret.put("req_status", req_status);
      response.setContentType("application/json");
      response.setCharacterEncoding("UTF-8");
      response.getWriter().write(ret.toString(3));
      response.getWriter().close();
    }
    
    /**
     * Turns an array into an object keyed by position ("0", "1", ...). When a child object carries
     * an "id", its resolved value becomes the key and the "id" field is dropped. If two children
     * resolve to the same key, the later one wins.
     */
    private static JSONObject transformJArrToPatchInfo(JSONArray jsonArr, HashMap<String,Patch> patchMap) throws Exception
    {
      JSONObject ret = new JSONObject();
      for(int index=0 ; index<jsonArr.length() ; index++)
      {
        Object obj = jsonArr.get(index);
        String indexStr = index+"";
        if(obj instanceof JSONObject)
        {
          String tempIndex = transformJObjToPatchInfo((JSONObject)obj, patchMap);
          if(tempIndex != null)
          {
            indexStr = tempIndex;
            ((JSONObject)obj).remove("id");
          }
        }
        else if(obj instanceof JSONArray)
        {
          JSONObject jsonObj = transformJArrToPatchInfo((JSONArray)obj, patchMap);
          String in1 = transformJObjToPatchInfo(jsonObj,patchMap);
          if(in1 != null)
          {
              indexStr = in1;
              jsonObj.remove("id");
          }
          obj = jsonObj;
        }
        else if(obj instanceof String)
        {
          String pString = obj.toString();
          if(patchMap.containsKey(pString))
          {
            Patch patch = patchMap.get(obj.toString());
            // Patch keys become "linkName(displayName)#status". Strings that match no patch are
            // kept as they are.
            pString = patch.getLinkName()+"("+patch.getDisplayName()+")#"+patch.getStatus();
          }
          obj = pString;
        }
        ret.put(indexStr, obj);
      }
      return ret;
    }
    
    /**
     * Rewrites jsonObj in place. Nested arrays become objects, and patch-key strings become
     * readable labels. It returns the rewritten value of an "id" string key, or null when there is
     * none.
     */
    public static String transformJObjToPatchInfo(JSONObject jsonObj,HashMap<String,Patch> patchMap) throws Exception
    {
      String index = null;
      for(String eachKeys : new ArrayList<String>(jsonObj.keySet()))
      {
        Object obj = jsonObj.get(eachKeys);
        if(obj instanceof JSONObject)
        {
          String in = transformJObjToPatchInfo((JSONObject)obj, patchMap);
          if(in != null)
          {
            // A child object that has an "id" is also stored under that resolved id, alongside its
            // original key.
            jsonObj.put(in, obj);
          }
        }
        else if(obj instanceof JSONArray)
        {
          JSONObject cc = transformJArrToPatchInfo((JSONArray)obj, patchMap);
          jsonObj.put(eachKeys, cc);
        }
        else if(obj instanceof String)
        {
          String pString = obj.toString();
          if(patchMap.containsKey(pString))
          {
            Patch patch = patchMap.get(obj.toString());
            pString = patch.getLinkName()+"("+patch.getDisplayName()+")#"+patch.getStatus();
          }
          jsonObj.put(eachKeys, pString);
          if("id".equals(eachKeys))
            index = pString;
        }
      }
      return index;
    }

 @Override
 public void delAppEditModeLock(String scopeId, String appIds, String[] appIdsArray, boolean allDevApps, boolean alsoDependentApps, HttpServletResponse response) throws Exception {
   // allDevApps takes precedence: appIdsArray is ignored and dependent apps are not unlocked.
   if(allDevApps)
   {
     EnvironmentLockAPI.unlockAppEditMode(Long.valueOf(scopeId), EnvironmentUtil.getAllDevelopmentAppIds(), false, null);
     LOGGER.log(Level.SEVERE, "[DELETE_EDIT_MODE_LOCK] SCOPEID - {0} :: All Dev Apps", scopeId);
   }
   else {
     // Each app is unlocked separately. An exception here stops the remaining unlocks, and
     // "Success" is not written.
     for(String appId:appIdsArray)
       EnvironmentLockAPI.unlockAppEditMode(Long.valueOf(scopeId), Long.valueOf(appId), alsoDependentApps, null);
     LOGGER.log(Level.SEVERE, "[DELETE_EDIT_MODE_LOCK] SCOPEID - {0} :: App IDs - {1}", new Object[] {scopeId, appIdsArray});
   }
   response.getWriter().print("Success");
 }

	/**
	 * Fills request attributes for one component. Any exception is logged and swallowed, so the
	 * page sees only the attributes set before the failure.
	 */
	@Override
	public void compQueryPageHelper(String scopeId,Long componentId, HttpServletRequest request) {
		try {
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", scopeId
					.toString());
			SelectQuery selUqQry = new SelectQueryImpl(new Table("Unique_Components"));
			selUqQry.addSelectColumn(new Column("Unique_Components", "*"));
			// All columns except MORE_INFORMATION are fetched.
			selUqQry.removeSelectColumn(new Column("Unique_Components", "MORE_INFORMATION"));
			selUqQry.setCriteria(ZCCriteria.get(new Column("Unique_Components", "COMPONENT_ID"), componentId, 0));
			DataObject uqDaObj = DataAccess.get(selUqQry);
			
			Row uqRow = uqDaObj.getRow("Unique_Components");
			// If no Unique_Components row matches componentId, no attributes are set at all.
			if(uqRow != null){
				Long uniqCompId = (Long) uqRow.get("UNIQUE_COMPONENT_ID");
				request.setAttribute("uniqCompId", uniqCompId);
				
				Long sboxAppId = (Long) uqRow.get("APPLICATION_ID");
				request.setAttribute("appId",sboxAppId);
				
				PackageComponentType compType = PackageComponentType.fromValue((Integer) uqRow.get("TYPE")); 
				request.setAttribute("compType",compType.getStringValue());
				request.setAttribute("compCreatedDate",uqRow.get("ADDED_DATE"));
				Timestamp compModifiedDate = (java.sql.Timestamp) uqRow.get("MODIFIED_DATE");
				request.setAttribute("compModifiedDate", compModifiedDate);
				ZCApplication zcApp = zohoCreatorBean.getApplication(sboxAppId);
				request.setAttribute("compLinkName",com.zoho.creator.packages.util.PackageUtil.getComponentName((Integer) uqRow.get("TYPE"), componentId, zcApp));
				request.setAttribute("compDispName",getDisplayName((Integer)uqRow.get("TYPE"),componentId, zohoCreatorBean.getApplication((Long)uqRow.get("APPLICATION_ID"))));		
				
				SelectQuery selPkQry = new SelectQueryImpl(new Table("Package_Components"));
				selPkQry.addSelectColumn(new Column("Package_Components", "PACKAGE_COMPONENT_ID"));
				selPkQry.addSelectColumn(new Column("Package_Components", "PACKAGE_ID"));
				selPkQry.addSelectColumn(new Column("Package_Components", "STATUS"));
				selPkQry.setCriteria(ZCCriteria.get(new Column("Package_Components", "UNIQUE_COMPONENT_ID"), uniqCompId, 0));
				DataObject pkDaObj = DataAccess.get(selPkQry);
				
				Row pkRow = pkDaObj.getRow("Package_Components");
				if(pkRow != null){
					// The id is converted through its string form, so any numeric type stored in
					// the row becomes a Long.
					Long pkgCompId = Long.valueOf(String.valueOf(pkRow.get("PACKAGE_COMPONENT_ID")))  ;
					request.setAttribute("pkgCompId", pkgCompId);
					// This raw STATUS value is replaced at the status step below once the package
					// is loaded.
					request.setAttribute("curStatus",pkRow.get("STATUS"));
					Long packageId = Long.valueOf(String.valueOf(pkRow.get("PACKAGE_ID"))) ;
					if(packageId != null){
							ZCPackage zcPackage = zohoCreatorBean.getPackage(packageId);
							// Status rule: if the package has no entity for this component, it is
							// ADDED. If the stored status is NONE but the component was modified
							// after it was added to the package, it is MODIFIED. For example,
							// modified at 10:05 and added at 10:00 gives MODIFIED. Otherwise the
							// stored status is kept.
							PackageComponentStatus status =  PackageComponentStatus.NONE;
							Package_Components packageComponent = zcPackage.getPackageComponentsEntity(uniqCompId);
							if(packageComponent == null){
								status =  PackageComponentStatus.ADDED;
							}
							else{
								status =  PackageComponentStatus.fromValue(packageComponent.getStatus());
								if(status.equals(PackageComponentStatus.NONE) && (compModifiedDate.compareTo(packageComponent.getAddedDate()) > 0 ))
									status =  PackageComponentStatus.MODIFIED;
							}
							request.setAttribute("curStatus",status.getStringValue());
					}
					// Both flags match only the exact, case-sensitive value "Yes".
					boolean appDetailsRequired = request.getParameter("getAppDetails") != null && request.getParameter("getAppDetails").equals("Yes");
					boolean prodCompRequired =  request.getParameter("getProdCompDetails") != null && request.getParameter("getProdCompDetails").equals("Yes");
					
					if(appDetailsRequired || prodCompRequired){
						// This must run first: it sets "versionDetails" and "appId_prod", which
						// are read below. If the production app has no installed package,
						// "versionDetails" is never set and the loop fails into the outer catch.
						AdminToolsImpl.setAppDetails(request, scopeId,zcApp,zohoCreatorBean);
						
						ArrayList<HashMap> verDetList = (ArrayList<HashMap>) request.getAttribute("versionDetails");
						SelectQuery verQuery = new SelectQueryImpl(new Table("Package_Component_Versions"));
						verQuery.addSelectColumn(new Column("Package_Component_Versions", "*"));
						verQuery.setCriteria(ZCCriteria.get(new Column("Package_Component_Versions", "PACKAGE_COMPONENT_ID"), String.valueOf(pkgCompId), 0));
						
						// All version rows for this package component are fetched in one query and
						// then filtered in memory per version.
						DataObject do1= DataAccess.get(verQuery);	
						
						for (HashMap verDetMap : verDetList) {
							Long vId = (Long) verDetMap.get("vId");
							Criteria criteriaVID = ZCCriteria.get(new Column("Package_Component_Versions", "PACKAGE_VERSION_ID"), String.valueOf(vId), 0);
							Row r = do1.getRow("Package_Component_Versions", criteriaVID);
							if(r == null) {
								continue;
							}
							verDetMap.put("status", (String)r.get("STATUS"));
							verDetMap.put("linkName", (String)r.get("LINK_NAME"));
						}
						
						
						// This is always the production app id, even when the component belongs to
						// the sandbox app.
						Long prodAppId =(Long) request.getAttribute("appId_prod");
						ZCApplication zcAppProd = zohoCreatorBean.getApplication(prodAppId);
						// the last version entry holds the production link name
						HashMap prodVersionMap = verDetList.get(verDetList.size()-1);
						String prodLinkName = (String)prodVersionMap.get("linkName");
						AdminToolsImpl.setProductionAppDetails(request, prodLinkName, compType.getIntValue(), zcAppProd);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "ERROR WHILE QUERYING COMPONENT DETAILS");
		}
	}	
	/**
	 * Resolves the production copy of a component by its link name and sets the "prod*"
	 * attributes. Fields a type does not fill stay null, and all eight attributes are set even for
	 * unhandled types.
	 */
	public static void setProductionAppDetails(HttpServletRequest request, String prodLinkName, int componentType, ZCApplication zcapp) throws Exception{
		Long compId = null;
		String dispName = null;
		Long parentCompId = null;
		String parentCompLinkName = null;
		String parentCompDispName = null;
		Long createdTime=null;
		Long modifiedTime=null;
		
		PackageComponentType packageComponentType = PackageComponentType.fromValue(componentType);
		switch (packageComponentType) {
		// Section types also carry created and modified times. Form, page and report types set
		// only the id and display name.
		case SECTIONC5:
		case MOBILE_SECTION:
		case TABLET_SECTION:
			Application_Section as = zcapp.getApplicationSectionWebEntity(prodLinkName);
			compId = as.getSectionId();
			dispName = as.getSectionName();
			createdTime = as.getCreatedDatetime();
			modifiedTime = as.getModifiedDatetime();
		    break;
		case FORM:
		case FORMSUCCESS:
		case FORMAUTOMATION:
	    case FORMADDONLOAD:
	    case FORMADDONVALIDATE:
	    case FORMADDONSUCCESS:
	    case FORMEDITONLOAD:
	    case FORMEDITONVALIDATE:
	    case FORMEDITONSUCCESS:
	    case FORMDELETEONVALIDATE:
	    case FORMDELETEONSUCCESS:
	    case FORMPAYMENT:
			ZCForm zcForm = zcapp.getForm(prodLinkName);
			compId = zcForm.getFormId();
			dispName = zcForm.getDisplayName();
			break;
		case PAGE:
		case PAGEC5:
			ZCView zcView = zcapp.getPage(prodLinkName);
			compId = zcView.getViewId();
			dispName = zcView.getDisplayName();
			break;
		case REPORT:
		case PHONE_REPORT:
		case TABLET_REPORT:
			ZCAnalyticsReport zcAnRep = zcapp.getReport(prodLinkName);
			compId = zcAnRep.getReportId();
			dispName = zcAnRep.getReportName();
			break;
		case FORMFIELD:
		case FORMFORMULAFIELD:
		case FORMLOOKUPFIELD:
		case FORMBIDIRECTIONALLOOKUPFIELD:
		case FORMSUBFORMFIELD:
		case FORMSUBFORMLOOKUPFIELD:
		case FORMFIELDONCHANGE:
		case FORMFIELDONUPDATE:
		case FORMSUBFORMFIELDONADDROW:
		case FORMSUBFORMFIELDONDELETEROW:
		case FORMZIAFIELD:
			// This takes the first Form_Component row whose LABEL_NAME equals the link name. Its
			// form supplies the field and the parent details.
			Criteria criteria = ZCCriteria.get(new Column("Form_Component", "LABEL_NAME"), prodLinkName, 0);
			Row row = DataAccess.get("Form_Component", criteria).getRow("Form_Component");
			Long formID = (Long) row.get("FORM_ID");
			ZCForm zcForm1 = MetaManagerBeanImpl.getInstance().getForm(formID);
			ZCFormField zcformField = zcForm1.getFormField(prodLinkName);
			compId = zcformField.getFormComponentId();
			dispName = zcformField.getDisplayName();
			parentCompId = zcForm1.getFormId();
			parentCompLinkName = zcForm1.getLinkName();
			parentCompDispName = zcForm1.getDisplayName();
			
			break;
		case FORMBUTTON:
		case FORMBUTTONONCLICK:
			// For buttons the id, name and times come straight from the Form_Button row. The form
			// is loaded only for the parent details.
			criteria = ZCCriteria.get(new Column("Form_Button", "LABEL_NAME"), prodLinkName, 0);
			row = DataAccess.get("Form_Button", criteria).getRow("Form_Button");
			formID = (Long) row.get("FORM_ID");
			zcForm1 = MetaManagerBeanImpl.getInstance().getForm(formID);
			compId = (Long) row.get("BUTTON_ID");
			dispName = (String) row.get("DISPLAY_NAME");
			createdTime = (Long) row.get("CREATED_DATETIME");
			modifiedTime = (Long) row.get("MODIFIED_DATETIME");
			parentCompId = zcForm1.getFormId();
			parentCompLinkName = zcForm1.getLinkName();
			parentCompDispName = zcForm1.getDisplayName();
			break;
		case SCHEDULECUSTOM:
		case SCHEDULEFORM:
			// For schedules the link name is matched against EVENT_ID, and only the display name
			// is set.
			Criteria cr = ZCCriteria.get(new Column("ZC_Event", "EVENT_ID"), prodLinkName, 0);
			DataObject dataObject = DataAccess.get("ZC_Event", cr);
			Row row1 = dataObject.getRow("ZC_Event");
			dispName = (String) row1.get("EVENT_NAME");
			break;
		// PLAN, FEATURE and LIMIT all go through the service of this app and its service plan.
		// Only the final lookup differs.
		case PLAN:
			ZCService zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			ZCServicePlan zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
			Service_Plan sPlan = zcservicePlan.getServicePlan(prodLinkName);
			compId = sPlan.getServicePlanId();
			dispName = sPlan.getName();
			createdTime = sPlan.getCreatedDatetime();
			modifiedTime = sPlan.getModifiedDatetime();
			break;
		case FEATURE:
			zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
			Service_Feature sFeat = zcservicePlan.getServiceFeature(prodLinkName);
			compId = sFeat.getServiceFeatureId();
			dispName = sFeat.getName();
			createdTime = sFeat.getCreatedDatetime();
			modifiedTime = sFeat.getModifiedDatetime();
			break;
		case LIMIT:
			zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
			Service_Limit sLimit= zcservicePlan.getServiceLimit(prodLinkName);
			compId = sLimit.getServiceLimitId();
			dispName = sLimit.getName();
			createdTime = sLimit.getCreatedDatetime();
			modifiedTime = sLimit.getModifiedDatetime();
			break;
		case EMAILTEMPLATE:
			Service_Template sTemp =MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId()).getZCServiceTemplates().getServiceTemplate(prodLinkName);
			compId = sTemp.getServiceTemplateId();
			dispName = sTemp.getTemplateName();
			createdTime = sTemp.getCreatedDatetime();
			modifiedTime = sTemp.getModifiedDatetime();
			break;
		default:
			break;
		}	
		request.setAttribute("prodCompId", compId);
		request.setAttribute("prodLinkName", prodLinkName);
		request.setAttribute("prodDispName", dispName);	
		request.setAttribute("prodParentCompId", parentCompId);
		request.setAttribute("prodParentCompLinkName", parentCompLinkName);
		request.setAttribute("prodParentCompDispName", parentCompDispName);
		request.setAttribute("prodCreatedTime", createdTime);
		request.setAttribute("prodModifiedTime", modifiedTime);
	}
	
	/**
	 * Normalises the app pair: after the first branch, zcApp is the production app and zcApp_sbox
	 * is its sandbox, or null if there is none. Exceptions are logged and rethrown.
	 */
	public static void setAppDetails(HttpServletRequest request , String scopeId, ZCApplication zcApp, ZohoCreatorBean zohoCreatorBean) throws Exception{
		try {
			ZCApplication zcApp_sbox =null;
			// A sandbox app is swapped for its production app, so every "_prod" attribute below
			// describes production.
			if (zcApp.isSandboxApp()) {
				zcApp_sbox=zcApp;
				Long appId_prod = SandboxUtil.getProductionAppId(zcApp_sbox.getApplicationId());
				zcApp = zohoCreatorBean.getApplication(appId_prod);
				request.setAttribute("givenAppIsSandbox",true);
			} else {
				
					DataObject sandboxDO = DataAccess.get("Sandbox", ZCCriteria.get(new Column("Sandbox", "APPLICATION_ID"), zcApp.getApplicationId(), 0));
					Row sandboxRow = sandboxDO.getRow("Sandbox");
					// A production app without a Sandbox row leaves zcApp_sbox null, and the
					// "_sbox" attributes are not set.
					if (sandboxRow != null) {
						Long appId_sbox = (Long) sandboxRow.get("SANDBOX_APPLICATION_ID");
						zcApp_sbox = zohoCreatorBean.getApplication(appId_sbox);
						
					}
					request.setAttribute("givenAppIsSandbox",false);
			}
			request.setAttribute("appId_prod", zcApp.getApplicationId());
			request.setAttribute("dispName_prod", zcApp.getApplicationDisplayName());
			request.setAttribute("createdDate_prod", zcApp.getCreationDate());
			request.setAttribute("linkName_prod", zcApp.getApplicationLinkName());
			if(zcApp_sbox !=null){
			request.setAttribute("appId_sbox", zcApp_sbox.getApplicationId());
			request.setAttribute("dispName_sbox", zcApp_sbox.getApplicationDisplayName());
			request.setAttribute("createdDate_sbox", zcApp_sbox.getCreationDate());
			request.setAttribute("linkName_sbox", zcApp_sbox.getApplicationLinkName());
			}
			SelectQuery pkgQuery = new SelectQueryImpl(new Table("Installed_Packages"));
			// Installed packages are looked up by the production app id, whichever app was passed
			// in.
			pkgQuery.setCriteria(ZCCriteria.get(new Column("Installed_Packages", "APPLICATION_ID"), zcApp.getApplicationId(), 0));
			pkgQuery.addSelectColumn(new Column("Installed_Packages", "PACKAGE_ID"));
			pkgQuery.addSelectColumn(new Column("Installed_Packages", "INSTALLED_PACKAGE_ID"));
			DataObject d = DataAccess.get(pkgQuery);
			// Only the first Installed_Packages row is used. With none, "pkgId", "versionsCount"
			// and "versionDetails" are not set.
			Row row = d.getRow("Installed_Packages");
			if (row != null) {
				Long pkgId = (Long) row.get("PACKAGE_ID");
				request.setAttribute("pkgId", pkgId);
				SelectQuery verQuery = new SelectQueryImpl(new Table("Package_Versions"));
				verQuery.setCriteria(ZCCriteria.get(new Column("Package_Versions", "PACKAGE_ID"), pkgId, 0));
				verQuery.addSelectColumn(new Column("Package_Versions", "PACKAGE_VERSION_ID"));
				verQuery.addSelectColumn(new Column("Package_Versions", "VERSION"));
				verQuery.addSelectColumn(new Column("Package_Versions", "NAME"));
				verQuery.addSelectColumn(new Column("Package_Versions", "CREATION_DATE"));
				DataObject do1 = DataAccess.get(verQuery);
				Iterator<Row> it = do1.getRows("Package_Versions");
				int versions = 0;
				// Each map holds vId, vNo, vName and vCreationDate. Callers add "status" and
				// "linkName" to these maps later.
				ArrayList<HashMap> vDetails = new ArrayList<HashMap>(); 
				
				while (it.hasNext()) {
					Row r = it.next();
					HashMap versionDetMap = new HashMap<String,Object>();
					versionDetMap.put("vId", (Long) r.get("PACKAGE_VERSION_ID"));
					versionDetMap.put("vNo", (String) r.get("VERSION"));
					versionDetMap.put("vName", (String) r.get("NAME"));
					versionDetMap.put("vCreationDate", (java.sql.Timestamp) r.get("CREATION_DATE"));
					vDetails.add(versionDetMap);
					versions++;
				}
				// This always equals the size of vDetails.
				request.setAttribute("versionsCount", versions);
				request.setAttribute("versionDetails", vDetails);
			}
		} 
		catch (Exception e){
			LOGGER.log(Level.SEVERE, "ERROR WHILE SETTING APP DETAILS");
			throw e;
		}
		
	}

    /**
     * Maps a package component type and id to a name for display. Each branch reads a different
     * store, and a missing entity there surfaces as an exception to the caller.
     */
    public static String getDisplayName(int componentType, Long componentId, ZCApplication zcapp) throws Exception {
        String dispName = null;
        com.zoho.creator.packages.util.PackageConstants.PackageComponentType packageComponentType = com.zoho.creator.packages.util.PackageConstants.PackageComponentType.fromValue(componentType);
        switch (packageComponentType) {
            case SECTION:
                dispName = zcapp.getApplicationPageEntity(componentId).getPageName();
                break;

            case FORM:
            case FORMSUCCESS:
            case FORMAUTOMATION:
            case FORMADDONLOAD:
            case FORMADDONVALIDATE:
            case FORMADDONSUCCESS:
            case FORMEDITONLOAD:
            case FORMEDITONVALIDATE:
            case FORMEDITONSUCCESS:
            case FORMDELETEONVALIDATE:
            case FORMDELETEONSUCCESS:
            case FORMPAYMENT:
            case PAGE:
            case PAGEC5:
            case REPORT:
            case PHONE_REPORT:
            case TABLET_REPORT:
                dispName = zcapp.getPageComponentDisplayName(componentId);
                break;

            case FORMFIELD:
            case FORMFORMULAFIELD:
            case FORMLOOKUPFIELD:
            case FORMBIDIRECTIONALLOOKUPFIELD:
            case FORMSUBFORMFIELD:
            case FORMSUBFORMLOOKUPFIELD:
            case FORMFIELDONCHANGE:
            case FORMFIELDONUPDATE:
            case FORMSUBFORMFIELDONADDROW:
            case FORMSUBFORMFIELDONDELETEROW:
            case FORMZIAFIELD:
                ZCFormField zcformField = MetaManagerBeanImpl.getInstance().getFormField(componentId);
                dispName = zcformField.getDisplayName();
                break;

            case FORMBUTTON:
            case FORMBUTTONONCLICK:
                Criteria criteria = ZCCriteria.get(new Column("Form_Button", "BUTTON_ID"), componentId, 0);//No I18N
                // A button has no display name of its own here. The name of the form that owns the
                // button is returned.
                Row row = AppCreatorUtil.getCachedPer().get("Form_Button", criteria).getRow("Form_Button");//No I18N
                Long formID = (Long) row.get("FORM_ID");//No I18N
                ZCForm zcForm = MetaManagerBeanImpl.getInstance().getForm(formID);
                dispName = zcForm.getDisplayName();
                break;

            case SCHEDULEC5:
            case FORMWORKFLOWC5:
                dispName = MetaManagerBeanImpl.getInstance().getWorkflow(componentId).getDisplayName();
                break;

            case SCHEDULECUSTOM:
            case SCHEDULEFORM:
                Criteria cr = ZCCriteria.get(new Column("ZC_Event", "EVENT_ID"), componentId, 0);//No I18N
                DataObject dataObject = DataAccess.get("ZC_Event", cr);//No I18N
                Row rw = dataObject.getRow("ZC_Event");//No I18N
                dispName = (String) rw.get("EVENT_NAME");//No I18N
                break;

            // Feature, plan and limit ids are resolved through the app's service and its service
            // plan, so the app must have a service.
            case FEATURE:
                ZCService zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                ZCServicePlan zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
                dispName = zcservicePlan.getServiceFeature(componentId).getName();
                break;

            case PLAN:
                zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
                dispName = zcservicePlan.getServicePlan(componentId).getName();
                break;

            case LIMIT:
                zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
                dispName = zcservicePlan.getServiceLimit(componentId).getName();
                break;

            case EMAILTEMPLATE:
                dispName = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId()).getZCServiceTemplates().getServiceTemplate(componentId).getTemplateName();
                break;

            // These types apply to the whole app, so the app's display name stands in for a
            // component name.
            case SECTIONORDER:
            case FORMFIELDORDERPATCH:
            case CUSTOMIZE:
                dispName = zcapp.getApplicationDisplayName();
                break;

            case API:
                Criteria cri = ZCCriteria.get(new Column("Service_API", "SERVICE_API_ID"), componentId, 0);//No I18N
                row = DataAccess.get("Service_API", cri).getRow("Service_API");//No I18N
                dispName = (String) row.get("END_POINT");//No I18N
                break;

            case CUSTOMACTION:
                DataObject dobj = DataAccess.get("View_Function", ZCCriteria.get(new Column("View_Function", "FUNCTION_ID"), componentId, 0));
                Row functionRow = dobj.getFirstRow("View_Function");
                dispName = (String) functionRow.get("DISPLAY_NAME");
                break;
            case FORMRECORDSUMMARY:
                ZCRecordTemplate zctemplate = ZCRecordTemplateImpl.getInstance(componentId);
                dispName = zctemplate.getDisplayName();
                break;
            case FUNCTION:
                if (BusinessUtil.isNewPopulation()) {
                    dispName = zcapp.getCompleteFunctionName(componentId);
                } else {
                    dispName = CommonUtil.getAppWorkflowName(zcapp.getApplicationId(), componentId);
                }
                // Both lookups may return the workflow name with the "thisapp." prefix. It is
                // dropped so "thisapp.notify" is shown as "notify".
                if (dispName.startsWith("thisapp.")) {
                    dispName = dispName.replace("thisapp.", "");
                }
                break;

            // Settings that exist once per app get fixed labels instead of a lookup.
            case THEME:
                dispName = "theme";
                break;

            case ICON:
                dispName = "icon";
                break;

            case PROFILE:
                dispName = zcapp.getResource().getProfileEntity(componentId).getName();
                break;

            case CONTACTINFO:
                dispName = "contact_info";
                break;

            case LOGO:
                dispName = "logo";
                break;

            case PREFERENCES:
                dispName = "preferences";
                break;

            case BASICSETTINGS:
                dispName = "basic_settings";
                break;

            case SIGNUP_HANDLER:
            case PAYMENT_HANDLER:
            case PLAN_HANDLER:
                // Handler components are named by the handler type's string value, not by the
                // function they point to.
                zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                Service_Handler_Functions handler = zcservice.getZCServiceHandlers().getServiceHandlerFunctionByFunctionId(componentId);
                ZCPScriptConstants.ServiceHandlerType handlerType = ZCPScriptConstants.ServiceHandlerType.fromValue(handler.getType());
                dispName = handlerType.getStringValue();
                break;

            case CUSTOMDOMAIN:
                dispName = "custom_domain";
                break;

            case CUSTOMLAYOUTSETTINGS:
                ZCService zcService = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                Service_Live serviceLive = zcService.getZCServiceLive().getServiceLiveEntity();
                dispName = serviceLive.getLiveAppName();
                break;

            case PLANORDER:
                dispName = "plan_order";
                break;

            case WIDGET:
                dispName = WidgetsUtil.getWidgetInfo(componentId).getAppName();
                break;

            case SECTIONC5:
            case MOBILE_SECTION:
            case TABLET_SECTION:
                dispName = zcapp.getApplicationSectionEntity(componentId).getSectionName();
                break;

            // Types with no case here return null, so callers must accept a null name.
            default:
                break;
        }
        return dispName;
    }

    /**
     * Gets app details
     */
    @Override
    public void appQueryPageHelper(HttpServletRequest request, String scopeId, String appLinkName) {

        try {
            // Any failure, including a null scopeId, is only logged with a fixed message. The
            // request is then left without app details and the caller gets no signal.
            ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", scopeId.toString());
            ZCApplication zcApp = zohoCreatorBean.getApplication(appLinkName);
            setAppDetails(request, scopeId, zcApp, zohoCreatorBean);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ERROR WHILE QUERYING APP DETAILS");
        }
    }

    /**
     * Re-runs a failed data-migration schedule chain for the apps behind the given schedule id.
     */
    @Override
    public void triggerADLMScheduleHelper(Long failureScheduleId, HttpServletResponse response) throws Exception {
        // Stays "Error" unless every step succeeds. A missing schedule row, a failed lookup or a
        // failed trigger all end in the catch and leave this value.
        String toreturn = "Error";
        try {
            SelectQuery query = new SelectQueryImpl(new Table("App_Publish_System_Schedule"));//No I18N
            query.addSelectColumn(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"));//No I18N
            query.addSelectColumn(new Column("App_Publish_System_Schedule", "SCHEDULE_STATUS"));//No I18N
            query.addSelectColumn(new Column("App_Publish_System_Schedule", "MODULE_TYPE"));//No I18N
            query.setCriteria(ZCCriteria.get(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"), failureScheduleId, 0));//No I18N
            DataObject appPublishSchedDObj = AppCreatorUtil.getPersistence().get(query);
            Row appPublishSchedRow = appPublishSchedDObj.getRow("App_Publish_System_Schedule");

            ADLMScheduleTask.ADLMTaskInput adlmTaskInput;
            // MODULE_TYPE decides how the task input is read: ADLM schedules use their own reader,
            // every other module type uses the generic one.
            if(appPublishSchedRow.getInt("MODULE_TYPE") == AppPublishSystemSchedule.ModuleType.ADLM.getValue()){//No I18N
                adlmTaskInput = ADLMScheduleTask.getADLMTaskInputFromADLMSchedule(failureScheduleId);
            }
            else{
                adlmTaskInput = ADLMScheduleTask.getADLMTaskInput(failureScheduleId);
            }
            LOGGER.log(Level.SEVERE, "DM Schedule Inputs : App_IDs = {0} - Is_New_Data_Model = {1}", new Object[]{adlmTaskInput.getAppIds(), adlmTaskInput.isNewDMScheduleModel()});

            // The schedule row is set back to YET_TO_START before any chain is triggered, and only
            // written when its status differs, so an already pending row costs no update.
            if (appPublishSchedRow.getInt("SCHEDULE_STATUS") != AppPublishSystemSchedule.Status.YET_TO_START.getValue()) {
                appPublishSchedRow.set("SCHEDULE_STATUS", AppPublishSystemSchedule.Status.YET_TO_START.getValue());
                appPublishSchedDObj.updateRow(appPublishSchedRow);
                AppCreatorUtil.getPersistence().update(appPublishSchedDObj);
            }

            if (adlmTaskInput.isNewDMScheduleModel()) {
                // The new data model restarts the chain from one less than the current sequence
                // number, e.g. 2 when the stored sequence is 3, and then locks live mode for the
                // same apps.
                ADLMScheduleUtil.triggerNextSchedule(adlmTaskInput.getAppIds(), (adlmTaskInput.getCurrentSequenceNo() - 1));
                EnvironmentLockAPI.lockAppLiveMode(adlmTaskInput.getAppIds());
            } else {
                // Old-model schedules hand off to the post-install processor for their module
                // type. Live mode is locked only when that processor reports schedules for the
                // apps.
                NewPackageModelConstants.ADLMPostProcessModules ppModule = NewPackageModelConstants.ADLMPostProcessModules.fromScheduleModuleConstantsValue(appPublishSchedRow.getInt("MODULE_TYPE"));
                PostInstallationProcessor modObj = ppModule.getPostInsProcessor();
                if (modObj.hasSchedules(adlmTaskInput.getAppIds())) {
                    LOGGER.log(Level.SEVERE, "ADLM Schedule Chain Triggered");
                    modObj.triggerSchedule(adlmTaskInput.getAppIds(), 20000L);
                    EnvironmentLockAPI.lockAppLiveMode(adlmTaskInput.getAppIds());
                }
            }
            toreturn = "Success";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        // The body is written outside the try, so the caller gets "Success" or "Error" whatever
        // happens above. Only a failure while writing propagates.
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(toreturn);
        response.getWriter().close();
    }

    /**
     * Deletes migration schedules of the given apps. appIds must not be null. A null or empty
     * scheduleIds list removes every matching schedule of those apps. deleteSuccessOnly further
     * limits deletion to SUCCESS rows.
     */
    @Override
    public void deleteDataMigrationSchedules(HttpServletResponse response,List<Long> appIds, List<Long> scheduleIds, boolean deleteSuccessOnly) throws Exception {
        DeleteQuery deleteQuery = new DeleteQueryImpl("App_Publish_System_Schedule");
        Criteria criteria = ZCCriteria.get(new Column("App_Publish_System_Schedule", "APPLICATION_ID"), appIds.toArray(), 8);
        if(scheduleIds != null && !scheduleIds.isEmpty()) {
            criteria = criteria.and(ZCCriteria.get(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"), scheduleIds.toArray(), 8));
        }
        if(deleteSuccessOnly) {
            criteria = criteria.and(ZCCriteria.get(new Column("App_Publish_System_Schedule", "SCHEDULE_STATUS"), AppPublishSystemSchedule.Status.SUCCESS.getValue(), 0));
        }
        deleteQuery.setCriteria(criteria);
        // The reported count is whatever the delete removed, so zero means no row matched all
        // conditions.
        int deletedSchedulesCount = DataAccess.delete(deleteQuery);
        PrintWriter writer = response.getWriter();
        writer.print(String.format("Deleted %d schedule entries", deletedSchedulesCount));
        writer.close();
    }

    /**
     * Turns each row of the caller's query into a map. The query must select LINK_NAME,
     * APPLICATION_ID, VERSION_NO, STATUS, BLOCKING_APPLICATION_ID and TYPE, and the
     * try-with-resources closes the data set even when reading fails.
     */
    @Override
    public List<Map<String, Object>> installAppProgressHelper(SelectQuery selectQuery) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)) {
            while (dataSet.next()) {
                Map<String, Object> row = new HashMap<>();
                row.put("appLinkName", dataSet.getValue("LINK_NAME"));
                row.put("appId", dataSet.getValue("APPLICATION_ID"));
                row.put("version", dataSet.getValue("VERSION_NO"));
                row.put("status", dataSet.getValue("STATUS"));
                row.put("blockingAppId", dataSet.getValue("BLOCKING_APPLICATION_ID"));
                // statusDef is added only when TYPE is present. TYPE and STATUS must hold Integer
                // values for these casts.
                if (dataSet.getValue("TYPE") != null) {
                    EnvironmentUtil.EnvironmentType environmentType = EnvironmentUtil.EnvironmentType.getEnvironmentType((Integer) dataSet.getValue("TYPE"));
                    // The same STATUS number means different things per environment: development
                    // apps use DevAppStatus, all others use ProgressInfo.
                    if (environmentType == EnvironmentUtil.EnvironmentType.DEVELOPMENT) {
                        row.put("statusDef", EnvironmentUtil.DevAppStatus.getDevAppStatus((Integer) dataSet.getValue("STATUS")).toString());
                    } else {
                        row.put("statusDef", EnvironmentUtil.ProgressInfo.getProgressInfo((Integer) dataSet.getValue("STATUS")).toString());
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

	@Override
	public void downloadPkgVersZipHelper(HttpServletRequest httpServletRequest,HttpServletResponse httpServletResponse) throws Exception{
	    String scopeIDStr = null;
	    Long pkgID = null;
	    String context = null;
	    JSONObject packages = null;
	    
	    if( httpServletRequest.getInputStream().available() > 0 || httpServletRequest.getParameter("pkgID") == null ){
	    	byte[] ip = AppCreatorUtil.readStream(httpServletRequest.getInputStream());
	    	String inputString = new String(ip);
			JSONObject inputJson = new JSONObject(inputString);
			scopeIDStr = inputJson.optString("scopeID");
			context = inputJson.optString("context");
			packages = inputJson.optJSONObject("packages");
	    }else{
	    	
			scopeIDStr = httpServletRequest.getParameter("scopeID");
			pkgID = Long.valueOf(httpServletRequest.getParameter("pkgID"));
	    }
	    Objects.requireNonNull(scopeIDStr);
		BufferedOutputStream bufferOPStreamObj = null;
	    ZipOutputStream zipOPStreamObj = null;
	    try {
	    	String file_RootFolderName = null;
	    	
	    	if(pkgID == null && packages != null) {
	    		String packageName = packages.getString("title");
	    		if(packageName.length() >= 50) {
	    			packageName = packageName.substring(0, 50);
	    		}
	    		file_RootFolderName = packageName;
	    		zipOPStreamObj = initZIPStream(packageName, httpServletResponse);
	    		if(packages.has("appversions")) {
	    			JSONArray appversionJSON = packages.getJSONArray("appversions");
	    			for(int index = 0; index < appversionJSON.length(); index++) {
	    				JSONObject eachAppVersion = appversionJSON.getJSONObject(index);
	    				String appLinkName = eachAppVersion.optString("applinkname");
	    				String version = eachAppVersion.optString("version");
	    				String zfsFilePath = null;
	    				String eachAppVersionFileName = null;
	    				
	    				if("Stage" .equalsIgnoreCase(context)) {
	    					Long stageAppID = AppCreatorUtil.getAppId(appLinkName, scopeIDStr);
		    				Long devAppId = EnvironmentUtil.getPreviousEnvironmentApp(stageAppID);
		    				zfsFilePath = ADLMFileStorageUtil.VersionFileNames.PKG_MASTER_FILE.getFileName(new Object[]{devAppId, version});
		    				eachAppVersionFileName = String.format("%s/pts_%s_%s.zip", file_RootFolderName, appLinkName, version);
	    				}else if("Production".equalsIgnoreCase(context)) {
	    					Long devAppId = EnvironmentUtil.getDevAppIdFromProdAppLinkName(appLinkName);
		    				zfsFilePath = ADLMFileStorageUtil.VersionFileNames.PKG_MASTER_FILE.getFileName(new Object[]{devAppId, version});
	    					eachAppVersionFileName = String.format("%s/ptp_%s_%s.zip", file_RootFolderName, appLinkName, version);
	    				}else if("Development".equalsIgnoreCase(context)) {
	    					Long developementAppID = AppCreatorUtil.getAppId(appLinkName, scopeIDStr);
		    				zfsFilePath = ADLMFileStorageUtil.VersionFileNames.PKG_MASTER_FILE.getFileName(new Object[]{developementAppID, version});
		    				eachAppVersionFileName = String.format("%s/%s_%s.zip", file_RootFolderName, appLinkName, version);
	    				}
	    				writeToZIPStream(zipOPStreamObj, zfsFilePath, eachAppVersionFileName);
	    			}
	    		}
	    	}else if(pkgID != null){
	    		DeploymentPackageMeta depPkgMeta = DeploymentPackageMetaImpl.getInstance(pkgID);
				LinkedHashMap<Long, DeploymentAppVersion> versionMap = depPkgMeta.getVersionsMap();
				if(!versionMap.isEmpty()) {
					
					String packageName = depPkgMeta.getName();
					if(packageName.length() >= 50) {
						packageName = packageName.substring(0, 50);
					}
					
					file_RootFolderName = String.format("%s_%s", packageName, pkgID);
					zipOPStreamObj = initZIPStream(file_RootFolderName, httpServletResponse);
					for(Map.Entry<Long, DeploymentAppVersion> each : versionMap.entrySet()) {
						Long appID = each.getKey();
						DeploymentAppVersion depAppVersionBean = each.getValue();
						String zfsFilePath = depAppVersionBean.getFilePath();
						Long prodAppID = EnvironmentUtil.getBaseAppID(appID);
						String prodAppLinkName = AppCreatorUtil.getAppLinkName(prodAppID);
						String eachAppVersionFileName = String.format("%s/%s_%s_%s.zip", file_RootFolderName, prodAppLinkName, prodAppID, depAppVersionBean.getVersion().toString());
						
						writeToZIPStream(zipOPStreamObj, zfsFilePath, eachAppVersionFileName);
					}
				}
	    	}
	    	
	    	
			httpServletResponse.setHeader("status", "success");
		} catch (Throwable e) { 
			LOGGER.log(Level.SEVERE, "Error while constructing the zip:::" + e.getMessage(), e);
			httpServletResponse.setHeader("status", "failure");
			if(httpServletResponse.isCommitted()) {
				// leave the archive unfinished so a partial download is not read as complete
				zipOPStreamObj = null;
				throw new Exception(e);
			}
		} finally {
			try {
				if (zipOPStreamObj != null) {
					zipOPStreamObj.flush();
					zipOPStreamObj.close();
				}
				if (bufferOPStreamObj != null) {
					bufferOPStreamObj.flush();
					bufferOPStreamObj.close();
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Error while constructing the zip", e);
			}
		}
	}
	
	public static void writeToZIPStream(ZipOutputStream zipOPStreamObj, String zfsFilePath, String eachAppVersionFileName) {
		InputStream zfsFileIPStream = null;
		try {
			zfsFileIPStream = (CreatorFileAPI.getInstance().getFile(zfsFilePath));
			ZipEntry eachAppVersionFile = new ZipEntry(eachAppVersionFileName);
			zipOPStreamObj.putNextEntry(eachAppVersionFile);
			zipOPStreamObj.write(AppCreatorUtil.readStream(zfsFileIPStream));
			zipOPStreamObj.closeEntry();
		}catch(Throwable e) {
			throw new RuntimeException(e);
		}finally {
			if(zfsFileIPStream != null) {
				try {
					zfsFileIPStream.close();
				} catch (IOException e) {
					LOGGER.log(Level.SEVERE, e.getMessage(),e);
				}
			}
		}
	}
	
	public static ZipOutputStream initZIPStream(String file_RootFoldername, HttpServletResponse httpServletResponse) throws Exception{
		String fileName = String.format("%s.zip", file_RootFoldername);
		
		httpServletResponse.setContentType("application/zip");
		String headerFileName = toHeaderFileName(fileName);
		httpServletResponse.setHeader("Content-Disposition", "attachment;filename=\""+ headerFileName +"\"");
		httpServletResponse.setHeader("fileName", headerFileName);
		httpServletResponse.setCharacterEncoding("UTF-8");
		OutputStream outstream = httpServletResponse.getOutputStream();
		ZipOutputStream zipOPStreamObj = new ZipOutputStream(new BufferedOutputStream(outstream));
		zipOPStreamObj.setMethod(ZipOutputStream.DEFLATED);
		String rootFolderName = String.format("%s/", file_RootFoldername);
		ZipEntry rootEntry = new ZipEntry(rootFolderName);
		zipOPStreamObj.putNextEntry(rootEntry);
		zipOPStreamObj.closeEntry();
		return zipOPStreamObj;
	}
	
	private static String toHeaderFileName(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (char c : name.toCharArray()) {
			sb.append(Character.isISOControl(c) || c == '"' || c == '\\' ? '_' : c);
		}
		return sb.toString();
	}
	
	@Override
	public String getPackagesDetailsHelper(HttpServletRequest request, HttpServletResponse response, String spaceId)
	{
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			spaceId = request.getParameter("sharedBy");
			MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
			Long prodEnvId = mmb.getEnvironments().getProductionEnvironment().getEnvironmnetID();
			JSONArray notDeployedArr = new JSONArray();
			JSONArray deployedArr = new JSONArray();
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Deployment_Package"));
			selectQuery.addSelectColumn(new Column("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"));
			selectQuery.addSelectColumn(new Column("Deployment_Package", "NAME"));
			selectQuery.addSelectColumn(new Column("Deployment_Package", "DESCRIPTION"));
			selectQuery.addSelectColumn(new Column("Deployment_Package", "CREATED_DATETIME"));
			selectQuery.addJoin(new Join(
					"Deployment_Package",
					"Installed_Package",
					new String[]
					{ "DEPLOYMENT_PACKAGE_ID" },
					new String[]
					{ "DEPLOYMENT_PACKAGE_ID" }, 2));
			selectQuery.addSelectColumn(new Column("Installed_Package", "INSTALLED_PACKAGE_ID"));
			selectQuery.addSelectColumn(new Column("Installed_Package", "DEPLOYMENT_PACKAGE_ID"));
			selectQuery.addSelectColumn(new Column("Installed_Package", "ENVIRONMENT_ID"));
			selectQuery.addSelectColumn(new Column("Installed_Package", "CREATED_DATETIME"));
			selectQuery.addJoin(new Join(
					"Installed_Package",
					"Deployment_App_Version",
					new String[]
					{ "DEPLOYMENT_PACKAGE_ID" },
					new String[]
					{ "DEPLOYMENT_PACKAGE_ID" }, 2));
			selectQuery.addSelectColumn(new Column("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"));
			selectQuery.addSelectColumn(new Column("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"));
			selectQuery.addSelectColumn(new Column("Deployment_App_Version", "APPLICATION_ID"));
			selectQuery.addSelectColumn(new Column("Deployment_App_Version", "VERSION_NO"));
			selectQuery.addJoin(Deployment_App_Version.getReversedApplicationIdJoin(2));
			selectQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
			selectQuery.addSelectColumn(new Column("WebApplication", "LINK_NAME"));
			selectQuery.addSortColumn(new SortColumn("Deployment_Package", "CREATED_DATETIME", false));
			String appIdStr = request.getParameter("appId");
			if(appIdStr != null && !appIdStr.isEmpty()) {
				long applicationId = Long.parseLong(appIdStr);
				SelectQuery pkgIdsQuery = new SelectQueryImpl(new Table("Deployment_App_Version"));
				pkgIdsQuery.addSelectColumn(new Column("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"));
				pkgIdsQuery.addSelectColumn(new Column("Deployment_App_Version", "APPLICATION_ID"));
				pkgIdsQuery.addJoin(Deployment_App_Version.getReversedDeploymentPackageIdJoin(2));
				pkgIdsQuery.addSelectColumn(new Column("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"));
				pkgIdsQuery.addSortColumn(new SortColumn("Deployment_Package", "CREATED_DATETIME", false));
				pkgIdsQuery.setCriteria(ZCCriteria.get(new Column("Deployment_App_Version", "APPLICATION_ID"), applicationId, 0));
				pkgIdsQuery.setRange(new Range(0, 200));
				DataObject appDepPkgDataObject = DataAccess.get(pkgIdsQuery);
				if( appDepPkgDataObject.isEmpty() ) {
					request.setAttribute("notDeployed", notDeployedArr);
					request.setAttribute("deployed", deployedArr);
					return "success";
				}
				Iterator<Row> rows = appDepPkgDataObject.getRows("Deployment_Package");
				List<Long> depPkgIds = new ArrayList<>();
				rows.forEachRemaining( r -> {
					depPkgIds.add((Long) r.get("DEPLOYMENT_PACKAGE_ID"));
				});
				selectQuery.setCriteria(ZCCriteria.get(new Column("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"), depPkgIds.toArray(new Long[]{}), 8));
			}else {
				selectQuery.setRange(new Range(0, 200));
			}
			DataObject dataObject = DataAccess.get(selectQuery);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd hh:mm a");
			Iterator<Row> rows = dataObject.getRows("Deployment_Package");
			while (rows.hasNext())
			{
				Row dpRow = rows.next();
				long dpId = (Long) dpRow.get("DEPLOYMENT_PACKAGE_ID");
				JSONArray apps = new JSONArray();
				Iterator<Row> davRows = dataObject.getRows("Deployment_App_Version", ZCCriteria.get(new Column("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"), Long.valueOf(dpId), 0));
				while (davRows.hasNext())
				{
					Row davRow = davRows.next();
					JSONObject app = new JSONObject();
					app.put("version", davRow.get("VERSION_NO"));
					Row waRow = dataObject.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "APPLICATION_ID"), davRow.get("APPLICATION_ID"), 0));
					app.put("linkName", waRow.get("LINK_NAME"));
					app.put("appId", davRow.get("APPLICATION_ID"));
					app.put("avId", davRow.get("DEPLOYMENT_APP_VERSION_ID"));
					apps.put(app);
				}
				JSONObject dpJson = new JSONObject();
				dpJson.put("pkgId", dpId);
				dpJson.put("title", dpRow.get("NAME"));
				dpJson.put("desc", dpRow.get("DESCRIPTION"));
				dpJson.put("cTime", sdf.format(new Date(((Long) dpRow.get("CREATED_DATETIME")).longValue())));
				dpJson.put("cTimeEp", ((Long) dpRow.get("CREATED_DATETIME")).longValue());
				dpJson.put("apps", apps);
				Row ipRow = dataObject.getRow("Installed_Package", ZCCriteria.get(new Column("Installed_Package", "DEPLOYMENT_PACKAGE_ID"), Long.valueOf(dpId), 0).and(ZCCriteria.get(new Column("Installed_Package", "ENVIRONMENT_ID"), prodEnvId, 0)));
				if (ipRow != null)
				{
					dpJson.put("pTime", sdf.format(new Date(((Long) ipRow.get("CREATED_DATETIME")).longValue())));
					dpJson.put("pTimeEp", ((Long) ipRow.get("CREATED_DATETIME")).longValue());
					deployedArr.put(dpJson);
				}
				else
					notDeployedArr.put(dpJson);
			}
			request.setAttribute("notDeployed", notDeployedArr);
			request.setAttribute("deployed", deployedArr);
			return "success";
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			if(out != null) {
				out.println("error");
			}
		}
		return "error";
	}
	
	
	  @Override
	  public void delEnvLock(HttpServletRequest request, HttpServletResponse response)
	  {
	    try
	    {
	      String scopeId = request.getParameter("sharedBy");
	      String environmentId = Objects.toString(request.getParameter("envId"), "").trim();
	      boolean allEnvironments = Boolean.parseBoolean(request.getParameter("allEnvironments"));
	      if (allEnvironments)
	      {
	        EnvironmentsMeta zcenvironments = MetaManagerBeanImpl.getInstance().getEnvironments();
	        Iterator<Environment> envIter = zcenvironments.getEnvironments();
	        while (envIter.hasNext()) {
	          Environment env = envIter.next();
	          // development environments are never unlocked here
	          if (env.isDevelopmentEnvironment()) {
	            continue;
	          }
	          EnvironmentLockAPI.blindlyUnlockEnvironment(Long.valueOf(scopeId), env.getEnvironmnetID());
	        }
	        LOGGER.log(Level.SEVERE, "[DELETE_ENVIRONMENT_LOCK] SCOPEID - {0} :: All Environments", scopeId);
	      }
	      else
	      {
	        EnvironmentLockAPI.blindlyUnlockEnvironment(Long.valueOf(scopeId), Long.valueOf(environmentId));
	        LOGGER.log(Level.SEVERE, "[DELETE_ENVIRONMENT_LOCK] SCOPEID - {0} :: Environment ID - {1}", new String[] { scopeId, environmentId });
	      }
	      response.getWriter().print("Success");
	    }
	    catch (Exception exp)
	    {
	      LOGGER.log(Level.SEVERE, "[DELETE_ENVIRONMENT_LOCK] Exception :: ", exp);
	    }
	  }

    /**
	 * Writes the generated scripts of two app versions as JSON for diffing.
	 *
	 * @param request
	 * httpservlet request
	 *
	 * @param response
	 * httpservlet response
     */
    @Override
	public void getEnvAppDiff( HttpServletRequest request, HttpServletResponse response ) throws Exception {
		JSONObject toRet                         = new JSONObject();

		try {
			String scopeId                       = request.getParameter( "scopeId"      );
			String prodAppName                   = request.getParameter( "appName"      );
			String diff_between                  = request.getParameter( "diff_between" );

			String sourceAppname                 = prodAppName;
			String destAppName                   = prodAppName;
			String source_ds_name                = "Development"; // Default Diff cases.
			String dest_ds_name                  = "Stage";

			List<String> appLinkNamesEditAccessCheck = new ArrayList<>();

			if ( "development".equals( diff_between ) ) {
				sourceAppname                    = EnvironmentUtil.getEnvironmentAppLinkName( prodAppName, EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName() );
				destAppName                      = EnvironmentUtil.getEnvironmentAppLinkName( prodAppName, EnvironmentUtil.EnvironmentType.STAGE.getEnvLinkName() );
				appLinkNamesEditAccessCheck.add( prodAppName );
			} else if ( "stage".equals( diff_between ) ) {  // stage_diff
				sourceAppname                    = EnvironmentUtil.getEnvironmentAppLinkName( prodAppName, EnvironmentUtil.EnvironmentType.STAGE.getEnvLinkName() );
				source_ds_name                   = "Stage";
				dest_ds_name                     = "Production";
				appLinkNamesEditAccessCheck.add( prodAppName );
			} else if ( "app_diff".equals( diff_between ) ) { // app_diff
				String[] appLinkNames            = prodAppName.split( "," );
				sourceAppname                    = source_ds_name = appLinkNames[ 0 ];
				destAppName                      = dest_ds_name = appLinkNames[ 1 ];
				appLinkNamesEditAccessCheck.add( sourceAppname );
				appLinkNamesEditAccessCheck.add( destAppName );
			}

			ZohoCreatorBean zcBean               = AppCreatorUtil.getZohoCreatorBean( scopeId );
			Long souceAppID                      = zcBean.getApplicationId( sourceAppname     );
			Long destAppID                       = zcBean.getApplicationId( destAppName       );

			HashMap hmap                        = null;
			try {
				hmap                             = zcBean.getApplicationString( souceAppID, false, scopeId, false );
				String source_ds                 = ( String ) hmap.get( "genAppScript" );
				toRet.put( "source_ds", source_ds );
			} catch ( GenerateApplicationException genExcep ) {
				toRet.put( "source_ds", AppScriptUtil.getDeepStackTraceString( genExcep.GetRootException() ) );
			} catch( Exception e ) {
				toRet.put( "source_ds", AppScriptUtil.getDeepStackTraceString( e ) );
			}

			try {
				hmap                             = zcBean.getApplicationString( destAppID, false, scopeId, false );
				String dest_ds                   = ( String ) hmap.get( "genAppScript" );
				toRet.put( "dest_ds", dest_ds );
			} catch ( GenerateApplicationException genExcep ) {
				toRet.put( "dest_ds", AppScriptUtil.getDeepStackTraceString( genExcep.GetRootException() ) );
			} catch( Exception e ) {
				toRet.put( "dest_ds", AppScriptUtil.getDeepStackTraceString( e ) );
			}

			toRet.put( "source_ds_name", source_ds_name );
			toRet.put( "dest_ds_name", dest_ds_name );
			toRet.put( "status", "success" );
		} catch ( Exception exp ) {
			LOGGER.log( Level.SEVERE, " Diff Viewer Exception :: ", exp );
			toRet.put( "status", "failure" ).put( "failure_msg", exp.getMessage() );
		}

		response.setContentType( "application/json" );
		response.setCharacterEncoding( "UTF-8" );
		response.getWriter().write( toRet.toString() );
		response.getWriter().close();
	}

    /**
	 * Updates the status of an environment app.
	 *
	 * @param scopeId current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param appId id of the Deployable app.
	 *
	 * @param newStatus new status update of the Deployable.
	 */

    @Override
	public void updateEnvAppStatus( String scopeId, long appId, int newStatus ) {
		try {
            UpdateQuery updateQuery = new UpdateQueryImpl( "App_Environment" );
			updateQuery.setCriteria(ZCCriteria.get(new Column("App_Environment", "APPLICATION_ID"), appId, 0));
			updateQuery.setUpdateColumn( "STATUS", newStatus );
			AppCreatorUtil.getPersistence().update( updateQuery );
		} catch( Exception e ) {
			LOGGER.log( Level.SEVERE, e.getMessage(), e );
		}
	}

    /**
	 * Updates the status of a web application.
	 *
	 * @param scopeId current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param appId id of the Deployable app.
	 *
	 * @param newStatus new status update of the Deployable.
	 */

    @Override
	public void updateWebAppStatusHelper( String scopeId, long appId, int newStatus ) {
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl( "WebApplication" );
			updateQuery.setCriteria(ZCCriteria.get(new Column("WebApplication", "APPLICATION_ID"), appId, 0));
			updateQuery.setUpdateColumn( "STATUS", newStatus );
			AppCreatorUtil.getPersistence().update( updateQuery );
		} catch( Exception e ) {
			LOGGER.log( Level.SEVERE,  e.getMessage(), e );
		}
	}

    /**
	 * Builds the dependency tree of a component and pushes it onto the value stack.
	 *
	 * @param spaceId current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param request The HTTP request object; receives the error message on failure.
	 *
	 * @return returns "SUCCESS" or "ERROR".
	 */

    @Override
	public String getCompRelationshipsHelper( String spaceId, HttpServletRequest request, String appLinkName, String componentId, String componentEnum ) throws Exception {
		//Suppose A depends on B and C then these values are updated in different maps as:
			//Dependency Map = {A={B, C}, B={}, C={}};
			//AppNameMap = {B=AppKey, C=AppKey}
			//ALl COmponent Details = {A={JSON}, B={JSON}, C={JSON}}
		org.json.simple.JSONObject allComponentDetails   = new org.json.simple.JSONObject();
		org.json.simple.JSONObject patchList    = new org.json.simple.JSONObject(); // This is a map that stores component id to its display name ( linkname )
		PackageUtil.componentNode seed;
		try {
			JSONArray modifiedApps = EnvironmentUtil.getAppsForDeployment().getJSONArray("deployableslist");
			for (Object app: modifiedApps) {
				JSONObject inputJSON = new JSONObject();
				inputJSON.put("applinkname", app);
				inputJSON.put("modifiedapps", modifiedApps);
				JSONObject messJSON = SandboxAction.componentRelationshiptracker(inputJSON);
				JSONParser parser = new JSONParser();
				Object appDetails = parser.parse(String.valueOf(messJSON));
				org.json.simple.JSONObject appDetailsJSON = (org.json.simple.JSONObject) appDetails;
				org.json.simple.JSONObject appComponentDetails = (org.json.simple.JSONObject) appDetailsJSON.get("data");
				allComponentDetails.putAll(appComponentDetails);
				org.json.simple.JSONObject appPatchList = (org.json.simple.JSONObject) appDetailsJSON.get("patchlist");
				patchList.putAll(appPatchList);
			}

			HashMap<String, List<String>> dependencyMap2 = new HashMap<>();
			org.json.simple.JSONObject appNameMap = new org.json.simple.JSONObject(); // This is a map to store the dependents from other apps
			for (Object keyStr: allComponentDetails.keySet()) {
				org.json.simple.JSONObject valStr = (org.json.simple.JSONObject) allComponentDetails.get(keyStr);
				org.json.simple.JSONObject componentData = (org.json.simple.JSONObject) valStr;
				org.json.simple.JSONObject dependents = (org.json.simple.JSONObject) componentData.get("dependents");
				ArrayList<String> dependencies = new ArrayList<>();
				if (dependents != null) {
					for (Object key: dependents.keySet()) {
						dependencies.addAll((ArrayList<String>)dependents.get(key));
						if (!appLinkName.equals(key)) {
							for (Object i: (ArrayList<String>)dependents.get(key)) {
								appNameMap.put(i, key);
							}
						}
					}
					dependencyMap2.put((String)keyStr, dependencies);
				} else {
					ArrayList<String> emptyArr = new ArrayList<>();
					dependencyMap2.put((String)keyStr, emptyArr);
				}
			}
			String searchComponent = componentEnum + "#" + componentId;
			Map<String, Object> context = new HashMap<>();
			List<String> firstLevelDependencies = dependencyMap2.get(searchComponent);
			if (dependencyMap2.containsKey(searchComponent)) { // The component is known, so its dependency tree is built.
				seed = new PackageUtil.componentNode(searchComponent);
				ArrayList<String> visitedList = new ArrayList<String>();
				PackageUtil.getDependencies(seed, dependencyMap2, visitedList, firstLevelDependencies, seed);
				String resultStringTree = seed.toString(allComponentDetails, patchList, appNameMap);
				context.put("resultString", resultStringTree);
				String ans = PackageUtil.convertNodeToJson(seed, allComponentDetails, firstLevelDependencies);
				context.put("resultJSON", ans);
				context.put("linknameMap", patchList);
				context.put("appLinkName", appLinkName);
				context.put("appNameMap", appNameMap);
				ActionContext.getContext().getValueStack().push(context);
				return "SUCCESS";
			} else { // The component is not among the tracked components.
				context.put("resultMap", "NO DEPENDENCIES");
				ActionContext.getContext().getValueStack().push(context);
				return "SUCCESS";
			}
		}
		catch (Exception e) {
			request.setAttribute("msg", "ERROR");
			return "ERROR";
		}
	}

    /**
	 * Sets the data migration schedules of the given apps as request attribute "schedulesData".
	 *
	 * @param spaceId current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param request The HTTP request object that receives the schedules.
	 *
	 * @param appIds List Of AppIds.
	 */

    @Override
	public void getDataMigrationSchedules( String spaceId, HttpServletRequest request, List<Long> appIds ) throws Exception {
		JSONArray response = new JSONArray();
		SelectQuery selectQuery = new SelectQueryImpl( new Table( "App_Publish_System_Schedule" ) );
		selectQuery.addSelectColumn( new Column( "App_Publish_System_Schedule", "SCHEDULE_ID" ) );
		selectQuery.addSelectColumn( new Column( "App_Publish_System_Schedule", "APPLICATION_ID" ) );
		selectQuery.addSelectColumn( new Column( "App_Publish_System_Schedule", "SCHEDULE_STATUS" ) );
		selectQuery.addSelectColumn( new Column( "App_Publish_System_Schedule", "MODULE_TYPE" ) );
		selectQuery.addJoin( Form_System_Schedule_Sequence.getScheduleIdJoin( 2 ) );
		selectQuery.addSelectColumn( new Column( "Form_System_Schedule_Sequence", "SCHEDULE_ID" ) );
		selectQuery.addSelectColumn( new Column( "Form_System_Schedule_Sequence", "SEQUENCE_NUMBER" ) );
		selectQuery.addJoin( App_Publish_System_Schedule.getReversedScheduleIdJoin( 1 ) );
		selectQuery.addSelectColumn( new Column( "Scheduler_Task_Input", "SCHEDULE_ID" ) );
		selectQuery.addSelectColumn( new Column( "Scheduler_Task_Input", "TASK_NAME" ) );
		selectQuery.addSelectColumn( new Column( "Scheduler_Task_Input", "SCHEDULE_TIME" ) );
		selectQuery.addSortColumn( new SortColumn( "Form_System_Schedule_Sequence", "SEQUENCE_NUMBER", true ) );
		selectQuery.setCriteria(ZCCriteria.get(new Column("App_Publish_System_Schedule", "APPLICATION_ID"), appIds.toArray( new Long[0] ), 8));
		DataObject dataObject = DataAccess.get( selectQuery );
		if( dataObject.isEmpty() ) {
			request.setAttribute( "schedulesData", response );
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy MMM dd hh:mm a" );
		Iterator<Row> apssRows = dataObject.getRows( "App_Publish_System_Schedule" );
		while( apssRows.hasNext() ) {
			Row apssRow = apssRows.next();
			Row fsssRow = dataObject.getRow( "Form_System_Schedule_Sequence", apssRow );
			Row stiRow = dataObject.getRow( "Scheduler_Task_Input", apssRow );
			JSONObject scheduleData = new JSONObject();
			scheduleData.put( "scheduleId", apssRow.getLong( "SCHEDULE_ID" ) );
			scheduleData.put( "sequenceNo", fsssRow.getInt( "SEQUENCE_NUMBER" ) );
			scheduleData.put( "appId", apssRow.getLong( "APPLICATION_ID" ) );
			AppPublishSystemSchedule.Status status = AppPublishSystemSchedule.Status.getStatus( apssRow.getInt( "SCHEDULE_STATUS" ) );
			scheduleData.put( "scheduleStatus", status.name() );
			AppPublishSystemSchedule.ModuleType moduleType = AppPublishSystemSchedule.ModuleType.getModuleType( apssRow.getInt( "MODULE_TYPE" ) );
			scheduleData.put( "module", moduleType.name() );
			scheduleData.put( "taskName", stiRow.getString( "TASK_NAME" ) );
			Timestamp scheduledTimestamp = stiRow.getTimestamp( "SCHEDULE_TIME" );
			scheduleData.put( "scheduleTime", sdf.format( scheduledTimestamp ) );
			scheduleData.put( "scheduleTimeEpoch", scheduledTimestamp.getTime() );

			response.put( scheduleData );
		}
		request.setAttribute( "schedulesData", response );
		return;
	}

    /**
	 * Writes the changes to publish for the "ptp" and "pts" modules as JSON.
	 *
	 * @param scopeID current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param appLinkName Application Link Name
	 *
	 * @param pubType "ptp" or "pts"
	 *
	 * @param response response.
	 */

	@Override
	public void fetchChangesHelper( String scopeID, String appLinkName, String pubType, HttpServletResponse response ) throws Exception {
		boolean allSelected = true;
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try {
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean( scopeID );
			if( "pts".equals( pubType ) ){
                JSONArray modifiedApps = EnvironmentUtil.getAppsForDeployment().optJSONArray("deployableslist");
                JSONObject changeSetInputs = new JSONObject();
                changeSetInputs.put("applinkname", appLinkName);
                changeSetInputs.put("modifiedapps", modifiedApps);
                JSONObject changeSetResult = SandboxAction.tracker(changeSetInputs);
                ret.put("changeset", changeSetResult);

                JSONObject dataJson = changeSetResult.getJSONObject("data");
                JSONArray patchList = changeSetResult.getJSONArray("patchlist");
                HashMap<String, String> dependentAppList = new HashMap<String, String>();
                Set<String> deps_appName = new HashSet<String>();
                for(String eachPatchKey : dataJson.keySet()) {
                    JSONObject eachPatchJson = dataJson.getJSONObject(eachPatchKey);
                    JSONObject dependentsJson = eachPatchJson.optJSONObject("dependents");
                    if(dependentsJson != null){
                        dependentsJson.keySet().forEach((each) -> {
                            if(!appLinkName.equals(each)){
                                dependentAppList.put(eachPatchKey, each);
                                deps_appName.add(each);
                            }
                        });
                    }
                }
                if (deps_appName.isEmpty()) {
                    String patchListHash = changeSetResult.getString("patchlistcode");
                    JSONArray validationInput = new JSONArray().put(new JSONObject().put("allselected", allSelected).put("applinkname", appLinkName).put("patchlist", patchList).put("patchlistcode", patchListHash));
                    JSONObject resultJSON = SandboxAction.serverValidation(validationInput, modifiedApps, patchListHash);
					ret.put("preval_result", resultJSON);
                }
                ret.put("dependent_apps", dependentAppList);
            }else if( "ptp".equals( pubType ) ){
                EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
                JSONObject responseJson = PackageUtil.getPackageDeployableResources( envMeta.getProductionEnvironment().getEnvironmnetID(), false);
                ret.put("changeset", responseJson);
			}
			ret.put("admin_mailid", zcBean.getSuperAdminEmail());
		} catch ( Exception e ) {
			req_status = "failure";
			LOGGER.log( Level.SEVERE, "Error While Performing the Admin tool action", e );
		}
        LOGGER.log(Level.SEVERE, "Fetch Changes Response::{0}", new Object[]{ret.toString()});
		ret.put( "req_status", req_status );
		response.setContentType( "application/json" );
		response.setCharacterEncoding( "UTF-8" );
		response.getWriter().write( ret.toString( 3 ) );
		response.getWriter().close();
	}

    /**
	 * Runs a mock sandbox publish, in the user thread or as a schedule.
	 *
	 * @param sharedBy current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param request request parameter.
	 *
	 * @param response response.
	 */

    @Override
	public void doMockPublish(String sharedBy, HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean allSelected = true;
		JSONObject ret = new JSONObject();
		try {
			Consumer<JSONObject> validateAppVersion = (eachVersion1) -> {
                String patchlistcode = eachVersion1.optString("patchlistcode");
				String selctedpatchlistcode = eachVersion1.optString("selectedpatchlistcode");
				if(patchlistcode == null || selctedpatchlistcode == null){
					throw new RuntimeException("Patch input is tampered.Please Retry...");
				}
				JSONArray patchlist = eachVersion1.optJSONArray("patchlist");
				if(patchlist == null || patchlist.length() == 0){
					throw new RuntimeException("No changes available");
				}
            };
			byte[] ip = AppCreatorUtil.readStream(request.getInputStream());
			String publishInfoStr = new String(ip);
			JSONObject publishInfo = new JSONObject(publishInfoStr);
			String exeType = publishInfo.getString("exeType");
			request.setAttribute("isMockPublsih",true);
            request.setAttribute("exeType",exeType);
            if(exeType.equals("schedule") && !ADLMPublishUtil.validateForSchedule(request.getServerName())){
                throw new RuntimeException("Scheduled Publish cannot be performed in this server.Try in some other.");
            }
			JSONObject packageDetails = publishInfo.getJSONObject("packages");
			JSONArray appVersions = packageDetails.getJSONArray("appversions");
			List<String> appsSelectedForPublish = new ArrayList<>();
			for(int i =0;i<appVersions.length();i++){
                JSONObject eachVersion = (JSONObject) appVersions.get(i);
                String prodAppLinkName = eachVersion.getString("applinkname");
				appsSelectedForPublish.add(prodAppLinkName);
				validateAppVersion.accept(eachVersion);
            }

			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean();
        	String zuid = ""+zcBean.getSuperAdminZuid();
        	Long scopeId = Long.parseLong(sharedBy);
        	MetaManagerBean MMB = MetaManagerBeanImpl.getInstance();
			EnvironmentsMeta envMeta = MMB.getEnvironments();
			Environment environment = envMeta.getDeployableEnvironment();
			EnvironmentLockAPI.getInstance(zuid, scopeId,environment).validatePublishStatus(false);

			JSONArray mailArrayList = (JSONArray) packageDetails.get("maillist");
			Set<String> mailList = new HashSet<>();
			if(mailArrayList.length() > 0){
				for (int arrayIndex = 0; arrayIndex < mailArrayList.length(); arrayIndex++) {
					mailList.add((String) mailArrayList.get(arrayIndex));
				}
			}
			if(exeType.equals("userThread")){
				SandboxBean sandboxBean = (SandboxBean) BeanUtil.lookup("SandboxBean");
            	sandboxBean.mockDeploy(packageDetails, sharedBy, CreatorIAMUtil.getCurrentUser().getZuid(), request,mailList);
			}else if(exeType.equals("schedule")){
                ADLMPublishUtil.sandboxPublish(packageDetails, sharedBy, CreatorIAMUtil.getCurrentUser().getZuid(), SecurityUtil.getCurrentRequest(),mailList);
                ret.put("req_status", "success");
            }
		} catch (Exception e) {
			ret.put("message", e.getMessage());
			LOGGER.log(Level.SEVERE, "Exception captured in triggerMockPublish", e);
			throw e;
		} finally {
			response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(ret.toString(3));
            response.getWriter().close();
		}
	}

	@Override
	public void doPublish(String scopIdStr, String pubType, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		boolean allSelected = true;
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try
		{
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopIdStr);
			String zuid = zcBean.getSuperAdminZuid()+"";
			AppCreatorAuthUtil.getUserID(zuid);
			Long scopeId = Long.parseLong(scopIdStr);
			String superAdminEmail = ZCAccountUsers.getInstance().getSuperAdminEmail();
			MetaManagerBean MMB = MetaManagerBeanImpl.getInstance();
			EnvironmentsMeta envMeta = MMB.getEnvironments();
			// Only "pts" and "ptp" do anything; any other pubType writes a success response
			// without acting.
			if("pts".equals(pubType)) {
				// Rejects a version whose patchlist is missing or empty. The two optString results
				// are not used.
				Consumer<JSONObject> validateAppVersion = (versionJson) ->{
					versionJson.optString("patchlistcode");
					versionJson.optString("selectedpatchlistcode");
					JSONArray patchlist = versionJson.optJSONArray("patchlist");
					if(patchlist != null && patchlist.length() != 0) {
						return;
					}
					throw new RuntimeException("No changes available");
				}
;
				
			if(!ADLMPublishUtil.validateForSchedule(request.getServerName()))
			{
				throw new RuntimeException("Operation cannot be performed in this server.Try in some other.");
			}
			byte[] ip = AppCreatorUtil.readStream(request.getInputStream());
			String packageDetailsStr = new String(ip);
			JSONObject packageDetails = new JSONObject(packageDetailsStr);
			packageDetails = packageDetails.getJSONObject("packages");
			JSONArray appVersions = packageDetails.getJSONArray("appversions");
			List<String> appsSelectedForPublish = new ArrayList<>();
			// Every version is checked before any lock is taken, so one app without changes fails
			// the whole request and leaves nothing locked.
			for(int i=0;i<appVersions.length();i++) {
				JSONObject eachVersion = (JSONObject) appVersions.get(i);
				String prodAppLinkName = eachVersion.getString("applinkname");
				appsSelectedForPublish.add(prodAppLinkName);
				validateAppVersion.accept(eachVersion);
			}
			Environment environment = envMeta.getDeployableEnvironment();
			Set<Long> devAppIds = EnvironmentUtil.getDevAppIdsFromProdAppLinkNames(appsSelectedForPublish);
			// The environment lock comes before the app edit-mode lock, so if it throws, no app is
			// put in edit lock. Both use the same 10800 duration.
			EnvironmentLockAPI.getInstance(zuid, scopeId, environment).validateAndObtainEnvironmentLock(false, devAppIds, 10800);
			EnvironmentLockAPI.lockAppEditMode(scopeId, devAppIds, Long.valueOf(zuid), 10800, true);
			// "maillist" is required here and each entry must be a string. The set drops a repeat
			// of the super admin's address.
			JSONArray mailArrayList =  (JSONArray) packageDetails.get("maillist");
			Set<String> mailList = new HashSet<>();
			mailList.add(superAdminEmail);
			if(mailArrayList.length()>0)
			{
				for(int arrayIndex=0;arrayIndex<mailArrayList.length();arrayIndex++)
				{
					mailList.add((String) mailArrayList.get(arrayIndex));
				}
			}
			// Publish runs as the current user, while the locks above use the super admin's zuid.
			boolean isSuccess = ADLMPublishUtil.sandboxPublish(packageDetails, scopIdStr, CreatorIAMUtil.getCurrentUser().getZuid(), SecurityUtil.getCurrentRequest(),mailList);

			// A false result is turned into an exception so the response reports failure with this
			// message.
			if(!isSuccess)
			{
				throw new Exception("failed");
			}
		}
		else if("ptp".equals(pubType)){
			
			byte[] ip = AppCreatorUtil.readStream(request.getInputStream());
			String installDetails = new String(ip);
			JSONObject install = new JSONObject(installDetails);
			install = install.optJSONObject("install");
			JSONArray selectedpackagelist = install.optJSONArray("selectedpackagelist");
			ArrayList<Long> deploymentPackageIds = new ArrayList<>();
			// Each selected package id must be a JSON string. A numeric entry throws
			// ClassCastException and fails the request.
			selectedpackagelist.forEach(each -> deploymentPackageIds.add(Long.valueOf((String)each)));
			Environment prodEnv = envMeta.getProductionEnvironment();
			JSONObject validationJson = PackageUtil.validation(deploymentPackageIds, prodEnv.getEnvironmnetID());
			// A "failure" status stops the install before pre-validation and before the production
			// lock.
			if("failure".equals(validationJson.getString("status"))) {
				throw new Exception("Exception occiured in PTP - Validation");
			}
			validationJson = validationJson.getJSONObject("result");
			
			PreValidatorAction preValidatorAction = PreValidatorAction.getInstance();
			JSONObject preValJson = preValidatorAction.installPreValidationAction(deploymentPackageIds);
			// When pre-validation returns "noduplicates", nothing is locked or installed. That
			// value goes back with req_status still "success".
			if(preValJson.has("noduplicates")) {
				ret.put("noduplicates", preValJson.opt("noduplicates"));
			}
			else {
				JSONArray mailArrayList = install.getJSONArray("maillist");
				Set<String> mailList = new HashSet<>();
				mailList.add(superAdminEmail);
				if(mailArrayList.length()>0)
				{
					for(int arrayIndex=0;arrayIndex<mailArrayList.length();arrayIndex++)
					{
						mailList.add((String) mailArrayList.get(arrayIndex));
					}
				}
				// The lock status must be OPEN before it is locked, and the install starts only
				// after the lock is held.
				EnvironmentLockAPI.getInstance(zuid, scopeId, prodEnv).validate(false,EnvironmentLockAPI.LockStatus.OPEN).blindlyLockEnvironment(10800);
				boolean isSuccess = ADLMPublishUtil.sandboxInstall(deploymentPackageIds, prodEnv, scopeId, Long.valueOf(zuid), SecurityUtil.getCurrentRequest(),mailList);
				if(!isSuccess)
				{
					throw new Exception("Install Error.Try Again...");
				}
			}
			
		}
		}
		catch(Exception e)
		{
			// A null exception message leaves "message" out of the response, because org.json
			// removes a key put with null.
			req_status = "failure";
			ret.put("message", e.getMessage());
			LOGGER.log(Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		// The response is written whether or not an exception occurred.
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	@Override
	public void getModifiedAppsHelper(String scopeID,HttpServletResponse response) throws Exception{
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try{
			AppCreatorUtil.getZohoCreatorBean(scopeID);
			ret.put("modifiedapps", EnvironmentUtil.getAppsForDeployment());
		}
		catch(Exception e){
			req_status = "failure";
			LOGGER.log( Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	@Override
	public void getPubPackages(String scopeID,HttpServletResponse response) throws Exception{
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try{
			EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
			Environment environment = envMeta.getEnvironmentwithEnvironmentLinkName("production");
			Long environmentId = environment.getEnvironmnetID();
			ret.put("publishPackages", PackageUtil.getPackageDeployableResources(environmentId,false));
		}
		catch(Exception e){
			req_status = "failure";
			LOGGER.log( Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	@Override
	public void pkgValidation(List<Long> deploymentPackageIds,HttpServletResponse response) throws Exception{
		String req_status = "success";
		JSONObject ret = new JSONObject();
		try{
			EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
			Environment environment = envMeta.getEnvironmentwithEnvironmentLinkName("production");
			Long environmentId = environment.getEnvironmnetID();
			// The key keeps its spelling as it stands, since renaming it changes the response
			// clients receive.
			ret.put("valiadationResult",PackageUtil.validation(deploymentPackageIds,environmentId));
		}
		catch(Exception e){
			req_status = "failure";
			LOGGER.log(Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	@Override
	public void installPrevalHelper(List<Long> packageIDs,HttpServletResponse response) throws Exception{
		String req_status = "success";
		JSONObject ret = new JSONObject();
		try {
			PreValidatorAction preValidatorAction = PreValidatorAction.getInstance();
			ret.put("prevalidationResult",preValidatorAction.installPreValidationAction(packageIDs));
		}
		catch(Exception e){
			req_status = "failure";
			LOGGER.log(Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	@SuppressWarnings("unchecked")
	@Override
	public String getPublishedCompList(HttpServletRequest request, String state_info, String scopeID, String query, String appLName) {
		PrintWriter out = null;
		try
		{
			// The link name given is mapped to its development-environment app before the lookup.
			appLName=EnvironmentUtil.getEnvironmentAppLinkName(appLName, EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName());
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID);
			ZCApplication zcApp = zcBean.getApplication(appLName);
			// Only "getPublishedComp" is handled. Other queries set no attribute.
			switch(query)
			{
				case "getPublishedComp":
					// A missing or blank compType means no type filter. A non-numeric value throws
					// and is logged by the outer catch.
					Integer pkgCompType = request.getParameter("compType") != null && !request.getParameter("compType").isEmpty() ? Integer.parseInt(request.getParameter("compType")) : null;
					Integer pkgCompSubType = request.getParameter("compSubType") != null && !request.getParameter("compSubType").isEmpty() ? Integer.parseInt(request.getParameter("compSubType")) : null;		
					SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("Published_Component"));
					sql.addSelectColumns(Arrays.asList(new Column[] {Column.getColumn("Published_Component",  "PUBLISHED_COMPONENT_ID"),Column.getColumn("Published_Component",  "COMPONENT_ID"), Column.getColumn("Published_Component", "COMPONENT_TYPE"),Column.getColumn("Published_Component",  "SUB_TYPE"),Column.getColumn("Published_Component", "DISPLAY_NAME"),Column.getColumn("Published_Component", "LINK_NAME"), Column.getColumn("Published_Component", "PUBLISHED_TIME")}));
					Criteria cri = ZCCriteria.get(Column.getColumn("Published_Component", "APPLICATION_ID"), zcApp.getApplicationId(),0);
					if(pkgCompType != null) {
						cri = cri.and(ZCCriteria.get(Column.getColumn("Published_Component", "COMPONENT_TYPE"), pkgCompType,0));
						// The sub type is applied only together with a component type.
						if(pkgCompSubType != null) {
							cri = cri.and(ZCCriteria.get(Column.getColumn("Published_Component", "SUB_TYPE"), pkgCompSubType,0));
						}
					}
					// At most 300 rows are read, so older or extra components beyond that are not
					// listed.
					sql.setRange(new Range(0, 300));
					sql.setCriteria(cri);
					DataObject dObj = DataAccess.get(sql);
					JSONObject jObj = new JSONObject();
					if(dObj.containsTable("Published_Component")) {
						Iterator<Row> rows = dObj.getRows("Published_Component");
						while(rows.hasNext()) {
							Row each = rows.next();
							Long compID = each.getLong("COMPONENT_ID");
							Long pubTime = each.getLong("PUBLISHED_TIME");
							Integer compType = each.getInt("COMPONENT_TYPE");
							Integer compSubType = each.getInt("SUB_TYPE");
							String displayName = each.getString("DISPLAY_NAME");
							String linkName = each.getString("LINK_NAME");
							String compSubTypeStr = null;
							String curDisplayName = null;
							String curLinkName = null;
							String pkgComptypeStr = null; 
							// A failed lookup for one row is logged and the row is still listed,
							// with null type strings and current names.
							try {
								PackageConstants.CreatorComponentType enumPkgCompType = PackageConstants.CreatorComponentType.fromValue(compType);
								pkgComptypeStr = enumPkgCompType.getStringValue();
								PackageConstants.CompSubTypes compSubTypeEnum = PackageConstants.getSubCompType(enumPkgCompType);
								if(compSubTypeEnum != null) {
									compSubTypeEnum = compSubTypeEnum.getEnumFromValue(compSubType);
									compSubTypeStr = compSubTypeEnum.getStringValue();
								}
								Patch patch = Patch.getInstance(compType, compID);
								patch.setZCApplication(zcApp);
								curDisplayName = patch.getDisplayName();
								curLinkName = patch.getLinkName();
							}
							catch(Throwable e) {
								LOGGER.log(Level.SEVERE, "Error while getting patch info::{0}::{1}::{2}", new String[] {String.valueOf(compID), linkName, displayName});
								LOGGER.log(Level.SEVERE, e.getMessage(), e);
							}
							
							// Rows are grouped by type, then sub type. For example, type 5 with
							// sub type 1 lands in jObj["5"]["1"].
							JSONObject compTypeJSON = null;
							if(jObj.has(String.valueOf(compType))) {
								compTypeJSON = jObj.getJSONObject(String.valueOf(compType));
							}
							else {
								compTypeJSON = new JSONObject();
								jObj.put(String.valueOf(compType), compTypeJSON);
							}
							
							JSONArray compSubTypeJArr = null;
							if(compTypeJSON.has(String.valueOf(compSubType))) {
								compSubTypeJArr = compTypeJSON.getJSONArray(String.valueOf(compSubType));
							}
							else {
								compSubTypeJArr = new JSONArray();
								compTypeJSON.put(String.valueOf(compSubType), compSubTypeJArr);
							}
							compSubTypeJArr.put(new JSONObject().put("dispName", displayName).put("curDispName", curDisplayName).put("linkName", linkName).put("curLinkName", curLinkName).put("compID", compID).put("pubTime", new Date(pubTime)).put("typeStr", pkgComptypeStr).put("subTypeStr", compSubTypeStr));
						}
					}
					request.setAttribute("pubCompDetails", jObj);
					break;
			}
		}
		catch(Throwable e)
		{
			LOGGER.log(Level.SEVERE,e.getMessage(), e);
			state_info = "error";
		}
		finally {
			if(out != null) {
			out.close();
			}
		}
		return query;
	}
	@Override
	public JSONArray workflowStatusMigration(Object[] workflowIds, String status) throws Exception {
		JSONArray resultArray = new JSONArray();
		int workflowStatus = 0;
		if(status.equals("disable")) {
			workflowStatus = 0;
		}
		else if(status.equals("forcefuldisable")) {
			workflowStatus = 4;
		}
		else {
			workflowStatus = 1;
		}
		SelectQuery wfQuery = new SelectQueryImpl(new Table("App_Workflows"));
		wfQuery.addSelectColumn(new Column(null,"*"));
		Criteria cri = new Criteria(Column.getColumn("App_Workflows", "WORKFLOW_ID"),workflowIds,8);
		wfQuery.setCriteria(cri);
		DataObject workflowDo = ZohoCreatorUtil.getPersistence().get(wfQuery);
		Iterator<Row> wfRows = workflowDo.getRows("App_Workflows");
		MetaManagerBean metaBeanObj = MetaManagerBeanImpl.getInstance();
		while(wfRows.hasNext()) {
			Row wfRow =  wfRows.next();
			ZCWorkflows workflow = metaBeanObj.getWorkflow((Long)wfRow.get("WORKFLOW_ID"));
			JSONObject responseObj = new JSONObject();
			try {
				String applinkname = workflow.getApplication().getApplicationLinkName();
				if(applinkname != null) {
					// The app link name is set before the update so the persistence and scheduler
					// calls below see it.
					FunctionBeanConfig.CURRENT_APP_LINK_NAME.set(applinkname);
				}
				// The row is saved before the scheduler change. If the scheduler step throws, the
				// stored status is already changed and the response says ERROR.
				wfRow.set("STATUS",workflowStatus);
				workflowDo.updateRow(wfRow);
				ZohoCreatorUtil.getPersistence().update(workflowDo);
				ScheduleJobProcessor schedJobProcessor = new ScheduleJobProcessor(workflow);
				schedJobProcessor.changeScheduleWFStatus(workflowStatus);
				responseObj.put("STATUS","SUCCESS");
				responseObj.put("MESSAGE","Migration Successfull");
			}
			catch(Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage(),e);
				responseObj.put("STATUS","ERROR");
				responseObj.put("MESSAGE",e.getMessage());
			}		
			responseObj.put("WORKFLOW_ID",String.valueOf(wfRow.get("WORKFLOW_ID")));
			resultArray.put(responseObj);
		}
		// Every call waits one second before returning.
		Thread.sleep(1000); 
		return resultArray;
	}
	@Override
	public String dltWFWithoutEventEntry() throws Exception {
		return WorkflowAdminMigrations.dltWFWithoutEventEntry();
	}
	@Override
	public String dltWFWithoutViewFunctionEntry() throws Exception {
		return WorkflowAdminMigrations.dltWFWithoutViewFunctionEntry();
	}
	@Override
	public String dltAction(Long actionId) throws Exception {
		return WorkflowAdminMigrations.dltAction(actionId);
	}

/**
 * Admin-side operations on one account's data: moving the ROLE "1" user to another identity,
 * record and file usage counts, script and pricing lookups. Most methods hand off to AppDao or
 * utility classes.
 */
	/**
	 * With isUpdate false, this only reads: it returns the current ROLE "1" user as from* keys and
	 * the user found for toEmail as to* keys. With isUpdate true, it writes details' to* values
	 * onto the row matching fromZUID.
	 */
	public Map<String, String> externalAdminChange(Map<String, String> details, Boolean isUpdate) throws Exception
	{
		Map<String, String> result = new HashMap<String, String>();
		String toZUID = "";

		String scopeId = details.get("scopeId");

		String toEmail = details.get("toEmail");

		// A missing serviceId becomes 0. A value that is not numeric throws NumberFormatException
		// before any query runs.
		int serviceId = details.get("serviceId") != null ? Integer.parseInt(details.get("serviceId")) : 0;


		Persistence pers = AppCreatorUtil.getPersistence(scopeId);

		SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
		myUsersQuery.addSelectColumn(new Column(null, "*"));
		Criteria cri1 = new Criteria(new Column("MyUsers", "ROLE"), "1", 0);

		if (isUpdate)
		{
			Row updatedRow;
			DataObject dObj;
			String fromZUID = details.get("fromZUID");
			toZUID = details.get("toZUID");
			// Narrowing by fromZUID as well as ROLE "1" means only that user's row can be
			// rewritten, and only if it still holds ROLE "1".
			cri1 = cri1.and(new Column("MyUsers", "ZUID"), fromZUID, 0);
			myUsersQuery.setCriteria(cri1);

			dObj = pers.get(myUsersQuery);
			updatedRow = dObj.getRow("MyUsers");

			if (updatedRow != null)
			{
				updatedRow.set("ZUID", toZUID);
				// ZUID always takes toZUID. IAM_ZUID is cleared to null when toZUID is null or
				// "0".
				updatedRow.set("IAM_ZUID", toZUID != null && !toZUID.equals("0") ? toZUID : null);
				updatedRow.set("EMAIL_ID", toEmail);
				updatedRow.set("USER_NAME", details.get("toName"));
				updatedRow.set("MODIFIED_DATETIME", System.currentTimeMillis());

				dObj.updateRow(updatedRow);

				pers.update(dObj);

				// scopeId must parse as a long here, otherwise NumberFormatException is thrown
				// after the row is already saved.
				if (SpaceUtil.isServiceOrgExists(Long.parseLong(scopeId)))
				{
					// Reads ZUID and ROLE back from the updated row, so the service org member is
					// registered under the new ZUID with the unchanged role.
					SpaceUtil.addOrUpdateServiceOrgMember(Long.parseLong(scopeId), Long.parseLong(String.valueOf(updatedRow.get("ZUID"))), Integer.parseInt(String.valueOf(updatedRow.get("ROLE"))), null);
				}
			}
			// Reported as success even when no row matched fromZUID and nothing was written.
			result.put("MoveApp", "Success");

		}
		else
		{
			myUsersQuery.setCriteria(cri1);

			Row row = pers.get(myUsersQuery).getRow("MyUsers");
			if (row != null)
			{
				// Assumes ZUID, EMAIL_ID and USER_NAME are all non-null. A null column throws
				// NullPointerException on toString().
				result.put("fromZUID", row.get("ZUID").toString());
				result.put("fromEmail", row.get("EMAIL_ID").toString());
				result.put("fromName", row.get("USER_NAME").toString());
			}

			CreatorUser user = CreatorIAMUtil.getUserByEmailId(toEmail);
			// When no user has toEmail, the to* keys are left out of the result, and the caller
			// gets only from* keys and serviceId.
			if (user != null)
			{
				toZUID = String.valueOf(user.getZuid());
				String toName = SpaceUtil.getScreenNameFromZid(toZUID);
				if (toName == null)
				{
					toName = CreatorIAMUtil.generateUserName(user);
				}
				result.put("toZUID", toZUID);
				result.put("toEmail", toEmail);
				result.put("toName", toName);
			}

			result.put("serviceId", String.valueOf(serviceId));
		}

		return result;
	}

	/**
	 * Returns, per bucket, the freshly counted total ("curUsage") next to the stored usage value
	 * ("curUsageintable"), so the two can be compared.
	 */
	public Map<Integer, Map<String, Object>> getRecordCount() throws Exception
	{
		Map<Integer, Map<String, Object>> resultMap = new HashMap<Integer, Map<String, Object>>();

		Map<String, Object> productionMap = new HashMap<>();
		Map<String, Object> stageMap = new HashMap<String, Object>();
		// bucket 1 is production, bucket 2 is stage
		int curStageUsage = RecordCountUtil.getTotalRecordCount(2);
		Long curStageUsageintable = UsageLimit.getCurrentCount(Limit.RECORDS, 2);

		int curProductionUsage = RecordCountUtil.getTotalRecordCount(1);
		Long curProductionUsageintable = UsageLimit.getCurrentCount(Limit.RECORDS, 1);

		productionMap.put("curUsage", curProductionUsage);
		productionMap.put("curUsageintable", curProductionUsageintable);

		stageMap.put("curUsage", curStageUsage);
		stageMap.put("curUsageintable", curStageUsageintable);

		resultMap.put(1, productionMap);
		resultMap.put(2, stageMap);

		return resultMap;
	}
	
	/**
	 * Overwrites CURRENT_USAGE, not the limit, for the RECORDS usage of bucket 1 with
	 * productionRecords and bucket 2 with stageRecords. A null argument stores null.
	 */
	public boolean updateRecordLimit(Long productionRecords, Long stageRecords) throws Exception {
		Persistence persistence = ZohoCreatorUtil.getPersistence();
		SelectQuery usageQuery = new SelectQueryImpl(
				new Table("ZCUsage_Limit"));
		usageQuery.addSelectColumn(new Column("ZCUsage_Limit",
				"USAGE_ID"));
		usageQuery.addSelectColumn(new Column("ZCUsage_Limit",
				"USAGE_BUCKET"));
		usageQuery.addSelectColumn(new Column("ZCCurrent_Usage",
				"USAGE_ID"));
		usageQuery.addSelectColumn(new Column(
				"ZCCurrent_Usage",
				"CURRENT_USAGE"));
		usageQuery.addJoin(new Join("ZCUsage_Limit",
				"ZCCurrent_Usage", new String[] { "USAGE_ID" },
				new String[] { "USAGE_ID" }, 2));
		usageQuery.setCriteria(ZCCriteria.get(new Column(
				"ZCUsage_Limit",
				"LIMIT_KEY"), Limit.RECORDS.getLimitId(),
				0));

		DataObject usageObj = persistence.get(usageQuery);
		boolean isUpdateNeeded = false;
		Row productionZCUsageRow = usageObj.getRow("ZCUsage_Limit",
				ZCCriteria.get(new Column("ZCUsage_Limit",
						"USAGE_BUCKET"), Integer.valueOf(1),
						0));
		// A bucket with no ZCUsage_Limit row or no joined ZCCurrent_Usage row is skipped without
		// error.
		if (productionZCUsageRow != null) {
			Row productionCurrRow = usageObj
					.getRow("ZCCurrent_Usage", productionZCUsageRow);
			if (productionCurrRow != null) {
				productionCurrRow.set("CURRENT_USAGE",
						productionRecords);
				usageObj.updateRow(productionCurrRow);
				isUpdateNeeded = true;
			}
		}
		Row stageZCUsageRow = usageObj.getRow("ZCUsage_Limit",
				ZCCriteria.get(new Column("ZCUsage_Limit",
						"USAGE_BUCKET"), Integer.valueOf(2),
						0));
		if (stageZCUsageRow != null) {
			Row stageCurrentRow = usageObj.getRow("ZCCurrent_Usage",
					stageZCUsageRow);
			if (stageCurrentRow != null) {
				stageCurrentRow.set("CURRENT_USAGE",
						stageRecords);
				usageObj.updateRow(stageCurrentRow);
				isUpdateNeeded = true;
			}
		}
		// Persists only when at least one bucket row changed. The method returns true whether or
		// not anything was written.
		if (isUpdateNeeded) {
			persistence.update(usageObj);
		}
		return true;
	}

	public Hashtable<String, Long> getFileCount(String scopeid) throws Exception
	{
		CalculateLimit calculateLimitObj = CalculateLimit.getInstance();
		Map<String, Long> valueMap = calculateLimitObj.getFileCount(scopeid);
		Hashtable<String, Long> retVal = new Hashtable<String, Long>();

		Long maximumCount = ZCPlanMeta.getInstance().getMaxLimit(Limit.FILE_ATTACHMENTS, 1);

		// Hashtable rejects null values, so a key missing from valueMap or a null maximum makes
		// put throw NullPointerException.
		Long currentCount = null;
		Long msgoption = 0L;
		currentCount = UsageLimit.getCurrentCount(Limit.FILE_ATTACHMENTS, 1);
		// The message flag is 1 only when the stored count is exactly 1. Any other value leaves it
		// at 0. A null count throws here.
		if (currentCount.equals(1L))
		{
			msgoption = 1L;
		}
		retVal.put("Fileupload Field Count", valueMap.get("file_upload_field"));
		retVal.put("Image Field Count", valueMap.get("image_field"));
		retVal.put("Calculated Count", valueMap.get("calculated_count"));
		retVal.put("Maximum Storage Limit", maximumCount);
		retVal.put("Current Count In Db", currentCount);
		retVal.put("Misconfiguration Message", msgoption);
		return retVal;
	}

	public boolean updateUserProperty(String username, int styleID, int selectedvalue) throws Exception
	{
		return AppDao.updateUserProperty(username, styleID, selectedvalue);
	}

	public boolean deleteUserProperty(String userName, int featureId) throws Exception
	{
		return AppDao.deleteUserProperty(userName, featureId);
	}

	public Map<String, Object> recordCountForApp(String callbackUrl) throws Exception
	{
		return AppDao.recordCountForApp(callbackUrl);
	}

	public JSONObject fetchRecordCountForAllApps(int startIndex, int offset, boolean appCountRequired) throws Exception
	{
		return AppDao.fetchRecordCountForAllApps(startIndex, offset, appCountRequired);
	}


	public List getCorruptedCompList(String userName, Long appId) throws Exception
	{
		return AppDao.getCorruptedCompList(userName, appId);
	}

	public boolean generateJavaSrc(String userName, String appLinkName) throws Exception
	{
		return AppDao.generateJavaSrc(userName, appLinkName);
	}

	public InputStream getFileAsStream(String appOwnerZuid, String appOwnerDisp, String filePath) throws Exception
	{
		return AppCreatorUtil.getFileAsStream(appOwnerZuid, appOwnerDisp, filePath);
	}

	public String addfile(String appOwner, InputStream inputStream, String filePath) throws Exception
	{
		return AppCreatorUtil.addEncryptedFile(appOwner, inputStream, filePath);
	}

	public void getReportSchemaDetails(String appLinkName, String reportLinkName) throws Exception
	{
		ReportOperationsBean rob = (ReportOperationsBean) BeanUtil.lookup("ReportOperationsBean");
		rob.getReportSchemaDetails(appLinkName, reportLinkName);

	}


	public String setRecLnkIdAsUniqueKey(long formid, int operation) throws DataAccessException
	{
		return IndexIdFieldUtil.setUniqueKey(formid, operation);
	}

	/**
	 * Errors are logged and swallowed. If no ROLE "1" user exists, the null row's
	 * NullPointerException ends up in the log and no owner is set.
	 */
	public void addOrUpdateOrgAppOwner(Long newAppId, String ownerZuidStr)
	{
		try
		{
			Criteria crit = new Criteria(new Column("MyUsers", "ROLE"), "1", 0);
			// Takes the first ROLE "1" user as owner; ownerZuidStr does not affect the choice.
			Row row = AppCreatorUtil.getPersistence().get("MyUsers", crit).getRow("MyUsers");
			Long userId = (Long) row.get("USER_ID");
			OrgUtil.addOrUpdateOrgAppOwner(newAppId, userId);
		}
		catch (Exception e)
		{
			out.log(Level.SEVERE, "Exception", e);
		}
	}	

	public Long getFormLinkId(String userName, String appLinkName, String formLinkName) throws Exception
	{
		return AppDao.getFormLinkId(userName, appLinkName, formLinkName);		
	}

	/**
	 * Failures are logged and an empty, or partly filled, map is returned instead of throwing.
	 */
	public Map getScript(String scopeid, String appLinkName, Long fileID, boolean isNewPopulation)
	{
		Map scriptDetail = new HashMap();
		try
		{
			MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
			ZCApplication app = mmb.getApplication(appLinkName);
			Long appID = app.getApplicationId();
			if(isNewPopulation)
			{
				CreatorFileAPI fileAPI = CreatorFileAPI.getInstance();		        
		        List<FileVersionInfo> fileVersions = fileAPI.getAllFileVersions(fileID);
		        double version = 1.0;
		        // Version defaults to 1.0 only when there is no version list. An empty list makes
		        // get(0) throw, and the catch below then returns without a script.
		        if(fileVersions != null)
		        {
		        	FileVersionInfo fileDetails = fileVersions.get(0);
		        	version = fileDetails.getVersion();
		        }
		        String tempStr = FilePopulationUtil.generateFileContent(fileID, Long.valueOf(scopeid));
		        String workflowStr = FilePopulationUtil.swapFields(tempStr, fileID, appID, false);
		        
		        scriptDetail.put("script", workflowStr);
		        scriptDetail.put("version", version);
			}
			else
			{
				GenerateWorkFlow gwFlow = new GenerateWorkFlow();
				Vector ve = gwFlow.generateUserWorkflow(appID, fileID);
				StringBuffer sb= new StringBuffer();
				GenerationUtil.generateBufferFromVector(sb, ve, 0);	
				String result= sb.toString();
				// Newlines become <br> for HTML display. This path puts no "version" entry.
				scriptDetail.put("script", result.replace("\n","<br>"));
			}
		}
		catch (Exception e)
		{

			out.log(Level.INFO, "Error while getting script for " + scopeid + " : file Id : " + fileID + "\n" + e.getMessage(), e);
		}
		return scriptDetail;
	}

	/**
	 * Only "zohoinvoice" is handled. Any other service name returns an empty map.
	 */
	public Map<String, String> getTaskUsageList(String servicename, String appName)
	{
		String resStr="";
		Map<String, String> resMap = new HashMap<>();
		try
		{
			if("zohoinvoice".equals(servicename))
			{
				List<Long> invoiceOprList = new ArrayList<>();
				invoiceOprList.add(328L);
				invoiceOprList.add(320L);
				invoiceOprList.add(318L);
				invoiceOprList.add(317L);
				invoiceOprList.add(316L);
				invoiceOprList.add(314L);
				invoiceOprList.add(313L);
				invoiceOprList.add(312L);
				invoiceOprList.add(311L);
				invoiceOprList.add(305L);
				invoiceOprList.add(304L);
				invoiceOprList.add(302L);
				invoiceOprList.add(297L);
				invoiceOprList.add(295L);
				invoiceOprList.add(293L);
				invoiceOprList.add(285L);
				TaskMigration tm  = new TaskMigration(invoiceOprList);
				// With an app name the report comes back as a single "html" entry. Without one the
				// whole application map from TaskMigration is returned.
				if(appName!=null)
				{
					resStr=tm.getTaskUsageDetails(appName).toString();
					resMap.put("html", resStr);
				}
				else
				{
					resMap=tm.getApplicationMap();
				}
			}
		}
		catch (Exception je)
		{
			out.log(Level.INFO, je.getMessage(), je);
		}
		return resMap;
	}

	/**
	 * Returns null when the package or version cannot be loaded or any step throws.
	 */
	public String getVersionFilePath(Long packageId, Long versionId)
	{
		try
		{
			ZCPackage zcpackage = MetaManagerBeanImpl.getInstance().getPackage(packageId);
			Package_Versions packageVersion = zcpackage.getPackageVersionEntity(versionId);
			return packageVersion.getFilePath();
		}
		catch (Exception e)
		{
			out.log(Level.INFO, e.getMessage(), e);
		}
		return null;
	}

	public boolean migrateDBScriptstoFile(Long sharedBy, Long ownerZuid, String screenName, boolean isDescendingInOrder) throws Exception
	{
		DBToFileConversion db = new DBToFileConversion(sharedBy, null);
		return db.migrateDBScriptstoFile(sharedBy, ownerZuid, screenName, isDescendingInOrder);

	}

    public boolean revertMigrationDBScriptstoFile(Long sharedBy) throws Exception {
        return DBToFileConversion.revertMigrationDBScriptstoFile(sharedBy);
    }
	
    /**
     * Returns an empty object when there is no transaction row or any step fails, for example when
     * PLANNAME is not numeric or a payment date is null.
     */
    public JSONObject fetchPricingDetails(String scopeid) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
        	Persistence persistence = ZohoCreatorUtil.getPersistence();
        	SelectQuery selectQuery = new SelectQueryImpl(new Table("ZCTransactionDetails"));
            selectQuery.addSelectColumn(new Column("ZCTransactionDetails","*"));
            // Sorted on TRANSACTION_TIME descending, and the range keeps one row, so only the most
            // recent transaction is reported.
            selectQuery.addSortColumn(new SortColumn(new Column("ZCTransactionDetails","TRANSACTION_TIME"),false));
            selectQuery.setRange(new Range(1,1));
            DataObject transActionObj = persistence.get(selectQuery);
            Row transRow= transActionObj.getRow("ZCTransactionDetails");
            if(transRow!=null) {
            	String planNoStr = (String) transRow.get("PLANNAME");
            	String planPeriod = (String) transRow.get("PLANPERIOD");
            	String profileid = (String) transRow.get("PROFILEID");
            	Timestamp nextPayment = (Timestamp) transRow.get("NEXT_PAYMENT_DATE");
            	Timestamp lastPayment = (Timestamp) transRow.get("LAST_PAYMENT_DATE");
            	// Dates are formatted day-month-year with a three-letter month name, in the JVM's
            	// default locale and time zone.
            	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            	String lastPay = sdf.format(lastPayment);
            	String nextPay = sdf.format(nextPayment);
            	// PLANNAME holds the plan number as text. It is returned unchanged as "planno" and
            	// resolved to a display name.
            	int planNo = Integer.parseInt(planNoStr);
        		String planName = PricingUtil.getPlanName(planNo);
            	JSONObject transObj = new JSONObject();
            	transObj.put("planno", planNoStr);
            	transObj.put("planname", planName);
            	transObj.put("payperiod", planPeriod);
            	transObj.put("last_payment_date", lastPay);
            	transObj.put("next_payment_date", nextPay);
            	transObj.put("profileid", profileid);
            	
            	JSONArray addonArr = new JSONArray();
            	Map<Integer, Long> zcAddonMap = AddOnOperation.getInstance().getAddOnMap(PricingConstants.AddOnType.STORE);
            	
            	for (Map.Entry<Integer, Long> entry : zcAddonMap.entrySet()) {
            	    int addonKey = entry.getKey();
            	    Long addOnValue = entry.getValue();
            	    AddOn addon = AddOn.getAddOn(addonKey);
            	    // Add-on keys without a matching AddOn are left out. The id and value are
            	    // written as strings, not numbers.
            	    if(addon != null) {
            	    	JSONObject addOnJson = new JSONObject();
                	    addOnJson.put("id", ""+addonKey);
                	    addOnJson.put("addonname", addon.getDisplayName());
                	    addOnJson.put("addonvalue", ""+addOnValue);
                	    addOnJson.put("name", addon.getLinkName());
                	    addonArr.put(addOnJson);
                	    
            	    }	
            	}
            	transObj.put("addondetails", addonArr);
            	jsonObject.put("licensedetails", transObj);
            }
        }
        catch(Exception e) {
        	out.log(Level.SEVERE, e.getMessage(), e);
        }
        return jsonObject;
    }

	@Override
	public JSONObject getFunctionFromWorkFlowID(String sharedBy) {
		
		JSONObject completeJSON = new JSONObject();
		try {
			MetaManagerBean metaBean = MetaManagerBeanImpl.getInstance();
			ZCApplication zcApplication = metaBean.getApplication("myfunctions");
			zcApplication.getApplicationId();
			Persistence per = AppCreatorUtil.getPersistence(sharedBy);
			
			JSONObject functionDetailJSON = new JSONObject();
			// No criteria is set, so every Workflow_Info row is read.
			SelectQuery qry = new SelectQueryImpl(new Table("Workflow_Info"));
			qry.addSelectColumn(new Column("Workflow_Info", "*"));
			DataObject dobj = per.get(qry);
			
			Iterator<Row> functionRow = dobj.getRows("Workflow_Info");
			while(functionRow.hasNext()) {
				Row eachFunctionRow = functionRow.next();
				JSONObject functionDetail = new JSONObject();
				
				// WORKFLOW_LINK_ID selects the function metadata and is the output key; a repeated
				// value overwrites the earlier entry. WORKFLOW_ID is used only to find the draft
				// row.
				Long workFlowLinkID = (Long) eachFunctionRow.get("WORKFLOW_LINK_ID");
				Long workFlowLinkFileID = (Long) eachFunctionRow.get("WORKFLOW_ID");
				Map<String, Object> zcFunctionMap = metaBean.getFunction(workFlowLinkID, true).getZCFunctionMap();
				
				JSONObject namespaceObj = new JSONObject();
				namespaceObj.put("path", (String) zcFunctionMap.get("NAMESPACE"));
				
				JSONObject functionObj = new JSONObject();
				functionObj.put("name", (String) zcFunctionMap.get("FUNCTION_NAME"));
				functionObj.put("workflowid", (Long) zcFunctionMap.get("WORKFLOW_ID"));
				functionObj.put("returntype", (String) zcFunctionMap.get("RETURN_TYPE"));
				
				// The argument iterator is read once here; arguments keep the order in which it
				// returns them.
				Iterator iter = (Iterator) zcFunctionMap.get("ARGUMENT_ITER");
				JSONArray argsArr = new JSONArray();
				while(iter.hasNext()) {
					JSONObject argJSON = new JSONObject();
					Template_Data arg = (Template_Data) iter.next();
					argJSON.put("name", arg.getVariableName());
					argJSON.put("type", arg.getVariableType());
					argsArr.put(argJSON);
				}
				// argumentcount always equals the length of the arguments array.
				functionObj.put("argumentcount", argsArr.length());
				functionObj.put("arguments", argsArr);
				functionObj.put("description", (String) zcFunctionMap.get("DESCRIPTION"));
			
				// The script bean is fetched again on every row, for the same sharedBy.
				DelugeScriptLocal ownerDSBean = AppScriptUtil.getScriptBean(sharedBy);
				String delugeScript = ownerDSBean.generateUserDefinedScript((Long)zcFunctionMap.get("APPLICATION_ID"), (Long)zcFunctionMap.get("WORKFLOW_ID"));
				functionObj.put("script", delugeScript);
				
				namespaceObj.put("function", functionObj);
				functionDetail.put("namespace", namespaceObj);
		
				SelectQuery qryFileID = new SelectQueryImpl(new Table("ScriptDraftDetail"));
				qryFileID.addSelectColumn(new Column("ScriptDraftDetail", "*"));
				Criteria fileIDCriteria =  new Criteria(
						new Column("ScriptDraftDetail", "WORKFLOW_ID"), workFlowLinkFileID,
						0);
				qryFileID.setCriteria(fileIDCriteria);
				DataObject dobjFileID = per.get(qryFileID);
				
				// Only the first matching draft row is used. FileID is left out when the workflow
				// has no draft.
				Row fileIDRow = dobjFileID.getRow("ScriptDraftDetail");
				if(fileIDRow != null) {
					functionDetail.put("FileID", (Object) fileIDRow.get("FILE_ID"));
				}
				
				functionDetailJSON.put(workFlowLinkID.toString(), functionDetail);
				// Re-putting the same functionDetailJSON object on each row changes nothing. It
				// stays inside the loop, so an empty Workflow_Info table gives {}.
				completeJSON.put("functionDetailJSON", functionDetailJSON);
				
			}
		} 
		catch(Exception e) {
			out.log(Level.SEVERE, "Exception while getting function for individual WorkFlowID" +e.getMessage());
		}
		return completeJSON;
	}

	@Override
	public String getAppWorkflowDetails(String applicationLinkName, String appId, String formId, String workflowId,
			int workflowType, int tableType) throws Exception {
		
		//Fetching app_workflow details starts from here
		SelectQuery query = new SelectQueryImpl(new Table("App_Workflows"));
		query.addSelectColumn(new Column(null, "*"));
		// WebApplication uses join type 2 and every other join uses 1. The WebApplication columns
		// are needed by the appId and link-name filters.
		Join join1 = new Join("App_Workflows", "WebApplication", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 2);
		query.addJoin(join1);
		Join join2 = new Join("App_Workflows", "App_Workflow_Events", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
		query.addJoin(join2);
		// The joins form a chain: actions join through groups and action fields through actions.
		// The tableType conditions nest, so 0 implies <=1 implies <=2, and a later join never runs
		// without the table it depends on.
		if (tableType <= 2 || tableType == 4) {
			Join join3 = new Join("App_Workflows", "App_Workflow_Groups", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
			query.addJoin(join3);
		}
		if (tableType <= 1 || tableType == 4) {
			Join join4 = new Join("App_Workflow_Groups", "App_Workflow_Actions", new String[]{"GROUP_ID"}, new String[]{"GROUP_ID"}, 1);
			query.addJoin(join4);
		}
		if(tableType == 0 || tableType == 4) {
			Join join5 = new Join("App_Workflow_Actions", "App_Workflow_Action_Fields", new String[]{"ACTION_ID"}, new String[]{"ACTION_ID"}, 1);
			query.addJoin(join5);
		}
		// workflow type 3 is a form schedule, 4 a custom schedule
		if (workflowType == 3) {
			Join join6 = new Join("App_Workflows", "App_Workflow_Form_Events", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
			query.addJoin(join6);
		} 
		else if (workflowType == 4) {
			Join join6 = new Join("App_Workflows", "App_Workflow_Custom_Events", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
			query.addJoin(join6);
		}
		Criteria criteria = null;
		// workflowId, appId and formId must not be null, because each is compared to the string
		// "0", which means "not given". Only the first given among workflowId, appId and link name
		// is used; the others are ignored.
		if(!workflowId.equals("0")) {
			criteria = new Criteria(new Column("App_Workflows", "WORKFLOW_ID"), workflowId, 0);
		}
		else if (!appId.equals("0")) {
			criteria = new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0);
		}
		else if (applicationLinkName != null){
			criteria = new Criteria(new Column("WebApplication", "LINK_NAME"), applicationLinkName, 0);
		}
		// workflowType 0 means no type filter. If nothing at all is given, criteria stays null and
		// every workflow is returned.
		if (workflowType != 0) {
			if(criteria != null) {
				criteria = criteria.and(new Criteria(new Column("App_Workflows", "TYPE"), Integer.valueOf(workflowType), 0 ));
			} else {
				criteria = new Criteria(new Column("App_Workflows", "TYPE"), workflowType, 0);
			}
		}
		// formId is applied only for types 1 and 3, the types whose joined table carries FORM_ID.
		// For any other type it is ignored.
		if (!formId.equals("0")) {
			if (workflowType == 1) {
				if(criteria != null) {
					criteria = criteria.and(new Criteria(new Column("App_Workflow_Events", "FORM_ID"), formId, 0));
				} else {
					criteria = new Criteria(new Column("App_Workflow_Events", "FORM_ID"), formId, 0);
				}
			} else if (workflowType == 3) {
				if(criteria != null) {
					criteria = criteria.and(new Criteria(new Column("App_Workflow_Form_Events", "FORM_ID"), formId, 0));
				} else {
					criteria = new Criteria(new Column("App_Workflow_Form_Events", "FORM_ID"), formId, 0);
				}
			}
		}
		query.setCriteria(criteria);
		StringBuilder appWorkflowDetails = new StringBuilder();
		// This reads from ZohoCreatorUtil's persistence, not from a per-user one like the method
		// above.
		DataObject workflowDObj = ZohoCreatorUtil.getPersistence().get(query);
		if(tableType == 3 || tableType == 4) {
			appWorkflowDetails.append("<h2>APP_WORKFLOWS DETAILS:</h2>" + "<table border=\"1\"" + 
										" cellpadding=\"10\"><tr><th>");
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflows");
			appWorkflowDetails.append("worklfowId</th><th>workflowName</th><th>link_name</th>" + 
					"<th>description</th><th>application_id</th><th>sequence_Number</th><th>creationDate</th>" + 
					"<th>createdBy</th><th>modifiedBy</th><th>status</th><th>type</th></tr>");
			int workflowCount = 0;
			while(workflowRows.hasNext()) {
				Row workflowRow = workflowRows.next();
				// Every row is preceded by a <br>, and each section ends with a count of the rows
				// it rendered.
				appWorkflowDetails.append("<br>" + "<tr><td>");
				// Numeric IDs, counts and dates are appended without escaping; free-text columns
				// go through escapeHtml.
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("NAME")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("LINK_NAME")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("DESCRIPTION")) + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("APPLICATION_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("SEQUENCE_NUMBER") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("CREATION_DATE") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("CREATED_BY")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("MODIFIED_BY")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("STATUS")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("TYPE")));
				appWorkflowDetails.append("</td></tr>");
				workflowCount++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>WORKFLOW COUNT ::: " +workflowCount);
		}
		//Fetching app_workflow_events details starts from here
		if (tableType == 5 || tableType == 4) {
			appWorkflowDetails.append("<h2>APP_WORKFLOWS_EVENTS DETAILS:</h2>" + "<table border = \"1\"" + 
					" cellpadding = \"10\"><tr><th>");
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Events");
			appWorkflowDetails.append("worklfowId</th><th>" + "event_type" + "</th><th>" 
						+ "form_id" + "</th></tr>");
			int workflowEventCount = 0;
			while(workflowRows.hasNext()) {
				Row workflowRow = workflowRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("EVENT_TYPE") + "</td><td>");
				// The (Object) cast picks append(Object), so a null FORM_ID prints as "null".
				appWorkflowDetails.append((Object) workflowRow.get("FORM_ID"));
				appWorkflowDetails.append("</td></tr>");
				workflowEventCount++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>WORKFLOW_EVENTS COUNT ::: " +workflowEventCount);
		}
		//Fetching app_workflow_groups details starts from here
		if (tableType == 2 || tableType == 4) {
			appWorkflowDetails.append("<br><br>");
			int groupCount = 0;
			appWorkflowDetails.append("<h2>APP_WORKFLOW_GROUPS DETAILS:</h2>" + "<table border = \"1\"" + 
					" cellpadding = \"10\"><tr><th>");
			Iterator<Row> groupRows = workflowDObj.getRows("App_Workflow_Groups");
			appWorkflowDetails.append("groupId</th><th>" + "Name</th><th>" + "link_name" + "</th><th>" + "workflowId" + "</th><th>" + 
				"criteriaExpressionID</th><th>" + "CriteriaID" + "</th><th>" + "Sequence Number" + "</th></tr>");
			while(groupRows.hasNext()) {
				Row groupRow = groupRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(groupRow.get("GROUP_ID") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(groupRow.get("NAME")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(groupRow.get("LINK_NAME")) + "</td><td>");
				appWorkflowDetails.append(groupRow.get("WORKFLOW_ID") + "</td><td>");
				appWorkflowDetails.append(groupRow.get("CRITERIA_EXPRESSION_ID") + "</td><td>");
				appWorkflowDetails.append(groupRow.get("CRITERIA_ID") + "</td><td>");
				appWorkflowDetails.append((Object) groupRow.get("SEQUENCE_NUMBER"));
				appWorkflowDetails.append("</td></tr>");
				groupCount ++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>GROUP COUNT ::: " +groupCount);
		}
		//Fetching app_workflow_actions details starts from here
		if (tableType == 1 || tableType == 4) {
			appWorkflowDetails.append("<br><br>");
			int actionCount = 0;
			appWorkflowDetails.append("<h2>APP_WORKFLOW_ACTIONS DETAILS:</h2>" + "<table border = \"1\"" + 
					" cellpadding = \"10\"><tr><th>");
			Iterator<Row> actionRows = workflowDObj.getRows("App_Workflow_Actions");

			appWorkflowDetails.append("actionID</th><th>" + "Name</th><th>" + "link_name" + "</th><th>" + "description" + "</th><th>" + "group_id" + "</th><th>" + "Type" + "</th><th>" + "Config" + "</th><th>" + 
					"workflowTemplateId</th><th>" + "CustomProcessId" + "</th><th>" + "customProcessType" + "</th><th>" + "sequence_Number" + "</th><th>" + 
					"createdBy" + "</th><th>" + "modifiedBy" + "</th></tr>");
			while(actionRows.hasNext()) {
				Row actionRow = actionRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(actionRow.get("ACTION_ID") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("NAME")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("LINK_NAME")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("DESCRIPTION")) + "</td><td>");
				appWorkflowDetails.append(actionRow.get("GROUP_ID") + "</td><td>");
				appWorkflowDetails.append(actionRow.get("TYPE") + "</td><td>");
				// CONFIG must be a String or null; any other type throws ClassCastException and
				// aborts the whole report.
				String configStr = (String) actionRow.get("CONFIG");
				appWorkflowDetails.append(escapeHtml(configStr) + "</td><td>");
				appWorkflowDetails.append(actionRow.get("WORKFLOW_TEMPLATE_ID") + "</td><td>");
				appWorkflowDetails.append(actionRow.get("CUSTOM_PROCESS_ID") + "</td><td>");
				appWorkflowDetails.append(actionRow.get("CUSTOM_PROCESS_TYPE") + "</td><td>");
				appWorkflowDetails.append(actionRow.get("SEQUENCE_NUMBER") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("CREATED_BY")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("MODIFIED_BY")));
				appWorkflowDetails.append("</td></tr>");
				actionCount ++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>ACTION COUNT ::: " + actionCount);
		}
		if (tableType == 0 || tableType == 4) {
			appWorkflowDetails.append("<br><br>");
			int actionFieldsCount = 0;
			appWorkflowDetails.append("<h2>APP_WORKFLOW_ACTION_FIELDS DETAILS:</h2>" + "<table border = \"1\"" + 
											" cellpadding = \"10\"><tr><th>");
			Iterator<Row> actionFieldRows = workflowDObj.getRows("App_Workflow_Action_Fields");

			appWorkflowDetails.append("actionId</th><th>" + "formComponentId" + "</th></tr>");
			while(actionFieldRows.hasNext()) {
				Row actionFieldRow = actionFieldRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(actionFieldRow.get("ACTION_ID") + "</td><td>");
				appWorkflowDetails.append((Object) actionFieldRow.get("FORM_COMPONENT_ID"));
				appWorkflowDetails.append("</td></tr>");
				actionFieldsCount++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>ACTION COUNT ::: " + actionFieldsCount);
		}
		//Fetching app_workflow_scheduled_events details starts from here
		if(workflowType == 3) {
			appWorkflowDetails.append("<h2>APP_WORKFLOW_FORM_EVENTS DETAILS:</h2>" + "<table border = \"1\"" + 
					" cellpadding = \"10\"><tr><th>");
			int formSchCount = 0;
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Form_Events");
			appWorkflowDetails.append("worklfowId</th><th>" + "form_event_id" + "</th><th>" + "form_id" + "</th><th>" + 
								"form_component_id" + "</th><th>" + "event_time" + "</th><th>" + 
								"adjustment" + "</th><th>" + "end_date_component_id" + "</th><th>" + 
								"end_date_adjustment" + "</th><th>" + "repeat" + "</th><th>" +
								"type" + "</th><th>" + "lapse_type" + "</th><th>" + "lapse_time_str" + "</th><th>" +
								"lapse_time_field" + "</th><th>" + "timezone" + "</th></tr>");
			while(workflowRows.hasNext()) {
				Row workflowRow = workflowRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("FORM_EVENT_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("FORM_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("FORM_COMPONENT_ID") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("EVENT_TIME")) + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("ADJUSTMENT") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("END_DATE_COMPONENT_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("END_DATE_ADJUSTMENT") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("REPEAT") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("TYPE") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("LAPSE_TYPE") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("LAPSE_TIME_STR")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("LAPSE_TIME_FIELD")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("TIMEZONE")));
				appWorkflowDetails.append("</td></tr>");
				formSchCount ++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>FORM SCHEDULE COUNT ::: " + formSchCount);
		} else if (workflowType == 4) {
			appWorkflowDetails.append("<h2>APP_WORKFLOW_CUSTOM_EVENTS DETAILS:</h2>" + "<table border = \"1\"" + 
					" cellpadding = \"10\"><tr><th>");
			int customSchCount = 0;
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Custom_Events");
			appWorkflowDetails.append("worklfowId</th><th>" + "custom_event_id" + "</th><th>" + "event_date_time" + "</th><th>" + 
								"repeat" + "</th><th>" + "day_of_week" + "</th><th>" + 
								"date_of_month" + "</th><th>" + "month_of_year" + "</th><th>" + 
								"timezone" + "</th></tr>");
			while(workflowRows.hasNext()) {
				Row workflowRow = workflowRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("CUSTOM_EVENT_ID") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("EVENT_DATE_TIME")) + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("REPEAT") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("DAY_OF_WEEK") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("DATE_OF_MONTH") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("MONTH_OF_YEAR") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("TIMEZONE")));
				appWorkflowDetails.append("</td></tr>");
				customSchCount ++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>CUSTOM SCHEDULE COUNT ::: " + customSchCount);
		}
		return appWorkflowDetails.toString();
	}

	/**
	 * Turns any value into HTML text so that stored names, descriptions and configs show as
	 * literal text in the table. A null value becomes the text "null" through String.valueOf. For
	 * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		// The initial capacity is only a starting size; every escaped character makes the output
		// longer, and the builder grows as needed.
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	@Override
	public List<JSONObject> getC5Dependencies() 
	{
		try 
		{
			List<JSONObject> dependencies = Lists.newArrayList();
			JSONObject onePropertyObj = new JSONObject();
						
			/**
			* C5 also requires newpop as a dependency.
			*/
			boolean isNewPopEnabled = BusinessUtil.isNewPopulation();
			onePropertyObj.put("property", "New Population");
			onePropertyObj.put("status", isNewPopEnabled);
			onePropertyObj.put("message", isNewPopEnabled ? "New Population is enabled." : "New Population is not enabled. You can't use New Fields in Deluge Script.") ;
			dependencies.add(onePropertyObj);
			
			onePropertyObj= new JSONObject();
			Function<String,Boolean> checkNewLive = (String scopeId) -> {
				try{
					// When an entry for 505 exists, it alone decides. Otherwise feature 501 is
					// checked. Any exception counts as not enabled.
					if(FeatureUtil.isEntryAvailable(505))
					{
						return FeatureStatusUtil.isNewLiveEnabledForNewSignupAccount();
					}
					return FeatureUtil.isFeatureEnabled(501);
				}
				catch(Exception e){
					LOGGER.log(Level.SEVERE, "Exception while checking new live :: " + e.getMessage(), e);
					return false;
				}
			};
			
			boolean isNewLiveEnabled = checkNewLive.apply(String.valueOf(MetaManagerBeanImpl.getInstance().getZohoSpaceId()));
			// The same rule applies here: 505 wins when its entry exists, otherwise 504 is used.
			boolean isEnabledForSharedUsers = FeatureUtil.isEntryAvailable(505) ? FeatureUtil.isFeatureEnabled(505) : FeatureUtil.isFeatureEnabled(504);
			out.severe("isNewLiveEnabled is "+isNewLiveEnabled);
			out.severe("isEnabledForSharedUsers is "+isEnabledForSharedUsers);
			onePropertyObj.put("property", "New Live Mode");
			// The status is true only when both checks pass. The message tells which one is
			// missing.
			onePropertyObj.put("status", (isNewLiveEnabled && isEnabledForSharedUsers));
			onePropertyObj.put("message", isNewLiveEnabled ? (isEnabledForSharedUsers ? "New Live is enabled for admin and shared users." : "New live is enabled for admin but not for the shared users. Admin has to enable New live for shared users before moving to Creator 5.") : "The user is still using old live. First, enable new live for the account, ensure that there are no problems, and then switch to Creator 5.");
			dependencies.add(onePropertyObj);
			
			return dependencies;
		} 
		catch (Exception e) 
		{
			out.log(Level.SEVERE, "Exception while checking C5 dependency for an account ::" + e.getMessage(), e);
		}
		// Null is returned only when an exception was caught and logged.
		return null;

	}
	
	/**
	 * Enable new live and C5 tool
	 */
	@Override
	public String enableNewLiveAndCreator5(String scopeId) throws Exception {
		String message = "";

		// Nothing is written unless New Population is on. The caller gets the reason as the
		// returned message.
		if(!BusinessUtil.isNewPopulation()) {
			message = "New Population isn't enabled for the account " + scopeId + " . So, Creator 5 isn't enabled.";
			return message;
		}

		SelectQuery sq = new SelectQueryImpl(Table.getTable("ZC_Feature_UsageMode"));
		sq.addSelectColumn(new Column(null, "*"));
		// Both feature rows, 505 and 500, are fetched in one query and then picked out of the
		// DataObject one by one below.
		sq.setCriteria(new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), new int[]{505, 500}, 8));
		DataObject dao = ZohoCreatorUtil.getCachedPer().get(sq);

		Row newLiveNewSignup = dao.getRow("ZC_Feature_UsageMode",new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), Integer.valueOf(505), 0));
		Row creator5Row = dao.getRow("ZC_Feature_UsageMode",new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), Integer.valueOf(500), 0));

		if(creator5Row != null){
			Integer usageMode = (Integer)creator5Row.get("USAGE_MODE");
			// The Integer is unboxed for the switch, so a null USAGE_MODE throws
			// NullPointerException. If a row for 500 exists, the method always returns here and
			// the 505/501/504 steps below never run.
			switch(usageMode) {
			case 0: {
				updateUserProperty(scopeId, 500, 1);
				return "\"Try New Builder\" option for Creator 5 has been enabled for the user :: "+scopeId;
			}
			case 1:
			case 2:
				return "\"Try New Builder\" option for Creator 5 is already available for the user :: "+scopeId;
			case 3:
			case 4:
				return "Creator 5 is already enabled for the user :: "+scopeId;
			// An unknown usage mode changes nothing and returns an empty message.
			default: {
				LOGGER.severe("Default case :: ");
				return "";
			}
			}
		}

		// With an entry for 505, it is set to 1 unless it already holds 1 or 3, and the 501 and
		// 504 properties are removed either way. Without that entry, 501 is set to 3 and 504 to 1
		// instead.
		if(newLiveNewSignup != null){
			Integer usageMode = (Integer)newLiveNewSignup.get("USAGE_MODE");
			if(!usageMode.equals(1) && !usageMode.equals(3)){
				updateUserProperty(scopeId, 505, 1);
			}
			deleteUserProperty(scopeId, 501);
			deleteUserProperty(scopeId, 504);
		}else{
			updateUserProperty(scopeId, 501, 3);
			updateUserProperty(scopeId, 504, 1);
		}

		updateUserProperty(scopeId, 500, 1);

		return "New Live (for admin and shared users) and Creator 5 has been enabled for the user "+scopeId+". \"Try New Builder\" option for Creator 5 will be available";
	}
	
	/**
	 * Deluge script import from admin tool
	 */
	@Override
	public String dsImportFromAdminTool(Long zuid, String scopeId, InputStream appDs, String appDistributionType, String increaseTimeOut) throws Exception {
		StringBuffer resultBuffer = new StringBuffer();
		
	    long execTime = System.currentTimeMillis() + 120000;	// 120 sec ahead
	    SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();

		String appString =IOUtils.toString(appDs);
		
		InputStream inputStream = new ByteArrayInputStream(appString.getBytes());
		// appName is taken from the first double quote up to 3 characters before the first '{', so
		// the closing quote must be followed by exactly two characters before that brace. For
		// example, `application "Sales" \n{` gives "Sales". With no '{', endIndex is negative and
		// substring throws StringIndexOutOfBoundsException.
		int startIndex = appString.indexOf("\"") + 1;
		int endIndex = appString.indexOf("{") - 3 ;
		String appName = appString.substring(startIndex, endIndex);

		String filePath = "/" + scopeId + "/" + System.currentTimeMillis() + ".ds";
		// The script is stored before scheduling, and the task reads it from ZIPFILEPATH.
		CreatorFileAPI.getInstance().addFile(filePath, inputStream);
		zcSystemSchedule.addScheduleInput("SCOPEID", "LONG", scopeId);
		zcSystemSchedule.addScheduleInput("ZUID", "STRING", String.valueOf(zuid));
		zcSystemSchedule.addScheduleInput("APPNAME", "STRING", appName);
		zcSystemSchedule.addScheduleInput("ZIPFILEPATH", "STRING", filePath);
		zcSystemSchedule.addScheduleInput("APPDISTRIBUTIONTYPE", "STRING", appDistributionType);
	    zcSystemSchedule.addScheduleInput("ISDEVELOPERTOCLIENT", "STRING", "false");
	    // Only the exact, case-sensitive value "Yes" gives the longer timeout.
	    if(increaseTimeOut != null && increaseTimeOut.equals("Yes")) {
		    zcSystemSchedule.setTxnTimeOut(60*60);	// 1 hour
	    } else {
		    zcSystemSchedule.setTxnTimeOut(30*60);	// 0.5 hour
	    }
		Long scheduleId = zcSystemSchedule.create("DelugeScriptImportTask","com.zoho.creator.task.DelugeScriptImport",execTime);
		
		resultBuffer.append("Schedule Id :: " + scheduleId +".<br> Please check <b>teschedule</b> logs for the corresponsing scheduleId to know the status of the import.");
		return resultBuffer.toString();
	}
	
	/**
	 * Adding expiry time to the zfs file
	 */
	@Override
	public String scheduleCustomerRequestedDataExpiry(Long scopeId,Long zfsFileId,String authEmailId) throws Exception {
		try {
			long currentTimeMillis = System.currentTimeMillis();
			// 15 * 24 * 60 * 60 * 1000 = 1,296,000,000 ms, which still fits in an int.
			long noOfDaysInMillis = 15*24*60*60*1000L;
			// execTime should be 15 days ahead
			long execTime = currentTimeMillis + noOfDaysInMillis; 
			String hashKey = UUID.randomUUID().toString();
			SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
		    zcSystemSchedule.addScheduleInput("SCOPEID", "LONG", String.valueOf(scopeId));
		    zcSystemSchedule.addScheduleInput("HASHKEY", "STRING", hashKey);
		    // The schedule is created before the file details are stored, and the shared hashKey
		    // links the two. If insertFileDetails fails, the schedule already exists when the
		    // exception is rethrown.
		    zcSystemSchedule.create("CustomerRequestedDataTask","com.zoho.creator.task.CustomerRequestedDataTask", execTime);
		    
		    CustomerRequestedDataFileDetailsApi customerRequestedDataFileDetailsApi = CustomerRequestedDataFileDetailsApi.getInstance(scopeId, hashKey);
		    customerRequestedDataFileDetailsApi.insertFileDetails(zfsFileId ,authEmailId);
		    
		    String fileKey = customerRequestedDataFileDetailsApi.getFileKey();

		    return fileKey;
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "CustomerRequestedDataAssist :: Error while inserting scheduledetails",e);
			throw e;
		}
		
	}

	@Override
	public JSONObject addDKIMRecord(String emailId) throws Exception 
	{
		// Add the email as a verified address before fetching the DKIM record
		addVerifiedEmail(emailId);
		
		// The address is already stored as verified before this split. Without an '@' this throws
		// ArrayIndexOutOfBoundsException. With several '@', only the text between the first and
		// second one is used.
		String domain_name = emailId.split("@")[1];
		return ZohoTransmailDKIM.getInstance().fetchDKIMRecord(domain_name);
	}
	
	@Override
	public JSONArray getDKIMDetails() {
		return ZohoTransmailDKIM.getInstance().getDKIMDetails();
	}

	@Override
	public String addVerifiedEmail(String emailId) throws DataAccessException {
		String resultStr = "";
		// A null or empty address returns an empty string and touches nothing.
		if (emailId != null && !"".equals(emailId)) {
			Persistence persistence = ZohoCreatorUtil.getPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Verified_Email_Address"));
			selectQuery.addSelectColumn(new Column("Verified_Email_Address", "VERIFIED_EMAIL_ADDRESS_ID"));
			selectQuery.setCriteria(
					ZCCriteria.get(new Column("Verified_Email_Address", "EMAIL_ADDRESS"), emailId, 0));
			DataObject dobj = persistence.get(selectQuery);
			Row row = dobj.getRow("Verified_Email_Address");
			// An existing row is left as it is, so its key, status and expiry are not renewed.
			if (row == null) {
				SecureRandom random = new SecureRandom();
				// 100000 + [0, 899999] always gives a six-digit key, 100000 to 999999.
				int encKey = 100000 + random.nextInt(900000);
				row = new Row("Verified_Email_Address");
				row.set("EMAIL_ADDRESS", emailId);
				row.set("CONFIRMATION_KEY", encKey);
				row.set("STATUS", 1);
				row.set("ATTEMPT_COUNT", 1);
				// The expiry is 7 days ahead, which is 604,800,000 ms.
				row.set("EXPIRY_TIME", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7L));
				dobj.addRow(row);
				persistence.update(dobj);
				resultStr = "Verified Email Added";
				LOGGER.log(Level.SEVERE,"ADMIN TOOL ADD VERIFIED EMAIL :: SUCCESS");
			}else {
				resultStr = "Verified Email Already Exist";
				LOGGER.log(Level.SEVERE,"ADMIN TOOL ADD VERIFIED EMAIL ::  ROW ALREADY EXIST");
			}
		}
		return resultStr;
	}

	@Override
	public JSONObject getLookupFieldReferenceComponents(String scopeId, String formComponentId) throws DataAccessException, JSONException {
		JSONObject jsonObj = new JSONObject();
		JSONArray valueArray = new JSONArray();
		DataObject dObj = getSelectOptionDObj(formComponentId, null);
		Row selectOptionRow = dObj.getRow("Form_Select_Option");
		// With no option row, an empty object is returned, with no "optionId" or "values" keys.
		if(selectOptionRow != null){
			String optionId = selectOptionRow.get("OPTION_ID").toString();
			DataObject fielDataObj = getSelectFieldRows(optionId);
			Iterator<Row> rowIter = fielDataObj.getRows("Form_Select_Fields");
			jsonObj.put("optionId", optionId);
			while(rowIter.hasNext()) {
				Row selectFieldRow = rowIter.next();
				String order = selectFieldRow.get("DISPLAY_ORDER").toString();
				String refFormCompId = selectFieldRow.get("FORM_COMPONENT_ID").toString();
				JSONObject value = new JSONObject();
				value.put("order", order);
				value.put("refFormCompId", refFormCompId);
				valueArray.put(value);
			}
			jsonObj.put("values", valueArray);
		}
		return jsonObj;
	}

	@Override
	public String updateLookupFieldReferenceComponents(JSONObject values) throws DataAccessException {
		String optionId = values.optString("optionId");
		JSONArray formCompArray = values.optJSONArray("values");
		String refFormCompId = values.optString("refFormCompId");
		try{
			// An empty refFormCompId skips the option update. A non-numeric one throws
			// NumberFormatException, which is not caught here.
			if(!"".equals(refFormCompId)) {
				DataObject optDObj = getSelectOptionDObj(null, optionId);
				Row optionRow = optDObj.getRow("Form_Select_Option");
				if(optionRow != null) {
					String actualRefFormCompId = optionRow.get("REF_FORM_COMPONENT_ID").toString();
					if(!actualRefFormCompId.equals(refFormCompId)) {
						optionRow.set("REF_FORM_COMPONENT_ID", Long.parseLong(refFormCompId));
						optDObj.updateRow(optionRow);
						ZohoCreatorUtil.getPersistenceLite().update(optDObj);
					}
				}
			}
			int arrayLength = formCompArray.length();
			DataObject dObj = getSelectFieldRows(optionId);
			for(int i = 0; i < arrayLength; i ++) {
				JSONObject component = formCompArray.optJSONObject(i);
				String order =  component.optString("order");
				String formComponentId = component.optString("formComponentId");
				// An entry is skipped when either "order" or "formComponentId" is empty.
				// Entries are matched to rows by DISPLAY_ORDER, and an order with no matching row
				// is ignored.
				if(!order.isEmpty() && !formComponentId.isEmpty()) {
					Row row = dObj.getRow("Form_Select_Fields", new Criteria(new Column("Form_Select_Fields","DISPLAY_ORDER"), order, 0));
					if(row != null) {
						row.set("FORM_COMPONENT_ID", formComponentId);
						dObj.updateRow(row);
						// Each matched row is persisted right away, so a failure partway leaves
						// the earlier rows updated.
						ZohoCreatorUtil.getPersistenceLite().update(dObj);
					}
				}
			}
			return "SUCCESS";
		} catch(DataAccessException ex) {
			LOGGER.log(Level.SEVERE, "UPDATING LOOKUP REFERENCE COMPONENT FAILED OPTION ID : "+ optionId ,ex);
			return "FAILED";
		}
	}
	
	private DataObject getSelectFieldRows(String optionId) throws DataAccessException {
		SelectQuery selectOptionsQuery = new SelectQueryImpl(new Table("Form_Select_Fields"));
		selectOptionsQuery.addSelectColumn(new Column(null, "*"));
		Criteria selectOptionsCriteria  = new Criteria(new Column("Form_Select_Fields", "OPTION_ID"), optionId, 0);
		selectOptionsQuery.setCriteria(selectOptionsCriteria);
		// The rows come back in ascending DISPLAY_ORDER, so "values" follows that order.
		selectOptionsQuery.addSortColumn(new SortColumn("Form_Select_Fields", "DISPLAY_ORDER", Boolean.TRUE));
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selectOptionsQuery);
		return dObj;
	}
	
	private DataObject getSelectOptionDObj(String formComponentId, String optionId) throws DataAccessException {
		SelectQuery selectFieldsQuery = new SelectQueryImpl(new Table("Form_Select_Option"));
		selectFieldsQuery.addSelectColumn(new Column(null, "*"));
		// If both ids are passed, the OPTION_ID criteria is set last. If neither is passed, no
		// criteria is set.
		if(formComponentId != null){
			Criteria selectFieldCriteria = new Criteria(new Column("Form_Select_Option", "FORM_COMPONENT_ID"), formComponentId, 0);
			selectFieldsQuery.setCriteria(selectFieldCriteria);
		}
		if(optionId != null){
			Criteria selectFieldCriteria = new Criteria(new Column("Form_Select_Option", "OPTION_ID"), optionId, 0);
			selectFieldsQuery.setCriteria(selectFieldCriteria);
		}
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(selectFieldsQuery);
		return dObj;
	}

	@Override
	public String deleteVerifiedEmail(String[] emailIds) throws DataAccessException {
		String resultContent = "";
		SelectQuery emailQuery = new SelectQueryImpl(new Table("Verified_Email_Address"));
		emailQuery.addSelectColumn(new Column(null, "*"));
		Criteria crit = ZCCriteria.get(
				new Column("Verified_Email_Address", "EMAIL_ADDRESS"),
				emailIds, 8);
		emailQuery.setCriteria(crit);
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(emailQuery);
		Iterator<Row> emailRows = dObj.getRows("Verified_Email_Address");
		while (emailRows.hasNext()) {
			Row emailRow = emailRows.next();
			resultContent += (String) emailRow.get("EMAIL_ADDRESS") + ", ";
		}
		// Delete runs only when the read found rows, and uses the same criteria as the read. Each
		// listed address carries a trailing ", ".
		if(!"".equals(resultContent)) {
			ZohoCreatorUtil.getPersistence().delete(crit);
			resultContent = "Verified Email Rows Deleted :: " + resultContent;
		}else {
			resultContent = "No rows found";
		}
		return resultContent;
	}

	@Override
	public String deleteDKIMDomain(String[] domainIds) throws DataAccessException {
		String resultContent = "";
		SelectQuery dkimQuery = new SelectQueryImpl(new Table("DKIM_Configuration"));
		dkimQuery.addSelectColumn(new Column(null, "*"));
		Criteria crit = ZCCriteria.get(
				new Column("DKIM_Configuration", "DOMAIN_ID"),
				domainIds, 8);
		dkimQuery.setCriteria(crit);
		DataObject dObj = ZohoCreatorUtil.getPersistence().get(dkimQuery);
		Iterator<Row> dkimRows = dObj.getRows("DKIM_Configuration");
		while (dkimRows.hasNext()) {
			Row dkimRow = dkimRows.next();
			resultContent += dkimRow.get("DOMAIN_ID")+" :: "+(String) dkimRow.get("DOMAIN_NAME")+",\n ";
		}
		// As with verified emails, nothing is deleted when no domain id matches.
		if(!"".equals(resultContent)) {
			ZohoCreatorUtil.getPersistence().delete(crit);
			resultContent = "DKIM domain Rows Deleted :: " + resultContent;
		}else {
			resultContent = "No rows found";
		}
		return resultContent;
	}

	@Override
	public String validateDKIMRecord(long domainId) throws DataAccessException{
		boolean isValidated = ZohoTransmailDKIM.getInstance().updateDKIMConfig(domainId);
		String resultContent;
		if(isValidated) {
			resultContent = "DKIM Record Validated Successfully :: "+domainId;
		} else {
			resultContent = "DKIM Validation Failed :: "+domainId;
		}
		return resultContent;
	}

/**
 * Admin operations that return their outcome as JSON with STATUS and MESSAGE keys, or RESPONSE and
 * RESULT keys, rather than throwing for each item.
 */
	/**
	 * Returns one entry per application with APP_ID, STATUS and MESSAGE; a failure in one
	 * application is caught and recorded without stopping the others.
	 */
	@Override
	public JSONArray mapWorkflowID( Object[] applicationIds ) throws Exception
	{
		JSONArray resultArray = new JSONArray();
		SelectQuery appsQuery = new SelectQueryImpl( new Table( "WebApplication" ) );
		appsQuery.addSelectColumn( new Column( null, "*" ) );
		// A null id array leaves the query without criteria, so every application is migrated.
		if ( applicationIds != null )
		{
			appsQuery.setCriteria( new Criteria( new Column( "WebApplication", "APPLICATION_ID" ), applicationIds, 8 ) );
		}
		DataObject appsDO = ZohoCreatorUtil.getPersistence().get( appsQuery );
		DataObject appPropDO = null;
		DataObject appWFDo = null;
		DataObject workflowEventDo = null;
		Iterator<Row> appRows = appsDO.getRows( "WebApplication" );
		while ( appRows.hasNext() )
		{
			JSONObject resJObj = new JSONObject();
			Row appRow = appRows.next();
			LOGGER.log( Level.SEVERE, "MIGRATION FOR THE APP :: {0,e}", appRow.get( "APPLICATION_NAME" ) );
			Long appId = ( Long ) appRow.get( "APPLICATION_ID" );
			resJObj.put( "APP_ID", String.valueOf( appId ) );
			try
			{
				SelectQuery appPropQuery = new SelectQueryImpl( new Table( "Application_Properties" ) );
				appPropQuery.addSelectColumn( new Column( null, "*" ) );
				Criteria appPropCri = new Criteria( new Column( "Application_Properties", "APPLICATION_ID" ), appId, 0 );
				appPropCri = appPropCri.and( new Criteria( new Column( "Application_Properties", "PROPERTY" ), 563, 0 ) );
				appPropQuery.setCriteria( appPropCri );
				appPropDO = ZohoCreatorUtil.getPersistence().get( appPropQuery );
				Row appPropRow = appPropDO.getRow( "Application_Properties" );
				// Boolean.parseBoolean is true only for "true" in any case, so a missing property
				// row or any other value skips the app but still reports SUCCESS.
				if ( appPropRow != null && Boolean.parseBoolean( ( String ) appPropRow.get( "VALUE" ) ) )
				{
					SelectQuery appWFselQry = new SelectQueryImpl( new Table( "App_Workflows" ) );
					appWFselQry.addSelectColumn( new Column( null, "*" ) );
					appWFselQry.addJoin( new Join( new Table( "App_Workflows" ), new Table( "App_Workflow_Groups" ), new String[] { "WORKFLOW_ID" }, new String[] { "WORKFLOW_ID" }, 2 ) );
					appWFselQry.addJoin( new Join( new Table( "App_Workflow_Groups" ), new Table( "App_Workflow_Actions" ), new String[] { "GROUP_ID" }, new String[] { "GROUP_ID" }, 2 ) );
					Criteria appWFCri = new Criteria( new Column( "App_Workflows", "APPLICATION_ID" ), appId, 0 );
					appWFCri = appWFCri.and( new Criteria( new Column( "App_Workflows", "TYPE" ), new Integer[] { 3, 4  }, 8 ) );
					appWFselQry.setCriteria( appWFCri );
					appWFDo = ZohoCreatorUtil.getPersistence().get( appWFselQry );
					Iterator<Row> workflowRows = appWFDo.getRows( "App_Workflows" );
					while ( workflowRows.hasNext() )
					{
						Row wfRow = workflowRows.next();
						Long workflowId = ( Long ) wfRow.get( "WORKFLOW_ID" );
						// One group row is read per workflow, and one action row for that group,
						// so only that action's CONFIG is checked for an eventid.
						Row appWFGroup = appWFDo.getRow( "App_Workflow_Groups", wfRow );
						Row appWFAction = appWFDo.getRow( "App_Workflow_Actions", appWFGroup );
						// A CONFIG that is not valid JSON, or a non-numeric eventid, throws here
						// and marks the whole app as ERROR; apps after it are still processed.
						JSONObject actionConfig = new JSONObject( ( String ) appWFAction.get( "CONFIG" ) );
						if ( actionConfig != null && actionConfig.has( "eventid" ) )
						{
							Long eventid = actionConfig.getLong( "eventid" );
							SelectQuery eventQuery = new SelectQueryImpl( new Table( "ZC_Event" ) );
							eventQuery.addSelectColumn( new Column( null, "*" ) );
							Criteria eventCri = new Criteria( Column.getColumn( "ZC_Event", "EVENT_ID" ), eventid, 0 );
							eventCri = eventCri.and( new Criteria( new Column( "ZC_Event", "WORKFLOW_ID" ), null, 0 ) );
							eventQuery.setCriteria( eventCri );
							workflowEventDo = ZohoCreatorUtil.getPersistence().get( eventQuery );
							Row wfEventRow = workflowEventDo.getRow( "ZC_Event" );
							// Only events whose WORKFLOW_ID is still null are written, so running
							// the migration again never overwrites an event already mapped to a
							// workflow.
							if ( wfEventRow != null && wfEventRow.get( "WORKFLOW_ID" ) == null )
							{
								wfEventRow.set( "WORKFLOW_ID", workflowId );
								workflowEventDo.updateRow( wfEventRow );
								// Each event is persisted on its own, so if a later workflow in
								// the same app throws, the events already updated for that app
								// stay updated while the app is still reported as ERROR.
								ZohoCreatorUtil.getPersistence().update( workflowEventDo );
							}
						}
					}
				}
				resJObj.put( "STATUS", "SUCCESS" );
				resJObj.put( "MESSAGE", "Migration is Successful!" );
			}
			catch ( Exception ex )
			{
				out.log( Level.SEVERE, "Exception while migrating workflow_id to zc_event table", ex );
				resJObj.put( "STATUS", "ERROR" );
				resJObj.put( "MESSAGE", ex.getMessage() );
			}
			resultArray.put( resJObj );
		}
		return resultArray;
	}

	/**
	 * Sets the same timeZone on every form-event row of the given workflows; the value is not
	 * checked here.
	 */
	@Override
	public JSONObject switchScheduleWFTimeZone( Object[] workflowIds, String timeZone ) throws Exception
	{
		JSONObject resJObj = new JSONObject();
		try
		{
			SelectQuery appWfQry = new SelectQueryImpl( new Table( "App_Workflow_Form_Events" ) );
			appWfQry.addSelectColumn( new Column( null, "*" ) );
			appWfQry.setCriteria( new Criteria( new Column( "App_Workflow_Form_Events", "WORKFLOW_ID" ), workflowIds, 8 ) );
			DataObject wfFormEventDO = ZohoCreatorUtil.getPersistence().get( appWfQry );
			Iterator<Row> wfFormEventRows = wfFormEventDO.getRows( "App_Workflow_Form_Events" );
			while ( wfFormEventRows.hasNext() )
			{
				Row wfFormEventRow = wfFormEventRows.next();
				wfFormEventRow.set( "TIMEZONE", timeZone );
				wfFormEventDO.updateRow( wfFormEventRow );
			}
			// All changed rows are sent in a single update after the loop; any exception is logged
			// and reported with a generic message.
			ZohoCreatorUtil.getPersistence().update( wfFormEventDO );
			resJObj.put( "STATUS", "SUCCESS" );
			resJObj.put( "MESSAGE", "TimeZone switching is successful!" );
		}
		catch ( Exception e )
		{
			out.log( Level.SEVERE, "Exception while switching Workflow's timezone", e );
			resJObj.put( "STATUS", "ERROR" );
			resJObj.put( "MESSAGE", "TimeZone switching failed!" );
		}
		return resJObj;
	}

	@Override
	public JSONObject restoreZFSFile( String scopeID, String appLinkName, String[] fileIDs, boolean isAllFunction ) throws Exception
	{
		JSONObject resJObj = new JSONObject();
		boolean status = true;
		ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication( appLinkName );
		ZFileAPI zFileAPI = ZFileAPI.getInstance();
		if ( isAllFunction )
		{
			Iterator<Application_Functions> appFunctions = app.getAppWorkflowDetails().getFunctions();
			while ( appFunctions.hasNext() )
			{
				Application_Functions func = appFunctions.next();
				Custom_Workflow functionDetails = func.getFunctionIdBean();
				try
				{
					// The restore is tried under the scope first and then under the owner zuid;
					// status turns false only when both fail, and one failed file does not stop
					// the rest.
					zFileAPI.restoreFile( scopeID, functionDetails.getFileId().longValue(), true );
				}
				catch ( Exception e )
				{
					out.log( Level.SEVERE, "::::::FILE RESTORE::: Error on restoring File from scope::::{0}:::::File ID::::{1}", new Object[] { scopeID, functionDetails.getFileId() } );
					try
					{
						zFileAPI.restoreFile( AppCreatorUtil.getOwnerZuid().toString(), functionDetails.getFileId().longValue(), true );
					}
					catch ( Exception e1 )
					{
						status = false;
						out.log( Level.SEVERE, ":::FILE RESTORE:::Error on restoring File from zuid::::{0}:::::File ID::::{1}", new Object[] { AppCreatorUtil.getOwnerZuid(), functionDetails.getFileId() } );
					}
				}
			}
		}
		else
		{
			for ( int index = 0; index < fileIDs.length; index++ )
			{
				try
				{
					zFileAPI.restoreFile( scopeID, fileIDs[index], true );
				}
				catch ( Exception e )
				{
					out.log( Level.SEVERE, "::::FILE RESTORE::Error on restoring File from scope::::{0}:::::File ID::::{1}", new Object[] { scopeID, fileIDs[index] } );
					try
					{
						zFileAPI.restoreFile( AppCreatorUtil.getOwnerZuid().toString(), fileIDs[index], true );
					}
					catch ( Exception e1 )
					{
						status = false;
						out.log( Level.SEVERE, ":::FILE RESTORE:::Error on restoring File from zuid::::{0}:::::File ID::::{1}", new Object[] { AppCreatorUtil.getOwnerZuid().toString(), fileIDs[index] } );
					}
				}
			}
		}
		// Reports FAILED rather than ERROR, unlike the other methods in this class.
		if ( status )
		{
			resJObj.put( "STATUS", "SUCCESS" );
			resJObj.put( "MESSAGE", "File Restoration Success" );
		}
		else
		{
			resJObj.put( "STATUS", "FAILED" );
			resJObj.put( "MESSAGE", "File Restoration Failed" );
		}
		return resJObj;
	}

	@Override
	public JSONObject fetchJobDetails( List<Long> jobIds, String jobType ) throws Exception
	{
		JSONObject response = new JSONObject();
		ZCScheduler scheduleObj = null;
		// The comparison is case-sensitive; any other jobType, null included, uses the default
		// scheduler instance.
		if ( "backup".equals( jobType ) )
		{
			scheduleObj = ZCScheduler.getInstance( 2 );
		}
		else if ( "system".equals( jobType ) )
		{
			scheduleObj = ZCScheduler.getInstance( 0 );
		}
		else
		{
			scheduleObj = ZCScheduler.getInstance();
		}
		response.put( "RESPONSE", "SUCCESS" );
		response.put( "RESULT", scheduleObj.fetchBulkJobsDetail( jobIds ) );
		return response;
	}

	@Override
	public void deleteScheduleJob( List<Long> jobIds, String jobType ) throws Exception
	{
		ZCScheduler scheduleObj = null;
		// The scheduler is chosen by jobType in the same way as in fetchJobDetails, so a job is
		// deleted from the same instance it is fetched from.
		if ( "backup".equals( jobType ) )
		{
			scheduleObj = ZCScheduler.getInstance( 2 );
		}
		else if ( "system".equals( jobType ) )
		{
			scheduleObj = ZCScheduler.getInstance( 0 );
		}
		else
		{
			scheduleObj = ZCScheduler.getInstance();
		}
		scheduleObj.deleteBulkJobsDetail( jobIds );
	}

	@Override
	public JSONObject getBlueprintJobs( Long scopeId, Long formId, Long recordId ) throws Exception {
	    JSONObject response = new JSONObject();
	    JSONArray resultArray = new JSONArray();

	    ZCForm jobForm = MetaManagerBeanImpl.getInstance().getForm(formId).getRefBlueprintJobForm();
	    RecordQuery jobFormQuery = RecordQuery.getInstance(jobForm.getFormId());

	    // Fields are found by label name, so the job form must have a component for each of these
	    // labels.
	    Long parentRecordCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.PARENT_RECORD_ID.getLabelname()).getFormComponentId();
	    Long jobIdCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.JOB_ID.getLabelname()).getFormComponentId();
	    Long blueprintCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.BLUEPRINT_ID.getLabelname()).getFormComponentId();
	    Long jobStatusCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.JOB_STATUS.getLabelname()).getFormComponentId();
	    Long enteredStageCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.ENTERED_STAGE.getLabelname()).getFormComponentId();
	    Long exitStageCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.EXIT_STAGE.getLabelname()).getFormComponentId();
	    Long entryTimeCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.ENTRY_TIME.getLabelname()).getFormComponentId();
	    Long exitTimeCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.EXIT_TIME.getLabelname()).getFormComponentId();

	    FormFieldSet jobIdFieldSet = FormFieldSet.getInstance(new Long[] { jobIdCompId });
	    jobFormQuery.addSelectField(jobIdFieldSet);

	    ModuleRelation blueprintModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(blueprintCompId));

	    // The same blueprint relation is selected twice so that both the link name and the
	    // blueprint id of the related record are available.
	    ModuleFieldSet blueprintLinkNameModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { blueprintModuleRelation }), new String[] { "_LinkName" });
	    jobFormQuery.addSelectField(blueprintLinkNameModuleFieldSet);

	    ModuleFieldSet blueprintIdModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { blueprintModuleRelation }), new String[] { "_BlueprintId" });
	    jobFormQuery.addSelectField(blueprintIdModuleFieldSet);

	    FormFieldSet jobStatusFieldSet = FormFieldSet.getInstance(new Long[] { jobStatusCompId });
	    jobFormQuery.addSelectField(jobStatusFieldSet);

	    ModuleRelation enteredStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(enteredStageCompId));
	    ModuleFieldSet enteredStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { enteredStageModuleRelation }), new String[] { "_OptionValue" });
	    jobFormQuery.addSelectField(enteredStageModuleFieldSet);

	    ModuleRelation exitStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(exitStageCompId));
	    ModuleFieldSet exitStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { exitStageModuleRelation }), new String[] { "_OptionValue" });
	    jobFormQuery.addSelectField(exitStageModuleFieldSet);

	    FormFieldSet entryTimeFieldSet = FormFieldSet.getInstance(new Long[] { entryTimeCompId });
	    jobFormQuery.addSelectField(entryTimeFieldSet);

	    FormFieldSet exitTimeFieldSet = FormFieldSet.getInstance(new Long[] { exitTimeCompId });
	    jobFormQuery.addSelectField(exitTimeFieldSet);

	    FormField parentRecordIdField = FormField.getInstance(parentRecordCompId);
	    FieldCriteria recordIdFieldCriteria = new FieldCriteria(parentRecordIdField, recordId, BasicFieldOperator.EQUAL);
	    jobFormQuery.setCriteria(recordIdFieldCriteria);
	    RecordSet recordSet = QueryManager.getInstance().getRecordSet(jobFormQuery, CPAEnums.BatchSize.THOUSAND);

	    // do/while handles the batch already loaded by getRecordSet before asking for the next
	    // one; batches hold up to a thousand records.
	    do {
	      Iterator<Optional<Record>> recordIterator = recordSet.getRecords();
	      while (recordIterator.hasNext()) {
	        Optional<Record> optRecord = recordIterator.next();
	        // Empty Optionals are skipped and add no row to the result.
	        if (optRecord.isPresent()) {
	          Record record = optRecord.get();

	          JSONObject rowObj = new JSONObject();

	          // The cast to Object selects String.valueOf(Object), so a null value becomes the
	          // text "null" instead of going to the char[] overload and throwing.
	          rowObj.put("JOB_ID", String.valueOf((Object) record.getValue(jobIdCompId)));

	          // Unlike the exit stage, the blueprint and entered-stage related records are used
	          // without a null check, so every job record must have both.
	          ModuleRecord blueprintIdModuleRec = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(blueprintCompId));
	          rowObj.put("BLUEPRINT_ID", String.valueOf((Object) blueprintIdModuleRec.get("_BlueprintId")));
	          // Text that comes from related records (link name and stage values) is HTML-encoded;
	          // ids, status and times are not.
	          rowObj.put("BLUEPRINT_LINKNAME", IAMEncoder.encodeHTML(String.valueOf((Object) blueprintIdModuleRec.get("_LinkName"))));

	          rowObj.put("JOB_STATUS", String.valueOf((Object) record.getValue(jobStatusCompId)));

	          ModuleRecord enteredStageIdModuleRec = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(enteredStageCompId));
	          rowObj.put("ENTERED_STAGE", IAMEncoder.encodeHTML(String.valueOf((Object) enteredStageIdModuleRec.get("_OptionValue"))));

	          ModuleRecord exitStageIdModuleRec = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(exitStageCompId));
	          // A job with no exit stage or exit time gets the literal string "NULL" in that
	          // field.
	          if (exitStageIdModuleRec != null) {
	            rowObj.put("EXIT_STAGE", IAMEncoder.encodeHTML(String.valueOf((Object) exitStageIdModuleRec.get("_OptionValue"))));
	          } else {
	            rowObj.put("EXIT_STAGE", "NULL");
	          }

	          rowObj.put("ENTRY_TIME", String.valueOf((Object) record.getValue(entryTimeCompId)));
	          if (record.getValue(exitTimeCompId) != null) {
	            rowObj.put("EXIT_TIME", String.valueOf((Object) record.getValue(exitTimeCompId)));
	          } else {
	            rowObj.put("EXIT_TIME", "NULL");
	          }

	          resultArray.put(rowObj);
	        }

	      }

	    } while (recordSet.fillNextBatch());

	    response.put("RESPONSE", "SUCCESS");
	    response.put("RESULT", resultArray);

	    return response;
	  }

	/**
	 * Builds one query on the blueprint job form for the given job id and returns
	 * {"RESPONSE":"SUCCESS","RESULT":{...}}. If nothing matches, RESULT is an empty object. Any
	 * lookup or query failure propagates as an exception, never as a non-success response.
	 */
	@Override
	public JSONObject getBlueprintJobDetails(Long scopeId, Long formId, Long jobId) throws Exception {
		JSONObject response = new JSONObject();
		JSONObject resultDataObject = new JSONObject();
		ZCForm jobForm = MetaManagerBeanImpl.getInstance().getForm(formId).getRefBlueprintJobForm();
		RecordQuery jobFormQuery = RecordQuery.getInstance(jobForm.getFormId());		
		
		// Component ids are resolved from the fixed label names. The same ids are used both to
		// select fields and to read values back, so a renamed label fails here, before any query
		// runs.
		Long jobIdCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.JOB_ID.getLabelname()).getFormComponentId();
		Long blueprintCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.BLUEPRINT_ID.getLabelname()).getFormComponentId();
		Long jobStatusCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.JOB_STATUS.getLabelname()).getFormComponentId();
		Long enteredStageCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.ENTERED_STAGE.getLabelname()).getFormComponentId();
		Long exitStageCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.EXIT_STAGE.getLabelname()).getFormComponentId();
		Long entryTimeCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.ENTRY_TIME.getLabelname()).getFormComponentId();
		Long exitTimeCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.EXIT_TIME.getLabelname()).getFormComponentId();
		Long stageLogCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.STAGE_LOGS.getLabelname()).getFormComponentId();
		Long transLogCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.TRANSITION_LOGS.getLabelname()).getFormComponentId();
		
		// The stage-log and transition-log fields live on the forms referenced by the subform
		// fields, so their component ids must be looked up on those forms, not on the job form.
		ZCForm stageLogForm = jobForm.getFormField(JOB_FIELDS.STAGE_LOGS.getLabelname()).getRefForm();
		Long fromStageCompId = stageLogForm.getFormComponentByLabelName(STAGE_LOGS.FROM_STAGE.getLabelname()).getFormComponentId();
		Long toStageCompId = stageLogForm.getFormComponentByLabelName(STAGE_LOGS.TO_STAGE.getLabelname()).getFormComponentId();
		Long stageEntryTimeCompId = stageLogForm.getFormComponentByLabelName(STAGE_LOGS.ENTRY_TIME.getLabelname()).getFormComponentId();
		Long stageExitTimeCompId = stageLogForm.getFormComponentByLabelName(STAGE_LOGS.EXIT_TIME.getLabelname()).getFormComponentId();
		
		ZCForm transLogForm = jobForm.getFormField(JOB_FIELDS.TRANSITION_LOGS.getLabelname()).getRefForm();
		Long transitionCompId = transLogForm.getFormComponentByLabelName(TRANSITION_LOGS.TRANSITION.getLabelname()).getFormComponentId();
		Long executedByCompId = transLogForm.getFormComponentByLabelName(TRANSITION_LOGS.EXECUTED_BY.getLabelname()).getFormComponentId();
		Long executedTimeCompId = transLogForm.getFormComponentByLabelName(TRANSITION_LOGS.EXECUTED_TIME.getLabelname()).getFormComponentId();
		Long timeTakenCompId = transLogForm.getFormComponentByLabelName(TRANSITION_LOGS.TIME_TAKEN.getLabelname()).getFormComponentId();
		
	
		FormFieldSet jobIdFieldSet = FormFieldSet.getInstance(new Long[]{jobIdCompId});
		jobFormQuery.addSelectField(jobIdFieldSet);

		ModuleRelation blueprintModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(blueprintCompId));
		ModuleFieldSet blueprintIdModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {blueprintModuleRelation}), new String[] {"_BlueprintId"});
		jobFormQuery.addSelectField(blueprintIdModuleFieldSet);	
		ModuleFieldSet blueprintLinkNameModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {blueprintModuleRelation}), new String[] {"_LinkName"});
		jobFormQuery.addSelectField(blueprintLinkNameModuleFieldSet);
		
		FormFieldSet jobStatusFieldSet = FormFieldSet.getInstance(new Long[]{jobStatusCompId});
		jobFormQuery.addSelectField(jobStatusFieldSet);
		
		ModuleRelation enteredStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(enteredStageCompId));
		ModuleFieldSet enteredStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {enteredStageModuleRelation}), new String[] {"_OptionValue"});
		jobFormQuery.addSelectField(enteredStageModuleFieldSet);
		
		ModuleRelation exitStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(exitStageCompId));
		ModuleFieldSet exitStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {exitStageModuleRelation}), new String[] {"_OptionValue"});
		jobFormQuery.addSelectField(exitStageModuleFieldSet);
		
		FormFieldSet entryTimeFieldSet = FormFieldSet.getInstance(new Long[]{entryTimeCompId});
		jobFormQuery.addSelectField(entryTimeFieldSet);
		
		FormFieldSet exitTimeFieldSet = FormFieldSet.getInstance(new Long[]{exitTimeCompId});
		jobFormQuery.addSelectField(exitTimeFieldSet);
		
		// STAGE LOG FORM SUB FORM FIELDS
		FormFieldSet stageLogCompFieldSet = FormFieldSet.getInstance(new Long[]{stageLogCompId});
		jobFormQuery.addSelectField(stageLogCompFieldSet);
		
		// TRANSITION LOG FORM SUB FORM FIELDS
		FormFieldSet transLogCompFieldSet = FormFieldSet.getInstance(new Long[]{transLogCompId});
		jobFormQuery.addSelectField(transLogCompFieldSet);
		
		// FROM STAGE MODULE RELATION
		FormRelation stageLogRel = new FormRelation(JOB_FIELDS.STAGE_LOGS.getLabelname());
		ModuleRelation fromStgeModuleRelation = new ModuleRelation(stageLogForm.getFormComponentLabelName(fromStageCompId));
		ModuleFieldSet fromStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new Relation[] {stageLogRel, fromStgeModuleRelation}), new String[] {"_OptionValue"});
		jobFormQuery.addSelectField(fromStageModuleFieldSet);
		
		// TO STAGE MODULE RELATION
		ModuleRelation toStageModuleRelation = new ModuleRelation(stageLogForm.getFormComponentLabelName(toStageCompId));
		ModuleFieldSet toStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new Relation[] {stageLogRel, toStageModuleRelation}), new String[] {"_OptionValue"});
		jobFormQuery.addSelectField(toStageModuleFieldSet);
		
		FormFieldSet stageEntryTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {stageLogRel}), new Long[]{stageEntryTimeCompId});
		jobFormQuery.addSelectField(stageEntryTimeFieldSet);
		
		FormFieldSet stageExitTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {stageLogRel}), new Long[]{stageExitTimeCompId});
		jobFormQuery.addSelectField(stageExitTimeFieldSet);
		
		// TRANSITION LOG RELATION
		FormRelation transLogRel = new FormRelation(JOB_FIELDS.TRANSITION_LOGS.getLabelname());
		
		ModuleRelation transModuleRelation = new ModuleRelation(transLogForm.getFormComponentLabelName(transitionCompId));
		// The transition is reported by its link name, which is why _LinkName is selected on this
		// relation.
		ModuleFieldSet transModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new Relation[] {transLogRel, transModuleRelation}), new String[] {"_LinkName"});
		jobFormQuery.addSelectField(transModuleFieldSet);
		
		FormFieldSet executedByFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {transLogRel}), new Long[]{executedByCompId});
		jobFormQuery.addSelectField(executedByFieldSet);
		
		FormFieldSet executedTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {transLogRel}), new Long[]{executedTimeCompId});
		jobFormQuery.addSelectField(executedTimeFieldSet);
		
		FormFieldSet timeTakenFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {transLogRel}), new Long[]{timeTakenCompId});
		jobFormQuery.addSelectField(timeTakenFieldSet);
		
		FormField jobIdFormField = FormField.getInstance(jobIdCompId);
		// Exact match on the job id field, so normally one record is expected.
		FieldCriteria jobIdFieldCriteria = new FieldCriteria(jobIdFormField, jobId, BasicFieldOperator.EQUAL);
		jobFormQuery.setCriteria(jobIdFieldCriteria);	
		
		// The do-while reads the first batch before calling fillNextBatch, so results that fit in
		// one batch of a thousand are still read.
		RecordSet recordSet = QueryManager.getInstance().getRecordSet(jobFormQuery,CPAEnums.BatchSize.THOUSAND);

		// Read the matching records batch by batch
		do {
			Iterator<Optional<Record>> recordIterator = recordSet.getRecords();
			while(recordIterator.hasNext()) {
				Optional<Record> optRecord = recordIterator.next();
				// Empty Optionals from the iterator are skipped without adding anything to the
				// result.
				if(optRecord.isPresent()) {
					Record record = optRecord.get();
					JSONObject jobRowObj = new JSONObject();
					jobRowObj.put("JOB_ID", String.valueOf(record.getValue(jobIdCompId)));
					
					// getRelatedRecord is keyed by the same component label name the
					// ModuleRelation was built from, so that relation must stay in the select list
					// for this lookup to find data.
					ModuleRecord blueprintIdModuleRec = (ModuleRecord) record.getRelatedRecord(jobForm.getFormComponentLabelName(blueprintCompId));		
					jobRowObj.put("BLUEPRINT_ID", blueprintIdModuleRec.get("_BlueprintId").toString());
					// Link names and option values are HTML-encoded before output. Ids, status,
					// users and times are passed through String.valueOf unencoded.
					jobRowObj.put("BLUEPRINT_LINKNAME", IAMEncoder.encodeHTML(blueprintIdModuleRec.get("_LinkName").toString()));
					
					jobRowObj.put("JOB_STATUS", String.valueOf(record.getValue(jobStatusCompId)));
					
					ModuleRecord enteredStageIdModuleRec = (ModuleRecord) record.getRelatedRecord(jobForm.getFormComponentLabelName(enteredStageCompId));
					jobRowObj.put("ENTERED_STAGE", IAMEncoder.encodeHTML(enteredStageIdModuleRec.get("_OptionValue").toString()));
					
					ModuleRecord exitStageIdModuleRec = (ModuleRecord) record.getRelatedRecord(jobForm.getFormComponentLabelName(exitStageCompId));
					// When no exit stage is related, the key is still written, as "NULL", so the
					// job row always has the same keys.
					if(exitStageIdModuleRec != null) {
						jobRowObj.put("EXIT_STAGE",  IAMEncoder.encodeHTML(String.valueOf(exitStageIdModuleRec.get("_OptionValue"))));
					} else {
						jobRowObj.put("EXIT_STAGE", "NULL");
					}
					jobRowObj.put("ENTRY_TIME", String.valueOf(record.getValue(entryTimeCompId)));
					// A missing exit time is written as the string "NULL", matching EXIT_STAGE.
					// Plain String.valueOf on a null value, as used for ENTRY_TIME and the log
					// times, gives lowercase "null" instead.
					if(record.getValue(exitTimeCompId) != null) {
						jobRowObj.put("EXIT_TIME",String.valueOf(record.getValue(exitTimeCompId)));
					}else {
						jobRowObj.put("EXIT_TIME","NULL");
					}
					// JSONObject.put replaces an existing key, so if more than one record matched,
					// JOB_TABLE, STAGE_TABLE and TRANS_TABLE hold only the last record read.
					resultDataObject.put("JOB_TABLE", jobRowObj);
					
					// Stage-log rows come from the subform selected above. If the job has no stage
					// logs, STAGE_TABLE is an empty array, not absent.
					Iterator<Record> stageLogRecIter = record.getRelatedRecords(stageLogCompId);
					JSONArray stageLogRows = new JSONArray();
					while(stageLogRecIter.hasNext()) {
						JSONObject rowObj = new JSONObject();
						Record relRecord = stageLogRecIter.next();
						
						ModuleRecord fromStageModuleRec = (ModuleRecord) relRecord.getRelatedRecord(stageLogForm.getFormComponentLabelName(fromStageCompId));
						rowObj.put("FROM_STAGE", IAMEncoder.encodeHTML(fromStageModuleRec.get("_OptionValue").toString()));
						
						ModuleRecord toStageModuleRec = (ModuleRecord) relRecord.getRelatedRecord(stageLogForm.getFormComponentLabelName(toStageCompId));
						rowObj.put("TO_STAGE", IAMEncoder.encodeHTML(toStageModuleRec.get("_OptionValue").toString()));
						
						rowObj.put("ENTRY_TIME", String.valueOf(relRecord.getValue(stageEntryTimeCompId)));
						rowObj.put("EXIT_TIME", String.valueOf(relRecord.getValue(stageExitTimeCompId)));
						
						stageLogRows.put(rowObj);
					}
					resultDataObject.put("STAGE_TABLE", stageLogRows);	
					
					// As with stage logs, an empty subform yields an empty TRANS_TABLE array.
					Iterator<Record> transLogRecIter = record.getRelatedRecords(transLogCompId);
					JSONArray transLogRows = new JSONArray();
					while(transLogRecIter.hasNext()) {
						JSONObject rowObj = new JSONObject();
						Record relRecord = transLogRecIter.next();
						
						ModuleRecord transModuleRec = (ModuleRecord) relRecord.getRelatedRecord(transLogForm.getFormComponentLabelName(transitionCompId));
						rowObj.put("TRANSITION_ID", IAMEncoder.encodeHTML(transModuleRec.get("_LinkName").toString()));
						rowObj.put("EXECUTED_BY", String.valueOf(relRecord.getValue(executedByCompId)));
						rowObj.put("EXECUTED_TIME", String.valueOf(relRecord.getValue(executedTimeCompId)));
						rowObj.put("TIME_TAKEN", String.valueOf(relRecord.getValue(timeTakenCompId)));
						transLogRows.put(rowObj);	
					}
					resultDataObject.put("TRANS_TABLE", transLogRows);	
				}
			}
		}while(recordSet.fillNextBatch());
		response.put("RESPONSE","SUCCESS");
		response.put("RESULT", resultDataObject);
		return response;
	}

/**
 * Admin entry points that read blueprint tables, run blueprint and workflow migrations, switch
 * scheduled workflows on or off and fetch cloud function code.
 */
	@Override
	public JSONObject getBlueprintDetails(Long scopeId, Long blueprintId) throws Exception {
		JSONObject response = new JSONObject();
		JSONObject resultDataObject = new JSONObject();
		SelectQuery query = new SelectQueryImpl(new Table("Blueprint"));

		// All joined tables are selected so that each one's rows can be read from the DataObject
		// below.
		query.addSelectColumn(Column.getColumn(null, "*"));
		query.addJoin(new Join("Blueprint", "Blueprint_Criteria", new String[] { "BLUEPRINT_ID" },
				new String[] { "BLUEPRINT_ID" }, 1));
		query.addJoin(new Join("Blueprint", "Blueprint_Flowchart", new String[] { "BLUEPRINT_ID" },
				new String[] { "BLUEPRINT_ID" }, 1));
		query.addJoin(new Join("Blueprint", "Blueprint_Stage", new String[] { "BLUEPRINT_ID" },
				new String[] { "BLUEPRINT_ID" }, 1));
		query.addJoin(new Join("Blueprint", "Blueprint_Start_Stage", new String[] { "BLUEPRINT_ID" },
				new String[] { "BLUEPRINT_ID" }, 1));

		query.addJoin(new Join("Blueprint", "Transition", new String[] { "BLUEPRINT_ID" },
				new String[] { "BLUEPRINT_ID" }, 1));
		query.addJoin(new Join("Transition", "Transition_Source", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Transition", "Transition_Destination", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Transition", "Executable_Transition", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Transition", "Group_Transition", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		// Participants link to the group through GROUP_TRANSITION_ID, not through their own
		// TRANSITION_ID.
		query.addJoin(new Join("Group_Transition", "Group_Transition_Participants",
				new String[] { "TRANSITION_ID" }, new String[] { "GROUP_TRANSITION_ID" }, 1));
		query.addJoin(new Join("Executable_Transition", "Manual_Transition", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Manual_Transition", "Transition_Owner_User", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Manual_Transition", "Transition_Owner_Profile", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Manual_Transition", "Transition_Owner_Field", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		// Only this blueprint's id filters the query; the rows of the child tables come in through
		// the joins.
		query.setCriteria(ZCCriteria.get(Column.getColumn("Blueprint", "BLUEPRINT_ID"), blueprintId, 0));
		DataObject dao = ZohoCreatorUtil.getPersistence().get(query);

		Iterator<Row> bpTableItr = dao.getRows("Blueprint");
		Row row = null;
		JSONObject rowData = null;
		JSONArray bpRows = new JSONArray();
		while (bpTableItr.hasNext()) {
			rowData = new JSONObject();
			row = bpTableItr.next();
			// Values are turned into strings with "" +, so a null column becomes the text "null",
			// not a JSON null.
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));
			// Free-text columns are HTML-encoded before output; ids and timestamps are not.
			rowData.put("DISPLAY_NAME", "" + IAMEncoder.encodeHTML((String) row.get("DISPLAY_NAME")));
			rowData.put("FORM_ID", "" + row.get("FORM_ID"));
			rowData.put("SEQUENCE_NUMBER", "" + row.get("SEQUENCE_NUMBER"));
			rowData.put("STATUS", "" + row.get("STATUS"));
			rowData.put("LINK_NAME", "" + IAMEncoder.encodeHTML((String) row.get("LINK_NAME")));
			rowData.put("CREATED_DATETIME", "" + row.get("CREATED_DATETIME"));
			rowData.put("MODIFIED_DATETIME", "" + row.get("MODIFIED_DATETIME"));
			rowData.put("CREATED_BY", "" + row.get("CREATED_BY"));
			rowData.put("MODIFIED_BY", "" + row.get("MODIFIED_BY"));
			bpRows.put(rowData);
		}
		resultDataObject.put("BLUEPRINT_TABLE", bpRows);

		Iterator<Row> bpCritTableItr = dao.getRows("Blueprint_Criteria");
		JSONArray bpCritRows = new JSONArray();
		while (bpCritTableItr.hasNext()) {
			rowData = new JSONObject();
			row = bpCritTableItr.next();
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));
			rowData.put("CRITERIA_ID", "" + row.get("CRITERIA_ID"));
			bpCritRows.put(rowData);
		}
		resultDataObject.put("BP_CRITERIA", bpCritRows);

		Iterator<Row> bpFlowchartTableItr = dao.getRows("Blueprint_Flowchart");
		JSONArray bpFlowChartRows = new JSONArray();
		while (bpFlowchartTableItr.hasNext()) {
			rowData = new JSONObject();
			row = bpFlowchartTableItr.next();
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));
			rowData.put("FLOWCHART_POSITIONS", "" + row.get("FLOWCHART_POSITIONS"));
			bpFlowChartRows.put(rowData);
		}
		resultDataObject.put("FLOWCHART", bpFlowChartRows);

		Iterator<Row> stageTableItr = dao.getRows("Blueprint_Stage");
		JSONArray stageRows = new JSONArray();
		while (stageTableItr.hasNext()) {
			rowData = new JSONObject();
			row = stageTableItr.next();
			rowData.put("STAGE_ID", "" + row.get("STAGE_ID"));
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));
			rowData.put("PICKLIST_ID", "" + row.get("PICKLIST_ID"));
			stageRows.put(rowData);
		}
		resultDataObject.put("BP_STAGE", stageRows);

		Iterator<Row> startStageTableItr = dao.getRows("Blueprint_Start_Stage");
		JSONArray startStageRows = new JSONArray();
		while (startStageTableItr.hasNext()) {
			rowData = new JSONObject();
			row = startStageTableItr.next();
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));
			rowData.put("STAGE_ID", "" + row.get("STAGE_ID"));
			startStageRows.put(rowData);
		}

		resultDataObject.put("START_STAGE", startStageRows);

		// TRANSITION table

		Iterator<Row> transTableItr = dao.getRows("Transition");
		JSONArray transRows = new JSONArray();
		while (transTableItr.hasNext()) {
			rowData = new JSONObject();
			row = transTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));

			rowData.put("LINK_NAME", "" + IAMEncoder.encodeHTML((String) row.get("LINK_NAME")));
			rowData.put("DISPLAY_NAME", "" + IAMEncoder.encodeHTML((String) row.get("DISPLAY_NAME")));
			rowData.put("TYPE", "" + row.get("TYPE"));
			rowData.put("DESCRIPTION", "" + IAMEncoder.encodeHTML((String) row.get("DESCRIPTION")));
			transRows.put(rowData);
		}
		resultDataObject.put("BP_TRANSITION", transRows);

		Iterator<Row> transSourceTableItr = dao.getRows("Transition_Source");
		JSONArray transSourceRows = new JSONArray();
		while (transSourceTableItr.hasNext()) {
			rowData = new JSONObject();
			row = transSourceTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			rowData.put("SOURCE_STAGE_ID", "" + row.get("SOURCE_STAGE_ID"));
			transSourceRows.put(rowData);
		}
		resultDataObject.put("TRANSITION_SOURCE", transSourceRows);

		Iterator<Row> transDestTableItr = dao.getRows("Transition_Destination");
		JSONArray transDestRows = new JSONArray();
		while (transDestTableItr.hasNext()) {
			rowData = new JSONObject();
			row = transDestTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			// The key is renamed: DESTINATION_STAGE_ID goes out as DESTINATION_ID.
			rowData.put("DESTINATION_ID", "" + row.get("DESTINATION_STAGE_ID"));
			transDestRows.put(rowData);
		}
		resultDataObject.put("TRANSITION_DESTINATION", transDestRows);

		Iterator<Row> execTransTableItr = dao.getRows("Executable_Transition");
		JSONArray execTransRows = new JSONArray();
		while (execTransTableItr.hasNext()) {
			rowData = new JSONObject();
			row = execTransTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			execTransRows.put(rowData);
		}
		resultDataObject.put("EXECUTABLE_TRANSITIONS", execTransRows);

		Iterator<Row> grpTransTableItr = dao.getRows("Group_Transition");
		JSONArray grpTransRows = new JSONArray();
		while (grpTransTableItr.hasNext()) {
			rowData = new JSONObject();
			row = grpTransTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			grpTransRows.put(rowData);
		}
		resultDataObject.put("GROUP_TRANSITIONS", grpTransRows);

		Iterator<Row> grpTransParticipantTableItr = dao.getRows("Group_Transition_Participants");
		JSONArray grpTransParticipantsRows = new JSONArray();
		while (grpTransParticipantTableItr.hasNext()) {
			rowData = new JSONObject();
			row = grpTransParticipantTableItr.next();
			rowData.put("GROUP_TRANSITION_ID", "" + row.get("GROUP_TRANSITION_ID"));
			rowData.put("PARTICIPANT_TRANSITION_ID", "" + row.get("PARTICIPANT_TRANSITION_ID"));
			grpTransParticipantsRows.put(rowData);
		}
		resultDataObject.put("GROUP_TRANSITION_PARTICIPANTS", grpTransParticipantsRows);

		// Manual Transition Table
		Iterator<Row> manualTransTableItr = dao.getRows("Manual_Transition");
		JSONArray manualTransRows = new JSONArray();
		while (manualTransTableItr.hasNext()) {
			rowData = new JSONObject();
			row = manualTransTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			// The key is renamed: CONFIRMATION_MESSAGE goes out as CONFIRMATION_MESSAGE_TEXT.
			rowData.put("CONFIRMATION_MESSAGE_TEXT",
					"" + IAMEncoder.encodeHTML((String) row.get("CONFIRMATION_MESSAGE")));
			rowData.put("CRITERIA_ID", "" + row.get("CRITERIA_ID"));
			rowData.put("POST_TRANSITION_WORKFLOW_ID", "" + row.get("POST_TRANSITION_WORKFLOW_ID"));

			manualTransRows.put(rowData);
		}
		resultDataObject.put("MANUAL_TRANSITION", manualTransRows);

		// Transition Owner User Table
		Iterator<Row> ownerUsrTableItr = dao.getRows("Transition_Owner_User");
		JSONArray ownerUsrRows = new JSONArray();
		while (ownerUsrTableItr.hasNext()) {
			rowData = new JSONObject();
			row = ownerUsrTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			rowData.put("USER_ID", "" + row.get("USER_ID"));
			ownerUsrRows.put(rowData);
		}
		resultDataObject.put("OWNER_USER", ownerUsrRows);

		// Transition Owner Profile Table

		Iterator<Row> ownerProfTableItr = dao.getRows("Transition_Owner_Profile");
		JSONArray ownerProfRows = new JSONArray();
		while (ownerProfTableItr.hasNext()) {
			rowData = new JSONObject();
			row = ownerProfTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			rowData.put("PROFILE_ID", "" + row.get("PROFILE_ID"));
			ownerProfRows.put(rowData);
		}
		resultDataObject.put("OWNER_PROFILE", ownerProfRows);

		// Transition Owner Field Table

		Iterator<Row> ownerFieldTableItr = dao.getRows("Transition_Owner_Field");
		JSONArray ownerFieldRows = new JSONArray();
		while (ownerFieldTableItr.hasNext()) {
			rowData = new JSONObject();
			row = ownerFieldTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			// The key is renamed: FORM_COMPONENT_ID goes out as FORM_COMP_ID.
			rowData.put("FORM_COMP_ID", "" + row.get("FORM_COMPONENT_ID"));
			ownerFieldRows.put(rowData);
		}
		resultDataObject.put("OWNER_FIELD", ownerFieldRows);
		response.put("RESPONSE", "SUCCESS");
		response.put("RESULT", resultDataObject);
		return response;
	}

	@Override
	public void migrateBlueprintV2(Long scopeId, BlueprintFieldMigration.MigrationContext accountContext, Long appId)
			throws Exception {
		BlueprintFieldMigration bpFieldMigraion = new BlueprintFieldMigration(scopeId, accountContext);
		// The existing-transaction flag is set before either path, so both the app and account
		// migrations run with it.
		bpFieldMigraion.setUseExistingTransaction(true);
		// appId is unboxed for this comparison, so a null appId throws NullPointerException.
		if (appId != 0L) {
			bpFieldMigraion.migrateAppThroughAdminTool(appId);
		} else {
			bpFieldMigraion.migrateAccount();
		}
	}

	@Override
	public void postHandlerBlueprintV2Migration(Long scopeId, BlueprintFieldMigration.MigrationContext context)
			throws Exception {
		// The post-migration chain runs only the field column deletion command against the given
		// context.
		BlueprintMigChain postProcessChain = new BlueprintMigChain();
		postProcessChain.addCommand(new FieldColumnDeletion());
		postProcessChain.execute(context);
	}

	@Override
	public JSONObject eventTypeMigration(Long appId) throws Exception {
		JSONObject response = new JSONObject();
		UpdateQuery updateQuery = new UpdateQueryImpl("App_Workflow_Events");

		// The join lets the criteria filter on App_Workflows columns while only
		// App_Workflow_Events rows are updated.
		updateQuery.addJoin(new Join(new Table("App_Workflow_Events"), new Table("App_Workflows"),
				new String[] { "WORKFLOW_ID" }, new String[] { "WORKFLOW_ID" }, 1));

		Criteria cri = ZCCriteria.get(new Column("App_Workflows", "APPLICATION_ID"), appId, 0);
		cri = cri.and(ZCCriteria.get(new Column("App_Workflows", "TYPE"), 5, 0));
		cri = cri.and(ZCCriteria.get(new Column("App_Workflow_Events", "EVENT_TYPE"), 1, 0));
		updateQuery.setCriteria(cri);
		updateQuery.setUpdateColumn("EVENT_TYPE", 8);
		ZohoCreatorUtil.getPersistence().update(updateQuery);
		// SUCCESS is returned even when no row matched.
		response.put("RESPONSE", "SUCCESS");
		return response;
	}
	
	@Override
	public JSONArray enableOrDisableScheduleWf(Long appId, int scheduleStatus) throws Exception {
		
		JSONArray resultArray = new JSONArray();
		ZCScheduler userSchedObj = ZCScheduler.getInstance();
		SelectQuery wfQuery = new SelectQueryImpl(new Table("App_Workflows"));
		
		wfQuery.addSelectColumn(new Column("App_Workflows", "WORKFLOW_ID"));
		wfQuery.addSelectColumn(new Column("App_Workflows", "APPLICATION_ID"));
		wfQuery.addSelectColumn(new Column("App_Workflows", "TYPE"));
		wfQuery.addSelectColumn(new Column("App_Workflows", "STATUS"));
		Criteria cri = ZCCriteria.get(Column.getColumn("App_Workflows", "APPLICATION_ID"), appId, 0);
		// Only workflows of TYPE 3 or 4 in this app are considered.
		cri = cri.and(ZCCriteria.get(Column.getColumn("App_Workflows", "TYPE"), new Integer[]{3,4}, 8));
		// Enabling (scheduleStatus 1) picks rows with STATUS 0 and sets them to 1; any other value
		// picks rows with STATUS 1 and writes that value as the new STATUS.
		cri = cri.and(ZCCriteria.get(Column.getColumn("App_Workflows", "STATUS"), scheduleStatus==1 ? 0 : 1, 0));
		wfQuery.setCriteria(cri);
		
		DataObject workflowDo = ZohoCreatorUtil.getPersistence().get(wfQuery);
		Iterator<Row> wfRows = workflowDo.getRows("App_Workflows");
		while(wfRows.hasNext())
		{
			Row wfRow = wfRows.next();
			ZCWorkflows workflow = MetaManagerBeanImpl.getInstance().getWorkflow((Long)wfRow.get("WORKFLOW_ID"));
			JSONObject responseObj = new JSONObject();
			// Workflows with status 4 are reported as errors and left untouched, whether enabling
			// or disabling.
			if(4 != workflow.getStatus())
			{
				try
				{
					// Record-event workflows have no scheduler job, so only their STATUS changes.
					if(!workflow.isRecordEvent())
					{
						// jobId is computed for both branches but only the disabling branch uses
						// it; an exception here falls to the outer catch and reports the workflow
						// as an error.
						Long jobId = workflow.isCustomEvent() ? workflow.getCustomEventEntity().getCustomEventId() : workflow.getFormEventEntity().getFormEventId();
						if(1 == scheduleStatus) //enabling
						{
							if(workflow.isCustomEvent())
							{
								PopulationUtil.populateCustomEventExecutor(workflow , true);
							}
							else 
							{
								// The stored event time seeds the event calendar; the current time
								// is passed alongside it.
								Calendar eventDateTimeCal = Calendar.getInstance();
		         				eventDateTimeCal.setTimeInMillis(workflow.getFormEventEntity().getEventTime());
		         				PopulationUtil.populateFormEventExecutor(workflow, Calendar.getInstance(), eventDateTimeCal , false, null, 1);
							}
						}
						else //disabling
						{
							// A failed delete is only logged, so the workflow's STATUS is still
							// set and it is reported as a success.
							try
							{
								// The shared scheduler's job config is set first so that delete
								// runs with this workflow id and a repeat of 1.
								userSchedObj.getJobConfig().setParentDetail(String.valueOf(workflow.getWorkflowId()));
								userSchedObj.getJobConfig().setRepeat(1);
								userSchedObj.delete(jobId);
							}
							catch(Exception ex)
							{
								LOGGER.log(Level.INFO, "JOB ALREADY DELETED");
							}
						}
					}
					// Row changes are only collected in workflowDo here and written by the single
					// update after the loop, so an exception that escapes the loop leaves every
					// STATUS unchanged while scheduler jobs already handled stay changed.
					wfRow.set("STATUS",scheduleStatus);
					workflowDo.updateRow(wfRow);
					responseObj.put("STATUS","SUCCESS");
					responseObj.put("MESSAGE","Migration Successfull");
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, e.getMessage(), e);
					responseObj.put("STATUS","ERROR");
					responseObj.put("MESSAGE",e.getMessage());
				}
			}
			else 
			{
				responseObj.put("STATUS","ERROR");
				responseObj.put("MESSAGE","Couldn't enable a forcefully disabled workflow!");
			}
			responseObj.put("WORKFLOW_ID",String.valueOf(wfRow.get("WORKFLOW_ID")));
			resultArray.put(responseObj);
			// Every selected workflow waits 500 ms, whatever its outcome, so 20 workflows add at
			// least 10 seconds to the call.
			Thread.sleep(500);
		}
		// A single write covers every row changed in the loop; rows that hit an error or had
		// status 4 were never modified.
		ZohoCreatorUtil.getPersistence().update(workflowDo);
		return resultArray;
	}
	
	@Override
	public JSONObject getCloudFunctionCode(String appLinkName, String functionName, String fileName) throws Exception
	{
		MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
		ZCApplication app = mmb.getApplication(appLinkName);
		Long functionId = app.getFunctionRow(functionName, null).getFunctionId();
		return ZohoCloudProcessor.getInstance().getFunctionCode(functionId, fileName);
	}

/**
 * Admin operations. Most methods hand straight off to AppDao, QueryHintManager or the cache
 * client; deleteSolution is the only one with its own multi-step logic.
 */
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

/**
 * Admin-only helpers for checkout payment setup and diagnostics. Most methods return an empty
 * string or empty object when the integrator call does not report SUCCESS, so callers cannot tell
 * a failed call from an empty message.
 */
	@Override
	public void updateCurrentFileLimit(long num) throws Exception {
		Persistence per = ZohoCreatorUtil.getPersistence();
		SelectQuery usageQuery = new SelectQueryImpl(new Table("ZCUsage_Limit"));
		usageQuery.addSelectColumn(new Column("ZCUsage_Limit","USAGE_ID"));
		usageQuery.addSelectColumn(new Column("ZCUsage_Limit","USAGE_BUCKET"));
		usageQuery.addSelectColumn(new Column("ZCCurrent_Usage","USAGE_ID"));
		// USAGE_ID is selected from both tables so the joined DataObject holds matching
		// ZCUsage_Limit and ZCCurrent_Usage rows, letting the current-usage row be looked up from
		// its limit row below.
		usageQuery.addJoin(new Join("ZCUsage_Limit", "ZCCurrent_Usage", new String[]{"USAGE_ID"}, new String[]{"USAGE_ID"}, 2));		
		
		Criteria fileUsageCri = ZCCriteria.get(new Column("ZCUsage_Limit","LIMIT_KEY"), Limit.FILE_ATTACHMENTS.getLimitId(), 0);
		// Bucket 1 marks the production usage row. Other buckets are never touched here.
		fileUsageCri = fileUsageCri.and(ZCCriteria.get(new Column("ZCUsage_Limit","USAGE_BUCKET"), Integer.valueOf(1), 0));
		
		usageQuery.setCriteria(fileUsageCri);
		DataObject usageObj = per.get(usageQuery);
		//Update production current usage
		Row productionZCUsageRow = usageObj.getRow("ZCUsage_Limit");
		// Only the first matching limit row is used. If it has no current-usage row, nothing is
		// written and the call returns silently.
		Row productionCurrRow = usageObj.getRow("ZCCurrent_Usage",productionZCUsageRow);
		if(productionCurrRow!=null) {
			// This overwrites the stored usage with num as given. It is not added to the old
			// value.
			productionCurrRow.set("CURRENT_USAGE",num);
			usageObj.updateRow(productionCurrRow);
			per.update(usageObj);
		}
	}

	@Override
	public String configureBotUser() throws Exception {
		String resultContent = "";
		PaymentSettingInfo paymentSettingInfo = PaymentSettingIntegrator.getInstance().configureBotUser();
		if(paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
			resultContent = paymentSettingInfo.getMessage();
		}
		return resultContent;
	}

	@Override
	public String changeCheckoutPageDetails(String paymentPageTitle, String paymentPageId) throws Exception {
		String resultContent = "";
		PaymentPageInfo paymentPageInfo = new PaymentPageInfo();
		paymentPageInfo.setPaymentPageTitle(paymentPageTitle);
		// The description is always sent empty, whatever the page had before.
		paymentPageInfo.setDescription("");
		paymentPageInfo = PaymentPageIntegrator.getInstance().createUpdatePaymentPage(paymentPageInfo, paymentPageId);
		if(paymentPageInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
			resultContent = paymentPageInfo.getMessage();
		}
		return resultContent;
	}

	@Override
	public String getCheckoutWebhookDetails() throws Exception {
		String resultContent = "";
		PaymentSettingInfo paymentSettingInfo = PaymentSettingIntegrator.getInstance().getAutomationDetails();
		if(paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
			// Returns the raw workflow array as JSON text for display.
			resultContent = paymentSettingInfo.getWorkflowArray().toString();
		}
		return resultContent;
	}

	@Override
	public String configureCheckoutWebhook(String scopeId, String appLinkName) throws Exception {
		String resultContent = "";
		String webhookUrl = IEClientFactory.getInstance().getClientServiceInfo().getCheckoutWebhookUrl(scopeId, appLinkName);
		PaymentSettingInfo paymentSettingInfo = PaymentSettingIntegrator.getInstance().configureWebhookWorkflow(webhookUrl);
		if(paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
			resultContent = paymentSettingInfo.getMessage();
		}
		return resultContent;
	}

	@Override
	public String editCheckoutWebhook(String scopeId, String appLinkName) throws Exception {
		String resultContent = "";
		PaymentSettingIntegrator paymentSettingIntegrator = PaymentSettingIntegrator.getInstance();
		PaymentSettingInfo paymentSettingInfo = paymentSettingIntegrator.getAutomationDetails();
		if(paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
			JSONArray workflowArray = paymentSettingInfo.getWorkflowArray();
			// Assumes the first workflow has at least one instant action. Only the first action of
			// the first workflow is edited.
			JSONArray instantActions = workflowArray.optJSONObject(0).optJSONArray("instant_actions");
			String actionId = instantActions.optJSONObject(0).optString("action_id");
			// optString gives an empty string when action_id is absent, so the edit is skipped and
			// an empty result is returned.
			if(StringUtils.isNotEmpty(actionId)) {
				String webhookUrl = IEClientFactory.getInstance().getClientServiceInfo().getCheckoutWebhookUrl(scopeId, appLinkName);
				PaymentSettingInfo webhookInfo = paymentSettingIntegrator.editCheckoutWebhook(webhookUrl, actionId);
				if(webhookInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
					resultContent = webhookInfo.getMessage();
				}
			}
		}
		return resultContent;
	}

	@Override
	public String checkHostedPageStatus(String appLinkName, String formLinkName, Long referenceId,
			boolean isHostedPageId) throws Exception {
		String resultContent = "";
		ZCForm form = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getForm(formLinkName);
		String phTableName = form.getPaymentHistoryTable();
		String tTableName = form.getTableName();
		SelectQuery phTableQuery = null;
		// referenceId is read as a hosted page id when isHostedPageId is true, and otherwise as
		// the record's RECORD_LINK_ID.
		if(isHostedPageId) {
			phTableQuery = new SelectQueryImpl(new Table(phTableName));
			phTableQuery.addSelectColumn(new Column(phTableName, phTableName + "_PK"));
			phTableQuery.addSelectColumn(new Column(phTableName, "HOSTED_PAGE_ID"));
			phTableQuery.addSelectColumn(new Column(phTableName, "STATUS"));
			phTableQuery.setCriteria(ZCCriteria.get(new Column(phTableName, "HOSTED_PAGE_ID"), referenceId, 0));
		}
		else {
			phTableQuery = new SelectQueryImpl(new Table(tTableName));
			phTableQuery.addSelectColumn(new Column(tTableName, tTableName + "_PK"));
			phTableQuery.addSelectColumn(new Column(phTableName, phTableName + "_PK"));
			phTableQuery.addSelectColumn(new Column(phTableName, "HOSTED_PAGE_ID"));
			phTableQuery.addSelectColumn(new Column(phTableName, "STATUS"));
			// The form table and its payment history table are joined on their primary keys, so a
			// history row shares the record's PK value.
			phTableQuery.addJoin(new Join(tTableName, phTableName,  new String[]{tTableName + "_PK"},  new String[]{phTableName + "_PK"}, 2));
			phTableQuery.setCriteria(ZCCriteria.get(new Column(tTableName, "RECORD_LINK_ID"), referenceId, 0));
		}
		DataObject phTableObj = ZohoCreatorUtil.getPersistence().get(phTableQuery);
		// Only the first history row's STATUS is reported, even if several rows match.
		Row phTableRow = phTableObj.getRow(phTableName);
		if(phTableRow != null) {
			String hostedPageStatus = (String) phTableRow.get("STATUS");
			resultContent = hostedPageStatus;
		}
		else {
			// A literal marker string is returned instead of null, so callers must compare against
			// this text.
			resultContent = "No Rows found";
		}
		return resultContent;
	}

	@Override
	public JSONObject getCheckoutOrgReferences(Long scopeId) throws Exception {
		JSONObject resultObj = new JSONObject();
		ZCConnection checkoutConnection = ZCConnection.getInstance(Connections.SystemService.ZOHOCHECKOUT);
		// orgDetails is added only when the checkout connection exists and has non-empty config
		// params. Otherwise the key is absent.
		if(checkoutConnection != null && checkoutConnection.getConfigParams() != null && checkoutConnection.getConfigParams().length() >0) {
			resultObj.put("orgDetails", checkoutConnection.getConfigParams());
		}
		// Bookings clients list payment-category connections from the Bookings context. All other
		// clients list connections from the payment-workflow context.
		List<ConnectionBasicInfo> connectedGateways = (PlatformUtil.isBookingsClient(scopeId))?ZCConnections.getInstance().fetchByCategoryPerContext(IntegrationContext.TaskService.BOOKINGS,ZCIntegService.ServiceCategory.PAYMENT):ZCConnections.getInstance().fetchByContext(IntegrationContext.TaskService.PAYMENT_WORKFLOW);
		JSONArray connectionsArray = new JSONArray();
		for(ConnectionBasicInfo connectionBasicInfo:connectedGateways) {
			JSONObject connectionObj = new JSONObject();
			// Display names are HTML-encoded because they are shown in admin pages. Link names are
			// passed through unchanged.
			connectionObj.put("connectionDisplayName",IAMEncoder.encodeHTML(connectionBasicInfo.getDisplayName()));
			connectionObj.put("connectionLinkName",connectionBasicInfo.getLinkName());
			connectionObj.put("isEnabled",connectionBasicInfo.isEnabled());
			connectionObj.put("isConnected",connectionBasicInfo.isConnected());
			connectionObj.put("gatewayName",connectionBasicInfo.getConnector().getDisplayName());
			connectionsArray.put(connectionObj);
		}
		JSONArray workflowArray = new JSONArray();
		MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
		JSONArray workflowIds = PaymentWorkflowUtil.getAllPaymentWorkflowIds();
		for(int i=0;i<workflowIds.length();i++) {
			Long workflowId = workflowIds.getLong(i);
			ZCWorkflows workflow = mmb.getWorkflow(workflowId);
			JSONObject workflowObj = new JSONObject();
			workflowObj.put("formName",IAMEncoder.encodeHTML(workflow.getFormName()));
			workflowObj.put("appName",IAMEncoder.encodeHTML(workflow.getApplication().getApplicationDisplayName()));
			workflowObj.put("workflowDisplayName",IAMEncoder.encodeHTML(workflow.getDisplayName()));
			workflowObj.put("workflowLinkName",workflow.getLinkName());
			workflowArray.put(workflowObj);
		}
		resultObj.put("connectionReference", connectionsArray);
		resultObj.put("paymentWorkflowReference", workflowArray);
		return resultObj;
	}
	
	@Override
	public JSONObject getCheckoutTransactionDetails(String hostedPageId) throws Exception {
		JSONObject resultObj = new JSONObject();
		// An empty object is returned for an empty id, a null result or a non-SUCCESS response.
		if(StringUtils.isNotEmpty(hostedPageId)) {
			TransactionInfo transactionInfo = PaymentPageIntegrator.getInstance().getTransactionDetails(hostedPageId);
			if(transactionInfo != null) {
				if(transactionInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
					// These keys contain spaces and are used directly as display labels.
					resultObj.put("Decrypted Hosted Page Id", transactionInfo.getDecryptedHostedPageId());
					resultObj.put("Transaction Status", transactionInfo.getTransactionStatus());
					resultObj.put("Transaction Data", transactionInfo.getTransactionDataJson());
				}
			}
		}
		return resultObj;
	}
	
	@Override
	public String getC4PaymentHiddenAppDetails() throws Exception {
		// Returns HTML for a mail body describing the hidden payment tracking app, or a plain
		// message when that app does not exist.
		Long appId = AppCreatorUtil.getAppId("ZC_PAYMENT_TRACKING_APP", false);
		String mailEle = "";
		if(appId != null) {
			MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
			ZCApplication c4PaymentHiddenApp = mmb.getApplication(appId);
			mailEle = "<div>";
			mailEle += "<span>App Id : " +appId +"</span><br>";
			mailEle += "<span>App Display Name : " + IAMEncoder.encodeHTML(c4PaymentHiddenApp.getApplicationDisplayName()) +"</span><br>";
			mailEle += "<span>App Link Name : " + c4PaymentHiddenApp.getApplicationLinkName() +"</span><br>";
			// The pattern gives day, abbreviated month name, four-digit year and 24-hour time,
			// formatted in the JVM's default locale and time zone.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");    
			mailEle += "<span>Created Time : " + simpleDateFormat.format(c4PaymentHiddenApp.getCreationDate()) +"</span><br>";
			mailEle += "</div><br>";
			// Forms are numbered from 1 in iteration order.
			int count = 1;
			Iterator<ZCForm> hiddenForms = c4PaymentHiddenApp.getForms();
			while(hiddenForms.hasNext()) {
				ZCForm paymentForm = hiddenForms.next();
				String paymentFormDiv = "<div>" + count++ +". <br>";
				paymentFormDiv += "<span>Form Id : " + paymentForm.getFormId() +"</span><br>";
				paymentFormDiv += "<span>Form Link Name : " + IAMEncoder.encodeHTML(paymentForm.getLinkName()) +"</span><br>";
				paymentFormDiv += "<span>Form Display Name : " + IAMEncoder.encodeHTML(paymentForm.getDisplayName()) +"</span><br>";
				// Each hidden form must have at least one view. Only the first view is reported
				// and used to look up configured view ids.
				Long paymentViewId = (Long) paymentForm.getViewIdsList().get(0);
				ZCView paymentView = mmb.getView(paymentViewId);
				paymentFormDiv += "<span>View Id : " + paymentViewId +"</span><br>";
				paymentFormDiv += "<span>View Link Name : " + paymentView.getLinkName() +"</span><br>";
				paymentFormDiv += "<span>View  Display Name: " + IAMEncoder.encodeHTML(paymentView.getDisplayName()) +"</span><br>";
				paymentFormDiv += "<span>No of records : " + PaymentFeatureUtil.getC4PaymentHiddenAppRecordCount(paymentForm.getTableName()) +"</span><br>";
				paymentFormDiv += "<span>Payment field configured view ids : " +PaymentFeatureUtil.getC4PaymentConfiguredViewIds(paymentForm.getFormId(),paymentViewId,null) +"<br>";
				HashMap<String, Object> dataMap = new HashMap<String, Object> ();
				dataMap.put("form", paymentForm);
				dataMap.put("reference_category", ReferenceConstants.References_Category.FORMDELETION);
				dataMap.put("reference_template",ReferenceConstants.REFERENCE_TEMPLATE_TYPE.C5BUILDER);
				// Checks what would block deleting this form. The returned text is embedded as is.
				String errorMsg = (String) ReferencesCheckUtil.getReferences(dataMap);
				paymentFormDiv += "<span>Payment Form References : " + errorMsg +"</span><br></div><br>";
				mailEle = mailEle.concat(paymentFormDiv);
			}
		}
		else {
			mailEle = "C4 Payment Hidden App Not Available";
		}
		return mailEle;
	}
	
	@Override
	public String getC4PaymentConfiguredForms(String appLinkName) throws Exception {
		String mainEle = "";
		MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
		ZCApplication app = mmb.getApplication(appLinkName);
		Iterator<ZCForm> forms = app.getForms();
		int count = 1;
		while(forms.hasNext()) {
			ZCForm form = forms.next();
			Long formId = form.getFormId();
			DataObject c4PaymentConfigObj = PaymentFeatureUtil.getPaymentConfigDOByFormId(formId);
			Iterator<Row> c4PaymentRows = c4PaymentConfigObj.getRows("Pmt_Config");
			if(c4PaymentRows.hasNext()) {
				String paymentFormDiv = "<div>" + count++ +". <br>";
				paymentFormDiv += "<span>Form Id : " + form.getFormId() +"</span><br>";
				paymentFormDiv += "<span>Form Link Name : " + form.getLinkName() +"</span><br>";
				paymentFormDiv += "<span>Form Display Name : " + IAMEncoder.encodeHTML(form.getDisplayName()) +"</span><br>";
				// A form can have several config rows, and each one is listed with its id and
				// enabled flag.
				while(c4PaymentRows.hasNext()) {
					Row c4PaymentConfigRow = c4PaymentRows.next();
					paymentFormDiv += "<span>Payment Config Id : " + c4PaymentConfigRow.get("PMT_CONFIG_ID") +"</span><br>";
					paymentFormDiv += "<span>Payment Status : " + c4PaymentConfigRow.get("IS_ENABLED") +"</span><br><br>";
				}
				ZCFormField zcPaymentField = form.getFormField(DataModelConstants.LABEL_ZC_PAYMENT);
				if(zcPaymentField != null) {
					HashMap<String, Object> dataMap = new HashMap<String, Object> ();			
					dataMap.put("formField", zcPaymentField);
					dataMap.put("form", form);
					dataMap.put("reference_category", ReferenceConstants.References_Category.FIELDDELETION);
					dataMap.put("reference_template",ReferenceConstants.REFERENCE_TEMPLATE_TYPE.C5BUILDER);
					String errorMsg = (String) ReferencesCheckUtil.getReferences(dataMap);
					// Assumes the payment field always has a referenced form with at least one
					// view.
					ZCForm paymentForm = zcPaymentField.getRefForm();
					paymentFormDiv += "<span>ZC_Payment Field Id : " + zcPaymentField.getFormComponentId() +"</span><br>";
					paymentFormDiv += "<span>ZC_Payment Field Ref form Id : " + paymentForm.getFormId() +"</span><br>";
					paymentFormDiv += "<span>ZC_Payment Field Ref form Display Name : " + IAMEncoder.encodeHTML(paymentForm.getDisplayName()) +"</span><br>";
					paymentFormDiv += "<span>ZC_Payment Field Ref form Link Name : " + IAMEncoder.encodeHTML(paymentForm.getLinkName()) +"</span><br>";
					// Unlike the hidden-app report, this passes the current form's view ids so
					// configured views are matched against them.
					paymentFormDiv += "<span>Payment field configured view ids : " +PaymentFeatureUtil.getC4PaymentConfiguredViewIds(paymentForm.getFormId(),(Long) paymentForm.getViewIdsList().get(0),form.getViewIdsList()) +"<br>";
					paymentFormDiv += "<span>ZC_Payment Field Reference : " + errorMsg +"</span><br>";
				}
				paymentFormDiv += "</div><br>";
				mainEle = mainEle.concat(paymentFormDiv);
			}
		}
		// An empty result means no form had payment config, so a readable message is returned
		// instead.
		if(mainEle.equals("")) {
			mainEle = "C4 Payment not configured in any form";
		}
		return mainEle;
	}

/**
 * Admin-tool operations for payments, environments and connections. Several methods report failure
 * through a status string or JSON field rather than by throwing, so callers must check the
 * returned value.
 */
	/**
	 * Deletes every Pmt_Config row whose PMT_CONFIG_ID is in the given array and returns the row
	 * count reported by the persistence delete.
	 */
	@Override
	public int deleteC4Payments(String[] pmtConfigIds) throws Exception
	{
		DeleteQuery delQuery = (DeleteQuery) new DeleteQueryImpl("Pmt_Config");
		delQuery.setCriteria(ZCCriteria.get(Column.getColumn("Pmt_Config","PMT_CONFIG_ID"), pmtConfigIds, 8));
		return ZohoCreatorUtil.getPersistence().delete(delQuery);
	}

	/**
	 * Returns null when no field exists for the id, "success" when the delete reports nothing, and
	 * otherwise the message returned by the delete.
	 */
	@Override
	public String deleteZCPaymentField(String scopeId, Long zcPaymentFieldId) throws Exception
	{
		String fieldDeleteMsg = null;

		ZCFormField field = (ZCFormField) MetaManagerBeanImpl.getInstance().getFormField(zcPaymentFieldId);

		if(field != null)
		{
			ZCForm form = (ZCForm) field.getForm();

			// A null result means the field was deleted. A non-null result is the references text,
			// because the output mode asks for references as a string.
			fieldDeleteMsg = (String) FieldCRUDOperationsUtil.deleteField(Long.valueOf(scopeId), form, field.getLabelName(), null, form, null, ReferenceConstants.REFERENCES_OUTPUT.REFERENCES_AS_STRING);
			if(fieldDeleteMsg != null)
			{
				LOGGER.log(Level.SEVERE, "ZC_PAYMENT FIELD DELETE ERROR :: {0}", fieldDeleteMsg);
			}
			else
			{
				fieldDeleteMsg = "success";
				LOGGER.log(Level.SEVERE, "ZC_PAYMENT FIELD DELETED SUCCESSFULLY");
			}
		}

		return fieldDeleteMsg;
	}

	/**
	 * Returns null when the application is not found. Returns "success" only when the form has no
	 * references; otherwise returns the reference text with a prefix.
	 */
	@Override
	public String renameC4PaymentHiddenForm(String appLinkName, Long paymentFormId, Long paymentViewId, String formLinkName, String viewLinkName) throws Exception
	{
		String resultMsg = null;
		
		ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
		if(app != null)
		{
			ZCForm paymentForm = app.getForm(paymentFormId);

			HashMap<String, Object> dataMap = new HashMap<>();
			dataMap.put("form", paymentForm);
			dataMap.put("reference_category", ReferenceConstants.References_Category.FORMDELETION);
			dataMap.put("reference_template", ReferenceConstants.REFERENCE_TEMPLATE_TYPE.C5BUILDER);
			// isEmpty is called directly on the result, so getReferences must return a string
			// here, never null. An empty string means nothing refers to the form under the
			// form-deletion category.
			String errorMsg = (String) ReferencesCheckUtil.getReferences(dataMap);
			if(errorMsg.isEmpty())
			{
				// The form is renamed before the view. These are two separate calls, so the rename
				// is not applied as one step.
				PopulationUtil.renamePageComponent(paymentFormId, formLinkName);

				PopulationUtil.renamePageComponent(paymentViewId, viewLinkName);

				resultMsg = "success";
			}
			else
			{
				resultMsg = "Payment Form Has Reference :: "+errorMsg;
			}
		}

		return resultMsg;
	}

	/**
	 * gets <code>byte[]</code> data of file which is stored in the ZFS location
	 * @param appVersionId id of the app version whose file is to be fetched.
	 * @return <code>byte[]</code> data of the file, or null if no file path is found.
	 * @exception Exception if any errors
	 */
	@Override
	public byte[] getVersionFile(String appVersionId) throws Exception {
		SelectQuery query = new SelectQueryImpl(new Table("Deployment_App_Version"));
		query.addSelectColumn(new Column("Deployment_App_Version","DEPLOYMENT_APP_VERSION_ID"));
		query.addSelectColumn(new Column("Deployment_App_Version","ZFS_FILE_PATH"));
		// A non-numeric appVersionId makes Long.valueOf throw NumberFormatException before any
		// query runs.
		query.setCriteria(ZCCriteria.get(new Column("Deployment_App_Version","DEPLOYMENT_APP_VERSION_ID"), Long.valueOf(appVersionId), 0));
		String filePath = null;
		try(ZCDataSet rs = CreatorDataAccess.getDBAccess().getDataSet(query)) {
			// If several rows come back, the path from the last row wins. If no row comes back,
			// the path stays null and the method returns null without reading any file.
			while(rs.next()){
				filePath = (String)rs.getValue("ZFS_FILE_PATH");
			}
		}
		return filePath != null?AppVersionUtil.getVersionFileContentForAdminTool(filePath):null;
	}

	/**
	 * This only turns environments on. When they are already enabled, it does nothing; it never
	 * disables them.
	 */
	@Override
	public void toggleEnvironments() throws Exception {
		Long loginUserZUId = MetaManagerBeanImpl.getInstance().getSuperAdminZuid();
		LOGGER.log(Level.INFO, "Login Zuid :: {0} ", new Object[] {loginUserZUId});
		if(!EnvironmentUtil.isEnvironmentsEnabled()) {
			EnvironmentUtil.enableEnvironments(loginUserZUId);
		}
	}

	@Override
	public String checkEnvironments() {
		return "Environments "+ (EnvironmentUtil.isEnvironmentsEnabled() ? "Enabled" : "Disabled");
	}

	/**
	 * Returns "" when orgId, country or baseCurrency is empty, or when no system connection
	 * environment is found. Returns "Updated Successfully" after the write.
	 */
	@Override
	public String changeCheckoutOrgDetails(String orgId, String country , String baseCurrency, boolean downgradeOldOrg) throws Exception
	{
		String resultContent = "";
		ZCConnector checkoutconn = ZCConnector.getInstance(ZCIntegService.ProvisionType.PUBLIC, Connections.SystemService.ZOHOCHECKOUT.getConnectorLinkName());
		Long checkoutVersionId = checkoutconn.getVersionId();
		String checkoutVersionLinkName = checkoutconn.getLinkName();

		if(StringUtils.isNotEmpty(orgId) && StringUtils.isNotEmpty(country) && StringUtils.isNotEmpty(baseCurrency))
		{
			Persistence persistence = AppCreatorUtil.getPersistence();
			SelectQuery sq = new SelectQueryImpl(new Table("Connected_Service"));
			sq.addSelectColumn(new Column(null, "*"));
			sq.addJoin(Catered_Connected_Service.getConnectedServiceIdJoin(1));
			// The checkout connected service is matched either by the connector's version id or by
			// the catered service's link name, so a match on either one is enough.
			Criteria primaryCri = ZCCriteria.get(new Column("Connected_Service", "VERSION_ID"), checkoutVersionId, 0);
			primaryCri = primaryCri.or(ZCCriteria.get(new Column("Catered_Connected_Service", "LINK_NAME"), checkoutVersionLinkName, 0));
			sq.setCriteria(primaryCri);
			DataObject dOBj = persistence.get(sq);

			// Getting the Zoho Checkout connected service id
			Row cateredConnectedServiceRow = dOBj.getRow("Catered_Connected_Service");
			Long checkoutConnectedServiceId = null;
			if(cateredConnectedServiceRow != null)
			{
				checkoutConnectedServiceId = (Long) cateredConnectedServiceRow.getLong("CONNECTED_SERVICE_ID");
			}
			else
			{
				Row connectedServiceRow = (Row) dOBj.getRow("Connected_Service");
				checkoutConnectedServiceId =  (Long) connectedServiceRow.getLong("CONNECTED_SERVICE_ID");
			}

			SelectQuery query = new SelectQueryImpl(new Table("Connection_Details"));
			query.addSelectColumn(new Column("Connection_Details","CONNECTION_ID"));
			query.addSelectColumn(new Column("Connector_Configuration","CONNECTOR_CONFIG_ID"));
			query.addSelectColumn(new Column("Connected_Service","CONNECTED_SERVICE_ID"));
			query.addSelectColumn(new Column("Connection_Environment","CONNECTION_ENVIRONMENT_ID"));
			query.addJoin(new Join("Connection_Details", "Connector_Configuration", new String[]{"CONNECTOR_CONFIG_ID"}, new String[]{"CONNECTOR_CONFIG_ID"}, 2));
			query.addJoin(new Join("Connector_Configuration", "Connected_Service", new String[] {"CONNECTED_SERVICE_ID"}, new String[] {"CONNECTED_SERVICE_ID"}, 2));
			query.addJoin(new Join("Connection_Details", "Connection_Environment", new String[] {"CONNECTION_ID"}, new String[] {"CONNECTION_ID"}, 2));
			Criteria cri = ZCCriteria.get(new Column("Connected_Service", "CONNECTED_SERVICE_ID"), checkoutConnectedServiceId, 0);
			// Only SYSTEM-type connections of the checkout service are considered; connections of
			// other types are left untouched.
			cri = cri.and(ZCCriteria.get(new Column("Connection_Details", "TYPE"), Integer.valueOf(ZCConnection.ConnectionType.SYSTEM.getValue()), 0));
			query.setCriteria(cri);
			dOBj = persistence.get(query);
			// Only the single row returned by getRow is updated, even if the query matched more
			// than one environment.
			Row row = dOBj.getRow("Connection_Environment");
			if (row != null)
			{
				JSONObject configParams = new JSONObject();
				// The old org's integration is deactivated before the new details are written, and
				// only when a matching environment row exists.
				if(downgradeOldOrg)
				{
					JSONObject params = new JSONObject();
					params.put("deactivate_integration", true);
					PaymentSettingIntegrator paymentSettingIntegrator = PaymentSettingIntegrator.getInstance();
					paymentSettingIntegrator.doOrgConfigurationChanges(params);
				}
				configParams.put(ConnectionConstants.ConfigParam.ORGANIZATION_ID.getKey(), orgId);
				configParams.put(ConnectionConstants.ConfigParam.CURRENCY_CODE.getKey(), baseCurrency);
				configParams.put(ConnectionConstants.ConfigParam.COUNTRY.getKey(), country);
				// CONFIGURATION_PARAMS is replaced by a new object that holds only the
				// organization id, currency code and country. Any other keys stored there before
				// are dropped.
				row.set("CONFIGURATION_PARAMS", configParams);
				dOBj.updateRow(row);
				AppCreatorUtil.getPersistence().update(dOBj);
				resultContent = "Updated Successfully";
			}
		}

		return resultContent;
	}
	
	/**
	 * On success, the response holds the datasource, its fields keyed by id, and the form's
	 * fields. A form that is not a third-party form gives status "failure" with the cause
	 * NOT_AN_INTEGRATION_FORM.
	 */
	@Override
	public JSONObject getIntegrationFormDatasourceInfo(Long formId) throws Exception
	{
		JSONObject response = new JSONObject();
		ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		if(form.isThirdpartyForm())
		{
			JSONObject infoResponse = new JSONObject();
			Long datasourceId = form.getServiceModuleId();
			ZCDataSource datasource = ZCDataSource.getInstance(datasourceId);
			infoResponse.put("datasource", datasource.getJSON());
			JSONObject datasourceFieldsResponse = new JSONObject();
			List<ModuleFieldInfo> datasourceFields = datasource.getFieldsDto(null);
			for(ModuleFieldInfo datasourceField : datasourceFields)
			{
				// Keys are the module field ids as strings, so each form field's moduleFieldId can
				// be looked up directly in this object.
				datasourceFieldsResponse.put(datasourceField.getId().toString(), datasourceField.getJSON());
			}
			infoResponse.put("datasourceFields", datasourceFieldsResponse);
			JSONArray formFields = new JSONArray();
			Iterator<ZCFormField> fields = form.getFormFields();
			while(fields.hasNext())
			{
				ZCFormField field = fields.next();
				JSONObject fieldJson = new JSONObject();
				fieldJson.put("displayName", field.getDisplayName());
				fieldJson.put("linkName", field.getLabelName());
				fieldJson.put("id", field.getFormComponentId().toString());
				Long moduleFieldId = field.getIntegModuleFieldId();
				// moduleFieldId is included only for fields mapped to a module field; unmapped
				// fields omit the key.
				if(moduleFieldId != null)
				{
					fieldJson.put("moduleFieldId", moduleFieldId.toString());
				}
				formFields.put(fieldJson);
			}
			infoResponse.put("formFields", formFields);
			response.put("status", "success");
			response.put("response", infoResponse);
		}
		else
		{
			response.put("status", "failure");
			response.put("cause", "NOT_AN_INTEGRATION_FORM");
		}
		return response;
	}
	
	/**
	 * A lookup failure is logged and reported as NO_CONNECTION. When references exist, no status
	 * key is set and connectionInfo is added instead.
	 */
	@Override
	public JSONObject getConnectionReferencesInfo( String connectionLinkName) throws Exception
	{
		JSONObject response= new JSONObject();
		ZCConnection connection = null;
		try
		{
			connection= ZCConnection.getInstance(connectionLinkName);
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE,"ADMIN TOOL : Exception occurred while fetching connection references. Connection Link Name : {0}",connectionLinkName);
		}
		if(connection !=null)
		{
			Long connectionId = connection.getConnectionId();
			BeanPredicate predicate = Application_Connection.connenctionIdEqual(connectionId);
			Iterator<Application_Connection> appConnectionIterator = MetaManagerBeanImpl.getInstance().getAccount()
					.getAppConnectionEntities(predicate);
			ConnectionReferenceMetaImpl ref = ConnectionReferenceMetaImpl.getInstance(connectionId);
			JSONObject refs = new JSONObject();
			while ( appConnectionIterator.hasNext() ) 
			{
				Application_Connection appConnection = appConnectionIterator.next();
				// Only application links flagged as referenced are searched for component
				// references.
				if(appConnection.getIsReferenced())
				{
					Long appId = appConnection.getApplicationId();
					Set<AppComponent> components = ref.getComponentLevelReferences(appId);
					Iterator<AppComponent> componentIterator = components.iterator();
					while ( componentIterator.hasNext() )
					{
						AppComponent component = componentIterator.next();
						// Entries are keyed by component id. If the same id appears for more than
						// one application, the later entry overwrites the earlier one.
						refs.put( String.valueOf( component.getId() ) , component.getType().name() );
					} 
				}
			}
			response.put("references", refs); 
			if(refs.length() == 0)
			{
				response.put("status", "NO_REFERENCES");
			}
			else
			{
				response.put("connectionInfo", connection.getJSON());
			}
		}
		else
		{
			response.put("status", "NO_CONNECTION");
		}

		return response;

	}
	/**
	 * Any failure during the delete is logged and returned as status "FAILURE" rather than thrown.
	 */
	@Override
	public JSONObject deleteConnection(Long connectionId) throws Exception{
		JSONObject response= new JSONObject();
		try	
		{
			ConnectionOperationUtil.deleteConnection(connectionId);
			response.put("status", "SUCCESS");
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			LOGGER.log(Level.SEVERE,"ADMIN TOOL : Exception occurred while deleting the connection. Connection ID : {0}",connectionId);
			response.put("status", "FAILURE");
		}
		return response;
	}
	
	/**
	 * This never throws. Any lookup error is logged and gives an empty connections array, the same
	 * result as a connector with no connections.
	 */
	@Override
	public JSONObject getConnections(String connectorLinkName)
	{
		JSONArray connectionJson=new JSONArray();
		try
		{
			List<ConnectionBasicInfo> connectionList = ZCConnections.getInstance().fetchByConnector(ZCConnector.getInstance(ZCIntegService.ProvisionType.PUBLIC,connectorLinkName).getVersionId());
			if(connectionList!=null && connectionList.size() > 0)
			{
				for(ConnectionBasicInfo connectionInfo : connectionList)
				{
					connectionJson.put(connectionInfo.getJSON(false));
				}
			}
		}
		catch(Exception e)
		{
			out.log(Level.SEVERE,"Error while fetching connections",e);
		}
		return new JSONObject().put("connections", connectionJson);
	}
	@Override
	public JSONObject getAllConnections()
	{
		JSONArray connectionJson = new JSONArray();
		try
		{
			List<ConnectionBasicInfo> connectionList = new ZCUserConnections().fetchAllConnections();
			if(connectionList!=null && connectionList.size() > 0 )
			{

				for(ConnectionBasicInfo connectionInfo : connectionList)
				{
					connectionJson.put(connectionInfo.getJSON(false));
				}
			}
		}
		catch(Exception e)
		{
			out.log(Level.SEVERE,"Error while fetching connections",e);
		}
		return new JSONObject().put("connections", connectionJson);
	}
	@Override
	public JSONObject fetchDevZoneConnectionReferences(String developerScopeId) throws Exception
	{
		return DevZoneConnectionUtil.fetchReferences(developerScopeId);
	}
	
	/**
	 * Every exception from the migration is reported as "NO_CONNECTION", whatever its actual
	 * cause.
	 */
	@Override
	public JSONObject migrateToInstalledConnection(Long connectionId, Long installedAppId, String originalLinkName) throws Exception
	{
		JSONObject response = new JSONObject();
		try
		{
			DevZoneConnectionUtil.migrateToInstalledConnection(connectionId, installedAppId, originalLinkName); 
			response.put("status", "SUCCESS");
		}
		catch(Exception e)
		{
			response.put("status", "NO_CONNECTION");
		}
		return response;
	}
	/**
	 * Errors are logged and an empty JSON object is returned, so callers must treat a missing
	 * status_code as a failure. The call runs as the user of the connection's primary
	 * authorization.
	 */
	@Override
	public JSONObject executeApi(Long connectionId , Long apiId , JSONObject input, JSONObject runtimeinputs ,int context)
	{
		JSONObject response= new JSONObject();
		ServiceModuleQuery moduleQuery = new ServiceModuleQuery();
		moduleQuery.setLogNeeded(false);
		moduleQuery.setRunTimeInputs(runtimeinputs);
		moduleQuery.setContext(context);
		moduleQuery.setPayload(input);
		moduleQuery.transformResponse(false);
		try
		{
			ZCConnection connection = ZCConnection.getInstance(connectionId);
			ZCConnector connector =  connection.getConnector();
			ZCConnectorApi api = connector.getAPIInstance(apiId);
			ConnectionAuthInfo authInfo =connection.getPrimaryConnectedAuthorization();

			moduleQuery.setConnection(connection);
			moduleQuery.setCurrentUserId(authInfo.getUserId());

			IntegResponseInfo responseInfo = TaskExecutor.execute(authInfo , api , moduleQuery ,connector);
			response.put("data", responseInfo.getData());
			response.put("status_code", responseInfo.getStatusCode());
			response.put("headers", responseInfo.getResponseHeaders());
			response.put("raw_data", responseInfo.getRawResponse());
			response.put("transformed_payload", responseInfo.getTransformedPayload());
		}
		catch(Exception e)
		{
			out.log(Level.SEVERE,"Error while executing the api",e);
		}
		return response;
	}
	/**
	 * Returns the auth info belonging to the user of the connection's primary connected
	 * authorization.
	 */
	@Override
	public AuthInfo getAuthInfo(Long connectionId) throws Exception
	{
		ZCConnection connection = ZCConnection.getInstance(connectionId);
		ConnectionAuthInfo authInfo = connection.getPrimaryConnectedAuthorization();
		return connection.getAuthInfo(authInfo.getUserId());
	}

	/**
	 * Collects the service module ids tied to this connection and renders them through
	 * connectorDs.ftl. "tab" gives the template a literal tab character, and "statics" lets it
	 * call static members.
	 */
	public StringWriter getAppDS(String connLn) throws Exception {
		ZCConnection connection = ZCConnection.getInstance(connLn);
		HashMap values = new HashMap();
		Integration_Service_Module module;
		Iterator<Integration_Service_Module> datasourceItr = MetaManagerBeanImpl.getInstance().getAccount().getDatasourceMeta().getServiceModuleIterator(Integration_Service_Module.connectionIdEqual(connection.getConnectionId()));
		ZCConnector connector = connection.getConnector();
		List<Long> datasourceIds = new ArrayList<Long>();
		while (datasourceItr.hasNext()) {
			module = datasourceItr.next();
			datasourceIds.add(module.getServiceModuleId());
		}
		values.put("datasourceIds", datasourceIds);
		values.put("connection", connection);
		values.put("connector", connector);
		values.put("tab", "\t");
		values.put("statics", BeansWrapper.getDefaultInstance().getStaticModels());
		Template template = DSUtil.templateConfig.getTemplate("connectorDs.ftl");
		StringWriter sw = new StringWriter();
		template.process(values, sw);
		return sw;
	}

	public IntegResponseInfo executeAction(ServiceModuleQuery moduleQuery, String connLn, String actionName) throws
			Exception {
		ZCConnection connection = ZCConnection.getInstance(connLn);
		ZCIntegServiceAction actionInstance = connection.getConnector().getActionInstance(actionName);
		// The module link name is taken from the action's resource, replacing any value the caller
		// put on moduleQuery.
		moduleQuery.setModuleApiLinkName(actionInstance.getResourceInstance().getApiLinkName());
		IntegResponseInfo intRsp = TaskExecutor.execute(connection, actionInstance, moduleQuery);
		return intRsp;
	}

	/**
	 * The result holds either "response" with the section info, or "cause" saying why no info was
	 * returned.
	 */
	public JSONObject getIntegrationFormSectionInfo(Long formID) throws Exception {
		JSONObject response = new JSONObject();
		ZCForm form = (ZCForm) (Object) CPAImplUtil.MMB.getForm(formID);
		if (form.isThirdpartyForm()) {
			JSONObject infoResponse = AppDao.getIntegrationFormSectionInfo(formID);
			if (infoResponse != null) {
				infoResponse.put("isUserAddedForm", Boolean.valueOf(form.isUserAddedIntegrationForm()));
				response.put("response", infoResponse);
			} else {
				response.put("cause", "NO_SECTION_ENTRY");
			}
		} else {
			response.put("cause", "NOT_AN_INTEGRATION_FORM");
		}
		return response;
	}

	public boolean toggleSectionComponentHidden(Long formID) throws Exception {
		ZCForm form = (ZCForm) (Object) CPAImplUtil.MMB.getForm(formID);
		// Forms that are not third-party forms return false and are left unchanged.
		if (form.isThirdpartyForm()) {
			return AppDao.toggleSectionCompHiddenValue(formID);
		}
		return false;
	}

	public boolean toggleSectionHiddenValue(Long appId) throws Exception {
		ZCForm form = (ZCForm) (Object) CPAImplUtil.MMB.getForm(appId);
		// Same rule as toggleSectionComponentHidden: a form that is not a third-party form returns
		// false and nothing is toggled.
		if (form.isThirdpartyForm()) {
			return AppDao.toggleSectionHiddenValue(appId);
		}
		return false;
	}

	/**
	 * The scope is marked active first, then the client of the given service.
	 */
	public void markBookingsUserAsActive(String scopeId, Long bookingsServiceId) throws Exception {
		ServiceCreatorUtils.markActiveinCassandra(scopeId);
		ServiceCreatorUtils.markServiceClientAsActive(scopeId, bookingsServiceId);
	}

	/**
	 * Each key holds the result of one separate MigrationUtil check. All checks always run,
	 * whatever the earlier results.
	 */
	public JSONObject checkMigrationLimitations() throws Exception {
		JSONObject limtationsJSON = new JSONObject();
		limtationsJSON.put("USERPERMISSIONS", MigrationUtil.hasUsersWithAccountSetupPermissions());
		limtationsJSON.put("GROUPSHARING", MigrationUtil.hasGroupSharedApplications());
		limtationsJSON.put("BACKUPSCHEDULES", MigrationUtil.hasYearlyBackupSchedules());
		limtationsJSON.put("INACTIVEAPPUSERS", MigrationUtil.hasInactiveUsersInApplication());
		limtationsJSON.put("DOMAINSHAREDAPPS", MigrationUtil.hasDomainSharedApplications());
		limtationsJSON.put("C4SHAREAPPS", MigrationUtil.hasApplicationInC4Share());
		limtationsJSON.put("SANDBOXAPPS", MigrationUtil.hasSandboxEnabledApplications());
		limtationsJSON.put("DIRECTORYINTEGRATION", MigrationUtil.hasZohoDirectoryIntegrationAdminTool());
		limtationsJSON.put("INCOMPATIBLEPRICING", MigrationUtil.isInIncompatiblePricingVersion());
		limtationsJSON.put("APPOWNERS", MigrationUtil.hasOtherApplicationOwners());
		return limtationsJSON;
	}

	public boolean hasZohoDirectoryIntegration() throws Exception {
		return MigrationUtil.hasZohoDirectoryIntegrationAdminTool();
	}

	public List<JSONObject> fetchResettingLimitUsageDetail(String bucketPattern, String rowKeyStr, String bucketIndex) throws Exception {
		List<JSONObject> results = null;
		// rowKeyStr must match bucketPattern, or parsing throws DateTimeParseException. A
		// non-numeric bucketIndex throws NumberFormatException.
		DateTimeFormatter FOMATTER = DateTimeFormatter.ofPattern(bucketPattern);
		FnBeanEnums.UsageBucket usageBucket = FnBeanEnums.UsageBucket.fromBucketId(Integer.parseInt(bucketIndex));
		// Only the "yyyyMMdd" and "yyyyMM" patterns are read. Any other pattern returns null, not
		// an empty list.
		if ("yyyyMMdd".equals(bucketPattern)) {
			LocalDate localDateObj = LocalDate.parse(rowKeyStr, FOMATTER);
			DailyTaskUsageApi dailyTaskUsageApi = DailyTaskUsageApi.getInstance();
			// Usage is read for every daily task type. LinkedHashSet keeps the enum's declaration
			// order.
			Set<TaskUsageEnums.DailyTaskType> dailyTaskTypes = new LinkedHashSet<TaskUsageEnums.DailyTaskType>();
			for (TaskUsageEnums.DailyTaskType taskType : TaskUsageEnums.DailyTaskType.values()) {
				dailyTaskTypes.add(taskType);
			}
			DailyDateCriteria dailyCri = new DailyDateCriteria(DailyDateCriteria.Operator.EQUALS, localDateObj);
			results = dailyTaskUsageApi.readTaskUsage(usageBucket, dailyTaskTypes, dailyCri);
		}
		else if("yyyyMM".equals(bucketPattern)){
			YearMonth yearMonthObj = YearMonth.parse(rowKeyStr, FOMATTER);
			MonthlyTaskUsageApi monthlyTaskUsageApi = MonthlyTaskUsageApi.getInstance();
			// Usage is read for every monthly task type, in the enum's declaration order.
			Set<TaskUsageEnums.MonthlyTaskType> monthlyTaskTypes = new LinkedHashSet<TaskUsageEnums.MonthlyTaskType>();
			for (TaskUsageEnums.MonthlyTaskType taskType : TaskUsageEnums.MonthlyTaskType.values()) {
				monthlyTaskTypes.add(taskType);
			}
			MonthlyDateCriteria monthlyUsageCri = new MonthlyDateCriteria(MonthlyDateCriteria.Operator.EQUALS, yearMonthObj);
			results = monthlyTaskUsageApi.readTaskUsage(usageBucket, monthlyTaskTypes, monthlyUsageCri);
		}
		return results;
	}

	public JSONObject getCurrentClientVersionDetails(String serviceTypeStr, String clientEmailId) throws Exception {
		JSONObject responseJSON = new JSONObject();
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		// Only the exact string "100" selects the stage app. Null or any other value selects
		// "bookings".
		String appLinkName = (serviceTypeStr != null && serviceTypeStr.equals("100")) ? "bookings-stage" : "bookings";
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		Long serviceId = CPAImplUtil.MMB.getService(applicationId).getServiceId();
		ServiceCreatorBean devSCBean = (ServiceCreatorBean) BeanUtil.lookup("ServiceCreatorBean");
		ZohoCreatorBean devZCBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST");
		Account account = devSCBean.getZCServiceClients(serviceId).getAccountEntityByAdminEmail(clientEmailId);
		// For an email that matches no client account, an empty JSON object is returned.
		if (account != null) {
			String clientScopeId = account.getScopeZaid().toString();
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", clientScopeId);
			// Only the first installed package is read. If the client has none, next() throws
			// NoSuchElementException.
			Installed_Packages installedPackages = (Installed_Packages) zohoCreatorBean.getInstalledPackages().values().iterator().next();
			Long installedPackageId = installedPackages.getPackageId();
			Long installedPackageVersionId = installedPackages.getPackageVersionId();
			// The version label comes from the developer-side package, using the ids recorded in
			// the client's installation.
			String version = devZCBean.getPackage(installedPackageId).getPackageVersionEntity(installedPackageVersionId).getVersion();
			responseJSON.put("scopeId", clientScopeId);
			responseJSON.put("version", version);
		}
		return responseJSON;
	}

	public void individualClientPublish(String serviceTypeStr, String clientEmailId) throws Exception {
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		// Same app choice as getCurrentClientVersionDetails: "100" selects "bookings-stage", and
		// anything else selects "bookings".
		String appLinkName = (serviceTypeStr != null && serviceTypeStr.equals("100")) ? "bookings-stage" : "bookings";
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		ServiceCreatorBean devSCBean = (ServiceCreatorBean) BeanUtil.lookup("ServiceCreatorBean", developerScopeId);
		ZCServiceClients zcserviceClients = devSCBean.getZCServiceClients(CPAImplUtil.MMB.getService(applicationId).getServiceId());
		Account account = zcserviceClients.getAccountEntityByAdminEmail(clientEmailId);
		PackageAction packageAction = new PackageAction();
		packageAction.clientPublish(account.getScopeZaid(), Long.parseLong(developerScopeId), applicationId, null, null);
	}

	public void stopMajorUpdate(String serviceTypeStr) throws Exception {
		CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		String appLinkName = "bookings";
		Long applicationId = CPAImplUtil.MMB.getApplication(appLinkName).getApplicationId();
		DeleteQuery del = new DeleteQueryImpl(Table.getTable("Scheduler_Task_Input"));
		// Removes the scheduler inputs for tasks named by the "PatchMigration" pattern, which
		// lines up with the "PatchMigration_" + client id names that resumeMajorUpdate creates.
		// The APPID variable condition limits the removal to tasks for this account's bookings
		// app.
		del.setCriteria(ZCCriteria.get(new Column("Scheduler_Task_Input", "TASK_NAME"), "PatchMigration*", 2).and(new Column("Scheduler_Def_Task_Input", "VARIABLE_VALUE"), applicationId, 0).and(new Column("Scheduler_Def_Task_Input", "VARIABLE_NAME"), "APPID", 0));
		del.addJoin(new Join("Scheduler_Task_Input", "Scheduler_Def_Task_Input", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 2));
		DataAccess.delete(del);
	}

	public void resumeMajorUpdate(String serviceTypeStr) throws Exception {
		String developerScopeId = CPAImplUtil.MMB.getAccount().getZohoSpaceId().toString();
		String appLinkName = "bookings";
		ServiceCreatorUtils.ServiceType serviceType = ServiceCreatorUtils.ServiceType.PRODUCTION;
		Long applicationId = ServiceCreatorUtils.getDevAppIdBySubdomain(developerScopeId, appLinkName);
		ZCService zcService = CPAImplUtil.MMB.getService(applicationId);
		String ideAppLinkName = "bookings-ide";
		ZCPackage zcPakcage = CPAImplUtil.MMB.getPackage(DeveloperUtil.getApplicationPackageId(CPAImplUtil.MMB.getApplication(ideAppLinkName).getApplicationId()));
		Long packageId = zcPakcage.getPackageEntity().getPackageId();
		Long latestPublishedVersionId = ServiceCreatorUtils.getLatestPublishedMajorVersion(zcPakcage.getPackageEntity().getPackageId(), ServiceCreatorUtils.getAppId(serviceType, zcPakcage.getApplicationId()));
		// Nothing is scheduled unless a published major version id greater than zero is found.
		if (latestPublishedVersionId.longValue() > 0L) {
			// The first batch starts 30 seconds after this call.
			long execTime = System.currentTimeMillis() + 30000L;
			int count = 0;
			// Clients are scheduled in batches of 60 on the "us" setup and 15 elsewhere. With 15
			// per batch, clients 1 to 15 run at now + 30000 ms, clients 16 to 30 at now + 150000
			// ms, and so on.
			int bulkScheduleCount = DataModelConstants.ZC_SETUPNAME.equals("us") ? 60 : 15;
			int scheduleDelay = 120000;
			// Goes through the account scopes of the production bookings service, one row per
			// client.
			Iterator accountIterator = ServiceSpaceUtils.getAccountScope(zcService.getServiceId(), AppCreatorUtil.getZohoSpaceId().toString());
			while (accountIterator.hasNext()) {
				Row accountRow = (Row) accountIterator.next();
				Long scopeZaid = (Long) accountRow.get("SCOPE_ZAID");
				SelectQuery installedPackagesSelect = new SelectQueryImpl(new Table("Installed_Packages"));
				installedPackagesSelect.addSelectColumn(new Column("Installed_Packages", "INSTALLED_PACKAGE_ID"));
				installedPackagesSelect.setCriteria(ZCCriteria.get(new Column("Installed_Packages", "PACKAGE_ID"), packageId, 0).and(new Column("Installed_Packages", "PACKAGE_VERSION_ID"), latestPublishedVersionId, 0));
				// Each client's Installed_Packages table is read through that client's own scope
				// persistence, not the developer's.
				DataObject installedPackagesDobj = ZohoCreatorUtil.getPersistence(scopeZaid.toString()).get(installedPackagesSelect);
				// schedule an update only for clients without the latest published version installed
				if (installedPackagesDobj.size("Installed_Packages") < 0) {
					count++;
					SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
					String[] varName = { "SHAREDBY", "APPID", "PACKAGEID", "VERSIONID", "IPADDRESS", "CLIENTZAID", "ISSPECIFIC", "APPLINKNAME" };
					String[] varType = { "STRING", "LONG", "LONG", "LONG", "STRING", "LONG", "BOOLEAN", "STRING" };
					// The three arrays pair up by index, so varName, varType and varValue must
					// keep the same length and order. Every value is passed to addScheduleInput as
					// a String, and IPADDRESS is sent as an empty string.
					Object[] varValue = { developerScopeId, applicationId, packageId, latestPublishedVersionId, "", scopeZaid.toString(), Boolean.valueOf(true), appLinkName };
					for (int i = 0; i < varName.length; i++) {
						zcSystemSchedule.addScheduleInput(varName[i], varType[i], String.valueOf(varValue[i]));
					}
					zcSystemSchedule.createBookingsClientUpdate("PatchMigration_" + scopeZaid.toString(), "com.zoho.creator.task.PatchMigrationTask", execTime);
					// stagger schedules: each batch of bulkScheduleCount clients starts scheduleDelay later
					if (count % bulkScheduleCount == 0) {
						execTime += scheduleDelay;
					}
				}
			}
		}
	}
	
	public void initiateActiveUsersMajorUpdate(int noOfDays, String ipAddress) throws Exception {
		ZCApplication zcProductionApp = MetaManagerBeanImpl.getInstance().getApplication("bookings");
		ZCService zcProductionService = MetaManagerBeanImpl.getInstance().getService(zcProductionApp.getApplicationId());
		Long packageId = DeveloperUtil.getApplicationPackageId(MetaManagerBeanImpl.getInstance().getApplication("bookings-ide").getApplicationId());
		List<Integer> serviceApprovalStatuses = new ArrayList<Integer>();
		serviceApprovalStatuses.add(ServiceCreatorUtils.ServiceStatus.PRODUCTION_UPGRADE.getIntValue());
		// Only versions whose service approval status is PRODUCTION_UPGRADE are considered when
		// choosing the version to push.
		Long versionToBeInitiated = ServiceCreatorUtils.getLatestMajorVersionByServiceApprovalStatus(packageId, zcProductionApp.getApplicationId(), serviceApprovalStatuses);
		long execTime = System.currentTimeMillis();
		SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
		String[] varName = { "SHAREDBY", "APPID", "PACKAGEID", "VERSIONID", "IPADDRESS", "ISACTIVEUSERSUPDATE", "NOOFDAYSFORACTIVEUSERSUPDATE" };
		String[] varType = { "STRING", "LONG", "LONG", "LONG", "STRING", "BOOLEAN", "INTEGER" };
		// Values pair up by index with varName and varType. noOfDays and the flag are turned into
		// strings for the scheduler.
		Object[] varValue = { AppCreatorUtil.getZohoSpaceId(), zcProductionApp.getApplicationId(), packageId, versionToBeInitiated, ipAddress, true, noOfDays };
		for (int i = 0; i < varName.length; i++) {
			zcSystemSchedule.addScheduleInput(varName[i], varType[i], String.valueOf(varValue[i]));
		}
		// The transaction timeout is changed only when the production service is a Zoho service.
		if (zcProductionService.isZohoService()) {
			zcSystemSchedule.setTxnTimeOut(-1);
		}
		// The publish task is set to run 30 seconds after this call.
		execTime += 30000L;
		zcSystemSchedule.create("PublishToClients_" + AppCreatorUtil.getZohoSpaceId(), "com.zoho.creator.task.PublishToClientsTask", execTime);
	}

	/**
	 * A failed rename is logged and returned as STATUS ERROR with the exception message, so it
	 * does not reach the caller as an exception.
	 */
	public JSONObject workflowLinkNameMigration(Long appId, Long workflowID, String newWorkflowLinkName) throws Exception {
		JSONObject resultObject = new JSONObject();
		try {
			WorkflowUtil.workflowLinNameUpdate(appId, workflowID, newWorkflowLinkName);
			resultObject.put("STATUS", "SUCCESS");
			resultObject.put("MESSAGE", "Migration Successfully");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			resultObject.put("STATUS", "ERROR");
			resultObject.put("MESSAGE", e.getMessage());
		}
		return resultObject;
	}

/**
 * Admin operations that act directly on applications, forms, fields and metadata tables. Most
 * methods return a status string or JSON rather than throwing for expected rejections.
 */
	@Override
	public JSONObject migrateAllHiddenWorkflows(Long appId) throws Exception {
		JSONObject resultObject = new JSONObject();
		// Failures are reported through STATUS and MESSAGE in the returned JSON instead of being
		// thrown.
		try {
			WorkflowUtil.migrateHiddenLinkName(appId);
			resultObject.put("STATUS", "SUCCESS");
			resultObject.put("MESSAGE", "Migration Successfully");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			resultObject.put("STATUS", "ERROR");
			resultObject.put("MESSAGE", e.getMessage());
		}
		return resultObject;
	}

	@Override
	public List<Long> fetchZuids() {
		List<Long> zuids = new ArrayList<>();
		try {
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
			Criteria criteriaZuid = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 5);
			Criteria criteriaRole = ZCCriteria.get(new Column("MyUsers", "ROLE"), DataModelConstants.ELIGIBLE_USER_ROLES, 8);
			Criteria criteriaStatus = ZCCriteria.get(new Column("MyUsers", "STATUS"), "Active", 0);
			Criteria myUsersCriteria = criteriaZuid.and(criteriaRole).and(criteriaStatus);

			myUsersQuery.setCriteria(myUsersCriteria);
			DataObject myUserDobj = DataAccess.get(myUsersQuery);
			Iterator<Row> userRowsItr = myUserDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()) {
				Row myUsersRow = userRowsItr.next();
				zuids.add(((Long) myUsersRow.get("ZUID")));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);
		}
		return zuids;
	}

	@Override
	public List<String> fetchNotAcceptedUsers() {
		List<String> emailId = new ArrayList<>();
		try {
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "EMAIL_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "STATUS"));
			Criteria criteriaZuid = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 0);
			Criteria criteriaRole = ZCCriteria.get(new Column("MyUsers", "ROLE"), DataModelConstants.ELIGIBLE_USER_ROLES, 8);
			// Active and Not Accepted
			Criteria criteriaStatus = ZCCriteria.get(new Column("MyUsers", "STATUS"), "Active", 0);
			Criteria myUsersCriteria = criteriaZuid.and(criteriaRole).and(criteriaStatus);
			myUsersQuery.setCriteria(myUsersCriteria);
			DataObject myUsersDobj = DataAccess.get(myUsersQuery);
			Iterator<Row> userRowsItr = myUsersDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()) {
				Row myUsersRow = userRowsItr.next();
				emailId.add(((String) myUsersRow.get("EMAIL_ID")));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);
		}
		return emailId;
	}

	@Override
	public Map<Long, String> getPortalZuidsMap(String appLinkName) {
		Map<Long, String> zuidsVsAppNamesMap = new HashMap<>(); 
		Map<Long, String> appNamesMap = new HashMap<>(); 
		try {
			// MyAppUsers is the base table, so only users linked to an application appear. Rows
			// are then read back from each joined table separately.
			SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyAppUsers"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyUsers", "ZUID"));

			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "APPLICATION_ID"));
			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "USER_ID"));
			myUsersQuery.addSelectColumn(new Column("MyAppUsers", "MYAPPUSER_ID"));

			myUsersQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
			myUsersQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_NAME"));
			myUsersQuery.addSelectColumn(new Column("WebApplication", "LINK_NAME"));

			Join myAppUsersJoin = new Join("MyAppUsers", "MyUsers", new String[] {"USER_ID"}, new String[] {"USER_ID"}, 2);
			Join webAppJoin = new Join("MyAppUsers", "WebApplication", new String[] {"APPLICATION_ID"}, new String[] {"APPLICATION_ID"}, 2);
			myUsersQuery.addJoin(myAppUsersJoin);
			myUsersQuery.addJoin(webAppJoin);

			Criteria myUsersCriteria = ZCCriteria.get(new Column("MyUsers", "ZUID"), 0, 5);
			myUsersCriteria = myUsersCriteria.and(new Column("MyUsers", "ROLE"), "6", 0);
			myUsersCriteria = myUsersCriteria.and(new Column("MyUsers", "STATUS"), "Active", 0);
			// A null appLinkName leaves the app unfiltered, so users of every app are returned.
			if(appLinkName != null) {
				myUsersCriteria = myUsersCriteria.and(new Column("WebApplication", "LINK_NAME"), appLinkName, 0);
			}
			myUsersQuery.setCriteria(myUsersCriteria);
			DataObject myUsersDobj = DataAccess.get(myUsersQuery);
			Iterator<Row> userRowsItr = myUsersDobj.getRows("MyUsers");
			while(userRowsItr.hasNext()) {
				Row myUsersRow = userRowsItr.next();
				Long userId = ((Long) myUsersRow.get("USER_ID"));
				// getRow yields one MyAppUsers row per user, and the result is keyed by ZUID. A
				// user in several apps is therefore mapped to just one app name.
				Row myAppUsersRow = myUsersDobj.getRow("MyAppUsers", ZCCriteria.get(new Column("MyAppUsers", "USER_ID"), userId, 0));
				if(myAppUsersRow != null) {
					Long appId = ((Long) myAppUsersRow.get("APPLICATION_ID"));
					// Caches names per application, so each WebApplication row is looked up once
					// however many users share the app.
					if(!appNamesMap.containsKey(appId)) {
						Row webAppRow = myUsersDobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "APPLICATION_ID"), appId, 0));
						appNamesMap.put(appId, ((String) webAppRow.get("APPLICATION_NAME")));
					}
					zuidsVsAppNamesMap.put(((Long) myUsersRow.get("ZUID")), appNamesMap.get(appId));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "STATS: DATA MIGRATION FAILED FOR ZID : ", e);
		}
		return zuidsVsAppNamesMap;
	}

	@Override
	public List<HashMap<String, Object>> getFormRelatedReferences(String statusType, String appLinkName, String formLinkName, String subFormLinkName, String fieldLinkName) throws Exception {
		ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
		ZCForm form = app.getForm(formLinkName);
		// Only the exact string "Form" selects form references. Any other value looks up field
		// references.
		if(statusType.equals("Form")) {
			return FormCRUDOperationsUtil.getCommonFormReferences(form, ReferenceConstants.References_Category.FORMDELETION, null);
		} else {
			ZCFormField formField;
			if(StringUtils.isBlank(subFormLinkName)) {
				formField = form.getFormField(fieldLinkName);
			} else {
				// For a subform, fieldLinkName is resolved in the form the subform field refers
				// to, not in the parent form.
				ZCFormField subformMainField = form.getFormField(subFormLinkName);
				ZCForm refForm = (ZCForm)subformMainField.getRefForm();
				formField = refForm.getFormField(fieldLinkName);
			}
			return FieldCRUDOperationsUtil.getCommonFieldReferences(formField, ReferenceConstants.References_Category.FIELDDELETION, null);
		}
	}

	@Override
	public void updateSequenceNumber(Long formCompId, Long sequenceNumber, Integer rowNo, Integer columnNo) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Form_Component"));
		query.addSelectColumn(new Column("Form_Component", "FORM_COMPONENT_ID"));
		query.addSelectColumn(new Column("Form_Component", "SEQUENCE_NUMBER"));
		query.addSelectColumn(new Column("Form_Component", "POSITION"));
		query.setCriteria(ZCCriteria.get(new Column("Form_Component", "FORM_COMPONENT_ID"), formCompId, 0));

		DataObject dobj = DataAccess.get(query);
		// Expects formCompId to match exactly one Form_Component row.
		Row row = dobj.getRow("Form_Component");
		row.set("SEQUENCE_NUMBER", sequenceNumber);
		// POSITION is rewritten only if it already exists and both rowNo and columnNo are given.
		// Otherwise only SEQUENCE_NUMBER changes.
		if(row.get("POSITION") != null && rowNo != null && columnNo != null) {
			FieldPosition oldFieldPos = new FieldPosition((String)row.get("POSITION"));
			// Size is carried over from the old position, while sequence and row are narrowed to
			// short and column to byte. Out-of-range values wrap: sequenceNumber 70000 becomes
			// 4464 and columnNo 300 becomes 44.
			FieldPosition fieldPos = new FieldPosition(oldFieldPos.getSize(), sequenceNumber.shortValue(), rowNo.shortValue(), columnNo.byteValue());
			row.set("POSITION", fieldPos.getHex());
		}
		dobj.updateRow(row);
		ZohoCreatorUtil.getPersistence().update(dobj);
	}

	@Override
	public void deleteFilePreview(String filePath) throws Exception{
		FileViewerEvents.getInstance().deletePreview(filePath);
	}

	@Override
	public void dropTableIndex(String tableName, String indexName, boolean isUK) throws SQLException, QueryConstructionException, DataAccessException {
		Long currentUserZuid = CreatorIAMUtil.getCurrentUser().getZuid();
		String currentUserEmail = CreatorIAMUtil.getUserByZuid(currentUserZuid).getPrimaryEmail();
		String test = currentUserEmail+currentUserZuid;
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			AlterTableQuery altQuery = new AlterTableQueryImpl(tableName);
			// A unique key goes through the persistence layer's alterTable. A plain index is
			// dropped by running the generated SQL on the opened connection.
			if(isUK){
				altQuery.removeUniqueKey(indexName);
				ZohoCreatorUtil.getPersistenceLite().alterTable(altQuery);
			}
			else {
				altQuery.dropIndex(indexName);
				String sqlQuery = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().getSQLForAlterTable(altQuery);
				RelationalAPI.getInstance().execute(conn, sqlQuery);
			}
		}
	}

	@Override
	public String enableCustomSorting(String appLinkName, String formLinkName, String subFormFieldLinkName, boolean needMaxTimeout) throws Exception {

		ZCFormField subFormField = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getForm(formLinkName).getFormField(subFormFieldLinkName);

		if(!subFormField.isSubForm()) {
			return "Field is not a SubForm";
		}

		// Calling again after sorting is enabled creates no second schedule.
		if(ZCFormFieldWrapper.getSortType(subFormField).intValue() == FormConstants.CUSTOM_SORTING) {
			return "Custom sorting is already enabled for this field";
		}

		// The relation-table record count is queried on every call just for this log line.
		LOGGER.log(Level.SEVERE,"CUSTOM SORTING Scheduled for FormComponentId : {0} in FormId : {1} AppId : {2} with {3} Records",new Object[] {subFormField.getFormComponentId(),subFormField.getFormId(),subFormField.getForm().getApplicationId(),FieldPopulationUtil.getRelTableRecordsCount(subFormField.getFormId(), subFormField.getFormComponentId(), false)});
		// The form is flagged as scheduled before the task is created. If scheduling fails
		// afterwards, the status stays set.
		FormPopulation.updateFormStatus(subFormField.getFormId(), FormEnums.FormStatus.CUSTOM_SORTING_SCHEDULE_IN_PROGRESS, true);

		SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
		FieldPopulationUtil.fillPositionScheduleDetails(zcSystemSchedule, subFormField.getFormId(), subFormField.getFormComponentId(),subFormField.getMappingTableName(), false, true);
		
		if(needMaxTimeout) {
			zcSystemSchedule.setTxnTimeOut(-1);
		} else {
			zcSystemSchedule.setTxnTimeOut(1800);
		}
		// Absolute start time in epoch milliseconds, 500 ms from now.
		long DELAY = System.currentTimeMillis() + 500L;

		Long scheduleId = zcSystemSchedule.create("SubFormPositionInitializationTask", "com.zoho.creator.task.SubFormPositionInitializationTask", DELAY);

		return "Schedule " + scheduleId + " Created Successfully";
	}

	@Override
	public String updateFormStatus(String appLinkName, String formLinkName, int statusType, boolean enableFormStatus) throws Exception {

		FormEnums.FormStatus formStatus = FormEnums.FormStatus.getProperty(statusType);
		// An unknown status code leaves the form untouched.
		if(formStatus == null) {
			return "Invalid form status";
		}
		ZCForm form = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getForm(formLinkName);

		FormPopulation.updateFormStatus(form.getFormId(), formStatus, enableFormStatus);

		return "Form Status Updated";
	}

	@Override
	public String migrateCompositeSubFields(String[] appLinkNames, boolean migrateAllApps) throws Exception {
		FieldMigration.migrateCompositeSubFieldsAndEnableProperty(appLinkNames, migrateAllApps);
		return "success";
	}

	@Override
	public String deleteAutoCreatedSections(String zuid, String[] formCompIdArray) throws Exception {
		Map<Long, String> errorMap = new HashMap<>();
		List<Long> deletedFields = new ArrayList<>();
		for(String formCompIdStr : formCompIdArray) {
			// A non-numeric id throws and aborts the loop. Sections already deleted for earlier
			// ids stay deleted.
			Long formCompId = Long.parseLong(formCompIdStr);
			ZCFormField field = MetaManagerBeanImpl.getInstance().getFormField(formCompId);
			if(field == null) {
				errorMap.put(formCompId, "Form Component Id does not exist <br>");
			}
			else if(!field.isSectionField()) {
				errorMap.put(formCompId, "It is not a Section Field <br>");
			}
			else {
				ZCForm form = field.getForm();
				ZCApplication app = form.getApplication();
				// C6 accounts need an environment-enabled production or stage app. Other accounts
				// need an app that has a sandbox.
				if(SpaceUtil.isC6Account()) {
					if(!EnvironmentUtil.isEnvironmentEnabledForApp(app.getApplicationId())
							|| (!EnvironmentUtil.isProductionApp(app) && !EnvironmentUtil.isStageApp(app))) {
						errorMap.put(formCompId, "It is not in Environment enabled Production / Stage App <br>");
						continue;
					}
				}
				else {
					if(!SandboxUtil.isSandboxExist(app.getApplicationId())) {
						errorMap.put(formCompId, "It is not in Sandbox enabled Production App <br>");
						continue;
					}
				}
				// Only sections whose label starts with "Section" and whose header is not enabled
				// are deleted.
				if(!field.getLabelName().startsWith("Section")) {
					errorMap.put(formCompId, "Label name doesn't starts with 'Section' <br>");
				}
				else if(field.isSectionFieldEnabled()) {
					errorMap.put(formCompId, "Header enabled <br>");
				}
				else {
					String refErrorMsg = null;
					try {
						refErrorMsg = (String) FieldCRUDOperationsUtil.deleteField(Long.valueOf(zuid), form, field.getLabelName(), null, form, null, ReferenceConstants.REFERENCES_OUTPUT.REFERENCES_AS_STRING);
					} catch (Exception e) {
						errorMap.put(formCompId, "Exception thrown while deleting the Section field. Check Logs for more details <br>");
						LOGGER.log(Level.SEVERE, "Exception occured while deleting Section field with Form Comp ID: {0}", formCompIdStr);
						LOGGER.log(Level.SEVERE, "Exception while deleting the field is ", e);
						continue;
					}
					// A non-null message means references blocked the deletion, so the field is
					// reported rather than counted as deleted.
					if(refErrorMsg != null) {
						errorMap.put(formCompId, "Has reference. Ref msg: " + refErrorMsg + "<br>");
					} else {
						deletedFields.add(formCompId);
					}
				}
			}
		}
		// "success" is returned only when every id was deleted. Otherwise both the deleted ids and
		// the per-id errors are listed, with <br> separators for HTML display.
		if(!errorMap.isEmpty()) {
			return "Deleted Sections: " + deletedFields.toString() + "<br>Error:" + errorMap.toString();
		}
		return "success";
	}

	@Override
	public String deleteColumnDetailsEntries(String tableName, String[] columnNameArray) throws Exception {
		TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
		if(td == null) {
			return tableName + " doesn't exist";
		}
		// Each given column must match a TableDetails row for this table, otherwise no deletion is
		// attempted.
		if(FormDBQueryUtil.getMatchingRowsCount(tableName, columnNameArray) != columnNameArray.length) {
			return "One of the given Column contains different table name in TableDetails";
		}
		DataSet ds = FormDBQueryUtil.getFirstRow(tableName);
		// A column that is still present in the data table must not lose its ColumnDetails entry
		for(String columnName : columnNameArray) {
			try {
				ds.findColumn(columnName);
				// The method stops at the first column still present, so nothing is deleted unless
				// every given column is gone from the data table.
				return columnName + " present in " + tableName;
			} catch(Exception exp) {
				// Only a "Column Not Found" message counts as the column being absent from the
				// data table. Any other failure is rethrown, so the check depends on that exact
				// message text.
				if(!exp.getMessage().contains("Column Not Found")) {
					throw exp;
				}
			}
		}
		String presentColumnName = FormDBQueryUtil.getColumnNamePresentInFormComponent(tableName, columnNameArray);
		if(presentColumnName != null) {
			return "Entries present in Form_Component table for column name: " + presentColumnName;
		}

		DeleteQuery deleteQuery = new DeleteQueryImpl("ColumnDetails");
		deleteQuery.addJoin(new Join("ColumnDetails", "TableDetails", new String[]{"TABLE_ID"}, new String[]{"TABLE_ID"}, 2));
		// The join on TableDetails limits the delete to this table's ColumnDetails rows. A column
		// with the same name in another table keeps its entry.
		deleteQuery.setCriteria(ZCCriteria.get(new Column("ColumnDetails", "COLUMN_NAME"), columnNameArray, 8).and(ZCCriteria.get(new Column("TableDetails", "TABLE_NAME"), tableName, 0)));
		ZohoCreatorUtil.getPersistenceLite().delete(deleteQuery);
		return "success";
	}

/**
 * Admin operations on the review of a platform app, which is addressed by its production link name
 * and its "-ide" and "-stage" siblings.
 */
    @Override
    public List<JSONObject> getplatformProductionReview(String appLinkName,String scopeId) throws Exception {
        try {
           ServiceCreatorBean devSCBean=(ServiceCreatorBean)BeanUtil.lookup("ServiceCreatorBeanST",scopeId);
            List<JSONObject> reviewDetails = new ArrayList<>();
            List<Column> limitColumns = Arrays.asList(new Column("Plan_Limit", "SERVICE_LIMIT_ID"), new Column("Plan_Limit", "SERVICE_PLAN_ID"), new Column("Plan_Limit", "MIN_COUNT"));
            List<Column> columnList = Arrays.asList(new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication", "APPLICATION_NAME"), new Column("WebApplication", "STATUS"), new Column("WebApplication", "APP_TYPE"),new Column("Platform_Service", "SERVICE_ID"), new Column("Platform_Service", "APPLICATION_ID"), new Column("Service_Plan", "SERVICE_PLAN_ID"), new Column("Service_Plan", "NAME"), new Column("Service_Plan", "SERVICE_ID"), new Column("WebApplication", "CREATION_DATE"), new Column("WebApplication", "LINK_NAME"), new Column("Service_Branding", "SERVICE_ID"), new Column("Service_Branding", "SUBDOMAIN"), new Column("Service_Branding", "CUSTOM_DOMAIN"), new Column("Application_Properties", "APPLICATION_ID"), new Column("Application_Properties", "PROPERTY"), new Column("Application_Properties", "VALUE"));
            SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
            query.addSelectColumns(columnList);
            Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
            Join serviceJoin2 = new Join("Platform_Service", "Service_Plan", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
            Join serviceJoin4 = new Join("Platform_Service", "Service_Account", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
            Join serviceJoin5 = new Join("Platform_Service", "Service_Branding", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
        Join serviceJoin6 = new Join("WebApplication", "Application_Properties", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);

            // production, ide and stage apps share the link name with a suffix
            query.setCriteria(ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), new String[]{appLinkName, appLinkName + "-ide", appLinkName + "-stage"}, 8));
            query.addJoin(serviceJoin1);
            query.addJoin(serviceJoin2);
            query.addJoin(serviceJoin4);
            query.addJoin(serviceJoin5);
            query.addJoin(serviceJoin6);
            Persistence userPersistence = AppCreatorUtil.getPersistence();
            DataObject dobj = userPersistence.get(query);
            SelectQuery limitQuery = new SelectQueryImpl(new Table("Plan_Limit"));
            limitQuery.addSelectColumns(limitColumns);
            DataObject limitObj = userPersistence.get(limitQuery);
            // Rows are ordered newest first by CREATION_DATE before the single-row lookups below.
            dobj.sortRows("WebApplication", new SortColumn[]{new SortColumn(new Column("WebApplication", "CREATION_DATE"), false)});
                Row stageWebApplicationRow = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName + "-stage", 0));
                Object stageAppId = stageWebApplicationRow.get("APPLICATION_ID");
                JSONObject json = new JSONObject();
            List<JSONObject> subScriptionObj = new ArrayList<>();
                Iterator<Row> servicePlanRows = null;
                Row platformServiceRows = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), stageAppId, 0));
                servicePlanRows = dobj.getRows("Service_Plan", ZCCriteria.get(new Column("Service_Plan", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0));
                // Account counts are read from the service bean for the stage app's service, not
                // from the joined rows.
                Long operator = devSCBean.getService((Long)stageAppId).getServiceId();
                int usedSpace = devSCBean.getUsedServiceAccountCount(operator);
           int freeSpace =  devSCBean.getFreeServiceAccountCount(operator);
                // The name and the version are HTML-encoded before going into the JSON; the counts
                // are numbers and are put in as they are.
                json.put("App_Name", IAMEncoder.encodeHTML(stageWebApplicationRow.get("APPLICATION_NAME").toString()));
                Row platformIdeApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName + "-ide", 0));
                // Every count is taken from the "-ide" app, filtered by the type codes listed in
                // each query.
                Long pageComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), new int[]{201, 4}, 8)), null, null);
                Long formComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), Integer.valueOf(2), 0)), null, null);
                Long fieldComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), new int[]{5, 7, 6, 33, 46, 48}, 8)), null, null);
                Long reportComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), Integer.valueOf(3), 0)), null, null);
                Long workflowsCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), new int[]{204, 202}, 8)), null, null);
                Long functionsCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), Integer.valueOf(27), 0)), null, null);
                Long profilesCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), Integer.valueOf(31), 0)), null, null);
        json.put("pageComponentCount", pageComponentCount);
                json.put("formComponentCount", formComponentCount);
                json.put("fieldComponentCount", fieldComponentCount);
                json.put("reportComponentCount", reportComponentCount);
                json.put("workflowsCount", workflowsCount);
                json.put("functionsCount", functionsCount);
                json.put("profilesCount", profilesCount);
            Row proWebApplicationRow = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName, 0));
                Row proPlatformService = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), proWebApplicationRow.get("APPLICATION_ID"), 0));
                ZCService proZCService=devSCBean.getService((Long)proWebApplicationRow.get("APPLICATION_ID"));
                int proUsedSpace =devSCBean.getUsedServiceAccountCount(proZCService.getServiceId());
                // Example: 3 production accounts and 1 stage account give "3(prod), 1(stage)".
                json.put("Spaces", String.valueOf(proUsedSpace) + "(prod), " + String.valueOf(usedSpace) + "(stage)");
                // Property 1607 holds the review status code as a string, and 1611 holds JSON with
                // a "Review_Sent" version; both are keyed to the stage app.
                Row appProRow = dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties", "APPLICATION_ID"), stageAppId, 0).and(ZCCriteria.get(new Column("Application_Properties", "PROPERTY"), Integer.valueOf(1607), 0)));
                Row appJsonRow = dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties", "APPLICATION_ID"), stageAppId, 0).and(ZCCriteria.get(new Column("Application_Properties", "PROPERTY"), Integer.valueOf(1611), 0)));
                // Stays "0.0" when the stage app has no 1611 property.
                String reviewSentVersion = "0.0";
                if (appJsonRow != null) {
                    JSONObject jsonObject = new JSONObject(String.valueOf(appJsonRow.get("VALUE")));
                    reviewSentVersion = IAMEncoder.encodeHTML(jsonObject.get("Review_Sent").toString());
                }
                json.put("reviewSentVersion", reviewSentVersion);
                // A missing 1607 row means no review was sent. A code outside 101..105 maps to an
                // empty string. A value that is not a number makes parseInt throw.
                String status = appProRow == null ? "Review Not Sent" : getStatus(Integer.parseInt(String.valueOf(appProRow.get("VALUE"))));
                json.put("Review_Status", status);
            reviewDetails.add(json);
            return reviewDetails;
        } catch (Exception e) {
            // The error is logged and rethrown, so callers still see the failure.
            LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] getReviewDetails error {0}", e);
            throw e;
        }
    }
    
    /**
     * Maps a stored 1607 code to its display text. Unknown codes give "".
     */
    private String getStatus(int status) {
        String reviewStatus = "";
        switch (status){
            case 101: {
                reviewStatus = "Success";
                break;
            }
            case 102: {
                reviewStatus = "Blocked";
                break;
            }
            case 103: {
                reviewStatus = "Require Changes";
                break;
            }
            case 104: {
                reviewStatus = "Sent";
                break;
            }
            case 105: {
                reviewStatus = "Error";
                break;
            }
            default:
                break;
        }
        return reviewStatus;
    }

    @Override
    public void updateReviewStatus(Long spaceId, String status, String proAppLinkName) throws Exception {
        String setup = PropertiesUtil.ZCProperties.get("setup");
        String emailId = ServiceConstants.ZCP_TEAM_EMAILID;
        CreatorUser loginUser = CreatorIAMUtil.getCurrentUser();
        String loginEmail = loginUser == null ? AppCreatorUtil.getLoginUserEmail() : loginUser.getPrimaryEmail();
        // On local and dev setups the mail goes to the person making the change instead of the
        // team address.
        if ("local".equals(setup) || "dev".equals(setup)) {
           emailId = loginEmail;
        }
        List<Column> columnList = Arrays.asList(new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication", "LINK_NAME"), new Column("WebApplication", "APPLICATION_NAME"), new Column("Platform_Service", "SERVICE_ID"), new Column("Platform_Service", "APPLICATION_ID"), new Column("Application_Properties", "APPLICATION_ID"), new Column("Application_Properties", "PROPERTY"), new Column("Application_Properties", "VALUE"), new Column("Service_Approval", "SERVICE_APPROVAL_ID"), new Column("Service_Approval", "SERVICE_ID"), new Column("Service_Approval", "STATUS"), new Column("Service_Approval", "VERSION"));
        SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
        query.addSelectColumns(columnList);
        Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
        Join serviceJoin2 = new Join("Platform_Service", "Service_Approval", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
        Join serviceJoin3 = new Join("WebApplication", "Application_Properties", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
        query.setCriteria(ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), new String[]{proAppLinkName, proAppLinkName + "-ide", proAppLinkName + "-stage"}, 8));
        query.addJoin(serviceJoin1);
        query.addJoin(serviceJoin2);
        query.addJoin(serviceJoin3);
        Persistence userPersistence = AppCreatorUtil.getPersistence();
        DataObject dobj = userPersistence.get(query);
        Row platformStageWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName + "-stage", 0));
        Long stageAppId = Long.parseLong(String.valueOf(platformStageWebApp.get("APPLICATION_ID")));
        Row platformProWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName, 0));
        Long proAppId = Long.parseLong(String.valueOf(platformProWebApp.get("APPLICATION_ID")));
        Row platformIdeWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName + "-ide", 0));
        Long ideAppId = Long.parseLong(String.valueOf(platformIdeWebApp.get("APPLICATION_ID")));
        // "Approve" maps to 101, "Changes" to 103, and any other string, "Block" included, to 102.
        int value = status.equals("Approve") ? 101 : status.equals("Changes") ? 103 : 102;
        // This write does not change dobj. The 1611 read below still sees the values loaded before
        // this call.
        ApplicationProperties.addOrUpdateAppProperty(spaceId, stageAppId, 1607, String.valueOf((int)value));
        // The stage app must already have a 1611 property, or appProRow is null and the next line
        // throws.
        Row appProRow = dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties", "APPLICATION_ID"), stageAppId, 0).and(ZCCriteria.get(new Column("Application_Properties", "PROPERTY"), Integer.valueOf(1611), 0)));
        JSONObject jsonObject = new JSONObject(String.valueOf(appProRow.get("VALUE")));
        String version = String.valueOf(jsonObject.get("Review_Sent"));
        // "Block" maps to REVIEWFAILED, "Approve" to REVIEWSUCCESS, and anything else to
        // REQUIRE_CHANGES.
        int versionStatus = status.equals("Block") ? ServiceCreatorUtils.ServiceStatus.REVIEWFAILED.getIntValue() : status.equals("Approve") ? ServiceCreatorUtils.ServiceStatus.REVIEWSUCCESS.getIntValue() : ServiceCreatorUtils.ServiceStatus.REQUIRE_CHANGES.getIntValue();
        Row platformProServiceRows = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), proAppId, 0));
        // Example: "2.3" gives "2.0". A version with no dot, such as "3", gives "3.0".
        String majorVersion = version.split("\\.")[0] + ".0";
        boolean commonUpdateQuery = false;
        List<Object> versionList = new ArrayList<>();
        UpdateQuery updateQuery;
        if (status.equals("Approve")) {
            // On approval, edit access is revoked on both the production and the ide app.
            ApplicationEditSupport.appEditSupport(String.valueOf(spaceId), "revoke", proAppId);
            ApplicationEditSupport.appEditSupport(String.valueOf(spaceId), "revoke", ideAppId);
            JSONObject proJson = new JSONObject();
            // Review_Success is set to the sent version, so both keys hold the same value
            // afterwards.
            proJson.put("Review_Sent", version);
            proJson.put("Review_Success", version);
            ApplicationProperties.addOrUpdateAppProperty(null, stageAppId, 1611, proJson.toString());
            // contains checks for ".0" anywhere in the version, so "2.0" takes the single-row
            // update, and so does "1.05".
            if (version.contains(".0")) {
                commonUpdateQuery = true;
            } else {
                // Sorting by SERVICE_APPROVAL_ID descending sets the order the loop below walks
                // the rows in.
                dobj.sortRows("Service_Approval", new SortColumn[]{new SortColumn(new Column("Service_Approval", "SERVICE_APPROVAL_ID"), false)});
                // The walk runs only while the major version's row still carries an upgrade,
                // failed or changes status. Otherwise only the sent version is updated.
                Criteria criteria1 = ZCCriteria.get(new Column("Service_Approval", "STATUS"), new Integer[]{ServiceCreatorUtils.ServiceStatus.STAGE_UPGRADE.getIntValue(), ServiceCreatorUtils.ServiceStatus.REVIEWFAILED.getIntValue(), ServiceCreatorUtils.ServiceStatus.REQUIRE_CHANGES.getIntValue()}, 8);
                Row serviceApprovalCriteriaRow = dobj.getRow("Service_Approval", ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(new Column("Service_Approval", "VERSION"), (Object)majorVersion, 0)).and(criteria1));
                if (serviceApprovalCriteriaRow != null) {
                    // newest approvals first: update each one down to the major version
                    Iterator<Row> serviceApprovalRows1 = dobj.getRows("Service_Approval", ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0));
                    Row serviceApprovalRow;
                    // Example: with rows 2.0, 2.1 and 2.2, approving 2.2 updates 2.2, then 2.1,
                    // then 2.0, and stops once the major version's row is done. The loop also
                    // stops when the rows run out. The stop test uses equals, so it matches only
                    // when VERSION is stored as a String.
                    do {
                        if (!serviceApprovalRows1.hasNext()) {
                            break;
                        }
                        serviceApprovalRow = serviceApprovalRows1.next();
                        versionList.add(serviceApprovalRow.get("VERSION"));
                        updateQuery = new UpdateQueryImpl("Service_Approval");
                        // The update matches on service and version, so every row sharing that
                        // version gets the new status.
                        updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(Column.getColumn("Service_Approval", "VERSION"), serviceApprovalRow.get("VERSION"), 0)));
                        updateQuery.setUpdateColumn("STATUS", versionStatus);
                        userPersistence.update(updateQuery);
                    } while (!majorVersion.equals(serviceApprovalRow.get("VERSION")));
                } else {
                    commonUpdateQuery = true;
                }
            }
        } else {
            commonUpdateQuery = true;
        }
        // A single update that sets the status of the row or rows matching the exact sent version.
        if (commonUpdateQuery){
            updateQuery = new UpdateQueryImpl("Service_Approval");
            updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(Column.getColumn("Service_Approval", "VERSION"), (Object)version, 0)));
            updateQuery.setUpdateColumn("STATUS", versionStatus);
            userPersistence.update(updateQuery);
        }
            // The mail is sent only after every update has succeeded, because any exception thrown
            // above ends the method before this point. The subject reads, for example, "MyApp -
            // 2.1 Review".
            SendMailUtil.sendUserNotificationMails(DataModelConstants.mailApiEmailKey, emailId, platformStageWebApp.get("APPLICATION_NAME") + " - " + version + " Review", "Service_Name : " + platformStageWebApp.get("APPLICATION_NAME") + "\nVersion : " + version + "\nReview Status : " + status + "\nUpdate for scope : " + spaceId + "\nStatus Updated by : " + loginEmail, (String)null, (String)null, (String)null, "SSL request", (String)null, "", "", false);
        }

	/**
	 * Returns list of information related to installed packages based on scopeId and appLinkName
	 * 
	 * @param scopeId
	 *            - Platform Scope Id
	 * @param appLinkName
	 *            - Application Link Name of the Package want to view
	 * @return List of Json Object
	 * @throws Exception
	 */
	@Override
	public List<JSONObject> getInstalledPackages(Long scopeId,String appLinkName) throws Exception {

		try {
			// The service bean is looked up per scope, so services and account counts come from
			// the same scope as the query.
			ServiceCreatorBean devSCBean = (ServiceCreatorBean)BeanUtil.lookup("ServiceCreatorBeanST", scopeId.toString());
	        List<JSONObject> serviceDetails = new ArrayList<JSONObject>();
	        List<Column> list =  Arrays.asList( new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication","APPLICATION_NAME"), 
	        		new Column("Platform_Service","SERVICE_ID"), new Column("Platform_Service","APPLICATION_ID"), new Column("Platform_Service","IS_ZOHO_SERVICE"),
	        		new Column("Service_Plan","SERVICE_PLAN_ID"), new Column("Service_Plan","NAME"),new Column("Service_Plan","SERVICE_ID"), 
	        		new Column("Service_Account","SERVICE_ID"), new Column("Service_Approval","SERVICE_APPROVAL_ID"),new Column("Service_Approval","SERVICE_ID"),
	        		new Column("Service_Approval","STATUS"),new Column("Service_Approval","VERSION"), new Column("WebApplication", "CREATION_DATE"),
					new Column("Service_Branding","SERVICE_ID"),new Column("Service_Branding","SUBDOMAIN"),new Column("Service_Branding","CUSTOM_DOMAIN"));
	        
	        SelectQuery query =  new SelectQueryImpl(new Table("WebApplication"));
	        query.addSelectColumns(list);
	        
	        Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
	        Join serviceJoin2 = new Join("Platform_Service", "Service_Plan", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
	        Join serviceJoin3 = new Join("Platform_Service","Service_Approval",new String[]{"SERVICE_ID"},new String[]{"SERVICE_ID"},1);
	        Join serviceJoin4 = new Join("Platform_Service","Service_Account",new String[]{"SERVICE_ID"},new String[]{"SERVICE_ID"},1);
			Join serviceJoin5 = new Join("Platform_Service","Service_Branding",new String[]{"SERVICE_ID"},new String[]{"SERVICE_ID"},1);
	
	        Criteria cri = ZCCriteria.get(new Column("WebApplication","SERVICE"), ServiceUtil.SERVICE_TYPE_PLATFORM, 0);
	        
            if(!(appLinkName.isEmpty()))
            {
            	// A non-empty link name matches the base app and its stage and ide copies; for
            	// example "crm" gives "crm", "crm-stage" and "crm-ide". An empty name leaves only
            	// the platform-service filter. appLinkName must not be null, because isEmpty is
            	// called on it.
            	cri = cri.and(ZCCriteria.get(new Column("WebApplication","LINK_NAME"), new String[]{appLinkName,appLinkName+"-stage",appLinkName+"-ide"}, 8));
            }
            
	        query.setCriteria(cri);
	
	        query.addJoin(serviceJoin1);
	        query.addJoin(serviceJoin2);
	        query.addJoin(serviceJoin3);
	        query.addJoin(serviceJoin4);
	        query.addJoin(serviceJoin5);
	
	        Persistence userPersistence = AppCreatorUtil.getPersistence(scopeId.toString());
	        DataObject dobj = userPersistence.get(query);
			// The output list follows this CREATION_DATE sort of the WebApplication rows (flag
			// false).
			dobj.sortRows("WebApplication", new SortColumn[]{new SortColumn(new Column("WebApplication", "CREATION_DATE"), false) });
	        Iterator<Row> webApplicationRows = dobj.getRows("WebApplication");
	        while(webApplicationRows.hasNext()) {
	            List<Object> planList = new ArrayList<Object>();
	            JSONObject json = new JSONObject();
	            
	        	Row webApplicationRow = webApplicationRows.next();
	        	Long appId=(Long)webApplicationRow.get("APPLICATION_ID");
	        	ZCService zcservice = devSCBean.getService(appId);
				
				Iterator<Row> servicePlanRows = null;
				ServiceCreatorUtils.ServiceType type = ServiceCreatorUtils.getServiceType(appId, String.valueOf(scopeId));
				// A service with no recorded type is treated as DEVELOPMENT. Its three version
				// fields and Default_Domain then become "-".
				type = type==null ? ServiceCreatorUtils.ServiceType.DEVELOPMENT : type;
				Row platformServiceRows  = dobj.getRow("Platform_Service",ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), webApplicationRow.get("APPLICATION_ID"), 0));
	            // Service_Approval is re-sorted by SERVICE_APPROVAL_ID (flag false) before the
	            // single-row lookups below, so which row each getRow returns depends on this
	            // order.
	            dobj.sortRows("Service_Approval", new SortColumn[]{new SortColumn(new Column("Service_Approval", "SERVICE_APPROVAL_ID"), false) });
				if(type.equals(ServiceCreatorUtils.ServiceType.PRODUCTION))
				{
					
					Row serviceApprovalRows  = dobj.getRow("Service_Approval",ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), Integer.valueOf(ServiceCreatorUtils.ServiceStatus.PUBLISHED.getIntValue()), 0)));
	            	// When no PUBLISHED approval exists, Published_Version is "0.0".
	            	// Production_Version and Stage_Version fall back to this value, so a
	            	// never-published service reads "0.0" in all three fields.
	            	Object Published_Version = serviceApprovalRows!=null?IAMEncoder.encodeHTML(serviceApprovalRows.get("VERSION").toString()):"0.0";
					json.put("Published_Version", Published_Version);

					Row serviceApprovalRows1  = dobj.getRow("Service_Approval",ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), new Integer[]{Integer.valueOf(ServiceCreatorUtils.ServiceStatus.PRODUCTION_UPGRADE.getIntValue()),Integer.valueOf(ServiceCreatorUtils.ServiceStatus.PUBLISHED.getIntValue()),Integer.valueOf(ServiceCreatorUtils.ServiceStatus.CLIENT_UPGRADE.getIntValue())}, 8)));
					json.put("Production_Version",serviceApprovalRows1!=null?IAMEncoder.encodeHTML(serviceApprovalRows1.get("VERSION").toString()):Published_Version);

					Row serviceApprovalRows2  = dobj.getRow("Service_Approval",ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), Integer.valueOf(ServiceCreatorUtils.ServiceStatus.STAGE_UPGRADE.getIntValue()), 0)));
					json.put("Stage_Version", serviceApprovalRows2!=null?IAMEncoder.encodeHTML(serviceApprovalRows2.get("VERSION").toString()):Published_Version);
				}
				else
				{
					json.put("Published_Version", "-");
					json.put("Production_Version", "-");
					json.put("Stage_Version", "-");
				}
				servicePlanRows = dobj.getRows("Service_Plan",ZCCriteria.get(new Column("Service_Plan", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0));
	            while(servicePlanRows.hasNext()) {
	                Row plan=servicePlanRows.next();  
					// Only a plan named exactly "Free Plan" is left out. The check uses the stored
					// name, before encoding.
					if(!(plan.get("NAME").equals("Free Plan")))
					planList.add(IAMEncoder.encodeHTML(plan.get("NAME").toString()));
	            }

	            // Every text value put into the JSON is HTML-encoded first. Numeric counts are put
	            // in as they are.
	            json.put("Service_Name", IAMEncoder.encodeHTML(webApplicationRow.get("APPLICATION_NAME").toString()));
	            json.put("Pricing_Plans", planList);
				// Account counts are keyed by the service id from the scope's service bean, not by
				// SERVICE_ID from the query rows.
				int freeSpace = devSCBean.getFreeServiceAccountCount(zcservice.getServiceId());
				int usedSpace = devSCBean.getUsedServiceAccountCount(zcservice.getServiceId());
				json.put("freeSpace", freeSpace);
				json.put("usedSpace", usedSpace);
	            
				Row platformServiceBrandingRow  = dobj.getRow("Service_Branding",ZCCriteria.get(new Column("Service_Branding", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0));
				// For non-development services this needs a Service_Branding row with SUBDOMAIN
				// and a Platform_Service row with IS_ZOHO_SERVICE. The subdomain is followed by
				// one of two rebrand suffixes, picked by IS_ZOHO_SERVICE.
				json.put("Default_Domain",type.equals(ServiceCreatorUtils.ServiceType.DEVELOPMENT)?"-":IAMEncoder.encodeHTML(platformServiceBrandingRow.get("SUBDOMAIN").toString())+(((Boolean)platformServiceRows.get("IS_ZOHO_SERVICE")).booleanValue()?BusinessUtil.getRebrandValForKey("creatorsuffixdomainname"):BusinessUtil.getRebrandValForKey("platformliveurl")));
				json.put("Custom_Domain", platformServiceBrandingRow.get("CUSTOM_DOMAIN")==null?"-":IAMEncoder.encodeHTML(platformServiceBrandingRow.get("CUSTOM_DOMAIN").toString()));

	            serviceDetails.add(json);
	        }
	        return serviceDetails;
		}
		catch (Exception e) {
			// The error is logged and then rethrown, so callers still see the failure.
			LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] platformUserConsole error {0}",e);
			throw e;
		}
	}

	/**
	 * Returns list of accounts information created from Installed Packages based on serviceName
	 * 
	 * @param serviceName
	 *            - Application Name of the package
	 * @param scopeId
	 *            - Scope Id of the package
	 * @return List of Json Object
	 * @throws Exception
	 */
	@Override
	public List<JSONObject> getServiceAccountDetails(String serviceName,String scopeId) throws Exception {

		try {
	        List<JSONObject> serviceAccDetails = new ArrayList<JSONObject>();
	        List<Column> list =  Arrays.asList( new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication","APPLICATION_NAME"), 
	        		new Column("Platform_Service","SERVICE_ID"), new Column("Platform_Service","APPLICATION_ID"));
	
	        List<Column> accountlist =  Arrays.asList( new Column("Service_Account", "SERVICE_ACCOUNT_ID"), new Column("Service_Account","ACCOUNT_ID"), 
	        		new Column("Service_Account","SERVICE_ID"), new Column("Account","ACCOUNT_ID"), new Column("Account", "SUPER_ADMIN_EMAIL"),
					new Column("Subscriptions","SUBSCRIPTION_ID"), new Column("Subscriptions","SERVICE_ACCOUNT_ID"), new Column("Subscriptions", "SERVICE_PLAN_ID"), new Column("Subscriptions", "CREATION_DATE"),
					new Column("Service_Plan","SERVICE_PLAN_ID"), new Column("Service_Plan","NAME"),new Column("Service_Plan","SERVICE_ID"));
	        
	        SelectQuery query =  new SelectQueryImpl(new Table("WebApplication"));
	        query.addSelectColumns(list);
	        
	        Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
	        // Matching is on APPLICATION_NAME, not the link name, so several applications may be
	        // returned and each is handled in the loop.
	        query.setCriteria(ZCCriteria.get(new Column("WebApplication","APPLICATION_NAME"), serviceName, 0));
	        
	        query.addJoin(serviceJoin1);
	        Persistence userPersistence = AppCreatorUtil.getPersistence(scopeId);
	        DataObject dobj = userPersistence.get(query);
        
	        Iterator<Row> webApplicationRows = dobj.getRows("WebApplication");
	        SelectQuery accountQuery = new SelectQueryImpl(new Table("Service_Account"));
	        accountQuery.addSelectColumns(accountlist);
	        Join serviceAccountJoin1 = new Join("Service_Account","Subscriptions",new String[]{"SERVICE_ACCOUNT_ID"}, new String[]{"SERVICE_ACCOUNT_ID"},1);
	        Join serviceAccountJoin2 = new Join("Subscriptions","Service_Plan",new String[]{"SERVICE_PLAN_ID"}, new String[]{"SERVICE_PLAN_ID"},1);
	        Join serviceAccountJoin3 = new Join("Service_Account","Account",new String[]{"ACCOUNT_ID"},new String[]{"ACCOUNT_ID"},1);
	        
	        accountQuery.addJoin(serviceAccountJoin1);
	        accountQuery.addJoin(serviceAccountJoin2);
	        accountQuery.addJoin(serviceAccountJoin3);
	        
	        while(webApplicationRows.hasNext()) 
	        {
	            Row webApplicationRow = webApplicationRows.next();
	            Row platformServiceRows  = dobj.getRow("Platform_Service",ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), webApplicationRow.get("APPLICATION_ID"), 0));
	            
	            // The account query is built once outside the loop. Only this criteria is replaced
	            // for each service.
	            accountQuery.setCriteria(ZCCriteria.get(new Column("Service_Account", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(new Column("Account", "LINK_NAME"), new String[]{"zcp_link","zcp_link_del"}, 9)));
	            // Account data comes from the persistence with no scope argument, while the
	            // application and service rows come from the scope passed in.
	            Persistence serviceAccountPersistence = AppCreatorUtil.getPersistence();
		        DataObject serviceAccountDobj = serviceAccountPersistence.get(accountQuery);
				// Subscriptions are sorted by CREATION_DATE (flag false), and only the first
				// matching subscription per account is used below.
				serviceAccountDobj.sortRows("Subscriptions", new SortColumn[]{new SortColumn(new Column("Subscriptions", "CREATION_DATE"), false) });
		        // An empty account result returns at once, so any later application with the same
		        // name is not read.
		        if(serviceAccountDobj.isEmpty())
		        {
		        	return serviceAccDetails;
		        }
		        Iterator<Row> serviceAccountRows = serviceAccountDobj.getRows("Service_Account");
		        while(serviceAccountRows.hasNext()) {
					JSONObject json = new JSONObject();
		        	Row serviceAccountRow = serviceAccountRows.next();
					Row accountRow  = serviceAccountDobj.getRow("Account",ZCCriteria.get(new Column("Account", "ACCOUNT_ID"), serviceAccountRow.get("ACCOUNT_ID"), 0));
					json.put("Account_Email_Id",IAMEncoder.encodeHTML(accountRow.get("SUPER_ADMIN_EMAIL").toString()));
					Iterator<Row> subscriptionData =serviceAccountDobj.getRows("Subscriptions",ZCCriteria.get(new Column("Subscriptions","SERVICE_ACCOUNT_ID"), serviceAccountRow.get("SERVICE_ACCOUNT_ID") ,0));									
					// Accounts with no subscription or no matching plan still appear, but without
					// an Account_Pricing_plan key.
					if(subscriptionData.hasNext()){

						Row subscriptionDataRow = subscriptionData.next();
						Iterator<Row> servicePlanRows = serviceAccountDobj.getRows("Service_Plan",ZCCriteria.get(new Column("Service_Plan", "SERVICE_PLAN_ID"), subscriptionDataRow.get("SERVICE_PLAN_ID"), 0));							
						if(servicePlanRows.hasNext()){

							Row  servicePlanRow = servicePlanRows.next();
							json.put("Account_Pricing_plan", IAMEncoder.encodeHTML(servicePlanRow.get("NAME").toString()));										
						}										
					}
					serviceAccDetails.add(json);
		        }
	        }
	        return serviceAccDetails;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] getServiceAccountDetails error {0}",e);
			throw e;
		}
	}
	/**
	 * changes the owner of bookings to the given new admin
	 * @param clientScopeId
	 * @param newAdminZUID
	 * @throws Exception
	 */
	@Override
	public void changeOwnerBookings(Long clientScopeId, Long newAdminZUID) throws Exception {
		// The new owner is built from an empty JSON object and carries only the ZUID.
		ZohoOneAccountMember newOwner = new ZohoOneAccountMember(new JSONObject());
		newOwner.setZuid(newAdminZUID);
		// The first and last arguments are passed as null, so the handler works from the client
		// scope and the new owner alone.
		new ZohoBookingsOneHandler().changeOwner(null, clientScopeId, newOwner,null);
    }

	/**
	 * Removes the default workspace mapping of the user to be deleted and maps another space as default
	 * @param spaceIdCreatorUserId
	 * @param zuidToDelete
	 * @throws Exception
	 */
	@Override
	public void handleDefaultWorkspaceForDeletedUser(Long spaceIdCreatorUserId, Long zuidToDelete) throws Exception{
		
		SelectQuery defaultWorkspaceQuery = new SelectQueryImpl(Table.getTable("Default_Workspace"));
		// The Default_Workspace user id is joined to Creator_Zids through CREATOR_USER_ID, so the
		// user can be filtered by ZID.
		defaultWorkspaceQuery.addJoin(new Join("Default_Workspace","Creator_Zids",new String[]{"ZUID_CREATOR_USER_ID"},new String[]{"CREATOR_USER_ID"},2));
		defaultWorkspaceQuery.addSelectColumn(new Column("Default_Workspace", "SPACE_ID_CREATOR_USER_ID"));
		defaultWorkspaceQuery.addSelectColumn(new Column("Default_Workspace", "ZUID_CREATOR_USER_ID"));
		defaultWorkspaceQuery.addSelectColumn(new Column("Creator_Zids", "ZID"));

		Criteria criteria = ZCCriteria.get(new Column("Creator_Zids","ZID"), zuidToDelete, 0);
		criteria = criteria.and(ZCCriteria.get(new Column("Default_Workspace", "SPACE_ID_CREATOR_USER_ID"), spaceIdCreatorUserId, 0));
		defaultWorkspaceQuery.setCriteria(criteria);
		Persistence pers = AppCreatorUtil.getPersistence();
		DataObject defaultWorkspaceDataObject = pers.get(defaultWorkspaceQuery);
		// Only the first matching mapping is handled. If none exists, nothing is deleted or added.
		Row row = defaultWorkspaceDataObject.getRow("Default_Workspace");
		if(row != null) {
			// The creator user id is read before the row is deleted, because the replacement
			// mapping needs it.
			Long zuid_CreatorUserId = (Long) row.get("ZUID_CREATOR_USER_ID");
			pers.delete(row);
	
			// The new default space is chosen from the deleted user's ZUID. It is added only after
			// the old mapping has been removed.
			addDefaultWorkspace(zuid_CreatorUserId, spaceIdToMapAsDefault(zuidToDelete), pers);
		}
	}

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
						if (!isAabFileAdded)
						{
							resultContent = "Error while updating...";
							return resultContent;
						}
					}

					if (fileMap.containsKey("apkFile"))
					{
						File apkFile = ((UploadedFileItem) fileMap.get("apkFile")).getUploadedFile();
						isApkFileAdded = CreatorFileAPI.getInstance().addFile("/"+appFilePath+"/"+appDispName+".apk",new FileInputStream(apkFile));
						if (!isApkFileAdded)
						{
							resultContent = "Error while updating...";
							return resultContent;
						}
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

	// Generates the script of every exported component only to collect the ones that fail; the generated text is not used.
	@Override
	public JSONObject validateAppExport(Long scopeID,String appLinkName) throws Exception
	{
		JSONObject resultJSON = new JSONObject();
		try
		{
			ZCApplication app=MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
			String content ="";
			List<JSONObject> errorList = new ArrayList<>();
			List<ZCForm> forms = DSGenerationUtil.getFormList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCForm zcform : forms)
			{
				try
				{
					// A fresh map is loaded for each component, so keys set for one component
					// never carry over to the next.
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
					initialValues.put("isDefinition", true);
					initialValues.put("form",zcform );
					content=GenerateScript.getFormDefinitionStr(initialValues);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(zcform.getFormLinkName(), zcform.getPageId(), CreatorComponentType.FORM.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			List<ZCView> view = DSGenerationUtil.getViewList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCView zcview : view)
			{
				try
				{
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
					initialValues.put("isDefinition", true);
					initialValues.put("view",zcview);
					content=GenerateScript.getViewDefinitionStr(initialValues);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(zcview.getComponentName(), zcview.getPageId(), CreatorComponentType.REPORT.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			List<ZCAnalyticsReport> report = DSGenerationUtil.getReportList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCAnalyticsReport zcReport : report)
			{
				try
				{
					// The report is fetched again from the application by link name, and that
					// instance is what the generator receives.
					ZCAnalyticsReport viewName = app.getReport(zcReport.getReportLinkName());
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
					initialValues.put("isDefinition", true);
					initialValues.put("report",viewName);
					content=GenerateScript.getReportDefinitionStr(initialValues);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(zcReport.getReportLinkName(), zcReport.getPageId(), CreatorComponentType.REPORT.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			List<ZCPages> pages = DSGenerationUtil.getZCPageList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for(ZCPages zcpage:pages)
			{
				try
				{
					content =PageDelugeContent.getDSString(zcpage.getZcpagesId(), "");
				}
				catch(Exception e)
				{
					String pageLinkName =zcpage.getZcpagesIdBean().getComponentName();
					errorList.add(ErrorUtil.errorHandler(pageLinkName, zcpage.getZcpagesId(), CreatorComponentType.PAGE.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			Map<String, List<String>> workflow = DSGenerationUtil.getWorkflowList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			// Only the four keys below are checked; entries under any other key are skipped
			// without being validated.
			for (Map.Entry<String, java.util.List<String>>  workflows : workflow.entrySet()) 
			{
				String key=workflows.getKey();
				if(key.equals("FormWf"))
				{
					List<String> formWorkflow =  workflow.get("FormWf");
					for(String workflowLinkName:formWorkflow)
					{
						try
						{
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
							initialValues.put("isDefinition", true);
							initialValues.put("wfType",1);
							initialValues.put("zcworkflowname",workflowLinkName);
							// The sub-event action is added only for workflows that report
							// themselves as new form workflows.
							if(initialValues.get("wfType").equals(1) && app.getWorkflow(workflowLinkName).isNewFormWorkflow())
							{
								initialValues.put("workflowSubAction",app.getWorkflow(workflowLinkName).getWorkflowExecuteforSubEvent());
							}
							content = GenerateScript.getAppWFDefinition(initialValues);	
						}
						catch(Exception e)
						{
							// The id lookup runs inside the catch, so if it also throws, the
							// exception reaches the outer catch and stops the remaining
							// components.
							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, CreatorComponentType.FORMWORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
					}
				}
				else if(key.equals("CustomFunction"))
				{
					List<String> reportWorkFlow =  workflow.get("CustomFunction");
					for(String workflowLinkName:reportWorkFlow)
					{
						try
						{
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
							initialValues.put("isDefinition", true);
							initialValues.put("wfType",5);
							initialValues.put("zcworkflowname",workflowLinkName);
							content= GenerateScript.getAppWFDefinition(initialValues);
						}
						catch(Exception e)
						{
							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, CreatorComponentType.REPORT_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
					}
				}
				else if(key.equals("ScheduledWf"))
				{
					List<String> scheduleWorkFlow =  workflow.get("ScheduledWf");
					for(String workflowLinkName:scheduleWorkFlow)
					{
						// The workflow type is read outside the try, so a failure to find the
						// entity skips the per-item error list and ends the whole validation in
						// the outer catch, leaving only "Error" in the result.
						int workflowType = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getType();
						try
						{
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
							initialValues.put("isDefinition", true);
							initialValues.put("wfType",workflowType);
							initialValues.put("zcworkflowname",workflowLinkName);
							content= GenerateScript.getAppWFDefinition(initialValues);
						}
						catch(Exception e)
						{
							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, CreatorComponentType.SCHEDULE_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
	 				}
				}
				else if(key.equals("PaymentWf"))
				{
					List<String> payment =  workflow.get("PaymentWf");
					for(String workflowLinkName:payment)
					{
						try
						{
							HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
							initialValues.put("isDefinition", true);
							initialValues.put("wfType",7);
							initialValues.put("zcworkflowname",workflowLinkName);
							content= GenerateScript.getAppWFDefinition(initialValues);
						}
						catch(Exception e)
						{

							Long workflowId = app.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName).getWorkflowId();			
							errorList.add(ErrorUtil.errorHandler(workflowLinkName, workflowId, CreatorComponentType.PAYMENT_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
						}
					}
				}
			}
			List<ZCApproval> approval = DSGenerationUtil.getAprrovalObjList(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for (ZCApproval aprvl : approval) 
			{
				try
				{
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
					initialValues.put("isDefinition", true);
					initialValues.put("formLinkName", aprvl.getFormLinkName());
					// Approvals are generated as workflow type 2 and also need the form link name
					// in addition to the approval link name.
					initialValues.put("wfType", 2);
					initialValues.put("zcworkflowname", aprvl.getApprovalLinkName());
					content= GenerateScript.getAppWFDefinition(initialValues);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(aprvl.getApprovalLinkName(), aprvl.getApprovalId(), CreatorComponentType.APPROVAL_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			List<ZCBlueprint> zcBlueprints= DSGenerationUtil.getBlueprints(app, AppDSOperations.DSExportContext.APP_EXPORT, new Object());
			for(ZCBlueprint blueprint : zcBlueprints)
			{
				ZCForm form = blueprint.getForm();
				try
				{
					HashMap<String, Object> initialValues = GenerateScript.loadInitialValues(SpaceUtil.getScreenNameFromZid(scopeID),scopeID,app);
					initialValues.put("isDefinition", true);
					initialValues.put("formLinkName", form.getFormLinkName());
					initialValues.put("app", app);
					initialValues.put("blueprintName", blueprint.getLinkName());
					content= GenerateScript.getBlueprintDefinition(initialValues);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(blueprint.getLinkName(), blueprint.getBlueprintId(), CreatorComponentType.BLUEPRINT_WORKFLOW.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}	
			Iterator<Application_Functions> functions = app.getAppWorkflowDetails().getFunctions();
			while (functions.hasNext()) 
			{
				Application_Functions func = functions.next();
				Long functionId = func.getFunctionId();
				String completeFunctionName = app.getCompleteFunctionName(functionId);
				try
				{
					String functionName = "";
					String nameSpace = "";
					// Splits at the last dot, so "ns.sub.fn" gives namespace "ns.sub" and function
					// "fn"; a name without a dot keeps an empty namespace.
					if(completeFunctionName.contains("."))
					{
						functionName = completeFunctionName.substring(completeFunctionName.lastIndexOf(".")+1);
						nameSpace = completeFunctionName.substring(0,completeFunctionName.lastIndexOf("."));
						// The "Default" namespace, in any letter case, is looked up as the empty
						// namespace, so "default.fn" resolves like "fn".
						nameSpace = nameSpace.equalsIgnoreCase("Default")?"":nameSpace;
					}
					else
					{
						functionName = completeFunctionName;
					}
					
					int language=0;
					// The function is looked up again by its split name and namespace, so the id
					// passed here comes from that lookup rather than from func.
					content = GenerateScript.getWorkflowStringForFuncId(scopeID, app.getApplicationId(), app.getFunctionRow(functionName, nameSpace).getFunctionId(), language, "", false);
				}
				catch(Exception e)
				{
					errorList.add(ErrorUtil.errorHandler(completeFunctionName, func.getFunctionId(), CreatorComponentType.FUNCTION.getStringValue(), e.toString(), e.getStackTrace()));
				}
			}
			// On success the result holds only "Error_List", which may be empty; on an unexpected
			// failure it holds only "Error" with the exception message.
			resultJSON.put("Error_List", errorList);
		}
		catch(Exception e)
		{
			resultJSON.put("Error", e.getMessage());
		}
		return resultJSON;
	}

	@Override
	public JSONObject fetchSystemConnectionDetails(String connectorLinkName) throws Exception
	{
		JSONObject respObj = new JSONObject();
		// An empty link name, or no system connection for it, returns an empty object.
		if(StringUtils.isNotEmpty(connectorLinkName))
		{
			ZCConnection systemConnection = ZCConnection.getInstance(Connections.SystemService.fromServiceLinkName(connectorLinkName));
			if(systemConnection != null)
			{
				ZCConnector connector = systemConnection.getConnector();
				JSONObject configParams = systemConnection.getConfigParams();
				JSONObject authInfo = systemConnection.getAuthDetails();
				JSONObject authObj = new JSONObject();
				// authDetails stays an empty object when the connection has no auth details.
				if(authInfo != null && !authInfo.isEmpty())
				{
					// Falls back to "accessToken" when there is no "ticket" key; if neither is
					// present the masked value is built from an empty string.
					String ticket = authInfo.optString("ticket",authInfo.optString("accessToken"));
					int ticketType = authInfo.optInt("ticketType",-1);
					String adminZuid = authInfo.optString("adminUserZUID");
					// A missing ticketType stays as the raw -1; otherwise it is shown as "<number>
					// - <type string>", e.g. 2 becomes "2 - " followed by the AuthType string for
					// 2.
					authObj.put("ticketType",ticketType != -1 ?ticketType+" - "+AuthType.fromValue(ticketType).getTypeString() : ticketType);
					authObj.put("adminZuid", adminZuid);
					authObj.put("ticket", maskString(ticket));	
				}
				respObj.put("serviceLinkName", connector.getLinkName());
				respObj.put("serviceDisplayName", connector.getDisplayName());
				respObj.put("configParams", configParams);
				respObj.put("isConnected", systemConnection.isConnected());
				respObj.put("authDetails", authObj);	
			}
		}
		return respObj;
	}

	@Override
	public void doSystemIntegrationAction(String connectorLinkName,String actionType, JSONObject configParams, boolean needDowngrade) throws Exception
	{
		if(StringUtils.isNotEmpty(connectorLinkName))
		{
			SystemIntegration systemIntegration = Connections.SystemIntegration.fromServiceLinkName(connectorLinkName);
			SystemService systemService = systemIntegration.getSystemService();
			ZCConnection systemConnection = ZCConnection.getInstance(systemService);
			if(systemConnection != null)
			{
				systemConnection.getConnector();
				switch (actionType) 
				{
					case "revokeAuthorization":
					{
						// Unlinking only happens for a connected integration, so revoking an
						// unconnected one does nothing.
						if(systemConnection.isConnected())
						{
							ConnectionUtil.unlinkSystemIntegration(systemIntegration);
						}
						break;
					}
					case "updateConfigParams":
					{
						// When needDowngrade is set, the organisation payment configuration is
						// deactivated before the connection's config params are replaced.
						if(needDowngrade)
						{
							JSONObject params = new JSONObject();
							params.put("deactivate_integration",true);
							PaymentSettingIntegrator paymentSettingIntegrator = PaymentSettingIntegrator.getInstance();
							paymentSettingIntegrator.doOrgConfigurationChanges(params);
						}
						ConnectionInfo connectionInfo = new ConnectionInfo();
						connectionInfo.setConnectionId(systemConnection.getConnectionId());
						// The update always targets the production environment.
						connectionInfo.setEnvironmentId(com.zoho.creator.ipaas.util.EnvironmentUtil.getProductionEnvironmentId());
						connectionInfo.setConfigParams(configParams);
						ConnectionUtil.updateConfigParam(connectionInfo, true);
						break;
					}
					// Any other action type is ignored without error.
					default:
						break;
				}
			}
		}
	}
	
	@Override
	public Long createAdminConnection(String scopeId,String connectorLinkName,JSONObject configParams) throws Exception 
	{
		Long connectionId = null;
		// Creates nothing and returns null unless a link name and at least one config param are
		// given.
		if(StringUtils.isNotEmpty(connectorLinkName) && configParams.length() > 0)
		{
			// The super admin is recorded as creator, owner and modifier of both the connection
			// and its auth info; the caller's scope is stored only as sharedBy.
			Long createdBy = ZCAccountUsers.getInstance().getSuperAdminUserId();
			SystemService systemService = Connections.SystemService.fromServiceLinkName(connectorLinkName);
			ZCIntegService integService = ZCIntegService.getInstance(ZCIntegService.ProvisionType.PUBLIC,systemService.getServiceLinkName());
			ConnectionInfo connInfo = new ConnectionInfo(ConnectionType.SYSTEM);
			connInfo.setIntegService(integService);
			connInfo.setDisplayName(integService.getDisplayName());
			connInfo.setLinkName(systemService.getConnectionLinkName());
			connInfo.setConfigParams(configParams);
			connInfo.setCreatedBy(createdBy);
			connInfo.setOwner(createdBy);
			connInfo.setModifiedBy(createdBy);
			connInfo.setSharedBy(scopeId);
			ConnectionAuthInfo connectionAuthInfo = new ConnectionAuthInfo();
			connectionAuthInfo.setCreatedBy(createdBy);
			connInfo.setConnectionAuthInfo(connectionAuthInfo);
			connectionId = ConnectionUtil.createIfNotExist(connInfo, false);
		}
		return connectionId;
	}

    @Override
    public void populateDemoUsers(Integer count) throws Exception {
        Long registryId = getDemoUserRegistryId("Demo Users");
        int existingDemoUserCount = existingDemoUserCount(registryId);
        // The LinkedHashSet keeps insertion order, and that order fixes the parameter indexes 1 to
        // 12 used in setValue below, so adding or reordering a column means shifting every index
        // after it.
        LinkedHashSet<Column> columns = new LinkedHashSet<>();
        columns.add(new Column("MyUsers", "USER_ID"));
        columns.add(new Column("MyUsers", "USER_NAME"));
        columns.add(new Column("MyUsers", "EMAIL_ID"));
        columns.add(new Column("MyUsers", "ROLE"));
        columns.add(new Column("MyUsers", "ZUID"));
        columns.add(new Column("MyUsers", "CONFIRMATION_STATUS"));
        columns.add(new Column("MyUsers", "REGISTRY_ID"));
        columns.add(new Column("MyUsers", "ZC_ACCOUNT_ID"));
        columns.add(new Column("MyUsers", "CREATED_DATETIME"));
        columns.add(new Column("MyUsers", "MODIFIED_DATETIME"));
        columns.add(new Column("MyUsers", "IAM_ZUID"));
        columns.add(new Column("MyUsers", "USER_CONFIRMATION_STATUS"));

        TableDefinition td = MetaDataUtil.getTableDefinitionByName("MyUsers");
        try (InsertStatement insertStatement = CreatorDataAccess.getDBAccess().getInsertStatement("MyUsers", columns)) {
            for (int i = existingDemoUserCount + 1; i <= existingDemoUserCount + count; i++) {
                String email = new StringBuilder().append("demouser_").append(i).append("@demousers.example").toString();
                // A fresh USER_ID is generated for every row; reusing one value across the batch
                // would give all users the same key.
                insertStatement.setValue(1, BasicDataType.BIGINT, CPAUtil.generateUniqueValue(td, "USER_ID")); //user id
                insertStatement.setValue(2, BasicDataType.CHAR, "demouser_" + i); //name
                insertStatement.setValue(3, BasicDataType.CHAR, email); //email
                insertStatement.setValue(4, BasicDataType.BIGINT, "4"); //role
                // Each demo user gets its own negative ZUID offset by 500, so demouser_4 gets
                // -504; IAM_ZUID below must carry the same value.
                insertStatement.setValue(5, BasicDataType.BIGINT, -(500+i)); // negative ZUID per demo user
                insertStatement.setValue(6, BasicDataType.CHAR, "ACCEPTED"); //confirmation status
                insertStatement.setValue(7, BasicDataType.BIGINT, registryId); //registry id
                insertStatement.setValue(8, BasicDataType.BIGINT, getAccountId()); //account id
                insertStatement.setValue(9, BasicDataType.BIGINT, System.currentTimeMillis()); // created dt
                insertStatement.setValue(10, BasicDataType.BIGINT, System.currentTimeMillis()); //modified dt
                insertStatement.setValue(11, BasicDataType.BIGINT, -(500+i)); // same as ZUID
                insertStatement.setValue(12, BasicDataType.INTEGER, User.InvitationStatus.ACCEPTED.getIntStatus()); //user conf status
                insertStatement.addBatch();
            }
            // All rows go out in one batch after the loop. If any setValue throws first, nothing
            // is sent and try-with-resources still closes the statement.
            insertStatement.executeBatch();
        }
    }

    private Long getAccountId() {
        return MetaManagerBeanImpl.getInstance().getAccount().getAccountId();
    }

    /**
     * Throws instead of returning null, so populateDemoUsers stops before preparing any insert
     * when the registry is missing.
     */
    private Long getDemoUserRegistryId(String registryType) throws Exception {
        Long registryId = ShareSettingsUtil.getRegistryIdByName(registryType);
        if (registryId == null) {
            throw new RuntimeException("Registry ID not found");
        }
        return registryId;
    }

    /**
     * Counts MyUsers rows in the given registry and returns 0 when no result row comes back. The
     * cast assumes the count comes back as an Integer.
     */
    private int existingDemoUserCount(Long registryId) throws ZCLSQLException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MyUsers"));
        selectQuery.addSelectColumn(Column.getColumn("MyUsers", "USER_ID").count());
        selectQuery.setCriteria(ZCCriteria.get(Column.getColumn("MyUsers", "REGISTRY_ID"), registryId, 0));
        try(ZCDataSet zcDataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)){
			if(!zcDataSet.next()){
			    return 0;
			}
			return (Integer) zcDataSet.getValue(1);
		}
    }
    
    /**
     * Keeps at most the first five characters, followed by five asterisks. "abcdefgh" becomes
     * "abcde*****", while "abcd" keeps half and becomes "ab*****". Null or empty input is returned
     * unchanged.
     */
    private String maskString(String ticket) throws Exception{
    	if(StringUtils.isEmpty(ticket)){
    		return ticket;
    	}
    	if(ticket.length() <= 5){
    		return ticket.substring(0, ticket.length()/2)+"*****";
    	}
    	return ticket.substring(0, 5)+"*****";
    }

    @Override
    public Map<String, Object> getPortalSMSTemplates(String appLinkName) throws Exception {
        
        Map<String, Object> templatesMap = new HashMap<>();
        Customer_Portals portalObj = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getCustomerPortalEntity();
        if (portalObj == null) {
            throw new ZohoCreatorException("This app does not have a portal");
        }

        SelectQuery templateQuery = new SelectQueryImpl(new Table("SMS_Template"));
        templateQuery.addSelectColumn(new Column("SMS_Template", "TEMPLATE_ID"));
        templateQuery.addSelectColumn(new Column("SMS_Template", "CONTENT"));
        templateQuery.addSelectColumn(new Column("SMS_Template", "TITLE"));
        templateQuery.addSelectColumn(new Column("SMS_Template", "STATUS"));
        DataObject templateDObject = AppCreatorUtil.getPersistence().get(templateQuery);
        if (!templateDObject.isEmpty()) {
            JSONArray templatesArray = new JSONArray();
            Iterator<Row> templateRows = templateDObject.getRows("SMS_Template");
            while (templateRows.hasNext()) {
                Row templateRow = templateRows.next();
                JSONObject templateObject = new JSONObject();
                templateObject.put("id", templateRow.getLong("TEMPLATE_ID").toString());
                templateObject.put("content", templateRow.getString("CONTENT"));
                templateObject.put("title", templateRow.getString("TITLE"));
                Integer status = templateRow.getInt("STATUS");
                templateObject.put("status", PhonebridgeHandler.SMSTemplateStatus.getTemplateStatus(status).getStatus().toUpperCase());
                templatesArray.put(templateObject);
            }
            templatesMap.put("templates", templatesArray.toString());
        }

        SelectQuery templateMapQuery = new SelectQueryImpl(new Table("Portal_SMS_Templates"));
        templateMapQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TEMPLATE_ID"));
        templateMapQuery.addSelectColumn(new Column("Portal_SMS_Templates", "PORTAL_ID"));
        templateMapQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TYPE"));
        templateMapQuery.setCriteria(new Criteria(new Column("Portal_SMS_Templates", "PORTAL_ID"), portalObj.getPortalId(), 0));
        DataObject templateMapObject = AppCreatorUtil.getPersistence().get(templateMapQuery);
        if (!templateMapObject.isEmpty()) {
            // template types: 1 = invitation, 2 = sign-in, 3 = forgot password
            Row inviteTemplateRow = templateMapObject.getRow("Portal_SMS_Templates", new Criteria(new Column("Portal_SMS_Templates", "TYPE"), Integer.valueOf(1), 0));
            if (inviteTemplateRow != null) {
                templatesMap.put("invitationTemplateId", inviteTemplateRow.getLong("TEMPLATE_ID").toString());
            }
            Row signinTemplateRow = templateMapObject.getRow("Portal_SMS_Templates", new Criteria(new Column("Portal_SMS_Templates", "TYPE"), Integer.valueOf(2), 0));
            if (signinTemplateRow != null) {
                templatesMap.put("signinTemplateId", signinTemplateRow.getLong("TEMPLATE_ID").toString());
            }
            Row forgetpwdTemplateRow = templateMapObject.getRow("Portal_SMS_Templates", new Criteria(new Column("Portal_SMS_Templates", "TYPE"), Integer.valueOf(3), 0));
            if (forgetpwdTemplateRow != null) {
                templatesMap.put("forgetpwdTemplateId", forgetpwdTemplateRow.getLong("TEMPLATE_ID").toString());
            }
        }
        return templatesMap;
    }

    @Override
    public void addSMSTemplate(String templatesMap) throws Exception{

        JSONObject templateMap = new JSONObject(templatesMap);
        String sharedBy = AppCreatorUtil.getZohoSpaceId().toString();
        String templateTitle = templateMap.getString("title");
        String content = templateMap.getString("content");

        if(templateTitle.length() > 200){
            throw new ZohoCreatorException("Title cannot be more than 200 characters");
        }
        else if (content.length() > 4000) {
            throw new ZohoCreatorException("Message cannot be more than 4000 characters");
        }
        
        Row smsTemplateRow = new Row("SMS_Template");
        smsTemplateRow.set("CONTENT", content);
        smsTemplateRow.set("TITLE", templateTitle);
        smsTemplateRow.set("ZC_ACCOUNT_ID", MetaManagerBeanImpl.getInstance().getAccount().getAccountId());
        smsTemplateRow.set("STATUS", PhonebridgeHandler.SMSTemplateStatus.UNAPPROVED.getDbStatus());
        DataObject templateObject = new WritableDataObject();
        templateObject.addRow(smsTemplateRow);
        AppCreatorUtil.getPersistence().update(templateObject);

        // TEMPLATE_ID is read back from the row after the update stored it. The local row already
        // exists before the bridge call, so a bridge failure leaves it saved as UNAPPROVED.
        Long templateId = (Long) smsTemplateRow.get("TEMPLATE_ID");
        SMSBridgeIntegrator integrator = new SMSBridgeIntegrator();
        integrator.createTemplate(sharedBy, templateId, content, templateTitle);

        return;
    }

    @Override
    public void linkSMSTemplateswithPortal(String appLinkName, String templatesMap) throws Exception {
        
        JSONObject templateMap = new JSONObject(templatesMap);
        ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
        Customer_Portals portalObj = app.getCustomerPortalEntity();
        if (portalObj == null) {
            throw new ZohoCreatorException("This app does not have a portal");
        }
        Long portalId = portalObj.getPortalId();
        String zaid = portalObj.getIamPortalId().toString();
		SelectQuery templateQuery = new SelectQueryImpl(new Table("Portal_SMS_Templates"));
		templateQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TEMPLATE_ID"));
		templateQuery.addSelectColumn(new Column("Portal_SMS_Templates", "PORTAL_ID"));
		templateQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TYPE"));
		templateQuery.setCriteria(ZCCriteria.get(new Column("Portal_SMS_Templates", "PORTAL_ID"), portalId, 0));
        DataObject templateObject = AppCreatorUtil.getPersistence().get(templateQuery);
        Map<Long, String> templateIdMap = new HashMap<>();
        
        for (String type : templateMap.keySet()) {
            Integer templateType = Integer.parseInt(type);
            if(StringUtils.isEmpty(templateMap.getString(type))){
                continue;
            }
            Long templateId = Long.parseLong(templateMap.getString(type));
            Row templateRow = templateObject.getRow("Portal_SMS_Templates", ZCCriteria.get(new Column("Portal_SMS_Templates", "TYPE"), templateType, 0));
			if(templateRow != null){
				templateRow.set("TEMPLATE_ID", templateId);
                templateObject.updateRow(templateRow);
                // Any type other than 1 or 2 is labelled "forgotpwd". The map is keyed by template
                // ID, so one template linked to two types keeps only the last label.
                templateIdMap.put(templateId, templateType == 1 ? "invitation" : (templateType == 2 ? "signin" : "forgotpwd" ));
			} else{
                Row smsTemplateRow = new Row("Portal_SMS_Templates");
                smsTemplateRow.set("TEMPLATE_ID", templateId);
                smsTemplateRow.set("PORTAL_ID", portalId);
                smsTemplateRow.set("TYPE", templateType);
                templateObject.addRow(smsTemplateRow);
                templateIdMap.put(templateId, templateType == 1 ? "invitation" : (templateType == 2 ? "signin" : "forgotpwd" ));
            }
            // The update is stored inside the loop, once per type. Types saved before a later
            // failure stay saved, and the bridge call below is then never made.
            AppCreatorUtil.getPersistence().update(templateObject);
        }
        SMSBridgeIntegrator integrator = new SMSBridgeIntegrator();
        // The bridge receives only the types set in this call, not every mapping the portal has.
        integrator.linkTemplatesToPortal(zaid, templateIdMap);
        return;
    }
    
    @Override
    public String updateProfile(Long profileId, Long applicationId, String name, String linkName, String description, String status, String permissions, int type) throws DataAccessException {

		Persistence persistence = AppCreatorUtil.getPersistence();
		Long superAdminUserId = ZCAccountUsers.getInstance().getSuperAdminUserId();
		DataObject dataObject;
		//Handle duplicate name check
		if(name != null && !name.isEmpty())
		{
			Criteria nameCriteria = ZCCriteria.get(new Column("Profiles", "NAME"), name, 0)
							.and(ZCCriteria.get(new Column("Profiles", "APPLICATION_ID"), applicationId, 0))
							.and(ZCCriteria.get(new Column("Profiles", "TYPE"), Integer.valueOf(type), 0));
			if (profileId != null) {
				nameCriteria = nameCriteria.and(ZCCriteria.get(new Column("Profiles", "PROFILE_ID"), profileId, 1));
			}
			dataObject = persistence.get("Profiles", nameCriteria);
			if (dataObject != null && !dataObject.isEmpty()) {
				String result = "Profile name already exists!";
				return result;
			}
		}
		
		if (profileId != null) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Profiles"));
			selectQuery.addSelectColumn(new Column("Profiles", "PROFILE_ID"));
			selectQuery.addSelectColumn(new Column("Profiles", "NAME"));
			selectQuery.addSelectColumn(new Column("Profiles", "LINK_NAME"));
			selectQuery.addSelectColumn(new Column("Profiles", "MODIFIED_DATETIME"));

			// Matching also on application and type means an ID from another application or type
			// gets "Invalid profileId!".
			selectQuery.setCriteria(ZCCriteria.get(new Column("Profiles", "PROFILE_ID"), profileId, 0)
							.and(ZCCriteria.get(new Column("Profiles", "APPLICATION_ID"), applicationId, 0))
							.and(ZCCriteria.get(new Column("Profiles", "TYPE"), Integer.valueOf(type), 0)));
			DataObject profileDObject = persistence.get(selectQuery);
			if (profileDObject != null && !profileDObject.isEmpty()) {
				Row profileRow = profileDObject.getFirstRow("Profiles");

				if (name != null && !name.isEmpty()) {
					profileRow.set("NAME", name);
					// A new name with no link name also resets the link name to the lowercased
					// name: "Sales Team" becomes "sales team".
					if (linkName.isEmpty()) {
						profileRow.set("LINK_NAME", name.toLowerCase());
					}
				}
				if (!linkName.isEmpty()) {
					profileRow.set("LINK_NAME", linkName);
				}
				if (!description.isEmpty()) {
					profileRow.set("DESCRIPTION", description);
				}
				if (!status.isEmpty()) {
					profileRow.set("STATUS", status);
				}
				if (!permissions.isEmpty()) {
					profileRow.set("PERMISSIONS", permissions);
				}
				// The modifier is always recorded as the account's super admin, whichever caller
				// made the change.
				profileRow.set("MODIFIED_BY", superAdminUserId);
				profileRow.set("MODIFIED_DATETIME", System.currentTimeMillis());

				profileDObject.updateRow(profileRow);
				persistence.update(profileDObject);
				String result = "Profile updated successfully!";
				return result;
			} else {
				String result = "Invalid profileId!";
				return result;
			}
		} else {
			DataObject dob = new WritableDataObject();
			Row row = new Row("Profiles");
			row.set("NAME", name);
			// When creating with an empty linkName, name must be non-null, because the link name
			// is derived from it.
			row.set("LINK_NAME", !linkName.isEmpty() ? linkName : name.toLowerCase());
			row.set("APPLICATION_ID", applicationId);
			row.set("DESCRIPTION", description);
			row.set("TYPE", type);
			row.set("STATUS", status);
			row.set("PERMISSIONS", permissions);
			row.set("CREATED_BY", superAdminUserId);
			row.set("MODIFIED_BY", superAdminUserId);
			row.set("CREATED_DATETIME", System.currentTimeMillis());
			row.set("MODIFIED_DATETIME", System.currentTimeMillis());
			dob.addRow(row);
			persistence.add(dob);
			String result = "Profile added successfully!!!";
			return result;
		}
	}
   
	/**
	 * Returns "true" only when the IAM status, MyUser status and staff form status all still match
	 * the expected values. Otherwise it returns a "Failed - ..." message. Any exception is logged
	 * and reported as a string, never thrown.
	 */
	public static String checkIfModifyAllowed(String clientScopeId,String emailAddress,String iamStatus,String myUserStatus,String status,String staffTableName,String emailColumnName,String statusColumnName,Long userId, String myUserConfirmationStatus){
		try {
		  String currentIamStatus = "";
		  // The IAM check is skipped for INVITED users, for emails with no IAM user, and when the
		  // user is not a member of the org.
		  if(!myUserConfirmationStatus.equals("INVITED")){
		    Long zuid = CreatorIAMUtil.getIAMUserObject(emailAddress)!=null?Long.valueOf(CreatorIAMUtil.getIAMUserObject(emailAddress).getZuid()):null;
			  if(zuid != null){
			    ServiceOrgMember serviceOrgMember = IAMProxy.getInstance().getServiceOrgAPI().getMember(AccountsConstants.OrgType.BOOKINGS.getType(), Long.parseLong(clientScopeId), zuid);
					if(serviceOrgMember != null){
						JSONObject jsonObject = new JSONObject(serviceOrgMember.toString());
						// An IS_ACTIVE value of "1" maps to "active" and anything else to
						// "inactive"; iamStatus must use these exact words.
						currentIamStatus = "1".equals(jsonObject.getString("IS_ACTIVE"))?"active":"inactive";
						if(!currentIamStatus.equals(iamStatus)){
							return "Failed - IAM Status Changed Already";
						}
					}
				}
		  }
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean)BeanUtil.lookup("ZohoCreatorBeanST",clientScopeId);
			MyUsers user = zohoCreatorBean.getMyUserEntity(userId);
			// The stored status is lowercased before comparing, so myUserStatus has to be passed
			// in lowercase. A null user skips this check.
			if(user != null && !user.getStatus().toLowerCase().equals(myUserStatus)){
				return "Failed - MyUser Status Changed!";
			}
			SelectQuery selectQuery = new SelectQueryImpl(new Table(staffTableName));
		    selectQuery.addSelectColumn(new Column(staffTableName,staffTableName+"_PK"));
		    selectQuery.addSelectColumn(new Column(staffTableName,emailColumnName));
		    selectQuery.addSelectColumn(new Column(staffTableName,statusColumnName));
			selectQuery.setCriteria(new Criteria(new Column(staffTableName, emailColumnName), emailAddress, 0));
			DataObject dataObj = AppCreatorUtil.getPersistence().get(selectQuery); 
			Row row = dataObj.getRow(staffTableName);
			// The staff status is lowercased and its underscores removed, so "NOT_ACTIVE" compares
			// as "notactive". "invited" is then treated as "active". Only the first row with this
			// email is read.
			String staffFormStatus = row.get(statusColumnName).toString().toLowerCase().replace("_","");
			if(staffFormStatus.equals("invited")){
				staffFormStatus = "active";
			}
			if(staffFormStatus.equals(status)){
				return "true" ;
			}
			return "Failed - Staff Form Status Changed Already";
		} catch (Exception e) {
		  LOGGER.log(Level.SEVERE, "[ZB_FETCH_USERS_STATUS_MISMATCH] Exception in checkIfModifyAllowed", e);
		  return "Exception in checkIfModifyAllowed";
		}
	   }

    @Override
    public String updateBookingsUserStatus(String clientScopeId, String emailAddress, String iamStatus, String myUserStatus, String status, String staffTableName, String emailColumnName, String statusColumnName, Long userId, String updatingStatus, String myUserConfirmationStatus, boolean isCheckRequired) {
        try {
            // When the check is skipped, the update goes ahead. Any result of the check other than
            // "true" is passed back to the caller as is.
            String isAllowed = isCheckRequired ? checkIfModifyAllowed(clientScopeId, emailAddress, iamStatus, myUserStatus, status, staffTableName, emailColumnName, statusColumnName, userId, myUserConfirmationStatus) : "true";
            if(!isAllowed.equals("true")) {
                return isAllowed;
            }
            // INVITED users never get an IAM org update, in line with getBookingsUserData not
            // reading IAM for them. Any updatingStatus other than "active" deactivates the org
            // member.
            if(!myUserConfirmationStatus.equals("INVITED") && iamStatus != null && !iamStatus.equals(updatingStatus)) {
                CreatorUser user = CreatorIAMUtil.getUserByEmailId(emailAddress);
                if(user != null) {
                    Long[] zuids = new Long[]{user.getZuid()};
                    IAMProxy.getInstance().getServiceOrgAPI().updateMembersStatus(AccountsConstants.OrgType.BOOKINGS.getType(), Long.parseLong(clientScopeId), zuids, updatingStatus.equals("active"));
                }
            }

            // The three stores are written one after another: IAM, then MyUsers, then the staff
            // table. An exception in a later step returns "failure", and the earlier writes stay
            // applied.
            if(myUserStatus != null && !myUserStatus.equals(updatingStatus)) {
                SelectQuery selectQuery = new SelectQueryImpl(new Table("MyUsers"));
                selectQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
                selectQuery.addSelectColumn(new Column("MyUsers", "STATUS"));
                selectQuery.setCriteria(new Criteria(new Column("MyUsers", "USER_ID"), userId, 0));
                DataObject dataObj = AppCreatorUtil.getPersistence().get(selectQuery);
                // If no MyUsers row matches userId, row is null and the call ends in the "failure"
                // branch.
                Row row = dataObj.getRow("MyUsers");
                // MyUsers keeps "Active"/"InActive" with this casing, while the staff table uses
                // upper-case tokens.
                row.set("STATUS", updatingStatus.equals("active") ? "Active" : "InActive");
                dataObj.updateRow(row);
                AppCreatorUtil.getPersistence().update(dataObj);
            }
            if(status != null && !status.equals(updatingStatus)) {
                SelectQuery selectQuery = new SelectQueryImpl(new Table(staffTableName));
                selectQuery.addSelectColumn(new Column(staffTableName, staffTableName + "_PK"));
                selectQuery.addSelectColumn(new Column(staffTableName, emailColumnName));
                selectQuery.addSelectColumn(new Column(staffTableName, statusColumnName));
                selectQuery.setCriteria(new Criteria(new Column(staffTableName, emailColumnName), emailAddress, 0));
                DataObject dataObj = AppCreatorUtil.getPersistence().get(selectQuery);
                Iterator<Row> rows = dataObj.getRows(staffTableName);
                while(rows.hasNext()) {
                    Row row = rows.next();
                    // Every staff row with this email is updated. An INVITED user who is activated
                    // keeps INVITED rather than ACTIVE.
                    row.set(statusColumnName, updatingStatus.equals("active") ? (myUserConfirmationStatus.equals("INVITED") ? "INVITED" : "ACTIVE") : "IN_ACTIVE");
                    dataObj.updateRow(row);
                }
                AppCreatorUtil.getPersistence().update(dataObj);
            }
            return "success";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "[ZB_UPDATE_USERS_STATUS_MISMATCH] updateUserStatus - EXCEPTION ", e);
            return "failure";
        }
    }

    @Override
    public LinkedHashMap<String, LinkedHashMap<String, String>> getBookingsUserData(String clientScopeId) {
        // On an exception the map built so far is returned, so callers may get a partial result.
        LinkedHashMap<String, LinkedHashMap<String, String>> bookingsDataMap = new LinkedHashMap<>();
        try {
            long count = 0;
            try {
                String emailcolname = null;
                String statuscolname = null;
                ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", clientScopeId);
                ZCApplication zcApp = zohoCreatorBean.getApplication("bookings");
                ZCForm form = zcApp.getForm("STAFF");
                Form_Component emailFormComponent = form.getFormComponentByLabelName("EMAIL");
                emailcolname = emailFormComponent.getColumnName();
                Form_Component statusFormComponent = form.getFormComponentByLabelName("STAFF_STATUS");
                statuscolname = statusFormComponent.getColumnName();

                // The staff table name comes from the form id. For example, form id 12345 gives
                // table "t_12345" with primary key column "t_12345_PK".
                String tableName = "t_" + String.valueOf(form.getFormId());
                SelectQueryImpl tableQuery = new SelectQueryImpl(new Table(tableName));
                tableQuery.addSelectColumn(new Column(tableName, tableName + "_PK"));
                tableQuery.addSelectColumn(new Column(tableName, emailcolname));
                tableQuery.addSelectColumn(new Column(tableName, statuscolname));
                DataObject tableDataObj = AppCreatorUtil.getPersistence(clientScopeId).get(tableQuery);
                Iterator<Row> tableRows = tableDataObj.getRows(tableName);
                while(tableRows.hasNext()) {
                    Row tableRow = tableRows.next();
                    count++;
                    String emailAddress = String.valueOf(tableRow.get(emailcolname));
                    // Table values are normalised to match the lowercased MyUsers status.
                    // "IN_ACTIVE" becomes "inactive", "ACTIVE" becomes "active", and "INVITED" is
                    // counted as active. A null status becomes "null" and is skipped by the check
                    // below.
                    String status = String.valueOf(tableRow.get(statuscolname)).replace("_", "").toLowerCase();
                    if(status.equals("invited")) {
                        status = "active";
                    }
                    if(!emailAddress.equals("") && (status.equals("active") || status.equals("inactive"))) {
                        String myUserConfirmationStatus = "";
                        String myUserStatus = "";
                        // When no MyUsers entity exists, both MyUsers fields stay empty and the
                        // row is reported as a mismatch.
                        Long userId = zohoCreatorBean.getUserIdForEmailId(emailAddress);
                        MyUsers user = zohoCreatorBean.getMyUserEntity(userId);
                        if (user != null) {
                            myUserConfirmationStatus = user.getConfirmationStatus();
                            myUserStatus = (user.getStatus()).toLowerCase();
                        }

                        String iamStatus = "";
                        if(!myUserConfirmationStatus.equals("INVITED")) {
                            Long zuid = (CreatorIAMUtil.getIAMUserObject(emailAddress) != null) ? CreatorIAMUtil.getIAMUserObject(emailAddress).getZuid() : null;
                            if(zuid != null) {
                                ServiceOrgMember serviceOrgMember = IAMProxy.getInstance().getServiceOrgAPI().getMember(AccountsConstants.OrgType.BOOKINGS.getType(), Long.parseLong(clientScopeId), zuid);
                                if(serviceOrgMember != null) {
                                    JSONObject jsonObject = new JSONObject(serviceOrgMember.toString());
                                    // An IS_ACTIVE value of "1" means active and anything else
                                    // inactive. Without an org member, iamStatus stays empty.
                                    iamStatus = "1".equals(jsonObject.getString("IS_ACTIVE")) ? "active" : "inactive";
                                }
                            }
                        }
                        // An INVITED user has no IAM membership to check, so IAM is made equal to
                        // MyUsers and only the table and MyUsers are compared. The reported
                        // iamStatus is blanked for these users.
                        if(myUserConfirmationStatus.equals("INVITED")) {
                            iamStatus = myUserStatus;
                        }
                        if(!status.equals(myUserStatus) || !myUserStatus.equals(iamStatus)) {
                            LinkedHashMap<String, String> resData = new LinkedHashMap<>();
                            resData.put("emailAddress", emailAddress);
                            resData.put("iamStatus", myUserConfirmationStatus.equals("INVITED") ? "" : iamStatus);
                            resData.put("myUserStatus", myUserStatus);
                            resData.put("myUserConfirmationStatus", myUserConfirmationStatus);
                            resData.put("status", status);
                            resData.put("tableName", tableName);
                            resData.put("emailcolname", emailcolname);
                            resData.put("statuscolname", statuscolname);
                            resData.put("userId", String.valueOf(userId));
                            // Only "active" is proposed when the staff table and MyUsers both say
                            // active, IAM does not, and the user is not INVITED. For example,
                            // table active, MyUsers active and IAM inactive gives "active". Every
                            // other mismatch, including IAM active with MyUsers inactive, proposes
                            // "inactive".
                            if(myUserConfirmationStatus.equals("INVITED") || !status.equals("active") || !myUserStatus.equals("active") || iamStatus.equals("active")) {
                                resData.put("updatingStatus", "inactive");
                            } else {
                                resData.put("updatingStatus", "active");
                            }
                            // The map is keyed by email, so a later staff row with the same email
                            // replaces an earlier one.
                            bookingsDataMap.put(emailAddress, resData);
                        }
                    }
                    // Every row counts, including skipped ones. At each 1000th row the loop logs
                    // and sleeps one second, so 5000 staff rows add at least 5 seconds.
                    if(count % 1000 == 0) {
                        LOGGER.log(Level.SEVERE, "[ZB_USER_STATUS_MISMATCH_ADMIN_TOOL] Iterated Staff Count : {0}", count);
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "[ZB_USER_STATUS_MISMATCH_ADMIN_TOOL] EXCEPTION : ", e);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "[ZB_USER_STATUS_MISMATCH_ADMIN_TOOL] SCOPE_ID : " + clientScopeId, e);
        }
        return bookingsDataMap;      
    }
    
    @Override
    public Long getRecordDeletionTime(long scopeId,long formId,long recordLinkId) throws Exception {
        FormDeletedRecordsApiImpl formDeletedRecordsApiImpl=FormDeletedRecordsApiImpl.getInstance();
        // Existence is checked against the Form table by formId alone before the deleted-records
        // lookup.
        if(doesFormExists(formId)) {
            return formDeletedRecordsApiImpl.getRecordDeletedTime(scopeId,formId,recordLinkId);
        }
        else {
            throw new Exception("Invalid FormId provided"); //No I18N
        }
        
    }

    private boolean doesFormExists(long formId) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Form")); //No I18N
        selectQuery.addSelectColumn(new Column("Form", "FORM_ID")); //No I18N
        selectQuery.setCriteria(ZCCriteria.get(new Column("Form", "FORM_ID"), formId, 0)); //No I18N
        try(ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)){
            
            // Only whether any row exists matters, so the first row is enough.
            if(!dataSet.next()) {
                return false;
            }
            return true;
        }
    }

    @Override
    public String updateRole(Long roleId, Long applicationId, String name, String linkName, Long parentRoleId, String level, String description, boolean isPeersEnabled) throws DataAccessException
    {
    	Persistence persistence = AppCreatorUtil.getPersistence();
		Long superAdminUserId = ZCAccountUsers.getInstance().getSuperAdminUserId();
		
		// Name uniqueness is checked per application only when a name is given. On update,
		// resubmitting the role's current name also matches and is rejected.
		if(!name.isEmpty())
		{
			Criteria nameCriteria = ZCCriteria.get(new Column("Roles", "NAME"), name, 0).and(ZCCriteria.get(new Column("Roles", "APPLICATION_ID"), applicationId, 0));
			DataObject dataObject = persistence.get("Roles", nameCriteria);
			if(dataObject != null && !dataObject.isEmpty())
			{
				return "Role name already exists!";
			}
		}
		
		// The parent role must belong to the same application.
		if(parentRoleId != null)
		{
			Criteria parentRoleCriteria = ZCCriteria.get(new Column("Roles", "ROLE_ID"), parentRoleId, 0).and(ZCCriteria.get(new Column("Roles", "APPLICATION_ID"), applicationId, 0));
			DataObject dataObject = persistence.get("Roles", parentRoleCriteria);
			if(dataObject == null || dataObject.isEmpty())
			{
				return "Invalid parentRoleId!";
			}
		}
    	
		// A null roleId creates a new role, and anything else updates it. name, linkName, level
		// and description must not be null, since each is tested with isEmpty.
		if(roleId == null)
		{
			DataObject dob = new WritableDataObject();	    	 
		    Row rolesRow = new Row("Roles");
		    rolesRow.set("APPLICATION_ID", applicationId);
		    rolesRow.set("NAME", name);
		    // The link name defaults to the lowercased name, so "Sales Team" gives "sales team".
		    rolesRow.set("LINK_NAME", (!linkName.isEmpty()) ? linkName : name.toLowerCase());
		    // A role without a parent is always level "1". Otherwise an explicit level wins over
		    // the one derived from the parent.
		    rolesRow.set("LEVEL", (parentRoleId == null) ? "1" : (!level.isEmpty()) ? level : getLevel(parentRoleId));
		    rolesRow.set("PARENT_ROLE_ID", parentRoleId);
		    rolesRow.set("ISPEERROLEDSENABLED", isPeersEnabled);
		    rolesRow.set("DESCRIPTION", description);
		    rolesRow.set("CREATED_BY", superAdminUserId);
		    rolesRow.set("MODIFIED_BY", superAdminUserId);
		    rolesRow.set("CREATED_DATETIME", System.currentTimeMillis());
		    rolesRow.set("MODIFIED_DATETIME", System.currentTimeMillis());
		    dob.addRow(rolesRow);
		    persistence.add(dob);
		    return "Role has been created successfully!";
		}
		else
		{
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Roles"));
			selectQuery.addSelectColumn(new Column("Roles", "ROLE_ID"));
			selectQuery.addSelectColumn(new Column("Roles", "PARENT_ROLE_ID"));
			selectQuery.setCriteria(ZCCriteria.get(new Column("Roles", "ROLE_ID"), roleId, 0).and(ZCCriteria.get(new Column("Roles", "APPLICATION_ID"), applicationId, 0)));
			DataObject roleDObject =  persistence.get(selectQuery);
			if(roleDObject != null && !roleDObject.isEmpty())
			{
				Row roleRow = roleDObject.getFirstRow("Roles");
				
				if(!name.isEmpty())
				{
					roleRow.set("NAME", name);
					if(linkName.isEmpty())
					{
						roleRow.set("LINK_NAME", name.toLowerCase());
					}
				}
				
				// An explicit link name takes priority over the one derived from the new name.
				if(!linkName.isEmpty())
				{
					roleRow.set("LINK_NAME", linkName);
				}
				
				// The parent is always overwritten, so a null parentRoleId makes the role top
				// level. The computed level is then replaced when an explicit level is given.
				roleRow.set("PARENT_ROLE_ID", parentRoleId);
				roleRow.set("LEVEL", (parentRoleId == null) ? "1" : getLevel(parentRoleId));
				
				if(!level.isEmpty())
				{
					roleRow.set("LEVEL", level);
				}
				
				// An empty description leaves the stored one unchanged.
				if(!description.isEmpty())
				{
					roleRow.set("DESCRIPTION", description);
				}
				
				roleRow.set("ISPEERROLEDSENABLED", isPeersEnabled);
				roleRow.set("MODIFIED_BY", superAdminUserId);
				roleRow.set("MODIFIED_DATETIME", System.currentTimeMillis());
				
				roleDObject.updateRow(roleRow);
				persistence.update(roleDObject);
				return "Role has been updated successfully!";
			}
			else
			{
				return "Invalid roleId!";
			}
		}
    }
    

    @Override
    public String deleteProfile(Long profileId) throws DataAccessException
    {
    	Persistence persistence = AppCreatorUtil.getPersistence();
		// A profile is deleted only while no MyAppUsers row refers to it. The check and the delete
		// are separate queries.
		Criteria criteria = ZCCriteria.get(new Column("MyAppUsers", "PROFILE_ID"), profileId, 0);
		DataObject dataObject = persistence.get("MyAppUsers", criteria);
		if(dataObject == null || dataObject.isEmpty())
		{
			DeleteQuery deleteQuery = new DeleteQueryImpl("Profiles");
	        deleteQuery.setCriteria(ZCCriteria.get(new Column("Profiles", "PROFILE_ID"), profileId, 0));
	        persistence.delete(deleteQuery);
	        return "Profile deleted successfully!!!";
		}
		else
		{
			return "Unable to proceed: This profile is currently assigned to other users. Check the associated MyAppUsers entries.";
		}
    }

    @Override
    public String exportBookingsOrgUsersLastAccessedTime(HttpServletResponse response, String scope) {
        try {
            ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", scope);
            ZCApplication zcApp = zohoCreatorBean.getApplication("bookings");
            String appTimeZone = zcApp.getTimeZone();
            // This maps a ZUID to its last access time in epoch milliseconds.
            LinkedHashMap<Long, Long> USERACCESSZUIDMAP = AccessStatUtil.getUsersList("ACTIVE_ACCOUNT_ZUID");

            // Headers are set before the writer is obtained, so the response is served as a CSV
            // download named after the scope.
            response.setContentType("text/csv");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + scope + "_last_accessed_time.csv\"");
            // Construct the SELECT query
            SelectQuery myUsersSelect = new SelectQueryImpl(new Table("MyUsers"));
            myUsersSelect.addSelectColumn(new Column("MyUsers", "USER_ID"));
            myUsersSelect.addSelectColumn(new Column("MyUsers", "EMAIL_ID"));
            myUsersSelect.addSelectColumn(new Column("MyUsers", "ZUID"));
            // Criteria to include ROLE 1 and 4, STATUS Active and InActive, and ZUID greater than 0
            Criteria criteriaRole1And4 = ZCCriteria.get(new Column("MyUsers", "ROLE"), new int[]{1, 4}, 8)
                    .and(ZCCriteria.get(new Column("MyUsers", "STATUS"), new String[]{"Active", "InActive"}, 8))
                    .and(ZCCriteria.get(new Column("MyUsers", "ZUID"), Integer.valueOf(0), 5));
            myUsersSelect.setCriteria(criteriaRole1And4);
            try (CSVWriter csvWriter = new CSVWriter(response.getWriter())) {
                String[] zuids = new String[3];
                zuids[0] = "EMAIL_ID";
                zuids[1] = "LAST_ACCESSED_DATE ( " + appTimeZone + " )";
                zuids[2] = "REMARKS";
                csvWriter.writeNext(zuids);

                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");
                SharedWorkspacesFnBean sharedWorkspacesBean = SharedWorkspacesFnBean.getInstance();
                // The user list is read from the slave data source.
                try (ZCDataSet myUserDataSet = CreatorDataAccess.getDBAccess().getDataSet(myUsersSelect, (new SelectQueryOptions()).setDataSource(DataSource._SLAVE))) {
                    while (myUserDataSet.next()) {
                        // Positions follow the select column order: 2 is EMAIL_ID and 3 is ZUID.
                        // This parse sits outside the per-user try, so a non-numeric ZUID ends the
                        // whole export with "Error".
                        Long zuid = Long.parseLong(String.valueOf(myUserDataSet.getValue(3)));
                        String emailId = String.valueOf(myUserDataSet.getValue(2));
                        // A failure for one user writes an ERROR row and moves on to the next
                        // user.
                        try {
                            if (USERACCESSZUIDMAP.containsKey(zuid)) {
                                Set<Long> sharedWorkspaces = sharedWorkspacesBean.getWorkspacesForUser(zuid);
                                Long timestamp = USERACCESSZUIDMAP.get(zuid);
                                // Parse the long to ZonedDateTime
                                ZonedDateTime dateTime = Instant.ofEpochMilli(timestamp).atZone(ZoneId.of(appTimeZone));
                                String formattedDate = dateTime.format(formatter);
                                String[] userRow = new String[3];
                                userRow[0] = emailId;
                                userRow[1] = formattedDate;
                                // More than one shared workspace for the ZUID marks the user as
                                // MULTIPLE_WORKSPACES.
                                userRow[2] = sharedWorkspaces.size() > 1 ? "MULTIPLE_WORKSPACES" : "SINGLE_WORKSPACE";
                                csvWriter.writeNext(userRow);
                            } else {
                                // Users with no access record still get a row, with an empty date
                                // and remarks.
                                String[] userRow = new String[3];
                                userRow[0] = emailId;
                                userRow[1] = "";
                                userRow[2] = "";
                                csvWriter.writeNext(userRow);
                            }
                        } catch (Exception e) {
                            String[] userRow = new String[3];
                            userRow[0] = emailId;
                            userRow[1] = "";
                            userRow[2] = "ERROR";
                            csvWriter.writeNext(userRow);
                            LOGGER.log(Level.SEVERE, "[FETCH_LAST_ACCESSED_TIME] ERROR WHILE PROCESSING ZUID >> {0}", zuid);
                            LOGGER.log(Level.SEVERE, "[FETCH_LAST_ACCESSED_TIME] STACKTRACE", e);
                        }
                    }
                }
                csvWriter.flush();
            }
            return "Success<br>File Name : " + scope + "_last_accessed_time.csv";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "[FETCH_LAST_ACCESSED_TIME] GENERAL ERROR", e);
            return "Error";
        }
    }

	@Override
	public void exportIdleUsersData(String scopeId, String applicationId, String dateRange, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject requestStatus = new JSONObject();
		requestStatus.put("status","failure");
		response.setContentType("application/json");
		// Status starts as failure and becomes success only after the mail is sent, so any
		// exception inside this block still ends with a failure JSON written below the catch.
		try(ByteArrayOutputStream byteStream = new ByteArrayOutputStream(); OutputStreamWriter writer = new OutputStreamWriter(byteStream); CSVWriter csvWriter = new CSVWriter(writer)){
			// A null or empty applicationId selects account users; otherwise the id must parse as
			// a Long, and a non-numeric id throws inside the try and reports failure.
			Boolean isIAMUserFilter = applicationId == null || StringUtils.isEmpty(applicationId) ? true : false;
			String fileName = (isIAMUserFilter ? "idle users" : "portal idle users") + ".csv";
			List<Long> registryIds = new ArrayList<>();
			List<JSONObject> idleUsersObjList = MonitoringResourceUtil.getMonitoredUsersList(isIAMUserFilter, applicationId != null && StringUtils.isNotEmpty(applicationId) ? Long.valueOf(applicationId) : null, registryIds, null, dateRange, null, false, true);
			
			csvWriter.writeNext(new String[] {"Name", "Email"});
			for(JSONObject idleUsersObj : idleUsersObjList) {
				// getString throws if either key is missing from a row, which fails the whole
				// export rather than skipping that user.
				csvWriter.writeNext(new String[] {idleUsersObj.getString("user_name"), idleUsersObj.getString("email_id") });
			}
			
			// The CSV and stream writers buffer, so they must be flushed before
			// byteStream.toByteArray() or the attachment can come out empty or cut short.
			csvWriter.flush();
			String mailSubject = "Details of inactive users in your account";
			String mailtempType = "MONITORING_INACTIVE_USER_EXPORT";
			String mailTemplate = MailTemplate.getMailTempContent(mailtempType);
			ZCApplication app;
			Properties properties = new Properties();
			// Portal exports use their own template and subject and also fill the application
			// display name, which the account-user template does not take.
			if(!isIAMUserFilter) {
				mailtempType = "MONITORING_INACTIVE_APP_USER_EXPORT";
				mailTemplate = MailTemplate.getMailTempContent(mailtempType);
				mailSubject = "Details of inactive portal users in your account";
				app = MetaManagerBeanImpl.getInstance().getApplication(Long.valueOf(applicationId));
				properties.setProperty("\\{application_display_name}", app.getApplicationDisplayName());
			}
			        
			properties.setProperty("\\{creator_logo_url}","https://cdn.example/images/productlogos/creator.png");
			// Properties rejects null values, so a missing support parameter here throws and the
			// request reports failure.
			properties.setProperty("\\{support_ticket_id}", request.getParameter("af_support_ticket_id"));            
			properties.setProperty("\\{support_initiator_mail}", request.getParameter("supportInitiatorMail"));
			// supportInitiatedDate must be in yyyy-MM-dd form; any other shape, or a missing
			// parameter, throws and reports failure.
			LocalDate supportInitiatedDate = LocalDate.parse(request.getParameter("supportInitiatedDate"), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
			properties.setProperty("\\{support_initiated_date}", MonitoringResourceUtil.formatDateForDaily(supportInitiatedDate, Boolean.TRUE));
			properties.setProperty("\\{attachment_file_name}", fileName);
			properties.setProperty("\\{support_mail_id}", DataModelConstants.SUPPORT_EMAILID);
			properties.setProperty("\\{requested_range_timeline}", MonitoringResourceUtil.formatDateRangeForQuickFilter(dateRange));
			
			String replacedMailTemplate = BusinessUtil.replacePropsInHtml(mailTemplate, properties);

			Vector attachmentList = new Vector();
			Hashtable fileMap = new Hashtable();
			fileMap.put("filecontent", byteStream.toByteArray());
			fileMap.put("filename", fileName);
			fileMap.put("filetype", AppCreatorUtil.getMimeContenType(fileName));
			attachmentList.add(fileMap);

			// The CSV goes only to the account super admin, sent from the support address.
			SendMailUtil.sendUserNotificationMails(DataModelConstants.SUPPORT_EMAILID, Arrays.asList(new String[] { ZCAccountUsers.getInstance().getSuperAdminEmail() }),
					mailSubject, replacedMailTemplate, null, null, "HTML", "Notification", null, "", null, Boolean.FALSE.booleanValue(), attachmentList);
			requestStatus.put("status","success");
		} catch (Exception ex){
			LOGGER.log(Level.SEVERE, "Error while exporting idle users list", ex);
		}
		response.getWriter().write(requestStatus.toString());
		
	}
	
	@Override
	public void toggleMetricsTrackingPreference(String scopeId, boolean preference, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject requestStatus = new JSONObject();
		response.setContentType("application/json");
		
		// Exceptions are not caught here, so a failed update propagates to the caller instead of
		// writing a status.
		requestStatus.put("status", MetricsTrackingPreferenceResource.setMetricsTrackingPreference(preference).toString());
		response.getWriter().write(requestStatus.toString());
		
	}
	
	@Override
	public JSONObject getCustomJSForPortal(String appLinkName) throws MetaException  {
    	JSONObject result = new JSONObject();
    	ZCApplication zcApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
    	PortalCustomJSStorage customJSStorage = PortalCustomJSStorageImpl.newInstance(zcApp.getApplicationId()); 
    	// Every action is tried; one that cannot be read is logged and left out, so the result
    	// holds only readable scripts and is an empty object when none are stored.
    	for(ClientPortalUtil.LIVE_PAGE_ACTION action : ClientPortalUtil.LIVE_PAGE_ACTION.values()) {
    		try(InputStream inputStream = customJSStorage.getPortalCustomJS(action)){
    			String customJs = IOUtils.toString(inputStream,StandardCharsets.UTF_8);
    			result.put(action.getValue(), customJs);
    		} catch (FileAccessException | IOException e) {
				LOGGER.log(Level.SEVERE,"Custom JS not available. Action {0} ", new Object[] {action.getValue()});
			}  		
    	}
    	return result;
    }
    
    @Override
	public void updateCustomJSForPortal(String appLinkName,ClientPortalUtil.LIVE_PAGE_ACTION type, String customJS) throws MetaException, FileAccessException, IOException  {
		ZCApplication zcApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
    	PortalCustomJSStorage customJSStorage = PortalCustomJSStorageImpl.newInstance(zcApp.getApplicationId()); 
		// Closing the stream through try-with-resources is what completes the write; storage and
		// IO errors reach the caller.
		try(OutputStream outputStream = customJSStorage.storePortalCustomJS(type)){
			IOUtils.write(customJS, outputStream, StandardCharsets.UTF_8);
		}
	}
    
    @Override
    public void deleteCustomJSForPortal(String appLinkName,ClientPortalUtil.LIVE_PAGE_ACTION type) throws MetaException, FileAccessException  {
    	ZCApplication zcApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
    	PortalCustomJSStorage customJSStorage = PortalCustomJSStorageImpl.newInstance(zcApp.getApplicationId());
		customJSStorage.deletePortalCustomJS(type);
    }
    
    @Override
	public String changePortalUserEmail(Long applicationId, String oldEmail, String newEmail) throws Exception {
		Long zuid = null;
		String userName = "", name = "";
		SelectQuery userQuery = new SelectQueryImpl(new Table("MyUsers"));
		userQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
		userQuery.addSelectColumn(new Column("MyUsers", "USER_NAME"));
		userQuery.addSelectColumn(new Column("MyUsers", "FIRST_NAME"));
		userQuery.addJoin(new Join("MyUsers", "MyAppUsers", new String[] { "USER_ID" }, new String[] { "USER_ID" },2));
		
		userQuery.setCriteria(ZCCriteria.get(new Column("MyUsers", "EMAIL_ID"), oldEmail, 0)
				.and(ZCCriteria.get(new Column("MyUsers", "ROLE"), Integer.valueOf(6), 0))
				.and(ZCCriteria.get(new Column("MyAppUsers", "APPLICATION_ID"),applicationId,0)));

		try (ZCDataSet zcDataSet = CreatorDataAccess.getDBAccess().getDataSet(userQuery);) {
			// If several rows match, the last one read wins.
			while (zcDataSet.next()) {
				zuid = (Long) zcDataSet.getValue("ZUID");
				userName = (String) zcDataSet.getValue("USER_NAME");
			}
		}
		if (zuid == null) {
			return "User does not exist with the old email!";
		}
		// With this feature on, the new email's domain is refused when some user already owns it,
		// unless it is a public mail domain.
		if(FeatureUtil.isFeatureEnabled(521)){
			String domain = ShareUtil.getDomainName(newEmail);
			if (!ClientPortalUtil.publicDomains.contains(domain) && ClientPortalUtil.isUserDomainExists(domain)) {
				return "Restricted Domain Error!";
			}
		}
		ZCApplication zcApplication = MetaManagerBeanImpl.getInstance().getApplication(applicationId);
		Customer_Portals portalObj = zcApplication.getCustomerPortalEntity();
		Long iamPortalId = portalObj.getIamPortalId();
		IAMClientPortal clientPortalAPI = IAMIntegrator.getInstance().getClientPortal(iamPortalId, AppCreatorUtil.getZohoSpaceId());
		Long newUserZuid = ClientPortalUtil.getPortalUserZuid(zcApplication.getApplicationId(), newEmail);
		if (newUserZuid != null) {
			return "User already exists with the new email!";
		}
		Long adminUserId = portalObj.getAdministrator();
		String administrator = AppCreatorAuthUtil.getUserName(adminUserId);
		String appLinkName = zcApplication.getApplicationLinkName();
		String subDomain = ClientPortalUtil.getPortalSubdomain(appLinkName, AppCreatorUtil.getZohoSpaceId().toString());
		TemplateMessageProto.TemplateMessage templateMessage = ClientPortalUtil.getEmailTemplate(subDomain,appLinkName,zcApplication.getApplicationName(),administrator,iamPortalId,newEmail,name, ClientPortalUtil.TEMPLATE_CHANGEEMAIL_INVITE, SecurityUtil.getCurrentRequest());
		// name is still empty here, so the invite and the new IAM user carry no display name.
		newUserZuid = clientPortalAPI.addPortalUserByEmailId(name,newEmail,templateMessage,true);
		
		// The new IAM user is created before the old one is deleted, so a failed add leaves the
		// old user and its MyUsers row untouched.
		if (newUserZuid == null) {
			return "Error occurred while adding a portal user with the new email in IAM!";
		}
		clientPortalAPI.deletePortalUser(zuid);
		UpdateQuery updateQuery = new UpdateQueryImpl("MyUsers");
		
		// The MyUsers row is found by the old ZUID and moved to the new one; the status returns to
		// INVITED because the new account has only been invited.
		updateQuery.setCriteria(new Criteria(new Column("MyUsers", "ZUID"), zuid, 0));
		updateQuery.setUpdateColumn("ZUID", newUserZuid);
		updateQuery.setUpdateColumn("EMAIL_ID", newEmail);
		updateQuery.setUpdateColumn("CONFIRMATION_STATUS", "INVITED");
		ZohoCreatorUtil.getPersistence().update(updateQuery);
		
		String adminEmailId = AppCreatorAuthUtil.getUserEmailId(adminUserId);
		// The portal's own sender address is used when set, otherwise the administrator's email;
		// replies go to the same address.
		String sender = portalObj.getFromEmail() != null ? portalObj.getFromEmail() : adminEmailId;
		String replyto = sender;
		Map<String, Object> valuesMap = ClientPortalUtil.getFieldValueMap(iamPortalId,subDomain,appLinkName,zcApplication.getApplicationName(),administrator,oldEmail,userName);
		valuesMap.put("Portal.ADMIN_EMAIL_ID", adminEmailId);
		valuesMap.put("User.OLD_EMAIL", oldEmail);
		valuesMap.put("User.NEW_EMAIL", newEmail);
		// The timestamp in the notice follows the application's date format and time zone, not the
		// server's.
		SimpleDateFormat DateFormat = new SimpleDateFormat(zcApplication.getDateFormat());
		DateFormat.setTimeZone(TimeZone.getTimeZone(zcApplication.getTimeZone()));
		String dateTime = DateFormat.format(new Date());
		valuesMap.put("DATETIME", dateTime);
		JSONObject contentJson = ClientPortalUtil.getDefaultEmailTemplateJson(ClientPortalUtil.TEMPLATE_CHANGEEMAIL_NOTIF,SecurityUtil.getCurrentRequest());
		String templatemessage = contentJson.getString("message");
		String subject = contentJson.getString("subject");
		
		templatemessage = ContentGenerationUtil.getInstance().getValueString(valuesMap, templatemessage);
		subject = ContentGenerationUtil.getInstance().getValueString(valuesMap, subject);
		
		// The change notice goes to the old address, so its owner learns of the move.
		SendMailUtil.sendUserNotificationMails(sender, oldEmail, subject, templatemessage, null, replyto, "HTML", "Notification", SecurityUtil.getCurrentRequest(), zuid.toString(), null, false);
		return "Email has been changed successfully!";
	}
    
	/**
	 * Returns "level|count". The query loads the parent role together with its direct children, so
	 * count is children plus one: a parent at level "2" with three children gives "2|4". When the
	 * parent does not exist the result is "1|0".
	 */
	public String getLevel(Long parentRoleId) throws DataAccessException {
		String parentLevel = "1";
		int siblingsCount = 0;
		SelectQuery query = new SelectQueryImpl(new Table("Roles"));
		query.addSelectColumn(new Column("Roles", "ROLE_ID"));
		query.addSelectColumn(new Column("Roles", "LEVEL"));
		query.addSelectColumn(new Column("Roles", "PARENT_ROLE_ID"));
		Criteria criteria = new Criteria(new Column("Roles", "PARENT_ROLE_ID"), parentRoleId, 0);
		criteria = criteria.or(new Criteria(new Column("Roles", "ROLE_ID"), parentRoleId, 0));
		query.setCriteria(criteria);
		DataObject dob = AppCreatorUtil.getPersistence().get(query);
		Row row = dob.getRow("Roles", new Criteria(new Column("Roles", "ROLE_ID"), parentRoleId, 0));
		if (row != null) {
			parentLevel = (String) row.get("LEVEL");
			// Taken only once the parent row is found, so a lookup that matched children alone
			// still reports zero.
			siblingsCount = dob.size("Roles");
		}
		return parentLevel + "|" + siblingsCount;
	}
	
	@Override
	public String deleteRole(Long roleId) throws DataAccessException {
		Persistence persistence = AppCreatorUtil.getPersistence();
		Criteria myAppUsersCriteria = ZCCriteria.get(new Column("MyAppUsers", "ROLE_ID"), roleId, 0);
		DataObject dataObject = persistence.get("MyAppUsers", myAppUsersCriteria);
		// A role held by any app user cannot be deleted.
		if (dataObject != null && !dataObject.isEmpty()) {
			return "Unable to proceed: This role is currently assigned to other users. Check the associated MyAppUsers entries.";
		}
		Table baseTable = new Table("Sharing_Rules");
		// Unique_Resources is joined twice under separate aliases so the criteria can test the
		// role on both the sharing side and the receiving side of the same rule.
		Table urFromTable = new Table("Unique_Resources", "share_from");
		Table urToTable = new Table("Unique_Resources", "share_to");

		SelectQuery selectQuery = new SelectQueryImpl(baseTable);
		selectQuery.addSelectColumn(new Column("Sharing_Rules", "SHARING_RULE_ID"));
		selectQuery.addSelectColumn(new Column(urFromTable.getTableAlias(), "RESOURCE_ID"));
		selectQuery.addSelectColumn(new Column(urToTable.getTableAlias(), "RESOURCE_ID"));
		selectQuery.addJoin(new Join(baseTable, urFromTable, new String[] { "SHARE_FROM_ID" }, new String[] { "RESOURCE_ID" }, 2));
		selectQuery.addJoin(new Join(baseTable, urToTable, new String[] { "SHARE_TO_ID" }, new String[] { "RESOURCE_ID" }, 2));
		selectQuery
				.setCriteria(ZCCriteria.get(new Column(urFromTable.getTableAlias(), "ROLE_ID"), roleId, 0)
				.or(ZCCriteria.get(new Column(urToTable.getTableAlias(), "ROLE_ID"), roleId, 0)));
		DataObject sharingRuleDO = persistence.get(selectQuery);
		// A role named on either side of any sharing rule blocks the delete.
		if (sharingRuleDO != null && !sharingRuleDO.isEmpty()) {
			return "Unable to proceed: This role is currently involved in data sharing!";
		}
		// Only the Roles row itself is removed once both checks pass.
		DeleteQuery deleteQuery = new DeleteQueryImpl("Roles");
		deleteQuery.setCriteria(ZCCriteria.get(new Column("Roles", "ROLE_ID"), roleId, 0));
		persistence.delete(deleteQuery);

		return "Role has been deleted successfully!";
	}

    @Override
    public JSONObject migrateSkillsToDB() throws Exception {
        JSONObject result = new JSONObject();
        JSONArray successSkills = new JSONArray();
        JSONArray failedSkills = new JSONArray();
        
        AgentRepo fileRepo = AgentRepo.getFileInstance();
        AgentRepo dbrepo = AgentRepo.getDBInstance();
        
        // 1. Fetch all skills from File Repo
        List<AISkill> skills = fileRepo.findAllSkills(true);
        LOGGER.log(Level.SEVERE, "skills : {0}", skills);
        
        // Each skill has its own try, so one failing skill does not stop the rest. The result
        // always has both "success" and "failed" arrays, and either may be empty.
        for (AISkill skill : skills) {
            JSONObject eachSkill = new JSONObject();
            LOGGER.log(Level.SEVERE, "Migration Started - Skill Link Name : {0}", skill.getAISkillLinkName());
            // The DB tool list is reloaded inside this try for every skill. A tool saved while
            // migrating an earlier skill is therefore matched, not created again, when a later
            // skill uses the same reference function.
            try {
                // tools
                List<AITool> dbTools = dbrepo.getAllTools();
                
                List<AITool> tools = skill.getToolsList();
                
                for (AITool tool : tools) {
                    Long referencefunctionID = tool.getAIToolId();
                    tool.getName();
                    Long newtoolID = null;
                    String linkName = "";
                    boolean isExistingTool = false;
                    
                    for (AITool dbtool : dbTools) {
                        Long dbtoolFuncID = dbtool.getReferenceFunctionId();
                        
                        LOGGER.log(Level.SEVERE, "Checking : If Existing Tool Found : {0} {1}", new Object[] {dbtoolFuncID, referencefunctionID});
                        
                        // A DB tool whose reference function id is null throws here. The catch
                        // below then puts the whole skill in the failed list.
                        if (dbtoolFuncID.equals(referencefunctionID)) {
                            // Fetching Existing Tool ID From Functions
                            newtoolID = dbtool.getAIToolId();
                            linkName = dbtool.getLinkname();
                            isExistingTool = true;
                            
                            LOGGER.log(Level.SEVERE, "Existing Tool Found - Tool Link Name : {0} {1}", new Object[] {linkName, newtoolID});
                            
                            break;
                        }
                    }
                    
                    if (!isExistingTool) {
                        // setting linkName
                        linkName = SkillCreation.generateLinkName(tool.getName(), "tool");
                        tool.setLinkname(linkName);
                        
                        // create tool
                        newtoolID = dbrepo.saveTool(tool);
                    }
                    
                    // update toolID
                    if (newtoolID != null) {
                        // The file-repo id is replaced by the DB id in place. updatSkillTools
                        // receives these same objects, so the skill is linked to DB tool rows.
                        tool.setAIToolId(newtoolID);
                    }
                    
                    // update link name
                    if (linkName != "") {
                        tool.setLinkname(linkName);
                    }
                }
                
                // create skill and associated tools
                dbrepo.saveSkillBasicInfo(skill);
                // The order is basic info, then tool links, then status. Any step that throws
                // sends the skill to the failed list, and this method does not undo the steps that
                // already ran.
                dbrepo.updatSkillTools(skill, tools);
                dbrepo.updateSkillStatus(skill.getAISkillLinkName(), 2);
                
                // add to success list
                eachSkill.put("name", skill.getAISkillName());
                eachSkill.put("linkname", skill.getAISkillLinkName());
                eachSkill.put("instruction", skill.getInstructions());
                eachSkill.put("status", skill.getStatus());
                successSkills.put(eachSkill);
                
                LOGGER.log(Level.SEVERE, "Migration Ended - Skill Link Name : {0}", skill.getAISkillLinkName());
            } catch (Exception e) {
                // add to failed list
                eachSkill.put("name", skill.getAISkillName());
                eachSkill.put("linkname", skill.getAISkillLinkName());
                failedSkills.put(eachSkill);

                LOGGER.log(Level.SEVERE, "Migration Failed - Skill Link Name : {0}", skill.getAISkillLinkName());
                LOGGER.log(Level.SEVERE, "Migration Failed -  Exception : {0}", e);
            }
        }
        
        result.put("success", successSkills);
        result.put("failed", failedSkills);
        
        return result;
    }
    
    @Override
    public JSONArray fetchAllSkills(String type) throws Exception {
        JSONArray metaDetails = new JSONArray();
        List<AISkill> skills;
        
        // Any type other than exactly "db" reads the file repo. A null type throws before either
        // repo is read.
        if (type.equals("db")) {
            skills = AgentRepo.getDBInstance().findAllSkills(true);
        } else {
            skills = AgentRepo.getFileInstance().findAllSkills(true);
        }
        
        for (AISkill skill : skills) {
            JSONObject basic_details = new JSONObject();
            basic_details.put("name", skill.getAISkillName());
            basic_details.put("linkname", skill.getAISkillLinkName());
            basic_details.put("instruction", skill.getInstructions());
            basic_details.put("status", skill.getStatus());
            
            JSONObject tools = new JSONObject();
            List<AITool> toolList = skill.getToolsList();
            JSONArray toollist = new JSONArray();

            for (AITool tool : toolList) {
                JSONObject toolStatus = new JSONObject();
                toolStatus.put("status", tool.getStatus());
                toolStatus.put("name", tool.getName());
                toolStatus.put("description", tool.getDescription());
                // A tool with a null reference function id or a null tool id throws here or below,
                // and fails the whole listing.
                toolStatus.put("functionID", tool.getReferenceFunctionId().toString());
                toolStatus.put("functionName", tool.getReferenceFunctionName());
                
                // Tools are keyed by their id string, so two tools with the same id keep only the
                // later one.
                tools.put(tool.getAIToolId().toString(), toolStatus);
                
                List<AITool.AIToolParameter> params = tool.getParameters();
                JSONObject paramsObj = new JSONObject();

                for (AITool.AIToolParameter param : params) {
                    JSONObject paramObj = new JSONObject();
                    
                    paramObj.put("description", param.getDescription());
                    paramObj.put("name", param.getParamName());
                    
                    // Parameters are keyed by id string, and a repeated id keeps the last
                    // parameter.
                    paramsObj.put(param.getParamId().toString(), paramObj);
                }

                toolStatus.put("params", paramsObj);
                
                toollist.put(toolStatus);
            }
            
            JSONObject aiSkillsStatus = new JSONObject();
            aiSkillsStatus.put("basic_details", basic_details);
            aiSkillsStatus.put("tools", tools);
            metaDetails.put(aiSkillsStatus);
        }
        
        return metaDetails;
    }

    @Override
    public String installDevZoneApp(String developerScopeID, Long developerAppID, Long loginZUID, String clientScopeID, String increaseTimeOut) throws Exception{
        StringBuilder resultBuilder = new StringBuilder();
        // The task is scheduled to run 120 * 1000 ms, which is two minutes, after this call.
        long execTime = System.currentTimeMillis() + (120 * 1000); 
        SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
        zcSystemSchedule.addScheduleInput("DEVELOPERSCOPEID", "STRING",developerScopeID);
        zcSystemSchedule.addScheduleInput("CLIENTSCOPEID", "STRING", clientScopeID);
        // String.valueOf on a null Long passes the text "null" as the input.
        zcSystemSchedule.addScheduleInput("DEVELOPERAPPID", "LONG", String.valueOf(developerAppID));
        zcSystemSchedule.addScheduleInput("LOGINZUID", "LONG", String.valueOf(loginZUID));
        zcSystemSchedule.addScheduleInput("ISDEVELOPERTOCLIENT", "STRING", "true");
        // Only the exact, case-sensitive "Yes" selects 60*60 = 3600. Anything else, including
        // null, gives 30*60 = 1800.
        if(increaseTimeOut != null && increaseTimeOut.equals("Yes")){
            zcSystemSchedule.setTxnTimeOut(60*60);
        }
        else{
            zcSystemSchedule.setTxnTimeOut(30*60);
        }
        Long scheduleId = zcSystemSchedule.create("DelugeScriptImportTask", "com.zoho.creator.task.DelugeScriptImport", execTime);
        // The returned text holds HTML tags, so it is meant to be shown as markup.
        resultBuilder.append("Schedule Id :: ").append(scheduleId).append(".<br> Please check <b>teschedule</b> logs for the corresponsing scheduleId to know the status of Developer to Client publish."); 
        return resultBuilder.toString();
    }

    @Override
    public String  modifyContactEmail(String devScopeId, Long contactId, String email) throws Exception{
        Persistence devPers = ZohoCreatorUtil.getPersistence(devScopeId);
        SelectQuery conQuery = new SelectQueryImpl(new Table("Contact"));
        // The criteria match a single contact id, and only the row fetched by it is changed.
        conQuery.setCriteria(ZCCriteria.get(new Column("Contact","CONTACT_ID"),contactId,0));
        conQuery.addSelectColumn(new Column("Contact","CONTACT_ID"));
        DataObject conDobj = devPers.get(conQuery);
        Row conRow = conDobj.getRow("Contact");
        conRow.set("EMAIL_ID", email);
        conDobj.updateRow(conRow);
        devPers.update(conDobj);
        return "Success";
    }

    @Override
    public String  modifyServiceAccountContactEntry(String devScopeId, Long serviceContactId, Long zuid, int status) throws Exception{
        Persistence devPers = ZohoCreatorUtil.getPersistence(devScopeId);
        SelectQuery serAccConQuery = new SelectQueryImpl(new Table("Service_Account_Contact"));
        serAccConQuery.setCriteria(ZCCriteria.get(new Column("Service_Account_Contact","SERVICE_CONTACT_ID"),serviceContactId,0));
        serAccConQuery.addSelectColumn(new Column("Service_Account_Contact","SERVICE_CONTACT_ID"));
        serAccConQuery.addSelectColumn(new Column("Service_Account_Contact","SERVICE_ACCOUNT_ID"));
        DataObject serAccConDObj = devPers.get(serAccConQuery);
        Row serAccConRow = serAccConDObj.getRow("Service_Account_Contact");
        serAccConRow.set("STATUS", status);
        serAccConRow.set("ZUID", zuid);
        serAccConDObj.updateRow(serAccConRow);
        devPers.update(serAccConDObj);
        return "Success";
    }
    
    
    @Override
    public String  deleteContactEntry(String devScopeId, Long contactId) throws Exception{
        Persistence devPers = ZohoCreatorUtil.getPersistence(devScopeId);
        SelectQuery query = new SelectQueryImpl(new Table("Contact"));
        query.setCriteria(ZCCriteria.get(new Column("Contact","CONTACT_ID"),contactId,0));
        query.addSelectColumn(new Column("Contact","CONTACT_ID"));
        DataObject dobj = devPers.get(query);
        Row row = dobj.getRow("Contact");
        dobj.deleteRow(row);
        devPers.update(dobj);
        return "Success";
    }
    
	@Override
	public String deleteMyAppUserEntry(String clientScopeId, Long userId) throws Exception {
		Persistence clientPers = ZohoCreatorUtil.getPersistence(clientScopeId.toString());
		ZohoCreatorBean cliZCBeanST = AppCreatorUtil.getZohoCreatorBeanST(clientScopeId.toString());
        // The application is looked up by the link name "bookings" in the client scope. Only this
        // user's entry for that application is deleted.
        long appId = cliZCBeanST.getApplicationId("bookings");
		SelectQuery appUserQuery = new SelectQueryImpl(new Table("MyAppUsers"));
        appUserQuery.addSelectColumn(new Column("MyAppUsers", "MYAPPUSER_ID"));
        Criteria appUserCriteria = ZCCriteria.get(new Column("MyAppUsers","USER_ID"),userId,0);
        // Both conditions must match, so entries the same user has in other applications stay.
        appUserCriteria = appUserCriteria.and(ZCCriteria.get(new Column("MyAppUsers","APPLICATION_ID"), Long.valueOf(appId),0));
        appUserQuery.setCriteria(appUserCriteria);
        DataObject appUserDObj = clientPers.get(appUserQuery);
        Row appUserRow = appUserDObj.getRow("MyAppUsers");
        appUserDObj.deleteRow(appUserRow);
        clientPers.update(appUserDObj);
		return "Success";
	}

	@Override
	public String addISACuser(JSONObject userJson) throws Exception {
		try {
			// optString gives "" for a missing key, so absent fields reach the builder as empty
			// strings, not null.
			String email =userJson.optString("email");
			String firstName=userJson.optString("firstname");
			String lastName=userJson.optString("lastname");
			// Users added here always get the USER role.
			OrgUser.Role Role=OrgUser.Role.USER;
			boolean notificationEnable =false;
	        // Notifications are turned off, so the user is added without being notified by this
	        // call.
	        NotificationConfig notificationConfig = NotificationConfigImpl.newBuilder(notificationEnable).build();
	        Configuration configuration = ConfigurationImpl.newBuilder().withNotificationConfig(notificationConfig).build();
	        OrgUser.Builder builder = new OrgUser.Builder();
	        builder.withEmail(email);
	        builder.withFirstName(firstName);
	        builder.withLastName(lastName);
	        builder.withRole(Role);
	        OrgUserFnBean orgUserFnBean = AuthManager.getOrgUserFnBean();
	        orgUserFnBean.addUserWithPrivileges(builder.build(), configuration);
			return "success";
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage());
			LOGGER.log(Level.SEVERE, "User Addition Failed -  Exception : {0}", e);
			return "failure";
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public JSONArray getISACusers() throws Exception {
		OrgUser.CoreFilter.Builder builder = (OrgUser.CoreFilter.Builder) OrgUser.Filter
				.newBuilder(OrgUser.Filter.Type.CORE_FILTER);
		// Only this one query is run, and no further pages are requested.
		OrgUser.Query query = OrgUser.Query.newBuilder(1, 50).withFilter(builder.build()).build();
		OrgUserFnBean orgUserFnBean = AuthManager.getOrgUserFnBean();
		OrgUser.UserResultSet userResultSet = orgUserFnBean.getUsers(query);
		new JSONObject();
		List<?> userBeanList = userResultSet.getUserBeans();
		JSONArray userArray = new JSONArray();
		// A null or empty bean list returns an empty array.
		if (Objects.nonNull(userBeanList) && !userBeanList.isEmpty()) {
			Object userBean = userBeanList.get(0);
			// the bean type depends on the user store, so the first entry decides how the list is read
			if (userBean instanceof UserBean) {
				 ((List<UserBean>) userBeanList).forEach(bundleOrgUserBean -> {
					JSONObject userJson1 = new JSONObject();
					userJson1.put("email_id", bundleOrgUserBean.getEmailId());
					// A missing first or last name shows as "null" in the text, for example "Ann
					// null".
					userJson1.put("display_name", bundleOrgUserBean.getFirstName() + " " + bundleOrgUserBean.getLastName());
					userJson1.put("status", bundleOrgUserBean.getStatus());
					userArray.put(userJson1);
				 });
			} else if (userBean instanceof MyUsersProcessor.UserBean) {
				((List<MyUsersProcessor.UserBean>) userBeanList).forEach(coreOrgUserBean -> {
				JSONObject userJson1 = new JSONObject();
					userJson1.put("email_id", coreOrgUserBean.getEmailId());
					userJson1.put("display_name", coreOrgUserBean.getFirstName() + " " + coreOrgUserBean.getLastName());
					userJson1.put("status", coreOrgUserBean.getStatus());
					userArray.put(userJson1);
				});
			}
		}
		return userArray;
	}

	@Override
	public boolean deleteISACuser(String email) throws Exception {
		// A null email returns false without touching any user store. Otherwise true is returned
		// once deleteUser returns.
		if (email != null) {
			Long userId = ZCAccountUsers.getInstance().getUserIdFromEmailid(email);
			OrgUserFnBean orgUserFnBean = AuthManager.getOrgUserFnBean();
			orgUserFnBean.deleteUser(userId);
			return true;
		}
		return false;
	}

	@Override
	public void enablePortalSaml(long portalId, long applicationId, String iamPortalId, String loginUrl,
			String logoutUrl, String publicKey, String algorithm) throws Exception {

		PortalSettingsHelper.getInstance().enablePortalSAML(portalId, applicationId, iamPortalId, loginUrl, logoutUrl,
				publicKey, algorithm);

	}

	@Override
	public void deletePortalSAML(long portalId, long applicationId, String iamPortalId) throws Exception {

		PortalSettingsHelper.getInstance().deletePortalSAML(portalId, applicationId, iamPortalId);
	}
}
