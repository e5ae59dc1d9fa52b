// Stand-in for the platform's integration DSUtil: the FreeMarker configuration its data-source templates load from.
package com.zoho.creator.ipaas.creatorutil;

import freemarker.template.Configuration;

public class DSUtil {

	/** Loads templates (connectorDs.ftl ...) from this package's resources. */
	public static final Configuration templateConfig = newConfiguration();

	private static Configuration newConfiguration() {
		Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
		configuration.setClassForTemplateLoading(DSUtil.class, "");
		configuration.setDefaultEncoding("UTF-8");
		return configuration;
	}
}
