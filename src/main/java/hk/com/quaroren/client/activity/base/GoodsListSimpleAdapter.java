/*
 * Renders goods rows with a price, name, thumbnail and video badge. A ViewHolder cached in each
 * row's tag avoids repeated view lookups. Thumbnails go through ResizableImageLoader with the
 * shared display options, and every visible field is set on each bind so recycled rows do not keep
 * old data.
 */
package hk.com.quaroren.client.activity.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonview.ResizableImageLoader;
import hk.com.quaroren.client.util.AmountUtils;

/**
 * 商品列表的适配器
 */
public class GoodsListSimpleAdapter extends ArrayAdapter<Goods> {

    /**
     * A resource id of 0 is acceptable because getView inflates its own layout and never uses the
     * base layout.
     */
    public GoodsListSimpleAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // View lookups run once per inflated row and are stored in the tag. Any recycled view must
        // therefore come from this adapter, or the cast fails.
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false applies the root's layout
            // params without adding the row to the list itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_product_list_item, parent, false);

            holder = new ViewHolder();
            holder.tvProductPrice = (TextView) convertView.findViewById(R.id.tvProductPrice);
            holder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
            holder.ivProductImg = (ImageView) convertView.findViewById(R.id.ivProductImg);
            holder.ivVideoMark = (ImageView) convertView.findViewById(R.id.ivVideoMark);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Goods oneRecord = getItem(position);
        if (oneRecord != null) {

            // The price is passed to changeF2Y as a string and prefixed with ¥. If conversion
            // throws, the price text is cleared.
            try {
                holder.tvProductPrice.setText("¥" + AmountUtils.changeF2Y(String.valueOf(oneRecord.getNowPrice())));
            } catch (Exception e) {
                holder.tvProductPrice.setText("");
            }

            holder.tvProductName.setText(oneRecord.getGoodsName());
            // The old thumbnail is cleared before the async load so a recycled row does not show
            // another product's picture meanwhile.
            holder.ivProductImg.setImageDrawable(null);
            String imgUrl = oneRecord.getThumbnailUrl();
            if (StringUtil.isNotBlank(imgUrl)) {
                // The first argument, -3, is passed unchanged to ResizableImageLoader, which
                // decides how it affects sizing.
                ResizableImageLoader.display(-3, imgUrl, holder.ivProductImg, CfgConstant.DISPLAY_IMG_OPTIONS);
            } else {
                holder.ivProductImg.setImageDrawable(null);
            }

            // Only a value of exactly 1 shows the badge. Any other value, such as 0 or 2, hides it
            // with GONE, which also frees its space.
            if (oneRecord.getHasVideo() == 1) {
                holder.ivVideoMark.setVisibility(View.VISIBLE);
            } else {
                holder.ivVideoMark.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * References to one row's views, filled once at inflation and reused on every later bind of
     * that row.
     */
    private static class ViewHolder {
        TextView tvProductPrice;
        TextView tvProductName;
        ImageView ivProductImg;
        ImageView ivVideoMark;
    }
}
