/*
 * Plays a buyer watching shop 1's live on this phone, while the seller u2 is played by creating a
 * group and sending IM messages as u2. The live itself is started on the server beforehand by
 * LiveSides.sellerGoesLiveElsewhere. The helpers bring the buyer to the live screen and complete
 * the room handshake. The tests then check chat, call requests and replies, kick-out, leaving, the
 * live's end and the nickname prompt, against the screen, toasts, u2's received messages and the
 * server store.
 */
package hk.com.quaroren.client.activity.video;

import static hk.com.quaroren.client.activity.video.LiveSides.last;
import static hk.com.quaroren.client.activity.video.LiveSides.say;
import static hk.com.quaroren.client.activity.video.LiveSides.send;
import static hk.com.quaroren.client.activity.video.LiveSides.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.TIMHub;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.search.ProductDetailActivity;
import hk.com.quaroren.client.activity.search.StoreDetailActivity;
import hk.com.quaroren.client.business.model.tim.ApplyVideoCallResp;
import hk.com.quaroren.client.business.model.tim.ChatRoomInfoMessage;
import hk.com.quaroren.client.business.model.tim.LiveStoppedMessage;
import hk.com.quaroren.client.business.model.tim.UserJoinLiveMessage;
import hk.com.quaroren.client.business.model.tim.UserLiveInfoMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: a buyer watches shop 1's live from a product's live sign; the seller (the other phone, u2) answers. */
@RunWith(RobolectricTestRunner.class)
public class ShopLivePlayerActivityTest {

    /**
     * liveOfShop1 returns null when no live is on, so this may only be called after the seller has
     * gone live.
     */
    private static ApplyVideoCallResp answer(boolean accept) {
        ApplyVideoCallResp resp = new ApplyVideoCallResp();
        resp.setAccept(accept);
        resp.setAcceleratePlayUrl(LiveSides.liveOfShop1().getString("acceleratePlayUrl"));
        return resp;
    }

    /** The buyer logged in, on the live screen opened from goods 2's live sign, in the room the seller handed out. */
    private static String buyerInTheRoom(Phone phone) throws Exception {
        phone.click("layoutTabBtn3");
        phone.click("layoutProduct1");
        assertTrue(phone.foreground() instanceof ProductDetailActivity);
        phone.click("layoutShopLiveEntry");
        return inTheRoom(phone);
    }

    /** On the live screen, the seller hands out the room, which the buyer joins. */
    private static String inTheRoom(Phone phone) throws Exception {
        assertTrue(phone.foreground() instanceof ShopLivePlayerActivity);

        // Opening the live screen must already have sent u2 a type 1 join message for user 1.
        UserJoinLiveMessage join = last("u2", 1);
        assertEquals(1, join.getUserId());
        // The seller's side creates the room and hands over its id; settle lets the buyer's phone
        // join before membership is checked.
        String room = TIMHub.createGroupAs("u2");
        ChatRoomInfoMessage info = new ChatRoomInfoMessage();
        info.setRoomId(room);
        send("u2", "u1", info);
        phone.settle();
        assertTrue(TIMHub.membersOf(room).contains("u1"));
        return room;
    }

    @Test
    public void buyerWatchesChatsCallsTheSellerAndLeaves() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        phone.click("layoutProduct1");
        // Before any live is on, the product page hides the live sign.
        assertFalse(phone.shows("layoutShopLiveEntry"));
        phone.back();

        LiveSides.sellerGoesLiveElsewhere();
        LiveSides.logIn(phone, "buyer", "buyer123");
        String room = buyerInTheRoom(phone);
        assertEquals("成功登录聊天室", ShadowToast.getTextOfLatestToast());

        phone.click("btn_message_input");
        phone.type("etLiveChatMessage", "有M码吗");
        phone.click("android:button1");
        say("u2", room, "有的");
        phone.settle();
        // texts lists each text as sender, colon and text, so the buyer's message must reach u2 as
        // u1: 有M码吗.
        assertTrue(texts("u2"), texts("u2").contains("u1: 有M码吗"));
        String screen = phone.screen();
        assertTrue(screen, screen.contains("有M码吗") && screen.contains("有的"));

