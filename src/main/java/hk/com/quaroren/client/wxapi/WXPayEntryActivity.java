/*
 * Receives WeChat Pay callbacks and shows the payment outcome above a three-column grid of goods
 * that loads more pages as the user scrolls. onCreate builds the views and the grid, then passes
 * the launching intent to the WeChat API, which calls back onReq or onResp; onNewIntent does the
 * same for later intents. onResp handles the cancel and error codes itself. For other codes it
 * asks the server about the order id kept in preferences and writes the verdict into the grid's
 * header text. loadMoreGoods runs once from onCreate and again whenever the scroll listener calls
 * loadMore; each run fetches the next page and appends it to GoodsAdapter, whose position 0 is
 * always the shared header view.
 */
package hk.com.quaroren.client.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.search.ProductDetailActivity_;
import hk.com.quaroren.client.business.PreferenceUtil;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.goods.GoodsZoneHttpQuery;
import hk.com.quaroren.client.business.http.order.WxPayHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.GoodsTag;
import hk.com.quaroren.client.business.wxpay.QueryResult;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonview.LoadMoreListener;
import hk.com.quaroren.client.commonview.ResizableImageLoader;
import hk.com.quaroren.client.commonview.recyclerview.RecyclerViewAutoLoadMoreListener;
import hk.com.quaroren.client.util.Tips;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 微信支付界面，展示支付结果
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = WXPayEntryActivity.class.getSimpleName();

	private static final int SPAN_COUNT = 3;
	private static final int VIEW_TYPE_HEADER = 1;
	private static final int VIEW_TYPE_ITEM = 2;

	private IWXAPI api;

	private WxPayHttpQuery wxPayHttpQuery;

	protected RelativeLayout layoutTop;
	protected RecyclerView rvItems;
	protected TextView tvPayResult;

	private View mHeaderView;
	private Tips tips;

	private GoodsAdapter mAdapter;
	private GoodsZoneHttpQuery mGoodsZoneHttpQuery;
	/**
	 * Guards loadMoreGoods so only one page request is in flight at a time; it is set in
	 * loadMoreGoods and cleared in both subscription callbacks.
	 */
	private AtomicBoolean mLoadingData = new AtomicBoolean(false);

	/**
	 * Zero-based page index sent to the server. It advances only after a page arrives, so a page
	 * that fails to load is requested again on the next call.
	 */
	private int mHotSalePageNo = 0;
	private int goodsTag = GoodsTag.HOT_SALE.getCode();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_pay_result);

		wxPayHttpQuery = new WxPayHttpQuery(this);
		mGoodsZoneHttpQuery = new GoodsZoneHttpQuery(this);
		tips = new Tips(this);

		layoutTop = (RelativeLayout) findViewById(R.id.layoutTop);
		((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("收银台");
		layoutTop.findViewById(R.id.layoutTopLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WXPayEntryActivity.this.finish();
			}
		});
		// The first right-hand button is hidden; the second one returns to the main screen,
		// clearing the activities above it.
		View topButton = layoutTop.findViewById(R.id.layoutTopRightBtn1);
		topButton.setVisibility(View.GONE);
		topButton = layoutTop.findViewById(R.id.layoutTopRightBtn2);
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity_.intent(WXPayEntryActivity.this)
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.start();
			}
		});

		rvItems = (RecyclerView) findViewById(R.id.rvItems);
		GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
		// Position 0 is the header and spans all three columns; every goods item takes one column,
		// giving three items per row.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return (position == 0) ? SPAN_COUNT : 1;
			}
		});
		rvItems.setLayoutManager(layoutManager);

		// The RecyclerView is passed as parent only for layout params (attach is false).
		// GoodsAdapter hands out this same view for the header row, so tvPayResult below is the
		// text that showResult writes to.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.pay_result_header, rvItems, false);
		mHeaderView.findViewById(R.id.btnContinueShopping).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueShopping();
			}
		});
		tvPayResult = (TextView) mHeaderView.findViewById(R.id.tvPayResult);

		mAdapter = new GoodsAdapter(this);
		rvItems.setAdapter(mAdapter);
		rvItems.addOnScrollListener(new RecyclerViewAutoLoadMoreListener(rvItems, new LoadMoreListener() {
			@Override
			public void loadMore() {
				loadMoreGoods();
			}
		}));

		// The API must exist before handleIntent, which reads the WeChat result carried in the
		// intent and calls onReq or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		api.handleIntent(getIntent(), this);

		// Loads the first page; later pages come from the scroll listener.
		loadMoreGoods();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent()");

		// Replacing the stored intent makes later getIntent calls return the newest WeChat
		// callback.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "onReq: tx=" + req.transaction + ", openId=" + req.openId);
	}

	private void showResult(String msg) {
		tvPayResult.setText(msg);
	}

	@Override
	public void onResp(BaseResp resp) {
		if ( resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ) {
			Log.d(TAG, "<<<<<<<>>>>>>>>>> onPayFinish, errCode = " + resp.errCode);
			// Code -2 shows a cancellation tip and closes the screen, while -1 keeps the screen
			// open and shows a failure message. Any other code, including success, goes on to the
			// server check below.
			if (resp.errCode == -2) {
				tips.show("您已取消支付");
				finish();
				return;
			}

			if (resp.errCode == -1) {
				showResult("支付失败，请稍后再试");
				return;
			}

			// Order id read from preferences under this key, or 0 when it is absent. Without a
			// positive id the result is shown as success and the server is not asked.
			long orderId = PreferenceUtil.getLongValue(this, "being_paid_order_id", 0L);
			if (orderId <= 0) {
				Log.w(TAG, "No order id!");
				showResult("支付成功");
				return;
			}

			showLoadingProgress("正在查询支付状态…");
			// Results are observed on the main thread because both callbacks touch views. The
			// loading progress is hidden on both the success and the error path.
			wxPayHttpQuery.query(orderId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueryResult>() {
				@Override
				public void call(QueryResult queryResult) {
					hideLoadingProgress();

					if (queryResult.isSuccess()) {
						showResult("支付成功");
					} else {
						showResult("支付失败，请稍后再试");
					}
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable e) {
					hideLoadingProgress();

					Log.w(TAG, "Failed to query order", e);
					CrashReport.postCatchedException(e);
					showResult("无法查询支付结果，请联系管理员");
				}
			});

		}
	}

	private void loadMoreGoods() {
		// compareAndSet(false, true) lets the call through only when no load is running, so a
		// scroll event during a load is dropped rather than queued.
		if ( mLoadingData.compareAndSet(false, true) ) {
			mGoodsZoneHttpQuery.listSpecialGoods(goodsTag, mHotSalePageNo)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
							new Action1<List<Goods>>() {
								@Override
								public void call(List<Goods> goodsList) {
									try {
										// The page number advances even when the returned list is
										// empty, so the next call asks for the following page.
										mHotSalePageNo++;
										mAdapter.append(goodsList);
									} finally {
										// The flag is cleared in finally so that an exception from
										// append cannot leave loading blocked for good.
										mLoadingData.compareAndSet(true, false);
									}
								}
							},
							new Action1<Throwable>() {
								@Override
								public void call(Throwable throwable) {
									try {
										Log.w(TAG, "Failed to load special goods", throwable);
										CrashReport.postCatchedException(throwable);
									} finally {
										mLoadingData.compareAndSet(true, false);
									}
								}
							});
		}
	}

	private void continueShopping() {
		MainActivity_.intent(this)
				.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.start();
	}

	/**
	 * Adapter position 0 is the header, and position p > 0 shows mGoodsList.get(p - 1), so the
	 * item count is the list size plus one.
	 */
	class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {
		List<Goods> mGoodsList = new ArrayList<>();
		Context mContext;

		public GoodsAdapter(Context context) {
			mContext = context;
		}

		@Override
		public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			GoodsViewHolder holder;

			// Every header holder wraps the single mHeaderView instead of a freshly inflated view.
			if ( viewType == VIEW_TYPE_HEADER ) {
				holder = new GoodsViewHolder(mHeaderView, VIEW_TYPE_HEADER);
			} else {
				View itemView = inflater.inflate(R.layout.include_one_product_item_one_third, parent, false);
				holder = new GoodsViewHolder(itemView, VIEW_TYPE_ITEM);
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(GoodsViewHolder vh, int position) {
			// The header row carries no goods data and its holder fields are null, so binding
			// stops here.
			if ( getItemViewType(position) != VIEW_TYPE_ITEM ) return;

			final Goods oneRecord = mGoodsList.get(position - 1);

			String imgUrl = oneRecord.getThumbnailUrl();
			if (StringUtil.isNotBlank(imgUrl)) {
				// A blank url clears the image so that a recycled view does not keep the previous
				// product's picture.
				ResizableImageLoader.display(-3, imgUrl, vh.ivProductImg,
						CfgConstant.DISPLAY_IMG_OPTIONS, null);
			} else {
				vh.ivProductImg.setImageDrawable(null);
			}

			vh.tvProductName.setText(oneRecord.getGoodsName());
			vh.tvProductPrice.setText("¥" + oneRecord.showNowPriceYuan());
			vh.tvProductStock.setText(String.valueOf(oneRecord.getViewNumber()));

			if (oneRecord.getHasVideo()==1) {
				vh.ivVideoMark.setVisibility(View.VISIBLE);
			} else {
				vh.ivVideoMark.setVisibility(View.GONE);
			}

			// The listener captures this binding's goods record; when the view is reused, binding
			// sets a new listener for the new record's id.
			vh.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductDetailActivity_.intent(WXPayEntryActivity.this)
							.productId(oneRecord.getId()).start();
				}
			});
		}

		@Override
		public int getItemViewType(int position) {
			return ( position == 0 )? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
		}

		@Override
		public int getItemCount() {
			return mGoodsList.size() + 1;
		}

		void append(List<Goods> data) {
			// Read before addAll, this count includes the header, so it is already the adapter
			// position of the first new item. Example: with 6 goods the count is 7, and appending
			// 6 more notifies positions 7 to 12.
			int oldSize = getItemCount();
			mGoodsList.addAll(data);

			notifyItemRangeInserted(oldSize, data.size());
		}
	}

	static class GoodsViewHolder extends RecyclerView.ViewHolder {
		ImageView ivProductImg;
		ImageView ivVideoMark;
		TextView tvProductName;
		TextView tvProductPrice;
		TextView tvProductStock;

		/**
		 * Only item holders look up their child views; a header holder leaves every field null.
		 */
		GoodsViewHolder(View v, int viewType) {
			super(v);

			if ( viewType == VIEW_TYPE_ITEM ) {
				ivProductImg = (ImageView) v.findViewById(R.id.ivProductImg);
				ivVideoMark = (ImageView) v.findViewById(R.id.ivVideoMark);
				tvProductName = (TextView) v.findViewById(R.id.tvProductName);
				tvProductPrice = (TextView) v.findViewById(R.id.tvProductPrice);
				tvProductStock = (TextView) v.findViewById(R.id.tvProductStock);
			}
		}

	}
}
