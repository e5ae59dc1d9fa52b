// Stand-in for the platform's org-user Configuration: how an org-user change is carried out (its notifications).
package com.zoho.creator.authz.functionbean.config;

public interface Configuration {

	NotificationConfig getNotificationConfig();
}
