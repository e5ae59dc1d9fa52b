// Stand-in for the platform's Record: one record of a form, with its related records.
package com.zoho.creator.cpa.interfaces;

import java.util.Iterator;

public interface Record {

	/** The value of the form field with that component id. */
	Object getValue(Long formComponentId) throws Exception;

	/** The module record the field of that label name refers to (a ModuleRecord), or null when it refers to none. */
	Record getRelatedRecord(String labelName) throws Exception;

	/** The records of the subform field with that component id. */
	Iterator<Record> getRelatedRecords(Long formComponentId) throws Exception;
}
