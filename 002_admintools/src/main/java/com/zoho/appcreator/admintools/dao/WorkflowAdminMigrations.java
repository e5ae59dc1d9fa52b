/*
 * Removes orphaned workflow records and the Workflow_Files rows that belong to them. The workflows
 * to remove are found by left-joining App_Workflows to related tables and keeping only rows with
 * no match. dltWFWithoutViewFunctionEntry hands its workflow ids to deleteAppWorkflows, while
 * dltWFWithoutEventEntry runs the same steps inline under its own conditions. Each removal path
 * first reads the custom process ids of the actions and the criteria ids of the groups, then
 * deletes the workflows, then deletes the Workflow_Files rows keyed by those ids that no action or
 * group row still points to. dltAction applies the same read, delete, then clean-files order to a
 * single action.
 */
package com.zoho.appcreator.admintools.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.util.PopulationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static methods and a logger, so calls share no state apart from the database they
 * change.
 */
public class WorkflowAdminMigrations {

	private static final Logger LOGGER = Logger.getLogger(WorkflowAdminMigrations.class.getName());


	// Join type 1 is a left join; comparators: 0 equal, 1 not equal, 8 in.
	public static String dltWFWithoutEventEntry() throws  Exception {


		// Collects the custom process ids of actions under orphaned workflows by chaining left
		// joins from App_Workflows to App_Workflow_Groups to App_Workflow_Actions. Workflows
		// without groups or actions still pass the joins, but the non-null action criteria below
		// filter them out.
		SelectQuery fetchCPid = new SelectQueryImpl(new Table("App_Workflows"));
		fetchCPid.addSelectColumn(Column.getColumn("App_Workflow_Actions","ACTION_ID"));
		fetchCPid.addSelectColumn(Column.getColumn("App_Workflow_Actions","CUSTOM_PROCESS_ID"));


		fetchCPid.addJoin(new Join( new Table("App_Workflows"), new Table("App_Workflow_Groups"),
		new String[] {"WORKFLOW_ID"},new String[] {"WORKFLOW_ID"}, 1));

		fetchCPid.addJoin(new Join( new Table("App_Workflow_Groups"), new Table("App_Workflow_Actions"),
		new String[] {"GROUP_ID"},new String[] {"GROUP_ID"}, 1));
		   
		// The left joins to App_Workflow_Events, View_Function and View_Actions only test for
		// absence. Each is paired with an is-null condition below, so a workflow qualifies only
		// when it has no row in any of the three tables.
		fetchCPid.addJoin(new Join( new Table("App_Workflows"), new Table("App_Workflow_Events"),
		new String[] {"WORKFLOW_ID"},new String[] {"WORKFLOW_ID"}, 1));
     
		fetchCPid.addJoin(new Join( new Table("App_Workflows"), new Table("View_Function"),
		new String[] {"WORKFLOW_ID"},new String[] {"APP_WORKFLOW_ID"}, 1));
     
		fetchCPid.addJoin(new Join( new Table("App_Workflows"), new Table("View_Actions"),
		new String[] {"WORKFLOW_ID"},new String[] {"ACTION_ID"}, 1));

		// Only TYPE values 1, 5, 6, 7 and 8 are ever selected or deleted by this method.
		Criteria CPcriteria = ZCCriteria.get(Column.getColumn("App_Workflows", "TYPE"), new Integer[]{1,5,6,7,8}, 8);
        // A null WORKFLOW_ID on the joined events table means the left join found no event for
        // this workflow.
        CPcriteria = CPcriteria.and(ZCCriteria.get(Column.getColumn("App_Workflow_Events", "WORKFLOW_ID"), null, 0));
		// Actions with CUSTOM_PROCESS_TYPE 100 or with no CUSTOM_PROCESS_ID are excluded, so their
		// ids never reach the Workflow_Files delete.
		CPcriteria = CPcriteria.and( ZCCriteria.get(Column.getColumn("App_Workflow_Actions","CUSTOM_PROCESS_TYPE"), 100, 1));
		CPcriteria = CPcriteria.and( ZCCriteria.get(Column.getColumn("App_Workflow_Actions","CUSTOM_PROCESS_ID"), null, 1));
		CPcriteria = CPcriteria.and( ZCCriteria.get(Column.getColumn("View_Function", "FUNCTION_ID"), null, 0));
		CPcriteria = CPcriteria.and( ZCCriteria.get(Column.getColumn("View_Actions", "VIEW_ACTION_ID"), null, 0));

		fetchCPid.setCriteria(CPcriteria);

		DataObject dobj = DataAccess.get(fetchCPid);

		Iterator<Row> actionRows = dobj.getRows("App_Workflow_Actions");

		// One id is added per matching action row, so a workflow with several actions adds several
		// ids. Equal ids may repeat, which does not change the later IN test.
		List<Long> cutomProcessIds = new ArrayList<>();
		while(actionRows.hasNext()){
			Row row  = actionRows.next();
			cutomProcessIds.add((Long)row.get("CUSTOM_PROCESS_ID"));
		}

		// The second read collects the non-null CRITERIA_ID of each group under the same orphaned
		// workflows. It repeats the workflow conditions but drops the action join, so groups
		// without actions are included too.
		SelectQuery fetchCritId = new SelectQueryImpl(new Table("App_Workflows"));
		fetchCritId.addSelectColumn(Column.getColumn("App_Workflow_Groups","GROUP_ID"));
		fetchCritId.addSelectColumn(Column.getColumn("App_Workflow_Groups","CRITERIA_ID"));


		fetchCritId.addJoin(new Join( new Table("App_Workflows"), new Table("App_Workflow_Groups"),
		new String[] {"WORKFLOW_ID"},new String[] {"WORKFLOW_ID"}, 1));

		fetchCritId.addJoin(new Join( new Table("App_Workflows"), new Table("App_Workflow_Events"),
		new String[] {"WORKFLOW_ID"},new String[] {"WORKFLOW_ID"}, 1));

		fetchCritId.addJoin(new Join( new Table("App_Workflows"), new Table("View_Function"),
		new String[] {"WORKFLOW_ID"},new String[] {"APP_WORKFLOW_ID"}, 1));

		fetchCritId.addJoin(new Join( new Table("App_Workflows"), new Table("View_Actions"),
		new String[] {"WORKFLOW_ID"},new String[] {"ACTION_ID"}, 1));	
		
		Criteria criteria = ZCCriteria.get(Column.getColumn("App_Workflows", "TYPE"), new Integer[]{1,5,6,7,8}, 8);
        criteria = criteria.and(ZCCriteria.get(Column.getColumn("App_Workflow_Events", "WORKFLOW_ID"), null, 0));
		criteria = criteria.and( ZCCriteria.get(Column.getColumn("App_Workflow_Groups","CRITERIA_ID") , null,  1));
		criteria = criteria.and( ZCCriteria.get(Column.getColumn("View_Function", "FUNCTION_ID"), null, 0));
		criteria = criteria.and( ZCCriteria.get(Column.getColumn("View_Actions", "VIEW_ACTION_ID"), null, 0));
		fetchCritId.setCriteria(criteria);

		dobj = DataAccess.get(fetchCritId);

		Iterator<Row> grpRows = dobj.getRows("App_Workflow_Groups");

		List<Long> groupCritIds = new ArrayList<>();
		while(grpRows.hasNext()){
			Row row = grpRows.next();
			groupCritIds.add((Long)row.get("CRITERIA_ID"));
		}

		//Deleting from all tables 
	
		DeleteQuery deleteWorkflows = new DeleteQueryImpl("App_Workflows");

		// Deletes the orphaned workflows under the same type and absence conditions. Both reads
		// above must run first, because after this delete the App_Workflows rows their joins start
		// from are gone.
		deleteWorkflows.addJoin(new Join( new Table("App_Workflows"), new Table("App_Workflow_Events"),
			new String[] {"WORKFLOW_ID"},new String[] {"WORKFLOW_ID"}, 1));

		deleteWorkflows.addJoin(new Join( new Table("App_Workflows"), new Table("View_Function"),
			new String[] {"WORKFLOW_ID"},new String[] {"APP_WORKFLOW_ID"}, 1));

		deleteWorkflows.addJoin(new Join( new Table("App_Workflows"), new Table("View_Actions"),
			new String[] {"WORKFLOW_ID"},new String[] {"ACTION_ID"}, 1));	

		Criteria deleteWFCri = ZCCriteria.get(Column.getColumn("App_Workflows", "TYPE"), new Integer[]{1,5,6,7,8}, 8);
		deleteWFCri = deleteWFCri.and(ZCCriteria.get(Column.getColumn("App_Workflow_Events", "WORKFLOW_ID"), null, 0));
		deleteWFCri = deleteWFCri.and( ZCCriteria.get(Column.getColumn("View_Function", "FUNCTION_ID"), null, 0));
		deleteWFCri = deleteWFCri.and( ZCCriteria.get(Column.getColumn("View_Actions", "VIEW_ACTION_ID"), null, 0));

		deleteWorkflows.setCriteria(deleteWFCri);
		PopulationUtil.getPersistence().delete(deleteWorkflows);

		// Removes Workflow_Files rows whose WORKFLOW_ID holds a collected custom process id. The
		// left join with a null ACTION_ID spares files that a remaining action still references.
		// Example: if ids 7 and 9 were collected and a surviving action still has
		// CUSTOM_PROCESS_ID 9, only the files keyed 7 are deleted.
		DeleteQuery deleteWorkflowFiles = new DeleteQueryImpl("Workflow_Files");
		deleteWorkflowFiles.addJoin(new Join(new Table("Workflow_Files"),new Table("App_Workflow_Actions"),
		new String[]{"WORKFLOW_ID"},new String[]{"CUSTOM_PROCESS_ID"},1));

		Criteria wfFilesDltCrit = ZCCriteria.get(
			Column.getColumn("Workflow_Files","WORKFLOW_ID"),cutomProcessIds.toArray(),8);

		wfFilesDltCrit = wfFilesDltCrit.and( ZCCriteria.get(Column.getColumn("App_Workflow_Actions","ACTION_ID"), null, 0));

		deleteWorkflowFiles.setCriteria(wfFilesDltCrit);
		PopulationUtil.getPersistence().delete(deleteWorkflowFiles);

		// Criteria scripts follow the same pattern: Workflow_Files rows keyed by a collected
		// CRITERIA_ID are deleted only when no App_Workflow_Groups row still carries that id.
		DeleteQuery deleteCriteriaScript = new DeleteQueryImpl("Workflow_Files");
		deleteCriteriaScript.addJoin(new Join(new Table("Workflow_Files"),new Table("App_Workflow_Groups"),
		new String[]{"WORKFLOW_ID"},new String[]{"CRITERIA_ID"},1));

		Criteria wfFilesDlt = ZCCriteria.get(
			Column.getColumn("Workflow_Files","WORKFLOW_ID"),groupCritIds.toArray(),8);
			
		wfFilesDlt = wfFilesDlt.and( ZCCriteria.get(Column.getColumn("App_Workflow_Groups","CRITERIA_ID"), null, 0));
		deleteCriteriaScript.setCriteria(wfFilesDlt);
		PopulationUtil.getPersistence().delete(deleteCriteriaScript);



        LOGGER.log(Level.SEVERE, "MIGRATION COMPLETED SUCCESSFULLY...!!!");

		// The returned text is fixed; any failure surfaces as an exception thrown by a query or a
		// delete.
		return "MIGRATED";
	}


