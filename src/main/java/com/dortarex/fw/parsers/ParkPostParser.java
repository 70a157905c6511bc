/*
 * Builds a ParkPost with the same field handling as GalleryImageParser: counts, title, like flag
 * and time, then creator, dog, comments and liking users through nested parsers. It reads no
 * recommendation or pick-of-the-day fields.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.ParkPost;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkPostParser extends GeneralParser<ParkPost> {
	@Override
	public ParkPost parseToSingle(JSONObject jo) throws JSONException {
		ParkPost image = getObjectFromCache(jo);
		image.setImageURL(safeParseString(jo, "picture_url"));
		image.setLikeCount(safeParseInt(jo, "likes_count"));
		image.setCommentsNumber(safeParseInt(jo, "comments_count"));

		if (jo.has("title")) {
			image.setTitle(safeParseString(jo, "title"));
		}


		image.setLikedByCurrentUser(safeParseBoolean(jo, "is_liked_by_user"));

		image.setTimestamp(safeParseDate(jo, "created_at"));

		// user and dog need both has and isNull checks because getJSONObject throws on a JSON
		// null. comments and likes only check that the key is present.
		if (jo.has("user") && !jo.isNull("user")) {
			image.setCreator(new UserParser().parseToSingle(jo.getJSONObject("user")));
		}
		if (jo.has("dog") && !jo.isNull("dog")) {
			image.setDog(new DogParser().parseToSingle(jo.getJSONObject("dog")));
		}

		if (jo.has("comments")) {
			image.setComments(new CommentParser().parseToList(jo.getJSONArray("comments")));
		}

		if (jo.has("likes")) {
			image.setLikeUsers(new UserParser().parseToList(jo.getJSONArray("likes")));
		}

		return image;
	}
}
