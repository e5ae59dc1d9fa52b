// Stand-in for the platform's blueprint stage service of the AI agent: adds, changes and removes a blueprint's stages.
package com.zoho.creator.edit.workflow.aiservice.blueprint.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Each change is stored, then the stored blueprint is laid over the blueprint object given. */
public class BlueprintStageService {

	private final BlueprintService blueprint;

	public BlueprintStageService(String appLinkName, String formLinkName, String blueprintLinkName) {
		blueprint = new BlueprintService(appLinkName, formLinkName, blueprintLinkName);
	}

	/** Adds the stage; the blueprint's first stage, or one with is_start_stage, becomes its start stage. */
	public void addStage(JSONObject blueprintPropObj, JSONObject stagePropObj) throws Exception {
		Object blueprintId = blueprint.row().get("BLUEPRINT_ID");
		String stageName = stagePropObj.getString("stage_name");
		DataObject stages = BlueprintService.stages(blueprintId);
		if (stages.getRow("Blueprint_Stage", new Criteria(new Column("Blueprint_Stage", "STAGE_NAME"), stageName, Criteria.EQUAL)) != null) {
			throw new IllegalArgumentException("The blueprint already has a stage " + stageName);
		}
		Row stage = new Row("Blueprint_Stage");
		stage.set("BLUEPRINT_ID", blueprintId);
		stage.set("STAGE_NAME", stageName);
		stage.set("DESCRIPTION", stagePropObj.optString("description", null));
		boolean first = stages.size("Blueprint_Stage") <= 0;
		stages.addRow(stage);
		DataAccess.update(stages);
		if (first || stagePropObj.optBoolean("is_start_stage")) {
			BlueprintService.setStartStage(blueprintId, stage.get("STAGE_ID"));
		}
		blueprint.layStoredOver(blueprintPropObj);
	}

	/** Writes the description and, when is_start_stage is true, makes the stage the start stage. */
	public void updateStage(JSONObject blueprintPropObj, JSONObject stagePropObj) throws Exception {
		Object blueprintId = blueprint.row().get("BLUEPRINT_ID");
		Row stage = BlueprintService.stage(blueprintId, stagePropObj.getString("stage_name"));
		if (stagePropObj.has("description")) {
			stage.set("DESCRIPTION", stagePropObj.getString("description"));
			DataObject stages = DataAccess.constructDataObject();
			stages.updateRow(stage);
			DataAccess.update(stages);
		}
		if (stagePropObj.optBoolean("is_start_stage")) {
			BlueprintService.setStartStage(blueprintId, stage.get("STAGE_ID"));
		}
		blueprint.layStoredOver(blueprintPropObj);
	}

	/**
	 * Removes the stage and the transitions from or to it; the replacement stage, which must be another stage of the
	 * blueprint, takes its place as start stage.
	 */
	public void removeStageFromBlueprint(JSONObject blueprintPropObj, String stageName, String replacedStageName) throws Exception {
		Object blueprintId = blueprint.row().get("BLUEPRINT_ID");
		Object stageId = BlueprintService.stage(blueprintId, stageName).get("STAGE_ID");
		Object replacementId = BlueprintService.stage(blueprintId, replacedStageName).get("STAGE_ID");
		if (stageId.equals(replacementId)) {
			throw new IllegalArgumentException("A stage cannot replace itself: " + stageName);
		}
		List<Object> transitionIds = new ArrayList<>();
		DataAccess.get("Transition_Source", new Criteria(new Column("Transition_Source", "SOURCE_STAGE_ID"), stageId, Criteria.EQUAL))
				.getRows("Transition_Source").forEachRemaining(row -> transitionIds.add(row.get("TRANSITION_ID")));
		DataAccess.get("Transition_Destination", new Criteria(new Column("Transition_Destination", "DESTINATION_STAGE_ID"), stageId, Criteria.EQUAL))
				.getRows("Transition_Destination").forEachRemaining(row -> transitionIds.add(row.get("TRANSITION_ID")));
		BlueprintService.deleteTransitions(transitionIds);
		Row startStage = DataAccess.get("Blueprint_Start_Stage", BlueprintService.byBlueprint("Blueprint_Start_Stage", blueprintId)).getRow("Blueprint_Start_Stage");
		if (startStage != null && stageId.equals(startStage.get("STAGE_ID"))) {
			BlueprintService.setStartStage(blueprintId, replacementId);
		}
		DataAccess.delete(new Criteria(new Column("Blueprint_Stage", "STAGE_ID"), stageId, Criteria.EQUAL));
		blueprint.layStoredOver(blueprintPropObj);
	}
}
