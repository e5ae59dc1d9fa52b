// Stand-in for the platform's AI agent repository: skills and tools, read from the skill files or kept in the database.
package com.zoho.creator.ai.agent.repo;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;
import com.zoho.creator.ai.agent.meta.AISkill;
import com.zoho.creator.ai.agent.meta.AITool;
import com.zoho.creator.ai.agent.meta.AITool.AIToolParameter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The file repo reads one JSON file per skill from the directory admintools.ai.skills.dir:
 * {"name", "link_name", "instructions", "status", "tools": [{"name", "link_name", "description", "status", "function_id",
 * "function_name", "parameters": [{"name", "description"}]}]}. A file tool is known by its function's id, a parameter by
 * its place (1, 2 ...). The database repo keeps them in AI_Skill, AI_Tool, AI_Tool_Parameter and AI_Skill_Tool.
 */
public class AgentRepo {

	private final Path directory;

	private AgentRepo(Path directory) {
		this.directory = directory;
	}

	public static AgentRepo getFileInstance() {
		return new AgentRepo(Paths.get(StubSettings.get("admintools.ai.skills.dir", "ai-skills")));
	}

	public static AgentRepo getDBInstance() {
		return new AgentRepo(null);
	}

	/** Every skill, by link name; its tools only when withTools. */
	public List<AISkill> findAllSkills(boolean withTools) throws Exception {
		List<AISkill> skills = new ArrayList<>();
		if (directory != null) {
			for (JSONObject skill : skillFiles()) {
				List<AITool> tools = new ArrayList<>();
				JSONArray toolArray = withTools ? skill.optJSONArray("tools", new JSONArray()) : new JSONArray();
				for (int i = 0; i < toolArray.length(); i++) {
					tools.add(fileTool(toolArray.getJSONObject(i)));
				}
				skills.add(new AISkill(skill.optString("name", null), skill.getString("link_name"), skill.optString("instructions", null),
						skill.has("status") ? skill.getInt("status") : null, tools));
			}
			return skills;
		}
		SelectQuery query = new SelectQueryImpl(new Table("AI_Skill"));
		query.addSelectColumn(new Column("AI_Skill", "*"));
		query.addSortColumn(new SortColumn("AI_Skill", "LINK_NAME", true));
		Iterator<Row> rows = DataAccess.get(query).getRows("AI_Skill");
		while (rows.hasNext()) {
			Row row = rows.next();
			List<AITool> tools = new ArrayList<>();
			if (withTools) {
				DataObject links = DataAccess.get("AI_Skill_Tool", new Criteria(new Column("AI_Skill_Tool", "SKILL_ID"), row.get("SKILL_ID"), Criteria.EQUAL));
				List<Object> toolIds = new ArrayList<>();
				links.getRows("AI_Skill_Tool").forEachRemaining(link -> toolIds.add(link.get("TOOL_ID")));
				tools = dbTools(new Criteria(new Column("AI_Tool", "TOOL_ID"), toolIds, Criteria.IN));
			}
			skills.add(new AISkill((String) row.get("NAME"), (String) row.get("LINK_NAME"), (String) row.get("INSTRUCTIONS"), (Integer) row.get("STATUS"), tools));
		}
		return skills;
	}

	/** Every tool: of the database, or of all skill files. */
	public List<AITool> getAllTools() throws Exception {
		if (directory == null) {
			return dbTools(null);
		}
		List<AITool> tools = new ArrayList<>();
		for (AISkill skill : findAllSkills(true)) {
			tools.addAll(skill.getToolsList());
		}
		return tools;
	}

	/** Stores the tool and its parameters; returns the new tool id. */
	public Long saveTool(AITool tool) throws Exception {
		databaseOnly();
		DataObject dataObject = DataAccess.constructDataObject();
		Row row = new Row("AI_Tool");
		row.set("NAME", tool.getName());
		row.set("LINK_NAME", tool.getLinkname());
		row.set("DESCRIPTION", tool.getDescription());
		row.set("STATUS", tool.getStatus());
		row.set("REFERENCE_FUNCTION_ID", tool.getReferenceFunctionId());
		row.set("REFERENCE_FUNCTION_NAME", tool.getReferenceFunctionName());
		dataObject.addRow(row);
		DataAccess.update(dataObject);
		Long toolId = (Long) row.get("TOOL_ID");
		for (AIToolParameter parameter : tool.getParameters()) {
			Row paramRow = new Row("AI_Tool_Parameter");
			paramRow.set("TOOL_ID", toolId);
			paramRow.set("NAME", parameter.getParamName());
			paramRow.set("DESCRIPTION", parameter.getDescription());
			dataObject.addRow(paramRow);
		}
		DataAccess.update(dataObject);
		return toolId;
	}

