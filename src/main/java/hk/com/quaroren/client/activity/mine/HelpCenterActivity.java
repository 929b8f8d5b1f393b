/*
 * Shows a two-pane help center: a list of help menus and a list of question items for the selected
 * menu. doLoadData fetches all menus via HelpHttpQuery, marks the first as selected and shows its
 * items. Tapping a menu moves the selection flag and swaps the item list. Tapping an item flips
 * its answer visibility flag. Both adapters draw from these flags on the model objects, so every
 * change ends with notifyDataSetChanged.
 */
package hk.com.quaroren.client.activity.mine;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.mine.HelpHttpQuery;
import hk.com.quaroren.client.business.model.HelpItem;
import hk.com.quaroren.client.business.model.HelpMenu;
import hk.com.quaroren.client.view.MyListView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help_center)
public class HelpCenterActivity extends BaseActivity {
    @ViewById
    protected RelativeLayout layoutTop;

    @ViewById
    protected MyListView lvHelpType;
    @ViewById
    protected MyListView lvHelpItemList;

    /**
     * Both adapters are created in doAfterInit before doLoadData runs. This order matters because
     * the load callback fills both of them.
     */
    private HelpMenuAdapter mHelpMenuAdapter = null;
    private HelpContentAdapter mHelpContentAdapter = null;

    @AfterViews
    protected void doAfterInit() {
        ((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("帮助中心");
        // The first right header button is hidden, and the second opens the main screen.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setVisibility(View.INVISIBLE);
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(HelpCenterActivity.this).start();
            }
        });

        mHelpMenuAdapter = new HelpMenuAdapter(this);
        lvHelpType.setAdapter(mHelpMenuAdapter);
        lvHelpType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpMenu helpMenu = mHelpMenuAdapter.getItem(position);
                if (helpMenu != null) {
                    // selected
                    int count = mHelpMenuAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        HelpMenu otherMenu = mHelpMenuAdapter.getItem(i);
                        otherMenu.setSelected(false);
                    }
                    helpMenu.setSelected(true);
                    mHelpMenuAdapter.notifyDataSetChanged();

                    // display content
                    if (helpMenu.getHelpItemList() != null) {
                        mHelpContentAdapter.clear();
                        mHelpContentAdapter.addAll(helpMenu.getHelpItemList());
                        mHelpContentAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // The menu click listener above only reads this field when a tap happens, so assigning it
        // after that listener is registered still works.
        mHelpContentAdapter = new HelpContentAdapter(this);
        lvHelpItemList.setAdapter(mHelpContentAdapter);
        lvHelpItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpItem helpItem = mHelpContentAdapter.getItem(position);
                if (helpItem != null) {
                    // Flips the flag on the model, not the view. Because rows are recycled,
                    // getView reapplies visibility from this flag on every redraw.
                    helpItem.setDisplayAnswer(!helpItem.isDisplayAnswer());
                    mHelpContentAdapter.notifyDataSetChanged();
                }
            }
        });
        doLoadData();
    }

    /**
     * Shows progress for a single request. A non-zero result code or a null list only hides the
     * progress, leaving both lists as they were.
     */
    private void doLoadData() {
        showLoadingProgress();

        HelpHttpQuery helpHttpQuery = new HelpHttpQuery(this);
        helpHttpQuery.requestGetHelpData(new BaseHttpQuery.BaseListHttpQueryCallback<HelpMenu>() {
            @Override
            public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<HelpMenu> dataList) {
                hideLoadingProgress();
                if (resultCode == 0) {
                    if (dataList != null) {
                        // selected default first and display
                        if (!dataList.isEmpty()) {
                            HelpMenu helpMenu = dataList.get(0);
                            if (helpMenu != null) {
                                // The first menu is flagged before it is added to the adapter, so
                                // the first draw already shows it as selected.
                                helpMenu.setSelected(true);

                                // display content
                                if (helpMenu.getHelpItemList() != null) {
                                    mHelpContentAdapter.clear();
                                    mHelpContentAdapter.addAll(helpMenu.getHelpItemList());
                                    mHelpContentAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        // Set Menu
                        mHelpMenuAdapter.clear();
                        mHelpMenuAdapter.addAll(dataList);
                        mHelpMenuAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Click(R.id.layoutTopLeftBtn)
    protected void doClickBack() {
        finish();
    }


    /**
     * Draws a menu row from HelpMenu.isSelected. A selected row gets a white container and white
     * text background. Other rows get the divider color behind a fixed light grey text background.
     */
    private class HelpMenuAdapter extends ArrayAdapter<HelpMenu> {
        public HelpMenuAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled views are reused. Because of that, both branches below must set every
                // background, or a row would keep the colors of the menu it showed before.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_help_menu_item, null);
            }

            HelpMenu oneRecord = getItem(position);
            // A null item returns the row without rebinding, so it may still show a previous
            // item's text.
            if (oneRecord == null) {
                return convertView;
            }

            LinearLayout layoutItem = (LinearLayout) convertView.findViewById(R.id.layoutItem);
            TextView ivText = (TextView) convertView.findViewById(R.id.ivText);
            if (oneRecord.isSelected()) {
                layoutItem.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                ivText.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            } else {
                layoutItem.setBackgroundColor(getContext().getResources().getColor(R.color.divider_line));
                ivText.setBackgroundColor(Color.parseColor("#f4f4f4"));
            }

            ivText.setText(oneRecord.getName());
            return convertView;
        }
    }

    /**
     * Draws a question row with its answer. The answer block shows or hides according to
     * HelpItem.isDisplayAnswer, which the item click listener flips.
     */
    private class HelpContentAdapter extends ArrayAdapter<HelpItem> {
        public HelpContentAdapter(Context context) {
            super(context, 0);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_help_content_item, null);
            }

            HelpItem oneRecord = getItem(position);
            if (oneRecord == null) {
                return convertView;
            }

            TextView tvQuestion = (TextView) convertView.findViewById(R.id.tvQuestion);
            LinearLayout layoutAnswer = (LinearLayout) convertView.findViewById(R.id.layoutAnswer);
            TextView tvAnswer = (TextView) convertView.findViewById(R.id.tvAnswer);

            tvQuestion.setText(oneRecord.getQuestion());
            tvAnswer.setText(oneRecord.getAnswer());

            // display answer
            if (oneRecord.isDisplayAnswer()) {
                layoutAnswer.setVisibility(View.VISIBLE);
            } else {
                layoutAnswer.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
