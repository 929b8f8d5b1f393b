/*
 * Shows the search entry screen: a product/shop tab pair and a grid of hot search words, and hands
 * every search off to the product or shop result screen. doAfterInit wires the title bar, the grid
 * and the input box, then doLoadData asks for both hot-word lists at once and stores the replies
 * in two cached lists. mSearchProduct is the shared switch between the tabs. The tab handlers flip
 * it and refill the single grid adapter from the matching cache. The grid click, the search-box
 * handlers and the reply callbacks all read it to pick which list and which result screen to use.
 */
package hk.com.quaroren.client.activity.search;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.base.HotWordSimpleAdapter;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.search.SearchProductHttpQuery;
import hk.com.quaroren.client.business.http.search.SearchStoreHttpQuery;
import hk.com.quaroren.client.business.model.SearchWordType;
import hk.com.quaroren.client.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseActivity {

    // 顶部标题栏
    @ViewById
    protected RelativeLayout layoutTop;
    
    @ViewById
    protected ImageView ivSearchIcon;
    @ViewById
    protected EditText etSearchContent;
    // 搜索商品的标签页
    @ViewById
    protected TextView tvTabProduct;
    @ViewById
    protected LinearLayout layoutTabProductOn;
    // 搜索商铺的标签页
    @ViewById
    protected TextView tvTabStore;
    @ViewById
    protected LinearLayout layoutTabStoreOn;
    // 热搜词的网格
    @ViewById
    protected MyGridView gvHotWords;
    
    /**
     * True while the product tab is selected; it starts true so the grid begins on the product
     * words.
     */
    private boolean mSearchProduct = true;
    /**
     * Hot words are cached per tab and kept while the other tab is shown, so a tab switch can
     * refill the grid without a new request; both lists stay empty until their replies arrive.
     */
    private final List<String> mProductHotWordsList = new ArrayList<String>(0);
    private final List<String> mStoreHotWordsList  = new ArrayList<String>(0);
    
    // 热词网格的适配器
    private HotWordSimpleAdapter mHotWordSimpleAdapter = null;
    
    private SearchProductHttpQuery mSearchProductHttpQuery = null;
    private SearchStoreHttpQuery mSearchStoreHttpQuery = null;
    
    @AfterViews
    protected void doAfterInit() {
        
        mSearchProductHttpQuery = new SearchProductHttpQuery(this);
        mSearchStoreHttpQuery = new SearchStoreHttpQuery(this);
        
        TextView tvTitle = (TextView)layoutTop.findViewById(R.id.tvTitle);
        tvTitle.setText("搜索");
        
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 联系我们
                CommonWebviewActivity_.intent(SearchActivity.this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2").title("联系我们").start();
            }
        });

        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 首页
                MainActivity_.intent(SearchActivity.this).start();
            }
        });
        
        // 热搜词列表
        mHotWordSimpleAdapter = new HotWordSimpleAdapter(this);
        // The product list is still empty at this point, so the grid starts blank and is filled by
        // the goods reply in doLoadData.
        mHotWordSimpleAdapter.addAll(mProductHotWordsList);
        gvHotWords.setAdapter(mHotWordSimpleAdapter);
        gvHotWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list of the active tab, which is the list the tab
                // handlers last copied into the adapter, so the word looked up is the word that
                // was shown.
                String key = mSearchProduct ? mProductHotWordsList.get(position) : mStoreHotWordsList.get(position);
                if (mSearchProduct) {
                    SearchProductActivity_.intent(SearchActivity.this).key(key).start();
                }
                else {
                    SearchStoreActivity_.intent(SearchActivity.this).key(key).start();
                }
            }
        });
        
        // Gaining focus already opens the result screen, so typing happens there, with the current
        // text passed as key; the click listener covers taps made while the box already has focus.
        etSearchContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    doClickSearchContent();
                }
            }
        });
        
        etSearchContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickSearchContent();
            }
        });
        
        // Runs last, so the adapter and the listeners exist before any reply tries to refill the
        // grid.
        doLoadData();
    }
    
    private void doLoadData() {
        
        // Only the goods reply below hides this progress; the shop reply does not touch it.
        showLoadingProgress();
        
        // 获取商品搜索的热词列表
        mSearchProductHttpQuery.requestHotSearchKeyList(SearchWordType.GOODS, new BaseHttpQuery.BaseListHttpQueryCallback<String>() {
            @Override
            public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<String> dataList) {
                
                hideLoadingProgress();
                
                // A null list leaves the cache and the grid as they were; the grid is redrawn only
                // if the product tab is still active, otherwise doClickTabProduct picks the words
                // up later.
                if (dataList != null) {
                    mProductHotWordsList.clear();
                    mProductHotWordsList.addAll(dataList);
                    
                    if (mSearchProduct) {
                        mHotWordSimpleAdapter.clear();
                        mHotWordSimpleAdapter.addAll(mProductHotWordsList);
                        mHotWordSimpleAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        
        // 获取商铺搜索的热词列表
        mSearchProductHttpQuery.requestHotSearchKeyList(SearchWordType.SHOP, new BaseHttpQuery.BaseListHttpQueryCallback<String>() {
            @Override
            public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<String> dataList) {
                
                // Shop words are cached here and reach the grid at once if the shop tab is
                // active, otherwise when doClickTabStore refills the adapter.
                if (dataList != null) {
                    mStoreHotWordsList.clear();
                    mStoreHotWordsList.addAll(dataList);
                    
                    if (!mSearchProduct) {
                        mHotWordSimpleAdapter.clear();
                        mHotWordSimpleAdapter.addAll(mStoreHotWordsList);
                        mHotWordSimpleAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Shared by the search icon, the input box click and its focus listener; the trimmed text,
     * which may be empty, goes as key to the result screen of the active tab.
     */
    @Click(R.id.ivSearchIcon)
    protected void doClickSearchContent() {
        
        String key = etSearchContent.getText().toString().trim();
        
        if (mSearchProduct) {
            SearchProductActivity_.intent(this).key(key).start();
        }
        else {
            SearchStoreActivity_.intent(this).key(key).start();
        }
    }

    @Click(R.id.layoutTopLeftBtn)
    protected void doClickBack() {
        finish();
    }

    /**
     * Switching tabs refills the grid from the cache without a request; if the shop reply has not
     * arrived yet, the grid stays empty until that reply refills it.
     */
    @Click(R.id.layoutTabStore)
    protected void doClickTabStore() {
        mSearchProduct = false;
        
        layoutTabProductOn.setVisibility(View.GONE);
        layoutTabStoreOn.setVisibility(View.VISIBLE);
        
        mHotWordSimpleAdapter.clear();
        mHotWordSimpleAdapter.addAll(mStoreHotWordsList);
        mHotWordSimpleAdapter.notifyDataSetChanged();
    }

    @Click(R.id.layoutTabProduct)
    protected void doClickTabProduct() {
        mSearchProduct = true;
        
        layoutTabProductOn.setVisibility(View.VISIBLE);
        layoutTabStoreOn.setVisibility(View.GONE);
        
        mHotWordSimpleAdapter.clear();
        mHotWordSimpleAdapter.addAll(mProductHotWordsList);
        mHotWordSimpleAdapter.notifyDataSetChanged();
    }
    
    @Click(R.id.layoutContactUs)
    protected void doClickContactUs() {
        // Opens the same web page as the first right button of the title bar.
        CommonWebviewActivity_.intent(this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2").title("联系我们").start();
    }
}
