// Stand-in for the platform's NotificationConfig: whether an org-user change notifies the user.
package com.zoho.creator.authz.functionbean.config;

public interface NotificationConfig {

	boolean isNotificationEnabled();
}
