/*
 * Builds a ParkEventInvitation from JSON, handling a null status, dog or user separately.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.ParkEventInvitation;
import com.dortarex.fw.models.enums.InvitationStatus;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkEventInvitationParser extends GeneralParser<ParkEventInvitation> {
	@Override
	public ParkEventInvitation parseToSingle(JSONObject jo) throws JSONException {

		ParkEventInvitation invitation = getObjectFromCache(jo);

		// A null or missing status defaults to INVITATION_TYPE_ACCEPTED (3). For example, status 2
		// stays 2 and status null becomes 3.
		if (!jo.isNull("status"))
			invitation.setStatus(safeParseInt(jo, "status"));
		else
			invitation.setStatus(InvitationStatus.INVITATION_TYPE_ACCEPTED);

		// isNull is also true for a missing key, so an absent dog or user is skipped rather than
		// making getJSONObject throw.
		if (!jo.isNull("dog"))
			invitation.setDog(new DogParser().parseToSingle(jo.getJSONObject("dog")));

		if (!jo.isNull("user"))
			invitation.setUser(new UserParser().parseToSingle(jo.getJSONObject("user")));

		return invitation;
	}
}
