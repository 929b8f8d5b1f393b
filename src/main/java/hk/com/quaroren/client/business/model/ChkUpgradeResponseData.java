/*
 * Carries the newest version code and name and the APK download URL returned by the upgrade check.
 * It is plain data with getters and setters, serializable with a fixed serialVersionUID so stored
 * copies stay readable.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * Latest app version offered by the upgrade check.
 */
public class ChkUpgradeResponseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int newVersionCode;
    private String newVersionName;
    private String downloadUrl;

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public void setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
