package hk.com.quaroren.client.commonview;

import android.text.Editable;

/**
 * TextWatcher for recycled list rows: it reports changes with the row position it currently points
 * at, and only while active.
 */
public class MutableTextWatcher extends DefaultTextWatcher {

    public interface TextChangedOnPositionListener {
        void onTextChangedOnPosition(int position, String newValue);
    }

    private final TextChangedOnPositionListener mListener;
    private boolean mActive = false;
    private int mPosition = -1;

    public MutableTextWatcher(TextChangedOnPositionListener listener) {
        this.mListener = listener;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mActive && mListener != null) {
            mListener.onTextChangedOnPosition(mPosition, s == null ? "" : s.toString());
        }
    }
}
