/*
 * Named collection of Table objects keyed by table name; the name can be changed, and
 * PrinterDatabase uses it as the SQLite file name.
 */
package permission;

import app.data.KeyedItemList;
import app.util3.CollectionUtil;

public class TableSchema {
    private KeyedItemList<String, Table> tables;
    private String name;
    public TableSchema(String name, Table... tables) {
        this.name = name;
        this.tables = CollectionUtil.toKeyedMap(tables);
    }

    public String getName() {
        return name;
    }


    public KeyedItemList<String, Table> getTables() {
        return tables;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