	/**
	 * Finds TYPE 5 workflows that no View_Function row references through APP_WORKFLOW_ID. It
	 * removes them and their files through deleteAppWorkflows, then removes the View_Actions rows
	 * whose ACTION_ID equals one of those workflow ids.
	 */
	public static String dltWFWithoutViewFunctionEntry() throws  Exception{

		List workflowToBeDeleted =new ArrayList();
		SelectQuery workflowQuery =new SelectQueryImpl(new Table("App_Workflows"));
		workflowQuery.addSelectColumn(Column.getColumn("App_Workflows","WORKFLOW_ID"));
		workflowQuery.addJoin(new Join(new Table("App_Workflows"),new Table("View_Function"),new String[]{"WORKFLOW_ID"},new String[]{"APP_WORKFLOW_ID"},1));
		// A null APP_WORKFLOW_ID after the left join means no View_Function row points at the
		// workflow.
		Criteria workflowCriteria = ZCCriteria.get(Column.getColumn("View_Function","APP_WORKFLOW_ID"), null, 0);
		workflowCriteria = workflowCriteria.and( ZCCriteria.get(Column.getColumn("App_Workflows", "TYPE"), 5, 0));
		workflowQuery.setCriteria(workflowCriteria);
		DataObject workflowDob = DataAccess.get(workflowQuery);

		Iterator<Row> workflowRows = workflowDob.getRows("App_Workflows");
		while(workflowRows.hasNext() ){
		   workflowToBeDeleted.add(workflowRows.next().get("WORKFLOW_ID"));
		}

        // Called even when the list is empty; deleteAppWorkflows then skips its App_Workflows
        // delete but still runs its two file deletes.
        deleteAppWorkflows(workflowToBeDeleted);

		// The View_Actions delete runs only when at least one workflow was found.
		if(workflowToBeDeleted.size() > 0) {
			Criteria viewActionCriteria =  ZCCriteria.get(Column.getColumn("View_Actions","ACTION_ID"), workflowToBeDeleted.toArray(), 8);
			PopulationUtil.getPersistence().delete(viewActionCriteria);
		}


        LOGGER.log(Level.SEVERE, "MIGRATION COMPLETED SUCCESSFULLY...!!!");

		return "MIGRATED";
	}

