/*
 * Runs admin operations for checkout and payment setup. It reads, creates and edits a checkout
 * webhook workflow through PaymentSettingIntegrator, and looks up a hosted page status in a form's
 * payment history table. It gathers connection and payment workflow references into JSON, and
 * builds HTML reports for the payment tracking app and for forms that carry payment config rows.
 * It can also delete config rows, delete a ZC_Payment field, or rename a payment form and its
 * view. The methods share no state beyond the logger, and none needs another to be called first.
 */
package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.appcreator.util.PaymentFeatureUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.util.AuthUtil;
import com.zoho.creator.edit.bean.PopulationBean;
import com.zoho.creator.edit.util.PaymentWorkflowUtil;
import com.zoho.creator.edit.util.PopulationUtil;
import com.zoho.creator.edit.util.ReferencesCheckUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.iengine.constants.Connections;
import com.zoho.creator.iengine.constants.IntegrationContext;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dao.connection.ZCConnections;
import com.zoho.creator.iengine.dao.service.ZCIntegService;
import com.zoho.creator.iengine.dto.connection.ConnectionBasicInfo;
import com.zoho.creator.iengine.dto.payment.PaymentSettingInfo;
import com.zoho.creator.iengine.factory.IEClientFactory;
import com.zoho.creator.iengine.handler.ResponseHandler;
import com.zoho.creator.iengine.integrator.zohocheckout.PaymentSettingIntegrator;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCView;
import com.zoho.creator.metaobject.ZCWorkflows;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools
{
	/**
	 * Used only by deleteZCPaymentField, which logs both the failure and the success outcome.
	 */
	private static final Logger LOGGER = out;
	
	@Override
	public String getCheckoutWebhookDetails() throws Exception
	{
		// Stays empty unless the integrator reports SUCCESS, so a failed call and an empty result
		// look the same to the caller.
		String resultContent = "";
		PaymentSettingInfo paymentSettingInfo = PaymentSettingIntegrator.getInstance().getAutomationDetails();
		if (paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS)
		{
			// The whole workflow array is returned as JSON text, unfiltered.
			resultContent = paymentSettingInfo.getWorkflowArray().toString();
		}
		return resultContent;
	}

	@Override
	public String configureCheckoutWebhook(String scopeId, String appLinkName) throws Exception
	{
		String resultContent = "";
		// The webhook target is derived from the scope id and app link name, so the same pair must
		// be passed later to editCheckoutWebhook to point at the same URL.
		String webhookUrl = IEClientFactory.getInstance().getClientServiceInfo().getCheckoutWebhookUrl(scopeId, appLinkName);
	
		// On success the integrator's message, not the workflow data, becomes the result.
		PaymentSettingInfo	paymentSettingInfo = PaymentSettingIntegrator.getInstance().configureWebhookWorkflow(webhookUrl);
		if (paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS)
		{
			resultContent = paymentSettingInfo.getMessage();
		}
		return resultContent;
	}
	
	@Override
	public String editCheckoutWebhook(String scopeId, String appLinkName) throws Exception
	{
		String resultContent = "";
		PaymentSettingIntegrator paymentSettingIntegrator = PaymentSettingIntegrator.getInstance();
		// The existing automation is fetched first because editing needs the id of an action that
		// is already configured.
		PaymentSettingInfo paymentSettingInfo = paymentSettingIntegrator.getAutomationDetails();
		if (paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS)
		{
			JSONArray workflowArray = paymentSettingInfo.getWorkflowArray();
			// Only the first workflow and its first instant action are consulted; any further
			// workflows or actions are ignored.
			JSONArray instantActions = workflowArray.optJSONObject(0).optJSONArray("instant_actions");
			// optString returns an empty string when the key is absent, which the next check
			// treats as nothing to edit.
			String actionId = instantActions.optJSONObject(0).optString("action_id");
			// With no action id, no edit request is sent and the empty result is returned.
			if (StringUtils.isNotEmpty(actionId))
			{
				String webhookUrl = IEClientFactory.getInstance().getClientServiceInfo().getCheckoutWebhookUrl(scopeId, appLinkName);
				// The same integrator instance is reused, and its response replaces the earlier
				// one, so the success check below refers to the edit call.
				paymentSettingInfo = paymentSettingIntegrator.editCheckoutWebhook(webhookUrl, actionId);
				if (paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS)
				{
					resultContent = paymentSettingInfo.getMessage();
				}
			}
		}
		return resultContent;
	}
	
	@Override
	public String checkHostedPageStatus(String appLinkName, String formLinkName, Long referenceId, boolean isHostedPageId) throws Exception
	{
		String resultContent = "";
		// The history table and the form's record table both come from the form metadata, so the
		// form must exist in the named application.
		ZCForm form = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getForm(formLinkName);
		String phTableName = form.getPaymentHistoryTable();
		String tTableName = form.getTableName();
		SelectQuery phTableQuery = null;
		// referenceId means different things by mode: with isHostedPageId it is matched against
		// HOSTED_PAGE_ID in the history table; otherwise it is matched against RECORD_LINK_ID on
		// the form's own table.
		if (isHostedPageId)
		{
			phTableQuery = new SelectQueryImpl(new Table(phTableName));
			phTableQuery.addSelectColumn(new Column(phTableName, phTableName + "_PK"));
			phTableQuery.addSelectColumn(new Column(phTableName, "HOSTED_PAGE_ID"));
			phTableQuery.addSelectColumn(new Column(phTableName, "STATUS"));
			phTableQuery.setCriteria(ZCCriteria.get(new Column(phTableName, "HOSTED_PAGE_ID"), referenceId, 0));
		}
		else
		{
			phTableQuery = new SelectQueryImpl(new Table(tTableName));
			phTableQuery.addSelectColumn(new Column(tTableName, tTableName + "_PK"));
			phTableQuery.addSelectColumn(new Column(phTableName, phTableName + "_PK"));
			phTableQuery.addSelectColumn(new Column(phTableName, "HOSTED_PAGE_ID"));
			phTableQuery.addSelectColumn(new Column(phTableName, "STATUS"));
			// The join pairs each record with the history row whose primary key equals the
			// record's primary key, so history rows are keyed by the record they belong to.
			phTableQuery.addJoin(new Join(tTableName,phTableName, new String[]{tTableName + "_PK"}, new String[]{phTableName + "_PK"}, 2));
			phTableQuery.setCriteria(ZCCriteria.get(new Column(tTableName, "RECORD_LINK_ID"), referenceId, 0));
		}

		DataObject phTableObj = ZohoCreatorUtil.getPersistence().get(phTableQuery);
		// Only the history table's row is read, and getRow yields a single row even if the query
		// matched several.
		Row phTableRow = phTableObj.getRow(phTableName);
		if (phTableRow != null)
		{
			String hostedPageStatus = (String) phTableRow.get("STATUS");
			resultContent = hostedPageStatus;
		}
		else
		{
			// A plain sentinel string is returned instead of null when nothing matched.
			resultContent = "No Rows found";
		}
		return resultContent;
	}

	@Override
	public JSONObject getCheckoutOrgReferences() throws Exception
	{
		JSONObject resultObj = new JSONObject();
		ZCConnection checkoutConnection = ZCConnection.getInstance(Connections.SystemService.ZOHOCHECKOUT);

		// orgDetails is added only when the checkout connection exists and has a non-empty config
		// object; otherwise the key is absent from the result.
		if (checkoutConnection != null && checkoutConnection.getConfigParams() != null && checkoutConnection.getConfigParams().length() > 0)
		{
			resultObj.put("orgDetails", checkoutConnection.getConfigParams());
		}

		// On the platform, payment-category connections of the bookings service are listed;
		// otherwise the connections of the payment workflow context are listed.
		List<ConnectionBasicInfo> connectedGateways = AuthUtil.isPlatform()
				? ZCConnections.getInstance().fetchByCategoryPerContext(IntegrationContext.TaskService.BOOKINGS,
				ZCIntegService.ServiceCategory.PAYMENT)
				: ZCConnections.getInstance().fetchByContext(IntegrationContext.TaskService.PAYMENT_WORKFLOW);

		JSONArray connectionsArray = new JSONArray();
		for (ConnectionBasicInfo connectionBasicInfo : connectedGateways)
		{
			JSONObject connectionObj = new JSONObject();
			// Display names are HTML-encoded before being placed in JSON, while link names are
			// passed through as they are.
			connectionObj.put("connectionDisplayName", IAMEncoder.encodeHTML(connectionBasicInfo.getDisplayName()));
			connectionObj.put("connectionLinkName", connectionBasicInfo.getLinkName());
			connectionObj.put("isEnabled", connectionBasicInfo.isEnabled());
			connectionObj.put("isConnected", connectionBasicInfo.isConnected());
			// The gateway name comes from the connection's connector, so each listed connection
			// must have one.
			connectionObj.put("gatewayName", connectionBasicInfo.getConnector().getDisplayName());

			connectionsArray.put(connectionObj);
		}

		JSONArray workflowArray = new JSONArray();
		MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
		// Every payment workflow id is resolved to its workflow metadata to read its form, app and
		// names.
		JSONArray workflowIds = PaymentWorkflowUtil.getAllPaymentWorkflowIds();
		for (int i = 0; i < workflowIds.length(); i++)
		{
			Long workflowId = workflowIds.getLong(i);
			ZCWorkflows workflow = mmb.getWorkflow(workflowId);

			JSONObject workflowObj = new JSONObject();
			workflowObj.put("formName", IAMEncoder.encodeHTML(workflow.getFormName()));
			workflowObj.put("appName", IAMEncoder.encodeHTML(workflow.getApplication().getApplicationDisplayName()));
			workflowObj.put("workflowDisplayName", IAMEncoder.encodeHTML(workflow.getDisplayName()));
			workflowObj.put("workflowLinkName", workflow.getLinkName());

			workflowArray.put(workflowObj);
		}
		resultObj.put("connectionReference", connectionsArray);
		resultObj.put("paymentWorkflowReference", workflowArray);
		return resultObj;
	}

	@Override
	public String getC4PaymentHiddenAppDetails() throws Exception
	{
		// A null id means the payment tracking app is not present, which produces the message in
		// the else branch instead of HTML.
		Long appId = AppCreatorUtil.getAppId("ZC_PAYMENT_TRACKING_APP", false);
		String mailEle ="";
		if (appId != null)
		{
			MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
			ZCApplication c4PaymentHiddenApp = mmb.getApplication(appId);

			mailEle = "<div>";
			mailEle = mailEle + "<span>" + "App Id : " + appId + "</span><br>";
			mailEle = mailEle + "<span>" + "App Display Name : " + IAMEncoder.encodeHTML(c4PaymentHiddenApp.getApplicationDisplayName()) + "</span><br>";
			mailEle = mailEle + "<span>" + "App Link Name : " + c4PaymentHiddenApp.getApplicationLinkName() + "</span><br>";
			// Creation time is printed as day, abbreviated month and four-digit year, then 24-hour
			// time with seconds.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			mailEle = mailEle + "<span>" + "Created Time : " + simpleDateFormat.format(c4PaymentHiddenApp.getCreationDate()) + "</span><br>";
			mailEle = mailEle + "</div><br>";

			// Numbers each form block starting at 1; the post-increment in the loop labels the
			// first form 1 and the second 2.
			int count = 1;

			Iterator<ZCForm> hiddenForms = c4PaymentHiddenApp.getForms();
			while (hiddenForms.hasNext())
			{
				ZCForm paymentForm = hiddenForms.next();
				String paymentFormDiv = "<div>" + count++ + ". <br>";
				paymentFormDiv = paymentFormDiv + "<span>" + "Form Id : " + paymentForm.getFormId() + "</span><br>";
				paymentFormDiv = paymentFormDiv + "<span>" + "Form Link Name : " + paymentForm.getLinkName() + "</span><br>";
				paymentFormDiv = paymentFormDiv + "<span>" + "Form Display Name : " + IAMEncoder.encodeHTML(paymentForm.getDisplayName()) + "</span><br>";
				// Only the form's first view is reported, so each form here is expected to have at
				// least one view.
				Long paymentViewId = (Long) paymentForm.getViewIdsList().get(0);
				ZCView paymentView = mmb.getView(paymentViewId);
				paymentFormDiv = paymentFormDiv + "<span>" + "View Id : " + paymentViewId + "</span><br>";
				paymentFormDiv = paymentFormDiv + "<span>" + "View Link Name : " + paymentView.getLinkName() + "</span><br>";
				paymentFormDiv = paymentFormDiv + "<span>" + "View  Display Name: " + IAMEncoder.encodeHTML(paymentView.getDisplayName()) + "</span><br>";
				// The record count is taken straight from the form's table name.
				paymentFormDiv = paymentFormDiv + "<span>" + "No of records : " + PaymentFeatureUtil.getC4PaymentHiddenAppRecordCount(paymentForm.getTableName()) + "</span><br>";
				// Passes null as the view list, unlike getC4PaymentConfiguredForms, which passes
				// the configuring form's views.
				paymentFormDiv = paymentFormDiv + "<span>" + "Payment field configured view ids : " + PaymentFeatureUtil.getC4PaymentConfiguredViewIds(paymentForm.getFormId(), paymentViewId, null) + "<br>";

				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("form", paymentForm);
				dataMap.put("references", ReferencesCheckUtil.References.FORMDELETION);
				// A form-deletion reference check is reused here to list whatever still refers to
				// the form, and its message is shown as is.
				String errorMsg = (String) ReferencesCheckUtil.getReferences(dataMap);
				paymentFormDiv = paymentFormDiv + "<span>" + "Payment Form References : " + errorMsg + "</span><br>" + "</div><br>";

				mailEle = mailEle + paymentFormDiv;
			}
		}
		else
		{
			mailEle = "C4 Payment Hidden App Not Available";
		}
		return mailEle;
	}

	@Override
	public String getC4PaymentConfiguredForms(String appLinkName) throws Exception
	{
		String mainEle = "";
		MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
		ZCApplication app = mmb.getApplication(appLinkName);

		Iterator<ZCForm> forms = app.getForms();
		int count = 1;

		while (forms.hasNext())
		{
			ZCForm form = forms.next();
			Long formId = form.getFormId();
			// Each form's payment config is loaded by form id, and only rows of Pmt_Config are
			// read.
			DataObject c4PaymentConfigObj = PaymentFeatureUtil.getPaymentConfigDOByFormId(formId);

			Iterator<Row> c4PaymentRows = c4PaymentConfigObj.getRows("Pmt_Config");
			// Forms without config rows produce no block and do not advance the counter, so
			// numbering covers only listed forms.
			if (c4PaymentRows.hasNext())
			{
				String paymentFormDiv = "<div>" + count++ + ". <br>";
				paymentFormDiv = paymentFormDiv + "<span>" + "Form Id : " + form.getFormId() + "</span><br>";
				paymentFormDiv = paymentFormDiv + "<span>" + "Form Link Name : " + form.getLinkName() + "</span><br>";
				paymentFormDiv = paymentFormDiv + "<span>" + "Form Display Name : " + IAMEncoder.encodeHTML(form.getDisplayName()) + "</span><br>";
				// One form can have several config rows; each row's id and enabled flag are listed
				// in turn.
				while (c4PaymentRows.hasNext())
				{
					Row c4PaymentConfigRow = c4PaymentRows.next();
					paymentFormDiv = paymentFormDiv + "<span>" + "Payment Config Id : " + c4PaymentConfigRow.get("PMT_CONFIG_ID") + "</span><br>";
					paymentFormDiv = paymentFormDiv + "<span>" + "Payment Status : " + c4PaymentConfigRow.get("IS_ENABLED") + "</span><br><br>";
				}

				// The ZC_Payment field is optional; when absent, the block ends after the config
				// rows.
				ZCFormField zcPaymentField = form.getFormField(DataModelConstants.LABEL_ZC_PAYMENT);
				if (zcPaymentField != null)
				{
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("formField", zcPaymentField);
					dataMap.put("form", form);
					dataMap.put("references", ReferencesCheckUtil.References.FIELDDELETION);
					String errorMsg = (String) ReferencesCheckUtil.getReferences(dataMap);

					// The field points to a separate payment form, whose details are reported
					// alongside the field.
					ZCForm paymentForm = zcPaymentField.getRefForm();
					paymentFormDiv = paymentFormDiv + "<span>" + "ZC_Payment Field Id : " + zcPaymentField.getFormComponentId() + "</span><br>";
					paymentFormDiv = paymentFormDiv + "<span>" + "ZC_Payment Field Ref form Id : " + paymentForm.getFormId() + "</span><br>";
					paymentFormDiv = paymentFormDiv + "<span>" + "ZC_Payment Field Ref form Display Name : " + IAMEncoder.encodeHTML(paymentForm.getDisplayName()) + "</span><br>";
					paymentFormDiv = paymentFormDiv + "<span>" + "ZC_Payment Field Ref form Link Name : " + paymentForm.getLinkName() + "</span><br>";
					// The referenced form's first view is checked against the view ids of the form
					// that holds the field.
					paymentFormDiv = paymentFormDiv + "<span>" + "Payment field configured view ids : " + PaymentFeatureUtil.getC4PaymentConfiguredViewIds(paymentForm.getFormId(), (Long) paymentForm.getViewIdsList().get(0), form.getViewIdsList()) + "<br>";
					paymentFormDiv = paymentFormDiv + "<span>" + "ZC_Payment Field Reference : " + errorMsg + "</span><br>";
				}
				paymentFormDiv = paymentFormDiv + "</div><br>";
				mainEle = mainEle + paymentFormDiv;
			}
		}
		// Still empty after the loop means no form in the app had a config row.
		if (mainEle.equals(""))
		{
			mainEle = "C4 Payment not configured in any form";
		}
		return mainEle;
	}

	@Override
	public int deleteC4Payments(String[] pmtConfigIds) throws Exception
	{
		DeleteQuery deleteQuery = new DeleteQueryImpl("Pmt_Config");
		// Every id in the array is placed in one criterion, so a single delete removes all
		// matching Pmt_Config rows, and the returned count tells how many went.
		deleteQuery.setCriteria(ZCCriteria.get(Column.getColumn("Pmt_Config", "PMT_CONFIG_ID"), pmtConfigIds, 8));
		return ZohoCreatorUtil.getPersistence().delete(deleteQuery);
	}

	@Override
	public String deleteZCPaymentField(String scopeId, Long zcPaymentFieldId) throws Exception
	{
		String fieldDeleteMsg = null;
		// An unknown field id leaves the result null, which differs from both the error message
		// and "success".
		ZCFormField field = (ZCFormField) MetaManagerBeanImpl.getInstance().getFormField(zcPaymentFieldId);
		if (field != null)
		{
			ZCForm form = field.getForm();
			PopulationBean populatePageDetails = (PopulationBean) BeanUtil.lookup("PopulationBean");
			// deleteField is treated as returning null on success and a message on failure; the
			// same form is passed in two argument positions.
			fieldDeleteMsg = populatePageDetails.deleteField(scopeId, form, field.getLabelName(), null, form, null, null);
			if (fieldDeleteMsg != null)
			{
				LOGGER.log(Level.SEVERE, "ZC_PAYMENT FIELD DELETE ERROR :: {0}", fieldDeleteMsg);
			}
			else
			{
				fieldDeleteMsg = "success";
				// Success is logged at SEVERE as well, so both outcomes show up at that level.
				LOGGER.log(Level.SEVERE, "ZC_PAYMENT FIELD DELETED SUCCESSFULLY");
			}
		}
		return fieldDeleteMsg;
	}

	@Override
	public String renameC4PaymentHiddenForm(String appLinkName, Long paymentFormId, Long paymentViewId, String formLinkName, String viewLinkName) throws Exception
	{
		String resultMsg = null;
		ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
		if (app != null)
		{
			ZCForm paymentForm = app.getForm(paymentFormId);
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("form", paymentForm);
			dataMap.put("references", ReferencesCheckUtil.References.FORMDELETION);
			// The same form-deletion reference check used in the report decides whether renaming
			// is allowed.
			String errorMsg = (String) ReferencesCheckUtil.getReferences(dataMap);
			// An empty message means no references; any text blocks the rename and is returned
			// with a prefix.
			if (errorMsg.isEmpty())
			{
				// The form is renamed before its view; both renames happen only after the
				// reference check passes.
				PopulationUtil.renamePageComponent(paymentFormId, formLinkName);
				PopulationUtil.renamePageComponent(paymentViewId, viewLinkName);
				resultMsg = "success";
			}
			else
			{
				resultMsg = "Payment Form Has Reference :: " + errorMsg;
			}
		}
		// Null is returned when the application is not found, separate from the success and
		// reference messages.
		return resultMsg;
	}
}
