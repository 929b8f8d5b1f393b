/*
 * Describes one home-page advertisement: an image URL, a notice text, and a link made of a
 * link-type code plus string parameters. The no-argument constructor gives every field except id a
 * non-null default. The three static factories build on that constructor, set the link type, and
 * put a single parameter into the map that getLinkParams returns. Callers read the link type to
 * decide which parameter key to look up.
 */
package hk.com.quaroren.client.business.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页广告信息
 * 
 */
public class AdInfo {
    /**
     * Codes stored in linkType; zero, the search-goods code, is also the default that the
     * constructor sets.
     */
    public static final int LINK_TYPE_SEARCH_GOODS = 0;//搜索商品
    public static final int LINK_TYPE_SEARCH_SHOP  = 1;//搜索商铺
    public static final int LINK_TYPE_SHOP_DETAIL  = 2;//商铺详情
    public static final int LINK_TYPE_GOODS_DETAIL = 3;//商品详情
    public static final int LINK_TYPE_GOODS_ZONE   = 4;//专区URL

    private long id;
    private String       imgUrl;//图片URL
    private String       adTxt;//公告内容

    private int linkType;//链接类型
    //参数key值（goodsId,shopId,tag）
    private Map<String,String> linkParams;


    public AdInfo() {
        this.imgUrl = "";
        this.adTxt = "";
        this.linkType = LINK_TYPE_SEARCH_GOODS;
        this.linkParams = new HashMap<String,String>(0);
    }

    /**
     * The factories write into the map returned by getLinkParams, so they rely on the constructor
     * having created it. The id is stored as text: goodsId 42 becomes key goodsId with value "42".
     */
    public static AdInfo linkToGoods(long goodsId) {
        AdInfo adInfo = new AdInfo();
        adInfo.setLinkType(LINK_TYPE_GOODS_DETAIL);
        adInfo.getLinkParams().put("goodsId",String.valueOf(goodsId));
        return adInfo;
    }

    public static AdInfo linkToShop(long shopId) {
        AdInfo adInfo = new AdInfo();
        adInfo.setLinkType(LINK_TYPE_SHOP_DETAIL);
        adInfo.getLinkParams().put("shopId",String.valueOf(shopId));
        return adInfo;
    }

    public static AdInfo linkToZone(int tag) {
        AdInfo adInfo = new AdInfo();
        adInfo.setLinkType(LINK_TYPE_GOODS_ZONE);
        adInfo.getLinkParams().put("tag",String.valueOf(tag));
        return adInfo;
    }

    //----------------------------getters and setters-------------------------------

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAdTxt() {
        return adTxt;
    }

    public void setAdTxt(String adTxt) {
        this.adTxt = adTxt;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    /**
     * Returns the stored map itself, so a put by a caller changes this ad's parameters.
     */
    public Map<String,String> getLinkParams() {
        return linkParams;
    }


    public void setLinkParams(Map<String,String> linkParams) {
        this.linkParams = linkParams;
    }
}
