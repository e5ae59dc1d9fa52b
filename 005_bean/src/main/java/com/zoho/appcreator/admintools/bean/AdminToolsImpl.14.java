/*
 * Serves admin operations for payment setup: reading, creating and editing the checkout webhook,
 * checking a hosted page's status, listing checkout connections and payment workflows, and
 * fetching checkout transaction details. It also builds HTML reports on the hidden payment
 * tracking app and on forms that have payment config rows, deletes config rows or the payment
 * field, renames the hidden form and view, and returns a stored version file. The methods share no
 * state apart from the logger and can be called in any order. The checkout calls return an empty
 * string or an empty JSON object when the integrator does not report success.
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
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.util.AuthUtil;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.edit.form.util.FieldCRUDOperationsUtil;
import com.zoho.creator.edit.references.ReferenceConstants;
import com.zoho.creator.edit.references.ReferencesCheckUtil;
import com.zoho.creator.edit.util.PaymentWorkflowUtil;
import com.zoho.creator.edit.util.PopulationUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.iengine.constants.Connections;
import com.zoho.creator.iengine.constants.IntegrationContext;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dao.connection.ZCConnections;
import com.zoho.creator.iengine.dao.service.ZCIntegService;
import com.zoho.creator.iengine.dto.connection.ConnectionBasicInfo;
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
import com.zoho.creator.packages.v2.util.AppVersionUtil;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Admin tool operations for checkout webhooks, C4 payment hidden apps and configured forms,
 * payment field deletion and renaming, and version file retrieval.
 */
public class AdminToolsImpl implements AdminTools {

    private static final Logger LOGGER = AdminToolsImpl.out;

    @Override
    public String getCheckoutWebhookDetails() throws Exception {
        // Stays empty unless the integrator reports SUCCESS, so callers cannot tell a failure from
        // a response with nothing in it.
        String resultContent = "";
        PaymentSettingInfo paymentSettingInfo = PaymentSettingIntegrator.getInstance().getAutomationDetails();
        if (paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
            resultContent = paymentSettingInfo.getWorkflowArray().toString();
        }
        return resultContent;
    }

    @Override
    public String configureCheckoutWebhook(String scopeId, String appLinkName) throws Exception {
        String resultContent = "";
        // The webhook URL is built from the scope id and app link name, so the webhook points at
        // one app within one scope.
        String webhookUrl = IEClientFactory.getInstance().getClientServiceInfo().getCheckoutWebhookUrl(scopeId, appLinkName);
        PaymentSettingInfo paymentSettingInfo = PaymentSettingIntegrator.getInstance().configureWebhookWorkflow(webhookUrl);
        if (paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
            resultContent = paymentSettingInfo.getMessage();
        }
        return resultContent;
    }

    @Override
    public String editCheckoutWebhook(String scopeId, String appLinkName) throws Exception {
        // Edits the action that is already configured rather than creating a new one; any failed
        // step leaves the empty string as the result.
        String resultContent = "";
        PaymentSettingIntegrator paymentSettingIntegrator = PaymentSettingIntegrator.getInstance();
        PaymentSettingInfo paymentSettingInfo = paymentSettingIntegrator.getAutomationDetails();
        if (paymentSettingInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
            JSONArray workflowArray = paymentSettingInfo.getWorkflowArray();
            // Only the first workflow and its first instant action are read, so the action id
            // edited is whichever comes first in the integrator's response.
            JSONArray instantActions = workflowArray.optJSONObject(0).optJSONArray("instant_actions");
            String actionId = instantActions.optJSONObject(0).optString("action_id");
            // An empty action id means there is no webhook action to edit, and the method skips
            // the edit call.
            if (StringUtils.isNotEmpty(actionId)) {
                String webhookUrl = IEClientFactory.getInstance().getClientServiceInfo().getCheckoutWebhookUrl(scopeId, appLinkName);
                // The same integrator instance from the earlier read is reused, and the action id
                // found there identifies the webhook to point at the new URL.
                PaymentSettingInfo webhookInfo = paymentSettingIntegrator.editCheckoutWebhook(webhookUrl, actionId);
                if (webhookInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
                    resultContent = webhookInfo.getMessage();
                }
            }
        }
        return resultContent;
    }

