/*
 * Holds one public string constant used as network error text.
 */
package com.dortarex.common.utils;

public class ConstStrings {

	public static final String NETWROK_ERROR = "NETWROK ERROR";
	
}
