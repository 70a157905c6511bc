/*
 * Redirects the single-path GET of AbstractServerControllerConnector to its three-argument form,
 * with the path made into a full URL by toServerUrl, so every subclass inherits that. The
 * constructor only passes the Context up.
 */
package com.dortarex.fw.serverapi.abs;

import android.content.Context;

/**
 * Base of the Facebook Graph calls. The server setting stands in for the Graph's base; the call
 * carries its own access token, not the app's.
 */
public abstract class AbstractFacebookGraphControllerConnector extends AbstractServerControllerConnector {

    public AbstractFacebookGraphControllerConnector(Context context) {
        super(context);
    }

    @Override
    protected RemoteResponseString performHTTPGet(String path) {
        return performHTTPGet(toServerUrl(path), null, false);
    }
}
