/*
 * Builds a ServiceCategory from JSON by setting its name and code strings on the instance returned
 * by getObjectFromCache.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.ServiceCategory;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCategoryParser extends GeneralParser<ServiceCategory> {
	@Override
	public ServiceCategory parseToSingle(JSONObject jo) throws JSONException {
		ServiceCategory category = getObjectFromCache(jo);

		category.setName(safeParseString(jo, "name"));
		category.setCode(safeParseString(jo, "code"));

		return category;
	}
}
