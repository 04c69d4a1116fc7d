/*
 * Minimal Swing Action that holds only a name, returned by getValue(Action.NAME). Storing values,
 * setEnabled and listener registration do nothing, and subclasses supply actionPerformed.
 */
package com.zalbetor.backsound.components;

import java.beans.PropertyChangeListener;

import javax.swing.Action;

public abstract class UIAction implements Action {
    private String name;

    public UIAction(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public Object getValue(String key) {
        if (key.equals(Action.NAME)) {
            return name;
        }
        return null;
    }

    public void putValue(String key, Object value) {
    }

    public void setEnabled(boolean b) {
    }

    /**
     * Passes null to isEnabled(Object), so overriding that method is the only way to change
     * enablement.
     */
    public final boolean isEnabled() {
        return isEnabled(null);
    }

    public boolean isEnabled(Object o) {
        return true;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }
}
