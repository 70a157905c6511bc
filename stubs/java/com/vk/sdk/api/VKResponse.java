// Stand-in for the old VK Android SDK's VKResponse: the answer's JSON and, for typed requests, its parsed model.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {

    public JSONObject json;
    public Object parsedModel;

    VKResponse(JSONObject json, Object parsedModel) {
        this.json = json;
        this.parsedModel = parsedModel;
    }
}
