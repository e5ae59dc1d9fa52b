/*
 * Finds which applications have workflow tasks that call a given set of URL operators, and builds
 * an HTML report of where those calls are used inside one application. The constructor turns the
 * operator ids into expression ids through three URL-function tables, keeping only operators that
 * have an entry in WorkEngineUtil.INVOKEURLFUNCTIONS. Every later query is rooted at
 * Update_Template_Vars and filtered by that expression list. getApplicationMap gathers application
 * names from form actions, schedules and functions, while getTaskUsageDetails sets the appid field
 * and lists tasks per form, schedule and function. Because appid stays set, calling
 * getTaskUsageDetails before getApplicationMap on the same instance limits the function part of
 * getApplicationMap to that one application.
 */
package com.zoho.appcreator.admintools.dao;

import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.util.WorkEngineUtil;
import com.zoho.creator.entitymodel.appcreator.Page_Component;
import com.zoho.creator.entitymodel.appcreator.ZC_Event;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TaskMigration {

	/**
	 * Null until getTaskUsageDetails assigns it; from then on getFunctionObj only returns
	 * Application_Workflows rows of this application.
	 */
	private Long appid = null;

	/**
	 * Operator ids passed to the constructor; they are read only by setExpressionMap, which calls
	 * toArray on the list, so it must not be null.
	 */
	private List<Long> operatorList;

	/**
	 * Expression id to operator (as Integer, the key type of integrationMap); getTaskString uses
	 * it to label each task, and a later row with the same expression id overwrites the earlier
	 * operator.
	 */
	private Map<Long, Integer> expressionVsOper = new HashMap<Long, Integer>();

	/**
	 * Expression ids in the order they were read from the three tables, with no duplicate check;
	 * every query passes this list as its EXPRESSION_ID filter, and an empty list makes
	 * getApplicationMap return at once.
	 */
	private List<Long> expressionIdList = new ArrayList<Long>();

	/**
	 * Keyed by operator; getTaskString reads element 1 of each value array as the function name
	 * shown in the report.
	 */
	private Map<Integer, Object[]> integrationMap = WorkEngineUtil.INVOKEURLFUNCTIONS;

	/**
	 * The three lookup queries run here, before any report method, so both expression fields are
	 * filled once per instance; a failing query aborts construction with DataAccessException.
	 */
	public TaskMigration(List<Long> invoiceOprList) throws DataAccessException {
		this.operatorList = invoiceOprList;
		setExpressionMap();
	}

	/**
	 * Returns application link name to display name, sorted by link name because it is a TreeMap;
	 * apps found through forms go in first, and apps found through schedules or functions are
	 * added only when their link name is not already present.
	 */
	public SortedMap<String, String> getApplicationMap() throws Exception {
		SortedMap<String, String> appMap = new TreeMap<String, String>();
		if(expressionIdList.isEmpty()) {
			return appMap;
		}
		// A null form array applies no form filter, so this returns form and field actions of
		// every application whose tasks use the expressions.
		DataObject formObj = getFormBasedActionObj(null);
		List<Long> formList = new ArrayList<Long>();
		// Page_Component rows are reached through FormCompAction, Form_Component and
		// Page_Component joins, so their ids are forms with field-level actions; the FormAction
		// loop adds forms with form-level actions that are not yet listed.
		Iterator<Row> pageCompRowItr = formObj.getRows("Page_Component");
		while (pageCompRowItr.hasNext()) {
			Row pageCompRow = pageCompRowItr.next();
			Long formid = (Long) pageCompRow.get("PAGE_COMPONENT_ID");
			formList.add(formid);
		}

		Iterator<Row> formActionItr = formObj.getRows("FormAction");
		while (formActionItr.hasNext()) {
			Row frmActionRow = formActionItr.next();
			Long formid = (Long) frmActionRow.get("FORM_ID");
			if (!formList.contains(formid)) {
				formList.add(formid);
			}
		}

		// Forms are resolved to their applications through the Tab_Layout page joins in
		// getApplicationMap's helper getApplicationObj.
		if (!formList.isEmpty()) {
			DataObject webAppObj = getApplicationObj(null, formList);
			Iterator<Row> webAppItr = webAppObj.getRows("WebApplication");
			while (webAppItr.hasNext()) {
				Row webAppRow = webAppItr.next();
				String appName = (String) webAppRow.get("APPLICATION_NAME");
				String appLinkName = (String) webAppRow.get("LINK_NAME");
				appMap.put(appLinkName, appName);
			}
		}

		// With a null event array every schedule task using the expressions is returned; custom
		// and form event ids are pooled and then turned into application ids through ZC_Event.
		DataObject scheduleObj = getScheduleObj(null);
		List<Long> eventIdList = new ArrayList<Long>();
		Iterator<Row> zcCustomEventItr = scheduleObj.getRows("ZC_Custom_Event");
		while (zcCustomEventItr.hasNext()) {
			Row zcCustomRow = zcCustomEventItr.next();
			Long eventId = (Long) zcCustomRow.get("EVENT_ID");
			eventIdList.add(eventId);
		}

		Iterator<Row> zcFormEventItr = scheduleObj.getRows("ZC_Form_Event");
		while (zcFormEventItr.hasNext()) {
			Row zcFormEventRow = zcFormEventItr.next();
			Long eventId = (Long) zcFormEventRow.get("EVENT_ID");
			eventIdList.add(eventId);
		}

		List<Long> appList = new ArrayList<Long>();
		if (!eventIdList.isEmpty()) {
			appList = getAppIdsFromEvent(eventIdList);
		}

		// Function workflows carry APPLICATION_ID directly, so their ids are merged into appList
		// without another lookup; only ids not already in the list are added.
		DataObject functionObj = getFunctionObj();
		Iterator<Row> appWorkFlowItr = functionObj.getRows("Application_Workflows");
		while (appWorkFlowItr.hasNext()) {
			Row appWorkFlowRow = appWorkFlowItr.next();
			Long appid = (Long) appWorkFlowRow.get("APPLICATION_ID");
			if (!appList.contains(appid)) {
				appList.add(appid);
			}
		}

		// The query is built in any case, but its rows are read only when appList holds at least
		// one id.
		DataObject webAppObj = getApplicationObj(appList, null);
		if (!appList.isEmpty()) {
			Iterator<Row> webAppItr = webAppObj.getRows("WebApplication");
			while (webAppItr.hasNext()) {
				Row webAppRow = webAppItr.next();
				String appName = (String) webAppRow.get("APPLICATION_NAME");
				String appLinkName = (String) webAppRow.get("LINK_NAME");
				if(!appMap.containsKey(appLinkName)) {
					appMap.put(appLinkName, appName);
				}
			}
		}
		return appMap;
	}

	/**
	 * Maps a stored event code to its label, for example 13 gives OnEditSuccess and 11 gives
	 * OnChange; any code not listed here falls through to ButtonActionUtil.
	 */
	private static String getEventName(int eventType) {
		String eventName = null;
		if (eventType == 3) {
			eventName = "OnAddOnLoad";
		} else if (eventType == 1) {
			eventName = "OnAddValidate";

		} else if (eventType == 2) {
			eventName = "OnAddSuccess";
		} else if (eventType == 14) {
			eventName = "OnEditLoad";
		} else if (eventType == 12) {
			eventName = "OnEditValidate";
		} else if (eventType == 13) {
			eventName = "OnEditSuccess";
		} else if (eventType == 15) {
			eventName = "OnDeleteValidate";
		} else if (eventType == 16) {
			eventName = "OnDeleteSuccess";
		} else if (eventType == 11) {
			eventName = "OnChange";
		} else if (eventType == 10) {
			eventName = "OnUpdate";
		} else if (eventType == 17) {
			eventName = "HtmlView";
		} else if (eventType == 22) {
			eventName = "PreOnCommit";
		} else {
			eventName = "ButtonActionUtil";
		}
		return eventName;
	}

	/**
	 * Builds the fragment for one application: a bold header with name and link name, then an
	 * outer list with one entry per form that has matching actions, then a Schedule entry and a
	 * Function entry when those have matches. Every text taken from stored data passes through
	 * escapeHtml.
	 */
	public StringBuffer getTaskUsageDetails(String appLinkName) throws Exception {
		MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
		ZCApplication zcApp = mmb.getApplication(appLinkName);
		// Side effect: every later getFunctionObj call on this instance, including one made by
		// getApplicationMap, is restricted to this application.
		appid=zcApp.getApplicationId();
		List<Long> formIds = zcApp.getFormIds();
		Long[] formArr = formIds.toArray(new Long[formIds.size()]);
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("<b>" + escapeHtml(zcApp.getApplicationName()) + "  (" + escapeHtml(zcApp.getApplicationLinkName()) + ")" + "</b>");
		strBuf.append("<ul>");
		// One query covers all forms of the application; the loop below then picks each form's
		// rows out of this DataObject in memory with getRows and a Criteria.
		DataObject workflowObj = getFormBasedActionObj(formArr);
		for (int i = 0; i < formIds.size(); i++) {
			Long formId = formIds.get(i);
			Page_Component pageComp = zcApp.getPageComponentEntity(formId);
			StringBuffer actionBuf = new StringBuffer();
			// Form-level actions: each entry is labelled with the event name and followed by a
			// nested list of the function names used by that workflow.
			Iterator<Row> rowItr = workflowObj.getRows("FormAction",
					new Criteria(new Column("FormAction", "FORM_ID"), formId, 0));
			if (rowItr.hasNext()) {
				actionBuf.append("<ul>");
				while (rowItr.hasNext()) {
					Row actionRow = rowItr.next();
					Integer eventType = (Integer) actionRow.get("EVENT");
					String actionStr = getEventName(eventType);
					Row workFlowRow = workflowObj.getRow("Workflow_Templates", actionRow);
					actionBuf.append("<li>" + actionStr + "</li>");
					actionBuf.append(getTaskString(workflowObj, workFlowRow));
				}
				actionBuf.append("</ul>");
			}

			// Field-level actions: each entry reads as field display name, an arrow and the event
			// name, for example Amount -> OnChange.
			Iterator<Row> compRowItr = workflowObj.getRows("Form_Component",
					new Criteria(new Column("Form_Component", "FORM_ID"), formId, 0));
			if (compRowItr.hasNext()) {
				actionBuf.append("<ul>");
				while (compRowItr.hasNext()) {
					Row formCompRow = compRowItr.next();
					Iterator<Row> formCompActionRowItr = workflowObj.getRows("FormCompAction", formCompRow);
					while (formCompActionRowItr.hasNext()) {
						Row formCompActionRow = formCompActionRowItr.next();
						Integer eventType = (Integer) formCompActionRow.get("TYPE");
						String actionStr = getEventName(eventType);
						Row workFlowRow = workflowObj.getRow("Workflow_Templates", formCompActionRow);
						actionBuf
								.append("<li>" + escapeHtml(formCompRow.get("DISPLAY_NAME")) + " -> " + actionStr + "</li>");
						actionBuf.append(getTaskString(workflowObj, workFlowRow));
					}
				}
				actionBuf.append("</ul>");

			}
			// actionBuf starts empty, so a form with neither kind of action gets no header; a form
			// whose component rows have no actions still gets a header, because the empty list
			// tags alone make the length non-zero.
			if (actionBuf.length() > 0) {
				strBuf.append("<li><b>" + escapeHtml(pageComp.getDisplayName()) + "</b></li>");
				strBuf.append(actionBuf);
			}
		}

		// Event names come from the application's schedule metadata, and the same ids narrow the
		// schedule query to this application.
		Map<Long, String> eventIdVsName = new HashMap<Long, String>();
		List<Long> eventId = new ArrayList<Long>();
		Iterator<ZC_Event> eventItr = zcApp.getAppScheduleDetails().getSchedules();
		while (eventItr.hasNext()) {
			ZC_Event zcEvent = eventItr.next();
			eventIdVsName.put(zcEvent.getEventId(), zcEvent.getEventName());
			eventId.add(zcEvent.getEventId());
		}
		Long[] eventArr = eventId.toArray(new Long[eventId.size()]);
		// The query is narrowed to this application's events, and both iterators filter again by
		// the same ids, so rows of one kind are not mixed with the other kind's joins.
		DataObject scheduleObj = getScheduleObj(eventArr);
		Iterator<Row> cusScheduleRowItr = scheduleObj.getRows("ZC_Custom_Event",
				new Criteria(new Column("ZC_Custom_Event", "EVENT_ID"), eventArr, 8));
		Iterator<Row> formScheduleRowItr = scheduleObj.getRows("ZC_Form_Event",
				new Criteria(new Column("ZC_Form_Event", "EVENT_ID"), eventArr, 8));
		// Custom-event tasks are listed before form-event tasks, and both go under a single
		// Schedule entry.
		if (cusScheduleRowItr.hasNext() || formScheduleRowItr.hasNext()) {
			StringBuffer actionBuf = new StringBuffer();
			actionBuf.append("<ul>");
			while (cusScheduleRowItr.hasNext()) {
				Row cusScheduleRow = cusScheduleRowItr.next();
				Row workFlowRow = scheduleObj.getRow("Workflow_Templates", cusScheduleRow);
				actionBuf.append("<li>" + escapeHtml(eventIdVsName.get((Long) cusScheduleRow.get("EVENT_ID"))) + "</li>");
				actionBuf.append(getTaskString(scheduleObj, workFlowRow));
			}
			while (formScheduleRowItr.hasNext()) {
				Row formScheduleRow = formScheduleRowItr.next();
				Row workFlowRow = scheduleObj.getRow("Workflow_Templates", formScheduleRow);
				actionBuf.append("<li>" + escapeHtml(eventIdVsName.get((Long) formScheduleRow.get("EVENT_ID"))) + "</li>");
				actionBuf.append(getTaskString(scheduleObj, workFlowRow));
			}
			actionBuf.append("</ul>");
			strBuf.append("<li>Schedule</li>");
			strBuf.append(actionBuf);
		}

		// Function tasks are labelled with their workflow name, prefixed by the workflow path when
		// a path row exists and its PATH is not an empty string; for example, path util with name
		// sendInvoice gives util -> sendInvoice.
		DataObject functionObj = getFunctionObj();
		Iterator<Row> functionRowItr = functionObj.getRows("Application_Workflows");
		if (functionRowItr.hasNext()) {
			StringBuffer actionBuf = new StringBuffer();
			actionBuf.append("<ul>");
			while (functionRowItr.hasNext()) {
				Row functionRow = functionRowItr.next();
				Row workFlowRow = functionObj.getRow("Workflow_Templates", functionRow);
				Row pathRow = functionObj.getRow("Workflow_Path", workFlowRow);
				String fname = (String) workFlowRow.get("WORKFLOW_NAME");
				if(pathRow!=null) {
					String pathName = (String)pathRow.get("PATH");
					fname = !"".equals(pathName)? (pathRow.get("PATH") + " -> " + fname) : fname;
				}
				actionBuf.append("<li>" + escapeHtml(fname) + "</li>");
				actionBuf.append(getTaskString(functionObj, workFlowRow));
			}
			actionBuf.append("</ul>");
			strBuf.append("<li><b>" + "Function" + "</b></li>");
			strBuf.append(actionBuf);
		}

		strBuf.append("</ul>");
		return strBuf;
	}

	/**
	 * Runs three queries of the same shape on the Map, List and String URL-function tables, each
	 * of which stores its expression id in its own column. The operator is read as a long and
	 * converted to Integer through its decimal text, so a value outside the int range throws
	 * NumberFormatException.
	 */
	private void setExpressionMap() throws DataAccessException {
		Long[] longArr = operatorList.toArray(new Long[operatorList.size()]);

		Persistence readPers = AppCreatorUtil.getPersistence();
		SelectQuery mapQuery = new SelectQueryImpl(new Table("Map_Url_Functions"));
		mapQuery.addSelectColumn(new Column(null, "*"));
		Criteria mapCri = new Criteria(new Column("Map_Url_Functions", "URL_OPERATOR"), longArr, 8);
		mapQuery.setCriteria(mapCri);

		DataObject dObj = readPers.get(mapQuery);
		Iterator<Row> mapItr = dObj.getRows("Map_Url_Functions");
		while (mapItr.hasNext()) {
			Row mapRow = mapItr.next();
			long operator = (Long) mapRow.get("URL_OPERATOR");
			Integer operInt = Integer.parseInt(operator + "");
			// Operators without an integrationMap entry are skipped, so their expressions never
			// reach expressionIdList, and the later queries never return tasks that getTaskString
			// could not name.
			if (!integrationMap.containsKey(operInt)) {
				continue;
			}
			Long expressionId = (Long) mapRow.get("MAP_EXPRESSION_ID");
			expressionIdList.add(expressionId);
			expressionVsOper.put(expressionId, operInt);
		}

		SelectQuery listQuery = new SelectQueryImpl(new Table("List_Url_Functions"));
		listQuery.addSelectColumn(new Column(null, "*"));
		Criteria listCri = new Criteria(new Column("List_Url_Functions", "URL_OPERATOR"), longArr, 8);
		listQuery.setCriteria(listCri);

		DataObject listObj = readPers.get(listQuery);
		Iterator<Row> listItr = listObj.getRows("List_Url_Functions");
		while (listItr.hasNext()) {
			Row listRow = listItr.next();
			long operator = (Long) listRow.get("URL_OPERATOR");
			Integer operInt = Integer.parseInt(operator + "");
			if (!integrationMap.containsKey(operInt)) {
				continue;
			}
			Long expressionId = (Long) listRow.get("LIST_EXPRESSION_ID");
			expressionIdList.add(expressionId);
			expressionVsOper.put(expressionId, operInt);
		}

		SelectQuery stringQuery = new SelectQueryImpl(new Table("String_Url_Functions"));
		stringQuery.addSelectColumn(new Column(null, "*"));
		Criteria strCri = new Criteria(new Column("String_Url_Functions", "URL_OPERATOR"), longArr, 8);
		stringQuery.setCriteria(strCri);

		DataObject stringObj = readPers.get(stringQuery);
		Iterator<Row> stringItr = stringObj.getRows("String_Url_Functions");
		while (stringItr.hasNext()) {
			Row stringRow = stringItr.next();
			long operator = (Long) stringRow.get("URL_OPERATOR");
			Integer operInt = Integer.parseInt(operator + "");
			if (!integrationMap.containsKey(operInt)) {
				continue;
			}
			Long expressionId = (Long) stringRow.get("STRING_EXPRESSION_ID");
			expressionIdList.add(expressionId);
			expressionVsOper.put(expressionId, operInt);
		}
	}

	/**
	 * Returns a nested list with one function name for each Update_Template_Vars row of the given
	 * row's workflow, or just the empty list tags when there are none. Only rows already in
	 * workflowObj are seen, and the queries load only rows whose expression is in
	 * expressionIdList.
	 */
	private StringBuffer getTaskString(DataObject workflowObj, Row row) throws Exception {
		StringBuffer actionBuf = new StringBuffer();
		actionBuf.append("<ul>");
		Row workFlowRow = workflowObj.getRow("Workflow_Templates", row);
		Iterator<Row> updateTempRowItr = workflowObj.getRows("Update_Template_Vars", workFlowRow);
		while (updateTempRowItr.hasNext()) {
			Row updateTempRow = updateTempRowItr.next();
			Long expression = (Long) updateTempRow.get("EXPRESSION_ID");
			Integer operInt = expressionVsOper.get(expression);
			Object[] funArr = integrationMap.get(operInt);
			// The empty-string concatenation turns a null name element into the text "null" rather
			// than failing.
			String functionName = funArr[1] + "";

			actionBuf.append("<li>" + escapeHtml(functionName) + "</li>");
		}
		actionBuf.append("</ul>");
		return actionBuf;
	}

	/**
	 * String.valueOf turns null into the text "null". Example: a<b & 'c' becomes a&lt;b &amp;
	 * &#39;c&#39;.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * One query rooted at Update_Template_Vars, limited to expressionIdList and joined out through
	 * Workflow_Templates to form actions, field actions, form components and page components, so
	 * the callers can walk each of these tables from a single DataObject.
	 */
	private DataObject getFormBasedActionObj(Long[] formArr) throws Exception {
		Long[] expressArr = expressionIdList.toArray(new Long[expressionIdList.size()]);
		Criteria updateCri = new Criteria(new Column("Update_Template_Vars", "EXPRESSION_ID"), expressArr,
				8);
		// With a form array, a row is also kept only if its Form_Component or its FormAction form
		// id is in the array, so both field-level and form-level actions of those forms come back.
		if (formArr != null) {
			Criteria formCriteria = new Criteria(new Column("Form_Component", "FORM_ID"), formArr, 8);
			formCriteria = formCriteria
					.or(new Criteria(new Column("FormAction", "FORM_ID"), formArr, 8));
			updateCri = updateCri.and(formCriteria);
		}

		SelectQuery updateTemQuery = new SelectQueryImpl(new Table("Update_Template_Vars"));
		updateTemQuery.addSelectColumn(new Column(null, "*"));
		updateTemQuery.setCriteria(updateCri);

		Join join = new Join("Update_Template_Vars", "Workflow_Templates", new String[] { "VARIABLE_TEMPLATE_ID" },
				new String[] { "WORKFLOW_TEMPLATE_ID" }, 1);
		updateTemQuery.addJoin(join);

		Join join1 = new Join("Workflow_Templates", "FormAction", new String[] { "WORKFLOW_TEMPLATE_ID" },
				new String[] { "WORKFLOW_ID" }, 1);
		updateTemQuery.addJoin(join1);

		Join join2 = new Join("Workflow_Templates", "FormCompAction", new String[] { "WORKFLOW_TEMPLATE_ID" },
				new String[] { "WORKFLOW_ID" }, 1);
		updateTemQuery.addJoin(join2);

		Join join3 = new Join("FormCompAction", "Form_Component", new String[] { "FORM_COMPONENT_ID" },
				new String[] { "FORM_COMPONENT_ID" }, 1);
		updateTemQuery.addJoin(join3);

		Join join4 = new Join("Form_Component", "Page_Component", new String[] { "FORM_ID" },
				new String[] { "PAGE_COMPONENT_ID" }, 1);
		updateTemQuery.addJoin(join4);

		DataObject workflowObj = AppCreatorUtil.getPersistence().get(updateTemQuery);
		return workflowObj;
	}

	/**
	 * Loads function workflows whose tasks use the expressions, together with their
	 * Application_Workflows and Workflow_Path rows.
	 */
	private DataObject getFunctionObj() throws Exception {
		Long[] expressArr = expressionIdList.toArray(new Long[expressionIdList.size()]);
		SelectQuery updateTemQuery = new SelectQueryImpl(new Table("Update_Template_Vars"));
		updateTemQuery.addSelectColumn(new Column(null, "*"));

		Join join = new Join("Update_Template_Vars", "Workflow_Templates", new String[] { "VARIABLE_TEMPLATE_ID" },
				new String[] { "WORKFLOW_TEMPLATE_ID" }, 1);
		updateTemQuery.addJoin(join);

		Join join3 = new Join("Workflow_Templates", "Application_Workflows", new String[] { "WORKFLOW_TEMPLATE_ID" },
				new String[] { "WORKFLOW_ID" }, 1);
		updateTemQuery.addJoin(join3);

		Join join4 = new Join("Workflow_Templates", "Workflow_Path", new String[] { "PATH_ID" },
				new String[] { "PATH_ID" }, 1);
		updateTemQuery.addJoin(join4);

		Criteria appCriteria = null;
		// With appid set, only that application's functions are returned; otherwise the expression
		// filter alone applies, which covers every application.
		if (appid != null) {
			appCriteria = new Criteria(new Column("Application_Workflows", "APPLICATION_ID"), appid,
					0);
			appCriteria = appCriteria.and(
					new Criteria(new Column("Update_Template_Vars", "EXPRESSION_ID"), expressArr, 8));
		} else {
			appCriteria = new Criteria(new Column("Update_Template_Vars", "EXPRESSION_ID"), expressArr,
					8);
		}

		updateTemQuery.setCriteria(appCriteria);

		DataObject workflowObj = AppCreatorUtil.getPersistence().get(updateTemQuery);
		return workflowObj;
	}

	/**
	 * Loads scheduled workflows through both ZC_Form_Event and ZC_Custom_Event joins, plus their
	 * Workflow_Path rows.
	 */
	private DataObject getScheduleObj(Long[] eventArr) throws Exception {
		Long[] expressArr = expressionIdList.toArray(new Long[expressionIdList.size()]);
		SelectQuery updateTemQuery = new SelectQueryImpl(new Table("Update_Template_Vars"));
		updateTemQuery.addSelectColumn(new Column(null, "*"));

		Join join = new Join("Update_Template_Vars", "Workflow_Templates", new String[] { "VARIABLE_TEMPLATE_ID" },
				new String[] { "WORKFLOW_TEMPLATE_ID" }, 1);
		updateTemQuery.addJoin(join);

		Join join1 = new Join("Workflow_Templates", "ZC_Form_Event", new String[] { "WORKFLOW_TEMPLATE_ID" },
				new String[] { "WORKFLOW_ID" }, 1);
		updateTemQuery.addJoin(join1);

		Join join2 = new Join("Workflow_Templates", "ZC_Custom_Event", new String[] { "WORKFLOW_TEMPLATE_ID" },
				new String[] { "WORKFLOW_ID" }, 1);
		updateTemQuery.addJoin(join2);

		Join join4 = new Join("Workflow_Templates", "Workflow_Path", new String[] { "PATH_ID" },
				new String[] { "PATH_ID" }, 1);
		updateTemQuery.addJoin(join4);

		Criteria appCriteria = null;
		// With an event array, a row is kept when either its custom event or its form event id is
		// in the array, and its expression must still be in expressionIdList.
		if (eventArr != null) {
			Criteria eventCri = new Criteria(new Column("ZC_Custom_Event", "EVENT_ID"), eventArr, 8);
			eventCri = eventCri.or(new Criteria(new Column("ZC_Form_Event", "EVENT_ID"), eventArr, 8));
			appCriteria = eventCri.and(
					new Criteria(new Column("Update_Template_Vars", "EXPRESSION_ID"), expressArr, 8));
		} else {
			appCriteria = new Criteria(new Column("Update_Template_Vars", "EXPRESSION_ID"), expressArr,
					8);
		}

		updateTemQuery.setCriteria(appCriteria);

		DataObject workflowObj = AppCreatorUtil.getPersistence().get(updateTemQuery);
		return workflowObj;
	}

	/**
	 * Returns the distinct application ids of the given events, in the order first seen; the
	 * contains check makes this quadratic in the number of applications.
	 */
	private List<Long> getAppIdsFromEvent(List<Long> eventIds) throws Exception {
		List<Long> appidList = new ArrayList<Long>();
		Long[] eventArr = eventIds.toArray(new Long[eventIds.size()]);

		SelectQuery webAppQuery = new SelectQueryImpl(new Table("ZC_Event"));
		webAppQuery.addSelectColumn(new Column(null, "*"));
		Criteria eventCri = new Criteria(new Column("ZC_Event", "EVENT_ID"), eventArr, 8);
		webAppQuery.setCriteria(eventCri);

		DataObject eventObj = AppCreatorUtil.getPersistence().get(webAppQuery);
		Iterator<Row> eventItr = eventObj.getRows("ZC_Event");
		while (eventItr.hasNext()) {
			Row eventRow = eventItr.next();
			Long appId = (Long) eventRow.get("APPLICATION_ID");
			if (!appidList.contains(appId)) {
				appidList.add(appId);
			}
		}
		return appidList;
	}

	/**
	 * appList takes precedence over formids, and the excludable-apps criteria from AppCreatorUtil
	 * is combined with whichever filter is used; if both lists are null, no criteria is set on the
	 * query.
	 */
	private DataObject getApplicationObj(List<Long> appList, List<Long> formids) throws Exception {
		SelectQuery webAppQuery = new SelectQueryImpl(new Table("WebApplication"));
		webAppQuery.addSelectColumn(new Column(null, "*"));
		Criteria crit=AppCreatorUtil.filterAllExcludableAppsCriteria();
		if (appList != null) {
			Long[] appArr = appList.toArray(new Long[appList.size()]);
			Criteria appCri = new Criteria(new Column("WebApplication", "APPLICATION_ID"), appArr, 8);
			appCri=appCri.and(crit);
			webAppQuery.setCriteria(appCri);
		} else if (formids != null) {
			// Form ids are mapped to applications through the application's layout pages, that is
			// WebApplication to Tab_Layout by layout id and Tab_Layout to Page_Component by page
			// id.
			Join join = new Join("WebApplication", "Tab_Layout", new String[] { "LAYOUT_ID" },
					new String[] { "LAYOUT_ID" }, 1);
			webAppQuery.addJoin(join);

			Join join1 = new Join("Tab_Layout", "Page_Component", new String[] { "PAGE_ID" },
					new String[] { "PAGE_ID" }, 1);
			webAppQuery.addJoin(join1);

			Long[] formArr = formids.toArray(new Long[formids.size()]);
			Criteria formCri = new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), formArr,
					8);
			formCri = formCri.and(crit);
			webAppQuery.setCriteria(formCri);
		}

		DataObject webAppObj = AppCreatorUtil.getPersistence().get(webAppQuery);
		return webAppObj;
	}
}
