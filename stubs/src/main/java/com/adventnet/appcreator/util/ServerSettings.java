// Stand-in for the platform's ServerSettings: server properties per service and kind, held in Server_Properties rows.
package com.adventnet.appcreator.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ServerSettings {

	/** Server_Properties.PROPERTY_TYPE of plain, creator, integration and marketing properties. */
	public static final int PLAIN_PROPERTY = 0;
	public static final int CREATOR_PROPERTY = 1;
	public static final int INTEGRATION_PROPERTY = 2;
	public static final int MARKETING_PROPERTY = 3;

	public static void setCreatorProperty(String serviceName, String property, String value, Boolean encode) throws DataAccessException {
		set(serviceName, CREATOR_PROPERTY, property, value, encode);
	}

	public static void setIntegrationProperty(String serviceName, String property, String value, Boolean encode) throws DataAccessException {
		set(serviceName, INTEGRATION_PROPERTY, property, value, encode);
	}

	public static void setMarketingProperty(String serviceName, String property, String value, Boolean encode) throws DataAccessException {
		set(serviceName, MARKETING_PROPERTY, property, value, encode);
	}

	/** A plain server property (no service). */
	public static void setProperty(String property, String value) throws DataAccessException {
		set("", PLAIN_PROPERTY, property, value, false);
	}

	/** Removes the property of that kind (1 creator, 2 integration, 3 marketing, else plain); true when there was one. */
	public static boolean removeProperty(String serviceName, String property, int propertyType) throws DataAccessException {
		boolean serviceProperty = propertyType >= CREATOR_PROPERTY && propertyType <= MARKETING_PROPERTY;
		DeleteQuery query = new DeleteQueryImpl("Server_Properties");
		query.setCriteria(criteria(serviceProperty ? serviceName : "", serviceProperty ? propertyType : PLAIN_PROPERTY, property));
		return DataAccess.delete(query) > 0;
	}

	private static Criteria criteria(String serviceName, int propertyType, String property) {
		return new Criteria(new Column("Server_Properties", "SERVICE_NAME"), serviceName == null ? "" : serviceName, 0)
				.and(new Criteria(new Column("Server_Properties", "PROPERTY_TYPE"), propertyType, 0))
				.and(new Criteria(new Column("Server_Properties", "PROPERTY"), property, 0));
	}

	/** Writes the property; with encode set the value is stored Base64-encoded. */
	private static void set(String serviceName, int propertyType, String property, String value, Boolean encode) throws DataAccessException {
		boolean encoded = Boolean.TRUE.equals(encode);
		String stored = encoded ? Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) : value;
		DataObject dataObject = DataAccess.get("Server_Properties", criteria(serviceName, propertyType, property));
		Row row = dataObject.getRow("Server_Properties");
		if (row == null) {
			row = new Row("Server_Properties");
			row.set("SERVICE_NAME", serviceName == null ? "" : serviceName);
			row.set("PROPERTY_TYPE", propertyType);
			row.set("PROPERTY", property);
			row.set("VALUE", stored);
			row.set("IS_ENCODED", encoded);
			dataObject.addRow(row);
		} else {
			row.set("VALUE", stored);
			row.set("IS_ENCODED", encoded);
			dataObject.updateRow(row);
		}
		DataAccess.update(dataObject);
	}
}
