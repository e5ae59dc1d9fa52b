// Stand-in for the platform's Environment meta object: one Environment row (development, stage, production ...).
package com.zoho.creator.environment.metaobject;

import com.adventnet.persistence.Row;
import com.zoho.creator.edit.util.EnvironmentUtil;

public class Environment {

	private final Row row;

	public Environment(Row row) {
		this.row = row;
	}

	public Long getEnvironmnetID() {
		return row.getLong("ENVIRONMENT_ID");
	}

	public String getLinkName() {
		return row.getString("LINK_NAME");
	}

	public String getDisplayName() {
		return row.getString("DISPLAY_NAME");
	}

	/** The environment's place in the chain development, stage ..., production. */
	public int getSequenceNumber() {
		return row.getInt("SEQUENCE_NUMBER");
	}

	public EnvironmentUtil.EnvironmentType getType() {
		return EnvironmentUtil.EnvironmentType.getEnvironmentType(row.getInt("TYPE"));
	}

	public boolean isDevelopmentEnvironment() {
		return getType() == EnvironmentUtil.EnvironmentType.DEVELOPMENT;
	}

	public boolean isProductiontEnvironment() {
		return getType() == EnvironmentUtil.EnvironmentType.PRODUCTION;
	}

	@Override
	public String toString() {
		return getLinkName();
	}
}
