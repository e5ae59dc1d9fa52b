// Stand-in for the platform's blueprint transition service of the AI agent: adds, changes and deletes a blueprint's transitions.
package com.zoho.creator.edit.workflow.aiservice.blueprint.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.MissingMetaObjectException;

import java.util.List;

import org.json.JSONObject;

/** Each change is stored, then the stored blueprint is laid over the blueprint object given. */
public class TransitionService {

	private final BlueprintService blueprint;

	public TransitionService(String appLinkName, String formLinkName, String blueprintLinkName) {
		blueprint = new BlueprintService(appLinkName, formLinkName, blueprintLinkName);
	}

	/** Adds the transition between two stages of the blueprint. */
	public void addTransition(JSONObject blueprintPropObj, JSONObject transitionPropObj) throws Exception {
		Object blueprintId = blueprint.row().get("BLUEPRINT_ID");
		String linkName = transitionPropObj.getString("link_name");
		if (DataAccess.get("Transition", byLinkName(blueprintId, linkName)).getRow("Transition") != null) {
			throw new IllegalArgumentException("The blueprint already has a transition " + linkName);
		}
		Object sourceId = BlueprintService.stage(blueprintId, transitionPropObj.getString("from_stage")).get("STAGE_ID");
		Object destinationId = BlueprintService.stage(blueprintId, transitionPropObj.getString("to_stage")).get("STAGE_ID");
		DataObject dataObject = DataAccess.constructDataObject();
		Row transition = new Row("Transition");
		transition.set("BLUEPRINT_ID", blueprintId);
		transition.set("LINK_NAME", linkName);
		transition.set("DISPLAY_NAME", transitionPropObj.getString("display_name"));
		transition.set("DESCRIPTION", transitionPropObj.optString("description", null));
		dataObject.addRow(transition);
		DataAccess.update(dataObject);
		Row source = new Row("Transition_Source");
		source.set("TRANSITION_ID", transition.get("TRANSITION_ID"));
		source.set("SOURCE_STAGE_ID", sourceId);
		Row destination = new Row("Transition_Destination");
		destination.set("TRANSITION_ID", transition.get("TRANSITION_ID"));
		destination.set("DESTINATION_STAGE_ID", destinationId);
		dataObject.addRow(source);
		dataObject.addRow(destination);
		DataAccess.update(dataObject);
		blueprint.layStoredOver(blueprintPropObj);
	}

	/** Writes the keys the transition object carries to the transition of its link_name. */
	public void updateTransition(JSONObject blueprintPropObj, JSONObject transitionPropObj) throws Exception {
		Object blueprintId = blueprint.row().get("BLUEPRINT_ID");
		Row transition = transition(blueprintId, transitionPropObj.getString("link_name"));
		Object transitionId = transition.get("TRANSITION_ID");
		DataObject dataObject = DataAccess.constructDataObject();
		if (transitionPropObj.has("display_name")) {
			transition.set("DISPLAY_NAME", transitionPropObj.getString("display_name"));
		}
		if (transitionPropObj.has("description")) {
			transition.set("DESCRIPTION", transitionPropObj.getString("description"));
		}
		dataObject.updateRow(transition);
		if (transitionPropObj.has("from_stage")) {
			Row source = DataAccess.get("Transition_Source", byTransition("Transition_Source", transitionId)).getRow("Transition_Source");
			source.set("SOURCE_STAGE_ID", BlueprintService.stage(blueprintId, transitionPropObj.getString("from_stage")).get("STAGE_ID"));
			dataObject.updateRow(source);
		}
		if (transitionPropObj.has("to_stage")) {
			Row destination = DataAccess.get("Transition_Destination", byTransition("Transition_Destination", transitionId)).getRow("Transition_Destination");
			destination.set("DESTINATION_STAGE_ID", BlueprintService.stage(blueprintId, transitionPropObj.getString("to_stage")).get("STAGE_ID"));
			dataObject.updateRow(destination);
		}
		DataAccess.update(dataObject);
		blueprint.layStoredOver(blueprintPropObj);
	}

	public void deleteTransition(JSONObject blueprintPropObj, String transitionLinkName) throws Exception {
		Object blueprintId = blueprint.row().get("BLUEPRINT_ID");
		BlueprintService.deleteTransitions(List.of(transition(blueprintId, transitionLinkName).get("TRANSITION_ID")));
		blueprint.layStoredOver(blueprintPropObj);
	}

	private static Criteria byLinkName(Object blueprintId, String linkName) {
		return BlueprintService.byBlueprint("Transition", blueprintId).and(new Column("Transition", "LINK_NAME"), linkName, Criteria.EQUAL);
	}

	private static Criteria byTransition(String table, Object transitionId) {
		return new Criteria(new Column(table, "TRANSITION_ID"), transitionId, Criteria.EQUAL);
	}

	private static Row transition(Object blueprintId, String linkName) throws Exception {
		Row transition = DataAccess.get("Transition", byLinkName(blueprintId, linkName)).getRow("Transition");
		if (transition == null) {
			throw new MissingMetaObjectException("No transition " + linkName + " in the blueprint");
		}
		return transition;
	}
}
