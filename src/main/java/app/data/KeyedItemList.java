/*
 * Keeps keyed items in two places: an ordered ArrayList for access by position and a HashMap for
 * lookup by key. put is the write path that keeps both in step, and mergeFrom sends another list's
 * items through put in their order. getItems and getIndex return the live internal structures, so
 * edits made through them skip that pairing.
 */
package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class KeyedItemList<KeyType,ValueType extends KeyedItem<KeyType>> implements Serializable {
    private ArrayList<ValueType> items;
    private HashMap<KeyType,ValueType> index;

    public KeyedItemList() {
        this.items = new ArrayList<>();
        this.index = new HashMap<>();
    }

    public boolean hasItem(ValueType item) {
        return items.contains(item);
    }

    public boolean hasKey(KeyType key) {
        return index.containsKey(key);
    }

    public ValueType getItem(int index) {
        if(index < items.size() && index >= 0)
            return items.get(index);
        else return null;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public ArrayList<ValueType> getItems() {
        return items;
    }

    public HashMap<KeyType,ValueType> getIndex() {
        return index;
    }

    /**
     * Null is rejected with false; otherwise the result is true. If key K sits at position 2, the
     * old item is removed and the new one is inserted at 2, so order and size stay the same.
     */
    public boolean put(ValueType item) {
        if(item == null)
            return false;

        if(index.containsKey(item.getKey())) {
            // An item with the same key takes over the old item's position
            ValueType old = index.remove(item.getKey());
            int index = items.indexOf(old);
            items.remove(old);
            items.add(index,item);
        } else
            items.add(item);
        index.put(item.getKey(), item);
        return true;
    }

    public void mergeFrom(KeyedItemList<KeyType,ValueType> list) {
        if(list == null)
            return;

        for(ValueType item : list.getItems())
            put(item);
    }

    public int size() {
        // Counts distinct keys from the map, which put keeps equal to the list length.
        return index.size();
    }

    public Collection<ValueType> getValues() {
        return index.values();
    }

    public KeyedItemList(int size) {
        this.items = new ArrayList<>(size);
        this.index = new HashMap<>(size);
    }
}
