/*
 * Holds the play URL and the cover image URL of a goods item's video. Both are plain strings and
 * stay null until set, so check playUrl before playing.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * Transcoded video of a goods item.
 */
public class Video implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playUrl;//播放地址
    private String coverUrl;//封面地址

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
