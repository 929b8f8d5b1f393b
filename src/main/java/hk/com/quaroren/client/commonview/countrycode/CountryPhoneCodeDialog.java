/*
 * Shows a dialog without a title bar, with a RecyclerView listing every country and dialing code
 * in the order CountryPhoneCodeUtils gives. Tapping a row hides the soft keyboard and passes the
 * item to an inner listener. That listener waits 300 ms, dismisses the dialog and only then hands
 * the item to the caller's listener. The adapter builds the country list once, when it is created.
 */
package hk.com.quaroren.client.commonview.countrycode;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import hk.com.quaroren.client.commonview.R;

import java.util.List;

/**
 * 列出国家和对应区号，点击的国家会回调给业务方
 */
public class CountryPhoneCodeDialog {

    /**
     * The caller's listener is called at most once for each opened dialog. It runs on the looper
     * of the thread that delivered the tap.
     */
    public static void open(Context context, final CountryPhoneCodeSelectedListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_country_phone_code_dialog);
        RecyclerView rvItems = (RecyclerView) dialog.findViewById(R.id.rvItems);
        CountryCodeAdapter adapter = new CountryCodeAdapter(context, new CountryPhoneCodeSelectedListener() {
            // One flag for each call to open, never reset. It blocks repeat taps while the delayed
            // dismissal is pending.
            private boolean mSelected;

            @Override
            public void onCodeSelected(final CountryPhoneCode code) {
                // Handler binds to the calling thread's looper, which here is the UI thread
                // delivering the click. The dialog stays up for 300 ms after a tap, and any
                // further tap in that time is ignored.
                if (mSelected) {
                    return;
                }
                mSelected = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        listener.onCodeSelected(code);
                    }
                }, 300);
            }
        });
        rvItems.setLayoutManager(new LinearLayoutManager(context));
        rvItems.setAdapter(adapter);
        // Marks the RecyclerView's size as independent of its items; the list never changes after
        // the adapter is built.
        rvItems.setHasFixedSize(true);
        dialog.show();
    }

    /**
     * Holds the full country list loaded in its constructor. Binding reads mItems by position and
     * attaches a fresh click listener to each row.
     */
    static class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeViewHolder> {
        private final List<CountryPhoneCode> mItems;
        private final LayoutInflater mInflater;
        private final Context mContext;
        private final CountryPhoneCodeSelectedListener mListener;

        public CountryCodeAdapter(Context context, final CountryPhoneCodeSelectedListener listener) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
            // The list is built synchronously here, on the caller's thread, by visiting every
            // supported region.
            this.mItems = CountryPhoneCodeUtils.retrieveCountryPhoneInfo(context);
            this.mListener = listener;
        }

        @Override
        public CountryCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.layout_country_phone_code_item, parent, false);
            return new CountryCodeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CountryCodeViewHolder holder, int position) {
            final CountryPhoneCode item = mItems.get(position);
            holder.tvRegion.setText(item.region);
            holder.tvName.setText(item.displayName);
            holder.tvCode.setText("+" + item.code);
            // A new listener is set on each bind, so a recycled row reports the item it now shows
            // rather than an earlier one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The soft keyboard is closed for the tapped row's window before the selection
                    // is reported.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mListener.onCodeSelected(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    /**
     * Finds the three text views once for each inflated row, so binding does not search the view
     * tree again.
     */
    static class CountryCodeViewHolder extends RecyclerView.ViewHolder {
        TextView tvRegion;
        TextView tvName;
        TextView tvCode;

        public CountryCodeViewHolder(View itemView) {
            super(itemView);
            tvRegion = (TextView) itemView.findViewById(R.id.tvRegion);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCode = (TextView) itemView.findViewById(R.id.tvCode);
        }
    }

    /**
     * Receives the chosen entry. It serves as both the caller's callback and the adapter's
     * internal one.
     */
    public interface CountryPhoneCodeSelectedListener {
        void onCodeSelected(CountryPhoneCode phoneCode);
    }

}
