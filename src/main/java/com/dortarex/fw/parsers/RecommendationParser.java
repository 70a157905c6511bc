/*
 * Builds a Recommendation from JSON: timestamp, picture URL, title, subtitle, text, read flag and
 * comment count, all through the inherited safe-parse helpers with no nested objects.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationParser extends GeneralParser<Recommendation>
{
	@Override
	public Recommendation parseToSingle(JSONObject jo) throws JSONException {
		// GalleryImageParser also calls this parser and links the result back to its image through
		// setPost.
		Recommendation recommendation = getObjectFromCache(jo);

		recommendation.setTimestamp(safeParseDate(jo, "created_at"));

		recommendation.setPictureUrl( safeParseString(jo, "picture_url") );

		recommendation.setTitile( safeParseString(jo, "title") );
		recommendation.setSubtitle( safeParseString(jo, "subtitle") );
		recommendation.setText( safeParseString(jo, "text") );
		recommendation.setRead(safeParseBoolean(jo, "is_read"));
		recommendation.setCommentsCount(safeParseInt(jo, "comments_count"));

		return recommendation;
	}
}
