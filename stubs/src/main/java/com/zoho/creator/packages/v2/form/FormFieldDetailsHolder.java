// Stand-in for the platform's FormFieldDetailsHolder: a field to add to a form, with its column and whether the column is indexed.
package com.zoho.creator.packages.v2.form;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.zoho.creator.edit.form.bean.FormComponentBean;

public class FormFieldDetailsHolder {

	private final FormComponentBean formComponentBean;
	private final ColumnDefinition columnDefinition;
	private final boolean isIndexColumn;

	public FormFieldDetailsHolder(ColumnDefinition columnDefinition, FormComponentBean formComponentBean, boolean isIndexColumn) {
		this.formComponentBean = formComponentBean;
		this.columnDefinition = columnDefinition;
		this.isIndexColumn = isIndexColumn;
	}

	public FormComponentBean getFormComponentBean() {
		return formComponentBean;
	}

	public ColumnDefinition getColumnDefinition() {
		return columnDefinition;
	}

	public boolean getIsIndexColumn() {
		return isIndexColumn;
	}
}
