/*
 * Holds what is needed to resume an interrupted APK download: file name, total and downloaded byte
 * counts, version and creation time, kept through Java serialization.
 */
package hk.com.quaroren.client.activity.upgrade;

import java.io.Serializable;

/**
 * Resume record of an APK download, saved next to the partial file.
 */
public class DownloadResumeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private int fileSize;
    private String version;
    private int downloadedSize;
    /**
     * Set once from the wall clock when a record is built; deserialization restores the saved
     * value without running the constructor, so it keeps the record's original age.
     */
    private final long generateTime;

    public DownloadResumeInfo() {
        this.generateTime = System.currentTimeMillis();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(int downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getGenerateTime() {
        return generateTime;
    }
}
