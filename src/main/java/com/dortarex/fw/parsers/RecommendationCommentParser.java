/*
 * Builds a RecommendationComment from JSON the same way CommentParser builds a Comment: text from
 * the comment field, the author via UserParser, and the created_at time.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.RecommendationComment;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationCommentParser extends GeneralParser<RecommendationComment>
{
	@Override
	public RecommendationComment parseToSingle(JSONObject jo) throws JSONException, InstantiationException, IllegalAccessException
	{
		RecommendationComment comment = getObjectFromCache(jo);

		comment.setText( safeParseString(jo, "comment") );
		// A missing user makes getJSONObject throw, which fails the whole comment.
		comment.setUser( new UserParser().parseToSingle(jo.getJSONObject("user")) );
		comment.setTimestamp(safeParseDate(jo, "created_at"));

		return comment;
	}
}