        phone.click("btn_linkmic");
        assertTrue(phone.screen(), phone.screen().contains("正在申请视频通话"));
        // The request reaches u2 as a type 11 message naming applicant 1.
        assertEquals(1, LiveSides.<hk.com.quaroren.client.business.model.tim.ApplyVideoCallReq>last("u2", 11).getApplicantId());
        send("u2", "u1", answer(true));
        phone.settle();

        // Accepting makes the buyer's phone create user 1's own live on the server and send its
        // play URL to u2 as a type 14 message.
        JSONObject userLive = TestServer.get().store.first("userLives", "userId", 1);
        assertNotNull(userLive);
        UserLiveInfoMessage stream = last("u2", 14);
        assertEquals(userLive.getString("acceleratePlayUrl"), stream.getAcceleratePlayUrl());
        assertTrue(phone.shows("userLiveVideoView"));

        // Kicking out sends u2 a type 15 message and hides the buyer's video view.
        phone.click("btnKickOut");
        assertNotNull(last("u2", 15));
        assertFalse(phone.shows("userLiveVideoView"));

        phone.click("btn_back");
        assertTrue(phone.foreground() instanceof ProductDetailActivity);
        // Leaving returns to the product page, sends u2 a type 2 message for user 1 and removes u1
        // from the room.
        assertEquals(1, LiveSides.<hk.com.quaroren.client.business.model.tim.UserLeaveLiveMessage>last("u2", 2).getUserId());
        assertFalse(TIMHub.membersOf(room).contains("u1"));
    }

    @Test
    public void fromTheStoresLiveSignARefusedCallAndTheLiveEndingAreShown() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        phone.click("layoutProduct1");
        phone.click("layoutStoreInfoRight");
        // Without a live, the shop page's play button is disabled.
        assertFalse(phone.view("btnPlayShopLive").isEnabled());
        phone.back();
        phone.back();

        LiveSides.sellerGoesLiveElsewhere();
        LiveSides.logIn(phone, "buyer", "buyer123");
        phone.click("layoutTabBtn3");
        phone.click("layoutProduct1");
        phone.click("layoutStoreInfoRight");
        assertTrue(phone.foreground() instanceof StoreDetailActivity);
        phone.click("btnPlayShopLive");
        String room = inTheRoom(phone);

        phone.click("btn_linkmic");
        send("u2", "u1", answer(false));
        phone.settle();
        assertEquals("卖家拒绝了视频通话请求", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.shows("userLiveVideoView"));

        // The end of the live arrives as a group message in the room, not a direct one, and it
        // sends the buyer back to the shop page.
        TIMHub.sendAs("u2", com.tencent.imsdk.TIMConversationType.Group, room, new LiveStoppedMessage().toTIMCustomElem());
        phone.settle();
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.foreground() instanceof StoreDetailActivity);
    }

    @Test
    public void aViewerWithoutANicknameIsAskedForOneUntilOneIsTyped() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        // User 1's stored nickname is emptied before login, so the live screen asks for one.
        TestServer.get().store.byId("users", 1).put("nickName", "");
        LiveSides.sellerGoesLiveElsewhere();
        LiveSides.logIn(phone, "buyer", "buyer123");
        buyerInTheRoom(phone);

        assertTrue(phone.screen(), phone.screen().contains("请设置您的昵称"));
        phone.click("android:button1");
        // Confirming while the input is still empty keeps the prompt open.
        assertTrue(phone.screen(), phone.screen().contains("请设置您的昵称"));
        phone.type("input", "小明");
        phone.click("android:button1");
        assertEquals("昵称保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", TestServer.get().store.byId("users", 1).getString("nickName"));
        phone.click("btn_back");
    }
}
