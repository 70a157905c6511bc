/*
 * Requests the user's friends from the Graph connector, with the picture field and the caller's
 * Facebook access token in the query string. On success it only writes a debug log; the response
 * body is not parsed here and neither callback is invoked.
 */
package com.dortarex.fw.serverapi.facebookGraphApi;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.abs.AbstractFacebookGraphControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class GetFriends extends AbstractFacebookGraphControllerConnector
{
    public GetFriends(Context context)
    {
        super(context);
    }

    public synchronized void get(final String facebookToken, final TAction<List<User>> onSuccess,
                                 final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The token is concatenated as given with no encoding, and the relative path has
                // no leading slash.
                RemoteResponseString responseString = performHTTPGet("friends" +
                        "?fields=picture&access_token=" + facebookToken);

                if (responseString.isSuccess())
                {
                    RLog.d("ok", "ok");
                }
            }
        });
    }
}
