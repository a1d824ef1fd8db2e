/*
 * An Android Application subclass that installs MultiDex, applies a VM policy, stores itself as a
 * global context and pre-initializes Umeng analytics on creation. The full SDK setup in init()
 * runs only if a stored preference flag is true; otherwise it must be triggered later by other
 * code. init() starts, in order, the cast holder, Bugly, a reflective flag write, AppInitializer,
 * the video cache, the debug flag, a permission-gated first-run stat and the TTAd SDK. Every
 * initializer reads the static context, so it must be assigned before init() is called.
 * onTerminate releases the two cast managers.
 */
package com.cyrovia.md5;

import app.AppInitializer;
import app.StringDecoder;
import app.cache.StatsReporter;
import app.util2.ConfigStore;
import app.util2.AppConstants;
import app.util2.AppSignature;
import app.util2.AppMetaData;
import lib.app.media.PlayerSettings;
import lib.cast.core.AppHolder;
import lib.dlna.cast.manager.CastManager;
import lib.dlna.cast.manager.ConnectionManager;
import lib.player.cache.config.CacheConfig;
import lib.player.cache.config.CacheManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qunxun.baselib.app.BaseApplication;
import com.qunxun.baselib.utils.SPUtil;
import com.tencent.bugly.Bugly;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class APP extends BaseApplication {

    /**
     * Assigned in onCreate before init(); until then it is null for every static helper here.
     */
    public static Context context;
    /**
     * Set only inside init(), so it stays false when init() never runs.
     */
    public static boolean isHuawei = false;
    private static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Reads a class constructor, then checks the app signature, then calls a static no-argument
     * method and sets a boolean field on the returned object to true. Each reflective block
     * catches its own exceptions, so a failure in the first still lets the signature check and the
     * second block run.
     */
    public static void closeAndroid10Dialog(){
        try {
            Class c = Class.forName(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Constructor constructor = c.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppSignature.checkSignature();
        try {
            Class targetClass = Class.forName(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Method instanceMethod = targetClass.getDeclaredMethod(StringDecoder.decode(new byte[]{}, new byte[]{}));
            instanceMethod.setAccessible(true);
            // The target is invoked with a null receiver, so it must be static.
            Object instance = instanceMethod.invoke(null);
            Field flagField = targetClass.getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
            flagField.setAccessible(true);
            flagField.setBoolean(instance, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void init() {
        AppHolder.init(context);
        // String.matches requires the whole meta-data value to match the pattern, not just part of
        // it.
        isHuawei = AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{})).matches(StringDecoder.decode(new byte[]{}, new byte[]{}));
        Bugly.init(context, StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        closeAndroid10Dialog();
        new AppInitializer().init();
        initVideoCache();
        new PlayerSettings(context).setEnabled(false);
        // True only when the configured value, or the default when none is set, equals the
        // compared string exactly.
        AppConstants.debugEnabled = ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})).equals(StringDecoder.decode(new byte[]{}, new byte[]{}));

        boolean b = ContextCompat.checkSelfPermission(context, StringDecoder.decode(new byte[]{}, new byte[]{}))== PackageManager.PERMISSION_GRANTED;

        // The first-run mark is recorded only while the checked permission is granted.
        if (b){
            new StatsReporter().markFirstRun();
        }

        TTAdConfig config =
                new TTAdConfig.Builder()
                        .appId(AppConstants.urlText)
                        .useTextureView(false)
                        .appName(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .debug(false)
                        .directDownloadNetworkType(4)
                        .supportMultiProcess(false)
                        .asyncInit(true)
                        .build();
        // Both callbacks are empty, so an initialization failure is silently ignored.
        TTAdSdk.init(context, config,new TTAdSdk.InitCallback() {
            @Override
            public void success() {

            }

            @Override
            public void fail(int i, String s) {

            }
        });

    }

    /**
     * 视频缓存
     */
    private static void initVideoCache() {
        PlayerSettings.get(context).setEnabled(false);
        // The cache settings are gathered in one config object and handed to the CacheManager
        // singleton in a single init call.
        CacheConfig config = new CacheConfig();
        config.setEnabled(true);
        config.setLevel(2);
        config.setContext(context);
        config.setInterval(1000);
        config.setDebug(false);
        CacheManager.getInstance().init(config);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The policy is built from a fresh builder and applied at once; the later call only
        // changes the builder, which is not applied again.
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        context = this;
        String channel = AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Analytics pre-initialization happens before the consent check, using the channel read
        // from meta data.
        UMConfigure.preInit(this, StringDecoder.decode(new byte[]{}, new byte[]{}), channel);
        // Defaults to false, so on a first launch nothing in init() runs here.
        boolean isAgree = (boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}),false);
        if (isAgree) {
            init();
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        CastManager.getInstance().release();
        ConnectionManager.getInstance().release();
    }
}
