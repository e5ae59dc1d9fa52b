// Stand-in for the platform's FeatureStatusUtil: whether new live is on for a new sign-up account (feature 505).
package com.zoho.creator.pricing.util;

public class FeatureStatusUtil {

	private static final int NEW_LIVE_FOR_NEW_SIGNUP = 505;

	public static boolean isNewLiveEnabledForNewSignupAccount() {
		return FeatureUtil.isFeatureEnabled(NEW_LIVE_FOR_NEW_SIGNUP);
	}
}
