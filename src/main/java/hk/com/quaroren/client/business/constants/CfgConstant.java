/*
 * Collects fixed configuration: server base addresses and the request URLs built from them, web
 * page links, broadcast action strings, an update reminder interval and notification id, SDK app
 * ids, shared image display options and the default time zone. Most hosts go through host(), which
 * lets the system property named by SERVER_PROPERTY replace the built-in host, and every URL
 * derived from API_SERVER_PREFIX or API_SERVER_PREFIX_ADDRESS then follows that replacement. The
 * property is read once, when the class is initialized, so it must be set before the class is
 * first used; later changes have no effect. TimeZone.getTimeZone falls back to GMT for an ID it
 * does not recognize.
 */
package hk.com.quaroren.client.business.constants;

import android.graphics.Bitmap;
import android.text.format.DateUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.TimeZone;

/**
 * Holds only static members, initialized in declaration order; a prefix must stay above the fields
 * that concatenate it, since Java rejects a forward reference to it by simple name in an
 * initializer.
 */
public class CfgConstant {

    /** The Java system property that, when set, replaces every server host below (e.g. http://127.0.0.1:8130). */
    public static final String SERVER_PROPERTY              = "quaroren.server";

    /**
     * With no property set this is the built-in host plus /api; with the property set, the
     * property value plus /api takes its place, so a value ending in a slash would give a double
     * slash before api.
     */
    public static final String API_SERVER_PREFIX            = host("https://www.shop-api.example") + "/api";
    /**
     * This is the same host as API_SERVER_PREFIX without the "/api" path.
     */
    public static final String API_SERVER_PREFIX_ADDRESS    = host("https://www.shop-api.example");

    /**
     * This prefix is replaced by the same property value, so once the property is set, all three
     * host()-derived bases share one host.
     */
    public static final String UPLOAD_IMG_URL_PREFIX        = host("http://img-cdn.example");

    /**
     * Built from the address without /api, so these pages sit beside the API path rather than
     * under it; the four page URLs below append their file names to it.
     */
    public static final String STATIC_RESOURCE_URL_PREFIX   = API_SERVER_PREFIX_ADDRESS + "/dl/App";
    /**
     * Not passed through host(), so the server property leaves this link unchanged.
     */
    public static final String URL_CONTACT_US               = "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2";
    public static final String URL_PRIVACY_POLICY           = STATIC_RESOURCE_URL_PREFIX + "/private_terms.html";
    public static final String URL_USAGE_POLICY             = STATIC_RESOURCE_URL_PREFIX + "/terms.html";
    public static final String URL_APP_INNOVATION           = STATIC_RESOURCE_URL_PREFIX + "/innovate.html";
    public static final String URL_GUARANTEE                = STATIC_RESOURCE_URL_PREFIX + "/guarantee.html";
    public static final String URL_DELIVER_QUERY            = host("http://deliver-query.example") + "/contact";

