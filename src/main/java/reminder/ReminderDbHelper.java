/*
 * Creates the SQLite file behind the reminder rows. Its one table holds the event id, the firing
 * time both in milliseconds and as text, the content, the start and end times and the delay flag.
 * An upgrade drops the table and creates it again, so every stored reminder is lost whenever the
 * version rises.
 */
package reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind the reminder provider: one "reminder" table, a row per firing.
 */
public class ReminderDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "reminder.db";
    /**
     * Raising this runs onUpgrade, which deletes all rows.
     */
    private static final int DB_VERSION = 1;

    public ReminderDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // reminder_millsec is INTEGER, so the "<=" and ">" filters and the ASC ordering compare
        // numbers rather than text.
        db.execSQL("CREATE TABLE reminder (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT,"
                + " reminder_millsec INTEGER, content TEXT, reminder_time TEXT, start_time TEXT,"
                + " end_time TEXT, is_delay TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS reminder");
        onCreate(db);
    }
}
