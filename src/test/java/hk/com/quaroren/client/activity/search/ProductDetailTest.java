/*
 * Checks the goods detail screen. The first test opens a hot-sale item from the home screen and
 * checks its shown fields and the view count on the server. It then follows the video, photo,
 * guarantee, share and store entries, coming back with back each time. The second test marks goods
 * 1 removed in the store before tapping it, and expects the toast, the main screen in front, and
 * the view count it asserts.
 */
package hk.com.quaroren.client.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.MainActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity;
import hk.com.quaroren.client.activity.common.PhotoViewActivity;
import hk.com.quaroren.client.activity.video.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    @Test
    public void aGoodsTapShowsItsDetailAndCountsTheView() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        // Item 4 of the hot-sale grid is goods 6, whose record is read below.
        phone.item("gvHotSale", 4);

        assertTrue(phone.foreground() instanceof ProductDetailActivity);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("进口巧克力") && screen.contains("¥58") && screen.contains("标准装")
                && screen.contains("果园零食铺") && screen.contains("比利时"));
        // The first-weight fee shows as 15 on the detail screen.
        assertEquals("15", ((TextView) phone.view("tvFirstWeightShipping")).getText().toString());
        // Goods 6 reads a viewNumber of 8 after the visit, the view counted by opening the detail.
        assertEquals(8, TestServer.get().store.byId("goods", 6).getIntValue("viewNumber"));

        phone.click("playVideoBtn");
        assertTrue(phone.foreground() instanceof VideoViewActivity);
        phone.back();
        // The top pager is moved to page 1 before the tap, which then opens the photo viewer.
        phone.item("vpTopAd", 1);
        phone.click("vpTopAd");
        assertTrue(phone.foreground() instanceof PhotoViewActivity);
        phone.back();
        phone.click("btnGuaranteeExplain");
        assertTrue(phone.foreground() instanceof CommonWebviewActivity);
        assertEquals("消费保障说明", ((TextView) phone.view("tvTitle")).getText().toString());
        phone.back();

        phone.click("layoutShareGoods");
        assertTrue(phone.screen(), phone.screen().contains("-- popup"));
        phone.click("iconShareWeixinSession");
        // Sharing shows a preparing text. The wait ends when it has gone, after which no popup or
        // dialog remains and the detail is still in front.
        TestServer.settle(() -> !phone.screen().contains("准备分享"));
        assertTrue(phone.screen(), !phone.screen().contains("-- popup") && !phone.screen().contains("-- dialog"));
        assertTrue(phone.foreground() instanceof ProductDetailActivity);

        phone.click("layoutStoreInfoRight");
        assertTrue(phone.foreground() instanceof StoreDetailActivity);
        assertTrue(phone.screen(), phone.screen().contains("进口零食饮料"));
    }

    @Test
    public void aGoodsRemovedMeanwhileGivesTheCodesMessageAndClosesTheDetail() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        TestServer.get().store.byId("goods", 1).put("removed", true);

        // The home screen's top ad leads to goods 1, which is now marked removed.
        phone.click("vpTopAd");

        assertEquals("商品不存在或者已经下架", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.foreground() instanceof MainActivity);
        // The removed goods reads a viewNumber of 35 after the refused open.
        assertEquals(35, TestServer.get().store.byId("goods", 1).getIntValue("viewNumber"));
    }
}
