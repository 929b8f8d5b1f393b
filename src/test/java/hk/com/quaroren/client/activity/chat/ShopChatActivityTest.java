/*
 * Covers shop chat end to end against the TestServer store and the IM hub that ChatTestSupport
 * sends through. The cases are a buyer chatting from a goods page, the refusals for logged-out
 * users and for one's own goods, taking over a chat held on another device, and the seller
 * answering as the shop. The timDevice field on a user or shop row is the mark these tests read to
 * see whether a device holds that account's chat. Entering a chat screen sets it and leaving
 * clears it. user reads a live user row, so writes to it change what the app sees.
 */
package hk.com.quaroren.client.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.MainActivity;
import hk.com.quaroren.client.activity.search.ProductDetailActivity;
import hk.com.quaroren.client.activity.search.StoreDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopChatActivityTest {

    private static JSONObject user(long id) {
        return TestServer.get().store.byId("users", id);
    }

    @Test
    public void aBuyerChatsWithTheShopOfAGoodsAndSeesTheReplyArrive() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutTabBtn3");
        // The first hot goods belongs to the shop whose name is checked, which is the one the
        // buyer will chat with.
        phone.item("gvHotSale", 0);
        assertTrue(phone.screen(), phone.screen().contains("果园零食铺"));

        phone.click("btnCallSeller");
        assertTrue(phone.foreground() instanceof ShopChatActivity);
        String device = user(1).getString("timDevice");
        // Entering the chat gives user 1 a non-empty device mark.
        assertTrue(device != null && !device.isEmpty());

        phone.type("messageContent", "你好，芒果干有货吗？");
        phone.click("btnMessageSend");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("peer_name  TextView  \"我\"") && screen.contains("\"你好，芒果干有货吗？\""));
        // After sending, the message appears under the buyer's own name and the input field is
        // back to its prompt.
        assertTrue(screen, screen.contains("messageContent  EditText  \"[请输入消息]\""));

        // a message from someone else is not this chat's
        ChatTestSupport.sendAs("u3", "u1", "在吗？");
        // settle lets the delivered message reach the screen before the check.
        phone.settle();
        assertFalse(phone.screen().contains("\"在吗？\""));

        // A reply from u4, this chat's peer, is shown with u4 as its sender name.
        ChatTestSupport.sendAs("u4", "u1", "有货，今天发");
        phone.settle();
        screen = phone.screen();
        assertTrue(screen, screen.contains("peer_name  TextView  \"u4\"") && screen.contains("\"有货，今天发\""));

        phone.back();
        assertTrue(phone.foreground() instanceof ProductDetailActivity);
        // Leaving the chat for the goods page clears user 1's mark.
        assertNull(user(1).getString("timDevice"));

        phone.back();
        phone.click("layoutTabBtn2");
        screen = phone.screen();
        // The conversation tab lists the reply under the shop's name. Its first row reopens the
        // chat showing the earlier message, with the shop as peer name.
        assertTrue(screen, screen.contains("sender_name  TextView  \"果园零食铺\"") && screen.contains("\"有货，今天发\""));
        phone.item("conversationListView", 0);
        screen = phone.screen();
        assertTrue(screen, screen.contains("\"你好，芒果干有货吗？\"") && screen.contains("peer_name  TextView  \"果园零食铺\""));
    }

    @Test
    public void chatNeedsALoginAndNobodyChatsAboutTheirOwnGoods() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        phone.item("gvHotSale", 0);
        phone.click("btnCallSeller");
        // When logged out, the chat button shows the cannot-reach-chat-server dialog instead of a
        // chat, and its positive button leaves the goods page in front.
        assertTrue(phone.screen(), phone.screen().contains("无法登录聊天服务器，请稍后再试"));
        phone.click("android:button1");
        assertTrue(phone.foreground() instanceof ProductDetailActivity);

        phone.back();
        phone.click("layoutTabBtn5");
        phone.click("btnLogin");
        phone.type("etAccountName", "seller");
        phone.type("etLoginPwd", "seller123");
        phone.click("btnLogin");
        phone.click("layoutTabBtn3");
        // Hot goods 1 belongs to the seller's own shop, so the chat button only raises a toast.
        // The screen dump lists it on a line starting with "-- toast:".
        phone.item("gvHotSale", 1);
        phone.click("btnCallSeller");
        assertTrue(phone.foreground() instanceof ProductDetailActivity);
        assertTrue(phone.screen(), phone.screen().contains("-- toast: 不能咨询自己的商品"));
    }

    @Test
    public void aChatHeldOnAnotherPhoneAsksFirstAndForcingTakesItOver() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutTabBtn3");
        phone.item("gvHotSale", 0);
        phone.click("layoutStoreInfoRight");
        assertTrue(phone.foreground() instanceof StoreDetailActivity);
        // Marking user 1 as held by another device makes starting a chat ask whether to force a
        // login on this phone.
        user(1).put("timDevice", "another-phone");

        phone.click("btnStartChat");
        assertTrue(phone.screen(), phone.screen().contains("只能有一台设备登录聊天服务，您要使用这台手机强制登录吗？"));
        // The negative button cancels: the store screen stays and the other device keeps the mark.
        phone.click("android:button2");
        assertTrue(phone.foreground() instanceof StoreDetailActivity);
        assertEquals("another-phone", user(1).getString("timDevice"));

        phone.click("btnStartChat");
        // The positive button takes the mark over and opens the chat, where sending works as
        // usual.
        phone.click("android:button1");
        assertTrue(phone.foreground() instanceof ShopChatActivity);
        assertNotEquals("another-phone", user(1).getString("timDevice"));
        phone.type("messageContent", "在吗");
        phone.click("btnMessageSend");
        assertTrue(phone.screen(), phone.screen().contains("\"在吗\""));
    }

    @Test
    public void theSellerSeesTheShopsChatsAnswersAsTheShopAndLeavingReleasesTheMark() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        // Both messages reach s1 before the seller's chat list starts. The one from s3 shows under
        // the shop name, and the one from u1 under user 1's nickname.
        ChatTestSupport.sendAs("s3", "s1", "一起办个团购？");
        ChatTestSupport.sendAs("u1", "s1", "请问连衣裙有M码吗？");
        phone.start("SellerChatListActivity");
        // shop is fetched once and checked again at the end without a refetch. This works because
        // the store hands out its live rows, which the direct puts in these tests also rely on.
        JSONObject shop = TestServer.get().store.byId("shops", 1);
        assertTrue(shop.getString("timDevice") != null);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("sender_name  TextView  \"小明\"") && screen.contains("\"请问连衣裙有M码吗？\""));
        assertTrue(screen, screen.contains("sender_name  TextView  \"果园零食铺\"") && screen.contains("\"一起办个团购？\""));

        // Row 0 is the chat with 小明. Answering there shows the question above the reply, which is
        // labelled as the seller's own side.
        phone.item("conversationListView", 0);
        assertTrue(phone.foreground() instanceof ShopChatActivity);
        phone.type("messageContent", "有的");
        phone.click("btnMessageSend");
        screen = phone.screen();
        assertTrue(screen, screen.contains("tvTitle  TextView  \"小明\"") && screen.contains("\"请问连衣裙有M码吗？\""));
        assertTrue(screen, screen.contains("peer_name  TextView  \"我\"") && screen.contains("\"有的\""));

        phone.back();
        assertTrue(phone.foreground() instanceof SellerChatListActivity);
        // Backing out of the chat list as well clears the shop's mark.
        phone.back();
        assertNull(shop.getString("timDevice"));
    }

    @Test
    public void theShopsChatListNeedsAShop() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.start("SellerChatListActivity");
        // A buyer has no shop, so the chat list shows the chat-server dialog, and its positive
        // button returns to MainActivity.
        assertTrue(phone.screen(), phone.screen().contains("无法登录聊天服务器，请稍后再试"));
        phone.click("android:button1");
        assertTrue(phone.foreground() instanceof MainActivity);
    }

    @Test
    public void theShopsChatListAsksBeforeTakingItFromAnotherPhone() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        TestServer.get().store.byId("shops", 1).put("timDevice", "another-phone");
        phone.start("SellerChatListActivity");
        assertTrue(phone.screen(), phone.screen().contains("只能有一台设备登录聊天服务"));
        // Declining the takeover returns to MainActivity and leaves the shop's mark with the other
        // device.
        phone.click("android:button2");
        assertTrue(phone.foreground() instanceof MainActivity);
        assertEquals("another-phone", TestServer.get().store.byId("shops", 1).getString("timDevice"));
    }
}
