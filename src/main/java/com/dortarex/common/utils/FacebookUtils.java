package com.dortarex.common.utils;

public class FacebookUtils {
	

    /**
     * Builds a Graph API picture URL for id, requesting 200 by 200 pixels.
     */
    public static String getPicUrlById(String id) {
        return "http://graph.facebook.com/"+id+"/picture?width=200&height=200";
    }
}
