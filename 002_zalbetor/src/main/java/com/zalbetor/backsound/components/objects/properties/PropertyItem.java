package com.zalbetor.backsound.components.objects.properties;

/**
 * One key/value pair of a server reply (old PHP reply format)
 */
public class PropertyItem {
    private final String key;
    private String value;

    public PropertyItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
