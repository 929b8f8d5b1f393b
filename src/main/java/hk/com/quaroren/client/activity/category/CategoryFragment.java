/*
 * Shows a category browser made of a grid of hot categories, a list of top-level categories and a
 * grid with the children of the selected top-level one, all filled from one page object fetched
 * over HTTP. doAfterInit builds the three adapters and their click handlers and then calls
 * doLoadData. doLoadData's callback stores the page in mCategoryPageData and calls doRefreshViews,
 * which copies the page's lists into the adapters. Tapping a hot category or a child opens the
 * product search screen for that category, while tapping a top-level row only changes the child
 * grid. Focusing or clicking the search box opens the same search screen with no category.
 */
package hk.com.quaroren.client.activity.category;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseFragment;
import hk.com.quaroren.client.activity.base.CategoryCircleIconAdapter;
import hk.com.quaroren.client.activity.base.CategoryMenuAdapter;
import hk.com.quaroren.client.activity.base.CategorySimpleAdapter;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.activity.search.SearchProductActivity_;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.category.CategoryHttpQuery;
import hk.com.quaroren.client.business.model.goods.Category;
import hk.com.quaroren.client.business.model.goods.CategoryPage;
import hk.com.quaroren.client.view.MyGridView;
import hk.com.quaroren.client.view.MyListView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_category)
public class CategoryFragment extends BaseFragment
{
	private static final String TAG = CategoryFragment.class.getSimpleName();
	
	@ViewById
	protected EditText etSearchContent; 
	
	@ViewById
	protected MyGridView gvHotCategory;
	
	@ViewById
	protected MyListView lvParentCategoryList;// 一级分类
	
	@ViewById
	protected GridView gvSubCategory;// 二级分类
	
	// 热门分类适配器
	private CategoryCircleIconAdapter mHotCategoryAdapter = null;
	// 一级分类适配器
	private CategoryMenuAdapter mParentCategoryAdapter = null;
	// 二级分类适配器
	private CategorySimpleAdapter mSubCategoryAdapter = null;
	
	// http请求
	private CategoryHttpQuery mCategoryHttpQuery = null;
	
	// 分类页面数据
	private CategoryPage mCategoryPageData = null;
	
	// init
	@AfterViews
	protected void doAfterInit()
	{
		mCategoryHttpQuery = new CategoryHttpQuery(getActivity());
		
		// The box is not typed into here: as soon as it gains focus, the search screen opens.
		etSearchContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					doClickSearch();
				}
			}
		});
		
		mHotCategoryAdapter = new CategoryCircleIconAdapter(getActivity());
		gvHotCategory.setAdapter(mHotCategoryAdapter);
		gvHotCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category category = mHotCategoryAdapter.getItem(position);
				if (category != null)
				{
					SearchProductActivity_.intent(getActivity()).category(category).start();
				}
			}
		});
		
		mParentCategoryAdapter = new CategoryMenuAdapter(getActivity());
		lvParentCategoryList.setAdapter(mParentCategoryAdapter);
		lvParentCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected flag lives on each Category object, so every row is cleared first
				// and then only the tapped one is set, which keeps at most one top-level category
				// selected.
				int count = mParentCategoryAdapter.getCount();
				for (int i = 0; i < count; i++)
				{
					Category oneCategory = mParentCategoryAdapter.getItem(i);
					if (oneCategory != null)
					{
						oneCategory.setSelected(false);
					}
				}
				
				Category category = mParentCategoryAdapter.getItem(position);
				if (category != null)
				{
					category.setSelected(true);
					
					// The grid is cleared even when the tapped category has no children, so it
					// then shows nothing rather than the previous category's children.
					mSubCategoryAdapter.clear();
					if (category.getChildren() != null)
					{
						mSubCategoryAdapter.addAll(category.getChildren());
					}
					mSubCategoryAdapter.notifyDataSetChanged();
				}
				
				// Redraws the list so the rows pick up the changed flags; this also runs when the
				// tapped item is null, and in that case no row is left selected.
				mParentCategoryAdapter.notifyDataSetChanged();
			}
		});
		
		mSubCategoryAdapter = new CategorySimpleAdapter(getActivity());
		gvSubCategory.setAdapter(mSubCategoryAdapter);
		gvSubCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Category category = mSubCategoryAdapter.getItem(position);
				if (category != null)
				{
					SearchProductActivity_.intent(getActivity()).category(category).start();
				}
			}
		});
		
		// Loading starts last so that all three adapters exist before the callback can use them.
		doLoadData();
	}
	
	// 加载数据
	private void doLoadData()
	{
		mCategoryHttpQuery.requestCategoryPageData(new BaseHttpQuery.BaseObjectHttpQueryCallback<CategoryPage>() {
			@Override
			public void handleBaseObjectHttpQueryResult(int resultCode,
					String resultMsg, CategoryPage dataObject) {
				// Only result code 0 updates the page; on any other code the message is ignored
				// and the views keep what they showed.
				if (resultCode == 0)
				{
					mCategoryPageData = dataObject;
					doRefreshViews();
				}
			}
		});
	}
	
	// 刷新界面
	private void doRefreshViews()
	{
		// Each list replaces its view's contents only when it is non-null, so a missing list
		// leaves that view unchanged.
		if (mCategoryPageData != null)
		{
			if (mCategoryPageData.getHotCategoryList() != null)
			{
				mHotCategoryAdapter.clear();
				mHotCategoryAdapter.addAll(mCategoryPageData.getHotCategoryList());
				mHotCategoryAdapter.notifyDataSetChanged();
			}
			
			if (mCategoryPageData.getParentCategoryList() != null)
			{
				List<Category> firstParentSubCategoryList = null;
				// The first top-level category is preselected and its children fill the grid; for
				// example, parents [A with children a1, a2; B] show A selected and a1, a2 in the
				// grid. If A is null or has no children, the child grid keeps its old contents.
				if (!mCategoryPageData.getParentCategoryList().isEmpty())
				{
					Category categoryInfo = mCategoryPageData.getParentCategoryList().get(0);
					if (categoryInfo != null)
					{
						// The flag is set before the list is handed to the adapter, so the first
						// redraw already shows it as selected.
						categoryInfo.setSelected(true);
						firstParentSubCategoryList = categoryInfo.getChildren();
					}
				}
				
				mParentCategoryAdapter.clear();
				mParentCategoryAdapter.addAll(mCategoryPageData.getParentCategoryList());
				mParentCategoryAdapter.notifyDataSetChanged();
				
				if (firstParentSubCategoryList != null)
				{
					mSubCategoryAdapter.clear();
					mSubCategoryAdapter.addAll(firstParentSubCategoryList);
					mSubCategoryAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Click({R.id.etSearchContent, R.id.layoutSearchContent})
	protected void doClickSearch()
	{
		SearchProductActivity_.intent(getActivity()).start();
	}
	
	
	@Click(R.id.rlTitleRight)
	protected void doClickTopRight()
	{
		// Opens the in-app web view on a fixed chat page with a fixed title.
		CommonWebviewActivity_.intent(this.getActivity()).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
	}
}
