package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.appcreator.util.PaymentFeatureUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.references.ReferenceConstants;
import com.zoho.creator.edit.references.ReferencesCheckUtil;
import com.zoho.creator.edit.util.PaymentWorkflowUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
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
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCView;
import com.zoho.creator.metaobject.ZCWorkflows;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.pricing.Limit;
import com.zoho.creator.service.util.PlatformUtil;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Admin-only helpers for checkout payment setup and diagnostics. Most methods return an empty
 * string or empty object when the integrator call does not report SUCCESS, so callers cannot tell
 * a failed call from an empty message.
 */
public class AdminToolsImpl implements AdminTools{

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
}
