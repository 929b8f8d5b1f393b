/*
 * Renders a goods item as a thumbnail, name, price, view count and video badge. It uses a
 * ViewHolder cached in the row tag, and ResizableImageLoader loads the thumbnails asynchronously.
 * The price comes preformatted from the Goods model rather than being converted here.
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

public class ProductSimpleAdapter extends ArrayAdapter<Goods> {

    public ProductSimpleAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Lookups happen once per inflated row. A recycled view is assumed to carry this adapter's
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_one_product_item_content, parent, false);

            holder = new ViewHolder();
            holder.ivProductImg = (ImageView) convertView.findViewById(R.id.ivProductImg);
            holder.ivVideoMark = (ImageView) convertView.findViewById(R.id.ivVideoMark);
            holder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
            holder.tvProductPrice = (TextView) convertView.findViewById(R.id.tvProductPrice);
            holder.tvProductStock = (TextView) convertView.findViewById(R.id.tvProductStock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Goods oneRecord = getItem(position);
        if (oneRecord != null) {
            String imgUrl = oneRecord.getThumbnailUrl();
            // Clearing stops a recycled row from showing another product's image. A blank URL
            // skips loading and leaves it empty.
            holder.ivProductImg.setImageDrawable(null);
            if (StringUtil.isNotBlank(imgUrl)) {
                // This overload takes -2 and a null final argument, and both are passed to
                // ResizableImageLoader unchanged.
                ResizableImageLoader.display(-2, imgUrl, holder.ivProductImg, CfgConstant.DISPLAY_IMG_OPTIONS, null);
            }

            holder.tvProductName.setText(oneRecord.getGoodsName());
            holder.tvProductPrice.setText("¥" + oneRecord.showNowPriceYuan());
            // Concatenating with "" turns the number into text. An int passed straight to setText
            // would be taken as a string resource id.
            holder.tvProductStock.setText("" + oneRecord.getViewNumber());

            // The badge shows only when getHasVideo() equals 1, and any other value hides it with
            // GONE.
            if (oneRecord.getHasVideo() == 1) {
                holder.ivVideoMark.setVisibility(View.VISIBLE);
            } else {
                holder.ivVideoMark.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView ivProductImg;
        ImageView ivVideoMark;
        TextView tvProductName;
        TextView tvProductPrice;
        TextView tvProductStock;
    }

}
