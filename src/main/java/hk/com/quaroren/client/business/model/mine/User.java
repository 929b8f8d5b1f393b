/*
 * Account data of the logged-in user: a numeric id, account name, nickname, real name, ID number,
 * mobile number and portrait URL. Unlike UserSummary it has no display-name helper, so a screen
 * that picks between nickName and name must apply the same rule itself. The id reads 0 when the
 * payload leaves it out. The class is not Serializable, so it cannot go through Java serialization
 * as it is.
 */
package hk.com.quaroren.client.business.model.mine;

/**
 * Logged-in user.
 */
public class User {

    private long id;
    private String name;//账号
    private String nickName;
    private String realName;
    private String idNumber;
    private String mobile;
    private String portraitImgUrl;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPortraitImgUrl() {
        return portraitImgUrl;
    }

    public void setPortraitImgUrl(String portraitImgUrl) {
        this.portraitImgUrl = portraitImgUrl;
    }
}
