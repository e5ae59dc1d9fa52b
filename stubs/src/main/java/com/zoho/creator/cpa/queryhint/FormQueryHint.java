// Stand-in for the platform's FormQueryHint: an index hint for the queries of a form that share one query hash.
package com.zoho.creator.cpa.queryhint;

public class FormQueryHint {

	private Long queryHintId;
	private Long formId;
	private String queryHintHash;
	/** USE, FORCE or IGNORE. */
	private String hintType = "USE";
	/** The index names, comma separated. */
	private String indexNames;

	public void setQueryHintId(Long queryHintId) {
		this.queryHintId = queryHintId;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public String getQueryHintHash() {
		return queryHintHash;
	}

	public void setQueryHintHash(String queryHintHash) {
		this.queryHintHash = queryHintHash;
	}

	public String getHintType() {
		return hintType;
	}

	public void setHintType(String hintType) {
		this.hintType = hintType;
	}

	public String getIndexNames() {
		return indexNames;
	}

	public void setIndexNames(String indexNames) {
		this.indexNames = indexNames;
	}

	@Override
	public String toString() {
		return "FormQueryHint[id=" + queryHintId + ", formId=" + formId + ", hash=" + queryHintHash + ", " + hintType + " INDEX (" + indexNames + ")]";
	}
}
