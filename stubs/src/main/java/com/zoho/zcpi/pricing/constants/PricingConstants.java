// Stand-in for the pricing service's PricingConstants: the kinds of add-on a plan can carry.
package com.zoho.zcpi.pricing.constants;

public class PricingConstants {

	/** Where an add-on was bought. */
	public enum AddOnType {
		STORE, CUSTOM
	}
}
