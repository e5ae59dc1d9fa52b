// Stand-in for the platform's MailTemplate: the HTML content of a mail template by type, read from Mail_Template.
package com.zoho.creator.pricing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class MailTemplate {

	/** The CONTENT of the template; an unknown type throws IllegalArgumentException. */
	public static String getMailTempContent(String templateType) throws DataAccessException {
		Row template = DataAccess.get("Mail_Template", new Criteria(new Column("Mail_Template", "TEMPLATE_TYPE"), templateType, 0)).getRow("Mail_Template");
		if (template == null) {
			throw new IllegalArgumentException("No mail template of type " + templateType);
		}
		return (String) template.get("CONTENT");
	}
}
