// Stand-in for the platform's ZCPackage meta object: an application's package (a Package row), its versions and components.
package com.zoho.creator.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.appcreator.Package;
import com.zoho.creator.entitymodel.appcreator.Package_Components;
import com.zoho.creator.entitymodel.appcreator.Package_Versions;

public class ZCPackage {

	private final Row row;

	public ZCPackage(Row packageRow) {
		this.row = packageRow;
	}

	/** The package with that id; MissingMetaObjectException when there is none. */
	public static ZCPackage getPackage(Long packageId) {
		Row row = ZCApplication.first("Package", new Criteria(new Column("Package", "PACKAGE_ID"), packageId, 0));
		if (row == null) {
			throw new MissingMetaObjectException("No package " + packageId);
		}
		return new ZCPackage(row);
	}

	public Long getPackageId() {
		return (Long) row.get("PACKAGE_ID");
	}

	public Package getPackageEntity() {
		return new Package(row);
	}

	/** The application the package was made from. */
	public Long getApplicationId() {
		return (Long) row.get("APPLICATION_ID");
	}

	/** The package's version with that id; MissingMetaObjectException when there is none. */
	public Package_Versions getPackageVersionEntity(Long packageVersionId) {
		Row version = ZCApplication.first("Package_Versions", new Criteria(new Column("Package_Versions", "PACKAGE_ID"), getPackageId(), 0)
				.and(new Criteria(new Column("Package_Versions", "PACKAGE_VERSION_ID"), packageVersionId, 0)));
		if (version == null) {
			throw new MissingMetaObjectException("No version " + packageVersionId + " of package " + getPackageId());
		}
		return new Package_Versions(version);
	}

	/** The package's entry for that unique component, or null when the component is not in the package. */
	public Package_Components getPackageComponentsEntity(Long uniqueComponentId) {
		Row component = ZCApplication.first("Package_Components", new Criteria(new Column("Package_Components", "PACKAGE_ID"), getPackageId(), 0)
				.and(new Criteria(new Column("Package_Components", "UNIQUE_COMPONENT_ID"), uniqueComponentId, 0)));
		return component == null ? null : new Package_Components(component);
	}
}
