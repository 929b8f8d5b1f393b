/*
 * Public view of a user for chat: account name, nickname, portrait URL and an optional shop
 * summary. nameForDisplay decides which name a screen shows.
 */
package hk.com.quaroren.client.business.model;

/**
 * Public summary of a user, for chat display.
 */
public class UserSummary {

    private String name;//账号
    private String nickName;
    private String portraitImgUrl;
    private ShopSummary shop;

    /**显示名：昵称优先，否则账号*/
    public String nameForDisplay() {
        // trim() is used only to test for blank text; the untrimmed nickName is what gets
        // returned. For example, "  " falls back to name, and " Amy " is returned as " Amy ". If
        // both are null, the result is null.
        return nickName != null && nickName.trim().length() > 0 ? nickName : name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortraitImgUrl() {
        return portraitImgUrl;
    }

    public void setPortraitImgUrl(String portraitImgUrl) {
        this.portraitImgUrl = portraitImgUrl;
    }

    public ShopSummary getShop() {
        return shop;
    }

    public void setShop(ShopSummary shop) {
        this.shop = shop;
    }
}
