/*
 * Keeps keyed records in an Apache Commons TreeList for access by position and in a HashMap for
 * lookup by key, and put and remove update both. The list stays in insertion order and is not
 * sorted by any comparison. A put with a key that already exists keeps that key's position.
 */
package app.data;

import java.util.HashMap;

import org.apache.commons.collections4.list.TreeList;

public class SortedKeyedCache<KeyType, ValueType extends KeyedRecord<KeyType>> {
    private HashMap<KeyType, ValueType> index;
    private TreeList<ValueType> list;

    public SortedKeyedCache() {
        list = new TreeList<ValueType>();
        index = new HashMap<KeyType, ValueType>();
    }

    public boolean containsKey(KeyType key) {
        return index.containsKey(key);
    }

    public ValueType get(int index) {
        if (index < list.size() && index >= 0)
            return list.get(index);
        else return null;
    }

    public TreeList<ValueType> getList() {
        return this.list;
    }

    /**
     * Null returns false. The old record is found in the list with indexOf, which compares with
     * equals.
     */
    public boolean put(ValueType item) {
        if (item == null)
            return false;

        if (index.containsKey(item.getKey())) {
            // An item with the same key takes over the old item's position
            ValueType old = index.remove(item.getKey());
            int index = list.indexOf(old);
            list.remove(old);
            list.add(index, item);
        } else
            list.add(item);

        index.put(item.getKey(), item);
        return true;
    }

    /**
     * Returns the removed record, or null when the key is absent; in that case the list is left as
     * it is.
     */
    public synchronized ValueType remove(KeyType key) {
        ValueType value = index.remove(key);
        if(value != null)
            list.remove(value);
        return value;
    }

    public int size() {
        return index.size();
    }

    /**
     * Only the map is presized, since TreeList takes no capacity.
     */
    public SortedKeyedCache(int size) {
        list = new TreeList<ValueType>();
        index = new HashMap<KeyType, ValueType>(size);
    }
}
