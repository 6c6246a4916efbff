/*
 * Wraps Android's DownloadManager behind a lazily created shared instance. init must run first: it
 * stores the context, looks up DownloadManager and the default SharedPreferences, and registers
 * for download-complete broadcasts. startDownload adds the caller's listener, then either
 * re-checks the id saved under the URL or enqueues a fresh request and saves the URL-to-id
 * mapping. Each broadcast leads to queryDownloadStatus. On success it notifies listeners; on
 * failure it clears the record, the file and the saved id, then notifies listeners. destroy
 * unregisters the receiver.
 */
package org.android.tools.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.java.tools.file.FileUtils;
import org.java.tools.string.StringUtils;

@SuppressLint("InlinedApi")
@TargetApi(9)
public class DownloadUtils {

	public interface DownloadListener {

		void onDownloadComplete(Context context, DownloadInfo info);

		void onDownloadFail(Context context, DownloadInfo info);

		void onDownloadPause(Context context, DownloadInfo info);

		void onDownloadStart(Context context, DownloadInfo info);

	}

	static DownloadUtils utils;

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static DownloadUtils getInstance() {
		if (utils == null) {
			utils = new DownloadUtils();
		}
		return utils;
	}

	private DownloadUtils() {
	}

	private Context mContext;
	private DownloadManager downloadManager;
	private SharedPreferences prefs;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The id defaults to -1 when the extra is absent, and that query then finds no row.
			long id = intent
					.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			queryDownloadStatus(id);
		}
	};
	private IntentFilter completeFilter = new IntentFilter(
			DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	/**
	 * Listeners are held softly. Cleared entries are pruned when handleComplete or handleFail
	 * iterates, and each startDownload adds another entry, even for the same listener.
	 */
	private ArrayList<SoftReference<DownloadListener>> listenerList = new ArrayList<SoftReference<DownloadListener>>();

	private void deleteFile(DownloadInfo info) {
		if (!StringUtils.isEmpty(info.getLocalUri())) {
			// Expects a file URI string; an empty or null local URI skips deletion.
			File target = new File(URI.create((info.getLocalUri())));
			if (target.exists()) {
				target.delete();
			}
		}
	}

	private void downloadImpl(String url) {

		// The URL is encoded before parsing, but the file name is taken from the raw URL.
		Uri download = Uri.parse(enCode(url));
		String filename = FileUtils.getFileName(url);
		DownloadManager.Request request = new DownloadManager.Request(download);
		// Allows Wi-Fi and mobile data but not roaming.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);

		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type is looked up from the URL's extension and may be null when the extension
		// is unknown.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(url));
		request.setMimeType(mimeString);
		request.setShowRunningNotification(true);

		request.setVisibleInDownloadsUi(true);
		// Setting the destination throws when external storage is unavailable. Listeners then get
		// onDownloadFail with null info, and nothing is enqueued.
		try {
		//以app的外部存储路径获取外部文件空间
		
			request.setDestinationInExternalFilesDir(mContext,
					Environment.DIRECTORY_DOWNLOADS, filename);
		} catch (Exception e) {
			handleFail(null);
			return;
		}
		//获取下载ID
		long id = downloadManager.enqueue(request);
		// The id is keyed by the raw URL, so a later startDownload with the same URL finds it.
		prefs.edit().putLong(url, id).commit();
	}

	private String enCode(String url) {
		String[] split = url.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				split[i] = URLEncoder.encode(split[i], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] += "/" + split[i];
		}
		// Port, query and existing percent-escapes keep their meaning.
		split[0] = split[0].replace("%3A", ":").replace("%3F", "?").replace("%3D", "=")
				.replace("%26", "&").replace("%25", "%");
		split[0] = split[0].replaceAll("\\+", "%20");
		
		
		return split[0];
	}

	private void handleComplete(DownloadInfo info) {
		// Every live listener hears about every completed download, not just its own. A listener
		// can compare info.getId() with its own download's id.
		Iterator<SoftReference<DownloadListener>> iterator = listenerList.iterator();
		while (iterator.hasNext()) {
			SoftReference<DownloadListener> soft = iterator.next();
			DownloadListener listener = soft.get();
			if (listener == null) {
				iterator.remove();
			} else {
				listener.onDownloadComplete(mContext, info);
			}

		}

	}

	private void handleFail(DownloadInfo info) {
		Iterator<SoftReference<DownloadListener>> iterator = listenerList.iterator();
		while (iterator.hasNext()) {
			SoftReference<DownloadListener> soft = iterator.next();
			DownloadListener listener = soft.get();
			if (listener == null) {
				iterator.remove();
			} else {
				listener.onDownloadFail(mContext, info);
			}
		}

	}

	private void queryDownloadStatus(long id) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		Cursor c = downloadManager.query(query);
		// An id with no row, such as a removed download, notifies no one.
		if (c.moveToFirst()) {
			DownloadInfo info = new DownloadInfo(c);
			int type = info.getStatus();
			switch (type) {
			case DownloadManager.STATUS_SUCCESSFUL:
				handleComplete(info);
				break;
			// Downloads still in progress produce no callback; the next completion broadcast
			// queries them again.
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_RUNNING:
			case DownloadManager.STATUS_PENDING:
				break;
			case DownloadManager.STATUS_FAILED:
				// A failed download is removed from DownloadManager and its file deleted. The
				// prefs entry is dropped and listeners are notified.
				removeRecord(id);
				deleteFile(info);
				removeStoredId(id);
				handleFail(info);
				
				break;
			default:
				break;
			}
		}
		c.close();
	}

	private void removeRecord(long id) {
		downloadManager.remove(id);
	}

	private void removeStoredId(long id) {
		// Scans every default-preference entry and removes any Long equal to the id, committing
		// once per match.
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Long && ((Long) value).longValue() == id) {
				prefs.edit().remove(entry.getKey()).commit();
			}
		}
	}

	public void destroy() {
		// Only valid after init has registered the receiver.
		mContext.unregisterReceiver(receiver);
	}

	public void init(Context context) {
		this.mContext = context;
		downloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// SharedPreferences
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		mContext.registerReceiver(receiver, completeFilter);
	}

	public void startDownload(String url, boolean downloadAgain,
			DownloadListener listener) {
		listenerList.add(new SoftReference<DownloadListener>(listener));
		// If downloadAgain is false and an id is stored, the download is only re-queried. Finished
		// or failed results reach the listeners at once; otherwise the next broadcast delivers
		// them.
		if (!downloadAgain && prefs.contains(url)) {
			long id = prefs.getLong(url, -1);
			queryDownloadStatus(id);
		} else {
			long olderId = prefs.getLong(url, -1);
			// Ids of 0 or below, including the -1 default, are not removed before the new download
			// is enqueued.
			if (olderId > 0) {
				removeRecord(olderId);
			}
			downloadImpl(url);
		}
	}

}
