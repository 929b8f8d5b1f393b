/*
 * Renders message rows with an icon, unread dot, title, content and creation date. Views are
 * looked up on every call with no holder, and each visible field is reset per item so a recycled
 * row does not keep data from its previous message.
 */
package hk.com.quaroren.client.activity.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.model.MsgInfo;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.util.DateUtil;

public class MsgSimpleAdapter extends ArrayAdapter<MsgInfo> {

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public MsgSimpleAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_msg_item, null);
        }

        // These lookups run on every bind because no ViewHolder is kept in the tag.
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
        ImageView ivUnread = (ImageView) convertView.findViewById(R.id.ivUnread);
        TextView tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
        TextView tvItemIntro = (TextView) convertView.findViewById(R.id.tvItemIntro);
        TextView tvRightTxt = (TextView) convertView.findViewById(R.id.tvRightTxt);

        MsgInfo oneRecord = getItem(position);
        if (oneRecord != null) {
            // A blank icon URL falls back to the app logo drawable instead of leaving the recycled
            // icon in place.
            if (StringUtil.isNotBlank(oneRecord.getIconUrl())) {
                imageLoader.displayImage(oneRecord.getIconUrl(), ivIcon, CfgConstant.DISPLAY_IMG_OPTIONS);
            } else {
                ivIcon.setImageResource(R.drawable.icon_logo);
            }
            // INVISIBLE hides the unread dot but keeps its space, so titles stay aligned whether a
            // message is read or not.
            if (oneRecord.isRead()) {
                ivUnread.setVisibility(View.INVISIBLE);
            } else {
                ivUnread.setVisibility(View.VISIBLE);
            }
            tvItemName.setText(oneRecord.getTitle());
            tvItemIntro.setText(oneRecord.getContent());

            // The date is reset first so a recycled row shows no stale date when createdAt is
            // null; only a non-null date is formatted by DateUtil.
            tvRightTxt.setText("");
            if (oneRecord.getCreatedAt() != null) {
                tvRightTxt.setText(DateUtil.convertDateToString(oneRecord.getCreatedAt()));
            }
        }

        return convertView;
    }

}
