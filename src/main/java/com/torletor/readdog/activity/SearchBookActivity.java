/*
 * Runs a paged book search and shows the matches in a RecyclerView whose header holds the search
 * box and whose footer holds a load-more button. A search starts from a BOOK_NAME extra when the
 * screen opens, from the keyboard's search or Enter key, or from the header's search button. Each
 * of these URL-encodes the text, sets pageIndex to zero and calls postSearchData. The load-more
 * button instead raises pageIndex and reuses the stored query. The network callback then either
 * replaces or extends the adapter's list, and pageIndex is the state that links these steps.
 */
package com.torletor.readdog.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.adapter.CategoryAdapter;
import com.torletor.readdog.entity.Book;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.Y_NetWorkResponse;
import com.torletor.readdog.widget.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchBookActivity extends BaseActivity {

    public static final String BOOK_NAME = "bookName";
    private View headView, footView;
    private CategoryAdapter categoryAdapter;
    /**
     * Zero-based page counter. The request sends pageIndex * 10 as its offset, so pageIndex 2 asks
     * for 10 rows starting at 20.
     */
    private int pageIndex;
    /**
     * The already URL-encoded key of the last successful search. Load-more passes it back
     * unchanged, so it is not encoded a second time.
     */
    private String query;
    private EditText editSearchBook;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search_book);
    }

    @Override
    public void initData() {
        ((RecyclerView) findViewById(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new CategoryAdapter();
        headView = View.inflate(this, R.layout.adapter_search_book_header_layout, null);
        headView.findViewById(R.id.upLoadSearchBook).setOnClickListener(this);
        editSearchBook = headView.findViewById(R.id.editSearchBook);
        // Part of the header stays hidden until the first page of results arrives in
        // successResponse.
        headView.findViewById(R.id.linearLayout).setVisibility(View.GONE);
        categoryAdapter.addHeaderView(headView);

        footView = View.inflate(this, R.layout.adapter_loadmore_layout, null);
        footView.findViewById(R.id.loadMore).setOnClickListener(this);
        categoryAdapter.addFooterView(footView);
        // The footer stays hidden until page 0 succeeds, so load-more cannot run while query is
        // still unset.
        footView.setVisibility(View.GONE);
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(categoryAdapter);

        // A book name passed in the intent fills the box and searches at once. This path relies on
        // pageIndex still holding its default of 0.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(BOOK_NAME))) {
            try {
                editSearchBook.setText(getIntent().getStringExtra(BOOK_NAME));
                postSearchData(URLEncoder.encode(getIntent().getStringExtra(BOOK_NAME), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    private void postSearchData(final String key) {
        // The key is concatenated into the URL as is, so every caller must pass text that is
        // already encoded.
        RequestAccessUtils.getData("http://books.example/api/GetNovelInfo?keyValue=" + key + "&pageIndex=" + (pageIndex * 10) + "&pageSize=10", new HashMap<String, String>(), new Y_NetWorkResponse<Book>() {

            @Override
            public void successResponse(List<Book> entitys, String strJsonData) {
                // The key is stored only on success, so load-more always repeats a search that
                // worked.
                query = key;
                // Page 0 replaces the list and reveals the footer and header section, while later
                // pages are appended to it.
                if (pageIndex == 0) {
                    categoryAdapter.setNewData(entitys);
                    footView.setVisibility(View.VISIBLE);
                    headView.findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
                } else {
                    categoryAdapter.addData(entitys);
                }
            }

            @Override
            public void failResponse(JSONObject object) {
                // Undoes the load-more increment so the next click asks for the same page again.
                // After a failed page 0 this leaves -1 until the next search resets it.
                pageIndex--;
            }

            @Override
            public void endResponse() {
                pageIndex--;
            }
        }, Book.class);
    }

    @Override
    public void initWidget() {
        TitleBarView titleBarView = findViewById(R.id.titleBarView);
        titleBarView.setRightImageView(R.mipmap.go_back_home, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseApplication.mainActivity.clickHome();
                finish();
            }
        });

        editSearchBook.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a hardware Enter key. Any other action returns
                // false, so the editor keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        // The index is reset before the request so the new results replace the old
                        // list rather than being appended to it.
                        pageIndex = 0;
                        postSearchData(URLEncoder.encode(editSearchBook.getText().toString(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.upLoadSearchBook:
                try {
                    pageIndex = 0;
                    postSearchData(URLEncoder.encode(editSearchBook.getText().toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.loadMore:
                // Moves to the next page of the last successful query. The footer only becomes
                // visible after that query has succeeded.
                pageIndex++;
                postSearchData(query);
                break;
        }
    }

    @Override
    public boolean statusBarDarkMode() {
        return true;
    }
}
