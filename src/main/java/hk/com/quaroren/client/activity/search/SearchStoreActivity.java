/*
 * Searches shops by keyword and shows them in a paged, pull-to-refresh list, with an optional
 * letter sort picked from a popup. doAfterInit wires the views and ends with doInitData, which
 * reads the trimmed search text and calls doRefreshList to fetch page 1. Pulling up calls
 * doLoadMoreList for the next page, and both loaders feed doRefreshDataList, which clears or
 * appends rows in the shared ShopListAdapter. mPageNo and mListRequestSeq are shared by the two
 * loaders: a refresh resets the page and bumps the sequence, so a load-more reply from before it
 * is dropped.
 */
package hk.com.quaroren.client.activity.search;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.search.model.ShopSortItem;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.search.SearchStoreHttpQuery;
import hk.com.quaroren.client.business.model.ResponseSearchShop;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.commonview.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_store)
public class SearchStoreActivity extends BaseActivity {
	
	/**
	 * Search text, first taken from the launching intent's extra, then overwritten by doInitData
	 * with the trimmed box contents before every reload, so later queries follow the box rather
	 * than the extra.
	 */
	@Extra
	protected String key = "";

	@ViewById
	protected RelativeLayout layoutTop;
	@ViewById
	protected RelativeLayout layoutMenu1;
	@ViewById
	protected ImageView ivSearchIcon;
	@ViewById
	protected EditText etSearchContent;
	@ViewById
	protected XListView lvStoreList;
	
	/**
	 * Rebuilt each time the sort menu opens; the dismiss and touch handlers act on whichever popup
	 * is current.
	 */
	private PopupWindow mSortPopupWindow = null;
	private ShopListAdapter mShopListAdapter = null;
	private SearchStoreHttpQuery mSearchStoreHttpQuery = null;
	/**
	 * Null until the user picks a sort entry; it is passed to every search request and used to
	 * tick the matching menu row.
	 */
	private ShopSortItem shopSortItemSelected;
	/**
	 * Last page loaded into the list; a load-more asks for mPageNo + 1 and advances it only when
	 * that page has shops.
	 */
	private int mPageNo = 1;
	/**
	 * Raised by each refresh; a load-more remembers the value it started with and ignores its
	 * reply if a refresh has run since.
	 */
	private int mListRequestSeq = 0;
	
