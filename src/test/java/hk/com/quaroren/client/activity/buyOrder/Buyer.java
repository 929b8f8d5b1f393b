package hk.com.quaroren.client.activity.buyOrder;

import hk.com.quaroren.client.Phone;

/** The seeded buyer (buyer / buyer123) logged in from the mine tab, as a finger does it. */
public final class Buyer {
    private Buyer() {
    }

    /** Launched, past the guide, logged in; the mine tab is shown. */
    public static Phone loggedIn() throws Exception {
        return loggedIn("buyer", "buyer123");
    }

    /** The same for another seeded account. */
    public static Phone loggedIn(String account, String password) throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        phone.click("layoutTabBtn5");
        phone.click("btnLogin");
        phone.type("etAccountName", account);
        phone.type("etLoginPwd", password);
        phone.click("btnLogin");
        return phone;
    }
}
