// Stand-in for the platform's GenerateWorkFlow: builds the Deluge text of a workflow or function from its stored script.
package com.adventnet.appcreator.gensrc;

import com.adventnet.appcreator.gensrc.util.GenerationUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.Vector;

public class GenerateWorkFlow {

	private boolean headerShow = true;
	private boolean typeShow = true;

	/** Whether the function header (its name and arguments) is written. */
	public void setHeaderShow(boolean headerShow) {
		this.headerShow = headerShow;
	}

	/** Whether the return type is written in the header. */
	public void setTypeShow(boolean typeShow) {
		this.typeShow = typeShow;
	}

	/** The workflow's stored script (Custom_Workflow.SCRIPT); throws when the workflow has none. */
	private static String script(Long workflowId) throws DataAccessException {
		Row row = DataAccess.get("Custom_Workflow", new Criteria(new Column("Custom_Workflow", "WORKFLOW_ID"), workflowId, 0)).getRow("Custom_Workflow");
		if (row == null || row.get("SCRIPT") == null) {
			throw new DataAccessException("No script for workflow " + workflowId);
		}
		return (String) row.get("SCRIPT");
	}

	private static Vector<Object> lines(String script) {
		Vector<Object> lines = new Vector<>();
		for (String line : script.split("\r?\n", -1)) {
			if (!line.isEmpty()) {
				lines.add(line);
			}
		}
		return lines;
	}

	/**
	 * The workflow's script as lines: for a function of the app, its header ("[type] [namespace.]name(type arg, ...)"
	 * and "{"), then the script as a nested block, then "}"; for other workflows the script lines alone.
	 */
	public Vector<Object> generateUserWorkflow(Long appId, Long workflowId) throws DataAccessException {
		Vector<Object> body = lines(script(workflowId));
		Row function = DataAccess.get("Application_Functions", new Criteria(new Column("Application_Functions", "FUNCTION_ID"), workflowId, 0)
				.and(new Criteria(new Column("Application_Functions", "APPLICATION_ID"), appId, 0))).getRow("Application_Functions");
		if (function == null || !headerShow) {
			return body;
		}
		StringBuilder header = new StringBuilder();
		if (typeShow) {
			header.append(function.get("RETURN_TYPE") == null ? "void" : function.get("RETURN_TYPE")).append(' ');
		}
		String nameSpace = (String) function.get("NAMESPACE");
		header.append(nameSpace == null || nameSpace.isEmpty() ? "" : nameSpace + ".").append(function.get("FUNCTION_NAME")).append('(');
		SelectQuery query = new SelectQueryImpl(new Table("Template_Data"));
		query.addSelectColumn(new Column("Template_Data", "*"));
		query.setCriteria(new Criteria(new Column("Template_Data", "WORKFLOW_ID"), workflowId, 0));
		query.addSortColumn(new SortColumn("Template_Data", "SEQUENCE_NUMBER", true));
		Iterator<Row> arguments = DataAccess.get(query).getRows("Template_Data");
		String separator = "";
		while (arguments.hasNext()) {
			Row argument = arguments.next();
			header.append(separator).append(argument.get("VARIABLE_TYPE")).append(' ').append(argument.get("VARIABLE_NAME"));
			separator = ", ";
		}
		header.append(')');
		Vector<Object> workflow = new Vector<>();
		workflow.add(header.toString());
		workflow.add("{");
		workflow.add(body);
		workflow.add("}");
		return workflow;
	}

	/** The text of an HTML page: its header, then its display-name clause and script in a block. */
	public String generateHtmlPageWorkflow(Long appId, Long workflowId, String header, String displayNameClause) throws DataAccessException {
		Vector<Object> page = new Vector<>();
		page.add(header);
		page.add("{");
		Vector<Object> block = new Vector<>();
		if (displayNameClause != null && !displayNameClause.isEmpty()) {
			block.addAll(lines(displayNameClause));
		}
		block.addAll(lines(script(workflowId)));
		page.add(block);
		page.add("}");
		StringBuffer text = new StringBuffer();
		GenerationUtil.generateBufferFromVector(text, page, 0);
		return text.toString();
	}
}
