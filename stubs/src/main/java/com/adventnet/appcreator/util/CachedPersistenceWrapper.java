// Stand-in for the platform's CachedPersistenceWrapper: reads a personality (a fixed set of joined tables) for a criteria.
package com.adventnet.appcreator.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

public class CachedPersistenceWrapper {

	/**
	 * The rows of the personality that meet the criteria. "Page_Pers": an Application_Page with its Page_Components
	 * and, per component, its Form, AppCreator_Views, HtmlCode or Html_Page row.
	 */
	public static DataObject getForPersonality(String personality, Criteria criteria) throws DataAccessException {
		if (!"Page_Pers".equals(personality)) {
			throw new DataAccessException("Unknown personality " + personality);
		}
		SelectQuery query = new SelectQueryImpl(new Table("Application_Page"));
		query.addSelectColumn(new Column("Application_Page", "*"));
		String[] tables = { "Page_Component", "Form", "AppCreator_Views", "HtmlCode", "Html_Page" };
		for (String table : tables) {
			query.addSelectColumn(new Column(table, "*"));
		}
		query.addJoin(new Join("Application_Page", "Page_Component", new String[] { "PAGE_ID" }, new String[] { "PAGE_ID" }, Join.LEFT_JOIN));
		query.addJoin(new Join("Page_Component", "Form", new String[] { "PAGE_COMPONENT_ID" }, new String[] { "FORM_ID" }, Join.LEFT_JOIN));
		query.addJoin(new Join("Page_Component", "AppCreator_Views", new String[] { "PAGE_COMPONENT_ID" }, new String[] { "VIEW_ID" }, Join.LEFT_JOIN));
		query.addJoin(new Join("Page_Component", "HtmlCode", new String[] { "PAGE_COMPONENT_ID" }, new String[] { "HTML_CODE_ID" }, Join.LEFT_JOIN));
		query.addJoin(new Join("Page_Component", "Html_Page", new String[] { "PAGE_COMPONENT_ID" }, new String[] { "HTML_PAGE_ID" }, Join.LEFT_JOIN));
		query.setCriteria(criteria);
		return DataAccess.get(query);
	}
}
