/*
 * Lists a book's chapters in a ListView, one TextView per chapter showing its title. Each row
 * carries its NovelEntity as the view tag, and the adapter itself is the click listener, so a
 * click reads the tag and opens ReadBookActivity with that chapter's novel id and chapter id.
 */
package com.torletor.readdog.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.ReadBookActivity;
import com.torletor.readdog.adapter.base.SimpleAdapter;
import com.torletor.readdog.entity.NovelEntity;

import java.util.List;

/**
 * 章节列表，点击从该章开始阅读
 */
public class BookChapterAdapter extends SimpleAdapter<NovelEntity> {

    public BookChapterAdapter(Context context, List<NovelEntity> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of adapter_chapter_item must be a TextView; recycled rows are reused as they
        // are, with only text and tag reset.
        TextView view = (TextView) (convertView == null ? View.inflate(context, R.layout.adapter_chapter_item, null) : convertView);
        view.setText(getItem(position).getTitle());
        // The tag is overwritten on every bind so a recycled row opens the chapter it now shows.
        view.setTag(getItem(position));
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        NovelEntity chapter = (NovelEntity) v.getTag();
        Intent intent = new Intent(context, ReadBookActivity.class);
        // Extras go out under the literal keys bookId and chapterId.
        intent.putExtra("bookId", chapter.getNovelid());
        intent.putExtra("chapterId", chapter.getChapterid());
        context.startActivity(intent);
    }
}
