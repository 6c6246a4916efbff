/*
 * Keeps notes in a per-user SQLite database named from the signed-in user's id, and builds a new
 * helper when that id changes. queryNotes gets the helper through getInstance, pages through the
 * note table and turns each row into a Note with a decoded NoteType. onCreate builds the note
 * table and, if that fails, deletes the database file and its journal.
 */
package permission;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvonex.supercarstore.model.UserInfo;

import app.data.KeyedItem;
import app.data.KeyedItemList;
import app.util3.DateUtil;
import app.util3.Logger;

public class NoteDatabase extends SQLiteOpenHelper {
    /**
     * Assigned in getInstance just before construction, because the constructor hands it to
     * SQLiteOpenHelper.
     */
    private static Context context;
    private static NoteDatabase instance;
    private static String currentDatabaseName;

    private static final String TAG = NoteDatabase.class.getSimpleName();
    /**
     * The name is sp_note$ followed by the user id, so user 42 gets sp_note$42 and each user has a
     * separate file.
     */
    private static String getCurrentDatabaseName() {
        Logger.info(TAG,"getCurrentDatabaseName1");
        UserInfo user = LocalStore.getUserInfo();
        Logger.info(TAG,"getCurrentDatabaseName2");
        return "sp_note$" + user.userId;
    }

    /**
     * Synchronized so that concurrent callers cannot both build a helper; a new one is made on the
     * first call or when the user's database name differs from the last one used.
     */
    private static synchronized NoteDatabase getInstance() {
        Logger.info(TAG,"getInstance1");
        String newerDatabaseName = getCurrentDatabaseName();
        Logger.info(TAG,"getInstance2");
        // currentDatabaseName is null only while instance is null, and the short-circuit keeps
        // equals from running in that case.
        if (instance == null || !currentDatabaseName.equals(newerDatabaseName)) {
            Logger.info(TAG,"getInstance3");
            context = LocalStore.getContext();
            instance = new NoteDatabase(newerDatabaseName);
            Logger.info(TAG,"getInstance4");
            currentDatabaseName = newerDatabaseName;
            Logger.info(TAG,"getInstance5");
        }
        return instance;
    }

    /**
     * Skips the offset newest notes by update_time, takes the next limit and lists them oldest
     * first; offset 0 and limit 20 give the 20 most recent notes in ascending order.
     */
    public static KeyedItemList<Long, Note> queryNotes(int offset, int limit) {
        Logger.info(TAG,"getNoteRecords1");
        // The inner query picks the page newest-first and the outer query reverses it, so pages
        // count back from the latest note while each page reads forward in time.
        String sql = "SELECT * FROM " +
                " ( " +
                "SELECT " + "* " +
                " FROM `note` " +
                "ORDER BY `note`.`update_time` DESC " +
                "LIMIT ? OFFSET ?) note " +
                "ORDER BY `note`.`update_time` ASC;";
        Logger.info(TAG,"getNoteRecords2");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        KeyedItemList<Long, Note> list;
        try {
            db = getInstance().getReadableDatabase();
            Logger.info(TAG,"getNoteRecords3");
            // The bind order follows the placeholders: limit first, then offset.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(limit),String.valueOf(offset)});
            Logger.info(TAG,"getNoteRecords4");
            int count = cursor.getCount();
            Logger.info(TAG,"getNoteRecords5");
            list = new KeyedItemList<Long, Note>(count);
            Logger.info(TAG,"getNoteRecords6");
            int idIndex = cursor.getColumnIndex("_id");
            int createTimeIndex = cursor.getColumnIndex("create_time");
            int updateTimeIndex = cursor.getColumnIndex("update_time");
            int typeIndex = cursor.getColumnIndex("type");
            int contentIndex = cursor.getColumnIndex("content");
            int metaIndex = cursor.getColumnIndex("meta");
            Logger.info(TAG,"getNoteRecords4");
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                Logger.info(TAG,"getNoteRecords id=" + id);
                long createTime = cursor.getLong(createTimeIndex);
                long updateTime = cursor.getLong(updateTimeIndex);
                // Codes with no matching NoteType become Unknow.
                NoteType type = NoteType.fromValue(cursor.getInt(typeIndex));
                String content = cursor.getString(contentIndex);
                String meta = cursor.getString(metaIndex);
                Note newNote = new Note(id,type,createTime,updateTime,content,meta );
                list.put(newNote);
                Logger.info(TAG,"getNoteRecords5");
            }
        } catch (SQLiteException e) {
            if (db != null) {
                db.close();
            }
            return null;
        } catch (Throwable e) {
            if (db != null) {
                db.close();
            }
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        db.close();

        return   list;
    }

    /**
     * A note row keyed by its _id; the creation and update texts are formatted once here by
     * DateUtil.formatMinute.
     */
    public static class Note implements KeyedItem<Long> {
        private static final long serialVersionUID = 272547762301645171L;
        private Long id;
        private final NoteType type;
        private final long createTime;
        private final String createTimeText;
        private long updateTime;
        private String updateTimeText;
        private String content;
        private String meta;
        private Note(Long id, NoteType type, long createTime ,long updateTime, String content,String meta) {

            this.id = id;
            this.type = type;
            this.createTime = createTime;
            this.updateTime =updateTime;
            this.content = content;
            this.meta = meta;
            this.createTimeText = DateUtil.formatMinute(createTime);
            this.updateTimeText = DateUtil.formatMinute(updateTime);
        }
        @Override
        public Long getKey() {
            return this.id;
        }


        public String getMeta(){
            return this.meta;
        }
        public NoteType getType(){
            return this.type;
        }
        public String getContent(){
            return this.content;
        }
    }
    public static enum  NoteType{
        Unknow(-1),Text(0),Sound(1),Image(2),Position(3),File(4),Video(5);;
        public final int value;
        NoteType(int value){this.value = value;}
        /**
         * Scans the constants in order; an unmatched code such as 9 returns Unknow.
         */
        public static NoteType fromValue(int value){
            for(NoteType item :values()){
                if(item.value == value)
                    return item;
            }
            return Unknow;
        }
    }
    private NoteDatabase(String name) {
        super(context, name, null, 1);
        Logger.info(TAG,"EvenSuperNoteSQLiteOpenHelper111");
    }


    /**
     * Runs when the database file is first created; on failure it closes the connection and
     * deletes the current user's database and journal files.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Logger.info(TAG,"onCreate1");
            // SQLite assigns column affinity from the declared type, so bigint(20) and bit(3)
            // behave as numeric columns and the varchar lengths are not enforced.
            String sql = "CREATE TABLE `note` ("

                    + "`_id`\t"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "`create_time`\tbigint(20),"
                    + "`update_time`\tbigint(20),"
                    + "\t`type`\tbit(3),"
                    + "`meta` varchar(255),"
                    + "`content`\t varchar(1000) "
                    + ");";
            db.execSQL(sql);
            Logger.info(TAG,"onCreate2");
        } catch (Exception e) {
            Logger.info(TAG,"onCreate3");
            db.close();
            context.getDatabasePath(NoteDatabase.getCurrentDatabaseName()).delete();
            context.getDatabasePath(NoteDatabase.getCurrentDatabaseName() + "-journal").delete();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
