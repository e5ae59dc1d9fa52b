// Stand-in for the platform's FunctionBeanConfig: per-thread settings of the function bean.
package com.zoho.creator.functionbean.util;

public class FunctionBeanConfig {

	/** The link name of the app the current thread works on. */
	public static final ThreadLocal<String> CURRENT_APP_LINK_NAME = new ThreadLocal<>();
}
