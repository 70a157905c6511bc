/*
 * Fetches every service category from "services/categories" with no parameters. It hands the
 * parsed ServiceCategory list to onSuccess, or the response message to onFail. The ids of these
 * categories are what the paged category request puts into its path.
 */
package com.dortarex.fw.serverapi.service;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.ServiceCategory;
import com.dortarex.fw.parsers.ServiceCategoryParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class ServiceCategoriesGetAll extends AbstractServerControllerConnector {

    public ServiceCategoriesGetAll(Context context) {
        super(context);
    }

    public synchronized void get(final TAction<List<ServiceCategory>> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString remoteResponseString = performHTTPGet("services/categories");

                if (remoteResponseString.isSuccess()) {
                    // The whole body is parsed as a list here, whereas the paged category endpoint
                    // wraps its list in an object with "services" and "next".
                    onSuccess.execute(new ServiceCategoryParser().parseToList(remoteResponseString.getMessage()));
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }

}
