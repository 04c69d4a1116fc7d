package com.zalbetor.backsound.components.network;

import org.json.JSONObject;

/**
 * A server command for the NetQueue: the JSON payload sent to one section (route) of the server
 */
public class JSONQueueItem extends NetQueueItem {
    private final JSONObject json;
    private final String section;

    /**
     * @param json The payload, sent as ?json=
     * @param raiser Who gets the reply
     * @param section The server route, e.g. "songs/get_path"
     */
    public JSONQueueItem(JSONObject json, NetQueueListener raiser, String section) {
        super(null, raiser);
        this.json = json;
        this.section = section;
    }

    public JSONObject getJSON() {
        return json;
    }

    public String getSection() {
        return section;
    }
}
