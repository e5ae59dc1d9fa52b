// Stand-in for the platform's v2 PackageConstants: component types, patch statuses and viewer types of deployment packages.
package com.zoho.creator.packages.v2.util;

public class PackageConstants {

	/**
	 * The component types a development app's changes are tracked by, with the table that holds each type's current
	 * name (id, link name and display name columns) and, for types that belong to a form, the column of the form.
	 */
	public enum CreatorComponentType {
		FORM(1, "form", true, "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME", "DISPLAY_NAME", null),
		REPORT(2, "report", true, "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME", "DISPLAY_NAME", null),
		PAGE(3, "page", true, "Page_Component", "PAGE_COMPONENT_ID", "COMPONENT_NAME", "DISPLAY_NAME", null),
		FORMFIELD(4, "field", false, "Form_Component", "FORM_COMPONENT_ID", "LABEL_NAME", "DISPLAY_NAME", "FORM_ID"),
		SECTION(5, "section", false, "Application_Section", "SECTION_ID", "SECTION_LINK_NAME", "SECTION_NAME", null),
		FORMWORKFLOW(6, "form_workflow", false, "App_Workflows", "WORKFLOW_ID", "LINK_NAME", "NAME", null),
		REPORT_WORKFLOW(7, "report_workflow", false, "App_Workflows", "WORKFLOW_ID", "LINK_NAME", "NAME", null),
		SCHEDULE_WORKFLOW(8, "schedule_workflow", false, "App_Workflows", "WORKFLOW_ID", "LINK_NAME", "NAME", null),
		PAYMENT_WORKFLOW(9, "payment_workflow", false, "App_Workflows", "WORKFLOW_ID", "LINK_NAME", "NAME", null),
		APPROVAL_WORKFLOW(10, "approval_workflow", false, "App_Workflows", "WORKFLOW_ID", "LINK_NAME", "NAME", null),
		BLUEPRINT_WORKFLOW(11, "blueprint", false, "Blueprint", "BLUEPRINT_ID", "LINK_NAME", "DISPLAY_NAME", "FORM_ID"),
		FUNCTION(12, "function", false, "App_Workflows", "WORKFLOW_ID", "LINK_NAME", "NAME", null);

		private final int value;
		private final String stringValue;
		private final boolean heavy;
		private final String tableName;
		private final String idColumn;
		private final String linkNameColumn;
		private final String displayNameColumn;
		private final String formIdColumn;

		CreatorComponentType(int value, String stringValue, boolean heavy, String tableName, String idColumn, String linkNameColumn,
				String displayNameColumn, String formIdColumn) {
			this.value = value;
			this.stringValue = stringValue;
			this.heavy = heavy;
			this.tableName = tableName;
			this.idColumn = idColumn;
			this.linkNameColumn = linkNameColumn;
			this.displayNameColumn = displayNameColumn;
			this.formIdColumn = formIdColumn;
		}

		public int getValue() {
			return value;
		}

		public String getStringValue() {
			return stringValue;
		}

		/** Whether each component of the type has its own diff file in a version file (else one file per type). */
		public boolean isHeavy() {
			return heavy;
		}

		public String getTableName() {
			return tableName;
		}

		public String getIdColumn() {
			return idColumn;
		}

		public String getLinkNameColumn() {
			return linkNameColumn;
		}

		public String getDisplayNameColumn() {
			return displayNameColumn;
		}

		/** The column of the component's form, for types that belong to a form; else null. */
		public String getFormIdColumn() {
			return formIdColumn;
		}

		/** The type stored as the value; an unknown value throws IllegalArgumentException. */
		public static CreatorComponentType fromValue(Integer value) {
			for (CreatorComponentType type : values()) {
				if (value != null && type.value == value) {
					return type;
				}
			}
			throw new IllegalArgumentException("Unknown component type " + value);
		}
	}

	/** What a patch does to its component. */
	public enum PatchStatus {
		NONE(0, "none"), ADDED(1, "added"), MODIFIED(2, "modified"), DELETED(3, "deleted");

		private final int value;
		private final String stringValue;

		PatchStatus(int value, String stringValue) {
			this.value = value;
			this.stringValue = stringValue;
		}

		public String getStringValue() {
			return stringValue;
		}

		/** The status stored as the value; an unknown value throws IllegalArgumentException. */
		public static PatchStatus fromValue(Integer value) {
			for (PatchStatus status : values()) {
				if (value != null && status.value == value) {
					return status;
				}
			}
			throw new IllegalArgumentException("Unknown patch status " + value);
		}
	}

	/** How a set of patches is listed. */
	public enum ViewerType {
		HIERARCHIAL, FLAT
	}

	/** The sub types of a component type. */
	public interface CompSubTypes {

		/** The sub type stored as the value; an unknown value throws IllegalArgumentException. */
		CompSubTypes getEnumFromValue(Integer value);

		String getStringValue();
	}

	/** The sub types of REPORT. */
	public enum ReportSubTypes implements CompSubTypes {
		LIST(1, "list"), GRID(2, "grid"), CALENDAR(3, "calendar"), KANBAN(4, "kanban");

		private final int value;
		private final String stringValue;

		ReportSubTypes(int value, String stringValue) {
			this.value = value;
			this.stringValue = stringValue;
		}

		public int getValue() {
			return value;
		}

		@Override
		public CompSubTypes getEnumFromValue(Integer value) {
			for (ReportSubTypes subType : values()) {
				if (value != null && subType.value == value) {
					return subType;
				}
			}
			throw new IllegalArgumentException("Unknown report sub type " + value);
		}

		@Override
		public String getStringValue() {
			return stringValue;
		}
	}

	/** The sub types of the component type (any one of them, to look the others up with), or null when it has none. */
	public static CompSubTypes getSubCompType(CreatorComponentType type) {
		return type == CreatorComponentType.REPORT ? ReportSubTypes.LIST : null;
	}
}
