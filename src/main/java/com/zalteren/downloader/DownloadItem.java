/*
 * Plain holder for one downloadable entry: identifiers, titles, paths, progress figures and flags.
 * It is filled only through the all-fields constructor and printed by toString. Its fields are
 * package-private, so classes in the same package can read and change them directly.
 */
package com.zalteren.downloader;

public final class DownloadItem {
    /**
     * currentByte and totalByte are int here, so sizes above 2147483647 bytes cannot be stored in
     * them.
     */
    int id,contentId,order,parentId, currentByte,
            totalByte, status, progress,priorityStatus;
    String title,url, imageUrl,downloadDate, seenDate,path,mimeType,fileName,seasonTitle,
    savedDir, taskId,keyDownload;


    boolean isMovie, seen, resumable;

    /**
     * Copies each argument into the field of the same role. image_url goes to imageUrl, is_movie
     * to isMovie and mimeTypes to mimeType. Nothing is checked or copied defensively.
     */
    public DownloadItem(int id, int contentId, String title, String url, String image_url, boolean is_movie, String path,String savedDir, int order, int parentId, String downloadDate, String seenDate, boolean seen, int  status, String taskId, int progress, int currentByte, int totalByte, boolean resumable, String keyDownload,String mimeTypes,String fileName,String seasonTitle,int priorityStatus) {
        this.id = id;
        this.contentId = contentId;
        this.title = title;
        this.url = url;
        this.imageUrl = image_url;
        this.isMovie = is_movie;
        this.path = path;
        this.savedDir = savedDir;
        this.order = order;
        this.parentId = parentId;
        this.downloadDate = downloadDate;
        this.seenDate = seenDate;
        this.seen = seen;
        this.status = status;
        this.taskId = taskId;
        this.progress = progress;
        this.currentByte = currentByte;
        this.totalByte = totalByte;
        this.resumable = resumable;
        this.keyDownload = keyDownload;
        this.mimeType = mimeTypes;
        this.fileName = fileName;
        this.seasonTitle = seasonTitle;
        this.priorityStatus = priorityStatus;
    }

    @Override
    public final String toString() {
        // Lists all fields, using the labels image_url and is_movie for imageUrl and isMovie. A
        // null String field prints as 'null'.
        return "DownloadItem{" +
                "id=" + id +
                ", contentId=" + contentId +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", image_url='" + imageUrl + '\''+
                ", is_movie=" + isMovie +
                ", path='" + path + '\''+
                ", savedDir='" + savedDir + '\''+
                ", order=" + order +
                ", parentId=" + parentId +
                ", downloadDate='" + downloadDate + '\'' +
                ", seenDate='" + seenDate + '\'' +
                ", seen=" + seen +
                ", status=" + status +
                ", taskId='" + taskId + '\'' +
                ", progress=" + progress +
                ", currentByte=" + currentByte +
                ", totalByte=" + totalByte +
                ", resumable=" + resumable +

                ", keyDownload='" + keyDownload + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", fileName='" + fileName + '\'' +
                ", seasonTitle='" + seasonTitle + '\'' +
                ", priorityStatus=" + priorityStatus +
                '}';
    }
}
