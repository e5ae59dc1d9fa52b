// Stand-in for the platform's integration-engine ZCIntegService: a service the platform integrates with, an Integration_Service row.
package com.zoho.creator.iengine.dao.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class ZCIntegService {

	/** Who provides the service (Integration_Service.PROVISION_TYPE). */
	public enum ProvisionType {
		PUBLIC(1);

		private final int value;

		ProvisionType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** What the service is for (Integration_Service.CATEGORY). */
	public enum ServiceCategory {
		PAYMENT(1);

		private final int value;

		ServiceCategory(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private final Row row;

	public ZCIntegService(Row row) {
		this.row = row;
	}

	/** The service of that link name; an unknown one throws IllegalArgumentException. */
	public static ZCIntegService getInstance(ProvisionType provisionType, String linkName) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("Integration_Service", "LINK_NAME"), linkName, Criteria.EQUAL)
				.and(new Criteria(new Column("Integration_Service", "PROVISION_TYPE"), provisionType.getValue(), Criteria.EQUAL));
		Row row = DataAccess.get("Integration_Service", criteria).getRow("Integration_Service");
		if (row == null) {
			throw new IllegalArgumentException("No " + provisionType + " service " + linkName);
		}
		return new ZCIntegService(row);
	}

	public Long getServiceId() {
		return ((Number) row.get("SERVICE_ID")).longValue();
	}

	public String getDisplayName() {
		return (String) row.get("DISPLAY_NAME");
	}
}
