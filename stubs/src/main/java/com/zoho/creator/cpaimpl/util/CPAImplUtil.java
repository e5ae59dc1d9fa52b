// Stand-in for the platform's CPAImplUtil: the meta manager and which indexes and constraints a form field can take.
package com.zoho.creator.cpaimpl.util;

import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.instance.ZCFormField;

import java.util.Set;

/**
 * A field can take an index, a unique key or a not-null constraint when it is stored in a column of the form's table;
 * long text (TEXT / BLOB) only a prefix (text) index, which any text column can take.
 */
public class CPAImplUtil {

	public static final MetaManagerBean MMB = MetaManagerBeanImpl.getInstance();

	private static final Set<String> LONG_TYPES = Set.of("TEXT", "BLOB");
	private static final Set<String> TEXT_TYPES = Set.of("CHAR", "NCHAR", "SCHAR", "VARCHAR", "TEXT");

	private static boolean hasColumn(ZCFormField field) {
		return field.getColumnName() != null && field.getColumnDataType() != null;
	}

	public static boolean supportsIndex(ZCFormField field) {
		return hasColumn(field) && !LONG_TYPES.contains(field.getColumnDataType().toUpperCase());
	}

	public static boolean supportsUKConstraint(ZCFormField field) {
		return supportsIndex(field);
	}

	public static boolean supportsTextIndex(ZCFormField field) {
		return hasColumn(field) && TEXT_TYPES.contains(field.getColumnDataType().toUpperCase());
	}

	public static boolean supportsNotNullConstraint(ZCFormField field) {
		return hasColumn(field);
	}
}
