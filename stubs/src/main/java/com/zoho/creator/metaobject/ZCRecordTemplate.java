// Stand-in for the platform's ZCRecordTemplate meta object: a record template of an application.
package com.zoho.creator.metaobject;

public interface ZCRecordTemplate {

	String getDisplayName();
}
