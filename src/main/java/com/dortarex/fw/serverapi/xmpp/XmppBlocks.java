/*
 * Keeps the block lists in UserManager in step with the server. It fetches either the users
 * blocked by the current user or the users who blocked them, and adds or removes one user with a
 * POST or DELETE to xmpp/blocked. Each request runs in a Runnable passed to execute. UserManager's
 * lists change only after a successful response, and before the caller's callback runs.
 */
package com.dortarex.fw.serverapi.xmpp;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.parsers.UserParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.List;

public class XmppBlocks extends AbstractServerControllerConnector {

	public XmppBlocks(Context context) {
		super(context);
	}
	
	public synchronized void getAllXmppBlockedUsersUsers(final boolean isBlockedMe) {
		// Overload with no-op callbacks, for refreshing the list stored in UserManager when the
		// caller needs no result.
		getAllXmppBlockedUsersUsers(isBlockedMe, new TAction<List<User>>() { public void execute(List<User> param) {}}, new TAction<String>() { public void execute(String param) {} });
	}
	
	public synchronized void getAllXmppBlockedUsersUsers(final boolean isBlockedMe, final TAction<List<User>> onSuccess, final TAction<String> onFail) {
		execute(new Runnable() {
			public void run() {
				
				// Do request.
				RemoteResponseString response = performHTTPGet("xmpp/" + (isBlockedMe ? "blocked_me" : "blocked"));
				
				if(response.isSuccess()) {
					List<User> result = new UserParser().parseToList(response.getMessage());
					
					// The parsed list is stored in the UserManager list that matches the request
					// type before onSuccess receives it.
					if(isBlockedMe) {
						UserManager.getInstance().setUsersBlockedMe(result);
					} else {
						UserManager.getInstance().setUsersIveBlocked(result);
					}
					
					onSuccess.execute(result);
				} else {
					onFail.execute(response.getMessage());
				}
			}
		});
	}
	
	public synchronized void block(final User user, final Action onSuccess, final TAction<String> onFail) {
		execute(new Runnable() {
			public void run() {
				// Build params.
				ParamBuilder params = new ParamBuilder();

				// A null user sends the request without a user_id parameter.
				if(user != null) {
					params.addLong("user_id", user.getId());
				}
				
				
				// Do request.
				RemoteResponseString response = performHTTPPost("xmpp/blocked", params);
				
				if(response.isSuccess()) {
					// The local list is changed only after the server accepts the block; after a
					// failure it is left as it was.
					UserManager.getInstance().getUsersIveBlocked().add(user);
					
					onSuccess.execute();
				} else {
					onFail.execute(response.getMessage());
				}
			}
		});
	}
	
	public synchronized void unblock(final User user, final Action onSuccess, final TAction<String> onFail) {
		execute(new Runnable() {
			public void run() {
				// Build params.
				ParamBuilder params = new ParamBuilder();

				if(user != null) {
					params.addLong("user_id", user.getId());
				}
				
				
				// Do request.
				RemoteResponseString response = performHTTPDelete("xmpp/blocked/", params);
				
				if(response.isSuccess()) {
					// List.remove uses User.equals, so the user passed in must equal an entry for
					// the local list to shrink.
					UserManager.getInstance().getUsersIveBlocked().remove(user);
					
					onSuccess.execute();
				} else {
					onFail.execute(response.getMessage());
				}
			}
		});
	}
	
}
