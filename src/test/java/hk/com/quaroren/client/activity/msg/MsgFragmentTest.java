/*
 * Tests the message tab. System announcements show in a paged list and also under the order tab,
 * and opening one records the reader on the server. Chat messages pushed through ChatTestSupport
 * join the conversation list. rowLineBefore reads the dump line above a row's title to tell
 * whether the unread mark is drawn. The last test holds the stub server's user-info route on a
 * latch, so the list can be seen before the sender's name arrives, then restores the original
 * handler.
 */
package hk.com.quaroren.client.activity.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.chat.ChatTestSupport;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {

    @Test
    public void announcementsShowPagedInBothTabsAndATapOpensOneMarkedRead() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutTabBtn2");
        phone.click("tvTabSystemMsg");
        String screen = phone.screen();
        // The logistics notice lists above the welcome notice, and the customer-service item is
        // not on the first page.
        assertTrue(screen, screen.indexOf("物流通知") < screen.indexOf("欢迎使用") && screen.contains("节假日期间发货时间顺延。"));
        assertFalse(screen, screen.contains("客服时间"));

        // Two scrolls are needed before the customer-service item loads.
        phone.scroll("lvSystemMsg");
        phone.scroll("lvSystemMsg");
        assertTrue(phone.screen(), phone.screen().contains("客服时间"));

        phone.click("tvTabOrderMsg");
        assertTrue(phone.screen(), phone.screen().contains("物流通知"));

        phone.click("tvTabSystemMsg");
        // Opening item 1 shows the logistics notice, as the detail title confirms.
        phone.item("lvSystemMsg", 1);
        assertTrue(phone.foreground() instanceof MsgDetailActivity);
        screen = phone.screen();
        assertTrue(screen, screen.contains("tvMsgTitle  TextView  \"物流通知\"") && screen.contains("2025-12-17 00:00"));
        JSONArray readBy = TestServer.get().store.byId("announcements", 2).getJSONArray("readBy");
        // Opening the notice adds the buyer's id 1 to readBy of announcement 2, once.
        assertEquals(1, readBy.size());
        assertEquals(1L, readBy.get(0));

        phone.click("layoutTopRightBtn2");
        phone.click("layoutTabBtn2");
        phone.click("tvTabSystemMsg");
        screen = phone.screen();
        // Back on the tab, only the opened notice has lost its unread mark; the welcome notice
        // still shows it.
        assertFalse(screen, rowLineBefore(screen, "物流通知").contains("ivUnread"));
        assertTrue(screen, rowLineBefore(screen, "欢迎使用").contains("ivUnread"));
    }

    /** The screen's line just above a message row's title: its unread mark when that shows. */
    private static String rowLineBefore(String screen, String title) {
        String[] lines = screen.split("\n");
        // The loop starts at 1 so a line above always exists, and it returns on the first row
        // whose title matches.
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].contains("tvItemName  TextView  \"" + title + "\"")) {
                return lines[i - 1];
            }
        }
        // A title not on screen fails the test and prints the whole dump.
        throw new AssertionError("no row " + title + " in\n" + screen);
    }

    @Test
    public void anUnknownAnnouncementShowsTheServersMessage() throws Exception {
        Phone phone = new Phone().launch();
        // Opened directly, with no list row behind it, the detail screen shows the server's
        // not-found message as a toast.
        phone.start("MsgDetailActivity");
        assertTrue(phone.screen(), phone.screen().contains("-- toast: 消息不存在"));
    }

    @Test
    public void aChatMessageArrivingWhileTheTabShowsJoinsTheConversationList() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutTabBtn2");
        // Before any chat arrives, the list has no conversation rows.
        assertFalse(phone.screen(), phone.screen().contains("sender_name"));

        ChatTestSupport.sendAs("u2", "u1", "新款到货了");
        // settle lets the pushed message and the lookup of the sender's name finish before the
        // screen is read.
        phone.settle();
        String screen = phone.screen();
        assertTrue(screen, screen.contains("sender_name  TextView  \"芳芳小店\"") && screen.contains("last_message  TextView  \"新款到货了\""));

        phone.item("conversationListView", 0);
        screen = phone.screen();
        // Opening the conversation carries the looked-up shop name into both the title and the
        // peer name.
        assertTrue(screen, screen.contains("tvTitle  TextView  \"芳芳小店\"") && screen.contains("peer_name  TextView  \"芳芳小店\""));
    }

    @Test
    public void whileTheSendersNameIsLookedUpTheListShowsTheChatByItsId() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutTabBtn2");
        StubServer server = TestServer.get();
        // The original handler is kept so the replacement can delegate to it and the finally block
        // can put it back.
        StubServer.Handler summary = server.handler("/api/1/userInfo/*");
        CountDownLatch answer = new CountDownLatch(1);
        // The replacement waits up to five seconds on the latch before answering, so the name
        // lookup is held back while the list is read.
        server.route("/api/1/userInfo/*", c -> {
            answer.await(5, TimeUnit.SECONDS);
            return summary.handle(c);
        });
        try {
            ChatTestSupport.sendAs("u2", "u1", "新款到货了");
            // Idling the main looper for 100 ms lets the message show while the name reply is
            // still held, so the row shows the sender's id.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String screen = phone.screen();
            assertTrue(screen, screen.contains("sender_name  TextView  \"u2\"") && screen.contains("last_message  TextView  \"新款到货了\""));
        } finally {
            // Releasing the latch and restoring the route in finally means a failed assertion
            // cannot leave the stub server with the blocking handler.
            answer.countDown();
            server.route("/api/1/userInfo/*", summary);
        }
        phone.settle();
        // Once the held reply goes through, the shop name replaces the id.
        assertTrue(phone.screen(), phone.screen().contains("sender_name  TextView  \"芳芳小店\""));
    }
}
