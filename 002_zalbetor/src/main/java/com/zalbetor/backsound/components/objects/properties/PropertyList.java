package com.zalbetor.backsound.components.objects.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered key/value list of a server reply (old PHP reply format); keys keep the order they came in
 */
public class PropertyList {
    private final ArrayList<PropertyItem> items;

    public PropertyList() {
        items = new ArrayList<PropertyItem>();
    }

    /** Adds the item, or replaces the value of an item with the same key */
    public void add(PropertyItem item) {
        if (item == null || item.getKey() == null) {
            return;
        }
        remove(item.getKey());
        items.add(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean containsKey(String key) {
        return indexOf(key) != -1;
    }

    public String getProperty(String key) {
        int idx = indexOf(key);
        return idx == -1 ? null : items.get(idx).getValue();
    }

    public void remove(String key) {
        int idx = indexOf(key);
        if (idx != -1) {
            items.remove(idx);
        }
    }

    /** The keys in the order they were added */
    public List<String> stringPropertyNames() {
        List<String> rez = new ArrayList<String>();
        for (PropertyItem pi : items) {
            rez.add(pi.getKey());
        }
        return rez;
    }

    private int indexOf(String key) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