    @Override
    public String checkHostedPageStatus(String appLinkName, String formLinkName, Long referenceId, boolean isHostedPageId) throws Exception {
        String resultContent = "";
        ZCForm form = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getForm(formLinkName);
        // Two tables are involved: the form's payment history table holds the hosted page rows,
        // and the form's own table holds the records.
        String phTableName = form.getPaymentHistoryTable();
        String tTableName = form.getTableName();
        SelectQuery phTableQuery = null;
        // With isHostedPageId true, referenceId is matched directly against HOSTED_PAGE_ID in the
        // history table. Otherwise it is matched against the record's RECORD_LINK_ID in the form
        // table, and the history row is reached through the join below.
        if (isHostedPageId) {
            phTableQuery = new SelectQueryImpl(new Table(phTableName));
            phTableQuery.addSelectColumn(new Column(phTableName, phTableName + "_PK"));
            phTableQuery.addSelectColumn(new Column(phTableName, "HOSTED_PAGE_ID"));
            phTableQuery.addSelectColumn(new Column(phTableName, "STATUS"));
            phTableQuery.setCriteria(ZCCriteria.get(new Column(phTableName, "HOSTED_PAGE_ID"), referenceId, 0));
        } else {
            phTableQuery = new SelectQueryImpl(new Table(tTableName));
            phTableQuery.addSelectColumn(new Column(tTableName, tTableName + "_PK"));
            phTableQuery.addSelectColumn(new Column(phTableName, phTableName + "_PK"));
            phTableQuery.addSelectColumn(new Column(phTableName, "HOSTED_PAGE_ID"));
            phTableQuery.addSelectColumn(new Column(phTableName, "STATUS"));
            // The join pairs the form table's primary key column with the history table's primary
            // key column, so a history row is found only when its key equals the record's key.
            phTableQuery.addJoin(new Join(tTableName, phTableName, new String[]{tTableName + "_PK"}, new String[]{phTableName + "_PK"}, 2));
            phTableQuery.setCriteria(ZCCriteria.get(new Column(tTableName, "RECORD_LINK_ID"), referenceId, 0));
        }
        DataObject phTableObj = ZohoCreatorUtil.getPersistence().get(phTableQuery);
        // getRow returns a row of the history table from the result, so a record with no history
        // row falls to the "No Rows found" branch.
        Row phTableRow = phTableObj.getRow(phTableName);
        if (phTableRow != null) {
            String hostedPageStatus = (String) phTableRow.get("STATUS");
            resultContent = hostedPageStatus;
        } else {
            resultContent = "No Rows found";
        }
        return resultContent;
    }

