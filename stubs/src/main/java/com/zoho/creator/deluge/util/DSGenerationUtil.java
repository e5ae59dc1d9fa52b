// Stand-in for the platform's DSGenerationUtil: lists the components of an application that go into its Deluge script (.ds), from their meta rows.
package com.zoho.creator.deluge.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.deluge.dszip.AppDSOperations;
import com.zoho.creator.entitymodel.appcreator.ZCPages;
import com.zoho.creator.live.blueprint.metaWrapper.ZCBlueprint;
import com.zoho.creator.metaobject.ZCAnalyticsReport;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCView;
import com.zoho.creator.metaobject.approval.ZCApproval;
import com.zoho.creator.metaobject.instance.ZCForm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DSGenerationUtil {

	/** App_Workflows.TYPE of an approval. */
	private static final int APPROVAL_WORKFLOW = 2;

	/** The application's forms, in sequence order. */
	public static List<ZCForm> getFormList(ZCApplication app, AppDSOperations.DSExportContext context, Object lock) {
		List<ZCForm> forms = new ArrayList<>();
		app.getForms().forEachRemaining(forms::add);
		return forms;
	}

	/** The application's reports that list a form's records (report components with an AppCreator_Views row). */
	public static List<ZCView> getViewList(ZCApplication app, AppDSOperations.DSExportContext context, Object lock) throws DataAccessException {
		List<ZCView> views = new ArrayList<>();
		DataObject reports = reportComponents(app);
		Iterator<Row> rows = reports.getRows("Page_Component");
		while (rows.hasNext()) {
			Row component = rows.next();
			if (reports.getRow("AppCreator_Views", component) != null) {
				views.add(new ZCView(component));
			}
		}
		return views;
	}

	/** The application's analytics reports (report components on no form: without an AppCreator_Views row). */
	public static List<ZCAnalyticsReport> getReportList(ZCApplication app, AppDSOperations.DSExportContext context, Object lock) throws DataAccessException {
		List<ZCAnalyticsReport> reports = new ArrayList<>();
		DataObject components = reportComponents(app);
		Iterator<Row> rows = components.getRows("Page_Component");
		while (rows.hasNext()) {
			Row component = rows.next();
			if (components.getRow("AppCreator_Views", component) == null) {
				reports.add(new ZCAnalyticsReport(component));
			}
		}
		return reports;
	}

	/** The application's pages (ZCPages rows). */
	public static List<ZCPages> getZCPageList(ZCApplication app, AppDSOperations.DSExportContext context, Object lock) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("ZCPages"));
		query.addSelectColumn(new Column("ZCPages", "*"));
		query.setCriteria(new Criteria(new Column("ZCPages", "APPLICATION_ID"), app.getApplicationId(), 0));
		query.addSortColumn(new SortColumn("ZCPages", "ZCPAGES_ID", true));
		List<ZCPages> pages = new ArrayList<>();
		Iterator<Row> rows = DataAccess.get(query).getRows("ZCPages");
		while (rows.hasNext()) {
			pages.add(new ZCPages(rows.next()));
		}
		return pages;
	}

	/**
	 * The link names of the application's workflows by kind: "FormWf" (App_Workflows.TYPE 1), "ScheduledWf" (3, 4),
	 * "CustomFunction" (5) and "PaymentWf" (7). Other types (approvals ...) are listed elsewhere.
	 */
	public static Map<String, List<String>> getWorkflowList(ZCApplication app, AppDSOperations.DSExportContext context, Object lock) throws DataAccessException {
		Map<String, List<String>> workflows = new LinkedHashMap<>();
		Iterator<Row> rows = workflowRows(app, null);
		while (rows.hasNext()) {
			Row workflow = rows.next();
			String kind;
			switch (((Number) workflow.get("TYPE")).intValue()) {
			case 1:
				kind = "FormWf";
				break;
			case 3:
			case 4:
				kind = "ScheduledWf";
				break;
			case 5:
				kind = "CustomFunction";
				break;
			case 7:
				kind = "PaymentWf";
				break;
			default:
				continue;
			}
			workflows.computeIfAbsent(kind, key -> new ArrayList<>()).add((String) workflow.get("LINK_NAME"));
		}
		return workflows;
	}

	/** The application's approvals (App_Workflows rows of TYPE 2). */
	public static List<ZCApproval> getAprrovalObjList(ZCApplication app, AppDSOperations.DSExportContext context, Object lock) throws DataAccessException {
		List<ZCApproval> approvals = new ArrayList<>();
		Iterator<Row> rows = workflowRows(app, APPROVAL_WORKFLOW);
		while (rows.hasNext()) {
			approvals.add(new ZCApproval(rows.next()));
		}
		return approvals;
	}

	/** The blueprints of the application's forms. */
	public static List<ZCBlueprint> getBlueprints(ZCApplication app, AppDSOperations.DSExportContext context, Object lock) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Blueprint"));
		query.addSelectColumn(new Column("Blueprint", "*"));
		query.addJoin(new Join("Blueprint", "Page_Component", new String[] { "FORM_ID" }, new String[] { "PAGE_COMPONENT_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Page_Component", "APPLICATION_ID"), app.getApplicationId(), 0));
		query.addSortColumn(new SortColumn("Blueprint", "BLUEPRINT_ID", true));
		List<ZCBlueprint> blueprints = new ArrayList<>();
		Iterator<Row> rows = DataAccess.get(query).getRows("Blueprint");
		while (rows.hasNext()) {
			blueprints.add(new ZCBlueprint(rows.next()));
		}
		return blueprints;
	}

	private static DataObject reportComponents(ZCApplication app) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Page_Component"));
		query.addSelectColumn(new Column("Page_Component", "*"));
		query.addSelectColumn(new Column("AppCreator_Views", "*"));
		query.addJoin(new Join("Page_Component", "AppCreator_Views", new String[] { "PAGE_COMPONENT_ID" }, new String[] { "VIEW_ID" }, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(new Column("Page_Component", "APPLICATION_ID"), app.getApplicationId(), 0)
				.and(new Criteria(new Column("Page_Component", "COMPONENT_TYPE"), ZCApplication.REPORT_COMPONENT, 0)));
		query.addSortColumn(new SortColumn("Page_Component", "SEQUENCE_NUMBER", true));
		query.addSortColumn(new SortColumn("Page_Component", "PAGE_COMPONENT_ID", true));
		return DataAccess.get(query);
	}

	private static Iterator<Row> workflowRows(ZCApplication app, Integer type) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("App_Workflows"));
		query.addSelectColumn(new Column("App_Workflows", "*"));
		Criteria criteria = new Criteria(new Column("App_Workflows", "APPLICATION_ID"), app.getApplicationId(), 0);
		if (type != null) {
			criteria = criteria.and(new Criteria(new Column("App_Workflows", "TYPE"), type, 0));
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn("App_Workflows", "WORKFLOW_ID", true));
		return DataAccess.get(query).getRows("App_Workflows");
	}
}
