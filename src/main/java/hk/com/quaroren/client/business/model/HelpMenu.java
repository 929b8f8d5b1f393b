/*
 * Holds one help menu entry: a name, whether it is selected, and its list of help items.
 */
package hk.com.quaroren.client.business.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助菜单
 * 
 */
public class HelpMenu {

    private String         name;
    private boolean        selected;
    private List<HelpItem> helpItemList;

    /**
     * Starts with an empty name, unselected, and an empty ArrayList. The getters return non-null
     * values until a setter is given null.
     */
    public HelpMenu() {
        this.name = "";
        this.selected = false;
        this.helpItemList = new ArrayList<HelpItem>(0);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<HelpItem> getHelpItemList() {
        return helpItemList;
    }

    public void setHelpItemList(List<HelpItem> helpItemList) {
        this.helpItemList = helpItemList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
