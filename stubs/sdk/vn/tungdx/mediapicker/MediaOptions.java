package vn.tungdx.mediapicker;

import java.io.Serializable;

/**
 * Stand-in for MediaPicker (vn.tungdx.mediapicker), which has no Maven coordinates (its docs say to
 * copy the library module into the project): what the picker offers, photos by default or videos, and
 * the longest video it accepts (0: no limit). There is no camera here, so the take-video settings
 * have nothing to switch.
 */
public class MediaOptions implements Serializable {
    private final boolean video;
    private final int maxVideoDuration;

    private MediaOptions(Builder builder) {
        this.video = builder.video;
        this.maxVideoDuration = builder.maxVideoDuration;
    }

    public boolean canSelectVideo() {
        return video;
    }

    /** Milliseconds. */
    public int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    public static class Builder {
        private boolean video;
        private int maxVideoDuration;

        public Builder disableTakeVideo() {
            return this;
        }

        public Builder setTakeVideoInApp(boolean inApp) {
            return this;
        }

        public Builder selectVideo() {
            video = true;
            return this;
        }

        public Builder setMaxVideoDuration(int millis) {
            maxVideoDuration = millis;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
