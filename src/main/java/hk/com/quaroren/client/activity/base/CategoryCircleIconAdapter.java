/*
 * Renders each Category as a round icon with its name below. Images load asynchronously through
 * the shared ImageLoader singleton with the app-wide display options, so getView only starts the
 * load and returns the row at once.
 */
package hk.com.quaroren.client.activity.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.model.goods.Category;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonview.roundImageView.RoundImageView;

public class CategoryCircleIconAdapter extends ArrayAdapter<Category> {

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public CategoryCircleIconAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with a null root ignores the layout_* attributes of the row's root. The view
        // lookups repeat on every call because no holder is cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_one_category_circle_icon_item, null);
        }

        Category oneRecord = getItem(position);
        if (oneRecord != null) {
            RoundImageView ivIcon = (RoundImageView) convertView.findViewById(R.id.ivIcon);
            // Clearing first stops a recycled row from showing the previous category's icon while
            // the new one loads. With a blank URL the icon simply stays empty.
            ivIcon.setImageDrawable(null);
            String imageUrl = oneRecord.getImageUrl();
            if (StringUtil.isNotBlank(imageUrl)) {
                imageLoader.displayImage(imageUrl, ivIcon, CfgConstant.DISPLAY_IMG_OPTIONS);
            } else {
                ivIcon.setImageDrawable(null);
            }
            TextView ivText = (TextView) convertView.findViewById(R.id.ivText);
            ivText.setText(oneRecord.getName());
        }

        return convertView;
    }

}