    /**
     * Each request URL is API_SERVER_PREFIX plus a path. Most paths start with /1/ and end in .do,
     * but several omit .do, logout has no /1 segment and one uses /1.1/, so each path must be
     * copied exactly rather than built from a pattern.
     */
    public static final String REQUEST_URL_CHK_UPGRADE      = API_SERVER_PREFIX + "/1/app/chkUpdate.do";
    public static final String REQUEST_URL_GET_HOME_PAGE    = API_SERVER_PREFIX + "/1/home.do";
    public static final String REQUEST_URL_INIT_KEY         = API_SERVER_PREFIX + "/1/init/initKey.do";
    public static final String REQUEST_URL_LOGIN            = API_SERVER_PREFIX + "/1/access/login.do";
    public static final String REQUEST_URL_LOGOUT           = API_SERVER_PREFIX + "/login/logout";
    public static final String REQUEST_URL_INIT_QINIU_UPLOAD_TOKEN  = API_SERVER_PREFIX + "/1/qiniu/token/up.do";
    /**
     * Same string as REQUEST_URL_GET_RECEIVER; they are separate constants, so editing one leaves
     * the other unchanged.
     */
    public static final String REQUEST_URL_ADD_RECEIVER             = API_SERVER_PREFIX + "/1/receiver.do";
    public static final String REQUEST_URL_GET_RECEIVER_LIST        = API_SERVER_PREFIX + "/1/receivers.do";
    public static final String REQUEST_URL_GET_RECEIVER             = API_SERVER_PREFIX + "/1/receiver.do";
    public static final String REQUEST_URL_DELETE_RECEIVER          = API_SERVER_PREFIX + "/1/receiver/delete.do";
    public static final String REQUEST_URL_MODIFY_RECEIVER          = API_SERVER_PREFIX + "/1/receiver/modify.do";
    public static final String REQUEST_URL_SET_DEFAULT_RECEIVER     = API_SERVER_PREFIX + "/1/receiver/default.do";
    public static final String REQUEST_URL_SEARCH_STORE_LIST        = API_SERVER_PREFIX + "/1/search/shop.do";
    public static final String REQUEST_URL_GET_SHOP_DETAIL          = API_SERVER_PREFIX + "/1/shop.do";
    public static final String REQUEST_URL_GET_GOODS_LIST           = API_SERVER_PREFIX + "/1/goods.do";
    public static final String REQUEST_URL_GET_GOODS_BAR_CODE_LIST  = API_SERVER_PREFIX + "/1/goods/barcode.do";
    public static final String REQUEST_URL_SUBMIT_ORDER             = API_SERVER_PREFIX + "/1/buyer/order.do";
    public static final String REQUEST_URL_GET_MY_ORDER_LIST        = API_SERVER_PREFIX + "/1/buyer/orders.do";
    public static final String REQUEST_URL_GET_ORDER_DETAIL         = API_SERVER_PREFIX + "/1/order.do";
    public static final String REQUEST_URL_LIST_GOODS               = API_SERVER_PREFIX + "/1/goods/mine/list.do";
    public static final String REQUEST_URL_MODIFY_GOODS             = API_SERVER_PREFIX + "/1/goods/mine/modify.do";
    public static final String REQUEST_URL_PULL_OUT_GOODS           = API_SERVER_PREFIX + "/1/goods/mine/pullOut.do";
    public static final String REQUEST_URL_SHOW_UP_GOODS            = API_SERVER_PREFIX + "/1/goods/mine/showUp.do";
    public static final String REQUEST_URL_REMOVE_GOODS             = API_SERVER_PREFIX + "/1/goods/mine/remove.do";
    /**
     * Same string as REQUEST_URL_GET_SELLER_SHOP_INFO, kept as a separate constant.
     */
    public static final String REQUEST_URL_APPLE_STORE              = API_SERVER_PREFIX + "/1/seller/shop.do";
    public static final String REQUEST_URL_ADD_PHOTO_TO_STORE       = API_SERVER_PREFIX + "/1/seller/shop/photo.do";
    public static final String REQUEST_URL_DELETE_PHOTO_FROM_STORE  = API_SERVER_PREFIX + "/1/seller/shop/photo/delete.do";
    public static final String REQUEST_URL_ADD_PHOTO_TO_GOODS       = API_SERVER_PREFIX + "/1/goods/mine/addPhoto.do";
    public static final String REQUEST_URL_DELETE_PHOTO_FROM_GOODS  = API_SERVER_PREFIX + "/1/goods/mine/softDeletePhoto.do";
    public static final String REQUEST_URL_MODIFY_STORE             = API_SERVER_PREFIX + "/1/seller/shop/modify.do";
    public static final String REQUEST_URL_ADD_GOODS                = API_SERVER_PREFIX + "/1/goods/mine/add.do";
    public static final String REQUEST_URL_OPERATE_ORDER            = API_SERVER_PREFIX + "/1/buyer/order/operation.do";
    public static final String REQUEST_URL_GET_ORDER_PAY_INFO       = API_SERVER_PREFIX + "/1/payment/ali/orderInfo.do";
    /**
     * Uses its own fixed host without host(), so the server property does not redirect it.
     */
    public static final String REQUEST_URL_NEW_FUNC_INTRO           = "http://help-api.example/help/v2.xFuncIntro/";
    public static final String REQUEST_URL_GET_SHOP_GOODS_RECOMMEND = API_SERVER_PREFIX + "/1/shop/goods/recommend.do";
    public static final String REQUEST_URL_GET_SHOP_GOODS_HOT       = API_SERVER_PREFIX + "/1/shop/goods/hot.do";
    public static final String REQUEST_URL_GET_CATEGORY_PAGE        = API_SERVER_PREFIX + "/1/categories.do";
    public static final String REQUEST_URL_GET_ANNOUNCEMENT         = API_SERVER_PREFIX + "/1/announcement.do";
    public static final String REQUEST_URL_GET_ANNOUNCEMENT_LIST    = API_SERVER_PREFIX + "/1/announcements.do";
    public static final String REQUEST_URL_USER_DEVICES             = API_SERVER_PREFIX + "/1/user/device";
    public static final String REQUEST_URL_DELETE_USER_DEVICES      = API_SERVER_PREFIX + "/1/user/device/delete";
    public static final String REQUEST_URL_GET_RECOMMEND_SHOP       = API_SERVER_PREFIX + "/1.1/shop/recommend";
    /**
     * Ends with a slash, as several others here do, so anything appended to it starts a new path
     * segment without adding another slash.
     */
    public static final String REQUEST_URL_GET_SEARCH_HOT_WORD_LIST = API_SERVER_PREFIX + "/1/search/words/";
    public static final String REQUEST_URL_ADD_FEEDBACK             = API_SERVER_PREFIX + "/1/feedback/";
    public static final String REQUEST_URL_MODIFY_PASSWORD          = API_SERVER_PREFIX + "/1/user/password";
    public static final String REQUEST_URL_SEND_RESET_PWD_VERIFY_CODE   = API_SERVER_PREFIX + "/1/access/verifyCode/password.do";
    public static final String REQUEST_URL_RESET_PASSWORD_BY_PHONE      = API_SERVER_PREFIX + "/1/access/password/reset/phone";
    public static final String REQUEST_URL_SEND_VERIFY_CODE         = API_SERVER_PREFIX + "/1/access/verifyCode.do";
    public static final String REQUEST_URL_REGISTER                 = API_SERVER_PREFIX + "/1/access/register.do";
    public static final String REQUEST_URL_MODIFY_NICKNAME          = API_SERVER_PREFIX + "/1/user/nickname";
    public static final String REQUEST_URL_MODIFY_USER_PORTRAIT     = API_SERVER_PREFIX + "/1/user/portrait/";
    public static final String REQUEST_URL_CHECK_GOODS_INVENTORY    = API_SERVER_PREFIX + "/1/buyer/inventory/check";
    public static final String REQUEST_URL_GET_BUYER_ORDER_COUNT    = API_SERVER_PREFIX + "/1/buyer/order/count.do";
    public static final String REQUEST_URL_GET_SELLER_ORDER_COUNT   = API_SERVER_PREFIX + "/1/seller/order/count.do";
    public static final String REQUEST_URL_GET_LOGISTICS            = API_SERVER_PREFIX + "/1/logistics/";
    /**
     * Same string as REQUEST_URL_GET_LOGISTICS, kept as a separate constant.
     */
    public static final String REQUEST_URL_UPDATE_LOGISTICS         = API_SERVER_PREFIX + "/1/logistics/";
    public static final String REQUEST_URL_BUYER_DELIVERY_FEE       = API_SERVER_PREFIX + "/1/buyer/delivery_fee";
    public static final String REQUEST_URL_BUYER_MODIFY_DELIVERY_FEE= API_SERVER_PREFIX + "/1/buyer/delivery_fee/modify";
    public static final String REQUEST_URL_GET_SELLER_SHOP_INFO     = API_SERVER_PREFIX + "/1/seller/shop.do";
    public static final String REQUEST_URL_ADD_SUGGESTION           = API_SERVER_PREFIX + "/1/suggestion/";
    public static final String REQUEST_URL_DOWNLOAD_SHOP_ORDERS     = API_SERVER_PREFIX + "/1/seller/orders/excel";
    public static final String REQUEST_URL_GET_HOME_SPECIAL_GOODS   = API_SERVER_PREFIX + "/1/home/specialGoods.do";
    public static final String REQUEST_URL_GET_HOME_GOODS_HOT       = API_SERVER_PREFIX + "/1/home/goods/hot.do";
    public static final String REQUEST_URL_GET_USER_INFO            = API_SERVER_PREFIX + "/1/user/info";
    public static final String REQUEST_URL_RESET_USER_PRIVATE_INFO  = API_SERVER_PREFIX + "/1/user/private";
    public static final String REQUEST_URL_SHOW_USER_SUMMARY        = API_SERVER_PREFIX + "/1/userInfo";
    public static final String REQUEST_URL_SHOW_SHOP_SUMMARY        = API_SERVER_PREFIX + "/1/shopInfo";
    public static final String REQUEST_URL_GET_USER_FLAGS            = API_SERVER_PREFIX + "/1/user/flags";
    public static final String REQUEST_URL_MINE_PAGE                = API_SERVER_PREFIX + "/1/user/mine.do";
    public static final String REQUEST_URL_GET_MY_USER_LIVE         = API_SERVER_PREFIX + "/1/video/myUserLiveInfo";
    public static final String REQUEST_URL_GET_SHOP_LIVE_PLAY_INFO  = API_SERVER_PREFIX + "/1/video/shopLivePlayInfo/";
    public static final String REQUEST_URL_GET_MY_TIM_USER          = API_SERVER_PREFIX + "/1/tim/myTimUser";
    public static final String REQUEST_URL_MARK_TIM_LOGIN           = API_SERVER_PREFIX + "/1/tim/markLogin";
    public static final String REQUEST_URL_MARK_TIM_LOGOUT          = API_SERVER_PREFIX + "/1/tim/markLogout";
    public static final String REQUEST_URL_MY_SHOP_LIVE_INFO        = API_SERVER_PREFIX + "/1/video/myShopLiveInfo";
    public static final String REQUEST_URL_START_MY_SHOP_LIVE       = API_SERVER_PREFIX + "/1/video/startMyShopLive";
    public static final String REQUEST_URL_STOP_MY_SHOP_LIVE        = API_SERVER_PREFIX + "/1/video/stopMyShopLive";
    public static final String REQUEST_URL_TIM_MARK_MY_SHOP_LOGIN   = API_SERVER_PREFIX + "/1/tim/markMyShopLogin";
    public static final String REQUEST_URL_TIM_MARK_MY_SHOP_LOGOUT  = API_SERVER_PREFIX + "/1/tim/markMyShopLogout";
    public static final String REQUEST_URL_SIGN_QCLOUD_VOD_URL      = API_SERVER_PREFIX + "/1/video/signQCloudVodUrl";
    public static final String REQUEST_URL_SAVE_SHOP_SHIPPING_SETTING = API_SERVER_PREFIX + "/1/seller/ship_fee_settings";
    public static final String REQUEST_URL_WX_PAY_PREPAY             = API_SERVER_PREFIX + "/1/payment/wx/prepay";
    public static final String REQUEST_URL_WX_PAY_QUERY              = API_SERVER_PREFIX + "/1/payment/wx/query";


