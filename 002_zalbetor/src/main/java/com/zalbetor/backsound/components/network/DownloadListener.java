package com.zalbetor.backsound.components.network;

import java.io.File;

/**
 * Interface for anyone who needs to be notified of downloads
 */
public interface DownloadListener {
    /** Function you need to implement to receive downloaded files
     *
     * @param result The downloaded file.
     * @param refreshRequest Indicates if you should refresh.
     * @param caching Caching flag of the download request.
     */
    public void downloadedFile(File result, boolean refreshRequest, boolean caching);
}
