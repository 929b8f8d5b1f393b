/*
 * Data holder for one bottom-menu button: an int type, a title and a click listener, each set
 * through a setter with no checks.
 */
package hk.com.quaroren.client.activity.base.bottomMenu;

import android.view.View;

/**
 * One button of the bottom popup menu (BaseActivity.showBottomButtonPopupMenu).
 */
public class BottomButtonMenu {

    /**
     * Stays 0 until setMenuType is called.
     */
    private int menuType;
    private String menuTitle;
    /**
     * Null until set; whoever builds the menu decides what a null listener means.
     */
    private View.OnClickListener onClickListener;

    public BottomButtonMenu() {
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
