/*
 * Builds a GalleryImage post from JSON. It fills counts, title, like flag and time, then nests the
 * creator, dog, comments, liking users and an optional recommendation through their own parsers.
 * Nested objects are parsed only when their keys are present, and user and dog must also be
 * non-null.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryImageParser extends GeneralParser<GalleryImage> {
    @Override
    public GalleryImage parseToSingle(JSONObject jo) throws JSONException {
        GalleryImage image = getObjectFromCache(jo);
        image.setImageURL(safeParseString(jo, "picture_url"));
        image.setLikeCount(safeParseInt(jo, "likes_count"));
        image.setCommentsNumber(safeParseInt(jo, "comments_count"));

        if (jo.has("title")) {
            image.setTitle(safeParseString(jo, "title"));
        }

        image.setLikedByCurrentUser(safeParseBoolean(jo, "is_liked_by_user"));

        image.setTimestamp(safeParseDate(jo, "created_at"));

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

        // The recommendation gets a back reference to this image before it is attached, so each
        // side points at the other.
        if (jo.has("recommendation")) {
            Recommendation recommendation = new RecommendationParser().parseToSingle(jo.getJSONObject("recommendation"));
            if (recommendation != null) {
                recommendation.setPost(image);
                image.setRecommendation(recommendation);
            }
        }

        // Without the key, setIsPickOfTheDay is not called and the field keeps whatever the
        // instance already held.
        if (jo.has("is_pick_of_the_day")) {
            image.setIsPickOfTheDay(safeParseBoolean(jo, "is_pick_of_the_day"));
        }

        return image;
    }
}
