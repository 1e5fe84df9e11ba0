/*
 * Sets up process-wide state when the app starts: it restores the saved user, configures the image
 * loader, builds three separate OkHttp clients (one for OkHttpUtils, one behind the Retrofit
 * SpApi, one for FileDownloader), initialises the preference helper and the QQ SDK, then starts an
 * asynchronous request for book categories. The results are kept in public static fields that
 * other classes read directly. Those fields only hold what onCreate and its callbacks have put
 * there, so the category lists stay null until the category request succeeds.
 */
package com.torletor.readdog;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.torletor.readdog.activity.MainActivity;
import com.torletor.readdog.entity.BookCategory;
import com.torletor.readdog.entity.UserEntity;
import com.torletor.readdog.jokeradd.SpApi;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.Y_NetWorkResponse;
import com.torletor.readdog.readview.utils.AppUtils;
import com.torletor.readdog.readview.utils.SharedPreferencesUtil;
import com.torletor.readdog.utils.EncryptUtil;
import com.torletor.readdog.utils.FastJSONParser;
import com.torletor.readdog.utils.ReadDogLoger;
import com.torletor.readdog.utils.SavePreference;
import com.torletor.readdog.widget.HintDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class BaseApplication extends Application {
    public static IWXAPI api;// 微信SDK的api
    public static DisplayImageOptions options;
    public static Tencent mTencent;//QQ SDK的api
    /**
     * Both category lists are assigned only by the success callback in postCategoryData; until
     * then they are null.
     */
    public static List<BookCategory> classCategories;//作品类别
    public static List<BookCategory> statusCategories;//写作进度类别
    /**
     * Assigned outside this class; AllChapterActivity's home button dereferences it, so it has to
     * be set before that button is used.
     */
    public static MainActivity mainActivity; //回到首页需要调用mainActivity方法
    /**
     * Restored from preferences by initUserEntity, the first setup step in onCreate.
     */
    public static UserEntity userEntity;//用户信息

    @Override
    public void onCreate() {
        super.onCreate();
        initUserEntity();
        HintDialog.setTheme(Color.parseColor("#3a9ae1"));
        initImageLoader();
        initOkHttpUtils();
        // MODE_MULTI_PROCESS makes the preference file be rechecked on disk when fetched, so
        // values written by another process of the app are picked up.
        SharedPreferencesUtil.init(getApplicationContext(), getPackageName() + "_preference", Context.MODE_MULTI_PROCESS);
        AppUtils.init(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        initWeiXinSdk();
        initQQSdk();
        // Returns at once; the category lists are filled later, when the request's success
        // callback runs.
        postCategoryData();
        initFileDownloader();
        initSpApi();
    }

    /**
     * Null until initSpApi runs at the end of onCreate.
     */
    private static SpApi spApi;

    public static SpApi getSpApi() {
        return spApi;
    }

    private void initSpApi() {
        HttpLoggingInterceptor httpInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.e("NetMessage:", message);
            }
        });
        // BODY level logs the headers and full bodies of every SpApi request and response, at
        // error level under the tag NetMessage:.
        httpInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpInterceptor)
                .connectTimeout(10000, TimeUnit.MILLISECONDS).build();
        // Retrofit tries converter factories in registration order, so the scalars factory handles
        // String and primitive bodies and Gson handles every other type.
        spApi = new Retrofit.Builder().baseUrl("http://203.0.113.10:9999/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build().create(SpApi.class);
    }

    private void initFileDownloader() {
        // Turns off the download library's own logging.
        FileDownloadLog.NEED_LOG = false;
        FileDownloader.init(getApplicationContext(), new FileDownloadHelper.OkHttpClientCustomMaker() {
            @Override
            public OkHttpClient customMake() {
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
                // NO_PROXY makes downloads connect directly even when a system proxy is
                // configured.
                builder.proxy(Proxy.NO_PROXY);
                return builder.build();
            }
        });
    }

    private void initWeiXinSdk() {
    }

    private void initUserEntity() {
        // The saved user is stored encrypted under the key other; an empty value means nothing was
        // saved, so a blank UserEntity is created instead of decrypting.
        if (TextUtils.isEmpty(SavePreference.getStr(this, "other")))
            userEntity = new UserEntity();
        else
            userEntity = FastJSONParser.getBean(EncryptUtil.decrypt(SavePreference.getStr(this, "other")), UserEntity.class);
    }

    private void initOkHttpUtils() {
        // Client shared by OkHttpUtils callers, with 20-second connect and read timeouts, unlike
        // the 10-second connect timeout of the SpApi client.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    private void initImageLoader() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.color.gray_c)
                .build();
        ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration.Builder(this);
        // NORM_PRIORITY - 2 gives loader threads priority 3, below the default 5.
        configuration.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size per image URI in the memory cache.
        configuration.denyCacheImageMultipleSizesInMemory();
        configuration.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 500 * 1024 * 1024 = 524,288,000 bytes.
        configuration.diskCacheSize(500 * 1024 * 1024);
        // 500 Mb sd卡(本地)缓存的最大值
        configuration.tasksProcessingOrder(QueueProcessingType.LIFO);
        if (ReadDogLoger.DEBUG_LOG) {
            configuration.writeDebugLogs();
        }
        // 初始化ImageLoader
        ImageLoader.getInstance().init(configuration.build());
    }

    private void initQQSdk() {
        mTencent = Tencent.createInstance("101372180", this);
    }

    private void postCategoryData() {
        RequestAccessUtils.getData("http://partner.iread.wo.com.cn/hzzrhzzr/CateCalss", new HashMap<String, String>(), new Y_NetWorkResponse<BookCategory>() {
            @Override
            public void successResponse(List<BookCategory> list, String strJsonData) {
                // Each entry is inserted at index 0, so the second insert lands ahead of the
                // first, giving [作品分类 (id -2), 全部 (id 0, focused), then the server's categories].
                for (int i = 0; i < 2; i++) {
                    BookCategory bookCategory = new BookCategory();
                    bookCategory.setId(i == 0 ? 0 : -2);
                    bookCategory.setName(i == 0 ? "全部" : "作品分类");
                    bookCategory.setFocus(i == 0);
                    list.add(0, bookCategory);
                }
                classCategories = list;
                List<BookCategory> statusList = new ArrayList<>();
                // Built locally rather than from the response: i maps to ids -2, 0, 1, 2, giving
                // 写作进度 (-2), a focused 全部 (0), 连载中 (1) and 已完结 (2).
                for (int i = 0; i < 4; i++) {
                    BookCategory bookCategory = new BookCategory();
                    bookCategory.setId(i == 0 ? -2 : i - 1);
                    bookCategory.setName(i == 0 ? "写作进度" : i == 1 ? "全部" : i == 2 ? "连载中" : "已完结");
                    bookCategory.setFocus(i == 1);
                    statusList.add(bookCategory);
                }
                statusCategories = statusList;
            }

            @Override
            public void failResponse(JSONObject jsonObject) {

            }

            @Override
            public void endResponse() {

            }
        }, BookCategory.class);
    }
}
