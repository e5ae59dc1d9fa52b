// Stand-in for the platform's ConnectionReferenceMetaImpl: which components of which apps use a connection (Connection_Component_Reference rows).
package com.zoho.creator.metaobject.integration.connection;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.constants.AppComponent;
import com.zoho.creator.metaobject.MetaException;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ConnectionReferenceMetaImpl {

	private final Long connectionId;

	private ConnectionReferenceMetaImpl(Long connectionId) {
		this.connectionId = connectionId;
	}

	public static ConnectionReferenceMetaImpl getInstance(Long connectionId) {
		return new ConnectionReferenceMetaImpl(connectionId);
	}

	/** The components of the app that use this connection, in component id order. */
	public Set<AppComponent> getComponentLevelReferences(Long appId) {
		SelectQuery query = new SelectQueryImpl(new Table("Connection_Component_Reference"));
		query.addSelectColumn(new Column("Connection_Component_Reference", "*"));
		query.setCriteria(new Criteria(new Column("Connection_Component_Reference", "CONNECTION_ID"), connectionId, 0)
				.and(new Criteria(new Column("Connection_Component_Reference", "APPLICATION_ID"), appId, 0)));
		query.addSortColumn(new SortColumn("Connection_Component_Reference", "COMPONENT_ID", true));
		Set<AppComponent> components = new LinkedHashSet<>();
		try {
			Iterator<Row> rows = DataAccess.get(query).getRows("Connection_Component_Reference");
			while (rows.hasNext()) {
				Row row = rows.next();
				components.add(new AppComponent((Long) row.get("COMPONENT_ID"), AppComponent.Type.valueOf((String) row.get("COMPONENT_TYPE"))));
			}
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
		return components;
	}
}
