/*
 * Shows paged product search results for a keyword and an optional category, with price and time
 * sorting and a switch between a one-per-row list and a two-per-row grid. Every change of keyword,
 * sort or refresh gesture goes through doRefreshList, which restarts at page 1 and bumps
 * mRequestSeq. doLoadMoreList asks for the page after mPageNo under the current sequence number,
 * and replies from superseded requests are dropped. doRefreshDataList feeds each reply into both
 * adapters at once, so the display switch only swaps the adapter the list view uses.
 */
package hk.com.quaroren.client.activity.search;

import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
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
import hk.com.quaroren.client.activity.base.GoodsListSimpleAdapter;
import hk.com.quaroren.client.activity.base.TwoProductsAdapter;
import hk.com.quaroren.client.activity.base.model.TwoProductsItem;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.search.model.GoodsSortItem;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.search.SearchProductHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.ResponseGoodsList;
import hk.com.quaroren.client.business.model.goods.Category;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonview.xlistview.XListView;
import hk.com.quaroren.client.util.PageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_product)
public class SearchProductActivity extends BaseActivity {

    // 顶部标题栏
    @ViewById
    protected RelativeLayout layoutTop;
    
    @ViewById
    protected ImageView ivSearchIcon;
    @ViewById
    protected EditText etSearchContent;
    
    // 搜索的一级分类
    @ViewById
    protected LinearLayout layoutCategory;
    @ViewById
    protected TextView tvCategoryName;
    
    @ViewById
    protected RelativeLayout layoutMenu1;
    @ViewById
    protected RelativeLayout layoutMenu2;
    @ViewById
    protected ImageView ivDisplayTypeIcon;
    @ViewById
    protected TextView tvDisplayTypeName;
    
    // 商品列表
    @ViewById
    protected XListView lvProductList;
    
    // 传递的搜索关键字
    @Extra
    protected String key = "";
    
    // 搜索的类目条件
    @Extra
    protected Category category = null;
    
    // 排序的弹窗
    private PopupWindow mSortPopupWindow = null;
    
    // 列表方式的适配器
    private GoodsListSimpleAdapter mGoodsListSimpleAdapter = null;
    // 每行两个商品方式的适配器
    private TwoProductsAdapter mTwoProductsAdapter = null;
    // 当前的分页号
    private int mPageNo = 1;
    // Sequence of the latest page-1 search; replies carrying an older value are ignored
    private int mRequestSeq = 0;
    
    // 业务逻辑类
    private SearchProductHttpQuery mSearchProductHttpQuery = null;
    
    // 排序的方式
    private String mSortKey = "";
    // 分类的Id
    private long mCategoryId = 0;
    
    // 以列表的方式显示
    private boolean mDisplayByList = true;
    
    // 选中的排序条件
    private GoodsSortItem mGoodsSortItem;
    
