/*
 * Serializable message that pairs an action string with a HashMap of named objects, which a sender
 * puts in and a receiver reads back by key.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EventMessage implements Serializable {
    private String action;

    private Map<String, Object> objects = new HashMap<String, Object>();

    public boolean containsKey(String key) {
        return objects.containsKey(key);
    }

    public Object getObject(String key) {
        // This returns null both for an absent key and for a key stored with a null value, and
        // only containsKey tells the two apart.
        if (containsKey(key)) {
            return objects.get(key);
        }
        return null;
    }

    public void putObject(String key, Object o) {
        objects.put(key, o);
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

}
