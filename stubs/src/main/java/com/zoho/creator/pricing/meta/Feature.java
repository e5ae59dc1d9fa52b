// Stand-in for the platform's plan Feature: the features a pricing plan may include, each with its feature id.
package com.zoho.creator.pricing.meta;

public enum Feature {

	MULTI_LANGUAGE(522);

	private final int featureId;

	Feature(int featureId) {
		this.featureId = featureId;
	}

	/** The id stored as ZC_Plan_Feature.FEATURE_ID. */
	public int getFeatureId() {
		return featureId;
	}
}
