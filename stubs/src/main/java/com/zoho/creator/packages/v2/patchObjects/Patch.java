// Stand-in for the platform's Patch: one changed component of a development app, named from the table of its type.
package com.zoho.creator.packages.v2.patchObjects;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.packages.v2.util.PackageConstants;
import com.zoho.creator.packages.v2.util.PackageConstants.CreatorComponentType;
import com.zoho.creator.packages.v2.util.PackageConstants.PatchStatus;

public class Patch {

	private final CreatorComponentType type;
	private final Long componentId;
	private ZCApplication zcApplication;
	private PatchStatus status = PatchStatus.NONE;
	private Row row;

	private Patch(CreatorComponentType type, Long componentId) {
		this.type = type;
		this.componentId = componentId;
	}

	/** The patch of the component of that type (PackageConstants.CreatorComponentType value) and id. */
	public static Patch getInstance(Integer componentType, Long componentId) {
		return new Patch(CreatorComponentType.fromValue(componentType), componentId);
	}

	/** The app the component is looked up in (for types that belong to the app directly). */
	public void setZCApplication(ZCApplication zcApplication) {
		this.zcApplication = zcApplication;
		row = null;
	}

	public void setStatus(PatchStatus status) {
		this.status = status;
	}

	public PatchStatus getStatus() {
		return status;
	}

	public CreatorComponentType getCreatorComponentType() {
		return type;
	}

	public Long getComponentId() {
		return componentId;
	}

	/** "type#id", as patch lists name patches. */
	public String getKey() {
		return type.getValue() + "#" + componentId;
	}

	public String getLinkName() throws Exception {
		return row().getString(type.getLinkNameColumn());
	}

	public String getDisplayName() throws Exception {
		return row().getString(type.getDisplayNameColumn());
	}

	/** FORM for a component that belongs to a form, else null. */
	public CreatorComponentType getParentType() {
		return type.getFormIdColumn() == null ? null : CreatorComponentType.FORM;
	}

	/** The id of the component's form, or null. */
	public Long getParentComponentId() throws Exception {
		return type.getFormIdColumn() == null ? null : row().getLong(type.getFormIdColumn());
	}

	public String getImmediateParentComponentLinkName() throws Exception {
		return parentRow().getString(CreatorComponentType.FORM.getLinkNameColumn());
	}

	public String getImmediateParentComponentDisplayName() throws Exception {
		return parentRow().getString(CreatorComponentType.FORM.getDisplayNameColumn());
	}

	/** The component's row; a component missing (from the app) is an error. */
	private Row row() throws Exception {
		if (row == null) {
			Criteria criteria = new Criteria(new Column(type.getTableName(), type.getIdColumn()), componentId, 0);
			if (type.getFormIdColumn() == null && zcApplication != null) {
				criteria = criteria.and(new Criteria(new Column(type.getTableName(), "APPLICATION_ID"), zcApplication.getApplicationId(), 0));
			}
			row = DataAccess.get(type.getTableName(), criteria).getFirstRow(type.getTableName());
		}
		return row;
	}

	private Row parentRow() throws Exception {
		CreatorComponentType form = PackageConstants.CreatorComponentType.FORM;
		Long formId = getParentComponentId();
		if (formId == null) {
			throw new DataAccessException(type + " " + componentId + " has no parent component");
		}
		return DataAccess.get(form.getTableName(), new Criteria(new Column(form.getTableName(), form.getIdColumn()), formId, 0)).getFirstRow(form.getTableName());
	}

	@Override
	public String toString() {
		return getKey() + "#" + status;
	}
}
