/*
 * Shows hot search keywords in a grid as TextViews built in code, one string item per cell, styled
 * once when each cell view is created.
 */
package hk.com.quaroren.client.activity.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.com.quaroren.client.R;

/**
 * 热搜词列表: one hot search keyword per grid cell.
 */
public class HotWordSimpleAdapter extends ArrayAdapter<String> {

    public HotWordSimpleAdapter(Context context) {
        // Resource id 0 is passed because getView is overridden and never inflates a layout
        // resource.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvWord;
        // A recycled cell is reused only when it is a TextView; its styling is already set, so
        // only the text changes below.
        if (convertView instanceof TextView) {
            tvWord = (TextView) convertView;
        } else {
            tvWord = new TextView(getContext());
            // 8 dp converted to pixels for the current screen, e.g. 24 px at density 3.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getContext().getResources().getDisplayMetrics());
            tvWord.setPadding(padding, padding, padding, padding);
            tvWord.setGravity(Gravity.CENTER);
            tvWord.setSingleLine(true);
            tvWord.setEllipsize(TextUtils.TruncateAt.END);
            tvWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvWord.setTextColor(getContext().getResources().getColor(R.color.common_normal_txt));
            tvWord.setBackgroundColor(Color.parseColor("#f4f4f4"));
        }
        tvWord.setText(getItem(position));
        return tvWord;
    }
}
