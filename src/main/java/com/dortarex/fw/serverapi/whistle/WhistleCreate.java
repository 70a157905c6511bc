/*
 * Posts a new whistle at the given latitude and longitude, with an optional comment, to /whistle.
 * A successful reply is parsed into one Whistle for onSuccess; otherwise the response message goes
 * to onFail.
 */
package com.dortarex.fw.serverapi.whistle;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Whistle;
import com.dortarex.fw.parsers.WhistleParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class WhistleCreate extends AbstractServerControllerConnector {

	public WhistleCreate(Context context) {
		super(context);
	}
	
	public synchronized void create(final double lat, final double lng, final String comment, final TAction<Whistle> onSuccess, final TAction<String> onFail) {
		execute(new Runnable(){
			public void run() {
				// Build params.
				ParamBuilder params = new ParamBuilder().
						addDouble("lat", lat).addDouble("lng", lng);
				
				// A null comment is left out of the parameters instead of being sent.
				if(comment != null) {
					params.addText("comment", comment);
				}
				
				// Do request.
				RemoteResponseString response = performHTTPPost("/whistle", params);
				
				if(response.isSuccess()) {
					onSuccess.execute(new WhistleParser().parseToSingle(response.getMessage()));
				} else {
					onFail.execute(response.getMessage());
				}
			}
		});
	}
}
