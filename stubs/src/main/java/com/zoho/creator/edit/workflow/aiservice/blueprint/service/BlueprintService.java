// Stand-in for the platform's blueprint service of the AI agent: adds, reads, changes and deletes a form's blueprint.
package com.zoho.creator.edit.workflow.aiservice.blueprint.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.edit.workflow.aiservice.blueprint.BlueprintAIEditImpl;
import com.zoho.creator.metaobject.MissingMetaObjectException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A blueprint is a Blueprint row of the form with its Blueprint_Criteria, its Blueprint_Stage rows (one of them in
 * Blueprint_Start_Stage) and its Transition rows (Transition_Source, Transition_Destination). The agent sees it as the
 * blueprint properties plus form_link_name, stage_map (stages by name) and transitions (by link name). After a change
 * the services lay the stored blueprint over the object they were given, so the object describes it whole.
 */
public class BlueprintService {

	final String appLinkName;
	final String formLinkName;
	final String blueprintLinkName;

	public BlueprintService(String appLinkName, String formLinkName, String blueprintLinkName) {
		this.appLinkName = appLinkName;
		this.formLinkName = formLinkName;
		this.blueprintLinkName = blueprintLinkName;
	}

	public void addBlueprint(JSONObject blueprintPropObj) throws Exception {
		Long formId = CPAImplUtil.MMB.getApplication(appLinkName).getForm(formLinkName).getFormId();
		DataObject blueprints = DataAccess.get("Blueprint", new Criteria(new Column("Blueprint", "FORM_ID"), formId, Criteria.EQUAL));
		if (blueprints.getRow("Blueprint", new Criteria(new Column("Blueprint", "LINK_NAME"), blueprintLinkName, Criteria.EQUAL)) != null) {
			throw new IllegalArgumentException("The form " + formLinkName + " already has a blueprint " + blueprintLinkName);
		}
		Row blueprint = new Row("Blueprint");
		blueprint.set("FORM_ID", formId);
		blueprint.set("LINK_NAME", blueprintLinkName);
		blueprint.set("SEQUENCE_NUMBER", Math.max(0, blueprints.size("Blueprint")) + 1);
		blueprint.set("STATUS", true);
		blueprint.set("CREATED_DATETIME", System.currentTimeMillis());
		blueprint.set("CREATED_BY", StubSettings.currentUserName());
		blueprints.addRow(blueprint);
		write(blueprints, blueprint, blueprintPropObj);
	}

