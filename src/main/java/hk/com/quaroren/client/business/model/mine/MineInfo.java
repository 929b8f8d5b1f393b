package hk.com.quaroren.client.business.model.mine;

import hk.com.quaroren.client.business.model.Shop;

/**
 * Data of the mine page: the user and his shop (null without one).
 */
public class MineInfo {

    private User user;
    private Shop shop;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }
}
