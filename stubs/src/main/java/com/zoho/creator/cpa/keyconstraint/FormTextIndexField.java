// Stand-in for the platform's FormTextIndexField: a field indexed on a prefix of its text.
package com.zoho.creator.cpa.keyconstraint;

public class FormTextIndexField extends FormIndexField {

	/** The prefix indexed, in characters, of a longer text column. */
	public static final int PREFIX_LENGTH = 255;
}
