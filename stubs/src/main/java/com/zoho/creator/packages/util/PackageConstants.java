// Stand-in for the platform's v1 PackageConstants: the component types and statuses of a package's components.
package com.zoho.creator.packages.util;

public class PackageConstants {

	/**
	 * The types of a package's components (Unique_Components.TYPE), each with the table, id column and link-name column
	 * its components are named by; app-wide settings have no table and are named by the type.
	 */
	public enum PackageComponentType {
		SECTIONC5(1, "sectionc5", "Application_Section", "SECTION_ID", "SECTION_LINK_NAME"),
		MOBILE_SECTION(2, "mobile_section", "Application_Section", "SECTION_ID", "SECTION_LINK_NAME"),
		TABLET_SECTION(3, "tablet_section", "Application_Section", "SECTION_ID", "SECTION_LINK_NAME"),
		SECTION(4, "section", "Application_Page", "PAGE_ID", "PAGE_NAME"),
		FORM(5, "form", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMSUCCESS(6, "formsuccess", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMAUTOMATION(7, "formautomation", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMADDONLOAD(8, "formaddonload", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMADDONVALIDATE(9, "formaddonvalidate", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMADDONSUCCESS(10, "formaddonsuccess", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMEDITONLOAD(11, "formeditonload", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMEDITONVALIDATE(12, "formeditonvalidate", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMEDITONSUCCESS(13, "formeditonsuccess", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMDELETEONVALIDATE(14, "formdeleteonvalidate", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMDELETEONSUCCESS(15, "formdeleteonsuccess", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMPAYMENT(16, "formpayment", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		PAGE(17, "page", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		PAGEC5(18, "pagec5", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		REPORT(19, "report", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		PHONE_REPORT(20, "phone_report", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		TABLET_REPORT(21, "tablet_report", "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME"),
		FORMFIELD(22, "formfield", "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME"),
		FORMFORMULAFIELD(23, "formformulafield", "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME"),
		FORMLOOKUPFIELD(24, "formlookupfield", "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME"),
		FORMBIDIRECTIONALLOOKUPFIELD(25, "formbidirectionallookupfield", "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME"),
		FORMSUBFORMFIELD(26, "formsubformfield", "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME"),
		FORMSUBFORMLOOKUPFIELD(27, "formsubformlookupfield", "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME"),
		FORMFIELDONCHANGE(28, "formfieldonchange", "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME"),
		FORMFIELDONUPDATE(29, "formfieldonupdate", "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME"),
		FORMSUBFORMFIELDONADDROW(30, "formsubformfieldonaddrow", "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME"),
		FORMSUBFORMFIELDONDELETEROW(31, "formsubformfieldondeleterow", "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME"),
		FORMZIAFIELD(32, "formziafield", "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME"),
		FORMBUTTON(33, "formbutton", "Form_Button", "BUTTON_ID", "LABEL_NAME"),
		FORMBUTTONONCLICK(34, "formbuttononclick", "Form_Button", "BUTTON_ID", "LABEL_NAME"),
		SCHEDULECUSTOM(35, "schedulecustom", "ZC_Event", "EVENT_ID", "EVENT_NAME"),
		SCHEDULEFORM(36, "scheduleform", "ZC_Event", "EVENT_ID", "EVENT_NAME"),
		SCHEDULEC5(37, "schedulec5", "App_Workflows", "WORKFLOW_ID", "LINK_NAME"),
		FORMWORKFLOWC5(38, "formworkflowc5", "App_Workflows", "WORKFLOW_ID", "LINK_NAME"),
		FUNCTION(39, "function", "App_Workflows", "WORKFLOW_ID", "LINK_NAME"),
		PLAN(40, "plan", "Service_Plan", "SERVICE_PLAN_ID", "LINK_NAME"),
		FEATURE(41, "feature", "Service_Feature", "SERVICE_FEATURE_ID", "LINK_NAME"),
		LIMIT(42, "limit", "Service_Limit", "SERVICE_LIMIT_ID", "LINK_NAME"),
		EMAILTEMPLATE(43, "emailtemplate", "Service_Template", "SERVICE_TEMPLATE_ID", "LINK_NAME"),
		API(44, "api", "Service_API", "SERVICE_API_ID", "END_POINT"),
		CUSTOMACTION(45, "customaction", "View_Function", "FUNCTION_ID", "DISPLAY_NAME"),
		SECTIONORDER(46, "sectionorder", null, null, null),
		FORMFIELDORDERPATCH(47, "formfieldorderpatch", null, null, null),
		CUSTOMIZE(48, "customize", null, null, null),
		FORMRECORDSUMMARY(49, "formrecordsummary", null, null, null),
		THEME(50, "theme", null, null, null),
		ICON(51, "icon", null, null, null),
		PROFILE(52, "profile", null, null, null),
		CONTACTINFO(53, "contactinfo", null, null, null),
		LOGO(54, "logo", null, null, null),
		PREFERENCES(55, "preferences", null, null, null),
		BASICSETTINGS(56, "basicsettings", null, null, null),
		SIGNUP_HANDLER(57, "signup_handler", null, null, null),
		PAYMENT_HANDLER(58, "payment_handler", null, null, null),
		PLAN_HANDLER(59, "plan_handler", null, null, null),
		CUSTOMDOMAIN(60, "customdomain", null, null, null),
		CUSTOMLAYOUTSETTINGS(61, "customlayoutsettings", null, null, null),
		PLANORDER(62, "planorder", null, null, null),
		WIDGET(63, "widget", null, null, null);

		private final int intValue;
		private final String stringValue;
		private final String tableName;
		private final String idColumn;
		private final String nameColumn;

		PackageComponentType(int intValue, String stringValue, String tableName, String idColumn, String nameColumn) {
			this.intValue = intValue;
			this.stringValue = stringValue;
			this.tableName = tableName;
			this.idColumn = idColumn;
			this.nameColumn = nameColumn;
		}

		public int getIntValue() {
			return intValue;
		}

		public String getStringValue() {
			return stringValue;
		}

		/** The table the type's components are named by, or null for an app-wide setting. */
		public String getTableName() {
			return tableName;
		}

		public String getIdColumn() {
			return idColumn;
		}

		public String getNameColumn() {
			return nameColumn;
		}

		/** The type stored as the value; an unknown value throws IllegalArgumentException. */
		public static PackageComponentType fromValue(Integer value) {
			for (PackageComponentType type : values()) {
				if (value != null && type.intValue == value) {
					return type;
				}
			}
			throw new IllegalArgumentException("Unknown package component type " + value);
		}
	}

	/** Package_Components.STATUS: what changed in a component since it was added to its package. */
	public enum PackageComponentStatus {
		NONE(0, "none"), ADDED(1, "added"), MODIFIED(2, "modified"), DELETED(3, "deleted");

		private final int intValue;
		private final String stringValue;

		PackageComponentStatus(int intValue, String stringValue) {
			this.intValue = intValue;
			this.stringValue = stringValue;
		}

		public String getStringValue() {
			return stringValue;
		}

		/** The status stored as the value; an unknown value throws IllegalArgumentException. */
		public static PackageComponentStatus fromValue(Integer value) {
			for (PackageComponentStatus status : values()) {
				if (value != null && status.intValue == value) {
					return status;
				}
			}
			throw new IllegalArgumentException("Unknown package component status " + value);
		}
	}
}
