/*
 * Exposes the reminder SQLite table from ReminderDbHelper under the com.sp.reminderprovider
 * authority. It matches two URI forms: reminder (code 0) for the whole table and reminder/# (code
 * 1) for one row by _id. Delete, query and update accept both forms, insert accepts only the
 * first, and any other URI raises IllegalArgumentException.
 */
package com.jalvonex.supercarstore.contentprovider.reminder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import reminder.ReminderDbHelper;

public class ReminderContentProvider extends ContentProvider {

	private ReminderDbHelper dbHelper;
	private UriMatcher uriMatcher;
	
	private void registerUris() {
		// registerUris runs from onCreate, before any method can call match.
		uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.sp.reminderprovider", "reminder", 0);
		uriMatcher.addURI("com.sp.reminderprovider", "reminder/#", 1);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		int count=0;
		int matchCode=uriMatcher.match(uri);
		switch (matchCode) {
		case 0:
			count=db.delete("reminder", selection, selectionArgs);
			break;
		case 1:
			//找出要删除的ID
			long deleteId =ContentUris.parseId(uri);
			// For a row URI the id filter is appended to any caller selection: reminder/7 with
			// is_delay=? becomes is_delay=? and _id=7, while a null or blank selection leaves just
			// _id=7.
			String segment="_id="+deleteId;
			if(selection!=null&&!"".equals(selection.trim())){
				segment=selection+" and "+segment;
			}
			count =db.delete("reminder", segment, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("unknown uri"+uri.toString());
		}	
		return count;
	}

	@Override
	public String getType(Uri uri) {
		int matchCode=uriMatcher.match(uri);
		switch (matchCode) {
		case 0:
			// Directory type for the table, item type for a single row.
			return "vnd.android.cursor.dir/reminder";
		case 1:
			return "vnd.android.cursor.item/reminder";
		default:
			throw new IllegalArgumentException("unknown uri"+uri.toString());
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		int matchCode=uriMatcher.match(uri);
		switch (matchCode) {
		case 0:
			long id=db.insert("reminder", "event_id,reminder_millsec,content,reminder_time,start_time,end_time,is_delay", values);
			// The new row id is appended to the request URI; SQLiteDatabase.insert returns -1 on
			// failure, and that value is appended as well.
			return ContentUris.withAppendedId(uri,id);		
		default:
			throw new IllegalArgumentException("unknown uri"+uri.toString());
		}
	}

	@Override
	public boolean onCreate() {
		registerUris();
		dbHelper=new ReminderDbHelper(getContext());
		// Returning true reports a successful load; the helper is built here so every later call
		// finds it set.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		int matchCode=uriMatcher.match(uri);
		Cursor c;
		switch (matchCode) {
		case 0:
			c=db.query("reminder", projection, selection, selectionArgs,null, null, sortOrder);
			break;
		case 1:
			long deleteId =ContentUris.parseId(uri);
			// Same id-merging rule as in delete.
			String segment="_id="+deleteId;
			if(selection!=null&&!"".equals(selection.trim())){
				segment=selection+" and "+segment;
			}
			c=db.query("reminder", projection, segment, selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("unknown uri"+uri.toString());
		}	
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		int count=0;
		int matchCode=uriMatcher.match(uri);
		switch (matchCode) {
		case 0:
			count=db.update("reminder", values, selection, selectionArgs);
			break;
		case 1:
			long deleteId =ContentUris.parseId(uri);
			String segment="_id="+deleteId;
			if(selection!=null&&!"".equals(selection.trim())){
				segment=selection+" and "+segment;
			}
			count =db.update("reminder", values, segment, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("unknown uri"+uri.toString());
		}	
		return count;
	}
}
