// Stand-in for the platform's Catered_Connected_Service entity bean: one Catered_Connected_Service row, a service catered to a connected service.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.ds.query.Join;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Catered_Connected_Service extends EntityBean {

	public Catered_Connected_Service(Row row) {
		super(row);
	}

	/** Joins Catered_Connected_Service to its Connected_Service (CONNECTED_SERVICE_ID). */
	public static Join getConnectedServiceIdJoin(int joinType) {
		return new Join("Connected_Service", "Catered_Connected_Service", new String[] { "CONNECTED_SERVICE_ID" }, new String[] { "CONNECTED_SERVICE_ID" }, joinType);
	}
}
