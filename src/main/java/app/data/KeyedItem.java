/*
 * Contract for serializable items that expose a key used for indexing.
 */
package app.data;

import java.io.Serializable;

public interface KeyedItem<KeyType> extends Serializable {
    KeyType getKey();
}
