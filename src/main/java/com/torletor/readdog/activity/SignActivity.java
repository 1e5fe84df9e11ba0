/*
 * Shows the daily sign-in screen for a logged-in user and sends users who are not logged in to the
 * login page. getData fetches a SignEntity and builds a header view containing the last-read book
 * title, a three-column grid of books and a sign-in button. Below the header sits a list of
 * recommended books. postSignData posts the same userId and ByKey pair that getData sends, and on
 * success switches the button to its disabled, signed-in look. Clicking the title opens that
 * book's chapter in ReadBookActivity.
 */
package com.torletor.readdog.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.adapter.BestsellerAdapter;
import com.torletor.readdog.adapter.BookNormalListAdapter;
import com.torletor.readdog.entity.SignBookEntity;
import com.torletor.readdog.entity.SignEntity;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.NetWorkResponse;
import com.torletor.readdog.ports.Y_NetWorkSimpleResponse;
import com.torletor.readdog.utils.AppUtils;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.ReadDogMD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BookNormalListAdapter adapter;
    private View headView;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_sign);
    }

    @Override
    public void initData() {

        // A userId of 0 counts as not logged in. The login page is opened in login mode and this
        // screen closes.
        if (BaseApplication.userEntity.getUserId() == 0) {
            RegisterAndLoginActivity.pageType = RegisterAndLoginActivity.PageType.login;
            startActivity(new Intent(this, RegisterAndLoginActivity.class));
            finish();
            // Returning here skips the view setup and the request, since the activity is already
            // finishing.
            return;
        }

        recyclerView = findViewById(R.id.recyclerView, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getData();
    }

    private void getData() {
        // ByKey is the MD5 of the userId concatenated with ReadDogMD5.ByKey, and postSignData
        // sends the same pair.
        RequestAccessUtils.getData("http://books.example/api/Mysign?userId=" + BaseApplication.userEntity.getUserId() + "&ByKey=" + ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, ""), new Y_NetWorkSimpleResponse<SignEntity>() {
            @Override
            public void successResponse(SignEntity entity, JSONObject json) {
                // The header is built only when data arrives, so headView stays null until then.
                // The sign button is wired up only here, which lets postSignData's callback use
                // headView.
                headView = View.inflate(SignActivity.this, R.layout.adapter_sign_header_layout, null);
                adapter = new BookNormalListAdapter(entity.getRecommenlist());
                recyclerView.setAdapter(adapter);
                ((TextView) headView.findViewById(R.id.bookNameAndChapter)).setText(entity.getSignlist().getTitle());
                headView.findViewById(R.id.signButton).setOnClickListener(SignActivity.this);
                headView.findViewById(R.id.bookNameAndChapter).setOnClickListener(SignActivity.this);
                // The SignBookEntity is stored on the view so onClick can read the novel and
                // chapter ids back from it.
                headView.findViewById(R.id.bookNameAndChapter).setTag(entity.getSignlist());
                BestsellerAdapter img_adapter = new BestsellerAdapter();
                img_adapter.setNewData(entity.getBayList());
                ((RecyclerView) headView.findViewById(R.id.recyclerView)).setLayoutManager(new GridLayoutManager(SignActivity.this, 3));
                ((RecyclerView) headView.findViewById(R.id.recyclerView)).setAdapter(img_adapter);
                adapter.addHeaderView(headView);
                // A status of 1 means the user has already signed in. The button gets the same
                // disabled styling that a successful sign-in applies.
                if (entity.getSignlist().getStatus() == 1) {
                    headView.findViewById(R.id.signButton).setEnabled(false);
                    headView.findViewById(R.id.signButton).setBackgroundResource(R.drawable.button_sign_pre_bg);
                    ((TextView) headView.findViewById(R.id.signButton)).setTextColor(Color.parseColor("#ee5048"));
                }
                // The status bar height is added to the background height, the root's top padding
                // and the button's top margin. For example, with a 24px status bar the button
                // margin becomes dp2px(40) + 24.
                int heightStatus = AppUtils.getStatusHeight(SignActivity.this);
                headView.findViewById(R.id.signBg).getLayoutParams().height += heightStatus;
                findViewById(R.id.relativeLayout).setPadding(0, heightStatus, 0, 0);
                ((RelativeLayout.LayoutParams)headView.findViewById(R.id.signButton).getLayoutParams()).setMargins(0, DensityUtils.dp2px(40, SignActivity.this) + heightStatus, 0, 0);
            }

            @Override
            public void failResponse(JSONObject json) {

            }

            @Override
            public void endResponse() {

            }
        }, SignEntity.class);
    }

    @Override
    public void initWidget() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signButton:
                postSignData();
                break;
            case R.id.bookNameAndChapter:
                // The tag is always set in successResponse before this listener can fire.
                SignBookEntity bookEntity = (SignBookEntity) view.getTag();
                Intent intent = new Intent(this, ReadBookActivity.class);
                intent.putExtra("bookId", bookEntity.getNovelid());
                intent.putExtra("chapterId", bookEntity.getChapterid());
                startActivity(intent);
                break;
        }
    }

    private void postSignData() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("userId", BaseApplication.userEntity.getUserId() + "");
        postMap.put("ByKey", ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, ""));
        RequestAccessUtils.postData("http://books.example/api/Sign", postMap, new NetWorkResponse() {
            @Override
            public void successResponse(String response) {
                // The server's response text is shown directly as the toast message.
                showToast(response);
                headView.findViewById(R.id.signButton).setEnabled(false);
                headView.findViewById(R.id.signButton).setBackgroundResource(R.drawable.button_sign_pre_bg);
                ((TextView) headView.findViewById(R.id.signButton)).setTextColor(Color.parseColor("#ee5048"));
            }

            @Override
            public void failResponse(JSONObject json) {
                // failResponse and endResponse each show the same failure toast.
                showToast("签到失败");
            }

            @Override
            public void endResponse() {
                showToast("签到失败");
            }
        });
    }

    @Override
    public boolean statusBarDarkMode() {
        return false;
    }
}
