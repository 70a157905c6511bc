/*
 * Sends a bodiless post for one Poisoner, addressed by its id, and on success toggles that
 * object's liked flag in place before signalling the caller. On failure only the response message
 * is passed on. No like state is sent, so the same call serves both thanking and unthanking.
 */
package com.dortarex.fw.serverapi.poisoner;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Poisoner;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class PoisonerSendThnakYou extends AbstractServerControllerConnector {

    public PoisonerSendThnakYou(Context context) {
        super(context);
    }

    public synchronized void thanksUnthanks(final Poisoner poisoner, final Action onSuccess, final TAction<String> onFail) {

        execute(new Runnable() {
            @Override
            public void run() {

                // The path is built from poisoner's id, so a null poisoner makes the Runnable
                // throw before any request is sent.
                RemoteResponseString remoteResponseString = performHTTPPost("poisoners/" + poisoner.getId());

                // On any success the local flag flips, as the server's thanks does. It is set
                // before onSuccess, so the callback already sees it.
                if (remoteResponseString.isSuccess()) {
                    poisoner.setDidLikeByUser(!poisoner.isDidLikeByUser());
                    onSuccess.execute();
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}
