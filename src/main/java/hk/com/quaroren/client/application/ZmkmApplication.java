/*
 * Application subclass that runs one-time global setup when the process starts. It logs whether
 * the build is debuggable, configures the shared ImageLoader singleton, starts crash reporting,
 * and registers the app with the WXAPI. exitApp is a static helper that only sends a broadcast
 * with a fixed action, leaving any receivers to act on it.
 */
package hk.com.quaroren.client.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 *   Android 项目主应用程序 ，需要在AndroidManifest.xml中声明
 *
 */
public class ZmkmApplication extends MultiDexApplication {

    private static final String TAG = ZmkmApplication.class.getSimpleName();


    @Override
    public void onCreate() {
        super.onCreate();
        if (isDebuggable()) {
            Log.d(TAG, "debug enable");
        }
        else {
            Log.d(TAG, "debug disable");
        }

        // The base context goes to the image loader and the WXAPI; crash reporting gets the
        // application context.
        Context context = getBaseContext();
        //初始化图片加载框架
        initImageLoader(context);
        // 初始化Bugly异常上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //通过WXAPIFactory工厂，获取IWXAPI的实例
        WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
                .registerApp("YOUR_WECHAT_APP_ID");
    }

    /** 初始化图片加载框架（ImageLoader）
     */
    private static void initImageLoader(final Context context) {
        // ImageLoader is a process-wide singleton, so this config applies to every later
        // getInstance() caller.
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The disk cache is capped at 50 MB (52,428,800 bytes) and 200 files, with each file named
        // by an MD5 hash of its image URI. LIFO means the most recently queued request loads
        // first. Loading runs on 3 threads at one step below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheExtraOptions(480, 800)
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(200)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        imageLoader.init(config);
    }

    /**
     * 判定当前是否为debug版本
     *
     * @return true - debug版本, false - 非debug版本
     */
    public boolean isDebuggable() {
        // Masks out the FLAG_DEBUGGABLE bit of the application flags; all other bits are ignored.
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }


    /**
     * 发送广播通知退出应用
     */
    public static void exitApp(Context ctx) {
        // A null context sends nothing.
        if (ctx != null) {
            Intent intent = new Intent();
            intent.setAction("com.treedu.echat.app.receiver.finishActivity");
            ctx.sendBroadcast(intent);
        }
    }

}
