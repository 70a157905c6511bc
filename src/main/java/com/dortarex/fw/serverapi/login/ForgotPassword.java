/*
 * Sends a password-reset request for an email address to the server and reports the outcome
 * through one of two no-argument callbacks. The request is built and posted inside a Runnable
 * handed to execute.
 */
package com.dortarex.fw.serverapi.login;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class ForgotPassword extends AbstractServerControllerConnector {
    public ForgotPassword(Context ctx) {
        super(ctx);
    }

    public synchronized void send(final String email, final Action onSuccess, final Action onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                ParamBuilder pm = new ParamBuilder();
                pm.addText("email", email);
                RemoteResponseString rrs = performHTTPPost("forgot_password",pm);
                // Only the success flag of the response is used; the reply message is not passed
                // to onFail.
                if(rrs.isSuccess()) onSuccess.execute();
                else onFail.execute();
            }
        });
    }
}
