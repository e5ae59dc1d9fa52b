// Stand-in for the platform's KeyMeta: one key of a form (Form_Key with its Form_Key_Field rows).
package com.zoho.creator.metaobject.keyconstraint;

public class KeyMeta {

	private final Long keyId;
	private final String name;
	private final String tableKeyName;
	private final KeyType type;
	private final Long[] fieldIds;

	public KeyMeta(Long keyId, String name, String tableKeyName, KeyType type, Long[] fieldIds) {
		this.keyId = keyId;
		this.name = name;
		this.tableKeyName = tableKeyName;
		this.type = type;
		this.fieldIds = fieldIds;
	}

	public String getName() {
		return name;
	}

	/** The name of the key on the form's table. */
	public String getTableKeyName() {
		return tableKeyName;
	}

	public KeyType getType() {
		return type;
	}

	/** The form component ids of the key's fields, in key order. */
	public Long[] getFieldIds() {
		return fieldIds;
	}

	@Override
	public String toString() {
		return type + " " + name + "(" + String.join(",", java.util.Arrays.stream(fieldIds).map(String::valueOf).toArray(String[]::new)) + ")";
	}
}
