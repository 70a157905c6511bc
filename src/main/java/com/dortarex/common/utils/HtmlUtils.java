package com.dortarex.common.utils;

/**
 * Static methods returning the asset URLs of the terms and privacy pages.
 */
public class HtmlUtils {
	
	/**
	 * Both pages always load the copies under the rus asset folder.
	 */
	public static String getTosHtml() {
		return "file:///android_asset/html/rus/dortarex_terms.html";
	}
	
	public static String getPrivacyHtml() {
		return "file:///android_asset/html/rus/dortarex_privacy.html";
	}

}
