/*
 * Subclasses androidx FileProvider without overriding anything, so it behaves exactly like
 * FileProvider.
 */
package com.zalteren.downloader;

import androidx.core.content.FileProvider;

public class DownloadedFileProvider extends FileProvider {
}
