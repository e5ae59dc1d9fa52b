package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.DelugeScriptLocal;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.AppScriptUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.workengine.Template_Data;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {
	
	private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());

	@Override
	public JSONObject getFunctionFromWorkFlowID(String sharedBy) {
		
		JSONObject completeJSON = new JSONObject();
		try {
			MetaManagerBean metaBean = MetaManagerBeanImpl.getInstance();
			ZCApplication zcApplication = metaBean.getApplication("myfunctions");
			zcApplication.getApplicationId();
			Persistence per = AppCreatorUtil.getPersistence(sharedBy);
			
			JSONObject functionDetailJSON = new JSONObject();
			// No criteria is set, so every Workflow_Info row is read.
			SelectQuery qry = new SelectQueryImpl(new Table("Workflow_Info"));
			qry.addSelectColumn(new Column("Workflow_Info", "*"));
			DataObject dobj = per.get(qry);
			
			Iterator<Row> functionRow = dobj.getRows("Workflow_Info");
			while(functionRow.hasNext()) {
				Row eachFunctionRow = functionRow.next();
				JSONObject functionDetail = new JSONObject();
				
				// WORKFLOW_LINK_ID selects the function metadata and is the output key; a repeated
				// value overwrites the earlier entry. WORKFLOW_ID is used only to find the draft
				// row.
				Long workFlowLinkID = (Long) eachFunctionRow.get("WORKFLOW_LINK_ID");
				Long workFlowLinkFileID = (Long) eachFunctionRow.get("WORKFLOW_ID");
				Map<String, Object> zcFunctionMap = metaBean.getFunction(workFlowLinkID, true).getZCFunctionMap();
				
				JSONObject namespaceObj = new JSONObject();
				namespaceObj.put("path", (String) zcFunctionMap.get("NAMESPACE"));
				
				JSONObject functionObj = new JSONObject();
				functionObj.put("name", (String) zcFunctionMap.get("FUNCTION_NAME"));
				functionObj.put("workflowid", (Long) zcFunctionMap.get("WORKFLOW_ID"));
				functionObj.put("returntype", (String) zcFunctionMap.get("RETURN_TYPE"));
				
				// The argument iterator is read once here; arguments keep the order in which it
				// returns them.
				Iterator iter = (Iterator) zcFunctionMap.get("ARGUMENT_ITER");
				JSONArray argsArr = new JSONArray();
				while(iter.hasNext()) {
					JSONObject argJSON = new JSONObject();
					Template_Data arg = (Template_Data) iter.next();
					argJSON.put("name", arg.getVariableName());
					argJSON.put("type", arg.getVariableType());
					argsArr.put(argJSON);
				}
				// argumentcount always equals the length of the arguments array.
				functionObj.put("argumentcount", argsArr.length());
				functionObj.put("arguments", argsArr);
				functionObj.put("description", (String) zcFunctionMap.get("DESCRIPTION"));
			
				// The script bean is fetched again on every row, for the same sharedBy.
				DelugeScriptLocal ownerDSBean = AppScriptUtil.getScriptBean(sharedBy);
				String delugeScript = ownerDSBean.generateUserDefinedScript((Long)zcFunctionMap.get("APPLICATION_ID"), (Long)zcFunctionMap.get("WORKFLOW_ID"));
				functionObj.put("script", delugeScript);
				
				namespaceObj.put("function", functionObj);
				functionDetail.put("namespace", namespaceObj);
		
				SelectQuery qryFileID = new SelectQueryImpl(new Table("ScriptDraftDetail"));
				qryFileID.addSelectColumn(new Column("ScriptDraftDetail", "*"));
				Criteria fileIDCriteria =  new Criteria(
						new Column("ScriptDraftDetail", "WORKFLOW_ID"), workFlowLinkFileID,
						0);
				qryFileID.setCriteria(fileIDCriteria);
				DataObject dobjFileID = per.get(qryFileID);
				
				// Only the first matching draft row is used. FileID is left out when the workflow
				// has no draft.
				Row fileIDRow = dobjFileID.getRow("ScriptDraftDetail");
				if(fileIDRow != null) {
					functionDetail.put("FileID", (Object) fileIDRow.get("FILE_ID"));
				}
				
				functionDetailJSON.put(workFlowLinkID.toString(), functionDetail);
				// Re-putting the same functionDetailJSON object on each row changes nothing. It
				// stays inside the loop, so an empty Workflow_Info table gives {}.
				completeJSON.put("functionDetailJSON", functionDetailJSON);
				
			}
		} 
		catch(Exception e) {
			out.log(Level.SEVERE, "Exception while getting function for individual WorkFlowID" +e.getMessage());
		}
		return completeJSON;
	}

	@Override
	public String getAppWorkflowDetails(String applicationLinkName, String appId, String formId, String workflowId,
			int workflowType, int tableType) throws Exception {
		
		//Fetching app_workflow details starts from here
		SelectQuery query = new SelectQueryImpl(new Table("App_Workflows"));
		query.addSelectColumn(new Column(null, "*"));
		// WebApplication uses join type 2 and every other join uses 1. The WebApplication columns
		// are needed by the appId and link-name filters.
		Join join1 = new Join("App_Workflows", "WebApplication", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 2);
		query.addJoin(join1);
		Join join2 = new Join("App_Workflows", "App_Workflow_Events", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
		query.addJoin(join2);
		// The joins form a chain: actions join through groups and action fields through actions.
		// The tableType conditions nest, so 0 implies <=1 implies <=2, and a later join never runs
		// without the table it depends on.
		if (tableType <= 2 || tableType == 4) {
			Join join3 = new Join("App_Workflows", "App_Workflow_Groups", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
			query.addJoin(join3);
		}
		if (tableType <= 1 || tableType == 4) {
			Join join4 = new Join("App_Workflow_Groups", "App_Workflow_Actions", new String[]{"GROUP_ID"}, new String[]{"GROUP_ID"}, 1);
			query.addJoin(join4);
		}
		if(tableType == 0 || tableType == 4) {
			Join join5 = new Join("App_Workflow_Actions", "App_Workflow_Action_Fields", new String[]{"ACTION_ID"}, new String[]{"ACTION_ID"}, 1);
			query.addJoin(join5);
		}
		// workflow type 3 is a form schedule, 4 a custom schedule
		if (workflowType == 3) {
			Join join6 = new Join("App_Workflows", "App_Workflow_Form_Events", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
			query.addJoin(join6);
		} 
		else if (workflowType == 4) {
			Join join6 = new Join("App_Workflows", "App_Workflow_Custom_Events", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
			query.addJoin(join6);
		}
		Criteria criteria = null;
		// workflowId, appId and formId must not be null, because each is compared to the string
		// "0", which means "not given". Only the first given among workflowId, appId and link name
		// is used; the others are ignored.
		if(!workflowId.equals("0")) {
			criteria = new Criteria(new Column("App_Workflows", "WORKFLOW_ID"), workflowId, 0);
		}
		else if (!appId.equals("0")) {
			criteria = new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0);
		}
		else if (applicationLinkName != null){
			criteria = new Criteria(new Column("WebApplication", "LINK_NAME"), applicationLinkName, 0);
		}
		// workflowType 0 means no type filter. If nothing at all is given, criteria stays null and
		// every workflow is returned.
		if (workflowType != 0) {
			if(criteria != null) {
				criteria = criteria.and(new Criteria(new Column("App_Workflows", "TYPE"), Integer.valueOf(workflowType), 0 ));
			} else {
				criteria = new Criteria(new Column("App_Workflows", "TYPE"), workflowType, 0);
			}
		}
		// formId is applied only for types 1 and 3, the types whose joined table carries FORM_ID.
		// For any other type it is ignored.
		if (!formId.equals("0")) {
			if (workflowType == 1) {
				if(criteria != null) {
					criteria = criteria.and(new Criteria(new Column("App_Workflow_Events", "FORM_ID"), formId, 0));
				} else {
					criteria = new Criteria(new Column("App_Workflow_Events", "FORM_ID"), formId, 0);
				}
			} else if (workflowType == 3) {
				if(criteria != null) {
					criteria = criteria.and(new Criteria(new Column("App_Workflow_Form_Events", "FORM_ID"), formId, 0));
				} else {
					criteria = new Criteria(new Column("App_Workflow_Form_Events", "FORM_ID"), formId, 0);
				}
			}
		}
		query.setCriteria(criteria);
		StringBuilder appWorkflowDetails = new StringBuilder();
		// This reads from ZohoCreatorUtil's persistence, not from a per-user one like the method
		// above.
		DataObject workflowDObj = ZohoCreatorUtil.getPersistence().get(query);
		if(tableType == 3 || tableType == 4) {
			appWorkflowDetails.append("<h2>APP_WORKFLOWS DETAILS:</h2>" + "<table border=\"1\"" + 
										" cellpadding=\"10\"><tr><th>");
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflows");
			appWorkflowDetails.append("worklfowId</th><th>workflowName</th><th>link_name</th>" + 
					"<th>description</th><th>application_id</th><th>sequence_Number</th><th>creationDate</th>" + 
					"<th>createdBy</th><th>modifiedBy</th><th>status</th><th>type</th></tr>");
			int workflowCount = 0;
			while(workflowRows.hasNext()) {
				Row workflowRow = workflowRows.next();
				// Every row is preceded by a <br>, and each section ends with a count of the rows
				// it rendered.
				appWorkflowDetails.append("<br>" + "<tr><td>");
				// Numeric IDs, counts and dates are appended without escaping; free-text columns
				// go through escapeHtml.
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("NAME")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("LINK_NAME")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("DESCRIPTION")) + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("APPLICATION_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("SEQUENCE_NUMBER") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("CREATION_DATE") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("CREATED_BY")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("MODIFIED_BY")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("STATUS")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("TYPE")));
				appWorkflowDetails.append("</td></tr>");
				workflowCount++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>WORKFLOW COUNT ::: " +workflowCount);
		}
		//Fetching app_workflow_events details starts from here
		if (tableType == 5 || tableType == 4) {
			appWorkflowDetails.append("<h2>APP_WORKFLOWS_EVENTS DETAILS:</h2>" + "<table border = \"1\"" + 
					" cellpadding = \"10\"><tr><th>");
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Events");
			appWorkflowDetails.append("worklfowId</th><th>" + "event_type" + "</th><th>" 
						+ "form_id" + "</th></tr>");
			int workflowEventCount = 0;
			while(workflowRows.hasNext()) {
				Row workflowRow = workflowRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("EVENT_TYPE") + "</td><td>");
				// The (Object) cast picks append(Object), so a null FORM_ID prints as "null".
				appWorkflowDetails.append((Object) workflowRow.get("FORM_ID"));
				appWorkflowDetails.append("</td></tr>");
				workflowEventCount++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>WORKFLOW_EVENTS COUNT ::: " +workflowEventCount);
		}
		//Fetching app_workflow_groups details starts from here
		if (tableType == 2 || tableType == 4) {
			appWorkflowDetails.append("<br><br>");
			int groupCount = 0;
			appWorkflowDetails.append("<h2>APP_WORKFLOW_GROUPS DETAILS:</h2>" + "<table border = \"1\"" + 
					" cellpadding = \"10\"><tr><th>");
			Iterator<Row> groupRows = workflowDObj.getRows("App_Workflow_Groups");
			appWorkflowDetails.append("groupId</th><th>" + "Name</th><th>" + "link_name" + "</th><th>" + "workflowId" + "</th><th>" + 
				"criteriaExpressionID</th><th>" + "CriteriaID" + "</th><th>" + "Sequence Number" + "</th></tr>");
			while(groupRows.hasNext()) {
				Row groupRow = groupRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(groupRow.get("GROUP_ID") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(groupRow.get("NAME")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(groupRow.get("LINK_NAME")) + "</td><td>");
				appWorkflowDetails.append(groupRow.get("WORKFLOW_ID") + "</td><td>");
				appWorkflowDetails.append(groupRow.get("CRITERIA_EXPRESSION_ID") + "</td><td>");
				appWorkflowDetails.append(groupRow.get("CRITERIA_ID") + "</td><td>");
				appWorkflowDetails.append((Object) groupRow.get("SEQUENCE_NUMBER"));
				appWorkflowDetails.append("</td></tr>");
				groupCount ++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>GROUP COUNT ::: " +groupCount);
		}
		//Fetching app_workflow_actions details starts from here
		if (tableType == 1 || tableType == 4) {
			appWorkflowDetails.append("<br><br>");
			int actionCount = 0;
			appWorkflowDetails.append("<h2>APP_WORKFLOW_ACTIONS DETAILS:</h2>" + "<table border = \"1\"" + 
					" cellpadding = \"10\"><tr><th>");
			Iterator<Row> actionRows = workflowDObj.getRows("App_Workflow_Actions");

			appWorkflowDetails.append("actionID</th><th>" + "Name</th><th>" + "link_name" + "</th><th>" + "description" + "</th><th>" + "group_id" + "</th><th>" + "Type" + "</th><th>" + "Config" + "</th><th>" + 
					"workflowTemplateId</th><th>" + "CustomProcessId" + "</th><th>" + "customProcessType" + "</th><th>" + "sequence_Number" + "</th><th>" + 
					"createdBy" + "</th><th>" + "modifiedBy" + "</th></tr>");
			while(actionRows.hasNext()) {
				Row actionRow = actionRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(actionRow.get("ACTION_ID") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("NAME")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("LINK_NAME")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("DESCRIPTION")) + "</td><td>");
				appWorkflowDetails.append(actionRow.get("GROUP_ID") + "</td><td>");
				appWorkflowDetails.append(actionRow.get("TYPE") + "</td><td>");
				// CONFIG must be a String or null; any other type throws ClassCastException and
				// aborts the whole report.
				String configStr = (String) actionRow.get("CONFIG");
				appWorkflowDetails.append(escapeHtml(configStr) + "</td><td>");
				appWorkflowDetails.append(actionRow.get("WORKFLOW_TEMPLATE_ID") + "</td><td>");
				appWorkflowDetails.append(actionRow.get("CUSTOM_PROCESS_ID") + "</td><td>");
				appWorkflowDetails.append(actionRow.get("CUSTOM_PROCESS_TYPE") + "</td><td>");
				appWorkflowDetails.append(actionRow.get("SEQUENCE_NUMBER") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("CREATED_BY")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("MODIFIED_BY")));
				appWorkflowDetails.append("</td></tr>");
				actionCount ++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>ACTION COUNT ::: " + actionCount);
		}
		if (tableType == 0 || tableType == 4) {
			appWorkflowDetails.append("<br><br>");
			int actionFieldsCount = 0;
			appWorkflowDetails.append("<h2>APP_WORKFLOW_ACTION_FIELDS DETAILS:</h2>" + "<table border = \"1\"" + 
											" cellpadding = \"10\"><tr><th>");
			Iterator<Row> actionFieldRows = workflowDObj.getRows("App_Workflow_Action_Fields");

			appWorkflowDetails.append("actionId</th><th>" + "formComponentId" + "</th></tr>");
			while(actionFieldRows.hasNext()) {
				Row actionFieldRow = actionFieldRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(actionFieldRow.get("ACTION_ID") + "</td><td>");
				appWorkflowDetails.append((Object) actionFieldRow.get("FORM_COMPONENT_ID"));
				appWorkflowDetails.append("</td></tr>");
				actionFieldsCount++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>ACTION COUNT ::: " + actionFieldsCount);
		}
		//Fetching app_workflow_scheduled_events details starts from here
		if(workflowType == 3) {
			appWorkflowDetails.append("<h2>APP_WORKFLOW_FORM_EVENTS DETAILS:</h2>" + "<table border = \"1\"" + 
					" cellpadding = \"10\"><tr><th>");
			int formSchCount = 0;
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Form_Events");
			appWorkflowDetails.append("worklfowId</th><th>" + "form_event_id" + "</th><th>" + "form_id" + "</th><th>" + 
								"form_component_id" + "</th><th>" + "event_time" + "</th><th>" + 
								"adjustment" + "</th><th>" + "end_date_component_id" + "</th><th>" + 
								"end_date_adjustment" + "</th><th>" + "repeat" + "</th><th>" +
								"type" + "</th><th>" + "lapse_type" + "</th><th>" + "lapse_time_str" + "</th><th>" +
								"lapse_time_field" + "</th><th>" + "timezone" + "</th></tr>");
			while(workflowRows.hasNext()) {
				Row workflowRow = workflowRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("FORM_EVENT_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("FORM_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("FORM_COMPONENT_ID") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("EVENT_TIME")) + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("ADJUSTMENT") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("END_DATE_COMPONENT_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("END_DATE_ADJUSTMENT") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("REPEAT") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("TYPE") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("LAPSE_TYPE") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("LAPSE_TIME_STR")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("LAPSE_TIME_FIELD")) + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("TIMEZONE")));
				appWorkflowDetails.append("</td></tr>");
				formSchCount ++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>FORM SCHEDULE COUNT ::: " + formSchCount);
		} else if (workflowType == 4) {
			appWorkflowDetails.append("<h2>APP_WORKFLOW_CUSTOM_EVENTS DETAILS:</h2>" + "<table border = \"1\"" + 
					" cellpadding = \"10\"><tr><th>");
			int customSchCount = 0;
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Custom_Events");
			appWorkflowDetails.append("worklfowId</th><th>" + "custom_event_id" + "</th><th>" + "event_date_time" + "</th><th>" + 
								"repeat" + "</th><th>" + "day_of_week" + "</th><th>" + 
								"date_of_month" + "</th><th>" + "month_of_year" + "</th><th>" + 
								"timezone" + "</th></tr>");
			while(workflowRows.hasNext()) {
				Row workflowRow = workflowRows.next();
				appWorkflowDetails.append("<br>" + "<tr><td>");
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("CUSTOM_EVENT_ID") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("EVENT_DATE_TIME")) + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("REPEAT") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("DAY_OF_WEEK") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("DATE_OF_MONTH") + "</td><td>");
				appWorkflowDetails.append(workflowRow.get("MONTH_OF_YEAR") + "</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("TIMEZONE")));
				appWorkflowDetails.append("</td></tr>");
				customSchCount ++;
			}
			appWorkflowDetails.append("</table>" + "<br><br>" + "<b>CUSTOM SCHEDULE COUNT ::: " + customSchCount);
		}
		return appWorkflowDetails.toString();
	}

	/**
	 * Turns any value into HTML text so that stored names, descriptions and configs show as
	 * literal text in the table. A null value becomes the text "null" through String.valueOf. For
	 * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		// The initial capacity is only a starting size; every escaped character makes the output
		// longer, and the builder grows as needed.
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
