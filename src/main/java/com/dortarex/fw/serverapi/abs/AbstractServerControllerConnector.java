/*
 * Passes the Android Context to FlavourBaseAbstractServerControllerConnector and adds nothing
 * else; request classes such as BreedGetAll extend it.
 */
package com.dortarex.fw.serverapi.abs;

import android.content.Context;

import com.dortarex.flavor_base.fw.serverapi.abs.FlavourBaseAbstractServerControllerConnector;

/**
 * AbstractServerControllerConnector connects app to server
 */
public class AbstractServerControllerConnector extends FlavourBaseAbstractServerControllerConnector {

    public AbstractServerControllerConnector(Context context) {
        super(context);
    }

}