	public JSONObject getAllProperties(String appLinkName, String formLinkName, String blueprintLinkName) throws Exception {
		Row blueprint = blueprintRow(appLinkName, formLinkName, blueprintLinkName);
		Object blueprintId = blueprint.get("BLUEPRINT_ID");
		JSONObject properties = new JSONObject();
		properties.put("link_name", blueprint.get("LINK_NAME"));
		properties.put("display_name", blueprint.get("DISPLAY_NAME"));
		properties.put("form_link_name", formLinkName);
		properties.put("description", blueprint.get("DESCRIPTION"));
		properties.put("status", Boolean.TRUE.equals(blueprint.get("STATUS")));
		Row criteria = DataAccess.get("Blueprint_Criteria", byBlueprint("Blueprint_Criteria", blueprintId)).getRow("Blueprint_Criteria");
		properties.put("criteria", criteria == null ? null : criteria.get("CRITERIA_STRING"));

		Row startStage = DataAccess.get("Blueprint_Start_Stage", byBlueprint("Blueprint_Start_Stage", blueprintId)).getRow("Blueprint_Start_Stage");
		Map<Object, String> stageNames = new HashMap<>();
		JSONObject stageMap = new JSONObject();
		Iterator<Row> stages = stages(blueprintId).getRows("Blueprint_Stage");
		while (stages.hasNext()) {
			Row stage = stages.next();
			stageNames.put(stage.get("STAGE_ID"), (String) stage.get("STAGE_NAME"));
			JSONObject stageJSON = new JSONObject();
			stageJSON.put("stage_name", stage.get("STAGE_NAME"));
			stageJSON.put("description", stage.get("DESCRIPTION"));
			stageJSON.put("is_start_stage", startStage != null && startStage.get("STAGE_ID").equals(stage.get("STAGE_ID")));
			stageMap.put((String) stage.get("STAGE_NAME"), stageJSON);
		}
		properties.put("stage_map", stageMap);

		SelectQuery query = new SelectQueryImpl(new Table("Transition"));
		for (String table : new String[] { "Transition", "Transition_Source", "Transition_Destination" }) {
			query.addSelectColumn(new Column(table, "*"));
		}
		query.addJoin(new Join("Transition", "Transition_Source", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, Join.LEFT_JOIN));
		query.addJoin(new Join("Transition", "Transition_Destination", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, Join.LEFT_JOIN));
		query.setCriteria(byBlueprint("Transition", blueprintId));
		DataObject transitionRows = DataAccess.get(query);
		JSONObject transitions = new JSONObject();
		Iterator<Row> rows = transitionRows.getRows("Transition");
		while (rows.hasNext()) {
			Row transition = rows.next();
			Row source = transitionRows.getRow("Transition_Source", transition);
			Row destination = transitionRows.getRow("Transition_Destination", transition);
			JSONObject transitionJSON = new JSONObject();
			transitionJSON.put("link_name", transition.get("LINK_NAME"));
			transitionJSON.put("display_name", transition.get("DISPLAY_NAME"));
			transitionJSON.put("description", transition.get("DESCRIPTION"));
			transitionJSON.put("from_stage", source == null ? null : stageNames.get(source.get("SOURCE_STAGE_ID")));
			transitionJSON.put("to_stage", destination == null ? null : stageNames.get(destination.get("DESTINATION_STAGE_ID")));
			transitions.put((String) transition.get("LINK_NAME"), transitionJSON);
		}
		properties.put("transitions", transitions);
		return properties;
	}

	/** Writes the keys the object carries; new_display_name renames the blueprint. */
	public void updateBlueprint(JSONObject blueprintPropObj) throws Exception {
		Row blueprint = row();
		DataObject blueprints = DataAccess.constructDataObject();
		blueprints.updateRow(blueprint);
		write(blueprints, blueprint, blueprintPropObj);
	}

	public String getDisplayName(String appLinkName, String formLinkName, String blueprintLinkName) throws Exception {
		return (String) blueprintRow(appLinkName, formLinkName, blueprintLinkName).get("DISPLAY_NAME");
	}

	/** Deletes the blueprint with its criteria, stages and transitions, and drops its pending copy. */
	public void deleteBlueprint() throws Exception {
		Object blueprintId = row().get("BLUEPRINT_ID");
		List<Object> transitionIds = new ArrayList<>();
		DataAccess.get("Transition", byBlueprint("Transition", blueprintId)).getRows("Transition").forEachRemaining(t -> transitionIds.add(t.get("TRANSITION_ID")));
		deleteTransitions(transitionIds);
		DataAccess.delete(byBlueprint("Blueprint_Start_Stage", blueprintId));
		DataAccess.delete(byBlueprint("Blueprint_Stage", blueprintId));
		DataAccess.delete(byBlueprint("Blueprint_Criteria", blueprintId));
		DataAccess.delete(byBlueprint("Blueprint", blueprintId));
		BlueprintAIEditImpl.removeUpdatedComponent(formLinkName, blueprintLinkName);
	}

