/*
 * Shows the signed-in user's profile page and menu. initData binds the views, adjusts the header
 * for the status bar, links the blur view to the background image, and then calls postData, which
 * sends the user id and a signature to the Mine endpoint. On success it fills in the name, level,
 * coins and avatar, replaces BaseApplication.userEntity with the response and saves an encrypted
 * JSON copy. onClick sends menu items to activities or web pages; logout clears the user id and
 * returns to the home tab.
 */
package com.torletor.readdog.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.RechargeRecordActivity;
import com.torletor.readdog.activity.RechargeWapActivity;
import com.torletor.readdog.activity.SignActivity;
import com.torletor.readdog.activity.WebViewActivity;
import com.torletor.readdog.entity.UserEntity;
import com.torletor.readdog.fragment.base.BaseFragment;
import com.torletor.readdog.jokeradd.CacheToDisk;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.Y_NetWorkSimpleResponse;
import com.torletor.readdog.utils.AppUtils;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.EncryptUtil;
import com.torletor.readdog.utils.FastJSONParser;
import com.torletor.readdog.utils.PicLoadingUtils;
import com.torletor.readdog.utils.ReadDogMD5;
import com.torletor.readdog.utils.SavePreference;
import com.torletor.readdog.widget.BlurringView;
import com.torletor.readdog.widget.MeMenuView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeFragment extends BaseFragment {
    private RelativeLayout relativeLayout;
    private ImageView downImageView;
    private RoundedImageView userHead;
    private TextView userName, level, money, logout;
    private MeMenuView recharge, vipLevel, signToMoney, rechargeRecord, aboutMe;
    /**
     * Blurs the content of downImageView and has to be redrawn after that image loads.
     */
    private BlurringView blurringView;
    TextView userAgreen, privacyAgreen;

    @Override
    protected void initData() {
        relativeLayout = findViewById(R.id.relativeLayout);
        downImageView = findViewById(R.id.downImageView);
        userHead = findViewById(R.id.userHead);
        userName = findViewById(R.id.userName);
        level = findViewById(R.id.level);
        money = findViewById(R.id.money);
        // The views looked up with true are exactly the ones that onClick handles.
        logout = findViewById(R.id.logout, true);

        recharge = findViewById(R.id.recharge, true);
        vipLevel = findViewById(R.id.vipLevel, true);
        signToMoney = findViewById(R.id.signToMoney, true);
        rechargeRecord = findViewById(R.id.rechargeRecord, true);
        aboutMe = findViewById(R.id.aboutMe, true);


        userAgreen = findViewById(R.id.userAgreen, true);
        privacyAgreen = findViewById(R.id.privacyAgreen, true);

        // On KitKat and later the header grows by the status bar height, e.g. a 300 px header with
        // a 72 px status bar becomes 372 px. The avatar gets a top margin of the status bar height
        // plus 20dp and a bottom margin of 20dp, which keeps it below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            relativeLayout.getLayoutParams().height = relativeLayout.getLayoutParams().height + AppUtils.getStatusHeight(getActivity());

            RelativeLayout.LayoutParams userHeLaoutParams = (RelativeLayout.LayoutParams) userHead.getLayoutParams();
            userHeLaoutParams.setMargins(0, AppUtils.getStatusHeight(getActivity()) + DensityUtils.dp2px(20, getActivity()), 0, DensityUtils.dp2px(20, getActivity()));
        }

        blurringView = findViewById(R.id.blurringView);
        // The blur is drawn from downImageView's content, so it must be invalidated whenever that
        // image changes (see onComplete below).
        blurringView.setBlurredView(downImageView);
        postData();
    }

    private void postData() {
        startAnim();
        Map<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.userEntity.getUserId() + "");
        // ByKey is the MD5 of the user id string joined with ReadDogMD5.ByKey, and it is sent
        // along with userid.
        map.put("ByKey", ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, ""));
        RequestAccessUtils.postData("http://partner.bookservice.example/hzzrhzzr/Mine", map, new Y_NetWorkSimpleResponse<UserEntity>() {
            @Override
            public void successResponse(UserEntity result, JSONObject jsonObject) {
                stopAnim();
                userName.setText(result.getUsername());
                level.setText(result.getTitle());
                // Shows the coin count, then a tab, then the coin unit label.
                money.setText(result.getCoin() + "\t阅币");
                PicLoadingUtils.displayImage(result.getImgurl(), userHead);
                // Loads the same avatar into the background image; onComplete invalidates the blur
                // so it picks up the new bitmap. Load errors are ignored and the blur stays as it
                // was.
                PicLoadingUtils.displayImage(result.getImgurl(), downImageView, new PicLoadingUtils.PicLoadingCallBack() {
                    @Override
                    public void onComplete(Bitmap bitmap) {
                        blurringView.invalidate();
                    }

                    @Override
                    public void onError(FailReason failReason) {

                    }
                });

                // The response entity replaces the global user; copying the current id into it
                // first means the stored user keeps the id that was sent in the request.
                result.setUserId(BaseApplication.userEntity.getUserId());
                BaseApplication.userEntity = result;
                // Saves the user as JSON, encrypted, under the "other" key.
                SavePreference.save(getActivity(), "other", EncryptUtil.encrypt(FastJSONParser.getJsonString(BaseApplication.userEntity)));
            }

            @Override
            public void endResponse() {
                stopAnim();
            }

            @Override
            public void failResponse(JSONObject result) {
                stopAnim();
            }
        }, UserEntity.class);
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_me, container, false);
        return fragmentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logout:
                // An id of 0 is what HomeFragment's sign button treats as not signed in.
                BaseApplication.userEntity.setUserId(0);
                CacheToDisk.loginout();
                BaseApplication.mainActivity.clickHome();
                break;
            case R.id.recharge:
                startActivity(new Intent(getActivity(), RechargeWapActivity.class));
                break;
            case R.id.rechargeRecord:
                startActivity(new Intent(getActivity(), RechargeRecordActivity.class));
                break;
            case R.id.signToMoney:
                startActivity(new Intent(getActivity(), SignActivity.class));
                break;
            case R.id.vipLevel:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("webTitle", "会员等级");
                // The level title is URL-encoded so that spaces and non-ASCII text survive in the
                // query. Every Java platform supports UTF-8, so the catch should not run; if it
                // did, the activity would start without a webUrl extra.
                try {
                    intent.putExtra("webUrl", "https://api.appsite.example/android/Home/Grade?vip=" + URLEncoder.encode(BaseApplication.userEntity.getTitle(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                break;
            case R.id.aboutMe:
                Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                intent1.putExtra("webTitle", "关于我们");
                intent1.putExtra("webUrl", "http://read.appsite.example/About/Index");
                startActivity(intent1);
                break;
            case R.id.userAgreen:
                Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                intent2.putExtra("webTitle", "用户协议");
                intent2.putExtra("webUrl", "file:///" + "/android_asset/" + "UserAgreenent.html");
                startActivity(intent2);
                break;
            case R.id.privacyAgreen:
                Intent intent3 = new Intent(getActivity(), WebViewActivity.class);
                intent3.putExtra("webTitle", "隐私政策");
                intent3.putExtra("webUrl", "file:///" + "/android_asset/" + "PrivacyAgreement.html");
                startActivity(intent3);
                break;
        }
    }

}
