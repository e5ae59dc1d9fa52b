// Stand-in for the platform's NotificationConfigImpl: a NotificationConfig that notifies or not.
package com.zoho.creator.authz.internal.functionbean.config;

import com.zoho.creator.authz.functionbean.config.NotificationConfig;

public class NotificationConfigImpl implements NotificationConfig {

	private final boolean notificationEnabled;

	private NotificationConfigImpl(boolean notificationEnabled) {
		this.notificationEnabled = notificationEnabled;
	}

	public static Builder newBuilder(boolean notificationEnabled) {
		return new Builder(notificationEnabled);
	}

	@Override
	public boolean isNotificationEnabled() {
		return notificationEnabled;
	}

	public static class Builder {

		private final boolean notificationEnabled;

		private Builder(boolean notificationEnabled) {
			this.notificationEnabled = notificationEnabled;
		}

		public NotificationConfig build() {
			return new NotificationConfigImpl(notificationEnabled);
		}
	}
}
