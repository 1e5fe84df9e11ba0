/*
 * Shows a book in a page-turning widget, with bars for themes, font size, brightness and chapter
 * jumps. Start-up requests the chapter list and, once it arrives, sorts it and builds the widget
 * through LoadPage and initPagerWidget. When the widget cannot load a chapter, getChDate downloads
 * it, caches it as a text file under Constant.BookPath and initialises the widget; a server code
 * of 1 opens a purchase dialog. postBuyChapterData buys a chapter, and a coin shortage opens a
 * recharge page whose return triggers one retry in onResume. isRead, chapterIndex and
 * currentChapter are shared by these callbacks.
 */
package com.torletor.readdog.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.entity.ChapterEntity;
import com.torletor.readdog.entity.NovelEntity;
import com.torletor.readdog.entity.NovelEntityComparator;
import com.torletor.readdog.entity.VipChapterEntity;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.Y_NetWorkResponse;
import com.torletor.readdog.ports.Y_NetWorkSimpleResponse;
import com.torletor.readdog.readview.BaseReadView;
import com.torletor.readdog.readview.Constant;
import com.torletor.readdog.readview.OnReadStateChangeListener;
import com.torletor.readdog.readview.OverlappedWidget;
import com.torletor.readdog.readview.PageWidget;
import com.torletor.readdog.readview.adapter.ChooseBgAdapter;
import com.torletor.readdog.readview.manager.SettingManager;
import com.torletor.readdog.readview.manager.ThemeManager;
import com.torletor.readdog.readview.utils.FileUtils;
import com.torletor.readdog.readview.utils.ScreenUtils;
import com.torletor.readdog.readview.utils.SharedPreferencesUtil;
import com.torletor.readdog.utils.FastJSONParser;
import com.torletor.readdog.utils.ReadDogLoger;
import com.torletor.readdog.utils.ReadDogMD5;
import com.torletor.readdog.utils.SavePreference;
import com.torletor.readdog.widget.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadBookActivity extends BaseActivity {
    /**
     * Both the book and chapter extras are read with getIntExtra, so callers must put ints; a
     * missing extra reads as 0.
     */
    public static final String BOOK_ID = "bookId";               //书Id
    public static final String CHAPTER_ID = "chapterId";         //章Id
    public static final String CHAPTER_COUNT = "chapterCount";   //章节数量


    protected View statusBarView = null;
    private FrameLayout flReadWidget;
    private RelativeLayout reTop;
    private TextView tvChapterTitle;
    private LinearLayout linBottom;
    private ImageView ivTheme;
    private TextView tvTheme;
    private LinearLayout linTheme;
    private LinearLayout linSetting;
    private LinearLayout linSettingItem;
    private SeekBar sbFontSize;
    private SeekBar sbBgSize;
    private HorizontalListView hlvBgChoose;
    private TextView tvLastChapter;
    private TextView tvNextChapter;
    private SeekBar sbSchedule;
    private ImageView ivBackBtn;
    private TextView tvGetNov;




    /**
     * Either a PageWidget or an OverlappedWidget, created only in initPagerWidget after the
     * chapter list arrives; until then it is null, which is why the click, key and broadcast
     * handlers test it.
     */
    private BaseReadView mPageWidget;
    /**
     * Sorted chapter list; chapter numbers used by the widget and the schedule bar are 1-based, so
     * chapter n sits at index n - 1.
     */
    private List<NovelEntity> mChapterList = new ArrayList<>();
    private int curTheme = -1;
    /**
     * False until the widget has been initialised with the current content; getChDate calls
     * mPageWidget.init only while it is false, and purchase success and load failures reset it so
     * a freshly written chapter file gets loaded.
     */
    private boolean isRead = false;
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private IntentFilter intentFilter = new IntentFilter();
    private Receiver receiver = new Receiver();

    private String bookId;
    /**
     * Chapter number handed to mPageWidget.init; set from the matching entry's index in
     * getNovelData and from the failing chapter in onLoadChapterFailure.
     */
    private int chapterIndex;
    /**
     * Starts as the chapter id from the intent, which getNovelData matches against list ids; once
     * onChapterChanged fires it holds the 1-based chapter number used by the previous and next
     * buttons.
     */
    private int currentChapter;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_readbook_layout);

    }

    @Override
    public void initData() {
        // A missing extra gives the string "0"; the check below only shows a toast and loading
        // continues.
        bookId = getIntent().getIntExtra(BOOK_ID, 0) + "";
        currentChapter = getIntent().getIntExtra(CHAPTER_ID, 0);
        if ("0".equals(bookId) || currentChapter == 0) {
            showToast("传入参数异常！");
        }
        findViewById(R.id.catalog).setOnClickListener(this);
        flReadWidget = findViewById(R.id.flReadWidget, true);
        reTop = findViewById(R.id.re_Top, false);
        tvChapterTitle = findViewById(R.id.tv_ChapterTitle, false);
        linBottom = findViewById(R.id.lin_Bottom, false);
        ivTheme = findViewById(R.id.iv_Theme, false);
        tvTheme = findViewById(R.id.tv_Theme, false);
        linTheme = findViewById(R.id.lin_Theme, true);
        linSetting = findViewById(R.id.lin_Setting, true);
        linSettingItem = findViewById(R.id.lin_SettingItem, false);
        sbFontSize = findViewById(R.id.sbFontSize, false);
        sbBgSize = findViewById(R.id.sbBgSize, false);
        hlvBgChoose = findViewById(R.id.hlv_BgChoose, false);
        tvLastChapter = findViewById(R.id.tv_LastChapter, true);
        tvLastChapter = findViewById(R.id.tv_NextChapter, true);
        sbSchedule = findViewById(R.id.sbSchedule, false);
        ivBackBtn = findViewById(R.id.iv_BackBtn, true);
        tvGetNov = findViewById(R.id.tv_GetNov, false);


        // The saved reading theme colours the top bar, bottom bar and settings panel; in the night
        // theme the toggle shows the day label and icon, since it offers the opposite mode.
        curTheme = SettingManager.getInstance().getReadTheme();
        Drawable drawable = ThemeManager.getThemeDrawableBy(curTheme);
        reTop.setBackgroundDrawable(drawable);
        linBottom.setBackgroundDrawable(drawable);
        linSettingItem.setBackgroundDrawable(drawable);
        if (curTheme == ThemeManager.NIGHT) {
            tvTheme.setText(getString(R.string.title_themeday));
            ivTheme.setImageResource(R.mipmap.day);
        }
        // initWidget dereferences this adapter to attach its item listener, so it relies on
        // initData having created it; getNovelData is started last so the bars are set up before
        // the chapter list comes back.
        chooseBgAdapter = new ChooseBgAdapter(this, ThemeManager.getReaderThemeData(curTheme), curTheme);
        hlvBgChoose.setAdapter(chooseBgAdapter);
        getNovelData();
    }

    private ChooseBgAdapter chooseBgAdapter;

    /**
     * Runs once the chapter list has loaded. The font bar maps progress p to p * 1.7 + 12 dp, so
     * this inverts it: a 20 dp font gives (20 - 12) / 1.7 = 4.7, truncated to 4. The schedule
     * bar's maximum is the chapter count, matching 1-based chapter numbers.
     */
    private void LoadPage() {
        sbFontSize.setMax(10);
        int fontSize = (int) ((ScreenUtils.pxToDpInt(SettingManager.getInstance().getReadFontSize()) - 12) / 1.7F);
        sbFontSize.setProgress(fontSize);
        sbFontSize.setOnSeekBarChangeListener(new ActivitySeekBarChangeListener());
        sbBgSize.setMax(100);
        sbBgSize.setOnSeekBarChangeListener(new ActivitySeekBarChangeListener());
        sbBgSize.setProgress(SettingManager.getInstance().getReadBrightness());
        sbSchedule.setMax(mChapterList.size());
        sbSchedule.setOnSeekBarChangeListener(new ActivitySeekBarChangeListener());

        // Battery and minute-tick broadcasts feed the widget's status line; the filter is
        // registered in initPagerWidget.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);

        hideStatusBar();
        transparent19and20();
        initPagerWidget();
        isRead = true;
        // A widget that is not prepared is initialised at chapterIndex; otherwise it jumps
        // straight to currentChapter.
        if (!mPageWidget.isPrepared) {
            mPageWidget.init(curTheme, chapterIndex);
        } else {
            mPageWidget.jumpToChapter(currentChapter);
        }
    }

    /**
     * 设置主题
     *
     */
    private void changedMode(boolean isNightMode, int theme) {
        // Persists the night flag and the AppCompat mode; a theme of 0 or more comes from the
        // background chooser, while -1 from the theme button keeps the saved reading theme.
        SharedPreferencesUtil.getInstance().putBoolean("isNight", isNightMode);
        AppCompatDelegate.setDefaultNightMode(isNightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        if (theme >= 0) {
            curTheme = theme;
        } else {
            curTheme = SettingManager.getInstance().getReadTheme();
        }

        // In night mode the widget uses ThemeManager.NIGHT, but curTheme still holds the chosen
        // background for the bars and the chooser.
        mPageWidget.setTheme(isNightMode ? ThemeManager.NIGHT : curTheme);
        mPageWidget.setTextColor(ContextCompat.getColor(this, isNightMode ? R.color.chapter_content_night : R.color.chapter_content_day),
                ContextCompat.getColor(this, isNightMode ? R.color.chapter_title_night : R.color.chapter_title_day));

        if (chooseBgAdapter != null) {
            chooseBgAdapter.setSelectTheme(curTheme);
        }

        // The label and icon name the mode the next tap switches to, so night mode shows the day
        // option.
        tvTheme.setText(getString(isNightMode ? R.string.title_themeday : R.string.title_themenight));
        ivTheme.setImageResource(isNightMode ? R.mipmap.day : R.mipmap.night);
        ThemeManager.setReaderTheme(curTheme, reTop);
        ThemeManager.setReaderTheme(curTheme, linBottom);
        ThemeManager.setReaderTheme(curTheme, linSettingItem);
    }

    /**
     * Created lazily on the first purchase prompt and reused afterwards; the buy button's tag is
     * replaced each time, so onClick buys from the latest response.
     */
    private Dialog buyDialog;

    //获取章节内容
    private void getChDate(String chapterId) {
        // Fetches one chapter's content, signed with an MD5 of the user id plus ReadDogMD5.ByKey.
        // A parsed id of 0 together with code 1 shows the purchase dialog; the content is still
        // written to disk afterwards when permission allows.
        RequestAccessUtils.getData("http://api.novel.example/CurrentChapter?novelId=" + bookId + "&chapterId=" + chapterId + "&userid=" + BaseApplication.userEntity.getUserId() + "&ByKey=" + ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, ""), new Y_NetWorkSimpleResponse<ChapterEntity>() {
            @Override
            public void successResponse(ChapterEntity datas, JSONObject jsonObject) {
                if (datas.getId() == 0) {
                    try {
                        if (jsonObject.getInt("code") == 1) {
                            if (buyDialog == null) {
                                buyDialog = new Dialog(ReadBookActivity.this, R.style.transceiver_dialog);
                                buyDialog.setContentView(R.layout.view_buy_chapter_layout);
                                ((TextView) buyDialog.findViewById(R.id.readHead)).setText(chapterId.equals(currentChapter + "") ? "码字不易，请购买后阅读" : "请购买下一章获得流畅体验");
                                buyDialog.findViewById(R.id.buyRead).setOnClickListener(ReadBookActivity.this);
                                ((CheckBox) buyDialog.findViewById(R.id.autoBuyChapter)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Remembered for postBuyChapterData, which sends it as the
                                        // ifcheck parameter.
                                        autoBuyChapter = isChecked;
                                    }
                                });
                            }
                            buyDialog.findViewById(R.id.buyRead).setTag(jsonObject);
                            ((TextView) buyDialog.findViewById(R.id.price)).setText("价格：" + jsonObject.getJSONObject("Red").getString("ChapterPrice") + "阅币");
                            ((TextView) buyDialog.findViewById(R.id.balance)).setText("余额：" + jsonObject.getJSONObject("Red").getString("UCoin") + "阅币");
                            buyDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The stored flag for the storage permission decides whether the file is written
                // here directly or after requestPermission grants it.
                if (SavePreference.getBoolean(ReadBookActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // An empty count means the text is read from the "Red" object instead, parsed
                    // as a second ChapterEntity; this branch returns, skipping requestPermission.
                    if (TextUtils.isEmpty(datas.getCount())) {
                        try {
                            ChapterEntity chEntity = FastJSONParser.getBean(jsonObject.getString("Red"), ChapterEntity.class);
                            // Each chapter is cached as BookPath/bookId/chapterId.txt, the same
                            // path onLoadChapterFailure checks before fetching.
                            FileUtils.writeFile(Constant.BookPath + bookId + "/", chapterId + ".txt", chEntity.getCount());
                            // Initialise only once; later writes leave an already initialised
                            // widget alone.
                            if (!isRead) {
                                mPageWidget.init(curTheme, chapterIndex);
                                isRead = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        FileUtils.writeFile(Constant.BookPath + bookId + "/", chapterId + ".txt", datas.getCount());
                        if (!isRead) {
                            mPageWidget.init(curTheme, chapterIndex);
                            isRead = true;
                        }
                    }
                }
                // onSuccess checks this request code, so both must change together.
                requestPermission(10086, Manifest.permission.WRITE_EXTERNAL_STORAGE, new OpenPermissionListener() {
                    @Override
                    public void onSuccess(String permission, int requestCode) {
                        if (requestCode == 10086 && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (TextUtils.isEmpty(datas.getCount())) {
                                try {
                                    ChapterEntity chEntity = FastJSONParser.getBean(jsonObject.getString("Red"), ChapterEntity.class);
                                    FileUtils.writeFile(Constant.BookPath + bookId + "/", chapterId + ".txt", chEntity.getCount());
                                    if (!isRead) {
                                        mPageWidget.init(curTheme, chapterIndex);
                                        isRead = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                FileUtils.writeFile(Constant.BookPath + bookId + "/", chapterId + ".txt", datas.getCount());
                                if (!isRead) {
                                    mPageWidget.init(curTheme, chapterIndex);
                                    isRead = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String permission, int requestCode) {
                        showToast("请去应用详情页打开存储权限！");
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void failResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getInt("code") == 1) {
                        if (buyDialog == null) {
                            buyDialog = new Dialog(ReadBookActivity.this, R.style.transceiver_dialog);
                            buyDialog.setContentView(R.layout.view_buy_chapter_layout);
                            buyDialog.findViewById(R.id.buyRead).setOnClickListener(ReadBookActivity.this);
                            ((CheckBox) buyDialog.findViewById(R.id.autoBuyChapter)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    autoBuyChapter = isChecked;
                                }
                            });
                        }
                        buyDialog.findViewById(R.id.buyRead).setTag(jsonObject);
                        ((TextView) buyDialog.findViewById(R.id.price)).setText("价格：" + jsonObject.getJSONObject("Red").getString("ChapterPrice") + "阅币");
                        ((TextView) buyDialog.findViewById(R.id.balance)).setText("余额：" + jsonObject.getJSONObject("Red").getString("UCoin") + "阅币");
                        buyDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void endResponse() {

            }
        }, ChapterEntity.class);
    }


    private void getNovelData() {
        Map<String, String> params = new HashMap<>();
        // Requests the book's chapter list, signed with the same user MD5 as getChDate.
        RequestAccessUtils.getData("http://api.novel.example/GetIndexOrderBy?novelId=" + getIntent().getIntExtra(BOOK_ID, 0) + "&userId=" + BaseApplication.userEntity.getUserId() + "&ByKey=" + ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, ""), params, "list", new Y_NetWorkResponse<NovelEntity>() {
            @Override
            public void successResponse(List<NovelEntity> datas, String strJsonData) {
                // Takes the index of the entry whose id equals the requested chapter id; with
                // duplicates the last match wins, and with none chapterIndex stays 0.
                if (currentChapter != 0) {
                    for (int i = 0; i < datas.size(); i++) {
                        if (currentChapter == datas.get(i).getId()) {
                            chapterIndex = datas.get(i).getIndex();
                        }
                    }
                }
                mChapterList = datas;
                // The lookup above reads each entry's own index rather than its list position, so
                // sorting afterwards does not change chapterIndex.
                Collections.sort(mChapterList, new NovelEntityComparator());
                tvGetNov.setVisibility(View.GONE);

                LoadPage();
            }

            @Override
            public void failResponse(JSONObject errorJSON) {

            }

            @Override
            public void endResponse() {
                tvGetNov.setVisibility(View.GONE);
                showToast("获取失败!");
            }
        }, NovelEntity.class);
    }


    @Override
    public boolean statusBarDarkMode() {
        return false;
    }

    /**
     * 初始化PaperWidget
     */
    private void initPagerWidget() {
        // Flip style 0 selects PageWidget; any other saved value selects OverlappedWidget.
        int flipStyle = SharedPreferencesUtil.getInstance().getInt("flipStyle", 0);
        if (flipStyle == 0) {
            mPageWidget = new PageWidget(this, bookId, mChapterList, new ReadListener());
        } else {
            mPageWidget = new OverlappedWidget(this, bookId, mChapterList, new ReadListener());
        }
        // The receiver is registered here rather than at start-up, so onDestroy may find it
        // unregistered.
        registerReceiver(receiver, intentFilter);
        boolean isNightMode = SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
        if (isNightMode) {
            mPageWidget.setTextColor(ContextCompat.getColor(this, R.color.chapter_content_night),
                    ContextCompat.getColor(this, R.color.chapter_title_night));
        }
        // Removes any earlier widget before adding the new one, so only one reader view sits in
        // the container.
        flReadWidget.removeAllViews();
        flReadWidget.addView(mPageWidget);
    }

    protected void transparent19and20() {
        // The translucent status flag is applied only on API 19 and 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 隐藏status bar
     */
    protected void hideStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Adds the full-screen flag while keeping the other window flags.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buyRead:
                // The tag holds the response that opened the dialog; its Red object supplies the
                // chapter and type ids for the purchase.
                JSONObject object = (JSONObject) v.getTag();
                buyDialog.dismiss();
                postBuyChapterData(object, false);
                break;
            case R.id.catalog:
                Intent allChapter = new Intent(ReadBookActivity.this, AllChapterActivity.class);
                // bookId is kept as a string, so it is parsed back to the int the chapter list
                // screen receives.
                allChapter.putExtra("bookId", Integer.parseInt(bookId));
                allChapter.putExtra("bookName", "目录列表");
                startActivity(allChapter);
                break;
            case R.id.iv_BackBtn:
                finish();
                break;
            case R.id.lin_Setting:
                linSettingItem.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_Theme:
                // Flips the saved night flag; -1 keeps the stored reading theme.
                changedMode(!SharedPreferencesUtil.getInstance().getBoolean("isNight", false), -1);
                break;
            case R.id.tv_LastChapter:
                // Chapters are 1-based, so below 2 there is no previous chapter. currentChapter
                // changes before the jump, and onChapterChanged later sets it again.
                if (currentChapter < 2) {
                    showToast("已经是第一章了");
                    return;
                }
                if (mPageWidget != null) {
                    mPageWidget.jumpToChapter(--currentChapter);
                }
                break;
            case R.id.tv_NextChapter:
                // A value equal to the list size is the last chapter.
                if (currentChapter == mChapterList.size()) {
                    showToast("已经是最后一章了");
                    return;
                }
                if (mPageWidget != null) {
                    mPageWidget.jumpToChapter(++currentChapter);
                }
                break;
        }
    }

    /**
     * Buys the chapter described by a response's Red object. recharge is true only for the retry
     * from onResume, where a failure shows a toast instead of opening the recharge page again. If
     * Red lacks topId or Id, the exception is printed and the request is sent without those
     * params.
     */
    private void postBuyChapterData(JSONObject object, boolean recharge) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userEntity.getUserId() + "");
        params.put("ByKey", ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, ""));
        params.put("requestType", "0");
        params.put("isBuy", "1");
        // Sends the dialog checkbox state as the auto-buy flag.
        params.put("ifcheck", autoBuyChapter ? "1" : "0");
        params.put("bookId", bookId);
        try {
            params.put("chapterid", object.getJSONObject("Red").getInt("topId") + "");
            params.put("typeId", object.getJSONObject("Red").getString("Id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestAccessUtils.postData("http://api.novel.example/ReadList", params, new Y_NetWorkSimpleResponse<VipChapterEntity>() {
            @Override
            public void successResponse(VipChapterEntity datas, JSONObject jsonObject) {
                // Clearing both flags makes getChDate initialise the widget again with the bought
                // text for datas.getCurrentId().
                isRead = false; // 重新打开已购章节，替换试读内容
                mPageWidget.isPrepared = false;
                getChDate("" + datas.getCurrentId());
            }

            @Override
            public void failResponse(JSONObject jsonObject) {
                if (recharge) {
                    showToast("您没有充值，无法阅读当前章节！");
                    return;
                }
                try {
                    if (jsonObject.getInt("code") == 1) {
                        showToast("阅币不足，请充值！");
                        // These fields let onResume retry this purchase when the user returns from
                        // the recharge page.
                        rechargeBack = true;
                        rechargeBackResult = object;
                        startActivity(new Intent(ReadBookActivity.this, RechargeWapActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void endResponse() {

            }
        }, VipChapterEntity.class);
    }

    /**
     * Set together with rechargeBackResult when a purchase fails with code 1; onResume consumes
     * them once.
     */
    private boolean rechargeBack;
    private JSONObject rechargeBackResult;
    /**
     * Auto-buy checkbox state from the purchase dialog.
     */
    private boolean autoBuyChapter;

    @Override
    public void initWidget() {
        // Choosing a background always leaves night mode, since changedMode is called with false.
        chooseBgAdapter.setChooseItemListener(new ChooseBgAdapter.ChooseItemListener() {
            @Override
            public void chooseItme(int theme) {
                changedMode(false, theme);
            }
        });
    }

    /**
     * Accepts progress 0 to 10 only and maps it to p * 1.7 + 12 dp, so 0 gives 12 dp, 5 gives 20.5
     * dp and 10 gives 29 dp before dpToPxInt converts to pixels.
     */
    private void calcFontSize(int progress) {
        if (progress < 0 || progress > 10) {
            return;
        }
        sbFontSize.setProgress(progress);
        mPageWidget.setFontSize(ScreenUtils.dpToPxInt(progress * 1.7F + 12));
    }

    /**
     * Hiding also closes the settings panel; showReadBar does not reopen it, so settings appear
     * only after tapping the setting entry.
     */
    private void hideReadBar() {
        reTop.setVisibility(View.GONE);
        linBottom.setVisibility(View.GONE);
        linSettingItem.setVisibility(View.GONE);
    }

    private void showReadBar() {
        reTop.setVisibility(View.VISIBLE);
        linBottom.setVisibility(View.VISIBLE);
    }

    private void togReadBar() {
        // The top bar's visibility stands for the state of both bars.
        if (reTop.getVisibility() == View.GONE) {
            showReadBar();
        } else {
            hideReadBar();
        }
    }

    /**
     * Receives the widget's chapter, page, tap and flip events.
     */
    class ReadListener implements OnReadStateChangeListener {
        @Override
        public void onChapterChanged(int chapter) {
            ReadDogLoger.debug("onChapterChanged:" + chapter);
            // Keeps the schedule bar, title and currentChapter in step with the widget; the
            // 1-based chapter takes its title from index chapter - 1.
            sbSchedule.setProgress(chapter);
            tvChapterTitle.setText(mChapterList.get(chapter - 1).getTitle());
            currentChapter = chapter;
        }

        @Override
        public void onPageChanged(int chapter, int page) {
            ReadDogLoger.debug("onPageChanged:" + chapter + "-" + page);
        }

        @Override
        public void onLoadChapterFailure(int chapter) {
            ReadDogLoger.debug("onLoadChapterFailure:" + chapter);
            // Marks the widget unprepared and records the chapter so the next successful getChDate
            // initialises at it; the chapter is fetched only when no cached file exists.
            isRead = false;
            chapterIndex = chapter;
            mPageWidget.isPrepared = false;
            String path = Constant.BookPath + bookId + "/" + mChapterList.get(chapter - 1).getId() + ".txt";
            if (chapter > 0 && !FileUtils.FileExists(path)) {
                getChDate(mChapterList.get(chapter - 1).getId() + "");
            }
        }

        @Override
        public void onCenterClick() {
            togReadBar();
        }

        @Override
        public void onFlip() {
            // Turning a page closes the bars and the settings panel.
            hideReadBar();
        }
    }

    /**
     * SeekBar拖动监听器
     */
    class ActivitySeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags act, so the programmatic setProgress calls in LoadPage and
            // calcFontSize cause no jumps or saves.
            if (seekBar.getId() == sbFontSize.getId() && fromUser) {
                calcFontSize(progress);
            } else {
                if (seekBar.getId() == sbBgSize.getId() && fromUser) {
                    ScreenUtils.setScreenBrightness(progress, ReadBookActivity.this);
                    SettingManager.getInstance().saveReadBrightness(progress);
                } else {
                    if (seekBar.getId() == sbSchedule.getId() && fromUser) {
                        // Progress is a 1-based chapter number; 0 or a value beyond the list
                        // resets the bar to chapter 1 without jumping.
                        if (progress > 0 && progress <= mChapterList.size()) {
                            mPageWidget.jumpToChapter(progress);
                        } else {
                            sbSchedule.setProgress(1);
                        }
                    }
                }
            }
        }


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPageWidget != null) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // Reads the level extra with a default of 0; the widget is given 100 minus
                    // that value.
                    int level = intent.getIntExtra("level", 0);
                    mPageWidget.setBattery(100 - level);
                } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    // Time ticks arrive once a minute and are shown as HH:mm.
                    mPageWidget.setTime(sdf.format(new Date()));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering throws if registration never happened, as when the chapter list failed to
        // load, so the exception is swallowed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * 返回键、菜单键和音量键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes visible bars; only when they are hidden does it reach the default
            // handling.
            if (linBottom.getVisibility() == View.VISIBLE) {
                hideReadBar();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showReadBar();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // With volume flipping on, key-down is consumed so the system volume does not change;
            // the page turns in onKeyUp.
            if (SettingManager.getInstance().isVolumeFlipEnable()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (SettingManager.getInstance().isVolumeFlipEnable()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 音量键翻页
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume down moves forward and volume up moves back, only when the setting is on and
            // the widget exists.
            if (SettingManager.getInstance().isVolumeFlipEnable() && mPageWidget != null) {
                mPageWidget.nextPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (SettingManager.getInstance().isVolumeFlipEnable() && mPageWidget != null) {
                mPageWidget.prePage();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before retrying keeps the purchase from repeating on later resumes;
        // the retry passes recharge true so a second failure only shows a toast.
        if (rechargeBack && rechargeBackResult != null) {
            rechargeBack = false;
            postBuyChapterData(rechargeBackResult, true);
        }
    }
}
