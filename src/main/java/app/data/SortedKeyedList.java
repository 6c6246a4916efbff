/*
 * Holds keyed records in an Apache Commons TreeList and returns that same live list from getList.
 */
package app.data;

import java.util.List;

import org.apache.commons.collections4.list.TreeList;

public class SortedKeyedList<KeyType, ValueType extends KeyedRecord<KeyType>> {
    private TreeList<ValueType> list = new TreeList<ValueType>();

    public List<ValueType> getList() {
        return this.list;
    }
}
