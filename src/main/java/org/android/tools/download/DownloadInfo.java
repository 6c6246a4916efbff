package org.android.tools.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.database.Cursor;

/**
 * 下载信息
 * 
 * @see DownloadUtils#startDownload(String, boolean, DownloadUtils.DownloadListener)
 * 
 */
@TargetApi(11)
public class DownloadInfo {
	String bytesSoFar;
	String description;
	String id;
	String lastTimeStamp;
	String localFileName;
	int status;
	String localUri;
	
	/**
	 * Reads only id, status and local URI from the cursor's current row, so the caller must position
	 * the cursor first. The other getters return null. The id is the one DownloadUtils stores under
	 * the download's URL, so a listener can tell its own download apart.
	 */
	public DownloadInfo(Cursor cursor) {
		id = String.valueOf(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
		status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));	
		localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
	}
	public String getBytesSoFar() {
		return bytesSoFar;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getLastTimeStamp() {
		return lastTimeStamp;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public String getLocalUri() {
		return localUri;
	}

	public int getStatus() {
		return status;
	}
}
