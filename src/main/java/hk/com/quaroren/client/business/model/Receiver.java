/*
 * Delivery address record with an id, a contact name, a phone and free-text address, Serializable
 * so it can be passed whole.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * Delivery address; isDefault 1 marks the default one.
 */
public class Receiver implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String phone;
    private String address;
    /**
     * An int flag, not a boolean, so checks must compare with 1. Any other value, including the
     * unset default 0, means the address is not the default.
     */
    private int isDefault;//1 默认地址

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
