/*
 * Drives the login, registration, third-party login, payment, web-page and monthly-subscription
 * flows through Robolectric activities that talk to the test server provided by AppTestBase. Most
 * tests start MainActivity, click the Me tab to capture the RegisterAndLoginActivity intent it
 * starts, and build that activity with openLogin. They then fill its fields through submit and
 * poll with waitFor for a toast, a dialog text or the user name shown on the main screen.
 * registerOnServer posts straight to the server so an account exists before the UI logs in. The
 * events list is filled by onEvent only while the test is registered with EventBus.
 */
package com.torletor.readdog.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torletor.readdog.AppTestBase;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.MainActivity;
import com.torletor.readdog.activity.RegisterAndLoginActivity;
import com.torletor.readdog.activity.WebViewActivity;
import com.torletor.readdog.event.WeiXinCodeEvent;
import com.torletor.readdog.jokeradd.CacheToDisk;
import com.torletor.readdog.jokeradd.SharePreferenceUtils;
import com.torletor.readdog.jokeradd.WebActivitym;
import com.torletor.readdog.utils.ReadDogMD5;
import com.torletor.readdog.wxapi.WXEntryActivity;
import com.torletor.readdog.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    /**
     * Every account is registered with this password; registerOnServer sends it MD5-hashed, while
     * submit types it in plain.
     */
    private static final String PW = "secret1";
    /**
     * WeiXinCodeEvent posts in arrival order; in the third-party test index 0 is the login event
     * and index 1 is the share event.
     */
    private final List<WeiXinCodeEvent> events = new ArrayList<>();

    @Test
    public void loginReturnsToMeWithThatUserAndShowsServerMessage() throws Exception {
        // The account exists before the screen opens, so both the wrong and the right password are
        // tried against a known phone.
        registerOnServer("13800000001");
        MainActivity main = newMain();
        RegisterAndLoginActivity a = openLogin(main).get();
        submit(a, "13800000001", "wrong12", "", true);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        submit(a, "13800000001", PW, "", true);
        // Success is checked on both sides: the login screen finishes and the MainActivity that
        // opened it shows the phone as user name.
        waitFor(() -> a.isFinishing() && "13800000001".equals(text(main, R.id.userName)));
        // The phone is also persisted, read back through CacheToDisk.
        assertEquals("13800000001", CacheToDisk.getMoble());
    }

    @Test
    public void loginShowsHintsForBadInput() {
        RegisterAndLoginActivity a = openLogin(newMain()).get();
        // The agreement box is unchecked, so the screen refuses even though phone and password are
        // valid.
        submit(a, "13800000001", PW, "", false);
        assertTrue(hint("请阅读并同意相关隐私政策和用户协议"));
        // Each row holds phone, password and expected hint; 5 digits is too short for a phone, and
        // 5 or 21 characters fall on either side of the 6 to 20 password range.
        String[][] cases = {{"12345", PW, "手机号格式不对"}, {"13800000001", "12345", "密码少于6位或大于20位"},
                {"13800000001", "123456789012345678901", "密码少于6位或大于20位"}};
        for (String[] c : cases) {
            submit(a, c[0], c[1], "", true);
            assertTrue(c[2], hint(c[2]));
            // Dismissing matters because hint reads only the latest dialog and requires it to be
            // showing, so the next case must open its own.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void registerSwitchesScreenAndLogsIn() throws Exception {
        registerOnServer("13800000002");
        MainActivity main = newMain();
        ActivityController<RegisterAndLoginActivity> c = openLogin(main);
        // The hint button switches the same activity into register mode instead of starting a new
        // screen.
        c.get().findViewById(R.id.registerHintButton).performClick();
        // c.get() is read inside the poll so the check runs on whatever instance the controller
        // holds once the title changes.
        waitFor(() -> has(c.get().findViewById(R.id.titleBarView), "手机号注册"));
        RegisterAndLoginActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.passwordAgainEdit).getVisibility());
        // A confirmation that differs from the password is rejected on the screen with a hint,
        // before any request.
        submit(a, "19800000012", PW, "secret2", true);
        assertTrue(hint("确认密码错误"));
        // The phone registered in the first line already exists, so the server answers with a
        // toast.
        submit(a, "13800000002", PW, PW, true);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh phone registers and is logged in straight away, which the wait below checks on
        // the main screen.
        submit(a, "19800000012", PW, PW, true);
        waitFor(() -> a.isFinishing() && "19800000012".equals(text(main, R.id.userName)));
    }

    @Test
    public void smsButtonCountsDownSixtySecondsThenReenables() {
        RegisterAndLoginActivity a = openLogin(newMain()).get();
        TextView button = a.findViewById(R.id.getSmsVerCode);
        // Leaves an invalid phone in the field so the SMS button's own phone check can be seen.
        submit(a, "12345", PW, "", true);
        button.performClick();
        assertTrue(hint("手机号格式不对"));
        ((EditText) a.findViewById(R.id.phoneEdit)).setText("13800000003");
        button.performClick();
        waitFor(() -> !button.isEnabled());
        // The countdown begins at 60 seconds.
        assertEquals("60秒", button.getText().toString());
        Set<String> shown = new HashSet<>();
        // Each poll records the label shown while disabled, then advances the countdown, until the
        // button re-enables.
        waitFor(() -> {
            if (!button.isEnabled()) shown.add(button.getText().toString());
            // 倒计时在自己的线程里 sleep 一秒：打断它即让时钟前进一秒
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement e : t.getStackTrace()) {
                    // Matches any thread running code from an inner class of
                    // RegisterAndLoginActivity, which is where the countdown thread runs.
                    if (e.getClassName().startsWith(RegisterAndLoginActivity.class.getName() + "$")) t.interrupt();
                }
            }
            return button.isEnabled();
        });
        assertEquals("获取短信验证码", button.getText().toString());
        // Counts distinct disabled labels; together with "2秒" this shows the count really stepped
        // down to the low end instead of jumping.
        assertEquals(59, shown.size());
        assertTrue(shown.contains("2秒"));
    }

    @Test
    public void thirdPartyLoginsRunThroughStandIns() throws Exception {
        RegisterAndLoginActivity a = openLogin(newMain()).get();
        // The QQ and Weibo clicks only need to run without error; the WeChat click is the one that
        // creates BaseApplication.api.
        a.findViewById(R.id.iv_QQLogin).performClick();
        a.findViewById(R.id.iv_WeiBoLogin).performClick();
        a.findViewById(R.id.iv_WeixinLogin).performClick();
        assertNotNull(BaseApplication.api);
        // No one is logged in yet, so the user id is 0.
        assertEquals(0, BaseApplication.userEntity.getUserId());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode1";
        // Registration makes onEvent receive the events WXEntryActivity posts.
        EventBus.getDefault().register(this);
        // Port 0 picks a free local port; pointing the HTTPS proxy at it captures the app's
        // outgoing HTTPS request as a CONNECT line, without reaching the network.
        try (ServerSocket proxy = new ServerSocket(0)) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            // accept gives up after ten seconds instead of hanging if no request arrives.
            proxy.setSoTimeout(10000);
            // WXEntryActivity reads the response from the intent extra; for a SendAuth.Resp it
            // posts LoginSuccess carrying the code and finishes.
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent().putExtra(WXAPIFactory.EXTRA_MESSAGE, resp)).setup().get();
            assertTrue(entry.isFinishing());
            assertEquals(WeiXinCodeEvent.AuthorizationState.LoginSuccess, events.get(0).getState());
            assertEquals("wxcode1", events.get(0).getLoginCode());
            // The first line the proxy reads is the CONNECT request, which names the host the code
            // is sent to.
            try (Socket s = proxy.accept()) {
                String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                assertTrue(line, line.startsWith("CONNECT api.weixin.qq.com:443"));
            }
            // A response of type 2 is handled as a share: the activity finishes and posts
            // ShareSuccess.
            TypedResp share = new TypedResp();
            share.type = 2;
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent().putExtra(WXAPIFactory.EXTRA_MESSAGE, share)).setup().get().isFinishing());
            assertEquals(WeiXinCodeEvent.AuthorizationState.ShareSuccess, events.get(1).getState());
        } finally {
            // System properties are JVM-wide, so the proxy host is cleared for the tests that
            // follow.
            System.clearProperty("https.proxyHost");
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(WeiXinCodeEvent e) {
        events.add(e);
    }

    /**
     * A BaseResp whose getType returns whatever the test sets, 5 unless changed; used as the share
     * response for WXEntryActivity and as the payment responses for WXPayEntryActivity.
     */
    public static class TypedResp extends BaseResp {
        int type = 5;

        @Override
        public int getType() {
            return type;
        }
    }

    @Test
    public void payResponsesShowTheirResult() {
        String[] shown = {"支付成功", "支付失败", "支付取消"};
        for (int i = 0; i < 3; i++) {
            TypedResp r = new TypedResp();
            // i runs 0, 1, 2, giving error codes 0, -1, -2; for example i = 2 expects the cancel
            // toast and a finishing activity.
            r.errCode = -i;
            Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class,
                    new Intent().putExtra(WXAPIFactory.EXTRA_MESSAGE, r)).setup().get();
            assertEquals(shown[i], ShadowToast.getTextOfLatestToast());
            // Only the success case (i = 0) leaves the payment screen open.
            assertEquals(i > 0, pay.isFinishing());
        }
    }

    @Test
    public void loginSurvivesRestartAndLogoutEndsIt() throws Exception {
        loginAs("13800000004");
        // restart drops the in-memory user and reruns Application.onCreate, so the login must come
        // back from what was persisted.
        MainActivity main = restart();
        main.findViewById(R.id.tabMe).performClick();
        // With a user restored, the Me tab shows the user in place and starts no login activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(() -> "13800000004".equals(text(main, R.id.userName)));
        main.findViewById(R.id.logout).performClick();
        // Logout clears the persisted login flag.
        assertFalse(CacheToDisk.isLogin());
        MainActivity again = restart();
        again.findViewById(R.id.tabMe).performClick();
        // After a second restart there is no user, so the Me tab starts the login screen.
        assertEquals(RegisterAndLoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesOpenInWebViewWithTheirTitles() throws Exception {
        RegisterAndLoginActivity a = openLogin(newMain()).get();
        // titles and urls are parallel; urls are filled from the login screen and later compared
        // with what the Me screen opens.
        String[] titles = {"用户协议", "隐私政策"}, urls = new String[2];
        int[] ids = {R.id.userAgreen, R.id.privacyAgreen};
        for (int i = 0; i < 2; i++) {
            urls[i] = page(a, ids[i], titles[i]);
            // The last path segment of the loaded URL names an asset bundled with the app, and
            // that file must contain the page title.
            try (InputStream in = a.getAssets().open(urls[i].substring(urls[i].lastIndexOf('/') + 1))) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(titles[i]));
            }
        }
        MainActivity main = loginAs("13800000005");
        // The member-level page URL carries a vip= query parameter.
        assertTrue(page(main, R.id.vipLevel, "会员等级").contains("vip="));
        page(main, R.id.aboutMe, "关于我们");
        // The Me screen opens the same agreement and privacy URLs as the login screen.
        for (int i = 0; i < 2; i++) assertEquals(urls[i], page(main, ids[i], titles[i]));
    }

    @Test
    public void webActivitymOpensAddressAndRefusesEmpty() {
        MainActivity main = newMain();
        // An empty address only shows a toast and starts nothing.
        WebActivitym.loadUrl(main, "", "订购");
        assertEquals("无效的地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        WebActivitym.loadUrl(main, "http://pay.example/order", "订购");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivitym.class.getName(), started.getComponent().getClassName());
        // Builds WebActivitym from the captured intent, as the system would start it.
        WebActivitym w = Robolectric.buildActivity(WebActivitym.class, started).setup().get();
        WebView web = w.findViewById(R.id.tencentWebView);
        assertEquals("http://pay.example/order", shadowOf(web).getLastLoadedUrl());
        // Two history entries let the WebView go back, so Back steps back in the page instead of
        // finishing the activity.
        shadowOf(web).pushEntryToHistory("http://pay.example/order");
        shadowOf(web).pushEntryToHistory("http://pay.example/next");
        w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(w.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void subscriptionReachesBillingStandInWhichAnswersUnpaid() throws Exception {
        loginAs("13800000006");
        // The local flag is preset to true so the test can see the screen overwrite it from the
        // server.
        SharePreferenceUtils.setBoolean(true, "baoyue", RuntimeEnvironment.getApplication());
        MainActivity main = newMain();
        // An order prompt on the button means the server reports no subscription, and the flag
        // below was reset to false.
        waitFor(() -> String.valueOf(text(main, R.id.signTextView)).startsWith("点击订购"));
        assertFalse(SharePreferenceUtils.getBoolean(main, "baoyue"));
        main.findViewById(R.id.signTextView).performClick();
        assertTrue(hint("黄金会员包包月业务15元/月"));
        // Ordering asks twice: first the price dialog, then a purchase confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(hint("确认购买?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // The billing service answers that ordering is unavailable and nothing was charged, so the
        // flag stays false.
        waitFor(() -> "订购服务暂不可用，未扣费".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SharePreferenceUtils.getBoolean(main, "baoyue"));
        // Forcing the flag to true makes the button take the unsubscribe path, and the server
        // replies that there is nothing to cancel.
        SharePreferenceUtils.setBoolean(true, "baoyue", main);
        main.findViewById(R.id.signTextView).performClick();
        waitFor(() -> "未订购，无需退订".equals(ShadowToast.getTextOfLatestToast()));
        // The label still follows the forced local flag, and no unsubscribe flag is stored.
        assertEquals("您已购买看书星球黄金会员包 ,可退订", text(main, R.id.signTextView));
        assertFalse(SharePreferenceUtils.getBoolean(main, "tuiding"));
    }

    private static MainActivity newMain() {
        // setup runs the activity through create, start and resume, so its views and first
        // requests are in place.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity restart() {
        BaseApplication.userEntity = null;
        RuntimeEnvironment.getApplication().onCreate();
        return newMain();
    }

    /**
     * With no user, the Me tab starts the login screen; the captured intent builds it, and the
     * controller is returned so callers can re-read get() after a mode switch.
     */
    private static ActivityController<RegisterAndLoginActivity> openLogin(MainActivity main) {
        main.findViewById(R.id.tabMe).performClick();
        return Robolectric.buildActivity(RegisterAndLoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Registers the phone on the server, then logs in through the login screen and waits until the
     * main screen shows that phone.
     */
    private static MainActivity loginAs(String phone) throws Exception {
        registerOnServer(phone);
        MainActivity main = newMain();
        submit(openLogin(main).get(), phone, PW, "", true);
        waitFor(() -> phone.equals(text(main, R.id.userName)));
        return main;
    }

    private static void registerOnServer(String phone) throws Exception {
        // Posts the registration form the way the app does; only the 200 status is checked, not
        // the body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/hzzrhzzr/PhRegister").openConnection();
        c.setDoOutput(true);
        // The password is hashed with an empty second argument, as in the line above the form.
        String pw = ReadDogMD5.MD5Encode(PW, "");
        c.getOutputStream().write(("mobile=" + phone + "&password=" + pw + "&confirmpassword=" + pw).getBytes());
        assertEquals(200, c.getResponseCode());
    }

    /**
     * All four inputs and the agreement box are set on every call, even the hidden confirmation
     * field, so values from an earlier call never carry over; the same button submits both login
     * and registration.
     */
    private static void submit(Activity a, String phone, String pw, String again, boolean agree) {
        ((EditText) a.findViewById(R.id.phoneEdit)).setText(phone);
        ((EditText) a.findViewById(R.id.passwordEdit)).setText(pw);
        ((EditText) a.findViewById(R.id.passwordAgainEdit)).setText(again);
        ((CheckBox) a.findViewById(R.id.userCheckBox)).setChecked(agree);
        a.findViewById(R.id.registerButton).performClick();
    }

    private static String page(Activity from, int id, String title) {
        from.findViewById(id).performClick();
        // Expects the click to start WebViewActivity, builds it from that intent, checks its title
        // bar, and returns the URL its WebView loaded.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertTrue(title, has(w.findViewById(R.id.titleBarView), title));
        return shadowOf((WebView) w.findViewById(R.id.tencentWebView)).getLastLoadedUrl();
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // Returns null when the view is absent, for example before the Me fragment is shown.
        return v == null ? null : v.getText().toString();
    }

    private static boolean hint(String s) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is searched, and only while it is showing.
        return d != null && d.isShowing() && has(d.getWindow().getDecorView(), s);
    }

    private static boolean has(View v, String s) {
        // Depth-first search of the view tree for any TextView whose text contains the string.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }
}
