/*
 * Sends a status change for one invitation to the server and reports the outcome through
 * callbacks. The work is wrapped in a Runnable handed to the inherited execute. That Runnable
 * performs an HTTP POST and then calls onSuccess or onFail depending on the response.
 */
package com.dortarex.fw.serverapi.invitation;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Invitation;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class InvitationsOfUserChangeStatus extends AbstractServerControllerConnector
{
    public InvitationsOfUserChangeStatus(Context context)
    {
        super(context);
    }

    public synchronized void change(final Invitation invitation, final Integer status, final TAction<Integer> onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The invitation id forms the request path, and the Integer status is sent as the
                // text parameter "status"; a null status would be sent as the string "null" by
                // String.valueOf.
                RemoteResponseString res = performHTTPPost("invitations/" + invitation.getId(), new ParamBuilder().addText("status", String.valueOf(status)));
                // On success the caller gets back the status it sent, not anything read from the
                // response body.
                if(res.isSuccess())
                    onSuccess.execute(status);
                else
                    onFail.execute(res.getMessage());
            }
        });
    }
}