	@AfterViews
	protected void doAfterInit() {
		// Created before anything else here, because doInitData at the end of this method already
		// sends a query.
		mSearchStoreHttpQuery = new SearchStoreHttpQuery(this);
		
		((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("搜索商铺");
		((TextView)layoutMenu1.findViewById(R.id.tvMenuTxt)).setText("按字母");
		etSearchContent.setText(key);
		
		// The first right-hand title button opens the same contact page as doClickContactUs; the
		// second starts the main activity.
		layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String contactUs = "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2";
				CommonWebviewActivity_.intent(SearchStoreActivity.this).url(contactUs).title("联系我们").start();
			}
		});
		layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity_.intent(SearchStoreActivity.this).start();
			}
		});
		
		// 商铺列表
		mShopListAdapter = new ShopListAdapter(this);
		lvStoreList.setAdapter(mShopListAdapter);
		lvStoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				if (position > 0 && position <= mShopListAdapter.getCount()) {
					int realIndex = position - 1;
					Shop oneRecord = (Shop)mShopListAdapter.getItem(realIndex);
					if (oneRecord != null) {
						StoreDetailActivity_.intent(SearchStoreActivity.this).shopId(oneRecord.getId()).start();
					}
				}
			}
		});
		
		// Pull-down reloads page 1 without the loading dialog; pull-up fetches the next page.
		lvStoreList.setXListViewListener(new XListView.IXListViewListener() {
	  		@Override
	  		public void onRefresh() {
	  			SearchStoreActivity.this.doRefreshList(false);
	  		}
	  		
	  		@Override
	  		public void onLoadMore() {
	  			SearchStoreActivity.this.doLoadMoreList();
	  		}
	  	});
		
		// Runs the first search with the extra's text now shown in the box.
		doInitData();
	}

	/**
	 * Bound by click annotation to a view id, and also called after a sort pick, so the current
	 * box text and the chosen sort go into the same reload.
	 */
	@Click(2131558640)
	protected void doInitData() {
		key = etSearchContent.getText().toString().trim();
		doRefreshList(true);
	}
	
  	/**
  	 * displayLoading is true for searches started by a click or a sort pick and false for
  	 * pull-down.
  	 */
  	private void doRefreshList(final boolean displayLoading) {
  		if (displayLoading) {
  			this.showLoadingProgress();
  		}
  		
  		// Both pull gestures stay off until the reply arrives, so the list cannot start a second
  		// request meanwhile; the callback turns them back on.
  		lvStoreList.setPullLoadEnable(false);
		lvStoreList.setPullRefreshEnable(false);
		mPageNo = 1;
		// Makes any load-more already in flight stale (see the check in doLoadMoreList).
		mListRequestSeq++;
  		mSearchStoreHttpQuery.requestSearchShop(1, key, shopSortItemSelected, new BaseHttpQuery.BaseObjectHttpQueryCallback<ResponseSearchShop>() {
			@Override
			public void handleBaseObjectHttpQueryResult(int resultCode,
					String resultMsg, ResponseSearchShop dataObject) {
				if (displayLoading) {
					SearchStoreActivity.this.hideLoadingProgress();
				}
				lvStoreList.stopLoadMore();
				lvStoreList.stopRefresh();
				lvStoreList.setPullLoadEnable(true);
				lvStoreList.setPullRefreshEnable(true);
				
				// Stamps the reply time, for example 14:05, whether or not data came back.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				lvStoreList.setRefreshTime(sdf.format(new Date()));
				
				// A null reply leaves the old rows in place; a reply whose list is null or empty
				// clears the rows, since addData ignores null, and turns off load-more because
				// there is no next page.
				if (dataObject != null) {
					doRefreshDataList(true, dataObject.getShopList());
			  		
					if (dataObject.getShopList() == null || dataObject.getShopList().isEmpty()) {
						lvStoreList.setPullLoadEnable(false);
					}
				}
			}
		});
  	}
  	
	private void doLoadMoreList() {
		lvStoreList.setPullLoadEnable(false);
		lvStoreList.setPullRefreshEnable(false);
		// Snapshot of the sequence: if this starts at 3 and a refresh raises it to 4 before the
		// page-2 reply, that reply is discarded and mPageNo stays as the refresh set it.
		final int requestSeq = mListRequestSeq;
		mSearchStoreHttpQuery.requestSearchShop(mPageNo + 1, key, shopSortItemSelected, new BaseHttpQuery.BaseObjectHttpQueryCallback<ResponseSearchShop>() {
			@Override
			public void handleBaseObjectHttpQueryResult(int resultCode,
					String resultMsg, ResponseSearchShop dataObject) {
				// A reload started after this request makes its reply out of date.
				if (requestSeq != mListRequestSeq) {
					return;
				}
				lvStoreList.stopLoadMore();
				lvStoreList.stopRefresh();
				lvStoreList.setPullLoadEnable(true);
				lvStoreList.setPullRefreshEnable(true);
				// With mPageNo at 1, a page 2 holding shops makes mPageNo 2, so the next pull asks
				// for 3; an empty page leaves it at 1 and disables load-more. A null reply changes
				// nothing, so the next pull asks for the same page again.
				if (dataObject != null) {
					if (dataObject.getShopList() != null && !dataObject.getShopList().isEmpty()) {
						mPageNo++;
					} else {
						lvStoreList.setPullLoadEnable(false);
					}
					doRefreshDataList(false, dataObject.getShopList());
				}
			}
		});
	}

  	/**
  	 * needClear true replaces the rows, as on refresh; false appends them, as on load-more.
  	 */
  	private void doRefreshDataList(boolean needClear, List<Shop> dataList) {
  		if (needClear) {
  			mShopListAdapter.clearData();
  		}
  		mShopListAdapter.addData(dataList);
  		mShopListAdapter.notifyDataSetChanged();
  	}
  	
	/**
	 * Bound by click annotation; closes this screen.
	 */
	@Click(2131558838)
	protected void doClickBack() {
		this.finish();
	}
	
	/**
	 * Bound by click annotation; the menu always offers the same two letter sort keys, and each
	 * ShopSortItem supplies its own display text.
	 */
	@Click(2131558762)
	protected void doClickMenu1() {
		List<ShopSortItem> sortItemList = new ArrayList<ShopSortItem>(0);
		sortItemList.add(new ShopSortItem("letter-asc"));
		sortItemList.add(new ShopSortItem("letter-desc"));
		doInitSortChildMenu(sortItemList);
		doShowSortChildMenu(layoutMenu1);
	}
	
	/**
	 * Builds a fresh popup from the given items; it must run before doShowSortChildMenu, which
	 * only shows the popup stored here. Null entries are skipped, and a null list gives a menu
	 * with no rows.
	 */
	private void doInitSortChildMenu(List<ShopSortItem> sortItemList) {
    	View menuView = getLayoutInflater().inflate(R.layout.sort_popup_window, null);
        LinearLayout layoutBackground = (LinearLayout)menuView.findViewById(R.id.layoutBackground);
        LinearLayout layoutRoot = (LinearLayout)menuView.findViewById(R.id.layoutRoot);
        layoutRoot.removeAllViews();
        
        if (sortItemList != null) {
        	for (final ShopSortItem shopSortItem : sortItemList) {
        		if (shopSortItem != null) {
        			View oneMenuView = getLayoutInflater().inflate(R.layout.sort_popup_window_item, null);
    				oneMenuView.setOnClickListener(new android.view.View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						SearchStoreActivity.this.doHideSortChildMenu();
    						// The menu is hidden first, then the pick is stored before the reload
    						// so that request already uses the new sort.
    						shopSortItemSelected = shopSortItem;
    						SearchStoreActivity.this.doInitData();
    					}
    				});
    				
    				ImageView ivSelectStatus = (ImageView)oneMenuView.findViewById(R.id.ivSelectStatus);
    				// A row is ticked only when its key equals the stored selection's key; with no
    				// selection yet, every row shows unticked.
    				if (shopSortItemSelected != null && shopSortItemSelected.getSortKey() != null && shopSortItemSelected.getSortKey().equals(shopSortItem.getSortKey())) {
    					ivSelectStatus.setImageResource(R.drawable.icon_selected_orange);
    				} else {
    					ivSelectStatus.setImageResource(R.drawable.icon_unselect_black);
    				}
    				
    				TextView tvSortDisplayName = (TextView)oneMenuView.findViewById(R.id.tvSortDisplayName);
    				tvSortDisplayName.setText(shopSortItem.getDisplayContent());
    				
    				layoutRoot.addView(oneMenuView);
        		}
			}
        }
        
        mSortPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ColorDrawable cd = new ColorDrawable(0x000000);
        mSortPopupWindow.setBackgroundDrawable(cd);
        mSortPopupWindow.setOutsideTouchable(true);
        mSortPopupWindow.setFocusable(true);
        mSortPopupWindow.setTouchable(true);
        // Touches outside the popup dismiss it and are consumed; every other touch returns false,
        // so the rows still receive their clicks.
        mSortPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mSortPopupWindow.dismiss();
					consumed = true;
				}
				return consumed;
			}
		});
        // Every dismissal, including one by outside touch, goes through the base activity's
        // hidePopupWindow.
        mSortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				SearchStoreActivity.this.hidePopupWindow(mSortPopupWindow);
			}
		});

        // Tapping the area around the rows closes the menu as well.
        layoutBackground.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePopupWindow(mSortPopupWindow);
			}
		});
	}
	
	private void doShowSortChildMenu(RelativeLayout layoutMenu) {
		// Does nothing when no menu has been built or it is already open, so a second tap while
		// open shows nothing new.
		if (mSortPopupWindow != null && !mSortPopupWindow.isShowing()) {
			mSortPopupWindow.showAsDropDown(layoutMenu, 0, 0);
		}
	}
	
	private void doHideSortChildMenu() {
		hidePopupWindow(mSortPopupWindow);
	}

	/**
	 * Bound by click annotation; opens the contact page in the shared web view activity.
	 */
	@Click(2131558519)
	protected void doClickContactUs() {
		String contactUs = "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2";
		CommonWebviewActivity_.intent(SearchStoreActivity.this).url(contactUs).title("联系我们").start();
	}

}