	/**
	 * Removes the given workflows and the Workflow_Files rows tied to their actions' custom
	 * process ids and their groups' criteria ids. It follows the same read-then-delete order as
	 * dltWFWithoutEventEntry but selects workflows by id instead of by absence conditions. The
	 * list holds WORKFLOW_ID values and is only read.
	 */
	public static void deleteAppWorkflows(List workflowToBeDeleted) throws  Exception {


		SelectQuery fetchCPid = new SelectQueryImpl(new Table("App_Workflows"));
		fetchCPid.addSelectColumn(Column.getColumn("App_Workflow_Actions","ACTION_ID"));
		fetchCPid.addSelectColumn(Column.getColumn("App_Workflow_Actions","CUSTOM_PROCESS_ID"));
		fetchCPid.addJoin(new Join( new Table("App_Workflows"), new Table("App_Workflow_Groups"),
		new String[] {"WORKFLOW_ID"},new String[] {"WORKFLOW_ID"}, 1));
		fetchCPid.addJoin(new Join( new Table("App_Workflow_Groups"), new Table("App_Workflow_Actions"),
		new String[] {"GROUP_ID"},new String[] {"GROUP_ID"}, 1));

		// Only the passed ids are considered; any type or event checks are left to the caller.
		Criteria CPcriteria = ZCCriteria.get(Column.getColumn("App_Workflows","WORKFLOW_ID"),
		workflowToBeDeleted.toArray(),8);

		CPcriteria = CPcriteria.and( ZCCriteria.get(Column.getColumn("App_Workflow_Actions","CUSTOM_PROCESS_TYPE"), 100, 1));
		CPcriteria = CPcriteria.and( ZCCriteria.get(Column.getColumn("App_Workflow_Actions","CUSTOM_PROCESS_ID"), null, 1));

		fetchCPid.setCriteria(CPcriteria);
		DataObject dobj = DataAccess.get(fetchCPid);
		Iterator<Row> actionRows = dobj.getRows("App_Workflow_Actions");
		List<Long> cutomProcessIds = new ArrayList<>();
		while(actionRows.hasNext()){
			Row row  = actionRows.next();
			cutomProcessIds.add((Long)row.get("CUSTOM_PROCESS_ID"));
		}

		SelectQuery fetchCritId = new SelectQueryImpl(new Table("App_Workflows"));

		fetchCritId.addSelectColumn(Column.getColumn("App_Workflow_Groups","GROUP_ID"));
		fetchCritId.addSelectColumn(Column.getColumn("App_Workflow_Groups","CRITERIA_ID"));
		fetchCritId.addJoin(new Join( new Table("App_Workflows"), new Table("App_Workflow_Groups"),
		new String[] {"WORKFLOW_ID"},new String[] {"WORKFLOW_ID"}, 1));
		// This read is limited to the same ids and needs only the group join, so it also picks up
		// groups that have no actions.
		Criteria criteria =ZCCriteria.get(Column.getColumn("App_Workflows", "WORKFLOW_ID"),
		workflowToBeDeleted.toArray() , 8);
		criteria = criteria.and( ZCCriteria.get(Column.getColumn("App_Workflow_Groups","CRITERIA_ID"), null, 1));

		fetchCritId.setCriteria(criteria);

		dobj = DataAccess.get(fetchCritId);

		Iterator<Row> grpRows = dobj.getRows("App_Workflow_Groups");



		List<Long> groupCritIds = new ArrayList<>();
		while(grpRows.hasNext()){
			Row row = grpRows.next();
			groupCritIds.add((Long)row.get("CRITERIA_ID"));
		}

		// Both id lists are already captured, so deleting the workflows here loses nothing. This
		// delete is skipped for an empty list, while the file deletes below run regardless.
		if(workflowToBeDeleted.size() > 0) {
			
        	Criteria workflowDelCriteria =  ZCCriteria.get(Column.getColumn("App_Workflows","WORKFLOW_ID"), workflowToBeDeleted.toArray(), 8);
			PopulationUtil.getPersistence().delete(workflowDelCriteria);
	
		}

		// The left join with a null ACTION_ID keeps files whose custom process id is still used by
		// an action that survived the workflow delete.
		DeleteQuery deleteWorkflowFiles = new DeleteQueryImpl("Workflow_Files");
		deleteWorkflowFiles.addJoin(new Join(new Table("Workflow_Files"),new Table("App_Workflow_Actions"),
		new String[]{"WORKFLOW_ID"},new String[]{"CUSTOM_PROCESS_ID"},1));

		Criteria wfFilesDltCrit = ZCCriteria.get(
			Column.getColumn("Workflow_Files","WORKFLOW_ID"),cutomProcessIds.toArray(),8);

		wfFilesDltCrit = wfFilesDltCrit.and( ZCCriteria.get(Column.getColumn("App_Workflow_Actions","ACTION_ID"), null, 0));

		deleteWorkflowFiles.setCriteria(wfFilesDltCrit);
		PopulationUtil.getPersistence().delete(deleteWorkflowFiles);

		DeleteQuery deleteCriteriaScript = new DeleteQueryImpl("Workflow_Files");
		// The criteria-script files are kept whenever any App_Workflow_Groups row still holds the
		// same CRITERIA_ID.
		deleteCriteriaScript.addJoin(new Join(new Table("Workflow_Files"),new Table("App_Workflow_Groups"),
		new String[]{"WORKFLOW_ID"},new String[]{"CRITERIA_ID"},1));

		Criteria wfFilesDlt = ZCCriteria.get(
			Column.getColumn("Workflow_Files","WORKFLOW_ID"),groupCritIds.toArray(),8);
			
		wfFilesDlt = wfFilesDlt.and( ZCCriteria.get(Column.getColumn("App_Workflow_Groups","CRITERIA_ID"), null, 0));
		deleteCriteriaScript.setCriteria(wfFilesDlt);
		PopulationUtil.getPersistence().delete(deleteCriteriaScript);

		
		return;
	}

    
    /**
     * Deletes one action by id, and the Workflow_Files rows keyed by its custom process id
     * when no remaining action still uses that id.
     */
    public static String dltAction(Long actionId) throws  Exception {

		// Reads the action's custom process id before the delete, because the row is gone
		// afterwards. If the action has CUSTOM_PROCESS_TYPE 100 or no id, cpId stays null and only
		// the action row is removed.
		SelectQuery fetchCPid = new SelectQueryImpl(new Table("App_Workflow_Actions"));
		fetchCPid.addSelectColumn(Column.getColumn("App_Workflow_Actions","ACTION_ID"));
		fetchCPid.addSelectColumn(Column.getColumn("App_Workflow_Actions","CUSTOM_PROCESS_ID"));

		Criteria CPcriteria = ZCCriteria.get(Column.getColumn("App_Workflow_Actions","ACTION_ID"), actionId, 0);
		CPcriteria = CPcriteria.and( ZCCriteria.get(Column.getColumn("App_Workflow_Actions","CUSTOM_PROCESS_TYPE"), 100, 1));
		CPcriteria = CPcriteria.and( ZCCriteria.get(Column.getColumn("App_Workflow_Actions","CUSTOM_PROCESS_ID"), null, 1));
		fetchCPid.setCriteria(CPcriteria);
		Long cpId = null;


		DataObject dobj = DataAccess.get(fetchCPid);

		// getRow yields one matching row or null; when it is null, cpId stays null and the file
		// cleanup below is skipped.
		Row row = dobj.getRow("App_Workflow_Actions");
		if(row != null) {
			cpId = (Long)row.get("CUSTOM_PROCESS_ID");
		}

        // This delete must come before the file delete; otherwise the left join would still find
        // this action and keep its files.
        Criteria dltAction =  ZCCriteria.get(Column.getColumn("App_Workflow_Actions","ACTION_ID"), actionId, 0);
		PopulationUtil.getPersistence().delete(dltAction);

		if(cpId != null){
			// Files are removed only when no remaining action row still uses this id.
			DeleteQuery dltCPFiles = new DeleteQueryImpl("Workflow_Files");
			dltCPFiles.addJoin(new Join(new Table("Workflow_Files"),new Table("App_Workflow_Actions"),
			new String[]{"WORKFLOW_ID"},new String[]{"CUSTOM_PROCESS_ID"},1));
			// Example: action 42 has CUSTOM_PROCESS_ID 9001. Once 42 is removed, the files keyed
			// 9001 go unless another action also has 9001.
			Criteria dltCPId =  ZCCriteria.get(Column.getColumn("Workflow_Files","WORKFLOW_ID"), cpId, 0);
			dltCPId = dltCPId.and( ZCCriteria.get(Column.getColumn("App_Workflow_Actions","ACTION_ID"), null, 0));
			dltCPFiles.setCriteria(dltCPId);
			PopulationUtil.getPersistence().delete(dltCPFiles);
		}


		// Returns the same fixed text whether or not a row matched actionId.
		return "MIGRATED";
	}

}
