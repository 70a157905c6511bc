/*
 * Reverse-geocodes the last known location from LocManager into a single formatted address string.
 * It sends a GET to the geocode JSON path with the coordinates as latlng and hands the first
 * result's formatted_address to onSuccess; request or parse failures go to onFail.
 */
package com.dortarex.fw.serverapi.outer_apis;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMapsApiGetPlace extends AbstractServerControllerConnector
{
	public GoogleMapsApiGetPlace(Context ctx) {
		super(ctx);
	}
	
	public synchronized void getByLatLng(final TAction<String> onSuccess, final TAction<String> onFail)
	{
		execute(new Runnable()
		{
			@Override
			public void run()
			{
				ParamBuilder params = new ParamBuilder().addBoolean("sensor", true).addText("latlng", LocManager.getInstance().getLastLat()+","+LocManager.getInstance().getLastLon());
				RemoteResponseString rrs = performHTTPGet(toServerUrl("maps/api/geocode/json"), params, false);
				if(rrs.isSuccess())
				{
					try
					{
						JSONObject mRootJO = new JSONObject(rrs.getMessage());
                        JSONArray resultsJA = mRootJO.getJSONArray("results");
                        // When results is empty, neither callback is invoked.
                        if(resultsJA.length() > 0)
                        {
                        	JSONObject addressJO = resultsJA.getJSONObject(0);
                            onSuccess.execute(addressJO.getString("formatted_address"));
                        }
					} catch (Exception e) {
						onFail.execute(""+e.getMessage());
					}
				}
				else
				{
					onFail.execute(rrs.getMessage());
				}
			}
		});
	}
}
