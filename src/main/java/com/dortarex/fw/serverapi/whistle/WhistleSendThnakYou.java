package com.dortarex.fw.serverapi.whistle;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Whistle;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class WhistleSendThnakYou extends AbstractServerControllerConnector {

	public WhistleSendThnakYou(Context context) {
		super(context);
	}
	
	/**
	 * Sends a POST to whistle/<id> with no parameters. On success the local model's liked flag
	 * flips before onSuccess runs. On failure the model is left untouched.
	 */
	public synchronized void thanksUnthanks(final Whistle whistle, final Action onSuccess, final TAction<String> onFail) {
		execute(new Runnable(){
			public void run() {
				// Do request.
				RemoteResponseString response = performHTTPPost("whistle/" + whistle.getId());
				
				if(response.isSuccess()) {
					whistle.setDidLikeByUser(!whistle.isDidLikeByUser());
					onSuccess.execute();
				} else {
					onFail.execute(response.getMessage());
				}	
			}
		});
	}
}
