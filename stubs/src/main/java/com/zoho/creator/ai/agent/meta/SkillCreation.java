// Stand-in for the platform's AI skill creation helper: makes a link name from a name, unique among the stored skills or tools.
package com.zoho.creator.ai.agent.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

public class SkillCreation {

	/** The name in lower case, runs of other characters as "_"; "_2", "_3" ... added while a stored "skill" or "tool" has it. */
	public static String generateLinkName(String name, String type) throws DataAccessException {
		String table = "tool".equals(type) ? "AI_Tool" : "AI_Skill";
		String base = name.trim().toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
		String linkName = base;
		for (int i = 2; DataAccess.get(table, new Criteria(new Column(table, "LINK_NAME"), linkName, Criteria.EQUAL)).size(table) > 0; i++) {
			linkName = base + "_" + i;
		}
		return linkName;
	}
}
