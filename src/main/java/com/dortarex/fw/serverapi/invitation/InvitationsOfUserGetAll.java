/*
 * Fetches every invitation from the "invitations" endpoint and delivers them as a parsed list, or
 * delivers an error message. The request and the parsing both run inside the Runnable handed to
 * the inherited execute, so the callbacks run wherever execute runs that Runnable.
 */
package com.dortarex.fw.serverapi.invitation;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Invitation;
import com.dortarex.fw.parsers.InvitationParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class InvitationsOfUserGetAll extends AbstractServerControllerConnector
{
    public InvitationsOfUserGetAll(Context context)
    {
        super(context);
    }

    public synchronized void get(final TAction<List<Invitation>> onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                RemoteResponseString res = performHTTPGet("invitations");
                // The response body has two roles: on success it is the JSON handed to
                // InvitationParser, and on failure it is the text given to onFail.
                if(res.isSuccess())
                    onSuccess.execute(new InvitationParser().parseToList(res.getMessage()));
                else
                    onFail.execute(res.getMessage());
            }
        });
    }
}
