/*
 * Renders a subcategory as an image with its name. Images start loading asynchronously through the
 * shared ImageLoader with the app-wide display options, and null items leave the row as inflated
 * or recycled.
 */
package hk.com.quaroren.client.activity.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.model.goods.Category;
import hk.com.quaroren.client.commonlib.StringUtil;

public class CategorySimpleAdapter extends ArrayAdapter<Category> {

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public CategorySimpleAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_sub_category_item, null);
        }

        Category oneRecord = getItem(position);
        if (oneRecord != null) {
            ImageView ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
            // Clearing before the async load stops a recycled cell from flashing the previous
            // image. No else branch is needed because a blank URL leaves it cleared.
            ivImg.setImageDrawable(null);
            String imageUrl = oneRecord.getImageUrl();
            if (StringUtil.isNotBlank(imageUrl)) {
                imageLoader.displayImage(imageUrl, ivImg, CfgConstant.DISPLAY_IMG_OPTIONS);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvName.setText(oneRecord.getName());
        }

        return convertView;
    }

}
