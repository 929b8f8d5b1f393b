/*
 * Builds the cells for a list of AddImageModel items from one shared layout, where each cell is
 * either an image thumbnail or an add-button tile. getView inflates that layout only when no
 * recycled view is passed in. It then hides both sections and shows the one matching the item's
 * type. The delete icon reports the bound position to the DelItemCallback given at construction.
 */
package hk.com.quaroren.client.activity.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.model.AddImageModel;
import hk.com.quaroren.client.commonlib.StringUtil;

/**
 * 图片新增 Adapter
 */
public class AddImgAdapter extends ArrayAdapter<AddImageModel> {

    /**
     * Shared singleton loader that binds images to an ImageView asynchronously, so a recycled view
     * needs its pending task cancelled when the new item has no URL.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public static interface DelItemCallback {
        void doDelItem(int index);
    }
    /**
     * May be null; the click handler checks it on each click, so delete clicks are then ignored.
     */
    private DelItemCallback mDelItemCallback = null;

    public AddImgAdapter(Context context, DelItemCallback dc) {
        // Resource id 0 is passed because getView inflates its own layout instead of relying on
        // ArrayAdapter's default view creation.
        super(context, 0);
        mDelItemCallback = dc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_add_image_item, parent, false);
        }
        // Final copy so the anonymous listener below can capture the position this view was bound
        // to.
        final int index = position;
        final AddImageModel oneRecord = getItem(position);
        if (oneRecord != null) {
            RelativeLayout layoutAdd = (RelativeLayout)convertView.findViewById(R.id.layoutAdd);
            RelativeLayout layoutImage = (RelativeLayout)convertView.findViewById(R.id.layoutImage);
            ImageView ivImage = (ImageView)convertView.findViewById(R.id.ivImage);
            ImageView ivDel = (ImageView)convertView.findViewById(R.id.ivDel);

            // Both sections are hidden first because a recycled view may still show the other
            // type's section; a type matching neither case leaves the cell blank.
            layoutAdd.setVisibility(View.GONE);
            layoutImage.setVisibility(View.GONE);
            switch (oneRecord.getType()){
                case AddImageModel.TYPE_IMAGE: // 图片
                    layoutImage.setVisibility(View.VISIBLE);
                    if (StringUtil.isNotBlank(oneRecord.getImageUrl())) {
                        imageLoader.displayImage(oneRecord.getImageUrl(), ivImage, CfgConstant.DISPLAY_IMG_OPTIONS);
                    } else {
                        // Cancelling keeps an earlier load started for this recycled view from
                        // later writing an old image into it.
                        imageLoader.cancelDisplayTask(ivImage);
                        ivImage.setImageDrawable(null);
                    }
                    break;
                case AddImageModel.TYPE_ADD: // 新增按钮
                    layoutAdd.setVisibility(View.VISIBLE);
                    break;
            }
            // The listener is replaced on every bind with a non-null item, so the view reports the
            // position of its current item.
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelItemCallback != null) {
                        mDelItemCallback.doDelItem(index);
                    }
                }
            });
        }
        return convertView;
    }

}
