package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for MultiImageSelector (me.nereo.multi_image_selector), which no Maven repository serves:
 * starts {@link MultiImageSelectorActivity}, a small picker of the image files on the device's
 * storage, in single or multiple mode.
 */
public class MultiImageSelector {
    private boolean multi = true;
    private int count = 9;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector single() {
        multi = false;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                multi ? MultiImageSelectorActivity.MODE_MULTI : MultiImageSelectorActivity.MODE_SINGLE);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        activity.startActivityForResult(intent, requestCode);
    }
}
