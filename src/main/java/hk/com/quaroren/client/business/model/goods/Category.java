/*
 * One node of a category tree. Each Category may hold child Categories, so a full tree is walked
 * recursively, and a leaf has a null or empty children list. The selected flag is UI state kept on
 * the same object, so changing it on a shared instance changes it everywhere that instance is
 * shown.
 */
package hk.com.quaroren.client.business.model.goods;

import java.io.Serializable;
import java.util.List;

/**
 * Goods category; children are its sub-categories.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String imageUrl;
    private List<Category> children;
    private boolean selected;//界面选中状态

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<Category> getChildren() {
        return children;
    }

    public void setChildren(List<Category> children) {
        this.children = children;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
