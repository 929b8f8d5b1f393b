/*
 * Lists orders of one type and one status, loads them from the server a page at a time and filters
 * them by the search box text. Each Order is turned into several OrderListItem rows in the
 * adapter, which the list draws by display type. A refresh fetches page 1 and replaces the rows,
 * while load-more fetches pageNo + 1 and appends to them. listRequestSeq discards replies from a
 * superseded refresh, and loadingMore allows only one load-more at a time. When a row is tapped
 * its order id is recorded, so onResume can later re-fetch that order or remove it from the list.
 */
package hk.com.quaroren.client.activity.buyOrder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import hk.com.quaroren.client.business.model.OrderType;
import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.base.BaseFragment;
import hk.com.quaroren.client.activity.search.ProductDetailActivity_;
import hk.com.quaroren.client.activity.sellOrder.OrderDetailForSellerActivity_;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderHttpQuery;
import hk.com.quaroren.client.business.http.order.OrderListHttpQuery;
import hk.com.quaroren.client.business.model.Order;
import hk.com.quaroren.client.business.model.OrderStatus;
import hk.com.quaroren.client.business.model.ProductBarcodeInfo;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.commonview.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_order_list)
public class OrderListFragment extends BaseFragment {

	/**
	 * A page holding fewer orders than this turns pull-to-load-more off. A page of 1 order ends
	 * paging, while a page of 2 keeps it on.
	 */
	private static final int MIN_COUNT_NOT_LOAD_MORE = 2;
	private static final String TAG = OrderListFragment.class.getSimpleName();

	/**
	 * Static, so every instance shares it. When it is true at resume, the tapped order is removed
	 * from the list instead of being re-fetched, and the flag is then reset.
	 */
	public static boolean mNeedRemoveOrderFromList = false;

	@ViewById
	protected EditText etSearchContent;
	@ViewById
	protected XListView lvOrderList;

	private OrderListSimpleAdapter mOrderListSimpleAdapter = null;
	private int orderType = 0;
	/**
	 * Set by the host before the views are bound; every list request reads the current value, and
	 * changing it alone triggers no reload.
	 */
	private int orderStatus = OrderStatus.ALL.getCode();
	/**
	 * Last page loaded. A refresh resets it to 1, and it grows only when a load-more returns at
	 * least one order.
	 */
	private int pageNo = 1;
	/**
	 * Set while a load-more request is in flight; cleared in that request's finally block.
	 */
	private AtomicBoolean loadingMore = new AtomicBoolean(false);
	/**
	 * Raised by every refresh. A list response whose value differs from it is out of date.
	 */
	private int listRequestSeq = 0;
	private OrderListHttpQuery mOrderListHttpQuery = null;
	/**
	 * Id of the order last opened from the list; -1 means none. onResume consumes it.
	 */
	private long mNeedRefreshOrderId = -1;
	private OrderHttpQuery mOrderHttpQuery = null;

