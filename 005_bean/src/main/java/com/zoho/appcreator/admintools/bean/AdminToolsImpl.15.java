/*
 * Runs one-off admin operations against integration and environment data. It turns environments
 * on, rewrites the checkout connection's organisation settings through two persistence queries,
 * and reports on integration forms and connection references. It also runs connector APIs and
 * actions through TaskExecutor, renders a datasource template and reads daily or monthly task
 * usage. Each method stands alone and shares no state beyond the logger. Most return JSON that
 * signals outcome through "status" or "cause" keys, though the key set differs per method.
 */
package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.taskusage.DailyDateCriteria;
import com.adventnet.appcreator.taskusage.DailyTaskUsageApi;
import com.adventnet.appcreator.taskusage.MonthlyDateCriteria;
import com.adventnet.appcreator.taskusage.MonthlyTaskUsageApi;
import com.adventnet.appcreator.taskusage.TaskUsageEnums;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.admintools.dao.AppDao;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.entitymodel.BeanPredicate;
import com.zoho.creator.entitymodel.appcreator.Application_Connection;
import com.zoho.creator.entitymodel.appcreator.Catered_Connected_Service;
import com.zoho.creator.entitymodel.appcreator.Integration_Service_Module;
import com.zoho.creator.functionbean.util.FnBeanEnums;
import com.zoho.creator.iengine.constants.AppComponent;
import com.zoho.creator.iengine.constants.ConnectionConstants;
import com.zoho.creator.iengine.constants.Connections;
import com.zoho.creator.iengine.dao.action.ZCIntegServiceAction;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dao.connection.ZCConnections;
import com.zoho.creator.iengine.dao.connector.ZCConnector;
import com.zoho.creator.iengine.dao.connector.ZCConnectorApi;
import com.zoho.creator.iengine.dao.datasource.ZCDataSource;
import com.zoho.creator.iengine.dao.service.ZCIntegService;
import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.dto.ModuleFieldInfo;
import com.zoho.creator.iengine.dto.connection.ConnectionAuthInfo;
import com.zoho.creator.iengine.dto.connection.ConnectionBasicInfo;
import com.zoho.creator.iengine.executor.TaskExecutor;
import com.zoho.creator.iengine.integrator.zohocheckout.PaymentSettingIntegrator;
import com.zoho.creator.iengine.query.ServiceModuleQuery;
import com.zoho.creator.ipaas.creatorutil.DSUtil;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.metaobject.integration.connection.ConnectionReferenceMetaImpl;
import com.zoho.creator.newmigration.util.MigrationUtil;
import com.zoho.creator.service.util.ServiceCreatorUtils;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Template;
import java.io.StringWriter;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {

	/**
	 * Both logger fields refer to the same Logger instance, so the methods log through out and
	 * LOGGER interchangeably.
	 */
	private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());
	private static final Logger LOGGER = out;
	
	@Override
	public void toggleEnvironments() throws Exception {
		// The super admin zuid is logged and passed as the acting user when environments are
		// switched on.
		Long loginUserZUId = MetaManagerBeanImpl.getInstance().getSuperAdminZuid();
		LOGGER.log(Level.INFO,"Login Zuid :: {0} ",new Object[]{loginUserZUId});
		// Only enables, and only when currently disabled, so calls after the first do nothing;
		// nothing here ever disables environments.
		if (!EnvironmentUtil.isEnvironmentsEnabled()) {
			EnvironmentUtil.enableEnvironments(loginUserZUId);
		}
	}

	@Override
	public String checkEnvironments() {
		// Yields "Environments Enabled" or "Environments Disabled" from the current flag.
		return "Environments "+(EnvironmentUtil.isEnvironmentsEnabled()?"Enabled":"Disabled");
	}
	
	@Override
	public String changeCheckoutOrgDetails(String orgId,String country,String baseCurrency,boolean downgradeOldOrg) throws Exception {
		String resultContent="";
		// The public checkout system connector supplies a version id and link name, which identify
		// its connected service in the first query.
		ZCConnector checkoutConnector = ZCConnector.getInstance(ZCIntegService.ProvisionType.PUBLIC,Connections.SystemService.ZOHOCHECKOUT.getConnectorLinkName());
		Long checkoutVersionId = checkoutConnector.getVersionId();
		String checkoutVersionLinkName = checkoutConnector.getLinkName();
		// All three values must be non-empty; otherwise no query runs and the empty string is
		// returned.
		if(StringUtils.isNotEmpty(orgId) && StringUtils.isNotEmpty(country) && StringUtils.isNotEmpty(baseCurrency)) {
			Persistence persistence = AppCreatorUtil.getPersistence();
			SelectQuery connectedServiceQuery = new SelectQueryImpl(new Table("Connected_Service"));
			connectedServiceQuery.addSelectColumn(new Column(null, "*"));
			connectedServiceQuery.addJoin(Catered_Connected_Service.getConnectedServiceIdJoin(1));
			// A connected service matches either by the connector's version id or through a
			// catered entry carrying the connector's link name.
			Criteria connectedServiceCri = ZCCriteria.get(new Column("Connected_Service", "VERSION_ID"), checkoutVersionId, 0);
			connectedServiceCri = connectedServiceCri.or(ZCCriteria.get(new Column("Catered_Connected_Service", "LINK_NAME"), checkoutVersionLinkName, 0));
			connectedServiceQuery.setCriteria(connectedServiceCri);
			DataObject connectedServiceDObj = persistence.get(connectedServiceQuery);
			
			// Prefer the catered service entry; fall back to the plain connected service
			Row cateredConnectedServiceRow = connectedServiceDObj.getRow("Catered_Connected_Service");
			// A catered row wins when present; otherwise the code expects a plain
			// Connected_Service row to exist, since getLong is called on it directly.
			Long checkoutConnectedServiceId = null;
			if(cateredConnectedServiceRow!=null) {
				checkoutConnectedServiceId = cateredConnectedServiceRow.getLong("CONNECTED_SERVICE_ID");
			}
			else {
				Row connectedServiceRow = connectedServiceDObj.getRow("Connected_Service");
				checkoutConnectedServiceId = connectedServiceRow.getLong("CONNECTED_SERVICE_ID");
			}
			
			// The second query walks Connection_Details to its configuration, connected service
			// and environment rows, keeping only system-type connections of the checkout service
			// found above.
			SelectQuery query = new SelectQueryImpl(new Table("Connection_Details"));
	        query.addSelectColumn(new Column("Connection_Details","CONNECTION_ID"));
	        query.addSelectColumn(new Column("Connector_Configuration","CONNECTOR_CONFIG_ID"));
	        query.addSelectColumn(new Column("Connected_Service","CONNECTED_SERVICE_ID"));
	        query.addSelectColumn(new Column("Connection_Environment","CONNECTION_ENVIRONMENT_ID"));
	        query.addJoin(new Join("Connection_Details","Connector_Configuration",new String[]{"CONNECTOR_CONFIG_ID"},new String[] {"CONNECTOR_CONFIG_ID"},2));
	        query.addJoin(new Join("Connector_Configuration","Connected_Service",new String[]{"CONNECTED_SERVICE_ID"},new String[] {"CONNECTED_SERVICE_ID"},2));
	        query.addJoin(new Join("Connection_Details","Connection_Environment",new String[]{"CONNECTION_ID"},new String[] {"CONNECTION_ID"},2));
	        Criteria cri = ZCCriteria.get(new Column("Connected_Service","CONNECTED_SERVICE_ID"), checkoutConnectedServiceId, 0);
	        cri = cri.and(ZCCriteria.get(new Column("Connection_Details", "TYPE"),Integer.valueOf(ZCConnection.ConnectionType.SYSTEM.getValue()), 0));
	        query.setCriteria(cri);
	        DataObject dataObj = persistence.get(query);
	        // Only the first Connection_Environment row is updated; with no row nothing is written
	        // and the empty string is returned.
	        Row row = dataObj.getRow("Connection_Environment");
	        if(row!=null) {
	        	JSONObject configParams =  new JSONObject();
	        	// When downgradeOldOrg is set, the integrator is told to deactivate the
	        	// integration before the new organisation settings are written.
	        	if(downgradeOldOrg){
	        		JSONObject params = new JSONObject();
	        		params.put("deactivate_integration", true);
	        		PaymentSettingIntegrator paymentSettingIntegrator = PaymentSettingIntegrator.getInstance();
					paymentSettingIntegrator.doOrgConfigurationChanges(params);
	        	}
	        	
	        	configParams.put(ConnectionConstants.ConfigParam.ORGANIZATION_ID.getKey(), orgId);
	        	configParams.put(ConnectionConstants.ConfigParam.CURRENCY_CODE.getKey(), baseCurrency);
	        	configParams.put(ConnectionConstants.ConfigParam.COUNTRY.getKey(), country);
	        	// The whole CONFIGURATION_PARAMS value is replaced by a new object holding only
	        	// organisation id, currency code and country, so any other keys previously stored
	        	// are dropped.
	        	row.set("CONFIGURATION_PARAMS", configParams);
	        	dataObj.updateRow(row);
	            AppCreatorUtil.getPersistence().update(dataObj);
	            resultContent="Updated Successfully";
	        }
		}
    	
		return resultContent;
	}
	
	@Override
	public JSONObject getIntegrationFormDatasourceInfo(Long formId) throws Exception {
		JSONObject response = new JSONObject();
		ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		if(form.isThirdpartyForm()) {
			JSONObject infoResponse = new JSONObject();
			Long datasourceId = form.getServiceModuleId();
			ZCDataSource datasource = ZCDataSource.getInstance(datasourceId);
			infoResponse.put("datasource", datasource.getCompleteJSON());
			JSONObject datasourceFieldsResponse = new JSONObject();
			List<ModuleFieldInfo> datasourceFields = datasource.getFieldsDto(null);
			for(ModuleFieldInfo datasourceField : datasourceFields) {
				// Fields are keyed by their id string, so two fields with the same id would leave
				// only the later one.
				datasourceFieldsResponse.put(datasourceField.getId().toString(), datasourceField.getJSON());
			}
			infoResponse.put("datasourceFields", datasourceFieldsResponse);
			JSONArray formFields = new JSONArray();
			Iterator<ZCFormField> fields = form.getFormFields();
			while(fields.hasNext()) {
				ZCFormField field = fields.next();
				JSONObject fieldJson = new JSONObject();
				fieldJson.put("displayName", field.getDisplayName());
				fieldJson.put("linkName", field.getLabelName());
				fieldJson.put("id", field.getFormComponentId().toString());
				Long moduleFieldId = field.getIntegModuleFieldId();
				
				// moduleFieldId is added only for form fields mapped to an integration module
				// field, so consumers must treat it as optional.
				if(moduleFieldId != null ) {
					fieldJson.put("moduleFieldId", moduleFieldId.toString());
				}
				formFields.put(fieldJson);
			}
			infoResponse.put("formFields", formFields);
			response.put("status", "success");
			response.put("response", infoResponse);
		}
		else {
			response.put("status", "failure");
			response.put("cause", "NOT_AN_INTEGRATION_FORM");
		}
		return response;
	}
	
	@Override
	public JSONObject getConnectionReferencesInfo(String connectionLinkName) throws Exception {
		JSONObject response = new JSONObject();
		ZCConnection connection = null;
		try {
			connection = ZCConnection.getInstance(connectionLinkName);
		}
		catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "ADMIN TOOL : Exception occurred while fetching connection references. Connection Link Name : {0}", connectionLinkName);
		}
		if(connection != null) {
			Long connectionId = connection.getConnectionId();
			BeanPredicate predicate = Application_Connection.connenctionIdEqual(connectionId);
			Iterator<Application_Connection> appConnectionIterator = MetaManagerBeanImpl.getInstance().getAccount().getAppConnectionEntities(predicate);
			ConnectionReferenceMetaImpl ref = ConnectionReferenceMetaImpl.getInstance(connectionId);
			JSONObject refs = new JSONObject();
			while(appConnectionIterator.hasNext()) {
				Application_Connection appConnection = appConnectionIterator.next();
				// Only application links flagged as referenced are scanned, and each component
				// reference is stored as component id to type name.
				if(appConnection.getIsReferenced()) {
					Long appId = appConnection.getApplicationId();
					Set<AppComponent> components = ref.getComponentLevelReferences(appId);
					Iterator<AppComponent> componentIterator = components.iterator();
					while(componentIterator.hasNext()) {
						AppComponent component = componentIterator.next();
						// Keys are component ids, so the same component reached through several
						// applications appears once.
						refs.put(String.valueOf(component.getId()), component.getType().name());
					}
				}
			}
			response.put("references", refs);
			// A found connection always carries "references"; an empty map adds status
			// NO_REFERENCES, while a non-empty one adds connectionInfo and no status key.
			if(refs.length() == 0) {
				response.put("status", "NO_REFERENCES");
			}
			else {
				response.put("connectionInfo", connection.getJSON());
			}
		}
		else {
			response.put("status", "NO_CONNECTION");
		}
		return response;
	}
	
	@Override
	public JSONObject getConnections (String connectorLinkName) {
		JSONArray connectionJson = new JSONArray();
        try{
			List<ConnectionBasicInfo> connectionList = ZCConnections.getInstance().fetchByConnector(ZCConnector.getInstance(ZCIntegService.ProvisionType.PUBLIC,connectorLinkName).getVersionId());
			if(connectionList!=null&&connectionList.size()>0){
				for(ConnectionBasicInfo connectionInfo : connectionList){
					connectionJson.put(connectionInfo.getJSON(false));
				}
			}   
        }catch(Exception e){
            out.log(Level.SEVERE,"Error while fetching connections",e);
        }
        return  new JSONObject().put("connections",connectionJson);
    }
	
	@Override
    public JSONObject executeApi(Long connectionId,Long apiId,JSONObject input,JSONObject runtimeinputs,int context) {
        JSONObject response = new JSONObject();
        ServiceModuleQuery moduleQuery = new ServiceModuleQuery();
		moduleQuery.setLogNeeded(false);
		moduleQuery.setRunTimeInputs(runtimeinputs);
		moduleQuery.setContext(context);
		moduleQuery.setPayload(input);

		moduleQuery.transformResponse(false);

        try {
			ZCConnection connection = ZCConnection.getInstance(connectionId);
			ZCConnector connector = connection.getConnector();
			ZCConnectorApi api = connector.getAPIInstance(apiId);
			ConnectionAuthInfo authInfo = connection.getPrimaryConnectedAuthorization();
			moduleQuery.setConnection(connection);
			moduleQuery.setCurrentUserId(authInfo.getUserId());
			IntegResponseInfo responseInfo = TaskExecutor.execute(authInfo,api,moduleQuery,connector);
			response.put("data",responseInfo.getData());
			response.put("status_code",responseInfo.getStatusCode());
			response.put("headers",responseInfo.getResponseHeaders());
			response.put("raw_data",responseInfo.getRawResponse());
			response.put("transformed_payload",responseInfo.getTransformedPayload());
        }catch(Exception e){
			out.log(Level.SEVERE,"Error while executing the api",e);
        }

        return response;
    }
	
	
	@Override 
	public StringWriter getAppDS(String connectionLinkName ) throws Exception{
		ZCConnection connection = ZCConnection.getInstance(connectionLinkName);
		HashMap<String,Object> values = new HashMap<>();
		Iterator<Integration_Service_Module> datasourceItr = MetaManagerBeanImpl.getInstance().getAccount().getDatasourceMeta().getServiceModuleIterator(Integration_Service_Module.connectionIdEqual(connection.getConnectionId()));
		ZCConnector connector = connection.getConnector();
		List<Long> datasourceIds = new ArrayList<>();
		while(datasourceItr.hasNext()){
			datasourceIds.add(datasourceItr.next().getServiceModuleId());
		}
		values.put("datasourceIds",datasourceIds);
		values.put("connection",connection);
        values.put("connector",connector);
		values.put("tab","\t");
		// Static models let the template reach static members of Java classes while rendering.
		values.put("statics",BeansWrapper.getDefaultInstance().getStaticModels());

		Template template = DSUtil.templateConfig.getTemplate("connectorDs.ftl");
		StringWriter sw = new StringWriter();
		template.process(values,sw);
		// The writer is returned holding the rendered text; the caller reads it with toString.
		return sw;
	}

	@Override
	public IntegResponseInfo executeAction (ServiceModuleQuery moduleQuery, String connectionLinkName, String actionLinkName) throws Exception {
		ZCConnection connection = ZCConnection.getInstance(connectionLinkName);
		ZCIntegServiceAction actionInstance = connection.getConnector().getActionInstance(actionLinkName);
		moduleQuery.setModuleApiLinkName(actionInstance.getResourceInstance().getApiLinkName());
		return TaskExecutor.execute(connection,actionInstance,moduleQuery);
	}
	
	@Override
	public JSONObject getIntegrationFormSectionInfo(Long formId) throws Exception {
		JSONObject response = new JSONObject();
		ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		if(form.isThirdpartyForm()) {
			JSONObject infoResponse = AppDao.getIntegrationFormSectionInfo(formId);
			if(infoResponse != null) {
				// isUserAddedForm is merged into the DAO result so the caller can tell user-added
				// integration forms from the others.
				infoResponse.put("isUserAddedForm", form.isUserAddedIntegrationForm());
				response.put("response", infoResponse);
			}
			else {
				response.put("cause", "NO_SECTION_ENTRY");
			}
		}
		else {
			response.put("cause", "NOT_AN_INTEGRATION_FORM");
		}
		return response;
	}
	
	@Override
	public boolean toggleSectionComponentHidden(Long formId) throws Exception {
		ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		if(form.isThirdpartyForm()) {
			return AppDao.toggleSectionCompHiddenValue(formId);
		}
		return false;
	}
	
	@Override
	public boolean toggleSectionHiddenValue(Long formId) throws Exception {
		ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		if(form.isThirdpartyForm()) {
			return AppDao.toggleSectionHiddenValue(formId);
		}
		return false;
	}
	
	@Override
	public void markBookingsUserAsActive(String clientScopeId, Long serviceId) throws Exception {
		ServiceCreatorUtils.markActiveinCassandra(clientScopeId);
		ServiceCreatorUtils.markServiceClientAsActive(clientScopeId, serviceId);
	}
	@Override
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
	@Override
	public boolean hasZohoDirectoryIntegration() throws Exception {
		return MigrationUtil.hasZohoDirectoryIntegrationAdminTool();
	}
	
	@Override
	public List<JSONObject> fetchResettingLimitUsageDetail (String rowKeyPattern, String rowKey,String environment) throws Exception {
		List<JSONObject> results = null;
		// The formatter is built before the pattern check, so a malformed pattern throws here even
		// though it would only lead to null.
		DateTimeFormatter FOMATTER = DateTimeFormatter.ofPattern(rowKeyPattern);
		// environment must be a numeric bucket id; Integer.parseInt throws NumberFormatException
		// otherwise.
		FnBeanEnums.UsageBucket usageBucket = FnBeanEnums.UsageBucket.fromBucketId(Integer.parseInt(environment));
		if("yyyyMMdd".equals(rowKeyPattern)) {
			// An eight-digit key parses to a LocalDate, and usage is read for exactly that day
			// through an EQUALS criteria.
			LocalDate localDateObj = LocalDate.parse(rowKey, FOMATTER);
			DailyTaskUsageApi dailyTaskUsageApi = DailyTaskUsageApi.getInstance();
			Set<TaskUsageEnums.DailyTaskType> dailyTaskTypes = new LinkedHashSet<>();
			// Every daily task type is requested; the LinkedHashSet keeps enum declaration order.
			for(TaskUsageEnums.DailyTaskType taskType : TaskUsageEnums.DailyTaskType.values()) {
				dailyTaskTypes.add(taskType);
			}
			DailyDateCriteria dailyCri = new DailyDateCriteria(DailyDateCriteria.Operator.EQUALS,localDateObj);
			results = dailyTaskUsageApi.readTaskUsage(usageBucket, dailyTaskTypes, dailyCri);
		} else if("yyyyMM".equals(rowKeyPattern)) {
			// A six-digit key parses to a YearMonth, and all monthly task types are read for that
			// single month.
			YearMonth yearMonthObj = YearMonth.parse(rowKey, FOMATTER);
			MonthlyTaskUsageApi monthlyTaskUsageApi = MonthlyTaskUsageApi.getInstance();
			Set<TaskUsageEnums.MonthlyTaskType> monthlyTaskTypes = new LinkedHashSet<>();
			for(TaskUsageEnums.MonthlyTaskType taskType : TaskUsageEnums.MonthlyTaskType.values()) {
				monthlyTaskTypes.add(taskType);
			}
			MonthlyDateCriteria monthlyUsageCri = new MonthlyDateCriteria(MonthlyDateCriteria.Operator.EQUALS,yearMonthObj);
			results = monthlyTaskUsageApi.readTaskUsage(usageBucket, monthlyTaskTypes, monthlyUsageCri);
		}
		return results;
	}
}
