/*
 * Holds one download's record: its ids, status and progress counters, request details such as URL,
 * headers and folder, timestamps, and behaviour flags. The constructor sets every field, and the
 * fields are package-visible, so code in this package reads and changes them directly.
 */
package com.zalteren.downloader;

public final class DownloadTask {
    /**
     * The worker uses id as the notification id and as the request code of its pending intents;
     * progress is a percentage.
     */
    int id, status, progress, priorityStatus, contentId;
    long currentByte, totalByte, timeCreated, timeUpdated, speed;
    String taskId, url, fileName, savedDir, headers, mimeType, streamUrl;
    boolean resumable, showNotification, openFileFromNotification, saveInPublicStorage, forcePause, userPause;

    /**
     * Parameters come in a different order from the field declarations, and many share a type, so
     * callers must pass them strictly in this order.
     */
    public DownloadTask(int id, String taskId, int status, int progress, long currentByte, long totalByte, String url, String fileName, String savedDir, String headers, String mimeType, boolean resumable, boolean showNotification, boolean openFileFromNotification, long timeCreated, boolean saveInPublicStorage, long timeUpdated, int priorityStatus, int contentId, boolean forcePause, boolean userPause, String streamUrl, long speed) {
        this.id = id;
        this.taskId = taskId;
        this.status = status;
        this.progress = progress;
        this.currentByte = currentByte;
        this.totalByte = totalByte;
        this.url = url;
        this.fileName = fileName;
        this.savedDir = savedDir;
        this.headers = headers;
        this.mimeType = mimeType;
        this.resumable = resumable;
        this.showNotification = showNotification;
        this.openFileFromNotification = openFileFromNotification;
        this.timeCreated = timeCreated;
        this.saveInPublicStorage = saveInPublicStorage;
        this.timeUpdated = timeUpdated;
        this.priorityStatus = priorityStatus;
        this.contentId = contentId;
        this.forcePause = forcePause;
        this.userPause = userPause;
        this.streamUrl = streamUrl;
        this.speed = speed;
    }
}
