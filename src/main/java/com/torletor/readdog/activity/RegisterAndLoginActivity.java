/*
 * Screen that either logs in with phone number and password, registers a new phone account, or
 * signs in through QQ, WeChat or Weibo, with the static pageType choosing between the phone login
 * and register forms. The phone flows check the inputs and post hashed credentials to the backend.
 * On success they store the returned user id in BaseApplication.userEntity, call
 * mainActivity.clickMe() and finish. Each third-party flow ends by filling a LoginUserInfo and
 * handing it to postThirdLogin, which posts it and finishes the same way. QQ and Weibo results
 * come back through onActivityResult into their SDK listeners, while the WeChat code arrives as a
 * WeiXinCodeEvent over EventBus, and the shared count field drives the SMS button countdown.
 */
package com.torletor.readdog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.entity.AccessToken;
import com.torletor.readdog.entity.LoginUserInfo;
import com.torletor.readdog.entity.QQUserInfo;
import com.torletor.readdog.entity.UserEntity;
import com.torletor.readdog.entity.WeiXinUserInfo;
import com.torletor.readdog.event.BaseEvent;
import com.torletor.readdog.event.WeiXinCodeEvent;
import com.torletor.readdog.jokeradd.CacheToDisk;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.NetWorkResponse;
import com.torletor.readdog.ports.Y_NetWorkSimpleResponse;
import com.torletor.readdog.utils.FastJSONParser;
import com.torletor.readdog.utils.ReadDogMD5;
import com.torletor.readdog.widget.HintDialog;
import com.torletor.readdog.widget.TitleBarView;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证码注册
 */
public class RegisterAndLoginActivity extends BaseActivity {
    // 类型
    public static PageType pageType;

    private TitleBarView titleBarView;
    private HintDialog hintDialog;
    // 手机号
    private EditText phoneEdit;
    // 密码
    private EditText passwordEdit;
    // 重复密码
    private EditText passwordAgainEdit;
    // 验证码
    private EditText smsVerCodeEdit;
    // 获取验证码
    private TextView getSmsVerCode;
    // 注册
    private TextView registerButton;
    // qq登录
    private ImageView ivQQLogin;
    // 微信登录
    private ImageView ivWeixinLogin;
    // 微博登录
    private ImageView ivWeiBoLogin;
    // 隐私政策
    private TextView privacyAgreen;
    // 用户协议
    private TextView userAgreen;
    // 用户协议选择框
    private CheckBox userCheckBox;

    // 60秒
    private int count=60;

