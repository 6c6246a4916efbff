/*
 * Collects the column definitions for one table and turns them into a CREATE TABLE statement.
 * build sorts the columns into an auto-increment column and plain primary-key columns, then calls
 * buildCreateSql and caches the result, so addColumns has to come before build and getCreateSql
 * returns null until build has run.
 */
package permission;

import java.util.Iterator;

import app.data.KeyedItem;
import app.data.KeyedItemList;
import app.util3.CollectionUtil;

public class Table implements KeyedItem<String> {
    public final String name;
    //columns and constraints
    private KeyedItemList<String, Column> columns;
    //primary keys
    private KeyedItemList<String, Column> primaryKeys;
    private Column autoIncrementColumn;
    private String createSql;
    public Table(String name, Column... columns) {
        this.name = name;
        this.columns = CollectionUtil.toKeyedMap(columns);
    }

    /**
     * Each column is written with a trailing comma. With plain primary keys a PRIMARY KEY clause
     * follows and its own last comma is cut; otherwise the final column's comma is cut. Columns a
     * INTEGER and b text NOT NULL, with a as primary key, give CREATE TABLE `t` ( `a` INTEGER,`b`
     * text NOT NULL,PRIMARY KEY (a));.
     */
    public String buildCreateSql(Table table) {
        if (table.autoIncrementColumn != null && !table.primaryKeys.isEmpty()) {
            throw new AutoIncrementConflictException(table);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE `" + table.name + "` ( ");
            Iterator iterator = table.columns.getItems().iterator();

            Column column;
            while(iterator.hasNext()) {
                column = (Column)iterator.next();
                // An auto-increment column ignores its declared type and other flags and is
                // written as INTEGER PRIMARY KEY AUTOINCREMENT.
                if (column.constraints.hasKey(ColumnConstraint.AutoIncrementPrimaryKey.value)) {
                    builder.append("`" + column.name + "` INTEGER PRIMARY KEY AUTOINCREMENT,");
                } else {
                    builder.append("`" + column.name + "` " + column.type);
                    if (column.constraints.hasItem(ColumnConstraint.NotNull)) {
                        builder.append(" NOT NULL");
                    }

                    if (column.constraints.hasItem(ColumnConstraint.Unique)) {
                        builder.append(" UNIQUE");
                    }

                    builder.append(",");
                }
            }

            if (!table.primaryKeys.isEmpty() && table.autoIncrementColumn == null) {
                builder.append("PRIMARY KEY (");
                iterator = table.primaryKeys.getItems().iterator();

                while(iterator.hasNext()) {
                    column = (Column)iterator.next();
                    builder.append(column.name + ",");
                }

                builder.delete(builder.length() - 1, builder.length());
                builder.append(")");
            } else {
                builder.delete(builder.length() - 1, builder.length());
            }

            builder.append(");");
            return builder.toString();
        }
    }
    public void addColumns(Column... columns) {
        this.columns.mergeFrom(CollectionUtil.toKeyedMap(columns));
    }

    public String getCreateSql() {
        return createSql;
    }

    public String getKey() {
        return name;
    }

    public String build() {
        // The primary keys are collected again on every build.
        this.primaryKeys = new KeyedItemList();
        Iterator iterator = this.columns.getItems().iterator();

        while(iterator.hasNext()) {
            Column column = (Column)iterator.next();
            // AutoIncrementPrimaryKey is tested first, so a column carrying both flags counts only
            // as auto-increment.
            if (column.constraints.hasKey(ColumnConstraint.AutoIncrementPrimaryKey.value)) {
                autoIncrementColumn = column;
            } else if (column.constraints.hasKey(ColumnConstraint.PrimaryKey.value)) {
                primaryKeys.put(column);
            }
        }

        createSql = buildCreateSql(this);
        return createSql;
    }

    public String toString() {
        return name;
    }
}
