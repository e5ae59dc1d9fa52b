// Stand-in for the platform's ConfigurationImpl: the Configuration an org-user change is given, built with its notification setting.
package com.zoho.creator.authz.internal.functionbean.config;

import com.zoho.creator.authz.functionbean.config.Configuration;
import com.zoho.creator.authz.functionbean.config.NotificationConfig;

public class ConfigurationImpl implements Configuration {

	private final NotificationConfig notificationConfig;

	private ConfigurationImpl(NotificationConfig notificationConfig) {
		this.notificationConfig = notificationConfig;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public NotificationConfig getNotificationConfig() {
		return notificationConfig;
	}

	public static class Builder {

		private NotificationConfig notificationConfig;

		public Builder withNotificationConfig(NotificationConfig notificationConfig) {
			this.notificationConfig = notificationConfig;
			return this;
		}

		public Configuration build() {
			return new ConfigurationImpl(notificationConfig);
		}
	}
}
