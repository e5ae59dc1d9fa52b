// Stand-in for the platform's MetaManagerBeanImpl: hands out the current account's meta objects, each read from its rows when asked.
package com.zoho.creator.metaobject;

import com.adventnet.persistence.DataAccessException;
import com.zoho.appcreator.stubs.StubSettings;
import com.zoho.creator.environment.metaobject.AppEnvironmentsMeta;
import com.zoho.creator.environment.metaobject.DependentAppsMeta;
import com.zoho.creator.environment.metaobject.DependentAppsMetaImpl;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServiceClients;
import com.zoho.creator.platform.metaobject.ZCServicePlan;

public class MetaManagerBeanImpl implements MetaManagerBean {

	private static final MetaManagerBeanImpl INSTANCE = new MetaManagerBeanImpl();

	public static MetaManagerBeanImpl getInstance() {
		return INSTANCE;
	}

	/** The signed-in scope's account. */
	@Override
	public ZCAccount getAccount() {
		return new ZCAccount(getZohoSpaceId());
	}

	@Override
	public Long getZohoSpaceId() {
		return StubSettings.currentScopeId();
	}

	/** The ZUID of the account's super admin (its ROLE 1 user). */
	@Override
	public Long getSuperAdminZuid() {
		return ZCAccountUsers.getInstance().getSuperAdminZuid();
	}

	@Override
	public ZCApplication getApplication(Long appId) {
		return ZCApplication.getApplication(appId);
	}

	@Override
	public ZCApplication getApplication(String appLinkName) {
		return ZCApplication.getApplication(appLinkName);
	}

	@Override
	public ZCForm getForm(Long formId) {
		return ZCForm.getForm(formId);
	}

	/** The field with that id, or null when there is none. */
	@Override
	public ZCFormField getFormField(Long formComponentId) {
		return ZCFormField.getFormField(formComponentId);
	}

	@Override
	public ZCView getView(Long viewId) {
		return ZCView.getView(viewId);
	}

	@Override
	public ZCWorkflows getWorkflow(Long workflowId) {
		return ZCWorkflows.getWorkflow(workflowId);
	}

	@Override
	public ZCFunction getFunction(Long functionId, boolean withArguments) {
		return ZCFunction.getFunction(functionId, withArguments);
	}

	@Override
	public ZCPackage getPackage(Long packageId) {
		return ZCPackage.getPackage(packageId);
	}

	@Override
	public EnvironmentsMeta getEnvironments() {
		try {
			return new EnvironmentsMeta();
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	@Override
	public AppEnvironmentsMeta getAppEnvironmentsMeta(Long prodAppId) {
		try {
			return new AppEnvironmentsMeta(prodAppId);
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	@Override
	public DependentAppsMeta getDependentAppsMeta() {
		return DependentAppsMetaImpl.getInstance();
	}

	/** The service made from that application; MissingMetaObjectException when there is none. */
	@Override
	public ZCService getService(Long appId) {
		try {
			ZCService service = ZCService.getServiceOfApplication(appId);
			if (service == null) {
				throw new MissingMetaObjectException("No service of application " + appId);
			}
			return service;
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	@Override
	public ZCServicePlan getZCServicePlan(Long serviceId) {
		return new ZCServicePlan(serviceId);
	}

	@Override
	public ZCServiceClients getZCServiceClients(Long serviceId) {
		return new ZCServiceClients(serviceId);
	}
}
