/*
 * Holds one cell of an image grid. The cell is either a real image, backed by a shop photo, a
 * goods photo or a bare URL, or an add-image placeholder marked by TYPE_ADD. The photo
 * constructors copy the photo's URL into imageUrl, so callers read the URL the same way whatever
 * its source.
 */
package hk.com.quaroren.client.business.model;

/**
 * 添加图片
 * 
 */
public class AddImageModel {

    /**
     * Values of type; a new instance with no type given is an image cell.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_ADD   = 1;

    private int type = TYPE_IMAGE;

    /**如果是店铺照片*/
    private ShopPhoto shopPhoto;
    /**如果是商品照片*/
    private GoodsPhoto goodsPhoto;

    private String    imageUrl = "";//图片路径

    public AddImageModel() {}

    public AddImageModel(int type, GoodsPhoto goodsPhoto) {
        this.type = type;
        this.goodsPhoto = goodsPhoto;
        // With a null photo, imageUrl keeps its default empty string instead of becoming null.
        if (this.goodsPhoto != null) {
            this.imageUrl = this.goodsPhoto.getUrl();
        }
    }

    public AddImageModel(int type, ShopPhoto shopPhoto) {
        this.type = type;
        this.shopPhoto = shopPhoto;
        if (this.shopPhoto != null) {
            this.imageUrl = this.shopPhoto.getUrl();
        }
    }

    public AddImageModel(int type, String imageUrl) {
        this.type = type;
        this.imageUrl = imageUrl;
    }


    //----------------------------getters and setters-------------------------------

    public ShopPhoto getShopPhoto() {
        return shopPhoto;
    }

    public void setShopPhoto(ShopPhoto shopPhoto) {
        this.shopPhoto = shopPhoto;
    }

    public GoodsPhoto getGoodsPhoto() {
        return goodsPhoto;
    }

    public void setGoodsPhoto(GoodsPhoto goodsPhoto) {
        this.goodsPhoto = goodsPhoto;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