	private void write(DataObject blueprints, Row blueprint, JSONObject properties) throws Exception {
		if (properties.has("display_name") || properties.has("new_display_name")) {
			blueprint.set("DISPLAY_NAME", properties.optString("new_display_name", properties.optString("display_name")));
		}
		if (properties.has("description")) {
			blueprint.set("DESCRIPTION", properties.getString("description"));
		}
		if (properties.has("status")) {
			blueprint.set("STATUS", properties.getBoolean("status"));
		}
		blueprint.set("MODIFIED_DATETIME", System.currentTimeMillis());
		blueprint.set("MODIFIED_BY", StubSettings.currentUserName());
		DataAccess.update(blueprints);
		if (properties.has("criteria")) {
			DataObject criteria = DataAccess.get("Blueprint_Criteria", byBlueprint("Blueprint_Criteria", blueprint.get("BLUEPRINT_ID")));
			Row row = criteria.getRow("Blueprint_Criteria");
			if (row == null) {
				row = new Row("Blueprint_Criteria");
				row.set("BLUEPRINT_ID", blueprint.get("BLUEPRINT_ID"));
				criteria.addRow(row);
			} else {
				criteria.updateRow(row);
			}
			row.set("CRITERIA_STRING", properties.getString("criteria"));
			DataAccess.update(criteria);
		}
		layStoredOver(properties);
	}

	/** Puts the stored blueprint's properties into the object. */
	void layStoredOver(JSONObject blueprintPropObj) throws Exception {
		JSONObject stored = getAllProperties(appLinkName, formLinkName, blueprintLinkName);
		for (String key : stored.keySet()) {
			blueprintPropObj.put(key, stored.get(key));
		}
	}

	Row row() throws Exception {
		return blueprintRow(appLinkName, formLinkName, blueprintLinkName);
	}

	private static Row blueprintRow(String appLinkName, String formLinkName, String blueprintLinkName) throws Exception {
		Long formId = CPAImplUtil.MMB.getApplication(appLinkName).getForm(formLinkName).getFormId();
		Row blueprint = DataAccess.get("Blueprint", new Criteria(new Column("Blueprint", "FORM_ID"), formId, Criteria.EQUAL)
				.and(new Column("Blueprint", "LINK_NAME"), blueprintLinkName, Criteria.EQUAL)).getRow("Blueprint");
		if (blueprint == null) {
			throw new MissingMetaObjectException("No blueprint " + blueprintLinkName + " in form " + formLinkName);
		}
		return blueprint;
	}

	static Criteria byBlueprint(String table, Object blueprintId) {
		return new Criteria(new Column(table, "BLUEPRINT_ID"), blueprintId, Criteria.EQUAL);
	}

	static DataObject stages(Object blueprintId) throws Exception {
		return DataAccess.get("Blueprint_Stage", byBlueprint("Blueprint_Stage", blueprintId));
	}

	/** The blueprint's stage of that name; MissingMetaObjectException when it has none. */
	static Row stage(Object blueprintId, String stageName) throws Exception {
		Row stage = stages(blueprintId).getRow("Blueprint_Stage", new Criteria(new Column("Blueprint_Stage", "STAGE_NAME"), stageName, Criteria.EQUAL));
		if (stage == null) {
			throw new MissingMetaObjectException("No stage " + stageName + " in the blueprint");
		}
		return stage;
	}

	static void setStartStage(Object blueprintId, Object stageId) throws Exception {
		DataObject startStage = DataAccess.get("Blueprint_Start_Stage", byBlueprint("Blueprint_Start_Stage", blueprintId));
		Row row = startStage.getRow("Blueprint_Start_Stage");
		if (row == null) {
			row = new Row("Blueprint_Start_Stage");
			row.set("BLUEPRINT_ID", blueprintId);
			startStage.addRow(row);
		} else {
			startStage.updateRow(row);
		}
		row.set("STAGE_ID", stageId);
		DataAccess.update(startStage);
	}

	static void deleteTransitions(List<Object> transitionIds) throws Exception {
		for (String table : new String[] { "Transition_Source", "Transition_Destination", "Transition" }) {
			DataAccess.delete(new Criteria(new Column(table, "TRANSITION_ID"), transitionIds, Criteria.IN));
		}
	}
}
