/*
 * Callback for request replies; NetQueue calls the JSONObject form, casting null to select that
 * overload.
 */
package com.zalbetor.backsound.components.network;

import com.zalbetor.backsound.components.objects.properties.PropertyList;
import org.json.JSONObject;

/**
 * The main listener interface
 */
public interface NetQueueListener {
    public void gotResult(PropertyList result);
    public void gotResult(JSONObject result);
}
