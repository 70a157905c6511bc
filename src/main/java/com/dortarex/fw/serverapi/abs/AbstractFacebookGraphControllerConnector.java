package com.dortarex.fw.serverapi.abs;

import android.content.Context;

/**
 * Base of the Facebook Graph calls: a path is read relative to the signed-in user's node,
 * "graph/me/" under the server setting.
 */
public abstract class AbstractFacebookGraphControllerConnector extends AbstractServerControllerConnector {

    public AbstractFacebookGraphControllerConnector(Context context) {
        super(context);
    }

    @Override
    protected RemoteResponseString performHTTPGet(String path) {
        return performHTTPGet(serverUrl.replaceAll("/+$", "") + "/graph/me/" + path, null, false);
    }
}
