// Stand-in for the platform's ServiceCreatorBean: the services (platform apps sold to client accounts) and their client accounts.
package com.adventnet.appcreator.bean;

import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServiceClients;

public class ServiceCreatorBean {

	/** The service made from that application. */
	public ZCService getService(Long appId) throws DataAccessException {
		return ZCService.getServiceOfApplication(appId);
	}

	public ZCServiceClients getZCServiceClients(Long serviceId) {
		return new ZCServiceClients(serviceId);
	}

	/** The number of the service's client accounts in use (active Service_Account rows). */
	public int getUsedServiceAccountCount(Long serviceId) throws ZCLSQLException {
		return accounts(serviceId, true);
	}

	/** The number of the service's client accounts set up but not in use. */
	public int getFreeServiceAccountCount(Long serviceId) throws ZCLSQLException {
		return accounts(serviceId, false);
	}

	private static int accounts(Long serviceId, boolean active) throws ZCLSQLException {
		Criteria criteria = new Criteria(new Column("Service_Account", "SERVICE_ID"), serviceId, 0)
				.and(new Criteria(new Column("Service_Account", "IS_ACTIVE"), active, 0));
		return AppCreatorUtil.tableRowCount("Service_Account", criteria, null, null).intValue();
	}
}
