/*
 * Builds admin diagnostics for workflows and account features. getAppWorkflowDetails runs one
 * joined select over an application's workflow tables and writes the chosen tables as HTML tables,
 * each followed by its row count. getC5Dependencies checks two account feature states and returns
 * them as JSON entries with status and message. In the workflow method, tableType decides both
 * which child tables are joined and which sections are written, so join conditions and render
 * conditions must change together. workflowType adds a type filter and picks which schedule table
 * is joined and shown. The only state shared between calls is the static logger.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.common.collect.Lists;
import com.google.common.html.HtmlEscapers;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.pricing.util.FeatureStatusUtil;
import com.zoho.creator.pricing.util.FeatureUtil;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Holds no instance state, so all output depends only on the arguments, the database and the
 * feature flags read at call time.
 */
public class AdminToolsImpl implements AdminTools
{
    /**
     * Both logger fields point to the same Logger instance, so messages from either one go to the
     * same log.
     */
    private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());
    private static final Logger LOGGER = out;

    /**
     * Returns one HTML string built in a StringBuilder from a single DataObject fetch. workflowId,
     * appId and formId must be non-null because equals is called on them, and the string "0" means
     * "not given". For example, tableType 4 with workflowType 3 renders App_Workflows, events,
     * groups, actions, action fields and form events. tableType 2 renders only groups, because
     * groups is the only optional child table joined for that value.
     */
    @Override
    public String getAppWorkflowDetails(String applicationLinkName, String appId, String formId, String workflowId, int workflowType, int tableType) throws Exception
    {
        // Selecting every column lets each section below read any column of its table from the
        // same DataObject.
        SelectQuery query = new SelectQueryImpl(new Table("App_Workflows"));
        query.addSelectColumn(new Column(null, "*"));
        Join jn = new Join("App_Workflows", "WebApplication", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 2);
        query.addJoin(jn);
        // App_Workflow_Events is joined whatever tableType is, because the formId filter for
        // workflowType 1 and the tableType 5 section both need it.
        jn = new Join("App_Workflows", "App_Workflow_Events", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
        query.addJoin(jn);

        // The child tables are joined as a chain: groups hang off workflows, actions off groups,
        // and action fields off actions. Each later condition is therefore a subset of the earlier
        // one, so for example tableType 0 joins groups, actions and fields.
        if(tableType<=2 || tableType==4)
        {
        	jn = new Join("App_Workflows", "App_Workflow_Groups", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
        	query.addJoin(jn);
        }

        if(tableType<=1 || tableType==4)
        {
        	// Joins from App_Workflow_Groups instead of App_Workflows, so this join is only valid
        	// while the groups join above is also added for the same tableType values.
        	jn=new Join("App_Workflow_Groups","App_Workflow_Actions",new String[]{"GROUP_ID"},new String[]{"GROUP_ID"},1);
        	query.addJoin(jn);
        }

        if(tableType==0 || tableType==4)
        {
        	jn=new Join("App_Workflow_Actions","App_Workflow_Action_Fields",new String[]{"ACTION_ID"},new String[]{"ACTION_ID"},1);
        	query.addJoin(jn);
        }

        // Only workflow types 3 and 4 have a schedule table joined. The same two values pick the
        // section written at the end, so any new type needs both changes.
        if(workflowType==3)
        {
            jn = new Join("App_Workflows", "App_Workflow_Form_Events", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
            query.addJoin(jn);
        }
        else if(workflowType==4)
        {
            jn = new Join("App_Workflows", "App_Workflow_Custom_Events", new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1);
            query.addJoin(jn);
        }
        // Picks exactly one scope, in this order of priority: workflow id, then application id,
        // then application link name. For example, workflowId "12" with appId "5" filters only on
        // workflow 12. If none is given, cr stays null here.
        Criteria cr = null;
        if (!workflowId.equals("0"))
        {
            cr = new Criteria(new Column("App_Workflows", "WORKFLOW_ID"), workflowId, 0);
        }
        else if (!appId.equals("0"))
        {
            cr = new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0);
        }
        else if(applicationLinkName != null)
        {
            cr = new Criteria(new Column("WebApplication", "LINK_NAME"), applicationLinkName, 0);
        }
        
        // workflowType 0 adds no type filter, so workflows of all types are returned. Any other
        // value is matched against App_Workflows.TYPE and ANDed with the scope, or used alone when
        // no scope was set.
        if (workflowType != 0)
        {
        	if(cr!=null)
            	cr = cr.and(new Criteria(new Column("App_Workflows", "TYPE"), workflowType, 0));
        	else
        	cr = new Criteria(new Column("App_Workflows", "TYPE"), workflowType, 0);
            
        }

        // formId filters only for workflowType 1, on App_Workflow_Events, and workflowType 3, on
        // the joined form-events table. For any other type a non-"0" formId is ignored.
        if (!formId.equals("0"))
        {
            if(workflowType==1)
            {
            	if(cr!=null)
            		cr = cr.and(new Criteria(new Column("App_Workflow_Events", "FORM_ID"), formId, 0));
            	else
            		cr = new Criteria(new Column("App_Workflow_Events", "FORM_ID"), formId, 0);
                
            }
            else if(workflowType==3)
            {
            	if(cr!=null)
                	cr = cr.and(new Criteria(new Column("App_Workflow_Form_Events", "FORM_ID"), formId, 0));
            	else
            		cr = new Criteria(new Column("App_Workflow_Form_Events", "FORM_ID"), formId, 0);
                
            }
        }

        // cr can still be null here, for example with all ids "0", a null link name and
        // workflowType 0. The query then goes out with no criteria of its own.
        query.setCriteria(cr);
        StringBuilder appWorkflowDetails = new StringBuilder();

        // One fetch feeds every section below, and each section reads its own table's rows from
        // this DataObject with getRows.
        DataObject workflowDObj = ZohoCreatorUtil.getPersistence().get(query);
        
        //APP_WORKFLOWS
        if(tableType==3 || tableType==4)
        {
        	appWorkflowDetails.append("<h2>APP_WORKFLOWS DETAILS:</h2><table border=\"1\" cellpadding=\"10\"><tr><th>");

        	Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflows");
        	appWorkflowDetails.append("worklfowId</th><th>workflowName</th><th>link_name</th><th>description</th><th>application_id</th><th>sequence_Number</th><th>creationDate</th><th>createdBy</th><th>modifiedBy</th><th>status</th><th>type</th></tr>");
            // Counts the rows read from the DataObject for this table, which is what the trailer
            // after the table reports.
            int workflowCount=0;
            while(workflowRows.hasNext())
            {
            	Row workflowRow = workflowRows.next();
            	appWorkflowDetails.append("<br><tr><td>");
                appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID")+"</td><td>");
                appWorkflowDetails.append(escapeHtml(workflowRow.get("NAME"))+"</td><td>");
                appWorkflowDetails.append(escapeHtml(workflowRow.get("LINK_NAME"))+"</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("DESCRIPTION")) + "</td><td>");
                appWorkflowDetails.append(workflowRow.get("APPLICATION_ID")+"</td><td>");
                appWorkflowDetails.append(workflowRow.get("SEQUENCE_NUMBER")+"</td><td>");
                appWorkflowDetails.append(workflowRow.get("CREATION_DATE")+"</td><td>");
                appWorkflowDetails.append(escapeHtml(workflowRow.get("CREATED_BY"))+"</td><td>");
				appWorkflowDetails.append(escapeHtml(workflowRow.get("MODIFIED_BY")) + "</td><td>");
                appWorkflowDetails.append(workflowRow.get("STATUS")+"</td><td>");
                appWorkflowDetails.append(workflowRow.get("TYPE"));
                appWorkflowDetails.append("</td></tr>");
                workflowCount++;
            }
			appWorkflowDetails.append("</table><br><br><b>WORKFLOW COUNT ::: " + workflowCount);
        }
        //APP WORKFLOW EVENTS

        if(tableType==5 || tableType==4)
        {
        	appWorkflowDetails.append("<h2>APP_WORKFLOWS_EVENTS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");

        	Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Events");
        	appWorkflowDetails.append("worklfowId</th><th>event_type</th><th>form_id</th></tr>");
            int workflowEventCount=0;
            while(workflowRows.hasNext())
            {
            	Row workflowRow = workflowRows.next();
            	appWorkflowDetails.append("<br><tr><td>");
                appWorkflowDetails.append(workflowRow.get("WORKFLOW_ID")+"</td><td>");
                appWorkflowDetails.append(workflowRow.get("EVENT_TYPE")+"</td><td>");
                appWorkflowDetails.append(workflowRow.get("FORM_ID"));
                appWorkflowDetails.append("</td></tr>");
                workflowEventCount++;
            }
			appWorkflowDetails.append("</table><br><br><b>WORKFLOW_EVENTS COUNT ::: " + workflowEventCount);
        }

        //APP WORKFLOW GROUPS

        if(tableType==2 || tableType==4)
        {
	        appWorkflowDetails.append("<br><br>");
	        int groupCount=0;

	        appWorkflowDetails.append("<h2>APP_WORKFLOW_GROUPS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");
	        Iterator<Row> groupRows = workflowDObj.getRows("App_Workflow_Groups");
	        appWorkflowDetails.append("groupId</th><th>Name</th><th>link_name</th><th>workflowId</th><th>criteriaExpressionID</th><th>CriteriaID</th><th>Sequence Number</th></tr>");

	        while(groupRows.hasNext())
	        {
	            Row grouprow = groupRows.next();
	            appWorkflowDetails.append("<br><tr><td>");
	            appWorkflowDetails.append(grouprow.get("GROUP_ID")+"</td><td>");
	            appWorkflowDetails.append(escapeHtml(grouprow.get("NAME"))+"</td><td>");
	            appWorkflowDetails.append(escapeHtml(grouprow.get("LINK_NAME"))+"</td><td>");
	            appWorkflowDetails.append(grouprow.get("WORKFLOW_ID")+"</td><td>");
	            appWorkflowDetails.append(grouprow.get("CRITERIA_EXPRESSION_ID")+"</td><td>");
	            appWorkflowDetails.append(grouprow.get("CRITERIA_ID")+"</td><td>");
	            appWorkflowDetails.append(grouprow.get("SEQUENCE_NUMBER"));
	            appWorkflowDetails.append("</td></tr>");

	            groupCount++;

	        }
	        appWorkflowDetails.append("</table><br><br><b>GROUP COUNT ::: "+groupCount);
        }
        //APP WORKFLOW ACTIONS
        if(tableType==1 || tableType==4)
        {
	        appWorkflowDetails.append("<br><br>");
	        int actionCount=0;
	        // Declared outside the loop and refilled for each row. The cast means CONFIG must be a
	        // String or null, otherwise a ClassCastException leaves the method.
	        String configStr = null;
	        appWorkflowDetails.append("<h2>APP_WORKFLOW_ACTIONS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");

	        Iterator<Row> actionRows = workflowDObj.getRows("App_Workflow_Actions");
	        appWorkflowDetails.append("actionID</th><th>Name</th><th>link_name</th><th>description</th><th>group_id</th><th>Type</th><th>Config</th><th>workflowTemplateId</th><th>CustomProcessId</th><th>customProcessType</th><th>sequence_Number</th><th>createdBy</th><th>modifiedBy</th></tr>");
	        while(actionRows.hasNext())
	        {
	            Row actionRow = actionRows.next();
	            appWorkflowDetails.append("<br><tr><td>");
	            appWorkflowDetails.append(actionRow.get("ACTION_ID")+"</td><td>");
	            appWorkflowDetails.append(escapeHtml(actionRow.get("NAME"))+"</td><td>");
	            appWorkflowDetails.append(escapeHtml(actionRow.get("LINK_NAME"))+"</td><td>");
	            appWorkflowDetails.append(escapeHtml(actionRow.get("DESCRIPTION"))+"</td><td>");
	            appWorkflowDetails.append(actionRow.get("GROUP_ID")+"</td><td>");
	            appWorkflowDetails.append(actionRow.get("TYPE")+"</td><td>");
	            // CONFIG can hold arbitrary stored text, so it is escaped like the other free-text
	            // columns before it goes into a cell.
	            configStr=(String) actionRow.get("CONFIG");
				appWorkflowDetails.append(escapeHtml(configStr) + "</td><td>");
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
        //APP WORKFLOW ACTION FIELDS
        if(tableType==0 || tableType==4)
        {
        	appWorkflowDetails.append("<br><br>");
	        int actionFieldsCount=0;

	        appWorkflowDetails.append("<h2>APP_WORKFLOW_ACTION_FIELDS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");
	        Iterator<Row> actionFieldRows = workflowDObj.getRows("App_Workflow_Action_Fields");
	        appWorkflowDetails.append("actionId</th><th>formComponentId</th></tr>");
	        while(actionFieldRows.hasNext())
	        {
	            Row actionFieldRow = actionFieldRows.next();
	            appWorkflowDetails.append("<br><tr><td>");
	            appWorkflowDetails.append(actionFieldRow.get("ACTION_ID")+"</td><td>");
	            appWorkflowDetails.append(actionFieldRow.get("FORM_COMPONENT_ID"));
	            appWorkflowDetails.append("</td></tr>");
	            actionFieldsCount++;
	        }
	        appWorkflowDetails.append("</table><br><br><b>ACTION COUNT ::: "+actionFieldsCount);
        }

        //APP WORKFLOW CUSTOM EVENTS
        if(workflowType==4){
            appWorkflowDetails.append("<h2>APP_WORKFLOW_CUSTOM_EVENTS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");
            int customSchCount=0;
            Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Custom_Events");
            appWorkflowDetails.append("worklfowId</th><th>custom_event_id</th><th>event_date_time</th><th>repeat</th><th>day_of_week</th><th>date_of_month</th><th>month_of_year</th><th>timezone</th></tr>");
            while(workflowRows.hasNext())
            {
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
        //APP WORKFLOW FORM EVENTS
        else if(workflowType==3)
        {
            appWorkflowDetails.append("<h2>APP_WORKFLOW_FORM_EVENTS DETAILS:</h2><table border = \"1\" cellpadding = \"10\"><tr><th>");
            int formSchCount=0;

            Iterator<Row> workflowRows = workflowDObj.getRows("App_Workflow_Form_Events");
            appWorkflowDetails.append("worklfowId</th><th>form_event_id</th><th>form_id</th><th>form_component_id</th><th>event_time</th><th>adjustment</th><th>end_date_component_id</th><th>end_date_adjustment</th><th>repeat</th><th>type</th><th>lapse_type</th><th>lapse_time_str</th><th>lapse_time_field</th><th>timezone</th></tr>");
            while(workflowRows.hasNext())
            {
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
                // The lapse text, lapse field and timezone are stored strings, so they are
                // escaped, while the numeric schedule columns are concatenated directly.
                appWorkflowDetails.append(escapeHtml(workflowRow.get("LAPSE_TIME_STR"))+"</td><td>");
                appWorkflowDetails.append(escapeHtml(workflowRow.get("LAPSE_TIME_FIELD"))+"</td><td>");
                appWorkflowDetails.append(escapeHtml(workflowRow.get("TIMEZONE")));
                appWorkflowDetails.append("</td></tr>");

                formSchCount++;
            }
            appWorkflowDetails.append("</table><br><br><b>FORM SCHEDULE COUNT ::: "+formSchCount);
        }
		return appWorkflowDetails.toString();
    }

    /**
     * String.valueOf turns null into "null" before escaping, so this never receives a null.
     * Guava's HTML escaper replaces the characters that would otherwise break the surrounding
     * markup or attributes.
     */
    private static String escapeHtml(Object value)
    {
        return HtmlEscapers.htmlEscaper().escape(String.valueOf(value));
    }


	/**
     * generate dependency checks with result and message for a creator app
     * @return - List of c5 dependency for an account with message and result
     */
    @Override
    public List<JSONObject> getC5Dependencies()
    {
        try
        {
            List<JSONObject> dependencies = Lists.newArrayList();
            JSONObject onePropertyObj = new JSONObject();
            
            // This value sets both the status and the choice between the two messages of the first
            // entry.
            boolean isNewPopEnabled = BusinessUtil.isNewPopulation();
            
            //New population
            onePropertyObj.put("property", "New Population");
            onePropertyObj.put("status", isNewPopEnabled);
            onePropertyObj.put("message", isNewPopEnabled ? "New Population is enabled." : "New Population is not enabled. You can't use New Fields in Deluge Script." );
            dependencies.add(onePropertyObj);
            
            //New live
            onePropertyObj = new JSONObject();
            // Catches its own exceptions and returns false, so a failure in the feature lookup
            // reports New Live as disabled instead of dropping the whole list. If entry 505
            // exists, the new-signup status is used; otherwise feature 501 decides.
            Function<String, Boolean> checkNewLive = scopeId-> 
            {
                try
                {
                    if(FeatureUtil.isEntryAvailable(505))
                    {
                        return FeatureStatusUtil.isNewLiveEnabledForNewSignupAccount();
                    }
                    return FeatureUtil.isFeatureEnabled(501);
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Exception while checking new live :: " + e.getMessage(), e);
                    return false;
                }
            };
            // getZohoSpaceId runs outside the lambda's try block. An exception from it reaches the
            // outer catch, and the method returns null.
            boolean isNewLiveEnabled = checkNewLive.apply(String.valueOf(MetaManagerBeanImpl.getInstance().getZohoSpaceId()));
            
            // Uses the same entry-505 test as the lambda. When that entry exists, feature 505
            // decides the shared-user state; otherwise feature 504 does.
            boolean isEnabledForSharedUsers = FeatureUtil.isEntryAvailable(505) ? FeatureUtil.isFeatureEnabled(505) : FeatureUtil.isFeatureEnabled(504);
            out.severe("isNewLiveEnabled is "+isNewLiveEnabled);
            out.severe("isEnabledForSharedUsers is "+isEnabledForSharedUsers);
            onePropertyObj.put("property", "New Live Mode");
            // Status is true only when both flags are true. The message has three cases: not
            // enabled, enabled for the admin only, or enabled for the admin and shared users.
            onePropertyObj.put("status", (isNewLiveEnabled && isEnabledForSharedUsers));
            onePropertyObj.put("message", isNewLiveEnabled ? (isEnabledForSharedUsers ? "New Live is enabled for admin and shared users." : "New live is enabled for admin but not for the shared users. Admin has to enable New live for shared users before moving to Creator 5.") : "The user is still using old live. First, enable new live for the account, ensure that there are no problems, and then switch to Creator 5.");
            dependencies.add(onePropertyObj);
            return dependencies;
        }
        catch(Exception e)
        {
            out.log(Level.SEVERE, "Exception while checking C5 dependency for an account ::"+e.getMessage(), e);
        }
        // Reached only through the catch block, because the try block always returns the list.
        return null;
    }
}
