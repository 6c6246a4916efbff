/*
 * Persists known printers in one SQLite table whose CREATE TABLE text is generated at class load
 * from Table and Column definitions. queryPrinters rebuilds PrinterDevice objects from the rows,
 * and savePrinters replaces every row in a transaction and then hands a fresh query to
 * PrinterManager. setContext has to run before the first access, because the lazily created helper
 * passes the static context to SQLiteOpenHelper.
 */
package permission;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvonex.supercarstore.printer.ContentPrinter;
import com.jalvonex.supercarstore.printer.PrinterDevice;
import com.jalvonex.supercarstore.printer.PrinterManager;

import java.util.ArrayList;
import java.util.List;

import app.data.SortedKeyedCache;

public class PrinterDatabase extends SQLiteOpenHelper {
    private static PrinterDatabase instance;
    private static Context context;
    private static final Table printersTable = new Table("printers");
    private static final Column macColumn = new Column("mac","varchar(50)",ColumnConstraint.NotNull,ColumnConstraint.PrimaryKey);
    private static final Column deviceNameColumn = new Column("device_ame","varchar(128)");
    private static final Column uuidColumn = new Column("uuid_string","varchar(512)");
    private static final Column userDefineNameColumn = new Column("user_define_name","varchar(256)");
    private static final Column printCountColumn = new Column("print_count","bigint(20)");
    private static final Column isUsingColumn = new Column("is_using","bit(1)");
    private static final Column paperColumn = new Column("paper", "INTEGER");
    private static TableSchema schema;
    static {
        // mac is the only primary-key column and no column is auto-increment, so build appends
        // PRIMARY KEY (mac); build must run here because onCreate reads the cached SQL.
        printersTable.addColumns(paperColumn, macColumn, deviceNameColumn, userDefineNameColumn, printCountColumn, isUsingColumn, uuidColumn);
        printersTable.build();
        schema = new TableSchema("printers", printersTable);
    }

    /**
     * The schema name, printers, becomes the database file name.
     */
    private PrinterDatabase(String schemaName) {
        super(context, schemaName, null, 1);
        schema.setName(schemaName);
    }

    /**
     * Saving an empty list deletes every row and refreshes PrinterManager with an empty cache.
     */
    public static void clear(){
        savePrinters(new ArrayList<PrinterDevice>());
    }
    private static synchronized PrinterDatabase getInstance() {
        String newerSchemaName = schema.getName();
        if (instance == null || !schema.getName().equals(newerSchemaName)) {
            instance = new PrinterDatabase(newerSchemaName);
        }
        return instance;
    }

    public static void setContext(Context context){
        PrinterDatabase.context = context;
    }

    /**
     * Table.toString returns the table name, so this reads SELECT * FROM `printers` ;.
     */
    private static final String selectAllSql = "SELECT * FROM `" + printersTable + "` ;";
    /**
     * Reads every row into a cache sized to the row count; a nonzero is_using means enabled, and
     * the paper code goes through PaperWidth.fromCode. These column-to-field pairings mirror the
     * ones written in savePrinters and must change together.
     */
    public static SortedKeyedCache<String, PrinterDevice> queryPrinters() {
        SQLiteDatabase db = getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectAllSql, null);
        int count = cursor.getCount();
        SortedKeyedCache<String, PrinterDevice> list = new SortedKeyedCache<String, PrinterDevice>(count);
        while (cursor.moveToNext()) {
            String serial = cursor.getString(cursor.getColumnIndex(macColumn.name));
            String label = cursor.getString(cursor.getColumnIndex(deviceNameColumn.name));
            String address = cursor.getString(cursor.getColumnIndex(userDefineNameColumn.name));
            String name = cursor.getString(cursor.getColumnIndex(uuidColumn.name));
            int paperType = cursor.getInt(cursor.getColumnIndex(paperColumn.name));
            int printCount = cursor.getInt(cursor.getColumnIndex(printCountColumn.name));
            boolean enable = cursor.getInt(cursor.getColumnIndex(isUsingColumn.name)) > 0;
            list.put(new PrinterDevice(ContentPrinter.PaperWidth.fromCode(paperType)
                    , name, label, address, printCount, serial, enable));

        }
        cursor.close();
        return list;
    }
    /**
     * Column.toString returns the name, so this is mac = ? .
     */
    private static final String whereMacClause = macColumn + " = ? ";
    /**
     * Deletes every row, then for each printer updates the row with its serial or inserts one if
     * none matched. Because the table starts empty, an update matches only when an earlier printer
     * in the same list had that serial, and the later entry then overwrites it.
     */
    public static synchronized boolean savePrinters(List<PrinterDevice> printers) {
        boolean saveSucceed = true;
        SQLiteDatabase db = null;
        try {
            db = getInstance().getWritableDatabase();
            db.beginTransaction();
            //delete all
            db.delete(printersTable.name, null, null);
            for (PrinterDevice printer : printers) {
                ContentValues values = new ContentValues();
                values.put(macColumn.name, printer.getSerial());
                values.put(deviceNameColumn.name, printer.getLabel());
                values.put(userDefineNameColumn.name, printer.getAddress());
                values.put(printCountColumn.name, printer.getCopies());
                // Stored from a boolean; queryPrinters reads it back as an integer greater than
                // zero.
                values.put(isUsingColumn.name, printer.isEnabled());
                values.put(uuidColumn.name, printer.getName());
                values.put(paperColumn.name, printer.getType().code);
                Table table = printersTable;
                int count = db.update(table.name, values, whereMacClause, new String[]{printer.getSerial()});
                if (count == 0) {
                    db.insert(table.name, null, values);
                }
            }
            // Without this mark, endTransaction rolls back the delete and all writes, so the
            // previous rows stay in place.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            saveSucceed = false;
            e.printStackTrace();
        } finally {
            if(db != null){
                db.endTransaction();
                db.close();
            }
        }

        // Refreshes PrinterManager from a new query whether or not the save succeeded.
        PrinterManager.refreshPrinters(queryPrinters());
        return saveSucceed;
    }

    /**
     * Executes the cached create SQL of each table in the schema; on failure it closes the
     * connection and deletes the database and journal files.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            for (Table table : schema.getTables().getItems()) {
                db.execSQL(table.getCreateSql());
            }
        } catch (Exception e) {
            db.close();
            context.getDatabasePath(schema.getName()).delete();
            context.getDatabasePath(schema.getName() + "-journal").delete();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

}
