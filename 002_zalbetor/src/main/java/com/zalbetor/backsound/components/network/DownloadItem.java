package com.zalbetor.backsound.components.network;

/**
 * One file for the DownloadingQueue.
 * States: 0 needs a link, 1 ready to download, -1 to remove, -2 waiting for the server's path, -3 downloading
 */
public class DownloadItem {
    private String url;
    private String destination;
    private boolean isUpdate;
    private DownloadListener raiser;
    private int state;
    private int tries;
    private boolean sendToPQ;
    private String updateId;
    private String info;

    /**
     * @param url An absolute link, a song id or "ARTIST - TITLE.MPB"
     * @param destination Where the file goes (null: the server's path decides)
     * @param isUpdate If it belongs to a content update
     * @param raiser Who is told when the file is downloaded
     */
    public DownloadItem(String url, String destination, boolean isUpdate, DownloadListener raiser) {
        this.url = url;
        this.destination = destination;
        this.isUpdate = isUpdate;
        this.raiser = raiser;
        state = 0;
        tries = 0;
        sendToPQ = false;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public boolean isIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public DownloadListener getRaiser() {
        return raiser;
    }

    public void setRaiser(DownloadListener raiser) {
        this.raiser = raiser;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTries() {
        return tries;
    }

    public void setTries(int tries) {
        this.tries = tries;
    }

    public boolean isSendToPQ() {
        return sendToPQ;
    }

    public void setSendToPQ(boolean sendToPQ) {
        this.sendToPQ = sendToPQ;
    }

    public String getUpdateId() {
        return updateId;
    }

    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
