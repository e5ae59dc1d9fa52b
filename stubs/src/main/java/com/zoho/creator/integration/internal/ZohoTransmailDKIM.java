// Stand-in for the platform's ZohoTransmailDKIM: mail sending domains and their DKIM records (DKIM_Configuration); the calls to the mail service are recorded.
package com.zoho.creator.integration.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZohoTransmailDKIM {

	private static final ZohoTransmailDKIM INSTANCE = new ZohoTransmailDKIM();

	public static ZohoTransmailDKIM getInstance() {
		return INSTANCE;
	}

	/**
	 * The domain's DKIM record; a domain not yet added is added at the mail service, which answers with a new
	 * selector and key for the TXT record.
	 */
	public JSONObject fetchDKIMRecord(String domainName) throws DataAccessException {
		DataObject dataObject = DataAccess.get("DKIM_Configuration", new Criteria(new Column("DKIM_Configuration", "DOMAIN_NAME"), domainName, Criteria.EQUAL));
		Row row = dataObject.getRow("DKIM_Configuration");
		if (row == null) {
			long callId = CallRecorder.record("Transmail", "addDomain", domainName);
			row = new Row("DKIM_Configuration");
			row.set("DOMAIN_NAME", domainName);
			row.set("DKIM_HOST", "zc" + callId + "._domainkey." + domainName);
			row.set("DKIM_VALUE", "k=rsa; p=" + key(domainName + "#" + callId));
			row.set("IS_VERIFIED", false);
			row.set("CREATED_TIME", System.currentTimeMillis());
			dataObject.addRow(row);
			DataAccess.update(dataObject);
		}
		return toJSON(row);
	}

	/** Every sending domain with its DKIM record, by id. */
	public JSONArray getDKIMDetails() {
		SelectQuery query = new SelectQueryImpl(new Table("DKIM_Configuration"));
		query.addSelectColumn(new Column("DKIM_Configuration", "*"));
		query.addSortColumn(new SortColumn("DKIM_Configuration", "DOMAIN_ID", true));
		JSONArray details = new JSONArray();
		try {
			Iterator<Row> rows = DataAccess.get(query).getRows("DKIM_Configuration");
			while (rows.hasNext()) {
				details.put(toJSON(rows.next()));
			}
		} catch (DataAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return details;
	}

	/** Has the mail service verify the domain's DKIM record and marks it verified; false for an unknown domain id. */
	public boolean updateDKIMConfig(long domainId) throws DataAccessException {
		DataObject dataObject = DataAccess.get("DKIM_Configuration", new Criteria(new Column("DKIM_Configuration", "DOMAIN_ID"), domainId, Criteria.EQUAL));
		Row row = dataObject.getRow("DKIM_Configuration");
		if (row == null) {
			return false;
		}
		CallRecorder.record("Transmail", "verifyDomain", row.get("DOMAIN_NAME"), row.get("DKIM_HOST"));
		row.set("IS_VERIFIED", true);
		row.set("VERIFIED_TIME", System.currentTimeMillis());
		dataObject.updateRow(row);
		DataAccess.update(dataObject);
		return true;
	}

	private static JSONObject toJSON(Row row) {
		JSONObject json = new JSONObject();
		json.put("domainId", String.valueOf(row.get("DOMAIN_ID")));
		json.put("domainName", row.get("DOMAIN_NAME"));
		json.put("host", row.get("DKIM_HOST"));
		json.put("value", row.get("DKIM_VALUE"));
		Object verified = row.get("IS_VERIFIED");
		json.put("verified", verified instanceof Boolean ? (Boolean) verified : verified != null && ((Number) verified).intValue() != 0);
		return json;
	}

	private static String key(String seed) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
