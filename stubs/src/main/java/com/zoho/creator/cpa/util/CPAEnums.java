// Stand-in for the platform's CPAEnums: system fields of a form's table and record batch sizes.
package com.zoho.creator.cpa.util;

public class CPAEnums {

	public enum SystemField {
		RECORD_LINK_ID("RECORD_LINK_ID");

		private final String columnName;

		SystemField(String columnName) {
			this.columnName = columnName;
		}

		public String getColumnName() {
			return columnName;
		}
	}

	public enum BatchSize {
		THOUSAND(1000);

		private final int size;

		BatchSize(int size) {
			this.size = size;
		}

		public int getSize() {
			return size;
		}
	}
}
