/*
 * Pages through the services of one category, or of all categories when the category is null,
 * using a cursor. Each reply is a JSON object with a "services" array and an optional "next"
 * string, and both go to onSuccess. The caller passes next back as after to get the following
 * page. The five public methods only choose which of after, position and search text to forward to
 * the private getNext, which builds the query and runs the request through execute.
 */
package com.dortarex.fw.serverapi.service;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.TAction2Params;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.models.ServiceCategory;
import com.dortarex.fw.parsers.ServiceParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGetPagableInCategory extends AbstractServerControllerConnector {

    public ServiceGetPagableInCategory(Context context) {
        super(context);
    }

    /**
     * Sends no cursor, position or text; the only difference from the distance variants is that
     * lat and lng are left out.
     */
    public synchronized void getFirstByRating(ServiceCategory category, TAction2Params<List<Service>, String> onSuccess, TAction<String> onFail) {
        getNext(category, null, null, null, null, onSuccess, onFail);
    }

    /**
     * If either lat or lng is null, getNext drops both, and the request becomes identical to
     * getFirstByRating.
     */
    public synchronized void getFirstByDistance(ServiceCategory category, Double lat, Double lng, TAction2Params<List<Service>, String> onSuccess, TAction<String> onFail) {
        getNext(category, null, lat, lng, null, onSuccess, onFail);
    }

    public synchronized void getNextByRating(ServiceCategory category, String after, TAction2Params<List<Service>, String> onSuccess, TAction<String> onFail) {
        getNext(category, after, null, null, null, onSuccess, onFail);
    }

    /**
     * Unlike getNextByRating, this method also forwards searchText, so the caller must pass the
     * same text on every page to keep paging through one search.
     */
    public synchronized void getNextByDistance(ServiceCategory category, String after, Double lat, Double lng, String searchText, TAction2Params<List<Service>, String> onSuccess, TAction<String> onFail) {
        getNext(category, after, lat, lng, searchText, onSuccess, onFail);
    }

    /**
     * Same request as getFirstByDistance plus search text. It starts a search at the first page,
     * and the next value it returns goes to getNextByDistance along with the same text.
     */
    public synchronized void getSearchInCategory(ServiceCategory category, Double lat, Double lng, String searchText, TAction2Params<List<Service>, String> onSuccess, TAction<String> onFail) {
        getNext(category, null, lat, lng, searchText, onSuccess, onFail);
    }

    /**
     * Each null argument leaves its key out of the query, and the category alone decides the path.
     */
    private synchronized void getNext(final ServiceCategory category, final String after, final Double lat, final Double lng, final String searchText, final TAction2Params<List<Service>, String> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                ParamBuilder param = new ParamBuilder();

                if (after != null) {
                    param.addText("after", after);
                }

                if (searchText != null) {
                    param.addText("text", searchText);
                }

                // lat and lng are sent only as a pair, so a position with only one of them set is
                // ignored rather than sent in part.
                if (lat != null && lng != null) {
                    param.addDouble("lat", lat);
                    param.addDouble("lng", lng);
                }

                RemoteResponseString remoteResponseString;
                if (category != null) {
                    // The category id is appended directly to the path; for example, id 7 gives
                    // "services/categories/7". A null category uses the fixed "all" path instead.
                    remoteResponseString = performHTTPGet("services/categories/"+category.getId(), param);
                } else {
                    remoteResponseString = performHTTPGet("services/categories/all", param);
                }

                if (remoteResponseString.isSuccess()) {

                    String next = null;
                    List<Service> result = new ArrayList<>();

                    // A missing "next" leaves next null. If the body or "services" is missing or
                    // malformed, onSuccess still runs with an empty list; next keeps its value
                    // when only "services" fails.
                    try {
                        JSONObject jo = new JSONObject(remoteResponseString.getMessage());
                        // A null next tells the caller there is no further page. Passing that null
                        // back as after would send no cursor and fetch the first page again.
                        next = jo.has("next") ? jo.getString("next") : null;
                        JSONArray ja = jo.getJSONArray("services");

                        result = new ServiceParser().parseToList(ja.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // onSuccess runs after the try block in every successful case, so a parse
                    // failure reaches the caller as an empty page, never through onFail.
                    onSuccess.execute(result, next);

                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });

    }

}