    @AfterViews
    protected void doAfterInit() {
        
        mSearchProductHttpQuery = new SearchProductHttpQuery(this);
        
        // The keyword goes into the box before addTextChangedListener is registered below, so this
        // setText starts no request; the one first load comes from doInitData at the end.
        if (StringUtil.isNotBlank(key)) {
            etSearchContent.setText(key);
        }
        
        TextView tvTitle = (TextView)layoutTop.findViewById(R.id.tvTitle);
        tvTitle.setText("搜索商品");
        
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 联系我们
                CommonWebviewActivity_.intent(SearchProductActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2").title("联系我们").start();
            }
        });

        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 首页
                MainActivity_.intent(SearchProductActivity.this).start();
            }
        });
        
        TextView tvMenuTxt1 = (TextView)layoutMenu1.findViewById(R.id.tvMenuTxt);
        tvMenuTxt1.setText("价格");

        TextView tvMenuTxt2 = (TextView)layoutMenu2.findViewById(R.id.tvMenuTxt);
        tvMenuTxt2.setText("时间");

        // Without a category the id stays 0, and that 0 is sent with every search request.
        if (category != null) {
            layoutCategory.setVisibility(View.VISIBLE);
            tvCategoryName.setText(category.getName());
            mCategoryId = category.getId();
        }
        else {
            layoutCategory.setVisibility(View.GONE);
            mCategoryId = 0;
        }
        
        // 商品列表容器
        mGoodsListSimpleAdapter = new GoodsListSimpleAdapter(this);
        mTwoProductsAdapter = new TwoProductsAdapter(this);
        // mDisplayByList starts true, so the list adapter is attached first; the label names the
        // mode that the switch will change to.
        if (mDisplayByList) {
            tvDisplayTypeName.setText("图标");
            lvProductList.setAdapter(mGoodsListSimpleAdapter);
        }
        else {
            tvDisplayTypeName.setText("列表");
            lvProductList.setAdapter(mTwoProductsAdapter);
        }
        
        // 设置下拉刷新和加载更多的监听
        lvProductList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                doRefreshList(false);
            }
            @Override
            public void onLoadMore() {
                doLoadMoreList();
            }
         });
        
        // 设置点击事件的监听
        lvProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only the one-per-row list opens product details; clicks in the two-per-row mode
                // are not handled here.
                if (mDisplayByList) {
                    
                    // 第一行是下拉刷新的头部
                    if (position > 0 && position <= mGoodsListSimpleAdapter.getCount()) {
                        int realIndex = position - 1;
                        
                        Goods oneRecord = mGoodsListSimpleAdapter.getItem(realIndex);
                        if (oneRecord != null) {
                            ProductDetailActivity_.intent(SearchProductActivity.this).productId(oneRecord.getId()).start();
                        }
                    }
                }
            }
        });
        
        // 设置输入内容变化的监听
        etSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts the search at page 1, so a burst of typing sends one request
                // per change, and the sequence check in doRefreshList keeps only the last reply.
                doRefreshList(false);
            }
        });
        
        doInitData();
    }

    private void doRefreshList(final boolean displayLoading) {
        
        if (displayLoading) {
            showLoadingProgress();
        }
        
        // Both pull gestures stay off until the reply arrives, so a load-more cannot start while
        // page 1 is being reset.
        lvProductList.setPullLoadEnable(false);
        lvProductList.setPullRefreshEnable(false);
        
        mPageNo = 1;
        // Example: typing a and then ab sends requests 1 and 2; if reply 1 arrives after reply 2,
        // it finds 1 != 2 and is dropped, so older results never overwrite newer ones.
        final int requestSeq = ++mRequestSeq;
        String mSearchContent = etSearchContent.getText().toString();
        
        mSearchProductHttpQuery.requestSearchGoodsList(mPageNo, mSearchContent, mCategoryId, mGoodsSortItem, new BaseHttpQuery.BaseObjectHttpQueryCallback<ResponseGoodsList>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, ResponseGoodsList dataObject) {
                
                // The progress is hidden before the stale check, so a superseded reply still
                // closes the progress its own call opened.
                if (displayLoading) {
                    hideLoadingProgress();
                }
                
                if (requestSeq != mRequestSeq) {
                    return;
                }
                
                lvProductList.stopLoadMore();
                lvProductList.stopRefresh();
                
                lvProductList.setPullLoadEnable(true);
                lvProductList.setPullRefreshEnable(true);
                
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                lvProductList.setRefreshTime(sdf.format(new Date()));
                
                // A null reply leaves the old rows in place; an empty or missing goods list clears
                // both adapters and turns off load-more.
                if (dataObject != null) {
                    doRefreshDataList(true, dataObject.getGoodsList());
                    
                    if (dataObject.getGoodsList() == null || dataObject.getGoodsList().isEmpty()) {
                        lvProductList.setPullLoadEnable(false);
                    }
                }
            }
        });
    }
    
    private void doLoadMoreList() {
        
        lvProductList.setPullLoadEnable(false);
        lvProductList.setPullRefreshEnable(false);
        
        // Load-more takes no new sequence number; it reuses the current one, so a refresh started
        // while it runs makes this reply stale.
        final int requestSeq = mRequestSeq;
        String mSearchContent = etSearchContent.getText().toString();
        
        // mPageNo is not advanced when the request is sent, so a null reply leaves both gestures
        // on and lets the same next page be asked for again.
        mSearchProductHttpQuery.requestSearchGoodsList(mPageNo + 1, mSearchContent, mCategoryId, mGoodsSortItem, new BaseHttpQuery.BaseObjectHttpQueryCallback<ResponseGoodsList>() {
            @Override
            public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, ResponseGoodsList dataObject) {
                
                if (requestSeq != mRequestSeq) {
                    return;
                }
                
                lvProductList.stopLoadMore();
                lvProductList.stopRefresh();
                
                lvProductList.setPullLoadEnable(true);
                lvProductList.setPullRefreshEnable(true);
                
                if (dataObject != null) {
                    // Example: after page 1, a page-2 reply with goods moves mPageNo to 2; an
                    // empty page 2 keeps it at 1 and turns off pull-up.
                    if (dataObject.getGoodsList() != null && !dataObject.getGoodsList().isEmpty()) {
                        mPageNo ++;
                    }
                    else {
                        lvProductList.setPullLoadEnable(false);
                    }
                    
                    doRefreshDataList(false, dataObject.getGoodsList());
                }
            }
        });
    }
    
    /**
     * Also bound to the search icon and called after a sort choice; unlike the typing and pull
     * paths, this path shows the loading progress.
     */
    @Click(R.id.ivSearchIcon)
    protected void doInitData() {
        
        doRefreshList(true);
    }
    
    /**
     * needClear is true for page-1 replies and false for load-more, which appends; a null list is
     * treated as empty, so the clear still happens.
     */
    private void doRefreshDataList(boolean needClear, List<Goods> dataList) {
        
        if (dataList == null) {
            dataList = new ArrayList<Goods>(0);
        }
        
        if (needClear) {
            mGoodsListSimpleAdapter.clear();
        }
        mGoodsListSimpleAdapter.addAll(dataList);
        mGoodsListSimpleAdapter.notifyDataSetChanged();
        
        if (needClear) {
            mTwoProductsAdapter.clear();
        }
        
        // 每两条记录组成一行
        int recordTotalCount = dataList.size();
        // Rows are built only from this reply's goods, so pairing starts over with each new page.
        // If getPageCount rounds up, 5 goods give 3 rows: indices 0 and 1, 2 and 3, and 4 alone,
        // with no second goods set.
        int pageCount = PageUtil.getPageCount(recordTotalCount, 2);
        for (int pageIndex=0; pageIndex < pageCount; pageIndex++) {
            TwoProductsItem twoProductsItem = new TwoProductsItem();
            
            int recordIndex = pageIndex * 2;
            if (recordIndex < recordTotalCount) {
                // 第一条记录
                Goods oneGoods = dataList.get(recordIndex);
                twoProductsItem.setGoods1(oneGoods);
            }
            recordIndex = recordIndex + 1;
            if (recordIndex < recordTotalCount) {
                // 第二条记录
                Goods oneGoods = dataList.get(recordIndex);
                twoProductsItem.setGoods2(oneGoods);
            }
            
            mTwoProductsAdapter.add(twoProductsItem);
        }
        mTwoProductsAdapter.notifyDataSetChanged();
    }
    
    @Click(R.id.layoutTopLeftBtn)
    protected void doClickBack() {
        finish();
    }

    @Click(R.id.layoutMenu1)
    protected void doClickMenu1() {
    
        // Each tap builds a new popup from these two choices, so the check marks follow the sort
        // chosen last.
        List<GoodsSortItem> sortItemList = new ArrayList<GoodsSortItem>(0);
        sortItemList.add(new GoodsSortItem("price-asc", "price_now", "asc", "价格从低到高"));
        sortItemList.add(new GoodsSortItem("price-desc", "price_now", "desc", "价格从高到低"));
        doInitSortChildMenu(sortItemList);

        doShowSortChildMenu(layoutMenu1);
    }
    
    @Click(R.id.layoutMenu2)
    protected void doClickMenu2() {
    
        List<GoodsSortItem> sortItemList = new ArrayList<GoodsSortItem>(0);
        sortItemList.add(new GoodsSortItem("time-desc", "created_at", "desc", "时间从近到远"));
        sortItemList.add(new GoodsSortItem("time-asc", "created_at", "asc", "时间从远到近"));
        doInitSortChildMenu(sortItemList);

        doShowSortChildMenu(layoutMenu2);
    }

    private void doInitSortChildMenu(List<GoodsSortItem> sortItemList) {
    
        View menuView = getLayoutInflater().inflate(R.layout.sort_popup_window, null);
        LinearLayout layoutBackground = (LinearLayout) menuView.findViewById(R.id.layoutBackground);
        LinearLayout layoutRoot = (LinearLayout) menuView.findViewById(R.id.layoutRoot);
        layoutRoot.removeAllViews();
        if (sortItemList != null) {
            for (final GoodsSortItem goodsSortItem : sortItemList) {
                // Null entries get no row.
                if (goodsSortItem == null) {
                    continue;
                }
                
                View oneMenuView = getLayoutInflater().inflate(R.layout.sort_popup_window_item, null);
                oneMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 隐藏子菜单
                        doHideSortChildMenu();
                        // The chosen item is kept for every later request, and doInitData restarts
                        // at page 1 with the loading progress, replacing pages loaded under the
                        // old order.
                        mSortKey = goodsSortItem.getSortKey();
                        mGoodsSortItem = goodsSortItem;
                        
                        doInitData();
                    }
                });
                ImageView ivSelectStatus = (ImageView)oneMenuView.findViewById(R.id.ivSelectStatus);
                // Only the entry whose sort key matches the last chosen one gets the selected
                // icon.
                if (mSortKey != null && mSortKey.equals(goodsSortItem.getSortKey())) {
                    ivSelectStatus.setImageResource(R.drawable.icon_selected_orange);
                }
                else {
                    ivSelectStatus.setImageResource(R.drawable.icon_unselect_black);
                }
                
                TextView tvSortDisplayName = (TextView)oneMenuView.findViewById(R.id.tvSortDisplayName);
                tvSortDisplayName.setText(goodsSortItem.getDisplayContent());

                layoutRoot.addView(oneMenuView);
            }
        }
        
        // The window fills the parent so the menu layout's background can cover the area around
        // the items, where a tap closes the menu.
        mSortPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        // A transparent background is set because, on older Android versions, a PopupWindow needs
        // a background to receive outside touches and the back key.
        ColorDrawable cd = new ColorDrawable(0x00000000);
        mSortPopupWindow.setBackgroundDrawable(cd);
        mSortPopupWindow.setOutsideTouchable(true);
        mSortPopupWindow.setFocusable(true);
        mSortPopupWindow.setTouchable(true);
        mSortPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean dealFlag = false;
                // Touches outside the window dismiss it and are consumed; other touches return
                // false and reach the menu views.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mSortPopupWindow.dismiss();
                    dealFlag = true;
                }

                return dealFlag;
            }
        });
        
        mSortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hidePopupWindow(mSortPopupWindow);
            }
        });
        
        layoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopupWindow(mSortPopupWindow);
            }
        });
    }

    private void doShowSortChildMenu(RelativeLayout layoutMenu) {
    
        if (mSortPopupWindow != null && !mSortPopupWindow.isShowing()) {
            mSortPopupWindow.showAsDropDown(layoutMenu, 0, 0);
        }
    }

    private void doHideSortChildMenu() {
    
        hidePopupWindow(mSortPopupWindow);
    }
    
    @Click(R.id.layoutDisplayType)
    protected void doClickSwitchDisplayType() {
        
        // No request is made here: doRefreshDataList keeps both adapters filled, so the list view
        // only needs the other adapter attached, and the label names the mode the next tap
        // switches to.
        mDisplayByList = !mDisplayByList;
        if (mDisplayByList) {
            tvDisplayTypeName.setText("图标");
            lvProductList.setAdapter(mGoodsListSimpleAdapter);
            mGoodsListSimpleAdapter.notifyDataSetChanged();
        }
        else {
            tvDisplayTypeName.setText("列表");
            lvProductList.setAdapter(mTwoProductsAdapter);
            mTwoProductsAdapter.notifyDataSetChanged();
        }
    }
    
    @Click(R.id.layoutContactUs)
    protected void doClickContactUs() {
        CommonWebviewActivity_.intent(this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2").title("联系我们").start();
    }
}
