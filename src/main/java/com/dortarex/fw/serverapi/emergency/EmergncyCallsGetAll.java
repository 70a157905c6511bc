/*
 * Fetches the emergency-calls list from the server inside a Runnable passed to the inherited
 * execute. Only when the response reports success does it hand the raw message text to the
 * EmergencyCallsManager singleton. A failed request has no callback and leaves the manager
 * untouched.
 */
package com.dortarex.fw.serverapi.emergency;

import android.content.Context;

import com.dortarex.fw.managers.EmergencyCallsManager;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class EmergncyCallsGetAll extends AbstractServerControllerConnector
{
    public EmergncyCallsGetAll(Context context)
    {
        super(context);
    }

    public synchronized void get()
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                RemoteResponseString responseString = performHTTPGet("/emergency_calls");

                // The body is stored as an unparsed JSON string, and the manager's setter is
                // called only on success.
                if (responseString.isSuccess())
                    EmergencyCallsManager.getInstance().setEmeregencyCallsJSON(responseString.getMessage());
            }
        });
    }
}
