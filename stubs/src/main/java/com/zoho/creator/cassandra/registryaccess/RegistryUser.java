// Stand-in for the platform's RegistryUser: one user's entry in a space's user registry.
package com.zoho.creator.cassandra.registryaccess;

public class RegistryUser {

	private final Long creatorUserId;
	private final Long registryId;
	private final Long zuid;

	public RegistryUser(Long creatorUserId, Long registryId, Long zuid) {
		this.creatorUserId = creatorUserId;
		this.registryId = registryId;
		this.zuid = zuid;
	}

	Long getCreatorUserId() {
		return creatorUserId;
	}

	Long getRegistryId() {
		return registryId;
	}

	Long getZuid() {
		return zuid;
	}
}
