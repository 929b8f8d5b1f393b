/*
 * Backs the shop list: holds a mutable list of Shop rows, lets callers replace, clear or append
 * it, and binds each row to a recycled view through ShopListViewHolder, loading thumbnails with
 * ImageLoader. The activity clears then adds on refresh and only adds on load-more; clearData and
 * a non-null addData notify the list themselves. displayStyle 0 selects list rows, any other value
 * the grid path.
 */
package hk.com.quaroren.client.activity.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.commonlib.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater = null;
	private int displayStyle = 0;
	private List<Shop> data = new ArrayList<Shop>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public ShopListAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		displayStyle = 0;
	}
	
	public ShopListAdapter(Context context, int displayStyle) {
		this.layoutInflater = LayoutInflater.from(context);
		this.displayStyle = displayStyle;
	}

	public List<Shop> getData() {
		return data;
	}

	/**
	 * Keeps the caller's list itself, so later addData calls append into that same list; a null
	 * argument is ignored and changes nothing.
	 */
	public void setData(List<Shop> data) {
		if (data != null) {
			this.data = data;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Swaps in a new empty list rather than emptying the old one, so a list given to setData or
	 * taken from getData keeps its contents.
	 */
	public void clearData() {
		this.data = new ArrayList<Shop>();
		this.notifyDataSetChanged();
	}

	public void addData(List<Shop> data) {
		if (data != null) {
			this.data.addAll(data);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike addData, this does not notify; the caller must call notifyDataSetChanged before the
	 * new item shows.
	 */
	public void addItem(Shop item) {
		if (item != null) {
			this.data.add(item);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (displayStyle == 0) {
			return getListView(position, convertView);
		} else {
			return getGridView(position, convertView);
		}
	}
	
	private View getListView(int position, View convertView) {
		ShopListViewHolder holder;
		// Inflates the row and caches its three child views only for a new row; a recycled row
		// gets its holder back from the tag.
		if (convertView == null) {
			holder = new ShopListViewHolder();
			convertView = layoutInflater.inflate(R.layout.include_store_list_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.ivStoreImg);
			holder.name = (TextView) convertView.findViewById(R.id.tvStoreName);
			holder.address = (TextView) convertView.findViewById(R.id.tvStoreLocation);
			convertView.setTag(holder);
		} else {
			holder = (ShopListViewHolder) convertView.getTag();
		}
		
		if (data == null || data.size() == 0) {
			return convertView;
		}
		
		Shop shop = data.get(position);
		if (shop != null) {
			holder.name.setText(shop.getName());
			holder.address.setText(shop.getAddressOrig());
			
			try {
				// Cleared first so a recycled row does not keep the previous shop's picture while
				// the new one loads or when this shop has none.
				holder.img.setImageDrawable(null);
				String imgUrl = shop.getThumbnailImageUrl();
				if (StringUtil.isNotBlank(imgUrl)) {
					imageLoader.displayImage(imgUrl, holder.img);
				} else {
					holder.img.setImageDrawable(null);
				}
			} catch (Exception ex) {
				Log.w("ShopListAdapter", "Failed to load shop image", ex);
				holder.img.setImageDrawable(null);
			}
		}
		
		return convertView;
	}
	
	private View getGridView(int position, View convertView) {
		return convertView;
	}

	public void setDisplayStyle(int displayStyle) {
		this.displayStyle = displayStyle;
	}

}
