/*
 * Holds two lists of recommended shops for the home page.
 */
package hk.com.quaroren.client.business.model;

import java.util.Collections;
import java.util.List;

public class HomePageRecommendShops {

    /**主页推荐店铺对象 第一个列表*/
    private List<ShopRecommend> list1;

    /**主页推荐店铺对象 第二个列表*/
    private List<ShopRecommend> list2;

    /**
     * Both lists start as Collections.emptyList(), which is immutable. Callers must set real lists
     * through the setters before adding items.
     */
    public HomePageRecommendShops() {
        this.list1 = Collections.emptyList();
        this.list2 = Collections.emptyList();
    }

    public List<ShopRecommend> getList1() {
        return list1;
    }

    public void setList1(List<ShopRecommend> list1) {
        this.list1 = list1;
    }

    public List<ShopRecommend> getList2() {
        return list2;
    }

    public void setList2(List<ShopRecommend> list2) {
        this.list2 = list2;
    }

}
