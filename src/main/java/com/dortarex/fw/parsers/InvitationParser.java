/*
 * Builds an Invitation from JSON, with the sender, receiver and dog parsed by nested parsers and
 * the status read as a raw integer.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.Invitation;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationParser extends GeneralParser<Invitation> {
	@Override
	public Invitation parseToSingle(JSONObject jo) throws JSONException {
		Invitation invitation = getObjectFromCache(jo);

		// getJSONObject throws when sender, receiver or dog is missing, so all three are required.
		invitation.setSender( new UserParser().parseToSingle(jo.getJSONObject("sender")) );
		invitation.setReciever( new UserParser().parseToSingle(jo.getJSONObject("receiver")) );
		invitation.setDog( new DogParser().parseToSingle(jo.getJSONObject("dog")) );

		invitation.setStatus( safeParseInt(jo, "status") );

		return invitation;
	}
}
