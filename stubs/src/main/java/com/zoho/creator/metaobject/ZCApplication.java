// Stand-in for the platform's ZCApplication meta object: one application (a WebApplication row) and its components.
package com.zoho.creator.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;
import com.zoho.creator.entitymodel.appcreator.App_Workflows;
import com.zoho.creator.entitymodel.appcreator.Application_Functions;
import com.zoho.creator.entitymodel.appcreator.Application_Page;
import com.zoho.creator.entitymodel.appcreator.Application_Section;
import com.zoho.creator.entitymodel.appcreator.Customer_Portals;
import com.zoho.creator.entitymodel.appcreator.Page_Component;
import com.zoho.creator.entitymodel.appcreator.WebApplication;
import com.zoho.creator.metaobject.instance.ZCForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class ZCApplication {

	/** Page_Component.COMPONENT_TYPE of a form, a report and a page (the platform's component type numbers). */
	public static final int FORM_COMPONENT = 2;
	public static final int REPORT_COMPONENT = 3;
	public static final int PAGE_COMPONENT = 4;

	private final Row row;

	public ZCApplication(Row webApplicationRow) {
		this.row = webApplicationRow;
	}

	/** The application with that id; MissingMetaObjectException when there is none. */
	public static ZCApplication getApplication(Long appId) {
		return load(new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0), "id " + appId);
	}

	/** The (not deleted) application with that link name; MissingMetaObjectException when there is none. */
	public static ZCApplication getApplication(String appLinkName) {
		return load(new Criteria(new Column("WebApplication", "LINK_NAME"), appLinkName, 0)
				.and(new Criteria(new Column("WebApplication", "STATUS"), 3, 1)), appLinkName);
	}

	private static ZCApplication load(Criteria criteria, String name) {
		Row row = first("WebApplication", criteria);
		if (row == null) {
			throw new MissingMetaObjectException("No application " + name);
		}
		return new ZCApplication(row);
	}

	static Row first(String tableName, Criteria criteria) {
		try {
			return DataAccess.get(tableName, criteria).getRow(tableName);
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	static List<Row> rows(SelectQuery query, String tableName) {
		try {
			List<Row> rows = new ArrayList<>();
			Iterator<Row> iterator = DataAccess.get(query).getRows(tableName);
			iterator.forEachRemaining(rows::add);
			return rows;
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	public Long getApplicationId() {
		return (Long) row.get("APPLICATION_ID");
	}

	public String getApplicationLinkName() {
		return (String) row.get("LINK_NAME");
	}

	public String getApplicationName() {
		return (String) row.get("APPLICATION_NAME");
	}

	public String getApplicationDisplayName() {
		return (String) row.get("APPLICATION_NAME");
	}

	public Date getCreationDate() {
		Object created = row.get("CREATION_DATE");
		return created instanceof Date ? (Date) created : created == null ? null : new Date(((Number) created).longValue());
	}

	/** The app's time zone, else the default one (admintools.default.timezone, else the JVM's). */
	public String getTimeZone() {
		String timeZone = (String) row.get("TIME_ZONE");
		return timeZone != null ? timeZone : StubSettings.get("admintools.default.timezone", TimeZone.getDefault().getID());
	}

	/** The app's date format, else the default one (admintools.default.dateformat). */
	public String getDateFormat() {
		String dateFormat = (String) row.get("DATE_FORMAT");
		return dateFormat != null ? dateFormat : StubSettings.get("admintools.default.dateformat", "dd-MMM-yyyy");
	}

	public boolean isSandboxApp() {
		return Boolean.TRUE.equals(row.get("IS_SANDBOX"));
	}

	public WebApplication getWebApplicationEntity() {
		return new WebApplication(row);
	}

	/** The app's page components of that type, in sequence order. */
	private List<Row> pageComponents(int componentType) {
		SelectQuery query = new SelectQueryImpl(new Table("Page_Component"));
		query.addSelectColumn(new Column("Page_Component", "*"));
		query.setCriteria(new Criteria(new Column("Page_Component", "APPLICATION_ID"), getApplicationId(), 0)
				.and(new Criteria(new Column("Page_Component", "COMPONENT_TYPE"), componentType, 0)));
		query.addSortColumn(new SortColumn("Page_Component", "SEQUENCE_NUMBER", true));
		query.addSortColumn(new SortColumn("Page_Component", "PAGE_COMPONENT_ID", true));
		return rows(query, "Page_Component");
	}

	private Row pageComponent(String linkName, int componentType) {
		Row component = first("Page_Component", new Criteria(new Column("Page_Component", "APPLICATION_ID"), getApplicationId(), 0)
				.and(new Criteria(new Column("Page_Component", "COMPONENT_NAME"), linkName, 0))
				.and(new Criteria(new Column("Page_Component", "COMPONENT_TYPE"), componentType, 0)));
		if (component == null) {
			throw new MissingMetaObjectException("No component " + linkName + " in application " + getApplicationLinkName());
		}
		return component;
	}

	private Row pageComponent(Long componentId) {
		Row component = first("Page_Component", new Criteria(new Column("Page_Component", "APPLICATION_ID"), getApplicationId(), 0)
				.and(new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), componentId, 0)));
		if (component == null) {
			throw new MissingMetaObjectException("No component " + componentId + " in application " + getApplicationLinkName());
		}
		return component;
	}

	/** The app's form with that link name; MissingMetaObjectException when there is none. */
	public ZCForm getForm(String formLinkName) {
		return ZCForm.getForm((Long) pageComponent(formLinkName, FORM_COMPONENT).get("PAGE_COMPONENT_ID"));
	}

	/** The app's form with that id; MissingMetaObjectException when there is none. */
	public ZCForm getForm(Long formId) {
		return ZCForm.getForm((Long) pageComponent(formId).get("PAGE_COMPONENT_ID"));
	}

	/** The app's forms, in sequence order. */
	public Iterator<ZCForm> getForms() {
		List<ZCForm> forms = new ArrayList<>();
		for (Row component : pageComponents(FORM_COMPONENT)) {
			forms.add(ZCForm.getForm((Long) component.get("PAGE_COMPONENT_ID")));
		}
		return forms.iterator();
	}

	public List<Long> getFormIds() {
		List<Long> formIds = new ArrayList<>();
		for (Row component : pageComponents(FORM_COMPONENT)) {
			formIds.add((Long) component.get("PAGE_COMPONENT_ID"));
		}
		return formIds;
	}

	/** The app's report with that link name. */
	public ZCView getView(String reportLinkName) {
		return new ZCView(pageComponent(reportLinkName, REPORT_COMPONENT));
	}

	/** The app's report with that id. */
	public ZCView getView(Long viewId) {
		return new ZCView(pageComponent(viewId));
	}

	/** The app's page with that link name. */
	public ZCView getPage(String pageLinkName) {
		return new ZCView(pageComponent(pageLinkName, PAGE_COMPONENT));
	}

	/** The app's report with that link name, as an analytics report. */
	public ZCAnalyticsReport getReport(String reportLinkName) {
		return new ZCAnalyticsReport(pageComponent(reportLinkName, REPORT_COMPONENT));
	}

	public String getPageComponentDisplayName(Long componentId) {
		return (String) pageComponent(componentId).get("DISPLAY_NAME");
	}

	public Page_Component getPageComponentEntity(Long componentId) {
		return new Page_Component(pageComponent(componentId));
	}

	/** The app's page (section of the old model) with that id. */
	public Application_Page getApplicationPageEntity(Long pageId) {
		Row page = first("Application_Page", new Criteria(new Column("Application_Page", "APPLICATION_ID"), getApplicationId(), 0)
				.and(new Criteria(new Column("Application_Page", "PAGE_ID"), pageId, 0)));
		if (page == null) {
			throw new MissingMetaObjectException("No page " + pageId + " in application " + getApplicationLinkName());
		}
		return new Application_Page(page);
	}

	/** The app's section with that id. */
	public Application_Section getApplicationSectionEntity(Long sectionId) {
		return section(new Criteria(new Column("Application_Section", "SECTION_ID"), sectionId, 0), String.valueOf(sectionId));
	}

	/** The app's web section with that link name. */
	public Application_Section getApplicationSectionWebEntity(String sectionLinkName) {
		return section(new Criteria(new Column("Application_Section", "SECTION_LINK_NAME"), sectionLinkName, 0), sectionLinkName);
	}

	private Application_Section section(Criteria criteria, String name) {
		Row section = first("Application_Section", new Criteria(new Column("Application_Section", "APPLICATION_ID"), getApplicationId(), 0).and(criteria));
		if (section == null) {
			throw new MissingMetaObjectException("No section " + name + " in application " + getApplicationLinkName());
		}
		return new Application_Section(section);
	}

	/** The app's customer portal, or null when the app has none. */
	public Customer_Portals getCustomerPortalEntity() {
		Row portal = first("Customer_Portals", new Criteria(new Column("Customer_Portals", "APPLICATION_ID"), getApplicationId(), 0));
		return portal == null ? null : new Customer_Portals(portal);
	}

	/** The app's function of that name in that namespace (null: no namespace; "": none, empty or "Default"). */
	public Application_Functions getFunctionRow(String functionName, String nameSpace) {
		Column nameSpaceColumn = new Column("Application_Functions", "NAMESPACE");
		Criteria nameSpaceCriteria = "".equals(nameSpace) ? new Criteria(nameSpaceColumn, null, 0).or(new Criteria(nameSpaceColumn, new String[] { "", "Default" }, 8))
				: new Criteria(nameSpaceColumn, nameSpace, 0);
		Row function = first("Application_Functions", new Criteria(new Column("Application_Functions", "APPLICATION_ID"), getApplicationId(), 0)
				.and(new Criteria(new Column("Application_Functions", "FUNCTION_NAME"), functionName, 0))
				.and(nameSpaceCriteria));
		if (function == null) {
			throw new MissingMetaObjectException("No function " + functionName + " in application " + getApplicationLinkName());
		}
		return new Application_Functions(function);
	}

	/** The function's name with its namespace: "namespace.name", or just the name. */
	public String getCompleteFunctionName(Long functionId) {
		Row function = first("Application_Functions", new Criteria(new Column("Application_Functions", "APPLICATION_ID"), getApplicationId(), 0)
				.and(new Criteria(new Column("Application_Functions", "FUNCTION_ID"), functionId, 0)));
		if (function == null) {
			throw new MissingMetaObjectException("No function " + functionId + " in application " + getApplicationLinkName());
		}
		String nameSpace = (String) function.get("NAMESPACE");
		return nameSpace == null || nameSpace.isEmpty() ? (String) function.get("FUNCTION_NAME") : nameSpace + "." + function.get("FUNCTION_NAME");
	}

	/** The app's workflow with that link name. */
	public ZCWorkflows getWorkflow(String workflowLinkName) {
		Row workflow = first("App_Workflows", new Criteria(new Column("App_Workflows", "APPLICATION_ID"), getApplicationId(), 0)
				.and(new Criteria(new Column("App_Workflows", "LINK_NAME"), workflowLinkName, 0)));
		if (workflow == null) {
			throw new MissingMetaObjectException("No workflow " + workflowLinkName + " in application " + getApplicationLinkName());
		}
		return new ZCWorkflows(workflow);
	}

	/** The app's workflows of those types (App_Workflows.TYPE) that run on the form, in sequence order. */
	public Iterator<App_Workflows> getWorkflowsForWFType(Long formId, List<Integer> workflowTypes) {
		SelectQuery query = new SelectQueryImpl(new Table("App_Workflows"));
		query.addSelectColumn(new Column("App_Workflows", "*"));
		query.addJoin(new Join("App_Workflows", "App_Workflow_Events", new String[] { "WORKFLOW_ID" }, new String[] { "WORKFLOW_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("App_Workflows", "APPLICATION_ID"), getApplicationId(), 0)
				.and(new Criteria(new Column("App_Workflows", "TYPE"), workflowTypes, 8))
				.and(new Criteria(new Column("App_Workflow_Events", "FORM_ID"), formId, 0)));
		query.addSortColumn(new SortColumn("App_Workflows", "SEQUENCE_NUMBER", true));
		query.addSortColumn(new SortColumn("App_Workflows", "WORKFLOW_ID", true));
		List<App_Workflows> workflows = new ArrayList<>();
		for (Row workflow : rows(query, "App_Workflows")) {
			workflows.add(new App_Workflows(workflow));
		}
		return workflows.iterator();
	}

	/** The app's resources: its profiles. */
	public ZCAppResource getResource() {
		return new ZCAppResource(getApplicationId());
	}

	/** The app's functions (Application_Functions rows). */
	public ZCAppWorkflowDetails getAppWorkflowDetails() {
		return new ZCAppWorkflowDetails(getApplicationId());
	}

	/** The app's schedules (ZC_Event rows). */
	public ZCAppScheduleDetails getAppScheduleDetails() {
		return new ZCAppScheduleDetails(getApplicationId());
	}

	@Override
	public String toString() {
		return "ZCApplication" + row;
	}
}
