// Stand-in for the platform's DependentAppsMeta: which apps use (consume) which other apps.
package com.zoho.creator.environment.metaobject;

import java.util.Map;
import java.util.Set;

public interface DependentAppsMeta {

	/** Each source app's link name with the link names of the apps that use it. */
	Map<String, Set<String>> getSourceApp_Vs_ConsumerAppLinkNamesMap() throws Exception;

	/** Each source app's id with the ids of the apps that use it. */
	Map<Long, Set<Long>> getSourceApp_Vs_ConsumerAppIdsMap() throws Exception;
}
