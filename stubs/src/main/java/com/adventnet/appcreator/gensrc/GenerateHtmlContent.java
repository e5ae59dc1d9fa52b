// Stand-in for the platform's GenerateHtmlContent: loads an HTML component's content; fails when it is missing.
package com.adventnet.appcreator.gensrc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class GenerateHtmlContent {

	/** Loads the HTML component's content (HtmlCode row); throws when there is none. */
	public GenerateHtmlContent(Long componentId) throws DataAccessException {
		Row row = DataAccess.get("HtmlCode", new Criteria(new Column("HtmlCode", "HTML_CODE_ID"), componentId, 0)).getRow("HtmlCode");
		if (row == null || row.get("CONTENT") == null) {
			throw new DataAccessException("No HTML content for component " + componentId);
		}
	}
}
