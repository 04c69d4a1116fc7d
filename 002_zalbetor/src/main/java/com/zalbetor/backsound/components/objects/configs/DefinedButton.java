package com.zalbetor.backsound.components.objects.configs;

import org.json.JSONObject;

/**
 * A button of the playing queue defined in the config: a title, a mode ("playnow") and its item
 * (for "playnow" the song's path inside the music folder)
 */
public class DefinedButton {

    private final String title;
    private final String mode;
    private final Object item;

    public DefinedButton(JSONObject json) {
        title = json.optString("title", "");
        mode = json.optString("mode", "");
        item = json.opt("item");
    }

    public String getTitle() {
        return title;
    }

    public String getMode() {
        return mode;
    }

    public Object getItem() {
        return item;
    }

    /* JSON IO-----------------------------------------------------------------------------------------------------*/
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("mode", mode);
        json.put("item", item);
        return json;
    }
}
