/*
 * Fills the same cell layout as the image adapter, but for video items. A video item shows a cover
 * thumbnail with a video icon when the video is available, or a placeholder with its own delete
 * icon when only a file id is available. An add item shows a tile with a text label. Covers load
 * through Picasso, resized to a square of add_image_item_size pixels and center-cropped. Deletes
 * report the bound position through the DelItemCallback given at construction.
 */
package hk.com.quaroren.client.activity.base;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.business.model.AddVideoModel;

public class AddVideoAdapter extends ArrayAdapter<AddVideoModel> {

    @SuppressWarnings("unused")
    private static final String TAG = AddVideoAdapter.class.getSimpleName();

    /**
     * Side length in pixels used to resize covers, read once in the constructor from the dimension
     * resource so each bind reuses it.
     */
    private int mImageSize;

    public interface DelItemCallback {
        void doDelItem(int index);
    }

    /**
     * When null, no delete listeners are attached at all.
     */
    private DelItemCallback mDelItemCallback = null;

    public AddVideoAdapter(Context context, DelItemCallback dc) {
        // Resource id 0 is passed because getView inflates its own layout rather than using
        // ArrayAdapter's default views.
        super(context, 0);
        mDelItemCallback = dc;
        mImageSize = getContext().getResources().getDimensionPixelSize(R.dimen.add_image_item_size);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_add_image_item, parent,false);
        }
        // Final copy so the anonymous delete listeners can capture the position this view was
        // bound to.
        final int index = position;
        AddVideoModel oneItem = getItem(position);
        if (oneItem != null) {
            RelativeLayout layoutAdd = (RelativeLayout) convertView.findViewById(R.id.layoutAdd);
            TextView addText = (TextView) convertView.findViewById(R.id.ivText);
            RelativeLayout layoutImage = (RelativeLayout) convertView.findViewById(R.id.layoutImage);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.ivImage);
            ImageView ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
            ImageView ivVideoIcon = (ImageView) convertView.findViewById(R.id.ivVideoIcon);
            //只有文件ID、视频不可用时显示的占位布局
            RelativeLayout layoutPlaceHolder = (RelativeLayout) convertView.findViewById(R.id.layoutPlaceHolder);
            ImageView ivDel2 = (ImageView) convertView.findViewById(R.id.ivDel2);
            // Every optional section is hidden up front because the view may be recycled from an
            // item of another type or state; a video item with neither video nor file id available
            // shows nothing.
            layoutAdd.setVisibility(View.GONE);
            layoutImage.setVisibility(View.GONE);
            ivVideoIcon.setVisibility(View.GONE);
            layoutPlaceHolder.setVisibility(View.GONE);

            switch (oneItem.getType()) {
                case AddVideoModel.TYPE_VIDEO: {
                    //视频存在的情况
                    if (oneItem.isVideoAvailable()) {
                        layoutImage.setVisibility(View.VISIBLE);
                        ivVideoIcon.setVisibility(View.VISIBLE);
                        // selectCover decides which URI to show; null means no cover, which leads
                        // to clearing the image below.
                        Uri selectedCoverUri = oneItem.selectCover();
                        if (selectedCoverUri != null) {
                            // The placeholder color shows while loading, and resize with
                            // centerCrop scales the cover to fill the mImageSize square, cropping
                            // whatever overflows.
                            Picasso.with(getContext()).load(selectedCoverUri)
                                    .placeholder(R.color.picker_imageloading).resize(mImageSize, mImageSize).centerCrop()
                                    .into(imageView);
                        } else {
                            // Cancelling the pending request keeps an earlier item's cover, still
                            // loading into this recycled view, from appearing after the drawable
                            // is cleared.
                            Picasso.with(getContext()).cancelRequest(imageView);
                            imageView.setImageDrawable(null);
                        }
                        if (mDelItemCallback != null) {
                            // Bound to ivDel in the image section; the placeholder section uses
                            // ivDel2 instead.
                            ivDel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mDelItemCallback.doDelItem(index);
                                }
                            });
                        }
                    } else if (oneItem.isFileIdAvailable()) {
                        layoutPlaceHolder.setVisibility(View.VISIBLE);
                        if (mDelItemCallback != null) {
                            ivDel2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mDelItemCallback.doDelItem(index);
                                }
                            });
                        }
                    }
                }
                // This break sits after the case block's braces and ends the TYPE_VIDEO case.
                break;
                case AddVideoModel.TYPE_ADD: // 新增按钮
                    layoutAdd.setVisibility(View.VISIBLE);
                    // The label is set in code on each bind, since the image adapter inflates the
                    // same layout.
                    addText.setText("添加视频");
                    break;
            }
        }
        return convertView;
    }
}
