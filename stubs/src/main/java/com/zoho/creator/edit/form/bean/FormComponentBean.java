// Stand-in for the platform's FormComponentBean: one field of a form as the builder edits it (a Form_Component row).
package com.zoho.creator.edit.form.bean;

public class FormComponentBean {

	private Long formComponentId;
	private Long formId;
	private String labelName;
	private String displayName;
	private int componentType;
	private String columnName;
	private String columnDataType;
	private Boolean isMandatory = Boolean.FALSE;
	private Boolean isUnique = Boolean.FALSE;
	private Boolean isPii = Boolean.FALSE;
	private Boolean isQrcode = Boolean.FALSE;
	private Boolean isBarcode = Boolean.FALSE;
	private Boolean isEncrypted = Boolean.FALSE;
	private Boolean isEphi = Boolean.FALSE;
	private Boolean isIndexed = Boolean.FALSE;
	private Integer descriptionType;
	private String description;
	private Integer fieldSize;
	private Long sequenceNumber;

	public Long getFormComponentId() {
		return formComponentId;
	}

	public void setFormComponentId(Long formComponentId) {
		this.formComponentId = formComponentId;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getComponentType() {
		return componentType;
	}

	public void setComponentType(int componentType) {
		this.componentType = componentType;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnDataType() {
		return columnDataType;
	}

	public void setColumnDataType(String columnDataType) {
		this.columnDataType = columnDataType;
	}

	public Boolean getIsMandatory() {
		return isMandatory;
	}

	public void setIsMandatory(Boolean isMandatory) {
		this.isMandatory = isMandatory;
	}

	public Boolean getIsUnique() {
		return isUnique;
	}

	public void setIsUnique(Boolean isUnique) {
		this.isUnique = isUnique;
	}

	public Boolean getIsPii() {
		return isPii;
	}

	public void setIsPii(Boolean isPii) {
		this.isPii = isPii;
	}

	public Boolean getIsQrcode() {
		return isQrcode;
	}

	public void setIsQrcode(Boolean isQrcode) {
		this.isQrcode = isQrcode;
	}

	public Boolean getIsBarcode() {
		return isBarcode;
	}

	public void setIsBarcode(Boolean isBarcode) {
		this.isBarcode = isBarcode;
	}

	public Boolean getIsEncrypted() {
		return isEncrypted;
	}

	public void setIsEncrypted(Boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public Boolean getIsEphi() {
		return isEphi;
	}

	public void setIsEphi(Boolean isEphi) {
		this.isEphi = isEphi;
	}

	public Boolean getIsIndexed() {
		return isIndexed;
	}

	public void setIsIndexed(Boolean isIndexed) {
		this.isIndexed = isIndexed;
	}

	public Integer getDescriptionType() {
		return descriptionType;
	}

	public void setDescriptionType(Integer descriptionType) {
		this.descriptionType = descriptionType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getFieldSize() {
		return fieldSize;
	}

	public void setFieldSize(Integer fieldSize) {
		this.fieldSize = fieldSize;
	}

	public Long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(Long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
