/*
 * Map of picture entries by string key. The constructor starts it as an empty HashMap.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OssPictureMap implements Serializable {
    public Map<String, String> pictures;
    public OssPictureMap(){
        pictures = new HashMap<String, String>();
    }
}
