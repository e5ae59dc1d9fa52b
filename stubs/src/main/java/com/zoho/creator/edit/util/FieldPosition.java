// Stand-in for the platform's FieldPosition: a field's place in its form, stored as hex in Form_Component.POSITION.
package com.zoho.creator.edit.util;

/** The hex text is size (2 digits), sequence number (4), row (4) and column (2). */
public class FieldPosition {

	private final byte size;
	private final short sequenceNumber;
	private final short rowNo;
	private final byte columnNo;

	public FieldPosition(String hex) {
		if (hex == null || !hex.matches("[0-9a-fA-F]{12}")) {
			throw new IllegalArgumentException("Invalid field position " + hex);
		}
		this.size = (byte) Integer.parseInt(hex.substring(0, 2), 16);
		this.sequenceNumber = (short) Integer.parseInt(hex.substring(2, 6), 16);
		this.rowNo = (short) Integer.parseInt(hex.substring(6, 10), 16);
		this.columnNo = (byte) Integer.parseInt(hex.substring(10, 12), 16);
	}

	public FieldPosition(byte size, short sequenceNumber, short rowNo, byte columnNo) {
		this.size = size;
		this.sequenceNumber = sequenceNumber;
		this.rowNo = rowNo;
		this.columnNo = columnNo;
	}

	public byte getSize() {
		return size;
	}

	public String getHex() {
		return String.format("%02x%04x%04x%02x", size & 0xff, sequenceNumber & 0xffff, rowNo & 0xffff, columnNo & 0xff);
	}
}
