/*
 * Builds a Comment from JSON: the text from the comment field, the creation time, and the author
 * parsed by a nested UserParser.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.Comment;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends GeneralParser<Comment>
{
	@Override
	public Comment parseToSingle(JSONObject jo) throws JSONException, InstantiationException, IllegalAccessException {
		Comment comment = getObjectFromCache(jo);

		comment.setText( safeParseString(jo, "comment") );
		// getJSONObject throws JSONException when user is absent or not an object, so each comment
		// JSON must carry its author.
		comment.setUser( new UserParser().parseToSingle(jo.getJSONObject("user")) );
		comment.setTimestamp(safeParseDate(jo, "created_at"));

		return comment;
	}
}
