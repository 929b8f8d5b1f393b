/*
 * Caches one shop row's image, name and address views for reuse.
 */
package hk.com.quaroren.client.activity.search;

import android.widget.ImageView;
import android.widget.TextView;

public class ShopListViewHolder {
	public ImageView img;
	public TextView name;
	public TextView address;
}
