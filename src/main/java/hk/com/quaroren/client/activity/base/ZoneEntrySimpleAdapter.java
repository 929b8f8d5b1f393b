/*
 * Renders zone entry covers as a grid of images cropped to a 4:3 box derived from the width given
 * at construction. Picasso loads each cover asynchronously. Tapping a cell opens the hot products
 * screen filtered by the entry's tag and titled with its name.
 */
package hk.com.quaroren.client.activity.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.hot.HotProductsActivity_;
import hk.com.quaroren.client.business.model.ZoneEntry;
import hk.com.quaroren.client.commonlib.StringUtil;

public class ZoneEntrySimpleAdapter extends ArrayAdapter<ZoneEntry> {
    private static final String TAG = ZoneEntrySimpleAdapter.class.getSimpleName();

    /**
     * Target pixel size for every cover, fixed for the adapter's lifetime and applied to every
     * Picasso request.
     */
    private final int itemImageWidth;
    private final int itemImageHeight;

    public ZoneEntrySimpleAdapter(@NonNull Context context, int itemImageWidth) {
        super(context, 0);

        this.itemImageWidth = itemImageWidth;
        // Integer math truncates the height. A width of 400 gives 1200 / 4 = 300, and a width of
        // 401 gives 1203 / 4 = 300 as well.
        itemImageHeight = (itemImageWidth * 3) / 4;

        Log.d(TAG, "itemImageHeight: " + itemImageHeight);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_zone_entry_item, parent, false);

            holder = new ViewHolder();
            holder.entryCover = (ImageView) convertView.findViewById(R.id.ivEntryCover);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ZoneEntry item = getItem(position);
        // resize plus centerCrop scales the cover to fill the exact box and trims the overflow, so
        // all cells match. Loading into a recycled view replaces any earlier request for that
        // view.
        if (item != null && StringUtil.isNotBlank(item.getImageUrl())) {
            Picasso.with(getContext())
                    .load(item.getImageUrl())
                    .resize(itemImageWidth, itemImageHeight)
                    .centerCrop()
                    .into(holder.entryCover);
        } else {
            // Cancelling stops a pending load for the view's previous item from landing after the
            // cover is blanked.
            Picasso.with(getContext()).cancelRequest(holder.entryCover);
            holder.entryCover.setImageDrawable(null);
        }

        // The listener is replaced on each bind and holds this position's item. The tag is cast to
        // int before it is passed on, and a click on a null item only logs.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "entry item click!");
                if(item != null) {
                    HotProductsActivity_.intent(getContext()).goodsTag((int)item.getTag()).entryName(item.getName()).start();
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView entryCover;
    }
}