    /**
     * Registering with EventBus here is paired with the unregister in onDestroy. This lets
     * onEventMainThread receive the WeiXinCodeEvent while the screen is alive, including after
     * recreate() builds a new instance.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_register_and_login);
        // 注册事件总线
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the Weibo SSO handler before binding views, because onClick and onActivityResult both
     * use mSsoHandler. pageType must be set before this activity starts, since a switch on a null
     * enum throws NullPointerException.
     */
    @Override
    public void initData() {
        //获取本地token
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // 创建微博实例
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        //SSO授权, 仅客户端
        mSsoHandler = new SsoHandler(this, mAuthInfo);

        hintDialog = new HintDialog(this);
        titleBarView = findViewById(R.id.titleBarView, false);
        phoneEdit = findViewById(R.id.phoneEdit, false);
        passwordEdit = findViewById(R.id.passwordEdit, false);
        passwordAgainEdit = findViewById(R.id.passwordAgainEdit, false);
        smsVerCodeEdit = findViewById(R.id.smsVerCodeEdit, false);
        getSmsVerCode = findViewById(R.id.getSmsVerCode, true);
        registerButton = findViewById(R.id.registerButton, true);
        ivQQLogin = findViewById(R.id.iv_QQLogin, true);
        ivWeixinLogin = findViewById(R.id.iv_WeixinLogin, true);
        ivWeiBoLogin = findViewById(R.id.iv_WeiBoLogin, true);
        privacyAgreen = findViewById(R.id.privacyAgreen, true);
        userAgreen = findViewById(R.id.userAgreen, true);
        userCheckBox = findViewById(R.id.userCheckBox, true);


        // In login mode the confirm-password field is hidden, the button reads 登录, and the
        // register hint link is shown and routed to onClick. In register mode the confirm field is
        // shown and the hint is hidden. The linearLayout block is hidden in both modes.
        switch (pageType) {
            case login:
                titleBarView.setTitleBarTitle("登录");
                passwordAgainEdit.setVisibility(View.GONE);
                findViewById(R.id.linearLayout).setVisibility(View.GONE);
                registerButton.setText("登录");
                findViewById(R.id.registerHintButton).setVisibility(View.VISIBLE);
                findViewById(R.id.registerHintButton).setOnClickListener(this);
                break;
            case register:
                titleBarView.setTitleBarTitle("手机号注册");
                passwordAgainEdit.setVisibility(View.VISIBLE);
                findViewById(R.id.linearLayout).setVisibility(View.GONE);
                registerButton.setText("注册");
                findViewById(R.id.registerHintButton).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void initWidget() {
        // The right title-bar icon calls clickHome() on the shared main activity and then closes
        // this screen, so BaseApplication.mainActivity must already be set.
        titleBarView.setRightImageView(R.mipmap.go_back_home, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseApplication.mainActivity.clickHome();
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registerButton:
                // Nothing is submitted until the agreement box is ticked; otherwise a
                // single-button dialog asks the user to accept the privacy policy and user
                // agreement.
                if (userCheckBox.isChecked() == false) {
                    hintDialog.setSingleDialogView("请阅读并同意相关隐私政策和用户协议", "好的", null).show();
                    return;
                }
                // Setting count to 1 ends any running SMS countdown at its next tick. That tick
                // decrements count to 0 or below, the UI check count > 1 fails, and the get-code
                // button is re-enabled with its original label.
                count=1;
                switch (pageType) {
                    case login:
                        postLoginData();
                        break;
                    case register:
                        postRegisterData();
                        break;
                }
                break;
            case R.id.registerHintButton:
                // Switches to register mode by changing the static field and recreating the
                // activity, so initData runs again with the register layout. The static value
                // stays register for later launches until a caller sets it again.
                pageType = PageType.register;
                recreate();
                break;
            case R.id.getSmsVerCode:
                // The phone number must pass isMobile before a code is requested; an empty or
                // malformed number only shows a dialog and sends nothing.
                if (phoneEdit.getText().length() < 1 || isMobile(phoneEdit.getText().toString()) == false) {
                    hintDialog.setSingleDialogView("手机号格式不对", "好的", null).show();
                    return;
                }
                postSMSMessage();
                break;
            case R.id.iv_QQLogin:
                QQLogin();
                break;
            case R.id.iv_WeiBoLogin:
                // Client-only SSO; the result returns through onActivityResult, where
                // mSsoHandler.authorizeCallBack hands it to this AuthListener.
                mSsoHandler.authorizeClientSso(new AuthListener());
                break;
            case R.id.iv_WeixinLogin:
                WeiXinLogin();
                break;
            case R.id.privacyAgreen:
                // The agreement pages are bundled HTML assets, opened in WebViewActivity through
                // the webTitle and webUrl extras.
                Intent privacyAgreenIntent=new Intent(this, WebViewActivity.class);
                privacyAgreenIntent.putExtra("webTitle","隐私政策");
                privacyAgreenIntent.putExtra("webUrl","file:////android_asset/PrivacyAgreement.html");
                startActivity(privacyAgreenIntent);
                break;
            case R.id.userAgreen:
                Intent userAgreenIntent=new Intent(this, WebViewActivity.class);
                userAgreenIntent.putExtra("webTitle","用户协议");
                userAgreenIntent.putExtra("webUrl","file:////android_asset/UserAgreenent.html");
                startActivity(userAgreenIntent);
                break;
        }
    }

    // 同步第三方用户信息
    private void postThirdLogin(LoginUserInfo loginUserInfo) {
        // Shared final step for the QQ, WeChat and Weibo flows. It turns a LoginUserInfo into form
        // fields, signs the request with appkey and posts it to the Register endpoint.
        Map<String, String> parames = new HashMap<>();

        parames.put("logins", loginUserInfo.getLogins());       // 类型 登录方式
        parames.put("nickname", loginUserInfo.getNickname());   // 昵称

        // sex, city, province, country, years and unionid are sent only when non-empty, so a
        // WeChat user with unknown sex (mapped to an empty string) sends no sex field at all.
        // logins, nickname, imgUrl and openid are put unconditionally, even when null.
        if (TextUtils.isEmpty(loginUserInfo.getSex()) == false) {
            parames.put("sex", loginUserInfo.getSex());
        }
        if (TextUtils.isEmpty(loginUserInfo.getCity()) == false) {
            parames.put("city", loginUserInfo.getCity());
        }
        if (TextUtils.isEmpty(loginUserInfo.getProvince()) == false) {
            parames.put("province", loginUserInfo.getProvince());
        }
        if (TextUtils.isEmpty(loginUserInfo.getCountry()) == false) {
            parames.put("country", loginUserInfo.getCountry());
        }
        parames.put("imgUrl", loginUserInfo.getImgUrl());            // 头像

        parames.put("channelCode", "android");
        if (TextUtils.isEmpty(loginUserInfo.getYears()) == false) {
            parames.put("years", loginUserInfo.getYears());
        }
        parames.put("openid", loginUserInfo.getOpenid());

        if (TextUtils.isEmpty(loginUserInfo.getUnionid()) == false) {
            parames.put("unionid", loginUserInfo.getUnionid());
        }
        // appkey is the MD5 of ReadDogMD5.registerKey followed by the nickname and the openid, so
        // these two values must match what is sent in the nickname and openid fields.
        parames.put("appkey", ReadDogMD5.MD5Encode(ReadDogMD5.registerKey + loginUserInfo.getNickname() + loginUserInfo.getOpenid(), ""));

        RequestAccessUtils.postData("http://partner.books.example/hzzrhzzr/Register", parames, new Y_NetWorkSimpleResponse<UserEntity>() {
            @Override
            public void successResponse(final UserEntity item, JSONObject beanJson) {
                // Only success is handled: the returned user id becomes the app-wide user id
                // before clickMe() and finish(). Failure and end callbacks do nothing, so a
                // rejected third-party login leaves the screen open without a message.
                BaseApplication.userEntity.setUserId(item.getUserId());
                BaseApplication.mainActivity.clickMe();
                finish();
            }

            @Override
            public void failResponse(JSONObject beanJson) {

            }

            @Override
            public void endResponse() {

            }

        }, UserEntity.class);
    }

    // 登录
    private void postLoginData() {
        // Phone login validates first and returns after showing a dialog on the first failed
        // check; the request is sent only when the number and the password length both pass.
        if (phoneEdit.getText().length() < 1 || isMobile(phoneEdit.getText().toString()) == false) {
            hintDialog.setSingleDialogView("手机号格式不对", "好的", null).show();
            return;
        }
        // Length is checked in characters and both bounds are inclusive: "abc12" (5) is rejected,
        // and "abc123" (6) up to a 20-character password is accepted.
        if (passwordEdit.getText().toString().length() < 6 || passwordEdit.getText().toString().length() > 20) {
            hintDialog.setSingleDialogView("密码少于6位或大于20位", "好的", null).show();
            return;
        }
        Map<String, String> parames = new HashMap<>();
        parames.put("phone", phoneEdit.getText().toString());
        // The plain password is never sent. phpasswoord carries its MD5, and phkey hashes that MD5
        // again with ReadDogMD5.loginKey as the second argument.
        parames.put("phpasswoord", ReadDogMD5.MD5Encode(passwordEdit.getText().toString(), ""));
        parames.put("phkey", ReadDogMD5.MD5Encode(ReadDogMD5.MD5Encode(passwordEdit.getText().toString(), ""), ReadDogMD5.loginKey));

        RequestAccessUtils.postData("http://partner.books.example/hzzrhzzr/Phlogin", parames, new Y_NetWorkSimpleResponse<UserEntity>() {
            @Override
            public void successResponse(UserEntity item, JSONObject beanJson) {
                // The phone number is cached to disk with CacheToDisk.setMoble only after the
                // server accepts the login.
                BaseApplication.userEntity.setUserId(item.getUserId());
                CacheToDisk.setMoble(phoneEdit.getText().toString());
                BaseApplication.mainActivity.clickMe();
                finish();
            }

            @Override
            public void failResponse(JSONObject beanJson) {
                try {
                    // Shows the server's message text; if the failure JSON has no message key, the
                    // JSONException is only logged and the user sees nothing.
                    Toast.makeText(RegisterAndLoginActivity.this, beanJson.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void endResponse() {
                // Login is the only flow that shows a network-error toast from endResponse;
                // register and the third-party requests leave it empty.
                Toast.makeText(RegisterAndLoginActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }, UserEntity.class);
    }

    // 注册提交数据
    private void postRegisterData() {
        if (phoneEdit.getText().length() < 1 || isMobile(phoneEdit.getText().toString()) == false) {
            hintDialog.setSingleDialogView("手机号格式不对", "好的", null).show();
            return;
        }
        if (passwordEdit.getText().toString().length() < 6 || passwordEdit.getText().toString().length() > 20) {
            hintDialog.setSingleDialogView("密码少于6位或大于20位", "好的", null).show();
            return;
        }
        // The confirm field must equal the password exactly, so the comparison is case- and
        // whitespace-sensitive.
        if (passwordAgainEdit.getText().toString().equals(passwordEdit.getText().toString()) == false) {
            hintDialog.setSingleDialogView("确认密码错误", "好的", null).show();
            return;
        }
        Map<String, String> parames = new HashMap<>();
        parames.put("ChannelCode", "android");
        // AppKey is the MD5 of the password's MD5 combined with ReadDogMD5.PhoneRegisterKey,
        // mirroring how phkey is built for login.
        parames.put("AppKey", ReadDogMD5.MD5Encode(ReadDogMD5.MD5Encode(passwordEdit.getText().toString(), ""), ReadDogMD5.PhoneRegisterKey));
        parames.put("Mobile", phoneEdit.getText().toString());
        parames.put("Password", ReadDogMD5.MD5Encode(passwordEdit.getText().toString(), ""));
        parames.put("ConfirmPassword", ReadDogMD5.MD5Encode(passwordAgainEdit.getText().toString(), ""));
        parames.put("CheckCode", "123456");

        RequestAccessUtils.postData("http://partner.books.example/hzzrhzzr/PhRegister", parames, new Y_NetWorkSimpleResponse<UserEntity>() {
            @Override
            public void successResponse(UserEntity item, JSONObject beanJson) {
                // Same success path as login: store the user id, cache the phone number, call
                // clickMe() and close the screen.
                BaseApplication.userEntity.setUserId(item.getUserId());
                CacheToDisk.setMoble(phoneEdit.getText().toString());
                BaseApplication.mainActivity.clickMe();
                finish();
            }

            @Override
            public void failResponse(JSONObject beanJson) {
                try {
                    Toast.makeText(RegisterAndLoginActivity.this, beanJson.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void endResponse() {

            }

        }, UserEntity.class);
    }

    // 注册获取短信验证码
    private void postSMSMessage() {
        // Requests an SMS code for the entered number, signed with an Appkey that is the MD5 of
        // the phone number with ReadDogMD5.getSMSKey.
        Map<String, String> parames = new HashMap<>();

        parames.put("Mobile", phoneEdit.getText().toString());
        parames.put("Appkey", ReadDogMD5.MD5Encode(phoneEdit.getText().toString(), ReadDogMD5.getSMSKey));

        RequestAccessUtils.postData("http://partner.books.example/hzzrhzzr/GetCode", parames, new NetWorkResponse() {
            @Override
            public void successResponse(String message) {
                hintDialog.setSingleDialogView("验证码发送成功，请等待接收！", "好的", null).show();
                // The countdown starts only after the server confirms sending. The button is
                // disabled and labelled 60秒 before the first tick.
                count = 60;
                getSmsVerCode.setText(count + "秒");
                getSmsVerCode.setEnabled(false);
                smsThread();
            }

            @Override
            public void failResponse(JSONObject beanJson) {
                hintDialog.setSingleDialogView("验证码发送失败！", "好的", null).show();
            }

            @Override
            public void endResponse() {

            }
        });
    }

    // 验证码倒计时
    private void smsThread() {
        // Each call starts one thread for a single one-second tick, and the UI part calls
        // smsThread again for the next tick. Starting from 60, the label shows 59秒, 58秒 and so on;
        // when count reaches 1 the label is reset at once and the button is enabled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                count--;
                try {
                    Thread.sleep(1000);// 线程暂停1秒，单位毫秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        getSmsVerCode.setText(count + "秒");
                        // count > 1 decides whether another tick is scheduled, which is how
                        // setting count to 1 elsewhere stops the chain.
                        if (count > 1) {
                            smsThread();
                        } else {
                            getSmsVerCode.setEnabled(true);
                            getSmsVerCode.setText("获取短信验证码");
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Accepts exactly 11 digits starting with 1 and a second digit from 3 to 9, because
     * String.matches must cover the whole string. "13812345678" passes, "12812345678" fails on the
     * second digit, and a 10-digit number fails on length.
     */
    public boolean isMobile(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        return mobiles.matches("[1][3-9]\\d{9}");
    }

    /**
     * Chooses the form layout in initData and which of postLoginData or postRegisterData the main
     * button calls.
     */
    public enum PageType {
        //登录、注册
        login, register;
    }

    /********************
     * QQ登录
     ********************/
    // QQ登录的监听
    private LoginListener loginListener;

    /**
     * Does nothing when BaseApplication.mTencent is null. The listener is created once and reused
     * here, in reAuth and in onActivityResult, so all three refer to the same instance.
     */
    public void QQLogin() {
        if (BaseApplication.mTencent != null) {
            if (loginListener == null) {
                loginListener = new LoginListener();
            }
            // Any existing valid session is logged out first, so login with scope all always asks
            // for a new authorization.
            if (BaseApplication.mTencent.isSessionValid()) {
                BaseApplication.mTencent.logout(this);
            }
            BaseApplication.mTencent.login(this, "all", loginListener);
        }

    }

    /**
     * Every activity result is passed to both the Tencent and the Weibo SDK before the base class,
     * because either login may have launched the activity that is returning.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 自定义监听器实现IUiListener接口后，需要实现的3个方法
     * onComplete完成 onError错误 onCancel取消
     */
    class LoginListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // On a successful QQ authorization (ret 0), the openid and token are stored on the
            // shared Tencent instance. UserInfo then reads that token to fetch the profile. Any
            // parsing error, including a response that is not a JSONObject, is swallowed and the
            // flow stops.
            if (null == response) {
                return;
            }
            try {
                JSONObject jsonResponse = (JSONObject) response;
                if (jsonResponse.getInt("ret") == 0) {
                    String openId = jsonResponse.getString("openid");
                    String accessToken = jsonResponse.getString("access_token");
                    String expires_in = jsonResponse.getString("expires_in");
                    BaseApplication.mTencent.setOpenId(openId);
                    BaseApplication.mTencent.setAccessToken(accessToken, expires_in);

                    userInfoListener = new UserInfoListener();
                    UserInfo info = new UserInfo(RegisterAndLoginActivity.this, BaseApplication.mTencent.getQQToken());
                    info.getUserInfo(userInfoListener);
                }
            } catch (Exception e) {
            }
            return;
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Held in a field rather than a local so the callback object stays referenced while the
     * profile request is pending.
     */
    private UserInfoListener userInfoListener;

    class UserInfoListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            try {
                // The profile JSON does not provide the openid used here. It is taken from the
                // Tencent instance set in LoginListener, and the third-party login is posted only
                // when that id is non-empty.
                QQUserInfo userInfo = FastJSONParser.getBean(response.toString(), QQUserInfo.class);

                userInfo.setOpenid(BaseApplication.mTencent.getOpenId());
                if (userInfo.getOpenid().length() > 0) {
                    LoginUserInfo loginUserInfo = new LoginUserInfo();
                    // logins 1 marks a QQ login and 0 a WeChat login; the Weibo path does not set
                    // logins.
                    loginUserInfo.setLogins("1");
                    loginUserInfo.setNickname(userInfo.getNickname());
                    loginUserInfo.setSex(userInfo.getGender());     // 性别
                    loginUserInfo.setProvince(userInfo.getProvince());
                    loginUserInfo.setCity(userInfo.getCity());
                    loginUserInfo.setImgUrl(userInfo.getFigureurl_qq_2());  // 头像
                    loginUserInfo.setOpenid(userInfo.getOpenid());

                    postThirdLogin(loginUserInfo);
                }
                // 授权过期时重新授权
                if (userInfo.getRet() == 100030) {
                    // For that ret code, reAuth runs on the UI thread with the shared listener.
                    // This check comes after the openid check, so it can run even when
                    // postThirdLogin has already been called.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (loginListener == null) {
                                loginListener = new LoginListener();
                            }
                            BaseApplication.mTencent.reAuth(RegisterAndLoginActivity.this, "all", loginListener);
                        }
                    };
                    runOnUiThread(runnable);
                }
            } catch (Exception e) {
            }
            return;
        }

        public void onError(UiError e) {

        }

        public void onCancel() {

        }
    }

    /*******************
     * 微信登录
     *******************/
    private boolean WeiXinLogin() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        BaseApplication.api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        // A new WeChat API object is created and registered on every button press and stored in
        // BaseApplication.api. The boolean from sendReq is returned, but onClick ignores it.
        BaseApplication.api.registerApp("YOUR_WEIXIN_APP_ID");//注册到微信
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // Only the request is sent here; the authorization code comes back later as a
        // WeiXinCodeEvent posted on EventBus and handled by onEventMainThread.
        return BaseApplication.api.sendReq(req);    //调用微信登录接口
    }

    @Subscribe
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof WeiXinCodeEvent) {
            String code = ((WeiXinCodeEvent) event).getLoginCode();
            // Other BaseEvent types are ignored, as are null or empty codes, so the token request
            // only starts with a real code.
            if (code != null && code.length() > 0) {
                GetAccess_Token(code);
            }
        }
    }

    // 获取AccessToke
    private void GetAccess_Token(String code) {
        // Exchanges the code for an access token and openid. Profile loading continues only when
        // both are non-empty; the failure and end callbacks are left empty.
        RequestAccessUtils.getData("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code=" + code + "&grant_type=authorization_code", new Y_NetWorkSimpleResponse<AccessToken>() {
            @Override
            public void successResponse(AccessToken item, JSONObject beanJson) {
                if (item.getOpenid().length() > 0 && item.getAccess_token().length() > 0) {
                    //微信用户信息
                    GetUserInfo(item.getAccess_token(), item.getOpenid());
                }
            }

            @Override
            public void failResponse(JSONObject beanJson) {

            }

            @Override
            public void endResponse() {

            }

        }, AccessToken.class);
    }

    // 获取微信用户信息
    private void GetUserInfo(String access_token, String openid) {
        RequestAccessUtils.getData("https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid + "&lang=zh-CN", new Y_NetWorkSimpleResponse<WeiXinUserInfo>() {
            @Override
            public void successResponse(WeiXinUserInfo item, JSONObject beanJson) {
                if (item.getOpenid().length() > 0) {
                    LoginUserInfo loginUserInfo = new LoginUserInfo();

                    loginUserInfo.setLogins("0");
                    loginUserInfo.setNickname(item.getNickname());
                    // WeChat sex 1 becomes 男 and 2 becomes 女. Any other value, such as 0, becomes
                    // an empty string, which postThirdLogin then leaves out of the request.
                    loginUserInfo.setSex(item.getSex() == 1 ? "男" : (item.getSex() == 2 ? "女" : ""));

                    loginUserInfo.setCountry(item.getCountry());
                    loginUserInfo.setProvince(item.getProvince());
                    loginUserInfo.setCity(item.getCity());
                    loginUserInfo.setImgUrl(item.getHeadimgurl());  // 头像
                    loginUserInfo.setOpenid(item.getOpenid());
                    // unionid is copied here, and postThirdLogin sends it only when it is
                    // non-empty.
                    loginUserInfo.setUnionid(item.getUnionid());

                    postThirdLogin(loginUserInfo);
                }

            }

            @Override
            public void failResponse(JSONObject beanJson) {

            }

            @Override
            public void endResponse() {

            }

        }, WeiXinUserInfo.class);
    }

    /**
     * 微信流程结束
     */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after the base teardown ends delivery of WeiXinCodeEvent to this instance,
        // matching the register call in setContentView.
        EventBus.getDefault().unregister(this);
    }

    /****************************
     *微博登录
     ****************************/
    private Oauth2AccessToken mAccessToken;
    /**
     * mAuthInfo holds the Weibo app key, redirect address and requested scopes. It is built once
     * in initData and only used to create mSsoHandler.
     */
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;

    /**
     * 微博认证授权回调类。
     * 授权成功后，保存 Token 并同步第三方用户信息。
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(final Bundle values) {
            // The callback work is moved onto the UI thread because it shows toasts and starts the
            // backend request.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The token parsed from the result Bundle replaces the one read from
                    // AccessTokenKeeper in initData. It is written back to storage only when the
                    // session is valid.
                    mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(RegisterAndLoginActivity.this, mAccessToken);
                        Toast.makeText(RegisterAndLoginActivity.this,
                                "授权成功", Toast.LENGTH_SHORT).show();

                        // Only the Weibo uid is set, as openid. Nickname, avatar and the other
                        // fields stay unset before postThirdLogin.
                        LoginUserInfo loginUserInfo = new LoginUserInfo();
                        // 微博登录的openid
                        loginUserInfo.setOpenid(mAccessToken.getUid());

                        postThirdLogin(loginUserInfo);
                    } else {
                        // On an invalid session, the toast includes the code value from the Bundle
                        // when one is present.
                        String code = values.getString("code");
                        String message = "授权失败";
                        if (!TextUtils.isEmpty(code)) {
                            message = message + "\nObtained the code: " + code;
                        }
                        Toast.makeText(RegisterAndLoginActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    }

    /**
     * Returns true for every instance, asking BaseActivity for a dark status bar on this screen.
     */
    @Override
    public boolean statusBarDarkMode() {
        return true;
    }
}
