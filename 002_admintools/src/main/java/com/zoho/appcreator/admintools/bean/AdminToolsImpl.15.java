/*
 * Serves the account admin tool. One group of methods reads or writes platform records through
 * queries and DataObjects: a deployment version's stored file, the checkout system connection's
 * organization settings, and the section rows of third-party forms. The other group reports on or
 * drives integrations: a form's datasource mapping, where a connection is referenced, the
 * connections of a connector, and running a connector API or action through TaskExecutor. Each
 * call stands alone, with no shared state beyond the two loggers, and most methods delegate to
 * static helpers or singletons and wrap their results in JSON. Failures are handled in one of
 * three ways: some are logged and give back an empty result, some are returned as a status or
 * cause key, and the rest propagate to the caller.
 */
package com.zoho.appcreator.admintools.bean;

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
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.entitymodel.BeanPredicate;
import com.zoho.creator.entitymodel.appcreator.Application_Connection;
import com.zoho.creator.entitymodel.appcreator.Catered_Connected_Service;
import com.zoho.creator.iengine.constants.AppComponent;
import com.zoho.creator.iengine.constants.ConnectionConstants;
import com.zoho.creator.iengine.constants.Connections;
import com.zoho.creator.iengine.dao.action.ZCIntegServiceAction;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dao.connection.ZCConnections;
import com.zoho.creator.iengine.dao.connector.ZCConnector;
import com.zoho.creator.iengine.dao.connector.ZCConnectorApi;
import com.zoho.creator.iengine.dao.datasource.ZCDataSource;
import com.zoho.creator.iengine.dao.datasource.ZCDataSourceField;
import com.zoho.creator.iengine.dao.service.ZCIntegService;
import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.dto.connection.ConnectionBasicInfo;
import com.zoho.creator.iengine.executor.TaskExecutor;
import com.zoho.creator.iengine.integrator.zohocheckout.PaymentSettingIntegrator;
import com.zoho.creator.iengine.query.ServiceModuleQuery;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.metaobject.integration.connection.ConnectionReferenceMetaImpl;
import com.zoho.creator.newmigration.util.MigrationUtil;
import com.zoho.creator.packages.v2.util.AppVersionUtil;
import com.zoho.creator.service.util.ServiceCreatorUtils;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements com.zoho.appcreator.admintools.bean.AdminTools
{
	
private static final Logger LOGGER = Logger.getLogger(AdminToolsImpl.class.getName());

    /**
     * A second logger with the same name as LOGGER; getConnections and executeApi log through this
     * one, while the other methods use LOGGER.
     */
    private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());

	//Get Version File Content By Deployment App Version ID
	@Override
	public byte[] getVersionFile(String appVersionId) throws Exception
	{
		SelectQuery selectQuery = new SelectQueryImpl(new Table("Deployment_App_Version"));
		selectQuery.addSelectColumn(new Column("Deployment_App_Version","DEPLOYMENT_APP_VERSION_ID"));
		selectQuery.addSelectColumn(new Column("Deployment_App_Version", "ZFS_FILE_PATH"));
		// Long.valueOf throws NumberFormatException for a non-numeric id, before any query runs.
		selectQuery.setCriteria(ZCCriteria.get(new Column("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"), Long.valueOf(appVersionId), 0));
		String filePath = null;
		try (ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)) {
			// The loop keeps the path of the last row read, so if no row matches, filePath stays
			// null.
			while (dataSet.next()) {
				filePath = (String) dataSet.getValue("ZFS_FILE_PATH");
			}
		}
		// A version with no stored path gives null instead of file bytes, so callers must check
		// for null.
		return filePath!=null?AppVersionUtil.getVersionFileContentForAdminTool(filePath):null;
    }

	@Override
	public void toggleEnvironments() throws Exception{
		// The environments are enabled on behalf of the account's super admin, not the caller.
		Long loginUserZUId = MetaManagerBeanImpl.getInstance().getSuperAdminZuid();
		LOGGER.log(Level.INFO, "Login Zuid :: {0} ", new Object[]{loginUserZUId});

		// Only turns environments on; if they are already enabled, the method changes nothing and
		// just logs the zuid.
		if(!EnvironmentUtil.isEnvironmentsEnabled()){
			EnvironmentUtil.enableEnvironments(loginUserZUId);
		}

	}
	@Override
	public String checkEnvironments(){

		// Returns either "Environments Enabled" or "Environments Disabled".
		return "Environments " + (EnvironmentUtil.isEnvironmentsEnabled()?"Enabled":"Disabled");
	}
	
	@Override
	public String changeCheckoutOrgDetails(String orgId,String country,String baseCurrency, boolean downgradeOldOrg) throws Exception{
		// Stays empty unless all three inputs are non-empty and a matching connection environment
		// row is found, so an empty string means nothing was written.
		String resultContent = "";
		// The public checkout connector supplies both the version id and the link name used to
		// locate its connected service.
		ZCConnector checkoutConnector = ZCConnector.getInstance(ZCIntegService.ProvisionType.PUBLIC, Connections.SystemService.ZOHOCHECKOUT.getConnectorLinkName());
		Long checkoutVersionId = checkoutConnector.getVersionId();
		String checkoutVersionLinkName = checkoutConnector.getLinkName();

		if(StringUtils.isNotEmpty(orgId) && StringUtils.isNotEmpty(country) && StringUtils.isNotEmpty(baseCurrency)) {
			Persistence persistence = AppCreatorUtil.getPersistence();

			SelectQuery connectedServiceQuery = new SelectQueryImpl(new Table("Connected_Service"));
			connectedServiceQuery.addSelectColumn(new Column(null, "*"));
			connectedServiceQuery.addJoin(Catered_Connected_Service.getConnectedServiceIdJoin(1));

			Criteria connectedServiceCri = ZCCriteria.get(new Column("Connected_Service", "VERSION_ID"), checkoutVersionId, 0);

			// The OR lets the service be found either directly by the connector version or through
			// a catered entry carrying the connector's link name.
			connectedServiceCri = connectedServiceCri.or(ZCCriteria.get(new Column("Catered_Connected_Service", "LINK_NAME"), checkoutVersionLinkName, 0));
			connectedServiceQuery.setCriteria(connectedServiceCri);

			DataObject connectedServiceDObj = persistence.get(connectedServiceQuery);
			Row cateredConnectedServiceRow = connectedServiceDObj.getRow("Catered_Connected_Service");
			Long checkoutConnectedServiceId = null;
			// The catered row's service id is preferred; the plain Connected_Service row is used
			// only when no catered row came back.
			if(cateredConnectedServiceRow!=null){
				checkoutConnectedServiceId = cateredConnectedServiceRow.getLong("CONNECTED_SERVICE_ID");
			}else{
				Row connectedServiceRow = connectedServiceDObj.getRow("Connected_Service");
				checkoutConnectedServiceId = connectedServiceRow.getLong("CONNECTED_SERVICE_ID");
			}

			// This query links connection details to the connector configuration and its connected
			// service, and also to the connection environment, so the environment row of the
			// checkout service's connection can be edited.
			SelectQuery query = new SelectQueryImpl(new Table("Connection_Details"));
			query.addSelectColumn(new Column("Connection_Details","CONNECTION_ID"));
			query.addSelectColumn(new Column("Connector_Configuration","CONNECTOR_CONFIG_ID"));
			query.addSelectColumn(new Column("Connected_Service","CONNECTED_SERVICE_ID"));
			query.addSelectColumn(new Column("Connection_Environment","CONNECTION_ENVIRONMENT_ID"));
			query.addJoin(new Join("Connection_Details","Connector_Configuration",new String[]{"CONNECTOR_CONFIG_ID"},new String[]{"CONNECTOR_CONFIG_ID"},2));
			query.addJoin(new Join("Connector_Configuration","Connected_Service",new String[]{"CONNECTED_SERVICE_ID"},new String[]{"CONNECTED_SERVICE_ID"},2));
			query.addJoin(new Join("Connection_Details","Connection_Environment",new String[]{"CONNECTION_ID"},new String[]{"CONNECTION_ID"},2));

			Criteria cri = ZCCriteria.get(new Column("Connected_Service","CONNECTED_SERVICE_ID"),checkoutConnectedServiceId,0);
			// Restricts the match to SYSTEM-type connections, so user-created checkout connections
			// are not touched.
			cri = cri.and(ZCCriteria.get(new Column("Connection_Details","TYPE"),Integer.valueOf(ZCConnection.ConnectionType.SYSTEM.getValue()),0));

			query.setCriteria(cri);

			DataObject dataObj =  persistence.get(query);
			// Only the first Connection_Environment row in the result is updated, even if the
			// query matched several.
			Row row = dataObj.getRow("Connection_Environment");

			if(row != null){
				JSONObject configParams = new JSONObject();
				// The old organization is deactivated through the payment integrator before the
				// new settings are stored.
				if(downgradeOldOrg){
					JSONObject params = new JSONObject();
					params.put("deactivate_integration", true);
					PaymentSettingIntegrator paymentSettingIntegrator = PaymentSettingIntegrator.getInstance();
					paymentSettingIntegrator.doOrgConfigurationChanges(params);
				}
				configParams.put(ConnectionConstants.ConfigParam.ORGANIZATION_ID.getKey(), orgId);
				configParams.put(ConnectionConstants.ConfigParam.CURRENCY_CODE.getKey(), baseCurrency);
				configParams.put(ConnectionConstants.ConfigParam.COUNTRY.getKey(), country);
				// The stored parameters are replaced by a new object holding only organization id,
				// currency and country, so any other keys that were saved there are dropped.
				row.set("CONFIGURATION_PARAMS",configParams);
				dataObj.updateRow(row);
				AppCreatorUtil.getPersistence().update(dataObj);
				resultContent = "Updated Successfully";
			}
		}
		return resultContent;
	}
	
	@Override
	public JSONObject getIntegrationFormDatasourceInfo(Long formId) throws Exception{
		JSONObject response = new JSONObject();
		ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		// Only third-party forms have a datasource; for any other form the response is status
		// failure with cause NOT_AN_INTEGRATION_FORM.
		if(form.isThirdpartyForm()){
			JSONObject infoResponse = new JSONObject();
			Long datasourceId = form.getServiceModuleId();
			ZCDataSource datasource = ZCDataSource.getInstance(datasourceId);
			infoResponse.put("datasource", datasource.getCompleteJSON());
			
			JSONObject datasourceFieldsResponse = new JSONObject();
			List<ZCDataSourceField> datasourceFields = datasource.getFields();
			for(ZCDataSourceField datasourceField : datasourceFields){
				// Datasource fields are keyed by their module field id as a string, which is the
				// same value each form field carries as moduleFieldId.
				datasourceFieldsResponse.put(datasourceField.getModuleFieldId().toString(), datasourceField.getCompleteJSON());
			}
			infoResponse.put("datasourceFields", datasourceFieldsResponse);
			
			JSONArray formFields = new JSONArray();
			Iterator<ZCFormField> fields = form.getFormFields();
			while(fields.hasNext()){
				ZCFormField field = fields.next();
				JSONObject fieldJson = new JSONObject();
				fieldJson.put("displayName", field.getDisplayName());
				// The linkName key is filled from the field's label name.
				fieldJson.put("linkName", field.getLabelName());
				fieldJson.put("id", field.getFormComponentId().toString());
				Long moduleFieldId = field.getIntegModuleFieldId();
				// Form fields that are not mapped to a datasource field leave out moduleFieldId.
				if(moduleFieldId != null){
					fieldJson.put("moduleFieldId", moduleFieldId.toString());
				}
				formFields.put(fieldJson);
			}
			infoResponse.put("formFields", formFields);
			
			response.put("status", "success");
			response.put("response", infoResponse);
		} else {
			response.put("status", "failure");
			response.put("cause", "NOT_AN_INTEGRATION_FORM");
		}
		
		return response;
	}
	@Override
	public JSONObject getConnectionReferencesInfo(String connectionLinkName) throws Exception{
		JSONObject response = new JSONObject();
		ZCConnection connection = null;
		// A lookup failure is logged and leaves connection null, so it is reported as status
		// NO_CONNECTION rather than thrown.
		try{
			connection = ZCConnection.getInstance(connectionLinkName);
		}
		catch(Exception ex){
			LOGGER.log(Level.SEVERE, "ADMIN TOOL : Exception occurred while fetching connection references. Connection Link Name : {0}" ,connectionLinkName);
		}
		
		if(connection!= null){
			Long connectionId = connection.getConnectionId();

			BeanPredicate predicate = Application_Connection.connenctionIdEqual(connectionId);
			Iterator<Application_Connection> appConnectionIterator = MetaManagerBeanImpl.getInstance().getAccount().getAppConnectionEntities(predicate);
			ConnectionReferenceMetaImpl ref = ConnectionReferenceMetaImpl.getInstance(connectionId);
			JSONObject refs = new JSONObject();
			while(appConnectionIterator.hasNext()){
				Application_Connection appConnection = appConnectionIterator.next();
				// Application links that are not marked as referenced are skipped.
				if(appConnection.getIsReferenced() == true){
					Long appId = appConnection.getApplicationId();
					Set<AppComponent> components = ref.getComponentLevelReferences(appId);
					Iterator<AppComponent> componentIterator = components.iterator();
					while(componentIterator.hasNext()){
						AppComponent component = componentIterator.next();
						// Keys are component ids, so a component returned for more than one
						// application is stored once, and the type from the last put wins.
						refs.put(String.valueOf(component.getId()), component.getType().name());
					}
				}
			}
			response.put("references", refs);
			
			// When references exist, no status key is set and the connection's basic JSON is added
			// instead.
			if(refs.length() == 0){
				response.put("status", "NO_REFERENCES");
			}
			else{
				response.put("connectionInfo", connection.getBasicJSON());
			}
		}
		else{
			response.put("status", "NO_CONNECTION");
		}
		return response;
	}

	@Override
	public JSONObject getConnections(String connectorLinkName){
		JSONArray connectionJson = new JSONArray();
		try{
			// The connector is resolved with the public provision type, and connections are listed
			// by its version id.
			List<ConnectionBasicInfo> connectionList = ZCConnections.getInstance().fetchByConnector(ZCConnector.getInstance(ZCIntegService.ProvisionType.PUBLIC, connectorLinkName).getVersionId());
			if((connectionList!=null) && (connectionList.size()>0)){
				for(ConnectionBasicInfo connectionInfo:connectionList){
					connectionJson.put(connectionInfo.getBasicJSONForApi());
				}
			}
		}
	 	catch(Exception e){
			out.log(Level.SEVERE,"Error while fetching connections",e);
		}
		return new JSONObject().put("connections",connectionJson);
	}

	@Override
	public JSONObject executeApi(Long connectionId,Long apiId,JSONObject input,JSONObject runtimeinputs,int context){
		JSONObject response = new JSONObject();
		ServiceModuleQuery moduleQuery = new ServiceModuleQuery();
		// The query is set not to log and not to transform the response, so raw_data and
		// transformed_payload come back as the connector returned them.
		moduleQuery.setLogNeeded(false);
		moduleQuery.setRunTimeInputs(runtimeinputs);
		moduleQuery.setContext(context);
		moduleQuery.setPayload(input);
		moduleQuery.transformResponse(false);
		try{
			ZCConnection connection = ZCConnection.getInstance(connectionId);
			ZCConnectorApi api = connection.getConnector().getAPIInstance(apiId);
			IntegResponseInfo responseInfo = TaskExecutor.execute(connection,api,moduleQuery);
			response.put("data",responseInfo.getData());
			response.put("status_code",responseInfo.getStatusCode());
			response.put("headers",responseInfo.getResponseHeaders());
			response.put("raw_data",responseInfo.getRawResponse());
			response.put("transformed_payload",responseInfo.getTransformedPayload());
		}
		catch(Exception e){
			// An error is logged and the response is returned with only the keys filled before the
			// failure, often an empty object.
			out.log(Level.SEVERE,"Error while executing the api",e);
		}
		return response;
	}

	@Override
	public IntegResponseInfo executeAction(ServiceModuleQuery moduleQuery,String connectionLinkName,String actionLinkName) throws Exception{
		ZCConnection connection = ZCConnection.getInstance(connectionLinkName);
		ZCIntegServiceAction actionInstance = connection.getConnector().getActionInstance(actionLinkName);
		// The module API link name comes from the action's resource, and it must be set before
		// execution; unlike executeApi, exceptions here reach the caller.
		moduleQuery.setModuleApiLinkName(actionInstance.getResourceInstance().getApiLinkName());
		return TaskExecutor.execute(connection,actionInstance,moduleQuery);
	}


	@Override
	public JSONObject getIntegrationFormSectionInfo(Long formId) throws Exception{
		JSONObject response = new JSONObject();
		ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		// The result holds either a response key or a cause key, with no status key, unlike
		// getIntegrationFormDatasourceInfo.
		if(form.isThirdpartyForm()){
			JSONObject infoResponse = AppDao.getIntegrationFormSectionInfo(formId);
			if(infoResponse != null){
				infoResponse.put("isUserAddedForm", form.isUserAddedIntegrationForm());
				response.put("response", infoResponse);
			}
			else{
				// NO_SECTION_ENTRY means the form is third-party but the DAO found no section
				// record for it.
				response.put("cause", "NO_SECTION_ENTRY");
			}

		} else {
			response.put("cause", "NOT_AN_INTEGRATION_FORM");
		}

		return response;
	}

	@Override
	public boolean toggleSectionComponentHidden(Long formId) throws Exception{
		ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		// Non-integration forms return false without touching any section rows.
		if(form.isThirdpartyForm()){
			return AppDao.toggleSectionCompHiddenValue(formId);
		}
		return false;
	}

	@Override
	public boolean toggleSectionHiddenValue(Long formId) throws Exception{
		ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		// For third-party forms the DAO's result is passed through; any other form returns false
		// with no change.
		if(form.isThirdpartyForm()){
			return AppDao.toggleSectionHiddenValue(formId);
		}
		return false;
	}

	@Override
	public void markBookingsUserAsActive(String clientScopeId,Long serviceId) throws Exception{
		// The client is first marked active in Cassandra, then marked active as a client of the
		// given service.
		ServiceCreatorUtils.markActiveinCassandra(clientScopeId);
		ServiceCreatorUtils.markServiceClientAsActive(clientScopeId,serviceId);
	}

	@Override
	public JSONObject checkMigrationLimitations() throws Exception
	{
		JSONObject limtationsJSON = new JSONObject();
		//Check for limitations from Admin Tool
		limtationsJSON.put("USERPERMISSIONS",MigrationUtil.hasUsersWithAccountSetupPermissions());
		limtationsJSON.put("GROUPSHARING",MigrationUtil.hasGroupSharedApplications());
		limtationsJSON.put("BACKUPSCHEDULES",MigrationUtil.hasYearlyBackupSchedules());
		limtationsJSON.put("INACTIVEAPPUSERS",MigrationUtil.hasInactiveUsersInApplication());
		limtationsJSON.put("DOMAINSHAREDAPPS",MigrationUtil.hasDomainSharedApplications());
		limtationsJSON.put("C4SHAREAPPS",MigrationUtil.hasApplicationInC4Share());
		limtationsJSON.put("SANDBOXAPPS",MigrationUtil.hasSandboxEnabledApplications());
		limtationsJSON.put("DIRECTORYINTEGRATION",MigrationUtil.hasZohoDirectoryIntegrationAdminTool());
		limtationsJSON.put("INCOMPATIBLEPRICING",MigrationUtil.isInIncompatiblePricingVersion());
		limtationsJSON.put("APPOWNERS",MigrationUtil.hasOtherApplicationOwners());
		return limtationsJSON;
	}

	@Override
	public boolean hasZohoDirectoryIntegration() throws Exception
	{
		// This runs the same check that checkMigrationLimitations reports under
		// DIRECTORYINTEGRATION.
		return MigrationUtil.hasZohoDirectoryIntegrationAdminTool();
	}
}