    /**
     * HOUR_IN_MILLIS is 3,600,000, so this is 1,800,000 ms, half an hour.
     */
    public static final long UPDATE_NOTIFY_INTERVAL_MILLISECOND     = DateUtils.HOUR_IN_MILLIS / 2;
    public static final int UPDATE_NOTIFY_ID                        = 888888;

    /**
     * Intent action strings; an intent filter matches an action only by the exact string, so
     * sender and receiver must both use these constants for a broadcast to arrive.
     */
    public static final String RECEIVER_INTENT_FINISH_ACTIVITY              = "com.treedu.echat.app.receiver.finishActivity";
    public static final String RECEIVER_INTENT_HANDLE_HTTP_COMMON_ERROR     = "com.snda.ghome.receiver.handleHttpCommonError";
    public static final String RECEIVER_INTENT_LOGIN_INVALID                = "com.treedu.echat.app.receiver.loginInvalid";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";   // openSDK移动应用APP ID

    // Tencent IM SDK app id
    public static final int TIM_SDK_APP_ID = 0;

    /**
     * Shared Universal Image Loader options. RGB_565 stores 2 bytes per pixel instead of the 4 of
     * ARGB_8888, so a 1000×1000 image takes 2,000,000 bytes rather than 4,000,000, at the cost of
     * alpha; IN_SAMPLE_INT reduces the decoded size by an integer sample factor. Bitmaps are not
     * kept in the memory cache but downloads are kept on disk, so showing an image again decodes
     * it from disk instead of fetching it; EXIF orientation is applied. The field is not final, so
     * reassigning it changes the options for every later user.
     */
    public static DisplayImageOptions DISPLAY_IMG_OPTIONS = new DisplayImageOptions.Builder()
                                                                .bitmapConfig(Bitmap.Config.RGB_565)
                                                                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                                                .displayer(new SimpleBitmapDisplayer())
                                                                .cacheInMemory(false)
                                                                .cacheOnDisk(true)
                                                                .considerExifParams(true)
                                                                .build();

    // 香港特别行政区所用时区
    public static final TimeZone DEFAULT_TIME_ZONE              = TimeZone.getTimeZone("Asia/Hong_Kong");

    /**
     * Returns the SERVER_PROPERTY system property when it is set, else givenHost. It works during
     * static initialization because SERVER_PROPERTY is a compile-time constant inlined at the
     * call, so field order cannot leave the key null.
     */
    private static String host(String givenHost) {
        return System.getProperty(SERVER_PROPERTY, givenHost);
    }
}
