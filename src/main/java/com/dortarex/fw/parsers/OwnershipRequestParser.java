/*
 * Builds an OwnershipRequest from JSON, with the user and the dog parsed by nested parsers plus an
 * integer status.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.OwnershipRequest;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnershipRequestParser extends GeneralParser<OwnershipRequest> {
	@Override
	public OwnershipRequest parseToSingle(JSONObject jo) throws JSONException {
		OwnershipRequest ownershipRequest = getObjectFromCache(jo);

		// Both nested objects are fetched with getJSONObject, which throws when either key is
		// missing.
		ownershipRequest.setUser(new UserParser().parseToSingle(jo.getJSONObject("user")));
		ownershipRequest.setDog(new DogParser().parseToSingle(jo.getJSONObject("dog")));
		ownershipRequest.setStatus(safeParseInt(jo, "status"));

		return ownershipRequest;
	}
}
