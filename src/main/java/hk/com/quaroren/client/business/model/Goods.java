/*
 * Holds one shop's goods item as exchanged with the server: ids, names and text, prices in fen,
 * int status flags, category, shop, barcodes, photos, videos and shipping terms. It is plain data
 * with getters and setters; the only derived value is the price in yuan.
 */
package hk.com.quaroren.client.business.model;

import hk.com.quaroren.client.business.model.goods.Category;
import java.io.Serializable;
import java.util.List;

/**
 * Goods item of a shop; money in fen.
 */
public class Goods implements Serializable {

    /**
     * Writing an instance also needs Category, Shop and every listed element type to be
     * serializable, or it fails with NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * shopId and the shop object are set by separate setters; nothing in this class keeps them
     * consistent.
     */
    private long shopId;
    private long userId;//店主用户ID
    private String goodsName;
    private String goodsDescription;
    /**
     * An int in fen caps the price at 2147483647 fen, about 21.47 million yuan.
     */
    private int nowPrice;//现价（分）
    private int shippingFee;//运费（分）
    /**
     * These flags are int codes rather than booleans and are stored as given; the inline notes
     * define only 1, so any other value means the flag is not set.
     */
    private int deliverFree;//1 包邮
    private int inSale;//1 在售
    private int hasVideo;//1 有视频
    private int viewNumber;
    private String thumbnailUrl;
    private String brand;
    private String originSource;//产地
    /**
     * Set independently of category; nothing here checks that it matches that object's id.
     */
    private long categoryId;
    private Category category;
    private Category parenCategory;
    private Shop shop;
    /**
     * Lists are null until set, and each getter returns the stored list itself, so changes made
     * through it change this item.
     */
    private List<ProductBarcodeInfo> barcodeInfoList;
    private List<GoodsPhoto> picturesForDetail;//商品具体图
    private List<GoodsPhoto> picturesForIntroduce;//商品简介图
    private List<GoodsVideo> videos;
    /**
     * Stored alongside shippingFee and deliverFree; this class derives none of them from the
     * others.
     */
    private ShippingFeeAgreement shippingFeeAgreement;

    /**现价（元）*/
    public double showNowPriceYuan() {
        // Divides by 100.0 to give a double, so 1999 fen gives 19.99; rounding and formatting are
        // left to the caller, since such fractions are not exact in binary.
        return nowPrice / 100.0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDescription() {
        return goodsDescription;
    }

    public void setGoodsDescription(String goodsDescription) {
        this.goodsDescription = goodsDescription;
    }

    public int getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(int nowPrice) {
        this.nowPrice = nowPrice;
    }

    public int getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(int shippingFee) {
        this.shippingFee = shippingFee;
    }

    public int getDeliverFree() {
        return deliverFree;
    }

    public void setDeliverFree(int deliverFree) {
        this.deliverFree = deliverFree;
    }

    public int getInSale() {
        return inSale;
    }

    public void setInSale(int inSale) {
        this.inSale = inSale;
    }

    public int getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(int hasVideo) {
        this.hasVideo = hasVideo;
    }

    public int getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(int viewNumber) {
        this.viewNumber = viewNumber;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOriginSource() {
        return originSource;
    }

    public void setOriginSource(String originSource) {
        this.originSource = originSource;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Category getParenCategory() {
        return parenCategory;
    }

    public void setParenCategory(Category parenCategory) {
        this.parenCategory = parenCategory;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public List<ProductBarcodeInfo> getBarcodeInfoList() {
        return barcodeInfoList;
    }

    public void setBarcodeInfoList(List<ProductBarcodeInfo> barcodeInfoList) {
        this.barcodeInfoList = barcodeInfoList;
    }

    public List<GoodsPhoto> getPicturesForDetail() {
        return picturesForDetail;
    }

    public void setPicturesForDetail(List<GoodsPhoto> picturesForDetail) {
        this.picturesForDetail = picturesForDetail;
    }

    public List<GoodsPhoto> getPicturesForIntroduce() {
        return picturesForIntroduce;
    }

    public void setPicturesForIntroduce(List<GoodsPhoto> picturesForIntroduce) {
        this.picturesForIntroduce = picturesForIntroduce;
    }

    public List<GoodsVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<GoodsVideo> videos) {
        this.videos = videos;
    }

    public ShippingFeeAgreement getShippingFeeAgreement() {
        return shippingFeeAgreement;
    }

    public void setShippingFeeAgreement(ShippingFeeAgreement shippingFeeAgreement) {
        this.shippingFeeAgreement = shippingFeeAgreement;
    }
}
