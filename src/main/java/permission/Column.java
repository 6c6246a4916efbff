/*
 * Describes one table column by its name, its SQL type text and a set of ColumnConstraint flags
 * keyed by bit value, which Table queries when it builds CREATE TABLE SQL; both key and string
 * form are the name.
 */
package permission;

import app.data.KeyedItem;
import app.data.KeyedItemList;
import app.util3.CollectionUtil;

public class Column implements KeyedItem<String> {
    public final String name;
    public final String type;
    public final KeyedItemList<Integer, ColumnConstraint> constraints;

    public Column(String name, String type, ColumnConstraint... constraints) {
        this.name = name;
        this.type = type;
        this.constraints = CollectionUtil.toKeyedMap(constraints);
    }

    public String getKey() {
        return name;
    }

    public String toString() {
        return name;
    }
}
