/*
 * Lets the user pick a top-level category and then one of its children, and returns both to the
 * calling activity. doAfterInit sets up the title bar, builds the two adapters with their click
 * handlers and then calls doLoadData. Its callback stores the fetched page, and doRefreshViews
 * fills the list and preselects the first top-level entry. mSelectedParentCategory changes
 * together with the child grid, both in doRefreshViews and on a list tap, so it names the parent
 * whose children are shown. A tap on a child sets RESULT_OK with extras "parentCategory" and
 * "subCategory" and finishes the activity.
 */
package hk.com.quaroren.client.activity.category;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.base.CategoryMenuAdapter;
import hk.com.quaroren.client.activity.base.CategorySimpleAdapter;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.category.CategoryHttpQuery;
import hk.com.quaroren.client.business.model.goods.Category;
import hk.com.quaroren.client.business.model.goods.CategoryPage;
import hk.com.quaroren.client.view.MyListView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_select_category)
public class SelectCategoryActivity extends BaseActivity
{
	private static final String TAG = SelectCategoryActivity.class.getSimpleName();
	
	@ViewById
	protected RelativeLayout layoutTop;
	
	@ViewById
	protected MyListView lvParentCategoryList;// 一级分类
	
	@ViewById
	protected GridView gvSubCategory;// 二级分类
	
	// 一级分类适配器
	private CategoryMenuAdapter mParentCategoryAdapter = null;
	// 二级分类适配器
	private CategorySimpleAdapter mSubCategoryAdapter = null;
	
	// http请求
	private CategoryHttpQuery mCategoryHttpQuery = null;
	
	// 分类页面数据
	private CategoryPage mCategoryPageData = null;
	
	// 选中的一级分类
	private Category mSelectedParentCategory = null;
	
	// init
	@AfterViews
	protected void doAfterInit()
	{
		TextView tvTitle = (TextView) layoutTop.findViewById(R.id.tvTitle);
		tvTitle.setText("选择分类");
		
		LinearLayout layoutTopRight = (LinearLayout) layoutTop.findViewById(R.id.layoutTopRight);
		// INVISIBLE hides the right-hand area while it still takes up its space in the bar.
		layoutTopRight.setVisibility(View.INVISIBLE);
		
		mCategoryHttpQuery = new CategoryHttpQuery(this);
		
		mParentCategoryAdapter = new CategoryMenuAdapter(this);
		lvParentCategoryList.setAdapter(mParentCategoryAdapter);
		lvParentCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection is a flag on each Category, so all rows are cleared before the tapped
				// one is set, which leaves at most one selected.
				int count = mParentCategoryAdapter.getCount();
				for (int i = 0; i < count; i++)
				{
					Category oneCategory = mParentCategoryAdapter.getItem(i);
					if (oneCategory != null)
					{
						oneCategory.setSelected(false);
					}
				}
				
				Category categoryInfo = mParentCategoryAdapter.getItem(position);
				if (categoryInfo != null)
				{
					categoryInfo.setSelected(true);
					
					// The grid is cleared even when the tapped parent has no children, leaving it
					// empty.
					mSubCategoryAdapter.clear();
					java.util.List<Category> children = categoryInfo.getChildren();
					if (children != null)
					{
						mSubCategoryAdapter.addAll(children);	
					}
					
					// The parent is recorded only for a non-null item, at the same moment the grid
					// gets its children, so a later child tap reports the parent those children
					// came from.
					mSelectedParentCategory = categoryInfo;
					mSubCategoryAdapter.notifyDataSetChanged();
				}
				
				mParentCategoryAdapter.notifyDataSetChanged();
			}
		});
		
		mSubCategoryAdapter = new CategorySimpleAdapter(this);
		gvSubCategory.setAdapter(mSubCategoryAdapter);
		gvSubCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Category category = mSubCategoryAdapter.getItem(position);
				if (category != null)
				{
					// The caller reads the chosen pair back under these two keys, and finish
					// returns control to it right after the result is set.
					Intent intent = new Intent();
					intent.putExtra("parentCategory", mSelectedParentCategory);
					intent.putExtra("subCategory", category);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		
		// Loading starts last so both adapters exist before the callback can fill them.
		doLoadData();
	}
	
	// 加载数据
	private void doLoadData()
	{
		mCategoryHttpQuery.requestCategoryPageData(new BaseHttpQuery.BaseObjectHttpQueryCallback<CategoryPage>() {
			@Override
			public void handleBaseObjectHttpQueryResult(int resultCode,
					String resultMsg, CategoryPage dataObject) {
				// Only result code 0 updates the page; any other code leaves the list and grid as
				// they were.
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
		// Nothing changes unless both the page and its top-level list are present.
		if (mCategoryPageData != null && mCategoryPageData.getParentCategoryList() != null)
		{
			List<Category> firstParentSubCategoryList = null;
			// The first parent is preselected and recorded; for example, parents [A with children
			// a1, a2; B] show A selected and a1, a2 in the grid, and a tap on a2 returns A and a2.
			// If A is null, no parent is recorded and the grid keeps its old contents.
			if (!mCategoryPageData.getParentCategoryList().isEmpty())
			{
				Category categoryInfo = mCategoryPageData.getParentCategoryList().get(0);
				if (categoryInfo != null)
				{
					categoryInfo.setSelected(true);
					firstParentSubCategoryList = categoryInfo.getChildren();
					mSelectedParentCategory = categoryInfo;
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
	
	@Click(R.id.ivBack)
	protected void doClickBack()
	{
		finish();
	}
	
	@Click(R.id.rlTitleRight)
	protected void doClickTopRight()
	{
		// Opens the in-app web view on a fixed chat page with a fixed title.
		CommonWebviewActivity_.intent(this).url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2").title("联系我们").start();
	}
}
