package com.dortarex.common.utils;

import com.dortarex.flavor_base.fw.serverapi.abs.FlavourBaseAbstractServerControllerConnector;

public class FacebookUtils {
	

    /**
     * Builds a Graph API picture URL for id, requesting 200 by 200 pixels, on the server setting
     * that stands for the Graph as in AbstractFacebookGraphControllerConnector.
     */
    public static String getPicUrlById(String id) {
        return FlavourBaseAbstractServerControllerConnector.toServerUrl(id+"/picture?width=200&height=200");
    }
}
