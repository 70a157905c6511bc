package com.dortarex.fw.parsers.abs;

import com.google.common.reflect.TypeToken;
import com.dortarex.common.utils.DateUtils;
import com.dortarex.fw.models.abs.BaseWoofModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GeneralParser is a generic base class for parsing models from JSON
 *
 * @param <T> type of the parsed model
 */
public abstract class GeneralParser<T extends BaseWoofModel> {

    // parseToSingle returns a single entity from JSONObject
    public abstract T parseToSingle(JSONObject jo) throws JSONException, InstantiationException, IllegalAccessException;

    // Returns the cached entity with the JSON "id", or creates and caches a new one
    protected T getObjectFromCache(JSONObject jo) throws JSONException {
        T entity = null;
        try {
            // Resolves T from the concrete subclass, e.g. ShopParser yields Shop, so T needs a
            // public no-argument constructor.
            Class<T> entityType = (Class<T>) (Class) new TypeToken<T>(getClass()) {
            }.getRawType();
            // A fresh instance is built on every call, even on a cache hit, only to reach the
            // model's cache.
            T newModel = entityType.newInstance();
            // A missing or non-numeric "id" becomes 0, so all such objects share one cache entry.
            Long id = safeParseLong(jo, "id");
            entity = (T) newModel.getInstanceOfCache().getObjectById(id);
            if (entity == null) {
                entity = newModel;
                entity.setId(id);
                entity.getInstanceOfCache().addObject(entity);
            }
        } catch (Exception e) {
            // Any failure above, including reflection or cache errors, makes this method return
            // null.
            entity = null;
        }
        return entity;
    }

    // parseToList returns a list of entities from String
    public List<T> parseToList(String s) {
        List<T> list = new ArrayList<T>();
        try {
            // Input that is not a JSON array yields an empty list.
            list = this.parseToList(new JSONArray(s));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    // parseToList returns a list of entities from JSONArray
    public List<T> parseToList(JSONArray ja) {
        List<T> list = new ArrayList<T>();
        try {
            // Parsing stops at the first element that fails, and the entities parsed before it are
            // returned.
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jsonBoard = ja.getJSONObject(i);
                T board = parseToSingle(jsonBoard);
                list.add(board);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return list;
    }

    // parseToSingle returns a single entity from String
    public T parseToSingle(String s) {
        T model = null;
        try {
            JSONObject jsonBoard = new JSONObject(s);
            // The result stays null when s is not a JSON object or parsing fails.
            model = parseToSingle(jsonBoard);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return model;
    }

    // safeParseLong returns value of the name. Value is Long
    public Long safeParseLong(JSONObject jo, String name) throws JSONException {
        // The safeParse methods swallow every exception, so a missing key or a value that cannot
        // be converted yields the default set here.
        Long result = 0L;
        try {
            result = jo.getLong(name);
        } catch (Exception e) {
            // result is 0 by default
        }
        return result;
    }

    // safeParseString returns value of the name. Value is String
    public String safeParseString(JSONObject jo, String name) throws JSONException {
        String result = "";
        try {
            result = jo.getString(name);
        } catch (Exception e) {
            // result is empty by default
        }
        return result;
    }

    // safeParseInt returns value of the name. Value is Int
    public Integer safeParseInt(JSONObject jo, String name) throws JSONException {
        Integer result = 0;
        try {
            result = jo.getInt(name);
        } catch (Exception e) {
            // result is 0 by default
        }
        return result;
    }

    // safeParseDouble returns value of the name. Value is Double
    public Double safeParseDouble(JSONObject jo, String name) throws JSONException {
        Double result = 0d;
        try {
            result = jo.getDouble(name);
        } catch (Exception e) {
            // result is 0.0 by default
        }
        return result;
    }

    // safeParseBoolean returns value of the name. Value is Boolean
    public Boolean safeParseBoolean(JSONObject jo, String name) throws JSONException {
        Boolean result = false;
        try {
            result = jo.getBoolean(name);
        } catch (Exception e) {
            // result is false by default
        }
        return result;
    }

    // safeParseDate returns value of the name. Value is Date
    public Date safeParseDate(JSONObject jo, String name) throws JSONException {
        Date result;

        // The defaults differ: a missing key gives new Date(0), the epoch, while a present value
        // that fails to parse gives null.
        if (jo.has(name)) {
            String toParse = jo.getString(name);
            result = null;
            try {
                result = DateUtils.safeParseAnyTime(toParse);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            result = new Date(0);
        }

        return result;

    }

}
