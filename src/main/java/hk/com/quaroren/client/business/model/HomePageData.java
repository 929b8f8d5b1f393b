/*
 * Groups everything the home page shows into one object. It holds image ads, text notices and
 * categories as AdInfo lists, and four goods lists, each paired with a ZoneEntry for its section.
 * It also holds a list of zone entries and a list of top ad entries. Each field is set and read on
 * its own; nothing in the class ties one field to another.
 */
package hk.com.quaroren.client.business.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页数据
 * 
 */
public class HomePageData {

    /**
     * The same AdInfo type serves three kinds of content; each item carries its own link type and
     * parameters.
     */
    private List<AdInfo>     topImgAds;//上部图片广告
    private List<AdInfo>     txtNotices;//文字公告
    private List<AdInfo>     categories;//分类数据
    /**
     * The four goods lists line up by name with the four GoodsTag constants. Each list and its
     * ZoneEntry are set separately, so nothing keeps the pair in step.
     */
    private List<Goods>      selfSupportingGoodsList;//自营商品列表
    private ZoneEntry              selfSupportingEntry;//自营商品专区入口
    private List<Goods>      promotionGoodsList;//促销活动商品列表
    private ZoneEntry              promotionEntry;//促销商品专区入口
    private List<Goods>      womanCategoryGoodsList;//女人街商品列表
    private ZoneEntry              womanCategoryEntry;//女人街商品专区入口
    private List<Goods>      hotSaleGoodsList;//热销商品列表
    private ZoneEntry              hotSaleEntry;//热销商品专区入口
    /**
     * This list is kept apart from the four per-section entries above, and nothing here links
     * them.
     */
    private List<ZoneEntry> zoneEntryList;//五个专区
    private List<ZoneEntry> topAdEntryList;//多个顶部广告

    /**
     * Every list starts empty and non-null, but the four single ZoneEntry fields stay null. Code
     * that renders a section must check its entry before using it.
     */
    public HomePageData() {
        this.topImgAds = new ArrayList<AdInfo>(0);
        this.txtNotices = new ArrayList<AdInfo>(0);
        this.categories = new ArrayList<AdInfo>(0);
        this.selfSupportingGoodsList = new ArrayList<Goods>(0);
        this.promotionGoodsList = new ArrayList<Goods>(0);
        this.womanCategoryGoodsList = new ArrayList<Goods>(0);
        this.hotSaleGoodsList = new ArrayList<Goods>(0);
        this.zoneEntryList = new ArrayList<ZoneEntry>(0);
        this.topAdEntryList = new ArrayList<ZoneEntry>(0);
    }

    //----------------------------getters and setters-------------------------------

    public List<AdInfo> getTopImgAds() {
        return topImgAds;
    }

    /**
     * Setters store the argument as given; passing null replaces the empty default with null.
     */
    public void setTopImgAds(List<AdInfo> topImgAds) {
        this.topImgAds = topImgAds;
    }

    public List<AdInfo> getTxtNotices() {
        return txtNotices;
    }

    public void setTxtNotices(List<AdInfo> txtNotices) {
        this.txtNotices = txtNotices;
    }

    public List<AdInfo> getCategories() {
        return categories;
    }

    public void setCategories(List<AdInfo> categories) {
        this.categories = categories;
    }

    public List<Goods> getSelfSupportingGoodsList() {
        return selfSupportingGoodsList;
    }

    public void setSelfSupportingGoodsList(List<Goods> selfSupportingGoodsList) {
        this.selfSupportingGoodsList = selfSupportingGoodsList;
    }

    public ZoneEntry getSelfSupportingEntry() {
        return selfSupportingEntry;
    }

    public void setSelfSupportingEntry(ZoneEntry selfSupportingEntry) {
        this.selfSupportingEntry = selfSupportingEntry;
    }

    public List<Goods> getPromotionGoodsList() {
        return promotionGoodsList;
    }

    public void setPromotionGoodsList(List<Goods> promotionGoodsList) {
        this.promotionGoodsList = promotionGoodsList;
    }

    public ZoneEntry getPromotionEntry() {
        return promotionEntry;
    }

    public void setPromotionEntry(ZoneEntry promotionEntry) {
        this.promotionEntry = promotionEntry;
    }

    public List<Goods> getWomanCategoryGoodsList() {
        return womanCategoryGoodsList;
    }

    public void setWomanCategoryGoodsList(List<Goods> womanCategoryGoodsList) {
        this.womanCategoryGoodsList = womanCategoryGoodsList;
    }

    public ZoneEntry getWomanCategoryEntry() {
        return womanCategoryEntry;
    }

    public void setWomanCategoryEntry(ZoneEntry womanCategoryEntry) {
        this.womanCategoryEntry = womanCategoryEntry;
    }

    public List<Goods> getHotSaleGoodsList() {
        return hotSaleGoodsList;
    }

    public void setHotSaleGoodsList(List<Goods> hotSaleGoodsList) {
        this.hotSaleGoodsList = hotSaleGoodsList;
    }

    public ZoneEntry getHotSaleEntry() {
        return hotSaleEntry;
    }

    public void setHotSaleEntry(ZoneEntry hotSaleEntry) {
        this.hotSaleEntry = hotSaleEntry;
    }

    public List<ZoneEntry> getZoneEntryList() {
        return zoneEntryList;
    }

    public void setZoneEntryList(List<ZoneEntry> zoneEntryList) {
        this.zoneEntryList = zoneEntryList;
    }

    public List<ZoneEntry> getTopAdEntryList() {
        return topAdEntryList;
    }

    public void setTopAdEntryList(List<ZoneEntry> topAdEntryList) {
        this.topAdEntryList = topAdEntryList;
    }
}