    @Override
    public JSONObject getCheckoutOrgReferences() throws Exception {
        JSONObject resultObj = new JSONObject();
        ZCConnection checkoutConnection = ZCConnection.getInstance(Connections.SystemService.ZOHOCHECKOUT);
        // orgDetails is added only when the checkout connection exists and has non-empty config
        // params; otherwise the key is absent from the result.
        if (checkoutConnection != null && checkoutConnection.getConfigParams() != null && checkoutConnection.getConfigParams().length() > 0) {
            resultObj.put("orgDetails", checkoutConnection.getConfigParams());
        }
        // On the platform, gateways are taken from the bookings context filtered to the payment
        // category; elsewhere they come from the payment workflow context.
        List<ConnectionBasicInfo> connectedGateways = AuthUtil.isPlatform() ? ZCConnections.getInstance().fetchByCategoryPerContext(IntegrationContext.TaskService.BOOKINGS, ZCIntegService.ServiceCategory.PAYMENT)
                : ZCConnections.getInstance().fetchByContext(IntegrationContext.TaskService.PAYMENT_WORKFLOW);
        JSONArray connectionsArray = new JSONArray();
        for (ConnectionBasicInfo connectionBasicInfo : connectedGateways) {
            JSONObject connectionObj = new JSONObject();
            // Display names are HTML-encoded before going into the JSON, while link names and
            // flags are stored as returned.
            connectionObj.put("connectionDisplayName", IAMEncoder.encodeHTML(connectionBasicInfo.getDisplayName()));
            connectionObj.put("connectionLinkName", connectionBasicInfo.getLinkName());
            connectionObj.put("isEnabled", connectionBasicInfo.isEnabled());
            connectionObj.put("isConnected", connectionBasicInfo.isConnected());
            connectionObj.put("gatewayName", connectionBasicInfo.getConnector().getDisplayName());
            connectionsArray.put(connectionObj);
        }
        JSONArray workflowArray = new JSONArray();
        MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
        // Every payment workflow id is resolved through the meta manager, and for each one the
        // form, app and workflow names are reported so it can be traced.
        JSONArray workflowIds = PaymentWorkflowUtil.getAllPaymentWorkflowIds();
        for (int i = 0; i < workflowIds.length(); i++) {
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
    public JSONObject getCheckoutTransactionDetails(String hostedPageId) throws Exception {
        JSONObject resultObj = new JSONObject();
        // A null or empty hosted page id skips the lookup and returns an empty object.
        if (StringUtils.isNotEmpty(hostedPageId)) {
            TransactionInfo transactionInfo = PaymentPageIntegrator.getInstance().getTransactionDetails(hostedPageId);
            // Details are added only for a non-null result with SUCCESS status; otherwise the
            // returned object stays empty.
            if (transactionInfo != null && transactionInfo.getResponseStatus() == ResponseHandler.ResponseStatus.SUCCESS) {
                resultObj.put("Decrypted Hosted Page Id", transactionInfo.getDecryptedHostedPageId());
                resultObj.put("Transaction Status", transactionInfo.getTransactionStatus());
                resultObj.put("Transaction Data", transactionInfo.getTransactionDataJson());
            }
        }
        return resultObj;
    }

    @Override
    public String getC4PaymentHiddenAppDetails() throws Exception {
        // A null app id means the hidden payment tracking app does not exist, and the method
        // returns a plain message instead of HTML.
        Long appId = AppCreatorUtil.getAppId("ZC_PAYMENT_TRACKING_APP", Boolean.valueOf(false));
        String mailEle = "";
        if (appId != null) {
            MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
            ZCApplication c4PaymentHiddenApp = mmb.getApplication(appId);
            mailEle = "<div>";
            mailEle += "<span>App Id : " + appId + "</span><br>";
            mailEle += "<span>App Display Name : " + IAMEncoder.encodeHTML(c4PaymentHiddenApp.getApplicationDisplayName()) + "</span><br>";
            mailEle += "<span>App Link Name : " + c4PaymentHiddenApp.getApplicationLinkName() + "</span><br>";
            // Pattern gives day, abbreviated month, four-digit year, then 24-hour time to the
            // second.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            mailEle += "<span>Created Time : " + simpleDateFormat.format(c4PaymentHiddenApp.getCreationDate()) + "</span><br>";
            mailEle += "</div><br>";
            // Numbering starts at 1 and advances once per form in the hidden app.
            int count = 1;
            Iterator<ZCForm> hiddenForms = c4PaymentHiddenApp.getForms();
            while (hiddenForms.hasNext()) {
                ZCForm paymentForm = hiddenForms.next();
                String paymentFormDiv = "<div>" + (count++) + ". <br>";
                paymentFormDiv += "<span>Form Id : " + paymentForm.getFormId() + "</span><br>";
                paymentFormDiv += "<span>Form Link Name : " + IAMEncoder.encodeHTML(paymentForm.getLinkName()) + "</span><br>";
                paymentFormDiv += "<span>Form Display Name : " + IAMEncoder.encodeHTML(paymentForm.getDisplayName()) + "</span><br>";
                // Only the form's first view is reported, so each form needs at least one view id,
                // because get(0) on an empty list throws.
                Long paymentViewId = (Long) paymentForm.getViewIdsList().get(0);
                ZCView paymentView = mmb.getView(paymentViewId);
                paymentFormDiv += "<span>View Id : " + paymentViewId + "</span><br>";
                paymentFormDiv += "<span>View Link Name : " + paymentView.getLinkName() + "</span><br>";
                paymentFormDiv += "<span>View  Display Name: " + IAMEncoder.encodeHTML(paymentView.getDisplayName()) + "</span><br>";
                // Record counts are read from each form's own table.
                paymentFormDiv += "<span>No of records : " + PaymentFeatureUtil.getC4PaymentHiddenAppRecordCount(paymentForm.getTableName()) + "</span><br>";
                // The third argument is null here, while the configured-forms report passes the
                // form's view ids.
                paymentFormDiv += "<span>Payment field configured view ids : " + PaymentFeatureUtil.getC4PaymentConfiguredViewIds(paymentForm.getFormId(), paymentViewId, null) + "<br>";
                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("form", paymentForm);
                // References are gathered as if the form were being deleted, so the output lists
                // what would block removing it.
                dataMap.put("reference_category", ReferenceConstants.References_Category.FORMDELETION);
                dataMap.put("reference_template", ReferenceConstants.REFERENCE_TEMPLATE_TYPE.C5BUILDER);
                String errorMsg = (String) ReferencesCheckUtil.getReferences(dataMap);
                paymentFormDiv += "<span>Payment Form References : " + errorMsg + "</span><br></div><br>";
                mailEle += paymentFormDiv;
            }
        } else {
            mailEle = "C4 Payment Hidden App Not Available";
        }
        return mailEle;
    }

    @Override
    public String getC4PaymentConfiguredForms(String appLinkName) throws Exception {
        String mainEle = "";
        MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
        ZCApplication app = mmb.getApplication(appLinkName);
        // Each form in the app is checked, but only forms with at least one Pmt_Config row are
        // added to the report.
        Iterator<ZCForm> forms = app.getForms();
        int count = 1;
        while (forms.hasNext()) {
            ZCForm form = forms.next();
            Long formId = form.getFormId();
            DataObject c4PaymentConfigObj = PaymentFeatureUtil.getPaymentConfigDOByFormId(formId);
            Iterator<Row> c4PaymentRows = c4PaymentConfigObj.getRows("Pmt_Config");
            if (c4PaymentRows.hasNext()) {
                // The count advances only for forms that are reported, so the numbering has no
                // gaps when a form is skipped.
                String paymentFormDiv = "<div>" + (count++) + ". <br>";
                paymentFormDiv += "<span>Form Id : " + form.getFormId() + "</span><br>";
                paymentFormDiv += "<span>Form Link Name : " + form.getLinkName() + "</span><br>";
                paymentFormDiv += "<span>Form Display Name : " + IAMEncoder.encodeHTML(form.getDisplayName()) + "</span><br>";
                // A form can carry several config rows, and each row's id and enabled flag is
                // listed.
                while (c4PaymentRows.hasNext()) {
                    Row c4PaymentConfigRow = c4PaymentRows.next();
                    paymentFormDiv += "<span>Payment Config Id : " + c4PaymentConfigRow.get("PMT_CONFIG_ID") + "</span><br>";
                    paymentFormDiv += "<span>Payment Status : " + c4PaymentConfigRow.get("IS_ENABLED") + "</span><br><br>";
                }
                // The payment field is looked up by its fixed label, and a form without that field
                // gets no field section.
                ZCFormField zcPaymentField = form.getFormField(DataModelConstants.LABEL_ZC_PAYMENT);
                if (zcPaymentField != null) {
                    HashMap<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("formField", zcPaymentField);
                    dataMap.put("form", form);
                    // References are checked under the field-deletion category, showing what would
                    // block deleting the payment field.
                    dataMap.put("reference_category", ReferenceConstants.References_Category.FIELDDELETION);
                    dataMap.put("reference_template", ReferenceConstants.REFERENCE_TEMPLATE_TYPE.C5BUILDER);
                    String errorMsg = (String) ReferencesCheckUtil.getReferences(dataMap);
                    ZCForm paymentForm = zcPaymentField.getRefForm();
                    paymentFormDiv += "<span>ZC_Payment Field Id : " + zcPaymentField.getFormComponentId() + "</span><br>";
                    paymentFormDiv += "<span>ZC_Payment Field Ref form Id : " + paymentForm.getFormId() + "</span><br>";
                    paymentFormDiv += "<span>ZC_Payment Field Ref form Display Name : " + IAMEncoder.encodeHTML(paymentForm.getDisplayName()) + "</span><br>";
                    paymentFormDiv += "<span>ZC_Payment Field Ref form Link Name : " + IAMEncoder.encodeHTML(paymentForm.getLinkName()) + "</span><br>";
                    // The referenced form's first view id is passed together with the current
                    // form's view ids. This differs from the hidden-app report, which passes null
                    // for the view list.
                    paymentFormDiv += "<span>Payment field configured view ids : " + PaymentFeatureUtil.getC4PaymentConfiguredViewIds(paymentForm.getFormId(), (Long) paymentForm.getViewIdsList().get(0), form.getViewIdsList()) + "<br>";
                    paymentFormDiv += "<span>ZC_Payment Field Reference : " + errorMsg + "</span><br>";
                }
                paymentFormDiv += "</div><br>";
                mainEle += paymentFormDiv;
            }
        }
        // Empty output means no form in the app had a payment config row.
        if (mainEle.equals("")) {
            mainEle = "C4 Payment not configured in any form";
        }
        return mainEle;
    }

    @Override
    public int deleteC4Payments(String[] pmtConfigIds) throws Exception {
        DeleteQuery deleteQuery = new DeleteQueryImpl("Pmt_Config");
        // Matches every row whose PMT_CONFIG_ID is among the given ids; the returned int is the
        // count reported by the persistence delete.
        deleteQuery.setCriteria(ZCCriteria.get(Column.getColumn("Pmt_Config", "PMT_CONFIG_ID"), pmtConfigIds, 8));
        return ZohoCreatorUtil.getPersistence().delete(deleteQuery);
    }

    @Override
    public String deleteZCPaymentField(String scopeId, Long zcPaymentFieldId) throws Exception {
        String fieldDeleteMsg = null;
        // A null field, when no field is found for the id, makes the method return null without
        // attempting a delete.
        ZCFormField field = (ZCFormField) (Object) MetaManagerBeanImpl.getInstance().getFormField(zcPaymentFieldId);
        if (field != null) {
            ZCForm form = field.getForm();
            // Long.valueOf throws NumberFormatException on a non-numeric scope id before the
            // delete runs. The form is passed in two argument positions, and references are
            // requested as a string.
            fieldDeleteMsg = (String) FieldCRUDOperationsUtil.deleteField(Long.valueOf(scopeId), form, field.getLabelName(), null, form, null, ReferenceConstants.REFERENCES_OUTPUT.REFERENCES_AS_STRING);
            // A non-null result from deleteField is its error or references message and is passed
            // back to the caller; null is treated as success.
            if (fieldDeleteMsg != null) {
                LOGGER.log(Level.SEVERE, "ZC_PAYMENT FIELD DELETE ERROR :: {0}", fieldDeleteMsg);
            } else {
                fieldDeleteMsg = "success";
                LOGGER.log(Level.SEVERE, "ZC_PAYMENT FIELD DELETED SUCCESSFULLY");
            }
        }
        return fieldDeleteMsg;
    }

    @Override
    public String renameC4PaymentHiddenForm(String appLinkName, Long paymentFormId, Long paymentViewId, String formLinkName, String viewLinkName) throws Exception {
        String resultMsg = null;
        ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
        // An unknown app link name returns null, which is different from both "success" and the
        // references message.
        if (app != null) {
            ZCForm paymentForm = app.getForm(paymentFormId);
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("form", paymentForm);
            dataMap.put("reference_category", ReferenceConstants.References_Category.FORMDELETION);
            dataMap.put("reference_template", ReferenceConstants.REFERENCE_TEMPLATE_TYPE.C5BUILDER);
            // References are gathered as for form deletion, and the rename goes ahead only when
            // that message is empty.
            String errorMsg = (String) ReferencesCheckUtil.getReferences(dataMap);
            if (errorMsg.isEmpty()) {
                // The form is renamed before the view, so if the view rename throws, the form
                // keeps its new link name.
                PopulationUtil.renamePageComponent(paymentFormId, formLinkName);
                PopulationUtil.renamePageComponent(paymentViewId, viewLinkName);
                resultMsg = "success";
            } else {
                resultMsg = "Payment Form Has Reference :: " + errorMsg;
            }
        }
        return resultMsg;
    }

    @Override
    public byte[] getVersionFile(String appVersionId) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Deployment_App_Version"));
        selectQuery.addSelectColumn(new Column("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"));
        selectQuery.addSelectColumn(new Column("Deployment_App_Version", "ZFS_FILE_PATH"));
        // Long.valueOf throws NumberFormatException on a non-numeric id before the query runs.
        selectQuery.setCriteria(ZCCriteria.get(new Column("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"), Long.valueOf(appVersionId), 0));
        String filePath = null;
        try (ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)) {
            // Every matching row is read, so if more than one row matches, the last path read is
            // used; no match leaves the path null.
            while (dataSet.next()) {
                filePath = (String) dataSet.getValue("ZFS_FILE_PATH");
            }
        }
        // When no row matched, the result is null and no file read is attempted.
        return filePath != null ? AppVersionUtil.getVersionFileContentForAdminTool(filePath) : null;
    }
}
