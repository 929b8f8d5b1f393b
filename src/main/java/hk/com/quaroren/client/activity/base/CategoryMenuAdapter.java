/*
 * Renders parent categories as a menu in which the selected entry is drawn on white and the rest
 * on gray. Selection is read from each Category's isSelected flag, so a caller changes selection
 * by updating the items and refreshing the adapter, not through this class.
 */
package hk.com.quaroren.client.activity.base;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.business.model.goods.Category;

public class CategoryMenuAdapter extends ArrayAdapter<Category> {

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public CategoryMenuAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_parent_category_menu_item, null);
        }

        Category oneRecord = getItem(position);
        if (oneRecord != null) {
            LinearLayout layoutItem = (LinearLayout) convertView.findViewById(R.id.layoutItem);
            TextView ivText = (TextView) convertView.findViewById(R.id.ivText);
            // Both the row and text backgrounds are set in each branch, so a recycled row never
            // keeps the highlight of the item it showed before.
            if (oneRecord.isSelected()) {
                layoutItem.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                ivText.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            } else {
                layoutItem.setBackgroundColor(getContext().getResources().getColor(R.color.divider_line));
                // The text background of an unselected entry is a fixed color, separate from the
                // divider color used for the row behind it.
                ivText.setBackgroundColor(Color.parseColor("#f4f4f4"));
            }
            ivText.setText(oneRecord.getName());
        }

        return convertView;
    }

}
