/*
 * Builds a ParkEvent by running the same JSON through GalleryImageParser and copying the post's
 * fields. It then adds visibility, event time, invitations and a dog. A missing or null
 * invitations array gives an empty list.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.ParkEvent;
import com.dortarex.fw.models.ParkEventInvitation;
import com.dortarex.fw.parsers.abs.GeneralParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkEventParser extends GeneralParser<ParkEvent> {
	@Override
	public ParkEvent parseToSingle(JSONObject jo) throws JSONException {
		ParkEvent event = getObjectFromCache(jo);

		// Parsing the same object as a post reuses GalleryImageParser's handling of creator,
		// timestamp, counts and likes instead of repeating it here.
		GalleryImage post = new GalleryImageParser().parseToSingle(jo);
		event.setCreator(post.getCreator());
		event.setTimestamp(post.getTimestamp());
		event.setCommentsNumber(post.getCommentsNumber());
		event.setLikeCount(post.getLikeCount());
		event.setTitle(post.getTitle());
		event.setLikedByCurrentUser(post.isLikedByCurrentUser());

		event.setPublic(safeParseBoolean(jo, "is_public"));
		event.setTimeOfEvent(safeParseDate(jo, "time_of_event"));

		if (jo.has("park_event_invitations") && !jo.isNull("park_event_invitations"))
			event.setParkEventInvitations(new ParkEventInvitationParser().parseToList(jo.getJSONArray("park_event_invitations")));
		else
			event.setParkEventInvitations(new ArrayList<ParkEventInvitation>());

		// post.getDog() is non-null only when GalleryImageParser found a non-null dog key.
		Dog d = post.getDog();

		// fall back to a placeholder dog when the post has none
		if (d == null) {
			d = new Dog();
			d.setName("TestDog");
		}

		event.setDog(d);

		return event;
	}
}
