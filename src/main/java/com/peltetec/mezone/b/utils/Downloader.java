package com.peltetec.mezone.b.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Hands file downloads (the app update) to the system DownloadManager.
 */
public class Downloader {

	private static Downloader instance;

	private final Context context;
	private final DownloadManager downloadManager;

	private Downloader(Context context) {
		this.context = context;
		this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public static synchronized Downloader getInstance(Context context) {
		if (instance == null) {
			// The application context, so the singleton keeps no activity alive.
			instance = new Downloader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Enqueues url into the app's download folder, with a notification while it runs and when it
	 * is done; wifiOnly keeps it off mobile networks. Returns the download id.
	 */
	public long download(String url, boolean wifiOnly, String title, String description, String mimeType) {
		Uri uri = Uri.parse(url);
		String name = uri.getLastPathSegment();
		// A url ending in a slash has no last segment; the file is then named "download".
		if (name == null || name.length() == 0) {
			name = "download";
		}
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// Without wifiOnly both flags are OR-ed, so mobile networks are allowed too.
		request.setAllowedNetworkTypes(wifiOnly ? DownloadManager.Request.NETWORK_WIFI
				: DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setTitle(title);
		request.setDescription(description);
		request.setMimeType(mimeType);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The app's own external files folder needs no storage permission and goes away on
		// uninstall.
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
		return downloadManager.enqueue(request);
	}
}
