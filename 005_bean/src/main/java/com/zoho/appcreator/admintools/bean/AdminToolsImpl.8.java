/*
 * Serves admin tooling with two views of workflow metadata. getFunctionFromWorkFlowID walks every
 * Workflow_Info row in one user's store and looks up each row's function through MetaManagerBean.
 * It regenerates that function's script, attaches any draft file ID, and returns the result as
 * nested JSON keyed by workflow link ID. getAppWorkflowDetails builds one select over
 * App_Workflows, with joins chosen by tableType and workflowType and filters taken from the ID
 * arguments, then renders the fetched tables as HTML with row counts. Free-text columns pass
 * through escapeHtml before entering the markup, and the methods share no state beyond the logger.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.DelugeScriptLocal;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.AppScriptUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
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
    /**
     * Only getFunctionFromWorkFlowID logs here, because it catches its failures;
     * getAppWorkflowDetails lets its exceptions reach the caller.
     */
    private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());

    /**
     * Escapes the five HTML-special characters so column text shows as text instead of being
     * parsed as markup in the generated tables. Any value is accepted: String.valueOf turns null
     * into the text null and other objects into their toString form. Example: a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        // Starts at the input length; each replacement adds three to five characters beyond the
        // one it replaces, and the builder grows as needed.
        StringBuilder sb = new StringBuilder(text.length());
        // The input is scanned once and replacements go only into the builder, so an ampersand
        // produced by an earlier replacement is never escaped a second time.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds {"functionDetailJSON": {linkId: {"namespace": {...}, "FileID": ...}}} from the
     * Workflow_Info rows in the store of sharedBy. Any exception ends the loop and is logged at
     * SEVERE, and the JSON gathered for the rows already completed is still returned, so callers
     * get a partial or empty object instead of an error. With no Workflow_Info rows, the result
     * has no functionDetailJSON key.
     */
    @Override
    public JSONObject getFunctionFromWorkFlowID(String sharedBy) {
        JSONObject completeJSON = new JSONObject();
        try {

            MetaManagerBean metaBean = MetaManagerBeanImpl.getInstance();

            ZCApplication zcApplication = metaBean.getApplication("myfunctions");

            zcApplication.getApplicationId();
            // The Workflow_Info read and each ScriptDraftDetail lookup go through this per-user
            // persistence, while function metadata comes from the MetaManagerBean instance.
            Persistence per = AppCreatorUtil.getPersistence(sharedBy); 
            JSONObject functionDetailJSON = new JSONObject();


            // Selects all columns and sets no criteria, so each stored Workflow_Info row yields
            // one entry.
            SelectQuery qry = new SelectQueryImpl(new Table("Workflow_Info"));
            qry.addSelectColumn(new Column("Workflow_Info", "*"));
            DataObject dobj = per.get(qry);
            Iterator<Row> functionRow = dobj.getRows("Workflow_Info");
            while(functionRow.hasNext())
            {
                Row eachFunctionRow = functionRow.next();
                JSONObject functionDetail = new JSONObject();
             
                // The two IDs play different roles: WORKFLOW_LINK_ID keys the output and selects
                // the function metadata, while WORKFLOW_ID matches the ScriptDraftDetail row.
                Long workFlowLinkID = (Long) eachFunctionRow.get("WORKFLOW_LINK_ID");
                Long workFlowLinkFileID = (Long) eachFunctionRow.get("WORKFLOW_ID");

        

                // The function map supplies namespace, name, IDs, return type, description and an
                // argument iterator. Any failure here, as elsewhere in the loop, skips all
                // remaining rows through the catch below.
                Map<String, Object> zcFunctionMap = metaBean.getFunction(workFlowLinkID, true).getZCFunctionMap();
                JSONObject namespaceObj = new JSONObject();
                namespaceObj.put("path", (String) zcFunctionMap.get("NAMESPACE"));
                JSONObject functionObj = new JSONObject();
                functionObj.put("name", (String) zcFunctionMap.get("FUNCTION_NAME"));
                functionObj.put("workflowid", (Long) zcFunctionMap.get("WORKFLOW_ID"));
                functionObj.put("returntype", (String) zcFunctionMap.get("RETURN_TYPE"));
                // ARGUMENT_ITER yields Template_Data objects, and each one becomes {name, type} in
                // iterator order. argumentcount is read from the built array, so the count and the
                // list always agree.
                Iterator iter = (Iterator) zcFunctionMap.get("ARGUMENT_ITER");
                JSONArray argsArr = new JSONArray();
                while(iter.hasNext()){
                    JSONObject argJSON = new JSONObject();
                    Template_Data arg = (Template_Data) iter.next();
                    argJSON.put("name", arg.getVariableName());
                    argJSON.put("type", arg.getVariableType());
                    argsArr.put(argJSON);
                }
                functionObj.put("argumentcount", argsArr.length());
                functionObj.put("arguments", argsArr);
                functionObj.put("description", (String) zcFunctionMap.get("DESCRIPTION"));
                // The script is regenerated from the APPLICATION_ID and WORKFLOW_ID held in the
                // function map, not from the Workflow_Info row, using the script bean for
                // sharedBy.
                DelugeScriptLocal ownerDSBean = AppScriptUtil.getScriptBean(sharedBy);
                String delugeScript = ownerDSBean.generateUserDefinedScript((Long) zcFunctionMap.get("APPLICATION_ID"), (Long) zcFunctionMap.get("WORKFLOW_ID"));
            
                functionObj.put("script", delugeScript);

                // Nesting is namespace then function, so a client reads namespace.function.script
                // for the code and namespace.path for the namespace.
                namespaceObj.put("function", functionObj);

                functionDetail.put("namespace", namespaceObj);
    
                // Looks up the draft record for this row's WORKFLOW_ID. When getRow finds none,
                // FileID is left out of the entry instead of being set to null.
                SelectQuery qryFileID = new SelectQueryImpl(new Table("ScriptDraftDetail"));
                qryFileID.addSelectColumn(new Column("ScriptDraftDetail", "*"));
                Criteria fileIDCriteria = new Criteria(new Column("ScriptDraftDetail", "WORKFLOW_ID"), workFlowLinkFileID, QueryConstants.EQUAL);
                qryFileID.setCriteria(fileIDCriteria);
                DataObject dobjFileID = per.get(qryFileID);

                Row fileIDRow = dobjFileID.getRow("ScriptDraftDetail");
                if (fileIDRow != null){
                functionDetail.put("FileID", (Object) fileIDRow.get("FILE_ID"));
                }

                // Keyed by the link ID as a string, so two rows with the same link ID leave only
                // the later entry. Putting functionDetailJSON into completeJSON inside the loop
                // stores the same object on every pass, and the key appears only once at least one
                // row has finished.
                functionDetailJSON.put(workFlowLinkID.toString(),functionDetail);
                completeJSON.put("functionDetailJSON",functionDetailJSON);
                
            }
     
       
         
        } 
        
        catch (Exception e) {
            // The exception is joined into the message instead of being passed as the throwable,
            // so only its message text is logged.
            out.log(Level.SEVERE, "Exception while getting function for individual WorkFlowID" + e.getMessage());
        }

        return completeJSON;
    }

    /**
     * Returns an HTML fragment of workflow metadata. tableType picks the sections: 3
     * App_Workflows, 5 App_Workflow_Events, 2 groups, 1 actions, 0 action fields, and 4 all five.
     * A workflowType of 4 or 3 adds the custom-event or form-event section whatever tableType is.
     * The value "0" means an ID was not given; workflowId and formId must be non-null, and appId
     * must be too when workflowId is "0", since equals is called on them. Query failures
     * propagate.
     */
    @Override
	public String getAppWorkflowDetails(String applicationLinkName, String appId, String formId, String workflowId, int workflowType, int tableType) throws Exception {
		// One query fetches every table rendered below, and each section reads its own table's
		// rows out of the same DataObject.
		SelectQuery query = new SelectQueryImpl(new Table("App_Workflows"));
		query.addSelectColumn(new Column(null, "*"));
		// WebApplication is inner-joined so the application ID and link name filters have columns
		// to match. App_Workflow_Events is always left-joined, so workflows without events still
		// appear and the event section and the type-1 form filter have their table.
		query.addJoin(new Join("App_Workflows", "WebApplication", new String[] {"APPLICATION_ID"}, new String[] {"APPLICATION_ID"}, Join.INNER_JOIN));	
		query.addJoin(new Join("App_Workflows", "App_Workflow_Events", new String[] {"WORKFLOW_ID"}, new String[] {"WORKFLOW_ID"}, Join.LEFT_JOIN));	
		// The joins form a chain from workflows to groups to actions to action fields, and each
		// level is added only when its section or a deeper one may be rendered. Groups are joined
		// when tableType is at most 2 or is 4, actions when it is at most 1 or is 4, and action
		// fields when it is 0 or 4. For 3 or 5 the query stops at App_Workflow_Events.
		if(tableType <= 2 || tableType == 4){
			query.addJoin(new Join("App_Workflows", "App_Workflow_Groups", new String[] {"WORKFLOW_ID"}, new String[] {"WORKFLOW_ID"}, Join.LEFT_JOIN));	
		}
		if(tableType <= 1 || tableType == 4){
			query.addJoin(new Join("App_Workflow_Groups", "App_Workflow_Actions", new String[] {"GROUP_ID"}, new String[] {"GROUP_ID"}, Join.LEFT_JOIN));	
		}
		if(tableType == 0 || tableType == 4){
			query.addJoin(new Join("App_Workflow_Actions", "App_Workflow_Action_Fields", new String[] {"ACTION_ID"}, new String[] {"ACTION_ID"}, Join.LEFT_JOIN));	
		}		
		// The schedule tables follow workflowType: 3 brings in form events and 4 brings in custom
		// events. These are the only types that get an extra section at the end, and type 3 also
		// gets a form filter on its table.
		if(workflowType == 3){
			query.addJoin(new Join("App_Workflows", "App_Workflow_Form_Events", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, Join.LEFT_JOIN));
		}
		else if(workflowType == 4){
			query.addJoin(new Join("App_Workflows", "App_Workflow_Custom_Events", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, Join.LEFT_JOIN));
		}
		// Only one scope filter is used, chosen in priority order: a workflowId other than "0"
		// wins, then an appId other than "0", then a non-null applicationLinkName. Example:
		// workflowId "0", appId "12" and link name "crm" filter on APPLICATION_ID = 12 and ignore
		// the link name.
		Criteria criteria = null;
		if(!workflowId.equals("0")){
			criteria = new Criteria(new Column("App_Workflows", "WORKFLOW_ID"), workflowId, QueryConstants.EQUAL);
		}
		else if(!appId.equals("0")){
			criteria = new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, QueryConstants.EQUAL);
		}
		else if(applicationLinkName != null){
			criteria = new Criteria(new Column("WebApplication", "LINK_NAME"), applicationLinkName, QueryConstants.EQUAL);
		}

		// A workflowType of 0 means no type filter. Any other value is ANDed in as
		// App_Workflows.TYPE, or becomes the whole criteria when no scope filter was set.
		if(workflowType != 0){
			if(criteria != null){
				criteria = criteria.and(new Criteria(new Column("App_Workflows", "TYPE"), workflowType, QueryConstants.EQUAL));
			}
			else{
				criteria = new Criteria(new Column("App_Workflows", "TYPE"), workflowType, QueryConstants.EQUAL);
			}
		}

		// A formId is applied only for workflowType 1, against App_Workflow_Events.FORM_ID, or 3,
		// against App_Workflow_Form_Events.FORM_ID; other types ignore it. Example: workflowId
		// "0", appId "12", workflowType 3 and formId "7" give APPLICATION_ID = 12 AND TYPE = 3 AND
		// form-event FORM_ID = 7.
		if(!formId.equals("0")){
			if(workflowType == 1){
				if(criteria != null){
					criteria = criteria.and(new Criteria(new Column("App_Workflow_Events", "FORM_ID"), formId, QueryConstants.EQUAL));
				}
				else{
					criteria = new Criteria(new Column("App_Workflow_Events", "FORM_ID"), formId, QueryConstants.EQUAL);
				}
			}
			else if(workflowType == 3){
				if(criteria != null){
					criteria = criteria.and(new Criteria(new Column("App_Workflow_Form_Events", "FORM_ID"), formId, QueryConstants.EQUAL));
				}
				else{
					criteria = new Criteria(new Column("App_Workflow_Form_Events", "FORM_ID"), formId, QueryConstants.EQUAL);
				}
			}
		}
		
		// criteria is still null here when every ID is "0", applicationLinkName is null and
		// workflowType is 0.
		query.setCriteria(criteria);
		
		StringBuilder appWorkflowDetails = new StringBuilder();
		// Uses the persistence from ZohoCreatorUtil, which takes no user argument, unlike the
		// per-user lookup in getFunctionFromWorkFlowID.
		DataObject workflowDObj = ZohoCreatorUtil.getPersistence().get(query);
		
		// Each section opens a table, writes a header row, appends one row per DataObject row of
		// its table, and ends with a bold count of the rows written. Text columns go through
		// escapeHtml, while IDs, numbers and dates are joined by string concatenation, so a null
		// value shows as null.
		if(tableType == 3 || tableType == 4){
			appWorkflowDetails.append("<h2>APP_WORKFLOWS DETAILS:</h2><table border=\"1\" cellpadding=\"10\"><tr><th>");		
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflows");
			appWorkflowDetails.append("worklfowId</th><th>workflowName</th><th>link_name</th><th>description</th><th>application_id</th><th>sequence_Number</th><th>creationDate</th><th>createdBy</th><th>modifiedBy</th><th>status</th><th>type</th></tr>");		
			int workflowCount = 0;
			while(workflowRows.hasNext()){
				Row workflowRow = workflowRows.next();
				appWorkflowDetails.append("<br><tr><td>");
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID")+"</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("NAME"))+"</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("LINK_NAME"))+"</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("DESCRIPTION"))+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("APPLICATION_ID")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("SEQUENCE_NUMBER")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("CREATION_DATE")+"</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("CREATED_BY"))+"</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("MODIFIED_BY"))+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("STATUS")+"</td><td>");
				// The (Object) cast selects StringBuilder.append(Object), which prints a null
				// column as null, like the concatenated cells.
				appWorkflowDetails.append((Object) workflowRow.get("TYPE"));
				appWorkflowDetails.append("</td></tr>");
				workflowCount++;
			}
			appWorkflowDetails.append("</table><br><br><b>WORKFLOW COUNT ::: "+workflowCount);
		}
		
		// Event rows carry only WORKFLOW_ID, EVENT_TYPE and FORM_ID; this FORM_ID is the column
		// that the type-1 formId filter targets.
		if(tableType == 5 || tableType == 4){
			appWorkflowDetails.append("<h2>APP_WORKFLOWS_EVENTS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");		
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Events");
			appWorkflowDetails.append("worklfowId</th><th>event_type</th><th>form_id</th></tr>");		
			int workflowEventCount = 0;
			while(workflowRows.hasNext()){
				Row workflowRow = workflowRows.next();
				appWorkflowDetails.append("<br><tr><td>");
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("EVENT_TYPE")+"</td><td>");
				appWorkflowDetails.append((Object) workflowRow.get("FORM_ID"));
				appWorkflowDetails.append("</td></tr>");
				workflowEventCount++;
			}
			appWorkflowDetails.append("</table><br><br><b>WORKFLOW_EVENTS COUNT ::: "+workflowEventCount);
		}
		
		// Groups join to workflows by WORKFLOW_ID. From this section on, each table is preceded by
		// two <br> tags to separate it from the previous count.
		if(tableType == 2 || tableType == 4){
			appWorkflowDetails.append("<br><br>");
			int groupCount = 0;		
			appWorkflowDetails.append("<h2>APP_WORKFLOW_GROUPS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");		
			Iterator<Row> groupRows = workflowDObj.getRows("App_Workflow_Groups");
			appWorkflowDetails.append("groupId</th><th>Name</th><th>link_name</th><th>workflowId</th><th>criteriaExpressionID</th><th>CriteriaID</th><th>Sequence Number</th></tr>");		
			while(groupRows.hasNext()){
				Row groupRow = groupRows.next();
				appWorkflowDetails.append("<br><tr><td>");
				appWorkflowDetails.append(groupRow.get("GROUP_ID")+"</td><td>");
				appWorkflowDetails.append(escapeHtml(groupRow.get("NAME"))+"</td><td>");
				appWorkflowDetails.append(escapeHtml(groupRow.get("LINK_NAME"))+"</td><td>");
				appWorkflowDetails.append(groupRow.get("WORKFLOW_ID")+"</td><td>");
				appWorkflowDetails.append(groupRow.get("CRITERIA_EXPRESSION_ID")+"</td><td>");
				appWorkflowDetails.append(groupRow.get("CRITERIA_ID")+"</td><td>");
				appWorkflowDetails.append((Object) groupRow.get("SEQUENCE_NUMBER"));
				appWorkflowDetails.append("</td></tr>");
				groupCount++;
			}
			appWorkflowDetails.append("</table><br><br><b>GROUP COUNT ::: "+groupCount);
		}
		// Actions join to groups by GROUP_ID. CONFIG is cast to String before escaping, so a
		// non-String value in that column would throw ClassCastException out of the method.
		if(tableType == 1 || tableType == 4){
			appWorkflowDetails.append("<br><br>");
			int actionCount = 0;		
			appWorkflowDetails.append("<h2>APP_WORKFLOW_ACTIONS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");		
			Iterator<Row> actionRows = workflowDObj.getRows("App_Workflow_Actions");
			appWorkflowDetails.append("actionID</th><th>Name</th><th>link_name</th><th>description</th><th>group_id</th><th>Type</th><th>Config</th><th>workflowTemplateId</th><th>CustomProcessId</th><th>customProcessType</th><th>sequence_Number</th><th>createdBy</th><th>modifiedBy</th></tr>");		
			while(actionRows.hasNext()){
				Row actionRow = actionRows.next();
				appWorkflowDetails.append("<br><tr><td>");
				appWorkflowDetails.append(actionRow.get("ACTION_ID")+"</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("NAME"))+"</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("LINK_NAME"))+"</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("DESCRIPTION"))+"</td><td>");
				appWorkflowDetails.append(actionRow.get("GROUP_ID")+"</td><td>");
				appWorkflowDetails.append(actionRow.get("TYPE")+"</td><td>");
				String configStr = (String) actionRow.get("CONFIG");
				appWorkflowDetails.append(escapeHtml(configStr)+"</td><td>");
				appWorkflowDetails.append(actionRow.get("WORKFLOW_TEMPLATE_ID")+"</td><td>");
				appWorkflowDetails.append(actionRow.get("CUSTOM_PROCESS_ID")+"</td><td>");
				appWorkflowDetails.append(actionRow.get("CUSTOM_PROCESS_TYPE")+"</td><td>");
				appWorkflowDetails.append(actionRow.get("SEQUENCE_NUMBER")+"</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("CREATED_BY"))+"</td><td>");
				appWorkflowDetails.append(escapeHtml(actionRow.get("MODIFIED_BY")));
				appWorkflowDetails.append("</td></tr>");							
				actionCount++;
			}
			appWorkflowDetails.append("</table><br><br><b>ACTION COUNT ::: "+actionCount);
		}
		// Action fields pair an ACTION_ID with a FORM_COMPONENT_ID, and each pairing is rendered
		// as one row.
		if(tableType == 0 || tableType == 4){
			appWorkflowDetails.append("<br><br>");
			int actionFieldsCount = 0;		
			appWorkflowDetails.append("<h2>APP_WORKFLOW_ACTION_FIELDS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");		
			Iterator<Row> actionFieldRows = workflowDObj.getRows("App_Workflow_Action_Fields");
			appWorkflowDetails.append("actionId</th><th>formComponentId</th></tr>");		
			while(actionFieldRows.hasNext()){
				Row actionFieldRow = actionFieldRows.next();
				appWorkflowDetails.append("<br><tr><td>");
				appWorkflowDetails.append(actionFieldRow.get("ACTION_ID")+"</td><td>");
				appWorkflowDetails.append((Object) actionFieldRow.get("FORM_COMPONENT_ID"));
				appWorkflowDetails.append("</td></tr>");										
				actionFieldsCount++;
			}
			appWorkflowDetails.append("</table><br><br><b>ACTION COUNT ::: "+actionFieldsCount);
		}
		// Branches on workflowType instead of tableType, so a schedule section appears alongside
		// whichever tableType sections were chosen. Its join was added under the same condition
		// above, so the table it reads is part of the query.
		if(workflowType == 4){
			appWorkflowDetails.append("<h2>APP_WORKFLOW_CUSTOM_EVENTS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");		
			int customSchCount = 0;
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Custom_Events");
			appWorkflowDetails.append("worklfowId</th><th>custom_event_id</th><th>event_date_time</th><th>repeat</th><th>day_of_week</th><th>date_of_month</th><th>month_of_year</th><th>timezone</th></tr>");		
			while(workflowRows.hasNext()){
				Row workflowRow = workflowRows.next();
				appWorkflowDetails.append("<br><tr><td>");
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("CUSTOM_EVENT_ID")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("EVENT_DATE_TIME")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("REPEAT")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("DAY_OF_WEEK")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("DATE_OF_MONTH")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("MONTH_OF_YEAR")+"</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("TIMEZONE")));
				appWorkflowDetails.append("</td></tr>");	
				customSchCount++;
			}
			appWorkflowDetails.append("</table><br><br><b>CUSTOM SCHEDULE COUNT ::: "+customSchCount);
		}
		else if(workflowType == 3){
			// Besides the IDs, form-schedule rows render timing columns as they stand; only
			// LAPSE_TIME_STR, LAPSE_TIME_FIELD and TIMEZONE are escaped as text.
			appWorkflowDetails.append("<h2>APP_WORKFLOW_FORM_EVENTS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");		
			int formSchCount = 0;
			Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Form_Events");
			appWorkflowDetails.append("worklfowId</th><th>form_event_id</th><th>form_id</th><th>form_component_id</th><th>event_time</th><th>adjustment</th><th>end_date_component_id</th><th>end_date_adjustment</th><th>repeat</th><th>type</th><th>lapse_type</th><th>lapse_time_str</th><th>lapse_time_field</th><th>timezone</th></tr>");		
			while(workflowRows.hasNext()){
				Row workflowRow = workflowRows.next();
				appWorkflowDetails.append("<br><tr><td>");
				appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("FORM_EVENT_ID")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("FORM_ID")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("FORM_COMPONENT_ID")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("EVENT_TIME")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("ADJUSTMENT")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("END_DATE_COMPONENT_ID")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("END_DATE_ADJUSTMENT")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("REPEAT")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("TYPE")+"</td><td>");
				appWorkflowDetails.append(workflowRow.get("LAPSE_TYPE")+"</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("LAPSE_TIME_STR"))+"</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("LAPSE_TIME_FIELD"))+"</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("TIMEZONE")));
				appWorkflowDetails.append("</td></tr>");	
				formSchCount++;
			}
			appWorkflowDetails.append("</table><br><br><b>FORM SCHEDULE COUNT ::: "+formSchCount);
		}
		// Returns an empty string when tableType matches no section and workflowType is neither 3
		// nor 4.
		return appWorkflowDetails.toString();		
	}
}
