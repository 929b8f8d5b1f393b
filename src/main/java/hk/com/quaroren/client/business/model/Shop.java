/*
 * Full shop record: its own id and its owner's user id, contact and descriptive text, type and
 * status codes, a thumbnail, three ShopPhoto lists and one ShopPaper list. Type and status are
 * plain ints rather than enums, so every check must use the literal codes. Any unset field keeps
 * the Java default: null for the strings and lists, 0 for the numbers. Serializable, with a fixed
 * serialVersionUID, so the whole object and its nested lists can be passed at once. The photo and
 * paper element classes are Serializable too, which that requires.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;
import java.util.List;

/**
 * Shop; status 0 normal, 1 closed, 2 pending review, 4 rejected.
 */
public class Shop implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * Separate from id, which identifies the shop itself. Mixing the two up would match the wrong
     * record.
     */
    private long userId;//店主用户ID
    private String name;
    private String addressOrig;
    private String tel;
    private String intro;
    private String bulletin;
    private String country;
    /**
     * Left unset, this reads as 0, which is the first listed type, not "unknown".
     */
    private int type;//0 店铺, 1 商户, 2 品牌
    /**
     * Left unset, this reads as 0, the normal status. The listed codes skip 3, so code that
     * switches on this value needs a default branch for values it does not expect.
     */
    private int status;
    /**
     * A single image URL, kept apart from the photo lists below.
     */
    private String thumbnailImageUrl;
    private List<ShopPhoto> innerPhotoList;
    private List<ShopPhoto> outerPhotoList;
    private List<ShopPhoto> verifyPhotoList;
    /**
     * Holds ShopPaper entries, which carry only a URL. The three lists above hold ShopPhoto
     * entries, which also carry ids and a type code.
     */
    private List<ShopPaper> verifyPapersCopy;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressOrig() {
        return addressOrig;
    }

    public void setAddressOrig(String addressOrig) {
        this.addressOrig = addressOrig;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public List<ShopPhoto> getInnerPhotoList() {
        return innerPhotoList;
    }

    public void setInnerPhotoList(List<ShopPhoto> innerPhotoList) {
        this.innerPhotoList = innerPhotoList;
    }

    public List<ShopPhoto> getOuterPhotoList() {
        return outerPhotoList;
    }

    public void setOuterPhotoList(List<ShopPhoto> outerPhotoList) {
        this.outerPhotoList = outerPhotoList;
    }

    public List<ShopPhoto> getVerifyPhotoList() {
        return verifyPhotoList;
    }

    public void setVerifyPhotoList(List<ShopPhoto> verifyPhotoList) {
        this.verifyPhotoList = verifyPhotoList;
    }

    public List<ShopPaper> getVerifyPapersCopy() {
        return verifyPapersCopy;
    }

    public void setVerifyPapersCopy(List<ShopPaper> verifyPapersCopy) {
        this.verifyPapersCopy = verifyPapersCopy;
    }
}
