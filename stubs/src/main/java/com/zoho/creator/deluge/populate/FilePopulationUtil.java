// Stand-in for the platform's FilePopulationUtil: reads a script file of the file store and swaps its field references.
package com.zoho.creator.deluge.populate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.file.CreatorFileAPI;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilePopulationUtil {

	private static final Pattern FIELD_REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

	/** The text of the latest version of the file that the id names (ZFS_Files); throws when there is no such file. */
	public static String generateFileContent(Long fileId, Long scopeId) throws DataAccessException, IOException {
		Row file = DataAccess.get("ZFS_Files", new Criteria(new Column("ZFS_Files", "FILE_ID"), fileId, 0)).getRow("ZFS_Files");
		if (file == null) {
			throw new IOException("No file " + fileId + " in scope " + scopeId);
		}
		try (InputStream in = CreatorFileAPI.getInstance().getFile((String) file.get("FILE_PATH"))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The script with its field references ${...} swapped between the application's field ids and link names:
	 * ids become link names (toFieldIds false) or link names become ids (true). Other references stay.
	 */
	public static String swapFields(String content, Long fileId, Long appId, boolean toFieldIds) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Form_Component"));
		query.addSelectColumn(new Column("Form_Component", "FORM_COMPONENT_ID"));
		query.addSelectColumn(new Column("Form_Component", "LABEL_NAME"));
		query.addJoin(new Join("Form_Component", "Page_Component", new String[] { "FORM_ID" }, new String[] { "PAGE_COMPONENT_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Page_Component", "APPLICATION_ID"), appId, 0));
		Map<String, String> swaps = new HashMap<>();
		Iterator<Row> fields = DataAccess.get(query).getRows("Form_Component");
		while (fields.hasNext()) {
			Row field = fields.next();
			String id = String.valueOf(field.get("FORM_COMPONENT_ID"));
			String linkName = (String) field.get("LABEL_NAME");
			if (toFieldIds) {
				swaps.put(linkName, id);
			} else {
				swaps.put(id, linkName);
			}
		}
		Matcher matcher = FIELD_REFERENCE.matcher(content);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String swapped = swaps.get(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(swapped == null ? matcher.group() : (toFieldIds ? "${" + swapped + "}" : swapped)));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
