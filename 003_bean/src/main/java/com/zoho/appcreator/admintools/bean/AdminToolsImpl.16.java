package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.edit.form.util.FieldCRUDOperationsUtil;
import com.zoho.creator.edit.references.ReferenceConstants;
import com.zoho.creator.edit.references.ReferencesCheckUtil;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.edit.util.PopulationUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.BeanPredicate;
import com.zoho.creator.entitymodel.appcreator.Application_Connection;
import com.zoho.creator.entitymodel.appcreator.Catered_Connected_Service;
import com.zoho.creator.iengine.constants.AppComponent;
import com.zoho.creator.iengine.constants.ConnectionConstants;
import com.zoho.creator.iengine.constants.Connections;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dao.connection.ZCConnections;
import com.zoho.creator.iengine.dao.connector.ZCConnector;
import com.zoho.creator.iengine.dao.connector.ZCConnectorApi;
import com.zoho.creator.iengine.dao.datasource.ZCDataSource;
import com.zoho.creator.iengine.dao.service.ZCIntegService;
import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.dto.ModuleFieldInfo;
import com.zoho.creator.iengine.dto.connection.AuthInfo;
import com.zoho.creator.iengine.dto.connection.ConnectionAuthInfo;
import com.zoho.creator.iengine.dto.connection.ConnectionBasicInfo;
import com.zoho.creator.iengine.executor.TaskExecutor;
import com.zoho.creator.iengine.integrator.zohocheckout.PaymentSettingIntegrator;
import com.zoho.creator.iengine.query.ServiceModuleQuery;
import com.zoho.creator.ipaas.dao.connection.ZCUserConnections;
import com.zoho.creator.ipaas.reference.DevZoneConnectionUtil;
import com.zoho.creator.ipaas.util.ConnectionOperationUtil;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.metaobject.integration.connection.ConnectionReferenceMetaImpl;
import com.zoho.creator.packages.v2.util.AppVersionUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Admin-tool operations for payments, environments and connections. Several methods report failure
 * through a status string or JSON field rather than by throwing, so callers must check the
 * returned value.
 */
public class AdminToolsImpl implements AdminTools
{
    private static Logger out=Logger.getLogger(AdminToolsImpl.class.getName());
	private static final Logger LOGGER = out;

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
}