	@AfterViews
	protected void doAfterInit() {
		// The adapter callback sends row-level order changes to doRefreshOneOrder, the same path
		// onResume uses.
		mOrderHttpQuery = new OrderHttpQuery(getActivity());
		mOrderListSimpleAdapter = new OrderListSimpleAdapter(getActivity(), (BaseActivity) getActivity(),
				new OrderListSimpleAdapter.OrderChgCallback() {
					@Override
					public void callbackOrderChg(long orderId, boolean needDel) {
						doRefreshOneOrder(orderId, needDel);
					}
				});
		// The type is passed again here because a setOrderType call made before the adapter
		// existed only stored the field.
		mOrderListSimpleAdapter.setOrderType(orderType);
		lvOrderList.setAdapter(mOrderListSimpleAdapter);
		mOrderListSimpleAdapter.clear();
		lvOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				if ((position > 0) && (position <= mOrderListSimpleAdapter.getCount())) {
					// Converts the list position to an adapter index; position 3 gives item 2, and
					// position equal to the count is still the last item.
					int realIndex = position - 1;
					OrderListItem oneRecord = mOrderListSimpleAdapter.getItem(realIndex);
					if (oneRecord != null) {
						Order order = oneRecord.getOrderInfo();
						if (order != null) {
							// The id is recorded before leaving the screen, whichever screen
							// opens, so that onResume refreshes or removes this order on return.
							mNeedRefreshOrderId = order.getId();
							// Product rows open the product page, which shows the merchant code
							// only in sell lists. Any other row opens the seller or buyer order
							// detail, depending on orderType.
							if ((oneRecord.getDisplayType() == OrderListItem.TYPE_ORDER_PRODUCT) &&
									(oneRecord.getProductInfo() != null)) {
								ProductDetailActivity_
										.intent(getActivity())
										.productId(oneRecord.getProductInfo().getId())
										.showMerchantCode(orderType == OrderType.ORDER_TYPE_SELL)
										.start();
							}
							else if (orderType == OrderType.ORDER_TYPE_SELL) {
								OrderDetailForSellerActivity_
										.intent(getActivity())
										.orderId(order.getId())
										.start();
							}
							else {
								OrderDetailForBuyerActivity_
										.intent(getActivity())
										.orderId(order.getId())
										.start();
							}
						}
					}
				}
			}
		});

		// Pull-to-refresh reloads from page 1; pulling at the bottom appends the next page.
		lvOrderList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				doRefreshDataList();
			}

			@Override
			public void onLoadMore() {
				doLoadMoreDataList();
			}
		});
		mOrderListHttpQuery = new OrderListHttpQuery(getActivity());

		// Every text change starts a full refresh. If typing "ab" sends two requests and the reply
		// for "a" arrives late, its seq 1 no longer equals 2 and it is ignored.
		etSearchContent.addTextChangedListener(
				new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						doRefreshDataList();
					}
				}
		);

		// First load as soon as the views are bound.
		doRefreshDataList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The > 0 test treats both the -1 marker and an id of 0 as nothing to refresh.
		if (mNeedRefreshOrderId > 0) {
			if (mNeedRemoveOrderFromList) {
				mNeedRemoveOrderFromList = false;
				doRefreshOneOrder(mNeedRefreshOrderId, true);
			}
			else {
				doRefreshOneOrder(mNeedRefreshOrderId, false);
			}
			// Cleared so that later resumes do not repeat the refresh.
			mNeedRefreshOrderId = -1;
		}
	}

	/**
	 * With needDel, every row whose order has this id is removed (top, store, product, bottom and
	 * info rows all share it). Rows are collected first and removed afterwards, so that removal
	 * does not shift the indexes being scanned. A getItem that throws just skips that index.
	 */
	private void doRefreshOneOrder(long orderId, boolean needDel) {
		if (needDel) {
			int count = mOrderListSimpleAdapter.getCount();
			Set<OrderListItem> removeSet = new HashSet<>(0);
			for (int i = 0; i < count; i ++) {
				OrderListItem oneRecord = null;
				try {
					oneRecord = mOrderListSimpleAdapter.getItem(i);
				} catch (Exception ignore) {
				}
				if ((oneRecord != null) && (oneRecord.getOrderInfo() != null) && (oneRecord.getOrderInfo().getId() == orderId)) {
					removeSet.add(oneRecord);
				}
			}
			for (OrderListItem oneRecord : removeSet) {
				mOrderListSimpleAdapter.remove(oneRecord);
			}
			mOrderListSimpleAdapter.notifyDataSetChanged();
		}
		else if (mOrderHttpQuery != null) {
			final BaseActivity mBaseActivity = (BaseActivity)getActivity();
			mBaseActivity.showLoadingProgress();
			mOrderHttpQuery.requestGetOrderDetail(orderId, new BaseHttpQuery.BaseObjectHttpQueryCallback<Order>() {
				@Override
				public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, Order orderInfo) {
					mBaseActivity.hideLoadingProgress();
					// A non-zero result code shows the server message; a successful reply with a
					// null order changes nothing.
					if (resultCode != 0) {
						TipUtil.tipDescription(mBaseActivity, resultMsg);
					}
					else if (orderInfo != null) {
						// Rows are matched by the returned id and get the new Order reference. The
						// set of rows, including store and product rows, stays as it was built
						// from the earlier data.
						long orderId = orderInfo.getId();
						int count = mOrderListSimpleAdapter.getCount();
						for (int i = 0; i < count; i ++) {
							OrderListItem oneRecord = null;
							try {
								oneRecord = mOrderListSimpleAdapter.getItem(i);
							} catch (Exception ignore) {
							}
							if ((oneRecord != null) && (oneRecord.getOrderInfo() != null) && (oneRecord.getOrderInfo().getId() == orderId)) {
								oneRecord.setOrderInfo(orderInfo);
							}
						}
						mOrderListSimpleAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Both pull gestures are disabled while the request is in flight. The sequence number is
	 * raised before sending, so any reply still pending from an earlier refresh or load-more
	 * becomes stale.
	 */
	private void doRefreshDataList() {
		lvOrderList.setPullLoadEnable(false);
		lvOrderList.setPullRefreshEnable(false);
		String keyword = etSearchContent.getText().toString().trim();
		final int seq = ++listRequestSeq;
		mOrderListHttpQuery.requestOrderList(orderType, orderStatus,
				1, keyword,
				new BaseHttpQuery.BaseListHttpQueryCallback<Order>() {
					@Override
					public void handleBaseListHttpQueryResult(int resultCode,
															  String resultMsg, List<Order> dataList) {
						// Drops a reply from a refresh that a newer refresh has replaced.
						if (seq != listRequestSeq) {
							return;
						}
						// resultCode is not consulted; what follows depends only on dataList, and
						// pageNo goes back to 1 in every case.
						pageNo = 1;
						lvOrderList.stopLoadMore();
						lvOrderList.stopRefresh();
						lvOrderList.setPullLoadEnable(true);
						lvOrderList.setPullRefreshEnable(true);
						// The refresh label shows the local time as hours and minutes.
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
								Locale.CHINESE);
						lvOrderList.setRefreshTime(sdf.format(new Date()));
						// Old rows are cleared before the new page is added, so a refresh replaces
						// rather than appends.
						mOrderListSimpleAdapter.clear();
						if (dataList != null) {
							if (!dataList.isEmpty()) {
								addOrderList2ListView(dataList);
							}
							// A first page of 1 order means no more pages are expected, so
							// load-more is switched off.
							if (dataList.size() < MIN_COUNT_NOT_LOAD_MORE) {
								lvOrderList.setPullLoadEnable(false);
							}
						}
						else {
							lvOrderList.setPullLoadEnable(false);
						}
						mOrderListSimpleAdapter.notifyDataSetChanged();
						// Scrolls to the first row below the list header after each refresh.
						lvOrderList.setSelectionAfterHeaderView();
					}
				}
		);
	}

	/**
	 * compareAndSet lets only one load-more run; calls that arrive while it is pending are ignored
	 * until its callback's finally block clears the flag.
	 */
	private void doLoadMoreDataList() {
		if (loadingMore.compareAndSet(false, true)) {
			lvOrderList.setPullLoadEnable(false);
			lvOrderList.setPullRefreshEnable(false);
			String keyword = etSearchContent.getText().toString().trim();
			// The current sequence is captured without raising it, so a refresh started meanwhile
			// makes this page's reply stale and it is dropped.
			final int seq = listRequestSeq;
			mOrderListHttpQuery.requestOrderList(orderType, orderStatus,
					pageNo + 1, keyword,
					new BaseHttpQuery.BaseListHttpQueryCallback<Order>() {
						@Override
						public void handleBaseListHttpQueryResult(
								int resultCode, String resultMsg,
								List<Order> dataList) {
							// The finally block clears loadingMore even when the reply is stale
							// and returns early.
							try {
								if (seq != listRequestSeq) {
									return;
								}
								lvOrderList.stopLoadMore();
								lvOrderList.stopRefresh();
								lvOrderList.setPullLoadEnable(true);
								lvOrderList.setPullRefreshEnable(true);
								if (dataList != null) {
									if (!dataList.isEmpty()) {
										// pageNo advances only on a non-empty page, so an empty
										// page leaves the next request asking for the same page
										// number.
										pageNo++;
										addOrderList2ListView(dataList);
										mOrderListSimpleAdapter.notifyDataSetChanged();
									}
									if (dataList.size() < MIN_COUNT_NOT_LOAD_MORE) {
										lvOrderList.setPullLoadEnable(false);
									}
								}
								else {
									lvOrderList.setPullLoadEnable(false);
								}
							} finally {
								loadingMore.compareAndSet(true, false);
							}
						}
					}
			);
		}
	}

	/**
	 * Builds rows for each order in this order: a top row, then for each goods item that has a
	 * shop a store row when its shop id differs from the previous item's and a product row, then a
	 * bottom row, then a buyer or seller info row. Items from shops A, A, B give top, store A,
	 * product, product, store B, product, bottom, info: 8 rows. Only consecutive items are
	 * compared, so A, B, A gives three store rows.
	 */
	private void addOrderList2ListView(List<Order> dataList) {
		if (dataList != null) {
			for (Order orderInfo : dataList) {
				if (orderInfo != null) {
					OrderListItem orderListItem = new OrderListItem();
					orderListItem.setOrderInfo(orderInfo);
					orderListItem.setDisplayType(OrderListItem.TYPE_ORDER_TOP);
					mOrderListSimpleAdapter.add(orderListItem);

					if (orderInfo.getOrderGoodsItemList() != null) {
						// -1 forces a store row before the first product that has a shop.
						long shopId = -1;
						for (ProductBarcodeInfo barcodeInfo : orderInfo.getOrderGoodsItemList()) {
							if ((barcodeInfo != null) && (barcodeInfo.getGoods() != null) && (barcodeInfo.getGoods().getShop() != null)) {
								if (shopId != barcodeInfo.getGoods().getShopId()) {
									shopId = barcodeInfo.getGoods().getShopId();

									orderListItem = new OrderListItem();
									orderListItem.setOrderInfo(orderInfo);
									orderListItem.setDisplayType(OrderListItem.TYPE_ORDER_STORE);
									orderListItem.setStoreInfo(barcodeInfo.getGoods().getShop());
									mOrderListSimpleAdapter.add(orderListItem);
								}

								orderListItem = new OrderListItem();
								orderListItem.setOrderInfo(orderInfo);
								orderListItem.setDisplayType(OrderListItem.TYPE_ORDER_PRODUCT);
								orderListItem.setProductInfo(barcodeInfo.getGoods());
								orderListItem.setProductBarcodeInfo(barcodeInfo);
								mOrderListSimpleAdapter.add(orderListItem);
							}
						}
					}

					orderListItem = new OrderListItem();
					orderListItem.setOrderInfo(orderInfo);
					orderListItem.setDisplayType(OrderListItem.TYPE_ORDER_BOTTOM);
					mOrderListSimpleAdapter.add(orderListItem);

					// Buy lists end each order with a buyer info row; any other type ends it with
					// a seller info row.
					if (orderType == OrderType.ORDER_TYPE_BUY) {
						orderListItem = new OrderListItem();
						orderListItem.setOrderInfo(orderInfo);
						orderListItem.setDisplayType(OrderListItem.TYPE_ORDER_BUYER_INFO);
						mOrderListSimpleAdapter.add(orderListItem);
					}
					else {
						orderListItem = new OrderListItem();
						orderListItem.setOrderInfo(orderInfo);
						orderListItem.setDisplayType(OrderListItem.TYPE_ORDER_SELLER_INFO);
						mOrderListSimpleAdapter.add(orderListItem);
					}
				}
			}

			// The adapter is notified here as well as by both callers after they add rows.
			mOrderListSimpleAdapter.notifyDataSetChanged();
		}
	}

	public int getOrderType() {
		return orderType;
	}

	/**
	 * Passed on to the adapter once it exists; before doAfterInit only the field is stored.
	 */
	public void setOrderType(int orderType) {
		this.orderType = orderType;
		if (mOrderListSimpleAdapter != null) {
			mOrderListSimpleAdapter.setOrderType(orderType);
		}
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	/**
	 * Only stored; it takes effect on the next list request.
	 */
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
}
