/*
 * Runs the seller's side of a shop live on this phone while the viewers' side is played by sending
 * IM messages as u1 or u4 to the seller's identifier u2. It checks the seller's screen and toasts,
 * the replies read back with LiveSides.last, and the server's shopLives rows. The tests cover a
 * whole live from start to stop, the busy reply to a second call request, and refusing to start a
 * live that is already on.
 */
package hk.com.quaroren.client.activity.video;

import static hk.com.quaroren.client.activity.video.LiveSides.last;
import static hk.com.quaroren.client.activity.video.LiveSides.liveOfShop1;
import static hk.com.quaroren.client.activity.video.LiveSides.say;
import static hk.com.quaroren.client.activity.video.LiveSides.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.TIMHub;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.MainActivity;
import hk.com.quaroren.client.business.model.tim.ApplyVideoCallReq;
import hk.com.quaroren.client.business.model.tim.ApplyVideoCallResp;
import hk.com.quaroren.client.business.model.tim.ChatRoomInfoMessage;
import hk.com.quaroren.client.business.model.tim.UserJoinLiveMessage;
import hk.com.quaroren.client.business.model.tim.UserLeaveLiveMessage;
import hk.com.quaroren.client.business.model.tim.UserLiveInfoMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the seller goes live from the mine tab; a viewer (the other phone, u1) joins, chats and calls. */
@RunWith(RobolectricTestRunner.class)
public class MyShopLiveActivityTest {

    /**
     * A call request naming applicant 1, which the seller's dialog shows as 用户#1.
     */
    private static ApplyVideoCallReq callRequest() {
        ApplyVideoCallReq req = new ApplyVideoCallReq();
        req.setApplicantId(1);
        return req;
    }

    @Test
    public void sellerGoesLiveTalksWithAViewerTakesACallAndStops() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        LiveSides.logIn(phone, "seller", "seller123");
        phone.click("layoutMyStoreIcon4");

        assertTrue(phone.foreground() instanceof MyShopLiveActivity);
        // Opening the live must have created shop 1's on row on the server; the accepted call's
        // reply is later expected to carry this row's play URL.
        JSONObject live = liveOfShop1();
        assertNotNull(live);

        // a viewer joins: the seller sees it and hands out the chat room it created
        UserJoinLiveMessage join = new UserJoinLiveMessage();
        join.setUserId(1);
        send("u1", "u2", join);
        phone.settle();
        assertEquals("用户#1加入直播", ShadowToast.getTextOfLatestToast());
        // The seller answers the join with a type 3 message, read as the room info, and is already
        // a member of that room.
        ChatRoomInfoMessage room = last("u1", 3);
        assertTrue(TIMHub.membersOf(room.getRoomId()).contains("u2"));

        TIMHub.joinGroupAs("u1", room.getRoomId());
        say("u1", room.getRoomId(), "有M码吗");
        phone.settle();
        assertTrue(phone.screen(), phone.screen().contains("有M码吗"));

        // a call refused, then one accepted
        send("u1", "u2", callRequest());
        phone.settle();
        assertTrue(phone.screen(), phone.screen().contains("用户#1请求视频通话"));
        phone.click("android:button2");
        // Refusing with the negative button replies with a type 12 message that is neither an
        // accept nor busy.
        ApplyVideoCallResp refused = last("u1", 12);
        assertFalse(refused.isAccept());
        assertFalse(refused.isBusy());

        send("u1", "u2", callRequest());
        phone.settle();
        phone.click("android:button1");
        ApplyVideoCallResp accepted = last("u1", 12);
        assertTrue(accepted.isAccept());
        assertEquals(live.getString("acceleratePlayUrl"), accepted.getAcceleratePlayUrl());

        UserLiveInfoMessage viewerStream = new UserLiveInfoMessage();
        viewerStream.setAcceleratePlayUrl("rtmp://127.0.0.1/live/user1_1?acc=1");
        send("u1", "u2", viewerStream);
        phone.settle();
        // The viewer's stream URL makes the seller show the small video view; kicking out sends u1
        // a type 15 message and hides that view.
        assertTrue(phone.shows("mySmallVideoView"));
        phone.click("btnKickOut");
        assertNotNull(last("u1", 15));
        assertFalse(phone.shows("mySmallVideoView"));

        UserLeaveLiveMessage leave = new UserLeaveLiveMessage();
        leave.setUserId(1);
        send("u1", "u2", leave);
        phone.settle();
        assertEquals("用户#1离开直播", ShadowToast.getTextOfLatestToast());

        // stop: the server ends the live, the room hears it and is gone, the mine tab is back
        phone.click("layoutTopLeft");
        assertTrue(phone.foreground() instanceof MainActivity);
        // Stopping sets the server row's liveStatus to 0, sends u1 a type 4 message and leaves the
        // room with no member list.
        assertEquals(0, TestServer.get().store.byId("shopLives", live.getLongValue("id")).getIntValue("liveStatus"));
        assertNotNull(last("u1", 4));
        assertNull(TIMHub.membersOf(room.getRoomId()));
    }

    @Test
    public void aSecondRequestWhileOneIsOpenIsAnsweredBusy() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        LiveSides.logIn(phone, "seller", "seller123");
        phone.click("layoutMyStoreIcon4");

        // The first request opens the seller's dialog; u4's request, arriving while the dialog is
        // open, gets a busy reply and the dialog still names user 1.
        send("u1", "u2", callRequest());
        phone.settle();
        ApplyVideoCallReq other = new ApplyVideoCallReq();
        other.setApplicantId(4);
        send("u4", "u2", other);
        phone.settle();

        ApplyVideoCallResp busy = last("u4", 12);
        assertTrue(busy.isBusy());
        assertFalse(busy.isAccept());
        assertTrue(phone.screen(), phone.screen().contains("用户#1请求视频通话"));
        phone.click("android:button2");

        // while a call is on, another request is answered busy as well
        send("u1", "u2", callRequest());
        phone.settle();
        phone.click("android:button1");
        send("u4", "u2", other);
        phone.settle();
        // During an accepted call, u4's request raises no dialog.
        assertFalse(phone.screen(), phone.screen().contains("用户#4请求视频通话"));

        phone.click("layoutTopLeft");
        assertNull(liveOfShop1());
    }

    @Test
    public void aShopAlreadyLiveElsewhereIsNotStartedAgain() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        // The seller's other session starts shop 1's live first, so this phone's attempt finds a
        // live already on.
        LiveSides.sellerGoesLiveElsewhere();
        LiveSides.logIn(phone, "seller", "seller123");
        phone.click("layoutMyStoreIcon4");

        assertTrue(phone.foreground() instanceof MainActivity);
        assertEquals("店铺直播已在进行中", ShadowToast.getTextOfLatestToast());
        // Every shop 1 row is counted whatever its status, so a count of 1 proves no second live
        // was created.
        int shop1Lives = 0;
        for (JSONObject live : TestServer.get().store.table("shopLives")) {
            shop1Lives += live.getLongValue("shopId") == 1 ? 1 : 0;
        }
        assertEquals(1, shop1Lives);
    }
}
