/*
 * Timestamped orientation state, created by Session2.setState with the ms elapsed since session
 * start; toJson writes the timestamp and the state's enum ordinal under keys returned by Edit.I
 * and HRDParameters.I.
 */
package com.appsee;

import org.jcodec.Edit;
import org.jcodec.HRDParameters;
import org.json.JSONException;
import org.json.JSONObject;

class StateChange {
    Property state;
    private long timestamp;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(Edit.I(""), getTimestamp());
        json.put(HRDParameters.I(""), this.state.ordinal());
        return json;
    }

    public Property getState() {
        return this.state;
    }

    public StateChange(long timestamp, Property state) {
        this.timestamp = timestamp;
        this.state = state;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setState(Property state) {
        this.state = state;
    }
}
