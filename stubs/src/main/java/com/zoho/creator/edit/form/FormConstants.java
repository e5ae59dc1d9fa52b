// Stand-in for the platform's FormConstants: constants of forms and their fields.
package com.zoho.creator.edit.form;

public class FormConstants {

	/** Sort type of a subform field whose rows keep the order the user gives them. */
	public static final int CUSTOM_SORTING = 2;
}
