/*
 * Renders list rows that each hold two products side by side. getView finds the two halves and
 * hands each Goods to doRefreshGoodsViews, which fills or blanks that half and sets its click
 * handling. A tap on a filled half opens the product detail screen for that goods id.
 */
package hk.com.quaroren.client.activity.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.model.TwoProductsItem;
import hk.com.quaroren.client.activity.search.ProductDetailActivity_;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonview.ResizableImageLoader;

/**
 * 一项展示两个product的适配器
 */
public class TwoProductsAdapter extends ArrayAdapter<TwoProductsItem> {

    public TwoProductsAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null root drops the root's layout_* attributes. The halves are
            // found again on every bind because no holder is cached.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_2_product_vp_item, null);
        }

        TwoProductsItem oneRecord = getItem(position);
        // A null item leaves both halves with whatever the recycled view showed before.
        if (oneRecord != null) {
            LinearLayout layoutProduct1 = (LinearLayout) convertView.findViewById(R.id.layoutProduct1);
            LinearLayout layoutProduct2 = (LinearLayout) convertView.findViewById(R.id.layoutProduct2);

            // Either goods may be null. In that case its half is blanked and made unclickable
            // rather than hidden.
            doRefreshGoodsViews(layoutProduct1, oneRecord.getGoods1());
            doRefreshGoodsViews(layoutProduct2, oneRecord.getGoods2());
        }

        return convertView;
    }

    /**
     * Fills one half with a goods' image, name and price, or clears it when oneGoods is null. It
     * does nothing if the half's layout was not found.
     */
    private void doRefreshGoodsViews(LinearLayout layoutProductInfo, Goods oneGoods) {
        if (layoutProductInfo != null) {
            ImageView ivProductImg = (ImageView) layoutProductInfo.findViewById(R.id.ivProductImg);
            ImageView view = (ImageView) layoutProductInfo.findViewById(R.id.ivProductIcon);
            TextView tvProductName = (TextView) layoutProductInfo.findViewById(R.id.tvProductName);
            TextView tvProductPrice = (TextView) layoutProductInfo.findViewById(R.id.tvProductPrice);
            TextView tvProductStock = (TextView) layoutProductInfo.findViewById(R.id.tvProductStock);
            if (oneGoods != null) {
                // A new listener is set on each bind, holding this goods. A recycled half
                // therefore opens the product it currently shows, looked up by getId().
                layoutProductInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductDetailActivity_.intent(getContext()).productId(oneGoods.getId()).start();
                    }
                });
                String imgUrl = oneGoods.getThumbnailUrl();
                if (StringUtil.isNotBlank(imgUrl)) {
                    // -2 is passed unchanged to ResizableImageLoader, and a blank URL clears the
                    // image instead.
                    ResizableImageLoader.display(-2, imgUrl, ivProductImg, CfgConstant.DISPLAY_IMG_OPTIONS);
                } else {
                    ivProductImg.setImageDrawable(null);
                }
                tvProductName.setText(oneGoods.getGoodsName());
                tvProductPrice.setText("¥" + oneGoods.showNowPriceYuan());
                // For any non-null goods the stock text is always "0", whatever the product data
                // holds.
                tvProductStock.setText("0");
            } else {
                ivProductImg.setImageDrawable(null);
                tvProductName.setText("");
                tvProductPrice.setText("");
                tvProductStock.setText("");
                layoutProductInfo.setOnClickListener(null);
                ivProductImg.setImageDrawable(null);
            }
        }
    }

}
