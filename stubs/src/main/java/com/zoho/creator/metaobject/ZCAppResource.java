// Stand-in for the platform's app resource meta: the profiles of one application (Profiles rows).
package com.zoho.creator.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.appcreator.Profiles;

public class ZCAppResource {

	private final Long applicationId;

	public ZCAppResource(Long applicationId) {
		this.applicationId = applicationId;
	}

	/** The application's profile with that id; MissingMetaObjectException when there is none. */
	public Profiles getProfileEntity(Long profileId) {
		Row row = ZCApplication.first("Profiles", new Criteria(new Column("Profiles", "APPLICATION_ID"), applicationId, 0)
				.and(new Criteria(new Column("Profiles", "PROFILE_ID"), profileId, 0)));
		if (row == null) {
			throw new MissingMetaObjectException("No profile " + profileId + " in application " + applicationId);
		}
		return new Profiles(row);
	}
}
