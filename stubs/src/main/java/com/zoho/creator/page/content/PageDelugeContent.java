// Stand-in for the platform's PageDelugeContent: the Deluge script (DS) text of a page, from its Page_Component row.
package com.zoho.creator.page.content;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class PageDelugeContent {

	/** The page's definition, each line starting with the indent: its link name and, when it differs, its display name. */
	public static String getDSString(Long pageId, String indent) throws DataAccessException {
		Row page = DataAccess.get("Page_Component", new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), pageId, 0)).getRow("Page_Component");
		if (page == null) {
			throw new DataAccessException("No page " + pageId);
		}
		String linkName = (String) page.get("COMPONENT_NAME");
		String displayName = (String) page.get("DISPLAY_NAME");
		StringBuilder script = new StringBuilder();
		script.append(indent).append("page ").append(linkName).append('\n');
		script.append(indent).append("{\n");
		if (displayName != null && !displayName.equals(linkName)) {
			script.append(indent).append("\tdisplayname = \"").append(displayName.replace("\"", "\\\"")).append("\"\n");
		}
		script.append(indent).append("}\n");
		return script.toString();
	}
}
