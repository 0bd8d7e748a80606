/*
 * Queues an APK download with the system DownloadManager from a URL given at construction.
 * download() checks the URL, picks a file name, builds the request and enqueues it, showing a
 * toast for the outcome. Any failing step is logged and reported as -1, so callers need only check
 * the returned id.
 */
package com.cydaria.xiaoketang.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.cydaria.xiaoketang.core.util.LoggerUtil;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ViewUtils;

/**
 * Downloads the APK of a new version with the system's DownloadManager, which shows the progress
 * and the finished file in its notification.
 */
public class APKDownloader {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private Context context;
    private String url;

    public APKDownloader(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Queues the download; returns its DownloadManager id, or -1 when it could not be queued.
     */
    public long download() {
        if (StringUtils.isBlank(url)) {
            ViewUtils.showToast("下载地址无效");
            return -1;
        }
        try {
            Uri uri = Uri.parse(url);
            String fileName = uri.getLastPathSegment();
            // The last path segment is used as the file name only when it ends in .apk. For
            // example, a URL whose path ends in app-2.apk keeps that name, while one ending in
            // /download?id=3 falls back to update.apk.
            if (StringUtils.isBlank(fileName) || !fileName.endsWith(".apk")) {
                fileName = "update.apk";
            }
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(fileName);
            request.setMimeType(APK_MIME_TYPE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = manager.enqueue(request);
            ViewUtils.showToast("开始下载");
            return id;
        } catch (Exception e) {
            LoggerUtil.error("download " + url, e);
            ViewUtils.showToast("下载失败，请稍后再试");
            return -1;
        }
    }
}
