/*
 * Runnable that, when run, calls invokeMethod on the worker's channel with the stored item list,
 * without a result callback.
 */
package com.zalteren.downloader;

import java.util.List;

final class DownloadRunnable implements Runnable {

  final List items;

  final DownloadWorker worker;

  DownloadRunnable(DownloadWorker worker, List items) {
    this.worker = worker;
    this.items = items;
  }

  @Override public final void run() {
    worker.channel.invokeMethod("",items, null);
  }

}
