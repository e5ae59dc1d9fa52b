// Stand-in for the platform's MetaManagerBean: the current account's meta objects (applications, forms, fields, workflows, environments ...).
package com.zoho.creator.metaobject;

import com.zoho.creator.environment.metaobject.AppEnvironmentsMeta;
import com.zoho.creator.environment.metaobject.DependentAppsMeta;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServiceClients;
import com.zoho.creator.platform.metaobject.ZCServicePlan;

public interface MetaManagerBean {

	ZCAccount getAccount();

	Long getZohoSpaceId();

	Long getSuperAdminZuid();

	ZCApplication getApplication(Long appId);

	ZCApplication getApplication(String appLinkName);

	ZCForm getForm(Long formId);

	ZCFormField getFormField(Long formComponentId);

	ZCView getView(Long viewId);

	ZCWorkflows getWorkflow(Long workflowId);

	ZCFunction getFunction(Long functionId, boolean withArguments);

	ZCPackage getPackage(Long packageId);

	EnvironmentsMeta getEnvironments();

	AppEnvironmentsMeta getAppEnvironmentsMeta(Long prodAppId);

	DependentAppsMeta getDependentAppsMeta();

	ZCService getService(Long appId);

	ZCServicePlan getZCServicePlan(Long serviceId);

	ZCServiceClients getZCServiceClients(Long serviceId);
}