	/** Adds the skill, or updates the one of the same link name. */
	public void saveSkillBasicInfo(AISkill skill) throws Exception {
		databaseOnly();
		DataObject dataObject = DataAccess.get("AI_Skill", skillCriteria(skill.getAISkillLinkName()));
		Row row = dataObject.getRow("AI_Skill");
		if (row == null) {
			row = new Row("AI_Skill");
			row.set("LINK_NAME", skill.getAISkillLinkName());
			dataObject.addRow(row);
		} else {
			dataObject.updateRow(row);
		}
		row.set("NAME", skill.getAISkillName());
		row.set("INSTRUCTIONS", skill.getInstructions());
		row.set("STATUS", skill.getStatus());
		DataAccess.update(dataObject);
	}

	/** Links the stored skill to exactly these stored tools. */
	public void updatSkillTools(AISkill skill, List<AITool> tools) throws Exception {
		databaseOnly();
		Object skillId = skillRow(skill.getAISkillLinkName()).get("SKILL_ID");
		DataAccess.delete(new Criteria(new Column("AI_Skill_Tool", "SKILL_ID"), skillId, Criteria.EQUAL));
		DataObject dataObject = DataAccess.constructDataObject();
		for (AITool tool : tools) {
			Row row = new Row("AI_Skill_Tool");
			row.set("SKILL_ID", skillId);
			row.set("TOOL_ID", tool.getAIToolId());
			dataObject.addRow(row);
		}
		DataAccess.update(dataObject);
	}

	public void updateSkillStatus(String skillLinkName, int status) throws Exception {
		databaseOnly();
		DataObject dataObject = DataAccess.get("AI_Skill", skillCriteria(skillLinkName));
		Row row = dataObject.getRow("AI_Skill");
		if (row == null) {
			throw new IllegalArgumentException("No skill " + skillLinkName);
		}
		row.set("STATUS", status);
		dataObject.updateRow(row);
		DataAccess.update(dataObject);
	}

	private void databaseOnly() {
		if (directory != null) {
			throw new UnsupportedOperationException("The skill files are read only");
		}
	}

	private static Criteria skillCriteria(String skillLinkName) {
		return new Criteria(new Column("AI_Skill", "LINK_NAME"), skillLinkName, Criteria.EQUAL);
	}

	private static Row skillRow(String skillLinkName) throws Exception {
		Row row = DataAccess.get("AI_Skill", skillCriteria(skillLinkName)).getRow("AI_Skill");
		if (row == null) {
			throw new IllegalArgumentException("No skill " + skillLinkName);
		}
		return row;
	}

	private static List<AITool> dbTools(Criteria criteria) throws Exception {
		SelectQuery query = new SelectQueryImpl(new Table("AI_Tool"));
		query.addSelectColumn(new Column("AI_Tool", "*"));
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn("AI_Tool", "TOOL_ID", true));
		List<AITool> tools = new ArrayList<>();
		Iterator<Row> rows = DataAccess.get(query).getRows("AI_Tool");
		while (rows.hasNext()) {
			Row row = rows.next();
			List<AIToolParameter> parameters = new ArrayList<>();
			SelectQuery paramQuery = new SelectQueryImpl(new Table("AI_Tool_Parameter"));
			paramQuery.addSelectColumn(new Column("AI_Tool_Parameter", "*"));
			paramQuery.setCriteria(new Criteria(new Column("AI_Tool_Parameter", "TOOL_ID"), row.get("TOOL_ID"), Criteria.EQUAL));
			paramQuery.addSortColumn(new SortColumn("AI_Tool_Parameter", "PARAM_ID", true));
			DataAccess.get(paramQuery).getRows("AI_Tool_Parameter").forEachRemaining(param -> parameters.add(
					new AIToolParameter((Long) param.get("PARAM_ID"), (String) param.get("NAME"), (String) param.get("DESCRIPTION"))));
			tools.add(new AITool((Long) row.get("TOOL_ID"), (String) row.get("NAME"), (String) row.get("LINK_NAME"), (String) row.get("DESCRIPTION"),
					(Integer) row.get("STATUS"), (Long) row.get("REFERENCE_FUNCTION_ID"), (String) row.get("REFERENCE_FUNCTION_NAME"), parameters));
		}
		return tools;
	}

	private List<JSONObject> skillFiles() throws Exception {
		List<JSONObject> skills = new ArrayList<>();
		if (!Files.isDirectory(directory)) {
			return skills;
		}
		try (Stream<Path> files = Files.list(directory)) {
			for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
				skills.add(new JSONObject(Files.readString(file, StandardCharsets.UTF_8)));
			}
		}
		return skills;
	}

	private static AITool fileTool(JSONObject tool) {
		List<AIToolParameter> parameters = new ArrayList<>();
		JSONArray paramArray = tool.optJSONArray("parameters", new JSONArray());
		for (int i = 0; i < paramArray.length(); i++) {
			JSONObject param = paramArray.getJSONObject(i);
			parameters.add(new AIToolParameter((long) (i + 1), param.optString("name", null), param.optString("description", null)));
		}
		Long functionId = tool.has("function_id") ? tool.getLong("function_id") : null;
		return new AITool(functionId, tool.optString("name", null), tool.optString("link_name", null), tool.optString("description", null),
				tool.has("status") ? tool.getInt("status") : null, functionId, tool.optString("function_name", null), parameters);
	}
}
