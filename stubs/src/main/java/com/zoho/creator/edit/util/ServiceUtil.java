// Stand-in for the platform's ServiceUtil: constants of the services (solutions) built on apps.
package com.zoho.creator.edit.util;

public class ServiceUtil {

	/** WebApplication.SERVICE of an app that is a platform solution. */
	public static final Integer SERVICE_TYPE_PLATFORM = 1;
}
